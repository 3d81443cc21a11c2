package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;

/**
 *
 * Cell editor for the location attribute editor table. Uses a combobox for rows
 * with predefined options, a checkbox for boolean attributes and a text field otherwise.
 *
 */
public class LocationAttributeEditorCellEditor extends DefaultCellEditor
{

	private Map<Integer, String[]> preDefinedOptions;
	private JComboBox comboBox = null;
	private JCheckBox checkBox = null;
	private JTextField textField = null;
	/**
	 * Row of the last editor handed out, or -1 until the first edit starts. getCellEditorValue
	 * reads the component that was created for this row.
	 */
	private int lastRow = -1;
	private SingleModifiableLocationAttributeConfig[] attributeDefs;

	public LocationAttributeEditorCellEditor(Map<Integer, String[]> preDefinedOptions,
			SingleModifiableLocationAttributeConfig[] attributeDefs)
	{
		// This text field is never used for editing, because every call below creates a new
		// component.
		super(new JTextField());
		this.preDefinedOptions = preDefinedOptions;
		this.attributeDefs = attributeDefs;
	}

	/**
	 * Returns the editor component that fits the attribute of the given row.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{

		lastRow = row;

		// Predefined options win over the attribute type, so a boolean row that has options still
		// gets a combobox.
		if (preDefinedOptions.containsKey(row))
		{
			//combobox
			comboBox = new JComboBox(preDefinedOptions.get(row));
			comboBox.setSelectedItem(value);
			return comboBox;
		}
		else if (attributeDefs[row].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN)
		{
			//boolean
			checkBox = new JCheckBox();
			// A null value shows as unchecked.
			if (value != null && (Boolean) value)
			{
				checkBox.setSelected(true);
			}
			return checkBox;
		}
		else
		{
			//text or value
			String textValue = value != null ? String.valueOf(value) : "";
			textField = new JTextField(textValue);
			return textField;
		}
	}

	@Override
	public Object getCellEditorValue()
	{
		// These branches must be tested in the same order as in getTableCellEditorComponent, or
		// the value is read from a component of another kind.
		if (preDefinedOptions.containsKey(lastRow))
		{
			return comboBox.getSelectedItem();
		}
		else if (attributeDefs[lastRow].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN)
		{
			return checkBox.isSelected();
		}
		else
		{
			return textField.getText();
		}
	}
}
