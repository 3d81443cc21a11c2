/*
 * Embedded HSQLDB data source backed by either a directory-based file database or a numbered
 * in-memory database, chosen by whether the builder has a directory. The constructor builds the
 * JDBC URL inside the super call, then creates a missing file database or refuses, opens the pool
 * and registers itself in DATA_SOURCES. Closing the pool ends with a SHUTDOWN, which is skipped
 * while another source still shares the same in-memory database.
 */
package nl.ixvodex.sql.hsqldb;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;

public final class HyperExtendedDataSource extends DefaultExtendedDataSource {

  private static final Driver DRIVER = SqlUtils.loadDriver(HyperExtendedDataSource.class.getClassLoader(), "org.hsqldb.jdbc.JDBCDriver");
  /**
   * Accepted timestamps run from the start of year -4712 up to 1000 below the start of year 10000,
   * so the upper bound stays inside year 9999.
   */
  private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4712, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

  private final File dir;
  /**
   * Shared by all instances; each in-memory source without a preset number takes the next value,
   * so the first becomes db1 and the next db2.
   */
  private static final AtomicInteger MEMORY_DATABASE_NUMBER = new AtomicInteger();
  private final int memoryNumber;

  static {
    // keep hsqldb from reconfiguring the logging
    System.setProperty("hsqldb.reconfig_logging", "false");
  }

  /**
   * Order matters: createUrl runs inside the super call and may assign builder.memoryNumber, which
   * is copied into the field only afterwards; the database must exist before initConnections opens
   * the pool; registration comes last so closeNativeConnections can find sharing sources.
   */
  private HyperExtendedDataSource(Builder builder) throws SQLException {
    super(DRIVER, UrlUserPassword.create(createUrl(builder)).withLabel(builder.label), builder.applicationName, builder.sqlPreprocessor, TriFunction.NULL, "hsqldb", new EmbeddedDatabaseServerTime(),
        builder.tableModificationTimes, builder.connectionCount, builder.allowEventDispatchThreadConnection, false, null);
    dir = builder.dir;
    // The file database counts as missing only when neither the directory nor the same path with a
    // .script suffix exists.
    if (dir != null && !dir.exists() && !new File(dir.getPath() + ".script").exists()) {
      if (!builder.createIfNotExist)
        throw new SQLException("Database not exist " + dir);
      createDatabase();
    }

    memoryNumber = builder.memoryNumber;
    initConnections();
    DATA_SOURCES.add(this);
  }

  private static String createUrl(Builder builder) {
    if (builder.dir != null) {
      // On Windows, a directory C:\data\db with createIfNotExist true yields
      // jdbc:hsqldb:file:C:/data/db/hsqldb;create=true.
      return "jdbc:hsqldb:file:" + builder.dir.getPath().replace(File.separatorChar, '/') + "/hsqldb;create=" + builder.createIfNotExist;
    } else {
      // -1 means no number was chosen; the builder is updated so the constructor later stores the
      // number that is in the URL.
      if (builder.memoryNumber == -1)
        builder.memoryNumber = MEMORY_DATABASE_NUMBER.incrementAndGet();
      return "jdbc:hsqldb:mem:db" + builder.memoryNumber;
    }
  }

  @Override protected Connection createNativeConnection(long connectTimeout, UserPassword userPassword) throws SQLException {
    Properties properties = new Properties();
    userPassword.addTo(properties);
    properties.setProperty("hsqldb.db.level", "OFF");
    Connection connection = DRIVER.connect(getUrl(), properties);
    assert connection.getAutoCommit();
    connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
    return connection;
  }

  @Override protected HyperExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
    return new HyperExtendedConnection(this, connection);
  }

  @Override public String toNativeSql(String sql) {
    return HyperSqlPreprocessor.INSTANCE.apply(sql);
  }

  /**
   * Creates new database
   */
  private void createDatabase() throws SQLException {
    assert dir == null || !dir.exists();
    try (Connection connection = createNativeConnection(Long.MAX_VALUE, urlUserPassword.getUserPassword())) {
      try (Statement statement = connection.createStatement()) {
        // Tables created later without an explicit type become CACHED tables.
        statement.executeUpdate("SET DATABASE DEFAULT TABLE TYPE CACHED");
        connection.commit();
      }
    }
  }

  /**
   * Returns the total size in bytes of the files in the database directory.
   */
  @Override public long getSize() {
    if (dir == null)
      return 0;
    // listFiles returns null when dir is not a readable directory, giving 0; only top-level
    // entries are summed, so subdirectory contents are not walked.
    File[] files = dir.listFiles();
    if (files == null)
      return 0;
    long total = 0;
    for (File file : files)
      total += file.length();
    return total;
  }

  @Override public long getMaxSize() {
    // 100 shifted left by 30 is 100 × 1073741824 = 107374182400 bytes.
    return 100L << 30; // 100GB
  }

  @Override public String getTypeName() {
    return "hsqldb";
  }

  @Override public File getFile() {
    return dir;
  }

  /**
   * Shuts the database down, unless another data source still uses the same memory database.
   */
  @Override protected void closeNativeConnections() throws SQLException {
    super.closeNativeConnections();

    if (memoryNumber != -1) {
      // DATA_SOURCES includes this source itself, so only a size above 1 can hold another
      // HyperExtendedDataSource with the same memory number.
      if (DATA_SOURCES.size() > 1)
        for (DefaultExtendedDataSource extendedDataSource : DATA_SOURCES)
          if (extendedDataSource != this && extendedDataSource.getClass() == HyperExtendedDataSource.class && ((HyperExtendedDataSource) extendedDataSource).memoryNumber == memoryNumber)
            return; // the database will not be closed this time
    }

    try (Connection connection = createNativeConnection(Long.MAX_VALUE, urlUserPassword.getUserPassword())) {
      // During a repair, compact and defrag, an in-memory database gets no shutdown at all and a
      // file database is shut down with COMPACT; otherwise a plain SHUTDOWN runs.
      if (isRepairCompactAndDefragRunning()) {
        if (dir == null)
          return;
        try (Statement statement = connection.createStatement()) {
          statement.executeUpdate("SHUTDOWN COMPACT");
        }
      } else {
        try (Statement statement = connection.createStatement()) {
          statement.executeUpdate("SHUTDOWN");
        }
      }
    }
  }

  /**
   * Empty on purpose for this type: compaction comes from the SHUTDOWN COMPACT issued in
   * closeNativeConnections.
   */
  @Override public void repairCompactAndDefragImp() {
  }

  @Override public boolean isEmbedded() {
    return true;
  }

  @Override protected boolean isForeignKeyConstraintViolation(SQLException e) {
    return ExceptionUtils.messageContains(e, "foreign key no parent");
  }

  @Override protected boolean isUniqueConstraintViolation(SQLException e) {
    return ExceptionUtils.messageContains(e, "unique constraint or index violation");
  }

  @Override public void keepAlive(Connection connection) {
    // local nothing to do
  }

  @Override public Period getSupportedTimeStampPeriod() {
    return SUPPORTED_TIMESTAMP_PERIOD;
  }

  @Override public boolean isBlobHandleSupported() {
    return true;
  }

}
