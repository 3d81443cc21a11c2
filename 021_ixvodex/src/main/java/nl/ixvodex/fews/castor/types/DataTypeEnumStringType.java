/*
 * Defines a closed set of ten field data types as shared instances, each pairing an int code with
 * a lower-case text. Class initialization builds the constants first, then init() indexes them by
 * text in the static _memberTable. valueOf looks text up in that table, toString returns the text,
 * getType returns the code, and enumerate walks the table's values. The private constructor keeps
 * callers from creating further instances.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Datatypes for fields
**/
public class DataTypeEnumStringType implements java.io.Serializable {

	  // constants
    public static final int STRING_TYPE = 0;
    private static final java.lang.String STRING_VALUE = "string";
    /**
     * Each constant pairs its _TYPE code with its _VALUE text, and the codes run from 0 to 9 in
     * declaration order with no gaps, so getType() results can be switched on against the _TYPE
     * ints.
     */
    public static final DataTypeEnumStringType STRING = new DataTypeEnumStringType(STRING_TYPE, STRING_VALUE);

    public static final int DOUBLE_TYPE = 1;
    private static final java.lang.String DOUBLE_VALUE = "double";
    public static final DataTypeEnumStringType DOUBLE = new DataTypeEnumStringType(DOUBLE_TYPE, DOUBLE_VALUE);

    public static final int LONG_TYPE = 2;
    private static final java.lang.String LONG_VALUE = "long";
    public static final DataTypeEnumStringType LONG = new DataTypeEnumStringType(LONG_TYPE, LONG_VALUE);

    public static final int INT_TYPE = 3;
    private static final java.lang.String INT_VALUE = "int";
    /**
     * INT and INTEGER are separate instances: valueOf("int") gives code 3 and valueOf("integer")
     * gives code 4, so code that treats them alike must check both.
     */
    public static final DataTypeEnumStringType INT = new DataTypeEnumStringType(INT_TYPE, INT_VALUE);

    public static final int INTEGER_TYPE = 4;
    private static final java.lang.String INTEGER_VALUE = "integer";
    public static final DataTypeEnumStringType INTEGER = new DataTypeEnumStringType(INTEGER_TYPE, INTEGER_VALUE);

    public static final int LOGICAL_TYPE = 5;
    private static final java.lang.String LOGICAL_VALUE = "logical";
    public static final DataTypeEnumStringType LOGICAL = new DataTypeEnumStringType(LOGICAL_TYPE, LOGICAL_VALUE);

    public static final int FILE_TYPE = 6;
    private static final java.lang.String FILE_VALUE = "file";
    public static final DataTypeEnumStringType FILE = new DataTypeEnumStringType(FILE_TYPE, FILE_VALUE);

    public static final int MIXED_TYPE = 7;
    private static final java.lang.String MIXED_VALUE = "mixed";
    public static final DataTypeEnumStringType MIXED = new DataTypeEnumStringType(MIXED_TYPE, MIXED_VALUE);

    public static final int FLOAT_TYPE = 8;
    private static final java.lang.String FLOAT_VALUE = "float";
    public static final DataTypeEnumStringType FLOAT = new DataTypeEnumStringType(FLOAT_TYPE, FLOAT_VALUE);

    public static final int EXPRESSION_TYPE = 9;
    private static final java.lang.String EXPRESSION_VALUE = "expression";
    public static final DataTypeEnumStringType EXPRESSION = new DataTypeEnumStringType(EXPRESSION_TYPE, EXPRESSION_VALUE);


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private int type = -1;
    /**
     * The defaults of -1 and null are overwritten by the constructor, so every constant carries
     * its own code and text.
     */
    private java.lang.String stringValue = null;
    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    //----------------/
    //- Constructors -/
    //----------------/

    private DataTypeEnumStringType(int type, java.lang.String value) {
	super();
	this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.DataTypeEnumStringType(int, java.lang.String)

    
     //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
	// Values come out in Hashtable bucket order, not in _TYPE order, so callers must not rely on
	// the sequence; the table is not changed after init, so the enumeration covers all ten
	// constants.
	return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this DataTypeEnumString
     *
     * @return the type of this DataTypeEnumString
     */
    public int getType() { 
	return this.type; 
    }
    
    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        // Each key equals the constant's stringValue, so valueOf(c.toString()) returns c; a
        // constant left out here would be rejected by valueOf and missing from enumerate().
        members.put(STRING_VALUE, STRING);
        members.put(DOUBLE_VALUE, DOUBLE);
        members.put(LONG_VALUE, LONG);
        members.put(INT_VALUE, INT);
        members.put(INTEGER_VALUE, INTEGER);
        members.put(LOGICAL_VALUE, LOGICAL);
        members.put(FILE_VALUE, FILE);
        members.put(MIXED_VALUE, MIXED);
        members.put(FLOAT_VALUE, FLOAT);
        members.put(EXPRESSION_VALUE, EXPRESSION);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     */
    public java.lang.String toString() { 
        // Returns the same text valueOf expects, for example "double" for DOUBLE.
        return this.stringValue; 
    }
    
    /**
     * Method valueOf
     *
     * @param string
     */
    public static DataTypeEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        // The null check is needed because Hashtable.get(null) throws NullPointerException; null
        // input instead falls through to the IllegalArgumentException below.
        if (string != null)  obj = _memberTable.get(string);
        if (obj == null) {
	    // Lookup is exact and case-sensitive: valueOf("double") returns DOUBLE (code 1), while
	    // "Double" lands here with the message 'Double' is not a valid DataTypeEnumStringType.
	    String err = "'" + string + "' is not a valid DataTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast succeeds because init() stores only instances of this class, and the result is
        // the shared constant itself, so comparing it with == against DOUBLE and the others works.
        return (DataTypeEnumStringType) obj;
    } //-- DataTypeEnumStringType valueOf(java.lang.String) 
       
}
