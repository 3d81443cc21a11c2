package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * A table cell editor for the list box with ForecastTaskRun objects
 * 
 */
public class ForecastExpiryTimeTableCellEditor extends DefaultCellEditor {

    private final Font defaultFont;
    private DateFormat dateFormat;

    public ForecastExpiryTimeTableCellEditor(DateFormat dateFormat) throws IllegalArgumentException {
        // A single text field is reused for every edited cell in the columns that get this editor.
        super(new JTextField());
        
        Arguments.require.notNull(dateFormat);
        this.dateFormat = dateFormat;
        
        final JTextField editorComponent = (JTextField) getComponent();
        // Make the textfield a regular text field of which part can be selected
        editorComponent.setEditable(false);
        editorComponent.setBorder(null);
        // With no border and no opacity the field looks like a plain cell until the background is
        // set below.
        editorComponent.setOpaque(false);
        
        // Captured once at construction so every edit restores this font.
        defaultFont = editorComponent.getFont();
    }
    
    /**
     * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        JTextField editor = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Make the background visible while editing a cell
        editor.setBackground(PredefinedColor.TEXT_BACKGROUND.getColor());
        editor.setForeground(UIManager.getColor("List.foreground"));

        final ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
        final ForecastTaskRun taskRun = model.getTaskRun(row);

        if (value == null)
        {
            // A null value shows the literal text "null" and has no tooltip.
            editor.setText("null");
            editor.setToolTipText(null);
            return editor;
        }

        int modelColumn = table.convertColumnIndexToModel(column);

        if (modelColumn == 3 || modelColumn == 4 || modelColumn == 11)
        {
            setFont();
            editor.setText(dateFormat.format(value));
        }
        else if (modelColumn == 12)
        {
            setFont();
            // The life time column must hold a Long here, or this cast throws.
            long lifeTime = (Long) value;
            final long oneMinuteInMillis = SimpleEquidistantTimeStep.MINUTE.getStepMillis();
            // round the life time to whole minutes
            if (lifeTime % oneMinuteInMillis != 0) lifeTime = Math.round((double) lifeTime / oneMinuteInMillis) * oneMinuteInMillis;
            editor.setText(TimeSpan.formatTimeSpan(lifeTime));
        }
        else
        {
            setFont();
            editor.setText(String.valueOf(value));
        }
        
        final String tip = taskRun.getToolTipWithStateInfo(dateFormat);
        editor.setToolTipText(tip);
        return editor;
    }
    
    /**
     * Returns the text that has been selected
     * 
     * @return String
     */
    String getSelectedText()
    {
        JTextField textField = (JTextField) getComponent();
        return textField.getSelectedText();
    }
    
    /**
     * Sets date format.
     *
     * @param aDateFormat the date format
     */
    public void setDateFormat(DateFormat aDateFormat)
    {
        // Takes effect the next time a cell starts editing.
        dateFormat = aDateFormat;
    }
    
    private void setFont()
    {
        // Set the font to the default 
        getComponent().setFont(defaultFont);
    }
}
