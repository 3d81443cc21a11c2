/*
 * Builds expected pending, running, start and completion times for each module of the workflows a
 * controller runs, limited by a filter id. getModuleRunTimesDataList loads the matching tasks and
 * indexes them by workflow, attributes the controller's pending and running task runs to those
 * workflows, then turns every stored module run time into an entry through
 * createModuleRunTimeData. That method picks one of four calculations by whether the task is a
 * triggered one-off and whether it has a current run. Module run times whose workflow has no
 * matching task produce no entry.
 */
package nl.ixvodex.fews.common.ws.moduleruntimes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.ModuleRunTime;
import nl.ixvodex.fews.common.tables.ModuleRunTimes;
import nl.ixvodex.fews.common.tables.ModuleRunTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ObjectArrayUtils;

public final class ModuleRunTimesUtils {

	private ModuleRunTimesUtils() {		
	}

	/**
	 * Returns entries in the iteration order of the stored module run times; the list can be empty
	 * but is never null.
	 */
	public static List<ModuleRunTimesEntry> getModuleRunTimesDataList(ExtendedDataSource dataSource, final String filterId, final String mcId) throws Exception {
		MasterControllersTable mcTable = new MasterControllersTable(dataSource);
		TasksTable tasksTable = new TasksTable(dataSource);
		TaskRunsTable taskRunsTable = new TaskRunsTable(dataSource);

		// Keyed by workflow id; only the first task per workflow survives, in the order the task
		// query returns them.
		Map<String, Task> scheduledTasks = new LinkedHashMap<>();
		Map<String, String> workflowIdsWithRuns = new LinkedHashMap<>();
		for (Task task : tasksTable.getModuleRunTimesTasks(mcId,filterId)) {
			scheduledTasks.putIfAbsent(task.getWorkflowId(), task);
			// Maps task id to workflow id, because a task run carries only its task id and must be
			// matched to a workflow below.
			workflowIdsWithRuns.putIfAbsent(task.getTaskId(), task.getWorkflowId());
		}

		final Map<String, TaskRun> currentTaskRuns = new LinkedHashMap<>();
		McDescriptor mcDescriptor = mcTable.get(mcId);

		// Runs of tasks outside the filtered set are skipped, and when a workflow has several
		// pending or running runs only the first one seen is kept.
		ObjectArrayUtils.forEach(taskRunsTable.getPendingAndRunningTaskRuns(mcDescriptor), (TaskRun taskRun) -> {
			 String workflowId = workflowIdsWithRuns.get(taskRun.getTaskId());
			    if (workflowId == null) {
			        return;
			    }
			    currentTaskRuns.putIfAbsent(workflowId, taskRun);
		});

		ModuleRunTimesTable moduleRunTimesTable = new ModuleRunTimesTable(dataSource);

		List<ModuleRunTimesEntry> result = new ArrayList<>();
		
		final ModuleRunTimes moduleRunTimes=moduleRunTimesTable.getAll(mcDescriptor);

		// Read once so every scheduled task without a run computes its next due time from the same
		// instant.
		final long currentServerTime = dataSource.getCurrentServerTime();

		moduleRunTimes.forEach((moduleRunTime) -> {
			ModuleRunTimesEntry moduleRunTimesData = createModuleRunTimeData(scheduledTasks, currentTaskRuns, mcDescriptor,
					moduleRunTime, currentServerTime);
			
			// Null means the module's workflow had no task for this controller and filter, so the
			// module is left out.
			if (null != moduleRunTimesData) {
				result.add(moduleRunTimesData);
			}
		});

		return result;

	}

	private static ModuleRunTimesEntry createModuleRunTimeData(Map<String, Task> scheduledTasks,final Map<String, TaskRun> currentTaskRuns, 
			McDescriptor mcDescriptor, ModuleRunTime moduleRunTime,long currentServerTime) {
		final String moduleInstanceId = moduleRunTime.moduleInstanceId();
		final String workflowId = moduleRunTime.workflowId();

		// Branch order matters: triggered one-off tasks are tested first, so the two scheduled
		// branches only see tasks that are not triggered one-offs.
		Task task = scheduledTasks.get(workflowId);
		if (null != task) {
			TaskRun taskRun = currentTaskRuns.get(workflowId);
			if (task.isTriggeredOneOffTask() && null == taskRun) {
				return getModuleRunTimesDataTriggeredTaskNotRunning(mcDescriptor, moduleRunTime, moduleInstanceId, workflowId);
			} else 	if (task.isTriggeredOneOffTask() && null != taskRun) {
				return getModuleRunTimesDataTriggeredTaskRunning(mcDescriptor, moduleRunTime, moduleInstanceId, workflowId, taskRun);
			} else if (null == taskRun) {
				return getModuleRunTimesDataScheduledTaskNotRunning(mcDescriptor, moduleRunTime, currentServerTime, moduleInstanceId,
						workflowId, task);
			} else {
				return getModuleRunTimesDataScheduledTaskRunning(mcDescriptor, moduleRunTime, moduleInstanceId, workflowId, taskRun);
			}
		}
		return null;
	}

	private static ModuleRunTimesEntry getModuleRunTimesDataScheduledTaskRunning(McDescriptor mcDescriptor,
			ModuleRunTime moduleRunTime, final String moduleInstanceId, final String workflowId,
			TaskRun taskRun) {
		long runTimeMillis = moduleRunTime.runTimeMillis();
		// Start is the run's scheduled dispatch time plus the expected pending time, and
		// completion adds the running time; for example dispatch 1000, pending 200 and running 500
		// give start 1200 and completion 1700.
		long scheduledStartTime = taskRun.getScheduledDispatchTime();
		long pendingMillis = moduleRunTime.pendingMillis();
		return new ModuleRunTimesEntry(mcDescriptor.getId(), workflowId, moduleInstanceId, pendingMillis,runTimeMillis, 
					scheduledStartTime + pendingMillis,	scheduledStartTime + pendingMillis + runTimeMillis);
	}

	private static ModuleRunTimesEntry getModuleRunTimesDataScheduledTaskNotRunning(McDescriptor mcDescriptor,
			ModuleRunTime moduleRunTime, final long currentServerTime, final String moduleInstanceId, 
			final String workflowId, Task task) {
		long runTimeMillis = moduleRunTime.runTimeMillis();
		// Without a current run there is no dispatch time, so the task's next due time, computed
		// from the current server time, is the basis instead.
		long scheduledStartTime = task.calculateNextDueTime(currentServerTime);
		long pendingMillis = moduleRunTime.pendingMillis();
		return new ModuleRunTimesEntry(mcDescriptor.getId(), workflowId, moduleInstanceId, pendingMillis, runTimeMillis, 
				scheduledStartTime + pendingMillis,	scheduledStartTime + pendingMillis + runTimeMillis);
	}

	private static ModuleRunTimesEntry getModuleRunTimesDataTriggeredTaskRunning(McDescriptor mcDescriptor,
			ModuleRunTime moduleRunTime, final String moduleInstanceId, final String workflowId, TaskRun taskRun) {
		long runTimeMillis = moduleRunTime.runTimeMillis();
		// Same arithmetic as the scheduled running case, using the dispatch time of the triggered
		// task's current run.
		long scheduledStartTime = taskRun.getScheduledDispatchTime();
		long pendingMillis = moduleRunTime.pendingMillis();
		return new ModuleRunTimesEntry(mcDescriptor.getId(), workflowId, moduleInstanceId, pendingMillis, runTimeMillis, 
				scheduledStartTime + pendingMillis,	scheduledStartTime + pendingMillis + runTimeMillis);
	}

	private static ModuleRunTimesEntry getModuleRunTimesDataTriggeredTaskNotRunning(
			McDescriptor mcDescriptor, ModuleRunTime moduleRunTime, 
			final String moduleInstanceId, final String workflowId) {
		long runTimeMillis = moduleRunTime.runTimeMillis();
		// A triggered one-off task with no current run has no time to add to, so start and
		// completion are both Long.MIN_VALUE while the durations are still reported.
		long scheduledStartTime = Long.MIN_VALUE;
		long completionTime = Long.MIN_VALUE;
		long pendingMillis = moduleRunTime.pendingMillis();
		return new ModuleRunTimesEntry(mcDescriptor.getId(), workflowId, moduleInstanceId, pendingMillis, runTimeMillis, 
				scheduledStartTime, completionTime);
	}
	
	
}
