/*
 * Represents six data kinds, from "boolean" to "directional", as fixed objects with codes 0 to 5.
 * Text passed to valueOf() is matched against a static table that init() fills from the constants.
 * toString() returns the same text, so valueOf(x.toString()) gives back x itself.
 */
package nl.ixvodex.fews.castor.types;

public class PcrDataEnumStringType implements java.io.Serializable {
    public static final int BOOLEAN_TYPE = 0;
    public static final PcrDataEnumStringType BOOLEAN = new PcrDataEnumStringType(BOOLEAN_TYPE, "boolean");
    public static final int NOMINAL_TYPE = 1;
    public static final PcrDataEnumStringType NOMINAL = new PcrDataEnumStringType(NOMINAL_TYPE, "nominal");
    public static final int ORDINAL_TYPE = 2;
    public static final PcrDataEnumStringType ORDINAL = new PcrDataEnumStringType(ORDINAL_TYPE, "ordinal");
    public static final int SCALAR_TYPE = 3;
    public static final PcrDataEnumStringType SCALAR = new PcrDataEnumStringType(SCALAR_TYPE, "scalar");
    public static final int LDD_TYPE = 4;
    public static final PcrDataEnumStringType LDD = new PcrDataEnumStringType(LDD_TYPE, "ldd");
    public static final int DIRECTIONAL_TYPE = 5;
    public static final PcrDataEnumStringType DIRECTIONAL = new PcrDataEnumStringType(DIRECTIONAL_TYPE, "directional");

    private static java.util.Hashtable _memberTable = init();

    /**
     * The -1 and null starting values never survive, because the private constructor creates every
     * instance and overwrites both fields.
     */
    private int type = -1;
    private java.lang.String stringValue = null;

    private PcrDataEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the code that switch statements can match against the *_TYPE constants; for example,
     * LDD gives 4, which equals LDD_TYPE.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("boolean", BOOLEAN);
        members.put("nominal", NOMINAL);
        members.put("ordinal", ORDINAL);
        members.put("scalar", SCALAR);
        members.put("ldd", LDD);
        members.put("directional", DIRECTIONAL);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * Throws IllegalArgumentException for any text not in the table, including "Scalar" or "
     * scalar", since the match is exact and nothing is trimmed or lower-cased.
     */
    public static PcrDataEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PcrDataEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PcrDataEnumStringType)obj;
    }
}
