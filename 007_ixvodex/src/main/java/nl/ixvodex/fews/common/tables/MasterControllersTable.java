/*
 * Registers master controllers in the MasterControllers table, looks up the newest row per mcId,
 * records heartbeats and judges liveness from heartbeat and modification times. addIfAbsent checks
 * through get before inserting a row, which is paired with a new SystemActivities entry and an
 * empty log snapshot row. get, getAll and getMcStatus sort by creationTime and then globalRowId,
 * so several rows for one mcId resolve to the newest. getAll caches its map in last, keyed on the
 * local table modification time. The insert commits only after the database-assigned globalRowId
 * passes the databaseIntId check.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Implements a table which registers the active master controllers */
public class MasterControllersTable {

    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Cached result of getAll: object0 is the unmodifiable map and object1 the table modification
     * time it was read at. It stays null until the first non-empty getAll.
     */
    private Box<Map<String, McDescriptor>, Long> last = null;

    public MasterControllersTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Updates the lastHeartbeatTime field in the table */
    @Deprecated public void doHeartBeat(Source source) throws Exception {
        // Looks the row up by MCID and fails with RuntimeException when none exists, then
        // delegates to the private overload, which updates by row id.
        McDescriptor mcDescriptor = get(source.getMCID());
        if (mcDescriptor == null) {
            throw new RuntimeException("Could not find " + source.getMCID());
        }
        doHeartBeat(mcDescriptor);
    }


    /**
     * Returns the newest existing row unchanged, without checking its databaseIntId. Otherwise the
     * id is the next globalRowIdSequence value mod 100, e.g. 12345 gives 45, with the local host
     * name and defaults cpu 1, memoryMB 10 and diskSpaceMB 10.
     */
    public McDescriptor addIfAbsent(String mcId) throws Exception {
        //Check if row already exists
        McDescriptor descriptor = get(mcId);
        if (descriptor != null) { return descriptor; }
        //Insert new master controller, the database int id is taken from globalRowIdSequence
        return addIfAbsent(mcId, (int)(dataSource.getLong("SELECT NEXT VALUE FOR globalRowIdSequence") % 100),
            SystemUtils.HOST_NAME, 1, 10, 10);
    }

    public McDescriptor addIfAbsent(
        String mcId,
        int databaseIntId,
        String hostName,
        double cpu,
        int memoryMB,
        int diskSpaceMB
    ) throws Exception {
        McDescriptor existing = get(mcId);
        // An existing row is reused only when its databaseIntId matches. On a mismatch a second
        // row is inserted for the same mcId, and get then prefers it as the newer one.
        if (validateExisting(existing, databaseIntId)) { return existing; }
        SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
        ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);

        // The SystemActivities id becomes this row's logTaskRunId, and an empty
        // ComponentLogSnapshots row is created for that same id; both take DateUtils.YEAR2100.
        String logTaskRunId = systemActivitiesTable.add(mcId, "MC", DateUtils.YEAR2100);
        componentLogSnapshotsTable.addEmptyRow(logTaskRunId, DateUtils.YEAR2100);
        // The entryId is drawn once, before the transaction, so that both the insert and the
        // read-back below use the same value.
        long entryId = dataSource.getLong("SELECT NEXT VALUE FOR entryIdSequence");
        return dataSource.tryExecute(
            "INSERT INTO MasterControllers (mcId, entryId, databaseIntId, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB)",
            (connectionObject, statementObject) -> {
                ExtendedConnection connection = (ExtendedConnection)connectionObject;
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setString("mcId", mcId);
                statement.setLong("entryId", entryId);
                statement.setInt("databaseIntId", databaseIntId);
                statement.setString("name", mcId);
                statement.setString("logTaskRunId", logTaskRunId);
                statement.setString("hostName", hostName);
                statement.setDouble("cpu", cpu);
                statement.setInt("memoryMB", memoryMB);
                statement.setInt("diskSpaceMB", diskSpaceMB);
                // A new row starts with its heartbeat at the transaction start time.
                statement.setTimestamp("lastHeartbeatTime", connection.getTransactionStartTime());
                FewsSqlUtils.executeInsert(statement);
                // mcId alone can match several rows, so the row just inserted is found by mcId
                // together with this entryId.
                long globalRowId = statement.getConnection().getLong(
                    "SELECT globalRowId FROM MasterControllers WHERE mcId=? AND entryId=?",
                    (s) -> {
                        ExtendedPreparedStatement s2 = (ExtendedPreparedStatement)s;
                        s2.setString("mcId", mcId);
                        s2.setLong("entryId", entryId);
                    });
                // For example, globalRowId 12345 with databaseIntId 45 passes, but 12346 with 45
                // throws. The throw comes before the commit, so this code never commits a
                // mismatched row.
                if (globalRowId % 100 != databaseIntId) {
                    throw new IllegalArgumentException(
                        "databaseIntId does not match the globalRowIdSequence");
                }
                FewsSqlUtils.commit(statement);
                return new McDescriptor(
                    mcId,
                    globalRowId,
                    entryId,
                    databaseIntId,
                    logTaskRunId,
                    hostName,
                    cpu,
                    memoryMB,
                    diskSpaceMB);
            });
    }

    /**
     * Returns true only for an existing row with the same databaseIntId. A null row gives false
     * silently, and a mismatch gives false after an error log.
     */
    private static boolean validateExisting(McDescriptor mcDescriptor, int databaseIntId) {
        if (mcDescriptor == null) {
            return false;
        } else if (mcDescriptor.getDatabaseIntId() == databaseIntId) {
            return true;
        }
        log.error("Invalid mc row {} detected, database int id changed from {} to {}",
            mcDescriptor.getId(),
            mcDescriptor.getDatabaseIntId(),
            databaseIntId);
        return false;
    }

    /** Selects a row for a given master controller id */
    public McDescriptor get(String mcId) throws Exception {
        // Reads from the local source only.
        MemoryResultSet rs = dataSource.getLocal().parse(
            "SELECT mcId, entryId, databaseIntId, name, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB, creationTime, globalRowId FROM MasterControllers WHERE mcId = ?",
            statementObject -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setString("mcId", mcId);
            },
            resultSetObject -> new MemoryResultSet((ExtendedResultSet)resultSetObject));
        // Returns null when the mcId has no row. After the ascending sort, the last row has the
        // latest creationTime, and ties go to the larger globalRowId.
        if (rs.isEmpty()) { return null; }
        rs.sort("creationTime", "globalRowId"); //takes the most recent
        rs.last();
        return parseRow(rs);
    }

    /** Returns a map with all descriptors in MasterControllers table */
    public Map<String, McDescriptor> getAll() throws Exception {
        // Reads the field once, so the map and the time compared here come from the same Box.
        final Box<Map<String, McDescriptor>, Long> last = this.last;
        final long lastModTime = dataSource.getLocal().getTableModificationTime(
            "MasterControllers");
        // On a cache hit the same unmodifiable map is shared by all callers until the modification
        // time changes.
        if (last != null && last.getObject1() == lastModTime) { return last.getObject0(); }
        MemoryResultSet rs = dataSource.getLocal().parse(
            "SELECT mcId, entryId, databaseIntId, name, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB, creationTime, globalRowId FROM MasterControllers",
            r -> new MemoryResultSet((ExtendedResultSet)r));
        Map<String, McDescriptor> result = new LinkedHashMap<>();
        // An empty table yields a new empty map and leaves the cache untouched.
        if (rs.isEmpty()) { return result; }
        // Sorting puts the rows of each mcId next to each other. Only the last row of each group,
        // where the key differs from the next row, gets parsed. For example, A@t1, A@t2, B@t1
        // yields A@t2 and B@t1.
        rs.sort("mcId", "creationTime", "globalRowId"); //takes the most recent for each mcId
        rs.setKeyColumns("mcId");
        rs.forEach(() -> {
            if (!rs.isKeyDifferentFromNextRow()) { return; }
            McDescriptor descriptor = parseRow(rs);
            CollectionUtils.extend(result, descriptor.getId(), descriptor);
        });
        Map<String, McDescriptor> unmodifiableResult = Collections.unmodifiableMap(result);
        // The map is stored together with the modification time read before the query.
        this.last = new Box<>(unmodifiableResult, lastModTime);
        return unmodifiableResult;
    }

    private static McDescriptor parseRow(ExtendedResultSet rs) throws Exception {
        String mcId = rs.getString("mcId");
        long globalRowId = rs.getLong("globalRowId");
        long entryId = rs.getLong("entryId");
        int databaseIntId = rs.getInt("databaseIntId");
        int memoryMB = rs.getInt("memoryMB");
        double cpu = rs.getDouble("cpu");
        int diskSpaceMB = rs.getInt("diskSpaceMB");
        String logTaskRunId = rs.getString("logTaskRunId");
        String hostName = rs.getString("hostname");

        // When the database int id is not set, derive it from the global row id if that is less than 97
        int rowDbInt = (int)(globalRowId % 100);
        databaseIntId = (databaseIntId == 0 && rowDbInt < 97) ? rowDbInt : databaseIntId;

        return new McDescriptor(
            mcId,
            globalRowId,
            entryId,
            databaseIntId,
            logTaskRunId,
            hostName,
            cpu,
            memoryMB,
            diskSpaceMB);
    }
    
    /**
     * Updates only the row with the descriptor's row id, not any other rows for the same mcId, and
     * stamps it with the transaction start time.
     */
    private void doHeartBeat(McDescriptor mcDescriptor) throws SQLException {
        dataSource.execute(
            "UPDATE MasterControllers SET lastHeartbeatTime = ? WHERE globalRowId = ?",
            (connectionObject, statementObject) -> {
                ExtendedConnection connection = (ExtendedConnection)connectionObject;
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setTimestamp("lastHeartbeatTime", connection.getTransactionStartTime());
                statement.setLong("globalRowId", mcDescriptor.getRowId());
                FewsSqlUtils.commitUpdate(statement);
            });
    }
    
    public boolean hasRecentMCHeartbeats(long minModTimeMillis) throws SQLException {
        long serverTime = dataSource.getCurrentServerTime();
        MemoryResultSet rs = (MemoryResultSet)dataSource.getLocal().parse(
            "SELECT lastHeartbeatTime FROM MasterControllers",
            statementObject -> new MemoryResultSet((ExtendedResultSet)statementObject));
        // Takes the newest heartbeat over all rows. Long.MIN_VALUE yields false. For example, with
        // server time 100000, heartbeat 95000 and limit 10000, the age is 5000 and the result is
        // true.
        long lastHbTime = rs.getMaxTimeStamp(1);
        return lastHbTime != Long.MIN_VALUE && (serverTime - lastHbTime) < minModTimeMillis;
    }
    
    public boolean hasOwnMCRecentHeartbeats(long minModTimeMillis) throws SQLException {
        long serverTime = dataSource.getCurrentServerTime();
        // Same test as hasRecentMCHeartbeats, but only over rows whose mcId appears in LocalMcId.
        MemoryResultSet rs = (MemoryResultSet)dataSource.getLocal().parse(
            "SELECT lastHeartbeatTime FROM MasterControllers WHERE mcId IN (SELECT mcId FROM LocalMcId)",
            statementObject -> new MemoryResultSet((ExtendedResultSet)statementObject));
        final long lastHbTime = rs.getMaxTimeStamp(1);
        return lastHbTime != Long.MIN_VALUE && (serverTime - lastHbTime) < minModTimeMillis;
    }
    
    /**
     * @param minModTimeMillis heartbeat must be more recent than this number of milliseconds before the server time
     * @return ids of log tasks running in MCs with recent heartbeat
     * @throws SQLException
     */
    public String[] getLogTaskIdsWithRecentHeartBeat(
        long minModTimeMillis
    ) throws SQLException {
        // The cutoff is serverTime minus minModTimeMillis, and a heartbeat exactly at the cutoff
        // is excluded. Unlike most reads here, this queries dataSource rather than getLocal().
        final long serverTime = dataSource.getCurrentServerTime();
        MemoryResultSet rs = dataSource.parse(
            "SELECT logTaskRunId FROM MasterControllers WHERE lastHeartBeatTime > ?",
            statementObject -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setTimestamp("lastHeartBeatTime", serverTime - minModTimeMillis);
            },
            statementObject -> new MemoryResultSet((ExtendedResultSet)statementObject));
        return rs.toArray(
            Clasz.strings,
            rs::error,
            () -> rs.getString("logTaskRunId"));
    }


    /** Returns the {@link McStatus} of every master controller in the local mc DB */
    public McStatus[] getMcStatus() throws Exception {
        // A local DB without the table gives an empty array instead of an error.
        if (!dataSource.getLocal().tableExists("MasterControllers")) { return McStatus.clasz.emptyArray(); }
        final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
        final long serverTime = dataSource.getLocal().getCurrentServerTime();
        MemoryResultSet rs = dataSource.getLocal().parse(
            "SELECT mcId, creationTime, globalRowId, localModificationTime FROM MasterControllers",
            r -> new MemoryResultSet((ExtendedResultSet)r));
        rs.sort("mcId", "creationTime", "globalRowId"); //takes the most recent for each mcId
        rs.setKeyColumns("mcId");
        // Only the newest row per mcId is turned into a status, through the same last-of-group
        // filter as getAll.
        return rs.toArrayWhere(McStatus.clasz,
                               rs::error,
                               rs::isKeyDifferentFromNextRow,
                               () -> readRow(rs, mcId, serverTime));
    }

    /** Returns the {@link McStatus} of the given master controller from the local mc DB */
    public McStatus getMcStatus(McDescriptor mcDescriptor) throws SQLException {
        Arguments.require.notNull(mcDescriptor);

        final String localMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
        final long serverTime = dataSource.getCurrentServerTime();

        // A missing table gives null, meaning the status is unknown.
        if (!dataSource.getLocal().tableExists("MasterControllers")) {
            return null;//we don't know
        }

        return dataSource.getLocal().parseSingleRow(
            "SELECT mcId, localModificationTime FROM MasterControllers WHERE globalRowId = ?",
            st -> {
                ExtendedPreparedStatement s = (ExtendedPreparedStatement)st;
                s.setLong("globalRowId", mcDescriptor.getRowId());
            },
            rs -> readRow((ExtendedResultSet)rs, localMcId, serverTime),
            null);
    }

    private static McStatus readRow(
        ExtendedResultSet rs, String localMcId, long serverTime
    ) throws SQLException {
        long lastModified = rs.getTimeStampAsMillis("localModificationTime");
        String mcId = rs.getString("mcId");
        // The local MC counts as active if modified within 30000 ms, any other MC within 300000
        // ms. For example, with server time 1000000 and lastModified 960000, the age of 40000 is
        // inactive for the local MC but active for a remote one.
        boolean isActive = lastModified >= (serverTime - (mcId.equalsIgnoreCase(localMcId) ? 30000 :
            300000));
        return new McStatus(mcId, isActive, lastModified);
    }
}
