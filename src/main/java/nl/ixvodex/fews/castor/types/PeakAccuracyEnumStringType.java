/*
 * Names ten accuracy measures as fixed objects with codes 0 to 9, and resolves text to them
 * through a static table that init() fills once the constants exist. Long lower-case names such as
 * "meanabsoluteerror" and short upper-case ones such as "MAE" are separate members with their own
 * codes, 1 and 3. So valueOf() returns different instances for them, and == between them is false.
 */
package nl.ixvodex.fews.castor.types;

public class PeakAccuracyEnumStringType implements java.io.Serializable {
    public static final int BIAS_TYPE = 0;
    public static final PeakAccuracyEnumStringType BIAS = new PeakAccuracyEnumStringType(BIAS_TYPE, "bias");
    public static final int MEANABSOLUTEERROR_TYPE = 1;
    public static final PeakAccuracyEnumStringType MEANABSOLUTEERROR = new PeakAccuracyEnumStringType(MEANABSOLUTEERROR_TYPE, "meanabsoluteerror");
    public static final int MEANSQUAREERROR_TYPE = 2;
    public static final PeakAccuracyEnumStringType MEANSQUAREERROR = new PeakAccuracyEnumStringType(MEANSQUAREERROR_TYPE, "meansquareerror");
    public static final int MAE_TYPE = 3;
    /**
     * Keys are case-sensitive. "MAE", "MSE", "RMSE" and "R2" must be upper-case, while "bias" and
     * "standarddeviation" must be lower-case, so "mae" or "Bias" fail in valueOf().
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
    public static final int STANDARDDEVIATION_TYPE = 9;
    public static final PeakAccuracyEnumStringType STANDARDDEVIATION = new PeakAccuracyEnumStringType(STANDARDDEVIATION_TYPE, "standarddeviation");

    /**
     * init() fills this during class initialization, after all ten constants above it are
     * assigned. If it were declared earlier, it would store nulls and Hashtable would throw.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PeakAccuracyEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Codes run from 0 to 9 in declaration order, so BIAS gives 0 and STANDARDDEVIATION gives 9.
     */
    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("bias", BIAS);
        members.put("meanabsoluteerror", MEANABSOLUTEERROR);
        members.put("meansquareerror", MEANSQUAREERROR);
        members.put("MAE", MAE);
        members.put("MSE", MSE);
        members.put("RMSE", RMSE);
        members.put("RMSF", RMSF);
        members.put("CorrelationCoeffient", CORRELATIONCOEFFIENT);
        members.put("R2", R2);
        members.put("standarddeviation", STANDARDDEVIATION);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * Only an exact key yields an instance; null, or padded text such as "R2 ", ends in the
     * IllegalArgumentException.
     */
    public static PeakAccuracyEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PeakAccuracyEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PeakAccuracyEnumStringType)obj;
    }
}
