/*
 * Enumeration of eleven panel choices whose texts are lower-case phrases with spaces, such as "map
 * display", and whose constants are named VALUE_0 to VALUE_10 after their codes. A static table
 * keyed by those phrases is built once at class load, after all constants exist. valueOf resolves
 * text through that table, while toString returns the phrase.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class MainPanelStringType implements java.io.Serializable {
    /**
     * Each VALUE_n constant has code n, so getType on VALUE_3 gives 3 and toString gives "grid
     * display".
     */
    public static final int VALUE_0_TYPE = 0;

    public static final MainPanelStringType VALUE_0 = new MainPanelStringType(VALUE_0_TYPE, "time series dialog");

    public static final int VALUE_1_TYPE = 1;

    public static final MainPanelStringType VALUE_1 = new MainPanelStringType(VALUE_1_TYPE, "map display");

    public static final int VALUE_2_TYPE = 2;

    public static final MainPanelStringType VALUE_2 = new MainPanelStringType(VALUE_2_TYPE, "modifiers panel");

    public static final int VALUE_3_TYPE = 3;

    public static final MainPanelStringType VALUE_3 = new MainPanelStringType(VALUE_3_TYPE, "grid display");

    public static final int VALUE_4_TYPE = 4;

    public static final MainPanelStringType VALUE_4 = new MainPanelStringType(VALUE_4_TYPE, "system monitor");

    public static final int VALUE_5_TYPE = 5;

    public static final MainPanelStringType VALUE_5 = new MainPanelStringType(VALUE_5_TYPE, "correlation display");

    public static final int VALUE_6_TYPE = 6;

    public static final MainPanelStringType VALUE_6 = new MainPanelStringType(VALUE_6_TYPE, "document panel");

    public static final int VALUE_7_TYPE = 7;

    public static final MainPanelStringType VALUE_7 = new MainPanelStringType(VALUE_7_TYPE, "web browser display");

    public static final int VALUE_8_TYPE = 8;

    public static final MainPanelStringType VALUE_8 = new MainPanelStringType(VALUE_8_TYPE, "kflows");

    public static final int VALUE_9_TYPE = 9;

    public static final MainPanelStringType VALUE_9 = new MainPanelStringType(VALUE_9_TYPE, "topology panel");

    public static final int VALUE_10_TYPE = 10;

    public static final MainPanelStringType VALUE_10 = new MainPanelStringType(VALUE_10_TYPE, "schematic status display");

    /**
     * Must stay after VALUE_10: init() reads every constant, and a null would make Hashtable.put
     * throw and class loading fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private MainPanelStringType(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Keys must equal the texts passed to the constructors, or valueOf(c.toString()) would no
     * longer return c; adding a constant needs both a new field and a put here.
     */
    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("time series dialog", VALUE_0);
        members.put("map display", VALUE_1);
        members.put("modifiers panel", VALUE_2);
        members.put("grid display", VALUE_3);
        members.put("system monitor", VALUE_4);
        members.put("correlation display", VALUE_5);
        members.put("document panel", VALUE_6);
        members.put("web browser display", VALUE_7);
        members.put("kflows", VALUE_8);
        members.put("topology panel", VALUE_9);
        members.put("schematic status display", VALUE_10);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static MainPanelStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Matching is exact, spaces and case included: "web browser display" gives VALUE_7, but
        // "Web Browser Display" or "web-browser display" is rejected.
        if (string != null) obj = _memberTable.get(string);

        // Null and unmatched text both land here; the message quotes the input, for example 'null'
        // for a null argument.
        if (obj == null) {
            final String err = "'" + string + "' is not a valid MainPanelStringType";
            throw new IllegalArgumentException(err);
        }

        return ((MainPanelStringType) obj);
    }
}
