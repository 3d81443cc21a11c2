/*
 * Maps each of five fixed operation-mode names to a shared constant that carries an int code and
 * its string form. Static initialization builds the constants first and then the lookup table from
 * them. valueOf turns a string into its constant, toString and getType read it back, and enumerate
 * walks the table.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class OperationModeEnumType
implements java.io.Serializable {

	/**
	 * Field STANDALONE_TYPE
	 */
	public static final int STANDALONE_TYPE = 0;

	/**
	 * Field STANDALONE
	 */
	public static final OperationModeEnumType STANDALONE = new OperationModeEnumType(
	STANDALONE_TYPE, "StandAlone");

	/**
	 * Field ONLINE_TYPE
	 */
	public static final int ONLINE_TYPE = 1;

	/**
	 * Field ONLINE
	 */
	public static final OperationModeEnumType ONLINE = new OperationModeEnumType(
	ONLINE_TYPE, "OnLine");

	/**
	 * Field OFFLINE_TYPE
	 */
	public static final int OFFLINE_TYPE = 2;

	/**
	 * Field OFFLINE
	 */
	public static final OperationModeEnumType OFFLINE = new OperationModeEnumType(
	OFFLINE_TYPE, "OffLine");

	/**
	 * Field DEVELOPMENT_TYPE
	 */
	public static final int DEVELOPMENT_TYPE = 3;

	/**
	 * Field DEVELOPMENT
	 */
	public static final OperationModeEnumType DEVELOPMENT = new OperationModeEnumType(
	DEVELOPMENT_TYPE, "Development");

	/**
	 * Field TEST_TYPE
	 */
	public static final int TEST_TYPE = 4;

	/**
	 * Field TEST
	 */
	public static final OperationModeEnumType TEST = new OperationModeEnumType(
	TEST_TYPE, "Test");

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

	private OperationModeEnumType(int type, String value) {
		// The constructor is private, so the five constants below are the only instances it
		// builds; each one replaces the -1 default of type here.
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OperationModeEnumType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Hashtable enumeration order comes from hashing, not from the declaration order or the
		// type codes.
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
		// This runs during static initialization, after the constants above are set; if
		// _memberTable were declared before them, put would receive null and Hashtable would throw
		// NullPointerException.
		Hashtable members = new Hashtable();
		members.put("StandAlone", STANDALONE);
		members.put("OnLine", ONLINE);
		members.put("OffLine", OFFLINE);
		members.put("Development", DEVELOPMENT);
		members.put("Test", TEST);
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
	public static nl.ixvodex.fews.castor.types.OperationModeEnumType valueOf(java.lang.String string) {
		// Lookup is exact and case-sensitive: "OnLine" gives ONLINE with type 1, while "online" or
		// null throws IllegalArgumentException, and for null the message reads 'null'.
		java.lang.Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OperationModeEnumType";
			throw new IllegalArgumentException(err);
		}
		return (OperationModeEnumType) obj;
	} //-- nl.ixvodex.fews.castor.types.OperationModeEnumType valueOf(java.lang.String) 
}
