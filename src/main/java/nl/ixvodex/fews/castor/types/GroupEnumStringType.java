/*
 * Represents four grouping tokens, "begin", "end", "(" and ")", as shared constants with codes 0
 * to 3 and generic VALUE_n names. init keys each constant by its token. valueOf maps a token to
 * its constant, toString returns the token, and getType the code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class GroupEnumStringType implements java.io.Serializable 
{

	public static final int VALUE_0_TYPE = 0;
	public static final GroupEnumStringType VALUE_0 = new GroupEnumStringType(VALUE_0_TYPE, "begin");

	public static final int VALUE_1_TYPE = 1;
	public static final GroupEnumStringType VALUE_1 = new GroupEnumStringType(VALUE_1_TYPE, "end");

	public static final int VALUE_2_TYPE = 2;
	public static final GroupEnumStringType VALUE_2 = new GroupEnumStringType(VALUE_2_TYPE, "(");

	public static final int VALUE_3_TYPE = 3;
	public static final GroupEnumStringType VALUE_3 = new GroupEnumStringType(VALUE_3_TYPE, ")");

	/**
	 * Follows the constants so init finds them created; Hashtable.put would throw on a null value.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private GroupEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Parentheses are ordinary map keys with no pattern meaning, so only the single exact
	 * character matches.
	 */
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("begin", VALUE_0);
		members.put("end", VALUE_1);
		members.put("(", VALUE_2);
		members.put(")", VALUE_3);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf(")") returns VALUE_3 with getType() 3. Input with surrounding spaces such
	 * as " ( " is not trimmed and throws.
	 */
	public static GroupEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid GroupEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (GroupEnumStringType) obj;
	}

}
