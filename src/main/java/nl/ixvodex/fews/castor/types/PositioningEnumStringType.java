/*
 * Represents the four corners "topLeft", "bottomLeft", "topRight" and "bottomRight" as fixed
 * objects with codes 0 to 3. They are parsed from and printed back to that exact text through a
 * static table that init() fills after the constants are created.
 */
package nl.ixvodex.fews.castor.types;

public class PositioningEnumStringType implements java.io.Serializable {
    public static final int TOPLEFT_TYPE = 0;
    public static final PositioningEnumStringType TOPLEFT = new PositioningEnumStringType(TOPLEFT_TYPE, "topLeft");
    public static final int BOTTOMLEFT_TYPE = 1;
    public static final PositioningEnumStringType BOTTOMLEFT = new PositioningEnumStringType(BOTTOMLEFT_TYPE, "bottomLeft");
    public static final int TOPRIGHT_TYPE = 2;
    public static final PositioningEnumStringType TOPRIGHT = new PositioningEnumStringType(TOPRIGHT_TYPE, "topRight");
    public static final int BOTTOMRIGHT_TYPE = 3;
    public static final PositioningEnumStringType BOTTOMRIGHT = new PositioningEnumStringType(BOTTOMRIGHT_TYPE, "bottomRight");

    /**
     * This field sits below the four constants so that init() sees them already assigned. Placed
     * above them, it would put nulls, and Hashtable would throw a NullPointerException during
     * class loading.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PositioningEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Codes follow declaration order, which does not go row by row: BOTTOMLEFT is 1 and TOPRIGHT
     * is 2.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("topLeft", TOPLEFT);
        members.put("bottomLeft", BOTTOMLEFT);
        members.put("topRight", TOPRIGHT);
        members.put("bottomRight", BOTTOMRIGHT);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * Only the exact camel-case names match; "TopLeft" or "top-left" end in
     * IllegalArgumentException, with the rejected text quoted in the message.
     */
    public static PositioningEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PositioningEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PositioningEnumStringType)obj;
    }
}
