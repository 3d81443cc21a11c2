/*
 * Stores and removes time series blobs in two places: temporary blobs live in per-activity random
 * access files held in three maps, and persistent blobs live as rows of the TimeSeries SQL table.
 * Temporary deletes are routed by blob or activity type to the matching map, while database work
 * runs inside loops that reopen a connection and start over on SQLRecoverableException. Corruption
 * analysis goes from a public entry point to a connection-based step, which first checks that the
 * local int id matches exactly one row and then passes that row on for analysis. The memory cache
 * and cache file are shared with the size estimate and the temporary-file delete helpers.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.MemoryResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage
 {
    private static final Logger log = Logger.getLogger( TimeSeriesTable.class );

    /**
     * Running total of bytes read from the database, reported by getTotalDatabaseReadBytes; being
     * atomic, it can be updated from several threads without a lock.
     */
    private final AtomicLong bytesRead = new AtomicLong( 0 );

    private final ExtendedDataSource dataSource;


        
        // Support for AnalyzeBlobCorruption only
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;


    /**
     * Keyed by system activity: this map holds blobs that are themselves temporary, while the two
     * maps below hold blobs of temporary IFD runs and SSD runs; deleteTemporary empties all three.
     */
    private final Map< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile > temporaryTimeSeriesFiles =
            new HashMap< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile >();
    private final Map< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile > ifdTimeSeriesFiles = new HashMap< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile >();
    private final Map< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile > ssdTimeSeriesFiles = new HashMap< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile >();

    /**
     * Consulted by getNonCachedTotalBlobSize so blobs already held in this file are not counted as
     * needing a database read.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Keyed by blob local int id and handed to every temporary-file delete helper together with
     * the file maps.
     */
    private final Cache< Integer, byte[][] > bytesMemoryCache;

    /**
     * Adds the first column of every row to res, so several queries can feed one set; a
     * recoverable failure is rethrown for the caller to retry, and other SQL errors are wrapped in
     * DataStoreException.
     */
    private static void findLocalIntIds( ExtendedPreparedStatement preparedStatement, IntSet res ) throws Exception {
        // Duplicates are only reported when the set started empty, because a failed add on a
        // prefilled set may just hit an id from an earlier query.
        boolean wasEmpty = res.isEmpty();

        try ( ExtendedResultSet resultSet = preparedStatement.executeQuery() ) {
            while (resultSet.next()) {
                int localIntId = resultSet.getInt( 1 );
                boolean successful = res.add( localIntId );
                if( !successful && wasEmpty )
                    resultSet.error( new SQLException( "Duplicate local int id found in database " + localIntId + ", delete local data store or renumber local int id column" ) );
            }
        }
        catch( SQLRecoverableException e ) {
            // Only a set this call filled is cleared, so a retry starts clean without losing ids
            // the caller supplied.
            if( wasEmpty ) res.clear();
            throw e;
        }
        catch( SQLException e ) {
            throw new DataStoreException( e );
        }
    }

    @Override public int[] deleteTemporaryTimeSeries( SystemActivityDescriptor systemActivityDescriptor )
    {
        return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
    }

    @Override public int[] deleteTemporary()
    {
        // Slots are filled in the order temporary, IFD, SSD, and the deleted ids from all three
        // are combined into one array.
        int[][] res = new int[ 3 ][];
        res[ 0 ] = TimeSeriesTempFileUtils.delete( temporaryTimeSeriesFiles.values(), bytesMemoryCache );
        res[ 1 ] = TimeSeriesTempFileUtils.delete( ifdTimeSeriesFiles.values(), bytesMemoryCache );
        res[ 2 ] = TimeSeriesTempFileUtils.delete( ssdTimeSeriesFiles.values(), bytesMemoryCache );
        return IntArrayUtils.join( res );
    }

    @Override public void deleteTemporary( IntSet localIntIdSet )
    {
        // Only the plain temporary map is searched here; IFD and SSD run files are left alone.
        TimeSeriesTempFileUtils.delete( temporaryTimeSeriesFiles, bytesMemoryCache, localIntIdSet );
    }

    @Override public void deleteTemporaryRun( SystemActivityDescriptor systemActivityDescriptor )
    {
        // Precondition: only temporary activities may be deleted this way, because persistent runs
        // have no temporary files.
        Arguments.require.isTrue( systemActivityDescriptor.isTemporary() );
        TimeSeriesTempFileUtils.delete( temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache );
        // Any type other than IFD falls to the SSD map.
        Map< SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files =
                systemActivityDescriptor.getType() == SystemActivityType.IFD ? ifdTimeSeriesFiles : ssdTimeSeriesFiles;
        TimeSeriesTempFileUtils.delete(files, systemActivityDescriptor, bytesMemoryCache);
    }

    /**
     * Deletes one row set per creator run and modifier pair in a single batch; after a recoverable
     * failure the loop opens a new connection and adds every pair again from the first, while any
     * other SQL error is logged at debug level and ignored.
     */
    @Override public void delete( ModifierDescriptor[] modifierDescriptors )
    {
        for( ; ; )
            try ( ExtendedConnection connection = dataSource.getConnection();
                  ExtendedPreparedStatement statement = connection.prepareStatement( "DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?" ) ) {

                for( ModifierDescriptor modifierDescriptor : modifierDescriptors ) {
                    statement.setString( "creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId() );
                    statement.setString( "modifierId", TextUtils.toString( modifierDescriptor.getModifierId() ) );
                    statement.addBatch();
                    // Sends the batch early once its buffer fills, so a long descriptor array does
                    // not pile up; the final executeBatch sends what is left.
                    statement.executeBatchWhenBufferFull();
                }

                statement.executeBatch();
                // The deletes only take effect once this commit runs.
                connection.commit();
                break;
            }
            catch( SQLRecoverableException e ) {
                // retry on SQLRecoverableException
                if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage() );
            }
            catch( SQLException e ) {
                if( log.isDebugEnabled() ) log.debug( e.getMessage(), e );
                return;
            }
    }

    /**
     * While a full-scan connection is set, it is reused; a recoverable failure on it drops the
     * connection and returns without retrying, so later calls take pooled connections from the
     * retry loop below.
     */
    @Override public void analyzeBlobCorruption( TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes, Exception exception, ReentrantLock lock )
    {
        if( fullScanAnalyseBlobCorruptionConnection != null ) {
            try {
                analyzeBlobCorruption( blob, timeSeriesGroup, bytes, exception, fullScanAnalyseBlobCorruptionConnection, lock );
            }
            catch( SQLRecoverableException e ) {
                fullScanAnalyseBlobCorruptionConnection = null;
            }
            return;
        }
        for( ; ; )
            try ( ExtendedConnection connection = dataSource.getConnection() ) {
                analyzeBlobCorruption( blob, timeSeriesGroup, bytes, exception, connection, lock );
                break;
            }
            catch( SQLRecoverableException e ) {
                // retry on SQLRecoverableException
                if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage() );
            }
            catch( Exception e ) {
                log.error( e.getMessage(), e );
                break;
            }
    }
        
    /**
     * A live result set lends its statement's connection; a MemoryResultSet does not, so a new
     * connection is taken with retry. Null group and bytes skip the in-memory byte comparison.
     */
    private void analyseBlobCorruption ( ExtendedResultSet resultSet, TimeSeriesBlob blob, Exception exception, ReentrantLock lock ) throws SQLException
    {
        if ( !(resultSet instanceof MemoryResultSet) ) {
            analyzeBlobCorruption( blob, null, null, exception, resultSet.getStatement().getConnection(), lock );
            return;
        }
        for ( ; ; )
            try ( ExtendedConnection connection = dataSource.getConnection() ) {
                analyzeBlobCorruption( blob, null, null, exception, connection, lock );
                break;
            }
            catch ( SQLRecoverableException e ) {
                // retry on SQLRecoverableException
                if ( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage() );
            }
    }

    private void analyzeBlobCorruption( TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes, Exception exception, ExtendedConnection connection, ReentrantLock lock )
            throws SQLRecoverableException
    {
        // Precondition: interruptions must not be reported as corruption.
        Arguments.require.not( ExceptionUtils.isInterruption( ExceptionUtils.getDeepestCause( exception ) ) );
        // A negative local int id means the blob has no database row, so only in-memory checks and
        // logging happen; a saved blob that is not temporary logs nothing here.
        if( blob.getLocalIntId() < 0 ) {
            if( timeSeriesGroup != null ) {
                byte[] blobBytes = blob.getBytes( blob.getIndex( timeSeriesGroup ) );
                // If the bytes in memory differ from the bytes that failed to decode, the failure
                // cannot be blamed on the stored blob, so analysis stops.
                if( blobBytes != null && !Arrays.equals( blobBytes, bytes ) ) {
                    log.error( "Blob " + blob + " passed bytes are not the same as in memory" );
                    return;
                }
            }
            if( !blob.isSaved() ) {
                if( log.isEnabledFor( Level.ERROR ) )
                    log.error( "Failed to unmarshall unsaved blob " + blob + "  " + exception.getMessage(), exception );
            }
            else {
                if( blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary() ) {
                    if( log.isEnabledFor( Level.ERROR ) )
                        log.error( "Failed to unmarshall saved temporary blob " + blob + "  " + exception.getMessage(), exception );
                }
            }
            return;
        }
        try {
            // Validation first makes sure exactly one row exists, which the assert on the query
            // below relies on.
            boolean valid = validateDuplicateLocalIntId( blob, exception, connection );
            if( !valid ) return;

            try ( ExtendedPreparedStatement preparedStatement = connection.prepareStatement( "SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob FROM TimeSeries WHERE localIntId = ?" ) ) {
                preparedStatement.setInt( "localIntId", blob.getLocalIntId() );
                try ( ExtendedResultSet resultSet = preparedStatement.executeQuery() ) {
                    boolean hasRow = resultSet.next();
                    assert hasRow;
                    analyzeBlobCorruption( blob, timeSeriesGroup, bytes, resultSet, exception, lock );
                }
            }
        }
        catch( SQLRecoverableException e ) {
            // Rethrown so the caller's retry loop gets a new connection; every other failure is
            // only logged.
            throw e;
        }
        catch( Exception e ) {
            log.error( e.getMessage(), e );
        }
    }

    /**
     * Returns true only when exactly one row carries the blob's local int id; for example a count
     * of 2 logs that 2 blobs share the id and returns false, and a count of 0 logs the blob as not
     * found.
     */
    private static boolean validateDuplicateLocalIntId( TimeSeriesBlob blob, Exception exception, ExtendedConnection connection ) throws SQLException {
        try ( ExtendedPreparedStatement preparedStatement = connection.prepareStatement( "SELECT COUNT(*) FROM TimeSeries WHERE localIntId = ?" ) ) {
            preparedStatement.setInt( "localIntId", blob.getLocalIntId() );
            try ( ExtendedResultSet resultSet = preparedStatement.executeQuery() ) {
                boolean hasRow = resultSet.next();
                assert hasRow;
                int count = resultSet.getInt( 1 );
                if( count > 1 ) {
                    log.error( "Local int id of blob " + blob + " is not unique, " + count + " blobs share the same local int id " + blob.getLocalIntId() );
                    return false;
                }
                else if( count == 0 ) {
                    log.error( "Blob not found " + blob + ' ' + exception, exception );
                    return false;
                }
            }
        }
        return true;
    }

    @Override public void delete( TimeSeriesBlob blob )
    {
        // Temporary blobs, blobs of temporary IFD activities and SSD blobs (asserted to be
        // temporary) are removed from their file maps and never reach the database.
        if( blob.isTemporary() ) {
            TimeSeriesTempFileUtils.deleteBlob( temporaryTimeSeriesFiles, blob );
            return;
        }
        else if( blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()  ) {
            TimeSeriesTempFileUtils.deleteBlob( ifdTimeSeriesFiles, blob );
            return;
        }
        else if( blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD ) {
            assert blob.getSystemActivityDescriptor().isTemporary();
            TimeSeriesTempFileUtils.deleteBlob( ssdTimeSeriesFiles, blob );
            return;
        }

        // A read-only data source silently skips the row delete.
        if( dataSource.isReadOnly() ) {
            return;
        }
        for( ; ; )
            try ( ExtendedConnection connection = dataSource.getConnection() ) {

                try ( ExtendedPreparedStatement deleteStatement = connection.prepareStatement( "DELETE FROM TimeSeries WHERE localIntId = ?" ) ) {
                    deleteStatement.setInt( "localIntId", blob.getLocalIntId() );
                    int count = deleteStatement.executeUpdate();
                    // A count other than one is logged but the delete is still committed, so with
                    // shared ids every matching row is removed.
                    if( count == 0 )
                        log.error( "Can not delete " + blob );
                    if( count > 1 )
                        log.error( "Multiple blobs deleted, multiple blobs share the same local int id " + blob );
                    connection.commit();
                }

                break;
            }
            catch( SQLRecoverableException e ) {
                // retry on SQLRecoverableException
                if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage() );
            }
            catch( Exception e ) {
                log.error( e.getMessage(), e );
                break;
            }
    }

    @Override  public Period getSupportedTimeStampPeriod()
    {
        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override public long getTotalDatabaseReadBytes()
    {
        return bytesRead.get();
    }

    /**
     * Sums the sizes of blobs that would have to be read from the database: saved, not loaded, not
     * temporary, and in neither the cache file nor the memory cache. For example, blobs of size
     * 10, 20 and 30, where the 20 one is loaded, give 40.
     */
    @Override public long getNonCachedTotalBlobSize( TimeSeriesBlob[] blobs, ReentrantLock lock ) {
        long res = 0;
        for( TimeSeriesBlob blob : blobs ) {
            if( blob.isSaved() && blob.getLoadCounter( lock ) <= 0 && !blob.isTemporary() &&
                    !directDatabaseAndArchiveIntegrationCacheFile.isCached( blob ) && bytesMemoryCache.get( blob.getLocalIntId() ) == null )
            {
                res += blob.getSize();
            }
        }
        return res;
    }

    @Override public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity( SystemActivityDescriptors systemActivityDescriptors ) throws DataStoreException {
        for( ; ; ) {
            // The map is rebuilt on each attempt so a retry does not keep rows from a failed pass.
            Map< SystemActivityDescriptor, Long> res = new HashMap<>();
            try ( ExtendedConnection connection = dataSource.getConnection();
                  ExtendedPreparedStatement statement = connection.prepareStatement( "SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId" );
                  ExtendedResultSet resultSet = statement.executeQuery() ) {
                while( resultSet.next() ) {

                    String decoratedTaskRunId = resultSet.getString( 1 );
                    // Stored run ids may carry decoration; it is removed so the lookup uses the
                    // plain task run id.
                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId( decoratedTaskRunId );

                    SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get( taskRunId );
                    if( systemActivityDescriptor == null ) {
                        // Only an embedded database treats an unknown run as a constraint problem;
                        // otherwise the row is skipped.
                        if( !dataSource.isEmbedded() )
                            continue;
                        resultSet.error( new SQLException( "Can not find SystemActivity for taskRunId:" + taskRunId + ", Problem with constraints in database" ) );
                        continue;
                    }

                    long creationTime = resultSet.getTimeStampAsMillis( 2 );
                    // If two decorated ids reduce to the same activity, the later row replaces the
                    // earlier value.
                    res.put( systemActivityDescriptor, creationTime );
                }
                return res;
            }
            catch( SQLRecoverableException e ) {
                // retry on SQLRecoverableException
                if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + e.getMessage() );
            }
            catch( SQLException e ) {
                // Non-recoverable SQL errors end the loop and are wrapped with the original
                // message.
                throw new DataStoreException( e.getMessage(), e );
            }
        }
    }
}
