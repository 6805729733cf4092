/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

public final class Loggers {

    private Loggers() {
    }

    public static TdLogger consoleLogger(String name, String level) {
        TdLogger logger = new TdLogger(name, TdLoggerLevel.INFO, System.out::println);
        logger.setLogLevel(level);
        return logger;
    }
}
