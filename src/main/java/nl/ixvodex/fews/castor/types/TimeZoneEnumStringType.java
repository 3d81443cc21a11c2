package nl.ixvodex.fews.castor.types;

/**
 * Class TimeZoneEnumStringType.
 * 
 */
public class TimeZoneEnumStringType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The VALUE_0 type
	 */
	public static final int VALUE_0_TYPE = 0;

	/**
	 * The instance of the VALUE_0 type
	 */
	public static final TimeZoneEnumStringType VALUE_0 = new TimeZoneEnumStringType(VALUE_0_TYPE, "GMT");

	/**
	 * The VALUE_1 type
	 */
	public static final int VALUE_1_TYPE = 1;

	/**
	 * The instance of the VALUE_1 type
	 */
	public static final TimeZoneEnumStringType VALUE_1 = new TimeZoneEnumStringType(VALUE_1_TYPE, "MIT");

	/**
	 * The VALUE_2 type
	 */
	public static final int VALUE_2_TYPE = 2;

	/**
	 * The instance of the VALUE_2 type
	 */
	public static final TimeZoneEnumStringType VALUE_2 = new TimeZoneEnumStringType(VALUE_2_TYPE, "HST");

	/**
	 * The VALUE_3 type
	 */
	public static final int VALUE_3_TYPE = 3;

	/**
	 * The instance of the VALUE_3 type
	 */
	public static final TimeZoneEnumStringType VALUE_3 = new TimeZoneEnumStringType(VALUE_3_TYPE, "AST");

	/**
	 * The VALUE_4 type
	 */
	public static final int VALUE_4_TYPE = 4;

	/**
	 * The instance of the VALUE_4 type
	 */
	public static final TimeZoneEnumStringType VALUE_4 = new TimeZoneEnumStringType(VALUE_4_TYPE, "PST");

	/**
	 * The VALUE_5 type
	 */
	public static final int VALUE_5_TYPE = 5;

	/**
	 * The instance of the VALUE_5 type
	 */
	public static final TimeZoneEnumStringType VALUE_5 = new TimeZoneEnumStringType(VALUE_5_TYPE, "MST");

	/**
	 * The VALUE_6 type
	 */
	public static final int VALUE_6_TYPE = 6;

	/**
	 * The instance of the VALUE_6 type
	 */
	public static final TimeZoneEnumStringType VALUE_6 = new TimeZoneEnumStringType(VALUE_6_TYPE, "MST7MDT");

	/**
	 * The VALUE_7 type
	 */
	public static final int VALUE_7_TYPE = 7;

	/**
	 * The instance of the VALUE_7 type
	 */
	public static final TimeZoneEnumStringType VALUE_7 = new TimeZoneEnumStringType(VALUE_7_TYPE, "PNT");

	/**
	 * The VALUE_8 type
	 */
	public static final int VALUE_8_TYPE = 8;

	/**
	 * The instance of the VALUE_8 type
	 */
	public static final TimeZoneEnumStringType VALUE_8 = new TimeZoneEnumStringType(VALUE_8_TYPE, "CST");

	/**
	 * The VALUE_9 type
	 */
	public static final int VALUE_9_TYPE = 9;

	/**
	 * The instance of the VALUE_9 type
	 */
	public static final TimeZoneEnumStringType VALUE_9 = new TimeZoneEnumStringType(VALUE_9_TYPE, "EST");

	/**
	 * The VALUE_10 type
	 */
	public static final int VALUE_10_TYPE = 10;

	/**
	 * The instance of the VALUE_10 type
	 */
	public static final TimeZoneEnumStringType VALUE_10 = new TimeZoneEnumStringType(VALUE_10_TYPE, "IET");

	/**
	 * The VALUE_11 type
	 */
	public static final int VALUE_11_TYPE = 11;

	/**
	 * The instance of the VALUE_11 type
	 */
	public static final TimeZoneEnumStringType VALUE_11 = new TimeZoneEnumStringType(VALUE_11_TYPE, "PRT");

	/**
	 * The VALUE_12 type
	 */
	public static final int VALUE_12_TYPE = 12;

	/**
	 * The instance of the VALUE_12 type
	 */
	public static final TimeZoneEnumStringType VALUE_12 = new TimeZoneEnumStringType(VALUE_12_TYPE, "CNT");

	/**
	 * The VALUE_13 type
	 */
	public static final int VALUE_13_TYPE = 13;

	/**
	 * The instance of the VALUE_13 type
	 */
	public static final TimeZoneEnumStringType VALUE_13 = new TimeZoneEnumStringType(VALUE_13_TYPE, "AGT");

	/**
	 * The VALUE_14 type
	 */
	public static final int VALUE_14_TYPE = 14;

	/**
	 * The instance of the VALUE_14 type
	 */
	public static final TimeZoneEnumStringType VALUE_14 = new TimeZoneEnumStringType(VALUE_14_TYPE, "BET");

	/**
	 * The VALUE_15 type
	 */
	public static final int VALUE_15_TYPE = 15;

	/**
	 * The instance of the VALUE_15 type
	 */
	public static final TimeZoneEnumStringType VALUE_15 = new TimeZoneEnumStringType(VALUE_15_TYPE, "GMT/BST");

	/**
	 * The VALUE_16 type
	 */
	public static final int VALUE_16_TYPE = 16;

	/**
	 * The instance of the VALUE_16 type
	 */
	public static final TimeZoneEnumStringType VALUE_16 = new TimeZoneEnumStringType(VALUE_16_TYPE, "WET");

	/**
	 * The VALUE_17 type
	 */
	public static final int VALUE_17_TYPE = 17;

	/**
	 * The instance of the VALUE_17 type
	 */
	public static final TimeZoneEnumStringType VALUE_17 = new TimeZoneEnumStringType(VALUE_17_TYPE, "CET");

	/**
	 * The VALUE_18 type
	 */
	public static final int VALUE_18_TYPE = 18;

	/**
	 * The instance of the VALUE_18 type
	 */
	public static final TimeZoneEnumStringType VALUE_18 = new TimeZoneEnumStringType(VALUE_18_TYPE, "MET");

	/**
	 * The VALUE_19 type
	 */
	public static final int VALUE_19_TYPE = 19;

	/**
	 * The instance of the VALUE_19 type
	 */
	public static final TimeZoneEnumStringType VALUE_19 = new TimeZoneEnumStringType(VALUE_19_TYPE, "CAT");

	/**
	 * The VALUE_20 type
	 */
	public static final int VALUE_20_TYPE = 20;

	/**
	 * The instance of the VALUE_20 type
	 */
	public static final TimeZoneEnumStringType VALUE_20 = new TimeZoneEnumStringType(VALUE_20_TYPE, "EET");

	/**
	 * The VALUE_21 type
	 */
	public static final int VALUE_21_TYPE = 21;

	/**
	 * The instance of the VALUE_21 type
	 */
	public static final TimeZoneEnumStringType VALUE_21 = new TimeZoneEnumStringType(VALUE_21_TYPE, "EAT");

	/**
	 * The VALUE_22 type
	 */
	public static final int VALUE_22_TYPE = 22;

	/**
	 * The instance of the VALUE_22 type
	 */
	public static final TimeZoneEnumStringType VALUE_22 = new TimeZoneEnumStringType(VALUE_22_TYPE, "AZT");

	/**
	 * The VALUE_23 type
	 */
	public static final int VALUE_23_TYPE = 23;

	/**
	 * The instance of the VALUE_23 type
	 */
	public static final TimeZoneEnumStringType VALUE_23 = new TimeZoneEnumStringType(VALUE_23_TYPE, "NET");

	/**
	 * The VALUE_24 type
	 */
	public static final int VALUE_24_TYPE = 24;

	/**
	 * The instance of the VALUE_24 type
	 */
	public static final TimeZoneEnumStringType VALUE_24 = new TimeZoneEnumStringType(VALUE_24_TYPE, "PLT");

	/**
	 * The VALUE_25 type
	 */
	public static final int VALUE_25_TYPE = 25;

	/**
	 * The instance of the VALUE_25 type
	 */
	public static final TimeZoneEnumStringType VALUE_25 = new TimeZoneEnumStringType(VALUE_25_TYPE, "IST");

	/**
	 * The VALUE_26 type
	 */
	public static final int VALUE_26_TYPE = 26;

	/**
	 * The instance of the VALUE_26 type
	 */
	public static final TimeZoneEnumStringType VALUE_26 = new TimeZoneEnumStringType(VALUE_26_TYPE, "BST");

	/**
	 * The VALUE_27 type
	 */
	public static final int VALUE_27_TYPE = 27;

	/**
	 * The instance of the VALUE_27 type
	 */
	public static final TimeZoneEnumStringType VALUE_27 = new TimeZoneEnumStringType(VALUE_27_TYPE, "VST");

	/**
	 * The VALUE_28 type
	 */
	public static final int VALUE_28_TYPE = 28;

	/**
	 * The instance of the VALUE_28 type
	 */
	public static final TimeZoneEnumStringType VALUE_28 = new TimeZoneEnumStringType(VALUE_28_TYPE, "PRC");

	/**
	 * The VALUE_29 type
	 */
	public static final int VALUE_29_TYPE = 29;

	/**
	 * The instance of the VALUE_29 type
	 */
	public static final TimeZoneEnumStringType VALUE_29 = new TimeZoneEnumStringType(VALUE_29_TYPE, "JST");

	/**
	 * The VALUE_30 type
	 */
	public static final int VALUE_30_TYPE = 30;

	/**
	 * The instance of the VALUE_30 type
	 */
	public static final TimeZoneEnumStringType VALUE_30 = new TimeZoneEnumStringType(VALUE_30_TYPE, "ROK");

	/**
	 * The VALUE_31 type
	 */
	public static final int VALUE_31_TYPE = 31;

	/**
	 * The instance of the VALUE_31 type
	 */
	public static final TimeZoneEnumStringType VALUE_31 = new TimeZoneEnumStringType(VALUE_31_TYPE, "ACT");

	/**
	 * The VALUE_32 type
	 */
	public static final int VALUE_32_TYPE = 32;

	/**
	 * The instance of the VALUE_32 type
	 */
	public static final TimeZoneEnumStringType VALUE_32 = new TimeZoneEnumStringType(VALUE_32_TYPE, "AET");

	/**
	 * The VALUE_33 type
	 */
	public static final int VALUE_33_TYPE = 33;

	/**
	 * The instance of the VALUE_33 type
	 */
	public static final TimeZoneEnumStringType VALUE_33 = new TimeZoneEnumStringType(VALUE_33_TYPE, "AWT");

	/**
	 * The VALUE_34 type
	 */
	public static final int VALUE_34_TYPE = 34;

	/**
	 * The instance of the VALUE_34 type
	 */
	public static final TimeZoneEnumStringType VALUE_34 = new TimeZoneEnumStringType(VALUE_34_TYPE, "ACST");

	/**
	 * The VALUE_35 type
	 */
	public static final int VALUE_35_TYPE = 35;

	/**
	 * The instance of the VALUE_35 type
	 */
	public static final TimeZoneEnumStringType VALUE_35 = new TimeZoneEnumStringType(VALUE_35_TYPE, "AEST");

	/**
	 * The VALUE_36 type
	 */
	public static final int VALUE_36_TYPE = 36;

	/**
	 * The instance of the VALUE_36 type
	 */
	public static final TimeZoneEnumStringType VALUE_36 = new TimeZoneEnumStringType(VALUE_36_TYPE, "AEDT");

	/**
	 * The VALUE_37 type
	 */
	public static final int VALUE_37_TYPE = 37;

	/**
	 * The instance of the VALUE_37 type
	 */
	public static final TimeZoneEnumStringType VALUE_37 = new TimeZoneEnumStringType(VALUE_37_TYPE, "SST");

	/**
	 * The VALUE_38 type
	 */
	public static final int VALUE_38_TYPE = 38;

	/**
	 * The instance of the VALUE_38 type
	 */
	public static final TimeZoneEnumStringType VALUE_38 = new TimeZoneEnumStringType(VALUE_38_TYPE, "NST");

	/**
	 * The VALUE_39 type
	 */
	public static final int VALUE_39_TYPE = 39;

	/**
	 * The instance of the VALUE_39 type
	 */
	public static final TimeZoneEnumStringType VALUE_39 = new TimeZoneEnumStringType(VALUE_39_TYPE, "PYST");

	/**
	 * Field _memberTable.
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * Field type.
	 */
	private int type = -1;

	/**
	 * Field stringValue.
	 */
	private java.lang.String stringValue = null;

	// ----------------/
	// - Constructors -
	// ----------------/

	private TimeZoneEnumStringType(final int type, final java.lang.String value) {
		// Private; the forty constants VALUE_0 to VALUE_39 are built here, and each VALUE_n
		// carries type code n along with its text.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeZoneEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeZoneEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Forty elements in Hashtable order, not in code order 0 to 39; sort by getType when a
		// stable list is needed.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this TimeZoneEnumStringType
	 * 
	 * @return the type of this TimeZoneEnumStringType
	 */
	public int getType() {
		// Returns n for VALUE_n, for example 15 for the value whose text is "GMT/BST".
		return this.type;
	}

	/**
	 * Method init.
	 * 
	 * @return the initialized Hashtable for the member table
	 */
	private static java.util.Hashtable init() {
		// Called while _memberTable is initialized; that field is declared after VALUE_39, so all
		// forty constants exist by then. If it were declared above them, each put would receive
		// null, Hashtable would throw NullPointerException, and class initialization would fail.
		final java.util.Hashtable members = new java.util.Hashtable();
		// Every key must equal the text given to the matching constant, or toString output would
		// not parse back through valueOf. A key repeated in two puts would keep only the later
		// value and hide the earlier constant from enumerate and valueOf.
		members.put("GMT", VALUE_0);
		members.put("MIT", VALUE_1);
		members.put("HST", VALUE_2);
		members.put("AST", VALUE_3);
		members.put("PST", VALUE_4);
		members.put("MST", VALUE_5);
		// "MST7MDT" and "MST" are separate keys with separate constants, VALUE_6 and VALUE_5.
		members.put("MST7MDT", VALUE_6);
		members.put("PNT", VALUE_7);
		members.put("CST", VALUE_8);
		members.put("EST", VALUE_9);
		members.put("IET", VALUE_10);
		members.put("PRT", VALUE_11);
		members.put("CNT", VALUE_12);
		members.put("AGT", VALUE_13);
		members.put("BET", VALUE_14);
		// The slash is part of the key, so valueOf needs "GMT/BST" whole to return VALUE_15. "GMT"
		// alone returns VALUE_0, and "BST" alone returns VALUE_26.
		members.put("GMT/BST", VALUE_15);
		members.put("WET", VALUE_16);
		members.put("CET", VALUE_17);
		members.put("MET", VALUE_18);
		members.put("CAT", VALUE_19);
		members.put("EET", VALUE_20);
		members.put("EAT", VALUE_21);
		members.put("AZT", VALUE_22);
		members.put("NET", VALUE_23);
		members.put("PLT", VALUE_24);
		members.put("IST", VALUE_25);
		members.put("BST", VALUE_26);
		members.put("VST", VALUE_27);
		members.put("PRC", VALUE_28);
		members.put("JST", VALUE_29);
		members.put("ROK", VALUE_30);
		members.put("ACT", VALUE_31);
		members.put("AET", VALUE_32);
		members.put("AWT", VALUE_33);
		members.put("ACST", VALUE_34);
		members.put("AEST", VALUE_35);
		members.put("AEDT", VALUE_36);
		members.put("SST", VALUE_37);
		members.put("NST", VALUE_38);
		members.put("PYST", VALUE_39);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeZoneEnumStringType
	 * 
	 * @return the String representation of this TimeZoneEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		// Returns the key text, such as "CET" for VALUE_17, not a resolved zone or offset.
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the TimeZoneEnumStringType matching the given
	 * String value.
	 * 
	 * @param string
	 * @return the TimeZoneEnumStringType value of parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeZoneEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// Hashtable.get throws NullPointerException on a null key, so null skips the lookup and is
		// reported as IllegalArgumentException quoting 'null'.
		if (string != null) {
			// The text is matched as given: case-sensitive, with no trimming and no aliases. So
			// "cet", " CET" or a form like "GMT+1" is rejected.
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			// The message quotes the input unchanged, so stray spaces in a rejected value show
			// between the quotes.
			final String err = "'" + string + "' is not a valid TimeZoneEnumStringType";
			throw new IllegalArgumentException(err);
		}
		// The table holds only constants of this class, put there by init, so the cast matches
		// every stored value.
		return (TimeZoneEnumStringType) obj;
	}

}
