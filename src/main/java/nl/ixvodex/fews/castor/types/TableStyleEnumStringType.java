/*
 * Maps nine names, "tableStyle1" through "tableStyle9", to single shared instances that hold an
 * int code from 0 to 8 and the name. The constants are created first during class initialization,
 * and init() then stores them in a static Hashtable keyed by name. valueOf resolves text through
 * that table, and enumerate returns all its values. toString returns the key, so each constant
 * round-trips through valueOf.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class TableStyleEnumStringType implements Serializable {


	// Codes are zero-based while the names count from 1, so "tableStyle1" has code 0 and
	// "tableStyle9" has code 8; subtract 1 when going from a name's digit to its code.
	public static final int TABLESTYLE1_TYPE = 0;
	public static final TableStyleEnumStringType TABLESTYLE1 = new TableStyleEnumStringType(TABLESTYLE1_TYPE, "tableStyle1");

	public static final int TABLESTYLE2_TYPE = 1;
	public static final TableStyleEnumStringType TABLESTYLE2 = new TableStyleEnumStringType(TABLESTYLE2_TYPE, "tableStyle2");

	public static final int TABLESTYLE3_TYPE = 2;
	public static final TableStyleEnumStringType TABLESTYLE3 = new TableStyleEnumStringType(TABLESTYLE3_TYPE, "tableStyle3");

	public static final int TABLESTYLE4_TYPE = 3;
	public static final TableStyleEnumStringType TABLESTYLE4 = new TableStyleEnumStringType(TABLESTYLE4_TYPE, "tableStyle4");

	public static final int TABLESTYLE5_TYPE = 4;
	public static final TableStyleEnumStringType TABLESTYLE5 = new TableStyleEnumStringType(TABLESTYLE5_TYPE, "tableStyle5");

	public static final int TABLESTYLE6_TYPE = 5;
	public static final TableStyleEnumStringType TABLESTYLE6 = new TableStyleEnumStringType(TABLESTYLE6_TYPE, "tableStyle6");

	public static final int TABLESTYLE7_TYPE = 6;
	public static final TableStyleEnumStringType TABLESTYLE7 = new TableStyleEnumStringType(TABLESTYLE7_TYPE, "tableStyle7");

	public static final int TABLESTYLE8_TYPE = 7;
	public static final TableStyleEnumStringType TABLESTYLE8 = new TableStyleEnumStringType(TABLESTYLE8_TYPE, "tableStyle8");

	public static final int TABLESTYLE9_TYPE = 8;
	// _memberTable must come after these declarations: static fields initialize in order, and an
	// earlier table would have init() pass null to Hashtable.put, causing a NullPointerException
	// at class initialization.
	public static final TableStyleEnumStringType TABLESTYLE9 = new TableStyleEnumStringType(TABLESTYLE9_TYPE, "tableStyle9");

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _memberTable
	 */
	private static Hashtable _memberTable = init();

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

	private TableStyleEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.TableStyleEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 *
	 * @return an Enumeration over all possible elements of this
	 *         enumeration
	 */
	public static Enumeration enumerate() {
		// The Enumeration follows hash order, so the styles are not guaranteed to appear as 1 to
		// 9.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 *
	 * @return the type of this TableStyleEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// Each key must equal its constructor string exactly. A style added without a put here
		// would be missing from valueOf and enumerate.
		Hashtable members = new Hashtable();
		members.put("tableStyle1", TABLESTYLE1);
		members.put("tableStyle2", TABLESTYLE2);
		members.put("tableStyle3", TABLESTYLE3);
		members.put("tableStyle4", TABLESTYLE4);
		members.put("tableStyle5", TABLESTYLE5);
		members.put("tableStyle6", TABLESTYLE6);
		members.put("tableStyle7", TABLESTYLE7);
		members.put("tableStyle8", TABLESTYLE8);
		members.put("tableStyle9", TABLESTYLE9);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         TableStyleEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the TableStyleEnumStringType corresponding to the
	 *         given String
	 */
	public static TableStyleEnumStringType valueOf(String string) {
		Object obj = null;
		// The null check avoids Hashtable.get's NullPointerException and reports null through the
		// IllegalArgumentException below instead.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		// Lookup is exact: "tableStyle3" gives TABLESTYLE3 with code 2, while "TableStyle3" or
		// "tableStyle10" land here and throw.
		if (obj == null) {
			String err = "'" + string + "' is not a valid TableStyleEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TableStyleEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.TableStyleEnumStringType valueOf(java.lang.String) 

}
