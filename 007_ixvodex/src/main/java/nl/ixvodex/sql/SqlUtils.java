/*
 * Static JDBC helpers that classify java.sql.Types codes, read table, view, key and column names
 * through DatabaseMetaData, pull table names, parameter names and host/port out of SQL and JDBC
 * URL text, and estimate byte sizes of columns and rows. The DataSource overloads open a
 * connection, delegate to the Connection overloads and loop again whenever a
 * SQLRecoverableException is thrown. removeNonExistingOptionalColumns rewrites SQL whose bracketed
 * parts name columns that may be absent, checking them against the table metadata of an
 * ExtendedDataSource. copyRow and copyField move values by column type from a result set into
 * named parameters of an ExtendedPreparedStatement, and createTableFromDbaseFile uses them to load
 * a dBase reader into a new table.
 */
package nl.ixvodex.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state beyond the logger and two lazily filled reflection caches used by driver lookup;
 * the private constructor blocks instantiation.
 */
public final class SqlUtils {
  private static final Logger log = LogManager.getLogger();

  private SqlUtils() {
  }

  /**
   * Integer, decimal and floating type codes count as numeric; BIT, BOOLEAN and every other code
   * return false.
   */
  public static boolean isNumericColumn(final int columnType) {
    if (columnType == Types.BIGINT) return true;
    if (columnType == Types.DECIMAL) return true;
    if (columnType == Types.DOUBLE) return true;
    if (columnType == Types.FLOAT) return true;
    if (columnType == Types.INTEGER) return true;
    if (columnType == Types.NUMERIC) return true;
    if (columnType == Types.REAL) return true;
    if (columnType == Types.SMALLINT) return true;
    if (columnType == Types.TINYINT) return true;
    return false;
  }

  /**
   * Subset of the numeric types without fractions; NUMERIC is excluded even at scale 0, so
   * copyField checks that case separately.
   */
  public static boolean isIntegerColumn(final int columnType) {
    if (columnType == Types.BIGINT) return true;
    if (columnType == Types.INTEGER) return true;
    if (columnType == Types.TINYINT) return true;
    if (columnType == Types.SMALLINT) return true;
    return false;
  }

  /**
   * CLOB and NCLOB are not binary here; isTextColumn claims them instead.
   */
  public static boolean isBinaryColumn(final int columnType) {
    if (columnType == Types.BLOB) return true;
    if (columnType == Types.LONGVARBINARY) return true;
    if (columnType == Types.VARBINARY) return true;
    if (columnType == Types.BINARY) return true; // fixed length
    return false;
  }

  /**
   * DATE and TIME are grouped with TIMESTAMP, so copyField moves all three as epoch milliseconds.
   */
  public static boolean isTimestampColumn(final int columnType) {
    if (columnType == Types.TIMESTAMP) return true;
    if (columnType == Types.TIME) return true;
    if (columnType == Types.DATE) return true;
    return false;
  }

  /**
   * Includes the national and large-object character types, which getMaxRowSize relies on to
   * estimate dynamic text columns by their precision.
   */
  public static boolean isTextColumn(final int columnType) {
    if (columnType == Types.CHAR) return true;
    if (columnType == Types.NCHAR) return true;
    if (columnType == Types.VARCHAR) return true;
    if (columnType == Types.NVARCHAR) return true;
    if (columnType == Types.LONGVARCHAR) return true;
    if (columnType == Types.LONGNVARCHAR) return true;
    if (columnType == Types.CLOB) return true;
    if (columnType == Types.NCLOB) return true;
    return false;
  }

  /**
   * DISK sizes add a one-byte null marker for nullable columns and a length byte for strings;
   * MEMORY sizes use the MemorySizeUtils estimates for a reference plus a string.
   */
  public enum SizeMethod {DISK, MEMORY}

  /**
   * A column is dynamic when getFieldSize reports a negative size: variable text longer than one
   * character, binary and LOB types, and structured types. Unknown type codes throw instead of
   * returning false.
   */
  public static boolean isColumnSizeDynamic(final ResultSetMetaData metaData, final int index) throws SQLException {
    return getFieldSize(metaData, index, SizeMethod.DISK) < 0;
  }

  public static String[] getTableNames(Connection connection) throws SQLException {
    return getNames(connection, "TABLE");
  }

  public static String[] getViewNames(Connection connection) throws SQLException {
    return getNames(connection, "VIEW");
  }

  /**
   * Lists objects of one table type in the connection's current catalog and schema; column 3 of
   * the getTables result is TABLE_NAME. Each row polls for thread interruption, so a long listing
   * can be cancelled.
   */
  private static String[] getNames(Connection connection, final String type) throws SQLException {
    long checkInterrupted = ThreadUtils.checkInterrupted();
    final List<String> tableNames = new ArrayList<>(10);
    final DatabaseMetaData metaData = connection.getMetaData();
    try (ResultSet resultSet = metaData.getTables(connection.getCatalog(), connection.getSchema(), null, new String[]{type})) {
      while (resultSet.next()) {
        checkInterrupted = ThreadUtils.checkInterrupted(checkInterrupted);
        final String tableName = resultSet.getString(3);
        tableNames.add(tableName);
      }
    }
    return Clasz.strings.newArrayFrom(tableNames);
  }

  /**
   * Retries with a fresh connection for as long as SQLRecoverableException is thrown; any other
   * failure, including a plain SQLException, is wrapped in a new SQLException.
   */
  public static String[] getTableNames(ExtendedDataSource dataSource) throws SQLException {
    while (true) {
      try (ExtendedConnection connection = dataSource.getConnection()) {
        return getTableNames(connection);
      } catch (SQLRecoverableException e) {
        if (log.isDebugEnabled()) {
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
        }
      } catch (Exception e) {
        throw new SQLException(e);
      }
    }
  }

  public static String[] getViewNames(ExtendedDataSource dataSource) throws SQLException {
    while (true) {
      try (ExtendedConnection connection = dataSource.getConnection()) {
        return getViewNames(connection);
      } catch (SQLRecoverableException e) {
        if (log.isDebugEnabled()) {
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
        }
      } catch (Exception e) {
        throw new SQLException(e);
      }
    }
  }

  /**
   * Upper-cases with the default locale so callers can test membership without regard to case.
   */
  public static Set<String> getUpperCaseTableNames(Connection connection) throws SQLException {
    final String[] tableNames = getTableNames(connection);
    Set<String> upperCaseTableNames = new HashSet<>(tableNames.length);
    for (final String tableName : tableNames) {
      upperCaseTableNames.add(tableName.toUpperCase());
    }
    return upperCaseTableNames;
  }

  /**
   * Returns primary key column names in key order. KEY_SEQ is 1-based, so each row yields a
   * 0-based slot; when the slots arrive ascending the names are returned as read, otherwise each
   * name is placed at its slot. Example: rows (B, 2), (A, 1) give slots [1, 0] and the result [A,
   * B].
   */
  public static String[] getPrimaryKeys(Connection connection, String tableName) throws SQLException {
    long checkInterrupted = ThreadUtils.checkInterrupted();
    final List<String> keyNames = new ArrayList<>(10);
    final IntArrayList keyIndexes = new IntArrayList(10);
    final DatabaseMetaData metaData = connection.getMetaData();
    // The table name is not a pattern here, so it must match the case the database stores it in.
    try (ResultSet result = metaData.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), tableName)) {
      while (result.next()) {
        checkInterrupted = ThreadUtils.checkInterrupted(checkInterrupted);
        final String columnName = result.getString("COLUMN_NAME");
        final int keySeq = result.getInt("KEY_SEQ");
        keyIndexes.add(keySeq - 1);
        keyNames.add(columnName);
      }
    }
    String[] unOrderedKeyNames = Clasz.strings.newArrayFrom(keyNames);
    final int[] keyIndexesArray = keyIndexes.toArray();
    // Ascending slots mean the driver's row order already equals key order, so no reordered copy
    // is needed.
    if (IntArrayUtils.isAscending(keyIndexesArray)) return unOrderedKeyNames;
    final String[] orderedKeyNames = Clasz.strings.newArray(keyNames.size());
    for (int i = 0, keyIndexesArrayLength = keyIndexesArray.length; i < keyIndexesArrayLength; i++) {
      final int keyIndex = keyIndexesArray[i];
      orderedKeyNames[keyIndex] = unOrderedKeyNames[i];
    }
    return orderedKeyNames;
  }

  /**
   * Extracts the target table by keyword: INSERT takes the text between INTO and the first '(',
   * UPDATE the text before SET, SELECT and DELETE the first word after FROM. Example: 'update
   * Orders set x = 1' gives 'Orders'. Any other statement, or a missing marker, gives null.
   */
  public static String getSqlStatementTableName(final String sql) {
    final String trimmedSql = sql.trim();
    if (TextUtils.startsWithIgnoreCase(trimmedSql, "INSERT ")) {
      int index = TextUtils.indexOfIgnoreCase(trimmedSql, "INTO ", "INSERT ".length());
      if (index == -1) return null;
      index += "INTO ".length();
      // An INSERT without a column list has no '(' and so yields null.
      int end = trimmedSql.indexOf('(', index);
      if (end == -1) return null;
      return trimmedSql.substring(index, end).trim();
    }
    if (TextUtils.startsWithIgnoreCase(trimmedSql, "UPDATE ")) {
      int start = "UPDATE ".length();
      int end = TextUtils.indexOfIgnoreCase(trimmedSql, " SET", start);
      if (end == -1) return null;
      return trimmedSql.substring(start, end).trim();
    }
    if (TextUtils.startsWithIgnoreCase(trimmedSql, "SELECT ")) {
      int index = TextUtils.indexOfIgnoreCase(trimmedSql, " FROM ", "SELECT ".length());
      if (index == -1) return null;
      int start = index + " FROM ".length();
      // Example: 'SELECT a FROM t WHERE b = 1' gives sub 't WHERE b = 1' and the result 't'.
      String sub = trimmedSql.substring(start).trim();
      // stop at space
      int end = sub.indexOf(' ');
      if (end == -1) return sub;
      return sub.substring(0, end);
    }
    if (TextUtils.startsWithIgnoreCase(trimmedSql, "DELETE ")) {
      int index = TextUtils.indexOfIgnoreCase(trimmedSql, " FROM ", "DELETE".length());
      if (index == -1) return null;
      int start = index + " FROM ".length();
      String sub = trimmedSql.substring(start).trim();
      // stop at space
      int end = sub.indexOf(' ');
      if (end == -1) return sub;
      return sub.substring(0, end);
    }
    return null;
  }

  /**
   * Compares getColumnName, not the label, case-insensitively over the 1-based column indexes.
   */
  public static boolean columnExists(final ResultSetMetaData metaData, final String columnName) throws SQLException {
    final int columnCount = metaData.getColumnCount();
    for (int i = 1; i <= columnCount; i++) {
      if (metaData.getColumnName(i).equalsIgnoreCase(columnName)) return true;
    }
    return false;
  }

  /**
   * Opens a fresh connection per attempt and loops while SQLRecoverableException is thrown; other
   * SQLExceptions propagate.
   */
  public static boolean columnExists(DataSource dataSource, String tableName, String columnName) throws SQLException {
    while (true) {
      try (Connection connection = dataSource.getConnection()) {
        return columnExists(connection, tableName, columnName);
      } catch (SQLRecoverableException e) {
        if (log.isDebugEnabled()) {
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
        }
      }
    }
  }

  public static boolean columnExists(final Connection connection, final String tableName, final String columnName) throws SQLException {
    try (Statement statement = connection.createStatement()) {
      return columnExists(statement, tableName, columnName);
    }
  }

  /**
   * The WHERE 1 = 2 query returns no rows and is run only to read the result metadata. The table
   * name goes into the SQL text as is, so it must be a valid identifier for the database.
   */
  public static boolean columnExists(final Statement statement, String tableName, final String columnName) throws SQLException {
    try (ResultSet rs = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 2")) {
      return columnExists(rs.getMetaData(), columnName);
    }
  }

  public static boolean tableOrViewExists(DataSource dataSource, String tableOrViewName) throws SQLException {
    for (; ; ) {
      try (Connection connection = dataSource.getConnection()) {
        return tableOrViewExists(connection, tableOrViewName);
      } catch (SQLRecoverableException e) {
        if (log.isDebugEnabled()) {
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
        }
      }
    }
  }

  /**
   * Scans every table and view in the current catalog and schema, comparing TABLE_NAME (column 3)
   * case-insensitively; the scan stops at the first match.
   */
  public static boolean tableOrViewExists(Connection connection, final String tableOrViewName) throws SQLException {
    long checkInterrupted = ThreadUtils.checkInterrupted();
    DatabaseMetaData metaData = connection.getMetaData();
    try (ResultSet result = metaData.getTables(connection.getCatalog(), connection.getSchema(), null, new String[]{"TABLE", "VIEW"})) {
      while (result.next()) {
        checkInterrupted = ThreadUtils.checkInterrupted(checkInterrupted);
        String _tableOrViewName = result.getString(3);
        if (tableOrViewName.equalsIgnoreCase(_tableOrViewName)) return true;
      }
    }
    return false;
  }

  /**
   * Derives host and port from the lower-cased URL. URLs with a 'data source=host,port' property
   * default the port to 1433; Oracle URLs take the host after '@' and the port, defaulting to
   * 1521, between the next two colons; anything else is parsed as a URI after dropping 'jdbc:',
   * with port defaulting to 3306. Any parse failure is rethrown as SQLException naming the URL.
   */
  public static InetSocketAddress getSocketAddress(String jdbcUrl) throws SQLException {
    try {
      String url = jdbcUrl.toLowerCase();
      if (url.startsWith("jdbc:izmado")) {
        // jdbc:izmado:mssqlstub://:1433/;data source=10.1.18.20,1433;database=fromTest;timeout=10
        final String dataSource = TextUtils.getTextBetween(url, "data source=", ";");
        final String portString = TextUtils.rightFrom(dataSource, ',');
        final String host = portString == null ? dataSource : TextUtils.leftFrom(dataSource, ',');
        final int port = portString == null ? 1433 : Integer.parseInt(portString);
        return new InetSocketAddress(host, port);
      } else if (url.startsWith("jdbc:oracle")) {
        final int at = url.indexOf('@');
        final int colon1 = url.indexOf(':', at + 1);
        final int colon2 = url.indexOf(':', colon1 + 1);
        final String host = colon1 == -1 ? url.substring(at + 1) : url.substring(at + 1, colon1);
        // Example: jdbc:oracle:thin:@dbhost:1521:orcl puts colon1 before 1521 and colon2 before
        // orcl, giving host dbhost and port 1521.
        final int port = colon1 == -1 ? 1521 : colon2 == -1 ? Integer.parseInt(url.substring(colon1 + 1)) : Integer.parseInt(url.substring(colon1 + 1, colon2));
        return new InetSocketAddress(host, port);
      } else {
        // jdbc:mysql://localhost:NUM,localhost:NUM2/dbname;parameters
        url = url.substring("jdbc:".length());
        final URI uri = new URI(url);
        int port = uri.getPort();
        if (port == -1) port = 3306;
        return new InetSocketAddress(uri.getHost(), port);
      }
    } catch (Exception e) {
      throw new SQLException("Failed to parse socket address from " + jdbcUrl, e);
    }
  }

  /**
   * Uses column labels, so SQL aliases replace the underlying column names.
   */
  public static String[] getColumnNames(final ResultSetMetaData metaData) throws SQLException {
    final String[] columnNames = new String[metaData.getColumnCount()];
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = metaData.getColumnLabel(i + 1);
    }
    return columnNames;
  }

  /**
   * Lists, in order, the column each '?' placeholder binds to. For INSERT INTO the column list and
   * VALUES list are split on commas and paired by position; missing VALUES, no column list or
   * lists of different length give an empty array. Other statements are tokenised and each '?'
   * takes the operand before the latest operator. Example: 'INSERT INTO t (a, b) VALUES (?, 1)'
   * gives [a].
   */
  public static String[] getParameterNames(final String sql) throws SQLException {
    // do not yet expect the [] syntax on the callers side!
    final ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();
    if (TextUtils.startsWithIgnoreCase(sql, "INSERT INTO")) {
      // Only the exact upper- and lower-case spellings of VALUES are found.
      int valuesIndex = sql.lastIndexOf("VALUES");
      if (valuesIndex == -1) valuesIndex = sql.lastIndexOf("values");
      if (valuesIndex == -1) return Clasz.strings.emptyArray();
      final String parse1 = sql.substring("INSERT INTO".length(), valuesIndex);
      final String parse2 = sql.substring(valuesIndex);
      if (parse1.indexOf('(') == -1) return Clasz.strings.emptyArray(); // might be the case in insert into SELECT
      final String columnNames = TextUtils.getTextBetweenChars(parse1, '(', ')');
      final String values = TextUtils.getTextBetweenChars(parse2, '(', ')');
      final String[] columnArray = TextUtils.split(columnNames, ',');
      final String[] valuesArray = TextUtils.split(values, ',');
      if (columnArray.length != valuesArray.length) return Clasz.strings.emptyArray();
      for (int i = 0; i < valuesArray.length; i++) {
        final String v = valuesArray[i];
        if (v.trim().equals("?")) b.add(columnArray[i].trim());
      }
    } else {

      // Example: 'UPDATE t SET a = ? WHERE b > ?' splits into UPDATE, t, SET, a, =, ?, WHERE, b,
      // >, ?; each operator records the token before it, so the result is [a, b].
      String[] parts = splitSql(sql);
      String previous = parts[0];
      String columnName =null;
      for (int i = 1; i < parts.length; i++) {
        String part = parts[i];
        // Operators do not update previous, so '<=', split into '<' and '=', still maps to the
        // preceding column; IN, BETWEEN and LIKE match only in upper case.
        if (isOperator(part)) { //  =   <   >   IN BETWEEN LIKE
          columnName = previous;
        }
        else {
          if (TextUtils.equals(part, "?")) {
            b.add(columnName);
          }
          previous = part;
        }
      }
    }
    return b.build();
  }

  /**
   * Splits on whitespace and the characters in isSeparator, keeping each non-whitespace separator
   * as its own token and dropping empty tokens. The scan starts at index 1, so the first character
   * stays in the first token even when it is a separator.
   */
  private static String[] splitSql(String str) {
    final List<String> a = new ArrayList<>(10);
    int marker = 0;
    for (int i = 1; i < str.length(); i++) {
      final char ch = str.charAt(i);
      if (isSeparator(ch)) {
        if (i != marker) a.add(str.substring(marker, i));
        if (!Character.isWhitespace(ch)) a.add(Character.toString(ch));
        marker = i + 1;
      }
    }
    // Adds the trailing token when the text does not end in a separator.
    if (marker != str.length()) a.add(str.substring(marker));
    return Clasz.strings.newArrayFrom(a);
  }

  private static boolean isSeparator(final char ch) {
    return Character.isWhitespace(ch)
            || ch == '<' || ch == '>' || ch == '?' || ch == '='
            || ch == '(' || ch == ')' || ch == ',';
  }

  private static boolean isOperator(final  String str) {
    return (str.equals("=") || str.equals("<") || str.equals(">") || str.equals("IN") || str.equals("BETWEEN") || str.equals("LIKE"));
  }

  /**
   * Prepares a query that returns no rows and reads column labels from the statement metadata;
   * drivers that throw there are served by executing the query and reading the result metadata
   * instead. setMaxRows(1) limits that fallback execution.
   */
  public static String[] getColumnNames(final Connection connection, final String sourceTableName) throws SQLException {
    // this code requires the table to be present on the source database
    try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + sourceTableName + " WHERE 1=2")) {
      preparedStatement.setMaxRows(1);
      try {
        return SqlUtils.getColumnNames(preparedStatement.getMetaData());
      } catch (SQLException e) {
        // fall back to the meta data of an executed query
        try (ResultSet rs = preparedStatement.executeQuery()) {
          return SqlUtils.getColumnNames(rs.getMetaData());
        }
      }
    }
  }

  /**
   * Picks a probe query by the connection class's simple name: Oracle needs FROM DUAL and Firebird
   * a real system table, while others accept a bare SELECT 1. A broken connection shows up as the
   * SQLException from executing it.
   */
  public static void testConnection(final Connection conn) throws SQLException {
    String select;
    final String className = conn.getClass().getSimpleName();
    if (className.contains("Oracle")) select = "SELECT 1 FROM DUAL";
    else if (className.contains("Firebird") || className.contains("FBConnection")) select = "SELECT FIRST 1 * FROM RDB$RELATIONS";
    else select = "SELECT 1";
    try (Statement statement = conn.createStatement()) {
      statement.executeQuery(select).close();
    }
  }

  /**
   * Returns the first column of the first row, or null when the query yields no rows; further rows
   * and columns are ignored.
   */
  public static Object executeFunction(Connection connection, String sqlFunction) throws SQLException {
    try (Statement statement = connection.createStatement()) {
      try (ResultSet rs = statement.executeQuery(sqlFunction)) {
        if (!rs.next()) return null;
        return rs.getObject(1);
      }
    }
  }

  /**
   * Loads the class through the given loader and returns the instance DriverManager holds for it,
   * so the driver must register itself when its class loads. Throws RuntimeException when the
   * class is missing, is not a Driver, or no registered instance is found.
   */
  public static Driver loadDriver(final ClassLoader classLoader, final String driverName) {
    // clear environment property to prevent failing jdbc driver registrations
    System.getProperties().remove("jdbc.drivers");

    try {
      final Class driverClasz = ClassUtils.loadClass(classLoader, driverName);
      if (!Driver.class.isAssignableFrom(driverClasz))
        throw new RuntimeException(driverName + " is not a jdbc driver");
      final Driver registeredDriver = getDriver(driverClasz);
      if (registeredDriver == null) {
        // The old Oracle class name gets a message pointing to the newer class.
        if (TextUtils.equals(driverName, "oracle.jdbc.driver.OracleDriver"))
          throw new RuntimeException("Specify oracle.jdbc.OracleDriver instead of oracle.jdbc.driver.OracleDriver since Oracle 9");
        throw new RuntimeException("Registration of jdbc driver failed " + driverName);
      }
      return registeredDriver;
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Lazily filled reference to DriverManager's private registeredDrivers list, read by reflection
   * in getDriver and kept for later calls.
   */
  private static CopyOnWriteArrayList registeredDrivers = null;

  /**
   * Cached reflective handle to the 'driver' field of DriverManager's registry entries, taken from
   * the class of the first entry seen.
   */
  private static Field driverField = null;

  /**
   * First looks for an instance of exactly this class in DriverManager.getDrivers, which only
   * lists drivers the caller's class loader may use. If none matches, it reads DriverManager's
   * private registry list and the driver inside each entry by reflection; it returns null when
   * those fields do not exist in the running platform.
   */
  private static Driver getDriver(final Class driverClasz) {
    final Enumeration<Driver> drivers = DriverManager.getDrivers();
    // first try normal way to get driver
    while (drivers.hasMoreElements()) {
      Driver driver = drivers.nextElement();
      if (driver.getClass() == driverClasz) return driver;
    }
    if (registeredDrivers == null) {
      try {
        Field field = DriverManager.class.getDeclaredField("registeredDrivers");
        field.setAccessible(true);
        registeredDrivers = (CopyOnWriteArrayList) field.get(null);
      } catch (NoSuchFieldException e) {
        return null;
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    for (Object o : registeredDrivers) {
      if (driverField == null) {
        try {
          driverField = o.getClass().getDeclaredField("driver");
        } catch (NoSuchFieldException e) {
          return null;
        }
        driverField.setAccessible(true);
      }
      try {
        final Driver driver = (Driver) driverField.get(o);
        if (driver.getClass() != driverClasz) continue;
        return driver;
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  /**
   * Rewrites SQL containing optional parts in square brackets. Each bracket holds either one
   * column expression, kept if the column exists in the table metadata and emptied otherwise, or a
   * pair written [x][y] of which exactly one column must exist and is kept. Removed names go to
   * selectColumnsWhereRemoved for brackets before FROM in a SELECT, and to
   * updateColumnsWhereRemoved otherwise. Both or neither column of a pair existing throws
   * SQLException.
   */
  public static String removeNonExistingOptionalColumns(final String sql, final ExtendedDataSource dataSource, final List<String> updateColumnsWhereRemoved, List<String> selectColumnsWhereRemoved) throws SQLException {
    if (!sql.contains("[")) return sql;
    final String tableName = getSqlStatementTableName(sql);
    if (tableName == null) throw new SQLException("Failed extract table name from sql " + sql);
    // Joins each pair into one tag, so getOptionalParts and replaceTags see one part per pair.
    final String sqlWithoutConsecutiveLBracketPlaceholdersAndRBrackets = replaceDoubleBracketsWithNullChars(sql);
    final String[] optionalParts = getOptionalParts(sqlWithoutConsecutiveLBracketPlaceholdersAndRBrackets);
    // Parts with an index below this count lie in the SELECT list.
    final int offset = countOptionalSelectColumns(sqlWithoutConsecutiveLBracketPlaceholdersAndRBrackets);
    MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
    // A table without columns throws here rather than letting every optional part be removed.
    if (metaData.getColumnCount()==0) throw new SQLException(String.format("Table %s has no columns", tableName));
    for (int i = 0; i < optionalParts.length; i++) {
      final String optionalPart = optionalParts[i];
      final int splitter = optionalPart.indexOf('\0');
      if (splitter==-1) { // no OR part
        final String columnName = getColumnName(optionalPart);
        final boolean columnExists = metaData.containsColumn(columnName);
        if (!columnExists) {
          optionalParts[i] = "";
          if (i<offset) selectColumnsWhereRemoved.add(columnName); else updateColumnsWhereRemoved.add(columnName);
        }
      }
      else {
        String leftColumnName = optionalPart.substring(0, splitter);
        leftColumnName = getColumnName(leftColumnName);
        final boolean leftColumnExists = metaData.containsColumn(leftColumnName);
        // The pair separator is two NUL characters, hence the skip of 2.
        String rightColumnName = optionalPart.substring(splitter+2);
        rightColumnName = getColumnName(rightColumnName);
        final boolean rightColumnExists = metaData.containsColumn(rightColumnName);
        if (leftColumnExists && rightColumnExists) throw new SQLException(String.format("Only one of the columns %s and %s should exist in table %s, not both", leftColumnName, rightColumnName, tableName));
        else if (leftColumnExists) {
          optionalParts[i] = optionalPart.substring(0, splitter);
          if (i<offset) selectColumnsWhereRemoved.add(rightColumnName); else updateColumnsWhereRemoved.add(rightColumnName);
        }
        else if (rightColumnExists) {
          optionalParts[i] = optionalPart.substring(splitter+2);
          if (i<offset) selectColumnsWhereRemoved.add(leftColumnName); else updateColumnsWhereRemoved.add(leftColumnName);
        }
        else throw new SQLException(String.format("One of the columns %s and %s should exist in table %s, available columns %s", leftColumnName, rightColumnName, tableName, TextUtils.join(getColumnNames(metaData), ',')));
      }
    }
    try {
      final int[] index = new int[]{0};
      // replaceTags visits the tags in the same order as getOptionalParts, so a running index maps
      // each tag to its rewritten text. Example: 'UPDATE t SET a = 1[, b = ?]' on a table without
      // b becomes 'UPDATE t SET a = 1' and adds b to updateColumnsWhereRemoved.
      return TextUtils.replaceTags(sqlWithoutConsecutiveLBracketPlaceholdersAndRBrackets, '[', ']', tag -> optionalParts[index[0]++]);
    } catch (ParseException e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Replaces '][' with two NUL characters where letters sit on both sides, marking an alternative
   * pair such as [a][b] as a single tag.
   */
  private static String replaceDoubleBracketsWithNullChars(String sql) {
    final char[] cs = sql.toCharArray();
    for (int i = 1; i < cs.length - 1; i++) {
      if (cs[i] == ']' && cs[i+1] =='[' && Character.isLetter(cs[i-1]) && Character.isLetter(cs[i + 2])) {
        cs[i] = '\0';
        cs[i+1] = '\0';
      }
    }
    return new String(cs);
  }

  /**
   * Counts '[' before the first FROM, or in the whole text without FROM, for SQL starting with
   * upper-case SELECT; other statements give 0, so all their removals count as update columns.
   */
  private static int countOptionalSelectColumns(final String sqlWithoutConsecutiveLBracketPlaceholders) {
    if (!sqlWithoutConsecutiveLBracketPlaceholders.startsWith("SELECT")) return 0;
    String selectPart = sqlWithoutConsecutiveLBracketPlaceholders.substring(0, MathUtils.defaultIfNegative(sqlWithoutConsecutiveLBracketPlaceholders.indexOf("FROM"), sqlWithoutConsecutiveLBracketPlaceholders::length));
    return TextUtils.countChar(selectPart, '[');
  }

  /**
   * Reduces an optional fragment to its column name: cuts before the first comparison operator,
   * BETWEEN or IN, then strips a leading comma, AND or OR and a trailing comma. Example: ' AND
   * price >= ?' is cut at '=' to ' AND price >', then at '>', trimmed, and loses AND, giving
   * 'price'.
   */
  private static String getColumnName(final String sql) {
    String str = sql;
    if (str.contains("=")) str = TextUtils.leftFrom(str, '=');
    assert str != null;
    if (str.contains("<>")) str = TextUtils.leftFrom(str, '<');
    assert str != null;
    if (str.contains("<")) str = TextUtils.leftFrom(str, '<');
    assert str != null;
    if (str.contains(">")) str = TextUtils.leftFrom(str, '>');
    assert str != null;
    if (str.contains("BETWEEN")) str = str.substring(0, str.indexOf("BETWEEN"));
    if (str.contains("IN")) str = str.substring(0, str.indexOf("IN"));
    str = str.trim();
    if (str.startsWith(",")) str = str.substring(1);
    if (str.startsWith("AND")) str = str.substring("AND".length());
    if (str.startsWith("OR")) str = str.substring("OR".length());
    if (str.endsWith(",")) str = str.substring(0, str.length()-1);
    str = str.trim();
    return str;
  }

  /**
   * Collects each bracketed tag's text in order by running replaceTags with a translator that
   * records and returns it unchanged; the rewritten text is discarded. A ParseException from
   * replaceTags is rethrown as SQLException with its message.
   */
  private static String[] getOptionalParts(final String sqlWithoutConsecutiveLBracketPlaceholders) throws SQLException {
    final ArrayBuilder<String> arrayBuilder = Clasz.strings.newArrayBuilder();
    Translator translator = tag -> {
      arrayBuilder.add(tag);
      return tag;
    };
    try {
      TextUtils.replaceTags(sqlWithoutConsecutiveLBracketPlaceholders, '[', ']', translator);
      return arrayBuilder.build();
    } catch (ParseException e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Completes an upper-case INSERT that has a column list but no VALUES clause with a VALUES list
   * of '?' placeholders, one more than the commas in the whole statement. Example: 'INSERT INTO t
   * (a, b)' has one comma and so gets two placeholders.
   */
  public static String addInsertValuesPartWhenMissing(final String sql) {
    if (!sql.startsWith("INSERT")) return sql;
    int endColumnNamesDefinition = sql.indexOf(")");
    // Math.max keeps substring valid when there is no ')', in which case the whole text is
    // searched for VALUES.
    String substring = sql.substring(Math.max(0, endColumnNamesDefinition));
    if (substring.contains("VALUES")) return sql;
    final int columnCount = TextUtils.countChar(sql, ',');
    String[] v = new String[columnCount+1];
    Arrays.fill(v, "?");
    return sql + " VALUES (" + TextUtils.join(v, ',', '\0') + ")";
  }

  /**
   * Converts the CSV to dBase bytes in memory, reads them back through a DBaseFileReader with GMT
   * as the time zone, and loads them into one table of a new single-connection database.
   */
  public static ExtendedDataSource createMemoryDatabaseFromCsvFile(File csvFile, String tableName) throws Exception {

    final ExtendedDataSource dataSource = new HyperExtendedDataSource.Builder().setConnectionCount(1).setCreateIfNotExist(true).create();
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    DBaseUtils.convertCsvToDBase(csvFile, Charset.defaultCharset(), outputStream, "dummy.dbz", DBaseUtils.DEFAULT_CHARSET);
    final DBaseFileReader reader = new DBaseFileReader(new ByteArrayInputStream(outputStream.toByteArray()), "dummy.dbz", Charset.defaultCharset(), TimeZoneUtils.GMT);
    createTableFromDbaseFile(reader, tableName, dataSource);
    return dataSource;
  }

  /**
   * Creates the table from the dBase column metadata, then copies every row through an INSERT
   * whose parameters are named after the dBase fields. dataSource.execute supplies the connection
   * and prepared statement; batches are sent when the buffer fills and once more at the end, then
   * committed.
   */
  public static void createTableFromDbaseFile(final DBaseFileReader dbaseFileReader, final String tableName, final ExtendedDataSource dataSource) throws Exception {
    try (final ExtendedResultSet rs = new DBaseResultSet(dbaseFileReader)) {
      createTable(tableName, dataSource, rs.getMetaData());
      final BiConsumer<ExtendedConnection, ExtendedPreparedStatement> copyTask = (connection, preparedStatement) -> {
        final MemoryResultSet mrs = new MemoryResultSet(rs);
        while (mrs.next()) {
          // copyRow matches parameter names to column names, so each dBase field lands in its
          // same-named column.
          copyRow(mrs, preparedStatement, new ArrayList<>());
          preparedStatement.addBatch();
          preparedStatement.executeBatchWhenBufferFull();
        }
        preparedStatement.executeBatch();
        connection.commit();
      };
      final String[] fieldNames = Clasz.strings.newArrayFromMapped(dbaseFileReader::getColumn, dbaseFileReader.getColumns(), DBaseColumn::getName);
      String text = "INSERT INTO " + tableName + " (" + TextUtils.join(fieldNames, ", ") + ")";
      dataSource.execute(text, copyTask);
    }
  }

  /**
   * Generates CREATE TABLE text from the metadata with SqlScriptWriter, flushing before the text
   * is read, and runs it through dataSource.commit.
   */
  private static void createTable(final String tableName, final ExtendedDataSource dataSource, final ResultSetMetaData metaData) throws SQLException {
    final StringWriter writer = new StringWriter();
    try (SqlScriptWriter sqlScriptWriter = new SqlScriptWriter(writer)) {
      sqlScriptWriter.writeCreateTable(metaData, tableName);
      sqlScriptWriter.flush();
    }
    String sql = writer.toString();
    dataSource.commit(sql);
  }

  /**
   * Estimates a column's stored size in bytes from its JDBC type. Negative values mark
   * content-dependent sizes: -1 for variable text longer than one character and structured types,
   * -2 for binary and LOB types. Example: a nullable CHAR(10) on DISK gives 1 + (1 + 10) = 12.
   * Unlisted types throw RuntimeException.
   */
  public static int getFieldSize(final ResultSetMetaData metaData, int index, SizeMethod sizeMethod) throws SQLException {
    final int type = metaData.getColumnType(index);
    // isNullable returns 1 (columnNullable) for nullable columns; MEMORY never adds the null byte.
    final int keepNull = sizeMethod == SizeMethod.DISK && metaData.isNullable(index) == 1 ? 1 : 0;
    switch (type) {
      case Types.LONGNVARCHAR:
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
        final long length = metaData.getPrecision(index);
        // A one-character VARCHAR is sized like CHAR(1) and so counts as fixed.
        if (length == 1) return keepNull + sizeOfString(1, sizeMethod);
        return -1;
      case Types.NCHAR:
      case Types.CHAR:
        return keepNull + sizeOfString(metaData.getPrecision(index), sizeMethod);
      case Types.ROWID:
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.REF_CURSOR:
      case Types.TIME_WITH_TIMEZONE:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return keepNull + 8;
      case Types.BIT:
      case Types.NULL:
      case Types.SMALLINT:
      case Types.BOOLEAN:
        return keepNull + 1;
      case Types.TINYINT:
        return keepNull + 2;
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.BLOB:
      case Types.CLOB:
      case Types.NCLOB:
        return -2;  // unknown case, dynamic size
      case Types.NUMERIC:
      case Types.FLOAT:
      case Types.REAL:
        int precision = metaData.getPrecision(index);
        // Precision above 10 is sized as 8 bytes, otherwise 4; e.g. NUMERIC(12) gives 8 and
        // NUMERIC(9) gives 4, plus the null byte.
        return keepNull + (precision > 10 ? 8 : 4);
      case Types.INTEGER:
        return keepNull + 4;
      case Types.DATALINK:
      case Types.OTHER:
      case Types.JAVA_OBJECT:
      case Types.DISTINCT:
      case Types.STRUCT:
      case Types.ARRAY:
      case Types.REF:
      case Types.SQLXML:
        return -1;
      default:
        throw new RuntimeException("Unknown type " + type + " in " + metaData.getColumnLabel(index) + " of table " + metaData.getTableName(index));
    }
  }

  /**
   * DISK counts a length byte plus one byte per character; MEMORY counts a reference plus the
   * MemorySizeUtils estimate of a string of that length.
   */
  private static int sizeOfString(final int length, final SizeMethod sizeMethod) {
    if (sizeMethod == SizeMethod.MEMORY) return MemorySizeUtils.REFERENCE_SIZE + (int) MemorySizeUtils.sizeOfString(length);
    return 1 + length;
  }

  /**
   * Names, from getColumnName rather than the label, of the columns whose getFieldSize is
   * negative.
   */
  public static String[] getDynamicLengthColumns(final ResultSetMetaData metaData, SizeMethod sizeMethod) throws SQLException {
    final ArrayBuilder<String> b = Clasz.strings.newArrayBuilder();
    final int columnCount = metaData.getColumnCount();
    for (int i = 1; i <= columnCount; i++) {
      final int size = SqlUtils.getFieldSize(metaData, i, sizeMethod);
      if (size < 0) b.add(metaData.getColumnName(i));
    }
    return b.build();
  }

  /**
   * Estimates LOB storage: 8 bytes when empty, 58 plus the length below 100, 8 plus one and a half
   * times the length below 4096, and otherwise 8 plus whole 4096-byte pages. Example: 5000 needs 2
   * pages, giving 8 + 8192 = 8200.
   */
  public static int getLobSize(final int length) {
    if (length == 0) return 8;
    if (length < 100) return 8 + 50 + length;
    if (length < 4096) return 8 + length * 3 / 2;
    final int pageSize = 4096;
    final int n = length % pageSize == 0 ? length / pageSize : length / pageSize + 1;
    return 8 + n * pageSize;
  }

  /**
   * Sums only fixed-size columns; dynamic ones, with negative sizes, are skipped, so the result is
   * a lower bound for a row.
   */
  public static long getFixedColumnsRowSize(final MemoryResultSetMetaData metaData, SizeMethod sizeMethod) throws SQLException {
    long rs = 0;
    final int columnCount = metaData.getColumnCount();
    for (int i = 1; i <= columnCount; i++) {
      int size = SqlUtils.getFieldSize(metaData, i, sizeMethod);
      if (size < 0) continue;
      rs += size;
    }
    return rs;
  }

  /**
   * Upper bound for a row: fixed columns add their size, dynamic text columns add the
   * MemorySizeUtils string estimate for their precision, and any other dynamic column, or text
   * with precision 0 or above 100000, returns Long.MAX_VALUE as no usable bound.
   */
  public static long getMaxRowSize(final MemoryResultSetMetaData metaData, SizeMethod sizeMethod) throws SQLException {
    long rs = 0;
    final int columnCount = metaData.getColumnCount();
    for (int i = 1; i <= columnCount; i++) {
      final int type = metaData.getColumnType(i);
      final int size = SqlUtils.getFieldSize(metaData, i, sizeMethod);
      if (size >= 0) rs += size;
      else if (!isTextColumn(type)) return Long.MAX_VALUE;
      else {
        final int length = metaData.getPrecision(i);
        if (length > 100000) return Long.MAX_VALUE;
        if (length == 0) return Long.MAX_VALUE;
        rs += MemorySizeUtils.sizeOfString(length);
      }
    }
    return rs;
  }

  /**
   * Copies one column of the current row to a named parameter, choosing getter and setter by the
   * source column type. Integer types and NUMERIC with scale 0 go through long, FLOAT through
   * float and other numerics through double, each checking wasNull so SQL NULL becomes setNull
   * rather than 0. Binary streams are added to closeables so the caller can close them after use.
   */
  public static void copyField(final ExtendedResultSet resultSet, final String columnName, final ExtendedPreparedStatement preparedStatement, final String statementName, final List<Closeable> closeables) throws SQLException {
    final ResultSetMetaData rsMetaData = resultSet.getMetaData();
    final int columnIndex = resultSet.findColumn(columnName);
    final int columnType = rsMetaData.getColumnType(columnIndex);
    try {
      if (isTextColumn(columnType)) {
        String value = resultSet.getString(columnName);
        preparedStatement.setString(statementName, value);
      } else if (isTimestampColumn(columnType)) {
        long value = resultSet.getTimeStampAsMillis(columnName, Long.MIN_VALUE);
        preparedStatement.setTimestamp(statementName, value);
      } else if (isIntegerColumn(columnType) || (columnType == Types.NUMERIC && rsMetaData.getScale(columnIndex) == 0)) { // numeric without decimals
        long value = resultSet.getLong(columnName);
        if (resultSet.wasNull()) setNull(preparedStatement, columnType, statementName);
        else preparedStatement.setLong(statementName, value);
      } else if (columnType == Types.FLOAT) {
        float value = resultSet.getFloat(columnName);
        if (resultSet.wasNull()) setNull(preparedStatement, Types.FLOAT, statementName);
        else preparedStatement.setFloat(statementName, value);
      } else if (isNumericColumn(columnType)) {
        double value = resultSet.getDouble(columnName);
        if (resultSet.wasNull()) setNull(preparedStatement, columnType, statementName);
        else preparedStatement.setDouble(statementName, value);
      } else if (isBinaryColumn(columnType)) {
        final BlobInputStream inputStream = resultSet.getBinaryStream(columnName);
        if (inputStream == null) {
          // For a null binary value the setNull type is BINARY on VjdbcExtendedStatement and
          // otherwise the type the statement's parameter metadata reports.
          int type = preparedStatement instanceof VjdbcExtendedStatement ? Types.BINARY : preparedStatement.getParameterMetaData().getParameterType(preparedStatement.findParameter(statementName));
          setNull(preparedStatement, type , statementName);
        }
        else {
          closeables.add(inputStream);
          preparedStatement.setBinaryStream(statementName, inputStream);
        }
      } else
        throw new UnsupportedOperationException("Unknown column type " + columnType + " for " + statementName);
    } catch (SQLRecoverableException e) {
      // Rethrown unwrapped so callers that retry on SQLRecoverableException still see that type;
      // other SQLExceptions are wrapped with the parameter and table name.
      throw e;
    } catch (SQLException e) {
      throw new SQLException("Error while copying " + statementName + " for table " + preparedStatement.getTableName() + " " + e.getMessage(), e);
    }
  }

  private static void setNull(final ExtendedPreparedStatement preparedStatement, final int type, final String statementName) throws SQLException {
    preparedStatement.setNull(statementName, type);
  }

  /**
   * Fills each named parameter of the statement from the matching column of the current row;
   * parameters whose column is absent are skipped without being set. Example: PRICE_2 reads column
   * PRICE.
   */
  public static void copyRow(final MemoryResultSet resultSet, final ExtendedPreparedStatement preparedStatement, final List<Closeable> closeables) throws SQLException {
    final UnmodifiableList<String> parameterNames = preparedStatement.getParameterNames();
    final int parameterCount = parameterNames.size();
    for (int i = 0; i < parameterCount; i++) {
      final String name = parameterNames.get(i);
      // parameters ending with _2 or _3 map to the column without that suffix
      final String columnName = !name.endsWith("_2") && !name.endsWith("_3") ? name : name.substring(0, name.length() - 2);
      if (!resultSet.getMetaData().containsColumn(columnName)) continue;
      SqlUtils.copyField(resultSet, columnName, preparedStatement, name, closeables);
    }
  }

  /**
   * Wraps each element in single quotes and joins with commas, e.g. [1, a] gives '1','a'; a null
   * element prints as 'null' and an empty array gives an empty string.
   */
  public static String toCommaSeparatedString(final Object[] objects) {
    final StringBuilder builder = new StringBuilder(10);
    boolean first = true;
    for (final Object o : objects) {
      if (first) first = false;
      else builder.append(',');
      builder.append('\'').append(o).append('\'');
    }
    return builder.toString();
  }

  /**
   * Reads values by column name from the current row, in the order of columnNames.
   */
  public static Object[] getColumnValues(final ExtendedResultSet resultSet, String[] columnNames) throws SQLException {
    final Object[] result = new Object[columnNames.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = resultSet.getObject(columnNames[i]);
    }
    return result;
  }


  /**
   * Splits user and password out of a JDBC URL. Oracle thin URLs carry them as user/password
   * before '@'; PostgreSQL URLs as query parameters after '?' joined by '&'; others as ';'
   * separated properties. When no credentials are found, or parsing throws, the URL is wrapped as
   * is by UrlUserPassword.create(s).
   */
  public static UrlUserPassword parse(String s) {
    Arguments.require.notNull(s);
    try {
      if (s.startsWith("jdbc:oracle:thin:")) {
        int at = s.indexOf('@');
        int slash = s.indexOf('/');
        if (at == "jdbc:oracle:thin:".length()) return UrlUserPassword.create(s);
        if (slash == -1 || slash > at) return UrlUserPassword.create(s);
        String user = s.substring("jdbc:oracle:thin:".length(), slash);
        String password = s.substring(slash + 1, at);
        // Example: jdbc:oracle:thin:usr/pw@host:1521:db gives user usr, password pw and URL
        // jdbc:oracle:thin:@host:1521:db.
        s = "jdbc:oracle:thin:" + s.substring(at);
        return UrlUserPassword.create(s, user, password);
      } else if (s.startsWith("jdbc:postgresql:")) return parseUrl(s, '?', '&');
      else return parseUrl(s, ';', ';');
    } catch (Exception e) {
      return UrlUserPassword.create(s);
    }
  }

  private static UrlUserPassword parseUrl(String str, final char urlSep, final char paramSep) {
    String prefix = str;
    final String paramString =  TextUtils.defaultIfNull(TextUtils.rightFrom(prefix, urlSep), "");
    final String[] parts = TextUtils.split(paramString, paramSep, '\0');
    final LinkedHashMap<String , String> params = new LinkedHashMap<>();
    ObjectArrayUtils.forEachWhere(parts, (String s) -> s.contains("="), (String s) -> params.put(TextUtils.leftFrom(s, '=').trim() , TextUtils.rightFrom(s, '=').trim()));
    final String user = params.remove("user");
    if (user==null) return UrlUserPassword.create(str);
    final String password = params.remove("password");
    final String rest = TextUtils.join(params.entrySet(), e -> e.getKey() + "=" + e.getValue(), paramSep, '\0');
    prefix = TextUtils.leftFrom(prefix, urlSep);
    String newUrl = (rest.isEmpty() ? prefix : prefix + urlSep + rest);
    if (str.endsWith(Character.toString(paramSep))) newUrl += paramSep;
    return UrlUserPassword.create(newUrl, user, password);
  }
}
