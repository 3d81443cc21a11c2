/*
 * Defines a fixed set of fourteen named statistical function values, each pairing an int code from
 * 0 to 13 with the string that identifies it in text. The instances are built once in static
 * fields. A static hashtable keyed by those strings lets valueOf turn text back into the matching
 * instance, while toString and getType give the string and the code. enumerate hands out the same
 * table's values, so the table must be filled before any of these static methods is used.
 */
package nl.ixvodex.fews.castor.types;

/**
 * The various statistical functions
 */
public class StatisticalFunctionsEnumStringType implements java.io.Serializable {
    /**
     * Private, so the class itself creates only the constants below. The constructor body assigns
     * both fields after their -1 and null initializers have already run, so neither default is
     * seen on a constant.
     */
    private StatisticalFunctionsEnumStringType(int type, java.lang.String stringValue)
    {
        this.type = type;
        this.stringValue = stringValue;
    }
    /**
     * The int codes in this class run 0 to 13 without gaps. They are separate from the codes in
     * the statistics type of the same package, where SUM is 3 and MEAN is 2 rather than 2 and 4.
     */
    public static final int MAX_TYPE = 0;
    
    /**
     * maximum
     */
    public static final StatisticalFunctionsEnumStringType MAX = new StatisticalFunctionsEnumStringType(MAX_TYPE, "max");
    public static final int MIN_TYPE = 1;
    
    /**
     * minimum
     */
    public static final StatisticalFunctionsEnumStringType MIN = new StatisticalFunctionsEnumStringType(MIN_TYPE, "min");
    public static final int SUM_TYPE = 2;
    
    /**
     * sum
     */
    public static final StatisticalFunctionsEnumStringType SUM = new StatisticalFunctionsEnumStringType(SUM_TYPE, "sum");
    public static final int COUNT_TYPE = 3;
    
    /**
     * count
     */
    public static final StatisticalFunctionsEnumStringType COUNT = new StatisticalFunctionsEnumStringType(COUNT_TYPE, "count");
    public static final int MEAN_TYPE = 4;
    
    /**
     * arithmetic mean
     */
    public static final StatisticalFunctionsEnumStringType MEAN = new StatisticalFunctionsEnumStringType(MEAN_TYPE, "mean");
    public static final int MEDIAN_TYPE = 5;
    
    /**
     * median
     */
    public static final StatisticalFunctionsEnumStringType MEDIAN = new StatisticalFunctionsEnumStringType(MEDIAN_TYPE, "median");
    public static final int STANDARDDEVIATION_TYPE = 6;
    
    /**
     * standard deviation
     */
    public static final StatisticalFunctionsEnumStringType STANDARDDEVIATION = new StatisticalFunctionsEnumStringType(STANDARDDEVIATION_TYPE, "standardDeviation");
    public static final int PERCENTILEEXCEEDENCE_TYPE = 7;
    
    /**
     * percentile of exceedence
     */
    public static final StatisticalFunctionsEnumStringType PERCENTILEEXCEEDENCE = new StatisticalFunctionsEnumStringType(PERCENTILEEXCEEDENCE_TYPE, "percentileExceedence");
    public static final int PERCENTILENONEXCEEDENCE_TYPE = 8;
    
    /**
     * percentile of non-exceedence
     */
    public static final StatisticalFunctionsEnumStringType PERCENTILENONEXCEEDENCE = new StatisticalFunctionsEnumStringType(PERCENTILENONEXCEEDENCE_TYPE, "percentileNonExceedence");
    public static final int QUARTILE_TYPE = 9;
    
    /**
     * quartile
     */
    public static final StatisticalFunctionsEnumStringType QUARTILE = new StatisticalFunctionsEnumStringType(QUARTILE_TYPE, "quartile");
    public static final int SKEWNESS_TYPE = 10;
    
    /**
     * skewness
     */
    public static final StatisticalFunctionsEnumStringType SKEWNESS = new StatisticalFunctionsEnumStringType(SKEWNESS_TYPE, "skewness");
    public static final int KURTOSIS_TYPE = 11;
    
    /**
     * kurtosis
     */
    public static final StatisticalFunctionsEnumStringType KURTOSIS = new StatisticalFunctionsEnumStringType(KURTOSIS_TYPE, "kurtosis");
    public static final int VARIANCE_TYPE = 12;
    
    /**
     * variance
     */
    public static final StatisticalFunctionsEnumStringType VARIANCE = new StatisticalFunctionsEnumStringType(VARIANCE_TYPE, "variance");
    public static final int RSQUARED_TYPE = 13;
    
    /**
     * rsquared
     */
    public static final StatisticalFunctionsEnumStringType RSQUARED = new StatisticalFunctionsEnumStringType(RSQUARED_TYPE, "rsquared");    private int type = -1;
    /**
     * Text form returned by toString. It must equal the key used for the same constant in init, or
     * valueOf(x.toString()) would not give the constant back.
     */
    private java.lang.String stringValue = null;
    /**
     * Declared after all constants because static initialization runs in source order, so the
     * constants already exist when init runs. Moved above them, init would pass null values, and
     * Hashtable.put would throw NullPointerException during class loading.
     */
    private static java.util.Hashtable _memberTable = init();
    /**
     * Returns the int code set by the constructor, for example 5 for MEDIAN.
     */
    public int getType()
    {
        return type;
    }
    /**
     * Builds the lookup from string to constant. Each key repeats the string given to that
     * constant's constructor, and a repeated key would silently replace the earlier entry.
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("max", MAX);
        members.put("min", MIN);
        members.put("sum", SUM);
        members.put("count", COUNT);
        members.put("mean", MEAN);
        members.put("median", MEDIAN);
        members.put("standardDeviation", STANDARDDEVIATION);
        members.put("percentileExceedence", PERCENTILEEXCEEDENCE);
        members.put("percentileNonExceedence", PERCENTILENONEXCEEDENCE);
        members.put("quartile", QUARTILE);
        members.put("skewness", SKEWNESS);
        members.put("kurtosis", KURTOSIS);
        members.put("variance", VARIANCE);
        members.put("rsquared", RSQUARED);        return members;
    }

    public java.lang.String toString()
    {
        return stringValue;
    }

    public static nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Hashtable.get throws NullPointerException on a null key, so this guard lets a null
        // argument fall through to the IllegalArgumentException below instead.
        if (string != null) obj = _memberTable.get(string);
        // Lookup is an exact, case-sensitive match: "median" returns MEDIAN with code 5, while
        // "Median" finds nothing and lands here. The message quotes the input as given.
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid StatisticalFunctionsEnumStringType";
            throw new java.lang.IllegalArgumentException(err);
        }
        return (StatisticalFunctionsEnumStringType) obj;
    }
    /**
     * Returns an enumeration of all possible instances of
     * StatisticalFunctionsEnumStringType
     */
    public static java.util.Enumeration enumerate()
    {
        // Values come in the hashtable's own order, not in declaration or code order, so callers
        // needing code order must sort by getType.
        return _memberTable.elements();
    }
    
} //-- StatisticalFunctionsEnumStringType
