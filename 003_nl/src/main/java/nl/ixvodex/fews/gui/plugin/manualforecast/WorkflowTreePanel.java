/*
 * A scroll pane holds a single-selection tree of the workflows the user may both run and view,
 * grouped under configured workflow nodes or shown as a flat list. displayWorkflowDescriptors
 * rebuilds everything: it adds nodes, counts workflow leaves into workflowCount, prunes groups
 * left without workflows, and only then installs the new model. Callers read the choice through
 * getSelectedItem and can listen for selection changes. Tooltip text is worked out per row and
 * shown in one shared hyperlink tooltip that lingers so its links can be clicked, and dispose
 * releases it.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import com.xduke.xswing.DataTipManager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog.ManualForecastWorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowNodes;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * tree that displays available workflows
 */
final class WorkflowTreePanel extends JScrollPane implements Disposable {

	/**
	 * The one tooltip instance createToolTip hands out, so the delayed hiding in setToolTipText
	 * and the call in dispose act on the tip actually shown.
	 */
	private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
	private final FewsEnvironment environment;
	/**
	 * Workflow leaves added by the last rebuild; pruning only removes group nodes and empty
	 * ancestors, never a workflow leaf, so the count stays valid after it.
	 */
	private int workflowCount = 0;

	private final JTree tree = new JTree() {
		@Override
		public JToolTip createToolTip() {
			return hyperlinkToolTip;
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			return WorkflowTreePanel.this.getToolTip(event);
		}

		@Override
		public void setToolTipText(String text) {
			if (text == null && hyperlinkToolTip.getTipText() != null) {
				// prolong display of tooltip for a short while so there is time to visit the
				// links
				hyperlinkToolTip.hideToolTipSoon();
			} else
				// otherwise handle in normal way
				super.setToolTipText(text);
		}
	};

	@Override
	public void dispose() {
		this.hyperlinkToolTip.dispose();
	}

	WorkflowTreePanel(FewsEnvironment environment) {
		this.environment = environment;
		SwingUtils.setBorderTitle(this, MnemonicUtils.removeMnemonic(Messages.get("ManualForecastDialog.Workflow")), 3);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		DataTipManager.get().register(tree);
		// Focus landing on the scroll pane is passed on to the tree so keyboard selection and
		// incremental search work straight away.
		this.addFocusListener(new FocusGainedAdapter(event -> tree.requestFocusInWindow()));
		this.getViewport().add(tree, null);
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		// A non-null text registers the tree for tooltips; the text itself is unused because
		// getToolTipText(MouseEvent) computes each tip.
		tree.setToolTipText("");
		tree.setRowHeight(JTreeUtils.getDefaultRowHeight());
		this.hyperlinkToolTip.setComponent(tree);
		// The renderer is told whether the region configuration defines a workflow hierarchy, read
		// from the environment rather than from the descriptors passed to later rebuilds.
		final WorkflowNode rootNode = environment.getRegionConfig().getWorkflowDescriptors().getRootNode();
		tree.setCellRenderer(new WorkflowIconTreeCellRenderer(new FixedTreeCellRenderer(),
			rootNode.getChildNodes() != WorkflowNodes.NONE));
	}

	void addTreeSelectionListener(TreeSelectionListener listener) {
		this.tree.addTreeSelectionListener(listener);
	}

	/**
	 * With lockedMForecasts set, the list is always flat even when a hierarchy exists, and hidden
	 * workflows are included, though the run and view permissions still apply.
	 */
	void displayWorkflowDescriptors(WorkflowDescriptors workflowDescriptors, boolean lockedMForecasts) {
		workflowCount = 0;
		tree.removeAll();
		final WorkflowNode rootNode = workflowDescriptors.getRootNode();
		SmallMutableTreeNode root = new SmallMutableTreeNode(rootNode);
		if ((rootNode.getChildNodes() != WorkflowNodes.NONE) && !lockedMForecasts) {
			// we have a workflow tree - build all nodes
			createTreeNodes(root, rootNode);
		} else
			// display flat list of workflows
		{
			WorkflowDescriptor[] descriptorArray =
				WorkflowDescriptor.clasz.newArrayFrom(workflowDescriptors);
			WorkflowDescriptor[] visibleWorkflows = getVisibleWorkflowDescriptors(descriptorArray, lockedMForecasts);
			// An empty visible array would add nothing anyway, so this check only skips the call.
			if (descriptorArray.length > 0) {
				addWorkflowDescriptors(root, visibleWorkflows);
			}
		}
		// Pruning runs on the node structure before setModel, so the tree never shows the unpruned
		// nodes and needs no change events from the model.
		final DefaultTreeModel model = new DefaultTreeModel(root);
		removeLeafNodesWithoutWorkflow(root);
		tree.setModel(model);
	}

	/**
	 * Keeps a descriptor when it is visible, or when locked forecasts are shown, and the user
	 * holds both its run and its view permission; input order is preserved.
	 */
	private static WorkflowDescriptor[] getVisibleWorkflowDescriptors(WorkflowDescriptor[] descriptorArray,
		boolean lockedMForecasts) {
		ArrayList<WorkflowDescriptor> visibleWorkflows = new ArrayList<>(descriptorArray.length);
		for (WorkflowDescriptor descriptor : descriptorArray) {
			if ((descriptor.isVisible() || lockedMForecasts)
				&& Permissions.getInstance().hasPermission(descriptor.getRunPermission())
				&& Permissions.getInstance().hasPermission(descriptor.getViewPermission())) {
				visibleWorkflows.add(descriptor);
			}
		}
		return WorkflowDescriptor.clasz.newArrayFrom(visibleWorkflows);
	}

	/**
	 * Each descriptor becomes a leaf wrapping it with the environment's id/name/description text,
	 * and each one adds to workflowCount.
	 */
	private void addWorkflowDescriptors(DefaultMutableTreeNode parent, WorkflowDescriptor[] descriptors) {
		for (WorkflowDescriptor descriptor : descriptors) {
			String idNameDescription =
				environment.getIdNameDescription(descriptor.getId(), descriptor.getName(), descriptor.getDescription());
			ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor =
				new ManualForecastWorkflowDescriptor(descriptor, idNameDescription);
			parent.add(new SmallMutableTreeNode(manualForecastWorkflowDescriptor));
			workflowCount++;
		}
	}

	/**
	 * Depth-first: a node's own workflows are added before its subgroups, so under any parent the
	 * workflows come first, and hidden workflows are always left out here.
	 */
	private void createTreeNodes(DefaultMutableTreeNode parent, WorkflowNode parentWorkflowNode) {
		WorkflowDescriptor[] workflowDescriptors =
			getVisibleWorkflowDescriptors(parentWorkflowNode.getWorkflowDescriptors(), false);
		addWorkflowDescriptors(parent, workflowDescriptors);
		WorkflowNodes childNodes = parentWorkflowNode.getChildNodes();
		for (int i = 0, size = childNodes.size(); i < size; i++) {
			WorkflowNode workflowNode = childNodes.get(i);
			SmallMutableTreeNode node = new SmallMutableTreeNode(workflowNode);
			parent.add(node);
			createTreeNodes(node, workflowNode);
		}
	}

	/**
	 * Example: group A holds only group B, which got no visible workflows. B is a leaf group and
	 * is marked; walking B's path removes B, then the now empty A, and the root's removeFromParent
	 * does nothing because it has no parent.
	 */
	private static void removeLeafNodesWithoutWorkflow(DefaultMutableTreeNode root) {
		// Marking first and removing afterwards keeps the recursive walk from changing child lists
		// while it iterates them by index.
		HashSet<DefaultMutableTreeNode> markedNodes = new HashSet<>(50);
		collectLeafNodesWithoutWorkflow(root, markedNodes);
		removeLeafNodesWithoutWorkflowFromModel(markedNodes);
	}

	private static void collectLeafNodesWithoutWorkflow(DefaultMutableTreeNode root,
		Set<DefaultMutableTreeNode> markedForRemoval) {

		for (int i = 0, childCount = root.getChildCount(); i < childCount; i++) {
			final DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
			// Only group nodes are marked, since workflow leaves hold descriptor wrappers; the
			// root itself is never tested because the loop starts at its children.
			if ((child.isLeaf()) && (child.getUserObject() instanceof WorkflowNode)) {
				markedForRemoval.add(child);
			}
			collectLeafNodesWithoutWorkflow(child, markedForRemoval);
		}
	}

	private static void removeLeafNodesWithoutWorkflowFromModel(Set<DefaultMutableTreeNode> markedForRemoval) {

		for (DefaultMutableTreeNode markedForRemoval1 : markedForRemoval) {
			TreeNode[] path = markedForRemoval1.getPath();
			// getPath was captured before any removal, so ancestors stay reachable after a child
			// is detached; each level is removed only if it has become empty, so a group that
			// still has other children survives.
			for (int i = path.length - 1; i >= 0; i--) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path[i];
				if (node.getChildCount() == 0) {
					node.removeFromParent();
				}
			}
		}
	}

	int getWorkflowCount() {
		return workflowCount;
	}

	/**
	 * Returns null when nothing is selected, the root is selected, or the selected row is a group;
	 * single selection mode makes the first path the only one.
	 */
	ManualForecastWorkflowDescriptor getSelectedItem() {
		TreePath[] treePaths = tree.getSelectionPaths();
		if (treePaths == null || treePaths.length < 1) return null;
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePaths[0].getLastPathComponent();
		assert (treeNode != null);
		if (treeNode.isRoot()) return null;
		Object selectedValue = treeNode.getUserObject();
		return selectedValue instanceof ManualForecastWorkflowDescriptor ? (ManualForecastWorkflowDescriptor)selectedValue : null;
	}

	/**
	 * Points outside any row give null and show no tip; workflow rows get the detail text and
	 * group rows get the node's toString.
	 */
	private String getToolTip(MouseEvent event) {
		Point point = event.getPoint();
		int row = tree.getRowForLocation(point.x, point.y);
		if (row == -1) return null;
		TreePath treePath = tree.getPathForRow(row);
		assert treePath != null;
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		assert treeNode != null;
		Object object = treeNode.getUserObject();
		return object instanceof ManualForecastWorkflowDescriptor
			? WorkflowTreePanel.getWorkflowInfo(((ManualForecastWorkflowDescriptor)object).getWorkflowDescriptor())
			: treeNode.toString();
	}

	/**
	 * Builds a multi-line text; the workflow file line appears only when the file name differs
	 * from the id, while the description label is always written, even with no description.
	 */
	private static String getWorkflowInfo(WorkflowDescriptor workflow) {
		StringBuilder out = new StringBuilder(100);
		out.append("Id: " + workflow.getId());
		out.append('\n');
		out.append("Name: " + workflow.getName());
		if (!TextUtils.equals(workflow.getId(), workflow.getWorkflowFile().getName())) {
			out.append('\n');
			out.append("Workflow file: " + workflow.getWorkflowFile().getName());
		}
		out.append('\n');
		out.append("Description: ");
		if (!workflow.getDescription().isEmpty())
			out.append(workflow.getDescription());
		out.append('\n');
		out.append(Messages.get("ManualForecastDialog.schedulingAllowed"));
		out.append(workflow.isSchedulingAllowed());
		out.append('\n');
		out.append(Messages.get("ManualForecastDialog.maxSchedulingTime"));
		out.append(formatTimeSpan(workflow.getMaxSchedulingPeriod()));
		out.append('\n');
		out.append(Messages.get("ManualForecastDialog.minRepeatTime"));
		out.append(formatTimeSpan(workflow.getMinSchedulingInterval()));
		out.append('\n');
		out.append(Messages.get("ManualForecastDialog.maxRuns"));
		out.append(formatNumberRuns(workflow.getMaxNumberRuns()));
		return out.toString();
	}

	/**
	 * Long.MIN_VALUE, Long.MAX_VALUE and zero all render as an empty string, e.g. 0 gives "" and
	 * not a zero duration.
	 */
	private static String formatTimeSpan(long time) {
		return time != Long.MIN_VALUE && time != Long.MAX_VALUE && time != 0 ? TimeSpan.formatTimeSpanLocalized(time) : "";
	}

	/**
	 * Same rule as formatTimeSpan: Integer.MIN_VALUE, Integer.MAX_VALUE or zero give "", and 5
	 * gives "5".
	 */
	private static String formatNumberRuns(int maxNumberRuns) {
		return maxNumberRuns != Integer.MIN_VALUE && maxNumberRuns != Integer.MAX_VALUE && maxNumberRuns != 0
			? String.valueOf(maxNumberRuns) : "";
	}

}
