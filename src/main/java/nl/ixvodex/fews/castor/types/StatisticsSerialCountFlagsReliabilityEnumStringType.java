/*
 * Defines five reliability flag values, any, reliable, doubtful, non_missing_unreliable and
 * missing, each with an int code from 0 to 4 and an underscore-separated text form. The static
 * hashtable built by init after the constants maps each text form to its instance for valueOf.
 * toString returns the text, and enumerate returns the table's values.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The possible Reliability flags
 */
public class StatisticsSerialCountFlagsReliabilityEnumStringType implements java.io.Serializable {
    private StatisticsSerialCountFlagsReliabilityEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * Codes follow declaration order starting at 0, so ANY is 0 and MISSING is 4. A new value
     * needs its own code, a constant and a matching entry in init.
     */
    public static final int ANY_TYPE = 0;
    public static final StatisticsSerialCountFlagsReliabilityEnumStringType ANY = new StatisticsSerialCountFlagsReliabilityEnumStringType(ANY_TYPE, "any");
    public static final int RELIABLE_TYPE = 1;
    public static final StatisticsSerialCountFlagsReliabilityEnumStringType RELIABLE = new StatisticsSerialCountFlagsReliabilityEnumStringType(RELIABLE_TYPE, "reliable");
    public static final int DOUBTFUL_TYPE = 2;
    public static final StatisticsSerialCountFlagsReliabilityEnumStringType DOUBTFUL = new StatisticsSerialCountFlagsReliabilityEnumStringType(DOUBTFUL_TYPE, "doubtful");
    public static final int NON_MISSING_UNRELIABLE_TYPE = 3;
    public static final StatisticsSerialCountFlagsReliabilityEnumStringType NON_MISSING_UNRELIABLE = new StatisticsSerialCountFlagsReliabilityEnumStringType(NON_MISSING_UNRELIABLE_TYPE, "non_missing_unreliable");
    public static final int MISSING_TYPE = 4;
    public static final StatisticsSerialCountFlagsReliabilityEnumStringType MISSING = new StatisticsSerialCountFlagsReliabilityEnumStringType(MISSING_TYPE, "missing");    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Relies on the constants above already being set when this initializer runs, because static
     * fields initialize top to bottom.
     */
    private static java.util.Hashtable _memberTable = init();
    public int getType()
    {
        return type;
    }
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("any", ANY);
        members.put("reliable", RELIABLE);
        members.put("doubtful", DOUBTFUL);
        members.put("non_missing_unreliable", NON_MISSING_UNRELIABLE);
        members.put("missing", MISSING);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Matching is exact: "non_missing_unreliable" returns NON_MISSING_UNRELIABLE with code 3,
        // but "non-missing-unreliable" or null ends in IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid StatisticsSerialCountFlagsReliabilityEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (StatisticsSerialCountFlagsReliabilityEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * StatisticsSerialCountFlagsReliabilityEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        // Order follows the hashtable, not the codes.
        return _memberTable.elements();
    }
    
} //-- StatisticsSerialCountFlagsReliabilityEnumStringType
