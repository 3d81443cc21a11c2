package nl.ixvodex.sql;

import java.io.InputStream;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import nl.ixvodex.util.UnmodifiableList;

/**
 * Prepared statement whose result sets come back as the extended type, with named parameters,
 * timestamps as millis, batches sent when the buffer is full, and single-column LOB reads.
 */
public interface ExtendedPreparedStatement extends PreparedStatement, ExtendedStatement {

    @Override
    ExtendedResultSet executeQuery() throws SQLException;

    /**
     * The metadata of the result sets this statement gives, kept in memory.
     */
    @Override
    MemoryResultSetMetaData getMetaData() throws SQLException;

    /**
     * Reads the blob of the single column and row the query returns; null when there is no row.
     * The onClose action runs when the stream is closed.
     */
    BlobInputStream getBlobInputStream(nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException;

    /**
     * Same as getBlobInputStream, for a character column.
     */
    Reader getClobReader(nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException;

    /**
     * Sends the batch when the buffer is full, otherwise returns null.
     */
    int[] executeBatchWhenBufferFull() throws SQLException;

    /**
     * The SQL as given to prepareStatement.
     */
    String getSql();

    String getTableName();

    /**
     * Long.MIN_VALUE sets null.
     */
    void setTimestamp(int parameterIndex, long timeInMillisInGmt) throws SQLException;

    int findParameter(String parameterName) throws SQLException;

    /** The parameter of the first of two alternative names the sql has, for the [name][alternativeName] syntax. */
    default int findParameter(String parameterName, String alternativeParameterName) throws SQLException {
        int index;
        try {
            index = findParameter(parameterName);
        } catch (SQLException e) {
            return findParameter(alternativeParameterName);
        }
        // -2: the name is an optional one ([name]) that has no column in the table
        return index == -2 ? findParameter(alternativeParameterName) : index;
    }

    default void setInt(String parameterName, int x) throws SQLException {
        final int index = findParameter(parameterName);
        // -2: an optional column ([name]) that the table lacks, left out of the sql: nothing to set
        if (index != -2) setInt(index, x);
    }

    UnmodifiableList<String> getParameterNames();

    //--------------------------- Named parameters (through findParameter) ----------------------

    default void setString(String parameterName, String x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setString(index, x);
    }

    default void setTimestamp(String parameterName, long timeInMillisInGmt) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setTimestamp(index, timeInMillisInGmt);
    }

    default void setLong(String parameterName, long x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setLong(index, x);
    }

    default void setFloat(String parameterName, float x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setFloat(index, x);
    }

    default void setDouble(String parameterName, double x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setDouble(index, x);
    }

    default void setNull(String parameterName, int sqlType) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setNull(index, sqlType);
    }

    default void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setBinaryStream(index, x);
    }

    default void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setTimestamp(index, x);
    }

    default void setBytes(String parameterName, byte[] x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setBytes(index, x);
    }

    /** The bytes as the blob value. */
    default void setBlob(String parameterName, byte[] x) throws SQLException {
        final int index = findParameter(parameterName);
        if (index != -2) setBinaryStream(index, new java.io.ByteArrayInputStream(x), x.length);
    }
}
