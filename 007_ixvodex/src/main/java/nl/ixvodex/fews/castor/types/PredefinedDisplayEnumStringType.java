/*
 * Defines a closed set of thirteen predefined display kinds as singletons, each pairing an int
 * code with a display string. A string-keyed table built at class load lets valueOf turn
 * configuration text back into the matching singleton, while getType and toString expose the code
 * and the text.
 */
package nl.ixvodex.fews.castor.types;

public class PredefinedDisplayEnumStringType implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    public static final PredefinedDisplayEnumStringType VALUE_0 = new PredefinedDisplayEnumStringType(0, "time series dialog");

    public static final int VALUE_1_TYPE = 1;
    public static final PredefinedDisplayEnumStringType VALUE_1 = new PredefinedDisplayEnumStringType(1, "time series lister");

    public static final int VALUE_2_TYPE = 2;
    public static final PredefinedDisplayEnumStringType VALUE_2 = new PredefinedDisplayEnumStringType(2, "tabular config files display");

    public static final int VALUE_3_TYPE = 3;
    public static final PredefinedDisplayEnumStringType VALUE_3 = new PredefinedDisplayEnumStringType(3, "plot overview");

    public static final int VALUE_4_TYPE = 4;
    public static final PredefinedDisplayEnumStringType VALUE_4 = new PredefinedDisplayEnumStringType(4, "documents");

    public static final int VALUE_5_TYPE = 5;
    public static final PredefinedDisplayEnumStringType VALUE_5 = new PredefinedDisplayEnumStringType(5, "topology tree");

    public static final int VALUE_6_TYPE = 6;
    public static final PredefinedDisplayEnumStringType VALUE_6 = new PredefinedDisplayEnumStringType(6, "topology diagram");

    public static final int VALUE_7_TYPE = 7;
    public static final PredefinedDisplayEnumStringType VALUE_7 = new PredefinedDisplayEnumStringType(7, "forecast management");

    public static final int VALUE_8_TYPE = 8;
    public static final PredefinedDisplayEnumStringType VALUE_8 = new PredefinedDisplayEnumStringType(8, "workflow navigator");

    public static final int VALUE_9_TYPE = 9;
    public static final PredefinedDisplayEnumStringType VALUE_9 = new PredefinedDisplayEnumStringType(9, "sample viewer");

    public static final int VALUE_10_TYPE = 10;
    public static final PredefinedDisplayEnumStringType VALUE_10 = new PredefinedDisplayEnumStringType(10, "attribute filter");

    public static final int VALUE_11_TYPE = 11;
    public static final PredefinedDisplayEnumStringType VALUE_11 = new PredefinedDisplayEnumStringType(11, "interval statistics");

    public static final int VALUE_12_TYPE = 12;
    public static final PredefinedDisplayEnumStringType VALUE_12 = new PredefinedDisplayEnumStringType(12, "web browser");

    /**
     * Has to follow every constant: static fields initialize top to bottom, and init() reads the
     * constants, so placing this line higher would hand Hashtable.put null values and fail class
     * loading.
     */
    private static java.util.Hashtable _memberTable = init();
 
    /**
     * The -1 and null defaults are always overwritten, since the private constructor is the only
     * one and is called just for the thirteen constants.
     */
    private int type = -1;
    private String stringValue = null;
 
    private PredefinedDisplayEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }
 
    /**
     * Iteration follows the Hashtable's internal layout, so callers should not expect VALUE_0
     * through VALUE_12 in code order.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }
 
    public int getType() {
        return this.type;
    }
 
    /**
     * Keys must equal the constants' strings exactly; a new constant needs both a declaration
     * above and a put here, or valueOf will not find it even though toString still returns its
     * text.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("time series dialog", VALUE_0);
        members.put("time series lister", VALUE_1);
        members.put("tabular config files display", VALUE_2);
        members.put("plot overview", VALUE_3);
        members.put("documents", VALUE_4);
        members.put("topology tree", VALUE_5);
        members.put("topology diagram", VALUE_6);
        members.put("forecast management", VALUE_7);
        members.put("workflow navigator", VALUE_8);
        members.put("sample viewer", VALUE_9);
        members.put("attribute filter", VALUE_10);
        members.put("interval statistics", VALUE_11);
        members.put("web browser", VALUE_12);
        return members;
    }
 
    @Override
    public String toString() {
        return this.stringValue;
    }
 
    /**
     * Matching is exact and case-sensitive; null or any unknown text, such as "Web Browser", ends
     * in IllegalArgumentException rather than a null return.
     */
    public static nl.ixvodex.fews.castor.types.PredefinedDisplayEnumStringType valueOf(String string) {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PredefinedDisplayEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (PredefinedDisplayEnumStringType) obj;
    }
}
