/*
 * Runs incoming and outgoing table synchronisation with the master controller over a JMS queue for
 * one FEWS session. The constructor stores the session and data source, reads the queue and
 * timeout from the session's data request context in init(), and registers itself as the JMS
 * connection's exception listener. Each doIncoming or doOutgoing call goes through
 * doSynchronization, which builds a fresh Synchroniser from SynchroniserFactory, attaches the
 * caller's observers, runs it, then detaches them and closes it. On failure it either hands the
 * problem to the static ReconnectionStrategy shared by all instances or calls reconnect(), then
 * throws a SynchException.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;
import nl.ixvodex.fews.master.data.synchronisation.api.Synchroniser;
import nl.ixvodex.fews.master.data.synchronisation.implementation.factory.SynchroniserFactory;
import nl.ixvodex.fews.master.services.ocsession.OCSession;
import nl.ixvodex.fews.system.data.tables.CurrentSessionsTable;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * This class is responsible for synchronising with the master controller.
 * It is possible to register observers.
 */
public class MasterControllerSynchroniser implements FewsSynchroniser, ExceptionListener {

    private final static Logger log = Logger.getLogger(MasterControllerSynchroniser.class );
    /**
     * Set only by stop(), and read in doSynchronization so that a stopped synchroniser returns
     * quietly instead of throwing.
     */
    private boolean hasStopped;

    public static final String QUEUE_NAME_OCINCOMING = "External/JMSQueue/OCIncoming";

    /**
     * Chooses which branch doSynchronization runs, so incoming and outgoing share one error and
     * reconnection path.
     */
    private enum SynchronizationType {

        INCOMING, OUTGOING
    }
    private static final Logger syslog = Logger.getRootLogger();
    /**
     * Property keys read in init(): the JNDI name of the incoming queue and its timeout, which
     * must parse as a decimal number.
     */
    private static final String INCOMING_QUEUE_ID = "queue.synch.jndi";
    private static final String INCOMING_QUEUE_TIMEOUT = "queue.synch.timeout";
    /**
     * Static, so every instance reports to and stops the same strategy object.
     */
    private static ReconnectionStrategy reconnector;
    /**
     * Evaluates to 20000 and is handed to SimpleReconnectionStrategy as its interval.
     */
    public static final int RECONNECTION_INTERVAL = 1000 * 20;

    /**
     * Creates the strategy lazily on first use and then returns that one object. stop() only stops
     * it if it has been created by then.
     */
    public static ReconnectionStrategy getReconnector() {
        if (reconnector == null) {
            reconnector = new SimpleReconnectionStrategy(RECONNECTION_INTERVAL);
        }
        return reconnector;
    }
    /**
     * Data source used by this synchroniser.
     */
    private ExtendedDataSource dataSource;
    /**
     * The queue used by the synchronisers
     */
    private Queue queue;
    /**
     * time out used by the synchronisers
     */
    private Interval timeOut;
    /**
     * Synchroniser to synchronise incoming calls
     */
    private Synchroniser incomingSynchroniser;
    /**
     * Synchroniser to synchronise outgoing calls
     */
    private Synchroniser outgoingSynchroniser;
    /**
     * MasterController session
     */
    private OCSession masterControllerSession;
    /**
     * the FEWS session
     */
    private FewsSession session;

    private String currentSessionTaskRunId;

    private String userId;

    /**
     * Creates a synchroniser for the given session.
     *
     * @param session the FEWS session
     * @param dataSource the data source used by this synchroniser
     * @throws IllegalArgumentException in case of incorrect parameters
     * @throws SynchException in case initialisation fails
     */
    public MasterControllerSynchroniser(
            FewsSession session,
            ExtendedDataSource dataSource)
            throws SynchException {
        super();
        // Both arguments are required, and null fails before any state is set.
        if (dataSource == null) {
            throw new IllegalArgumentException("No connection connection.");
        }
        if (session == null) {
            throw new IllegalArgumentException("Null values for sessions not allowed.");
        }
        if (getSession() != null) {
            if (session != getSession()) {
                log.error("More than one session are detected");
            }
        }
        // The session must be stored before init() and setExceptionListener(), because both reach
        // the context through getDataRequestContext(), which reads this field.
        setSession(session);
        setDataSource(dataSource);
        // A SQLException while building the sessions table aborts construction as a SynchException
        // with an empty message.
        try {
            setCurrentSessionsTable(new CurrentSessionsTable(dataSource));
        } catch (SQLException ex) {
            throw new SynchException("",ex);
        }
        init();
        setExceptionListener();
        hasStopped = false;
    }

    private void setCurrentSessionsTable(CurrentSessionsTable table) {
    }

    /**
     * Init this class with values read from the context properties.
     *
     * @throws SynchException in case of configuration problems
     */
    private void init() throws SynchException {

        try {
            // getContext() returns the wrapped context currently held, so calling init() again
            // after reconnection reads the queue and timeout from the new one.
            DataRequestContext context = getDataRequestContext().getContext();
            String queueName = context.getProperty(INCOMING_QUEUE_ID);
            this.queue = getDataRequestContext().getQueue(queueName);
            // A value that is not numeric makes Double.valueOf throw NumberFormatException, which
            // neither catch clause below handles, so it leaves init() unwrapped.
            timeOut = new Interval(Double.valueOf(context.getProperty(INCOMING_QUEUE_TIMEOUT)));
        } catch (MCUnavailableException e) {
            // MCUnavailableException is caught before MCException so an unreachable controller
            // surfaces as SynchConfigException and not as a generic SynchException.
            throw new SynchConfigException("Configuration problem: "
                    + ExceptionUtils.getMessage(e), e);
        } catch (MCException e) {
            throw new SynchException("Initializing synchronisation failed: "
                    + ExceptionUtils.getMessage(e), e);
        }
    }

    private void setExceptionListener() {
        try {
            // The identity check keeps repeated calls, one per reconnection, from registering this
            // listener again. Any failure is only logged at debug, so construction or reconnection
            // goes on without a listener.
            if (getDataRequestContext().getQueueConnection().getExceptionListener() != this) {
                getDataRequestContext().getQueueConnection().setExceptionListener(this);
            }
        } catch (JMSException e) {
            syslog.debug("Can not set exception listener for JMS connection", e);
        } catch (MCException e) {
            syslog.debug("Can not set exception listener for JMS connection", e);
        } catch (Exception e) {
            syslog.debug("Can not set exception listener for JMS connection", e);
        }

    }

    /**
     * @return Returns the dataSource.
     */
    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * @param dataSource The dataSource to set.
     */
    public void setDataSource(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @return Returns the currentSessionTaskRunId.
     */
    public String getCurrentSessionTaskRunId() {
        return currentSessionTaskRunId;
    }

    /**
     * @param currentSessionTaskRunId The currentSessionTaskRunId to set.
     */
    private void setCurrentSessionTaskRunId(String currentSessionTaskRunId) {
        this.currentSessionTaskRunId = currentSessionTaskRunId;
    }

    /**
     * @return Returns the incomingSynchroniser.
     */
    public Synchroniser getIncomingSynchroniser() {
        return incomingSynchroniser;
    }

    /**
     * @return Returns the masterControllerSession.
     */
    public OCSession getMasterControllerSession() {
        return masterControllerSession;
    }

    /**
     * @param newMasterControllerSession The masterControllerSession to set.
     */
    private void setMasterControllerSession(OCSession newMasterControllerSession) {
        this.masterControllerSession = newMasterControllerSession;
    }

    /**
     * @return Returns the outgoingSynchroniser.
     */
    public Synchroniser getOutgoingSynchroniser() {
        return outgoingSynchroniser;
    }

    /**
     * @return Returns the queue.
     */
    public Queue getQueue() {
        return queue;
    }

    /**
     * @param queue The queue to set.
     */
    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    /**
     * @return Returns the session.
     */
    public FewsSession getSession() {
        return session;
    }

    /**
     * @param session The session to set.
     */
    private void setSession(FewsSession session) {
        this.session = session;
    }

    /**
     * @return Returns the timeOut.
     */
    public Interval getTimeOut() {
        return timeOut;
    }

    /**
     * @param timeOut The timeOut to set.
     */
    public void setTimeOut(Interval timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * @return Returns the userId.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /* (non-Javadoc)
     * @see javax.jms.ExceptionListener#onException(javax.jms.JMSException)
     */
    public void onException(JMSException jmsException) {
        // JMS connection failures are passed to the shared strategy and do not call reconnect()
        // directly.
        getReconnector().reportProblem(jmsException);
    }

    /**
     * Perform synchronisation.
     *
     */

    public void doIncoming(
            SynchTask synchTask,
            Date lastSynchDate,
            String taskRunId,
            Map dataSelectList,
            List incomingTables,
            ArrayList<SynchObserver> observers) throws SynchException {

        doSynchronization(synchTask, lastSynchDate, taskRunId, dataSelectList, SynchronizationType.INCOMING, incomingTables, observers);

    }

    public void doOutgoing(
            SynchTask synchTask,
            Date lastSynchDate,
            String taskRunId,
            Map modifiers,
            List outgoingTables,
            ArrayList<SynchObserver> observers) throws SynchException {

        doSynchronization(synchTask, lastSynchDate, taskRunId, modifiers, SynchronizationType.OUTGOING, outgoingTables, observers);

    }

    public void stop() {
        // The flag is set first so that a synchronisation already inside its catch block sees it
        // and returns without throwing.
        hasStopped = true;
        if (reconnector != null) {
            reconnector.stop();
        }

    }

    /**
     * Perform synchronisation.
     *
     */
    private void doSynchronization(
            SynchTask synchTask,
            Date lastSynchDate,
            String taskRunId,
            Map modifiers,
            SynchronizationType type,
            List tables,
            ArrayList<SynchObserver> observers) throws SynchException {

        // Each path through the body sets success, breaks or throws, so the body runs at most once
        // per call.
        boolean success = false;
        while (!success) {
            try {

                // When the session is not logged in, the call returns normally without
                // synchronising.
                if (session == null || session.isLoggedIn()) {

                    switch (type) {
                        case INCOMING:
                            // A new Synchroniser is built for every call from the current context,
                            // queue and timeout. Observers are attached only for this run and the
                            // synchroniser is closed and cleared afterwards.
                            initaliseIncomingSynchroniser(tables,
                                    getDataRequestContext().getContext(),
                                    queue,
                                    timeOut);
                            for (SynchObserver observer : observers) {
                                this.incomingSynchroniser.registerObserver(observer);
                            }
                            incomingSynchroniser.doIncoming(lastSynchDate, taskRunId, modifiers);
                            for (SynchObserver observer : observers) {
                                this.incomingSynchroniser.removeObserver(observer);
                            }
                            incomingSynchroniser.close();
                            incomingSynchroniser = null;
                            break;

                        case OUTGOING:
                            initaliseOutgoingSynchroniser(tables,
                                    getDataRequestContext().getContext(),
                                    queue,
                                    timeOut);
                            for (SynchObserver observer : observers) {
                                this.outgoingSynchroniser.registerObserver(observer);
                            }
                            // The outgoing window ends 1000 ms past the current clock.
                            outgoingSynchroniser.doOutgoing(lastSynchDate, new Date(System.currentTimeMillis() + 1000), taskRunId, modifiers);
                            for (SynchObserver observer : observers) {
                                this.outgoingSynchroniser.removeObserver(observer);
                            }
                            outgoingSynchroniser.close();
                            outgoingSynchroniser = null;
                            break;
                    }

                    // Reached only when the chosen pass has returned without an exception.
                    success = true;
                    if (log.isDebugEnabled()) {
                        log.debug("SynchTask successful: " + synchTask);
                    }
                } else {

                    break; // stop if NOT logged in
                }
            } catch (Exception e) {
                // Exit immediately when this synchroniser has been stopped
                if (hasStopped) {
                    // After stop() any failure is swallowed and the method returns as if it had
                    // finished.
                    break;
                }



                if (log.isDebugEnabled()) {
                    syslog.debug("MC Exception " + ExceptionUtils.getMessage(e), e);
                }


                // A no-reply timeout is only reported to the shared strategy. Every other failure
                // calls reconnect(), which closes both synchronisers and re-creates the session
                // connection, queue and listener.
                if (e instanceof MCUnavailableException && e.getMessage().contains("ErrorNoReply")) {
                    getReconnector().reportProblem(e);
                } else {
                    reconnect(e);
                }

                // When the failing task is the strategy's own reconnection task, a short message
                // goes back: the master controller's text when it mentions an expired password,
                // otherwise "Failed to reconnect".
                if (synchTask == getReconnector().getReconnectionTask()) {
                    // If the reconnector task failed because of an expired
                    // password, pass that message on
                    if (e instanceof MCUnavailableException && e.getMessage().contains("expired")) {
                        throw new SynchException(e.getMessage());
                    }

                    throw new SynchException("Failed to reconnect");
                }

                // Rethrow exception
                throw new SynchException("Connection lost when synchronising; task run: "
                        + synchTask.getTaskRunId(), e);



            }
        }
    }

    /**
     * Initialises the incoming synchroniser.
     *
     * @param incomingTables the tables to synchronise
     * @param context the data request context
     * @param queue the queue to use
     * @param timeout the time out
     * @throws MCException
     */
    private void initaliseIncomingSynchroniser(
            Collection<String> incomingTables,
            DataRequestContext context,
            Queue queue,
            Interval timeout) throws MCException {

        // A synchroniser left over from a failed run is closed before it is replaced, so its
        // resources and observers do not remain active.
        if (this.incomingSynchroniser != null) {
            this.incomingSynchroniser.close();
        }

        // Every element of the table list must be a String; any other element makes toArray throw
        // ArrayStoreException.
        this.incomingSynchroniser =
                SynchroniserFactory.getInstance().getSynchroniser(incomingTables.toArray(new String[0]), context, queue, timeOut);

    }

    private void initaliseOutgoingSynchroniser(
            Collection<String> outgoingTables,
            DataRequestContext context,
            Queue queue,
            Interval timeout) throws MCException {

        if (this.outgoingSynchroniser != null) {
            this.outgoingSynchroniser.close();
        }

        this.outgoingSynchroniser =
                SynchroniserFactory.getInstance().getSynchroniser(outgoingTables.toArray(new String[0]), context, queue, timeOut);

    }

    /**
     * Steps run in order: close both synchronisers, stop if the synch manager is missing or not
     * started, report to the strategy, reconnect the session, re-register the listener and re-read
     * the configuration. An MCException only triggers another listener registration, and a
     * SynchException is only logged.
     */
    public void reconnect(Exception e) {


        try {

            if (incomingSynchroniser != null) {
                incomingSynchroniser.close();
                incomingSynchroniser = null;

            }

            if (outgoingSynchroniser != null) {
                outgoingSynchroniser.close();
                outgoingSynchroniser = null;
            }

            // Without a running synch manager this synchroniser stops itself, which also stops the
            // shared strategy, so no reconnection is tried.
            if (SynchManagerFactory.getInstance() == null || !SynchManagerFactory.getInstance().isStarted()) {
                stop();
                return;
            }

            getReconnector().reportProblem(e);

            session.reconnect();

            setExceptionListener();

            init();

        } catch (MCException e1) {
            syslog.debug("MC exception during initialization of reconnection", e1);
            setExceptionListener();
        } catch (SynchException e1) {
            syslog.debug("SynchException exception during initialization of reconnection", e1);
        }

    }

    /**
     * Throws ClassCastException if the session holds any other kind of data request context.
     */
    public RecoverableDataRequestContext getDataRequestContext() {
        return (RecoverableDataRequestContext) session.getDataRequestContext();
    }

    /**
     * Returns null when there is no session, instead of failing.
     */
    public String getMcId() {

        if (getSession() == null) {
            return null;
        }

        return getSession().getMcId();
    }
}
