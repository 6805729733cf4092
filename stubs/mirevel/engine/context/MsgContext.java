/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

/** The transaction that runs in this thread: its log name, app, log prefix and log level. */
public class MsgContext {

    private final String logName;
    private final String appName;
    private final String prefix;
    private String log_level = "INFO";

    public MsgContext(String logName, String appName, String prefix) {
        this.logName = logName;
        this.appName = appName;
        this.prefix = prefix;
    }

    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }
}
