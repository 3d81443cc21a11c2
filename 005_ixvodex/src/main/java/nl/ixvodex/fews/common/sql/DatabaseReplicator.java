/*
 * Copies the contents of a source database into a destination database table by table. It then
 * raises the destination's sequences, and on Derby its GlobalRowId auto-increment restart values,
 * to at least the source's values. Each filter of a SynchProfile becomes a Channel, and all
 * channels share one UpsertExecutor and one three-thread executor. run first collects the row ids
 * each channel must copy, deletes destination rows that are no longer wanted, and then copies the
 * pending rows. When an existing snapshot is updated, destination row ids are gathered per table,
 * ids seen by change detection are struck off, and whatever remains is deleted.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.derby.DerbyExtendedConnection;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AutoCloseable so that the replicate methods stop the worker threads through try-with-resources,
 * also when run throws.
 */
public final class DatabaseReplicator implements AutoCloseable {
    private static final Logger log = LogManager.getLogger();
    private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("DatabaseReplicator") ;
    /**
     * Fixed pool of three threads with an unbounded queue, handed to every channel and stopped
     * only in close.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(
            3, 3,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, 4, "_database-replicator-")
    );

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    private final Channel[] channels;
    private final boolean updateExistingSnapshot;
    /**
     * Throttles chunkFinished so that progress lines are logged only when runIfDue finds the
     * scheduler due, not after every chunk.
     */
    private final Scheduler progressMessageScheduler = new Scheduler(10000L);
    /**
     * Number of rows each destination table held before replication, used by
     * deleteNoLongerWantedRows to choose a plain DELETE FROM over deleting ids one set at a time.
     */
    private final IntValueMap<String> existingRowCountPerTable = new IntValueMap<>();
    /**
     * Destination row ids per table; detection removes ids that still exist or changed in the
     * source, and the ids left over are deleted.
     */
    private final Map<String, RowIdSet> rowIdsToDeletePerTable = new HashMap<>();

    private DatabaseReplicator(
            final ExtendedDataSource srcDataSource,
            final ExtendedDataSource dstDataSource,
            final SynchProfile profile,
            final boolean updateExistingSnapshot
    ) throws SQLException {
        this.srcDataSource = srcDataSource;
        // A single UpsertExecutor writes all channels into the destination; its maximum inserted
        // row id later drives setDerbyAutoIncrementsStartWith.
        upsertExecutor = new UpsertExecutor(dstDataSource, new RowIdSet(), false, false);
        // One channel per filter the profile yields, each built and initialised by createChannel
        // before run starts.
        channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
        this.updateExistingSnapshot = updateExistingSnapshot;
    }

    /**
     * Profile whose filter callback adds one unrestricted filter per table name, so every table is
     * copied in full.
     */
    public static SynchProfile createFullProfile() {
        return new SynchProfile("replicate", "replicate", true, DatabaseReplicator::createFullChannelFilter);
    }

    private Channel createChannel(final ChannelFilter filter) throws SQLException {
        final Listeners<Channel> channelFinished = new Listeners<>();
        // Every finished chunk of this channel is reported to chunkFinished for progress logging.
        channelFinished.add(this, this::chunkFinished);
        final Channel channel = new Channel(srcDataSource, upsertExecutor,
                new RowIdSet(), executorService, true, filter,
                new RowIdsWithModifications(), new Listeners<>(), new Listeners<>(), channelFinished
        );
        channel.init(null);
        return channel;
    }

    private static void createFullChannelFilter(final String name, final List<ChannelFilter> collector) {
        // The filter id is the collector's current size, so ids run 0, 1, 2 in the order tables
        // are added; maxAge Long.MAX_VALUE and the three -1 levels make getSql select only
        // globalRowId with no WHERE clause.
        collector.add(new ChannelFilter(collector.size(), name, true, name, Long.MAX_VALUE, -1, -1, -1, 0));
    }

    /**
     * The order matters: clearing and gathering existing ids must come before detection, detection
     * before deletion, and copying before the sequences and Derby restart values are derived from
     * what was inserted.
     */
    private void run() throws Exception {
        final ElapsedTime time = ElapsedTime.start();
        if (updateExistingSnapshot) {
            // When both sides report the same global row id regeneration time, only
            // NON_SYNCHRONIZED_TABLES are emptied and the other tables are kept for incremental
            // update; otherwise every table is emptied.
            if (FewsSqlUtils.computeGlobalRowIdRegenerationTime(srcDataSource) == FewsSqlUtils.computeGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource()))
                clearTables(FewsSqlUtils.NON_SYNCHRONIZED_TABLES);
            else {
                log.warn("globalRowIdRegenerationTime changed. Clear all existing rows in replicate");
                clearTables(FewsSqlUtils.ALL_TABLES);
            }
            // Runs after clearing, so emptied tables contribute empty id sets and nothing is
            // deleted from them later.
            initRowIdsToDeletePerTable();
        }

        // Detection must finish for all channels before deleteNoLongerWantedRows, because
        // getChangedRowIds shrinks the delete sets it uses.
        ObjectArrayUtils.forEachReverse(channels, this::detectRowIds);
        deleteNoLongerWantedRows();
        ObjectArrayUtils.forEach(channels, DatabaseReplicator::copyTable);

        // GlobalRowIdSequence is advanced in steps of 100 and the other sequences in steps of 1;
        // in each case the destination ends at no less than the source's next value.
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "GlobalRowIdSequence", 100, 10);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskRunIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ConfigRevisionSetsIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ForecastingShellIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "FewsWebServicesIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "EntryIdSequence", 1, 20);

        // Must follow the copying, since the restart value is computed from the largest row id
        // inserted in this session.
        setDerbyAutoIncrementsStartWith(upsertExecutor.getDstDataSource(), upsertExecutor.getMaxInsertedRowId());

        // ensure the Derby ensureLater function is registered
        if(upsertExecutor.getDstDataSource() instanceof DerbyExtendedDataSource)
            upsertExecutor.getDstDataSource().execute(FewsSqlPreprocessor::registerDerbyEnsureLaterFunction);

        FewsSqlUtils.updateLastDatabaseConnectionStartTime(upsertExecutor.getDstDataSource());
        FewsSqlUtils.updateLastDatabaseConnectionEndTime(upsertExecutor.getDstDataSource());

        // Totals are summed over this session's statistics of all channels, including channels
        // that copied nothing.
        final long totalRows = ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedAndUpdatedRows());
        final String totalSize = ByteSize.toString(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedBytes()));
        final String speed = ByteSize.formatSpeed(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedBytes()), time);
        log.info("Replicate finished: %d rows, %s %s copied in %s", totalRows, totalSize, speed, time);
    }

    private void clearTables(final List<String> tables) throws SQLException {
        // Deleting table local modification times is allowed only while these DELETEs run; the
        // finally block turns it off again even if a statement fails.
        FewsSqlPreprocessor.setAllowDeletingTableLocalModificationTimes(true);
        try {
            // Tables are emptied in reverse list order, each DELETE committed on its own.
            CollectionUtils.forEachReverse(tables, table -> upsertExecutor.getDstDataSource().commit("DELETE FROM " + table));
        } finally {
            FewsSqlPreprocessor.setAllowDeletingTableLocalModificationTimes(false);
        }
    }

    private void initRowIdsToDeletePerTable() throws Exception {
        CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, table -> {
            // Tables missing in the destination get no entry, so deleteNoLongerWantedRows finds
            // null for them and skips them.
            if (!upsertExecutor.getDstDataSource().tableExists(table)) return;
            final RowIdSet rowIds = getRowIds(upsertExecutor.getDstDataSource(), table);
            existingRowCountPerTable.extend(table, rowIds.size());
            CollectionUtils.extend(rowIdsToDeletePerTable, table, rowIds);
        });
    }

    private void deleteNoLongerWantedRows() throws SQLException {
        CollectionUtils.forEachReverse(FewsSqlUtils.ALL_TABLES, table -> {
            final RowIdSet rowIds = rowIdsToDeletePerTable.get(table);
            if (rowIds == null) return;
            if (rowIds.isEmpty()) return;

            log.info("Delete %d rows from %s", rowIds.size(), table);

            // If every existing row is to go, a single DELETE FROM is used; for example, with 500
            // existing rows and 500 ids left the whole table is cleared, while with 120 left only
            // those ids are deleted. The default -1 never equals the size of a non-empty set.
            if (rowIds.size() == existingRowCountPerTable.get(table, -1)) {
                upsertExecutor.getDstDataSource().commit("DELETE FROM " + table);
            } else {
                FewsSqlUtils.deleteRows(upsertExecutor.getDstDataSource(), DatabaseReplicator.class.getSimpleName(), Long.MIN_VALUE,
                        table, rowIds, new RowIdSet(), new RowIdSet());
            }
        });
    }

    /**
     * Skips disabled filters, tables absent from the source, and embedded destination tables that
     * have an entryId column the source table lacks; such channels get no row ids from this
     * method.
     */
    private void detectRowIds(final Channel channel) throws Exception {
        final ChannelFilter filter = channel.getFilter();
        if (!filter.isEnabled()) return;
        final String table = filter.getTable();
        if (!srcDataSource.tableExists(table)) return;
        final DefaultExtendedDataSource dstDataSource = upsertExecutor.getDstDataSource();
        if (dstDataSource.isEmbedded() &&
            dstDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId") &&
            !srcDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId")) return;

        // The pending row ids come from getChangedRowIds, which in snapshot mode also trims this
        // table's delete set.
        channel.updatePendingRowIds(false, () -> getChangedRowIds(filter));

        // Only channels left with pending rows are logged here, and only those are later copied by
        // copyTable.
        if (!channel.isPending()) return;

        if (log.isInfoEnabled())
            log.info(channel.getTargetRows() + " rows found for "  + filter.getName());
    }

    /**
     * Two modes: when updating a snapshot, change detection compares source and destination;
     * otherwise every matching source row id is taken.
     */
    private RowIdSet getChangedRowIds(final ChannelFilter filter) throws Exception {
        if (updateExistingSnapshot) {
            final ChangeDetector detector = new ChangeDetector(srcDataSource, upsertExecutor.getDstDataSource(),
                    filter, new RowIdsWithModifications(), new RowIdsWithModifications(), true);
            final RowIdSet rowIds = new RowIdSet();
            final RowIdSet otherRowIds = new RowIdSet();
            // findModifiedRows fills both sets, and both are removed from the delete set so those
            // rows survive; only rowIds is returned as the rows to copy.
            detector.findModifiedRows(rowIds, otherRowIds);
            final RowIdSet rowIdsToDelete = rowIdsToDeletePerTable.get(filter.getTable());
            rowIdsToDelete.removeAll(rowIds);
            rowIdsToDelete.removeAll(otherRowIds);
            return rowIds;
        } else {
            final RowIdSet rowIds = new RowIdSet();

            // Full mode: the query comes from getSql, setQueryParameters binds its values, and
            // parseRow adds each row id that passes the age check.
            srcDataSource.executeQuery(getSql(filter),
                    statement -> setQueryParameters(statement, filter),
                    rows -> rows.forEach(() -> parseRow(rows, filter, rowIds))
            );

            return rowIds;
        }
    }

    private static RowIdSet getRowIds(
            final ExtendedDataSource source,
            final String tableName
    ) throws Exception {
        // Reads every globalRowId of the table into one set, with no filtering.
        return source.parse("SELECT globalRowId FROM " + tableName, (final ExtendedResultSet rows) -> {
            final RowIdSet rowIds = new RowIdSet();
            rows.forEach(() -> rowIds.add(rows.getLong(1)));
            return rowIds;
        });
    }

    /**
     * Example: with a finite maxAge, synchLevel 2 and first ignored level 5, the result is SELECT
     * globalRowId, creationTime FROM T WHERE synchLevel=? AND synchLevel<>?.
     */
    private static String getSql(final ChannelFilter filter) {
        final StringBuilder builder = new StringBuilder("SELECT ").append("globalRowId");
        if (filter.getMaxAge() != Long.MAX_VALUE) builder.append(", ")
                .append("creationTime");
        builder.append(" FROM ").append(filter.getTable());

        final List<String> conditions = new ArrayList<>();
        if (filter.getSynchLevel() != -1) conditions.add("synchLevel" + "=?");
        if (filter.getFirstIgnoredSynchLevel() != -1) conditions.add("synchLevel" + "<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1) conditions.add("synchLevel" + "<>?");
        if (conditions.isEmpty()) return builder.toString();

        builder.append(" WHERE ");
        builder.append(TextUtils.join(conditions.toArray(), " AND "));
        return builder.toString();
    }

    private static void setQueryParameters(
            final ExtendedPreparedStatement statement,
            final ChannelFilter filter
    ) throws SQLException {
        // Rows are fetched 1000 at a time, since whole tables of row ids may be streamed.
        statement.setFetchSize(1000);
        if (filter.getSynchLevel() != -1) statement.setInt("synchLevel", filter.getSynchLevel());
        if (filter.getFirstIgnoredSynchLevel() != -1) statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
        if (filter.getSecondIgnoredSynchLevel() != -1) statement.setInt("synchLevel" + "_2", filter.getSecondIgnoredSynchLevel());
    }

    private static void parseRow(final ExtendedResultSet resultSet, final ChannelFilter filter, final RowIdSet rowIds)
            throws SQLException {
        // The connection is reached through the result set's statement so that its transaction
        // start time can serve as the reference point for the age check.
        final ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable(
                resultSet.getStatement()).getConnection());
        // A row is too old when it was created more than maxAge before the transaction started;
        // for example, with a start of 1,000,000 ms and a maxAge of 600,000 ms, rows created
        // before 400,000 ms are skipped.
        if (filter.getMaxAge() != Long.MAX_VALUE && resultSet.getTimeStampAsMillis("creationTime")
                < connection.getTransactionStartTime() - filter.getMaxAge()) {
            // the row is skipped, but its globalRowId column still counts as read
            resultSet.markColumnUsed("globalRowId");
        } else {
            final long rowId = resultSet.getLong("globalRowId");
            rowIds.add(rowId);
        }
    }

    private static void copyTable(final Channel channel) throws Exception {
        // Channels that detection left without pending rows, including skipped ones, are passed
        // over.
        if (!channel.isPending()) return;
        final ElapsedTime time = ElapsedTime.start();
        if (log.isInfoEnabled())
            log.info("Start copying " + channel.getTargetRows() + " rows for " + channel.getFilter());
        // Copies through the channel's own statistics, which the following log line reads as
        // totals and as bytes per elapsed time.
        channel.copyPendingRows(false);
        log.info("%s: Copied %d rows %s %s %s",
                channel.getFilter().getName(),
                channel.getStatistics().getTotalInsertedAndUpdatedRows(),
                time,
                ByteSize.toStringLazy(channel.getStatistics().getTotalInsertedBytes()),
                ByteSize.formatSpeed(channel.getStatistics().getTotalInsertedBytes(), time)
                );
    }

    /**
     * Called after each chunk of any channel; for example, 250 of 1000 target rows logs 25%.
     */
    private void chunkFinished(final Channel channel) {
        progressMessageScheduler.runIfDue(() -> {
            final long progress = channel.getProgressRows() * 100 / channel.getTargetRows();
            log.info("Progress: table " + channel.getFilter().getName() + " " + progress + "%");
        });
    }

    private static void copySequenceValue(
            final ExtendedDataSource source,
            final ExtendedDataSource dstSource,
            final String sequenceName,
            final int increment, final int extra
    ) throws SQLException {
        // NEXT VALUE FOR consumes one value from the source sequence; that value becomes the lower
        // bound the destination sequence must reach.
        final long minimalValue = source.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        dstSource.execute(connection -> ensureMinimalSequenceValue(connection, sequenceName, minimalValue, increment, extra));
    }

    private static void setDerbyAutoIncrementsStartWith(
            final ExtendedDataSource source,
            final long maxInsertedRowId
    ) throws Exception {
        if (!(source instanceof DerbyExtendedDataSource)) return;

        final AtomicInteger counter = new AtomicInteger();
        CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, table -> {
            // Each table gets a distinct restart value counting down from just under the next
            // multiple of 100 plus 197; with a maxInsertedRowId of 12345, the first table restarts
            // at 12345 - 45 + 197 - 1 = 12496, the second at 12495, and so on.
            final long rowId = maxInsertedRowId - (maxInsertedRowId % 100) + 197 - counter.incrementAndGet();
            source.commit(String.format("ALTER TABLE %s ALTER COLUMN GlobalRowId RESTART WITH %d", table, rowId));
        });
    }

    public static void replicate(
            final ExtendedDataSource srcSource,
            final boolean updateExistingSnapshot,
            final ExtendedDataSource dstSource
    ) throws Exception {
        replicate(srcSource, dstSource, updateExistingSnapshot, createFullProfile());
    }

    public static void replicate(
            final ExtendedDataSource srcSource,
            final ExtendedDataSource dstSource,
            final boolean updateExistingSnapshot,
            final SynchProfile profile
    ) throws Exception {
        // The destination must be a DefaultExtendedDataSource with no table modification times
        // plugin; any other type makes the cast throw ClassCastException.
        if (((DefaultExtendedDataSource) dstSource).getTableModificationTimes() != null)
            throw new IllegalArgumentException("dst data source should not have a table modification times plugin");
        // Source and destination must be different objects.
        Arguments.require.notSame(srcSource, dstSource);
        try (DatabaseReplicator replicator = new DatabaseReplicator(srcSource, dstSource, profile, updateExistingSnapshot)) {
            replicator.run();
        }
    }

    @Override
    public void close() {
        // Stops the shared pool used by all channels.
        ThreadUtils.stop(executorService);
    }

    /**
     * Picks the variant by connection type; Derby, HSQLDB and Firebird are handled, and any other
     * connection throws UnsupportedOperationException.
     */
    public static void ensureMinimalSequenceValue(
            final ExtendedConnection connection, final String sequenceName,
            final long minimalValue, final int increment, final int extra
    ) throws SQLException {
        if (connection instanceof DerbyExtendedConnection) {
            ensureMinimalSequenceValueDerby((DerbyExtendedConnection) connection, sequenceName, minimalValue, increment, extra);
        } else if (connection instanceof HyperExtendedConnection) {
            ensureMinimalSequenceValueHyper((HyperExtendedConnection) connection, sequenceName, minimalValue, increment, extra);
        } else if (connection instanceof FirebirdExtendedConnection) {
            ensureMinimalSequenceValueFirebird((FirebirdExtendedConnection) connection, sequenceName, minimalValue, increment, extra);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private static void ensureMinimalSequenceValueDerby(final DerbyExtendedConnection connection, final String sequenceName, final long minimalValue, final int increment, final int extra) throws SQLException {
        // Reading the current value also consumes one value; if it already reaches minimalValue,
        // nothing changes.
        final long current = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        if (current >= minimalValue) return;
        // Rounds the gap down to a whole number of increments and adds one increment, so newStart
        // always lies beyond minimalValue; for example, a current value of 5, a minimal value of
        // 23 and an increment of 10 give 5 + (18 / 10 * 10 + 10) = 25.
        final long newStart = current + ((minimalValue - current) / increment * increment + increment);
        // The Derby sequence is dropped and created again with the new start and the same
        // increment, rather than altered.
        connection.commit("DROP SEQUENCE " + sequenceName + " RESTRICT");
        connection.commit("CREATE SEQUENCE " + sequenceName + " AS BIGINT START WITH " + newStart + " INCREMENT BY " + increment);

        assert connection.getLong("SELECT NEXT VALUE FOR " + sequenceName) >= minimalValue;
    }

    private static void ensureMinimalSequenceValueFirebird(final FirebirdExtendedConnection connection, final String sequenceName, final long minimalValue, final int increment, final int extra) throws SQLException {
        final long current = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        if (current >= minimalValue) return;
        // Same rounding as the Derby variant, applied with SET GENERATOR; for example, a current
        // value of 5, a minimal value of 23 and an increment of 1 give 24.
        connection.commit("SET GENERATOR " + sequenceName + " TO " + (current + ((minimalValue - current) / increment * increment + increment)));
    }

    private static void ensureMinimalSequenceValueHyper(final HyperExtendedConnection connection, final String sequenceName, final long minimalValue, @SuppressWarnings("UnusedParameters") final int increment, @SuppressWarnings("UnusedParameters") final int extra) throws SQLException {
        try (final ExtendedStatement statement = connection.createStatement()) {
            // Unlike the other two variants, this restarts the sequence at minimalValue without
            // reading its current value first.
            statement.execute("ALTER SEQUENCE " + sequenceName + " RESTART WITH " + minimalValue);
            connection.commit();
        }
    }

}
