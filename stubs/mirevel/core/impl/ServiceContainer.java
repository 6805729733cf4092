/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.core.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import mirevel.annotations.Init;
import mirevel.annotations.Start;

public class ServiceContainer {

    /** Runs the service's @Init methods, then its @Start methods. */
    public void configEvent(Object service) {
        run(service, Init.class);
        run(service, Start.class);
    }

    private static void run(Object service, Class<? extends Annotation> phase) {
        for (Method method : service.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(phase)) {
                try {
                    method.setAccessible(true);
                    method.invoke(service);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(phase.getSimpleName() + " of " + service.getClass().getName(), e);
                }
            }
        }
    }
}
