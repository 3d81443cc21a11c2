/*
 * Maps the two strings "CAP-AU" and "CAP-EA" to VALUE_0 and VALUE_1 with codes 0 and 1, and
 * toString returns the string unchanged. Lookup runs through a table that init builds once from
 * the constants, so only these two values can be parsed.
 */
package nl.ixvodex.fews.castor.types;

public class ThresholdExportTypeEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int VALUE_0_TYPE = 0;
	public static final ThresholdExportTypeEnumStringType VALUE_0 = new ThresholdExportTypeEnumStringType(VALUE_0_TYPE, "CAP-AU");
	public static final int VALUE_1_TYPE = 1;
	public static final ThresholdExportTypeEnumStringType VALUE_1 = new ThresholdExportTypeEnumStringType(VALUE_1_TYPE, "CAP-EA");

	private ThresholdExportTypeEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- ThresholdExportTypeEnumStringType(int, java.lang.String)

	/**
	 * Built after the constants above exist. Placed earlier, init would put null values and
	 * Hashtable would throw.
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
		members.put("CAP-AU", VALUE_0);
		members.put("CAP-EA", VALUE_1);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Returns the shared constant, never a new object. For example, "CAP-EA" yields VALUE_1, while
	 * "cap-ea" throws IllegalArgumentException because the key match is case-sensitive.
	 */
	public static ThresholdExportTypeEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid ThresholdExportTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdExportTypeEnumStringType)obj;
	} //-- ThresholdExportTypeEnumStringType valueOf(java.lang.String) 
}
