/*
 * Reads and writes the MasterControllers table, where one mcId can own several rows over time and
 * readers keep only its newest row, ordered by creationTime and then globalRowId. addIfAbsent
 * reuses that newest row when its databaseIntId matches the id drawn from globalRowIdSequence.
 * Otherwise it inserts a fresh row, first creating the system activity and empty log snapshot that
 * the row's logTaskRunId points to. Later calls find a row by its globalRowId to update status,
 * heartbeat, name or host resources. The heartbeat and pending-restart updates only succeed while
 * the stored value still matches the expected one. getAll caches its result against the table
 * modification time.
 */
package nl.ixvodex.fews.common.tables;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// CHECKSTYLE.OFF: LineLength
@SuppressWarnings({"unused", "WeakerAccess", "denullization"})
public final class MasterControllersTable {        
    private static final Logger log = LogManager.getLogger();

    private final @NotNull ExtendedDataSource dataSource;
    // Cache for getAll: the newest descriptor per mcId, paired with the table modification time
    // read before that map was built. It is null until the first non-empty getAll and is replaced
    // as a whole, never changed in place.
    private @Nullable Box<@NotNull Map<@NotNull String, @NotNull McDescriptor>, @NotNull Long> last = null;

    public MasterControllersTable(final @NotNull ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    // Asks FewsSqlUtils to check the composite primary key (mcId, entryId) and the foreign key
    // from logTaskRunId to ComponentLogFileSnapshots, the row that add creates before inserting.
    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "MasterControllers", "mcId", "entryId");
        FewsSqlUtils.checkForeignKey(dataSource, "MasterControllers", "ComponentLogFileSnapshots", "logTaskRunId");
    }

    // Passes 0 bytes, so a newly added row records diskSpaceMB 0.
    public @NotNull McDescriptor addIfAbsent(final @NotNull String mcId) throws Exception {
        return addIfAbsent(mcId, 0);
    }
    // Looks up the newest row for mcId through get. Each getDatabaseIntId call draws a new
    // globalRowIdSequence value, and the check treats its remainder mod 100 as this database's id.
    // A matching row is reused after its log rows are kept alive. A mismatch is logged and a new
    // row is inserted, leaving the old row in place.
    public @NotNull McDescriptor addIfAbsent(final @NotNull String mcId, long diskSpaceBytes) throws Exception {

        final McDescriptor row = get(mcId);
          if (row != null) {
          if (row.getDatabaseIntId() == getDatabaseIntId()) {
              final ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
              final SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
              // Raises the expiry of the row's log snapshot and system activity to at least
              // YEAR2100, the same expiry that add gives new rows.
              componentLogSnapshotsTable.ensureMinimalExpiryTime(row.getLogTaskRunId(), DateUtils.YEAR2100);
              systemActivitiesTable.ensureMinimalExpiryTime(row.getLogTaskRunId(), DateUtils.YEAR2100);
              return row;
          } else
              log.error("Invalid mc row {} detected, database int id changed from {} to {}", row.getId(), row.getDatabaseIntId(), getDatabaseIntId());
          }
          // Reached when no row exists for mcId or its databaseIntId no longer matches.
          return add(mcId, diskSpaceBytes);
      }

    // Takes cpu as the processor count and memory from the OS MXBean. Bytes are converted to MB by
    // integer division by 1048576, which truncates: 17179869184 bytes gives 16384 MB, and 1048575
    // bytes gives 0.
    private @NotNull McDescriptor add(final @NotNull String mcId, long diskSpaceBytes) throws Exception {

        final OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        final int memoryMB = (int)(operatingSystemMXBean.getTotalPhysicalMemorySize() / 1048576L);

        return add(mcId, operatingSystemMXBean.getAvailableProcessors(), memoryMB, (int)(diskSpaceBytes / 1048576L));
    }
    // The steps run in order. The system activity comes first, because its id becomes
    // logTaskRunId. The empty log snapshot row under that id must exist before the insert, since
    // MasterControllers.logTaskRunId is checked as a foreign key to it.
    private @NotNull McDescriptor add(final @NotNull String mcId, final double cpu, final int memoryMB, int diskSpaceMB) throws Exception {

        final SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
        final ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);

        final String logTaskRunId = systemActivitiesTable.add(mcId, "MC", DateUtils.YEAR2100);

        componentLogSnapshotsTable.addEmptyRow(logTaskRunId, DateUtils.YEAR2100);

        final int databaseIntId = getDatabaseIntId();

        final McConfig mcConfig0 = new McConfigFilesTable(dataSource).getMcConfigWhenMcConfigFilesTableEmpty(mcId, databaseIntId, true);
        assert mcConfig0 != null;

        // Parameters are bound by column name inside the lambda. The new row starts with name
        // equal to mcId; updateName can change it later.
        return dataSource.tryExecute("INSERT INTO MasterControllers (mcId, entryId, databaseIntId, logTaskRunId, name" +
                        ", lastHeartbeatTime" +
                        ", hostName, cpu, memoryMB, diskSpaceMB)"
                , (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {

                    // entryId is taken from entryIdSequence on the same connection and forms the
                    // second half of the primary key, so each new row for the same mcId gets its
                    // own key.
                    final long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
                    statement.setString("mcId", mcId);
                    statement.setLong("entryId", entryId);
                    statement.setInt("databaseIntId", databaseIntId);
                    statement.setString("name", mcId);
                    statement.setString("logTaskRunId", logTaskRunId);
                    statement.setString("hostName", SystemUtils.getHostName());
                    statement.setDouble("cpu", cpu);
                    statement.setInt("memoryMB", memoryMB);
                    statement.setInt("diskSpaceMB", diskSpaceMB);
                    // Starts lastHeartbeatTime at the transaction start time, the same clock
                    // doHeartbeat writes, so its compare-and-set has a known stored value to
                    // match.
                    statement.setTimestamp("lastHeartbeatTime", connection.getTransactionStartTime());
                    FewsSqlUtils.executeInsert(statement);

                    // The insert does not set globalRowId. It is read back by the new (mcId,
                    // entryId) key in the same transaction, before the commit.
                    final long globalRowId = connection.getLong(
                            "SELECT globalRowId" +
                                    " FROM MasterControllers" +
                                    " WHERE mcId=? AND entryId=?", (final @NotNull ExtendedPreparedStatement query) -> {
                                query.setString("mcId", mcId);
                                query.setLong("entryId", entryId);
                            });
                    FewsSqlUtils.commit(statement);

                    // The descriptor is built from the bound values, not from rereading the row.
                    return new McDescriptor(mcId, mcId, globalRowId, entryId, databaseIntId, logTaskRunId, SystemUtils.getHostName(), cpu, memoryMB, diskSpaceMB);
                });
    }

    // Uses the remainder mod 100 of the next globalRowIdSequence value. For example, 12345 gives
    // 45 and is accepted, while 1298 gives 98 and throws. A negative sequence value gives a
    // negative remainder and also throws.
    private int getDatabaseIntId() throws Exception {
        final int databaseIntId = (int)(dataSource.getLong( "SELECT NEXT VALUE FOR globalRowIdSequence") % 100);
        if (0 <= databaseIntId && databaseIntId <= 97)
            return databaseIntId;
        throw new Exception(String.format("Unexpected databaseIntId, expected number from 0..97, was %d" +
                        " please run the database initialization tool",  databaseIntId));
    }

    // Reads the current host resources the same way add does, with cpu as an int processor count.
    // It writes only when the host name, rounded cpu, memory or disk differs from the descriptor,
    // so an unchanged host causes no database write. The descriptor itself is not updated.
    public void updateHostNameAndResourcesWhenNeeded(final @NotNull McDescriptor row, long diskSpaceBytes) throws SQLException {

        final OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        final int memoryMB = (int)(operatingSystemMXBean.getTotalPhysicalMemorySize() / 1048576L);
        final int cpu = operatingSystemMXBean.getAvailableProcessors();
        final int diskSpaceMB = (int)(diskSpaceBytes / 1048576L);

        if (TextUtils.equals(row.getHostName(), SystemUtils.getHostName())
                &&  MathUtils.round(row.getCpu()) == cpu
                && row.getMemoryMB() == memoryMB
                && row.getDiskSpaceMB() == diskSpaceMB)
            return;

        log.info("Update mc resources");
        // Updates only the row identified by the descriptor's globalRowId; name and status are
        // left untouched.
        dataSource.execute(
                "UPDATE MasterControllers" +
                        " SET hostName=?, cpu=?, memoryMB=?, diskSpaceMB=?" +
                        " WHERE globalRowId=?", (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", row.getRowId());
                    statement.setString("hostName", SystemUtils.getHostName());
                    statement.setDouble("cpu", cpu);
                    statement.setInt("memoryMB", memoryMB);
                    statement.setInt("diskSpaceMB", diskSpaceMB);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    // Writes the descriptor's current name to its own row only.
    public void updateName(final @NotNull McDescriptor row) throws SQLException {
        dataSource.execute(
                "UPDATE MasterControllers" +
                        " SET name=?" +
                        " WHERE globalRowId=?", (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", row.getRowId());
                    statement.setString("name", row.getName());
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    // The table only counts as existing when it also has an entryId column; a table without that
    // column makes getAll return an empty map.
    public boolean exists() throws Exception {

        if (!dataSource.getLocal().tableExists("MasterControllers"))
            return false;

        return dataSource.getLocal().getTableColumnNames("MasterControllers").contains("entryId");
    }

    // Returns the newest row for mcId, or null when there is none. Sorting ascending by
    // creationTime, with globalRowId breaking ties, puts that row last.
    public @Nullable McDescriptor get(final @NotNull String mcId) throws Exception {

        final MemoryResultSet rows = dataSource.getLocal()
                .parse("SELECT mcId, entryId, databaseIntId, name, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB, creationTime, globalRowId" +
                                " FROM MasterControllers" +
                                " WHERE mcId = ?",
                        (final @NotNull ExtendedPreparedStatement statement) -> {
                            statement.setString("mcId", mcId);
                            statement.setFetchSize(0);
                        },
                        MemoryResultSet::new);

        if (rows.isEmpty())
            return null;

        rows.sort(new String[]{"creationTime", "globalRowId"});
        rows.last();
        return parseRow(rows);
    }

    public @NotNull Map<@NotNull String, @NotNull McDescriptor> getAll() throws Exception {

        // Copies the field once so the map and its time come from the same Box, even if another
        // call replaces the field meanwhile.
        final @Nullable Box<@NotNull Map<@NotNull String, @NotNull McDescriptor>, @NotNull Long> last = this.last;
        final @NotNull Long tableModificationTime = dataSource.getLocal().getTableModificationTime("MasterControllers");

        // The cached map is returned while the table modification time is unchanged; any write to
        // the table forces a full reread.
        if (last != null && last.getObject1().longValue() == tableModificationTime.longValue())
            return last.getObject0();

        // Checked after the cache test, so a cached map is returned without checking the table.
        if (!exists())
            return Collections.emptyMap();

        final MemoryResultSet rows = dataSource.getLocal()
                .parse("SELECT mcId, entryId, databaseIntId, name, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB, creationTime, globalRowId FROM MasterControllers",
                        (final @NotNull ExtendedPreparedStatement statement) -> {
                            statement.setFetchSize(0);
                        },
                        MemoryResultSet::new);

        final Map<String, McDescriptor> map = new LinkedHashMap<>();
        // An empty table gives a fresh map without storing a cache entry, so the next call queries
        // again.
        if (rows.isEmpty())
            return map;

        // Sorting by mcId, creationTime and globalRowId groups rows per mcId with the newest last.
        // Only a row whose key differs from the next row is kept, which closes its group. For rows
        // A(t1), A(t2), B(t1), the row A(t1) is skipped because the next row is also A; A(t2) and
        // B(t1) are kept.
        rows.sort(new String[]{"mcId", "creationTime", "globalRowId"});
        rows.setKeyColumns(new String[]{"mcId"});
        rows.forEach(() -> {
            if (!rows.isKeyDifferentFromNextRow())
                return;
            final McDescriptor row = parseRow(rows);
            CollectionUtils.extend(map, row.getId(), row);
        });

        // The modification time stored with the map was read before the query. A write that lands
        // during the query therefore makes the next call see a different time and reread.
        final Map<String, McDescriptor> map2 = Collections.unmodifiableMap(map);
        this.last = new Box<>(map2, tableModificationTime);
        return map2;
    }

    // Builds a descriptor from the current row of the result set. Every column except cpu is
    // required.
    private static @NotNull McDescriptor parseRow(final @NotNull ExtendedResultSet rows) throws Exception {

        final String id = rows.getRequiredString("mcId");
        final String name = rows.getRequiredString("name");
        final long rowId = rows.getRequiredLong("globalRowId");
        final long entryId = rows.getRequiredLong("entryId");
        final int databaseIntId = rows.getRequiredInt("databaseIntId");
        final int memoryMB = rows.getRequiredInt("memoryMB");
        final double cpu = rows.getDouble("cpu");
        final int diskSpaceMB = rows.getRequiredInt("diskSpaceMB");
        final String logTaskRunId = rows.getRequiredString("logTaskRunId");
        final String hostName = rows.getRequiredString("hostname");

        // A stored databaseIntId of 0 is replaced by globalRowId mod 100 when that remainder is
        // below 97. For example, rowId 1234 stored with 0 yields 34, while rowId 1297 keeps 0.
        final int fixedDatabaseIntId = (int)(rowId % 100);

        return new McDescriptor(id, name, rowId, entryId,
                databaseIntId == 0 && fixedDatabaseIntId < 97 ? fixedDatabaseIntId : databaseIntId,
                logTaskRunId, hostName, cpu, memoryMB, diskSpaceMB);
    }

    // Compares the largest lastHeartbeatTime over all rows with the server time. Long.MIN_VALUE
    // marks no heartbeat and gives false. With minMillis 60000, server time 1000000 and a newest
    // heartbeat of 950000, the gap is 50000, so the result is true.
    public boolean hasRecentMCHeartbeats(final long minMillis) throws SQLException {
        final long currentServerTime = dataSource.getCurrentServerTime();
        final MemoryResultSet lastHeartbeatRows = dataSource.getLocal()
                .parse("SELECT lastHeartbeatTime FROM MasterControllers",
                        MemoryResultSet::new);
        final long lastHeartbeatMax = lastHeartbeatRows.getMaxTimeStamp(1);
        return
                lastHeartbeatMax != Long.MIN_VALUE &&
                        currentServerTime - lastHeartbeatMax < minMillis;
    }

    // Same test as hasRecentMCHeartbeats, limited to rows whose mcId is listed in LocalMcId.
    public boolean hasOwnMCRecentHeartbeats(final long minMillis) throws SQLException {
        final long currentServerTime = dataSource.getCurrentServerTime();

        final MemoryResultSet lastHeartbeatRows = dataSource.getLocal()
                .parse("SELECT lastHeartbeatTime" +
                                " FROM MasterControllers" +
                                " WHERE mcId IN (SELECT mcId FROM LocalMcId)",
                        MemoryResultSet::new);
        final long lastHeartbeatMax = lastHeartbeatRows.getMaxTimeStamp(1);
        return
                lastHeartbeatMax != Long.MIN_VALUE &&
                        currentServerTime - lastHeartbeatMax < minMillis;
    }

    // Uses the newest row per mcId, with the same sort and key grouping as getAll. Controllers
    // whose status is down-acknowledged are left out. Every other controller's logTaskRunId goes
    // into allLogTaskRunIds, and also into recentLogTaskRunIds when its heartbeat is less than
    // 60000 ms older than the server time. Unrecognised status codes map to UNKNOWN_STATUS_CODE.
    public void queryLogTaskRunIds(
            final @NotNull ArrayBuilder<String> recentLogTaskRunIds,
            final @NotNull ArrayBuilder<String> allLogTaskRunIds
    ) throws SQLException {

        final long currentServerTime = dataSource.getCurrentServerTime();

        final MemoryResultSet masterControllerRows = dataSource.getLocal()
                .parse("SELECT mcId, logTaskRunId" +
                                ", lastHeartbeatTime" +
                                ", mcStatus, creationTime, globalRowId" +
                                " FROM MasterControllers",
                        MemoryResultSet::new);

        masterControllerRows.sort(new String[] {"mcId", "creationTime", "globalRowId"});
        masterControllerRows.setKeyColumns(new String[] {"mcId"});

        masterControllerRows.forEach(() -> {
            if (!masterControllerRows.isKeyDifferentFromNextRow())
                return;

            final McStatus status = McStatus.get(masterControllerRows.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);
            if (status.isDownAcknowledged())
                return;

            final long lastHeartbeatTime = masterControllerRows.getRequiredTimeStampAsMillis("lastHeartbeatTime");
            final String logTaskRunId = masterControllerRows.getString("logTaskRunId");
            if (currentServerTime - lastHeartbeatTime < 60000) {
                recentLogTaskRunIds.add(logTaskRunId);
            }

            allLogTaskRunIds.add(logTaskRunId);
        });
    }

    // Returns an empty array when the table is missing. Otherwise it builds one status per mcId
    // from its newest row, using the same sort and key filter as getAll, with readRow doing the
    // conversion. The current server time is read once, so every entry is judged against the same
    // instant.
    public @NotNull ObsoleteMcStatus @NotNull [] getMcStatus() throws Exception {
        if (!dataSource.getLocal().tableExists("MasterControllers"))
            return ObsoleteMcStatus.clasz.emptyArray();

        final String localMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
        final long currentServerTime = dataSource.getLocal().getCurrentServerTime();

        final MemoryResultSet masterControllerRows = dataSource.getLocal()
                .parse("SELECT mcId, creationTime, globalRowId" +
                                ", localModificationTime" +
                                " FROM MasterControllers",
                        (final @NotNull ExtendedPreparedStatement statement) -> {
                            statement.setFetchSize(0);
                        },
                        MemoryResultSet::new);

        masterControllerRows.sort(new String[] {"mcId", "creationTime", "globalRowId"});
        masterControllerRows.setKeyColumns(new String[] {"mcId"});

        return masterControllerRows.toArrayWhere(ObsoleteMcStatus.clasz, masterControllerRows::error,
                masterControllerRows::isKeyDifferentFromNextRow, () -> readRow(masterControllerRows,localMcId, currentServerTime));
    }

    // Returns null when the table is missing, and also when no row has the descriptor's
    // globalRowId, because null is the default passed to parseSingleRow.
    public @Nullable ObsoleteMcStatus getMcStatus(final @NotNull McDescriptor mcDescriptor) throws SQLException {
        Arguments.require.notNull(mcDescriptor);

        final String localMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
        final long currentServerTime = dataSource.getCurrentServerTime();

        if (!dataSource.getLocal().tableExists("MasterControllers"))
            return null;

        return dataSource.getLocal().parseSingleRow("SELECT mcId, localModificationTime" +
                        " FROM MasterControllers" +
                        " WHERE globalRowId = ?",
                (final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                },
                (final @NotNull ExtendedResultSet rs) -> readRow(rs, localMcId, currentServerTime),
                null);
    }

    // A row counts as recent when its localModificationTime falls within 30000 ms of the server
    // time for the local controller (mcId matched ignoring case), or within 300000 ms for others.
    // At server time 1000000, a modification at 960000 is recent for another controller (threshold
    // 700000) but not for the local one (threshold 970000).
    private static @NotNull ObsoleteMcStatus readRow(final @NotNull ExtendedResultSet rs, final @NotNull String localMcId, final long currentServerTime) throws SQLException {
        final long lmtms = rs.getRequiredTimeStampAsMillis("localModificationTime");
        final String mcId = rs.getRequiredString("mcId");
        final long mcUpdateInterval = 30000;
        final long delay = 300000;
        final boolean isRecent = lmtms >= currentServerTime - (mcId.equalsIgnoreCase(localMcId) ? mcUpdateInterval : delay);
        return new ObsoleteMcStatus(mcId, isRecent, lmtms);
    }

    // Returns NO_HEARTBEAT when no row has the descriptor's globalRowId. It also returns
    // NO_HEARTBEAT when the stored status is not down and the heartbeat is more than 300000 ms
    // older than the transaction start time. Otherwise it returns the stored status.
    public McStatus getStatus(final @NotNull McDescriptor mcDescriptor) throws SQLException {

        Arguments.require.notNull(mcDescriptor);

        return dataSource.getLocal().parseSingleRow(
                "SELECT " +
                        "mcStatus, lastHeartbeatTime" +
                        " FROM MasterControllers" +
                        " WHERE globalRowId=?",

                (final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                },

                (final @NotNull ExtendedResultSet rows) -> {
                    final McStatus status = McStatus.get(rows.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);

                    // Virtual statuses are only expected while unit tests are running.
                    assert SystemUtils.isUnitTestRunning() || !status.isVirtual();

                    final long lastHeartbeatTime = rows.getTimeStampAsMillis("lastHeartbeatTime");
                    // The reference time comes from the connection that ran this query. That is
                    // the same transaction-start clock that add and doHeartbeat write heartbeats
                    // with.
                    final ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable(rows.getStatement()).getConnection());
                    if (!status.isDown() && lastHeartbeatTime < connection.getTransactionStartTime() - 300000L)
                        return McStatus.NO_HEARTBEAT;
                    return status;
                },

                McStatus.NO_HEARTBEAT);
    }

    // Returns the stored status without any heartbeat age test, or UNKNOWN_STATUS_CODE when no row
    // has the descriptor's globalRowId.
    public McStatus getStatusSkipHeartbeatCheck(final @NotNull McDescriptor mcDescriptor) throws Exception {

        Arguments.require.notNull(mcDescriptor);

        return dataSource.getLocal().parseSingleRow(
                "SELECT " +
                        "mcStatus" +
                        " FROM MasterControllers" +
                        " WHERE globalRowId=?",

                (final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                },

                (final @NotNull ExtendedResultSet rows) -> {
                    return McStatus.get(rows.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);
                },

                McStatus.UNKNOWN_STATUS_CODE);
    }

    // Returns the stored heartbeat in milliseconds, or 0 when no row has the descriptor's
    // globalRowId.
    public long getHeartBeat(final @NotNull McDescriptor mcDescriptor) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastHeartbeatTime" +
                        " FROM MasterControllers" +
                        " WHERE globalRowId=?",

                (final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                },

                (final @NotNull ExtendedResultSet rows) -> rows.getTimeStampAsMillis("lastHeartbeatTime"),

                Long.valueOf(0));
    }


    // Overwrites the status unconditionally, unlike trySetPendingRestart.
    public void setStatus(
            final @NotNull McDescriptor mcDescriptor,
            final @NotNull McStatus status) throws Exception {

        Arguments.require.notNull(mcDescriptor).notNull(status);

        dataSource.execute("UPDATE MasterControllers SET mcStatus=? WHERE globalRowId=?",
                (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                    statement.setInt("mcStatus", status.getIntId());
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    // Moves the status from RUNNING to PENDING_RESTART only while it is still RUNNING. mcStatus_2
    // names the second mcStatus placeholder, the one in the WHERE clause. The result of
    // tryCommitExecuteUpdate is returned as is.
    public boolean trySetPendingRestart(final @NotNull McDescriptor mcDescriptor) throws SQLException {

        Arguments.require.notNull(mcDescriptor);

        return dataSource.tryExecute(
                "UPDATE MasterControllers" +
                        " SET mcStatus=?" +
                        " WHERE globalRowId=?" +
                        " AND mcStatus=?",
                (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                    statement.setInt("mcStatus", McStatus.PENDING_RESTART.getIntId());
                    statement.setInt("mcStatus_2", McStatus.RUNNING.getIntId());
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }

    // Compare-and-set on the heartbeat. It writes the transaction start time only while the stored
    // heartbeat equals lastHeartbeatTime, and returns the new value for the next call, or
    // Long.MIN_VALUE when no row was updated. For example, after a call returns T1 the next call
    // passes T1. If another writer has since stored T2, the WHERE clause matches nothing and the
    // call returns Long.MIN_VALUE.
    public long doHeartbeat(
            final @NotNull McDescriptor mcDescriptor, final long lastHeartbeatTime) throws Exception {

        return dataSource.tryExecute("UPDATE MasterControllers SET lastHeartbeatTime=? WHERE globalRowId=? AND lastHeartbeatTime=?",
                (final @NotNull ExtendedConnection connection, final @NotNull ExtendedPreparedStatement statement) -> {
                    statement.setLong("globalRowId", mcDescriptor.getRowId());
                    final long transactionStartTime = connection.getTransactionStartTime();
                    statement.setTimestamp("lastHeartbeatTime", transactionStartTime);
                    statement.setTimestamp("lastHeartbeatTime_2", lastHeartbeatTime); // Only update when the stored heartbeat is unchanged.
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement) ? transactionStartTime : Long.MIN_VALUE;
                });
    }

}

// CHECKSTYLE.ON: LineLength
