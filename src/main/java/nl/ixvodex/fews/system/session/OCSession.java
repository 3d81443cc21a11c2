package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.SystemTimeChecker;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;
import nl.ixvodex.fews.master.services.ocsession.OCSessionManager;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class OCSession extends AbstractFewsSession
{
    private static final Logger log = Logger.getLogger(OCSession.class);
	/**
	 * Client address which is identified with this session
	 */
	private String clientAddress;
	/**
	 * user ID under which this session logged in to an MC (<code>null</code> if
	 * not logged in)
	 */
	private String userId;
	/**
	 * The previous task run artefact.
	 */
	private String previousSessionTaskRunId;
	/**
	 * The task run artefact on the MC indicating the current MC session.
	 */
	private nl.ixvodex.fews.master.services.ocsession.OCSession mcOCSession;
	/**
	 * Indicates whether this is the first OCSession during the entire running
	 * time of the local FEWS database.
	 */
	private boolean firstSession;
	/**
	 * The ME to which an OC should send inter-system messages.
	 */
	private static final String QUEUE_NAME_OCINCOMING = "External/JMSQueue/OCIncoming";
	/**
	 * Thread created for logging out of the session
	 */
	private Thread logoutThread = ThreadUtils.DEAD_THREAD;

	/**
	 * Starts with no MC ID and no task run ID. The ID comes from the table, and login replaces it.
	 */
	protected OCSession(File synchConfigFile, ExtendedDataSource dataSource, String clientAddress) throws SessionException
	{
		super(TYPE_OCSESSION, synchConfigFile, dataSource, null, null);
	
		if (clientAddress != null && clientAddress.length() != 0)
		{
			this.clientAddress = clientAddress;
		}
		else
		{
			throw new IllegalArgumentException("Illegal client address.");
		}
	
		// Keep track of session lifespan.
		try
		{
			// firstSession is true when the current-sessions table is empty.
			firstSession = getFirstSession();
			setSessionTaskRunId(table.getCurrentOCSession());
		}
		catch (SQLException e)
		{
			throw new SessionException("Could not read taskRunId of last session from database.", e);
		}
		// Working offline needs a task run ID stored by an earlier login.
		if (!firstSession && getSessionTaskRunId() == null)
		{
			throw new SessionException("You must log in to the Master Controller at least once before you can start to work offline.");
		}
		
		setLoggedIn(false);
	}

	public boolean login(String mcId, String userId) throws SessionException
	{
		// A second login while connected returns false and does not throw.
		if (isLoggedIn())
		{
			if (log.isDebugEnabled())
			{
				log.debug("Session is already connected, can not login, logout first");
			}
			return false;
		}
		
		if (mcId == null || mcId.length() == 0) 
		{
			throw new IllegalArgumentException("Illegal Master Controller ID.");
		}
		
		if (userId == null || userId.length() == 0)
		{
			throw new IllegalArgumentException("Illegal user ID.");
		}

		// Log in to the specified MC
		log.info("Login.Started: Login to Master Controller: " + mcId);

		try
		{
			// Before login, the source and the context's task run ID argument are both the client
			// address.
			Source source = Source.newOCPreLoginSource(clientAddress);
			try
			{
				setDataRequestContext(new RecoverableDataRequestContext(getSynchConfigFile(), mcId, clientAddress, source, getDataSource()));
			}
			catch (Exception e)
			{
				throw new SessionException(e.getMessage(), e);
			}

			// Optional login time out from the context properties, at least 10
			String aLoginTimeoutString = ((RecoverableDataRequestContext) getDataRequestContext())
					.getContext().getOptionalProperty("login.timeout");
			Interval aLoginTimeout = null;
			if (aLoginTimeoutString != null)
			{
				try
				{
					// For example, "5" becomes 10.0 and "30" stays 30.0. Unparsable text and a
					// missing property both fall back to Interval(10000L).
					aLoginTimeout = new Interval(Double.valueOf(Math.max(Double.valueOf(aLoginTimeoutString), 10.0)));
				}
				catch (NumberFormatException e)
				{
					aLoginTimeout = new Interval(10000L);
				}
			}
			else
			{
				aLoginTimeout = new Interval(10000L);
			}

			MsgRequester aRequester = new MsgRequester(getDataRequestContext(), 
					getDataRequestContext().getQueue(QUEUE_NAME_OCINCOMING),
					new ReplyQueue(aLoginTimeout));

			OCSessionManager aManager = new OCSessionManager(getDataRequestContext(), clientAddress, aRequester);
			mcOCSession = aManager.login(userId);
			// userId is stored before the result is checked, so it stays set after a failed login.
			this.userId = userId;

			// A null session or task run ID counts as failure. This SessionException is not caught
			// by the outer MCException handler.
			if (mcOCSession == null || mcOCSession.getTaskRunID() == null)
			{
				log.warn("Login.Failed: Cannot Log to Master Controller :" + mcId);
				closeContextsAfterFailedLogin();
				throw new SessionException("Could not log in to Master Controller :" + mcId);
			}

			// A failed time check is only logged and does not abort login.
			try
			{
				// Check Master controller time and compare to local OC time.
				SystemTimeChecker aTimeChecker = new SystemTimeChecker(aRequester, 10);
				FastDateFormat fmt = FastDateFormat.getInstance("dd/MM/yyyy  HH:mm:ss.SSS z", TimeZone.getDefault(), Locale.getDefault(), null);

				if (!aTimeChecker.isSynchronised())
				{
					log.error("OC time out of synch with MC time by approx. " + aTimeChecker.getDiscrepancy() + " secs. This may result in synchronisation problems.");
					if (log.isDebugEnabled())
					{
						log.debug("OC time (before MC time call) : " + fmt.format(aTimeChecker.getBefore()) + "\n" + "MC time                       : " + fmt.format(aTimeChecker.getReplyTime()) + "\n"
								+ "OC time (after MC time call)  : " + fmt.format(aTimeChecker.getAfter()));
					}
				}
				else
				{
					if (log.isDebugEnabled())
					{
						log.debug("MC and OC system times are in synch - " + fmt.format(aTimeChecker.getReplyTime()));
					}
				}
			}
			catch (MCException e)
			{
				log.error("Could not check MC system time", e);
			}
		}
		catch (MCException e)
		{
			log.warn("Login.Failed: Cannot Log to Master Controller :" + mcId);
			closeContextsAfterFailedLogin();
			throw new SessionException("Could not log in to Master Controller :" + mcId, e);
		}

		// Session state changes only after the MC login succeeded. The previous task run ID is
		// kept for getPreviousSessionTaskRunId.
		setMcId(mcId);
		previousSessionTaskRunId = getSessionTaskRunId();
		setSessionTaskRunId(mcOCSession.getTaskRunID());
		firstSession = false;

		try
		{
			// The new ID is persisted before the session is marked logged in. If storing fails,
			// the session stays logged out even though the MC login took place.
			table.setCurrentOCSession(getSessionTaskRunId());
		}
		catch (SQLException e)
		{
			throw new SessionException("Could not store taskRunId of current session in database.", e);
		}

		log.info("Login.Finished: Successfully logged in to Master Controller :" + mcId + ". Session ID " + getSessionTaskRunId());

		setLoggedIn(true);
		return true;
	}

	public void logout()
	{
		logout(true);
	}

	public void logout(boolean warnIfExceptionOccurs)
	{
		// Does nothing when not logged in.
		if (!isLoggedIn()) return;

		log.info("Logout.Started: Logging out from Master Controller :" + mcOCSession.getMcId());
		try
		{
			try
			{
				mcOCSession.logout();
			}
			finally
			{
				getDataRequestContext().close();
				getDataRequestContext().getProcessContext().close();
			}
		}
		catch (MCException e)
		{
			// An MCException from the first close skips the second. The session is still marked
			// logged out below.
			if (warnIfExceptionOccurs)
				log.warn("Logout.Warn: Exception occured during logging out: " + e.getDebugTrace());
		}

		setLoggedIn(false);
		setMcId(null);
		// mcOCSession is kept after logout, so its MC ID is still available for this message.
		log.info("Logout.Finished: Successfully logged out from Master Controller :" + mcOCSession.getMcId());
	}

	/**
	 * Requires a successful login first, because mcOCSession is null until then.
	 */
	public void killTask(String theTaskRunId) throws MCException
	{
		mcOCSession.killTask(theTaskRunId);
	}

	/**
	 * Returns at once while an earlier timed logout thread is still alive.
	 */
	public void logout(long timeOut) throws SessionException
	{
		if (logoutThread.isAlive())
			return;

		if (!isLoggedIn()) return;

		log.info("Logout.Started: Logging out from Master Controller :" + mcOCSession.getMcId());

		try
		{
			// The MC logout runs on its own thread so the caller waits at most timeOut ms. By
			// Thread.join rules, 0 waits without limit. The thread may still be running when the
			// contexts are closed.
			logoutThread = new Thread()
			{
				public void run()
				{
					try
					{
						mcOCSession.logout();
					}
					catch (Exception e)
					{
						if (log.isDebugEnabled())
							log.debug("Error during logout.", e);
					}
				}
			};

			// loggingOut is true only while waiting for the thread.
			setLoggingOut(true);

			logoutThread.start();
			try
			{
				logoutThread.join(timeOut);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait. Closing the contexts still proceeds.
				log.warn("Logout.Interrupted: from Master Controller :" + mcOCSession.getMcId() + " interrupted after time out.");
			}
		}
		finally
		{
			setLoggingOut(false);
			try
			{
				getDataRequestContext().close();
				getDataRequestContext().getProcessContext().close();
			}
			catch (MCException e)
			{
				// If closing fails, the session is marked logged out but the MC ID is not cleared
				// before the exception is thrown.
				setLoggedIn(false);
				log.info("Logout.Finished: Logged out from Master Controller :" + mcOCSession.getMcId());
				throw new SessionException("Could not log out from Master Controller.", e);
			}
		}

		setLoggedIn(false);
		setMcId(null);
		log.info("Logout.Finished: Successfully logged out from Master Controller :" + mcOCSession.getMcId());
	}

	/**
	 * @see nl.ixvodex.fews.system.session.FewsSession#close()
	 */
	public void close() throws SessionException
	{
		// Uses the untimed logout, which logs warnings on MC errors.
		if (isLoggedIn()) logout();
		super.close();
	}

	private void closeContextsAfterFailedLogin()
	{
		try
		{
			getDataRequestContext().close();
			getDataRequestContext().getProcessContext().close();
		}
		catch (MCException e)
		{
			log.warn("Login.Warn: Could not close data request context: " + e.getDebugTrace());
		}
	}

	/**
	 * Checks whether the local database has ever been used to connect to the
	 * current master controller.
	 * 
	 * @throws SQLException
	 *             if a data access error occurs
	 */
	private boolean getFirstSession() throws SQLException
	{
		// Any row in the table, of either session kind, makes this false.
		return table.countCurrentSessions() == 0;
	}

	/**
	 * Indicates whether this is the first OCSession during the entire running
	 * time of the local FEWS database.
	 */
	public boolean isFirstSession()
	{
		return firstSession;
	}

	/**
	 * Returns the address of the client associated with this session.
	 */
	public String getClientAddress()
	{
		return clientAddress;
	}

	public String getPreviousSessionTaskRunId()
	{
		return previousSessionTaskRunId;
	}

	/**
	 * Returns the user ID under which this session logged in to an MC or
	 * <code>null</code> in case it is not logged in.
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * Returns an up-to-date version of a specified configuration file.
	 */
	public String getNewVersion(String theConfigFileType, String theConfigFileID) throws MCException
	{
		// Requires a successful login first, because mcOCSession is null until then.
		return mcOCSession.getNewVersion(theConfigFileType, theConfigFileID);
	}

	/**
	 * Delegates task to {@link #mcOCSession}.
	 */
	public List<IdVersionPair> getNewVersions(String theConfigFileType, List<String> theConfigFileIDs, boolean doCaseInsenstiveCheck) throws MCException
	{
		return mcOCSession.getNewVersions(theConfigFileType, theConfigFileIDs, doCaseInsenstiveCheck);
	}

	public String getNewRevisionId() throws MCException
	{
		return mcOCSession.getNewRevisionId();
	}
}
