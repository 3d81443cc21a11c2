/*
 * Defines a closed set of nine main-panel kinds, each a singleton that pairs an int code with a
 * display string. valueOf maps an exact string back to its singleton through a table built once
 * when the class loads, and toString gives the string back.
 */
package nl.ixvodex.fews.castor.types;

public class MainPanelStringType implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    public static final MainPanelStringType VALUE_0 = new MainPanelStringType(0, "time series dialog");

    public static final int VALUE_1_TYPE = 1;
    public static final MainPanelStringType VALUE_1 = new MainPanelStringType(1, "map display");

    public static final int VALUE_2_TYPE = 2;
    public static final MainPanelStringType VALUE_2 = new MainPanelStringType(2, "modifiers panel");

    public static final int VALUE_3_TYPE = 3;
    public static final MainPanelStringType VALUE_3 = new MainPanelStringType(3, "grid display");

    public static final int VALUE_4_TYPE = 4;
    public static final MainPanelStringType VALUE_4 = new MainPanelStringType(4, "system monitor");

    public static final int VALUE_5_TYPE = 5;
    public static final MainPanelStringType VALUE_5 = new MainPanelStringType(5, "correlation display");

    public static final int VALUE_6_TYPE = 6;
    public static final MainPanelStringType VALUE_6 = new MainPanelStringType(6, "document panel");

    public static final int VALUE_7_TYPE = 7;
    public static final MainPanelStringType VALUE_7 = new MainPanelStringType(7, "web browser display");

    public static final int VALUE_8_TYPE = 8;
    public static final MainPanelStringType VALUE_8 = new MainPanelStringType(8, "topology panel");

    /**
     * Must stay below the constant declarations: static initializers run in textual order, so
     * moving it up would make init() put null values, which Hashtable rejects with a
     * NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();
 
    private int type = -1;
    private String stringValue = null;
 
    private MainPanelStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }
 
    /**
     * Yields the nine singletons in the Hashtable's own iteration order, which is not ordered by
     * type code.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }
 
    public int getType() {
        return this.type;
    }
 
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("time series dialog", VALUE_0);
        members.put("map display", VALUE_1);
        members.put("modifiers panel", VALUE_2);
        members.put("grid display", VALUE_3);
        members.put("system monitor", VALUE_4);
        members.put("correlation display", VALUE_5);
        members.put("document panel", VALUE_6);
        members.put("web browser display", VALUE_7);
        members.put("topology panel", VALUE_8);
        return members;
    }
 
    @Override
    public String toString() {
        return this.stringValue;
    }
 
    /**
     * Lookup is exact and case-sensitive, so "Map Display" or " map display" fail; a null argument
     * skips the lookup and also ends in IllegalArgumentException, with the message quoting 'null'.
     */
    public static nl.ixvodex.fews.castor.types.MainPanelStringType valueOf(String string) {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid MainPanelStringType";
            throw new IllegalArgumentException(err);
        }
        return (MainPanelStringType) obj;
    }
}
