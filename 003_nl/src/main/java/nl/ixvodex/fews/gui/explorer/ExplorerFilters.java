/*
 * Holds a fixed array of ExplorerFilter items and runs the tree-wide operations by recursing
 * through each item's subfilters: selection, visibility, time overrides, tree node creation and
 * memory accounting. A shared empty NONE instance stands for "no subfilters" and is recognized by
 * identity. The selection queries all go through apply(), which visits children before their
 * parent and collects Filters into a set, so duplicates collapse and the order is not defined.
 * select() and selectFirst() mark items whose Filter is in a given set.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public class ExplorerFilters implements MemorySizeProvider, None {

    public static final Clasz<ExplorerFilters> clasz = Clasz.get(ExplorerFilters.class);
    /**
     * Shared by every filter without subfilters; it is never counted in memory size.
     */
    public static final ExplorerFilters NONE = new ExplorerFilters();

    private final ExplorerFilter[] items;

    private ExplorerFilters() {
        items = ExplorerFilter.clasz.emptyArray();
    }

    static ExplorerFilters create(Filters subFilters, LabelGenerator labelGenerator) {
        // Only a truly empty Filters yields NONE. If subfilters exist but none contains locations,
        // the result is a non-NONE instance with zero items, whose common start and end are null.
        if (subFilters.isEmpty()) return NONE;
        ArrayBuilder<ExplorerFilter> filters = ExplorerFilter.clasz.newArrayBuilder();
        subFilters.forEachWhere(
            subFilter -> subFilter.containsLocations(),
            subFilter -> filters.add(new ExplorerFilter(subFilter, labelGenerator)));
        return new ExplorerFilters(filters.build());
    }

    private ExplorerFilters(ExplorerFilter[] items) {
        this.items = items;
    }

    public ExplorerFilters(Filters filters, LabelGenerator labelGenerator) {
        this(filters, labelGenerator, true);
    }

    // when rootOnly is set, filters that have a parent filter are skipped
    public ExplorerFilters(Filters filters, LabelGenerator labelGenerator, boolean rootOnly) {
        ArrayBuilder<ExplorerFilter> builder = ExplorerFilter.clasz.newArrayBuilder();
        filters.forEachWhere(
            filter -> !rootOnly || filter.getFirstParentFilter().isNone(),
            filter -> builder.add(new ExplorerFilter(filter, labelGenerator)));
        items = builder.build();
    }

    public ExplorerFilter get(int i) {
        return items[i];
    }

    public Filter getFirstSelected() {
        // Depth-first in array order: an item is checked before its own subtree, and the first
        // selected item found wins.
        for (ExplorerFilter item : items) {
            if (item.isSelected()) return item.getFilter();
            Filter subFilter = item.getSubFilters().getFirstSelected();
            if (subFilter != null) return subFilter;
        }
        return null;
    }

    public void deselectAll() {
        for (ExplorerFilter item : items) {
            item.setSelected(false);
            item.getSubFilters().deselectAll();
        }
    }

    public void hideAll() {
        for (ExplorerFilter item : items) {
            item.setVisible(false);
            item.getSubFilters().hideAll();
        }
    }

    public void deselectInvisible() {
        for (ExplorerFilter item : items) {
            if (!item.isVisible()) item.setSelected(false);
            item.getSubFilters().deselectInvisible();
        }
    }

    public int size() {
        return items.length;
    }

    public Filters getSelectionIncludingSubFilters() {
        Set<Filter> set = new HashSet<>();
        // Parents and children both count: a selected parent brings in every visible descendant,
        // whether selected or not.
        apply(item -> set.add(item.getFilter()), true, false);
        return new Filters(Filter.clasz.newArrayFrom(set));
    }

    public Filters getSelection() {
        Set<Filter> set = new HashSet<>();
        // Only items that are themselves selected and visible count, at any depth.
        apply(item -> set.add(item.getFilter()), false, false);
        return new Filters(Filter.clasz.newArrayFrom(set));
    }

    public Filters getVisible() {
        Set<Filter> set = new HashSet<>();
        // Every visible item at any depth counts, whatever its selection.
        apply(item -> set.add(item.getFilter()), true, true);
        return new Filters(Filter.clasz.newArrayFrom(set));
    }

    public void apply(Consumer<ExplorerFilter> consumer, boolean includeSubFilters, boolean ignoreSelection) {
        for (ExplorerFilter item : items) {
            // Children are visited before their parent, and even when the parent is invisible.
            // Passing ignoreSelection down when includeSubFilters is set and the parent is
            // selected makes a selected parent include its subtree. For example, with parent P
            // selected, child C unselected and both visible, the consumer receives C and then P.
            item.getSubFilters().apply(consumer, includeSubFilters, ignoreSelection || includeSubFilters && item.isSelected());
            // Invisible items are never passed to the consumer, whatever the selection flags.
            if (item.isVisible() && (ignoreSelection || item.isSelected())) consumer.accept(item);
        }
    }

    public boolean select(Filters filters, boolean first) {
        boolean found = false;
        for (ExplorerFilter item : items) {
            // Subtrees are always searched with first=false, so all visible matches inside a
            // subtree are selected. With first set, any match there ends the search at this level.
            found |= item.getSubFilters().select(filters, false);
            if (first && found) return true;
            // Invisible items are never selected, even when their Filter is in the set.
            if (!item.isVisible() || !filters.contains(item.getFilter())) continue;
            if (item.isSelected()) {
                if (first) return true;
            } else {
                item.setSelected(true);
                if (first) return true;
            }
        }
        return found;
    }

    public void selectFirst(Filters filters) {
        // Filters are tried one at a time in order, and anyMatch stops at the first one that
        // selects something. Example: with [A, B] where A's item is invisible, B is selected.
        filters.anyMatch(filter -> select(new Filters(new Filter[]{filter}), true));
    }

    public void makeAllPermittedAndWithNonEmptyLocationListVisible() {
        for (ExplorerFilter item : items) {
            // Only makes items visible, never hides them. Subtrees of items that fail the
            // permission or location check are not visited, so their state stays as it was.
            if (Permissions.getInstance().hasPermission(item.getFilter().getViewPermission()) &&
                item.getFilter().hasNonEmptyLocationLists()) {
                item.setVisible(true);
                item.getSubFilters().makeAllPermittedAndWithNonEmptyLocationListVisible();
            }
        }
    }

    public DefaultMutableTreeNode createRootTreeNode() {
        CheckBoxGroupTreeNode node = new CheckBoxGroupTreeNode("");
        createNodes(node);
        return node;
    }

    void createNodes(DefaultMutableTreeNode node) {
        for (ExplorerFilter item : items) {
            if (!item.isVisible()) continue;
            // Items without children are always added. An item with children is added only if at
            // least one direct child is visible, so a parent with no visible child is left out.
            if (item.getSubFilters().size() <= 0 || item.getSubFilters().isAnyVisible()) node.add(item.createFilterNode());
        }
    }

    /**
     * Checks direct children only, not deeper levels.
     */
    private boolean isAnyVisible() {
        for (ExplorerFilter item : items) if (item.isVisible()) return true;
        return false;
    }

    public long getMemorySize() {
        return this == NONE ? 0 : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(items);
    }

    public void setOverrulingStartTime(RelativeTime relativeStartTime) {
        // Each item forwards further down when it has children, so the override ends up stored on
        // the leaf filters.
        for (ExplorerFilter item : items) item.setOverrulingStartTime(relativeStartTime);
    }

    public void setOverrulingEndTime(RelativeTime relativeEndTime) {
        for (ExplorerFilter item : items) item.setOverrulingEndTime(relativeEndTime);
    }

    /**
     * Returns a start only when every item has one and all of them are equal. Example: -1D and -1D
     * give -1D, while -1D and -2D, or any null, give null. An empty array also gives null.
     */
    public RelativeTime getCommonStart() {
        if (items.length == 0) return null;
        RelativeTime time = items[0].getStartTime();
        if (time == null) return null;
        for (int i = 1; i < items.length; i++) if (!time.equals(items[i].getStartTime())) return null;
        return time;
    }

    public RelativeTime getCommonEnd() {
        if (items.length == 0) return null;
        RelativeTime time = items[0].getEndTime();
        if (time == null) return null;
        for (int i = 1; i < items.length; i++) if (!time.equals(items[i].getEndTime())) return null;
        return time;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
