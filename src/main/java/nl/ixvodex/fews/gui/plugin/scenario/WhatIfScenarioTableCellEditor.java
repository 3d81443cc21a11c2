/*
 * Supplies a table cell editor that wraps a check box, combo box or text field and recolours it
 * from the state of one WhatIfScenarioDataSet each time editing starts.
 * getTableCellEditorComponent picks a branch by the runtime type of the wrapped component. The
 * check box and text field branches share the same rules: editability sets the base background,
 * and the dataset's new, changed or saved state sets the text colour.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class WhatIfScenarioTableCellEditor extends DefaultCellEditor
{
    private WhatIfScenarioDataSet dataSet;
    /**
     * The etched border is shown only on a cell that is both selected and editable, and this one
     * instance is reused for every edit.
     */
    private Border selectionBorder = BorderFactory.createEtchedBorder(Color.black, new Color(134, 134, 134));

    /**
     * Each constructor passes the component to DefaultCellEditor, which stores it as
     * editorComponent. A null dataset is rejected before any editing can occur.
     */
    public WhatIfScenarioTableCellEditor(JCheckBox checkboxColumn, WhatIfScenarioDataSet dataSet) {
        super(checkboxColumn);
        if (dataSet == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets")));
        this.dataSet = dataSet;
    }

    public WhatIfScenarioTableCellEditor(JComboBox comboBoxColumn, WhatIfScenarioDataSet dataSet) {
        super(comboBoxColumn);
        if (dataSet == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets")));
        this.dataSet = dataSet;
    }

     public WhatIfScenarioTableCellEditor(JTextField textFieldColumn, WhatIfScenarioDataSet dataSet) {
        super(textFieldColumn);
        if (dataSet == null)
            throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets")));
        this.dataSet = dataSet;
    }

    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // If no type check below matches, the component is returned without being recoloured.
        Component returnValue = editorComponent;
        if(editorComponent instanceof JTextField)
            return renderedComponent((JTextField)editorComponent, table, value, isSelected, row, column);
        if(editorComponent instanceof JCheckBox)
            return renderedComponent((JCheckBox)editorComponent, table, value, isSelected, row, column);
        if(editorComponent instanceof JComboBox)
            return renderedComponent((JComboBox)editorComponent, table, value, isSelected, row, column);
        return  returnValue;
    }


    private Component renderedComponent(final JCheckBox checkboxColumn, final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // Setting the border to null for unselected or read-only cells removes a selection border
        // left by an earlier edit, because the same component serves every cell.
        if(isSelected && table.isCellEditable(row, column))
            checkboxColumn.setBorder(selectionBorder);
        else
            checkboxColumn.setBorder(null);
        Color backgroundColor;

        if(table.isCellEditable(row, column))
            backgroundColor = Color.white;
        else
            backgroundColor = new Color(15132390);

        Color foregroundColor;
        // States are tested in the order new, changed, saved, so a dataset reporting several
        // states takes the first match. Only the changed state also replaces the background,
        // overriding the editability colour.
        if(dataSet.isNew())
        {
            foregroundColor = Color.blue;
        } else if (dataSet.isChanged())
        {
            backgroundColor = new Color(16777176);
            foregroundColor = Color.blue;
        } else if(dataSet.isSaved())
        {
            foregroundColor = Color.MAGENTA;
        } else
        {
            foregroundColor = Color.black;
        }
        checkboxColumn.setBackground(backgroundColor);
        checkboxColumn.setForeground(foregroundColor);
        // The value must be a non-null Boolean here; anything else fails with a cast or
        // null-pointer exception.
        checkboxColumn.setSelected(((Boolean)value).booleanValue());
        // These alignment hints centre the box horizontally and align it to the top.
        checkboxColumn.setAlignmentX(0.5F);
        checkboxColumn.setAlignmentY(0.0F);
        return checkboxColumn;
    }

     private Component renderedComponent(final JComboBox comboBoxColumn, final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private Component renderedComponent(final JTextField textFieldColumn, final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // The same border and colour rules as the check box branch are applied here to the text
        // field.
        if(isSelected && table.isCellEditable(row, column))
            textFieldColumn.setBorder(selectionBorder);
        else
            textFieldColumn.setBorder(null);
        Color backgroundColor;

        if(table.isCellEditable(row, column))
            backgroundColor = Color.white;
        else
            backgroundColor = new Color(15132390);

        Color foregroundColor;
        if(dataSet.isNew())
        {
            foregroundColor = Color.blue;
        } else if (dataSet.isChanged())
        {
            backgroundColor = new Color(16777176);
            foregroundColor = Color.blue;
        } else if(dataSet.isSaved())
        {
            foregroundColor = Color.MAGENTA;
        } else
        {
            foregroundColor = Color.black;
        }
        textFieldColumn.setBackground(backgroundColor);
        textFieldColumn.setForeground(foregroundColor);

        // A null cell value shows as an empty field rather than the text "null" that
        // String.valueOf would produce.
        if(value != null)
            textFieldColumn.setText(String.valueOf(value));
        else
            textFieldColumn.setText("");

        return textFieldColumn;
    }
}
