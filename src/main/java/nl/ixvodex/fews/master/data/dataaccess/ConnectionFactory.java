/*
 * Creates JDBC connections for a JdbcDialect, either from a DataSource or directly from a URL with
 * credentials. A direct connection puts the credentials and application name into driver
 * properties, loads the dialect's driver, and then configures the connection per dialect. Oracle
 * and PostgreSQL connections are returned with auto-commit off and cursors closed at commit, while
 * MSSQL connections are returned as the driver creates them. Any other dialect throws. A static
 * initializer rewrites the native library path once, when the class is loaded.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

import org.apache.log4j.Logger;

/**
 * Creates {@link Connection}s for different {@link JdbcDialect}s based on a {@link DataSource}
 * or on JDBC URL, username and password.
 */
public final class ConnectionFactory {
    static {
        // Replaces any existing value with the current directory plus ./build/lib.
        System.setProperty("java.library.path", "." + File.pathSeparatorChar + "./build/lib");
        try {
            // reset the cached library paths so the new java.library.path is picked up
            Field field = ClassLoader.class.getDeclaredField("sys_paths");
            field.setAccessible(true);
            field.set(null, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // ignore
        }
    }

    private static final Logger log = Logger.getLogger(ConnectionFactory.class);

    /**
     * Exactly one source is set by each constructor: dataSource, or url, username and password,
     * with the other left null.
     */
    private final String applicationName;
    private final DataSource dataSource;
    private final JdbcDialect jdbcDialect;
    private final String url;
    private final String username;
    private final String password;
    private final long timeoutMillis;

    public ConnectionFactory(String applicationName, DataSource dataSource, JdbcDialect jdbcDialect, long timeoutMillis) {
        this.applicationName = applicationName;
        this.dataSource = dataSource;
        this.jdbcDialect = jdbcDialect;
        this.url = null;
        this.username = null;
        this.password = null;
        this.timeoutMillis = timeoutMillis;
    }

    public ConnectionFactory(String applicationName, JdbcDialect jdbcDialect, String url, String username, String password, long timeoutMillis) {
        this.applicationName = applicationName;
        this.dataSource = null;
        this.jdbcDialect = jdbcDialect;
        this.url = url;
        this.username = username;
        this.password = password;
        this.timeoutMillis = timeoutMillis;
    }

    public Connection getConnection() throws SQLException {
        // On the DataSource path, the application name, timeout and dialect settings are not
        // applied by this class.
        return dataSource != null ? dataSource.getConnection() : getConnection(url, username, password, timeoutMillis);
    }

    public JdbcDialect getJdbcDialect() {
        return jdbcDialect;
    }

    /** Creates new database connection of correct type.
     */
    @SuppressWarnings({"StringEquality"})
    private Connection getConnection(String url, String username, String password, long timeoutMillis) throws SQLException {
        Properties properties = new Properties();
        // Null credentials are left out of the properties rather than set to empty values.
        if (username != null) properties.setProperty("user", username);
        if (password != null) properties.setProperty("password", password);
        jdbcDialect.setApplicationName(applicationName, properties);
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (jdbcDialect) {
            case ORACLE: {
                jdbcDialect.initDriver("oracle.jdbc.OracleDriver");
                OracleConnection res = (OracleConnection) DriverManager.getConnection(url, properties);
                res.setAutoCommit(false);
                res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
                // Fetches 100 rows per round trip for statements on this connection.
                res.setDefaultRowPrefetch(100);
                return res;
            }
            case MSSQL: {
                jdbcDialect.initDriver("net.sourceforge.jtds.jdbc.Driver");
                return DriverManager.getConnection(url, properties);
            }
            case POSTGRESQL: {
                jdbcDialect.initDriver("org.postgresql.Driver");
                // Makes the PostgreSQL driver switch to a server-side prepared statement from the
                // first execution.
                properties.setProperty("prepareThreshold", "1");
                // The login timeout is in whole seconds, at least 1 and capped at 10. 4500 ms gives 4, 30000
                // ms gives 10, and anything under 1000 ms gives 1.
                properties.setProperty("loginTimeout", Long.toString(Math.max(1, Math.min(10, timeoutMillis / 1000)))); // in seconds
                Connection res;
                try {
                    res = DriverManager.getConnection(url, properties);
                } catch (SQLException e) {
                    // Only this exact driver message is rewrapped as SQLRecoverableException, so
                    // callers can tell a failed connection attempt from other errors. Any other
                    // exception is rethrown unchanged.
                    if (e.getMessage() != null && e.getMessage().equals("The connection attempt failed."))
                        throw new SQLRecoverableException(e);
                    throw e;
                }
                try (Statement statement = res.createStatement()) {
                    res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
                    // The session time zone is fixed to UTC, so timestamps are interpreted the
                    // same way on every connection.
                    statement.executeUpdate("SET TIMEZONE TO 'UTC'");
                    try {
                        statement.executeUpdate("SET synchronous_commit TO OFF");
                    } catch (SQLException e) {
                        if (log.isDebugEnabled()) log.debug("Failed to switch off synchronous commit for postgresql", e);
                    }
                    // Only now, so that the caller's first rollback cannot undo the settings above.
                    res.setAutoCommit(false);
                } catch (SQLException e) {
                    // Any failure during setup closes the new connection before rethrowing, so a
                    // half-configured connection is neither returned nor left open.
                    res.close();
                    throw e;
                }
                return res;
            }
        }
        // Reached for any dialect without a case in the switch above.
        throw new UnsupportedOperationException();
    }
}
