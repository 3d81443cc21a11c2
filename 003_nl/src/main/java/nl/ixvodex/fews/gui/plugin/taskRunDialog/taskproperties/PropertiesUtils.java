/*
 * Static helpers for time-unit inputs: they fill a combo box with MINUTE, HOUR, DAY and WEEK,
 * preselecting the unit given, and they turn a multiplier field plus the selected unit into a span
 * in milliseconds.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import javax.swing.JComboBox;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.NumberField;

public class PropertiesUtils {

    /**
     * Appends to the combo box without clearing it; units are matched by name, and with no match
     * the combo box keeps its current selection.
     */
    public static void displayTimeUnits(JComboBox comboBox, TimeUnit timeUnit) {
        TimeUnitWrapper timeUnitWrapper = null;
        TimeUnitWrapper selectedItem = null;
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.MINUTE.getName()))
            selectedItem = timeUnitWrapper;
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.HOUR);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.HOUR.getName()))
            selectedItem = timeUnitWrapper;
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.DAY);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.DAY.getName()))
            selectedItem = timeUnitWrapper;
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.WEEK);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.WEEK.getName()))
            selectedItem = timeUnitWrapper;
        if (selectedItem != null)
            comboBox.setSelectedItem(selectedItem);
    }

    public static long createSpanFromUnitAndMultiplier(JComboBox comboBox, NumberField numberField) {
        long span;
        long multiplier = numberField.getLongNumber();
        // A multiplier of 0, or no selected unit, gives a span of 0.
        if (multiplier == 0) return 0;

        TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) comboBox.getSelectedItem();
        if (timeUnitWrapper == null)
            return 0;

        assert multiplier >= 1;

        // Uses the unit's getMillis; for example, a multiplier of 3 with a unit of 60,000 ms gives
        // 180,000.
        span = multiplier * timeUnitWrapper.getTimeUnit().getMillis();
        return span;
    }
}
