/*
 * Reconnects to the master controller after a reported connection problem. reportProblem pauses
 * the synch manager's tasks, closes the session and starts a timer. The timer fires immediately
 * and then every timeoutMillis, calling recoverConnection. Each attempt re-logs in a remote
 * session if needed, then runs a probe synch task. If the probe completes without an exception,
 * tasks are resumed, reconnected listeners are told, and the timer is cancelled. A non-null timer
 * is the shared "reconnecting" state read by isReconnecting. The timer and the task fields are
 * guarded by this object's monitor in reportProblem, stop and recoverConnection.
 */
package nl.ixvodex.fews.system.synch;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.RemoteSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class SimpleReconnectionStrategy implements ReconnectionStrategy {
    private static final Logger log = Logger.getLogger(SimpleReconnectionStrategy.class);
    private static final Logger syslog = Logger.getRootLogger();
    /**
     * Used both as the log figure (integer seconds, e.g. 2500 ms is logged as 2 s) and as the
     * timer period. Timer.schedule rejects a period of zero or less.
     */
    private int timeoutMillis;
    private Timer timer = null;
    private List<Listener> listeners = new ArrayList<Listener>();
    private final List<ReconnectedListener> reconnectedListeners = new ArrayList<ReconnectedListener>();
    /**
     * Non-null only while a probe task runs inside recoverConnection.
     */
    private SynchTask reconnectionTask = null;
    /**
     * Counts attempts within one outage and appears in log lines and the re-login reason.
     * reportProblem resets it, so the first tick logs attempt 1.
     */
    private int attempts = 0;
    /**
     * Set by stop and consumed by the next failed attempt, which resets it to false.
     */
    private boolean stopped = false;

    public SimpleReconnectionStrategy(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeout() {
        return timeoutMillis;
    }

    /**
     * Ignored when a synch manager exists but is not started, or when a timer already runs.
     * Repeated reports during one outage therefore start only one recovery loop.
     */
    public synchronized void reportProblem(Exception e) {
        if (SynchManagerFactory.getInstance() != null && !SynchManagerFactory.getInstance().isStarted()) return;
        if (timer != null) return;

        attempts = 0;
        reconnectionTask = null;

        syslog.warn("Connection to server lost, reconnecting ...");
        log.warn("Connection.Lost: synchronisation problem reported: " + e.getMessage(), e);

        // Tasks stay paused until a successful attempt calls resumeTasks.
        if (SynchManagerFactory.getInstance() != null) {
            try {
                SynchManagerFactory.getInstance().pauseTasks();
            } catch (Interruption interruption) {
                //no effect
            }
        }

        try {
            if (SynchManagerFactory.getInstance() == null) {
                startTimer();
            } else {
                FewsSession session = SessionManager.getInstance().getSession();
                // If the session is logging out, nothing is closed and no timer starts, so no
                // reconnection happens.
                if (!session.isLoggingOut()) {
                    session.close();
                    startTimer();
                }
            }
        } catch (SessionException e1) {
            //Shouldn't happen
            throw new RuntimeException(e1);
        }
    }

    /**
     * The probe task itself sees false while the timer runs; every other task sees the plain
     * reconnecting state.
     */
    public boolean isReconnecting(SynchTask synchTask) {
        if (timer != null && reconnectionTask == synchTask) {
            return false;
        } else {
            return isReconnecting();
        }
    }

    /**
     * Because recoverConnection holds the same lock, stop waits for an attempt that is in progress
     * to finish before cancelling the timer.
     */
    public synchronized void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isReconnecting() {
        return timer != null;
    }

    private void startTimer() {
        if (log.isDebugEnabled()) {
            log.debug("Reconnection timer started, will expire in " + (timeoutMillis / 1000) + " s");
        }
        if (timer == null) {
            timer = new Timer();
            // A delay of 0 means the first attempt runs right away on the timer thread.
            timer.schedule(new TimerTask() {
                public void run() {
                    FewsEnvironment environment = FewsInstance.getEnvironment();
                    // While the environment is compacting or the data source is repairing, the
                    // tick is skipped without counting an attempt.
                    if (environment != null && environment.isCompacting()) return;
                    ExtendedDataSource dataSource = FewsInstance.getDataSource();
                    if (dataSource != null && dataSource.isRepairCompactAndDefragRunning()) return;
                    recoverConnection();
                }
            }, 0, timeoutMillis);
        }
    }

    /**
     * Logs only the first interface that is up, not loopback and whose display name does not
     * contain the filtered text, then stops looking.
     */
    private static void logAvailableNetworkDisplayName() {
        if (!log.isDebugEnabled()) return; //lazy

        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                final NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (!networkInterface.isLoopback() && networkInterface.isUp()
                        && !(networkInterface.getDisplayName() != null && networkInterface.getDisplayName().contains("VMware"))) {
                    if (networkInterface.getDisplayName() != null) {
                        log.debug("Detected valid network connection " + networkInterface.getDisplayName());
                    }
                    return;
                }
            }
        } catch (SocketException e) {
            //only used for debug logging, ignore
        }
    }

    /**
     * Every failure is thrown inside the try and caught at the bottom, so a failed tick just waits
     * for the next period, unless the timer was cancelled.
     */
    private synchronized void recoverConnection() {
        try {
            attempts++;
            notifyReconnectingListeners();
            // Without a manager the loop is ended here, and the thrown exception is only logged by
            // the catch below.
            if (!SynchManagerFactory.hasInstance()) {
                timer.cancel();
                timer = null;
                throw new RuntimeException("No SynchManager instance found!");
            }

            if (!SystemUtils.isNetworkAvailable()) {
                throw new RuntimeException("No NetworkConnection available");
            }
            logAvailableNetworkDisplayName();

            FewsSession session = SessionManager.getInstance().getSession();

            //Try to relogin
            if (session instanceof RemoteSession) {
                if (!session.isLoggedIn()) {
                    log.warn("Connection.Reconnecting: trying to re-login ...");
                    ((RemoteSession) session).login(session.getMcId(), "ReconnectionStrategy - attempt " + attempts);
                }
            }

            log.warn("Connection.Reconnecting: trying to reconnect ...");
            // The probe is a live-system-status synch task. Its run() returning normally is taken
            // as proof that the connection works.
            if (reconnectionTask == null) {
                reconnectionTask = ((SynchManagerImpl) SynchManagerFactory.getInstance()).createSynchTask("Activity.In.LiveSystemStatus", null, true, null, null);
                reconnectionTask.run();
                reconnectionTask.close();
                reconnectionTask = null;
            }

            //Seems that we are connected to the MC again
            synchronized (SynchManagerFactory.getInstance()) {
                SynchManagerFactory.getInstance().resumeTasks();
                notifyReconnectedListeners();
                timer.cancel();
                timer = null;
            }
            if (log.isInfoEnabled()) {
                log.info("Connection.ReEstablished: connection to master controller re-established.");
            }
            syslog.info("Connection to server re-established");
        } catch (Exception e) {
            log.warn("Connection.ReconnectFailed: reconnection (" + attempts + ") to master controller failed.", e);
            // After stop the timer is already gone, so this failure ends the loop. The flag is
            // cleared so that a later outage starts normally.
            if (stopped) {
                log.info("Stopping reconnection process due to external call to stop method.");
                stopped = false;
                if (reconnectionTask != null) {
                    reconnectionTask.close();
                }
            } else {
                syslog.warn("Reconnecting ...");
            }
            reconnectionTask = null;
        }
    }

    /**
     * An exception from any listener aborts the attempt before any network check and counts as a
     * failed try.
     */
    private void notifyReconnectingListeners() throws Exception {
        for (Listener l : listeners) {
            l.reconnecting();
        }
    }

    private void notifyReconnectedListeners() throws Exception {
        for (final ReconnectedListener l : reconnectedListeners) {
            l.reconnected();
        }
    }

    /**
     * Subscribing the same listener twice (by equals) throws IllegalArgumentException instead of
     * adding a duplicate.
     */
    public void addReconnectionListener(Listener listener) {
        if (listeners.contains(listener))
            throw new IllegalArgumentException("Listener " + listener + " was already subscribed.");
        listeners.add(listener);
    }

    public void addReconnectedListener(ReconnectedListener listener) {
        if (reconnectedListeners.contains(listener))
            throw new IllegalArgumentException("Listener " + listener + " was already subscribed.");
        reconnectedListeners.add(listener);
    }

    /**
     * Removing a listener that was never added throws IllegalArgumentException.
     */
    public void removeReconnectionListener(Listener listener) {
        if (!listeners.contains(listener))
            throw new IllegalArgumentException("Listener " + listener + " was not subscribed");
        listeners.remove(listener);
    }

    public void removeReconnectedListener(ReconnectedListener listener) {
        if (!reconnectedListeners.contains(listener))
            throw new IllegalArgumentException("Listener " + listener + " was not subscribed");
        reconnectedListeners.remove(listener);
    }

    /**
     * Returns null except while a probe is running.
     */
    public SynchTask getReconnectionTask() {
        return reconnectionTask;
    }
}
