/*
 * Runs the MC task web service as an MC process. init() opens the service on the given port, and
 * the service then calls createSingleTask and runSingleTask back on its own threads.
 * createSingleTask stores a new one-off task in status 'S' built from the posted properties.
 * runSingleTask sets that task to 'P' and polls the task runs table once a second until its latest
 * run reaches a status in FINISHED. The process thread itself does no work. close() sets the
 * shared closed flag, stops that thread and the service, and closes the data source.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.taskwebservice;

import java.io.StringWriter;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.fews.master.services.webservice.MCTaskWebServiceImpl;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Serves the MC's task web service (MCTaskWebServiceImpl, http://host:port/MCTaskWebService) that
 * FewsWebServiceRunner creates and runs its tasks at. A created task is a one-off task of this MC
 * that waits (status 'S') until it is run; running it makes it pending, so the TaskRunDispatcher
 * creates its run in its next cycle, and waits until that run has finished (completed, or approved when
 * it made its forecast current).
 */
public class TaskWebService implements McProcess, MCTaskWebServiceImpl.SingleTaskRunner
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * These are the run status characters that end the wait in runSingleTask, tested with indexOf.
	 * Only 'C' and 'A' among them count as success.
	 */
	private static final String FINISHED = "CFTA";
	private final McDescriptor mc;
	private final String name;
	private final ExtendedDataSource dataSource;
	private final TasksTable tasksTable;
	private final TaskRunsTable taskRunsTable;
	private final int port;
	private final Thread thread;
	/**
	 * Stays null until init() runs. close() checks for null, so closing before init is allowed.
	 */
	private MCTaskWebServiceImpl service = null;
	/**
	 * Volatile because close() sets it on one thread while runSingleTask reads it in its loop on a
	 * web service thread.
	 */
	private volatile boolean closed = false;

	public TaskWebService(McDescriptor mc, ExtendedDataSource dataSource, int port)
	{
		this.mc = mc;
		this.name = "TaskWebService" + mc.getDatabaseIntId();
		this.dataSource = dataSource;
		this.tasksTable = new TasksTable(dataSource);
		this.taskRunsTable = new TaskRunsTable(dataSource);
		this.port = port;
		// The thread is only created here and started in start(), so isAlive returns false until
		// start() has been called.
		thread = createThread();
	}

	@Override
	public void init() throws Exception
	{
		service = new MCTaskWebServiceImpl(this, port);
		log.info("Task web service started at port " + port);
	}

	public String createSingleTask(String workflowId, String whatIfId, Document taskProperties) throws Exception
	{
		StringWriter xml = new StringWriter();
		XMLUtils.generateXML(xml, taskProperties);
		// The DOM is written out as an XML string so that Castor can unmarshal it, with schema
		// validation skipped. The workflowId argument then replaces any workflow id the properties
		// carried.
		TaskPropertiesComplexType properties = CastorUtils.unmarshallSkipValidation(xml.toString(), "taskProperties.xml", TaskPropertiesComplexType.class);
		properties.setWorkflowId(workflowId);
		// A null what-if id keeps whatever scenario the properties already held.
		if (whatIfId != null) properties.setWhatIfScenarioId(whatIfId);
		// Without a forecast priority the task gets NORMAL. Otherwise the priority's text is
		// looked up by name and its database value is stored.
		int priority = properties.getForecastPriority() == null ? ForecastPriority.NORMAL.getValueForDb()
				: ForecastPriority.getForecastPriority(properties.getForecastPriority().toString()).getValueForDb();
		String taskId = Sequences.getNewTaskId(mc.getId(), dataSource);
		// The new task belongs to this MC and starts in status 'S'. It stays there until
		// runSingleTask changes its status.
		tasksTable.addAll(new Task[]{new Task(taskId, mc.getId(), 'S', null, priority, System.currentTimeMillis(), Long.MAX_VALUE,
				Long.MIN_VALUE, FailoverPolicy.RUN_DUTY, false, false, DateUtils.YEAR2100, properties)});
		log.info("Task %s for workflow %s created by the task web service", taskId, workflowId);
		return taskId;
	}

	public String runSingleTask(String taskId) throws Exception
	{
		Task task = tasksTable.getTask(taskId);
		if (task == null) throw new IllegalArgumentException("No task " + taskId);
		// The status is changed on the in-memory task and then written back to the table. Both
		// steps happen before the polling starts.
		task.setTaskStatus('P');
		tasksTable.setTaskStatus(new Task[]{task});
		TaskRun run;
		// The loop continues while no run exists yet or the latest run's status is not in
		// FINISHED. For example, status 'C' stops it, because "CFTA".indexOf('C') is 0.
		while ((run = taskRunsTable.getLatestTaskRun(task)) == null || FINISHED.indexOf(run.getTaskRunStatus()) == -1)
		{
			// Checked once a second, so close() ends a waiting caller with an exception instead of
			// leaving it polling.
			if (closed) throw new IllegalStateException("Task web service closed while task " + taskId + " runs");
			// There is no overall timeout, so a run that never finishes keeps the caller waiting
			// until close().
			Thread.sleep(1000L);
		}
		// 'F' and 'T' also end the loop, but they are reported as failures, with the run's status
		// in the message.
		if (run.getTaskRunStatus() != 'C' && run.getTaskRunStatus() != 'A')
			throw new Exception("Task run " + run.getTaskRunId() + " of task " + taskId + " ended with status " + run.getTaskRunStatus());
		return run.getTaskRunId();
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

	@Override
	public void run()
	{
		// the web service answers on its own threads
	}

	@Override
	public boolean isAlive()
	{
		// Tracks only the idle process thread, not the web service, whose requests run on other
		// threads.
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

	@Override
	public void close()
	{
		// Makes close() idempotent. closed is set before anything else, so a polling runSingleTask
		// stops at its next check.
		if (closed) return;
		closed = true;
		// Skips stopping the thread when close() runs on that thread itself. Otherwise
		// ThreadUtils.stop is given a timeout of 10000 ms.
		if (thread != Thread.currentThread()) ThreadUtils.stop(Timeout.start(10000L), thread);
		try
		{
			// A failure to stop the service is logged rather than thrown, so the data source below
			// is still closed.
			if (service != null) service.stopService();
		}
		catch (Exception e)
		{
			log.error("Stopping the task web service failed: " + e.getMessage(), e);
		}
		dataSource.close();
	}
}
