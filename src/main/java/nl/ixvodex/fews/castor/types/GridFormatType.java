/*
 * Holds three grid format values, codes 0 to 2, with all-lowercase strings. init maps each string
 * to its constant. valueOf parses through that table, toString gives the string back, and getType
 * the code.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class GridFormatType implements java.io.Serializable 
{

	public static final int ASCII_TYPE = 0;
	public static final GridFormatType ASCII = new GridFormatType(ASCII_TYPE, "ascii");

	public static final int PCRGRID_TYPE = 1;
	public static final GridFormatType PCRGRID = new GridFormatType(PCRGRID_TYPE, "pcrgrid");

	public static final int USGS_TYPE = 2;
	public static final GridFormatType USGS = new GridFormatType(USGS_TYPE, "usgs");

	/**
	 * Must stay after the constants so init does not store nulls, which Hashtable rejects.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private GridFormatType(int type, String stringValue) {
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
		members.put("ascii", ASCII);
		members.put("pcrgrid", PCRGRID);
		members.put("usgs", USGS);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("pcrgrid") returns PCRGRID with getType() 1; "USGS" in capitals throws
	 * IllegalArgumentException.
	 */
	public static GridFormatType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid GridFormatType";
			throw new IllegalArgumentException(err);
		}
		return (GridFormatType) obj;
	}

}
