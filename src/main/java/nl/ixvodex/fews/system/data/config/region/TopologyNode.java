/*
 * Contract for a node in the region topology that carries run state for its segment: the what-if
 * scenario, the workflow, the current task run and status, queue timestamps, the last changed
 * modifier and its modification time, and the queued flag. Most members are setters, so
 * implementations hold mutable state updated as runs are queued and modifiers change; iconDirty
 * and updateIcon pair with IconProvider for redrawing the node.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;

public interface TopologyNode extends IconProvider, MemorySizeProvider, None {

    WhatIfScenarioDescriptor getWhatIfScenarioDescriptor();

    SegmentNode getSegmentNode();

    void setRunAddedToQueueTime(long time);

    void setRunAddedToServerQueueTime(long time);

    void setLastChangedModifierDescriptor(final ModifierDescriptor modifierDescriptor);

    void setLastChangedModifierName(String name);

    void setModifierModificationTime(long time);

    TaskRunDescriptor getCurrentTaskRunDescriptor();

    SegmentNode.Type getCurrentStatus();

    WorkflowDescriptor getWorkflowDescriptor();

    void setCurrentStatus(SegmentNode.Type type);

    boolean iconDirty();

    void updateIcon(final Icon icon);

    ModifierDescriptor getLastChangedModifierDescriptor();

    String getLastChangedModifierName();

    long getModifierModificationTime();

    void setQueued(boolean queued);

}
