/*
 * Wraps a native result set and changes how values are read and how errors are reported. Timestamp
 * columns are read as doubles and converted to epoch millis through DateUtils, and the parent's
 * reader is used when that read fails. getDouble and getFloat read through getObject, so a null
 * column gives NaN. Character and binary streams are built in memory from the whole value. Each
 * row step, insert, update and close is followed by a thread yield, and a driver message
 * containing "ComPtr is 0" is reported as a recoverable error or kept from marking the connection
 * dead.
 */
package nl.ixvodex.sql.msaccess;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.function.Consumer;

public class MsAccessExtendedResultSet extends DefaultExtendedResultSet
{
    private final CharsetEncoder charsetEncoder = Charset.forName("UTF-16LE").newEncoder();
    private final char[] buffer = new char[1024];

    MsAccessExtendedResultSet(final MsAccessExtendedStatement statement, final ResultSet nativeResultSet, final Recycled recycled)
    {
        super(statement, nativeResultSet, recycled);
    }
    
    @Override
    public Timestamp getTimestamp(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        try
        {
            wasNullValid = true;
            final double date = nativeResultSet.getDouble(columnIndex);
            logBytes(Double.SIZE/Byte.SIZE);
            // wasNull must be asked right after getDouble, because JDBC reports it for the most
            // recently read column only.
            if (nativeResultSet.wasNull())
                return null;
            return new Timestamp(getMillisFromDouble(date));
        }
        catch (SQLException e)
        {
            // Any SQLException from the double read, such as a column that cannot be read as a
            // number, is handed to the parent's own timestamp reading.
            return super.getTimestamp(columnIndex);
        }
    }

    @Override
    public long getTimeStampAsMillis(final int columnIndex, final long defaultMillis) throws SQLException 
    {
        markColumnUsed(columnIndex);
        try
        {
            wasNullValid = true;
            final double date =  nativeResultSet.getDouble(columnIndex);
            logBytes(Double.SIZE/Byte.SIZE);
            // JDBC getDouble returns 0.0 for SQL NULL, so wasNull is only consulted for a zero
            // value: a NULL column gives 0.0 and then wasNull true, so the result is
            // defaultMillis, while 0.0 stored in a non-null row still converts as a date.
            if (date == 0.0 && nativeResultSet.wasNull())
                return defaultMillis;
            return getMillisFromDouble(date);
        }
        catch (SQLException e)
        {
            wasNullValid = true;
            return super.getTimeStampAsMillis(columnIndex, defaultMillis);
        }
    }
    
    private long getMillisFromDouble(final double date)
    {
        return DateUtils.toTimeFromMicrosoftComDate(date);
    }

    @Override
    public boolean next() throws SQLException
    {
        try
        {
            // The yields before and after the driver call let other threads run around each row
            // step.
            Thread.yield();
            final boolean hasNext = super.next();
            Thread.yield();
            return hasNext;
        }
        catch (Exception e)
        {
            // Catching Exception also covers runtime exceptions from the driver: a ": ComPtr is 0"
            // message becomes SQLRecoverableException, a SQLException is rethrown unchanged, and
            // anything else is wrapped with its message and cause kept.
            if (e.getMessage() != null && e.getMessage().contains(": ComPtr is 0"))
                throw new SQLRecoverableException("ComPtr is 0", e);
            if (e instanceof SQLException)
                throw (SQLException)e;

            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public void insertRow() throws SQLException
    {
        super.insertRow();
        Thread.yield();
    }

    @Override
    public void updateRow() throws SQLException
    {
        super.updateRow();
        Thread.yield();
    }

    @Override
    public void close()
    {
        try
        {
            super.close();
        }
        catch (RuntimeException e)
        {
            // The exception is swallowed either way, and only a message without "ComPtr is 0"
            // marks the connection dead; the yield after the try runs in all cases.
            if (e.getMessage() == null || !e.getMessage().contains("ComPtr is 0"))
                getConnection().markDead();
        }
        Thread.yield();
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        // Bytes are logged before the value is read, so a failed read is still counted.
        logBytes(Double.SIZE/Byte.SIZE);
        markColumnUsed(columnIndex);
        // Reading through getObject rather than the native getDouble is what lets SQL NULL come
        // back as NaN instead of 0.0; an Integer 5 gives 5.0, and a non-Number value such as a
        // String throws.
        Object object = super.getObject(columnIndex);
        if (object == null)
            return Double.NaN;
        if (!(object instanceof Number))
            throw new SQLException("Not a number column " + columnIndex);
        return ((Number)object).doubleValue();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        logBytes(Float.SIZE / Byte.SIZE);
        markColumnUsed(columnIndex);
        Object object = super.getObject(columnIndex);
        if (object == null)
            return Float.NaN;
        if (!(object instanceof Number))
            throw new SQLException("Not a number column " + columnIndex);
        return ((Number)object).floatValue();
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        // The whole text is read through getString and wrapped, so a NULL column gives a null
        // reader rather than an empty one.
        String text = getString(columnIndex);
        if (text == null)
            return null;
        return new StringReader(text);
    }

    @Override
    public BlobInputStream getBinaryStream(int columnIndex, nl.ixvodex.util.function.Runnable<SQLException> closeListener) throws SQLException
    {
        markColumnUsed(columnIndex);
        // The full value is loaded into a byte array first, and its length is passed to
        // BlobInputStream along with the byte-logging callback and the caller's close listener.
        byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
            return null;
        return new BlobInputStream(new ByteArrayInputStream(bytes), bytes.length, this::logBytesAndTouchStopRunningTime, closeListener, Consumer.none());
    }
}
