/*
 * Finds task runs and single tasks that are old, childless and no longer needed, and deletes their
 * database rows in one batch. The first pass walks all task runs and collects, for each
 * amalgamated, childless run older than one day, the rows of its module instance runs,
 * completions, archive metadata and the run itself. For a single task, that pass also marks its
 * run as locally unavailable. This lets the second pass, over task descriptors, pick up such tasks
 * once they are older than ten days. Both passes feed one DeletedRowsBuilder, which is handed to a
 * DeletedRowsProcessor only if something was found.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ChildlessTaskRunsAndTasksCleaner {
	private static final Logger log = LogManager.getLogger();

	private ChildlessTaskRunsAndTasksCleaner() {
	}

	/**
	 * Both passes stop adding rows once the timeout reports no time left, so a short timeout can
	 * delete only part of the candidates. When allModuleInstanceIds is false, only runs and tasks
	 * whose id matches moduleInstanceId are considered. Runs whose system activity is in the
	 * preserved array are never touched.
	 */
	public static void run(final DataStore dataStore, final String moduleInstanceId,
						   final boolean allModuleInstanceIds, final boolean logIfNothingFound,
						   final SystemActivityDescriptor[] preservedSystemActivityDescriptors,
						   final Timeout timeout) throws Exception {
		final long rowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
		// The label "delete_childless" is the same one given to the processor further down.
		final DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(rowIdRegenerationTime, "delete_childless");

		// add task runs to rows to be deleted
		final AtomicInteger runCount = new AtomicInteger(0);
		// The timeout check sits inside the predicate, so once time runs out every later run fails
		// the filter and adds no rows.
		CollectionUtils.forEachWhere(dataStore.getRuns().getTaskRunDescriptors(),
					 input -> isOldChildlessAmalgamated(input, moduleInstanceId, allModuleInstanceIds,
														preservedSystemActivityDescriptors) && timeout.isTimeLeft(),
					 input -> {
						 log.info("Scan task run rows for deletion %s", input);
						 runCount.incrementAndGet();
						 // Rows that hang off the task run are added before the TaskRuns rows
						 // themselves.
						 deletedRowsBuilder.addForEach("ModuleInstanceRuns".toUpperCase(),
													   dataStore.getRuns().getModuleRunDescriptors()
																.getGlobalRowIds(input));
						 deletedRowsBuilder.addForEach("TaskRunCompletions".toUpperCase(), input.getCompletionGlobalRowIds());
						 deletedRowsBuilder.addForEach("ArchiveMetaData".toUpperCase(), input.getArchiveMetaDataGlobalRowIds());
						 deletedRowsBuilder.addForEach("TaskRuns".toUpperCase(), input.getGlobalRowIds());
						 // Marking the task here makes it pass the isTaskRunLocallyAvailable check
						 // in the second pass of this same call.
						 if (isSingleTask(input.getTaskDescriptor())) {
							 input.getTaskDescriptor().markTaskRunLocallyUnavailable();
						 }
						 // Sets the run's system activity to expire one day (86,400,000 ms) after
						 // the current time.
						 dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(
								 input.getSystemActivityDescriptor(),
								 System.currentTimeMillis() + 86400000L);
					 });

		// add tasks to rows to be deleted
		final AtomicInteger taskCount = new AtomicInteger(0);
		final TasksTable tasksTable = new TasksTable(dataStore.getDataSource());
		CollectionUtils.forEachWhere(dataStore.getRuns().getTaskDescriptors(),
					 input -> isOldChildlessSingleTask(input, moduleInstanceId, allModuleInstanceIds, tasksTable) &&
							  timeout.isTimeLeft(),
					 input -> {
						 log.info("Scan task row for deletion %s", input);
						 taskCount.incrementAndGet();
						 final long globalRowId = dataStore.getRuns().getTaskDescriptors().getGlobalRowId(input);
						 // A row id of -1 means the descriptor has no global row id. Such a task
						 // is still counted in taskCount but adds no row.
						 if (globalRowId != -1) {
							 deletedRowsBuilder.add("Tasks".toUpperCase(), globalRowId);
						 }
					 });

		// execute deletion of rows
		if (runCount.get() == 0 && taskCount.get() == 0) {
			if (logIfNothingFound) {
				log.info("No task runs or tasks found to delete");
			}
			return;
		}
		log.info("Start deleting %s task runs and %s tasks", runCount, taskCount);
		final DeletedRowsProcessor deletedRowsProcessor =
				new DeletedRowsProcessor(dataStore.getDataSource(), "delete_childless",
										 new RowIdSet(), Long.MAX_VALUE);
		// The batch is built with a freshly drawn global row id from the sequences table.
		deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));
		log.info("Finished deleting childless task runs and childless single tasks");
	}

	/**
	 * Every check must pass for a run to qualify, and the childless test comes last.
	 */
	private static boolean isOldChildlessAmalgamated(final TaskRunDescriptor run, final String moduleInstanceId,
													 final boolean allModuleInstanceIds,
													 final SystemActivityDescriptor[] preservedSystemActivityDescriptors) {
		if (ObjectArrayUtils.contains(preservedSystemActivityDescriptors, run.getSystemActivityDescriptor())) {
			return false;
		}
		if (!run.getStatus().isAmalgamated()) {
			return false;
		}
		if (run.isDeleted()) {
			return false;
		}
		if (!allModuleInstanceIds && !run.mcIdEquals(moduleInstanceId)) {
			return false;
		}
		// older than one day
		if (run.getTaskDescriptor().getCreationTime() > System.currentTimeMillis() - 86400000L) {
			return false;
		}
		return run.isChildless();
	}

	private static boolean isOldChildlessSingleTask(final TaskDescriptor task, final String moduleInstanceId,
													final boolean allModuleInstanceIds, final TasksTable table)
			throws SQLException {
		if (task.isTaskRunLocallyAvailable()) {
			return false;
		}
		if (task.isDeleted()) {
			return false;
		}
		if (!allModuleInstanceIds && !task.mcIdEquals(moduleInstanceId)) {
			return false;
		}
		// older than ten days
		if (task.getCreationTime() > System.currentTimeMillis() - 864000000L) {
			return false;
		}
		if (!isSingleTask(task)) {
			return false;
		}
		// The database lookup runs only after all in-memory checks pass, so the tasks table is
		// queried only for real candidates.
		return !isPendingOrRunningOrSuspended(table, task);
	}

	private static boolean isPendingOrRunningOrSuspended(final TasksTable table, final TaskDescriptor task)
			throws SQLException {
		final Task taskRow = table.getTask(task.getId());
		// A task with no row in the tasks table counts as not active, so it stays eligible for
		// deletion.
		if (taskRow == null) {
			return false;
		}
		final char status = taskRow.getTaskStatus();
		return CharArrayUtils.contains(new char[] {'P', 'R', 'S'}, status);
	}

	/**
	 * A single task is one that is neither triggered nor scheduled.
	 */
	private static boolean isSingleTask(final TaskDescriptor task) {
		if (task.isTriggered()) {
			return false;
		}
		return task.getScheduling() == TaskScheduling.NONE;
	}
}
