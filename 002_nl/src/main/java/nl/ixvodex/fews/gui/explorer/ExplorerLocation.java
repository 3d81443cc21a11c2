/*
 * Wraps a region Location as a node of the explorer's location tree. It carries visibility,
 * selection, enabled state and icons for display. The constructor recursively builds child
 * wrappers through ExplorerLocations, and each instance owns a Swing tree node: a group node when
 * it has children, a plain check box node otherwise. updateVisibleChildren rebuilds the Swing tree
 * from the visible children, so visibility changes appear there only after it is called. NONE is a
 * sentinel whose parent is itself. Equality is identity, while ordering uses name and then id.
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
	public static final Clasz<ExplorerLocation> clasz = Clasz.get(ExplorerLocation[]::new);
	/**
	 * Measured once per class load and reused by every getMemorySize call.
	 */
	private static final long TREE_NODE_SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(DefaultMutableTreeNode.class);

	public static final ExplorerLocation NONE = new ExplorerLocation();

	private final Location location;
	private final ExplorerLocation parentLocation;
	private final ExplorerLocations childLocations;
	private final LabelGenerator labelGenerator;
	private boolean visible = true;
	private boolean selected = false;
	private boolean persistentHidden = false;
	private Icon icon = null;
	private BufferedImageIcon mapIcon = null;
	private TimeSeriesInfo firstParameterTimeSeriesInfo = null;
	private int iconImportanceLevel = 0;
	private boolean enabled = false;

	/**
	 * Reference to the corresponding node within the tree model.
	 * Only the tree nodes of visible child locations are added to it, see updateVisibleChildren().
	 */
	private final DefaultMutableTreeNode treeNode;

	private ExplorerLocation() {
		location = Location.NONE;
		// Making NONE its own parent means upward walks that test for NONE stop here.
		parentLocation = this;
		treeNode = new CheckBoxTreeNode(this, false);
		childLocations = ExplorerLocations.NONE;
		labelGenerator = null;
	}

	ExplorerLocation(Location location, ExplorerLocation parentLocation, LabelGenerator labelGenerator) {
		Arguments.require.notNull(location);
		this.location = location;
		// The children are built before parentLocation is assigned; this instance is handed to
		// them as their parent.
		this.childLocations = ExplorerLocations.create(location.getChildLocations(), this, labelGenerator);
		this.parentLocation = parentLocation;
		this.labelGenerator = labelGenerator;
		if (childLocations == ExplorerLocations.NONE) treeNode = new CheckBoxTreeNode(this);
		else                                          treeNode = new CheckBoxGroupTreeNode(this);
	}

	void updateVisibleChildren() {
		if (childLocations == ExplorerLocations.NONE) {
			return;
		}
		// Children may only be added while the node allows them, so it is switched on first and
		// afterwards set to whether any visible child was added.
		treeNode.setAllowsChildren(true);
		treeNode.removeAllChildren();
		for (int i=0, n=childLocations.size(); i<n; ++i) {
			ExplorerLocation childLocation = childLocations.get(i);
			// An invisible child is left out together with its whole subtree, and that subtree's
			// nodes are not refreshed.
			if (childLocation.isVisible()) {
				treeNode.add(childLocation.treeNode);
				childLocation.updateVisibleChildren();
			}
		}
		treeNode.setAllowsChildren(treeNode.getChildCount() > 0);
	}

	public boolean isVisible() {
		// persistentHidden overrides visible, so setVisible(true) cannot show a persistently
		// hidden location.
		return visible && !persistentHidden;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private void setVisibleIncludingChildren(boolean visible) {
		// Applies the flag to the whole subtree, recursing depth first.
		if (this.visible != visible) this.visible = visible;
		for (int i = 0; i < childLocations.size(); i++)
			childLocations.get(i).setVisibleIncludingChildren(visible);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	void setPersistentHidden(boolean persistentHidden) {
		this.persistentHidden = persistentHidden;
	}

	/**
	 * Depth-first search that stops at the first selected node in this subtree.
	 */
	public boolean isThisOrAnyChildSelected() {
		if (selected) {
			return true;
		}
		if (childLocations == ExplorerLocations.NONE) {
			return false;
		}
		for (int i=0, n=childLocations.size(); i<n; ++i) {
			if (childLocations.get(i).isThisOrAnyChildSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks up through the parents until one is selected or the NONE sentinel is reached.
	 */
	public boolean isThisOrParentSelected() {
		if (selected) {
			return true;
		}
		if (parentLocation == NONE) {
			return false;
		}
		return parentLocation.isThisOrParentSelected();
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public String getLabel() {
		// The label comes from the generator, using the location's attributes at the generator's
		// display time plus its id and name.
		return labelGenerator.getLabel(location.getAttributes(labelGenerator.getDisplayTime()), location.getId(), location.getName());
	}

	public int compareTo(ExplorerLocation l) {
		// Locations with equal names fall back to their ids, e.g. two named "Dam" with ids "B" and
		// "A" sort A before B.
		int i = location.getName().compareTo(l.location.getName());
		return i != 0 ? i : location.getId().compareTo(l.location.getId());
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality, so two wrappers of the same Location differ.
		return this == obj;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public BufferedImageIcon getMapIcon() {
		return mapIcon;
	}

	public void setMapIcon(BufferedImageIcon mapIcon) {
		this.mapIcon = mapIcon;
	}

	TimeSeriesInfo getFirstParameterTimeSeriesInfo() {
		return firstParameterTimeSeriesInfo;
	}

	void setFirstParameterTimeSeriesInfo(TimeSeriesInfo firstParameterTimeSeriesInfo) {
		this.firstParameterTimeSeriesInfo = firstParameterTimeSeriesInfo;
	}

	public Location getLocation() {
		return location;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public int getIconImportanceLevel() {
		return iconImportanceLevel;
	}

	public void setIconImportanceLevel(int iconImportanceLevel) {
		this.iconImportanceLevel = iconImportanceLevel;
	}

	public ExplorerLocation getParentLocation() {return parentLocation;}

	public DefaultMutableTreeNode getTreeNode() {return treeNode;}

	/**
	 * Selection is left untouched; deselectInvisible can clear it afterwards.
	 */
	public void hideAll() {
		childLocations.hideAll();
		visible = false;
	}

	public void deselectInvisible() {
		// Tests the raw visible flag, so a persistently hidden but visible location keeps its
		// selection.
		if (!visible) selected = false;
		childLocations.deselectInvisible();
	}

	@Override
	public long getMemorySize() {
		// The estimate covers this object, all child wrappers, the tree node and a child array
		// sized by the node's current child count.
		if (this == NONE) return 0;
		long memorySize = clasz.getShallowMemorySize() + childLocations.getMemorySize();
		if (treeNode != null) {
			memorySize += TREE_NODE_SHALLOW_MEMORY_SIZE + MemorySizeUtils.getShallowSizeOfObjectArray(treeNode.getChildCount());
		}
		return memorySize;
	}

	public ExplorerLocations getChildLocations() { return childLocations;}

	public void selectWhenAllChildrenAreSelected() {
		// Leaves and already selected locations are left as they are; this method can only set the
		// selection, never clear it.
		if (selected || childLocations.size() == 0) return;
		for (int i = 0, n = childLocations.size(); i < n; ++i) {
			if (!childLocations.get(i).selected) return;
		}
		selected = true;
	}

	public void forEach(Consumer<ExplorerLocation> consumer) {
		// Pre-order: this location is visited before its descendants.
		consumer.accept(this);
		childLocations.forEach(consumer);
	}


}
