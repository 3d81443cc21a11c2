package nl.ixvodex.fews.util.swing;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.NumberField;

/*
 * Contains an editable panel with a multiplier number and time units used to define a time shift
 */
public class TimeShiftPanel extends JPanel {
    private JLabel label;
    private JComboBox timeUnitComboBox;
    private NumberField multiplierField;

    /**
     * Construct a instance with default pane label
     */
    public TimeShiftPanel() {
        this("Time shift");
    }

    /**
     * Constructs a instance
     *
     * @param text pane label
     */
    public TimeShiftPanel(final String text) {
        // init must run first because it creates the label that is set on the next line.
        init();
        label.setText(text);
        // This overridable method runs during construction, before any subclass field
        // initializers.
        setDefaultTimeUnits();
    }

    private void init() {
        label = new JLabel();
        timeUnitComboBox = new JComboBox<>();
        multiplierField = new NumberField(1, -1000, 1000, 1);

        // Ties the label to the combo box, so its mnemonic moves focus there.
        label.setLabelFor(timeUnitComboBox);
        setLayout(new FlowLayout(FlowLayout.LEADING));
        add(label);
        add(timeUnitComboBox);
        add(multiplierField);
    }

    /**
     * Initializes time units to {minutes, hours,days, weeks, days}
     */
    protected void setDefaultTimeUnits() {
        setTimeUnits(new TimeUnit[]{
            TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK, TimeUnit.DAY
        });
        setSelectedItem(TimeUnit.DAY);
    }

    /**
     * Initializes time units
     *
     * @param timeUnits list of time units
     */
    public void setTimeUnits(final TimeUnit[] timeUnits) {
        timeUnitComboBox.removeAllItems();
        for (final TimeUnit timeUnit : timeUnits) {
            timeUnitComboBox.addItem(new TimeUnitWrapper(timeUnit));
        }
    }

    /**
     * Sets the selected time unit
     *
     * @param selection time unit
     */
    public void setSelectedItem(final TimeUnit selection) {
        // JComboBox selects a listed item equal to this new wrapper; if none is equal, the
        // selection stays as it was.
        timeUnitComboBox.setSelectedItem(new TimeUnitWrapper(selection));
    }

    /**
     * Sets the label text
     *
     * @param text label text
     */
    public void setText(final String text) {
        label.setText(text);
    }

    /**
     * Sets the current multiplier
     *
     * @param multiplier multiplier
     */
    public void setMultiplier(final int multiplier) {
        multiplierField.setValue(multiplier);
    }

    /**
     * Sets the multiplier ranges and current multiplier
     *
     * @param value    current multiplier
     * @param minValue min multiplier
     * @param maxValue max multiplier
     * @param stepSize step size
     */
    public void setMultiplierOptions(int value, int minValue, int maxValue, int stepSize) {
        // Replaces the whole model, so the bounds set in init no longer apply. SpinnerNumberModel
        // throws IllegalArgumentException unless minValue <= value <= maxValue.
        multiplierField.setModel(new SpinnerNumberModel(value, minValue, maxValue, stepSize));
    }

    /**
     * Returns the current time shift in milliseconds
     *
     * @return time shift milliseconds
     */
    public long getTimeShiftMillis() {
        final int value = multiplierField.getIntNumber();
        final TimeUnitWrapper wrapper = (TimeUnitWrapper) timeUnitComboBox.getSelectedItem();
        final long millis = wrapper.getTimeUnit().getMillis();
        return millis * value;
    }
}
