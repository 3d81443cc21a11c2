/*
 * Reads and writes rows of the FewsSessions table, one per session keyed by taskRunId. Whether a
 * session is live is judged by its lastRequestTime falling within five minutes before the database
 * transaction start time. insertIntoFewsSessions starts a session, updateSession refreshes only
 * sessions that are still live, and closeSession backdates lastRequestTime by fifteen minutes so
 * the session drops out of that window at once. getUsersLoggedIn and checkForOtherActiveCMUser
 * read the live rows back. Writes commit through a Committer on FewsSessions keyed by taskRunId.
 */
package nl.ixvodex.fews.common.tables;

import java.awt.Component;
import java.sql.ResultSet;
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

/**
 * Has communication to the database table FewsSessions (abstraction of the database table FewsSessions)
 */
public class FewsSessionsTableOC
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * These codes are stored in sessionType. readRow turns a stored code back into
	 * FewsSession.SESSION_TYPE by indexing values(), so a code is only read back as the enum
	 * constant at that position.
	 */
	public final static int TYPE_OCSESSION = 0;
	public final static int TYPE_FSSESSION = 1;
	public final static int TYPE_LOCALSESSION = 2;
	public final static int TYPE_SERVICESESSION = 3;
	public final static int TYPE_CMSESSION = 4;
	public final static int TYPE_AISESSION = 5;

	private final ExtendedDataSource dataSource;
	private final Committer committer;

	/**
	 * Instantiates a new FewsSessionsTableOC.
	 *
	 * @param dataSource used for the database connection
	 */
	public FewsSessionsTableOC(ExtendedDataSource dataSource)
	{
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
		committer = new Committer("FewsSessions", "taskRunId");
	}


	/**
	 * Check for other active cm user.
	 */
	public static boolean checkForOtherActiveCMUser(ExtendedDataSource dataSource, Component component)
	{
		// Returns true when the query fails and false otherwise. When another user's CM session is
		// live and the user answers No in the dialog, the process exits with status -1. Closing
		// the dialog counts as continuing.
		String SQL_GET_APPS_INFO = "SELECT userId, lastRequestTime " +
			"FROM FewsSessions " +
			"WHERE sessionType = ? " +
			"AND lastRequestTime > ? " +
			"AND userId <> ?";
		String usersc = null;
		long timesc = 0;


		try (ExtendedConnection con = dataSource.getConnection();
			 ExtendedPreparedStatement ps = con.prepareStatement(SQL_GET_APPS_INFO))
		{


			ps.setInt("sessionType", TYPE_CMSESSION);
			// sessions active during the last 5 minutes
			ps.setTimestamp("lastRequestTime", con.getTransactionStartTime() - 300000L);
			// Sessions of the current user, compared by truncated user id, are excluded, so only
			// other users can trigger the warning.
			ps.setString("userId", FewsSqlUtils.getTruncatedUserId());

			ps.execute();

			try (ResultSet rs = ps.getResultSet())
			{

				// Only the first matching row is read, so one other user is reported even when
				// several are active.
				if (rs.next())
				{
					usersc = rs.getString("userId");
					timesc = rs.getTimestamp("lastRequestTime").getTime();
				}

			}

		}
		catch (SQLException e)
		{
			log.error("Unable to create new session in database. Due to %s", e);
			// We tell its not ok if we can not create a table entry.
			return true;
		}
		if (usersc != null && timesc != 0)
		{
			// The minutes are whole minutes by integer division; for example, a last request
			// 450000 ms ago shows as 7. Math.max clamps to 0 when the stored time is ahead of the
			// local clock.
			String msg = "Other config manager " + usersc +
				" is active with last action " +
				(Math.max(System.currentTimeMillis() - timesc, 0) / 60000L) +
				" minutes ago.";
			log.warn(msg);
			int option = JOptionPane.showConfirmDialog(component,
				msg +
					"\nWhen multiple users are using the config manager they will corrupt each others changes. " +
					"\nPlease make sure " +
					usersc + " is logged out before proceeding. " +
					"\nDo you wish to continue?",
				"Multiple Config Manager Sessions Detected", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (option == JOptionPane.NO_OPTION)
			{
				System.exit(-1);
			}

		}
		return false;
	}


	/**
	 * Insert new session into table FewsSessions with the given parameters.
	 */
	public void insertIntoFewsSessions(String taskRunId, String clientSystemInfo, int sessionType, String description,
		String userId, String sessionMcId, String ocAddress, long expiryTime) throws Exception
	{
		// ocAddress and userId are cut to 64 and 30 characters. loginTime and lastRequestTime both
		// get the transaction start time, so a new session is live as soon as it is committed.
		String truncOcAddress = TextUtils.leftUtf(ocAddress, 64);
		String truncUserId = TextUtils.leftUtf(userId, 30);
		dataSource.execute("INSERT INTO FewsSessions (taskRunId, ocAddress, userId, " +
			"sessionMcId, loginTime, lastRequestTime, sessionType, pid, description, clientSystemInfo, expiryTime)", (con, ps) ->
		{
			// Requires a SystemActivities row with the same taskRunId; this is only checked when
			// assertions are enabled.
			assert con.getInt("SELECT COUNT(*) FROM SystemActivities WHERE taskRunId = ?", ps1 ->
				ps1.setString("taskRunId", taskRunId)) == 1;

			ps.setString("taskRunId", taskRunId);
			ps.setString("ocAddress", truncOcAddress);
			ps.setString("userId", truncUserId);
			ps.setString("sessionMcId", sessionMcId);
			long transactionStartTime = con.getTransactionStartTime();
			ps.setTimestamp("loginTime", transactionStartTime);
			ps.setTimestamp("lastRequestTime", transactionStartTime);
			ps.setInt("sessionType", sessionType);
			// The process id is narrowed to int before it is stored.
			ps.setInt("pid", (int) SystemUtils.getCurrentProcessHandle().pid());
			ps.setString("description", description);
			ps.setString("clientSystemInfo", clientSystemInfo);
			ps.setTimestamp("expiryTime", expiryTime);
			committer.commitInsertAndDownload(ps, taskRunId);
		});
	}


	/**
	 * Insert into fews sessions, using default values for userId, sessionMcId and ocAddress
	 */
	public void insertIntoFewsSessions(String taskRunId, String clientSystemInfo, int sessionType, String description,
		long expiryTime) throws Exception
	{
		// Fills in the truncated current user id, this data source's mcId and the local host name.
		insertIntoFewsSessions(taskRunId, clientSystemInfo, sessionType, description, FewsSqlUtils.getTruncatedUserId(),
			FewsSqlUtils.getMcId(dataSource), SystemUtils.HOST_NAME, expiryTime);
	}

	/**
	 * Updates session table with the given taskrunid the new time that has to be set (datetime.now)
	 * Returns false when the datasource is no longer open.
	 */
	public boolean updateSession(String taskRunId) throws Exception
	{
		// A data source that is no longer among the open ones gives false before any SQL runs.
		if (!ObjectArrayUtils.contains(DefaultExtendedDataSource.getOpenDataSources(),
			dataSource))
			return false;
		// The lastRequestTime condition stops expired or closed sessions from being revived. For
		// example, after closeSession at time t the row holds t minus 15 minutes, which is not
		// greater than a later t' minus 5 minutes, so no row matches. The result is then whatever
		// tryCommitUpdateAndDownload returns.
		return dataSource.tryExecute(
			"UPDATE FewsSessions SET lastRequestTime = ?, expiryTime = ? WHERE taskRunId = ? AND lastRequestTime > ?",
			(con, ps) ->
		{
			long currentTime = con.getTransactionStartTime();
			ps.setString("taskRunId", taskRunId);
			ps.setTimestamp("lastRequestTime", currentTime);
			// only sessions with a request during the last 5 minutes
			ps.setTimestamp("lastRequestTime_2", currentTime - 300000L);
			// Each successful refresh pushes expiryTime one maximum-length year past the
			// transaction start.
			ps.setTimestamp("expiryTime", currentTime + TimeUnit.YEAR.getMaximumMillis());
			return committer.tryCommitUpdateAndDownload(ps, taskRunId);
		});
	}


	/**
	 * Closes the session by setting its last request time 15 minutes before the current time
	 */
	public void closeSession(String taskRunId) throws Exception
	{
		dataSource.execute("UPDATE FewsSessions SET lastRequestTime = ? WHERE taskRunId = ?", (con, ps) ->
		{
			ps.setString("taskRunId", taskRunId);
			// Fifteen minutes is three times the five-minute liveness window, so the closed row no
			// longer counts as logged in.
			ps.setTimestamp("lastRequestTime", con.getTransactionStartTime() - 900000L);
			committer.commitUpdateAndDownload(ps, taskRunId);
		});
	}


	/**
	 * Gets the users logged in, selects all users that have had a request in the table in the last 5 minutes.
	 */
	public FewsSessionsData[] getUsersLoggedIn() throws SQLException
	{
		// Rows that FewsSessionsData treats as equal share one map entry, and LinkedHashMap keeps
		// the order in which keys were first seen.
		Map<FewsSessionsData, FewsSessionsData> rowMap = new LinkedHashMap<>();

		dataSource.getLocal().executeQuery("SELECT lastRequestTime, taskRunId, ocAddress, userId, sessionMcId, " +
			"logInTime, sessionType, clientSystemInfo FROM FewsSessions WHERE lastRequestTime > ?", ps ->
		{
			// The statement's own connection supplies the transaction start time, so the
			// five-minute window uses database time.
			ExtendedConnection con = (ExtendedConnection) ObjectUtils.ignoreCloseable(ps.getConnection());
			ps.setTimestamp("lastRequestTime", con.getTransactionStartTime() - 300000L);
		}, r ->
		{
			r.forEach(r::error, () ->
			{
				FewsSessionsData session = readRow(r);
				// Rows with a NULL lastRequestTime, and rows whose session type code has no enum
				// constant, are left out.
				if (session == null)
					return;
				if (session.getSessionType() == null)
					return;
				// AI sessions are left out when their client info equals the AI logger's name.
				if (session.getSessionType() == FewsSession.SESSION_TYPE.TYPE_AISESSION &&
					AdminInterfaceComponents.AI_LOGGER.getName().equals(session.getClientInfo()))
					return;

				// For equal sessions, the stored entry is kept when old.shouldReplace(n) returns
				// true; otherwise the new row takes its place.
				rowMap.merge(session, session,
					(old, n) -> (old.shouldReplace(n)) ? old : n);
			});
		});

		return FewsSessionsData.clasz.newArrayFrom(rowMap.values());

	}

	private static FewsSessionsData readRow(ExtendedResultSet r) throws SQLException
	{
		// Long.MIN_VALUE marks a NULL lastRequestTime, and such a row yields null. A NULL
		// logInTime is passed on as Long.MIN_VALUE instead.
		long lastRequestTime = r.getTimeStampAsMillis("lastRequestTime", Long.MIN_VALUE);
		if (lastRequestTime == Long.MIN_VALUE)
			return null;

		String taskRunId = r.getString("taskRunId");
		String ocAddress = r.getString("ocAddress");
		String userId = r.getString("userId");
		String sessionMcId = r.getString("sessionMcId");
		long logInTime = r.getTimeStampAsMillis("logInTime", Long.MIN_VALUE);
		byte sessionType = r.getByte("sessionType");
		String clientInfo = r.getString("clientSystemInfo");

		FewsSession.SESSION_TYPE sessionTypeEnum = null;
		int amountOfSessionTypes = FewsSession.SESSION_TYPE.values().length;

		// Codes outside 0 to values().length - 1 leave the enum null; getUsersLoggedIn then drops
		// the row because its session type is null.
		if (sessionType < 0 || sessionType >= amountOfSessionTypes)
		{
			// We received an invalid value.
			log.debug("FewsSessionData: Invalid session type '%s' found in database. Data row will be skipped.",
				sessionType);
		}
		else
		{
			sessionTypeEnum = FewsSession.SESSION_TYPE.values()[sessionType];
		}

		return new FewsSessionsData(taskRunId, ocAddress, userId, sessionMcId,
			logInTime, lastRequestTime, sessionTypeEnum, clientInfo);
	}
}
