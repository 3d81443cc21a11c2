/*
 * A Swing tree that shows the region topology filtered by user permissions, with what-if scenario
 * nodes attached under segment nodes that have a what-if template. The constructor builds the
 * TopologyTreeNode hierarchy once through addChildrenToRootNode and addChildren, which also reject
 * circular topology configuration. The what-if methods later patch or rebuild that hierarchy and
 * reload the DefaultTreeModel so the view refreshes. Hover tooltips come from
 * TopologyNodeToolTipGenerator. A context menu item opens the selected node's task run in the log
 * browser, and the selection listener hides, shows or enables that item.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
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
import nl.ixvodex.fews.system.data.config.region.TopologyNode;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TopologyTree extends JTree {

	private static final Logger log = LogManager.getLogger();

	private final FewsEnvironment environment;
	private final TopologyNodeToolTipGenerator topologyNodeToolTipGenerator;
	private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
	/**
	 * Set at the end of the constructor by initSegmentPopupMenu; the selection listener uses it to
	 * find the log-browser entry and toggle it.
	 */
	private JMenuItem openLogBrowser = null;
	private Permissions permissions;

	TopologyTree(final FewsEnvironment environment, Permissions permissions) throws Exception {

		this.environment = environment;
		this.permissions = permissions;

		Topology topology = environment.getRegionConfig().getTopology();
		WhatIfTemplates whatIfTemplates = environment.getRegionConfig().getWhatIfTemplates();
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
		ArrayList<TopologyNode> rootNodes = topology.getNodesAtLevel(0);
		// The root wraps the first level-0 topology node, and the permitted level-0 segment nodes
		// are then added beneath it.
		TopologyTreeNode rootNode = new TopologyTreeNode(rootNodes.get(0));
		addChildrenToRootNode(permissions, topology, whatIfTemplates, whatIfScenarioDescriptors, rootNode);

		setModel(new DefaultTreeModel(rootNode));
		// Several separate nodes may be selected only when what-if templates are configured;
		// otherwise the selection is limited to one node.
		getSelectionModel().setSelectionMode(whatIfTemplates == WhatIfTemplates.NONE ?
			TreeSelectionModel.SINGLE_TREE_SELECTION : TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		topologyNodeToolTipGenerator = new TopologyNodeToolTipGenerator(environment);
		// A non-null tooltip text registers the tree with Swing's ToolTipManager, which makes
		// Swing call getToolTipText(MouseEvent) on hover; the empty value itself is never shown,
		// because that override supplies the text.
		setToolTipText("");

		addTreeSelectionListener(this::treeNodeSelected);

		initSegmentPopupMenu();
	}

	/**
	 * A level-0 node is kept only if it is permitted and still has at least one visible child
	 * after the recursion, so a top-level node with no children, or with a fully filtered subtree,
	 * is dropped. The child count is checked before any what-if nodes are attached, so what-if
	 * nodes alone cannot keep a node.
	 */
	private static void addChildrenToRootNode(Permissions permissions, Topology topology,
											  WhatIfTemplates whatIfTemplates, WhatIfScenarioDescriptors whatIfScenarioDescriptors,
											  TopologyTreeNode rootNode) throws Exception {
		ArrayList<SegmentNode> segmentNodes = topology.getNodesAtLevel(0);
		for (SegmentNode node : segmentNodes) {
			if (!permissions.hasPermission(node.getNode().getPermission()))
				continue;
			TopologyTreeNode childTreeNode = new TopologyTreeNode(node);
			addChildren(childTreeNode, node, permissions, whatIfTemplates, whatIfScenarioDescriptors);
			if (childTreeNode.getChildCount() < 1)
				continue;

			rootNode.add(childTreeNode);
			if (!whatIfScenarioDescriptors.isEmpty()
				&& node.getWhatIfTemplate() != WhatIfTemplate.NONE
				&& whatIfTemplates != WhatIfTemplates.NONE) {
				WhatIfNodeUtils.addWhatIfTreeNodes(childTreeNode, whatIfScenarioDescriptors);
			}
		}
	}

	/**
	 * Prefers the what-if tree node that sits on the given segment node; if none matches, it falls
	 * back to whichever node the set's iterator yields first. The set must not be empty, or next()
	 * throws NoSuchElementException.
	 */
	private static TopologyTreeNode getSuitableNode(Set<TopologyTreeNode> whatIfNodes, SegmentNode segmentNodes) {
		for (TopologyTreeNode node : whatIfNodes)
			if (node.getSegmentNode() == segmentNodes)
				return node;
		return whatIfNodes.iterator().next();
	}

	/**
	 * If none of the matching what-if nodes has exactly one child, each is removed from its parent
	 * and only that parent is reloaded. Otherwise the whole tree is rebuilt from the current
	 * region config and data store, and then the full model is reloaded; a failed rebuild is only
	 * logged and leaves the root empty or partly filled. An empty set passes noneMatch and removes
	 * nothing.
	 */
	public void deleteWhatIf(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		TopologyTreeNode rootNode = (TopologyTreeNode) getModel().getRoot();
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		Set<TopologyTreeNode> whatIfNodes = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor(rootNode, whatIfScenarioDescriptor);
		if (whatIfNodes.stream().noneMatch(rootNode1 -> rootNode1.getChildCount() == 1))
			whatIfNodes.forEach(node -> {
				TopologyTreeNode parent = (TopologyTreeNode) node.getParent();
				parent.remove(node);
				model.reload(parent);
			});
		else {
			rootNode.removeAllChildren();
			Topology topology = environment.getRegionConfig().getTopology();
			WhatIfTemplates whatIfTemplates = environment.getRegionConfig().getWhatIfTemplates();
			WhatIfScenarioDescriptors whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
			try {
				addChildrenToRootNode(permissions, topology, whatIfTemplates, whatIfScenarioDescriptors, rootNode);
			} catch (Exception e) {
				log.error(e);
			}
			model.reload();
		}

	}


	/**
	 * Does nothing for a multiple or NONE selection, or when the scenario has no node in the tree.
	 * Otherwise it selects a single node from getSuitableNode, replacing the current selection.
	 */
	public void setSelectedWhatIf(WhatIfSelection whatIfScenarioDescriptor, SegmentNode segmentNodes) {
		if (whatIfScenarioDescriptor.isMultipleWhatIfSelection())
			return;
		if (whatIfScenarioDescriptor == WhatIfSelection.NONE)
			return;
		WhatIfScenarioDescriptor whatIfScenarioDescriptor1 = whatIfScenarioDescriptor.getFirst();
		TopologyTreeNode rootNode = (TopologyTreeNode) getModel().getRoot();
		Set<TopologyTreeNode> whatIfNodes = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor(rootNode, whatIfScenarioDescriptor1);
		if (whatIfNodes.isEmpty())
			return;
		setSelectionPath(JTreeUtils.getPath(getSuitableNode(whatIfNodes, segmentNodes)));
	}

	/**
	 * Ignores scenarios without a what-if or a template id. If nodes for the scenario already
	 * exist, they are only reloaded so their display refreshes. Only when none exist are new nodes
	 * inserted, and each new node's parent is reloaded and expanded so the new node is visible.
	 */
	void updateTree(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
		if (whatIf == null || whatIf.getTemplateId() == null)
			return;
		Set<TopologyTreeNode> whatIfNodes = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor((TopologyTreeNode) getModel().getRoot(), whatIfScenarioDescriptor);
		if (!whatIfNodes.isEmpty()) {
			whatIfNodes.forEach(((DefaultTreeModel) getModel())::reload);
			return;
		}
		Set<TopologyTreeNode> addedNodes = WhatIfNodeUtils.addWhatIfTreeNodeForWhatIfScenarioDescriptor((TopologyTreeNode) getModel().getRoot(),
			whatIfScenarioDescriptor);
		if (addedNodes.isEmpty()) {
			log.warn("No segmentNode or whatIfNode can be identified to add whatIf " + whatIfScenarioDescriptor.getGeneratedId()
				+ " " + whatIfScenarioDescriptor.getName());
			return;
		}
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		addedNodes.forEach(node -> {
			TreeNode parent = node.getParent();
			model.reload(parent);
			expandPath(JTreeUtils.getPath(parent));
		});

	}

	/**
	 * Uses the same insertion path as updateTree, but does not first look for existing nodes of
	 * the scenario.
	 */
	void addWhatIfTreeNodeForWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
		if (whatIf == null || whatIf.getTemplateId() == null)
			return;
		Set<TopologyTreeNode> addedNodes = WhatIfNodeUtils.addWhatIfTreeNodeForWhatIfScenarioDescriptor((TopologyTreeNode) getModel().getRoot(),
			whatIfScenarioDescriptor);
		if (addedNodes.isEmpty()) {
			log.warn("No segmentNode or whatIfNode can be identified to add whatIf " + whatIfScenarioDescriptor.getGeneratedId()
				+ " " + whatIfScenarioDescriptor.getName());
			return;
		}

		DefaultTreeModel model = (DefaultTreeModel) getModel();
		addedNodes.forEach(node -> {
			TreeNode parent = node.getParent();
			model.reload(parent);
			expandPath(JTreeUtils.getPath(parent));
		});
	}

	/**
	 * Only refreshes nodes that already exist and never adds any, so a scenario not yet in the
	 * tree is silently skipped.
	 */
	void updateWhatIfTreeNodeForWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		Set<TopologyTreeNode> whatIfNodes = WhatIfNodeUtils.getAllWhatIfNodesForDescriptor((TopologyTreeNode) getModel().getRoot(),
			whatIfScenarioDescriptor);
		if (whatIfNodes.isEmpty())
			return;
		whatIfNodes.forEach(((DefaultTreeModel) getModel())::reload);
	}

	/**
	 * Recursive depth-first build below a parent. Unlike at the top level, a permitted node with
	 * no configured children is kept as a leaf; a node is skipped only when it has configured
	 * children but none survived filtering. The circular check runs on each child before
	 * recursing, so a cycle throws ConfigException instead of recursing without end.
	 */
	private static void addChildren(TopologyTreeNode parentTreeNode, SegmentNode parentSegmentNode,
									Permissions permissions, WhatIfTemplates whatIfTemplates,
									WhatIfScenarioDescriptors whatIfScenarioDescriptors) throws Exception {
		ArrayList<SegmentNode> childNodes = parentSegmentNode.getChildNodes();
		for (SegmentNode node : childNodes) {
			checkCircularDependency(parentSegmentNode, node, ConfigFile.NONE);
			if (!permissions.hasPermission(node.getNode().getPermission()))
				continue;
			TopologyTreeNode childTreeNode = new TopologyTreeNode(node);
			addChildren(childTreeNode, node, permissions, whatIfTemplates, whatIfScenarioDescriptors);
			if (childTreeNode.getChildCount() < 1 && !node.getChildNodes().isEmpty())
				continue;

			parentTreeNode.add(childTreeNode);
			if (!whatIfScenarioDescriptors.isEmpty()
				&& node.getWhatIfTemplate() != WhatIfTemplate.NONE
				&& whatIfTemplates != WhatIfTemplates.NONE) {
				WhatIfNodeUtils.addWhatIfTreeNodes(childTreeNode, whatIfScenarioDescriptors);
			}
		}
	}

	/**
	 * Rejects a child that is the parent itself, then walks the child's whole subtree with an
	 * empty path set; the exception is built by the given ConfigFile's error method.
	 */
	private static void checkCircularDependency(final SegmentNode node, final SegmentNode childNode, final ConfigFile configFile) throws ConfigException {
		String nodeId = node.getNode().getId();
		if (TextUtils.equals(nodeId, childNode.getNode().getId()))
			throw configFile
				.error("Circular dependency in Topology node %s", nodeId);
		checkCircularDependency(node, childNode, configFile, new HashSet<>());
	}

	/**
	 * Depth-first walk that keeps the ids of the current descent in path; reaching the parent's
	 * id, or an id already on the path, throws. The id is removed on the way back, so two branches
	 * that share a descendant are accepted. Example: A has child B and B has child A; checking (A,
	 * B) puts B on the path, then (A, A) matches the parent's id and throws for A.
	 */
	private static void checkCircularDependency(final SegmentNode node, final SegmentNode childNode, final ConfigFile configFile, final Set<String> path) throws ConfigException {
		String nodeId = node.getNode().getId();
		String childId = childNode.getNode().getId();
		if (TextUtils.equals(nodeId, childId))
			throw configFile.error("Circular dependency in Topology node %s", nodeId);
		if (!path.add(childId))
			throw configFile.error("Circular dependency in Topology node %s", childId);
		for (SegmentNode child : childNode.getChildNodes())
			checkCircularDependency(node, child, configFile, path);
		path.remove(childId);
	}

	/**
	 * The log-browser item has three states: hidden when nothing usable is selected (null), shown
	 * but disabled when the segment has a workflow but no run (NONE), and enabled for a real run.
	 */
	private void treeNodeSelected(TreeSelectionEvent e) {
		TaskRunDescriptor taskRunDescriptor = getTreeNodeTaskRunDescriptor(e.getPath());

		if (taskRunDescriptor == null) {
			popupMenu.get(openLogBrowser).setVisible(false);
			return;
		}
		popupMenu.get(openLogBrowser).setVisible(true);
		popupMenu.get(openLogBrowser).setEnabled(taskRunDescriptor != TaskRunDescriptor.NONE);

	}

	private void initSegmentPopupMenu() {
		popupMenu.setTextPrefixedWithNumber(false);
		popupMenu.setInvoker(this);
		popupMenu.setLightWeightPopupEnabled(false);
		popupMenu.registerAsContextMenu();
		openLogBrowser = popupMenu.add(Messages.get("showInLogBrowser"), KeyStrokes.CTRL_L, this::openLogBrowser);
	}

	/**
	 * Returns the segment's current run if it has one. Otherwise it returns NONE when the segment
	 * has a workflow, and null when there is no path, the node has no segment (SegmentNode.NONE)
	 * or there is no workflow. It assumes the last path component is a TopologyTreeNode.
	 */
	private static TaskRunDescriptor getTreeNodeTaskRunDescriptor(final TreePath path) {
		if (path == null)
			return null;

		SegmentNode segmentNode = ((TopologyTreeNode) path.getLastPathComponent()).getSegmentNode();
		if (segmentNode == SegmentNode.NONE)
			return null;

		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();

		TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
		if (taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE)
			return taskRunDescriptor;
		return workflowDescriptor != null && workflowDescriptor != WorkflowDescriptor.NONE
			? TaskRunDescriptor.NONE : null;
	}

	/**
	 * Reads the selection again rather than relying on the menu state, and does nothing without a
	 * launcher or without a real run; otherwise it switches to the system monitor's log browser,
	 * limited to that run.
	 */
	private void openLogBrowser(final ActionEvent e) {
		ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
		if (launcher == null) return;
		TaskRunDescriptor taskRunDescriptor = getTreeNodeTaskRunDescriptor(getSelectionPath());
		if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE)
			return;

		launcher.switchToDisplay(SystemMonitorDialog.class, "logBrowser", new TaskRunSelection(taskRunDescriptor));
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		TopologyTreeNode topologyTreeNode = getTopologyTreeNode(e);
		if (topologyTreeNode == null) return null;
		return topologyNodeToolTipGenerator.generateToolTip(topologyTreeNode);
	}

	/**
	 * getRowForLocation returns -1 when the point is not on a row, for example below the last
	 * node, which gives no tooltip. The cast assumes every row holds a TopologyTreeNode.
	 */
	private TopologyTreeNode getTopologyTreeNode(MouseEvent e) {
		Point mousePos = e.getPoint();
		int selRow = getRowForLocation(mousePos.x, mousePos.y);
		if (selRow == -1) return null;

		TreePath treePath = getPathForRow(selRow);
		assert treePath != null;

		TopologyTreeNode topologyTreeNode = (TopologyTreeNode) treePath.getLastPathComponent();
		assert topologyTreeNode != null;
		return topologyTreeNode;
	}

}
