package nl.ixvodex.fews.castor.kisters.types;

import java.util.Hashtable;

/**
 * TreatInplausibleStates attribute of a rating curve Version. Its XML values are not named
 * anywhere in the code; valueOf refuses every value until they are listed here.
 */
@SuppressWarnings("all")
public class TreatInplausibleStatesType implements java.io.Serializable {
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

    private TreatInplausibleStatesType(final int type, final java.lang.String str) {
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
    public static TreatInplausibleStatesType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid TreatInplausibleStatesType";
            throw new IllegalArgumentException(err);
        }
        return (TreatInplausibleStatesType) obj;
    }

}
