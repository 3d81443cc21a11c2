/*
 * Turns the three texts "instantaneous", "accumulative" and "mean" into fixed instances with codes
 * 0 to 2, and back again through toString(). All lookups go through a static table that init()
 * fills once, after the constants exist.
 */
package nl.ixvodex.fews.castor.types;

public class ParameterTypeEnum implements java.io.Serializable {
    public static final int INSTANTANEOUS_TYPE = 0;
    public static final ParameterTypeEnum INSTANTANEOUS = new ParameterTypeEnum(INSTANTANEOUS_TYPE, "instantaneous");
    public static final int ACCUMULATIVE_TYPE = 1;
    public static final ParameterTypeEnum ACCUMULATIVE = new ParameterTypeEnum(ACCUMULATIVE_TYPE, "accumulative");
    public static final int MEAN_TYPE = 2;
    public static final ParameterTypeEnum MEAN = new ParameterTypeEnum(MEAN_TYPE, "mean");

    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private ParameterTypeEnum(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The order comes from the hashtable's internal layout, not from declaration order or the type
     * codes, so callers cannot rely on "instantaneous" coming first.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("instantaneous", INSTANTANEOUS);
        members.put("accumulative", ACCUMULATIVE);
        members.put("mean", MEAN);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * A null argument skips the lookup, since Hashtable.get(null) would throw. It reaches the
     * IllegalArgumentException instead, with the message "'null' is not a valid
     * ParameterTypeEnum".
     */
    public static ParameterTypeEnum valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ParameterTypeEnum";
            throw new IllegalArgumentException(err);
        }

        return (ParameterTypeEnum)obj;
    }
}
