package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ChartAxisEnumStringType.
*/
public class ChartAxisEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field LEFT_TYPE
     */
    public static final int LEFT_TYPE = 0;

    /**
     * Field LEFT
     */
    public static final ChartAxisEnumStringType LEFT = new ChartAxisEnumStringType(LEFT_TYPE, "left");

    /**
     * Field RIGHT_TYPE
     */
    public static final int RIGHT_TYPE = 1;

    /**
     * Field RIGHT
     */
    public static final ChartAxisEnumStringType RIGHT = new ChartAxisEnumStringType(RIGHT_TYPE, "right");

    /**
     * Field BOTH_TYPE
     */
    public static final int BOTH_TYPE = 2;

    /**
     * Field BOTH
     */
    public static final ChartAxisEnumStringType BOTH = new ChartAxisEnumStringType(BOTH_TYPE, "both");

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

    private ChartAxisEnumStringType(int type, java.lang.String value) {
        // Private, so LEFT, RIGHT and BOTH are the only instances this constructor builds. The
        // type number and string never change afterwards.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ChartAxisEnumStringType(int, java.lang.String)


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
        // The Hashtable decides the order, so left, right, both may come back in any sequence.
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
        // This is 0, 1 or 2, equal to LEFT_TYPE, RIGHT_TYPE or BOTH_TYPE.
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
        // _memberTable is declared after the three constants, so they are already assigned here.
        // Hashtable throws on a null value, so that declaration order must stay.
        Hashtable members = new Hashtable();
        members.put("left", LEFT);
        members.put("right", RIGHT);
        members.put("both", BOTH);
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
        // This returns the key from init, so toString and valueOf round-trip.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method readResolve.
     * Returns the shared constant that matches this deserialized instance.
     */
    private java.lang.Object readResolve()
    {
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve()

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ChartAxisEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // The guard avoids Hashtable's exception on a null key. Null falls through to
        // IllegalArgumentException instead.
        if (string != null) obj = _memberTable.get(string);
        // Any unknown or differently cased text, such as "Left", ends up here.
        if (obj == null) {
            String err = "'" + string + "' is not a valid ChartAxisEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ChartAxisEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ChartAxisEnumStringType valueOf(java.lang.String) 

}
