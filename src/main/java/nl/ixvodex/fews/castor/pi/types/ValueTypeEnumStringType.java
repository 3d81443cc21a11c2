package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Value type names with codes 0 to 4. The text is lower case even where it resembles a Java type,
 * for example "string" rather than "String".
 */
@SuppressWarnings("all")
public class ValueTypeEnumStringType implements java.io.Serializable {
    /**
     * boolean
     */
    public static final int BOOLEAN_TYPE = 0;
    public static final ValueTypeEnumStringType BOOLEAN = new ValueTypeEnumStringType(BOOLEAN_TYPE, "boolean");


    /**
     * int
     */
    public static final int INT_TYPE = 1;
    public static final ValueTypeEnumStringType INT = new ValueTypeEnumStringType(INT_TYPE, "int");


    /**
     * float
     */
    public static final int FLOAT_TYPE = 2;
    public static final ValueTypeEnumStringType FLOAT = new ValueTypeEnumStringType(FLOAT_TYPE, "float");


    /**
     * double
     */
    public static final int DOUBLE_TYPE = 3;
    public static final ValueTypeEnumStringType DOUBLE = new ValueTypeEnumStringType(DOUBLE_TYPE, "double");


    /**
     * string
     */
    public static final int STRING_TYPE = 4;
    public static final ValueTypeEnumStringType STRING = new ValueTypeEnumStringType(STRING_TYPE, "string");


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


    private ValueTypeEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order is the Hashtable's, not boolean to string.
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
        // The table is filled after the five constants exist, since its field is declared after
        // them; otherwise Hashtable.put would receive null and throw.
        Hashtable members = new Hashtable();
        members.put("boolean", BOOLEAN);
        members.put("int", INT);
        members.put("float", FLOAT);
        members.put("double", DOUBLE);
        members.put("string", STRING);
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
    public static ValueTypeEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Only the exact lower case names pass: "Boolean", "integer" and "Double" throw
            // IllegalArgumentException.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid ValueTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ValueTypeEnumStringType) obj;
    }


}
