/*
 * Maps four placement names, "right", "rightInside", "bottom" and "none", to fixed objects with
 * codes 0 to 3. A static table built by init() after the constants drives both valueOf() and
 * enumerate().
 */
package nl.ixvodex.fews.castor.types;

public class PlacementEnumStringType implements java.io.Serializable {
    public static final int RIGHT_TYPE = 0;
    public static final PlacementEnumStringType RIGHT = new PlacementEnumStringType(RIGHT_TYPE, "right");
    public static final int RIGHTINSIDE_TYPE = 1;
    public static final PlacementEnumStringType RIGHTINSIDE = new PlacementEnumStringType(RIGHTINSIDE_TYPE, "rightInside");
    public static final int BOTTOM_TYPE = 2;
    public static final PlacementEnumStringType BOTTOM = new PlacementEnumStringType(BOTTOM_TYPE, "bottom");
    public static final int NONE_TYPE = 3;
    /**
     * "none" is an ordinary member with code 3, so valueOf("none") returns NONE rather than null
     * or an error.
     */
    public static final PlacementEnumStringType NONE = new PlacementEnumStringType(NONE_TYPE, "none");

    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PlacementEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Gives 0 to 3 in declaration order; for example, RIGHTINSIDE gives 1 and NONE gives 3.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("right", RIGHT);
        members.put("rightInside", RIGHTINSIDE);
        members.put("bottom", BOTTOM);
        members.put("none", NONE);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * The camel-case key must match exactly, so "rightInside" resolves while "rightinside" or
     * "right inside" throws IllegalArgumentException.
     */
    public static PlacementEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PlacementEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PlacementEnumStringType)obj;
    }


}
