package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Fixed list of 25 unit symbols with codes 0 to 24 in declaration order. The symbol text is the
 * identity: toString returns it, and valueOf accepts only that exact text.
 */
@SuppressWarnings("all")
public class UnitEnumStringType implements java.io.Serializable {
    /**
     * m
     */
    public static final int VALUE_0_TYPE = 0;
    public static final UnitEnumStringType VALUE_0 = new UnitEnumStringType(VALUE_0_TYPE, "m");


    /**
     * m2
     */
    public static final int VALUE_1_TYPE = 1;
    public static final UnitEnumStringType VALUE_1 = new UnitEnumStringType(VALUE_1_TYPE, "m2");


    /**
     * m3
     */
    public static final int VALUE_2_TYPE = 2;
    public static final UnitEnumStringType VALUE_2 = new UnitEnumStringType(VALUE_2_TYPE, "m3");


    /**
     * mm
     */
    public static final int VALUE_3_TYPE = 3;
    public static final UnitEnumStringType VALUE_3 = new UnitEnumStringType(VALUE_3_TYPE, "mm");


    /**
     * m/s
     */
    public static final int VALUE_4_TYPE = 4;
    public static final UnitEnumStringType VALUE_4 = new UnitEnumStringType(VALUE_4_TYPE, "m/s");


    /**
     * m2/s
     */
    public static final int VALUE_5_TYPE = 5;
    public static final UnitEnumStringType VALUE_5 = new UnitEnumStringType(VALUE_5_TYPE, "m2/s");


    /**
     * m3/s
     */
    public static final int VALUE_6_TYPE = 6;
    public static final UnitEnumStringType VALUE_6 = new UnitEnumStringType(VALUE_6_TYPE, "m3/s");


    /**
     * mm/hr
     */
    public static final int VALUE_7_TYPE = 7;
    public static final UnitEnumStringType VALUE_7 = new UnitEnumStringType(VALUE_7_TYPE, "mm/hr");


    /**
     * K
     */
    public static final int VALUE_8_TYPE = 8;
    public static final UnitEnumStringType VALUE_8 = new UnitEnumStringType(VALUE_8_TYPE, "K");


    /**
     * oC
     */
    public static final int VALUE_9_TYPE = 9;
    public static final UnitEnumStringType VALUE_9 = new UnitEnumStringType(VALUE_9_TYPE, "oC");


    /**
     * %
     */
    public static final int VALUE_10_TYPE = 10;
    public static final UnitEnumStringType VALUE_10 = new UnitEnumStringType(VALUE_10_TYPE, "%");


    /**
     * g
     */
    public static final int VALUE_11_TYPE = 11;
    public static final UnitEnumStringType VALUE_11 = new UnitEnumStringType(VALUE_11_TYPE, "g");


    /**
     * s
     */
    public static final int VALUE_12_TYPE = 12;
    public static final UnitEnumStringType VALUE_12 = new UnitEnumStringType(VALUE_12_TYPE, "s");


    /**
     * degrees
     */
    public static final int VALUE_13_TYPE = 13;
    public static final UnitEnumStringType VALUE_13 = new UnitEnumStringType(VALUE_13_TYPE, "degrees");


    /**
     * Bft
     */
    public static final int VALUE_14_TYPE = 14;
    public static final UnitEnumStringType VALUE_14 = new UnitEnumStringType(VALUE_14_TYPE, "Bft");


    /**
     * -
     */
    public static final int VALUE_15_TYPE = 15;
    public static final UnitEnumStringType VALUE_15 = new UnitEnumStringType(VALUE_15_TYPE, "-");


    /**
     * W/m2
     */
    public static final int VALUE_16_TYPE = 16;
    public static final UnitEnumStringType VALUE_16 = new UnitEnumStringType(VALUE_16_TYPE, "W/m2");


    /**
     * Pa
     */
    public static final int VALUE_17_TYPE = 17;
    public static final UnitEnumStringType VALUE_17 = new UnitEnumStringType(VALUE_17_TYPE, "Pa");


    /**
     * N
     */
    public static final int VALUE_18_TYPE = 18;
    public static final UnitEnumStringType VALUE_18 = new UnitEnumStringType(VALUE_18_TYPE, "N");


    /**
     * Hz
     */
    public static final int VALUE_19_TYPE = 19;
    public static final UnitEnumStringType VALUE_19 = new UnitEnumStringType(VALUE_19_TYPE, "Hz");


    /**
     * kg/m3
     */
    public static final int VALUE_20_TYPE = 20;
    public static final UnitEnumStringType VALUE_20 = new UnitEnumStringType(VALUE_20_TYPE, "kg/m3");


    /**
     * m3/kg
     */
    public static final int VALUE_21_TYPE = 21;
    public static final UnitEnumStringType VALUE_21 = new UnitEnumStringType(VALUE_21_TYPE, "m3/kg");


    /**
     * 1/m
     */
    public static final int VALUE_22_TYPE = 22;
    public static final UnitEnumStringType VALUE_22 = new UnitEnumStringType(VALUE_22_TYPE, "1/m");


    /**
     * rad
     */
    public static final int VALUE_23_TYPE = 23;
    public static final UnitEnumStringType VALUE_23 = new UnitEnumStringType(VALUE_23_TYPE, "rad");


    /**
     * pH
     */
    public static final int VALUE_24_TYPE = 24;
    public static final UnitEnumStringType VALUE_24 = new UnitEnumStringType(VALUE_24_TYPE, "pH");


    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


    private UnitEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order is the Hashtable's, not the codes 0 to 24; sort by getType() if order matters.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        // Returns the int code, for example 6 for "m3/s", not a conversion factor.
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // This must run after all VALUE_n constants exist. The table field is declared after them,
        // and a null value would make Hashtable.put throw and fail class loading.
        Hashtable members = new Hashtable();
        // Keys are case sensitive and distinct only by exact text. "m", "mm" and "M" are three
        // different lookups, and only the first two succeed. Likewise "K" is accepted but "k" is
        // not, and "Pa" but not "pa".
        members.put("m", VALUE_0);
        members.put("m2", VALUE_1);
        members.put("m3", VALUE_2);
        members.put("mm", VALUE_3);
        members.put("m/s", VALUE_4);
        members.put("m2/s", VALUE_5);
        members.put("m3/s", VALUE_6);
        members.put("mm/hr", VALUE_7);
        members.put("K", VALUE_8);
        // The key is the letter o followed by C, exactly as written; a degree sign is not
        // accepted.
        members.put("oC", VALUE_9);
        members.put("%", VALUE_10);
        members.put("g", VALUE_11);
        members.put("s", VALUE_12);
        members.put("degrees", VALUE_13);
        members.put("Bft", VALUE_14);
        // The single hyphen is a key like any other, so valueOf("-") returns VALUE_15.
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
        return members;
    }


    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf
     */
    public static UnitEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Nothing is trimmed or normalised: "m3/s" matches, but "m^3/s", "m3 / s" and "m3/S"
            // do not.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            // Null input also ends here, producing "'null' is not a valid UnitEnumStringType".
            String err = "'" + str + "' is not a valid UnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (UnitEnumStringType) obj;
    }


}
