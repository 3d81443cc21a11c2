/*
 * Data source over one MS Access mdb file that hands a single cached native JDBC connection to the
 * extended connections it issues. It can create and delete the file, and compact it through the
 * Jet engine's COM object. Compaction closes the native connection and points the issued
 * connections at a closed placeholder. It then writes a compacted copy to a .temp file, replaces
 * the original with it, and reopens the connection for the issued connections. It runs either on a
 * helper thread with progress reports or at close after compactOnClose is called, and volatile
 * flags let other threads wait for it.
 */
package nl.ixvodex.libx.msaccess;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.sql.ClosedConnection;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;

public class MsAccessExtendedDataSource extends DefaultExtendedDataSource {
	/**
	 * Cached single native connection, set to auto-commit when created and closed and reopened
	 * around compaction.
	 */
	private Connection nativeConnection = null;
	private ActiveXComponent jetEngine = null;
	private boolean compactOnClose = false;
	/**
	 * Volatile because other threads read these in isCompacting and waitForCompactingFinished
	 * while compact runs.
	 */
	private volatile boolean compacting = false;
	private volatile Thread compactingThread = null;
	private final File mdb;

	public MsAccessExtendedDataSource(File fileMdb, TimeZone timeZone) throws SQLException {
		super(AdoUtils.getMsAccessDataBaseUrl(fileMdb),
				MsAccessSqlPreprocessor.create(timeZone), new MsAccessSqlFormat(timeZone), "MSAccess", timeZone);
		this.mdb = fileMdb;
	}

	protected MsAccessExtendedConnection createExtendedConnection() throws SQLException {
		return new MsAccessExtendedConnection(this);
	}

	/**
	 * Returns the cached connection when there is one, so every caller shares one native
	 * connection; synchronized so two threads cannot open two.
	 */
	protected synchronized Connection createNativeConnection() throws SQLException {
		if (nativeConnection != null)
			return nativeConnection;
		if (!mdb.exists())
			throw new SQLException("file not found " + mdb);
		nativeConnection = super.createNativeConnection();
		nativeConnection.setAutoCommit(true);
		return nativeConnection;
	}

	public void createDatabase() throws SQLException {
		if (exists())
			throw new IllegalStateException("Database already exists: " + mdb);
		AdoUtils.createMsAccessDataBase(mdb, AdoUtils.JET4X_MSACCESS_2000);
	}

	/**
	 * Returns quietly when the file is already gone; otherwise all native connections are closed
	 * first so the Jet engine no longer has the file open.
	 */
	public void deleteDatabase() throws SQLException {
		if (!exists())
			return;
		logErrorsForUnclosedConnections();
		closeNativeConnections();
		boolean sucess = mdb.delete();
		if (sucess)
			return;
		throw new SQLException("Could not delete MS Access database: " + mdb.getPath());
	}

	public boolean exists() {
		return mdb.exists();
	}

	/**
	 * Runs compact on a new thread and, every 100 ms while that thread lives, reports progress as
	 * the temp file's size relative to the original, e.g. 50 MB written of a 200 MB mdb gives 25.
	 * A file of length 0, which includes a missing one, is skipped. An SQLException from the
	 * worker comes back through the one-element array and is rethrown after onProgressComplete.
	 */
	public void compact(ProgressListener progressListener) throws SQLException {
		final long size = mdb.length();
		if (size == 0L)
			return;

		final SQLException[] sqlException = new SQLException[1];
		// compact on a separate thread so progress can be reported meanwhile
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					compact();
				} catch (SQLException e) {
					sqlException[0] = e;
				}
			}
		};
		Thread compactingThread = new Thread(runnable, "Compacting MsAccess Database");
		compactingThread.start();

		File tempFile = new File(mdb + ".temp");
		while (compactingThread.isAlive()) {
			try {
				// Interrupts are swallowed so progress keeps being reported until the worker ends.
				compactingThread.join(100);
			} catch (InterruptedException x) {
			}
			progressListener.onProgress(this, (int) (tempFile.length() * 100L / size), "Compacting access database");
		}
		progressListener.onProgressComplete(this);
		if (sqlException[0] != null)
			throw sqlException[0];
	}

	/**
	 * Compacts the mdb file into a temporary file with the Jet engine and
	 * replaces the original with it.
	 * 
	 * @throws SQLException
	 */
	public synchronized void compact() throws SQLException {
		// close all connections to Jet engine
		if (nativeConnection != null)
			nativeConnection.close();
		// Issued connections get the closed placeholder so they no longer use the closed native
		// connection, and pooled free connections are dropped.
		int n = issuedConnections.size();
		for (int i = 0; i < n; i++) {
			MsAccessExtendedConnection connection = (MsAccessExtendedConnection) issuedConnections.get(i);
			connection.setNativeConnection(ClosedConnection.INSTANCE);
		}
		synchronized (freeConnections) {
			freeConnections.clear();
		}
		compactingThread = Thread.currentThread();
		// Clearing the flag here keeps close from compacting a second time.
		compactOnClose = false;
		compacting = true;
		try {
			if (jetEngine == null)
				jetEngine = new ActiveXComponent("JRO.JetEngine");

			File tempFile = new File(mdb + ".temp");
			// Erase possible temporary file
			tempFile.delete();
			if (tempFile.exists())
				throw new SQLException("Can not delete " + tempFile);

			String srcUri = "Provider=Microsoft.Jet.OLEDB.4.0;" + "Data Source=" + mdb + ";"
					+ "Jet OLEDB:Database Password=";

			String dstUri = "Provider=Microsoft.Jet.OLEDB.4.0;" + "Data Source=" + tempFile + ";"
					+ "Jet OLEDB:Database Password=";

			Variant[] args1 = new Variant[] { new Variant(srcUri), new Variant(dstUri) };

			// CompactDatabase takes the source and destination connection strings and writes the
			// compacted copy to the temp file.
			jetEngine.invoke("CompactDatabase", args1);

			if (!tempFile.exists())
				throw new SQLException("Compacting database failed:" + mdb + " to " + tempFile);
			boolean successFul = mdb.delete();
			if (!successFul)
				throw new SQLException("Can not delete:" + mdb);
			successFul = tempFile.renameTo(mdb);
			if (!successFul)
				throw new SQLException("Can not rename:" + tempFile + " to " + mdb);
		} catch (Exception x) {
			// Every failure, including the SQLExceptions thrown above, is wrapped in one new
			// SQLException, and errors from reopening are added to it as suppressed.
			SQLException sqlException = new SQLException(x);
			// Reopen the native connection after a failure as well, so the closed one is not
			// handed out again and the issued connections leave the placeholder.
			if (nativeConnection != null) {
				nativeConnection = null;
				try {
					nativeConnection = createNativeConnection();
					int n2 = issuedConnections.size();
					for (int i = 0; i < n2; i++) {
						MsAccessExtendedConnection connection = (MsAccessExtendedConnection) issuedConnections.get(i);
						connection.setNativeConnection(nativeConnection);
					}
				} catch (SQLException y) {
					sqlException.addSuppressed(y);
				}
			}
			throw sqlException;
		} finally {
			// Cleared in finally so waiting threads stop waiting on success and on failure alike.
			compactingThread = null;
			compacting = false;
		}
		// A new native connection is opened only if one existed before; the field must be nulled
		// first because createNativeConnection returns the cached one.
		if (nativeConnection != null) {
			nativeConnection = null;
			nativeConnection = createNativeConnection();
		}
		int n1 = issuedConnections.size();
		for (int i = 0; i < n1; i++) {
			MsAccessExtendedConnection connection = (MsAccessExtendedConnection) issuedConnections.get(i);
			connection.setNativeConnection(nativeConnection);
		}
	}

	public boolean isCompacting() {
		return compacting;
	}

	public boolean isCompactOnClose() throws SQLException {
		return compactOnClose;
	}

	public void compactOnClose() throws SQLException {
		compactOnClose = true;
	}

	/**
	 * Waits on the compacting flag rather than on the thread's end, because the thread that called
	 * compact may live on afterwards. A call from the compacting thread itself is refused, as it
	 * would never see the flag clear.
	 */
	public void waitForCompactingFinished() throws SQLException {
		if (!compacting)
			return;
		Thread compactingThread = this.compactingThread;
		if (compactingThread == null)
			return;
		if (compactingThread == Thread.currentThread())
			throw new IllegalStateException("compactingThread == Thread.currentThread()");
		try {
			do {
				compactingThread.join(100);
			} while (compacting);
		} catch (InterruptedException x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Closes all sql connections and native connection associated with this
	 * extended data source.
	 */
	public synchronized void close() throws SQLException {
		// Compaction runs after super.close, and only if compactOnClose was called since the last
		// compaction; the closed check keeps it to one run.
		if (closed)
			return;
		super.close();
		if (compactOnClose)
			compact();
	}

	protected void closeNativeConnections() throws SQLException {
		if (nativeConnection != null)
			nativeConnection.close();
		nativeConnection = null;
		// Every issued connection is pointed at the closed placeholder and the free pool is
		// emptied, so none of them reuses the closed native connection.
		synchronized (issuedConnections) {
			for (DefaultExtendedConnection connection : issuedConnections)
				((MsAccessExtendedConnection) connection).setNativeConnection(ClosedConnection.INSTANCE);
		}
		synchronized (freeConnections) {
			freeConnections.clear();
		}
	}

	protected void endAllTransactionsAsSoonAsPossible() throws SQLException {
		// no transactions
	}

	public long getSize() {
		return mdb.length();
	}

	public boolean isReusingDiskSpaceDeletedRows() {
		return false;
	}

	public long getMaxSize() {
		// 2 * 1024 * 1024 * 1024 = 2147483648 bytes; the long literal keeps the product from
		// overflowing int.
		return 2L * 1024 * 1024 * 1024; // 2 gb
	}
}
