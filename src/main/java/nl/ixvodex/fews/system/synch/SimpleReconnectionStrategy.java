/*
 * Recovers a lost server connection. reportProblem pauses the synch manager's tasks, saves the OC
 * session's login details and starts a timer whose task calls recoverConnection at once and then
 * every timeoutMillis. Each attempt logs in again if needed and runs a one-off LiveSystemStatus
 * synch task. When that run returns without an exception, the manager's tasks are resumed,
 * reconnected listeners are told and the timer is cancelled. A non-null timer is the shared
 * "reconnecting" state, and reconnectionTask lets that one task get past the check.
 */
package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class SimpleReconnectionStrategy implements ReconnectionStrategy 
{
	/**
	 * log receives detailed messages with stack traces; syslog, the root logger, receives short
	 * status lines without exceptions.
	 */
	private static final Logger log = Logger.getLogger(SimpleReconnectionStrategy.class);
	private static final Logger syslog = Logger.getRootLogger();
	/**
	 * Serves as the timer period, the spacing between attempts. It is not a total limit: attempts
	 * repeat until one succeeds or stop is called.
	 */
	private int timeoutMillis;
	/**
	 * Non-null exactly while reconnecting. It is set by startTimer and cleared by stop or by a
	 * successful attempt.
	 */
	private Timer timer;
	/**
	 * Copy-on-write, so notifyReconnectingListeners can iterate while other threads add or remove
	 * listeners.
	 */
	private List<ReconnectionStrategy.Listener> listeners = new CopyOnWriteArrayList<ReconnectionStrategy.Listener>();
	private final List<ReconnectionStrategy.ReconnectedListener> reconnectedListeners = new ArrayList<ReconnectionStrategy.ReconnectedListener>();
	/**
	 * Set only while recoverConnection runs its LiveSystemStatus task. isReconnecting(SynchTask)
	 * compares it by identity.
	 */
	private SynchTask reconnectionTask;
	/**
	 * Attempts since the reportProblem call that started the current cycle; used only in failure
	 * log messages.
	 */
	private int attempts;
    /**
     * mcId, userId and isOCSession are saved by reportProblem when the current session is an
     * OCSession, for the re-login in recoverConnection.
     */
    private String mcId = null;
    private String userId = null;
    private boolean isOCSession = false;

	public SimpleReconnectionStrategy(int timeoutMillis)
    {
		this.timeoutMillis = timeoutMillis;
	}

	public int getTimeout()
    {
		return timeoutMillis;
	}

	/**
	 * Starts at most one reconnection cycle: a report while a timer is already active is ignored,
	 * so many failing tasks reporting one outage produce one cycle. Synchronized so two concurrent
	 * reports cannot both see a null timer.
	 */
	public synchronized void reportProblem(Exception e) 
	{	
		// Returns early only when a manager exists and is not started; with no manager instance
		// the cycle still proceeds.
		if (SynchManagerFactory.getInstance() != null && !SynchManagerFactory.getInstance().isStarted())
        {
		    // no reconnect if synchManager is not active
		    return;
		}

        if (timer != null)
        {
            // one reconnectTimer is active
            return;
        }

        // A fresh cycle starts the counter at zero, so the first attempt logs as 1.
        attempts = 0;
        reconnectionTask = null;
		syslog.warn("Connection to server lost, reconnecting ...");
		log.warn("Connection.Lost: communication problem reported",e);

        // Pause the synchManager while reconnecting
		if (SynchManagerFactory.getInstance() != null)
		{
		    // Paused before the timer starts; resumeTasks in recoverConnection undoes this after a
		    // successful attempt.
		    SynchManagerFactory.getInstance().pauseTasks();
        }
        try {
            FewsSession session = SessionManager.getInstance().getSession();
            // don't start reconnecting if the session is logging out
            if (!session.isLoggingOut()) {
                // save this for a re-login during recovery
                if (session instanceof OCSession) {
                    mcId = session.getMcId();
                    userId = ((OCSession)session).getUserId();
                    isOCSession = true;
                }
                // start timer to try to reconnect
                startTimer();
            }
        } catch (SessionException e1) {
            // SessionException is checked and not declared by this method, so it is wrapped
            // unchecked and reaches the caller.
            throw new RuntimeException(e1);
        }
	}

	public boolean isReconnecting(SynchTask synchTask) 
	{
		// Here the recovery task itself is asking. Answering false lets the LiveSystemStatus run
		// proceed, while every other task sees true as long as the timer exists.
		if(timer != null && reconnectionTask == synchTask)
		{
			// the recovery task can do what it wants, if handled by the caller code
			return false;
		}
		else {
			return isReconnecting();
		}
	}
	
	/**
	 * Cancels the cycle without resuming the manager's tasks or notifying listeners; when not
	 * reconnecting it does nothing.
	 */
	public synchronized void stop() 
	{
		if (timer != null)
        {
			timer.cancel();
			timer = null;
		}
	}
	
	public boolean isReconnecting() 
	{
		return timer != null;
	}

	/**
	 * Called only from reportProblem while its lock is held, so the null check and the assignment
	 * cannot race with another report.
	 */
	private void startTimer() 
	{
		if (log.isDebugEnabled())
        {
			// Integer division, so 1500 ms logs as "1 s".
			log.debug("Reconnection timer started, will expire in " + timeoutMillis / 1000 + " s");
		}
        if (timer == null)
        {
            timer = new Timer();
            // Delay 0 and period timeoutMillis: the first attempt runs at once on the timer's own
            // thread and later ones follow with fixed delay, so a slow attempt pushes the next one
            // back.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    FewsEnvironment environment = FewsInstance.getEnvironment();
                    // A skipped tick never calls recoverConnection, so it neither counts as an
                    // attempt nor notifies listeners; the next tick tries again.
                    if (environment != null && environment.isCompacting())
                    {
                        return; // don't reconnect if compacting databases
                    }

                    ExtendedDataSource dataSource = FewsInstance.getLocalDatabase();
                    if (dataSource != null && dataSource.isCompacting())
                    {
                        return;
                    }

                    recoverConnection();
                }
            }, 0, timeoutMillis);
        }
	}

	/**
	 * Synchronized on this, the same lock as reportProblem and stop, so an attempt cannot
	 * interleave with them.
	 */
	private synchronized void recoverConnection()
	{
		try
        {
			// Counted before anything can fail, so the failure log shows this attempt's number.
			attempts++;
            // Inside the try: an exception from a listener makes this attempt fail and wait for
            // the next tick.
            notifyReconnectingListeners();
            if (isOCSession) {
                FewsSession session = SessionManager.getInstance().getSession();
                // Logs in again only when the session has lost its login, for example after the
                // expired-session logout in the catch block below.
                if (!session.isLoggedIn()) {
                    log.warn("Connection.Reconnecting: trying to re-login ...");
                    ((OCSession) session).login(this.mcId, this.userId);
                }
            }
            log.warn("Connection.Reconnecting: trying to reconnect ...");
			// A new task is created for each attempt and closed in finally even when run throws.
			// An exception from run skips the success block and goes to the catch.
			if(reconnectionTask == null)
            {
				// The factory instance is cast to SynchManagerImpl to reach createSynchTask. Any
				// other implementation throws ClassCastException, which counts as a failed
				// attempt.
				reconnectionTask = ((SynchManagerImpl)SynchManagerFactory.getInstance()).createSynchTask(SynchActivity.ACTIVITY_IN_LIVESYSTEMSTATUS, null, true, null, null);
                try {
                    reconnectionTask.run();
                } finally {
                    reconnectionTask.close();
                }
                reconnectionTask = null;
			}

            //LiveSystemStatus was successful
            synchronized (SynchManagerFactory.getInstance())
            {
                SynchManagerFactory.getInstance().resumeTasks();
                notifyReconnectedListeners();
                // Cancelling from inside the timer's own task is allowed and stops further ticks.
                // If a reconnected listener throws, this line is skipped and the timer keeps
                // retrying.
                timer.cancel();
                timer = null;
            }
            log.info("Connection.ReEstablished: connection to master controller re-established.");
            syslog.info("Connection to server re-established");
		}
        catch(Exception e)
        {
            log.warn("Connection.ReconnectFailed: reconnection (" + attempts + ") to master controller failed.", e);
            // Applies only to a SynchException whose message contains "expired". Retrying cannot
            // help then, so a logged-in OCSession that is not already logging out is logged out,
            // and on the next tick the saved mcId and userId re-login runs.
            if (e instanceof SynchException && e.getMessage() != null && e.getMessage().contains("expired")) {
                // logout the expired OCSession so a new login is possible
                log.warn("Connection.ReconnectFailed: OCSession has expired. Need to logout");
                try {
                    FewsSession session = SessionManager.getInstance().getSession();
                    if (session instanceof OCSession && session.isLoggedIn() && !session.isLoggingOut()) 
                        ((OCSession)session).logout(false);
                } catch (SessionException e1) { 
                    log.error("Error getting SessionManager", e1);
                }
           }
           syslog.warn("Reconnecting ...");
           // Clears the reference so the next tick creates a fresh task and the failed one is no
           // longer exempted by isReconnecting(SynchTask).
           reconnectionTask = null;
        }
	}

	/**
	 * Called once per attempt, before any re-login or network work.
	 */
	private void notifyReconnectingListeners() throws Exception 
	{
		for (Listener l : listeners) 
		{
			l.reconnecting();
		}
	}
	
	/**
	 * Called only after a successful attempt, while the manager's lock is held.
	 */
	private void notifyReconnectedListeners() throws Exception 
	{
		for (ReconnectedListener l : reconnectedListeners)
        {
			l.reconnected();
		}
	}	

	/**
	 * contains uses equals, so a listener equal to one already subscribed is rejected and each
	 * listener is notified once per attempt.
	 */
	public void addReconnectionListener(ReconnectionStrategy.Listener listener)
    {
		if (listeners.contains(listener))
        {
			throw new IllegalArgumentException("Listener " + listener + " was already subscribed.");
		}
		listeners.add(listener);		
	}

    /**
     * Same duplicate rule, but this list is a plain ArrayList, unlike the copy-on-write
     * reconnecting list.
     */
    public void addReconnectedListener(final ReconnectedListener reconnectedListener)
    {
        if (reconnectedListeners.contains(reconnectedListener))
        {
            throw new IllegalArgumentException("Listener " + reconnectedListener + " was already subscribed.");
        }
        reconnectedListeners.add(reconnectedListener);
    }

    /**
     * Removing a listener that is not subscribed throws instead of being ignored.
     */
    public void removeReconnectionListener(ReconnectionStrategy.Listener listener)
    {
		if (!listeners.contains(listener))
        {
			throw new IllegalArgumentException("Listener " + listener + " was not subscribed");
		}
		listeners.remove(listener);		
	}

    public void removeReconnectedListener(ReconnectedListener reconnectedListener)
    {
        if (!reconnectedListeners.contains(reconnectedListener))
        {
            throw new IllegalArgumentException("Listener " + reconnectedListener + " was not subscribed");
        }
        reconnectedListeners.remove(reconnectedListener);
    }

	/**
	 * Returns null except while recoverConnection is running the LiveSystemStatus task.
	 */
	public SynchTask getReconnectionTask()
    {
		return reconnectionTask;
	}
}
