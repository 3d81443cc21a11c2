/*
 * Connects a float value editor model to a checkbox, a text field and a units label, and writes
 * the typed value into a transformation set as one data point. The three control setters must run
 * before setModel, because setModel, setEnabled, setName and setUnit write straight into those
 * controls. The start value comes from the model's default float or, failing that, the first
 * non-NaN value of its default time series. The checkbox is the enabled flag: toggling it greys
 * the text field and label through stateChanged, and update adds nothing while it is unchecked.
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

/**
 * Edits a float value. The value can be set in a numeric field (using the valueEditorControl).
 */
public class ValueEditor implements Editor, ActionListener, ChangeListener {
	/**
	 * Set by the cast in setModel, so passing any other editor type there throws
	 * ClassCastException.
	 */
	TaskRunDialogValueEditorComplexType model;
	private JCheckBox checkboxControl;
	private JTextField valueEditorControl;
	private JLabel unitsControl;

	public void setModel(TaskRunDialogEditorComplexType editorModel) throws Exception {
		this.model = (TaskRunDialogValueEditorComplexType) editorModel;

		// Initialize Checkbox
		setName(model.getName());

		// Initialize Value
		if (model.getTaskRunDialogValueEditorComplexTypeChoice().hasDefaultFloatValue()) {
			setValue(model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultFloatValue());
		} else if (model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultTimeSeriesSet() != null) {
			// Only the first non-NaN value is used; if every value is NaN, or the series is empty,
			// the text field keeps whatever text it already had.
			TimeSeriesArray ts = TaskRunDialogFewsExplorerPlugin.getTimeSeriesFloatArray(model.getTaskRunDialogValueEditorComplexTypeChoice().getDefaultTimeSeriesSet());
			for (int i = 0; i < ts.size(); i++) {
				if (!Float.isNaN(ts.getValue(i))) {
					setValue(ts.getValue(i));
					break;
				}
			}
		}

		// Initialize Unit
		setUnit(model.getUnit());

		// Set enabled
		setEnabled(model.getEnabled());

	}

	public TaskRunDialogEditorComplexType getModel() {
		return model;
	}

	/**
	 * Appends one data point stamped at the environment's time zero to input variable 0, which
	 * must already exist in the set, then adds the model's output variable.
	 */
	public void update(TransformationSetComplexType transformations) throws Exception {
		if (!isEnabled())
			return;
		TimeSeriesDataComplexType data = new TimeSeriesDataComplexType();
		data.setDateTime(new Date(TaskRunDialogFewsExplorerPlugin.getEnvironment().getTimeZero()));
		// getValue parses the field text, so non-numeric text makes this throw
		// NumberFormatException out of update.
		data.setValue(getValue());
		transformations.getInputVariable(0).getVariableComplexTypeSequence().addData(data);
		transformations.addOutputVariable(model.getOutputVariable());

		// Set variable id's
		transformations.getInputVariable(0).setVariableId("v");
		transformations.getOutputVariable(0).setVariableId("v");

	}

	public void update(WhatIfScenario newScenario) {
	}


    public void setCheckboxControl(JCheckBox checkboxControl) {
		this.checkboxControl = checkboxControl;
		this.checkboxControl.addChangeListener(this);
	}

	public void setValueEditorControl(JTextField valueEditorControl) {
		this.valueEditorControl = valueEditorControl;
		this.valueEditorControl.addActionListener(this);
	}

	/**
	 * setSelected fires stateChanged only when the state really changes, and that calls back here
	 * with the same value, so the callback chain stops after one round.
	 */
	public void setEnabled(boolean enabled) {
		checkboxControl.setSelected(enabled);
		valueEditorControl.setEnabled(enabled);

		// Update units
		unitsControl.setForeground(enabled ? UIManager.getColor("Label.foreground") : UIManager.getColor("Label.disabledForeground"));
		
	}

	public boolean isEnabled() {
		return checkboxControl.isSelected();
	}

	public void setName(String name) {
		// The text is taken from the model rather than the argument, so setModel must have
		// assigned the model first.
		checkboxControl.setText(model.getName());
	}

	private void setValue(float value) {
		valueEditorControl.setText(String.valueOf(value));
	}

	public float getValue() {
		// Text written by setValue round-trips, e.g. 2.5f becomes "2.5" and parses back to 2.5;
		// other non-numeric text throws NumberFormatException.
		return Float.valueOf(valueEditorControl.getText()).floatValue();
	}

	public void stateChanged(ChangeEvent e) {
		// Keeps the text field and the units colour in step when the user ticks or unticks the
		// checkbox.
		setEnabled(checkboxControl.isSelected());
	}

    public void actionPerformed(ActionEvent e) {
    
    }


    public void setUnitsControl(JLabel unitsControl) {
        this.unitsControl = unitsControl;
    }

    public void setUnit(String unit) {
  		unitsControl.setText(unit);
    }

}
