/*
 * Names the seven predefined activities by their exact display strings, each bound to one shared
 * instance and an int code 0 to 6. The instances are created once during class initialization and
 * registered in a Hashtable keyed by the same strings. After that the table is only read: valueOf
 * looks a string up, enumerate walks the table, and getType and toString report the code and the
 * string.
 */
package nl.ixvodex.fews.castor.types;

public class PredefinedActivity
		implements java.io.Serializable {
	public static final int VALUE_0_TYPE = 0;
	public static final PredefinedActivity VALUE_0 = new PredefinedActivity(
			VALUE_0_TYPE, "threshold event crossing");

	public static final int VALUE_1_TYPE = 1;
	public static final PredefinedActivity VALUE_1 = new PredefinedActivity(
			VALUE_1_TYPE, "compact cache files");

	public static final int VALUE_2_TYPE = 2;
	public static final PredefinedActivity VALUE_2 = new PredefinedActivity(
			VALUE_2_TYPE, "validate cache files");

	public static final int VALUE_3_TYPE = 3;
	public static final PredefinedActivity VALUE_3 = new PredefinedActivity(
			VALUE_3_TYPE, "repair and defrag local data store");

	public static final int VALUE_4_TYPE = 4;
	public static final PredefinedActivity VALUE_4 = new PredefinedActivity(
			VALUE_4_TYPE, "time series status snap shot update");

	public static final int VALUE_5_TYPE = 5;
	public static final PredefinedActivity VALUE_5 = new PredefinedActivity(
			VALUE_5_TYPE, "import status checker");

	public static final int VALUE_6_TYPE = 6;
	public static final PredefinedActivity VALUE_6 = new PredefinedActivity(
			VALUE_6_TYPE, "revalidation module");

	/**
	 * Static fields initialize in declaration order, so keeping this after the constants means
	 * every put receives a built instance rather than null.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private String stringValue = null;

	private PredefinedActivity(final int type,
			final String value) {
		this.type = type;
		stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	private static java.util.Hashtable init() {
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("threshold event crossing", VALUE_0);
		members.put("compact cache files", VALUE_1);
		members.put("validate cache files", VALUE_2);
		members.put("repair and defrag local data store", VALUE_3);
		members.put("time series status snap shot update", VALUE_4);
		members.put("import status checker", VALUE_5);
		members.put("revalidation module", VALUE_6);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	/**
	 * Lookup is exact and case sensitive, and spaces count: valueOf("compact cache files") returns
	 * VALUE_1 with getType() 1. "Compact cache files" or null throws IllegalArgumentException.
	 */
	public static PredefinedActivity valueOf(final String string) {
		java.lang.Object obj = null;
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid PredefinedActivity";
			throw new IllegalArgumentException(err);
		}
		return (PredefinedActivity) obj;
	}
}
