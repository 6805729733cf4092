/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.engine.context;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mirevel.context.Context;
import mirevel.db.DBUtil;

/** The transaction's database: the one connection of the DBUtil seeded in Context. */
public final class DB {

    private DB() {
    }

    public static Connection getConnection() throws SQLException {
        return Context.getInstance(DBUtil.class).getConnection();
    }

    /** Closes the statement and result set, never the connection. */
    public static void close(Statement stmt, ResultSet rs) {
        try (AutoCloseable s = stmt; AutoCloseable r = rs) {
            // closed by try-with-resources
        } catch (Exception e) {
            Log.error(e, "close");
        }
    }
}
