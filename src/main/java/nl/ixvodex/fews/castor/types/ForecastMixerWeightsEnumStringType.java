package nl.ixvodex.fews.castor.types;

/**
 * Two fixed instances: userDefinedWeights with code 0 and equalWeights with code 1. No other
 * instances can be made outside this class.
 */
public class ForecastMixerWeightsEnumStringType implements java.io.Serializable {

    /** The value of the ForecastMixerWeightsEnumStringType member type. */
    private int type = -1;

    /** The value of the ForecastMixerWeightsEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated userDefinedWeights member. */
    public static final int USERDEFINEDWEIGHTS_TYPE = 0;

    /**
     * userDefinedWeights ForecastMixerWeightsEnumStringType.
     */
    public static final ForecastMixerWeightsEnumStringType USERDEFINEDWEIGHTS =
    new ForecastMixerWeightsEnumStringType(USERDEFINEDWEIGHTS_TYPE,
    "userDefinedWeights");

    /** The type of an enumerated equalWeights member. */
    public static final int EQUALWEIGHTS_TYPE = 1;

    /**
     * equalWeights ForecastMixerWeightsEnumStringType.
     */
    public static final ForecastMixerWeightsEnumStringType EQUALWEIGHTS =
    new ForecastMixerWeightsEnumStringType(EQUALWEIGHTS_TYPE, "equalWeights");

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
    private ForecastMixerWeightsEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * ForecastMixerWeightsEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * ForecastMixerWeightsEnumStringType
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
        // Must run after both constants are assigned, which the declaration order of _memberTable
        // guarantees; Hashtable.put throws on a null value.
        final java.util.Hashtable members = new java.util.Hashtable();

        // The key has to match the constructor string exactly, so that toString output parses back
        // through valueOf.
        members.put("userDefinedWeights", USERDEFINEDWEIGHTS);
        members.put("equalWeights", EQUALWEIGHTS);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastMixerWeightsEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the ForecastMixerWeightsEnumStringType for
     * the given String value.
     * 
     * @param value
     * @return ForecastMixerWeightsEnumStringType
     */
    public static ForecastMixerWeightsEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        if (value != null) {
            // Matching is case-sensitive, so "equalweights" is not found and throws. Null never
            // reaches Hashtable.get, which would throw NullPointerException; it is reported as
            // IllegalArgumentException like any other unknown name.
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid ForecastMixerWeightsEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ForecastMixerWeightsEnumStringType) enumValue;
    }
}
