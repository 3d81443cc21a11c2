/*
 * Fixes the set of predefined display names, seventeen entries with codes 0 to 16, as shared
 * objects that can be parsed from and printed back to their exact strings. Class initialization
 * runs top to bottom: each constant is constructed, then init() fills the member table from them,
 * so the table is complete before any static method can run. valueOf and enumerate read that
 * table. getType and toString read the two per-instance fields set by the private constructor.
 */
package nl.ixvodex.fews.castor.types;

public class PredefinedDisplayEnumStringType
		implements java.io.Serializable {
	public static final int VALUE_0_TYPE = 0;
	public static final PredefinedDisplayEnumStringType VALUE_0 = new PredefinedDisplayEnumStringType(
			VALUE_0_TYPE, "time series dialog");

	public static final int VALUE_1_TYPE = 1;
	public static final PredefinedDisplayEnumStringType VALUE_1 = new PredefinedDisplayEnumStringType(
			VALUE_1_TYPE, "time series lister");

	public static final int VALUE_2_TYPE = 2;
	public static final PredefinedDisplayEnumStringType VALUE_2 = new PredefinedDisplayEnumStringType(
			VALUE_2_TYPE, "tabular config files display");

	public static final int VALUE_3_TYPE = 3;
	public static final PredefinedDisplayEnumStringType VALUE_3 = new PredefinedDisplayEnumStringType(
			VALUE_3_TYPE, "plot overview");

	public static final int VALUE_4_TYPE = 4;
	public static final PredefinedDisplayEnumStringType VALUE_4 = new PredefinedDisplayEnumStringType(
			VALUE_4_TYPE, "documents");

	public static final int VALUE_5_TYPE = 5;
	public static final PredefinedDisplayEnumStringType VALUE_5 = new PredefinedDisplayEnumStringType(
			VALUE_5_TYPE, "topology tree");

	public static final int VALUE_6_TYPE = 6;
	public static final PredefinedDisplayEnumStringType VALUE_6 = new PredefinedDisplayEnumStringType(
			VALUE_6_TYPE, "topology diagram");

	public static final int VALUE_7_TYPE = 7;
	public static final PredefinedDisplayEnumStringType VALUE_7 = new PredefinedDisplayEnumStringType(
			VALUE_7_TYPE, "forecast management");

	public static final int VALUE_8_TYPE = 8;
	public static final PredefinedDisplayEnumStringType VALUE_8 = new PredefinedDisplayEnumStringType(
			VALUE_8_TYPE, "workflow navigator");

	public static final int VALUE_9_TYPE = 9;
	public static final PredefinedDisplayEnumStringType VALUE_9 = new PredefinedDisplayEnumStringType(
			VALUE_9_TYPE, "sample viewer");

	public static final int VALUE_10_TYPE = 10;
	public static final PredefinedDisplayEnumStringType VALUE_10 = new PredefinedDisplayEnumStringType(
			VALUE_10_TYPE, "attribute filter");

	public static final int VALUE_11_TYPE = 11;
	public static final PredefinedDisplayEnumStringType VALUE_11 = new PredefinedDisplayEnumStringType(
			VALUE_11_TYPE, "interval statistics");

	public static final int VALUE_12_TYPE = 12;
	public static final PredefinedDisplayEnumStringType VALUE_12 = new PredefinedDisplayEnumStringType(
			VALUE_12_TYPE, "forecast product info");

	public static final int VALUE_13_TYPE = 13;
	public static final PredefinedDisplayEnumStringType VALUE_13 = new PredefinedDisplayEnumStringType(
			VALUE_13_TYPE, "web browser");

	public static final int VALUE_14_TYPE = 14;
	public static final PredefinedDisplayEnumStringType VALUE_14 = new PredefinedDisplayEnumStringType(
			VALUE_14_TYPE, "annotation display");

	public static final int VALUE_15_TYPE = 15;
	public static final PredefinedDisplayEnumStringType VALUE_15 = new PredefinedDisplayEnumStringType(
			VALUE_15_TYPE, "what if editor");

	public static final int VALUE_16_TYPE = 16;
	public static final PredefinedDisplayEnumStringType VALUE_16 = new PredefinedDisplayEnumStringType(
			VALUE_16_TYPE, "threshold events display");

	/**
	 * Keyed by the display string, not the code. Each key equals its constant's toString(), so
	 * valueOf(VALUE_8.toString()) returns VALUE_8 itself.
	 */
	private static java.util.Hashtable _memberTable = init();
	/**
	 * Starts at -1, but the private constructor overwrites it, so each constant above carries a
	 * code between 0 and 16.
	 */
	private int type = -1;
	private String stringValue = null;

	private PredefinedDisplayEnumStringType(final int type,
			final String value) {
		this.type = type;
		stringValue = value;
	}

	/**
	 * Returns the table's values in Hashtable order, which is hash based and need not match the
	 * code order 0 to 16. Sort by getType() if an ordered list is needed.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	/**
	 * Adding a display needs a new constant and a matching put here with the same string. A
	 * constant left out of this table still exists, but valueOf cannot return it.
	 */
	private static java.util.Hashtable init() {
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("time series dialog", VALUE_0);
		members.put("time series lister", VALUE_1);
		members.put("tabular config files display", VALUE_2);
		members.put("plot overview", VALUE_3);
		members.put("documents", VALUE_4);
		members.put("topology tree", VALUE_5);
		members.put("topology diagram", VALUE_6);
		members.put("forecast management", VALUE_7);
		members.put("workflow navigator", VALUE_8);
		members.put("sample viewer", VALUE_9);
		members.put("attribute filter", VALUE_10);
		members.put("interval statistics", VALUE_11);
		members.put("forecast product info", VALUE_12);
		members.put("web browser", VALUE_13);
		members.put("annotation display", VALUE_14);
		members.put("what if editor", VALUE_15);
		members.put("threshold events display", VALUE_16);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	/**
	 * Uses the exact string, including spaces and case: "what if editor" gives VALUE_15 (code 15),
	 * while "What If Editor" throws IllegalArgumentException. A null argument skips the lookup and
	 * also throws, with the message reading 'null' is not a valid PredefinedDisplayEnumStringType.
	 */
	public static PredefinedDisplayEnumStringType valueOf(final String string) {
		java.lang.Object obj = null;
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string
					+ "' is not a valid PredefinedDisplayEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (PredefinedDisplayEnumStringType) obj;
	}
}
