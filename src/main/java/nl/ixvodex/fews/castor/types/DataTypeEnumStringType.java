/*
 * Maps the ten data-type keywords, such as "string", "double" and "expression", to fixed singleton
 * instances, each pairing an int code with its text. The public constants are built first during
 * class initialization, and init() then fills _memberTable from them. valueOf looks text up in
 * that table, toString gives the text back, and getType gives the code to switch on with the _TYPE
 * constants. Because the constructor is private, these ten are the only instances.
 */
package nl.ixvodex.fews.castor.types;

public class DataTypeEnumStringType implements java.io.Serializable {
	public static final int STRING_TYPE = 0;
	public static final DataTypeEnumStringType STRING = 
		new DataTypeEnumStringType(STRING_TYPE,"string");
	public static final int DOUBLE_TYPE = 1;
	public static final DataTypeEnumStringType DOUBLE = 
		new DataTypeEnumStringType(DOUBLE_TYPE,"double");
	public static final int LONG_TYPE = 2;
	public static final DataTypeEnumStringType LONG = 
		new DataTypeEnumStringType(LONG_TYPE,"long");
	public static final int INT_TYPE = 3;
	public static final DataTypeEnumStringType INT = 
		new DataTypeEnumStringType(INT_TYPE,"int");
	public static final int INTEGER_TYPE = 4;
	public static final DataTypeEnumStringType INTEGER = 
		new DataTypeEnumStringType(INTEGER_TYPE,"integer");
	public static final int LOGICAL_TYPE = 5;
	public static final DataTypeEnumStringType LOGICAL = 
		new DataTypeEnumStringType(LOGICAL_TYPE,"logical");
	public static final int FILE_TYPE = 6;
	public static final DataTypeEnumStringType FILE = 
		new DataTypeEnumStringType(FILE_TYPE,"file");
	public static final int MIXED_TYPE = 7;
	public static final DataTypeEnumStringType MIXED = 
		new DataTypeEnumStringType(MIXED_TYPE,"mixed");
	public static final int FLOAT_TYPE = 8;
	public static final DataTypeEnumStringType FLOAT = 
		new DataTypeEnumStringType(FLOAT_TYPE,"float");
	public static final int EXPRESSION_TYPE = 9;
	public static final DataTypeEnumStringType EXPRESSION = 
		new DataTypeEnumStringType(EXPRESSION_TYPE,"expression");
	/**
	 * This field must stay below all the constants because static fields initialize top to bottom.
	 * If it moved up, init() would see null values, and Hashtable.put throws NullPointerException
	 * on null.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DataTypeEnumStringType(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	} 


	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} 


	public int getType() {
		return this.type;
	} 


	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("string", STRING);
		members.put("double", DOUBLE);
		members.put("long", LONG);
		members.put("int", INT);
		members.put("integer", INTEGER);
		members.put("logical", LOGICAL);
		members.put("file", FILE);
		members.put("mixed", MIXED);
		members.put("float", FLOAT);
		members.put("expression", EXPRESSION);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Lookup is exact and case-sensitive: valueOf("double") returns DOUBLE, but "Double" or "
	 * double" throws IllegalArgumentException. Each key equals its constant's text, so
	 * valueOf(x.toString()) returns x itself.
	 */
	public static DataTypeEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Hashtable.get(null) would throw NullPointerException, so a null argument skips the
		// lookup. It falls into the error below with the message "'null' is not a valid
		// DataTypeEnumStringType".
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + "' is not a valid DataTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return ((DataTypeEnumStringType) obj);
	} 
}
