package nl.ixvodex.fews.castor.types;

/**
 * Failover type.
 * 
 */
public class FailoverType implements java.io.Serializable {

    /** The value of the FailoverType member type. */
    private int type = -1;

    /** The value of the FailoverType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated No failover member. */
    public static final int VALUE_0_TYPE = 0;

    /**
     * No failover FailoverType.
     */
    public static final FailoverType VALUE_0 =
    new FailoverType(VALUE_0_TYPE, "no failover");

    /** The type of an enumerated Manual failover member. */
    public static final int VALUE_1_TYPE = 1;

    /**
     * Manual failover FailoverType.
     */
    public static final FailoverType VALUE_1 =
    new FailoverType(VALUE_1_TYPE, "manual failover");

    /** The type of an enumerated Failover member. */
    public static final int VALUE_2_TYPE = 2;

    /**
     * Failover FailoverType.
     */
    public static final FailoverType VALUE_2 =
    new FailoverType(VALUE_2_TYPE, "failover");

    /**
     * The member table.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Our private constructor.
     * 
     * @param type
     * @param stringValue
     */
    private FailoverType(final int type, final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * FailoverType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        // Iteration follows the table's hash order, not type codes 0, 1, 2.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this FailoverType
     * 
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init() {
        // Called from the _memberTable initializer, which must stay below VALUE_0 to VALUE_2.
        // Moved above them, it would store nulls, which Hashtable refuses with an exception during
        // class initialization.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("no failover", VALUE_0);
        members.put("manual failover", VALUE_1);
        // Each key must equal the string given to the constructor, so that valueOf(x.toString())
        // returns the same instance x.
        members.put("failover", VALUE_2);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this FailoverType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the FailoverType for the given String
     * value.
     * 
     * @param value
     * @return FailoverType
     */
    public static FailoverType valueOf(
    final java.lang.String value) {
        Object enumValue = null;
        // Null is kept away from Hashtable.get, which would throw NullPointerException. It ends in
        // the IllegalArgumentException below, with the message "'null' is not a valid
        // FailoverType".
        if (value != null) {
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid FailoverType";
            throw new IllegalArgumentException(err);
        }
        return (FailoverType) enumValue;
    }
}
