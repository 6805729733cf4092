/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Logs under a root folder: log/PREFIX_yyyyMMdd.log a day, and trc/NAME.trc a transaction. */
public class LogFactory {

    private final String root;

    public LogFactory(String root) {
        this.root = root;
    }

    public IDailyLog createDailyLog(String prefix, String level) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        DailyLog log = new DailyLog(prefix, new TdFileHandler(root + File.separator + "log" + File.separator + prefix + "_" + day + ".log"));
        log.setLogLevel(level);
        return log;
    }

    private final class DailyLog extends TdLogger implements IDailyLog {

        DailyLog(String name, ILogHandler handler) {
            super(name, TdLoggerLevel.INFO, handler);
        }

        @Override
        public TdLogger createMsgLogger(String name, String level) {
            TdLogger logger = new TdLogger(name, TdLoggerLevel.INFO, new TdFileHandler(root + File.separator + "trc" + File.separator + name + ".trc"));
            logger.setLogLevel(level);
            return logger;
        }
    }
}
