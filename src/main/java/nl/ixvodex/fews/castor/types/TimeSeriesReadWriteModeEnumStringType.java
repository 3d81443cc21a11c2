/*
 * Parses and prints six read/write mode phrases, from "add originals" through "read complete
 * forecast", each held as one shared instance with a code from 0 to 5. init puts every instance in
 * a table under its phrase at class load, and valueOf looks phrases up there. toString gives the
 * phrase back and getType the code. Because lookup keys and printed strings come from the same
 * literals, each member round-trips through valueOf and toString.
 */
package nl.ixvodex.fews.castor.types;

public class TimeSeriesReadWriteModeEnumStringType implements java.io.Serializable {
	/**
	 * These are defaults that the constructor always replaces, so no instance keeps -1 or null.
	 */
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int VALUE_0_TYPE = 0;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_0 = new TimeSeriesReadWriteModeEnumStringType(VALUE_0_TYPE, "add originals");
	public static final int VALUE_1_TYPE = 1;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_1 = new TimeSeriesReadWriteModeEnumStringType(VALUE_1_TYPE, "read originals only");
	public static final int VALUE_2_TYPE = 2;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_2 = new TimeSeriesReadWriteModeEnumStringType(VALUE_2_TYPE, "editing only visible to current task run");
	public static final int VALUE_3_TYPE = 3;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_3 = new TimeSeriesReadWriteModeEnumStringType(VALUE_3_TYPE, "editing visible to all future task runs");
	public static final int VALUE_4_TYPE = 4;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_4 = new TimeSeriesReadWriteModeEnumStringType(VALUE_4_TYPE, "read only");
	public static final int VALUE_5_TYPE = 5;
	public static final TimeSeriesReadWriteModeEnumStringType VALUE_5 = new TimeSeriesReadWriteModeEnumStringType(VALUE_5_TYPE, "read complete forecast");

	private TimeSeriesReadWriteModeEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TimeSeriesReadWriteModeEnumStringType(int, java.lang.String)

	/**
	 * Placed after the six constants on purpose. Static initialisation runs top to bottom, and
	 * init must see built instances because Hashtable does not accept null values.
	 */
	private static java.util.Hashtable _memberTable = init();

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	/**
	 * Each key repeats its constant's string exactly, so the two must be edited together.
	 */
	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("add originals", VALUE_0);
		members.put("read originals only", VALUE_1);
		members.put("editing only visible to current task run", VALUE_2);
		members.put("editing visible to all future task runs", VALUE_3);
		members.put("read only", VALUE_4);
		members.put("read complete forecast", VALUE_5);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Whole phrases are compared exactly, including spaces and case. "read only" yields VALUE_4
	 * with code 4, while "read-only" or "Read only" throws IllegalArgumentException. Null also
	 * throws, after the guard below skips the lookup.
	 */
	public static TimeSeriesReadWriteModeEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TimeSeriesReadWriteModeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeSeriesReadWriteModeEnumStringType)obj;
	} //-- TimeSeriesReadWriteModeEnumStringType valueOf(java.lang.String) 
}
