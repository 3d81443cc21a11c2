/*
 * Lists the sessions in the FewsSessions table whose last request falls within the past hour.
 * getUsersLoggedIn reads every row; readRow drops rows with no or stale last request time and
 * builds a FewsSessionsData for the rest. A row that throws is passed to resultSet.error and
 * skipped, while failures in the connection or the query itself propagate as SQLException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class FewsSessionsTable
{
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long LAST_REQUEST_TIME_LIMIT = 60 * 60 * 1000; //1 hour
    private final ExtendedDataSource dataSource;

    public FewsSessionsTable(ExtendedDataSource dataSource) throws SQLException
    {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    public FewsSessionsData[] getUsersLoggedIn() throws SQLException
    {
        final List<FewsSessionsData> res = new ArrayList<FewsSessionsData>();
        // Obtained outside the try, so if getConnection throws there is nothing to close and the
        // SQLException goes straight to the caller.
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM FewsSessions");
            try
            {
                final ExtendedResultSet resultSet = statement.executeQuery();
                try
                {
                    while (resultSet.next())
                    {
                        try
                        {
                            final FewsSessionsData entry = readRow(resultSet);
                            if (entry == null)
                                continue;
                            res.add(entry);
                        }
                        catch (Exception e)
                        {
                            // This also covers the IllegalArgumentException from FewsSessionsData
                            // for a null column; the row is skipped and the remaining rows are
                            // still returned.
                            resultSet.error(e);
                        }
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
        return res.toArray(new FewsSessionsData[res.size()]);
    }

    private FewsSessionsData readRow(ExtendedResultSet resultSet) throws SQLException
    {
        // Long.MIN_VALUE is the value returned for an empty column and cannot be a real time, so
        // such rows are skipped.
        long lastRequestTime = resultSet.getTimeStampAsMillis("lastRequestTime", Long.MIN_VALUE);
        if (lastRequestTime == Long.MIN_VALUE)
            return null;
        // With now = 10,000,000 ms the cutoff is 6,400,000: a last request at 6,399,999 is
        // dropped, while one at 6,400,000 is kept.
        if (lastRequestTime < System.currentTimeMillis() - LAST_REQUEST_TIME_LIMIT)
            return null;
        final String taskRunId = resultSet.getString("taskRunId");
        final String ocAddress = resultSet.getString("ocAddress");
        final String userId = resultSet.getString("userId");
        final String sessionMcId = resultSet.getString("sessionMcId");
        // An empty login time reaches FewsSessionsData as Long.MIN_VALUE rather than failing the
        // row.
        final long logInTime = resultSet.getTimeStampAsMillis("logInTime", Long.MIN_VALUE);
        FewsSessionsData entry = new FewsSessionsData(taskRunId,ocAddress,
                userId, sessionMcId, logInTime,lastRequestTime);
        return entry;
    }
}
