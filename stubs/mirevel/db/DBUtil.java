/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import mirevel.log.ILog;

/** One connection of a DataSource, opened when first asked for and kept until close(). */
public class DBUtil {

    private final DataSource dataSource;
    private final ILog log;
    private Connection connection;

    public DBUtil(DataSource dataSource, ILog log) {
        this.dataSource = dataSource;
        this.log = log;
    }

    public Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = dataSource.getConnection();
            log.debug("connection opened");
        }
        return connection;
    }

    public void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
