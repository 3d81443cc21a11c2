/*
 * Finds and deletes rows whose expiryTime lies before a given rolling barrel time and whose last
 * local change is more than an hour older than that time. run works through a fixed order of
 * tables and collects the globalRowIds of such rows in a DeletedRowsBuilder, then passes them to a
 * DeletedRowsProcessor in one batch. Parent tables (modifiers, task runs, system activities,
 * tasks, what-if scenarios) get extra steps first: a parent's expiry is raised to the latest
 * expiry of its children, and a parent whose key still appears in live or recently changed child
 * rows is skipped. run stores the cutoff, the deadline and the counters in fields that the scan
 * helpers and checkDuration read, so the helpers work only after run has set them. Statistics and
 * heartbeats are saved through RollingBarrelTimesTable at start, during scanning and on
 * completion.
 */
package nl.ixvodex.fews.common.synchronization;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.log4j.Logger;

/**
 * Per-run state lives in mutable fields that each call to run overwrites or resets.
 */
public final class RollingBarrel {
    private static final Logger log = Logger.getLogger(RollingBarrel.class);

    private final ExtendedDataSource dataSource;
    private final DeletedRowsBuilder deletedRowsBuilder;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final RollingBarrelTimesTable rollingBarrelTimesTable;
    /**
     * Upper bound for one scan in milliseconds; Long.MAX_VALUE turns the deadline off in run.
     */
    private final long maxDurationMillis;
    /**
     * Milliseconds after which checkDuration logs a table query as slow.
     */
    private final long slowQueryWarningThresholdMillis;
    /**
     * Looked up once here; when false, every reference to Archives is skipped, both in scans and
     * in child lookups.
     */
    private final boolean archivesTableExists;

    /**
     * Set by run and read by the scan helpers; Long.MIN_VALUE means no run has started yet.
     */
    private long globalStartTimeNanos = Long.MIN_VALUE;
    /**
     * Cutoff in epoch milliseconds for the current run.
     */
    private long rollingBarrelTime = Long.MIN_VALUE;
    private long endTimeNanos = Long.MIN_VALUE;
    /**
     * Reset before each table's query so that the slow-query check times that single table.
     */
    private long activityStartTimeNanos = Long.MIN_VALUE;
    /**
     * Read once from the local data source and given to the builder.
     */
    private long globalRowIdRegenerationTime;

    /**
     * Used in log messages and in checkDuration, which does not enforce the deadline after
     * WhatIfScenarios.
     */
    private String lastTableName = "none";
    /**
     * Rows added to the builder in this run; run resets it after the start statistics are saved.
     */
    private int expired = 0;
    /**
     * Parent rows whose expiryTime was raised in this run.
     */
    private int extended = 0;
    /**
     * Loaded lazily by getRollingBarrelStatistics and updated in memory before each save.
     */
    private RollingBarrelStatistics rollingBarrelStatistics = null;
    /**
     * Starts at construction time, so the first heartbeat comes about a minute after construction.
     */
    private long lastActivityTimestamp = System.currentTimeMillis();

    public RollingBarrel(final ExtendedDataSource dataSource, final String schemaName,
                         final long maxDurationMillis, final long slowQueryWarningThresholdMillis,
                         final DeletedRowsProcessor deletedRowsProcessor) throws SQLException {
        this.dataSource = dataSource;
        this.deletedRowsProcessor = deletedRowsProcessor;
        this.maxDurationMillis = maxDurationMillis;
        this.slowQueryWarningThresholdMillis = slowQueryWarningThresholdMillis;
        // Read before the builder is created because the builder takes this value.
        globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
        deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, schemaName);
        rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
        // Checked only once; a later change to the table's existence is not seen by this instance.
        archivesTableExists = SqlUtils.tableOrViewExists(dataSource, "Archives");
    }

    /**
     * The first call reads from the table and caches the result; later calls return the same
     * object, which run changes and then writes back with explicit saves.
     */
    public RollingBarrelStatistics getRollingBarrelStatistics() throws Exception {
        RollingBarrelStatistics rollingBarrelStatistics = this.rollingBarrelStatistics;
        if (rollingBarrelStatistics == null) {
            rollingBarrelStatistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
            this.rollingBarrelStatistics = rollingBarrelStatistics;
        }
        return rollingBarrelStatistics;
    }

    private void checkDuration() throws Exception {
        // Requires run to have loaded rollingBarrelStatistics first. lastActivityTimestamp is
        // reset whenever a heartbeat is saved, so a heartbeat is saved once more than a minute
        // has passed since the previous one.
        if (System.currentTimeMillis() - lastActivityTimestamp > 60000) { // Heartbeat every minute
            rollingBarrelStatistics.setLastHeartbeatTime(dataSource.getCurrentServerTime());
            rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
            lastActivityTimestamp = System.currentTimeMillis();
        }
        // Nanoseconds are divided by 1,000,000 to get milliseconds. For example, 2,500,000,000 ns
        // gives 2500 ms, which is logged when the threshold is 2000. The time covers the query and
        // the collection of its rows.
        if ((System.nanoTime() - activityStartTimeNanos) / 1000000 > slowQueryWarningThresholdMillis) {
            log.info("SYSLOG.RollingBarrel: Slow detection of expired rows in table " + lastTableName + " in " + DateUtils.formatDurationNanos(activityStartTimeNanos));
        }
        // WhatIfScenarios is the last table run scans, so its rows are still collected past the
        // deadline. A TimeoutException is caught by run, which still deletes what was collected.
        if (System.nanoTime() > endTimeNanos && !lastTableName.equals("WhatIfScenarios")) {
            throw new TimeoutException("RollingBarrel scanning for expired rows timed out at " + lastTableName + " after " +
                DateUtils.formatDurationNanos(globalStartTimeNanos));
        }
    }

    /**
     * Collects expired rows of each table except rows whose value in uniqueKeyColumnName is in
     * uniqueKeyValuesToSkip. The key column is selected with every row, and the builder applies
     * the filter row by row.
     */
    private void addExpiredGlobalRowIds(
        final String uniqueKeyColumnName, final Set<String> uniqueKeyValuesToSkip,
        final String... tableNames) throws Exception {

        // A null or empty skip set goes to the plain overload, which also checks that each table
        // exists.
        if (uniqueKeyValuesToSkip == null || uniqueKeyValuesToSkip.isEmpty()){ // Nothing to skip
            addExpiredGlobalRowIds(tableNames);
            return;
        }

        for (String tableName : tableNames) {
            lastTableName = tableName;
            activityStartTimeNanos = System.nanoTime();

            // The builder records the upper-cased name.
            final String targetTableName = tableName.toUpperCase();
            // Table and column names are joined into the SQL text; in this class they come from
            // string literals in run.
            final String sql = "SELECT globalRowId, " + uniqueKeyColumnName + " FROM " + tableName +
                " WHERE expiryTime < ? AND localModificationTime < ?";
            dataSource.executeQuery(sql, statement -> {
                statement.setTimestamp("expiryTime", rollingBarrelTime);
                // A row must have expired before rollingBarrelTime and been changed locally at
                // least an hour before it. For a cutoff of 12:00, only rows changed before 11:00
                // qualify.
                statement.setTimestamp("localModificationTime", rollingBarrelTime - 60 * 60 * 1000); // 1 hour margin
            }, (ExtendedResultSet resultSet) -> {
                // The builder's return value is added to the expired counter.
                expired += deletedRowsBuilder.addForEachWithWhere(targetTableName, "globalRowId", resultSet,
                        r -> {
                            final String uniqueKeyValue = r.getString(uniqueKeyColumnName);
                            if (log.isDebugEnabled() && uniqueKeyValuesToSkip.contains(uniqueKeyValue)) {
                                log.info("Skipping " + uniqueKeyValue + " in " + targetTableName);
                            }
                            // A row passes only if its key is not in the skip set.
                            return !uniqueKeyValuesToSkip.contains(uniqueKeyValue);
                        });
            });
            // Checked only after a whole table has been read, so a timeout is noticed between
            // queries, never during one.
            checkDuration();
        }
    }

    private void addExpiredGlobalRowIds(final String... tableNames) throws Exception {
        for (String tableName : tableNames) {
            // A missing Archives table is skipped without logging, because it was checked at
            // construction.
            if (tableName.equals("Archives") && !archivesTableExists)
                continue;

            // Other missing tables are logged and skipped, and the run goes on with the next
            // table.
            if (!dataSource.tableExists(tableName)) {
                log.error("Table " + tableName + " was not found");
                continue;
            }

            lastTableName = tableName;
            activityStartTimeNanos = System.nanoTime();

            final String targetTableName = tableName.toUpperCase();
            final String sql = "SELECT globalRowId FROM " + tableName +
                " WHERE expiryTime < ? AND localModificationTime < ?";
            dataSource.executeQuery(sql, statement -> {
                statement.setTimestamp("expiryTime", rollingBarrelTime);
                statement.setTimestamp("localModificationTime", rollingBarrelTime - 60 * 60 * 1000); // 1 hour margin
            }, (ExtendedResultSet resultSet) -> {
                expired += deletedRowsBuilder.addForEach(targetTableName, "globalRowId", resultSet);
            });
            checkDuration();
        }
    }

    /**
     * Returns the latest expiryTime among rows of tableName whose columnName equals id and whose
     * expiry lies after rollingBarrelTime, or Long.MIN_VALUE when no row matches. A null
     * expiryTime reads as Long.MAX_VALUE, which means permanent.
     */
    private long getMaxExpiringTime(final String tableName, final String columnName, final String id)
        throws Exception {
        return dataSource.parse(
            "SELECT expiryTime FROM " + tableName + " WHERE " + columnName + " = ? AND expiryTime > ?",
            statement -> {
                statement.setString(columnName, id);
                statement.setTimestamp("expiryTime", rollingBarrelTime);
            },
            (ExtendedResultSet result) -> {
                long maxExpiryTime = Long.MIN_VALUE;
                while (result.next()) {
                    maxExpiryTime = Math.max(maxExpiryTime, result.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
                    // Nothing can exceed a permanent row, so the remaining rows are not read.
                    if (maxExpiryTime == Long.MAX_VALUE) {
                        return Long.MAX_VALUE;
                    }
                }
                return maxExpiryTime;
            }
        );
    }

    /**
     * tableAndColumns holds pairs: a table name at each even index and its key column at the next
     * index. Returns the largest child expiry over all pairs, or Long.MIN_VALUE if no child
     * outlives rollingBarrelTime. For example, a TaskRuns child at T+5d and a Reports child at
     * T+2d give T+5d.
     */
    private long getMaxExpiryTime(final String parentTable, final String id, final String[] tableAndColumns)
        throws Exception {
        long maxExpiryTime = Long.MIN_VALUE;
        String maxExpiryTable = null, maxExpiryColumn = null;
        for (int i = 0; i < tableAndColumns.length; i += 2) {
            final String table = tableAndColumns[i];
            if ("Archives".equals(table) && !archivesTableExists)
                continue;
            final String column = tableAndColumns[i + 1];
            final long tmpExpiryTime = getMaxExpiringTime(table, column, id);
            if (tmpExpiryTime > maxExpiryTime) {
                maxExpiryTime = tmpExpiryTime;
                maxExpiryTable = table;
                maxExpiryColumn = column;
            }
            // A permanent child ends the search, so the remaining child tables are not queried.
            if (maxExpiryTime == Long.MAX_VALUE) {
                return maxExpiryTime;
            }
        }
        // Only the table that gave the maximum is logged, and only when some child matched.
        if (log.isDebugEnabled() && maxExpiryTable != null) {
            log.debug("Maximum child expiry time for " + parentTable + ", " + maxExpiryColumn + "=" + id +
                " in " + maxExpiryTable + ": " + DateUtils.toString(maxExpiryTime));
        }
        return maxExpiryTime;
    }

    /**
     * Every taskRunId in MCCpts, with no expiry filter; run never collects SystemActivities rows
     * with these ids.
     */
    private Set<String> getMcCptsTaskRunIds() throws SQLException {
        return dataSource.parse("SELECT taskRunId FROM MCCpts", result -> {
            final Set<String> taskRunIds = new HashSet<>();
            while (result.next()) {
                taskRunIds.add(result.getString("taskRunId"));
            }
            return taskRunIds;
        });
    }

    /**
     * Tasks with a whatIfId that have not expired by rollingBarrelTime or were changed within the
     * hour before it; the what-if scenarios of these tasks are protected.
     */
    private Set<String> getNonExpiredOrRecentlyUpdatedTaskWhatIfIds() throws SQLException {
        return dataSource.parse(
            "SELECT whatIfId FROM Tasks WHERE NOT whatIfId IS NULL AND (expiryTime > ? OR localModificationTime > ?)",
            statement -> {
                statement.setTimestamp("expiryTime", rollingBarrelTime);
                statement.setTimestamp("localModificationTime", rollingBarrelTime - 60 * 60 * 1000);
            }, result -> {
                final Set<String> whatIfsIds = new HashSet<>();
                while (result.next()) {
                    whatIfsIds.add(result.getString("whatIfId"));
                }
                return whatIfsIds;
            }
        );
    }

    /**
     * Reads whole child tables, not only the children of candidate parents. A child counts if it
     * has not expired by rollingBarrelTime or was changed within the hour before it, so the set
     * can also hold keys of parents that were never candidates.
     */
    private Set<String> getIrremovableChildRowIds(final String[] tableAndColumns) throws SQLException {
        // Permanent records and children records that were recently updated are removed from the list of deleted child records
        final HashSet<String> irremovableChildRowIds = new HashSet<>();
        for (int i = 0; i < tableAndColumns.length; i += 2) {
            final String table = tableAndColumns[i];
            if ("Archives".equals(table) && !archivesTableExists)
                continue;
            final String column = tableAndColumns[i + 1];
            // Get all permanent children or children that where recently updated from a parent that is to be deleted
            final String sql = "SELECT " + column + " FROM " + table +
                " WHERE expiryTime > ? OR localModificationTime > ?";
            dataSource.executeQuery(sql, statement -> {
                statement.setTimestamp("localModificationTime", rollingBarrelTime - 60 * 60 * 1000);
                statement.setTimestamp("expiryTime", rollingBarrelTime);
            }, (ExtendedResultSet result) -> {
                while (result.next()) {
                    final String id = result.getString(column);
                    // add returns false for a key already present, so each key is traced only
                    // once.
                    final boolean added = irremovableChildRowIds.add(id);
                    if (log.isTraceEnabled() && added) {
                        log.trace("Recently modified child record " + column + "=" + id + " in " + table);
                    }
                }
            });
        }
        return irremovableChildRowIds;
    }

    /**
     * Per parent table, gathers rows expiring before rollingBarrelTime plus one hour, so parents
     * about to expire can be extended before a later run would delete them. Tables without such
     * rows are left out, so an empty map means nothing to extend.
     */
    private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIds(final Set<String> uniqueKeyIdsToSkip, final String[] tableNames, final String uniqueKey) throws Exception {
        final Map<String, AlmostExpiringRowIds> almostExpiringRowIds = new HashMap<>();
        for (String tableName : tableNames) {
            // Get expired parents and expiring parents that currently bind some permanent children
            String sql = "SELECT " + uniqueKey + ", globalRowId, expiryTime FROM " + tableName + " WHERE expiryTime < ?";
            if (tableName.equals("Tasks")) {
                sql += " AND NOT taskId IN ('P', 'S')"; // Protection against deleting permanent tasks
            }
            final AlmostExpiringRowIds rowIds = dataSource.parse(sql, statement -> {
                statement.setTimestamp("expiryTime", rollingBarrelTime + 60 * 60 * 1000); // 1 hour margin
            }, (ExtendedResultSet result) -> {
                AlmostExpiringRowIds rowIdList = new AlmostExpiringRowIds();
                while (result.next()) {
                    final long expiryTime = result.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                    if (expiryTime == Long.MAX_VALUE) { // Skip permanent orphans
                        continue;
                    }
                    final String id = result.getString(uniqueKey);
                    if (uniqueKeyIdsToSkip != null && uniqueKeyIdsToSkip.contains(id)) {
                        // globalRowId is not read for skipped rows, so it is flagged through
                        // markColumnUsed instead.
                        result.markColumnUsed("globalRowId");
                        continue;
                    }
                    rowIdList.add(result.getLong("globalRowId"), id, expiryTime);
                }
                return rowIdList;
            });
            if (!rowIds.isEmpty()) {
                almostExpiringRowIds.put(tableName, rowIds);
            }
        }
        return almostExpiringRowIds;
    }

    /**
     * Raises each almost-expiring parent's expiryTime to the latest expiry among its children. It
     * then returns the child key values that are still live or recently changed, and callers use
     * this set as the skip set when they collect the parents. childTableAndIdColumns uses the same
     * table and column pairing as getMaxExpiryTime.
     */
    private Set<String> extendParentRowExpiryTimesAndRecentlyModifiedChildIds(
        final Set<String> parentRowIdsToBeSkipped, final String[] parentTableNames, final String parentUniqueKeyColumn,
        final String... childTableAndIdColumns) throws Exception {

        final Map<String, AlmostExpiringRowIds> expiredParentRows = getAlmostExpiringRowIds(parentRowIdsToBeSkipped,
            parentTableNames, parentUniqueKeyColumn);
        if (expiredParentRows.isEmpty()) {
            // Returns a new mutable set, because callers may add to the result; child tables are
            // not queried in this case.
            return new HashSet<>();
        }

        for (final Map.Entry<String, AlmostExpiringRowIds> entry : expiredParentRows.entrySet()) {
            final String table = entry.getKey();
            final AlmostExpiringRowIds rowIds = entry.getValue();
            final int count = rowIds.size();
            for (int idx = 0; idx < count; idx++) {
                // Determine maximum expiry time constraint from all child tables
                final String id = rowIds.getId(idx);
                final long maxExpiryTime = getMaxExpiryTime(table, id, childTableAndIdColumns);
                // Long.MIN_VALUE means no child outlives rollingBarrelTime, so the parent keeps
                // its own expiry.
                if (maxExpiryTime != Long.MIN_VALUE) {
                    final long globalRowId = rowIds.getRowId(idx);
                    // Update the expiryTime to the later time of all applied expiry times
                    if (maxExpiryTime > rowIds.getExpiryTime(idx)) {
                        // Each update is committed inside its own callback, and its update count
                        // is added to extended.
                        extended += dataSource.tryExecute("UPDATE " + table + " SET expiryTime = ? WHERE globalRowId=?", (connection, statement) -> {
                            // A permanent child's Long.MAX_VALUE is written as the YEAR3000 date.
                            statement.setTimestamp("expiryTime", (maxExpiryTime == Long.MAX_VALUE) ? DateUtils.YEAR3000 : maxExpiryTime);
                            statement.setLong("globalRowId", globalRowId);
                            final int updateCount = FewsSqlUtils.countExecuteUpdate(statement);
                            FewsSqlUtils.commit(statement);
                            return updateCount;
                        });
                    }
                }
            }
        }

        // Read after all updates, across every child table pair.
        return getIrremovableChildRowIds(childTableAndIdColumns);
    }

    /**
     * Builds a log suffix that includes extended only when it is positive. For example, extended
     * 0, expired 12 and a null reason give ", found expired: 12, total duration: " followed by the
     * elapsed time.
     */
    private String reportScanResults(final String reason) {
        return (extended > 0 ? ", extended: " + extended : "") +
                ", found expired: " + expired +
                (reason == null ? "" : (", " + reason)) +
                ", total duration: " + DateUtils.formatDurationNanos(globalStartTimeNanos);
    }

    private ProcessedDeletedRowsInfo processDeletedRowsAndGetInfo() throws Exception {
        // Takes a fresh globalRowId from the sequence for the batch, then saves a heartbeat after
        // the processor has finished.
        final DeletedRows deletedRows = deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource));
        final ProcessedDeletedRowsInfo processedDeletedRowsInfo = deletedRowsProcessor.deleteRows(deletedRows);
        rollingBarrelStatistics.setLastHeartbeatTime(dataSource.getCurrentServerTime());
        rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
        return processedDeletedRowsInfo;
    }

    /**
     * rollingBarrelTime is in epoch milliseconds. Each parent group is scanned after every table
     * listed as its child, and exceptions from scanning or deletion are logged and counted as a
     * failure, not rethrown. The assert only guards against the event dispatch thread when
     * assertions are enabled.
     */
    public void run(final long rollingBarrelTime) throws Exception {
        assert !ThreadUtils.isEventDispatchThread();
        rollingBarrelStatistics = getRollingBarrelStatistics();
        globalStartTimeNanos = System.nanoTime();
        this.rollingBarrelTime = rollingBarrelTime;
        // Milliseconds are turned into nanoseconds. For example, 30 minutes adds 1,800,000,000,000
        // ns to the start time.
        endTimeNanos = (maxDurationMillis == Long.MAX_VALUE) ? Long.MAX_VALUE :
                (globalStartTimeNanos + maxDurationMillis * 1000000);
        // The start is counted and saved before scanning, so a run that fails later still shows as
        // started.
        updateRollingBarrelStatisticsOnStart(rollingBarrelTime);
        if (log.isDebugEnabled()) {
            log.debug("RollingBarrel started scanning expired rows from before " + DateUtils.toString(rollingBarrelTime));
        }
        extended = 0;
        expired = 0;
        ProcessedDeletedRowsInfo processedDeletedRowsInfo = null;
        Exception deletionException = null;
        try {
            // Plain tables are collected directly, with no parent or child checks.
            addExpiredGlobalRowIds("DeletedRows", "ProcessedDeletedRows", "SystemStatusDigests");

            addExpiredGlobalRowIds("CoefficientSets", "ColdStates", "CorrelationEventSets", "CorrelationTravelTimes",
                "DisplayConfigurations", "FlagConversions", "Icons", "IdMaps", "MapLayers", "ModuleInstanceConfigs",
                "ModuleInstanceDatasets", "ModuleParameters", "PiClientConfigurations", "PiServiceConfigurations",
                "RegionConfigurations", "ReportImages", "ReportTemplates", "RootConfigFiles", "SystemConfigurations",
                "UnitConversions", "WorkflowFiles", "ActionConfigurations");

            addExpiredGlobalRowIds("ImportStatus", "ThresholdEvents");

            // Tables that can easily be deleted (no child tables, no mapping between taskRunId)
            addExpiredGlobalRowIds("Archives", "FewsSessions", "FloodPeriods", "HistoricalEvents", "LogEntries",
                "TimeSeries", "Samples", "Reports", "ModuleRunTables", "ArchiveMetadata", "WarmStates");

            // Extend expiry of modifier rows that still have non-expired children, skip recently modified children
            addExpiredGlobalRowIds("taskRunId", extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null,
                new String[]{"AttributeModifiers", "ModuleParameterModifiers", "Modifiers"}, "taskRunId",
                            "TimeSeries", "creatorTaskRunId", "WarmStates", "taskRunId", "Reports", "taskRunId", "ModuleRunTables", "taskRunId"),
                "AttributeModifiers", "ModuleParameterModifiers", "Modifiers");

            // Task run tables are checked against their own children, and TaskRuns also against
            // ModuleInstanceRuns and TaskRunCompletions. Both key sets are merged into one skip
            // set.
            Set<String> unremovableTaskRunRows = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null,
                new String[]{"ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns"}, "taskRunId",
                            "ModuleRunTables", "taskRunId", "TimeSeries", "creatorTaskRunId", "Reports", "taskRunId", "ArchiveMetadata", "taskRunId",
                "WarmStates", "taskRunId", "ModuleRunTables", "taskRunId");
            unremovableTaskRunRows.addAll(extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null, new String[]{"TaskRuns"},
                "taskRunId", "ModuleInstanceRuns", "taskRunId", "TaskRunCompletions", "taskRunId"));

            // TaskRunCompletions are removed before TaskRuns
            addExpiredGlobalRowIds("taskRunId", unremovableTaskRunRows, "ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns");

            // Passed as parentRowIdsToBeSkipped, so these SystemActivities rows are not extended;
            // they are then added to the skip set, so they are not collected either.
            Set<String> mcCptsTaskRunIds = getMcCptsTaskRunIds();

            unremovableTaskRunRows = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(mcCptsTaskRunIds,
                    new String[]{"SystemActivities"}, "taskRunId", "Archives", "taskRunId", "FewsSessions", "taskRunId",
                    "FloodPeriods", "taskRunId", "ModuleInstanceRuns", "taskRunId", "TaskRunCompletions", "taskRunId",
                    "HistoricalEvents", "taskRunId", "LogEntries", "taskRunId", "Modifiers", "taskRunId", "Samples", "taskRunId",
                    "TaskRuns", "taskRunId", "TimeSeries", "creatorTaskRunId");
            unremovableTaskRunRows.addAll(mcCptsTaskRunIds);

            // McCpts refer to SystemActivities
            addExpiredGlobalRowIds("taskRunId", unremovableTaskRunRows, "SystemActivities");

            // Tasks that still have live or recently changed TaskRuns are extended and skipped.
            final Set<String> unremovableTaskIds = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(null,
                new String[]{"Tasks"}, "taskId", "TaskRuns", "taskId");
            addExpiredGlobalRowIds("taskId", unremovableTaskIds, "Tasks");

            // Define all whatIfIds where a corresponding (non-expired or recently modified) task record still exists
            Set<String> unremovableWhatIfRows = getNonExpiredOrRecentlyUpdatedTaskWhatIfIds();
            // A whatIf is only removable when no non-expired or recently modified child records remain
            final Set<String> trulyUnremovableWhatIfRows = extendParentRowExpiryTimesAndRecentlyModifiedChildIds(
                unremovableWhatIfRows, new String[]{"WhatIfScenarios"}, "whatIfId", "Tasks", "whatIfId");

            // The union skips what-ifs that have live tasks, which were also kept out of
            // extension, as well as what-ifs whose Tasks children are live or recently changed.
            trulyUnremovableWhatIfRows.addAll(unremovableWhatIfRows);
            addExpiredGlobalRowIds("whatIfId", trulyUnremovableWhatIfRows, "WhatIfScenarios");

            // With nothing collected, the processor is not called; finally still records the run
            // as a success with no duration.
            if (deletedRowsBuilder.isEmpty()) {
                rollingBarrelStatistics.setLastHeartbeatTime(dataSource.getCurrentServerTime());
                rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
                return; // <-- Return at nothing to report
            }
            processedDeletedRowsInfo = processDeletedRowsAndGetInfo();

        } catch (TimeoutException e) {
            // A timeout is not a failure: rows collected before the timeout are still deleted, and
            // deletionException stays null unless that deletion fails, so the run is recorded as a success.
            try {
                processedDeletedRowsInfo = processDeletedRowsAndGetInfo();
                log.warn("Rolling barrel timed out, " + reportScanResults(processedDeletedRowsInfo.getSummary()));
            } catch (Exception deletionException1) {
                deletionException = deletionException1;
                log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(deletionException1.getMessage()));
            }
        } catch  (Exception deletionException1) {
            deletionException = deletionException1;
            log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(deletionException1.getMessage()));
        } finally  {
            // Runs on every path, including the early return, so each started run is counted once
            // as a success or a failure. processedDeletedRowsInfo is null when nothing was deleted
            // or the deletion failed.
            updateRollingBarrelStatusOnCompletion(processedDeletedRowsInfo, rollingBarrelTime, deletionException != null);
            // A failure is logged here and the method returns normally, so callers cannot tell a
            // failed run from a successful one.
            if (deletionException != null) {
                log.error("Deleted rows could not be written" + deletionException.getMessage(), deletionException);
                return;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Rolling barrel completed successfully" + reportScanResults(processedDeletedRowsInfo == null ? "" : processedDeletedRowsInfo.getSummary()));
                }
            }
        }
    }


    /**
     * Must be called before setLastStartTime, because the month check compares against the
     * previous start time.
     */
    private void updateRollingBarrelStatisticsOnStart(final long rollingBarrelTime) throws SQLException {
        // Rollover statistics of monthly counters if a new month has started since the last rolling barrel start time
        final boolean passedNewMonthSinceLastStartTime = passedNewMonthSinceLastStartTime(rollingBarrelTime);

        rollingBarrelStatistics.setLastStartTime(rollingBarrelTime);
        // The this-month counters are zeroed first on a month change, so a new month's started
        // count begins at 1.
        rollingBarrelStatistics.setTotalStartedCount(rollingBarrelStatistics.getTotalStartedCount() + 1);
        if (passedNewMonthSinceLastStartTime) {
            rollingBarrelStatistics.setThisMonthDurationMillis(0);
            rollingBarrelStatistics.setThisMonthDownDurationMillis(0);
            rollingBarrelStatistics.setThisMonthFailedCount(0);
            rollingBarrelStatistics.setThisMonthStartedCount(0);
        }
        rollingBarrelStatistics.setThisMonthStartedCount(rollingBarrelStatistics.getThisMonthStartedCount() + 1);
        rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
    }

    /**
     * Adds the processor's duration to the total. On failure the duration counts as this month's
     * down time and the first failed table is stored; on success it counts toward this month's
     * duration. Failure counts go up even when no deletion info exists.
     */
    private void updateRollingBarrelStatusOnCompletion(final ProcessedDeletedRowsInfo processedDeletedRowsInfo,
                                                       final long rollingBarrelEndTime, boolean failed) throws SQLException {
        if (processedDeletedRowsInfo != null) {
            rollingBarrelStatistics.setTotalDurationMillis(rollingBarrelStatistics.getTotalDurationMillis()
                    + processedDeletedRowsInfo.getDurationMillis());
        }
        if (failed) {
            rollingBarrelStatistics.setLastFailedTime(rollingBarrelEndTime);
            rollingBarrelStatistics.setTotalFailedCount(rollingBarrelStatistics.getTotalFailedCount()+1);
            rollingBarrelStatistics.setThisMonthFailedCount(rollingBarrelStatistics.getThisMonthFailedCount()+1);
            if (processedDeletedRowsInfo != null) {
                rollingBarrelStatistics.setThisMonthDownDurationMillis(rollingBarrelStatistics.getThisMonthDownDurationMillis()
                        + processedDeletedRowsInfo.getDurationMillis());
                rollingBarrelStatistics.setLastFailedTable(processedDeletedRowsInfo.getFirstFailedTable());
            }
        } else {
            rollingBarrelStatistics.setTotalSuccessCount(rollingBarrelStatistics.getTotalSuccessCount()+1);
            if (processedDeletedRowsInfo != null) {
                rollingBarrelStatistics.setThisMonthDurationMillis(rollingBarrelStatistics.getThisMonthDurationMillis()
                        + processedDeletedRowsInfo.getDurationMillis());
            }
        }
        rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
    }

    /**
     * Compares only the MONTH field of both times, read in GMT. For example, a last start at 31
     * January 23:30 GMT and now at 1 February 00:10 GMT give true.
     */
    private boolean passedNewMonthSinceLastStartTime(long now) {
        final Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        final Date lastStartTime = new Date(rollingBarrelStatistics.getLastStartTime());
        final Date nowDate = new Date(now);
        calendar.setTime(lastStartTime);
        final int lastStartMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(nowDate);
        final int nowMonth = calendar.get(Calendar.MONTH);
        return nowMonth != lastStartMonth;
    }
}
