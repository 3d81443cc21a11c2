/*
 * Reads controller availability rows from LiveMCAvailabilities and answers status questions about
 * them. getLiveMCAvailabilities loads each row through readRow. On a non-embedded database it then
 * replaces the entry for the instance named in Sequences with one whose alive flag comes from the
 * listener metric. checkMCStatus builds on that list, and the two static metric checks read
 * LiveSystemMetrics through a connection that the caller supplies and closes.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class LiveMCAvailabilitiesTable {

	private static final Logger log = Logger.getLogger(LiveMCAvailabilitiesTable.class);

	private final ExtendedDataSource dataSource;

	public LiveMCAvailabilitiesTable(ExtendedDataSource dataSource) {
		if (dataSource == null) { throw new IllegalArgumentException("dataSource == null"); }
		this.dataSource = dataSource;
	}

	/**
	 * Loops until one full read succeeds. An SQLRecoverableException from the connection, the
	 * query or a single row drops the partial list and starts over, while any other SQLException
	 * leaves the method.
	 */
	public LiveMCAvailabilitiesData[] getLiveMCAvailabilities() throws SQLException {
		// retry until successful
		while (true) {
			try {
				List<LiveMCAvailabilitiesData> res = new ArrayList<>();
				// acquire connection
				try (ExtendedConnection c = dataSource.getConnection()) {
					// acquire statement
					try (ExtendedPreparedStatement s = c.prepareStatement("SELECT mcId, isFailover FROM LiveMCAvailabilities")) {
						// acquire result set
						try (ExtendedResultSet rs = s.executeQuery()) {
							// while any more results
							while (rs.next()) {
								try {
									// read and add record
									LiveMCAvailabilitiesData liveMCAvailabilitiesData = readRow(rs);
									if (liveMCAvailabilitiesData == null) continue;
									res.add(liveMCAvailabilitiesData);
								}
								catch (SQLRecoverableException e) {
									throw e;
								}
								catch (Exception e) {
									// Other failures, such as a failover value the data
									// constructor rejects, are handed to the result set instead of
									// ending the read.
									rs.error(e);
								}
							}
						}
					}

					// For a non-embedded database, replace the entry of the own instance (if any) by one whose
					// alive status is derived from the OC listener metric, keeping its failover flag
					if (!dataSource.isEmbedded()) {
						String ownMcId = getOwnMcId(c);
						if (ownMcId != null) {
							boolean alive = isOcListenerAlive(c);
							boolean failover = false;
							// Only the first entry with the own id is removed; its failover flag
							// is kept and the rebuilt entry is appended at the end of the list.
							for (int i = 0, n = res.size(); i < n; ++i) {
								LiveMCAvailabilitiesData data = res.get(i);
								if (TextUtils.equals(data.getMcId(), ownMcId)) {
									failover = data.isFailover();
									res.remove(i);
									break;
								}
							}
							LiveMCAvailabilitiesData ownData = new LiveMCAvailabilitiesData(ownMcId, alive, failover ? 1 : 0);
							res.add(ownData);
						}
					}
				}
				// return results as array in required order
				return res.toArray(new LiveMCAvailabilitiesData[res.size()]);
			}
			catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on " + SQLRecoverableException.class.getSimpleName() + " " + e.getMessage());
				}
			}
		}
	}

	public static boolean isOcListenerAlive(ExtendedConnection connection) throws SQLException {
		try (ExtendedPreparedStatement s = connection.prepareStatement(
			"SELECT metricValue, metricTime FROM LiveSystemMetrics WHERE metricId =?")) {
			s.setString("metricId", "OCL.Listener");

			try (ExtendedResultSet resultSet = s.executeQuery()) {
				if (resultSet.next()) {
					// A metric written more than 60000 ms ago counts as stale. If metricTime is 90
					// s old, the result is false whatever the value; if it is 10 s old, the result
					// is true only when metricValue equals 1.
					long checkTime = System.currentTimeMillis() - 60000;
					long mcMetricTime = resultSet.getTimeStampAsMillis("metricTime");
					return mcMetricTime < checkTime ? false : resultSet.getFloat("metricValue") == 1;
				}
				else {
					// No metric row at all is treated as alive.
					return true;
				}
			}
		}
	}

	public static boolean isMetricFailure(ExtendedConnection connection) throws SQLException {
		try (ExtendedPreparedStatement s = connection.prepareStatement(
			"SELECT metricValue, metricTime FROM LiveSystemMetrics WHERE metricId =?")) {
			// Uses the same staleness rule as isOcListenerAlive, and the same true result for a
			// missing row, on the IsFailure metric.
			s.setString("metricId", "IsFailure");

			try (ExtendedResultSet resultSet = s.executeQuery()) {
				if (resultSet.next()) {
					long checkTime = System.currentTimeMillis() - 60000;
					long mcMetricTime = resultSet.getTimeStampAsMillis("metricTime");
					return mcMetricTime < checkTime ? false : resultSet.getFloat("metricValue") == 1;
				}
				else {
					return true;
				}
			}
		}
	}

	private static String getOwnMcId(ExtendedConnection connection) throws SQLException {
		try (ExtendedPreparedStatement s = connection.prepareStatement("SELECT mcId FROM Sequences")) {
			try (ResultSet resultSet = s.executeQuery()) {
				// Only the first row of Sequences is used; an empty table gives null, which skips
				// the own-instance override.
				return resultSet.next() ? resultSet.getString("mcId") : null;
			}
		}
	}

	private static LiveMCAvailabilitiesData readRow(ResultSet r) throws SQLException {
		String mcId = r.getString("mcId");
		// A null isFailover reads as 0, so that row is not alive and not failover; any non-null
		// value marks the row alive.
		int isFailover=r.getInt("isFailover");
		return new LiveMCAvailabilitiesData(mcId, !r.wasNull(),isFailover);
	}

	/**
	 * Returns 1 when the matching entry is not alive and 2 when it is alive but marked failover.
	 * Returns 0 when it is alive and not failover, when no entry has the id, or when the read
	 * throws an SQLException.
	 */
	public int checkMCStatus(String runningMCId) {
		try {
			LiveMCAvailabilitiesData[] mcAvailabilities = this.getLiveMCAvailabilities();
			for (LiveMCAvailabilitiesData mcAvailability : mcAvailabilities) {
				if (TextUtils.equals(mcAvailability.getMcId(), runningMCId)) {
					if (!mcAvailability.isAlive()) {
						return 1;
					}
					if (mcAvailability.isFailover()) {
						return 2;
					}
				}
			}
			return 0;
		}
		catch (SQLException e) {
			return 0;
		}
	}
}
