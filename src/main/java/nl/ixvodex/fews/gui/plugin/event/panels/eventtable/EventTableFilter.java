/*
 * Row filter that holds at most one required value per model column. A row passes only when each
 * filtered column equals its stored value; the popup menu sets and clears slots and the renderers
 * query them for colouring.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.eventtable;

import javax.swing.RowFilter;

public class EventTableFilter extends RowFilter {

    /**
     * Nine slots, one per model column when the delete column is shown; a null slot means no
     * filter.
     */
    private final Object[] filters = new Object[9];

    public void removeAllFilters() {
        for (int i = 0; i < filters.length; i++) {
            filters[i] = null;
        }
    }

    public void setFilter(int column, Object uniqueId) {
        filters[column] = uniqueId;
    }

    public void removeFilter(int column) {
        filters[column] = null;
    }

    public boolean columnHasFilter(int column) {
        return filters[column] != null;
    }

    @Override
    public boolean include(Entry entry) {
        for (int i = 0; i < entry.getValueCount(); i++) {
            // Uses the stored value's equals, so a Date filter matches only the same millisecond.
            if (filters[i] != null && !filters[i].equals(entry.getValue(i)))
                return false;
        }
        return true;
    }

    /**
     * An existing filter is cleared whatever the value; only an empty slot takes the new one.
     */
    public void toggleValue(int column, Object value) {
        if (filters[column] == null) {
            //add column filter
            filters[column] = value;
        } else {
            //remove column filter
            filters[column] = null;
        }
    }
}
