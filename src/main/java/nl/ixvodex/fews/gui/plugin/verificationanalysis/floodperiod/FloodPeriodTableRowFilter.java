/*
 * A Swing row filter keeping one optional required value per column. A row is included only if, in
 * every column whose slot is set, its value equals that slot's value. Null slots impose no
 * condition.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import javax.swing.RowFilter;

class FloodPeriodTableRowFilter extends RowFilter {
    private Object[] filters;

    /**
     * Replaces the slot array, so all existing filters are cleared.
     */
    public void setColumnCount(int columnCount) {
        filters = new Object[columnCount];
    }

    FloodPeriodTableRowFilter(int columnCount) {
        filters = new Object[columnCount];
    }

    public boolean columnHasFilter(int column) {
        return filters[column] != null;
    }

    @Override
    public boolean include(Entry entry) {
        for (int i = 0; i < entry.getValueCount(); i++) {
            // The slot array must be at least as long as the entry's value count, or this indexing
            // fails.
            if (filters[i] != null && !filters[i].equals(entry.getValue(i)))
                return false;
        }
        return true;
    }

    /**
     * Sets the column's filter when it has none. Otherwise it clears the filter whatever value is
     * passed, so toggling "A" and then "B" leaves the column unfiltered.
     */
    public void toggleValue(int column, Object value) {
        if (filters[column] == null)
            filters[column] = value;
        else
            filters[column] = null;
    }

}
