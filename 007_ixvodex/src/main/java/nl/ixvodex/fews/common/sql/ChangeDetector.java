/*
 * Finds rows of one table that are new or changed in a source database compared with a destination
 * database, keyed by globalRowId and compared by modification and creation time. findModifiedRows
 * streams source rows, selected by local modification time or by task run id, into
 * srcRowIdsWithModifications in batches. For each batch, updateDstRowsIdWithModifications fetches
 * the matching destination rows into dstRowIdsWithModifications, and
 * RowIdsWithModifications.findNewAndUpdatedRows sorts the ids into result sets. Ids whose rows
 * disagree are queried again on both sides and logged as inconsistencies. validate rescans older
 * rows to report missed rows and missed updates, and resets the detector when it finds any.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ChangeDetector {

    public static final Clasz<ChangeDetector> clasz = Clasz.get(ChangeDetector.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Twenty "?" placeholders, joined by buildDstSql into IN lists of up to 20 parameters.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    /**
     * One formatter per calling thread; it formats millisecond timestamps in GMT for the log
     * messages.
     */
    private static final ThreadLocal<FastDateFormat> DATE_FORMAT_THREAD_LOCAL =
            ThreadLocal.withInitial(() -> FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null));

    private final ExtendedDataSource srcDataSource;
    private final ExtendedDataSource dstDataSource;
    private final ChannelFilter filter;
    private final String srcSql;
    /**
     * Destination queries indexed by the number of ids they bind. Index 0 is the BETWEEN form used
     * for ranges of more than 20 rows, 1 is an equality, and 2 to 20 are IN lists with that many
     * placeholders.
     */
    private final String[] dstSql = new String[21];
    /**
     * Bound to the taskRunId parameter of forecast-triggered filters; findModifiedRows returns
     * null for such filters until it is set.
     */
    private String decoratedTaskRunId = null;
    /**
     * Source table modification time at the last successful scan; findModifiedRows skips the scan
     * while it is unchanged, and 0 forces a scan.
     */
    private long lastTableModificationTime = 0;
    /**
     * Server time taken just before the last successful scan. The next scan selects rows whose
     * localModificationTime is after this value minus the data source tolerance, so 0 selects from
     * the beginning.
     */
    private long lastDetectTime = 0;
    /**
     * Reused buffer holding the current batch of source rows; it is cleared after every 100000
     * rows and at the start of each scan.
     */
    private final RowIdsWithModifications srcRowIdsWithModifications;
    /**
     * Cache of destination rows; between batches it keeps only entries whose ids are still in the
     * source batch, and resetLastDetectTime empties it.
     */
    private final RowIdsWithModifications dstRowIdsWithModifications;
    private boolean newRowsFound = false;
    /**
     * Running estimate of bytes read from both databases, 24 per row for three 8-byte values;
     * nothing here resets it.
     */
    private long networkBytes = 0;
    /**
     * Ids already reported as inconsistent, kept for the object's lifetime so each id is looked up
     * and logged at most once.
     */
    private final RowIdSet errorRowIds = new RowIdSet();

    ChangeDetector(final ExtendedDataSource srcDataSource, final ExtendedDataSource dstDataSource,
                   final ChannelFilter filter,
                   final RowIdsWithModifications srcRowIdsWithModifications, final RowIdsWithModifications dstRowIdsWithModifications) {
        this.srcDataSource = srcDataSource;
        this.dstDataSource = dstDataSource;
        this.filter = filter;

        this.srcRowIdsWithModifications = srcRowIdsWithModifications;
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;

        srcSql = buildSql(false);
        for (int i = 0; i < dstSql.length; i++) dstSql[i] = buildDstSql(i);
    }

    /**
     * For 3 the result ends with "WHERE globalRowId IN(?, ?, ?) ".
     */
    private String buildDstSql(final int numberOfRowsInSrc) {
        final String s = "SELECT globalRowId, modificationTime, creationTime FROM " + filter.getTable() + " WHERE globalRowId";
        if (numberOfRowsInSrc == 0) return s + " BETWEEN ? AND ?";
        else if (numberOfRowsInSrc == 1) return s + "=?";
        return s + " IN(" + TextUtils.join(QUESTION_MARKS, 0, numberOfRowsInSrc, ", ") + ") ";
    }

    void setLastDetectTime(final long lastDetectTime) {
        this.lastDetectTime = lastDetectTime;
    }

    public void setDecoratedTaskRunId(final String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Returns the ids of source rows that are new or updated relative to the destination. It
     * returns null when the table is missing on either side, when an embedded destination has an
     * entryId column the source lacks, when the filter is disabled, when a forecast-triggered
     * filter has no task run id, when the source table is unchanged since the last scan, or when
     * nothing was found.
     */
    RowIdSet findModifiedRows() throws Exception {
        if (!srcDataSource.tableExists(filter.getTable())) return null;
        if (!dstDataSource.tableExists(filter.getTable())) return null;
        if (dstDataSource.isEmbedded() && dstDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId") && !srcDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId")) return null;
        if (!filter.isEnabled()) return null;

        if (filter.isForecastTriggered()) {
            if (decoratedTaskRunId == null) return null;
            return executeFindModifiedRows();
        }

        final long tableModificationTime = srcDataSource.getTableModificationTime(filter.getTable());
        if (tableModificationTime == lastTableModificationTime) return null;

        // The server time is read before the query, so rows modified during the scan fall after it
        // and are selected again next time.
        final long currentServerTime = srcDataSource.getCurrentServerTime();
        // If the query throws, both stored times stay unchanged, so the same window is scanned
        // again on the next call.
        final RowIdSet rowIds = executeFindModifiedRows();

        // All fine stash #detectTime and #tableModificationTime
        lastDetectTime = currentServerTime;
        lastTableModificationTime = tableModificationTime;

        return rowIds;
    }

    long getNetworkBytes() {
        return networkBytes;
    }

    private RowIdSet executeFindModifiedRows() throws SQLException {
        newRowsFound = false;
        srcRowIdsWithModifications.clear();

        final RowIdSet rowIds = new RowIdSet();
        // Forecast-triggered filters select by task run id and get no time span. The others get
        // the SQL decorated with the same lower bound that setQueryParameters binds.
        final String s = filter.isForecastTriggered() ? srcSql : FewsSqlUtils.decorateSqlWithTimeSpan(srcSql, lastDetectTime - srcDataSource.getToleranceMillis());
        final RowIdSet srcRowIds = new RowIdSet();
        srcDataSource.executeQuery(s, this::setQueryParameters, resultSet -> resultSet.forEach(() -> {
            networkBytes += (3 * 8);
            addRowIdAndModification(resultSet, srcRowIdsWithModifications);
            // Every 100000 source rows the batch is matched against the destination and cleared,
            // which bounds memory; the remaining rows are matched after the query.
            if(srcRowIdsWithModifications.size() < 100000) return;
            updateDstRowsIdWithModifications();
            // srcRowIds receives the ids that are later passed to logErrors; new and updated ids
            // both go into rowIds.
            newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, srcRowIds, rowIds, rowIds);
            srcRowIdsWithModifications.clear();
        }));
        updateDstRowsIdWithModifications();
        newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, srcRowIds, rowIds, rowIds);

        // Buffers grown past 100 entries are emptied and shrunk so a large scan doesn't keep its
        // memory between calls; this also drops the destination cache.
        if (srcRowIdsWithModifications.getCapacity() > 100) {
            srcRowIdsWithModifications.clear();
            srcRowIdsWithModifications.trimToSize();
        }
        if (dstRowIdsWithModifications.getCapacity() > 100) {
            dstRowIdsWithModifications.clear();
            dstRowIdsWithModifications.trimToSize();
        }

        // Failures while logging are caught so that they can't discard the rows already found.
        try {
            logErrors(srcRowIds);
        } catch (Exception e) {
            log.error(e);
        }

        if (rowIds.isEmpty()) return null;

        return rowIds;
    }

    /**
     * For each id, reads the primary key and creation time on both sides and logs either that the
     * keys differ or, when the keys are equal, that the creation times differ. When the primary
     * key columns differ between the databases, only that mismatch is logged. Ids missing on
     * either side are skipped.
     */
    private void logErrors(final RowIdSet rowIds) throws Exception {
        if (rowIds.isEmpty()) return;

        final String[] primaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        final String[] primaryKey1 = dstDataSource.getPrimaryKey(filter.getTable());
        if (!StringArrayUtils.equals(primaryKey, primaryKey1)) {
            log.error("Primary key for table %s at src %s not equal at dst %s", filter.getTable(), TextUtils.join(primaryKey), TextUtils.join(primaryKey1));
            return;
        }

        final String sql = "SELECT " + TextUtils.join(primaryKey, ',') + ", creationTime FROM " + filter.getTable() + " WHERE globalRowId=?";
        rowIds.forEach((long globalRowId) -> {

            synchronized (errorRowIds) {
                // add returns false for an id seen before, so a repeated inconsistency is not
                // queried again.
                if (!errorRowIds.add(globalRowId)) return;
            }
            // Past 1000 distinct ids no more rows are queried.
            if (errorRowIds.size() > 1000) {
                log.info("");
                return;
            }

            final MemoryResultSet srcRows = srcDataSource.parse(sql, statement -> statement.setLong("globalRowId", globalRowId), resultSet -> new MemoryResultSet(resultSet));
            final MemoryResultSet dstRows = dstDataSource.parse(sql, statement -> statement.setLong("globalRowId", globalRowId), resultSet -> new MemoryResultSet(resultSet));
            if (srcRows.isEmpty() || dstRows.isEmpty()) return;
            srcRows.first();
            dstRows.first();
            final String srcKey = TextUtils.join(SqlUtils.getColumnValues(srcRows, primaryKey), ' ');
            final String dstKey = TextUtils.join(SqlUtils.getColumnValues(dstRows, primaryKey1), ' ');
            final long srcCreationTime = srcRows.getTimeStampAsMillis("creationTime");
            final long dstCreationTime = dstRows.getTimeStampAsMillis("creationTime");
            if (!TextUtils.equalsIgnoreCase(srcKey, dstKey)) {
                log.error("Database inconsistency detected in table %s: Two rows with same global row id %d and different primary keys %s and %s created at %s and %s",
                        filter.getTable(), globalRowId, srcKey, dstKey,
                        DATE_FORMAT_THREAD_LOCAL.get().format(srcCreationTime), DATE_FORMAT_THREAD_LOCAL.get().format(dstCreationTime));
                return;
            }
            log.error("Database inconsistency detected in table %s: Two rows with same primary key %s and same global row id %d and different creation times %s and %s",
                    filter.getTable(), srcKey, globalRowId,
                    DATE_FORMAT_THREAD_LOCAL.get().format(srcCreationTime), DATE_FORMAT_THREAD_LOCAL.get().format(dstCreationTime));
        });
    }

    /**
     * Logs the key, creation time and local modification time of each source row, for at most the
     * first 1000 ids per call; ids no longer in the source are skipped.
     */
    private void logMissedRows(final RowIdSet rowIds, final String msg) throws Exception {
        if (rowIds.isEmpty()) return;

        final String[] primaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        final AtomicInteger count = new AtomicInteger();

        final String sql = "SELECT " + TextUtils.join(primaryKey, ',') + ", creationTime, localModificationTime FROM " + filter.getTable() + " WHERE globalRowId=?";
        rowIds.forEach((long globalRowId) -> {

            // The counter is an AtomicInteger because the lambda cannot change a local int.
            if (count.incrementAndGet() > 1000) return;

            final MemoryResultSet srcRows = srcDataSource.parse(sql, statement -> statement.setLong("globalRowId", globalRowId), resultSet -> new MemoryResultSet(resultSet));
            if (srcRows.isEmpty()) return;
            srcRows.first();
            final String srcKey = TextUtils.join(SqlUtils.getColumnValues(srcRows, primaryKey), ' ');
            final long srcCreationTime = srcRows.getTimeStampAsMillis("creationTime");
            final long localModificationTime = srcRows.getTimeStampAsMillis("localModificationTime");
            log.error("%s in table %s: with primary key %s and global row id %d and creation time %s and local modification time %s",
                    msg, filter.getTable(), srcKey, globalRowId,
                    DATE_FORMAT_THREAD_LOCAL.get().format(srcCreationTime),
                    DATE_FORMAT_THREAD_LOCAL.get().format(localModificationTime));
        });
    }

    boolean isNewRowsFound() {
        return newRowsFound;
    }

    /**
     * Rechecks source rows whose localModificationTime is before lastDetectTime minus tolerance,
     * that is, rows earlier scans should already have copied. Ids in excludedRowIds are not
     * reported as missed rows; the set is locked while it is subtracted.
     */
    void validate(final RowIdSet excludedRowIds) throws Exception {
        if (!srcDataSource.tableExists(filter.getTable())) return;
        if (!dstDataSource.tableExists(filter.getTable())) return;
        if (!filter.isEnabled()) return;
        if (filter.isForecastTriggered()) return;

        log.info("Start validating " + filter.getName());

        srcRowIdsWithModifications.clear();

        final RowIdSet missedRows = new RowIdSet();
        final RowIdSet missedUpdates = new RowIdSet();
        final RowIdSet inconsistentRowIds = new RowIdSet();

        // Uses the same 100000-row batching as executeFindModifiedRows, but collects inconsistent
        // ids, missed updates and missed rows into separate sets.
        srcDataSource.executeQuery(buildSql(true), this::setQueryParameters, resultSet -> resultSet.forEach(() -> {
            addRowIdAndModification(resultSet, srcRowIdsWithModifications);
            if(srcRowIdsWithModifications.size() < 100000) return;
            updateDstRowsIdWithModifications();
            RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, inconsistentRowIds, missedUpdates, missedRows);
            srcRowIdsWithModifications.clear();
        }));
        updateDstRowsIdWithModifications();
        RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, inconsistentRowIds, missedUpdates, missedRows);

        synchronized (excludedRowIds) {
            missedRows.removeAll(excludedRowIds);
        }

        logErrors(inconsistentRowIds);
        logMissedRows(missedUpdates, "Missed update for");
        logMissedRows(missedRows, "Missed row for");

        // Any missed row or update resets the detector, so the next findModifiedRows rescans the
        // whole table.
        if (!missedUpdates.isEmpty() || !missedRows.isEmpty()) {
            resetLastDetectTime();
        }
    }

    /**
     * Loads into dstRowIdsWithModifications the destination rows for source batch ids it doesn't
     * hold yet. After remain, its first numberOfOldRowsInDst entries are ids of the batch already
     * known from earlier batches or scans.
     */
    private void updateDstRowsIdWithModifications() throws SQLException {

        // Clear the dstRowIsWithModications if we are processing a forecastTriggered filter.
        // This because the table may already have contained data with the same taskRunId before executing the filter.
        // Therefore we do not want to rely on the previous information present in the dstRowsIdWithModifications.
        // This can be the case after a restart while other channels have already synchronized.
        if (filter.isForecastTriggered()) dstRowIdsWithModifications.clear();

        srcRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.remain(srcRowIdsWithModifications);

        final int numberOfOldRowsInDst = dstRowIdsWithModifications.size();

        // For each range, numberOfRowsInSrc is the source index of the range's first id, and the
        // next value is how many source ids the range holds. Example: ids 500, 503 and 510 at
        // indices 7 to 9 give 7 and 3, so dstSql[3] runs with those three ids. With 25 ids, the
        // BETWEEN query on the range ends runs instead.
        for (final LongRange range : srcRowIdsWithModifications.toMissingRangesPerDatabase(dstRowIdsWithModifications)) {
            final int numberOfRowsInSrc = srcRowIdsWithModifications.indexOf(range.getMinInt());
            final int numberOfRowsInRangeInSrc = srcRowIdsWithModifications.indexOf(range.getMaxInt()) - numberOfRowsInSrc + 1;
            dstDataSource.executeQuery(
                    numberOfRowsInRangeInSrc <= 20 ? dstSql[numberOfRowsInRangeInSrc] : FewsSqlUtils.decorateSqlWithNumberOfRows(dstSql[0], numberOfRowsInRangeInSrc),
                    statement -> {
                        if (numberOfRowsInRangeInSrc == 1) {
                            statement.setLong("globalRowId", range.getMinInt());
                        } else if (numberOfRowsInRangeInSrc <= 20) {
                            // IN parameters are set by position, starting at the index of the
                            // first globalRowId parameter.
                            final int numberOfParametersBefore = statement.findParameter("globalRowId");
                            for (int i = 0; i < numberOfRowsInRangeInSrc; i++) {
                                statement.setLong(numberOfParametersBefore + i, srcRowIdsWithModifications.getRowId(numberOfRowsInSrc + i));
                            }
                        } else {
                            // BETWEEN can return ids in the range that aren't in the source batch;
                            // the result handler below ignores those rows.
                            statement.setLong("globalRowId", range.getMinInt());
                            statement.setLong("globalRowId_2", range.getMaxInt());
                        }
                    },
                    resultSet -> resultSet.forEach(() -> {
                        networkBytes += (3 * 8);
                        final long globalRowId = resultSet.getLong("globalRowId");
                        // Rows not in the source batch are not stored; like rows already cached,
                        // they only get their time columns marked used.
                        if (!srcRowIdsWithModifications.contains(globalRowId)) {
                        } else if (!dstRowIdsWithModifications.contains(0, numberOfOldRowsInDst, globalRowId)) {
                            // If the row has already been synchonized in a previous loop, then it is in the dstRowIdsWithModifications between 0 and numberOfOldRowsInDst. Otherwise not.
                            // This check is needed to prevent a buffer overflow in dstRowIdsWithModifications
                            dstRowIdsWithModifications.add(globalRowId, resultSet.getTimeStampAsMillis("modificationTime"), resultSet.getTimeStampAsMillis("creationTime"));
                            return;
                        }
                        resultSet.markColumnUsed("modificationTime");
                        resultSet.markColumnUsed("creationTime");
                    }));
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setQueryParameters(final ExtendedPreparedStatement statement) throws SQLException {
        // Parameters are bound by name and match the placeholders that buildSql appends for the
        // same filter settings. The localModificationTime value is a lower bound in
        // executeFindModifiedRows and an upper bound in validate.
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        if (filter.isForecastTriggered()) statement.setString("taskRunId", decoratedTaskRunId);
        if (filter.getSynchLevel() != -1) statement.setInt("synchLevel", filter.getSynchLevel());
        if (filter.getFirstIgnoredSynchLevel() != -1) statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
        if (filter.getSecondIgnoredSynchLevel() != -1) statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
        if (!filter.isForecastTriggered()) statement.setTimestamp("localModificationTime", lastDetectTime - srcDataSource.getToleranceMillis());
    }

    /**
     * Rows created more than maxAge before the connection's transaction start are left out.
     * Example: with a maxAge of one day and transaction start T, rows created before T minus one
     * day are skipped. A maxAge of Long.MAX_VALUE disables the check.
     */
    private void addRowIdAndModification(final ExtendedResultSet resultSet, final RowIdsWithModifications rowIds) throws SQLException {
        if (filter.getMaxAge() != Long.MAX_VALUE && resultSet.getTimeStampAsMillis("creationTime") < resultSet.getStatement().getConnection().getTransactionStartTime() - filter.getMaxAge()) {
            resultSet.markColumnUsed("globalRowId");
            resultSet.markColumnUsed("modificationTime");
            return;
        }
        rowIds.add(resultSet.getLong("globalRowId"), resultSet.getTimeStampAsMillis("modificationTime"), resultSet.getTimeStampAsMillis("creationTime"));
    }

    /**
     * For validation, selects rows older than the detect bound; for forecast-triggered filters,
     * rows of one task run; otherwise, rows modified after the bound. A synch level of -1 adds no
     * condition.
     */
    private String buildSql(final boolean forValidation) {
        final StringBuilder result = new StringBuilder("SELECT globalRowId, modificationTime, creationTime");
        result.append(" FROM ");
        result.append(filter.getTable());
        if (forValidation) result.append(" WHERE localModificationTime < ?");
        else if (filter.isForecastTriggered()) result.append(" WHERE taskRunId = ?");
        else result.append(" WHERE localModificationTime > ?");
        if (filter.getSynchLevel() != -1) result.append(" AND synchLevel = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1) result.append(" AND synchLevel <> ?");
        if (filter.getSecondIgnoredSynchLevel() != -1) result.append(" AND synchLevel <> ?");

        return result.toString();
    }

    /**
     * Zeroing both times makes the next findModifiedRows scan from 0 minus tolerance, which covers
     * the whole table. Clearing the cache makes destination rows be fetched again.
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
