/*
 * Wraps a JDBC result set and forwards almost every call to it, changing only a few value types on
 * the way through. Booleans can be kept as integer columns, character data can be kept as encoded
 * bytes, and timestamps are read through a fixed-offset storage calendar and written with a manual
 * time-zone shift. Plain date and time getters and updaters throw UnsupportedOperationException.
 * Each instance records the connection's native connection at construction, so close and isClosed
 * can tell when that connection has been replaced. When tracking is switched on, a static set
 * holds every unclosed instance along with its creation stack trace for printing.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;

/**
 * Delegating wrapper around one native ResultSet. The native reference is swapped for
 * ClosedResultSet.INSTANCE on close, so every later forwarded call reaches that instance instead
 * of the driver.
 */
public class DefaultResultSetPlus implements ExtendedResultSet
{
  /**
   * Created once per instance from the charset and used only on the clob-as-bytes paths. Both are
   * null only in the constructors that also set storeClobsAsBlobs to false, so those paths never
   * see a null coder. Charset coders are stateful, so one instance should be used by one thread at
   * a time.
   */
  protected final CharsetDecoder charsetDecoder;
  protected final CharsetEncoder charsetEncoder;

  /**
   * The wrapping connection. It is asked again for its current native connection on each close and
   * isClosed call.
   */
  private final ExtendedConnection connection;
  /**
   * The native connection at construction time, compared by identity with the connection's current
   * one to find out whether it has been replaced since this result set was opened.
   */
  private final Connection nativeConnection;
  private final Statement statement;
  /**
   * When true, clob strings go through the charset coders and the byte getters and updaters
   * instead of getString and updateString.
   */
  private final boolean storeClobsAsBlobs;
  /**
   * When true, booleans are read and written as integer 0 or 1 instead of through the driver's
   * boolean methods.
   */
  private final boolean storeBooleansAsInts;
  /**
   * Null in the constructors that take no time zone. In that case getTimestamp uses the driver's
   * default conversion and the write shift adds a raw offset of 0.
   */
  private final Calendar calendarUsedForStorage;
  /**
   * The storage zone's raw offset in milliseconds, taken without daylight saving. It is added on
   * every timestamp write and subtracted in getGmtTime.
   */
  private final long timeZoneUsedForStorageRawOffset;

  /**
   * Not final because close replaces it with the ClosedResultSet.INSTANCE sentinel and
   * setNativeResultSet can replace it again.
   */
  private ResultSet nativeResultSet;
  /**
   * A reusable scratch Timestamp. Both updateTimestamp forms write into it, and subclasses can
   * reach it through getTimestamp().
   */
  private Timestamp timestamp = new Timestamp(0);
  private Time sqlTime = new Time(0);
  private Date sqlDate = new Date(0);
  private final boolean datesSupported = false;
  private final boolean timesSupported = false;
  private final boolean roundTimeToSeconds = true;
  private final String creatorStackTrace;
  private final long creationTime;

  /**
   * Read only when a result set is constructed or the list is printed. Instances created while
   * tracking is off are never added, even if tracking is switched on later.
   */
  private static boolean trackingOpenResultSets = false;
  /**
   * A LinkedHashSet, so the set keeps insertion order and printing lists the oldest unclosed
   * result sets first. The synchronized wrapper lets constructors and close on different threads
   * add and remove entries safely.
   */
  private static Set openResultSets = Collections.synchronizedSet(new LinkedHashSet()); // used to print open ResultSets


  /**
   * Prints the count of tracked open result sets, then the creation time and creator stack trace
   * of at most the first 100, oldest first. With tracking off it prints one notice and returns.
   */
  public static void printOpenResultSets()
  {
     if (!trackingOpenResultSets)
     {
        System.out.println("Tracking for open ResultSets is switched off");
        return;
     }

    // Takes an array snapshot first, so result sets that close during printing do not disturb the
    // loop.
    DefaultResultSetPlus[] resultSets = (DefaultResultSetPlus[]) openResultSets.toArray(new DefaultResultSetPlus[openResultSets.size()]);
    System.out.println(resultSets.length + " ResultSets are open at " + new java.util.Date());
    int n = Math.min(resultSets.length, 100);
    for (int i = 0; i < n; i++)
    {
      System.out.println("Open ResultSet nr " + i + " is created at " + new java.util.Date(resultSets[i].creationTime) + " by");
      System.out.println(resultSets[i].creatorStackTrace);
    }
  }

  /**
   * Empties the tracked set but leaves tracking on or off as it was. Result sets opened afterwards
   * are still added if tracking is on.
   */
  public static void clearTrackOpenResultSets()
  {
    openResultSets.clear();
  }

  public static boolean isTrackingOpenResultSets()
  {
    return trackingOpenResultSets;
  }

  /**
   * Affects only result sets constructed after the call. Turning tracking off does not remove
   * entries that are already in the set.
   */
  public static void setTrackingOpenResultSets(boolean trackingOpenResultSets)
  {
    DefaultResultSetPlus.trackingOpenResultSets = trackingOpenResultSets;
  }

  /**
   * Constructor for the charset-aware mode without a storage time zone. calendarUsedForStorage
   * stays null and the raw offset stays 0, so timestamps are read with the driver default and
   * written shifted only by the JVM default zone.
   */
  DefaultResultSetPlus(ResultSet resultSet, Statement statement, ExtendedConnection connection, boolean storeClobsAsBlobs, boolean storeBooleansAsInts, Charset charset)
  {
    if (resultSet == null) throw new IllegalArgumentException("resultSet == null");
    if (statement == null) throw new IllegalArgumentException("statement == null");
    if (connection == null) throw new IllegalArgumentException("connection == null");

    nativeResultSet = resultSet;
    this.statement = statement;
    this.connection = connection;
    nativeConnection = connection.getNativeConnection();
    this.storeClobsAsBlobs = storeClobsAsBlobs;
    this.storeBooleansAsInts = storeBooleansAsInts;
     calendarUsedForStorage = null;
    timeZoneUsedForStorageRawOffset = 0;
    charsetDecoder = charset.newDecoder();
    charsetEncoder = charset.newEncoder();
    // Captured before the instance is added to the tracked set, so any instance found in the set
    // has a stack trace.
    creatorStackTrace = getStackTrace();
    // Registered here and removed in close. A result set that is never closed stays in the set
    // until clearTrackOpenResultSets is called.
    if (trackingOpenResultSets)
      openResultSets.add(this);
    creationTime = System.currentTimeMillis();
  }

  /**
   * Returns the current call stack as text without its first six lines. Those are the exception
   * header plus the frames for this method and the constructors, so the text starts nearer the
   * code that asked for the result set. When tracking is off it returns a fixed message, which
   * avoids building a trace.
   */
  private static String getStackTrace()
  {
    if (!trackingOpenResultSets)
      return "tracking open result sets swithed off during instantiation";

    // The exception is never thrown. It exists only so its stack trace can be printed.
    Throwable throwable = new Exception().fillInStackTrace();
    StringWriter stringWriter = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stringWriter));
    String res = stringWriter.toString();
    int pos = 0;
    // Moves pos to the sixth newline. If the trace had fewer lines, indexOf would return -1 and
    // the substring would start from index 0.
    for (int i = 0; i < 6; i++)
    {
      pos = res.indexOf('\n', pos + 1);
    }
    // Keeps everything after the sixth newline.
    return res.substring(pos + 1);
  }

  /**
   * Full constructor. It validates every argument, including the charset, and builds a calendar in
   * the storage zone for timestamp reads.
   */
  DefaultResultSetPlus(ResultSet resultSet, Statement statement, ExtendedConnection connection, boolean storeClobsAsBlobs, boolean storeBooleansAsInts, Charset charset, TimeZone timeZoneUsedForStorage)
  {
    if (resultSet == null) throw new IllegalArgumentException("resultSet == null");
    if (statement == null) throw new IllegalArgumentException("statement == null");
    if (connection == null) throw new IllegalArgumentException("connection == null");
    if (charset == null) throw new IllegalArgumentException("charset == null");
    if (timeZoneUsedForStorage == null) throw new IllegalArgumentException("timeZoneUsedForStorage == null");
    // The write path adds only getRawOffset, a fixed number, so a zone with daylight saving would
    // make reads through the calendar and writes through the raw offset disagree for part of the
    // year. Such zones are rejected here.
    if (timeZoneUsedForStorage.useDaylightTime()) throw new IllegalArgumentException("Do not use a time zone with day light saving");
    nativeResultSet = resultSet;
    this.statement = statement;
    this.connection = connection;
    this.nativeConnection = connection.getNativeConnection();
    this.storeClobsAsBlobs = storeClobsAsBlobs;
    this.storeBooleansAsInts = storeBooleansAsInts;
    // A fresh calendar per instance. It is passed to every getTimestamp call on the driver.
    calendarUsedForStorage = new GregorianCalendar(timeZoneUsedForStorage);
    charsetDecoder = charset.newDecoder();
    charsetEncoder = charset.newEncoder();
    // For example, a storage zone at UTC+1 gives 3,600,000 here.
    timeZoneUsedForStorageRawOffset = timeZoneUsedForStorage.getRawOffset();
    creatorStackTrace = getStackTrace();
    if (trackingOpenResultSets)
      openResultSets.add(this);
       creationTime = System.currentTimeMillis();
  }

  /**
   * Constructor for time-zone handling only. Clobs and booleans keep the driver's native types,
   * and the coders are null because the clob-as-bytes branch is unreachable with storeClobsAsBlobs
   * false.
   */
  DefaultResultSetPlus(ResultSet resultSet, Statement statement, ExtendedConnection connection, TimeZone timeZoneUsedForStorage)
  {
    if (resultSet == null) throw new IllegalArgumentException("resultSet == null");
    if (statement == null) throw new IllegalArgumentException("statement == null");
    if (connection == null) throw new IllegalArgumentException("connection == null");
    if (timeZoneUsedForStorage == null) throw new IllegalArgumentException("timeZoneUsedForStorage == null");
    nativeResultSet = resultSet;
    this.statement = statement;
    this.connection = connection;
    this.nativeConnection = connection.getNativeConnection();
    this.storeClobsAsBlobs = false;
    this.storeBooleansAsInts = false;
    calendarUsedForStorage = new GregorianCalendar(timeZoneUsedForStorage);
    charsetDecoder = null;
    charsetEncoder = null;
    timeZoneUsedForStorageRawOffset = timeZoneUsedForStorage.getRawOffset();
    creatorStackTrace = getStackTrace();
    if (trackingOpenResultSets)
      openResultSets.add(this);
       creationTime = System.currentTimeMillis();
  }

  /**
   * Constructor without charset or storage zone. Timestamps are read with the driver default and
   * written shifted by the JVM default zone only, and all type mappings stay native. getFactory
   * uses this constructor.
   */
  DefaultResultSetPlus(ResultSet resultSet, Statement statement, ExtendedConnection connection)
  {
    if (resultSet == null) throw new IllegalArgumentException("resultSet == null");
    if (statement == null) throw new IllegalArgumentException("statement == null");
    if (connection == null) throw new IllegalArgumentException("connection == null");
    assert(false);
    nativeResultSet = resultSet;
    this.nativeConnection = connection.getNativeConnection();
    this.statement = statement;
    this.connection = connection;
    this.storeClobsAsBlobs = false;
    this.storeBooleansAsInts = false;
    calendarUsedForStorage = null;
    charsetDecoder = null;
    charsetEncoder = null;
    timeZoneUsedForStorageRawOffset = 0;
    creatorStackTrace = getStackTrace();
    if (trackingOpenResultSets)
      openResultSets.add(this);
    creationTime = System.currentTimeMillis();
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    nativeResultSet.updateLong(columnIndex, x);
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    nativeResultSet.updateLong(columnName, x);
  }

  /**
   * With integer storage, any non-zero value reads as true, so 2 or -1 give true. An SQL NULL
   * comes back from getInt as 0 and therefore as false; call wasNull to tell the two apart.
   */
  public boolean getBoolean(int columnIndex) throws SQLException
  {
    if (storeBooleansAsInts)
    {
      int result = nativeResultSet.getInt(columnIndex);
      return result != 0;
    }
    else
      return nativeResultSet.getBoolean(columnIndex);
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    if (storeBooleansAsInts)
    {
      int result = nativeResultSet.getInt(columnName);
      return result != 0;
    }
    else
      return nativeResultSet.getBoolean(columnName);
  }

  /**
   * Refers to the most recent get on the native result set. Getters that read a different column
   * type internally, such as getBoolean reading an int, still leave a valid answer here.
   */
  public boolean wasNull() throws SQLException
  {
    return nativeResultSet.wasNull();
  }

  public int getRow() throws SQLException
  {
    return nativeResultSet.getRow();
  }

  public int getConcurrency() throws SQLException
  {
    return nativeResultSet.getConcurrency();
  }

  public int getFetchSize() throws SQLException
  {
    return nativeResultSet.getFetchSize();
  }

  public Ref getRef(int i) throws SQLException
  {
    return nativeResultSet.getRef(i);
  }

  public Ref getRef(String colName) throws SQLException
  {
    return nativeResultSet.getRef(colName);
  }

  /**
   * Plain dates are not supported in either direction. Callers must use the timestamp getters and
   * updaters, which apply the storage-zone handling.
   */
  public Date getDate(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("Dates not supported, use time stamps");
  }

  public Date getDate(String columnName) throws SQLException
  {
    throw new UnsupportedOperationException("Dates not supported, use time stamps");
  }

  /**
   * Calendar overloads are refused rather than ignored, so a caller cannot supply a zone that
   * conflicts with the storage calendar.
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
  }

  /**
   * Returns the statement given at construction, not the native result set's own statement.
   */
  public Statement getStatement() throws SQLException
  {
    return statement;
  }

  /**
   * @see java.sql.ResultSet#isFirst()
   */
  public boolean isFirst() throws SQLException
  {
    return nativeResultSet.isFirst();
  }

  public boolean previous() throws SQLException
  {
    return nativeResultSet.previous();
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    nativeResultSet.updateFloat(columnIndex, x);
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    nativeResultSet.updateFloat(columnName, x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    nativeResultSet.updateBinaryStream(columnIndex, x, length);
  }

  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
  {
    nativeResultSet.updateBinaryStream(columnName, x, length);
  }

  public void updateRow() throws SQLException
  {
    nativeResultSet.updateRow();
  }

  public long getLong(int columnIndex) throws SQLException
  {
    return nativeResultSet.getLong(columnIndex);
  }

  public long getLong(String columnName) throws SQLException
  {
    return nativeResultSet.getLong(columnName);
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException
  {
    nativeResultSet.updateRef(columnIndex, x);
  }

  public void updateRef(String columnName, Ref x) throws SQLException
  {
    nativeResultSet.updateRef(columnName, x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    nativeResultSet.updateByte(columnIndex, x);
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    nativeResultSet.updateByte(columnName, x);
  }

  public void cancelRowUpdates() throws SQLException
  {
    nativeResultSet.cancelRowUpdates();
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    return nativeResultSet.getCharacterStream(columnIndex);
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
    return nativeResultSet.getCharacterStream(columnName);
  }

  public boolean absolute(int row) throws SQLException
  {
    return nativeResultSet.absolute(row);
  }

  public boolean first() throws SQLException
  {
    return nativeResultSet.first();
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    nativeResultSet.updateAsciiStream(columnIndex, x, length);
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
  {
    nativeResultSet.updateAsciiStream(columnName, x, length);
  }

  public void moveToInsertRow() throws SQLException
  {
    nativeResultSet.moveToInsertRow();
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return nativeResultSet.getWarnings();
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    throw new UnsupportedOperationException("Dates not supported, use time stamps");
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    throw new UnsupportedOperationException("Dates not supported, use time stamps");
  }

  /**
   * Converts an instant to the value stored in the database: it takes off the JVM default zone's
   * offset at that instant and adds the storage raw offset. For example, with default offset
   * +3,600,000 and storage offset 0, 10,000,000 becomes 6,400,000.
   */
  private long getDbTime(long time)
  {
    long offset = TimeZone.getDefault().getOffset(time);
    return time - offset + timeZoneUsedForStorageRawOffset;
  }

  /**
   * Inverse of getDbTime when the default zone's offset is the same at both instants. With default
   * offset +3,600,000 and storage offset 0, 6,400,000 becomes 10,000,000.
   */
  protected long getGmtTime(long time)
  {
    long offset = TimeZone.getDefault().getOffset(time);
    return time + offset - timeZoneUsedForStorageRawOffset;
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    return nativeResultSet.getBinaryStream(columnIndex);
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    return nativeResultSet.getBinaryStream(columnName);
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("Times not supported, use time stamps");
  }

  public Time getTime(String columnName) throws SQLException
  {
    throw new UnsupportedOperationException("Times not supported, use time stamps");
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
    throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
  }

  public String getCursorName() throws SQLException
  {
    return nativeResultSet.getCursorName();
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    nativeResultSet.updateBytes(columnIndex, x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException
  {
    nativeResultSet.updateBytes(columnName, x);
  }

  public boolean last() throws SQLException
  {
    return nativeResultSet.last();
  }

  /**
   * Reads through the storage calendar when there is one, so the driver interprets the stored
   * wall-clock value in that zone. Without a calendar, the driver's default interpretation
   * applies. SQL NULL gives null.
   */
  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    if (calendarUsedForStorage != null)
      return nativeResultSet.getTimestamp(columnIndex, calendarUsedForStorage);
    else
      return nativeResultSet.getTimestamp(columnIndex);
  }

  public Timestamp getTimestamp(String columnName) throws SQLException
  {
    if (calendarUsedForStorage != null)
      return nativeResultSet.getTimestamp(columnName, calendarUsedForStorage);
    else
      return nativeResultSet.getTimestamp(columnName);
  }

  /**
   * The Calendar argument is ignored and the storage calendar is used instead, so every timestamp
   * read follows the same rule.
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    return getTimestamp(columnIndex);
  }

  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
  {
    return getTimestamp(columnName);
  }

  /**
   * Mirrors getBoolean: true becomes 1 and false becomes 0 when booleans are stored as integers.
   */
  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    if (storeBooleansAsInts)
      nativeResultSet.updateInt(columnIndex, x ? 1 : 0);
    else
      nativeResultSet.updateBoolean(columnIndex, x);
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    if (storeBooleansAsInts)
      nativeResultSet.updateInt(columnName, x ? 1 : 0);
    else
      nativeResultSet.updateBoolean(columnName, x);
  }

  public void beforeFirst() throws SQLException
  {
    nativeResultSet.beforeFirst();
  }

  public int getFetchDirection() throws SQLException
  {
    return nativeResultSet.getFetchDirection();
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    nativeResultSet.updateDouble(columnIndex, x);
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    nativeResultSet.updateDouble(columnName, x);
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    nativeResultSet.setFetchDirection(direction);
  }

  public boolean rowDeleted() throws SQLException
  {
    return nativeResultSet.rowDeleted();
  }

  public void moveToCurrentRow() throws SQLException
  {
    nativeResultSet.moveToCurrentRow();
  }

  public void insertRow() throws SQLException
  {
    nativeResultSet.insertRow();
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    return nativeResultSet.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    return nativeResultSet.getBigDecimal(columnIndex, scale);
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    return nativeResultSet.getBigDecimal(columnName);
  }

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
  {
    return nativeResultSet.getBigDecimal(columnName, scale);
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    return nativeResultSet.getURL(columnIndex);
  }

  public URL getURL(String columnName) throws SQLException
  {
    return nativeResultSet.getURL(columnName);
  }

  public boolean isAfterLast() throws SQLException
  {
    return nativeResultSet.isAfterLast();
  }

  public short getShort(int columnIndex) throws SQLException
  {
    return nativeResultSet.getShort(columnIndex);
  }

  public short getShort(String columnName) throws SQLException
  {
    return nativeResultSet.getShort(columnName);
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    nativeResultSet.updateInt(columnIndex, x);
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    nativeResultSet.updateInt(columnName, x);
  }

  public void clearWarnings() throws SQLException
  {
    nativeResultSet.clearWarnings();
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    nativeResultSet.updateCharacterStream(columnIndex, x, length);
  }

  public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException
  {
    nativeResultSet.updateCharacterStream(columnName, reader, length);
  }

  public Blob getBlob(int i) throws SQLException
  {
    return nativeResultSet.getBlob(i);
  }

  public Blob getBlob(String colName) throws SQLException
  {
    return nativeResultSet.getBlob(colName);
  }

  public void refreshRow() throws SQLException
  {
    nativeResultSet.refreshRow();
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    throw new UnsupportedOperationException("Times not supported, use time stamps");
  }

  public void updateTime(String columnName, Time x) throws SQLException
  {
    throw new UnsupportedOperationException("Times not supported, use time stamps");
  }

  public void updateArray(int columnIndex, Array x) throws SQLException
  {
    nativeResultSet.updateArray(columnIndex, x);
  }

  public void updateArray(String columnName, Array x) throws SQLException
  {
    nativeResultSet.updateArray(columnName, x);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    nativeResultSet.updateObject(columnIndex, x);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    nativeResultSet.updateObject(columnIndex, x, scale);
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    nativeResultSet.updateObject(columnName, x);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    nativeResultSet.updateObject(columnName, x, scale);
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    nativeResultSet.updateNull(columnIndex);
  }

  public void updateNull(String columnName) throws SQLException
  {
    nativeResultSet.updateNull(columnName);
  }

  public void close() throws SQLException
  {
    if (nativeResultSet == ClosedResultSet.INSTANCE) return; // we already closed

    openResultSets.remove(this);

    // only close the native result set while the connection still uses the same native connection
    if (nativeConnection == connection.getNativeConnection())
      nativeResultSet.close();
    nativeResultSet = ClosedResultSet.INSTANCE;
  }

  public boolean rowInserted() throws SQLException
  {
    return nativeResultSet.rowInserted();
  }

  public Clob getClob(int i) throws SQLException
  {
    return nativeResultSet.getClob(i);
  }

  public Clob getClob(String colName) throws SQLException
  {
    return nativeResultSet.getClob(colName);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    nativeResultSet.updateBigDecimal(columnIndex, x);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
  {
    nativeResultSet.updateBigDecimal(columnName, x);
  }

  public int getType() throws SQLException
  {
    return nativeResultSet.getType();
  }

  public boolean next() throws SQLException
  {
    return nativeResultSet.next();
  }

  public int getInt(int columnIndex) throws SQLException
  {
    return nativeResultSet.getInt(columnIndex);
  }

  public int getInt(String columnName) throws SQLException
  {
    return nativeResultSet.getInt(columnName);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException
  {
    nativeResultSet.updateBlob(columnIndex, x);
  }

  public void updateBlob(String columnName, Blob x) throws SQLException
  {
    nativeResultSet.updateBlob(columnName, x);
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    return nativeResultSet.getMetaData();
  }

  public boolean rowUpdated() throws SQLException
  {
    return nativeResultSet.rowUpdated();
  }

  public Array getArray(int i) throws SQLException
  {
    return nativeResultSet.getArray(i);
  }

  public Array getArray(String colName) throws SQLException
  {
    return nativeResultSet.getArray(colName);
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    return nativeResultSet.getByte(columnIndex);
  }

  public byte getByte(String columnName) throws SQLException
  {
    return nativeResultSet.getByte(columnName);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    return nativeResultSet.getAsciiStream(columnIndex);
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    return nativeResultSet.getAsciiStream(columnName);
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    return nativeResultSet.getDouble(columnIndex);
  }

  public double getDouble(String columnName) throws SQLException
  {
    return nativeResultSet.getDouble(columnName);
  }

  /**
   * A null timestamp becomes an SQL NULL. Otherwise the instant is rounded to whole seconds and
   * shifted from the JVM default zone to the storage offset before it is written through the
   * reused timestamp field.
   */
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    if (x == null)
    {
      nativeResultSet.updateNull(columnIndex);
    }
    else
    {
      if (calendarUsedForStorage == null)
      {
      }

      long time = x.getTime();  // this is the millis event time in gmt
      time = DateUtils.roundTimeToWholeSeconds(time);   // round out the milliseconds
      // The offset is looked up at the rounded instant, so a daylight-saving change in the default
      // zone is taken into account.
      long offset = TimeZone.getDefault().getOffset(time); // mills to transform localtime to gmt

      // Worked example: time 1,000,000,000, default offset 7,200,000 and storage offset 3,600,000
      // give 1,000,000,000 - 7,200,000 + 3,600,000 = 996,400,000 written.
      timestamp.setTime(time - offset + timeZoneUsedForStorageRawOffset);
      nativeResultSet.updateTimestamp(columnIndex, timestamp);
    }
  }

  /**
   * Loads the millis into the scratch timestamp and passes it on as x. That works because the
   * callee reads x.getTime() before it calls setTime on the same object.
   */
  public void updateTimestamp(int columnIndex, long time) throws SQLException
  {
    timestamp.setTime(time);
    updateTimestamp(columnIndex, timestamp);
  }

  public void updateTimestamp(String columnName, long time) throws SQLException
  {
    timestamp.setTime(time);
    updateTimestamp(columnName, timestamp);
  }

  /**
   * Long.MIN_VALUE stands for SQL NULL, so a caller can tell a missing timestamp from any real
   * instant.
   */
  public long getTimeStampAsMillis(int columnIndex) throws SQLException
  {
    return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
  }

  /**
   * Reads through getTimestamp, so the storage calendar applies. The default is returned only when
   * the column is SQL NULL.
   */
  public long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException
  {
    Timestamp timestamp = getTimestamp(columnIndex);
    if (timestamp == null)
      return defaultTime;
    else
      return timestamp.getTime();
  }

  public long getTimeStampAsMillis(String columnName) throws SQLException
  {
    return getTimeStampAsMillis(columnName, Long.MIN_VALUE);
  }

  public long getTimeStampAsMillis(String columnName, long defaultTime) throws SQLException
  {
    Timestamp timestamp = getTimestamp(columnName);
    if (timestamp == null)
      return defaultTime;
    else
      return timestamp.getTime();
  }

  /**
   * JDBC getters return 0 for SQL NULL, so wasNull is consulted only when the value is 0. A
   * non-zero result cannot be NULL. For example, with default 7, a NULL column gives 7 and a
   * stored 0 gives 0.
   */
  public byte getByte(String columnName, byte defaultValue) throws SQLException
  {
    byte res = getByte(columnName);
    // wasNull must come straight after the getter, because it reports on the last column read.
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public byte getByte(int columnIndex, byte defaultValue) throws SQLException
  {
    byte res = getByte(columnIndex);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public short getShort(String columnName, short defaultValue) throws SQLException
  {
    short res = getShort(columnName);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public short getShort(int columnIndex, short defaultValue) throws SQLException
  {
    short res = getShort(columnIndex);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  /**
   * For example, getInt(column, -1) returns -1 for NULL, 0 for a stored 0, and 42 for a stored 42.
   */
  public int getInt(String columnName, int defaultValue) throws SQLException
  {
    int res = getInt(columnName);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public int getInt(int columnIndex, int defaultValue) throws SQLException
  {
    int res = getInt(columnIndex);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public long getLong(String columnName, long defaultValue) throws SQLException
  {
    long res = getLong(columnName);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public long getLong(int columnIndex, long defaultValue) throws SQLException
  {
    long res = getLong(columnIndex);
    if (res == 0L && wasNull())
      return defaultValue;
    else
      return res;
  }

  /**
   * The float and double forms follow the same rule: the comparison with 0 also matches -0.0, and
   * wasNull then decides.
   */
  public float getFloat(String columnName, float defaultValue) throws SQLException
  {
    float res = getFloat(columnName);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public float getFloat(int columnIndex, float defaultValue) throws SQLException
  {
    float res = getFloat(columnIndex);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public double getDouble(String columnName, double defaultValue) throws SQLException
  {
    double res = getDouble(columnName);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  public double getDouble(int columnIndex, double defaultValue) throws SQLException
  {
    double res = getDouble(columnIndex);
    if (res == 0 && wasNull())
      return defaultValue;
    else
      return res;
  }

  /**
   * Same conversion as the index form: null becomes SQL NULL, otherwise the value is rounded,
   * shifted from the default zone to the storage offset, and written through the shared scratch
   * timestamp.
   */
  public void updateTimestamp(String columnName, Timestamp x) throws SQLException
  {
    if (x == null)
    {
      nativeResultSet.updateNull(columnName);
      return;
    }

    if (calendarUsedForStorage == null)
    {
    }

    long time = x.getTime();  // this is the millis event time in gmt
    time = DateUtils.roundTimeToWholeSeconds(time);   // round out the milliseconds
    long offset = TimeZone.getDefault().getOffset(time); // mills to transform localtime to gmt

    timestamp.setTime(time - offset + timeZoneUsedForStorageRawOffset);
    nativeResultSet.updateTimestamp(columnName, timestamp);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException
  {
    nativeResultSet.updateClob(columnIndex, x);
  }

  public void updateClob(String columnName, Clob x) throws SQLException
  {
    nativeResultSet.updateClob(columnName, x);
  }

  public boolean isBeforeFirst() throws SQLException
  {
    return nativeResultSet.isBeforeFirst();
  }

  public void deleteRow() throws SQLException
  {
    nativeResultSet.deleteRow();
  }

  public void afterLast() throws SQLException
  {
    nativeResultSet.afterLast();
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    return nativeResultSet.getUnicodeStream(columnIndex);
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException
  {
    return nativeResultSet.getUnicodeStream(columnName);
  }

  /**
   * Goes through getBlobAsBytes, so a subclass that overrides it also changes getBytes and the
   * clob-as-bytes reads built on it.
   */
  public byte[] getBytes(int columnIndex) throws SQLException
  {
    return getBlobAsBytes(columnIndex);
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    return getBlobAsBytes(columnName);
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    nativeResultSet.updateString(columnIndex, x);
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    nativeResultSet.updateString(columnName, x);
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    return nativeResultSet.getFloat(columnIndex);
  }

  public float getFloat(String columnName) throws SQLException
  {
    return nativeResultSet.getFloat(columnName);
  }

  public Object getObject(int columnIndex) throws SQLException
  {
    return nativeResultSet.getObject(columnIndex);
  }

  public Object getObject(String columnName) throws SQLException
  {
    return nativeResultSet.getObject(columnName);
  }

  public Object getObject(int i, Map map) throws SQLException
  {
    return nativeResultSet.getObject(i, map);
  }

  public Object getObject(String colName, Map map) throws SQLException
  {
    return nativeResultSet.getObject(colName, map);
  }

  public void setFetchSize(int rows) throws SQLException
  {
    nativeResultSet.setFetchSize(rows);
  }

  public boolean isLast() throws SQLException
  {
    return nativeResultSet.isLast();
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    nativeResultSet.updateShort(columnIndex, x);
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    nativeResultSet.updateShort(columnName, x);
  }

  public String getString(int columnIndex) throws SQLException
  {
    return nativeResultSet.getString(columnIndex);
  }

  public String getString(String columnName) throws SQLException
  {
    return nativeResultSet.getString(columnName);
  }

  /**
   * Resolves the column through the driver and rethrows any failure as a new SQLException whose
   * message leads with the column name.
   */
  public int findColumn(String columnName) throws SQLException
  {
    try
    {
        return nativeResultSet.findColumn(columnName);
    } catch (SQLException e)
    {
        // Only the driver exception's message is carried into the new exception.
        throw new SQLException("Can not find column " + columnName + " " + e.getMessage());
    }
  }

  public boolean relative(int rows) throws SQLException
  {
    return nativeResultSet.relative(rows);
  }

  /**
   * The default reads the whole value into memory with the driver's getBytes. SQL NULL gives null,
   * as in JDBC.
   */
  public byte[] getBlobAsBytes(int columnIndex) throws SQLException
  {
    return nativeResultSet.getBytes(columnIndex);
  }

  public byte[] getBlobAsBytes(String columnName) throws SQLException
  {
    return nativeResultSet.getBytes(columnName);
  }

  /**
   * The blob handle methods below throw for this implementation, so callers should check this
   * first.
   */
  public boolean isBlobHandleSupported() throws SQLException
  {
    return false;
  }

  public long getBlobHandle(int columnIndex) throws SQLException
  {
    throw new UnsupportedOperationException("blob handles not supported for " + connection.getDatabaseTypeName());
  }

  public long getBlobHandle(String columnName) throws SQLException
  {
    throw new UnsupportedOperationException("blob handles not supported for " + connection.getDatabaseTypeName());
  }

  /**
   * Found by loading the whole value and taking its array length, so the cost grows with the blob
   * size.
   */
  public long getBlobSize(int columnIndex) throws SQLException
  {
    return getBlobAsBytes(columnIndex).length;
  }

  public long getBlobSize(String columnName) throws SQLException
  {
    return getBlobAsBytes(columnName).length;
  }

  /**
   * Writes the bytes as they are. Null is passed on to the driver unchanged.
   */
  public void updateBlobWithBytes(String columnName, byte[] value) throws SQLException
  {
    nativeResultSet.updateBytes(columnName, value);
  }

  public void updateBlobWithBytes(int columnIndex, byte[] value) throws SQLException
  {
    nativeResultSet.updateBytes(columnIndex, value);
  }

  /**
   * In bytes mode, reads the raw bytes and decodes them with the charset. NULL stays null.
   * Otherwise the driver's getString is used.
   */
  public String getClobAsString(String columnName) throws SQLException
  {
    if (storeClobsAsBlobs)
    {
      byte[] bytes = getBytes(columnName);
      if (bytes == null)
        return null;
      else
      {
        try
        {
          // A decoder from newDecoder reports malformed or unmappable input by default, so bad
          // bytes raise CharacterCodingException instead of being replaced.
          return charsetDecoder.decode(ByteBuffer.wrap(bytes)).toString();
        }
        catch (CharacterCodingException e)
        {
          // The column name is added to the message so the failing column can be found.
          throw new SQLException(e.getMessage() + ":" + columnName);
        }
      }
    }
    else
      return nativeResultSet.getString(columnName);
  }

  /**
   * Index form of the same read. The column index appears in the error message.
   */
  public String getClobAsString(int columnIndex) throws SQLException
  {
    if (storeClobsAsBlobs)
    {
      byte[] bytes = getBytes(columnIndex);
      if (bytes == null)
        return null;
      else
      {
        try
        {
          return charsetDecoder.decode(ByteBuffer.wrap(bytes)).toString();
        }
        catch (CharacterCodingException e)
        {
          throw new SQLException(e.getMessage() + ":" + columnIndex);
        }
      }
    }
    else
      return nativeResultSet.getString(columnIndex);
  }

  /**
   * In bytes mode, encodes the string with the charset and writes it through updateBytes. A null
   * value is written as null bytes, not encoded. Otherwise the string goes to updateString.
   */
  public void updateClobWithString(String columnName, String value) throws SQLException
  {
    if (storeClobsAsBlobs)
    {
      byte[] bytes;
      try
      {
        // The encoding step can throw CharacterCodingException for characters the charset cannot
        // represent. The resulting SQLException message includes the column and the full value.
        bytes = value == null ? null : encodeString(value);
        updateBytes(columnName, bytes);
      }
      catch (CharacterCodingException e)
      {
        throw new SQLException(e.getMessage() + ":" + columnName + ":" + value);
      }
    }
    else
      updateString(columnName, value);
  }

  public void updateClobWithString(int columnIndex, String value) throws SQLException
  {
    if (storeClobsAsBlobs)
    {
      byte[] bytes;
      try
      {
        bytes = value == null ? null : encodeString(value);
        updateBytes(columnIndex, bytes);
      }
      catch (CharacterCodingException e)
      {
        throw new SQLException(e.getMessage() + ":" + columnIndex + ":" + value);
      }
    }
    else
      updateString(columnIndex, value);
  }

  /**
   * Returns exactly the encoded bytes of value. The caller must pass a non-null value and handle
   * CharacterCodingException.
   */
  private byte[] encodeString(String value) throws CharacterCodingException
  {
    assert value != null;

    CharBuffer buffer = CharBuffer.wrap(value);
    // The encoder's convenience encode resets the encoder and flushes it, and returns a buffer
    // whose limit marks the end of the encoded bytes.
    ByteBuffer byteBuffer = charsetEncoder.encode(buffer);
    byte[] res = new byte[byteBuffer.limit()];
    // The backing array can be longer than the data and can start at an offset, so only limit
    // bytes are copied from arrayOffset. For example, "abc" in a one-byte charset gives a limit of
    // 3, even if the array is larger.
    System.arraycopy(byteBuffer.array(), byteBuffer.arrayOffset(), res, 0, byteBuffer.limit());
    return res;
  }

  /**
   * Reports closed as soon as the connection's native connection differs from the one captured at
   * construction, even if close was never called on this wrapper.
   */
  public boolean isClosed() throws SQLException
  {
    // Compared by identity, the same test close uses to decide whether the native result set may
    // still be closed.
    if (nativeConnection != connection.getNativeConnection())
      return true;
    else
      return nativeResultSet == ClosedResultSet.INSTANCE;
  }

  public ExtendedConnection getConnection()
  {
    return connection;
  }

  /**
   * Returns ClosedResultSet.INSTANCE after close.
   */
  protected final ResultSet getNativeResultSet()
  {
    return nativeResultSet;
  }

  protected final boolean isStoreClobsAsBlobs()
  {
    return storeClobsAsBlobs;
  }

  protected final boolean isStoreBooleansAsInts()
  {
    return storeBooleansAsInts;
  }

  protected final Calendar getCalendarUsedForStorage()
  {
    return calendarUsedForStorage;
  }

  /**
   * Returns the shared scratch Timestamp, whose value changes with every timestamp write on this
   * instance.
   */
  protected final Timestamp getTimestamp()
  {
    return timestamp;
  }

  /**
   * Returns a factory that captures these three settings. Each create call builds a new result set
   * in charset-aware mode without a storage time zone.
   */
  public static ResultSetPlusFactory getFactory2(final boolean storeClobsAsBlobs, final boolean storeBooleansAsInts, final Charset charset)
  {
    return new ResultSetPlusFactory()
    {
      public DefaultResultSetPlus create(ExtendedConnection connection, ResultSet resultSet, Statement statement)
      {
        return new DefaultResultSetPlus(resultSet, statement, connection, storeClobsAsBlobs, storeBooleansAsInts, charset);
      }
    };
  }

  /**
   * Returns a factory that uses the three-argument constructor, so all type mappings stay native
   * and no storage calendar is set.
   */
  public static ResultSetPlusFactory getFactory()
  {
    return new ResultSetPlusFactory()
    {
      public DefaultResultSetPlus create(ExtendedConnection connection, ResultSet resultSet, Statement statement)
      {
        return new DefaultResultSetPlus(resultSet, statement, connection);
      }
    };
  }

  /**
   * Replaces the delegate. close and isClosed test for the ClosedResultSet.INSTANCE sentinel, so
   * giving a closed wrapper another result set makes it count as open again while the native
   * connection is unchanged. Tracking registration is not updated here.
   */
  void setNativeResultSet(ResultSet nativeResultSet)
  {
    this.nativeResultSet = nativeResultSet;
  }
}
