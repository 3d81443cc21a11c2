/*
 * Holds an array of ExplorerFilter items, each with its own nested ExplorerFilters of sub-filters,
 * and walks that tree depth-first through getSubFilters to read and change selection, visibility
 * and time overrides. The static create keeps only filters that contain locations, while the
 * public constructors by default keep only filters without a parent filter. apply is the shared
 * traversal behind the three Filters-returning queries, and createRootTreeNode turns the visible
 * part of the tree into a Swing check-box tree.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.HashSet;
import java.util.function.Consumer;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public class ExplorerFilters implements MemorySizeProvider {

	public static final Clasz<ExplorerFilters> clasz = Clasz.get(ExplorerFilters.class);
	public static final ExplorerFilters NONE = new ExplorerFilters();

    private final ExplorerFilter[] items;

	private ExplorerFilters() {
		items = ExplorerFilter.clasz.emptyArray();
	}

	/**
	 * Filters without locations leave null slots in the array that removeNull is applied to; an
	 * empty input returns the shared NONE, which getMemorySize reports as zero.
	 */
	static ExplorerFilters create(Filters filters, LabelGenerator labels) {
		if (filters.isEmpty()) return NONE;
		final ExplorerFilter[] items = new ExplorerFilter[filters.size()];
		for (int i = 0, size = filters.size(); i < size; i++) {
			final Filter filter = filters.get(i);
			if (filter.containsLocations()) items[i] = new ExplorerFilter(filter, labels);
		}
		return new ExplorerFilters(ExplorerFilter.clasz.removeNull(items));
	}

	private ExplorerFilters(ExplorerFilter[] items) {
		this.items = items;
	}

	public ExplorerFilters(Filters filters, LabelGenerator labels) {
		this(filters, labels, true);
	}

	public ExplorerFilters(Filters filters, LabelGenerator labels, boolean onTopLevelOnly) {
		final ExplorerFilter[] children = new ExplorerFilter[filters.size()];
		int size = 0;
		for (int i = 0, count = filters.size(); i < count; i++) {
			final Filter filter = filters.get(i);
			// With onTopLevelOnly set, only filters whose first parent is Filter.NONE are kept,
			// packed at the front, and resizeArray cuts the array to the kept count.
			if(!onTopLevelOnly || filter.getFirstParentFilter() == Filter.NONE) children[size++] = new ExplorerFilter(filter, labels);
		}
		this.items = ExplorerFilter.clasz.resizeArray(children, size);
	}

	public ExplorerFilter get(int i) {
		return items[i];
	}

	/**
	 * An item is checked before its sub-filters, so the first selected item in depth-first order
	 * wins; the result is null if nothing is selected.
	 */
	public Filter getFirstSelected() {
		for (final ExplorerFilter child : items) {
			if (child.isSelected()) return child.getFilter();
			final Filter filter = child.getSubFilters().getFirstSelected();
			if (filter != null) return filter;
		}
		return null;
	}

	public void deselectAll() {
		for (final ExplorerFilter child : items) {
			child.setSelected(false);
			child.getSubFilters().deselectAll();
		}
	}

	public void hideAll() {
		for (final ExplorerFilter child : items) {
			child.setVisible(false);
			child.getSubFilters().hideAll();
		}
	}

	public void deselectInvisible() {
		for (final ExplorerFilter child : items) {
			if (!child.isVisible()) child.setSelected(false);
			child.getSubFilters().deselectInvisible();
		}
	}

	public int size() {
		return items.length;
	}

	/**
	 * Example: a selected parent P with a visible, unselected child C gives {P, C} here but only
	 * {P} from getSelection.
	 */
	public Filters getSelectionIncludingSubFilters() {
		final HashSet<Filter> all = new HashSet<>();
		apply(child -> all.add(child.getFilter()), true, false);
		return new Filters(Filter.clasz.newArrayFrom(all));
	}

	public Filters getSelection() {
		final HashSet<Filter> set = new HashSet<>();
		apply(child -> set.add(child.getFilter()), false, false);
		return new Filters(Filter.clasz.newArrayFrom(set));
	}

	public Filters getVisible() {
		final HashSet<Filter> set = new HashSet<>();
		apply(child -> set.add(child.getFilter()), true, true);
		return new Filters(Filter.clasz.newArrayFrom(set));
	}

	/**
	 * Sub-filters are visited before the item itself, and visible sub-filters of a hidden item are
	 * still passed. With includeSubLevels, a selected item turns ignoreSelection on for its whole
	 * subtree; without it the walk still descends but passes only items that are selected
	 * themselves.
	 */
	public void apply(Consumer<ExplorerFilter> consumer, boolean includeSubLevels, boolean ignoreSelection) {
		for (final ExplorerFilter child : items) {
			child.getSubFilters().apply(consumer, includeSubLevels, ignoreSelection || (includeSubLevels && child.isSelected()));
			if (child.isVisible() && (ignoreSelection || child.isSelected())) consumer.accept(child);
		}
	}

	/**
	 * Sub-filters are searched first with firstMatchOnly off, so every matching visible descendant
	 * gets selected; with firstMatchOnly the method then returns true on any such match before
	 * checking the item itself.
	 */
	public boolean select(Filters filters, boolean firstMatchOnly) {
		boolean found = false;
		for (final ExplorerFilter child : items) {
			found |= child.getSubFilters().select(filters, false);
			if(firstMatchOnly && found) return true;
			if (child.isVisible() && filters.contains(child.getFilter())) {
				found = true;
				if (!child.isSelected()) {
					child.setSelected(true);
					if (firstMatchOnly) return true;
				}
				else if (firstMatchOnly) return true;
			}
		}
		return found;
	}

	/**
	 * Stops after the first filter, in order, that matches a visible item, so later filters are
	 * not selected.
	 */
	public void selectFirst(Filters filters) {
		for (int i = 0, count = filters.size(); i < count; i++) {
			if(select(new Filters(new Filter[] {filters.get(i)}), true)) return;
		}
	}

	/**
	 * Items lacking view permission keep their current visibility, and their sub-filters are not
	 * visited.
	 */
	public void makeAllPermittedVisible() {
        for (final ExplorerFilter child : items) {
        	if (Permissions.getInstance().hasPermission(child.getFilter().getViewPermission())) {
        		child.setVisible(true);
        		child.getSubFilters().makeAllPermittedVisible();
            }
        }
	}

	public DefaultMutableTreeNode createRootTreeNode() {
		final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode("");
		createNodes(root);
		return root;
	}

	void createNodes(DefaultMutableTreeNode parentNode) {
		for(final ExplorerFilter child:items) {
			// An item with sub-filters gets a node only if at least one of its direct sub-filters
			// is visible.
			if (child.isVisible() && (child.getSubFilters().size() <= 0 || child.getSubFilters().isAnyVisible())) {
				parentNode.add(child.createFilterNode());
			}
		}
	}

	private boolean isAnyVisible() {
		for(final ExplorerFilter child:items) {
			if (child.isVisible()) return true;
		}
		return false;
	}

	@Override
	public long getMemorySize() {
		return this == NONE ? 0L : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(items);
	}

	public void setOverrulingStartTime(RelativeTime startTime) {
		for (ExplorerFilter filter : items) {
			filter.setOverrulingStartTime(startTime);
		}
	}

	public void setOverrulingEndTime(RelativeTime endTime) {
		for (ExplorerFilter filter : items) {
			filter.setOverrulingEndTime(endTime);
		}
	}

	/**
	 * Compares top-level items only; the result is null when there are none, when the first start
	 * is null or when any start differs, e.g. starts X, X, Y give null.
	 */
	public RelativeTime getCommonStart() {
		if (items.length == 0) return null;
		RelativeTime common = items[0].getStartTime();
		if (common == null) return null;
		for (int i = 1; i < items.length; i++) {
			if (!common.equals(items[i].getStartTime())) {
				return null;
			}
		}
		return common;
	}

	public RelativeTime getCommonEnd() {
		if (items.length == 0) return null;
		RelativeTime common = items[0].getEndTime();
		if (common == null) return null;
		for (int i = 1; i < items.length; i++) {
			if (!common.equals(items[i].getEndTime())) {
				return null;
			}
		}
		return common;
	}
}
