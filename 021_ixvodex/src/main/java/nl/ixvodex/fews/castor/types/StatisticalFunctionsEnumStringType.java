/*
 * Maps each of fourteen statistical function names, such as "max" or "standardDeviation", to one
 * shared instance that holds an int code from 0 to 13 and the name itself. Class initialization
 * creates the constants first, and init() then copies them into a static Hashtable keyed by name.
 * valueOf reads that table to turn text back into an instance, and enumerate returns its values.
 * toString returns the same name used as the key, so valueOf(x.toString()) gives back x for every
 * constant.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The raw Hashtable stores its values as Object, which is why valueOf casts the lookup result and
 * the rawtypes and unchecked warnings are suppressed.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class StatisticalFunctionsEnumStringType implements Serializable {

	// The codes run from 0 to 13 without gaps, one per constant, and are what getType returns;
	// give a new constant an unused code so no two names share one.
	public static final int MAX_TYPE = 0;
	public static final StatisticalFunctionsEnumStringType MAX = new StatisticalFunctionsEnumStringType(MAX_TYPE, "max");

	public static final int MIN_TYPE = 1;
	public static final StatisticalFunctionsEnumStringType MIN = new StatisticalFunctionsEnumStringType(MIN_TYPE, "min");

	public static final int SUM_TYPE = 2;
	public static final StatisticalFunctionsEnumStringType SUM = new StatisticalFunctionsEnumStringType(SUM_TYPE, "sum");

	public static final int COUNT_TYPE = 3;
	public static final StatisticalFunctionsEnumStringType COUNT = new StatisticalFunctionsEnumStringType(COUNT_TYPE, "count");

	public static final int MEAN_TYPE = 4;
	public static final StatisticalFunctionsEnumStringType MEAN = new StatisticalFunctionsEnumStringType(MEAN_TYPE, "mean");

	public static final int MEDIAN_TYPE = 5;
	public static final StatisticalFunctionsEnumStringType MEDIAN = new StatisticalFunctionsEnumStringType(MEDIAN_TYPE, "median");

	public static final int STANDARDDEVIATION_TYPE = 6;
	public static final StatisticalFunctionsEnumStringType STANDARDDEVIATION = new StatisticalFunctionsEnumStringType(STANDARDDEVIATION_TYPE, "standardDeviation");

	public static final int PERCENTILEEXCEEDENCE_TYPE = 7;
	public static final StatisticalFunctionsEnumStringType PERCENTILEEXCEEDENCE = new StatisticalFunctionsEnumStringType(PERCENTILEEXCEEDENCE_TYPE, "percentileExceedence");

	public static final int PERCENTILENONEXCEEDENCE_TYPE = 8;
	public static final StatisticalFunctionsEnumStringType PERCENTILENONEXCEEDENCE = new StatisticalFunctionsEnumStringType(PERCENTILENONEXCEEDENCE_TYPE, "percentileNonExceedence");

	public static final int QUARTILE_TYPE = 9;
	public static final StatisticalFunctionsEnumStringType QUARTILE = new StatisticalFunctionsEnumStringType(QUARTILE_TYPE, "quartile");

	public static final int SKEWNESS_TYPE = 10;
	public static final StatisticalFunctionsEnumStringType SKEWNESS = new StatisticalFunctionsEnumStringType(SKEWNESS_TYPE, "skewness");

	public static final int KURTOSIS_TYPE = 11;
	public static final StatisticalFunctionsEnumStringType KURTOSIS = new StatisticalFunctionsEnumStringType(KURTOSIS_TYPE, "kurtosis");

	public static final int VARIANCE_TYPE = 12;
	public static final StatisticalFunctionsEnumStringType VARIANCE = new StatisticalFunctionsEnumStringType(VARIANCE_TYPE, "variance");

	public static final int RSQUARED_TYPE = 13;
	// These constants must stay declared above _memberTable, because static fields initialize in
	// source order. If the table came first, init() would pass null values to Hashtable.put, which
	// throws NullPointerException during class initialization.
	public static final StatisticalFunctionsEnumStringType RSQUARED = new StatisticalFunctionsEnumStringType(RSQUARED_TYPE, "rsquared");

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _memberTable
	 */
	private static Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private StatisticalFunctionsEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 *
	 * @return an Enumeration over all possible elements of this
	 *         enumeration
	 */
	public static Enumeration enumerate() {
		// Elements come back in the Hashtable's internal order, not in code order, so MAX is not
		// guaranteed to come first; sort by getType if order matters.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 *
	 * @return the type of this StatisticalFunctionsEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// Each key must match its constant's constructor string letter for letter, or
		// valueOf(x.toString()) throws for that constant. A new constant needs its own put here,
		// or valueOf and enumerate will not see it.
		Hashtable members = new Hashtable();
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
		members.put("rsquared", RSQUARED);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         StatisticalFunctionsEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the StatisticalFunctionsEnumStringType corresponding to
	 *         the given String
	 */
	public static StatisticalFunctionsEnumStringType valueOf(String string) {
		Object obj = null;
		// The null check is needed because Hashtable.get throws NullPointerException on a null
		// key. A null argument instead reaches the exception below, reported as 'null'.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		// Lookup is exact and case-sensitive: "standardDeviation" returns STANDARDDEVIATION, while
		// "standarddeviation" or "rSquared" land here and throw IllegalArgumentException.
		if (obj == null) {
			String err = "'" + string + "' is not a valid StatisticalFunctionsEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (StatisticalFunctionsEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType valueOf(java.lang.String) 

}
