package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.util.Collection;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class NevaGateCellEditor extends AbstractCellEditor implements TableCellEditor
{
	/**
	 * Replaced by a new checkbox on each Boolean edit, so the value is always read from the one
	 * last shown.
	 */
	private JCheckBox checkBoxIsInService = new JCheckBox();
	
	protected int clickCountToStart = 1;

	/**
	 * Items are added in the collection's iteration order.
	 */
	private JComboBox createGateStatesComboBox(Collection<String> gateStates)
	{
		JComboBox comboGateStates = new JComboBox();
		for (String gateState : gateStates)
		{
			comboGateStates.addItem(gateState);
		}

		return comboGateStates;
	}


	////////////////////////////////////////////
	/////// Editor/////////////////////////////
	///////////////////////////////////////////
	private Component activeComponent;
	
	public Object getCellEditorValue()
	{
		// Only the checkbox yields a value. Any other active component gives an empty string.
		if (activeComponent.equals(checkBoxIsInService))
		{
			return new Boolean(checkBoxIsInService.isSelected());
		}
		return "";
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Non-Boolean values leave the previous component active and return it unchanged.
		if (value instanceof Boolean)
		{
			checkBoxIsInService = new JCheckBox("", ((Boolean) value).booleanValue()); 
			activeComponent = checkBoxIsInService;
		}
		
		return activeComponent;
	}

}
