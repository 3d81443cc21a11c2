/*
 * Shows a configured name, value and unit in three labels without letting the user change them.
 * setModel takes the value from the configured default float, or else from the first non-missing
 * value of the default time series set. For example it shows 1.5 from NaN, 1.5, and if every value
 * is NaN the value label keeps its text. Both update methods do nothing, so this editor adds
 * nothing to a transformation set or what-if scenario. All three labels must be injected before
 * setModel.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.editors;

import javax.swing.JLabel;

import nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ValueNonEditable implements Editor
{
	private TaskRunDialogValueNonEditableComplexType model = null;

	private JLabel nameLabel = null;
	private JLabel valueLabel = null;
	private JLabel unitsLabel = null;

	public void setModel(TaskRunDialogEditorComplexType modelData) throws Exception
	{
		// There is no checkbox here, so no enabled state is read from the model.
		model = (TaskRunDialogValueNonEditableComplexType) modelData;

		nameLabel.setText(model.getName());

		if ( model.getTaskRunDialogValueNonEditableComplexTypeChoice().hasDefaultFloatValue())
		{
			setValue(model.getTaskRunDialogValueNonEditableComplexTypeChoice().getDefaultFloatValue());
		}
		else if (model.getTaskRunDialogValueNonEditableComplexTypeChoice().getDefaultTimeSeriesSet() != null)
		{
			TimeSeriesArray timeSeriesFloatArray = TaskRunDialogFewsExplorerPlugin.getTimeSeriesFloatArray(model.getTaskRunDialogValueNonEditableComplexTypeChoice().getDefaultTimeSeriesSet());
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
	}

	public void update(TransformationSetComplexType destination)
	{
	}

	public void update(WhatIfScenario whatIfScenario)
	{
	}

	public void setNameLabelControl(JLabel nameLabelControl)
	{
		nameLabel = nameLabelControl;
	}

	public void setValueLabelControl(JLabel valueLabelControl)
	{
		valueLabel = valueLabelControl;
	}

	private void setValue(float value)
	{
		// String.valueOf prints a float such as 2 as 2.0.
		valueLabel.setText(String.valueOf(value));
	}

	public void setUnitsControl(JLabel unitsLabel)
	{
		this.unitsLabel = unitsLabel;
	}

	public void setUnit(String unit)
	{
		unitsLabel.setText(unit);
	}
}
