/*
 * Serves as a read-only cell editor for the forecast table. Each edit request builds a fresh
 * non-editable, transparent text field that shows the cell value with dates formatted, a tooltip
 * taken from the row's task run, and an expired-run colour when showExpired is set. A click
 * therefore turns a cell into selectable text, which getSelectedText reads back.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.Arguments;

public class ForecastTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private DateFormat dateFormat = null;
    private boolean showExpired;
    /**
     * Replaced on every getTableCellEditorComponent call, so getSelectedText reads the field last
     * handed to the table.
     */
    private JTextField textField = new JTextField();

    private static final int clickCountToStart = 1;

    public ForecastTableCellEditor (final DateFormat dateFormat, final boolean showExpired) throws IllegalArgumentException {
        // A null format is rejected only at construction; setDateFormat does no such check.
        Arguments.require.notNull(dateFormat);
        this.dateFormat = dateFormat;
        this.showExpired = showExpired;
        textField.setEditable(false);
        textField.setBorder(null);
        textField.setOpaque(false);
    }

    /**
     * Expired runs are not highlighted with this constructor.
     */
    public ForecastTableCellEditor(final DateFormat dateFormat) throws IllegalArgumentException {
        this(dateFormat, false);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
        textField = new JTextField();
        textField.setEditable(false);
        textField.setBorder(null);
        textField.setOpaque(false);

        textField.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        textField.setForeground(UIManager.getColor("List.foreground")); //$NON-NLS-1$

        // Integer values are right-aligned and all other values left-aligned.
        if(value instanceof Integer)
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
        else
            textField.setHorizontalAlignment(SwingConstants.LEFT);
        if (value != null) {
            // model columns 4 and 5 hold dates
            if (table.getColumnModel().getColumn(column).getModelIndex() == 4 ||
                    table.getColumnModel().getColumn(column).getModelIndex() == 5)
                textField.setText(dateFormat.format(value));
            else
                textField.setText(String.valueOf(value));
            // The row index is passed unchanged to the model's getTaskRun, and its result is cast
            // to ForecastTaskRun to supply the tooltip and expiry state.
            ForecastTaskRun tr = (ForecastTaskRun)((ForecastTableModel)table.getModel()).getTaskRun(row);

            textField.setToolTipText(tr.getToolTipWithStateInfo(dateFormat));
            if (showExpired && tr.hasExpired())
                textField.setForeground(PredefinedColor.TABLE_CELL_FORECAST_EXPIRED_FOREGROUND.getColor());
        }
        else {
            // A null value is shown as the literal text "null" with no tooltip.
            textField.setText("null");
            textField.setToolTipText(null);
        }
        return textField;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // With clickCountToStart at 1, any click starts editing, for example a single click with
        // count 1 passes 1 >= 1. Non-mouse events never start editing.
        if (event instanceof MouseEvent) {
            return ((MouseEvent)event).getClickCount() >= clickCountToStart;
        }
        return false;
    }

    public String getSelectedText() {
        return textField.getSelectedText();
    }

    public void setDateFormat(final DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setShowExpired(final boolean showExpired) {
        this.showExpired = showExpired;
    }

}
