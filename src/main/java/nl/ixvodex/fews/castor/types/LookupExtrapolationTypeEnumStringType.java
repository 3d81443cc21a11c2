/*
 * Enumeration of three lookup extrapolation choices, notAllowed, maxmin and extrapolate, with
 * codes 0 to 2. Texts map to the constants through a static table filled once at class load.
 * valueOf reads that table and toString returns the constant's text, so the two round-trip.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LookupExtrapolationTypeEnumStringType implements java.io.Serializable {
    public static final int NOTALLOWED_TYPE = 0;
    public static final LookupExtrapolationTypeEnumStringType NOTALLOWED = new LookupExtrapolationTypeEnumStringType(NOTALLOWED_TYPE, "notAllowed");

    public static final int MAXMIN_TYPE = 1;
    public static final LookupExtrapolationTypeEnumStringType MAXMIN = new LookupExtrapolationTypeEnumStringType(MAXMIN_TYPE, "maxmin");

    public static final int EXTRAPOLATE_TYPE = 2;
    public static final LookupExtrapolationTypeEnumStringType EXTRAPOLATE = new LookupExtrapolationTypeEnumStringType(EXTRAPOLATE_TYPE, "extrapolate");

    /**
     * Declared after the constants so init() sees them non-null; Hashtable throws on null values.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LookupExtrapolationTypeEnumStringType(final int type, final java.lang.String value) {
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
        // The key keeps its mixed case, so only "notAllowed" matches; "notallowed" is rejected by
        // valueOf.
        members.put("notAllowed", NOTALLOWED);
        members.put("maxmin", MAXMIN);
        members.put("extrapolate", EXTRAPOLATE);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LookupExtrapolationTypeEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Guarding null avoids the NullPointerException that Hashtable.get(null) throws and yields
        // the same IllegalArgumentException as an unknown text.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LookupExtrapolationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LookupExtrapolationTypeEnumStringType) obj);
    }
}
