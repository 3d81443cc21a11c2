/*
 * Draws each table cell as a label with the value's text and a tooltip taken from the row's task
 * run, using selection colours. When enabled, the text turns red for expired runs. The same label
 * is returned for every cell, so each call resets colours, text and tooltip. The table's model
 * must be a ForecastTableModel.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ForecastTextTableCellRenderer extends JLabel implements TableCellRenderer {
    private DateFormat dateFormat = null;
    private boolean showExpired;

    /**
     * showExpired turns on red text for expired runs; the single-argument constructor leaves it
     * off.
     */
    public ForecastTextTableCellRenderer(DateFormat dateFormat, boolean showExpired) throws IllegalArgumentException {
        if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        this.dateFormat = dateFormat;
        this.showExpired = showExpired;
        setOpaque(true);
        setBackground(Color.white);
    }

    public ForecastTextTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException {
        this(dateFormat, false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Colours are set again on every call because the same component draws every cell.
        if (isSelected) {
            setBackground(Color.LIGHT_GRAY);
            setForeground(Color.BLACK);
        } else {
            setBackground(UIManager.getColor("List.background"));
            setForeground(UIManager.getColor("List.foreground"));
        }
        if (value != null) {
            // The task run is looked up with the row index as passed in, and is used only for the
            // tooltip and the expiry check.
            ForecastTableModel tableModel = (ForecastTableModel) table.getModel();
            ForecastTaskRun taskRun = (ForecastTaskRun) tableModel.getTaskRun(row);
            setText(String.valueOf(value));
            setToolTipText(taskRun.getToolTipWithStateInfo(dateFormat));
            // Applied after the selection colours, so expired runs show red even when selected.
            if (showExpired && taskRun.hasExpired()) setForeground(Color.RED);
        } else {
            // A null value shows the literal text "null" and clears the tooltip left over from an
            // earlier cell.
            setText("null");
            setToolTipText(null);
        }
        return this;
    }

}
