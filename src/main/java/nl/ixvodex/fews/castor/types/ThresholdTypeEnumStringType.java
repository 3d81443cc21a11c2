/*
 * Holds two fixed values, "stage" (code 0) and "discharge" (code 1), as shared instances. valueOf
 * turns a string into one of them through the table init builds at class load. toString turns it
 * back, and enumerate lists both.
 */
package nl.ixvodex.fews.castor.types;

public class ThresholdTypeEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int STAGE_TYPE = 0;
	public static final ThresholdTypeEnumStringType STAGE = new ThresholdTypeEnumStringType(STAGE_TYPE, "stage");
	public static final int DISCHARGE_TYPE = 1;
	public static final ThresholdTypeEnumStringType DISCHARGE = new ThresholdTypeEnumStringType(DISCHARGE_TYPE, "discharge");

	private ThresholdTypeEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- ThresholdTypeEnumStringType(int, java.lang.String)

	/**
	 * Relies on the constants above being initialised first. Reordering would make init pass nulls
	 * to Hashtable.put, which throws.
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
		members.put("stage", STAGE);
		members.put("discharge", DISCHARGE);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Returns the existing constant for an exact match, such as DISCHARGE for "discharge". Any
	 * other string, or null, gives IllegalArgumentException.
	 */
	public static ThresholdTypeEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid ThresholdTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdTypeEnumStringType)obj;
	} //-- ThresholdTypeEnumStringType valueOf(java.lang.String) 
}
