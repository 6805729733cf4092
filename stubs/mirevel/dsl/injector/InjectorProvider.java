/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.dsl.injector;

import java.lang.reflect.Field;

import javax.inject.Inject;

import mirevel.context.Context;

public class InjectorProvider {

    /** Fills the object's @Inject fields with the instances of their types in Context. */
    public void inject(Object target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, Context.getInstance(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(field.toString(), e);
                    }
                }
            }
        }
    }
}
