/*
 * Read-only Swing table model listing thresholds as rows of strings under ten localized headers.
 * setContent replaces the whole row list and notifies listeners. Each row array needs at least as
 * many entries as there are headers, since getValueAt indexes it directly by column.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ThresholdTableModel extends AbstractTableModel {

    private String[] headers = {
            Messages.get("TimeSeriesInformationPanel.Threshold.Type"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Id"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Value"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Label"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Comment"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Description"),
            Messages.get("TimeSeriesInformationPanel.Threshold.TimeSpan"),
            Messages.get("TimeSeriesInformationPanel.Threshold.Season"),
            Messages.get("TimeSeriesInformationPanel.Threshold.UpAction"),
            Messages.get("TimeSeriesInformationPanel.Threshold.DownAction")
    };

    /**
     * Starts empty, so the table shows no rows before setContent is called.
     */
    private List<String[]> content = Collections.emptyList();

    ThresholdTableModel() {
    }

    public void setContent(List<String[]> content) {
        // Keeps the given list itself; it must not be null, because getRowCount calls size() on
        // it.
        this.content = content;
        fireTableDataChanged();
        // The structure change also lets a listening JTable recreate its columns from the model.
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return content.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        return content.get(row)[col];
    }

    @Override
    public String getColumnName(int col) {
        return headers[col];
    }
}
