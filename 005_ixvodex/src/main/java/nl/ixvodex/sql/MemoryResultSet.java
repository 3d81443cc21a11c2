/*
 * Holds a whole query result in memory, column by column, and exposes it through the JDBC
 * ResultSet interface as extended by ExtendedResultSet. The constructors pick one storage array
 * per column from its SQL type. They then copy source rows through moveToInsertRow, updateRowFrom
 * and insertRow, the same sequence callers use to append rows with the update methods. Nulls are
 * stored as sentinels (NaN, the type's MIN_VALUE, or a null reference), which the getters report
 * through wasNull. A single row index serves reading, updating and inserting, and sort,
 * insertOrMergeWithExistingSortedRow and isKeyDifferentFromNextRow reorder, merge or group rows by
 * chosen columns.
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
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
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
	 * Caps how many failures error() logs; the check happens before the counter is incremented, so
	 * 11 failures are logged, followed by one notice that logging stops.
	 */
	private static final int MAX_ERROR_LOGS = 10;

	// Metadata of the result set
	private final MemoryResultSetMetaData metaData;
	/**
	 * Resolves column labels to 1-based indices for findColumn and the name-based sort and key
	 * setters, and carries the SQL text used in log messages and toString.
	 */
	private final Names columnNames;

	// Column-wise storage: per column only the array matching the column type is non-null and holds one value per row
	private final double[][]                                   doubleValues;
	/**
	 * Used for BIGINT and for NUMERIC columns with scale 0 and precision of 10 or more;
	 * Long.MIN_VALUE marks null.
	 */
	private final long[][]                                     longValues;
	/**
	 * Used for INTEGER, TINYINT, SMALLINT, BIT, BOOLEAN and small whole NUMERIC columns;
	 * Integer.MIN_VALUE marks null, so that value itself cannot be stored as data.
	 */
	private final int[][]                                      intValues;
	/**
	 * Used for all character and CLOB types; a null reference marks SQL NULL.
	 */
	private final CharSequence[][]                             stringValues;
	/**
	 * Holds TIMESTAMP, DATE and TIME values as epoch milliseconds, with Long.MIN_VALUE meaning
	 * null.
	 */
	private final long[][]                                     timeStampValues;
	/**
	 * Per binary column and row, the value split into chunks of bytes; a null row entry means
	 * either SQL NULL or that the value is held by a supplier in inputStreamSuppliers.
	 */
	private final byte[][][][]                                 bytes;
	/**
	 * Parallel to bytes: a non-null entry for a row takes precedence in getBinaryStream, and the
	 * update methods keep at most one of the two set for any row.
	 */
	private final Supplier<BlobInputStream, SQLException>[][]  inputStreamSuppliers;
	/**
	 * Optional function applied to each string before it is stored, so equal strings can share one
	 * instance; when null, strings are stored as given.
	 */
	private final Function<CharSequence, CharSequence, Error>  stringDeduplicator;

	// Current position of the enumerator in this result set and number of records
	private int row = -1;
	/**
	 * Number of rows in use; the arrays may be longer (see capacity), and slots at index size or
	 * beyond are not valid rows.
	 */
	private int size = 0;

	// State parameters for sort
	private int sortedRowCount = 0;
	/**
	 * Columns (1-based) of the last sort; the comparator and insertOrMergeWithExistingSortedRow
	 * both read this, and an empty array means sort has not been called.
	 */
	private int[] sortedColumns = Clasz.ints.emptyArray();
	/**
	 * Columns (1-based) compared by isKeyDifferentFromNextRow; set through setKeyColumns.
	 */
	private int[] keyColumns = Clasz.ints.emptyArray();

	/**
	 * Current length of every column array; moveToInsertRow grows all of them together once size
	 * exceeds it.
	 */
	private int capacity = 0;
	/**
	 * Cursor position saved by moveToInsertRow and restored by insertRow, moveToCurrentRow and
	 * insertOrMergeWithExistingSortedRow.
	 */
	private int oldRow = 0;
	/**
	 * Set by every getter that reads a stored value, so wasNull reflects only the most recent
	 * read.
	 */
	private boolean wasNull = false;
	private int errorCount = 0;
	/**
	 * Bit mask where bit n is set once column n has been read or written; bit 0 is never used, so
	 * only columns 1 to 63 are tracked.
	 */
	private long usedColumns = 0L;
	private boolean closed = false;

	/**
	 * The lambda reads sortedColumns each time it runs, so it always compares by the columns of
	 * the most recent sort call.
	 */
	private final SortUtils.IntComparator comparator = (rowA, rowB) -> compare(rowA, rowB, sortedColumns);

	/**
	 * Builds an empty result set from arbitrary metadata, with column names taken from that
	 * metadata and no string deduplication.
	 */
	public MemoryResultSet(final ResultSetMetaData metaData, final String sql) throws SQLException {
		this(MemoryResultSetMetaData.ensureInMemory(metaData), new Names(metaData, Clasz.strings.emptyArray(), sql), null);
	}

	/**
	 * Allocates the outer per-column arrays and then, for each column, sets exactly one inner
	 * array to an empty array; later code tells column types apart by which inner array is
	 * non-null.
	 */
	public MemoryResultSet(final MemoryResultSetMetaData metaData, final Names columnNames,
						   final Function<CharSequence, CharSequence, Error> stringDeduplicator) throws SQLException {
		this.metaData = metaData;
		this.columnNames = columnNames;
		this.stringDeduplicator = stringDeduplicator;
		final int columnCount = metaData.getColumnCount();

		doubleValues = new double[columnCount][];
		intValues = new int[columnCount][];
		longValues = new long[columnCount][];
		stringValues = new CharSequence[columnCount][];
		timeStampValues = new long[columnCount][];
		bytes = new byte[columnCount][][][];
		//noinspection unchecked
		inputStreamSuppliers = new Supplier[columnCount][];

		// Prepare the variables according to the column types
		for (int column = 0; column < columnCount; ++column) {
			// JDBC metadata is 1-based, while the storage arrays are 0-based, hence column + 1
			// throughout.
			switch (metaData.getColumnType(column + 1)) {
			case Types.INTEGER:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.BIT:
			case Types.BOOLEAN:
				intValues[column] = Clasz.ints.emptyArray();
				break;
			case Types.BIGINT:
				longValues[column] = Clasz.longs.emptyArray();
				break;
			case Types.NUMERIC:
				int decimalDigits = metaData.getScale(column + 1);
				int precision = metaData.getPrecision(column + 1);
				// Whole NUMERIC values with fewer than 10 digits always fit an int (up to
				// 999,999,999); precision 12 with scale 0 goes to longs, and any scale other than
				// 0, such as 2, goes to doubles.
				if (decimalDigits == 0 && precision < 10)
					intValues[column] = Clasz.ints.emptyArray();
				else if (decimalDigits == 0)
					longValues[column] = Clasz.longs.emptyArray();
				else
					doubleValues[column] = Clasz.doubles.emptyArray();
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DECIMAL:
				doubleValues[column] = Clasz.doubles.emptyArray();
				break;
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// Binary columns are the only ones with two arrays: the chunked bytes and the lazy
				// stream suppliers.
				bytes[column] = Clasz.jaggedByteArrays.emptyArray();
				inputStreamSuppliers[column] = Supplier.clasz.emptyArray();
				break;
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.CLOB:    // CLOBs are put in memory and always read via getString
			case Types.NCLOB:
			case Types.NCHAR:
			case Types.LONGNVARCHAR:
				stringValues[column] = Clasz.charSequences.emptyArray();
				break;
			case Types.TIMESTAMP:
			case Types.DATE:
			case Types.TIME:
				timeStampValues[column] = Clasz.longs.emptyArray();
				break;
			default:
				// One unsupported column type aborts construction of the whole result set.
				throw new SQLFeatureNotSupportedException("type: " + metaData.getColumnTypeName(column + 1));
			}
		}
	}

	/**
	 * Copies every row of the given result set, wrapping its metadata for in-memory use.
	 */
	public MemoryResultSet(final ExtendedResultSet resultSet, final String sql) throws SQLException {
		this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), resultSet, sql);
	}

	/**
	 * Copies all rows from resultSet; each row is appended through the insert-row protocol so that
	 * column arrays grow as needed.
	 */
	public MemoryResultSet(final MemoryResultSetMetaData metaData, final ExtendedResultSet resultSet, final String sql) throws SQLException {
		this(metaData, getNames(resultSet, sql), null);
		while (resultSet.next()) {
			try {
				moveToInsertRow();
				updateRowFrom(resultSet, stringValues.length);
				insertRow();
			}
			catch (Exception e) {
				// Drops the slot of the row that failed: the cursor goes back to the row saved
				// before the insert, and the size increment made by moveToInsertRow is undone.
				moveToCurrentRow();
				--size;
				// Interruptions and recoverable SQL errors are rethrown by error() and end the
				// copy; other failures are only logged and the loop moves to the next source row.
				error(e);
			}
		}
	}

	public MemoryResultSet(final ExtendedResultSet resultSet) throws SQLException {
		this(resultSet, r -> true, null);
	}

	public MemoryResultSet(final ExtendedResultSet resultSet, final Predicate<ExtendedResultSet, SQLException> filter) throws SQLException {
		this(resultSet, filter, null);
	}

	/**
	 * Copies only the source rows for which filter returns true, optionally deduplicating strings;
	 * the filter sees the source positioned on the candidate row.
	 */
	public MemoryResultSet(final ExtendedResultSet resultSet, final Predicate<ExtendedResultSet, SQLException> filter,
						   final Function<CharSequence, CharSequence, Error> stringDeduplicator) throws SQLException {
		this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), getNames(resultSet, "unknown sql"), stringDeduplicator);
		while (resultSet.next()) {
			try {
				if (!filter.test(resultSet))
					continue;

				moveToInsertRow();
				updateRowFrom(resultSet, stringValues.length);
				insertRow();
			}
			catch (SQLRecoverableException e) {
				// Recoverable errors, such as lost connections, stop the copy instead of being
				// logged as a bad row.
				throw e;
			}
			catch (Exception e) {
				error(e);
			}
		}
	}

	/**
	 * Reuses the names already resolved by a DefaultExtendedResultSet; for any other result set
	 * they are built from its metadata.
	 */
	public static Names getNames(ExtendedResultSet resultSet, final String sql) throws SQLException {
		if (resultSet instanceof DefaultExtendedResultSet) {
			return ((DefaultExtendedResultSet) resultSet).getColumnNames();
		}
		return new Names(resultSet.getMetaData(), Clasz.strings.emptyArray(), sql);
	}

	/**
	 * Reads every column of the source's current row into this set's current row; the source is
	 * read by the same column position, so both sets must have the same column layout.
	 */
	public void updateRowFrom(final ExtendedResultSet rs, final int columnCount) throws SQLException {
		for (int column = 0; column < doubleValues.length; column++) {
			if (doubleValues[column] != null) {
				double value = rs.getDouble(column + 1);
				// A source null reads as 0.0, so wasNull is checked and the value is replaced by
				// the NaN sentinel.
				doubleValues[column][row] = rs.wasNull() ? Double.NaN : value;
			}
			else if (intValues[column] != null) {
				// Passing the sentinel as the null value makes the source return Integer.MIN_VALUE
				// for SQL NULL; the same pattern applies to longs and timestamps below.
				intValues[column][row] = rs.getInt(column + 1, Integer.MIN_VALUE);
			}
			else if (longValues[column] != null) {
				longValues[column][row] = rs.getLong(column + 1, Long.MIN_VALUE);
			}
			else if (timeStampValues[column] != null) {
				timeStampValues[column][row] = rs.getTimeStampAsMillis(column + 1, Long.MIN_VALUE);
			}
			else if (stringValues[column] != null) {
				String value = rs.getString(column + 1);
				stringValues[column][row] = stringDeduplicator == null ? value : stringDeduplicator.apply(value);
			}
			else if (bytes[column] != null) {
				// Binary values are read eagerly into chunks rather than kept as a stream of the
				// source.
				bytes[column][row] = readChunks(rs, column + 1);
			}
			else
				throw new RuntimeException();
		}
	}

	/**
	 * Copy values of current row from given result set
	 */
	public void copyRowFrom(final ExtendedResultSet rs) throws SQLException {
		// Matches columns by label, so the source may hold its columns in another order or only
		// some of them; each label must exist here or findColumn fails.
		ResultSetMetaData metaData = rs.getMetaData();
		final int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; ++i) {
			int column = findColumn(metaData.getColumnLabel(i)) - 1;
			if (doubleValues[column] != null)
				doubleValues[column][row] = rs.getDouble(i, Double.NaN);
			else if (intValues[column] != null)
				intValues[column][row] = rs.getInt(i, Integer.MIN_VALUE);
			else if (longValues[column] != null)
				longValues[column][row] = rs.getLong(i, Long.MIN_VALUE);
			else if (timeStampValues[column] != null)
				timeStampValues[column][row] = rs.getTimeStampAsMillis(i, Long.MIN_VALUE);
			else if (stringValues[column] != null)
				stringValues[column][row] = rs.getString(i);
			else if (bytes[column] != null)
				bytes[column][row] = readChunks(rs, i);
			else
				throw new RuntimeException();
		}
	}

	/**
	 * Reads a binary column completely into chunks, closing the stream through try-with-resources;
	 * SQL NULL (no stream) gives null.
	 */
	protected byte[][] readChunks(ExtendedResultSet rs, int columnIndex) throws SQLException {
		try (BlobInputStream stream = rs.getBinaryStream(columnIndex)) {
			if (stream == null)
				return null;

			return stream.getChunks();
		}
		catch (IORecoverableException e) {
			// Keeps the recoverable kind so that callers such as the filtering constructor and
			// error() rethrow it instead of logging it.
			throw new SQLRecoverableException(e);
		}
		catch (IOException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Starting before the first row (-1) with 2 rows: returns true at 0 and at 1, then false at 2.
	 * Further calls stay at 2 and keep returning false.
	 */
	@Override
	public boolean next() {
		if (row == size)
			return false;

		++row;
		return row < size;
	}

	@Override
	public void close() {
		if (closed)
			return;

		closed = true;
		logWarningUnusedColumns();
	}

	/**
	 * Logs labels of columns 1 to 63 that were never touched. It is skipped when there are no
	 * rows, or when no column was used at all, which means nothing was read.
	 */
	private void logWarningUnusedColumns() {
		if (size == 0)
			return;

		if (usedColumns == 0)
			return;

		StringJoiner joiner = null;
		for (int column = 1, len = Math.min(63, metaData.getColumnCount()); column <= len; column++)
			if ((usedColumns & (1L << column)) == 0) {
				if (joiner == null)
					joiner = StringJoiner.newSkipMissing(",");

				joiner.add(metaData.getColumnLabel(column));
			}

		if (joiner == null)
			return;

		//noinspection StringConcatenationArgumentToLogCall
		log.warn("Inefficient sql. Remove not used %s from %s", joiner, this);
	}

	@Override
	public boolean wasNull() {
		return wasNull;
	}

	/**
	 * Throws when the column is not a string column; strings are never converted from other types.
	 */
	@Override
	public String getString(final int column) throws SQLException {
		markColumnUsed(column);
		final CharSequence[] values = stringValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a string");
		final CharSequence value = values[row];
		wasNull = value == null;
		return value == null ? null : value.toString();
	}

	@Override
	public boolean getBoolean(final int column) throws SQLException {
		// Non-zero means true; a null int reads as 0 here and therefore as false.
		return getInt(column) != 0;
	}

	@Override
	public byte getByte(final int column) throws SQLException {
		return getByte(column, (byte) 0);
	}

	@Override
	public short getShort(final int column) throws SQLException {
		return getShort(column, (short) 0);
	}

	@Override
	public int getInt(final int column) throws SQLException {
		return getInt(column, 0);
	}

	@Override
	public long getLong(final int column) throws SQLException {
		return getLong(column, 0L);
	}

	@Override
	public float getFloat(final int column) throws SQLException {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(final int column) throws SQLException {
		return getDouble(column, 0.0);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(final int column, final int scale) throws SQLException {
		// The scale argument is ignored and the value is read through getInt.
		return new BigDecimal(getInt(column));
	}

	/**
	 * Joins the stored chunks into one new array on every call.
	 */
	@Override
	public byte[] getBytes(final int column) throws SQLException {
		markColumnUsed(column);
		final byte[][][] chunks = bytes[column - 1];
		if (chunks == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not binary");
		// The local named bytes shadows the field for the rest of the method.
		final byte[][] bytes = chunks[row];

		boolean wasNull = bytes == null;
		this.wasNull = wasNull;
		if (wasNull)
			return null;

		return Clasz.bytes.join(bytes);
	}

	/**
	 * Date, time and timestamp getters share the millisecond storage and differ only in the
	 * wrapper type they create.
	 */
	@Override
	public Date getDate(final int column) throws SQLException {
		final long time = getTimeStampAsMillis(column);
		return wasNull ? null : new Date(time);
	}

	@Override
	public Time getTime(final int column) throws SQLException {
		final long time = getTimeStampAsMillis(column);
		return wasNull ? null : new Time(time);
	}

	@Override
	public Timestamp getTimestamp(final int column) throws SQLException {
		final long time = getTimeStampAsMillis(column);
		return wasNull ? null : new Timestamp(time);
	}

	@Override
	@Deprecated
	public InputStream getAsciiStream(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public BlobInputStream getBinaryStream(final int column) throws SQLException {
		markColumnUsed(column);
		// A supplier stored by updateBinaryStreamSupplier wins; in that case the stream comes from
		// the supplier and wasNull is left unchanged.
		Supplier inputStreamSupplier = inputStreamSuppliers[column - 1][row];
		if (inputStreamSupplier != null)
			return (BlobInputStream) inputStreamSupplier.get();

		final byte[][][] chunks = bytes[column - 1];
		if (chunks == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not binary");
		final byte[][] bytes = chunks[row];
		boolean wasNull = bytes == null;
		this.wasNull = wasNull;
		// Wraps the in-memory chunks, with no-op callbacks for bytes read and close.
		return wasNull ? null : new BlobInputStream(new ChunkedByteArrayInputStream(bytes), LongConsumer.NULL, nl.ixvodex.util.function.Runnable.none());
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public String getCursorName() {
		return null;
	}

	@Override
	public MemoryResultSetMetaData getMetaData() {
		return metaData;
	}

	/**
	 * Picks the getter from whichever storage array the column has, so the Java type follows the
	 * stored form; a NUMERIC column can come back as Double, Long or Integer depending on its
	 * scale and precision.
	 */
	@SuppressWarnings("UnusedDeclaration")
	@Override
	public Object getObject(final int column) throws SQLException {
		if (doubleValues[column - 1] != null)
			return getDouble(column);
		else if (longValues[column - 1] != null)
			return getLong(column);
		else if (intValues[column - 1] != null)
			return getInt(column);
		else if (stringValues[column - 1] != null)
			return getString(column);
		else if (timeStampValues[column - 1] != null)
			return getTimestamp(column);
		else if (bytes[column - 1] != null)
			return getBytes(column);
		else
			throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int findColumn(final String columnName) throws SQLException {
		return columnNames.find(columnName);
	}

	@Override
	public Reader getCharacterStream(final int column) throws SQLException {
		final String string = getString(column);
		return string == null ? null : new StringReader(string);
	}

	/**
	 * The value is read through getInt, so it follows getInt's column rules, and a null gives a
	 * null BigDecimal.
	 */
	@Override
	public BigDecimal getBigDecimal(final int column) throws SQLException {
		markColumnUsed(column);
		final int value = getInt(column);
		return wasNull ? null : new BigDecimal(value);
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
	 * JDBC row numbers are 1-based; the target is clamped to 0..size. For example, absolute(0)
	 * lands on the first row and returns true when there is at least one row, and absolute(size +
	 * 5) lands after the last row and returns false.
	 */
	@Override
	public boolean absolute(final int index) {
		row = index - 1;
		if (row < 0)
			row = 0;
		if (row > size)
			row = size;
		return 0 <= row && row < size;
	}

	/**
	 * Moves by the given offset and then clamps to 0..size, so an offset that overshoots stops on
	 * the first row or after the last one.
	 */
	@Override
	public boolean relative(final int rows) {
		row += rows;
		if (row < 0)
			row = 0;
		if (row > size)
			row = size;
		return 0 <= row && row < size;
	}

	@Override
	public boolean previous() {
		// Clamps like relative; from the first row the cursor stays on row 0.
		--row;
		if (row < 0)
			row = 0;
		if (row > size)
			row = size;
		return 0 <= row && row < size;
	}

	@Override
	public void setFetchDirection(final int direction) {
	}

	@Override
	public int getFetchDirection() {
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(final int rows) {
	}

	/**
	 * Reports the row count, since every row is already in memory.
	 */
	@Override
	public int getFetchSize() {
		return size;
	}

	@Override
	public int getType() {
		return TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public int getConcurrency() {
		return CONCUR_UPDATABLE;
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

	/**
	 * Writes the null sentinel that matches the column's storage. The getters test these same
	 * sentinels, so a value stored here reads back with wasNull true.
	 */
	@Override
	public void updateNull(final int column) {
		markColumnUsed(column);
		if (doubleValues[column - 1] != null)
			doubleValues[column - 1][row] = Double.NaN;
		else if (intValues[column - 1] != null)
			intValues[column - 1][row] = Integer.MIN_VALUE;
		else if (longValues[column - 1] != null)
			longValues[column - 1][row] = Long.MIN_VALUE;
		else if (timeStampValues[column - 1] != null)
			timeStampValues[column - 1][row] = Long.MIN_VALUE;
		else if (stringValues[column - 1] != null)
			stringValues[column - 1][row] = null;
		else if (bytes[column - 1] != null)
			bytes[column - 1][row] = null;
		else
			throw new RuntimeException();
	}

	@Override
	public void updateBoolean(final int column, final boolean x) throws SQLException {
		updateInt(column, x ? 1 : 0);
	}

	@Override
	public void updateByte(final int column, final byte x) throws SQLException {
		updateInt(column, x);
	}

	@Override
	public void updateShort(final int column, final short x) throws SQLException {
		updateInt(column, x);
	}

	/**
	 * Byte, short and boolean updates route here; a Boolean or BIT column stores 1 for true and 0
	 * for false.
	 */
	@Override
	public void updateInt(final int column, final int x) throws SQLException {
		markColumnUsed(column);
		final int[] values = intValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a int");
		values[row] = x;
	}

	@Override
	public void updateLong(final int column, final long x) throws SQLException {
		markColumnUsed(column);
		final long[] values = longValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a long");
		values[row] = x;
	}

	@Override
	public void updateFloat(final int column, final float x) {
		updateDouble(column, x);
	}

	/**
	 * Float and BigDecimal updates route here; writing NaN is the same as writing null.
	 */
	@Override
	public void updateDouble(final int column, final double x) {
		markColumnUsed(column);
		doubleValues[column - 1][row] = x;
	}

	@Override
	public void updateBigDecimal(final int column, final BigDecimal x) {
		updateDouble(column, x == null ? Double.NaN : x.doubleValue());
	}

	@Override
	public void updateString(final int column, final String value) throws SQLException {
		markColumnUsed(column);
		final CharSequence[] values = stringValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a string");
		// Applies the same deduplicator as row copying, so rows added by hand share strings the
		// same way.
		values[row] = stringDeduplicator == null ? value : stringDeduplicator.apply(value);
	}

	@Override
	public void updateBytes(final int column, final byte[] x) throws SQLException {
		markColumnUsed(column);
		final byte[][][] chunks = bytes[column - 1];
		if (chunks == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not binary");
		// Stores the value in 1024-byte chunks; a 2500-byte array becomes chunks of 1024, 1024 and
		// 452 if split keeps a shorter final chunk.
		chunks[row] = x == null ? null : Clasz.bytes.split(x, 1024);
		// Clearing the supplier makes getBinaryStream return these bytes and not an earlier stream
		// supplier.
		inputStreamSuppliers[column - 1][row] = null;
	}

	@Override
	public void updateDate(final int column, final Date d) throws SQLException {
		markColumnUsed(column);
		final long[] values = timeStampValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a date");
		values[row] = d == null ? Long.MIN_VALUE : d.getTime();
	}

	@Override
	public void updateTime(final int column, final Time t) throws SQLException {
		markColumnUsed(column);
		final long[] values = timeStampValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a time");
		values[row] = t == null ? Long.MIN_VALUE : t.getTime();
	}

	@Override
	public void updateTimestamp(final int column, final Timestamp t) throws SQLException {
		markColumnUsed(column);
		final long[] values = timeStampValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
		values[row] = t == null ? Long.MIN_VALUE : t.getTime();
	}

	@Override
	public void updateAsciiStream(final int column, final InputStream x, final int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBinaryStream(final int column, final InputStream x, final int length) throws SQLException {
		markColumnUsed(column);
		final byte[][][] chunks = bytes[column - 1];
		if (chunks == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not binary");
		if (x == null)
			chunks[row] = null;
		else
			try {
				// Reads the whole stream at once; the length argument does not limit how much is
				// read.
				chunks[row] = IOUtils.readChunks(x, 1024);
			}
			catch (IORecoverableException e) {
				throw new SQLRecoverableException(e);
			}
			catch (IOException e) {
				throw new SQLException(e);
			}
		inputStreamSuppliers[column - 1][row] = null;
	}

	@Override
	public void updateCharacterStream(final int column, final Reader reader, final int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateObject(final int column, final Object x, final int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateObject(final int column, final Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	/**
	 * Completes an append started by moveToInsertRow: size already counts the new row, so only the
	 * cursor is restored.
	 */
	@Override
	public void insertRow() {
		row = oldRow;
	}

	/**
	 * inserts new row to sorted existing result set and merges empty values with those in the given row and
	 * also removes the newly added row
	 */
	public void insertOrMergeWithExistingSortedRow() {
		if (sortedColumns.length == 0)
			throw new IllegalStateException("First call sort()");
		// Searches only the first sortedRowCount rows, the part ordered by the last sort; rows
		// appended since then are neither searched nor matched.
		int index = SortUtils.binarySearch(0, sortedRowCount, row, comparator);
		if (index < 0) {
			row = oldRow;
			return; // new record does not exists -> insert as new row
		}
		//cellValue = oldValue | newValue
		for (int i = 0; i < stringValues.length; i++) {
			CharSequence[] string = stringValues[i];
			if (string != null) {
				if (string[index] == null)
					string[index] = string[row];
			}
			else if (longValues[i] != null) {
				if (longValues[i][index] == Long.MIN_VALUE)
					longValues[i][index] = longValues[i][row];
			}
			else if (intValues[i] != null) {
				if (intValues[i][index] == Integer.MIN_VALUE)
					intValues[i][index] = intValues[i][row];
			}
			else if (doubleValues[i] != null) {
				if (Double.isNaN(doubleValues[i][index]))
					doubleValues[i][index] = doubleValues[i][row];
			}
			else if (timeStampValues[i] != null) {
				if (timeStampValues[i][index] == Long.MIN_VALUE)
					timeStampValues[i][index] = timeStampValues[i][row];
			}
		}
		row = oldRow;
		// Discards the new row's slot, which is the last one, by undoing the size increment of
		// moveToInsertRow.
		--size;
	}

	@Override
	public void updateRow() {
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void refreshRow() {
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	/**
	 * Starts an append: saves the cursor, puts it on a fresh slot at the end and counts that slot
	 * at once. Callers must finish with insertRow, or moveToCurrentRow and a size decrement (as
	 * the copying constructor does).
	 */
	@Override
	public void moveToInsertRow() {
		oldRow = row;
		row = size;
		++size;

		if (size <= capacity)
			return;

		// Grows every column to the same new capacity, so any row index below capacity is valid in
		// all of them.
		capacity = ObjectArrayUtils.newCapacity(size);
		for (int i = 0; i < doubleValues.length; i++) {
			if (intValues[i] != null)
				intValues[i] = Clasz.ints.resizeArray(intValues[i], capacity);
			else if (doubleValues[i] != null)
				doubleValues[i] = Clasz.doubles.resizeArray(doubleValues[i], capacity);
			else if (longValues[i] != null)
				longValues[i] = LongArrayUtils.resize(longValues[i], capacity);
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
	 * Stores raw epoch milliseconds; passing Long.MIN_VALUE stores null.
	 */
	public void updateTimestamp(final int column, final long t) throws SQLException {
		markColumnUsed(column);
		final long[] values = timeStampValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
		values[row] = t;
	}

	@Override
	public long getTimeStampAsMillis(final int column) throws SQLException {
		return getTimeStampAsMillis(column, Long.MIN_VALUE);
	}

	/**
	 * Returns nullValue and sets wasNull when the stored value is the Long.MIN_VALUE sentinel.
	 */
	@Override
	public long getTimeStampAsMillis(final int column, final long nullValue) throws SQLException {
		markColumnUsed(column);
		final long[] values = timeStampValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a time stamp");
		final long value = values[row];
		wasNull = value == Long.MIN_VALUE;
		return wasNull ? nullValue : value;
	}

	public byte getByte(final int column, final byte nullValue) throws SQLException {
		return (byte) getInt(column, nullValue);
	}

	public short getShort(final int column, final short nullValue) throws SQLException {
		return (short) getInt(column, nullValue);
	}

	/**
	 * Reads int columns directly. A NUMERIC column stored as longs is also accepted and narrowed:
	 * 3,000,000,000 is above Integer.MAX_VALUE and throws rather than wrapping.
	 */
	@Override
	public int getInt(final int column, final int nullValue) throws SQLException {
		markColumnUsed(column);
		int[] values = intValues[column - 1];
		if (values == null) {
			if (getMetaData().getColumnType(column) != Types.NUMERIC)
				throw new SQLException(metaData.getColumnLabel(column) + " not a int");

			final long[] longValues = this.longValues[column - 1];
			if (longValues == null)
				throw new SQLException(metaData.getColumnLabel(column) + " not a int");

			long value = longValues[row];
			wasNull = value == Long.MIN_VALUE;
			if (wasNull)
				return nullValue;
			if (value < Integer.MIN_VALUE)
				throw new SQLException(metaData.getColumnLabel(column) + " not a int");
			if (value > Integer.MAX_VALUE)
				throw new SQLException(metaData.getColumnLabel(column) + " not a int");
			return (int) value;
		}

		final int value = values[row];
		wasNull = value == Integer.MIN_VALUE;
		return wasNull ? nullValue : value;
	}

	/**
	 * Prefers long storage and otherwise widens an int column, keeping that column's
	 * Integer.MIN_VALUE null test.
	 */
	@Override
	public long getLong(final int column, final long nullValue) throws SQLException {
		markColumnUsed(column);
		final long[] longValues = this.longValues[column - 1];
		if (longValues == null) {
			final int[] values = this.intValues[column - 1];
			if (values == null)
				throw new SQLException(metaData.getColumnLabel(column) + " not a int");

			final int value = values[row];
			wasNull = value == Integer.MIN_VALUE;
			return wasNull ? nullValue : value;
		}

		final long value = longValues[row];
		wasNull = value == Long.MIN_VALUE;
		return wasNull ? nullValue : value;
	}

	public float getFloat(final int column, final float nullValue) throws SQLException {
		return (float) getDouble(column, nullValue);
	}

	/**
	 * Only double columns are accepted, with no conversion from int or long storage.
	 */
	@Override
	public double getDouble(final int column, final double nullValue) throws SQLException {
		markColumnUsed(column);
		final double[] values = doubleValues[column - 1];
		if (values == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not a double");
		final double value = values[row];
		wasNull = Double.isNaN(value);
		return wasNull ? nullValue : value;
	}

	@Override
	public boolean isBlobHandleSupported() {
		return false;
	}

	@Override
	public long getBlobHandle(final int columnIndex) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Interruption is checked first. Interruptions and recoverable SQL errors are rethrown; any
	 * other failure is logged, up to the MAX_ERROR_LOGS limit.
	 */
	@Override
	public void error(final Throwable t) throws SQLRecoverableException {
		ThreadUtils.checkInterrupted();
		if (t instanceof Interruption)
			throw (Interruption) t;
		if (t instanceof SQLRecoverableException)
			throw (SQLRecoverableException) t;
		if (errorCount > MAX_ERROR_LOGS)
			return;
		// Logs the failure with the SQL text from columnNames.
		log.error("%s while reading result set %s", t, columnNames.getSql());
		if (++errorCount > MAX_ERROR_LOGS) {
			//noinspection StringConcatenationArgumentToLogCall
			log.error("Stop logging result set errors, too many errors");
		}
	}

	@Override
	public long getBytesRead() {
		return 0;
	}

	/**
	 * Records the column in usedColumns for the warning written on close; columns outside 1..63
	 * are ignored.
	 */
	@Override
	public void markColumnUsed(final int column) {
		// only columns 1..63 fit in the used columns bit mask
		if (column < 1)
			return;
		if (column > 63)
			return;
		usedColumns |= (1L << column);
	}

	@Override
	public ExtendedStatement getStatement() {
		throw new UnsupportedOperationException();
	}

	public Object getObject(final int column, final Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Ref getRef(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Blob getBlob(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Clob getClob(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Array getArray(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Ref getRef(final String column) throws SQLException {
		// Resolves the label and delegates, so the call fails like getRef(int).
		return getRef(columnNames.find(column));
	}

	/**
	 * The calendar is ignored; stored milliseconds are returned as they are.
	 */
	public Date getDate(final int column, final Calendar calendar) throws SQLException {
		return getDate(column);
	}

	public Time getTime(final int column, final Calendar calendar) throws SQLException {
		return getTime(column);
	}

	public Timestamp getTimestamp(final int column, final Calendar calendar) throws SQLException {
		return getTimestamp(column);
	}

	public Timestamp getTimestamp(final String column, final Calendar calendar) throws SQLException {
		return getTimestamp(columnNames.find(column), calendar);
	}

	public URL getURL(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public URL getURL(final String column) throws SQLException {
		return getURL(columnNames.find(column));
	}

	public void updateRef(final int column, final Ref ref) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateBlob(final int column, final Blob blob) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateClob(final int column, final Clob clob) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateArray(final int column, final Array array) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public RowId getRowId(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateRowId(final int column, final RowId rowId) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public int getHoldability() {
		return HOLD_CURSORS_OVER_COMMIT;
	}

	public boolean isClosed() {
		return false;
	}

	public void updateNString(final int column, final String nString) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateNClob(final int column, final NClob nClob) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public NClob getNClob(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public SQLXML getSQLXML(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateSQLXML(final int column, final SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public String getNString(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public Reader getNCharacterStream(final int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateNCharacterStream(final int column, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateAsciiStream(final int column, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateBinaryStream(final int column, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateCharacterStream(final int column, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateBlob(final int column, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateClob(final int column, final Reader reader, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateNClob(final int column, final Reader reader, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateNCharacterStream(final int column, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateAsciiStream(final int column, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateBinaryStream(final int column, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	/**
	 * Stores a lazy binary stream for the current row and clears its bytes, so getBinaryStream
	 * calls the supplier until the row is overwritten by bytes.
	 */
	public void updateBinaryStreamSupplier(final int column, final Supplier<BlobInputStream, SQLException> x) throws SQLException {
		markColumnUsed(column);
		final byte[][][] chunks = bytes[column - 1];
		if (chunks == null)
			throw new SQLException(metaData.getColumnLabel(column) + " not binary");
		inputStreamSuppliers[column - 1][row] = x;
		chunks[row] = null;
	}

	/**
	 * Scans columns in order and, within each column, every array slot. The very first supplier
	 * found anywhere is kept as it is; every later supplier is called once, read fully into
	 * 1024-byte chunks and then cleared.
	 */
	public void convertBinaryStreamSuppliersToBytesExceptFirst() throws SQLException {
		boolean firstRemains = false;
		final Supplier[][] sss = inputStreamSuppliers;
		for (int column = 0; column < sss.length; column++) {
			Supplier[] ss = sss[column];
			if (ss != null)
				for (int i = 0; i < ss.length; i++) {
					Supplier s = ss[i];
					if (s != null) {
						// The firstRemains flag is shared across all columns, so only one supplier
						// remains in the whole result set.
						if (!firstRemains) {
							firstRemains = true;
							continue;
						}
						ss[i] = null;
						try (BlobInputStream in = (BlobInputStream) s.get()) {
							bytes[column][i] = in == null ? null : IOUtils.readChunks(in, 1024);
						}
						catch (IORecoverableException e) {
							throw new SQLRecoverableException(e);
						}
						catch (IOException e) {
							throw new SQLException(e.getMessage(), e);
						}
					}
				}
		}
	}

	public void updateCharacterStream(final int column, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateBlob(final int column, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateClob(final int column, final Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public void updateNClob(final int column, final Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public <T> T unwrap(final Class<T> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	/**
	 * WARNING: This method does not move current row
	 */
	@SuppressWarnings({"unused", "WeakerAccess"})
	public int getMinInt(final int column) throws SQLException {
		final int[] values = intValues[column - 1];
		if (values != null)
			return IntArrayUtils.min(values, 0, size, Integer.MIN_VALUE);
		throw new SQLException(metaData.getColumnLabel(column) + " not a int");
	}

	/**
	 * WARNING: This method does not move current row
	 */
	@SuppressWarnings({"unused", "UseOfArchaicSystemCalls", "WeakerAccess"})
	public int getMaxInt(final int column) throws SQLException {
		final int[] values = intValues[column - 1];
		if (values != null)
			return IntArrayUtils.max(values, 0, size);
		throw new SQLException(metaData.getColumnLabel(column) + " not a int");
	}

	/**
	 * WARNING: This method does not move current row
	 */
	@SuppressWarnings({"unused", "UseOfArchaicSystemCalls", "WeakerAccess"})
	public long getMinLong(final int column) throws SQLException {
		final long[] longValues = this.longValues[column - 1];
		if (longValues != null)
			return LongArrayUtils.min(longValues, 0, size);
		// Int-backed columns are widened, so this also covers small NUMERIC and INTEGER columns.
		final int[] intValues = this.intValues[column - 1];
		if (intValues != null)
			return IntArrayUtils.min(intValues, 0, size, Integer.MIN_VALUE);
		throw new SQLException(metaData.getColumnLabel(column) + " not a long");
	}

	/**
	 * WARNING: This method does not move current row
	 */
	@SuppressWarnings({"unused", "UseOfArchaicSystemCalls", "WeakerAccess"})
	public long getMaxLong(final int column) throws SQLException {
		final long[] longValues = this.longValues[column - 1];
		if (longValues != null)
			return LongArrayUtils.max(longValues, 0, size);
		final int[] intValues = this.intValues[column - 1];
		if (intValues != null)
			return IntArrayUtils.max(intValues, 0, size);
		throw new SQLException(metaData.getColumnLabel(column) + " not a long");
	}

	/**
	 * WARNING: This method does not move current row
	 */
	@SuppressWarnings({"unused", "UseOfArchaicSystemCalls", "WeakerAccess"})
	public long getMaxTimeStamp(final int column) throws SQLException {
		final long[] values = timeStampValues[column - 1];
		if (values != null)
			return LongArrayUtils.max(values, 0, size);
		throw new SQLException(metaData.getColumnLabel(column) + " not a TimeStamp");
	}

	/**
	 * Sorts all rows by given column names
	 */
	@SuppressWarnings({"unused", "WeakerAccess"})
	public void sort(final String... columnNames) throws SQLException {
		sort(Clasz.ints.newArrayFromMapped(columnNames, (k) -> findColumn(k)));
	}

	/**
	 * Sorts all rows first lastColumn columns.
	 */
	public void sort(final int lastColumn) {
		// Sorts by columns 1 through lastColumn, in that order of priority.
		sort(IntArrayUtils.create(1, lastColumn));
	}

	/**
	 * Sorts all rows by given columns
	 */
	public void sort(final int[] columns) {

		final int[] indices = IntArrayUtils.create(0, size - 1);
		final int[] aux = new int[size];
		sortedRowCount = size;

		sortedColumns = Clasz.ints.copyOfArray(columns);
		// Capacity is reset to the row count, so the next moveToInsertRow reallocates every
		// column.
		capacity = size;

		// With a single row the order cannot change, and the arrays are left as they are.
		if (size == 1)
			return;

		SortUtils.sort(indices, aux, 0, size, comparator);

		// Each column is rebuilt from the sorted permutation; bytes and suppliers are permuted
		// together so they stay aligned by row.
		for (int i = 0; i < stringValues.length; ++i) {
			if (stringValues[i] != null)
				stringValues[i] = Clasz.charSequences.newArrayFrom(stringValues[i], indices);
			else if (longValues[i] != null)
				longValues[i] = Clasz.longs.newArrayFrom(longValues[i], indices);
			else if (intValues[i] != null)
				intValues[i] = Clasz.ints.newArrayFrom(intValues[i], indices);
			else if (doubleValues[i] != null)
				doubleValues[i] = Clasz.doubles.newArrayFrom(doubleValues[i], indices);
			else if (timeStampValues[i] != null)
				timeStampValues[i] = Clasz.longs.newArrayFrom(timeStampValues[i], indices);
			else if (bytes[i] != null) {
				bytes[i] = Clasz.jaggedByteArrays.newArrayFrom(bytes[i], indices);
				inputStreamSuppliers[i] = Supplier.clasz.newArrayFrom(inputStreamSuppliers[i], indices);
			}
		}
	}

	public void setKeyColumns(final String... columnNames) throws SQLException {
		keyColumns = Clasz.ints.newArrayFromMapped(columnNames, (k) -> findColumn(k));
	}

	/**
	 * Meant for walking rows in key order: returns true when the current row ends a group of equal
	 * keys, and always on the last row.
	 */
	@SuppressWarnings("WeakerAccess")
	public boolean isKeyDifferentFromNextRow() {
		if (keyColumns.length == 0)
			throw new IllegalStateException("Fist call setKeyColumns");

		if (row == size - 1)
			return true; // last row

		return compare(row, row + 1, keyColumns) != 0;
	}

	/**
	 * Compares two rows column by column and returns the first non-zero result. Sentinels order
	 * nulls: Long.MIN_VALUE and Integer.MIN_VALUE sort before all values, while Double.compare
	 * puts NaN after all doubles. Binary columns are skipped.
	 */
	private int compare(final int row1, final int row2, final int[] columns) {
		for (final int column : columns) {
			final int columnIndex = column - 1;
			final CharSequence[] string = stringValues[columnIndex];
			if (string != null) {
				int s = ObjectUtils.compare((Comparable) string[row1], (Comparable) string[row2]);
				if (s != 0)
					return s;
			}
			else {
				final long[] longs = longValues[columnIndex];
				if (longs != null) {
					int s = Long.compare(longs[row1], longs[row2]);
					if (s != 0) return s;
				}
				else {
					final int[] ints = intValues[columnIndex];
					if (ints != null) {
						int s = Integer.compare(ints[row1], ints[row2]);
						if (s != 0) return s;
					}
					else {
						final double[] doubles = doubleValues[columnIndex];
						if (doubles != null) {
							int s = Double.compare(doubles[row1], doubles[row2]);
							if (s != 0) return s;
						}
						else {
							final long[] timestamps = timeStampValues[columnIndex];
							if (timestamps != null) {
								int s = Long.compare(timestamps[row1], timestamps[row2]);
								if (s != 0) return s;
							}
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Only rows below size are checked, so supplier slots beyond the row count are ignored.
	 */
	public boolean containsInputStreamSupplier() {
		for (Supplier[] x : inputStreamSuppliers)
			if (x != null)
				if (ObjectArrayUtils.containsNonNull(x, 0, size))
					return true;
		return false;
	}

	/**
	 * Estimates storage from the stored values, so it refuses while any row still holds a stream
	 * supplier whose bytes are unknown. Fixed-width columns cost 8 or 4 bytes per row; 1000 rows
	 * with one int and one double column give 4000 + 8000 bytes.
	 */
	public long getDiskSpace() {
		if (containsInputStreamSupplier())
			throw new IllegalStateException("containsInputStreamSupplier()");

		long size = 0;
		for (int column = 0; column < doubleValues.length; column++) {
			if (doubleValues[column] != null)
				size += this.size * 8;
			if (intValues[column] != null)
				size += this.size * 4;
			if (longValues[column] != null)
				size += this.size * 8;
			if (timeStampValues[column] != null)
				size += this.size * 8;
			size += getBlobDiskSpace(bytes[column]);
			CharSequence[] cs = stringValues[column];
			if (cs != null) {
				// A field size of -1 selects the per-string varchar estimate; any other field size
				// uses the LOB estimate per value.
				size += SqlUtils.getFieldSize(metaData, column + 1, SqlUtils.SizeMethod.DISK) == -1
						? getVarcharDiskSpace(cs)
						: getClobDiskSpace(cs);
			}
		}
		return size;
	}

	/**
	 * Estimates each binary value from its total byte count; a null value counts as length 0.
	 */
	private static long getBlobDiskSpace(final byte[][][] x) {
		if (x == null)
			return 0;
		long sum = 0;
		for (byte[][] y : x)
			sum += SqlUtils.getLobSize(y == null ? 0 : (int) ByteArrayUtils.countElements(y));
		return sum;
	}

	private static long getClobDiskSpace(final CharSequence[] x) {
		if (x == null)
			return 0;
		long sum = 0;
		for (CharSequence s : x)
			sum += SqlUtils.getLobSize(s == null ? 0 : s.length());
		return sum;
	}

	private static long getVarcharDiskSpace(final CharSequence[] x) {
		if (x == null)
			return 0;
		long sum = 0;
		for (CharSequence s : x)
			sum += SqlUtils.sizeOfString(s == null ? 0 : s.length(), SqlUtils.SizeMethod.DISK);
		return sum;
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
		// Computes the memory size on every call, walking all column arrays.
		return "rows=" + size + ", bytes=" + ByteSize.toString(getMemorySize()) + ' ' + columnNames.getSql();
	}

	/**
	 * Suppliers are counted only as arrays of references, not by what they would read; all other
	 * arrays are counted through MemorySizeUtils.sizeOf.
	 */
	@Override
	public long getMemorySize() {
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(doubleValues)
				+ MemorySizeUtils.sizeOf(longValues)
				+ MemorySizeUtils.sizeOf(intValues)
				+ MemorySizeUtils.sizeOf(stringValues)
				+ MemorySizeUtils.sizeOf(timeStampValues)
				+ MemorySizeUtils.sizeOf(bytes)
				+ MemorySizeUtils.getShallowSizeOf(inputStreamSuppliers)
				;
	}
}
