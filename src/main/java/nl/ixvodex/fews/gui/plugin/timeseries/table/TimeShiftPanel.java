/*
 * Provides a label, a time-unit combo box and a multiplier spinner that together describe a time
 * shift. getTimeShiftMillis multiplies the two. The constructor fills in the second-to-week units
 * and selects DAY, and callers may later replace the units, the selection or the multiplier range.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.NumberField;

public class TimeShiftPanel extends JPanel {

    private JLabel label;
    private JComboBox timeUnitComboBox;
    private NumberField multiplierField;

    public TimeShiftPanel() {
        this("Time shift");
    }

    public TimeShiftPanel(String label) {
        init();
        this.label.setText(label);
        setDefaultTimeUnits();
    }

    private void init() {
        label = new JLabel();
        timeUnitComboBox = new JComboBox();
        // Multiplier starts at 1 and ranges from -1000 to 1000 in steps of 1.
        multiplierField = new NumberField(1, -1000, 1000, 1);

        label.setLabelFor(timeUnitComboBox);

        setLayout(new FlowLayout(FlowLayout.LEADING));
        add(label);
        add(timeUnitComboBox);
        add(multiplierField);
    }

    protected void setDefaultTimeUnits() {
        TimeUnit[] timeUnits = new TimeUnit[] {
                TimeUnit.SECOND, TimeUnit.MINUTE, TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK };
        setTimeUnits(timeUnits);
        // Selecting DAY after filling the list makes the default shift one day.
        setSelectedItem(TimeUnit.DAY); // default option
    }

    public void setTimeUnits(TimeUnit[] timeUnits) {
        timeUnitComboBox.removeAllItems();
        for (TimeUnit timeUnit : timeUnits) {
            timeUnitComboBox.addItem(new TimeUnitWrapper(timeUnit));
        }
    }

    /**
     * The combo box holds TimeUnitWrapper items, so the unit is wrapped before selection. Matching
     * relies on TimeUnitWrapper equality with a listed item.
     */
    public void setSelectedItem(TimeUnit timeUnit) {
        timeUnitComboBox.setSelectedItem(new TimeUnitWrapper(timeUnit));
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setMultiplier(int multiplier) {
        multiplierField.setValue(multiplier);
    }

    /**
     * Replaces the spinner model, so the range from init no longer applies.
     */
    public void setMultiplierOptions(int value, int minimum, int maximum, int stepSize) {
        multiplierField.setModel(new SpinnerNumberModel(value, minimum, maximum, stepSize));
    }

    /**
     * Example: a multiplier of 3 with HOUR gives 3 × 3,600,000 = 10,800,000 ms. A negative
     * multiplier gives a negative shift.
     */
    public long getTimeShiftMillis() {
        int multiplier = multiplierField.getIntNumber();
        TimeUnit timeUnit = ((TimeUnitWrapper)timeUnitComboBox.getSelectedItem()).getTimeUnit();
        return multiplier * timeUnit.getMillis();
    }

}
