/*
 * Gives a result set a default for each change method that takes a column index, and for
 * insertRow, deleteRow, cancelRowUpdates and the two insert-row moves. Every default throws
 * SQLFeatureNotSupportedException with the message "Read only result set". An implementing class
 * then has to supply only reading and navigation. Each default throws before it uses any argument,
 * so null values, bad column indexes and odd lengths all end in the same way. The exception is an
 * SQLException, so existing catch blocks take it.
 */
package nl.ixvodex.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Result set that reads only: every update, insert and delete refuses.
 */
public interface ReadOnlyResultSet extends ExtendedResultSet {

    /**
     * No update can ever be pending, because every update method below throws. Cancelling still
     * refuses instead of doing nothing, so a caller cannot mistake the result set for an updatable
     * one.
     */
    @Override
    default void cancelRowUpdates() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Deleting is refused whether or not the cursor is on a row, because no position check happens
     * first.
     */
    @Override
    default void deleteRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * moveToInsertRow refuses, so a call here never has a row to insert, and it throws in the same
     * way.
     */
    @Override
    default void insertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Refused together with moveToInsertRow: there is no insert row to leave, so there is no
     * position to return to.
     */
    @Override
    default void moveToCurrentRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void moveToInsertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * From here on each column update takes an int column index, and only these index-based forms
     * get defaults in this interface. The index is never read, so even an invalid one gives this
     * same exception rather than a column error.
     */
    @Override
    default void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * The int-length, long-length and length-free stream overloads all refuse and leave the stream
     * unread and unclosed. The caller still owns the stream and must close it.
     */
    @Override
    default void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Both the stream and the Blob variants refuse, and a Blob passed in is neither read nor freed
     * here.
     */
    @Override
    default void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Primitive updates throw for every value, including false, zero and the extremes of the type.
     */
    @Override
    default void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Reader arguments are left untouched, as with the input streams above.
     */
    @Override
    default void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * NaN and infinities are refused like any other double and are never compared or converted.
     */
    @Override
    default void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * The national-character variants refuse in the same way as their plain counterparts.
     */
    @Override
    default void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateNString(int columnIndex, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Setting a column to SQL NULL is an update too, and it is refused like the others.
     */
    @Override
    default void updateNull(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * scaleOrLength is not checked, so a negative value gets this exception, not a range error.
     */
    @Override
    default void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Every column update throws, so nothing could have been staged for the row. updateRow also
     * refuses on its own, so it fails even when called with no prior updates.
     */
    @Override
    default void updateRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * The row id is not looked at, because the refusal happens before any check of the value.
     */
    @Override
    default void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Empty strings and null get the same refusal.
     */
    @Override
    default void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    @Override
    default void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }

    /**
     * Every default here uses the same message text, so a handler cannot tell from it which method
     * was called; the stack trace shows that.
     */
    @Override
    default void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read only result set");
    }
}
