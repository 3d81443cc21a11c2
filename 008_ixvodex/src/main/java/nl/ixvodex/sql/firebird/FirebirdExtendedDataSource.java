/*
 * Opens and manages an embedded Firebird database stored in one file, building on the shared data
 * source base class. The static driver loader prepares the native libraries and a Firebird home
 * directory once per process, and shutdown later removes those files again on Linux. Each instance
 * creates its database file on demand, opens connections with auto-commit off, and rewrites SQL
 * through a preprocessor before it reaches Firebird. Repair and compaction run validate, backup
 * and restore in that order; volatile flags and the two work files let a progress query from
 * another thread follow along. Error texts from the driver are matched to classify deadlocks and
 * constraint violations.
 */
package nl.ixvodex.sql.firebird;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.io.TempDirFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = LogManager.getLogger();
    /**
     * The range runs from the first time point to 1000 ms before the second, so the last second of
     * the range is still inside it; it is used only when timestamps are not stored as longs.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
            DateUtils.getTime(100, 1, 1),
            DateUtils.getTime(10000, 1, 1) - 1000L);
    /**
     * Matches the isc_init and isc_lock files Firebird leaves in its home directory; they are
     * deleted on load and on shutdown.
     */
    private static final FilenameFilter SYSTEM_FILE_FILTER = (dir, name) -> name.startsWith("isc_init") || name.startsWith("isc_lock");

    /**
     * Synchronized and cached in the static driver field, so the libraries are set up and the
     * environment changed only by the first caller; later calls return the same driver.
     */
    private static synchronized Driver getDriver() {
        Driver result = driver;
        if (result != null) {
            return result;
        }
        ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();
        // On Windows the library directory itself becomes the Firebird home, so nothing is copied.
        if (SystemUtils.IS_MS_WINDOWS) {
            String path = SystemUtils.findLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "fbembed_x64");
            File file = new File(path);
            File dir = file.getParentFile();
            SystemUtils.setenv("FIREBIRD", dir.getPath());

            try {
                FileUtils.ensureFileExists(new File(file.getParentFile(), "Microsoft.VC80.CRT.manifest"));
                // The result of loading the named libraries is handed to the JDBC driver through
                // this system property, which is why it is set before the driver class is loaded
                // below.
                System.setProperty("jaybird.embedded.library", SystemUtils.loadLibrary(classLoader,
                        "fbembed_x64", "jaybird22_x64", "fbembed_x64", "uuc_x64", "udt_x64"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            String path = SystemUtils.findLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "libfbembed.so.2.1");
            File file = new File(path);

            assert SystemUtils.IS_LINUX;

            // The home directory defaults to fb.tmp under the temp dir and can be overridden with
            // the firebird.embed.home system property; shutdown builds the same path to clean it
            // up.
            File fb = new File(SystemUtils.getTempDir(), "fb.tmp");
            File fbHome = new File(System.getProperty("firebird.embed.home", fb.getAbsolutePath()));

            try {
                if (log.isDebugEnabled()) log.debug("firebird.embed.home:" + fbHome);
                FileUtils.ensureDirExists(fbHome);
                // Old copies are deleted first so the files copied below always match the bundled
                // library version.
                try {
                    FileUtils.deleteIfExists(new File(fbHome, "firebird.msg"));
                    FileUtils.deleteIfExists(new File(fbHome, "firebird.conf"));
                    FileUtils.deleteIfExists(new File(fbHome, "security2.fdb"));
                } catch (Exception e) {
                    throw new IOException("Can not delete firebird file " + e.getMessage());
                }

                FileUtils.copy(new File(file.getParentFile(), "firebird.msg"), fbHome);
                FileUtils.copy(new File(file.getParentFile(), "firebird.conf"), fbHome);

                File firebirdSecurity2Fdb = new File(file.getParentFile(), "security2.fdb.gz");
                if (log.isDebugEnabled()) log.debug("security2FdbGz: " + firebirdSecurity2Fdb);
                File security2Fdb = new File(fbHome, "security2.fdb");

                // use a transaction
                try (Transaction tr = new Transaction();
                     BufferedInputStream in = FileUtils.newDeflatedInputStream(firebirdSecurity2Fdb);
                     OutputStream out = FileUtils.newOutputStream(security2Fdb, tr)) {
                    IOUtils.copy(in, out, new byte[1024]);
                    tr.commit();
                }
                // Gives the copy the timestamp of the bundled archive instead of the time of
                // extraction.
                FileUtils.setLastModified(security2Fdb, firebirdSecurity2Fdb.lastModified());

                // FIREBIRD must point at the prepared home before the libraries are loaded,
                // otherwise the embedded engine would not find firebird.conf and security2.fdb
                // there.
                SystemUtils.setenv("FIREBIRD", fbHome.getAbsolutePath());
                System.setProperty("jaybird.embedded.library", SystemUtils.loadLibrary(FirebirdExtendedDataSource.class.getClassLoader(),
                        "fbdrop", "libfbembed.so.2.1", "libicui18n.so.30", "libicuuc.so.30", "libicudata.so.30"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Failures here are ignored; startup goes on even when the semaphores can't be
            // dropped.
            try {
                FirebirdJnaLib.drop_lock_file_semaphores();
            } catch (Exception ignored) {
            }

            // Lock files left by an earlier process are removed; a failed delete is only logged so
            // the driver still loads.
            File[] files = fbHome.listFiles(SYSTEM_FILE_FILTER);
            if (files != null) {
                try {
                    FileUtils.delete(files);
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        result = SqlUtils.loadDriver(classLoader, "org.firebirdsql.jdbc.FBDriver");
        driver = result;
        return result;
    }

    private static Driver driver = null;

    /**
     * One lock shared by every connection this data source creates, handed to each in
     * createExtendedConnection.
     */
    final AutoLock commitLock = new AutoLock();

    private final FirebirdSqlPreprocessor firebirdSqlPreprocessor;
    private final File fdb;
    private final boolean timestampsAsLongs;

    /**
     * The JDBC URL uses the database path with forward slashes, for example C:\data\a.fdb becomes
     * jdbc:firebirdsql:embedded:C:/data/a.fdb?lc_ctype=UTF8. getDriver runs before anything else,
     * so the native setup is done before the first connection is opened.
     */
    private FirebirdExtendedDataSource(Builder builder) throws SQLException {
        super(getDriver(),
                new UrlUserPassword(
                        "jdbc:firebirdsql:embedded:" +
                                builder.fdb.getPath().replace(File.separatorChar, '/') +
                                "?lc_ctype=UTF8",
                        "SYSDBA",
                        "masterkey"),
                "",
                builder.sqlPreprocessor,
                TriFunction.NULL,
                "Firebird",
                new EmbeddedDatabaseServerTime(),
                builder.tableModificationTimes,
                builder.connectionCount,
                builder.allowEventDispatchThreadConnection,
                false, null);

        this.fdb = builder.fdb;
        this.timestampsAsLongs = builder.timestampsAsLongs;

        // A missing file is either an error or, with createIfNotExist, created before the
        // connections are opened.
        if (!fdb.exists()) {
            if (!builder.createIfNotExist)
                throw new SQLException("Database not exist " + fdb);

            createDatabase();
        }
        initConnections();
        DATA_SOURCES.add(this);
        this.firebirdSqlPreprocessor = FirebirdSqlPreprocessor.create(timestampsAsLongs);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return firebirdSqlPreprocessor.apply(sql);
    }

    @Override
    protected Connection createNativeConnection(long connectionNumber, UserPassword up) throws SQLException {
        try {
            Connection c = super.createNativeConnection(connectionNumber, up);
            c.setAutoCommit(false);
            c.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            return c;
        } catch (SQLException e) {
            // The network-request error is reported as a hint that the file sits on a network
            // share; any other failure keeps the original message and cause.
            if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
                throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
            else
                throw new SQLException("Failed to open " + fdb + "\n" +
                        "file is  probably open by DbVisualizer or FlameRobin\n" +
                        e.getMessage(), e);
        }
    }

    @Override
    protected FirebirdExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
        return new FirebirdExtendedConnection(this, connection, commitLock);
    }

    private void createDatabase() throws SQLException {
        assert !fdb.exists();

        // The manager is stopped in finally so a failed create does not leave it running.
        FBManager fbManager = new FBManager(GDSType.getType("EMBEDDED"));
        try {
            fbManager.start();
            try {
                fbManager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
            } finally {
                fbManager.stop();
            }
            FileUtils.setDefaultPermissions(fdb);
            fdb.renameTo(fdb);
        } catch (Exception e) {
            // Any exception, including those from setting permissions, becomes an SQLException,
            // with the same network-share hint as for connections.
            if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
                throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
            else {
                throw new SQLException(e.getMessage(), e);
            }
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
        return 1024L * 1024L * 1024L * 1024L;
    }

    @Override
    public boolean isBlobHandleSupported() {
        return true;
    }

    /**
     * Does nothing on Windows or when getDriver never ran; otherwise it drops the semaphores and
     * removes the files getDriver put into the home directory, plus its bin directory. Delete
     * failures are logged, not thrown.
     */
    public static void shutdown() {
        if (!SystemUtils.IS_LINUX)
            return;

        if (driver == null)
            return;

        FirebirdJnaLib.drop_lock_file_semaphores();
        try {
            File fb = new File(TempDirFactory.getRootTempDir(), "fb.tmp");
            File fbHome = new File(System.getProperty("firebird.embed.home", fb.getAbsolutePath()));

            FileUtils.deleteIfExists(new File(fbHome, "firebird.msg"));
            FileUtils.deleteIfExists(new File(fbHome, "firebird.conf"));
            FileUtils.deleteIfExists(new File(fbHome, "security2.fdb"));

            File[] files = fbHome.listFiles(SYSTEM_FILE_FILTER);
            if (files != null)
                FileUtils.delete(files);

            FileUtils.deleteIfExists(new File(fbHome, "bin"));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        // Stored as BIGINT milliseconds, any value fits, so no range check applies.
        if (timestampsAsLongs)
            return Period.ANY_TIME;

        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    /**
     * Set and cleared by the three phases of repair so that progress can be read from another
     * thread.
     */
    private volatile boolean validating = false;
    private volatile boolean backuping = false;
    private volatile boolean restoring = false;

    private volatile File compactingBackupFile = null;
    private volatile File compactingTempFile = null;

    @Override
    public double getRepairCompactAndDefragProgress() {
        if (validating)
            return 0.02D;

        long len = fdb.length();
        if (backuping)
            return (double) compactingBackupFile.length() / (2L * len);

        if (restoring)
            return 0.5 + (double) compactingTempFile.length() / (2L * len);

        return 1D;
    }

    @Override
    public void repairCompactAndDefragImp() throws Exception {
        // Requires 2.5 times the database size free, room for the backup and the restored copy; a
        // 400 MB database needs 1000 MB.
        long lenFreeRequired = 5L * fdb.length() / 2L;
        if (fdb.getFreeSpace() < lenFreeRequired)
            throw new SQLException("Not enough free disk space to run repair and defrag, " +
                    (lenFreeRequired / (1024 * 1024)) + " MB is required");

        compactingBackupFile = new File(fdb + ".backup");
        compactingTempFile = new File(fdb + ".temp");

        // Work files from an earlier run are removed so their sizes don't distort the progress
        // values.
        FileUtils.deleteIfExists(compactingBackupFile);
        FileUtils.deleteIfExists(compactingTempFile);

        // Validation logs its own errors and never throws, so backup and restore still run after a
        // failed validation.
        validateDatabase();
        backupDatabase();
        restoreDatabase();

        // The backup is dropped before the move, and the restored copy then replaces the database
        // file in one atomic step.
        FileUtils.deleteIfExists(compactingBackupFile);
        FileUtils.setDefaultPermissions(compactingTempFile);
        boolean succeeded = false;
        try {
            FileUtils.move(compactingTempFile, fdb, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            succeeded = true;
        } finally {
            // If the move fails the restored copy is deleted and the original database stays as it
            // was.
            if (!succeeded) {
                try {
                    FileUtils.deleteIfExists(compactingTempFile);
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void restoreDatabase() throws IOException, SQLException {
        // Cleared in finally so progress stops reporting the restore phase even when it throws.
        restoring = true;
        try {
            FileUtils.deleteIfExists(compactingTempFile);
            FBBackupManager restoreManager = new FBBackupManager("EMBEDDED");
            restoreManager.setUser("SYSDBA");
            restoreManager.setPassword("masterkey");
            restoreManager.setDatabase(compactingTempFile.getPath());
            restoreManager.setBackupPath(compactingBackupFile.getPath());
            // Verbose output goes line by line through loggerStream; flushFirebirdMessage then
            // writes out any last line without a newline.
            restoreManager.setLogger(loggerStream);
            restoreManager.setVerbose(true);
            log.info("Restore");
            restoreManager.restoreDatabase();
            flushFirebirdMessage();
        } finally {
            restoring = false;
        }
    }

    private void backupDatabase() throws IOException, SQLException {
        backuping = true;
        try {
            FileUtils.deleteIfExists(compactingBackupFile);
            FBBackupManager backupManager = new FBBackupManager("EMBEDDED");
            backupManager.setUser("SYSDBA");
            backupManager.setPassword("masterkey");
            backupManager.setDatabase(fdb.getPath());
            backupManager.setBackupPath(compactingBackupFile.getPath());
            backupManager.setLogger(loggerStream);
            backupManager.setVerbose(true);
            log.info("Backup");
            // 8: skip garbage collection during backup
            backupManager.backupDatabase(8);
            flushFirebirdMessage();
        } finally {
            backuping = false;
        }
    }

    /**
     * Exceptions are logged rather than thrown, so repair goes on with the backup.
     */
    private void validateDatabase() {
        try {
            validating = true;
            try {
                FBMaintenanceManager fbManager = new FBMaintenanceManager("EMBEDDED");
                fbManager.setUser("SYSDBA");
                fbManager.setPassword("masterkey");
                fbManager.setDatabase(fdb.getPath());
                fbManager.setLogger(loggerStream);
                log.info("Validate");
                fbManager.validateDatabase();
                // Logs whatever was still buffered after validation and clears it so it does not
                // mix with the backup output.
                log.info(logBuffer);
                logBuffer.setLength(0);
            } finally {
                validating = false;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private final StringBuilder logBuffer = new StringBuilder(16);
    /**
     * Each byte is added as one char, and a newline hands the whole buffered line to
     * logFirebirdMessage; close flushes the rest.
     */
    private final OutputStream loggerStream = new OutputStream() {
        @Override
        public void write(int b) {
            logBuffer.append((char) (b & 255));
            if (b == '\n')
                flushFirebirdMessage();
        }

        @Override
        public void close() {
            flushFirebirdMessage();
        }
    };

    private void flushFirebirdMessage() {
        logFirebirdMessage(logBuffer.toString());
        logBuffer.setLength(0);
    }

    /**
     * During validation each line is logged as a warning, since it reports problems in the
     * database; backup and restore output goes to debug only.
     */
    private void logFirebirdMessage(String msg) {
        if (validating)
            log.warn("RepairAndDefrag.Warn:" + msg);
        else if (log.isDebugEnabled())
            log.debug(msg);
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

    /**
     * After a commit all other transactions are ended, so later reads on other connections see the
     * committed data.
     */
    @Override
    protected void afterCommit(DefaultExtendedConnection connection) {
        super.endAllOtherTransactions(connection);
    }

    @Override
    protected boolean isRecoverableThrowable(Throwable t) {
        if (super.isRecoverableThrowable(t))
            return true;

        // Deadlocks and update conflicts are treated as recoverable besides what the base class
        // accepts.
        if (ExceptionUtils.messageContainsAnyOf(t, "deadlock", "update conflicts with concurrent update"))
            return true;

        return false;
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e) {
        if (ExceptionUtils.messageContainsAnyOf(e, "attempt to store duplicate value", "violation of PRIMARY or UNIQUE KEY"))
            return true;

        return false;
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        // Deadlock messages are ruled out first, so a deadlock error that also names a foreign key
        // is not reported as a violation.
        if (ExceptionUtils.messageContains(e, "deadlock"))
            return false;

        if (ExceptionUtils.messageContainsAnyOf(e, "Foreign key reference target does not exist", "violates foreign key constraint", "violation of FOREIGN KEY constraint"))
            return true;

        return false;
    }

    @Override
    protected boolean isSystemIndex(String name) {
        // Indexes whose names start with FK_ count as system indexes.
        if (name.startsWith("FK_"))
            return true;

        return false;
    }
}
