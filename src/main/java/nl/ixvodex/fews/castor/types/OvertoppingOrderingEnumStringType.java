/*
 * Converts between the strings "ascending" and "descending" and one shared instance each, built
 * once at class load. valueOf looks a string up in the static member table, and toString and
 * getType give back an instance's string and code, so valueOf results can be compared by
 * reference.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Ordering of a lookup table column: code 0 ascending, 1 descending.
 */
public class OvertoppingOrderingEnumStringType
implements java.io.Serializable {

	/**
	 * Field ASCENDING_TYPE
	 */
	public static final int ASCENDING_TYPE = 0;

	/**
	 * Field ASCENDING
	 */
	public static final OvertoppingOrderingEnumStringType ASCENDING = new OvertoppingOrderingEnumStringType(
	ASCENDING_TYPE, "ascending");

	/**
	 * Field DESCENDING_TYPE
	 */
	public static final int DESCENDING_TYPE = 1;

	/**
	 * Field DESCENDING
	 */
	public static final OvertoppingOrderingEnumStringType DESCENDING = new OvertoppingOrderingEnumStringType(
	DESCENDING_TYPE, "descending");

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;

	private OvertoppingOrderingEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Element order follows the Hashtable, not the type codes.
		return _memberTable.elements();
	}

	/**
	 * Method getType
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Method init
	 */
	private static java.util.Hashtable init() {
		Hashtable members = new Hashtable();
		// The constants are declared above the table, so they already exist here; declared below
		// it they would still be null, and Hashtable.put would throw NullPointerException at class
		// load.
		members.put("ascending", ASCENDING);
		members.put("descending", DESCENDING);
		return members;
	}

	/**
	 * Method toString
	 */
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf
	 */
	public static nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Lookup is exact and case-sensitive, so "Ascending" or null both reach the exception
		// below.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OvertoppingOrderingEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (OvertoppingOrderingEnumStringType) obj;
	}
}
