/*
 * Deletes expired database rows in one pass. run scans each listed table for rows whose expiryTime
 * lies before the given rolling barrel time, collects their globalRowIds in a DeletedRowsBuilder
 * and hands the built DeletedRows to a DeletedRowsProcessor. Plain detail tables are scanned
 * first. For parent tables that child tables refer to, parent rows expiring within the next hour
 * get their expiryTime raised to the latest live child expiry, and ids still referenced by live
 * children are excluded from deletion. After each table, checkDuration may write a heartbeat,
 * throws a TimeoutException once the time budget is spent, and waits while the suspension supplier
 * reports true. The timer and counter fields are set at the start of run and read by every helper,
 * and each run ends by updating the stored run statistics.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.ResultSetMetaData;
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
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.NullFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Math.max;
import static java.lang.System.currentTimeMillis;
import static java.lang.System.nanoTime;
import static nl.ixvodex.util.DateUtils.formatDurationNanos;
import static nl.ixvodex.util.ThreadUtils.sleep;

/**
 * Each call to run resets and then mutates the shared fields below, so two overlapping calls on
 * one instance would overwrite each other's timers and counters.
 */
public final class RollingBarrel {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Read once from the local data source in the constructor and passed to the
     * DeletedRowsBuilder; nothing in this class changes it afterwards.
     */
    private long globalRowIdRegenerationTime;
    private final DeletedRowsBuilder deletedRowsBuilder;
    private final DeletedRowsProcessor deletedRowsProcessor;
    private final RollingBarrelTimesTable rollingBarrelTimesTable;
    private final long maxDurationMillis;
    private final long slowQueryWarningThresholdMillis;
    /**
     * Checked once at construction; the Archives checks in the scan and lookup helpers skip that
     * table when this is false.
     */
    private final boolean archivesTableExists;
    /**
     * Polled by checkDuration after each table; while it returns true the scan sleeps instead of
     * moving to the next table.
     */
    private final BooleanSupplier<Error> suspendedSupplier;

    /**
     * Start of the current time budget; reset by run and again after every suspension wait, and
     * used for the total duration in log messages.
     */
    private long globalStartTimeNanos = Long.MIN_VALUE;
    /**
     * Cut-off for the current run: rows with expiryTime before it are expired, rows with
     * expiryTime after it count as live.
     */
    private long rollingBarrelTime = Long.MIN_VALUE;
    /**
     * Deadline in System.nanoTime units, or Long.MAX_VALUE when no maximum duration is set.
     */
    private long endTimeNanos = Long.MIN_VALUE;
    /**
     * Start of the current table scan, used by checkDuration to report slow tables.
     */
    private long activityStartTimeNanos = Long.MIN_VALUE;
    /**
     * Name of the table scanned last; appears in timeout and failure messages and exempts the
     * WhatIfScenarios scan from the timeout.
     */
    private String lastTableName = "none";
    /**
     * Number of rows queued for deletion in the current run, summed from the values returned by
     * the builder's add methods.
     */
    private int expired = 0;
    /**
     * Number of parent rows whose expiryTime was raised in the current run, summed from update
     * counts.
     */
    private int extended = 0;
    /**
     * Wall-clock time of the last heartbeat written by checkDuration or run, used to space
     * heartbeats out.
     */
    private long lastActivityTimestamp = System.currentTimeMillis();

    public RollingBarrel(ExtendedDataSource dataSource,
                         String modeId,
                         long maxDurationMillis,
                         long slowQueryWarningThresholdMillis,
                         DeletedRowsProcessor deletedRowsProcessor,
                         BooleanSupplier<Error> suspendedSupplier) throws SQLException {
        this.dataSource = dataSource;
        this.deletedRowsProcessor = deletedRowsProcessor;
        this.maxDurationMillis = maxDurationMillis;
        this.slowQueryWarningThresholdMillis = slowQueryWarningThresholdMillis;
        // The regeneration time must be read before the builder is created, because the builder
        // receives it as a constructor argument.
        this.globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
        this.deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, modeId);
        this.rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
        // Tested only here, so an Archives table created after construction is not scanned by this
        // instance.
        archivesTableExists = SqlUtils.tableOrViewExists(dataSource, "Archives");
        this.suspendedSupplier = suspendedSupplier;
        // With assertions enabled, construction fails when a suspension supplier other than the
        // always-false one is combined with a finite maximum duration.
        assert suspendedSupplier == NullFunctions.ALWAYS_FALSE_SUPPLIER || maxDurationMillis == Long.MAX_VALUE;
    }

    /**
     * Called after each table scan. Each pass may write a heartbeat, logs a slow scan, throws on
     * timeout, and returns unless the suspension supplier reports true. When suspended, it sleeps
     * a minute, writes a heartbeat, restarts all timers so the wait does not count toward the
     * timeout, and checks again.
     */
    private void checkDuration() throws Exception {
        while (true) {
            // The heartbeat is written only when more than 60000 ms have passed since the last
            // heartbeat. This avoids a table write after every scanned table.
            if (currentTimeMillis() - lastActivityTimestamp > 60000L) {
                rollingBarrelTimesTable.doHeartBeat();
                lastActivityTimestamp = currentTimeMillis();
            }

            // Measured from the start of the current table only. For example, a 45-second scan
            // with a 30000 ms threshold logs one slow-scan message.
            long durationMillis = (nanoTime() - activityStartTimeNanos) / 1000000L;
            if (durationMillis > slowQueryWarningThresholdMillis)
                log.info("Slow detection of expired rows in table " + lastTableName + " in " + formatDurationNanos(activityStartTimeNanos));

            // The WhatIfScenarios scan is the only one never cut off: a deadline passed while on
            // it is ignored. For example, maxDurationMillis 600000 puts the deadline 6e11 ns after
            // the start.
            if (nanoTime() > endTimeNanos && !lastTableName.equals("WhatIfScenarios"))
                throw new TimeoutException("RollingBarrel scanning for expired rows timed out at " + lastTableName + " after " + formatDurationNanos(globalStartTimeNanos));

            if (!suspendedSupplier.getAsBoolean()) return;
            sleep(60000L);

            // to prevent being long suspended, updating the heartbeat also when waiting here
            rollingBarrelTimesTable.doHeartBeat();
            lastActivityTimestamp = currentTimeMillis();

            // new starting time for timout computation
            activityStartTimeNanos = nanoTime();
            globalStartTimeNanos = nanoTime();
            // Long.MAX_VALUE is kept as is, because multiplying it by 1000000 would overflow into
            // a negative deadline.
            endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : globalStartTimeNanos + maxDurationMillis * 1000000L;
        }
    }

    /**
     * Queues expired rows of each table, except rows whose idColName value is in excludedIds.
     * Without exclusions it falls back to the plain scan, which also skips missing tables; this
     * branch does not check whether a table exists.
     */
    private void addExpiredGlobalRowIds(String idColName, Set<String> excludedIds, String... tableNames) throws Exception {
        if (excludedIds == null || excludedIds.isEmpty()) {
            addExpiredGlobalRowIds(tableNames);
        } else {
            for (String tableName : tableNames) {
                lastTableName = tableName;
                activityStartTimeNanos = nanoTime();
                String tableNameUpper = tableName.toUpperCase();
                // Selecting idColName lets the row filter below read each row's id without another
                // query.
                String sql = "SELECT globalRowId, " + idColName + " FROM " + tableName + " WHERE expiryTime < ?";
                dataSource.executeQuery(sql, object -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                    ps.setTimestamp("expiryTime", rollingBarrelTime);
                }, object -> {
                    ExtendedResultSet rs = (ExtendedResultSet) object;
                    // The lambda is the builder's row filter: returning false keeps the row out of
                    // the deletion set, and the count the builder returns adds to the expired
                    // counter.
                    expired += deletedRowsBuilder.addForEachWithWhere(tableNameUpper, "globalRowId", rs, object2 -> {
                        ExtendedResultSet rs2 = (ExtendedResultSet) object2;
                        String id = rs2.getString(idColName);
                        if (log.isDebugEnabled() && excludedIds.contains(id)) log.info("Skipping " + id + " in " + tableNameUpper);
                        return !excludedIds.contains(id);
                    });
                });
                checkDuration();
            }
        }
    }

    /**
     * Same as the excluded-id scan above, but a row is kept only when its string id and int id
     * together match an excluded pair.
     */
    private void addExpiredGlobalRowIdsWithIntIds(String idColName, String intIdColName, Set<Box<String, Integer>> excludedIds, String... tableNames) throws Exception {
        if (excludedIds == null || excludedIds.isEmpty()) {
            addExpiredGlobalRowIds(tableNames);
        } else {
            for (String tableName : tableNames) {
                lastTableName = tableName;
                activityStartTimeNanos = nanoTime();

                String tableNameUpper = tableName.toUpperCase();
                String sql = "SELECT globalRowId, " + idColName + ", " + intIdColName + " FROM " + tableName + " WHERE expiryTime < ?";
                dataSource.executeQuery(sql, object -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                    ps.setTimestamp("expiryTime", rollingBarrelTime);
                }, object -> {
                    ExtendedResultSet rs = (ExtendedResultSet) object;
                    expired += deletedRowsBuilder.addForEachWithWhere(tableNameUpper, "globalRowId", rs, object2 -> {
                        ExtendedResultSet rs2 = (ExtendedResultSet) object2;
                        String id = rs2.getString(idColName);
                        int intId = rs2.getInt(intIdColName);
                        // The set lookup uses this per-row Box, so it depends on Box comparing by
                        // its two values.
                        Box<String, Integer> id2 = new Box<>(id, intId);
                        if (log.isDebugEnabled() && excludedIds.contains(id2)) log.info("Skipping " + id + " in " + tableNameUpper);
                        return !excludedIds.contains(id2);
                    });
                });
                checkDuration();
            }
        }
    }

    /**
     * Plain scan that queues every row with expiryTime before the cut-off. A table that does not
     * exist is logged as an error and skipped rather than failing the run, and Archives is skipped
     * silently when it was absent at construction.
     */
    private void addExpiredGlobalRowIds(String... tableNames) throws Exception {
        for (String tableName : tableNames) {
            if (tableName.equals("Archives") && !archivesTableExists) continue;
            if (!dataSource.tableExists(tableName)) {
                log.error("Table " + tableName + " was not found");
            } else {
                lastTableName = tableName;
                activityStartTimeNanos = nanoTime();

                String tableNameUpper = tableName.toUpperCase();
                String sql = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime < ?";
                dataSource.executeQuery(sql, object -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                    ps.setTimestamp("expiryTime", rollingBarrelTime);
                }, object -> {
                    ExtendedResultSet rs = (ExtendedResultSet) object;
                    expired += deletedRowsBuilder.addForEach(tableNameUpper, "globalRowId", rs);
                });
                // Runs after each table, so a timeout is raised only between tables and never in
                // the middle of a query.
                checkDuration();
            }
        }
    }

    /**
     * Queues rows whose expiryTime is NULL; run calls this only for FewsSessions on an embedded
     * database. A column declared NOT NULL cannot match, so the query is skipped. No duration
     * check follows this scan.
     */
    private void addNulledExpiryTimeGlobalRowIds(String tableName) throws Exception {
        MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
        // The case-insensitive lookup finds the expiryTime label whatever case the metadata
        // reports it in.
        int nullable = metaData.isNullable(StringArrayUtils.indexOfIgnoreCase(metaData.getColumnLabels(),
                "expiryTime"));
        if (nullable == ResultSetMetaData.columnNoNulls) return;
        String tableNameUpper = tableName.toUpperCase();
        String sql = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime IS NULL";
        dataSource.executeQuery(sql, object -> {
            ExtendedResultSet rs = (ExtendedResultSet) object;
            expired += deletedRowsBuilder.addForEach(tableNameUpper, "globalRowId", rs);
        });
    }

    /**
     * Returns the latest expiryTime after the cut-off among rows whose idColName equals idValue.
     * The result is Long.MIN_VALUE when there is no such row, and Long.MAX_VALUE as soon as a row
     * reads as the Long.MAX_VALUE fallback passed to getTimeStampAsMillis.
     */
    private long getMaxExpiringTime(String tableName, String idColName, String idValue) throws Exception {
        return dataSource.parse("SELECT expiryTime FROM " + tableName + " WHERE " + idColName + " = ? AND expiryTime > ?", object -> {
            ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
            ps.setString(idColName, idValue);
            ps.setTimestamp("expiryTime",  rollingBarrelTime);
        }, object -> {
            ExtendedResultSet rs = (ExtendedResultSet) object;
            long modTime = Long.MIN_VALUE;
            while (rs.next()) {
                modTime = max(modTime, rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
                // Nothing can exceed Long.MAX_VALUE, so the remaining rows need not be read.
                if (modTime == Long.MAX_VALUE) return Long.MAX_VALUE;
            }
            return modTime;
        });
    }

    /**
     * Int-id variant of the lookup above, in which a row must match both id columns. For example,
     * matching rows expiring at T+1h and T+3h with cut-off T return T+3h.
     */
    private long getMaxExpiringTimeWithIntId(String tableName, String idColName, String intIdColName, String idValue, int intIdValue) throws Exception {
        return dataSource.parse("SELECT expiryTime FROM " + tableName + " WHERE " + idColName + " = ? AND " + intIdColName + " = ? AND expiryTime > ?", object -> {
            ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
            ps.setString(idColName, idValue);
            ps.setInt(intIdColName, intIdValue);
            ps.setTimestamp("expiryTime", rollingBarrelTime);
        }, object -> {
            ExtendedResultSet rs = (ExtendedResultSet) object;
            long expiryTime = Long.MIN_VALUE;
            while (rs.next()) {
                expiryTime = max(expiryTime, rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
                if (expiryTime == Long.MAX_VALUE) return Long.MAX_VALUE;
            }
            return expiryTime;
        });
    }

    /**
     * Folds the per-table maxima over (table, id column) pairs, two array entries per child table.
     * For example, {"TaskRuns", "taskId"} runs one lookup on TaskRuns.taskId. The result stays
     * Long.MIN_VALUE when no child row is live.
     */
    private long getMaxExpiryTime(String tableName0, String idValue, String[] idTableColumnNamePairs) throws Exception {
        long maxModTime = Long.MIN_VALUE;
        for (int i = 0; i < idTableColumnNamePairs.length; i += 2) {
            String tableName = idTableColumnNamePairs[i];
            if ("Archives".equals(tableName) && !archivesTableExists) continue;
            long expiryTime = getMaxExpiringTime(tableName, idTableColumnNamePairs[i + 1], idValue);
            if (expiryTime > maxModTime) maxModTime = expiryTime;
            if (maxModTime == Long.MAX_VALUE) return Long.MAX_VALUE;
        }
        return maxModTime;
    }

    /**
     * Same fold over (table, id column, int id column) triples, three array entries per child
     * table; unlike the pair version it has no Archives check.
     */
    private long getMaxExpiryTimeWithIntId(String tableName, String idValue, int intIdValue, String[] idTableColumnNamePairs) throws Exception {
        long maxModTime = Long.MIN_VALUE;
        for (int i = 0; i < idTableColumnNamePairs.length; i += 3) {
            long expiryTime = getMaxExpiringTimeWithIntId(idTableColumnNamePairs[i], idTableColumnNamePairs[i + 1], idTableColumnNamePairs[i + 2], idValue, intIdValue);
            if (expiryTime > maxModTime) maxModTime = expiryTime;
            if (maxModTime == Long.MAX_VALUE) return Long.MAX_VALUE;
        }
        return maxModTime;
    }

    /**
     * Collects every logTaskRunId referenced from ForecastingShells, MasterControllers and
     * ComponentLogFileSnapshots into one set; run uses these to protect SystemActivities rows
     * regardless of their expiry.
     */
    private Set<String> getLogTaskRunIds() throws SQLException {
        final Set<String> logTaskRunIds = new HashSet<>();
        dataSource.executeQuery("SELECT logTaskRunId FROM ForecastingShells",
                object -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) object;
                    resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
                });
        dataSource.executeQuery("SELECT logTaskRunId FROM MasterControllers",
                object -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) object;
                    resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
                });
        dataSource.executeQuery("SELECT logTaskRunId FROM ComponentLogFileSnapshots",
                object -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) object;
                    resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
                });
        return logTaskRunIds;
    }

    /**
     * Collects the whatIfIds of Tasks rows that never expire (NULL expiryTime) or that expire
     * after the cut-off.
     */
    private Set<String> getNonExpiredOrRecentlyUpdatedTaskWhatIfIds() throws SQLException {
        String sql = "SELECT whatIfId FROM Tasks WHERE NOT whatIfId IS NULL AND (expiryTime IS NULL OR expiryTime > ?)";
        return dataSource.parse(sql, object -> {
            ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
            ps.setTimestamp("expiryTime", rollingBarrelTime);
        }, object -> {
            ExtendedResultSet rs = (ExtendedResultSet) object;
            Set<String> irremovableRowIds = new HashSet<>();
            while (rs.next()) irremovableRowIds.add(rs.getString("whatIfId"));
            return irremovableRowIds;
        });
    }

    /**
     * Get a list with all IDs in the provided tables from non-expired rows.
     * The child table ID's of entries that are still used (expiry time after the rollingBarrelTime) are added as keep IDs.
     *
     * @param idTableColumnNamePairs: list with table names and corresponding id columns from which IDs are collected
     * @return list of IDs from tables
     * @throws SQLException on database errors
     */
    private Set<String> getIrremovableChildRowIds(String[] idTableColumnNamePairs) throws SQLException {
        // Holds the id column values read from child tables, which are the parent ids that live
        // child rows still point to.
        Set<String> parentIds = new HashSet<>();
        for (int i = 0; i < idTableColumnNamePairs.length; i += 2) {
            String childTableName = idTableColumnNamePairs[i];
            if ("Archives".equals(childTableName) && !archivesTableExists) continue;
            String idColName = idTableColumnNamePairs[i + 1];
            // DISTINCT removes duplicates within one table; the set also removes them across
            // tables.
            String sql = "SELECT DISTINCT " + idColName + " FROM " + childTableName + " WHERE expiryTime > ?";
            dataSource.executeQuery(sql, object -> {
                ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                ps.setTimestamp("expiryTime", rollingBarrelTime);
            }, object -> {
                ExtendedResultSet rs = (ExtendedResultSet) object;
                while (rs.next()) parentIds.add(rs.getString(idColName));
            });
        }
        return parentIds;
    }

    /**
     * Int-id variant that collects (id, intId) pairs from live child rows, three array entries per
     * child table.
     */
    private Set<Box<String, Integer>> getIrremovableChildRowIdsWithIntId(String[] idTableColumnNamePairs) throws SQLException {
        Set<Box<String, Integer>> parentIds = new HashSet<>();
        for (int i = 0; i < idTableColumnNamePairs.length; i += 3) {
            String childTableName = idTableColumnNamePairs[i];
            String idColName = idTableColumnNamePairs[i + 1];
            String intIdColName = idTableColumnNamePairs[i + 2];
            String sql = "SELECT DISTINCT " + idColName + ", " + intIdColName + " FROM " + childTableName + " WHERE expiryTime > ?";
            dataSource.executeQuery(sql, object -> {
                ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                ps.setTimestamp("expiryTime", rollingBarrelTime);
            }, object -> {
                ExtendedResultSet rs = (ExtendedResultSet) object;
                while (rs.next()) {
                    String id = rs.getString(idColName);
                    int intId = rs.getInt(intIdColName);
                    parentIds.add(new Box<>(id, intId));
                }
            });
        }
        return parentIds;
    }

    /**
     * Finds parent rows that are expired or will expire within the next hour, grouped by table;
     * only tables with at least one such row appear in the map. Rows whose id is in keepRowIds are
     * left out, and a null keepRowIds leaves none out.
     */
    private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIds(Set<String> keepRowIds, String[] tableNames, String idColName) throws Exception {
        Map<String, AlmostExpiringRowIds> tableAlmostExpiringRowIds = new HashMap<>();
        for (String tableName : tableNames) {
            String sql = "SELECT " + idColName + ", globalRowId, expiryTime FROM " + tableName + " WHERE expiryTime < ?";
            if (tableName.equals("Tasks"))
                sql += " AND NOT taskId IN ('P', 'S')"; // tasks 'P' and 'S' are excluded
            AlmostExpiringRowIds almostExpiringRowIds = dataSource.parse(sql, object -> {
                ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                // The cut-off plus 3600000 ms. With cut-off T, a parent expiring at T+30min is
                // included and one expiring at T+2h is not.
                ps.setTimestamp("expiryTime", rollingBarrelTime + 3600000L);
            }, object -> {
                ExtendedResultSet rs = (ExtendedResultSet) object;
                AlmostExpiringRowIds modifiedRowIds = new AlmostExpiringRowIds();
                while (rs.next()) {
                    long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                    // Rows that read as the Long.MAX_VALUE fallback are treated as never expiring
                    // and are not candidates.
                    if (expiryTime == Long.MAX_VALUE) continue;
                    String parentId = rs.getString(idColName);
                    if (keepRowIds != null && keepRowIds.contains(parentId)) {
                        rs.markColumnUsed("globalRowId"); // skipped row, mark the unread column as used
                    } else {
                        modifiedRowIds.add(rs.getLong("globalRowId"), parentId, expiryTime);
                    }
                }
                return modifiedRowIds;
            });
            if (!almostExpiringRowIds.isEmpty()) tableAlmostExpiringRowIds.put(tableName, almostExpiringRowIds);
        }
        return tableAlmostExpiringRowIds;
    }

    /**
     * Int-id variant of getAlmostExpiringRowIds. Each entry also records the int id, and
     * keepRowIds is matched on the string id only.
     */
    private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIdsWithIntId(Set<String> keepRowIds, String[] tableNames, String idColName, String intIdColName) throws Exception {
        Map<String, AlmostExpiringRowIds> tableModifiedRowIds = new HashMap<>();
        for (String tableName : tableNames) {
            String sql = "SELECT " + idColName + ", " + intIdColName + ", globalRowId, expiryTime FROM " + tableName + " WHERE expiryTime < ?";
            AlmostExpiringRowIds almostExpiringRowIds = dataSource.parse(sql, object -> {
                ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object;
                ps.setTimestamp("expiryTime", rollingBarrelTime + 3600000L);
            }, object -> {
                ExtendedResultSet rs = (ExtendedResultSet) object;
                AlmostExpiringRowIds almostExpiringRowIds2 = new AlmostExpiringRowIds();
                while (rs.next()) {
                    long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                    if (expiryTime == Long.MAX_VALUE) continue;
                    String id = rs.getString(idColName);
                    if (keepRowIds != null && keepRowIds.contains(id)) {
                        // skipped row, mark the unread columns as used
                        rs.markColumnUsed("globalRowId");
                        rs.markColumnUsed(intIdColName);
                    } else {
                        int intId = rs.getInt(intIdColName);
                        almostExpiringRowIds2.add(rs.getLong("globalRowId"), id, intId, expiryTime);
                    }
                }
                return almostExpiringRowIds2;
            });
            if (!almostExpiringRowIds.isEmpty()) tableModifiedRowIds.put(tableName, almostExpiringRowIds);
        }
        return tableModifiedRowIds;
    }

    /**
     * Extends almost-expiring parent rows so they last as long as their longest-living child. It
     * then returns the parent ids still referenced by live children, which the caller passes as
     * exclusions to the expired-row scan. The varargs hold (child table, id column) pairs.
     */
    private Set<String> extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(Set<String> keepRowIds, String[] parentTableNames, String parentTableIdColName, String... idTableColumnNamePairs) throws Exception {
        Map<String, AlmostExpiringRowIds> tableAlmostExpiringRowIdsMap = getAlmostExpiringRowIds(keepRowIds, parentTableNames, parentTableIdColName);
        // With no candidate parent rows, an empty exclusion set is returned without querying the
        // child tables.
        if (tableAlmostExpiringRowIdsMap.isEmpty()) return new HashSet<>();
        for (Map.Entry<String, AlmostExpiringRowIds> rowIdModificationTimesForTable : tableAlmostExpiringRowIdsMap.entrySet()) {
            String parentTableName = rowIdModificationTimesForTable.getKey();
            AlmostExpiringRowIds almostExpiringRowIds = rowIdModificationTimesForTable.getValue();
            for (int i = 0, n = almostExpiringRowIds.size(); i < n; i++) {
                String rowId = almostExpiringRowIds.getId(i);
                // Long.MIN_VALUE means no child row outlives the cut-off, so the parent is left to
                // expire.
                long maxExpiryTime = getMaxExpiryTime(parentTableName, rowId, idTableColumnNamePairs);
                if (maxExpiryTime == Long.MIN_VALUE) continue;
                long id = almostExpiringRowIds.getRowId(i);
                long modTime = almostExpiringRowIds.getExpiryTime(i);
                // The expiry is only ever raised, never lowered. For example, a parent at T-5min
                // with its latest child at T+2d is set to T+2d, which also moves it past the
                // cut-off for the scan that follows.
                if (maxExpiryTime > modTime) {
                    extended += (Integer) dataSource.tryExecute("UPDATE " + parentTableName + " SET expiryTime = ? WHERE globalRowId=?", (BiFunction) (object1, object2) -> {
                        ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object2;
                        // A child that never expires gives the parent DateUtils.YEAR3000 instead
                        // of Long.MAX_VALUE.
                        ps.setTimestamp("expiryTime", maxExpiryTime == Long.MAX_VALUE ? DateUtils.YEAR3000 : maxExpiryTime);
                        ps.setLong("globalRowId", id);
                        int nUpdated = FewsSqlUtils.countExecuteUpdate(ps);
                        // Each update is committed on its own, so extensions made before a later
                        // failure or timeout stay in place.
                        FewsSqlUtils.commit(ps);
                        return nUpdated;
                    });
                }
            }
        }
        // Read after the updates; the same live-child ids that drove the extensions now protect
        // these parents from deletion.
        return getIrremovableChildRowIds(idTableColumnNamePairs);
    }


    /**
     * Int-id variant, in which parentIdColumnNames holds the string id column followed by the int
     * id column. The varargs hold (child table, id column, int id column) triples.
     */
    private Set<Box<String, Integer>> extendParentRowExpiryTimesAndGetRecentlyModifiedChildIdsWithIntId(Set<String> keepRowIds, String[] parentTableNames, String[] parentIdColumnNames, String... idTableColumnNamePairs) throws Exception {
        Map<String, AlmostExpiringRowIds> tableAlmostExpiringRowIdsMap = getAlmostExpiringRowIdsWithIntId(keepRowIds, parentTableNames, parentIdColumnNames[0], parentIdColumnNames[1]);
        if (tableAlmostExpiringRowIdsMap.isEmpty()) return new HashSet<>();
        for (Map.Entry<String, AlmostExpiringRowIds> rowIdModificationTimesForTable : tableAlmostExpiringRowIdsMap.entrySet()) {
            String parentTableName = rowIdModificationTimesForTable.getKey();
            AlmostExpiringRowIds almostExpiringRowIds = rowIdModificationTimesForTable.getValue();
            for (int i = 0, n = almostExpiringRowIds.size(); i < n; i++) {
                String rowId = almostExpiringRowIds.getId(i);
                int intRowId = almostExpiringRowIds.getIntId(i);
                long maxExpiryTime = getMaxExpiryTimeWithIntId(parentTableName, rowId, intRowId, idTableColumnNamePairs);
                if (maxExpiryTime == Long.MIN_VALUE) continue;
                long id = almostExpiringRowIds.getRowId(i);
                long modTime = almostExpiringRowIds.getExpiryTime(i);
                if (maxExpiryTime > modTime) {
                    extended += (Integer) dataSource.tryExecute("UPDATE " + parentTableName + " SET expiryTime = ? WHERE globalRowId=?", (BiFunction) (object1, object2) -> {
                        ExtendedPreparedStatement ps = (ExtendedPreparedStatement) object2;
                        ps.setTimestamp("expiryTime", maxExpiryTime == Long.MAX_VALUE ? DateUtils.YEAR3000 : maxExpiryTime);
                        ps.setLong("globalRowId", id);
                        int nUpdated = FewsSqlUtils.countExecuteUpdate(ps);
                        FewsSqlUtils.commit(ps);
                        return nUpdated;
                    });
                }
            }
        }
        return getIrremovableChildRowIdsWithIntId(idTableColumnNamePairs);
    }

    /**
     * Builds the suffix for run's log lines. For example, extended 0, expired 12 and result "done"
     * give ", found expired: 12, done, total duration: " followed by the formatted duration; a
     * null result adds nothing.
     */
    private String reportScanResults(String result) {
        return (extended > 0 ? ", extended: " + extended : "")
                + ", found expired: " + expired + (result == null ? "" : ", " + result)
                + ", total duration: " + formatDurationNanos(globalStartTimeNanos);
    }

    /**
     * Builds the collected DeletedRows under a fresh global row id from Sequences, hands them to
     * the processor, and writes a heartbeat after the deletion.
     */
    private ProcessedDeletedRowsInfo processDeletedRowsAndGetInfo() throws Exception {
        DeletedRows deletedRows = deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource));
        ProcessedDeletedRowsInfo info = deletedRowsProcessor.deleteRows(deletedRows);
        rollingBarrelTimesTable.doHeartBeat();
        return info;
    }

    /**
     * Runs one scan with the given cut-off. The setup block must run first, because every helper
     * reads the timers and rollingBarrelTime set there. A timeout still deletes the rows collected
     * so far, while any other exception skips the deletion and is recorded as a failure.
     */
    public void run(long rollingBarrelTime) throws Exception {
        assert !ThreadUtils.isEventDispatchThread();

        {
            globalStartTimeNanos = nanoTime();
            this.rollingBarrelTime = rollingBarrelTime;
            endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : globalStartTimeNanos + maxDurationMillis * 1000000L;
            activityStartTimeNanos = nanoTime();
            lastActivityTimestamp = currentTimeMillis();

            rollingBarrelTimesTable.doHeartBeat();
            // Runs the duration check once before scanning, which also waits here if the run
            // starts while suspended.
            checkDuration();

            RollingBarrelStatistics rollingBarrelTimes = rollingBarrelTimesTable.readRollingBarrelStatistics();
            // A stored last start time equal to DateUtils.YEAR2000 is moved forward by 86400000 ms
            // (one day) and saved before scanning.
            if (rollingBarrelTimes.getLastStartTime() == DateUtils.YEAR2000) {
                rollingBarrelTimes.setLastStartTime(DateUtils.YEAR2000 + 86400000L);
                rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelTimes);
            }
            if (log.isDebugEnabled())
                log.debug("RollingBarrel started scanning expired rows from before " + DateUtils.toString(rollingBarrelTime));
        }

        // The counters are reset per run, so the log summaries report this run only.
        extended = 0;
        expired = 0;
        ProcessedDeletedRowsInfo info = null;

        Exception exception = null;

        try {
            // Only an embedded database gets the NULL-expiry cleanup of FewsSessions.
            if (dataSource.isEmbedded()) {
                addNulledExpiryTimeGlobalRowIds("FewsSessions");
            }
            {   // 1. Globalrow ids without children: most detail tables
                addExpiredGlobalRowIds("ForecastingShells",
                        "BaseBuildFileSets",
                        "BaseBuildFiles",
                        "IndexFilesSnapshots",
                        "FssStatus",
                        "FssResources",
                        "TaskRunLogFiles");
                addExpiredGlobalRowIds("DeletedRows",
                        "ProcessedDeletedRows");
                addExpiredGlobalRowIds("CoefficientSets",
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
                        "ActionConfigurations");
                addExpiredGlobalRowIds("ImportStatus",
                        "ThresholdEvents",
                        "ExternalForecastVisibility");
                addExpiredGlobalRowIds("ImportStatus", "ProductInfo");

                addExpiredGlobalRowIds("Archives");
            }
            {   // 2.1 Rows that have detail child rows, but no complex detail child rows
                addExpiredGlobalRowIds("FewsSessions",
                        "FloodPeriods",
                        "HistoricalEvents",
                        "LogEntries",
                        "TimeSeries",
                        "Samples",
                        "Reports",
                        "ModuleRunTables",
                        "ArchiveMetadata",
                        "WarmStates");
            }
            {   // 2.2 Globalrow ids with parent-child relations: do not remove modifiers if they are irremovable (referred to and still valid)
                // Modifier rows are keyed by (taskRunId, modifierId). A pair still used by a live
                // TimeSeries row through (creatorTaskRunId, modifierId) is extended and excluded
                // from deletion.
                Set<Box<String, Integer>> irremovableModifierIds =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIdsWithIntId(null,
                                new String[] {"AttributeModifiers", "ModuleParameterModifiers", "Modifiers"},
                                new String[] {"taskRunId", "modifierId"},
                                "TimeSeries", "creatorTaskRunId", "modifierId");
                addExpiredGlobalRowIdsWithIntIds("taskRunId", "modifierId", irremovableModifierIds,
                        "AttributeModifiers", "ModuleParameterModifiers", "Modifiers");
            }

            {   // 2.2 ... do not removed ModuleInstanceRuns, TaskRunCompletions, TaskRuns if referred to and still valid
                // In the first pass, ModuleInstanceRuns, TaskRunCompletions and TaskRuns are
                // protected by their live rows in the listed data tables.
                Set<String> irremovableTaskRunIds =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null,
                                new String[] {"ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns"},  "taskRunId",
                                "ModuleRunTables", "taskRunId", "TimeSeries", "creatorTaskRunId",
                                "Reports", "taskRunId", "ArchiveMetadata", "taskRunId", "WarmStates", "taskRunId", "ModuleRunTables", "taskRunId");

                // In the second pass, TaskRuns are also protected by live ModuleInstanceRuns and
                // TaskRunCompletions rows, which the first pass may just have extended.
                Set<String> newIrremovableTaskRunIds =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null, new String[] {"TaskRuns"}, "taskRunId",
                                "ModuleInstanceRuns", "taskRunId", "TaskRunCompletions", "taskRunId");

                // The union is applied to all three tables, since they share the taskRunId key.
                irremovableTaskRunIds.addAll(newIrremovableTaskRunIds);
                addExpiredGlobalRowIds("taskRunId", irremovableTaskRunIds, "ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns");
            }

            {   // 3.1 ... do not remove SystemActivities if referred to and still valid
                Set<String> logTaskRunIds = getLogTaskRunIds(); // logTaskRuns that are referred to from master controller, forecasting shell or ComponentLogFileSnapshots are excluded
                // logTaskRunIds are passed as keep ids, so those SystemActivities rows are never
                // extended. They are also added to the exclusions below, so they are never deleted
                // either.
                Set<String> irremovableSysActRunIds =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(logTaskRunIds,
                                new String[] {"SystemActivities"},  "taskRunId",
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
                                "TimeSeries", "creatorTaskRunId");
                irremovableSysActRunIds.addAll(logTaskRunIds);
                addExpiredGlobalRowIds("taskRunId", irremovableSysActRunIds, "SystemActivities");
            }

            {   // 3.2 ... do not removed Tasks if referred to and still valid
                // A Tasks row is protected while a live TaskRuns row refers to its taskId.
                Set<String> irremovableTaskIds =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null,
                                new String[] {"Tasks"}, "taskId", "TaskRuns", "taskId");
                addExpiredGlobalRowIds("taskId", irremovableTaskIds, "Tasks");
            }

            {   // 3.3 ... do not removed WhatIfScenarios if referred to and still valid.
                // A scenario used by a task with NULL expiry is protected only through this set,
                // because the child lookup in the next call requires expiryTime after the cut-off,
                // which a NULL never satisfies.
                Set<String> irremovableWhatIfIds = getNonExpiredOrRecentlyUpdatedTaskWhatIfIds();

                Set<String> irremovableWhatIfIds1 =
                        extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(irremovableWhatIfIds,
                                new String[] {"WhatIfScenarios"}, "whatIfId", "Tasks", "whatIfId");
                irremovableWhatIfIds.addAll(irremovableWhatIfIds1);
                addExpiredGlobalRowIds("whatIfId", irremovableWhatIfIds, "WhatIfScenarios");
            }

            // With nothing collected only a heartbeat is written; otherwise the deletion is
            // carried out and its info feeds the statistics.
            if (deletedRowsBuilder.isEmpty()) {
                rollingBarrelTimesTable.doHeartBeat();
            } else {
                info = processDeletedRowsAndGetInfo();
            }

        } catch (TimeoutException e) {
            // Rows collected before the timeout are still deleted. exception stays null here, so
            // the statistics count this run as a success.
            info = processDeletedRowsAndGetInfo();
            log.warn("Rolling barrel timed out, " + reportScanResults(info.getSummary()));
        } catch (Exception e) {
            // info is always null on this path, so the statistics update adds no duration for this
            // run.
            exception = e;
            log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(exception.getMessage()));
        } finally {
            // Runs after success, timeout and failure alike; the failed flag is true only when a
            // non-timeout exception was caught.
            updateRollingBarrelStatusOnCompletion(info, rollingBarrelTime, exception != null);

            if (exception != null)
                log.error("Deleted rows could not be written%s", exception);
            else if (log.isDebugEnabled())
                log.debug("Rolling barrel completed successfully" + reportScanResults(info == null ? "" : info.getSummary()));
        }
    }

    /**
     * Reads the stored statistics and resets the month counters when the month has changed since
     * the last start. It then adds this run: the started counts always, the total duration only
     * when a deletion ran, and either the failure counters or the success count.
     */
    private void updateRollingBarrelStatusOnCompletion(ProcessedDeletedRowsInfo info, long rollingBarrelTime, boolean failed) throws Exception {
        RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
        if (passedNewMonthSinceLastStartTime(rollingBarrelTime, statistics.getLastStartTime())) {
            statistics.setThisMonthDurationMillis(0L);
            statistics.setThisMonthDownDurationMillis(0L);
            statistics.setThisMonthFailedCount(0);
            statistics.setThisMonthStartedCount(0);
        }
        // The run's cut-off time, not the wall clock, is stored as the last start and drives the
        // next month comparison.
        statistics.setLastStartTime(rollingBarrelTime);
        statistics.setTotalStartedCount(statistics.getTotalStartedCount() + 1);
        statistics.setThisMonthStartedCount(statistics.getThisMonthStartedCount() + 1);
        if (info != null) statistics.setTotalDurationMillis(statistics.getTotalDurationMillis() + info.getDurationMillis());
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
            if (info != null) {
                statistics.setThisMonthDurationMillis(statistics.getThisMonthDurationMillis() + info.getDurationMillis());
            }
        }
        rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
    }

    /**
     * Compares only the GMT month field of the two times, not the year. For example, a last start
     * on 15 March and a current start on 2 April give true, while the same month a year later
     * gives false.
     */
    private static boolean passedNewMonthSinceLastStartTime(long currentStartTime, long lastStartTime) {
        Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        calendar.setTimeInMillis(lastStartTime);
        int lastStartMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(currentStartTime);
        int startMonth = calendar.get(Calendar.MONTH);
        return startMonth != lastStartMonth;
    }
}
