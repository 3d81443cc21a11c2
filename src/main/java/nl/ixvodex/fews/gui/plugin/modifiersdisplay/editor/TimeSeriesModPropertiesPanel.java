/*
 * Lets the user pick one operation and a numeric value, and turns them into a time series modifier
 * over a start–end period. Changing the times, the selected operation or the field value calls
 * updateTimeSeries, which checks the choice and then asks the editor context to run. The context
 * presumably reads the result back through getTimeSeriesModifier, which maps each operation to a
 * quality, constant-value or transformation modifier. When datumLocal is false, values shown in
 * the field are relative to localDatum. initOperationFields subtracts the datum on the way in, and
 * getTimeSeriesModifier adds it back on the way out.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.OperationType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.TimeSeriesEditor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

public class TimeSeriesModPropertiesPanel extends JPanel {

    /**
     * Bounds for the value field, which accepts values from -1e9 to 1e9. The field starts at 0 and
     * steps by 1.
     */
    private static final float RANGE_VALUE = 1000000000f;
    private static final float DEFAULT_VALUE = 0;
    private static final float STEP_VALUE = 1;

    private final JLabel operationLabel = new JLabel("Operation");
    private final JLabel valueLabel = new JLabel("Value");
    private final JComboBox operationComboBox = new JComboBox(OperationType.values());
    private final NumberField valueNumberField = new NumberField(DEFAULT_VALUE, -RANGE_VALUE, RANGE_VALUE, STEP_VALUE);

    /**
     * Both ends stay at Long.MIN_VALUE until the setters are called, and the period is built from
     * whatever they hold at that moment.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MIN_VALUE;

    private double localDatum = 0.0;
    private boolean datumLocal = true;
    private final TimeSeriesEditor context;

    /**
     * Each time setter immediately re-runs the editor through updateTimeSeries, so setting both
     * times runs it twice.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        updateTimeSeries();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        updateTimeSeries();
    }

    /**
     * Unlike the time setters, the datum setters do not re-run the editor; the new datum only
     * affects later reads and loads.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }

    public void setLocalDatum(double localDatum) {
        this.localDatum = localDatum;
    }

    /**
     * Time series mod properties panel
     */
    public TimeSeriesModPropertiesPanel(final TimeSeriesEditor context) {
        if (context == null)
            throw new IllegalArgumentException("context == null");

        this.context = context;

        // Shows or hides the value field to suit the operation picked in the combo box.
        final ActionListener operationComboBoxActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableDisableValueField();
            }
        };
        operationComboBox.addActionListener(operationComboBoxActionListener);


        // Listening for the "value" property fires only on a committed value change, not on each
        // keystroke.
        final JFormattedTextField formattedTextField = valueNumberField.getTextField();

        final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateTimeSeries();
            }
        };

        // The listener is attached only when the number field exposes a text field; otherwise
        // edits to the value do not trigger an update.
        if (formattedTextField != null) {
            formattedTextField.addPropertyChangeListener("value", propertyChangeListener);
        }

        final ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change raises both a DESELECTED and a SELECTED event, so filtering
                // on SELECTED runs the editor once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateTimeSeries();
                }
            }
        };

        operationComboBox.addItemListener(itemListener);

        init();
    }

    /**
     * Returns false to keep the editor from running when MULTIPLY or DIVIDE would use a zero
     * value; in that case the field is reset to 1. Otherwise it returns true and sets the spinner
     * step to 0.1 for MULTIPLY and 1 for everything else.
     */
    private boolean checkSelection() {
        final Object item = operationComboBox.getSelectedItem();

        double value = valueNumberField.getDoubleNumber();
        // The zero check uses the datum-adjusted value. For example, with localDatum 5 a shown
        // value of -5 counts as zero.
        if (!this.datumLocal) value = (float) ((float) value + this.localDatum);
        if (((item == OperationType.DIVIDE) || (item == OperationType.MULTIPLY)) && (Double.compare(value, 0) == 0)) {
            valueNumberField.setValue(DEFAULT_VALUE + STEP_VALUE);
            return false;
        }

        if (item == OperationType.MULTIPLY) {
            ((SpinnerNumberModel) valueNumberField.getModel()).setStepSize(0.1);
        } else {
            ((SpinnerNumberModel) valueNumberField.getModel()).setStepSize(1);
        }

        return true;
    }

    public OperationType getOperationType() {
        return (OperationType) operationComboBox.getSelectedItem();
    }

    private void init() {
        // One row of four columns holds the operation label, the combo box, the value label and
        // the value field. Only the combo box and the value field get weightx 0.3, so they take up
        // any extra width.
        setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        final Insets defaultInsets = new Insets(5, 10, 0, 0);
        constraints.insets = defaultInsets;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.0;
        constraints.gridwidth = 1;

        constraints.insets = new Insets(5, 30, 0, 0);
        constraints.weightx = 0.0;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.gridy = 0;
        add(operationLabel, constraints);

        constraints.insets = defaultInsets;
        constraints.weightx = 0.3;
        constraints.gridx = 1;
        constraints.gridy = 0;
        add(operationComboBox, constraints);

        constraints.insets = new Insets(5, 100, 0, 0);
        constraints.weightx = 0.0;
        constraints.gridx = 2;
        constraints.gridy = 0;
        add(valueLabel, constraints);

        constraints.insets = defaultInsets;
        constraints.weightx = 0.3;
        constraints.gridx = 3;
        constraints.gridy = 0;
        add(valueNumberField, constraints);
    }

    public void setOperationsEnabled(boolean b) {
        operationComboBox.setEnabled(b);
    }

    /**
     * A null operation hides all four controls. Otherwise selecting the item fires the combo
     * listeners, and the value is loaded into the field.
     */
    public void initOperationFields(OperationType operationType, float value) {

        if (operationType == null) {
            setOperationFieldsVisible(false);
            return;
        }

        // set operation and value
        operationComboBox.setSelectedItem(operationType);

        if (operationType == OperationType.MISSING ||
                operationType == OperationType.IGNORE_TIMESERIES ||
                operationType == OperationType.TIMESERIES) {
            valueLabel.setVisible(false);
            valueNumberField.setVisible(false);
        } else {
            // Converts a stored value to the local display. For example, a stored 12.5 with
            // localDatum 10 shows as 2.5.
            if (!this.datumLocal) value -= this.localDatum;
            valueNumberField.setValue(value);
        }
    }

    private void enableDisableValueField() {
        final Object selectedItem = operationComboBox.getSelectedItem();
        if (selectedItem == null) return;
        final OperationType operationType = (OperationType) selectedItem;
        if ((operationType == OperationType.MISSING) || (operationType == OperationType.IGNORE_TIMESERIES) || (operationType == OperationType.TIMESERIES)) {
            valueLabel.setVisible(false);
            valueNumberField.setVisible(false);
        } else {
            valueLabel.setVisible(true);
            valueNumberField.setVisible(true);
        }
    }

    public void setOperationFieldsVisible(boolean b) {
        operationLabel.setVisible(b);
        operationComboBox.setVisible(b);
        valueLabel.setVisible(b);
        valueNumberField.setVisible(b);
    }


    /**
     * Returns null when nothing is selected, when DIVIDE has a zero divisor, or for any operation
     * without a branch here, TIMESERIES included.
     */
    public TimeSeriesModifier getTimeSeriesModifier() {

        final Period modifierPeriod = new Period(startTime, endTime);

        final Object selectedItem = operationComboBox.getSelectedItem();
        if (selectedItem == null)
            return null;

        OperationType operationType = (OperationType) selectedItem;

        // The field value is narrowed to float. When datumLocal is false, localDatum is added
        // back, so a shown 2.5 with datum 10 gives an offset of 12.5.
        final float value = (float) valueNumberField.getDoubleNumber();

        float offset = value;

        if (!this.datumLocal)
            offset += this.localDatum;

        final TimeSeriesModifier timeSeriesModifier;

        if (operationType == OperationType.IGNORE_TIMESERIES) {

            // is time series is set to unreliable quality
            timeSeriesModifier = new QualityTimeSeriesModifier(modifierPeriod, Quality.UNRELIABLE);

        } else if (operationType == OperationType.MISSING) {

            // if time series is set to missing value
            offset = Float.NaN;

            // MISSING ignores the field and writes NaN as the constant.
            timeSeriesModifier = new ConstantValueTimeSeriesModifier(modifierPeriod, offset);

        } else if (operationType == OperationType.REPLACE) {

            // if time series is set to constant value
            timeSeriesModifier = new ConstantValueTimeSeriesModifier(modifierPeriod, offset);

        } else if (operationType == OperationType.ADD) {

            timeSeriesModifier = new TransformationTimeSeriesModifier(modifierPeriod, 0, 1, 1, offset);
        } else if (operationType == OperationType.SUBSTRACT) {

            // SUBSTRACT uses the same transformation as ADD with the offset negated, so a value of
            // 2 is passed as -2.
            offset = -offset;
            timeSeriesModifier = new TransformationTimeSeriesModifier(modifierPeriod, 0, 1, 1, offset);

        } else if (operationType == OperationType.MULTIPLY) {

            timeSeriesModifier = new TransformationTimeSeriesModifier(modifierPeriod, 0, offset, 1, 0.0F);

        } else if (operationType == OperationType.DIVIDE) {

            // A zero divisor is rejected here. The message shows the rejected value.
            if (offset == 0.0F) {
                reportInvalidValue(operationType.getName(), offset);
                return null;
            }
            // For DIVIDE the offset goes in the argument position just before the last, whereas
            // MULTIPLY places it second.
            timeSeriesModifier = new TransformationTimeSeriesModifier(modifierPeriod, 0, 1, offset, 0.0F);
        } else {
            //DO NOTHING
            return null;
        }

        return timeSeriesModifier;
    }

    private void reportInvalidValue(String operationName, float offset) {
        JOptionPane.showMessageDialog(this, "Value " + offset + " is not valid for the operation " + operationName, "ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs the editor context only when checkSelection accepts the current operation and value.
     */
    private void updateTimeSeries() {
        if (checkSelection())
            this.context.run();

    }
}
