/*
 * Counts the rows of the TaskRuns table that have a given status, through two static methods: one
 * for pending runs and one for running runs. Each attempt opens its own connection, and
 * try-with-resources closes it. A method loops until its query returns a count or an SQLException
 * that is not recoverable escapes to the caller.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class TaskRunsTableUtils
{
    private static final Logger log = Logger.getLogger(TaskRunsTableUtils.class);

    /**
     * Status codes bound into the LIKE clause of the two count queries.
     */
    public static final String TASK_RUN_STATUS_RUNNING = "R";
    public static final String TASK_RUN_STATUS_PENDING = "P";

    /**
     * Only static methods, so the class is never instantiated.
     */
    private TaskRunsTableUtils()
    {
    }

    /**
     * Counts task runs whose status is "P"; LIKE without wildcards matches only that exact value.
     * On SQLRecoverableException it retries forever with a fresh connection and no delay. Any
     * other SQLException propagates to the caller.
     */
    public static int countDispatchedForecasts(final ExtendedDataSource dataSource) throws SQLException
    {
        // The loop ends only by returning or by an exception other than SQLRecoverableException.
        while (true)
        {
            // The catch below covers getConnection, prepareStatement and executeQuery alike, and
            // the connection, statement and result set are all closed before the next attempt.
            try (final ExtendedConnection connection = dataSource.getConnection())
            {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM TaskRuns WHERE taskRunStatus LIKE ?"))
                {
                    statement.setString(1, TASK_RUN_STATUS_PENDING);

                    try (final ResultSet resultSet = statement.executeQuery())
                    {
                        if (resultSet.next())
                        {
                            return resultSet.getInt(1);
                        }
                        // A COUNT(*) query without GROUP BY yields one row. If none comes back, a
                        // plain SQLException, which is not recoverable, ends the loop and reaches
                        // the caller.
                        throw new SQLException();
                    }
                }
            }
            catch (SQLRecoverableException e)
            {
                // The guard avoids building the message string when debug logging is off.
                if (log.isDebugEnabled())
                {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            }
        }
    }

    /**
     * Counts status "R", with the same endless retry on SQLRecoverableException.
     */
    public static int countRunningForecasts(final ExtendedDataSource dataSource) throws SQLException
    {
        while (true)
        {
            try (final ExtendedConnection connection = dataSource.getConnection())
            {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM TaskRuns WHERE taskRunStatus LIKE ?"))
                {
                    // Only the bound status differs from countDispatchedForecasts; the query,
                    // retry and error handling are the same.
                    statement.setString(1, TASK_RUN_STATUS_RUNNING);

                    try (final ResultSet resultSet = statement.executeQuery())
                    {
                        if (resultSet.next())
                        {
                            return resultSet.getInt(1);
                        }
                        // As in countDispatchedForecasts, an empty result escapes the retry loop
                        // as a plain SQLException.
                        throw new SQLException();
                    }
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            }
        }
    }

}
