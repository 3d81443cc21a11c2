/*
 * Ties a checkbox and a date chooser to a time-editor configuration, fills in a default time, and,
 * when enabled, writes the chosen time into a transformation set. Both controls must be set before
 * setModel, which reads the model to label the checkbox, sets the date format and calls
 * setEnabled. The default time is either a fixed value or the time of the first non-missing value
 * of a time series. update(WhatIfScenario) does nothing, so the time reaches a run only through
 * update(TransformationSetComplexType).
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

public class TimeEditor implements Editor, ChangeListener, PropertyChangeListener {

    TaskRunDialogTimeEditorComplexType model;
    private JDateChooser timeChooserControl;
    private JCheckBox checkboxControl;

    public void setModel(TaskRunDialogEditorComplexType editorModel) throws Exception {
        model = (TaskRunDialogTimeEditorComplexType) editorModel;
        setName(model.getName());
        // The environment's date format must be a SimpleDateFormat, or this cast throws.
        timeChooserControl.setDateFormatString(((SimpleDateFormat) TaskRunDialogFewsExplorerPlugin.getEnvironment().getDateFormat()).toPattern());
        // A fixed default time takes precedence over the time-series source.
        if (model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeValue() != null) {
            setTime((Date) model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeValue());
        } else if (model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeSeriesSet() != null) {
            final TimeSeriesArray ts = TaskRunDialogFewsExplorerPlugin.getTimeSeriesFloatArray(model.getTaskRunDialogTimeEditorComplexTypeChoice().getDefaultTimeSeriesSet());
            // use the time of the first non-missing value
            for (int i = 0; i < ts.size(); i++) {
                if (!Float.isNaN(ts.getValue(i))) {
                    setTime(new Date(ts.getTime(i)));
                    break;
                }
            }
        }

        // Set last, so the checkbox and the enabled state of the chooser match the configured
        // flag.
        setEnabled(model.getEnabled());
    }

    /**
     * @return the underlying castorVO object.
     */
    public TaskRunDialogEditorComplexType getModel() {
        return model;
    }

    public void update(TransformationSetComplexType transformations) throws Exception {
        // A cleared checkbox leaves the transformation set untouched.
        if (!isEnabled()) {
            return;
        }
        final TimeSeriesDataComplexType data = new TimeSeriesDataComplexType();
        data.setDateTime(getTime());
        data.setValue(1.0F);
        // Appends one point, at the chosen time with value 1.0, to the first input variable. That
        // input variable must therefore already exist.
        transformations.getInputVariable(0).getVariableComplexTypeSequence().addData(data);
        transformations.addOutputVariable(model.getOutputVariable());

        // The first input variable and the first output variable are both given the id "t".
        transformations.getInputVariable(0).setVariableId("t");
        transformations.getOutputVariable(0).setVariableId("t");
    }

    public void update(WhatIfScenario newScenario) {
        // Do nothing
    }

    public void setCheckboxControl(JCheckBox checkboxControl) {
        this.checkboxControl = checkboxControl;
        this.checkboxControl.addChangeListener(this);
    }

    public void setTimeChooserControl(JDateChooser timeChooserControl) {
        this.timeChooserControl = timeChooserControl;
        this.timeChooserControl.addPropertyChangeListener(this);
    }

    public void setEnabled(boolean enabled) {
        checkboxControl.setSelected(enabled);
        timeChooserControl.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return checkboxControl.isSelected();
    }

    public void setName(String name) {
        checkboxControl.setText(model.getName());
    }

    public void setTime(Date time) {
        timeChooserControl.setDate(time);
    }

    public Date getTime() {
        return timeChooserControl.getDate();
    }

    public void stateChanged(ChangeEvent e) {
        // Mirrors the checkbox selection onto the date chooser. Change events also arrive for
        // rollover and press, which just reapply the same state.
        setEnabled(checkboxControl.isSelected());
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }
}
