package nl.ixvodex.fews.castor.types;

/**
 * Defines the different functions
 */
public class FunctionEnumStringType implements java.io.Serializable {

    /** The value of the FunctionEnumStringType member type. */
    private int type = -1;

    /** The value of the FunctionEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated simpleratingcurve member. */
    public static final int SIMPLERATINGCURVE_TYPE = 0;

    /**
     * simpleratingcurve FunctionEnumStringType.
     */
    public static final FunctionEnumStringType SIMPLERATINGCURVE =
    new FunctionEnumStringType(SIMPLERATINGCURVE_TYPE, "simpleratingcurve");

    /** The type of an enumerated penman member. */
    public static final int PENMAN_TYPE = 1;

    /**
     * penman FunctionEnumStringType.
     */
    public static final FunctionEnumStringType PENMAN =
    new FunctionEnumStringType(PENMAN_TYPE, "penman");

    /** The type of an enumerated weightedaverage member. */
    public static final int WEIGHTEDAVERAGE_TYPE = 2;

    /**
     * weightedaverage FunctionEnumStringType.
     */
    public static final FunctionEnumStringType WEIGHTEDAVERAGE =
    new FunctionEnumStringType(WEIGHTEDAVERAGE_TYPE, "weightedaverage");

    /** The type of an enumerated penmannortheast member. */
    public static final int PENMANNORTHEAST_TYPE = 3;

    /**
     * penmannortheast FunctionEnumStringType.
     */
    public static final FunctionEnumStringType PENMANNORTHEAST =
    new FunctionEnumStringType(PENMANNORTHEAST_TYPE, "penmannortheast");

    /** The type of an enumerated degreemanipulation member. */
    public static final int DEGREEMANIPULATION_TYPE = 4;

    /**
     * degreemanipulation FunctionEnumStringType.
     */
    public static final FunctionEnumStringType DEGREEMANIPULATION =
    new FunctionEnumStringType(DEGREEMANIPULATION_TYPE, "degreemanipulation");

    /** The type of an enumerated qhrelationtable member. */
    public static final int QHRELATIONTABLE_TYPE = 5;

    /**
     * qhrelationtable FunctionEnumStringType.
     */
    public static final FunctionEnumStringType QHRELATIONTABLE =
    new FunctionEnumStringType(QHRELATIONTABLE_TYPE, "qhrelationtable");

    /** The type of an enumerated mergesynoptic member. */
    public static final int MERGESYNOPTIC_TYPE = 6;

    /**
     * mergesynoptic FunctionEnumStringType.
     */
    public static final FunctionEnumStringType MERGESYNOPTIC =
    new FunctionEnumStringType(MERGESYNOPTIC_TYPE, "mergesynoptic");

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
    private FunctionEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * FunctionEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // Hash order, not type code order; sort by getType where a stable order is needed.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this FunctionEnumStringType
     * 
     * @return int
     */
    public int getType() {
        // Codes 0 to 6 follow declaration order, for example penman 1 and penmannortheast 3. Any
        // stored or compared code depends on these numbers, so renumbering changes what an
        // existing code refers to.
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init() {
        // Executed from the _memberTable initializer during class loading, after all seven
        // constants because that field is declared last. Moving the field up would pass nulls to
        // Hashtable.put, which throws.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("simpleratingcurve", SIMPLERATINGCURVE);
        members.put("penman", PENMAN);
        members.put("weightedaverage", WEIGHTEDAVERAGE);
        // "penmannortheast" is a separate key, not a variant of "penman". Lookup compares whole
        // strings, so neither matches the other.
        members.put("penmannortheast", PENMANNORTHEAST);
        members.put("degreemanipulation", DEGREEMANIPULATION);
        members.put("qhrelationtable", QHRELATIONTABLE);
        members.put("mergesynoptic", MERGESYNOPTIC);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * FunctionEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        // Returns the same string that valueOf accepts, so the two round-trip.
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the FunctionEnumStringType for the given
     * String value.
     * 
     * @param value
     * @return FunctionEnumStringType
     */
    public static FunctionEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        if (value != null) {
            // Keys are all lower case with no separators, so "weightedAverage" or "weighted
            // average" throws. Null bypasses Hashtable.get, which rejects null keys, and reaches
            // the same IllegalArgumentException.
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid FunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (FunctionEnumStringType) enumValue;
    }
}
