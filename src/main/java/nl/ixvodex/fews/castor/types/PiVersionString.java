/*
 * Lists twenty-three accepted version strings, "1.2" through "1.24", as fixed objects whose codes
 * 0 to 22 follow the minor number. init() indexes them by their exact text in a static table after
 * the constants exist. valueOf() parses text through that table, and toString() returns the same
 * text. Each constant VALUE_n holds code n and the text "1." followed by n plus 2, so VALUE_8 is
 * "1.10" with code 8.
 */
package nl.ixvodex.fews.castor.types;

public class PiVersionString implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    /**
     * Constants are named by position, not by version. To find the one for "1.15", subtract 2 from
     * the minor number, which gives VALUE_13.
     */
    public static final PiVersionString VALUE_0 = new PiVersionString(VALUE_0_TYPE, "1.2");
    public static final int VALUE_1_TYPE = 1;
    public static final PiVersionString VALUE_1 = new PiVersionString(VALUE_1_TYPE, "1.3");
    public static final int VALUE_2_TYPE = 2;
    public static final PiVersionString VALUE_2 = new PiVersionString(VALUE_2_TYPE, "1.4");
    public static final int VALUE_3_TYPE = 3;
    public static final PiVersionString VALUE_3 = new PiVersionString(VALUE_3_TYPE, "1.5");
    public static final int VALUE_4_TYPE = 4;
    public static final PiVersionString VALUE_4 = new PiVersionString(VALUE_4_TYPE, "1.6");
    public static final int VALUE_5_TYPE = 5;
    public static final PiVersionString VALUE_5 = new PiVersionString(VALUE_5_TYPE, "1.7");
    public static final int VALUE_6_TYPE = 6;
    public static final PiVersionString VALUE_6 = new PiVersionString(VALUE_6_TYPE, "1.8");
    public static final int VALUE_7_TYPE = 7;
    public static final PiVersionString VALUE_7 = new PiVersionString(VALUE_7_TYPE, "1.9");
    public static final int VALUE_8_TYPE = 8;
    /**
     * From here on the minor number has two digits, so string order and code order disagree.
     * "1.10".compareTo("1.9") is negative, yet VALUE_8 has code 8 and VALUE_7 has code 7, so
     * getType() orders versions by minor number.
     */
    public static final PiVersionString VALUE_8 = new PiVersionString(VALUE_8_TYPE, "1.10");
    public static final int VALUE_9_TYPE = 9;
    public static final PiVersionString VALUE_9 = new PiVersionString(VALUE_9_TYPE, "1.11");
    public static final int VALUE_10_TYPE = 10;
    public static final PiVersionString VALUE_10 = new PiVersionString(VALUE_10_TYPE, "1.12");
    public static final int VALUE_11_TYPE = 11;
    public static final PiVersionString VALUE_11 = new PiVersionString(VALUE_11_TYPE, "1.13");
    public static final int VALUE_12_TYPE = 12;
    public static final PiVersionString VALUE_12 = new PiVersionString(VALUE_12_TYPE, "1.14");
    public static final int VALUE_13_TYPE = 13;
    public static final PiVersionString VALUE_13 = new PiVersionString(VALUE_13_TYPE, "1.15");
    public static final int VALUE_14_TYPE = 14;
    public static final PiVersionString VALUE_14 = new PiVersionString(VALUE_14_TYPE, "1.16");
    public static final int VALUE_15_TYPE = 15;
    public static final PiVersionString VALUE_15 = new PiVersionString(VALUE_15_TYPE, "1.17");
    public static final int VALUE_16_TYPE = 16;
    public static final PiVersionString VALUE_16 = new PiVersionString(VALUE_16_TYPE, "1.18");
    public static final int VALUE_17_TYPE = 17;
    public static final PiVersionString VALUE_17 = new PiVersionString(VALUE_17_TYPE, "1.19");
    public static final int VALUE_18_TYPE = 18;
    public static final PiVersionString VALUE_18 = new PiVersionString(VALUE_18_TYPE, "1.20");
    public static final int VALUE_19_TYPE = 19;
    public static final PiVersionString VALUE_19 = new PiVersionString(VALUE_19_TYPE, "1.21");
    public static final int VALUE_20_TYPE = 20;
    public static final PiVersionString VALUE_20 = new PiVersionString(VALUE_20_TYPE, "1.22");
    public static final int VALUE_21_TYPE = 21;
    public static final PiVersionString VALUE_21 = new PiVersionString(VALUE_21_TYPE, "1.23");
    public static final int VALUE_22_TYPE = 22;
    public static final PiVersionString VALUE_22 = new PiVersionString(VALUE_22_TYPE, "1.24");

    /**
     * Must follow all twenty-three constants, since static initializers run in text order. An
     * earlier init() would insert nulls, which Hashtable rejects with a NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PiVersionString(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The enumeration follows the hashtable's order, so versions do not come out sorted; sort by
     * getType() if order matters.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * For every constant the code equals the minor version minus 2; for example, "1.24" gives 22.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("1.2", VALUE_0);
        members.put("1.3", VALUE_1);
        members.put("1.4", VALUE_2);
        members.put("1.5", VALUE_3);
        members.put("1.6", VALUE_4);
        members.put("1.7", VALUE_5);
        members.put("1.8", VALUE_6);
        members.put("1.9", VALUE_7);
        members.put("1.10", VALUE_8);
        members.put("1.11", VALUE_9);
        members.put("1.12", VALUE_10);
        members.put("1.13", VALUE_11);
        members.put("1.14", VALUE_12);
        members.put("1.15", VALUE_13);
        members.put("1.16", VALUE_14);
        members.put("1.17", VALUE_15);
        members.put("1.18", VALUE_16);
        members.put("1.19", VALUE_17);
        members.put("1.20", VALUE_18);
        members.put("1.21", VALUE_19);
        members.put("1.22", VALUE_20);
        members.put("1.23", VALUE_21);
        members.put("1.24", VALUE_22);
        return members;
    }

    /**
     * Returns the version text itself, which is also its table key, so valueOf(v.toString())
     * returns v.
     */
    public String toString() {
        return this.stringValue;
    }

    /**
     * Matching is on exact text, so "1.1" is not taken as "1.10" and throws. Variants such as
     * "1.20.0" or "v1.20" are rejected too.
     */
    public static PiVersionString valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PiVersionString";
            throw new IllegalArgumentException(err);
        }

        return (PiVersionString)obj;
    }
}
