/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes "time LEVEL [name] message" lines of its level and above to its handler. */
public class TdLogger implements ILog {

    private final String name;
    private volatile TdLoggerLevel level;
    private final ILogHandler handler;

    public TdLogger(String name, TdLoggerLevel level, ILogHandler handler) {
        this.name = name;
        this.level = level;
        this.handler = handler;
    }

    public void setLogLevel(String level) {
        this.level = TdLoggerLevel.valueOf(level.toUpperCase(Locale.ROOT));
    }

    @Override
    public void debug(String message, Object... args) {
        write(TdLoggerLevel.DEBUG, null, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        write(TdLoggerLevel.INFO, null, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        write(TdLoggerLevel.WARN, null, message, args);
    }

    @Override
    public void error(Throwable cause, String message, Object... args) {
        write(TdLoggerLevel.ERROR, cause, message, args);
    }

    private void write(TdLoggerLevel at, Throwable cause, String message, Object... args) {
        if (at.compareTo(level) < 0) {
            return;
        }
        String text = args.length == 0 ? message : String.format(message, args);
        if (cause != null) {
            StringWriter trace = new StringWriter();
            cause.printStackTrace(new PrintWriter(trace));
            text += System.lineSeparator() + trace;
        }
        handler.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + at + " [" + name + "] " + text);
    }
}
