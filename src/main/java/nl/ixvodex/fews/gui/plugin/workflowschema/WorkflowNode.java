/*
 * A node in a workflow dependency graph, pairing a workflow descriptor with the task run found for
 * it, or TaskRunDescriptor.NONE when it has none. Nodes are linked both ways through previous
 * (input) and next lists, and the add methods ignore nodes already present. getColor shows whether
 * a task run is attached. The shared NONE instance is recognised by identity.
 */
package nl.ixvodex.fews.gui.plugin.workflowschema;

import java.awt.Color;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

public class WorkflowNode implements None
{
    public static final Clasz<WorkflowNode> clasz = Clasz.get(WorkflowNode.class);
    /**
     * Only this instance answers true to isNone. Other nodes built with the no-arg constructor
     * carry NONE descriptors but are not NONE.
     */
    public static final WorkflowNode NONE = new WorkflowNode();

    private final WorkflowDescriptor workflowDescriptor;
    private final TaskRunDescriptor taskRunDescriptor;

    private final ArrayList<WorkflowNode> previousNodes = new ArrayList<WorkflowNode>();
    private final ArrayList<WorkflowNode> nextNodes = new ArrayList<WorkflowNode>();

    // child nodes of a workflow
    private final ArrayList<WorkflowNode> childNodes = new ArrayList<WorkflowNode>();

    public WorkflowNode()
    {
        this.workflowDescriptor = WorkflowDescriptor.NONE;
        this.taskRunDescriptor = TaskRunDescriptor.NONE;
    }

    public WorkflowNode(final WorkflowDescriptor workflowDescriptor,
        final TaskRunDescriptor taskRunDescriptor)
    {
        // The workflow descriptor must be real, but the task run may be TaskRunDescriptor.NONE to
        // stand for a workflow without a run.
        Arguments.require
            .notNullAndNotNone(workflowDescriptor)
            .notNull(taskRunDescriptor);
        this.workflowDescriptor = workflowDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public String toString()
    {
        return workflowDescriptor.getName();
    }

    public TaskRunDescriptor getTaskRunDescriptor()
    {
        return taskRunDescriptor;
    }

    public Color getColor()
    {
        // Green means a task run is attached and light gray means TaskRunDescriptor.NONE, compared
        // by identity.
        return taskRunDescriptor != TaskRunDescriptor.NONE ? Color.GREEN : Color.LIGHT_GRAY;
    }

    /**
     * WorkflowNode does not override equals, so contains checks identity. The same node object is
     * listed once however many paths link it.
     */
    public void addPreviousNode(final WorkflowNode node)
    {
        if (!previousNodes.contains(node))
            previousNodes.add(node);
    }

    public void addNextNode(final WorkflowNode node)
    {
        if (!nextNodes.contains(node))
            nextNodes.add(node);
    }

    /**
     * The result is true unless there is exactly one next node. For example, zero next nodes gives
     * true, one gives false, and two give true.
     */
    public boolean isLastNodeInGroup()
    {
        final WorkflowNode nextInGroup = nextNodes.size() == 1 ? nextNodes.get(0) : null;
        return nextInGroup == null;
    }

    public String getId()
    {
        return workflowDescriptor.getId();
    }

    /**
     * Returns the node's own live lists, so any change a caller makes also changes this node.
     */
    public ArrayList<WorkflowNode> getChildNodes()
    {
        return childNodes;
    }

    public ArrayList<WorkflowNode> getNextNodes()
    {
        return nextNodes;
    }

    /**
     * Depth first, each predecessor is followed by its own upstream nodes, and nothing is
     * deduplicated. For example, if A has inputs B and C and both have input D, the result for A
     * is [B, D, C, D]. The previous links must be acyclic, or this recursion does not end.
     */
    public ArrayList<WorkflowNode> getAllUpstreamNodes()
    {
        final ArrayList<WorkflowNode> upstreamNodes = new ArrayList<WorkflowNode>();
        for (WorkflowNode previousNode : previousNodes)
        {
            upstreamNodes.add(previousNode);
            upstreamNodes.addAll(previousNode.getAllUpstreamNodes());
        }
        return upstreamNodes;
    }

    public ArrayList<WorkflowNode> getPreviousNodes()
    {
        return previousNodes;
    }

    /**
     * Covers direct predecessors only; workflows that did not run (NONE) are left out, as a
     * selection may not hold NONE.
     */
    public TaskRunDescriptorSelection getUpstreamTaskRunDescriptors()
    {
        final ArrayList<TaskRunDescriptor> taskRunDescriptors = new ArrayList<TaskRunDescriptor>();
        for (WorkflowNode previousNode : previousNodes) if (previousNode.taskRunDescriptor != TaskRunDescriptor.NONE) taskRunDescriptors.add(previousNode.taskRunDescriptor);
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }

    public boolean isNone()
    {
        return this == WorkflowNode.NONE;
    }
}
