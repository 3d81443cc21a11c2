/*
 * Keeps a client session with a Master Controller that is reached through a message queue. For an
 * embedded database, the constructor loads the task run id of the last session and refuses to
 * start if there is none, unless this is the first session. Login builds a data request context
 * and a requester with a reply timeout, then has the subclass's session factory log in. After that
 * it checks clock sync and stores the new task run id in the table. Logout runs the remote call on
 * its own thread, waits for it with a bound, then releases the data request context. The reconnect
 * loop retries logout and login until it succeeds or is interrupted.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.SystemTimeChecker;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;
import nl.ixvodex.fews.master.services.ocsession.OCSessionFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.log.EventLogAppender;
import nl.ixvodex.fews.system.synch.RecoverableDataRequestContext;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.tables.LiveMCAvailabilitiesTable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public abstract class RemoteSession extends AbstractFewsSession {

	private static final Logger log = Logger.getLogger( RemoteSession.class );

	private String clientAddress;
	/**
	 * Maps service name to port; getDescription joins these entries into the login description.
	 */
	private HashMap<String, Integer> serviceList;
	/**
	 * Set by login to the task run id held just before the new session replaced it.
	 */
	private String previousSessionTaskRunId = null;
	/**
	 * Null until a login succeeds; the remote calls below go through it.
	 */
	private nl.ixvodex.fews.master.services.ocsession.OCSession mcSession = null;
	private boolean firstSession;
	/**
	 * Starts as a dead thread, so isAlive is false before the first logout.
	 */
	private Thread logoutThread = ThreadUtils.DEAD_THREAD;
	private int pid;
	

	protected RemoteSession(final int sessionType, final File synchConfigFile, final ExtendedDataSource dataSource,
			final String clientAddress, final int pid) throws SessionException {
		super(sessionType, synchConfigFile, dataSource, null);
		if (clientAddress == null || clientAddress.isEmpty()) {
			throw new IllegalArgumentException("Illegal client address.");
		}

		this.clientAddress = clientAddress;
		this.pid = pid;
		serviceList = new HashMap<String, Integer>();
		setLoggedIn(false);

		// For a non-embedded data source, no task run id is loaded and firstSession stays false.
		if (!dataSource.isEmbedded()) {
			return;
		}

		// remember (in persistent variable) if it is first time we use this
		// database
		try {
			// True only when a table exists and it holds no current sessions.
			firstSession = getFirstSession();
			setSessionTaskRunId(table.getCurrentOCSession());
		} catch (SQLException e) {
			throw new SessionException("Could not read taskRunId of last session from database.", e);
		}

		// An embedded database with earlier sessions must have a stored task run id, and login is
		// what stores it.
		if (!isFirstSession() && getSessionTaskRunId() == null) {
			throw new SessionException("You must log in to the Master Controller at least once "
					+ "before you can start to work offline.");
		}
	}

	public void registerService(final String serviceName, final int portNr) {
		// Registering the same name again replaces its port.
		serviceList.put(serviceName, portNr);
	}

	/**
	 * Returns false without error when already logged in; every other failure frees resources and
	 * throws SessionException.
	 */
	public boolean login(String mcId, final String clientSystemInfo) throws SessionException {

		if (isLoggedIn()) {
			if (log.isDebugEnabled())
				log.debug("Session is already connected, can not login, logout first");

			return false;
		}

		if (mcId == null || mcId.isEmpty()) {
			throw new IllegalArgumentException("Illegal Master Controller ID.");
		}

		// Uses the stored id when there is one, else the argument, so login events carry an id
		// before the session exists.
		EventLogAppender.setMcId(getMcId() == null ? mcId : getMcId());
		EventLogAppender.setLoggingComponent(getLoggingComponent());
		log.info("Login.Started: Login to Master Controller");

		try {
			Source source = Source.newOCPreLoginSource(clientAddress);

			try
			{
				// An embedded source builds the context from the root synchConfig.xml; otherwise
				// the SessionManager defaults are used.
				final File synchConfig =
						dataSource.isEmbedded() ? FewsInstance.getRootConfigFile("synchConfig.xml") : null;

				if (synchConfig != null) {
					setDataRequestContext(new RecoverableDataRequestContext(
							synchConfig, mcId, clientAddress, source, getDataSource()));
				} else {
					setDataRequestContext(
							new RecoverableDataRequestContext(
							SessionManager.getDefaultMasterController(), clientAddress, source, getDataSource(),
							SessionManager.getDefaultJNDIConnectionFactory()));
						}
			}
			catch (Exception e)
			{
				throw new SessionException(e.getMessage(), e);
			}

			RecoverableDataRequestContext dataRequestContext = (RecoverableDataRequestContext) getDataRequestContext();

			// An optional "login.timeout" is raised to at least 10.0, so "5" gives 10.0 and "30"
			// gives 30.0. Text that does not parse, such as "abc", falls back to Interval(10000L),
			// as does a missing property.
			String timeString = dataRequestContext.getContext().getOptionalProperty("login.timeout");
			Interval timeOut;
			if (timeString != null) {
				try {
					timeOut = new Interval(Double.valueOf(Math.max(Double.parseDouble(timeString), 10.0)));
				} catch (NumberFormatException e) {
					timeOut = new Interval(10000L);
				}
			} else {
				timeOut = new Interval(10000L);
			}
			MsgRequester aRequester =
					new MsgRequester( dataRequestContext, dataRequestContext.getQueue(getQueueName()), new ReplyQueue(timeOut) );
			OCSessionFactory aManager = getSessionManager( aRequester);

			String description;

			description = getDescription();

			// The description is null when no services are registered.
			mcSession = aManager.login(FewsUtils.getTruncatedUserId(), description, clientSystemInfo );
			// A session without a task run id counts as failure; this SessionException is not an
			// MCException, so it passes the outer catch unchanged.
			if (mcSession == null || mcSession.getTaskRunID() == null) {
				log.warn("Login.Failed: Cannot Log to Master Controller: " + mcId);
				setLoggedIn(false);
				freeResources();
				throw new SessionException("Could not log in to Master Controller: " + mcId);
			}

			try {

				// A failed clock check is only logged and does not abort the login.
				SystemTimeChecker systemTimeChecker = new SystemTimeChecker( aRequester, 10 );

				FastDateFormat dateFormat =
						FastDateFormat.getInstance("dd/MM/yyyy  HH:mm:ss.SSS z", TimeZone.getDefault(), Locale.getDefault(), null);

				if (!systemTimeChecker.isSynchronised()) {
					log.error("OC time out of synch with MC time by approx. " + systemTimeChecker.getDiscrepancy() +
							" secs. This may result in synchronisation problems.");
					if (log.isDebugEnabled()) {
						log.debug( "OC time (before MC time call) : " + dateFormat.format(systemTimeChecker.getBefore()) +
								"\nMC time                       : " + dateFormat.format(systemTimeChecker.getReplyTime()) +
								"\nOC time (after MC time call)  : " + dateFormat.format(systemTimeChecker.getAfter()) );
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("MC and OC system times are in synch - " + dateFormat.format(systemTimeChecker.getReplyTime()) );
					}
				}

			} catch (MCException e) { // in case something goes wrong in
										// checking system time
				log.error("Could not check MC system time", e);
			}
		} catch (MCException e) {
			// Any MCException from context setup through factory login ends here, after the
			// context is released.
			log.warn("Login.Failed: Cannot Log to Master Controller:" + mcId + ", " + e.getMessage());
			freeResources();
			throw new SessionException("Could not log in to Master Controller: " + mcId, e);
		}

		// Saved before it is overwritten so callers can still reach the prior session.
		previousSessionTaskRunId = getSessionTaskRunId();
		setSessionTaskRunId(mcSession.getTaskRunID());
		firstSession = false;
		try {
			if (table != null) {
				// Persisting the id lets the next embedded construction read it back through
				// getCurrentOCSession.
				table.setCurrentOCSession(getSessionTaskRunId());
			}
		} catch (SQLException e) {
			throw new SessionException("Could not store taskRunId of current session in database.", e);
		}

		mcId = getMcId();
		EventLogAppender.setMcId( mcId );
		log.info("Login.Finished: Successfully logged in to Master Controller: " + mcId +
				". Session ID " + getSessionTaskRunId());

		// Set last, so any earlier throw leaves the session marked logged out.
		setLoggedIn(true);
		return true;
	}

	public void logout() {

		try {
			// Waits up to 5000 ms for the remote logout; failures are logged, not thrown.
			logout(5000L);
		} catch (SessionException e) {
			log.error("Failed to log out gracefully:" + e.getMessage(), e);
		}

	}

	public void killTask(String theTaskRunId) throws MCException {
		mcSession.killTask(theTaskRunId);
	}

	public void updateSession() throws MCException {
		// Does nothing before the first successful login.
		if (mcSession == null) {
			return;
		}
		mcSession.updateSession();
	}

	/**
	 * Every 5 s it skips the round unless the network is up and the listener table, read on a
	 * fresh connection, reports alive. Only rounds that pass both checks count as attempts. It
	 * returns on interrupt or after a successful relogin and has no other exit.
	 */
	public final void reconnectAfterFailedUpdateSession(final ExtendedDataSource extendedDataSource,
			final String clientSystemInfo) {
		int reconnectionAttempt = 0;
		while (true) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				return;
			}
			if (!SystemUtils.isNetworkAvailable()) {
				continue;
			}
			// only try to log in again once the OC listener reports itself alive
			try (ExtendedConnection connection = extendedDataSource.getConnection()) {
				if (!LiveMCAvailabilitiesTable.isOcListenerAlive(connection)) {
					continue;
				}
			} catch (SQLException e) {
				continue;
			}
			reconnectionAttempt++;
			log.info("Reconnection attempt " + reconnectionAttempt);
			if (relogin(reconnectionAttempt, clientSystemInfo)) {
				return;
			}
		}
	}

	/**
	 * Reconnects, logs out, then logs in again, since login refuses while logged in. Any failing
	 * step returns false so the caller retries.
	 */
	private boolean relogin(final int reconnectionAttempt, final String clientSystemInfo) {
		try {
			reconnect();
		} catch (MCException e) {
			log.warn("Reconnection failed");
			return false;
		}
		try {
			logout(3000L);
		} catch (SessionException e) {
			log.warn("Could not logout");
			return false;
		}
		try {
			// The attempt number goes into the client info, e.g. "Direct database access -
			// reconnect attempt 2".
			login(getMcId(), "Direct database access - reconnect attempt " + reconnectionAttempt + '\n' +
					clientSystemInfo);
		} catch (SessionException e) {
			log.warn("Could not login");
			return false;
		}
		log.info("Reconnection successful");
		return true;
	}


	/**
	 * Returns early while a previous logout thread is still running or when not logged in. The
	 * caller waits at most timeOut ms; after that the session is marked logged out and freed even
	 * if the remote call is still running.
	 */
	public void logout(long timeOut) throws SessionException {

		if (logoutThread.isAlive()) {
			return;
		}

		if (!isLoggedIn()) {
			return;
		}

		log.info("Logout.Started: Logging out from Master Controller :" + mcSession.getMcId());
		try {
			// Create a new thread to do the logging out (this thread will
			// expire after calling logout())
			logoutThread = new Thread("_log out") {
				@Override
				public void run() {
					try {
						// Errors here only reach the debug log, so a failed remote logout looks
						// like a normal one.
						mcSession.logout();
					}
					catch (Exception e) {
						if (log.isDebugEnabled())
							log.debug("Error during logout.", e);
					}
				}
			};
			// The finally block clears this flag and frees resources even when the join is
			// interrupted.
			setLoggingOut(true);
			logoutThread.start();

			try {
				logoutThread.join(timeOut);
			} catch (InterruptedException e) {
				log.warn("Logout.Interrupted: from Master Controller :" + mcSession.getMcId() + " interrupted after time out.");
			}
		} finally {
			setLoggingOut(false);
			freeResources();
		}
		setLoggedIn(false);
		log.info("Logout.Finished: Successfully logged out from Master Controller :" + mcSession.getMcId());
	}


	/**
	 * Closes the context, then its process context, then drops the reference; each close has its
	 * own try, so one failure does not skip the rest.
	 */
	private void freeResources() {
		try {
			getDataRequestContext().close();
		} catch (Exception e) {
			log.warn("Logout.Warn: Exception closing data request context: " + e.getMessage());
		}
		try {
			getDataRequestContext().getProcessContext().close();
		} catch (Exception e) {
			log.warn("Logout.Warn: Exception closing process context: " + e.getMessage());
		}
		setDataRequestContext(null);
	}

	@Override
	public void close() throws SessionException {
		if (isLoggedIn()) {
			// Uses the 5000 ms logout and swallows its failures.
			logout();
		}
	}

	private boolean getFirstSession() throws SQLException {
		if (table == null) {
			return false;
		}
		return table.countCurrentSessions() == 0;
	}

	public boolean isFirstSession() {
		return firstSession;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public String getPreviousSessionTaskRunId() {
		return previousSessionTaskRunId;
	}

	@Override
	public String getNewVersion(String theConfigFileType, String theConfigFileID) throws MCException {
		return mcSession.getNewVersion(theConfigFileType, theConfigFileID);
	}

	@Override
	public List<IdVersionPair> getNewVersions(String theConfigFileType, List<String> theConfigFileIDs, boolean doCaseInsenstiveCheck)
			throws MCException {
		return mcSession.getNewVersions(theConfigFileType, theConfigFileIDs, doCaseInsenstiveCheck);
	}

	@Override
	public String getNewRevisionId() throws MCException {
		return mcSession.getNewRevisionId();
	}

	/**
	 * Gives "name port" pairs joined by ';', e.g. {a=1, b=2} gives "a 1;b 2", in HashMap iteration
	 * order rather than the order of registration.
	 */
	public String getDescription() {
		if (serviceList.isEmpty())
			return null;
		StringBuilder desc = new StringBuilder( 16 );
		int count = 0;
		for (Map.Entry<String, Integer> entry : serviceList.entrySet()) {
			if (count > 0) {
				desc.append(';');
			}
			desc.append(entry.getKey() );
			desc.append(' ');
			desc.append(entry.getValue() );
			count++ ;
		}
		return desc.toString();
	}

	public int getPid() {
		return pid;
	}

	public String getMcVersion() {
		return mcSession.getMcVersion();
	}

	/**
	 * Called once per login with the requester already bound to the queue and reply timeout.
	 */
	abstract OCSessionFactory getSessionManager( final MsgRequester aRequester );

	/**
	 * Names the destination queue that login passes to the requester.
	 */
	public abstract String getQueueName();

}
