/*
 * Detects rows in one table of a source database that are new or changed compared with the same
 * table in a destination database. Each detection run first checks cheap guards (tables exist,
 * filter enabled, table modification time changed). It then queries source rows modified since the
 * last detection minus a tolerance, in batches of 100000. For each batch it looks up the matching
 * destination rows by id and hands both sides to RowIdsWithModifications to collect modified ids.
 * validate runs the complementary query over older rows; on a mismatch it resets the detection
 * state so the next run rescans everything. The shared RowIdSet and RowIdsWithModifications passed
 * to the constructor serve as reusable per-batch buffers.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Arrays;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

class ChangeDetector {
    public static final Clasz<ChangeDetector> clasz = Clasz.get(ChangeDetector[]::new);
    private static final Logger log = Logger.getLogger(ChangeDetector.class);
    /**
     * Twenty placeholders, matching the largest IN list cached in dstSql.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");
    private final ExtendedDataSource srcDataSource;
    private final ExtendedDataSource dstDataSource;
    private final ChannelFilter filter;
    private final String srcSql;
    // index 0 holds the BETWEEN query, indices 1..20 the queries for that many row ids
    private final String dstSql[] = new String[21];
    /**
     * Scratch set refilled for each batch; after the destination lookup it holds only the batch
     * ids not found in the destination.
     */
    private final RowIdSet srcRowIds;
    private final RowIdsWithModifications srcRowIdsWithModifications;
    private final RowIdsWithModifications dstRowIdsWithModifications;
    /**
     * Passed to every findNewAndUpdatedRows call and never cleared here, so it collects across
     * runs.
     */
    private final RowIdSet errorRowIds = new RowIdSet();
    private String decoratedTaskRunId = null;
    /**
     * Zero means no detection has run yet, so the next modification-time comparison in
     * findModifiedRows triggers a query.
     */
    private long lastTableModificationTime = 0;
    private long lastDetectTime = 0;
    private boolean newRowsFound = false;
    private long networkBytes = 0;

    ChangeDetector(ExtendedDataSource srcDataSource, ExtendedDataSource dstDataSource, ChannelFilter filter, RowIdSet srcRowIds, RowIdsWithModifications srcRowIdsWithModifications, RowIdsWithModifications dstRowIdsWithModifications) {
        this.srcDataSource = srcDataSource;
        this.dstDataSource = dstDataSource;
        this.filter = filter;
        this.srcRowIds = srcRowIds;
        this.srcRowIdsWithModifications = srcRowIdsWithModifications;
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.srcSql = buildSrcSql(false);
        for (int i = 0; i < dstSql.length; i++) {
            // Builds statements for every size from 0 to 20 once, so batch lookups reuse the same
            // SQL text.
            dstSql[i] = buildDstSql(i);
        }
    }

    private String buildDstSql(int size) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT globalRowId, modificationTime, creationTime");
        sql.append(" FROM ");
        sql.append(filter.getTable());
        sql.append(" WHERE globalRowId");

        // Size 0 is the range form with two parameters. For example, size 3 gives "WHERE
        // globalRowId IN(?, ?, ?) ".
        if (size == 0) {
            sql.append(" BETWEEN ? AND ?");
        } else if (size == 1) {
            sql.append("=?");
        } else {
            sql.append(" IN(");
            sql.append(TextUtils.join(QUESTION_MARKS, 0, size, ", "));
            sql.append(") ");
        }

        return sql.toString();
    }


    void setLastDetectTime(long lastDetectTime) {
        this.lastDetectTime = lastDetectTime;
    }


    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Returns null when either table is missing, the filter is disabled, a forecast-triggered
     * filter has no task run id, the table has not changed since the last run, or no rows differ.
     */
    RowIdSet findModifiedRows() throws Exception {
        if (!srcDataSource.tableExists(filter.getTable())) {
            return null;
        }
        if (!dstDataSource.tableExists(filter.getTable())) {
            return null;
        }
        if (!filter.isEnabled()) {
            return null;
        }

        // Forecast-triggered filters select by task run id, so they skip the table-modification
        // check and leave both detection timestamps untouched.
        if (filter.isForecastTriggered()) {
            if (decoratedTaskRunId == null) {
                return null;
            } else {
                return executeFindModifiedRows();
            }
        }

        long tableModificationTime = srcDataSource.getTableModificationTime(filter.getTable());
        // The same table modification time as last run means no writes since then, so the query is
        // skipped.
        if (tableModificationTime == lastTableModificationTime) {
            return null;
        }

        // the server time is taken before the query, so it becomes the lower bound of the next detection
        long currentTime = srcDataSource.getCurrentServerTime();
        RowIdSet result = executeFindModifiedRows();
        // The timestamps advance only after the query succeeds; an exception keeps the old values
        // so the next call covers the same window again.
        this.lastDetectTime = currentTime;
        this.lastTableModificationTime = tableModificationTime;
        return result;
    }

    long getNetworkBytes() {
        return networkBytes;
    }

    private RowIdSet executeFindModifiedRows() throws SQLException {
        newRowsFound = false;
        srcRowIdsWithModifications.clear();
        RowIdSet modifiedRowIds = new RowIdSet();
        // The lower bound is the last detection time minus the source tolerance. For example,
        // lastDetectTime 10000 with tolerance 2000 selects rows with localModificationTime after
        // 8000.
        String sql = filter.isForecastTriggered() ? srcSql : FewsSqlUtils.decorateSqlWithTimeSpan(srcSql, lastDetectTime - srcDataSource.getToleranceMillis());
        srcDataSource.executeQuery(sql, this::setQueryParameters, (ExtendedResultSet resultSet) -> {
            resultSet.forEach(() -> {
                // Counts an estimated 24 bytes per row, for three 8-byte columns.
                networkBytes += 3 * Long.BYTES;
                addRowIdAndModification(resultSet, srcRowIdsWithModifications);
                // Rows are compared in batches of 100000 so neither side's in-memory set grows
                // without limit; the remainder is compared after the query ends.
                if (srcRowIdsWithModifications.size() < 100000) {
                    return;
                }

                updateDstRowsIdWithModifications();
                // Or-assigned so that a single batch reporting new rows keeps the flag set for the
                // whole run.
                newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(
                    srcRowIdsWithModifications, dstRowIdsWithModifications, filter.getTable(), errorRowIds, modifiedRowIds);
                srcRowIdsWithModifications.clear();
            });
        });

        updateDstRowsIdWithModifications();
        newRowsFound |= RowIdsWithModifications.findNewAndUpdatedRows(
            srcRowIdsWithModifications, dstRowIdsWithModifications, filter.getTable(), errorRowIds, modifiedRowIds);
        // An empty result is returned as null, the same answer as the early exits in
        // findModifiedRows.
        return modifiedRowIds.isEmpty() ? null : modifiedRowIds;
    }

    public boolean isNewRowsFound() {
        return newRowsFound;
    }

    /**
     * Checks source rows older than the detection lower bound, using the "<" form of the same
     * timestamp parameter. A failed comparison for any batch calls resetLastDetectTime, so the
     * next findModifiedRows rescans from time zero.
     */
    void validate(RowIdSet modifiedRowIds) throws Exception {
        if (!srcDataSource.tableExists(filter.getTable())) {
            return;
        }
        if (!dstDataSource.tableExists(filter.getTable())) {
            return;
        }
        if (!filter.isEnabled()) {
            return;
        }
        if (filter.isForecastTriggered()) {
            return;
        }

        log.info("Start validating " + filter.getName());
        srcRowIdsWithModifications.clear();
        srcDataSource.executeQuery(buildSrcSql(true), this::setQueryParameters, resultSet -> {
            resultSet.forEach(() -> {
                addRowIdAndModification(resultSet, srcRowIdsWithModifications);
                if (srcRowIdsWithModifications.size() < 100000) {
                    return;
                }

                updateDstRowsIdWithModifications();
                if (!RowIdsWithModifications.validate(srcRowIdsWithModifications, dstRowIdsWithModifications, filter.getTable(), modifiedRowIds)) {
                    resetLastDetectTime();
                }
                srcRowIdsWithModifications.clear();
            });
        });

        updateDstRowsIdWithModifications();
        if (!RowIdsWithModifications.validate(srcRowIdsWithModifications, dstRowIdsWithModifications, filter.getTable(), modifiedRowIds)) {
            resetLastDetectTime();
        }
    }

    /**
     * Fills srcRowIds from the current batch, splits it into ranges and queries the destination
     * once per range. Each returned id is removed from srcRowIds, and its times go into
     * dstRowIdsWithModifications.
     */
    private void updateDstRowsIdWithModifications() throws SQLException {
        srcRowIds.clear();
        srcRowIdsWithModifications.copyTo(srcRowIds);

        LongRange[] rowIdRanges = srcRowIds.toRanges();
        dstRowIdsWithModifications.clear();
        for (LongRange rowIdRange : rowIdRanges) {
            // The parameter count is the number of batch ids inside the range. For example, a
            // range 100..104 holding 3 ids uses dstSql[3].
            int size = rowIdRange.size() == 1 ? 1 : srcRowIds.count(rowIdRange.getMinInt(), rowIdRange.getMaxInt());
            // Ranges with more than 20 ids use the BETWEEN form, decorated with the expected row
            // count.
            String cachedSql = size <= 20 ? dstSql[size] : FewsSqlUtils.decorateSqlWithNumberOfRows(dstSql[0], size);
            dstDataSource.executeQuery(
                cachedSql, stmt -> {
                if (size == 1) {
                    stmt.setLong("globalRowId", rowIdRange.getMinInt());
                } else if (size <= 20) {
                    long[] rowIds = new long[size];
                    srcRowIds.copyTo(rowIdRange.getMinInt(), rowIdRange.getMaxInt(), rowIds);
                    // Sorted so the ids are bound in ascending order to consecutive placeholders.
                    Arrays.sort(rowIds);

                    int parameterIndex = stmt.findParameter("globalRowId");
                    for (int i = 0; i < rowIds.length; i++) {
                        stmt.setLong(parameterIndex + i, rowIds[i]);
                    }
                } else {
                    stmt.setLong("globalRowId", rowIdRange.getMinInt());
                    stmt.setLong("globalRowId_2", rowIdRange.getMaxInt());
                }
            },
                (ExtendedResultSet resultSet) -> {
                resultSet.forEach(() -> {
                    networkBytes += 3 * Long.BYTES;
                    long rowId = resultSet.getLong("globalRowId");
                    // Ids not in the batch, which the BETWEEN form can return, are skipped. Their
                    // unread columns are still marked as used.
                    if (!srcRowIds.remove(rowId)) {
                        resultSet.markColumnUsed("modificationTime");
                        resultSet.markColumnUsed("creationTime");
                        return;
                    }

                    dstRowIdsWithModifications.add(rowId, resultSet.getTimeStampAsMillis("modificationTime"), resultSet.getTimeStampAsMillis("creationTime"));
                });
            });
        }
    }

    /**
     * Binds the named parameters that buildSrcSql may add; the clauses it appends must match the
     * names bound here.
     */
    private void setQueryParameters(ExtendedPreparedStatement stmt) throws SQLException {
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        if (filter.isForecastTriggered()) {
            stmt.setString("taskRunId", decoratedTaskRunId);
        }
        if (filter.getSynchLevel() != -1) {
            stmt.setInt("synchLevel", filter.getSynchLevel());
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            stmt.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            stmt.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
        }

        if (!filter.isForecastTriggered()) {
            // Detection and validation share this bound: detection reads rows above it, validation
            // rows below it.
            stmt.setTimestamp("localModificationTime", lastDetectTime - srcDataSource.getToleranceMillis());
        }
    }

    private void addRowIdAndModification(ExtendedResultSet resultSet, RowIdsWithModifications modifications) throws SQLException {
        // Long.MAX_VALUE disables the age limit. For example, a transaction start of 1000000 with
        // maxAge 600000 skips rows created before 400000.
        if (filter.getMaxAge() != Long.MAX_VALUE) {
            long transactionStartTime = resultSet.getStatement().getConnection().getTransactionStartTime();
            long oldestCreationTime = resultSet.getTimeStampAsMillis("creationTime");
            if (oldestCreationTime < transactionStartTime - filter.getMaxAge()) {
                resultSet.markColumnUsed("globalRowId");
                resultSet.markColumnUsed("modificationTime");
                return;
            }
        }

        long globalRowId = resultSet.getLong("globalRowId");
        long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        modifications.add(globalRowId, modificationTime, creationTime);
    }

    /**
     * olderThanTolerance selects the validation query. Otherwise forecast-triggered filters select
     * by task run id and the rest by local modification time.
     */
    private String buildSrcSql(boolean olderThanTolerance) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT globalRowId, modificationTime, creationTime");
        sql.append(" FROM ");
        sql.append(filter.getTable());

        if (olderThanTolerance) {
            sql.append(" WHERE localModificationTime < ?");
        } else if (filter.isForecastTriggered()) {
            sql.append(" WHERE taskRunId = ?");
        } else {
            sql.append(" WHERE localModificationTime > ?");
        }

        if (filter.getSynchLevel() != -1) {
            sql.append(" AND synchLevel = ?");
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel <> ?");
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel <> ?");
        }

        return sql.toString();
    }

    /**
     * Zeroing both values makes the next findModifiedRows pass the modification-time guard and
     * query from time zero, unless the table's modification time is itself zero.
     */
    void resetLastDetectTime() {
        lastTableModificationTime = 0;
        lastDetectTime = 0;
    }

    @Override
    public String toString() {
        return filter.toString();
    }

}
