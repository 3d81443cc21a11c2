/*
 * Shows a tree of ConfigurationNode objects in a scroll pane and lets callers build, search and
 * prune it. setTreeRoot creates a fresh root, DefaultTreeModel and JTree each time it runs, and
 * later insertions and removals go through that model so the JTree is told about them. The
 * addObject overloads funnel into one that constructs the node and appends it under a parent,
 * defaulting to the root. Selection changes are forwarded to the ConfigurationManagementGui, and
 * name lookups walk the tree depth first, handing their result back through a shared field.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

public class DynamicConfigTree extends JPanel 
{
    /**
     * Root of the current tree; it is replaced, not reused, each time setTreeRoot runs, so nodes
     * held from before a reset belong to the old tree.
     */
    protected ConfigurationNode mRootNode;
    /**
     * Model that insertions and removals go through; its insert and remove methods fire the events
     * the JTree needs to redraw.
     */
    protected DefaultTreeModel mTreeModel;
    protected JTree mTree;
    private ConfigurationManagementGui mConfigGui;
    /**
     * Result slot for findNodeProcess; each findNodeWithName resets it to null before searching,
     * and a non-null value also stops the recursion.
     */
    private ConfigurationNode mFoundNode;
    /**
     * Kept so a later setTreeRoot can take the old scroll pane out of the panel before adding the
     * new one.
     */
    private JScrollPane mScrollPane;

    /**
     * GridLayout(1, 0) is one row with as many columns as components, so the single scroll pane
     * fills the panel.
     */
    public DynamicConfigTree(ConfigurationManagementGui configGui, String region) 
    {
        super(new GridLayout(1, 0));
        mConfigGui = configGui;
        // Dispatches to any subclass override of setTreeRoot, with firstTime true because there is
        // no scroll pane to remove yet.
        setTreeRoot(region, true);
    }
    
    public void setTreeRoot(String region, boolean firstTime)
    {
        // On the first call mScrollPane is still null, so removal is skipped; later calls drop the
        // old tree from the panel.
        if(!firstTime)
        {
            remove(mScrollPane);
        }
        int selectedRow = -1;
        String[] childTypes = null;
        // The root gets row -1, no child types, an UNTRIED state, a ROOTNODE relation and isTitle
        // true, so findTitleNode stops at it.
        mRootNode = new ConfigurationNode(region, "",  "",  true, 
        		DataRelationSimpleType.ROOTNODE, "", "", "",
        		ConfigFileTypeSimpleType.NONE, selectedRow, new ArrayList(), 
        		ValidationEnum.UNTRIED, false,childTypes, true, false);

        mTreeModel = new DefaultTreeModel(mRootNode);
        // The listener reacts only to node changes; insertions, removals and structure changes are
        // ignored.
        mTreeModel.addTreeModelListener(new MyTreeModelListener());
        mTree = new JTree(mTreeModel);
        // Editing is off, so labels change only through code.
        mTree.setEditable(false);
        mTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Single selection means getSelectionPath names at most one node, which addObject and
        // removeCurrentNode act on.
        mTree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Shows expand handles on the root's children as well as deeper nodes.
        mTree.setShowsRootHandles(true);
        // JTree shows tooltips only once registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(mTree);

        //Create the scroll pane and add the tree to it. 

        ImageIcon successIcon = new ImageIcon(getClass().getResource("icons/success.gif"));
        // Icons are read from an icons folder beside this class on the classpath and handed to the
        // renderer as pass and fail pairs for leaves, open folders and closed folders.
        ImageIcon failIcon = new ImageIcon(getClass().getResource("icons/fail.gif"));
        ImageIcon openPassIcon = new ImageIcon(getClass().getResource("icons/open_folder_pass.gif"));
        ImageIcon openFailIcon = new ImageIcon(getClass().getResource("icons/open_folder_fail.gif"));
        ImageIcon closePassIcon = new ImageIcon(getClass().getResource("icons/close_folder_pass.gif"));
        ImageIcon closeFailIcon = new ImageIcon(getClass().getResource("icons/close_folder_fail.gif"));

        mTree.setCellRenderer(new ValidationTreeCellRenderer(successIcon, failIcon, openPassIcon, openFailIcon, closePassIcon, closeFailIcon));
        mScrollPane = new JScrollPane(mTree);
        add(mScrollPane);
        // Every selection change, including a cleared selection where the path is null, is passed
        // on to the GUI.
        mTree.addTreeSelectionListener(new TreeSelectionListener() 
        {
            @Override
			public void valueChanged(TreeSelectionEvent e) 
            {
                mConfigGui.selectTree(mTree.getSelectionPath());
            }
        });        
    }
    /**
     * updateUI reinstalls the tree's UI delegate, which drops cached row sizes and repaints every
     * node, so changes made to nodes outside the model show up.
     */
    public void RenderNodes()
    {
        mTree.updateUI();
    }
    public TreePath getSelectionPath()
    {
        return mTree.getSelectionPath();
    }
    /**
     * Expands the root so its direct children are shown; the selection itself is left unchanged.
     */
    public void selectRoot()
    {
        ConfigurationNode node = (ConfigurationNode)mTreeModel.getRoot();
        TreePath tp = new TreePath(node.getPath());
        mTree.expandPath(tp);
    }
    public ConfigurationNode getRootNode()
    {
        return mRootNode;
    }
    public void clear()
    {
        // removeAllChildren on the node fires no model event, so the reload below is what makes
        // the JTree drop the old rows.
        mRootNode.removeAllChildren();
        mTreeModel.reload();
    }
    /**
     * Removes the selected node with its whole subtree; does nothing when nothing is selected.
     */
    public void removeCurrentNode() 
    {
        TreePath currentSelection = mTree.getSelectionPath();
        if (currentSelection != null) 
        {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                    (currentSelection.getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
            // The root has no parent and removeNodeFromParent rejects such a node, so the root is
            // never removed here.
            if (parent != null) 
            {
                mTreeModel.removeNodeFromParent(currentNode);
            }
        } 
    }
    /**
     * Removes a given node and its subtree; a node without a parent, such as the root or one
     * already removed, is left alone.
     */
    public void removeNode(ConfigurationNode currentNode) 
    {
        MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
        if (parent != null) 
        {
            mTreeModel.removeNodeFromParent(currentNode);
        }
    }

    /**
     * Adds under the selected node, or under the root when nothing is selected, and scrolls the
     * new node into view.
     */
    public ConfigurationNode addObject(String child, String subDir, 
    		String type, boolean isTitle, DataRelationSimpleType relationType, String tableName, 
    		String columnName, String activeVersion, ConfigFileTypeSimpleType fileType, int selectedRow, 
    		ArrayList ConfigReferences, ValidationEnum validationState, boolean isModified, String[] childTypes, 
    		boolean isValidationRequired, boolean nameContainsSpace)
    {
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = mTree.getSelectionPath();
        if (parentPath == null) 
        {
            parentNode = mRootNode;
        } 
        else 
        {
            parentNode = (DefaultMutableTreeNode) (parentPath.getLastPathComponent());
        }
        // Every node this class inserts is a ConfigurationNode, so the cast holds for a selected
        // node.
        return addObject((ConfigurationNode)parentNode,
                        child, 
                        subDir, 
                        type, 
                        isTitle, 
                        relationType, 
                        tableName, 
                        columnName, 
                        activeVersion, 
                        fileType, 
                        selectedRow,
                        ConfigReferences, 
                        validationState, 
                        isModified,
                        true, 
                        childTypes, 
                        isValidationRequired,
                        nameContainsSpace);
    }
    /**
     * Adds under the given parent, or the root when it is null, without scrolling the view.
     */
    public ConfigurationNode addObject(
			ConfigurationNode parentNode,
                        String child, 
                        String subDir,
                        String type, 
                        boolean isTitle, 
                        DataRelationSimpleType relationType, 
                        String tableName, 
                        String columnName,
                        String activeVersion, 
                        ConfigFileTypeSimpleType fileType, 
                        int selectedRow,
                        ArrayList ConfigReferences, 
                        ValidationEnum validationState, 
                        boolean isModified,
                        String[] childTypes, 
                        boolean isValidationRequired,
                        boolean nameContainsSpace)
    {
        return addObject(parentNode, 
                        child, 
                        subDir, 
                        type, 
                        isTitle, 
                        relationType, 
                        tableName, 
                        columnName, 
                        activeVersion, 
                        fileType, 
                        selectedRow,
                        ConfigReferences, 
                        validationState, 
                        isModified, 
                        false, 
                        childTypes, 
                        isValidationRequired,
                        nameContainsSpace);
    }
    
    /**
     * All additions end here; the new node starts with a file counter of zero and no cached
     * version data.
     */
    public ConfigurationNode addObject(ConfigurationNode parentNode, 
            String child,
            String subDir, 
            String type, 
            boolean isTitle, 
            DataRelationSimpleType relationType, 
            String tableName, 
            String columnName,
            String activeVersion, 
            ConfigFileTypeSimpleType fileType, 
            int selectedRow,
            ArrayList ConfigReferences, 
            ValidationEnum validationState, 
            boolean isModified, 
            boolean shouldBeVisible,
            String[] childTypes, 
            boolean isValidationRequired,
            boolean nameContainsSpace) 
    {
        ConfigurationNode childNode = 
            new ConfigurationNode(child,
            							subDir,
										type, 
										isTitle, 
										relationType, 
										tableName, 
										columnName, 
										activeVersion, 
										fileType, 
										selectedRow, 
										ConfigReferences, 
										validationState, 
										isModified, 
										childTypes, 
										isValidationRequired,
										nameContainsSpace);


        // A null parent falls back to the root, so callers can add top level items without
        // fetching it.
        if (parentNode == null) 
        {
            parentNode = mRootNode;
        }
        // Appending at index getChildCount keeps children in insertion order, and inserting
        // through the model fires treeNodesInserted so the JTree shows the node.
        mTreeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());

        //Make sure the user can see the lovely new node.
        if (shouldBeVisible) 
        {
            // scrollPathToVisible also expands the parents, so a node added deep in a collapsed
            // branch becomes visible.
            mTree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        return childNode;
    }
    
    /**
     * Searches everything below the root for the first node whose name matches ignoring case; the
     * root itself is not compared, and null is returned when none matches.
     */
    public ConfigurationNode findNodeWithName(String requiredConfigName)
    {
    	mFoundNode = null;
    	findNodeProcess(mRootNode,requiredConfigName);
    	
    	return mFoundNode;
    }
    /**
     * Same search limited to the descendants of parentNode, which is not compared itself.
     */
    public ConfigurationNode findNodeWithName(ConfigurationNode parentNode, String requiredConfigName)
    {
    	mFoundNode = null;
    	findNodeProcess(parentNode,requiredConfigName);
    	
    	return mFoundNode;
    }

	public JTree getTreeComponent()
	{
		return mTree;
	}
    
    /**
     * Pre-order depth first: each child is compared before its subtree is searched and children
     * are visited in index order, so with nodes named config and CONFIG the one in the earlier
     * sibling's branch wins.
     */
    private void findNodeProcess(ConfigurationNode parentNode, String requiredConfigName)
    {
    	int nChilds = parentNode.getChildCount();
    	for(int i=0;i<nChilds;i++)
    	{
            ConfigurationNode curNode = 
            	(ConfigurationNode) parentNode.getChildAt(i);
            
            // toString of a DefaultMutableTreeNode gives its user object's string, here the name
            // passed to the constructor.
            String currentNodeName = curNode.toString();
            if(currentNodeName.equalsIgnoreCase(requiredConfigName))
            {
            	mFoundNode = curNode;
            	return;
            }
            // Leaves are not descended into; once a subtree search sets mFoundNode, the loops end
            // at every level.
            if(!curNode.isLeaf())
            {
            	findNodeProcess(curNode,requiredConfigName);
            	if(mFoundNode != null)
            		return;
            }
    	}
    }

    /**
     * Only treeNodesChanged does anything: it prints the first changed child's value to standard
     * output.
     */
    class MyTreeModelListener implements TreeModelListener 
    {
        @Override
        public void treeNodesChanged(TreeModelEvent e) 
        {
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode) (e.getTreePath().getLastPathComponent());
            if (node == null)
            {
                return;
            }

            // Change events carry the parent's path plus child indices, so the changed node is
            // looked up under the path's last component.
            int index = e.getChildIndices()[0];
            node = (DefaultMutableTreeNode) (node.getChildAt(index));

            System.out.println("The user has finished editing the node.");
            System.out.println("New value: " + node.getUserObject());
        }
        @Override
        public void treeNodesInserted(TreeModelEvent e) 
        {
        }
        @Override
        public void treeNodesRemoved(TreeModelEvent e) 
        {
        }
        @Override
        public void treeStructureChanged(TreeModelEvent e) 
        {
        }
    }
}
