/*
 * Embedded Derby data source over one directory. The static block sends Derby's error log to a
 * sink, registers the embedded driver and loads it. The Builder counts each instance before
 * constructing it, and the constructor creates the database if allowed, opens connections and
 * registers the source in DATA_SOURCES. Close shuts the database down only when no other Derby
 * source on the same directory remains. It shuts down the whole engine when this is the last
 * instance. It also compacts tables with progress reporting and classifies Derby errors by message
 * text.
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

public final class DerbyExtendedDataSource extends DefaultExtendedDataSource {

    /**
     * Number of constructed, not yet closed data sources. It is incremented in create before
     * construction and decremented on failed construction or on close, always through the
     * synchronized methods below.
     */
    private static int instanceCount = 0;

    private static synchronized void incrementInstanceCount() {
        instanceCount++;
    }

    private static synchronized void decrementInstanceCount() {
        instanceCount--;
    }

    private static synchronized void closeDatabase(String databaseName) {
        try {
            // With a count of 1, the closing source is the last one, and the empty name gives
            // "jdbc:derby:;shutdown=true", which shuts down the whole Derby engine. Otherwise only
            // the named database is shut down. deregister=false keeps the driver registered. Derby
            // reports a successful shutdown by throwing SQLException, so it is ignored.
            if (instanceCount == 1) databaseName = "";
            DRIVER.connect("jdbc:derby:" + databaseName + ";shutdown=true;deregister=false", new Properties());
        } catch (SQLException ignore) {
        }
    }

    /**
     * Sink named by derby.stream.error.field; every byte written to it is discarded.
     */
    public final static OutputStream DEV_NULL = new OutputStream() {
        @Override
        public void write(int b) {
            // Ignore all
        }
    };


    private static final Driver DRIVER;
    private final static Period SUPPORTED_TIMESTAMP_PERIOD;

    static
    {
        // Set before the driver is loaded, so Derby finds this field by name when it sets up its
        // error stream.
        System.setProperty("derby.stream.error.field", DerbyExtendedDataSource.class.getName() + ".DEV_NULL");
        try {
            DriverManager.registerDriver((Driver) Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
        // noinspection SpellCheckingInspection
        DRIVER = SqlUtils.loadDriver(DerbyExtendedDataSource.class.getClassLoader(), "org.apache.derby.jdbc.EmbeddedDriver");
        //noinspection MagicNumber
        SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
    }


    /**
     * dir is required. connectionCount defaults to 1, and the SQL preprocessor defaults to
     * returning the SQL unchanged.
     */
    public static class Builder
    {
        private File dir = null;
        private int connectionCount = 1;
        private boolean allowEventDispatchThreadConnection = false;
        private boolean createIfNotExist = false;
        private TableModificationTimes tableModificationTimes = null;
        private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor = (connection, sql) -> sql;

        public Builder setDir(final File dir) {
            this.dir = dir;
            return this;
        }

        public Builder setConnectionCount(final int connectionCount) {
            this.connectionCount = connectionCount;
            return this;
        }

        public Builder setAllowEventDispatchThreadConnection(final boolean allowEventDispatchThreadConnection) {
            this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
            return this;
        }

        public Builder setCreateIfNotExist(final boolean createIfNotExist) {
            this.createIfNotExist = createIfNotExist;
            return this;
        }

        public Builder setTableModificationTimes(final TableModificationTimes tableModificationTimes) {
            this.tableModificationTimes = tableModificationTimes;
            return this;
        }

        public Builder setSqlPreprocessor(final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor) {
            // Null is rejected, so the identity default can only be replaced by a real function.
            Arguments.require.notNull(sqlPreprocessor);
            this.sqlPreprocessor = sqlPreprocessor;
            return this;
        }

        public DerbyExtendedDataSource create() throws SQLException {
            if (dir == null) throw new IllegalStateException("dir == null");
            // Counted before construction and undone in finally only if the constructor throws, so
            // the count matches the live instances.
            incrementInstanceCount();
            boolean createSucceeded = false;
            try {
                final DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource(this);
                createSucceeded = true;
                return dataSource;
            } finally {
                if (!createSucceeded) decrementInstanceCount();
            }
        }
    }


    private final File dir;

    private DerbyExtendedDataSource(final Builder builder) throws SQLException {
        // upgrade=true in the URL lets Derby upgrade an existing database in an older format when
        // it boots.
        super(
                DRIVER,
                new UrlUserPassword("jdbc:derby:" + builder.dir + ";upgrade=true"),
                "", // TODO: find out what should be used here?
                builder.sqlPreprocessor,
                TriFunction.NULL,
                "derby",
                new EmbeddedDatabaseServerTime(),
                builder.tableModificationTimes,
                builder.connectionCount,
                builder.allowEventDispatchThreadConnection,
                false,
                null
        );

        dir = builder.dir;
        // A missing directory is an error unless createIfNotExist is set. Creation happens after
        // super, so getUrl is available. Connections open only once the database exists, and the
        // source is added to DATA_SOURCES last, so a failed construction is never registered.
        if (!dir.exists()) {
            if (!builder.createIfNotExist) throw new SQLException("Database not exist " + dir);
            createDatabase();
        }
        initConnections();
        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(final String sql) throws Exception {
        return DerbySqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    public void close() {
        super.close();

        final Properties properties = new Properties();
        // The credentials go into properties only so InternalDriver can resolve the database name
        // from the URL.
        urlUserPassword.getUserPassword().addTo(properties);
        // Another open data source on the same database (FewsDatabaseDriver makes one per client
        // beside the server's) keeps it up: a shut down database ends that source's connections.
        if (DATA_SOURCES.stream().noneMatch(d -> d instanceof DerbyExtendedDataSource && ((DerbyExtendedDataSource) d).dir.equals(dir)))
            closeDatabase(InternalDriver.getDatabaseName(getUrl(), properties));

        // Decremented after closeDatabase, so inside closeDatabase a count of 1 means this source
        // is the last live one.
        decrementInstanceCount();
    }

    @Override
    protected Connection createNativeConnection(final long timeout, final UserPassword userPassword) throws SQLException {
        try {
            final Properties properties = new Properties();
            userPassword.addTo(properties);
            // territory=en_US is appended on every connect. Holdability is set so open cursors
            // close at commit.
            final Connection connection = DRIVER.connect(getUrl() + ";territory=en_US", properties);
            assert connection.getAutoCommit();
            connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            return connection;
        }
        catch (final SQLException e) {
            // Derby chains the underlying error. When the chained one mentions "incompatible
            // format", it is thrown in place of the outer exception so the caller sees the format
            // error itself.
            final SQLException nextException = e.getNextException();
            if (nextException != null
                    && nextException.getMessage() != null
                    && nextException.getMessage().contains("incompatible format"))
                throw nextException;
            throw e;
        }
    }

    @Override
    protected DerbyExtendedConnection createExtendedConnection(final NativeConnection connection) {
        return new DerbyExtendedConnection(this, connection);
    }

    private void createDatabase() throws SQLException {
        assert !dir.exists();
        // Connecting with create=true creates the database in dir, and the connection is closed
        // straight away.
        try (final Connection connection = DRIVER.connect(getUrl() + ";create=true;territory=en_US", new Properties())) {
            // Nothing to do
        }
    }

    public File getDir() {
        return dir;
    }

    @Override
    public long getSize() throws SQLException {
        try {
            return FileUtils.size(dir);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public long getMaxSize()  { return 100L*1024*1024*1024; /*100 GB*/ }

    @Override
    public Period getSupportedTimeStampPeriod() { return SUPPORTED_TIMESTAMP_PERIOD; }




    /**
     * Ranges from 0 to 1, where 1 means no compaction is running. It is volatile so other threads
     * read the current value.
     */
    private volatile double repairCompactAndDefragProgress = 1; // done

    @Override
    public double getRepairCompactAndDefragProgress() { return repairCompactAndDefragProgress; }

    @Override
    public void repairCompactAndDefragImp() throws Exception {
        repairCompactAndDefragProgress = 0; // start

        try (final Connection connection = createNativeConnection(10, urlUserPassword.getUserPassword())) {

            // Read table names and release all read locks by rollback
            final String[] tableNames = SqlUtils.getTableNames(connection);
            // Rolling back releases the read locks taken while listing tables, before the compress
            // calls lock those tables.
            connection.rollback();

            try (final CallableStatement stmt = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)")) {
                for (int i = 0; i < tableNames.length; i++) {
                    // Every table is compressed in schema APP with sequential = 0.
                    stmt.setString(1, "APP");
                    stmt.setString(2, tableNames[i]);
                    stmt.setShort(3, (short) 0); // sequential=0
                    stmt.execute();
                    // With 4 tables, progress goes 0.25, 0.5, 0.75, 1.0. With no tables the loop
                    // is skipped and finally sets 1.
                    repairCompactAndDefragProgress = (i+1) / (double) tableNames.length; // progress
                }
            }

            connection.commit();
        }
        finally {
            // Reset to 1 on success and on failure, so a failed run never leaves partial progress
            // showing.
            repairCompactAndDefragProgress = 1; // done
        }
    }


    /**
     * Blobs are reported as unsupported, and the database is reported as embedded in the process.
     */
    @Override public boolean isBlobSupported() { return false; }
    @Override public boolean isEmbedded()      { return true; }
    @Override public String getTypeName()      { return "Derby"; }

    /**
     * Returns the same directory as getDir.
     */
    @Override
    public File getFile() { return dir; }

    @Override
    public boolean isInterruptedException(Exception e) {
        // Interrupts are recognised only by this message text.
        return ExceptionUtils.messageContains(e, "Connection closed by unknown interrupt");
    }

    @Override
    protected boolean isRecoverableException(Exception throwable) {
        // The base checks come first; the Derby lock, deadlock and closed-connection messages only
        // add cases to them.
        if (super.isRecoverableException(throwable)) {
            return true;
        }

        return ExceptionUtils.messageContainsAnyOf(
                throwable,
                "A lock could not be obtained within the time requested", // Todo: Recover instead of break
                "A lock could not be obtained due to a deadlock",
                "No current connection",
                "ResultSet not open"
                );
    }

    @Override
    protected boolean isUniqueConstraintViolation(final SQLException sqlException) {
        return ExceptionUtils.messageContains(sqlException, "duplicate key value in a unique or primary key constraint or unique index");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(final SQLException sqlException) {
        // Exact class match, so subclasses of SQLIntegrityConstraintViolationException are never
        // treated as foreign-key violations.
        if (sqlException.getClass() != SQLIntegrityConstraintViolationException.class) return false;
        return ExceptionUtils.messageContains(sqlException, "caused a violation of foreign key constraint");
    }

    /**
     * Does nothing, so connections of this source are never pinged.
     */
    @Override
    public void keepAlive(Connection connection) {
    }

}
