package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Six integer comparison operators keyed by lowercase short names. Codes run from LT_TYPE 0 to
 * NE_TYPE 5 in declaration order.
 */
public class OperatorForIntegerType
implements java.io.Serializable {

	/**
	 * Field LT_TYPE
	 */
	public static final int LT_TYPE = 0;

	/**
	 * Field LT
	 */
	public static final OperatorForIntegerType LT = new OperatorForIntegerType(
	LT_TYPE, "lt");

	/**
	 * Field LE_TYPE
	 */
	public static final int LE_TYPE = 1;

	/**
	 * Field LE
	 */
	public static final OperatorForIntegerType LE = new OperatorForIntegerType(
	LE_TYPE, "le");

	/**
	 * Field GT_TYPE
	 */
	public static final int GT_TYPE = 2;

	/**
	 * Field GT
	 */
	public static final OperatorForIntegerType GT = new OperatorForIntegerType(
	GT_TYPE, "gt");

	/**
	 * Field GE_TYPE
	 */
	public static final int GE_TYPE = 3;

	/**
	 * Field GE
	 */
	public static final OperatorForIntegerType GE = new OperatorForIntegerType(
	GE_TYPE, "ge");

	/**
	 * Field EQ_TYPE
	 */
	public static final int EQ_TYPE = 4;

	/**
	 * Field EQ
	 */
	public static final OperatorForIntegerType EQ = new OperatorForIntegerType(
	EQ_TYPE, "eq");

	/**
	 * Field NE_TYPE
	 */
	public static final int NE_TYPE = 5;

	/**
	 * Field NE
	 */
	public static final OperatorForIntegerType NE = new OperatorForIntegerType(
	NE_TYPE, "ne");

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

	private OperatorForIntegerType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OperatorForIntegerType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Hashtable enumeration order is unspecified, so operators do not come back in type-code
		// order.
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
		Hashtable members = new Hashtable();
		// Each key must equal the string passed to the constructor so that valueOf(x.toString())
		// returns x. For example, "ge" maps to GE, whose getType() is 3.
		members.put("lt", LT);
		members.put("le", LE);
		members.put("gt", GT);
		members.put("ge", GE);
		members.put("eq", EQ);
		members.put("ne", NE);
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
	public static nl.ixvodex.fews.castor.types.OperatorForIntegerType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Lookup is exact and case sensitive, so "GE" or " ge" is rejected, as is null. For null
		// the message reads 'null' is not a valid OperatorForIntegerType.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OperatorForIntegerType";
			throw new IllegalArgumentException(err);
		}
		return (OperatorForIntegerType) obj;
	} //-- nl.ixvodex.fews.castor.types.OperatorForIntegerType valueOf(java.lang.String) 
}
