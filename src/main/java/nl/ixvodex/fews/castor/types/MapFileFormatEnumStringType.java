/*
 * Type-safe enumeration of two map file formats, binary with code 0 and NEFIS with code 1, whose
 * texts differ in case. A static table maps each text to its constant for valueOf, and toString
 * returns the text, so each constant round-trips through its string form.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class MapFileFormatEnumStringType implements java.io.Serializable {
    public static final int BINARY_TYPE = 0;

    public static final MapFileFormatEnumStringType BINARY = new MapFileFormatEnumStringType(BINARY_TYPE, "binary");

    public static final int NEFIS_TYPE = 1;

    public static final MapFileFormatEnumStringType NEFIS = new MapFileFormatEnumStringType(NEFIS_TYPE, "NEFIS");

    /**
     * Filled by init() after both constants are assigned; Hashtable refuses null values, so this
     * order is needed.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private MapFileFormatEnumStringType(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("binary", BINARY);
        members.put("NEFIS", NEFIS);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static MapFileFormatEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Case-sensitive: "NEFIS" matches but "nefis" throws, and "binary" matches but "BINARY"
        // throws.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid MapFileFormatEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((MapFileFormatEnumStringType) obj);
    }
}
