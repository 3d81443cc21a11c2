/*
 * Manages embedded HSQLDB databases, either file-based in a directory or in-memory with a
 * process-wide number. Instances are configured through the Builder; the constructor derives the
 * JDBC URL from it, creates a missing file database when allowed, opens the pooled connections and
 * registers itself in DATA_SOURCES. On close, a memory database stays up while another data source
 * with the same number is still registered. Otherwise the engine is shut down with a plain
 * SHUTDOWN, or with SHUTDOWN COMPACT when a repair is running on a file database.
 */
package nl.ixvodex.sql.hsqldb;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;

public final class HyperExtendedDataSource extends DefaultExtendedDataSource {
    private static final Driver DRIVER = SqlUtils.loadDriver(
            HyperExtendedDataSource.class.getClassLoader(), "org.hsqldb.jdbc.JDBCDriver");
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
            DateUtils.getTime(-4712, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
    private final File dir;
    /**
     * Hands out in-memory database numbers; the first automatically assigned number is 1.
     */
    private static final AtomicInteger MEMORY_DATABASE_NUMBER = new AtomicInteger();
    /**
     * The value -1 marks a file database, which never matches any in-memory database during the
     * shutdown check.
     */
    private final int memoryNumber;

    /**
     * With no directory and memoryNumber -1, the defaults give a new in-memory database with a
     * freshly assigned number and a single connection. The database must already exist unless
     * createIfNotExist is set.
     */
    public static class Builder {
        private File dir = null;
        private int memoryNumber = -1;
        private int connectionCount = 1;
        private boolean allowEventDispatchThreadConnection = false;
        private boolean createIfNotExist = false;
        private String applicationName = "Unknown";
        private TableModificationTimes tableModificationTimes = null;
        private String label = null;
        private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor = (connection, sql1) -> sql1;

        public Builder setDir(File dir) {this.dir = dir; return this;}
        public Builder setMemoryNumber(int memoryNumber) {this.memoryNumber = memoryNumber; return this;}
        public Builder setConnectionCount(int connectionCount) {this.connectionCount = connectionCount; return this;}
        public Builder setAllowEventDispatchThreadConnection(boolean allowEventDispatchThreadConnection) {
            this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection; return this;}
        public Builder setCreateIfNotExist(boolean createIfNotExist) {this.createIfNotExist = createIfNotExist; return this;}
        public Builder setTableModificationTimes(TableModificationTimes tableModificationTimes) {this.tableModificationTimes = tableModificationTimes; return this;}
        public Builder setLabel(String label) {this.label = label; return this;}
        public Builder setSqlPreprocessor(BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor) {
            Arguments.require.notNull(sqlPreprocessor); this.sqlPreprocessor = sqlPreprocessor; return this;}
        public Builder setApplicationName(String applicationName) {Arguments.require.notNull(sqlPreprocessor); this.applicationName = applicationName; return this;}
        public HyperExtendedDataSource create() throws SQLException {return new HyperExtendedDataSource(this);}
    }
    static {System.setProperty("hsqldb.reconfig_logging", "false");}
    private HyperExtendedDataSource(Builder builder) throws SQLException {
        // createUrl runs inside this call and can write an assigned number back into
        // builder.memoryNumber, which is then copied into the field further down.
        super(DRIVER, UrlUserPassword.create(createUrl(builder)).withLabel(builder.label),
                builder.applicationName, builder.sqlPreprocessor, TriFunction.NULL, "hsqldb",
                new EmbeddedDatabaseServerTime(), builder.tableModificationTimes, builder.connectionCount,
                builder.allowEventDispatchThreadConnection, false, null);
        this.dir = builder.dir;
        // A database counts as present if either the directory or a sibling file named after the
        // directory with ".script" appended exists.
        if (dir != null && !dir.exists() && !new File(dir.getPath() + ".script").exists()) {
            if (!builder.createIfNotExist)
                throw new SQLException("Database not exist " + dir);
            // This runs before initConnections, so the pool only ever connects to a database that
            // already exists.
            createDatabase();
        }
        this.memoryNumber = builder.memoryNumber;
        initConnections();
        DATA_SOURCES.add(this);
    }

    private static String createUrl(Builder builder) {
        // On Windows, separators are turned to forward slashes, so a directory C:\data\db with
        // create off gives "jdbc:hsqldb:file:C:/data/db/hsqldb;create=false".
        if (builder.dir != null)
            return "jdbc:hsqldb:file:" + builder.dir.getPath().replace(File.separatorChar, '/') +
                    "/hsqldb;create=" + builder.createIfNotExist;
        // An unset number takes the next counter value. The first such source gets
        // "jdbc:hsqldb:mem:db1", and an explicit number lets several data sources share one memory
        // database.
        if (builder.memoryNumber == -1)
            builder.memoryNumber = MEMORY_DATABASE_NUMBER.incrementAndGet();
        return "jdbc:hsqldb:mem:db" + builder.memoryNumber;
    }

    @Override
    protected Connection createNativeConnection(long connectTimeout, UserPassword userPassword) throws SQLException {
        Properties properties = new Properties();
        userPassword.addTo(properties);
        properties.setProperty("hsqldb.db.level", "OFF");
        Connection connection = DRIVER.connect(getUrl(), properties);
        assert connection.getAutoCommit();
        // Open result sets are closed when their transaction commits.
        connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        return connection;
    }

    @Override
    protected HyperExtendedConnection createExtendedConnection(NativeConnection nativeConnection) {
        return new HyperExtendedConnection(this, nativeConnection);
    }

    @Override
    public String toNativeSql(String sql) {
        return HyperSqlPreprocessor.INSTANCE.apply(sql);
    }

    private void createDatabase() throws SQLException {
        assert dir == null || !dir.exists();

        // The URL carries create=true here, so this first connection makes the driver create the
        // database, and new tables then default to CACHED.
        try (Connection connection = createNativeConnection(Long.MAX_VALUE, urlUserPassword.getUserPassword());
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("SET DATABASE DEFAULT TABLE TYPE CACHED");
            connection.commit();
        }
    }

    /**
     * Sums only the file lengths directly inside the directory, without recursing. The result is 0
     * for memory databases, and also when listFiles returns null, such as when the path is not a
     * directory.
     */
    @Override public long getSize() {
        if (dir == null)
            return 0;
        File[] children = dir.listFiles();
        if (children == null)
            return 0;
        long length = 0;
        for (File child: children)
            length += child.length();
        return length;
    }
    @Override public long getMaxSize() {
        // The long literal keeps the shift from overflowing an int; the result is 107,374,182,400
        // bytes.
        return 100L << 30; // 100GB
    }
    @Override public String getTypeName() {return "hsqldb";}
    @Override public File getFile() {return dir;}

    @Override
    protected void closeNativeConnections() throws SQLException {
        super.closeNativeConnections();
        // The size check assumes this source is still registered. Any other registered
        // HyperExtendedDataSource with the same memory number keeps the shared database alive, so
        // the method returns without shutting it down.
        if (memoryNumber != -1 && DATA_SOURCES.size() > 1) // keep memory database running until all related data sources are closed
            for (DefaultExtendedDataSource dataSource: DATA_SOURCES) {
                if (dataSource != this && dataSource.getClass() == HyperExtendedDataSource.class &&
                    ((HyperExtendedDataSource)dataSource).memoryNumber == memoryNumber) {
                    return;
                }
            }

        // if we don't shutdown all connections/databases are kept open
        try (Connection connection = createNativeConnection(Long.MAX_VALUE, urlUserPassword.getUserPassword())) {
            // While a repair is running, a memory database is left running and a file database is
            // compacted on shutdown. In every other case a plain SHUTDOWN is issued.
            if (isRepairCompactAndDefragRunning()) {
                if (dir == null)
                    return;
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate("SHUTDOWN COMPACT");
                    return;
                }
            }
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("SHUTDOWN"); // not SHUTDOWN_IMMEDIATELY !
            }
        }
    }
    /**
     * Does nothing for this engine; closeNativeConnections handles compaction with SHUTDOWN
     * COMPACT.
     */
    @Override public void repairCompactAndDefragImp() {}

    @Override public boolean isEmbedded() {return true;}

    @Override protected boolean isForeignKeyConstraintViolation(SQLException exception) {
        return ExceptionUtils.messageContains(exception, "foreign key no parent");
    }

    @Override protected boolean isUniqueConstraintViolation(SQLException exception) {
       return ExceptionUtils.messageContains(exception, "Violation of unique index:");
    }

    /**
     * Does nothing, because the engine runs in the same process.
     */
    @Override public void keepAlive(Connection connection) {
    }

    @Override public Period getSupportedTimeStampPeriod() {return SUPPORTED_TIMESTAMP_PERIOD;}

    @Override public boolean isBlobHandleSupported() {return true;}
}
