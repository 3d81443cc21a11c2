/*
 * Provides a ResultSet that holds no rows, columns, statement or connection and acts as one that
 * has already been closed. The private constructor and the static INSTANCE field give every caller
 * the same object, and no method reads or writes any state. Every method except close and isClosed
 * throws a new SQLException with the message "ResultSet is closed". close does nothing and
 * isClosed answers true, so the object can be closed any number of times and queried about its
 * state. The order of calls never changes the outcome.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.RowId;
import java.sql.NClob;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Because the class is not abstract, it has to implement every abstract method of
 * java.sql.ResultSet in the JDK it compiles against. This includes the JDBC 4 members further
 * down, so no method is left for a driver or proxy to supply. The exceptions built here use the
 * one-argument SQLException constructor, so their SQLState is null and their vendor code is 0.
 * Callers can therefore tell this case apart only by the message text or by calling isClosed
 * first.
 */
public class ClosedResultSet implements ResultSet  {
    /**
     * The single shared object, created when the class is loaded. It has no fields, so one
     * instance can be handed to any number of callers or threads. A reference can be tested
     * against it with ==, because the private constructor prevents any second instance.
     */
    public static ClosedResultSet INSTANCE = new ClosedResultSet();
    /**
     * Private so that no code outside this class can create another instance; INSTANCE is the only
     * way to obtain one.
     */
    private ClosedResultSet() {}


    /**
     * Reports no CONCUR_ constant at all. Code that probes whether a result set is updatable has
     * to catch the exception instead of branching on a returned value.
     */
    public int getConcurrency() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning a FETCH_ direction constant, even though no rows will ever be
     * fetched.
     */
    public int getFetchDirection() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of reporting a fetch size of zero, so a caller cannot read a size hint from
     * this object.
     */
    public int getFetchSize() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning 0, the value JDBC uses for "no current row". Position tracking
     * that expects a number must handle the exception.
     */
    public int getRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning a TYPE_ constant, so a caller cannot learn whether scrolling
     * would be allowed.
     */
    public int getType() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Cursor moves throw even though the position would be meaningless on an empty set. The same
     * holds for beforeFirst just below.
     */
    public void afterLast() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void beforeFirst() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws even though there are no pending row updates to discard.
     */
    public void cancelRowUpdates() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of doing nothing, although no warnings are held. Cleanup code that clears
     * warnings before closing will fail here unless it checks isClosed or catches the exception.
     */
    public void clearWarnings() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Deliberately empty and the only void method that does not throw. Closing the object again,
     * for example at the end of a try-with-resources block, is accepted silently and leaves it
     * unchanged.
     */
    public void close() throws SQLException {
    }

    /**
     * Row changes through the insert row or the current row all throw; this method and the ones
     * down to updateRow follow the same pattern.
     */
    public void deleteRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void insertRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void moveToCurrentRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void moveToInsertRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void refreshRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateRow() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning false for "no first row". For the same reason, a test like if
     * (rs.first()) never reaches its else branch.
     */
    public boolean first() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The position checks down to isLast throw instead of answering true or false, so none of them
     * can describe where the cursor is.
     */
    public boolean isAfterLast() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean isBeforeFirst() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean isFirst() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean isLast() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean last() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning false. A loop such as while (rs.next()) { ... } therefore stops
     * with an SQLException on its first test, not after zero iterations. A caller that wants an
     * empty loop must check isClosed first.
     */
    public boolean next() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean previous() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The row-state checks down to rowUpdated throw instead of reporting false.
     */
    public boolean rowDeleted() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean rowInserted() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean rowUpdated() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws because no column has been read, so there is no last value whose nullness could be
     * reported.
     */
    public boolean wasNull() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The primitive getters throw instead of returning the JDBC default of 0 or false, so a caller
     * never receives a value it could mistake for real data.
     */
    public byte getByte(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public double getDouble(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public float getFloat(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public int getInt(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public long getLong(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public short getShort(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Fetch hints are rejected as well, so setting a direction or size on this object is not a
     * silent no-op.
     */
    public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void setFetchSize(int rows) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Updating a column to SQL NULL throws like every other update.
     */
    public void updateNull(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for any row number, whether positive, negative or zero, instead of returning false
     * for an out-of-range position.
     */
    public boolean absolute(int row) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for any offset, zero included, although relative(0) would leave a cursor in place on
     * an open result set.
     */
    public boolean relative(int rows) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning null for a missing value, so a null from this object never
     * appears.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The typed update methods in this block all throw, by column index here and by column name
     * further down.
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Stream getters throw before any stream exists, so the caller has nothing to close
     * afterwards.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * getUnicodeStream is deprecated in ResultSet but must still be implemented; it throws like
     * the other stream getters.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The int-length stream updates throw without reading from the supplied stream, which stays
     * open and belongs to the caller.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for every column index, including ones that would be out of range on an open result
     * set.
     */
    public Object getObject(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning null, so no positioned update can be built on this object.
     */
    public String getCursorName() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public String getString(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public byte getByte(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public double getDouble(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public float getFloat(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for any name instead of reporting an unknown column, so name lookups fail the same
     * way as the getters.
     */
    public int findColumn(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public int getInt(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public long getLong(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public short getShort(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNull(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public boolean getBoolean(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public byte[] getBytes(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateInt(String columnName, int x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateLong(String columnName, long x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateShort(String columnName, short x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for any column and scale; the overload with a scale argument below is deprecated in
     * ResultSet and behaves the same way.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public URL getURL(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Array, Blob, Clob and Ref getters throw, so no locator object is ever created that would
     * need freeing.
     */
    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Clob getClob(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Date, Time and Timestamp getters throw before any calendar or time zone adjustment could
     * apply.
     */
    public Date getDate(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning metadata, so even the column count cannot be read; code that
     * inspects metadata first must handle the exception.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of returning null for "no warnings", so polling warnings after a query needs
     * a guard.
     */
    public SQLWarning getWarnings() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws, so no owning Statement or Connection can be reached through this object.
     */
    public Statement getStatement() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Time getTime(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Object getObject(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Uses a raw Map where ResultSet declares Map<String,Class<?>>. The override compiles because
     * the signatures erase to the same type, at the cost of an unchecked warning, and the type map
     * is never read.
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public String getString(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateString(String columnName, String x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public URL getURL(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Array getArray(String colName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateArray(String columnName, Array x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Blob getBlob(String colName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Clob getClob(String colName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Date getDate(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The Calendar overloads throw without touching the given calendar, so the caller's Calendar
     * is left unchanged.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Ref getRef(String colName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Time getTime(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Like the index-based variant above, this takes a raw Map and never reads it.
     */
    public Object getObject(String colName, Map map) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    // The JDBC 4 members of ResultSet (nl.ixvodex.sql keeps this as the closed marker of its result sets); closed like the rest
    public <T> T getObject(int columnIndex, Class<T> x) throws SQLException {
        // The generic getObject overloads throw before any conversion to the target class could be
        // attempted.
        throw new SQLException("ResultSet is closed");
    }

    public <T> T getObject(String columnLabel, Class<T> x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * The only method that returns a value. Calling it before anything else lets a caller detect
     * this object without catching an SQLException.
     */
    public boolean isClosed() throws SQLException {
        return true;
    }

    /**
     * The JDBC 4 stream updates with a long length or no length throw like the older int-length
     * forms, and the supplied stream is not read.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Blob and Clob updates from a stream or Reader throw without consuming their source.
     */
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * RowId reads and writes throw, so no row identifier is ever exposed.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of reporting a HOLD_ or CLOSE_ cursor constant.
     */
    public int getHoldability() throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * National-character updates throw, as their non-N counterparts do.
     */
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * All NClob updates, whether from an NClob or from a Reader, throw without using the argument.
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * NClob getters throw, so no national character large object is ever created.
     */
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * SQLXML access throws in both directions, so no XML object is created or consumed.
     */
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * National string getters throw instead of returning null.
     */
    public String getNString(String columnLabel) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public String getNString(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws before any Reader exists, so there is nothing for the caller to close.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * National character stream updates throw without reading the Reader.
     */
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws for every interface, even ResultSet.class, which this object already implements;
     * callers cannot unwrap it back to itself.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }

    /**
     * Throws instead of answering false, so even a capability check through the Wrapper methods
     * needs an exception handler.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLException("ResultSet is closed");
    }
}
