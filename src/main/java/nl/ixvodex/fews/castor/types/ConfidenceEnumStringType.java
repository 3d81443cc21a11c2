/*
 * Defines the confidence levels High, Medium and Low as shared constants with codes 0 to 2, in the
 * type-safe enumeration style. They are stored in _memberTable under their capitalized text, so
 * valueOf and toString convert back and forth without loss.
 */
package nl.ixvodex.fews.castor.types;

public class ConfidenceEnumStringType implements java.io.Serializable {
    public final static int HIGH_TYPE = 0;

    public final static ConfidenceEnumStringType HIGH
        = new ConfidenceEnumStringType(HIGH_TYPE, "High");

    public final static int MEDIUM_TYPE = 1;

    public final static ConfidenceEnumStringType MEDIUM
        = new ConfidenceEnumStringType(MEDIUM_TYPE, "Medium");

    public final static int LOW_TYPE = 2;

    public final static ConfidenceEnumStringType LOW
        = new ConfidenceEnumStringType(LOW_TYPE, "Low");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This must come after the constants. Static fields initialize in order, and a null value
     * would make Hashtable.put throw.
     */
    private static java.util.Hashtable _memberTable = init();

    private ConfidenceEnumStringType(int type, java.lang.String value) {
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
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("High", HIGH);
        members.put("Medium", MEDIUM);
        members.put("Low", LOW);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Matching is case-sensitive. "Medium" returns MEDIUM, but "medium", "MEDIUM" or null throw
     * IllegalArgumentException.
     */
    public static ConfidenceEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid ConfidenceEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ConfidenceEnumStringType) obj;
    }
}
