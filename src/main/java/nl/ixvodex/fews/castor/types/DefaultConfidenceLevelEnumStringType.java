/*
 * Enumerates three confidence levels, LOW, MEDIUM and HIGH, with codes 0, 1 and 2 in rising order.
 * Each level's text is its constant name in upper case. Text lookup goes through _memberTable,
 * which init() fills once the constants exist.
 */
package nl.ixvodex.fews.castor.types;

public class DefaultConfidenceLevelEnumStringType 
		implements java.io.Serializable {
	public static final int LOW_TYPE = 0;
	public static final DefaultConfidenceLevelEnumStringType LOW = 
		new DefaultConfidenceLevelEnumStringType(LOW_TYPE,"LOW");
	public static final int MEDIUM_TYPE = 1;
	public static final DefaultConfidenceLevelEnumStringType MEDIUM = 
		new DefaultConfidenceLevelEnumStringType(MEDIUM_TYPE,"MEDIUM");
	public static final int HIGH_TYPE = 2;
	public static final DefaultConfidenceLevelEnumStringType HIGH = 
		new DefaultConfidenceLevelEnumStringType(HIGH_TYPE,"HIGH");
	/**
	 * Initialized after LOW, MEDIUM and HIGH; placed earlier, init() would pass nulls to
	 * Hashtable.put and class initialization would fail.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DefaultConfidenceLevelEnumStringType
			(int type, java.lang.String value) {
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
		members.put("LOW", LOW);
		members.put("MEDIUM", MEDIUM);
		members.put("HIGH", HIGH);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Lookup is case-sensitive: valueOf("HIGH") returns HIGH, but "high" or "High" throws
	 * IllegalArgumentException, since the table holds only the upper-case keys.
	 */
	public static DefaultConfidenceLevelEnumStringType valueOf
			(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + 
				"' is not a valid DefaultConfidenceLevelEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DefaultConfidenceLevelEnumStringType) obj);
	} 
}
