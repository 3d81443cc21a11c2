/*
 * Represents the twenty-four accepted version labels, "1.2" through "1.25", as shared constants
 * that each pair the label with an int code. A static table, filled by init after all constants
 * exist, keys the constants by label. valueOf looks a label up there and rejects anything else,
 * toString returns the label and getType returns the code. readResolve replaces each deserialized
 * object with the constant found by valueOf, so there is one instance per label.
 */
package nl.ixvodex.fews.castor.pi.types;

public class VersionString extends java.lang.Object implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    /**
     * Codes are the minor number minus two: "1.2" is 0, and "1.25" is 25 - 2 = 23, so a larger
     * code always means a later version here.
     */
    public static final VersionString VALUE_0 = new VersionString(VALUE_0_TYPE, "1.2");
    public static final int VALUE_1_TYPE = 1;
    public static final VersionString VALUE_1 = new VersionString(VALUE_1_TYPE, "1.3");
    public static final int VALUE_2_TYPE = 2;
    public static final VersionString VALUE_2 = new VersionString(VALUE_2_TYPE, "1.4");
    public static final int VALUE_3_TYPE = 3;
    public static final VersionString VALUE_3 = new VersionString(VALUE_3_TYPE, "1.5");
    public static final int VALUE_4_TYPE = 4;
    public static final VersionString VALUE_4 = new VersionString(VALUE_4_TYPE, "1.6");
    public static final int VALUE_5_TYPE = 5;
    public static final VersionString VALUE_5 = new VersionString(VALUE_5_TYPE, "1.7");
    public static final int VALUE_6_TYPE = 6;
    public static final VersionString VALUE_6 = new VersionString(VALUE_6_TYPE, "1.8");
    public static final int VALUE_7_TYPE = 7;
    public static final VersionString VALUE_7 = new VersionString(VALUE_7_TYPE, "1.9");
    public static final int VALUE_8_TYPE = 8;
    /**
     * As text, "1.10" sorts before "1.9", but its code 8 is above the 7 of "1.9", so compare
     * versions by getType, not by the string.
     */
    public static final VersionString VALUE_8 = new VersionString(VALUE_8_TYPE, "1.10");
    public static final int VALUE_9_TYPE = 9;
    public static final VersionString VALUE_9 = new VersionString(VALUE_9_TYPE, "1.11");
    public static final int VALUE_10_TYPE = 10;
    public static final VersionString VALUE_10 = new VersionString(VALUE_10_TYPE, "1.12");
    public static final int VALUE_11_TYPE = 11;
    public static final VersionString VALUE_11 = new VersionString(VALUE_11_TYPE, "1.13");
    public static final int VALUE_12_TYPE = 12;
    public static final VersionString VALUE_12 = new VersionString(VALUE_12_TYPE, "1.14");
    public static final int VALUE_13_TYPE = 13;
    public static final VersionString VALUE_13 = new VersionString(VALUE_13_TYPE, "1.15");
    public static final int VALUE_14_TYPE = 14;
    public static final VersionString VALUE_14 = new VersionString(VALUE_14_TYPE, "1.16");
    public static final int VALUE_15_TYPE = 15;
    public static final VersionString VALUE_15 = new VersionString(VALUE_15_TYPE, "1.17");
    public static final int VALUE_16_TYPE = 16;
    public static final VersionString VALUE_16 = new VersionString(VALUE_16_TYPE, "1.18");
    public static final int VALUE_17_TYPE = 17;
    public static final VersionString VALUE_17 = new VersionString(VALUE_17_TYPE, "1.19");
    public static final int VALUE_18_TYPE = 18;
    public static final VersionString VALUE_18 = new VersionString(VALUE_18_TYPE, "1.20");
    public static final int VALUE_19_TYPE = 19;
    public static final VersionString VALUE_19 = new VersionString(VALUE_19_TYPE, "1.21");
    public static final int VALUE_20_TYPE = 20;
    public static final VersionString VALUE_20 = new VersionString(VALUE_20_TYPE, "1.22");
    public static final int VALUE_21_TYPE = 21;
    public static final VersionString VALUE_21 = new VersionString(VALUE_21_TYPE, "1.23");
    public static final int VALUE_22_TYPE = 22;
    public static final VersionString VALUE_22 = new VersionString(VALUE_22_TYPE, "1.24");
    public static final int VALUE_23_TYPE = 23;
    public static final VersionString VALUE_23 = new VersionString(VALUE_23_TYPE, "1.25");
    /**
     * This is placed below the constants because initializers run top to bottom, so init sees
     * every constant already built; moved above them, it would pass null values to Hashtable.put,
     * which throws a NullPointerException.
     */
    private static java.util.Hashtable memberTable = init();
    private int type = -1;
    private java.lang.String stringValue = null;

    private VersionString(
            final int type,
            final String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The enumeration order comes from Hashtable hashing, not from the codes, so sort by getType
     * if order matters.
     */
    public static java.util.Enumeration enumerate() {
        return (memberTable.elements());
    }

    public int getType() {
        return (this.type);
    }

    /**
     * Each key must equal its constant's label exactly, because valueOf and readResolve find
     * constants only through these keys; a constant whose label is missing here cannot be reached
     * by valueOf.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable table = new java.util.Hashtable();
        table.put("1.2", VALUE_0);
        table.put("1.3", VALUE_1);
        table.put("1.4", VALUE_2);
        table.put("1.5", VALUE_3);
        table.put("1.6", VALUE_4);
        table.put("1.7", VALUE_5);
        table.put("1.8", VALUE_6);
        table.put("1.9", VALUE_7);
        table.put("1.10", VALUE_8);
        table.put("1.11", VALUE_9);
        table.put("1.12", VALUE_10);
        table.put("1.13", VALUE_11);
        table.put("1.14", VALUE_12);
        table.put("1.15", VALUE_13);
        table.put("1.16", VALUE_14);
        table.put("1.17", VALUE_15);
        table.put("1.18", VALUE_16);
        table.put("1.19", VALUE_17);
        table.put("1.20", VALUE_18);
        table.put("1.21", VALUE_19);
        table.put("1.22", VALUE_20);
        table.put("1.23", VALUE_21);
        table.put("1.24", VALUE_22);
        table.put("1.25", VALUE_23);
        return (table);
    }

    @Override
    public java.lang.String toString() {
        return (this.stringValue);
    }

    /**
     * Java serialization calls this after reading; if the stored label is not a key in the table,
     * deserialization fails with IllegalArgumentException.
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    }

    public static VersionString valueOf(final java.lang.String string) {
        Object obj = null;

        // The lookup uses plain string equality: "1.10" matches, while "1.1", "1.02" or " 1.10" do
        // not.
        if (string != null) {
            obj = memberTable.get(string);
        }
        // A null argument also reaches this branch and produces the message 'null' is not a valid
        // VersionString.
        if (obj == null) {
            String err = "'" + string + "' is not a valid VersionString";
            throw new IllegalArgumentException(err);
        }
        return ((VersionString) obj);
    }
}
