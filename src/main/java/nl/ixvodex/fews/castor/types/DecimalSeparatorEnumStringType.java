/*
 * Two-value enumeration of decimal separators: VALUE_0 holds "." with code 0, and VALUE_1 holds
 * "," with code 1. init() keys _memberTable by the separator character itself, so valueOf(",")
 * returns VALUE_1 and toString returns the same character.
 */
package nl.ixvodex.fews.castor.types;

public class DecimalSeparatorEnumStringType implements java.io.Serializable {
	public static final int VALUE_0_TYPE = 0;
	public static final DecimalSeparatorEnumStringType VALUE_0 = 
		new DecimalSeparatorEnumStringType(VALUE_0_TYPE,".");
	public static final int VALUE_1_TYPE = 1;
	public static final DecimalSeparatorEnumStringType VALUE_1 = 
		new DecimalSeparatorEnumStringType(VALUE_1_TYPE,",");
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DecimalSeparatorEnumStringType(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	} 


	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} 


	public int getType() {
		return this.type;
	} 


	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		// Keys must equal each constant's stringValue, or valueOf(toString()) would stop returning
		// the same instance.
		members.put(".", VALUE_0);
		members.put(",", VALUE_1);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Only the single characters "." and "," match; a padded value such as " ," or any other
	 * separator throws IllegalArgumentException.
	 */
	public static DecimalSeparatorEnumStringType valueOf
			(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + "' is not a valid DecimalSeparatorEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DecimalSeparatorEnumStringType) obj);
	} 
}
