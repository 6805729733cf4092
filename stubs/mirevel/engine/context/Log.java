/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

import mirevel.context.Context;
import mirevel.log.ILog;
import mirevel.log.Loggers;

/** The transaction's log: the ILog seeded in Context, or the console when none is. */
public final class Log {

    private static final ILog CONSOLE = Loggers.consoleLogger("Log", "INFO");

    private Log() {
    }

    public static void seed(ILog log) {
        Context.seed(ILog.class, log);
    }

    private static ILog log() {
        ILog log = Context.getInstance(ILog.class);
        return log == null ? CONSOLE : log;
    }

    public static void debug(String message) {
        log().debug(message);
    }

    public static void info(String message, Object... args) {
        log().info(message, args);
    }

    public static void error(String message) {
        log().error(null, message);
    }

    public static void error(Throwable cause, String message, Object... args) {
        log().error(cause, message, args);
    }
}
