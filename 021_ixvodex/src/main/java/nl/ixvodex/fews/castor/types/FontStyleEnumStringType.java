/*
 * Models four font style values, codes 0 to 3, as shared constants that convert to and from their
 * lowercase strings. init fills one table keyed by string. valueOf looks strings up in it,
 * enumerate walks its values, and toString and getType read back what the private constructor
 * stored.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class FontStyleEnumStringType implements java.io.Serializable 
{

	public static final int BOLD_TYPE = 0;
	public static final FontStyleEnumStringType BOLD = new FontStyleEnumStringType(BOLD_TYPE, "bold");

	public static final int ITALICS_TYPE = 1;
	public static final FontStyleEnumStringType ITALICS = new FontStyleEnumStringType(ITALICS_TYPE, "italics");

	public static final int UNDERLINED_TYPE = 2;
	public static final FontStyleEnumStringType UNDERLINED = new FontStyleEnumStringType(UNDERLINED_TYPE, "underlined");

	public static final int NORMAL_TYPE = 3;
	public static final FontStyleEnumStringType NORMAL = new FontStyleEnumStringType(NORMAL_TYPE, "normal");

	/**
	 * Relies on BOLD through NORMAL being assigned first. Hashtable refuses null values, so
	 * running init earlier would fail class initialization.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private FontStyleEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	/**
	 * Hashtable.elements yields values in hash order, not declaration order, so callers cannot
	 * expect BOLD first.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("bold", BOLD);
		members.put("italics", ITALICS);
		members.put("underlined", UNDERLINED);
		members.put("normal", NORMAL);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("italics") returns ITALICS with getType() 1, while "Italics" throws
	 * IllegalArgumentException because the lookup compares exact strings.
	 */
	public static FontStyleEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid FontStyleEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (FontStyleEnumStringType) obj;
	}

}
