/*
 * Holds an ordered list of activities and is itself an Activity, so workflows can nest inside
 * other workflows, sequences and parallel blocks. Each add widens the workflow's partition range.
 * run checks that range first and returns true without doing anything when no partition is active.
 * Otherwise run executes the activities in order, restoring the log levels and the
 * archive-download flag after each one. A failure is either recorded or rethrown, depending on
 * whether the failing activity runs independently. The remaining methods walk the nested tree: one
 * builds a compact partition-sequence string, and the others use forEachActivity to collect plugin
 * hashes, completed module instances, and per-index partition ranges.
 */
package nl.ixvodex.fews.system.workflow;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Workflow implements Activity {
	private static final Logger log = LogManager.getLogger();

	private final WorkflowDescriptor workflowDescriptor;
	private final ConfigFile configFile;
	/**
	 * Activities in run order; the encoding and traversal methods also walk these as the
	 * workflow's children.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private final boolean runIndependent;
	private final boolean downloadDataFromArchive;
	private final EnsembleSelection ensembleSelection;
	/**
	 * Starts empty and grows only through add, as the join of every added activity's partitions;
	 * run reads it to decide whether anything applies.
	 */
	private IntRange partitions = IntRange.NONE;
	private final String toolTip;
	/**
	 * Starts true; run throws when it has been set to false.
	 */
	private boolean valid = true;

	public Workflow(WorkflowDescriptor workflowDescriptor,
					ConfigFile configFile,
					boolean runIndependent, EnsembleSelection ensembleSelection,
					boolean downloadDataFromArchive,
					String tooltip) {
		this.workflowDescriptor = workflowDescriptor;
		this.configFile = configFile;
		this.runIndependent = runIndependent;
		this.ensembleSelection = ensembleSelection;
		this.downloadDataFromArchive = downloadDataFromArchive;
		this.toolTip = tooltip;
	}

	@Override public String getId() {
		// The descriptor's id is used only when this workflow was built from the descriptor's own
		// workflow file; otherwise the config file name identifies it.
		return workflowDescriptor.getWorkflowFile().equals(configFile) ? workflowDescriptor.getId() : configFile.getName();
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	public String getToolTip() {
		return toolTip;
	}

	public boolean isDownloadDataFromArchive() {
		return downloadDataFromArchive;
	}

	@Override public boolean runIndependent() {
		return runIndependent;
	}

	public IntRange getPartitions() {
		return partitions;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public void add(Activity activity) {
		// Null is rejected before anything changes, so the list and the partition range never go
		// out of step.
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
		activities.add(activity);
		partitions = partitions.join(activity.getPartitions());
	}

	public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
		// Having no active partition means nothing here applies, and that counts as success rather
		// than failure.
		if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions))
			return true;

		// The validity check comes after the partition check, so an invalid workflow whose
		// partitions are all inactive still returns true.
		if (!valid)
			throw new WorkflowException("Workflow '" + workflowDescriptor.getId() + "' cannot be run because it is not valid ! Please see more info in the log file.\n" + workflowDescriptor.getDescriptorsConfigFile());

		ElapsedTime elapsedTime = ElapsedTime.start();

		if (log.isInfoEnabled()) log.info("Workflow.ActivityStarted: " + configFile.getShortUrl());

		// run activities in order; fail on errors of dependent activities
		boolean completelySuccessful = true;
		for (int i = 0, size = activities.size(); i < size; i++) {
			Activity activity = activities.get(i);
			try {
				// store logging levels as they might be changed by the activity during the run
				final Level mainLogLevel = LogUtils.getRootLevel();
				final org.apache.log4j.Level currentLogLevel = FewsInstance.getCurrentLogLevel();
				try {

					// A terminated task run stops before the next activity starts; the finally
					// block still restores the levels and the flag.
					if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return false;

					// Each activity sees this workflow's own archive setting even if an earlier
					// nested activity changed it; the flag is cleared afterwards only when this
					// workflow had set it to true.
					taskRunDescriptor.getRunTime().setDownloadDataFromArchive(downloadDataFromArchive);
					// A false result marks the run as partly successful but does not stop the
					// loop.
					if (!activity.run(dataStore, taskRunDescriptor)) completelySuccessful = false;
				} finally {
					if (downloadDataFromArchive) taskRunDescriptor.getRunTime().setDownloadDataFromArchive(false);
					LogUtils.setRootLevel(mainLogLevel);
					FewsInstance.setCurrentLogLevel(currentLogLevel);
				}
			} catch (WorkflowException e) {
				// A failure of an independent activity is logged and the loop continues. This does
				// not apply once the task run is terminated: then the failure is rethrown with
				// this workflow's context, like any dependent failure.
				if (activity.runIndependent() && taskRunDescriptor.getStatus() != TaskRunStatus.TERMINATED) {
					log.error("TaskRun.PartlyFailed: %s with task run id %s partly failed because activity %s failed, %s\n%s",
							configFile.getShortUrl(), taskRunDescriptor.getId(), activity.getId(), e, configFile);
					completelySuccessful = false;
				} else
					throw new WorkflowException(configFile.getShortUrl() + " failed because activity " + activity.getId() + " failed, " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
			}
		}

		// Termination is checked once more so that a run terminated during the last activity never
		// reports completion.
		if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return false;

		log.info("Workflow.ActivityCompleted:  %s completed in %s", configFile.getShortUrl(), elapsedTime);
		return completelySuccessful;
	}

	@Override public String toString() {
		// Activities printing as a, b and c give "name= a -> b -> c"; an empty workflow gives just
		// the name followed by "= ".
		String string = configFile.getName() + "= ";
		if (activities.isEmpty()) return string;
		int i = 0;
		for (; i < activities.size() - 1; i++) {
			string += activities.get(i) + " -> ";
		}
		return string + activities.get(i);
	}

	public List<Activity> getActivities() {
		// Returns the live list, so additions made through it skip the partition bookkeeping done
		// in add.
		return activities;
	}

	public EnsembleSelection getEnsembleSelection() {
		return ensembleSelection;
	}

	public String getEncodedPartitionSequence() {
		StringBuilder sb = new StringBuilder(10);
		// deferred is shared across the whole recursive walk and tells whether the next encoded
		// partition must be wrapped in parentheses.
		BooleanOutput deferred = Output.of(false);
		int lastPartition = appendEncodedPartitionSequence(getActivities(), sb, -1, false, deferred);
		// A tree with no encodable activity yields null, as does a sequence consisting of
		// partition 1 alone.
		if (sb.length() == 0) return null;

		String encodedPartitionSequence = sb.toString();

		if (encodedPartitionSequence.equals("1")) return null;

		// Example: a completed activity in partition 1 followed by a plugin in partition 2 encodes
		// as "1(2)". This ends with ")" and deferred is false, so 3 is appended, giving "1(2)3".
		if (encodedPartitionSequence.endsWith(")") && deferred.get() == false) {
			// close the sequence with the partition following the last one
			encodedPartitionSequence += (lastPartition + 1);
		}

		try {
			// The constructor is used only to parse and check the string; a result that cannot be
			// parsed surfaces as an IllegalStateException.
			new EncodedPartitionSequence(encodedPartitionSequence);
			return encodedPartitionSequence;
		} catch (ParseException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Walks the activities depth-first, appending partition numbers to sb. It returns the last
	 * partition appended, which callers pass on to the next call so that repeats are skipped. In
	 * parallel mode, siblings are separated by '|', except directly after an opening parenthesis.
	 */
	public static int appendEncodedPartitionSequence(List<Activity> list, StringBuilder sb, int lastPartition, boolean parallel, BooleanOutput deferred) {
		for (int i = 0, size = list.size(); i < size; i++) {
			Activity activity = list.get(i);
			// a plugin activity of the workflow layer or of the local dispatcher (which creates these workflows)
			boolean plugin = activity instanceof WorkflowPluginActivity || activity instanceof nl.ixvodex.fews.system.dispatcher.local.WorkflowPluginActivity;
			// Only plugin, completed and delete-temporary activities contribute numbers;
			// containers recurse, and any other type fails.
			if (plugin || activity instanceof CompletedActivity || activity instanceof DeleteTemporaryActivity) {
				IntRange partitions = activity.getPartitions();
				// only the lowest partition of the activity is encoded
				int partition = partitions.getMinInt();
				// A repeat of the previous partition appends nothing but still updates deferred.
				// For example, a completed activity in the same partition as the plugin before it
				// makes the next new partition parenthesised.
				if (partition == lastPartition) {
					if (activity instanceof CompletedActivity) deferred.set(true);

					if (plugin) deferred.set(false);
					continue;
				}
				if (parallel && sb.length() > 0 && sb.charAt(sb.length() - 1) != '(') sb.append('|');
				// A partition reached after a completed activity, with no plugin since, is
				// parenthesised.
				if (deferred.get()) sb.append('(');
				sb.append(partition);
				if (deferred.get()) sb.append(')');
				if (activity instanceof CompletedActivity) deferred.set(true);
				if (plugin) deferred.set(false);
				lastPartition = partition;
				continue;
			}
			if (activity instanceof Workflow) {
				Workflow workflow = (Workflow) activity;
				if (parallel && sb.length() > 0 && sb.charAt(sb.length() - 1) != '(') sb.append('|');
				lastPartition = appendEncodedPartitionSequence(workflow.getActivities(), sb, lastPartition, false, deferred);
			} else if (activity instanceof Sequence) {
				Sequence sequence = (Sequence) activity;
				if (parallel && sb.length() > 0 && sb.charAt(sb.length() - 1) != '(') sb.append('|');
				lastPartition = appendEncodedPartitionSequence(sequence.getActivities(), sb, lastPartition, false, deferred);
			} else if (activity instanceof ActivityWithFallback) {
				// only the primary activity is encoded, the fallback is ignored
				lastPartition = appendEncodedPartitionSequence(Collections.singletonList(((ActivityWithFallback) activity).getPrimary()), sb, lastPartition, parallel, deferred);
			} else if (activity instanceof Parallel) {
				// Entering any parallel block clears deferred, so a pending completed marker never
				// wraps the block itself.
				deferred.set(false);
				Parallel thread = (Parallel) activity;
				if (thread.isMultipleFss()) {
					IntRange partitions = thread.getPartitions();
					if (parallel && sb.length() > 0 && sb.charAt(sb.length() - 1) != '(') sb.append('|');
					// Example: a multiple-shell block over partitions 3 to 5 with a single
					// activity appends "(3-5)" and leaves 5 as the last partition.
					if (partitions.size() > 1 && thread.getActivities().size() == 1) {
						// a loop over partitions is encoded as a range
						sb.append('(').append(partitions.getMinInt()).append('-').append(partitions.getMaxInt()).append(')');
						lastPartition = partitions.getMaxInt();
					} else {
						sb.append('(');
						// each shell starts without a last partition
						lastPartition = appendEncodedPartitionSequence(thread.getActivities(), sb, -1, true, Output.of(false));
						sb.append(')');
					}
				} else {
					// threads within one shell are encoded as a plain sequence
					lastPartition = appendEncodedPartitionSequence(thread.getActivities(), sb, lastPartition, false, Output.of(false));
					// Whether or not the walk is in parallel mode, deferred is false after a
					// single-shell block.
					if( parallel ) {
						deferred.set(false);
					}
					deferred.set(false);
				}
			} else {
				// Unknown types are not skipped, so every new activity class needs a branch here
				// before a workflow containing it can be encoded.
				throw new RuntimeException("Unknown activity type " + activity);
			}
		}
		return lastPartition;
	}

	private static boolean appendParallelSeparator(StringBuilder sb, boolean parallel, boolean lastPartition) {
		if (parallel) return false;
		if (lastPartition) sb.append('|');
		return false;
	}

	/** Hash over the plugin activities in order, at any nesting level. */
	public long getAggregatedWorkflowPluginActivitiesHashCode() {
		// The AtomicLong lets the lambda update a running value. Each plugin folds in its
		// descriptor hash and then its config bare-name hash as 31 * h + x, so order matters. Only
		// the workflow-layer plugin class is counted, not the local dispatcher's.
		AtomicLong aggregate = new AtomicLong(0);
		forEachActivity(a -> {
			if (a instanceof WorkflowPluginActivity) {
				WorkflowPluginActivity pluginActivity = (WorkflowPluginActivity) a;
				aggregate.set(31 * aggregate.get() + pluginActivity.getModuleInstanceDescriptor().hashCode());
				aggregate.set(31 * aggregate.get() + pluginActivity.getModuleConfigFile().getBareName().hashCode());
			}
		});
		return aggregate.get();
	}

	public ModuleInstanceDescriptors getExplicitCompletedModuleInstanceDescriptors() {
		ArrayBuilder<ModuleInstanceDescriptor> builder = ModuleInstanceDescriptor.clasz.newArrayBuilder();
		// Descriptors of every completed activity are collected in traversal order, including
		// those under fallback activities.
		forEachActivity(a -> { if (a instanceof CompletedActivity) ((CompletedActivity) a).getModuleInstanceDescriptors().forEach(builder::add); });
		return ModuleInstanceUtils.asList(builder.build());
	}

	public IntMap<IntRange> getExplicitDeletedModuleInstanceTemporaryPartitions() {
		IntMap<IntRange> map = new IntMap<>();
		forEachActivity(a -> {
			if (!(a instanceof DeleteTemporaryActivity)) return;
			DeleteTemporaryActivity activity = (DeleteTemporaryActivity) a;
			activity.getModuleInstanceDescriptors().forEach(d -> {
				ModuleInstanceDescriptor descriptor = d;
				int index = descriptor.getIndex();
				// The ranges of all delete-temporary activities naming the same index are joined.
				// For example, index 4 deleted in two activities maps to IntRange.NONE joined with
				// each of their ranges in turn.
				map.put(index, ObjectUtils.defaultIfNull(map.get(index), IntRange.NONE).join(activity.getPartitions()));
			});
		});
		return map;
	}

	public IntMap<IntRange> getModuleInstancePartitions() {
		IntMap<IntRange> map = new IntMap<>();
		forEachActivity(a -> {
			if (!(a instanceof WorkflowPluginActivity)) return;
			WorkflowPluginActivity activity = (WorkflowPluginActivity) a;
			int index = activity.getModuleInstanceDescriptor().getIndex();
			// Plugins sharing a module instance index get one entry: the join of all their
			// partition ranges, starting from IntRange.NONE.
			map.put(index, ObjectUtils.defaultIfNull(map.get(index), IntRange.NONE).join(activity.getPartitions()));
		});
		return map;
	}

	public void forEachActivity(Consumer<Activity, Error> consumer) {
		forEachActivity(activities, consumer);
	}

	/**
	 * Only leaf activities reach the consumer; containers are unfolded depth-first. For a
	 * fallback, both the primary and the fallback subtree are visited, unlike the encoding above,
	 * which ignores fallbacks.
	 */
	public static void forEachActivity(List<Activity> list, Consumer<Activity, Error> consumer) {
		for (int i = 0, size = list.size(); i < size; i++) {
			Activity activity = list.get(i);
			if (activity instanceof Workflow) forEachActivity(((Workflow) activity).getActivities(), consumer);
			else if (activity instanceof Sequence) forEachActivity(((Sequence) activity).getActivities(), consumer);
			else if (activity instanceof ActivityWithFallback) {
				forEachActivity(Collections.singletonList(((ActivityWithFallback) activity).getPrimary()), consumer);
				forEachActivity(Collections.singletonList(((ActivityWithFallback) activity).getFallbackActivity()), consumer);
			} else if (activity instanceof Parallel) forEachActivity(((Parallel) activity).getActivities(), consumer);
			else consumer.accept(activity);
		}
	}
}
