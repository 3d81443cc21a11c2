/*
 * An ordered array of sibling ExplorerLocation wrappers, sorted through Locations.getSorted. The
 * public constructor builds the root level, and create builds each child level. Most operations
 * recurse through getChildLocations, so a single call on the root collection covers the whole
 * hierarchy. Selection queries gather Location models through find. The
 * makeVisibleIncludingParents methods push visibility up from matching descendants to their
 * ancestors. The tree-node methods fill Swing nodes from visible entries. NONE stands for "no
 * children", and callers detect leaves by identity against it.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public class ExplorerLocations implements MemorySizeProvider, None {
    public static final Clasz<ExplorerLocations> clasz = Clasz.get(ExplorerLocations.class);

    /**
     * Sentinel returned by create for empty input and used as the children of every leaf.
     */
    public static final ExplorerLocations NONE = new ExplorerLocations(Location.NONE, ExplorerLocation.NONE, LabelGenerator.DEFAULT);

    /**
     * Fixed at construction; the methods change the flags of the elements, never the array itself.
     */
    private final ExplorerLocation[] array;

    public ExplorerLocations(final Locations locations, final LabelGenerator labelGenerator) {
        Arguments.require.notNull(locations);
        final Locations sorted = locations.getSorted();
        // This constructor is used for the root locations. Filter out the non root locations.
        final ExplorerLocation[] rootLocations = new ExplorerLocation[sorted.size()];
        int index = 0;
        for (int i = 0; i < rootLocations.length; i++) {
            final Location location = sorted.get(i);
            if (location.getParentLocation() == Location.NONE)
                rootLocations[index++] = new ExplorerLocation(location, ExplorerLocation.NONE, labelGenerator);
        }
        array = ExplorerLocation.clasz.resizeArray(rootLocations, index);
    }

    /**
     * Empty input yields the shared NONE rather than a new empty instance, so identity checks like
     * childLocations == NONE work.
     */
    public static ExplorerLocations create(final Locations locations, final ExplorerLocation explorerLocation, final LabelGenerator labelGenerator) {
        if (locations.isEmpty()) return NONE;
        return new ExplorerLocations(locations, explorerLocation, labelGenerator);
    }

    private ExplorerLocations(final Locations locations, final ExplorerLocation explorerLocation, final LabelGenerator labelGenerator) {
        Arguments.require.notNull(locations);
        final Locations sorted = locations.getSorted();
        ExplorerLocation[] array = new ExplorerLocation[sorted.size()];
        for (int i = 0; i < array.length; i++) {
            final Location location = sorted.get(i);
            // Every location at a child level must have the wrapped parent's Location as its
            // parent.
            assert location.getParentLocation() == explorerLocation.getLocation();
            array[i] = new ExplorerLocation(location, explorerLocation, labelGenerator);
        }
        this.array = array;
    }

    public int size() {
        return array.length;
    }

    public ExplorerLocation get(int index) {
        return array[index];
    }


    /**
     * Deselects the whole subtree regardless of visibility.
     */
    public void deselectAll() {
        for (final ExplorerLocation location : array) {
            location.setSelected(false);
            location.getChildLocations().deselectAll();
        }
    }

    public void deselectInvisible() {
        for (final ExplorerLocation location : array) location.deselectInvisible();
    }

    public void hideAll() {
        for (final ExplorerLocation location : array) location.hideAll();
    }

    /**
     * Returns only visible, selected locations. A selected location under a hidden ancestor is
     * skipped, because find never enters hidden subtrees.
     */
    public Locations getSelection() {
        final ArrayList<Location> selected = new ArrayList<>();
        find(selected, false, false);
        return LocationUtils.asList(selected);
    }

    /**
     * Also returns every visible descendant of a visible selected location, even if that
     * descendant is not itself selected.
     */
    public Locations getSelectionIncludingChildrenFromSelectedParents() {
        final ArrayList<Location> selected = new ArrayList<>();
        find(selected, true, false);
        return LocationUtils.asList(selected);
    }

    public Locations getVisible() {
        final ArrayList<Location> selected = new ArrayList<>();
        find(selected, true, true);
        return LocationUtils.asList(selected);
    }

    /**
     * Children are collected before their parent, so the list is in post-order. For example, with
     * visible selected A and visible unselected child B, getSelection yields [A], while
     * includeChildrenOfSelected yields [B, A]. Once includeAllVisible is true it is passed down
     * unchanged.
     */
    private void find(
            final List<Location> selected,
            final boolean includeChildrenOfSelected,
            final boolean includeAllVisible) {
        for (final ExplorerLocation location : array) {
            if (location.isVisible()) {
                location.getChildLocations().find(
                        selected,
                        includeChildrenOfSelected,
                        includeAllVisible || (includeChildrenOfSelected && location.isSelected()));
                if (includeAllVisible || location.isSelected()) {
                    selected.add(location.getLocation());
                }
            }
        }
    }

    /**
     * Only the root level is filtered here; deeper levels come in through each root's getTreeNode.
     * With zoomInExtentOnly, a root outside the zoom extent still appears if it is selected.
     */
    public void updateRootTreeNode(final CheckBoxGroupTreeNode rootTreeNode, final boolean zoomInExtentOnly) {
        rootTreeNode.removeAllChildren();
        for (final ExplorerLocation location : array)
            if (location.isVisible() && (!zoomInExtentOnly || location.isInZoomExtent() || location.isSelected()))
                rootTreeNode.add(location.getTreeNode());
    }

    /**
     * Uses the same condition as updateRootTreeNode, so the count matches the roots that method
     * would add.
     */
    public int getVisibleLocationCount(boolean zoomInExtentOnly) {
        int count = 0;
        for (final ExplorerLocation location : array)
            if (location.isVisible() && (!zoomInExtentOnly || location.isInZoomExtent() || location.isSelected()))
                count++;
        return count;
    }

    public void updateVisibleChildren() {
        for (final ExplorerLocation location : array)
            location.updateVisibleChildren();
    }

    public void forEach(final Consumer<ExplorerLocation> consumer) {
        for (final ExplorerLocation location : array)
            location.forEach(consumer);
    }

    /**
     * Pre-order over the whole subtree. The test is applied to hidden locations too.
     */
    public void forEachWhere(final Predicate<ExplorerLocation> test, final Consumer<ExplorerLocation> consumer) {
        for (final ExplorerLocation location : array) {
            if (test.test(location))
                consumer.accept(location);
            location.getChildLocations().forEachWhere(test, consumer);
        }
    }

    /**
     * Descendants are included even when their parent is hidden. The result is 0 when nothing
     * visible exists or the level is empty.
     */
    public int getMaxVisibleIconImportanceLevel() {
        int maxVisibleIconImportanceLevel = 0;
        for (final ExplorerLocation location : array) {
            final int childLevel = location.getChildLocations().getMaxVisibleIconImportanceLevel();
            maxVisibleIconImportanceLevel = Math.max(maxVisibleIconImportanceLevel, childLevel);
            if (location.isVisible())
                maxVisibleIconImportanceLevel = Math.max(maxVisibleIconImportanceLevel, location.getIconImportanceLevel());
        }
        return maxVisibleIconImportanceLevel;
    }

    /**
     * Counts visible and enabled locations over the whole subtree; children of a hidden parent
     * still count.
     */
    public int getEnabledCount() {
        int enabledCount = 0;
        for (final ExplorerLocation location : array) {
            enabledCount += location.getChildLocations().getEnabledCount();
            if (location.isVisible() && location.isEnabled()) enabledCount++;
        }
        return enabledCount;
    }

    /**
     * Counts only this level, without recursion.
     */
    public int getParentEnabledCount() {
        int result = 0;
        for (final ExplorerLocation location : array) {
            if (location.isVisible() && location.isEnabled())
                result++;
        }
        return result;
    }

    /**
     * Counts descendants only; locations at this level are excluded.
     */
    public int getChildEnabledCount() {
        int result = 0;
        for (final ExplorerLocation location : array) {
            result += location.getChildLocations().getEnabledCount();
        }
        return result;
    }

    /**
     * Bits are indexed by Location.getIndex. The child recursion is the left operand of ||, so it
     * always runs before the own bit is tested. Visibility is only ever set, never cleared. For
     * example, if only grandchild C's bit is set, C, its parent and this location all become
     * visible and true propagates up.
     */
    public boolean makeVisibleIncludingParents(final long[] locationSetBits) {
        if (this == NONE) return false;
        boolean changed = false;
        for (final ExplorerLocation location : array) {
            final boolean locationMadeVisible =
                    location.getChildLocations().makeVisibleIncludingParents(locationSetBits)
                            || BinaryUtils.isBitSet(locationSetBits, location.getLocation().getIndex());
            if (locationMadeVisible) {
                location.setVisible(true);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Like the bit-set variant, but a location also becomes visible when its group flags intersect
     * groupFlagMask or when it is selected. Children are always processed first.
     */
    public boolean makeVisibleIncludingParents(final AggregatedTimeSeriesInfos timeSeriesInfos, final int groupFlagMask) {
        if (this == NONE) return false;
        boolean changed = false;
        for (final ExplorerLocation location : array) {
            final boolean childVisible = location.getChildLocations().makeVisibleIncludingParents(timeSeriesInfos, groupFlagMask);
            final int locationGroupFlags = timeSeriesInfos.getFlags(location.getLocation().getIndex());
            if (childVisible || (locationGroupFlags & groupFlagMask) != 0 || location.isSelected()) {
                location.setVisible(true);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Children are handled first for every location, visible or not. With parentsOfModels,
     * selecting a matched parent also selects every visible location under it through selectAll.
     */
    public void select(final Locations locationModels, final boolean parentsOfModels) {
        for (final ExplorerLocation location : array) {
            location.getChildLocations().select(locationModels, parentsOfModels);
            if (location.isVisible() && locationModels.contains(location.getLocation())) {
                location.setSelected(true);
                if (parentsOfModels) location.getChildLocations().selectAll();
            }
        }
    }

    /**
     * Children are processed first. When onlyWithSelectedParent is true, only enabled locations
     * are tested against the constraint at the given time. Locations that fail are left as they
     * were, not deselected.
     */
    public void select(final Constraint<Location> constraint, final long time, final boolean onlyWithSelectedParent) {
        for (final ExplorerLocation location : array) {
            location.getChildLocations().select(constraint, time, onlyWithSelectedParent);
            if (location.isVisible() && (!onlyWithSelectedParent || location.isEnabled())) {
                if (constraint.isValid(location.getLocation(), time))
                    location.setSelected(true);
            }
        }
    }

    /**
     * Unlike select, visibility is ignored. With parentsOfModels, a matched parent's whole subtree
     * is deselected.
     */
    public void deselect(final Locations locationModels, final boolean parentsOfModels) {
        for (final ExplorerLocation location : array) {
            location.getChildLocations().deselect(locationModels, parentsOfModels);
            if (locationModels.contains(location.getLocation())) {
                location.setSelected(false);
                if (parentsOfModels) location.getChildLocations().deselectAll();
            }
        }
    }

    /**
     * Matches by Location identity, depth-first with the parent checked before its children.
     * Returns null when the model is not in this subtree.
     */
    public ExplorerLocation find(final Location locationModel) {
        for (final ExplorerLocation location : array) {
            if (location.getLocation() == locationModel) return location;
            final ExplorerLocation childLocation = location.getChildLocations().find(locationModel);
            if (childLocation != null) return childLocation;
        }
        return null;
    }

    /**
     * Recurses into hidden locations as well, but selects only visible ones.
     */
    public void selectAll() {
        for (final ExplorerLocation location : array) {
            location.getChildLocations().selectAll();
            if (location.isVisible()) {
                location.setSelected(true);
            }
        }
    }

    /**
     * Once a selected location is found, its whole subtree is deselected and the search does not
     * go deeper. Unselected locations pass the check down to their children.
     */
    public void deselectChildrenWhenParentIsSelected() {
        for (final ExplorerLocation location : array) {
            if (location.isSelected())
                location.getChildLocations().deselectAll();
            else
                location.getChildLocations().deselectChildrenWhenParentIsSelected();
        }
    }

    /**
     * Mirror of deselectChildrenWhenParentIsSelected: a selected location gets its visible
     * descendants selected through selectAll.
     */
    public void selectChildrenWhenParentIsSelected() {
        for (final ExplorerLocation location : array) {
            if (location.isSelected())
                location.getChildLocations().selectAll();
            else
                location.getChildLocations().selectChildrenWhenParentIsSelected();
        }
    }

    /**
     * Used by ExplorerLocation's constructor to choose the Clasz for its group node.
     */
    boolean anyHasChildren() {
        for (final ExplorerLocation location : array)
            if (location.getChildLocations() != NONE) return true;
        return false;
    }

    public String toString() {
        if (this == NONE) return "NONE";
        return "size=" + array.length;
    }

    /**
     * NONE reports 0. Otherwise the result is this object's shallow size plus
     * MemorySizeUtils.sizeOf for the array.
     */
    public long getMemorySize() {
        if (this == NONE) return 0;
        long size = clasz.getShallowMemorySize();
        size += MemorySizeUtils.sizeOf(array);
        return size;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
