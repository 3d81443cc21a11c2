package nl.ixvodex.fews.gui.plugin.calibration;

import javax.swing.JComboBox;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class CalibrationUtil {

    private CalibrationUtil() {
    }

    /**
     * Get the object that is not empty.
     * If both are empty, an empty object is returned.
     *
     * @param obj1
     * @param obj2
     * @return Either obj1 or obj2 or an empty object.
     */
    public static Object getNotEmptyObject(Object obj1, Object obj2) {
        if (!isEmptyObject(obj1)) {
            return obj1;
        } else if (!isEmptyObject(obj2)) {
            return obj2;
        }
        // A new empty String, so the caller never gets null back.
        return new String("");
    }

    /**
     * Checks if the String value of the given object is an empty String
     * or contains blanc spaces only.
     * If the object is <code>null</code> it is also considered empty.
     *
     * @param object
     * @return true if the object is empty or is null.
     */
    public static boolean isEmptyObject(Object object) {
        boolean isEmpty = true;

        // Uses the object's string form. "  " counts as empty, while Integer 0 ("0") and Boolean
        // false do not.
        if (object != null && String.valueOf(object).trim().length() > 0) {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * Checks if the object is a number or not.
     * A number is a  {@link Double} or an {@link Integer} Object.
     *
     * @param object
     * @return true if object is an instance of a double or an integer.
     */
    public static boolean isNumber(Object object) {
        boolean isNr = false;
        // Only Double and Integer count. Long, Float and numeric Strings give false.
        if (object != null &&
            (object instanceof Double || object instanceof Integer)) {
            isNr = true;
        }
        return isNr;
    }

    /**
     * Checks that min is not greater than max.
     *
     * @param minValue
     * @param maxValue
     * @return false only if both are of the same number type and minValue > maxValue.
     */
    @SuppressWarnings("unchecked")
    public static boolean validateMinMax(Object minValue, Object maxValue) {
        boolean valid = true;

        // Nulls and mixed types such as Double with Integer are never compared and give true.
        // Double.compareTo orders NaN above every value, so NaN as the minimum is invalid.
        if ((minValue instanceof Double && maxValue instanceof Double)) {
            if (((Double) minValue).compareTo((Double) maxValue) > 0) {
                valid = false;
            }
        } else if ((minValue instanceof Integer && maxValue instanceof Integer)) {
            if (((Integer) minValue).compareTo((Integer) maxValue) > 0) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Adjust the entered value from String to an Object of the
     * same type as the oldValue.
     * For example: if <code>oldValue</code> is a {@link Boolean} object,
     * the entered String is converted to a {@link Boolean}.
     *
     * @param oldValue The old value, its type determines the type of the result.
     * @param newValue The new value, the String value from the table cell editor component.
     * @return The object corresponding to the entered String, or null if it is not a valid number.
     */
    public static Object adjustEnteredValue(Object oldValue, Object newValue) {
        // newValue is cast to String for Boolean, Double and Integer, so any other type throws
        // ClassCastException.
        Object obj;
        if (oldValue instanceof Boolean) {
            // Only "true" in any letter case gives true. Any other text, such as "yes" or "1",
            // gives false.
            obj = Boolean.valueOf((String) newValue);
        } else if (oldValue instanceof Double) {
            try {
                // Accepts forms like "1e3" and "-0.5". Text that cannot be parsed gives null.
                obj = Double.valueOf((String) newValue);
            } catch (NumberFormatException nfe) {
                obj = null;
            }
        } else if (oldValue instanceof Integer) {
            try {
                obj = Integer.valueOf((String) newValue);
            } catch (NumberFormatException nfe) {
                obj = null;
            }
        } else {
            obj = newValue;
        }
        return obj;
    }

    /**
     * Return the default value of the given object.
     * The relevant object types are: Boolean, Double and Integer.
     * The default values for each type are defined as follows:
     * false, 1.0, 1.
     *
     *
     * @param object
     * @return The object representing the default value for the given object.
     */
    public static Object getDefaultObjectValue(Object object) {
        Object obj;
        if (object instanceof Boolean) {
            obj = new Boolean(false);
        } else if (object instanceof Double) {
            obj = new Double(1.0);
        } else if (object instanceof Integer) {
            obj = new Integer(1);
        } else {
            // Any other type gets a plain new Object as its default.
            obj = new Object();
        }
        return obj;
    }

    /**
     * Fills the given JComboBox field with minutes, hours, days and
     * weeks available for the calibration module and selects days.
     *
     * @param comboBox Comboboz to add items TimeUnits to.
     */
    public static void displayTimeUnits(JComboBox comboBox) {
        // Appends without clearing, so a second call would list each unit twice.
        comboBox.addItem(TimeUnit.MINUTE);
        comboBox.addItem(TimeUnit.HOUR);
        comboBox.addItem(TimeUnit.DAY);
        comboBox.addItem(TimeUnit.WEEK);
        comboBox.setSelectedItem(TimeUnit.DAY);
    }

    /**
     * Create a {@link TimeStep} using a {@link TimeUnit}
     * value and a factor. The {@link SimpleEquidistantTimeStep}
     * is returned by calculating the amount of milliseconds.
     * <p/>
     * If 1 hour 2 times is selected by the user the
     * calculated amount of milliseconds is:
     * 2 * 3600 * 1000 which will be handed to the
     * {@link SimpleEquidistantTimeStep#getInstance(long)} method.
     * <p/>
     * A {@link SimpleEquidistantTimeStep} cannot have a zero
     * timestep and thus the {@link NumberField} fields should not return 0
     * as number.
     *
     * @param unitComboBox
     * @param multiplierTextField
     * @return {@link SimpleEquidistantTimeStep}, this implements {@link TimeStep}.
     */
    public static TimeStep createTimeStep(JComboBox unitComboBox, NumberField multiplierTextField) {
        long millis = createSpanFromUnitAndMultiplier(unitComboBox, multiplierTextField);
        return SimpleEquidistantTimeStep.getInstance(millis);
    }

    /**
     * Creates a long value that represents a time span in milliseconds.
     * <p/>
     * This calculation needs a unit <code>TimeUnit.MINUTE, HOUR</code> etc. and
     * a multiplier. If TimeUnit.HOUR and value 2 are provided the amount of
     * milliseconds will be
     * 2 * 3600 * 1000
     *
     * @param unitComboBox
     * @param multiplierTextField
     * @return the amount of milliseconds, or 0 if no unit is selected or the multiplier is not positive.
     */
    public static long createSpanFromUnitAndMultiplier(JComboBox unitComboBox, NumberField multiplierTextField) {
        long span = 0;
        int selIndex = unitComboBox.getSelectedIndex();
        if (selIndex > -1) {
            long multiplier = multiplierTextField.getLongNumber();

            if (multiplier > 0) {
                // The unit is looked up again through its string form. A name that TimeUnit.get
                // does not know gives null and a span of 0.
                TimeUnit timeUnit = TimeUnit.get(unitComboBox.getSelectedItem().toString());
                if (timeUnit != null) {
                    // For example, HOUR with multiplier 2 gives 3,600,000 * 2 = 7,200,000 ms.
                    span = timeUnit.getMillis() * multiplier;
                }
            }
        }
        return span;
    }
}
