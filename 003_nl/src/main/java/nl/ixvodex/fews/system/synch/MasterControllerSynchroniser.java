package nl.ixvodex.fews.system.synch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;
import nl.ixvodex.fews.master.data.synchronisation.api.Synchroniser;
import nl.ixvodex.fews.master.data.synchronisation.implementation.factory.SynchroniserFactory;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Implementation of MasterController Synchronisation to the common MC synchronization client.
 */
public class MasterControllerSynchroniser implements FewsSynchroniser, ExceptionListener
{
	/**
	 * Also acts as the JMS ExceptionListener, so connection failures reach the shared reconnection
	 * strategy.
	 */
	private static final Logger log = Logger.getLogger(MasterControllerSynchroniser.class);
	private static final Logger syslog = Logger.getRootLogger();
	/**
	 * 5000 ms, i.e. 5 seconds, passed to SimpleReconnectionStrategy when the shared reconnector is
	 * first created.
	 */
	public static final int RECONNECTION_INTERVAL_MILLIS = 5000;

	private enum SynchronizationType
	{
		INCOMING,
		OUTGOING;
	}
	
	/**
	 * strategy when reconnecting failed
	 */
	private static ReconnectionStrategy reconnector = null;

	private final FewsSession session;

	
	/**
	 * Parsed from the queue.synch.timeout property in init and passed to every synchroniser
	 * created.
	 */
	private Interval timeOut;
	
	/**
	 * Hold the most recently created synchronisers so that stop() can close them while a run is in
	 * progress.
	 */
	private Synchroniser incomingSynchroniser = null;
	private Synchroniser outgoingSynchroniser = null;


    /**
     * Accesses the current ReconnectionStrategy
     * @return The reconnector
     */
    public static synchronized ReconnectionStrategy getReconnector() {
    	// Created lazily under the class lock. The static field means every instance shares one
    	// strategy.
    	if (reconnector == null)
    		reconnector = new SimpleReconnectionStrategy(RECONNECTION_INTERVAL_MILLIS);

    	return reconnector;
	}


	/**
	 * Standard constructor: creates a new MasterControllerSynchroniser instance which is used to
	 * perform synchronisation.
	 * @param session MasterController session used to perform the synchronisation.
	 * @param dataSource Connection to the FEWS datasource database.
	 * @throws SynchException Thrown when initialization of the synchronisation wrapper implementation failed.
	 */
	public MasterControllerSynchroniser(FewsSession session, ExtendedDataSource dataSource)
		throws SynchException
	{
		super();

		// check
		if (dataSource == null)
			throw new IllegalArgumentException("No connection connection.");
		
		if (session == null)
			throw new IllegalArgumentException("Null values for sessions not allowed.");

		this.session = session;

		this.init();
	}

	/**
	 * Initializes this Synchroniser.
	 * @throws SynchException Thrown when intialization failed.
	 */
	private void init()
		throws SynchException
	{
		try
		{
		    // Assumes the session's context is a RecoverableDataRequestContext. The property must
		    // parse as a double, e.g. "30" gives Interval(30.0). A ClassCastException or
		    // NumberFormatException is unchecked and is not turned into a SynchException.
		    DataRequestContext context = ((RecoverableDataRequestContext)session.getDataRequestContext()).getContext();
			timeOut = new Interval(Double.valueOf(Double.parseDouble(context.getProperty("queue.synch.timeout"))));

			// add this object as exceptionlistener to the connection provided by MC
			try
			{
				QueueConnection queueConnection = session.getDataRequestContext().getQueueConnection();
				ExceptionListener exceptionListener = queueConnection.getExceptionListener();
				// Skips re-registration when this instance is already the listener. Any other
				// listener is replaced.
				if (exceptionListener != this)
					queueConnection.setExceptionListener(this);
			}
			catch (Exception e)
			{
				syslog.debug("Can not set exception listener for JMS connection", e);
			}
		}
		catch (MCUnavailableException e)
		{
			// MC unavailability is reported as a configuration problem, while other MC failures
			// become a plain SynchException.
			throw new SynchConfigException("Configuration problem: " + ExceptionUtils.getMessage(e), e);
		}
		catch (MCException e)
		{
			throw new SynchException("Initializing synchronisation failed: " + ExceptionUtils.getMessage(e), e);
		}
	}
	
	/**
	 * The queue is looked up from the queue.synch.jndi property on every synchronisation, not
	 * cached.
	 */
	private Queue getSynchronizationQueue() throws MCException
	{
		RecoverableDataRequestContext dataRequestContext = (RecoverableDataRequestContext)session.getDataRequestContext();
        DataRequestContext context = dataRequestContext.getContext();
		final String queueName = context.getProperty("queue.synch.jndi");
		return context.getQueue(queueName);
	}

	/**
	 * Called when the JMS connection reports an exception, invokes the reconnection strategy.
	 */
	public void onException(JMSException jmsException)
	{
		getReconnector().reportProblem(jmsException);
	}

	/**
	 * Performs the incoming data synchronization for the specified SynchTask.
	 * @param synchTask Synchronisation Task of which the incoming data shall be synchronized
	 * @param lastSynchDate Last successful incoming synchronisation date.
	 * @param taskRunId Unique identifier used to indentify the current synchronisation task run.
	 * @param dataSelectList DataSelectList that defines the modifiers to use during incoming synchronisation.
	 * @throws SynchException Thrown when the synchronisation failed.
	 */
	@Override
	public void doIncoming(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map<String, ? extends Node> dataSelectList, List<String> incomingTables, ArrayList<SynchObserver> observers)
		throws SynchException
	{
		doSynchronization(synchTask, lastSynchDate, taskRunId, dataSelectList, SynchronizationType.INCOMING, incomingTables, observers);
	}

	/**
	 * Performs the outgoing data synchronization for the specified SynchTask.
	 * @param synchTask Synchronisation Task of which the outgoing data shall be synchronized
	 * @param lastSynchDate Last successful outgoing synchronisation date.
	 * @param taskRunId Unique identifier used to indentify the current synchronisation task run.
	 * @param modifiers DataSelectList that defines the modifiers to use during outgoing synchronisation.
	 * @throws SynchException Thrown when the synchronisation failed.
	 */
	@Override
	public void doOutgoing(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map<String, ? extends Node> modifiers, List<String> outgoingTables, ArrayList<SynchObserver> observers)
		throws SynchException
	{
		doSynchronization(synchTask, lastSynchDate, taskRunId, modifiers, SynchronizationType.OUTGOING, outgoingTables, observers);
	}

	/**
	 * closes this synchronisation implementation if not yet done.
	 */
	private void closeSynchronisers()
	{
		// Each field is cleared before closing, so a repeated call does not close the same
		// synchroniser twice. A failure closing the outgoing synchroniser is only logged, and the
		// incoming one is still closed.
		Synchroniser tmp = outgoingSynchroniser;
		
		outgoingSynchroniser = null;
		
		if (tmp != null)
		{
			try
			{
				tmp.close();
			}
			catch (Exception e)
			{
				if (log.isDebugEnabled())
					log.debug("Exception during close of outgoing synchroniser", e);
			}
		}
		
		tmp = incomingSynchroniser;
		
		incomingSynchroniser = null;
		
		if (tmp != null)
		{
			try
			{
				tmp.close();
			}
			catch (Exception e)
			{
				if (log.isDebugEnabled())
					log.debug("Exception during close of incoming synchroniser", e);
			}
		}
		
	}
	
	@Override
	public void stop()
	{
		log.info("Stopping MasterController Synchroniser.");
		
		// Only stops a reconnector that already exists, without creating one.
		if (reconnector != null)
			reconnector.stop();
		
		closeSynchronisers();
	}

	/**
	 * Performs the synchronisation for the specified SynchTask.
	 * @param synchTask Synchronisation Task of which the data shall be synchronized
	 * @param lastSynchDate Last successful synchronisation date.
	 * @param taskRunId Unique identifier used to indentify the current synchronisation task run.
	 * @param dataSelectList DataSelectList that defines the modifiers to use during synchronisation.
	 * @param type Used to specify if incoming or outgoing synchronisation should be performed.
	 * @throws SynchException Thrown when the synchronisation failed.
	 */
	private void doSynchronization(SynchTask synchTask, Date lastSynchDate, String taskRunId, Map<String, ? extends Node> dataSelectList, SynchronizationType type,
                                   List<String> tables, ArrayList<SynchObserver> observers)
			throws SynchException
	{
		// Returns silently without an exception, so callers cannot tell a skipped run from a
		// successful one.
		if (!session.isLoggedIn() || session.isLoggingOut())
			return;

		try
		{
			DataRequestContext context = session.getDataRequestContext();

			switch(type)
			{
			case INCOMING:
				// A new synchroniser is created for every run.
				Synchroniser incomingSynchroniser = SynchroniserFactory.getSynchroniser(tables.toArray(new String[tables.size()]), context, getSynchronizationQueue(), timeOut);

				this.incomingSynchroniser = incomingSynchroniser;
				try
				{
					// Observers are removed only after a successful run. On an exception, removal
					// is skipped, but the finally block still closes the synchroniser.
					for (SynchObserver observer : observers)
					{
						incomingSynchroniser.registerObserver(observer);
					}

					incomingSynchroniser.doIncoming(lastSynchDate, taskRunId, dataSelectList);

					for (SynchObserver observer : observers)
					{
						incomingSynchroniser.removeObserver(observer);
					}
				}
				finally
				{
					incomingSynchroniser.close();
				}

				break;
			case OUTGOING:

				Synchroniser outgoingSynchroniser =
					SynchroniserFactory.getSynchroniser(tables.toArray(new String[tables.size()]),
							context, getSynchronizationQueue(), timeOut);

				this.outgoingSynchroniser = outgoingSynchroniser;

				try
				{
					for (SynchObserver observer : observers)
					{
						outgoingSynchroniser.registerObserver(observer);
					}

					// The outgoing window ends 1000 ms past the current clock, e.g.
					// currentTimeMillis 1,000,000 gives an end of 1,001,000.
					Date synchEndTime = new Date(System.currentTimeMillis() + 1000);
					outgoingSynchroniser.doOutgoing(lastSynchDate, synchEndTime, taskRunId, dataSelectList);

					for (SynchObserver observer : observers)
					{
						outgoingSynchroniser.removeObserver(observer);
					}
				}
				finally
				{
					outgoingSynchroniser.close();
				}

				break;
			}

			if (log.isDebugEnabled())
				log.debug("SynchTask successful: " + synchTask);
		}
		catch (OutOfMemoryError e)
		{
			throw new SynchException("No enough memory to perform synchronisation: " + synchTask.getTaskRunId(), e);
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled())
				syslog.debug("MC Exception " + ExceptionUtils.getMessage(e), e);
			
			// Every Exception, including failures from observers or the factory, triggers the
			// reconnection strategy and is reported as a lost connection.
			getReconnector().reportProblem(e);

			throw new SynchException("Connection lost when synchronising task run: " + synchTask.getTaskRunId(), e);
		}
	}
}
