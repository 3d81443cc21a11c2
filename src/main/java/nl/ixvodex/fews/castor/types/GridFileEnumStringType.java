/*
 * Names three grid file formats, codes 0 to 2, as shared constants with mixed-case strings such as
 * "PCRaster". valueOf uses the static table built by init to map a string to its constant, and
 * toString and getType return what the private constructor stored.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class GridFileEnumStringType implements java.io.Serializable 
{

	public static final int ASCII_TYPE = 0;
	public static final GridFileEnumStringType ASCII = new GridFileEnumStringType(ASCII_TYPE, "Ascii");

	public static final int PCRASTER_TYPE = 1;
	public static final GridFileEnumStringType PCRASTER = new GridFileEnumStringType(PCRASTER_TYPE, "PCRaster");

	public static final int USGS_TYPE = 2;
	public static final GridFileEnumStringType USGS = new GridFileEnumStringType(USGS_TYPE, "USGS");

	/**
	 * Placed after the constants; static fields initialize in textual order, so init sees non-null
	 * values.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private GridFileEnumStringType(int type, String stringValue) {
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
		members.put("Ascii", ASCII);
		members.put("PCRaster", PCRASTER);
		members.put("USGS", USGS);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("PCRaster") returns PCRASTER with code 1, while "pcraster" or "ascii"
	 * throws because keys must match exactly, including case.
	 */
	public static GridFileEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid GridFileEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (GridFileEnumStringType) obj;
	}

}
