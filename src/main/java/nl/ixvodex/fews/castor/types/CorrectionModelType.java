/*
 * Names six correction model settings as shared constants with codes 0 to 5, in the type-safe
 * enumeration style. Their text forms are phrases such as "ARMA + systematic" rather than
 * identifiers. init() stores each constant in _memberTable under that phrase. valueOf looks a
 * phrase up and toString returns it unchanged.
 */
package nl.ixvodex.fews.castor.types;

public class CorrectionModelType implements java.io.Serializable {
    public final static int VALUE_0_TYPE = 0;

    public final static CorrectionModelType VALUE_0
        = new CorrectionModelType(VALUE_0_TYPE, "none");

    public final static int VALUE_1_TYPE = 1;

    public final static CorrectionModelType VALUE_1
        = new CorrectionModelType(VALUE_1_TYPE, "ARMA + systematic");

    public final static int VALUE_2_TYPE = 2;

    public final static CorrectionModelType VALUE_2
        = new CorrectionModelType(VALUE_2_TYPE, "systematic");

    public final static int VALUE_3_TYPE = 3;

    public final static CorrectionModelType VALUE_3
        = new CorrectionModelType(VALUE_3_TYPE, "ARMA");

    public final static int VALUE_4_TYPE = 4;

    public final static CorrectionModelType VALUE_4
        = new CorrectionModelType(VALUE_4_TYPE, "ARMA + log transformation");

    public final static int VALUE_5_TYPE = 5;

    public final static CorrectionModelType VALUE_5
        = new CorrectionModelType(VALUE_5_TYPE, "ARMA + systematic + log transformation");

    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This has to follow the six constants because static fields initialize top to bottom.
     * Otherwise init() would pass null to Hashtable.put and fail.
     */
    private static java.util.Hashtable _memberTable = init();

    private CorrectionModelType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    /**
     * The keys contain spaces and plus signs, and input must match them character for character.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("none", VALUE_0);
        members.put("ARMA + systematic", VALUE_1);
        members.put("systematic", VALUE_2);
        members.put("ARMA", VALUE_3);
        members.put("ARMA + log transformation", VALUE_4);
        members.put("ARMA + systematic + log transformation", VALUE_5);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * There is no trimming or normalizing. "ARMA + log transformation" returns VALUE_4, but
     * "ARMA+log transformation", "arma" or null throw IllegalArgumentException.
     */
    public static CorrectionModelType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid CorrectionModelType";
            throw new IllegalArgumentException(err);
        }
        return (CorrectionModelType) obj;
    }
}
