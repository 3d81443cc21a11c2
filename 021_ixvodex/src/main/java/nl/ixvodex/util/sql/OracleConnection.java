/*
 * Connects to an Oracle database through the thin JDBC driver using host, port, database id, user
 * and password. It supplies Oracle-specific result set, statement and SQL preprocessing factories
 * to the shared connection base class. getInstance reads the five settings from properties and
 * always uses GMT as the storage zone, while the five-argument constructor leaves the storage zone
 * out. The connection opens lazily in connect. createDatabase and deleteDatabase empty a fixed
 * list of tables instead of creating or dropping anything.
 */
package nl.ixvodex.util.sql;

import java.nio.charset.Charset;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ProgressListener;

import oracle.jdbc.driver.OracleDriver;

class OracleConnection extends DefaultConnectionPlus {
    /**
     * Literal formatting always uses GMT, whichever storage zone the constructor received.
     */
    private final SqlFormat sqlFormat = new OracleSqlFormat(DateUtils.GMT);
    private final String hostName;
    private final String port;
    private final String databaseId;
    private final String user;
    private final String password;
    /**
     * Every result set from this connection is given UTF-8 as its charset.
     */
    private static final Charset CHAR_SET = Charset.forName("UTF-8");
    /**
     * Null when built with the five-argument constructor.
     */
    private final TimeZone timeZoneUsedForStorage;

    static {
        try {
            // Loading the driver class runs its static registration with DriverManager, which
            // connect relies on. A missing driver fails class initialization with a
            // RuntimeException.
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        OracleDriver.class.getName(); // avoid optimization
    }

    public OracleConnection(final String hostName, final String port, final String databaseId, final String user,
            final String password) {
        // No storage zone, so result sets write timestamps as plain TIMESTAMP values.
        super(OracleResultSetPlus.getFactory(CHAR_SET), DefaultPreparedStatement.getFactory(false, false, null),
                DefaultStatement.getFactory(), OracleSqlPreprocessor.INSTANCE);
        this.hostName = hostName;
        this.port = port;
        this.databaseId = databaseId;
        this.user = user;
        this.password = password;
        this.timeZoneUsedForStorage = null;
    }

    public OracleConnection(final String hostName, final String port, final String databaseId, final String user,
            final String password, final TimeZone timeZoneUsedForStorage) {
        // The storage zone goes to both factories, so result sets write TIMESTAMPTZ values in that
        // zone.
        super(OracleResultSetPlus.getFactory(CHAR_SET, timeZoneUsedForStorage),
                DefaultPreparedStatement.getFactory(timeZoneUsedForStorage, false, false, null),
                DefaultStatement.getFactory(), OracleSqlPreprocessor.INSTANCE);
        this.hostName = hostName;
        this.port = port;
        this.databaseId = databaseId;
        this.user = user;
        this.password = password;
        this.timeZoneUsedForStorage = timeZoneUsedForStorage;
    }

    /**
     * Settings are checked in a fixed order, and the first missing one is named in the exception;
     * empty strings pass the check.
     */
    public static OracleConnection getInstance(final Properties properties) throws PropertyNotFoundException {
        final String hostName = properties.getProperty("hostName");
        if (hostName == null) {
            throw new PropertyNotFoundException("hostName");
        }

        final String port = properties.getProperty("port");
        if (port == null) {
            throw new PropertyNotFoundException("port");
        }

        final String databaseId = properties.getProperty("databaseId");
        if (databaseId == null) {
            throw new PropertyNotFoundException("databaseId");
        }

        final String user = properties.getProperty("user");
        if (user == null) {
            throw new PropertyNotFoundException("user");
        }

        final String password = properties.getProperty("password");
        if (password == null) {
            throw new PropertyNotFoundException("password");
        }

        // Connections built from properties always store timestamps in GMT.
        return new OracleConnection(hostName, port, databaseId, user, password, DateUtils.GMT);
    }

    public void createDatabase() throws PropertyNotFoundException, ServerNotFoundException, SQLException {
        // Only removes rows, so the tables must already exist.
        connect();
        erase();
    }

    public void connect() throws PropertyNotFoundException, DatabaseNotFoundException, ServerNotFoundException,
            SQLException {
        // An open connection is reused. The URL uses the host:port:id form, so dbhost, 1521 and
        // orcl give jdbc:oracle:thin:@dbhost:1521:orcl.
        if (!isConnected()) {
            setConnection(DriverManager.getConnection("jdbc:oracle:thin:@" + hostName + ":" + port + ":" + databaseId,
                    user, password));
        }
    }

    public String getUri() {
        // Joins all five settings with colons in constructor order; toString gives the same text
        // without the password.
        return hostName + ":" + port + ":" + databaseId + ":" + user + ":" + password;
    }

    public SqlFormat getSqlValueFormat() {
        return sqlFormat;
    }

    /**
     * Does nothing for Oracle.
     */
    public void compact(final ProgressListener progressListener) throws SQLException {
    }

    public String getDatabaseTypeName() {
        return "Oracle";
    }

    public void deleteDatabase() throws SQLException {
        try {
            // Rows are erased only on an open connection. The finally blocks close it even if
            // erase fails, and always drop the connection reference.
            if (isConnected() && !isClosed()) {
                try {
                    erase();
                } finally {
                    close();
                }
            }
        } finally {
            setConnection(null);
        }
    }

    private void erase() throws SQLException {
        // Tables are emptied in this order, one statement per table. A failing DELETE stops the
        // loop and leaves later tables untouched.
        final String[] tables = { "FewsSessions", "Reports", "TaskRunCompletions", "TaskRuns", "Tasks",
                "CurrentModuleInstanceRuns", "TimeSeries", "CurrentWarmStates", "WarmStates", "ColdStates",
                "ModuleInstanceRuns", "McCpts", "LogEntries", "SystemActivities" };
        for (int i = 0; i < tables.length; i++) {
            final String sql = "DELETE FROM " + tables[i];
            final Statement statement = createStatement();
            try {
                statement.execute(sql);
            } finally {
                // Each statement is closed even when its DELETE throws.
                statement.close();
            }
        }
    }

    public boolean exists() {
        // An existing connection counts as proof at once, without being tested.
        if (isConnected()) {
            return true;
        }
        try {
            connect();
            if (!isConnected()) {
                return false;
            }
            // The connection opened for the probe is closed before returning true.
            close();
            return true;
        } catch (final SQLException e) {
            // Any SQLException from connect or close counts as not existing.
            return false;
        }
    }

    @Override
    public String toString() {
        return hostName + ":" + port + ":" + databaseId + ":" + user;
    }
}
