/*
 * Supplies a read-only Swing table with one row per VATDataTabLocation. Column 0 is the location
 * name and column 1 the number of time series. These are followed by one column per count column
 * and then one per max column. Callers install rows with setLocations, map a row back to its
 * location with getLocation, and find a location's row with indexOf.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.VATDataTabLocation;
import nl.ixvodex.fews.system.data.config.region.Location;

public class FloodLocationDataTabLocationTableModel extends DefaultTableModel {
    private final String[] columnsNames;
    private List<VATDataTabLocation> locationData = Collections.emptyList();
    private final int countColumnsLength;

    public FloodLocationDataTabLocationTableModel(String itemName, FloodLocationValuePropertyCountColumn[] columns, FloodLocationValuePropertyMaxColumn[] maxColumns) {
        countColumnsLength = columns.length;
        // Layout example: with 3 count columns and 2 max columns the array has 7 entries. Names 2
        // to 4 come from the count columns and names 5 and 6 from the max columns.
        columnsNames = new String[2+countColumnsLength + maxColumns.length];
        columnsNames[0] = "Location";
        columnsNames[1] = "Number of " + itemName;
        for (int i = 0; i < columns.length; i++) {
            columnsNames[i + 2] = columns[i].getName();
        }
        for (int i = 0; i < maxColumns.length; i++) {
            columnsNames[i + 2 + columns.length] = maxColumns[i].getName();
        }
    }

    @Override
    public int getRowCount() {
        // A null list is shown as an empty table.
        if (locationData == null) {
            return 0;
        }
        return locationData.size();
    }

    @Override
    public int getColumnCount() {
        return columnsNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        VATDataTabLocation location = locationData.get(rowIndex);
        if (columnIndex == 0) {
            return location.getLocation().getName();
        }
        if (columnIndex == 1){
            return location.getNumberOfTimeSeries();
        }
        // Columns 2 up to countColumnsLength+1 read count index columnIndex-2, and every later
        // column reads max index columnIndex-2-countColumnsLength. So with 3 count columns, column
        // 4 reads count 2 and column 5 reads max 0.
        if (columnIndex > 1 && columnIndex < countColumnsLength + 2) {
            return location.getCount(columnIndex-2);
        } else {
            return location.getCurrentMax(columnIndex-2-countColumnsLength);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the name column is text; the count and max columns are declared Integer for the
        // table's renderers.
        if (columnIndex == 0) {
            return String.class;
        }
        return Integer.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The HTML prefix makes Swing render the header text centred.
        return "<html><center>" + columnsNames[columnIndex];
    }

    /**
     * Replaces the whole row list and notifies listeners so the table redraws from scratch.
     */
    public void setLocations(List<VATDataTabLocation> locationData) {
        this.locationData = locationData;
        fireTableDataChanged();
    }

    public VATDataTabLocation getLocation(int rowIndex) {
        return locationData.get(rowIndex);
    }

    /**
     * Linear search that compares rows with equals on their location. It returns the first
     * matching row, or -1 when none matches.
     */
    public int indexOf(Location location) {
        for (int index = 0; index < locationData.size(); index++) {
            if (location.equals(locationData.get(index).getLocation())) {
                return index;
            }
        }
        return -1;
    }

}
