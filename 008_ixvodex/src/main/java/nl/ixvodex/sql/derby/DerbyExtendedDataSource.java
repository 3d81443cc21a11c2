/*
 * Wraps an embedded Derby database kept in a directory as an extended data source. The Builder
 * raises a shared static instance counter before it constructs the source and lowers it again if
 * construction fails. The constructor creates the database when allowed, opens the pooled
 * connections and adds the instance to DATA_SOURCES. Each native connection goes through one
 * static driver with an English territory, and cursors close at commit. SQL text is rewritten to
 * Derby's dialect by DerbySqlPreprocessor. close shuts down only this database, or the whole Derby
 * system when the counter shows this is the last instance.
 */
package nl.ixvodex.sql.derby;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Properties;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;

import org.apache.derby.jdbc.InternalDriver;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Extended data source for an embedded Derby database stored in a directory. */
public final class DerbyExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = LogManager.getLogger();

    /**
     * Number of live instances, guarded by the class lock. Builder.create raises it before
     * construction, and close or a failed construction lowers it; closeDatabase reads it to choose
     * between shutting down one database and shutting down the whole system.
     */
    private static int instanceCount = 0;

    public static final OutputStream DEV_NULL = new OutputStream() {
        @Override
        public void write(int i) {
        }
    };

    private static final Driver DRIVER;
    private static final Period SUPPORTED_TIMESTAMP_PERIOD;

    static {
        // Set before the driver is registered below, so the setting is already in place when Derby
        // boots.
        System.setProperty("derby.stream.error.field", DerbyExtendedDataSource.class.getName() + ".DEV_NULL");
        try {
            // Any failure becomes a RuntimeException, so initialization of this class fails and no
            // instance can be built.
            DriverManager.registerDriver((Driver) Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }

        // A separate driver instance loaded through this class's loader; every connect, create and
        // shutdown in this class calls it directly instead of going through DriverManager.
        DRIVER = SqlUtils.loadDriver(DerbyExtendedDataSource.class.getClassLoader(), "org.apache.derby.jdbc.EmbeddedDriver");

        // Runs from 1 January of year 1 up to 1000 below the time value for 1 January 10000, so
        // year 10000 itself falls outside.
        SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
    }

    private static synchronized void incrementInstanceCount() {
        instanceCount++;
    }

    private static synchronized void decrementInstanceCount() {
        instanceCount--;
    }

    // Only one instance can shutdown the derby system and only when this instance is the last one
    // An intermediate shutdown will throw an error, that does not need to be catched, but is just ignored
    private static synchronized void closeDatabase(String databaseName) {
        try {
            // With two instances open, the URL is
            // "jdbc:derby:<name>;shutdown=true;deregister=false" and only that database stops. At
            // count 1 the name is emptied, giving "jdbc:derby:;shutdown=true;deregister=false",
            // which stops the whole system but keeps the driver registered.
            if (instanceCount == 1) databaseName = "";
            DRIVER.connect("jdbc:derby:" + databaseName + ";shutdown=true;deregister=false", new Properties());
        } catch (SQLException ignore) {
            // Ignore
        }
    }

    private final File dir;

    /**
     * Compaction progress from 0 to 1, where 1 means idle or finished; volatile so that a thread
     * polling the getter sees the writes made by the compacting thread.
     */
    private volatile double repairCompactAndDefragProgress = 1;

    private DerbyExtendedDataSource(Builder builder) throws SQLException {
        // upgrade=true lets Derby upgrade an older on-disk format when it boots;
        // createNativeConnection and createDatabase append their own attributes to this URL.
        super(DRIVER, new UrlUserPassword("jdbc:derby:" + builder.dir + ";upgrade=true"), "",
                builder.sqlPreprocessor, TriFunction.NULL, "derby", new EmbeddedDatabaseServerTime(), builder.tableModificationTimes,
                builder.connectionCount, builder.allowEventDispatchThreadConnection, false, null);

        dir = builder.dir;
        // The else binds to the inner if: a missing directory is created when createIfNotExist is
        // set and otherwise raises an SQLException, and an existing directory skips both.
        if (!dir.exists()) if (builder.createIfNotExist) createDatabase();
        else throw new SQLException("Database not exist " + dir);

        initConnections();

        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return DerbySqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    public void close() {
        super.close();

        Properties properties = new Properties();
        urlUserPassword.getUserPassword().addTo(properties);
        // The Derby database name is derived from the URL and credentials. The counter is lowered
        // only after closeDatabase, so the last instance still reads 1 there and triggers the full
        // system shutdown.
        closeDatabase(InternalDriver.getDatabaseName(getUrl(), properties));

        decrementInstanceCount();
    }

    @Override
    protected Connection createNativeConnection(long accessTimeout, UserPassword up) throws SQLException {
        try {
            Properties properties = new Properties();
            up.addTo(properties);
            // territory=en_US is added on every connection, not stored in the shared URL.
            Connection nativeConnection = DRIVER.connect(getUrl() + ";territory=en_US", properties);
            assert nativeConnection.getAutoCommit();
            // Open cursors close at commit instead of staying open across transactions.
            nativeConnection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            return nativeConnection;
        } catch (SQLException e) {
            // When the outer exception's chained next exception mentions "incompatible format",
            // that inner one is thrown so callers see the format problem; otherwise the original
            // exception is rethrown.
            SQLException ne = e.getNextException();
            if (ne != null && ne.getMessage() != null && ne.getMessage().contains("incompatible format")) {
                throw ne;
            } else {
                throw e;
            }
        }
    }

    @Override
    public void keepAlive(Connection connection) {
    }

    @Override
    protected DerbyExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
        return new DerbyExtendedConnection(this, connection);
    }

    private void createDatabase() throws SQLException {
        assert !dir.exists();
        // create=true makes Derby create the database directory; the connection is closed at once
        // because only that side effect is needed. The assert checks that the directory is still
        // missing.
        DRIVER.connect(getUrl() + ";create=true;territory=en_US", new Properties()).close();
    }

    public File getDir() {
        return dir;
    }

    @Override
    public long getSize() throws SQLException {
        try {
            // Total size of the directory contents as computed by FileUtils; an IOException is
            // wrapped with its message and cause kept.
            return FileUtils.size(dir);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public long getMaxSize() {
        return 107374182400L; // 100GB
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public double getRepairCompactAndDefragProgress() {
        return repairCompactAndDefragProgress;
    }

    @Override
    public void repairCompactAndDefragImp() throws Exception {
        // Reset before the table names are fetched, so a failure there still ends at 1 through the
        // finally block.
        repairCompactAndDefragProgress = 0;
        String[] tableNames = SqlUtils.getTableNames(this);
        try {
            for (int i = 0; i < tableNames.length; ++i) {
                // Set before each table. With 3 tables this gives 0, 1/3, 2/3. With no tables the
                // loop is skipped and finally sets 1.
                repairCompactAndDefragProgress = (double) i / tableNames.length;
                String tableName = tableNames[i];
                log.debug("Compact {}", tableName);
                try {
                    execute(connection -> {
                        // Autocommit is off so the compress call ends in the explicit commit
                        // below; the pool hands out this connection for the lambda only.
                        connection.setAutoCommit(false);
                        try (CallableStatement statement = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)")) {
                            // APP is Derby's default schema, so only tables in that schema are
                            // compressed.
                            statement.setString(1, "APP");
                            statement.setString(2, tableName);
                            // 0 selects Derby's non-sequential mode of SYSCS_COMPRESS_TABLE.
                            statement.setShort(3, (short) 0);
                            statement.execute();
                        }
                        connection.commit();
                    });
                } catch (SQLException e) {
                    // A failing table is only logged, and the loop goes on with the remaining
                    // tables.
                    log.debug(String.format("Failed to compact %s, %s", tableName, e.getMessage()), e);
                }
            }
        } finally {
            repairCompactAndDefragProgress = 1;
        }
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "Derby";
    }

    @Override
    public File getFile() {
        return dir;
    }

    //=============================================================================================================
    // Derby error checks
    //=============================================================================================================

    @Override
    public boolean isInterruptedException(Exception e) {
        return ExceptionUtils.messageContains(e, "Connection closed by unknown interrupt");
    }

    @Override
    public boolean isRecoverableThrowable(Throwable t) {
        // The base class check comes first; then lock timeouts, deadlocks and closed connections
        // or result sets, all matched by Derby message text, also count as recoverable.
        if (super.isRecoverableThrowable(t)) return true;
        return ExceptionUtils.messageContainsAnyOf(t,
                "A lock could not be obtained within the time requested",
                "A lock could not be obtained due to a deadlock",
                "No current connection",
                "ResultSet not open"
        );
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e) {
        return ExceptionUtils.messageContains(e, "duplicate key value in a unique or primary key constraint or unique index");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        // Requires the exact class, so any subclass of SQLIntegrityConstraintViolationException is
        // rejected before the message is checked.
        if (e.getClass() != SQLIntegrityConstraintViolationException.class) return false;
        return ExceptionUtils.messageContains(e, "caused a violation of foreign key constraint");
    }

    @Override
    public boolean isBlobSupported() {
        return false;
    }

    /**
     * Builder for the derby data source.
     */
    public static class Builder {
        /**
         * Required: create throws IllegalStateException while this is null.
         */
        private File dir = null;
        private int connectionCount = 1;
        private boolean allowEventDispatchThreadConnection = false;
        private boolean createIfNotExist = false;
        private TableModificationTimes tableModificationTimes = null;
        /**
         * Defaults to returning the SQL unchanged; the setter rejects null.
         */
        private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor = (c, sql) -> sql;

        public Builder setDir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder setConnectionCount(int connectionCount) {
            this.connectionCount = connectionCount;
            return this;
        }

        public Builder setAllowEventDispatchThreadConnection(boolean allowEventDispatchThreadConnection) {
            this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
            return this;
        }

        public Builder setCreateIfNotExist(boolean createIfNotExist) {
            this.createIfNotExist = createIfNotExist;
            return this;
        }

        public Builder setTableModificationTimes(TableModificationTimes tableModificationTimes) {
            this.tableModificationTimes = tableModificationTimes;
            return this;
        }

        public Builder setSqlPreprocessor(BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor) {
            Arguments.require.notNull(sqlPreprocessor);
            this.sqlPreprocessor = sqlPreprocessor;
            return this;
        }

        public DerbyExtendedDataSource create() throws SQLException {
            if (dir == null) throw new IllegalStateException("dir == null");
            // Raised before construction because the constructor already opens connections.
            // success turns true only after the constructor returns, so any exception lowers the
            // counter again in finally.
            incrementInstanceCount();
            boolean success = false;
            try {
                DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource(this);
                success = true;
                return dataSource;
            } finally {
                if (!success) decrementInstanceCount();
            }
        }
    }
}
