/*
 * Defines eighteen validation rule flag values with int codes 0 to 17, from any and none through
 * the extreme value, rate of change and comparison checks to mann_kendall_check. Each instance
 * holds its code and a lower-case, underscore-separated text. init, run after every constant is
 * built, files each instance under that text in a static hashtable. valueOf reads the table to
 * turn text into an instance and throws on anything not in it, toString gives the text back, and
 * enumerate returns every instance from the table.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The possible ValidationRule flags
 */
public class StatisticsSerialCountFlagsValidationRuleEnumStringType implements java.io.Serializable {
    private StatisticsSerialCountFlagsValidationRuleEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Codes follow declaration order without gaps, so a flag appended after MANN_KENDALL_CHECK
     * would take 18. Changing an existing code changes what getType reports for that flag.
     */
    public static final int ANY_TYPE = 0;
    /**
     * Text forms here are all lower case with underscores, and valueOf compares them exactly, so
     * "ANY" or "Any" is rejected.
     */
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType ANY = new StatisticsSerialCountFlagsValidationRuleEnumStringType(ANY_TYPE, "any");
    public static final int NONE_TYPE = 1;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType NONE = new StatisticsSerialCountFlagsValidationRuleEnumStringType(NONE_TYPE, "none");
    public static final int MANUAL_TYPE = 2;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType MANUAL = new StatisticsSerialCountFlagsValidationRuleEnumStringType(MANUAL_TYPE, "manual");
    public static final int IMPORTED_TYPE = 3;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType IMPORTED = new StatisticsSerialCountFlagsValidationRuleEnumStringType(IMPORTED_TYPE, "imported");
    public static final int MODIFIER_TYPE = 4;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType MODIFIER = new StatisticsSerialCountFlagsValidationRuleEnumStringType(MODIFIER_TYPE, "modifier");
    /**
     * The four extreme value flags are distinct instances with codes 5 to 8, soft before hard and
     * min before max.
     */
    public static final int EXTREME_VALUES_SOFT_MIN_TYPE = 5;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType EXTREME_VALUES_SOFT_MIN = new StatisticsSerialCountFlagsValidationRuleEnumStringType(EXTREME_VALUES_SOFT_MIN_TYPE, "extreme_values_soft_min");
    public static final int EXTREME_VALUES_HARD_MIN_TYPE = 6;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType EXTREME_VALUES_HARD_MIN = new StatisticsSerialCountFlagsValidationRuleEnumStringType(EXTREME_VALUES_HARD_MIN_TYPE, "extreme_values_hard_min");
    public static final int EXTREME_VALUES_SOFT_MAX_TYPE = 7;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType EXTREME_VALUES_SOFT_MAX = new StatisticsSerialCountFlagsValidationRuleEnumStringType(EXTREME_VALUES_SOFT_MAX_TYPE, "extreme_values_soft_max");
    public static final int EXTREME_VALUES_HARD_MAX_TYPE = 8;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType EXTREME_VALUES_HARD_MAX = new StatisticsSerialCountFlagsValidationRuleEnumStringType(EXTREME_VALUES_HARD_MAX_TYPE, "extreme_values_hard_max");
    public static final int RATE_OF_CHANGE_RISE_TYPE = 9;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType RATE_OF_CHANGE_RISE = new StatisticsSerialCountFlagsValidationRuleEnumStringType(RATE_OF_CHANGE_RISE_TYPE, "rate_of_change_rise");
    public static final int RATE_OF_CHANGE_FALL_TYPE = 10;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType RATE_OF_CHANGE_FALL = new StatisticsSerialCountFlagsValidationRuleEnumStringType(RATE_OF_CHANGE_FALL_TYPE, "rate_of_change_fall");
    public static final int SAME_READING_TYPE = 11;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType SAME_READING = new StatisticsSerialCountFlagsValidationRuleEnumStringType(SAME_READING_TYPE, "same_reading");
    public static final int TEMPORARY_SHIFT_TYPE = 12;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType TEMPORARY_SHIFT = new StatisticsSerialCountFlagsValidationRuleEnumStringType(TEMPORARY_SHIFT_TYPE, "temporary_shift");
    public static final int OSCILLATION_TYPE = 13;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType OSCILLATION = new StatisticsSerialCountFlagsValidationRuleEnumStringType(OSCILLATION_TYPE, "oscillation");
    public static final int SERIES_COMPARISON_CHECK_TYPE = 14;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType SERIES_COMPARISON_CHECK = new StatisticsSerialCountFlagsValidationRuleEnumStringType(SERIES_COMPARISON_CHECK_TYPE, "series_comparison_check");
    public static final int FLAGS_COMPARISON_CHECK_TYPE = 15;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType FLAGS_COMPARISON_CHECK = new StatisticsSerialCountFlagsValidationRuleEnumStringType(FLAGS_COMPARISON_CHECK_TYPE, "flags_comparison_check");
    /**
     * The text form is spatialhomogeneity_check, with no underscore inside the first word, and
     * valueOf accepts only that exact spelling.
     */
    public static final int SPATIALHOMOGENEITY_CHECK_TYPE = 16;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType SPATIALHOMOGENEITY_CHECK = new StatisticsSerialCountFlagsValidationRuleEnumStringType(SPATIALHOMOGENEITY_CHECK_TYPE, "spatialhomogeneity_check");
    public static final int MANN_KENDALL_CHECK_TYPE = 17;
    public static final StatisticsSerialCountFlagsValidationRuleEnumStringType MANN_KENDALL_CHECK = new StatisticsSerialCountFlagsValidationRuleEnumStringType(MANN_KENDALL_CHECK_TYPE, "mann_kendall_check");    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Built by init only after the eighteen constants exist, since static initialization follows
     * source order. Placed earlier, init would hand Hashtable.put null values, and class loading
     * would fail with NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();
    /**
     * Returns the code given at construction, for example 17 for MANN_KENDALL_CHECK; the -1
     * default is always overwritten by the constructor.
     */
    public int getType()
    {
        return type;
    }
    /**
     * Each put uses the same string as the constructor call for that constant. A key that differed
     * would make valueOf(x.toString()) fail for that flag.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("any", ANY);
        members.put("none", NONE);
        members.put("manual", MANUAL);
        members.put("imported", IMPORTED);
        members.put("modifier", MODIFIER);
        members.put("extreme_values_soft_min", EXTREME_VALUES_SOFT_MIN);
        members.put("extreme_values_hard_min", EXTREME_VALUES_HARD_MIN);
        members.put("extreme_values_soft_max", EXTREME_VALUES_SOFT_MAX);
        members.put("extreme_values_hard_max", EXTREME_VALUES_HARD_MAX);
        members.put("rate_of_change_rise", RATE_OF_CHANGE_RISE);
        members.put("rate_of_change_fall", RATE_OF_CHANGE_FALL);
        members.put("same_reading", SAME_READING);
        members.put("temporary_shift", TEMPORARY_SHIFT);
        members.put("oscillation", OSCILLATION);
        members.put("series_comparison_check", SERIES_COMPARISON_CHECK);
        members.put("flags_comparison_check", FLAGS_COMPARISON_CHECK);
        members.put("spatialhomogeneity_check", SPATIALHOMOGENEITY_CHECK);
        members.put("mann_kendall_check", MANN_KENDALL_CHECK);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // The null guard keeps Hashtable.get from throwing NullPointerException, so both null and
        // unknown text reach the same IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For the input "oscillations" the message reads 'oscillations' is not a valid
            // StatisticsSerialCountFlagsValidationRuleEnumStringType.
            java.lang.String err = "'" + string + "' is not a valid StatisticsSerialCountFlagsValidationRuleEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (StatisticsSerialCountFlagsValidationRuleEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * StatisticsSerialCountFlagsValidationRuleEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        // Returns the eighteen instances in hashtable order, which does not follow the codes.
        return _memberTable.elements();
    }
    
} //-- StatisticsSerialCountFlagsValidationRuleEnumStringType
