/*
 * Models one box of a forecast topology as a node that lives in two structures at once. It sits in
 * a tree through the group node above it and its child nodes, and in a flow through its previous
 * and next nodes. Most settings are read from the wrapped Node first and, when unset there, from
 * the group node, walking upwards until the chain reaches NONE or null. Each node also carries
 * volatile run state: the latest task run, its status, queue times and modifier change times.
 * Display code reads that state, calls updateIcon or updateModifierIcon to record what it drew,
 * and later asks iconDirty or isModifiersIconDirty whether a redraw is needed.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconMargin;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IconWithMinimumSizeProvider;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SegmentNode implements IconWithMinimumSizeProvider, MemorySizeProvider, None {

    public static final Clasz<SegmentNode> clasz = Clasz.get(SegmentNode.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Parent in the tree; NONE marks a top-level node. For the NONE sentinel itself this is null,
     * because SegmentNode.NONE is still unassigned while NONE is being built. The upward walks
     * below therefore stop on either NONE or null.
     */
    private SegmentNode groupNode = SegmentNode.NONE;
    private final Node node;
    /**
     * Latest run of this node's own workflow. Callers that want the run whose status is shown
     * should use getCurrentTaskRunDescriptor, which may pick the group node's run instead.
     */
    private volatile TaskRunDescriptor taskRunDescriptor = null;
    private volatile Type currentStatus = Type.RERUN;
    /**
     * Together with the next two fields, a snapshot taken by updateIcon of what the current icon
     * shows; iconDirty compares it against the live values.
     */
    private Type displayedStatus = Type.RERUN;
    private boolean displayedRunIsLocal = false;
    private boolean forecastDataLocallyAvailable = false;
    private volatile Icon icon = null;
    private volatile Icon thresholdIcon = null;
    private volatile Icon modifierIcon = null;
    private volatile boolean activeModifiersFound = false;
    private volatile boolean childNodeHasActiveModifiers = false;
    private boolean displayedActiveModifierFound = false;
    private boolean displayThresholdIcons = false;
    private boolean displayModifierIcons = false;
    /**
     * Flow links within the topology; addPreviousNode and addNextNode keep them free of duplicates
     * as judged by equals, which compares node ids.
     */
    private final ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
    private final ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
    private final ArrayList<SegmentNode> childNodes = new ArrayList<SegmentNode>();
    /**
     * Id lookup for childNodes, created on the first addChildNodes call; getChildNode returns null
     * until then.
     */
    private Map<String, SegmentNode> childNodeMap = null;
    private final SegmentNode primaryNextNode = null;
    private WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor = WorkflowDescriptor.NONE;
    private Properties properties = Properties.NONE;
    private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
    private ModifierType defaultModifierEditorType = ModifierEditorType.NONE;
    private volatile TaskDescriptor taskDescriptor = null;
    private Filter[] filters = Filter.clasz.emptyArray();
    private Locations locations = Location.NONE;
    /**
     * One-shot flag: set through reloadTaskRunDescriptor(boolean), consumed and cleared by the
     * no-argument reloadTaskRunDescriptor().
     */
    private final AtomicBoolean reloadTaskRunDescriptor = new AtomicBoolean(false);
    private volatile boolean queued = false;
    /**
     * Long.MIN_VALUE in this and the other time fields means the time has not been set.
     */
    private volatile long runAddedToQueueTime = Long.MIN_VALUE;
    private volatile long runAddedToServerQueueTime = Long.MIN_VALUE;
    private volatile String lastChangedModifierName = null;
    private volatile ModifierDescriptor lastChangedModifierDescriptor = null;
    private volatile String removedModifierName = null;
    private volatile long modifierModificationTime = Long.MIN_VALUE;
    private volatile long modifierRemovedVerificationTime = Long.MIN_VALUE;
    private volatile String previousNodeInvalidMessage;

    public void setRunAddedToServerQueueTime(long runAddedToServerQueueTime) {
        this.runAddedToServerQueueTime = runAddedToServerQueueTime;
    }

    public long getRunAddedToServerQueueTime() {
        return runAddedToServerQueueTime;
    }

    public ModifierDescriptor getLastChangedModifierDescriptor() {
        return lastChangedModifierDescriptor;
    }

    public String getLastChangedModifierName() {
        return lastChangedModifierName;
    }

    public String getRemovedModifierName() {
        return removedModifierName;
    }

    public long getModifierModificationTime() {
        return modifierModificationTime;
    }

    public void setRemovedModifierName(String removedModifierName) {
        this.removedModifierName = removedModifierName;
    }

    public void setModifierRemovedVerificationTime(long modifierRemovedVerificationTime) {
        this.modifierRemovedVerificationTime = modifierRemovedVerificationTime;
    }

    public void setLastChangedModifierDescriptor(ModifierDescriptor lastChangedModifierDescriptor) {
        this.lastChangedModifierDescriptor = lastChangedModifierDescriptor;
    }

    public void setPreviousNodeInvalidMessage(String previousNodeInvalidMessage) {
        this.previousNodeInvalidMessage = previousNodeInvalidMessage;
    }

    public String getPreviousNodeInvalidMessage() {
        return previousNodeInvalidMessage;
    }

    public void setLastChangedModifierName(String lastChangedModifierName) {
        this.lastChangedModifierName = lastChangedModifierName;
    }

    public void setModifierModificationTime(long modifierModificationTime) {
        this.modifierModificationTime = modifierModificationTime;
    }

    /**
     * True only when the modifier change time is later than the scheduled dispatch of the shown
     * run. For example, a run dispatched at t=1000 with a modifier changed at t=1500 gives true.
     * While the change time is still Long.MIN_VALUE the result is always false.
     */
    public boolean modifiersChangedAfterDispatchTime() {
        TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
        if (currentTaskRunDescriptor == null || currentTaskRunDescriptor.isNone())
            return false;
        return currentTaskRunDescriptor.getScheduledDispatchTime() < modifierModificationTime;
    }

    public boolean modifiersRemovedAfterDispatchTime() {
        TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
        if (currentTaskRunDescriptor == null || currentTaskRunDescriptor.isNone())
            return false;
        return currentTaskRunDescriptor.getScheduledDispatchTime() < modifierRemovedVerificationTime;
    }

    /**
     * A view node has no workflow of its own, so the time is pushed up to its group node instead.
     * Only a node with a workflow stores it, rounded to whole seconds. Long.MIN_VALUE is stored
     * unchanged so that the "not set" check elsewhere keeps working.
     */
    public void setRunAddedToQueueTime(long time) {
        if (node.getWorkflowDescriptor().isNone() && groupNode != null) {
            groupNode.setRunAddedToQueueTime(time);
        }
        if (!node.getWorkflowDescriptor().isNone()) {
            if (time == Long.MIN_VALUE)
                this.runAddedToQueueTime = Long.MIN_VALUE;
            else
                this.runAddedToQueueTime = DateUtils.roundTimeToWholeSeconds(time);
        }
    }

    public long getRunAddedToQueueTime() {
        return runAddedToQueueTime;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /**
     * getAndSet reports true at most once per reloadTaskRunDescriptor(true), so two callers cannot
     * both act on the same request.
     */
    public boolean reloadTaskRunDescriptor() {
        return reloadTaskRunDescriptor.getAndSet(false);
    }

    public void reloadTaskRunDescriptor(boolean reload) {
        reloadTaskRunDescriptor.set(reload);
    }

    /**
     * The wrapped Node is required; every delegating getter dereferences it without a null check.
     */
    public SegmentNode(final Node node) {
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
     * Nearest area id found walking up the group chain, or null if neither this node nor any
     * ancestor defines one.
     */
    public String getAreaId() {
        return node.getAreaId() != null ? node.getAreaId() : groupNode != null ? groupNode.getAreaId() : null;
    }

    public WhatIfTemplate getWhatIfTemplate() {
        return node.getWhatIfTemplate();
    }

    public void setDefaultModifierEditorType(ModifierType defaultModifierEditorType) {
        this.defaultModifierEditorType = defaultModifierEditorType;
    }

    public boolean showModifiers() {
        return node.isShowModifiers();
    }

    /**
     * A relative period takes priority: its end time is used as the forecast length. Otherwise the
     * node's own configured length is used, and otherwise the group's value. The result is
     * Long.MIN_VALUE when nothing along the chain is configured.
     */
    public long getConfiguredForecastLength() {
        if (node.getRelativePeriod() != null) return node.getRelativePeriod().getRelativeEndTime();
        if (node.getConfiguredForecastLength() != Long.MIN_VALUE)
            return node.getConfiguredForecastLength();
        if (groupNode != null) {
            return groupNode.getConfiguredForecastLength();
        }
        return Long.MIN_VALUE;
    }

    /**
     * The settings of the node chosen by getStateSelectionNode are tried in a fixed order, and the
     * first one present decides the result. The order is: relative cold state time, relative warm
     * state span, warm state relative period, cold state from a run, and finally the start time.
     * Throughout this method the third ColdStateSelection argument is true where a relative offset
     * is passed and false where an absolute time is passed.
     */
    public StateSelection getConfiguredDefaultStateSelection(Topology topology, final long time0) {
        final SegmentNode stateSelectionNode = getStateSelectionNode();

        final Node stateSelectionBoxNode = stateSelectionNode.node;
        final long relativeColdStateTime = stateSelectionBoxNode.getRelativeColdStateTime();
        // The configured time is negated into an offset before time zero; for example, a
        // configured value of 10 days becomes -10 days.
        if (relativeColdStateTime != Long.MIN_VALUE)
            return new ColdStateSelection(null, -relativeColdStateTime, true);

        final long warmStateTimeSpanMillis = stateSelectionBoxNode.getRelativeWarmStateTimeSpanMillis();
        // The warm-state search window ends at minus the span and starts one DAY step earlier.
        // With span S and DAY step length D, the period runs from -S-D to -S.
        if (warmStateTimeSpanMillis != Long.MIN_VALUE) {
            final long endTime = -stateSelectionNode.node.getRelativeWarmStateTimeSpanMillis();
            final long startTime = endTime - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
            return new WarmStateSelection(new RelativePeriod(startTime, endTime));
        }

        if (stateSelectionBoxNode.getWarmStateSelectionRelativePeriod() != null) {
            return new WarmStateSelection(stateSelectionBoxNode.getWarmStateSelectionRelativePeriod());
        }

        // Looks up nodes by the node's coldStateFromPreviousRunWorkflowDescriptor and takes the
        // cold state used by the first match's latest run. If there is no match, or that run did
        // not use a cold state, the configured default cold state is used, and failing that NONE.
        if (stateSelectionBoxNode.getColdStateFromCurrentRunWorkflowId() != null) {
            final ArrayList<SegmentNode> nodes = topology.getSegmentNodesByWorkflowDescriptor(Properties.NONE, stateSelectionNode.coldStateFromPreviousRunWorkflowDescriptor, ModuleInstanceDescriptor.NONE);
            if (!nodes.isEmpty()) {
                final StateSelection selection = SegmentNode.createColdStateFromDescriptor(nodes.get(0).taskRunDescriptor);
                if (!selection.isNone())
                    return selection;
            }
            if (stateSelectionBoxNode.getDefaultColdStateForColdStateFromCurrentRun() != Long.MIN_VALUE)
                return new ColdStateSelection(null, -stateSelectionBoxNode.getDefaultColdStateForColdStateFromCurrentRun(), true);
            return StateSelection.NONE;
        }

        // With neither a relative period nor a relative start, only a fixed absolute start time
        // can still give a cold state.
        if (stateSelectionBoxNode.getRelativePeriod() == null && stateSelectionBoxNode.getRelativeStartTime() == Long.MIN_VALUE) {
            if (stateSelectionBoxNode.getFixedStartTime() != Long.MIN_VALUE)
                return new ColdStateSelection(null, stateSelectionBoxNode.getFixedStartTime(), false);
            else
                return StateSelection.NONE;
        }

        final long startTimeSpan = stateSelectionBoxNode.getRelativePeriod() != null ?
                stateSelectionBoxNode.getRelativePeriod().getRelativeStartTime() : stateSelectionBoxNode.getRelativeStartTime();

        final TimeStep cardinalTimeStep = stateSelectionBoxNode.getInitialStartTimeCardinalTimeStep();

        // With a cardinal time step, the start is made absolute as time0 plus the (usually
        // negative) span. It is then moved back to the previous valid step time unless it already
        // falls on one. Without such a step, the span is returned as a relative offset.
        if (cardinalTimeStep != null) {
            long time = time0 + startTimeSpan;
            time = cardinalTimeStep.isValidTime(time) ? time : cardinalTimeStep.previousTime(time);
            return new ColdStateSelection(null, time, false);
        } else {
            return new ColdStateSelection(null, startTimeSpan, true);
        }
    }

    /**
     * Converts a run's cold state selection into an absolute one by resolving it against that
     * run's time zero, keeping the cold state group id. A null run, or a run that did not use a
     * cold state, yields StateSelection.NONE.
     */
    public static StateSelection createColdStateFromDescriptor(final TaskRunDescriptor descriptor) {
        if (descriptor == null) return StateSelection.NONE;
        final StateSelection stateSelection = descriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        if (stateSelection instanceof ColdStateSelection) {
            final ColdStateSelection coldStateSelection = (ColdStateSelection) stateSelection;
            final long coldStateTime = coldStateSelection.getColdStateTime(descriptor.getTime0());
            return new ColdStateSelection(coldStateSelection.getColdStateGroupId(), coldStateTime, false);

        } else {
            return StateSelection.NONE;
        }
    }

    /**
     * Returns all children of the given leaf's group, including the leaf itself and any non-leaf
     * siblings. The returned list is the group's own childNodes list, so changing it changes the
     * tree. A non-leaf, or a leaf at the top (group NONE), gives a new empty list.
     */
    public static ArrayList<SegmentNode> getSameLevelLeafNodes(final SegmentNode childNode) {
        if (childNode == null) throw new IllegalArgumentException("node == null");
        if (!childNode.isLeaf()) return new ArrayList<SegmentNode>(0);
        final SegmentNode segmentNode = childNode.getGroupNode();
        if (segmentNode == SegmentNode.NONE) return new ArrayList<SegmentNode>(0);
        return segmentNode.childNodes;
    }

    /**
     * Ancestors ordered from the direct group upwards, stopping before NONE; a top-level node
     * gives an empty list.
     */
    public static ArrayList<SegmentNode> getParentGroupNodes(final SegmentNode childNode) {
        if (childNode == null) throw new IllegalArgumentException("node == null");
        final ArrayList<SegmentNode> parentGroupNodes = new ArrayList<SegmentNode>(10);
        getParentGroupNodes(childNode, parentGroupNodes);
        return parentGroupNodes;
    }

    private static void getParentGroupNodes(final SegmentNode childNode, final ArrayList<SegmentNode> parentGroupNodes) {
        final SegmentNode segmentNode = childNode.getGroupNode();
        if (segmentNode == SegmentNode.NONE) return;
        parentGroupNodes.add(segmentNode);
        getParentGroupNodes(segmentNode, parentGroupNodes);
    }

    /**
     * Returns every descendant, leaves included, in depth-first pre-order. For example, A with
     * children B (which holds D) and C yields [B, D, C].
     */
    public static ArrayList<SegmentNode> getChildGroupNodes(final SegmentNode segmentNode) {
        if (segmentNode == null) throw new IllegalArgumentException("node == null");
        final ArrayList<SegmentNode> childGroupNodes;
        if (segmentNode.isLeaf()) return new ArrayList<SegmentNode>(0);
        else {
            childGroupNodes = new ArrayList<SegmentNode>();
        }
        for (SegmentNode childNode : segmentNode.childNodes) {
            childGroupNodes.add(childNode);
            if (childNode.isLeaf()) continue;
            childGroupNodes.addAll(getChildGroupNodes(childNode));
        }
        return childGroupNodes;
    }

    /**
     * True if this node or any ancestor enables the macro button.
     */
    public boolean showMacroButton() {
        if (node.isShowMacroButton()) return true;
        if (groupNode != null) return groupNode.showMacroButton();
        return false;
    }

    /**
     * Nearest node, this one or an ancestor, that has a workflow description box; NONE when the
     * chain ends without one.
     */
    public SegmentNode getShowWorkflowDescriptionNode() {
        if (node.isHasWorkflowDescriptionBox()) return this;
        else if (groupNode != null) return groupNode.getShowWorkflowDescriptionNode();
        return NONE;
    }

    /**
     * Nearest node that defines either a predefined time zero or a time zero shift.
     */
    public SegmentNode getTimeZeroSelectionNode() {
        if (node.getPredefinedTimeZero() != Long.MIN_VALUE) return this;
        if (node.getTimeZeroShift() != Long.MIN_VALUE) return this;
        if (groupNode != null) return groupNode.getTimeZeroSelectionNode();
        return NONE;
    }

    public SegmentNode getAutoApproveCheckBoxNode() {
        if (node.hasShowAutoApproveCheckBoxDefined()) return this;
        if (groupNode != NONE) return groupNode.getAutoApproveCheckBoxNode();
        return NONE;
    }

    /**
     * The nearest node with any of four forecast-length settings is the one whose controls govern
     * the forecast length.
     */
    public SegmentNode getForecastLengthSelectionNode() {
        if (node.getRelativePeriod() != null) return this;
        if (node.getRelativeStartTime() != Long.MIN_VALUE) return this;
        if (node.getConfiguredForecastLength() != Long.MIN_VALUE) return this;
        if (node.isHasUseForecastLengthFromInteractiveForecastDisplay()) return this;
        if (groupNode != null && groupNode != NONE) return groupNode.getForecastLengthSelectionNode();
        return NONE;
    }

    /**
     * Falls back to the state selection node, which is never NONE, so callers always get a usable
     * node.
     */
    public SegmentNode getForecastLengthNodeOrStateSelectionNode() {
        final SegmentNode forecastLengthSelectionNode = this.getForecastLengthSelectionNode();
        if (forecastLengthSelectionNode != NONE) return forecastLengthSelectionNode;
        return this.getStateSelectionNode();
    }

    /**
     * True if this node or any ancestor hides the panel; the walk stops at NONE or null.
     */
    public boolean hideModifiersOverviewPanel() {
        if (groupNode != NONE && groupNode != null) {
            if (node.isHideModifiersOverviewPanel()) return true;
            else {
                return groupNode.hideModifiersOverviewPanel();
            }
        } else {
            return node.isHideModifiersOverviewPanel();
        }
    }

    /**
     * The walk continues upwards only while a node is flagged for initial state selection but
     * defines none of the eight state or start settings. A node without the flag, or with any of
     * those settings, is returned itself, and so is a top-level node.
     */
    public SegmentNode getStateSelectionNode() {
        if (node.isInitialStateSelection() &&
                node.getRelativeColdStateTime() == Long.MIN_VALUE &&
                node.getRelativeWarmStateTimeSpanMillis() == Long.MIN_VALUE &&
                node.getWarmStateSelectionRelativePeriod() == null &&
                node.getColdStateFromCurrentRunWorkflowId() == null &&
                node.getRelativePeriod() == null &&
                node.getRelativeStartTime() == Long.MIN_VALUE &&
                node.getFixedStartTime() == Long.MIN_VALUE) {
            if (groupNode == null || groupNode == NONE) {
                return this;
            } else {
                return groupNode.getStateSelectionNode();
            }
        } else {
            return this;
        }
    }

    /**
     * Own filters win only when non-empty; an empty array defers to the group chain.
     */
    public Filter[] getFilters() {
        if (filters.length == 0 && groupNode != null)
            return groupNode.getFilters();
        else
            return filters;
    }

    public void setLocations(final Locations locations) {
        if (locations == null) throw new IllegalArgumentException("locations == null");
        this.locations = locations;
    }

    public void setFilters(final Filter[] filters) {
        this.filters = filters;
    }

    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    public void setTaskDescriptor(TaskDescriptor taskDescriptor) {
        this.taskDescriptor = taskDescriptor;
    }

    public WorkflowDescriptor getColdStateFromPreviousRunWorkflowDescriptor() {
        return coldStateFromPreviousRunWorkflowDescriptor;
    }

    public void setColdStateFromPreviousRunWorkflowDescriptor(WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor) {
        this.coldStateFromPreviousRunWorkflowDescriptor = coldStateFromPreviousRunWorkflowDescriptor;
    }

    /**
     * A node without its own workflow only groups or views other nodes; such view nodes inherit
     * workflow, properties and module instances from their group.
     */
    public boolean isViewNode() {
        return node.getWorkflowDescriptor().isNone();
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        if (node.getWorkflowDescriptor().isNone() && groupNode != null)
            return groupNode.getWorkflowDescriptor();
        return node.getWorkflowDescriptor();
    }

    /**
     * Nearest node that restricts modifier visibility by listing at least one visible modifier.
     */
    private SegmentNode getNodeWhereModifiersVisibilityIsSet() {
        if (node.visibleModifiersCount() > 0) return this;
        if (groupNode != null) return groupNode.getNodeWhereModifiersVisibilityIsSet();
        return NONE;
    }

    /**
     * When no node in the chain restricts visibility, every modifier type is visible; otherwise
     * that nearest node's list alone decides.
     */
    public boolean isModifierVisible(final ModifierType modifierType) {
        final SegmentNode nodeWhereModifiersVisibilityIsSet = getNodeWhereModifiersVisibilityIsSet();
        if (nodeWhereModifiersVisibilityIsSet == NONE) return true;
        return nodeWhereModifiersVisibilityIsSet.node.isModifierVisible(modifierType);
    }

    public Properties getProperties() {
        if (node.getWorkflowDescriptor().isNone() && groupNode != null)
            return groupNode.getProperties();
        return properties;
    }

    public void setProperties(final Properties properties) {
        if (properties == null) throw new IllegalArgumentException("properties == null");
        this.properties = properties;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (node.getWorkflowDescriptor().isNone() && groupNode != null)
            return groupNode.getModuleInstanceDescriptors();
        return moduleInstanceDescriptors;
    }

    public void setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
    }

    /**
     * Walks up from this node until it reaches the node configured at the given level, returning
     * NONE if the chain ends first. Asking for this node's own level returns this.
     */
    public SegmentNode getSegmentNodeAtLevel(final int level) {
        SegmentNode segmentNode = this;
        while (segmentNode.node.getLevel() != level) {
            segmentNode = segmentNode.groupNode;
            if (segmentNode == null) return SegmentNode.NONE;
        }
        return segmentNode;
    }

    /**
     * Identity is the wrapped node's id, so two SegmentNode objects for the same id are equal; the
     * list contains checks and the edge keys below rely on this.
     */
    @Override
    public boolean equals(final Object o) {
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
     * Follows next links only to nodes in the same group, depth first, recording each visited
     * (from, to) edge in keys. A repeated edge is logged as a circular dependency, and the nodes
     * collected so far from this node are returned. Only edges are tracked, so a node reached by
     * two paths is listed twice: with A→B, A→C, B→D and C→D, the result from A is [B, D, C, D].
     */
    private ArrayList<SegmentNode> getAllDownstreamNodes(final ArrayList<CompoundKey<SegmentNode, SegmentNode>> keys) {

        final ArrayList<SegmentNode> downstreamNodes = new ArrayList<SegmentNode>();

        for (SegmentNode nextNode : nextNodes) {
            final CompoundKey<SegmentNode, SegmentNode> key = new CompoundKey<SegmentNode, SegmentNode>(this, nextNode);
            if (nextNode.groupNode != null && nextNode.groupNode.equals(groupNode)) {
                if (keys.contains(key)) {
                    log.error("Config.Error: Incorrect topology.xml: circular dependency found from Node:{} to Node:{}", node.getId(), nextNode.node.getId());
                    return downstreamNodes;
                }
                downstreamNodes.add(nextNode);
                keys.add(key);
                downstreamNodes.addAll(nextNode.getAllDownstreamNodes(keys));
            }
        }
        return downstreamNodes;
    }

    public ArrayList<SegmentNode> getAllDownstreamNodes() {
        return getAllDownstreamNodes(new ArrayList<CompoundKey<SegmentNode, SegmentNode>>());
    }

    /**
     * Collects previous nodes recursively, depth first. With allPrevious, every previous node is
     * followed whatever its group. Otherwise a previous node is followed only if it shares this
     * node's group. With includeGroupNodes that group is the previous node's direct group; without
     * it, the previous node is first lifted to this node's level, so a previous node nested inside
     * a sibling group still counts.
     */
    public ArrayList<SegmentNode> getAllUpstreamNodes(final boolean allPrevious, final boolean includeGroupNodes) {
        final ArrayList<SegmentNode> upstreamNodesAndGroups = new ArrayList<SegmentNode>();
        for (SegmentNode previousNode : previousNodes) {
            final SegmentNode groupNodeOfPreviousNode = includeGroupNodes ? previousNode.getGroupNode() : previousNode.getSegmentNodeAtLevel(node.getLevel()).getGroupNode();
            if (allPrevious || groupNodeOfPreviousNode.equals(groupNode)) {
                upstreamNodesAndGroups.add(previousNode);
                upstreamNodesAndGroups.addAll(previousNode.getAllUpstreamNodes(allPrevious, includeGroupNodes));
            }
        }
        return upstreamNodesAndGroups;
    }

    /**
     * True when there is no single next node, or the next node belongs to another group. For
     * example, a node with two next nodes counts as the last one.
     */
    public boolean isLastNodeInGroup() {
        final SegmentNode primaryNextNode = getPrimaryNextNode();
        return primaryNextNode == null || primaryNextNode.groupNode == null || !primaryNextNode.groupNode.equals(groupNode);
    }

    public boolean isLeaf() {
        return childNodes == null || childNodes.isEmpty();
    }

    /**
     * Checks the run chosen by getStatusProvidingSegmentNode, which may be the group's run, not
     * only this node's own one.
     */
    public boolean localForecastAvailable() {
        final TaskRunDescriptor currentTaskRunDescriptor = getCurrentTaskRunDescriptor();
        return currentTaskRunDescriptor != null && currentTaskRunDescriptor.isForecast() && currentTaskRunDescriptor.isForecastDataLocallyAvailable();
    }


    /**
     * Threshold icons take precedence over modifier icons; only those two modes add the margin,
     * while the normal icon is returned as is.
     */
    public Icon getIcon(final int horizontalGap, final int verticalGap) {
        if (displayThresholdIcons) {
            if (thresholdIcon == null)
                return null;
            else
                return new IconMargin(thresholdIcon, horizontalGap, verticalGap);
        } else if (displayModifierIcons) {
            if (modifierIcon == null)
                return null;
            else
                return new IconMargin(modifierIcon, horizontalGap, verticalGap);
        } else {
            return icon;
        }
    }

    public Icon getThresholdIcon() {
        return thresholdIcon;
    }

    public void setDisplayThresholdIcons(boolean displayThresholdIcons) {
        this.displayThresholdIcons = displayThresholdIcons;
    }

    public void setDisplayModifierIcons(boolean displayModifierIcons) {
        this.displayModifierIcons = displayModifierIcons;
    }

    /**
     * Compared by reference; the return value tells the caller whether a repaint is needed.
     */
    public boolean updateThresholdIcon(Icon icon) {
        if (icon == thresholdIcon) return false;
        thresholdIcon = icon;
        return true;
    }

    public void setActiveModifiersFound(boolean activeModifiersFound) {
        this.activeModifiersFound = activeModifiersFound;
    }

    public void setChildNodeHasActiveModifiers(boolean childNodeHasActiveModifiers) {
        this.childNodeHasActiveModifiers = childNodeHasActiveModifiers;
    }

    public boolean isChildNodeHasActiveModifiers() {
        return childNodeHasActiveModifiers;
    }

    /**
     * Records whether a modifier icon is now shown, for isModifiersIconDirty to compare against.
     */
    public void updateModifierIcon(Icon icon) {
        displayedActiveModifierFound = icon != null;
        this.modifierIcon = icon;
    }

    /**
     * Stores the icon and takes the snapshot of status, temporary-run and local-data flags that
     * iconDirty later compares against.
     */
    public void updateIcon(Icon icon) {
        this.icon = icon;
        displayedStatus = currentStatus;
        displayedRunIsLocal = taskRunDescriptor != null && taskRunDescriptor.isTemporary();
        forecastDataLocallyAvailable = taskRunDescriptor != null && taskRunDescriptor.isForecastDataLocallyAvailable();
    }

    /**
     * Dirty when the shown modifier icon state differs from whether this node or a child has
     * active modifiers.
     */
    public boolean isModifiersIconDirty() {
        return displayedActiveModifierFound != (activeModifiersFound || childNodeHasActiveModifiers);
    }

    public boolean isActiveModifierFound() {
        return activeModifiersFound;
    }

    /**
     * Uses this node's own run, not the status-providing one. Any change in the temporary-run
     * flag, local forecast data or status since the last updateIcon calls for a redraw.
     */
    public boolean iconDirty() {
        final boolean runIsLocal = taskRunDescriptor != null && taskRunDescriptor.isTemporary();
        if (displayedRunIsLocal != runIsLocal) return true;

        final boolean localForecastAvailable = taskRunDescriptor != null && taskRunDescriptor.isForecastDataLocallyAvailable();
        if (localForecastAvailable != forecastDataLocallyAvailable) return true;

        return displayedStatus != currentStatus;
    }

    public SegmentNode getGroupNode() {
        return groupNode;
    }

    public void setGroupNode(final SegmentNode groupNode) {
        this.groupNode = groupNode;
    }

    public ArrayList<SegmentNode> getChildNodes() {
        return childNodes;
    }

    /**
     * Adds the child to both the list and the id map. A second child with the same id is kept in
     * the list but replaces the first in the map.
     */
    public void addChildNodes(final SegmentNode childNode) {
        this.childNodes.add(childNode);
        if (childNodeMap == null) {
            childNodeMap = new HashMap<String, SegmentNode>();
        }
        childNodeMap.put(childNode.node.getId(), childNode);
    }

    public SegmentNode getChildNode(String id) {
        if (childNodeMap == null) return null;
        else return childNodeMap.get(id);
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
     * Returns the only entry of nextNodes when there is exactly one. Otherwise it returns the
     * primaryNextNode field, which is null here, so a node with zero or several next nodes has no
     * primary next node.
     */
    private SegmentNode getPrimaryNextNode() {
        if (primaryNextNode == null && nextNodes.size() == 1)
            return nextNodes.get(0);
        else
            return primaryNextNode;
    }

    public void addPreviousNode(final SegmentNode previousNode) {
        if (!previousNodes.contains(previousNode))
            previousNodes.add(previousNode);
    }

    public void addNextNode(final SegmentNode nextNode) {
        if (!nextNodes.contains(nextNode))
            nextNodes.add(nextNode);
    }

    /**
     * Sums shallow sizes of the lists and the filter array, not of the nodes they reference.
     * Locations are counted only when they are an UnmodifiableLocationList.
     */
    @Override
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize();
        size += node.getMemorySize();
        size += MemorySizeUtils.getShallowSizeOf(previousNodes);
        size += MemorySizeUtils.getShallowSizeOf(nextNodes);
        size += MemorySizeUtils.getShallowSizeOf(childNodes);
        size += properties.getMemorySize();
        size += MemorySizeUtils.getShallowSizeOf(filters);
        if (locations instanceof UnmodifiableLocationList)
            size += locations.getMemorySize();
        size += Clasz.atomicBooleans.getShallowMemorySize();
        size += MemorySizeUtils.sizeOf(previousNodeInvalidMessage);
        return size;
    }

    @Override
    public String toString() {
        return node.getName();
    }

    public Node getNode() {
        return node;
    }

    /**
     * Own grace time, otherwise the nearest ancestor's, otherwise Long.MIN_VALUE.
     */
    public long getGraceTime() {
        if (node.getGraceTime() != Long.MIN_VALUE)
            return node.getGraceTime();
        else if (groupNode != null) {
            return groupNode.getGraceTime();
        } else {
            return Long.MIN_VALUE;
        }
    }

    public String getMapExtendId() {
        if (node.getMapExtendId() == null && groupNode != null)
            return groupNode.getMapExtendId();
        return node.getMapExtendId();
    }

    /**
     * True if this node or any ancestor marks itself always visible; the walk ends when the group
     * is null, such as above NONE.
     */
    public boolean isAlwaysVisibleInForecasterNotes() {
        if (node.isAlwaysVisibleInForecasterNotes() || groupNode == null)
            return node.isAlwaysVisibleInForecasterNotes();
        else
            return groupNode.isAlwaysVisibleInForecasterNotes();
    }

    public boolean isRunLocal() {
        return node.isLocalRun();
    }

    public Locations getLocations() {
        return locations;
    }

    public Type getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(final Type currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * Decides whose run status this node shows. It keeps its own status for a local run without
     * the approved-forecast button, for a temporary interactive run, and at the top of the tree or
     * under a local group. It also keeps it when the group has no run or the group's run was not
     * fully successful. Otherwise a node without a run shows the group's. When both have runs, the
     * group is chosen only if this run was dispatched earlier and the node is set to use the
     * parent's status. For example, own dispatch at 10:00 and group at 11:00 gives the group.
     */
    public SegmentNode getStatusProvidingSegmentNode() {
        if (isRunLocal() && !node.isShowRunApprovedForecastButton()) return this;
        if (taskRunDescriptor != null && taskRunDescriptor.isTemporaryIfdRun()) return this;

        if (groupNode == null || groupNode == NONE || groupNode.isRunLocal())
            return this;

        if (groupNode.taskRunDescriptor == null || groupNode.taskRunDescriptor.isNone()) return this;

        if (!groupNode.taskRunDescriptor.getStatus().isFullySuccessful()) return this;

        if (taskRunDescriptor == null || taskRunDescriptor.isNone())
            return this.groupNode;

        if (taskRunDescriptor.getDispatchTime() < groupNode.taskRunDescriptor.getDispatchTime() && node.isUseStatusParentNode())
            return groupNode;
        else
            return this;
    }

    public TaskRunDescriptor getCurrentTaskRunDescriptor() {
        return getStatusProvidingSegmentNode().taskRunDescriptor;
    }

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * The found node was selected by the same check that is repeated here, so any node other than
     * NONE gives true.
     */
    public boolean isEnableAutoApproveCheckBox() {
        final SegmentNode autoApproveCheckBoxNode = getAutoApproveCheckBoxNode();
        if (autoApproveCheckBoxNode == NONE) return false;
        return autoApproveCheckBoxNode.getNode().hasShowAutoApproveCheckBoxDefined();
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Shared sentinel for "no node", recognised by reference in isNone. Its groupNode is null,
     * which ends the upward walks.
     */
    public final static SegmentNode NONE = new SegmentNode(Node.NONE) {
        public boolean isNone() {
            return true;
        }
    };
}
