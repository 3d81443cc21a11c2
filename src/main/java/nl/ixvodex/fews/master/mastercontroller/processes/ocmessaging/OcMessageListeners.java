/*
 * Runs the MC side of the operator clients' messaging as a restartable process. init() builds a
 * ProcessContext from the config file, then two DataRequestContexts, each feeding one MsgListener
 * with its own handlers, and starts both listeners. start() only starts the thread from
 * createThread(), and run() fails as soon as a listener has stopped. close() stops the listeners,
 * closes the contexts and the process context, and finally closes the data source.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.ocmessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.master.common.msghandling.MsgListener;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCCallBack;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.configdata.ConfigVersionMsgHandler;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchmsghandling.OCSynchroniserSource;
import nl.ixvodex.fews.master.data.synchmsghandling.SynchMsgHandler;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.fews.master.services.ocsession.OCMsgHandler;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MC end of the operator clients' JMS request/reply protocol, configured by the MC's
 * fews.master.mc.conf (fews-master-config: JNDI context, queue connection factory, queue root,
 * synch queue, database and synchronisation properties): a message listener on the queue
 * OCIncoming (OC session, config version and Synch messages) and one on the synch queue (Synch
 * messages of the OC synchronisers, and a logout sent there).
 */
public class OcMessageListeners implements McProcess
{
	public static final String CONFIG_FILE_NAME = "fews.master.mc.conf";
	/**
	 * Fixed JNDI name of the incoming queue; the synch queue's name is read from the context
	 * property queue.synch.jndi instead.
	 */
	private static final String QUEUE_NAME_OCINCOMING = "External/JMSQueue/OCIncoming";
	private static final Logger log = LogManager.getLogger();

	private final McDescriptor mc;
	private final String name;
	private final File configFile;
	private final ExtendedDataSource dataSource;
	private final Thread thread;
	/**
	 * Filled by init() in creation order; close() stops the listeners in that same order.
	 */
	private final List<MsgListener> listeners = new ArrayList<>();
	/**
	 * Every context made by createContext() lands here so that close() can close it.
	 */
	private final List<DataRequestContext> contexts = new ArrayList<>();
	private ProcessContext processContext = null;
	/**
	 * Volatile so that a close() on one thread is seen by isClosed() on another.
	 */
	private volatile boolean closed = false;

	public OcMessageListeners(McDescriptor mc, ExtendedDataSource dataSource, File configFile)
	{
		this.mc = mc;
		// For example, database int id 3 gives the name OcMessageListeners3.
		this.name = "OcMessageListeners" + mc.getDatabaseIntId();
		this.dataSource = dataSource;
		this.configFile = configFile;
		thread = createThread();
	}

	@Override
	public void init() throws Exception
	{
		// Must exist before createContext(), which hands it to each DataRequestContext; it is
		// named after the MC id with the suffix .MsgListeners.
		processContext = new ProcessContext(configFile.getAbsolutePath(), mc.getId() + ".MsgListeners");
		// Shared by both listeners; doRun() does nothing, so a reported failure is only logged
		// with its debug trace.
		MCCallBack guarantor = new MCCallBack()
		{
			@Override
			public void doRun()
			{
			}

			@Override
			public void doReportException(MCException e)
			{
				log.error("Message listener failed: " + e.getDebugTrace());
			}
		};
		DataRequestContext incoming = createContext("OCIncoming");
		MsgListener ocIncoming = new MsgListener(guarantor, incoming, incoming.getQueue(QUEUE_NAME_OCINCOMING));
		ocIncoming.addMsgHandler(new OCMsgHandler(incoming, dataSource, mc.getId()));
		ocIncoming.addMsgHandler(new ConfigVersionMsgHandler(dataSource, mc.getId()));
		// Each listener gets its own handler instances, bound to that listener's context.
		ocIncoming.addMsgHandler(new SynchMsgHandler(incoming, new OCSynchroniserSource()));
		listeners.add(ocIncoming);
		DataRequestContext synch = createContext("OCSynch");
		// Unlike the incoming queue, this queue's JNDI name comes from the context's
		// configuration.
		MsgListener synchQueue = new MsgListener(guarantor, synch, synch.getQueue(synch.getProperty("queue.synch.jndi")));
		synchQueue.addMsgHandler(new SynchMsgHandler(synch, new OCSynchroniserSource()));
		synchQueue.addMsgHandler(new OCMsgHandler(synch, dataSource, mc.getId()));
		listeners.add(synchQueue);
		// Listeners start only after both are built, so a failure while building the second leaves
		// neither running.
		for (MsgListener listener : listeners) listener.start();
		log.info("Listening to the operator clients' queues (" + configFile + ")");
	}

	/**
	 * Creates a context for one component whose log entries go to this process's log4j logger,
	 * with the component as source string, and registers it for closing.
	 */
	private DataRequestContext createContext(final String component) throws MCException
	{
		DataRequestContext context = new DataRequestContext(processContext, Source.newMCSource(mc.getId(), component))
		{
			// the entries go to the MC's log
			private final nl.ixvodex.fews.master.common.logging.Logger logger = new nl.ixvodex.fews.master.common.logging.Logger()
			{
				public void doLogEntry(int theType, String theCode, int theLevel, String theText)
				{
					// Threshold mapping: at or above LOG_ERROR gives ERROR, below that but at
					// least LOG_WARNING gives WARN, then INFO, and anything lower DEBUG; the entry
					// type is dropped.
					log.log(theLevel >= LOG_ERROR ? Level.ERROR : theLevel >= LOG_WARNING ? Level.WARN : theLevel >= LOG_INFO ? Level.INFO : Level.DEBUG, theCode + ": " + theText);
				}

				public String getSourceString()
				{
					return component;
				}
			};

			public nl.ixvodex.fews.master.common.logging.Logger getLogger()
			{
				return logger;
			}

			// Heartbeats from these contexts are ignored.
			public void doHeartbeat()
			{
			}
		};
		contexts.add(context);
		return context;
	}

	@Override
	public Logger getLogger()
	{
		return log;
	}

	@Override
	public void start()
	{
		thread.start();
	}

	/**
	 * With no listeners, as before init(), this returns normally.
	 */
	@Override
	public void run() throws Exception
	{
		for (MsgListener listener : listeners)
			if (!listener.isRunning()) throw new IllegalStateException("A message listener of " + name + " stopped");
	}

	@Override
	public boolean isAlive()
	{
		return thread.isAlive();
	}

	@Override
	public boolean isRestartPossible()
	{
		return true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Listeners stop before the contexts they use are closed, and the process context closes after
	 * its contexts.
	 */
	@Override
	public void close()
	{
		// A second call returns at once.
		if (closed) return;
		closed = true;
		try
		{
			for (MsgListener listener : listeners) listener.stop();
			for (DataRequestContext context : contexts) context.close();
			// Null when close() runs before init().
			if (processContext != null) processContext.close();
		}
		catch (MCException e)
		{
			log.error("Stopping " + name + " failed: " + e.getDebugTrace(), e);
		}
		// Outside the try, so the data source is closed even when an earlier step failed with an
		// MCException.
		dataSource.close();
	}
}
