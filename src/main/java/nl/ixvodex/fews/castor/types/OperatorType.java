package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Six logical operators keyed by lowercase names, with codes from AND_TYPE 0 to XOR_TYPE 5 in
 * declaration order.
 */
public class OperatorType
implements java.io.Serializable {

	/**
	 * Field AND_TYPE
	 */
	public static final int AND_TYPE = 0;

	/**
	 * Field AND
	 */
	public static final OperatorType AND = new OperatorType(AND_TYPE, "and");

	/**
	 * Field NAND_TYPE
	 */
	public static final int NAND_TYPE = 1;

	/**
	 * Field NAND
	 */
	public static final OperatorType NAND = new OperatorType(NAND_TYPE, "nand");

	/**
	 * Field NOR_TYPE
	 */
	public static final int NOR_TYPE = 2;

	/**
	 * Field NOR
	 */
	public static final OperatorType NOR = new OperatorType(NOR_TYPE, "nor");

	/**
	 * Field NOT_TYPE
	 */
	public static final int NOT_TYPE = 3;

	/**
	 * Field NOT
	 */
	public static final OperatorType NOT = new OperatorType(NOT_TYPE, "not");

	/**
	 * Field OR_TYPE
	 */
	public static final int OR_TYPE = 4;

	/**
	 * Field OR
	 */
	public static final OperatorType OR = new OperatorType(OR_TYPE, "or");

	/**
	 * Field XOR_TYPE
	 */
	public static final int XOR_TYPE = 5;

	/**
	 * Field XOR
	 */
	public static final OperatorType XOR = new OperatorType(XOR_TYPE, "xor");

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

	private OperatorType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OperatorType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 */
	public int getType() {
		// For the constants here this is always 0 to 5, because the constructor overwrites the -1
		// field default.
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static java.util.Hashtable init() {
		// Every constant is declared before _memberTable, so none is still null here.
		// Hashtable.put would throw NullPointerException on a null value.
		Hashtable members = new Hashtable();
		members.put("and", AND);
		members.put("nand", NAND);
		members.put("nor", NOR);
		members.put("not", NOT);
		members.put("or", OR);
		members.put("xor", XOR);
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
	public static nl.ixvodex.fews.castor.types.OperatorType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// A null or unknown name, including a different case such as "AND", ends in
		// IllegalArgumentException rather than a null result.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid OperatorType";
			throw new IllegalArgumentException(err);
		}
		return (OperatorType) obj;
	} //-- nl.ixvodex.fews.castor.types.OperatorType valueOf(java.lang.String) 
}
