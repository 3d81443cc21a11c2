/*
 * Defines seventeen fixed time zone code values, each a singleton that pairs an int code from 0 to
 * 16 with the three-letter text used in XML. A lookup table from text to singleton is built once,
 * at class initialization. valueOf and enumerate read that table and toString returns the stored
 * text, so the same text yields the same instance and == comparison works.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class DaylightSavingObservedTimeZoneEnumStringType implements Serializable {
	/**
	 * The int codes follow declaration order and are what getType returns, so they suit switch
	 * statements; valueOf matches the text, not the code.
	 */
	public static final int AST_TYPE = 0;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType AST = new DaylightSavingObservedTimeZoneEnumStringType(AST_TYPE, "AST");
	
	public static final int PST_TYPE = 1;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType PST = new DaylightSavingObservedTimeZoneEnumStringType(PST_TYPE, "PST");
	
	public static final int MST_TYPE = 2;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType MST = new DaylightSavingObservedTimeZoneEnumStringType(MST_TYPE, "MST");
	
	public static final int CST_TYPE = 3;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType CST = new DaylightSavingObservedTimeZoneEnumStringType(CST_TYPE, "CST");
	
	public static final int IET_TYPE = 4;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType IET = new DaylightSavingObservedTimeZoneEnumStringType(IET_TYPE, "IET");
	
	public static final int CNT_TYPE = 5;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType CNT = new DaylightSavingObservedTimeZoneEnumStringType(CNT_TYPE, "CNT");
	
	public static final int AGT_TYPE = 6;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType AGT = new DaylightSavingObservedTimeZoneEnumStringType(AGT_TYPE, "AGT");
	
	public static final int BET_TYPE = 7;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType BET = new DaylightSavingObservedTimeZoneEnumStringType(BET_TYPE, "BET");
	
	public static final int WET_TYPE = 8;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType WET = new DaylightSavingObservedTimeZoneEnumStringType(WET_TYPE, "WET");
	
	public static final int CET_TYPE = 9;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType CET = new DaylightSavingObservedTimeZoneEnumStringType(CET_TYPE, "CET");
	
	public static final int MET_TYPE = 10;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType MET = new DaylightSavingObservedTimeZoneEnumStringType(MET_TYPE, "MET");
	public static final int EET_TYPE = 11;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType EET = new DaylightSavingObservedTimeZoneEnumStringType(EET_TYPE, "EET");
	
	public static final int AZT_TYPE = 12;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType AZT = new DaylightSavingObservedTimeZoneEnumStringType(AZT_TYPE, "AZT");
	
	public static final int NET_TYPE = 13;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType NET = new DaylightSavingObservedTimeZoneEnumStringType(NET_TYPE, "NET");
	
	public static final int AET_TYPE = 14;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType AET = new DaylightSavingObservedTimeZoneEnumStringType(AET_TYPE, "AET");
	
	public static final int AWT_TYPE = 15;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType AWT = new DaylightSavingObservedTimeZoneEnumStringType(AWT_TYPE, "AWT");
	
	public static final int NST_TYPE = 16;
	
	public static final DaylightSavingObservedTimeZoneEnumStringType NST = new DaylightSavingObservedTimeZoneEnumStringType(NST_TYPE, "NST");
	
	/**
	 * Declared after every constant on purpose: static initializers run in textual order, so init
	 * sees the constants already built. Moving this line up would hand null values to
	 * Hashtable.put, which throws NullPointerException and fails class initialization.
	 */
	private static Hashtable _memberTable = init();
	private int type = -1;
	
	private String stringValue = null;

	/**
	 * Private so the seventeen constants above remain the only instances.
	 */
	private DaylightSavingObservedTimeZoneEnumStringType(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}
	
	/**
	 * Returns the singletons in Hashtable order, which need not match declaration or code order;
	 * sort by getType if order matters.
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
	 * Each key must equal the text passed to the matching constructor call, or valueOf and
	 * toString would disagree; a constant left out here cannot be reached through valueOf or
	 * enumerate.
	 */
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("AST", AST);
		members.put("PST", PST);
		members.put("MST", MST);
		members.put("CST", CST);
		members.put("IET", IET);
		members.put("CNT", CNT);
		members.put("AGT", AGT);
		members.put("BET", BET);
		members.put("WET", WET);
		members.put("CET", CET);
		members.put("MET", MET);
		members.put("EET", EET);
		members.put("AZT", AZT);
		members.put("NET", NET);
		members.put("AET", AET);
		members.put("AWT", AWT);
		members.put("NST", NST);
		return members;

	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * For example valueOf("CET") returns CET with getType 9. Lookup is case-sensitive, so "cet"
	 * throws, and null skips the lookup and throws with the message 'null' is not a valid
	 * DaylightSavingObservedTimeZoneEnumStringType.
	 */
	public static DaylightSavingObservedTimeZoneEnumStringType valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid DaylightSavingObservedTimeZoneEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DaylightSavingObservedTimeZoneEnumStringType) obj;
    }
}
