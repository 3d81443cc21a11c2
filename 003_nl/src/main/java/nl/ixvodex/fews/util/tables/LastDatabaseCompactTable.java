/*
 * Keeps a one-row record of the last compaction of an embedded database: its start and end time
 * and its start and end size. The readers query the row directly and fall back to a default when
 * the table is empty. update first makes sure exactly one row exists and then overwrites it. Each
 * method opens its own connection and repeats the whole attempt whenever an
 * SQLRecoverableException is thrown, while any other SQLException goes to the caller.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

import org.apache.log4j.Logger;

public class LastDatabaseCompactTable {

    private static final Logger log = Logger.getLogger( LastDatabaseCompactTable.class );
    private final ExtendedDataSource dataSource;

    public LastDatabaseCompactTable( ExtendedDataSource dataSource ) {
        if( dataSource == null ) throw new IllegalArgumentException( "dataSource == null" );
        // Only an embedded data source is accepted, so a null or non-embedded one fails here at
        // construction rather than on the first query.
        if( !dataSource.isEmbedded() ) throw new IllegalArgumentException( "!dataSource.isEmbedded()" );
        this.dataSource = dataSource;
    }

    public long getEndSize() throws SQLException {
        // The loop runs until one full attempt completes. A recoverable failure is logged at debug
        // level and retried on a fresh connection, with no limit on the number of retries.
        while( true ) try {
            try( ExtendedConnection connection = dataSource.getConnection() ) {
                try( ExtendedStatement statement = connection.createStatement() ) {
                    try( ExtendedResultSet resultSet = statement.executeQuery( "SELECT endSize FROM LastDatabaseCompact" ) ) {
                        // An empty table yields 0, so a missing record reads the same as a
                        // recorded size of zero.
                        if( !resultSet.next() ) return 0;
                        return resultSet.getLong( 1 );
                    }
                }
            }
        } catch( SQLRecoverableException exception ) {
            if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + exception.getMessage() );
        }

    }

    public long getEndTime() throws SQLException {
        while( true ) try {
            try( ExtendedConnection connection = dataSource.getConnection() ) {
                try( ExtendedStatement statement = connection.createStatement() ) {
                    try( ExtendedResultSet resultSet = statement.executeQuery( "SELECT endTime FROM LastDatabaseCompact" ) ) {
                        // Long.MIN_VALUE marks that no compaction is recorded, and the same value
                        // is passed to getTimeStampAsMillis as its second argument.
                        if( !resultSet.next() ) return Long.MIN_VALUE;
                        return resultSet.getTimeStampAsMillis( 1, Long.MIN_VALUE );
                    }
                }
            }
        } catch( SQLRecoverableException exception ) {
            if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + exception.getMessage() );
        }
    }

    /**
     * Leaves the table with exactly one row. A count of 1 returns at once, a count of 0 inserts a
     * row of NULLs, and a count above 1 deletes every row and then inserts. For example, three
     * rows lead to an error log, a committed delete and a committed insert.
     */
    private void ensureSingleRow() throws SQLException {
        while( true ) try {
            try( ExtendedConnection connection = dataSource.getConnection() ) {
                int count = 0;
                try( ExtendedPreparedStatement statement = connection.prepareStatement( "SELECT COUNT(*) FROM LastDatabaseCompact" ) ) {
                    try( ExtendedResultSet resultSet = statement.executeQuery() ) {
                        boolean successful = resultSet.next();
                        assert successful;
                        count = resultSet.getInt( 1 );
                        if( count == 1 ) return;
                        if( count > 1 ) log.error( "Multiple rows found in LastDatabaseCompact" );
                    }
                }
                // Table is either empty or has more than one row
                if( count > 1 ) {
                    try( ExtendedPreparedStatement statement = connection.prepareStatement( "DELETE FROM LastDatabaseCompact" ) ) {
                        statement.execute();
                    }
                    // The delete is committed on its own, so a recoverable failure during the
                    // insert restarts the loop with a count of 0, and that pass only inserts.
                    connection.commit();
                }

                // store null values!
                try( ExtendedPreparedStatement statement = connection.prepareStatement( "INSERT INTO LastDatabaseCompact VALUES(NULL, NULL, NULL, NULL)" ) ) {
                    statement.execute();
                }
                // Commits so the row exists before update opens its own connection.
                connection.commit();
            }
            return;
        } catch( SQLRecoverableException exception ) {
            if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + exception.getMessage() );
        }
    }

    public void update( long startTime, long endTime, long startSize, long endSize ) throws SQLException {
        // This runs first because the UPDATE has no WHERE clause. On an empty table it would
        // change nothing, and with several rows it would change them all.
        ensureSingleRow();
        while( true ) try {
            try( ExtendedConnection connection = dataSource.getConnection() ) {
                try( ExtendedPreparedStatement statement = connection.prepareStatement( "UPDATE LastDatabaseCompact SET startTime=?, endTime=?, startSize=?, endSize=?" ) ) {
                    statement.setTimestamp( "startTime", startTime );
                    statement.setTimestamp( "endTime", endTime );
                    statement.setLong( "startSize", startSize );
                    statement.setLong( "endSize", endSize );
                    int count = statement.executeUpdate();
                    // ensureSingleRow has just left one row, so exactly one row is expected to
                    // change.
                    assert count == 1;
                    connection.commit();
                }
            }
            return;
        } catch( SQLRecoverableException exception ) {
            if( log.isDebugEnabled() ) log.debug( "Retry on SQLRecoverableException " + exception.getMessage() );
        }
    }
}
