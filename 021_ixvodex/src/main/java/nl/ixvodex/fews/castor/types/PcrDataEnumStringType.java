/*
 * Defines six fixed members, one per key from boolean to directional with codes 0 to 5, each a
 * single shared instance. init() indexes them by key in a Hashtable that valueOf() reads, while
 * toString() and getType() expose each member's key and code.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PcrDataEnumStringType implements Serializable {
    public static final int BOOLEAN_TYPE = 0;
    /**
     * The int constant is a compile-time value, so switch statements over getType() can use
     * BOOLEAN_TYPE and its siblings as case labels.
     */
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

    /**
     * Filled by init() during class initialisation; its position after the constants is what keeps
     * the stored values non-null.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PcrDataEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns all six members, in Hashtable order rather than code order.
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("boolean", BOOLEAN);
        members.put("nominal", NOMINAL);
        members.put("ordinal", ORDINAL);
        members.put("scalar", SCALAR);
        members.put("ldd", LDD);
        members.put("directional", DIRECTIONAL);
        return members;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static PcrDataEnumStringType valueOf(String string) {
        Object obj = null;

        if (string != null) {
            obj = _memberTable.get(string);
        }

        // Any key outside the six registered strings, or null, ends here with
        // IllegalArgumentException; valueOf never returns null.
        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "PcrDataEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PcrDataEnumStringType)obj;
    }

}
