/*
 * Defines four sub plot type values, standard, stack, colorMapBars and horizontalColorCode, with
 * codes 0 to 3. init, run after the constants, stores each under its text in a static hashtable
 * that valueOf reads and enumerate returns. toString and getType give back the text and the code.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The various sub plot types
 */
public class SubPlotEnumStringType implements java.io.Serializable {
    private SubPlotEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    public static final int STANDARD_TYPE = 0;
    
    /**
     * Standard XY chart
     */
    public static final SubPlotEnumStringType STANDARD = new SubPlotEnumStringType(STANDARD_TYPE, "standard");
    public static final int STACK_TYPE = 1;
    
    /**
     * Stack chart
     */
    public static final SubPlotEnumStringType STACK = new SubPlotEnumStringType(STACK_TYPE, "stack");
    /**
     * COLORMAPBARS and HORIZONTALCOLORCODE use camel-case text, colorMapBars and
     * horizontalColorCode, which valueOf matches only with that exact capitalization.
     */
    public static final int COLORMAPBARS_TYPE = 2;
    public static final SubPlotEnumStringType COLORMAPBARS = new SubPlotEnumStringType(COLORMAPBARS_TYPE, "colorMapBars");
    public static final int HORIZONTALCOLORCODE_TYPE = 3;
    public static final SubPlotEnumStringType HORIZONTALCOLORCODE = new SubPlotEnumStringType(HORIZONTALCOLORCODE_TYPE, "horizontalColorCode");    private int type = -1;
    private java.lang.String stringValue = null;
    private static java.util.Hashtable _memberTable = init();
    public int getType()
    {
        return type;
    }
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("standard", STANDARD);
        members.put("stack", STACK);
        members.put("colorMapBars", COLORMAPBARS);
        members.put("horizontalColorCode", HORIZONTALCOLORCODE);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.SubPlotEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // A null or unmatched string, such as "stacked", leaves obj null and leads to the
        // IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid SubPlotEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (SubPlotEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * SubPlotEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        // Values come in hashtable order, not code order.
        return _memberTable.elements();
    }
    
} //-- SubPlotEnumStringType
