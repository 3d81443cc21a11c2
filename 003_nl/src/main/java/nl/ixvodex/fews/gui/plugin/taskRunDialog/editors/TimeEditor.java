/*
 * Edits one date-time through a date chooser with an enabling checkbox and, when enabled, writes
 * it into a transformation set as a single data point. setModel labels the checkbox and applies
 * the environment's date pattern. It then takes the configured default time, or else the time of
 * the first non-missing value in the default time series set, and sets the enabled state. The
 * checkbox and date chooser must be injected before setModel.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.editors;

import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeEditor implements Editor, ChangeListener, PropertyChangeListener
{
	TaskRunDialogTimeEditorComplexType model;
	private JDateChooser timeChooserControl;
	private JCheckBox checkboxControl;

	public void setModel(TaskRunDialogEditorComplexType modelData) throws Exception
	{
		model = (TaskRunDialogTimeEditorComplexType) modelData;
		setName(model.getName());

		// The environment's date format is cast to SimpleDateFormat to obtain its pattern; any
		// other DateFormat type fails here with a ClassCastException.
		timeChooserControl.setDateFormatString(((SimpleDateFormat) TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat()).toPattern());
		if (model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeValue() != null)
		{
			setTime(model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeValue());
		}
		else if (model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeSeriesSet() != null)
		{
			TimeSeriesArray timeSeriesFloatArray = TaskRunDialogFewsExplorerPlugin.getTimeSeriesFloatArray(model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeSeriesSet());
			// Picks the first non-NaN entry: for values NaN, NaN, 4.0 at times t0, t1, t2 the
			// chooser gets t2. If every value is NaN the chooser keeps its previous date.
			for (int i = 0; i < timeSeriesFloatArray.size(); i++)
			{
				if (!Float.isNaN(timeSeriesFloatArray.getValue(i)))
				{
					setTime(new Date(timeSeriesFloatArray.getTime(i)));
					break;
				}
			}
		}

		setEnabled(model.getEnabled());
	}

	public void update(TransformationSetComplexType destination) throws Exception
	{
		if (!isEnabled())
			return;

		// Requires destination to hold at least one input variable; the point carries the chosen
		// time with a fixed value of 1.
		TimeSeriesDataComplexType data = new TimeSeriesDataComplexType();
		data.setDateTime(getTime());
		data.setValue(1);
		destination.getInputVariable(0).getVariableComplexTypeSequence().addData(data);

		destination.addOutputVariable(model.getOutputVariable());

		// Both the first input and the first output get the id t; the first output is the one just
		// added only when destination held no outputs before.
		destination.getInputVariable(0).setVariableId("t");
		destination.getOutputVariable(0).setVariableId("t");
	}

	public void update(WhatIfScenario whatIfScenario)
	{
	}

	public void setCheckboxControl(JCheckBox checkboxControl1)
	{
		checkboxControl = checkboxControl1;
		checkboxControl.addChangeListener(this);
	}

	public void setTimeChooserControl(JDateChooser timeChooserControl1)
	{
		timeChooserControl = timeChooserControl1;
		timeChooserControl.addPropertyChangeListener(this);
	}

	public void setEnabled(boolean enabled)
	{
		checkboxControl.setSelected(enabled);
		timeChooserControl.setEnabled(enabled);
	}

	public boolean isEnabled()
	{
		return checkboxControl.isSelected();
	}

	public void setName(String name)
	{
		// The text comes from the model's name, so the model must be assigned first.
		checkboxControl.setText(model.getName());
	}

	public void setTime(Date dateTime)
	{
		timeChooserControl.setDate(dateTime);
	}

	public Date getTime()
	{
		return timeChooserControl.getDate();
	}

	public void stateChanged(ChangeEvent e)
	{
		setEnabled(checkboxControl.isSelected());
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}
}
