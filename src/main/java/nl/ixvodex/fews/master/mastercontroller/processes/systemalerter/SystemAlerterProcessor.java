/*
 * Runs as a master-controller process that services the system-alerter task runs belonging to this
 * controller. Each run() call first claims the runs with status 'P' by writing 'R' to the table.
 * It then marks each run 'C', looks up its task's properties, passes them to SystemAlertHandler
 * (which may change the status to 'F'), and writes the final statuses back. After that it stores
 * as 'T' the runs with status 'R' whose termination was requested. start launches the thread
 * created in the constructor, and close stops that thread with a 10 second timeout before closing
 * the data source.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemAlerterProcessor implements McProcess {
    private static final Logger log = LogManager.getLogger();
    public static final String SYSTEM_EMAILER_ID = "MC:SystemAlerter";
    public static final String SYSTEM_EMAILER_ID_UND = "MC_SystemAlerter";
    private final String name;
    private final McDescriptor mc;
    private final ExtendedDataSource dataSource;
    private final TaskRunsTable taskRunsTable;
    private final TasksTable tasksTable;
    private final Thread thread;
    private final SystemAlertHandler systemAlertHandler;
    /**
     * Volatile so that a close made on one thread is seen by isClosed on another; only the first
     * close does any work, and later calls return at once.
     */
    private volatile boolean closed = false;

    public SystemAlerterProcessor(McDescriptor mc, ExtendedDataSource dataSource) {
        this.name = "SystemAlerterProcessor" + mc.getDatabaseIntId();
        this.dataSource = dataSource;
        this.mc = mc;
        tasksTable = new TasksTable(dataSource);
        taskRunsTable = new TaskRunsTable(dataSource);
        thread = createThread();
        systemAlertHandler = new SystemAlertHandler(dataSource, mc.getId());
    }

    /**
     * Accepts both spellings of the alerter id, with a colon or with an underscore.
     */
    public static boolean isMcSystemAlerter(String id) {
        return TextUtils.equals(id, SYSTEM_EMAILER_ID) || TextUtils.equals(id, SYSTEM_EMAILER_ID_UND);
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void start() {
        thread.start();
    }

    @Override
    public boolean isAlive() {
        return thread.isAlive();
    }

    @Override
    public boolean isRestartPossible() {
        return dataSource.isRestartPossible(e -> log.warn("No restart possible due to " + e.getMessage(), e));
    }

    private TaskPropertiesComplexType getTaskProperties(TaskRun taskRun) throws Exception {
        // Only the first task returned for the id is used; an empty result yields null, which
        // makes the caller log a warning and skip that run.
        Task[] tasks = tasksTable.getTasks(new String[]{taskRun.getTaskId()});
        if (tasks.length > 0) {
            return tasks[0].getTaskProperties();
        }
        return null;
    }

    private void markTerminateRequestedAsTerminated() throws Exception {
        TaskRun[] taskRunsToTerminate = this.taskRunsTable.getTaskRuns(mc.getId(), "*synch", new char[]{'R'});
        // Keeps only the running entries whose terminate flag is set; all other runs are left
        // unchanged in the table.
        taskRunsToTerminate = TaskRun.clasz.newArrayFromWhere(taskRunsToTerminate, taskRun -> taskRun.isTerminateRequested());
        for (TaskRun taskRun : taskRunsToTerminate) {
            taskRun.setTaskRunStatus('T');
        }
        taskRunsTable.setTaskRunStatus(taskRunsToTerminate);
    }

    private void handlePendingSystemAlerts() throws Exception {
        TaskRun[] systemAlerters = this.taskRunsTable.getTaskRuns(mc.getId(), "*synch", new char[]{'P'});
        // claim the pending runs before processing them
        taskRunsTable.setTaskRunStatus(TaskRun.clasz.newArrayFromMapped(systemAlerters, taskRun -> {
            taskRun.setTaskRunStatus('R');
            return taskRun;
        }));

        for (TaskRun taskRun : systemAlerters) {
            // 'C' is set before handling so that the handler's 'F' on failure overrides it; a run
            // whose task is missing keeps 'C'.
            taskRun.setTaskRunStatus('C');
            TaskPropertiesComplexType taskProperties = getTaskProperties(taskRun);
            if (taskProperties == null) {
                log.warn("Error running SystemAlerter for task run {}. Corresponding task {} does not exist!", taskRun.getTaskRunId(), taskRun.getTaskId());
            } else {
                systemAlertHandler.handlePendingSystemAlerts(taskRun.getTaskId(), taskRun, taskProperties);
            }
        }

        // Writes the same array back in one call, storing each run's final status.
        taskRunsTable.setTaskRunStatus(systemAlerters);
    }

    @Override
    public void run() throws Exception {
        handlePendingSystemAlerts();
        markTerminateRequestedAsTerminated();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // close may be called from the process thread itself, and that thread cannot wait for its
        // own end, so it is stopped only when close runs elsewhere.
        if (thread != Thread.currentThread()) {
            ThreadUtils.stop(Timeout.start(10000L), thread);
        }
        dataSource.close();
    }
}
