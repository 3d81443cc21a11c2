/*
 * Holds the three accepted flood map output options as fixed instances with codes 0 to 2, each
 * tied to a lowercase string. valueOf resolves a string through the shared table to its instance,
 * toString returns the same string, and getType exposes the code for switch statements. Only this
 * class creates instances, because the constructor is private.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class FloodMapOutputOptionEnumStringType implements java.io.Serializable 
{

	public static final int MAXIMUMEXTENT_TYPE = 0;
	public static final FloodMapOutputOptionEnumStringType MAXIMUMEXTENT = new FloodMapOutputOptionEnumStringType(MAXIMUMEXTENT_TYPE, "maximumextent");

	public static final int PERTIME_TYPE = 1;
	public static final FloodMapOutputOptionEnumStringType PERTIME = new FloodMapOutputOptionEnumStringType(PERTIME_TYPE, "pertime");

	public static final int CONTOUR_TYPE = 2;
	public static final FloodMapOutputOptionEnumStringType CONTOUR = new FloodMapOutputOptionEnumStringType(CONTOUR_TYPE, "contour");

	/**
	 * Must stay below the constants; textual static initialization order is what makes them
	 * non-null inside init.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private FloodMapOutputOptionEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("maximumextent", MAXIMUMEXTENT);
		members.put("pertime", PERTIME);
		members.put("contour", CONTOUR);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Matching is exact and case-sensitive, so "perTime" or " pertime" fail. Example:
	 * valueOf("contour") returns CONTOUR, whose getType() is 2.
	 */
	public static FloodMapOutputOptionEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		// A null argument reaches here with obj still null, giving the message "'null' is not a
		// valid FloodMapOutputOptionEnumStringType".
		if (obj == null) {
			String err = "'" + string + "' is not a valid FloodMapOutputOptionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (FloodMapOutputOptionEnumStringType) obj;
	}

}
