/*
 * Holds the three statistical functions SUM, WEIGHTED_AVERAGE and MAX as shared constants with int
 * codes 0 to 2, in the type-safe enumeration style. init() stores each constant in _memberTable
 * under its own name. valueOf and toString use that text to convert both ways between text and
 * constant, and getType exposes the code for switch statements.
 */
package nl.ixvodex.fews.castor.types;

public class CombinedTimeSeriesStatisticalFunctionEnumStringType implements java.io.Serializable {
    public final static int SUM_TYPE = 0;

    public final static CombinedTimeSeriesStatisticalFunctionEnumStringType SUM
        = new CombinedTimeSeriesStatisticalFunctionEnumStringType(SUM_TYPE, "SUM");

    public final static int WEIGHTED_AVERAGE_TYPE = 1;

    public final static CombinedTimeSeriesStatisticalFunctionEnumStringType WEIGHTED_AVERAGE
        = new CombinedTimeSeriesStatisticalFunctionEnumStringType(WEIGHTED_AVERAGE_TYPE,
                                                                  "WEIGHTED_AVERAGE");

    public final static int MAX_TYPE = 2;

    public final static CombinedTimeSeriesStatisticalFunctionEnumStringType MAX
        = new CombinedTimeSeriesStatisticalFunctionEnumStringType(MAX_TYPE, "MAX");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is built after the three constants are assigned, because static fields initialize in
     * textual order. Moving it above them would pass null to Hashtable.put and make class loading
     * fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private CombinedTimeSeriesStatisticalFunctionEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The Hashtable enumeration order is not guaranteed to match the order of the declarations or
     * the codes.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("SUM", SUM);
        members.put("WEIGHTED_AVERAGE", WEIGHTED_AVERAGE);
        members.put("MAX", MAX);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Matching is case-sensitive. "MAX" returns MAX, while "max" or null throw
     * IllegalArgumentException.
     */
    public static CombinedTimeSeriesStatisticalFunctionEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err
                = "'" + string + "' is not a valid CombinedTimeSeriesStatisticalFunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CombinedTimeSeriesStatisticalFunctionEnumStringType) obj;
    }
}
