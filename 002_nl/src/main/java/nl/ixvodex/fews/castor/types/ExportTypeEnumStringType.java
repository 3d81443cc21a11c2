/*
 * Lists twenty-three export format names as shared constants, each tied to an int code from 0 to
 * 22 in declaration order. After the constants are built, init fills a static Hashtable that maps
 * each name to its constant. valueOf turns a name into its constant or throws, toString returns
 * the name and getType returns the code. readResolve sends deserialized objects through valueOf,
 * so they collapse back onto these constants and reference comparison stays meaningful.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The annotation silences compiler warnings, such as those for the raw Hashtable and Enumeration
 * types used below.
 */
@SuppressWarnings("all") public class ExportTypeEnumStringType extends java.lang.Object implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    /**
     * Plain "pi" is a separate name with code 0, not an alias for any of the versioned "pi 1.x"
     * names.
     */
    public static final ExportTypeEnumStringType VALUE_0 = new ExportTypeEnumStringType(VALUE_0_TYPE, "pi");
    public static final int VALUE_1_TYPE = 1;
    public static final ExportTypeEnumStringType VALUE_1 = new ExportTypeEnumStringType(VALUE_1_TYPE, "pi 1.2");
    public static final int VALUE_2_TYPE = 2;
    public static final ExportTypeEnumStringType VALUE_2 = new ExportTypeEnumStringType(VALUE_2_TYPE, "pi 1.3");
    public static final int VALUE_3_TYPE = 3;
    public static final ExportTypeEnumStringType VALUE_3 = new ExportTypeEnumStringType(VALUE_3_TYPE, "pi 1.4");
    public static final int VALUE_4_TYPE = 4;
    public static final ExportTypeEnumStringType VALUE_4 = new ExportTypeEnumStringType(VALUE_4_TYPE, "pi 1.5");
    public static final int VALUE_5_TYPE = 5;
    /**
     * The pi versions jump from 1.5 to 1.10, so codes cannot be derived from the version: "pi
     * 1.10" is 5, and a name such as "pi 1.6" is rejected by valueOf.
     */
    public static final ExportTypeEnumStringType VALUE_5 = new ExportTypeEnumStringType(VALUE_5_TYPE, "pi 1.10");
    public static final int VALUE_6_TYPE = 6;
    public static final ExportTypeEnumStringType VALUE_6 = new ExportTypeEnumStringType(VALUE_6_TYPE, "pi 1.11");
    public static final int VALUE_7_TYPE = 7;
    public static final ExportTypeEnumStringType VALUE_7 = new ExportTypeEnumStringType(VALUE_7_TYPE, "pi 1.12");
    public static final int VALUE_8_TYPE = 8;
    public static final ExportTypeEnumStringType VALUE_8 = new ExportTypeEnumStringType(VALUE_8_TYPE, "pi 1.13");
    public static final int VALUE_9_TYPE = 9;
    /**
     * The gaps widen here: "pi 1.19" is code 9 and "pi 1.23" is code 10.
     */
    public static final ExportTypeEnumStringType VALUE_9 = new ExportTypeEnumStringType(VALUE_9_TYPE, "pi 1.19");
    public static final int VALUE_10_TYPE = 10;
    public static final ExportTypeEnumStringType VALUE_10 = new ExportTypeEnumStringType(VALUE_10_TYPE, "pi 1.23");
    public static final int VALUE_11_TYPE = 11;
    public static final ExportTypeEnumStringType VALUE_11 = new ExportTypeEnumStringType(VALUE_11_TYPE, "pi_server");
    public static final int VALUE_12_TYPE = 12;
    public static final ExportTypeEnumStringType VALUE_12 = new ExportTypeEnumStringType(VALUE_12_TYPE, "bfg");
    public static final int VALUE_13_TYPE = 13;
    public static final ExportTypeEnumStringType VALUE_13 = new ExportTypeEnumStringType(VALUE_13_TYPE, "menyanthes");
    public static final int VALUE_14_TYPE = 14;
    public static final ExportTypeEnumStringType VALUE_14 = new ExportTypeEnumStringType(VALUE_14_TYPE, "UM-Aquo-2009");
    public static final int VALUE_15_TYPE = 15;
    public static final ExportTypeEnumStringType VALUE_15 = new ExportTypeEnumStringType(VALUE_15_TYPE, "csv");
    public static final int VALUE_16_TYPE = 16;
    public static final ExportTypeEnumStringType VALUE_16 = new ExportTypeEnumStringType(VALUE_16_TYPE, "csvdutch");
    public static final int VALUE_17_TYPE = 17;
    public static final ExportTypeEnumStringType VALUE_17 = new ExportTypeEnumStringType(VALUE_17_TYPE, "csvwithquality");
    public static final int VALUE_18_TYPE = 18;
    public static final ExportTypeEnumStringType VALUE_18 = new ExportTypeEnumStringType(VALUE_18_TYPE, "csvdutchwithquality");
    public static final int VALUE_19_TYPE = 19;
    public static final ExportTypeEnumStringType VALUE_19 = new ExportTypeEnumStringType(VALUE_19_TYPE, "csvensemble");
    public static final int VALUE_20_TYPE = 20;
    public static final ExportTypeEnumStringType VALUE_20 = new ExportTypeEnumStringType(VALUE_20_TYPE, "generalCsv");
    public static final int VALUE_21_TYPE = 21;
    /**
     * Names keep their mixed case and valueOf matches case-sensitively, so "hecdss" or
     * "GeneralCsv" are not accepted.
     */
    public static final ExportTypeEnumStringType VALUE_21 = new ExportTypeEnumStringType(VALUE_21_TYPE, "HecDss");
    public static final int VALUE_22_TYPE = 22;
    public static final ExportTypeEnumStringType VALUE_22 = new ExportTypeEnumStringType(VALUE_22_TYPE, "wml2");
    /**
     * The table is built only after all constants above exist, because Java runs static
     * initializers in textual order; if it were built earlier, init would hand null values to
     * Hashtable.put and class loading would fail with a NullPointerException.
     */
    private static java.util.Hashtable memberTable = init();
    private int type = -1;
    private java.lang.String stringValue = null;

    private ExportTypeEnumStringType(
            final int type,
            final String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns the constants in Hashtable iteration order, which is not the order of the codes.
     */
    public static java.util.Enumeration enumerate() {
        return (memberTable.elements());
    }

    public int getType() {
        return (this.type);
    }

    /**
     * If the serialized name does not appear in the table, this throws IllegalArgumentException
     * and the read fails.
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    }

    /**
     * Every name here must match its constant's label character for character; a mismatch leaves
     * that constant reachable only through its field.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable table = new java.util.Hashtable();
        table.put("pi", VALUE_0);
        table.put("pi 1.2", VALUE_1);
        table.put("pi 1.3", VALUE_2);
        table.put("pi 1.4", VALUE_3);
        table.put("pi 1.5", VALUE_4);
        table.put("pi 1.10", VALUE_5);
        table.put("pi 1.11", VALUE_6);
        table.put("pi 1.12", VALUE_7);
        table.put("pi 1.13", VALUE_8);
        table.put("pi 1.19", VALUE_9);
        table.put("pi 1.23", VALUE_10);
        table.put("pi_server", VALUE_11);
        table.put("bfg", VALUE_12);
        table.put("menyanthes", VALUE_13);
        table.put("UM-Aquo-2009", VALUE_14);
        table.put("csv", VALUE_15);
        table.put("csvdutch", VALUE_16);
        table.put("csvwithquality", VALUE_17);
        table.put("csvdutchwithquality", VALUE_18);
        table.put("csvensemble", VALUE_19);
        table.put("generalCsv", VALUE_20);
        table.put("HecDss", VALUE_21);
        table.put("wml2", VALUE_22);
        return (table);
    }

    @Override
    public java.lang.String toString() {
        return (this.stringValue);
    }

    public static ExportTypeEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // The lookup is skipped for null because Hashtable.get(null) throws a
        // NullPointerException; null instead takes the IllegalArgumentException path below.
        if (string != null) {
            obj = memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid ExportTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return ((ExportTypeEnumStringType) obj);
    }
}
