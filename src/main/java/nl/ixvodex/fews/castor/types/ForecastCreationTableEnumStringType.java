package nl.ixvodex.fews.castor.types;

/**
 * Thirteen fixed instances with type codes 0 to 12 in declaration order; the private constructor
 * allows no others. valueOf, toString and getType connect the three views:
 * valueOf("levelType").getType() is 7, and its toString() is "levelType" again.
 */
public class ForecastCreationTableEnumStringType implements java.io.Serializable {

    /** The value of the ForecastCreationTableEnumStringType member type. */
    private int type = -1;

    /** The value of the ForecastCreationTableEnumStringType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated clear member. */
    public static final int CLEAR_TYPE = 0;

    /**
     * clear ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType CLEAR =
    new ForecastCreationTableEnumStringType(CLEAR_TYPE, "clear");

    /** The type of an enumerated include member. */
    public static final int INCLUDE_TYPE = 1;

    /**
     * include ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType INCLUDE =
    new ForecastCreationTableEnumStringType(INCLUDE_TYPE, "include");

    /** The type of an enumerated level member. */
    public static final int LEVEL_TYPE = 2;

    /**
     * level ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType LEVEL =
    new ForecastCreationTableEnumStringType(LEVEL_TYPE, "level");

    /** The type of an enumerated time member. */
    public static final int TIME_TYPE = 3;

    /**
     * time ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType TIME =
    new ForecastCreationTableEnumStringType(TIME_TYPE, "time");

    /** The type of an enumerated date member. */
    public static final int DATE_TYPE = 4;

    /**
     * date ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType DATE =
    new ForecastCreationTableEnumStringType(DATE_TYPE, "date");

    /** The type of an enumerated severity member. */
    public static final int SEVERITY_TYPE = 5;

    /**
     * severity ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType SEVERITY =
    new ForecastCreationTableEnumStringType(SEVERITY_TYPE, "severity");

    /** The type of an enumerated timeType member. */
    public static final int TIMETYPE_TYPE = 6;

    /**
     * timeType ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType TIMETYPE =
    new ForecastCreationTableEnumStringType(TIMETYPE_TYPE, "timeType");

    /** The type of an enumerated levelType member. */
    public static final int LEVELTYPE_TYPE = 7;

    /**
     * levelType ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType LEVELTYPE =
    new ForecastCreationTableEnumStringType(LEVELTYPE_TYPE, "levelType");

    /** The type of an enumerated range member. */
    public static final int RANGE_TYPE = 8;

    /**
     * range ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType RANGE =
    new ForecastCreationTableEnumStringType(RANGE_TYPE, "range");

    /** The type of an enumerated forecastType member. */
    public static final int FORECASTTYPE_TYPE = 9;

    /**
     * forecastType ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType FORECASTTYPE =
    new ForecastCreationTableEnumStringType(FORECASTTYPE_TYPE,
    "forecastType");

    /** The type of an enumerated likelihood member. */
    public static final int LIKELIHOOD_TYPE = 10;

    /**
     * likelihood ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType LIKELIHOOD =
    new ForecastCreationTableEnumStringType(LIKELIHOOD_TYPE, "likelihood");

    /** The type of an enumerated warningText member. */
    public static final int WARNINGTEXT_TYPE = 11;

    /**
     * warningText ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType WARNINGTEXT =
    new ForecastCreationTableEnumStringType(WARNINGTEXT_TYPE, "warningText");

    /** The type of an enumerated comment member. */
    public static final int COMMENT_TYPE = 12;

    /**
     * comment ForecastCreationTableEnumStringType.
     */
    public static final ForecastCreationTableEnumStringType COMMENT =
    new ForecastCreationTableEnumStringType(COMMENT_TYPE, "comment");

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
    private ForecastCreationTableEnumStringType(final int type,
    final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * ForecastCreationTableEnumStringType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // The enumeration walks the Hashtable in hash order, so callers cannot rely on getting
        // clear first or comment last.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * ForecastCreationTableEnumStringType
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
        // Called once from the _memberTable initializer during class loading. It relies on that
        // field staying declared after all thirteen constants. Placed earlier, it would see them
        // as null, Hashtable.put would throw, and the class could not load.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("clear", CLEAR);
        members.put("include", INCLUDE);
        members.put("level", LEVEL);
        members.put("time", TIME);
        members.put("date", DATE);
        members.put("severity", SEVERITY);
        // Keys are case-sensitive and some are camel case: "timeType" and "time" are separate
        // members (6 and 3), and "timetype" matches neither.
        members.put("timeType", TIMETYPE);
        members.put("levelType", LEVELTYPE);
        members.put("range", RANGE);
        members.put("forecastType", FORECASTTYPE);
        members.put("likelihood", LIKELIHOOD);
        members.put("warningText", WARNINGTEXT);
        members.put("comment", COMMENT);
        // Adding a member takes a new constant, a new type code and a put here with the same
        // string. A constant left out of this table is never returned by valueOf or enumerate.
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ForecastCreationTableEnumStringType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the ForecastCreationTableEnumStringType for
     * the given String value.
     * 
     * @param value
     * @return ForecastCreationTableEnumStringType
     */
    public static ForecastCreationTableEnumStringType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        // Skips the lookup for null, which Hashtable.get does not accept. Null then fails the same
        // way as an unknown name.
        if (value != null) {
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            // The message quotes the rejected input, for example "'Range' is not a valid
            // ForecastCreationTableEnumStringType".
            final String err = "'" + value
            + "' is not a valid ForecastCreationTableEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ForecastCreationTableEnumStringType) enumValue;
    }
}
