/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.db;

/** The platform's SQL runners of a transaction; this module runs none, so there is nothing to close. */
public class SqlRunnerFactory {

    public void close() {
    }
}
