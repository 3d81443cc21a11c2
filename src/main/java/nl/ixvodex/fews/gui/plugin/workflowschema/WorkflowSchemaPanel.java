/*
 * Shows a workflow's task runs as a flowchart of nodes and lets the user open the workflow
 * navigator for a chosen node. The public update builds WorkflowNodes from the data store. For
 * every node that ends a group, it lays out that node and its upstream nodes as a JUNG tree, reads
 * back the computed positions and maps them to grid cells of a new FlowchartPanel. Groups are
 * stacked in rows, dependency lines come from each node's next nodes, and the new panel replaces
 * whatever this panel showed before. The vertexes field is scratch state shared by the layout step
 * and the recursive edge builder, and the context menu action reads the selection from the
 * flowChartPanel field.
 */
package nl.ixvodex.fews.gui.plugin.workflowschema;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.graph.impl.SparseTree;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.RandomVertexLocationDecorator;
import edu.uci.ics.jung.visualization.VertexLocationFunction;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.contrib.TreeLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.lib.flowchart.FlowchartPanel;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkflowSchemaPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Right-click menu for task cells; it is attached to each new FlowchartPanel, so its one
     * action reads the selection of the panel currently shown.
     */
    private final JPopupMenuPlus workflowNodeContextMenu = new JPopupMenuPlus();
    private final FewsEnvironment environment;
    /**
     * Vertices of the group being laid out, parallel by index to that group's node list; rebuilt
     * for each group and read by addEdge.
     */
    private Vertex[] vertexes = null;
    /**
     * Null until the first update that has nodes; each later update replaces it with a new panel
     * instead of reusing it.
     */
    private FlowchartPanel<WorkflowNode> flowChartPanel = null;

    public WorkflowSchemaPanel(FewsEnvironment environment) {
        this.environment = environment;
        workflowNodeContextMenu.setTextPrefixedWithNumber(false);
        workflowNodeContextMenu.add("Open Workflow Navigator ", event -> openWorkflowNavigator());
    }

    public void updateWorkflowSchema(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptors workflowDescriptors) {
        WorkflowNodes workflowNodes = new WorkflowNodes(
                taskRunDescriptor,
                environment.getDataStore().getRuns().getTaskRunDescriptors(),
                workflowDescriptors,
                environment.getDataStore().getRuns().getModuleRunDescriptors());
        // A result without nodes is treated as NONE. In that case the schema shown before stays
        // in place.
        if (workflowNodes == WorkflowNodes.NONE || workflowNodes.asList().isEmpty())
            return;
        updateWorkflowSchema(workflowNodes.asList());
    }

    private void openWorkflowNavigator() {
        // The menu is only attached once a panel exists, so this field is set here; the selection
        // comes from the click listener added in updateWorkflowSchema.
        WorkflowNode selectedWorkflowNode = flowChartPanel.getSelectedTask();
        TaskRunDescriptor taskRunDescriptor = selectedWorkflowNode.getTaskRunDescriptor();
        // A node with no task run has nothing to navigate to, and without a launcher no display
        // can be switched, so both cases do nothing.
        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return;
        ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        if (launcher == null)
            return;

        TaskRunSelection selection = new TaskRunSelection(taskRunDescriptor);
        selection.setInputTaskRunDescriptors(selectedWorkflowNode.getUpstreamTaskRunDescriptors());
        launcher.switchToDisplay(WorkflowNavigator.class, null, selection);
    }

    /**
     * Matches by id, not identity, so a different WorkflowNode object for the same node is found
     * too; NONE is never searched and gives -1, the same as a node missing from the list.
     */
    private static int findNodeIndex(ArrayList<WorkflowNode> nodes, WorkflowNode nodeWhichShouldExistInNodesList) {
        if (nodeWhichShouldExistInNodesList == WorkflowNode.NONE) return -1;

        for (int i = 0; i < nodes.size(); i++) {
            if (nodeWhichShouldExistInNodesList.getId().equals(nodes.get(i).getId())) {
                return i;
            }
        }
        // The node is not part of the list
        return -1;
    }

    /**
     * Returns one {x[], y[]} pair per group, in the order the group-ending nodes appear in nodes;
     * updateWorkflowSchema builds lastNodesInGroup with the same filter and order, so index i
     * means the same group in both lists.
     */
    private ArrayList<int[][]> createLayout(ArrayList<WorkflowNode> nodes) {
        if (nodes.isEmpty()) return new ArrayList<>();
        ArrayList<int[][]> layout = new ArrayList<>();
        for (WorkflowNode node : nodes) {
            if (!node.isLastNodeInGroup())
                continue;
            layout.add(createLayoutFromSparseTree(node));
        }
        return layout;
    }

    private int[][] createLayoutFromSparseTree(WorkflowNode lastNodeInGroup) {
        // The last node is appended after its upstream nodes, so it gets the last vertex index and
        // becomes the tree root; coordinate index j later maps back to this same list order.
        ArrayList<WorkflowNode> nodesAtSameLevel = getUpstreamNodesAtSameLevel(lastNodeInGroup);
        nodesAtSameLevel.add(lastNodeInGroup);

        // Overwrites the shared field before addEdge runs, because addEdge looks vertices up by
        // the node indices of this list.
        vertexes = new Vertex[nodesAtSameLevel.size()];
        for (int i = 0; i < nodesAtSameLevel.size(); i++)//Generate dots
            vertexes[i] = new DirectedSparseVertex();
        SparseTree tree = new SparseTree(vertexes[vertexes.length - 1]); //Generate tree
        for (int i = 0; i < vertexes.length - 1; i++)
            tree.addVertex(vertexes[i]);
        // Edges are added recursively starting from the root and walking upstream through previous
        // nodes.
        addEdge(nodesAtSameLevel, tree, vertexes.length - 1); //Generate edges

        // initialize is overridden to seed vertex locations through a
        // RandomVertexLocationDecorator built from the given size before the tree layout places
        // the vertices.
        TreeLayout layout = new TreeLayout(tree) {
            @Override
            public void initialize(Dimension d, VertexLocationFunction function) {
                vertex_locations = new RandomVertexLocationDecorator(d, 0);
                resize(d);
                initialize_local();
                initializeLocations();
            }
        };

        // The viewer is created so that restart runs the layout; positions are then read from the
        // layout itself and cut to int.
        VisualizationViewer vv = new VisualizationViewer(layout, new PluggableRenderer());
        vv.restart();

        int[] xLoc = new int[vertexes.length];
        int[] yLoc = new int[vertexes.length];
        for (int i = 0; i < vertexes.length; i++) {
            xLoc[i] = (int) layout.getX(vertexes[i]);
            yLoc[i] = (int) layout.getY(vertexes[i]);
        }
        return new int[][] { xLoc, yLoc };
    }

    /**
     * Copies all upstream nodes except NONE placeholders. It is called again for the same node in
     * addTasksToFlowChartPanel, and coordinates line up with nodes only when getAllUpstreamNodes
     * yields the same order both times.
     */
    private static ArrayList<WorkflowNode> getUpstreamNodesAtSameLevel(WorkflowNode lastNodeInGroup) {
        ArrayList<WorkflowNode> nodesAtSameLevel = new ArrayList<>();
        for (WorkflowNode node : lastNodeInGroup.getAllUpstreamNodes()) {
            if (node == WorkflowNode.NONE)
                continue;
            nodesAtSameLevel.add(node);
        }
        return nodesAtSameLevel;
    }

    private void updateWorkflowSchema(ArrayList<WorkflowNode> nodes) {
        ArrayList<int[][]> coordinates = createLayout(nodes);

        ArrayList<WorkflowNode> lastNodesInGroup = new ArrayList<>();
        for (WorkflowNode node : nodes) {
            if (node.isLastNodeInGroup()) lastNodesInGroup.add(node);
        }

        flowChartPanel = new FlowchartPanel<>(4, 1, 40); // Create FlowChartPanel with Fixed cel size
        int minBeginRowNumber = 0; //0 is already taken for the label of the task, so start by 1
        // Each call places one group and returns the row after its lowest row; the next group adds
        // at least one more row, so groups never share rows and have one empty row between them.
        for (int i = 0; i < coordinates.size(); i++) {
            minBeginRowNumber = addTasksToFlowChartPanel(coordinates, lastNodesInGroup, minBeginRowNumber, i);
        }

        //Add the dependency!
        for (int i = 0; i < nodes.size(); i++) {
            // Each next node that is found in nodes gets a dependency line; addDependencyLine is
            // called with the next node first and the current node second, and next nodes outside
            // this list are skipped.
            ArrayList<WorkflowNode> childNodes = nodes.get(i).getNextNodes();
            if (childNodes.isEmpty())
                continue;
            for (WorkflowNode childNode : childNodes) {
                int j = findNodeIndex(nodes, childNode);
                if (j == -1) continue;
                flowChartPanel.addDependencyLine(nodes.get(j), nodes.get(i));
            }
        }

        flowChartPanel.init();
        flowChartPanel.refreshColors(); // Sets the background colors accodring to finished/failed etc
        flowChartPanel.setCellContextMenu( workflowNodeContextMenu); // Sets the contextmenu on right click for the tasks

        flowChartPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Converts the click to flowchart coordinates by adding the scroll offset and then
                // undoing the zoom: a click at (100, 50) with offset (20, 0) and scale 2 becomes
                // (60, 25).
                Point2D offset = flowChartPanel.getOffset();
                double scale = flowChartPanel.getScale();
                Point locationInPanel = new Point(e.getX() + (int) offset.getX(), e.getY() + (int) offset.getY());
                Point box = new Point((int)(locationInPanel.x / scale), (int)(locationInPanel.y / scale));
                WorkflowNode clickedNode = flowChartPanel.getTask(box); //returns null when clicked not on a box.
                if (clickedNode == null) return;
                if (!clickedNode.getChildNodes().isEmpty()) { //Always select the leading one when we click on a group
                    clickedNode = clickedNode.getChildNodes().get(0);
                }
                flowChartPanel.setSelectionTask(clickedNode); //selects the task, you can read which task is selected with flowChartPanel.getSelectedTask()
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        flowChartPanel.setSize(getSize());
        panel.add(flowChartPanel, BorderLayout.CENTER);

        // The old FlowchartPanel and its mouse listener go with it, so listeners do not pile up
        // across updates.
        removeAll(); // Clear previous panel
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        updateUI();
    }

    /**
     * Places group i. The rebuilt node list shares indices with the list used in
     * createLayoutFromSparseTree, so x[j] and y[j] belong to currentNodes.get(j).
     */
    private int addTasksToFlowChartPanel(ArrayList<int[][]> coordinates, ArrayList<WorkflowNode> lastNodesInGroup, int minBeginRowNumber, int i) {
        ArrayList<WorkflowNode> currentNodes = getUpstreamNodesAtSameLevel(lastNodesInGroup.get(i));
        currentNodes.add(lastNodesInGroup.get(i));
        int[][] coordinate = coordinates.get(i);
        int[] x = coordinate[0];
        int[] y = coordinate[1];
        // The maxima let positions be measured from the far edge, which flips both axes; x and y
        // have the same length, so bounding the loop by y.length also covers x.
        int maxY = Integer.MIN_VALUE, maxX = Integer.MIN_VALUE;
        for (int xi = 0; xi < y.length; xi++) {
            maxX = maxX > x[xi] ? maxX : x[xi];
            maxY = maxY > y[xi] ? maxY : y[xi];
        }

        int endRowNumber = 0;
        //reverse the direction so the initial node is always on the left
        for (int j = 0; j < x.length; j++) {
            // Layout y becomes the column and layout x becomes the row, with integer division
            // grouping positions 10 units per column and 25 per row. Columns start at 3, and rows
            // start one past minBeginRowNumber. With maxY 200, y 180, maxX 100, x 50 and
            // minBeginRowNumber 0, the node lands in column 5, row 3.
            int colNumber = (maxY - y[j]) / 10 + 3;
            int rowNumber = minBeginRowNumber + (maxX - x[j]) / 25 + 1;
            endRowNumber = endRowNumber > rowNumber ? endRowNumber : rowNumber; // Gives the highest current rownr of total tree
            flowChartPanel.addTask(colNumber, rowNumber, currentNodes.get(j));

            // The nodes that are going to be added to the tree should have color based on their status:
            flowChartPanel.setCellColor(currentNodes.get(j), currentNodes.get(j).getColor());
        }
        return endRowNumber + 1; // Gives the number to the next points to start off with
    }

    //Only a upstream graph for node index [id]
    private void addEdge(ArrayList<WorkflowNode> previousNodes, Graph graph, int id) {
        // Recursion starts at the root index and follows previous nodes upstream, adding an edge
        // from the downstream vertex id to the upstream vertex i; a null list ends the branch.
        ArrayList<WorkflowNode> childNodes = previousNodes.get(id).getPreviousNodes();
        if (childNodes == null)
            return;
        // The set is local to this call, so it only skips a previous node listed twice for the
        // same node; a node reachable along two paths is visited again.
        Set<CompoundKey> links = new HashSet<>();
        for (WorkflowNode node : childNodes) {
            int i = findNodeIndex(previousNodes, node);
            // Any exception while adding an edge or recursing is logged with a hint that the
            // topology should be a tree, and the loop goes on with the next previous node.
            try {
                if (i != -1) {
                    CompoundKey link = new CompoundKey(id, i);
                    if (links.contains(link)) {
                        continue;
                    }
                    links.add(link);
                    graph.addEdge(new DirectedSparseEdge(vertexes[id], vertexes[i]));
                    addEdge(previousNodes, graph, i); //Check the vertex connected to the new node
                }
            }
            catch (Exception e) {
                log.error("Error when trying to draw a connection from " + previousNodes.get(i) + " to " + previousNodes.get(id) + ", please check if you topology is defined as a tree!");
            }
        }
    }
}
