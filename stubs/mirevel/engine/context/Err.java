/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

import java.util.ArrayList;
import java.util.List;

import mirevel.context.Context;

/** The errors added in this thread's context, each also logged. */
public final class Err {

    private final List<String> errors = new ArrayList<>();

    public static void addError(String message) {
        addError(null, message);
    }

    public static void addError(Throwable cause, String message, Object... args) {
        String text = args.length == 0 ? message : String.format(message, args);
        current().errors.add(text);
        Log.error(cause, text);
    }

    public static List<String> getErrors() {
        return current().errors;
    }

    private static Err current() {
        Err err = Context.getInstance(Err.class);
        if (err == null) {
            Context.seed(Err.class, err = new Err());
        }
        return err;
    }
}
