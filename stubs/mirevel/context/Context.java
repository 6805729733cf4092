/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import mirevel.engine.AbstractApp;

/**
 * What the running thread sees: the instances seeded for it, then the entered app and what it
 * holds. exit() leaves the app and forgets the seeds.
 */
public final class Context {

    private static final ThreadLocal<Map<Class<?>, Object>> SEEDS = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<AbstractApp> APP = new ThreadLocal<>();
    private static final Prototype PROTOTYPE = new Prototype();

    private Context() {
    }

    public static void enter(AbstractApp app) {
        APP.set(app);
    }

    public static void exit() {
        APP.remove();
        SEEDS.remove();
    }

    public static void seed(Class<?> type, Object instance) {
        SEEDS.get().put(type, instance);
    }

    public static <T> T getInstance(Class<T> type) {
        Object found = SEEDS.get().get(type);
        AbstractApp app = APP.get();
        if (found == null && app != null) {
            found = type.isInstance(app) ? app : app.getInstance(type);
        }
        return type.cast(found);
    }

    public static Prototype getPrototype() {
        return PROTOTYPE;
    }

    /** Beans made anew at each request from the factory configured under their name. */
    public static final class Prototype {

        private final Map<String, Supplier<?>> beans = new ConcurrentHashMap<>();

        public void define(String name, Supplier<?> factory) {
            beans.put(name, factory);
        }

        /** A type configured under no name is the one the context holds. */
        public <T> T getInstance(Class<T> type) {
            return Context.getInstance(type);
        }

        public <T> T getInstance(Class<T> type, String name) {
            Supplier<?> factory = beans.get(name);
            if (factory == null) {
                throw new IllegalArgumentException("no bean configured under " + name);
            }
            return type.cast(factory.get());
        }
    }
}
