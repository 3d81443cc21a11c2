/*
 * Type-safe enumeration of lookup directions, both, forward and backward, with codes 0, 1 and 2.
 * Each constant pairs its code with its lower-case text, and a static table maps the text back to
 * the constant. valueOf and enumerate read that table, which the private constructor and static
 * fields keep fixed at three entries.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LookupDirectionEnumStringType implements java.io.Serializable {
    public static final int BOTH_TYPE = 0;

    public static final LookupDirectionEnumStringType BOTH = new LookupDirectionEnumStringType(BOTH_TYPE, "both");

    public static final int FORWARD_TYPE = 1;

    public static final LookupDirectionEnumStringType FORWARD = new LookupDirectionEnumStringType(FORWARD_TYPE, "forward");

    public static final int BACKWARD_TYPE = 2;

    public static final LookupDirectionEnumStringType BACKWARD = new LookupDirectionEnumStringType(BACKWARD_TYPE, "backward");

    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LookupDirectionEnumStringType(final int type, final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Element order follows Hashtable's hashing, not declaration order; getType gives the 0 to 2
     * ordering.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        final Hashtable members = new java.util.Hashtable();
        members.put("both", BOTH);
        members.put("forward", FORWARD);
        members.put("backward", BACKWARD);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LookupDirectionEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Matching is exact: "forward" yields the code-1 constant, while "Forward" or null throws
        // IllegalArgumentException.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LookupDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LookupDirectionEnumStringType) obj);
    }
}
