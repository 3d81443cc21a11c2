package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Two legend modes: HIDECOMMON with code 0 and SHOWALL with code 1, written in camel case as
 * "hideCommon" and "showAll". The private constructor keeps them the only instances.
 */
public class LegendQualifiersEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * hideCommon
     */
    public static final int HIDECOMMON_TYPE = 0;

    /**
     * hideCommon
     */
    public static final LegendQualifiersEnumStringType HIDECOMMON = new LegendQualifiersEnumStringType(HIDECOMMON_TYPE, "hideCommon");

    /**
     * showAll
     */
    public static final int SHOWALL_TYPE = 1;

    /**
     * showAll
     */
    public static final LegendQualifiersEnumStringType SHOWALL = new LegendQualifiersEnumStringType(SHOWALL_TYPE, "showAll");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LegendQualifiersEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LegendQualifiersEnumStringType(int, String)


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
     * @return the type of this LegendQualifiersEnumStringType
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
        // The _memberTable initializer sits after both constants, so neither is null here.
        // Declaring the table first would make Hashtable.put throw during class initialization.
        Hashtable members = new Hashtable();
        // Camel-case keys are matched exactly, so "hidecommon" or "HideCommon" throws in valueOf.
        members.put("hideCommon", HIDECOMMON);
        members.put("showAll", SHOWALL);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * LegendQualifiersEnumStringType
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
    public static nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType valueOf(
            java.lang.String string) {
        LegendQualifiersEnumStringType enumStringType = null;
        if (string != null) {
            enumStringType = (LegendQualifiersEnumStringType) _memberTable.get(string);
        }
        // Null and unknown strings both throw IllegalArgumentException; valueOf never returns
        // null.
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid LegendQualifiersEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType valueOf(java.lang.String) 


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
