/*
 * Opens and manages embedded Firebird database files through JDBC, and prepares the native
 * libraries and Firebird home files once, when the class loads. Each instance wraps one database
 * file: the constructor creates the file if needed, pooled connections come from the inherited
 * data source, and blobs can be read directly by handle. A repair runs validate, backup and
 * restore in that order, then swaps the restored copy in, while volatile flags let another thread
 * poll progress. Firebird service output is buffered line by line and sent to the logger, at a
 * level that depends on whether validation is running.
 */
package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;
import org.firebirdsql.gds.GDSException;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.jdbc.AbstractConnection;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
	private static final Logger log = Logger.getLogger(FirebirdExtendedDataSource.class);

	private static final Driver DRIVER;
	/**
	 * Used as the supported range only when timestamps are not stored as longs; the end is 1000
	 * below the time for year 10000, so that instant itself falls outside.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(100, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

	/**
	 * On Windows this stays null; on Linux it is the Firebird home that the static initialiser
	 * fills and close() empties.
	 */
	private static File FIREBIRD_USER_DIR;
	private static NativeFunction fbRemoveSemaphores = null;

	/**
	 * Matches the isc_init and isc_lock files in the Firebird home; they are deleted at class load
	 * and again when the last data source closes.
	 */
	private static final FilenameFilter SYSTEM_FILE_FILTER = (dir, name) -> name.startsWith("isc_init") || name.startsWith("isc_lock");

	static {
		ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();

		// The embedded library path and the FIREBIRD variable must be set here, before the driver
		// is loaded at the end of this block.
		if (SystemUtils.IS_MS_WINDOWS) {
			FIREBIRD_USER_DIR = null;
			SystemUtils.setEnvironmentVariable("FIREBIRD", App.getBinDir().getPath());

			System.setProperty("jaybird.embedded.library", SystemUtils.findLibrary(classLoader, "gds32.dll"));
			SystemUtils.loadLibrary(classLoader, "icudt30.dll");
			SystemUtils.loadLibrary(classLoader, "icuuc30.dll");
			SystemUtils.loadLibrary(classLoader, "icuin30.dll");

			// For gds32.dll dependencies
			try {
				FileUtils.ensureFileExists(App.getBinDir(), "Microsoft.VC80.CRT.manifest");
				SystemUtils.findLibrary(classLoader, "msvcr80.dll");
				SystemUtils.findLibrary(classLoader, "msvcp80.dll");
				SystemUtils.findLibrary(classLoader, "ib_util.dll");
				SystemUtils.findLibrary(classLoader, "gds32.dll");
				SystemUtils.findLibrary(classLoader, "jaybird21.dll");
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			assert SystemUtils.IS_LINUX;

			// The home is the firebird.embed.home property, or the user's home directory when that
			// property is unset.
			FIREBIRD_USER_DIR = new File(System.getProperty("firebird.embed.home", System.getProperty("user.home")));
			try {
				if (log.isDebugEnabled()) {
					log.debug("firebird.embed.home:" + FIREBIRD_USER_DIR);
				}
				FileUtils.ensureDirExists(FIREBIRD_USER_DIR);

				// Stale copies are deleted before fresh ones are copied from the bin dir, so the
				// home always holds the files shipped with this program.
				try {
					FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.msg"));
					FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.conf"));
					FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "security2.fdb"));
				}
				catch (Exception e) {
					throw new IOException("Can not delete firebird file " + e.getMessage());
				}
				FileUtils.copy(new File(App.getBinDir(), "firebird.msg"), FIREBIRD_USER_DIR);
				FileUtils.copy(new File(App.getBinDir(), "firebird.conf"), FIREBIRD_USER_DIR);

				// security2.fdb is unpacked from the gzipped copy in the bin dir
				File security2FdbGz = new File(App.getBinDir(), "security2.fdb.gz");
				if (log.isDebugEnabled()) {
					log.debug("security2FdbGz: " + security2FdbGz);
				}
				File security2Fdb = new File(FIREBIRD_USER_DIR, "security2.fdb");
				Transaction transaction =new Transaction();
				// commit() is only reached once the whole inflated stream has been copied; an
				// exception before that skips it.
				try (BufferedInputStream in = FileUtils.newDeflatedInputStream(security2FdbGz)) {
					try (OutputStream out = FileUtils.newOutputStream(security2Fdb, transaction)) {
						IOUtils.copy(in, out, new byte[1024]);
						transaction.commit();
					}
				}
				// The unpacked file takes the modification time of the .gz it came from.
				boolean successful = security2Fdb.setLastModified(security2FdbGz.lastModified());
				if (!successful) {
					throw new IOException("Can not set the modified time of " + security2Fdb);
				}
				
				System.setProperty("jaybird.embedded.library", new File(App.getBinDir(), "libfbembed.so.2.1").getPath());
				SystemUtils.setEnvironmentVariable("FIREBIRD", FIREBIRD_USER_DIR.getAbsolutePath());
				try {
					// gbak and gfix are deleted and then unzipped again from repair.fdb.zip; both
					// are made writable for every user and given the zip's modification time.
					File firebirdFixDir = new File(FIREBIRD_USER_DIR, "bin");
					FileUtils.ensureDirExists(firebirdFixDir);
					firebirdFixDir.setWritable(true, false);
					File gBak = new File(firebirdFixDir, "gbak");
					FileUtils.deleteIfExists(gBak);
					File gFix = new File(firebirdFixDir, "gfix");
					FileUtils.deleteIfExists(gFix);
					File fixFdbZip = new File(App.getBinDir(), "repair.fdb.zip");
					ZipUtils.unzipFiles(fixFdbZip, firebirdFixDir);
					
					gBak.setWritable(true, false);
					gFix.setWritable(true, false);
					gBak.setLastModified(fixFdbZip.lastModified());
					gFix.setLastModified(fixFdbZip.lastModified());
				}
				catch (Exception e) {
					throw new IOException("Can not unzip repair.fdb.zip " + e.getMessage());
				}
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
			
			// The libraries are loaded by absolute path from the bin dir, the three ICU ones
			// before libfbembed.
			System.load(new File(App.getBinDir(), "libicudata.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicuuc.so.30").getPath());
			System.load(new File(App.getBinDir(), "libicui18n.so.30").getPath());
			System.load(new File(App.getBinDir(), "libfbembed.so.2.1").getPath());
			
			File dropLibFile = new File(App.getBinDir(), System.mapLibraryName("fbdrop"));
			// Binds the native function drop_lock_file_semaphores from the fbdrop library;
			// removeSemaphores() calls it later, and only on Linux.
			fbRemoveSemaphores = new NativeFunction(dropLibFile, "drop_lock_file_semaphores");
			try {
				removeSemaphores();
			}
			catch (Exception e) {
				// best effort, failures are ignored
			}

			//delete firebird system files
			File[] firebirdSystemFiles = FIREBIRD_USER_DIR.listFiles(SYSTEM_FILE_FILTER);
			if (firebirdSystemFiles != null) {
				try {
					FileUtils.delete(firebirdSystemFiles);
				}
				catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}

		// The driver is loaded last, once the library property and environment above are in place.
		DRIVER = SqlUtils.loadDriver(classLoader, "org.firebirdsql.jdbc.FBDriver");
	}

	private static void removeSemaphores() {
		if (SystemUtils.IS_LINUX) {
			fbRemoveSemaphores.invoke();
		}
	}

	private final File fdb;
	private final boolean timestampsAsLongs;

	private volatile boolean validating = false;
	private volatile boolean backuping = false;
	private volatile boolean restoring = false;
	private volatile File compactingBackupFile = null;
	private volatile File compactingTempFile = null;
	/**
	 * Collects one line of Firebird service output; it is shared by loggerStream,
	 * flushFirebirdMessage and validateDatabase.
	 */
	private final StringBuilder logBuffer = new StringBuilder(16);

	/**
	 * Service managers write their log into this stream byte by byte; each byte is stored as a
	 * char, and a newline, flush or close sends the buffered line to logFirebirdMessage and clears
	 * the buffer.
	 */
	private final OutputStream loggerStream = new OutputStream() {
		@Override
		public void write(int b) {
			if (b == '\n') {
				flushFirebirdMessage();
			}
			else {
				logBuffer.append((char)b);
			}
		}

		@Override
		public void close() {
			flushFirebirdMessage();
		}

		@Override
		public void flush() {
			flushFirebirdMessage();
		}
	};

	/**
	 * The URL uses forward slashes, so a file at C:\data\x.fdb gives
	 * "jdbc:firebirdsql:embedded:C:/data/x.fdb?lc_ctype=UTF8". A missing file is created only when
	 * the builder allows it; otherwise an SQLException is thrown. The instance registers itself in
	 * DATA_SOURCES only after its connections are set up.
	 */
	private FirebirdExtendedDataSource(Builder builder) throws SQLException {
		super(DRIVER,
			"jdbc:firebirdsql:embedded:" + builder.fdb.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8", null, null,
			FirebirdSqlPreprocessor.create(builder.loginTimeout, builder.timestampsAsLongs),
			"Firebird",
			builder.loginTimeout, builder.maxIdle, builder.maxWaitMillis);

		fdb = builder.fdb;
		timestampsAsLongs = builder.timestampsAsLongs;

		if (!fdb.exists()) {
			if (!builder.create) throw new SQLException("Database not exist " + fdb);
			createDatabase();
		}
		
		initConnections();
		DATA_SOURCES.add(this);
	}

	/**
	 * Each native connection runs with auto-commit off and closes its cursors at commit. A network
	 * request error is rewritten as a message about network shares; any other failure is wrapped
	 * with the file name.
	 */
	protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeoutMillis) throws SQLException {
		try {
			Connection res = DriverManager.getConnection(getUrl(), "SYSDBA", "masterkey");
			res.setAutoCommit(false);
			res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
			return res;
		}
		catch (SQLException e) {
			if (e.getMessage() != null && e.getMessage().contains("Unable to complete network request to host")) {
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			}
			throw new SQLException("Failed to open " + fdb + '\n' + "file is  probably open by DbVisualizer or FlameRobin\n" + e.getMessage(), e);
		}
	}

	protected FirebirdExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
		return new FirebirdExtendedConnection(this, nativeConnection);
	}

	/**
	 * FBManager is started, creates the file and is stopped again. The new file is then made
	 * readable and writable for all users, not only the owner.
	 */
	private void createDatabase() throws SQLException {
		assert !fdb.exists();
		FBManager fbManager = new FBManager(GDSType.getType("EMBEDDED"));
		try {
			fbManager.start();
			fbManager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
			fbManager.stop();

			fdb.setWritable(true, false);
			fdb.setReadable(true, false);
			fdb.renameTo(fdb);
		}
		catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains("Unable to complete network request to host")) {
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			}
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
		// A fixed limit of 2^40 bytes (1 TiB), whatever the actual file size.
		return 1099511627776L;
	}

	public boolean isBlobHandleSupported() {
		return true;
	}

	@Override
	public void close() throws SQLException {
		super.close();

		// Only Linux copies files into the Firebird home, so only Linux removes them here. The
		// files removed are those prepared in the static initialiser, plus the bin dir. They are
		// shared by all Firebird data sources, so they stay while another one is still open.
		if (!SystemUtils.IS_LINUX) return;
		if (DATA_SOURCES.stream().anyMatch(d -> d instanceof FirebirdExtendedDataSource)) return;

		removeSemaphores();

		try {
			FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.msg"));
			FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "firebird.conf"));
			FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "security2.fdb"));
			File[] firebirdSystemFiles = FIREBIRD_USER_DIR.listFiles(SYSTEM_FILE_FILTER);
			if (firebirdSystemFiles != null) FileUtils.delete(firebirdSystemFiles);
			FileUtils.deleteIfExists(new File(FIREBIRD_USER_DIR, "bin"));
		}
		catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Borrows a pooled connection and makes sure it has a transaction before opening the blob by
	 * its handle; the blob, and then the connection, are closed before returning. Any failure is
	 * wrapped in an SQLException.
	 */
	public long getBlobSize(long blobHandle) throws SQLException {
		try {
			try (ExtendedConnection connection = getConnection())
			{
				AbstractConnection c = (AbstractConnection)connection.getNativeConnection();
				
				InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator)c.getStatementListener();
				coordinator.ensureTransaction();

				FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
				try {
					return blob.length();
				}
				finally {
					blob.close();
				}
			}
		}
		catch (Exception ex) {
			throw new SQLException(ex);
		}
	}
	
	/**
	 * The returned stream owns the connection, the blob and the raw stream, and closes all three
	 * when it is closed. If anything fails before it is built, the finally block closes whatever
	 * was already opened.
	 */
	public InputStream getBlobInputStream(long blobHandle) throws SQLException {
		try {
			SpeedMonitor readMonitor = getReadMonitor();
			long start = System.nanoTime();
			ExtendedConnection connection = getConnection();
			FBBlob blob = null;
			InputStream inputStream = null;
			try {
				AbstractConnection c = (AbstractConnection)connection.getNativeConnection();
				
				InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator)c.getStatementListener();
				coordinator.ensureTransaction();

				blob = new FBBlob(c.getGDSHelper(), blobHandle);
				inputStream = blob.getBinaryStream();
				
				ExtendedConnection finalConnection = connection;
				FBBlob finalBlob = blob;
				InputStream finalInputStream = inputStream;
				// Each read is timed and reported to the read monitor in whole milliseconds,
				// computed from nanoTime; a single-byte read counts as 1 byte, or -1 at end of
				// stream.
				InputStream o = new FilterInputStream(finalInputStream) {
					private boolean closed = false;

					@Override
					public void close() throws IOException {
						// The flag makes a second close, for example from finalize after an
						// explicit close, do nothing. Each resource is closed even if an earlier
						// one failed; the last failure is thrown with the earlier ones attached as
						// suppressed.
						if (closed) return;
						closed = true;

						IOException failure = null;

						try {
							finalInputStream.close();
						}
						catch (IOException e) {
							failure = e;
						}

						try {
							finalBlob.close();
						}
						catch (IOException e) {
							if (failure != null) e.addSuppressed(failure);
							failure = e;
						}

						try {
							finalConnection.close();
						}
						catch (SQLException e) {
							IOException ioException = new IOException(e);
							if (failure != null) ioException.addSuppressed(failure);
							failure = ioException;
						}

						if (failure != null) throw failure;
					}
					
					@Override
					public int read(byte[] b) throws IOException {
						long s = System.nanoTime();
						int n = in.read(b);
						readMonitor.addPerformance(n, (int)((System.nanoTime() - s) / 1000000));
						return n;
					}
					
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						long s = System.nanoTime();
						int n = in.read(b, off, len);
						readMonitor.addPerformance(n, (int)((System.nanoTime() - s) / 1000000));
						return n;
					}
					
					@Override
					public int read() throws IOException {
						long s = System.nanoTime();
						int b = in.read();
						int n = b == -1 ? -1 : 1;
						readMonitor.addPerformance(n, (int)((System.nanoTime() - s) / 1000000));
						return b;
					}
					
					@Override
					public void finalize() {
						try {
							close();
						}
						catch (IOException ignored) {
						}
					}
				};

				// Clearing the locals hands ownership to the wrapper, so the finally block below
				// closes nothing on the success path.
				blob = null;
				inputStream = null;
				connection = null;
				return o;
			}
			finally {			
				if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) {}
				if (blob != null) try { blob.close(); } catch (IOException ignored) {}
				if (connection != null)  connection.close();
			}
		}
		catch (GDSException e) {
			throw new SQLException(e);
		}
	}

	public Period getSupportedTimeStampPeriod() {
		return timestampsAsLongs ? Period.ANY_TIME : SUPPORTED_TIMESTAMP_PERIOD;
	}

	/**
	 * Native connections are closed so the file can be deleted and created again empty; they are
	 * reopened in the finally block even when the delete or the create fails.
	 */
	public void dropAll() throws SQLException {
		if (closed) throw new SQLException("dataSource is closed " + this);

		closeNativeConnections();
		try {
			boolean successful = fdb.delete();
			if (!successful) throw new SQLException("Could not delete firebird database: " + fdb);
			createDatabase();
		}
		finally {
			openNativeConnections();
		}
	}

	/**
	 * Native connections stay closed while the file is copied over fdb on a separate thread. The
	 * caller polls about every 100 ms and reports the percentage of the target's length against
	 * the source's: for a 200-byte source with 50 bytes copied that is 100 * 50 / 200 = 25. A copy
	 * failure is caught on the thread and rethrown here, after progress completes.
	 */
	public void replace(final File file, ProgressListener progressListener) throws Exception {
		closeNativeConnections();
		try {

		final long size = file.length();
		final IOException[] exception = new IOException[1];

		Runnable runnable = () -> {
			try {
				Files.copy(file.toPath(), fdb.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException e) {
				exception[0] = e;
			}
		};
		Thread replacingThread = new Thread(runnable, "_Replacing Firebird Database");
		replacingThread.start();

		try {
			while (replacingThread.isAlive()) {
				ThreadUtils.join(replacingThread, 100);
				progressListener.onProgress(this, size == 0 ? 100 : (int)(100L * fdb.length() / size), "Replacing Firebird  database");
			}
		}
		finally {
			// Progress is reported once more, even if the wait is interrupted. An empty source file
			// counts as 100 percent.
			progressListener.onProgress(this, size == 0 ? 100 : (int)(100L * fdb.length() / size), "Replacing Firebird  database");
		}
		progressListener.onProgressComplete(this);

		if (exception[0] != null) throw exception[0];
		}
		finally {
			openNativeConnections();
		}
	}

	/**
	 * Validation reports a fixed 0.02; backup covers 0 to 0.5 and restore 0.5 to 1, each measured
	 * against twice the database size. For a 100 MB fdb, a 50 MB backup file gives 50 / 200 =
	 * 0.25, and a 100 MB temp file during restore gives 0.5 + 100 / 200 = 1.0.
	 */
	public double getRepairCompactAndDefragProgress() {
		long size = fdb.length();
		if (validating) return 0.02;
		if (backuping) return (double)compactingBackupFile.length() / (2 * size);
		if (restoring) return 0.5 + (double)compactingTempFile.length() / (2 * size);
		return 1;
	}

	/**
	 * For a 400 MB fdb the check asks for 1000 MB, reported in MB by dividing by 1048576.
	 * Validation only logs its errors, so the backup and restore still run; after the restore, the
	 * backup and the old fdb are deleted and the temp copy is renamed into place.
	 */
	public void repairCompactAndDefragImp() throws Exception {
		// room for the backup file and the restored temp copy, both about the size of the fdb
		long requiredDiskSpace = 5 * fdb.length() / 2;
		if (fdb.getFreeSpace() < requiredDiskSpace) {
			throw new SQLException("Not enough free disk space to run repair and defrag, " + (requiredDiskSpace / 1048576L) + " MB is required");
		}

		compactingBackupFile = new File(fdb + ".backup");
		compactingTempFile = new File(fdb + ".temp");

		validateDatabase();
		backupDatabase();
		restoreDatabase();

		FileUtils.deleteIfExists(compactingBackupFile);
		FileUtils.deleteIfExists(fdb);
		compactingTempFile.setWritable(true, false);
		boolean successful = compactingTempFile.renameTo(fdb);
		if (!successful) throw new SQLException("Can not rename " + compactingTempFile + " to " + fdb);
	}

	/**
	 * A leftover temp file is deleted before the restore writes into it from the backup. The
	 * restoring flag stays set while it runs, so the progress poll reads the growing temp file,
	 * and it is cleared in finally.
	 */
	private void restoreDatabase() throws IOException, SQLException {
		restoring = true;
		try {
			FileUtils.deleteIfExists(compactingTempFile);
			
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
	}

	/**
	 * Any old backup file is deleted first; the backuping flag is set for the whole run so the
	 * progress poll measures the growing backup file.
	 */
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
			backupManager.backupDatabase(8);
			flushFirebirdMessage();
		}
		finally {
			backuping = false;
		}
	}

	/**
	 * Exceptions are logged and not thrown, so the repair continues after a failed validation.
	 * Text still in logBuffer without a trailing newline is logged at info level and cleared
	 * afterwards.
	 */
	private void validateDatabase() {
		try {
			validating = true;
			try {
				FBMaintenanceManager maintenanceManager = new FBMaintenanceManager("EMBEDDED") {
					@Override
					protected List<String> getBatch(){
						// no follow-up statements are run after validation
						return Collections.emptyList();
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
			}
			finally {
				validating = false;
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void flushFirebirdMessage() {
		logFirebirdMessage(logBuffer.toString());
		logBuffer.setLength(0);
	}

	/**
	 * Lines from a validation run are logged as warnings; output from backup or restore goes to
	 * debug, and only when debug is enabled.
	 */
	private void logFirebirdMessage(String line) {
		if (validating) {
			log.warn("RepairAndDefrag.Warn:" + line);
		}
		else {
			if (log.isDebugEnabled()) log.debug(line);
		}
	}

	public boolean isEmbedded() {
		return true;
	}

	public String getTypeName() {
		return "Firebird";
	}

	public boolean isTimestampsAsLongs() {
		return timestampsAsLongs;
	}

	/**
	 * After each commit, the transactions of all other connections are ended through the inherited
	 * helper.
	 */
	@Override
	protected void afterCommit(DefaultExtendedConnection currentConnection) throws SQLException {
		super.endAllOtherTransactions(currentConnection);
	}
}
