package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Six state choices with codes 0 to 5. The texts are phrases with single spaces and are matched
 * exactly.
 */
@SuppressWarnings("all")
public class UsedStateEnumStringType implements java.io.Serializable {
    /**
     * coldstate
     */
    public static final int VALUE_0_TYPE = 0;
    public static final UsedStateEnumStringType VALUE_0 = new UsedStateEnumStringType(VALUE_0_TYPE, "coldstate");


    /**
     * missing warmstate
     */
    public static final int VALUE_1_TYPE = 1;
    public static final UsedStateEnumStringType VALUE_1 = new UsedStateEnumStringType(VALUE_1_TYPE, "missing warmstate");


    /**
     * warmstate
     */
    public static final int VALUE_2_TYPE = 2;
    public static final UsedStateEnumStringType VALUE_2 = new UsedStateEnumStringType(VALUE_2_TYPE, "warmstate");


    /**
     * missing default warmstate
     */
    public static final int VALUE_3_TYPE = 3;
    public static final UsedStateEnumStringType VALUE_3 = new UsedStateEnumStringType(VALUE_3_TYPE, "missing default warmstate");


    /**
     * default
     */
    public static final int VALUE_4_TYPE = 4;
    public static final UsedStateEnumStringType VALUE_4 = new UsedStateEnumStringType(VALUE_4_TYPE, "default");


    /**
     * backup warmstate
     */
    public static final int VALUE_5_TYPE = 5;
    public static final UsedStateEnumStringType VALUE_5 = new UsedStateEnumStringType(VALUE_5_TYPE, "backup warmstate");


    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


    private UsedStateEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order comes from the Hashtable, not from the codes.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // This runs after VALUE_0 to VALUE_5 are built, because the table field is declared after
        // them. Built earlier, it would pass null to Hashtable.put.
        Hashtable members = new Hashtable();
        members.put("coldstate", VALUE_0);
        // "missing warmstate" and "warmstate" are separate keys; a lookup of one never returns the
        // other.
        members.put("missing warmstate", VALUE_1);
        members.put("warmstate", VALUE_2);
        members.put("missing default warmstate", VALUE_3);
        members.put("default", VALUE_4);
        members.put("backup warmstate", VALUE_5);
        return members;
    }


    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf
     */
    public static UsedStateEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Case and spacing must match: "WarmState", "cold state" and null are all rejected.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid UsedStateEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (UsedStateEnumStringType) obj;
    }


}
