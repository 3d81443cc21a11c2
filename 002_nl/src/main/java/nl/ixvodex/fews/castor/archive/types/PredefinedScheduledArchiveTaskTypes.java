/*
 * Maps each of nine fixed task-type labels to a single shared instance that carries an int code
 * from 0 to 8, so task types can be held and compared by reference instead of as raw strings. The
 * constants are created first, and then the static table built by init indexes them by label.
 * valueOf resolves a label through that table, toString gives the label back and getType gives the
 * code. Deserialization goes through readResolve and valueOf, so an object read back is swapped
 * for the matching constant.
 */
package nl.ixvodex.fews.castor.archive.types;

public class PredefinedScheduledArchiveTaskTypes extends java.lang.Object implements java.io.Serializable {
    public static final int VALUE_0_TYPE = 0;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_0 = new PredefinedScheduledArchiveTaskTypes(VALUE_0_TYPE, "harvester");
    public static final int VALUE_1_TYPE = 1;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_1 = new PredefinedScheduledArchiveTaskTypes(VALUE_1_TYPE, "harvester internal catalogue");
    public static final int VALUE_2_TYPE = 2;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_2 = new PredefinedScheduledArchiveTaskTypes(VALUE_2_TYPE, "catalogue maintenance task");
    public static final int VALUE_3_TYPE = 3;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_3 = new PredefinedScheduledArchiveTaskTypes(VALUE_3_TYPE, "incremental harvester internal catalogue");
    public static final int VALUE_4_TYPE = 4;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_4 = new PredefinedScheduledArchiveTaskTypes(VALUE_4_TYPE, "iso-compliant metadata harvester");
    public static final int VALUE_5_TYPE = 5;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_5 = new PredefinedScheduledArchiveTaskTypes(VALUE_5_TYPE, "file sweeper");
    public static final int VALUE_6_TYPE = 6;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_6 = new PredefinedScheduledArchiveTaskTypes(VALUE_6_TYPE, "historical events exporter");
    public static final int VALUE_7_TYPE = 7;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_7 = new PredefinedScheduledArchiveTaskTypes(VALUE_7_TYPE, "system metrics calculator");
    public static final int VALUE_8_TYPE = 8;
    public static final PredefinedScheduledArchiveTaskTypes VALUE_8 = new PredefinedScheduledArchiveTaskTypes(VALUE_8_TYPE, "amalgamate");
    /**
     * This must stay declared after the constants because static initializers run in text order;
     * if init ran first, every put would receive a null value, which Hashtable rejects with a
     * NullPointerException, and class loading would fail.
     */
    private static java.util.Hashtable memberTable = init();
    private int type = -1;
    private java.lang.String stringValue = null;

    private PredefinedScheduledArchiveTaskTypes(
            final int type,
            final String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Yields the nine constants in the Hashtable's own bucket order, which need not follow the
     * codes 0 to 8.
     */
    public static java.util.Enumeration enumerate() {
        return (memberTable.elements());
    }

    public int getType() {
        return (this.type);
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable table = new java.util.Hashtable();
        table.put("harvester", VALUE_0);
        table.put("harvester internal catalogue", VALUE_1);
        table.put("catalogue maintenance task", VALUE_2);
        table.put("incremental harvester internal catalogue", VALUE_3);
        table.put("iso-compliant metadata harvester", VALUE_4);
        table.put("file sweeper", VALUE_5);
        table.put("historical events exporter", VALUE_6);
        table.put("system metrics calculator", VALUE_7);
        table.put("amalgamate", VALUE_8);
        return (table);
    }

    @Override
    public java.lang.String toString() {
        return (this.stringValue);
    }

    public static PredefinedScheduledArchiveTaskTypes valueOf(final java.lang.String string) {
        Object obj = null;

        // The match is exact and case-sensitive: "file sweeper" gives VALUE_5, while "File
        // Sweeper", a trailing space or null all fall through to the exception below.
        if (string != null) {
            obj = memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid PredefinedScheduledArchiveTaskTypes";
            throw new IllegalArgumentException(err);
        }
        return ((PredefinedScheduledArchiveTaskTypes) obj);
    }

    /**
     * Returning the canonical constant keeps reference comparison valid after deserialization; a
     * stream whose label is not in the table makes this throw IllegalArgumentException.
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    }
}
