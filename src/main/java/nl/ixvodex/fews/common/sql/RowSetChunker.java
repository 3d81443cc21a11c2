/*
 * Splits a set of row ids into chunks whose estimated in-memory size stays within
 * MAX_CHUNK_BYTE_COUNTS, first breaking the set into groups through RowSetChunkerUtils. When every
 * column has a fixed size, chunk sizes follow from the fixed row size. Otherwise, a group whose
 * worst-case size fits becomes a single chunk, and larger groups are measured with an OCTET_LENGTH
 * query per dynamic column, optionally on an executor, and then packed greedily. Chunks are
 * appended on the calling thread to parallel arrays indexed by chunk number, each holding a range,
 * explicit ids for up to 20 rows, a row count, a byte estimate and a mask of non-empty dynamic
 * columns.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BooleanArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;

public final class RowSetChunker
{
	private static final int MAX_CHUNK_ROW_COUNTS = 100000;
	/**
	 * 1024 * 2048 = 2,097,152 bytes per chunk.
	 */
	static final long MAX_CHUNK_BYTE_COUNTS = 1024 * 2048;

	/**
	 * Twenty placeholders, matching the largest id count that is bound one by one.
	 */
	private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

	private final ExtendedDataSource dataSource;
	private final @Nullable ExecutorService executorService;
	private final MemoryResultSetMetaData metaData;
	private final ChannelFilter filter;
	private final long fixedColumnsRowByteCount;
	private final long maxRowByteCount;
	/**
	 * Names of the columns whose field size is negative, in column order; bit n of every non-empty
	 * mask refers to entry n.
	 */
	private final String[] dynamicLengthColumns;
	private final boolean[] dynamicLengthStringColumns;
	/**
	 * Index 0 holds the range query used for more than 20 rows; index n from 1 to 20 holds a query
	 * with exactly n id placeholders.
	 */
	private final String[] octetLengthSql;

	/**
	 * The five chunk arrays are parallel and valid up to size.
	 */
	private LongRange[] rowIdRanges;
	private long[][] chunkRowIds;
	private int[] chunkRowCounts;
	private long[] chunkByteCounts;
	private long[] chunkNonEmptyDynamicColumns;

	private final boolean knownRowsOnlyFilledPerDatabaseIntId;
	/**
	 * Shared with other code and locked while groups are built from it.
	 */
	private final RowIdSet knownRows;

	/**
	 * Running estimate of bytes read by the measuring queries; updated under this object's lock.
	 */
	private long networkBytes = 0;
	private long processRowCount = 0;
	private long targetRowCount = 0;
	private int size = 0;

	public RowSetChunker(final @Nullable ExecutorService executorService,
		final ExtendedDataSource dataSource,
		final MemoryResultSetMetaData metaData,
		final ChannelFilter filter,
		final RowIdSet knownRows,
		final boolean knownRowsOnlyFilledPerDatabaseIntId) throws SQLException
	{
		this.octetLengthSql = new String[21];
		this.rowIdRanges = LongRange.clasz.emptyArray();
		this.chunkRowIds = Clasz.longArrays.emptyArray();
		this.chunkRowCounts = Clasz.ints.emptyArray();
		this.chunkByteCounts = Clasz.longs.emptyArray();
		this.chunkNonEmptyDynamicColumns = Clasz.longs.emptyArray();

		this.executorService = executorService;
		this.dataSource = dataSource;
		this.metaData = metaData;
		this.filter = filter;
		this.fixedColumnsRowByteCount = SqlUtils.getFixedColumnsRowSize(metaData, SqlUtils.SizeMethod.MEMORY);
		this.maxRowByteCount = SqlUtils.getMaxRowSize(metaData, SqlUtils.SizeMethod.MEMORY);

		final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		final BooleanArrayBuilder dynamicLengthStringColumnsBuilder = Clasz.booleans.newArrayBuilder();

		for (int i = 1, columnCount = metaData.getColumnCount(); i <= columnCount; i++)
		{
			if (SqlUtils.getFieldSize(metaData, i, SqlUtils.SizeMethod.MEMORY) < 0)
			{
				builder.add(metaData.getColumnName(i));
				dynamicLengthStringColumnsBuilder.add(SqlUtils.isTextColumn(metaData.getColumnType(i)));
			}
		}

		this.dynamicLengthColumns = builder.build();

		// The non-empty state of each dynamic column is kept as one bit of a long, which allows at
		// most 64 columns.
		assert dynamicLengthColumns.length <= 64;

		this.dynamicLengthStringColumns = dynamicLengthStringColumnsBuilder.build();
		this.knownRows = knownRows;
		this.knownRowsOnlyFilledPerDatabaseIntId = knownRowsOnlyFilledPerDatabaseIntId;

		for (int i = 0; i < octetLengthSql.length; i++)
			octetLengthSql[i] = buildOctetLengthSql(i);
	}

	public MemoryResultSetMetaData getMetaData()
	{
		return metaData;
	}

	public ChannelFilter getFilter()
	{
		return filter;
	}

	private void add(
		final LongRange rowIdRange,
		final @Nullable long[] rowIds,
		final int rowCount,
		final long rowByteCount,
		final long nonEmptyDynamicColumns)
	{
		rowIdRanges = LongRange.clasz.ensureCapacity(rowIdRanges, size + 1);
		chunkRowIds = Clasz.longArrays.ensureCapacity(chunkRowIds, size + 1);
		chunkRowCounts = Clasz.ints.ensureCapacity(chunkRowCounts, size + 1);
		chunkByteCounts = Clasz.longs.ensureCapacity(chunkByteCounts, size + 1);
		chunkNonEmptyDynamicColumns = Clasz.longs.ensureCapacity(chunkNonEmptyDynamicColumns, size + 1);

		rowIdRanges[size] = rowIdRange;
		chunkRowIds[size] = rowIds;
		chunkRowCounts[size] = rowCount;
		chunkByteCounts[size] = rowByteCount;
		// A mask with every column's bit set is stored as -1, the same value callers pass when
		// they do not measure, so -1 always means all dynamic columns.
		chunkNonEmptyDynamicColumns[size] =
			(Long.bitCount(nonEmptyDynamicColumns) == dynamicLengthColumns.length ? -1 : nonEmptyDynamicColumns);

		size++;
	}

	public int size()
	{
		return size;
	}

	public long getProcessRowCount()
	{
		return processRowCount;
	}

	public long getTargetRowCount()
	{
		return targetRowCount;
	}

	public LongRange[] toRowIdRanges()
	{
		return LongRange.clasz.copyOfArrayRange(rowIdRanges, 0, size);
	}

	public long[][] toChunkRowIds()
	{
		return Clasz.longArrays.copyOfArrayRange(chunkRowIds, 0, size);
	}

	public int[] toChunkRowCounts()
	{
		return Clasz.ints.copyOfArrayRange(chunkRowCounts, 0, size);
	}

	LongRange getRowIdRange(final int chunkIndex)
	{
		return rowIdRanges[chunkIndex];
	}

	long[] getChunkRowIds(final int chunkIndex)
	{
		return chunkRowIds[chunkIndex];
	}

	int getChunkRowCount(final int chunkIndex)
	{
		return chunkRowCounts[chunkIndex];
	}

	long getChunkNonEmptyDynamicColumns(final int chunkIndex)
	{
		return chunkNonEmptyDynamicColumns[chunkIndex];
	}

	/**
	 * Returns the upper-cased names of columns whose bit is set; -1 sets every bit and so yields
	 * all columns, and columns past bit 63 are always included.
	 */
	Set<String> getNonEmptyDynamicColumns(final long nonEmptyDynamicColumns)
	{
		final Set<String> columns = new HashSet<>();

		for (int i = 0; i < dynamicLengthColumns.length; i++)
		{
			final boolean checkBit = i < 64;
			final boolean bitSet = (nonEmptyDynamicColumns & (1L << i)) != 0;

			if (!checkBit || bitSet)
				columns.add(dynamicLengthColumns[i].toUpperCase());
		}
		return columns;
	}

	long getChunkSize(final int chunkIndex)
	{
		return chunkByteCounts[chunkIndex];
	}

	private void setRowByteCountAndNonEmptyDynamicColumns(
		final ExtendedResultSet resultSet,
		final long[] rowByteCounts,
		final long[] nonEmptyDynamicColumns,
		final int index) throws SQLException
	{
		long rowByteCount = 0;
		long nonEmptyDynamicColumn = 0;

		// Column 1 of the result set is the row id, and columns 2 onward are octet lengths in
		// dynamicLengthColumns order, so column i maps to bit and flag i-2. For example, lengths 0
		// and 12 give mask 0b10.
		for (int i = 2, columnCount = resultSet.getMetaData().getColumnCount(); i <= columnCount; i++)
		{
			int octetLength = resultSet.getInt(i);

			// For a single-character column label, a length of 0 or 1 counts as empty.
			if (resultSet.getMetaData().getColumnLabel(i).length() == 1 && octetLength <= 1)
				octetLength = 0;

			rowByteCount += getDynamicColumnSizeWithoutReferenceSize(dynamicLengthStringColumns[i - 2], octetLength);

			if (octetLength > 0)
				nonEmptyDynamicColumn |= 1L << (i - 2);
		}

		nonEmptyDynamicColumns[index] = nonEmptyDynamicColumn;
		rowByteCounts[index] = rowByteCount;
	}

	private static long getDynamicColumnSizeWithoutReferenceSize(final boolean string, final int octetLength)
	{
		// An empty value costs nothing; text is sized as a String of that many octets, and other
		// values as a byte array.
		if (octetLength == 0)
			return 0L;

		return string
			? MemorySizeUtils.sizeOfString(octetLength)
			: MemorySizeUtils.getSizeOfPrimitiveArray(java.lang.Byte.BYTES, octetLength);
	}

	private static @Nullable long[] getRowIds(final long[] sortedRowIds, final int fromIndex, final int toIndex)
	{
		// The bounds are inclusive: fromIndex 3 and toIndex 7 give 5 rows. Above 20 rows, null is
		// returned and the chunk is described by its range alone.
		final int rowCount = toIndex - fromIndex + 1;

		if (rowCount > 20)
			return null;

		return Clasz.longs.copyOfArrayRange(sortedRowIds, fromIndex, rowCount);
	}

	public void chunk(final @Nullable String taskRunId, final RowIdSet allRows) throws Exception
	{
		// Only the count is reset, so an empty input leaves zero chunks.
		clearChunks();

		if (allRows.isEmpty())
			return;

		processRowCount = 0;
		targetRowCount = allRows.size();

		try
		{
			final RowIdSet[] targetRows;

			// The grouping reads knownRows, so this lock keeps other code holding the same lock
			// from changing it meanwhile.
			synchronized (knownRows)
			{
				targetRows = RowSetChunkerUtils.insertBreaksForSkippedRowsAndMaxRows(
					allRows,
					knownRows,
					knownRowsOnlyFilledPerDatabaseIntId,
					20,
					MAX_CHUNK_ROW_COUNTS);
			}

			chunk(taskRunId, targetRows);

			assert ObjectArrayUtils.allMatch(
				targetRows,
				v -> allRows.getRange().contains(v.getRange()));
		}
		finally
		{
			// The progress counters read 0 once chunking has finished or failed.
			processRowCount = 0;
			targetRowCount = 0;
		}
	}

	private void chunk(final @Nullable String taskRunId, final RowIdSet[] targetRows) throws Exception
	{
		if (dynamicLengthColumns.length == 0)
		{
			ObjectArrayUtils.forEach(targetRows, this::chunkFixedSizedRows);
		}
		else
		{
			// Chunk additionally on byte size of the variable length columns. Note that clob/text columns can be big, so
			// we have to chunk on maximum row size.
			ObjectArrayUtils.forEach(targetRows, t ->
			{
				// A group whose worst-case size fits becomes one chunk without a query: with a
				// maximum row size of 4096 bytes, up to 512 rows qualify. Long.MAX_VALUE is
				// treated as unbounded, so such groups are always measured.
				if (maxRowByteCount != Long.MAX_VALUE && t.size() <= (MAX_CHUNK_BYTE_COUNTS / maxRowByteCount))
				{
					add(
						t.getRange(),
						t.size() <= 20 ? t.toSortedArray() : null,
						t.size(),
						t.size() * maxRowByteCount,
						-1);
				}
			});

			if (executorService == null)
			{
				ObjectArrayUtils.forEach(targetRows, t ->
				{
					// This condition is the exact complement of the one above, so each group is
					// handled exactly once.
					if (maxRowByteCount == Long.MAX_VALUE || t.size() > (MAX_CHUNK_BYTE_COUNTS / maxRowByteCount))
					{
						final TripleBox<long[], long[], long[]> v = getRowsIdsAndRowByteCounts(taskRunId, t);
						chunkDynamicSizedRows(v.getValue0(), v.getValue1(), v.getValue2());
					}
				});
			}
			else
			{
				try (final CloseableCompletionService<TripleBox<long[], long[], long[]>> chunker = new CloseableCompletionService<>(
					executorService,
					!(dataSource instanceof OracleExtendedDataSource)))
				{
					ObjectArrayUtils.forEach(targetRows, t ->
					{
						if (maxRowByteCount == Long.MAX_VALUE || t.size() > (MAX_CHUNK_BYTE_COUNTS / maxRowByteCount))
							chunker.submit(() -> getRowsIdsAndRowByteCounts(taskRunId, t));
					});

					// Results are taken in completion order, so chunks from measured groups are
					// appended in the order their queries finish, not by row id.
					for (int i = 0, submitCount = chunker.submitCount(); i < submitCount; i++)
					{
						final TripleBox<long[], long[], long[]> v = chunker.take();
						chunkDynamicSizedRows(v.getValue0(), v.getValue1(), v.getValue2());
					}
				}
			}
		}
	}

	private void chunkFixedSizedRows(final RowIdSet t)
	{
		// Rows per chunk: at 100 bytes per row this is 20,971, so 50,000 rows become chunks of
		// 20,971, 20,971 and 8,058. The minimum of 1 keeps the loop advancing when a single row
		// exceeds the limit.
		final int chunkRowCount = Math.max(1, (int)(MAX_CHUNK_BYTE_COUNTS / fixedColumnsRowByteCount));
		final long[] sortedRowIds = t.toSortedArray();

		for (int i = 0; i < sortedRowIds.length; i += chunkRowCount)
		{
			final int rowCount = Math.min(sortedRowIds.length - i, chunkRowCount);
			add(
				LongRange.create(sortedRowIds[i], sortedRowIds[i + rowCount - 1]),
				getRowIds(sortedRowIds, i, i + rowCount - 1),
				rowCount,
				rowCount * fixedColumnsRowByteCount,
				-1);
		}
	}

	private TripleBox<long[], long[], long[]> getRowsIdsAndRowByteCounts(
		final @Nullable String taskRunId,
		final RowIdSet t) throws SQLException
	{
		final String sql;

		// Up to 20 rows, the query with that many placeholders is used; larger groups query their
		// min to max range, and the reader drops ids outside the group.
		if (t.size() > 20)
			sql = FewsSqlUtils.decorateSqlWithNumberOfRows(octetLengthSql[0], t.size());
		else
			sql = octetLengthSql[t.size()];

		return dataSource.parse(sql, preparedStatement ->
		{
			final ExtendedPreparedStatement stmt = preparedStatement;

			if (t.size() <= 20)
			{
				final long[] sortedRowIds = t.toSortedArray();

				for (int i = 0; i < sortedRowIds.length; i++)
					stmt.setLong(i + 1, sortedRowIds[i]);

				stmt.setFetchSize(0);
			}
			else
			{
				stmt.setLong(1, t.getMin());
				stmt.setLong(2, t.getMax());
			}

			int synchLevels = 0;
			// The parameter index advances only for filters that are present, in the same order in
			// which buildOctetLengthSql appends their clauses.
			if (filter.getSynchLevel() != -1)
				stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getSynchLevel());

			if (filter.getFirstIgnoredSynchLevel() != -1)
				stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getFirstIgnoredSynchLevel());

			if (filter.getSecondIgnoredSynchLevel() != -1)
				stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels), filter.getSecondIgnoredSynchLevel());

			if (filter.isForecastTriggered())
				stmt.setString("taskRunId", taskRunId);
		}, resultSet -> getRowsIdsAndRowByteCounts(resultSet, t));
	}

	private TripleBox<long[], long[], long[]> getRowsIdsAndRowByteCounts(
		final ExtendedResultSet resultSet,
		final RowIdSet includeRows) throws SQLException
	{
		long[] rowIds = Clasz.longs.newArray(10);
		long[] rowByteCounts = Clasz.longs.newArray(10);
		long[] nonEmptyDynamicColumns = Clasz.longs.newArray(10);

		int i = 0;

		while (resultSet.next())
		{
			final long rowId = resultSet.getLong(1);

			// Range queries also return ids inside the range that do not belong to this group;
			// they are skipped.
			if (!includeRows.contains(rowId))
				continue;

			rowIds = Clasz.longs.ensureCapacity(rowIds, i + 1);
			rowIds[i] = rowId;

			rowByteCounts = Clasz.longs.ensureCapacity(rowByteCounts, i + 1);
			nonEmptyDynamicColumns = Clasz.longs.ensureCapacity(nonEmptyDynamicColumns, i + 1);
			setRowByteCountAndNonEmptyDynamicColumns(resultSet, rowByteCounts, nonEmptyDynamicColumns, i);

			// This method can run on executor threads at the same time, so the shared counter is
			// updated under the lock. Each row is estimated as one long plus one int per dynamic
			// column.
			synchronized (this)
			{
				networkBytes += Long.BYTES + dynamicLengthColumns.length * Integer.BYTES;
			}
			i++;
		}

		// Rows are sorted by id, with their byte counts and masks reordered alongside, before
		// being trimmed to the number read.
		SortUtils.sort(rowIds, 0, i, new long[][]{rowByteCounts, nonEmptyDynamicColumns});

		return new TripleBox<>(
			Clasz.longs.resizeArray(rowIds, i),
			Clasz.longs.resizeArray(rowByteCounts, i),
			Clasz.longs.resizeArray(nonEmptyDynamicColumns, i));
	}

	private void chunkDynamicSizedRows(
		final long[] rowIds,
		final long[] rowByteCounts,
		final long[] nonEmptyDynamicColumns)
	{
		assert rowIds.length == rowByteCounts.length;

		if (rowIds.length == 0)
			return;

		// processRowCount counts each measured row exactly once: the first one here and the rest
		// inside the loop.
		processRowCount++;

		int chunkIndex = 0;
		long chunkSize = rowByteCounts[0];
		long nonEmptyDynamicColumn = nonEmptyDynamicColumns[chunkIndex];

		for (int i = 1; i < rowIds.length; i++)
		{
			processRowCount++;

			final long rowByteCount = rowByteCounts[i];
			final int chunkRowCount = i - chunkIndex;
			// Overhead of one object array per dynamic column found non-empty so far, sized for
			// the rows already in the chunk.
			final long shallowSize = getNonEmptyDynamicColumnShallowSizeOfObjectArrays(
				nonEmptyDynamicColumn,
				chunkRowCount);

			// Greedy packing: a row joins the current chunk while the total stays within the
			// limit. With 1,000,000-byte rows and small overhead, rows 0 and 1 fit together
			// (2,000,000 <= 2,097,152), while row 2 closes that chunk and starts the next one.
			if (chunkSize + rowByteCount + shallowSize <= MAX_CHUNK_BYTE_COUNTS)
			{
				nonEmptyDynamicColumn |= nonEmptyDynamicColumns[i];
				chunkSize += rowByteCount;
				continue;
			}

			// The closed chunk covers rows chunkIndex to i-1; row i starts a new chunk, so a
			// single row over the limit still forms its own chunk.
			add(
				LongRange.create(rowIds[chunkIndex], rowIds[i - 1]),
				getRowIds(rowIds, chunkIndex, i - 1),
				chunkRowCount,
				chunkSize + shallowSize,
				nonEmptyDynamicColumn);

			chunkIndex = i;
			chunkSize = rowByteCount;
			nonEmptyDynamicColumn = nonEmptyDynamicColumns[i];
		}

		// The last open chunk always holds at least one row and is added after the loop.
		final int chunkRowCount = rowIds.length - chunkIndex;
		final long shallowSize = getNonEmptyDynamicColumnShallowSizeOfObjectArrays(
			nonEmptyDynamicColumn,
			chunkRowCount);

		add(
			LongRange.create(rowIds[chunkIndex], rowIds[rowIds.length - 1]),
			getRowIds(rowIds, chunkIndex, rowIds.length - 1),
			chunkRowCount,
			chunkSize + shallowSize,
			nonEmptyDynamicColumn);
	}

	private long getNonEmptyDynamicColumnShallowSizeOfObjectArrays(
		final long nonEmptyDynamicColumns,
		final int length)
	{
		// -1 stands for every dynamic column.
		final int bitCount = (nonEmptyDynamicColumns == -1
			? dynamicLengthColumns.length
			: Long.bitCount(nonEmptyDynamicColumns));

		return bitCount * MemorySizeUtils.getShallowSizeOfObjectArray(length);
	}

	private void clearChunks()
	{
		size = 0;
	}

	private @Nullable String buildOctetLengthSql(final int rowCount)
	{
		// Without dynamic columns no query is needed, and chunk takes the fixed-size path.
		if (dynamicLengthColumns.length == 0)
			return null;

		final StringBuilder sb = new StringBuilder("SELECT [globalRowId][localIntId], ");

		sb.append(TextUtils.join(
			dynamicLengthColumns,
			v -> "OCTET_LENGTH(" + v.toLowerCase() + ") AS " + v.toLowerCase(),
			',',
			(char)0));

		sb.append(" FROM ").append(filter.getTable());
		sb.append(" WHERE [globalRowId][localIntId]");

		// rowCount 0 means a range bound to min and max, 1 means a single equality, and otherwise
		// an IN list with rowCount placeholders.
		if (rowCount == 0)
			sb.append(" BETWEEN ? AND ?");
		else if (rowCount == 1)
			sb.append("=?");
		else
			sb.append(" IN(").append(TextUtils.join(QUESTION_MARKS, 0, rowCount, ", ")).append(") ");

		// The order of these clauses must match the order in which getRowsIdsAndRowByteCounts
		// binds their parameters.
		if (filter.getSynchLevel() != -1)
			sb.append(" AND synchLevel=?");

		if (filter.getFirstIgnoredSynchLevel() != -1)
			sb.append(" AND synchLevel<>?");

		if (filter.getSecondIgnoredSynchLevel() != -1)
			sb.append(" AND synchLevel<>?");

		if (filter.isForecastTriggered())
			sb.append(" AND taskRunId=?");

		return sb.toString();
	}

	long getNetworkBytes()
	{
		return networkBytes;
	}
}
