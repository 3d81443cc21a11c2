package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.util.LinkedHashMap;

import javax.swing.tree.TreePath;

import nl.ixvodex.util.swing.jtreetable.AbstractTreeTableModel;
import nl.ixvodex.util.swing.jtreetable.TreeTableModel;

/**
 * Same tree as TableModelTab1, but every column after 0 shows one cell colour of the node.
 */
public class TableModelTab2 extends AbstractTreeTableModel {

	public static final Integer ZERO = new Integer(0);
	protected boolean isValid;
	protected FileNode reloadNode = null;
	int reloadCount = 0;
	protected boolean descendLinks = false;
	private String[] columnNames;

	/**
	 * Constructor.
	 * Reads information from the locationTree-hashMap
	 * 
	 * @param theFileMap The hashMap with locationTree
	 * @param columnNames the names of the columns
	 */
	public TableModelTab2(LinkedHashMap theFileMap, String[] columnNames) {
		this.isValid = true;
		this.columnNames = columnNames;
		// Only the root is created here. Its children stay null until reload() or reloadChildren()
		// builds them.
		root = new FileNode(theFileMap);
	}

	/**
	 * Returns the number of child items of a node.
	 * 
	 * @param node the node for which we want the number of children.
	 * @return the number of children node has.
	 */
	public int getChildCount(Object node) {
		Object[] children = getChildren(node);
		// A node whose children were never loaded reports zero children.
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
		// Column 0 reports TreeTableModel.class so the tree table draws the tree there.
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
				Color color = null;
				Color[] colors = fNode.getCellColors();

				// Column n shows colors[n - 1]. Example: with two colours, column 2 shows
				// colors[1] and column 3 shows null. A node without colours, such as the root,
				// shows null in every column.
				if(colors != null && column - 1 < colors.length )
					color = colors[column - 1];

				return color;
			}
		}
		catch (SecurityException se) {}

        return null;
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
		// empty children give an empty array.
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
		// The count is changed under the model's lock. run() decrements it and calls notifyAll for
		// threads waiting on the model.
		synchronized(this) {
			reloadCount++;
		}
		// The loader's constructor already replaces and announces the direct children. run() loads
		// deeper levels on the calling thread.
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


	/**
	 * Key information of one location (id, name, cellColors)
	 * Contains all information of a Key in the HashMap
	 *
	 */
	class FileNode {
		protected Object file;
		private FileNode parent;
		protected FileNode[] children = null;
		protected String id;
		protected String name;
		protected boolean leaf;
		protected boolean isLink;
        protected Color[] colors = null;

		/**
		 * Constructor
		 * 
		 * @param file The information of this node
		 */
		protected FileNode(Object file) { this(null, file); }
		
		/**
	     * Constructor.
		 * 
		 * @param parent The parent-node of this node
		 * @param file The information of this node
		 */
		protected FileNode(FileNode parent, Object file) {
			this.parent = parent;
			this.file = file;

			// Any object that is neither a map nor a set is cast to ThresholdOverviewLocation. The
			// root is always named "allSets" and has no colours.
			if(file instanceof LinkedHashMap) {
	            this.id = "allSets";
	            this.name = "allSets";
			    this.leaf = false;
			}
			else if(file instanceof ThresholdOverviewLocationSet) {
			    ThresholdOverviewLocationSet thresholdOverviewLocationSet = (ThresholdOverviewLocationSet)file;

			    this.id = thresholdOverviewLocationSet.getId();
			    this.name = thresholdOverviewLocationSet.getName();
			    this.colors = thresholdOverviewLocationSet.getCellColors();
				// A null or blank name falls back to the id.
				if (name==null || name.trim().isEmpty()) {
					name = id;
				}
			    this.leaf = false;
			} else {
			    ThresholdOverviewLocation thresholdOverviewLocation
			        = (ThresholdOverviewLocation)file;

			    this.id = thresholdOverviewLocation.getId();
			    this.name = thresholdOverviewLocation.getName();
			    this.colors = thresholdOverviewLocation.getCellColors();
				if (name==null || name.trim().isEmpty()) 
					name = id;
			    this.leaf = true;
			}
			// isLink is never set to true, so the descendLinks checks never stop a descent.
			this.isLink = false;
		}

		protected boolean isFile(Object f) {
	        if(f instanceof LinkedHashMap) {
	            return false;
	        }
	        if(f instanceof ThresholdOverviewLocationSet) {
	            return false;
	        }
	        return true;
	    }
		
		public String toString() { return name;	}
		public Object getFile() { return file; }
		public String getName() { return name; }
		public Color[] getCellColors() { return colors; }
		public FileNode getParent() { return parent; }
		public boolean isLeaf() { return leaf; }
		protected FileNode[] getChildren() { return children; }
		/**
		 * Loads the whole subtree from the last child to the first without firing events.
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

		protected Object[] getChildrenNodes(Object theNode) {
			Object[] children = null;

			if(theNode instanceof ThresholdOverviewLocationSet) {
			    ThresholdOverviewLocationSet thresholdOverviewLocationSet
			        = (ThresholdOverviewLocationSet)theNode;

			    children = new Object[thresholdOverviewLocationSet.size()];
			    for(int i = 0; i < thresholdOverviewLocationSet.size(); i++)
			        children[i] = thresholdOverviewLocationSet.get(i);
			} else if(theNode instanceof LinkedHashMap)
			    children = ((LinkedHashMap)theNode).values().toArray();
			return children;
		}

		/**
		 * Never returns null, and each call creates fresh nodes.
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
		 * Example: for root → set → location, the array has length 3 and holds root, set and
		 * location at indexes 0, 1 and 2.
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
			} else {
				depth++;
				retNodes = getPathToRoot(aNode.parent, depth);
				retNodes[retNodes.length - depth] = aNode;
			}
			return retNodes;
		}

		protected void setChildren(FileNode[] children, boolean notify) {
			this.children = children;
			if (notify) {
			 FileNode[] path = getPath();
			 fireTreeStructureChanged(TableModelTab2.this, path, null, null);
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
			 fireTreeNodesChanged(TableModelTab2.this, path, index, child);
			}
		}
	} // End of FileNode class

	/** Helper class for reloading children of a node */
	class FileNodeLoader {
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
			// reloadCount is decremented and waiters are notified on both branches. Only a valid
			// load fires the final event.
			if (isValid) {
				node.setChildren(node.getChildren(), true);
				synchronized(TableModelTab2.this) {
					reloadCount--;
					TableModelTab2.this.notifyAll();
				}
			} else {
				synchronized(TableModelTab2.this) {
					reloadCount--;
					TableModelTab2.this.notifyAll();
				}
			}
		}
		protected void loadChildren(FileNode node) {
			if (!node.isLeaf()&& (descendLinks || !node.isLink()) ) {
				// The new children are fully built before they replace the current ones. If
				// isValid turns false midway, the node keeps its old children.
				FileNode[] children = node.createChildren();
				for (int i = children.length-1; i >= 0; i--) {
					if(!children[i].isLeaf() && (descendLinks||!children[i].isLink())) {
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
	} // End of FileNodeLoader class

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // TreeTable replaces the TreeCellEditor.
        // Implementation of this method not used for TreeTable.
    }

    @Override
    public void setValueAt(Object theNode, Object value, int theColumn) {
        // Cells are not editable.
    }
}
