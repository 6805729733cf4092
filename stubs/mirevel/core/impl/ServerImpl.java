/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.core.impl;

import mirevel.util.ResourceLocator;

/** The server an app runs in; it holds the app's ResourceLocator. */
public class ServerImpl {

    private final ResourceLocator resourceLocator;

    public ServerImpl(ResourceLocator resourceLocator) {
        this.resourceLocator = resourceLocator;
    }

    public <T> T getInstance(Class<T> type) {
        return type.isInstance(resourceLocator) ? type.cast(resourceLocator) : null;
    }
}
