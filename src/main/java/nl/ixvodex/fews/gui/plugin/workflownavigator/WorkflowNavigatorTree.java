/*
 * Wraps a single-selection JTree whose DefaultMutableTreeNodes carry WorkflowNavigatorTreeNode
 * user objects, inside a scroll pane with multi-line tooltips for each node and a context menu.
 * The tree starts with a model holding only a "workflows" root, and clear restores it. load swaps
 * in a caller's model, reapplies the renderer and display settings and, when the expandWorkflows
 * flag is set, expands the workflow rows. The context menu's open action gathers the config files
 * of the selected nodes and hands them to the context. getObjectWithCollectedMessages builds a
 * copy of the selected node that carries its own messages plus those gathered from its invalid
 * descendants.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class WorkflowNavigatorTree extends JPanel {
    private static final Logger log = Logger.getLogger(WorkflowNavigatorTree.class);
    /**
     * Only load reads this flag, so changing it affects the next load and not the tree already
     * shown.
     */
    private boolean expandWorkflows = false;
    private final WorkflowNavigatorContext context;
    private JScrollPane scrollPane = new JScrollPane();
    private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();

    private ActionListener openConfigFileAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            context.openConfigFiles(getSelectedConfigFileNames());
        }
    };
    private ActionListener showMessagesAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            context.showObjectMessages(getObjectWithCollectedMessages());
        }
    };

    /**
     * Computes the tooltip for the row under the mouse. Every node's user object must be a
     * WorkflowNavigatorTreeNode or the cast fails.
     */
    private JTree tree = new JTree() {
        public JToolTip createToolTip() {
            return new MultiLineToolTip();
        }

        public String getToolTipText(MouseEvent evt) {
            // Empty space below the last row returns null, so no tooltip appears.
            if (getRowForLocation(evt.getX(), evt.getY()) == -1)
                return null;
            TreePath currentPath = getPathForLocation(evt.getX(), evt.getY());
            if (currentPath == null)
                return null;
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentPath.getLastPathComponent();
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) currentNode.getUserObject();
            return userObject.getToolTipText();
        }
    };

    public WorkflowNavigatorTree(WorkflowNavigatorContext context) {
        if (context == null)
            throw new IllegalArgumentException("context== null");

        this.context = context;
        setLayout(new BorderLayout());
        initTreeContextMenu();
        initTree();

        DefaultTreeModel model = new DefaultTreeModel(createRootNode());
        tree.setModel(model);

        scrollPane.getViewport().add(tree);
        add(scrollPane, "Center");
    }

    private void initTree() {
        // Wraps whatever renderer the tree holds at this point, so the icon renderer decorates the
        // default one.
        tree.setCellRenderer(new IconTreeCellRenderer(tree.getCellRenderer()));
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setToggleClickCount(10);
        DataTipManager.get().register(tree);
        tree.setShowsRootHandles(true);
        tree.setToggleClickCount(0);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.expandRow(0);
        // A non-null tooltip text registers the tree with Swing's ToolTipManager, which is what
        // makes the overridden getToolTipText get called.
        tree.setToolTipText("");
    }

    public void setExpandWorkflows(boolean expand) {
        this.expandWorkflows = expand;
    }

    public void clear() {
        DefaultTreeModel model = new DefaultTreeModel(createRootNode());
        tree.setModel(model);
    }

    /**
     * Expansion must follow setModel because expandRow and getRowCount work on the rows of the
     * current model.
     */
    public void load(DefaultTreeModel treeModel) {
        tree.setModel(treeModel);

        tree.setCellRenderer(new IconTreeCellRenderer(tree.getCellRenderer()));
        tree.setToggleClickCount(10);
        tree.setShowsRootHandles(true);
        tree.setToggleClickCount(0);
        // Row 0 is the root, so expanding it shows its direct children.
        tree.expandRow(0);

        if (expandWorkflows)
            expandWorkflowNodes();
    }

    private void initTreeContextMenu() {
        treeContextMenu.removeAll();
        treeContextMenu.setTextPrefixedWithNumber(false);
        treeContextMenu.setInvoker(tree);
        treeContextMenu.registerAsContextMenu();
        // This action, with "ctrl O" as its key text, is the only menu entry.
        treeContextMenu.add("Open config file", "ctrl O", openConfigFileAction);
    }

    private DefaultMutableTreeNode createRootNode() {
        // The root's object and id are both "workflows" with no config file. getSelection and
        // getObjectWithCollectedMessages recognise the root through isRoot, not through these
        // values.
        WorkflowNavigatorTreeNode node = new WorkflowNavigatorTreeNode("workflows", "workflows", NavigatorObjectType.WORKFLOWS, null);
        return new DefaultMutableTreeNode(node);
    }

    /**
     * Maps each distinct config file to the custom viewer type of the first selected node that
     * refers to it. Nodes without a config file are skipped, and a file that has neither a File
     * nor readable text is logged and left out, so the map can be empty. Because the tree allows
     * only a single selection, the map holds at most one entry.
     */
    private HashMap<ConfigFile, CustomViewerType> getSelectedConfigFileNames() {
        WorkflowNavigatorTreeNode[] selectedNodes = getSelection(false);
        HashMap<ConfigFile, CustomViewerType> res = new HashMap<ConfigFile, CustomViewerType>();

        int n = selectedNodes.length;
        for (int i = 0; i < n; i++) {
            ConfigFile configFile = selectedNodes[i].getConfigFile();

            if (configFile != null && !res.containsKey(configFile)) {
                File file = configFile.getFile();
                if (file == null) {
                    // The text is read only to check that the contents are available when no File
                    // exists; the text itself is discarded.
                    String fileText = getFileText(configFile);
                    if (fileText == null) {
                        log.error("Getting config.files of the selected nodes: file=null or filetext=null for  " + configFile.getOriginalFileName());
                        continue;
                    }
                }
                res.put(configFile, selectedNodes[i].getType().getCustomViewerType());
            }
        }
        return res;
    }

    /**
     * Returns an empty array when nothing is selected. With ignoreRoot false, a selected root is
     * included.
     */
    public WorkflowNavigatorTreeNode[] getSelection(boolean ignoreRoot) {
        List<WorkflowNavigatorTreeNode> res = new ArrayList<WorkflowNavigatorTreeNode>();
        TreePath[] items = tree.getSelectionPaths();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[i].getLastPathComponent();
                // Drops a node only when it is the root and ignoreRoot is true.
                if (!treeNode.isRoot() || !ignoreRoot) {
                    WorkflowNavigatorTreeNode item = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
                    res.add(item);
                }
            }
        }
        return res.toArray(new WorkflowNavigatorTreeNode[res.size()]);
    }

    /**
     * Returns null when nothing is selected or the root is selected. Otherwise it builds a new
     * node with the same object, id, type and config file, so adding messages leaves the displayed
     * node untouched. The copy is made with the four-argument constructor, so it has no ensemble
     * id and its flags keep their defaults.
     */
    public WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {
        TreePath[] items = tree.getSelectionPaths();
        if (items != null && items.length >= 1) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[0].getLastPathComponent();
            if (treeNode.isRoot())
                return null;

            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
            WorkflowNavigatorTreeNode newUserObject = new WorkflowNavigatorTreeNode(userObject.getObject(),
                    userObject.getId(),
                    userObject.getType(),
                    userObject.getConfigFile());

            StringBuffer messages = new StringBuffer(userObject.getMessages());

            // Messages from descendants are added only when the selected node itself is invalid.
            if (!userObject.isValid())
                messages.append(collectMessages(treeNode));

            newUserObject.addMessage(messages.toString());
            return newUserObject;
        } else
            return null;
    }

    /**
     * Walks the children depth-first but descends only into invalid ones, so a valid child's
     * subtree is never searched. Each invalid child that has messages adds the header "Message
     * from  <type> 'id':" followed by its messages. For example, an invalid child m with message
     * "bad" adds its header, then "bad", then whatever m's own invalid children add.
     */
    private StringBuffer collectMessages(DefaultMutableTreeNode node) {
        StringBuffer msg = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;
            WorkflowNavigatorTreeNode workflowNode = (WorkflowNavigatorTreeNode) childNode.getUserObject();
            if (!workflowNode.isValid()) {
                if (workflowNode.getMessages().length() > 0) {
                    msg.append("Message from  " + workflowNode.getType() + " '" + workflowNode.getId() + "':\n");
                    msg.append(workflowNode.getMessages());
                }
                StringBuffer childMsg = collectMessages(childNode);
                msg.append(childMsg);
            }
        }
        return msg;
    }

    /**
     * Starts at row 1 to skip the root. getRowCount is read again on each pass, so rows uncovered
     * by expanding a workflow are also visited and nested workflows expand too.
     */
    private void expandWorkflowNodes() {
        for (int row = 1; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
            if (userObject != null && userObject.getType() == NavigatorObjectType.WORKFLOW)
                tree.expandRow(row);
        }
    }

    /**
     * Logs a DataStoreException and returns null instead of passing it on.
     */
    private static String getFileText(ConfigFile configFile) {
        String text;
        try {
            text = configFile.getText();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            text = null;
        }
        return text;
    }
}
