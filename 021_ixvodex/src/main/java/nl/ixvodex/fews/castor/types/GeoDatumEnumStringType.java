/*
 * Enumerates sixteen geographic datum and projection names as shared constants with codes 0 to 15.
 * The constant names carry only the number, so the string is the only readable identity. init maps
 * each string to its constant for valueOf, toString returns the string, and getType returns the
 * code. Only this class creates instances, through its private constructor.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class GeoDatumEnumStringType implements java.io.Serializable 
{

	public static final int VALUE_0_TYPE = 0;
	public static final GeoDatumEnumStringType VALUE_0 = new GeoDatumEnumStringType(VALUE_0_TYPE, "WGS 1984");

	public static final int VALUE_1_TYPE = 1;
	public static final GeoDatumEnumStringType VALUE_1 = new GeoDatumEnumStringType(VALUE_1_TYPE, "Ordnance Survey Great Britain 1936");

	public static final int VALUE_2_TYPE = 2;
	public static final GeoDatumEnumStringType VALUE_2 = new GeoDatumEnumStringType(VALUE_2_TYPE, "TWD 1967");

	public static final int VALUE_3_TYPE = 3;
	public static final GeoDatumEnumStringType VALUE_3 = new GeoDatumEnumStringType(VALUE_3_TYPE, "Gauss Krueger Meridian2");

	public static final int VALUE_4_TYPE = 4;
	public static final GeoDatumEnumStringType VALUE_4 = new GeoDatumEnumStringType(VALUE_4_TYPE, "Gauss Krueger Meridian3");

	public static final int VALUE_5_TYPE = 5;
	public static final GeoDatumEnumStringType VALUE_5 = new GeoDatumEnumStringType(VALUE_5_TYPE, "Gauss Krueger Austria M34");

	public static final int VALUE_6_TYPE = 6;
	public static final GeoDatumEnumStringType VALUE_6 = new GeoDatumEnumStringType(VALUE_6_TYPE, "Gauss Krueger Austria M31");

	public static final int VALUE_7_TYPE = 7;
	public static final GeoDatumEnumStringType VALUE_7 = new GeoDatumEnumStringType(VALUE_7_TYPE, "Rijks Driehoekstelsel");

	public static final int VALUE_8_TYPE = 8;
	public static final GeoDatumEnumStringType VALUE_8 = new GeoDatumEnumStringType(VALUE_8_TYPE, "JRC");

	public static final int VALUE_9_TYPE = 9;
	public static final GeoDatumEnumStringType VALUE_9 = new GeoDatumEnumStringType(VALUE_9_TYPE, "DWD");

	public static final int VALUE_10_TYPE = 10;
	public static final GeoDatumEnumStringType VALUE_10 = new GeoDatumEnumStringType(VALUE_10_TYPE, "KNMI Radar");

	public static final int VALUE_11_TYPE = 11;
	public static final GeoDatumEnumStringType VALUE_11 = new GeoDatumEnumStringType(VALUE_11_TYPE, "CH1903");

	public static final int VALUE_12_TYPE = 12;
	public static final GeoDatumEnumStringType VALUE_12 = new GeoDatumEnumStringType(VALUE_12_TYPE, "PAK1");

	public static final int VALUE_13_TYPE = 13;
	public static final GeoDatumEnumStringType VALUE_13 = new GeoDatumEnumStringType(VALUE_13_TYPE, "PAK2");

	public static final int VALUE_14_TYPE = 14;
	public static final GeoDatumEnumStringType VALUE_14 = new GeoDatumEnumStringType(VALUE_14_TYPE, "SVY21");

	public static final int VALUE_15_TYPE = 15;
	public static final GeoDatumEnumStringType VALUE_15 = new GeoDatumEnumStringType(VALUE_15_TYPE, "GDA94");

	/**
	 * Must follow VALUE_0 to VALUE_15; if it were initialized first, those fields would still be
	 * null when init calls Hashtable.put, which throws NullPointerException.
	 */
	private static Hashtable _memberTable = init();

	/**
	 * The -1 and null defaults are always overwritten by the constructor, which every constant
	 * passes through.
	 */
	private int type = -1;
	private String stringValue = null;

	private GeoDatumEnumStringType(int type, String stringValue) {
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
	 * Keys contain spaces and mixed case and must match the constructor strings character for
	 * character. A new datum needs a constant with the next code, 16, and a put here, or valueOf
	 * will reject its string.
	 */
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("WGS 1984", VALUE_0);
		members.put("Ordnance Survey Great Britain 1936", VALUE_1);
		members.put("TWD 1967", VALUE_2);
		members.put("Gauss Krueger Meridian2", VALUE_3);
		members.put("Gauss Krueger Meridian3", VALUE_4);
		members.put("Gauss Krueger Austria M34", VALUE_5);
		members.put("Gauss Krueger Austria M31", VALUE_6);
		members.put("Rijks Driehoekstelsel", VALUE_7);
		members.put("JRC", VALUE_8);
		members.put("DWD", VALUE_9);
		members.put("KNMI Radar", VALUE_10);
		members.put("CH1903", VALUE_11);
		members.put("PAK1", VALUE_12);
		members.put("PAK2", VALUE_13);
		members.put("SVY21", VALUE_14);
		members.put("GDA94", VALUE_15);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("KNMI Radar") returns VALUE_10 with getType() 10; "KNMI radar" or "KNMI
	 * Radar" with two spaces throws. The null check turns a null argument into
	 * IllegalArgumentException rather than letting Hashtable.get throw NullPointerException.
	 */
	public static GeoDatumEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid GeoDatumEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (GeoDatumEnumStringType) obj;
	}

}
