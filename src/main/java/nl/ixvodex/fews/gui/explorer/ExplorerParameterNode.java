/*
 * Mirrors a ParameterNode hierarchy as Swing tree nodes, and the constructor builds the whole
 * wrapper subtree at once. Each rebuild clears this node's tree node and adds back two kinds of
 * child. One is each child group for which hasAnyChildrenVisible is true, built recursively. The
 * other is each visible parameter, added as the leaf node of the ExplorerParameter found by its
 * id. Children come either groups first and then parameters in configuration order, or groups and
 * parameters merged by name. The label-visibility setters cascade through the subtree, and each
 * clears its node's cached label.
 */
package nl.ixvodex.fews.gui.explorer;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNode;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.SortUtils;

public class ExplorerParameterNode {
    public static final ExplorerParameterNode[] EMPTY_ARRAY = new ExplorerParameterNode[0];
    private final ParameterNode parameterNode;
    private final DefaultMutableTreeNode treeNode;
    private final ExplorerParameterNode[] childrenNodes;
    /**
     * Both start false, so a group's label is empty until a setter turns one of them on.
     */
    private boolean idsVisible = false;
    private boolean namesVisible = false;
    private transient String toString = null;

    public void setIdsVisible(boolean idsVisible) {
        this.idsVisible = idsVisible;
        toString = null;

        for (int i = 0; i < childrenNodes.length; i++) {
            childrenNodes[i].setIdsVisible(idsVisible);
        }
    }

    public void setNamesVisible(boolean namesVisible) {
        this.namesVisible = namesVisible;
        toString = null;

        for (int i = 0; i < childrenNodes.length; i++) {
            childrenNodes[i].setNamesVisible(namesVisible);
        }
    }

    /**
     * Applies the selection to every visible parameter for which the wrapped ParameterNode's
     * containsParameter is true.
     */
    public void setSelectionAllVisibleChildren(final ExplorerParameters explorerParameters, final boolean isSelected){
        for (ExplorerParameter item : explorerParameters) {
            if (item.isVisible() && parameterNode.containsParameter(item.getParameter())) {
                item.setSelected(isSelected);
            }
        }
    }

    /**
     * Example: id "G1" and name "Flows" with both shown give "G1;Flows". A null or empty part is
     * skipped along with its separator.
     */
    public String toString(){
        if (toString == null) {
            final StringBuilder nodeTitle = new StringBuilder(16);

            boolean showId = idsVisible && parameterNode.getId() != null && !parameterNode.getId().isEmpty();
            if (showId) {
                nodeTitle.append(parameterNode.getId());
            }

            boolean showName = namesVisible && parameterNode.getName() != null && !parameterNode.getName().isEmpty();
            if (showName) {
                if (showId) {
                    nodeTitle.append(';');
                }
                nodeTitle.append(parameterNode.getName());
            }

            toString = nodeTitle.toString();
        }

        return toString;
    }

    /**
     * Lets a rebuild skip a group that has no visible parameter according to containsParameter.
     */
    private boolean hasAnyChildrenVisible(final ExplorerParameters explorerParameters){
        for (ExplorerParameter item : explorerParameters) {
            if (item.isVisible() && parameterNode.containsParameter(item.getParameter())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges child groups with parameters sorted by name. Each pass holds at most one pending
     * group and one pending leaf, and it emits whichever sorts first, with a tie going to the
     * group. Example: groups "A" and "C" with a parameter "B" give A, B, C. The output is fully
     * ordered only if childrenNodes is itself in name order.
     */
    public DefaultMutableTreeNode getUpdatedTreeNodeSortedByName(final ExplorerParameters explorerParameters) {
        treeNode.removeAllChildren();

        final Parameter[] parameters = parameterNode.getSortedChildParametersByName();
        final int folderCount = childrenNodes.length;
        final int leafCount = parameters.length;

        DefaultMutableTreeNode folderTreeNode = null;
        DefaultMutableTreeNode leafTreeNode = null;
        int folderIndex = 0;
        int leafIndex = 0;

        // Keeps looping while either source has input left or an item is still pending.
        while (folderIndex < folderCount || leafIndex < leafCount || folderTreeNode != null || leafTreeNode != null) {
            // Groups with no visible parameter are skipped. A kept group's subtree is rebuilt
            // before it is compared.
            while (folderTreeNode == null && folderIndex < folderCount) {
                if (childrenNodes[folderIndex].hasAnyChildrenVisible(explorerParameters)) {
                    folderTreeNode = childrenNodes[folderIndex].getUpdatedTreeNodeSortedByName(explorerParameters);
                }

                folderIndex++;
            }

            // Parameters that are missing from explorerParameters, or not visible, are skipped.
            while (leafTreeNode == null && leafIndex < leafCount) {
                final ExplorerParameter explorerParameter = explorerParameters.get(parameters[leafIndex].getId());
                if (explorerParameter != null && explorerParameter.isVisible()) {
                    leafTreeNode = explorerParameter.getTreeNode();
                }

                leafIndex++;
            }

            // When only one side has a pending item, that item is emitted at once.
            if (folderTreeNode != null) {
                if (leafTreeNode == null) {
                    treeNode.add(folderTreeNode);
                    folderTreeNode = null;
                } else {
                    // leafIndex has already moved past the pending leaf
                    if (SortUtils.compare(folderTreeNode.toString(), parameters[leafIndex - 1].getName()) <= 0) {
                        treeNode.add(folderTreeNode);
                        folderTreeNode = null;
                    } else {
                        treeNode.add(leafTreeNode);
                        leafTreeNode = null;
                    }
                }
            } else if (leafTreeNode != null) {
                treeNode.add(leafTreeNode);
                leafTreeNode = null;
            }
        }

        return treeNode;
    }

    /**
     * Adds visible child groups in childrenNodes order, then visible parameters in the order
     * getParameters returns them.
     */
    public DefaultMutableTreeNode getUpdatedSortedTreeNode(final ExplorerParameters explorerParameters) {
        treeNode.removeAllChildren();
        final int childCount = childrenNodes.length;

        for (int i = 0; i < childCount; i++) {
            if (childrenNodes[i].hasAnyChildrenVisible(explorerParameters)) {
                treeNode.add(childrenNodes[i].getUpdatedSortedTreeNode(explorerParameters));
            }
        }

        final Parameters parameters = parameterNode.getParameters();
        final int parameterCount = parameters.size();

        for (int i = 0; i < parameterCount; i++) {
            final ExplorerParameter explorerParameter = explorerParameters.get(parameters.get(i).getId());
            if (explorerParameter != null && explorerParameter.isVisible()) {
                // DefaultMutableTreeNode.add first detaches a node from its old parent. So a
                // parameter leaf placed under several groups stays only under the last group that
                // adds it.
                treeNode.add(explorerParameter.getTreeNode());
            }
        }

        return treeNode;
    }

    public DefaultMutableTreeNode getUpdatedSortedTreeNode(final ExplorerParameters explorerParameters,
                                                           final ExplorerParameters.SortOption sortOption) {
        // Only BY_NAME selects the name merge. Every other option falls through to the default
        // order below.
        switch (sortOption) {
            case BY_NAME:
                return this.getUpdatedTreeNodeSortedByName(explorerParameters);
        }

        return this.getUpdatedSortedTreeNode(explorerParameters);
    }

    /**
     * Throws on a null node. It then recurses through getChildNodes to build the full wrapper tree
     * at once.
     */
    public ExplorerParameterNode(final ParameterNode parameterNode) {
        if (parameterNode == null) {
            throw new IllegalArgumentException("parameterNode == null");
        }
        this.parameterNode = parameterNode;
        treeNode = new DefaultMutableTreeNode(this);

        final ParameterNodes childrenParameterNodes = parameterNode.getChildNodes();
        // Groups without children share the EMPTY_ARRAY instance.
        childrenNodes = childrenParameterNodes.isEmpty() ? EMPTY_ARRAY : new ExplorerParameterNode[childrenParameterNodes.size()];
        for (int i = 0, n = childrenParameterNodes.size(); i < n; i++) {
            childrenNodes[i] = new ExplorerParameterNode(childrenParameterNodes.get(i));
        }
    }
}
