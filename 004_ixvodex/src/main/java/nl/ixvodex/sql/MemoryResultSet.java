/*
 * Holds a whole JDBC result in memory as one array per column and serves it through the ResultSet
 * cursor, getter and update methods. The constructor picks one storage family per column from its
 * SQL type: int, long, double, timestamp millis, strings, or chunked bytes with optional lazy
 * stream suppliers. Each family marks SQL NULL with a sentinel: NaN, Integer.MIN_VALUE,
 * Long.MIN_VALUE, or a null reference. Rows are appended by calling moveToInsertRow, then column
 * updates, then insertRow; the copying constructors drive that sequence over a source result set.
 * Rows can then be sorted on chosen columns, merged into existing sorted rows, compared on key
 * columns, and sized for memory or disk, while every column access sets a bit that close uses to
 * log columns that were never read.
 */
package nl.ixvodex.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryResultSet implements ExtendedResultSet, MemorySizeProvider {
  public static final Clasz<MemoryResultSet> clasz = Clasz.get(MemoryResultSet.class);
  private static final Logger log = LogManager.getLogger();
  /**
   * Caps how many read errors error() logs before it prints one final message and goes quiet.
   */
  private static final int MAX_ERROR_LOGS = 10;
  private final MemoryResultSetMetaData metaData;
  private final Names columnNames;
  /**
   * For each column index exactly one of doubleValues, longValues, intValues, stringValues,
   * timeStampValues and bytes is non-null, as chosen in the constructor; the getters and updaters
   * find a column's type by testing which array is present. Row r of column i is stored at [i][r].
   */
  private final double[][] doubleValues;
  private final long[][] longValues;
  private final int[][] intValues;
  private final CharSequence[][] stringValues;
  /**
   * Dates, times and timestamps all share this family as epoch milliseconds, with Long.MIN_VALUE
   * meaning SQL NULL.
   */
  private final long[][] timeStampValues;
  /**
   * Per column, per row, a list of byte chunks, or null for SQL NULL. updateBytes,
   * updateBinaryStream and updateBinaryStreamSupplier each clear the matching slot in
   * inputStreamSuppliers (or, for the supplier method, the chunk slot), so each of those writes
   * leaves only one source for a row.
   */
  private final byte[][][][] bytes;
  /**
   * Per-row producers of a blob stream, allocated only for binary columns; getBinaryStream asks
   * the supplier first and falls back to the stored chunks only when the slot is null.
   */
  private final Supplier<BlobInputStream, SQLException>[][] inputStreamSuppliers;
  /**
   * Applied to string values by updateRowFrom and updateString so that equal strings can share one
   * instance; when null, strings are stored as given.
   */
  private final Function<CharSequence, CharSequence, Error> stringDeduplicator;
  /**
   * Zero-based cursor: -1 is before the first row, size is after the last row, and during an
   * insert it points at the row being added.
   */
  private int row = -1;
  /**
   * Number of live rows; the column arrays may be longer, up to capacity, and only the first size
   * entries count.
   */
  private int size = 0;
  /**
   * Number of rows present at the last sort(); insertOrMergeWithExistingSortedRow binary-searches
   * only this prefix, so rows appended after the sort are not matched.
   */
  private int sortedRowCount = 0;
  /**
   * One-based column indices used by the comparator; an empty array signals that sort() has not
   * been called yet.
   */
  private int[] sortedColumns = Clasz.ints.emptyArray();
  /**
   * One-based columns compared by isKeyDifferentFromNextRow; empty until setKeyColumns is called.
   */
  private int[] keyColumns = Clasz.ints.emptyArray();
  private int capacity = 0; // array size
  /**
   * Cursor position saved by moveToInsertRow and restored by insertRow, moveToCurrentRow and the
   * merge method.
   */
  private int oldRow = 0;
  /**
   * Set by the last typed getter from the column's null sentinel; getDate, getTime, getTimestamp
   * and getBigDecimal read it back right after their own getter call.
   */
  private boolean wasNull = false;
  private int errorCount = 0;
  /**
   * Bit c is set once column c (1 to 63) has been read or written; bit 0 and columns above 63 are
   * not tracked.
   */
  private long usedColumns = 0;
  private boolean closed = false;
  /**
   * Reads the sortedColumns field at each comparison rather than capturing it, so the same
   * comparator follows whichever columns the latest sort() stored.
   */
  private final SortUtils.IntComparator comparator = (rowA, rowB) -> MemoryResultSet.this.compare(rowA, rowB, MemoryResultSet.this.sortedColumns);

  /**
   * Creates an empty set from plain metadata, with no string deduplicator, ready for rows added
   * through moveToInsertRow and insertRow.
   */
  public MemoryResultSet(ResultSetMetaData metaData, String sql) throws SQLException {
    this(
        MemoryResultSetMetaData.ensureInMemory(metaData),
        new Names(metaData, Clasz.strings.emptyArray(), sql),
        null);
  }

  /**
   * The constructor that every other one delegates to. It allocates an empty array only for the
   * storage family of each column, and leaves the other families null at that index so the type
   * tests elsewhere work.
   */
  public MemoryResultSet(MemoryResultSetMetaData metaData, Names columnNames, Function<CharSequence, CharSequence, Error> stringDeduplicator) throws SQLException {
    this.metaData = metaData;
    this.columnNames = columnNames;
    this.stringDeduplicator = stringDeduplicator;

    int n = metaData.getColumnCount();

    doubleValues = new double[n][];
    intValues = new int[n][];
    stringValues = new CharSequence[n][];
    longValues = new long[n][];
    timeStampValues = new long[n][];
    bytes = new byte[n][][][];
    inputStreamSuppliers = new Supplier[n][];

    for (int i = 0; i < n; i++) {
      int scale, precision;
      // getColumnType and the other metadata calls are one-based, while the arrays here are
      // zero-based, hence i + 1.
      switch (metaData.getColumnType(i + 1)) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIT:
        case Types.BOOLEAN:
          intValues[i] = Clasz.ints.emptyArray();
          break;
        case Types.NUMERIC:
          scale = metaData.getScale(i + 1);
          precision = metaData.getPrecision(i + 1);
          // Whole NUMERIC values that fit in fewer than 10 digits go to int, wider whole values go
          // to long, and any scale makes them double. For example, NUMERIC(9,0) becomes int,
          // NUMERIC(12,0) becomes long and NUMERIC(10,2) becomes double. getInt range-checks the
          // long case.
          if (scale == 0 && precision < 10) intValues[i] = Clasz.ints.emptyArray();
          else if (scale == 0) longValues[i] = Clasz.longs.emptyArray(); // explicit check int range below
          else doubleValues[i] = Clasz.doubles.emptyArray();
          break;
        case Types.DECIMAL:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
          doubleValues[i] = Clasz.doubles.emptyArray();
          break;
        case Types.BIGINT:
          longValues[i] = Clasz.longs.emptyArray();
          break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NVARCHAR:
        case Types.NCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
          stringValues[i] = Clasz.charSequences.emptyArray();
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          timeStampValues[i] = Clasz.longs.emptyArray();
          break;
        case Types.BLOB:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          bytes[i] = Clasz.jaggedByteArrays.emptyArray();
          inputStreamSuppliers[i] = Supplier.clasz.emptyArray();
          break;
        default:
          // Any SQL type not listed above makes the whole construction fail, rather than leaving a
          // column without storage.
          throw new SQLFeatureNotSupportedException("type: " + metaData.getColumnTypeName(i + 1));
      }
    }
  }

  public MemoryResultSet(ExtendedResultSet resultSet, String sql) throws SQLException {
    this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), resultSet, sql);
  }

  /**
   * Copies every row of resultSet, reading values by column position, so resultSet must have the
   * same column layout as metaData.
   */
  public MemoryResultSet(
      MemoryResultSetMetaData metaData, ExtendedResultSet resultSet, String sql)
      throws SQLException {
    this(metaData, getNames(resultSet, sql), null);
    // Each source row is appended using the same insert protocol that outside callers use.
    while (resultSet.next()) {
      try {
        moveToInsertRow();
        updateRowFrom(resultSet, stringValues.length);
        insertRow();
      } catch (Exception exp) {
        // On failure the half-written row is dropped: the cursor goes back to its saved position
        // and size is decremented, so the next row reuses the slot. error() then logs the failure
        // or rethrows it.
        row = oldRow;
        size--;
        error(exp);
      }
    }
  }

  public MemoryResultSet(ExtendedResultSet resultSet) throws SQLException {
    this(resultSet, rs -> true, null);
  }

  public MemoryResultSet(
      ExtendedResultSet resultSet, Predicate<ExtendedResultSet, SQLException> filter)
      throws SQLException {
    this(resultSet, filter, null);
  }

  /**
   * Copies only the rows for which filter returns true, optionally deduplicating strings. The SQL
   * text is recorded as "unknown sql" for error messages and toString.
   */
  public MemoryResultSet(
      ExtendedResultSet resultSet,
      Predicate<ExtendedResultSet, SQLException> filter,
      Function<CharSequence, CharSequence, Error> stringDeduplicator)
      throws SQLException {
    this(
        MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()),
        getNames(resultSet, "unknown sql"),
        stringDeduplicator);
    while (resultSet.next()) {
      try {
        if (filter.test(resultSet)) {
          moveToInsertRow();
          updateRowFrom(resultSet, stringValues.length);
          insertRow();
        }
      } catch (SQLRecoverableException r) {
        throw r;
      } catch (Exception e) {
        error(e);
      }
    }
  }

  /**
   * Reuses the column names that a DefaultExtendedResultSet already holds, and otherwise builds
   * them from the metadata together with the SQL text.
   */
  public static Names getNames(ExtendedResultSet resultSet, String sql) throws SQLException {
    if (resultSet instanceof DefaultExtendedResultSet)
      return (((DefaultExtendedResultSet) resultSet).getColumnNames());
    return new Names(resultSet.getMetaData(), Clasz.strings.emptyArray(), sql);
  }

  /**
   * Fills the current row (normally the one opened by moveToInsertRow) from the current row of
   * resultSet, one column at a time by position, storing each value in this set's family for that
   * column. Columns are read from 1 to the column count of this set.
   */
  public void updateRowFrom(ExtendedResultSet resultSet, int nColumns) throws SQLException {
    for (int i = 0; i < doubleValues.length; i++) {
      if (doubleValues[i] != null) {
        double value = resultSet.getDouble(i + 1);
        // getDouble cannot by itself tell SQL NULL apart from zero, so wasNull is checked and NULL
        // becomes the NaN sentinel.
        doubleValues[i][row] = resultSet.wasNull() ? Double.NaN : value;
      } else if (intValues[i] != null) {
        // The default-value overloads return the null sentinel directly, so no wasNull check is
        // needed here.
        intValues[i][row] = resultSet.getInt(i + 1, Integer.MIN_VALUE);
      } else if (longValues[i] != null) {
        longValues[i][row] = resultSet.getLong(i + 1, Long.MIN_VALUE);
      } else if (timeStampValues[i] != null) {
        timeStampValues[i][row] = resultSet.getTimeStampAsMillis(i + 1, Long.MIN_VALUE);
      } else if (stringValues[i] != null) {
        String value = resultSet.getString(i + 1);
        stringValues[i][row] =
            stringDeduplicator != null ? stringDeduplicator.apply(value) : value;
      } else if (bytes[i] != null) {
        bytes[i][row] = readChunks(resultSet, i + 1);
      } else throw new RuntimeException();
    }
  }

  /**
   * Fills the current row from resultSet by matching column labels rather than positions, so the
   * source may have fewer columns, or columns in another order. Strings are stored without
   * deduplication.
   */
  public void copyRowFrom(ExtendedResultSet resultSet) throws SQLException {
    ResultSetMetaData rsmd = resultSet.getMetaData();
    int nColumns = rsmd.getColumnCount();
    for (int i = 1; i <= nColumns; i++) {
      // findColumn is one-based, and the arrays are zero-based.
      int column = findColumn(rsmd.getColumnLabel(i)) - 1;
      if (doubleValues[column] != null) {
        doubleValues[column][row] = resultSet.getDouble(i, Double.NaN);
      } else if (intValues[column] != null) {
        intValues[column][row] = resultSet.getInt(i, Integer.MIN_VALUE);
      } else if (longValues[column] != null) {
        longValues[column][row] = resultSet.getLong(i, Long.MIN_VALUE);
      } else if (timeStampValues[column] != null) {
        timeStampValues[column][row] = resultSet.getTimeStampAsMillis(i, Long.MIN_VALUE);
      } else if (stringValues[column] != null) {
        stringValues[column][row] = resultSet.getString(i);
      } else if (bytes[column] != null) {
        bytes[column][row] = readChunks(resultSet, i);
      } else throw new RuntimeException();
    }
  }

  /**
   * Reads a whole binary column value into memory as chunks, or returns null when the column has
   * no stream. The stream is closed by try-with-resources.
   */
  protected byte[][] readChunks(ExtendedResultSet resultSet, int column) throws SQLException {
    try (BlobInputStream in = resultSet.getBinaryStream(column)) {
      if (in == null) return null;
      else return in.getChunks();
    } catch (IORecoverableException e) {
      throw new SQLRecoverableException(e);
    } catch (IOException ex) {
      throw new SQLException(ex);
    }
  }

  @Override
  public boolean next() {
    // Once past the end the cursor stays at size. For example, with size 2 the calls move row from
    // -1 to 0 (true), then to 1 (true), then to 2 (false), and any further calls return false
    // without moving.
    if (row == size) return false;
    row++;
    return row < size;
  }

  @Override
  public void close() {
    // A second close does nothing, so the unused-column warning is logged at most once.
    if (closed) return;
    closed = true;
    logWarningUnusedColumns();
  }

  /**
   * Logs the labels of columns that were never accessed. It stays silent when there are no rows or
   * when nothing was read at all.
   */
  private void logWarningUnusedColumns() {
    if (size == 0) return;
    if (usedColumns == 0) return;
    StringJoiner names = null;
    // Only columns 1 to 63 have a bit in usedColumns. For example, with three columns where only 1
    // and 3 were read, usedColumns is binary 1010, so column 2 is reported.
    int nColumns = Math.min(63, metaData.getColumnCount());
    for (int c = 1; c <= nColumns; c++)
      if ((usedColumns & (1L << c)) == 0) {
        if (names == null) names = StringJoiner.newSkipMissing(",");
        names.add(metaData.getColumnLabel(c));
      }
    if (names == null) return;
    log.warn("Inefficient sql. Remove not used %s from %s", names, this);
  }

  @Override
  public boolean wasNull() {
    return wasNull;
  }

  @Override
  public String getString(int column) throws SQLException {
    markColumnUsed(column);
    CharSequence[] values = this.stringValues[column - 1];
    if (values == null)
      throw new SQLException(metaData.getColumnLabel(column) + " not a string");
    // Reads at the current cursor; outside 0 to size-1, the index may fall outside the array or
    // hit a stale slot beyond size.
    CharSequence value = values[row];
    wasNull = value == null;
    return value == null ? null : value.toString();
  }

  @Override
  public boolean getBoolean(int column) throws SQLException {
    // A NULL int reads as the default 0, so NULL gives false.
    return getInt(column) != 0;
  }

  @Override
  public byte getByte(int column) throws SQLException {
    return getByte(column, (byte) 0);
  }

  @Override
  public short getShort(int column) throws SQLException {
    return getShort(column, (short) 0);
  }

  @Override
  public int getInt(int column) throws SQLException {
    return getInt(column, 0);
  }

  @Override
  public long getLong(int column) throws SQLException {
    return getLong(column, 0);
  }

  @Override
  public float getFloat(int column) throws SQLException {
    return (float) getDouble(column);
  }

  @Override
  public double getDouble(int column) throws SQLException {
    return getDouble(column, 0);
  }

  @Override
  @SuppressWarnings("deprecation")
  public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
    return new BigDecimal(getInt(column));
  }

  @Override
  public byte[] getBytes(int column) throws SQLException {
    markColumnUsed(column);
    byte[][][] chunks = this.bytes[column - 1];
    if (chunks == null) throw new SQLException(metaData.getColumnLabel(column) + " not binary");
    byte[][] chunk = chunks[row];
    wasNull = chunk == null;
    if (wasNull) return null;
    // Concatenates the stored chunks into one new array for the caller.
    byte[] values = Clasz.bytes.join(chunk);
    return values;
  }

  @Override
  public java.sql.Date getDate(int column) throws SQLException {
    long timeStamp = getTimeStampAsMillis(column);
    if (wasNull) return null;
    return new java.sql.Date(timeStamp);
  }

  @Override
  public Time getTime(int column) throws SQLException {
    long timeStamp = getTimeStampAsMillis(column);
    if (wasNull) return null;
    return new Time(timeStamp);
  }

  @Override
  public Timestamp getTimestamp(int column) throws SQLException {
    long timeStamp = getTimeStampAsMillis(column);
    if (wasNull) return null;
    return new Timestamp(timeStamp);
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  @SuppressWarnings("deprecation")
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public BlobInputStream getBinaryStream(int columnIndex) throws SQLException {
    markColumnUsed(columnIndex);
    // The supplier slot is checked first. When it is set, the stream comes from the supplier and
    // the chunk array is not consulted, even for a column whose chunks slot is null.
    Supplier<BlobInputStream, SQLException> supplier =
        this.inputStreamSuppliers[columnIndex - 1] == null ? null : this.inputStreamSuppliers[columnIndex - 1][row];
    if (supplier != null) return supplier.get();

    byte[][][] chunks = this.bytes[columnIndex - 1];
    if (chunks == null) throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
    byte[][] chunk = chunks[row];
    wasNull = chunk == null;
    if (wasNull) return null;
    return new BlobInputStream(
        new ChunkedByteArrayInputStream(chunk), LongConsumer.NULL, nl.ixvodex.util.function.Runnable.none());
  }

  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  @Override
  public void clearWarnings() {}

  @Override
  public String getCursorName() {
    return null;
  }

  @Override
  public MemoryResultSetMetaData getMetaData() {
    return metaData;
  }

  /**
   * Columns are probed in this order and the value comes back boxed; a timestamp column is
   * returned as a Timestamp, and a binary column as one joined byte array.
   */
  @Override
  public Object getObject(int column) throws SQLException {
    if (doubleValues[column - 1] != null) return getDouble(column);
    if (longValues[column - 1] != null) return getLong(column);
    if (intValues[column - 1] != null) return getInt(column);
    if (stringValues[column - 1] != null) return getString(column);
    if (timeStampValues[column - 1] != null) return getTimestamp(column);
    if (bytes[column - 1] != null) return getBytes(column);
    throw new SQLFeatureNotSupportedException();
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    return columnNames.find(columnLabel);
  }

  @Override
  public Reader getCharacterStream(int column) throws SQLException {
    String value = getString(column);
    if (value == null) return null;
    else return new StringReader(value);
  }

  @Override
  public BigDecimal getBigDecimal(int column) throws SQLException {
    // Goes through getInt, so it serves int columns and NUMERIC columns stored as long within int
    // range; the null sentinel gives null.
    markColumnUsed(column);
    int value = getInt(column);
    if (wasNull) return null;
    else return new BigDecimal(value);
  }

  @Override
  public boolean isBeforeFirst() {
    return row == -1;
  }

  @Override
  public boolean isAfterLast() {
    return row == size;
  }

  @Override
  public boolean isFirst() {
    return row == 0;
  }

  @Override
  public boolean isLast() {
    return row == size - 1;
  }

  @Override
  public void beforeFirst() {
    row = -1;
  }

  @Override
  public void afterLast() {
    row = size;
  }

  @Override
  public boolean first() {
    row = 0;
    return size > 0;
  }

  @Override
  public boolean last() {
    row = size - 1;
    return size > 0;
  }

  @Override
  public int getRow() {
    return row + 1;
  }

  /**
   * The target is clamped to 0 to size, so 0 or any negative argument lands on the first row. For
   * example, absolute(5) with size 3 sets row to 3, which is after the last row, and returns
   * false.
   */
  @Override
  public boolean absolute(int row) {
    this.row = row - 1;
    if (this.row < 0) this.row = 0;
    if (this.row > size) this.row = size;
    return 0 <= this.row && this.row < size;
  }

  @Override
  public boolean relative(int rows) {
    // Clamped the same way as absolute: from row 1, relative(-4) stops at row 0 and returns true
    // when any rows exist.
    this.row = this.row + rows;
    if (this.row < 0) this.row = 0;
    if (this.row > size) this.row = size;
    return 0 <= this.row && this.row < size;
  }

  @Override
  public boolean previous() {
    // Because of the clamp, calling this on row 0 leaves the cursor on row 0 and returns true
    // whenever size > 0.
    this.row = this.row - 1;
    if (this.row < 0) this.row = 0;
    if (this.row > size) this.row = size;
    return 0 <= this.row && this.row < size;
  }

  @Override
  public void setFetchDirection(int direction) {}

  @Override
  public int getFetchDirection() {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) {}

  @Override
  public int getFetchSize() {
    // All rows are already in memory, so the live row count is reported as the fetch size.
    return size;
  }

  @Override
  public int getType() {
    return ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  @Override
  public int getConcurrency() {
    return ResultSet.CONCUR_UPDATABLE;
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public boolean rowInserted() throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNull(int column) {
    markColumnUsed(column);
    // Writes the null sentinel of the column's family, the same value that the getters turn into
    // wasNull.
    if (doubleValues[column - 1] != null) doubleValues[column - 1][row] = Double.NaN;
    else if (intValues[column - 1] != null) intValues[column - 1][row] = Integer.MIN_VALUE;
    else if (longValues[column - 1] != null) longValues[column - 1][row] = Long.MIN_VALUE;
    else if (timeStampValues[column - 1] != null)
      timeStampValues[column - 1][row] = Long.MIN_VALUE;
    else if (stringValues[column - 1] != null) stringValues[column - 1][row] = null;
    else if (bytes[column - 1] != null) bytes[column - 1][row] = null;
    else throw new RuntimeException();
  }

  @Override
  public void updateBoolean(int column, boolean value) throws SQLException {
    // Booleans are kept in the int family as 1 or 0, matching getBoolean's nonzero test.
    updateInt(column, value ? 1 : 0);
  }

  @Override
  public void updateByte(int column, byte value) throws SQLException {
    updateInt(column, value);
  }

  @Override
  public void updateShort(int column, short value) throws SQLException {
    updateInt(column, value);
  }

  @Override
  public void updateInt(int column, int value) throws SQLException {
    markColumnUsed(column);
    int[] values = this.intValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a int");
    values[row] = value;
  }

  @Override
  public void updateLong(int column, long value) throws SQLException {
    markColumnUsed(column);
    long[] values = this.longValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a long");
    values[row] = value;
  }

  @Override
  public void updateFloat(int column, float value) {
    updateDouble(column, value);
  }

  @Override
  public void updateDouble(int column, double value) {
    markColumnUsed(column);
    doubleValues[column - 1][row] = value;
  }

  @Override
  public void updateBigDecimal(int column, BigDecimal x) {
    // A null BigDecimal is stored as NaN, which getDouble reports as NULL.
    updateDouble(column, x == null ? Double.NaN : x.doubleValue());
  }

  @Override
  public void updateString(int column, String value) throws SQLException {
    markColumnUsed(column);
    CharSequence[] values = stringValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a string");
    values[row] = stringDeduplicator == null ? value : stringDeduplicator.apply(value);
  }

  @Override
  public void updateBytes(int column, byte[] value) throws SQLException {
    markColumnUsed(column);
    byte[][][] chunks = this.bytes[column - 1];
    if (chunks == null) throw new SQLException(metaData.getColumnLabel(column) + " not binary");
    // The value is stored in chunks split at 1024, the same chunk size that updateBinaryStream and
    // the supplier conversion use. The supplier slot is cleared so getBinaryStream serves these
    // bytes.
    chunks[row] = value == null ? null : Clasz.bytes.split(value, 1024);
    inputStreamSuppliers[column - 1][row] = null;
  }

  @Override
  public void updateDate(int column, java.sql.Date value) throws SQLException {
    markColumnUsed(column);
    long[] values = this.timeStampValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a date");
    // A null date is stored as the Long.MIN_VALUE sentinel; the same holds for updateTime and
    // updateTimestamp.
    values[row] = value == null ? Long.MIN_VALUE : value.getTime();
  }

  @Override
  public void updateTime(int column, Time value) throws SQLException {
    markColumnUsed(column);
    long[] values = this.timeStampValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a time");
    values[row] = value == null ? Long.MIN_VALUE : value.getTime();
  }

  @Override
  public void updateTimestamp(int column, Timestamp value) throws SQLException {
    markColumnUsed(column);
    long[] values = this.timeStampValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
    values[row] = value == null ? Long.MIN_VALUE : value.getTime();
  }

  @Override
  public void updateAsciiStream(int column, InputStream in, int length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBinaryStream(int column, InputStream in, int length) throws SQLException {
    markColumnUsed(column);
    byte[][][] chunks = this.bytes[column - 1];
    if (chunks == null) throw new SQLException(metaData.getColumnLabel(column) + " not binary");
    if (in == null) chunks[row] = null;
    else {
      try {
        // Drains the whole stream into memory now; the length argument does not limit how much is
        // read.
        chunks[row] = IOUtils.readChunks(in, 1024);
      } catch (IORecoverableException e) {
        throw new SQLRecoverableException(e);
      } catch (IOException e) {
        throw new SQLException(e);
      }
    }
    inputStreamSuppliers[column - 1][row] = null;
  }

  @Override
  public void updateCharacterStream(int column, Reader in, int length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateObject(int column, Object value, int scaleOrLength) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateObject(int column, Object value) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void insertRow() {
    // moveToInsertRow already counted the new row in size, so committing it only moves the cursor
    // back to where it was.
    row = oldRow;
  }

  /**
   * Commits the row being inserted. If the sorted prefix already has a row with equal values in
   * the sorted columns, it copies this row's values into that row's NULL cells of the string,
   * long, int, double and timestamp columns, and then discards the new row. Otherwise the new row
   * is kept as a normal insert. sort() must have been called first.
   */
  public void insertOrMergeWithExistingSortedRow() {
    if (sortedColumns.length == 0) throw new IllegalStateException("First call sort()");
    // Compares the new row, at index size-1, against rows 0 to sortedRowCount-1 using the sorted
    // columns; a negative result means no equal row was found.
    int existingRow = SortUtils.binarySearch(0, sortedRowCount, row, comparator);
    if (existingRow < 0) {
      row = oldRow;
      return;
    }

    for (int i = 0; i < stringValues.length; i++) {
      CharSequence[] sa = stringValues[i];
      if (sa != null) {
        // Only NULL cells of the existing row are filled, so values already present win over the
        // incoming row.
        if (sa[existingRow] == null) sa[existingRow] = sa[row];
        continue;
      }
      long[] la = longValues[i];
      if (la != null) {
        if (la[existingRow] == Long.MIN_VALUE) la[existingRow] = la[row];
        continue;
      }
      int[] ia = intValues[i];
      if (ia != null) {
        if (ia[existingRow] == Integer.MIN_VALUE) ia[existingRow] = ia[row];
        continue;
      }
      double[] da = doubleValues[i];
      if (da != null) {
        if (Double.isNaN(da[existingRow])) da[existingRow] = da[row];
        continue;
      }
      long[] ta = timeStampValues[i];
      if (ta != null) {
        if (ta[existingRow] == Long.MIN_VALUE) ta[existingRow] = ta[row];
      }
    }
    row = oldRow;
    // Drops the merged row; its slot is overwritten by the next moveToInsertRow.
    size--;
  }

  @Override
  public void updateRow() {}

  @Override
  public void deleteRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void refreshRow() {}

  @Override
  public void cancelRowUpdates() throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  /**
   * Opens a new row at index size and counts it at once, saving the cursor for insertRow. When
   * size exceeds capacity, every column array, including supplier arrays, is resized to the same
   * new capacity, so any row index below capacity is valid in every column.
   */
  @Override
  public void moveToInsertRow() {
    oldRow = row;
    row = size;
    size++;
    if (size <= capacity) return;
    capacity = ObjectArrayUtils.newCapacity(size);

    for (int i = 0; i < doubleValues.length; i++) {
      if (intValues[i] != null) intValues[i] = Clasz.ints.resizeArray(intValues[i], capacity);
      else if (doubleValues[i] != null)
        doubleValues[i] = Clasz.doubles.resizeArray(doubleValues[i], capacity);
      else if (longValues[i] != null) longValues[i] = LongArrayUtils.resize(longValues[i], capacity);
      else if (stringValues[i] != null)
        stringValues[i] = Clasz.charSequences.resizeArray(stringValues[i], capacity);
      else if (timeStampValues[i] != null)
        timeStampValues[i] = LongArrayUtils.resize(timeStampValues[i], capacity);
      else if (bytes != null && bytes[i] != null) {
        bytes[i] = Clasz.jaggedByteArrays.resizeArray(bytes[i], capacity);
        inputStreamSuppliers[i] = Supplier.clasz.resizeArray(inputStreamSuppliers[i], capacity);
      }
    }
  }

  @Override
  public void moveToCurrentRow() {
    row = oldRow;
  }

  /**
   * Stores raw epoch milliseconds, where Long.MIN_VALUE is read back as NULL.
   */
  public void updateTimestamp(int column, long value) throws SQLException {
    markColumnUsed(column);
    long[] values = this.timeStampValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
    values[row] = value;
  }

  @Override
  public long getTimeStampAsMillis(int column) throws SQLException {
    // Uses the sentinel as the default, so a NULL comes back as Long.MIN_VALUE with wasNull set.
    return getTimeStampAsMillis(column, Long.MIN_VALUE);
  }

  @Override
  public long getTimeStampAsMillis(int column, long defaultValue) throws SQLException {
    markColumnUsed(column);
    long[] values = this.timeStampValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
    long value = values[row];
    wasNull = value == Long.MIN_VALUE;
    if (wasNull) return defaultValue;
    return value;
  }

  public byte getByte(int column, byte defaultValue) throws SQLException {
    return (byte) getInt(column, defaultValue);
  }

  public short getShort(int column, short defaultValue) throws SQLException {
    return (short) getInt(column, defaultValue);
  }

  @Override
  public int getInt(int column, int defaultValue) throws SQLException {
    markColumnUsed(column);
    int[] values = this.intValues[column - 1];
    if (values == null) {
      // With no int array, only a NUMERIC column stored as long can still be read as an int, and
      // only when the value fits. For example, a NUMERIC(12,0) holding 3000000000 fails here, but
      // getLong returns it.
      if (metaData.getColumnType(column) != Types.NUMERIC) {
        throw new SQLException(metaData.getColumnLabel(column) + " not a int");
      }
      long[] lvalues = this.longValues[column - 1];
      if (lvalues == null) throw new SQLException(metaData.getColumnLabel(column) + " not a int");
      long value = lvalues[row];
      // The long null sentinel is checked before the range check, so NULL returns the default
      // instead of failing as out of range.
      wasNull = value == Long.MIN_VALUE;
      if (wasNull) return defaultValue;
      if (value < Integer.MIN_VALUE) {
        throw new SQLException(metaData.getColumnLabel(column) + " not a int");
      }
      if (value > Integer.MAX_VALUE) {
        throw new SQLException(metaData.getColumnLabel(column) + " not a int");
      }
      return (int) value;
    }

    int value = values[row];
    // A stored Integer.MIN_VALUE always reads as NULL, so that value cannot be held as real data.
    wasNull = value == Integer.MIN_VALUE;
    if (wasNull) return defaultValue;
    return value;
  }

  @Override
  public long getLong(int column, long defaultValue) throws SQLException {
    markColumnUsed(column);
    long[] values = this.longValues[column - 1];
    if (values == null) {
      // Int columns are widened, with their own sentinel still mapped to NULL and the default.
      int[] ivalues = this.intValues[column - 1];
      if (ivalues == null) throw new SQLException(metaData.getColumnLabel(column) + " not a int");
      int value = ivalues[row];
      wasNull = value == Integer.MIN_VALUE;
      if (wasNull) return defaultValue;
      return value;
    }

    long value = values[row];
    wasNull = value == Long.MIN_VALUE;
    if (wasNull) return defaultValue;
    return value;
  }

  public float getFloat(int column, float defaultValue) throws SQLException {
    return (float) getDouble(column, defaultValue);
  }

  @Override
  public double getDouble(int column, double defaultValue) throws SQLException {
    markColumnUsed(column);
    double[] values = this.doubleValues[column - 1];
    if (values == null) throw new SQLException(metaData.getColumnLabel(column) + " not a double");
    double value = values[row];
    // Any NaN, including one written through updateDouble, reads as NULL.
    wasNull = Double.isNaN(value);
    if (wasNull) return defaultValue;
    return value;
  }

  @Override
  public boolean isBlobHandleSupported() {
    return false;
  }

  public long getBlobHandle(int columnIndex) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Called for each row that fails to copy. An interrupt or a recoverable SQL failure is rethrown;
   * anything else is logged. Tracing the counter: errors 1 to 11 are logged, and the eleventh also
   * prints the stop message when errorCount reaches 11; later errors return at the first check.
   */
  @Override
  public void error(Throwable exp) throws SQLRecoverableException {
    ThreadUtils.checkInterrupted();
    if (exp instanceof Interruption) throw (Interruption) exp;
    if (exp instanceof SQLRecoverableException) throw (SQLRecoverableException) exp;
    if (errorCount > MAX_ERROR_LOGS) return;
    log.error("%s while reading result set %s", exp, columnNames.getSql());
    errorCount++;
    if (errorCount <= MAX_ERROR_LOGS) return;
    log.error("Stop logging result set errors, too many errors");
  }

  public long getBytesRead() {
    return 0;
  }

  @Override
  public void markColumnUsed(int column) {
    if (column < 1) return;
    if (column > 63) return;
    // Bit c of the long records column c, which is why only columns 1 to 63 fit.
    usedColumns |= 1L << column;
  }

  @Override
  public ExtendedStatement getStatement() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Ref getRef(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Blob getBlob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Clob getClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Array getArray(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Ref getRef(String columnLabel) throws SQLException {
    return getRef(columnNames.find(columnLabel));
  }

  @Override
  public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return getDate(columnIndex);
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return getTime(columnIndex);
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return getTimestamp(columnIndex);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return getTimestamp(columnNames.find(columnLabel), cal);
  }

  @Override
  public URL getURL(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public URL getURL(String columnLabel) throws SQLException {
    return getURL(columnNames.find(columnLabel));
  }

  @Override
  public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public int getHoldability() {
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public void updateNString(int columnIndex, String nString) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public String getNString(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  /**
   * Sets a lazily evaluated stream for the current row and clears its chunks, so getBinaryStream
   * will call the supplier each time it is asked.
   */
  public void updateBinaryStreamSupplier(
      int column, Supplier<BlobInputStream, SQLException> supplier) throws SQLException {
    markColumnUsed(column);
    byte[][][] chunks = this.bytes[column - 1];
    if (chunks == null) throw new SQLException(metaData.getColumnLabel(column) + " not binary");
    this.inputStreamSuppliers[column - 1][row] = supplier;
    chunks[row] = null;
  }

  /**
   * Scans binary columns in order, and rows within each column in order. The first non-null
   * supplier found in the whole set is kept; every later supplier is called once and its stream is
   * read into 1024-byte chunks. The slot is cleared before reading, so if the read fails, that row
   * is left with neither a supplier nor new chunks.
   */
  public void convertBinaryStreamSuppliersToBytesExceptFirst() throws SQLException {
    boolean hasExisting = false;
    Supplier<BlobInputStream, SQLException>[][] iss = inputStreamSuppliers;
    for (int column = 0; column < iss.length; column++) {
      Supplier<BlobInputStream, SQLException>[] css = iss[column];
      // Walks the full array length, which is capacity, so slots beyond size are converted as
      // well.
      if (css != null)
        for (int row = 0; row < css.length; row++) {
          Supplier<BlobInputStream, SQLException> s = css[row];
          if (s != null) {
            if (!hasExisting) hasExisting = true;
            else {
              css[row] = null;
              try (BlobInputStream in = s.get()) {
                bytes[column][row] = in == null ? null : IOUtils.readChunks(in, 1024);
              } catch (IORecoverableException e) {
                throw new SQLRecoverableException(e);
              } catch (IOException e) {
                throw new SQLException(e.getMessage(), e);
              }
            }
          }
        }
    }
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLFeatureNotSupportedException("Not implemented");
  }

  public int getMinInt(int column) throws SQLException {
    int[] values = this.intValues[column - 1];
    // Only the first size entries are passed, because the array may be longer than the live rows.
    if (values != null) return IntArrayUtils.min(values, 0, size, Integer.MIN_VALUE);
    throw new SQLException(metaData.getColumnLabel(column) + " not a int");
  }

  public int getMaxInt(int column) throws SQLException {
    int[] values = this.intValues[column - 1];
    if (values != null) return IntArrayUtils.max(values, 0, size);
    throw new SQLException(metaData.getColumnLabel(column) + " not a int");
  }

  public long getMinLong(int column) throws SQLException {
    long[] values = this.longValues[column - 1];
    if (values != null) return minLongIgnoringNull(values);
    int[] values2 = intValues[column - 1];
    if (values2 != null) return IntArrayUtils.min(values2, 0, size, Integer.MIN_VALUE);
    throw new SQLException(metaData.getColumnLabel(column) + " not a long");
  }

  /**
   * Returns the smallest value that is not the null sentinel. For example, {Long.MIN_VALUE, 5, 3}
   * gives 3. When every row is NULL, the result is whatever LongArrayUtils.min returns over the
   * same range.
   */
  private long minLongIgnoringNull(long[] values) {
    long min = Long.MIN_VALUE;
    for (int i = 0; i < size; i++) {
      long value = values[i];
      if (value != Long.MIN_VALUE && (min == Long.MIN_VALUE || value < min)) min = value;
    }
    return min == Long.MIN_VALUE ? LongArrayUtils.min(values, 0, size) : min;
  }

  public long getMaxLong(int column) throws SQLException {
    long[] values = this.longValues[column - 1];
    // Since the long null sentinel is the smallest long, NULL rows do not affect a maximum taken
    // over rows that hold real values.
    if (values != null) return LongArrayUtils.max(values, 0, size);
    int[] values2 = intValues[column - 1];
    if (values2 != null) return IntArrayUtils.max(values2, 0, size);
    throw new SQLException(metaData.getColumnLabel(column) + " not a long");
  }

  public long getMaxTimeStamp(int column) throws SQLException {
    long[] values = timeStampValues[column - 1];
    if (values != null) return LongArrayUtils.max(values, 0, size);
    throw new SQLException(metaData.getColumnLabel(column) + " not a TimeStamp");
  }

  /**
   * Maps each label through findColumn and sorts on the resulting one-based columns, with the
   * first label taking priority.
   */
  public void sort(String... columnLabels) throws SQLException {
    sort(Clasz.ints.newArrayFromMapped(columnLabels, this::findColumn));
  }

  public void sort(int column) {
    sort(IntArrayUtils.create(1, column));
  }

  /**
   * Sorts the rows by comparing the listed one-based columns in order. It records the columns and
   * row count for the merge search, and then rebuilds every column array in the sorted order of
   * pointers.
   */
  public void sort(int[] columns) {
    int[] pointers = IntArrayUtils.create(0, size - 1);
    int[] sortBuffer = new int[size];
    sortedRowCount = size;
    sortedColumns = Clasz.ints.copyOfArray(columns);
    // The rebuilt arrays are sized from pointers, so capacity is reset to size; the next
    // moveToInsertRow then grows every column again.
    capacity = size;
    if (size == 1) return;

    // The comparator reads sortedColumns, which must be assigned before this call.
    SortUtils.sort(pointers, sortBuffer, 0, size, comparator);

    // Every column, binary and supplier arrays included, is permuted with the same pointers so
    // that the rows stay aligned across columns.
    for (int i = 0; i < stringValues.length; i++)
      if (stringValues[i] != null)
        stringValues[i] = Clasz.charSequences.newArrayFrom(stringValues[i], pointers);
      else if (longValues[i] != null) longValues[i] = Clasz.longs.newArrayFrom(longValues[i], pointers);
      else if (intValues[i] != null) intValues[i] = Clasz.ints.newArrayFrom(intValues[i], pointers);
      else if (doubleValues[i] != null)
        doubleValues[i] = Clasz.doubles.newArrayFrom(doubleValues[i], pointers);
      else if (timeStampValues[i] != null)
        timeStampValues[i] = Clasz.longs.newArrayFrom(timeStampValues[i], pointers);
      else if (bytes[i] != null) {
        bytes[i] = Clasz.jaggedByteArrays.newArrayFrom(bytes[i], pointers);
        inputStreamSuppliers[i] = Supplier.clasz.newArrayFrom(inputStreamSuppliers[i], pointers);
      }
  }

  public void setKeyColumns(String... columnLabels) throws SQLException {
    this.keyColumns = Clasz.ints.newArrayFromMapped(columnLabels, this::findColumn);
  }

  /**
   * Returns true on the last row, or when the key columns of the current row differ from those of
   * the next row. After sorting on the keys, this marks the last row of each group of equal keys.
   */
  public boolean isKeyDifferentFromNextRow() {
    if (keyColumns.length == 0) throw new IllegalStateException("Fist call setKeyColumns");
    if (row == size - 1) return true;
    return compare(row, row + 1, keyColumns) != 0;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private int compare(int rowA, int rowB, int[] columns) {
    for (int column : columns) {
      int i = column - 1;
      CharSequence[] stringValuesI = stringValues[i];
      if (stringValuesI != null) {
        int c = ObjectUtils.compare((Comparable) stringValuesI[rowA], (Comparable) stringValuesI[rowB]);
        if (c != 0) return c;
        continue;
      }
      long[] longValuesI = longValues[i];
      if (longValuesI != null) {
        int c = Long.compare(longValuesI[rowA], longValuesI[rowB]);
        if (c != 0) return c;
        continue;
      }
      int[] intValuesI = intValues[i];
      if (intValuesI != null) {
        int c = Integer.compare(intValuesI[rowA], intValuesI[rowB]);
        if (c != 0) return c;
        continue;
      }
      double[] doubleValuesI = doubleValues[i];
      if (doubleValuesI != null) {
        int c = Double.compare(doubleValuesI[rowA], doubleValuesI[rowB]);
        if (c != 0) return c;
        continue;
      }
      long[] timeStampValuesI = timeStampValues[i];
      if (timeStampValuesI != null) {
        int c = Long.compare(timeStampValuesI[rowA], timeStampValuesI[rowB]);
        if (c != 0) return c;
      }
    }
    return 0;
  }

  /**
   * Looks only at the first size rows of each binary column.
   */
  public boolean containsInputStreamSupplier() {
    for (Supplier<BlobInputStream, SQLException>[] css : inputStreamSuppliers) {
      if (css != null && ObjectArrayUtils.containsNonNull(css, 0, size)) return true;
    }
    return false;
  }

  /**
   * Estimates the storage space of the live rows. It is refused while any supplier is set, because
   * that data is not in memory. Fixed-width columns count 8 bytes per row for double, long and
   * timestamp, and 4 for int; for example, 100 rows with one double and one int column give 1200.
   */
  public long getDiskSpace() {
    if (containsInputStreamSupplier()) throw new IllegalStateException("containsInputStreamSupplier()");
    long size = 0;
    for (int i = 0; i < doubleValues.length; i++) {
      if (doubleValues[i] != null) size += this.size * 8;
      if (intValues[i] != null) size += this.size * 4;
      if (longValues[i] != null) size += this.size * 8;
      if (timeStampValues[i] != null) size += this.size * 8;
      // Arrays.copyOf trims each array to size, so the capacity slots beyond the live rows are not
      // counted.
      size += getBlobDiskSpace(bytes[i] == null ? null : Arrays.copyOf(bytes[i], this.size));
      CharSequence[] sv = stringValues[i] == null ? null : Arrays.copyOf(stringValues[i], this.size);
      if (sv != null)
        size +=
            SqlUtils.getFieldSize(metaData, i + 1, SqlUtils.SizeMethod.DISK) == -1
                ? getVarcharDiskSpace(sv)
                : getClobDiskSpace(sv);
    }
    return size;
  }

  private static long getBlobDiskSpace(byte[][][] chunks) {
    if (chunks == null) return 0;
    long size = 0;
    for (byte[][] chunk : chunks) {
      // A NULL row is sized as a zero-length LOB, and a non-null row by the total number of bytes
      // across its chunks.
      size += SqlUtils.getLobSize(chunk == null ? 0 : (int) ByteArrayUtils.countElements(chunk));
    }
    return size;
  }

  private static long getClobDiskSpace(CharSequence[] clobs) {
    if (clobs == null) return 0;
    long size = 0;
    for (CharSequence clob : clobs) size += SqlUtils.getLobSize(clob == null ? 0 : clob.length());
    return size;
  }

  private static long getVarcharDiskSpace(CharSequence[] strings) {
    if (strings == null) return 0;
    long size = 0;
    for (CharSequence string : strings) {
      size += SqlUtils.sizeOfString(string == null ? 0 : string.length(), SqlUtils.SizeMethod.DISK);
    }
    return size;
  }

  public int size() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  public boolean isMemoryResultSet() {
    return true;
  }

  @Override
  public String toString() {
    // Computes the memory size again on every call, which walks every column array.
    return "rows="
        + size
        + ", bytes="
        + ByteSize.toString(getMemorySize())
        + " "
        + columnNames.getSql();
  }

  @Override
  public long getMemorySize() {
    // Adds the deep sizes of all value arrays to the object's own shallow size, but counts only
    // the shallow size of the supplier arrays, not the suppliers they reference.
    return clasz.getShallowMemorySize()

        + MemorySizeUtils.sizeOf(doubleValues)
        + MemorySizeUtils.sizeOf(longValues)
        + MemorySizeUtils.sizeOf(intValues)
        + MemorySizeUtils.sizeOf(stringValues)
        + MemorySizeUtils.sizeOf(timeStampValues)
        + MemorySizeUtils.sizeOf(bytes)
        + MemorySizeUtils.getShallowSizeOf(inputStreamSuppliers);
  }
}
