/*
 * Turns the strings "no thresholds", "all thresholds" and "two thresholds" into three shared
 * instances with codes 0, 1 and 2, and toString turns them back. init builds the
 * string-to-instance table once during class loading. valueOf looks strings up in that table, and
 * enumerate exposes its values.
 */
package nl.ixvodex.fews.castor.types;

public class ThresholdAxisScalingEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int VALUE_0_TYPE = 0;
	public static final ThresholdAxisScalingEnumStringType VALUE_0 = new ThresholdAxisScalingEnumStringType(VALUE_0_TYPE, "no thresholds");
	public static final int VALUE_1_TYPE = 1;
	public static final ThresholdAxisScalingEnumStringType VALUE_1 = new ThresholdAxisScalingEnumStringType(VALUE_1_TYPE, "all thresholds");
	public static final int VALUE_2_TYPE = 2;
	public static final ThresholdAxisScalingEnumStringType VALUE_2 = new ThresholdAxisScalingEnumStringType(VALUE_2_TYPE, "two thresholds");

	private ThresholdAxisScalingEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- ThresholdAxisScalingEnumStringType(int, java.lang.String)

	/**
	 * Declared after the constants so that init sees them already built, because static
	 * initialisers run top to bottom.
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
		members.put("no thresholds", VALUE_0);
		members.put("all thresholds", VALUE_1);
		members.put("two thresholds", VALUE_2);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Matching is exact, including spaces and case. "all thresholds" gives VALUE_1 with getType()
	 * 1, while "All thresholds" or "all  thresholds" throws IllegalArgumentException.
	 */
	public static ThresholdAxisScalingEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Guards the lookup because Hashtable.get throws on a null key, so null input ends in the
		// same IllegalArgumentException.
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid ThresholdAxisScalingEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdAxisScalingEnumStringType)obj;
	} //-- ThresholdAxisScalingEnumStringType valueOf(java.lang.String) 
}
