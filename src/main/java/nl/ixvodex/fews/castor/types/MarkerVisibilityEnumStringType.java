/*
 * Resolves the marker visibility names "all", "none" and "onlyLast" to three shared constants with
 * codes 0 to 2. Lookup goes through a Hashtable that init builds from those same strings, and
 * toString returns the string again, so the name round-trips.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class MarkerVisibilityEnumStringType implements Serializable {
    private int type = -1;

    private String stringValue = null;

    public static final int ALL_TYPE = 0;

    public static final MarkerVisibilityEnumStringType ALL
            = new MarkerVisibilityEnumStringType(ALL_TYPE, "all");

    public static final int NONE_TYPE = 1;

    public static final MarkerVisibilityEnumStringType NONE
            = new MarkerVisibilityEnumStringType(NONE_TYPE, "none");

    public static final int ONLYLAST_TYPE = 2;

    public static final MarkerVisibilityEnumStringType ONLYLAST
            = new MarkerVisibilityEnumStringType(ONLYLAST_TYPE, "onlyLast");


    private MarkerVisibilityEnumStringType(final int type, final String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    public static MarkerVisibilityEnumStringType valueOf(final String string) {
        Object obj = null;

        // A null name skips the lookup, because Hashtable.get rejects null keys, and then ends in
        // the same IllegalArgumentException as an unknown name. Case matters: "onlylast" fails
        // while "onlyLast" returns ONLYLAST.
        if (string != null) {
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid MarkerVisibilityEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((MarkerVisibilityEnumStringType)obj);
    }

    public String toString() {
        return this.stringValue;
    }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();

        members.put("all", ALL);

        members.put("none", NONE);

        members.put("onlyLast", ONLYLAST);

        return members;
    }

    /**
     * Must stay below the three constants so they already exist when init stores them; Hashtable
     * does not accept null values.
     */
    private static java.util.Hashtable _memberTable = init();

}
