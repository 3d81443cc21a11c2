/*
 * Stores and reads the latest synchronization time for each activity in the SynchTimes table. The
 * profileId column holds the master controller id and the profile id joined by a colon, and
 * synchId holds the activity id. setLastSynchTime first reads the current row, then inserts or
 * updates it, all while this instance's lock is held. Every database call runs in a loop that
 * opens a fresh connection each attempt and retries after SQLRecoverableException, while any other
 * SQLException ends the call.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.Date;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

/**
 * Manages last synch times for forecasts. For each synchronizied activity of a forecast, the latest synchronization time is stored in the database.
 * A key in the table is a mcId:profileId:SynchronizationActivity where mcId is the id of a master controller in a cluster, profileId an id of a forecasting shell profile
 * and SynchronizationActivity the name of a synch activity.
 */
public final class SynchTimesTable
{
	private static final Logger log = Logger.getLogger(SynchTimesTable.class);
	/**
	 * Supplies a new connection for every attempt; never null, since the constructor rejects null.
	 */
	private final ExtendedDataSource dataSource;

	public SynchTimesTable(ExtendedDataSource dataSource)
	{
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	/**
	 * Gets last synch time for a channel.
	 * @param activityId id of a channel
	 * @return last update timestamp
	 */
	public synchronized Date getLastSynchTime(final String activityId) throws SQLException
	{
		if (activityId == null || activityId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument channelId.");

		// Loops until the query completes. A SQLRecoverableException drops the connection and
		// starts over with a new one, with no limit on attempts, while other SQLExceptions leave
		// the method.
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("SELECT synchTime FROM SynchTimes WHERE synchId = ?")) {
						// Matches on synchId alone, so rows of any master controller and profile
						// qualify; with no ORDER BY, which row comes first is up to the database.
						statement.setString("synchId", activityId);
						try (ResultSet resultSet = statement.executeQuery()) {
							if (!resultSet.next()) {
								return null;
							}
							Timestamp synchTime = resultSet.getTimestamp("synchTime");
							if (synchTime != null) {
								// Timestamp extends Date, so the value is returned as is; a
								// missing row and a null column both give null.
								return synchTime;
							}
							return null;
						}
					}
				}
			} catch (SQLRecoverableException e) {
				// Only the message is logged, at debug level, before the next attempt.
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Gets last synch time for a forecasting shell profile and a channel.
	 * @param mcId id of a cluster master controller
	 * @param profileId id of a forecasting shell profile
	 * @param activityId id of a synchronization channel
	 * @return last update timestamp
	 */
	public synchronized Date getLastSynchTime(final String mcId, final String profileId, final String activityId) throws SQLException
	{
		if (mcId == null || mcId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument mcId.");
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument profileId.");
		if (activityId == null || activityId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument channelId.");

		// Builds the stored key, e.g. mcId mc1 and profileId p7 give mc1:p7, which is matched
		// against the profileId column.
		final String mcIdProfileId = mcId + ':' + profileId;

		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("SELECT synchTime FROM SynchTimes WHERE profileId = ? AND synchId = ?")) {
						statement.setString("profileId", mcIdProfileId);
						statement.setString("synchId", activityId);
						try (ResultSet resultSet = statement.executeQuery()) {
							if (!resultSet.next()) {
								return null;
							}
							Timestamp synchTime = resultSet.getTimestamp("synchTime");
							if (synchTime != null) {
								return synchTime;
							}
							return null;
						}
					}
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	public synchronized Date getLastSynchTime2(final String mcId, final String profileId, final String activityId) throws SQLException
	{

		// Unlike the three-argument getLastSynchTime, mcId is not checked, so a null mcId is
		// joined as the text null, e.g. null:p7.
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument profileId.");
		if (activityId == null || activityId.isEmpty())
			throw new IllegalArgumentException("Illegal value for argument channelId.");

		final String mcIdProfileId = mcId + ':' + profileId;

		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("SELECT synchTime FROM SynchTimes WHERE profileId = ? AND synchId = ?")) {
						statement.setString("profileId", mcIdProfileId);
						statement.setString("synchId", activityId);
						try (ResultSet resultSet = statement.executeQuery()) {
							if (!resultSet.next()) {
								return null;
							}
							Timestamp synchTime = resultSet.getTimestamp("synchTime");
							if (synchTime != null) {
								return synchTime;
							}
							return null;
						}
					}
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Stores timestamp used to synchronize data from a channel for the fist and second keys.
	 * @param mcId master controller id
	 * @param profileId shell profile id
	 * @param activityId synch id
	 * @param lastSynchTime timestamp of last synchronization
	 */
	public synchronized void setLastSynchTime(final String mcId, final String profileId, final String activityId, final Date lastSynchTime)
			throws SQLException
	{
		if (mcId == null || mcId.isEmpty())
			throw new IllegalArgumentException("Illegal argument for mcId.");
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Illegal argument for profileId.");
		if (activityId == null || activityId.isEmpty())
			throw new IllegalArgumentException("Illegal argument for activityId.");
		if (lastSynchTime == null)
			throw new IllegalArgumentException("Illegal argument for lastSynchTime.");

		// The read and the following write happen under this instance's lock, since the
		// synchronized read locks on the same object. A null result leads to an insert, and any
		// stored time leads to an update.
		if (getLastSynchTime(mcId, profileId, activityId) == null)
			insertLastSynchDate(mcId, profileId, activityId, lastSynchTime);
		else
			updateLastSynchDate(mcId, profileId, activityId, lastSynchTime);
	}

	protected void insertLastSynchDate(String mcId, String profileId, String channelId, Date lastSynchDate)
			throws SQLException
	{
		// Same colon-joined key as the readers use, so a later getLastSynchTime with the same mcId
		// and profileId finds this row.
		final String mcIdProfileId = mcId + ':' + profileId;

		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("INSERT INTO SynchTimes (synchTime, profileId, synchId) VALUES (?, ?, ?)")) {
						statement.setString("profileId", mcIdProfileId);
						statement.setString("synchId", channelId);
						// The time is passed as milliseconds since the epoch from Date.getTime.
						statement.setTimestamp("synchTime", lastSynchDate.getTime());
						statement.executeUpdate();
						// Commits the insert before try-with-resources closes the statement and
						// connection.
						connection.commit();
					}
				}
				// Reached only after the commit, which ends the retry loop.
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	public synchronized void deleteLastSynchDate(String mcId, String profileId) throws SQLException
	{
		final String mcIdProfileId = mcId + ':' + profileId;

		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					// Removes the rows of every activity for this master controller and profile
					// pair; zero matching rows is not an error.
					try (ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM SynchTimes WHERE profileId = ?")) {
						statement.setString("profileId", mcIdProfileId);
						int deleteCount = statement.executeUpdate();
						assert deleteCount >= 0;
						connection.commit();
					}
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	private void updateLastSynchDate(String mcId, String profileId, String channelId, Date lastSynchDate)
			throws SQLException
	{
		final String mcIdProfileId = mcId + ':' + profileId;

		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("UPDATE SynchTimes SET synchTime = ? WHERE profileId = ? AND synchId = ?")) {
						statement.setString("profileId", mcIdProfileId);
						statement.setString("synchId", channelId);
						statement.setTimestamp("synchTime", lastSynchDate.getTime());

						int updateCount = statement.executeUpdate();
						// No matched row raises a plain SQLException, which is not a
						// SQLRecoverableException, so it leaves the retry loop and skips the
						// commit.
						if (updateCount == 0)
							throw new SQLException("Can not find row in SynchTimesTable for MC-Profile id " + mcIdProfileId +
									" and Channel id " + channelId);
						connection.commit();
					}
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}
}
