/*
 * Enumerates three display choices keyed by "id" (code 0), "short name" (code 1) and "name" (code
 * 2). The constants are built first, and init() then indexes them in _memberTable. valueOf and
 * toString map between key and singleton.
 */
package nl.ixvodex.fews.castor.types;

public class DisplayNameStringType implements java.io.Serializable {
	public static final int VALUE_0_TYPE = 0;
	public static final DisplayNameStringType VALUE_0 = 
		new DisplayNameStringType(VALUE_0_TYPE,"id");
	public static final int VALUE_1_TYPE = 1;
	public static final DisplayNameStringType VALUE_1 = 
		new DisplayNameStringType(VALUE_1_TYPE,"short name");
	public static final int VALUE_2_TYPE = 2;
	public static final DisplayNameStringType VALUE_2 = 
		new DisplayNameStringType(VALUE_2_TYPE,"name");
	/**
	 * Holds exactly three entries, one per constant; enumerate() returns them in Hashtable order
	 * rather than by code.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DisplayNameStringType(int type, java.lang.String value) {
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
		members.put("id", VALUE_0);
		members.put("short name", VALUE_1);
		members.put("name", VALUE_2);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Needs an exact key: "short name" returns VALUE_1, but "shortName" or "name " throws
	 * IllegalArgumentException. "name" alone matches VALUE_2, not VALUE_1.
	 */
	public static DisplayNameStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + "' is not a valid DisplayNameStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DisplayNameStringType) obj);
	} 
}
