/*
 * Keeps a whole result set in memory, column by column, and serves it through the JDBC ResultSet
 * cursor and update methods. The constructor picks one storage array per column from its SQL type,
 * and every getter and updater finds which of the parallel stores is non-null for that column and
 * reads or writes the slot at the cursor row. Rows are appended by moveToInsertRow, then update
 * calls, then insertRow; the copying constructors drain another result set this way. Nulls are
 * kept as in-band markers: NaN for doubles, the minimum int or long for integer and time columns,
 * null for strings and bytes. Sorting reorders every column by one shared permutation, and that
 * order backs merging new rows into matching existing ones and detecting key groups.
 */
package nl.ixvodex.sql;

import java.io.IOException;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;

import org.apache.log4j.Logger;

public class MemoryResultSet implements ExtendedResultSet, MemorySizeProvider
{
    /**
     * Type descriptor for this class; getMemorySize takes the shallow size of an instance from it.
     */
    public static final Clasz<MemoryResultSet> clasz = Clasz.get(MemoryResultSet[]::new);
    private static final Logger log = Logger.getLogger(MemoryResultSet.class);
    /**
     * error() logs while errorCount is 0 through 10, so 11 errors are logged, then one stop
     * notice, and later errors are dropped silently.
     */
    private static final int MAX_ERROR_LOGS = 10;
    /**
     * Source of column types, labels, scale and precision; its labels also make the error messages
     * of the getters and updaters.
     */
    private final MemoryResultSetMetaData metaData;
    /**
     * Resolves column labels to 1-based indexes for findColumn and the by-name methods, and
     * supplies the sql text used in logs and toString.
     */
    private final Names columnNames;

    /**
     * Column stores indexed [column - 1][row]. The constructor gives each column exactly one
     * non-null store, chosen by SQL type, and every other method branches on which store is
     * non-null. Array lengths equal capacity, which can exceed size, so only rows below size hold
     * data.
     */
    private final double[][] doubleValues;
    private final long[][] longValues;
    private final int[][] intValues;
    private final Object[][] objectValues;
    /**
     * Date, time and timestamp values as epoch milliseconds; Long.MIN_VALUE marks null, so a real
     * value equal to it reads back as null.
     */
    private final long[][] timeStampValues;
    /**
     * Each binary cell is kept as a list of chunks rather than one array; null marks a SQL null.
     * getBytes joins the chunks and getBinaryStream streams over them.
     */
    private final byte[][][][] bytes;
    /**
     * Per-cell suppliers of a binary stream, allocated only for binary columns. When a cell has
     * one, getBinaryStream returns the supplier's stream instead of the stored chunks.
     */
    private final Supplier<BlobInputStream, SQLException>[][] inputStreamSuppliers;
    /**
     * Optional function applied to each string stored by updateString and updateRowFrom, whose
     * result is stored in place of the string; when null, strings are stored as given. copyRowFrom
     * does not apply it.
     */
    private final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator;
    /**
     * 0-based cursor: -1 is before the first row and size is after the last. During an insert it
     * points at the appended slot.
     */
    private int row = -1;
    /**
     * Number of rows, counting a row that is being inserted; moveToInsertRow raises it and
     * cancelInsertRow or a merge lowers it again.
     */
    private int size = 0;
    /**
     * Length of the sorted prefix that insertOrMergeWithExistingSortedRow searches; set by
     * sort(int) and reset to 0 by sort(int[]).
     */
    private int sortedRowCount = 0;
    /**
     * Number of leading columns the comparator compares; -1 means sort(int) has not run, which
     * insertOrMergeWithExistingSortedRow refuses.
     */
    private int sortedColumnCount = -1;
    /**
     * Allocated length of every column array; sort sets it to size, so the next moveToInsertRow
     * reallocates all columns.
     */
    private int capacity = 0;
    /**
     * Cursor saved by moveToInsertRow and restored by insertRow, cancelInsertRow, a merge or
     * moveToCurrentRow.
     */
    private int oldRow = 0;
    /**
     * Set by each getter that reads a stored cell, so it reflects only the latest such read.
     */
    private boolean wasNull = false;
    private int errorCount = 0;
    /**
     * Bit n is set when column n (1 to 62) is read or written; close reports the columns whose
     * bits are still clear.
     */
    private long usedColumns = 0;
    private boolean closed = false;
    /**
     * Compares two row indexes on the first sortedColumnCount columns; it reads the field at each
     * call, so it follows the value set by the latest sort(int).
     */
    private final SortUtils.IntComparator comparator = (first, second) -> compare(first, second, sortedColumnCount);

    /**
     * (ExtendedResultSet.NONE) An empty result set without columns.
     */
    static MemoryResultSet createNone()
    {
        try
        {
            // RowSetMetaDataImpl with no column count set gives zero columns, so every column
            // store array is empty.
            return new MemoryResultSet(new javax.sql.rowset.RowSetMetaDataImpl(), "NONE");
        }
        catch (SQLException e)
        {
            // The checked SQLException cannot leave this static factory, so it is rethrown
            // unchecked.
            throw new Error(e);
        }
    }

    public MemoryResultSet(final ResultSetMetaData metaData, final String sql) throws SQLException
    {
        // Copies the metadata into memory, builds names from it with no extra names and with the
        // sql kept for logs, and stores strings without a deduplicator.
        this(MemoryResultSetMetaData.ensureInMemory(metaData), new Names(metaData, Clasz.strings.emptyArray(), sql), null);
    }

    @SuppressWarnings("unchecked")
    public MemoryResultSet(final MemoryResultSetMetaData metaData, final Names columnNames,
            final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator) throws SQLException
    {
        super();
        this.metaData = metaData;
        this.columnNames = columnNames;
        this.objectDeduplicator = objectDeduplicator;
        // The outer arrays get one slot per column; the switch below fills exactly one of them per
        // column and leaves the rest null, which is how later code tells the column's storage.
        final int count = metaData.getColumnCount();
        doubleValues = new double[count][];
        intValues = new int[count][];
        objectValues = new Object[count][];
        longValues = new long[count][];
        timeStampValues = new long[count][];
        bytes = new byte[count][][][];
        inputStreamSuppliers = new Supplier[count][];
        for (int index = 0; index < count; ++index)
        {
            // JDBC metadata is 1-based, hence index + 1 against 0-based arrays.
            switch (metaData.getColumnType(index + 1))
            {
            // All three temporal types share the millisecond store, so getDate, getTime and
            // getTimestamp can read any of them.
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                timeStampValues[index] = Clasz.longs.emptyArray();
                break;
            // DECIMAL and the floating types are held as doubles whatever their scale.
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                doubleValues[index] = Clasz.doubles.emptyArray();
                break;
            case Types.NUMERIC:
                final int scale = metaData.getScale(index + 1);
                final int precision = metaData.getPrecision(index + 1);
                // Integer NUMERIC columns narrow by precision: NUMERIC(9,0) holds at most
                // 999,999,999 and fits an int, NUMERIC(12,0) goes to longs, and NUMERIC(10,2) has
                // a scale so it goes to doubles.
                if (scale == 0 && precision < 10)
                    intValues[index] = Clasz.ints.emptyArray();
                else if (scale == 0)
                    longValues[index] = Clasz.longs.emptyArray();
                else
                    doubleValues[index] = Clasz.doubles.emptyArray();
                break;
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            // Bits and booleans are stored as ints; updateBoolean writes 1 or 0 and getBoolean
            // treats any nonzero value as true.
            case Types.BOOLEAN:
                intValues[index] = Clasz.ints.emptyArray();
                break;
            // Character types and CLOB are held as objects, in practice strings written by the
            // string updaters.
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                objectValues[index] = Clasz.objects.emptyArray();
                break;
            case Types.BIGINT:
                longValues[index] = Clasz.longs.emptyArray();
                break;
            // Binary columns get both a chunk store and a parallel supplier array of the same
            // length, which moveToInsertRow and sort keep in step.
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
                bytes[index] = Clasz.jaggedByteArrays.emptyArray();
                inputStreamSuppliers[index] = Supplier.clasz.emptyArray();
                break;
            default:
                // Any other type, such as NVARCHAR or ARRAY, rejects the whole result set at
                // construction.
                throw new SQLFeatureNotSupportedException("type: " + metaData.getColumnTypeName(index + 1));
            }
        }
    }

    public MemoryResultSet(final ExtendedResultSet resultSet, final String sql) throws SQLException
    {
        // Uses the source's own metadata, copied into memory, as the column layout.
        this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), resultSet, sql);
    }

    public MemoryResultSet(final MemoryResultSetMetaData metaData, final ExtendedResultSet resultSet, final String sql)
            throws SQLException
    {
        // Names are taken from the source when it is a DefaultExtendedResultSet, so label lookups
        // match the source.
        this(metaData, getNames(resultSet, sql), null);
        // A row whose copy throws is dropped again and logged through error(), and reading
        // continues with the next source row.
        while (resultSet.next())
            try
            {
                // moveToInsertRow appends an empty slot and points the cursor at it, updateRowFrom
                // fills every column of that slot from the source's current row, and insertRow
                // puts the cursor back.
                moveToInsertRow();
                updateRowFrom(resultSet, objectValues.length);
                insertRow();
            }
            catch (Exception exception)
            {
                // Drops the half-filled slot by lowering size; its stale values stay beyond size
                // and are overwritten by the next insert.
                cancelInsertRow();
                error(exception);
            }
    }

    public MemoryResultSet(final ExtendedResultSet resultSet) throws SQLException
    {
        // A condition that always holds keeps every source row.
        this(resultSet, r -> true, null);
    }

    public MemoryResultSet(final ExtendedResultSet resultSet, final Predicate<ExtendedResultSet, SQLException> condition)
            throws SQLException
    {
        this(resultSet, condition, null);
    }

    public MemoryResultSet(final ExtendedResultSet resultSet, final Predicate<ExtendedResultSet, SQLException> condition,
            final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator) throws SQLException
    {
        // No sql text is known here, so logs and toString show a placeholder instead.
        this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), getNames(resultSet, "unknown sql"),
                objectDeduplicator);
        while (resultSet.next())
        {
            // Only rows that passed the condition have an appended slot, so a failure inside the
            // condition test is logged without lowering size.
            boolean inserting = false;
            try
            {
                // Rows failing the condition are skipped and never take a slot.
                if (!condition.test(resultSet))
                    continue;
                inserting = true;
                moveToInsertRow();
                updateRowFrom(resultSet, objectValues.length);
                insertRow();
            }
            catch (Exception exception)
            {
                if (inserting)
                    cancelInsertRow();
                error(exception);
            }
        }
    }

    /**
     * Reuses the column names of a DefaultExtendedResultSet; for any other result set the names
     * are built from its metadata with the given sql.
     */
    public static Names getNames(final ExtendedResultSet resultSet, final String sql) throws SQLException
    {
        if (resultSet instanceof DefaultExtendedResultSet)
        {
            return ((DefaultExtendedResultSet) resultSet).getColumnNames();
        }
        else
        {
            return new Names(resultSet.getMetaData(), Clasz.strings.emptyArray(), sql);
        }
    }

    /**
     * Copies the source's current row into this set's cursor row by position: source column n goes
     * to column n here, looping over this set's own columns. Each store gets its own null marker,
     * so a source null becomes NaN, a minimum int or long, or a null reference.
     */
    public void updateRowFrom(final ExtendedResultSet resultSet, final int columnCount) throws SQLException
    {
        for (int index = 0; index < doubleValues.length; index++)
        {
            if (doubleValues[index] != null)
            {
                // The plain getDouble returns 0 for null, so wasNull is checked afterwards to
                // store NaN instead.
                final double value = resultSet.getDouble(index + 1);
                doubleValues[index][row] = resultSet.wasNull() ? Double.NaN : value;
            }
            else if (intValues[index] != null)
            {
                // Integer.MIN_VALUE is the int store's null marker; the source's default-value
                // getter returns it for null.
                intValues[index][row] = resultSet.getInt(index + 1, Integer.MIN_VALUE);
            }
            else if (longValues[index] != null)
            {
                longValues[index][row] = resultSet.getLong(index + 1, Long.MIN_VALUE);
            }
            else if (timeStampValues[index] != null)
            {
                timeStampValues[index][row] = resultSet.getTimeStampAsMillis(index + 1, Long.MIN_VALUE);
            }
            else if (objectValues[index] != null)
            {
                final String value = resultSet.getString(index + 1);
                // Strings pass through the deduplicator when one is set, so equal strings from
                // many rows can share what it returns.
                objectValues[index][row] = objectDeduplicator == null ? value : objectDeduplicator.apply(value);
            }
            else if (bytes[index] != null)
            {
                // Binary values are read fully into chunks now, so the stored row no longer
                // depends on the source.
                bytes[index][row] = readChunks(resultSet, index + 1);
            }
            else
            {
                // Not reached for columns built by the constructor, since each of them has one
                // store.
                throw new RuntimeException();
            }
        }
    }

    /**
     * Copies the source's current row into the cursor row, matching columns by label rather than
     * position, so the source may order its columns differently. Strings are stored without the
     * deduplicator, unlike updateRowFrom.
     */
    public void copyRowFrom(final ExtendedResultSet resultSet) throws SQLException
    {
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int columnCount = metaData.getColumnCount();
        for (int index = 1; index <= columnCount; index++)
        {
            // findColumn gives a 1-based index; the stores are 0-based.
            final int columnIndex = findColumn(metaData.getColumnLabel(index)) - 1;
            if (doubleValues[columnIndex] != null)
            {
                doubleValues[columnIndex][row] = resultSet.getDouble(index, Double.NaN);
            }
            else if (intValues[columnIndex] != null)
            {
                intValues[columnIndex][row] = resultSet.getInt(index, Integer.MIN_VALUE);
            }
            else if (longValues[columnIndex] != null)
            {
                longValues[columnIndex][row] = resultSet.getLong(index, Long.MIN_VALUE);
            }
            else if (timeStampValues[columnIndex] != null)
            {
                timeStampValues[columnIndex][row] = resultSet.getTimeStampAsMillis(index, Long.MIN_VALUE);
            }
            else if (objectValues[columnIndex] != null)
            {
                objectValues[columnIndex][row] = resultSet.getString(index);
            }
            else if (bytes[columnIndex] != null)
            {
                bytes[columnIndex][row] = readChunks(resultSet, index);
            }
            else
            {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Returns the whole binary value as chunks, or null for a SQL null; the try-with-resources
     * closes the source's stream, and an IOException is rethrown as SQLException.
     */
    protected byte[][] readChunks(final ExtendedResultSet resultSet, final int column) throws SQLException
    {
        try (BlobInputStream stream = resultSet.getBinaryStream(column))
        {
            return stream == null ? null : stream.getChunks();
        }
        catch (IOException exception)
        {
            throw new SQLException(exception);
        }
    }

    /**
     * Advances the cursor and stays on after-last once reached. With 2 rows: -1 to 0 true, 0 to 1
     * true, 1 to 2 false, and further calls leave it at 2 and return false.
     */
    @Override
    public boolean next()
    {
        if (row == size) return false;
        ++row;
        return row < size;
    }

    @Override
    public void close()
    {
        // A second close does nothing. Closing only reports unused columns; the getters do not
        // check the flag, so data stays readable.
        if (closed)
            return;
        closed = true;
        logWarningUnusedColumns();
    }

    /**
     * Warns about columns that were never read or written, but only once at least one column was
     * marked, so a set whose columns were never touched logs nothing. With 3 columns and only
     * column 2 read, usedColumns is binary 100 and columns 1 and 3 are named.
     */
    private void logWarningUnusedColumns()
    {
        if (usedColumns == 0)
            return;
        List<String> names = null;
        // Only columns 1 to 62 have bits in the mask, so later columns are never reported.
        for (int i = 1, im = Math.min(62, metaData.getColumnCount()); i <= im; i++)
        {
            // Shift binds tighter than &, so this tests bit i of the mask.
            if ((usedColumns & 1L << i) == 0L)
            {
                if (names == null)
                    names = new ArrayList<>();
                names.add(metaData.getColumnLabel(i));
            }
        }
        if (names == null)
            return;
        // The appended this goes through toString and shows the row count, memory size and sql.
        log.warn("Inefficient sql. Remove not used " + TextUtils.join(names, ',') + " from " + this);
    }

    @Override
    public boolean wasNull()
    {
        return wasNull;
    }

    @Override
    public String getString(final int columnIndex) throws SQLException
    {
        // Marks before the type check, so even a failing read counts the column as used.
        markColumnUsed(columnIndex);
        final Object[] values = objectValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a string");
        final Object value = values[row];
        wasNull = value == null;
        // Stored values are strings, so String.valueOf returns the same text.
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public boolean getBoolean(final int columnIndex) throws SQLException
    {
        // A null int comes back as 0 from getInt, so null reads as false; wasNull tells the two
        // apart.
        return getInt(columnIndex) != 0;
    }

    @Override
    public byte getByte(final int columnIndex) throws SQLException
    {
        // Plain getters return 0 for null, as JDBC expects; the overloads further down take a
        // different null value.
        return getByte(columnIndex, (byte) 0);
    }

    @Override
    public short getShort(final int columnIndex) throws SQLException
    {
        return getShort(columnIndex, (short) 0);
    }

    @Override
    public int getInt(final int columnIndex) throws SQLException
    {
        return getInt(columnIndex, 0);
    }

    @Override
    public long getLong(final int columnIndex) throws SQLException
    {
        return getLong(columnIndex, 0);
    }

    @Override
    public float getFloat(final int columnIndex) throws SQLException
    {
        // Narrows the double to float; a NaN null marker becomes 0 first through getDouble.
        return (float) getDouble(columnIndex);
    }

    @Override
    public double getDouble(final int columnIndex) throws SQLException
    {
        return getDouble(columnIndex, 0);
    }

    @Override
    public BigDecimal getBigDecimal(final int columnIndex, final int scale) throws SQLException
    {
        // The value comes from getInt, so this works for int columns and for NUMERIC long columns
        // whose value fits an int, and the result has scale 0.
        final int value = getInt(columnIndex);
        return wasNull ? null : new BigDecimal(value);
    }

    @Override
    public byte[] getBytes(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        final byte[][][] columnBytes = bytes[columnIndex - 1];
        if (columnBytes == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
        final byte[][] chunks = columnBytes[row];
        wasNull = chunks == null;
        // Joins the chunks into one new array on each call.
        return wasNull ? null : ByteArrayUtils.join(chunks);
    }

    @Override
    public Date getDate(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        if (timeStampValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a date");
        final long value = timeStampValues[columnIndex - 1][row];
        // Long.MIN_VALUE is the null marker of the millisecond store.
        wasNull = value == Long.MIN_VALUE;
        return wasNull ? null : new Date(value);
    }

    @Override
    public Time getTime(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        if (timeStampValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time");
        final long value = timeStampValues[columnIndex - 1][row];
        wasNull = value == Long.MIN_VALUE;
        return wasNull ? null : new Time(value);
    }

    @Override
    public Timestamp getTimestamp(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        if (timeStampValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time stamp");
        final long value = timeStampValues[columnIndex - 1][row];
        wasNull = value == Long.MIN_VALUE;
        return wasNull ? null : new Timestamp(value);
    }

    @Override
    public InputStream getAsciiStream(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public InputStream getUnicodeStream(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    /**
     * A supplier for the cell wins over stored chunks and its stream is returned as is. Otherwise
     * a fresh stream over the stored chunks is built on each call, so every call reads from the
     * start.
     */
    @Override
    public BlobInputStream getBinaryStream(final int columnIndex) throws SQLException
    {
        markColumnUsed(columnIndex);
        final Supplier<BlobInputStream, SQLException> inputStreamSupplier =
                inputStreamSuppliers[columnIndex - 1] == null ? null : inputStreamSuppliers[columnIndex - 1][row];
        if (inputStreamSupplier != null)
            return inputStreamSupplier.get();
        final byte[][][] columnBytes = bytes[columnIndex - 1];
        if (columnBytes == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
        final byte[][] chunks = columnBytes[row];
        wasNull = chunks == null;
        return wasNull ? null
                : new BlobInputStream(new ChunkedByteArrayInputStream(chunks), LongConsumer.NULL,
                        nl.ixvodex.util.function.Runnable.none());
    }

    @Override
    public SQLWarning getWarnings()
    {
        // No warnings are ever collected, so null is the JDBC answer for none.
        return null;
    }

    @Override
    public void clearWarnings()
    {
    }

    @Override
    public String getCursorName()
    {
        // Cursor names are not supported; null is returned.
        return null;
    }

    @Override
    public MemoryResultSetMetaData getMetaData()
    {
        // The in-memory copy made at construction, not the source's metadata.
        return metaData;
    }

    @Override
    public Object getObject(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public int findColumn(final String columnName) throws SQLException
    {
        // Name lookup is left wholly to the Names object, including how it treats an unknown
        // label.
        return columnNames.find(columnName);
    }

    @Override
    public Reader getCharacterStream(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public BigDecimal getBigDecimal(final int columnIndex) throws SQLException
    {
        // Same path as the scale overload: read through getInt, so only int-range values are
        // supported.
        markColumnUsed(columnIndex);
        final int value = getInt(columnIndex);
        return wasNull ? null : new BigDecimal(value);
    }

    @Override
    public boolean isBeforeFirst()
    {
        // True also for an empty set right after construction.
        return row == -1;
    }

    @Override
    public boolean isAfterLast()
    {
        return row == size;
    }

    @Override
    public boolean isFirst()
    {
        return row == 0;
    }

    @Override
    public boolean isLast()
    {
        // On an empty set this is true when row is -1, since size - 1 is -1.
        return row == size - 1;
    }

    @Override
    public void beforeFirst()
    {
        row = -1;
    }

    @Override
    public void afterLast()
    {
        row = size;
    }

    @Override
    public boolean first()
    {
        // Sets row 0 even when there are no rows; for an empty set that equals size, so the cursor
        // is then after the last row and false is returned.
        row = 0;
        return size > 0;
    }

    @Override
    public boolean last()
    {
        // On an empty set this leaves the cursor at -1, before the first row, and returns false.
        row = size - 1;
        return size > 0;
    }

    @Override
    public int getRow()
    {
        // JDBC row numbers are 1-based; 0 means before the first row.
        return row + 1;
    }

    @Override
    public boolean absolute(final int index)
    {
        // The index is clamped to the range 0..size, so zero or negative arguments go to the first
        // row rather than counting from the end. With 5 rows, absolute(-1) lands on row 0 and
        // returns true, and absolute(9) lands after the last and returns false.
        row = index - 1;
        if (row < 0)
            row = 0;
        if (row > size)
            row = size;
        return 0 <= row && row < size;
    }

    @Override
    public boolean relative(final int rows)
    {
        // Clamped at 0, not at -1: relative(-10) from row 3 lands on row 0 and returns true when
        // there are rows.
        row += rows;
        if (row < 0)
            row = 0;
        if (row > size)
            row = size;
        return 0 <= row && row < size;
    }

    @Override
    public boolean previous()
    {
        // From the first row this moves to before the first row and returns false.
        --row;
        // Never goes below -1, so repeated calls at before-first keep returning false.
        if (row < -1)
            row = -1;
        if (row > size)
            row = size;
        return 0 <= row && row < size;
    }

    @Override
    public void setFetchDirection(final int direction)
    {
    }

    @Override
    public int getFetchDirection()
    {
        // Direction hints are ignored, so forward is always reported.
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(final int rows)
    {
    }

    @Override
    public int getFetchSize()
    {
        // All rows are already in memory, so the fetch size reported is the row count;
        // setFetchSize is ignored.
        return size;
    }

    @Override
    public int getType()
    {
        // Rows are copies and never see later changes at their origin; the cursor can move freely.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public int getConcurrency()
    {
        // The update methods write straight into the column stores.
        return ResultSet.CONCUR_UPDATABLE;
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNull(final int columnIndex)
    {
        // Writes the null marker of whatever store the column has. For a binary column both the
        // chunks and any supplier are cleared, so getBinaryStream then reports null.
        markColumnUsed(columnIndex);
        if (doubleValues[columnIndex - 1] != null)
            doubleValues[columnIndex - 1][row] = Double.NaN;
        else if (intValues[columnIndex - 1] != null)
            intValues[columnIndex - 1][row] = Integer.MIN_VALUE;
        else if (longValues[columnIndex - 1] != null)
            longValues[columnIndex - 1][row] = Long.MIN_VALUE;
        else if (timeStampValues[columnIndex - 1] != null)
            timeStampValues[columnIndex - 1][row] = Long.MIN_VALUE;
        else if (objectValues[columnIndex - 1] != null)
            objectValues[columnIndex - 1][row] = null;
        else if (bytes[columnIndex - 1] != null)
        {
            bytes[columnIndex - 1][row] = null;
            inputStreamSuppliers[columnIndex - 1][row] = null;
        }
        else
            throw new RuntimeException();
    }

    @Override
    public void updateBoolean(final int columnIndex, final boolean value) throws SQLException
    {
        // Booleans become 1 or 0 in the int store.
        updateInt(columnIndex, value ? 1 : 0);
    }

    @Override
    public void updateByte(final int columnIndex, final byte value) throws SQLException
    {
        updateInt(columnIndex, value);
    }

    @Override
    public void updateShort(final int columnIndex, final short value) throws SQLException
    {
        updateInt(columnIndex, value);
    }

    @Override
    public void updateInt(final int columnIndex, final int value) throws SQLException
    {
        // Only int-backed columns are accepted; NUMERIC columns held as longs must use updateLong.
        markColumnUsed(columnIndex);
        final int[] values = intValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
        values[row] = value;
    }

    @Override
    public void updateLong(final int columnIndex, final long value) throws SQLException
    {
        markColumnUsed(columnIndex);
        final long[] values = longValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a long");
        values[row] = value;
    }

    @Override
    public void updateFloat(final int columnIndex, final float value)
    {
        updateDouble(columnIndex, value);
    }

    @Override
    public void updateDouble(final int columnIndex, final double value)
    {
        markColumnUsed(columnIndex);
        // Storing NaN here makes the cell read back as null.
        doubleValues[columnIndex - 1][row] = value;
    }

    @Override
    public void updateBigDecimal(final int columnIndex, final BigDecimal value)
    {
        // A null BigDecimal is stored as NaN, the double store's null marker.
        updateDouble(columnIndex, value == null ? Double.NaN : value.doubleValue());
    }

    @Override
    public void updateString(final int columnIndex, final String value) throws SQLException
    {
        markColumnUsed(columnIndex);
        final Object[] values = objectValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a string");
        // The deduplicator applies here as in updateRowFrom.
        values[row] = objectDeduplicator == null ? value : objectDeduplicator.apply(value);
    }

    @Override
    public void updateBytes(final int columnIndex, final byte[] value) throws SQLException
    {
        markColumnUsed(columnIndex);
        final byte[][][] columnBytes = bytes[columnIndex - 1];
        if (columnBytes == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
        // The value is split with chunk size 1024, matching the chunk size used by
        // updateBinaryStream.
        columnBytes[row] = value == null ? null : ByteArrayUtils.split(value, 1024);
        // Clears any supplier so getBinaryStream returns the new bytes instead.
        inputStreamSuppliers[columnIndex - 1][row] = null;
    }

    @Override
    public void updateDate(final int columnIndex, final Date value) throws SQLException
    {
        markColumnUsed(columnIndex);
        final long[] values = timeStampValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a date");
        // A null date is stored as the Long.MIN_VALUE null marker.
        values[row] = value == null ? Long.MIN_VALUE : value.getTime();
    }

    @Override
    public void updateTime(final int columnIndex, final Time value) throws SQLException
    {
        markColumnUsed(columnIndex);
        if (timeStampValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time");
        timeStampValues[columnIndex - 1][row] = value == null ? Long.MIN_VALUE : value.getTime();
    }

    @Override
    public void updateTimestamp(final int columnIndex, final Timestamp value) throws SQLException
    {
        markColumnUsed(columnIndex);
        if (timeStampValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time stamp");
        timeStampValues[columnIndex - 1][row] = value == null ? Long.MIN_VALUE : value.getTime();
    }

    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream inputStream, final int length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream inputStream, final int length) throws SQLException
    {
        // Reads the whole stream at once into chunks of 1024; the length argument is not
        // consulted.
        markColumnUsed(columnIndex);
        final byte[][][] columnBytes = bytes[columnIndex - 1];
        if (columnBytes == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
        // Clears any supplier first, so the stored chunks, or null, take effect.
        inputStreamSuppliers[columnIndex - 1][row] = null;
        if (inputStream == null)
            columnBytes[row] = null;
        else
            try
            {
                columnBytes[row] = IOUtils.readChunks(inputStream, 1024);
            }
            catch (IOException exception)
            {
                throw new SQLException(exception);
            }
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader reader, final int length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateObject(final int columnIndex, final Object value, final int length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateObject(final int columnIndex, final Object object) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void insertRow()
    {
        // The row was already counted by moveToInsertRow, so inserting only restores the cursor;
        // skipping this leaves the row in place with the cursor still on it.
        row = oldRow;
    }

    /**
     * Assumes the slot being inserted is the last one, as moveToInsertRow makes it, and removes it
     * by lowering size.
     */
    private void cancelInsertRow()
    {
        row = oldRow;
        size--;
    }

    /**
     * Completes an insert against the prefix ordered by sort(int): the new row at the cursor is
     * binary-searched among the first sortedRowCount rows on the first sortedColumnCount columns.
     * With no match the row stays appended after the sorted prefix, where later searches do not
     * look. With a match, each null cell of the existing row takes the new row's value, and the
     * new row is dropped.
     */
    public void insertOrMergeWithExistingSortedRow()
    {
        // Without sort(int) there is no known ordered prefix to search.
        if (sortedColumnCount == -1)
            throw new IllegalStateException("First call sort()");
        final int index = SortUtils.binarySearch(0, sortedRowCount, row, comparator);
        // A negative search result means no sorted row has an equal key.
        if (index < 0)
        {
            row = oldRow;
            return;
        }
        // overwrite null/nan values
        for (int i = 0; i < objectValues.length; i++)
        {
            final Object[] objectValue = objectValues[i];
            if (objectValue != null)
            {
                if (objectValue[index] == null)
                    objectValue[index] = objectValue[row];
            }
            else
            {
                final long[] longValue = longValues[i];
                if (longValue != null)
                {
                    if (longValue[index] == Long.MIN_VALUE)
                        longValue[index] = longValue[row];
                }
                else
                {
                    final int[] intValue = intValues[i];
                    if (intValue != null)
                    {
                        if (intValue[index] == Integer.MIN_VALUE)
                            intValue[index] = intValue[row];
                    }
                    else
                    {
                        final double[] doubleValue = doubleValues[i];
                        if (doubleValue != null)
                        {
                            if (Double.isNaN(doubleValue[index]))
                                doubleValue[index] = doubleValue[row];
                        }
                        else
                        {
                            final long[] timeStampValue = timeStampValues[i];
                            if (timeStampValue != null)
                            {
                                if (timeStampValue[index] == Long.MIN_VALUE)
                                    timeStampValue[index] = timeStampValue[row];
                            }
                        }
                    }
                }
            }
        }
        // The merged row's slot is removed the same way cancelInsertRow does it.
        row = oldRow;
        size--;
    }

    @Override
    public void updateRow()
    {
    }

    @Override
    public void deleteRow() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void refreshRow()
    {
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    /**
     * Appends one slot and points the cursor at it; the update methods then write there and
     * insertRow or moveToCurrentRow restores the saved cursor. Must be called before updating a
     * new row, since nothing else grows the stores.
     */
    @Override
    public void moveToInsertRow()
    {
        oldRow = row;
        row = size;
        size++;
        // All stores grow together to the same capacity, so every column keeps room for the same
        // rows; the slack lets most inserts skip reallocation.
        if (size > capacity)
        {
            capacity = ObjectArrayUtils.newCapacity(size);
            for (int i = 0; i < doubleValues.length; i++)
            {
                if (intValues[i] != null)
                    intValues[i] = Clasz.ints.resizeArray(intValues[i], capacity);
                else if (doubleValues[i] != null)
                    doubleValues[i] = Clasz.doubles.resizeArray(doubleValues[i], capacity);
                else if (longValues[i] != null)
                    longValues[i] = LongArrayUtils.resize(longValues[i], capacity);
                else if (objectValues[i] != null)
                    objectValues[i] = Clasz.objects.resizeArray(objectValues[i], capacity);
                else if (timeStampValues[i] != null)
                    timeStampValues[i] = LongArrayUtils.resize(timeStampValues[i], capacity);
                else if (bytes != null)
                    if (bytes[i] != null)
                    {
                        // The chunk store and its supplier array are resized together so their
                        // indexes stay aligned.
                        bytes[i] = Clasz.jaggedByteArrays.resizeArray(bytes[i], capacity);
                        inputStreamSuppliers[i] = Supplier.clasz.resizeArray(inputStreamSuppliers[i], capacity);
                    }
            }
        }
    }

    @Override
    public void moveToCurrentRow()
    {
        // Returns to the row saved by moveToInsertRow, leaving the appended row counted.
        row = oldRow;
    }

    /**
     * Stores raw milliseconds; passing Long.MIN_VALUE stores a null.
     */
    public void updateTimestamp(final int columnIndex, final long value) throws SQLException
    {
        markColumnUsed(columnIndex);
        final long[] values = timeStampValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time stamp");
        values[row] = value;
    }

    @Override
    public long getTimeStampAsMillis(final int columnIndex) throws SQLException
    {
        // Defaults to the null marker, so null comes back as Long.MIN_VALUE.
        return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
    }

    @Override
    public long getTimeStampAsMillis(final int columnIndex, final long defaultMillis) throws SQLException
    {
        markColumnUsed(columnIndex);
        final long[] values = timeStampValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a time stamp");
        final long value = values[row];
        wasNull = value == Long.MIN_VALUE;
        return wasNull ? defaultMillis : value;
    }

    public byte getByte(final int columnIndex, final byte nullValue) throws SQLException
    {
        // The int is narrowed with a Java cast, so out-of-range values wrap: 300 becomes 44.
        return (byte) getInt(columnIndex, nullValue);
    }

    public short getShort(final int columnIndex, final short nullValue) throws SQLException
    {
        return (short) getInt(columnIndex, nullValue);
    }

    /**
     * Reads the int store, or falls back to NUMERIC columns held as longs when the value fits an
     * int. For a NUMERIC(12,0) column, 42 returns 42 and 3,000,000,000 throws; other types such as
     * BIGINT are refused.
     */
    @Override
    public int getInt(final int columnIndex, final int nullValue) throws SQLException
    {
        markColumnUsed(columnIndex);
        final int[] values = intValues[columnIndex - 1];
        if (values == null)
            if (metaData.getColumnType(columnIndex) == Types.NUMERIC)
            {
                final long[] inner = longValues[columnIndex - 1];
                if (inner == null)
                    throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
                final long value = inner[row];
                wasNull = value == Long.MIN_VALUE;
                if (wasNull)
                    return nullValue;
                if (value < Integer.MIN_VALUE)
                    throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
                if (value > Integer.MAX_VALUE)
                    throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
                return (int) value;
            }
            else
                throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
        final int value = values[row];
        wasNull = value == Integer.MIN_VALUE;
        return wasNull ? nullValue : value;
    }

    @Override
    public long getLong(final int columnIndex, final long nullValue) throws SQLException
    {
        markColumnUsed(columnIndex);
        final long[] values = longValues[columnIndex - 1];
        // Int-backed columns are widened to long, with their own null marker checked first.
        if (values == null)
            if (intValues[columnIndex - 1] != null)
            {
                final int value = intValues[columnIndex - 1][row];
                wasNull = value == Integer.MIN_VALUE;
                return wasNull ? nullValue : value;
            }
            else
                throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
        final long value = values[row];
        wasNull = value == Long.MIN_VALUE;
        return wasNull ? nullValue : value;
    }

    public float getFloat(final int columnIndex, final float nullValue) throws SQLException
    {
        return (float) getDouble(columnIndex, nullValue);
    }

    @Override
    public double getDouble(final int columnIndex, final double nullValue) throws SQLException
    {
        markColumnUsed(columnIndex);
        // Only double-backed columns qualify; integer columns are not converted.
        final double[] values = doubleValues[columnIndex - 1];
        if (values == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a double");
        final double value = values[row];
        // Any stored NaN, from updateDouble or a null, reads as null.
        wasNull = Double.isNaN(value);
        return wasNull ? nullValue : value;
    }

    @Override
    public boolean isBlobHandleSupported()
    {
        // No blob handles exist here; getBlobHandle throws.
        return false;
    }

    public long getBlobHandle(final int column)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void error(final Throwable exception)
    {
        // Recoverable SQL exceptions and interruptions are refused by the argument check, since
        // they must not be absorbed as a logged row error.
        Arguments.require.not(exception instanceof SQLRecoverableException).not(exception instanceof InterruptedException)
                .not(exception instanceof Interruption);
        if (errorCount > MAX_ERROR_LOGS)
            return;
        // The sql from the column names says which query the failing row came from.
        log.error(ExceptionUtils.getMessage(exception) + " while reading result set " + columnNames.getSql(), exception);
        errorCount++;
        if (errorCount > MAX_ERROR_LOGS)
            log.error("Stop logging result set errors, too many errors");
    }

    public long getBytesRead()
    {
        // Nothing is read from a source after construction, so the count stays 0.
        return 0;
    }

    @Override
    public void markColumnUsed(final int column)
    {
        // Columns outside 1 to 62 are ignored so the shift stays within the long; column 5 sets
        // bit 5, value 32.
        if (column < 1)
            return;
        if (column >= 63)
            return;
        usedColumns |= 1L << column;
    }

    @Override
    public ExtendedStatement getStatement()
    {
        // No statement belongs to an in-memory set.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getObject(final int columnIndex, final Map<String, Class<?>> map) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Ref getRef(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Blob getBlob(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Clob getClob(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Array getArray(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Ref getRef(final String columnName) throws SQLException
    {
        // Resolves the label to an index and defers to the index form.
        return getRef(columnNames.find(columnName));
    }

    @Override
    public Date getDate(final int columnIndex, final Calendar calendar) throws SQLException
    {
        // The calendar is ignored; stored milliseconds are returned as they are.
        return getDate(columnIndex);
    }

    @Override
    public Time getTime(final int columnIndex, final Calendar calendar) throws SQLException
    {
        return getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(final int columnIndex, final Calendar calendar) throws SQLException
    {
        return getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(final String columnName, final Calendar calendar) throws SQLException
    {
        return getTimestamp(columnNames.find(columnName), calendar);
    }

    @Override
    public URL getURL(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public URL getURL(final String columnName) throws SQLException
    {
        return getURL(columnNames.find(columnName));
    }

    @Override
    public void updateRef(final int columnIndex, final Ref x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBlob(final int columnIndex, final Blob x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateClob(final int columnIndex, final Clob x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateArray(final int columnIndex, final Array x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public RowId getRowId(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateRowId(final int columnIndex, final RowId x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public int getHoldability()
    {
        // There is no transaction to close the cursor, so it survives commits.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean isClosed()
    {
        // Reflects only whether close was called.
        return closed;
    }

    @Override
    public void updateNString(final int columnIndex, final String nString) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNClob(final int columnIndex, final NClob nClob) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public NClob getNClob(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public SQLXML getSQLXML(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateSQLXML(final int columnIndex, final SQLXML xmlObject) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public String getNString(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public Reader getNCharacterStream(final int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNCharacterStream(final int columnIndex, final Reader x, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream x, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream x, final long length) throws SQLException
    {
        // Only the int-length overload reads a stream into the column.
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader x, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBlob(final int columnIndex, final InputStream inputStream, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateClob(final int columnIndex, final Reader reader, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNClob(final int columnIndex, final Reader reader, final long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNCharacterStream(final int columnIndex, final Reader x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    /**
     * Reads the binary streams that suppliers give for every row but the first into bytes, so
     * that only the first row still reads from its source when the rows are written.
     */
    public void convertBinaryStreamSuppliersToBytesExceptFirst() throws SQLException
    {
        // A column without a supplier array ends the inner loop at once.
        for (int column = 0; column < inputStreamSuppliers.length; column++)
            for (int r = 1; inputStreamSuppliers[column] != null && r < size; r++)
            {
                final Supplier<BlobInputStream, SQLException> supplier = inputStreamSuppliers[column][r];
                if (supplier == null) continue;
                try (BlobInputStream in = supplier.get())
                {
                    // A supplier that returns no stream leaves a null cell, read as SQL null.
                    bytes[column][r] = in == null ? null : IOUtils.readChunks(in, 1024);
                }
                catch (java.io.IOException e)
                {
                    // A failure stops the conversion; rows converted before it keep their bytes.
                    throw new SQLException(e.getMessage(), e);
                }
                // Clearing the supplier makes getBinaryStream serve the bytes just read.
                inputStreamSuppliers[column][r] = null;
            }
    }

    /**
     * Defers reading a binary value until getBinaryStream is called, and clears any stored chunks
     * so the supplier is what that cell returns.
     */
    public void updateBinaryStreamSupplier(final int columnIndex, final Supplier<BlobInputStream, SQLException> value)
            throws SQLException
    {
        markColumnUsed(columnIndex);
        final byte[][][] columnBytes = bytes[columnIndex - 1];
        if (columnBytes == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not binary");
        inputStreamSuppliers[columnIndex - 1][row] = value;
        columnBytes[row] = null;
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateBlob(final int columnIndex, final InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateClob(final int columnIndex, final Reader x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public void updateNClob(final int columnIndex, final Reader x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }

    /**
     * Scans only the first size rows, since capacity can leave slack slots beyond them.
     */
    public int getMinInt(final int columnIndex) throws SQLException
    {
        if (intValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
        return IntArrayUtils.min(intValues[columnIndex - 1], 0, size, Integer.MIN_VALUE);
    }

    /**
     * Same range as getMinInt; rows beyond size are not looked at.
     */
    public int getMaxInt(final int columnIndex) throws SQLException
    {
        if (intValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a int");
        return IntArrayUtils.max(intValues[columnIndex - 1], 0, size);
    }

    /** The latest time of the column over all rows; Long.MIN_VALUE when there is none. */
    public long getMaxTimeStamp(final int columnIndex) throws SQLException
    {
        long max = Long.MIN_VALUE;
        // Moves the cursor and leaves it after the last row, so callers must reposition before
        // reading a row.
        beforeFirst();
        while (next()) max = Math.max(max, getTimeStampAsMillis(columnIndex, Long.MIN_VALUE));
        return max;
    }

    /**
     * Uses the long store when present, otherwise the int store, over the first size rows.
     */
    public long getMaxLong(final int columnIndex) throws SQLException
    {
        if (longValues[columnIndex - 1] == null && intValues[columnIndex - 1] == null)
            throw new SQLException(metaData.getColumnLabel(columnIndex) + " not a long");
        final long[] values = longValues[columnIndex - 1];
        return values != null ? LongArrayUtils.max(values, 0, size)
                : IntArrayUtils.max(intValues[columnIndex - 1], 0, size);
    }

    /**
     * Sorts all rows on their first columnCount columns and records that order for
     * insertOrMergeWithExistingSortedRow. The permutation starts as identity, is sorted through
     * the comparator, and each column is rebuilt from it, so the columns of a row stay aligned.
     */
    public void sort(final int columnCount)
    {
        final int[] perm = IntArrayUtils.create(0, size - 1);
        final int[] buffer = new int[size];
        sortedRowCount = size;
        // Set before sorting because the comparator reads this field.
        sortedColumnCount = columnCount;
        // The rebuilt arrays are not guaranteed slack, so capacity is reset and the next insert
        // reallocates.
        capacity = size;
        SortUtils.sort(perm, buffer, 0, size, comparator);
        for (int i = 0; i < objectValues.length; i++)
            if (objectValues[i] != null)
                objectValues[i] = Clasz.objects.newArrayFrom(objectValues[i], perm);
            else if (longValues[i] != null)
                longValues[i] = Clasz.longs.newArrayFrom(longValues[i], perm);
            else if (intValues[i] != null)
                intValues[i] = Clasz.ints.newArrayFrom(intValues[i], perm);
            else if (doubleValues[i] != null)
                doubleValues[i] = Clasz.doubles.newArrayFrom(doubleValues[i], perm);
            else if (timeStampValues[i] != null)
                timeStampValues[i] = Clasz.longs.newArrayFrom(timeStampValues[i], perm);
            else if (bytes[i] != null)
            {
                bytes[i] = Clasz.jaggedByteArrays.newArrayFrom(bytes[i], perm);
                inputStreamSuppliers[i] = Supplier.clasz.newArrayFrom(inputStreamSuppliers[i], perm);
            }
    }

    /**
     * Compares rows a and b lexicographically over the first count columns; binary columns are
     * skipped and count as equal. Null markers sort in the primitive order: Long.MIN_VALUE and
     * Integer.MIN_VALUE first, NaN after every other double.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(final int a, final int b, final int count)
    {
        int result;
        for (int i = 0; i < count; i++)
            if (objectValues[i] != null)
            {
                if ((result = ObjectUtils.compare((Comparable) objectValues[i][a], (Comparable) objectValues[i][b])) != 0)
                    return result;
            }
            else if (longValues[i] != null)
            {
                if ((result = Long.compare(longValues[i][a], longValues[i][b])) != 0)
                    return result;
            }
            else if (intValues[i] != null)
            {
                if ((result = Integer.compare(intValues[i][a], intValues[i][b])) != 0)
                    return result;
            }
            else if (doubleValues[i] != null)
            {
                if ((result = Double.compare(doubleValues[i][a], doubleValues[i][b])) != 0)
                    return result;
            }
            else if (timeStampValues[i] != null)
            {
                if ((result = Long.compare(timeStampValues[i][a], timeStampValues[i][b])) != 0)
                    return result;
            }
        return 0;
    }

    /** Key columns (1-based) for isKeyDifferentFromNextRow, set by setKeyColumns. */
    private int[] keyColumns = new int[0];

    public boolean isEmpty()
    {
        // Counts rows only; a set with columns and no rows is empty.
        return size == 0;
    }

    /** Reorders all rows by the named columns, the first one most significant. */
    public void sort(final String... columnLabels) throws SQLException
    {
        // Labels are resolved to 1-based indexes first.
        final int[] columns = new int[columnLabels.length];
        for (int i = 0; i < columns.length; i++) columns[i] = findColumn(columnLabels[i]);
        sort(columns);
    }

    /**
     * Reorders all rows by the given 1-based columns. Rows are no longer sorted on their first
     * columns afterwards, so insertOrMergeWithExistingSortedRow then searches no rows.
     */
    public void sort(final int[] columns)
    {
        // Same permutation approach as sort(int), comparing only the given columns in the given
        // order.
        final int[] perm = IntArrayUtils.create(0, size - 1);
        final int[] buffer = new int[size];
        sortedRowCount = 0;
        capacity = size;
        SortUtils.sort(perm, buffer, 0, size, (first, second) -> compareColumns(first, second, columns));
        for (int i = 0; i < objectValues.length; i++)
            if (objectValues[i] != null)
                objectValues[i] = Clasz.objects.newArrayFrom(objectValues[i], perm);
            else if (longValues[i] != null)
                longValues[i] = Clasz.longs.newArrayFrom(longValues[i], perm);
            else if (intValues[i] != null)
                intValues[i] = Clasz.ints.newArrayFrom(intValues[i], perm);
            else if (doubleValues[i] != null)
                doubleValues[i] = Clasz.doubles.newArrayFrom(doubleValues[i], perm);
            else if (timeStampValues[i] != null)
                timeStampValues[i] = Clasz.longs.newArrayFrom(timeStampValues[i], perm);
            else if (bytes[i] != null)
            {
                bytes[i] = Clasz.jaggedByteArrays.newArrayFrom(bytes[i], perm);
                inputStreamSuppliers[i] = Supplier.clasz.newArrayFrom(inputStreamSuppliers[i], perm);
            }
    }

    /**
     * Like compare, but over an explicit list of 1-based columns; binary columns compare as equal.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareColumns(final int a, final int b, final int[] columns)
    {
        int result;
        for (final int column : columns)
        {
            final int i = column - 1;
            if (objectValues[i] != null)
                result = ObjectUtils.compare((Comparable) objectValues[i][a], (Comparable) objectValues[i][b]);
            else if (longValues[i] != null)
                result = Long.compare(longValues[i][a], longValues[i][b]);
            else if (intValues[i] != null)
                result = Integer.compare(intValues[i][a], intValues[i][b]);
            else if (doubleValues[i] != null)
                result = Double.compare(doubleValues[i][a], doubleValues[i][b]);
            else if (timeStampValues[i] != null)
                result = Long.compare(timeStampValues[i][a], timeStampValues[i][b]);
            else
                result = 0;
            if (result != 0) return result;
        }
        return 0;
    }

    /**
     * Resolves the labels to 1-based indexes; calling with no labels leaves the key empty, and
     * isKeyDifferentFromNextRow then throws.
     */
    public void setKeyColumns(final String... columnLabels) throws SQLException
    {
        final int[] columns = new int[columnLabels.length];
        for (int i = 0; i < columns.length; i++) columns[i] = findColumn(columnLabels[i]);
        keyColumns = columns;
    }

    /**
     * True on the last row, and when the next row has another key: after sorting on the key, the
     * current row is then the last one of its key group.
     */
    public boolean isKeyDifferentFromNextRow()
    {
        // An empty key would make every neighbour look equal, so the key must be set first.
        if (keyColumns.length == 0) throw new IllegalStateException("First call setKeyColumns");
        if (row == size - 1) return true;
        // The cursor must be on a row; row + 1 exists here because the last row returned above.
        return compareColumns(row, row + 1, keyColumns) != 0;
    }

    /**
     * True when any cell among the first size rows still defers to a supplier.
     */
    @SuppressWarnings("rawtypes")
    public boolean containsInputStreamSupplier()
    {
        for (final Supplier[] columnInputStreamSuppliers : inputStreamSuppliers)
            if (columnInputStreamSuppliers != null)
                if (ObjectArrayUtils.containsNonNull(columnInputStreamSuppliers, 0, size))
                    return true;
        return false;
    }

    /**
     * Estimates the storage the rows need: fixed-width columns count width times rows, so 1,000
     * rows of an int column add 4,000, and string and binary cells are sized per value through
     * SqlUtils.getLobSize. Suppliers are refused because their size is not known until read.
     */
    public long getDiskSpace()
    {
        if (containsInputStreamSupplier())
            throw new IllegalStateException("containsInputStreamSupplier()");
        // This local shadows the field; this.size below is the row count.
        long size = 0;
        for (int i = 0; i < doubleValues.length; i++)
        {
            if (doubleValues[i] != null)
                size += this.size * Double.BYTES;
            if (intValues[i] != null)
                size += this.size * Integer.BYTES;
            if (longValues[i] != null)
                size += this.size * Long.BYTES;
            if (timeStampValues[i] != null)
                size += this.size * Long.BYTES;
            // Arrays.copyOf trims to size so slots beyond the last row are not counted.
            size += getDiskSpace(bytes[i] == null ? null : Arrays.copyOf(bytes[i], this.size));
            size += getDiskSpace(objectValues[i] == null ? null : Arrays.copyOf(objectValues[i], this.size));
        }
        return size;
    }

    private static long getDiskSpace(final byte[][][] bytes)
    {
        if (bytes == null)
            return 0;
        long size = 0;
        for (final byte[][] bs : bytes)
            size += SqlUtils.getLobSize(bs == null ? 0 : (int) ByteArrayUtils.countElements(bs));
        return size;
    }

    private static long getDiskSpace(final Object[] objects)
    {
        if (objects == null)
            return 0;
        long size = 0;
        for (final Object object : objects)
            size += SqlUtils.getLobSize(object == null ? 0 : String.valueOf(object).length());
        return size;
    }

    public int size()
    {
        return size;
    }

    @Override
    public String toString()
    {
        // Computes the memory size on each call, which walks every column store.
        return "rows=" + size + ", bytes=" + ByteSize.toString(getMemorySize()) + ' ' + columnNames.getSql();
    }

    @Override
    public long getMemorySize()
    {
        // Column stores are measured deeply; the supplier arrays only shallowly, so whatever the
        // suppliers hold is not counted.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(doubleValues) + MemorySizeUtils.sizeOf(longValues)
                + MemorySizeUtils.sizeOf(intValues) + MemorySizeUtils.sizeOf(objectValues)
                + MemorySizeUtils.sizeOf(timeStampValues) + MemorySizeUtils.sizeOf(bytes)
                + MemorySizeUtils.getShallowSizeOf(inputStreamSuppliers);
    }
}
