/*
 * Swing panel holding a JTree over a DefaultTreeModel whose root is a title ConfigurationNode;
 * single selections are forwarded to the ConfigurationManagementGui. addObject splits
 * slash-separated names into a chain of nodes and inserts each one in sorted position among its
 * siblings. Every insert and removal goes through the model so the JTree receives the events.
 * Lookups walk the tree depth-first: findNodeWithName returns the first node whose name and
 * nearest ancestors match a path without case, and findSplittedNodesWithName collects every node
 * of a table whose name starts with a prefix. The revision manager's deleted-files map is handed
 * to every node created.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.view.ValidationTreeCellRenderer;
import nl.ixvodex.util.CompoundKey;

import org.apache.log4j.Logger;

/**
 * This class creates a dynamic config tree to be displayed in the left pane.
 */
public class DynamicConfigTree extends JPanel
{
    private static final Logger log = Logger.getLogger(DynamicConfigTree.class);
    private final ConfigurationNode rootConfigurationNode;
    private final DefaultTreeModel configTreeModel;
    private final JTree tree;
    /**
     * Result slot shared by the single-node searches; each search resets it to null, and the
     * recursion stops as soon as it is set.
     */
    private ConfigurationNode foundNode = null;
    private final JScrollPane scrollPane;
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList;

    public DynamicConfigTree(final ConfigurationManagementGui configurationManagementGui, String rootName, DatabaseRevisionManager revisionManager)
    {
        super(new GridLayout(1, 0));

        //Create a tree that will allow one selection at a time:
        deletedConfigFilesVersionList = revisionManager.getDeletedConfigFilesMap();
        // The root is a title node of type ROOTNODE with selected row -1, so findTitleNode on any
        // node attached beneath it finds at least this node.
        rootConfigurationNode = new ConfigurationNode(rootName, "", "" ,true, DataRelationSimpleType.ROOTNODE,
            "", "", "", ConfigFileTypeSimpleType.NONE, -1, new ArrayList<ConfigValidationRef>(),
            ValidationState.UNVALIDATED, null, true, false, deletedConfigFilesVersionList);

        //Tree model to add all the nodes to the tree
        configTreeModel = new DefaultTreeModel(rootConfigurationNode);
        // The listener only logs edits; the tree itself is not editable.
        configTreeModel.addTreeModelListener(new ConfigTreeModelListener());
        tree = new JTree(configTreeModel);
        tree.setEditable(false);

        //add an empty border around the edges (top,left,bottom,right)
        tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //set single selection mode
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        //let's the tree show handles
        tree.setShowsRootHandles(true);

        tree.setCellRenderer(new ValidationTreeCellRenderer());

        //This line is needed to display tooltips
        ToolTipManager.sharedInstance().registerComponent(tree);

        //Create the scroll pane and add the tree to it.
        scrollPane = new JScrollPane(tree);
        //Add the scroll pane to this panel.
        add(scrollPane);

        //Register a listener for events
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // The path is null when the selection is cleared, and it is passed on as is.
                configurationManagementGui.selectTree(tree.getSelectionPath());
            }
        });
    }

    /**
     * Force the tree to re-render
     */
    public void refresh()
    {
        tree.updateUI();
    }

    /**
     * Get the currently selected TreePath
     *
     * @return currently selected TreePath.
     */
    public TreePath getSelectionPath()
    {
        return tree.getSelectionPath();
    }

    /**
     * Only expands the root path; the selection is left unchanged.
     */
    public void selectRoot()
    {
        ConfigurationNode node = (ConfigurationNode)configTreeModel.getRoot();
        TreePath path = new TreePath(node.getPath());
        tree.expandPath(path);
    }

    public ConfigurationNode getRootNode()
    {
        return rootConfigurationNode;
    }

    public void clear()
    {
        rootConfigurationNode.removeAllChildren();
        // Children are removed on the node directly, which fires no model events, so reload tells
        // the JTree the structure changed.
        configTreeModel.reload();
    }

    /**
     * Remove the given node from its parent.
     */
    public void removeNode(ConfigurationNode node)
    {
        // A node without a parent (the root or an already detached node) is ignored, since
        // removeNodeFromParent rejects such nodes.
        final MutableTreeNode parent = (MutableTreeNode)node.getParent();
        if (parent != null)
        {
            configTreeModel.removeNodeFromParent(node);
        }
    }

    /**
     * Scans from the last sibling backwards past every sibling that sorts after the new node, so
     * the new node lands after any equal siblings. For siblings a, c, e and new d: e sorts after d
     * (continue), c does not (break at i = 2), which gives a, c, d, e. This requires the siblings
     * to be sorted already.
     */
    private void insertSorted(final ConfigurationNode parentNode, final ConfigurationNode newNode)
    {
        int i, n = parentNode.getChildCount();
        for (i = n; i > 0; i--)
        {
            final ConfigurationNode otherNode = (ConfigurationNode)parentNode.getChildAt(i - 1);
            if (newNode.compareTo(otherNode) < 0)
            {
                continue;
            }

            break;
        }

        configTreeModel.insertNodeInto(newNode, parentNode, i);
    }

    public ConfigurationNode addObject(ConfigurationNode parentNode, String child, String subdirectory, String configType,
        boolean childTitleNode, DataRelationSimpleType dataRelationSimpleType, String tableName, String columnName,
        String activeVersion, ConfigFileTypeSimpleType configFileTypeSimpleType, int selectedRow, List<ConfigValidationRef> configRefs,
        ValidationState validationState, boolean scrollToVisible, String[] childTypes, boolean validationRequired, final boolean nameContainsSpace)
    {
        ConfigurationNode childNode;
        // A null parent means the node is added under the root.
        if (parentNode == null)
        {
            parentNode = rootConfigurationNode;
        }

        // For "a/b/c.xml", node a is created under the parent, b under a, and c.xml under b, all
        // sharing the same metadata, and the c.xml node is returned. Each call creates new nodes
        // for every segment; an existing sibling with the same name is not reused.
        int seperator = child.indexOf("/");

        childNode = null;
        while (seperator != -1)
        {
            String newChild = child.substring(0, seperator);
            childNode = new ConfigurationNode(newChild, subdirectory, configType, childTitleNode, dataRelationSimpleType,
                tableName, columnName, activeVersion, configFileTypeSimpleType, selectedRow,
                configRefs, validationState, childTypes, validationRequired, nameContainsSpace, deletedConfigFilesVersionList);

            insertSorted(parentNode, childNode);

            //Look for the next seperator in the string
            child = child.substring(seperator + 1, child.length());
            seperator = child.indexOf("/");

            // Descend so the next segment goes under the node just created.
            parentNode = childNode;
        }

        childNode = new ConfigurationNode(child, subdirectory, configType, childTitleNode, dataRelationSimpleType,
            tableName, columnName, activeVersion, configFileTypeSimpleType, selectedRow,
            configRefs, validationState, childTypes, validationRequired, nameContainsSpace, deletedConfigFilesVersionList);

        insertSorted(parentNode, childNode);

        //Make sure the user can see the selection (if required)
        if (scrollToVisible)
        {
            // scrollPathToVisible also expands the collapsed ancestors of the new node.
            tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }

        return childNode;
    }

    /**
     * nodeName is a path whose last element is the wanted node's name and whose earlier elements
     * are its ancestors' names, nearest ancestor last; the first match in depth-first order from
     * the root wins.
     */
    public ConfigurationNode findNodeWithName(String[] nodeName)
    {
        foundNode = null;
        DefaultMutableTreeNode currentSourceTreeNode = rootConfigurationNode;
        findNodeProcess(currentSourceTreeNode, nodeName);

        return foundNode;
    }

    public ConfigurationNode findNodeWithName(ConfigurationNode startNode, String[] nodeName)
    {
        foundNode = null;
        findNodeProcess((DefaultMutableTreeNode)startNode, nodeName);

        return foundNode;
    }

    public ConfigurationNode[] findSplittedNodesWithName(String namespace, String[] nodeName)
    {
        List<ConfigurationNode> foundNodes = new ArrayList<ConfigurationNode>();
        DefaultMutableTreeNode currentSourceTreeNode = rootConfigurationNode;
        findNodesProcess(namespace, currentSourceTreeNode, foundNodes, nodeName);

        return foundNodes.toArray(new ConfigurationNode[foundNodes.size()]);
    }

    public JTree getTreeComponent()
    {
        return tree;
    }

    /**
     * For a child whose name equals the last element (case ignored), the earlier elements are
     * compared upward: nodeName[len-2] with the parent, nodeName[len-3] with the grandparent, and
     * so on. Only as many ancestors as names given are checked, and the root counts as one. For
     * example, {"Modules","x.xml"} matches any x.xml whose parent is Modules, at any depth. If
     * more names are given than there are ancestors, the walk stops at null and the extra leading
     * names are ignored.
     */
    private void findNodeProcess(DefaultMutableTreeNode currentSourceTreeNode, String[] nodeName)
    {
        int count = currentSourceTreeNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            ConfigurationNode childNode = (ConfigurationNode)currentSourceTreeNode.getChildAt(i);
            String name = childNode.toString();
            TreeNode temp = currentSourceTreeNode;
            if (nodeName.length > 0 &&
                name.equalsIgnoreCase(nodeName[nodeName.length - 1]))
            {
                boolean check = true;
                if (nodeName.length > 1)
                {
                    for (int p = nodeName.length - 2; p >= 0 && temp != null; p--, temp = temp
                        .getParent())
                    {
                        if (!temp.toString().equalsIgnoreCase(nodeName[p]))
                        {
                            check = false;
                        }
                    }
                }

                if (check)
                {
                    foundNode = childNode;
                    return;
                }
            }
            // Recurses only into non-leaf children, and returns at once when the deeper call has
            // set foundNode.
            if (!childNode.isLeaf())
            {
                findNodeProcess(childNode, nodeName);
                if (foundNode != null)
                {
                    return;
                }
            }
        }
    }

    /**
     * Collects every descendant, not just the first, whose table name equals namespace and whose
     * name starts with the last element of nodeName; the match is case-sensitive and the earlier
     * elements are not used.
     */
    private void findNodesProcess(String namespace, DefaultMutableTreeNode currentSourceTreeNode, List<ConfigurationNode> foundNodes, String[] nodeName)
    {
        int count = currentSourceTreeNode.getChildCount();

        for (int i = 0; i < count; i++)
        {
            ConfigurationNode childNode = (ConfigurationNode)currentSourceTreeNode.getChildAt(i);
            String name = childNode.toString();
            if (childNode.getTableName().equals(namespace) &&
                nodeName.length > 0 && name.startsWith(nodeName[nodeName.length - 1]))
            {
                foundNodes.add(childNode);
            }
            if (!childNode.isLeaf())
            {
                findNodesProcess(namespace, childNode, foundNodes, nodeName);
            }
        }
    }

    private static class ConfigTreeModelListener implements TreeModelListener
    {
        private static final Logger logger = Logger.getLogger(ConfigTreeModelListener.class);

        public void treeNodesChanged(TreeModelEvent e)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
            if (node == null)
            {
                return;
            }

            //Normally, only one child is changed.
            int index = e.getChildIndices()[0];
            node = (DefaultMutableTreeNode)node.getChildAt(index);

            logger.info("The user has finished editing the node. New value: " + node.getUserObject());
        }

        public void treeNodesInserted(TreeModelEvent e) {}

        public void treeNodesRemoved(TreeModelEvent e) {}

        public void treeStructureChanged(TreeModelEvent e) {}
    }
}
