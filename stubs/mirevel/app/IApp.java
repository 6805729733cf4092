/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.app;

public interface IApp {

    String getName();

    boolean isRunning();

    <T> T getInstance(Class<T> type);
}
