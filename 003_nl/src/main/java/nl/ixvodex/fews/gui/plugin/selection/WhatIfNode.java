/*
 * A topology node for one what-if scenario within a workflow, used as the user object of a tree
 * node. It keeps the status the tree should show, the status and temporary-run flag its icon was
 * last drawn for, the last modifier change and the queue state. Callers set the current status,
 * ask iconDirty whether the icon is stale, and pass a newly drawn icon to updateIcon, which
 * records what it was drawn for. All mutable fields are volatile, so writes by one thread are seen
 * by others.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TopologyNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;

public class WhatIfNode implements TopologyNode {
    public static final Clasz<WhatIfNode> clasz = Clasz.get(WhatIfNode.class);
    /**
     * Starts as the rerun icon and is replaced by updateIcon; getIcon returns this field whatever
     * arguments it is given.
     */
    public Icon icon            = IconUtils.getIcon(WhatIfNode.class, "icons", WhatIfIcons.RERUN);
    /**
     * Shared placeholder with NONE descriptors; isNone compares identity with it, and its toString
     * gives none.
     */
    public static final WhatIfNode NONE = new WhatIfNode();
    private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private final WorkflowDescriptor workflowDescriptor;
    /**
     * Snapshot, taken by updateIcon, of what the current icon was drawn for. displayedStatus
     * starts equal to currentStatus, so a new node is dirty only if its run is temporary.
     */
    private volatile TaskRunDescriptor lastUsedTaskRunDescriptor = TaskRunDescriptor.NONE;
    private volatile SegmentNode.Type displayedStatus = SegmentNode.Type.RERUN;
    private volatile String lastChangedModifierName;
    private volatile ModifierDescriptor lastChangedDescriptor;
    private volatile long lastModificationTime;
    private volatile SegmentNode.Type currentStatus = SegmentNode.Type.RERUN;
    private volatile boolean displayedRunIsLocal;
    private volatile boolean queued = false;

    private WhatIfNode() {
        whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        workflowDescriptor = WorkflowDescriptor.NONE;
    }

    public boolean isQueued() {
        return queued;
    }

    @Override
    public String getLastChangedModifierName() {
        return lastChangedModifierName;
    }

    @Override
    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public WhatIfNode(WhatIfScenarioDescriptor whatIfScenarioDescriptor, WorkflowDescriptor workflowDescriptor) {
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.workflowDescriptor = workflowDescriptor;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        return whatIfScenarioDescriptor;
    }

    @Override
    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    public Icon getIcon(int taskRunStatus, int size) {
        return icon;
    }

    @Override
    public String toString() {
        if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
            return "none";
        }
        return whatIfScenarioDescriptor.getName();
    }

    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public void setLastChangedModifierDescriptor(ModifierDescriptor descriptor) {
        lastChangedDescriptor = descriptor;
    }

    @Override
    public void setLastChangedModifierName(String lastChangedModifierName) {
        this.lastChangedModifierName = lastChangedModifierName;
    }

    @Override
    public void setModifierModificationTime(long modificationTime) {
        lastModificationTime = modificationTime;
    }

    /**
     * Reads the scenario's latest run for this node's workflow on every call rather than caching
     * it; a NONE scenario gives TaskRunDescriptor.NONE.
     */
    @Override
    public TaskRunDescriptor getCurrentTaskRunDescriptor() {
        if (whatIfScenarioDescriptor.isNone()) {
            return TaskRunDescriptor.NONE;
        }
        return whatIfScenarioDescriptor.getLastTaskRunDescriptor(workflowDescriptor);
    }

    public void setCurrentStatus(SegmentNode.Type currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public SegmentNode.Type getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Dirty when the current run's temporary flag differs from the one the icon was drawn for, or
     * when the status changed. A null run counts as not temporary. Example: an icon drawn for
     * RERUN with a non-temporary run becomes dirty once setCurrentStatus sets another type, and
     * stays dirty until updateIcon runs.
     */
    @Override
    public boolean iconDirty() {
        final boolean isTemporaryRun = (getCurrentTaskRunDescriptor() != null) && getCurrentTaskRunDescriptor().isTemporary();
        if (displayedRunIsLocal != isTemporaryRun) {
            return true;
        }
        return displayedStatus != currentStatus;
    }

    /**
     * Call after the new icon is made, so that the next iconDirty compares against the status and
     * run flag it was drawn for.
     */
    @Override
    public void updateIcon(Icon icon) {
        displayedStatus = currentStatus;
        lastUsedTaskRunDescriptor = getCurrentTaskRunDescriptor();
        displayedRunIsLocal = (lastUsedTaskRunDescriptor != null) && lastUsedTaskRunDescriptor.isTemporary();
        this.icon = icon;
    }

    public ModifierDescriptor getLastChangedModifierDescriptor() {
        return lastChangedDescriptor;
    }

    @Override
    public long getModifierModificationTime() {
        return lastModificationTime;
    }

    public long getMemorySize() {
        return clasz.getShallowMemorySize();
    }

}
