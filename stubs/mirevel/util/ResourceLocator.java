/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.util;

public class ResourceLocator {

    private final String root;

    public ResourceLocator(String root) {
        this.root = root;
    }

    public String getRoot() {
        return root;
    }
}
