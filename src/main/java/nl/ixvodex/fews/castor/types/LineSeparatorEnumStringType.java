package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Three line separator choices: WINDOWS with code 0, UNIX with 1 and MAC with 2. This type stores
 * only the names and codes, not the separator characters themselves.
 */
public class LineSeparatorEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Windows - CR LF
     */
    public static final int WINDOWS_TYPE = 0;

    /**
     * windows
     */
    public static final LineSeparatorEnumStringType WINDOWS = new LineSeparatorEnumStringType(WINDOWS_TYPE, "windows");

    /**
     * Unix - LF
     */
    public static final int UNIX_TYPE = 1;

    /**
     * unix
     */
    public static final LineSeparatorEnumStringType UNIX = new LineSeparatorEnumStringType(UNIX_TYPE, "unix");

    /**
     * Mac - CR
     */
    public static final int MAC_TYPE = 2;

    /**
     * mac
     */
    public static final LineSeparatorEnumStringType MAC = new LineSeparatorEnumStringType(MAC_TYPE, "mac");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LineSeparatorEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LineSeparatorEnumStringType(int, String)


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
     * @return the type of this LineSeparatorEnumStringType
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
        // The _memberTable initializer is declared after WINDOWS, UNIX and MAC, so all three are
        // set here. Declaring it first would pass null to Hashtable.put and fail class
        // initialization.
        Hashtable members = new Hashtable();
        // Keys are lowercase and matched exactly, so "Windows" or "UNIX" throws in valueOf.
        members.put("windows", WINDOWS);
        members.put("unix", UNIX);
        members.put("mac", MAC);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this
     * LineSeparatorEnumStringType
     */
    @Override
    public String toString(
    ) {
        // Returns the lowercase key, so valueOf(x.toString()) returns x.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType valueOf(
            java.lang.String string) {
        LineSeparatorEnumStringType enumStringType = null;
        if (string != null) {
            enumStringType = (LineSeparatorEnumStringType) _memberTable.get(string);
        }
        // Null and unknown names both throw IllegalArgumentException; valueOf never returns null.
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid LineSeparatorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType valueOf(java.lang.String) 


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
