/*
 * Defines five fixed constants, each pairing an int code from 0 to 4 with a name, and a static
 * hash table from names to constants that valueOf reads. Static initialization creates the
 * constants in declaration order and then fills the table, so lookups see every constant. toString
 * returns the name used as the key, which gives a round trip through valueOf.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class OvertoppingFileEnumStringType
implements java.io.Serializable {

	/**
	 * Field TIMESERIES_TYPE
	 */
	public static final int TIMESERIES_TYPE = 0;

	/**
	 * Field TIMESERIES
	 */
	public static final OvertoppingFileEnumStringType TIMESERIES = new OvertoppingFileEnumStringType(
	TIMESERIES_TYPE, "timeseries");

	/**
	 * Field SUPPORTSITE_TYPE
	 */
	public static final int SUPPORTSITE_TYPE = 1;

	/**
	 * Field SUPPORTSITE
	 */
	public static final OvertoppingFileEnumStringType SUPPORTSITE = new OvertoppingFileEnumStringType(
	SUPPORTSITE_TYPE, "supportSite");

	/**
	 * Field LOOKUP_TYPE
	 */
	public static final int LOOKUP_TYPE = 2;

	/**
	 * Field LOOKUP
	 */
	public static final OvertoppingFileEnumStringType LOOKUP = new OvertoppingFileEnumStringType(
	LOOKUP_TYPE, "lookup");

	/**
	 * Field TWODIMLOOKUPMATRIX_TYPE
	 */
	public static final int TWODIMLOOKUPMATRIX_TYPE = 3;

	/**
	 * Field TWODIMLOOKUPMATRIX
	 */
	public static final OvertoppingFileEnumStringType TWODIMLOOKUPMATRIX = new OvertoppingFileEnumStringType(
	TWODIMLOOKUPMATRIX_TYPE, "twodimlookupmatrix");

	/**
	 * Field SECTIONDETAILS_TYPE
	 */
	public static final int SECTIONDETAILS_TYPE = 4;

	/**
	 * Field SECTIONDETAILS
	 */
	public static final OvertoppingFileEnumStringType SECTIONDETAILS = new OvertoppingFileEnumStringType(
	SECTIONDETAILS_TYPE, "sectiondetails");

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private OvertoppingFileEnumStringType(int type, String value) {
		// The private constructor limits instances to the five constants; each stores its code and
		// name once, and neither field is reassigned afterwards.
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Enumeration follows the hash order of the five keys, not the codes 0 to 4.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static java.util.Hashtable init() {
		// Keys are case-sensitive and mostly lower case, but "supportSite" keeps a capital S, so
		// "supportsite" would not be found. The table is filled only after the constants exist,
		// since Hashtable rejects null values.
		Hashtable members = new Hashtable();
		members.put("timeseries", TIMESERIES);
		members.put("supportSite", SUPPORTSITE);
		members.put("lookup", LOOKUP);
		members.put("twodimlookupmatrix", TWODIMLOOKUPMATRIX);
		members.put("sectiondetails", SECTIONDETAILS);
		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 */
	public java.lang.String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 */
	public static nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// For null the lookup is skipped, obj stays null and the same exception path runs;
		// "lookup" gives LOOKUP with type 2.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OvertoppingFileEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (OvertoppingFileEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType valueOf(java.lang.String) 
}
