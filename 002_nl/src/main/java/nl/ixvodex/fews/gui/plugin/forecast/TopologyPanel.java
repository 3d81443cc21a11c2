/*
 * Shows the segments of one topology group as a flowchart in the explorer and keeps that chart in
 * step with segment selection and warning levels. The run and setSegment methods resolve a segment
 * to its group; when the group changes, updateFlowChartPanel builds a new FlowchartPanel from grid
 * positions that createLayout computes per terminal segment with a JUNG tree layout and caches per
 * group id. verifyCache drops that cache whenever the environment's topology instance changes.
 * Left clicks in the chart pass the clicked segment to every segment topology dialog, a rerun menu
 * item queues a temporary run for the right-clicked segment in the edit dialog, and
 * setTimeSeriesInfos recolours cells by maximum warning level.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.lib.flowchart.FlowchartPanel;
import nl.ixvodex.util.CompoundKey;

import org.apache.log4j.Logger;

public class TopologyPanel extends JPanel implements FewsExplorerPlugin,
                                                     SegmentSelectionConsumer,
                                                     TimeSeriesInfoConsumer {
    private static final Logger log = Logger.getLogger(TopologyPanel.class);
    private boolean alive = false;
    /**
     * Vertices of the tree being laid out; createLayoutFromSparseTree fills it before addEdge and
     * the coordinate read-out, which index into it by position in the node list.
     */
    private Vertex[] vertexes = null;
    /**
     * Layouts per group id: one two-row array (x coordinates, then y coordinates) for each
     * terminal segment of the group, in the order the group's nodes are listed.
     */
    private HashMap<String, ArrayList<int[][]>> cachedLayout = new HashMap<String, ArrayList<int[][]>>();
    private FlowchartPanel<SegmentNode> flowChartPanel = null;
    private SegmentNode currentSegmentNode = null;
    private FewsEnvironment environment = null;
    /**
     * Queues a rerun of the right-clicked segment: it reuses the descriptor of the edit dialog's
     * current temporary run with new task properties naming that segment and keeping the run's
     * state selection, and does nothing without a segment, an edit dialog or a temporary run.
     */
    private ActionListener rerunSegmentListener = new ActionListener(){

        @Override
        public void actionPerformed(ActionEvent e) {
            SegmentNode segmentNode = TopologyPanel.this.flowChartPanel.getRightClickedEntry();
            if(segmentNode == null){
                return;
            }
            else if(segmentNode == SegmentNode.NONE){
                return;
            }else{
                if(environment.getEditDialog() == null){
                    return;
                }
                ForecastTaskRun temporaryTaskRun = environment.getEditDialog().getCurrentTemporaryTaskRun();
                if(temporaryTaskRun == null){
                    return;
                }
                ForecastTaskRun forecastTaskRun = new ForecastTaskRun(
                    temporaryTaskRun.getTaskRunDescriptor(),
                    new TaskProperties(
                                segmentNode.getFullName(),
                                    temporaryTaskRun.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getStateSelection(),
                                "",
                                "",
                            0L,
                                    true,
                                    true,
                            null,
                                    null,
                                    null,
                                    true),
                            temporaryTaskRun.getWorkflowDescriptor(),
                            environment.getDisplayTimeFormat(),
                            environment);
                environment.getEditDialog().addTask(forecastTaskRun);
                environment.getEditDialog().toFront();
            }
        }
        
    };
    private Topology topology = null;

    /**
     * Has to be called after each new FlowchartPanel is created, because updateFlowChartPanel
     * replaces the panel and its menu item.
     */
    private void addActionListenersToRunButtons(){
        this.flowChartPanel.rerunMenuItem.addActionListener(this.rerunSegmentListener);
    }
    
    public void run(FewsEnvironment environment, String what) {
        this.environment = environment;
        this.topology = this.environment.getRegionConfig().getTopology();
        SegmentNode segmentToDisplay = null;
        // Without a segment selection the segment to display stays null, which differs from NONE,
        // so the first branch runs and only logs a warning.
        if(this.environment.getSegmentSelection() != null){
             segmentToDisplay = this.environment.getSegmentSelection().getSelectedSegment();
        }
        if(segmentToDisplay != SegmentNode.NONE){
            if(this.environment.getSegmentSelection() != null){
                this.setSegment(this.environment.getSegmentSelection().getSelectedSegment());
            }else{
               log.warn("segement selection was null. Segment cannot be set.");
            }
        }
        else{
            // When the selection is NONE, the first node at topology level 0 is shown.
            this.setSegment((SegmentNode)topology.getNodesAtLevel(0).get(0));
        }
        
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
     * Matches on node id rather than object identity; returns -1 for NONE or when no entry has
     * that id.
     */
    private static int findNodeIndex(ArrayList<SegmentNode> list, SegmentNode node) {
        if(node == SegmentNode.NONE){
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (node.getNode().getId().equals(list.get(i).getNode().getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares topology instances by reference, so a reloaded region configuration discards every
     * cached layout.
     */
    public void verifyCache(){
        boolean delete = this.topology != this.environment.getRegionConfig().getTopology();
        if(delete){
            this.cachedLayout = new HashMap<String, ArrayList<int[][]>>();
            this.topology =  this.environment.getRegionConfig().getTopology();
        }
    }

    public ArrayList<int[][]> createLayout(ArrayList<SegmentNode> allNodesAtGroupLevel) {
        if (allNodesAtGroupLevel.isEmpty()) {
            return new ArrayList<int[][]>();
        }
        // The cache key is the group id of the first node, so callers are expected to pass nodes
        // that all belong to one group.
        final String groupId = allNodesAtGroupLevel.get(0).getGroupNode().getNode().getId();
        if (this.cachedLayout.containsKey(groupId)) {
            return this.cachedLayout.get(groupId);
        }
        ArrayList<int[][]> allLayouts = new ArrayList<int[][]>();
        for(SegmentNode segmentNode : allNodesAtGroupLevel){
            // Only terminal segments get a layout, each covering that segment and its upstream
            // segments.
            if (segmentNode.isLastNodeInGroup()) {   
                allLayouts.add(createLayoutFromSparseTree(segmentNode));
            }
        }
        this.cachedLayout.put(groupId, allLayouts);
        return allLayouts;
    }
    /**
     * Walks up the group hierarchy until it reaches the requested level, returning NONE if the
     * chain ends first.
     */
    private SegmentNode getNodeAtSameLevel(SegmentNode segmentNode, int levelToGet){
        if(segmentNode == SegmentNode.NONE){
            return SegmentNode.NONE;
        }
        if(segmentNode.getNode().getLevel() == levelToGet){
            return segmentNode;
        }
        return getNodeAtSameLevel(segmentNode.getGroupNode(), levelToGet);
    }
    private int[][] createLayoutFromSparseTree(SegmentNode segmentNode) {
        ArrayList<SegmentNode> allNodesAtSameLevel = getUpstreamNodesAtSameLevel(segmentNode);
        // The terminal segment is appended last, so the final vertex is the tree root and the
        // vertex indices match the node list order.
        allNodesAtSameLevel.add(segmentNode);
        this.vertexes = new Vertex[allNodesAtSameLevel.size()];
        for (int i = 0; i < allNodesAtSameLevel.size(); i++) {
            this.vertexes[i] = new DirectedSparseVertex();
        }
        SparseTree graph = new SparseTree(this.vertexes[this.vertexes.length - 1]);
        for (int i = 0; i < this.vertexes.length - 1; i++) {
            graph.addVertex(this.vertexes[i]);
        }
        // Edges are added by walking from the root towards upstream nodes.
        addEdge(allNodesAtSameLevel, graph, this.vertexes.length-1);

        TreeLayout treeLayout = new TreeLayout(graph);
        VisualizationViewer viewer = new VisualizationViewer(treeLayout, new PluggableRenderer());
        // Restarting the viewer is what makes the tree layout compute positions; the coordinates
        // are read back per vertex and truncated to ints.
        viewer.restart();
        int[] x = new int[this.vertexes.length];
        int[] y = new int[this.vertexes.length];
        for (int i = 0; i < this.vertexes.length; i++) {
            x[i] = (int) treeLayout.getX(this.vertexes[i]);
            y[i] = (int) treeLayout.getY(this.vertexes[i]);
        }
        return new int[][]{x, y};
    }
    /**
     * Maps every upstream node to the level of the given segment and keeps each resulting segment
     * once, compared by id, in first-seen order.
     */
    private ArrayList<SegmentNode> getUpstreamNodesAtSameLevel(SegmentNode segmentNode){
        ArrayList<SegmentNode> results = new ArrayList<SegmentNode>();
        for(SegmentNode allUpstreamNode : segmentNode.getAllUpstreamNodes(false, false)){
            SegmentNode segmentNodeAtSameLevel = getNodeAtSameLevel(allUpstreamNode, segmentNode.getNode().getLevel());
            if(segmentNodeAtSameLevel == SegmentNode.NONE || findNodeIndex(results, segmentNodeAtSameLevel) != -1){
                continue;
            }
            results.add(segmentNodeAtSameLevel);
        }
        return results;
    }

    public void setSegment(SegmentNode segmentNode) {
        this.verifyCache();
        SegmentNode segmentNodeAtSameLevel = segmentNode;
        // A non-leaf segment is replaced by its first child before its group is looked up.
        if(!segmentNodeAtSameLevel.isLeaf()){
            segmentNodeAtSameLevel = (SegmentNode) segmentNodeAtSameLevel.getChildNodes().get(0);// make sure we are at a leaf
        }
        SegmentNode group =  segmentNodeAtSameLevel.getGroupNode();
        // The chart is rebuilt only on the first call or when the group id differs from the
        // previous segment's group, which keeps the existing panel otherwise.
        boolean groupChanged = this.currentSegmentNode == null || 
                !group.getNode().getId().equals(this.currentSegmentNode.getGroupNode().getNode().getId());
        if(groupChanged && !group.getChildNodes().isEmpty()){
            this.updateFlowChartPanel(group.getChildNodes());
        }
        this.currentSegmentNode = segmentNodeAtSameLevel;
        // The chart selection is set only when the caller passed a leaf itself, not when the first
        // child was substituted.
        if(segmentNode.isLeaf()){
            this.flowChartPanel.setSelectionTask(segmentNodeAtSameLevel);
        }
    }
    private void updateFlowChartPanel(ArrayList<SegmentNode> fullList){
        // Layouts and terminal nodes are both filtered by isLastNodeInGroup over the same list, so
        // layout i belongs to terminal node i.
        ArrayList<int[][]> layouts = this.createLayout(fullList);
        ArrayList<SegmentNode> termimalNodes = new ArrayList<SegmentNode>();
        for(SegmentNode segmentNode : fullList){
            if(segmentNode.isLastNodeInGroup()){
                termimalNodes.add(segmentNode);
            }
        }
        this.flowChartPanel = new FlowchartPanel<SegmentNode>(4, 1, 40);
        int row = 0;
        // Each terminal segment's tree occupies its own block of rows, starting below the previous
        // block.
        for (int i = 0; i < layouts.size(); i++) {
            row = addTasksToFlowChartPanel(layouts, termimalNodes, row, i);
        }
        for(int i = 0; i < fullList.size(); i++){
            ArrayList<SegmentNode>  nextNodes = fullList.get(i).getNextNodes();
            if(nextNodes.isEmpty()){
                continue;
            }
            for(SegmentNode next : nextNodes){
                // The next node is mapped to this node's level, and a dependency line is drawn
                // from it to the current node; next nodes outside the list are skipped.
                int index = findNodeIndex(fullList, next.getSegmentNodeAtLevel(fullList.get(i).getNode().getLevel()));
                if(index == -1){
                    continue;
                }
                this.flowChartPanel.addDependencyLine(fullList.get(index), fullList.get(i));
            }   
        }

        this.flowChartPanel.init();
        // refresh the colors for each bullet in the panel
        this.flowChartPanel.refreshColors();
        this.flowChartPanel.addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseReleased(java.awt.event.MouseEvent evt) {
            // Only left-button releases change the selection; the segment goes to every registered
            // segment topology dialog, which can include this panel.
            if (evt.getButton() == java.awt.event.MouseEvent.BUTTON1) {
                SegmentNode selectedTask = flowChartPanel.getLastClickedEntry();
                if(selectedTask == null || selectedTask == SegmentNode.NONE){
                    return;
                }else{
                    if(environment == null || selectedTask == null){
                        return;
                    }
                    SegmentSelectionConsumer c = null;
                    int size = environment.getSegmentTopologyDialogs().size();
                    for(int i = 0; i < size; i++){
                        c = environment.getSegmentTopologyDialogs().get(i);
                        c.toFront();
                        c.setSegment(selectedTask);
                    }
                }
            }
        }});
        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        this.flowChartPanel.setSize(this.getSize());
        this.addActionListenersToRunButtons();
        main.add(this.flowChartPanel,  BorderLayout.CENTER);
        // The old chart is removed so the panel holds only the new one.
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.add(main, BorderLayout.CENTER);
        this.updateUI();

    }
    /**
     * Converts tree coordinates into grid cells: the column comes from the distance below the
     * highest y and the row from the distance below the highest x, offset by the starting row. For
     * example with maxY 100, y 80, maxX 50, x 0 and starting row 0, the cell is column 5 and row
     * 3. Returns the row after the lowest one used.
     */
    private int addTasksToFlowChartPanel(ArrayList<int[][]> layouts, ArrayList<SegmentNode> allNodesAtGroupLevel, int currentRow, int i){
        // Rebuilds the node list in the same order as createLayoutFromSparseTree so that
        // coordinate j belongs to node j.
        ArrayList<SegmentNode> allSegmentNodesAtSameLevel = getUpstreamNodesAtSameLevel(allNodesAtGroupLevel.get(i));
        allSegmentNodesAtSameLevel.add(allNodesAtGroupLevel.get(i));
        int[][] layout = layouts.get(i);
        int[] x = layout[0];
        int[] y = layout[1];
        int maxY = Integer.MIN_VALUE;
        int maxX = Integer.MIN_VALUE;
        for(int j = 0; j < y.length; j++){
            maxX = maxX >x[j] ? maxX : x[j];
            maxY = maxY>y[j] ? maxY : y[j];
        }
        int maxRow = 0;
        for(int j = 0; j < x.length; j++){
            final int col = (maxY-y[j])/10 + 3;
            final int row = currentRow + (maxX-x[j])/25 +1;
            maxRow = maxRow > row ? maxRow : row;
            this.flowChartPanel.addTask(col, row, allSegmentNodesAtSameLevel.get(j));
        }
        return  maxRow+1;
    }

    /**
     * Adds an edge from the node at index to each previous node, mapped to the list's level, that
     * is in the list, then recurses from that previous node. The set of added pairs is local to
     * one call, so it only stops duplicate edges within one node's previous nodes.
     */
    private void addEdge(ArrayList<SegmentNode> allNodesAtSameLevel, Graph graph, int index) {
        ArrayList<SegmentNode> previousNodes = allNodesAtSameLevel.get(index).getPreviousNodes();
        if (previousNodes == null) {
            return;
        }

        Set<CompoundKey> connectedNodes = new HashSet<CompoundKey>();
        for (SegmentNode preNode : previousNodes) {
            int i = findNodeIndex(allNodesAtSameLevel, preNode.getSegmentNodeAtLevel(allNodesAtSameLevel.get(0).getNode().getLevel()));
            try {
                if (i != -1) {
                    CompoundKey key = new CompoundKey(index, i);
                    if (connectedNodes.contains(key)) {
                        continue;
                    }
                    connectedNodes.add( key );
                    graph.addEdge(new DirectedSparseEdge(this.vertexes[index], this.vertexes[i]));
                    addEdge(allNodesAtSameLevel, graph,i);

                }
            } catch (Exception e) {
                // Adding a second parent to a SparseTree fails, so topologies that are not trees
                // are logged and that connection is skipped.
                log.error("Error when trying to draw a connection from " + allNodesAtSameLevel.get(i)+ " to " + allNodesAtSameLevel.get(index)+ ", please check if you topology is defined as a tree!");
            }
        }
    }

    public void setTimeSeriesInfos(ArrayList<TimeSeriesInfo> list) {
        // Must run on the Swing event thread because it changes the chart's colours.
        assert (EventQueue.isDispatchThread());

        
    	ArrayList<SegmentNode> groupSegments = this.environment.getSegmentSelection().getSelectedSegment().getFirstChildNode().getGroupNode().getChildNodes();
    	// The list is matched by position to the segments of the selected segment's group; a list
    	// of a different length is ignored entirely.
    	if (groupSegments.size() != list.size()){
    		return;
    	}
    	for (int i = 0; i < list.size(); i++){
	        TimeSeriesInfo timeSeriesInfo = list.get(i);	        
	        // Null entries leave the colour of their cell unchanged.
	        if (timeSeriesInfo != null){
		        Color nodeColor = timeSeriesInfo.getMaxWarningLevel().getColor();     
		    	this.flowChartPanel.setCellColor(groupSegments.get(i), nodeColor);
	        }
    	}
    	//refresh colors for all cells in the panel
    	this.flowChartPanel.refreshColors();
    }



}
