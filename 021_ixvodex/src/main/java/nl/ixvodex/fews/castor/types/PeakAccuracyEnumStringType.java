/*
 * Defines nine fixed members with codes 0 to 8, each tied to a string key such as bias or RMSE, as
 * shared instances that init() indexes in a Hashtable. valueOf() parses a key back to its member,
 * toString() returns the key and getType() the code.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PeakAccuracyEnumStringType implements Serializable {
    public static final int BIAS_TYPE = 0;
    public static final PeakAccuracyEnumStringType BIAS = new PeakAccuracyEnumStringType(BIAS_TYPE, "bias");

    public static final int MEANABSOLUTEERROR_TYPE = 1;
    public static final PeakAccuracyEnumStringType MEANABSOLUTEERROR = new PeakAccuracyEnumStringType(MEANABSOLUTEERROR_TYPE, "meanabsoluteerror");

    public static final int MEANSQUAREERROR_TYPE = 2;
    public static final PeakAccuracyEnumStringType MEANSQUAREERROR = new PeakAccuracyEnumStringType(MEANSQUAREERROR_TYPE, "meansquareerror");

    public static final int MAE_TYPE = 3;
    /**
     * The keys "meanabsoluteerror" (code 1) and "MAE" (code 3) are registered as separate members
     * with different codes, so getType() and == tell them apart.
     */
    public static final PeakAccuracyEnumStringType MAE = new PeakAccuracyEnumStringType(MAE_TYPE, "MAE");

    public static final int MSE_TYPE = 4;
    public static final PeakAccuracyEnumStringType MSE = new PeakAccuracyEnumStringType(MSE_TYPE, "MSE");

    public static final int RMSE_TYPE = 5;
    public static final PeakAccuracyEnumStringType RMSE = new PeakAccuracyEnumStringType(RMSE_TYPE, "RMSE");

    public static final int RMSF_TYPE = 6;
    public static final PeakAccuracyEnumStringType RMSF = new PeakAccuracyEnumStringType(RMSF_TYPE, "RMSF");

    public static final int CORRELATIONCOEFFIENT_TYPE = 7;
    public static final PeakAccuracyEnumStringType CORRELATIONCOEFFIENT = new PeakAccuracyEnumStringType(CORRELATIONCOEFFIENT_TYPE, "CorrelationCoeffient");

    public static final int R2_TYPE = 8;
    public static final PeakAccuracyEnumStringType R2 = new PeakAccuracyEnumStringType(R2_TYPE, "R2");

    /**
     * Must follow all nine constants so that init() stores built instances; placed earlier,
     * Hashtable.put would receive null and throw NullPointerException.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PeakAccuracyEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Keys are case-sensitive: "R2" is registered but "r2" is not, so valueOf("r2") throws.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("bias", BIAS);
        members.put("meanabsoluteerror", MEANABSOLUTEERROR);
        members.put("meansquareerror", MEANSQUAREERROR);
        members.put("MAE", MAE);
        members.put("MSE", MSE);
        members.put("RMSE", RMSE);
        members.put("RMSF", RMSF);
        members.put("CorrelationCoeffient", CORRELATIONCOEFFIENT);
        members.put("R2", R2);
        return members;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static PeakAccuracyEnumStringType valueOf(String string) {
        Object obj = null;

        // Skips the lookup for null because Hashtable.get would throw NullPointerException; null
        // then takes the IllegalArgumentException path.
        if (string != null) {
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            // The message quotes the rejected input, e.g. 'rmse' is not a valid
            // PeakAccuracyEnumStringType.
            String err = "'" + string + "' is not a valid " + "PeakAccuracyEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PeakAccuracyEnumStringType)obj;
    }

}
