/*
 * Serves as a read-only cell editor for forecast tables. A click into a cell shows its text in an
 * uneditable field, and getSelectedText passes the selected part of that text to callers in the
 * package. Values in the T0 and dispatch-time columns are formatted with the current DateFormat.
 * Every non-null cell gets a tooltip with the row's task-run state. Rows whose run has expired are
 * drawn in the expired colour when showExpired is set.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.Arguments;

public class ForecastTableCellEditor extends DefaultCellEditor
{
    private DateFormat dateFormat;
    private boolean showExpired;

    public ForecastTableCellEditor(DateFormat dateFormat, boolean showExpired)
    {
        // The field is made uneditable, borderless and transparent so the editor looks like a
        // plain cell while still allowing text selection.
        super(new JTextField());
        Arguments.require.notNull(dateFormat);
        this.dateFormat = dateFormat;
        this.showExpired = showExpired;

        JTextField component = (JTextField) getComponent();
        component.setEditable(false);
        component.setBorder(null);
        component.setOpaque(false);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        JTextField editor = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
        editor.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        editor.setForeground(UIManager.getColor("List.foreground"));
        // Integer values, such as the status codes, are right-aligned and all other values are
        // left-aligned.
        editor.setHorizontalAlignment((value instanceof Integer) ? JTextField.RIGHT : JTextField.LEFT);

        // A null value shows the literal text "null" with no tooltip, and the task-run lookup
        // below is skipped.
        if (value == null)
        {
            editor.setText("null");
            editor.setToolTipText(null);
            return editor;
        }

        // The view column is converted to its model index, so date formatting stays with the T0
        // and dispatch-time columns even after the user moves columns.
        int modelIndex = table.getColumnModel().getColumn( column).getModelIndex();
        if( modelIndex == ForecastTableModel.COLUMN_T0 || modelIndex == ForecastTableModel.COLUMN_DISPATCH_TIME)
        {
            editor.setText( dateFormat.format( value));
        }
        else
        {
            editor.setText( String.valueOf( value));
        }

        // getTaskRun maps the row through the model's own sort order, so the tooltip and the
        // expired colour belong to the run shown in that row.
        ForecastTaskRun taskRun = (ForecastTaskRun) ((ForecastTableModel)table.getModel()).getTaskRun(row);
        editor.setToolTipText(taskRun.getToolTipWithStateInfo( dateFormat));
        if (showExpired && taskRun.hasExpired())
        {
            editor.setForeground(PredefinedColor.TABLE_CELL_FORECAST_EXPIRED_FOREGROUND.getColor());
        }

        return editor;
    }

    String getSelectedText()
    {
        return ((JTextField)getComponent()).getSelectedText();
    }

    /**
     * Takes effect the next time an editor component is requested.
     */
    public void setDateFormat(DateFormat dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    void setShowExpired(boolean showExpired)
    {
        this.showExpired = showExpired;
    }
}
