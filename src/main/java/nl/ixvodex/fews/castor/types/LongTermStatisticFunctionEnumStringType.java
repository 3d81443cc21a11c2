/*
 * Enumeration of three long-term statistic functions, MIN, MAX and PERCENTILEEXCEEDENCE, with
 * codes 0 to 2. Lookup by text goes through a static table built when the class loads. getType
 * gives the int code and toString the upper-case text, which is also the table key, so
 * valueOf(x.toString()) returns x.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class LongTermStatisticFunctionEnumStringType implements java.io.Serializable {
    public static final int MIN_TYPE = 0;

    public static final LongTermStatisticFunctionEnumStringType MIN = new LongTermStatisticFunctionEnumStringType(MIN_TYPE, "MIN");

    public static final int MAX_TYPE = 1;

    public static final LongTermStatisticFunctionEnumStringType MAX = new LongTermStatisticFunctionEnumStringType(MAX_TYPE, "MAX");

    public static final int PERCENTILEEXCEEDENCE_TYPE = 2;

    public static final LongTermStatisticFunctionEnumStringType PERCENTILEEXCEEDENCE = new LongTermStatisticFunctionEnumStringType(
            PERCENTILEEXCEEDENCE_TYPE, "PERCENTILEEXCEEDENCE");

    /**
     * Built only after the three constants are assigned; placing it earlier would hand null values
     * to Hashtable.put and fail class loading.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private LongTermStatisticFunctionEnumStringType(final int type, final java.lang.String value) {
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
        final Hashtable members = new java.util.Hashtable();
        members.put("MIN", MIN);
        members.put("MAX", MAX);
        members.put("PERCENTILEEXCEEDENCE", PERCENTILEEXCEEDENCE);
        return members;
    }

    public java.lang.String toString() {
        return this.stringValue;
    }

    public static LongTermStatisticFunctionEnumStringType valueOf(final java.lang.String string) {
        Object obj = null;

        // Null never reaches the table; both null and any unmatched text, such as "min", lead to
        // the IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);

        if (obj == null) {
            final String err = "'" + string + "' is not a valid LongTermStatisticFunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return ((LongTermStatisticFunctionEnumStringType) obj);

    }

}
