/*
 * Maps fifteen accuracy-measure strings to shared instances with codes 0 to 14, and back. The
 * constants are created first, init files each under its exact string in _memberTable, and valueOf
 * resolves input through that table while toString and getType read the instance fields. Pairs
 * such as "meanabsoluteerror" and "MAE" are separate entries, and getType tells them apart (1
 * versus 3). Declaring the table after the constants is required, because static initialization
 * runs in textual order and Hashtable rejects null values.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * The private constructor keeps other classes from creating instances with new, so the fifteen
 * constants are the values this class makes.
 */
public class LeadTimeAccuracyEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * bias
     */
    public static final int BIAS_TYPE = 0;

    /**
     * bias
     */
    public static final LeadTimeAccuracyEnumStringType BIAS = new LeadTimeAccuracyEnumStringType(BIAS_TYPE, "bias");

    /**
     * meanabsoluteerror
     */
    public static final int MEANABSOLUTEERROR_TYPE = 1;

    /**
     * meanabsoluteerror
     */
    public static final LeadTimeAccuracyEnumStringType MEANABSOLUTEERROR = new LeadTimeAccuracyEnumStringType(MEANABSOLUTEERROR_TYPE, "meanabsoluteerror");

    /**
     * meansquareerror
     */
    public static final int MEANSQUAREERROR_TYPE = 2;

    /**
     * meansquareerror
     */
    public static final LeadTimeAccuracyEnumStringType MEANSQUAREERROR = new LeadTimeAccuracyEnumStringType(MEANSQUAREERROR_TYPE, "meansquareerror");

    /**
     * MAE
     */
    public static final int MAE_TYPE = 3;

    /**
     * MAE
     */
    public static final LeadTimeAccuracyEnumStringType MAE = new LeadTimeAccuracyEnumStringType(MAE_TYPE, "MAE");

    /**
     * MSE
     */
    public static final int MSE_TYPE = 4;

    /**
     * MSE
     */
    public static final LeadTimeAccuracyEnumStringType MSE = new LeadTimeAccuracyEnumStringType(MSE_TYPE, "MSE");

    /**
     * RMSE
     */
    public static final int RMSE_TYPE = 5;

    /**
     * RMSE
     */
    public static final LeadTimeAccuracyEnumStringType RMSE = new LeadTimeAccuracyEnumStringType(RMSE_TYPE, "RMSE");

    /**
     * RMSF
     */
    public static final int RMSF_TYPE = 6;

    /**
     * RMSF
     */
    public static final LeadTimeAccuracyEnumStringType RMSF = new LeadTimeAccuracyEnumStringType(RMSF_TYPE, "RMSF");

    /**
     * CorrelationCoeffient
     */
    public static final int CORRELATIONCOEFFIENT_TYPE = 7;

    /**
     * CorrelationCoeffient
     */
    public static final LeadTimeAccuracyEnumStringType CORRELATIONCOEFFIENT = new LeadTimeAccuracyEnumStringType(CORRELATIONCOEFFIENT_TYPE, "CorrelationCoeffient");

    /**
     * R2
     */
    public static final int R2_TYPE = 8;

    /**
     * R2
     */
    public static final LeadTimeAccuracyEnumStringType R2 = new LeadTimeAccuracyEnumStringType(R2_TYPE, "R2");

    /**
     * OverPredictionRate
     */
    public static final int OVERPREDICTIONRATE_TYPE = 9;

    /**
     * OverPredictionRate
     */
    public static final LeadTimeAccuracyEnumStringType OVERPREDICTIONRATE = new LeadTimeAccuracyEnumStringType(OVERPREDICTIONRATE_TYPE, "OverPredictionRate");

    /**
     * UnderPredictionRate
     */
    public static final int UNDERPREDICTIONRATE_TYPE = 10;

    /**
     * UnderPredictionRate
     */
    public static final LeadTimeAccuracyEnumStringType UNDERPREDICTIONRATE = new LeadTimeAccuracyEnumStringType(UNDERPREDICTIONRATE_TYPE, "UnderPredictionRate");

    /**
     * BrierScore
     */
    public static final int BRIERSCORE_TYPE = 11;

    /**
     * BrierScore
     */
    public static final LeadTimeAccuracyEnumStringType BRIERSCORE = new LeadTimeAccuracyEnumStringType(BRIERSCORE_TYPE, "BrierScore");

    /**
     * RPS
     */
    public static final int RPS_TYPE = 12;

    /**
     * RPS
     */
    public static final LeadTimeAccuracyEnumStringType RPS = new LeadTimeAccuracyEnumStringType(RPS_TYPE, "RPS");

    /**
     * RankedProbabilityScore
     */
    public static final int RANKEDPROBABILITYSCORE_TYPE = 13;

    /**
     * RankedProbabilityScore
     */
    public static final LeadTimeAccuracyEnumStringType RANKEDPROBABILITYSCORE = new LeadTimeAccuracyEnumStringType(RANKEDPROBABILITYSCORE_TYPE, "RankedProbabilityScore");

    /**
     * standard deviation
     */
    public static final int STANDARDDEVIATION_TYPE = 14;

    /**
     * standarddeviation
     */
    public static final LeadTimeAccuracyEnumStringType STANDARDDEVIATION = new LeadTimeAccuracyEnumStringType(STANDARDDEVIATION_TYPE, "standarddeviation");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LeadTimeAccuracyEnumStringType(int type, String value) {
        // After this call the field initializers set type to -1 and stringValue to null, and the
        // two assignments below then replace both.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LeadTimeAccuracyEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumeration
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Values come back in the hash order of their keys, so the sequence does not follow the
        // codes 0 to 14.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this LeadTimeAccuracyEnumStringType
     */
    public int getType(
    ) {
        // Returns the construction code, for example 14 for STANDARDDEVIATION, equal to
        // STANDARDDEVIATION_TYPE.
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     */
    private static java.util.Hashtable init(
    ) {
        // Each key must equal its constant's constructor string, because toString hands that
        // string out and valueOf looks it up here.
        Hashtable members = new Hashtable();
        members.put("bias", BIAS);
        members.put("meanabsoluteerror", MEANABSOLUTEERROR);
        members.put("meansquareerror", MEANSQUAREERROR);
        members.put("MAE", MAE);
        members.put("MSE", MSE);
        members.put("RMSE", RMSE);
        members.put("RMSF", RMSF);
        // This key is matched letter for letter as "CorrelationCoeffient"; any other spelling is
        // rejected by valueOf.
        members.put("CorrelationCoeffient", CORRELATIONCOEFFIENT);
        members.put("R2", R2);
        members.put("OverPredictionRate", OVERPREDICTIONRATE);
        members.put("UnderPredictionRate", UNDERPREDICTIONRATE);
        members.put("BrierScore", BRIERSCORE);
        members.put("RPS", RPS);
        members.put("RankedProbabilityScore", RANKEDPROBABILITYSCORE);
        // The key has no space, so valueOf("standarddeviation") returns STANDARDDEVIATION while
        // "standard deviation", as worded in the javadoc of STANDARDDEVIATION_TYPE, throws.
        members.put("standarddeviation", STANDARDDEVIATION);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * LeadTimeAccuracyEnumStringType
     */
    @Override
    public String toString(
    ) {
        // Returns the table key, for example "RMSE" for RMSE, so writing the value out and reading
        // it back through valueOf returns the same instance.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType valueOf(
            java.lang.String string) {
        LeadTimeAccuracyEnumStringType enumStringType = null;
        // Hashtable.get throws NullPointerException on a null key, so null skips the lookup and is
        // rejected below with IllegalArgumentException.
        if (string != null) {
            // Matching is case-sensitive: "MAE" gives MAE with code 3 and "R2" gives R2 with code
            // 8, while "mae" gives null.
            enumStringType = (LeadTimeAccuracyEnumStringType) _memberTable.get(string);
        }
        if (enumStringType == null) {
            // For null input the message shows 'null', since concatenation renders a null
            // reference as that text.
            String err = "'" + string + "' is not a valid LeadTimeAccuracyEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType valueOf(java.lang.String) 


      //-----------/
     //- Members -/
    //-----------/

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


}
