/*
 * Provides a scrollable, single-selection Swing tree of ConfigurationNode entries for the
 * configuration management GUI. The root is a title node, and every node created here shares the
 * deleted-file map taken from the revision manager. addObject splits slash-separated names into
 * nested nodes and puts each one in order through insertSorted and the tree model, so view
 * listeners are told about each insertion. The find methods search the node structure depth-first.
 * Selection changes are passed back to the GUI.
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
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicConfigTree extends JPanel {
    private final ConfigurationNode rootConfigurationNode;
    private final DefaultTreeModel configTreeModel;
    private final JTree tree;
    /**
     * Holds the search result between findNodeWithName and the recursive findNodeProcess. The
     * field is shared, so searches must not overlap.
     */
    private ConfigurationNode foundNode = null;
    private final JScrollPane scrollPane;
    private static final Logger log = LogManager.getLogger();
    /**
     * Passed to every created node so its version list leaves out deleted versions.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList;

    public DynamicConfigTree(final ConfigurationManagementGui configurationManagementGui, final String rootNodeName, final DatabaseRevisionManager revManager) {
        super(new GridLayout(1, 0));
        deletedConfigFilesVersionList = revManager.getDeletedConfigFilesMap();
        // The root is a title node, so its version data is never queried. Its selectedRow of -1
        // means no row is chosen.
        this.rootConfigurationNode = new ConfigurationNode(rootNodeName, "", "", true, DataRelationSimpleType.ROOTNODE, "", "", "",
                ConfigFileTypeSimpleType.NONE, -1, null, false,
                deletedConfigFilesVersionList);

        this.configTreeModel = new DefaultTreeModel(rootConfigurationNode);
        configTreeModel.addTreeModelListener(new ConfigTreeModelListener());
        tree = new JTree(configTreeModel);
        tree.setEditable(false);
        tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);

        //enable tooltips for treeNode
        ToolTipManager.sharedInstance().registerComponent(tree);
        //put the tree in a scroll pane so we can see the root when as we add siblings to it
        scrollPane = new JScrollPane(tree);
        //add everything to panel
        add(scrollPane);
        // Each selection change sends the new path, or null when the selection is cleared, to the
        // GUI.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
                                          public void valueChanged(TreeSelectionEvent e) {
                                              configurationManagementGui.selectTree(tree.getSelectionPath());
                                          }
                                      }
        );
    }


    public void refresh() {
        // Resets the tree's UI delegate so it redraws with the current node data.
        tree.updateUI();
    }

    public TreePath getSelectionPath() {
        return tree.getSelectionPath();
    }

    /**
     * Expands the root so its children are shown. The selection is not changed.
     */
    public void selectRoot() {
        final ConfigurationNode root = (ConfigurationNode) configTreeModel.getRoot();
        final TreePath path = new TreePath(root.getPath());
        tree.expandPath(path);
    }

    /**
     * Returns the root ConfigurationNode
     */
    public ConfigurationNode getRootNode() {
        return rootConfigurationNode;
    }

    public void clear() {
        rootConfigurationNode.removeAllChildren();
        // removeAllChildren changes the nodes directly without events, so reload is needed to make
        // the view rebuild from the root.
        configTreeModel.reload();
    }

    public void removeNode(final ConfigurationNode node) {
        final MutableTreeNode parent = (MutableTreeNode) node.getParent();
        // removeNodeFromParent needs a parent, so nodes already detached are ignored.
        if (parent != null) {
            configTreeModel.removeNodeFromParent(node);
        }
    }

    /**
     * Scans backward from the end while the new node sorts before the previous sibling, so it
     * lands after any equal siblings. For example, inserting d into [a, c, e] starts at 3, moves
     * to 2 because d < e, stops because d is not less than c, and gives [a, c, d, e]. This relies
     * on the children already being in order.
     */
    private void insertSorted(final ConfigurationNode parentNode, final ConfigurationNode childNode) {
        int index = parentNode.getChildCount();
        while (true) {
            if (index > 0 && childNode.compareTo((ConfigurationNode) parentNode.getChildAt(index - 1)) < 0) {
                index--;
            } else {
                break;
            }
        }
        configTreeModel.insertNodeInto(childNode, parentNode, index);
    }

    /**
     * Adds a node under the given parent (or the root), creating a node for every '/' separated part of the name.
     */
    public ConfigurationNode addObject(final ConfigurationNode parent, final String newNodeName, final String subDirectoryName, final String configType, final boolean titleNode,
                                       final DataRelationSimpleType dataRelationType, final String tablename, final String columnName, final String activeVersion,
                                       final ConfigFileTypeSimpleType configFileTypeSimpleType, final int selectedRow, final boolean select,
                                       final String[] childTypes, final boolean nameContainsSpace) {

        ConfigurationNode parentNode;
        if (parent == null) {
            parentNode = rootConfigurationNode;
        } else {
            parentNode = parent;
        }
        String newNode = newNodeName;

        // For "a/b/c", the loop creates a under the parent and b under a, then c is created below
        // as the last part. Every part gets the same attributes as the leaf, and a new node is
        // created for each part without looking up existing children.
        int index = newNodeName.indexOf("/");
        ConfigurationNode childNode = null;

        while (index != -1) {
            final String splittedNode = newNode.substring(0, index);
            childNode = new ConfigurationNode(splittedNode, subDirectoryName, configType, titleNode, dataRelationType, tablename, columnName, activeVersion,
                    configFileTypeSimpleType, selectedRow, childTypes, nameContainsSpace, deletedConfigFilesVersionList);
            insertSorted(parentNode, childNode);
            newNode = newNode.substring(index + 1, newNode.length());
            index = newNode.indexOf("/");
            parentNode = childNode;
        }

        childNode = new ConfigurationNode(newNode, subDirectoryName, configType, titleNode, dataRelationType, tablename, columnName, activeVersion,
                configFileTypeSimpleType, selectedRow, childTypes, nameContainsSpace, deletedConfigFilesVersionList);
        // Only the last part of the name is returned, and it is the node that gets scrolled into
        // view.
        insertSorted(parentNode, childNode);
        //Make sure the user can see the new node.
        if (select) {
            // scrollPathToVisible also expands the ancestors of the new node.
            tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }

        return childNode;
    }


    public ConfigurationNode findNodeWithName(final String[] name) {
        // The name array is a path ending with the wanted node, matched case-insensitively.
        // Returns null when nothing matches.
        foundNode = null;
        findNodeProcess(rootConfigurationNode, name);
        return foundNode;
    }

    public ConfigurationNode findNodeWithName(final ConfigurationNode parentNode, final String[] name) {
        foundNode = null;
        findNodeProcess(parentNode, name);
        return foundNode;
    }

    public ConfigurationNode[] findSplittedNodesWithName(final String tableName, final String[] name) {
        final List<ConfigurationNode> nameList = new ArrayList<>();
        findNodesProcess(tableName, rootConfigurationNode, nameList, name);
        return nameList.toArray(new ConfigurationNode[nameList.size()]);
    }

    public JTree getTreeComponent() {
        return tree;
    }

    private void findNodeProcess(final ConfigurationNode parentNode, final String[] name) {
        final int childCount = parentNode.getChildCount();

        for (int index = 0; index < childCount; index++) {
            final ConfigurationNode childNode = (ConfigurationNode) parentNode.getChildAt(index);
            final String nodeName = childNode.toString();
            TreeNode pathNode = parentNode;
            // The last path element must match the child's name. The earlier elements are then
            // checked against the parent, grandparent and so on, which can include the root's
            // name. For example {"Regions", "Locations"} finds a "Locations" node whose parent is
            // named "regions".
            if (name.length > 0 && nodeName.equalsIgnoreCase(name[name.length - 1])) {
                boolean found = true;
                if (name.length > 1) {
                    int x = name.length - 2;
                    // If the path is longer than the node's depth, the remaining elements are not
                    // checked once the top is passed.
                    while (x >= 0 && pathNode != null) {
                        if (!pathNode.toString().equalsIgnoreCase(name[x])) {
                            found = false;
                        }
                        pathNode = pathNode.getParent();
                        x--;
                    }
                }
                if (found) {
                    foundNode = childNode;
                    break;
                }
            }
            // The search goes on into subtrees after a match at this level has stopped, so a match
            // found later in another branch replaces foundNode.
            if (!childNode.isLeaf()) {
                findNodeProcess(childNode, name);
            }
        }
    }

    private void findNodesProcess(final String tableName, final ConfigurationNode parentNode, final List<ConfigurationNode> nameList, final String[] name) {
        final int childCount = parentNode.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final ConfigurationNode childNode = (ConfigurationNode) parentNode.getChildAt(i);
            // Only the last name element is used, as a case-sensitive prefix on nodes from the
            // given table. All matches are collected in depth-first pre-order.
            if (childNode.getTableName().equals(tableName) && name.length > 0) {
                if (childNode.toString().startsWith(name[name.length - 1])) {
                    nameList.add(childNode);
                }
            }
            if (!childNode.isLeaf()) {
                findNodesProcess(tableName, childNode, nameList, name);
            }
        }
    }


    private static class ConfigTreeModelListener implements TreeModelListener {

        private static final Logger logger = LogManager.getLogger();

        @Override
        public void treeNodesChanged(final TreeModelEvent e) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getTreePath().getLastPathComponent();
            if (node == null) {
                return;
            }
            // Only the first changed child is logged. The other model events are not handled.
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(e.getChildIndices()[0]);
            logger.info("The user has finished editing the node. New value: " + child.getUserObject());
        }

        @Override
        public void treeNodesInserted(final TreeModelEvent e) {
        }

        @Override
        public void treeNodesRemoved(final TreeModelEvent e) {
        }

        @Override
        public void treeStructureChanged(final TreeModelEvent e) {
        }
    }
}
