/*
 * Defines two values, "lastTime" with code 0 and "lastValue" with code 1, as shared instances
 * indexed by their text in a private table, which valueOf reads to map text back to the instance.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ColumnContentEnumStringType.
*/
public class ColumnContentEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field LASTTIME_TYPE
     */
    public static final int LASTTIME_TYPE = 0;

    /**
     * Field LASTTIME
     */
    public static final ColumnContentEnumStringType LASTTIME = new ColumnContentEnumStringType(LASTTIME_TYPE, "lastTime");

    /**
     * Field LASTVALUE_TYPE
     */
    public static final int LASTVALUE_TYPE = 1;

    /**
     * Field LASTVALUE
     */
    public static final ColumnContentEnumStringType LASTVALUE = new ColumnContentEnumStringType(LASTVALUE_TYPE, "lastValue");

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

    private ColumnContentEnumStringType(int type, java.lang.String value) {
        super();
        // Replaces the -1 default, so LASTTIME.getType() is 0 and LASTVALUE.getType() is 1.
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ColumnContentEnumStringType(int, java.lang.String)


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
        // Returns both table values; Hashtable does not promise that lastTime comes first.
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
        // Runs after both constants are set, because _memberTable is declared below them; a null
        // value here would make Hashtable.put throw NullPointerException during class loading.
        Hashtable members = new Hashtable();
        // Keys are camel-case and matched case-sensitively, so "lasttime" or "LastTime" does not
        // resolve.
        members.put("lastTime", LASTTIME);
        members.put("lastValue", LASTVALUE);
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
        // Returns the key text, so valueOf(LASTVALUE.toString()) returns LASTVALUE.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ColumnContentEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // Null skips the lookup and, like an unknown key, reaches the exception below with the
        // message 'null' is not a valid ColumnContentEnumStringType.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ColumnContentEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ColumnContentEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ColumnContentEnumStringType valueOf(java.lang.String) 

}
