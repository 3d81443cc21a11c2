/*
 * Splits a set of row ids from one filtered table into chunks whose estimated in-memory size stays
 * within MAX_CHUNK_BYTE_COUNTS. The public chunk method first breaks the set into sub-sets with
 * RowSetChunkerUtils, then sizes each one. Tables without dynamic-length columns are sized from
 * the fixed row size. Otherwise a sub-set that fits even at the maximum row size is added
 * directly, and the rest are sized from per-row OCTET_LENGTH queries, optionally run in parallel
 * on the executor. Each chunk goes into parallel arrays (range, up to 20 ids, row count, byte
 * estimate, non-empty column bits) that are read back by index below size(); every chunk call
 * starts these over.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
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

public class RowSetChunker {
    public static final int MAX_CHUNK_ROW_COUNTS = 100_000;
    /**
     * Byte budget for one chunk; dynamic-row estimates include the object-array overhead of
     * non-empty columns as well as the row data.
     */
    public static final long MAX_CHUNK_BYTE_COUNTS = 2097152L;

    /**
     * Placeholder pool for IN lists of at most 20 parameters; buildOctetLengthSql joins a prefix
     * of it.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    private final ExecutorService executorService;
    private final ExtendedDataSource dataSource;
    private final MemoryResultSetMetaData metaData;
    private final ChannelFilter filter;
    private final long fixedColumnsRowByteCount;
    private final long maxRowByteCount;
    private final String[] dynamicLengthColumns;
    private final boolean[] dynamicLengthStringColumns;
    /**
     * Length queries indexed by parameter count: index 0 is the BETWEEN range form, 1 the
     * single-id form, and 2 to 20 the IN-list form.
     */
    private final String[] octetLengthSql = new String[21];

    /**
     * These five arrays run in parallel and are grown by add; only entries below size are valid,
     * and later entries may be left over from an earlier chunk call.
     */
    private LongRange[] rowIdRanges = LongRange.clasz.emptyArray();
    private long[][] chunkRowIds = Clasz.longArrays.emptyArray();
    private int[] chunkRowCounts = Clasz.ints.emptyArray();
    private long[] chunkByteCounts = Clasz.longs.emptyArray();
    /**
     * Per-chunk bit field where bit i means dynamicLengthColumns[i] has a non-empty value in some
     * row; -1 means all dynamic columns are non-empty.
     */
    private long[] chunkNonEmptyDynamicColumns = Clasz.longs.emptyArray();
    private final RowIdSet knownRows;
    private final boolean knownRowsOnlyFilledPerDatabaseIntId;
    /**
     * Written from getRowsIdsAndRowByteCounts, which may run on executor threads, so every access
     * locks this.
     */
    private long networkBytes = 0;

    /**
     * Progress counters that are only non-zero while chunk(String, RowIdSet) runs; its finally
     * block resets them.
     */
    private long processRowCount = 0L;
    private long targetRowCount = 0L;

    private int size = 0;

    /**
     * Derives the fixed and maximum row sizes from the metadata and collects dynamic-length
     * columns (field size below zero) together with whether each is text. A maxRowByteCount of
     * Long.MAX_VALUE is treated later as having no usable upper bound. The order of
     * dynamicLengthColumns fixes both the bit positions and the column order of the length
     * queries, so those must stay in step.
     */
    public RowSetChunker(ExecutorService executorService, ExtendedDataSource dataSource, MemoryResultSetMetaData metaData, ChannelFilter filter, RowIdSet knownRows, boolean knownRowsOnlyFilledPerDatabaseIntId, int maxInSqlCount) throws SQLException {
        this.executorService = executorService;
        this.dataSource = dataSource;
        this.metaData = metaData;
        this.filter = filter;

        this.fixedColumnsRowByteCount = SqlUtils.getFixedColumnsRowSize(metaData, SqlUtils.SizeMethod.MEMORY);
        this.maxRowByteCount = SqlUtils.getMaxRowSize(metaData, SqlUtils.SizeMethod.MEMORY);

        ArrayBuilder<String> dynamicLengthColumnsBuilder = Clasz.strings.newArrayBuilder();
        BooleanArrayBuilder dynamicLengthStringColumnsBuilder = Clasz.booleans.newArrayBuilder();
        for (int i = 1, count = metaData.getColumnCount(); i <= count; i++) {
            if (SqlUtils.getFieldSize(metaData, i, SqlUtils.SizeMethod.MEMORY) < 0) {
                dynamicLengthColumnsBuilder.add(metaData.getColumnName(i));
                dynamicLengthStringColumnsBuilder.add(SqlUtils.isTextColumn(metaData.getColumnType(i)));
            }
        }
        dynamicLengthColumns = dynamicLengthColumnsBuilder.build();
        // each dynamic length column gets one bit in a long bit field
        assert dynamicLengthColumns.length <= 64;
        dynamicLengthStringColumns = dynamicLengthStringColumnsBuilder.build();
        this.knownRows = knownRows;
        this.knownRowsOnlyFilledPerDatabaseIntId = knownRowsOnlyFilledPerDatabaseIntId;
        // This must run after dynamicLengthColumns is built, because buildOctetLengthSql reads it
        // and the filter.
        for (int inSqlCount = 0; inSqlCount < octetLengthSql.length; inSqlCount++) {
            octetLengthSql[inSqlCount] = buildOctetLengthSql(inSqlCount);
        }
    }

    public MemoryResultSetMetaData getMetaData() {
        return metaData;
    }

    public ChannelFilter getFilter() {
        return filter;
    }


    /**
     * Appends one chunk, growing each array to at least size + 1. A mask with a bit for every
     * dynamic column is stored as -1: with 3 dynamic columns, 0b111 becomes -1, while 0b101 is
     * kept as it is.
     */
    private void add(LongRange rowIdRange, long[] rowIds, int rowCount, long estimatedMemoryUsage, long nonEmptyColumns) {
        rowIdRanges = LongRange.clasz.ensureCapacity(rowIdRanges, size + 1);
        chunkRowIds = Clasz.longArrays.ensureCapacity(chunkRowIds, size + 1);
        chunkRowCounts = Clasz.ints.ensureCapacity(chunkRowCounts, size + 1);
        chunkByteCounts = Clasz.longs.ensureCapacity(chunkByteCounts, size + 1);
        chunkNonEmptyDynamicColumns = Clasz.longs.ensureCapacity(chunkNonEmptyDynamicColumns, size + 1);
        rowIdRanges[size] = rowIdRange;
        chunkRowIds[size] = rowIds;
        chunkRowCounts[size] = rowCount;
        chunkByteCounts[size] = estimatedMemoryUsage;
        chunkNonEmptyDynamicColumns[size] = Long.bitCount(nonEmptyColumns) == dynamicLengthColumns.length ? -1 : nonEmptyColumns;
        size++;
    }

    public int size() {
        return size;
    }

    public long getProcessRowCount() {
        return processRowCount;
    }

    public long getTargetRowCount() {
        return targetRowCount;
    }

    /**
     * Returns copies trimmed to size, because the backing arrays may be longer.
     */
    public LongRange[] toRowIdRanges() {
        return LongRange.clasz.copyOfArrayRange(rowIdRanges, 0, size);
    }

    public long[][] toChunkRowIds() {
        return Clasz.longArrays.copyOfArrayRange(chunkRowIds, 0, size);
    }

    public int[] toChunkRowCounts() {
        return Clasz.ints.copyOfArrayRange(chunkRowCounts, 0, size);
    }

    /**
     * The index must be below size(); a larger one may return a stale entry or throw.
     */
    public LongRange getRowIdRange(int index) {
        return rowIdRanges[index];
    }

    /**
     * Null when the chunk holds more than 20 rows; the chunk is then addressed only by its range.
     */
    public long[] getChunkRowIds(int index) {
        return chunkRowIds[index];
    }

    public int getChunkRowCount(int index) {
        return chunkRowCounts[index];
    }

    public long getChunkNonEmptyDynamicColumns(int index) {
        return chunkNonEmptyDynamicColumns[index];
    }

    /**
     * Maps a bit field to upper-cased column names, bit i standing for dynamicLengthColumns[i].
     * With columns A, B, C, bits 0b010 give {"B"}, and bits -1 give all three.
     */
    public Set<String> getNonEmptyDynamicColumns(long bits) {
        Set<String> columns = new HashSet<>();
        for (int i = 0; i < dynamicLengthColumns.length; i++) {
            if (i >= 64 || (bits & (1L << i)) != 0)
                columns.add(dynamicLengthColumns[i].toUpperCase());
        }
        return columns;
    }

    public long getChunkSize(int index) {
        return chunkByteCounts[index];
    }

    /**
     * Reads one result row. Columns from 2 onward are the octet lengths in dynamicLengthColumns
     * order, so column i maps to dynamic column i - 2 and bit i - 2. The stored byte count covers
     * only the values, not their references; chunkDynamicSizedRows adds those through the shallow
     * array size.
     */
    private void setRowByteCountAndNonEmptyDynamicColumns(ExtendedResultSet resultSet, long[] rowByteCounts, long[] nonEmptyDynamicColumns, int index) throws SQLException {
        int dynamicColumnsByteCount = 0;
        long nonEmptyColumns = 0;
        for (int i = 2, p = resultSet.getMetaData().getColumnCount(); i <= p; i++) {
            int size = resultSet.getInt(i);
            if (resultSet.getMetaData().getColumnLabel(i).equalsIgnoreCase("z") && size > 0) {
                System.out.println();
            }
            // A single-character column label with a length of at most 1 is treated as empty: it
            // adds no bytes and sets no bit.
            if (resultSet.getMetaData().getColumnLabel(i).length() == 1 && size <= 1) {
                size = 0;
            }
            dynamicColumnsByteCount += getDynamicColumnSizeWithoutReferenceSize(dynamicLengthStringColumns[i - 2], size);
            if (size > 0) {
                nonEmptyColumns |= (1L << (i - 2));
            }
        }
        nonEmptyDynamicColumns[index] = nonEmptyColumns;
        rowByteCounts[index] = dynamicColumnsByteCount;
    }

    /**
     * A zero length costs nothing. A text length is sized as a String; any other length is sized
     * as a primitive array of that many one-byte elements.
     */
    private static long getDynamicColumnSizeWithoutReferenceSize(boolean textColumn, int size) {
        return size == 0 ? 0 : (textColumn ? MemorySizeUtils.sizeOfString(size) : MemorySizeUtils.getSizeOfPrimitiveArray(1, size));
    }

    /**
     * Keeps explicit ids only for runs of at most 20 rows, the largest IN query. From 5 to 24 is
     * 20 ids and they are returned; from 5 to 25 is 21, so the result is null.
     */
    private static long[] getRowIds(long[] rowIds, int from, int toInclusive) {
        int count = toInclusive - from + 1;
        if (count > 20) return null;
        return Clasz.longs.copyOfArrayRange(rowIds, from, count);
    }

    /**
     * Replaces any earlier result with the chunks for rowSet; an empty set yields zero chunks.
     * Splitting reads knownRows while holding its monitor and breaks sub-sets at 20 and at
     * MAX_CHUNK_ROW_COUNTS rows. If a later step throws, the chunks added so far stay.
     */
    public void chunk(String filterId, RowIdSet rowSet) throws Exception {
        size = 0; // reset

        if (rowSet.isEmpty()) {
            return;
        }

        processRowCount = 0;
        targetRowCount = rowSet.size();
        try {
            RowIdSet[] rowSets;
            synchronized (knownRows) {
                rowSets = RowSetChunkerUtils.insertBreaksForSkippedRowsAndMaxRows(rowSet, knownRows, knownRowsOnlyFilledPerDatabaseIntId, 20, MAX_CHUNK_ROW_COUNTS);
            }
            chunk(filterId, rowSets);
            // Every sub-set must lie inside the range of the input set.
            assert ObjectArrayUtils.allMatch(rowSets, r -> rowSet.getRange().contains(r.getRange()));
        } finally {
            processRowCount = 0;
            targetRowCount = 0;
        }
    }

    /**
     * Without dynamic columns, each sub-set is sized by arithmetic alone. Otherwise a first pass
     * adds the sub-sets that fit at the maximum row size, and a second pass queries the rest.
     * Chunk order therefore puts the cheap sub-sets first, and with an executor the queried ones
     * follow in completion order, not input order.
     */
    private void chunk(String filterId, RowIdSet[] rowSets) throws Exception {
        if (dynamicLengthColumns.length == 0) {
            ObjectArrayUtils.forEach(rowSets, this::chunkFixedSizedRows);
        } else {
            ObjectArrayUtils.forEach(rowSets, set -> {
                if (maxRowByteCount != Long.MAX_VALUE && set.size() <= MAX_CHUNK_BYTE_COUNTS / maxRowByteCount) { // fits in one chunk even at maximum row size, no database call needed
                    // The estimate is the maximum row size times the row count, and -1 marks every
                    // dynamic column as possibly non-empty.
                    add(set.getRange(), set.size() <= 20 ? set.toSortedArray() : null, set.size(), maxRowByteCount * set.size(), -1);
                }
            });
            if (executorService == null) {
                ObjectArrayUtils.forEach(rowSets, set -> {
                    // This condition is the exact opposite of the first pass's, so each sub-set is
                    // handled exactly once.
                    if (maxRowByteCount == Long.MAX_VALUE || set.size() > MAX_CHUNK_BYTE_COUNTS / maxRowByteCount) {
                        TripleBox<long[], long[], long[]> rowIdsAndRowByteCountsAndNonEmptyBits = getRowsIdsAndRowByteCounts(filterId, set);
                        long[] rowIds = rowIdsAndRowByteCountsAndNonEmptyBits.getValue0();
                        long[] rowByteCounts = rowIdsAndRowByteCountsAndNonEmptyBits.getValue1();
                        long[] nonEmptyBits = rowIdsAndRowByteCountsAndNonEmptyBits.getValue2();
                        chunkDynamicSizedRows(rowIds, rowByteCounts, nonEmptyBits);
                    }
                });
            } else {
                // The try-with-resources closes the service even when a task or
                // chunkDynamicSizedRows throws; the flag passed to the constructor differs for
                // Oracle data sources.
                try (CloseableCompletionService<TripleBox<long[], long[], long[]>> service = new CloseableCompletionService<>(executorService, !(dataSource instanceof OracleExtendedDataSource))) {
                    ObjectArrayUtils.forEach(rowSets, set -> {
                        if (maxRowByteCount == Long.MAX_VALUE || set.size() > MAX_CHUNK_BYTE_COUNTS / maxRowByteCount) {
                            service.submit(() -> getRowsIdsAndRowByteCounts(filterId, set));
                        }
                    });
                    // submitCount is read after all submissions, so there is one take for each
                    // submitted query.
                    for (int i = 0, p = service.submitCount(); i < p; i++) {
                        TripleBox<long[], long[], long[]> rowIdsAndRowByteCountsAndNonEmptyBits = service.take();
                        long[] rowIds = rowIdsAndRowByteCountsAndNonEmptyBits.getValue0();
                        long[] rowByteCounts = rowIdsAndRowByteCountsAndNonEmptyBits.getValue1();
                        long[] nonEmptyBits = rowIdsAndRowByteCountsAndNonEmptyBits.getValue2();
                        chunkDynamicSizedRows(rowIds, rowByteCounts, nonEmptyBits);
                    }
                }
            }
        }
    }

    /**
     * Cuts the sorted ids into equal runs. rowsPerChunk is at least 1, so a row larger than the
     * budget still forms its own chunk; with 5 ids and 2 rows per chunk, the chunks hold 2, 2 and
     * 1 rows.
     */
    private void chunkFixedSizedRows(RowIdSet rowSet) {
        int rowsPerChunk = Math.max(1, (int)(MAX_CHUNK_BYTE_COUNTS / fixedColumnsRowByteCount));
        long[] rowIds = rowSet.toSortedArray();
        for (int fromIndex = 0; fromIndex < rowIds.length; fromIndex += rowsPerChunk) {
            int rowCount = Math.min(rowIds.length - fromIndex, rowsPerChunk);
            add(LongRange.create(rowIds[fromIndex], rowIds[fromIndex + rowCount - 1]), getRowIds(rowIds, fromIndex, fromIndex + rowCount - 1), rowCount, fixedColumnsRowByteCount * rowCount, -1);
        }
    }

    /**
     * Above 20 ids it uses the BETWEEN form bound to the set's min and max, so rows in that range
     * but outside the set come back and are dropped by the result reader. Up to 20 ids it uses the
     * exact form whose index equals the set size, and binds each sorted id in order.
     */
    private TripleBox<long[], long[], long[]> getRowsIdsAndRowByteCounts(String filterId, RowIdSet rowIdSet) throws SQLException {
        String sql;
        if (rowIdSet.size() > 20) {
            sql = FewsSqlUtils.decorateSqlWithNumberOfRows(
                    octetLengthSql[0],
                    rowIdSet.size()
            );
        } else {
            sql = octetLengthSql[rowIdSet.size()];
        }

        return dataSource.parse(sql, statement -> {
            if (rowIdSet.size() <= 20) {
                long[] rowIds = rowIdSet.toSortedArray();
                for (int index = 0; index < rowIds.length; index++) {
                    statement.setLong(index + 1, rowIds[index]);
                }
            } else {
                // always use minRowId and maxRowId as a parameters in places of in sql
                statement.setLong(1, rowIdSet.getMin());
                statement.setLong(2, rowIdSet.getMax());
            }

            if (filter.getSynchLevel() != -1) {
                statement.setInt("synchLevel", filter.getSynchLevel());
            }
            if (filter.getFirstIgnoredSynchLevel() != -1) {
                statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
            }
            if (filter.getSecondIgnoredSynchLevel() != -1) {
                statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
            }
            if (filter.isForecastTriggered()) {
                statement.setString("taskRunId", filterId);
            }

        }, rs -> getRowsIdsAndRowByteCounts(rs, rowIdSet));
    }

    /**
     * Collects the ids, byte counts and bit fields of the returned rows that belong to the set,
     * growing the arrays as needed. It then sorts by row id, passing the other two arrays along so
     * they stay aligned, and trims all three to rowCount.
     */
    private TripleBox<long[], long[], long[]> getRowsIdsAndRowByteCounts(ExtendedResultSet resultSet, RowIdSet rowIdSet) throws SQLException {
        long[] rowIds = Clasz.longs.newArray(10);
        long[] rowByteCounts = Clasz.longs.newArray(10);
        long[] nonEmptyBits = Clasz.longs.newArray(10);
        int rowCount = 0;
        int previousRowId = -1;
        while (resultSet.next()) {
            long rowId = resultSet.getLong(1);
            if (!rowIdSet.contains(rowId)) {
                continue;
            }
            rowIds = Clasz.longs.ensureCapacity(rowIds, rowCount + 1);
            rowIds[rowCount] = rowId;
            rowByteCounts = Clasz.longs.ensureCapacity(rowByteCounts, rowCount + 1);
            nonEmptyBits = Clasz.longs.ensureCapacity(nonEmptyBits, rowCount + 1);
            setRowByteCountAndNonEmptyDynamicColumns(resultSet, rowByteCounts, nonEmptyBits, rowCount);

            synchronized (this) {
                networkBytes += 8; // long row id
                // Estimated transfer per row is 8 bytes for the id plus 4 per length column; with
                // 3 dynamic columns that is 20 bytes.
                networkBytes += dynamicLengthColumns.length * 4; // for each length column
            }

            rowCount++;
        }

        SortUtils.sort(rowIds, 0, rowCount, rowByteCounts, nonEmptyBits);
        rowIds = Clasz.longs.resizeArray(rowIds, rowCount);
        rowByteCounts = Clasz.longs.resizeArray(rowByteCounts, rowCount);
        nonEmptyBits = Clasz.longs.resizeArray(nonEmptyBits, rowCount);

        return new TripleBox<>(rowIds, rowByteCounts, nonEmptyBits);
    }

    /**
     * Greedy packing over rows sorted by id. Row i joins the current chunk while the chunk's
     * bytes, plus row i's bytes, plus the array overhead for the chunk's current non-empty columns
     * at its current row count stay within budget. Otherwise the chunk is closed at i - 1 and row
     * i starts a new one. With rows of 0.6 of the budget each, every chunk gets one row. The last
     * chunk is always added, and processRowCount counts each row.
     */
    private void chunkDynamicSizedRows(long[] rowIds, long[] rowByteCounts, long[] nonEmptyDynamicColumns) {
        assert rowIds.length == rowByteCounts.length;
        if (rowIds.length == 0) return;

        processRowCount++;
        long rowByteCountInChunk = rowByteCounts[0];
        int fromIndex = 0;
        long nonEmptyColumnsInChunk = nonEmptyDynamicColumns[0];
        for (int i = 1; i < rowIds.length; i++) {
            processRowCount++;
            long rowByteCount = rowByteCounts[i];
            int rowCountInChunk = i - fromIndex;
            long nonEmptyDynamicColumnShallowSizeOfObjectArrays = getNonEmptyDynamicColumnShallowSizeOfObjectArrays(nonEmptyColumnsInChunk, rowCountInChunk);
            if (rowByteCountInChunk + rowByteCount + nonEmptyDynamicColumnShallowSizeOfObjectArrays <= MAX_CHUNK_BYTE_COUNTS) {
                nonEmptyColumnsInChunk |= nonEmptyDynamicColumns[i];
                rowByteCountInChunk += rowByteCount;
            } else {
                add(LongRange.create(rowIds[fromIndex], rowIds[i - 1]), getRowIds(rowIds, fromIndex, i - 1), rowCountInChunk, rowByteCountInChunk + nonEmptyDynamicColumnShallowSizeOfObjectArrays, nonEmptyColumnsInChunk);
                fromIndex = i;
                rowByteCountInChunk = rowByteCount;
                nonEmptyColumnsInChunk = nonEmptyDynamicColumns[i];
            }
        }
        int rowCountInChunk = rowIds.length - fromIndex;
        long nonEmptyDynamicColumnShallowSizeOfObjectArrays = getNonEmptyDynamicColumnShallowSizeOfObjectArrays(nonEmptyColumnsInChunk, rowCountInChunk);
        add(LongRange.create(rowIds[fromIndex], rowIds[rowIds.length - 1]), getRowIds(rowIds, fromIndex, rowIds.length - 1), rowCountInChunk, rowByteCountInChunk + nonEmptyDynamicColumnShallowSizeOfObjectArrays, nonEmptyColumnsInChunk);
    }

    /**
     * Overhead is the number of non-empty dynamic columns times the shallow size of an object
     * array of rowCount elements, with -1 counting all columns. Bits 0b101 give 2 times the
     * shallow size.
     */
    private long getNonEmptyDynamicColumnShallowSizeOfObjectArrays(long nonEmptyColumnsInChunk, int rowCount) {
        return (nonEmptyColumnsInChunk == -1 ? dynamicLengthColumns.length : Long.bitCount(nonEmptyColumnsInChunk)) * MemorySizeUtils.getShallowSizeOfObjectArray(rowCount);
    }

    /**
     * Selects the row id first and then one OCTET_LENGTH per dynamic column, aliased to its
     * lower-cased name; this order is what setRowByteCountAndNonEmptyDynamicColumns relies on. The
     * WHERE clause is a BETWEEN range for 0, an equality for 1 and an IN list otherwise, followed
     * by the filter conditions. Returns null when there are no dynamic columns, the case in which
     * chunk never issues a query.
     */
    private String buildOctetLengthSql(int inSql1or2Count) {
        if (dynamicLengthColumns.length == 0)
            return null;

        StringBuilder sql = new StringBuilder("SELECT [globalRowId][localIntId], ");

        // Include lengths but not data of dynamic length columns
        sql.append(TextUtils.join(dynamicLengthColumns, c -> "OCTET_LENGTH(" + c.toLowerCase() + ") AS " + c.toLowerCase(), ',', '\0'));

        sql.append(" FROM ").append(filter.getTable());
        sql.append(" WHERE [globalRowId][localIntId]");

        if (inSql1or2Count == 0) { // range of row ids
            sql.append(" BETWEEN ? AND ?");
        } else if (inSql1or2Count == 1) {
            sql.append("=?");
        } else {
            sql.append(" IN(" + TextUtils.join(QUESTION_MARKS, 0, inSql1or2Count, ", ") + ") ");
        }

        if (filter.getSynchLevel() != -1) {
            sql.append(" AND synchLevel=?");
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel<>?");
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel<>?");
        }
        if (filter.isForecastTriggered()) {
            sql.append(" AND taskRunId=?");
        }
        return sql.toString();
    }

    /**
     * Locks this, like the writers, so a reader sees the updates made on worker threads.
     */
    public long getNetworkBytes() {
        synchronized (this) {
            return networkBytes;
        }
    }


}
