/*
 * Writes and reads client sessions in the FewsSessions table. insertIntoFewsSessions creates a row
 * whose login and last-request times equal the transaction start time. updateSession refreshes
 * that row while it is under five minutes old and the data source is still open. closeSession
 * backdates lastRequestTime so that the five-minute windows of the read methods no longer include
 * it. getUsersLoggedIn and getSessions read active rows through readRow, and
 * checkForOtherActiveCMUser warns about a second config manager user. Writes are committed through
 * the shared Committer keyed by taskRunId.
 */
package nl.ixvodex.fews.common.tables;

import java.awt.Component;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.mc.AdminInterfaceComponents;
import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.fews.common.mc.FewsSessionsData;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsSessionsTableOC {
	private static final Logger log = LogManager.getLogger();

	/**
	 * These values are stored in sessionType. readRow reads them back as
	 * FewsSession.SESSION_TYPE.values()[n], so 5 becomes the constant at ordinal 5.
	 */
	public static final int TYPE_OCSESSION = 0;
	public static final int TYPE_SERVICESESSION = 3;
    public static final int TYPE_CMSESSION = 4;
	public static final int TYPE_AISESSION = 5;

	private final ExtendedDataSource dataSource;
	private final Committer committer;

	public FewsSessionsTableOC(final ExtendedDataSource dataSource) {
		if(dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
		this.committer = new Committer("FewsSessions","taskRunId");
	}
	
	/**
	 * Finds a config manager session of another user active within five minutes of the transaction
	 * start, reports the first one in a Yes/No dialog, and exits the process on No. It returns
	 * true only when the query failed and false otherwise, whether or not a user was found.
	 */
	public static boolean checkForOtherActiveCMUser(final ExtendedDataSource dataSource, final Component component) {
		final String query = "SELECT userId, lastRequestTime FROM FewsSessions WHERE sessionType = ? AND lastRequestTime > ? AND userId <> ?";
		String thisUsername;
		long lastTimestamp = 0l;
		try (ExtendedConnection conn = dataSource.getConnection();
			 ExtendedPreparedStatement ps = conn.prepareStatement(query)){
			ps.setInt("sessionType", TYPE_CMSESSION);
			ps.setTimestamp("lastRequestTime", conn.getTransactionStartTime() - 300000L);
			// thisUsername first carries the caller's own id for the exclusion. It is then reset
			// to null, so afterwards a non-null value means another user's row was found.
			thisUsername = FewsSqlUtils.getTruncatedUserId();
			ps.setString("userId", thisUsername);
			thisUsername = null;
			try (ExtendedResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					thisUsername = rs.getString("userId");
					lastTimestamp = rs.getTimeStampAsMillis("lastRequestTime");
				}
			}
		} catch(SQLException e) {
			log.error("Unable to create new session in database. Due to %s", e);
			return true;
		}
		if(thisUsername != null && lastTimestamp != 0) {
			// Local clock minus the database timestamp, clamped at zero; for example, 90000 ms
			// gives 90000 / 60000 = 1 minute.
			long deltaTime = System.currentTimeMillis() - lastTimestamp;
			if(deltaTime<0)
				deltaTime=0;			
			String warning = "Other config manager "+thisUsername+" is active with last action "+(deltaTime/60000L)+" minutes ago.";
			log.warn(warning);
			int exitState = JOptionPane.showConfirmDialog(component, 
					warning+"\nWhen multiple users are using the config manager they will corrupt each others changes. \n" +
							"Please make sure "+thisUsername+" is logged out before proceeding. \n" +
							"Do you wish to continue?", 
							"Multiple Config Manager Sessions Detected", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Only an explicit No ends the process; Yes, or closing the dialog, continues.
			if (exitState == JOptionPane.NO_OPTION)
				System.exit(-1);
		}
		return false;
	}

	public void insertIntoFewsSessions(final String taskRunId, final String clientSystemInfo, final int sessionType, final String description, final String userId, final String sessionMcId, final String ocAddress, long expiryTime) throws Exception {
		// ocAddress and userId are shortened with TextUtils.leftUtf to limits of 64 and 30 before
		// binding, while the other strings are stored as passed.
		final String ocAddressStr = TextUtils.leftUtf(ocAddress, 64);
		final String usernameStr = TextUtils.leftUtf(userId, 30);
		dataSource.execute(
				"INSERT INTO FewsSessions (taskRunId, ocAddress, userId, sessionMcId, loginTime, lastRequestTime, sessionType, pid, description, clientSystemInfo, expiryTime)",
				(conn, ps) -> {
					ps.setString("taskRunId", taskRunId);
					ps.setString("ocAddress", ocAddressStr);
					ps.setString("userId", usernameStr);
					ps.setString("sessionMcId", sessionMcId);
					final long now = conn.getTransactionStartTime();
					ps.setTimestamp("loginTime", now);
					ps.setTimestamp("lastRequestTime", now);
					ps.setInt("sessionType", sessionType);
					ps.setInt("pid", (int) SystemUtils.getCurrentProcessHandle().pid());
					ps.setString("description", description);
					ps.setString("clientSystemInfo", clientSystemInfo);
					ps.setTimestamp("expiryTime", expiryTime);
					committer.commitInsertAndDownload(ps, taskRunId);
				}
				);
	}

	/**
	 * Fills in the current user's truncated id, the data source's mc id and the host name.
	 */
	public void insertIntoFewsSessions(final String taskRunId,  final String clientSystemInfo, final int sessionType, final String description, long expiryTime) throws Exception {
		insertIntoFewsSessions(taskRunId, clientSystemInfo, sessionType, description, FewsSqlUtils.getTruncatedUserId(), FewsSqlUtils.getMcId(dataSource), SystemUtils.getHostName(), expiryTime);
	}

	/**
	 * Updates the FewsSessions table
	 * @param taskRunId id of the task run the session belongs to
	 * @return <code>true</code> if successfully. <code>false</code> if it fails to update the FewsSessions table.
	 */
	public boolean updateSession(final String taskRunId) throws Exception {
		// Refused without touching the database once this data source is no longer among the open
		// data sources.
		if (!ObjectArrayUtils.contains(DefaultExtendedDataSource.getOpenDataSources(), dataSource)) {
			return false;
		}

		// The update matches only while lastRequestTime is newer than now minus 300000 ms, so a
		// row closed by closeSession at now minus 15 minutes stays unchanged and false is
		// returned. The second lastRequestTime placeholder is bound as lastRequestTime_2.
		return dataSource.tryExecute("UPDATE FewsSessions SET lastRequestTime = ?, expiryTime = ?"
				+" WHERE taskRunId = ? AND lastRequestTime > ?",
				(conn, ps) -> {
					final long now = conn.getTransactionStartTime();
					ps.setString("taskRunId", taskRunId);
					ps.setTimestamp("lastRequestTime", now);
					ps.setTimestamp("lastRequestTime_2", now - 300000L);
					ps.setTimestamp("expiryTime", now + TimeUnit.YEAR.getMaximumMillis());
					return committer.tryCommitUpdateAndDownload(ps, taskRunId);
				}
				);

	}

	/**
	 * @param taskRunId id of the task run the session belongs to
	 */
	public void closeSession(final String taskRunId) throws Exception {
		dataSource.execute("UPDATE FewsSessions SET lastRequestTime = ?"
				+" WHERE taskRunId = ?",
				(conn, ps) -> {
					final long now = conn.getTransactionStartTime();
					ps.setString("taskRunId", taskRunId);
					// Going back 900000 ms (fifteen minutes) puts the row outside every
					// five-minute window in this class, so updateSession can no longer revive it.
					ps.setTimestamp("lastRequestTime", now - 900000L);
					committer.commitUpdateAndDownload(ps, taskRunId);
				}
				);
	}

	/**
	 * @return FewsSessionsData[] of logged in users. Users without any session will be skipped.
	 */
	public FewsSessionsData[] getUsersLoggedIn() throws SQLException {		
		// Multiple sessions may belong to one user.
		// only one session per user is kept, chosen by shouldReplace.
		final Map<FewsSessionsData,FewsSessionsData> loggedInUsersMap = new LinkedHashMap<>();

		// Keeps rows whose lastRequestTime is within five minutes of the transaction start, and
		// entries keep the order in which their key was first read.
		dataSource.getLocal().executeQuery(
				"SELECT lastRequestTime, taskRunId, ocAddress, userId, sessionMcId, logInTime, sessionType, clientSystemInfo"
						+" FROM FewsSessions WHERE lastRequestTime > ?",
						ps -> ps.setTimestamp("lastRequestTime", ObjectUtils.ignoreCloseable(ps.getConnection()).getTransactionStartTime()
								- 300000L),
								rs -> rs.forEach(rs::error, () -> {
									// Rows with no lastRequestTime or an unknown session type are
									// skipped before the admin interface check.
									final FewsSessionsData loggedInUser = readRow(rs);
									if(loggedInUser == null)
										return;
									if(loggedInUser.getSessionType() == null)
										return;
									if(loggedInUser.getSessionType() == FewsSession.SESSION_TYPE.TYPE_AISESSION
											&& AdminInterfaceComponents.AI_LOGGER.getName().equals(loggedInUser.getClientInfo()))
										return; // skip the admin interface's own logger session
									// On a collision u1 is the value already stored and u2 the new
									// row. u1 stays if u1.shouldReplace(u2) holds; otherwise u2
									// takes its place.
									loggedInUsersMap.merge(loggedInUser, loggedInUser, 
											(u1,u2) -> u1.shouldReplace(u2) ? u1 : u2);
								})
				);

		return FewsSessionsData.clasz.newArrayFrom(loggedInUsersMap.values());
	}

	/**
	 * @return FewsSessionsData[] of sessions.
	 */
	public FewsSessionsData[] getSessions() throws SQLException {
		// Runs the same five-minute query as getUsersLoggedIn, but returns every row as readRow
		// builds it, without the per-user merge or the admin interface filter.
		return dataSource.getLocal().parse(
				"SELECT lastRequestTime, taskRunId, ocAddress, userId, sessionMcId, logInTime, sessionType, clientSystemInfo"
						+" FROM FewsSessions WHERE lastRequestTime > ?",
						ps -> ps.setTimestamp("lastRequestTime", ObjectUtils.ignoreCloseable(ps.getConnection()).getTransactionStartTime()
								- 300000L),
								rs -> rs.toArray(FewsSessionsData.clasz, rs::error, () -> readRow(rs))
				);
	}

	/**
	 * Yields 0 when the row's lastRequestTime is null; 0L is also passed as parseSingleRow's last
	 * argument.
	 */
	public long getLastRequestTime(final String taskRunId) throws SQLException {
		return dataSource.getLocal().parseSingleRow(
				"SELECT lastRequestTime FROM FewsSessions WHERE taskRunId=?",
				ps -> ps.setString("taskRunId", taskRunId),
				rs -> rs.getTimeStampAsMillis("lastRequestTime", 0L), 0L);
	}

	/**
	 * Reads the current row from the ResultSet.
	 * This can return <code>null</code> as the lastRequestTime field in the database is not a required field.<br>
	 * <b>Note:</b>An invalid session type is logged at debug level and leaves the session type <code>null</code>.<br>
	 */
	private static FewsSessionsData readRow(final ExtendedResultSet rs) throws SQLException {
		// Long.MIN_VALUE marks a null lastRequestTime, which makes the whole row null.
		final long lastRequestTime = rs.getTimeStampAsMillis("lastRequestTime", Long.MIN_VALUE);
		if (lastRequestTime == Long.MIN_VALUE) {
			return null;
		}
		final String taskRunId = rs.getRequiredString("taskRunId");
		final String ocAddress = rs.getRequiredString("ocAddress");
		final String userId = rs.getRequiredString("userId");
		final String sessionMcId = rs.getRequiredString("sessionMcId");
		final long logInTime = rs.getRequiredTimeStampAsMillis("logInTime");
		final byte sessionTypeDb = rs.getRequiredByte("sessionType");
		// Only clientSystemInfo is read without the getRequired accessors, so it may be null.
		final String clientSystemInfo = rs.getString("clientSystemInfo");

		FewsSession.SESSION_TYPE sessionType = null;
		// The byte is used as an enum ordinal, and getUsersLoggedIn drops any row whose value
		// falls outside the range.
		if (sessionTypeDb < 0 || sessionTypeDb >= FewsSession.SESSION_TYPE.values().length) {
			log.debug("FewsSessionData: Invalid session type '%s' found in database. Data row will be skipped.", sessionTypeDb);
		} else {
			sessionType = FewsSession.SESSION_TYPE.values()[sessionTypeDb];
		}

		return new FewsSessionsData(taskRunId, ocAddress,
				userId, sessionMcId, logInTime, lastRequestTime, sessionType, clientSystemInfo);
	}
}
