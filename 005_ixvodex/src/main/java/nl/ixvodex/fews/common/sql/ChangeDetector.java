/*
 * Finds rows of one channel filter's table that are new or changed in a source database compared
 * with a destination database. findModifiedRows selects globalRowId, modificationTime and
 * creationTime from the source, either for a task run id or for a local modification time window.
 * It gathers them in batches of 100000, fetches the matching destination rows, and lets
 * RowIdsWithModifications.findNewAndUpdatedRows sort out new, updated and inconsistent rows.
 * lastTableModificationTime and lastDetectTime carry each cycle's window over to the next call.
 * validate scans the rows older than that window, logs missed rows, missed updates and
 * inconsistencies, and calls resetLastDetectTime when something was missed.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.LongConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ChangeDetector {

    public static final Clasz<ChangeDetector> clasz = Clasz.get(ChangeDetector.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Placeholders for buildDstSql, which joins the first count of them into an IN list of 2 to 20
     * parameters.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");
    /**
     * One formatter per thread, giving GMT timestamps with milliseconds. It is used only to render
     * creation and modification times in log messages.
     */
    private static final ThreadLocalCache<FastDateFormat> DATE_FORMAT_THREAD_LOCAL = ThreadLocalCache.withInitial(() -> FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null), FastDateFormat::getMemorySize);

    private final ExtendedDataSource srcDataSource;
    private final ExtendedDataSource dstDataSource;
    private final ChannelFilter filter;
    private final String srcSql;
    /**
     * Indexed by row count: 0 holds the BETWEEN range query, 1 the single equality and 2 to 20 an
     * IN list with that many placeholders, so updateDstRowsIdWithModifications can pick a query by
     * the number of rows it needs.
     */
    private final String[] dstSql = new String[21];
    /**
     * Holds the current source batch only; it is cleared before each scan and after each full
     * batch of 100000.
     */
    private final RowIdsWithModifications srcRowIdsWithModifications;
    /**
     * Keeps destination rows from earlier calls so they need not be fetched again, unless the
     * filter is forecast triggered, capacity exceeds 100 after a scan, or resetLastDetectTime
     * clears it.
     */
    private final RowIdsWithModifications dstRowIdsWithModifications;
    private final boolean replicate;

    /**
     * Must be set before a forecast-triggered filter can detect anything; while it is null
     * findModifiedRows returns early.
     */
    private String decoratedTaskRunId = null;
    /**
     * The source table modification time seen at the end of the last successful cycle; an equal
     * value on the next call skips the whole query.
     */
    private long lastTableModificationTime = 0;
    /**
     * The server time taken before the last successful query; minus the source tolerance it
     * becomes the lower bound of the next window and the upper bound used by validate.
     */
    private long lastDetectTime = 0;
    private boolean newRowsFound = false;
    /**
     * Grows by 24 for every row read from either database.
     */
    private long networkBytes = 0;
    /**
     * Global row ids already reported as inconsistent during this detector's life, shared across
     * calls and guarded by its own lock.
     */
    private final RowIdSet errorRowIds = new RowIdSet();

    ChangeDetector(
            ExtendedDataSource srcDataSource,
            ExtendedDataSource dstDataSource,
            ChannelFilter filter,
            RowIdsWithModifications srcRowIdsWithModifications,
            RowIdsWithModifications dstRowIdsWithModifications,
            boolean replicate) {
        this.srcDataSource = srcDataSource;
        this.dstDataSource = dstDataSource;
        this.filter = filter;
        this.srcRowIdsWithModifications = srcRowIdsWithModifications;
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.replicate = replicate;
        // Both queries are built once here, so they keep the filter's table and synch levels as
        // they were at construction.
        this.srcSql = buildSql(false);
        for (int q = 0; q < dstSql.length; q++)
            dstSql[q] = buildDstSql(q);
    }

    /**
     * For count 3 this gives "... WHERE globalRowId IN(?, ?, ?) "; for count 0 the BETWEEN form
     * takes the first and last id of a range.
     */
    private String buildDstSql(int count) {
        final String s = "SELECT globalRowId, modificationTime, creationTime FROM " + filter.getTable() + " WHERE globalRowId";
        if (count == 0)
            return s + " BETWEEN ? AND ?";
        else if (count == 1)
            return s + "=?";
        else
            return s + " IN(" + TextUtils.join(QUESTION_MARKS, 0, count, ", ") + ") ";
    }

    void setLastDetectTime(long lastDetectTime) {
        this.lastDetectTime = lastDetectTime;
    }

    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Returns without querying when either table is missing or the filter is disabled. Otherwise
     * it detects changes and, for time-based filters, advances the window.
     */
    void findModifiedRows(
                          RowIdSet ignoredRowIds,
                          RowIdSet ignoredInconsistentRows) throws Exception {
        // Skip when source table does not exists
        if (!srcDataSource.tableExists(filter.getTable()))
            return;

        // Skip when destination table does not exists
        if (!dstDataSource.tableExists(filter.getTable()))
            return;

        // Skip when an embedded destination has an entryId column that the source lacks
        if (dstDataSource.isEmbedded()) {
            // An embedded destination with an entryId column is skipped when the source table
            // lacks that column.
            if (dstDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId")) {
                if (!srcDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId"))
                    return;
            }
        }

        // Skip when filter is disabled
        if (!filter.isEnabled())
            return;

        // Forecast-triggered filters skip the table modification check and rescan all rows of the
        // task run on every call.
        if (filter.isForecastTriggered()) {
            // Skip when forecast trigger but not triggering forecast
            if (decoratedTaskRunId == null)
                return;

            // Find changes for forecast trigger
            executeFindModifiedRows(ignoredRowIds, ignoredInconsistentRows);
        } else {

            // Skip when table is not modified since the last detect cycle
            final long tableModificationTime = filter.getTable().equals("TableLocalModificationTimes") ? System.currentTimeMillis() : srcDataSource.getTableModificationTime(filter.getTable());
            // For TableLocalModificationTimes the current clock is used, so this check does not
            // hold that table back between cycles.
            if (tableModificationTime == lastTableModificationTime)
                return;

            // Store current server time
            final long currentServerTime = srcDataSource.getCurrentServerTime();

            // Find new or updated rows that need to be exported
            executeFindModifiedRows(ignoredRowIds, ignoredInconsistentRows);

            // Store server time and modification time for next detect cycle
            lastDetectTime = currentServerTime;
            // Both values are stored only after the query succeeded. If executeFindModifiedRows
            // throws, the next call repeats the same window.
            lastTableModificationTime = tableModificationTime;
        }
    }

    long getNetworkBytes() {
        return networkBytes;
    }

    private void executeFindModifiedRows(
                                         RowIdSet ignoredRowIds,
                                         RowIdSet ignoredInconsistentRows) throws Exception {
        // The flag describes only this call, and the source list must be empty before the first
        // batch is added.
        newRowsFound = false;
        srcRowIdsWithModifications.clear();

        // For time-based filters, lastDetectTime 10000 and tolerance 2000 make
        // FewsSqlUtils.decorateSqlWithTimeSpan receive 8000. setQueryParameters binds the same
        // 8000 to localModificationTime, so rows changed after it are read.
        final String query = filter.isForecastTriggered() ? srcSql : FewsSqlUtils.decorateSqlWithTimeSpan(srcSql, lastDetectTime - srcDataSource.getToleranceMillis());

        final RowIdSet inconsistentRowIds = new RowIdSet();
        srcDataSource.executeQuery(query, this::setQueryParameters, (ExtendedResultSet rs) -> {
            rs.forEach(() -> {
                networkBytes += 24;
                addRowIdAndModification(rs, srcRowIdsWithModifications);
                // Rows are streamed and compared in batches of 100000, so memory stays bounded
                // however many rows match.
                if (srcRowIdsWithModifications.size() < 100000)
                    return;

                updateDstRowsIdWithModifications();
                // The |= keeps the flag true once any batch has found new rows.
                newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(
                        srcRowIdsWithModifications, dstRowIdsWithModifications,
                        inconsistentRowIds, ignoredRowIds,
                        ignoredRowIds, ignoredInconsistentRows,
                        replicate);
                srcRowIdsWithModifications.clear();
            });
        });

        // Create a list of rows that need replication
        updateDstRowsIdWithModifications();
        // Handles the last, partial batch, which may be empty when the row count was an exact
        // multiple of 100000.
        newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(
                srcRowIdsWithModifications, dstRowIdsWithModifications,
                inconsistentRowIds, ignoredRowIds,
                ignoredRowIds, ignoredInconsistentRows,
                replicate);

        // Ensure the collections are not too large
        if (srcRowIdsWithModifications.getCapacity() > 100) {
            // After a large scan the lists are emptied and shrunk. Clearing the destination list
            // also means its rows are fetched again on the next call.
            srcRowIdsWithModifications.clear();
            srcRowIdsWithModifications.trimToSize();
        }
        if (dstRowIdsWithModifications.getCapacity() > 100) {
            dstRowIdsWithModifications.clear();
            dstRowIdsWithModifications.trimToSize();
        }

        // Any failure while reporting inconsistencies is logged and swallowed, so it cannot fail a
        // detection cycle whose results are already stored.
        try {
            logErrors(inconsistentRowIds);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Reads each inconsistent id's primary key values and creation time from both databases and
     * logs whether the keys or only the creation times differ.
     */
    private void logErrors(final RowIdSet inconsistentRowIds) throws Exception {
        if (inconsistentRowIds.isEmpty())
            return;

        final String[] srcPrimaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        final String[] dstPrimaryKey = dstDataSource.getPrimaryKey(filter.getTable());
        // When the two tables declare different primary keys, the per-row comparison is
        // meaningless, so one error is logged instead.
        if (!StringArrayUtils.equalsIgnoreCase(srcPrimaryKey, dstPrimaryKey)) {
            log.error("Primary key for table %s at src %s not equal at dst %s", filter.getTable(), TextUtils.join(srcPrimaryKey), TextUtils.join(dstPrimaryKey));
            return;
        }

        final String query = "SELECT " + TextUtils.join(srcPrimaryKey, ',') + ", creationTime FROM " + filter.getTable() + " WHERE globalRowId=?";
        inconsistentRowIds.forEach((LongConsumer) globalRowId -> {
            // Each id is reported once per detector; the lock guards the shared set, since it
            // lives across calls.
            synchronized (errorRowIds) {
                if (!errorRowIds.add(globalRowId)) // Skip when not new
                    return;
            }

            // After more than 1000 distinct ids no further rows are queried or described.
            if (errorRowIds.size() > 1000) {
                log.info("");
                return;
            }

            final MemoryResultSet srcRows = srcDataSource.parse(query, st -> st.setLong("globalRowId", globalRowId), s -> new MemoryResultSet(s));
            final MemoryResultSet dstRows = dstDataSource.parse(query, st -> st.setLong("globalRowId", globalRowId), s -> new MemoryResultSet(s));

            // A row that has since gone from either database produces no message.
            if (srcRows.isEmpty() || dstRows.isEmpty())
                return;

            srcRows.first();
            dstRows.first();
            final String srcKeys = TextUtils.join(SqlUtils.getColumnValues(srcRows, srcPrimaryKey), ' ');
            final String dstKeys = TextUtils.join(SqlUtils.getColumnValues(dstRows, dstPrimaryKey), ' ');
            final long srcCreationTime = srcRows.getTimeStampAsMillis("creationTime");
            final long dstCreationTime = dstRows.getTimeStampAsMillis("creationTime");

            // Differing keys mean two different rows share a global row id. Equal keys mean the
            // same row was created twice with different times.
            if (!TextUtils.equalsIgnoreCase(srcKeys, dstKeys)) {
                log.error("Database inconsistency detected in table %s: Two rows with same global row id %d and different primary keys %s and %s created at %s and %s",
                        filter.getTable(), globalRowId, srcKeys, dstKeys, DATE_FORMAT_THREAD_LOCAL.get().format(srcCreationTime), DATE_FORMAT_THREAD_LOCAL.get().format(dstCreationTime));
                return;
            }

            log.error("Database inconsistency detected in table %s: Two rows with same primary key %s and same global row id %d and different creation times %s and %s",
                    filter.getTable(), srcKeys, globalRowId, DATE_FORMAT_THREAD_LOCAL.get().format(srcCreationTime), DATE_FORMAT_THREAD_LOCAL.get().format(dstCreationTime));
        });

    }

    /**
     * Logs up to 1000 of the given source rows with their primary key, creation time and local
     * modification time, prefixed by description.
     */
    private void logMissedRows(final RowIdSet missedRowIds, final String description) throws Exception {
        if (missedRowIds.isEmpty())
            return;

        final String[] srcPrimaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        final AtomicInteger count = new AtomicInteger();

        final String query = "SELECT " + TextUtils.join(srcPrimaryKey, ',') + ", creationTime, localModificationTime FROM " + filter.getTable() + " WHERE globalRowId=?";
        missedRowIds.forEach((LongConsumer) globalRowId -> {
            // The counter keeps rising past 1000, so the remaining ids are still visited but no
            // longer queried.
            if (count.incrementAndGet() > 1000) {
                return;
            }
            // One source query per id; an id whose row is gone gives an empty result and no
            // message.
            final MemoryResultSet rs = srcDataSource.parse(query, st -> st.setLong("globalRowId", globalRowId), s -> new MemoryResultSet(s));

            if (rs.isEmpty())
                return;

            rs.first();
            final String primaryKeyValues = TextUtils.join(SqlUtils.getColumnValues(rs, srcPrimaryKey), ' ');
            final long creationTime = rs.getTimeStampAsMillis("creationTime");
            final long localModificationTime = rs.getTimeStampAsMillis("localModificationTime");

            log.error("%s in table %s: with primary key %s and global row id %d and creation time %s and local modification time %s",
                    description, filter.getTable(), primaryKeyValues, globalRowId, DATE_FORMAT_THREAD_LOCAL.get().format(creationTime), DATE_FORMAT_THREAD_LOCAL.get().format(localModificationTime));
        });
    }

    boolean isNewRowsFound() {
        return newRowsFound;
    }

    /**
     * Uses buildSql(true), so it checks rows whose local modification time is below lastDetectTime
     * minus tolerance, which earlier cycles should already have copied. After resetLastDetectTime,
     * lastDetectTime is 0 and the bound is negative, so few or no rows are checked.
     */
    void validate(RowIdSet ignoredRowIds) throws Exception {
        if (!srcDataSource.tableExists(filter.getTable()))
            return;
        if (!dstDataSource.tableExists(filter.getTable()))
            return;
        if (!filter.isEnabled())
            return;

        if (filter.isForecastTriggered())
            log.info("Start validating %s for task run %s", filter.getName(), decoratedTaskRunId);
        else
            log.info("Start validating %s", filter.getName());

        srcRowIdsWithModifications.clear();

        final RowIdSet missedRows = new RowIdSet();
        final RowIdSet missedUpdates = new RowIdSet();
        final RowIdSet inconsistentRowIds = new RowIdSet();
        srcDataSource.executeQuery(buildSql(true), this::setQueryParameters, (ExtendedResultSet rs) ->
                rs.forEach(() -> {
                    addRowIdAndModification(rs, srcRowIdsWithModifications);
                    if (srcRowIdsWithModifications.size() < 100000)
                        return;

                    updateDstRowsIdWithModifications();
                    // Here missedUpdates and missedRows take the result sets that findModifiedRows
                    // fills with ignoredRowIds, and no set is given for the last argument.
                    RowIdsWithModifications.findNewAndUpdatedRows(
                            srcRowIdsWithModifications, dstRowIdsWithModifications,
                            inconsistentRowIds, missedUpdates,
                            missedRows, null,
                            replicate);
                    srcRowIdsWithModifications.clear();
                }));

        updateDstRowsIdWithModifications();
        RowIdsWithModifications.findNewAndUpdatedRows(
                srcRowIdsWithModifications, dstRowIdsWithModifications,
                inconsistentRowIds, missedUpdates,
                missedRows, null,
                replicate);

        int sizeBefore = missedRows.size();
        // ignoredRowIds is shared with other code, so it is read under its own lock. Ids in it
        // were deleted locally, so they do not count as missed.
        synchronized (ignoredRowIds) {
            missedRows.removeAll(ignoredRowIds);
        }
        int removedCount = sizeBefore - missedRows.size();
        if (removedCount > 0)
            log.info("%d rows deleted locally by rolling barrel but still exist in the remote database",
                    removedCount);

        logErrors(inconsistentRowIds);
        logMissedRows(missedUpdates, "Missed update for");
        logMissedRows(missedRows, "Missed row for");

        // Any miss zeroes the window and clears the destination cache, so the next
        // findModifiedRows rescans from time zero.
        if (!missedUpdates.isEmpty() || !missedRows.isEmpty())
            resetLastDetectTime();
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    /**
     * Makes sure the destination list holds every row of the current source batch that exists in
     * the destination, fetching only ranges not known yet.
     */
    private void updateDstRowsIdWithModifications() throws SQLException {
        // Forecast triggered filters start with an empty dst row list
        if (filter.isForecastTriggered())
            dstRowIdsWithModifications.clear();

        // Both lists are sorted first because the range and index lookups below rely on id order.
        srcRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.remain(srcRowIdsWithModifications);
        // Rows fetched below are added after this size, so the contains check looks only at
        // entries present before the fetch and a duplicate result row is not added twice.
        final int dstSize = dstRowIdsWithModifications.size();
        for (LongRange r : srcRowIdsWithModifications.toMissingRangesPerDatabase(dstRowIdsWithModifications)) {
            // Add rows from database that are missed

            final int index = srcRowIdsWithModifications.indexOf(r.getMinInt());
            // The number of source entries from the range's first to last id: indexes 40 and 44
            // give 5 rows and the IN query dstSql[5]. Above 20 rows, the BETWEEN query is
            // decorated with the row count instead.
            final int numberOfRows = srcRowIdsWithModifications.indexOf(r.getMaxInt()) - index + 1;
            dstDataSource.executeQuery(
                    numberOfRows <= 20 ? dstSql[numberOfRows] : FewsSqlUtils.decorateSqlWithNumberOfRows(dstSql[0], numberOfRows),
                    st -> {
                        if (numberOfRows == 1)
                            st.setLong("globalRowId", r.getMinInt());
                        else if (numberOfRows <= 20) {
                            // The IN placeholders are numbered one after another from the first
                            // globalRowId parameter, so they take the batch ids at index to index
                            // plus numberOfRows minus 1.
                            int pn = st.findParameter("globalRowId");
                            for (int i = 0; i < numberOfRows; i++)
                                st.setLong(pn + i, srcRowIdsWithModifications.getRowId(index + i));
                        } else {
                            st.setLong("globalRowId", r.getMinInt());
                            st.setLong("globalRowId_2", r.getMaxInt());
                        }
                    },
                    (ExtendedResultSet rs) ->
                            rs.forEach(() -> {
                                networkBytes += 24;
                                long rowId = rs.getLong("globalRowId");
                                // A BETWEEN range can return ids absent from the source batch;
                                // those are not added, and their columns are only marked.
                                if (srcRowIdsWithModifications.contains(rowId) && !dstRowIdsWithModifications.contains(0, dstSize, rowId))
                                    dstRowIdsWithModifications.add(rowId, rs.getTimeStampAsMillis("modificationTime"), rs.getTimeStampAsMillis("creationTime"));
                                else {
                                    // When not needed add to used columns.
                                    rs.markColumnUsed("modificationTime");
                                    rs.markColumnUsed("creationTime");
                                }
                            }));
        }
    }

    /**
     * Binds the parameters buildSql added, in the same order, by name: taskRunId or
     * localModificationTime, plus up to three synchLevel values.
     */
    private void setQueryParameters(final ExtendedPreparedStatement st) throws SQLException {
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        if (filter.isForecastTriggered())
            st.setString("taskRunId", decoratedTaskRunId);

        // Counts the synch level parameters set so far, so each gets the next name: a synch level
        // and a first ignored level become synchLevel and synchLevel_2.
        int synchLevelParameters = 0;
        if (filter.getSynchLevel() != -1)
            st.setInt(synchLevelParameterName(synchLevelParameters++), filter.getSynchLevel());

        if (filter.getFirstIgnoredSynchLevel() != -1)
            st.setInt(synchLevelParameterName(synchLevelParameters++), filter.getFirstIgnoredSynchLevel());

        if (filter.getSecondIgnoredSynchLevel() != -1)
            st.setInt(synchLevelParameterName(synchLevelParameters++), filter.getSecondIgnoredSynchLevel());

        // validate binds the same bound, so its "<" query covers exactly the rows this detector's
        // ">" window leaves out.
        if (!filter.isForecastTriggered())
            st.setTimestamp("localModificationTime", lastDetectTime - srcDataSource.getToleranceMillis());
    }

    /**
     * Occurrence 0 gives synchLevel, 1 gives synchLevel_2 and 2 gives synchLevel_3.
     */
    private static String synchLevelParameterName(int occurrence) {
        return occurrence == 0 ? "synchLevel" : "synchLevel_" + (occurrence + 1);
    }

    /**
     * Adds the current row to the list unless maxAge is limited and the row is too old. With
     * transaction start 1000000 and maxAge 100000, rows created before 900000 are left out.
     */
    private void addRowIdAndModification(ExtendedResultSet rs, RowIdsWithModifications rowIdsWithModifications) throws SQLException {
        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(((ExtendedStatement) ObjectUtils.ignoreCloseable(rs.getStatement())).getConnection());
        // if max row age is limited, discard rows that are to old
        if (filter.getMaxAge() != Long.MAX_VALUE && rs.getTimeStampAsMillis("creationTime") < connection.getTransactionStartTime() - filter.getMaxAge()) {
            rs.markColumnUsed("globalRowId");
            rs.markColumnUsed("modificationTime");
        } else
            rowIdsWithModifications.add(
                    rs.getLong("globalRowId"),
                    rs.getTimeStampAsMillis("modificationTime"),
                    rs.getTimeStampAsMillis("creationTime"));
    }

    /**
     * With a synch level and one ignored level it builds "... WHERE localModificationTime > ? AND
     * synchLevel = ? AND synchLevel <> ?". validation flips the comparison to "<", and forecast
     * triggering filters on taskRunId instead.
     */
    private String buildSql(boolean validation) {
        final StringBuilder sql = new StringBuilder("SELECT globalRowId, modificationTime, creationTime");
        sql.append(" FROM ");
        sql.append(filter.getTable());
        if (filter.isForecastTriggered())
            sql.append(" WHERE taskRunId = ?");
        else if (validation)
            sql.append(" WHERE localModificationTime < ?");
        else
            sql.append(" WHERE localModificationTime > ?");

        if (filter.getSynchLevel() != -1)
            sql.append(" AND synchLevel = ?");

        if (filter.getFirstIgnoredSynchLevel() != -1)
            sql.append(" AND synchLevel <> ?");

        if (filter.getSecondIgnoredSynchLevel() != -1)
            sql.append(" AND synchLevel <> ?");
        return sql.toString();
    }

    /**
     * Zeroing lastTableModificationTime stops the next call from skipping, and zeroing
     * lastDetectTime widens its window to all rows. Clearing the destination list forces those
     * rows to be fetched again.
     */
    void resetLastDetectTime() {
        lastTableModificationTime = 0;
        lastDetectTime = 0;
        dstRowIdsWithModifications.clear();
    }

    @Override
    public String toString() {
        return filter.toString();
    }
}
