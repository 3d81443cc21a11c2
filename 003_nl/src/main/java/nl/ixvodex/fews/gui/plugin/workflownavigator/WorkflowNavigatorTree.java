package nl.ixvodex.fews.gui.plugin.workflownavigator;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * JPanel implementation which corresponds to a JTree in wich a list of (workflow) objects is shown.
 * The config files of the nodes can be opened from a context menu ('Open config file').
 * Accessors and mutators are provided for the tree structure.
 */
public class WorkflowNavigatorTree extends JPanel {
    /**
     * Swing tree panel that lists workflow objects. Each model node is a DefaultMutableTreeNode
     * whose user object is a WorkflowNavigatorTreeNode, and the casts below depend on that.
     */
    private static final Logger log = LogManager.getLogger();
    private boolean expandWorkflows = false;
    private final WorkflowNavigatorContext context;
    private JScrollPane scrollPane = new JScrollPane();
    private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();
    private ActionListener openConfigFileAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            context.openConfigFiles(getSelectedConfigFileNames());
        }
    };
    private ActionListener showMessagesAction = new ActionListener() { // todo implement in menu?
        public void actionPerformed(ActionEvent e) {
            context.showObjectMessages(getObjectWithCollectedMessages());
        }
    };
    /**
     * Tooltips come from the node under the mouse. MultiLineToolTip lets the newline added by
     * WorkflowNavigatorTreeNode.getToolTipText show as a second line.
     */
    private JTree tree = new JTree() {
        public JToolTip createToolTip() {
            return new MultiLineToolTip();
        }

        public String getToolTipText(MouseEvent event) { // creates a text in the tool tip for a node (used if the tool tip is invoked)
            // -1 means the pointer is not over any row, for example below the last row. Returning
            // null then shows no tooltip.
            if (getRowForLocation(event.getX(), event.getY()) == -1) {
                return null;
            }
            TreePath path = getPathForLocation(event.getX(), event.getY());
            if (path == null) {
                return null;
            }
            // A ClassCastException is thrown if any node's user object is not a
            // WorkflowNavigatorTreeNode.
            return ((WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getToolTipText();
        }
    };

    /**
     * Constructor. Sets an XDuke tree, popupmenu, key listener (for the KeyBoardAction) and increment search for the tree.
     * Creates the initial model. Override at convenience.
     */
    public WorkflowNavigatorTree(WorkflowNavigatorContext context) {
        // The menu actions call context later, so a null is rejected here rather than on the first
        // click.
        if (context == null) throw new IllegalArgumentException("context== null");
        this.context = context;
        setLayout(new BorderLayout());
        // The tree field initializer has already run, so the menu can be bound to the tree before
        // the tree is configured.
        initTreeContextMenu();
        initTree();
        //set model
        DefaultTreeModel model = new DefaultTreeModel(createRootNode());
        tree.setModel(model);
        scrollPane.getViewport().add(tree);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Initialize the tree, set xDuke tree structure, tree cell renderer and the margin between a node and its leave.
     */
    private void initTree() {
        tree.setCellRenderer(new IconTreeCellRenderer(new FixedTreeCellRenderer())); //xduke
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setToggleClickCount(10); //xduke
        DataTipManager.get().register(tree); // xduke // Add functionality for data tooltips
        JTreeUtils.initRowHeight(tree); //utils
        tree.setShowsRootHandles(true);
        // This overrides the value 10 set above, so 0 is in effect: clicking a row never toggles
        // it, and only the root handles expand or collapse.
        tree.setToggleClickCount(0);
        // getSelection and getObjectWithCollectedMessages therefore see at most one path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); //only allows to select 1 item
        // Fix root row
	    tree.expandRow(0);
        // A non-null tooltip text registers the tree with the ToolTipManager, which is what makes
        // getToolTipText(MouseEvent) get called.
        tree.setToolTipText("");
    }

    /**
     * sets wether WF's should be opened (when the tree loads)
     * @param expand boolean
     */
    public void setExpandWorkflows(boolean expand){
        // This takes effect only at the next load(). clear() ignores it.
        this.expandWorkflows = expand;
    }

    /**
     * creates an empty model
     */
    public void clear() {
        // The new model holds only a fresh 'workflows' root. The previous model is dropped.
        DefaultTreeModel model = new DefaultTreeModel(createRootNode());
        tree.setModel(model);
    }

    /**
     * Load the tree with the give model.
	 * Override at convenience.
     *
     * @param model the model to load
     */
    public void load(DefaultTreeModel model) {
        //set model
        tree.setModel(model);
        //initialize tree
        tree.setCellRenderer(new IconTreeCellRenderer(new FixedTreeCellRenderer()));
        tree.setToggleClickCount(10);
        JTreeUtils.initRowHeight(tree);
        tree.setShowsRootHandles(true);
        tree.setToggleClickCount(0);
        // Fix root row
	    tree.expandRow(0);
        if (expandWorkflows) {
            expandWorkflowNodes();
        }
    }

    /**
     * Sets initial menu for the TreeNode.
     * Also adds the context menu.
     */
    private void initTreeContextMenu() {
        // Clearing first keeps a repeated call from adding 'Open config file' twice.
        treeContextMenu.removeAll();
        treeContextMenu.setTextPrefixedWithNumber(false);
        treeContextMenu.setInvoker(tree);
        treeContextMenu.registerAsContextMenu();
        treeContextMenu.add("Open config file", KeyStrokes.CTRL_O, openConfigFileAction);
    }

    /**
     * Creates a root node for a DefaultMutableTreeNode based on the WorkFlowNavigatorTreeNode object.
     *
     * @return the DefaultMutableTreeNode using a WorkFlowNavigatorTreeNode as object and "workflows" as text/name.
     */
    private DefaultMutableTreeNode createRootNode() { // called by the constructor of this class and clear()
        // The root has no config file, so getSelectedConfigFileNames skips it even when it is
        // selected.
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(
            "workflows", "workflows", NavigatorObjectType.WORKFLOWS, null, tree.getFont());
        return new SmallMutableTreeNode(treeNode);
    }

    /**
     * returns a HashMap of the selected config.files (never null, can be empty)
     * Is currently only used to open files
     *
     * @return a hashmap of selected config.files
     */
    private HashMap<ConfigFile, CustomViewerType> getSelectedConfigFileNames() {
        // The root is included here and is filtered out by the null config file check below.
        WorkflowNavigatorTreeNode[] sel = getSelection(false);
        HashMap<ConfigFile, CustomViewerType> configFiles = new HashMap<ConfigFile, CustomViewerType>();
        for (int i = 0, selLength = sel.length; i < selLength; i++) {
            ConfigFile file = sel[i].getConfigFile(); // getConfigFile(); returns the file of the selected node
            // When several selected nodes share one file, the viewer type of the first such node
            // is kept.
            if (file != null && !configFiles.containsKey(file)) {
                // The file is accepted if it has a local file or its text can be read. getFileText
                // returns null, after logging, when reading fails.
                if (file.getFile() != null || getFileText(file) != null) {
                    configFiles.put(file, sel[i].getType().getCustomViewerType()); // todo check use of CustomViewerType
                } else {
                    log.error("Getting config.files of the selected nodes: file=null or filetext=null for  "
                        + file.getOriginalFileName());
                }

            }
        }
        return configFiles;
    }

    /**
     * Get all selected nodes from the treemodel.
     * @param excludeRoot whether the root node should be left out
     * @return the nodes that are currently selected.
     */
    public WorkflowNavigatorTreeNode[] getSelection(boolean excludeRoot) {
        // Get selection
        List<WorkflowNavigatorTreeNode> nodes = new ArrayList<WorkflowNavigatorTreeNode>();
        // This is null when nothing is selected.
        TreePath[] paths = tree.getSelectionPaths();
        // If selection not empty add nodes to nodes
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                TreePath path = paths[i]; //gets a path
                DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) path.getLastPathComponent(); //gets the last node which is selected
                // The root is added unless excludeRoot is true. Every other selected node is
                // always added.
                if (!mutableNode.isRoot() || !excludeRoot) {
                    nodes.add((WorkflowNavigatorTreeNode) mutableNode.getUserObject());
                }
            }
        }
        // Return selection as array
        return (WorkflowNavigatorTreeNode[]) nodes.toArray(new WorkflowNavigatorTreeNode[nodes.size()]);
    }


    /**
     *  Get the selected tree node with all messages collected from its
     *  descendants of the invalid objects. The collected messages are
     *  set in addMessage() of clone of the selected tree node.
     *
     * @return the selected WorkflowNavigatorTreeNode which can contain
     * some collected messages of its descendants. If none of the
     * descendants contains invalid objects then the message in the
     * WorkflowNavigatorTreeNode is empty. If no node is selected then
     * it returns null.
     */
    public WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {
        TreePath[] paths = tree.getSelectionPaths();
        // This returns null when nothing is selected. Only the first selected path is used.
        if (paths == null || paths.length < 1) return null;
        DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
        if (mutableNode.isRoot()) return null;
        WorkflowNavigatorTreeNode selectedNode = 
            (WorkflowNavigatorTreeNode) mutableNode.getUserObject();
        // A copy is returned so the collected messages are never added to the node shown in the
        // tree. The copy keeps object, id, type and config file only. Validity, type name and
        // ensemble selection take their defaults.
        WorkflowNavigatorTreeNode node = new WorkflowNavigatorTreeNode(selectedNode.getObject(), 
                                                               selectedNode.getId(),
                                                               selectedNode.getType(),
                                                               selectedNode.getConfigFile(),
                                                               tree.getFont());
        StringBuffer messages = new StringBuffer(selectedNode.getMessages());
        // Descendant messages are gathered only when the selected node itself is invalid.
        if(!selectedNode.isValid()){
            messages.append(collectMessages(mutableNode));
        }
        node.addMessage(messages.toString());
        return node;
    }

    /**
     * Collects recursively all messages of the invalid descendants of the given DefaultMutableTreeNode.
     * @param node
     * @return messages of descendants
     */
    private StringBuffer collectMessages(DefaultMutableTreeNode node) {
        StringBuffer messages = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            WorkflowNavigatorTreeNode navigatorNode = (WorkflowNavigatorTreeNode)child.getUserObject();
            // The walk descends only through invalid children. An invalid node below a valid child
            // is never reached.
            if (!navigatorNode.isValid()) {
                if(navigatorNode.getMessages().length() > 0){
                    // The header is written only for a child that has its own message. Its invalid
                    // descendants are still visited.
                    messages.append("Message from  " + navigatorNode.getType() + " '" 
                                              + navigatorNode.getId() + "':\n");
                    messages.append(navigatorNode.getMessages());
                }
                messages.append(collectMessages(child));
            }
        }
        return messages;
    }

    /**
     * Expands all nodes of type Workflow.
     */
    private void expandWorkflowNodes() {
        // Row count is re-read on each pass because expanding row i inserts rows after it. Those
        // new rows are visited too, so nested workflows are expanded as well.
        int i = 1; // skip workflows root
        while (i < tree.getRowCount()) {
            TreePath treePath = tree.getPathForRow(i);
            DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            Object o = mutableNode.getUserObject();
            WorkflowNavigatorTreeNode treeNode = (WorkflowNavigatorTreeNode) o;
            if (treeNode != null && treeNode.getType() == NavigatorObjectType.WORKFLOW) {
                tree.expandRow(i);
            }
            i++;
        }
    }

    /**
     * get from a file the text
     *
     * @param file ConfigFile
     * @return String
     */
    private static String getFileText(ConfigFile file) {
        // Returns null when the text cannot be read, after logging the DataStoreException.
        String fileText = null;
        try {
            fileText = file.getText();
        } catch (DataStoreException e) {
            log.error(e);
            fileText = null;
        }
        return fileText;
    }
}
