package nl.ixvodex.util.swing;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree node that keeps its children in a vector of the exact size it needs, instead of the ten
 * slots a vector starts with. Trees with many leaves (e.g. locations) use much less memory.
 */
public class SmallMutableTreeNode extends DefaultMutableTreeNode {

    public SmallMutableTreeNode() {
        super();
    }

    public SmallMutableTreeNode(Object userObject) {
        super(userObject);
    }

    public SmallMutableTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    @Override
    public void insert(MutableTreeNode newChild, int childIndex) {
        if (children == null) children = new Vector<>(1);
        else if (children.size() == children.capacity()) children.ensureCapacity(children.size() + Math.max(1, children.size() / 2));
        super.insert(newChild, childIndex);
    }

    /**
     * Trims the children of this node and all nodes below it to their size.
     */
    public void trimToSize() {
        if (children == null) return;
        children.trimToSize();
        for (Object child : new ArrayList<>(children)) {
            if (child instanceof SmallMutableTreeNode) ((SmallMutableTreeNode) child).trimToSize();
        }
    }
}
