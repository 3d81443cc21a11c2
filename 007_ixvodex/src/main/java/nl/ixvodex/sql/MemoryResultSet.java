/*
 * Keeps a whole result set in memory, column by column, behind the JDBC ResultSet interface. The
 * constructor picks one typed array per column from its SQL type: ints, longs, doubles, timestamps
 * as epoch millis, objects for text, or byte chunks with a parallel stream-supplier array for
 * binaries. SQL null is stored as a sentinel: NaN, Integer.MIN_VALUE, Long.MIN_VALUE or a null
 * reference. A stored value equal to its sentinel therefore reads back as null. Rows are appended
 * by moveToInsertRow, then update calls, then insertRow; the copying constructors drain a source
 * result set that way. Every getter and setter works on the single shared cursor `row`, and sort
 * permutes all columns together so that binary-search merging and key-change checks can follow.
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
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Is used for caching result sets in memory.
 */
@SuppressWarnings({"StaticVariableMayNotBeInitialized", "StaticVariableUsedBeforeInitialization"})
public class MemoryResultSet implements ExtendedResultSet, MemorySizeProvider {

	// Type handle; its shallow memory size is the base figure in getMemorySize.
	public static final Clasz<MemoryResultSet> clasz = Clasz.get(MemoryResultSet.class);
    private static final Logger log = LogManager.getLogger();
	// error() logs this many errors plus one more, then a single stop notice, and stays silent
	// after that.
	private static final int MAX_ERROR_LOGS = 10;

	private final MemoryResultSetMetaData metaData;
	private final Names names;
	// Column storage indexed by column position minus one. For each column only the array family
	// chosen in the constructor is non-null. Inner arrays have length `capacity`, so slots at
	// rowCount and beyond are spare.
	private final double[][] doubles;
	private final long[][] longs;
	private final int[][] ints;
	private final Object[][] objects;
	// Epoch milliseconds for DATE, TIME and TIMESTAMP columns; Long.MIN_VALUE marks null.
	private final long[][] timeStamps;
	// Per binary column and row, the value as a list of byte chunks, or null for SQL null.
	private final byte[][][][] bytes;
	// Parallel to `bytes`. When a row's entry is non-null, getBinaryStream opens the stream from
	// it instead of reading the stored chunks.
	private final Supplier<BlobInputStream, SQLException>[][] inputStreamSuppliers;
	// Optional; when set, it maps every string stored through updateString or updateRowFrom, so
	// equal strings can share one instance.
	private final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator;

	// Zero-based cursor: -1 is before first and rowCount is after last. Between moveToInsertRow
	// and insertRow it points at the row being filled.
	private int row = -1;
	private int rowCount = 0;
	// Number of rows at the last sort. insertOrMergeWithExistingSortedRow searches only this
	// prefix, because rows appended later are not in order.
	private int sortedRowCount = 0;
	private int[] sortedColumns = Clasz.ints.emptyArray(); // passed to comparator
	private int[] keyColumns = Clasz.ints.emptyArray(); // used by isKeyDifferentFromNextRow
	// Allocated length of every column array. moveToInsertRow grows all of them together once
	// rowCount passes it.
	private int capacity = 0;
	// Cursor saved by moveToInsertRow and restored by insertRow, cancelInsertRow, moveToCurrentRow
	// and the merge.
	private int oldRow = 0;
	// Set by each typed getter from the sentinel of the value it just read.
	private boolean wasNull = false;
	private int errorCount = 0;

	// Bit c is set when column c is read or written. Only columns 1 to 62 are tracked.
	private long usedColumns = 0;

	private boolean closed = false;

	// compares two rows on the sorted columns, used by sort and binary search
	private final SortUtils.IntComparator comparator = (r1, r2) -> compare(r1, r2, sortedColumns);

	// CONSTRUCTORS

	public MemoryResultSet(final ResultSetMetaData metaData, final String sql) throws SQLException {
		// Builds the column names from the metadata with no extra names, keeping the SQL for log
		// and toString text. No deduplicator is set.
		this(MemoryResultSetMetaData.ensureInMemory(metaData), new Names(metaData, Clasz.strings.emptyArray(), sql), null);
	}

	@SuppressWarnings("unchecked")
	public MemoryResultSet(final MemoryResultSetMetaData metaData, final Names names, final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator) throws SQLException {
		this.metaData = metaData;
		this.names = names;
		this.objectDeduplicator = objectDeduplicator;

		// Every outer array gets one slot per column, but only one family gets an (empty) inner
		// array per column. Row storage is allocated later by moveToInsertRow.
		final int columnCount = metaData.getColumnCount();
		doubles = new double[columnCount][];
		ints = new int[columnCount][];
		objects = new Object[columnCount][];
		longs = new long[columnCount][];
		timeStamps = new long[columnCount][];
		bytes = new byte[columnCount][][][];
		inputStreamSuppliers = new Supplier[columnCount][];
		for (int c = 0; c < columnCount; c++) {
			// Column indexes here are zero-based while the metadata is one-based, hence c+1.
			switch (metaData.getColumnType(c+1)) {
				case Types.LONGNVARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.CLOB:
				case Types.NCLOB:
					objects[c] = Clasz.objects.emptyArray();
					break;
				case Types.BIT:
				case Types.TINYINT:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.BOOLEAN:
					ints[c] = Clasz.ints.emptyArray();
					break;
				case Types.BIGINT:
					longs[c] = Clasz.longs.emptyArray();
					break;
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.BLOB:
					bytes[c] = Clasz.jaggedByteArrays.emptyArray();
					inputStreamSuppliers[c] = Supplier.clasz.emptyArray();
					break;
				case Types.NUMERIC:
					final int scale = metaData.getScale(c+1);
					final int precision = metaData.getPrecision(c+1);
					// Whole numbers with fewer than 10 digits fit an int, since 999,999,999 is
					// below 2,147,483,647. Wider whole numbers go to long and anything with a
					// fraction to double. Example: NUMERIC(9,0) gives ints, NUMERIC(12,0) gives
					// longs and NUMERIC(8,2) gives doubles.
					if (scale == 0 && precision < 10)
						ints[c] = Clasz.ints.emptyArray();
					else if (scale == 0)
						longs[c] = Clasz.longs.emptyArray();
					else
						doubles[c] = Clasz.doubles.emptyArray();
					break;
				// DECIMAL is stored as double whatever its scale, unlike NUMERIC.
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					doubles[c] = Clasz.doubles.emptyArray();
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					timeStamps[c] = Clasz.longs.emptyArray();
					break;
				default:
					// Any other SQL type stops construction, so a MemoryResultSet never holds a
					// column with no storage array.
					throw new SQLFeatureNotSupportedException("type: " + metaData.getColumnTypeName(c+1));
			}
		}
	}

	public MemoryResultSet(final ExtendedResultSet resultSet, final String sql) throws SQLException {
		// The metadata is converted first so that the column types this object switches on come
		// from an in-memory copy.
		this(MemoryResultSetMetaData.ensureInMemory(resultSet.getMetaData()), resultSet, sql);
	}

	public MemoryResultSet(final MemoryResultSetMetaData metaData, final ExtendedResultSet resultSet, final String sql) throws SQLException {
		this(metaData, getNames(resultSet, sql), null);
		// Copies every remaining row of the source by position. A failing row is logged through
		// error() and skipped, and the load continues with the next row.
		while (resultSet.next()) {
			try {
				// If copying a row fails, the row that moveToInsertRow already added is dropped
				// again and the cursor is restored.
				moveToInsertRow();
				// objects has one slot per column, so this is the column count.
				updateRowFrom(resultSet, objects.length);
				insertRow();
			} catch (final Exception e) {
				cancelInsertRow();
				error(e);
			}
		}
	}

	public MemoryResultSet(final ExtendedResultSet resultSet) throws SQLException {
		this(resultSet, rs -> true, null);
	}

	public MemoryResultSet(final ExtendedResultSet resultSet, final Predicate<ExtendedResultSet,SQLException> filter) throws SQLException {
		this(resultSet, filter, null);
	}

	public MemoryResultSet(
		final ExtendedResultSet rs,
		final Predicate<ExtendedResultSet,SQLException> filter,
		final Function<Comparable<?>, Comparable<?>, Error> objectDeduplicator)
	throws SQLException {
		// With no SQL at hand, the fixed text is what log messages and toString show.
		this(MemoryResultSetMetaData.ensureInMemory(rs.getMetaData()), getNames(rs, "unknown sql"), objectDeduplicator);
		while (rs.next()) {
			// Tracks whether moveToInsertRow ran, so a filter that throws does not make
			// cancelInsertRow drop a row that was never added.
			boolean inserting = false;
			try {
				// Rows rejected by the filter never reach moveToInsertRow and leave the row count
				// unchanged.
				if (!filter.test(rs)) continue;
				inserting = true;
				moveToInsertRow();
				updateRowFrom(rs, objects.length);
				insertRow();
			} catch (final Exception e) {
				if (inserting) cancelInsertRow();
				error(e);
			}
		}
	}

	public static Names getNames(final ExtendedResultSet rs, final String sql) throws SQLException {
		// A DefaultExtendedResultSet already carries its column names and is reused. Any other
		// source gets names built from its metadata, with the given SQL.
		return rs instanceof DefaultExtendedResultSet
			? ((DefaultExtendedResultSet)rs).getColumnNames()
			: new Names(rs.getMetaData(), Clasz.strings.emptyArray(), sql);
	}

	// Fills the current row, normally the slot just opened by moveToInsertRow, from the source's
	// current row, column by column at the same positions. Source nulls become this class's
	// sentinels. Example: a NULL INTEGER is stored as Integer.MIN_VALUE.
	public void updateRowFrom(final ExtendedResultSet resultSet, final int columnCount) throws SQLException {
		for (int col = 0; col < doubles.length; col++) {
			if (doubles[col] != null) {
                // The double getter has no default-value form here, so wasNull is checked right
                // after the read to turn null into NaN.
                final double value = resultSet.getDouble(col + 1);
				doubles[col][row] = resultSet.wasNull() ? Double.NaN : value;
            }
			else if (ints[col] != null)
				ints[col][row] = resultSet.getInt(col + 1, Integer.MIN_VALUE);
			else if (longs[col] != null)
				longs[col][row] = resultSet.getLong(col + 1, Long.MIN_VALUE);
			else if (timeStamps[col] != null)
				timeStamps[col][row] = resultSet.getTimeStampAsMillis(col + 1, Long.MIN_VALUE);
			else if (objects[col] != null) {
				final String value = resultSet.getString(col + 1);
				// Deduplication applies here, but copyRowFrom below stores strings as read.
				objects[col][row] = objectDeduplicator == null ? value : objectDeduplicator.apply(value);
			} else if (bytes[col] != null)
				bytes[col][row] = readChunks(resultSet, col + 1);
			else
				throw new RuntimeException();
		}
	}

	// Unlike updateRowFrom, source columns are matched by label through findColumn. A source may
	// therefore list its columns in another order, as long as each label resolves here.
	public void copyRowFrom(final ExtendedResultSet resultSet) throws SQLException {
		final ResultSetMetaData metaData = resultSet.getMetaData();
		final int columnCount = metaData.getColumnCount();
		for (int col = 1; col <= columnCount; col++) {
			final String columnName = metaData.getColumnLabel(col);
			final int targetCol = findColumn(columnName) - 1;
			// The storage family is that of the target column, so the source value is converted by
			// the source's own typed getter, with the null sentinel passed as the default.
			if (doubles[targetCol] != null)
				doubles[targetCol][row] = resultSet.getDouble(col, Double.NaN);
			else if (ints[targetCol] != null)
				ints[targetCol][row] = resultSet.getInt(col, Integer.MIN_VALUE);
			else if (longs[targetCol] != null)
				longs[targetCol][row] = resultSet.getLong(col, Long.MIN_VALUE);
			else if (timeStamps[targetCol] != null)
				timeStamps[targetCol][row] = resultSet.getTimeStampAsMillis(col, Long.MIN_VALUE);
			else if (objects[targetCol] != null)
				objects[targetCol][row] = resultSet.getString(col);
			else if (bytes[targetCol] != null)
				bytes[targetCol][row] = readChunks(resultSet, col);
			else
				throw new RuntimeException();
		}
	}

	// Reads the binary column fully into chunks. The try-with-resources closes the stream, and a
	// null stream stands for SQL null.
	protected byte[][] readChunks(final ExtendedResultSet resultSet, final int col) throws SQLException {
		try (
			final BlobInputStream in = resultSet.getBinaryStream(col)
		) {
			return in == null ? null : in.getChunks();
		} catch (final IORecoverableException e) {
			//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
			throw new SQLRecoverableException(e);
		} catch (final IOException e) {
			//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
			throw new SQLException(e);
		}
	}

	@Override
	public boolean next() {
		// Once after last, next keeps returning false without moving further. From before-first on
		// an empty set, the cursor goes from -1 to 0, which equals rowCount, and the call returns
		// false.
		if (row == rowCount)
			return false;
		row++;
		return row < rowCount;
	}

	@Override
	public void close() {
		// Second and later calls do nothing, so the unused-column warning is logged at most once.
		if (closed) return;
		closed = true;
		logWarningUnusedColumns();
	}

	private void logWarningUnusedColumns() {
		// If nothing was read or written at all, no warning is given.
		if (usedColumns == 0) return;
		List<String> columns = null;
		// Checks columns 1 to 62 only, the range markColumnUsed records. Example: with three
		// columns of which 1 and 3 were read, bits 1 and 3 are set and column 2 is reported.
		for (int c = 1, n = Math.min(62, metaData.getColumnCount()); c <= n; c++) {
			final boolean used = (usedColumns & (1L << c)) != 0;
			if (!used) {
				if (columns == null) columns = new ArrayList<>();
				columns.add(metaData.getColumnLabel(c));
			}
		}
		if (columns == null) return;
		log.warn("Inefficient sql. Remove not used " + TextUtils.join(columns, ',') + " from " + this);
	}

	@Override
	public boolean wasNull() {
		return wasNull;
	}

	@Override
	public String getString(final int col) throws SQLException {
		markColumnUsed(col);
		// Only text columns are accepted; numeric columns are not turned into strings.
		final Object[] strings = objects[col - 1];
		if (strings == null) throw new SQLException(metaData.getColumnLabel(col) + " not a string");
		final Object o = strings[row];
		wasNull = o == null;
		// String.valueOf turns a stored object into text, whatever the deduplicator returned.
		return o == null ? null : String.valueOf(o);
	}

	@Override
	public boolean getBoolean(final int col) throws SQLException {
		// A null int reads as 0 and so as false.
		return getInt(col) != 0;
	}

	@Override
	public byte getByte(final int col) throws SQLException {
		return getByte(col, (byte) 0);
	}

	@Override
	public short getShort(final int col) throws SQLException {
		return getShort(col, (short) 0);
	}

	@Override
	public int getInt(final int col) throws SQLException {
		return getInt(col, 0);
	}

	@Override
	public long getLong(final int col) throws SQLException {
		return getLong(col,0L);
	}

	@Override
	public float getFloat(final int col) throws SQLException {
		return (float) getDouble(col);
	}

	@Override
	public double getDouble(final int col) throws SQLException {
		return getDouble(col,0.);
	}

	@SuppressWarnings("deprecation")
	@Override
	public BigDecimal getBigDecimal(final int col, final int scale) throws SQLException {
		// Reads the value through getInt, so it accepts int columns and whole-number NUMERIC
		// columns held as long. A null reads as zero here, while the one-argument form returns
		// null.
		return new BigDecimal(getInt(col));
	}

	@Override
	public byte[] getBytes(final int col) throws SQLException {
		markColumnUsed(col);
		final byte[][][] chunks = bytes[col - 1];
		if (chunks == null) throw new SQLException(metaData.getColumnLabel(col) + " not binary");
		// Only stored chunks are read. A row filled through updateBinaryStreamSupplier has null
		// chunks and reads as null here.
		final byte[][] b = chunks[row];
		wasNull = b == null;
		// Joins the chunks into one contiguous array, allocated on every call.
		return b == null ? null : ByteArrayUtils.join(b);
	}

	@Override
	public Date getDate(final int col) throws SQLException {
		// getTimeStampAsMillis has just set wasNull, so a null timestamp gives null instead of a
		// date at the sentinel time.
		final long t = getTimeStampAsMillis(col);
		return wasNull ? null : new Date(t);
	}

	@Override
	public Time getTime(final int col) throws SQLException {
		final long t = getTimeStampAsMillis(col);
		return wasNull ? null : new Time(t);
	}

	@Override
	public Timestamp getTimestamp(final int col) throws SQLException {
		final long t = getTimeStampAsMillis(col);
		return wasNull ? null : new Timestamp(t);
	}

	@Override
	public InputStream getAsciiStream(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public BlobInputStream getBinaryStream(final int col) throws SQLException {
		markColumnUsed(col);
		// A supplier for this row takes precedence; each call asks it for a new stream.
		final Supplier<BlobInputStream,SQLException> supplier = inputStreamSuppliers[col - 1][row];
		if (supplier != null) return supplier.get();

		final byte[][][] chunks = bytes[col - 1];
		if (chunks == null) throw new SQLException(metaData.getColumnLabel(col) + " not binary");
		final byte[][] b = chunks[row];
		wasNull = b == null;
		// Wraps the stored chunks with a no-op byte counter and a no-op close action, so reading
		// does not copy them into one array.
		return b == null ? null : new BlobInputStream(new ChunkedByteArrayInputStream(b), LongConsumer.NULL, nl.ixvodex.util.function.Runnable.none());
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

	@Override
		public Object getObject(final int col) throws SQLException {
		// Families are tested in a fixed order. Numbers are boxed and a null sentinel becomes a
		// null reference.
		if (doubles[col - 1] != null) { final double d = getDouble(col); return wasNull ? null : d; }
		if (longs[col - 1] != null) { final long l = getLong(col); return wasNull ? null : l; }
		if (ints[col - 1] != null) { final int i = getInt(col); return wasNull ? null : i; }
		if (objects[col - 1] != null) return getString(col);
		// Time columns come back as Timestamp, whether the SQL type was DATE, TIME or TIMESTAMP.
		if (timeStamps[col - 1] != null) return getTimestamp(col);
		if (bytes[col - 1] != null) return getBytes(col);
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int findColumn(final String columnLabel) throws SQLException {
		// The lookup goes through the Names object, which also covers the copy constructors that
		// reuse a source's names.
		return names.find(columnLabel);
	}

	@Override
	public Reader getCharacterStream(final int col) throws SQLException {
		final String s = getString(col);
		return s == null ? null : new StringReader(s);
	}

	@SuppressWarnings("deprecation")
	@Override
	public BigDecimal getBigDecimal(final int col) throws SQLException {
		markColumnUsed(col);
		// Null is detected from wasNull as set by getInt, so a null column gives null rather than
		// zero.
		final int i = getInt(col);
		return wasNull ? null : new BigDecimal(i);
	}

	@Override
	public boolean isBeforeFirst() {
		return row == -1;
	}

	@Override
		public boolean isAfterLast() {
		return row == rowCount;
	}

	@Override
	public boolean isFirst() {
		return row == 0;
	}

	@Override
	public boolean isLast() {
		return row == rowCount - 1;
	}

	@Override
	public void beforeFirst() {
		row = -1;
	}

	@Override
	public void afterLast() {
		row = rowCount;
	}

	@Override
	public boolean first() {
		// On an empty set the cursor lands at 0, which is after last, and the call returns false.
		row = 0;
		return rowCount > 0;
	}

	@Override
	public boolean last() {
		// On an empty set the cursor lands at -1, before first.
		row = rowCount - 1;
		return rowCount > 0;
	}

	@Override
	public int getRow() {
		return row + 1;
	}

	@Override
	public boolean absolute(final int newRow) {
		// absolute and relative are clamped to [0, rowCount], so neither returns to before-first; for
		// example, absolute(0) lands on the first row.
		row = newRow - 1;
		// Positions counted from the end are not supported. Example: absolute(-1) gives row -2,
		// which is clamped to 0, the first row.
		if (row < 0) row = 0;
		if (row > rowCount) row = rowCount;
		return row >= 0 && row < rowCount;
	}

	@Override
	public boolean relative(final int rows) {
		row += rows;
		if (row < 0) row = 0;
		if (row > rowCount) row = rowCount;
		return row >= 0 && row < rowCount;
	}

	@Override
	public boolean previous() {
		// previous is the only move that can return to before-first; it stops at -1.
		row--;
		if (row < -1) row = -1;
		if (row > rowCount) row = rowCount;
		return row >= 0 && row < rowCount;
	}

	@Override
	public void setFetchDirection(final int direction) {
	}

	@Override
	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(final int rows) {
	}

	@Override
	public int getFetchSize() {
		// All rows are already in memory, so the row count is reported as the fetch size.
		return rowCount;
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
		public void updateNull(final int col) {
		markColumnUsed(col);
		// Writes the column's null sentinel. For binaries the supplier is cleared too, so
		// getBinaryStream does not open a stream for this row.
		if (doubles[col - 1] != null) doubles[col - 1][row] = Double.NaN;
		else if (ints[col - 1] != null) ints[col - 1][row] = Integer.MIN_VALUE;
		else if (longs[col - 1] != null) longs[col - 1][row] = Long.MIN_VALUE;
		else if (timeStamps[col - 1] != null) timeStamps[col - 1][row] = Long.MIN_VALUE;
		else if (objects[col - 1] != null) objects[col - 1][row] = null;
		else if (bytes[col - 1] != null) { bytes[col - 1][row] = null; inputStreamSuppliers[col - 1][row] = null; }
		else throw new RuntimeException();
	}

	@Override
		public void updateBoolean(final int col, final boolean x) throws SQLException {
		// Booleans are kept as 1 or 0 in int columns, matching getBoolean's test for non-zero.
		updateInt(col, x ? 1 : 0);
	}

	@Override
		public void updateByte(final int col, final byte x) throws SQLException {
		updateInt(col, x);
	}

	@Override
		public void updateShort(final int col, final short x) throws SQLException {
		updateInt(col, x);
	}

	@Override
	public void updateInt(final int col, final int x) throws SQLException {
		markColumnUsed(col);
		// Only int columns are accepted. A whole-number NUMERIC held as long is readable through
		// getInt but must be written with updateLong.
		final int[] i = ints[col - 1];
		if (i == null) throw new SQLException(metaData.getColumnLabel(col) + " not a int");
		i[row] = x;
	}

	@Override
	public void updateLong(final int col, final long x) throws SQLException {
		markColumnUsed(col);
		final long[] l = longs[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a long");
		l[row] = x;
	}

	@Override
	public void updateFloat(final int col, final float x) {
		updateDouble(col, x);
	}

	@Override
	public void updateDouble(final int col, final double x) {
		markColumnUsed(col);
		// NaN written here reads back as null, which is what updateBigDecimal relies on for a null
		// argument.
		doubles[col - 1][row] = x;
	}

	@Override
	public void updateBigDecimal(final int col, final BigDecimal x) {
		// The value is converted to a double, so digits beyond double precision are lost.
		updateDouble(col, x == null ? Double.NaN : x.doubleValue());
	}

	@Override
	public void updateString(final int col, final String x) throws SQLException {
		markColumnUsed(col);
		final Object[] o = objects[col - 1];
		if (o == null) throw new SQLException(metaData.getColumnLabel(col) + " not a string");
		// The same deduplication as in updateRowFrom, so strings set one by one are shared as
		// well.
		o[row] = objectDeduplicator == null ? x : objectDeduplicator.apply(x);
	}

	@Override
	public void updateBytes(final int col, final byte[] x) throws SQLException {
		markColumnUsed(col);
		final byte[][][] chunks = bytes[col - 1];
		if (chunks == null) throw new SQLException(metaData.getColumnLabel(col) + " not binary");
		// Stores the bytes as 1024-byte chunks. Clearing the supplier makes the new bytes the
		// value getBinaryStream returns.
		chunks[row] = x == null ? null : ByteArrayUtils.split(x, 1024);
		inputStreamSuppliers[col - 1][row] = null;
	}

	@Override
	public void updateDate(final int col, final Date x) throws SQLException {
		markColumnUsed(col);
		final long[] l = timeStamps[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a date");
		// A null date is stored as the timestamp null sentinel.
		l[row] = x == null ? Long.MIN_VALUE : x.getTime();
	}

	@Override
	public void updateTime(final int col, final Time x) throws SQLException {
		markColumnUsed(col);
		final long[] l = timeStamps[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a time");
		l[row] = x == null ? Long.MIN_VALUE : x.getTime();
	}

	@Override
	public void updateTimestamp(final int col, final Timestamp x) throws SQLException {
		markColumnUsed(col);
		final long[] l = timeStamps[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a time stamp");
		l[row] = x == null ? Long.MIN_VALUE : x.getTime();
	}

	@Override
	public void updateAsciiStream(final int col, final InputStream x, final int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBinaryStream(final int col, final InputStream x, final int length) throws SQLException {
		// The length argument is not used; the stream is read to its end in 1024-byte chunks.
		markColumnUsed(col);
		final byte[][][] chunks = bytes[col - 1];
		if (chunks == null) throw new SQLException(metaData.getColumnLabel(col) + " not binary");
		// Cleared before reading, so the row never keeps an old supplier next to new chunks.
		inputStreamSuppliers[col - 1][row] = null;
		if (x == null) {
			chunks[row] = null;
		} else
			try {
				chunks[row] = IOUtils.readChunks(x, 1024);
			} catch (final IORecoverableException e) {
				//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
				throw new SQLRecoverableException(e);
			} catch (final IOException e) {
				//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
				throw new SQLException(e);
			}
	}

	@Override
	public void updateCharacterStream(final int col, final Reader x, final int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateObject(final int col, final Object x, final int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateObject(final int col, final Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void insertRow() {
		// Only the cursor is restored. moveToInsertRow already counted the row and the update
		// calls already wrote it in place, so nothing is copied.
		row = oldRow;
	}

	// Drops the row opened by the last moveToInsertRow; it is valid only while that row is still
	// the last one. Its values stay in the arrays beyond rowCount until the slot is reused.
	private void cancelInsertRow() {
		row = oldRow;
		rowCount--;
	}

	// Used instead of insertRow after moveToInsertRow and the updates, once sort has run. If a
	// sorted row with equal values in the sort columns exists, its nulls are filled from the new
	// row and the new row is dropped; otherwise the new row stays at the end. Example: an existing
	// row (id 5, name null) and a new row (id 5, name "a") leave one row (5, "a") and the old row
	// count.
	public void insertOrMergeWithExistingSortedRow() {

		if (sortedColumns.length == 0) {
            throw new IllegalStateException("First call sort()");
        }

		// Searches only the first sortedRowCount rows, comparing the new row's index against them
		// on sortedColumns. A negative result means no match.
		final int i = SortUtils.binarySearch(0, sortedRowCount, row, comparator);
		if (i < 0) {
			// row does not exist yet
			row = oldRow;
			return;
		}

		// row did exist update existing row with non null values from new row
		for (int c = 0; c < objects.length; c++) {
			final Object[] o = objects[c];
			if (o != null) {
				if (o[i] == null) o[i] = o[row];
			} else {
				final long[] l = longs[c];
				if (l != null) {
					if (l[i] == Long.MIN_VALUE) l[i] = l[row];
				} else {
					final int[] x = ints[c];
					if (x != null) {
						if (x[i] == Integer.MIN_VALUE) x[i] = x[row];
					} else {
						final double[] d = doubles[c];
						if (d != null) {
							if (Double.isNaN(d[i])) d[i] = d[row];
						} else {
							final long[] t = timeStamps[c];
							if (t != null && t[i] == Long.MIN_VALUE) t[i] = t[row];
						}
					}

				}
			}
		}
		row = oldRow;
		// Drops the new row after its values were merged, as cancelInsertRow does.
		rowCount -= 1;
	}



	/** @noinspection EmptyMethod*/
	@Override
	public void updateRow() {
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	/** @noinspection EmptyMethod*/
	@Override
	public void refreshRow() {
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
		public void moveToInsertRow() {
		// The new row always goes at index rowCount, whatever the cursor was, and the old cursor
		// is saved for insertRow.
		oldRow = row;
		row = rowCount;
		rowCount++;
		// A new slot may hold zeros from a fresh array or values from a cancelled row. Zero is not
		// a null sentinel, so callers must write every column, using updateNull for nulls.
		if (rowCount <= capacity) return;
		// All columns grow together to the same capacity, which keeps the shared row index valid
		// for every array.
		capacity = ObjectArrayUtils.newCapacity(rowCount);
		for (int i = 0; i < doubles.length; i++) {
			if (ints[i] != null) ints[i] = Clasz.ints.resizeArray(ints[i], capacity);
			else if (doubles[i] != null) doubles[i] = Clasz.doubles.resizeArray(doubles[i], capacity);
			else if (longs[i] != null) longs[i] = LongArrayUtils.resize(longs[i], capacity);
			else if (objects[i] != null) objects[i] = Clasz.objects.resizeArray(objects[i], capacity);
			else if (timeStamps[i] != null) timeStamps[i] = LongArrayUtils.resize(timeStamps[i], capacity);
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

	public void updateTimestamp(final int col, final long x) throws SQLException {
		markColumnUsed(col);
		final long[] l = timeStamps[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a time stamp");
		// Raw millis are stored unchecked, so passing Long.MIN_VALUE stores null.
		l[row] = x;
	}

	@Override
	public long getTimeStampAsMillis(final int col) throws SQLException {
		return getTimeStampAsMillis(col, Long.MIN_VALUE);
	}

	@Override
	public long getTimeStampAsMillis(final int col, final long defaultValue) throws SQLException {
		markColumnUsed(col);
		final long[] l = timeStamps[col - 1];
		if (l == null) throw new SQLException(metaData.getColumnLabel(col) + " not a time stamp");
		final long t = l[row];
		wasNull = t == Long.MIN_VALUE;
		// Returns the default for null instead of the sentinel. The one-argument form passes
		// Long.MIN_VALUE, so callers see the sentinel itself.
		return wasNull ? defaultValue : t;
	}

	public byte getByte(final int col, final byte defaultValue) throws SQLException {
		// The int is narrowed by a cast, so out-of-range values wrap; example: 300 becomes 44.
		return (byte) getInt(col, defaultValue);
	}

	public short getShort(final int col, final short defaultValue) throws SQLException {
		return (short) getInt(col, defaultValue);
	}

	@Override
	public int getInt(final int col, final int defaultValue) throws SQLException {
		markColumnUsed(col);
		final int[] is = ints[col - 1];
		if (is == null) {
			// integer numeric columns with a large precision are stored as longs
			if (metaData.getColumnType(col) != Types.NUMERIC) throw new SQLException(metaData.getColumnLabel(col) + " not a int");
			final long[] ls = longs[col - 1];
			if (ls == null) throw new SQLException(metaData.getColumnLabel(col) + " not a int");
			final long l = ls[row];
			wasNull = l == Long.MIN_VALUE;
			if (wasNull) return defaultValue;
			// A long that does not fit an int is rejected instead of truncated. Example:
			// 3,000,000,000 in a NUMERIC(12,0) column throws, while 42 is returned as 42.
			if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) throw new SQLException(metaData.getColumnLabel(col) + " not a int");
			return (int) l;
		}
		final int i = is[row];
		wasNull = i == Integer.MIN_VALUE;
		return wasNull ? defaultValue : i;
	}

	@Override
	public long getLong(final int col, final long defaultValue) throws SQLException {
		markColumnUsed(col);
		final long[] ls = longs[col - 1];
		// int columns are widened to long. Their own sentinel is tested first, so an int null
		// still comes back as the default and not as Integer.MIN_VALUE.
		if (ls == null) {
			final int[] is = ints[col - 1];
			if (is == null) throw new SQLException(metaData.getColumnLabel(col) + " not a int");
			final int i = is[row];
			wasNull = i == Integer.MIN_VALUE;
			return wasNull ? defaultValue : i;
		}
		final long l = ls[row];
		wasNull = l == Long.MIN_VALUE;
		return wasNull ? defaultValue : l;
	}

	public float getFloat(final int col, final float defaultValue) throws SQLException {
		return (float) getDouble(col, defaultValue);
	}

	@Override
	public double getDouble(final int col, final double defaultValue) throws SQLException {
		markColumnUsed(col);
		final double[] ds = doubles[col - 1];
		// Only double columns are accepted; int and long columns are not converted, and getFloat
		// inherits this.
		if (ds == null) throw new SQLException(metaData.getColumnLabel(col) + " not a double");
		final double d = ds[row];
		wasNull = Double.isNaN(d);
		return wasNull ? defaultValue : d;
	}

	@Override
	public ExtendedStatement getStatement() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getObject(final int col, final Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Ref getRef(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Blob getBlob(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Clob getClob(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Array getArray(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Ref getRef(final String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	@Override
	public Date getDate(final int col, final Calendar cal) throws SQLException {
		// The calendar is not applied; the stored millis are returned as they are.
		return getDate(col);
	}

	@Override
	public Time getTime(final int col, final Calendar cal) throws SQLException {
		return getTime(col);
	}

	@Override
	public Timestamp getTimestamp(final int col, final Calendar cal) throws SQLException {
		return getTimestamp(col);
	}

	@Override
	public Timestamp getTimestamp(final String columnLabel, final Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public URL getURL(final int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public URL getURL(final String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	@Override
	public void updateRef(final int col, final Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBlob(final int col, final Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateClob(final int col, final Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateArray(final int col, final Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public RowId getRowId(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateRowId(final int col, final RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public int getHoldability() {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public void updateNString(final int col, final String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateNClob(final int col, final NClob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public NClob getNClob(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public SQLXML getSQLXML(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateSQLXML(final int col, final SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public String getNString(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public Reader getNCharacterStream(final int col) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateNCharacterStream(final int col, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateAsciiStream(final int col, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBinaryStream(final int col, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateCharacterStream(final int col, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBlob(final int col, final InputStream x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateClob(final int col, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateNClob(final int col, final Reader x, final long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateNCharacterStream(final int col, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateAsciiStream(final int col, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBinaryStream(final int col, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	// Stores a stream source to be opened on demand. The row's chunks are cleared, so getBytes
	// sees null while getBinaryStream uses the supplier.
	public void updateBinaryStreamSupplier(final int col, final Supplier<BlobInputStream, SQLException> supplier) throws SQLException {
		markColumnUsed(col);
		final byte[][][] chunks = bytes[col - 1];
		if (chunks == null) throw new SQLException(metaData.getColumnLabel(col) + " not binary");
		inputStreamSuppliers[col - 1][row] = supplier;
		chunks[row] = null;
	}

	/** Convert all but first binary values to byte arrays, saving all streams. Closing the iterator will no longer be necessary */
	public void convertBinaryStreamSuppliersToBytesExceptFirst() throws SQLException {
		// Becomes true once the first supplier is met. That supplier is kept in column-then-row
		// order, and every later one is read into bytes.
		boolean first = false;
		final Supplier<BlobInputStream, SQLException>[][] inputStreamSuppliers = this.inputStreamSuppliers;
		for (int col = 0; col < inputStreamSuppliers.length; col++) {
			final Supplier<BlobInputStream, SQLException>[] colSuppliers = inputStreamSuppliers[col];
			if (colSuppliers != null) {
				// Walks the full supplier array of the column, so slots past rowCount are
				// converted as well.
				for (int row = 0; row < colSuppliers.length; row++) {
					final Supplier<BlobInputStream, SQLException> supplier = colSuppliers[row];
					if (supplier != null) {
						if (!first) {
							first = true;
							continue;
						}
						// Cleared before reading, so a row never keeps both a supplier and its
						// converted chunks.
						colSuppliers[row] = null;
						try (BlobInputStream in = supplier.get()) {
							bytes[col][row] = in == null ? null : IOUtils.readChunks(in, 1024);
						} catch (final IORecoverableException e) {
							//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
							throw new SQLRecoverableException(e);
						} catch (final IOException e) {
							//noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
							throw new SQLException(e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateCharacterStream(final int col, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateBlob(final int col, final InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateClob(final int col, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public void updateNClob(final int col, final Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public <T> T getObject(final int col, final Class<T> type) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	@Override
	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public int getMinInt(final int col) throws SQLException {
		final int[] is = ints[col - 1];
		// Scans only rows 0 to rowCount-1, ignoring spare capacity.
		if (is != null) return IntArrayUtils.min(is, 0, rowCount, Integer.MIN_VALUE);
		throw new SQLException(metaData.getColumnLabel(col) + " not a int");
	}

	public int getMaxInt(final int col) throws SQLException {
		final int[] is = ints[col - 1];
		if (is != null) return IntArrayUtils.max(is, 0, rowCount);
		throw new SQLException(metaData.getColumnLabel(col) + " not a int");
	}

	public long getMinLong(final int col) throws SQLException {
		final long[] ls = longs[col - 1];
		// Long columns use the helper below so that null rows are skipped. A whole-number column
		// held as int falls back to the int minimum.
		if (ls != null) return minLongIgnoringNull(ls);
		final int[] is = ints[col - 1];
		if (is != null) return IntArrayUtils.min(is, 0, rowCount, Integer.MIN_VALUE);
		throw new SQLException(metaData.getColumnLabel(col) + " not a long");
	}

	// Returns the smallest value that is not the null sentinel. Example: [MIN, 7, 3] gives 3. If
	// every row is null, or there are no rows, it falls back to the plain minimum over the range.
	private long minLongIgnoringNull(final long[] ls) {
		boolean found = false;
		long min = Long.MAX_VALUE;
		for (int r = 0; r < rowCount; r++) {
			if (ls[r] != Long.MIN_VALUE && ls[r] <= min) {
				min = ls[r];
				found = true;
			}
		}
		return found ? min : LongArrayUtils.min(ls, 0, rowCount);
	}

	public long getMaxLong(final int col) throws SQLException {
		final long[] ls = longs[col - 1];
		// The null sentinel is the smallest long, so a plain maximum already skips nulls unless
		// every row is null.
		if (ls != null) return LongArrayUtils.max(ls, 0, rowCount);
		final int[] is = ints[col - 1];
		if (is != null) return IntArrayUtils.max(is, 0, rowCount);
		throw new SQLException(metaData.getColumnLabel(col) + " not a long");
	}

	public long getMaxTimeStamp(final int col) throws SQLException {
		final long[] is = timeStamps[col - 1];
		if (is != null) return LongArrayUtils.max(is, 0, rowCount);
		throw new SQLException(metaData.getColumnLabel(col) + " not a TimeStamp");
	}

	/**
	 *
	 * @noinspection RedundantThrows
	 */
	public void sort(final String... columnNames) throws SQLException {
		// Labels are turned into one-based column numbers before sorting.
		sort(Clasz.ints.newArrayFromMapped(columnNames, this::findColumn));  // this::findColumn throws SQLexception
	}

	public void sort(final int col) {
		sort(IntArrayUtils.create(1, col));
	}

	public void sort(final int[] columns) {
		// The comparator reads the sortedColumns field, so it must be set before SortUtils.sort
		// runs.
		final int[] indexes = IntArrayUtils.create(0, rowCount - 1);
		final int[] temp = new int[rowCount];
		sortedRowCount = rowCount;
		sortedColumns = Clasz.ints.copyOfArray(columns);
		// The rebuilt column arrays are treated as full, so the next moveToInsertRow grows them
		// again.
		capacity = rowCount;

		// A single row is already sorted, but sortedRowCount and sortedColumns are still set so
		// that merging works.
		if (rowCount == 1) return;

		// Sorts the row indexes, not the data. Each column is then rebuilt once from that
		// permutation, which keeps the rows aligned across columns.
		SortUtils.sort(indexes, temp, 0, rowCount, comparator);

		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null) objects[i] = Clasz.objects.newArrayFrom(objects[i], indexes);
			else if (longs[i] != null) longs[i] = Clasz.longs.newArrayFrom(longs[i], indexes);
			else if (ints[i] != null) ints[i] = Clasz.ints.newArrayFrom(ints[i], indexes);
			else if (doubles[i] != null) doubles[i] = Clasz.doubles.newArrayFrom(doubles[i], indexes);
			else if (timeStamps[i] != null) timeStamps[i] = Clasz.longs.newArrayFrom(timeStamps[i], indexes);
			else if (bytes[i] != null) {
				bytes[i] = Clasz.jaggedByteArrays.newArrayFrom(bytes[i], indexes);
				// Suppliers move with their chunks, so each row keeps its own stream source.
				inputStreamSuppliers[i] = Supplier.clasz.newArrayFrom(inputStreamSuppliers[i], indexes);
			}
		}
	}

	/**
	 *
	 * @noinspection RedundantThrows
	 */
	public void setKeyColumns(final String... columnNames) throws SQLException {
		// Labels are resolved once here into the one-based numbers that compare uses.
		keyColumns = Clasz.ints.newArrayFromMapped(columnNames, this::findColumn);
	}

	public boolean isKeyDifferentFromNextRow() {
		if (keyColumns.length == 0)
			throw new IllegalStateException("Fist call setKeyColumns");

		// The last row always counts as a key change, so a group that runs to the end is closed
		// too.
		if (row == rowCount - 1) return true;

		// Example: with key column id and rows (1, 1, 2), rows 0, 1 and 2 give false, true and
		// true.
		return compare(row, row + 1, keyColumns) != 0;
	}

	// Compares two rows column by column and returns the first non-zero result. Null sentinels
	// order like ordinary values: an int null (Integer.MIN_VALUE) sorts first and NaN sorts after
	// every number under Double.compare. Binary columns are skipped.
	private int compare(final int row1, final int row2, final int[] columns) {
		for (int column : columns) {
			final int col = column -1;
			final Object[] str = objects[col];
			if (str != null) {
				final int compare = ObjectUtils.compare((Comparable)str[row1], (Comparable)str[row2]);
				if (compare != 0) return compare;
				continue;
			}
			final long[] l = longs[col];
			if (l != null) {
				final int compare = Long.compare(l[row1], l[row2]);
				if (compare != 0) return compare;
				continue;
			}
			final int[] i = ints[col];
			if (i != null) {
				final int compare = Integer.compare(i[row1], i[row2]);
				if (compare != 0) return compare;
				continue;
			}
			final double[] d = doubles[col];
			if (d != null) {
				final int compare = Double.compare(d[row1], d[row2]);
				if (compare != 0) return compare;
				continue;
			}
			final long[] t = timeStamps[col];
			if (t != null) {
				final int compare = Long.compare(t[row1], t[row2]);
				if (compare != 0) return compare;
				//noinspection UnnecessaryContinue
				continue;
			}
		}
		return 0;
	}

	public boolean containsInputStreamSupplier() {
		for (Supplier[] streamSuppliers : inputStreamSuppliers) {
			// Only live rows 0 to rowCount-1 are checked.
			if (streamSuppliers != null && ObjectArrayUtils.containsNonNull(streamSuppliers, 0, rowCount))
				return true;
		}
		return false;
	}

	public long getDiskSpace() {
		// The size of a stream not yet read is unknown, so suppliers must first be turned into
		// bytes.
		if (containsInputStreamSupplier()) throw new IllegalStateException("containsInputStreamSupplier()");
		long size = 0;
		for (int i = 0; i < doubles.length; i++) {
			// Fixed sizes per row: 8 bytes for doubles, longs and timestamps and 4 for ints.
			// Example: 10 rows with one int and one double column count 40 + 80 = 120 bytes,
			// before text and binaries.
			if (doubles[i] != null) size += 8 * rowCount;
			if (ints[i] != null) size += 4 * rowCount;
			if (longs[i] != null) size += 8 * rowCount;
			if (timeStamps[i] != null) size += 8 * rowCount;
			size += getDiskSpace(bytes[i]) + getDiskSpace(objects[i]);
		}
		return size;
	}

	private static long getDiskSpace(final byte[][][] bytes) {
		if (bytes == null) return 0;
		long diskSpace = 0;
		for (byte[][] bytess : bytes)
			diskSpace += SqlUtils.getLobSize(bytess == null ? 0 : (int) ByteArrayUtils.countElements(bytess));
		return diskSpace;
	}

	private static long getDiskSpace(final Object[] strings) {
		if (strings == null) return 0;
		long diskSpace = 0;
		for (Object string : strings)
			diskSpace += SqlUtils.getLobSize(string == null ? 0 : String.valueOf(string).length());
		return diskSpace;
	}

	// INFO

	public int size() {
		return rowCount;
	}

	@Override
	public boolean isEmpty() {
		return rowCount == 0;
	}

	@Override public boolean isMemoryResultSet() {
		return true;
	}

	@Override public String toString() {
		// The memory size is computed again on every call.
		return "rows=" + rowCount +
			", bytes=" + ByteSize.toString(getMemorySize()) +
			" " + names.getSql()
		;
	}

	@Override
	public long getMemorySize() {
		// Suppliers are counted shallowly only; the streams they would open are not included.
		return clasz.getShallowMemorySize()
			+ MemorySizeUtils.sizeOf(doubles)
			+ MemorySizeUtils.sizeOf(longs)
			+ MemorySizeUtils.sizeOf(ints)
			+ MemorySizeUtils.sizeOf(objects)
			+ MemorySizeUtils.sizeOf(timeStamps)
			+ MemorySizeUtils.sizeOf(bytes)
			+ MemorySizeUtils.getShallowSizeOf(inputStreamSuppliers);
	}


	/// CALLBACKS

	@Override public boolean isBlobHandleSupported() {
		return false;
	}

	public long getBlobHandle(final int columnIndex) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void error(final Throwable error) {
		// Precondition: recoverable SQL errors and interruptions must not come here; they are
		// meant to end the read instead of being logged and skipped.
		Arguments.require.not(error instanceof SQLRecoverableException).not(error instanceof InterruptedException).not(error instanceof Interruption);
		// With the limit at 10, errors 1 to 11 are logged. After the 11th, errorCount is 11, the
		// stop notice is written, and every later call returns here.
		if (errorCount > MAX_ERROR_LOGS) return;
        log.error(ExceptionUtils.getMessage(error) + " while reading result set " + names.getSql(), error);
		errorCount++;
		if (errorCount <= MAX_ERROR_LOGS) return;
		log.error("Stop logging result set errors, too many errors");
	}

	public long getBytesRead() {
		return 0;
	}

	@Override
	public void markColumnUsed(final int col) {
		if (col < 1) return;
		// Column 0 and columns from 63 up are ignored: 1L << 63 would be the sign bit, and the
		// shift wraps for larger values.
		if (col >= 63) return;
		usedColumns = usedColumns | (1L << col);
	}
}
