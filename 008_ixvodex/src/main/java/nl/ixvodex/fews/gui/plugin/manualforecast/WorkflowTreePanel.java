/*
 * Shows the workflows the user may run as a single-selection Swing tree inside a scroll pane.
 * displayWorkflowDescriptors rebuilds the model: it mirrors the workflow group hierarchy when
 * there is one, or else lists workflows flat under a hidden root. In both cases it filters by
 * visibility and permissions and then prunes groups left without any workflow. Workflow leaves
 * hold ManualForecastWorkflowDescriptor objects, which getSelectedItem returns and whose details
 * feed a hyperlink tooltip built on hover; dispose releases that tooltip.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import com.xduke.xswing.DataTipManager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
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
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowNodes;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

final class WorkflowTreePanel extends JScrollPane implements Disposable {

    private static final Messages messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");
    private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
    /**
     * Static, so one list is passed to the time span formatter by every panel.
     */
    private static final List<String> listBuffer = new ArrayList<String>();
    private final FewsEnvironment environment;
    /**
     * Number of workflow leaves added by the last displayWorkflowDescriptors call; groups are not
     * counted, and pruning never removes a workflow leaf, so it matches what the tree shows.
     */
    private int workflowCount = 0;
    /**
     * Tree whose tooltips all go through the one hyperlinkToolTip, with the text computed per
     * mouse position by getToolTip.
     */
    private final JTree tree = new JTree() {

        @Override
        public JToolTip createToolTip() {
            return hyperlinkToolTip;
        }

        @Override
        public String getToolTipText(MouseEvent mouseEvent) {
            return WorkflowTreePanel.this.getToolTip(mouseEvent);
        }

        @Override
        public void setToolTipText(final String s) {
            // When the tip text is cleared while the hyperlink tooltip still has text, that
            // tooltip is asked to hide soon instead of the text being cleared at once.
            if (s == null && hyperlinkToolTip.getTipText() != null) {
                hyperlinkToolTip.hideToolTipSoon();
            } else {
                super.setToolTipText(s);
            }
        }
    };


    @Override
    public void dispose() {
        hyperlinkToolTip.dispose();
    }

    /**
     * Sets up single selection, incremental type-to-search, DataTipManager registration and focus
     * forwarding from the scroll pane to the tree. The root is hidden so top-level entries look
     * like roots, and the renderer is told whether the region's root workflow node has child
     * groups.
     */
    WorkflowTreePanel(FewsEnvironment environment) {

        this.environment = environment;
        SwingUtils.setBorderTitle(this, messages.getString("ManualForecastDialog.Workflow"), 3);

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        DataTipManager.get().register(tree);

        addFocusListener(new FocusGainedAdapter(event -> tree.requestFocus()));

        getViewport().add(tree, null);
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        // Any non-null text registers the tree with Swing's ToolTipManager, which is what makes
        // getToolTipText(MouseEvent) get called.
        tree.setToolTipText(""); // Initialise tooltip

        tree.setRowHeight(JTreeUtils.getDefaultRowHeight());

        hyperlinkToolTip.setComponent(tree);

        WorkflowNode workflowRoot = environment.getRegionConfig().getWorkflowDescriptors().getRootNode();
        tree.setCellRenderer(new WorkflowIconTreeCellRenderer(tree.getCellRenderer(), workflowRoot.getChildNodes() != WorkflowNodes.NONE));
    }

    void addTreeSelectionListener(TreeSelectionListener treeSelectionListener) {
        tree.addTreeSelectionListener(treeSelectionListener);
    }

    /**
     * Rebuilds the tree from scratch and resets the count. The group hierarchy is used only when
     * the root has child groups and hidden workflows are not requested. Otherwise a flat list is
     * built from the region's full workflow descriptors, so with showHidden hidden ones appear
     * too. Permissions apply in both modes. Pruning edits the nodes after the model is made, and
     * setModel comes last, so the tree only ever gets the pruned structure.
     */
    void displayWorkflowDescriptors(WorkflowDescriptors workflowDescriptors, boolean showHidden) {
        workflowCount = 0;
        tree.removeAll();
        WorkflowNode workflowNode = workflowDescriptors.getRootNode();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(workflowNode);
        if (workflowNode.getChildNodes() != WorkflowNodes.NONE && !showHidden) {
            createTreeNodes(root, workflowNode);
        } else {
            WorkflowDescriptor[] descriptors = WorkflowDescriptor.clasz.newArrayFrom(environment.getRegionConfig().getWorkflowDescriptors());
            WorkflowDescriptor[] filteredDescriptions = getVisibleWorkflowDescriptors(descriptors, showHidden);
            if (descriptors.length > 0) {
                addWorkflowDescriptors(root, filteredDescriptions);
            }
        }

        final DefaultTreeModel treeModel = new DefaultTreeModel(root);
        removeLeafNodesWithoutWorkflow(root);
        tree.setModel(treeModel);
    }

    /**
     * Keeps a workflow only if it is visible or showHidden is set, and the user holds both its run
     * and its view permission; order is kept. E.g. a hidden workflow with both permissions passes
     * only with showHidden, and a visible one lacking view permission never passes.
     */
    private static WorkflowDescriptor[] getVisibleWorkflowDescriptors(WorkflowDescriptor[] workflowDescriptors, boolean showHidden) {

        ArrayList<WorkflowDescriptor> visibleWorkflowDescriptors = new ArrayList<WorkflowDescriptor>(workflowDescriptors.length);
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            if ((workflowDescriptor.isVisible() || showHidden) && Permissions.getInstance().hasPermission(workflowDescriptor.getRunPermission()) && Permissions.getInstance().hasPermission(workflowDescriptor.getViewPermission())) {
                visibleWorkflowDescriptors.add(workflowDescriptor);
            }
        }
        return WorkflowDescriptor.clasz.newArrayFrom(visibleWorkflowDescriptors);
    }

    /**
     * Appends each workflow as a leaf labelled with the environment's id, name and description
     * text, and counts it.
     */
    private void addWorkflowDescriptors(DefaultMutableTreeNode root, WorkflowDescriptor[] workflowDescriptors) {
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            String displayText = environment.getIdNameDescription(workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription());
            ManualForecastDialog.ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = new ManualForecastDialog.ManualForecastWorkflowDescriptor(workflowDescriptor, displayText);
            root.add(new DefaultMutableTreeNode(manualForecastWorkflowDescriptor));
            workflowCount++;
        }
    }

    /**
     * Depth-first copy of the group hierarchy: a group's own visible, permitted workflows come
     * first, then its child groups. Each child group is added even if it ends up empty, since
     * pruning runs afterwards.
     */
    private void createTreeNodes(DefaultMutableTreeNode mutableTreeNode, WorkflowNode parentNode) {
        addWorkflowDescriptors(mutableTreeNode, getVisibleWorkflowDescriptors(parentNode.getWorkflowDescriptors(), false));
        WorkflowNodes childWorkflowNodes = parentNode.getChildNodes();
        final int n = childWorkflowNodes.size();
        for (int i = 0; i < n; i++) {
            WorkflowNode childWorkflowNode = childWorkflowNodes.get(i);
            DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(childWorkflowNode);
            mutableTreeNode.add(newTreeNode);
            createTreeNodes(newTreeNode, childWorkflowNode);
        }
    }

    /**
     * Pruning is split into collect and then remove, so nodes are not detached while the tree is
     * still being walked.
     */
    private static void removeLeafNodesWithoutWorkflow(DefaultMutableTreeNode parentNode) {
        final Set<DefaultMutableTreeNode> leafNodesWithoutWorkflows = new HashSet<DefaultMutableTreeNode>(50);
        collectLeafNodesWithoutWorkflow(parentNode, leafNodesWithoutWorkflows);
        removeLeafNodesWithoutWorkflowFromModel(leafNodesWithoutWorkflows);
    }

    /**
     * Collects every group node, i.e. one whose user object is a WorkflowNode, that has no
     * children, at any depth; workflow leaves are never collected.
     */
    private static void collectLeafNodesWithoutWorkflow(DefaultMutableTreeNode parentNode, Set<DefaultMutableTreeNode> leafNodesWithoutWorkflows) {
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            if (childNode.isLeaf() && childNode.getUserObject() instanceof WorkflowNode) {
                leafNodesWithoutWorkflows.add(childNode);
            }
            collectLeafNodesWithoutWorkflow(childNode, leafNodesWithoutWorkflows);
        }
    }

    /**
     * For each empty group, walks its path from the leaf up and detaches each node that has no
     * children left, so a chain of empty groups goes in one pass. E.g. with root > A > B and B
     * empty, B is removed, then A has 0 children and is removed, while a node that still has a
     * child stays. The root has no parent, so removeFromParent leaves it in place.
     */
    private static void removeLeafNodesWithoutWorkflowFromModel(Set<DefaultMutableTreeNode> leafNodesWithoutWorkflows) {
        for (DefaultMutableTreeNode node : leafNodesWithoutWorkflows) {
            TreeNode[] path = node.getPath();
            for (int i = path.length - 1; i >= 0; i--) {
                DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) path[i];
                if (defaultMutableTreeNode.getChildCount() == 0) {
                    defaultMutableTreeNode.removeFromParent();
                }
            }
        }
    }

    int getWorkflowCount() {
        return workflowCount;
    }

    /**
     * Returns the selected workflow wrapper, or null when nothing, the root or a group node is
     * selected; with single selection only the first path matters.
     */
    Object getSelectedItem() {
        TreePath[] selectedPaths = tree.getSelectionPaths();
        if (selectedPaths == null || selectedPaths.length < 1) {
            return null;
        }
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
        assert treeNode != null;
        if (treeNode.isRoot()) {
            return null;
        }
        Object selectedItem = treeNode.getUserObject();
        if (selectedItem instanceof ManualForecastDialog.ManualForecastWorkflowDescriptor) {
            return selectedItem;
        }
        return null;
    }

    /**
     * Hover text for the row under the mouse: full details for a workflow leaf, the node's own
     * text for a group, and null off any row, so no tooltip shows.
     */
    private String getToolTip(MouseEvent event) {
        Point point = event.getPoint();
        int selectedRow = tree.getRowForLocation((int) point.getX(), (int) point.getY());
        if (selectedRow == -1) {
            return null;
        }
        TreePath pathForRow = tree.getPathForRow(selectedRow);
        assert pathForRow != null;
        DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) pathForRow.getLastPathComponent();
        assert defaultMutableTreeNode != null;
        Object object = defaultMutableTreeNode.getUserObject();
        if (object instanceof ManualForecastDialog.ManualForecastWorkflowDescriptor) {
            return getWorkflowInfo(((ManualForecastDialog.ManualForecastWorkflowDescriptor) object).getWorkflowDescriptor());
        }
        return defaultMutableTreeNode.toString();
    }

    /**
     * The workflow file line appears only when the file name differs from the id, and the
     * Description label is always written even when the description is empty. The scheduling
     * limits use formatters that blank out unset values.
     */
    private static String getWorkflowInfo(WorkflowDescriptor workflowDescriptor) {
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append("Id: " + workflowDescriptor.getId());
        stringBuilder.append('\n').append("Name: " + workflowDescriptor.getName());
        if (!Objects.equals(workflowDescriptor.getId(), workflowDescriptor.getWorkflowFileName())) {
            stringBuilder.append('\n').append("Workflow file: " + workflowDescriptor.getWorkflowFileName());
        }
        stringBuilder.append('\n').append("Description: ");
        if (!workflowDescriptor.getDescription().isEmpty()) {
            stringBuilder.append(workflowDescriptor.getDescription());
        }
        stringBuilder.append('\n').append(messages.getString("ManualForecastDialog.schedulingAllowed")).append(workflowDescriptor.isSchedulingAllowed());
        stringBuilder.append('\n').append(messages.getString("ManualForecastDialog.maxSchedulingTime")).append(formatTimeSpan(workflowDescriptor.getMaxSchedulingPeriod()));
        stringBuilder.append('\n').append(messages.getString("ManualForecastDialog.minRepeatTime")).append(formatTimeSpan(workflowDescriptor.getMinSchedulingInterval()));
        stringBuilder.append('\n').append(messages.getString("ManualForecastDialog.maxRuns")).append(formatNumberRuns(workflowDescriptor.getMaxNumberRuns()));
        return stringBuilder.toString();
    }

    /**
     * Long.MIN_VALUE, Long.MAX_VALUE and 0 count as not configured and print as an empty string;
     * any other span is formatted localized.
     */
    private static String formatTimeSpan(long timeSpan) {
        return (timeSpan != Long.MIN_VALUE && timeSpan != Long.MAX_VALUE && timeSpan != 0) ? TimeSpan.formatTimeSpanLocalized(timeSpan, listBuffer) : "";
    }

    /**
     * Same rule for the run limit: Integer.MIN_VALUE, Integer.MAX_VALUE and 0 print nothing, while
     * e.g. 5 prints "5".
     */
    private static String formatNumberRuns(int numberRuns) {
        return (numberRuns != Integer.MIN_VALUE && numberRuns != Integer.MAX_VALUE && numberRuns != 0) ? String.valueOf(numberRuns) : "";
    }

}
