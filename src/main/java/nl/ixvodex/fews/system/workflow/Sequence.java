package nl.ixvodex.fews.system.workflow;

import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a list of activities in order on the calling thread, typically as one branch of a Parallel.
 * Its partitions are the union of the partitions of its activities.
 */
public class Sequence implements Activity {
	private static final Logger log = LogManager.getLogger();

	private final String id;
	private final Workflow workflow;
	private final Activity[] activities;
	private final ConfigFile configFile;
	private final IntRange partitions;
	/**
	 * Set when a dependent activity failed; from then on the sequence is no longer independent.
	 */
	private volatile boolean failed = false;

	public Sequence(Workflow workflow, Activity[] activities, ConfigFile configFile) {
		this.id = TextUtils.join(activities, Object::toString, ' ', '\0');
		this.workflow = workflow;
		this.activities = activities;
		this.configFile = configFile;
		IntRange partitions = IntRange.NONE;
		for (Activity activity : activities) {
			partitions = partitions.join(activity.getPartitions());
		}
		this.partitions = partitions;
	}

	@Override public String getId() {
		return id;
	}

	@Override public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
		if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions)) return true;

		ElapsedTime elapsedTime = ElapsedTime.start();
		if (log.isDebugEnabled()) log.debug("Run sequence activities " + id);

		// run activities in order; fail on errors of dependent activities
		boolean completelySuccessful = true;
		for (Activity activity : activities) {
			if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return false;
			try {
				if (!activity.run(dataStore, taskRunDescriptor)) completelySuccessful = false;
			} catch (WorkflowException e) {
				if (activity.runIndependent() && taskRunDescriptor.getStatus() != TaskRunStatus.TERMINATED) {
					log.error("TaskRun.PartlyFailed: Workflow %s with task run id %s partly failed because activity %s failed, %s\n%s",
							workflow.getId(), taskRunDescriptor.getId(), activity.getId(), e, configFile);
					completelySuccessful = false;
				} else {
					failed = true;
					throw new WorkflowException("Workflow " + workflow.getId() + " failed because activity " + activity.getId() + " failed, " + ExceptionUtils.getMessage(e), e);
				}
			}
		}

		if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return false;

		if (log.isDebugEnabled()) log.debug("Sequence '%s' completed in %s", id, elapsedTime);
		return completelySuccessful;
	}

	public List<Activity> getActivities() {
		return Arrays.asList(activities);
	}

	@Override public IntRange getPartitions() {
		return partitions;
	}

	@Override public boolean runIndependent() {
		// Like Parallel: independent until a dependent child has failed.
		return !failed;
	}

	@Override public String toString() {
		return "Sequence " + id;
	}
}
