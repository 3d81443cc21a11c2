/*
 * Runs an embedded Firebird database stored in one file. The static block prepares the native
 * environment once per JVM: on Windows it points Firebird at the bin directory and checks that its
 * DLLs are there; on Linux it copies the config, message and security files into a user directory,
 * unpacks the repair tools, loads the native libraries and clears lock semaphores and lock files.
 * The block then loads the JDBC driver. Instances open connections with autocommit off, read BLOBs
 * by handle, and compact the file by validating it, backing it up and restoring it. loggerStream,
 * logBuffer and the three volatile phase flags are shared by the compacting thread and the
 * progress loop.
 */
package nl.ixvodex.libx.firebird;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.NoSuchFileException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.sql.ClosedConnection;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;

import org.apache.log4j.Logger;
import org.firebirdsql.gds.ServiceRequestBuffer;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.gds.ng.FbService;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.FBConnection;
import org.firebirdsql.jdbc.FBSQLException;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

public class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
	private static final Logger log = Logger.getLogger(FirebirdExtendedDataSource.class);

	/**
	 * The span of timestamps this database accepts; the upper bound stops 1000 ms before the
	 * second date.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
		DateUtils.getTime(100, 1, 1),
		DateUtils.getTime(32768, 28, 2) - 1000L);

	private static File firebirdUserDir = null;
	private static NativeFunction fb_remove_semaphores = null;
	/**
	 * Accepts the Firebird lock files, whose names start with isc_init or isc_lock; they are
	 * deleted at startup and at close.
	 */
	private static FilenameFilter systemFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (!name.startsWith("isc_init") && !name.startsWith("isc_lock"))
				return false;
			return true;
		}
	};

	/**
	 * fb_remove_semaphores is only assigned on Linux, so on other platforms this method does
	 * nothing.
	 */
	private static void remove_semaphores() {
		if (SystemUtils.IS_LINUX)
			fb_remove_semaphores.invoke();
	}

	static {
		if (SystemUtils.IS_MS_WINDOWS) {
			SystemUtils.setEnvironmentVariable("FIREBIRD", App.getBinDir().getPath());
			System.setProperty("jaybird.embedded.library", new File(App.getBinDir(), "gds32.dll").getPath());
			SystemUtils.loadLibrary(new File(App.getBinDir(), "icudt30.dll"));
			SystemUtils.loadLibrary(new File(App.getBinDir(), "icuuc30.dll"));
			SystemUtils.loadLibrary(new File(App.getBinDir(), "icuin30.dll"));

			try {
				// A missing file stops class initialization with a RuntimeException, so the
				// failure shows on first use instead of later inside the driver.
				FileUtils.ensureFileExists(App.getBinDir(), "Microsoft.VC80.CRT.manifest");
				FileUtils.ensureFileExists(App.getBinDir(), "msvcr80.dll");
				FileUtils.ensureFileExists(App.getBinDir(), "msvcp80.dll");
				FileUtils.ensureFileExists(App.getBinDir(), "ib_util.dll");
				FileUtils.ensureFileExists(App.getBinDir(), "gds32.dll");
				FileUtils.ensureFileExists(App.getBinDir(), "jaybird21.dll");
			}
			catch (NoSuchFileException e) {
				throw new RuntimeException(e);
			}
		}
		else if (SystemUtils.IS_LINUX) {
			try {
				// The system property firebird.embed.home selects the directory; without it the
				// user's home is used.
				firebirdUserDir = new File(System.getProperty("firebird.embed.home", System.getProperty("user.home")));
				FileUtils.ensureDirExists(firebirdUserDir);
				try {
					// Stale copies from an earlier run are removed first, so the copies below
					// always come fresh from the bin directory.
					File file = new File(firebirdUserDir, "firebird.msg");
					if (file.exists())
						file.delete();
					file = new File(firebirdUserDir, "firebird.conf");
					if (file.exists())
						file.delete();
					file = new File(firebirdUserDir, "security2.fdb");
					if (file.exists())
						file.delete();
				}
				catch (Exception e) {
					throw new IOException("Can not delete firebird file " + e.getMessage());
				}
				FileUtils.copy(new File(App.getBinDir(), "firebird.msg"), firebirdUserDir);
				FileUtils.copy(new File(App.getBinDir(), "firebird.conf"), firebirdUserDir);
				File security2FdbGz = new File(App.getBinDir(), "security2.fdb.gz");
				File security2Fdb = new File(firebirdUserDir, "security2.fdb");
				// security2.fdb is stored compressed in the bin directory and is expanded here; it
				// is made writable for all users and given the archive's modification time.
				IOUtils.copyAndCloseStreams(FileUtils.createStream(security2FdbGz), new FileOutputStream(security2Fdb), new byte[1024]);
				security2Fdb.setWritable(true, false);
				boolean successful = security2Fdb.setLastModified(security2FdbGz.lastModified());
				if (!successful)
					throw new IOException("Can not set the modified time of " + security2Fdb);

				System.setProperty("jaybird.embedded.library", new File(App.getBinDir(), "libfbembed.so.2.1").getPath());
				// FIREBIRD must name the user directory, so that the embedded server finds the
				// config and security files copied above.
				SystemUtils.setEnvironmentVariable("FIREBIRD", firebirdUserDir.getAbsolutePath());

				try {
					File firebirdFixDir = new File(firebirdUserDir, "bin");
					FileUtils.ensureDirExists(firebirdFixDir);
					firebirdFixDir.setWritable(true, false);

					File gbak = new File(firebirdFixDir, "gbak");
					if (gbak.exists())
						gbak.delete();
					File gfix = new File(firebirdFixDir, "gfix");
					if (gfix.exists())
						gfix.delete();

					//just be sure we get the correct files
					File fixFdbZip = new File(App.getBinDir(), "repair.fdb.zip");
					// The bin subdirectory receives gbak and gfix, freshly unpacked after any old
					// copies are deleted.
					ZipUtils.unzipFiles(fixFdbZip, firebirdFixDir);

					gbak.setWritable(true, false);
					gfix.setWritable(true, false);
					gbak.setLastModified(fixFdbZip.lastModified());
					gfix.setLastModified(fixFdbZip.lastModified());
				}
				catch (Exception e) {
					throw new IOException("Can not unzip repair.fdb.zip " + e.getMessage());
				}
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}

			System.load(new File(App.getBinDir(), "libicudata.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicuuc.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicui18n.so.30").getPath());
			System.load(new File(App.getBinDir(), "libfbembed.so.2.1").getPath());

			File DROP_LIB_FILE = new File(App.getBinDir(), System.mapLibraryName("fbdrop"));
			fb_remove_semaphores = new NativeFunction(DROP_LIB_FILE, "drop_lock_file_semaphores");
			// A failure here is ignored; the lock files are deleted next anyway.
			try {
				remove_semaphores();
			}
			catch (Exception ignored) {
			}
			File[] firebirdSystemFiles = firebirdUserDir.listFiles(systemFileFilter);
			try {
				for (int i = 0; i < firebirdSystemFiles.length; i++)
					FileUtils.delete(firebirdSystemFiles[i]);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		try {
			// Loading the driver class registers it with DriverManager, which
			// createNativeConnection relies on.
			Class.forName("org.firebirdsql.jdbc.FBDriver").getName();
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private final File fdb;
	private volatile boolean validating = false;
	private volatile boolean backuping = false;
	private volatile boolean restoring = false;
	private File compactingBackupFile = null;
	private File compactingTempFile = null;

	public FirebirdExtendedDataSource(final File file, final TimeZone timeZone) throws SQLException {
		this("jdbc:firebirdsql:embedded:" + file.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8", file, timeZone);
	}

	public FirebirdExtendedDataSource(final String url, final File fdb, final TimeZone timeZone) throws SQLException {
		super(url, FirebirdSqlPreprocessor.create(timeZone), new FirebirdSqlFormat(timeZone), "Firebird", timeZone);
		this.fdb = fdb;
	}

	protected Connection createNativeConnection() throws SQLException {
		// Autocommit is off, so every caller must commit; open cursors close at commit.
		final Connection res = DriverManager.getConnection(getUrl(), "SYSDBA", "masterkey");
		res.setAutoCommit(false);
		res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return res;
	}

	protected FirebirdExtendedConnection createExtendedConnection() throws SQLException {
		return new FirebirdExtendedConnection(this);
	}

	public void createDatabase() throws SQLException {
		if (exists())
			throw new IllegalStateException("Database already exists: " + fdb);
		// The manager is stopped even when creation fails; any error is wrapped into an
		// SQLException.
		final FBManager fbManager = new FBManager(GDSType.getType("EMBEDDED"));
		try {
			fbManager.start();
			try {
				fbManager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
			}
			finally {
				fbManager.stop();
			}
			fdb.setWritable(true, false);
			fdb.renameTo(fdb);
		}
		catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long getSize() {
		return fdb.length();
	}

	public long getMaxSize() {
		// 100 GiB, i.e. 107374182400 bytes.
		return 100L * 1024L * 1024L * 1024L;
	}

	public boolean isBlobHandleSupported() {
		return true;
	}

	public void close() throws SQLException {
		super.close();
		if (SystemUtils.IS_LINUX) {
			// Undoes the Linux setup of the static block: semaphores, copied files, lock files and
			// the unpacked tools are removed.
			remove_semaphores();
			try {
				FileUtils.delete(new File(firebirdUserDir, "firebird.msg"));
				FileUtils.delete(new File(firebirdUserDir, "firebird.conf"));
				FileUtils.delete(new File(firebirdUserDir, "security2.fdb"));
				File[] firebirdSystemFiles = firebirdUserDir.listFiles(systemFileFilter);
				for (int i = 0; i < firebirdSystemFiles.length; i++)
					FileUtils.delete(firebirdSystemFiles[i]);
				FileUtils.delete(new File(firebirdUserDir, "bin"));
			}
			catch (IOException e) {
				// The data source is closed; files left behind are replaced at the next start.
				log.warn("Can not remove the firebird files from " + firebirdUserDir + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Gets the size of the BLOB with the specified identification.
	 *
	 * @param blobHandle BLOB identification.
	 * @return The size of the BLOB in bytes.
	 * @throws java.sql.SQLException
	 */
	public long getBlobSize(final long blobHandle) throws SQLException {
		final ExtendedConnection connection = getConnection();
		try {
			try {
				// Reading a BLOB needs an active transaction; ensureTransaction starts one on this
				// connection when none is running.
				final FBConnection c = (FBConnection) connection.getNativeConnection();
				final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
				coordinator.ensureTransaction();

				final FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
				return blob.length();
			}
			finally {
				// The connection is returned right after the size is read; every failure reaches
				// the caller as an FBSQLException.
				connection.close();
			}
		}
		catch (Exception ex) {
			throw new FBSQLException(ex);
		}
	}

	/**
	 * Gets the BLOB reader for the BLOB with the specified identification.
	 *
	 * @param blobHandle BLOB identification.
	 * @return The BLOB reader.
	 * @throws java.sql.SQLException
	 */
	public InputStream getBlobInputStream(final long blobHandle) throws SQLException {
		// Unlike getBlobSize, the connection stays open for as long as the stream is in use; it is
		// only closed here when opening the BLOB fails.
		final ExtendedConnection connection = getConnection();
		final FBBlob blob;
		final InputStream res;
		try {
			final FBConnection c = (FBConnection) connection.getNativeConnection();
			final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
			coordinator.ensureTransaction();

			blob = new FBBlob(c.getGDSHelper(), blobHandle);
			res = blob.getBinaryStream();
		}
		catch (SQLException | RuntimeException e) {
			connection.close();
			throw e;
		}
		// Closing the returned stream closes the raw stream, then frees the BLOB, then closes the
		// connection, in that order.
		return new UncloseableInputStream(res) {
			public void close() throws IOException {
				res.close();
				try {
					blob.free();
					connection.close();
				}
				catch (SQLException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		};
	}

	public Period getSupportedTimeStampPeriod() {
		return SUPPORTED_TIMESTAMP_PERIOD;
	}

	public void deleteDatabase() throws SQLException {
		if (!exists())
			return;
		// Native connections are closed first, so that no open connection keeps the file in use
		// during the delete.
		logErrorsForUnclosedConnections();
		closeNativeConnections();
		final boolean successful = fdb.delete();
		if (successful)
			return;
		throw new SQLException("Could not delete firebird database: " + fdb);
	}


	private StringBuilder logBuffer = new StringBuilder(16);
	/**
	 * Collects the text of the service managers into lines. For a chunk "abc\ndef\ngh", "abc"
	 * completes the pending line in logBuffer, which is then logged; "def" is logged on its own;
	 * "gh" stays in logBuffer as the start of the next line.
	 */
	private OutputStream loggerStream = new OutputStream() {
		public void write(byte[] b, int off, int len) throws IOException {
			final String text = new String(b, off, len);
			final String[] lines = TextUtils.getLines(text);

			if (lines.length == 0)
				return;
			logBuffer.append(lines[0]);

			if (lines.length == 1)
				return;
			flushFirebirdMessage();

			for (int i = 1; i < lines.length - 1; i++) {
				String line = lines[i];
				logFirebirdMessage(line);
			}

			logBuffer.append(lines[lines.length - 1]);
		}

		public void write(int b) throws IOException {
			assert false;
		}
	};

	/**
	 * An empty file is not compacted, and then the listener gets no calls at all.
	 */
	public void compact(final ProgressListener progressListener) throws SQLException {
		final long size = fdb.length();
		if (size == 0)
			return;

		// A Runnable can not throw a checked exception, so the worker stores it here and it is
		// rethrown on the calling thread after the worker ends.
		final SQLException[] sqlException = new SQLException[1];
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					compact();
				}
				catch (SQLException e) {
					sqlException[0] = e;
				}
			}
		};
		Thread compactingThread = new Thread(runnable, "Repair and defrag Firebird Database");

		compactingThread.start();
		// Polls every 100 ms; an interrupt does not stop the wait.
		while (compactingThread.isAlive()) {
			try {
				compactingThread.join(100);
			}
			catch (InterruptedException ignored) {
			}

			long progress;
			// Backup fills 0 to 50 and restore 50 to 100, assuming each output grows to about the
			// database size. For a 100 MB database with a 60 MB backup file: 60*100/200 = 30; with
			// an 80 MB temp file: 50 + 80*100/200 = 90.
			if (validating)
				progress = 2;
			else if (backuping)
				progress = (compactingBackupFile.length() * 100) / (size * 2);
			else if (restoring)
				progress = 50 + (compactingTempFile.length() * 100) / (size * 2);
			else
				progress = 99;
			progressListener.onProgress(this, (int) progress, "Repair and defrag Firebird Database");
		}
		progressListener.onProgressComplete(this);

		if (sqlException[0] != null)
			throw sqlException[0];
	}

	/**
	 * Synchronized, so only one compaction runs at a time.
	 */
	public synchronized void compact() throws SQLException {
		synchronized (issuedConnections) {
			final int n = issuedConnections.size();
			for (int i = 0; i < n; i++) {
				final FirebirdExtendedConnection connection = (FirebirdExtendedConnection) issuedConnections.get(i);
				Connection nativeConnection = connection.getNativeConnection();
				// Issued connections keep their wrapper but get a closed placeholder, so a caller
				// still holding one can not reach the file while it is replaced.
				connection.setNativeConnection(ClosedConnection.INSTANCE);
				closeNativeConnection(nativeConnection);
			}
		}
		synchronized (freeConnections) {
			for (DefaultExtendedConnection connection : freeConnections) {
				final FirebirdExtendedConnection firebirdExtendedConnection = (FirebirdExtendedConnection) connection;
				Connection nativeConnection = firebirdExtendedConnection.getOpenNativeConnection();
				closeNativeConnection(nativeConnection);
			}
			// Free connections are closed and dropped; new ones are created on demand afterwards.
			freeConnections.clear();
		}
		try {
			privateCompact();
		}
		catch (Exception e) {
			// A failed compaction is only logged; the original file stays in place unless the
			// final delete already happened.
			log.error(e.getMessage(), e);
		}
		synchronized (issuedConnections) {
			final int n = issuedConnections.size();
			for (int i = 0; i < n; i++) {
				final FirebirdExtendedConnection connection = (FirebirdExtendedConnection) issuedConnections.get(i);
				// Issued connections get fresh native connections; an exception here is what the
				// progress variant of compact rethrows.
				connection.setNativeConnection(createNativeConnection());
			}
		}
	}

	public boolean isCompacting() {
		return validating || backuping || restoring;
	}

	private void privateCompact() throws Exception {
		// for safety reasons we expect at least two and a half times the size free on the disk
		final long requiredDiskSpace = (fdb.length() * 5) / 2;
		if (fdb.getFreeSpace() < requiredDiskSpace)
			throw new SQLException("Not enough free disk space to run repair and defrag, " + requiredDiskSpace / (1024L * 1024L) + " MB is required");

		try {
			validating = true;
			try {
				FBMaintenanceManager maintenanceManager = new FBMaintenanceManager("EMBEDDED") {
					@Override
					public void validateDatabase() throws SQLException {
						// The request buffer is built and run directly through the service
						// manager.
						try (FbService service = attachServiceManager()) {
							ServiceRequestBuffer srb = createRequestBuffer(service, 3, 129);
							executeServicesOperation(service, srb);
						}
					}
				};
				maintenanceManager.setUser("SYSDBA");
				maintenanceManager.setPassword("masterkey");
				maintenanceManager.setDatabase(fdb.getPath());
				maintenanceManager.setLogger(loggerStream);
				log.info("Validate");
				maintenanceManager.validateDatabase();
				// Logs the validation output left in logBuffer, then clears it.
				log.info(logBuffer);
				logBuffer.setLength(0);
			}
			finally {
				validating = false;
			}

		}
		catch (Exception e) {
			// A failed validation is logged and the backup and restore still run.
			log.error(e.getMessage(), e);
		}

		compactingBackupFile = new File(fdb + ".backup");
		backuping = true;
		try {
			FileUtils.ensureDeleted(compactingBackupFile);
			FBBackupManager backupManager = new FBBackupManager("EMBEDDED");
			backupManager.setUser("SYSDBA");
			backupManager.setPassword("masterkey");
			backupManager.setDatabase(fdb.getPath());
			backupManager.setBackupPath(compactingBackupFile.getPath());
			backupManager.setLogger(loggerStream);
			backupManager.setVerbose(true);
			log.info("Backup");
			// A failing backup or restore ends privateCompact before the original is deleted.
			backupManager.backupDatabase(8);
			flushFirebirdMessage();
		}
		finally {
			backuping = false;
		}

		compactingTempFile = new File(fdb + ".temp");
		restoring = true;
		try {
			FileUtils.ensureDeleted(compactingTempFile);
			FBBackupManager backupManager = new FBBackupManager("EMBEDDED");
			backupManager.setUser("SYSDBA");
			backupManager.setPassword("masterkey");
			backupManager.setDatabase(compactingTempFile.getPath());
			backupManager.setBackupPath(compactingBackupFile.getPath());
			backupManager.setLogger(loggerStream);
			backupManager.setVerbose(true);
			log.info("Restore");
			backupManager.restoreDatabase();
			flushFirebirdMessage();
		}
		finally {
			restoring = false;
		}

		FileUtils.ensureDeleted(compactingBackupFile);
		// Only after the restore has finished are the backup and the original removed and the
		// restored copy renamed into place.
		FileUtils.ensureDeleted(fdb);
		compactingTempFile.setWritable(true, false);
		boolean successful = compactingTempFile.renameTo(fdb);
		if (!successful)
			throw new SQLException("Can not rename " + compactingTempFile + " to " + fdb);
	}

	private void flushFirebirdMessage() {
		logFirebirdMessage(logBuffer.toString());
		logBuffer.setLength(0);
	}

	private void logFirebirdMessage(String line) {
		// During validation each line is logged as a warning with the RepairAndDefrag.Warn:
		// prefix; backup and restore lines are logged as info.
		if (validating)
			log.warn("RepairAndDefrag.Warn:" + line);
		else
			log.info(line);
	}

	public boolean exists() {
		return fdb.exists();
	}
}
