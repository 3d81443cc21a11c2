/*
 * Wraps one configured Location as a checkbox node in the explorer tree. It keeps visibility,
 * selection, enabled, zoom-extent and icon-size-changed state as bits in a single int. Each
 * instance builds its own child wrappers in its constructor through ExplorerLocations.create, so
 * wrapping the roots wraps the whole hierarchy. A location with children also owns a
 * CheckBoxGroupTreeNode. updateVisibleChildren refills that group node from visible children, and
 * getTreeNode decides which node the Swing tree gets. NONE is a sentinel whose parent is itself
 * and whose children are ExplorerLocations.NONE.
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
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;

public final class ExplorerLocation extends CheckBoxTreeNode implements Comparable<ExplorerLocation>, IconProvider, Enabled, None {
    public static final Clasz<ExplorerLocation> clasz = Clasz.get(ExplorerLocation.class);
    /**
     * Fixed byte estimate that getMemorySize adds for an owned group node, on top of that node's
     * child pointer array.
     */
    private static final long TREE_NODE_SHALLOW_MEMORY_SIZE = 32L;

    /**
     * Bit masks inside flags, always changed through setFlag. A new instance starts with every bit
     * clear, so it is hidden, unselected and disabled until a caller sets them.
     */
    private static final int VISIBLE_FLAG = 0x1;
    private static final int SELECTED_FLAG = 0x2;
    private static final int PERSISTENT_HIDDEN_FLAG = 0x4;
    private static final int ENABLED_FLAG = 0x8;
    private static final int IN_ZOOM_EXTENT_FLAG = 0x10;
    private static final int ICON_WIDTH_CHANGED_FLAG = 0x20;
    private static final int ICON_HEIGHT_CHANGED_FLAG = 0x40;

    public static final ExplorerLocation NONE = new ExplorerLocation();

    private final Location location;
    private final ExplorerLocation parentLocation;
    private final ExplorerLocations childLocations;
    private final LabelGenerator labelGenerator;

    private int flags = 0;
    private Icon icon = null;
    private BufferedImageIcon mapIcon = null;
    private TimeSeriesInfo firstParameterTimeSeriesInfo = null;
    private int iconImportanceLevel = 0;
    /**
     * Non-null exactly when childLocations is not ExplorerLocations.NONE, which
     * updateVisibleChildren relies on before touching it.
     */
    private final CheckBoxGroupTreeNode treeNode;

    /**
     * Sentinel constructor: it has no label generator and no group node, and it points to itself
     * as parent.
     */
    private ExplorerLocation() {
        super(null, false);
        location = Location.NONE;
        parentLocation = this;
        treeNode = null;
        childLocations = ExplorerLocations.NONE;
        labelGenerator = null;
    }

    /**
     * The children are built here, before this object's other final fields are assigned, so each
     * child receives a reference to a parent still under construction. setUserObject(this) makes
     * the Swing node render through this object.
     */
    ExplorerLocation(final Location location, final ExplorerLocation parentLocation, final LabelGenerator labelGenerator) {
        super(null, false);
        setUserObject(this);
        Arguments.require.notNull(location);
        this.location = location;

        childLocations = ExplorerLocations.create(location.getChildLocations(), this, labelGenerator);
        this.parentLocation = parentLocation;
        this.labelGenerator = labelGenerator;
        if (childLocations == ExplorerLocations.NONE) {
            treeNode = null;
        } else {
            // The group node is told Clasz.treeNodes when at least one child has its own children,
            // and otherwise the ExplorerLocation class.
            final Clasz clasz = childLocations.anyHasChildren() ? Clasz.treeNodes : ExplorerLocation.clasz;
            treeNode = new CheckBoxGroupTreeNode(this, clasz);
        }
    }

    /**
     * Rebuilds the group node from visible children only, recursing into each visible child before
     * adding it. Hidden children and their subtrees are left out of the Swing tree.
     */
    void updateVisibleChildren() {
        if (childLocations == ExplorerLocations.NONE)
            return;
        treeNode.removeAllChildren();
        for (int i = 0, n = childLocations.size(); i < n; i++) {
            final ExplorerLocation location = childLocations.get(i);
            if (location.isVisible()) {
                location.updateVisibleChildren();
                // The child is refreshed before it is added because its getTreeNode depends on its
                // group node's current child count. That choice decides whether the child's group
                // node or the child itself is inserted here.
                treeNode.add(location.getTreeNode());
            }
        }
    }

    public boolean isVisible() {
        // Persistent hiding overrides the visible bit. For example, flags 0x5 (visible plus
        // persistent hidden) yields false.
        return (flags & VISIBLE_FLAG) != 0 && (flags & PERSISTENT_HIDDEN_FLAG) == 0;
    }

    public void setVisible(final boolean visible) {
        setFlag(VISIBLE_FLAG, visible);
    }

    boolean isInZoomExtent() {
        return (flags & IN_ZOOM_EXTENT_FLAG) != 0;
    }

    void setInZoomExtent(final boolean inZoomExtent) {
        setFlag(IN_ZOOM_EXTENT_FLAG, inZoomExtent);
    }

    /**
     * The flag is set before the parent is notified. The dirty marking only happens when this node
     * is currently attached under a CheckBoxGroupTreeNode.
     */
    public void setSelected(final boolean selected) {
        setFlag(SELECTED_FLAG, selected);
        if (!(parent instanceof CheckBoxGroupTreeNode)) return;
        ((CheckBoxGroupTreeNode) parent).markThisAndParentsDirty();
    }

    public boolean isSelected() {
        return (flags & SELECTED_FLAG) != 0;
    }

    void setPersistentHidden(final boolean persistentHidden) {
        setFlag(PERSISTENT_HIDDEN_FLAG, persistentHidden);
    }

    /**
     * Depth-first and short-circuiting: it returns on the first selected node found in this
     * subtree.
     */
    public boolean isThisOrAnyChildSelected() {
        if (isSelected()) return true;
        if (childLocations == ExplorerLocations.NONE) return false;
        for (int i = 0, n = childLocations.size(); i < n; i++)
            if (childLocations.get(i).isThisOrAnyChildSelected()) return true;
        return false;
    }

    /**
     * Walks up the parent chain. Root locations have ExplorerLocation.NONE as parent, which ends
     * the walk.
     */
    boolean isThisOrParentSelected() {
        if (isSelected()) return true;
        if (parentLocation == NONE) return false;
        return parentLocation.isThisOrParentSelected();
    }

    public String toString() {
        return getLabel().toString();
    }

    public CharSequence getLabel() {
        return labelGenerator.getLabel(
                location.getAttributes(labelGenerator.getDisplayTime()),
                location.getId(),
                location.getNameAsCharSequence(),
                location.getDescriptionAsCharSequence());
    }

    /**
     * Orders by location name, with the location id as tie-breaker.
     */
    public int compareTo(final ExplorerLocation location) {
        int result = this.location.getName().compareTo(location.location.getName());
        if (result != 0) return result;
        return this.location.getId().compareTo(location.location.getId());
    }

    /**
     * Identity equality. Two wrappers of the same Location are different nodes.
     */
    public boolean equals(final Object o) {
        return this == o;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Size-change bits are only ever set here, never cleared. They stay set until
     * clearIconSizeChanged. Replacing a 16x16 icon with a 16x24 one sets only the height bit,
     * while going from or to null sets both bits.
     */
    public void setIcon(final Icon icon) {
        if (this.icon == icon) return;
        if (this.icon == null || icon == null || icon.getIconWidth() != this.icon.getIconWidth())
            setFlag(ICON_WIDTH_CHANGED_FLAG, true);
        if (this.icon == null || icon == null || icon.getIconHeight() != this.icon.getIconHeight())
            setFlag(ICON_HEIGHT_CHANGED_FLAG, true);
        this.icon = icon;
    }

    public boolean isIconWidthChanged() {
        return (flags & ICON_WIDTH_CHANGED_FLAG) != 0;
    }

    public boolean isIconHeightChanged() {
        return (flags & ICON_HEIGHT_CHANGED_FLAG) != 0;
    }

    public void clearIconSizeChanged() {
        setFlag(ICON_WIDTH_CHANGED_FLAG, false);
        setFlag(ICON_HEIGHT_CHANGED_FLAG, false);
    }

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

    public Location getLocation() {
        return location;
    }

    public void setEnabled(final boolean enabled) {
        setFlag(ENABLED_FLAG, enabled);
    }

    public boolean isEnabled() {
        return (flags & ENABLED_FLAG) != 0;
    }

    public int getIconImportanceLevel() {
        return iconImportanceLevel;
    }

    public void setIconImportanceLevel(final int iconImportanceLevel) {
        this.iconImportanceLevel = iconImportanceLevel;
    }

    public ExplorerLocation getParentLocation() {
        return parentLocation;
    }

    public DefaultMutableTreeNode getTreeNode() {
        // Returns the group node only while it holds at least one child. A parent whose children
        // are all hidden is therefore shown as the plain leaf node.
        return treeNode != null && treeNode.getChildCount() > 0 ? treeNode : this;
    }

    public ExplorerLocations getChildLocations() {
        return childLocations;
    }

    /**
     * Clears the visible bit on the whole subtree. The persistent-hidden bit is left as it is.
     */
    public void hideAll() {
        childLocations.hideAll();
        setVisible(false);
    }

    /**
     * Uses isVisible, so persistently hidden locations are deselected too, and the walk continues
     * into every child regardless of this node's visibility.
     */
    public void deselectInvisible() {
        if (!isVisible()) setSelected(false);
        childLocations.deselectInvisible();
    }

    /**
     * The estimate counts the shallow size of this object plus its children's collection. For an
     * owned group node it adds the fixed constant and a pointer array sized by the node's current
     * child count, so the result changes after updateVisibleChildren.
     */
    public long getMemorySize() {
        if (this == NONE) return 0;
        long size = clasz.getShallowMemorySize() + childLocations.getMemorySize();
        if (treeNode != null)
            size += TREE_NODE_SHALLOW_MEMORY_SIZE + MemorySizeUtils.getShallowSizeOfObjectArray(treeNode.getChildCount());
        return size;
    }

    /**
     * Pre-order: this node is passed to the consumer before its descendants.
     */
    public void forEach(final Consumer<ExplorerLocation> consumer) {
        consumer.accept(this);
        childLocations.forEach(consumer);
    }

    private void setFlag(final int flag, final boolean value) {
        if (value)
            flags |= flag;
        else
            flags &= ~flag;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
