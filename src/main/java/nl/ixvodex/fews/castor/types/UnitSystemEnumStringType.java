package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class UnitSystemEnumStringType.
 */
public class UnitSystemEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The user type
     */
    public static final int USER_TYPE = 0;

    /**
     * The instance of the user type
     */
    public static final UnitSystemEnumStringType USER = new UnitSystemEnumStringType(USER_TYPE, "user");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private final int type;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private UnitSystemEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of UnitSystemEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * UnitSystemEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("user", USER);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * UnitSystemEnumStringType
     * 
     * @return the String representation of this UnitSystemEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new UnitSystemEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the UnitSystemEnumStringType value of parameter 'string'
     */
    public static UnitSystemEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid UnitSystemEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (UnitSystemEnumStringType) obj;
    }

}
