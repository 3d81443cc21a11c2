/*
 * Represents six predefined table or view names such as "TimeSeries" and "Samples" as shared
 * instances with codes 0 to 5. valueOf parses them from strings and toString prints them back. The
 * instances and the lookup table are created once during class initialization, constants first,
 * and are only read afterwards.
 */
package nl.ixvodex.fews.castor.types;

public class PredefinedTableOrViewNameStringType
		implements java.io.Serializable {
	public static final int TIMESERIES_TYPE = 0;
	public static final PredefinedTableOrViewNameStringType TIMESERIES = new PredefinedTableOrViewNameStringType(
			TIMESERIES_TYPE, "TimeSeries");

	public static final int SAMPLES_TYPE = 1;
	public static final PredefinedTableOrViewNameStringType SAMPLES = new PredefinedTableOrViewNameStringType(
			SAMPLES_TYPE, "Samples");

	public static final int WARMSTATES_TYPE = 2;
	public static final PredefinedTableOrViewNameStringType WARMSTATES = new PredefinedTableOrViewNameStringType(
			WARMSTATES_TYPE, "WarmStates");

	public static final int THRESHOLDEVENTS_TYPE = 3;
	public static final PredefinedTableOrViewNameStringType THRESHOLDEVENTS = new PredefinedTableOrViewNameStringType(
			THRESHOLDEVENTS_TYPE, "ThresholdEvents");

	public static final int MODULEINSTANCECONFIGS_TYPE = 4;
	public static final PredefinedTableOrViewNameStringType MODULEINSTANCECONFIGS = new PredefinedTableOrViewNameStringType(
			MODULEINSTANCECONFIGS_TYPE, "ModuleInstanceConfigs");

	public static final int MODULEINSTANCEDATASETS_TYPE = 5;
	public static final PredefinedTableOrViewNameStringType MODULEINSTANCEDATASETS = new PredefinedTableOrViewNameStringType(
			MODULEINSTANCEDATASETS_TYPE, "ModuleInstanceDataSets");

	/**
	 * Must be declared after the six constants: static initializers run in source order. An
	 * earlier position would hand null values to Hashtable.put, which throws NullPointerException.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private String stringValue = null;

	private PredefinedTableOrViewNameStringType(final int type,
			final String value) {
		this.type = type;
		stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	/**
	 * Returns the int code passed at construction, for example 3 for THRESHOLDEVENTS. It matches
	 * the corresponding *_TYPE constant, so callers can switch on it.
	 */
	public int getType() {
		return type;
	}

	private static java.util.Hashtable init() {
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("TimeSeries", TIMESERIES);
		members.put("Samples", SAMPLES);
		members.put("WarmStates", WARMSTATES);
		members.put("ThresholdEvents", THRESHOLDEVENTS);
		members.put("ModuleInstanceConfigs", MODULEINSTANCECONFIGS);
		members.put("ModuleInstanceDataSets", MODULEINSTANCEDATASETS);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	/**
	 * Matching is exact and case sensitive: "ModuleInstanceDataSets" yields MODULEINSTANCEDATASETS
	 * with code 5, while "ModuleInstanceDatasets" throws IllegalArgumentException. Null also
	 * throws rather than returning null.
	 */
	public static PredefinedTableOrViewNameStringType valueOf(
			final String string) {
		java.lang.Object obj = null;
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string
					+ "' is not a valid PredefinedTableOrViewNameStringType";
			throw new IllegalArgumentException(err);
		}
		return (PredefinedTableOrViewNameStringType) obj;
	}
}
