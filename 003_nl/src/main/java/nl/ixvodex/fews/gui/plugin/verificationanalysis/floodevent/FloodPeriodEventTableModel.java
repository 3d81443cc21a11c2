/*
 * Table model that shows an array of flood period events, one per row, with a fixed column list
 * taken from a Builder. getValueAt maps each standard column type to an event property, and
 * returns null when a START or END date holds its open-ended long sentinel. setFloodPeriodEvents
 * replaces the array and fires a data change. sortByColumn creates a sorter for this model on
 * first use. The indexes array is an identity row mapping that getIndexes builds on demand and
 * getRowIndex reads.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.plugin.selection.TopologyNodeToolTipGenerator;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

public class FloodPeriodEventTableModel extends DefaultTableModel {

    private final List<FloodPeriodEventTableColumn> columns = new ArrayList<FloodPeriodEventTableColumn>();
    private int[] indexes;
    private FloodPeriodEventTableSorter sorter;
    private final DataStore dataStore;

    private FloodPeriodEvent[] floodPeriodEvents = FloodPeriodEvent.clasz.emptyArray();

    public FloodPeriodEventTableModel(Builder builder, DataStore dataStore) {
        // The builder's columns are copied into this list, so columns added to the builder
        // afterwards do not affect this model.
        Collections.addAll(columns, builder.columns);
        this.dataStore = dataStore;
    }

    public FloodPeriodEventTableColumn getTableColumnType(int columnIndex){
        return columns.get(columnIndex);
    }

    public int getRowCount() {
        // The null check covers calls made before this class's field initializer assigns the empty
        // array, such as calls from a superclass constructor.
        return floodPeriodEvents == null ? 0 : floodPeriodEvents.length;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public Object getValueAt(int row, int column) {
        return getValue(row, columns.get(column));
    }

    private Object getValue(int index, FloodPeriodEventTableColumn columnType) {
        // Row indexes past the end of the array give null rather than an exception; with 3 events,
        // row 5 yields null.
        if (index >= floodPeriodEvents.length) {
            return null;
        }

        FloodPeriodEvent f = floodPeriodEvents[index];

        if (f == null) {
            return null;
        }
        
        if(floodPeriodEvents.length <= index)
            return null;
        
        return getValue(floodPeriodEvents[index], columnType);
    }

    private static Object getValue(FloodPeriodEvent event, FloodPeriodEventTableColumn columnType) {

        // Columns are matched by identity against the enum constants, so a custom column added
        // through addColumn that is not one of them always yields null.
        if (columnType == FloodPeriodEventTableColumnType.NAME) {
            return event.getName();
        } else if (columnType == FloodPeriodEventTableColumnType.DESCRIPTION) {
            return event.getDescription();
        } else if (columnType == FloodPeriodEventTableColumnType.START) {
            // Long.MIN_VALUE marks an unbounded start and Long.MAX_VALUE an unbounded end; both
            // become null so the cell renders empty.
            return event.getStart().getTime() == Long.MIN_VALUE ? null : event.getStart();
        } 
        else if (columnType == FloodPeriodEventTableColumnType.END) {
            return event.getEnd().getTime() == Long.MAX_VALUE ? null : event.getEnd();
        } 
        return null;
    }

    @Override
    public String getColumnName(int i) {
        // The column's toString, which for the enum constants is already text read from a messages
        // bundle, is used as the key into the tooltip generator's bundle.
        return TopologyNodeToolTipGenerator.MESSAGES.getString(columns.get(i).toString());
    }

    @Override
    public Class getColumnClass(int i) {
        return  columns.get(i).getClazz();
    }

    @Override
    public boolean isCellEditable(int i, int i1) {
        return false;
    }

    public FloodPeriodEvent getFloodPeriodEvent(int index) {
        // With 2 events, index 2 gives null, as does any index on an empty array; a negative index
        // still throws.
        return (floodPeriodEvents.length < 1 || index > floodPeriodEvents.length - 1) ? null
                : floodPeriodEvents[index];
    }

    public void sortByColumn(int column, boolean ascending) {
        // The sorter is created once and reused by later calls; the change event afterwards makes
        // attached tables repaint in the new order.
        if (sorter == null) sorter = new FloodPeriodEventTableSorter(this);
        FloodPeriodEventTableSorter sorter = this.sorter;
        sorter.sort(column, ascending);
        fireTableDataChanged();
    }

    public int[] getIndexes() {
        // The identity mapping follows the event array's row count, and is rebuilt when that count
        // changes.
        int rowCount = getRowCount();
        // For 3 rows this returns {0, 1, 2}. The same array instance is returned until the row
        // count changes, so edits a caller makes to it change what getRowIndex returns.
        if (indexes == null || indexes.length != rowCount) {
            indexes = new int[rowCount];
            for (int i = 0; i < rowCount; i++) indexes[i] = i;
        }
        return indexes;
    }

    public int getRowIndex(int row) {
        int index = row;
        int[] indexes = this.indexes;
        // Without a built mapping the row passes through unchanged; with one, a row at or past its
        // length throws ArrayIndexOutOfBoundsException.
        if (indexes != null) index = indexes[row];
        return index;
    }

    public static class Builder {

        private final DataStore dataStore;
        private final RegionConfig regionConfig;
        private FloodPeriodEventTableColumn[] columns = FloodPeriodEventTableColumn.clasz.emptyArray();

        public Builder(DataStore dataStore, RegionConfig regionConfig) {
            this.dataStore = dataStore;
            this.regionConfig = regionConfig;
        }

        public Builder() {
            this.dataStore = null;
            this.regionConfig = null;
        }

        public Builder setDefaultColumns() {
            // This replaces the whole array, dropping any columns added earlier, so call it before
            // addColumn; setDefaultColumns().addColumn(x) gives five columns.
            columns = FloodPeriodEventTableColumnType.values();
            return this;
        }

        public Builder addColumn(FloodPeriodEventTableColumn columnType) {
            // The array grows by one slot per call and the new column fills the last slot, so
            // columns keep the order in which they were added.
            columns = FloodPeriodEventTableColumn.clasz.resizeArray(columns, columns.length + 1);
            columns[columns.length - 1] = columnType;
            return this;
        }

        public FloodPeriodEventTableModel build() {
            return new FloodPeriodEventTableModel(this, dataStore);
        }
    }

    public void setFloodPeriodEvents(List<FloodPeriodEvent> floodLocations) {
        if(floodLocations == null) throw new IllegalArgumentException("floodLocations == null");
        // The array is rebuilt from the list, and the change event tells attached tables to
        // re-read every row.
        this.floodPeriodEvents = FloodPeriodEvent.clasz.newArrayFrom(floodLocations);
        fireTableDataChanged();
    }

    public Object getValueAtIndex(int row, int columnIndex) {
        // This reads DefaultTableModel's own row storage, not the event array, and gives null for
        // column indexes at or past the superclass's column count.
        return columnIndex < super.getColumnCount() ? super.getValueAt(row, columnIndex) : null;
    }

    public void setRowCount(int rowCount) {
        // The mapping is cleared before the argument check, so getRowIndex passes rows through
        // unchanged until getIndexes rebuilds it.
        indexes = null;
        if(rowCount < 0) throw new IllegalArgumentException("Row count must be greater than zero.");
        super.setRowCount(rowCount);
    }
}
