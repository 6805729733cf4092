/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

public enum TdLoggerLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
