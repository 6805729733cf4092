/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

/** Messages are String.format patterns when arguments follow them. */
public interface ILog {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(Throwable cause, String message, Object... args);
}
