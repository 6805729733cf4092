/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

/** A server log that also makes the trace loggers of single transactions. */
public interface IDailyLog extends ILog {

    TdLogger createMsgLogger(String name, String level);
}
