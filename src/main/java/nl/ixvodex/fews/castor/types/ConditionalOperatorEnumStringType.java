/*
 * Represents twelve comparison operators as shared constants with codes 0 to 11, in the type-safe
 * enumeration style. Each comparison appears twice: once as a word such as "greaterthan" (codes 0
 * to 5) and once as a short form such as "gt" (codes 6 to 11). The two spellings are separate
 * constants with different codes. init() stores every constant in _memberTable under its exact
 * text, so valueOf parses that text and toString writes the same text back.
 */
package nl.ixvodex.fews.castor.types;

public class ConditionalOperatorEnumStringType implements java.io.Serializable {
    public final static int NOTEQUAL_TYPE = 0;

    public final static ConditionalOperatorEnumStringType NOTEQUAL
        = new ConditionalOperatorEnumStringType(NOTEQUAL_TYPE, "notequal");

    public final static int EQUAL_TYPE = 1;

    public final static ConditionalOperatorEnumStringType EQUAL
        = new ConditionalOperatorEnumStringType(EQUAL_TYPE, "equal");

    public final static int GREATERTHAN_TYPE = 2;

    public final static ConditionalOperatorEnumStringType GREATERTHAN
        = new ConditionalOperatorEnumStringType(GREATERTHAN_TYPE, "greaterthan");

    public final static int GREATEROREQUALTHAN_TYPE = 3;

    public final static ConditionalOperatorEnumStringType GREATEROREQUALTHAN
        = new ConditionalOperatorEnumStringType(GREATEROREQUALTHAN_TYPE,
                                                "greaterorequalthan");

    public final static int LESSTHAN_TYPE = 4;

    public final static ConditionalOperatorEnumStringType LESSTHAN
        = new ConditionalOperatorEnumStringType(LESSTHAN_TYPE, "lessthan");

    public final static int LESSOREQUALTHAN_TYPE = 5;

    public final static ConditionalOperatorEnumStringType LESSOREQUALTHAN
        = new ConditionalOperatorEnumStringType(LESSOREQUALTHAN_TYPE, "lessorequalthan");

    public final static int NE_TYPE = 6;

    public final static ConditionalOperatorEnumStringType NE
        = new ConditionalOperatorEnumStringType(NE_TYPE, "ne");

    public final static int EQ_TYPE = 7;

    public final static ConditionalOperatorEnumStringType EQ
        = new ConditionalOperatorEnumStringType(EQ_TYPE, "eq");

    public final static int GT_TYPE = 8;

    public final static ConditionalOperatorEnumStringType GT
        = new ConditionalOperatorEnumStringType(GT_TYPE, "gt");

    public final static int GE_TYPE = 9;

    public final static ConditionalOperatorEnumStringType GE
        = new ConditionalOperatorEnumStringType(GE_TYPE, "ge");

    public final static int LT_TYPE = 10;

    public final static ConditionalOperatorEnumStringType LT
        = new ConditionalOperatorEnumStringType(LT_TYPE, "lt");

    public final static int LE_TYPE = 11;

    public final static ConditionalOperatorEnumStringType LE
        = new ConditionalOperatorEnumStringType(LE_TYPE, "le");

    /**
     * This starts at -1, but the only constructor always replaces it with one of the *_TYPE codes.
     */
    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is declared after all twelve constants because static initialization runs top to
     * bottom. init() needs each constant already assigned, since Hashtable rejects null values.
     */
    private static java.util.Hashtable _memberTable = init();

    private ConditionalOperatorEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * The two spellings of a comparison return different codes: valueOf("equal") gives 1 and
     * valueOf("eq") gives 7. A switch on this code that lists only one of them will not match the
     * other.
     */
    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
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
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * The lookup is exact and case-sensitive, so "GT" or " gt" throws IllegalArgumentException. A
     * null argument skips the lookup and throws the same exception.
     */
    public static ConditionalOperatorEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err
                = "'" + string + "' is not a valid ConditionalOperatorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ConditionalOperatorEnumStringType) obj;
    }
}
