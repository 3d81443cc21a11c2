/*
 * Parses and prints three values, "bias", "meanabsoluteerror" and "MAE", each a single shared
 * instance with code 0, 1 or 2. init loads them into a table keyed by their strings, and valueOf
 * reads that table. toString returns the key, so the two directions agree.
 */
package nl.ixvodex.fews.castor.types;

public class ThresholdTimingAccuracyEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int BIAS_TYPE = 0;
	public static final ThresholdTimingAccuracyEnumStringType BIAS = new ThresholdTimingAccuracyEnumStringType(BIAS_TYPE, "bias");
	public static final int MEANABSOLUTEERROR_TYPE = 1;
	public static final ThresholdTimingAccuracyEnumStringType MEANABSOLUTEERROR = new ThresholdTimingAccuracyEnumStringType(MEANABSOLUTEERROR_TYPE, "meanabsoluteerror");
	public static final int MAE_TYPE = 2;
	/**
	 * A separate member from MEANABSOLUTEERROR with its own code 2, and nothing here treats the
	 * two as equal.
	 */
	public static final ThresholdTimingAccuracyEnumStringType MAE = new ThresholdTimingAccuracyEnumStringType(MAE_TYPE, "MAE");

	private ThresholdTimingAccuracyEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- ThresholdTimingAccuracyEnumStringType(int, java.lang.String)

	/**
	 * Stays after the constants so that init stores built instances rather than nulls.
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
		members.put("bias", BIAS);
		members.put("meanabsoluteerror", MEANABSOLUTEERROR);
		members.put("MAE", MAE);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	/**
	 * Lookup is case-sensitive: "MAE" gives code 2 but "mae" throws, and "meanabsoluteerror" must
	 * be all lower case to give code 1.
	 */
	public static ThresholdTimingAccuracyEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid ThresholdTimingAccuracyEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdTimingAccuracyEnumStringType)obj;
	} //-- ThresholdTimingAccuracyEnumStringType valueOf(java.lang.String) 
}
