/*
 * Supplies rows of FloodLocationData to a Swing table, keeping them in its own array rather than
 * in the DefaultTableModel data vector. Columns come from a Builder, and each maps to one getter
 * of the row's data. getValueAt reads rows by array position. Sorting uses a
 * FloodLocationTableSorter, created on first use, that rearranges the indexes array in place, and
 * getRowIndex maps a row through that array. setFloodLocations replaces the rows and notifies
 * listeners, and no cell can be edited.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.plugin.selection.TopologyNodeToolTipGenerator;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

public class FloodLocationTableModel extends DefaultTableModel
{
    /**
     * The list order is the model column order; getTableColumnType, getValueAt and getColumnClass
     * all index into it.
     */
    private final List<FloodLocationTableColumn> columns = new ArrayList<FloodLocationTableColumn>();

    /**
     * Row order produced by the sorter.
     */
    private int[] indexes;
    private FloodLocationTableSorter sorter;
    private final DataStore dataStore;

    /**
     * Array of flood locations displayed in this table model. Never null.
     */
    private FloodLocationData[] floodLocations = FloodLocationData.clasz.emptyArray();

    /**
     * Collects the columns for a new model; setDefaultColumns replaces any columns added before it
     * with all FloodLocationTableColumnType constants in declaration order.
     */
    public static class Builder
    {
        private final DataStore dataStore;
        private final RegionConfig regionConfig;
        private FloodLocationTableColumn[] columns = FloodLocationTableColumn.clasz.emptyArray();

        public Builder(DataStore dataStore, RegionConfig regionConfig)
        {
            this.dataStore = dataStore;
            this.regionConfig = regionConfig;
        }

        public Builder()
        {
            this.dataStore = null;
            this.regionConfig = null;
        }

        public Builder setDefaultColumns()
        {
            columns = FloodLocationTableColumnType.values();
            return this;
        }

        public Builder addColumn(FloodLocationTableColumn floodLocationTableColumn)
        {
            // Grows the array by one and stores the new column in the last slot, so columns keep
            // the order they were added in.
            columns = FloodLocationTableColumn.clasz.resizeArray(columns, columns.length + 1);
            columns[columns.length - 1] = floodLocationTableColumn;
            return this;
        }

        public FloodLocationTableModel build()
        {
            return new FloodLocationTableModel(this, dataStore);
        }
    }

    public FloodLocationTableModel(Builder builder, DataStore dataStore)
    {
        Collections.addAll(this.columns, builder.columns);
        this.dataStore = dataStore;
    }

    public FloodLocationTableColumn getTableColumnType(int modelIndex)
    {
        return columns.get(modelIndex);
    }

    public int getRowCount()
    {
        // Field initialisers run only after the DefaultTableModel constructor, so a call made
        // during that constructor would find floodLocations still null; the test returns 0 then.
        return floodLocations == null ? 0 : floodLocations.length;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public Object getValueAt(int row, int column)
    {
        FloodLocationTableColumn field = columns.get(column);
        return getValue(row, field);
    }

    private Object getValue(int row, FloodLocationTableColumn col)
    {
        // Rows past the end, or rows holding null, give null instead of throwing; a negative row
        // still throws ArrayIndexOutOfBoundsException.
        if (row >= floodLocations.length)
        {
            return null;
        }
        if (floodLocations[row] == null)
        {
            return null;
        }
        if (floodLocations.length <= row)
        {
            return null;
        }
        return getValue(floodLocations[row], col);
    }

    private static Object getValue(FloodLocationData floodLocationData, FloodLocationTableColumn column)
    {
        // Columns are matched by identity with the enum constants; a column that matches none
        // yields null.
        if(column == FloodLocationTableColumnType.NAME)
        {
            return floodLocationData.getLocation().getName();
        }
        else if (column == FloodLocationTableColumnType.NUMBER_OF_WARNINGS)
        {
            return floodLocationData.getNumberOfWarnings();
        }
        else if (column == FloodLocationTableColumnType.FORECAST_SEVERITY)
        {
            return floodLocationData.getForecastSeverity();
        }
        else if (column == FloodLocationTableColumnType.OBSERVED_SEVERITY)
        {
            return floodLocationData.getObservedSeverity();
        }
        else if (column ==FloodLocationTableColumnType.NUMBER_OF_CHECKED_FORECASTS)
        {
            return floodLocationData.getNumberOfCheckedWarnings();
        }

        return null;
    }

    public String getColumnName(int modelIndex)
    {
        // The column's toString, a name read from messages by FloodLocationTableColumnType, is
        // used as the key into TopologyNodeToolTipGenerator.MESSAGES.
        return TopologyNodeToolTipGenerator.MESSAGES.getString(columns.get(modelIndex).toString());
    }

    public Class getColumnClass(int modelIndex)
    {
        return columns.get(modelIndex).getClazz();
    }

    public FloodLocationData getFloodLocation(int row)
    {
        // Example: with 3 rows, rows 0 to 2 return data and row 3 returns null; an empty array
        // returns null for any row.
        if(floodLocations.length >= 1 && row <= floodLocations.length - 1)
        {
            return floodLocations[row];
        }
        return null;
    }

    public void sortByColumn(int selectedColumn, boolean ascending)
    {
        // The sorter is made once and reused; its result lands in indexes, and
        // fireTableDataChanged makes listening views repaint.
        if(sorter == null)
        {
            sorter = new FloodLocationTableSorter(this);
        }

        sorter.sort(selectedColumn, ascending);
        fireTableDataChanged();
    }

    /**
     * Sized from the floodLocations row count. Whenever the lengths
     * differ it is rebuilt as the identity order, which drops any earlier sort; for example, 3
     * rows give {0, 1, 2}.
     */
    public int[] getIndexes()
    {
        int rowCount = getRowCount();
        if(indexes != null && indexes.length == rowCount)
        {
            // The field itself is returned, so the sorter's swaps change this model's order
            // directly.
            return indexes;
        }

        indexes = new int[rowCount];

        for(int i=0; i < rowCount; i++)
        {
            indexes[i] = i;
        }

        return indexes;
    }

    public int getRowIndex(int row)
    {
        int rowIndex = row;
        // Without a sort order a row maps to itself; otherwise indexes[row] gives the array
        // position, e.g. indexes {2, 0, 1} map row 0 to 2.
        if(indexes != null)
        {
            rowIndex = indexes[row];
        }
        return rowIndex;
    }

    /**
     * Reads the floodLocations rows. A column index at or past the column count yields
     * null.
     */
    public Object getValueAtIndex(int rowIndex, int modelIndex)
    {
        if(modelIndex < getColumnCount())
        {
            return getValueAt(rowIndex, modelIndex);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setRowCount(int rowCount)
    {
        // The sort order is cleared first, so even a call that then throws drops it; zero rows
        // pass, and negatives throw.
        indexes = null;
        if (rowCount < 0)
        {
            throw new IllegalArgumentException("Row count must be greater than zero.");
        }
        super.setRowCount(rowCount);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Every cell is read-only, whatever isEditable says for its column.
        return false;
    }

    /**
     * Set the FloodLocationData objects in the table model
     * @param floodLocationData
     */
    public void setFloodLocations(List<FloodLocationData> floodLocationData)
    {
        if (floodLocationData == null)
        {
            throw new IllegalArgumentException("floodLocations == null");
        }
        else
        {
            // indexes is not reset here: getIndexes rebuilds it only when the new row count
            // differs, so a list of the same length keeps the earlier order.
            this.floodLocations = FloodLocationData.clasz.newArrayFrom(floodLocationData);
        }
        fireTableDataChanged();
    }
}
