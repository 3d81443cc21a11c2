/*
 * Exposes one file-based MS Access database through the shared data source base, using an
 * ADO-backed JDBC driver loaded when the class initialises. The constructor resolves the database
 * file, creates it when the builder allows, and only then opens connections and registers itself
 * in DATA_SOURCES. createNativeConnection hands every caller the same cached native connection and
 * reopens it only once it is closed. dropAll and replace close native connections before touching
 * the file and reopen them afterwards. While compaction runs, compactTempFile is set so another
 * thread can poll compaction progress.
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ClosedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

public final class MsAccessExtendedDataSource extends DefaultExtendedDataSource {
    private static final Driver DRIVER;
    private static final Period SUPPORTED_TIMESTAMP_PERIOD;

    static {
        AdoUtils.register();
        DRIVER = SqlUtils.loadDriver(MsAccessExtendedDataSource.class.getClassLoader(), "com.inzoom.jdbcado.Driver");
        // The range starts at year 100 and ends 1000 units before 10000-01-01, so it stays inside
        // year 9999.
        SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(100, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
    }

    /**
     * The single shared native connection; createNativeConnection is synchronized, so concurrent
     * callers see one instance.
     */
    private Connection nativeConnection = null;
    private final File mdb;
    /**
     * Non-null only while repairCompactAndDefragImp runs; getRepairCompactAndDefragProgress reads
     * it from other threads.
     */
    private File compactTempFile;

    private MsAccessExtendedDataSource(Builder builder) throws SQLException {
        super(DRIVER,
                AdoUtils.getMsAccessDataBaseUrl(builder.mdbFile),
                null, null,
                MsAccessSqlPreprocessor.create(builder.timeZone), "MSAccess", builder.timeZone,
                builder.connectionCount,
                builder.allowEventDispatchThreadConnection);

        mdb = builder.mdbFile;
        // A missing file is created only when the builder's createIfNotExists is set; otherwise
        // construction fails before any connection is opened.
        if (!mdb.exists()) {
            if (!builder.createIfNotExists)
                throw new SQLException("Database not exist " + mdb);

            createDatabase();
        }
        // Connections are opened only after the file is known to exist, because
        // createNativeConnection rejects a missing file.
        initConnections();
        DATA_SOURCES.add(this);
    }

    @Override
    protected MsAccessExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new MsAccessExtendedConnection(this, nativeConnection);
    }

    @Override
    protected synchronized Connection createNativeConnection(long connectTimeoutMillis, long queryTimeoutMillis) throws SQLException {
        // A closed connection, or one whose isClosed throws, is dropped and replaced; a live one
        // is returned as is.
        if (nativeConnection != null) {
            try {
                if (nativeConnection.isClosed())
                    nativeConnection = null;
            } catch (Exception ignore) {
                nativeConnection = null;
            }
            if (nativeConnection != null)
                return nativeConnection;
        }

        // Reports a missing file with its path instead of leaving it to the driver.
        if (!mdb.exists())
            throw new SQLException("file not found " + mdb);

        nativeConnection = super.createNativeConnection(connectTimeoutMillis, queryTimeoutMillis);
        nativeConnection.setAutoCommit(true);
        return nativeConnection;

    }

    private void createDatabase() throws SQLException {
        assert !mdb.exists();
        AdoUtils.createMsAccessDataBase(mdb, 5);
    }

    @Override
    public void dropAll() throws SQLException {
        if (closed)
            throw new SQLException("dataSource is closed " + this);

        // The finally reopens connections even when the delete or the recreation fails, so the
        // source keeps working against whatever file remains.
        closeNativeConnections();
        try {
            boolean successful = mdb.delete();
            if (!successful)
                throw new SQLException("Could not delete MS Access database: " + mdb.getPath());
            createDatabase();
        } finally {
            openNativeConnections();
        }
    }


    /**
     * The copy runs on its own thread while the caller polls every 100 ms. Progress is reported
     * at each poll, as copied bytes over source bytes. Connections are reopened only when the copy
     * succeeded; after an IOException they stay closed.
     */
    public void replace(File file, final ProgressListener progressListener) throws Exception {
        closeNativeConnections();

        final long size = file.length();

        final IOException[] exception = new IOException[1];
        // The worker cannot throw a checked exception, so it passes any IOException back through
        // the one-element array, which is checked after polling ends.
        final Runnable runnable = () -> {
            try {
                Files.copy(file.toPath(), mdb.toPath(), StandardCopyOption.REPLACE_EXISTING);
                FileUtils.copy(file, mdb);
            } catch (IOException e) {
                exception[0] = e;
            }
        };
        Thread replacingThread = new Thread(runnable, "_Replacing MsAccess Database");
        replacingThread.start();
        try {
            while (replacingThread.isAlive()) {
                ThreadUtils.join(replacingThread, 100);
                // Example: a 200 MB source with 50 MB copied so far reports 25; an empty source
                // reports 100, which avoids dividing by zero.
                progressListener.onProgress(this, size == 0 ? 100 : (int)(mdb.length() * 100 / size), "Replacing access database");
            }
        } finally {
            progressListener.onProgress(this, size == 0 ? 100 : (int)(mdb.length() * 100 / size), "Replacing access database");
        }
        progressListener.onProgressComplete(this);

        if (exception[0] != null)
            throw exception[0];

        openNativeConnections();
    }

    @Override
    public void repairCompactAndDefragImp() throws SQLException {
        // The progress method divides this file's size by the database size while AdoUtils.compact
        // runs.
        compactTempFile = new File(mdb.getParent(), "DB1.mdb");

        // Compact
        try {
            AdoUtils.compact(mdb);
        }
        finally {
            // Clearing the field makes getRepairCompactAndDefragProgress return 1.0 once
            // compaction ends, whether it succeeded or failed.
            compactTempFile = null;
        }
    }

    @Override
    public double getRepairCompactAndDefragProgress() {
        File compactTempFile = this.compactTempFile;
        if (compactTempFile == null)
            return 1.0;
        // Example: a 30 MB temp file against a 120 MB database gives 0.25.
        return (double)compactTempFile.length() / mdb.length();
    }

    @Override
    protected void closeNativeConnections() throws SQLException {
        // The base closes its wrappers first; then the one cached connection they all share is
        // closed and cleared.
        super.closeNativeConnections();
        if (nativeConnection != null)
            nativeConnection.close();
        nativeConnection = null;
    }

    @Override
    protected void closeNativeConnection(NativeConnection nativeConnection) {
        // The underlying connection is shared by all wrappers, so a single wrapper only drops its
        // statement pool and is pointed at ClosedConnection; the real connection is closed in
        // closeNativeConnections.
        nativeConnection.clearPreparedStatementPool();
        nativeConnection.setConnection(ClosedConnection.INSTANCE);
    }

    @Override
    public long getSize() {
        return mdb.length();
    }

    @Override
    public boolean isReusingDiskSpaceDeletedRows() {
        return false;
    }

    @Override
    public long getMaxSize() {
        // 2 * 1024 * 1024 fits in an int, and the final 1024L widens the product to long, giving
        // 2147483648 without int overflow.
        return 2 * 1024 * 1024 * 1024L;
    }

    @Override
    public boolean isBlobSupported() {
        return false;
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "MsAccess";
    }

}
