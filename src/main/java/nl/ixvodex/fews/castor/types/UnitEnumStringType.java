/*
 * Fixed set of 26 unit strings, each a shared instance pairing a code from 0 to 25 with its text.
 * Constants are built in declaration order, then init() indexes them by text in a static table.
 * valueOf maps a unit string to its instance through that table, throwing IllegalArgumentException
 * for any other text, while toString and getType give back the string and the code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class UnitEnumStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Fields are named VALUE_0 to VALUE_25 with codes equal to their suffix, so only the text says
     * which unit each one holds; for example VALUE_6 holds "m3/s" with code 6.
     */
    public static final int VALUE_0_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_0 = new UnitEnumStringType(VALUE_0_TYPE, "m");
    public static final int VALUE_1_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_1 = new UnitEnumStringType(VALUE_1_TYPE, "m2");
    public static final int VALUE_2_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_2 = new UnitEnumStringType(VALUE_2_TYPE, "m3");
    public static final int VALUE_3_TYPE = 3;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_3 = new UnitEnumStringType(VALUE_3_TYPE, "mm");
    public static final int VALUE_4_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_4 = new UnitEnumStringType(VALUE_4_TYPE, "m/s");
    public static final int VALUE_5_TYPE = 5;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_5 = new UnitEnumStringType(VALUE_5_TYPE, "m2/s");
    public static final int VALUE_6_TYPE = 6;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_6 = new UnitEnumStringType(VALUE_6_TYPE, "m3/s");
    public static final int VALUE_7_TYPE = 7;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_7 = new UnitEnumStringType(VALUE_7_TYPE, "mm/hr");
    public static final int VALUE_8_TYPE = 8;
    /**
     * Matching is case-sensitive, so "K" is accepted and "k" is not; likewise "N" and "IN" are
     * separate keys and "n" matches neither.
     */
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_8 = new UnitEnumStringType(VALUE_8_TYPE, "K");
    public static final int VALUE_9_TYPE = 9;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_9 = new UnitEnumStringType(VALUE_9_TYPE, "oC");
    public static final int VALUE_10_TYPE = 10;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_10 = new UnitEnumStringType(VALUE_10_TYPE, "%");
    public static final int VALUE_11_TYPE = 11;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_11 = new UnitEnumStringType(VALUE_11_TYPE, "g");
    public static final int VALUE_12_TYPE = 12;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_12 = new UnitEnumStringType(VALUE_12_TYPE, "s");
    public static final int VALUE_13_TYPE = 13;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_13 = new UnitEnumStringType(VALUE_13_TYPE, "degrees");
    public static final int VALUE_14_TYPE = 14;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_14 = new UnitEnumStringType(VALUE_14_TYPE, "Bft");
    public static final int VALUE_15_TYPE = 15;
    /**
     * "-" is a key of its own, so valueOf("-") returns VALUE_15 instead of failing.
     */
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_15 = new UnitEnumStringType(VALUE_15_TYPE, "-");
    public static final int VALUE_16_TYPE = 16;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_16 = new UnitEnumStringType(VALUE_16_TYPE, "W/m2");
    public static final int VALUE_17_TYPE = 17;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_17 = new UnitEnumStringType(VALUE_17_TYPE, "Pa");
    public static final int VALUE_18_TYPE = 18;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_18 = new UnitEnumStringType(VALUE_18_TYPE, "N");
    public static final int VALUE_19_TYPE = 19;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_19 = new UnitEnumStringType(VALUE_19_TYPE, "Hz");
    public static final int VALUE_20_TYPE = 20;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_20 = new UnitEnumStringType(VALUE_20_TYPE, "kg/m3");
    public static final int VALUE_21_TYPE = 21;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_21 = new UnitEnumStringType(VALUE_21_TYPE, "m3/kg");
    public static final int VALUE_22_TYPE = 22;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_22 = new UnitEnumStringType(VALUE_22_TYPE, "1/m");
    public static final int VALUE_23_TYPE = 23;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_23 = new UnitEnumStringType(VALUE_23_TYPE, "rad");
    public static final int VALUE_24_TYPE = 24;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_24 = new UnitEnumStringType(VALUE_24_TYPE, "pH");
    public static final int VALUE_25_TYPE = 25;
    public static final nl.ixvodex.fews.castor.types.UnitEnumStringType
        VALUE_25 = new UnitEnumStringType(VALUE_25_TYPE, "IN");
    /**
     * Must stay below all the constants: static fields are set in source order, and if init() ran
     * first it would put null values, which Hashtable rejects with a NullPointerException, so
     * class initialization would fail.
     */
    private static java.util.Hashtable _memberTable                          = init();

    /**
     * Private so only the 26 constants exist as built here; the pair is stored as given, with no
     * check for a repeated code or text.
     */
    private UnitEnumStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.UnitEnumStringType(int, java.lang.String)


    public static java.util.Enumeration enumerate(
    ) {
        // Returns a view over the table's values; Hashtable order is not declaration order, so
        // VALUE_0 need not come first.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the code fixed at construction, for example 9 for the instance holding "oC".
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init(
    ) {
        // Each key must equal the text given to the matching constructor call, or
        // valueOf(x.toString()) would not return x; a repeated key would replace the earlier entry
        // without error.
        Hashtable members = new Hashtable();
        members.put("m", VALUE_0);
        members.put("m2", VALUE_1);
        members.put("m3", VALUE_2);
        members.put("mm", VALUE_3);
        members.put("m/s", VALUE_4);
        members.put("m2/s", VALUE_5);
        members.put("m3/s", VALUE_6);
        members.put("mm/hr", VALUE_7);
        members.put("K", VALUE_8);
        members.put("oC", VALUE_9);
        members.put("%", VALUE_10);
        members.put("g", VALUE_11);
        members.put("s", VALUE_12);
        members.put("degrees", VALUE_13);
        members.put("Bft", VALUE_14);
        members.put("-", VALUE_15);
        members.put("W/m2", VALUE_16);
        members.put("Pa", VALUE_17);
        members.put("N", VALUE_18);
        members.put("Hz", VALUE_19);
        members.put("kg/m3", VALUE_20);
        members.put("m3/kg", VALUE_21);
        members.put("1/m", VALUE_22);
        members.put("rad", VALUE_23);
        members.put("pH", VALUE_24);
        members.put("IN", VALUE_25);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        // Gives back the unit text, the same string valueOf accepts for this instance.
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.UnitEnumStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's NullPointerException, so null goes to the
        // IllegalArgumentException below like any unknown text.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For input "kg" the message reads 'kg' is not a valid UnitEnumStringType, since only
            // "kg/m3" is a key.
            String err = "'" + string + "' is not a valid UnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (UnitEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.UnitEnumStringType valueOf(java.lang.String) 

}
