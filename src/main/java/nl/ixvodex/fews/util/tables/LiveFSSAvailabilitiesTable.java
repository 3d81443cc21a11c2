/*
 * Reads LiveFSSAvailabilities through a data source, either as a count of live entries for one
 * controller or as a full list of rows. Both queries retry on a fresh connection whenever an
 * SQLRecoverableException is thrown and let any other SQLException through. Rows whose id equals
 * TARGET_SYNCH are dropped from the list, and a row counts as alive exactly when its queue length
 * is not null.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class LiveFSSAvailabilitiesTable {

	private static final Logger log = Logger.getLogger(LiveFSSAvailabilitiesTable.class);

	/**
	 * Id of rows that readRow turns into null so that they are left out of the list.
	 */
	public static final String TARGET_SYNCH = "*synch";

	private final ExtendedDataSource dataSource;

	public LiveFSSAvailabilitiesTable(ExtendedDataSource dataSource) {
		if (dataSource == null) { throw new IllegalArgumentException("dataSource == null"); }
		this.dataSource = dataSource;
	}

	public int getLiveFSSCount(String mcId) throws SQLException {
		// retry until successful
		while (true) {
			try {
				// acquire connection
				try (ExtendedConnection c = dataSource.getConnection()) {

					// Counts rows for the given controller whose id does not start with '*' and
					// whose queue length is set, which matches the alive rule used by readRow.
					try (ExtendedPreparedStatement s = c.prepareStatement(
						"SELECT COUNT(*) FROM LiveFSSAvailabilities " +
							"WHERE mcId = ? AND fssId NOT LIKE '*%' AND queueLength IS NOT NULL")) {
						s.setString(1, mcId);


						try (ResultSet resultSet = s.executeQuery()) {
							if (resultSet.next()) {
								return resultSet.getInt(1);
							}
							else {
								// COUNT(*) gives one row, so an empty result is reported as a
								// plain, non-recoverable SQLException that ends the retry loop.
								throw new SQLException();
							}
						}
					}
				}
			}
			catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on " + SQLRecoverableException.class.getSimpleName() + " " + e.getMessage());
				}
			}
		}
	}

	public LiveFSSAvailabilitiesData[] getLiveFSSAvailabilities() throws SQLException {
		// retry until successful
		while (true) {
			try {
				List<LiveFSSAvailabilitiesData> res = new ArrayList<>();
				// acquire connection
				try (ExtendedConnection c = dataSource.getConnection()) {
					// acquire statement
					try (ExtendedPreparedStatement s = c.prepareStatement("SELECT fssId, mcId, queueLength FROM LiveFSSAvailabilities")) {
						// acquire result set
						try (ExtendedResultSet rs = s.executeQuery()) {
							// while any more results
							while (rs.next()) {
								try {
									// read and add record
									LiveFSSAvailabilitiesData liveFSSAvailabilitiesData = readRow(rs);
									if (liveFSSAvailabilitiesData == null) continue;
									res.add(liveFSSAvailabilitiesData);
								}
								catch (SQLRecoverableException e) {
									throw e;
								}
								catch (Exception e) {
									// Any failing row that is not a recoverable failure is passed
									// to the result set, and the loop moves on to the next row.
									rs.error(e);
								}
							}
						}
					}
				}
				// return results as array in required order
				return res.toArray(new LiveFSSAvailabilitiesData[res.size()]);
			}
			catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on " + SQLRecoverableException.class.getSimpleName() + " " + e.getMessage());
				}
			}
		}
	}

	private static LiveFSSAvailabilitiesData readRow(ResultSet r) throws SQLException {
		String fssId = r.getString("fssId");
		if (fssId.equals(TARGET_SYNCH)) { return null; }
		String mcId = r.getString("mcId");
		// getInt gives 0 for a null queueLength, and wasNull then marks the entry as not alive.
		int queueLength = r.getInt("queueLength");
		return new LiveFSSAvailabilitiesData(mcId,fssId, !r.wasNull(),queueLength);
	}
}
