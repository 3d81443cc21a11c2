/*
 * Finds database rows whose expiryTime lies before a given rolling barrel time, collects their
 * globalRowIds in a DeletedRowsBuilder, and hands the built batch to a DeletedRowsProcessor for
 * deletion. Before it collects rows from parent tables, it pushes the expiry time of
 * almost-expiring parent rows forward to the latest expiry time of their child rows. It also
 * protects parents that are still referenced by unexpired children, so those are not deleted.
 * Every table scan ends with checkDuration, which sends heartbeats, logs slow scans, enforces the
 * overall time limit and waits while suspended. After each run, success or failure, the counters
 * kept in RollingBarrelTimesTable are updated.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RollingBarrel {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Read once from the local data source in the constructor and passed to the
     * DeletedRowsBuilder.
     */
    private long globalRowIdRegenerationTime;
    private final DeletedRowsBuilder deletedRowsBuilder;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final RollingBarrelTimesTable rollingBarrelTimesTable;
    /**
     * Long.MAX_VALUE disables the timeout; any other value is converted to nanoseconds to give
     * endTimeNanos.
     */
    private final long maxDurationMillis;
    /**
     * A table scan that takes longer than this, measured from activityStartTimeNanos, is logged at
     * info level by checkDuration.
     */
    private final long slowQueryWarningThresholdMillis;
    private final boolean archivesTableExists;

    //total duration of rolling barrel including failed tables
    private long globalStartTimeNanos = Long.MIN_VALUE;
    /**
     * While this supplier returns true, checkDuration sleeps in one-minute steps instead of
     * returning.
     */
    private final BooleanSupplier<Error> suspendedSupplier;

    /**
     * Cutoff of the current run: rows with an expiryTime before it count as expired. Set by run
     * and read by every query method.
     */
    private long rollingBarrelTime = Long.MIN_VALUE;
    /**
     * Deadline on the System.nanoTime scale. It is Long.MAX_VALUE when there is no limit, and it
     * is pushed forward after a suspension.
     */
    private long endTimeNanos = Long.MIN_VALUE;
    private long activityStartTimeNanos = Long.MIN_VALUE; //duration since activity start
    /**
     * Table being scanned. It is used in log and timeout messages, and it exempts WhatIfScenarios
     * from the timeout.
     */
    private String lastTableName = "none";
    /**
     * Running total of the counts returned by the DeletedRowsBuilder add methods. run resets it,
     * and it is reported by reportScanResults.
     */
    private int expired = 0;
    private int extended = 0;
    /**
     * Wall-clock time of the last checkDuration call. A heartbeat is written only when more than a
     * minute has passed since then.
     */
    private long lastActivityTimestamp = System.currentTimeMillis();

    /**
     * Reads the global row id regeneration time and checks once whether an Archives table or view
     * exists. Scans later skip Archives when it does not exist. A suspension supplier other than
     * FALSE is only allowed together with an unlimited duration.
     */
    public RollingBarrel(final ExtendedDataSource dataSource, final String deletedRowsFolder,
                         final long maxDurationMillis, final long slowQueryWarningThresholdMillis,
                         final DeletedRowsProcessor deletedRowsProcessor, final BooleanSupplier<Error> suspendedSupplier)
        throws SQLException {
        this.dataSource = dataSource;
        this.deletedRowsProcessor = deletedRowsProcessor;
        this.maxDurationMillis = maxDurationMillis;
        this.slowQueryWarningThresholdMillis = slowQueryWarningThresholdMillis;
        this.globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
        deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, deletedRowsFolder);
        rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
        this.archivesTableExists = SqlUtils.tableOrViewExists(dataSource, "Archives");
        this.suspendedSupplier = suspendedSupplier;
        // A suspension resets the deadline in checkDuration, so a finite limit would have no
        // meaning together with suspension.
        assert (suspendedSupplier == BooleanSupplier.FALSE || maxDurationMillis == Long.MAX_VALUE);
    }

    /**
     * Called after each table scan. The loop runs once when the barrel is not suspended. While it
     * is suspended, the loop sleeps, writes a heartbeat, resets all timers and checks again.
     */
    private void checkDuration() throws Exception {
        while (true) {
            // Throttles heartbeats to at most about one per minute of activity instead of one per
            // table.
            if (System.currentTimeMillis() - lastActivityTimestamp > 60 * 1000L) {
                rollingBarrelTimesTable.doHeartBeat();
            }
            lastActivityTimestamp = System.currentTimeMillis();
            // Example: with a 5000 ms threshold, a scan that started 7 s ago gives 7000 > 5000 and
            // is logged.
            if ((System.nanoTime() - activityStartTimeNanos) / 1000000L > slowQueryWarningThresholdMillis)
                log.info("Slow detection of expired rows in table " + lastTableName + " in " +
                         DateUtils.formatDurationNanos(activityStartTimeNanos));

            // WhatIfScenarios is the last table scanned, so its scan is allowed to finish past the
            // deadline. The TimeoutException is caught in run, and the rows found so far are still
            // processed there.
            if (System.nanoTime() > endTimeNanos && !lastTableName.equals("WhatIfScenarios"))
                throw new TimeoutException("RollingBarrel scanning for expired rows timed out at " + lastTableName +
                                           " after " + DateUtils.formatDurationNanos(globalStartTimeNanos));

            if (!suspendedSupplier.getAsBoolean())
                return;

            //wait until RollingBarrel is allowed to resume
            ThreadUtils.sleep(60 * 1000L);
            //reset all timers to resume rollingbarrel without ever reaching timeout exception
            rollingBarrelTimesTable.doHeartBeat();
            lastActivityTimestamp = System.currentTimeMillis();
            activityStartTimeNanos = System.nanoTime();
            globalStartTimeNanos = System.nanoTime();
            // Long.MAX_VALUE is kept as is, because multiplying it by one million would overflow.
            // For example, 1,800,000 ms gives a deadline 1.8e12 ns after the new start.
            endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : globalStartTimeNanos + maxDurationMillis * 1000000L;
        }
    }

    /**
     * Collects expired child rows from each table, but leaves out rows whose parent id (read from
     * parentGlobalRowIdColumn) is in irremovableRows. With a null or empty set, it falls back to
     * the plain scan, which also checks that each table exists.
     */
    private void addExpiredGlobalRowIds(final String parentGlobalRowIdColumn, final Set<String> irremovableRows,
                                        final String... tableNames) throws Exception {
        if (irremovableRows != null && !irremovableRows.isEmpty()) {
            for (final String tableName : tableNames) {
                lastTableName = tableName;
                activityStartTimeNanos = System.nanoTime();
                final String tableNameUpperCase = tableName.toUpperCase();
                // The table and column names are joined into the SQL text, so they must be valid
                // identifiers. Only the cutoff is bound as a parameter.
                @SuppressWarnings("SqlResolve")
                final String query = "SELECT globalRowId, " + parentGlobalRowIdColumn +
                                     " FROM " + tableName + " WHERE expiryTime < ?";
                dataSource.executeQuery(query,
                    p -> {
                        final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) p;
                        ps.setTimestamp("expiryTime", rollingBarrelTime);
                    },
                    r -> {
                        final ExtendedResultSet rs = (ExtendedResultSet) r;
                        // The predicate returns false for a row whose parent id is irremovable, so
                        // that row is passed over.
                        expired += deletedRowsBuilder.addForEachWithWhere(tableNameUpperCase, "globalRowId", rs,
                            o -> {
                                final ExtendedResultSet rs1 = (ExtendedResultSet) o;
                                final String parentId = rs1.getString(parentGlobalRowIdColumn);
                                if (log.isDebugEnabled() && irremovableRows.contains(parentId))
                                    log.info("Skipping " + parentId + " in " + tableNameUpperCase);
                                return !irremovableRows.contains(parentId);
                            });
                    });
                checkDuration();
            }
        } else
            addExpiredGlobalRowIds(tableNames);
    }

    /**
     * Adds the globalRowId of every row with an expiryTime before the cutoff. Tables that do not
     * exist are skipped, with an error logged unless the table is Archives and absent.
     */
    private void addExpiredGlobalRowIds(final String... tableNames) throws Exception {
        for (final String tableName : tableNames) {
            // A missing Archives table is expected, so it is skipped silently. Any other missing
            // table is logged below.
            if (tableName.equals("Archives") && !archivesTableExists)
                continue;

            if (!dataSource.tableExists(tableName)) {
                log.error("Table " + tableName + " was not found");
                continue;
            }

            lastTableName = tableName;
            activityStartTimeNanos = System.nanoTime();
            final String tableNameUpperCase = tableName.toUpperCase();
            final String query = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime < ?";
            dataSource.executeQuery(query,
                p -> {
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) p;
                    ps.setTimestamp("expiryTime", rollingBarrelTime);
                },
                r -> {
                    final ExtendedResultSet rs = (ExtendedResultSet) r;
                    // The count returned by the builder is added to expired.
                    expired += deletedRowsBuilder.addForEach(tableNameUpperCase, "globalRowId", rs);
                });
            checkDuration();
        }
    }

    /**
     * Treats rows with a null expiryTime as expired, but only when the column's metadata allows
     * nulls. run calls this only for FewsSessions on an embedded data source.
     */
    private void addNulledExpiryTimeGlobalRowIds(final String tableName) throws Exception {
        final String tableNameUpperCase = tableName.toUpperCase();
        // Value 0 from isNullable is JDBC columnNoNulls. In that case no row can have a null
        // expiryTime, and the query is skipped.
        final MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
        // 0 means the column does not allow nulls
        if (metaData.isNullable(StringArrayUtils.indexOfIgnoreCase(metaData.getColumnLabels(), "expiryTime")) == 0)
            return;
        @SuppressWarnings("SqlResolve")
        final String query = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime is null";
        dataSource.executeQuery(query,
            p -> {},
            r -> {
                final ExtendedResultSet rs = (ExtendedResultSet) r;
                expired += deletedRowsBuilder.addForEach(tableNameUpperCase, "globalRowId", rs);
            });
    }

    // latest expiry time after the rolling barrel time of the rows in the table with the given id, Long.MIN_VALUE if none
    private long getMaxExpiringTime(final String tableName, final String columnName, final String id) throws Exception {
        // Rows at or before the cutoff are ignored. A null expiryTime is read as Long.MAX_VALUE
        // and ends the scan early. Example: expiry times T-1, T+5 and null with cutoff T give
        // Long.MAX_VALUE; expiry times T-1 and T+5 give T+5.
        return (Long) dataSource.parse(
            "SELECT expiryTime FROM " + tableName + " WHERE " + columnName + " = ?",
            p -> {
                final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) p;
                //noinspection ConstantConditions
                ps.setString(columnName, id);
            },
            r -> {
                final ExtendedResultSet rs = (ExtendedResultSet) r;
                long maxTime = Long.MIN_VALUE;
                while (rs.next()) {
                    final long time = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                    if (time > rollingBarrelTime) {
                        maxTime = Math.max(maxTime, time);
                        if (maxTime == Long.MAX_VALUE)
                            return Long.MAX_VALUE;
                    }
                }
                return maxTime;
            });
    }

    /**
     * childTablesAndColumnNames holds table and column pairs, so its length must be even. Returns
     * the latest child expiry time after the cutoff, Long.MIN_VALUE when there is none, or
     * Long.MAX_VALUE as soon as a child never expires.
     */
    private long getMaxExpiryTime(final String parentTableName, final String id, final String[] childTablesAndColumnNames)
        throws Exception {
        long maxTime = Long.MIN_VALUE;
        String maxTableName = null;
        String maxColumnName = null;
        for (int i = 0; i < childTablesAndColumnNames.length; i += 2) {
            final String childTableName = childTablesAndColumnNames[i];
            // Archives pairs are dropped when that table does not exist, because querying it would
            // fail.
            if ("Archives".equals(childTableName) && !archivesTableExists)
                continue;
            final String childColumnName = childTablesAndColumnNames[i + 1];
            final long childTime = getMaxExpiringTime(childTableName, childColumnName, id);
            if (childTime > maxTime) {
                maxTime = childTime;
                //noinspection UnusedAssignment
                maxTableName = childTableName;
                //noinspection UnusedAssignment
                maxColumnName = childColumnName;
            }
            if (maxTime == Long.MAX_VALUE)
                return Long.MAX_VALUE;
        }
        return maxTime;
    }

    /**
     * Joins the logTaskRunId values of three tables into one set. run uses it to keep the matching
     * SystemActivities rows from being extended or deleted.
     */
    private Set<String> getLogTaskRunIds() throws SQLException {
        final Set<String> ids = new HashSet<>();
        dataSource.executeQuery("SELECT logTaskRunId FROM ForecastingShells", r -> {
            final ExtendedResultSet rs = (ExtendedResultSet) r;
            rs.forEach(() -> ids.add(rs.getString("logTaskRunId")));
        });
        dataSource.executeQuery("SELECT logTaskRunId FROM MasterControllers", r -> {
            final ExtendedResultSet rs = (ExtendedResultSet) r;
            rs.forEach(() -> ids.add(rs.getString("logTaskRunId")));
        });
        dataSource.executeQuery("SELECT logTaskRunId FROM ComponentLogFileSnapshots", r -> {
            final ExtendedResultSet rs = (ExtendedResultSet) r;
            rs.forEach(() -> ids.add(rs.getString("logTaskRunId")));
        });
        return ids;
    }

    /**
     * What-if ids of tasks that either expire after the cutoff or were modified less than an hour
     * before it. Those scenarios must not be deleted.
     */
    private Set<String> getNonExpiredOrRecentlyUpdatedTaskWhatIfIds() throws SQLException {
        return dataSource.parse(
            "SELECT whatIfId FROM Tasks WHERE NOT whatIfId IS NULL AND (expiryTime > ? OR localModificationTime > ?)",
            s -> {
                final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) s;
                ps.setTimestamp("expiryTime", rollingBarrelTime);
                // One hour before the cutoff. For example, cutoff T gives localModificationTime >
                // T - 3,600,000 ms.
                ps.setTimestamp("localModificationTime", rollingBarrelTime - 3600 * 1000L);
            },
            r -> {
                final ExtendedResultSet rs = (ExtendedResultSet) r;
                final Set<String> ids = new HashSet<>();
                while (rs.next())
                    ids.add(rs.getString("whatIfId"));
                return ids;
            });
    }

    /**
     * Parent ids still referenced by a child row that expires after the cutoff. Under SQL
     * comparison rules, child rows with a null expiryTime do not match and add no id.
     */
    private Set<String> getIrremovableChildRowIds(final String[] childTableAndColumnNames) throws SQLException {
        final Set<String> ids = new HashSet<>();
        for (int i = 0; i < childTableAndColumnNames.length; i += 2) {
            final String childTableName = childTableAndColumnNames[i];
            if ("Archives".equals(childTableName) && !archivesTableExists)
                continue;
            final String childColumnName = childTableAndColumnNames[i + 1];
            dataSource.executeQuery(
                "SELECT DISTINCT " + childColumnName + " FROM " + childTableName + " WHERE expiryTime > ?",
                s -> {
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) s;
                    ps.setTimestamp("expiryTime", rollingBarrelTime);
                },
                r -> {
                    final ExtendedResultSet rs = (ExtendedResultSet) r;
                    while (rs.next())
                        ids.add(rs.getString(childColumnName));
                });
        }
        return ids;
    }

    /**
     * For each parent table, finds rows that expire before one hour after the cutoff and whose id
     * is not in ignoredIds. Tables with no such rows are left out of the map.
     */
    private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIds(final Set<String> ignoredIds,
                                                                      final String[] parentTableNames, final String parentIdColumn)
        throws Exception {
        final Map<String, AlmostExpiringRowIds> parentTables = new HashMap<>();
        for (final String parentTableName : parentTableNames) {
            final String query = "SELECT " + parentIdColumn + ", globalRowId, expiryTime FROM " + parentTableName +
                                 " WHERE expiryTime < ?";
            // Tasks rows with taskId 'P' or 'S' are never considered for extension.
            final AlmostExpiringRowIds rowIds = (AlmostExpiringRowIds) dataSource.parse(
                parentTableName.equals("Tasks") ? query + " AND NOT taskId IN ('P', 'S')" : query,
                s -> {
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) s;
                    // The window reaches one hour past the cutoff. A parent with expiry T + 30 min
                    // is then extended before the next run could find it expired.
                    ps.setTimestamp("expiryTime", rollingBarrelTime + 3600 * 1000L);
                },
                r -> {
                    final ExtendedResultSet rs = (ExtendedResultSet) r;
                    final AlmostExpiringRowIds parentRowIds = new AlmostExpiringRowIds();
                    while (rs.next()) {
                        final long time = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                        // Rows that never expire need no extension.
                        if (time == Long.MAX_VALUE) continue;
                        final String id = rs.getString(parentIdColumn);
                        if (ignoredIds == null || !ignoredIds.contains(id)) {
                            parentRowIds.add(rs.getLong("globalRowId"), id, time);
                        } else {
                            rs.markColumnUsed("globalRowId"); // avoid warning for unused global row id
                        }
                    }
                    return parentRowIds;
                });
            // Only non-empty results go into the map, so an empty map means there is nothing to
            // extend.
            if (!rowIds.isEmpty())
                parentTables.put(parentTableName, rowIds);
        }
        return parentTables;
    }

    // extends the expiry time of almost expiring parent rows to the latest expiry time of their children
    private Set<String> extendParentRowExpiryTimesAndRecentlyModifiedChildIds(final Set<String> ignoredRowIds,
                                                                              final String[] parentTables,
                                                                              final String parentIdColumn,
                                                                              final String... childrenAndColumnNames)
        throws Exception {
        // First pushes each almost-expiring parent's expiryTime to the latest expiry time of its
        // children. Then returns the parent ids that still have a child expiring after the cutoff.
        // Callers use that set as the irremovable set.
        final Map<String, AlmostExpiringRowIds> parents = getAlmostExpiringRowIds(ignoredRowIds, parentTables, parentIdColumn);
        // A new mutable set is returned because callers call addAll on the result.
        if (parents.isEmpty()) // optimization
            return new HashSet<>();

        for (final Map.Entry<String, AlmostExpiringRowIds> parentTableNameAndRows : parents.entrySet()) {
            final String parentTableName = parentTableNameAndRows.getKey();
            final AlmostExpiringRowIds rowIds = parentTableNameAndRows.getValue();
            final int n = rowIds.size();
            for (int i = 0; i < n; i++) {
                final String id = rowIds.getId(i);
                // Example: a parent expiring at T + 30 min with a child expiring at T + 2 days is
                // updated to T + 2 days.
                final long maxExpiryTime = getMaxExpiryTime(parentTableName, id, childrenAndColumnNames);
                if (maxExpiryTime == Long.MIN_VALUE)
                    continue;  // no child expires after the rolling barrel time
                final long rowId = rowIds.getRowId(i);
                // The parent already lives at least as long as its children, so no update is
                // needed.
                if (maxExpiryTime <= rowIds.getExpiryTime(i))
                    continue;
                // Each update is committed separately, and the returned row count is added to
                // extended.
                extended += (int) dataSource.tryExecute(
                    "UPDATE " + parentTableName + " SET expiryTime = ? WHERE globalRowId=?",
                    (BiFunction) (c, s) -> {
                        final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) s;
                        // A child that never expires is stored as YEAR3000 instead of the
                        // Long.MAX_VALUE marker.
                        ps.setTimestamp("expiryTime", maxExpiryTime == Long.MAX_VALUE ? DateUtils.YEAR3000 : maxExpiryTime);
                        ps.setLong("globalRowId", rowId);
                        final int countExecuteUpdate = FewsSqlUtils.countExecuteUpdate(ps);
                        FewsSqlUtils.commit(ps);
                        return countExecuteUpdate;
                    });
            }
        }
        // This runs a query separate from the update loop, so it also finds children of parents
        // that were not almost-expiring.
        return getIrremovableChildRowIds(childrenAndColumnNames);
    }

    /**
     * Example: 3 extended, 10 expired and no error give ", extended: 3, found expired: 10, total
     * duration: …". The extended part is left out when the count is 0.
     */
    private String reportScanResults(final String errorMessage) {
        return (extended > 0 ? ", extended: " + extended : "") +
               ", found expired: " + expired +
               (errorMessage == null ? "" : ", " + errorMessage) +
               ", total duration: " + DateUtils.formatDurationNanos(globalStartTimeNanos);
    }

    /**
     * Builds the collected rows into one DeletedRows batch keyed by a new global row id, passes it
     * to the processor, and then writes a heartbeat.
     */
    private ProcessedDeletedRowsInfo processDeletedRowsAndGetInfo() throws Exception {
        final DeletedRows deletedRows = deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource));
        final ProcessedDeletedRowsInfo info = deletedRowsProcessor.deleteRows(deletedRows);
        rollingBarrelTimesTable.doHeartBeat();
        return info;
    }

    /**
     * Runs one full pass for the given cutoff. Independent tables are scanned first. Parent tables
     * are each scanned after extension and after their irremovable ids are known, ending with
     * WhatIfScenarios. A timeout still processes the rows found so far. Any other failure skips
     * deletion and is logged, not rethrown. Statistics are updated in every case.
     */
    public void run(final long rollingBarrelTime) throws Exception {
        assert !ThreadUtils.isEventDispatchThread();
        globalStartTimeNanos = System.nanoTime();
        this.rollingBarrelTime = rollingBarrelTime;
        // The same deadline computation as in checkDuration, with no limit when the duration is
        // Long.MAX_VALUE.
        endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : globalStartTimeNanos + maxDurationMillis * 1000000L;
        activityStartTimeNanos = System.nanoTime();
        lastActivityTimestamp = System.currentTimeMillis();

        rollingBarrelTimesTable.doHeartBeat();
        // Checked before any scan so that a suspended barrel waits before starting.
        checkDuration();
        final RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
        // A stored last start time equal to YEAR2000 is moved one day later and saved before the
        // scan.
        if (statistics.getLastStartTime() == DateUtils.YEAR2000) {
            statistics.setLastStartTime(DateUtils.YEAR2000 + 24 * 3600 * 1000L);
            rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
        }

        if (log.isDebugEnabled())
            log.debug("RollingBarrel started scanning expired rows from before " + DateUtils.toString(rollingBarrelTime));

        // The counters are fields, so they are reset on each run before anything is collected.
        extended = 0;
        expired = 0;
        Exception failed = null;
        ProcessedDeletedRowsInfo info = null;
        try {
            if (dataSource.isEmbedded())
                addNulledExpiryTimeGlobalRowIds("FewsSessions");

            // These tables are deleted only on their own expiryTime, with no parent and child
            // rules.
            addExpiredGlobalRowIds(
                "ForecastingShells",
                "BaseBuildFileSets",
                "BaseBuildFiles",
                "IndexFilesSnapshots",
                "FssStatus",
                "FssResources",
                "TaskRunLogFiles"
            );
            addExpiredGlobalRowIds(
                "DeletedRows",
                "ProcessedDeletedRows"
            );

            addExpiredGlobalRowIds(
                "CoefficientSets",
                "ColdStates",
                "CorrelationEventSets",
                "CorrelationTravelTimes",
                "DisplayConfigurations",
                "FlagConversions",
                "Icons",
                "IdMaps",
                "MapLayers",
                "ModuleInstanceConfigs",
                "ModuleInstanceDatasets",
                "ModuleParameters",
                "PiClientConfigurations",
                "PiServiceConfigurations",
                "RegionConfigurations",
                "ReportImages",
                "ReportTemplates",
                "RootConfigFiles",
                "SystemConfigurations",
                "UnitConversions",
                "WorkflowFiles",
                "ActionConfigurations"
            );

            addExpiredGlobalRowIds(
                "ImportStatus",
                "ThresholdEvents"
            );

            addExpiredGlobalRowIds(
                "Archives",
                "FewsSessions",
                "FloodPeriods",
                "HistoricalEvents",
                "LogEntries",
                "TimeSeries",
                "Samples",
                "Reports",
                "ModuleRunTables",
                "ArchiveMetadata",
                "WarmStates"
            );

            // Modifier rows get the latest expiry time of TimeSeries that reference them through
            // creatorTaskRunId. Modifier rows still referenced by a later-expiring series are
            // kept.
            addExpiredGlobalRowIds("taskRunId",
                extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null, new String[]{
                        "AttributeModifiers",
                        "ModuleParameterModifiers",
                        "Modifiers",
                    },
                    "taskRunId",
                    new String[]{
                        "TimeSeries", "creatorTaskRunId",
                    }),
                "AttributeModifiers",
                "ModuleParameterModifiers",
                "Modifiers"
            );

            // The task-run tables are extended by their dependent data. ModuleInstanceRuns and
            // TaskRunCompletions also serve as children of TaskRuns in the second call. The two
            // protected sets are joined before the three tables are scanned.
            final Set<String> irremovableTaskRuns = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null, new String[]{
                    "ModuleInstanceRuns",
                    "TaskRunCompletions",
                    "TaskRuns",
                },
                "taskRunId",
                new String[]{
                    "ModuleRunTables", "taskRunId",
                    "TimeSeries", "creatorTaskRunId",
                    "Reports", "taskRunId",
                    "ArchiveMetadata", "taskRunId",
                    "WarmStates", "taskRunId",
                    "ModuleRunTables", "taskRunId",
                }
            );
            irremovableTaskRuns.addAll(extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null, new String[]{
                    "TaskRuns"
                }, "taskRunId",
                new String[]{
                    "ModuleInstanceRuns", "taskRunId",
                    "TaskRunCompletions", "taskRunId",
                }
            ));
            addExpiredGlobalRowIds("taskRunId", irremovableTaskRuns,
                "ModuleInstanceRuns",
                "TaskRunCompletions",
                "TaskRuns"
            );

            // Task runs named in log tables are both excluded from extension and added to the
            // protected set, so their SystemActivities rows are never collected.
            final Set<String> logTaskRuns = getLogTaskRunIds();
            final Set<String> irremovableTaskRunIds = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(logTaskRuns,
                new String[]{"SystemActivities"},
                "taskRunId",
                new String[]{
                    "Archives", "taskRunId",
                    "FewsSessions", "taskRunId",
                    "FloodPeriods", "taskRunId",
                    "ModuleInstanceRuns", "taskRunId",
                    "TaskRunCompletions", "taskRunId",
                    "HistoricalEvents", "taskRunId",
                    "LogEntries", "taskRunId",
                    "Modifiers", "taskRunId",
                    "Samples", "taskRunId",
                    "TaskRuns", "taskRunId",
                    "TimeSeries", "creatorTaskRunId",
                });
            irremovableTaskRunIds.addAll(logTaskRuns);
            addExpiredGlobalRowIds("taskRunId", irremovableTaskRunIds, "SystemActivities");

            // Tasks are extended by their TaskRuns, and Tasks still referenced by unexpired
            // TaskRuns are kept.
            addExpiredGlobalRowIds("taskId",
                extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null, new String[]{"Tasks"},
                    "taskId", new String[]{"TaskRuns", "taskId"}), "Tasks");
            // Referenced what-if ids are not extended, but they are added to the protected set, so
            // their scenarios are never collected here.
            final Set<String> referencedWhatIfIds = getNonExpiredOrRecentlyUpdatedTaskWhatIfIds();
            final Set<String> irremovableWhatIfScenarios = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(
                referencedWhatIfIds,
                new String[]{"WhatIfScenarios"},
                "whatIfId",
                new String[]{"Tasks", "whatIfId",});
            irremovableWhatIfScenarios.addAll(referencedWhatIfIds);
            addExpiredGlobalRowIds("whatIfId", irremovableWhatIfScenarios, "WhatIfScenarios");

            // When nothing expired, no batch is built, but a heartbeat is still written.
            if (!deletedRowsBuilder.isEmpty()) {
                info = processDeletedRowsAndGetInfo();
            } else {
                rollingBarrelTimesTable.doHeartBeat();
            }
        } catch (final TimeoutException e) {
            // After a timeout, the partial collection is still deleted. failed stays null, so the
            // statistics record this run as a success.
            info = processDeletedRowsAndGetInfo();
            log.warn("Rolling barrel timed out, " + reportScanResults(info.getSummary()));
        } catch (final Exception e) {
            // failed is null on entry to this catch, so it always takes the caught exception.
            failed = failed == null ? e : failed;
            log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(e.getMessage()));
        } finally {
            // Runs on every outcome. info is null when the batch was not processed, and then no
            // duration is added.
            updateRollingBarrelStatusOnCompletion(info, rollingBarrelTime, failed != null);
            // After the failure has been recorded in the statistics, it is logged and run returns
            // normally.
            if (failed != null) {
                log.error("Deleted rows could not be written" + failed.getMessage(), failed);
                //noinspection ReturnInsideFinallyBlock
                return;
            }
            if (log.isDebugEnabled())
                log.debug("Rolling barrel completed successfully" + reportScanResults(info == null ? "" : info.getSummary()));
        }
    }

    /**
     * Starts monthly counters from zero when the GMT month changed since the stored last start
     * time. Then it counts this start, adds the processing duration when info is present, and
     * records success or failure with the matching counters before saving.
     */
    private void updateRollingBarrelStatusOnCompletion(final ProcessedDeletedRowsInfo info, final long rollingBarrelTime,
                                                       final boolean failed) throws Exception {
        final RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
        // Uses the stored previous start time, before the line below overwrites it with this run's
        // cutoff.
        if (passedNewMonthSinceLastStartTime(rollingBarrelTime, statistics.getLastStartTime())) {//new month
            statistics.setThisMonthDurationMillis(0);
            statistics.setThisMonthDownDurationMillis(0);
            statistics.setThisMonthFailedCount(0);
            statistics.setThisMonthStartedCount(0);
        }

        statistics.setLastStartTime(rollingBarrelTime);
        statistics.setTotalStartedCount(statistics.getTotalStartedCount() + 1);
        statistics.setThisMonthStartedCount(statistics.getThisMonthStartedCount() + 1);
        // Durations are added only when a batch was actually processed.
        if (info != null)
            statistics.setTotalDurationMillis(statistics.getTotalDurationMillis() + info.getDurationMillis());
        if (failed) {
            statistics.setLastFailedTime(rollingBarrelTime);
            statistics.setTotalFailedCount(statistics.getTotalFailedCount() + 1);
            statistics.setThisMonthFailedCount(statistics.getThisMonthFailedCount() + 1);
            if (info != null) {
                statistics.setThisMonthDownDurationMillis(statistics.getThisMonthDownDurationMillis() + info.getDurationMillis());
                statistics.setLastFailedTable(info.getFirstFailedTable());
            }
        } else {
            statistics.setTotalSuccessCount(statistics.getTotalSuccessCount() + 1);
            if (info != null)
                statistics.setThisMonthDurationMillis(statistics.getThisMonthDurationMillis() + info.getDurationMillis());
        }
        rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
    }

    /**
     * Compares the GMT calendar month of the two instants. A last start in month 0 (January) and a
     * cutoff in month 1 (February) give true.
     */
    private static boolean passedNewMonthSinceLastStartTime(final long rollingBarrelTime, final long lastStartTime) {
        // A fixed GMT zone makes the month boundary independent of the local time zone.
        final Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        calendar.setTimeInMillis(lastStartTime);
        final int month = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(rollingBarrelTime);
        return calendar.get(Calendar.MONTH) != month;
    }
}
