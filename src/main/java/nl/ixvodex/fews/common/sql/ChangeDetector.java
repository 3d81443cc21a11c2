/*
 * Finds rows of one table that a destination database lacks or holds in an older form than a
 * source database, for a single channel filter. A source query returns globalRowId,
 * modificationTime and creationTime, selected by task run id for forecast-triggered filters or
 * else by localModificationTime after the last detection. Those rows are buffered in batches of up
 * to 100,000. For each batch the matching destination rows are fetched by id list or id range, and
 * RowIdsWithModifications.findNewAndUpdatedRows compares the two sides. Between calls,
 * lastDetectTime and lastTableModificationTime narrow the next scan, and resetLastDetectTime
 * clears them. Forecast-triggered filters need setDecoratedTaskRunId before any detection runs.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ChangeDetector {

    public static final Clasz<ChangeDetector> clasz = Clasz.get(ChangeDetector.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Twenty "?" strings, joined by buildDstSql into IN lists of 2 to 20 placeholders.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");
    /**
     * Each thread gets its own GMT millisecond formatter, used only to print creation and
     * modification times in log messages.
     */
    private static final ThreadLocalCache<FastDateFormat> DATE_FORMAT_THREAD_LOCAL = ThreadLocalCache.withInitial(
            () -> FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null),
            FastDateFormat::getMemorySize);

    private final ExtendedDataSource srcDataSource;
    private final ExtendedDataSource dstDataSource;
    private final ChannelFilter filter;
    private final String srcSql;
    private final String[] dstSql;

    /**
     * Must be set for forecast-triggered filters. findModifiedRows returns early while it is null,
     * and setQueryParameters asserts on it.
     */
    private String decoratedTaskRunId = null;
    /**
     * Compared with the table's current modification time to skip scans of an unchanged table. The
     * value 0 forces the next scan.
     */
    private long lastTableModificationTime = 0L;
    /**
     * Server time taken before the last successful scan. Less the tolerance, it is the lower bound
     * for the next detection and the upper bound for validate.
     */
    private long lastDetectTime = 0L;

    /**
     * Batch buffer for source rows. It is cleared before each scan and after each compared batch.
     */
    private final RowIdsWithModifications srcRowIdsWithModifications;
    /**
     * Destination rows fetched for the current batch. Forecast-triggered filters clear it per
     * batch, and it is trimmed after large scans.
     */
    private final RowIdsWithModifications dstRowIdsWithModifications;
    private final boolean replicate;

    private boolean newRowsFound = false;
    private long networkBytes = 0;
    /**
     * Ids already reported by logErrors, kept for the life of this detector so each id is logged
     * once. Access is synchronized on the set itself.
     */
    private final RowIdSet errorRowIds = new RowIdSet();


    ChangeDetector(ExtendedDataSource srcDataSource, ExtendedDataSource dstDataSource, ChannelFilter filter, RowIdsWithModifications srcRowIdsWithModifications, RowIdsWithModifications dstRowIdsWithModifications, boolean replicate) {
        this.srcDataSource = srcDataSource;
        this.dstDataSource = dstDataSource;
        this.filter = filter;
        this.srcRowIdsWithModifications = srcRowIdsWithModifications;
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.replicate = replicate;

        // Index 0 holds the BETWEEN form used for more than 20 ids, index 1 the equality form, and
        // indexes 2 to 20 IN lists of that many placeholders.
        dstSql = new String[20 + 1];
        srcSql = buildSql(false);
        for (int rowCount = 0; rowCount < dstSql.length; rowCount++)
            dstSql[rowCount] = buildDstSql(rowCount);
    }

    private String buildDstSql(int rowCount) {
        String result =
                "SELECT globalRowId, modificationTime, creationTime"
                        + " FROM " + filter.getTable()
                        + " WHERE globalRowId";
        if (rowCount == 0) return result + " BETWEEN ? AND ?";
        if (rowCount == 1) return result + "=?";
        // For example, a rowCount of 3 yields "WHERE globalRowId IN(?, ?, ?) ".
        return result + " IN(" + TextUtils.join(QUESTION_MARKS, 0, rowCount, ", ") + ") ";
    }

    void setLastDetectTime(long lastDetectTime) {
        this.lastDetectTime = lastDetectTime;
    }

    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Adds the ids found by findNewAndUpdatedRows to newRowIds and missedRowIds. It returns
     * without doing anything if either table is absent or the filter is disabled.
     */
    void findModifiedRows(RowIdSet newRowIds, RowIdSet missedRowIds) throws Exception {
        if(!srcDataSource.tableExists(filter.getTable())) return;
        if(!dstDataSource.tableExists(filter.getTable())) return;
        // The nested if has no braces. It returns only when an embedded destination table has an
        // entryId column and the source table lacks one.
        if(dstDataSource.isEmbedded() && dstDataSource.getTableColumnNames(filter.getTable()).contains("entryId"))
        if(!srcDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId")) return;
        if(!filter.isEnabled()) return;

        if (filter.isForecastTriggered()) {
            if (decoratedTaskRunId == null) return;
            executeFindModifiedRows(newRowIds, missedRowIds);
        } else {
            // For this table the current time is used, so the unchanged-table shortcut below
            // practically never skips it.
            long tableModificationTime = filter.getTable().equals("TableLocalModificationTimes")
                    ? System.currentTimeMillis()
                    : srcDataSource.getTableModificationTime(filter.getTable());
            if (tableModificationTime == lastTableModificationTime) return;
            // The server time is read before the query runs, so rows modified while it runs still
            // fall into the next window.
            long currentServerTime = srcDataSource.getCurrentServerTime();
            executeFindModifiedRows(newRowIds, missedRowIds);
            // Both values are updated only after a scan succeeds. If the scan throws, the next
            // call repeats the same window.
            lastDetectTime = currentServerTime;
            lastTableModificationTime = tableModificationTime;
        }
    }

    long getNetworkBytes() {
        return networkBytes;
    }

    private void executeFindModifiedRows(RowIdSet newRowIds, RowIdSet missedRowIds) throws Exception {

        // Reset for each run. Every batch ORs its result into it.
        newRowsFound = false;

        RowIdSet mismatchedRowIds = new RowIdSet();

        srcRowIdsWithModifications.clear();

        // For a non-forecast filter the window starts at lastDetectTime minus the tolerance. After
        // a reset this is 0 minus the tolerance, which covers the whole table.
        String sql = filter.isForecastTriggered()
                ? srcSql
                : FewsSqlUtils.decorateSqlWithTimeSpan(srcSql, lastDetectTime - srcDataSource.getToleranceMillis());
        srcDataSource.executeQuery(sql, this::setQueryParameters, rs -> {
            ExtendedResultSet resultSet = rs;
            resultSet.forEach(() -> {
                try {
                    // Each row is counted as 24 bytes, which matches three 8-byte values.
                    networkBytes += 24;
                    addRowIdAndModification(resultSet, srcRowIdsWithModifications);
                    // Comparing and clearing every 100,000 rows keeps memory bounded however many
                    // source rows match.
                    if (srcRowIdsWithModifications.size() < 100_000) return;
                    updateDstRowsIdWithModifications();
                    // newRowIds fills both result positions that validate uses for missed updates
                    // and missing rows, so new and updated ids land in one set. Inconsistent ids
                    // go to mismatchedRowIds.
                    newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, mismatchedRowIds, newRowIds, newRowIds, missedRowIds, replicate);
                    srcRowIdsWithModifications.clear();
                } catch (Throwable e) {
                    // Checked exceptions from the batch step leave the lambda unwrapped.
                    throw rethrow(e);
                }
            });
        });

        // Compares the last, partial batch, which can be empty.
        updateDstRowsIdWithModifications();
        newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, mismatchedRowIds, newRowIds, newRowIds, missedRowIds, replicate);
        // After a scan that grew either buffer beyond 100 entries, both are emptied and shrunk to
        // release memory.
        if (srcRowIdsWithModifications.getCapacity() > 100) {
            srcRowIdsWithModifications.clear();
            srcRowIdsWithModifications.trimToSize();
        }
        if (dstRowIdsWithModifications.getCapacity() > 100) {
            dstRowIdsWithModifications.clear();
            dstRowIdsWithModifications.trimToSize();
        }
        // A failure while logging inconsistencies is logged and does not fail detection.
        try {
            logErrors(mismatchedRowIds);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Reports ids whose source and destination rows disagree, after reloading the primary key and
     * creationTime from both sides. Each id is handled once per detector, and once more than 1000
     * ids have been recorded no further rows are queried.
     */
    private void logErrors(RowIdSet globalRowIds) throws Exception {
        if (globalRowIds.isEmpty()) return;

        String[] primaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        String[] primaryKey1 = dstDataSource.getPrimaryKey(filter.getTable());
        // Key columns are compared case-insensitively. When the two sides differ, the rows cannot
        // be compared and one error is logged instead.
        if (!StringArrayUtils.equalsIgnoreCase(primaryKey, primaryKey1)) {
            log.error("Primary key for table %s at src %s not equal at dst %s", filter.getTable(), TextUtils.join(primaryKey), TextUtils.join(primaryKey1));
            return;
        }

        String sql
                = "SELECT " + TextUtils.join(primaryKey, ',') + ", creationTime"
                + " FROM " + filter.getTable()
                + " WHERE globalRowId=?";

        globalRowIds.forEach(globalRowId -> {
            synchronized (errorRowIds) {
                // add returns false for an id that has already been recorded, so repeats are
                // skipped.
                if (!errorRowIds.add(globalRowId)) return;
            }

            if (errorRowIds.size() > 1000) {
                log.info("");
                return;
            }

            MemoryResultSet srcRows = srcDataSource.parse(
                    sql,
                    statement -> statement.setLong("globalRowId", globalRowId),
                    queryResult -> new MemoryResultSet(queryResult));

            MemoryResultSet dstRows = dstDataSource.parse(
                    sql,
                    statement -> statement.setLong("globalRowId", globalRowId),
                    queryResult -> new MemoryResultSet(queryResult));

            // A row missing on either side leaves nothing to compare.
            if (srcRows.isEmpty() || dstRows.isEmpty()) return;


            srcRows.first();
            dstRows.first();

            // Key values are joined with spaces and compared case-insensitively. Different keys
            // mean the same global id belongs to two different rows. Equal keys mean only the
            // creation times differ.
            String key = TextUtils.join(SqlUtils.getColumnValues(srcRows, primaryKey), ' ');
            String key1 = TextUtils.join(SqlUtils.getColumnValues(dstRows, primaryKey1), ' ');
            long creationTime = srcRows.getRequiredTimeStampAsMillis("creationTime");
            long creationTime1 = dstRows.getRequiredTimeStampAsMillis("creationTime");

            if (!TextUtils.equalsIgnoreCase(key, key1)) {
                log.error(
                        "Database inconsistency detected in table %s: Two rows with same global row id %d and different primary keys %s and %s created at %s and %s",
                        filter.getTable(), globalRowId, key, key1,
                        DATE_FORMAT_THREAD_LOCAL.get().format(creationTime),
                        DATE_FORMAT_THREAD_LOCAL.get().format(creationTime1)
                );
            } else {
                log.error(
                        "Database inconsistency detected in table %s: Two rows with same primary key %s and same global row id %d and different creation times %s and %s",
                        filter.getTable(), key, globalRowId,
                        DATE_FORMAT_THREAD_LOCAL.get().format(creationTime),
                        DATE_FORMAT_THREAD_LOCAL.get().format(creationTime1)
                );
            }
        });
    }

    /**
     * Looks up each id in the source and logs its key and timestamps under the given description,
     * for at most 1000 ids per call.
     */
    private void logMissedRows(RowIdSet globalRowIds, String description) throws Exception {
        if (globalRowIds.isEmpty()) return;

        String[] primaryKey = srcDataSource.getPrimaryKey(filter.getTable());
        AtomicInteger count = new AtomicInteger();
        String sql
                = "SELECT " + TextUtils.join(primaryKey, ',') + ", creationTime, localModificationTime"
                + " FROM " + filter.getTable()
                + " WHERE globalRowId=?";
        globalRowIds.forEach(globalRowId -> {
            // The counter rises for every id, so ids after the 1000th are skipped without a query.
            if (count.incrementAndGet() > 1000) return;
            MemoryResultSet rows = srcDataSource.parse(
                    sql,
                    ps -> ps.setLong("globalRowId", globalRowId),
                    rs -> new MemoryResultSet(rs));
            if (rows.isEmpty()) return;
            rows.first();
            String primaryKeyValues = TextUtils.join(SqlUtils.getColumnValues(rows, primaryKey), ' ');
            long creationTime = rows.getRequiredTimeStampAsMillis("creationTime");
            long localModificationTime = rows.getRequiredTimeStampAsMillis("localModificationTime");

            log.error(
                    "%s in table %s: with primary key %s and global row id %d and creation time %s and local modification time %s",
                    description,
                    filter.getTable(), primaryKeyValues, globalRowId,
                    DATE_FORMAT_THREAD_LOCAL.get().format(creationTime),
                    DATE_FORMAT_THREAD_LOCAL.get().format(localModificationTime)
            );
        });
    }

    boolean isNewRowsFound() {
        return newRowsFound;
    }

    /**
     * Checks source rows older than the detection window (localModificationTime below
     * lastDetectTime minus the tolerance), or all rows of the task run, against the destination.
     * It logs inconsistent rows, missed updates and missing rows.
     */
    void validate(RowIdSet localRowIds) throws Exception {

        if(!srcDataSource.tableExists(filter.getTable())) return;
        if(!dstDataSource.tableExists(filter.getTable())) return;
        if (!filter.isEnabled()) return;

        if (filter.isForecastTriggered()) {
            log.info("Start validating %s for task run %s", filter.getName(), decoratedTaskRunId);
        } else {
            log.info("Start validating %s", filter.getName());
        }

        srcRowIdsWithModifications.clear();
        RowIdSet missingRowIds = new RowIdSet();
        RowIdSet missedUpdateRowIds = new RowIdSet();
        RowIdSet srcRowIds = new RowIdSet();

        srcDataSource.executeQuery(buildSql(true), this::setQueryParameters, rs -> {
            ExtendedResultSet resultSet = rs;
            resultSet.forEach(() -> {
                try {
                    addRowIdAndModification(resultSet, srcRowIdsWithModifications);
                    if (srcRowIdsWithModifications.size() < 100_000) return;
                    updateDstRowsIdWithModifications();
                    RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, srcRowIds, missedUpdateRowIds, missingRowIds, null, replicate);
                    srcRowIdsWithModifications.clear();
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            });
        });

        updateDstRowsIdWithModifications();
        RowIdsWithModifications.findNewAndUpdatedRows(srcRowIdsWithModifications, dstRowIdsWithModifications, srcRowIds, missedUpdateRowIds, missingRowIds, null, replicate);

        // Missing ids that are also in localRowIds are dropped and counted. For example, 10
        // missing ids of which 3 are in localRowIds leave 7 and log a count of 3. The set is
        // locked while it is read.
        int size = missingRowIds.size();
        synchronized (localRowIds) {
            missingRowIds.removeAll(localRowIds);
        }
        int differenceSize = size - missingRowIds.size();
        if (differenceSize > 0)
            log.info("%d rows deleted locally by rolling barrel but still exist in the remote database", differenceSize);

        logErrors(srcRowIds);
        logMissedRows(missedUpdateRowIds, "Missed update for");
        logMissedRows(missingRowIds, "Missed row for");

        // Forces the next findModifiedRows to scan from time zero so the missed rows are picked up
        // again.
        if (!missedUpdateRowIds.isEmpty() || !missingRowIds.isEmpty()) {
            resetLastDetectTime();
        }
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    /**
     * Loads destination entries for the ids of the current source batch that
     * dstRowIdsWithModifications does not yet hold. Both lists are sorted first, and the id ranges
     * to fetch come from toMissingRangesPerDatabase.
     */
    private void updateDstRowsIdWithModifications() throws SQLException {
        if (filter.isForecastTriggered())
            dstRowIdsWithModifications.clear();

        srcRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.ensureSorted();
        dstRowIdsWithModifications.remain(srcRowIdsWithModifications);
        // top marks how many entries existed before this fetch. A fetched row is appended only
        // when its id is in the batch and not among those first top entries.
        int top = dstRowIdsWithModifications.size();
        for (LongRange range : srcRowIdsWithModifications.toMissingRangesPerDatabase(dstRowIdsWithModifications)) {
            int index = srcRowIdsWithModifications.indexOf(range.getMinInt());
            // rowCount is the number of batch ids between the range bounds. For batch ids [5, 7,
            // 9, 12] and the range 7..12, index is 1 and rowCount is 3.
            int rowCount = srcRowIdsWithModifications.indexOf(range.getMaxInt()) - index + 1;
            // Up to 20 ids are bound exactly. Larger ranges use BETWEEN on the bounds, which can
            // return ids outside the batch, and the contains check below filters those out.
            String sql = rowCount <= 20
                    ? dstSql[rowCount]
                    : FewsSqlUtils.decorateSqlWithNumberOfRows(dstSql[0], rowCount);
            dstDataSource.executeQuery(
                    sql,
                    ps -> {
                        if (rowCount == 1)
                            ps.setLong("globalRowId", range.getMinInt());
                        else if (rowCount <= 20) {
                            // The IN-list placeholders are consecutive, so the batch ids from
                            // index onward are bound starting at the first globalRowId position.
                            int fromIndex = ps.findParameter("globalRowId");
                            for (int i = 0; i < rowCount; i++)
                                ps.setLong(fromIndex + i, srcRowIdsWithModifications.getRowId(index + i));
                        } else {
                            ps.setLong("globalRowId", range.getMinInt());
                            ps.setLong("globalRowId_2", range.getMaxInt());
                        }
                    },
                    rs -> {
                        ExtendedResultSet resultSet = rs;
                        resultSet.forEach(() -> {
                            networkBytes += 24;
                            long globalRowId = resultSet.getRequiredLong("globalRowId");
                            if (srcRowIdsWithModifications.contains(globalRowId) && !dstRowIdsWithModifications.contains(0, top, globalRowId))
                                dstRowIdsWithModifications.add(globalRowId,
                                        resultSet.getRequiredTimeStampAsMillis("modificationTime"),
                                        resultSet.getRequiredTimeStampAsMillis("creationTime"));
                            else {
                                resultSet.markColumnUsed("modificationTime");
                                resultSet.markColumnUsed("creationTime");
                            }
                        });
                    });
        }
    }

    /**
     * Binds values in the same order in which buildSql appends clauses. The counter advances only
     * for present synchLevel clauses, so parameter names stay aligned with the SQL.
     */
    private void setQueryParameters(ExtendedPreparedStatement statement) throws SQLException {
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        if (filter.isForecastTriggered()) statement.setString("taskRunId", decoratedTaskRunId);
        int synchLevelCount = 0;
        if (filter.getSynchLevel() != -1) statement.setInt(DatabaseReplicator.synchLevelParameter(synchLevelCount++), filter.getSynchLevel());
        if (filter.getFirstIgnoredSynchLevel() != -1) statement.setInt(DatabaseReplicator.synchLevelParameter(synchLevelCount++), filter.getFirstIgnoredSynchLevel());
        if (filter.getSecondIgnoredSynchLevel() != -1) statement.setInt(DatabaseReplicator.synchLevelParameter(synchLevelCount++), filter.getSecondIgnoredSynchLevel());
        // The same bound serves both the ">" detection query and the "<" validation query.
        if (!filter.isForecastTriggered())
            statement.setTimestamp("localModificationTime", lastDetectTime - srcDataSource.getToleranceMillis());
    }

    /**
     * Skips rows created more than maxAge before the connection's transaction start. For example,
     * with a maxAge of one day and a start time T, rows created before T minus one day are
     * ignored. The Long.MAX_VALUE check disables the limit and avoids subtracting it.
     */
    private void addRowIdAndModification(ExtendedResultSet resultSet, RowIdsWithModifications modificationsWithModifications) throws SQLException {
        ExtendedConnection connection = ObjectUtils.ignoreCloseable(
                ((ExtendedStatement) ObjectUtils.ignoreCloseable(resultSet.getStatement())).getConnection());
        if (filter.getMaxAge() != Long.MAX_VALUE && resultSet.getRequiredTimeStampAsMillis("creationTime") < connection.getTransactionStartTime() - filter.getMaxAge()) {
            resultSet.markColumnUsed("globalRowId");
            resultSet.markColumnUsed("modificationTime");
            return;
        }
        modificationsWithModifications.add(resultSet.getRequiredLong("globalRowId"),
                resultSet.getRequiredTimeStampAsMillis("modificationTime"),
                resultSet.getRequiredTimeStampAsMillis("creationTime"));
    }

    /**
     * validate selects rows older than the window with "<" and detection selects newer ones with
     * ">". Forecast-triggered filters select by task run id in both cases.
     */
    private String buildSql(boolean validate) {
        StringBuilder sb = new StringBuilder(2000);
        sb.append("SELECT globalRowId, modificationTime, creationTime");
        sb.append(" FROM ");
        sb.append(filter.getTable());

        if (filter.isForecastTriggered())
            sb.append(" WHERE taskRunId = ?");
        else if (validate)
            sb.append(" WHERE localModificationTime < ?");
        else
            sb.append(" WHERE localModificationTime > ?");

        if (filter.getSynchLevel() != -1)
            sb.append(" AND synchLevel = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1)
            sb.append(" AND synchLevel <> ?");
        if (filter.getSecondIgnoredSynchLevel() != -1)
            sb.append(" AND synchLevel <> ?");

        return sb.toString();
    }

    /**
     * Also empties the destination buffer, so the next comparison fetches destination rows again.
     */
    void resetLastDetectTime() {
        lastTableModificationTime = 0L;
        lastDetectTime = 0L;
        dstRowIdsWithModifications.clear();
    }

    @Override
    public String toString() {
        return filter.toString();
    }

    // Rethrows a checked exception from inside a callback that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
