/*
 * Opens and manages an embedded Firebird database file through Jaybird, as a data source that
 * hands out FirebirdExtendedConnection objects. The native library and driver are loaded once per
 * process by getDriver, which the constructor calls before the file is checked, created if
 * allowed, and its connections opened. SQL is rewritten by a Firebird preprocessor that depends on
 * whether timestamps are stored as longs. Repair runs validate, backup and restore in that order.
 * Volatile flags record the current step, so another thread can poll progress, and one output
 * stream collects the engine's verbose log lines.
 */
package nl.ixvodex.sql.firebird;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.io.TempDirFactory;

import org.apache.log4j.Logger;
import org.firebirdsql.gds.ServiceRequestBuffer;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.gds.ng.FbService;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static nl.ixvodex.util.FileUtils.delete;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureFileExists;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.FileUtils.setDefaultPermissions;
import static nl.ixvodex.util.Period.ANY_TIME;
import static nl.ixvodex.util.SystemUtils.IS_64_BIT;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.IS_MS_WINDOWS;
import static nl.ixvodex.util.SystemUtils.OS_NAME;
import static nl.ixvodex.util.SystemUtils.loadLibrary;
import static nl.ixvodex.util.SystemUtils.setEnvironmentVariable;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = Logger.getLogger(FirebirdExtendedDataSource.class);
    /**
     * Used when timestamps are not stored as longs: it runs from 1 January of year 100 up to 1000
     * units before 1 January of year 10000.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD =
            new Period(DateUtils.getTime(100, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

    /**
     * Set once by getDriver and read by isNativeLibLoaded and shutdown; null means the native side
     * was never set up in this process.
     */
    private static Driver driver = null;

    /** (used by the forecasting shell) True once the native Firebird library and driver are loaded in this process. */
    public static boolean isNativeLibLoaded() {
        return driver != null;
    }
    private final FirebirdSqlPreprocessor firebirdSqlPreprocessor;
    /**
     * Matches engine lock and init files left in the Firebird home directory, removed by shutdown.
     */
    private static final java.io.FilenameFilter SYSTEM_FILE_FILTER = (file, s) ->
            s.startsWith("isc_init") || s.startsWith("isc_lock");

    /**
     * Loads the native libraries (Windows) and the driver once per process. It is synchronized and caches
     * the result in the static driver field.
     */
    private static synchronized Driver getDriver() {
        if (driver != null) return driver;

        ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();
        if (IS_MS_WINDOWS) {
            // On Windows the FIREBIRD variable points at the application bin directory. The system
            // property then receives what loadLibrary returns after loading the 64-bit or 32-bit
            // library set. Any IOException becomes an unchecked exception, so the driver is never
            // cached after a failed load.
            setEnvironmentVariable("FIREBIRD", App.getBinDir().getPath());
            try {
                ensureFileExists(App.getBinDir(), "Microsoft.VC80.CRT.manifest");
                System.setProperty("jaybird.embedded.library",
                        IS_64_BIT ? SystemUtils.loadLibrary(classLoader, "fbembed_x64", "jaybird22_x64",
                                "fbembed_x64", "uuc_x64", "udt_x64")
                                : SystemUtils.loadLibrary(classLoader, "fbembed", "jaybird22",
                                "fbembed", "icuin30", "icuuc30", "icudt30"));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            assert IS_LINUX;
            // The engine is Firebird 3's client library (libfbclient), which runs it embedded from
            // its own installation; Jaybird loads it through JNA. Nothing is copied or loaded here.
        }

        // The driver is cached only after loading succeeds, so a failed attempt is retried on the
        // next call.
        Driver result = SqlUtils.loadDriver(classLoader, "org.firebirdsql.jdbc.FBDriver");
        driver = result;
        return result;
    }

    /**
     * Collects settings for a data source. Defaults are one connection, no event-dispatch-thread
     * connections, no creation, dates as timestamps and an identity SQL preprocessor; only the
     * file is required.
     */
    public static class Builder {
        private File fdb = null;
        private int connectionCount = 1;
        private boolean allowEventDispatchThreadConnection = false;
        private boolean createIfNotExist = false;
        private boolean timestampsAsLongs = false;
        private TableModificationTimes tableModificationTimes = null;
        private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor =
                (connection, sql) -> sql;

        public Builder() {
            // Rejected here, in the constructor, so an unsupported 32-bit Linux fails before any
            // setting or native load is attempted.
            if (IS_LINUX && !IS_64_BIT) {
                throw new UnsupportedOperationException("Firebird not supported for 32 bit " + OS_NAME);
            }
        }

        public Builder setFdb(File fdb) {
            this.fdb = fdb;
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

        public Builder setTimestampsAsLongs(boolean timestampsAsLongs) {
            this.timestampsAsLongs = timestampsAsLongs;
            return this;
        }

        public Builder setTableModificationTimes(TableModificationTimes tableModificationTimes) {
            this.tableModificationTimes = tableModificationTimes;
            return this;
        }

        public Builder setSqlPreprocessor(BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor) {
            // Null is rejected, so the preprocessor passed to the data source is never null.
            Arguments.require.notNull(sqlPreprocessor);
            this.sqlPreprocessor = sqlPreprocessor;
            return this;
        }

        public FirebirdExtendedDataSource create() throws SQLException {
            if (fdb == null) throw new IllegalStateException("fdb == null");
            return new FirebirdExtendedDataSource(this);
        }
    }

    private final File fdb;
    private final boolean timestampsAsLongs;

    private FirebirdExtendedDataSource(Builder builder) throws SQLException {
        // Backslashes become forward slashes in the JDBC URL, so C:\data\x.fdb gives
        // jdbc:firebirdsql:embedded:C:/data/x.fdb?lc_ctype=UTF8, with UTF-8 as the connection
        // character set.
        super(getDriver(), "jdbc:firebirdsql:embedded:" + builder.fdb.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8",
                "SYSDBA", "masterkey", "", builder.sqlPreprocessor, "Firebird", new EmbeddedDatabaseServerTime(),
                builder.tableModificationTimes,
                builder.connectionCount, builder.allowEventDispatchThreadConnection, null);
        this.fdb = builder.fdb;
        this.timestampsAsLongs = builder.timestampsAsLongs;
        // The file is checked only after super has loaded the driver, because createDatabase needs
        // the embedded engine. Connections are opened only once the file exists.
        if (!fdb.exists()) {
            if (builder.createIfNotExist)
                createDatabase();
            else
                throw new SQLException("Database not exist " + fdb);
        }
        initConnections();
        DATA_SOURCES.add(this);
        firebirdSqlPreprocessor = FirebirdSqlPreprocessor.create(timestampsAsLongs);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return firebirdSqlPreprocessor.apply(sql);
    }

    @Override
    protected Connection createNativeConnection(long rollbackThresholdMs) throws SQLException {
        try {
            // Each connection is switched to manual commit and closes its cursors at commit. A
            // "network request" failure is reported as a database on a network share; any other
            // failure is rewrapped with the file path.
            Connection result = super.createNativeConnection(rollbackThresholdMs);
            result.setAutoCommit(false);
            result.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            return result;
        } catch (SQLException ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("Unable to complete network request to host"))
                throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
            else
                throw new SQLException("Failed to open " + fdb + '\n' +
                        "file is  probably open by DbVisualizer or FlameRobin\n" +
                        ex.getMessage(), ex);
        }
    }

    @Override
    protected FirebirdExtendedConnection createExtendedConnection(NativeConnection nativeConnection) {
        return new FirebirdExtendedConnection(this, nativeConnection);
    }

    /**
     * Starts an embedded manager only long enough to create the file, always stopping it, then
     * applies default permissions. Any failure becomes an SQLException, with the same
     * network-share message as connection opening.
     */
    private void createDatabase() throws SQLException {
        assert !fdb.exists();
        FBManager firebirdManager = new FBManager(GDSType.getType("EMBEDDED"));
        try {
            firebirdManager.start();
            try {
                firebirdManager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
            } finally {
                firebirdManager.stop();
            }
            setDefaultPermissions(fdb);
            fdb.renameTo(fdb);
        } catch (Exception ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("Unable to complete network request to host"))
                throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
            else
                throw new SQLException(ex.getMessage(), ex);
        }
    }

    public File getFdb() {
        return fdb;
    }

    @Override
    public long getSize() {
        return fdb.length();
    }

    @Override
    public long getMaxSize() {
        // 1024^4 bytes, that is 1 TiB.
        return 1024L * 1024 * 1024 * 1024;
    }

    @Override
    public boolean isBlobHandleSupported() {
        return true;
    }

    /**
     * Acts only on Linux and only if the driver was loaded. It drops the lock-file semaphores and
     * then deletes engine files from the Firebird home, given by the firebird.embed.home property
     * or else fb.tmp under the root temp directory. IO errors are logged, not thrown.
     */
    public static void shutdown() {
        if (!IS_LINUX) return;

        if (driver == null) return;

        FirebirdJnaLib.drop_lock_file_semaphores();

        try {
            File tempFirebirdHome = new File(TempDirFactory.getRootTempDir(), "fb.tmp");
            File firebirdHome = new File(System.getProperty("firebird.embed.home", tempFirebirdHome.getAbsolutePath()));
            deleteIfExists(new File(firebirdHome, "firebird.msg"));
            deleteIfExists(new File(firebirdHome, "firebird.conf"));
            deleteIfExists(new File(firebirdHome, "security2.fdb"));
            // Remove any left-over system files
            File systemFiles[] = firebirdHome.listFiles(SYSTEM_FILE_FILTER);
            if (systemFiles != null) {
                delete(systemFiles);
            }
            deleteIfExists(new File(firebirdHome, "bin"));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        // When timestamps are stored as longs, any time is accepted; otherwise only the fixed
        // Firebird range above is.
        return timestampsAsLongs ? ANY_TIME : SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public void dropAll() throws SQLException {
        // Native connections are closed before the file is deleted. They are reopened in finally,
        // so the data source gets connections back even if deletion or recreation fails.
        ensureOpen();
        closeNativeConnections();
        clearMetaDataCache();
        try {
            if (!fdb.delete())
                throw new SQLException("Could not delete firebird database: " + fdb);
            createDatabase();
        } finally {
            openNativeConnections();
        }
    }

    /**
     * Volatile so that getRepairCompactAndDefragProgress, which may poll from another thread, sees
     * the current step and files.
     */
    private volatile boolean validating = false;
    private volatile boolean backuping = false;
    private volatile boolean restoring = false;
    private volatile File compactingBackupFile = null;
    private volatile File compactingTempFile = null;

    @Override
    public double getRepairCompactAndDefragProgress() {
        if (validating) return .02;
        // Progress is measured against twice the database size. Example: for a 100 MB database, a
        // 50 MB backup gives 0.25, and during restore a 50 MB temp file gives 0.5 + 0.25 = 0.75.
        // Validation reports a fixed 0.02, and 1 means no step is running.
        long sourceLength = fdb.length() * 2;

        if (backuping) return (double) compactingBackupFile.length() / sourceLength;

        if (restoring) return .5 + (double) compactingTempFile.length() / sourceLength;

        return 1;
    }

    @Override
    public void repairCompactAndDefragImp() throws Exception {
        // Needs 2.5 times the database size, room for both the backup and the restored copy.
        // Example: a 400 MB file needs 1000 MB, reported as 953 MB after integer division by
        // 1024*1024.
        long neededDiskSpace = 5 * fdb.length() / 2;
        if (fdb.getFreeSpace() < neededDiskSpace)
            throw new SQLException("Not enough free disk space to run repair and defrag, "
                    + neededDiskSpace / (1024 * 1024) + " MB is required");
        compactingBackupFile = new File(fdb + ".backup");
        compactingTempFile = new File(fdb + ".temp");

        // Validation logs its own errors and does not throw, so backup and restore still run. The
        // restored temp file replaces the original only after both succeed; an exception leaves
        // the original in place.
        validateDatabase();
        backupDatabase();
        restoreDatabase();
        deleteIfExists(compactingBackupFile);
        setDefaultPermissions(compactingTempFile);
        move(compactingTempFile, fdb, ATOMIC_MOVE, REPLACE_EXISTING);
    }

    /**
     * Restores the backup file into the temp file, never into the live database. The restoring
     * flag is cleared in finally so progress never stays in this phase.
     */
    private void restoreDatabase() throws IOException, java.sql.SQLException {
        restoring = true;
        try {
            deleteIfExists(compactingTempFile);
            final FBBackupManager firebirdBackupManager = new FBBackupManager("EMBEDDED");
            firebirdBackupManager.setUser("SYSDBA");
            firebirdBackupManager.setPassword("masterkey");
            firebirdBackupManager.setDatabase(compactingTempFile.getPath());
            firebirdBackupManager.setBackupPath(compactingBackupFile.getPath());
            firebirdBackupManager.setLogger(loggerStream);
            firebirdBackupManager.setVerbose(true);
            log.info("Restore");
            firebirdBackupManager.restoreDatabase();
            // Emits any partial line still held in logBuffer after the verbose output ends.
            flushFirebirdMessage();
        } finally {
            restoring = false;
        }
    }

    /**
     * Writes a fresh backup of the live file, deleting any old one first. The backup's growing
     * length drives the first half of the progress value.
     */
    private void backupDatabase() throws IOException, SQLException {
        backuping = true;
        try {
            deleteIfExists(compactingBackupFile);
            final FBBackupManager firebirdBackupManager = new FBBackupManager("EMBEDDED");
            firebirdBackupManager.setUser("SYSDBA");
            firebirdBackupManager.setPassword("masterkey");
            firebirdBackupManager.setDatabase(fdb.getPath());
            firebirdBackupManager.setBackupPath(compactingBackupFile.getPath());
            firebirdBackupManager.setLogger(loggerStream);
            firebirdBackupManager.setVerbose(true);
            log.info("Backup");
            firebirdBackupManager.backupDatabase(8);
            flushFirebirdMessage();
        } finally {
            backuping = false;
        }
    }

    private void validateDatabase() {
        try {
            validating = true;
            try {
                // The anonymous subclass replaces validateDatabase with its own service request
                // built from fixed arguments. The service attachment is closed by
                // try-with-resources.
                FBMaintenanceManager firebirdMaintenanceManager = new FBMaintenanceManager("EMBEDDED") {
                    @Override
                    public void validateDatabase() throws SQLException {
                        try (FbService service = attachServiceManager()) {
                            ServiceRequestBuffer buffer = createRequestBuffer(service, 3, 129);
                            executeServicesOperation(service, buffer);
                        }
                    }
                };
                firebirdMaintenanceManager.setUser("SYSDBA");
                firebirdMaintenanceManager.setPassword("masterkey");
                firebirdMaintenanceManager.setDatabase(fdb.getPath());
                firebirdMaintenanceManager.setLogger(loggerStream);
                log.info("Validate");
                firebirdMaintenanceManager.validateDatabase();
                // Everything held in the buffer is logged at info level after validation and the
                // buffer is cleared, so that text does not leak into the backup log.
                log.info(logBuffer);
                logBuffer.setLength(0);
            } finally {
                validating = false;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Holds the last, possibly incomplete line written by the engine until more text or a flush
     * completes it.
     */
    private final StringBuilder logBuffer = new StringBuilder(16);
    /**
     * Splits each chunk into lines. The first line continues the pending buffer; if the chunk has
     * more lines, that completed line is flushed and the middle lines are logged directly. The
     * last line is kept pending, because it may continue in the next write.
     */
    private final OutputStream loggerStream = new OutputStream() {

        @Override
        public void write(byte b[], int off, int len) {
            String[] lines = TextUtils.getLines(new String(b, off, len));
            if (lines.length == 0) return;
            logBuffer.append(lines[0]);
            if (lines.length == 1) return;
            flushFirebirdMessage();
            for (int i = 1; i < lines.length - 1; i++)
                logFirebirdMessage(lines[i]);
            logBuffer.append(lines[lines.length - 1]);
        }

        @Override
        public void write(int b) {
            assert false;
        }
    };

    private void flushFirebirdMessage() {
        logFirebirdMessage(logBuffer.toString());
        logBuffer.setLength(0);
    }

    private void logFirebirdMessage(String msg) {
        // Lines produced during validation are logged as warnings with a fixed prefix; backup and
        // restore lines are logged only at debug level.
        if (validating) {
            log.warn("RepairAndDefrag.Warn:" + msg);
        } else {
            if (log.isDebugEnabled()) log.debug(msg);
        }
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "Firebird";
    }

    @Override
    public File getFile() {
        return fdb;
    }

    public boolean isTimestampsAsLongs() {
        return timestampsAsLongs;
    }

    @Override
    protected void afterCommit(DefaultExtendedConnection conn) {
        // After a commit on one connection, the transactions of all other connections are ended,
        // so they see the committed data. This sets up the condition that
        // FirebirdExtendedConnection.close checks.
        super.endAllOtherTransactions(conn);
    }

    @Override
    protected boolean isRecoverableException(Exception x) {
        String msg = x.getMessage();
        if (msg == null) return false;
        // Deadlocks and update conflicts are treated as recoverable, detected only by substrings
        // of the message; a null message is never recoverable.
        if (msg.contains("deadlock")) return true;
        if (msg.contains("update conflicts with concurrent update")) return true;
        return false;
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException x) {
        String msg = x.getMessage();
        if (msg == null) return false;
        if (x.getMessage().contains("attempt to store duplicate value")) return true;
        if (msg.contains("violation of PRIMARY or UNIQUE KEY")) return true;
        return false;
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException x) {
        String msg = x.getMessage();
        if (msg == null) return false;
        // A message mentioning a deadlock is never classed as a foreign-key violation, even if it
        // also contains a constraint phrase.
        if (msg.contains("deadlock")) return false;
        if (msg.contains("violates foreign key constraint")) return true;
        if (msg.contains("violation of FOREIGN KEY constraint")) return true;
        return false;
    }

    @Override
    protected boolean isSystemIndex(String index) {
        // Any index whose name starts with FK_ counts as a system index.
        return index.startsWith("FK_");
    }
}
