/*
 * Holds six time series kinds, from "external historical" to "temporary external forecasting",
 * each as one shared instance with a code from 0 to 5. The private constructor limits instances to
 * these constants. init loads them into a table keyed by phrase while the class loads, and valueOf
 * reads the table. toString and getType give the phrase and code, and because phrases and keys
 * share literals, parsing a printed value returns the same constant.
 */
package nl.ixvodex.fews.castor.types;

public class TimeSeriesTypeEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int VALUE_0_TYPE = 0;
	public static final TimeSeriesTypeEnumStringType VALUE_0 = new TimeSeriesTypeEnumStringType(VALUE_0_TYPE, "external historical");
	public static final int VALUE_1_TYPE = 1;
	public static final TimeSeriesTypeEnumStringType VALUE_1 = new TimeSeriesTypeEnumStringType(VALUE_1_TYPE, "external forecasting");
	public static final int VALUE_2_TYPE = 2;
	public static final TimeSeriesTypeEnumStringType VALUE_2 = new TimeSeriesTypeEnumStringType(VALUE_2_TYPE, "simulated historical");
	public static final int VALUE_3_TYPE = 3;
	public static final TimeSeriesTypeEnumStringType VALUE_3 = new TimeSeriesTypeEnumStringType(VALUE_3_TYPE, "simulated forecasting");
	public static final int VALUE_4_TYPE = 4;
	/**
	 * "temporary" and "temporary external forecasting" are separate keys. The lookup is a
	 * whole-string match, so the shorter phrase never selects VALUE_5.
	 */
	public static final TimeSeriesTypeEnumStringType VALUE_4 = new TimeSeriesTypeEnumStringType(VALUE_4_TYPE, "temporary");
	public static final int VALUE_5_TYPE = 5;
	public static final TimeSeriesTypeEnumStringType VALUE_5 = new TimeSeriesTypeEnumStringType(VALUE_5_TYPE, "temporary external forecasting");

	private TimeSeriesTypeEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TimeSeriesTypeEnumStringType(int, java.lang.String)

	/**
	 * Kept below the constants because static fields are set in source order. Above them, init
	 * would pass nulls to Hashtable.put and class loading would fail.
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * The returned elements come in the Hashtable's order, not in code order.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("external historical", VALUE_0);
		members.put("external forecasting", VALUE_1);
		members.put("simulated historical", VALUE_2);
		members.put("simulated forecasting", VALUE_3);
		members.put("temporary", VALUE_4);
		members.put("temporary external forecasting", VALUE_5);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * For example, "simulated forecasting" returns VALUE_3 with getType() 3, while "Simulated
	 * forecasting", a trailing space, or null throws IllegalArgumentException.
	 */
	public static TimeSeriesTypeEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TimeSeriesTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeSeriesTypeEnumStringType)obj;
	} //-- TimeSeriesTypeEnumStringType valueOf(java.lang.String) 
}
