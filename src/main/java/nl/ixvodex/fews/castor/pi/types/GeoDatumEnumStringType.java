/*
 * Defines sixteen fixed datum name values, each a singleton pairing an int code from 0 to 15 with
 * the exact text used in XML, spaces included. A lookup table built once at class initialization
 * maps each text to its singleton. valueOf reads from that table, enumerate lists its values and
 * toString returns the stored text, so parsing and then printing a value yields the same string.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class GeoDatumEnumStringType implements Serializable {
	/**
	 * The constants are named by position rather than meaning, so VALUE_n carries code n; code
	 * that switches on getType must use these int constants.
	 */
	public static final int VALUE_0_TYPE = 0;
	
	public static final GeoDatumEnumStringType VALUE_0 = new GeoDatumEnumStringType(VALUE_0_TYPE, "LOCAL");
	
	public static final int VALUE_1_TYPE = 1;
	
	public static final GeoDatumEnumStringType VALUE_1 = new GeoDatumEnumStringType(VALUE_1_TYPE, "WGS 1984");
	
	public static final int VALUE_2_TYPE = 2;
	
	public static final GeoDatumEnumStringType VALUE_2 = new GeoDatumEnumStringType(VALUE_2_TYPE, "Ordnance Survey Great Britain 1936");
	
	public static final int VALUE_3_TYPE = 3;
	
	public static final GeoDatumEnumStringType VALUE_3 = new GeoDatumEnumStringType(VALUE_3_TYPE, "TWD 1967");
	
	public static final int VALUE_4_TYPE = 4;
	
	public static final GeoDatumEnumStringType VALUE_4 = new GeoDatumEnumStringType(VALUE_4_TYPE, "Gauss Krueger Meridian2");
	
	public static final int VALUE_5_TYPE = 5;
	
	public static final GeoDatumEnumStringType VALUE_5 = new GeoDatumEnumStringType(VALUE_5_TYPE, "Gauss Krueger Meridian3");
	
	public static final int VALUE_6_TYPE = 6;
	
	public static final GeoDatumEnumStringType VALUE_6 = new GeoDatumEnumStringType(VALUE_6_TYPE, "Gauss Krueger Austria M34");
	
	public static final int VALUE_7_TYPE = 7;
	
	public static final GeoDatumEnumStringType VALUE_7 = new GeoDatumEnumStringType(VALUE_7_TYPE, "Gauss Krueger Austria M31");
	
	public static final int VALUE_8_TYPE = 8;
	
	public static final GeoDatumEnumStringType VALUE_8 = new GeoDatumEnumStringType(VALUE_8_TYPE, "Rijks Driehoekstelsel");
	
	public static final int VALUE_9_TYPE = 9;
	
	public static final GeoDatumEnumStringType VALUE_9 = new GeoDatumEnumStringType(VALUE_9_TYPE, "JRC");
	
	public static final int VALUE_10_TYPE = 10;
	
	public static final GeoDatumEnumStringType VALUE_10 = new GeoDatumEnumStringType(VALUE_10_TYPE, "DWD");
	
	public static final int VALUE_11_TYPE = 11;
	
	public static final GeoDatumEnumStringType VALUE_11 = new GeoDatumEnumStringType(VALUE_11_TYPE, "KNMI Radar");
	
	public static final int VALUE_12_TYPE = 12;
	
	public static final GeoDatumEnumStringType VALUE_12 = new GeoDatumEnumStringType(VALUE_12_TYPE, "CH1903");
	
	public static final int VALUE_13_TYPE = 13;
	
	public static final GeoDatumEnumStringType VALUE_13 = new GeoDatumEnumStringType(VALUE_13_TYPE, "PAK1");
	
	public static final int VALUE_14_TYPE = 14;
	
	public static final GeoDatumEnumStringType VALUE_14 = new GeoDatumEnumStringType(VALUE_14_TYPE, "PAK2");
	
	public static final int VALUE_15_TYPE = 15;
	
	public static final GeoDatumEnumStringType VALUE_15 = new GeoDatumEnumStringType(VALUE_15_TYPE, "SVY21");
	
	/**
	 * Has to follow all sixteen constants: static fields initialize top to bottom, and init would
	 * otherwise put null values into the Hashtable, which throws NullPointerException.
	 */
	private static Hashtable _memberTable = init();
	/**
	 * Both instance fields are set once by the private constructor and have no setters.
	 */
	private int type = -1;
	
	private String stringValue = null;
	private GeoDatumEnumStringType(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}
	
	/**
	 * Elements come out in Hashtable order, unrelated to the codes.
	 */
	public static Enumeration enumerate()
    {
        return _memberTable.elements();
    }
	public int getType()
    {
        return this.type;
    }
	
	/**
	 * Keys match the constructor text character for character; a new constant needs both a
	 * declaration and a put here to be reachable through valueOf.
	 */
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("LOCAL", VALUE_0);
		members.put("WGS 1984", VALUE_1);
		members.put("Ordnance Survey Great Britain 1936", VALUE_2);
		members.put("TWD 1967", VALUE_3);
		members.put("Gauss Krueger Meridian2", VALUE_4);
		members.put("Gauss Krueger Meridian3", VALUE_5);
		members.put("Gauss Krueger Austria M34", VALUE_6);
		members.put("Gauss Krueger Austria M31", VALUE_7);
		members.put("Rijks Driehoekstelsel", VALUE_8);
		members.put("JRC", VALUE_9);
		members.put("DWD", VALUE_10);
		members.put("KNMI Radar", VALUE_11);
		members.put("CH1903", VALUE_12);
		members.put("PAK1", VALUE_13);
		members.put("PAK2", VALUE_14);
		members.put("SVY21", VALUE_15);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * Matching is exact, including case and inner spaces: valueOf("WGS 1984") returns VALUE_1 with
	 * getType 1, while "WGS1984" or "wgs 1984" throws IllegalArgumentException, as does null.
	 */
	public static GeoDatumEnumStringType valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid GeoDatumEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GeoDatumEnumStringType) obj;
    }
}
