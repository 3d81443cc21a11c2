/*
 * Maps six capitalised names, "Add", "Substract", "Multiply", "Divide", "Replace" and
 * "Timeseries", to shared instances with codes 0 to 5. The constructor is private, so these six
 * are the only instances. init copies them into a string-keyed table during class loading, and
 * valueOf reads that table. toString returns the name and getType the code. Nothing here performs
 * the operations; the class only names them.
 */
package nl.ixvodex.fews.castor.types;

public class TimeSeriesModifierOperationEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	/**
	 * Codes follow declaration order. A new member needs a fresh code, its own constant and a
	 * matching put in init, or valueOf will not find it.
	 */
	public static final int ADD_TYPE = 0;
	public static final TimeSeriesModifierOperationEnumStringType ADD = new TimeSeriesModifierOperationEnumStringType(ADD_TYPE, "Add");
	public static final int SUBSTRACT_TYPE = 1;
	public static final TimeSeriesModifierOperationEnumStringType SUBSTRACT = new TimeSeriesModifierOperationEnumStringType(SUBSTRACT_TYPE, "Substract");
	public static final int MULTIPLY_TYPE = 2;
	public static final TimeSeriesModifierOperationEnumStringType MULTIPLY = new TimeSeriesModifierOperationEnumStringType(MULTIPLY_TYPE, "Multiply");
	public static final int DIVIDE_TYPE = 3;
	public static final TimeSeriesModifierOperationEnumStringType DIVIDE = new TimeSeriesModifierOperationEnumStringType(DIVIDE_TYPE, "Divide");
	public static final int REPLACE_TYPE = 4;
	public static final TimeSeriesModifierOperationEnumStringType REPLACE = new TimeSeriesModifierOperationEnumStringType(REPLACE_TYPE, "Replace");
	public static final int TIMESERIES_TYPE = 5;
	public static final TimeSeriesModifierOperationEnumStringType TIMESERIES = new TimeSeriesModifierOperationEnumStringType(TIMESERIES_TYPE, "Timeseries");

	private TimeSeriesModifierOperationEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TimeSeriesModifierOperationEnumStringType(int, java.lang.String)

	/**
	 * Must come after all six constants. If moved up, init would see nulls and Hashtable.put would
	 * throw a NullPointerException during class loading.
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * The Enumeration follows the Hashtable's internal order, not codes 0 to 5.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("Add", ADD);
		members.put("Substract", SUBSTRACT);
		members.put("Multiply", MULTIPLY);
		members.put("Divide", DIVIDE);
		members.put("Replace", REPLACE);
		members.put("Timeseries", TIMESERIES);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Keys are matched exactly, so "Divide" returns DIVIDE with getType() 3, while "divide" or "
	 * Divide" throws IllegalArgumentException.
	 */
	public static TimeSeriesModifierOperationEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TimeSeriesModifierOperationEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeSeriesModifierOperationEnumStringType)obj;
	} //-- TimeSeriesModifierOperationEnumStringType valueOf(java.lang.String) 
}
