/*
 * Stores flood periods in the FloodPeriods database table and keeps an in-memory index in step
 * with it. continueScan re-reads rows changed since the previous scan, minus a tolerance, and
 * passes each row to scanRow, which either updates a known period through the ScanCallBack or
 * reports a new one. forEach walks every row to check that the index holds each period. addAll
 * inserts a batch of periods that share one system activity descriptor, and updateAll rewrites
 * their editable columns. The read and check methods return early when the table was found missing
 * at construction, and the scan fields are shared between continueScan, scanRow and forEach.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.function.BiConsumer;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.runs.FloodPeriodStatus;
import nl.ixvodex.fews.system.data.runs.FloodPeriods;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addInsertBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForConflictingIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForeignKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeUpdate;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.util.TextUtils.intern;

public class FloodPeriodsTable implements FloodPeriodsStorage {

    private static final Logger log = Logger.getLogger(FloodPeriodsTable.class);

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Assumed true for an embedded, writable local database and looked up otherwise; when false,
     * continueScan, forEach and checkKeysAndIndices do nothing.
     */
    private final boolean tableExists;
    /**
     * Starts at 1900, so the first incremental scan reads from 1900 minus the tolerance; forEach
     * also reads it to decide which rows the next scan will pick up.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last query; continueScan skips the query while it is
     * unchanged.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by scanRow when a row's descriptor could not be resolved, so the next continueScan
     * queries again even if the table has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;

    FloodPeriodsTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Keyed on the same taskRunId and periodId columns that checkKeysAndIndices requires as
        // the primary key.
        committer = new Committer("FloodPeriods", "taskRunId", "periodId");
        tableExists = (dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly()) ||
                dataSource.tableOrViewExists("FloodPeriods");
        if (!tableExists)
            log.error("Central database not upgraded to 2017.01");
    }

    public void continueScan(final SystemActivityDescriptors descriptors,
                             final ScanCallBack back, final FloodPeriod.Builder builder,
                             final long lastScanTime, final boolean fullScan) throws Exception {
        if (!tableExists) return;
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("FloodPeriods");
        // Example: the table is unchanged, the last pass resolved every descriptor and fullScan is
        // false, so no query runs and neither stored time moves.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullScan) {
            // Cleared before the query so that scanRow can set it again for rows that are still
            // unresolved in this pass.
            lastScanForeignKeyMissing = false;
            // Example: last scan at 10:00:00 with a 5 s tolerance reads rows stamped from
            // 09:59:55, so late commits are not missed; rows seen twice go through back.update.
            final long scanFrom = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            // Row failures are routed to rs.error. scanRow receives the new lastScanTime parameter
            // minus the local tolerance, not the scanFrom above.
            dataSource.getLocal().executeQuery(decorateSqlWithTimeSpan(
                    "SELECT taskRunId, periodId, areaId, persistentBeginTime, description, " +
                            "beginTime, endTime, creationTime, expiryTime, " +
                            "eventLocationId, eventParameterId, eventTime, eventThresholdId, " +
                            "visible, periodStatus, " +
                            "[localModificationTime][localAvailableTime] " +
                            "FROM FloodPeriods " +
                            "WHERE [localModificationTime][localAvailableTime]>=?",
                    scanFrom), statement -> statement.setTimestamp(1, scanFrom), rs -> rs.forEach(rs::error, () -> scanRow(rs, descriptors, back, builder,
                    lastScanTime - dataSource.getLocal().getToleranceMillis())));
            // Both fields advance only after the query returns, so a thrown query leaves them
            // unchanged and the next call starts from the same point.
            this.lastScanTime = lastScanTime;
            this.modificationTime = tableModificationTime;
        }
    }

    /**
     * Returns true when no counted row is missing from periods. Each counted row that is present
     * in the index goes to consumer with its expiryTime, and when rows are missing only the first
     * is named in the error log.
     */
    public boolean forEach(final SystemActivityDescriptors descriptors, final FloodPeriods periods,
                           final BiConsumer<FloodPeriod, Long> consumer, final boolean logProgress, final boolean scanAll) throws Exception {
        if (!tableExists) return true;
        return dataSource.getLocal().parse(
                "SELECT taskRunId, periodId, areaId, periodStatus, persistentBeginTime, expiryTime, [localModificationTime][localAvailableTime] " +
                        "FROM FloodPeriods", (ExtendedResultSet rs) -> {
            if (logProgress) log.info("Validate flood periods index started");
            // scanAll swaps the lastScanTime-based cutoff for Long.MAX_VALUE before it is passed
            // to isVisibleOnNextContinueScan.
            final long scanFrom = scanAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int count = 0;
            int missingCount = 0;
            SystemActivityDescriptor firstMissingDescriptor = null;
            int firstMissingPeriodId = -1;
            while (rs.next())
                try {
                    final String areaId = rs.getString("areaId");
                    final int periodId = FewsSqlUtils.readStringAsInt(rs, "periodId");
                    final long persistentBeginTime = rs.getTimeStampAsMillis("persistentBeginTime");
                    final long expiryTime = rs.getTimeStampAsMillis("expiryTime");
                    final FloodPeriodStatus status = FloodPeriodStatus.getByIntId(rs.getInt("periodStatus"));
                    if (status == null)
                        throw new Exception("Unknown status");
                    final SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(
                            rs, descriptors, Long.MIN_VALUE);
                    // Rows whose descriptor cannot be resolved are neither counted nor reported.
                    if (descriptor == null) continue;
                    final FloodPeriod period = periods.get(descriptor, periodId, areaId, persistentBeginTime);
                    FewsSqlUtils.markLocalModificationTimeUsed(rs);
                    // rows not yet in the index that the next continueScan will pick up are not counted
                    if (period != null || !isVisibleOnNextContinueScan(rs, scanFrom)) {
                        count++;
                        if (period == null) {
                            missingCount++;
                            // Only the first missing row is kept, for the error message.
                            if (firstMissingDescriptor == null) {
                                firstMissingDescriptor = descriptor;
                                firstMissingPeriodId = periodId;
                            }
                        } else {
                            consumer.accept(period, expiryTime);
                        }
                    }
                } catch (Exception e) {
                    // A bad row is reported and the loop goes on with the next row, so that row is
                    // not counted.
                    rs.error(e);
                }
            // Example: 50 rows counted with 2 absent from the index logs "2 of 50" with the first
            // missing descriptor and period id, and returns false.
            if (missingCount == 0) {
                if (logProgress && log.isInfoEnabled())
                    log.info("All " + count + " flood periods are available in the index");
                return true;
            } else {
                log.error("DataStore.Error: " + missingCount + " of " + count +
                        " database flood period rows are missing in the index" +
                        " (first missing " + firstMissingDescriptor + ' ' + firstMissingPeriodId + ')');
                return false;
            }
        });
    }

    /**
     * Resolves the row's descriptor, asks back for an existing period by descriptor, periodId,
     * areaId and persistentBeginTime, and refills the shared builder from the row's columns. It
     * then calls back.update for a known period or back.found with the row's creationTime for a
     * new one.
     */
    private void scanRow(final ExtendedResultSet rs,
                         final SystemActivityDescriptors descriptors,
                         final ScanCallBack back,
                         final FloodPeriod.Builder builder,
                         final long scanFrom) throws Exception {
        final SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(
                rs, descriptors, scanFrom);
        // The descriptor is not known yet, so the row is skipped and the flag forces the next
        // continueScan to query again.
        if (descriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        final int periodId = FewsSqlUtils.readStringAsInt(rs, "periodId");
        // Interned because the same area ids repeat across many periods.
        final String areaId = intern(rs.getString("areaId"));
        final long persistentBeginTime = rs.getTimeStampAsMillis("persistentBeginTime");
        final FloodPeriod period = back.get(descriptor, periodId, areaId, persistentBeginTime);
        // A null endTime is read as Long.MAX_VALUE, giving an open-ended period; beginTime has no
        // default.
        builder.setPeriod(Period.create(
                rs.getTimeStampAsMillis("beginTime"),
                rs.getTimeStampAsMillis("endTime", Long.MAX_VALUE)));
        builder.setAreaId(areaId);
        builder.setDescription(rs.getString("description"));
        builder.setEventParameterId(rs.getString("eventParameterId"));
        builder.setEventLocationId(rs.getString("eventLocationId"));
        builder.setEventTime(rs.getTimeStampAsMillis("eventTime"));
        builder.setEventThresholdId(rs.getString("eventThresholdId"));
        final FloodPeriodStatus status = FloodPeriodStatus.getByIntId(rs.getInt("periodStatus"));
        // The throw happens after back.get but before any callback, so the row neither updates nor
        // adds a period.
        if (status == null)
            throw new Exception("Unknown status");
        builder.setStatus(status);
        builder.setVisible(rs.getInt("visible") != 0);
        builder.setExpiryTime(rs.getTimeStampAsMillis("expiryTime"));
        // Marked used here because creationTime is read only in the new-period branch below.
        rs.markColumnUsed("creationTime");
        if (period != null)
            back.update(period);
        else
            back.found(descriptor, periodId, persistentBeginTime, rs.getTimeStampAsMillis("creationTime"));
    }

    /**
     * All periods must share one descriptor because the commit uses the id of periods[0]. Each
     * period adds one batch row stamped with its creation time, and one executeBatch and one
     * commit cover the whole array.
     */
    public void addAll(final FloodPeriod[] periods) throws Exception {
        Arguments.require.allEquals(periods, FloodPeriod::getSystemActivityDescriptor);
        dataSource.execute(
                "INSERT INTO FloodPeriods(taskRunId, periodId, areaId, persistentBeginTime, " +
                        "description, beginTime, endTime, synchLevel, expiryTime, " +
                        "eventLocationId, eventParameterId, eventTime, eventThresholdId, " +
                        "periodStatus, visible)", statement -> {
                    final String id = periods[0].getSystemActivityDescriptor().getId();
                    for (FloodPeriod period : periods) {
                        if (log.isDebugEnabled())
                            log.debug("save new floodPeriod " + period);
                        setParameters(statement, period, true);
                        addInsertBatch(statement, period.getCreationTime());
                    }
                    statement.executeBatch();
                    committer.commitAndDownload(statement, id);
                }
        );
    }

    /**
     * With isInsert true it also sets areaId, persistentBeginTime, synchLevel and expiryTime,
     * which the UPDATE statement does not change. The asserts require the period to have both a
     * start and an end time.
     */
    private static void setParameters(final ExtendedPreparedStatement statement,
                                      final FloodPeriod period, final boolean isInsert) throws SQLException {
        statement.setString("taskRunId", period.getSystemActivityDescriptor().getId());
        statement.setInt("periodId", period.getPeriodId());
        if (isInsert) {
            statement.setString("areaId", period.getAreaId());
            statement.setTimestamp("persistentBeginTime", period.getPersistentStartTime());
            statement.setInt("synchLevel", period.getSynchLevel());
            statement.setTimestamp("expiryTime", period.getExpiryTime());
        }
        statement.setString("description", period.getDescription());
        statement.setTimestamp("eventTime", period.getEventTime());
        statement.setString("eventParameterId", period.getEventParameterId());
        statement.setString("eventLocationId", period.getEventLocationId());
        statement.setString("eventThresholdId", period.getEventThresholdId());
        assert period.getPeriod().hasStart();
        statement.setTimestamp("beginTime", period.getPeriod().getStartTime());
        assert period.getPeriod().hasEnd();
        statement.setTimestamp("endTime", period.getPeriod().getEndTime());
        statement.setInt("visible", period.isVisible() ? 1 : 0);
        statement.setInt("periodStatus", period.getStatus().getIntId());
    }

    /**
     * Updates one row per period by taskRunId and periodId and commits once after the loop;
     * areaId, persistentBeginTime and expiryTime keep their stored values.
     */
    public void updateAll(final FloodPeriod[] periods) throws Exception {
        dataSource.execute("UPDATE FloodPeriods  " +
                "SET description=?, beginTime=?, endTime=?, eventLocationId=?, eventParameterId=?, eventTime=?, " +
                "eventThresholdId=?, periodStatus=?, visible=? " +
                "WHERE taskRunId=? " +
                "AND periodId=?", statement -> {
            for (FloodPeriod period : periods) {
                if (log.isDebugEnabled())
                    log.debug("update floodPeriod " + period);
                setParameters(statement, period, false);
                executeUpdate(statement);
            }
            FewsSqlUtils.commit(statement);
        });
    }

    public void updateVisibility(FloodPeriod[] periods) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Delegates to the data source with no change.
     */
    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    /**
     * Verifies the primary key, a unique globalRowId index, plain indexes on localModificationTime
     * and expiryTime, no conflicting synchLevel index, and the taskRunId foreign key to
     * SystemActivities.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (!tableExists) return;
        checkPrimaryKey(dataSource, "FloodPeriods", "taskRunId", "periodId");
        checkIndex(dataSource, "FloodPeriods", true, "globalRowId");
        checkIndex(dataSource, "FloodPeriods", false, "localModificationTime");
        checkIndex(dataSource, "FloodPeriods", false, "expiryTime");
        checkForConflictingIndex(dataSource, "FloodPeriods", "synchLevel");
        checkForeignKey(dataSource, "FloodPeriods", "SystemActivities", "taskRunId");
    }
}
