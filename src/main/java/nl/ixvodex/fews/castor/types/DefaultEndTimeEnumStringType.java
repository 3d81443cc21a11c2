/*
 * Enumerates three reference points named by phrases with spaces: "start run" (code 0), "time
 * zero" (code 1) and "end run" (code 2). The constants are created first, and init() then keys
 * them by phrase in _memberTable. valueOf and toString convert between phrase and singleton.
 */
package nl.ixvodex.fews.castor.types;

public class DefaultEndTimeEnumStringType implements java.io.Serializable {
	public static final int VALUE_0_TYPE = 0;
	public static final DefaultEndTimeEnumStringType VALUE_0 = 
		new DefaultEndTimeEnumStringType(VALUE_0_TYPE,"start run");
	public static final int VALUE_1_TYPE = 1;
	public static final DefaultEndTimeEnumStringType VALUE_1 = 
		new DefaultEndTimeEnumStringType(VALUE_1_TYPE,"time zero");
	public static final int VALUE_2_TYPE = 2;
	public static final DefaultEndTimeEnumStringType VALUE_2 = 
		new DefaultEndTimeEnumStringType(VALUE_2_TYPE,"end run");
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DefaultEndTimeEnumStringType(int type, java.lang.String value) {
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
		// Keys keep their single internal space, so "start run" is a different key from "startrun"
		// or "start  run".
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("start run", VALUE_0);
		members.put("time zero", VALUE_1);
		members.put("end run", VALUE_2);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Any phrase other than the three exact keys, including null, ends in IllegalArgumentException
	 * naming the rejected text.
	 */
	public static DefaultEndTimeEnumStringType valueOf
			(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + "' is not a valid DefaultEndTimeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DefaultEndTimeEnumStringType) obj);
	} 
}
