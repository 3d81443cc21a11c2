/*
 * Maintains the Forecasts table of task run ids, each with an expiry time and a local available
 * time. addForecast inserts an id only when isForecastAvailable finds no row for it, setting the
 * expiry 30 days ahead. copyForecastsFromCurrentModuleInstanceRuns feeds addForecast with each id
 * that is in CurrentModuleInstanceRuns but not yet in Forecasts. getAllForecasts hands its query
 * to TableStorageUtils.getTaskRunIds. Each method opens and closes its own connection, and
 * SQLExceptions go to the caller.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class ForecastsTable
{
    private static final Logger log = Logger.getLogger(ForecastsTable.class);
    /**
     * 30 * 24 * 3600 * 1000 = 2,592,000,000, which is above the int maximum of 2,147,483,647; the
     * L suffix makes the whole product long so it does not wrap.
     */
    private static final long EXPIRY_TIME_SPAN_MILLIS = 30L * 24 * 3600 * 1000; // 30 days

    private final ExtendedDataSource dataSource;

    public ForecastsTable(ExtendedDataSource dataSource) throws SQLException
    {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");

        this.dataSource = dataSource;
    }

    /**
     * The id is matched exactly, so '%' and '_' in taskRunId are plain characters.
     */
    public boolean isForecastAvailable(String taskRunId) throws SQLException
    {
        // Null and empty ids are rejected before any connection is taken.
        if (taskRunId == null || taskRunId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument taskRunId.");

        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            final ExtendedPreparedStatement statement =
                    connection.prepareStatement("SELECT COUNT(*) FROM Forecasts WHERE taskRunId = ?");
            try
            {
                statement.setString(1, taskRunId);
                ResultSet resultSet = statement.executeQuery();
                try
                {
                    boolean hasRow = resultSet.next();
                    // COUNT(*) without GROUP BY yields one row even when nothing matches, so a
                    // missing row is treated as an SQL failure.
                    if (!hasRow)
                        throw new SQLException();
                    int count = resultSet.getInt(1);
                    return count > 0;
                }
                finally
                {
                    resultSet.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    public String[] getAllForecasts() throws SQLException
    {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM Forecasts");
            try
            {
                // The statement is closed here after getTaskRunIds returns, and then the
                // connection.
                return TableStorageUtils.getTaskRunIds(statement);
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }


    public void copyForecastsFromCurrentModuleInstanceRuns() throws SQLException
    {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            // NOT EXISTS keeps only ids that are absent from Forecasts, and DISTINCT lists each
            // such id once.
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT DISTINCT taskRunId FROM CurrentModuleInstanceRuns AS cmir " +
                    "WHERE NOT EXISTS (SELECT 1 FROM Forecasts AS mir WHERE mir.taskRunId = cmir.taskRunId)");
            try
            {
                final ResultSet resultSet = statement.executeQuery();
                try
                {
                    while (resultSet.next())
                    {
                        final String taskRunId = resultSet.getString("taskRunId");
                        // addForecast opens a second connection for each id while this result set
                        // is still open, and it repeats the presence check before inserting.
                        addForecast(taskRunId);
                    }
                }
                finally
                {
                    resultSet.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    public void addForecast(String taskRunId) throws SQLException
    {
        if (taskRunId == null || taskRunId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument taskRunId.");
        // An id that is already present is left as it is; its expiry time is not extended.
        if (isForecastAvailable(taskRunId))
            return;
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            // The whole table is selected only to obtain an updatable result set whose insert row
            // accepts the new values; setMaxRows(1) limits how many rows the query returns.
            final ExtendedPreparedStatement statement =
                    connection.prepareStatement("SELECT * FROM Forecasts",
                            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try
            {
                statement.setMaxRows(1);
                final long now = System.currentTimeMillis();
                // For example, now = 1,000,000,000 ms gives an expiry of 3,592,000,000 ms.
                long expiryTime = now + EXPIRY_TIME_SPAN_MILLIS;
                final ExtendedResultSet resultSet = statement.executeQuery();
                try
                {
                    resultSet.moveToInsertRow();
                    resultSet.updateString("taskRunId", taskRunId);
                    resultSet.updateTimestamp("expiryTime", expiryTime);
                    resultSet.updateTimestamp("localAvailableTime", now);
                    resultSet.insertRow();
                }
                finally
                {
                    resultSet.close();
                }
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }
}
