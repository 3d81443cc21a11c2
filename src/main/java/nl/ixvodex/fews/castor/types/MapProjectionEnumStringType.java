/*
 * Enumeration of five map projections, mercator, web_mercator, llxy, gnomonic and orthographic,
 * with codes 0 to 4 in that order. A static table built when the class loads maps each lower-case
 * text to its constant. valueOf resolves text through that table, getType gives the code and
 * toString the text.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class MapProjectionEnumStringType implements java.io.Serializable {
    public static final int MERCATOR_TYPE = 0;

    public static final MapProjectionEnumStringType MERCATOR = new MapProjectionEnumStringType(MERCATOR_TYPE, "mercator");

    public static final int WEB_MERCATOR_TYPE = 1;

    /**
     * The text keeps its underscore, so valueOf("web_mercator") returns this constant with code 1,
     * while "web mercator" is rejected.
     */
    public static final MapProjectionEnumStringType WEB_MERCATOR = new MapProjectionEnumStringType(WEB_MERCATOR_TYPE, "web_mercator");

    public static final int LLXY_TYPE = 2;

    public static final MapProjectionEnumStringType LLXY = new MapProjectionEnumStringType(LLXY_TYPE, "llxy");

    public static final int GNOMONIC_TYPE = 3;

    public static final MapProjectionEnumStringType GNOMONIC = new MapProjectionEnumStringType(GNOMONIC_TYPE, "gnomonic");

    public static final int ORTHOGRAPHIC_TYPE = 4;

    public static final MapProjectionEnumStringType ORTHOGRAPHIC = new MapProjectionEnumStringType(ORTHOGRAPHIC_TYPE, "orthographic");

    /**
     * Created after the five constants so init() stores non-null values; Hashtable.put throws on
     * null.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private MapProjectionEnumStringType(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Order follows Hashtable's hashing, not the 0 to 4 codes.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("mercator", MERCATOR);
        members.put("web_mercator", WEB_MERCATOR);
        members.put("llxy", LLXY);
        members.put("gnomonic", GNOMONIC);
        members.put("orthographic", ORTHOGRAPHIC);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static MapProjectionEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Null skips the lookup and, like any text other than the five keys, ends in
        // IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid MapProjectionEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((MapProjectionEnumStringType) obj);
    }
}
