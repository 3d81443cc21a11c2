/*
 * Lists twenty-seven named statistical function values, each a singleton pairing an int code from
 * 0 to 26 with a string, all created once when the class loads. After every constant exists, init
 * fills a Hashtable from string to instance. valueOf uses it to turn configuration text into the
 * shared instance, and toString returns the string. readResolve sends deserialized objects through
 * valueOf, so each value stays a single object and == comparison against the constants keeps
 * working. getType gives the numeric code for switch-style dispatch.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class StatisticalFunctionEnumStringType implements java.io.Serializable {

    /**
     * Codes run without gaps from 0 to 26 in declaration order. Within this class, a new value
     * needs its own unused code and a matching put in init, because valueOf and enumerate see only
     * what init adds to the table.
     */
    public static final  int CALENDARAGGREGATION_TYPE =               0;
    public static final  StatisticalFunctionEnumStringType CALENDARAGGREGATION =
                 new StatisticalFunctionEnumStringType(CALENDARAGGREGATION_TYPE,               "calendarAggregation");

    public static final  int CENTRALMOVINGAVERAGE_TYPE =              1;
    public static final  StatisticalFunctionEnumStringType CENTRALMOVINGAVERAGE =
                 new StatisticalFunctionEnumStringType(CENTRALMOVINGAVERAGE_TYPE,              "centralMovingAverage");

    /**
     * valueOf compares whole strings exactly, so configuration text must spell this value exactly
     * as "durationExceedence". Its counterpart at code 3 differs only by the "Non" infix.
     */
    public static final  int DURATIONEXCEEDENCE_TYPE =                2;
    public static final  StatisticalFunctionEnumStringType DURATIONEXCEEDENCE =
                 new StatisticalFunctionEnumStringType(DURATIONEXCEEDENCE_TYPE,                "durationExceedence");

    public static final  int DURATIONNONEXCEEDENCE_TYPE =             3;
    public static final  StatisticalFunctionEnumStringType DURATIONNONEXCEEDENCE =
                 new StatisticalFunctionEnumStringType(DURATIONNONEXCEEDENCE_TYPE,             "durationNonExceedence");

    public static final  int MOVINGAVERAGE_TYPE =                     4;
    public static final  StatisticalFunctionEnumStringType MOVINGAVERAGE =
                 new StatisticalFunctionEnumStringType(MOVINGAVERAGE_TYPE,                     "movingAverage");

    public static final  int RELATIVEAGGREGATION_TYPE =               5;
    public static final  StatisticalFunctionEnumStringType RELATIVEAGGREGATION =
                 new StatisticalFunctionEnumStringType(RELATIVEAGGREGATION_TYPE,               "relativeAggregation");

    /**
     * Code 6, the midpoint between the aggregation-style values above and the accumulation values
     * that follow. Codes carry no grouping, only position.
     */
    public static final  int CUMULATIVE_TYPE =                        6;
    public static final  StatisticalFunctionEnumStringType CUMULATIVE =
                 new StatisticalFunctionEnumStringType(CUMULATIVE_TYPE,                        "cumulative");

    public static final  int ACCUMULATIONINTERVAL_TYPE =              7;
    public static final  StatisticalFunctionEnumStringType ACCUMULATIONINTERVAL =
                 new StatisticalFunctionEnumStringType(ACCUMULATIONINTERVAL_TYPE,              "accumulationInterval");

    public static final  int ACCUMULATIONAGGREGATION_TYPE =           8;
    public static final  StatisticalFunctionEnumStringType ACCUMULATIONAGGREGATION =
                 new StatisticalFunctionEnumStringType(ACCUMULATIONAGGREGATION_TYPE,           "accumulationAggregation");

    public static final  int FREQUENCYDISTRIBUTION_TYPE =             9;
    public static final  StatisticalFunctionEnumStringType FREQUENCYDISTRIBUTION =
                 new StatisticalFunctionEnumStringType(FREQUENCYDISTRIBUTION_TYPE,             "frequencyDistribution");

    /**
     * From here the codes have two digits. They stay compile-time int constants and still work as
     * switch case labels against getType().
     */
    public static final  int GAUSSIANCURVE_TYPE =                    10;
    public static final  StatisticalFunctionEnumStringType GAUSSIANCURVE =
                 new StatisticalFunctionEnumStringType(GAUSSIANCURVE_TYPE,                     "gaussianCurve");

    public static final  int SHOWPEAKSABOVE_TYPE =                   11;
    public static final  StatisticalFunctionEnumStringType SHOWPEAKSABOVE =
                 new StatisticalFunctionEnumStringType(SHOWPEAKSABOVE_TYPE,                    "showPeaksAbove");

    /**
     * Each historical variant is a separate value with its own code, 12 here against 11 for
     * SHOWPEAKSABOVE. Nothing in this class links the two.
     */
    public static final  int HISTORICALSHOWPEAKSABOVE_TYPE =         12;
    public static final  StatisticalFunctionEnumStringType HISTORICALSHOWPEAKSABOVE =
                 new StatisticalFunctionEnumStringType(HISTORICALSHOWPEAKSABOVE_TYPE,          "historicalShowPeaksAbove");

    public static final  int SHOWLOWSBELOW_TYPE =                    13;
    public static final  StatisticalFunctionEnumStringType SHOWLOWSBELOW =
                 new StatisticalFunctionEnumStringType(SHOWLOWSBELOW_TYPE,                     "showLowsBelow");

    public static final  int HISTORICALSHOWLOWSBELOW_TYPE =          14;
    public static final  StatisticalFunctionEnumStringType HISTORICALSHOWLOWSBELOW =
                 new StatisticalFunctionEnumStringType(HISTORICALSHOWLOWSBELOW_TYPE,           "historicalShowLowsBelow");

    /**
     * SCATTERPLOT (15) and HISTORICALSCATTERPLOT (16) follow the same pairing, one code apart.
     */
    public static final  int SCATTERPLOT_TYPE =                      15;
    public static final  StatisticalFunctionEnumStringType SCATTERPLOT =
                 new StatisticalFunctionEnumStringType(SCATTERPLOT_TYPE,                       "scatterPlot");

    public static final  int HISTORICALSCATTERPLOT_TYPE =            16;
    public static final  StatisticalFunctionEnumStringType HISTORICALSCATTERPLOT =
                 new StatisticalFunctionEnumStringType(HISTORICALSCATTERPLOT_TYPE,             "historicalScatterPlot");

    public static final  int BOXPLOT_TYPE =                          17;
    public static final  StatisticalFunctionEnumStringType BOXPLOT =
                 new StatisticalFunctionEnumStringType(BOXPLOT_TYPE,                           "boxPlot");

    /**
     * This string is all lowercase, unlike most others here. valueOf("principalComponentAnalysis")
     * therefore throws; only "principalcomponentanalysis" resolves to code 18.
     */
    public static final  int PRINCIPALCOMPONENTANALYSIS_TYPE =       18;
    public static final  StatisticalFunctionEnumStringType PRINCIPALCOMPONENTANALYSIS =
                 new StatisticalFunctionEnumStringType(PRINCIPALCOMPONENTANALYSIS_TYPE,        "principalcomponentanalysis");

    /**
     * Its string starts with the code-18 string, but lookup is a whole-key Hashtable match, so the
     * two never collide and each string yields only its own instance.
     */
    public static final  int PRINCIPALCOMPONENTANALYSISJACKKNIFE_TYPE = 19;
    public static final  StatisticalFunctionEnumStringType PRINCIPALCOMPONENTANALYSISJACKKNIFE =
                 new StatisticalFunctionEnumStringType(PRINCIPALCOMPONENTANALYSISJACKKNIFE_TYPE,"principalcomponentanalysisJackKnife");

    public static final  int HISTORICALANALYSIS_TYPE =               20;
    public static final  StatisticalFunctionEnumStringType HISTORICALANALYSIS =
                 new StatisticalFunctionEnumStringType(HISTORICALANALYSIS_TYPE,                "historicalAnalysis");

    /**
     * Uses the same "Exceedence" spelling as code 2, which the lookup requires exactly.
     */
    public static final  int ENSEMBLEPERCENTILEEXCEEDENCE_TYPE =     21;
    public static final  StatisticalFunctionEnumStringType ENSEMBLEPERCENTILEEXCEEDENCE =
                 new StatisticalFunctionEnumStringType(ENSEMBLEPERCENTILEEXCEEDENCE_TYPE,      "ensemblePercentileExceedence");

    public static final  int DIFFERENCES_TYPE =                      22;
    public static final  StatisticalFunctionEnumStringType DIFFERENCES =
                 new StatisticalFunctionEnumStringType(DIFFERENCES_TYPE,                       "differences");

    public static final  int DOUBLEMASSCURVE_TYPE =                  23;
    public static final  StatisticalFunctionEnumStringType DOUBLEMASSCURVE =
                 new StatisticalFunctionEnumStringType(DOUBLEMASSCURVE_TYPE,                   "doubleMassCurve");

    public static final  int ELEVATION_TYPE =                        24;
    public static final  StatisticalFunctionEnumStringType ELEVATION =
                 new StatisticalFunctionEnumStringType(ELEVATION_TYPE,                         "elevation");

    public static final  int NORMALIZEDFLOW_TYPE =                   25;
    public static final  StatisticalFunctionEnumStringType NORMALIZEDFLOW =
                 new StatisticalFunctionEnumStringType(NORMALIZEDFLOW_TYPE,                    "normalizedFlow");

    /**
     * The last code, 26. That makes twenty-seven values, matching the twenty-seven put calls in
     * init.
     */
    public static final  int LONGTERMPERIODIC_TYPE =                 26;
    public static final  StatisticalFunctionEnumStringType LONGTERMPERIODIC =
                 new StatisticalFunctionEnumStringType(LONGTERMPERIODIC_TYPE,                  "longTermPeriodic");

    /**
     * Must stay after all twenty-seven constants, because static fields initialize in textual
     * order. Run earlier, init would put null values, which Hashtable rejects with
     * NullPointerException, and class loading would fail.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Both defaults are replaced by the constructor for every constant above. A deserialized
     * object takes its values from the stream before readResolve swaps it.
     */
    private int    type        = -1;
    private String stringValue = null;

    private StatisticalFunctionEnumStringType(int type, String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Yields all twenty-seven instances, in an order set by the Hashtable's hashing rather than by
     * code 0 to 26.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType() {
        return this.type;
    } //-- int getType() 

    /**
     * Each key must equal the string passed to the matching constructor. If the two differ,
     * valueOf(x.toString()) fails for that constant, and readResolve throws while reading a
     * serialized instance of it.
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("calendarAggregation", CALENDARAGGREGATION);
        members.put("centralMovingAverage", CENTRALMOVINGAVERAGE);
        members.put("durationExceedence", DURATIONEXCEEDENCE);
        members.put("durationNonExceedence", DURATIONNONEXCEEDENCE);
        members.put("movingAverage", MOVINGAVERAGE);
        members.put("relativeAggregation", RELATIVEAGGREGATION);
        members.put("cumulative", CUMULATIVE);
        members.put("accumulationInterval", ACCUMULATIONINTERVAL);
        members.put("accumulationAggregation", ACCUMULATIONAGGREGATION);
        members.put("frequencyDistribution", FREQUENCYDISTRIBUTION);
        members.put("gaussianCurve", GAUSSIANCURVE);
        members.put("showPeaksAbove", SHOWPEAKSABOVE);
        members.put("historicalShowPeaksAbove", HISTORICALSHOWPEAKSABOVE);
        members.put("showLowsBelow", SHOWLOWSBELOW);
        members.put("historicalShowLowsBelow", HISTORICALSHOWLOWSBELOW);
        members.put("scatterPlot", SCATTERPLOT);
        members.put("historicalScatterPlot", HISTORICALSCATTERPLOT);
        members.put("boxPlot", BOXPLOT);
        members.put("principalcomponentanalysis", PRINCIPALCOMPONENTANALYSIS);
        members.put("principalcomponentanalysisJackKnife", PRINCIPALCOMPONENTANALYSISJACKKNIFE);
        members.put("historicalAnalysis", HISTORICALANALYSIS);
        members.put("ensemblePercentileExceedence", ENSEMBLEPERCENTILEEXCEEDENCE);
        members.put("differences", DIFFERENCES);
        members.put("doubleMassCurve", DOUBLEMASSCURVE);
        members.put("elevation", ELEVATION);
        members.put("normalizedFlow", NORMALIZEDFLOW);
        members.put("longTermPeriodic", LONGTERMPERIODIC);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Returns the exact lookup key, so the output can be written to configuration and read back
     * with valueOf.
     */
    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Deserialization makes a new object. Swapping it for the table's instance with the same
     * string keeps identity checks such as value == BOXPLOT true. A string missing from the table
     * makes valueOf throw IllegalArgumentException, which aborts the read.
     */
    private java.lang.Object readResolve() {
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * Example: valueOf("boxPlot") returns BOXPLOT, whose getType() is 17. "BoxPlot", "" and null
     * throw IllegalArgumentException. The null test avoids Hashtable.get throwing
     * NullPointerException on a null key, so the message shows 'null'.
     */
    public static StatisticalFunctionEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        if (string != null) 
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid StatisticalFunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (StatisticalFunctionEnumStringType) obj;
    } //-- StatisticalFunctionEnumStringType valueOf(java.lang.String) 

}
