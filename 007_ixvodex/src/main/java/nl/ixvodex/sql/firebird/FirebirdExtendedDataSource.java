/*
 * Opens an embedded Firebird database file as a pooled data source and adds maintenance on top of
 * the generic base class. The static getDriver loads the native embedded libraries and the JDBC
 * driver once per process, and every instance shares that driver. The private constructor, reached
 * only through Builder.create, builds the embedded URL, creates the file if allowed, then opens
 * the connections. Every connection shares commitLock. The repair routine runs validate, then
 * backup, then restore into a temporary file that replaces the database. Volatile flags set during
 * those steps let getRepairCompactAndDefragProgress report progress from another thread.
 */
package nl.ixvodex.sql.firebird;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Arguments;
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
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.io.TempDirFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource
{
	
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * The range runs from DateUtils.getTime(100, 1, 1) up to 1000 ms before
	 * DateUtils.getTime(10000, 1, 1), so the upper bound is included down to the last whole
	 * second. It applies only when timestamps are stored as native timestamps.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
			DateUtils.getTime(100, 1, 1),
			DateUtils.getTime(10000, 1, 1) - 1000L);	
	/**
	 * Matches the lock and init files the embedded server leaves in its home directory, for
	 * example "isc_lock1_host". They are deleted at startup and at shutdown so stale state from an
	 * earlier run is not reused.
	 */
	private static final FilenameFilter SYSTEM_FILE_FILTER = (dir, name) -> name.startsWith("isc_init") || name.startsWith("isc_lock");
	/**
	 * Cached by getDriver and read by shutdown to tell whether the native setup ever ran; guarded
	 * by the class monitor in getDriver.
	 */
	private static Driver driver = null;

	/**
	 * Loads the driver once and caches it, so later data sources skip the native setup. On Windows
	 * it points the FIREBIRD variable at the library directory and loads the embedded libraries
	 * from there. On other systems, which the assert expects to be Linux, it rebuilds a private
	 * embedded home and then clears leftover semaphores and lock files. Any IOException becomes a
	 * RuntimeException, so a failed setup leaves the field null and the next call tries again.
	 */
	private static synchronized Driver getDriver()
	{
		final Driver driver = FirebirdExtendedDataSource.driver;
		if (driver != null)
			return driver;
		final ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();
		if (SystemUtils.IS_MS_WINDOWS)
		{
			final File libFile = new File(SystemUtils.findLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "fbembed_x64"));
			SystemUtils.setenv("FIREBIRD", libFile.getParentFile().getPath());
			try
			{
				FileUtils.ensureFileExists(new File(libFile.getParentFile(), "Microsoft.VC80.CRT.manifest")); 
				// Embedded server
				System.setProperty("jaybird.embedded.library", SystemUtils.loadLibrary(classLoader, "fbembed_x64", "jaybird22_x64", "fbembed_x64", "uuc_x64", "udt_x64"));
			}
			catch (final IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			final File libFile = new File(SystemUtils.findLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "libfbembed.so.2.1"));
			assert SystemUtils.IS_LINUX;
			final File tempFile = new File(SystemUtils.getTempDir(), "fb.tmp");
			// The firebird.embed.home system property overrides the default fb.tmp directory under
			// the temp dir; shutdown computes the same path, so both must stay in step.
			final File embedHome = new File(System.getProperty("firebird.embed.home", tempFile.getAbsolutePath()));
			try
			{
				if (log.isDebugEnabled())log.debug("firebird.embed.home:" + embedHome);
				FileUtils.ensureDirExists(embedHome);
				try
				{
					// The three server files are deleted and copied fresh from the library
					// directory on every load, so the home never mixes files from another library
					// version.
					FileUtils.deleteIfExists(new File(embedHome, "firebird.msg"));
					FileUtils.deleteIfExists(new File(embedHome, "firebird.conf"));
					FileUtils.deleteIfExists(new File(embedHome, "security2.fdb"));
				}
				catch (final Exception e)
				{
					throw new IOException("Can not delete firebird file " + e.getMessage());
				}
				FileUtils.copy(new File(libFile.getParentFile(), "firebird.msg"), embedHome);
				FileUtils.copy(new File(libFile.getParentFile(), "firebird.conf"), embedHome);
				final File security2FdbGz = new File(libFile.getParentFile(), "security2.fdb.gz");
				if (log.isDebugEnabled())log.debug("security2FdbGz: " + security2FdbGz);
				final File security2Fdb = new File(embedHome, "security2.fdb");
				// The decompressed security database is written through a Transaction that is
				// committed only after the full copy, so a failed copy does not commit a partial
				// file.
				try (Transaction transaction = new Transaction();
					BufferedInputStream input = FileUtils.newDeflatedInputStream(security2FdbGz);
					OutputStream output = FileUtils.newOutputStream(security2Fdb, transaction))
				{
					IOUtils.copy(input, output, new byte[1 << 10]);
					transaction.commit();
				}
				// Gives the extracted file the archive's timestamp.
				FileUtils.setLastModified(security2Fdb, security2FdbGz.lastModified());
				System.setProperty("jaybird.embedded.library", SystemUtils.loadLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "fbdrop", "libfbembed.so.2.1", "libicui18n.so.30", "libicuuc.so.30", "libicudata.so.30"));
				SystemUtils.setenv("FIREBIRD", embedHome.getAbsolutePath());
			}
			catch (final IOException e)
			{
				throw new RuntimeException(e);
			}
			try
			{
				// Clearing semaphores left by an earlier process is best effort; a failure here
				// does not stop the driver from loading.
				FirebirdJnaLib.drop_lock_file_semaphores();
			}
			catch (final Exception e)
			{
				// ignore
			}
			final File[] files = embedHome.listFiles(SYSTEM_FILE_FILTER);
			if (files != null)
				try
				{
					FileUtils.delete(files);
				}
				catch (final IOException e)
				{
					log.error(e.getMessage(), e);
				}
		}
		final Driver loadedDriver = SqlUtils.loadDriver(classLoader, "org.firebirdsql.jdbc.FBDriver");
		FirebirdExtendedDataSource.driver = loadedDriver;
		return loadedDriver;
	}

	/**
	 * One lock shared by every connection of this data source, passed to each
	 * FirebirdExtendedConnection.
	 */
	final AutoLock commitLock = new AutoLock();
	private final FirebirdSqlPreprocessor firebirdSqlPreprocessor;
	private final File fdb;
	private final boolean timestampsAsLongs;
	private volatile boolean validating = false;
	private volatile boolean backuping = false;
	private volatile boolean restoring = false;
	/**
	 * The two compacting files are set by repairCompactAndDefragImp before backup and restore run,
	 * and read by the progress method.
	 */
	private volatile File compactingBackupFile = null;
	private volatile File compactingTempFile = null;

	//-----------------------------------------------------------------------------------------------

	public static class Builder
	{
		private File fdb = null;
		private int connectionCount = 1;
		private boolean allowEventDispatchThreadConnection = false;
		private boolean createIfNotExist = false;
		private boolean timestampsAsLongs = false;
		private TableModificationTimes tableModificationTimes = null;
		private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor = (connection, sql) -> sql;

		public Builder setFdb(final File fdb)
		{
			this.fdb = fdb;
			return this;
		}

		public Builder setConnectionCount(final int connectionCount)
		{
			this.connectionCount = connectionCount;
			return this;
		}

		public Builder setAllowEventDispatchThreadConnection(final boolean allowEventDispatchThreadConnection)
		{
			this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
			return this;
		}

		public Builder setCreateIfNotExist(final boolean createIfNotExist)
		{
			this.createIfNotExist = createIfNotExist;
			return this;
		}

		public Builder setTimestampsAsLongs(final boolean timestampsAsLongs)
		{
			this.timestampsAsLongs = timestampsAsLongs;
			return this;
		}

		public Builder setTableModificationTimes(final TableModificationTimes tableModificationTimes)
		{
			this.tableModificationTimes = tableModificationTimes;
			return this;
		}

		public Builder setSqlPreprocessor(final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor)
		{
			Arguments.require.notNull(sqlPreprocessor);
			this.sqlPreprocessor = sqlPreprocessor;
			return this;
		}

		/**
		 * Rejects a missing fdb here, before the constructor would dereference it and load the
		 * native driver.
		 */
		public FirebirdExtendedDataSource create() throws SQLException
		{
			if (fdb == null)
				throw new IllegalStateException("fdb == null");
			return new FirebirdExtendedDataSource(this);
		}
	}

	//-----------------------------------------------------------------------------------------------

	private FirebirdExtendedDataSource(final Builder builder) throws SQLException
	{
		// The path goes into the URL with forward slashes and UTF8 as client charset; for example
		// C:\data\a.fdb becomes jdbc:firebirdsql:embedded:C:/data/a.fdb?lc_ctype=UTF8.
		super(getDriver(),
			new UrlUserPassword("jdbc:firebirdsql:embedded:" + builder.fdb.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8", "SYSDBA", "masterkey"), "",
			builder.sqlPreprocessor, TriFunction.NULL, "Firebird", new EmbeddedDatabaseServerTime(), builder.tableModificationTimes, builder.connectionCount,
			builder.allowEventDispatchThreadConnection, false, null);
		fdb = builder.fdb;
		timestampsAsLongs = builder.timestampsAsLongs;
		// A missing file is created only when the builder allows it; otherwise construction fails
		// before any connection opens.
		if (!fdb.exists())
		{
			if (!builder.createIfNotExist)
				throw new SQLException("Database not exist " + fdb);
			createDatabase();
		}
		initConnections();
		DATA_SOURCES.add(this);
		firebirdSqlPreprocessor = FirebirdSqlPreprocessor.create(timestampsAsLongs);
	}

	//-----------------------------------------------------------------------------------------------

	@Override
	public String toNativeSql(final String sql) throws Exception
	{
		return firebirdSqlPreprocessor.apply(sql);
	}

	//-----------------------------------------------------------------------------------------------

	@Override
	protected Connection createNativeConnection(final long timeout, final UserPassword password) throws SQLException
	{
		try
		{
			final Connection connection = super.createNativeConnection(timeout, password);
			connection.setAutoCommit(false);
			connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
			return connection;
		}
		catch (final SQLException e)
		{
			if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			throw new SQLException("Failed to open " + fdb + "\n" + "file is  probably open by DbVisualizer or FlameRobin" + "\n" + e.getMessage(), e);
		}
	}

	@Override
	protected FirebirdExtendedConnection createExtendedConnection(final NativeConnection connection) throws SQLException
	{
		return new FirebirdExtendedConnection(this, connection, commitLock);
	}

	//-----------------------------------------------------------------------------------------------

	private void createDatabase() throws SQLException
	{
		assert !fdb.exists();
		final FBManager manager = new FBManager(GDSType.getType("EMBEDDED"));
		try
		{
			manager.start();
			try
			{
				manager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
			}
			finally
			{
				manager.stop();
			}
			FileUtils.setDefaultPermissions(fdb);
			fdb.renameTo(fdb); // rename onto itself, result ignored
		}
		catch (final Exception e)
		{
			if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
				throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
			throw new SQLException(e.getMessage(), e);
		}
	}

	//-----------------------------------------------------------------------------------------------

	public File getFdb()
	{
		return fdb;
	}

	@Override
	public long getSize()
	{
		return fdb.length();
	}

	@Override
	public long getMaxSize()
	{
		return 1L << 40; // 1TB
	}

	@Override
	public boolean isBlobHandleSupported()
	{
		return true;
	}

	/**
	 * Undoes the Linux setup of getDriver: drops the semaphores, then deletes the server files,
	 * the lock files and the bin entry from the embedded home. It does nothing on other systems or
	 * when the driver was never loaded. IOExceptions are logged, not thrown.
	 */
	public static void shutdown()
	{
		if (!SystemUtils.IS_LINUX)
			return;
		if (driver == null)
			return;
		FirebirdJnaLib.drop_lock_file_semaphores();
		try
		{
			final File tempFile = new File(TempDirFactory.getRootTempDir(), "fb.tmp");
			final File embedHome = new File(System.getProperty("firebird.embed.home", tempFile.getAbsolutePath()));
			FileUtils.deleteIfExists(new File(embedHome, "firebird.msg"));
			FileUtils.deleteIfExists(new File(embedHome, "firebird.conf"));
			FileUtils.deleteIfExists(new File(embedHome, "security2.fdb"));
			final File[] files = embedHome.listFiles(SYSTEM_FILE_FILTER);
			if (files != null)
				FileUtils.delete(files);
			FileUtils.deleteIfExists(new File(embedHome, "bin"));
		}
		catch (final IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * With timestamps stored as long milliseconds any instant fits, so only native timestamps are
	 * limited to the fixed range.
	 */
	@Override
	public Period getSupportedTimeStampPeriod()
	{
		if (timestampsAsLongs)
			return Period.ANY_TIME;
		else
			return SUPPORTED_TIMESTAMP_PERIOD;
	}

	//--- UTILITIES -------------------------------------------------------

	@Override
	public double getRepairCompactAndDefragProgress()
	{
		if (validating)
			return 0.02;
		final long length = fdb.length();
		if (backuping)
			return (double) compactingBackupFile.length() / (length * 2);
		if (restoring)
			return 0.5 + (double) compactingTempFile.length() / (length * 2);
		return 1;
	}

	@Override
	public void repairCompactAndDefragImp() throws Exception
	{
		// Asks for two and a half times the database size, room for the backup plus the restored
		// copy; for example a 400 MB file needs 1000 MB, reported in MB by dividing by 1 << 20.
		final long requiredSpace = fdb.length() * 5 / 2;
		if (fdb.getFreeSpace() < requiredSpace)
			throw new SQLException("Not enough free disk space to run repair and defrag, " + requiredSpace / (1 << 20) + " MB is required");
		compactingBackupFile = new File(fdb + ".backup");
		compactingTempFile = new File(fdb + ".temp");
		FileUtils.deleteIfExists(compactingBackupFile);
		FileUtils.deleteIfExists(compactingTempFile);
		// Validation errors are logged inside validateDatabase, so backup and restore still run
		// after a failed validation.
		validateDatabase(); // for repairing
		backupDatabase();
		restoreDatabase();
		FileUtils.deleteIfExists(compactingBackupFile);
		FileUtils.setDefaultPermissions(compactingTempFile);
		boolean moved = false;
		try
		{
			// The restored copy replaces the database in a single atomic move. If the move fails,
			// finally deletes the temp file and the original stays in place.
			FileUtils.move(compactingTempFile, fdb, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
			moved = true;
		}
		finally
		{
			if (!moved)
				try
				{
					FileUtils.deleteIfExists(compactingTempFile);
				}
				catch (final IOException e)
				{
					// ignore
				}
		}
	}

	/**
	 * Rebuilds a new database at the temp path from the backup file through the embedded service
	 * manager. Verbose output goes to loggerStream, and the last partial line is flushed
	 * afterwards. The restoring flag is cleared in finally so progress stops reporting the restore
	 * step even on failure.
	 */
	private void restoreDatabase() throws IOException, SQLException
	{
		restoring = true;
		try
		{
			FileUtils.deleteIfExists(compactingTempFile);
			final FBBackupManager manager = new FBBackupManager("EMBEDDED");
			manager.setUser("SYSDBA");
			manager.setPassword("masterkey");
			manager.setDatabase(compactingTempFile.getPath());
			manager.setBackupPath(compactingBackupFile.getPath());
			manager.setLogger(loggerStream);
			manager.setVerbose(true);
			log.info("Restore");
			manager.restoreDatabase();
			flushFirebirdMessage();
		}
		finally
		{
			restoring = false;
		}
	}

	/**
	 * Writes the live database to the backup path, marking the backup step for progress reporting
	 * while it runs. The flag is reset in finally.
	 */
	private void backupDatabase() throws IOException, SQLException
	{
		backuping = true;
		try
		{
			FileUtils.deleteIfExists(compactingBackupFile);
			final FBBackupManager manager = new FBBackupManager("EMBEDDED");
			manager.setUser("SYSDBA");
			manager.setPassword("masterkey");
			manager.setDatabase(fdb.getPath());
			manager.setBackupPath(compactingBackupFile.getPath());
			manager.setLogger(loggerStream);
			manager.setVerbose(true);
			log.info("Backup");
			manager.backupDatabase(8);
			flushFirebirdMessage();
		}
		finally
		{
			backuping = false;
		}
	}

	/**
	 * Runs an embedded validation of the live file, with the service's query results discarded by
	 * the anonymous subclass. It logs whatever text collected in logBuffer, then empties it. Any
	 * exception is logged and swallowed, so repair continues.
	 */
	private void validateDatabase()
	{
		try
		{
			validating = true;
			try
			{
				final FBMaintenanceManager manager = new FBMaintenanceManager("EMBEDDED")
				{
					@Override
					protected void processServiceQueryResults(final ByteArrayOutputStream result, final String header, final byte[] tags) throws SQLException
					{
						// results are ignored
					}
				};
				manager.setUser("SYSDBA");
				manager.setPassword("masterkey");
				manager.setDatabase(fdb.getPath());
				manager.setLogger(loggerStream);
				log.info("Validate");
				manager.validateDatabase();
				log.info(logBuffer);
				logBuffer.setLength(0);
			}
			finally
			{
				validating = false;
			}
		}
		catch (final Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	private final StringBuilder logBuffer = new StringBuilder(16);
	/**
	 * Receives service output one byte at a time, casting each byte to a char, and hands over each
	 * completed line at the newline.
	 */
	private final OutputStream loggerStream = new OutputStream()
	{
		@Override
		public void write(final int b)
		{
			if (b == '\n')
				flushFirebirdMessage();
			else
				logBuffer.append((char) b);
		}
	};

	private void flushFirebirdMessage()
	{
		logFirebirdMessage(logBuffer.toString());
		logBuffer.setLength(0);
	}

	/**
	 * Messages that arrive while validation runs are raised to warnings with a fixed prefix;
	 * others are logged only at debug level.
	 */
	private void logFirebirdMessage(final String message)
	{
		if (validating)
			log.warn("RepairAndDefrag.Warn:" + message);
		else if (log.isDebugEnabled())
			log.debug(message);
	}

	@Override
	public boolean isEmbedded()
	{
		return true;
	}

	@Override
	public String getTypeName()
	{
		return "Firebird";
	}

	@Override
	public File getFile()
	{
		return fdb;
	}

	public boolean isTimestampsAsLongs()
	{
		return timestampsAsLongs;
	}

	/**
	 * After each commit, transactions left open on the other connections of this data source are
	 * ended.
	 */
	@Override
	protected void afterCommit(final DefaultExtendedConnection connection)
	{
		super.endAllOtherTransactions(connection);
	}

	/**
	 * Besides the base class cases, deadlock and update-conflict messages count as recoverable so
	 * the operation can be retried.
	 */
	@Override
	protected boolean isRecoverableThrowable(final Throwable e)
	{
		if (super.isRecoverableThrowable(e))
			return true;
		return ExceptionUtils.messageContainsAnyOf(e, "deadlock", "update conflicts with concurrent update");
	}

	@Override
	protected boolean isUniqueConstraintViolation(final SQLException e)
	{
		return ExceptionUtils.messageContainsAnyOf(e, "attempt to store duplicate value", "violation of PRIMARY or UNIQUE KEY");
	}

	/**
	 * A deadlock message is ruled out first, so an error that mentions both is not reported as a
	 * foreign key violation.
	 */
	@Override
	protected boolean isForeignKeyConstraintViolation(final SQLException e)
	{
		if (ExceptionUtils.messageContains(e, "deadlock"))
			return false;
		return ExceptionUtils.messageContainsAnyOf(e, "violates foreign key constraint", "violation of FOREIGN KEY constraint");
	}

	/**
	 * Any index whose name starts with FK_ is treated as a system index.
	 */
	@Override
	protected boolean isSystemIndex(final String name)
	{
		return name.startsWith("FK_");
	}
}
