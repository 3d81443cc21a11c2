/*
 * Deletes a PurgeTimes row by its PurgeTimeId through the data source and commits. The whole
 * connect-delete-commit sequence is retried whenever a recoverable SQL error occurs.
 */
package nl.ixvodex.fews.system.purge;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class PurgeTimesTable
{
  private static final Logger log = Logger.getLogger(PurgeTimesTable.class);

  public static final String PROFILE_PURGE_MARKED_RECORDS = "PURGE_MARKED_RECORDS";

  private final ExtendedDataSource dataSource;

  /**
   * A null data source is rejected up front, so later calls can use the field without checks.
   */
  public PurgeTimesTable(final ExtendedDataSource dataSource) throws SQLException
  {
    if (dataSource == null)
      throw new IllegalArgumentException("dataSource == null");
    this.dataSource = dataSource;
  }

  public void deleteLastPurgeDate(final String profileId) throws SQLException
  {
    // Each pass opens a fresh connection. A SQLRecoverableException from any step restarts the
    // loop with no limit or delay, while any other SQLException propagates to the caller.
    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {

          final ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM PurgeTimes WHERE PurgeTimeId = ?");
          try
          {
            statement.setString(1, profileId);
            final int count = statement.executeUpdate();
            // Exactly one matching row is expected, but this is checked only when assertions are
            // enabled; otherwise a count of zero is accepted.
            assert count == 1;
          }
          finally
          {
            statement.close();
          }

          connection.commit();
        }
        finally
        {
          connection.close();
        }

        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
    }
  }
}
