/*
 * Renders a forecast table's date cells as text formatted by the supplied DateFormat. Selected
 * cells get the predefined selection colours, and other cells get the look-and-feel list colours.
 * For a non-null value it finds the task run for the row through the table's model, which must be
 * a ForecastTableModel. It shows that run's state tooltip and, if showExpired is set, paints
 * expired runs in a separate foreground.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class ForecastDateTableCellRenderer extends DefaultTableCellRenderer {

    private DateFormat dateFormat = null;
    private boolean showExpired;

    public ForecastDateTableCellRenderer(DateFormat dateFormat, boolean showExpired) throws IllegalArgumentException {
        super();
        if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        this.dateFormat = dateFormat;
        this.showExpired=showExpired;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call runs first so the label gets its default border and font, and then
        // the colours below overwrite whatever it chose.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
            setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
        } else {
            setBackground(UIManager.getColor("List.background"));
            setForeground(UIManager.getColor("List.foreground"));
        }
        if (value != null) {
            // Casting throws ClassCastException if this renderer is installed on a table whose
            // model is not a ForecastTableModel.
            ForecastTableModel forecastTableModel = (ForecastTableModel) table.getModel();
            ForecastTaskRun forecastTaskRun = (ForecastTaskRun) forecastTableModel.getTaskRun(row);
            setText(dateFormat.format(value));
            setToolTipText(forecastTaskRun.getToolTipWithStateInfo(dateFormat));
            // This check comes after the selection colours, so an expired run's foreground
            // replaces even the selected foreground.
            if(showExpired && forecastTaskRun.hasExpired()){
            	setForeground(PredefinedColor.TABLE_CELL_FORECAST_EXPIRED_FOREGROUND.getColor());
            }
        } else {
            // The renderer component is reused for every cell, so the tooltip is cleared here to
            // stop the previous cell's tooltip from carrying over.
            setText("null");
            setToolTipText(null);
        }
        return this;
    }
}
