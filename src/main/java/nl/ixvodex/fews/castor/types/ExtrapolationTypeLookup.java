/*
 * Defines three extrapolation choices for lookups, codes 0 to 2, as shared constants bound to
 * their strings, one of them camel-case "notAllowed". A static table keyed by string backs valueOf
 * and enumerate, while toString and getType return the stored string and code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ExtrapolationTypeLookup implements java.io.Serializable 
{

	public static final int NOTALLOWED_TYPE = 0;
	public static final ExtrapolationTypeLookup NOTALLOWED = new ExtrapolationTypeLookup(NOTALLOWED_TYPE, "notAllowed");

	public static final int MAXMIN_TYPE = 1;
	public static final ExtrapolationTypeLookup MAXMIN = new ExtrapolationTypeLookup(MAXMIN_TYPE, "maxmin");

	public static final int EXTRAPOLATE_TYPE = 2;
	public static final ExtrapolationTypeLookup EXTRAPOLATE = new ExtrapolationTypeLookup(EXTRAPOLATE_TYPE, "extrapolate");

	/**
	 * Initialized after the constants so init stores real objects; reversed order would make
	 * Hashtable.put throw.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private ExtrapolationTypeLookup(int type, String stringValue) {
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
		members.put("notAllowed", NOTALLOWED);
		members.put("maxmin", MAXMIN);
		members.put("extrapolate", EXTRAPOLATE);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("notAllowed") returns NOTALLOWED with code 0, but "notallowed" throws,
	 * because the string match is case-sensitive.
	 */
	public static ExtrapolationTypeLookup valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid ExtrapolationTypeLookup";
			throw new IllegalArgumentException(err);
		}
		return (ExtrapolationTypeLookup) obj;
	}

}
