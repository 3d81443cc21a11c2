package nl.ixvodex.fews.castor.kisters.types;

import java.util.Hashtable;

/**
 * Kind of a Period of the Periods list; the converter of Kisters rating curves takes only
 * RATING periods. Its other XML values are not named anywhere in the
 * code; a value that is not listed here is refused by valueOf.
 */
@SuppressWarnings("all")
public class PeriodType implements java.io.Serializable {
    /**
     * Rating
     */
    public static final int RATING_TYPE = 0;
    public static final PeriodType RATING = new PeriodType(RATING_TYPE, "Rating");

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

    private PeriodType(final int type, final java.lang.String str) {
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
        members.put("Rating", RATING);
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
    public static PeriodType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid PeriodType";
            throw new IllegalArgumentException(err);
        }
        return (PeriodType) obj;
    }

}
