/*
 * Sets up and runs an embedded Firebird database behind the shared extended data source API. A
 * static initializer prepares the native libraries and loads the JDBC driver; on Linux it first
 * fills a per-user Firebird home with the message, config and security files and the gbak and gfix
 * tools. Builder checks the platform and needs a database file. The constructor builds an embedded
 * JDBC URL, creates the file when allowed, opens connections and registers the instance in
 * DATA_SOURCES. Repair-and-defrag runs validate, backup and restore in that order, and sets
 * volatile flags that getRepairCompactAndDefragProgress can read from another thread.
 */
package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.App;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.NativeConnection;

import org.apache.log4j.Logger;
import org.firebirdsql.gds.GDSException;
import org.firebirdsql.gds.ServiceRequestBuffer;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.jdbc.AbstractConnection;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

import static java.lang.System.mapLibraryName;
import static java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
import static nl.ixvodex.util.DateUtils.getTime;
import static nl.ixvodex.util.FileUtils.copy;
import static nl.ixvodex.util.FileUtils.delete;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.ensureFileExists;
import static nl.ixvodex.util.FileUtils.newDeflatedInputStream;
import static nl.ixvodex.util.FileUtils.newOutputStream;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.IS_MS_WINDOWS;
import static nl.ixvodex.util.SystemUtils.findLibrary;
import static nl.ixvodex.util.SystemUtils.loadLibrary;
import static nl.ixvodex.util.SystemUtils.setEnvironmentVariable;
import static nl.ixvodex.util.TextUtils.getLines;
import static nl.ixvodex.util.TimeZoneUtils.GMT;
import static nl.ixvodex.util.sql.SqlUtils.loadDriver;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
	private static final Logger log = Logger.getLogger(FirebirdExtendedDataSource.class);
	private static final Driver DRIVER;
	/**
	 * Starts at getTime(100, 1, 1) and ends 1000 ms before getTime(10000, 1, 1). It is reported
	 * only when timestamps are not stored as longs.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(getTime(100, 1, 1), getTime(10000, 1, 1) - 1000);

	/**
	 * Set to null on Windows. On Linux it is the firebird.embed.home property, or user.home when
	 * that property is missing, and every instance shares it.
	 */
	private static File FIREBIRD_USER_DIR;
	/**
	 * Assigned only in the Linux branch of the static initializer. removeSemaphores invokes it
	 * only on Linux, so the null value is never dereferenced on Windows.
	 */
	private static NativeFunction fbRemoveSemaphores = null;
	/**
	 * Matches the isc_init and isc_lock files in the Firebird home. They are deleted once at class
	 * setup and again when the last Firebird data source closes.
	 */
	private static final FilenameFilter SYSTEM_FILE_FILTER = (dir, name) ->
		name.startsWith("isc_init") || name.startsWith("isc_lock");

	private static void removeSemaphores(){
		if (IS_LINUX)
			fbRemoveSemaphores.invoke();
	}

	static {
		// The same class loader finds the native libraries and loads the driver class at the end.
		final ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();
		if (IS_MS_WINDOWS) {
			FIREBIRD_USER_DIR = null;
			setEnvironmentVariable("FIREBIRD", App.getBinDir().getPath());
			// On Windows the driver's embedded library is whatever path findLibrary returns for
			// gds32.dll.
			System.setProperty("jaybird.embedded.library", findLibrary(classLoader, "gds32.dll"));
			loadLibrary(classLoader, "icudt30.dll");
			loadLibrary(classLoader, "icuuc30.dll");
			loadLibrary(classLoader, "icuin30.dll");
			try {
 				// Any IOException from these lookups becomes a RuntimeException, so class
 				// initialization fails and the class cannot be used.
 				ensureFileExists(App.getBinDir(), "Microsoft.VC80.CRT.manifest");
				findLibrary(classLoader, "msvcr80.dll");
				findLibrary(classLoader, "msvcp80.dll");
				findLibrary(classLoader, "ib_util.dll");
				findLibrary(classLoader, "gds32.dll");
				findLibrary(classLoader, "jaybird21.dll");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			// Any platform other than Windows is taken to be Linux here; Builder rejects every
			// other OS before this class is initialized.
			assert IS_LINUX;
			FIREBIRD_USER_DIR = new File(System.getProperty("firebird.embed.home", System.getProperty("user.home")));
			try {
				//restore firebird files
				if (log.isDebugEnabled())
					log.debug("firebird.embed.home:"+FIREBIRD_USER_DIR);
				ensureDirExists(FIREBIRD_USER_DIR);
				//delete old instances
				try {
					// Copies left from an earlier start are removed first so the bin dir copies
					// replace them. A failure keeps only its message in the new IOException.
					deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.msg"));
					deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.conf"));
					deleteIfExists(new File(FIREBIRD_USER_DIR, "security2.fdb"));
				} catch (Exception e){
					throw new IOException("Can not delete firebird file "+e.getMessage());
				}
				copy(new File(App.getBinDir(), "firebird.msg"), FIREBIRD_USER_DIR);
				copy(new File(App.getBinDir(), "firebird.conf"), FIREBIRD_USER_DIR);
				File security2FdbGz = new File(App.getBinDir(), "security2.fdb.gz");
				if (log.isDebugEnabled())
					log.debug("security2FdbGz: " + security2FdbGz);
				File security2Fdb = new File(FIREBIRD_USER_DIR, "security2.fdb");
				// commit runs only after the whole decompressed copy has been written; if the copy
				// throws, commit is skipped.
				Transaction transaction = new Transaction();
				try (BufferedInputStream in = newDeflatedInputStream(security2FdbGz);
						OutputStream out = newOutputStream(security2Fdb, transaction)) {
					IOUtils.copy(in, out, new byte[1024]);
					transaction.commit();
				}
				// The restored security database gets the modification time of the compressed
				// source. If setting it fails, initialization stops.
				boolean successful = security2Fdb.setLastModified(security2FdbGz.lastModified());
				if (!successful)
					throw new IOException("Can not set the modified time of " + security2Fdb);
				//configure firebird

				System.setProperty("jaybird.embedded.library", new File(App.getBinDir(), "libfbembed.so.2.1").getPath());
				// On Linux FIREBIRD points at the user dir that holds the copied files, not at the
				// bin dir as on Windows.
				SystemUtils.setEnvironmentVariable("FIREBIRD", FIREBIRD_USER_DIR.getAbsolutePath());

				try {
					//fix firebird
					File firebirdFixDir = new File(FIREBIRD_USER_DIR, "bin");
					ensureDirExists(firebirdFixDir);
					// ownerOnly is false, so the tools dir is writable for all users and not only
					// for the owner.
					firebirdFixDir.setWritable(true, false);
					//delete old instances
					File gBak = new File(firebirdFixDir, "gbak");
					deleteIfExists(gBak);
					File gFix = new File(firebirdFixDir, "gfix");
					deleteIfExists(gFix);
					//extract gbak and gfix
					File fixFdbZip = new File(App.getBinDir(), "repair.fdb.zip");
					// Extracts gbak and gfix, which the two lines above removed. They are then
					// made writable for all users and given the zip's timestamp.
					ZipUtils.unzipFiles(fixFdbZip, firebirdFixDir);
					gBak.setWritable(true, false);
					gFix.setWritable(true, false);
					gBak.setLastModified(fixFdbZip.lastModified());
					gFix.setLastModified(fixFdbZip.lastModified());
				} catch (Exception unzipException){
					throw new IOException("Can not unzip repair.fdb.zip "+unzipException.getMessage());
				}
			} catch (IOException e) {
					throw new RuntimeException(e);
			}
			// The ICU libraries load before libfbembed; the embedded engine path set above points
			// at that same file.
			System.load(new File(App.getBinDir(), "libicudata.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicuuc.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicui18n.so.30").getPath());
			System.load(new File(App.getBinDir(), "libfbembed.so.2.1").getPath());
			File dropLibFile = new File(App.getBinDir(), mapLibraryName("fbdrop"));
			// Binds drop_lock_file_semaphores from the platform-named fbdrop library, for example
			// libfbdrop.so on Linux.
			fbRemoveSemaphores = new NativeFunction(dropLibFile, "drop_lock_file_semaphores");
			// Failures at startup are ignored here. In close the same call is not guarded.
			try {
				removeSemaphores();
			} catch (Exception e) {
			}

			// listFiles returns null when the dir cannot be listed. Deletion errors are only
			// logged, so startup continues.
			File[] firebirdSystemFiles = FIREBIRD_USER_DIR.listFiles(SYSTEM_FILE_FILTER);
			if (firebirdSystemFiles != null) {
				try {
					delete(firebirdSystemFiles);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		// Loaded last, after jaybird.embedded.library and FIREBIRD are set on both platforms.
		DRIVER = loadDriver(classLoader, "org.firebirdsql.jdbc.FBDriver");

	}

	/**
	 * Defaults are a GMT time zone, one connection, no connections on the event dispatch thread,
	 * no creation of a missing file and timestamps not stored as longs.
	 */
	public static class Builder {
		private File fdb = null;
		private TimeZone timeZone = GMT;
		private int connectionCount = 1;
		private boolean allowEventDispatchThreadConnection = false;
		private boolean createIfNotExist = false;
		private boolean timestampsAsLongs = false;

		/**
		 * The platform check runs when the Builder is constructed. Nested class construction does
		 * not initialize the outer class, so a 64-bit JVM or an unsupported OS fails before any
		 * native setup.
		 */
		public Builder() {
			if(SystemUtils.IS_64_BIT)
				throw new UnsupportedOperationException("Firebird not supported for 64 bits jre");
			if (IS_LINUX)
				return;
			if (IS_MS_WINDOWS)
				return;
			throw new UnsupportedOperationException("Firebird not supported for " + SystemUtils.OS_NAME);
		}

		public Builder setFdb(File fdb) {
			this.fdb = fdb;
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

		public Builder setTimestampsAsLongs(boolean timestampsAsLongs) {
			this.timestampsAsLongs = timestampsAsLongs;
			return this;
		}

		/**
		 * Only fdb is required; every other setting keeps its default when not set.
		 */
		public FirebirdExtendedDataSource create() throws SQLException {
			if (fdb == null)throw new IllegalStateException("fdb == null");
			return new FirebirdExtendedDataSource(this);
		}
	}

	/**
	 * Separators become slashes in the URL, so C:\data\x.fdb gives
	 * jdbc:firebirdsql:embedded:C:/data/x.fdb?lc_ctype=UTF8. User and password go to the base
	 * class as null because createNativeConnection supplies them.
	 */
	private FirebirdExtendedDataSource(Builder builder) throws SQLException {
		super(DRIVER,
				"jdbc:firebirdsql:embedded:" + builder.fdb.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8",
				null, null, FirebirdSqlPreprocessor.create(builder.timeZone, builder.timestampsAsLongs), "Firebird", builder.timeZone,
				builder.connectionCount, builder.allowEventDispatchThreadConnection);
		this.fdb = builder.fdb;
		this.timestampsAsLongs = builder.timestampsAsLongs;
		// A missing file is an error unless createIfNotExist was set, in which case an empty
		// database is created before any connection opens.
		if (!fdb.exists()) {
			if(!builder.createIfNotExist)
				throw new SQLException("Database not exist "+fdb);
			createDatabase();
		}
		initConnections();
		DATA_SOURCES.add(this);
	}

	/**
	 * Each flag is true only while its phase runs and is reset in a finally block. They are
	 * volatile so a progress poller on another thread sees changes.
	 */
	private volatile boolean validating = false;
	private volatile boolean backuping = false;
	private volatile boolean restoring = false;
	/**
	 * Assigned at the start of repairCompactAndDefragImp, before the backup and restore phases
	 * read them.
	 */
	private volatile File compactingBackupFile = null;
	private volatile File compactingTempFile = null;

	private final File fdb;
	private final boolean timestampsAsLongs;

	@Override
	protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeoutMillis) throws SQLException {
		try {
			// Every connection uses the SYSDBA account with a fixed password; the URL already
			// holds the database path.
			final Connection res = DriverManager.getConnection(getUrl(), "SYSDBA", "masterkey");
			// Auto-commit is off, so work stays open until an explicit commit. Cursors close at
			// commit.
			res.setAutoCommit(false);
			res.setHoldability(CLOSE_CURSORS_AT_COMMIT);
			return res;
		} catch (SQLException e) {
			// The driver reports a database on a network share as a failed network request, so
			// that message is replaced with a plainer one.
			if (e.getMessage() != null && e.getMessage().contains("Unable to complete network request to host"))
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			throw new SQLException("Failed to open " + fdb + '\n' +
					"file is  probably open by DbVisualizer or FlameRobin\n" + e.getMessage(), e);
		}
	}

	@Override
	protected FirebirdExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
		return new FirebirdExtendedConnection(this, nativeConnection);
	}

	private void createDatabase() throws SQLException {
		assert !fdb.exists();
		// The manager is started only long enough to create the file and is then stopped.
		final FBManager fbManager = new FBManager(GDSType.getType("EMBEDDED"));
		try {
			fbManager.start();
			fbManager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
			fbManager.stop();
			// Read and write access is opened to all users, not only to the owner.
			fdb.setWritable(true, false);
			fdb.setReadable(true, false);
			fdb.renameTo(fdb);
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains("Unable to complete network request to host"))
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			throw new SQLException(e.getMessage(), e);
		}
	}

	public File getFdb() {
		return fdb;
	}

	public long getSize() {
		return fdb.length();
	}

	public long getMaxSize() {
		// A fixed limit of 2^40 bytes, which is 1,099,511,627,776 bytes or 1 TiB.
		return 1L << 40;
	}

	@Override
	public boolean isBlobHandleSupported() {
		return true;
	}

	@Override
	public void close() throws SQLException {
		super.close();
		// Cleanup runs only on Linux. FIREBIRD_USER_DIR is static, so the copied files, lock files
		// and bin dir are shared by every instance in the process and stay while another is open.
		if (!IS_LINUX)
			return;
		if (DATA_SOURCES.stream().anyMatch(d -> d instanceof FirebirdExtendedDataSource))
			return;
		//delete old instances
		removeSemaphores();
		try {
			deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.msg"));
			deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.conf"));
			deleteIfExists(new File(FIREBIRD_USER_DIR, "security2.fdb"));

			File[] firebirdSystemFiles = FIREBIRD_USER_DIR.listFiles(SYSTEM_FILE_FILTER);
			if (firebirdSystemFiles != null)
				delete(firebirdSystemFiles);
			// Removes the bin dir that holds gbak and gfix.
			deleteIfExists(new File(FIREBIRD_USER_DIR, "bin"));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Borrows a pooled connection and makes sure it has a transaction, because auto-commit is off
	 * and the blob is opened through the driver's internal handle API. Any failure, even while
	 * closing, is wrapped in SQLException.
	 */
	public long getBlobSize(long blobHandle) throws SQLException {
		try (ExtendedConnection connection = getConnection()) {
			final AbstractConnection c = (AbstractConnection) connection.getNativeConnection();
			final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
			coordinator.ensureTransaction();
			final FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
			try {
				return blob.length();
			} finally {
				blob.close();
			}
		} catch (Exception ex){
			throw new SQLException(ex);
		}
	}

	@Override
	public InputStream getBlobInputStream(long blobHandle) throws SQLException {
		try {
			final SpeedMonitor readMonitor = getReadMonitor();
			final long start = System.nanoTime();
			ExtendedConnection connection = getConnection();
			FBBlob blob = null;
			InputStream inputStream = null;
			try {
				final AbstractConnection c = (AbstractConnection) connection.getNativeConnection();
				final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
				coordinator.ensureTransaction();
				blob = new FBBlob(c.getGDSHelper(), blobHandle);
				inputStream = blob.getBinaryStream();

				final ExtendedConnection finalConnection = connection;
				final FBBlob finalBlob = blob;
				final InputStream finalInputStream = inputStream;
				final UncloseableInputStream res = new UncloseableInputStream(finalInputStream) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						final int res = super.read(b, off, len);
						// Only positive counts reach the read monitor; the -1 at end of stream is
						// not counted.
						if (res > 0) readMonitor.logBytes(res);
						return res;
					}

					@Override
					public void close() throws IOException {
						// Closes in reverse order of opening, then logs the nanoseconds since the
						// call started.
						finalInputStream.close();
						finalBlob.close();
						finalConnection.close();
						logQueryNanos(System.nanoTime() - start, 0);
					}
				};
				// Clearing the locals stops the finally block from closing what the returned
				// stream now owns.
				inputStream = null;
				blob = null;
				connection = null;
				return res;
			} finally {
				if (inputStream != null) try {
					inputStream.close();
				} catch (IOException ignore) {
				}
				if (blob != null) try {
					blob.close();
				} catch (IOException ignore) {
				}
				if (connection != null) connection.close();
			}
		} catch (GDSException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public Period getSupportedTimeStampPeriod() {
		// Timestamps stored as longs have no range limit.
		if (timestampsAsLongs)
			return Period.ANY_TIME;
		return SUPPORTED_TIMESTAMP_PERIOD;
	}


	/**
	 * Native connections are reopened in the finally block even if the delete or the re-creation
	 * fails.
	 */
	public void dropAll() throws SQLException {
		if (closed)
			throw new SQLException("dataSource is closed " + this);
		closeNativeConnections();
		try {
			final boolean successful = fdb.delete();
			if (!successful)
				throw new SQLException("Could not delete firebird database: " + fdb);
			createDatabase();
		} finally {
			openNativeConnections();
		}
	}

	public void replace(final File file, ProgressListener progressListener) throws Exception {
		closeNativeConnections();

		final long size = file.length();
		// A one-element array lets the copy lambda hand its IOException back to this thread.
		final IOException[] exception = new IOException[1];
		final Runnable runnable = () -> {
			try {
				Files.copy(file.toPath(), fdb.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				exception[0] = e;
			}
		};
		// The copy runs on its own thread so this thread can report progress while it runs.
		final Thread replacingThread = new Thread(runnable, "_Replacing Firebird Database");
		replacingThread.start();
		try {
			while (replacingThread.isAlive()) {
				ThreadUtils.join(replacingThread, 100);
				// Progress is copied bytes times 100 divided by source bytes. For a 200 MB source
				// with 50 MB copied it reports 25; an empty source reports 100.
				progressListener.onProgress(this, size == 0 ? 100 : (int) (fdb.length() * 100L / size), "Replacing Firebird  database");
			}
		} finally {
			// In finally, so the listener gets a last percentage even when the wait loop throws.
			// It is the copied length times 100 divided by the source length, or 100 for an empty source.
			progressListener.onProgress(this, size == 0 ? 100 : (int) (fdb.length() * 100L / size), "Replacing Firebird  database");
		}
		progressListener.onProgressComplete(this);

		// The copy's exception is rethrown only after progress completes, and the native
		// connections are then left closed.
		if (exception[0] != null) throw exception[0];
		openNativeConnections();
	}

	/**
	 * Validation reports 0.02. Backup maps 0 to 0.5 by backup length over twice the database size,
	 * and restore maps 0.5 to 1. For a 100 MB file, a 40 MB backup gives 0.2 and a 60 MB temp file
	 * during restore gives 0.8.
	 */
	public double getRepairCompactAndDefragProgress() {
		final long size = fdb.length();
		if (validating) return 0.02;
		if (backuping) return (double) compactingBackupFile.length() / (2 * size);
		if (restoring) return 0.5 + (double) compactingTempFile.length() / (2 * size);
		return 1;
	}

	public void repairCompactAndDefragImp() throws Exception {
		// Needs two and a half times the database size free, so a 400 MB file needs 1000 MB. The
		// message shows whole MB by integer division.
		final long requiredDiskSpace = fdb.length() * 5 / 2;
		if (fdb.getFreeSpace() < requiredDiskSpace)
			throw new SQLException("Not enough free disk space to run repair and defrag, " + requiredDiskSpace / (1024 * 1024) + " MB is required");

		compactingBackupFile = new File(fdb + ".backup");
		compactingTempFile = new File(fdb + ".temp");

		// validateDatabase logs its errors and does not throw, so backup and restore run even if
		// validation fails.
		validateDatabase();

		backupDatabase();
		restoreDatabase();

		// The original is deleted and replaced by the restored copy only after backup and restore
		// have both returned.
		deleteIfExists(compactingBackupFile);
		deleteIfExists(fdb);
		compactingTempFile.setWritable(true, false);
		final boolean successful = compactingTempFile.renameTo(fdb);
		if (!successful)
			throw new SQLException("Can not rename " + compactingTempFile + " to " + fdb);
	}

	/**
	 * Restores from the backup file into the temp file and removes any temp file left from an
	 * earlier run first. Verbose output goes to loggerStream, and flushFirebirdMessage then logs
	 * the last partial line.
	 */
	private void restoreDatabase() throws IOException, SQLException {
		restoring = true;
		try {
			deleteIfExists(compactingTempFile);
			final FBBackupManager backupManager = new FBBackupManager("EMBEDDED");
			backupManager.setUser("SYSDBA");
			backupManager.setPassword("masterkey");
			backupManager.setDatabase(compactingTempFile.getPath());
			backupManager.setBackupPath(compactingBackupFile.getPath());
			backupManager.setLogger(loggerStream);
			backupManager.setVerbose(true);
			log.info("Restore");
			backupManager.restoreDatabase();
			flushFirebirdMessage();
		} finally {
			restoring = false;
		}
	}

	/**
	 * Backs up the live database file into the backup file, whose growing length
	 * getRepairCompactAndDefragProgress uses.
	 */
	private void backupDatabase() throws IOException, SQLException {
		backuping = true;
		try {
			deleteIfExists(compactingBackupFile);
			final FBBackupManager backupManager = new FBBackupManager("EMBEDDED");
			backupManager.setUser("SYSDBA");
			backupManager.setPassword("masterkey");
			backupManager.setDatabase(fdb.getPath());
			backupManager.setBackupPath(compactingBackupFile.getPath());
			backupManager.setLogger(loggerStream);
			backupManager.setVerbose(true);
			log.info("Backup");
			backupManager.backupDatabase(8);
			flushFirebirdMessage();
		} finally {
			backuping = false;
		}
	}

	/**
	 * Overrides the manager's validateDatabase to send its own request buffer. Complete output
	 * lines are logged as warnings while validating is true; the log.info call then logs only the
	 * unfinished tail left in logBuffer.
	 */
	private void validateDatabase() {
		try {
			validating = true;
			try {
				final FBMaintenanceManager maintenanceManager = new FBMaintenanceManager("EMBEDDED") {
					// sends the validation service request with explicit action and option flags
					@Override
					public void validateDatabase() throws SQLException {
						ServiceRequestBuffer srb = this.createRequestBuffer(3, 129);
						executeServicesOperation(srb);
					}
				};
				maintenanceManager.setUser("SYSDBA");
				maintenanceManager.setPassword("masterkey");
				maintenanceManager.setDatabase(fdb.getPath());
				maintenanceManager.setLogger(loggerStream);
				log.info("Validate");
				maintenanceManager.validateDatabase();
				log.info(logBuffer);
				logBuffer.setLength(0);
			} finally {
				validating = false;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Holds the unfinished last line between writes. All three phases share it, and it is emptied
	 * after each phase.
	 */
	private final StringBuilder logBuffer = new StringBuilder(16);
	/**
	 * Splits each write into lines. The first piece joins the buffered text, middle lines are
	 * logged at once, and the last piece waits for the next write. With "ab" buffered and getLines
	 * returning c, d, e, it logs "abc" and "d" and keeps "e".
	 */
	private final OutputStream loggerStream = new OutputStream() {
		@Override
		public void write(byte[] b, int off, int len) {
			final String text = new String(b, off, len);
			final String[] lines = getLines(text);
			if (lines.length == 0)
				return;
			logBuffer.append(lines[0]);
			if (lines.length == 1)
				return;
			flushFirebirdMessage();
			if (lines.length == 2) {
				logBuffer.append(lines[1]);
				return;
			}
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

	/**
	 * During validation each line is logged as a warning with a fixed prefix; otherwise it is
	 * logged at debug level only.
	 */
	private void logFirebirdMessage(String line) {
		if (validating) {
			log.warn("RepairAndDefrag.Warn:" + line);
		} else if (log.isDebugEnabled()) {
			log.debug(line);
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

	public boolean isTimestampsAsLongs() {
		return timestampsAsLongs;
	}

	/**
	 * Passes the connection that just committed to endAllOtherTransactions in the base class.
	 */
	protected void afterCommit(DefaultExtendedConnection currentConnection) throws SQLException {
		super.endAllOtherTransactions(currentConnection);
	}
}
