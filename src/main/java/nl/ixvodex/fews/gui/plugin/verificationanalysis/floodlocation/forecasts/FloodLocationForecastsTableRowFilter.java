/*
 * Hides table rows that differ from a value stored per column. A row is shown only if, in every
 * column with a filter set, its value equals that filter with equals.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import javax.swing.RowFilter;

public class FloodLocationForecastsTableRowFilter extends RowFilter {
    private Object[] filters;
    public void setColumnCount(final int columnCount) {
        filters = new Object[columnCount];
    }
    
    public FloodLocationForecastsTableRowFilter(final int columnCount) {
        this.filters = new Object[columnCount];
    }
    
    public boolean columnHasFilter(final int columnIndex) {
        return (filters[columnIndex] != null);
    }
    
    @Override
    public boolean include(final Entry entry) {
        for (int i = 0; i < entry.getValueCount(); i++)
            if ((filters[i] != null) && !filters[i].equals(entry.getValue(i)))
                return false;
        return true;
    }
    
    /**
     * Toggles the filter on one column. The first call filters on the given value, and the next
     * call removes it whatever value is passed.
     */
    public void toggleValue(final int columnIndex, final Object value) {
        if (filters[columnIndex] == null)
            filters[columnIndex] = value;
        else
            filters[columnIndex] = null;
    }
}
