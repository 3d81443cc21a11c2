/*
 * Runs a prepared "INSERT INTO table (cols) VALUES (?, ...)" by inserting through an updatable
 * "SELECT cols FROM table" result set instead of sending the SQL. The constructor parses the key's
 * SQL once, and a match makes insertSql non-null. While it is non-null, the supported setters
 * record each value, a type code and an estimated byte length in parallel arrays. execute and
 * executeUpdate later replay those arrays onto a cached result set's insert row, or onto this
 * statement as plain SQL when there is a lot of data. Any other statement passes every call to the
 * superclass.
 */
package nl.ixvodex.libx.msaccess;

import com.inzoom.ado.Properties;
import com.inzoom.jdbcado.JdbcAdoPackageScopeAccessor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.StatementKey;

public class MsAccessExtendedStatement extends DefaultExtendedStatement {
  /**
   * Native connection that the cached insert helpers belong to; isReconnected compares it by
   * identity with the connection's current one.
   */
  private Connection oldNativeConnection = null;
  /**
   * Statement prepared from insertSql on the first insert and reused by later executions until
   * reconnection or close.
   */
  private MsAccessExtendedStatement insertPreparedStatement = null;
  /**
   * Open result set of insertPreparedStatement, kept between executions so each insert skips
   * re-running the SELECT.
   */
  private MsAccessExtendedResultSet insertResultSet = null;
  /**
   * Non-null only when checkInsertSql accepted the SQL, and its value switches every setter and
   * execute method into recording mode. executeInsertStatement nulls it temporarily so calls reach
   * the superclass.
   */
  private String insertSql = null;
  /**
   * The four parameter arrays are parallel and indexed by parameterIndex - 1, with one slot per
   * "?" placeholder. Recorded values are not cleared after execution, so a later execute reuses
   * any parameter that was not set again.
   */
  private Object[] parameterValues;
  /**
   * A value of -1 means the parameter was never set, and executeInsertStatement rejects it.
   */
  private int[] parameterTypes;
  /**
   * Read only for NULL parameters replayed through setNull on the plain-SQL path.
   */
  private int[] parameterSqlTypes;
  /**
   * Estimated byte sizes, summed against the 256 KB threshold to choose between the insert-row
   * path and the plain-SQL path.
   */
  private int[] parameterLengths;
  /**
   * Tracks whether insertResultSet is positioned on its insert row, so moveToInsertRow runs once
   * per insert and close can cancel a pending row.
   */
  private boolean atInsertRow = false;

  /**
   * Type codes stored in parameterTypes, and both updateStatement and updateResultSet switch on
   * the same codes.
   */
  private static final int /*E_DATA_TYPE*/BYTE = 0; // byte
  private static final int /*E_DATA_TYPE*/BIG_DECIMAL = 1; // BigDecimal
  private static final int /*E_DATA_TYPE*/ARRAY = 2; // Array
  private static final int /*E_DATA_TYPE*/BLOB = 3; // Blob
  private static final int /*E_DATA_TYPE*/CLOB = 4; // Clob
  private static final int /*E_DATA_TYPE*/DATE = 5; // Date
  private static final int /*E_DATA_TYPE*/REF = 6; // Ref
  private static final int /*E_DATA_TYPE*/TIME = 7; // Time
  private static final int /*E_DATA_TYPE*/TIMESTAMP = 8; // Timestamp

  private static final int /*E_DATA_TYPE*/DOUBLE = 9; // double
  private static final int /*E_DATA_TYPE*/FLOAT = 10; // float
  private static final int /*E_DATA_TYPE*/INTEGER = 11; // integer

  private static final int /*E_DATA_TYPE*/NULL = 12; // null
  private static final int /*E_DATA_TYPE*/LONG = 13; // long
  private static final int /*E_DATA_TYPE*/SHORT = 14; // short
  private static final int /*E_DATA_TYPE*/BOOLEAN = 15; // boolean
  private static final int /*E_DATA_TYPE*/BYTES = 16; // bytes
  private static final int /*E_DATA_TYPE*/ASCII_STREAM = 17; // ASCII_STREAM
  private static final int /*E_DATA_TYPE*/BINARY_STREAM = 18; // BINARY_STREAM
  private static final int /*E_DATA_TYPE*/CHARACTER_STREAM = 19; // CHARACTER_STREAM
  private static final int /*E_DATA_TYPE*/OBJECT = 20; // OBJECT
  private static final int /*E_DATA_TYPE*/STRING = 21; // STRING

  public MsAccessExtendedStatement(final DefaultExtendedConnection connection, final StatementKey key) throws SQLException {
    super(connection, key);
    // Snapshotted before anything is cached, so the first isReconnected check compares against the
    // connection that was current at creation.
    this.oldNativeConnection = connection.getNativeConnection();
    this.checkInsertSql();
  }

  @Override
  protected MsAccessExtendedResultSet createExtendedResultSet() throws SQLException {
    return new MsAccessExtendedResultSet(this);
  }

  /**
   * Leaves insertSql null, meaning ordinary behavior, unless the SQL is a single-table insert of
   * only placeholders. Example: "INSERT INTO t (a, b) VALUES (?, ?)" yields tableName "t", two
   * fields and two "?" values, so insertSql becomes "SELECT " plus the field list plus " FROM t",
   * and the arrays get two slots.
   */
  private void checkInsertSql() throws SQLException {
    String sql = key.getSql();
    if (sql == null) {
      return;
    }
    // Only the exact all-upper or all-lower prefix qualifies, so a mixed-case "Insert Into" stays
    // a normal statement.
    if (!(sql.startsWith("INSERT INTO") || sql.startsWith("insert into"))) {
      return;
    }
    // The preprocessed text is what gets cut up below, and the substring still skips exactly the
    // 11 characters of "INSERT INTO".
    sql = this.connection.getDataSource().getSqlPreprocessor().process(sql);
    // The last occurrence is used, and the lower-case spelling is tried only when the upper-case
    // one is absent.
    int posValues = sql.lastIndexOf("VALUES");
    if (posValues == -1) posValues = sql.lastIndexOf("values");
    if (posValues == -1) {
      return;
    }
    String sql1 = sql.substring("INSERT INTO".length(), posValues);
    String sql2 = sql.substring(posValues);
    int posBracketOpen = sql1.indexOf('(');
    if (posBracketOpen == -1) {
      return;
    }
    String tableName = sql1.substring(0, posBracketOpen).trim();
    String fieldsSql = TextUtils.getTextBetweenChars(sql1, '(', ')');
    String valuesSql = TextUtils.getTextBetweenChars(sql2, '(', ')');
    String[] fields = TextUtils.split(fieldsSql, ',');
    String[] values = TextUtils.split(valuesSql, ',');
    // Unequal counts of columns and values would break the positional match between parameter i
    // and column i, so the statement is left unchanged.
    if (fields.length != values.length) {
      return;
    }
    int valueCount = 0;
    for (int i = 0; i < values.length; ++i) {
      // A literal value in the VALUES list disqualifies the statement, because every column must
      // be fed from a recorded parameter.
      if (!values[i].trim().equals("?")) {
        return;
      }
      ++valueCount;
    }
    this.insertSql = "SELECT " + fieldsSql + " FROM " + tableName;
    this.parameterValues = new Object[valueCount];
    this.parameterTypes = new int[valueCount];
    this.parameterSqlTypes = new int[valueCount];
    this.parameterLengths = new int[valueCount];
    // Marks every parameter as unset until a setter fills it.
    Arrays.fill(this.parameterTypes, -1);
  }

  /**
   * Validates that every parameter was set, then inserts one row by one of two routes. Large data
   * is bound to this statement and its original INSERT is executed. Otherwise the values are
   * written into the cached SELECT result set's insert row and insertRow is called.
   */
  private void executeInsertStatement() throws SQLException {
    for (int i = 0; i < parameterValues.length; ++i) {
      if (parameterTypes[i] == -1) {
        throw new SQLException("Parameter " + i + " not set for prepared statement:" + super.getKey().getSql());
      }
    }
    // more than 256 Kb of parameter data is executed as a plain insert statement
    // instead of using move to insert row
    if (IntArrayUtils.sum(this.parameterLengths) > (1024 * 256)) {
      final String insertSql = this.insertSql;
      try {
        // With insertSql null, the replayed setters and execute() below go straight to the
        // superclass and bind real parameters to the INSERT. The finally block restores recording
        // mode even when binding or execution throws.
        this.insertSql = null;
        for (int i = 0; i < parameterValues.length; ++i) {
          this.updateStatement(i + 1, this.parameterTypes[i], this.parameterLengths[i], this.parameterValues[i]);
        }
        // Here execute() skips the listener, which executeUpdate or execute has already notified
        // once.
        this.execute();
      } finally {
        this.insertSql = insertSql;
      }
      return;
    }
    // After a reconnection the cached objects belong to the old native connection, so they are
    // discarded and rebuilt on the new one.
    if (isReconnected()) {
      insertPreparedStatement = null;
      insertResultSet = null;
      oldNativeConnection = connection.getNativeConnection();
      atInsertRow = false;
    }
    if (insertPreparedStatement == null) {
      // The helper's SQL is a SELECT, so its own checkInsertSql leaves it a normal statement. The
      // cast expects the connection to hand back this class.
      insertPreparedStatement = (MsAccessExtendedStatement) connection.prepareStatement(insertSql,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    }
    if (insertResultSet == null) {
      insertResultSet = (MsAccessExtendedResultSet) insertPreparedStatement.executeQuery();
    }
    ResultSet rs = insertResultSet;
    if (!atInsertRow) {
      rs.moveToInsertRow();
      atInsertRow = true;
    }
    for (int i = 0; i < parameterValues.length; ++i) {
      // Column i + 1 matches parameter i + 1 because the SELECT lists the fields in the same order
      // as the placeholders.
      updateResultSet(insertResultSet, i + 1, this.parameterTypes[i], parameterLengths[i], parameterValues[i]);
    }
    rs.insertRow();
    // Cleared after each insert, so the next execution moves to a fresh insert row.
    atInsertRow = false;
  }

  /**
   * Replays one recorded parameter onto this statement. It is only called while insertSql is null,
   * so each set call reaches the superclass, and unboxing reverses the boxing the setters did.
   */
  private void updateStatement(final int parameterIndex, final int parameterType, final int parameterLength,
      final Object x) throws SQLException {
    switch (parameterType) {
    case BYTE: {
      this.setByte(parameterIndex, ((Byte) x).byteValue());
      return;
    }
    case BIG_DECIMAL: {
      this.setBigDecimal(parameterIndex, (BigDecimal) x);
      return;
    }
    case ARRAY: {
      this.setArray(parameterIndex, (Array) x);
      return;
    }
    case BLOB: {
      this.setBlob(parameterIndex, (Blob) x);
      return;
    }
    case CLOB: {
      this.setClob(parameterIndex, (Clob) x);
      return;
    }
    case DATE: {
      this.setDate(parameterIndex, (Date) x);
      return;
    }
    case REF: {
      this.setRef(parameterIndex, (Ref) x);
      return;
    }
    case TIME: {
      this.setTime(parameterIndex, (Time) x);
      return;
    }
    case TIMESTAMP: {
      this.setTimestamp(parameterIndex, (Timestamp) x);
      return;
    }

    case DOUBLE: {
      this.setDouble(parameterIndex, ((Double) x).doubleValue());
      return;
    }
    case FLOAT: {
      this.setFloat(parameterIndex, ((Float) x).floatValue());
      return;
    }
    case INTEGER: {
      this.setInt(parameterIndex, ((Integer) x).intValue());
      return;
    }

    case NULL: {
      // Converts the 1-based index back to the array slot to recover the SQL type given to
      // setNull.
      this.setNull(parameterIndex, this.parameterSqlTypes[parameterIndex - 1]);
      return;
    }
    case LONG: {
      this.setLong(parameterIndex, ((Long) x).longValue());
      return;
    }
    case SHORT: {
      this.setShort(parameterIndex, ((Short) x).shortValue());
      return;
    }
    case BOOLEAN: {
      this.setBoolean(parameterIndex, ((Boolean) x).booleanValue());
      return;
    }
    case BYTES: {
      this.setBytes(parameterIndex, (byte[]) x);
      return;
    }
    case ASCII_STREAM: {
      this.setAsciiStream(parameterIndex, (InputStream) x, parameterLength);
      return;
    }
    case BINARY_STREAM: {
      this.setBinaryStream(parameterIndex, (InputStream) x, parameterLength);
      return;
    }
    case CHARACTER_STREAM: {
      this.setCharacterStream(parameterIndex, (Reader) x, parameterLength);
      return;
    }
    case OBJECT: {
      this.setObject(parameterIndex, x);
      return;
    }
    case STRING: {
      final String string = (String) x;
      this.setString(parameterIndex, string);
      return;
    }
      // Reached only for a code outside the defined set, since unset (-1) slots are rejected
      // before replay.
      default: throw new RuntimeException();
    }
  }

  /**
   * Writes one recorded parameter into a result set column. It mirrors updateStatement code for
   * code, so adding a type means extending both switches.
   */
  private static void updateResultSet(final ResultSet rs, final int parameterIndex, final int parameterType, final int parameterLength,
                                      final Object x) throws SQLException {
    switch (parameterType) {
      case BYTE: {
        rs.updateByte(parameterIndex, ((Byte) x).byteValue());
        return;
      }
      case BIG_DECIMAL: {
        rs.updateBigDecimal(parameterIndex, (BigDecimal) x);
        return;
      }
      case ARRAY: {
        rs.updateArray(parameterIndex, (Array) x);
        return;
      }
      case BLOB: {
        rs.updateBlob(parameterIndex, (Blob) x);
        return;
      }
      case CLOB: {
        rs.updateClob(parameterIndex, (Clob) x);
        return;
      }
      case DATE: {
        rs.updateDate(parameterIndex, (Date) x);
        return;
      }
      case REF: {
        rs.updateRef(parameterIndex, (Ref) x);
        return;
      }
      case TIME: {
        rs.updateTime(parameterIndex, (Time) x);
        return;
      }
      case TIMESTAMP: {
        rs.updateTimestamp(parameterIndex, (Timestamp) x);
        return;
      }

      case DOUBLE: {
        rs.updateDouble(parameterIndex, ((Double) x).doubleValue());
        return;
      }
      case FLOAT: {
        rs.updateFloat(parameterIndex, ((Float) x).floatValue());
        return;
      }
      case INTEGER: {
        rs.updateInt(parameterIndex, ((Integer) x).intValue());
        return;
      }

      case NULL: {
        // updateNull needs no SQL type, so parameterSqlTypes is not consulted on this path.
        rs.updateNull(parameterIndex);
        return;
      }
      case LONG: {
        rs.updateLong(parameterIndex, ((Long) x).longValue());
        return;
      }
      case SHORT: {
        rs.updateShort(parameterIndex, ((Short) x).shortValue());
        return;
      }
      case BOOLEAN: {
        rs.updateBoolean(parameterIndex, ((Boolean) x).booleanValue());
        return;
      }
      case BYTES: {
        rs.updateBytes(parameterIndex, (byte[]) x);
        return;
      }
      case ASCII_STREAM: {
        rs.updateAsciiStream(parameterIndex, (InputStream) x, parameterLength);
        return;
      }
      case BINARY_STREAM: {
        rs.updateBinaryStream(parameterIndex, (InputStream) x, parameterLength);
        return;
      }
      case CHARACTER_STREAM: {
        rs.updateCharacterStream(parameterIndex, (Reader) x, parameterLength);
        return;
      }
      case OBJECT: {
        rs.updateObject(parameterIndex, x);
        return;
      }
      case STRING: {
        rs.updateString(parameterIndex, (String) x);
        return;
      }
      default: throw new RuntimeException();
    }
  }

  private boolean isReconnected() {
    return this.oldNativeConnection != this.connection.getNativeConnection();
  }

  private void setParameter(final int type, final int parameterIndex, final Object value, final int length)
      throws SQLException {
    // An index above the placeholder count is rejected here. An index of 0 or below fails with an
    // ArrayIndexOutOfBoundsException on the array writes instead.
    if (parameterIndex > parameterValues.length) {
      throw new SQLException("Specified parameter index " + parameterIndex + " not in prepared statement sql:" + value
          + ':' + super.getKey().getSql());
    }
    final int i = parameterIndex - 1;
    this.parameterTypes[i] = type;
    this.parameterValues[i] = value;
    // Setting the same index again overwrites the earlier value, type and length.
    this.parameterLengths[i] = length;
  }

  public void close() throws SQLException {
    if (super.isClosed()) {
      return;
    }
    // A pending insert row is cancelled before its result set closes. After a reconnection the
    // cached objects belong to the old connection and are not touched.
    if (this.insertResultSet != null && !this.isReconnected()) {
      if (atInsertRow) {
        this.insertResultSet.cancelInsertRow();
        atInsertRow = false;
      }
      this.insertResultSet.close();
      this.insertResultSet = null;
    }
    if (this.insertPreparedStatement != null && !this.isReconnected()) {
      this.insertPreparedStatement.close();
      this.insertPreparedStatement = null;
    }
    super.close();
  }

  public boolean execute() throws SQLException {
    if (this.insertSql == null) {
      return super.execute();
    }
    this.connection.getDataSource().getExecuteUpdateListener().beforeExecute(this);
    this.executeInsertStatement();
    // The insert produces no result set, so false is returned, as JDBC expects for an update.
    return false;
  }

  public int executeUpdate() throws SQLException {
    if (this.insertSql == null) {
      return super.executeUpdate();
    }
    this.connection.getDataSource().getExecuteUpdateListener().beforeExecute(this);
    this.executeInsertStatement();
    // Reports one row, because each execution inserts exactly one row on either route.
    return 1;
  }

  public void setByte(final int parameterIndex, final byte x) throws SQLException {
    if (this.insertSql == null) {
      super.setByte(parameterIndex, x);
    } else {
      // The estimated length is 1 byte, used only for the threshold sum.
      this.setParameter(BYTE, parameterIndex, new Byte(x), 1);
    }
  }

  public void setBigDecimal(final int parameterIndex, final BigDecimal x) throws SQLException {
    if (this.insertSql == null) {
      super.setBigDecimal(parameterIndex, x);
    } else {
      // A BigDecimal is counted as 8 bytes whatever its precision.
      this.setParameter(BIG_DECIMAL, parameterIndex, x, 8);
    }
  }

  public void setURL(final int parameterIndex, final URL x) throws SQLException {
    if (this.insertSql == null) {
      super.setURL(parameterIndex, x);
    } else {
      // URLs have no type code, so recording mode rejects them.
      throw new SQLException("NOT SUPPORTED");
    }
  }

  public void setArray(final int i, final Array x) throws SQLException {
    if (this.insertSql == null) {
      super.setArray(i, x);
    } else {
      // Counted as 1000000, which always pushes the execution onto the plain-SQL route.
      this.setParameter(ARRAY, i, x, 1000000);
    }
  }

  public void setBlob(final int i, final Blob x) throws SQLException {
    if (this.insertSql == null) {
      super.setBlob(i, x);
    } else {
      // A null Blob counts as 0 bytes, and its length is narrowed to int for the threshold sum.
      this.setParameter(BLOB, i, x, (int) (x == null ? 0 : x.length()));
    }
  }

  public void setClob(final int i, final Clob x) throws SQLException {
    if (this.insertSql == null) {
      super.setClob(i, x);
    } else {
      this.setParameter(CLOB, i, x, (int) (x == null ? 0 : x.length()));
    }
  }

  public void setDate(final int parameterIndex, final Date x) throws SQLException {
    if (this.insertSql == null) {
      super.setDate(parameterIndex, x);
    } else {
      this.setParameter(DATE, parameterIndex, x, 8);
    }
  }

  public void setRef(final int i, final Ref x) throws SQLException {
    if (this.insertSql == null) {
      super.setRef(i, x);
    } else {
      this.setParameter(REF, i, x, 4);
    }
  }

  public void setTime(final int parameterIndex, final Time x) throws SQLException {
    if (this.insertSql == null) {
      super.setTime(parameterIndex, x);
    } else {
      this.setParameter(TIME, parameterIndex, x, 8);
    }
  }

  public void setTimestamp(final int parameterIndex, final Timestamp x) throws SQLException {
    if (this.insertSql == null) {
      super.setTimestamp(parameterIndex, x);
    } else {
      this.setParameter(TIMESTAMP, parameterIndex, x, 8);
    }
  }

  public void setDouble(final int parameterIndex, final double x) throws SQLException {
    if (this.insertSql == null) {
      super.setDouble(parameterIndex, x);
    } else {
      this.setParameter(DOUBLE, parameterIndex, new Double(x), 8);
    }
  }

  public void setFloat(final int parameterIndex, final float x) throws SQLException {
    if (this.insertSql == null) {
      super.setFloat(parameterIndex, x);
    } else {
      this.setParameter(FLOAT, parameterIndex, new Float(x), 8);
    }
  }

  public void setInt(final int parameterIndex, final int x) throws SQLException {
    if (this.insertSql == null) {
      super.setInt(parameterIndex, x);
    } else {
      this.setParameter(INTEGER, parameterIndex, new Integer(x), 4);
    }
  }

  /**
   * In recording mode, the SQL type is stored beside the NULL marker so the plain-SQL route can
   * pass it back to setNull.
   */
  public void setNull(final int parameterIndex, final int sqlType) throws SQLException {
    if (this.insertSql == null) {
      super.setNull(parameterIndex, sqlType);
    } else {
      this.setParameter(NULL, parameterIndex, null, 0);
      this.parameterSqlTypes[parameterIndex - 1] = sqlType;
    }
  }

  public void setLong(final int parameterIndex, final long x) throws SQLException {
    if (this.insertSql == null) {
      super.setLong(parameterIndex, x);
    } else {
      this.setParameter(LONG, parameterIndex, new Long(x), 8);
    }
  }

  public void setShort(final int parameterIndex, final short x) throws SQLException {
    if (this.insertSql == null) {
      super.setShort(parameterIndex, x);
    } else {
      this.setParameter(SHORT, parameterIndex, new Short(x), 2);
    }
  }

  public void setBoolean(final int parameterIndex, final boolean x) throws SQLException {
    if (this.insertSql == null) {
      super.setBoolean(parameterIndex, x);
    } else {
      this.setParameter(BOOLEAN, parameterIndex, new Boolean(x), 1);
    }
  }

  public void setBytes(final int parameterIndex, final byte[] x) throws SQLException {
    if (this.insertSql == null) {
      super.setBytes(parameterIndex, x);
    } else {
      // A null array counts as 0 bytes, and the same length goes to setBlobSize before being
      // recorded.
      final int length = (x == null ? 0 : x.length);
      this.setBlobSize(length);
      this.setParameter(BYTES, parameterIndex, x, length);
    }

  }

  public void setAsciiStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
    if (this.insertSql == null) {
      super.setAsciiStream(parameterIndex, x, length);
    } else {
      // The caller's length serves both as the threshold estimate and as the length passed on
      // replay.
      this.setParameter(ASCII_STREAM, parameterIndex, x, length);
    }
  }

  public void setBinaryStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
    if (this.insertSql == null) {
      super.setBinaryStream(parameterIndex, x, length);
    } else {
      this.setParameter(BINARY_STREAM, parameterIndex, x, length);
    }
  }

  public void setUnicodeStream(final int parameterIndex, final InputStream x, final int length) throws SQLException {
    if (this.insertSql == null) {
      super.setUnicodeStream(parameterIndex, x, length);
    } else {
      throw new SQLException("NOT SUPPORTED");
    }
  }

  public void setCharacterStream(final int parameterIndex, final Reader reader, final int length) throws SQLException {
    if (this.insertSql == null) {
      super.setCharacterStream(parameterIndex, reader, length);
    } else {
      this.setParameter(CHARACTER_STREAM, parameterIndex, reader, length);
    }
  }

  public void setObject(final int parameterIndex, final Object x) throws SQLException {
    if (this.insertSql == null) {
      super.setObject(parameterIndex, x);
    } else {
      // The 1000000 estimate forces the plain-SQL route, so the object is finally bound through
      // super.setObject rather than updateObject.
      this.setParameter(OBJECT, parameterIndex, x, 1000000);
    }
  }

  public void setObject(final int parameterIndex, final Object x, final int targetSqlType) throws SQLException {
    if (this.insertSql == null) {
      super.setObject(parameterIndex, x, targetSqlType);
    } else {
      // The target-type variants have no type code to record, so recording mode rejects them.
      throw new SQLException("NOT SUPPORTED");
    }
  }

  public void setObject(final int parameterIndex, final Object x, final int targetSqlType, final int scale)
      throws SQLException {
    if (this.insertSql == null) {
      super.setObject(parameterIndex, x, targetSqlType, scale);
    } else {
      throw new SQLException("NOT SUPPORTED");
    }
  }

  public void setNull(final int paramIndex, final int sqlType, final String typeName) throws SQLException {
    if (this.insertSql == null) {
      super.setNull(paramIndex, sqlType, typeName);
    } else {
      throw new SQLException("NOT SUPPORTED");
    }
  }

  public void setString(final int parameterIndex, final String x) throws SQLException {
    if (this.insertSql == null) {
      super.setString(parameterIndex, x);
    } else {
      // The estimate is the character count, and a null string counts as 0.
      this.setParameter(STRING, parameterIndex, x, (x == null ? 0 : x.length()));
    }
  }

  /**
   * Reads the ADO command property "Append-Only Rowset" of the native statement through the
   * package-scope accessor.
   */
  public boolean isCreatingInsertOnlyResultSet() throws SQLException {
    final Properties properties = JdbcAdoPackageScopeAccessor.getCommand(
        super.getNativeStatement()).getProperties();
    return properties.getItem("Append-Only Rowset").getBoolean();
  }

  public void setCreatingInsertOnlyResultSet(final boolean v) throws SQLException {
    final Properties properties = JdbcAdoPackageScopeAccessor.getCommand(
        super.getNativeStatement()).getProperties();
    // Sets that same ADO property on the native statement's command.
    properties.getItem("Append-Only Rowset").setBoolean(v);
  }
}
