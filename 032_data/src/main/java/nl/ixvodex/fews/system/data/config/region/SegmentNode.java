/*
 * Wraps one configured Node as a vertex of a topology tree and flow graph. It holds a parent link
 * (groupNode), child links and previous/next links, and keeps the run state of the node: its task
 * run, status, icons, queue times and modifier change times. Many getters use the node's own
 * setting when it is set and otherwise ask the group node, walking up the tree. A setting counts
 * as unset when it is Long.MIN_VALUE, null, empty or a none workflow. Icon refresh works as a
 * snapshot: updateIcon and updateModifierIcon record what is shown, and iconDirty and
 * isModifiersIconDirty compare that record with the current state.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.BlankIcon;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SegmentNode implements TopologyNode {
	@SuppressWarnings("UnusedDeclaration")
	public static final Clasz<SegmentNode> clasz = Clasz.get(SegmentNode.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Starts as NONE for a node at the top of the tree. NONE's own groupNode is null, because this
	 * initializer reads the static NONE while NONE itself is still being built. That is why the
	 * walk-up methods stop on null rather than on NONE, and getGroupNode hides that null.
	 */
	private SegmentNode groupNode = NONE;
	private final Node node;
	private volatile TaskRunDescriptor taskRunDescriptor = null;

	/**
	 * Status of the run that is current now; compared with displayedStatus to tell whether the
	 * shown icon is stale.
	 */
	private volatile Type currentStatus = Type.RERUN;

	/**
	 * Snapshot fields, written only by updateIcon and updateModifierIcon, that record what the
	 * shown icon was built from.
	 */
	private Type displayedStatus = currentStatus;
	private boolean displayedRunIsLocal = false;
	private boolean forecastDataLocallyAvailable = false;

	private volatile Icon icon = null;

	private volatile Icon thresholdIcon = null;
	private volatile Icon modifierIcon = null;
	/**
	 * Set from outside together with childNodeHasActiveModifiers; either being true means a
	 * modifiers icon should be shown.
	 */
	private volatile boolean activeModifiersFound = false;
	private volatile boolean childNodeHasActiveModifiers = false;
	private boolean displayedActiveModifierFound = false;

	private boolean displayThresholdIcons = false;
	private boolean displayModifierIcons = false;
	private boolean showModifiersIconContinuously = false;

	/**
	 * Edges of the flow graph; addPreviousNode and addNextNode keep them free of entries equal by
	 * node id.
	 */
	private final ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
	private final ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
	private final ArrayList<SegmentNode> childNodes = new ArrayList<SegmentNode>();

	//optimization
	private Map<String, SegmentNode> childNodeMap = null;

	/**
	 * Always null, so getPrimaryNextNode returns the only next node when there is exactly one and
	 * null in every other case.
	 */
	@SuppressWarnings("UnusedDeclaration")
	private final SegmentNode primaryNextNode = null;
	private WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor = WorkflowDescriptor.NONE;
	private Properties properties = Properties.NONE;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
	private ModifierType defaultModifierEditorType = ModifierEditorType.NONE;

	private volatile TaskDescriptor taskDescriptor = null;

	private Filter[] filters = Filter.clasz.emptyArray();

	private Locations locations = Location.NONE;
	private Locations tabularLocations = Location.NONE;

	/**
	 * One-shot flag: the no-argument reloadTaskRunDescriptor() clears it while reading it.
	 */
	private final AtomicBoolean reloadTaskRunDescriptor = new AtomicBoolean(false);
	/**
	 * Last icon width and height that were reported; -1 means no icon, or none seen yet.
	 */
	private int iconWidth = -1;
	private int iconHeight = -1;
	private volatile boolean queued = false;
	/**
	 * Long.MIN_VALUE marks "not set" for these queue times; other values are epoch milliseconds.
	 */
	private volatile long runAddedToQueueTime = Long.MIN_VALUE;
	private volatile long runAddedToServerQueueTime = Long.MIN_VALUE;
	private volatile String lastChangedModifierName = null;
	private volatile ModifierDescriptor lastChangedModifierDescriptor = null;


	private volatile String removedModifierName = null;
	/**
	 * While these are Long.MIN_VALUE, no dispatch time compares lower, so the
	 * modifiersChanged/RemovedAfterDispatchTime checks stay false.
	 */
	private volatile long modifierModificationTime = Long.MIN_VALUE;
	private volatile long modifierRemovedVerificationTime = Long.MIN_VALUE;
	private volatile String previousNodeInvalidMessage;
	/**
	 * Sentinel for "no segment node", built with Node.NONE. getGroupNode and getWorkflowDescriptor
	 * return NONE values for it, and isNone tests identity against it.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public final static SegmentNode NONE = new SegmentNode();

	@Override
	public void setRunAddedToServerQueueTime(final long runAddedToServerQueueTime) {
		this.runAddedToServerQueueTime = runAddedToServerQueueTime;
	}

	public long getRunAddedToServerQueueTime() {
		return runAddedToServerQueueTime;
	}

	@Override
	public ModifierDescriptor getLastChangedModifierDescriptor() {
		return lastChangedModifierDescriptor;
	}

	@Override
	public String getLastChangedModifierName() {
		return lastChangedModifierName;
	}

	public String getRemovedModifierName() {
		return removedModifierName;
	}

	@Override
	public long getModifierModificationTime() {
		return modifierModificationTime;
	}

	public void setRemovedModifierName(final String removedModifierName) {
		this.removedModifierName = removedModifierName;
	}

	public void setModifierRemovedVerificationTime(long modifierRemovedVerificationTime) {
		this.modifierRemovedVerificationTime = modifierRemovedVerificationTime;
	}

	@Override
	public void setLastChangedModifierDescriptor(final ModifierDescriptor lastChangedModifierDescriptor) {
		this.lastChangedModifierDescriptor = lastChangedModifierDescriptor;
	}

	@Override
	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return WhatIfScenarioDescriptor.NONE;
	}

	@Override
	public SegmentNode getSegmentNode() {
		return this;
	}

	public void setPreviousNodeInvalidMessage(String previousNodeInvalidMessage) {
		this.previousNodeInvalidMessage = previousNodeInvalidMessage;
	}
	public String getPreviousNodeInvalidMessage() {
		return previousNodeInvalidMessage;
	}

	@Override
	public void setLastChangedModifierName(final String lastChangedModifierName) {
		this.lastChangedModifierName = lastChangedModifierName;
	}

	@Override
	public void setModifierModificationTime(final long modifierModificationTime) {
		this.modifierModificationTime = modifierModificationTime;
	}

	/**
	 * Compares against the scheduled dispatch time of the run from getStatusProvidingSegmentNode,
	 * not necessarily this node's own run; false when there is no run.
	 */
	public boolean modifiersChangedAfterDispatchTime() {
		final TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
		if (currentTaskRunDescriptor == null || currentTaskRunDescriptor.isNone()) {
			return false;
		}

		return currentTaskRunDescriptor.getScheduledDispatchTime() < modifierModificationTime;
	}


	/**
	 * Unlike modifiersChangedAfterDispatchTime, this uses the actual dispatch time of the run.
	 */
	public boolean modifiersRemovedAfterDispatchTime() {
		final TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
		if (currentTaskRunDescriptor == null || currentTaskRunDescriptor.isNone()) {
			return false;
		}
		return currentTaskRunDescriptor.getDispatchTime() < modifierRemovedVerificationTime;
	}


	/**
	 * A view node (one without its own workflow) passes the time up to its group and stores
	 * nothing itself. A workflow node stores the time rounded to whole seconds, and Long.MIN_VALUE
	 * is kept unrounded as the "unset" marker. The walk stops at NONE, whose groupNode is null.
	 */
	@Override
	public void setRunAddedToQueueTime(final long time) {
		if (node.getWorkflowDescriptor().isNone() && groupNode != null) {
			groupNode.setRunAddedToQueueTime(time);
		}
		if (!node.getWorkflowDescriptor().isNone()) {
			if (time == Long.MIN_VALUE) {
				runAddedToQueueTime = Long.MIN_VALUE;
			} else {
				runAddedToQueueTime = DateUtils.roundTimeToWholeSeconds(time);
			}
		}
	}

	public long getRunAddedToQueueTime() {
		return runAddedToQueueTime;
	}

	public boolean isQueued() {
		return queued;
	}

	@Override
	public void setQueued(final boolean queued) {
		this.queued = queued;
	}

	/**
	 * Returns true at most once per reloadTaskRunDescriptor(true), because getAndSet clears the
	 * flag atomically.
	 */
	public boolean reloadTaskRunDescriptor() {
		return reloadTaskRunDescriptor.getAndSet(false);
	}

	public void reloadTaskRunDescriptor(final boolean reload) {
		reloadTaskRunDescriptor.set(reload);
	}

	@NoneConstructor(ReferencesOtherNones.YES)
	private SegmentNode() {
		//noinspection ConstantConditions
		node = Node.NONE;
	}

	public SegmentNode(
			final Node node) {
		if (node == null) throw new IllegalArgumentException("node == null");
		this.node = node;
	}

	public String[] getDisplayGroupIds() {
		return node.getDisplayGroupIds();
	}

	public ModifierType getDefaultModifierEditorType() {
		return defaultModifierEditorType;
	}

	/**
	 * Returns the nearest area id from this node or an ancestor, or null when none on the chain
	 * has one.
	 */
	@Nullable
	public String getAreaId() {
		if (node.getAreaId() != null) {
			return node.getAreaId();
		} else if (groupNode != null) {
			return groupNode.getAreaId();
		}
		return null;
	}


	public void setDefaultModifierEditorType(final ModifierType defaultModifierEditorType) {
		this.defaultModifierEditorType = defaultModifierEditorType;
	}

	public boolean showModifiers() {
		return node.isShowModifiers();
	}

	/**
	 * Order of precedence: end of the node's relative period, then its explicit forecast length,
	 * then the group's value. Long.MIN_VALUE means nothing on the chain is set.
	 */
	@SuppressWarnings("RedundantIfStatement")
	public long getConfiguredForecastLength() {
		if (node.getRelativePeriod() != null) {
			return node.getRelativePeriod().getRelativeEndTime();
		} else if (node.getConfiguredForecastLength() != Long.MIN_VALUE) {
			return node.getConfiguredForecastLength();
		} else if (groupNode != null) {
			return groupNode.getConfiguredForecastLength();
		}
		return Long.MIN_VALUE;
	}

	/**
	 * First finds the node that owns the state settings (getStateSelectionNode), then checks that
	 * node's settings in a fixed order where the first match wins. The third ColdStateSelection
	 * argument is true where the time is relative to time zero and false where it is absolute.
	 * timeZero is used only in the cardinal-time-step branch.
	 */
	@SuppressWarnings({"ReuseOfLocalVariable"})
	public StateSelection getConfiguredDefaultStateSelection(final Topology topology, final long timeZero) {
		final SegmentNode stateSelectionNode = getStateSelectionNode();
		final Node node = stateSelectionNode.node;

		// Relative times are configured as positive offsets back in time, so they are negated; a
		// relative cold state time of two days gives a selection at minus two days.
		if (node.getRelativeColdStateTime() != Long.MIN_VALUE) {
			return new ColdStateSelection(null, -node.getRelativeColdStateTime(), true);
		}
		// The warm state window ends span before time zero and starts one maximum step of the
		// daily time step earlier than that. So a span of 3 days gives the period (-3 days - daily
		// step, -3 days).
		if (node.getRelativeWarmStateTimeSpanMillis() != Long.MIN_VALUE) {
			final long warmEnd = -stateSelectionNode.node.getRelativeWarmStateTimeSpanMillis();
			final long warmStart = warmEnd - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
			return new WarmStateSelection(new RelativePeriod(warmStart, warmEnd));
		}
		if (node.getWarmStateSelectionRelativePeriod() != null) {
			return new WarmStateSelection(node.getWarmStateSelectionRelativePeriod());
		}
		// Uses the cold state of the first node found running the stored workflow descriptor. If
		// no node is found, or its run holds no cold state selection, it falls back to the node's
		// default cold state. When neither exists it returns NONE without checking the later
		// settings.
		if (node.getColdStateFromCurrentRunWorkflowId() != null) {
			final ArrayList<SegmentNode> segmentNodesByWorkflowDescriptor = topology.getSegmentNodesByWorkflowDescriptor(
					Properties.NONE, stateSelectionNode.coldStateFromPreviousRunWorkflowDescriptor, ModuleInstanceDescriptor.NONE);
			if (!segmentNodesByWorkflowDescriptor.isEmpty()) {
				final StateSelection stateSelection = createColdStateFromDescriptor(
						segmentNodesByWorkflowDescriptor.get(0).taskRunDescriptor);
				if (!stateSelection.isNone()) {
					return stateSelection;
				}
			}
			if (node.getDefaultColdStateForColdStateFromCurrentRun() != Long.MIN_VALUE) {
				return new ColdStateSelection(null, -node.getDefaultColdStateForColdStateFromCurrentRun(), true);
			}
			return StateSelection.NONE;
		}
		// A relative period takes precedence over a plain relative start time for the start
		// offset.
		if (node.getRelativePeriod() != null || node.getRelativeStartTime() != Long.MIN_VALUE) {
			final long relativeStart = node.getRelativePeriod() != null ?
					node.getRelativePeriod().getRelativeStartTime() :
					node.getRelativeStartTime();
			// With a cardinal time step, the start becomes absolute: timeZero + relativeStart is
			// kept if it lies on the step, otherwise it moves to the step time before it.
			if (node.getInitialStartTimeCardinalTimeStep() != null) {
				final long startTime = timeZero + relativeStart;
				final TimeStep initialStartTimeCardinalTimeStep = node.getInitialStartTimeCardinalTimeStep();
				final long validTime;
				if (initialStartTimeCardinalTimeStep.isValidTime(startTime)) {
					validTime = startTime;
				} else {
					validTime = initialStartTimeCardinalTimeStep.previousTime(startTime);
				}
				return new ColdStateSelection(null, validTime, false);
			} else {
				return new ColdStateSelection(null, relativeStart, true);
			}
		}
		// A fixed start time is absolute and used as it stands.
		if (node.getFixedStartTime() != Long.MIN_VALUE) {
			return new ColdStateSelection(null, node.getFixedStartTime(), false);
		}
		return StateSelection.NONE;
	}

	/**
	 * Turns the cold state selection of an existing run into an absolute time resolved against
	 * that run's time zero. It keeps the group id and gives NONE for a null run or a run without a
	 * cold state selection.
	 */
	public static StateSelection createColdStateFromDescriptor(final TaskRunDescriptor descriptor) {
		if (descriptor == null) {
			return StateSelection.NONE;
		}
		if (descriptor.getTaskDescriptor().getTaskProperties().getStateSelection() instanceof ColdStateSelection) {
			final ColdStateSelection coldStateSelection = (ColdStateSelection) descriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
			final long coldStateTime = coldStateSelection.getColdStateTime(descriptor.getTime0());
			return new ColdStateSelection(coldStateSelection.getColdStateGroupId(), coldStateTime, false);
		}
		return StateSelection.NONE;
	}

	/**
	 * Only a leaf with a real group has same-level leaves; group nodes and top-level nodes get a
	 * new empty list.
	 */
	public static ArrayList<SegmentNode> getSameLevelLeafNodes(final SegmentNode node) {
		if (node == null) throw new IllegalArgumentException("node == null");
		if (!node.isLeaf()) {
			return new ArrayList<SegmentNode>(0);
		}

		final SegmentNode groupNode = node.getGroupNode();
		if (groupNode == NONE) {
			return new ArrayList<SegmentNode>(0);
		}

		// Returns the group's own child list, not a copy. The list contains node itself and may
		// contain non-leaf siblings, and changing it changes the tree.
		return groupNode.childNodes;

	}

	/**
	 * Lists the ancestors nearest first, up to the top-level node; a top-level node gives an empty
	 * list.
	 */
	public static ArrayList<SegmentNode> getParentGroupNodes(final SegmentNode node) {
		if (node == null) throw new IllegalArgumentException("node == null");

		final ArrayList<SegmentNode> list = new ArrayList<SegmentNode>(10);
		getParentGroupNodes(node, list);
		return list;
	}

	/**
	 * Recursion ends when getGroupNode returns NONE.
	 */
	private static void getParentGroupNodes(final SegmentNode node, final ArrayList<SegmentNode> list) {
		final SegmentNode groupNode = node.getGroupNode();
		if (groupNode == NONE) {
			return;
		}

		list.add(groupNode);

		getParentGroupNodes(groupNode, list);

	}

	/**
	 * Despite its name, this returns every descendant, leaves included, in depth-first pre-order.
	 * For example, children B (a leaf) and C (with child D) give [B, C, D].
	 */
	public static ArrayList<SegmentNode> getChildGroupNodes(final SegmentNode node) {
		if (node == null) throw new IllegalArgumentException("node == null");

		if (node.isLeaf()) {
			return new ArrayList<SegmentNode>(0);
		}

		final ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();

		// Each child is added before its own descendants, which gives the pre-order.
		for (final SegmentNode segmentNode : node.childNodes) {
			list.add(segmentNode);
			if (segmentNode.isLeaf()) {
				continue;
			}
			list.addAll(getChildGroupNodes(segmentNode));
		}
		return list;
	}

	/**
	 * True if this node or any ancestor shows the macro button.
	 */
	@SuppressWarnings({"SimplifiableIfStatement"})
	public boolean showMacroButton() {
		if (node.isShowMacroButton()) {
			return true;
		} else if (groupNode != null) {
			return groupNode.showMacroButton();
		}
		return false;
	}

	public SegmentNode getShowWorkflowDescriptionNode() {
		if (node.isHasWorkflowDescriptionBox()) {
			return this;
		} else if (groupNode != null) {
			return groupNode.getShowWorkflowDescriptionNode();
		}
		return NONE;
	}

	/**
	 * Returns the nearest node on the chain that sets a predefined time zero or a time zero shift,
	 * or NONE.
	 */
	public SegmentNode getTimeZeroSelectionNode() {
		if (node.getPredefinedTimeZero() != Long.MIN_VALUE) {
			return this;
		}
		if (node.getTimeZeroShift() != Long.MIN_VALUE) {
			return this;
		} else if (groupNode != null) {
			return groupNode.getTimeZeroSelectionNode();
		}
		return NONE;
	}

	/**
	 * Unlike most walk-ups here, this one stops on NONE rather than on null; NONE itself answers
	 * NONE at once.
	 */
	public SegmentNode getAutoApproveCheckBoxNode() {
		if (isNone()) {
			return NONE;
		}

		if (node.isShowAutoApproveCheckBox()) {
			return this;
		}
		if (groupNode != NONE) {
			return groupNode.getAutoApproveCheckBoxNode();
		}
		return NONE;
	}

	/**
	 * A node owns the forecast length if it sets any of the four forecast-length settings;
	 * otherwise the search continues up the chain, and NONE is returned when nothing is found.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	private SegmentNode getForecastLengthSelectionNode() {
		if (node.getRelativePeriod() != null) {
			return this;
		}
		if (node.getRelativeStartTime() != Long.MIN_VALUE) {
			return this;
		}
		if (node.getConfiguredForecastLength() != Long.MIN_VALUE) {
			return this;
		}
		if (node.isHasUseForecastLengthFromInteractiveForecastDisplay()) {
			return this;
		}
		if (groupNode != null && groupNode != NONE) {
			return groupNode.getForecastLengthSelectionNode();
		}
		return NONE;
	}

	/**
	 * Falls back to the state selection node, which is never NONE because getStateSelectionNode
	 * ends on a real node.
	 */
	public SegmentNode getForecastLengthNodeOrStateSelectionNode() {
		final SegmentNode forecastLengthSelectionNode = getForecastLengthSelectionNode();
		if (forecastLengthSelectionNode != NONE) {
			return forecastLengthSelectionNode;
		}
		return getStateSelectionNode();
	}

	/**
	 * A hide flag on this node or on any ancestor hides the panel; only a top-level node answers
	 * from its own flag alone.
	 */
	public boolean hideModifiersOverviewPanel() {
		if (groupNode == NONE || groupNode == null) {
			return node.isHideModifiersOverviewPanel();
		} else {
			if (node.isHideModifiersOverviewPanel()) {
				return true;
			}
			return groupNode.hideModifiersOverviewPanel();
		}
	}

	/**
	 * Defers to the group only when the node asks for initial state selection but sets none of the
	 * concrete state settings. These seven checks mirror the branches of
	 * getConfiguredDefaultStateSelection, so a new branch there needs a matching check here. A
	 * node without the flag, or at the top, answers itself.
	 */
	@SuppressWarnings({"SimplifiableIfStatement"})
	public SegmentNode getStateSelectionNode() {
		if (node.isInitialStateSelection() && node.getRelativeColdStateTime() == Long.MIN_VALUE &&
				node.getRelativeWarmStateTimeSpanMillis() == Long.MIN_VALUE &&
				node.getWarmStateSelectionRelativePeriod() == null &&
				node.getColdStateFromCurrentRunWorkflowId() == null &&
				node.getRelativePeriod() == null &&
				node.getRelativeStartTime() == Long.MIN_VALUE &&
				node.getFixedStartTime() == Long.MIN_VALUE

				) {
			// Stops at the top-level node and returns it even though it has no concrete settings,
			// so getConfiguredDefaultStateSelection then gives NONE.
			if (groupNode == null || groupNode == NONE) {
				return this;
			}
			return groupNode.getStateSelectionNode();
		}
		return this;
	}

	/**
	 * An empty own filter array means "inherit"; a node cannot override a parent's filters with an
	 * empty set.
	 */
	public Filter[] getFilters() {
		if (filters.length == 0 && groupNode != null) {
			return groupNode.getFilters();
		}
		return filters;
	}

	public void setLocations(
			final Locations locations) {
		if (locations == null) throw new IllegalArgumentException("locations == null");
		this.locations = locations;
	}

	void setTabularLocations(final Locations tabularLocations) {
		if (tabularLocations == null) throw new IllegalArgumentException("tabularLocations == null");
		this.tabularLocations = tabularLocations;
	}


	public void setFilters(
			final Filter[] filters) {
		this.filters = filters;
	}

	public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	public void setTaskDescriptor(
			final TaskDescriptor taskDescriptor) {
		this.taskDescriptor = taskDescriptor;
	}

	public WorkflowDescriptor getColdStateFromPreviousRunWorkflowDescriptor() {
		return coldStateFromPreviousRunWorkflowDescriptor;
	}

	public void setColdStateFromPreviousRunWorkflowDescriptor(
			final WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor) {
		this.coldStateFromPreviousRunWorkflowDescriptor = coldStateFromPreviousRunWorkflowDescriptor;
	}

	public boolean isViewNode() {
		return node.getWorkflowDescriptor().isNone();
	}

	/**
	 * The popup texts are inherited when the node's own text is null.
	 */
	@SuppressWarnings({"ConstantConditions"})
	public String getPopupMessageServerRun() {
		if (node.getPopupMessageServerRun() == null && groupNode != null) {
			return groupNode.getPopupMessageServerRun();
		}
		return node.getPopupMessageServerRun();
	}

	@SuppressWarnings({"ConstantConditions"})
	public String getPopupMessageUncommittedModifiers() {
		if (node.getPopupMessageUncommittedModifiers() == null && groupNode != null) {
			return groupNode.getPopupMessageUncommittedModifiers();
		}
		return node.getPopupMessageUncommittedModifiers();
	}


	/**
	 * A view node reports its nearest ancestor's workflow; that is also the workflow used by
	 * getSegmentWorkflow.
	 */
	@Override
	public WorkflowDescriptor getWorkflowDescriptor() {
		if (isNone()) {
			return WorkflowDescriptor.NONE;
		}
		if (node.getWorkflowDescriptor().isNone() && groupNode != null) {
			return groupNode.getWorkflowDescriptor();
		}
		return node.getWorkflowDescriptor();
	}

	/**
	 * Returns the nearest node on the chain that lists any visible modifiers, or NONE.
	 */
	private SegmentNode getNodeWhereModifiersVisibilityIsSet() {
		if (node.visibleModifiersCount() > 0) {
			return this;
		} else if (groupNode != null) {
			return groupNode.getNodeWhereModifiersVisibilityIsSet();
		}
		return SegmentNode.NONE;
	}

	/**
	 * Is the modifier editor for a specific modifier allowed
	 * So if the modifier type of the modifier is defined at this node or when none is defined here, let's look at the parent nodes to see if
	 * the modifier has been defined there.
	 * The first one we find wins!
	 *
	 * If none are found then the modifier editor is allowed
	 *
	 * @return whether the modifier editor is allowed
	 */
	public boolean isModifierVisible(final ModifierType modifierType) {
		// Only the nearest node with a visibility list decides; ancestors further up are not
		// consulted.
		final SegmentNode nodeWhereModifiersVisibilityIsSet = getNodeWhereModifiersVisibilityIsSet();
		if (nodeWhereModifiersVisibilityIsSet == NONE) {
			return true;
		}
		return nodeWhereModifiersVisibilityIsSet.node.isModifierVisible(modifierType);
	}


	/**
	 * Creates a new instance of SegmentWorkflow.
	 */
	public SegmentWorkflow getSegmentWorkflow() {
		// Builds a new object on each call from the inherited workflow, module instances and
		// properties.
		return new SegmentWorkflow(
				getWorkflowDescriptor(),
				getModuleInstanceDescriptors(),
				getProperties());
	}

	/**
	 * As with getWorkflowDescriptor, a view node takes the group's properties, so properties set
	 * on a view node itself are not returned.
	 */
	@SuppressWarnings({"ConstantConditions"})
	public Properties getProperties() {
		if (node.getWorkflowDescriptor().isNone() && groupNode != null) {
			return groupNode.getProperties();
		}
		return properties;
	}

	public void setProperties(
			final Properties properties) {
		if (properties == null) throw new IllegalArgumentException("properties == null");
		this.properties = properties;
	}

	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		if (node.getWorkflowDescriptor().isNone() && groupNode != null) {
			return groupNode.getModuleInstanceDescriptors();
		}
		return moduleInstanceDescriptors;
	}

	public void setModuleInstanceDescriptors(
			final ModuleInstanceDescriptors moduleInstanceDescriptors) {
		if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
	}

	/**
	 * Walks up until the node's configured level matches. If the walk passes NONE, whose groupNode
	 * is null, the level does not exist on this chain and NONE is returned.
	 */
	public SegmentNode getSegmentNodeAtLevel(final int level) {
		SegmentNode node = this;
		while (node.node.getLevel() != level) {
			node = node.groupNode;
			if (node == null) {
				return NONE;
			}
		}
		return node;
	}

	/**
	 * Identity is the node id; two SegmentNode objects wrapping nodes with the same id are equal.
	 */
	@Override
	public boolean equals(final Object o) {
		//noinspection SimplifiableIfStatement
		if (this == o) return true;
		if (o == null) return false;
		if (!(o instanceof SegmentNode)) return false;
		return TextUtils.equals(node.getId(), ((SegmentNode) o).node.getId());
	}

	@Override
	public int hashCode() {
		return node.hashCode();
	}

	/**
	 * Follows next links only while the next node has the same group as this node, so the search
	 * stays inside one group. keys records every edge already followed across the whole recursion.
	 * Meeting an edge a second time logs a topology error and ends this level's loop with what it
	 * has so far. The result may contain a node more than once when two paths reach it.
	 */
	private ArrayList<SegmentNode> getAllDownstreamNodes(final ArrayList<CompoundKey<SegmentNode, SegmentNode>> keys) {
		final ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();

		for (final SegmentNode nextNode : nextNodes) {
			final CompoundKey<SegmentNode, SegmentNode> segmentNodeSegmentNodeCompoundKey = new CompoundKey<SegmentNode, SegmentNode>(this, nextNode);
			// groupNode.equals compares node ids, so the test is by group id rather than by object
			// identity.
			if (nextNode.groupNode != null && nextNode.groupNode.equals(groupNode)) {
				if (keys.contains(segmentNodeSegmentNodeCompoundKey)) {
					log.error("Config.Error: Incorrect topology.xml: circular dependency found from Node:{} to Node:{}", node.getId(), nextNode.node.getId());
					return list;
				}
				list.add(nextNode);
				keys.add(segmentNodeSegmentNodeCompoundKey);
				list.addAll(nextNode.getAllDownstreamNodes(keys));
			}
		}

		return list;
	}

	public ArrayList<SegmentNode> getAllDownstreamNodes() {
		return getAllDownstreamNodes(new ArrayList<CompoundKey<SegmentNode, SegmentNode>>());
	}

	/**
	 * Collects the previous nodes recursively, with no check for edges already seen. With
	 * useGroupNode, each previous node's own group is compared. Otherwise the previous node is
	 * first lifted to this node's level and that ancestor's group is compared, which lets a
	 * previous node nested deeper still count as the same group.
	 */
	public ArrayList<SegmentNode> getAllUpstreamNodes(final boolean includeOtherGroups, final boolean useGroupNode) {
		final ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();

		for (final SegmentNode previousNode : previousNodes) {
			final SegmentNode previousNodeGroupNode = useGroupNode ? previousNode.getGroupNode() :
					previousNode.getSegmentNodeAtLevel(node.getLevel()).getGroupNode();
			if (!includeOtherGroups && !previousNodeGroupNode.equals(groupNode)) continue;

			list.add(previousNode);
			list.addAll(previousNode.getAllUpstreamNodes(includeOtherGroups, useGroupNode));
		}

		return list;
	}

	/**
	 * True when there is no single next node (none, or two and more) or when that next node
	 * belongs to another group.
	 */
	public boolean isLastNodeInGroup() {
		final SegmentNode primaryNextNode = getPrimaryNextNode();
		return primaryNextNode == null || primaryNextNode.groupNode == null || !primaryNextNode.groupNode.equals(groupNode);
	}

	public boolean isLeaf() {
		return childNodes == null || childNodes.isEmpty();
	}

	/**
	 * Looks at the run of the status-providing node, which may be the group node, not this node's
	 * own run.
	 */
	public boolean localForecastAvailable() {
		final TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
		return currentTaskRunDescriptor != null && currentTaskRunDescriptor.isForecast() && currentTaskRunDescriptor.isForecastDataLocallyAvailable();
	}

	/**
	 * Precedence: threshold icon, then modifier icon, then for a leaf in continuous mode a new
	 * composite with the modifier on the left and the status on the right. A missing side becomes
	 * a blank placeholder so both slots keep their place. Otherwise it returns the plain status
	 * icon, which may be null.
	 */
	public Icon getIcon() {
		if (displayThresholdIcons) {
			return thresholdIcon;
		} else if (displayModifierIcons) {
			return modifierIcon;
		} else if (showModifiersIconContinuously && isLeaf()) {
			// The composite is a new object on each call, so callers cannot compare it by
			// identity; the size-change checks compare widths and heights instead.
			if (modifierIcon == null && icon == null) {
				return new LeftAndRightIcons(new BlankIcon(null, 16), new BlankIcon(null, 16));
			} else if (modifierIcon == null) {
				return new LeftAndRightIcons(new BlankIcon(null, 16), icon);
			} else if (icon == null) {
				return new LeftAndRightIcons(modifierIcon, new BlankIcon(null, 16));
			} else {
				return new LeftAndRightIcons(modifierIcon, icon);
			}
		}
		return icon;
	}

	/**
	 * Reports a change and records the new width. A null icon always reports a change and resets
	 * to -1. Calling it twice for the same icon gives true and then false.
	 */
	public boolean isIconWidthChanged() {
		final Icon icon = getIcon();
		if (icon == null) {
			iconWidth = -1;
			return true;
		} else {
			// Same pattern as the height check below; the two keep separate records, so each must
			// be called to stay current.
			if (icon.getIconWidth() == iconWidth) {
				return false;
			} else {
				iconWidth = icon.getIconWidth();

				return true;
			}
		}
	}

	public boolean isIconHeightChanged() {
		final Icon icon = getIcon();
		if (icon == null) {
			iconHeight = -1;
			return true;
		} else {
			if (icon.getIconHeight() == iconHeight) {
				return false;
			} else {
				iconHeight = icon.getIconHeight();

				return true;
			}
		}
	}

	public Icon getThresholdIcon() {
		return thresholdIcon;
	}

	public void setDisplayThresholdIcons(final boolean displayThresholdIcons) {
		this.displayThresholdIcons = displayThresholdIcons;
	}

	public void setDisplayModifierIcons(final boolean displayModifierIcons) {
		this.displayModifierIcons = displayModifierIcons;
	}

	public void setShowModifiersIconContinuously(final boolean showModifiersIconContinuously) {
		this.showModifiersIconContinuously = showModifiersIconContinuously;
	}

	/**
	 * Compares by identity; returns true only when a different icon object is stored, so callers
	 * can skip a repaint when nothing changed.
	 */
	public boolean updateThresholdIcon(final Icon thresholdIcon) {
		if (thresholdIcon == this.thresholdIcon) {
			return false;
		}
		this.thresholdIcon = thresholdIcon;
		return true;
	}

	public void setActiveModifiersFound(final boolean activeModifiersFound) {
		this.activeModifiersFound = activeModifiersFound;
	}

	public void setChildNodeHasActiveModifiers(final boolean childNodeHasActiveModifiers) {
		this.childNodeHasActiveModifiers = childNodeHasActiveModifiers;
	}

	public boolean isChildNodeHasActiveModifiers() {
		return childNodeHasActiveModifiers;
	}

	/**
	 * Records whether a modifier icon is now shown, which isModifiersIconDirty compares with the
	 * active-modifier flags.
	 */
	public void updateModifierIcon(final Icon modifierIcon) {
		displayedActiveModifierFound = modifierIcon != null;
		this.modifierIcon = modifierIcon;
	}

	/**
	 * Takes a snapshot of status, temporary-run and local-forecast flags from this node's own run;
	 * iconDirty compares the same three values. So updateIcon must be called after each icon is
	 * built, or iconDirty stays true.
	 */
	@Override
	public void updateIcon(final Icon icon) {
		this.icon = icon;

		displayedStatus = currentStatus;
		displayedRunIsLocal = taskRunDescriptor != null && taskRunDescriptor.isTemporary();
		forecastDataLocallyAvailable = taskRunDescriptor != null && taskRunDescriptor.isForecastDataLocallyAvailable();
	}

	/**
	 * Dirty when an icon is shown but nothing is active any more, or something is active but no
	 * icon is shown.
	 */
	public boolean isModifiersIconDirty() {
		return displayedActiveModifierFound != (activeModifiersFound || childNodeHasActiveModifiers);
	}

	public boolean isActiveModifierFound() {
		return activeModifiersFound;
	}

	/**
	 * Checks the three snapshot values in turn and returns true on the first that no longer
	 * matches.
	 */
	@Override
	public boolean iconDirty() {
		final boolean temporary = taskRunDescriptor != null && taskRunDescriptor.isTemporary();
		if (displayedRunIsLocal != temporary) {
			return true;
		}
		if ((taskRunDescriptor != null && taskRunDescriptor.isForecastDataLocallyAvailable()) != forecastDataLocallyAvailable) {
			return true;
		}
		return displayedStatus != currentStatus;
	}


	public SegmentNode getGroupNode() {
		if (isNone()) {
			return NONE;
		}
		return groupNode;
	}

	public void setGroupNode(final SegmentNode groupNode) {
		this.groupNode = groupNode;
	}

	public ArrayList<SegmentNode> getChildNodes() {
		return childNodes;
	}

	/**
	 * Adds the child to the list and also indexes it by node id. A second child with the same id
	 * stays in the list but replaces the first in the map.
	 */
	public void addChildNodes(final SegmentNode node) {
		childNodes.add(node);

		if (childNodeMap == null) {
			childNodeMap = new HashMap<String, SegmentNode>();
		}
		childNodeMap.put(node.node.getId(), node);
	}

	/**
	 * Returns null before any child is added and for an unknown id.
	 */
	@Nullable
	public SegmentNode getChildNode(final String nodeId) {
		if (childNodeMap == null) {
			return null;
		}
		return childNodeMap.get(nodeId);
	}


	public ArrayList<SegmentNode> getPreviousNodes() {
		return previousNodes;
	}

	public ArrayList<SegmentNode> getNextNodes() {
		return nextNodes;
	}

	/**
	 * Descends through first children to the leftmost leaf; a leaf returns itself.
	 */
	public SegmentNode getFirstChildNode() {
		if (childNodes == null || childNodes.isEmpty()) {
			return this;
		} else {
			return childNodes.get(0).getFirstChildNode();
		}
	}

	/**
	 * With the field always null, this is the only next node when there is exactly one, and null
	 * otherwise.
	 */
	private SegmentNode getPrimaryNextNode() {
		if (primaryNextNode == null && nextNodes.size() == 1) {
			return nextNodes.get(0);
		}
		return primaryNextNode;
	}

	/**
	 * contains uses equals, so a node with an id that is already listed is ignored.
	 */
	public void addPreviousNode(final SegmentNode segmentNode) {
		if (!previousNodes.contains(segmentNode)) {
			previousNodes.add(segmentNode);
		}
	}

	public void addNextNode(final SegmentNode segmentNode) {
		if (!nextNodes.contains(segmentNode)) {
			nextNodes.add(segmentNode);
		}
	}

	/**
	 * Counts node data and the three link lists shallowly, so linked SegmentNodes themselves are
	 * not summed here.
	 */
	@Override
	public long getMemorySize() {
		// Returns 0 for a node already counted, so shared objects are counted once.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		long size = clasz.getShallowMemorySize() +
				node.getMemorySize() +
				MemorySizeUtils.getShallowSizeOf(previousNodes) +
				MemorySizeUtils.getShallowSizeOf(nextNodes) +
				MemorySizeUtils.getShallowSizeOf(childNodes) +
				properties.getMemorySize() +
				MemorySizeUtils.getShallowSizeOf(filters);
		// Locations are counted only when they are an UnmodifiableLocationList.
		if (locations instanceof UnmodifiableLocationList) {
			size += locations.getMemorySize();
		}
		if (tabularLocations instanceof UnmodifiableLocationList) {
			size += tabularLocations.getMemorySize();
		}
		size += Clasz.atomicBooleans.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(previousNodeInvalidMessage);
		return size;
	}

	@SuppressWarnings("UnusedDeclaration")
	public enum Type {
		FULLY_SUCCESSFUL, FULLY_SUCCESSFUL_OUTDATED,
		FAILED, FAILED_OUTDATED,
		RERUN, WHAT_IF_INVALID,
		MODIFIERS_INVALID, STATE_SELECTION_INVALID, FORECAST_LENGTH_INVALID, UPSTREAM_NODE_INVALID,
		MODIFIERS_INVALID_OUTDATED, STATE_SELECTION_INVALID_OUTDATED, FORECAST_LENGTH_INVALID_OUTDATED, UPSTREAM_NODE_INVALID_OUTDATED,
		RUNNING,
		PENDING, PENDING_LOCAL,
		TERMINATED

	}

	@Override
	public String toString() {
		if (isNone()) {
			return "NONE";
		}
		return node.getName();
	}

	public Node getNode() {
		return node;
	}

	public long getGraceTime() {
		if (node.getGraceTime() != Long.MIN_VALUE) {
			return node.getGraceTime();
		} else if (groupNode != null) {
			return groupNode.getGraceTime();
		}
		return Long.MIN_VALUE;
	}


	public String getMapExtendId() {
		if (node.getMapExtendId() == null && groupNode != null) {
			return groupNode.getMapExtendId();
		}
		return node.getMapExtendId();
	}

	public boolean isAlwaysVisibleInForecasterNotes() {
		if (!node.isAlwaysVisibleInForecasterNotes() && groupNode != null) {
			return groupNode.isAlwaysVisibleInForecasterNotes();
		}
		return node.isAlwaysVisibleInForecasterNotes();
	}

	public boolean isRunLocal() {
		return node.isLocalRun();
	}

	public Locations getLocations() {
		return locations;
	}

	public Locations getTabularLocations() {
		return tabularLocations;
	}

	@Override
	public Type getCurrentStatus() {
		return currentStatus;
	}

	@Override
	public void setCurrentStatus(final Type currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * Chooses whose run gives this node's status. A local run without the approved-forecast
	 * button, or a temporary interactive run, keeps this node. Under a group that is not local: if
	 * the group has no run or a run that is not fully successful, this node is used; if this node
	 * has no run, the group is used. If both have runs, the group is used only when this run was
	 * dispatched earlier and the node is set to use its parent's status. For example, own dispatch
	 * 10:00, group dispatch 11:00, flag on: the group. In all other cases this node is used.
	 */
	public SegmentNode getStatusProvidingSegmentNode() {
		if (isRunLocal() && !node.isShowRunApprovedForecastButton()) {
			return this;
		}
		if (taskRunDescriptor != null && taskRunDescriptor.isTemporaryIfdRun()) {
			return this;
		}
		// A local group, or no real group, leaves the status with this node.
		if (groupNode != null && groupNode != NONE) {
			if (!groupNode.isRunLocal()) {
				if (groupNode.taskRunDescriptor != null && !groupNode.taskRunDescriptor.isNone()) {
					if (!groupNode.taskRunDescriptor.getStatus().isFullySuccessful()) {
						return this;
					}
				} else {
					return this;
				}
				// Reached only when the group has a fully successful run, so its dispatch time can
				// be read here.
				if (taskRunDescriptor != null && !taskRunDescriptor.isNone()) {
					if (taskRunDescriptor.getDispatchTime() < groupNode.taskRunDescriptor.getDispatchTime()) {
						if (node.isUseStatusParentNode()) {
							return groupNode;
						}
					}
					return this;
				} else {
					return groupNode;
				}
			}
		}
		return this;
	}

	/**
	 * May return null when the chosen node has no run yet.
	 */
	@Override
	public TaskRunDescriptor getCurrentTaskRunDescriptor() {
		return getStatusProvidingSegmentNode().taskRunDescriptor;
	}

	public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
		// what-if runs that are not made current do not replace the run of a what-if node
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor != null ?
				taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() :
				WhatIfScenarioDescriptor.NONE;
		// For a node whose workflow has a what-if template, a what-if run that is not made current
		// is ignored. A null run, or a run without a scenario, is always stored, and null clears
		// the run.
		if (node.getWorkflowDescriptor().getWhatIfTemplateId() != null && whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
			if (!taskRunDescriptor.getTaskDescriptor().getTaskProperties().isMakeForecastCurrent()) {
				return;
			}

		}

		this.taskRunDescriptor = taskRunDescriptor;
	}

	/**
	 * getAutoApproveCheckBoxNode returns a node only when its flag is set, so this is true exactly
	 * when this node or an ancestor shows the checkbox.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public boolean isShowAutoApproveCheckBox() {
		final SegmentNode node = getAutoApproveCheckBoxNode();
		if (node == NONE) {
			return false;
		}
		return node.getNode().isShowAutoApproveCheckBox();
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
