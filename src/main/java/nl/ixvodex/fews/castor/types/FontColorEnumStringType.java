/*
 * Defines six font colours, codes 0 to 5, as shared constants each paired with a lowercase colour
 * word. init builds the string-to-constant table that valueOf and enumerate read. toString gives
 * the word back and getType the code. The private constructor means only these six instances are
 * made here.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class FontColorEnumStringType implements java.io.Serializable 
{

	public static final int WHITE_TYPE = 0;
	public static final FontColorEnumStringType WHITE = new FontColorEnumStringType(WHITE_TYPE, "white");

	public static final int BLACK_TYPE = 1;
	public static final FontColorEnumStringType BLACK = new FontColorEnumStringType(BLACK_TYPE, "black");

	public static final int GREY_TYPE = 2;
	public static final FontColorEnumStringType GREY = new FontColorEnumStringType(GREY_TYPE, "grey");

	public static final int RED_TYPE = 3;
	public static final FontColorEnumStringType RED = new FontColorEnumStringType(RED_TYPE, "red");

	public static final int ORANGE_TYPE = 4;
	public static final FontColorEnumStringType ORANGE = new FontColorEnumStringType(ORANGE_TYPE, "orange");

	public static final int GREEN_TYPE = 5;
	public static final FontColorEnumStringType GREEN = new FontColorEnumStringType(GREEN_TYPE, "green");

	/**
	 * Stays below the six constants so their values exist when init stores them; Hashtable does
	 * not accept null values.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private FontColorEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	/**
	 * Enumerates all six colours in Hashtable order, which need not be WHITE to GREEN.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		// Keys repeat the constructor strings so toString output can always be parsed back by
		// valueOf.
		Hashtable members = new Hashtable();
		members.put("white", WHITE);
		members.put("black", BLACK);
		members.put("grey", GREY);
		members.put("red", RED);
		members.put("orange", ORANGE);
		members.put("green", GREEN);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("grey") returns GREY with getType() 2. "gray", "Grey" and null all throw
	 * IllegalArgumentException.
	 */
	public static FontColorEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid FontColorEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (FontColorEnumStringType) obj;
	}

}
