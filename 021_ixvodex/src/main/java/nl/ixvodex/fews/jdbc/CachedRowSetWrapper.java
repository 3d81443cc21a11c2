/*
 * Adapts an in-memory CachedRowSetImpl to the ResultSet interface by holding one reference to it
 * and forwarding every call unchanged, with the same arguments, return value and exceptions.
 * Callers typed as ResultSet reach only the members marked @Override. The extra row-set operations
 * (command parameters, population, paging, write-back, copying, listeners, connection properties)
 * are reachable only through a reference typed as this class. All state lives in the wrapped row
 * set, so the cursor, pending edits and settings seen here are exactly those of that object and of
 * anyone else holding it. The usual flow is to populate or execute, move the cursor, read or
 * update columns, and optionally write changes back.
 */
package nl.ixvodex.fews.jdbc;

import com.sun.rowset.CachedRowSetImpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetWarning;
import javax.sql.rowset.spi.SyncProvider;
import javax.sql.rowset.spi.SyncProviderException;

/**
 * Implements only ResultSet, not CachedRowSet or RowSet, so an instance cannot be passed where
 * those types are expected even though it offers most of their methods.
 */
public class CachedRowSetWrapper implements ResultSet
{
   /**
    * The single delegate that every method uses. It is package-private and not final, so code in
    * the same package can read or replace it, and a replacement changes what every later call acts
    * on. The initializer's null is overwritten by the constructor at once.
    */
   CachedRowSetImpl crs = null;

   /**
    * Stores the given row set by reference without copying or checking it. The wrapper and the
    * caller then share one cursor and one set of pending changes, and a null argument makes every
    * later call throw NullPointerException.
    */
   public CachedRowSetWrapper(CachedRowSetImpl rowSet)
   {
      crs = rowSet;
   }

   /**
    * Moves the cursor forward one row and returns false after the last one. The cursor starts
    * before the first row, so next must be called once before any getter; for example, a set of 2
    * rows gives true, true, then false.
    */
   @Override
   public boolean next() throws SQLException
   {
      return crs.next();
   }

   @Override
   public void close() throws SQLException
   {
      crs.close();
   }

   /**
    * Reports whether the column most recently read on the current row held SQL NULL. Primitive
    * getters return 0 or false for NULL, so this is how a stored 0 is told apart from a NULL, and
    * it must be called right after that getter.
    */
   @Override
   public boolean wasNull() throws SQLException
   {
      return crs.wasNull();
   }

   /**
    * Column indexes are 1-based as in JDBC, so getString(1) reads the first column of the current
    * row. An index of 0 or one beyond the column count is rejected by the row set with
    * SQLException.
    */
   @Override
   public String getString(int columnIndex) throws SQLException
   {
      return crs.getString(columnIndex);
   }

   @Override
   public boolean getBoolean(int columnIndex) throws SQLException
   {
      return crs.getBoolean(columnIndex);
   }

   @Override
   public byte getByte(int columnIndex) throws SQLException
   {
      return crs.getByte(columnIndex);
   }

   @Override
   public short getShort(int columnIndex) throws SQLException
   {
      return crs.getShort(columnIndex);
   }

   /**
    * Numeric getters convert the stored value to the requested type inside the row set. A NULL
    * column yields 0 here, so pair the call with wasNull when NULL matters.
    */
   @Override
   public int getInt(int columnIndex) throws SQLException
   {
      return crs.getInt(columnIndex);
   }

   @Override
   public long getLong(int columnIndex) throws SQLException
   {
      return crs.getLong(columnIndex);
   }

   @Override
   public float getFloat(int columnIndex) throws SQLException
   {
      return crs.getFloat(columnIndex);
   }

   @Override
   public double getDouble(int columnIndex) throws SQLException
   {
      return crs.getDouble(columnIndex);
   }

   /**
    * Deprecated in ResultSet but still declared there, so it is forwarded with the scale passed
    * through. The scale-free getBigDecimal overload below returns the value without this rounding
    * scale.
    */
   @Override
   @Deprecated
   public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
   {
      return crs.getBigDecimal(columnIndex, scale);
   }

   @Override
   public byte[] getBytes(int columnIndex) throws SQLException
   {
      return crs.getBytes(columnIndex);
   }

   /**
    * Date, Time and Timestamp getters without a Calendar leave time-zone handling to the row set.
    * The overloads that take a Calendar, further down, let the caller supply the zone.
    */
   @Override
   public Date getDate(int columnIndex) throws SQLException
   {
      return crs.getDate(columnIndex);
   }

   @Override
   public Time getTime(int columnIndex) throws SQLException
   {
      return crs.getTime(columnIndex);
   }

   @Override
   public Timestamp getTimestamp(int columnIndex) throws SQLException
   {
      return crs.getTimestamp(columnIndex);
   }

   /**
    * Returns the column as a stream of ASCII bytes. JDBC expects such a stream to be read fully
    * before another column is read or the cursor moves.
    */
   @Override
   public InputStream getAsciiStream(int columnIndex) throws SQLException
   {
      return crs.getAsciiStream(columnIndex);
   }

   @Override
   @Deprecated
   public InputStream getUnicodeStream(int columnIndex) throws SQLException
   {
      return crs.getUnicodeStream(columnIndex);
   }

   @Override
   public InputStream getBinaryStream(int columnIndex) throws SQLException
   {
      return crs.getBinaryStream(columnIndex);
   }

   /**
    * Name-based getters resolve the label to an index inside the row set, the same lookup that
    * findColumn exposes. An unknown name raises SQLException rather than returning null.
    */
   @Override
   public String getString(String columnName) throws SQLException
   {
      return crs.getString(columnName);
   }

   @Override
   public boolean getBoolean(String columnName) throws SQLException
   {
      return crs.getBoolean(columnName);
   }

   @Override
   public byte getByte(String columnName) throws SQLException
   {
      return crs.getByte(columnName);
   }

   @Override
   public short getShort(String columnName) throws SQLException
   {
      return crs.getShort(columnName);
   }

   @Override
   public int getInt(String columnName) throws SQLException
   {
      return crs.getInt(columnName);
   }

   @Override
   public long getLong(String columnName) throws SQLException
   {
      return crs.getLong(columnName);
   }

   @Override
   public float getFloat(String columnName) throws SQLException
   {
      return crs.getFloat(columnName);
   }

   @Override
   public double getDouble(String columnName) throws SQLException
   {
      return crs.getDouble(columnName);
   }

   @Override
   @Deprecated
   public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
   {
      return crs.getBigDecimal(columnName, scale);
   }

   @Override
   public byte[] getBytes(String columnName) throws SQLException
   {
      return crs.getBytes(columnName);
   }

   @Override
   public Date getDate(String columnName) throws SQLException
   {
      return crs.getDate(columnName);
   }

   @Override
   public Time getTime(String columnName) throws SQLException
   {
      return crs.getTime(columnName);
   }

   @Override
   public Timestamp getTimestamp(String columnName) throws SQLException
   {
      return crs.getTimestamp(columnName);
   }

   @Override
   public InputStream getAsciiStream(String columnName) throws SQLException
   {
      return crs.getAsciiStream(columnName);
   }

   @Override
   @Deprecated
   public InputStream getUnicodeStream(String columnName) throws SQLException
   {
      return crs.getUnicodeStream(columnName);
   }

   @Override
   public InputStream getBinaryStream(String columnName) throws SQLException
   {
      return crs.getBinaryStream(columnName);
   }

   /**
    * Warning chain of the wrapped row set, or null when there is none. clearWarnings below empties
    * it, after which this returns null until a new warning is recorded.
    */
   @Override
   public SQLWarning getWarnings() throws SQLException
   {
      return crs.getWarnings();
   }

   @Override
   public void clearWarnings() throws SQLException
   {
      crs.clearWarnings();
   }

   @Override
   public String getCursorName() throws SQLException
   {
      return crs.getCursorName();
   }

   /**
    * Metadata of the wrapped row set, describing column count, names and types. setMetaData
    * further down replaces what this reports.
    */
   @Override
   public ResultSetMetaData getMetaData() throws SQLException
   {
      return crs.getMetaData();
   }

   /**
    * Maps the column to a Java object using the row set's type map (see setTypeMap). The overloads
    * that take a Map, further down, use a caller-supplied map for that one read instead.
    */
   @Override
   public Object getObject(int columnIndex) throws SQLException
   {
      return crs.getObject(columnIndex);
   }

   @Override
   public Object getObject(String columnName) throws SQLException
   {
      return crs.getObject(columnName);
   }

   /**
    * Converts a column label to its 1-based index; the second column's name, for example, gives 2.
    * Resolving once and reusing the index avoids a name lookup on every getter call.
    */
   @Override
   public int findColumn(String columnName) throws SQLException
   {
      return crs.findColumn(columnName);
   }

   @Override
   public Reader getCharacterStream(int columnIndex) throws SQLException
   {
      return crs.getCharacterStream(columnIndex);
   }

   @Override
   public Reader getCharacterStream(String columnName) throws SQLException
   {
      return crs.getCharacterStream(columnName);
   }

   /**
    * Full-precision decimal read, without the rounding scale of the deprecated overload above.
    */
   @Override
   public BigDecimal getBigDecimal(int columnIndex) throws SQLException
   {
      return crs.getBigDecimal(columnIndex);
   }

   @Override
   public BigDecimal getBigDecimal(String columnName) throws SQLException
   {
      return crs.getBigDecimal(columnName);
   }

   /**
    * Not declared by ResultSet, so it is reachable only through this class. It returns the number
    * of rows the row set currently holds, which is 0 for an empty set.
    */
   public int size()
   {
      return crs.size();
   }

   /**
    * Position tests. Before next is first called, isBeforeFirst is true. For an empty set both
    * isBeforeFirst and isAfterLast are false, because there is no row to be before or after.
    */
   @Override
   public boolean isBeforeFirst() throws SQLException
   {
      return crs.isBeforeFirst();
   }

   @Override
   public boolean isAfterLast() throws SQLException
   {
      return crs.isAfterLast();
   }

   @Override
   public boolean isFirst() throws SQLException
   {
      return crs.isFirst();
   }

   @Override
   public boolean isLast() throws SQLException
   {
      return crs.isLast();
   }

   /**
    * Moves to the position before row 1, so a following next lands on the first row again. This
    * lets the cached rows be read again from the start without re-running the command.
    */
   @Override
   public void beforeFirst() throws SQLException
   {
      crs.beforeFirst();
   }

   @Override
   public void afterLast() throws SQLException
   {
      crs.afterLast();
   }

   /**
    * Returns false when the set is empty, which leaves no current row; last behaves the same way.
    */
   @Override
   public boolean first() throws SQLException
   {
      return crs.first();
   }

   @Override
   public boolean last() throws SQLException
   {
      return crs.last();
   }

   /**
    * 1-based number of the current row, or 0 when the cursor is before the first row, after the
    * last row or on no row.
    */
   @Override
   public int getRow() throws SQLException
   {
      return crs.getRow();
   }

   /**
    * Negative numbers count from the end: with 5 rows, absolute(-1) is row 5 and absolute(-5) is
    * row 1. absolute(0) and any position past either end return false and leave the cursor before
    * the first or after the last row.
    */
   @Override
   public boolean absolute(int row) throws SQLException
   {
      return crs.absolute(row);
   }

   /**
    * Moves by an offset from the current row. From row 3, relative(-2) goes to row 1 and
    * relative(0) stays put; stepping past either end returns false.
    */
   @Override
   public boolean relative(int rows) throws SQLException
   {
      return crs.relative(rows);
   }

   /**
    * Steps back one row and returns false once it passes before the first row. Like absolute and
    * relative, it needs a scrollable type (see setType), and a forward-only type makes it fail
    * with SQLException.
    */
   @Override
   public boolean previous() throws SQLException
   {
      return crs.previous();
   }

   /**
    * Fetch direction and fetch size are forwarded unchanged. The direction takes one of the
    * ResultSet FETCH_ constants.
    */
   @Override
   public void setFetchDirection(int direction) throws SQLException
   {
      crs.setFetchDirection(direction);
   }

   @Override
   public int getFetchDirection() throws SQLException
   {
      return crs.getFetchDirection();
   }

   @Override
   public void setFetchSize(int rows) throws SQLException
   {
      crs.setFetchSize(rows);
   }

   @Override
   public int getFetchSize() throws SQLException
   {
      return crs.getFetchSize();
   }

   /**
    * Scroll type of the row set, as set by setType further down. A forward-only type rules out
    * previous, absolute and the other backward moves.
    */
   @Override
   public int getType() throws SQLException
   {
      return crs.getType();
   }

   /**
    * Not declared by ResultSet. It switches the row set between read-only and updatable
    * concurrency, which governs whether the updateXxx methods are accepted; getConcurrency further
    * down reports the value.
    */
   public void setConcurrency(int concurrency) throws SQLException
   {
      crs.setConcurrency(concurrency);
   }

   public boolean isReadOnly()
   {
      return crs.isReadOnly();
   }

   public void setReadOnly(boolean value)
   {
      crs.setReadOnly(value);
   }

   /**
    * Isolation level stored on the row set, one of the Connection TRANSACTION_ constants.
    */
   public int getTransactionIsolation()
   {
      return crs.getTransactionIsolation();
   }

   public void setTransactionIsolation(int level) throws SQLException
   {
      crs.setTransactionIsolation(level);
   }

   /**
    * Type map that the single-argument getObject calls use to map SQL user-defined types to Java
    * classes.
    */
   public Map<String, Class<?>> getTypeMap()
   {
      return crs.getTypeMap();
   }

   public void setTypeMap(Map<String, Class<?>> map)
   {
      crs.setTypeMap(map);
   }

   /**
    * Limits kept on the row set for the command it runs. In JDBC a value of 0 means no limit for
    * max field size, max rows and query timeout alike.
    */
   public int getMaxFieldSize() throws SQLException
   {
      return crs.getMaxFieldSize();
   }

   public void setMaxFieldSize(int max) throws SQLException
   {
      crs.setMaxFieldSize(max);
   }

   public int getMaxRows() throws SQLException
   {
      return crs.getMaxRows();
   }

   /**
    * Caps how many rows the row set may hold. For example, setMaxRows(100) before execute keeps at
    * most 100 rows, and 0 removes the cap.
    */
   public void setMaxRows(int max) throws SQLException
   {
      crs.setMaxRows(max);
   }

   public void setEscapeProcessing(boolean enable) throws SQLException
   {
      crs.setEscapeProcessing(enable);
   }

   public int getQueryTimeout() throws SQLException
   {
      return crs.getQueryTimeout();
   }

   /**
    * Timeout in seconds for running the command; 0 waits without limit.
    */
   public void setQueryTimeout(int seconds) throws SQLException
   {
      crs.setQueryTimeout(seconds);
   }

   /**
    * Tells whether rows marked deleted, but not yet written back, stay visible to the cursor. When
    * it is false, navigation skips them.
    */
   public boolean getShowDeleted() throws SQLException
   {
      return crs.getShowDeleted();
   }

   public void setShowDeleted(boolean value) throws SQLException
   {
      crs.setShowDeleted(value);
   }

   public boolean getEscapeProcessing() throws SQLException
   {
      return crs.getEscapeProcessing();
   }

   @Override
   public int getConcurrency() throws SQLException
   {
      return crs.getConcurrency();
   }

   /**
    * Parameter setters from here on fill the placeholders of the command set by setCommand, by
    * 1-based position. For example, setInt(1, 42) binds the first question mark; the values are
    * used by the next execute and cleared by clearParameters.
    */
   public void setNull(int parameterIndex, int sqlType) throws SQLException
   {
      crs.setNull(parameterIndex, sqlType);
   }

   /**
    * Variant for user-defined or REF parameters, where the SQL type name is needed besides the
    * java.sql.Types code.
    */
   public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
   {
      crs.setNull(parameterIndex, sqlType, typeName);
   }

   public void setBoolean(int parameterIndex, boolean x) throws SQLException
   {
      crs.setBoolean(parameterIndex, x);
   }

   public void setByte(int parameterIndex, byte x) throws SQLException
   {
      crs.setByte(parameterIndex, x);
   }

   public void setShort(int parameterIndex, short x) throws SQLException
   {
      crs.setShort(parameterIndex, x);
   }

   public void setInt(int parameterIndex, int x) throws SQLException
   {
      crs.setInt(parameterIndex, x);
   }

   public void setLong(int parameterIndex, long x) throws SQLException
   {
      crs.setLong(parameterIndex, x);
   }

   public void setFloat(int parameterIndex, float x) throws SQLException
   {
      crs.setFloat(parameterIndex, x);
   }

   public void setDouble(int parameterIndex, double x) throws SQLException
   {
      crs.setDouble(parameterIndex, x);
   }

   public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
   {
      crs.setBigDecimal(parameterIndex, x);
   }

   public void setString(int parameterIndex, String x) throws SQLException
   {
      crs.setString(parameterIndex, x);
   }

   public void setBytes(int parameterIndex, byte[] x) throws SQLException
   {
      crs.setBytes(parameterIndex, x);
   }

   public void setDate(int parameterIndex, Date x) throws SQLException
   {
      crs.setDate(parameterIndex, x);
   }

   public void setTime(int parameterIndex, Time x) throws SQLException
   {
      crs.setTime(parameterIndex, x);
   }

   public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
   {
      crs.setTimestamp(parameterIndex, x);
   }

   /**
    * Stream parameter with a length that says how many bytes to take from the stream. The overload
    * without a length leaves it to the row set to read the stream as given.
    */
   public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      crs.setAsciiStream(parameterIndex, x, length);
   }

   public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
   {
      crs.setAsciiStream(parameterIndex, x);
   }

   public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      crs.setBinaryStream(parameterIndex, x, length);
   }

   public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
   {
      crs.setBinaryStream(parameterIndex, x);
   }


   public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      crs.setUnicodeStream(parameterIndex, x, length);
   }

   public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
   {
      crs.setCharacterStream(parameterIndex, reader, length);
   }

   public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
   {
      crs.setCharacterStream(parameterIndex, reader);
   }

   /**
    * In JDBC, the scale applies to DECIMAL and NUMERIC targets as the number of digits after the
    * point, and is ignored for other target types.
    */
   public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
   {
      crs.setObject(parameterIndex, x, targetSqlType, scale);
   }

   public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
   {
      crs.setObject(parameterIndex, x, targetSqlType);
   }

   public void setObject(int parameterIndex, Object x) throws SQLException
   {
      crs.setObject(parameterIndex, x);
   }

   public void setRef(int parameterIndex, Ref ref) throws SQLException
   {
      crs.setRef(parameterIndex, ref);
   }

   public void setBlob(int parameterIndex, Blob x) throws SQLException
   {
      crs.setBlob(parameterIndex, x);
   }

   public void setClob(int parameterIndex, Clob x) throws SQLException
   {
      crs.setClob(parameterIndex, x);
   }

   public void setArray(int parameterIndex, Array array) throws SQLException
   {
      crs.setArray(parameterIndex, array);
   }

   /**
    * The Calendar supplies the time zone used to turn the value into its SQL form, for data kept
    * in a zone other than the JVM default.
    */
   public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
   {
      crs.setDate(parameterIndex, x, cal);
   }

   public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
   {
      crs.setTime(parameterIndex, x, cal);
   }

   public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
   {
      crs.setTimestamp(parameterIndex, x, cal);
   }

   /**
    * Drops every bound parameter so that values from an earlier execute do not carry over to the
    * next one.
    */
   public void clearParameters() throws SQLException
   {
      crs.clearParameters();
   }

   /**
    * Returns the currently bound parameter values as held by the row set.
    */
   public Object[] getParams() throws SQLException
   {
      return crs.getParams();
   }

   /**
    * Change flags for the current row. They reflect edits made in memory that acceptChanges has
    * not yet written back.
    */
   @Override
   public boolean rowUpdated() throws SQLException
   {
      return crs.rowUpdated();
   }

   /**
    * Not declared by ResultSet. It tells whether one column of the current row has a pending
    * update, by 1-based index here or by name in the next overload.
    */
   public boolean columnUpdated(int columnIndex) throws SQLException
   {
      return crs.columnUpdated(columnIndex);
   }

   public boolean columnUpdated(String columnName) throws SQLException
   {
      return crs.columnUpdated(columnName);
   }

   @Override
   public boolean rowInserted() throws SQLException
   {
      return crs.rowInserted();
   }

   @Override
   public boolean rowDeleted() throws SQLException
   {
      return crs.rowDeleted();
   }

   /**
    * Update methods change the current row only in the row set's memory. They need updateRow (or
    * insertRow on the insert row) and later acceptChanges to reach the database, and
    * cancelRowUpdates discards them before updateRow.
    */
   @Override
   public void updateNull(int columnIndex) throws SQLException
   {
      crs.updateNull(columnIndex);
   }

   @Override
   public void updateBoolean(int columnIndex, boolean x) throws SQLException
   {
      crs.updateBoolean(columnIndex, x);
   }

   @Override
   public void updateByte(int columnIndex, byte x) throws SQLException
   {
      crs.updateByte(columnIndex, x);
   }

   @Override
   public void updateShort(int columnIndex, short x) throws SQLException
   {
      crs.updateShort(columnIndex, x);
   }

   @Override
   public void updateInt(int columnIndex, int x) throws SQLException
   {
      crs.updateInt(columnIndex, x);
   }

   @Override
   public void updateLong(int columnIndex, long x) throws SQLException
   {
      crs.updateLong(columnIndex, x);
   }

   @Override
   public void updateFloat(int columnIndex, float x) throws SQLException
   {
      crs.updateFloat(columnIndex, x);
   }

   @Override
   public void updateDouble(int columnIndex, double x) throws SQLException
   {
      crs.updateDouble(columnIndex, x);
   }

   @Override
   public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
   {
      crs.updateBigDecimal(columnIndex, x);
   }

   @Override
   public void updateString(int columnIndex, String x) throws SQLException
   {
      crs.updateString(columnIndex, x);
   }

   @Override
   public void updateBytes(int columnIndex, byte[] x) throws SQLException
   {
      crs.updateBytes(columnIndex, x);
   }

   @Override
   public void updateDate(int columnIndex, Date x) throws SQLException
   {
      crs.updateDate(columnIndex, x);
   }

   @Override
   public void updateTime(int columnIndex, Time x) throws SQLException
   {
      crs.updateTime(columnIndex, x);
   }

   @Override
   public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
   {
      crs.updateTimestamp(columnIndex, x);
   }

   @Override
   public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      crs.updateAsciiStream(columnIndex, x, length);
   }

   @Override
   public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      crs.updateBinaryStream(columnIndex, x, length);
   }

   @Override
   public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
   {
      crs.updateCharacterStream(columnIndex, x, length);
   }

   /**
    * The scale is treated as in setObject for decimal values and is forwarded as given.
    */
   @Override
   public void updateObject(int columnIndex, Object x, int scale) throws SQLException
   {
      crs.updateObject(columnIndex, x, scale);
   }

   @Override
   public void updateObject(int columnIndex, Object x) throws SQLException
   {
      crs.updateObject(columnIndex, x);
   }

   @Override
   public void updateNull(String columnName) throws SQLException
   {
      crs.updateNull(columnName);
   }

   @Override
   public void updateBoolean(String columnName, boolean x) throws SQLException
   {
      crs.updateBoolean(columnName, x);
   }

   @Override
   public void updateByte(String columnName, byte x) throws SQLException
   {
      crs.updateByte(columnName, x);
   }

   @Override
   public void updateShort(String columnName, short x) throws SQLException
   {
      crs.updateShort(columnName, x);
   }

   @Override
   public void updateInt(String columnName, int x) throws SQLException
   {
      crs.updateInt(columnName, x);
   }

   @Override
   public void updateLong(String columnName, long x) throws SQLException
   {
      crs.updateLong(columnName, x);
   }

   @Override
   public void updateFloat(String columnName, float x) throws SQLException
   {
      crs.updateFloat(columnName, x);
   }

   @Override
   public void updateDouble(String columnName, double x) throws SQLException
   {
      crs.updateDouble(columnName, x);
   }

   @Override
   public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
   {
      crs.updateBigDecimal(columnName, x);
   }

   @Override
   public void updateString(String columnName, String x) throws SQLException
   {
      crs.updateString(columnName, x);
   }

   @Override
   public void updateBytes(String columnName, byte[] x) throws SQLException
   {
      crs.updateBytes(columnName, x);
   }

   @Override
   public void updateDate(String columnName, Date x) throws SQLException
   {
      crs.updateDate(columnName, x);
   }

   @Override
   public void updateTime(String columnName, Time x) throws SQLException
   {
      crs.updateTime(columnName, x);
   }

   @Override
   public void updateTimestamp(String columnName, Timestamp x) throws SQLException
   {
      crs.updateTimestamp(columnName, x);
   }

   @Override
   public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
   {
      crs.updateAsciiStream(columnName, x, length);
   }

   @Override
   public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
   {
      crs.updateBinaryStream(columnName, x, length);
   }

   @Override
   public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException
   {
      crs.updateCharacterStream(columnName, reader, length);
   }

   @Override
   public void updateObject(String columnName, Object x, int scale) throws SQLException
   {
      crs.updateObject(columnName, x, scale);
   }

   @Override
   public void updateObject(String columnName, Object x) throws SQLException
   {
      crs.updateObject(columnName, x);
   }

   /**
    * Adds the insert row's values as a new row. Call moveToInsertRow first, set the needed columns
    * with updateXxx, then call insertRow, and use moveToCurrentRow to return the cursor to where
    * it was.
    */
   @Override
   public void insertRow() throws SQLException
   {
      crs.insertRow();
   }

   /**
    * Stores the pending column updates of the current row in memory only; acceptChanges further
    * down writes them out.
    */
   @Override
   public void updateRow() throws SQLException
   {
      crs.updateRow();
   }

   /**
    * Marks the current row deleted. Whether it then stays visible depends on getShowDeleted, and
    * undoDelete can restore it before acceptChanges.
    */
   @Override
   public void deleteRow() throws SQLException
   {
      crs.deleteRow();
   }

   @Override
   public void refreshRow() throws SQLException
   {
      crs.refreshRow();
   }

   /**
    * Discards the updateXxx values set on the current row since the last updateRow. Once updateRow
    * has run, there is nothing left for it to undo.
    */
   @Override
   public void cancelRowUpdates() throws SQLException
   {
      crs.cancelRowUpdates();
   }

   /**
    * Puts the cursor on a separate insert buffer while remembering the current row. Getters then
    * read that buffer, and moveToCurrentRow returns to the remembered position.
    */
   @Override
   public void moveToInsertRow() throws SQLException
   {
      crs.moveToInsertRow();
   }

   @Override
   public void moveToCurrentRow() throws SQLException
   {
      crs.moveToCurrentRow();
   }

   @Override
   public Statement getStatement() throws SQLException
   {
      return crs.getStatement();
   }

   /**
    * Uses the given map instead of the row set's type map for this one read.
    */
   @Override
   public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
   {
      return crs.getObject(columnIndex, map);
   }

   @Override
   public Ref getRef(int columnIndex) throws SQLException
   {
      return crs.getRef(columnIndex);
   }

   @Override
   public Blob getBlob(int columnIndex) throws SQLException
   {
      return crs.getBlob(columnIndex);
   }

   @Override
   public Clob getClob(int columnIndex) throws SQLException
   {
      return crs.getClob(columnIndex);
   }

   @Override
   public Array getArray(int columnIndex) throws SQLException
   {
      return crs.getArray(columnIndex);
   }

   @Override
   public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException
   {
      return crs.getObject(columnName, map);
   }

   @Override
   public Ref getRef(String columnName) throws SQLException
   {
      return crs.getRef(columnName);
   }

   @Override
   public Blob getBlob(String columnName) throws SQLException
   {
      return crs.getBlob(columnName);
   }

   @Override
   public Clob getClob(String columnName) throws SQLException
   {
      return crs.getClob(columnName);
   }

   @Override
   public Array getArray(String columnName) throws SQLException
   {
      return crs.getArray(columnName);
   }

   /**
    * The Calendar provides the time zone used to build the value when the stored data carries none
    * of its own.
    */
   @Override
   public Date getDate(int columnIndex, Calendar cal) throws SQLException
   {
      return crs.getDate(columnIndex, cal);
   }

   @Override
   public Date getDate(String columnName, Calendar cal) throws SQLException
   {
      return crs.getDate(columnName, cal);
   }

   @Override
   public Time getTime(int columnIndex, Calendar cal) throws SQLException
   {
      return crs.getTime(columnIndex, cal);
   }

   @Override
   public Time getTime(String columnName, Calendar cal) throws SQLException
   {
      return crs.getTime(columnName, cal);
   }

   @Override
   public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
   {
      return crs.getTimestamp(columnIndex, cal);
   }

   @Override
   public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
   {
      return crs.getTimestamp(columnName, cal);
   }

   public Connection getConnection() throws SQLException
   {
      return crs.getConnection();
   }

   public void setMetaData(RowSetMetaData rowSetMetaData) throws SQLException
   {
      crs.setMetaData(rowSetMetaData);
   }

   /**
    * Returns a result set over the values as they were before the in-memory edits, which is the
    * baseline for write-back. getOriginalRow does the same for the current row only.
    */
   public ResultSet getOriginal() throws SQLException
   {
      return crs.getOriginal();
   }

   public ResultSet getOriginalRow() throws SQLException
   {
      return crs.getOriginalRow();
   }

   /**
    * Makes the current row's present values its new original values, so the row no longer counts
    * as changed. setOriginal below does this for every row.
    */
   public void setOriginalRow() throws SQLException
   {
      crs.setOriginalRow();
   }

   public void setOriginal() throws SQLException
   {
      crs.setOriginal();
   }

   /**
    * Table name that the row set uses when writing changes back.
    */
   public String getTableName() throws SQLException
   {
      return crs.getTableName();
   }

   public void setTableName(String tableName) throws SQLException
   {
      crs.setTableName(tableName);
   }

   /**
    * 1-based column indexes that together identify a row of the target table during write-back;
    * {1}, for example, names a key held in the first column.
    */
   public int[] getKeyColumns() throws SQLException
   {
      return crs.getKeyColumns();
   }

   public void setKeyColumns(int[] keyColumns) throws SQLException
   {
      crs.setKeyColumns(keyColumns);
   }

   @Override
   public URL getURL(int columnIndex) throws SQLException
   {
      return crs.getURL(columnIndex);
   }

   @Override
   public URL getURL(String columnName) throws SQLException
   {
      return crs.getURL(columnName);
   }

   /**
    * Warnings raised by the row set itself, kept apart from the chain returned by getWarnings.
    */
   public RowSetWarning getRowSetWarnings()
   {
      return crs.getRowSetWarnings();
   }

   /**
    * Commits or rolls back on the connection the row set holds. The Savepoint overload undoes work
    * only back to that point.
    */
   public void commit() throws SQLException
   {
      crs.commit();
   }

   public void rollback() throws SQLException
   {
      crs.rollback();
   }

   public void rollback(Savepoint savepoint) throws SQLException
   {
      crs.rollback(savepoint);
   }

   /**
    * Match columns name the columns this row set joins on. Unsetting columns that were never set
    * raises SQLException in the row set.
    */
   public void unsetMatchColumn(int[] columnIndexes) throws SQLException
   {
      crs.unsetMatchColumn(columnIndexes);
   }

   public void unsetMatchColumn(String[] columnNames) throws SQLException
   {
      crs.unsetMatchColumn(columnNames);
   }

   public String[] getMatchColumnNames() throws SQLException
   {
      return crs.getMatchColumnNames();
   }

   public int[] getMatchColumnIndexes() throws SQLException
   {
      return crs.getMatchColumnIndexes();
   }

   /**
    * Indexes are 1-based here as well; setMatchColumn(2), for example, marks the second column for
    * joins.
    */
   public void setMatchColumn(int[] columnIndexes) throws SQLException
   {
      crs.setMatchColumn(columnIndexes);
   }

   public void setMatchColumn(String[] columnNames) throws SQLException
   {
      crs.setMatchColumn(columnNames);
   }

   public void setMatchColumn(int columnIndex) throws SQLException
   {
      crs.setMatchColumn(columnIndex);
   }

   public void setMatchColumn(String columnName) throws SQLException
   {
      crs.setMatchColumn(columnName);
   }

   public void unsetMatchColumn(int columnIndex) throws SQLException
   {
      crs.unsetMatchColumn(columnIndex);
   }

   public void unsetMatchColumn(String columnName) throws SQLException
   {
      crs.unsetMatchColumn(columnName);
   }

   /**
    * Passes a population event through to the row set, which notifies its registered listeners;
    * the int is forwarded unchanged.
    */
   public void rowSetPopulated(RowSetEvent rowSetEvent, int index) throws SQLException
   {
      crs.rowSetPopulated(rowSetEvent, index);
   }

   /**
    * Fills the row set from an open result set, starting at the given 1-based row of that result
    * set. For example, 11 skips its first 10 rows; combined with setPageSize, this loads one page.
    */
   public void populate(ResultSet resultSet, int index) throws SQLException
   {
      crs.populate(resultSet, index);
   }

   /**
    * Paging works as follows: setPageSize limits how many rows a load brings in, nextPage loads
    * the following page and returns false once no rows remain, and previousPage moves back.
    */
   public boolean nextPage() throws SQLException
   {
      return crs.nextPage();
   }

   public void setPageSize(int pageSize) throws SQLException
   {
      crs.setPageSize(pageSize);
   }

   public int getPageSize()
   {
      return crs.getPageSize();
   }

   public boolean previousPage() throws SQLException
   {
      return crs.previousPage();
   }

   /**
    * Marks or unmarks the current row as inserted, which changes how the write-back treats that
    * row.
    */
   public void setRowInserted(boolean inserted) throws SQLException
   {
      crs.setRowInserted(inserted);
   }

   @Override
   public SQLXML getSQLXML(int columnIndex) throws SQLException
   {
      return crs.getSQLXML(columnIndex);
   }

   @Override
   public SQLXML getSQLXML(String columnName) throws SQLException
   {
      return crs.getSQLXML(columnName);
   }

   @Override
   public RowId getRowId(int columnIndex) throws SQLException
   {
      return crs.getRowId(columnIndex);
   }

   @Override
   public RowId getRowId(String columnName) throws SQLException
   {
      return crs.getRowId(columnName);
   }

   @Override
   public void updateRowId(int columnIndex, RowId rowId) throws SQLException
   {
      crs.updateRowId(columnIndex, rowId);
   }

   @Override
   public void updateRowId(String columnName, RowId rowId) throws SQLException
   {
      crs.updateRowId(columnName, rowId);
   }

   @Override
   public int getHoldability() throws SQLException
   {
      return crs.getHoldability();
   }

   @Override
   public boolean isClosed() throws SQLException
   {
      return crs.isClosed();
   }

   @Override
   public void updateNString(int columnIndex, String value) throws SQLException
   {
      crs.updateNString(columnIndex, value);
   }

   @Override
   public void updateNString(String columnName, String value) throws SQLException
   {
      crs.updateNString(columnName, value);
   }

   @Override
   public void updateNClob(int columnIndex, NClob nClob) throws SQLException
   {
      crs.updateNClob(columnIndex, nClob);
   }

   @Override
   public void updateNClob(String columnName, NClob nClob) throws SQLException
   {
      crs.updateNClob(columnName, nClob);
   }

   @Override
   public NClob getNClob(int columnIndex) throws SQLException
   {
      return crs.getNClob(columnIndex);
   }

   @Override
   public NClob getNClob(String columnName) throws SQLException
   {
      return crs.getNClob(columnName);
   }

   /**
    * Unwrapping and the isWrapperFor test are answered by the wrapped row set, so they describe
    * that object rather than this class.
    */
   @Override
   public <T> T unwrap(Class<T> tClass) throws SQLException
   {
      return crs.unwrap(tClass);
   }

   @Override
   public boolean isWrapperFor(Class<?> aClass) throws SQLException
   {
      return crs.isWrapperFor(aClass);
   }

    /**
     * Setters that take a parameter name instead of a 1-based position also appear below, and they
     * are forwarded the same way.
     */
    public void setSQLXML(int parameterIndex, SQLXML sqlxml) throws SQLException {
        crs.setSQLXML(parameterIndex, sqlxml);
    }

    public void setSQLXML(String parameterName, SQLXML sqlxml) throws SQLException {
        crs.setSQLXML(parameterName, sqlxml);
    }

    public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
        crs.setRowId(parameterIndex, rowId);
    }

    public void setRowId(String parameterName, RowId rowId) throws SQLException {
        crs.setRowId(parameterName, rowId);
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        crs.setNCharacterStream(parameterIndex, reader);
    }

    public void setNClob(String parameterName, NClob nClob) throws SQLException {
        crs.setNClob(parameterName, nClob);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return crs.getNCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnName) throws SQLException {
        return crs.getNCharacterStream(columnName);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML sqlxml) throws SQLException {
        crs.updateSQLXML(columnIndex, sqlxml);
    }

    @Override
    public void updateSQLXML(String columnName, SQLXML sqlxml) throws SQLException {
        crs.updateSQLXML(columnName, sqlxml);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return crs.getNString(columnIndex);
    }

    @Override
    public String getNString(String columnName) throws SQLException {
        return crs.getNString(columnName);
    }

    /**
     * Overloads with a long length accept values above the int range. The length says how many
     * characters or bytes to take from the reader or stream.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        crs.updateNCharacterStream(columnIndex, reader, length);
    }

    @Override
    public void updateNCharacterStream(String columnName, Reader reader, long length) throws SQLException {
        crs.updateNCharacterStream(columnName, reader, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        crs.updateNCharacterStream(columnIndex, reader);
    }

    @Override
    public void updateNCharacterStream(String columnName, Reader reader) throws SQLException {
        crs.updateNCharacterStream(columnName, reader);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        crs.updateBlob(columnIndex, inputStream, length);
    }

    @Override
    public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
        crs.updateBlob(columnName, inputStream, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        crs.updateBlob(columnIndex, inputStream);
    }

    @Override
    public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
        crs.updateBlob(columnName, inputStream);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        crs.updateClob(columnIndex, reader, length);
    }

    @Override
    public void updateClob(String columnName, Reader reader, long length) throws SQLException {
        crs.updateClob(columnName, reader, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        crs.updateClob(columnIndex, reader);
    }

    @Override
    public void updateClob(String columnName, Reader reader) throws SQLException {
        crs.updateClob(columnName, reader);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        crs.updateNClob(columnIndex, reader, length);
    }

    @Override
    public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
        crs.updateNClob(columnName, reader, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        crs.updateNClob(columnIndex, reader);
    }

    @Override
    public void updateNClob(String columnName, Reader reader) throws SQLException {
        crs.updateNClob(columnName, reader);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        crs.updateAsciiStream(columnIndex, inputStream, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        crs.updateBinaryStream(columnIndex, inputStream, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        crs.updateCharacterStream(columnIndex, reader, length);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader reader, long length) throws SQLException {
        crs.updateCharacterStream(columnName, reader, length);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream inputStream, long length) throws SQLException {
        crs.updateAsciiStream(columnName, inputStream, length);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream inputStream, long length) throws SQLException {
        crs.updateBinaryStream(columnName, inputStream, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
        crs.updateBinaryStream(columnIndex, inputStream);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream inputStream) throws SQLException {
        crs.updateBinaryStream(columnName, inputStream);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        crs.updateCharacterStream(columnIndex, reader);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader reader) throws SQLException {
        crs.updateCharacterStream(columnName, reader);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
        crs.updateAsciiStream(columnIndex, inputStream);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream inputStream) throws SQLException {
        crs.updateAsciiStream(columnName, inputStream);
    }
    public void setURL(int parameterIndex, URL url) throws SQLException {
        crs.setURL(parameterIndex, url);
    }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        crs.setNClob(parameterIndex, reader);
    }
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        crs.setNClob(parameterName, reader, length);
    }
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        crs.setNClob(parameterName, reader);
    }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        crs.setNClob(parameterIndex, reader, length);
    }
    public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
        crs.setNClob(parameterIndex, nClob);
    }
    public void setNString(int parameterIndex, String value) throws SQLException {
        crs.setNString(parameterIndex, value);
    }
    public void setNString(String parameterName, String value) throws SQLException {
        crs.setNString(parameterName, value);
    }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        crs.setNCharacterStream(parameterIndex, reader, length);
    }
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        crs.setNCharacterStream(parameterName, reader, length);
    }
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        crs.setNCharacterStream(parameterName, reader);
    }
    public void setTimestamp(String parameterName, Timestamp timestamp, Calendar calendar) throws SQLException {
        crs.setTimestamp(parameterName, timestamp, calendar);
    }
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        crs.setClob(parameterName, reader, length);
    }
    public void setClob(String parameterName, Clob clob) throws SQLException {
        crs.setClob(parameterName, clob);
    }
    public void setClob(String parameterName, Reader reader) throws SQLException {
        crs.setClob(parameterName, reader);
    }
    public void setDate(String parameterName, Date date) throws SQLException {
        crs.setDate(parameterName, date);
    }
    public void setDate(String parameterName, Date date, Calendar calendar) throws SQLException {
        crs.setDate(parameterName, date, calendar);
    }
    public void setTime(String parameterName, Time time) throws SQLException {
        crs.setTime(parameterName, time);
    }
    public void setTime(String parameterName, Time time, Calendar calendar) throws SQLException {
        crs.setTime(parameterName, time, calendar);
    }
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        crs.setClob(parameterIndex, reader);
    }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        crs.setClob(parameterIndex, reader, length);
    }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        crs.setBlob(parameterIndex, inputStream, length);
    }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        crs.setBlob(parameterIndex, inputStream);
    }
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        crs.setBlob(parameterName, inputStream, length);
    }
    public void setBlob(String parameterName, Blob blob) throws SQLException {
        crs.setBlob(parameterName, blob);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        crs.setBlob(parameterName, inputStream);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        crs.setObject(parameterName, x, targetSqlType, scale);
    }
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        crs.setObject(parameterName, x, targetSqlType);
    }
    public void setObject(String parameterName, Object x) throws SQLException {
        crs.setObject(parameterName, x);
    }
    public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        crs.setAsciiStream(parameterName, inputStream, length);
    }
    public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException {
        crs.setBinaryStream(parameterName, inputStream, length);
    }
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        crs.setCharacterStream(parameterName, reader, length);
    }
    public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
        crs.setAsciiStream(parameterName, inputStream);
    }
    public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
        crs.setBinaryStream(parameterName, inputStream);
    }
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        crs.setCharacterStream(parameterName, reader);
    }
    public void setBigDecimal(String parameterName, BigDecimal bigDecimal) throws SQLException {
        crs.setBigDecimal(parameterName, bigDecimal);
    }
    public void setString(String parameterName, String x) throws SQLException {
        crs.setString(parameterName, x);
    }
    public void setBytes(String parameterName, byte [] bytes) throws SQLException {
        crs.setBytes(parameterName, bytes);
    }
    public void setTimestamp(String parameterName, Timestamp timestamp) throws SQLException {
        crs.setTimestamp(parameterName, timestamp);
    }
    public void setNull(String parameterName, int sqlType) throws SQLException {
        crs.setNull(parameterName, sqlType);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        crs.setNull(parameterName, sqlType, typeName);
    }
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        crs.setBoolean(parameterName, x);
    }
    public void setByte(String parameterName, byte x) throws SQLException {
        crs.setByte(parameterName, x);
    }
    public void setShort(String parameterName, short x) throws SQLException {
        crs.setShort(parameterName, x);
    }
    public void setInt(String parameterName, int x) throws SQLException {
        crs.setInt(parameterName, x);
    }
    public void setLong(String parameterName, long x) throws SQLException {
        crs.setLong(parameterName, x);
    }
    public void setFloat(String parameterName, float x) throws SQLException {
        crs.setFloat(parameterName, x);
    }
    public void setDouble(String parameterName, double x) throws SQLException {
        crs.setDouble(parameterName, x);
    }
    /**
     * Listeners are registered on the wrapped row set itself. The wrapper adds no events of its
     * own and only forwards the registration.
     */
    public void addRowSetListener(RowSetListener listener) {
        crs.addRowSetListener(listener);
    }
    public void removeRowSetListener(RowSetListener listener) {
        crs.removeRowSetListener(listener);
    }
    /**
     * SQL command run by execute. setCommand further down sets it, and the parameter setters fill
     * its question marks.
     */
    public String getCommand() {
        return crs.getCommand();
    }
    /**
     * Connection properties that the no-argument execute uses to open its own connection: a JDBC
     * URL or a data source name, plus the username and password below.
     */
    public String getUrl() throws SQLException {
        return crs.getUrl();
    }
    public void setUrl(String url) throws SQLException {
        crs.setUrl(url);
    }
    public String getDataSourceName() {
        return crs.getDataSourceName();
    }
    public void setDataSourceName(String name) throws SQLException {
        crs.setDataSourceName(name);
    }
    public String getUsername() {
        return crs.getUsername();
    }
    public void setUsername(String name) {
        crs.setUsername(name);
    }
    public String getPassword() {
        return crs.getPassword();
    }
    public void setPassword(String pass) {
        crs.setPassword(pass);
    }
    /**
     * Sets the scroll type reported by getType. A scrollable type is what allows previous,
     * absolute and relative.
     */
    public void setType(int type) throws SQLException {
        crs.setType(type);
    }
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        crs.updateRef(columnIndex, x);
    }
    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        crs.updateRef(columnName, x);
    }
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        crs.updateBlob(columnIndex, x);
    }
    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        crs.updateBlob(columnName, x);
    }
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        crs.updateClob(columnIndex, x);
    }
    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        crs.updateClob(columnName, x);
    }
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        crs.updateArray(columnIndex, x);
    }
    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        crs.updateArray(columnName, x);
    }
    public void setCommand(String command) throws SQLException {
        crs.setCommand(command);
    }
    /**
     * Copies every row of an open result set into memory. The source result set can be closed
     * afterwards, since the row set keeps its own copy of the rows.
     */
    public void populate(ResultSet resultSet) throws SQLException {
        crs.populate(resultSet);
    }
    /**
     * Runs the command with the bound parameters on the given connection and fills the row set
     * with the result.
     */
    public void execute(Connection connection) throws SQLException {
        crs.execute(connection);
    }
    /**
     * Writes in-memory inserts, updates and deletes back through the SyncProvider. A conflict with
     * the database surfaces as SyncProviderException, a subclass of SQLException, so the caller
     * can inspect the conflicting rows.
     */
    public void acceptChanges() throws SyncProviderException {
        crs.acceptChanges();
    }
    /**
     * Same write-back, but over the given connection instead of one opened from the URL or data
     * source properties.
     */
    public void acceptChanges(Connection connection) throws SyncProviderException {
        crs.acceptChanges(connection);
    }
    /**
     * Reverts every row to its original values, drops all pending inserts, updates and deletes,
     * and leaves the cursor before the first row.
     */
    public void restoreOriginal() throws SQLException {
        crs.restoreOriginal();
    }
    /**
     * Empties the row set of its current contents while keeping it usable for a later populate or
     * execute, unlike close above.
     */
    public void release() throws SQLException {
        crs.release();
    }
    /**
     * Each undo reverts one kind of pending change on the current row before acceptChanges: a
     * delete mark here, an inserted row or updated values in the next two.
     */
    public void undoDelete() throws SQLException {
        crs.undoDelete();
    }
    public void undoInsert() throws SQLException {
        crs.undoInsert();
    }
    public void undoUpdate() throws SQLException {
        crs.undoUpdate();
    }
    /**
     * Returns a second row set over the same data with its own cursor, so edits made through
     * either are seen by both. createCopy instead makes an independent copy whose edits stay
     * separate.
     */
    public RowSet createShared() throws SQLException {
        return crs.createShared();
    }
    public CachedRowSet createCopy() throws SQLException {
        return crs.createCopy();
    }
    /**
     * Copies only the structure, with no rows. createCopyNoConstraints copies the data without the
     * filter and match constraints of this set.
     */
    public CachedRowSet createCopySchema() throws SQLException {
        return crs.createCopySchema();
    }
    public CachedRowSet createCopyNoConstraints() throws SQLException {
        return crs.createCopyNoConstraints();
    }
    /**
     * Gathers all rows into a collection. The overloads below collect a single column's values, by
     * 1-based index or by name.
     */
    public Collection<?> toCollection() throws SQLException {
        return crs.toCollection();
    }
    public Collection<?> toCollection(int columnIndex) throws SQLException {
        return crs.toCollection(columnIndex);
    }
    public Collection<?> toCollection(String columnName) throws SQLException {
        return crs.toCollection(columnName);
    }
    /**
     * Provider that carries out reads for execute and writes for acceptChanges. setSyncProvider
     * selects one by its fully qualified class name.
     */
    public SyncProvider getSyncProvider() throws SQLException {
        return crs.getSyncProvider();
    }
    public void setSyncProvider(String providerName) throws SQLException {
        crs.setSyncProvider(providerName);
    }
    /**
     * Runs the command over a connection opened from the URL or data source properties set above,
     * then fills the row set; with none of them set it fails with SQLException.
     */
    public void execute() throws SQLException {
        crs.execute();
    }

}
