/*
 * Shows the group of segments that contains the selected segment as a flowchart of tasks, and
 * keeps that chart in step with the shared segment selection and with warning-level data. A call
 * to run reads the topology and selects a first segment, and setSegment then rebuilds the chart
 * only when the segment's group changes. To build the chart, each node marked last in its group
 * gets a tree of itself and its upstream nodes, laid out with a JUNG TreeLayout. Those positions
 * are turned into grid cells, and each tree is stacked below the previous one. Layouts are cached
 * per group id until the topology object is replaced, and clicks, the rerun menu item and
 * setTimeSeriesInfos feed selection and colours back through the environment.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.graph.impl.SparseTree;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.contrib.TreeLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.lib.flowchart.FlowchartPanel;

public class TopologyPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeSeriesInfoConsumer {
    /**
     * Set by run and cleared by dispose; it is only reported through isAlive.
     */
    private boolean alive = false;
    /**
     * Vertices of the tree being laid out, indexed like the node list in
     * createLayoutFromSparseTree; addEdge reads this field, so it must be filled before addEdge
     * runs.
     */
    private Vertex[] vertexes = null;
    /**
     * Each entry holds one [xs, ys] pair per last node of the group, in the order those nodes
     * appear in the group's child list.
     */
    private HashMap<String, ArrayList<int[][]>> cachedLayout = new HashMap<String, ArrayList<int[][]>>(); //groupId --> layout
    /**
     * A new instance replaces this on every group change; listeners read the field at event time,
     * so they act on the chart currently shown.
     */
    private FlowchartPanel<SegmentNode> flowChartPanel = null;
    /**
     * Leaf node last handled by setSegment; its group decides whether the next setSegment call
     * must rebuild the chart.
     */
    private SegmentNode currentSegmentNode = null;
    /**
     * Assigned at the end of run; setTimeSeriesInfos reads it, so run must come first.
     */
    private FewsEnvironment environment = null;
    /**
     * Pushes the chart's selected task back into the global segment selection, passing false
     * unchanged to setSelectedSegment.
     */
    private ActionListener rerunSegmentListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            final SegmentNode selectedNode = flowChartPanel.getSelectedTask();
            FewsInstance.getEnvironment().getSegmentSelection().setSelectedSegment(selectedNode, false);
        }
    };
    /**
     * Topology the cache was built from, compared by reference in verifyCache.
     */
    private Topology topology;

	/**
	 * Must run after each new FlowchartPanel is created, because the menu item belongs to that
	 * instance.
	 */
	private void addActionListenersToRunButtons() {
		flowChartPanel.rerunMenuItem.addActionListener(rerunSegmentListener);
	}

    /**
     * Shows the environment's selected segment, or else the first level-1 node of the default
     * region topology, which must then have at least one such node.
     */
    public void run(FewsEnvironment environment, String arguments) {
        topology = environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
        SegmentNode segmentNode = null;
        if(environment.getSegmentSelection() != null) {
            segmentNode = environment.getSegmentSelection().getSelectedSegment();
        }
        if(  segmentNode!= null) {
            setSegment(environment.getSegmentSelection().getSelectedSegment());
        } else {
            //no segment selected, then display the first segment in the topo
            ArrayList<SegmentNode> rootNodes = topology.getNodesAtLevel(1);
            setSegment(rootNodes.get(0));
        }
        // Stored after setSegment, which does not read this field.
        this.environment = environment;
        alive = true;
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    public void dispose() {
        alive = false;
    }


    /**
     * Gets the node job index associated with the node by matching its id with the list
     * @param nodes The list of node jobs
     * @param segmentNode The node to get the id from
     * @return The index of the node job
     */
    private static int findNodeIndex(ArrayList<SegmentNode> nodes, SegmentNode segmentNode) {
            if(segmentNode == null){
                return -1;
            }
           for (int i = 0; i < nodes.size(); i++) {
               // Matches by the id of the underlying node, not by object identity, and the first
               // match wins.
               if(segmentNode.getNode().getId().equals(nodes.get(i).getNode().getId())){
                   return i;
               }
           }
           return -1;   //segment not found
       }


	/**
	 * Clear the cache whenever the topology changes.
	 */
	public void verifyCache() {
		// Reference comparison: any new topology object clears the cache, even if its contents are
		// equal.
		boolean cacheDirty = topology != FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
		if (cacheDirty) {
			cachedLayout = new HashMap<String, ArrayList<int[][]>>();
			topology = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
		}
	}

	/**
	 *
	 * @param nodes The nodes in the group node
	 * @return The layouts of the group involved
	 */
	public ArrayList<int[][]> createLayout(ArrayList<SegmentNode> nodes) {
		// The list must be non-empty; its first node's group id keys the cache for the whole list.
		String groupNodeId = nodes.get(0).getGroupNode().getNode().getId();
		// A hit returns the stored list itself and skips the JUNG layout.
		if(cachedLayout.containsKey(groupNodeId)){
			return cachedLayout.get(groupNodeId);
		}
		else {
			ArrayList<int[][]> layouts = new ArrayList<int[][]>();
			for (SegmentNode node : nodes) {
				// Only nodes that end a chain get a tree; the other nodes are placed as upstream
				// members of such a tree.
				if(node.isLastNodeInGroup()){
					layouts.add(createLayoutFromSparseTree(node));
				}
			}
			cachedLayout.put(groupNodeId, layouts);
			return layouts;
		}
	}

    /**
     * Creates the x and y position of each task based on the last task present in the group
     * @param lastNode The last node in the group
     * @return The positions where each task needs to be placed.
     */
    private int[][] createLayoutFromSparseTree(SegmentNode lastNode) {
        // The index order here decides which vertex and coordinate belong to which node;
        // addTasksToFlowChartPanel rebuilds the same list and relies on the same order.
        ArrayList<SegmentNode> selectedNodes = lastNode.getAllUpstreamNodes();
        // The last node goes at the end, so the tree below uses its vertex as root.
        selectedNodes.add(lastNode);
        vertexes = new Vertex[selectedNodes.size()];
        for (int i = 0; i < selectedNodes.size(); i++) {
              vertexes[i] = new DirectedSparseVertex();
        }
        SparseTree g = new SparseTree(vertexes[vertexes.length - 1]);
        for (int i = 0; i < vertexes.length - 1; i++) {
            g.addVertex(vertexes[i]);
        }
        // Edges are added recursively, starting at the root index and moving upstream.
        addEdge(selectedNodes, g, vertexes.length - 1);
        TreeLayout layout = new TreeLayout(g);
        final VisualizationViewer vv = new VisualizationViewer(layout, new PluggableRenderer());
         // The viewer is used only to restart the layout before its positions are read; it is
         // never added to any panel.
         vv.restart();
        int[] xs = new int[vertexes.length];
        int[] ys = new int[vertexes.length];
        for (int i = 0; i < vertexes.length; i++) {
              xs[i] = (int) layout.getX(vertexes[i]);
              ys[i] = (int) layout.getY(vertexes[i]);
        }
        // Row 0 holds x and row 1 holds y, both indexed like selectedNodes.
        int[][] flowPanelLayout = new int[2][];
        flowPanelLayout[0] = xs;
        flowPanelLayout[1] = ys;
        return flowPanelLayout;
    }


    /**
     * Update the GUI to match the segment
     */
    public void setSegment(SegmentNode segmentNode) {
        // Drops stale layouts before any group is redrawn.
        verifyCache();
        SegmentNode selectedSegmentNode = segmentNode;
        //determine the group node to be drawn based on the selectedSegment given
        if (!selectedSegmentNode.isLeaf()) {
            selectedSegmentNode = selectedSegmentNode.getChildNodes().get(0);
        }
        SegmentNode selectedGroupNode = selectedSegmentNode.getGroupNode();
        // Rebuilds only on the first call or when the group id differs; within one group only the
        // selection changes.
        if (currentSegmentNode == null || !selectedGroupNode.getNode().getId().equals(currentSegmentNode.getGroupNode().getNode().getId())) {
            updateFlowChartPanel(selectedGroupNode.getChildNodes());
        }
        currentSegmentNode = selectedSegmentNode;
        // Tests the argument rather than the substituted child, so selecting a non-leaf shows its
        // group without highlighting a task.
        if (segmentNode.isLeaf()) {
            flowChartPanel.setSelectionTask(selectedSegmentNode);    //leaf nodes are tasks not segmentNodes
        }
    }

    /**
     * Used to update the flow chart present in the panel
     * @param nodes The nodes in the group
     */
    private void updateFlowChartPanel(ArrayList<SegmentNode> nodes) {
        // Layouts come in the same order as the last nodes collected below, so index currentLayout
        // pairs each layout with its node.
        ArrayList<int[][]> layouts = createLayout(nodes);
        ArrayList<SegmentNode> lastNodes = new ArrayList<SegmentNode>();
        for (SegmentNode node : nodes) {
        if(node.isLastNodeInGroup()){
                lastNodes.add(node);
            }
        }
        // A fresh panel per group; the old one is dropped by removeAll below.
        flowChartPanel = new FlowchartPanel<SegmentNode>(4, 1, 40);
        // Offset is the next free row; each tree returns the row below its lowest task, so trees
        // stack without overlap.
        int offset = 0;
        for (int currentLayout = 0; currentLayout < layouts.size(); currentLayout++) {
            offset = addTasksToFlowChartPanel(layouts, lastNodes, offset, currentLayout);
        }
        for (int i = 0; i < nodes.size(); i++) {
            // Only the first next node is used to draw a line.
            if (!nodes.get(i).getNextNodes().isEmpty()) {
                SegmentNode nextNode = nodes.get(i).getNextNodes().get(0);
                // The next node is mapped to its node at this node's level so it can be looked up
                // among the group's nodes; if it is not found, the index is -1 and no line is
                // drawn.
                SegmentNode nextNodeAtSameLevel = nextNode.getSegmentNodeAtLevel(nodes.get(i).getNode().getLevel());
                final int index = findNodeIndex(nodes, nextNodeAtSameLevel);
                if(index != -1){
                    // Argument order is the next node first, then the current node.
                    flowChartPanel.addDependencyLine(nodes.get(index), nodes.get(i));
                }
            }

        }
        flowChartPanel.init();
        flowChartPanel.refreshColors();
        flowChartPanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // translate the click position into unscaled chart coordinates
                Point2D offset = flowChartPanel.getOffset();
                double scale = flowChartPanel.getScale();
                Point point = new Point(e.getX() + (int) offset.getX(), e.getY() + (int) offset.getY());
                // Example: a click at (100, 60) with offset (20, 0) and scale 2 gives chart point
                // (60, 30).
                point = new Point((int) (point.x / scale), (int) (point.y / scale));

                SegmentNode selectedNode = flowChartPanel.getTask(point);
                if(selectedNode == null){
                    return;
                }
                // A clicked task with children stands for its first child, as in setSegment.
                if (!selectedNode.getChildNodes().isEmpty()) {
                    selectedNode = selectedNode.getChildNodes().get(0);
                }
                // Any mouse button moves the highlight, but only the left button changes the
                // shared selection.
                flowChartPanel.setSelectionTask(selectedNode);

                if (SwingUtilities.isLeftMouseButton(e)) {
                    FewsInstance.getEnvironment().getSegmentSelection().setSelectedSegment(selectedNode, false);
                }
            }
        });

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        // Sized to this panel at build time.
        flowChartPanel.setSize(getSize());
        addActionListenersToRunButtons();
        contentPane.add(flowChartPanel, BorderLayout.CENTER);
        // Removes the previous chart before the new one is added.
        removeAll();

        setLayout(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);
        updateUI();
    }

    /**
     * Adds the tasks to the flow chart panel at the location specified in layout
     * @param layouts The computed layout
     * @param lastNodes The last nodes in the group
     * @param offset The Y coordinates offset
     * @param currentLayout The current Layout being computed
     * @return The Y offset for the next layout
     */
    private int addTasksToFlowChartPanel(ArrayList<int[][]> layouts, ArrayList<SegmentNode> lastNodes, int offset, int currentLayout) {
        // Built like selectedNodes in createLayoutFromSparseTree, upstream nodes then the last
        // node, so index i matches xs[i] and ys[i].
        ArrayList<SegmentNode> downStreamNodes = lastNodes.get(currentLayout).getAllUpstreamNodes();
        downStreamNodes.add(lastNodes.get(currentLayout));
        int[][] layout = layouts.get(currentLayout);
        int[] xs = layout[0];
        int[] ys = layout[1];
        // Both maxima are needed to flip the axes below.
        int highestY = Integer.MIN_VALUE;
        int highestX = Integer.MIN_VALUE;
        for (int i = 0; i < ys.length; i++) {
            highestX = highestX > xs[i] ? highestX : xs[i];
            highestY = highestY > ys[i] ? highestY : ys[i];
        }
        int highestYInPlot=0;
        for (int i = 0; i < xs.length; i++) {
               // The largest y maps to column 3 and smaller y values move right; for highestY 100
               // and ys[i] 80 the column is 20 / 10 + 3 = 5.
               final int x = ((highestY - ys[i]) / 10) + 3; //the level of the task
               // The largest x maps to row offset + 1; for highestX 200, xs[i] 150 and offset 0
               // the row is 50 / 25 + 1 = 3.
               final int y = offset + ((highestX - xs[i]) / 25) + 1;  //position within the level
               highestYInPlot = highestYInPlot > y ? highestYInPlot : y;
               flowChartPanel.addTask(x, y, downStreamNodes.get(i));
           }
        // One row past the lowest task, used as the offset for the next tree.
        return highestYInPlot+1;
    }

    /**
     * Walks upstream from nodes[toIndex], adding an edge to each previous node found in the list
     * at the level of nodes[0], then recursing from that node; a null previous list ends the
     * branch.
     */
    private void addEdge(ArrayList<SegmentNode> nodes, Graph g, int toIndex) {
        ArrayList<SegmentNode> previousNodes = nodes.get(toIndex).getPreviousNodes();
        if(previousNodes == null) {
            return;
        }
        for (SegmentNode previousNode : previousNodes) {
            SegmentNode previousNodeAtSameLevel = previousNode.getSegmentNodeAtLevel(nodes.get(0).getNode().getLevel());
            int fromIndex = findNodeIndex(nodes, previousNodeAtSameLevel);
            if(fromIndex!=-1) {
                // Edges point from the downstream vertex to the upstream one, away from the
                // last-node root.
                g.addEdge(new DirectedSparseEdge(vertexes[toIndex], vertexes[fromIndex]));
                addEdge(nodes, g, fromIndex);
            }
         }
    }

    public void setTimeSeriesInfos(ArrayList<TimeSeriesInfo> timeSeriesInfos) {
    	// Checked only when assertions are enabled.
    	assert EventQueue.isDispatchThread();
     	// Needs the environment set by run; the group coloured is that of the selected segment's
     	// first child.
     	SegmentNode activeNode = environment.getSegmentSelection().getSelectedSegment().getFirstChildNode();
        SegmentNode parentNode = activeNode.getGroupNode();
        ArrayList<SegmentNode> childNodes = parentNode.getChildNodes();
        // Entries map to children by position, so a list of another length is ignored entirely.
        if(childNodes.size() != timeSeriesInfos.size()){
               return;
           }
           ThresholdWarningLevels warningLevels = environment.getDataStore().getConfig().
                   getDefaultRegionConfig().getThresholdWarningLevels();
           for (int i = 0; i < timeSeriesInfos.size(); i++) {
               TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(i);
               // A null entry leaves that cell's colour unchanged.
               if(timeSeriesInfo != null) {
                   int level = timeSeriesInfo.getMaxWarningLevel();
                   ThresholdWarningLevel thresholdWarningLevel = warningLevels.getThresholdWarningLevel(level);
                   Color color = thresholdWarningLevel.getColor();
                   flowChartPanel.setCellColor(childNodes.get(i), color);
               }
           }
           // Repaints colours once, after all cells are set.
           flowChartPanel.refreshColors();
    }

}
