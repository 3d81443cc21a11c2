/*
 * Runs approved forecasts for topology segment nodes on the server, one node at a time, in the
 * order they were added. add appends a node to a queue, with its selected locations kept in a
 * parallel list. A Swing timer starts the head of the queue whenever no node is running. Completed
 * and terminated task run listeners clear the running node once a run of its workflow finishes,
 * which lets the timer start the next one. dispose must be called to remove those listeners and
 * stop the timer.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IFDServerRuns {

    private static final Logger log = LogManager.getLogger();

    /**
     * queue and selectedLocations are parallel lists: the index of a node matches the index of its
     * locations, so both are always appended and removed together.
     */
    private final ArrayList<SegmentNode> queue = new ArrayList<>();
    private final ArrayList<Locations> selectedLocations = new ArrayList<>();
    private final SegmentRunner segmentRunner;
    /**
     * Non-null while a node's run is in progress; while it is set, the timer starts nothing.
     */
    private SegmentNode runningNode = null;
    private DataStore dataStore = null;
    private Topology topology = null;
    private WorkflowDescriptors workflowDescriptors = null;

    /**
     * Fires every 100 ms. Since it is a Swing timer, the queue is consumed on the event dispatch
     * thread.
     */
    Timer timer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if ((runningNode != null) || queue.isEmpty())
                return;
            runningNode = queue.get(0);
            Locations locations = selectedLocations.get(0);
            queue.remove(0);
            selectedLocations.remove(0);
            // The node stays in runningNode until a completed or terminated run of its workflow is
            // reported.
            segmentRunner.runApprovedForecast(runningNode, locations, null);

        }
    });

    private void taskRunCompletedOrTerminatedListener(final TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor desc : taskRunDescriptors) {
            // A run whose workflow id has no descriptor is skipped, and the rest of the batch is
            // still handled.
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(desc.getTaskDescriptor().getWorkflowId());
            // This skips the descriptor, so later descriptors in the same batch are still
            // processed.
            if (workflowDescriptor == null)                    // No workflow descriptor available for the moment
                continue;
            // Every segment node using the finished run's workflow is looked up. If the running
            // node is among them, it is cleared, and the queued time of each of these nodes is
            // reset to Long.MIN_VALUE.
            ArrayList<SegmentNode> updatedSegmentNodes =
                    topology.getSegmentNodesByWorkflowDescriptor(Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE);
            if (updatedSegmentNodes == null)
                continue;
            if (updatedSegmentNodes.contains(runningNode))
                runningNode = null;
            for (SegmentNode node : updatedSegmentNodes) {
                node.setRunAddedToServerQueueTime(Long.MIN_VALUE);
            }
        }
    }

    public IFDServerRuns(SegmentRunner segmentRunner, DataStore dataStore, Topology topology, WorkflowDescriptors workflowDescriptors) {
        this.segmentRunner = segmentRunner;
        this.dataStore = dataStore;
        this.topology = topology;
        this.workflowDescriptors = workflowDescriptors;
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        // The same handler serves both completed and terminated runs; the listeners are registered
        // under this instance so dispose can remove them.
        taskRunDescriptors.addCompletedListener(this, o -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[])o));
        taskRunDescriptors.addTerminatedListener(this, o -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[])o));
        timer.start();
    }

    /**
     * Nodes without a workflow, nodes already queued, and the node now running are ignored. A node
     * that is accepted is stamped with the current time as its queued time.
     */
    public void add(SegmentNode segmentNode, Locations selectedLocations) {
        if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
            return;
        if (queue.contains(segmentNode))
            return;
        if ((runningNode != null) && runningNode.equals(segmentNode))
            return;
        queue.add(segmentNode);
        log.info("Topology node " + segmentNode + " is added to the server run queue");
        segmentNode.setRunAddedToServerQueueTime(System.currentTimeMillis());
        this.selectedLocations.add(selectedLocations);
    }
    public void dispose(){
        dataStore.removeListeners(this);
        timer.stop();
    }
}
