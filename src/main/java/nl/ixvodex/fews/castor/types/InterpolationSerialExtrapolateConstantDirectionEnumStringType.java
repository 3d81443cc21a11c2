/*
 * Maps the three direction strings "start", "end" and "both" to shared instances with codes 0, 1
 * and 2, and back. init fills _memberTable from the constants, valueOf looks strings up in it, and
 * toString and getType read the fields of each instance. The table field comes after the constants
 * so that static initialization in textual order creates them first; Hashtable accepts no null
 * values, so reordering would make class loading fail.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class InterpolationSerialExtrapolateConstantDirectionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * start
     */
    public static final int START_TYPE = 0;

    /**
     * start
     */
    public static final InterpolationSerialExtrapolateConstantDirectionEnumStringType START = new InterpolationSerialExtrapolateConstantDirectionEnumStringType(START_TYPE, "start");

    /**
     * end
     */
    public static final int END_TYPE = 1;

    /**
     * end
     */
    public static final InterpolationSerialExtrapolateConstantDirectionEnumStringType END = new InterpolationSerialExtrapolateConstantDirectionEnumStringType(END_TYPE, "end");

    /**
     * both
     */
    public static final int BOTH_TYPE = 2;

    /**
     * both
     */
    public static final InterpolationSerialExtrapolateConstantDirectionEnumStringType BOTH = new InterpolationSerialExtrapolateConstantDirectionEnumStringType(BOTH_TYPE, "both");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private InterpolationSerialExtrapolateConstantDirectionEnumStringType(int type, String value) {
        // The field initializers for type and stringValue run after this call and before the two
        // assignments, which then replace the defaults -1 and null.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- InterpolationSerialExtrapolateConstantDirectionEnumStringType(int, String)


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
        // Yields the three instances in the hash order of their keys, not necessarily START, END,
        // BOTH.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this
     * InterpolationSerialExtrapolateConstantDirectionEnumStringType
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
        // Each key must match the string its constant was built with, so that
        // valueOf(BOTH.toString()) returns BOTH.
        Hashtable members = new Hashtable();
        members.put("start", START);
        members.put("end", END);
        members.put("both", BOTH);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * InterpolationSerialExtrapolateConstantDirectionEnumStringType
     */
    @Override
    public String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType valueOf(
            java.lang.String string) {
        InterpolationSerialExtrapolateConstantDirectionEnumStringType enumStringType = null;
        // The null check keeps null away from Hashtable.get, which throws NullPointerException for
        // a null key; null then gets the IllegalArgumentException below.
        if (string != null) {
            // Exact, case-sensitive match: "end" returns END with code 1, while "End" gets null
            // and is rejected.
            enumStringType = (InterpolationSerialExtrapolateConstantDirectionEnumStringType) _memberTable.get(string);
        }
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid InterpolationSerialExtrapolateConstantDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType valueOf(java.lang.String) 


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
