/*
 * Lists the correction model choices as shared instances, each holding an int code and a
 * descriptive string. The string is both what toString returns and the key that valueOf looks up
 * in a Hashtable filled after the constants are built. enumerate iterates over that table's
 * values.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Hashtable;

public class CorrectionModelType implements Serializable{
    /**
     * Each VALUE_n constant carries code n, so VALUE_4.getType() returns 4.
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * 0_none
     */
    public static final CorrectionModelType VALUE_0 = new CorrectionModelType(
        VALUE_0_TYPE, "none");

    /**
     * The numeric prefix in this Javadoc is not part of the value: the stored string is "ARMA +
     * systematic", and valueOf("1_ARMA + systematic") throws.
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * 1_ARMA + systematic
     */
    public static final CorrectionModelType VALUE_1 = new CorrectionModelType(
        VALUE_1_TYPE, "ARMA + systematic");

    public static final int VALUE_2_TYPE = 2;

    /**
     * 2_systematic
     */
    public static final CorrectionModelType VALUE_2 = new CorrectionModelType(
        VALUE_2_TYPE, "systematic");

    public static final int VALUE_3_TYPE = 3;

    /**
     * 3_ARMA
     */
    public static final CorrectionModelType VALUE_3 = new CorrectionModelType(
        VALUE_3_TYPE, "ARMA");

    public static final int VALUE_4_TYPE = 4;

    /**
     * 4_ARMA + log transformation
     */
    public static final CorrectionModelType VALUE_4 = new CorrectionModelType(
        VALUE_4_TYPE, "ARMA + log transformation");

    public static final int VALUE_5_TYPE = 5;

    /**
     * 5_ARMA + systematic + log transformation
     */
    public static final CorrectionModelType VALUE_5 = new CorrectionModelType(
        VALUE_5_TYPE, "ARMA + systematic + log transformation");

    /**
     * This field is kept after the six constants because init puts them into a Hashtable, which
     * rejects null values, so the constants must already exist.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;

    private java.lang.String stringValue = null;

    private CorrectionModelType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } // -- types.CorrectionModelType(int, java.lang.String)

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
    } // -- int getType()

    /**
     * Method init
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        // Keys include spaces and plus signs exactly as written. "ARMA+systematic" or "arma" has
        // no entry.
        members.put("none", VALUE_0);
        members.put("ARMA + systematic", VALUE_1);
        members.put("systematic", VALUE_2);
        members.put("ARMA", VALUE_3);
        members.put("ARMA + log transformation", VALUE_4);
        members.put("ARMA + systematic + log transformation", VALUE_5);
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method toString
     */
    public String toString() {
        return this.stringValue;
    } // -- java.lang.String toString()

    /**
     * Method valueOf
     */
    public static CorrectionModelType valueOf(java.lang.String string) {
        Object obj = null;
        if (string != null) {
            // A null string skips the lookup, because Hashtable.get would throw
            // NullPointerException on it, and goes on to the IllegalArgumentException below.
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid CorrectionModelType";
            throw new IllegalArgumentException(err);
        }
        return (CorrectionModelType) obj;
    } // -- types.CorrectionModelType valueOf(java.lang.String)

}
