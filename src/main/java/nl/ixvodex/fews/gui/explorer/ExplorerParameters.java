/*
 * Keeps explorer parameter items keyed by their own key in insertion order, and applies bulk flag
 * changes to them (selected, visible, id or name shown, icon). Every query walks the items in that
 * same order to build filtered subsets, key arrays, position indices, tree paths or a sorted
 * visible subset. Derived collections hold the same item objects, so flag changes made through
 * them show up here; copy is the one method that puts item.copy() results into its new collection.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;

public class ExplorerParameters implements Iterable<ExplorerParameter> {
    /**
     * A LinkedHashMap, so iteration follows first insertion; putting an item whose key already
     * exists replaces the value but keeps the old position.
     */
    private Map<String, ExplorerParameter> items;

    public ExplorerParameters() {
        items = new LinkedHashMap<String, ExplorerParameter>();
    }

    public enum SortOption { BY_ID, BY_NAME, BY_SHORT_NAME, DEFAULT }

    public boolean containsKey(String aKey) {
        return items.containsKey(aKey);
    }

    /**
     * Searches values rather than keys, so this is a linear scan that matches by the item's
     * equals, not by key.
     */
    public boolean contains(ExplorerParameter aPar) {
        return items.containsValue(aPar);
    }

    public ExplorerParameter get(String aKey) {
        return items.get(aKey);
    }

    public void selectAll() {
        for (ExplorerParameter item : this) {
            item.setSelected(true);
        }
    }

    public void selectVisibleEnabledItems() {
        for (ExplorerParameter item : this) {
            if (!item.isVisible() || !item.isEnabled()) continue;
            item.setSelected(true);
        }
    }

    /**
     * Keeps this collection's order, not the argument's: if this holds A, B, C and pars holds C,
     * A, the result is A, C.
     */
    public ExplorerParameters sortPars(ExplorerParameters pars) {
        ExplorerParameters res = new ExplorerParameters();
        for (ExplorerParameter item : this) {
            if (pars.contains(item)) res.add(item);
        }
        return res;
    }

    /**
     * A key with no item gives a null slot at the same index rather than being skipped.
     */
    public ExplorerParameter[] getAll(String[] keys) {
        ExplorerParameter[] res = new ExplorerParameter[keys.length];
        for (int i = 0; i < res.length; i++) res[i] = get(keys[i]);
        return res;
    }

    public ExplorerParameter[] toArray() {
        return items.values().toArray(new ExplorerParameter[items.size()]);
    }

    /**
     * The item's key decides its slot, so adding a second item with an equal key replaces the
     * first and size stays the same.
     */
    public void add(ExplorerParameter aVisibleParameter) {
        assert aVisibleParameter != null;
        items.put(aVisibleParameter.getKey(), aVisibleParameter);
    }

    public void addAll(ExplorerParameter[] visibleParameters) {
        for (int i = 0; i < visibleParameters.length; i++) {
            add(visibleParameters[i]);
        }
    }

    public int size() {
        return items.values().size();
    }

    @Override
    public Iterator<ExplorerParameter> iterator() {
        return items.values().iterator();
    }

    public void deselectAll() {
        for (ExplorerParameter item : this) {
            item.setSelected(false);
        }
    }

    public void hideAll() {
        for (ExplorerParameter item : this) {
            item.setVisible(false);
        }

    }

    public void setIdsVisible(boolean idVisible) {
        for (ExplorerParameter item : this) {
            item.setIdVisible(idVisible);
        }
    }

    public void setNamesVisible(boolean nameVisible) {
        for (ExplorerParameter item : this) {
            item.setNameVisible(nameVisible);
        }
    }

    public void deselectInvisible() {
        for (ExplorerParameter item : this) {
            if(!item.isVisible()) item.setSelected(false);
        }
    }

    /**
     * The array is sized from a separate counting pass, so selection must not change between that
     * pass and this loop, or the index can overrun or leave null slots.
     */
    public String[] getSelectedKeys() {
        String[] ret = new String[getSelectedCount()];
        int index = 0;
        for (ExplorerParameter item : this) {
            if(!item.isSelected()) continue;
            ret[index]= item.getKey();
            index++;
        }
        return ret;
    }

    public int getSelectedCount() {
        int ret = 0;
        for (ExplorerParameter item : this) {
            if (item.isSelected()) ret++;
        }

        return ret;
    }

    public ExplorerParameters getVisibleItems() {
        return getVisibleItems(SortOption.DEFAULT);
    }

    /**
     * Visible items are filtered first, then optionally sorted, then re-added to a fresh
     * collection so its insertion order is the sorted order.
     */
    public ExplorerParameters getVisibleItems(final SortOption sortOption) {
        List<ExplorerParameter> exportParametersList = new ArrayList<ExplorerParameter>();
        for (ExplorerParameter item : this) {
            if (item.isVisible()) exportParametersList.add(item);
        }

        // DEFAULT keeps the existing insertion order; Collections.sort is stable, so items with
        // equal sort strings also keep their relative order.
        if(sortOption!=SortOption.DEFAULT) {
            // Sorting !
            Collections.sort(
                exportParametersList,
                ExplorerParameters.createExplorerParameterComparator(sortOption)
            );
        }

        ExplorerParameters res = new ExplorerParameters();
        for (ExplorerParameter item : exportParametersList) {
            res.add(item);
        }

        return res;
    }

    private static Comparator<ExplorerParameter> createExplorerParameterComparator(final SortOption sortOption) {
        return new Comparator<ExplorerParameter>() {
            @Override
            public int compare(ExplorerParameter parameter1, ExplorerParameter parameter2) {
                // Both strings start empty so an option matched by no branch compares every pair
                // as equal.
                String sortString1 = "";
                String sortString2 = "";
                if (sortOption == SortOption.BY_ID)
                {
                    sortString1 = parameter1.getParameter().getId();
                    sortString2 = parameter2.getParameter().getId();
                }
                if (sortOption == SortOption.BY_NAME)
                {
                    sortString1 = parameter1.getParameter().getName();
                    sortString2 = parameter2.getParameter().getName();
                }
                if (sortOption == SortOption.BY_SHORT_NAME)
                {
                    sortString1 = parameter1.getParameter().getShortName();
                    sortString2 = parameter2.getParameter().getShortName();
                }
                // Plain String.compareTo is case sensitive: with BY_NAME, names "b", "Z", "a" sort
                // as "Z", "a", "b".
                return sortString1.compareTo(sortString2);
            }
        };
    }

    /**
     * Returns null when no item is visible, including when the collection is empty.
     */
    public ExplorerParameter getFirstVisible() {
        for (ExplorerParameter item : this) {
            if (item.isVisible()) return item;
        }

        return null;
    }

    /**
     * Returns null when nothing is selected.
     */
    public ExplorerParameter getFirstSelected() {
        for (ExplorerParameter item : this) {
            if (item.isSelected()) return item;
        }

        return null;
    }

    public ExplorerParameters getSelection() {
        ExplorerParameters res = new ExplorerParameters();
        for (ExplorerParameter item : this) {
            if (item.isSelected()) res.add(item);
        }

        return res;
    }

    /**
     * Builds the domain parameter array in iteration order before handing it to
     * ParameterUtils.asList.
     */
    public Parameters getParameters() {
        Parameter[] res = new Parameter[size()];
        int j = 0;
        for (ExplorerParameter item : this) res[j++] = item.getParameter();
        return ParameterUtils.asList(res);
    }

    /**
     * Positions are counted over all items, selected or not: selected flags false, true, true give
     * {1, 2}.
     */
    public int[] getSelectedIndices() {
        int[] res = new int[getSelectedCount()];
        int index = 0;
        // j is the running position of every item, while index only advances on selected ones.
        int j = 0;
        for (ExplorerParameter item : this) {
            if (item.isSelected()) res[index++] = j;
            j++;
        }

        return res;
    }

    public void removeAllIcons() {
        for (ExplorerParameter item : this) {
            item.setIcon(null);
        }

    }

    public void clear() {
        items.clear();
    }

    /**
     * Unlike the other derived collections, each entry is the result of item.copy(), so flag
     * changes on the copy go to those new objects.
     */
    public ExplorerParameters copy() {
        ExplorerParameters pars = new ExplorerParameters();
        for (ExplorerParameter item : this) pars.add(item.copy());
        return pars;
    }

    /**
     * Builds one Swing TreePath per selected item from its tree node's path, in iteration order.
     */
    public TreePath[] getTreeNodeSelection() {
        TreePath[] res = new TreePath[getSelectedCount()];
        int j = 0;
        for (ExplorerParameter item : this) {
            if (!item.isSelected()) continue;
            res[j++] = new TreePath(item.getTreeNode().getPath());
        }
        return res;
    }
}
