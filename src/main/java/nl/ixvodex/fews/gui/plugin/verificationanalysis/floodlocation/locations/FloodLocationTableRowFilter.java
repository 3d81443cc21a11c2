/*
 * Holds at most one required value per model column and lets through only the rows whose cells
 * equal every value that is set.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import javax.swing.RowFilter;

public class FloodLocationTableRowFilter extends RowFilter
{
    private Object[] filters;

    public void setColumnCount(int colCount)
    {
        // Replacing the slots drops every filter.
        this.filters = new Object[colCount];
    }

    public FloodLocationTableRowFilter(int columnCount)
    {
        filters = new Object[columnCount];
    }

    public boolean columnHasFilter(int col)
    {
        return filters[col] != null;
    }

    @Override
    public boolean include(Entry entry)
    {
        boolean include = true;

        for(int j=0; j < entry.getValueCount(); j++)
        {
            // An empty slot places no condition; equals must match types too, so a Long cell never
            // equals an Integer filter value.
            if(filters[j] != null)
            {
                if(!filters[j].equals(entry.getValue(j)))
                {
                    return false;
                }
            }
        }
        return include;
    }

    public void toggleValue(int modelIndex, Object value)
    {
        // A set value is cleared even when a different value is passed: toggleValue(1, 3L) then
        // toggleValue(1, 5L) leaves column 1 unfiltered.
        if(filters[modelIndex] == null)
        {
            filters[modelIndex] = value;
        }
        else
        {
            filters[modelIndex] = null;
        }
    }
}
