/*
 * Fixed set of five tool window names, each a shared instance pairing a code from 0 to 4 with its
 * text. The static table that init() builds after the constants lets valueOf map text to an
 * instance, and toString and getType give back the text and the code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ToolWindowStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    public static final int VALUE_0_TYPE = 0;
    /**
     * Names contain spaces and lookup compares the whole string, so "log panel" matches VALUE_1
     * but "log  panel" or "Log panel" does not.
     */
    public static final nl.ixvodex.fews.castor.types.ToolWindowStringType
        VALUE_0 = new ToolWindowStringType(VALUE_0_TYPE, "forecaster notes");
    public static final int VALUE_1_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.ToolWindowStringType
        VALUE_1 = new ToolWindowStringType(VALUE_1_TYPE, "log panel");
    public static final int VALUE_2_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.ToolWindowStringType
        VALUE_2 = new ToolWindowStringType(VALUE_2_TYPE, "plot overview");
    public static final int VALUE_3_TYPE = 3;
    public static final nl.ixvodex.fews.castor.types.ToolWindowStringType
        VALUE_3 = new ToolWindowStringType(VALUE_3_TYPE, "filters");
    public static final int VALUE_4_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.ToolWindowStringType
        VALUE_4 = new ToolWindowStringType(VALUE_4_TYPE, "document selection panel");
    /**
     * Declared after the constants so init() sees them already set; Hashtable would throw
     * NullPointerException on a null value.
     */
    private static java.util.Hashtable _memberTable                          = init();

    private ToolWindowStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ToolWindowStringType(int, java.lang.String)


    public static java.util.Enumeration enumerate(
    ) {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        // Keys repeat the constructor strings exactly, so valueOf(VALUE_2.toString()) returns
        // VALUE_2, whose getType() is 2.
        members.put("forecaster notes", VALUE_0);
        members.put("log panel", VALUE_1);
        members.put("plot overview", VALUE_2);
        members.put("filters", VALUE_3);
        members.put("document selection panel", VALUE_4);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.ToolWindowStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // Skipping the lookup for null avoids Hashtable's NullPointerException and reports null
        // through the IllegalArgumentException instead.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ToolWindowStringType";
            throw new IllegalArgumentException(err);
        }
        return (ToolWindowStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ToolWindowStringType valueOf(java.lang.String) 

}
