/*
 * Wraps a Node as one segment in a forecasting topology. The segments form a tree through
 * groupNode and childNodes, and siblings are ordered as a flow graph through previousNodes and
 * nextNodes. Each segment holds the latest task run found for its node's workflow, and
 * determineStatus reduces that run to a Type. updateStatus stores this Type in currentStatus, and
 * getIcon then shows it. The run period is computed from the environment's time zero and the
 * node's TaskProperties. isIconInfoDirty reports whether the status has changed since the last
 * icon was handed out.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.BallIcons;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class SegmentNode implements IconProvider {
	/** No segment (a node without id or workflow). */
	public static final SegmentNode NONE = new SegmentNode(new Node());


	@Override
	public String toString() {
		return node.getName();
	}

	public Node getNode() {
		return node;
	}

	public String[] getDisplayGroupIds() {
		return node.getDisplayGroupIds();
	}

	private Node node;
	/**
	 * Starts as Location.NONE and setLocations rejects null, so getLocations never returns null.
	 */
	private Locations locations = Location.NONE;

	public Locations getLocations() {
		return locations;
	}

	public void setLocations(final Locations locations) {
		if (locations == null) throw new IllegalArgumentException("locations == null");
		this.locations = locations;
	}

	private WorkflowDescriptor workflowDescriptor = null;
	private long time0 = Long.MIN_VALUE;
	/**
	 * Set only by setSegmentStatusToInvalid and cleared by every setCurrentTaskRunDescriptor call;
	 * while it is set, determineStatus turns a fully successful run into INVALID.
	 */
	private boolean invalid = false;
	private TaskDescriptor taskDescriptor = null;

	public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	public void setTaskDescriptor(TaskDescriptor taskDescriptor) {
		this.taskDescriptor = taskDescriptor;
	}

	public void setSegmentStatusToInvalid(){
		// Only a real run (not null or NONE) whose status is fully successful can be marked
		// invalid; any other state leaves the flag unchanged.
		if ((taskRunDescriptor != null && !taskRunDescriptor.equals(TaskRunDescriptor.NONE))	&& taskRunDescriptor.getStatus().isFullySuccessFul()) {
			invalid = true;
		}
	}

	public boolean isStateInfoDirty() {
		return stateInfoDirty;
	}

	public void setStateInfoDirty(boolean stateInfoDirty) {
		this.stateInfoDirty = stateInfoDirty;
	}

	private boolean stateInfoDirty = false;

	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * Descriptor held before the last replacement, so resetTaskRunDescriptor can go back one step.
	 */
	private TaskRunDescriptor oldTaskRunDescriptor = null;
	/**
	 * Stays RERUN until updateStatus runs for a node with a workflow id.
	 */
	private Type currentStatus = Type.RERUN;
	/**
	 * Status recorded by the last getIcon call; null until getIcon is first called.
	 */
	private Type lastRequestedStatus = null;
	private long dispatchTime = Long.MIN_VALUE;
	private ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
	private ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
	private ArrayList<SegmentNode> childNodes = new ArrayList<SegmentNode>();
	/**
	 * Created on the first addChildNodes call, so leaf nodes carry no map.
	 */
	private Map<String, SegmentNode> childNodeMap = null;
	private SegmentNode groupNode = null;
	private SegmentNode primaryNextNode = null;

	private TaskProperties taskProperties = null;

	public boolean isIconInfoDirty() {

		// True before the first getIcon call and after any status change since then; comparing by
		// identity works because Type is an enum.
		return lastRequestedStatus == null || lastRequestedStatus != currentStatus;
	}

	public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
		this.workflowDescriptor = workflowDescriptor;
	}

	public WorkflowDescriptor getWorkflowDescriptor(){
		return workflowDescriptor;
	}

	/** The topology nodes carry no properties of their own: the workflow runs with those of the region. */
	public nl.ixvodex.util.Properties getProperties() {
		return nl.ixvodex.util.Properties.NONE;
	}

	/** A node runs its whole workflow, not a selection of its module instances. */
	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		return ModuleInstanceDescriptors.NONE;
	}

	public long getStartRun() {
		long timeZero = FewsInstance.getEnvironment().getTimeZero();
		// taskProperties is never null, because the constructor sets it either to real properties
		// or to DUMMY.
		if (taskProperties.getStateSelection().equals(ModuleInstanceStateSelection.NONE)) {
			// Without a state selection, the run starts one day before time zero.
			return timeZero + (SimpleEquidistantTimeStep.DAY.getStepMillis() * -1);
		}
		long startRun = 0;
		RelativePeriod warmStateRelativeSearchPeriod = taskProperties.getStateSelection().getWarmStateRelativeSearchPeriod();
		// With no warm-state search, the cold-state offset is used; otherwise the end of the warm
		// search period is used.
		if (warmStateRelativeSearchPeriod.equals(RelativePeriod.NEVER)) {
			startRun = taskProperties.getStateSelection().getRelativeColdStateTime();
		} else {
			startRun = taskProperties.getStateSelection().getWarmStateRelativeSearchPeriod().getRelativeEndTime();
		}
		// Offsets are relative to time zero, and a positive one is replaced by one day back. For
		// example, an offset of minus two days gives T0 minus 2 days, while plus one hour gives T0
		// minus 1 day.
		if (startRun > 0) {
			return timeZero + (SimpleEquidistantTimeStep.DAY.getStepMillis() * -1);
		}
		return timeZero + startRun;
	}

	public long getEndRun() {
		long timeZero = FewsInstance.getEnvironment().getTimeZero();
		// Long.MIN_VALUE marks an unset forecast length. The fallback order is the configured
		// length, then the length estimated from the latest run, then ten days (T0 + 10 ×
		// 86,400,000 ms).
		if (taskProperties.getForecastLength() != Long.MIN_VALUE) {
			return timeZero + taskProperties.getForecastLength();
		} else {
			long estimated = getEstimatedForecastLength();
			if (estimated != Long.MIN_VALUE) {
				return timeZero + estimated;
			} else {
				return timeZero + (SimpleEquidistantTimeStep.DAY.getStepMillis() * 10);
			}
		}

	}

	public boolean runWhenSelected() {
		// Runs happen only in forecasting mode, and a segment whose status is already fully
		// successful is skipped.
		if (!FewsInstance.getEnvironment().getSegmentSelection().isInForecastingMode()) {
			return false;
		}
		if (currentStatus == Type.FULLY_SUCCESSFUL) {
			return false;
		}
		return true;
	}

	// find a parentNode with level = 'level'
	public SegmentNode getSegmentNodeAtLevel(int level) {
		// The walk starts with this node itself, so a node at the requested level returns itself;
		// null is returned once the chain of group nodes ends.
		SegmentNode currentSegmentNode = this;
		while (currentSegmentNode.node.getLevel() != level) {
			currentSegmentNode = currentSegmentNode.groupNode;
			if (currentSegmentNode == null) {
				return null;
			}
		}
		return currentSegmentNode;
	}

	public ArrayList<SegmentNode> getAllDownstreamNodes() {
		ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
		// This is a depth-first walk that follows only successors in the same group. A node
		// reachable along two paths is listed once for each path.
		for (SegmentNode previousNode : nextNodes) {
			if (!previousNode.groupNode.equals(groupNode)) {
				continue;
			}
			list.add(previousNode);
			list.addAll(previousNode.getAllDownstreamNodes());
		}
		return list;
	}

	public ArrayList<SegmentNode> getAllUpstreamNodes() {
		ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
		for (SegmentNode previousNode : previousNodes) {
			// Predecessors in another group stop the walk, so it never leaves this node's group.
			if (!previousNode.groupNode.equals(groupNode)) {
				continue;
			}
			list.add(previousNode);
			list.addAll(previousNode.getAllUpstreamNodes());
		}
		return list;
	}

	public boolean isLastNodeInGroup() {
		// With no primary successor, or with one in a different group, this node ends its group's
		// chain.
		if (getPrimaryNextNode() == null) {
			return true;
		}
		return !getPrimaryNextNode().groupNode.equals(groupNode);
	}

	public boolean isLeaf() {
		return childNodes == null || childNodes.isEmpty();
	}

	@Override
	public Icon getIcon() {
		// Recording the status here is what makes isIconInfoDirty false until the status changes
		// again.
		lastRequestedStatus = currentStatus;
		switch (currentStatus) {
			case FAILED: return StatusIcons.RUN_FAILED;
			case FULLY_SUCCESSFUL: return StatusIcons.RUN_SUCCESSFUL;
			// A segment that needs a rerun shows no icon at all.
			case RERUN: return null;
			case INVALID: return  BallIcons.YELLOW;
			case RUNNING: return StatusIcons.RUNNING;
			case PENDING: return StatusIcons.PENDING;
			default: return null;
		 }
	}

	public long getEstimatedForecastLength() {
		if (taskRunDescriptor == null) {
			return Long.MIN_VALUE;
		}
		final long endTime = taskRunDescriptor.getOverrulingEndTime(Ensemble.ONLY_MAIN);
		// MAX_VALUE and MIN_VALUE are treated as having no overruling end; otherwise the result is
		// the span from time zero to that end.
		if (endTime != Long.MAX_VALUE && endTime != Long.MIN_VALUE) {
			return endTime - FewsInstance.getEnvironment().getTimeZero();
		}
		return Long.MIN_VALUE;
	}

	public long getEndLatestRun() {
		if (taskRunDescriptor == null) {
			return Long.MIN_VALUE;
		}
		final long endTime = taskRunDescriptor.getOverrulingEndTime(Ensemble.ONLY_MAIN);
		if (endTime != Long.MAX_VALUE && endTime != Long.MIN_VALUE) {
			return endTime;
		}
		return Long.MIN_VALUE;
	}

	// (used by verificationanalysis): the area id of the node
	public String getAreaId() {
		return node.getAreaId();
	}

	/**
	 * The group nodes below the given node, each group before the groups below it (used by
	 * verificationanalysis, which adds the node itself after them).
	 */
	public static ArrayList<SegmentNode> getChildGroupNodes(SegmentNode segmentNode) {
		ArrayList<SegmentNode> res = new ArrayList<SegmentNode>();
		// Leaf children are skipped, so the result contains only group nodes, each followed by the
		// groups nested inside it.
		if (segmentNode.isLeaf()) return res;
		for (SegmentNode child : segmentNode.getChildNodes()) {
			if (child.isLeaf()) continue;
			res.add(child);
			res.addAll(getChildGroupNodes(child));
		}
		return res;
	}

	public SegmentNode getGroupNode() {
		return groupNode;
	}

	public void setGroupNode(SegmentNode groupNode) {
		this.groupNode = groupNode;
	}

	public ArrayList<SegmentNode> getChildNodes() {
		return childNodes;
	}

	public void addChildNodes(SegmentNode childNode) {
		// The list keeps insertion order and accepts duplicates, while the map is keyed by node
		// id, so a later child with the same id replaces the earlier one in the map only.
		childNodes.add(childNode);
		if (childNodeMap == null) {
			childNodeMap = new HashMap<String, SegmentNode>();
		}
		childNodeMap.put(childNode.node.getId(), childNode);
	}

	public SegmentNode getChildNode(String id) {
		if (childNodeMap == null) {
			return null;
		}
		return childNodeMap.get(id);
	}

	public long getDispatchTime() {
		return dispatchTime;
	}

	public ArrayList<SegmentNode> getPreviousNodes() {
		return previousNodes;
	}

	public ArrayList<SegmentNode> getNextNodes() {
		return nextNodes;
	}

	public SegmentNode getFirstChildNode() {
		if (childNodes != null && !childNodes.isEmpty()) {
			// Descends through the first child at each level, returning the deepest first node; a
			// leaf returns itself.
			return childNodes.get(0).getFirstChildNode();
		}
		return this;
	}

	public SegmentNode getPrimaryNextNode() {
		// With no primary successor set and exactly one successor, that successor is used;
		// otherwise the field is returned, which may be null.
		if (primaryNextNode == null && nextNodes.size() == 1) {
			return nextNodes.get(0);
		}
		return primaryNextNode;
	}

	public void addPreviousNode(SegmentNode segmentNode) {
		// SegmentNode does not override equals, so this check rejects only the very same instance.
		if (!previousNodes.contains(segmentNode)) {
			previousNodes.add(segmentNode);
		}
	}

	public void addNextNode(SegmentNode segmentNode) {
		if (!nextNodes.contains(segmentNode)) {
			nextNodes.add(segmentNode);
		}
	}

	public enum Type {
		FULLY_SUCCESSFUL,
		FAILED,
		RERUN,
		INVALID,
		RUNNING,
		PENDING
	}

	public TaskProperties getTaskProperties() {
		return taskProperties;
	}

	public SegmentNode(Node node) {
		this.node = node;
		String workFlowId = this.node.getWorkflowId();
		if (workFlowId != null) {
			// Nodes with a workflow get their own TaskProperties; the rest share
			// TaskProperties.DUMMY.
			taskProperties = new TaskProperties(workFlowId);
		} else {
			taskProperties = TaskProperties.DUMMY;
		}
	}

	public void updateChildTaskProperties(){
		FewsEnvironment environment = FewsInstance.getEnvironment();
		DataStore dataStore = environment.getDataStore();
		WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(node.getWorkflowId());

		for (SegmentNode childNode : childNodes) {
			TaskProperties childProperties = childNode.taskProperties;
			// Only direct children are updated. State selection, what-if scenario and task type
			// are copied only when set, while forecast length and description are always copied.
			if (taskProperties.getStateSelection() != null) {
				childProperties.setOverrulingStateSelection(taskProperties.getStateSelection());
			}
			childProperties.setForecastLength(taskProperties.getForecastLength());
			childProperties.setDescription(taskProperties.getDescription());

			if (taskProperties.getWhatIfScenarioDescriptor() != null) {
				childProperties.setWhatIfScenarioDescriptor(taskProperties.getWhatIfScenarioDescriptor());
			}
			if(workflowDescriptor != null){
				// Auto-approval of this node's workflow decides whether the child's forecast is
				// made current, but only when the workflow is configured.
				childProperties.setMakeForecastCurrent(workflowDescriptor.isAutoApprove());
			}
			if (taskProperties.getTaskType() != null) {
				childProperties.setTaskType(taskProperties.getTaskType());
			}
		}
	}

	public void setCurrentTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor == null");
		}
		// The invalid flag is cleared even when the new descriptor is rejected below.
		invalid = false;
		// A new descriptor replaces the held one when nothing is held, when either one is NONE, or
		// when the new one was created later. For example, a held creation time of 100 and a new
		// one of 90 keeps the held descriptor.
		if (this.taskRunDescriptor == null || this.taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getCreationTime() > this.taskRunDescriptor.getCreationTime()) {
			// NONE never becomes the descriptor to return to, so a reset after a NONE restores the
			// last real run.
			if (!taskRunDescriptor.equals(TaskRunDescriptor.NONE)) {
				oldTaskRunDescriptor = this.taskRunDescriptor;
			}
			this.taskRunDescriptor = taskRunDescriptor;
		}
		for (SegmentNode segmentNode : childNodes) {
			// Non-leaf children apply the same replacement rule against their own held descriptor.
			if (!segmentNode.isLeaf()) {
				segmentNode.setCurrentTaskRunDescriptor(taskRunDescriptor);
			}
		}
	}

	public void resetTaskRunDescriptor() {
		// Status is recomputed right away, so the icon reflects the restored run.
		taskRunDescriptor = oldTaskRunDescriptor;
		updateStatus();
	}

	public void loadTaskRunDescriptor() {
		TaskRunDescriptor taskRunDescriptor = updateTaskRunDescriptor();
		if (taskRunDescriptor != null) {
			setCurrentTaskRunDescriptor(taskRunDescriptor);
		} else if (this.taskRunDescriptor != null && this.taskRunDescriptor.getWorkflowDescriptor().equals(workflowDescriptor)) {
			this.taskRunDescriptor = null;
		}
	}

	public Type getCurrentStatus(){
		return currentStatus;
	}

	public void updateStatus() {
		// Nodes without a workflow keep their current status, which is RERUN unless it was set
		// earlier.
		if (node.getWorkflowId() == null) {
			return;
		}
		currentStatus = determineStatus();
	}

	public boolean verifyPreviousNodes() {
		if (previousNodes.isEmpty()) {
			return true;
		}
		for (SegmentNode previousNode : previousNodes) {
			// A predecessor in another group is judged through its group node, and a group still
			// awaiting a rerun lets the whole check pass at once.
			if (previousNode.groupNode != null && !previousNode.groupNode.equals(groupNode)) {
				SegmentNode previousGroupNode = previousNode.groupNode;
				if (previousGroupNode.currentStatus == Type.RERUN) {
					return true;
				}
				// A predecessor counts only if it is fully successful and was dispatched no later
				// than this node. For example, a dispatch at 200 against this node's 150 fails the
				// check.
				if (previousGroupNode.dispatchTime <= dispatchTime && previousGroupNode.currentStatus == Type.FULLY_SUCCESSFUL) {
					continue;
				}
				return false;
			} else {
				if (previousNode.dispatchTime <= dispatchTime && previousNode.currentStatus == Type.FULLY_SUCCESSFUL) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	public boolean upstreamNodesAreFullySuccessful() {
		if (previousNodes.isEmpty()) {
			return true;
		}
		for (SegmentNode previousNode : previousNodes) {
			if (!previousNode.groupNode.equals(groupNode)) {
				continue;
			}
			// determineStatus is called afresh here, which also refreshes each predecessor's
			// dispatchTime; predecessors in other groups are ignored.
			Type type = previousNode.determineStatus();
			if (type != Type.FULLY_SUCCESSFUL) {
				return false;
			} else {
				if (!previousNode.upstreamNodesAreFullySuccessful()) {
					return false;
				}
			}
		}
		return true;
	}

	public Type determineStatus() {
		if (taskRunDescriptor == null) {
			return Type.RERUN;
		}

		// Both the NONE placeholder and a run that is still queued show as pending.
		if (taskRunDescriptor.equals(TaskRunDescriptor.NONE)) {
			return Type.PENDING;
		}
		if (taskRunDescriptor.getStatus() == TaskRunStatus.PENDING) {
			return Type.PENDING;
		}

		if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
			return Type.RUNNING;
		}

		// A run made for another time zero counts as stale unless the time step before the run's
		// T0 matches the environment's time zero; a stale run means RERUN.
		if (taskRunDescriptor.getTime0() != FewsInstance.getEnvironment().getTimeZero()) {
			long correctedTime = FewsInstance.getEnvironment().getSimpleEquidistantTimeStep().previousTime(taskRunDescriptor.getTime0());
			if (correctedTime != FewsInstance.getEnvironment().getTimeZero()) {
				return Type.RERUN;
			}
		}

		if (taskRunDescriptor.getStatus().isCompleted() || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
			// The dispatch time is recorded as a side effect, and verifyPreviousNodes compares it
			// with those of neighbouring nodes.
			dispatchTime = taskRunDescriptor.getDispatchTime();
		}

		// Runs that are not fully successful are reported as FAILED. A successful run is
		// FULLY_SUCCESSFUL only when it is not marked invalid and its predecessors pass
		// verifyPreviousNodes; otherwise it is INVALID.
		if ((!invalid && verifyPreviousNodes()) || !taskRunDescriptor.getStatus().isFullySuccessFul()) {
			if (taskRunDescriptor.getStatus().isFullySuccessFul()) {
				return Type.FULLY_SUCCESSFUL;
			} else {
				return Type.FAILED;
			}
		} else {
			return Type.INVALID;
		}

	}

	private TaskRunDescriptor updateTaskRunDescriptor() {
		if (node.getWorkflowId() == null) {
			return null;
		}
		FewsEnvironment environment = FewsInstance.getEnvironment();
		DataStore dataStore = environment.getDataStore();
		WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(node.getWorkflowId());
		if (workflowDescriptor == null) {
			return null;
		}
		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();
		// Forecast workflows take the latest current or dispatched run; other workflows take their
		// latest run.
		if (workflowDescriptor.isForecast()) {
			return taskRunDescriptors.getLatestCurrentTaskRunOrDispatchedTaskRun(workflowDescriptor, moduleInstanceRunDescriptors);
		} else {
			return taskRunDescriptors.getLatestTaskRun(workflowDescriptor);
		}
	}

	public ArrayList<SegmentNode> getAllPreviousNodeInGroup() {
		// Requires a group node. The group's children are read in order up to this node,
		// collecting every one that is not fully successful, and then this node itself is added.
		// If this node is not in the list, every sibling that is not fully successful is returned.
		ArrayList<SegmentNode> list = groupNode.childNodes;
		ArrayList<SegmentNode> selectedNodes = new ArrayList<SegmentNode>();
		for (int i = 0; i < list.size(); i++) {
			SegmentNode segmentNode = list.get(i);
			if (segmentNode.equals(this)) {
				selectedNodes.add(segmentNode);
				break;
			}
			if (segmentNode.determineStatus() != Type.FULLY_SUCCESSFUL) {
				selectedNodes.add(segmentNode);
			}
		}
		return selectedNodes;
	}

	public TaskRunDescriptor getCurrentTaskRunDescriptor() {
		return taskRunDescriptor;
	}
}
