package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import javax.swing.JComboBox;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.NumberField;

/**
 * Utility methods.
 */

public class PropertiesUtils
{
    private static Messages language = null;

    /**
     * The texts of the task properties panels, from the "messages" bundle of this package in the
     * configured language.
     */
    public static synchronized Messages getLanguage()
    {
        if (language == null)
            language = Messages.initLanguage(PropertiesUtils.class.getPackage().getName(), null);
        return language;
    }

    /**
     * Display available time units in the combo box.
     *
     * @param comboBox         Combo box
     * @param defaultTimeUnit  Default time unit
     */
    public static void displayTimeUnits(JComboBox comboBox, TimeUnit defaultTimeUnit)
    {
        // Units are matched by name, not identity. The combo order is minute, hour, day, week;
        // items are appended, so calling twice repeats them.
        TimeUnitWrapper defaultUnit = null;

        TimeUnitWrapper unit = new TimeUnitWrapper("minute", TimeUnit.MINUTE);
        comboBox.addItem(unit);
        if (defaultTimeUnit.getName().equals(TimeUnit.MINUTE.getName()))
            defaultUnit = unit;

        unit = new TimeUnitWrapper("hour", TimeUnit.HOUR);
        comboBox.addItem(unit);
        if (defaultTimeUnit.getName().equals(TimeUnit.HOUR.getName()))
            defaultUnit = unit;

        unit = new TimeUnitWrapper("day", TimeUnit.DAY);
        comboBox.addItem(unit);
        if (defaultTimeUnit.getName().equals(TimeUnit.DAY.getName()))
            defaultUnit = unit;

        unit = new TimeUnitWrapper("week", TimeUnit.WEEK);
        comboBox.addItem(unit);
        if (defaultTimeUnit.getName().equals(TimeUnit.WEEK.getName()))
            defaultUnit = unit;

        // A default outside these four leaves whatever the combo already had selected.
        if (defaultUnit != null)
            comboBox.setSelectedItem(defaultUnit);
    }

    /**
     * Create a time span from the selected time unit and multiplier.
     *
     * @param unitComboBox        Combo box with time units
     * @param multiplierTextField Number field with multiplier
     * @return Time span (millisecs)
     */
    public static long createSpanFromUnitAndMultiplier(JComboBox unitComboBox, NumberField multiplierTextField)
    {
        // A zero multiplier or a missing unit gives a span of 0, which ColdStatePanel turns into
        // no selection.
        if (multiplierTextField.getLongNumber() == 0)
            return 0;

        TimeUnitWrapper selectedTimeUnit = (TimeUnitWrapper) unitComboBox.getSelectedItem();
        if (selectedTimeUnit == null)
            return 0;

        long multiplier = multiplierTextField.getLongNumber();
        assert(multiplier >= 1);

        // For example, unit "day" with multiplier 2 gives 2 * TimeUnit.DAY.getMillis()
        // milliseconds.
        return (selectedTimeUnit.getTimeUnit().getMillis() * multiplier);
    }

}
