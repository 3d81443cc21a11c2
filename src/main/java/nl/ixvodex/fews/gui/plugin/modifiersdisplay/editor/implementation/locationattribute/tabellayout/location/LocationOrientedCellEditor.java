/*
 * Supplies the in-place editor for a cell, chosen by the row's attribute: a combo box when the
 * attribute has predefined options, a check box for booleans, and a text field otherwise. Each
 * start of editing builds a new component and records the attribute. getCellEditorValue reads back
 * from the component of that kind, so it must be called after getTableCellEditorComponent.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;

public class LocationOrientedCellEditor
	extends DefaultCellEditor
{
	private Map<AttributeDef, String[]> preDefinedOptions;
	private JComboBox comboBox = null;
	private JCheckBox checkBox = null;
	private JTextField textField = null;
	/**
	 * The attribute of the row last being edited; it decides which component getCellEditorValue
	 * reads.
	 */
	private AttributeDef lastAttributeDef = null;
	private SingleModifiableLocationAttributeConfig[] attributeDefs;

	@Override
	public Object getCellEditorValue()
	{
		// Predefined options take precedence over the boolean type, in the same order used when
		// the component was chosen.
		if (preDefinedOptions.containsKey(lastAttributeDef)) return comboBox.getSelectedItem();
		else if (lastAttributeDef.getType() == AttributeDef.Type.BOOLEAN) return checkBox.isSelected();
		else return textField.getText();
	}

	public LocationOrientedCellEditor(Map<AttributeDef, String[]> preDefinedOptions, SingleModifiableLocationAttributeConfig[] attributeDefs)
	{
		super(new JTextField());
		this.preDefinedOptions = preDefinedOptions;
		this.attributeDefs = attributeDefs;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		AttributeDef attributeDef = attributeDefs[row].getAttributeDef();
		lastAttributeDef = attributeDef;
		if (preDefinedOptions.containsKey(attributeDef))
		{
			String[] strings = preDefinedOptions.get(attributeDef);
			comboBox = new JComboBox(strings);
			// Choosing an option stops editing at once, so the selection is committed without
			// pressing Enter.
			comboBox.setSelectedItem(value);
			comboBox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					LocationOrientedCellEditor.this.fireEditingStopped();
				}
			});

			return comboBox;
		}
		else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN)
		{
			checkBox = new JCheckBox();
			if (value != null && (((Boolean) value).booleanValue()))
			{
				checkBox.setSelected(true);
			}
			checkBox.setHorizontalAlignment(JTextField.CENTER);
			return checkBox;
		}
		textField = new JTextField();
		textField.setBorder(null);
		String textValue;
		if (attributeDef.getType() == AttributeDef.Type.NUMBER)
		{
			textField.setHorizontalAlignment(JTextField.TRAILING);
			// A NaN number, which the model stores for blank input, is shown as an empty field;
			// the text typed here is parsed back to a Double by the model.
			if (value instanceof Float && ((Float) value).isNaN() || value instanceof Double && ((Double) value).isNaN())
				textValue = "";
			else
				textValue = value != null ? String.valueOf(value) : "";
		}
		else
		{
			textField.setHorizontalAlignment(JTextField.LEADING);
			textValue = value != null ? String.valueOf(value) : "";
		}
		textField.setText(textValue);
		return textField;
	}
}
