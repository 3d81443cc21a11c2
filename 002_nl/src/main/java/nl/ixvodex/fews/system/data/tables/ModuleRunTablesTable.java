/*
 * Stores the files of module run tables: those of temporary task runs go to a local temporary
 * file, and all others go as blobs into the ModuleRunTables database table. continueScan pulls
 * rows changed since the previous scan and turns them into ModuleRunTable objects. forEach replays
 * every stored table to a callback and checks that the caller's index holds the database rows.
 * addAll writes new tables, createInputStream reads a file back from whichever store holds it, and
 * updateExpiryTime and deleteTemporaryRun change or drop stored entries. When the table is judged
 * absent, the scan and check paths skip the database and only the temporary file is used.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Objects;
import java.util.function.BiConsumer;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.ModuleRunTables;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.log4j.Logger;

public class ModuleRunTablesTable implements ModuleRunTablesStorage
{
    private static final Logger log = Logger.getLogger( ModuleRunTablesTable.class );

    /**
     * Fixed at construction; checkKeysAndIndices, continueScan and forEach return early or empty
     * when it is false.
     */
    private final boolean tableExists;
    private final ExtendedDataSource dataSource;
    /**
     * Set by readRow when a row names a task run that cannot be resolved. It forces the next
     * continueScan to read again even if the table modification time has not moved, so such rows
     * are retried.
     */
    private boolean lastScanForeignKeyMissing = false;

    private final Committer committer;
    private final TemporaryRandomAccessFile<ModuleRunTable> temporaryModuleRunTablesFile = new TemporaryRandomAccessFile<>( "fewsTempModuleRuntTables" );
    /**
     * Scan time handed to the last completed continueScan; forEach derives its visibility
     * threshold from it.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last scan; while it stays unchanged, continueScan can
     * skip the query.
     */
    private long modificationTime = DateUtils.YEAR1900;

    ModuleRunTablesTable( ExtendedDataSource dataSource ) throws Exception
    {
        Arguments.require.notNull( dataSource );
        this.dataSource = dataSource;
        committer = new Committer( "ModuleRunTables", "taskRunId", "fileId" );

        // An embedded, writable local database counts as having the table. Otherwise the table or
        // view must exist and carry the fileBlob column, so a schema without blob storage is
        // treated as absent.
        tableExists = ( dataSource.getLocal().isEmbedded() && !dataSource.getLocal().isReadOnly() )
                || dataSource.getLocal().tableOrViewExists( "ModuleRunTables" ) && dataSource.getLocal().getTableMetaData( "ModuleRunTables" ).containsColumn( "fileBlob" );

        if( !tableExists )
        {
            log.error( "Central database not upgraded to 2015.01" );
        }
    }

    public void checkKeysAndIndices() throws SQLException
    {
        if( !tableExists ) return;
        FewsSqlUtils.checkPrimaryKey( dataSource, "ModuleRunTables", "taskRunId", "fileId" );
        FewsSqlUtils.checkIndex(      dataSource, "ModuleRunTables", true, "globalRowId" );
        FewsSqlUtils.checkIndex(      dataSource, "ModuleRunTables", false, "localModificationTime" );
        FewsSqlUtils.checkIndex(      dataSource, "ModuleRunTables", false, "expiryTime" );
        FewsSqlUtils.checkForConflictingIndex( dataSource, "ModuleRunTables", "synchLevel");
        FewsSqlUtils.checkForeignKey( dataSource, "ModuleRunTables", "TaskRuns", "taskRunId" );
    }

    @Override
    public ModuleRunTable[] continueScan( final TaskRunDescriptors descriptors, final ModuleRunDescriptors moduleRunDescriptors, long lastScanTime, boolean fullScan ) throws Exception
    {
        if( !tableExists ) return ModuleRunTable.clasz.emptyArray();

        final var tableModificationTime = dataSource.getLocal().getTableModificationTime( "ModuleRunTables" );

        // A rescan runs only when a previous scan left rows unresolved, the table has been
        // modified since, or a full scan is asked for; otherwise an empty array is returned.
        if( lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullScan )
        {
            // Cleared before reading so that readRow can raise it again for rows that are still
            // unresolved.
            lastScanForeignKeyMissing = false;
            // Reads back from the previous scan time minus the tolerance. For example, a previous
            // scan at 10000 ms with 2000 ms tolerance starts at 8000, so rows between 8000 and
            // 10000 may be returned again.
            long startTime = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            final var tables = dataSource.getLocal(). parse( FewsSqlUtils.decorateSqlWithTimeSpan( 
                    "SELECT fileId, name, taskRunId, moduleInstanceId, creationTime, expiryTime, [localModificationTime][localAvailableTime] FROM ModuleRunTables WHERE [localModificationTime][localAvailableTime]>=?",  startTime ),
                    statement -> statement.setTimestamp( 1, startTime ),
                    set ->                   set.toArray( ModuleRunTable.clasz, set::error, () -> readRow( set, descriptors, lastScanTime - dataSource.getLocal().getToleranceMillis() ), Objects :: nonNull )
            );
            
            // Stored only after the query returns, so a scan that throws repeats from the same
            // start time.
            this.lastScanTime = lastScanTime;
            modificationTime = tableModificationTime;
            return tables;
        }

        return ModuleRunTable.clasz.emptyArray();
    }

    /**
     * Builds one table from the current row. It returns null, dropped by continueScan's nonNull
     * filter, when the task run cannot be resolved against descriptors at scanTime, and flags the
     * miss for the next scan.
     */
    private ModuleRunTable readRow( ExtendedResultSet set, TaskRunDescriptors descriptors, long scanTime ) throws SQLException
    {
        int fileId = set.getInt( "fileId" );
        String name = set.getString( "name" );
        String moduleInstanceId = set.getString( "moduleInstanceId" );
        long creationTime = set.getTimeStampAsMillis( "creationTime" );
        // Long.MAX_VALUE is passed as the fallback for expiryTime here, whereas forEach passes
        // YEAR3000 for the same column.
        long expiryTime = set.getTimeStampAsMillis( "expiryTime", Long.MAX_VALUE );
        final TaskRunDescriptor descriptor = TableUtils.readTaskRunDescriptor( set, descriptors, scanTime );
        if( descriptor == null )
        {
            lastScanForeignKeyMissing = true;
            return null;
        }

        return new ModuleRunTable( descriptor, moduleInstanceId, fileId, name, creationTime, expiryTime, this );
    }

    /**
     * Returns true at the first table whose task run is not temporary; an empty array yields
     * false.
     */
    private static boolean hasNonTemporaryTables( ModuleRunTable[] moduleRunTables )
    {
        for( ModuleRunTable rt : moduleRunTables )
        {
            if( !rt.getTaskRunDescriptor().isTemporary() )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addAll( ModuleRunTable[] tables ) throws Exception
    {
        // All tables must share one task run descriptor, so the array is either wholly temporary
        // or wholly not. That lets the early return below cover every case, and an empty array
        // returns before tables[0] is read for the commit.
        Arguments.require.allEquals( tables, ModuleRunTable::getTaskRunDescriptor );
        addTemporary( tables );
        if (! hasNonTemporaryTables( tables )) return;
        // The named parameters set in setParameters match this column list; creationTime is not
        // listed and is passed per row to addInsertBatch instead.
        dataSource.execute( "INSERT INTO ModuleRunTables (taskRunId, fileId, moduleInstanceId, name, fileBlob, synchLevel, expiryTime)", statement -> {
            for( ModuleRunTable reportRow : tables )
            {
                setParameters( statement, reportRow );
                FewsSqlUtils.addInsertBatch( statement, reportRow.getCreationTime() );
            }
            // All rows go in one batch. The committer then commits and downloads under the task
            // run id decorated with this process's partition.
            statement.executeBatch();
            committer.commitAndDownload( statement, tables[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId( FssPartitionedRun.getPartition() ) );
        } );
    }

    private void addTemporary( ModuleRunTable[] tables ) throws Exception
    {
        for( ModuleRunTable rt: tables )
        {
            if( rt.getTaskRunDescriptor().isTemporary() )
            {
                // Only tables of temporary runs are written, keyed by the table object that
                // createInputStream later passes back to read them.
                temporaryModuleRunTablesFile.write( rt, rt.createInputStream() );
            }
        }
    }

    private static void setParameters( ExtendedPreparedStatement statement, ModuleRunTable moduleRunTable ) throws Exception
    {
        final TaskRunDescriptor descriptor = moduleRunTable.getTaskRunDescriptor();
        if( log.isDebugEnabled() ) log.debug( "Add ReportRow:" + moduleRunTable);
        statement.setString(    "taskRunId" , descriptor.getId() );
        statement.setInt(       "fileId", moduleRunTable.getFileId() );
        statement.setString(    "moduleInstanceId", moduleRunTable.getModuleInstanceId() );
        statement.setString(    "name", moduleRunTable.getName() );
        // The blob content comes from getUnsavedBlob, and synchLevel is always written as 0.
        statement.setBlob(      "fileBlob", moduleRunTable.getUnsavedBlob() );
        statement.setInt(       "synchLevel", 0 );
        statement.setTimestamp( "expiryTime", moduleRunTable.getExpiryTime() );
    }

    @Override
    public InputStream createInputStream( ModuleRunTable moduleRunTable ) throws Exception
    {
        final TaskRunDescriptor descriptor = moduleRunTable.getTaskRunDescriptor();
        // Temporary runs are not inserted by addAll, so their content comes from the temporary
        // file. Other files are streamed from the blob found by the primary key taskRunId and
        // fileId.
        if( descriptor.isTemporary() )
        {
            return temporaryModuleRunTablesFile.read( moduleRunTable );
        }
        return dataSource.getLocal().getBlobInputStream(
                "SELECT fileBlob FROM ModuleRunTables WHERE taskRunId=? AND fileId=?",
                statement ->
                {
                    statement.setString( "taskRunId", descriptor.getId() );
                    statement.setInt( "fileId", moduleRunTable.getFileId() );
                }
        );
    }

    public void close()
    {
    }

    @Override
    public boolean forEach( final ModuleRunTables tables, final TaskRunDescriptors descriptors,
            final BiConsumer<ModuleRunTable,Long> callback, boolean verbose, boolean lastScan ) throws Exception
    {
        // Temporary tables are reported first, with expiry YEAR3000, even when the database table
        // is absent.
        temporaryModuleRunTablesFile.forEach( mt -> callback.accept( mt, DateUtils.YEAR3000 ) );

        if( !tableExists ) return true;

        if( verbose ) log.info( "Validate module run tables index started" );
        return dataSource.getLocal().parse( "SELECT taskRunId, fileId, expiryTime, [localModificationTime][localAvailableTime] FROM ModuleRunTables", set ->
        {
            // Rows that the next continueScan would still pick up, judged against this threshold,
            // are not yet expected in the index. With lastScan the threshold becomes
            // Long.MAX_VALUE instead of the last scan time minus tolerance.
            final long continueScanTime = lastScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int missingCount = 0, totalCount = 0;
            String firstMissingTaskRunId = null;
            int firstMissingFileId = -1;

            while( set.next() )
            {
                try
                {
                    // Stored ids may carry decoration, so only the plain task run id is looked up;
                    // rows of unknown task runs are skipped and not counted.
                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId( set.getString( "taskRunId" ) );
                    final TaskRunDescriptor descriptor = descriptors.get( taskRunId );
                    if( descriptor != null )
                    {
                        int fileId = set.getInt( "fileId" );
                        final ModuleRunTable moduleRunTable = tables.get( descriptor, fileId );
                        long expiryTime = set.getTimeStampAsMillis( "expiryTime", DateUtils.YEAR3000 );
                        FewsSqlUtils.markLocalModificationTimeUsed( set );

                        // A row counts toward the total when the index holds it or when the next
                        // continueScan would not bring it. Only such absent rows are reported as
                        // missing.
                        if( moduleRunTable != null || !FewsSqlUtils.isVisibleOnNextContinueScan( set, continueScanTime ) )
                        {
                            totalCount++;
                            if( moduleRunTable != null )
                            {
                                callback.accept( moduleRunTable, expiryTime );
                            }
                            else
                            {
                                missingCount++;

                                if( firstMissingTaskRunId == null )
                                {
                                    firstMissingTaskRunId = taskRunId;
                                    firstMissingFileId = fileId;
                                }
                            }
                        }
                    }
                }
                catch( Exception e )
                {
                    // A failing row is handed to the result set's error handler, and the loop goes
                    // on with the next row.
                    set.error( e );
                }
            }

            // Returns true only if no counted row was missing; otherwise it logs the count with
            // the first missing task run id and file id, and returns false.
            if( missingCount == 0 )
            {
                if( verbose && log.isInfoEnabled() ) log.info( "All " + totalCount + " module run tables are available in the index" );
                return true;
            }
            log.error( "DataStore.Error: " + missingCount + " of " + totalCount + " database module run tables are missing in the index (first missing "+ firstMissingTaskRunId + ' ' + firstMissingFileId + ')' );
            return false;
        });
    }

    @Override
    public void deleteTemporaryRun( final TaskRunDescriptorSelection selection )
    {
        // Only the temporary file is touched; database rows of the selected runs stay.
        temporaryModuleRunTablesFile.remove( mt -> selection.contains( mt.getTaskRunDescriptor() ) );
    }

    @Override
    public void updateExpiryTime( final TaskRunDescriptor descriptor, final long expiryTime ) throws Exception
    {
        // The update is run and committed once per decorated form of the task run id, so rows
        // stored under any of those forms are reached.
        descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated( taskRunId -> dataSource.execute( "UPDATE ModuleRunTables SET expiryTime = ? WHERE taskRunId = ?", o ->
        {
            o.setTimestamp( "expiryTime", expiryTime );
            o.setString( "taskRunId", taskRunId );
            committer.tryCommitUpdateAndDownload( o, taskRunId );
        }));
    }
}
