/*
 * Reads every row of the FewsSessions table and returns one FewsSessionsData per session (address,
 * user, session id). Only rows whose last request falls within the past hour are kept, and among
 * duplicates the one chosen by shouldReplace survives. The whole read restarts with a new
 * connection and an empty map whenever a SQLRecoverableException occurs. The result follows the
 * order in which each session's kept row was last put into the map.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class FewsSessionsTable
{
	private static final Logger log = Logger.getLogger(FewsSessionsTable.class);
	/**
	 * 3,600,000 ms.
	 */
	private static final long LAST_REQUEST_TIME_LIMIT = 3600 * 1000;// 1 hour
	private final ExtendedDataSource dataSource;

	public FewsSessionsTable(ExtendedDataSource dataSource)
	{
		if(dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	public FewsSessionsData[] getUsersLoggedIn() throws SQLException
	{
		// Leaves only by returning or by a non-recoverable exception; a recoverable one starts the
		// read over, so rows from a partial read are never mixed in.
		for(;;)
		{
			try
			{
				// retrieve all data from the table
				// if multiple rows exist for one combination of ocAddress, sessionMcId, userId consider only the latest one
				Map<FewsSessionsData, FewsSessionsData> latestSessions = new LinkedHashMap<FewsSessionsData, FewsSessionsData>();
				try(ExtendedConnection connection = dataSource.getConnection())
				{
					try(ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT lastRequestTime, taskRunId, ocAddress, userId, sessionMcId, logInTime FROM FewsSessions"))
					{
						try(ExtendedResultSet resultSet = statement.executeQuery())
						{
							while(resultSet.next())
								try
								{
									final FewsSessionsData fewsSessionsData = readRow(resultSet);
									if(fewsSessionsData == null)
										continue;
									// Removing first moves the kept entry to the end of the
									// LinkedHashMap, and it makes put store the new key object; a
									// put alone would keep the old key and its old position.
									FewsSessionsData existing = latestSessions.remove(fewsSessionsData); // remove it from the collection in order to place last data to the end of collection
									// For example, an existing row with lastRequestTime 1000 and a
									// new one with 2000 keeps the new row.
									if(existing == null || fewsSessionsData.shouldReplace(existing))
										latestSessions.put(fewsSessionsData, fewsSessionsData);
									else
										latestSessions.put(existing, existing);
								}
								catch(SQLRecoverableException e)
								{
									// Rethrown so the outer loop retries the whole read; any other
									// exception is passed to resultSet.error and the loop goes on
									// to the next row unless that call throws.
									throw e;
								}
								catch(Exception e)
								{
									resultSet.error(e);
								}
						}
					}
				}
				return latestSessions.values().toArray(new FewsSessionsData[latestSessions.size()]);
			}
			catch(SQLRecoverableException e)
			{
				if(log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			}
		}
	}

	private static FewsSessionsData readRow(ExtendedResultSet resultSet) throws SQLException
	{
		// Long.MIN_VALUE is the default passed in; a row that yields it is skipped.
		final long lastRequestTime = resultSet.getTimeStampAsMillis("lastRequestTime", Long.MIN_VALUE);
		if(lastRequestTime == Long.MIN_VALUE)
			return null;
		// For example, with the current time at 10,000,000 the cutoff is 6,400,000, so a row at
		// 6,000,000 returns null.
		if(lastRequestTime < System.currentTimeMillis() - LAST_REQUEST_TIME_LIMIT) // last request is older than limit, row should be skipped
			return null;

		final String taskRunId = resultSet.getString("taskRunId");
		final String ocAddress = resultSet.getString("ocAddress");
		final String userId = resultSet.getString("userId");
		final String sessionMcId = resultSet.getString("sessionMcId");
		final long logInTime = resultSet.getTimeStampAsMillis("logInTime", Long.MIN_VALUE);

		// A null string column makes the constructor throw IllegalArgumentException, which reaches
		// the per-row catch in getUsersLoggedIn.
		return new FewsSessionsData(taskRunId, ocAddress, userId, sessionMcId, logInTime, lastRequestTime);
	}
}
