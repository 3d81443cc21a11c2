package nl.ixvodex.fews.castor.kisters.types;

import java.util.Hashtable;

/**
 * Interpolation of a rating curve Version. Undefined is the default of Version. Its other XML values are not named anywhere in the
 * code; a value that is not listed here is refused by valueOf.
 */
@SuppressWarnings("all")
public class InterpolationType implements java.io.Serializable {
    /**
     * Undefined
     */
    public static final int UNDEFINED_TYPE = 0;
    public static final InterpolationType UNDEFINED = new InterpolationType(UNDEFINED_TYPE, "Undefined");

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

    private InterpolationType(final int type, final java.lang.String str) {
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
        members.put("Undefined", UNDEFINED);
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
    public static InterpolationType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid InterpolationType";
            throw new IllegalArgumentException(err);
        }
        return (InterpolationType) obj;
    }

}
