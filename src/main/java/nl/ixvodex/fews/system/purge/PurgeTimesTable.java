package nl.ixvodex.fews.system.purge;

import java.sql.SQLException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

/**
 * Interface to PurgeTimes table.
 */
public class PurgeTimesTable
{
    // static constants

    public static final String PROFILE_PURGE_MARKED_RECORDS = "PURGE_MARKED_RECORDS";

    // fields

    private final ExtendedDataSource dataSource;    // never null

    /**
     * Creates a new PurgeTimesTable  instance.
     *
     * @param dataSource the data source
     * @throws IllegalArgumentException if argument dataSource equals null
     */
    public PurgeTimesTable(ExtendedDataSource dataSource) throws SQLException
    {
        // The field is documented as never null, and the methods below use it without checking.
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");

        this.dataSource = dataSource;
    }

    /**
     * Deletes the PurgeTime record for specified profile.
     *
     * @param profileId the id of the profile to be deleted
     * @throws java.sql.SQLException if something goes wrong with the sql
     */
    public void deleteLastPurgeDate(final String profileId) throws SQLException
    {
        ExtendedConnection extendedConnection = dataSource.getConnection();

        try
        {
            // PurgeTimeId holds the profile id, for example PROFILE_PURGE_MARKED_RECORDS. If no
            // row matches, nothing is deleted and no error occurs.
            ExtendedPreparedStatement sql = extendedConnection.prepareStatement( "DELETE FROM PurgeTimes " +
                                                                                 "WHERE PurgeTimeId = ?" );

            try
            {
                sql.setString( 1, profileId );
                sql.execute();
            }
            finally
            {
                // The statement is closed before the connection. The nested finally blocks close
                // the connection even when preparing or executing the statement throws.
                sql.close();
            }
        }
        finally
        {
            extendedConnection.close();
        }
    }

}// end PurgeTimesTable class
