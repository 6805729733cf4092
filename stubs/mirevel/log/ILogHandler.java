/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

/** Where formatted log lines go. */
public interface ILogHandler {

    void write(String line);
}
