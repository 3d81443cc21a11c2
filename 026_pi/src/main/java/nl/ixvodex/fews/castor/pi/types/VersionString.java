/*
 * Defines a closed set of version labels, "1.2" through "1.32", as singleton instances that each
 * pair an int code from 0 to 30 with their label text. A static table keyed by label maps text
 * back to instances, and both valueOf and enumerate read from it. readResolve sends deserialized
 * objects through valueOf, so each label keeps a single instance and identity comparison stays
 * valid. Static initialization order matters: every constant is built before init() fills the
 * table.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Only the private constructor creates instances, and equals is not overridden, so comparisons
 * rely on object identity; readResolve keeps that holding after serialization.
 */
public class VersionString implements Serializable {
    /**
     * Each code is its constant's position in declaration order, which here equals the minor
     * number minus two, so "1.10" has code 8.
     */
    public static final int VALUE_0_TYPE = 0;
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
    public static final int VALUE_24_TYPE = 24;
    public static final VersionString VALUE_24 = new VersionString(VALUE_24_TYPE, "1.26");
    public static final int VALUE_25_TYPE = 25;
    public static final VersionString VALUE_25 = new VersionString(VALUE_25_TYPE, "1.27");
    public static final int VALUE_26_TYPE = 26;
    public static final VersionString VALUE_26 = new VersionString(VALUE_26_TYPE, "1.28");
    public static final int VALUE_27_TYPE = 27;
    public static final VersionString VALUE_27 = new VersionString(VALUE_27_TYPE, "1.29");
    public static final int VALUE_28_TYPE = 28;
    public static final VersionString VALUE_28 = new VersionString(VALUE_28_TYPE, "1.30");
    public static final int VALUE_29_TYPE = 29;
    public static final VersionString VALUE_29 = new VersionString(VALUE_29_TYPE, "1.31");
    public static final int VALUE_30_TYPE = 30;
    public static final VersionString VALUE_30 = new VersionString(VALUE_30_TYPE, "1.32");
    /**
     * This field must stay below all the constants, because init() reads them; if moved above,
     * they would still be null, Hashtable.put would throw NullPointerException, and class
     * initialization would fail.
     */
    private static Hashtable _memberTable = init();
    /**
     * The constructor overwrites both defaults, so no live instance keeps -1 or null.
     */
    private int type = -1;
    private String stringValue = null;

    private VersionString(final int type, final String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the table's values in Hashtable order, not declaration or version order, so callers
     * that need ascending versions must sort by getType().
     */
    public static Enumeration enumerate() {
        return (_memberTable.elements());
    }

    /**
     * Returns the code given at construction, for example 8 for VALUE_8 ("1.10"), so it can be
     * matched against the VALUE_n_TYPE constants.
     */
    public int getType() {
        return (this.type);
    }

    /**
     * Each key must equal the label passed to the matching constant; a missing or mistyped key
     * would make valueOf reject that label and make deserialization of that instance fail.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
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
        members.put("1.25", VALUE_23);
        members.put("1.26", VALUE_24);
        members.put("1.27", VALUE_25);
        members.put("1.28", VALUE_26);
        members.put("1.29", VALUE_27);
        members.put("1.30", VALUE_28);
        members.put("1.31", VALUE_29);
        members.put("1.32", VALUE_30);
        return (members);
    }

    /**
     * Returns the label exactly as it was registered, so valueOf(v.toString()) yields v itself for
     * every constant.
     */
    public String toString() {
        return (this.stringValue);
    }

    /**
     * Serialization calls this on the newly read copy, and the shared table instance replaces it;
     * a label that is not in the table makes valueOf throw IllegalArgumentException.
     */
    private Object readResolve() {
        return valueOf(this.stringValue);
    }

    /**
     * Lookup is an exact, case-sensitive string match: "1.2" returns VALUE_0, while "1.02", " 1.2"
     * or "2.0" throw IllegalArgumentException.
     */
    public static VersionString valueOf(final String string) {
        VersionString enumValue = null;
        // Hashtable.get throws NullPointerException on a null key, so this guard makes null fail
        // like any unknown label, with the message "'null' is not a valid VersionString".
        if (string != null) {
            enumValue = (VersionString) _memberTable.get(string);
        }
        if (enumValue == null) {
            String err = "'" + string + "' is not a valid VersionString";
            throw new IllegalArgumentException(err);
        }
        return (enumValue);
    }
}
