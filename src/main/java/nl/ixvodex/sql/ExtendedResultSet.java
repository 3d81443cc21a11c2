/*
 * Extends the JDBC result set with default methods that resolve a column label through findColumn
 * and then call the index form, so an implementation supplies the index forms, findColumn and a
 * few extras. Label lookup returns -2 for an optional column that the table lacks. A few getters
 * turn that -2 into a default value, while the others pass it on to the index form. The loops
 * advance with next() from the current position to the end, running a per-row parser, filter or
 * action; most of them give any exception from that code to an error handler and go on with the
 * next row. The required getters turn SQL NULL into an SQLException that names the column.
 */
package nl.ixvodex.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Supplier;

/**
 * Result set with timestamps as millis, typed getters taking the value for null, and column use
 * tracking. The implementations read by column index; every column label form goes through
 * findColumn to the index form.
 */
public interface ExtendedResultSet extends ResultSet {
    /**
     * An empty result set without columns, for a view that shows no table.
     */
    ExtendedResultSet NONE = MemoryResultSet.createNone();


    /**
     * The index form of the timestamp read; the label forms below go through findColumn to reach
     * it.
     */
    long getTimeStampAsMillis(int columnIndex) throws SQLException;

    /**
     * Returns nullValue for SQL NULL. getRequiredTimeStampAsMillis passes Long.MIN_VALUE here so
     * that it can detect NULL.
     */
    long getTimeStampAsMillis(int columnIndex, long nullValue) throws SQLException;

    /**
     * The int read that takes a value for NULL; getInt(String, int) maps the -2 lookup result to
     * nullValue before it would call this.
     */
    int getInt(int columnIndex, int nullValue) throws SQLException;

    long getLong(int columnIndex, long nullValue) throws SQLException;

    double getDouble(int columnIndex, double nullValue) throws SQLException;

    boolean isBlobHandleSupported() throws SQLException;

    /**
     * Records that the column was read, so columns selected but never read can be reported.
     */
    void markColumnUsed(int columnIndex) throws SQLException;

    /**
     * The column of the first of two alternative labels the result set has, for the
     * [name][alternativeName] column syntax.
     */
    default int findColumn(String columnLabel, String alternativeColumnLabel) throws SQLException {
        final int index;
        try {
            // If the first label is not found, findColumn throws and the alternative label is
            // looked up instead; an exception from that second lookup reaches the caller. For
            // example, with labels "a" and "b" and only b present, the result is the index of b.
            index = findColumn(columnLabel);
        } catch (SQLException e) {
            return findColumn(alternativeColumnLabel);
        }
        // -2: an optional column ([name]) that the table lacks, as for ExtendedPreparedStatement.findParameter
        return index == -2 ? findColumn(alternativeColumnLabel) : index;
    }

    /**
     * Has the shape of the error handlers below, so a caller can pass this::error as errorHandler
     * to the loop methods.
     */
    void error(Throwable exception) throws SQLException;

    /**
     * The metadata kept in memory, with case-insensitive column lookup.
     */
    @Override
    MemoryResultSetMetaData getMetaData() throws SQLException;

    /**
     * The blob as a stream that counts what is read; null for a null value.
     */
    @Override
    BlobInputStream getBinaryStream(int columnIndex) throws SQLException;

    default long getTimeStampAsMillis(String columnLabel) throws SQLException {
        // No -2 check here: the index from findColumn goes straight to the index form.
        return getTimeStampAsMillis(findColumn(columnLabel));
    }

    default int getInt(String columnLabel, int nullValue) throws SQLException {
        // For example, a missing optional column with nullValue 7 gives 7 without reading the row.
        final int index = findColumn(columnLabel);
        // -2: an optional column ([name]) that the table lacks: no value
        return index == -2 ? nullValue : getInt(index, nullValue);
    }

    default long getLong(String columnLabel, long nullValue) throws SQLException {
        // Unlike getInt(String, int), a -2 index is passed on to getLong(int, long) as it is.
        return getLong(findColumn(columnLabel), nullValue);
    }

    default double getDouble(String columnLabel, double nullValue) throws SQLException {
        return getDouble(findColumn(columnLabel), nullValue);
    }

    /** nullValue for SQL NULL. */
    default float getFloat(int columnIndex, float nullValue) throws SQLException {
        final float value = getFloat(columnIndex);
        // getFloat returns 0 for SQL NULL, so wasNull is asked only when the value is 0, and a
        // nonzero value returns at once. For example, NULL with nullValue -1 reads 0, wasNull is
        // true, and the result is -1.
        if (value != 0 || !wasNull()) return value;
        return nullValue;
    }

    default float getFloat(String columnLabel, float nullValue) throws SQLException {
        return getFloat(findColumn(columnLabel), nullValue);
    }

    /** Runs the action for each of the remaining rows, on the current row. */
    default <E extends Throwable> void forEach(nl.ixvodex.util.function.Runnable<E> action) throws SQLException, E {
        while (next()) action.run();
    }

    default long getTimeStampAsMillis(String columnLabel, long nullValue) throws SQLException {
        // Resolves the label, then returns nullValue for SQL NULL through the index form.
        return getTimeStampAsMillis(findColumn(columnLabel), nullValue);
    }

    /**
     * Reads the remaining rows: the row parser makes one element per row. A row whose parser
     * throws is handed to errorHandler (for example error) and skipped.
     */
    default <T> T[] toArray(Clasz<T> clasz, Consumer<? super Throwable, ? extends SQLException> errorHandler, Supplier<T, ? extends Exception> rowParser) throws SQLException {
        // Uses a filter that accepts everything, so every element parsed without error is kept.
        return toArray(clasz, errorHandler, rowParser, e -> true);
    }

    /**
     * Reads the remaining rows into an array, one value per row; a row whose parser throws is
     * handed to errorHandler and skipped.
     */
    default long[] toLongArray(Consumer<? super Throwable, ? extends SQLException> errorHandler, Supplier<Long, ? extends Exception> rowParser) throws SQLException {
        // Failed rows add nothing, so the array can be shorter than the number of rows read. If
        // errorHandler itself throws, the loop stops and that exception leaves the method.
        final nl.ixvodex.util.LongArrayBuilder builder = new nl.ixvodex.util.LongArrayBuilder();
        while (next()) {
            try {
                builder.add(rowParser.get());
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
        return builder.build();
    }

    /**
     * As toLongArray, for int values.
     */
    default int[] toIntArray(Consumer<? super Throwable, ? extends SQLException> errorHandler, Supplier<Integer, ? extends Exception> rowParser) throws SQLException {
        // Handles rows the same way as toLongArray, for int values.
        final nl.ixvodex.util.IntArrayBuilder builder = new nl.ixvodex.util.IntArrayBuilder();
        while (next()) {
            try {
                builder.add(rowParser.get());
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
        return builder.build();
    }

    /** toArray that keeps only the elements the filter accepts. */
    default <T> T[] toArray(Clasz<T> clasz, Consumer<? super Throwable, ? extends SQLException> errorHandler, Supplier<T, ? extends Exception> rowParser,
                            java.util.function.Predicate<? super T> filter) throws SQLException {
        // Elements are collected in row order and handed to clasz.newArrayFrom at the end.
        final List<T> list = new ArrayList<>();
        while (next()) {
            try {
                final T element = rowParser.get();
                // The filter runs inside the try, so an exception from the filter also goes to
                // errorHandler.
                if (filter.test(element)) list.add(element);
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
        return clasz.newArrayFrom(list);
    }

    /** Runs the action for each of the remaining rows; a row whose action throws is handed to errorHandler. */
    default void forEach(Consumer<? super Throwable, ? extends SQLException> errorHandler, nl.ixvodex.util.function.Runnable<? extends Exception> action) throws SQLException {
        // Unlike forEach(Runnable), a failing action does not end the loop.
        while (next()) {
            try {
                action.run();
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
    }

    /**
     * Reads the remaining rows and makes an element of each row the filter accepts. A row whose
     * filter or parser throws is handed to errorHandler (for example error) and skipped.
     */
    default <T> T[] toArrayWhere(Clasz<T> clasz, Consumer<Throwable, SQLException> errorHandler,
                                 nl.ixvodex.util.function.BooleanSupplier<Exception> filter,
                                 Supplier<T, Exception> rowParser) throws SQLException {
        final List<T> list = new ArrayList<>();
        while (next()) {
            try {
                // The filter runs first, reading the current row, and the parser runs only when it
                // returns true; an exception from either goes to errorHandler.
                if (filter.getAsBoolean()) list.add(rowParser.get());
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
        return clasz.newArrayFrom(list);
    }

    /** toArrayWhere for an AutoValue class. */
    default <T> T[] toArrayWhere(Clasz.AutoValue<T, ?> clasz, Consumer<Throwable, SQLException> errorHandler,
                                 nl.ixvodex.util.function.BooleanSupplier<Exception> filter,
                                 Supplier<T, Exception> rowParser) throws SQLException {
        // Delegates using the plain Clasz that clasz.getClasz() gives.
        return toArrayWhere(clasz.getClasz(), errorHandler, filter, rowParser);
    }

    /** @throws SQLException for NULL */
    default String getRequiredString(String columnLabel) throws SQLException {
        // getString returns null for SQL NULL, so a null check alone detects it and wasNull is not
        // needed.
        final String res = getString(findColumn(columnLabel));
        if (res == null) throw new SQLException(columnLabel + " is null");
        return res;
    }

    /** @throws SQLException for NULL */
    default long getRequiredLong(String columnLabel) throws SQLException {
        final long res = getLong(findColumn(columnLabel));
        // 0 can be a real value, so wasNull decides: a stored 0 is returned, while SQL NULL
        // throws.
        if (res == 0 && wasNull()) throw new SQLException(columnLabel + " is null");
        return res;
    }

    /** @throws SQLException for NULL */
    default int getRequiredInt(int columnIndex) throws SQLException {
        final int res = getInt(columnIndex);
        // Only the index is known here, so the message takes the column label from the metadata.
        if (res == 0 && wasNull()) throw new SQLException(getMetaData().getColumnLabel(columnIndex) + " is null");
        return res;
    }

    /** @throws SQLException for NULL */
    default long getRequiredTimeStampAsMillis(int columnIndex) throws SQLException {
        // Long.MIN_VALUE serves as the NULL marker, so a NULL column throws with the column's
        // label.
        final long res = getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
        if (res == Long.MIN_VALUE) throw new SQLException(getMetaData().getColumnLabel(columnIndex) + " is null");
        return res;
    }

    default int getColumnCount() throws SQLException {
        // Read from the metadata on each call.
        return getMetaData().getColumnCount();
    }

    default int getColumnType(int columnIndex) throws SQLException {
        return getMetaData().getColumnType(columnIndex);
    }

    /** @throws SQLException for NULL */
    default int getRequiredInt(String columnLabel) throws SQLException {
        final int res = getInt(findColumn(columnLabel));
        // Uses the same 0-then-wasNull check as getRequiredLong.
        if (res == 0 && wasNull()) throw new SQLException(columnLabel + " is null");
        return res;
    }

    /** @throws SQLException for NULL */
    default byte getRequiredByte(String columnLabel) throws SQLException {
        final byte res = getByte(findColumn(columnLabel));
        // Uses the same 0-then-wasNull check, for a byte.
        if (res == 0 && wasNull()) throw new SQLException(columnLabel + " is null");
        return res;
    }

    /** @throws SQLException for NULL */
    default long getRequiredTimeStampAsMillis(String columnLabel) throws SQLException {
        final long res = getTimeStampAsMillis(findColumn(columnLabel), Long.MIN_VALUE);
        // Uses the same Long.MIN_VALUE marker as the index form, but names the column by the label
        // it was given.
        if (res == Long.MIN_VALUE) throw new SQLException(columnLabel + " is null");
        return res;
    }

    //--------------------------- Column label forms --------------------------------------------

    @Override
    default Array getArray(String columnLabel) throws SQLException {
        // Each label form in this section resolves the label once with findColumn and calls the
        // index form with the same arguments; only getBoolean and getString here check for -2.
        return getArray(findColumn(columnLabel));
    }

    @Override
    default InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    default BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), x);
    }

    @Override
    default BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    default BlobInputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    default Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    default boolean getBoolean(String columnLabel) throws SQLException {
        // A -2 index short-circuits to false without reading the row; otherwise the column's own
        // boolean is returned.
        final int index = findColumn(columnLabel);
        // -2: an optional column ([name]) that the table lacks: no value
        return index != -2 && getBoolean(index);
    }

    /** nullValue for SQL NULL. */
    default boolean getBoolean(int columnIndex, boolean nullValue) throws SQLException {
        // wasNull must follow the getBoolean read, because it reports on the last column read. For
        // example, NULL with nullValue true gives true, where the plain read would give false.
        boolean value = getBoolean(columnIndex);
        return wasNull() ? nullValue : value;
    }

    default boolean getBoolean(String columnLabel, boolean nullValue) throws SQLException {
        return getBoolean(findColumn(columnLabel), nullValue);
    }

    @Override
    default byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    default byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    default Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    default Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    default Date getDate(String columnLabel, Calendar x) throws SQLException {
        return getDate(findColumn(columnLabel), x);
    }

    @Override
    default Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    default double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    default float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    default int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    default long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    default Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    default NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    default String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    default <T> T getObject(String columnLabel, Class<T> x) throws SQLException {
        return getObject(findColumn(columnLabel), x);
    }

    @Override
    default Object getObject(String columnLabel, Map<String, Class<?>> x) throws SQLException {
        return getObject(findColumn(columnLabel), x);
    }

    @Override
    default Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    default Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    default RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    default SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    default short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    default String getString(String columnLabel) throws SQLException {
        // A -2 index returns null without reading, the same result as a NULL column.
        final int index = findColumn(columnLabel);
        // -2: an optional column ([name]) that the table lacks: no value
        return index == -2 ? null : getString(index);
    }

    @Override
    default Time getTime(String columnLabel, Calendar x) throws SQLException {
        return getTime(findColumn(columnLabel), x);
    }

    @Override
    default Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    default Timestamp getTimestamp(String columnLabel, Calendar x) throws SQLException {
        return getTimestamp(findColumn(columnLabel), x);
    }

    @Override
    default Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    default URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    default InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    default void updateArray(String columnLabel, Array x) throws SQLException {
        // The update label forms pass the index from findColumn straight on, with no -2 check.
        updateArray(findColumn(columnLabel), x);
    }

    @Override
    default void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    @Override
    default void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    @Override
    default void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    @Override
    default void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    @Override
    default void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    @Override
    default void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    @Override
    default void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    @Override
    default void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    @Override
    default void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    @Override
    default void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        updateClob(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateClob(String columnLabel, Reader x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    @Override
    default void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    @Override
    default void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    @Override
    default void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    @Override
    default void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    @Override
    default void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    @Override
    default void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    @Override
    default void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), x);
    }

    @Override
    default void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        updateNClob(findColumn(columnLabel), x, length);
    }

    @Override
    default void updateNClob(String columnLabel, Reader x) throws SQLException {
        updateNClob(findColumn(columnLabel), x);
    }

    @Override
    default void updateNClob(String columnLabel, NClob x) throws SQLException {
        updateNClob(findColumn(columnLabel), x);
    }

    @Override
    default void updateNString(String columnLabel, String x) throws SQLException {
        updateNString(findColumn(columnLabel), x);
    }

    @Override
    default void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    @Override
    default void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    @Override
    default void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    default void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    @Override
    default void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    @Override
    default void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnLabel), x);
    }

    @Override
    default void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    @Override
    default void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    @Override
    default void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    @Override
    default void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    /**
     * Tells that the query selects these columns on purpose, although this row does not read them;
     * they are marked used, so they are not reported as selected but unread.
     */
    default void markColumnUsed(String columnLabel) throws SQLException {
        // Resolved with findColumn and then marked by index, the form the implementations track.
        markColumnUsed(findColumn(columnLabel));
    }

    default void markColumnsUsed(String... columnLabels) throws SQLException {
        // Marks the labels in the given order; an empty list marks nothing, and a failing label
        // stops the loop, leaving the earlier labels marked.
        for (String columnLabel : columnLabels) markColumnUsed(columnLabel);
    }

    /** Runs the action for each of the remaining rows the filter accepts; a row whose filter or action throws is handed to errorHandler. */
    default void forEachWhere(Consumer<? super Throwable, ? extends SQLException> errorHandler, nl.ixvodex.util.function.BooleanSupplier<? extends Exception> filter,
                              nl.ixvodex.util.function.Runnable<? extends Exception> action) throws SQLException {
        while (next()) {
            try {
                // The filter and the action share one try, so a failure in either skips the rest
                // of that row and goes to errorHandler; the loop then goes on with the next row.
                if (filter.getAsBoolean()) action.run();
            } catch (Exception e) {
                errorHandler.accept(e);
            }
        }
    }
}
