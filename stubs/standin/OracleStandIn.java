/*
 * Stand-in for the Oracle database: an in-memory HSQLDB in its Oracle syntax mode. Its connections
 * change one spelling, CREATE [GLOBAL TEMPORARY] TABLE t AS SELECT ..., into HSQLDB's
 * AS (SELECT ...) WITH DATA, and commit on close when auto-commit is off, as Oracle's driver does.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.hsqldb.jdbc.JDBCDataSource;

public class OracleStandIn extends JDBCDataSource {

    private static final Pattern CREATE_AS_SELECT = Pattern.compile(
            "^(\\s*CREATE\\s+(?:GLOBAL\\s+TEMPORARY\\s+)?TABLE\\s+\\S+\\s+AS\\s+)(SELECT\\b.*?)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public OracleStandIn(String name) {
        setUrl("jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true");
        setUser("SA");
        setPassword("");
    }

    @Override
    public Connection getConnection() throws SQLException {
        return wrap(Connection.class, super.getConnection());
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        return wrap(Connection.class, super.getConnection(user, password));
    }

    /** Runs a script of statements that each end with ';' at the end of a line. */
    public void runScript(String script) throws SQLException {
        try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.isBlank()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    static String rewrite(String sql) {
        // Oracle also accepts AS WITH q AS (...) SELECT ..., but this stub leaves that form
        // unchanged, because the pattern needs SELECT right after AS.
        return CREATE_AS_SELECT.matcher(sql).replaceFirst("$1($2) WITH DATA");
    }

    private static <T> T wrap(Class<T> type, T target) {
        InvocationHandler handler = (proxy, method, args) -> {
            String name = method.getName();
            if (args != null && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                args[0] = rewrite((String) args[0]);
            }
            if (target instanceof Connection && name.equals("close")) {
                Connection conn = (Connection) target;
                if (!conn.isClosed() && !conn.getAutoCommit()) {
                    conn.commit();
                }
            }
            Object result = invoke(method, target, args);
            return name.equals("createStatement") ? wrap(Statement.class, (Statement) result) : result;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
