/*
 * Edits one number in a text field, with an enabling checkbox and a units label, and when enabled
 * writes it into a transformation set as a single data point stamped with the environment's system
 * time. setModel labels the checkbox and fills the field from the configured default float, or
 * else from the first non-missing value of the default time series set. It then shows the unit and
 * sets the enabled state. The checkbox, text field and units label must all be injected before
 * setModel, since setName, setValue, setUnit and setEnabled use them.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ValueEditor implements Editor, ActionListener, ChangeListener
{
	TaskRunDialogValueEditorComplexType model;
	private JCheckBox checkboxControl;
	private JTextField valueEditorControl;
	private JLabel unitsControl;

	public void setModel(TaskRunDialogEditorComplexType modelData) throws Exception
	{
		model = (TaskRunDialogValueEditorComplexType) modelData;
		setName(model.getName());

		// The configured float takes precedence; the time series set is consulted only when no
		// float value is present.
		if (model.getTaskRunDialogValueEditorComplexTypeChoice().hasDefaultFloatValue())
		{
			setValue(model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultFloatValue());
		}
		else if (model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultTimeSeriesSet() != null)
		{
			TimeSeriesArray timeSeriesFloatArray = TaskRunDialogFewsExplorerPlugin.getTimeSeriesFloatArray(model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultTimeSeriesSet());
			// For values NaN, 2.5, 7.0 the field shows 2.5; if all are NaN the field keeps its
			// previous text.
			for (int i = 0; i < timeSeriesFloatArray.size(); i++)
			{
				if (!Float.isNaN(timeSeriesFloatArray.getValue(i)))
				{
					setValue(timeSeriesFloatArray.getValue(i));
					break;
				}
			}
		}
		setUnit(model.getUnit());
		setEnabled(model.getEnabled());
	}

	public void update(TransformationSetComplexType destination) throws Exception
	{
		if (!isEnabled())
			return;
		TimeSeriesDataComplexType data = new TimeSeriesDataComplexType();
		data.setDateTime(new Date(TaskRunDialogFewsExplorerPlugin.getEnvironment().getSystemTime()));
		// getValue parses the field text, so non-numeric text makes update throw a
		// NumberFormatException before anything is added to destination.
		data.setValue(getValue());
		destination.getInputVariable(0).getVariableComplexTypeSequence().addData(data);

		destination.addOutputVariable(model.getOutputVariable());

		// Both the first input and the first output get the id v; as with adding outputs, index 0
		// is the new output only if destination had none before.
		destination.getInputVariable(0).setVariableId("v");
		destination.getOutputVariable(0).setVariableId("v");
	}

	public void update(WhatIfScenario whatIfScenario)
	{
	}

	public void setCheckboxControl(JCheckBox checkboxControl1)
	{
		checkboxControl = checkboxControl1;
		checkboxControl.addChangeListener(this);

	}

	public void setValueEditorControl(JTextField valueEditorControl1)
	{
		valueEditorControl = valueEditorControl1;
		valueEditorControl.addActionListener(this);
	}

	public void setEnabled(boolean enabled)
	{
		checkboxControl.setSelected(enabled);
		valueEditorControl.setEnabled(enabled);
		// The units label takes the look-and-feel's disabled label colour, so it follows the text
		// field's enabled state.
		unitsControl.setForeground(enabled? UIManager.getColor("Label.foreground") : UIManager.getColor("Label.disabledForeground"));
	}

	public boolean isEnabled()
	{
		return checkboxControl.isSelected();
	}

	public void setName(String name)
	{
		checkboxControl.setText(model.getName());
	}

	private void setValue(float value)
	{
		// String.valueOf renders 3 as 3.0, text that Float.parseFloat reads back in getValue.
		valueEditorControl.setText(String.valueOf(value));
	}

	public float getValue()
	{
		return Float.parseFloat(valueEditorControl.getText());
	}

	public void stateChanged(ChangeEvent e)
	{
		setEnabled(checkboxControl.isSelected());
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void setUnitsControl(JLabel unitsControl)
	{
		this.unitsControl = unitsControl;
	}

	public void setUnit(String unit)
	{
		unitsControl.setText(unit);
	}
}
