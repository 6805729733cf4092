/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

import java.util.HashMap;
import java.util.Map;

import mirevel.context.Context;

/** The flow's data in this thread's context: what a step sets, a later step of the flow reads. */
public final class Etf {

    private final Map<String, String> values = new HashMap<>();

    public static void setChildValue(String name, String value) {
        current().values.put(name, value);
    }

    public static String getChildValue(String name) {
        return current().values.get(name);
    }

    private static Etf current() {
        Etf etf = Context.getInstance(Etf.class);
        if (etf == null) {
            Context.seed(Etf.class, etf = new Etf());
        }
        return etf;
    }
}
