/*
 * Sets up and runs an embedded Firebird database through JDBC. The static block sets environment
 * and system properties when the class loads. `Builder.create` calls the private constructor,
 * which calls `getDriver`, so the native engine and its home directory are prepared once per JVM
 * before the first database is opened. The data source also offers an offline
 * repair-compact-defrag job: it validates the file, backs it up, restores the backup into a
 * temporary file, and moves that file over the original. The volatile phase flags let another
 * thread read progress while the job runs. On Linux the job starts the gbak and gfix executables;
 * elsewhere it uses Firebird service managers, whose text output goes through `loggerStream` into
 * `logBuffer`.
 */
package nl.ixvodex.sql.firebird;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.TriFunction;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.MonitorOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.gds.impl.GDSType;
import org.firebirdsql.gds.ng.jna.FbEmbeddedDatabaseFactory;
import org.firebirdsql.jdbc.FBDriver;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBManager;

public final class FirebirdExtendedDataSource extends DefaultExtendedDataSource {
  private static final Logger log = LogManager.getLogger();
  /**
   * The name depends on the OS, and the static block also injects it into
   * `FbEmbeddedDatabaseFactory` as the only library to try.
   */
  private static final String LIBRARY_NAME = SystemUtils.IS_MS_WINDOWS ? "fbembed.dll" : "libfbembed.so.2.1";
  /**
   * Resolved through the class loader; its parent directory is where the bundled support files,
   * gbak and gfix are looked up.
   */
  private static final File LIBRARY_FILE = new File(SystemUtils.findLibrary(FirebirdExtendedDataSource.class.getClassLoader(), LIBRARY_NAME));
  /**
   * Serves as the engine's `FIREBIRD` home. On Windows it is the library's own directory;
   * elsewhere it is an `fb.tmp` temp subdirectory that `getDriver` fills with fresh copies.
   */
  private static final File SECURITY_FDB_DIR = SystemUtils.IS_MS_WINDOWS ? LIBRARY_FILE.getParentFile() : new File(SystemUtils.getTempDir(), "fb.tmp");
  /**
   * Matches the init and lock files the engine leaves in its home directory; they are removed both
   * at first driver setup and in `shutdown`.
   */
  private static final FilenameFilter SYSTEM_FILE_FILTER = (dir, name) -> name.startsWith("isc_init") || name.startsWith("isc_lock");
  /**
   * Written only by `getDriver` after native setup succeeded, so non-null also means the native
   * libraries are loaded.
   */
  private static volatile Driver driver;

  /**
   * One lock per data source, handed to every `FirebirdExtendedConnection` it creates.
   */
  private final AutoLock commitLock = new AutoLock();

  /**
   * The volatile read plus `synchronized` makes setup run once. If setup throws, `driver` stays
   * null, so a later call runs the whole setup again.
   */
  private static synchronized Driver getDriver() {
    final Driver driver = FirebirdExtendedDataSource.driver;
    if (driver != null) return driver;

    final ClassLoader classLoader = FirebirdExtendedDataSource.class.getClassLoader();
    if (SystemUtils.IS_MS_WINDOWS) {
      try {
        // If the manifest cannot be ensured, the `IOException` is rethrown unchecked and no
        // library is loaded.
        FileUtils.ensureFileExists(new File(LIBRARY_FILE.getParentFile(), "Microsoft.VC80.CRT.manifest"));
        SystemUtils.loadLibrary(classLoader, LIBRARY_FILE.getName(), "uuc_x64", "udt_x64");
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    } else {
      assert SystemUtils.IS_LINUX;
      try {
        FileUtils.ensureDirExists(SECURITY_FDB_DIR);
        // Stale copies are deleted first so the home directory always mirrors the files bundled
        // beside the library.
        FileUtils.deleteIfExists(new File(SECURITY_FDB_DIR, "firebird.msg"));
        FileUtils.deleteIfExists(new File(SECURITY_FDB_DIR, "firebird.conf"));
        FileUtils.deleteIfExists(new File(SECURITY_FDB_DIR, "security2.fdb"));
        FileUtils.copy                  (new File(LIBRARY_FILE.getParentFile(), "firebird.msg")     , SECURITY_FDB_DIR);
        FileUtils.copy                  (new File(LIBRARY_FILE.getParentFile(), "firebird.conf")    , SECURITY_FDB_DIR);
        final File fdbGz = new File(LIBRARY_FILE.getParentFile(), "security2.fdb.gz");
        log.debug("security2FdbGz: {}", fdbGz);
        final File securityFdb = new File(SECURITY_FDB_DIR, "security2.fdb");
        // The unpacked `security2.fdb` is written under a `Transaction` that is committed only
        // after the whole stream has been transferred.
        try (final Transaction transaction = new Transaction();
             final FastBufferedInputStream input = FileUtils.newBufferedDeflatedInputStream(fdbGz);
             final MonitorOutputStream output = FileUtils.newOutputStream(securityFdb, transaction)) {
          input.transferTo(output);
          transaction.commit();
        }
        // The unpacked file gets the archive's timestamp rather than the time of unpacking.
        FileUtils.setLastModified(securityFdb, fdbGz.lastModified());

        // These libraries are loaded together with the embedded engine library; `fbdrop` is loaded
        // separately afterwards.
        final String[] libraries = {"libicui18n.so.30", "libicuuc.so.30", "libicudata.so.30", "libncurses.so.5", "libtinfo.so.5"};
        SystemUtils.loadLibrary(FirebirdExtendedDataSource.class.getClassLoader(), LIBRARY_NAME, libraries);
        SystemUtils.loadLibrary(FirebirdExtendedDataSource.class.getClassLoader(), "fbdrop");
      } catch (Interruption | ThreadDeath e) {
        throw e;
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
      try {
        // A failure here is ignored so startup can still proceed to cleaning the lock files.
        FirebirdJnaLib.drop_lock_file_semaphores();
      } catch (Exception ignore) {}

      // `listFiles` returns null when the directory cannot be read; a failed delete is only
      // logged.
      final File[] files = SECURITY_FDB_DIR.listFiles(SYSTEM_FILE_FILTER);
      if (files != null)
        try {
          FileUtils.delete(files);
        } catch (IOException e) {
          log.error(e);
        }
    }
    // The driver is published only after every native step above has finished.
    final FBDriver fbDriver = new FBDriver();
    FirebirdExtendedDataSource.driver = fbDriver;
    return fbDriver;
  }

  static {
    // Runs at class initialisation, before `getDriver` can run, so the embedded engine sees this
    // home directory on its first load.
    SystemUtils.setenv("FIREBIRD", SECURITY_FDB_DIR.getPath());
    System.setProperty("org.firebirdsql.nativeResourceShutdownDisabled", "true");
    //noinspection ConstantConditions
    System.setProperty("org.firebirdsql.jdbc.loggerImplementation", FirebirdLogger.class.getName());
    if (SystemUtils.IS_LINUX)
      System.setProperty("org.firebirdsql.jna.syncWrapNativeLibrary", "true");
    // Replaces the private static library list by reflection; any reflection error is rethrown
    // unchecked and aborts class initialisation.
    ExceptionUtils.uncheck(() -> ReflectionUtils.putStatic(FbEmbeddedDatabaseFactory.class.getDeclaredField("LIBRARIES_TO_TRY"), List.of(LIBRARY_NAME)));
  }
  
  /**
   * Returns true once `getDriver` has completed at least once in this JVM.
   */
  public static boolean isNativeLibLoaded() {
    return driver != null;
  }

  /**
   * The phase flags are read by `getRepairCompactAndDefragProgress` and `logFirebirdMessage`,
   * possibly from other threads.
   */
  private volatile boolean validating = false;
  private volatile boolean backuping  = false;
  private volatile boolean restoring  = false;
  /**
   * Set at the start of each repair run and left pointing at the last paths afterwards.
   */
  private volatile File compactingBackupFile = null;
  private volatile File compactingTempFile   = null;

  /**
   * Only `fdb` is required. The defaults are one connection, no connection on the event dispatch
   * thread, no creation of a missing file, and an identity SQL preprocessor.
   */
  public static final class Builder {
    private File fdb = null;
    private int connectionCount = 1;
    private boolean allowEventDispatchThreadConnection = false;
    private boolean createIfNotExist = false;
    private TableModificationTimes tableModificationTimes = null;
    private BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor = (connection, sql) -> sql;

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

    public Builder setTableModificationTimes(TableModificationTimes tableModificationTimes) {
      this.tableModificationTimes = tableModificationTimes;
      return this;
    }

    public Builder setSqlPreprocessor(BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor) {
      // Rejecting null keeps the identity default from ever being replaced by null.
      Arguments.require.notNull(sqlPreprocessor);
      this.sqlPreprocessor = sqlPreprocessor;
      return this;
    }

    public FirebirdExtendedDataSource create() throws SQLException {
      // Only `fdb` is checked here; `connectionCount` is passed on unvalidated.
      if (fdb == null) throw new IllegalStateException("fdb == null");
      return new FirebirdExtendedDataSource(this);
    }
  }

  private final File fdb;
  private final FirebirdSqlPreprocessor firebirdSqlPreprocessor;

  private FirebirdExtendedDataSource(Builder builder) throws SQLException {
    // Calling `getDriver` as a super argument makes native setup happen before base construction.
    // The path's separators become slashes, for example `C:\db\a.fdb` gives
    // `jdbc:firebirdsql:embedded:C:/db/a.fdb?lc_ctype=UTF8`. Fixed SYSDBA credentials are used.
    super(getDriver(),
        new UrlUserPassword("jdbc:firebirdsql:embedded:" + builder.fdb.getPath().replace(File.separatorChar, '/') + "?lc_ctype=UTF8", "SYSDBA", "masterkey"),
        "", builder.sqlPreprocessor, TriFunction.alwaysNull(), "Firebird", new EmbeddedDatabaseServerTime(),
        builder.tableModificationTimes, builder.connectionCount, builder.allowEventDispatchThreadConnection,
        false, null);
    fdb = builder.fdb;

    // The version is fixed at 2.1, which gives the product version string "2.1".
    databaseMajorVersion = 2;
    databaseMinorVersion = 1;
    databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;

    // A missing file is an error unless the builder asked for creation.
    if (!fdb.exists()) {
      if (!builder.createIfNotExist) throw new SQLException("Database not exist " + fdb);
      createDatabase();
    }

    // The source is registered only after its file exists or has just been created.
    DATA_SOURCES.add(this);
    firebirdSqlPreprocessor = FirebirdSqlPreprocessor.create();
  }

  /**
   * Uses the Firebird preprocessor, which is separate from the builder's `sqlPreprocessor` given
   * to the base class.
   */
  @Override public String toNativeSql(String sql) throws Exception {
    return firebirdSqlPreprocessor.apply(sql);
  }

  @Override protected Connection createNativeConnection(Timeout timeout, UserPassword userPassword) throws SQLException {
    // The raw connection is closed again unless `initConnection` succeeds and `markSuccessful`
    // completes.
    try (final AutoCloseOnFailure autoCloseOnFailure = new AutoCloseOnFailure(super.createNativeConnection(timeout, userPassword))) {
      return autoCloseOnFailure.markSuccessful(connection -> initConnection((Connection) connection));
    } catch (SQLException e) {
      // A network-host error is reported as a local-disk requirement; any other failure is
      // rewrapped with the original as cause.
      if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
        throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
      throw new SQLException("Failed to open " + fdb + "\nfile is  probably open by DbVisualizer or FlameRobin\n" + e.getMessage(), e);
    }
  }

  /**
   * Every native connection runs in manual-commit mode, and its cursors close at commit.
   */
  private static void initConnection(Connection connection) throws SQLException {
    connection.setAutoCommit(false);
    connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  @Override protected FirebirdExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
    return new FirebirdExtendedConnection(this, connection, commitLock);
  }

  /**
   * Precondition: the file does not exist yet.
   */
  private void createDatabase() throws SQLException {
    assert !fdb.exists();
    try (final FBManager manager = new FBManager(GDSType.getType("EMBEDDED"))) {

      manager.start();
      try {
        manager.createDatabase(fdb.getPath(), "SYSDBA", "masterkey");
      } catch (Exception e) {
        // This detach error after creation is tolerated and the database is treated as created;
        // any other error propagates.
        if (!ExceptionUtils.messageContains(e, "Exception on safely detach Fbsqlexception info The connection is not attached to a database"))
          throw e;
      }

      ObjectUtils.ignoreResult(fdb.renameTo(fdb));
      FileUtils.setDefaultPermissions(fdb);

    } catch (Exception e) {
      // Failures are mapped the same way as in `createNativeConnection`.
      if (ExceptionUtils.messageContains(e, "Unable to complete network request to host"))
        throw new SQLException("File should be located on a local disk, firebird does not support network shares for local databases\n" + fdb);
      throw new SQLException(e.getMessage(), e);
    }
  }

  public File getFdb() {
    return fdb;
  }

  /**
   * The size is the file's length on disk, unused pages included.
   */
  @Override public long getSize() {
    return fdb.length();
  }

  @Override public boolean isBlobHandleSupported() {
    return true;
  }

  /**
   * Because this does nothing, connections keep the manual-commit mode set by `initConnection`.
   */
  @Override protected void setNativeAutoCommit(Connection connection, boolean autoCommit) {
    // auto-commit is not switched on the native connection
  }

  @Override public void keepAlive(Connection connection) throws SQLException {
    /* no keep-alive ping is sent */
  }

  /**
   * Acts only on Linux and only after the driver was set up. The home directory may be overridden
   * by the `firebird.embed.home` property; otherwise it is the same `fb.tmp` path as
   * `SECURITY_FDB_DIR`.
   */
  public static void shutdown() {
    if (!SystemUtils.IS_LINUX) return;
    if (driver == null) return;
    //noinspection ResultOfMethodCallIgnored,unused
    FirebirdJnaLib.drop_lock_file_semaphores();
    try {
      final File defaultHome = new File(SystemUtils.getTempDir(), "fb.tmp");
      final File home = new File(System.getProperty("firebird.embed.home", defaultHome.getAbsolutePath()));
      FileUtils.deleteIfExists(new File(home, "firebird.msg"));
      FileUtils.deleteIfExists(new File(home, "firebird.conf"));
      FileUtils.deleteIfExists(new File(home, "security2.fdb"));
      final File[] files = home.listFiles(SYSTEM_FILE_FILTER);
      if (files != null) FileUtils.delete(files);
      FileUtils.deleteIfExists(new File(home, "bin"));
    } catch (IOException e) {
      log.error(e);
    }
  }

  /**
   * Validation reports 0.02. Backup maps into 0..0.5 and restore into 0.5..1 by output length over
   * twice the database length. For a 100 MB database, a 60 MB backup gives 0.3 and a 40 MB
   * restored file gives 0.7. When no phase flag is set, progress is 1.
   */
  @Override public double getRepairCompactAndDefragProgress() {
    if (validating) return 0.02;
    final long length = fdb.length();
    if (backuping) return compactingBackupFile.length() / (double) (2 * length);
    if (restoring) return .5 + compactingTempFile.length() / (double) (2 * length);
    return 1;
  }

  @Override public void repairCompactAndDefragImp() throws Exception {
    // Requires 2.5 times the used bytes; the multiplication happens before the integer division.
    // Example: a 400 MB file with 80 MB unused needs 320*5/2 = 800 MB free.
    final long requiredSpace = 5 * (fdb.length() - getUnusedDiskspace()) / 2;
    final long freeSpace = fdb.getFreeSpace();
    if (freeSpace < requiredSpace)
      throw new SQLException(String.format("Not enough free disk space %d MB in %s to run repair and defrag, %d MB is required",
        freeSpace / 1_048_576, fdb.getParent(), requiredSpace / 1_048_576));
    // For `data.fdb` the backup is `data.fdb.backup` and the temp file is `DATA.FDB.TEMP` in the
    // same directory.
    compactingBackupFile = new File(fdb + ".backup");
    compactingTempFile = new File(fdb.getParent(), fdb.getName().toUpperCase() + ".TEMP");
    FileUtils.deleteIfExists(compactingBackupFile);
    FileUtils.deleteIfExists(compactingTempFile);

    // The order matters: validation only logs problems and never stops the run, backup writes the
    // backup file, and restore reads that file into the temp file.
    validateDatabase();
    backupDatabase();
    restoreDatabase();

    // Once the restore has finished, the backup is deleted and the temp file replaces `fdb`
    // atomically; the unused-space counter is then reset to zero.
    FileUtils.deleteIfExists(compactingBackupFile);
    FileUtils.setDefaultPermissions(compactingTempFile);
    boolean moved = false;
    try {
      FileUtils.move(compactingTempFile, fdb, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
      setUnusedDiskspace(0);
      moved = true;
    } finally {
      // If the move throws, the temp file is deleted, any delete error is ignored, and the
      // original exception propagates.
      if (!moved) {
        try {
          FileUtils.deleteIfExists(compactingTempFile);
        } catch (IOException ignore) {}
      }
    }
  }

  private void restoreDatabase() throws IOException, SQLException {
    restoring = true;
    try {
      FileUtils.deleteIfExists(compactingTempFile);
      // On Linux, gbak `-C` creates the temp database from the backup file.
      if (SystemUtils.IS_LINUX) {
        final String[] arguments = {"-C", compactingBackupFile.getPath(), compactingTempFile.getPath(), "-user", "SYSDBA", "-password", "masterkey"};
        execute(new File(LIBRARY_FILE.getParent(), "gbak"), arguments);
        return;
      }
      // Elsewhere the service manager restores in verbose mode into `loggerStream`, and
      // `flushFirebirdMessage` then logs the last unterminated line.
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

    } finally {
      // Cleared in `finally` so progress stops counting this phase even after a failure.
      restoring = false;
    }
  }

  private void backupDatabase() throws IOException, SQLException {
    backuping = true;
    try {
      // On Linux, gbak writes the backup; elsewhere the service manager streams verbose output to
      // `loggerStream`.
      FileUtils.deleteIfExists(compactingBackupFile);
      if (SystemUtils.IS_LINUX) {
        final String[] arguments = {"-backup", fdb.getPath(), compactingBackupFile.getPath(), "-user", "SYSDBA", "-password", "masterkey"};
        execute(new File(LIBRARY_FILE.getParent(), "gbak"), arguments);
        return;
      }
      final FBBackupManager manager = new FBBackupManager("EMBEDDED");
      manager.setUser("SYSDBA");
      manager.setPassword("masterkey");
      manager.setDatabase(this.fdb.getPath());
      manager.setBackupPath(compactingBackupFile.getPath());
      manager.setLogger(loggerStream);
      manager.setVerbose(true);
      log.info("Backup");
      // backup option flags: no garbage collection
      manager.backupDatabase(8);
      flushFirebirdMessage();

    } finally {
      backuping = false;

    }
  }

  /**
   * Every exception is caught and logged, so backup and restore still run after a failed
   * validation.
   */
  private void validateDatabase() {
    try {

      validating = true;
      try {
        if (SystemUtils.IS_LINUX) {
          final String[] arguments = {"-validate", "-full", fdb.getAbsolutePath(), "-user", "SYSDBA", "-password", "masterkey"};
          execute(new File(LIBRARY_FILE.getParent(), "gfix"), arguments);
          return;
        }
        final FBMaintenanceManager manager = new FBMaintenanceManager("EMBEDDED") {
          @Override public void validateDatabase() throws SQLException {
            // repair service action with full database validation
            executeServicesOperation(createRequestBuffer(attachServiceManager(), 3, 129));
          }
        };
        manager.setUser("SYSDBA");
        manager.setPassword("masterkey");
        manager.setDatabase(fdb.getPath());
        manager.setLogger(loggerStream);
        log.info("Validate");
        // Corrupt records are marked first, then validated with the overridden request.
        manager.markCorruptRecords();
        manager.validateDatabase();
        // The buffered tail of the validation output is logged at info level and then cleared.
        log.info(logBuffer);
        logBuffer.setLength(0);
      } finally {
        validating = false;
      }
    } catch (Exception e) {
      log.error(e);
    }
  }

  /**
   * Runs the tool with the library directory on `LD_LIBRARY_PATH`, the same `FIREBIRD` home, and
   * the database's directory as working directory. The `finally` kills the process even when
   * waiting ends with an exception.
   */
  private void execute(File executable, String[] arguments) throws IOException {
    ensureExecutePermission(executable);
    final Process process = SystemUtils.exec(executable, arguments,
        new String[] {
            String.format("LD_LIBRARY_PATH=%s", LIBRARY_FILE.getParent()),
            String.format("FIREBIRD=%s", SECURITY_FDB_DIR.getPath())},
        fdb.getParentFile(),
        true);
    try {
      ThreadUtils.waitFor(process);
    } finally {
      process.destroyForcibly();
    }
  }

  /**
   * Holds the unterminated text carried between writes; shared by `loggerStream`,
   * `flushFirebirdMessage` and `validateDatabase`.
   */
  private final StringBuilder logBuffer = new StringBuilder(16);
  /**
   * Each chunk is split into lines. The first line joins the pending text; if more lines follow,
   * the pending text is logged, the middle lines are logged directly, and the last line is kept as
   * the new pending text. Example: pending "ab" plus chunk "c\nd\ne" logs "abc" and "d" and leaves
   * "e" pending.
   */
  private final OutputStream loggerStream = (OutputStream) ObjectUtils.ignoreCloseable(new OutputStream() {
    @Override public void write(byte[] bytes, int off, int len) {
      final String[] lines = TextUtils.getLines(new String(bytes, off, len));
      if (lines.length == 0) return;
      logBuffer.append(lines[0]);
      if (lines.length == 1) return;
      flushFirebirdMessage();
      for (int i = 1; i < lines.length - 1; i++) {
        logFirebirdMessage(lines[i]);
      }
      logBuffer.append(lines[lines.length - 1]);
    }

    // Only array writes are expected; with assertions enabled, a single-byte write fails.
    @Override public void write(int b) {
      assert false;
    }
  });

  private void flushFirebirdMessage() {
    logFirebirdMessage(logBuffer.toString());
    logBuffer.setLength(0);
  }

  /**
   * While validating, messages become prefixed warnings; in every other phase they are logged at
   * debug level.
   */
  private void logFirebirdMessage(String message) {
    if (validating)
      log.warn("RepairAndDefrag.Warn:" + message);
    else
      log.debug(message);
  }

  @Override public boolean isEmbedded() {
    return true;
  }

  @Override public DatabaseType getDatabaseType() {
    return DatabaseType.FIREBIRD;
  }

  @Override public File getFile() {
    return fdb;
  }

  /**
   * After a commit, the base class ends the transactions of all other connections.
   */
  @Override protected void afterCommit(DefaultExtendedConnection extendedConnection) {
    super.endAllOtherTransactions(extendedConnection);
  }

  /**
   * Deadlocks and concurrent-update conflicts count as recoverable in addition to the base cases.
   */
  @Override public boolean isRecoverableThrowable(Throwable e) {
    return super.isRecoverableThrowable(e) || ExceptionUtils.messageContainsAnyOf(e, "deadlock", "update conflicts with concurrent update");
  }

  /**
   * Detection relies on the driver's message text.
   */
  @Override protected boolean isUniqueConstraintViolation(SQLException e) {
    return ExceptionUtils.messageContainsAnyOf(e,
        "attempt to store duplicate value",
        "violation of PRIMARY or UNIQUE KEY");
  }

  // A deadlock is never treated as a foreign key violation.
  @Override protected boolean isForeignKeyConstraintViolation(SQLException e) {
    if (ExceptionUtils.messageContains(e, "deadlock")) return false;
    return ExceptionUtils.messageContainsAnyOf(e,
        "Foreign key reference target does not exist",
        "violates foreign key constraint",
        "violation of FOREIGN KEY constraint");
  }

  /**
   * Index names starting with `FK_` are treated as system indexes.
   */
  @Override
  protected boolean isSystemIndex(String indexName) {
    return indexName.startsWith("FK_");
  }

  /**
   * Called only on Linux. A missing executable raises an `Error`, and so does a failure to set the
   * execute permission.
   */
  private static void ensureExecutePermission(File executable) {
    assert SystemUtils.IS_LINUX;
    if (Files.isExecutable(executable.toPath())) return;
    try {
      FileUtils.ensureFileExists(executable);
    } catch (NoSuchFileException e) {
      throw new Error(e);
    }
    if (executable.setExecutable(true)) return;
    throw new Error("Failed to set execute permission for " + executable);
  }

}
