/*
 * Maintains the CurrentModuleInstanceRuns table, which maps each decorated module instance id to
 * the task run that is current for it. scanCurrents reads rows changed since the previous scan and
 * reports their modification time through the scan callback. setCurrents writes the current rows
 * for saved module runs, and delete removes them. Partitioned runs get one row per partition, with
 * both ids decorated by partition number and count. setCurrents writes only partitions that have a
 * matching ModuleInstanceRuns row.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

class ObsoleteCurrentModuleRunsTable
{
    private static final Logger log = Logger.getLogger( ObsoleteCurrentModuleRunsTable.class );

    private final ExtendedDataSource dataSource;
    /**
     * Scan time passed to the last completed scanCurrents; together with the tolerance it sets the
     * start of the next incremental query.
     */
    private long lastScanTime = DateUtils.YEAR1900;

    ObsoleteCurrentModuleRunsTable( ExtendedDataSource dataSource )
    {
        Arguments.require.notNull( dataSource );
        this.dataSource = dataSource;
    }

    void scanCurrents( final TaskRunDescriptorsStorage.ScanCallBack callback, final SystemActivityDescriptors descriptors, final long lastScanTime, final boolean fullScan ) throws Exception
    {
        // Full scans start at YEAR1900; otherwise the window reaches back by the tolerance. For
        // example, a last scan at 10000 ms with 2000 ms tolerance reads rows from 8000, so some
        // rows may be reported again.
        dataSource.getLocal().executeQuery( "SELECT modificationTime, taskRunId FROM CurrentModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?",
                statement -> statement.setTimestamp( 1, fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis() ),
                set -> set.forEach( set::error, () -> scanRow( set, callback, descriptors ) )
        );
        // Stored only after the query returns, so a scan that throws retries from the old start.
        this.lastScanTime = lastScanTime;
    }

    /**
     * A NULL taskRunId throws, and scanCurrents' forEach hands that to set::error. Rows whose
     * activity is unknown, or whose descriptor the callback does not return, are skipped silently.
     */
    private static void scanRow( ExtendedResultSet set, TaskRunDescriptorsStorage.ScanCallBack callback, SystemActivityDescriptors descriptors ) throws SQLException, DataStoreException
    {
        long modificationTime = set.getTimeStampAsMillis( "modificationTime" );
        String decoratedTaskRunId = set.getString( "taskRunId" );
        if( decoratedTaskRunId == null ) throw new DataStoreException( "taskRunId is NULL" );
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId( decoratedTaskRunId );
        SystemActivityDescriptor systemActivityDescriptor = descriptors.get( taskRunId );
        if( systemActivityDescriptor == null ) return;
        TaskRunDescriptor taskRunDescriptor = callback.get( systemActivityDescriptor );
        if( taskRunDescriptor == null ) return;
        // The partition comes from the decorated id. The status passed on is the descriptor's own
        // status for that partition, so the new value reported is the modification time.
        int partition = TaskRunIdDecorationUtils.getPartition( decoratedTaskRunId, taskRunId );
        callback.updateStatus( taskRunDescriptor, partition, taskRunDescriptor.getStatus( partition ),
                taskRunDescriptor.getCompletionTime(), modificationTime );
    }

    void setCurrents( ModuleRunDescriptor[] moduleRunDescriptors ) throws Exception
    {
        // Precondition: no descriptor is temporary and each one is saved.
        Arguments.require.notForEach( ModuleRunDescriptor::isTemporary, moduleRunDescriptors )
                .isTrueForEach( ModuleRunDescriptor::isSaved, moduleRunDescriptors );
        dataSource.getLocal().execute( connection ->
        {
            for( ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors )
            {
                assert !moduleRunDescriptor.isTemporary();
                final TaskRunDescriptor descriptor = moduleRunDescriptor.getTaskRunDescriptor();
                String taskRunId = descriptor.getId();
                String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                String ensembleId = moduleRunDescriptor.getEnsembleId();
                // Non-partitioned runs get one row, keyed by the undecorated task run id and a
                // module instance id decorated with qualifier -1 and count 0.
                if( !descriptor.getSystemActivityDescriptor().isPartitionedRun() )
                    updateOrInsert( taskRunId, ModuleInstanceIdDecorationUtils.decorate( moduleInstanceIdOrPrefixedGroupId, ensembleId, -1, 0 ),
                            descriptor.getExpiryTime(), connection );
                else if( FssPartitionedRun.isPartitioned() && descriptor.getTaskDescriptor().getEncodedPartitionSequence() == null ) // the partitioned model is creating or editing the currents
                {
                    assert descriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
                    // A partitioned process writes only its own partition, and only when that
                    // partition's module run exists in ModuleInstanceRuns. A missing one is
                    // skipped without error, unlike in the branch below.
                    String partitionTaskRunId = TaskRunIdDecorationUtils.decorate( taskRunId, FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount() );
                    String partitionModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(  moduleInstanceIdOrPrefixedGroupId, ensembleId, FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount() );
                    if( moduleRunExists( partitionTaskRunId, partitionModuleInstanceId, connection ) )
                        updateOrInsert( partitionTaskRunId, partitionModuleInstanceId, descriptor.getExpiryTime(), connection );
                }
                else // the regular model is creating or editing the currents
                {
                    // The regular model walks partitions 1 to partitionCount and upserts each one
                    // that has a module run. For example, with 3 partitions and runs for 1 and 3
                    // it writes two rows; with no runs found, or a count of 0, it throws.
                    boolean existMrd = false;
                    int partitionCount = descriptor.getSystemActivityDescriptor().getPartitionCount();
                    for( int p = 1; p <= partitionCount; ++p )
                    {
                        String partitionTaskRunId = TaskRunIdDecorationUtils.decorate( taskRunId, p, partitionCount );
                        String partitionModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(  moduleInstanceIdOrPrefixedGroupId, ensembleId, p, partitionCount );
                        if( moduleRunExists( partitionTaskRunId, partitionModuleInstanceId, connection ) )
                        {
                            existMrd = true;
                            updateOrInsert( partitionTaskRunId, partitionModuleInstanceId, descriptor.getExpiryTime(), connection );
                        }
                    }
                    if( !existMrd ) throw new DataStoreException( "Module run " + moduleRunDescriptor + " does not exist" );
                }
            }
            // One commit covers all descriptors, so an exception for a later descriptor means
            // earlier rows are not committed by this call.
            FewsSqlUtils.commit( connection, "CurrentModuleInstanceRuns" );
        } );
    }

    private static void updateOrInsert( String taskRunId, String moduleInstanceId, long expiryTime, ExtendedConnection dataSource ) throws SQLException
    {
        // Decorated ids longer than 64 in UTF length are rejected before any SQL runs.
        if( TextUtils.getUtfLen( moduleInstanceId ) > 64 ) throw new SQLException( moduleInstanceId + " is too long" );

        // The UPDATE matches on moduleInstanceId alone, so it replaces whichever task run was
        // current for that id. The update callback returns tryExecuteUpdate's result, which upsert
        // uses to decide whether the INSERT runs.
        dataSource.upsert(
                "UPDATE CurrentModuleInstanceRuns SET taskRunId=?, [expiryTime=?] WHERE moduleInstanceId = ?",
                o ->
                {
                    o.setString(    "moduleInstanceId", moduleInstanceId );
                    o.setString(    "taskRunId",        taskRunId );
                    o.setTimestamp( "expiryTime",       expiryTime );
                    return FewsSqlUtils.tryExecuteUpdate( o );
                },
                "INSERT INTO CurrentModuleInstanceRuns (taskRunId, moduleInstanceId[, expiryTime])",
                o ->
                {
                    o.setString(    "moduleInstanceId", moduleInstanceId );
                    o.setString(    "taskRunId",        taskRunId );
                    o.setTimestamp( "expiryTime",       expiryTime );
                    FewsSqlUtils.executeInsert( o );
                }
        );
    }

    /**
     * Returns true when at least one ModuleInstanceRuns row has both ids, as ResultSet::next
     * reports whether a first row exists.
     */
    private static boolean moduleRunExists( String taskRunId, String moduleInstanceId, ExtendedConnection dataSource ) throws SQLException
    {
        return dataSource.parse( "SELECT 1  FROM ModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?", o ->
        {
            o.setString( "taskRunId", taskRunId );
            o.setString( "moduleInstanceId", moduleInstanceId );
        }, ResultSet::next);
    }

    public void delete( ModuleRunDescriptor[] runsToDelete ) throws Exception
    {
        dataSource.execute( "DELETE FROM CurrentModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?", ( c, o ) ->
        {
            // Only current, non-temporary runs have rows here; all others are ignored.
            for( ModuleRunDescriptor moduleRunDescriptor : runsToDelete )
              if( moduleRunDescriptor.isCurrent() && !moduleRunDescriptor.isTemporary() )
                {
                    final TaskRunDescriptor descriptor = moduleRunDescriptor.getTaskRunDescriptor();
                    final SystemActivityDescriptor systemActivityDescriptor = descriptor.getSystemActivityDescriptor();

                    int partitionCount = systemActivityDescriptor.getPartitionCount();
                    // The limit is at least 1. A partition count of 0 gives one delete with
                    // qualifier -1, while a count of 4 gives four deletes with qualifiers 1 to 4.
                    int limit = Math.max( 1, partitionCount );
                    for( int p = 1; p <= limit; ++p )
                    {
                        String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                        String ensembleId = moduleRunDescriptor.getEnsembleId();
                        int qualifier = partitionCount >= 1 ? p : -1;
                        // The task run id is taken from the system activity descriptor and
                        // decorated with the same qualifier as the module instance id.
                        o.setString( "taskRunId", TaskRunIdDecorationUtils.decorate( systemActivityDescriptor.getId(), qualifier, partitionCount ) );
                        String moduleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, qualifier, partitionCount);
                        assert TextUtils.getUtfLen( moduleInstanceId ) <= 64;
                        o.setString( "moduleInstanceId", moduleInstanceId );
                        int count = o.executeUpdate();
                        // Finding nothing is logged only for the non-partitioned delete, because
                        // setCurrents may leave a partition without a row. More than one deleted
                        // row means the key was not unique.
                        if( count==0 && qualifier==-1 ) log.error( "Can not delete " + moduleRunDescriptor );
                        if( count>1 ) log.error( "Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same primary key" + moduleRunDescriptor );
                    }

                    // Each module run's deletes are committed before the next run is handled.
                    FewsSqlUtils.commit( o );
                }
            } );
    }
}
