/*
 * Maps the four strings none, start, end and both to singleton constants with codes 0 to 3.
 * Constants are built first, then the static table that init() fills, and valueOf resolves text
 * through that table.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ExtrapolateDirectionEnumStringType implements java.io.Serializable {
    public final static int NONE_TYPE = 0;
    public final static ExtrapolateDirectionEnumStringType NONE = new ExtrapolateDirectionEnumStringType(0,"none");

    public final static int START_TYPE = 1;
    public final static ExtrapolateDirectionEnumStringType START = new ExtrapolateDirectionEnumStringType(1,"start");

    public final static int END_TYPE = 2;
    public final static ExtrapolateDirectionEnumStringType END = new ExtrapolateDirectionEnumStringType(2,"end");

    public final static int BOTH_TYPE = 3;
    public final static ExtrapolateDirectionEnumStringType BOTH = new ExtrapolateDirectionEnumStringType(3,"both");

    private int type = -1;
    private java.lang.String stringValue = null;

    /**
     * Must stay below the four constants so that init() stores existing objects; Hashtable.put
     * throws on null values.
     */
    private static java.util.Hashtable _memberTable = init();

    private ExtrapolateDirectionEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The four elements come out in Hashtable order, not code order.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("none", NONE);
        members.put("start", START);
        members.put("end", END);
        members.put("both", BOTH);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Case-sensitive: valueOf("both") returns BOTH with code 3, while valueOf("Both") or null
     * throws IllegalArgumentException.
     */
    public static ExtrapolateDirectionEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ExtrapolateDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ExtrapolateDirectionEnumStringType) obj;
    }
}
