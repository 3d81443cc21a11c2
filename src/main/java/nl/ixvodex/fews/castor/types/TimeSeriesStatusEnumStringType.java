/*
 * Holds two status phrases, "current status" (code 0) and "remotely updated snapshot" (code 1), as
 * shared instances. init registers both in a table keyed by phrase, and valueOf parses through it.
 * toString prints the phrase and getType returns the code.
 */
package nl.ixvodex.fews.castor.types;

public class TimeSeriesStatusEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int VALUE_0_TYPE = 0;
	public static final TimeSeriesStatusEnumStringType VALUE_0 = new TimeSeriesStatusEnumStringType(VALUE_0_TYPE, "current status");
	public static final int VALUE_1_TYPE = 1;
	public static final TimeSeriesStatusEnumStringType VALUE_1 = new TimeSeriesStatusEnumStringType(VALUE_1_TYPE, "remotely updated snapshot");

	private TimeSeriesStatusEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TimeSeriesStatusEnumStringType(int, java.lang.String)

	/**
	 * Must follow the two constants so that init stores instances, not nulls, since Hashtable.put
	 * would throw on a null value.
	 */
	private static java.util.Hashtable _memberTable = init();

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("current status", VALUE_0);
		members.put("remotely updated snapshot", VALUE_1);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * For example, "current status" returns VALUE_0 with getType() 0. "current" alone, a different
	 * case, or null throws IllegalArgumentException with the input quoted in the message.
	 */
	public static TimeSeriesStatusEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TimeSeriesStatusEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeSeriesStatusEnumStringType)obj;
	} //-- TimeSeriesStatusEnumStringType valueOf(java.lang.String) 
}
