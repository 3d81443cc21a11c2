package nl.ixvodex.fews.castor.kisters.types;

import java.util.Hashtable;

/**
 * Type attribute of a rating curve Version (required). Its XML values are not named anywhere in
 * the code and nothing reads the type, so valueOf takes each value as it comes, numbered in the
 * order of first use.
 */
@SuppressWarnings("all")
public class VersionType implements java.io.Serializable {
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

    private VersionType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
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
        Hashtable members = new Hashtable();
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
    public static VersionType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            if (str == null) throw new IllegalArgumentException("'null' is not a valid VersionType");
            synchronized (_memberTable) {
                obj = _memberTable.get(str);
                if (obj == null) {
                    obj = new VersionType(_memberTable.size(), str);
                    _memberTable.put(str, obj);
                }
            }
        }
        return (VersionType) obj;
    }

}
