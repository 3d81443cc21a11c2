/*
 * Shows the region topology as a Swing tree: the segments the user may see, with what-if scenario
 * nodes under segments whose what-if template is set. The constructor builds the whole model once.
 * Later calls add, reload or remove what-if nodes in place, or rebuild every child of the root,
 * and then notify the DefaultTreeModel, because most changes go to the nodes directly rather than
 * through the model. A selection listener keeps the log-browser popup entry in step with the
 * selected segment's task run, and tooltips are generated for the hovered row.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the environment so that deleteWhatIf can rebuild from the current topology and data store,
 * and so the tooltip generator has its context.
 */
public class TopologyTree extends JTree {
	private static final Messages messages = Messages.initLanguage( TopologyTree.class.getPackage().getName(), "messages");
	private static final Logger log = LogManager.getLogger();
	private final FewsEnvironment environment;
	private final TopologyNodeToolTipGenerator topologyNodeToolTipGenerator;
	private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
	/**
	 * Set once by initSegmentPopupMenu and used as the key to look the entry up in popupMenu; it
	 * stays null until then.
	 */
	private JMenuItem openLogBrowser = null;

	/**
	 * Requires at least one level-0 topology node: the root wraps the first one, and get(0) on an
	 * empty list throws IndexOutOfBoundsException. The loop below also visits that same first node
	 * and adds it as a child of the root if it passes the checks.
	 */
	TopologyTree(FewsEnvironment environment, Permissions permissions)
		throws Exception {

		this.environment = environment;

		Topology topology = environment.getRegionConfig().getTopology();
		WhatIfTemplates whatIfTemplates = environment.getRegionConfig().getWhatIfTemplates();
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();

		// setup main tree
		ArrayList nodesAtLevel = topology.getNodesAtLevel( 0);

		TopologyTreeNode root = new TopologyTreeNode((SegmentNode)nodesAtLevel.get( 0));

		// A main location that the permissions reject is dropped together with its whole subtree.
		for( SegmentNode mainLocation : (ArrayList<SegmentNode>) topology.getNodesAtLevel(0)) {
			if( !permissions.hasPermission(mainLocation.getNode().getPermission()))
				continue;

			TopologyTreeNode parentTreeNode = new TopologyTreeNode(mainLocation);
			
			addChildren(parentTreeNode, mainLocation, permissions, whatIfTemplates, whatIfScenarioDescriptors);
			if ( parentTreeNode.getChildCount() < 1 ) {
				// prevent empty main location nodes
				continue;
			}
			root.add(parentTreeNode);

			// What-if nodes are attached only after the emptiness check, so scenarios alone do not
			// keep a location whose segments were all filtered out.
			if (whatIfScenarioDescriptors.isEmpty() || mainLocation.getWhatIfTemplate() == WhatIfTemplate.NONE
					|| whatIfTemplates == WhatIfTemplates.NONE){
				continue;
			}

			WhatIfNodeUtils.addWhatIfTreeNodes(parentTreeNode, whatIfScenarioDescriptors);
		}

		setModel(new DefaultTreeModel(root));

		// Without what-if templates only one node can be selected; with them, several what-if
		// nodes can be picked at once, which deleteSelectedWhatIfs and getWhatIfSelection handle.
		getSelectionModel().setSelectionMode(whatIfTemplates == WhatIfTemplates.NONE
				? TreeSelectionModel.SINGLE_TREE_SELECTION
				: TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
		);
		topologyNodeToolTipGenerator = new TopologyNodeToolTipGenerator(environment);
		// A non-null tooltip text registers the tree with Swing's ToolTipManager, which then asks
		// the getToolTipText(MouseEvent) override for text for each row.
		setToolTipText("");
		addTreeSelectionListener(this::treeNodeSelected);

		// Runs last; the openLogBrowser field it fills must be set before the first selection
		// event reaches treeNodeSelected.
		initSegmentPopupMenu();
	}

	/**
	 * Selects the tree node of a single selected what-if; a multiple selection or NONE leaves the
	 * selection untouched. If the descriptor appears under several segments, the first node the
	 * HashSet yields is chosen, so which one gets selected is not defined.
	 */
	public void setSelectedWhatIf(WhatIfSelection whatIfSelection) {
		if (whatIfSelection.isMultipleWhatIfSelection()) {
			return;
		}
		if (whatIfSelection == WhatIfSelection.NONE) {
			return;
		}

		WhatIfScenarioDescriptor selectedWhatIf = whatIfSelection.getFirst();
		Set<TopologyTreeNode> whatIfTreeNodes = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor((TopologyTreeNode)getModel().getRoot(), selectedWhatIf);
		if (whatIfTreeNodes.isEmpty()) {
			return;
		}

		TreePath path = JTreeUtils.getPath(whatIfTreeNodes.iterator().next());
		setSelectionPath(path);
	}

	/**
	 * Adds a node for a what-if under every matching place: under segments with its template, or
	 * under nodes of its parent what-if. Descriptors without a what-if or without a template id
	 * are ignored.
	 */
	void addWhatIfTreeNodeForWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
		if (whatIf == null || whatIf.getTemplateId() == null) {
			return;
		}

		Set<TopologyTreeNode> whatIfTreeNodes = WhatIfNodeUtils.addWhatIfTreeNodeForWhatIfScenarioDescriptor((TopologyTreeNode)getModel().getRoot(), whatIfScenarioDescriptor);
		if (whatIfTreeNodes.isEmpty()){
			log.warn("No segmentNode or whatIfNode can be identified to add whatIf " + whatIfScenarioDescriptor.getGeneratedId() + " " + whatIfScenarioDescriptor.getName());
			return;
		}
		DefaultTreeModel model = (DefaultTreeModel)getModel();
		// The returned set holds the nodes that received the new child. Reloading and expanding
		// each one's parent makes the child visible, since the add bypassed the model's change
		// events.
		whatIfTreeNodes.forEach(whatIfTreeNode -> {
			TreeNode parentNode = whatIfTreeNode.getParent();
			model.reload(parentNode);
			TreePath path = JTreeUtils.getPath(parentNode);
			expandPath(path);
		});
	}

	/**
	 * Removes every tree node of a descriptor. When any of those nodes has exactly one child, the
	 * root is emptied and rebuilt from the topology with the current permissions and the data
	 * store's descriptors, so the what-if reappears if it is still in the store. Otherwise each
	 * node is detached and only its parent is reloaded.
	 */
	public void deleteWhatIf(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		TopologyTreeNode root = (TopologyTreeNode) getModel().getRoot();
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		Set<TopologyTreeNode> whatIfTreeNodesForDescriptor = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor(root, whatIfScenarioDescriptor);
		if (whatIfTreeNodesForDescriptor.stream().anyMatch(whatIfNode -> whatIfNode.getChildCount() == 1))
		{
			root.removeAllChildren();
			Topology topology = environment.getRegionConfig().getTopology();
			WhatIfTemplates whatIfTemplates = environment.getRegionConfig().getWhatIfTemplates();
			WhatIfScenarioDescriptors whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();

			// setup main tree
			try{
				addChildrenToRootNode(Permissions.getInstance(), topology, whatIfTemplates, whatIfScenarioDescriptors, root);
			}catch (Exception e) {
				// A rebuild failure is only logged. The model is still reloaded, so the tree shows
				// whatever had been added before the exception.
				log.error(e);
			}
			model.reload();
		}
		else
		{
			whatIfTreeNodesForDescriptor.forEach(whatIfNode -> {
				TopologyTreeNode parent = (TopologyTreeNode) whatIfNode.getParent();
				parent.remove(whatIfNode);
				model.reload(parent);
			});
		}
	}

	/**
	 * Applies the same filling rules as the constructor loop to an existing root, but leaves the
	 * segment the root itself wraps unchanged.
	 */
	private static void addChildrenToRootNode(Permissions permissions, Topology topology, WhatIfTemplates whatIfTemplates, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TopologyTreeNode root)
		throws Exception {

		for( SegmentNode mainLocation : (ArrayList<SegmentNode>) topology.getNodesAtLevel(0)) {
			if( !permissions.hasPermission(mainLocation.getNode().getPermission()))
				continue;

			TopologyTreeNode parentTreeNode = new TopologyTreeNode(mainLocation);

			addChildren(parentTreeNode, mainLocation, permissions, whatIfTemplates, whatIfScenarioDescriptors);
			if ( parentTreeNode.getChildCount() < 1 ) {
				// prevent empty main location nodes
				continue;
			}
			root.add(parentTreeNode);

			if (whatIfScenarioDescriptors.isEmpty() || mainLocation.getWhatIfTemplate() == WhatIfTemplate.NONE
				|| whatIfTemplates == WhatIfTemplates.NONE){
				continue;
			}

			WhatIfNodeUtils.addWhatIfTreeNodes(parentTreeNode, whatIfScenarioDescriptors);
		}
	}

	/**
	 * Refreshes a what-if that may or may not be in the tree yet: existing nodes are only
	 * reloaded; otherwise the descriptor is added the same way as in
	 * addWhatIfTreeNodeForWhatIfScenarioDescriptor.
	 */
	void updateTree(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
		if (whatIf == null || whatIf.getTemplateId() == null) {
			return;
		}

		Set<TopologyTreeNode> whatIfTreeNodesForDescriptor = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor((TopologyTreeNode) getModel().getRoot(), whatIfScenarioDescriptor);
		if(!whatIfTreeNodesForDescriptor.isEmpty()){
			whatIfTreeNodesForDescriptor.forEach(((DefaultTreeModel)getModel())::reload);
			return;
		}

		Set<TopologyTreeNode> whatIfTreeNodes = WhatIfNodeUtils.addWhatIfTreeNodeForWhatIfScenarioDescriptor((TopologyTreeNode)getModel().getRoot(), whatIfScenarioDescriptor);
		if (whatIfTreeNodes.isEmpty()){
			log.warn("No segmentNode or whatIfNode can be identified to add whatIf " + whatIfScenarioDescriptor.getGeneratedId() + " " + whatIfScenarioDescriptor.getName());
			return;
		}
		DefaultTreeModel model = (DefaultTreeModel)getModel();
		whatIfTreeNodes.forEach(whatIfTreeNode -> {
			TreeNode parentNode = whatIfTreeNode.getParent();
			model.reload(parentNode);
			TreePath path = JTreeUtils.getPath(parentNode);
			expandPath(path);
		});

	}

	/**
	 * A reload-only variant: unlike updateTree it never adds nodes, so a descriptor that is not in
	 * the tree is ignored.
	 */
	void updateWhatIfTreeNodeForWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		Set<TopologyTreeNode> whatIfTreeNodesForDescriptor = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor((TopologyTreeNode) getModel().getRoot(), whatIfScenarioDescriptor);
		if(whatIfTreeNodesForDescriptor.isEmpty()){
			return;
		}
		whatIfTreeNodesForDescriptor.forEach(((DefaultTreeModel)getModel())::reload);
	}

	/**
	 * Deletes the selected what-ifs from the store first, then their tree nodes. With mustBeAlone
	 * false, selected segment nodes and the root are skipped, and each descriptor counts once even
	 * if it is selected under several segments.
	 */
	void deleteSelectedWhatIfs() {
		TreePath[] selectionPaths = getSelectionPaths();
		if (selectionPaths == null)
			return;
		WhatIfSelection whatIfSelection = WhatIfNodeUtils.getWhatIfSelection(selectionPaths, false);
		if (whatIfSelection == WhatIfSelection.NONE) {
			return;
		}

		WhatIfNodeUtils.deleteSelectedWhatIfScenarioDescriptors(whatIfSelection, environment.getDataStore().getRuns().getWhatIfScenarioDescriptors());
		deleteSelectedTopologyTreeNodes(selectionPaths);
	}

	private void deleteSelectedTopologyTreeNodes(TreePath[] selectionPaths) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		// Removes the last node of every selected path when it is a what-if node; segment nodes stay.
		for(int i = 0; i < selectionPaths.length; ++i) {
			TopologyTreeNode node = (TopologyTreeNode) selectionPaths[i].getLastPathComponent();
			if (node.isSegmentNode())
				continue;
			// removeNodeFromParent fires the removal event itself, so no reload is needed here.
			model.removeNodeFromParent(node);
		}
	}

	/**
	 * Recursively mirrors the segment hierarchy below parent into tree nodes, depth first. A child
	 * that has configured children but ends up with none visible is dropped, while a configured
	 * leaf that passes the permission check is kept; what-if nodes are added only after that
	 * check.
	 */
	private static void addChildren(TopologyTreeNode parentTreeNode, SegmentNode parent, Permissions permissions, WhatIfTemplates whatIfTemplates, WhatIfScenarioDescriptors whatIfScenarioDescriptors)
		throws Exception {

		for( SegmentNode child : parent.getChildNodes()) {
			// Runs before the permission test, so a cycle fails the whole build even in branches
			// the user cannot see; the error is raised through ConfigFile.NONE.
			checkCircularDependency( parent, child, ConfigFile.NONE);

			if( !permissions.hasPermission( child.getNode().getPermission() ))
				continue;

			TopologyTreeNode childNode = new TopologyTreeNode(child);
			addChildren(childNode, child, permissions, whatIfTemplates, whatIfScenarioDescriptors);
			if( childNode.getChildCount() < 1 && !child.getChildNodes().isEmpty()){
				// prevent empty intermediate nodes
				continue;
			}
			parentTreeNode.add(childNode);

			if (whatIfScenarioDescriptors.isEmpty() || child.getWhatIfTemplate() == WhatIfTemplate.NONE
				|| whatIfTemplates == WhatIfTemplates.NONE){
				continue;
			}

			WhatIfNodeUtils.addWhatIfTreeNodes(childNode, whatIfScenarioDescriptors);
		}
	}

  /**
   * Walks the whole subtree below template and throws when any node there has templateParent's id.
   * addChildren calls this for every child at every level, so a node at depth d is walked once for
   * each of its d ancestors.
   */
  private static void checkCircularDependency( SegmentNode templateParent, SegmentNode template, ConfigFile configFile )
		throws ConfigException {

	  final String id = templateParent.getNode().getId();
		if( TextUtils.equals( id, template.getNode().getId() ))
			throw configFile.error( "Circular dependency in Topology node %s", id );

	  CollectionUtils.forEach( template.getChildNodes(), child -> {
		  checkCircularDependency( templateParent, child, configFile );
	  } );
  }

	/**
	 * Shows the log-browser entry only for segments that have a workflow or a current run, and
	 * enables it only when a real run exists rather than TaskRunDescriptor.NONE.
	 */
	private void treeNodeSelected(TreeSelectionEvent e) {
		TaskRunDescriptor taskRunDescriptor = getTreeNodeTaskRunDescriptor(e.getPath());
		if (taskRunDescriptor == null){
			popupMenu.get(openLogBrowser).setVisible(false);
			return;
		}
		popupMenu.get(openLogBrowser).setVisible(true);
		popupMenu.get(openLogBrowser).setEnabled(taskRunDescriptor != TaskRunDescriptor.NONE);
	}

	/**
	 * Registers the popup as this tree's context menu with a Ctrl+L shortcut; the returned item is
	 * kept so that treeNodeSelected can toggle it.
	 */
	private void initSegmentPopupMenu(){
		popupMenu.setTextPrefixedWithNumber(false);
		popupMenu.setInvoker(this);
		popupMenu.setLightWeightPopupEnabled(false);
		popupMenu.registerAsContextMenu();
		this.openLogBrowser = popupMenu.add(messages.getString("showInLogBrowser"), "ctrl L", this::openLogBrowser);
	}

	/**
	 * Gives three distinct results: the segment's current run if it has a real one;
	 * TaskRunDescriptor.NONE when the segment has a workflow but no current run; and null for a
	 * null path, for a node whose segment is SegmentNode.NONE, or for a segment without a
	 * workflow. Example: a segment with workflow W and no run gives NONE, so the menu entry is
	 * shown but disabled.
	 */
	private static TaskRunDescriptor getTreeNodeTaskRunDescriptor(TreePath path) {
		if(path == null) {
			return null;
		}

		TopologyTreeNode topologyTreeNode = (TopologyTreeNode)path.getLastPathComponent();
		SegmentNode segmentNode = topologyTreeNode.getSegmentNode();
		if (segmentNode == SegmentNode.NONE){
			return null;
		}
		WorkflowDescriptor workflow = segmentNode.getWorkflowDescriptor();

		TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
		if ( taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE ){
			return taskRunDescriptor;
		}

		if ( workflow != null && workflow != WorkflowDescriptor.NONE ){
			return TaskRunDescriptor.NONE;
		}

		return null;
	}

	/**
	 * Acts on getSelectionPath(), the first selected path; nothing happens without a launcher or
	 * without a real run for that node.
	 */
	private void openLogBrowser(ActionEvent actionEvent) {
		ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
		if (launcher == null){
			return;
		}
		TreePath selectedTopologyNode = getSelectionPath();
		TaskRunDescriptor taskRunDescriptor = getTreeNodeTaskRunDescriptor(selectedTopologyNode);

		if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE){
			return;
		}

		launcher.switchToDisplay(SystemMonitorDialog.class,"logBrowser", new TaskRunSelection(taskRunDescriptor));
	}

	/**
	 * Returning null for a point outside any row makes Swing show no tooltip there.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		TopologyTreeNode selectedNode = getTopologyTreeNode(event);
		if (selectedNode == null){
			return null;
		}
		return topologyNodeToolTipGenerator.generateToolTip(selectedNode);
	}

	/**
	 * getRowForLocation gives -1 when the point is not over a row; for any valid row getPathForRow
	 * returns a path, as the asserts state.
	 */
	private TopologyTreeNode getTopologyTreeNode(MouseEvent event) {
		final Point location = event.getPoint();
		final int row = getRowForLocation( location.x, location.y );
		if( row == - 1 )
			return null;
		
		final TreePath path = getPathForRow( row );
		assert path != null;

		TopologyTreeNode selectedNode = (TopologyTreeNode)path.getLastPathComponent();
		assert selectedNode != null;
		return selectedNode;
	}

}
