/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

/** Writes every line to both handlers. */
public class MixedLogHandler implements ILogHandler {

    private final ILogHandler first;
    private final ILogHandler second;

    public MixedLogHandler(ILogHandler first, ILogHandler second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void write(String line) {
        first.write(line);
        second.write(line);
    }
}
