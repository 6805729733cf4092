/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mirevel.app.IApp;

/** An application: the instances it holds by type, and its beans of one type by name. */
public abstract class AbstractApp implements IApp {

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    private final Map<Class<?>, Map<Object, ?>> maps = new ConcurrentHashMap<>();

    @Override
    public <T> T getInstance(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public void setInstance(Class<?> type, Object instance) {
        instances.put(type, instance);
    }

    @SuppressWarnings("unchecked")
    public <T> Map<Object, T> getMapInstance(Class<T> type) {
        return (Map<Object, T>) maps.computeIfAbsent(type, k -> new LinkedHashMap<Object, T>());
    }
}
