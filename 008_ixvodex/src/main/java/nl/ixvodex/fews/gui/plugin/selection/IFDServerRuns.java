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

/**
 * Queues topology nodes and runs them one at a time on the server.
 */
public class IFDServerRuns
    {
        private static final Logger log = LogManager.getLogger();

        private final ArrayList<SegmentNode> queue = new ArrayList<SegmentNode>(); // Topology nodes waiting on server run
        private final ArrayList<Locations> selectedLocations = new ArrayList<Locations>(); // Selected locations of Topology nodes waiting on server run
        private final SegmentRunner segmentRunner;
        private SegmentNode runningNode = null; // Topology node being run on server
        private DataStore dataStore = null;
        private Topology topology = null;
        private WorkflowDescriptors workflowDescriptors = null;

/**
 * This listener is called when a task run has completed or terminated.  It checks to see if the
 * completed/terminated workflow belongs to the node that is currently running on the server.  If so, the running
 * node is set to null so that the next node can be run by the server.  The queue time of all nodes of the workflow is reset.
 * @param descriptor the completed or terminated task run descriptors
 * @note The same method is used for 2 different Run listeners (TaskRunDescriptors.addCompletedListener() and
 * TaskRunDescriptors.addTerminatedListener())
 */
        private void taskRunCompletedOrTerminatedListener(final TaskRunDescriptor[] descriptor)
        {
// Determine which Workflow succeeded or failed
            for (TaskRunDescriptor d : descriptor)
            {
                final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(d.getTaskDescriptor().getWorkflowId());
                if (workflowDescriptor == null)
                    continue;

// See if it came from a topology node that was added to the server queue
                final ArrayList<SegmentNode> segmentNodes = topology.getSegmentNodesByWorkflowDescriptor(Properties.NONE,
                    workflowDescriptor, ModuleInstanceDescriptor.NONE);
                if (segmentNodes == null)
                    continue;

                if (segmentNodes.contains(runningNode))
                    runningNode = null;

                // Long.MIN_VALUE marks these nodes as no longer waiting, undoing the timestamp set
                // in add().
                for (SegmentNode segmentNode : segmentNodes)
                    segmentNode.setRunAddedToServerQueueTime(Long.MIN_VALUE);
            }
        }

/**
 * The following Timer runs every 100 ms. If no node is being presently run by the server and the queue is not empty,
 * it grabs the first node in the queue and runs it on the server by calling runApprovedForecast().
 */
        Timer timer = new Timer(100, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only one node runs at a time. runningNode is cleared only by the
                // completion/termination listener, so the next node starts at most 100 ms after
                // its predecessor's workflow ends.
                if (runningNode == null && !queue.isEmpty())
                {
                    // The queue and selectedLocations are parallel lists, so entry 0 of each
                    // belongs to the same request. Both must be read and then removed together, or
                    // every later node would run with another node's locations.
                    runningNode = queue.get(0);
                    final Locations locations = selectedLocations.get(0);
                    queue.remove(0);
                    selectedLocations.remove(0);
                    segmentRunner.runApprovedForecast(runningNode, locations, null);
                }
            }
        });

        public IFDServerRuns(final SegmentRunner segmentRunner, DataStore dataStore, final Topology topology,
            final WorkflowDescriptors workflowDescriptors)
        {
            this.segmentRunner = segmentRunner;
            this.dataStore = dataStore;
            this.topology = topology;
            this.workflowDescriptors = workflowDescriptors;

            final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
            // Terminated runs use the same handler as completed ones, so a failed run also frees
            // the slot and does not block the queue.
            taskRunDescriptors.addCompletedListener(this, this::taskRunCompletedOrTerminatedListener);
            taskRunDescriptors.addTerminatedListener(this, this::taskRunCompletedOrTerminatedListener);

            timer.start();
        }

/**
 * This function puts a segment node in the server run queue. Each node is removed from the queue one-by-one by the
 * timer and run on the server in the order in which they are received.
 * @param segmentNode - the segment node to be run on the server.
 * @param locations - the selected locations for the run.
 */
        public void add(final SegmentNode segmentNode, Locations locations)
        {
            // A node without a workflow has nothing to run on the server, so it is never queued.
            if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                return;

// If already in the queue, don't re-add
            if (queue.contains(segmentNode)) return;

// If the forecast is already running on the server, don't add to queue
            if (runningNode != null && runningNode.equals(segmentNode)) return;

            // This append must be matched by the append to selectedLocations below to keep the two
            // lists aligned by index.
            queue.add(segmentNode);
            log.info("Topology node " + segmentNode + " is added to the server run queue");
            segmentNode.setRunAddedToServerQueueTime(System.currentTimeMillis());
            selectedLocations.add(locations);
        }

        public void dispose()
        {
            // This object was registered as the listener owner in the constructor, which lets both
            // listeners be removed in one call.
            dataStore.removeListeners(this);
            timer.stop();
        }
    }
