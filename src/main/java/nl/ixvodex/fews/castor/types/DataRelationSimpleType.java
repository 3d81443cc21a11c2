/*
 * Defines the relation kinds ROOTNODE, ONETOONE, ONETOMANY and MANYTOMANY as shared constants with
 * codes 0 to 3, in the type-safe enumeration style. init() stores them in _memberTable under their
 * upper-case names, so valueOf and toString convert between text and constant.
 */
package nl.ixvodex.fews.castor.types;

public class DataRelationSimpleType implements java.io.Serializable {
    public final static int ROOTNODE_TYPE = 0;

    public final static DataRelationSimpleType ROOTNODE
        = new DataRelationSimpleType(ROOTNODE_TYPE, "ROOTNODE");

    public final static int ONETOONE_TYPE = 1;

    public final static DataRelationSimpleType ONETOONE
        = new DataRelationSimpleType(ONETOONE_TYPE, "ONETOONE");

    public final static int ONETOMANY_TYPE = 2;

    public final static DataRelationSimpleType ONETOMANY
        = new DataRelationSimpleType(ONETOMANY_TYPE, "ONETOMANY");

    public final static int MANYTOMANY_TYPE = 3;

    public final static DataRelationSimpleType MANYTOMANY
        = new DataRelationSimpleType(MANYTOMANY_TYPE, "MANYTOMANY");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This must stay after the constants because static fields initialize in textual order and
     * Hashtable refuses null values.
     */
    private static java.util.Hashtable _memberTable = init();

    private DataRelationSimpleType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * The enumeration follows Hashtable order, not the order of the code.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("ROOTNODE", ROOTNODE);
        members.put("ONETOONE", ONETOONE);
        members.put("ONETOMANY", ONETOMANY);
        members.put("MANYTOMANY", MANYTOMANY);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * The names contain no separators, so "ONE_TO_ONE", "onetoone" or null throw
     * IllegalArgumentException. Only the exact upper-case text matches.
     */
    public static DataRelationSimpleType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid DataRelationSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (DataRelationSimpleType) obj;
    }
}
