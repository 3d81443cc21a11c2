/*
 * Splits a sorted list of global row ids from one table into chunks that each stay within a byte
 * budget, recording per chunk its id range, its row count, an estimated byte count and, for small
 * chunks, the ids themselves. When the table has no variable-length columns, chunks are cut by
 * fixed row size alone. Otherwise ranges small enough under the worst-case row size are taken as
 * they are, and larger ranges are queried for per-row OCTET_LENGTH values, sequentially or on the
 * executor, and packed greedily. Each chunk call replaces the previous result, which is then read
 * through the size, get and to methods.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

public class RowSetChunker
{
	/**
	 * Divided by 5,000 this gives 20, the largest id list bound as individual placeholders and
	 * kept per chunk.
	 */
	private static final int MAX_CHUNK_ROW_COUNTS = 100000;
	/**
	 * 2^21 = 2,097,152 bytes, the estimated memory size a chunk may reach.
	 */
	public static final long MAX_CHUNK_BYTE_COUNTS = (long)Math.pow(2, 21);

	/**
	 * Twenty "?" strings, joined to build IN lists of 2 to 20 placeholders.
	 */
	private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(MAX_CHUNK_ROW_COUNTS/5000, ()->"?");
	private final ExecutorService executorService;
	private final ExtendedDataSource dataSource;
	private final MemoryResultSetMetaData metaData;
	private final ChannelFilter filter;
	private final long fixedColumnsRowByteCount;
	private final long maxRowByteCount;
	private final String[] dynamicLengthColumns;

	/**
	 * Entry 0 selects a BETWEEN range, entry 1 a single id, entry n (2..20) an IN list of n ids;
	 * all are null when there are no dynamic-length columns.
	 */
	private final String[] octetLengthSql = new String[21];
	private LongRange[] rowIdRanges = LongRange.clasz.emptyArray();
	private long[][] chunkRowIds = Clasz.longArrays.emptyArray();
	private int[] chunkRowCounts = Clasz.ints.emptyArray();
	private long[] chunkByteCounts = Clasz.longs.emptyArray();
	private final RowIdSet knownRows;
	/**
	 * Estimated bytes read by the octet-length queries; it is never reset, so it accumulates over
	 * all chunk calls.
	 */
	private long networkBytes = 0l;
	private long processRowCount = 0;
	private long targetRowCount = 0;
	private int size = 0;

	public RowSetChunker(ExecutorService executorService, ExtendedDataSource dataSource, MemoryResultSetMetaData metaData,
	                     ChannelFilter filter, RowIdSet knownRows) throws SQLException
	{
		this.executorService = executorService;
		this.dataSource = dataSource;
		this.metaData = metaData;
		this.filter = filter;
		this.fixedColumnsRowByteCount = SqlUtils.getFixedColumnsRowSize(metaData, SqlUtils.SizeMethod.MEMORY);
		this.maxRowByteCount = SqlUtils.getMaxRowSize(metaData, SqlUtils.SizeMethod.MEMORY);
		this.dynamicLengthColumns = SqlUtils.getDynamicLengthColumns(metaData, SqlUtils.SizeMethod.MEMORY);
		this.knownRows = knownRows;
		// Must run after filter and dynamicLengthColumns are assigned, since buildOctetLengthSql
		// reads both.
		for (int i = 0;i<octetLengthSql.length;i++)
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

	/**
	 * Appends one chunk to four index-aligned arrays; rowIds is null for chunks of more than 20
	 * rows.
	 */
	private void add(LongRange range, long[] rowIds, int rowCount, long byteCount)
	{
		rowIdRanges = LongRange.clasz.ensureCapacity(rowIdRanges, size + 1);
		chunkRowIds = Clasz.longArrays.ensureCapacity(chunkRowIds, size + 1);
		chunkRowCounts = Clasz.ints.ensureCapacity(chunkRowCounts, size + 1);
		chunkByteCounts = Clasz.longs.ensureCapacity(chunkByteCounts, size + 1);
		rowIdRanges[size] = range;
		chunkRowIds[size] = rowIds;
		chunkRowCounts[size] = rowCount;
		chunkByteCounts[size] = byteCount;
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
		// The to methods return copies trimmed to size, while the indexed getters read the live
		// arrays.
		return LongRange.clasz.copyOfArrayRange(rowIdRanges, 0, size);
	}

	public long[][] toChunkRowIds()
	{
		return  Clasz.longArrays.copyOfArrayRange(chunkRowIds, 0, size);
	}

	public int[] toChunkRowCounts()
	{
		return  Clasz.ints.copyOfArrayRange(chunkRowCounts, 0, size);
	}

	public LongRange getRowIdRange(int index)
	{
		return rowIdRanges[index];
	}

	public long[] getChunkRowIds(int index)
	{
		return chunkRowIds[index];
	}

	public int getChunkRowCount(int index)
	{
		return chunkRowCounts[index];
	}

	public long getChunkSize(int index)
	{
		return chunkByteCounts[index];
	}

	private long getRowByteCount(ExtendedResultSet resultSet) throws SQLException
	{
		// An AtomicLong is used because the lambda cannot assign to a local variable.
		final AtomicLong sizeSum = new AtomicLong();
		// Not all columns are dynamic, int() columns can also be included. Iterate over all dynamic columns.
		metaData.forEachColumnWhere(column->SqlUtils.isColumnSizeDynamic(metaData, column), column ->{
			sizeSum.addAndGet(getColumnSize(resultSet, column));
		});
		return fixedColumnsRowByteCount + sizeSum.get();
	}

	private long getColumnSize(ExtendedResultSet resultSet, int column) throws SQLException
	{
		// The column holds the OCTET_LENGTH alias from the query, so this int is a byte length
		// that is turned into an in-memory size estimate for a string or a LOB.
		int value = resultSet.getInt(metaData.getColumnLabel(column));
		if(SqlUtils.isTextColumn(metaData.getColumnType(column)))
			return MemorySizeUtils.sizeOfString(value);
		return MemorySizeUtils.getSizeOfPrimitiveArray(1, SqlUtils.getLobSize(value));
	}

	public void chunk(final String taskRunId, RowIdSet rowIds) throws Exception
	{
		chunk(taskRunId, rowIds.toSortedArray(), rowIds.toRanges());
	}

	public void chunk(String taskRunId, long[] rowIds) throws Exception
	{
		size = 0;
		if (rowIds.length == 0)
			return;
		// rowIds must be sorted ascending, since the first and last elements become the range
		// bounds and binarySearch is used below.
		final LongRange range = LongRange.create(rowIds[0], rowIds[rowIds.length-1]);
		chunk(taskRunId, rowIds, new LongRange[]{range});
	}

	private void chunk(String taskRunId, long[] rowIds, LongRange[] ranges) throws Exception
	{
		size = 0;
		if (rowIds.length == 0)
			return;
		//Order is important for binarySearch
		final LongRange[][] rangeChunks = new LongRange[ranges.length][];
		for(int i=0;i < ranges.length;i++)
		{
			LongRange range = ranges[i];
			int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
			int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());
			synchronized (knownRows) // Not thread safe access knownRows
			{
				// RowSetChunkerUtils splits the index span of each input range into sub-ranges,
				// given knownRows and the limits 20 and 100,000; knownRows is locked because other
				// threads share it.
				rangeChunks[i] = RowSetChunkerUtils.toRanges(rowIds, fromIndex, toIndex - fromIndex + 1, knownRows, MAX_CHUNK_ROW_COUNTS/5_000, MAX_CHUNK_ROW_COUNTS);
			}
		}
		final LongRange[] joinedRanges = LongRange.clasz.join(rangeChunks);
		if (dynamicLengthColumns.length == 0)
		{
			// Without dynamic columns every row has the same size, so no database query is needed.
			ObjectArrayUtils.forEach(joinedRanges, r -> chunkFixedSizedRows(rowIds, r));
			return;
		}

		targetRowCount = rowIds.length;
		ObjectArrayUtils.forEach(joinedRanges, range->{
			final int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
			final int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());
			final int rowCount = getRowCount(rowIds, fromIndex, toIndex);
			// Ranges whose worst case fits are added directly: with maxRowByteCount 4,096, up to
			// 2,097,152 / 4,096 = 512 rows, estimated at 4,096 bytes each.
			if (rowCount <= MAX_CHUNK_BYTE_COUNTS/maxRowByteCount)
				add(range, getRowIds(rowIds, fromIndex, toIndex), rowCount, maxRowByteCount * rowCount);
		});

		// With no executor the larger ranges are queried and chunked one after another on this
		// thread.
		if(executorService == null)
		{
			ObjectArrayUtils.forEach(joinedRanges, range->{
				final int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
				final int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());
				if (getRowCount(rowIds, fromIndex, toIndex) > MAX_CHUNK_BYTE_COUNTS/maxRowByteCount) { // Since maxRowByteCount > 1, the filtering here is valid
					final Box rowsIdsAndRowByteCounts = getRowsIdsAndRowByteCounts(taskRunId, range, rowIds);
					chunkDynamicSizedRows((long[]) rowsIdsAndRowByteCounts.getObject0(), (long[]) rowsIdsAndRowByteCounts.getObject1());
				}
			});
			processRowCount=0;
			targetRowCount=0;
			return;
		}

		// Each larger range becomes one query task; chunkDynamicSizedRows and add still run only
		// on this thread, in the take loop.
		try (CloseableCompletionService<Box<long[],long[]>> completionService = new CloseableCompletionService<>(executorService, !(dataSource instanceof OracleExtendedDataSource)))
		{
			ObjectArrayUtils.forEach(joinedRanges, range->{
				final int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
				final int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());
				if (getRowCount(rowIds, fromIndex, toIndex) > MAX_CHUNK_BYTE_COUNTS/maxRowByteCount) { // Since maxRowByteCount > 1, the filtering here is valid
					completionService.submit(()->getRowsIdsAndRowByteCounts(taskRunId, range, rowIds));
				}
			});
			final int submitCount = completionService.submitCount();
			for (int i = 0; i < submitCount; i++)
			{
				// Results arrive in completion order, so chunks from queried ranges are appended
				// in that order rather than by row id.
				Box<long[],long[]> box = completionService.take();
				chunkDynamicSizedRows(box.getObject0(), box.getObject1());
			}
		}
		finally
		{
			// The progress counters are meaningful only while chunking is under way and are
			// cleared when it ends, including on failure.
			processRowCount=0;
			targetRowCount=0;
		}
	}

	private static long[] getRowIds(long[] rowIds, int fromIndex, int toIndex)
	{
		final int count = toIndex - fromIndex + 1;
		// Larger chunks keep only their range; callers get null for their ids.
		if(count > MAX_CHUNK_ROW_COUNTS/5_000)
			return null;
		return Clasz.longs.copyOfArrayRange(rowIds, fromIndex, count);
	}

	private static int getRowCount(long[] rowIds, int fromIndex, int toIndex)
	{
		return toIndex - fromIndex + 1;
	}

	private void chunkFixedSizedRows(final long[] rowIds, LongRange range)
	{
		// With a fixed row size of 100 bytes this gives 20,971 rows, so a 50,000-row range yields
		// chunks of 20,971, 20,971 and 8,058 rows.
		final int maxRowsPerChunk = Math.max(1, (int) (MAX_CHUNK_BYTE_COUNTS/fixedColumnsRowByteCount));
		final int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
		final int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());

		for (int i=fromIndex;i <= toIndex;i += maxRowsPerChunk)
		{
			final int chunkRows = Math.min(toIndex-i+1, maxRowsPerChunk);
			add(LongRange.create(rowIds[i], rowIds[i+chunkRows-1]), getRowIds(rowIds, i, i + chunkRows-1), chunkRows, fixedColumnsRowByteCount * chunkRows);
		}
	}

	private Box<long[],long[]> getRowsIdsAndRowByteCounts(final String taskRunId, LongRange range, long[] rowIds) throws SQLException
	{

		final int fromIndex = Arrays.binarySearch(rowIds, range.getMinInt());
		final int toIndex = Arrays.binarySearch(rowIds, range.getMaxInt());
		final int rowCount = toIndex - fromIndex + 1;

		final String sql;
		// More than 20 ids use the BETWEEN template with the row count passed to
		// decorateSqlWithNumberOfRows; otherwise the template with exactly rowCount placeholders
		// is used.
		if(rowCount > MAX_CHUNK_ROW_COUNTS/5_000)
			 sql = FewsSqlUtils.decorateSqlWithNumberOfRows(octetLengthSql[0], rowCount);
		else
			sql = octetLengthSql[rowCount];
		// Ids or range bounds fill the leading positional parameters; the filter values are bound
		// by name afterwards.
		return dataSource.parse(sql, ps->{
			if(rowCount <= MAX_CHUNK_ROW_COUNTS/5_000)
				for(int i=0;i < rowCount;i++)
					ps.setLong(i + 1, rowIds[fromIndex + i]);
			else
			{
				ps.setLong(1, range.getMinInt());
				ps.setLong(2, range.getMaxInt());
			}
			if(filter.getSynchLevel()!=-1)
				ps.setInt("synchLevel", filter.getSynchLevel());
			if(filter.getFirstIgnoredSynchLevel()!=-1)
				ps.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
			if(filter.getSecondIgnoredSynchLevel()!=-1)
				ps.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
			if(filter.isForecastTriggered())
				ps.setString("taskRunId", taskRunId);
		}, rs->{
			return getRowsIdsAndRowByteCounts(rs, rowIds);
		});
	}


	private Box<long[],long[]> getRowsIdsAndRowByteCounts(ExtendedResultSet rs, long[] rowIds) throws SQLException
	{
		long[] dest = Clasz.longs.newArray(10);
		long[] byteCounts = Clasz.longs.newArray(10);
		int size = 0;
		int searchIndex = -1;
		while(rs.next())
		{
			final long currentId = rs.getLong(1);
			// A BETWEEN query can return ids outside the requested list, so rows not found in
			// rowIds are skipped; the previous result is passed as the last argument.
			searchIndex = LongArrayUtils.binarySearch(rowIds, 0, rowIds.length, currentId, searchIndex);
			if(searchIndex < 0)
				continue;
			dest = Clasz.longs.ensureCapacity(dest, size + 1);
			dest[size] = currentId;
			byteCounts = Clasz.longs.ensureCapacity(byteCounts, size + 1);
			byteCounts[size] = getRowByteCount(rs);
			// Called from executor threads, so the shared counter is updated under the object's
			// lock.
			synchronized (this)
			{
				this.networkBytes += 8 + dynamicLengthColumns.length * 4;
			}
			size++;
		}
		// The row ids are sorted together with byteCounts so that both stay aligned for
		// chunkDynamicSizedRows.
		SortUtils.sort(dest, 0, size, new long[][]{byteCounts}); // Need to sort because not sorted
		return new Box(Clasz.longs.resizeArray(dest, size), Clasz.longs.resizeArray(byteCounts, size));
	}

	private void chunkDynamicSizedRows(long[] rowIds, long[] rowByteCounts)
	{
		assert rowIds.length==rowByteCounts.length;
		if (rowIds.length == 0)
			return;
		processRowCount++;

		// Greedy packing: a row joins the open chunk while the total stays within 2,097,152; sizes
		// 1,000,000, 1,000,000 and 200,000 give a chunk of two rows (2,000,000) and then a new
		// chunk starting at 200,000. A single oversized row forms its own chunk.
		long byteCount = rowByteCounts[0];
		int fromIndex = 0;
		for (int i=1;i < rowIds.length;i++)
		{
			processRowCount++;
			final long rowByteCount = rowByteCounts[i];
			if(byteCount + rowByteCount <= MAX_CHUNK_BYTE_COUNTS)
				byteCount += rowByteCount;
			else
			{
				add(LongRange.create(rowIds[fromIndex], rowIds[i - 1]), getRowIds(rowIds, fromIndex, i - 1), i-fromIndex, byteCount);
				fromIndex = i;
				byteCount = rowByteCount;
			}
		}
		// The last open chunk is never closed inside the loop, so it is added here.
		add(LongRange.create(rowIds[fromIndex], rowIds[rowIds.length - 1]), getRowIds(rowIds, fromIndex, rowIds.length - 1), rowIds.length-fromIndex, byteCount);
	}

	private String buildOctetLengthSql(int rowCount)
	{
		// Without dynamic columns chunk never queries, so no template is needed.
		if(dynamicLengthColumns.length == 0)
			return null;
		final StringBuilder sql = new StringBuilder("SELECT [globalRowId][localIntId], ");
		sql.append(TextUtils.join(dynamicLengthColumns, s->"OCTET_LENGTH(" + s.toLowerCase() + ") AS " + s.toLowerCase(), ',', '\0'));
		sql.append(" FROM ");
		sql.append(filter.getTable());
		sql.append(" WHERE [globalRowId][localIntId]");
		// rowCount selects the template shape that getRowsIdsAndRowByteCounts binds to: 0 gives
		// BETWEEN, 1 gives equality, and 2 to 20 give an IN list.
		if(rowCount == 0)
			sql.append(" BETWEEN ? AND ?");
		else if(rowCount == 1)
			sql.append("=?");
		else
			sql.append(" IN(" + TextUtils.join(QUESTION_MARKS,0,rowCount,", ")  + ") ");

		// These conditions are appended under the same filter checks used when binding, so the
		// placeholders and the bound values line up.
		if(filter.getSynchLevel()!=-1)
			sql.append(" AND synchLevel=?");
		if(filter.getFirstIgnoredSynchLevel()!=-1)
			sql.append(" AND synchLevel<>?");
		if(filter.getSecondIgnoredSynchLevel()!=-1)
			sql.append(" AND synchLevel<>?");
		if(filter.isForecastTriggered())
			sql.append(" AND taskRunId=?");
		return sql.toString();
	}

	public long getNetworkBytes()
	{
		return networkBytes;
	}
}
