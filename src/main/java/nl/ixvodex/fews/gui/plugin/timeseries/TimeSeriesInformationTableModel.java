/*
 * Table model for a two-column, seven-row information table: the left column holds localized
 * labels and the right column the location, parameter and module instance of the current header, a
 * valid-time text and the current value. setContent replaces all three values and refreshes the
 * table.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesInformationTableModel extends AbstractTableModel {

    private TimeSeriesHeader header = null;
    private String dateText = null;
    private String currentValue = null;

    /**
     * A NaN value is shown as an empty cell; other values use Float's string form, so 1.5f shows
     * as "1.5".
     */
    public void setContent(TimeSeriesHeader header, String dateText, float currentValue) {
        this.header = header;
        this.dateText = dateText;
        this.currentValue = Float.isNaN(currentValue) ? "" : String.valueOf(currentValue);
        this.fireTableDataChanged();
        // Both data and structure events are fired, so listening tables rebuild their columns as
        // well as their cells.
        this.fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        // The row count is fixed, so the labels show even before any header is set.
        return 7;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return getFirstColumnValue(rowIndex);
        } else if (columnIndex == 1) {
            return getSecondColumnValue(rowIndex);
        }
        // Columns other than 0 and 1 have no value.
        return null;
    }

    private static String getFirstColumnValue(int rowIndex) {
        switch (rowIndex) {
        case 0:
            return Messages.get("TimeSeriesInformationPanel.LocationId");
        case 1:
            return Messages.get("TimeSeriesInformationPanel.LocationName");
        case 2:
            return Messages.get("TimeSeriesInformationPanel.ParameterId");
        case 3:
            return Messages.get("TimeSeriesInformationPanel.ParameterName");
        case 4:
            return Messages.get("TimeSeriesInformationPanel.ModuleInstanceId");
        case 5:
            return Messages.get("TimeSeriesInformationPanel.ValidTime");
        case 6:
            return Messages.get("TimeSeriesInformationPanel.CurrentValue");
        }
        return null;
    }

    private String getSecondColumnValue(int rowIndex) {
        // With no header every value cell is empty, including the date and current value rows.
        if (header == null) {
            return "";
        }
        switch (rowIndex) {
        case 0:
            return header.getLocationId();
        case 1:
            return header.getLocationName();
        case 2:
            return header.getParameterId();
        case 3:
            return header.getParameterName();
        case 4:
            return header.getModuleInstanceId();
        case 5:
            return dateText;
        case 6:
            return currentValue;
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        // Empty names leave the column headers blank.
        return "";
    }
}
