/*
 * Models a fixed set of three unit values, "m", "km" and "foot", as shared instances that each
 * pair an int code with their text form. Class loading builds the constants first and then init
 * indexes them by text in a private table. valueOf turns text back into the shared instance,
 * toString turns an instance into text, and getType gives the int code for use in switch
 * statements.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ChainageUnitEnumStringType.
*/
public class ChainageUnitEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field M_TYPE
     */
    public static final int M_TYPE = 0;

    /**
     * Field M
     */
    public static final ChainageUnitEnumStringType M = new ChainageUnitEnumStringType(M_TYPE, "m");

    /**
     * Field KM_TYPE
     */
    public static final int KM_TYPE = 1;

    /**
     * Field KM
     */
    public static final ChainageUnitEnumStringType KM = new ChainageUnitEnumStringType(KM_TYPE, "km");

    /**
     * Field FOOT_TYPE
     */
    public static final int FOOT_TYPE = 2;

    /**
     * Field FOOT
     */
    public static final ChainageUnitEnumStringType FOOT = new ChainageUnitEnumStringType(FOOT_TYPE, "foot");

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


      //----------------/
     //- Constructors -/
    //----------------/

    private ChainageUnitEnumStringType(int type, java.lang.String value) {
        super();
        // Overwrites the -1 field default with the code passed in; each constant passes its own
        // *_TYPE value, so KM.getType() returns 1.
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate()
    {
        // Yields the table's values, one per constant; Hashtable gives no fixed order, so callers
        // must not rely on declaration order.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return int
     */
    public int getType()
    {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init()
    {
        // Runs from the _memberTable initializer, which sits after the constants, so M, KM and
        // FOOT already exist here; if the table were declared first, these puts would receive null
        // and Hashtable would throw NullPointerException.
        Hashtable members = new Hashtable();
        members.put("m", M);
        members.put("km", KM);
        members.put("foot", FOOT);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return String
     */
    @Override
    public java.lang.String toString()
    {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Lookup is exact and case-sensitive: "KM" or " km" finds nothing and ends in the
        // exception below, as does null, which skips the lookup.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ChainageUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ChainageUnitEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType valueOf(java.lang.String) 

}
