/*
 * Names the database formats Firebird, Derby and HyperSQL as shared constants with codes 0 to 2,
 * in the type-safe enumeration style. init() stores each one in _memberTable under its mixed-case
 * product name, which valueOf reads and toString returns.
 */
package nl.ixvodex.fews.castor.types;

public class DataStoreFormatEnumStringType implements java.io.Serializable {
    public final static int FIREBIRD_TYPE = 0;

    public final static DataStoreFormatEnumStringType FIREBIRD
        = new DataStoreFormatEnumStringType(FIREBIRD_TYPE, "Firebird");

    public final static int DERBY_TYPE = 1;

    public final static DataStoreFormatEnumStringType DERBY
        = new DataStoreFormatEnumStringType(DERBY_TYPE, "Derby");

    public final static int HYPERSQL_TYPE = 2;

    public final static DataStoreFormatEnumStringType HYPERSQL
        = new DataStoreFormatEnumStringType(HYPERSQL_TYPE, "HyperSQL");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is initialized after the three constants because static fields run in textual order. A
     * null constant would make Hashtable.put throw.
     */
    private static java.util.Hashtable _memberTable = init();

    private DataStoreFormatEnumStringType(int type, java.lang.String value) {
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
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("Firebird", FIREBIRD);
        members.put("Derby", DERBY);
        members.put("HyperSQL", HYPERSQL);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Matching is case-sensitive. "HyperSQL" returns HYPERSQL, but "hypersql", "HYPERSQL" or null
     * throw IllegalArgumentException with the rejected text in the message.
     */
    public static DataStoreFormatEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err
                = "'" + string + "' is not a valid DataStoreFormatEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DataStoreFormatEnumStringType) obj;
    }
}
