/*
 * Defines four statistics values, max, min, mean and sum, each an instance holding an int code
 * from 0 to 3 and its text form. valueOf maps text to the instance through a static hashtable
 * filled by init, toString maps back, and enumerate returns the table's values.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The various statistics functions
 */
public class StatisticsEnumStringType implements java.io.Serializable {
    private StatisticsEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    public static final int MAX_TYPE = 0;
    
    /**
     * maximum
     */
    public static final StatisticsEnumStringType MAX = new StatisticsEnumStringType(MAX_TYPE, "max");
    public static final int MIN_TYPE = 1;
    
    /**
     * minimum
     */
    public static final StatisticsEnumStringType MIN = new StatisticsEnumStringType(MIN_TYPE, "min");
    /**
     * Codes here differ from the statistical function type in the same package: MEAN is 2 and SUM
     * is 3 here, so int codes must not be passed between the two classes.
     */
    public static final int MEAN_TYPE = 2;
    
    /**
     * arithmetic mean
     */
    public static final StatisticsEnumStringType MEAN = new StatisticsEnumStringType(MEAN_TYPE, "mean");
    public static final int SUM_TYPE = 3;
    
    /**
     * sum
     */
    public static final StatisticsEnumStringType SUM = new StatisticsEnumStringType(SUM_TYPE, "sum");    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Must stay after the four constants. Static fields initialize in source order, and otherwise
     * init would store nulls, which Hashtable rejects.
     */
    private static java.util.Hashtable _memberTable = init();
    public int getType()
    {
        return type;
    }
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("max", MAX);
        members.put("min", MIN);
        members.put("mean", MEAN);
        members.put("sum", SUM);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.StatisticsEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // A null or unknown string, such as "average", leaves obj null and raises
        // IllegalArgumentException rather than returning null.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid StatisticsEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (StatisticsEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * StatisticsEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        return _memberTable.elements();
    }
    
} //-- StatisticsEnumStringType
