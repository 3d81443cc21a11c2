/*
 * Reads and adds rows of the Forecasts table, keyed by task run id, through connections taken from
 * the data source for each call. Every method retries its whole unit of work, including a fresh
 * connection, for as long as a SQLRecoverableException is thrown; any other SQLException ends the
 * call. addForecast first calls isForecastAvailable, and
 * copyForecastsFromCurrentModuleInstanceRuns calls addForecast for each missing task run, so each
 * of these steps uses its own connection.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

public class ForecastsTable {
	private static final Logger log = Logger.getLogger(ForecastsTable.class);
	private final ExtendedDataSource dataSource;

	public ForecastsTable(ExtendedDataSource dataSource) {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/**
	 * Returns true when the count of Forecasts rows whose taskRunId matches the argument under
	 * LIKE is above zero.
	 */
	public boolean isForecastAvailable(String taskRunId) throws SQLException {
		if (taskRunId == null || taskRunId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument taskRunId.");

		// retry as long as the database reports a recoverable error
		for (;;) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM Forecasts WHERE taskRunId LIKE ?");
					try {
						statement.setString(1, taskRunId);
						ResultSet resultSet = statement.executeQuery();
						try {
							boolean hasRow = resultSet.next();
							// COUNT(*) normally yields one row; a plain SQLException is not
							// recoverable, so it leaves the retry loop instead of repeating.
							if (!hasRow) throw new SQLException();
							int count = resultSet.getInt(1);
							return count > 0;
						} finally {
							resultSet.close();
						}
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException "+e.getMessage());
			}
		}
	}

	public String[] getAllForecasts() throws SQLException {
		// retry as long as the database reports a recoverable error
		for (;;) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM Forecasts");
					try {
						// SqlUtils.getStringColumn runs the query and returns its taskRunId
						// values, so only the statement and connection need closing here.
						return SqlUtils.getStringColumn(statement);
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException "+e.getMessage());
			}
		}
	}

	/**
	 * Adds a forecast for every task run in CurrentModuleInstanceRuns that is not yet present in Forecasts.
	 */
	public void copyForecastsFromCurrentModuleInstanceRuns() throws SQLException {
		// retry as long as the database reports a recoverable error
		for (;;) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("SELECT DISTINCT taskRunId FROM CurrentModuleInstanceRuns AS cmir " +
						"WHERE NOT EXISTS (SELECT 1 FROM Forecasts AS mir WHERE mir.taskRunId = cmir.taskRunId)");
					try {
						ResultSet resultSet = statement.executeQuery();
						try {
							// Each addForecast call opens its own connection while this result set
							// is still open. If this loop is retried after some inserts,
							// addForecast skips task runs that were already added.
							while (resultSet.next()) {
								String taskRunId = resultSet.getString("taskRunId");
								addForecast(taskRunId);
							}
						} finally {
							resultSet.close();
						}
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException "+e.getMessage());
			}
		}
	}

	public void addForecast(String taskRunId) throws SQLException {
		if (taskRunId == null || taskRunId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument taskRunId.");
		// Makes the method a no-op for a task run already present, so repeated calls and retries
		// of the caller do not add a second row.
		if (isForecastAvailable(taskRunId))
			return;

		// retry as long as the database reports a recoverable error
		for (;;) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement insertStatement = connection.prepareStatement(
						"INSERT INTO Forecasts (expiryTime, localAvailableTime, taskRunId) VALUES (?, ?, ?)");
					try {
						long now = System.currentTimeMillis();
						// The L suffix keeps the product in long: 30*24*3600*1000 = 2,592,000,000,
						// which is above Integer.MAX_VALUE.
						long expiryTime = now + 30L*24*3600*1000; // plus 30 days
						// Parameters are bound by column name rather than by position in the
						// VALUES list.
						insertStatement.setString("taskRunId", taskRunId);
						insertStatement.setTimestamp("expiryTime", expiryTime);
						insertStatement.setTimestamp("localAvailableTime", now);
						insertStatement.executeUpdate();
						// The insert is committed explicitly before the connection is closed.
						connection.commit();
					} finally {
						insertStatement.close();
					}
				} finally {
					connection.close();
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException "+e.getMessage());
			}
		}
	}

}
