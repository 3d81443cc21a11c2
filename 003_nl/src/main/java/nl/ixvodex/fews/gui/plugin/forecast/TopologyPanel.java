/*
 * Swing panel that draws the segments of one topology group as a flowchart and keeps the chart's
 * selection and colours in step with the environment. run stores the environment and picks a
 * starting segment. setSegment rebuilds the chart only when the chosen leaf's group differs from
 * the current one. For each last node of the group, its upstream chain at the same level is built
 * into a JUNG tree and laid out, and the coordinates are cached per group id and mapped to grid
 * cells, one tree to the right of the next. Clicks select tasks, and setTimeSeriesInfos colours
 * cells by warning level.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.lib.flowchart.FlowchartPanel;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TopologyPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, TimeSeriesInfoConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Becomes true at the end of run and false in dispose; isAlive reports it.
     */
    private boolean alive = false;
    /**
     * Vertices of the tree currently being laid out, in the same order as its node list; filled by
     * createLayoutFromSparseTree and indexed by addEdge, so addEdge must run right after the array
     * is rebuilt.
     */
    private Vertex[] vertexes = null;
    /**
     * Key is the group node id; value holds one {x[], y[]} pair per last node in that group, in
     * list order.
     */
    private HashMap<String, ArrayList<int[][]>> cachedLayout = new HashMap<String, ArrayList<int[][]>>();
    /**
     * Replaced by a new instance on every rebuild and null until the first one.
     */
    private FlowchartPanel<SegmentNode> flowChartPanel = null;
    /**
     * Leaf last passed to setSegment; its group id decides whether the next call must rebuild the
     * chart.
     */
    private SegmentNode currentSegmentNode = null;
    private FewsEnvironment environment = null;
    /**
     * Topology the cache belongs to, compared by reference in verifyCache.
     */
    private Topology topology = null;

    /**
     * Attached to the rerun menu item of each new flowchart panel.
     */
    private ActionListener rerunSegmentListener = e -> 
        environment.getSegmentSelection().getSegmentRunner().rerun();
    

    /**
     * Must be called for every new flowChartPanel, since each instance has its own menu item.
     */
    private void addActionListenersToRunButtons() {
        flowChartPanel.rerunMenuItem.addActionListener(rerunSegmentListener);
    }

    @Override
    public void run(FewsEnvironment env, String regionName) {
        this.environment = env;
        topology = environment.getRegionConfig().getTopology();

        SegmentNode segment = null;
        if (environment.getSegmentSelection() != null) {
            segment = environment.getSegmentSelection().getSelectedSegment();
        }
        // With no segment selection, segment stays null, which is not NONE, so this branch runs
        // and only logs a warning; the first level-0 node is used only when the selection holds
        // NONE.
        if (segment != SegmentNode.NONE) {
            if (environment.getSegmentSelection() != null) {
                setSegment(environment.getSegmentSelection().getSelectedSegment());
            } else {
                log.warn("segement selection was null. Segment cannot be set.");
            }
        } else {
            setSegment((SegmentNode) topology.getNodesAtLevel(0).get(0)); //just set the first one ...
        }

        this.environment = env;
        // Set after setSegment, so isAlive is false while the first chart is built.
        alive = true;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        //do nothing.
    }

    @Override
    public void dispose() {
        alive = false;
    }

    /**
     * Compares node ids, not references, and returns the first match; -1 for NONE or a node not in
     * the list.
     */
    private static int findNodeIndex(ArrayList<SegmentNode> allNodes, SegmentNode node) {
        if (node == SegmentNode.NONE) {
            return -1;
        }
        for (int i = 0; i < allNodes.size(); i++) {
            if (node.getNode().getId().equals(allNodes.get(i).getNode().getId())) {
                return i;
            }
        }
        return -1;
    }

    //Clear the cache when topology changes.
    public void verifyCache() {
        // Only a different Topology instance clears the cache; changes inside the same instance
        // keep old layouts.
        boolean updateCache = topology != environment.getRegionConfig().getTopology();
        if (updateCache) {
            cachedLayout = new HashMap<String, ArrayList<int[][]>>();
            topology = environment.getRegionConfig().getTopology();
        }
    }

    /**
     * Look into cachedLayout and create a new layout if necessary
     *
     * @return the layouts of the last nodes in the group.
     */
    public ArrayList<int[][]> createLayout(ArrayList<SegmentNode> allSegmentNodesWithSameParentGroup) {
        if (allSegmentNodesWithSameParentGroup.isEmpty()) {
            return new ArrayList<int[][]>();
        }
        // Cache key is the group of the first node; the list is expected to share one group.
        String rootNodeId = allSegmentNodesWithSameParentGroup.get(0).getGroupNode().getNode().getId();

        // Once a group is cached, the stored layouts are returned without looking at the passed
        // list.
        if (cachedLayout.containsKey(rootNodeId)) {
            return cachedLayout.get(rootNodeId);
        }

        ArrayList<int[][]> result = new ArrayList<int[][]>();

        for (SegmentNode node : allSegmentNodesWithSameParentGroup) {
            // Order here matches allFractionNodesFromGroup in updateFlowChartPanel, so layout i
            // belongs to fraction node i.
            if (node.isLastNodeInGroup()) {
                result.add(createLayoutFromSparseTree(node));
            }
        }
        cachedLayout.put(rootNodeId, result);
        return result;
    }

    /**
     * Walks up the group chain until the node's level equals level; NONE once the chain runs out.
     */
    private SegmentNode getNodeAtSameLevel(SegmentNode node, int level) {
        if (node == SegmentNode.NONE) {
            return SegmentNode.NONE;
        }
        if (node.getNode().getLevel() == level) {
            return node;
        }
        return getNodeAtSameLevel(node.getGroupNode(), level);
    }


    private int[][] createLayoutFromSparseTree(SegmentNode node) {
        ArrayList<SegmentNode> allUpstreamNodes = getUpstreamNodesAtSameLevel(node);
        // The node itself goes last, so it becomes the tree root; addTasksToFlowChartPanel
        // rebuilds the list the same way, so coordinate i belongs to node i there.
        allUpstreamNodes.add(node);

        vertexes = new Vertex[allUpstreamNodes.size()];
        for (int i = 0; i < allUpstreamNodes.size(); i++) {
            vertexes[i] = new DirectedSparseVertex();
        }

        // The root is the last vertex; the others are added unconnected, and addEdge links them
        // starting from the root's index.
        SparseTree g = new SparseTree(vertexes[vertexes.length - 1]);

        for (int i = 0; i < vertexes.length - 1; i++) {
            g.addVertex(vertexes[i]);
        }

        addEdge(allUpstreamNodes, g, vertexes.length - 1);

        // Replaces TreeLayout's initialisation so starting locations come from a
        // RandomVertexLocationDecorator sized to d before the tree placement runs.
        TreeLayout layout = new TreeLayout(g) {
            public void initialize(Dimension d, VertexLocationFunction function) {
                vertex_locations = new RandomVertexLocationDecorator(d, 0);
                resize(d);
                initialize_local();
                initializeLocations();
            }
        };

        // The viewer is never added to a container; restart() is called so the layout computes
        // positions, which are then read back per vertex.
        VisualizationViewer panel = new VisualizationViewer(layout, new PluggableRenderer());
        panel.restart();

        int[] x = new int[vertexes.length];
        int[] y = new int[vertexes.length];
        for (int i = 0; i < vertexes.length; i++) {
            x[i] = (int) layout.getX(vertexes[i]);
            y[i] = (int) layout.getY(vertexes[i]);
        }
        // Row 0 holds x and row 1 holds y, both indexed like vertexes.
        int[][] result = new int[2][];
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * Get nodes upstream of the given node, taken at the same level as the given node
     */
    private ArrayList<SegmentNode> getUpstreamNodesAtSameLevel(SegmentNode node) {
        ArrayList<SegmentNode> allUpstreamNodes = new ArrayList<SegmentNode>();
        ArrayList<SegmentNode> candidates = (ArrayList<SegmentNode>) (ArrayList) node.getAllUpstreamNodes(false, false);

        for (SegmentNode candidate : candidates) {
            // Each upstream node is replaced by its ancestor at the given node's level; candidates
            // with no such ancestor are dropped.
            SegmentNode nodeAtSameLevel = getNodeAtSameLevel(candidate, node.getNode().getLevel());
            if (nodeAtSameLevel == SegmentNode.NONE) {
                continue;
            }
            allUpstreamNodes.add(nodeAtSameLevel);
        }
        return allUpstreamNodes;
    }

    /**
     * @param node the selected node. If it is not a leaf, its first child is used to find the group;
     *             the selection box is only set when the node is a leaf.
     */
    @Override
    public void setSegment(SegmentNode node) {
        // Runs first so a changed topology never reuses cached layouts.
        verifyCache();
        SegmentNode leafNode = node;
        // A non-leaf is replaced by its first child, so it must have at least one child.
        if (!leafNode.isLeaf()) {
            leafNode = (SegmentNode) leafNode.getChildNodes().get(0);
        }
        SegmentNode groupNode = leafNode.getGroupNode();
        // Rebuild when nothing was shown yet or the group id changed; a new leaf in the same group
        // only moves the selection box.
        boolean segmentNodeReset = currentSegmentNode == null
                ||
                !groupNode.getNode().getId().equals(currentSegmentNode.getGroupNode().getNode().getId());

        if (segmentNodeReset) {
            if (!groupNode.getChildNodes().isEmpty()) {
                updateFlowChartPanel(groupNode.getChildNodes());
            }
        }
        currentSegmentNode = leafNode;
        if (node.isLeaf()) { //only set selection box on leaf ... 
            flowChartPanel.setSelectionTask(leafNode);
        }
    }


    /**
     *
     * @param allGroupChildNodes the child nodes of the group
     */
    private void updateFlowChartPanel(ArrayList<SegmentNode> allGroupChildNodes) {
        ArrayList<int[][]> layout = createLayout(allGroupChildNodes);
        ArrayList<SegmentNode> allFractionNodesFromGroup = new ArrayList<SegmentNode>();
        for (SegmentNode node : allGroupChildNodes) {
            if (node.isLastNodeInGroup()) {
                allFractionNodesFromGroup.add(node);
            }
        }
        int gridsPerX = 4;
        int gridsPerY = 1;
        flowChartPanel = new FlowchartPanel<SegmentNode>(gridsPerX, gridsPerY, 40);

        int startXAt = 0;
        // Each call places one tree and returns the column where the next tree starts.
        for (int i = 0; i < layout.size(); i++) {
            startXAt = addTasksToFlowChartPanel(layout, allFractionNodesFromGroup, startXAt, i);
        }


        // For each child and each next node, the next node is mapped to the child's level and
        // looked up in the group; a line is drawn between them, and next nodes outside the group
        // are skipped.
        for (int i = 0; i < allGroupChildNodes.size(); i++) {
            ArrayList<SegmentNode> allNextNodes = allGroupChildNodes.get(i).getNextNodes();
            if (allNextNodes.isEmpty()) {
                continue;
            }
            for (SegmentNode nextNode : allNextNodes) {
                int newIndex = findNodeIndex(allGroupChildNodes, nextNode.getSegmentNodeAtLevel(allGroupChildNodes.get(i).getNode().getLevel()));
                if (newIndex == -1) {
                    continue;
                }
                flowChartPanel.addDependencyLine(allGroupChildNodes.get(newIndex), allGroupChildNodes.get(i));
            }
        }
        flowChartPanel.init();
        flowChartPanel.refreshColors();
        flowChartPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point2D scrollPos = flowChartPanel.getOffset();
                double scale = flowChartPanel.getScale();
                // Adds the scroll offset and then divides by the scale: a click at (100, 50) with
                // offset (20, 0) and scale 2 gives (120, 50) and then task point (60, 25).
                Point clickedAt = new Point(e.getX() + (int) scrollPos.getX(), e.getY() + (int) scrollPos.getY());
                Point clickedAtWithScale = new Point((int) (clickedAt.x / scale), (int) (clickedAt.y / scale));
                SegmentNode clickedOnTask = flowChartPanel.getTask(clickedAtWithScale);

                if (clickedOnTask == null) {
                    return;
                }

                //only set one node on the same level selected
                if (!clickedOnTask.getChildNodes().isEmpty()) {
                    clickedOnTask = (SegmentNode) clickedOnTask.getChildNodes().get(0);
                }

                flowChartPanel.setSelectionTask(clickedOnTask);
                // The selection box moves for any button, but only a left click changes the
                // environment's selected segment.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    environment.getSegmentSelection().setSelectedSegment(clickedOnTask, false);
                }
            }
        });
        JPanel chartPanel = new JPanel();
        chartPanel.setLayout(new BorderLayout());
        flowChartPanel.setSize(getSize());
        addActionListenersToRunButtons();

        chartPanel.add(flowChartPanel, BorderLayout.CENTER);
        // Drops the previous chart before adding the new one.
        removeAll();
        setLayout(new BorderLayout());
        add(chartPanel, BorderLayout.CENTER);
        updateUI();
    }

    /**
     * @return new start index
     */
    private int addTasksToFlowChartPanel(ArrayList<int[][]> layout, ArrayList<SegmentNode> allFractionNodesFromGroup, int startXAt, int index) {
        // Same order as in createLayoutFromSparseTree, so x[i] and y[i] belong to
        // allUpstreamNodes.get(i).
        ArrayList<SegmentNode> allUpstreamNodes = getUpstreamNodesAtSameLevel(allFractionNodesFromGroup.get(index));
        allUpstreamNodes.add(allFractionNodesFromGroup.get(index));
        //draw onto the flowchart panel.
        int[][] singleLayout = layout.get(index);
        int[] x = singleLayout[0];
        int[] y = singleLayout[1];
        int ymax = Integer.MIN_VALUE;
        int xmax = Integer.MIN_VALUE;
        for (int i = 0; i < y.length; i++) {
            xmax = (xmax > x[i]) ? xmax : x[i];
            ymax = (ymax > y[i]) ? ymax : y[i];
        }
        int xEndAt = 0;
        for (int i = 0; i < x.length; i++) {
            // Coordinates are mirrored into cells: the largest y gives row 3 and each 10 pixels
            // less adds a row; the largest x gives column startXAt + 1 and each 25 pixels less
            // adds a column. With xmax 200, x 150, startXAt 5: 5 + 2 + 1 = 8. Integer division
            // lets close nodes share a cell.
            int indexY = (ymax - y[i]) / 10 + 3;
            int indexX = startXAt + (xmax - x[i]) / 25 + 1;
            xEndAt = (xEndAt > indexX) ? xEndAt : indexX;
            flowChartPanel.addTask(indexY, indexX, allUpstreamNodes.get(i));
        }
        // The next tree's first column is startXAt + 1 = xEndAt + 2, so one empty column separates
        // trees.
        startXAt = xEndAt + 1; //note that startXAt = previous endXAt + 1 ...
        return startXAt;
    }

    /**
     * Depth-first from index: each previous node is mapped to the level of element 0, and a found
     * one gets an edge from vertexes[index] to its vertex and is visited in turn. The duplicate
     * set is local to one call, so it only stops repeated edges from the same node.
     */
    private void addEdge(ArrayList<SegmentNode> allUpstreamNodes, Graph g, int index) {
        ArrayList<SegmentNode> previousNodes = allUpstreamNodes.get(index).getPreviousNodes();
        // A node without previous nodes ends this branch of the recursion.
        if (previousNodes == null) {
            return;
        }
        Set<CompoundKey> existedEdges = new HashSet<CompoundKey>();
        for (SegmentNode previousNode : previousNodes) {
            SegmentNode previousNodeAtSameLevel = previousNode.getSegmentNodeAtLevel(allUpstreamNodes.get(0).getNode().getLevel());
            int newIndex = findNodeIndex(allUpstreamNodes, previousNodeAtSameLevel);
            // An exception while adding the edge or recursing is logged, and the remaining
            // previous nodes are still processed.
            try {
                if (newIndex != -1) {
                    CompoundKey tuple = new CompoundKey(index, newIndex);
                    if (existedEdges.contains(tuple)) {
                        continue;
                    }
                    existedEdges.add(tuple);
                    DirectedSparseEdge e = new DirectedSparseEdge(vertexes[index], vertexes[newIndex]);
                    g.addEdge(e);
                    addEdge(allUpstreamNodes, g, newIndex); //recursively add
                }
            } catch (Exception e) {
                log.error("Error when trying to draw a connection from " + allUpstreamNodes.get(newIndex) + " to " + allUpstreamNodes.get(index) + ", please check if you topology is defined as a tree!");
            }
        }
    }


    @Override
    public void setTimeSeriesInfos(ArrayList<TimeSeriesInfo> timeSeriesInfos) {
        // Must be called on the event dispatch thread.
        assert EventQueue.isDispatchThread();
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        // Infos are matched by position to the children of the selected segment's group; a size
        // mismatch skips the whole update.
        ArrayList<SegmentNode> groupChildNodes = selectedSegment.getFirstChildNode().getGroupNode().getChildNodes();
        if (groupChildNodes.size() != timeSeriesInfos.size()) {
            return;
        }

        for (int i = 0; i < timeSeriesInfos.size(); i++) {
            TimeSeriesInfo tsi = timeSeriesInfos.get(i);
            // A null entry leaves that cell's colour unchanged.
            if (tsi != null) {
                Color cellColor = tsi.getMaxWarningLevel().getColor();
                flowChartPanel.setCellColor(groupChildNodes.get(i), cellColor);
            }
        }
        flowChartPanel.refreshColors();
    }

}
