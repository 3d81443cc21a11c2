/*
 * Edits gate table cells in place. Boolean cells get a checkbox for the in-service flag, and any
 * other cell gets a combo box holding the CLOSED and OPEN gate states.
 * `getTableCellEditorComponent` builds a new component for each edit and remembers it, and
 * `getCellEditorValue` reads the value back from that component, so an edit must have begun first.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType;

public class NevaGateCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private JCheckBox checkBoxIsInService = new JCheckBox();
	
	protected int clickCountToStart = 1;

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
		// The checkbox yields a Boolean, the gate-state combo box its selected state.
		if (activeComponent.equals(checkBoxIsInService))
		{
			return new Boolean(checkBoxIsInService.isSelected());
		}
		return ((JComboBox) activeComponent).getSelectedItem();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Non-Boolean values are gate states, edited with a new combo box of the gate states.
		if (value instanceof Boolean)
		{
			// The checkbox field is replaced here so that it and `activeComponent` are the same
			// instance, which the equality test in `getCellEditorValue` relies on.
			checkBoxIsInService = new JCheckBox("", ((Boolean) value).booleanValue()); 
			activeComponent = checkBoxIsInService;
		}
		else
		{
			// A value that is neither state is ignored by `setSelectedItem`, so CLOSED, the first
			// item added, stays selected.
			activeComponent = createGateStatesComboBox(Arrays.asList(NevaGateStateTypeStringType.CLOSED.toString(), NevaGateStateTypeStringType.OPEN.toString()));
			((JComboBox) activeComponent).setSelectedItem(value);
		}
		
		return activeComponent;
	}

}
