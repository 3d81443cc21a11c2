/*
 * Represents the crossing directions up, down, above and below as shared constants with codes 0 to
 * 3, in the type-safe enumeration style. init() stores each one in _memberTable under its
 * lower-case name. valueOf parses text through that table and toString gives the name back.
 */
package nl.ixvodex.fews.castor.types;

public class CrossingDirectionEnumStringType implements java.io.Serializable {
    public final static int UP_TYPE = 0;

    public final static CrossingDirectionEnumStringType UP
        = new CrossingDirectionEnumStringType(UP_TYPE, "up");

    public final static int DOWN_TYPE = 1;

    public final static CrossingDirectionEnumStringType DOWN
        = new CrossingDirectionEnumStringType(DOWN_TYPE, "down");

    public final static int ABOVE_TYPE = 2;

    public final static CrossingDirectionEnumStringType ABOVE
        = new CrossingDirectionEnumStringType(ABOVE_TYPE, "above");

    public final static int BELOW_TYPE = 3;

    public final static CrossingDirectionEnumStringType BELOW
        = new CrossingDirectionEnumStringType(BELOW_TYPE, "below");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is placed after the four constants so init() sees them assigned. If it were moved
     * earlier, it would pass null to Hashtable.put and fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private CrossingDirectionEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns a code from 0 to 3, matching UP_TYPE through BELOW_TYPE, for use in switch
     * statements.
     */
    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("up", UP);
        members.put("down", DOWN);
        members.put("above", ABOVE);
        members.put("below", BELOW);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * The lookup is exact and case-sensitive. "down" returns DOWN, while "Down" or null throw
     * IllegalArgumentException.
     */
    public static CrossingDirectionEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err
                = "'" + string + "' is not a valid CrossingDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CrossingDirectionEnumStringType) obj;
    }
}
