/*
 * Enumerates twenty-five function keywords, from "completed" to "unreliables", as singletons with
 * codes 0 to 24 that follow the alphabetical order of their keywords. Every constant is created
 * before _memberTable, and init() then registers each under its camelCase keyword. valueOf turns
 * text into the singleton, and toString turns it back. getType returns the code, so callers can
 * switch on the matching _TYPE constants instead of comparing strings.
 */
package nl.ixvodex.fews.castor.types;

public class DescriptiveFunctionEnumStringType implements java.io.Serializable {
	/**
	 * Each _TYPE code is unique and matches its constant's position. Adding an entry needs a new
	 * code, a new constant and a matching put in init(); without the put, valueOf rejects the
	 * keyword and enumerate omits it.
	 */
	public static final int COMPLETED_TYPE = 0;
	public static final DescriptiveFunctionEnumStringType COMPLETED = 
		new DescriptiveFunctionEnumStringType
			(COMPLETED_TYPE,"completed");
	public static final int CORRECTED_TYPE = 1;
	public static final DescriptiveFunctionEnumStringType CORRECTED = 
		new DescriptiveFunctionEnumStringType
			(CORRECTED_TYPE,"corrected");
	public static final int COUNT_TYPE = 2;
	public static final DescriptiveFunctionEnumStringType COUNT = 
		new DescriptiveFunctionEnumStringType
			(COUNT_TYPE,"count");
	public static final int DOUBTFULS_TYPE = 3;
	public static final DescriptiveFunctionEnumStringType DOUBTFULS = 
		new DescriptiveFunctionEnumStringType
			(DOUBTFULS_TYPE,"doubtfuls");
	public static final int ENDTIME_TYPE = 4;
	public static final DescriptiveFunctionEnumStringType ENDTIME = 
		new DescriptiveFunctionEnumStringType
			(ENDTIME_TYPE,"endTime");
	public static final int INFO_TYPE = 5;
	public static final DescriptiveFunctionEnumStringType INFO = 
		new DescriptiveFunctionEnumStringType
			(INFO_TYPE,"info");
	public static final int INFOLOCATIONID_TYPE = 6;
	public static final DescriptiveFunctionEnumStringType INFOLOCATIONID = 
		new DescriptiveFunctionEnumStringType
			(INFOLOCATIONID_TYPE,"infoLocationId");
	public static final int INFOLOCATIONNAME_TYPE = 7;
	public static final DescriptiveFunctionEnumStringType INFOLOCATIONNAME = 
		new DescriptiveFunctionEnumStringType 
			(INFOLOCATIONNAME_TYPE,"infoLocationName");
	public static final int INFOMODULEINSTANCE_TYPE = 8;
	public static final DescriptiveFunctionEnumStringType INFOMODULEINSTANCE = 
		new DescriptiveFunctionEnumStringType
			(INFOMODULEINSTANCE_TYPE,"infoModuleinstance");
	public static final int INFOPARAMETERID_TYPE = 9;
	public static final DescriptiveFunctionEnumStringType INFOPARAMETERID = 
		new DescriptiveFunctionEnumStringType
			(INFOPARAMETERID_TYPE,"infoParameterId");
	public static final int INFOPARAMETERNAME_TYPE = 10;
	public static final DescriptiveFunctionEnumStringType INFOPARAMETERNAME = 
		new DescriptiveFunctionEnumStringType 
			(INFOPARAMETERNAME_TYPE,"infoParameterName");
	public static final int MAX_TYPE = 11;
	public static final DescriptiveFunctionEnumStringType MAX = 
		new DescriptiveFunctionEnumStringType
			(MAX_TYPE,"max");
	public static final int MEAN_TYPE = 12;
	public static final DescriptiveFunctionEnumStringType MEAN = 
		new DescriptiveFunctionEnumStringType
			(MEAN_TYPE,"mean");
	public static final int MIN_TYPE = 13;
	public static final DescriptiveFunctionEnumStringType MIN = 
		new DescriptiveFunctionEnumStringType 
			(MIN_TYPE,"min");
	public static final int MISSINGS_TYPE = 14;
	public static final DescriptiveFunctionEnumStringType MISSINGS = 
		new DescriptiveFunctionEnumStringType
			(MISSINGS_TYPE,"missings");
	public static final int MOVINGACCUMULATIONMAX_TYPE = 15;
	public static final DescriptiveFunctionEnumStringType MOVINGACCUMULATIONMAX = 
		new DescriptiveFunctionEnumStringType 
			(MOVINGACCUMULATIONMAX_TYPE,"movingAccumulationMax");
	public static final int PERCENTILE_TYPE = 16;
	public static final DescriptiveFunctionEnumStringType PERCENTILE = 
		new DescriptiveFunctionEnumStringType
			(PERCENTILE_TYPE,"percentile");
	public static final int PERCENTILEEXCEEDENCE_TYPE = 17;
	public static final DescriptiveFunctionEnumStringType PERCENTILEEXCEEDENCE = 
		new DescriptiveFunctionEnumStringType 
			(PERCENTILEEXCEEDENCE_TYPE,"percentileExceedence");
	public static final int PERCENTILENONEXCEEDENCE_TYPE = 18;
	public static final DescriptiveFunctionEnumStringType PERCENTILENONEXCEEDENCE = 
		new DescriptiveFunctionEnumStringType
			(PERCENTILENONEXCEEDENCE_TYPE,"percentileNonExceedence");
	public static final int RELIABLES_TYPE = 19;
	public static final DescriptiveFunctionEnumStringType RELIABLES = 
		new DescriptiveFunctionEnumStringType 
			(RELIABLES_TYPE,"reliables");
	public static final int STANDARDDEVIATION_TYPE = 20;
	public static final DescriptiveFunctionEnumStringType STANDARDDEVIATION = 
		new DescriptiveFunctionEnumStringType
			(STANDARDDEVIATION_TYPE,"standardDeviation");
	public static final int STARTTIME_TYPE = 21;
	public static final DescriptiveFunctionEnumStringType STARTTIME = 
		new DescriptiveFunctionEnumStringType
			(STARTTIME_TYPE,"startTime");
	public static final int SUM_TYPE = 22;
	public static final DescriptiveFunctionEnumStringType SUM = 
		new DescriptiveFunctionEnumStringType
			(SUM_TYPE,"sum");
	public static final int TIMELENGTH_TYPE = 23;
	public static final DescriptiveFunctionEnumStringType TIMELENGTH = 
		new DescriptiveFunctionEnumStringType
			(TIMELENGTH_TYPE,"timeLength");
	public static final int UNRELIABLES_TYPE = 24;
	public static final DescriptiveFunctionEnumStringType UNRELIABLES = 
		new DescriptiveFunctionEnumStringType
			(UNRELIABLES_TYPE,"unreliables");
	/**
	 * Declared after all twenty-five constants because static initializers run in source order. If
	 * it came first, init() would store null values and Hashtable.put would throw
	 * NullPointerException.
	 */
	private static java.util.Hashtable _memberTable = init();
	/**
	 * -1 is only the field default; the private constructor always overwrites it, so every
	 * instance carries a code from 0 to 24.
	 */
	private int type = -1;
	private java.lang.String stringValue = null;


	private DescriptiveFunctionEnumStringType
			(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	} 


	/**
	 * Returns the table's values in Hashtable order, which does not follow the codes, so COMPLETED
	 * need not come first.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} 


	/**
	 * Gives the int code, for example 16 for PERCENTILE, which pairs with PERCENTILE_TYPE in a
	 * switch.
	 */
	public int getType() {
		return this.type;
	} 


	/**
	 * Each key is the same string passed to the constructor, which keeps valueOf(x.toString())
	 * returning x. A mismatched key here would make one keyword unresolvable, even though toString
	 * still produced it.
	 */
	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("completed", COMPLETED);
		members.put("corrected", CORRECTED);
		members.put("count", COUNT);
		members.put("doubtfuls", DOUBTFULS);
		members.put("endTime", ENDTIME);
		members.put("info", INFO);
		members.put("infoLocationId", INFOLOCATIONID);
		members.put("infoLocationName", INFOLOCATIONNAME);
		// The key keeps the lower-case i, so valueOf needs "infoModuleinstance" exactly and
		// rejects "infoModuleInstance".
		members.put("infoModuleinstance", INFOMODULEINSTANCE);
		members.put("infoParameterId", INFOPARAMETERID);
		members.put("infoParameterName", INFOPARAMETERNAME);
		members.put("max", MAX);
		members.put("mean", MEAN);
		members.put("min", MIN);
		members.put("missings", MISSINGS);
		members.put("movingAccumulationMax", MOVINGACCUMULATIONMAX);
		members.put("percentile", PERCENTILE);
		members.put("percentileExceedence", PERCENTILEEXCEEDENCE);
		members.put("percentileNonExceedence", PERCENTILENONEXCEEDENCE);
		members.put("reliables", RELIABLES);
		members.put("standardDeviation", STANDARDDEVIATION);
		members.put("startTime", STARTTIME);
		members.put("sum", SUM);
		members.put("timeLength", TIMELENGTH);
		members.put("unreliables", UNRELIABLES);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Matching is exact and case-sensitive: "standardDeviation" returns STANDARDDEVIATION (code
	 * 20), while "standarddeviation" throws IllegalArgumentException.
	 */
	public static DescriptiveFunctionEnumStringType valueOf
			(java.lang.String string) {
		java.lang.Object obj = null;
		// Hashtable.get does not accept null, so this check routes a null argument to the same
		// error as an unknown keyword, reported as 'null'.
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + 
				"' is not a valid DescriptiveFunctionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DescriptiveFunctionEnumStringType) obj);
	} 
}
