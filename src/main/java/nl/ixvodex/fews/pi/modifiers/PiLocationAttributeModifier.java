/*
 * Holds one attribute value change for a location, in exactly one of four value kinds: numbers,
 * booleans, times or texts. Each factory fills the array for its kind and sets the other three to
 * empty arrays. So exactly one is*Type method returns true, and valueCount equals that array's
 * length. Single getters serve the one-value case, array getters return all values, and indexed
 * getters return one of several.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public final class PiLocationAttributeModifier {

    private final String locationId;
    private final String attributeId;

    private final String[] text;
    private final double[] number;
    private final boolean[] boolValue;
    private final long[] time;

    /**
     * Always the length of the filled array, at least 1 because the factories reject empty input.
     */
    private final int valueCount;

    /**
     * Private, so the four factories are the only way to create an instance and keep the one-kind
     * rule.
     */
    private PiLocationAttributeModifier(String locationId, String attributeId, double[] number, boolean[] boolValue, long[] time, String[] text, int valueCount) {
        this.locationId = locationId;
        this.attributeId = attributeId;

        this.number = number;
        this.boolValue = boolValue;
        this.time = time;
        this.text = text;

        this.valueCount = valueCount;
    }

    /**
     * With an int argument such as 5, Java picks the long overload over this double one, because
     * long is the more specific type.
     */
    public static PiLocationAttributeModifier createPiLocationAttributeModifier(String locationId, String attributeId, double... values) {
        Arguments.require.notNull(locationId).notNull(attributeId).notNullAndNotEmpty(values);
        return new PiLocationAttributeModifier(locationId, attributeId, values, Clasz.booleans.emptyArray(), Clasz.longs.emptyArray(), Clasz.strings.emptyArray(), values.length);
    }

    public static PiLocationAttributeModifier createPiLocationAttributeModifier(String locationId, String attributeId, boolean... values) {
        Arguments.require.notNull(locationId).notNull(attributeId).notNullAndNotEmpty(values);
        return new PiLocationAttributeModifier(locationId, attributeId, Clasz.doubles.emptyArray(), values, Clasz.longs.emptyArray(), Clasz.strings.emptyArray(), values.length);
    }

    public static PiLocationAttributeModifier createPiLocationAttributeModifier(String locationId, String attributeId, long... values) {
        Arguments.require.notNull(locationId).notNull(attributeId).notNullAndNotEmpty(values);
        return new PiLocationAttributeModifier(locationId, attributeId, Clasz.doubles.emptyArray(), Clasz.booleans.emptyArray(), values, Clasz.strings.emptyArray(), values.length);
    }

    public static PiLocationAttributeModifier createPiLocationAttributeModifier(String locationId, String attributeId, String... values) {
        Arguments.require.notNull(locationId).notNull(attributeId).notNullAndNotEmpty(values);
        return new PiLocationAttributeModifier(locationId, attributeId, Clasz.doubles.emptyArray(), Clasz.booleans.emptyArray(), Clasz.longs.emptyArray(), values, values.length);
    }

    public String getLocationId() {
        return locationId;
    }

    public String getAttributeId() {
        return attributeId;
    }

    /**
     * Checks the count but not the kind. On a modifier holding one number, valueCount is 1, so
     * time[0] is read from an empty array and throws ArrayIndexOutOfBoundsException.
     */
    public long getTime() {
        if (valueCount != 1) {
            throw new IllegalStateException("valueCount != 1");
        }
        return time[0];
    }

    public String getText() {
        if (valueCount != 1) {
            throw new IllegalStateException("valueCount != 1");
        }
        return text[0];
    }

    public boolean getBoolean() {
        if (valueCount != 1) {
            throw new IllegalStateException("valueCount != 1");
        }
        return boolValue[0];
    }

    public double getNumber() {
        if (valueCount != 1) {
            throw new IllegalStateException("valueCount != 1");
        }
        return number[0];
    }

    /**
     * Throws unless this modifier holds times, since the other kinds leave the array empty.
     */
    public long[] getTimes() {
        if (time.length < 1) {
            throw new IllegalStateException("time.length < 1");
        }
        return Clasz.longs.copyOfArray(time);
    }

    public String[] getTexts() {
        if (text.length < 1) {
            throw new IllegalStateException("text.length < 1");
        }
        return Clasz.strings.copyOfArray(text);
    }

    public boolean[] getBooleans() {
        if (boolValue.length < 1) {
            throw new IllegalStateException("boolValue.length < 1");
        }
        return Clasz.booleans.copyOfArray(boolValue);
    }

    public double[] getNumbers() {
        if (number.length < 1) {
            throw new IllegalStateException("number.length < 1");
        }
        return Clasz.doubles.copyOfArray(number);
    }

    /**
     * Only the upper bound is checked. For three times, getTime(3) throws "3 >= 3", while a
     * negative index is rejected by the array access itself.
     */
    public long getTime(int index) {
        if (index >= time.length) {
            throw new IllegalStateException(index + " >= " + time.length);
        }
        return time[index];
    }

    public String getText(int index) {
        if (index >= text.length) {
            throw new IllegalStateException(index + " >= " + text.length);
        }
        return text[index];
    }

    /**
     * For values {1.0, 2.0, 3.0}, getNumber(2) returns 3.0, and the plain getNumber() throws
     * because valueCount is 3.
     */
    public double getNumber(int index) {
        if (index >= number.length) {
            throw new IllegalStateException(index + " >= " + number.length);
        }
        return number[index];
    }

    public boolean getBoolean(int index) {
        if (index >= boolValue.length) {
            throw new IllegalStateException(index + " >= " + boolValue.length);
        }
        return boolValue[index];
    }

    public int getValueCount() {
        return valueCount;
    }

    /**
     * True only for modifiers built by the long factory.
     */
    public boolean isTimeType() {
        return (time.length > 0);
    }

    public boolean isBooleanType() {
        return (boolValue.length > 0);
    }

    public boolean isTextType() {
        return (text.length > 0);
    }

    public boolean isNumberType() {
        return (number.length > 0);
    }
}
