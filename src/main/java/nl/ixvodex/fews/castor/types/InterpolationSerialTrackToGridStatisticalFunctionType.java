/*
 * Maps the strings "min" and "max" to two shared instances with codes 0 and 1, and back. The
 * constants are created first, init stores them by string in _memberTable, and valueOf resolves
 * strings through that table while toString returns the key. Declaring the table after the
 * constants matters: static fields initialize in textual order and Hashtable rejects null values,
 * so an earlier declaration would make class loading fail.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class InterpolationSerialTrackToGridStatisticalFunctionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * min
     */
    public static final int MIN_TYPE = 0;

    /**
     * min
     */
    public static final InterpolationSerialTrackToGridStatisticalFunctionType MIN = new InterpolationSerialTrackToGridStatisticalFunctionType(MIN_TYPE, "min");

    /**
     * max
     */
    public static final int MAX_TYPE = 1;

    /**
     * max
     */
    public static final InterpolationSerialTrackToGridStatisticalFunctionType MAX = new InterpolationSerialTrackToGridStatisticalFunctionType(MAX_TYPE, "max");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private InterpolationSerialTrackToGridStatisticalFunctionType(int type, String value) {
        // type and stringValue get their initializer values -1 and null after this call, and the
        // next two lines replace them.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- InterpolationSerialTrackToGridStatisticalFunctionType(int, String)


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
        // The two instances come back in hash order, which need not put MIN before MAX.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this
     * InterpolationSerialTrackToGridStatisticalFunctionType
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
        // Keys equal the constructor strings, which keeps valueOf(MAX.toString()) returning MAX.
        Hashtable members = new Hashtable();
        members.put("min", MIN);
        members.put("max", MAX);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * InterpolationSerialTrackToGridStatisticalFunctionType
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
    public static nl.ixvodex.fews.castor.types.InterpolationSerialTrackToGridStatisticalFunctionType valueOf(
            java.lang.String string) {
        InterpolationSerialTrackToGridStatisticalFunctionType enumStringType = null;
        // Null is kept away from Hashtable.get, which would throw NullPointerException, and is
        // reported through the IllegalArgumentException below instead.
        if (string != null) {
            // "max" yields MAX with code 1; "MAX" or "maximum" yield null because matching is
            // exact.
            enumStringType = (InterpolationSerialTrackToGridStatisticalFunctionType) _memberTable.get(string);
        }
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid InterpolationSerialTrackToGridStatisticalFunctionType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.InterpolationSerialTrackToGridStatisticalFunctionType valueOf(java.lang.String) 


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
