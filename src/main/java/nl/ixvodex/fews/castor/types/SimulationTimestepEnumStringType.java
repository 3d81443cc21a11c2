/*
 * Defines three simulation timestep kinds as shared instances, each pairing an int code with a
 * lowercase name. valueOf maps a name to its instance through a table built when the class loads.
 * enumerate walks that table, and a Hashtable does not fix its order.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

@SuppressWarnings("all")
public class SimulationTimestepEnumStringType implements java.io.Serializable {
	public static final int MONTH_TYPE = 0;
	public static final SimulationTimestepEnumStringType MONTH =
		new SimulationTimestepEnumStringType(0, "month");
		
	public static final int HALFMONTH_TYPE = 1;
	public static final SimulationTimestepEnumStringType HALFMONTH =
		new SimulationTimestepEnumStringType(1, "halfmonth");

	public static final int DECADE_TYPE = 2;
	public static final SimulationTimestepEnumStringType DECADE =
		new SimulationTimestepEnumStringType(2, "decade");

	/**
	 * Declared after the constants so init sees them already set, since Hashtable.put would throw
	 * on a null value.
	 */
	private static java.util.Hashtable _memberTable = init();
	
	private int type = -1;
	
	private String stringValue = null;

	private SimulationTimestepEnumStringType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	private static java.util.Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("month", MONTH);
		members.put("halfmonth", HALFMONTH);
		members.put("decade", DECADE);
		return members;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	/**
	 * Matching is case-sensitive, so "month" resolves and "MONTH" does not, and a null or unknown
	 * name throws IllegalArgumentException with the text quoted.
	 */
	public static SimulationTimestepEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string
				+ "' is not a valid SimulationTimestepEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (SimulationTimestepEnumStringType) obj;
	}

}
