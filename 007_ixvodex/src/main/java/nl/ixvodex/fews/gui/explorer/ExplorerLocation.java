/*
 * Wraps a Location as one node of the explorer's location tree, with its own Swing check-box tree
 * node and the flags the tree shows (visible, selected, enabled, icons). Building an instance
 * builds its whole subtree of ExplorerLocations, each child holding this instance as parent.
 * Visibility and selection are plain flags; updateVisibleChildren rebuilds the Swing node children
 * from them, while the selection queries walk down through childLocations or up through
 * parentLocation. NONE stands for "no location" and is compared by identity throughout, both as
 * parent and in getMemorySize.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconConsumer;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;

public final class ExplorerLocation implements Comparable<ExplorerLocation>, MemorySizeProvider, IconProvider, IconConsumer, Enabled, Selectable {
    public static final Clasz<ExplorerLocation> clasz = Clasz.get(ExplorerLocation.class);
    
    /**
     * Fixed estimate for the Swing tree node object, added per location in getMemorySize.
     */
    private static final long TREE_NODE_SHALLOW_MEMORY_SIZE= 32;

    /**
     * Sentinel with Location.NONE, no children and itself as parent, so the upward walk in
     * isThisOrParentSelected ends there.
     */
    public static final ExplorerLocation NONE = new ExplorerLocation();

    private final Location location;
    private final ExplorerLocation parentLocation;
    private final ExplorerLocations childLocations;
    private final LabelGenerator labelGenerator;

    //mutable properties
    private boolean visible = true;
    private boolean selected = false;
    private boolean persistentHidden = false;
    private Icon icon = null;
    private BufferedImageIcon mapIcon = null;
    private TimeSeriesInfo firstParameterTimeSeriesInfo = null;
    private int iconImportanceLevel = 0;
    private boolean enabled = false;

    private final DefaultMutableTreeNode treeNode;

    /**
     * Only for NONE; its check-box node is built with children disallowed.
     */
    private ExplorerLocation() {
        this.location = Location.NONE;
        this.parentLocation = this;
        this.treeNode = new CheckBoxTreeNode(this,false);
        this.childLocations = ExplorerLocations.NONE;
        this.labelGenerator = null;
    }

    ExplorerLocation(final Location location, final ExplorerLocation parentLocation, final LabelGenerator labelGenerator) {
        Arguments.require.notNull(location);
        this.location = location;
        // Children are built here with this instance as parent, while parentLocation,
        // labelGenerator and treeNode are still unassigned.
        this.childLocations = ExplorerLocations.create(location.getChildLocations(), this, labelGenerator);
        this.parentLocation = parentLocation;
        this.labelGenerator = labelGenerator;
        // A location without children gets a plain check-box node, one with children a group node.
        if (childLocations == ExplorerLocations.NONE)
            treeNode = new CheckBoxTreeNode(this);
        else
            treeNode = new CheckBoxGroupTreeNode(this);
    }

    /**
     * Rebuilds the Swing children from the visible children only, recursing into those; hidden
     * children's subtrees are left untouched until they become visible.
     */
    void updateVisibleChildren() {
        if (childLocations == ExplorerLocations.NONE) return;
        // Children must be allowed before add, which DefaultMutableTreeNode rejects otherwise.
        treeNode.setAllowsChildren(true);
        treeNode.removeAllChildren();
        for (int i = 0, size = childLocations.size(); i < size; i++) {
            final ExplorerLocation child = childLocations.get(i);
            if (child.isVisible()) {
                treeNode.add(child.treeNode);
                child.updateVisibleChildren();
            }
        }
        // A group whose children are all hidden ends up not allowing children, so it displays like
        // a leaf.
        treeNode.setAllowsChildren(treeNode.getChildCount()>0);
    }

    public boolean isVisible() {
        // persistentHidden overrides the visible flag.
        return visible && !persistentHidden;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets the plain visible flag on this and every descendant; persistentHidden is not touched.
     */
    private void setVisibleIncludingChildren(final boolean show) {
        if(this.visible != show) this.visible = show;
        for (int i = 0; i < childLocations.size(); i++) {
            childLocations.get(i).setVisibleIncludingChildren(show);
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    void setPersistentHidden(final boolean persistentHidden) {
        this.persistentHidden = persistentHidden;
    }

    /**
     * Depth-first search that stops at the first selected location.
     */
    public boolean isThisOrAnyChildSelected() {
        if (selected) return true;
        if (childLocations == ExplorerLocations.NONE) return false;
        for (int i = 0, size = childLocations.size(); i < size; i++) {
            if (childLocations.get(i).isThisOrAnyChildSelected()) return true;
        }
        return false;
    }

    /**
     * Walks up through the parents until one is selected or the parent is NONE.
     */
    public boolean isThisOrParentSelected() {
        if (selected) return true;
        if (parentLocation == NONE) return false;
        return parentLocation.isThisOrParentSelected();
    }

    public String toString() {
        return getLabel();
    }

    public String getLabel() {
        return labelGenerator.getLabel(location.getAttributes(labelGenerator.getDisplayTime()),location.getId(),location.getName());
    }

    /**
     * Orders by name, then by id: names "A" and "B" order by name alone, and equal names fall back
     * to comparing ids.
     */
    public int compareTo(final ExplorerLocation loc) {
        int comp = location.getName().compareTo(loc.location.getName());
        if (comp != 0) return comp;
        return location.getId().compareTo(loc.location.getId());
    }

    /**
     * Identity only; hashCode is not overridden, so both stay the Object versions.
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public Icon getIcon() { return icon; }

    public void setIcon(final Icon icon) { this.icon = icon; }

    public BufferedImageIcon getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(final BufferedImageIcon mapIcon) {
        this.mapIcon = mapIcon;
    }

    TimeSeriesInfo getFirstParameterTimeSeriesInfo() {
        return firstParameterTimeSeriesInfo;
    }

    void setFirstParameterTimeSeriesInfo(final TimeSeriesInfo firstParameterTimeSeriesInfo) {
        this.firstParameterTimeSeriesInfo = firstParameterTimeSeriesInfo;
    }

    public Location getLocation() { return location; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconImportanceLevel() {
        return iconImportanceLevel;
    }

    public void setIconImportanceLevel(int level) { iconImportanceLevel = level; }

    public ExplorerLocation getParentLocation()  {
        return parentLocation;
    }

    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }

    public ExplorerLocations getChildLocations() {
        return childLocations;
    }

    /**
     * Clears the visible flag on all descendants and then on this; persistentHidden stays as it
     * was.
     */
    public void hideAll() {
        childLocations.hideAll();
        visible = false;
    }

    /**
     * Uses the raw visible flag, so a location that is persistently hidden but still flagged
     * visible keeps its selection.
     */
    public void deselectInvisible() {
        if (!visible) selected = false;
        childLocations.deselectInvisible();
    }

    /**
     * Own shallow size plus the children's sizes plus the tree node estimate and its child array;
     * NONE counts as zero.
     */
    public long getMemorySize() {
        if (this == NONE) return 0;
        long memorySize = clasz.getShallowMemorySize() 
                + childLocations.getMemorySize();
        if (treeNode != null) 
            memorySize += TREE_NODE_SHALLOW_MEMORY_SIZE + MemorySizeUtils.getShallowSizeOfObjectArray(treeNode.getChildCount());
        
        return memorySize;
    }

    /**
     * Looks only at the direct children's own flags, not their descendants: with three children of
     * which two are selected nothing changes. Leaves never change, and it never deselects.
     */
    public void selectWhenAllChildrenAreSelected() {
        if (selected) return;
        if (childLocations.size() == 0) return;
        for (int i = 0, size = childLocations.size(); i < size; i++) if (!childLocations.get(i).selected) return;
        selected = true;
    }

    /**
     * Pre-order: this location first, then the children through ExplorerLocations.forEach.
     */
    public void forEach(final Consumer<ExplorerLocation> consumer) {
        consumer.accept(this);
        childLocations.forEach(consumer);
    }

}
