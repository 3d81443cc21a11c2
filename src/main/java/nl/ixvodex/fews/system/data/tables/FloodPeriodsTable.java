/*
 * Keeps flood periods in the FloodPeriods SQL table and reads them back. continueScan reads only
 * the rows changed since its previous scan and passes each one to a ScanCallBack through scanRow,
 * filling a shared FloodPeriod.Builder. forEach walks every row to check that it is present in an
 * in-memory FloodPeriods index, and addAll and updateAll write rows. continueScan and scanRow keep
 * the scan state in the fields, and forEach reads lastScanTime from it. When the table is missing,
 * the scan, check and key methods return at once.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.runs.FloodPeriodStatus;
import nl.ixvodex.fews.system.data.runs.FloodPeriods;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FloodPeriodsTable implements FloodPeriodsStorage {

    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Computed once in the constructor and never refreshed. When false, continueScan, forEach and
     * checkKeysAndIndices do nothing.
     */
    private final boolean tableExists;
    /**
     * The scan time given to the last continueScan call that actually ran its query. The next
     * incremental scan starts from it, and forEach derives its visibility tolerance from it.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * The table modification time seen when the last scan ran. If it is still the same on the next
     * call, continueScan skips the query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by scanRow when a row's taskRunId could not be resolved to a descriptor. It forces the
     * next continueScan to query again even if the table has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;

    FloodPeriodsTable(ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        committer = new Committer("FloodPeriods", "taskRunId", "periodId");

        // The && binds tighter than ||, so this reads as (embedded and writable) or the table is
        // found in the database.
        tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() || dataSource.tableExists("FloodPeriods");
        if (!tableExists) log.error("Central database not upgraded to 2017.01"); // when FloodPeriods table is missing
    }

    public void continueScan(final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack callBack, final FloodPeriod.Builder ppb, final long lastScanTime, final boolean firstScan) throws Exception {
        if (!tableExists) return;
        // A local store without table modification times (no TableLocalModificationTimes) is scanned
        // on every call for the rows changed since the last scan.
        boolean modificationTimesKept = !(dataSource.getLocal() instanceof DefaultExtendedDataSource) || ((DefaultExtendedDataSource) dataSource.getLocal()).getTableModificationTimes() != null;
        // Long.MIN_VALUE stands in when no modification times are kept. In that case the
        // !modificationTimesKept test below already forces a query.
        long tableModificationTime = modificationTimesKept ? dataSource.getLocal().getTableModificationTime("FloodPeriods") : Long.MIN_VALUE;
        // A query runs when modification times are not kept, when a row was skipped for a missing
        // descriptor, when the table changed, or on the first scan.
        if (!modificationTimesKept || lastScanForeignKeyMissing || modificationTime != tableModificationTime || firstScan) {
            lastScanForeignKeyMissing = false;
            // The tolerance is subtracted so that rows committed late are still picked up. For
            // example, lastScanTime 10:00:00 with a tolerance of 2000 ms scans from 09:59:58. Rows
            // can therefore arrive twice, and scanRow tells them apart with callBack.get.
            long scanFrom = (firstScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis());
            // The query text goes through decorateSqlWithTimeSpan with scanFrom before it runs. An
            // error in any row is passed to rs.error, so the remaining rows are still scanned.
            dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, periodId, areaId, persistentBeginTime, description, beginTime, endTime, " +
                            "creationTime, expiryTime, eventLocationId, eventParameterId, eventTime, eventThresholdId, " +
                            "visible, periodStatus, [localModificationTime][localAvailableTime] " +
                            "FROM FloodPeriods WHERE [localModificationTime][localAvailableTime]>=?", scanFrom),
                    (ExtendedPreparedStatement ps) -> ps.setTimestamp(1, scanFrom),
                    (ExtendedResultSet rs) -> rs.forEach(rs::error, () -> scanRow(rs, systemActivityDescriptors, callBack, ppb, lastScanTime - dataSource.getLocal().getToleranceMillis())));

            // The state is updated only after the query returns. If the query throws, the next
            // call scans again from the older time.
            this.lastScanTime = lastScanTime;
            modificationTime = tableModificationTime;
        }
    }

    public boolean forEach(final SystemActivityDescriptors systemActivityDescriptors, final FloodPeriods floodPeriods, final Consumer<FloodPeriod, Exception> consumer, final boolean showProgress, final boolean includeInvisible) throws Exception {
        if (!tableExists) return true;
        return dataSource.getLocal().parse("SELECT taskRunId, periodId, areaId, periodStatus, persistentBeginTime, [localModificationTime][localAvailableTime] FROM FloodPeriods", (ExtendedResultSet rs) -> {
            if (showProgress) log.info("Validate flood periods index started");
            // With includeInvisible, the tolerance is Long.MAX_VALUE. Otherwise, rows that would
            // only become visible on the next continueScan are left out of the count.
            long toleranceTime = includeInvisible ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int count = 0, foundCount = 0;
            SystemActivityDescriptor firstUndefinedSad = null;
            int firstUndefinedPeriodId = -1;
            while (rs.next()) {
                try {
                    String areaId = rs.getString("areaId");
                    int periodId = FewsSqlUtils.readStringAsInt(rs, "periodId");
                    long persistentBeginTime = rs.getTimeStampAsMillis("persistentBeginTime");

                    int intId = rs.getInt("periodStatus");
                    ExceptionUtils.ioExceptionWhen(FloodPeriodStatus.getByIntId(intId) == null, "Unknown status %s", intId);
                    // Long.MIN_VALUE is passed as the scan time here. A row whose descriptor
                    // cannot be resolved is skipped and not counted.
                    SystemActivityDescriptor sad = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, Long.MIN_VALUE);
                    if (sad == null) continue;

                    FloodPeriod floodPeriod = floodPeriods.get(sad, periodId, areaId, persistentBeginTime);
                    FewsSqlUtils.markLocalModificationTimeUsed(rs);
                    // A row is counted if it is in the index or is not waiting for the next scan.
                    // foundCount counts the counted rows that are missing from the index, and the
                    // first such row is kept for the error message.
                    if (floodPeriod != null || !FewsSqlUtils.isVisibleOnNextContinueScan(rs, toleranceTime)) {
                        count++;
                        if (floodPeriod == null) {
                            foundCount++;
                            if (firstUndefinedSad == null) {
                                firstUndefinedSad = sad;
                                firstUndefinedPeriodId = periodId;
                            }
                        } else {
                            consumer.accept(floodPeriod);
                        }
                    }
                } catch (Exception ex) {
                    rs.error(ex);
                }
            }
            // True only when no counted row is missing from the index. The count of 0 rows of a
            // empty table also gives true.
            if (foundCount == 0) {
                if (showProgress) log.info("All %d flood periods are available in the index", count);
                return true;
            } else {
                log.error("DataStore.Error: %d of %d database flood period rows are missing in the index (first missing %s %d)", foundCount, count, firstUndefinedSad, firstUndefinedPeriodId);
                return false;
            }
        });
    }

    /**
     * Fills the shared builder from one changed row, then reports the row to the callback as
     * either an update or a newly found period.
     */
    private void scanRow(final ExtendedResultSet rs, final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack callBack, final FloodPeriod.Builder ppb, final long scanTime) throws Exception {
        SystemActivityDescriptor sad = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, scanTime);
        if (sad == null) {
            // The row is left out for now. The flag makes the next continueScan query again, so
            // the row is retried.
            lastScanForeignKeyMissing = true;
            return;
        }
        int periodId = FewsSqlUtils.readRequiredStringAsInt(rs, "periodId");
        String areaId = TextUtils.intern(rs.getRequiredString("areaId"));
        long persistentBeginTime = rs.getRequiredTimeStampAsMillis("persistentBeginTime");

        // The existing period is looked up by descriptor, periodId, areaId and
        // persistentBeginTime. That lookup decides below whether update or found is called.
        FloodPeriod oldFloodPeriod = callBack.get(sad, periodId, areaId, persistentBeginTime);

        // The builder is reused across rows. The fields set here are overwritten for each row
        // rather than reset.
        ppb.setPeriod(Period.create(rs.getRequiredTimeStampAsMillis("beginTime"), rs.getRequiredTimeStampAsMillis("endTime")));
        ppb.setAreaId(areaId);
        ppb.setDescription(rs.getString("description"));
        ppb.setEventParameterId(rs.getString("eventParameterId"));
        ppb.setEventLocationId(rs.getString("eventLocationId"));
        ppb.setEventTime(rs.getTimeStampAsMillis("eventTime"));
        ppb.setEventThresholdId(rs.getString("eventThresholdId"));

        int intId = rs.getInt("periodStatus");
        FloodPeriodStatus status = FloodPeriodStatus.getByIntId(intId);
        // An unknown status integer raises an IOException. The scan's rs.error handler takes it.
        ExceptionUtils.ioExceptionWhen(status == null, "Unknown status %s", intId);
        ppb.setStatus(status);
        ppb.setVisible(rs.getInt("visible") != 0);
        ppb.setExpiryTime(rs.getRequiredTimeStampAsMillis("expiryTime"));
        // creationTime is read only in the found branch, so it is marked as used for every row.
        rs.markColumnUsed("creationTime");
        if (oldFloodPeriod != null) {
            callBack.update(oldFloodPeriod);
        } else {
            callBack.found(sad, periodId, persistentBeginTime, rs.getRequiredTimeStampAsMillis("creationTime"));
        }
    }

    public void addAll(final FloodPeriod[] floodPeriods) throws Exception {
        // The batch is committed under the id of the first period's descriptor, so all periods
        // must share one descriptor.
        Arguments.require.allEquals(floodPeriods, FloodPeriod::getSystemActivityDescriptor);
        dataSource.execute("INSERT INTO FloodPeriods(taskRunId, periodId, areaId, persistentBeginTime, description, " +
                        "beginTime, endTime, synchLevel, expiryTime, eventLocationId, eventParameterId, " +
                        "eventTime, eventThresholdId, periodStatus, visible)",
                (final ExtendedPreparedStatement ps) -> {
                    String id = floodPeriods[0].getSystemActivityDescriptor().getId();

                    for (final FloodPeriod floodPeriod : floodPeriods) {
                        log.debug("save new floodPeriod %s", floodPeriod);
                        setParameters(ps, floodPeriod, true);
                        // Each row is added to the batch together with its creation time. The
                        // whole batch is executed once after the loop.
                        FewsSqlUtils.addInsertBatch(ps, floodPeriod.getCreationTime());
                    }
                    ps.executeBatch();
                    // Commits the batch keyed by the shared taskRunId.
                    committer.commitAndDownload(ps, id);
                });
    }

    /**
     * Binds parameters by column name. With insert true, it also binds areaId,
     * persistentBeginTime, synchLevel and expiryTime, which the UPDATE statement does not set.
     */
    private static void setParameters(final ExtendedPreparedStatement ps, final FloodPeriod floodPeriod, final boolean insert) throws SQLException {

        ps.setString("taskRunId", floodPeriod.getSystemActivityDescriptor().getId());

        // periodId is bound as text when its column is not numeric. On a VjdbcExtendedStatement
        // the metadata is not consulted, and the value is always bound as an int.
        if (!(ps instanceof VjdbcExtendedStatement) && !SqlUtils.isNumericColumn(ps.getParameterMetaData().getParameterType(ps.findParameter("periodId")))) {
            ps.setString("periodId", Integer.toString(floodPeriod.getPeriodId()));
        } else {
            ps.setInt("periodId", floodPeriod.getPeriodId());
        }

        if (insert) {
            ps.setString("areaId", floodPeriod.getAreaId());
            ps.setTimestamp("persistentBeginTime", floodPeriod.getPersistentStartTime());
            ps.setInt("synchLevel", floodPeriod.getSynchLevel());
            ps.setTimestamp("expiryTime", floodPeriod.getExpiryTime());
        }
        ps.setString("description", floodPeriod.getDescription());
        ps.setTimestamp("eventTime", floodPeriod.getEventTime());
        ps.setString("eventParameterId", floodPeriod.getEventParameterId());
        ps.setString("eventLocationId", floodPeriod.getEventLocationId());
        ps.setString("eventThresholdId", floodPeriod.getEventThresholdId());
        // These checks run only when assertions are enabled. Otherwise a period without a start or
        // end reaches the getters unchecked.
        assert floodPeriod.getPeriod().hasStart();
        ps.setTimestamp("beginTime", floodPeriod.getPeriod().getStartTime());
        assert floodPeriod.getPeriod().hasEnd();
        ps.setTimestamp("endTime", floodPeriod.getPeriod().getEndTime());
        ps.setInt("visible", floodPeriod.isVisible() ? 1 : 0);
        ps.setInt("periodStatus", floodPeriod.getStatus().getIntId());
    }

    /**
     * Rows are matched on the key taskRunId plus periodId. Each period is executed on its own, and
     * everything is committed once after the loop.
     */
    public void updateAll(final FloodPeriod[] floodPeriods) throws Exception {
        dataSource.execute("UPDATE FloodPeriods  SET " +
                "description=?, beginTime=?, endTime=?, eventLocationId=?, eventParameterId=?, eventTime=?, eventThresholdId=?, " +
                "periodStatus=?, visible=? WHERE taskRunId=? AND periodId=?",
                (final ExtendedPreparedStatement ps) -> {
                    for (final FloodPeriod floodPeriod : floodPeriods) {
                        log.debug("update floodPeriod %s", floodPeriod);
                        setParameters(ps, floodPeriod, false);
                        FewsSqlUtils.executeUpdate(ps);
                    }
                    FewsSqlUtils.commit(ps);
                });
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    public void updateVisibility(final FloodPeriod[] floodPeriods) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Checks the primary key taskRunId plus periodId, a unique index on globalRowId, a non-unique
     * index on localModificationTime, conflicting indexes on expiryTime and synchLevel, and the
     * foreign key to SystemActivities.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (!tableExists) return;
        FewsSqlUtils.checkPrimaryKey(dataSource, "FloodPeriods", new String[]{"taskRunId", "periodId"});
        FewsSqlUtils.checkIndex(dataSource, "FloodPeriods", true, new String[]{"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource, "FloodPeriods", false, new String[]{"localModificationTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "FloodPeriods", new String[]{"expiryTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "FloodPeriods", new String[]{"synchLevel"});
        FewsSqlUtils.checkForeignKey(dataSource, "FloodPeriods", "SystemActivities", new String[]{"taskRunId"});
    }
}
