/*
 * Tracks which HistoricalEvents rows are already loaded, reads only new rows on each scan, writes
 * inserts and updates, and checks the table against an in-memory index. continueScan collects the
 * globalRowIds modified since the previous scan time minus the tolerance and removes the ones
 * already known. The chunker then splits the remaining ids into blocks, and parseRows runs one
 * query per block on a thread pool. Each pool task reads its block into memory and unmarshals the
 * XML into parameter and location ids, and the calling thread builds a HistoricalEvent for each
 * row. Several fields carry state from one scan to the next: rowIds, lastScanTime,
 * modificationTime and lastScanForeignKeyMissing. forEach compares every table row with a given
 * HistoricalEvents index, and addAll, updateAll and updateVisibility write rows.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ClobHistoricalEventComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class HistoricalEventsTable implements HistoricalEventsStorage {
    private static final Logger log = LogManager.getLogger();

    // number of prepared sql variants: range query plus IN lists of 1..20 row ids
    private static final int SQL_IN_LIMIT = 21;
    // number of blocks submitted before the first result is taken
    private static final int CONNECTION_ALLOCATOR_POOL_PERMITS = 9;

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Scan time given to the previous successful continueScan; the next incremental scan reads
     * rows modified at or after this value minus the tolerance.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last scan; when it is unchanged, continueScan returns no
     * events without running any query.
     */
    private long modificationTime = DateUtils.YEAR1900;

    /**
     * GlobalRowIds already turned into events. They are removed from each new id set, and the
     * chunker receives this same set. It is updated under its own lock.
     */
    private final RowIdSet rowIds = new RowIdSet();
    /**
     * Ids that appeared more than once in one getNewRowIds query; they are only collected here.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    /**
     * Twenty "?" entries, whose prefixes are joined to form IN lists of 2 to 20 placeholders.
     */
    private final String[] questionMarks;
    private final ThreadPoolExecutor continueScanExecutorService;
    /**
     * Index 0 holds the BETWEEN range query, index 1 the equality query, and index n the IN query
     * with n placeholders.
     */
    private final String[] continueScanSql = new String[SQL_IN_LIMIT];

    /**
     * Set once from the constructor's probe query; when false, continueScan returns no events and
     * forEach returns true without reading.
     */
    private final boolean globalRowIdColumnExists;
    private final RowSetChunker rowSetChunker;
    /**
     * Set by readRow when a row's task run cannot be resolved. It makes the next continueScan
     * query the table even if the modification time is unchanged, so the skipped rows are retried.
     */
    private boolean lastScanForeignKeyMissing = false;

    private static final String COLUMNS = "taskRunId, eventId, [globalRowId,] "
            + "name, creationTime, beginTime, endTime, visible, " //
            + "[localModificationTime][localAvailableTime], eventXml";

    /**
     * Builds all 21 select variants, probes the table's columns, and creates the chunker over the
     * shared rowIds set; a failing probe query makes construction throw.
     */
    HistoricalEventsTable(ExtendedDataSource dataSource, ThreadPoolExecutor continueScanExecutorService) throws Exception {
        Arguments.require
                .notNull(dataSource)
                .notNull(continueScanExecutorService);

        this.dataSource = dataSource;
        this.committer = new Committer("HistoricalEvents", "taskRunId", "eventId");
        this.continueScanExecutorService = continueScanExecutorService;

        // SQL_IN_LIMIT - 1 = 20 placeholders, enough for the largest IN list.
        questionMarks = new String[SQL_IN_LIMIT - 1];
        Arrays.fill(questionMarks, "?");

        for (int i = 0; i < continueScanSql.length; i++)
            continueScanSql[i] = getContinueScanSql(i);

        // test if globalRowId column already exists.
        String sql = String.format("SELECT %s FROM HistoricalEvents WHERE 1=2", HistoricalEventsTable.COLUMNS);
        // WHERE 1=2 matches no row, so only column metadata comes back; the cast requires
        // tryExecute to return a MemoryResultSetMetaData.
        MemoryResultSetMetaData metaData = (MemoryResultSetMetaData) dataSource.getLocal()
                .tryExecute(sql, statement -> statement.getMetaData());

        globalRowIdColumnExists = metaData.containsColumn("globalRowId");

        ChannelFilter filter = new ChannelFilter(0, "HistoricalEvents", true, "HistoricalEvents", Long.MAX_VALUE,
                -1, -1, -1, 0);

        rowSetChunker = new RowSetChunker(null, dataSource.getLocal(), metaData, filter, rowIds, false);
    }

    /**
     * Checks the primary key on taskRunId plus eventId, the indexes on globalRowId and
     * localModificationTime, the absence of indexes on expiryTime and synchLevel, and the foreign
     * key from taskRunId to SystemActivities.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "HistoricalEvents", new String[]{"taskRunId", "eventId"});
        FewsSqlUtils.checkIndex(dataSource, "HistoricalEvents", true, new String[]{"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource, "HistoricalEvents", false, new String[]{"localModificationTime"});
        // conflicting indices
        FewsSqlUtils.checkForConflictingIndex(dataSource, "HistoricalEvents", new String[]{"expiryTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "HistoricalEvents", new String[]{"synchLevel"});
        FewsSqlUtils.checkForeignKey(dataSource, "HistoricalEvents", "SystemActivities", new String[]{"taskRunId"});
    }

    /**
     * Returns events only for rows not seen before. Example: a stored lastScanTime of 10:00:00
     * with a tolerance of 5000 ms selects rows modified at or after 09:59:55, minus the ids
     * already in rowIds.
     */
    @Override
    public HistoricalEvent[] continueScan(SystemActivityDescriptors descriptors, long lastScanTime, boolean fullRescan)
            throws Exception {

        if (!globalRowIdColumnExists)
            return HistoricalEvent.clasz.emptyArray();

        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("HistoricalEvents");
        // Skips the query when the previous scan resolved every task run, the table modification
        // time is unchanged, and no full rescan is asked for.
        if (!lastScanForeignKeyMissing && this.modificationTime == tableModificationTime && !fullRescan)
            return HistoricalEvent.clasz.emptyArray();
        // Reset before parsing; readRow sets it again if a row still has no resolvable task run.
        lastScanForeignKeyMissing = false;
        // A full rescan forgets every known id and reads from 1900, so every row in the table is
        // returned again.
        if (fullRescan) rowIds.clear();
        RowIdSet newRowIds = getNewRowIds(fullRescan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis());

        // determine blocks and leave out known rows
        rowSetChunker.chunk(null, newRowIds);

        // Arrays to hold results from parallel execution of unmarshalling
        ArrayBuilder<HistoricalEvent> parsedEvents = HistoricalEvent.clasz.newArrayBuilder();
        // row ids read and thus parsed and unmarshalled
        RowIdSet parsedRowIds = new RowIdSet(0);
        // Uses the new scan time passed in, not the stored one; readRow hands it to TableUtils as
        // the minimum modification time.
        final long copyLastScanTime = lastScanTime - dataSource.getLocal().getToleranceMillis();
        parseRows(rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(),
                descriptors, parsedRowIds, copyLastScanTime, parsedEvents);

        // Rows skipped for a missing task run are not in parsedRowIds, so they stay unknown and
        // are read again next time.
        synchronized (rowIds) {
            rowIds.addAll(parsedRowIds);
        }
        // Reached only when parseRows returns normally; an exception leaves both times unchanged,
        // so the same range is scanned again.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;

        return parsedEvents.build();
    }

    /**
     * Returns the globalRowIds with a modification time at or after fromTime, minus those already
     * in rowIds. An id returned twice by the query is logged and added to duplicateRowIds, and it
     * appears only once in the result.
     */
    private RowIdSet getNewRowIds(final long fromTime) throws SQLException {
        final RowIdSet newRowIds = new RowIdSet();
        String sql = FewsSqlUtils.decorateSqlWithTimeSpan(
                "SELECT globalRowId FROM HistoricalEvents WHERE [localModificationTime][localAvailableTime]>=?",
                fromTime);

        dataSource.getLocal().executeQuery(sql, statement -> statement.setTimestamp(1, fromTime),
                (ExtendedResultSet page) -> page.forEach(page::error, () -> {
                    final long globalRowId = page.getLong(1);
                    // add returns false when the id is already in this query's result.
                    if (!newRowIds.add(globalRowId)) {
                        log.error("Non unique global row id found %d", globalRowId);
                        synchronized (duplicateRowIds) {
                            duplicateRowIds.add(globalRowId);
                        }
                    }
                }));

        // do not parse or unmarshal rows already known
        synchronized (rowIds) {
            // Locked because continueScan adds to rowIds under the same monitor.
            newRowIds.removeAll(rowIds);
        }
        return newRowIds;
    }


    /**
     * Pipelines the block queries. Up to nine blocks are submitted at the start. Each loop pass
     * submits the next unsubmitted block, if any, and then takes one result, so the loop takes
     * exactly one result per block. Example with 12 blocks: blocks 0 to 8 go in first, passes 0 to
     * 2 submit blocks 9 to 11, and passes 3 to 11 only take. A null rowIdBlocks makes every block
     * a range query, and a null rowCountBlocks passes -1 as the row count.
     */
    private void parseRows(LongRange[] rowIdRanges,
                           @Nullable long[][] rowIdBlocks,
                           @Nullable int[] rowCountBlocks,
                           final SystemActivityDescriptors descriptors,
                           final RowIdSet rowIds,
                           final long parseMinLocalModificationTime,
                           ArrayBuilder<HistoricalEvent> events) throws Exception {
        // With no blocks the pool is never created.
        if (rowIdRanges.length == 0)
            return;

        try (CloseableCompletionService<TripleBox<MemoryResultSet, String[][], String[][]>> pool //
                     = new CloseableCompletionService<>(continueScanExecutorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource))) {
            // allocate blocks for submission to thread pool in which the resultset metadata will
            // be parsed and the result set will be read into memory
            int nextBlock = 0;
            int initialBlocks = Math.min(rowIdRanges.length, CONNECTION_ALLOCATOR_POOL_PERMITS);
            for (; nextBlock < initialBlocks; nextBlock++) {
                pool.submit(createExecuteQueryCallable(rowIdRanges[nextBlock],
                        rowIdBlocks == null ? null : rowIdBlocks[nextBlock],
                        rowCountBlocks == null ? -1 : rowCountBlocks[nextBlock]));
            }

            // Takes in order of submit but then also continues with forked parsing tasks
            for (int j = 0; j < rowIdRanges.length; j++) {
                if (nextBlock < rowIdRanges.length) {
                    pool.submit(createExecuteQueryCallable(rowIdRanges[nextBlock],
                            rowIdBlocks == null ? null : rowIdBlocks[nextBlock],
                            rowCountBlocks == null ? -1 : rowCountBlocks[nextBlock]));
                    nextBlock++;
                }

                TripleBox<MemoryResultSet, String[][], String[][]> result = pool.take();
                // A null result stops parsing early; the events and ids gathered so far stay in
                // the builders.
                if (result == null) return;

                MemoryResultSet resultSet = result.getValue0();
                String[][] parameterIds = result.getValue1();
                String[][] locationIds = result.getValue2();

                // parameterIds was sized to the block's row count, so this visits each row once.
                for (int i = 0; i < parameterIds.length; i++) {
                    // Move to the right position in the resultset
                    resultSet.absolute(i + 1);
                    HistoricalEvent event = readRow(descriptors, resultSet, parameterIds[i], locationIds[i], parseMinLocalModificationTime);
                    // A missing task run skips only this row. It is not added, so it stays unknown
                    // and lastScanForeignKeyMissing is now set.
                    if (event == null) continue;
                    // This rowIds is the parameter (continueScan's parsedRowIds), which shadows
                    // the field.
                    rowIds.add(resultSet.getRequiredLong("globalRowId"));
                    events.add(event);
                }
            }
        }
    }

    /**
     * Picks the SQL on the calling thread. Without explicit ids it uses the range query decorated
     * with the row count; otherwise it uses the variant with exactly rowIds.length placeholders,
     * which must be 1 to 20 to stay inside continueScanSql. The returned callable runs on a pool
     * thread and returns the rows with their index-aligned parameter and location ids.
     */
    private Callable<TripleBox<MemoryResultSet, String[][], String[][]>> createExecuteQueryCallable(final LongRange range,
                                                                                                    @Nullable final long[] rowIds,
                                                                                                    int rowCount) {
        final String sql = rowIds == null ? FewsSqlUtils.decorateSqlWithNumberOfRows(continueScanSql[0], rowCount) : continueScanSql[rowIds.length];

        return () -> {
            MemoryResultSet resultSet = readMemoryResultSet(range, rowIds, sql);
            // Both arrays are filled by unmarshallEvents, so entry i belongs to result row i + 1.
            String[][] parameterIds = Clasz.stringArrays.clasz().newArray(resultSet.size());
            String[][] locationIds = Clasz.stringArrays.clasz().newArray(resultSet.size());
            unmarshallEvents(resultSet, parameterIds, locationIds);
            return new TripleBox<>(resultSet, parameterIds, locationIds);
        };
    }

    /**
     * Reserves one connection for the pool thread during the query and releases it in finally,
     * even when the query fails. Rows come back as a MemoryResultSet that the calling thread reads
     * later.
     */
    private MemoryResultSet readMemoryResultSet(LongRange range, @Nullable long[] rowIds, String sql) throws Exception {
        dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "index database");
        try {
            return dataSource.getLocal().parse(sql, (ExtendedPreparedStatement statement) -> {
                putPreparedStatementRowIds(range, rowIds, statement);
            }, (ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));
        } finally {
            dataSource.getLocal().deallocateConnectionsFromCurrentThread();
        }
    }

    /**
     * For each row it parses eventXml without schema validation, interns the ids so that equal
     * strings are shared, and then sets the column to null in the in-memory rows, because later
     * steps never read it.
     */
    private static void unmarshallEvents(MemoryResultSet resultSet, String[][] parameterIds, String[][] locationIds) throws Exception {
        // Unmarshall xml in parallel to 'read thread'
        ClobHistoricalEventComplexType[] clobEvents = new ClobHistoricalEventComplexType[resultSet.size()];
        for (int i = 0; i < clobEvents.length; i++) {
            resultSet.absolute(i + 1);
            // The reader is closed after each row even if unmarshalling throws.
            try (Reader xml = resultSet.getCharacterStream("eventXml")) {
                ClobHistoricalEventComplexType clobEvent = CastorUtils.unmarshallSkipValidation(xml, "eventXml", ClobHistoricalEventComplexType.class);
                parameterIds[i] = TextUtils.intern(clobEvent.getParameterId());
                locationIds[i] = TextUtils.intern(clobEvent.getLocationId());
                resultSet.updateNull("eventXml");
            }
        }
    }

    /**
     * size 0 gives the BETWEEN query, size 1 the equality query, and larger sizes an IN list; for
     * example, size 3 gives IN (?,?,?).
     */
    private String getContinueScanSql(final int size) {
        return size == 1 ?
                String.format("SELECT %s FROM HistoricalEvents WHERE globalRowId = ?", HistoricalEventsTable.COLUMNS)
                : size == 0 ?
                String.format("SELECT %s FROM HistoricalEvents  WHERE (globalRowId BETWEEN ? AND ?)", HistoricalEventsTable.COLUMNS)
                : String.format("SELECT %s FROM HistoricalEvents WHERE globalRowId IN (%s)", HistoricalEventsTable.COLUMNS, TextUtils.join(questionMarks, 0, size, ","));
    }

    /**
     * Range mode binds the minimum and maximum to positions 1 and 2. List mode binds each id to
     * positions 1 to n, matching the n placeholders of the SQL chosen by array length.
     */
    private static void putPreparedStatementRowIds(LongRange range,
                                                   @Nullable long[] rowIds,
                                                   ExtendedPreparedStatement statement)
            throws SQLException {
        // Checked only when assertions are enabled.
        assert range.getMinInt() >= 0;

        if (rowIds == null) {
            statement.setLong(1, range.getMinInt());
            statement.setLong(2, range.getMaxInt());
        } else {
            for (int i = 0; i < rowIds.length; i++) {
                statement.setLong(i + 1, rowIds[i]);
            }
        }
    }


    /**
     * Builds one event from the current row. When the task run cannot be resolved it returns null
     * and sets lastScanForeignKeyMissing. A missing begin or end time, read as Long.MIN_VALUE,
     * throws DataStoreException, which ends the whole scan.
     */
    @Nullable
    private HistoricalEvent readRow(SystemActivityDescriptors descriptors, ExtendedResultSet resultSet,
                                    String[] parameterIds, String[] locationIds, long parseMinLocalModificationTime)
            throws Exception {
        // The column value is split below into the task run id and a partition count.
        String taskRunIdPartitionCount = resultSet.getRequiredString("taskRunId");
        String eventId = resultSet.getRequiredString("eventId");
        String name = TextUtils.intern(resultSet.getRequiredString("name"));
        long startTime = resultSet.getRequiredTimeStampAsMillis("beginTime");
        long endTime = resultSet.getRequiredTimeStampAsMillis("endTime");
        boolean isVisible = resultSet.getRequiredInt("visible") != 0;
        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");

        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdPartitionCount);
        int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(taskRunIdPartitionCount, taskRunId);
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet, descriptors,
                taskRunId, partitionCount, parseMinLocalModificationTime);

        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return null;
        }
        if (startTime == Long.MIN_VALUE)
            throw new DataStoreException(String.format("Start time required for HistoricalEvent %s %s", systemActivityDescriptor, eventId));
        if (endTime == Long.MIN_VALUE)
            throw new DataStoreException(String.format("End time required for HistoricalEvent %s %s", systemActivityDescriptor, eventId));
        Period period = Period.create(startTime, endTime);

        return new HistoricalEvent(systemActivityDescriptor, eventId, name, "", period, creationTime,
                parameterIds, locationIds, isVisible);
    }

    /**
     * Every event must share one descriptor, and at least one event is needed because events[0]
     * supplies the id for commitAndDownload. All rows go in one batch, followed by one commit.
     */
    @Override
    public void addAll(final HistoricalEvent[] events) throws Exception {
        Arguments.require.allEquals(events, HistoricalEvent::getSystemActivityDescriptor);
        dataSource.execute(
                "INSERT INTO HistoricalEvents (taskRunId, eventId, name, synchLevel, expiryTime, beginTime," +
                        " endTime, visible, eventXml)",
                (ExtendedPreparedStatement statement) -> {
                    for (HistoricalEvent e : events) {
                        // Only visible events may be inserted; this holds only when assertions are
                        // enabled.
                        assert e.isVisible();
                        setFinalParameters(statement, e);
                        setEditableParameters(statement, e);
                        FewsSqlUtils.addInsertBatch(statement, e.getCreationTime());
                    }
                    statement.executeBatch();
                    committer.commitAndDownload(statement, events[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * Rewrites name, period and XML, matching on the primary key columns; it runs one update per
     * event and commits once after the loop.
     */
    @Override
    public void updateAll(final HistoricalEvent[] events) throws Exception {
        dataSource.execute(
                "UPDATE HistoricalEvents SET name= ?,  beginTime = ?, endTime = ?, eventXml = ? WHERE taskRunId=? AND eventId=?",
                (ExtendedPreparedStatement statement) -> {
                    for (HistoricalEvent e : events) {
                        setEditableParameters(statement, e);
                        statement.setString("taskRunId", e.getSystemActivityDescriptor().getId());
                        statement.setString("eventId", e.getEventId());
                        FewsSqlUtils.executeUpdate(statement);
                    }
                    FewsSqlUtils.commit(statement);
                });
    }

    @Override
    public void updateVisibility(final HistoricalEvent[] events) throws Exception {
        dataSource.execute(
                "UPDATE HistoricalEvents SET visible=? WHERE taskRunId=? AND eventId=?",
                (ExtendedPreparedStatement statement) -> {
                    for (HistoricalEvent e : events) {
                        if (!e.isVisible()) {
                            // note: only invisible events are written
                            statement.setInt("visible", 0);
                            statement.setString("taskRunId", e.getSystemActivityDescriptor().getId());
                            statement.setString("eventId", e.getEventId());
                            FewsSqlUtils.executeUpdate(statement);
                        }
                    }
                    // Commits even when no event was invisible and nothing was executed.
                    FewsSqlUtils.commit(statement);
                });
    }

    private static void setFinalParameters(ExtendedPreparedStatement statement, HistoricalEvent event)
            throws SQLException {
        statement.setString("taskRunId", event.getSystemActivityDescriptor().getId());
        statement.setString("eventId", event.getEventId());
        // Every inserted row gets synchLevel 4 and an expiry time in 2100.
        statement.setInt("synchLevel", 4);
        statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
        statement.setInt("visible", event.isVisible() ? 1 : 0);
    }

    /**
     * Name and period go to their own columns, and the XML carries only the parameter and location
     * ids built by getCastorObject.
     */
    private static void setEditableParameters(ExtendedPreparedStatement statement, HistoricalEvent event)
            throws Exception {
        statement.setString("name", event.getName());
        Period period = event.getPeriod();
        statement.setTimestamp("beginTime", period.getStartTime());
        statement.setTimestamp("endTime", period.getEndTime());
        ClobHistoricalEventComplexType eventComplex = getCastorObject(event);
        statement.setString("eventXml", CastorUtils.getXmlText(eventComplex, "historicalEvent", "clobHistoricalEvent.xsd"));
    }

    /**
     * Copies the ids in index order; an event with no ids yields an empty element.
     */
    private static ClobHistoricalEventComplexType getCastorObject(HistoricalEvent event) {
        ClobHistoricalEventComplexType historicalEventComplex = new ClobHistoricalEventComplexType();
        int parameterIdsCount = event.getParameterCount();
        for (int i = 0; i < parameterIdsCount; i++) {
            historicalEventComplex.addParameterId(event.getParameterId(i));
        }
        int locationIdsCount = event.getLocationCount();
        for (int i = 0; i < locationIdsCount; i++) {
            historicalEventComplex.addLocationId(event.getLocationId(i));
        }
        return historicalEventComplex;
    }

    /**
     * Reads every row, and rows whose task run cannot be resolved are skipped. A row is counted
     * when its event is in the index, or when isVisibleOnNextContinueScan says the next scan would
     * not pick it up. Counted rows that are in the index go to doSomething, and counted rows that
     * are not are reported as missing. The method returns true only when nothing is missing.
     */
    @Override
    public boolean forEach(final SystemActivityDescriptors descriptors, final HistoricalEvents events,
                           final java.util.function.Consumer<HistoricalEvent> doSomething, boolean verbose, boolean forceUpdate)
            throws Exception {

        if (!globalRowIdColumnExists)
            return true;

        if (verbose) log.info("Validate historical events index started");
        String sql = "SELECT taskRunId, eventId, [localModificationTime][localAvailableTime] FROM HistoricalEvents";

        return dataSource.getLocal().parse(sql, (ExtendedResultSet resultSet) -> {
            // With forceUpdate the cutoff becomes Long.MAX_VALUE; otherwise it is the same
            // lastScanTime minus tolerance that continueScan would use next.
            final long validationTime = forceUpdate ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int totalEventCount = 0;
            int missingEventCount = 0;
            SystemActivityDescriptor firstMissingActivityDescriptor = null;
            String firstMissingEventId = null;
            while (resultSet.next()) {
                try {
                    SystemActivityDescriptor activityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet, descriptors,
                            Long.MIN_VALUE);
                    if (activityDescriptor == null) continue;
                    String eventId = resultSet.getString("eventId");
                    HistoricalEvent event = events.get(activityDescriptor, eventId);
                    FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                    if (event != null || !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, validationTime)) {
                        ++totalEventCount;
                        if (event == null) {
                            ++missingEventCount;
                            if (firstMissingActivityDescriptor == null) {
                                firstMissingActivityDescriptor = activityDescriptor;
                                firstMissingEventId = eventId;
                            }
                        } else {
                            doSomething.accept(event);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one row goes to resultSet.error instead of propagating from
                    // here.
                    resultSet.error(e);
                }
            }
            if (missingEventCount == 0) {
                if (verbose) log.info("All %d historical events are available in the index", totalEventCount);
                return true;
            }
            log.error("DataStore.Error: %d of %d database historical events rows are missing in the index (first missing %s %s)",
                    missingEventCount, totalEventCount, firstMissingActivityDescriptor, firstMissingEventId);
            return false;
        });
    }
}
