/*
 * Defines the comparison operators as a type-safe enumeration of shared instances, each with an
 * int code and a string form. Static initialization creates the twelve constants and then indexes
 * them by string in a Hashtable. valueOf looks up that table and enumerate iterates over it. Each
 * comparison appears twice, once spelled out and once abbreviated, and the two spellings are
 * separate instances with different codes.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Hashtable;

public class ConditionalOperatorEnumStringType implements Serializable {

    /**
     * Codes 0 to 5 belong to the spelled-out names and codes 6 to 11 to the two-letter forms, both
     * groups in the same operator order.
     */
    public static final int NOTEQUAL_TYPE = 0;

    /**
     * notequal
     */
    public static final ConditionalOperatorEnumStringType NOTEQUAL = new ConditionalOperatorEnumStringType(
        NOTEQUAL_TYPE, "notequal");

    public static final int EQUAL_TYPE = 1;

    /**
     * equal
     */
    public static final ConditionalOperatorEnumStringType EQUAL = new ConditionalOperatorEnumStringType(
        EQUAL_TYPE, "equal");

    public static final int GREATERTHAN_TYPE = 2;

    /**
     * greaterthan
     */
    public static final ConditionalOperatorEnumStringType GREATERTHAN = new ConditionalOperatorEnumStringType(
        GREATERTHAN_TYPE, "greaterthan");

    public static final int GREATEROREQUALTHAN_TYPE = 3;

    /**
     * greaterorequalthan
     */
    public static final ConditionalOperatorEnumStringType GREATEROREQUALTHAN = new ConditionalOperatorEnumStringType(
        GREATEROREQUALTHAN_TYPE, "greaterorequalthan");

    public static final int LESSTHAN_TYPE = 4;

    /**
     * lessthan
     */
    public static final ConditionalOperatorEnumStringType LESSTHAN = new ConditionalOperatorEnumStringType(
        LESSTHAN_TYPE, "lessthan");

    public static final int LESSOREQUALTHAN_TYPE = 5;

    /**
     * lessorequalthan
     */
    public static final ConditionalOperatorEnumStringType LESSOREQUALTHAN = new ConditionalOperatorEnumStringType(
        LESSOREQUALTHAN_TYPE, "lessorequalthan");

    public static final int NE_TYPE = 6;

    /**
     * ne
     */
    public static final ConditionalOperatorEnumStringType NE = new ConditionalOperatorEnumStringType(
        NE_TYPE, "ne");

    /**
     * "eq" and "equal" are different constants. valueOf("eq").getType() is 7 while
     * valueOf("equal").getType() is 1, so code that switches on getType must handle both codes to
     * treat them alike.
     */
    public static final int EQ_TYPE = 7;

    /**
     * eq
     */
    public static final ConditionalOperatorEnumStringType EQ = new ConditionalOperatorEnumStringType(
        EQ_TYPE, "eq");

    public static final int GT_TYPE = 8;

    /**
     * gt
     */
    public static final ConditionalOperatorEnumStringType GT = new ConditionalOperatorEnumStringType(
        GT_TYPE, "gt");

    public static final int GE_TYPE = 9;

    /**
     * ge
     */
    public static final ConditionalOperatorEnumStringType GE = new ConditionalOperatorEnumStringType(
        GE_TYPE, "ge");

    public static final int LT_TYPE = 10;

    /**
     * lt
     */
    public static final ConditionalOperatorEnumStringType LT = new ConditionalOperatorEnumStringType(
        LT_TYPE, "lt");

    public static final int LE_TYPE = 11;

    /**
     * le
     */
    public static final ConditionalOperatorEnumStringType LE = new ConditionalOperatorEnumStringType(
        LE_TYPE, "le");

    /**
     * This field is declared after all twelve constants so that init sees them built. Hashtable
     * rejects null values, so putting this field earlier would make class loading fail.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;

    private java.lang.String stringValue = null;

    private ConditionalOperatorEnumStringType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } // -- types.ConditionalOperatorEnumStringType(int, java.lang.String)

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The elements come out in Hashtable order, which is neither code order nor declaration
        // order.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    } // -- int getType()

    /**
     * Method init
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("notequal", NOTEQUAL);
        members.put("equal", EQUAL);
        members.put("greaterthan", GREATERTHAN);
        members.put("greaterorequalthan", GREATEROREQUALTHAN);
        members.put("lessthan", LESSTHAN);
        members.put("lessorequalthan", LESSOREQUALTHAN);
        members.put("ne", NE);
        members.put("eq", EQ);
        members.put("gt", GT);
        members.put("ge", GE);
        members.put("lt", LT);
        members.put("le", LE);
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method toString
     */
    public String toString() {
        // The result is the key used in init, so valueOf(op.toString()) returns op.
        return this.stringValue;
    } // -- java.lang.String toString()

    /**
     * Method valueOf
     */
    public static ConditionalOperatorEnumStringType valueOf(java.lang.String string) {
        Object obj = null;
        // The null check keeps Hashtable.get from throwing NullPointerException, so null ends in
        // the IllegalArgumentException below like any unknown name.
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            // The lookup is exact and case-sensitive. For example, "GT" or "greater than" ends
            // here with that text quoted in the message.
            String err = "'" + string
                + "' is not a valid ConditionalOperatorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ConditionalOperatorEnumStringType) obj;
    } // -- types.ConditionalOperatorEnumStringType
      // valueOf(java.lang.String)

}
