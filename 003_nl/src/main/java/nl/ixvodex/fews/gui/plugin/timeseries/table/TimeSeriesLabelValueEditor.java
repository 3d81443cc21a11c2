/*
 * Table cell editor that offers a drop-down of allowed labels when the table options define labels
 * for its series at the edited time, and otherwise falls back to DefaultCellEditor's text field.
 * Each editor is tied to one time series array. The model maps the edited cell to a time, and
 * getCellEditorValue reads from whichever component was handed out last.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesLabelValueEditor extends DefaultCellEditor
{

    private final TableOptions tableOptions;
    private final TimeSeriesTableModel model;
    private final TimeSeriesArray timeSeriesArray;
    private final JComboBox<String> comboBox = new JComboBox<>();
    /**
     * Non-null only while the text field is the active editor; getCellEditorValue uses it to
     * choose where the value comes from.
     */
    private JTextField editorTextField = null;

    @Override
    public Object getCellEditorValue()
    {
        if (editorTextField != null)
            return editorTextField.getText();
        return comboBox.getSelectedItem();
    }


    public TimeSeriesLabelValueEditor(TableOptions tableOptions, TimeSeriesTableModel model, TimeSeriesArray timeSeriesArray, Font font)
    {
        super(new JTextField());
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        renderer.setFont(font);
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        comboBox.setRenderer(renderer);
        comboBox.setBorder(new LineBorder(PredefinedColor.TEXT_BORDER.getColor()));
        SwingUtils.fixDecimalKey(comboBox);
        this.tableOptions = tableOptions;
        this.model = model;
        this.timeSeriesArray = timeSeriesArray;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex)
    {
        // Lets the inherited text-field delegate take this cell's value before either branch runs.
        super.getTableCellEditorComponent(table, value, isSelected, rowIndex, vColIndex);
        // View indices are converted to model indices because sorting or moved columns can make
        // them differ.
        long time = model.getTime(table.convertRowIndexToModel(rowIndex), table.convertColumnIndexToModel(vColIndex));
        String[] options = tableOptions.getLabels(timeSeriesArray, time);
        if (options == null || options.length == 0)
        {
            editorTextField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, rowIndex, vColIndex);
            return editorTextField;
        }
        // the combo box is the active editor now, so the value must come from it
        editorTextField = null;
        comboBox.removeAllItems();
        for (String option : options)
        {
            comboBox.addItem(option);
        }
        // Selects the cell's current value among the freshly added options.
        comboBox.setSelectedItem(value);
        return comboBox;
    }
}
