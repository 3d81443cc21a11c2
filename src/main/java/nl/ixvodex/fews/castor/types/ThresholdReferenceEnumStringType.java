/*
 * Holds the three values "first_value", "last_value" and "relative_view_period" as instances with
 * codes 0 to 2. Strings enter through valueOf, which reads the table filled by init, and leave
 * through toString. getType gives the int code matching the *_TYPE constants.
 */
package nl.ixvodex.fews.castor.types;

public class ThresholdReferenceEnumStringType implements java.io.Serializable {
	/**
	 * These start at -1 and null but are always overwritten, since the private constructor is the
	 * only way to create an instance.
	 */
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int FIRST_VALUE_TYPE = 0;
	public static final ThresholdReferenceEnumStringType FIRST_VALUE = new ThresholdReferenceEnumStringType(FIRST_VALUE_TYPE, "first_value");
	public static final int LAST_VALUE_TYPE = 1;
	public static final ThresholdReferenceEnumStringType LAST_VALUE = new ThresholdReferenceEnumStringType(LAST_VALUE_TYPE, "last_value");
	public static final int RELATIVE_VIEW_PERIOD_TYPE = 2;
	public static final ThresholdReferenceEnumStringType RELATIVE_VIEW_PERIOD = new ThresholdReferenceEnumStringType(RELATIVE_VIEW_PERIOD_TYPE, "relative_view_period");

	private ThresholdReferenceEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- ThresholdReferenceEnumStringType(int, java.lang.String)

	/**
	 * Its position below the three constants is required: static initialisation runs in order, and
	 * the constants must be non-null when init stores them.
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
		members.put("first_value", FIRST_VALUE);
		members.put("last_value", LAST_VALUE);
		members.put("relative_view_period", RELATIVE_VIEW_PERIOD);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * For example, "last_value" returns LAST_VALUE, whose getType() is 1. "lastValue" or null is
	 * rejected with an IllegalArgumentException that names the bad input in quotes.
	 */
	public static ThresholdReferenceEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid ThresholdReferenceEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdReferenceEnumStringType)obj;
	} //-- ThresholdReferenceEnumStringType valueOf(java.lang.String) 
}
