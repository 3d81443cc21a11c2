package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.LinkedHashMap;

import javax.swing.tree.TreePath;

import nl.ixvodex.util.swing.jtreetable.AbstractTreeTableModel;
import nl.ixvodex.util.swing.jtreetable.TreeTableModel;

/**
 * Tree-table model with three levels: the root wraps a LinkedHashMap, its children wrap
 * ThresholdOverviewLocationSet values, and their children wrap ThresholdOverviewLocation leaves.
 * Column 0 is the tree column; every other column shows the node's crossing.
 */
public class TableModelTab1 extends AbstractTreeTableModel {

	public static final Integer ZERO = new Integer(0);
	protected boolean isValid;
	protected FileNode reloadNode = null;
	int reloadCount = 0;
	protected boolean descendLinks = false;
	private String[] columnNames;


	/**
	 * Constructor.
	 * Sets the root node built from the given map.
	 *
	 * @param theFileMap the map with the location sets
	 * @param columnNames the names of the columns
	 */
	public TableModelTab1(LinkedHashMap theFileMap, String[] columnNames) {
		this.isValid = true;
		this.columnNames = columnNames;
		// Only the root is created here. Its children stay null until reload() or reloadChildren()
		// builds them.
		root = new FileNode(theFileMap);
	}


	// Tree methods
	/**
	 * Returns the number of child items of a node.
	 *
	 * @param node the node for which we want the number of children.
	 * @return the number of children node has.
	 */
	public int getChildCount(Object node) {
		Object[] children = getChildren(node);
		// A node whose children were never loaded reports zero children rather than failing.
		return (children == null) ? 0 : children.length;
	}


	/**
	 * Returns the indicated child of the given node.
	 *
	 * @param node the node of which we ask for the child.
	 * @param i the index of the child which we ask for.
	 * @return the indicated child.
	 */
	public Object getChild(Object node, int i) {
		// The node's children must already be loaded; while they are still null this throws a
		// NullPointerException.
		return getChildren(node)[i];
	}


    /**
     * Determines if a node is a leaf or not.
     *
     * @param node the node of interest.
     * @return      true if the node has no children, false if the node can have
     *              children.
     */
	public boolean isLeaf(Object node) {
		// The leaf flag is fixed when the node is built, so only locations are leaves. A set with
		// no entries still counts as a non-leaf.
		return ((FileNode)node).isLeaf();
	}


	/**
	 * Returns the number of columns.
	 *
	 * @return the number of columns.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}


	/**
	 * Returns the name of the column with the given index.
	 *
	 * @param column the index of the column.
	 * @return the name of  the column.
	 */
	public String getColumnName(int column) {
        return columnNames[column];
	}


	/**
	 * Returns the specified subtype of the object contained in the indicated
	 * cell.
	 *
	 * @param column the index of the column.
	 * @return the indicated subtype of the object.
	 */
	public Class getColumnClass(int column) {
		// Column 0 reports TreeTableModel.class so the tree table draws the tree in that column.
		return (column==0) ? TreeTableModel.class : String.class;
	}


    /**
     * Returns the object at coordinates (nodeIndex, columnIndex).
     *
     * @param node the "row" in the treeTable for which we want the object.
     * @param column the column in the treeTable for which we want the object.
     * @return the indicated object.
     */
    public Object getValueAt(Object node, int column) {
        FileNode fNode = (FileNode) node;

		try {
			switch (column) {
			case 0:
				return fNode.getName();
			default:

				// Every column after 0 returns the same crossing object. It is null for the root
				// node.
				return fNode.getCrossing();
			}
		}
		catch (SecurityException se) {}

        return null;
	}


    public void setValueAt(Object theNode, Object value, int theColumn) {
        // Cells are not editable.
    }


	/**
	 * For internal use only.
	 * Get the name of the node at hand.
	 * @param node The node of interest whose name is wanted
	 * @return The name of the node.
	 */
	public String getNodeName(Object node) {
		return ((FileNode)node).getName();
	}

	/**
	 * Get the ids of the children of a node, or the id of the node itself
	 * when it has no children.
	 * 
	 * @param node The node of which we want the ids.
	 * @return A string[] with all id's
	 */
	public String[] getNodesIds(Object node) {

		FileNode fNode = (FileNode)node;
		FileNode[] children = fNode.getChildren();
		String[] ids;

		// Null children means they were never loaded, so the node's own id is returned. Loaded but
		// empty children give an empty array instead.
		if (children!=null) {
			ids = new String[children.length];
			for (int i = 0; i < children.length; i++) {
				ids[i] = children[i].id;
			}
		} else {
			ids = new String[1];
			ids[0] = fNode.id;
		}
		return ids;
	}
	
	
	/**
	 * For internal use only.
	 * Set a node to expanded or unexpanded.
	 *
	 * @param node the node thta we want to expand/collapse.
	 * @param expanded boolean whether to expand or collapse.
	 */
	public void setNodeExpanded(Object node, boolean expanded) {
		((FileNode)node).setDisplayText(!expanded);
	}


	/**
	 * Reload the model.
	 */
	public void reload() {
		reloadChildren(super.getRoot());
	}


	/**
	 * Reload the model, starting from the indicated node.
	 *
	 * @param node the node that should act as the root.
	 */
	public void reloadChildren(Object node) {
		// reloadCount is changed under the model's lock. FileNodeLoader.run decrements it and
		// calls notifyAll, so anyone waiting on the model can tell when reloads have finished.
		synchronized(this) {
			reloadCount++;
		}
		// The loader's constructor already replaces and announces the node's direct children.
		// run() then fills in the deeper levels on the calling thread.
		FileNodeLoader nl = new FileNodeLoader((FileNode)node);
		nl.run();
	}


	// The path of a node is its name
	public String getPath(Object node) { return ((FileNode)node).getName(); }
	protected Object getFile(Object node) { return ((FileNode)node).getFile(); }
	protected Object[] getChildren(Object node) { return ((FileNode)node).getChildren(); }




	/**
	 * One zero-length array is shared by every node that has no child data.
	 */
	protected static FileNode[] emptyChildren = new FileNode[0];


	//Key Node Class contains all information of a Key in the HashMap
	class FileNode {
		/**
		 * This holds the root's LinkedHashMap, a ThresholdOverviewLocationSet, or a
		 * ThresholdOverviewLocation.
		 */
		protected Object file;
		private FileNode parent;
		protected FileNode[] children = null;
		protected String id;
		protected String name;
		protected boolean leaf;
		protected boolean isLink;
		protected ThresholdOverviewTabRowData crossing = null;

		protected FileNode(Object file) { this(null, file); }
		protected FileNode(FileNode parent, Object file) {
			this.parent = parent;
			this.file = file;

			// Any object that is neither a map nor a set is cast to ThresholdOverviewLocation, so
			// any other type throws ClassCastException. The root always gets the id and name
			// "allSets" and has no crossing.
			if(file instanceof LinkedHashMap)
			{
	            this.id = "allSets";
	            this.name = "allSets";
			    this.leaf = false;
			}
			else if(file instanceof ThresholdOverviewLocationSet)
			{
			    ThresholdOverviewLocationSet thresholdOverviewLocationSet
			        = (ThresholdOverviewLocationSet)file;

			    this.id = thresholdOverviewLocationSet.getId();
			    this.name = thresholdOverviewLocationSet.getName();
			    this.crossing = thresholdOverviewLocationSet.getCrossing();
				// A null or blank name falls back to the id.
				if (name==null || name.trim().isEmpty()) {
					name = id;
				}
			    this.leaf = false;
			}
			else
			{
			    ThresholdOverviewLocation thresholdOverviewLocation
			        = (ThresholdOverviewLocation)file;

			    this.id = thresholdOverviewLocation.getId();
			    this.name = thresholdOverviewLocation.getName();
			    this.crossing = thresholdOverviewLocation.getCrossing();
				if (name==null || name.trim().isEmpty()) 
					name = id;
			    this.leaf = true;
			}
			// isLink is never set to true here, so the descendLinks checks never stop a descent.
			this.isLink = false;
		}

		/**
		 * Returns true for anything that is neither a map nor a set, which means for location
		 * leaves.
		 */
		protected boolean isFile(Object f) {
	        if(f instanceof LinkedHashMap)
	        {
	            return false;
	        }
	        if(f instanceof ThresholdOverviewLocationSet)
	        {
	            return false;
	        }
	        return true;
	    }
		public String toString() { return name;	}
		public Object getFile() { return file; }
		public String getName() { return name; }
		public ThresholdOverviewTabRowData getCrossing() { return crossing; }
		public void setDisplayText(boolean setNull) {
			if (crossing!=null) this.crossing.setDisplayText(setNull);
		}
		public FileNode getParent() { return parent; }
		public boolean isLeaf() { return leaf; }
		protected FileNode[] getChildren() { return children; }
		/**
		 * Builds the whole subtree below this node, working from the last child to the first.
		 * Children are assigned directly, so no tree events are fired. Thread.yield between
		 * siblings lets other threads run during long loads.
		 */
		protected void loadChildren() {
			children = createChildren();
			for (int i = children.length-1; i >= 0; i--) {
				Thread.yield();
				if(!children[i].leaf && (descendLinks || !children[i].isLink)  ) {
					children[i].loadChildren();
				}
				// Setting i to 0 makes the next decrement end the loop. Siblings not reached yet
				// keep null children.
				if  (!isValid) i = 0;
			}
		}

		/**
		 * A set yields its entries in order and a map yields its values in insertion order.
		 * Anything else, meaning a location, yields null.
		 */
		protected Object[] getChildrenNodes(Object theNode) {
			Object[] children = null;

			if(theNode instanceof ThresholdOverviewLocationSet)
			{
			    ThresholdOverviewLocationSet thresholdOverviewLocationSet
			        = (ThresholdOverviewLocationSet)theNode;

			    children = new Object[thresholdOverviewLocationSet.size()];
			    for(int i = 0; i < thresholdOverviewLocationSet.size(); i++)
			        children[i] = thresholdOverviewLocationSet.get(i);
			}
			else if(theNode instanceof LinkedHashMap)
			    children = ((LinkedHashMap)theNode).values().toArray();

			return children;
		}

		/**
		 * Never returns null. Each call creates fresh FileNode objects, so any subtree loaded
		 * earlier is not carried over.
		 */
		protected FileNode[] createChildren() {
			FileNode[] children = null;
			Object[] childrenFiles = getChildrenNodes(file);
			if (childrenFiles!=null) {
				children = new FileNode[childrenFiles.length];
				for (int i = 0; i < childrenFiles.length; i++) {
					Object childFile = childrenFiles[i];
					children[i] = new FileNode(this, childFile);
				}
			}
			if (children==null) { children = emptyChildren; }
			return children;
		}


		public FileNode[] getPath() { return getPathToRoot(this, 0); }
		public boolean isLink() { return isLink; }
		/**
		 * Example: for root → set → location, depth reaches 3 at the root's null parent, so a
		 * 3-element array is made. On the way back, root, set and location fill indexes 0, 1 and
		 * 2. The result is null only when called with a null node.
		 */
		protected FileNode[] getPathToRoot(FileNode aNode, int depth) {
			FileNode[] retNodes;
			// This method recurses, traversing towards the root in order
			// size the array. On the way back, it fills in the nodes,
			// starting from the root and working back to the original node.
			/* Check for null, in case someone passed in a null node, or
			they passed in an element that isn't rooted at root. */
			if (aNode == null) {
				if (depth == 0) {
					return null;
				}
				else {
					retNodes = new FileNode[depth];
				}
			}
			else {
				depth++;
				retNodes = getPathToRoot(aNode.parent, depth);
				retNodes[retNodes.length - depth] = aNode;
			}
			return retNodes;
		}


		/**
		 * The structure-change event covers this node's whole subtree, which is why no child
		 * indices are passed.
		 */
		protected void setChildren(FileNode[] children, boolean notify) {
			this.children = children;
			if (notify) {
			 FileNode[] path = getPath();
			 fireTreeStructureChanged(TableModelTab1.this, path,
										null, null);
			}
		}


		/**
		 * The root has no parent, so no event is fired for it.
		 */
		protected void nodeChanged() {
			FileNode parent = this.parent;
			if (parent != null) {
			 FileNode[] path = parent.getPath();
			 int[] index = { getIndexOfChild(parent, this) };
			 Object[] child = { this };
			 fireTreeNodesChanged(TableModelTab1.this, path, index, child);
			}
		}

	}  //End of FileNode class




	/** Helper class for reloading children of a node */
	class FileNodeLoader {
		/**
		 * Constructing the loader rebuilds the node's direct children at once. run() then loads
		 * each non-leaf child's subtree.
		 */
		FileNode node;
		FileNodeLoader(FileNode node) {
			this.node = node;
			node.setChildren(node.createChildren(), true);
		}
		public void run() {
			FileNode[] children = node.getChildren();
			for (int i = children.length-1; i >=0; i--) {
				if (!children[i].isLeaf()) {
					// reloadNode points at the child whose subtree is loading and is null between
					// children.
					reloadNode = children[i];
					loadChildren(children[i]);
					reloadNode = null;
				}
				if  (!isValid) i = 0;
			}
			// Both branches decrement reloadCount and notify, so the count stays balanced even
			// when the load was abandoned. Only a valid load fires the final structure event.
			if (isValid) {
				node.setChildren(node.getChildren(), true);
				synchronized(TableModelTab1.this) {
					reloadCount--;
					TableModelTab1.this.notifyAll();
				}
			}
			else {
				synchronized(TableModelTab1.this) {
					reloadCount--;
					TableModelTab1.this.notifyAll();
				}
			}
		}
		/**
		 * The new children are fully built before they replace the node's current ones. If isValid
		 * turns false midway, the node keeps its previous children.
		 */
		protected void loadChildren(FileNode node) {
			if (!node.isLeaf()&& (descendLinks || !node.isLink()) ) {
				FileNode[] children = node.createChildren();
				for (int i = children.length-1; i >= 0; i--) {
					if(!children[i].isLeaf() && (descendLinks||!children[i].isLink)) {
						children[i].loadChildren();
					}
					if  (!isValid) i = 0;
				}
				if (isValid) {
					node.setChildren(children, true);
					node.nodeChanged();
				}
			}
		}
	} //End of FileNodeLoader class


    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // TreeTable replaces the TreeCellEditor.
        // Implementation of this method not used for TreeTable.
    }
}
