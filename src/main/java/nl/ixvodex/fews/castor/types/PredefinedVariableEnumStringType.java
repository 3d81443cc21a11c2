/*
 * Enumerates twenty-seven predefined variable names, from "drybulbtemp" to "typicalprofilefactor",
 * each as a single shared instance with an int code 0 to 26. Everything is set up during class
 * initialization: the constants are built in source order, then init() registers each under its
 * string in a Hashtable. After that the state is only read. valueOf turns a string into its
 * instance, toString returns the string, getType returns the code, and enumerate lists the
 * members.
 */
package nl.ixvodex.fews.castor.types;

public class PredefinedVariableEnumStringType
		implements java.io.Serializable {
	public static final int DRYBULBTEMP_TYPE = 0;
	public static final PredefinedVariableEnumStringType DRYBULBTEMP = new PredefinedVariableEnumStringType(
			DRYBULBTEMP_TYPE, "drybulbtemp");

	public static final int WETBULBTEMP_TYPE = 1;
	public static final PredefinedVariableEnumStringType WETBULBTEMP = new PredefinedVariableEnumStringType(
			WETBULBTEMP_TYPE, "wetbulbtemp");

	public static final int NETSOLARRADIATION_TYPE = 2;
	public static final PredefinedVariableEnumStringType NETSOLARRADIATION = new PredefinedVariableEnumStringType(
			NETSOLARRADIATION_TYPE, "netsolarradiation");

	public static final int WINDRUN_TYPE = 3;
	public static final PredefinedVariableEnumStringType WINDRUN = new PredefinedVariableEnumStringType(
			WINDRUN_TYPE, "windrun");

	public static final int TYPICALPROFILE_TYPE = 4;
	public static final PredefinedVariableEnumStringType TYPICALPROFILE = new PredefinedVariableEnumStringType(
			TYPICALPROFILE_TYPE, "typicalprofile");

	public static final int MEAN_TYPE = 5;
	public static final PredefinedVariableEnumStringType MEAN = new PredefinedVariableEnumStringType(
			MEAN_TYPE, "mean");

	public static final int STANDARDDEVIATION_TYPE = 6;
	public static final PredefinedVariableEnumStringType STANDARDDEVIATION = new PredefinedVariableEnumStringType(
			STANDARDDEVIATION_TYPE, "standarddeviation");

	public static final int MIN_TYPE = 7;
	public static final PredefinedVariableEnumStringType MIN = new PredefinedVariableEnumStringType(
			MIN_TYPE, "min");

	public static final int MAX_TYPE = 8;
	public static final PredefinedVariableEnumStringType MAX = new PredefinedVariableEnumStringType(
			MAX_TYPE, "max");

	public static final int UPPERPERCENTILE_TYPE = 9;
	public static final PredefinedVariableEnumStringType UPPERPERCENTILE = new PredefinedVariableEnumStringType(
			UPPERPERCENTILE_TYPE, "upperpercentile");

	public static final int LOWERPERCENTILE_TYPE = 10;
	public static final PredefinedVariableEnumStringType LOWERPERCENTILE = new PredefinedVariableEnumStringType(
			LOWERPERCENTILE_TYPE, "lowerpercentile");

	public static final int SKEWNESS_TYPE = 11;
	public static final PredefinedVariableEnumStringType SKEWNESS = new PredefinedVariableEnumStringType(
			SKEWNESS_TYPE, "skewness");

	public static final int KURTOSIS_TYPE = 12;
	public static final PredefinedVariableEnumStringType KURTOSIS = new PredefinedVariableEnumStringType(
			KURTOSIS_TYPE, "kurtosis");

	public static final int HISTOGRAM_TYPE = 13;
	public static final PredefinedVariableEnumStringType HISTOGRAM = new PredefinedVariableEnumStringType(
			HISTOGRAM_TYPE, "histogram");

	public static final int EVENTSHISTOGRAM_TYPE = 14;
	public static final PredefinedVariableEnumStringType EVENTSHISTOGRAM = new PredefinedVariableEnumStringType(
			EVENTSHISTOGRAM_TYPE, "eventshistogram");

	public static final int MOVINGAVERAGE_TYPE = 15;
	public static final PredefinedVariableEnumStringType MOVINGAVERAGE = new PredefinedVariableEnumStringType(
			MOVINGAVERAGE_TYPE, "movingaverage");

	public static final int HEADLEVEL_TYPE = 16;
	public static final PredefinedVariableEnumStringType HEADLEVEL = new PredefinedVariableEnumStringType(
			HEADLEVEL_TYPE, "headlevel");

	public static final int TAILLEVEL_TYPE = 17;
	public static final PredefinedVariableEnumStringType TAILLEVEL = new PredefinedVariableEnumStringType(
			TAILLEVEL_TYPE, "taillevel");

	public static final int PRESSURE_TYPE = 18;
	public static final PredefinedVariableEnumStringType PRESSURE = new PredefinedVariableEnumStringType(
			PRESSURE_TYPE, "pressure");

	public static final int SURFACETEMPVERTICAL_TYPE = 19;
	/**
	 * This and the next three names are mixed case, unlike the entries above. valueOf matches case
	 * exactly, so "surfacetempvertical" is rejected.
	 */
	public static final PredefinedVariableEnumStringType SURFACETEMPVERTICAL = new PredefinedVariableEnumStringType(
			SURFACETEMPVERTICAL_TYPE, "surfaceTempVertical");

	public static final int SURFACETEMPHORIZONTAL_TYPE = 20;
	public static final PredefinedVariableEnumStringType SURFACETEMPHORIZONTAL = new PredefinedVariableEnumStringType(
			SURFACETEMPHORIZONTAL_TYPE, "surfaceTempHorizontal");

	public static final int SOILTEMPERATURE_TYPE = 21;
	public static final PredefinedVariableEnumStringType SOILTEMPERATURE = new PredefinedVariableEnumStringType(
			SOILTEMPERATURE_TYPE, "soilTemperature");

	public static final int SOILMOISTURE_TYPE = 22;
	public static final PredefinedVariableEnumStringType SOILMOISTURE = new PredefinedVariableEnumStringType(
			SOILMOISTURE_TYPE, "soilMoisture");

	public static final int INDEX_TYPE = 23;
	public static final PredefinedVariableEnumStringType INDEX = new PredefinedVariableEnumStringType(
			INDEX_TYPE, "index");

	public static final int ANY_TYPE = 24;
	/**
	 * "any" is an ordinary member with code 24. Nothing in this class treats it as a wildcard, so
	 * valueOf("any") just returns this instance.
	 */
	public static final PredefinedVariableEnumStringType ANY = new PredefinedVariableEnumStringType(
			ANY_TYPE, "any");

	public static final int TYPICALGRIDPROFILE_TYPE = 25;
	public static final PredefinedVariableEnumStringType TYPICALGRIDPROFILE = new PredefinedVariableEnumStringType(
			TYPICALGRIDPROFILE_TYPE, "typicalgridprofile");

	public static final int TYPICALPROFILEFACTOR_TYPE = 26;
	public static final PredefinedVariableEnumStringType TYPICALPROFILEFACTOR = new PredefinedVariableEnumStringType(
			TYPICALPROFILEFACTOR_TYPE, "typicalprofilefactor");

	/**
	 * Initialized after all twenty-seven constants, as static initialization order requires. If
	 * this line came first, init() would read the constants while still null, and Hashtable.put
	 * would throw NullPointerException, aborting class initialization.
	 */
	private static java.util.Hashtable _memberTable = init();
	/**
	 * -1 is only a default: each constant above is built through the private constructor, which
	 * sets a code from 0 to 26.
	 */
	private int type = -1;
	private String stringValue = null;

	/**
	 * Private, so callers obtain instances only through the constants or valueOf, and both hand
	 * back those same objects.
	 */
	private PredefinedVariableEnumStringType(final int type,
			final String value) {
		this.type = type;
		stringValue = value;
	}

	/**
	 * Enumeration order comes from the Hashtable's hashing, not from the codes, so callers must
	 * not assume "drybulbtemp" comes first.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	/**
	 * Each key must equal the string passed to the matching constant's constructor, otherwise
	 * valueOf(x.toString()) would not return x. A duplicate key would replace the earlier entry
	 * and leave one constant unreachable by name.
	 */
	private static java.util.Hashtable init() {
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("drybulbtemp", DRYBULBTEMP);
		members.put("wetbulbtemp", WETBULBTEMP);
		members.put("netsolarradiation", NETSOLARRADIATION);
		members.put("windrun", WINDRUN);
		members.put("typicalprofile", TYPICALPROFILE);
		members.put("mean", MEAN);
		members.put("standarddeviation", STANDARDDEVIATION);
		members.put("min", MIN);
		members.put("max", MAX);
		members.put("upperpercentile", UPPERPERCENTILE);
		members.put("lowerpercentile", LOWERPERCENTILE);
		members.put("skewness", SKEWNESS);
		members.put("kurtosis", KURTOSIS);
		members.put("histogram", HISTOGRAM);
		members.put("eventshistogram", EVENTSHISTOGRAM);
		members.put("movingaverage", MOVINGAVERAGE);
		members.put("headlevel", HEADLEVEL);
		members.put("taillevel", TAILLEVEL);
		members.put("pressure", PRESSURE);
		members.put("surfaceTempVertical", SURFACETEMPVERTICAL);
		members.put("surfaceTempHorizontal", SURFACETEMPHORIZONTAL);
		members.put("soilTemperature", SOILTEMPERATURE);
		members.put("soilMoisture", SOILMOISTURE);
		members.put("index", INDEX);
		members.put("any", ANY);
		members.put("typicalgridprofile", TYPICALGRIDPROFILE);
		members.put("typicalprofilefactor", TYPICALPROFILEFACTOR);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	/**
	 * For example, valueOf("movingaverage") finds MOVINGAVERAGE, whose getType() is 15 and
	 * toString() is "movingaverage". An unknown string leaves obj null and throws
	 * IllegalArgumentException quoting the input, so this method never returns null.
	 */
	public static PredefinedVariableEnumStringType valueOf(final String string) {
		java.lang.Object obj = null;
		// Needed because Hashtable.get(null) throws NullPointerException. Skipping the lookup
		// turns a null input into the same IllegalArgumentException as an unknown name.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string
					+ "' is not a valid PredefinedVariableEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (PredefinedVariableEnumStringType) obj;
	}
}
