/*
 * Maps the strings "all", "allOneAtATime" and "allMostRecentOnly" to three shared instances with
 * codes 0 to 2. The constructor is private, so these constants are the only instances. init fills
 * a lookup table keyed by each constant's string, and valueOf reads that table. toString returns
 * the same string, so valueOf(x.toString()) returns x.
 */
package nl.ixvodex.fews.castor.types;

public class TaskRunOptionEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int ALL_TYPE = 0;
	public static final TaskRunOptionEnumStringType ALL = new TaskRunOptionEnumStringType(ALL_TYPE, "all");
	public static final int ALLONEATATIME_TYPE = 1;
	public static final TaskRunOptionEnumStringType ALLONEATATIME = new TaskRunOptionEnumStringType(ALLONEATATIME_TYPE, "allOneAtATime");
	public static final int ALLMOSTRECENTONLY_TYPE = 2;
	public static final TaskRunOptionEnumStringType ALLMOSTRECENTONLY = new TaskRunOptionEnumStringType(ALLMOSTRECENTONLY_TYPE, "allMostRecentOnly");

	private TaskRunOptionEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TaskRunOptionEnumStringType(int, java.lang.String)

	/**
	 * This must stay below the constants. Static fields initialise in source order, and above them
	 * init would receive nulls, which Hashtable.put rejects with a NullPointerException.
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * Hashtable does not keep insertion order, so the three constants may not come back in code
	 * order.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("all", ALL);
		members.put("allOneAtATime", ALLONEATATIME);
		members.put("allMostRecentOnly", ALLMOSTRECENTONLY);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	public static TaskRunOptionEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Hashtable.get throws on a null key, so a null argument skips the lookup and falls
		// through to the IllegalArgumentException below, with the message text 'null'.
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TaskRunOptionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TaskRunOptionEnumStringType)obj;
	} //-- TaskRunOptionEnumStringType valueOf(java.lang.String) 
}
