/*
 * Stores and reads per-shell resource figures (slots, CPU, memory, disk, heap, connection count
 * and expiry time) in the FssResources table through an ExtendedDataSource. Insert and update
 * share setParameters, which binds each value by column name, converts byte counts down to whole
 * megabytes and stamps an expiry ten days after the transaction start. readRow does the reverse
 * and scales megabytes back to bytes. The read queries only see rows whose localModificationTime
 * lies less than five minutes before the current transaction start, and they map each fssRowId to
 * a descriptor from the given FssDescriptors, skipping rows that have no match.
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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

/**
 * Reads and writes the resources of the forecasting shells in the FssResources table.
 */
public final class FssResourcesTable {

    /**
     * Every method runs its SQL through this source, and the read methods use its local variant.
     */
    private final ExtendedDataSource dataSource;

    public FssResourcesTable( final ExtendedDataSource dataSource ) {
        this.dataSource = dataSource;
    }

    /**
     * Binds all columns through setParameters, including fssRowId and a fresh expiry time, then
     * commits the insert inside the execute callback.
     */
    public void insertInitialRow( final FssResources fssResources ) throws SQLException {
        dataSource.execute(
                "INSERT INTO FssResources (fssRowId, claimedSlots, freeSlots[, cpu], cpuUsage[, memoryMB], " +
                        "memoryUsageMB, javaHeapSpaceUsageMB[, diskSpaceMB], diskSpaceUsageMB, dbConnectionCount, " +
                        "expiryTime)",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    setParameters( stmt, fssResources );
                    FewsSqlUtils.commitInsert( stmt );
                }
        );
    }

    /**
     * Overwrites every resource column of the row that matches the descriptor's fssRowId and moves
     * its expiry to ten days after the transaction start.
     */
    public void updateResources( final FssResources fssResources ) throws SQLException {
        dataSource.execute(
                "UPDATE FssResources SET claimedSlots=?, freeSlots=?[, cpu=?], cpuUsage=?[, memoryMB=?], " +
                        "memoryUsageMB=?, javaHeapSpaceUsageMB=?[, diskSpaceMB=?], diskSpaceUsageMB=?, " +
                        "dbConnectionCount=?, expiryTime=? WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    setParameters( stmt, fssResources );
                    FewsSqlUtils.commitUpdate( stmt );
                }
        );
    }

    /**
     * Reads the stored expiry as epoch milliseconds; Long.MIN_VALUE is passed to parseSingleRow as
     * its fallback result.
     */
    public long getExpiryTime( final FssDescriptor fssDescriptor ) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                "SELECT expiryTime FROM FssResources WHERE fssRowId=?",
                stmt -> stmt.setLong( "fssRowId", fssDescriptor.getRowId() ),
                rs -> rs.getRequiredTimeStampAsMillis( "expiryTime" ), Long.MIN_VALUE
        );
    }

    /**
     * Only extends and never shortens: the WHERE clause leaves untouched any row whose expiry is
     * already at or past minimalExpiryTime.
     */
    public void ensureMinimalExpiryTime( final FssDescriptor fssDescriptor, final long minimalExpiryTime ) throws SQLException {
        dataSource.execute(
                "UPDATE FssResources SET expiryTime=? WHERE fssRowId=? AND expiryTime<?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    stmt.setLong( "fssRowId", fssDescriptor.getRowId() );
                    // The new expiry is one day (86,400,000 ms) beyond the requested minimum, so a
                    // minimum of 1,000,000 ms becomes 87,400,000 ms. A later call with any minimum
                    // up to that value leaves the row unchanged.
                    stmt.setTimestamp( "expiryTime", minimalExpiryTime + 24 * 60 * 60 * 1000L );
                    // The second expiryTime placeholder, the one in the WHERE comparison, is bound
                    // under the name expiryTime_2 and holds the minimum itself.
                    stmt.setTimestamp( "expiryTime_2", minimalExpiryTime );
                    FewsSqlUtils.tryCommitExecuteUpdate( stmt );
                }
        );
    }

    /**
     * Returns the resources of the recently modified rows whose fssRowId is known to
     * fssDescriptors; the map is empty when no row qualifies.
     */
    public Map<FssDescriptor, FssResources> getAll( final FssDescriptors fssDescriptors ) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, claimedSlots, freeSlots, cpu, cpuUsage"
                        + ", memoryMB, memoryUsageMB, javaHeapSpaceUsageMB"
                        + ", diskSpaceMB, diskSpaceUsageMB, dbConnectionCount FROM FssResources WHERE localModificationTime>?",
                stmt -> {
                    // The cut-off is five minutes (300,000 ms) before the transaction start, and
                    // rows not modified within that window are excluded.
                    stmt.setTimestamp( "localModificationTime", ObjectUtils.ignoreCloseable( stmt.getConnection() ).getTransactionStartTime() - 5 * 60 * 1000 );
                    stmt.setFetchSize( 0 );
                },
                rs -> {
                    final Map<FssDescriptor, FssResources> result = new HashMap<>();
                    rs.forEach( () -> {
                        final FssDescriptor fssDescriptor = fssDescriptors.get( rs.getLong( "fssRowId" ) );
                        // A row without a known descriptor is skipped, but its remaining columns
                        // are marked as used so that the row counts as fully read.
                        if (fssDescriptor == null)
                            rs.markColumnsUsed( "claimedSlots", "freeSlots", "cpu", "cpuUsage", "memoryMB", "memoryUsageMB"
                                    , "javaHeapSpaceUsageMB", "diskSpaceMB", "diskSpaceUsageMB", "dbConnectionCount" );
                        else
                            CollectionUtils.extend( result, fssDescriptor, readRow( fssDescriptor, rs ) );
                    } );
                    return result;
                }
        );
    }

    /**
     * Uses the same five-minute window as getAll, narrowed to rows with at least one claimed slot;
     * rows with an unknown fssRowId are dropped.
     */
    public Set<FssDescriptor> getForecastingShellsWithClaimedSlots( final FssDescriptors fssDescriptors ) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId"
                        + "  FROM FssResources WHERE localModificationTime>? AND claimedSlots > 0",
                stmt -> {
                    stmt.setTimestamp( "localModificationTime", ObjectUtils.ignoreCloseable( stmt.getConnection() ).getTransactionStartTime() - 5 * 60 * 1000 ); // max 5 mins old
                    stmt.setFetchSize( 0 );
                },
                rs -> {
                    final Set<FssDescriptor> result = new HashSet<>();
                    rs.forEach( () -> {
                        final FssDescriptor fssDescriptor = fssDescriptors.get( rs.getLong( "fssRowId" ) );
                        if (fssDescriptor == null) return;
                        CollectionUtils.extend( result, fssDescriptor );
                    } );
                    return result;
                }
        );
    }

    /**
     * The MB columns are multiplied by 1024L * 1024 in long arithmetic, so 4096 MB becomes
     * 4,294,967,296 bytes without int overflow.
     */
    private static FssResources readRow( final FssDescriptor fssDescriptor, final ExtendedResultSet rs ) throws SQLException {
        final FssHostResources hostResources = new FssHostResources(
                rs.getRequiredInt( "memoryMB" ) * 1024L * 1024,
                rs.getRequiredInt( "memoryUsageMB" ) * 1024L * 1024,
                rs.getRequiredInt( "diskSpaceMB" ) * 1024L * 1024,
                rs.getRequiredInt( "diskSpaceUsageMB" ) * 1024L * 1024,
                rs.getDouble( "cpu" ),
                rs.getDouble( "cpuUsage" )
        );
        return new FssResources(
                fssDescriptor,
                rs.getRequiredInt( "claimedSlots" ),
                rs.getRequiredInt( "freeSlots" ),
                rs.getRequiredInt( "javaHeapSpaceUsageMB" ) * 1024L * 1024,
                rs.getRequiredInt( "dbConnectionCount" ),
                hostResources
        );
    }

    /**
     * Shared by insert and update; each value is bound by its column name rather than by position.
     */
    private static void setParameters( final ExtendedPreparedStatement pstmt, final FssResources fssResources ) throws SQLException {
        pstmt.setLong( "fssRowId", fssResources.getFssDescriptor().getRowId() );
        pstmt.setInt( "claimedSlots", fssResources.getClaimedSlots() );
        pstmt.setInt( "freeSlots", fssResources.getFreeSlots() );
        // Byte counts are divided by 1024 * 1024 and cast to int, which truncates toward zero:
        // 1,572,864 bytes (1.5 MB) is stored as 1.
        pstmt.setInt( "javaHeapSpaceUsageMB", (int) (fssResources.getJavaHeapSpaceUsage() / (1024 * 1024)) );
        pstmt.setDouble( "dbConnectionCount", fssResources.getDbConnectionCount() );
        // Each write resets the expiry to ten days (864,000,000 ms) after the transaction start,
        // whatever the previous value was.
        pstmt.setTimestamp( "expiryTime"
                , ObjectUtils.ignoreCloseable( pstmt.getConnection() ).getTransactionStartTime() + 10 * 24 * 60 * 60 * 1000L );
        final FssHostResources hr = fssResources.getHostResources();
        pstmt.setDouble( "cpu", hr.getCpu() );
        pstmt.setDouble( "cpuUsage", hr.getSystemCpuLoad() );
        pstmt.setInt( "memoryMB", (int) (hr.getMemory() / (1024 * 1024)) );
        pstmt.setInt( "memoryUsageMB", (int) (hr.getUsedMemory() / (1024 * 1024)) );
        pstmt.setInt( "diskSpaceMB", (int) (hr.getDiskSpace() / (1024 * 1024)) );
        pstmt.setInt( "diskSpaceUsageMB", (int) (hr.getUsedDiskSpace() / (1024 * 1024)) );
    }

}
