/*
 * Holds three fixed value-kind constants, string, integer and float, each pairing a code from 0 to
 * 2 with its name. Names resolve to constants through a hash table filled during static
 * initialization, and valueOf and toString are inverses for each of the three names.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class OptionsControllingLocationAttributeType
implements java.io.Serializable {

	/**
	 * Field STRING_TYPE
	 */
	public static final int STRING_TYPE = 0;

	/**
	 * Field STRING
	 */
	public static final OptionsControllingLocationAttributeType STRING = new OptionsControllingLocationAttributeType(
	STRING_TYPE, "string");

	/**
	 * Field INTEGER_TYPE
	 */
	public static final int INTEGER_TYPE = 1;

	/**
	 * Field INTEGER
	 */
	public static final OptionsControllingLocationAttributeType INTEGER = new OptionsControllingLocationAttributeType(
	INTEGER_TYPE, "integer");

	/**
	 * Field FLOAT_TYPE
	 */
	public static final int FLOAT_TYPE = 2;

	/**
	 * Field FLOAT
	 */
	public static final OptionsControllingLocationAttributeType FLOAT = new OptionsControllingLocationAttributeType(
	FLOAT_TYPE, "float");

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

	private OptionsControllingLocationAttributeType(int type, String value) {
		// Only these three constants are ever built, since the constructor is private; the -1
		// default of type never survives construction.
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Yields the three constants in hash order rather than declaration order.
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
		// The keys must equal the strings given to the constructors, or valueOf(x.toString())
		// would fail. The table is built after the constants, so none of the put values is null,
		// which Hashtable would reject.
		Hashtable members = new Hashtable();
		members.put("string", STRING);
		members.put("integer", INTEGER);
		members.put("float", FLOAT);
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
	public static nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// "integer" returns INTEGER with type 1; "Integer", an empty string or null all end in
		// IllegalArgumentException.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OptionsControllingLocationAttributeType";
			throw new IllegalArgumentException(err);
		}
		return (OptionsControllingLocationAttributeType) obj;
	} //-- nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType valueOf(java.lang.String) 
}
