package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Four line patterns with codes 0 to 3: VALUE_0 "dashed", VALUE_1 "dotted", VALUE_2 "dot dashed"
 * and VALUE_3 "dash dot dot". The private constructor keeps these the only instances.
 */
public class LinePatternEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * dashed
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * dashed
     */
    public static final LinePatternEnumStringType VALUE_0 = new LinePatternEnumStringType(VALUE_0_TYPE, "dashed");

    /**
     * dotted
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * dotted
     */
    public static final LinePatternEnumStringType VALUE_1 = new LinePatternEnumStringType(VALUE_1_TYPE, "dotted");

    /**
     * dot dashed
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * dot dashed
     */
    public static final LinePatternEnumStringType VALUE_2 = new LinePatternEnumStringType(VALUE_2_TYPE, "dot dashed");

    /**
     * dash dot dot
     */
    public static final int VALUE_3_TYPE = 3;

    /**
     * dash dot dot
     */
    public static final LinePatternEnumStringType VALUE_3 = new LinePatternEnumStringType(VALUE_3_TYPE, "dash dot dot");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LinePatternEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LinePatternEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumeration
     */
    public static java.util.Enumeration enumerate(
    ) {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this LinePatternEnumStringType
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     */
    private static java.util.Hashtable init(
    ) {
        // Runs from the _memberTable initializer declared after the four constants, so none is
        // null here. Moving the table above them would make Hashtable.put throw
        // NullPointerException during class initialization.
        Hashtable members = new Hashtable();
        members.put("dashed", VALUE_0);
        members.put("dotted", VALUE_1);
        // Keys contain single spaces and must match exactly, so "dot-dashed", "dotdashed" or "dash
        // dot dot" with a double space is rejected.
        members.put("dot dashed", VALUE_2);
        members.put("dash dot dot", VALUE_3);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * LinePatternEnumStringType
     */
    @Override
    public String toString(
    ) {
        // Returns the exact key, so valueOf(x.toString()) returns x.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.LinePatternEnumStringType valueOf(
            java.lang.String string) {
        LinePatternEnumStringType enumStringType = null;
        if (string != null) {
            enumStringType = (LinePatternEnumStringType) _memberTable.get(string);
        }
        // Null and unmatched strings both throw IllegalArgumentException; valueOf never returns
        // null.
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid LinePatternEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LinePatternEnumStringType valueOf(java.lang.String) 


      //-----------/
     //- Members -/
    //-----------/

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
    private java.lang.String stringValue = null;


}
