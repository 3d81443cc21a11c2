/*
 * Builds, and then exposes read-only, the workflow nodes upstream of a root task run. Construction
 * starts at the root's workflow and recursively follows each workflow's configured input workflow
 * ids. For each input it finds the matching task run through WorkflowSchemaUtils and links the
 * nodes both ways. A cache keyed by workflow id gives each workflow one node, however many paths
 * reach it. A failure while walking inputs, including an unknown input id, is logged and yields an
 * empty node array. Lookups scan the array linearly and compare by identity.
 */
package nl.ixvodex.fews.gui.plugin.workflowschema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides read-only access to the Workflows of a workflow schema
 */
public class WorkflowNodes implements UnmodifiableList<WorkflowNode>, None
{
    private static final Logger log = LogManager.getLogger();

    public static final Clasz<WorkflowNodes> clasz = Clasz.get(WorkflowNodes.class);
    public static final WorkflowNodes NONE = new WorkflowNodes();

    private final int size;
    private final WorkflowNode[] array;

    public WorkflowNodes(final TaskRunDescriptor rootTaskRunDescriptor,
        final TaskRunDescriptors taskRunDescriptors,
        final WorkflowDescriptors workflowDescriptors,
        final ModuleRunDescriptors moduleRunDescriptors)
    {
        this.array = create(
            rootTaskRunDescriptor,
            taskRunDescriptors,
            workflowDescriptors,
            moduleRunDescriptors);
        this.size = this.array.length;
    }

    private WorkflowNodes()
    {
        this.array = WorkflowNode.clasz.emptyArray();
        this.size = 0;
    }

    public int size()
    {
        return size;
    }

    public WorkflowNode get(final int index)
    {
        // Any index outside 0 to size - 1 is rejected, so on the empty NONE instance no index is
        // accepted.
        Arguments.require.inRange(0, size - 1, index);
        return array[index];
    }

    /**
     * Matches by identity, so an equal but distinct node is not found.
     */
    public boolean contains(final WorkflowNode node)
    {
        for (int i = 0; i < size; ++i)
            if (array[i] == node)
                return true;
        return false;
    }

    /**
     * Matches the task run by identity and returns null, not WorkflowNode.NONE, when nothing
     * matches. Passing TaskRunDescriptor.NONE returns whichever run-less node comes first in the
     * array.
     */
    public WorkflowNode get( final TaskRunDescriptor taskRunDescriptor)
    {
        for (int i = 0; i < size; ++i)
            if (array[i].getTaskRunDescriptor() == taskRunDescriptor)
                return array[i];
        return null;
    }

    /**
     * Builds a fresh list on each call, so changes to it do not affect this object.
     */
    public ArrayList<WorkflowNode> asList()
    {
        final ArrayList<WorkflowNode> list = new ArrayList<WorkflowNode>();
        CollectionUtils.addAll(list, array);
        return list;
    }

    private static WorkflowNode[] create(
        final TaskRunDescriptor rootTaskRunDescriptor,
        final TaskRunDescriptors taskRunDescriptors,
        final WorkflowDescriptors workflowDescriptors,
        final ModuleRunDescriptors moduleRunDescriptors)
    {
        final WorkflowDescriptor rootWorkflowDescriptor =
            workflowDescriptors.get(rootTaskRunDescriptor.getTaskDescriptor().getWorkflowId());

        // The assert runs only when assertions are enabled, and it sits outside the try below, so
        // a failure here reaches the caller.
        assert rootWorkflowDescriptor != null;
        final WorkflowNode rootNode = new WorkflowNode(
            rootWorkflowDescriptor,
            rootTaskRunDescriptor);
        // Keys are workflow ids. The capacity of 30 only sizes the map.
        final HashMap<String, WorkflowNode> cache = new HashMap<String, WorkflowNode>(30);
        cache.putIfAbsent(rootNode.getId(), rootNode);

        // Any Exception thrown during the walk drops the whole schema, root node included, and an
        // empty array is returned.
        try
        {
            addPreviousNodesToNode(
                rootNode,
                cache,
                rootWorkflowDescriptor,
                rootTaskRunDescriptor,
                taskRunDescriptors,
                workflowDescriptors,
                moduleRunDescriptors);
        }
        catch (Exception e)
        {
            log.error("Cannot create workflow schema of {} {}",rootTaskRunDescriptor.getTaskDescriptor().getWorkflowId(), e);
            return WorkflowNode.clasz.emptyArray();
        }
        // The node order follows HashMap iteration, not the graph.
        return WorkflowNode.clasz.newArrayFrom(cache.values());
    }

    /**
     * Recurses through input workflows. A workflow reached again by another path is linked again
     * (the add methods skip duplicates), and its inputs are walked again, so shared ancestors are
     * visited once per path.
     */
    private static void addPreviousNodesToNode(
        final WorkflowNode node,
        final HashMap<String, WorkflowNode> cache,
        final WorkflowDescriptor workflowDescriptor,
        final TaskRunDescriptor taskRunDescriptor,
        final TaskRunDescriptors taskRunDescriptors,
        final WorkflowDescriptors workflowDescriptors,
        final ModuleRunDescriptors moduleRunDescriptors) throws Exception
    {
        // search input workflows of current node's workflow
        final List<String> inputWorkflowIds = workflowDescriptor.getInputWorkflowIds();
        for (String inputWorkflowId : inputWorkflowIds)
        {
            final WorkflowDescriptor inputWorkflowDescriptor = workflowDescriptors.get(inputWorkflowId);
            // An unknown input id aborts the entire build through the catch in create.
            if (inputWorkflowDescriptor == null)
                throw new IOException("Workflow '" + workflowDescriptor.getId() + "' : " +
                    "configured input workflow Id '" + inputWorkflowId + "' does not exist");

            // The input's task run is looked up relative to the current node's task run. A node
            // already in the cache keeps the task run from the first path that reached it. This
            // path's result is still used for the recursion below.
            final TaskRunDescriptor inputTaskRunDescriptor =
                WorkflowSchemaUtils.findInputTaskRunDescriptor(
                    taskRunDescriptor,
                    inputWorkflowDescriptor,
                    taskRunDescriptors,
                    moduleRunDescriptors,
                    workflowDescriptors);

            WorkflowNode previousNode = cache.get(inputWorkflowDescriptor.getId());
            if (previousNode == null)
            {
                previousNode = new WorkflowNode(inputWorkflowDescriptor, inputTaskRunDescriptor);
                cache.putIfAbsent(previousNode.getId(), previousNode);
            }

            // Links both directions before recursing, so the graph is connected even if a deeper
            // step throws.
            node.addPreviousNode(previousNode);
            previousNode.addNextNode(node);
            addPreviousNodesToNode(
                previousNode,
                cache,
                inputWorkflowDescriptor,
                inputTaskRunDescriptor,
                taskRunDescriptors,
                workflowDescriptors,
                moduleRunDescriptors);
        }
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
