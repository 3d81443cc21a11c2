package nl.ixvodex.fews.castor.types;

/**
 * Failover policy
 * 
 */
public class FailoverPolicyType implements java.io.Serializable {

    /** The value of the FailoverPolicyType member type. */
    private int type = -1;

    /** The value of the FailoverPolicyType member stringValue. */
    private java.lang.String stringValue = null;

    /** The type of an enumerated Run duty member. */
    public static final int VALUE_0_TYPE = 0;

    /**
     * Run duty FailoverPolicyType.
     */
    public static final FailoverPolicyType VALUE_0 =
    new FailoverPolicyType(VALUE_0_TYPE, "run duty");

    /** The type of an enumerated Run duty and failover member. */
    public static final int VALUE_1_TYPE = 1;

    /**
     * Run duty and failover FailoverPolicyType.
     */
    public static final FailoverPolicyType VALUE_1 =
    new FailoverPolicyType(VALUE_1_TYPE, "run duty and failover");

    /** The type of an enumerated Suspend duty in failover member. */
    public static final int VALUE_2_TYPE = 2;

    /**
     * Suspend duty in failover FailoverPolicyType.
     */
    public static final FailoverPolicyType VALUE_2 =
    new FailoverPolicyType(VALUE_2_TYPE, "suspend duty in failover");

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
    private FailoverPolicyType(final int type, final java.lang.String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    /**
     * Method enumerate.Returns an enumeration of all possible instances of
     * FailoverPolicyType
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this FailoverPolicyType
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
        // Runs while the class initializes, from the _memberTable field. That field is declared
        // after the three constants, so they already exist here. Declared earlier, the constants
        // would still be null, Hashtable.put would throw on them, and the class would fail to
        // load.
        final java.util.Hashtable members = new java.util.Hashtable();

        members.put("run duty", VALUE_0);
        members.put("run duty and failover", VALUE_1);
        members.put("suspend duty in failover", VALUE_2);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * FailoverPolicyType
     * 
     * @return String
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the FailoverPolicyType for the given String
     * value.
     * 
     * @param value
     * @return FailoverPolicyType
     */
    public static FailoverPolicyType valueOf(
            final java.lang.String value) {
        Object enumValue = null;
        // Hashtable.get rejects a null key, so null skips the lookup. It then falls through to the
        // same IllegalArgumentException as an unknown name.
        if (value != null) {
            // Matching is exact and case-sensitive, spaces included: "run duty" finds VALUE_0,
            // "Run Duty" throws.
            enumValue = _memberTable.get(value);
        }
        if (enumValue == null) {
            final String err = "'" + value
            + "' is not a valid FailoverPolicyType";
            throw new IllegalArgumentException(err);
        }
        return (FailoverPolicyType) enumValue;
    }
}
