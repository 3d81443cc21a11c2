/*
 * Defines four sub plot chart axis values, left, right, both and none, with codes 0 to 3. It maps
 * between each instance, its code and its text through getType, toString and a static hashtable
 * used by valueOf and enumerate.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The various sub plot chart axes
 */
public class SubPlotChartAxisEnumStringType implements java.io.Serializable {
    private SubPlotChartAxisEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    public static final int LEFT_TYPE = 0;
    public static final SubPlotChartAxisEnumStringType LEFT = new SubPlotChartAxisEnumStringType(LEFT_TYPE, "left");
    public static final int RIGHT_TYPE = 1;
    public static final SubPlotChartAxisEnumStringType RIGHT = new SubPlotChartAxisEnumStringType(RIGHT_TYPE, "right");
    public static final int BOTH_TYPE = 2;
    public static final SubPlotChartAxisEnumStringType BOTH = new SubPlotChartAxisEnumStringType(BOTH_TYPE, "both");
    /**
     * NONE has code 3 and text none. It is a regular instance rather than a null or absent value,
     * and valueOf("none") returns it.
     */
    public static final int NONE_TYPE = 3;
    public static final SubPlotChartAxisEnumStringType NONE = new SubPlotChartAxisEnumStringType(NONE_TYPE, "none");    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Must follow the four constants so that init sees them already created.
     */
    private static java.util.Hashtable _memberTable = init();
    public int getType()
    {
        return type;
    }
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("left", LEFT);
        members.put("right", RIGHT);
        members.put("both", BOTH);
        members.put("none", NONE);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.SubPlotChartAxisEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Exact match only: "both" gives BOTH with code 2, while "Both" or null throws
        // IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid SubPlotChartAxisEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (SubPlotChartAxisEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * SubPlotChartAxisEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        return _memberTable.elements();
    }
    
} //-- SubPlotChartAxisEnumStringType
