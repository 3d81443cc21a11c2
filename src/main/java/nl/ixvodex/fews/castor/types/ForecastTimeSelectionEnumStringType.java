package nl.ixvodex.fews.castor.types;

/**
 * Two fixed instances: SINGLE with code 0 and RANGE with code 1. Matching is case-sensitive, so
 * valueOf accepts "SINGLE" but rejects "single".
 */
public class ForecastTimeSelectionEnumStringType implements java.io.Serializable {

    /** The value of the ForecastTimeSelectionEnumStringType member type. */
    private int type = -1;

    /** The value of the ForecastTimeSelectionEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated SINGLE member. */
    public static final int SINGLE_TYPE = 0;

    /**
     * SINGLE ForecastTimeSelectionEnumStringType.
     */
    public static final ForecastTimeSelectionEnumStringType SINGLE =
    new ForecastTimeSelectionEnumStringType(SINGLE_TYPE, "SINGLE");

    /** The type of an enumerated RANGE member. */
    public static final int RANGE_TYPE = 1;

    /**
     * RANGE ForecastTimeSelectionEnumStringType.
     */
    public static final ForecastTimeSelectionEnumStringType RANGE =
    new ForecastTimeSelectionEnumStringType(RANGE_TYPE, "RANGE");

    /**
     * The member table.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Our private constructor.
     * 
     * @param type
     * @param stringValue
     */
    private ForecastTimeSelectionEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * ForecastTimeSelectionEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // Elements come out in hash order, not SINGLE then RANGE.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * ForecastTimeSelectionEnumStringType
     * 
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init() {
        // Depends on _memberTable being declared after SINGLE and RANGE. Before them, both would
        // still be null and Hashtable.put would throw while the class loads.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("SINGLE", SINGLE);
        members.put("RANGE", RANGE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastTimeSelectionEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the ForecastTimeSelectionEnumStringType for
     * the given String value.
     * 
     * @param value
     * @return ForecastTimeSelectionEnumStringType
     */
    public static ForecastTimeSelectionEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        if (value != null) {
            // Only reached for non-null input, as Hashtable.get throws on a null key. A miss and a
            // null both lead to IllegalArgumentException.
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid ForecastTimeSelectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ForecastTimeSelectionEnumStringType) enumValue;
    }
}
