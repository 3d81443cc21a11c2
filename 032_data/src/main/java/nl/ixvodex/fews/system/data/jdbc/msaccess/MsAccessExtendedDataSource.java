/*
 * Opens an Access database file through an ADO-based JDBC driver and hands out one shared native
 * connection while it stays open. Construction registers the native ADO layer, optionally creates
 * the file, opens the connections and adds the data source to DATA_SOURCES. dropAll and replace
 * close the native connections, rewrite the file and reopen them. Compaction runs through AdoUtils
 * while getRepairCompactAndDefragProgress reports how far the temporary copy has grown. The size
 * limits, timestamp range and capability flags describe what the rest of the system may store
 * here.
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.ClosedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

public final class MsAccessExtendedDataSource
	extends DefaultExtendedDataSource {

	static {
		// Static initialisers run in textual order, so this runs before DRIVER is initialised and
		// the native ADO layer is ready before the driver class is loaded.
		AdoUtils.register();
	}

	private static final Driver DRIVER = SqlUtils.loadDriver(MsAccessExtendedDataSource.class.getClassLoader(), "com.inzoom.jdbcado.Driver");

	/**
	 * The shared native connection returned by createNativeConnection; null when none is open or
	 * after closeNativeConnections.
	 */
	private Connection nativeConnection = null;

	private final File mdb;
	/**
	 * Temporary file written during compaction; it is non-null only while
	 * repairCompactAndDefragImp runs, which is how the progress method tells that compaction is
	 * active.
	 */
	private File compactTempFile;

	/**
	 * MsAccessExtendedResultSet.updateTimestamp rejects times outside this range before writing;
	 * the end lies 1000 ms before DateUtils.getTime(10000,1,1).
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(100,1,1), DateUtils.getTime(10000,1,1) - 1000L);

	/**
	 * Defaults are GMT, one connection, no event-dispatch-thread use and no file creation; setMdb
	 * is the only required call, and create fails without it.
	 */
	public static class Builder {
		private File mdb = null;
		private TimeZone timeZone = TimeZoneUtils.GMT;
		private int connectionCount = 1;
		private boolean allowEventDispatchThreadConnection = false;
		private boolean createIfNotExist = false;

		public Builder setMdb(File mdb) {
			this.mdb = mdb;
			return this;
		}

		public Builder setTimeZone(TimeZone timeZone) {
			this.timeZone = timeZone;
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

		public MsAccessExtendedDataSource create() throws SQLException {
			if (mdb == null)
				throw new IllegalStateException("dir == null");
			return new MsAccessExtendedDataSource(this);
		}

	}

	/**
	 * User and password are passed as null. The existence check and optional creation come after
	 * super but before initConnections, so connections open only once the file exists; a missing
	 * file with createIfNotExist off fails with SQLException.
	 */
	private MsAccessExtendedDataSource(Builder builder) throws SQLException {
		super(DRIVER, AdoUtils.getMsAccessDataBaseUrl(builder.mdb),
			null, null,
			MsAccessSqlPreprocessor.create(builder.timeZone), "MSAccess",
			builder.timeZone, builder.connectionCount, builder.allowEventDispatchThreadConnection);
		mdb = builder.mdb;
		if (!mdb.exists()) {
			if (builder.createIfNotExist)
				createDatabase();
			else
				throw new SQLException("Database not exist " + mdb);
		}
		initConnections();
		DATA_SOURCES.add(this);
	}

	@Override
	protected MsAccessExtendedConnection createExtendedConnection(NativeConnection nativeConnection)
		throws SQLException {
		return new MsAccessExtendedConnection(this, nativeConnection);
	}

	/** Reuses one shared native connection as long as it is still open. */
	@Override
	protected synchronized Connection createNativeConnection(long connectTimeoutMillis,  long queryTimeoutMillis)
		throws SQLException {
		// A connection whose isClosed check throws is treated as closed and replaced, so a broken
		// native handle is not returned again.
		if (nativeConnection != null) {
			try {
				if (nativeConnection.isClosed()) {
					nativeConnection = null;
				}
			} catch (Exception e) {
				nativeConnection = null;
			}
			if (nativeConnection != null) return nativeConnection;
		}
		if (!mdb.exists()) throw new SQLException("file not found " + mdb);
		nativeConnection = super.createNativeConnection( connectTimeoutMillis, queryTimeoutMillis);
		// Auto-commit is switched on for each newly opened native connection, so every statement
		// commits on its own.
		nativeConnection.setAutoCommit(true);
		return nativeConnection;
	}

	private void createDatabase() throws SQLException {
		// This is the only creation path, and it always produces a Jet 4.x (Access 2000) format
		// file; AdoUtils refuses if the file already exists.
		assert !mdb.exists();
		AdoUtils.createMsAccessDataBase(mdb, AdoUtils.JET4X_MSACCESS_2000);
	}

	public void dropAll()
		throws SQLException {
		if (closed) throw new SQLException("dataSource is closed " + this);
		// The native connections must be closed before the file can be deleted; the finally block
		// reopens them even when delete or recreate fails.
		closeNativeConnections();
		try {
			final boolean successful = mdb.delete();
			if (!successful)
				throw new SQLException("Could not delete MS Access database: " + mdb.getPath());
			createDatabase();
		} finally {
			openNativeConnections();
		}
	}

	public void replace(final File file, final ProgressListener progressListener) throws Exception {
		closeNativeConnections();
		final long size = file.length();
		// A one-element array lets the lambda hand a checked IOException back to this thread,
		// which rethrows it after progress completes.
		final IOException[] exception = new IOException[1];
		final Runnable runnable = () -> {
			try {
				Files.copy(file.toPath(), mdb.toPath(), StandardCopyOption.REPLACE_EXISTING);
				FileUtils.copy(file, mdb);
			} catch (IOException e) {
				exception[0] = e;
			}
		};
		final Thread replacingThread = new Thread(runnable, "_Replacing MsAccess Database" );
		replacingThread.start();
		try {
			// Polls every 100 ms and reports percent as destination length over source length. A
			// 200 MB source with 50 MB copied reports 25, and an empty source reports 100 to avoid
			// dividing by zero.
			while (replacingThread.isAlive()) {
				ThreadUtils.join(replacingThread, 100);
				progressListener.onProgress(this, size == 0 ? 100 : (int) (mdb.length() * 100 / size), "Replacing access database");
			}
		} finally {
			progressListener.onProgress(this, size == 0 ? 100 : (int) (mdb.length() * 100 / size), "Replacing access database");
		}
		progressListener.onProgressComplete(this);
		if (exception[0] != null) throw exception[0];
		openNativeConnections();
	}

	public void repairCompactAndDefragImp() throws SQLException {
		// The progress method reads this file's length from another thread while AdoUtils.compact
		// runs; the finally resets it, so progress returns 1 once compaction ends or fails.
		compactTempFile	= new File(mdb.getParent(), "DB1.mdb");
		try {
			AdoUtils.compact(mdb);
		} finally {
			compactTempFile = null;
		}
	}

	public double getRepairCompactAndDefragProgress() {
		// Copying the field into a local means a concurrent reset to null between the check and
		// the length call cannot throw. For example, a 30 MB temp file against a 120 MB database
		// gives 0.25.
		final File compactTempFile = this.compactTempFile;
		if (compactTempFile == null) return 1;
		return (double) compactTempFile.length() / mdb.length();
	}

	@Override
	protected void closeNativeConnections() throws SQLException {
		// Closes the shared native connection after the pooled ones and clears the field, so the
		// next createNativeConnection opens a new one.
		super.closeNativeConnections();
		if (nativeConnection != null)
			nativeConnection.close();
		nativeConnection = null;
	}

	/**
	 * Detaches a pooled wrapper by clearing its statement pool and pointing it at
	 * ClosedConnection.INSTANCE, without closing the shared native connection;
	 * closeNativeConnections closes that.
	 */
	protected void closeNativeConnection(NativeConnection nativeConnection) {
		nativeConnection.clearPreparedStatementPool();
		nativeConnection.setConnection(ClosedConnection.INSTANCE);
	}

	public long getSize() {
		return mdb.length();
	}

	public boolean isReusingDiskSpaceDeletedRows() {
		return false;
	}

	public long getMaxSize() {
		// 2^31 bytes, that is 2 GiB.
		return 2147483648L;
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
