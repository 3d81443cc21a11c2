/*
 * Replicates a source FEWS database into a separate destination database, either as a full copy or
 * as an incremental update of a snapshot the destination already holds. Each table in a sync
 * profile becomes a channel that finds the source row ids to copy, then copies them through one
 * shared upsert executor and one shared three-thread pool. In incremental mode, the destination's
 * existing row ids are collected first and pruned as channels detect rows, and whatever is left is
 * deleted before any copying starts. After the tables, sequence values and Derby identity restart
 * points are raised so that new ids in the destination stay above the copied ones.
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
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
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
 * Created once for each replicate call, used for one run, then closed, which stops the thread
 * pool.
 */
public final class DatabaseReplicator implements AutoCloseable {

    private static final Logger log = LogManager.getLogger();

    private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("DatabaseReplicator");

    /**
     * Three fixed threads with an unbounded queue. The pool is handed to every channel, so all
     * tables share these workers.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<>(), ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, 4, "_database-replicator-"));

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    private final Channel[] channels;
    private final boolean updateExistingSnapshot;
    /**
     * Throttles the progress lines that chunkFinished logs, so frequent chunk callbacks do not
     * flood the log.
     */
    private final Scheduler progressMessageScheduler = new Scheduler(10000);

    /**
     * Destination row count for each table, recorded before any pruning, so
     * deleteNoLongerWantedRows can tell whether every existing row is to go.
     */
    private final IntValueMap<String> existingRowCountPerTable = new IntValueMap<>();
    /**
     * Destination row ids for each table that have not yet been matched to a source row. Both maps
     * are filled only in incremental mode; getChangedRowIds removes matched ids, and the remainder
     * is deleted.
     */
    private final Map<String, RowIdSet> rowIdsToDeletePerTable = new HashMap<>();

    /**
     * Builds one channel per filter of the profile via createChannel. All channels share the same
     * upsert executor and therefore the same destination.
     */
    private DatabaseReplicator(ExtendedDataSource srcDataSource, ExtendedDataSource dstDataSource, SynchProfile profile, boolean updateExistingSnapshot)
        throws SQLException {
        this.srcDataSource = srcDataSource;
        this.upsertExecutor = new UpsertExecutor(dstDataSource, new RowIdSet(), false, false);
        channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
        this.updateExistingSnapshot = updateExistingSnapshot;
    }

    /**
     * The default profile covers every table in FewsSqlUtils.REPLICATE_TABLES and applies
     * createFullChannelFilter to each.
     */
    public static SynchProfile createFullProfile() {
        return new SynchProfile("replicate", "replicate", FewsSqlUtils.REPLICATE_TABLES, DatabaseReplicator::createFullChannelFilter);
    }

    /**
     * The last Listeners argument carries the chunk-finished callback that drives progress
     * logging. The other two get fresh, empty Listeners instances.
     */
    private Channel createChannel(ChannelFilter filter) throws SQLException {
        final Listeners listener = new Listeners();
        listener.add(this, source -> chunkFinished((Channel) source));
        Channel channel = new Channel(srcDataSource, upsertExecutor, new RowIdSet(), executorService, true, filter,
            new RowIdsWithModifications(), new Listeners(), new Listeners(), listener);
        channel.init(null);
        return channel;
    }

    /**
     * The two BaseBuild tables are skipped and get no filter. RootConfigFiles is restricted to
     * synch level 11, and every other table passes -1, which getSql treats as no synchLevel
     * condition. The filter index is the list size at the time it is added, so indexes follow
     * table order.
     */
    private static void createFullChannelFilter(String table, List<ChannelFilter> filters) {
        if (TextUtils.equals(table, "BaseBuildFiles"))
            return;
        if (TextUtils.equals(table, "BaseBuildFileSets"))
            return;
        int synchLevel = TextUtils.equals(table, "RootConfigFiles") ? 11 : -1;
        filters.add(new ChannelFilter(filters.size(), table, true, table, Long.MAX_VALUE, synchLevel, -1,
            -1, 0));
    }

    /**
     * Returns false without touching the destination when an incremental update is impossible.
     * Otherwise it detects, deletes, copies and fixes sequences in that order, and returns true.
     */
    private boolean run() throws Exception {
        final ElapsedTime time = ElapsedTime.start();

        if (updateExistingSnapshot) {
            long srcRowIdRegenerationTime = FewsSqlUtils.computeGlobalRowIdRegenerationTime(srcDataSource);
            long dstRowIdRegenerationTime = FewsSqlUtils.computeGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource());

            long srcSchemaModificationTime = FewsSqlUtils.getSchemaModificationTime(srcDataSource);
            Long dstSchemaModificationTime = upsertExecutor.getDstDataSource().tryExecute(FewsSqlUtils::computeSchemaModificationTime);

            // Any difference in either direction aborts. In the schema check below, only a newer
            // source aborts: a source time of 5 with a destination time of 7 passes.
            if (srcRowIdRegenerationTime != dstRowIdRegenerationTime) {
                log.warn(
                    "Incremental replicate impossible. Detected changed globalRowIdRegenerationTime, src: %tc dst: %tc. Clearing all existing rows in replicate.",
                    srcRowIdRegenerationTime, dstRowIdRegenerationTime);
                return false;
            }

            if (srcSchemaModificationTime > dstSchemaModificationTime) {
                log.warn(
                    "Incremental replicate impossible. Detected newer src schemaModificationTime, src: %tc dst: %tc. Clearing all existing rows in replicate.",
                    srcSchemaModificationTime, dstSchemaModificationTime);
                return false;
            }

            // Single-row tables are emptied up front, so copying can reinsert their rows without
            // clashing on their fixed keys.
            clearTablesWithHardCodedPrimaryKey();
            initRowIdsToDeletePerTable();
        }

        // Must run before deleteNoLongerWantedRows, because detection removes from
        // rowIdsToDeletePerTable every destination row the source still has.
        ObjectArrayUtils.forEachReverse(channels, this::detectRowIds);

        // Deleting before copying means the copy never has to work against rows that are about to
        // be removed.
        deleteNoLongerWantedRows();

        ObjectArrayUtils.forEach(channels, DatabaseReplicator::copyTable);

        // Every sequence is raised to at least the source's next value, so ids handed out later in
        // the destination do not collide with copied ids.
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "GlobalRowIdSequence", 100, 10);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskRunIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ConfigRevisionSetsIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ForecastingShellIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "FewsWebServicesIdSequence", 1, 20);
        copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "EntryIdSequence", 1, 20);

        // Takes the highest row id the upsert executor inserted during this run.
        setDerbyAutoIncrementsStartWith(upsertExecutor.getDstDataSource(), upsertExecutor.getMaxInsertedRowId());

        if (upsertExecutor.getDstDataSource() instanceof DerbyExtendedDataSource)
            upsertExecutor.getDstDataSource().execute(FewsSqlPreprocessor::registerDerbyEnsureLaterFunction);

        FewsSqlUtils.updateLastDatabaseConnectionStartTime(upsertExecutor.getDstDataSource());
        FewsSqlUtils.updateLastDatabaseConnectionEndTime(upsertExecutor.getDstDataSource());

        // Sums this session's figures over all channels. Channels that copied nothing contribute
        // zero.
        long totalRows = ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedAndUpdatedRows());
        String totalSize = ByteSize.toString(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedBytes()));
        String speed = ByteSize.formatSpeed(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getThisSessionInsertedBytes()), time);
        log.info("Replicate finished: %d rows, %s %s copied in %s", totalRows, totalSize, speed, time);
        return true;
    }

    /**
     * The preprocessor flag is what permits the TableLocalModificationTimes delete. The finally
     * block resets it even when a delete throws.
     */
    private void clearTablesWithHardCodedPrimaryKey() throws SQLException {
        FewsSqlPreprocessor.setAllowDeletingTableLocalModificationTimes(true);
        try {
            FewsSqlUtils.SINGLE_ROW_TABLES.forEachReverse(table -> upsertExecutor.getDstDataSource().commit("DELETE FROM " + table));
            upsertExecutor.getDstDataSource().commit("DELETE FROM TableLocalModificationTimes");
        } finally {
            FewsSqlPreprocessor.setAllowDeletingTableLocalModificationTimes(false);
        }
    }

    /**
     * Tables missing from the destination get no entry at all. Every id found starts out marked
     * for deletion until a channel's change detection claims it.
     */
    private void initRowIdsToDeletePerTable() throws Exception {
        CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, table -> {
            if (!upsertExecutor.getDstDataSource().tableExists(table))
                return;
            RowIdSet rowIds = getRowIds(upsertExecutor.getDstDataSource(), table);
            existingRowCountPerTable.extend(table, rowIds.size());

            CollectionUtils.extend(rowIdsToDeletePerTable, table, rowIds);
        });
    }

    /**
     * Walks ALL_TABLES in reverse. A table whose channel never ran detection, because its filter
     * was disabled, its source table was missing, or it has no filter, keeps its full id set, so
     * all of its rows are deleted.
     */
    private void deleteNoLongerWantedRows() throws SQLException {
        CollectionUtils.forEachReverse(FewsSqlUtils.ALL_TABLES, table -> {
            RowIdSet rowIds = rowIdsToDeletePerTable.get(table);
            if (rowIds == null)
                return;
            if (rowIds.isEmpty())
                return;

            log.info("Delete %d rows from %s", rowIds.size(), table);
            // Example: 500 existing rows with 500 left to delete means a single unconditional
            // DELETE. With 497 left, the sizes differ and only the listed ids are deleted. The -1
            // default can never equal a set size.
            if (rowIds.size() == existingRowCountPerTable.get(table, -1))
                try {
                    upsertExecutor.getDstDataSource().commit("DELETE FROM " + table);
                    return;
                } catch (SQLException e) {
                    // fall back to deleting only the listed rows
                }

            // Also reached when the whole-table delete throws an SQLException.
            FewsSqlUtils.deleteRows(upsertExecutor.getDstDataSource(), "DatabaseReplicator", Long.MIN_VALUE, table, rowIds, new RowIdSet(),
                new RowIdSet());
        });
    }

    /**
     * Called for the channels in reverse order. Returns early without updating pending rows, and
     * so without pruning the delete set, for disabled filters, tables absent from the source, and
     * the embedded entryId case.
     */
    private void detectRowIds(Channel channel) throws Exception {
        ChannelFilter filter = channel.getFilter();
        if (!filter.isEnabled())
            return;

        String table = filter.getTable();
        if (!srcDataSource.tableExists(table))
            return;

        DefaultExtendedDataSource dstDataSource = upsertExecutor.getDstDataSource();
        if (dstDataSource.isEmbedded() && dstDataSource.getTableColumnNames(filter.getTable()).contains("entryId") &&
            !srcDataSource.getTableColumnNames(filter.getTable()).contains("entryId"))
            return; // skip tables whose entryId column exists only in the embedded destination

        // The supplier may only throw unchecked exceptions, so checked ones are rethrown unchanged
        // through sneakyThrow.
        channel.updatePendingRowIds(false, () -> {
            try {
                return getChangedRowIds(filter);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        });

        // Only channels left pending are logged. copyTable skips the others.
        if (!channel.isPending())
            return;
        
        log.info("%d rows found for %s", channel.getTargetRows(), filter.getName());
    }

    /**
     * In incremental mode, the change detector compares source and destination. Ids it reports in
     * either set are removed from the delete list, so only destination rows it reports in neither
     * set remain for deletion. Only the modified ids are returned for copying.
     */
    private RowIdSet getChangedRowIds(ChannelFilter filter) throws Exception {
        if (updateExistingSnapshot) {
            ChangeDetector detector = new ChangeDetector(srcDataSource, upsertExecutor.getDstDataSource(), filter, new RowIdsWithModifications(),
                new RowIdsWithModifications(), true);
            RowIdSet modifiedRowIds = new RowIdSet();
            RowIdSet otherRowIds = new RowIdSet();

            detector.findModifiedRows(modifiedRowIds, otherRowIds);

            RowIdSet rowIdsToDelete = rowIdsToDeletePerTable.get(filter.getTable());
            rowIdsToDelete.removeAll(modifiedRowIds);
            rowIdsToDelete.removeAll(otherRowIds);
            
            return modifiedRowIds;

        } else {
            // Full mode selects every source row that passes the filter. parseRow adds each id
            // that survives the age limit.
            RowIdSet rowIds = new RowIdSet();
            srcDataSource.executeQuery(getSql(filter), statement -> setQueryParameters(statement, filter), resultSet ->
                resultSet.forEach(() -> {
                    try {
                        parseRow(resultSet, filter, rowIds);
                    } catch (Exception e) {
                        throw sneakyThrow(e);
                    }
                }));
            return rowIds;
        }
    }

    /**
     * Loads every globalRowId of the table into one set in memory.
     */
    private static RowIdSet getRowIds(ExtendedDataSource source, String table) throws Exception {
        return source.parse("SELECT globalRowId FROM " + table, resultSet -> {
            RowIdSet rowIds = new RowIdSet();
            resultSet.forEach(() -> rowIds.add(resultSet.getLong(1)));
            return rowIds;
        });
    }

    /**
     * Example: synch level 11, both ignored levels at -1 and the maximum age at Long.MAX_VALUE
     * give "SELECT globalRowId FROM RootConfigFiles WHERE synchLevel=?". A finite maximum age adds
     * creationTime to the selected columns for parseRow.
     */
    private static String getSql(ChannelFilter filter) {
        StringBuilder builder = new StringBuilder("SELECT globalRowId");
        if (filter.getMaxAge() != Long.MAX_VALUE)
            builder.append(", creationTime");
        builder.append(" FROM ");
        builder.append(filter.getTable());

        List<Object> conditions = new ArrayList<>();
        if (filter.getSynchLevel() != -1)
            conditions.add("synchLevel=?");
        if (filter.getFirstIgnoredSynchLevel() != -1)
            conditions.add("synchLevel<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1)
            conditions.add("synchLevel<>?");
        if (conditions.isEmpty())
            return builder.toString();

        builder.append(" WHERE ");
        builder.append(TextUtils.join(conditions.toArray(), " AND "));

        return builder.toString();
    }

    /**
     * Must test the same three conditions in the same order as getSql, so each value lands on the
     * matching placeholder.
     */
    private static void setQueryParameters(ExtendedPreparedStatement statement, ChannelFilter filter) throws SQLException {
        statement.setFetchSize(1000);
        // Repeated placeholders are named synchLevel, synchLevel_2, synchLevel_3 in sql order.
        int index = 0;
        // Example: only the two ignored levels set gives the names synchLevel and synchLevel_2.
        // Names follow the placeholders that are present, not the filter fields they come from.
        if (filter.getSynchLevel() != -1)
            statement.setInt(synchLevelParameter(index++), filter.getSynchLevel());
        if (filter.getFirstIgnoredSynchLevel() != -1)
            statement.setInt(synchLevelParameter(index++), filter.getFirstIgnoredSynchLevel());
        if (filter.getSecondIgnoredSynchLevel() != -1)
            statement.setInt(synchLevelParameter(index), filter.getSecondIgnoredSynchLevel());
    }

    /**
     * 0 gives synchLevel, 1 gives synchLevel_2, 2 gives synchLevel_3.
     */
    static String synchLevelParameter(int index) {
        return index == 0 ? "synchLevel" : "synchLevel_" + (index + 1);
    }

    /**
     * The cutoff is the connection's transaction start time minus the maximum age. Example: a
     * start of 100000 and a maximum age of 30000 give a cutoff of 70000, so a row created at 60000
     * is skipped.
     */
    private static void parseRow(ExtendedResultSet rows, ChannelFilter filter, RowIdSet rowIds) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable((ExtendedStatement) rows.getStatement()).getConnection());
        if (filter.getMaxAge() != Long.MAX_VALUE)
            if (rows.getRequiredTimeStampAsMillis("creationTime") < connection.getTransactionStartTime() - filter.getMaxAge()) {
                // A skipped row never reads globalRowId, so the column is explicitly marked as
                // used on the result set.
                rows.markColumnUsed("globalRowId");
                return;
            }
        rowIds.add(rows.getRequiredLong("globalRowId"));
    }

    /**
     * Runs channels in profile order, one after another. Any parallelism happens inside
     * copyPendingRows on the shared pool.
     */
    private static void copyTable(Channel channel) throws Exception {
        if (!channel.isPending())
            return;
        final ElapsedTime time = ElapsedTime.start();
        log.info("Start copying %d rows for %s", channel.getTargetRows(), channel.getFilter());
        channel.copyPendingRows(false);
        log.info("%s: Copied %d rows %s %s %s", channel.getFilter().getName(), channel.getStatistics().getTotalInsertedAndUpdatedRows(), time,
            ByteSize.toStringLazy(channel.getStatistics().getTotalInsertedBytes()),
            ByteSize.formatSpeed(channel.getStatistics().getTotalInsertedBytes(), time));
    }

    /**
     * Called from channel listeners on each finished chunk. The scheduler decides whether this
     * call logs anything.
     */
    private void chunkFinished(Channel channel) {
        progressMessageScheduler.runIfDue(() -> {
            // Example: 250 of 1000 target rows gives 25. Integer division rounds down.
            long percent = channel.getProgressRows() * 100 / channel.getTargetRows();
            log.info("Progress: table " + channel.getFilter().getName() + " " + percent + "%");
        });
    }

    /**
     * Taking NEXT VALUE advances the source sequence by one. The destination is raised to at least
     * that value and never lowered below its own next value, except on PostgreSQL, which restarts
     * at it.
     */
    private static void copySequenceValue(ExtendedDataSource source, ExtendedDataSource dstDataSource, String sequenceName, int increment,
        int cacheSize) throws SQLException {
        // The source value is fetched outside the destination connection and then passed to the
        // dialect-specific raise.
        long sourceNextValue = source.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        dstDataSource.execute(connection -> ensureMinimalSequenceValue(connection, sequenceName, sourceNextValue, increment, cacheSize));
    }

    /**
     * Does nothing on destinations other than Derby. Each table gets a distinct restart value: for
     * a maximum of 12345 the base is 12300 + 197 = 12497, so the first table restarts at 12496,
     * the second at 12495, and so on.
     */
    private static void setDerbyAutoIncrementsStartWith(ExtendedDataSource source, long maxInsertedRowId) throws Exception {
        if (!(source instanceof DerbyExtendedDataSource))
            return;

        AtomicInteger counter = new AtomicInteger();
        CollectionUtils.forEach(FewsSqlUtils.ALL_TABLES, table -> {
            long restartValue = maxInsertedRowId - maxInsertedRowId % 100 + 197 - counter.incrementAndGet();
            source.commit(String.format("ALTER TABLE %s ALTER COLUMN GlobalRowId RESTART WITH %d", table, restartValue));
        });
    }

    /**
     * Replicates with the full profile. This overload only reorders its arguments.
     */
    public static boolean replicate(ExtendedDataSource srcDataSource, boolean updateExistingSnapshot, ExtendedDataSource dstDataSource)
        throws Exception {
        return replicate(srcDataSource, dstDataSource, updateExistingSnapshot, createFullProfile());
    }

    public static boolean replicate(ExtendedDataSource srcDataSource, ExtendedDataSource dstDataSource, boolean updateExistingSnapshot,
        SynchProfile profile) throws Exception {
        // Destinations with a table modification times plugin are rejected, as are identical
        // source and destination objects.
        if (((DefaultExtendedDataSource) dstDataSource).getTableModificationTimes() != null)
            throw new IllegalArgumentException("dst data source should not have a table modification times plugin");
        Arguments.require.notSame(srcDataSource, dstDataSource);
        // Try-with-resources stops the thread pool however run ends.
        try (DatabaseReplicator replicator = new DatabaseReplicator(srcDataSource, dstDataSource, profile, updateExistingSnapshot)) {
            return replicator.run();
        }
    }

    /**
     * Stops the pool shared by all channels, so no channel can be used after this.
     */
    @Override
    public void close() {
        ThreadUtils.stop(executorService);
    }

    // rethrows a checked exception from a lambda that may not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original exception propagates
        // unwrapped. The RuntimeException return type lets callers write throw sneakyThrow(e)
        // where a value or an exit is required.
        throw (T) thrown;
    }

    /**
     * toString gives the file extension, so a Format placed in a string shows as its extension.
     */
    public enum Format {
        DERBY("derby"), FIREBIRD("fdb"), HSQLDB("hsqldb");

        private final String fileExtension;

        Format(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        @Override
        public String toString() {
            return fileExtension;
        }
    }

    /**
     * Picks the dialect from the connection's class. Any other connection type throws
     * UnsupportedOperationException.
     */
    public static void ensureMinimalSequenceValue(ExtendedConnection connection, String sequenceName, long minValue, int increment, int cacheSize)
        throws SQLException {
        if (connection instanceof DerbyExtendedConnection)
            ensureMinimalSequenceValueDerby((DerbyExtendedConnection)connection, sequenceName, minValue, increment);
        else if (connection instanceof HyperExtendedConnection)
            ensureMinimalSequenceValueHyper((HyperExtendedConnection)connection, sequenceName, minValue);
        else if (connection instanceof FirebirdExtendedConnection)
            ensureMinimalSequenceValueFirebird((FirebirdExtendedConnection)connection, sequenceName, minValue, increment);
        else if (connection instanceof PostgreSqlExtendedConnection)
            ensureMinimalSequenceValuePostgreSql((PostgreSqlExtendedConnection)connection, sequenceName, minValue, increment);
        else
            throw new UnsupportedOperationException();
    }

    /**
     * Checking the value with NEXT VALUE itself consumes one value. The sequence is recreated only
     * when it is below the minimum.
     */
    private static void ensureMinimalSequenceValueDerby(DerbyExtendedConnection connection, String sequenceName, long minValue, int increment)
        throws SQLException {
        long currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        if (currentValue >= minValue)
            return;

        // Rounds the gap up to a whole number of increments, so the new start keeps the same
        // remainder modulo the increment. Example: current value 150, minimum 420, increment 100
        // gives 270 / 100 * 100 + 100 = 300, so the new start is 450.
        long newStartValue = currentValue + ((minValue - currentValue) / increment * increment + increment);
        connection.commit("DROP SEQUENCE " + sequenceName + " RESTRICT");
        connection.commit("CREATE SEQUENCE " + sequenceName + " AS BIGINT START WITH " + newStartValue + " INCREMENT BY " + increment);
        // Checked only when assertions are enabled, and the check consumes one more value.
        assert connection.getLong("SELECT NEXT VALUE FOR " + sequenceName) >= minValue;
    }

    private static void ensureMinimalSequenceValueFirebird(FirebirdExtendedConnection connection, String sequenceName, long minValue, int increment)
        throws SQLException {
        long currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
        if (currentValue >= minValue)
            return;
        // Uses the same rounding as the Derby branch to choose the generator value.
        connection.commit("SET GENERATOR " + sequenceName + " TO " + (currentValue + ((minValue - currentValue) / increment * increment + increment)));
    }

    /**
     * Restarts at exactly the minimum, whatever the increment.
     */
    private static void ensureMinimalSequenceValueHyper(HyperExtendedConnection connection, String sequenceName, long minValue) throws SQLException {
        if (connection.getLong("SELECT NEXT VALUE FOR " + sequenceName) >= minValue)
            return;
        connection.commit("ALTER SEQUENCE " + sequenceName + " RESTART WITH " + minValue);
    }

    /**
     * Runs unconditionally, so the sequence restarts at the minimum even when it was already
     * higher.
     */
    private static void ensureMinimalSequenceValuePostgreSql(PostgreSqlExtendedConnection connection, String sequenceName, long minValue,
        int increment) throws SQLException {
        connection.commit("ALTER SEQUENCE " + sequenceName + " RESTART WITH " + minValue);
    }
}
