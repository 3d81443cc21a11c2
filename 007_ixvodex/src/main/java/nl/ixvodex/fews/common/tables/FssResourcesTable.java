/*
 * Stores resource figures per shell (slots, CPU, memory, heap, disk, database connections) in
 * FssResources, one row per fssRowId, and reads them back for known shells. insertInitialRow and
 * updateResources share setParameters, which converts byte sizes to whole megabytes and sets
 * expiryTime ten days after the transaction start; readRow converts megabytes back to bytes. The
 * readers consider only rows modified in the five minutes before the transaction start and drop
 * rows whose fssRowId is not among the given shells.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;

public class FssResourcesTable {
    private final ExtendedDataSource dataSource;


    public FssResourcesTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }


    public void insertInitialRow(final FssResources resources) throws SQLException {
        // Creates the shell's row; updateResources needs this row to exist because it only
        // updates.
        dataSource.execute("INSERT INTO FssResources " +
                "(fssRowId, claimedSlots, freeSlots, " +
                "cpuUsage, memoryUsageMB, javaHeapSpaceUsageMB, " +
                "diskSpaceUsageMB, dbConnectionCount, " +
                "expiryTime)",
                (Consumer<ExtendedPreparedStatement>) s -> {
                    setParameters(s, resources);
                    FewsSqlUtils.commitInsert(s);
                });
    }

    public void updateResources(final FssResources resources) throws SQLException {
        // Parameters are bound by name, so setParameters' order need not follow the SET list;
        // fssRowId fills the WHERE clause.
        dataSource.execute("UPDATE FssResources " +
                        "SET claimedSlots=?, freeSlots=?, " +
                        "cpuUsage=?, memoryUsageMB=?, javaHeapSpaceUsageMB=?, " +
                        "diskSpaceUsageMB=?, dbConnectionCount=?, " +
                        "expiryTime=? " +
                        "WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>) s -> {
                    setParameters(s, resources);
                    FewsSqlUtils.commitUpdate(s);
                });
    }

    public long getExpiryTime(final FssDescriptor descriptor) throws SQLException {
        // Reads from FssStatus, not FssResources, and returns Long.MIN_VALUE when the shell has no
        // row.
        return dataSource.getLocal().parseSingleRow("SELECT expiryTime" +
                        " FROM FssStatus WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>) s -> s.setLong("fssRowId", descriptor.getRowId()),
                (Function<ExtendedResultSet, Long>) s -> s.getTimeStampAsMillis("expiryTime"), Long.MIN_VALUE);
    }

    public void ensureMinimalExpiryTime(final FssDescriptor descriptor, final long minimalExpiryTime) throws SQLException {
        // Only extends: a stored expiry before minimalExpiryTime becomes minimalExpiryTime plus
        // one day (86,400,000 ms), and a later one is left as it is.
        dataSource.execute("UPDATE FssResources SET expiryTime=? " +
                        "WHERE fssRowId=? AND expiryTime<?",
                (Consumer<ExtendedPreparedStatement>) s -> {
                    s.setLong("fssRowId", descriptor.getRowId());
                    s.setTimestamp("expiryTime", minimalExpiryTime + 24 * 60 * 60 * 1000L);
                    // expiryTime_2 binds the second expiryTime placeholder, the one in the WHERE
                    // comparison.
                    s.setTimestamp("expiryTime_2", minimalExpiryTime);
                    FewsSqlUtils.tryCommitExecuteUpdate(s);

                });
    }

    public Map<FssDescriptor, FssResources> getAll(final FssDescriptors shells) throws SQLException {
        return dataSource.getLocal().parse("SELECT " +
                        "fssRowId, claimedSlots, freeSlots, " +
                        "cpuUsage, memoryUsageMB, " +
                        "javaHeapSpaceUsageMB, diskSpaceUsageMB, " +
                        "dbConnectionCount" +
                        " FROM FssResources " +
                        "WHERE localModificationTime>?"
                , (Consumer<ExtendedPreparedStatement>) s -> s.setTimestamp(
                        "localModificationTime", s.getConnection().getTransactionStartTime() - 5 * 60 * 1000)
                , (Function<ExtendedResultSet, Map<FssDescriptor, FssResources>>) rs -> {
                    final Map<FssDescriptor, FssResources> result = new HashMap<>();
                    rs.forEach(() -> {
                        final FssDescriptor fssDescriptor = shells.get(rs.getLong("fssRowId"));
                        // Rows for shells absent from the given descriptors are ignored.
                        if (fssDescriptor == null) return;
                        CollectionUtils.extend(result, fssDescriptor, readRow(fssDescriptor, rs));
                    });
                    return result;
                });
    }

    /**
     * Same five-minute window as getAll, limited to rows with claimedSlots above 0.
     */
    public Set<FssDescriptor> getForecastingShellsWithClaimedSlots(final FssDescriptors shells) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId " +
                        " FROM FssResources " +
                        "WHERE localModificationTime>? AND claimedSlots > 0"
                , (Consumer<ExtendedPreparedStatement>) s -> s.setTimestamp(
                        "localModificationTime", s.getConnection().getTransactionStartTime() - 5 * 60 * 1000)
                , (Function<ExtendedResultSet, Set<FssDescriptor>>) rs -> {
                    final Set<FssDescriptor> result = new HashSet<>();
                    rs.forEach(() -> {
                        final FssDescriptor fssDescriptor = shells.get(rs.getLong("fssRowId"));
                        if (fssDescriptor == null) return;
                        CollectionUtils.extend(result, fssDescriptor);
                    });
                    return result;
                });
    }

    private static FssResources readRow(final FssDescriptor shell, final ExtendedResultSet rs) throws SQLException {
        // Multiplying by 1024L turns the int into a long before scaling, so values above 2047 MB
        // do not overflow; 512 MB becomes 536,870,912 bytes.
        final FssHostResources hostResources = new FssHostResources(
                rs.getInt("memoryUsageMB") * 1024L * 1024L,
                rs.getInt("diskSpaceUsageMB") * 1024L * 1024L,
                rs.getDouble("cpuUsage")
        );
        return new FssResources(shell,
                rs.getInt("claimedSlots"),
                rs.getInt("freeSlots"),
                rs.getInt("javaHeapSpaceUsageMB") * 1024L * 1024L,
                rs.getInt("dbConnectionCount"), hostResources);
    }


    private static void setParameters(final ExtendedPreparedStatement s, final FssResources resources) throws SQLException {
        s.setLong("fssRowId", resources.getFssDescriptor().getRowId());
        s.setInt("claimedSlots", resources.getClaimedSlots());
        s.setInt("freeSlots", resources.getFreeSlots());
        // Bytes are truncated to whole megabytes, so 1.5 MB is stored as 1.
        s.setInt("javaHeapSpaceUsageMB", (int) (resources.getJavaHeapSpaceUsage() / (1024 * 1024)));
        s.setDouble("dbConnectionCount", resources.getDbConnectionCount());
        // Each insert or update pushes expiry ten days (864,000,000 ms) past the transaction
        // start.
        s.setTimestamp("expiryTime", s.getConnection().getTransactionStartTime() + 10 * 24 * 60 * 60 * 1000L);
        final FssHostResources hostResources = resources.getHostResources();
        s.setDouble("cpuUsage", hostResources.getSystemCpuLoad());
        s.setInt("memoryUsageMB", (int) (hostResources.getMemorySize() / (1024 * 1024)));
        s.setInt("diskSpaceUsageMB", (int) (hostResources.getUsedSpace() / (1024 * 1024)));
    }
}
