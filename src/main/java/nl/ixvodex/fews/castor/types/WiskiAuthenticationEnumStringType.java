package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class WiskiAuthenticationEnumStringType.
 */
public class WiskiAuthenticationEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The kiwisoauth2 type
     */
    public static final int KIWISOAUTH2_TYPE = 0;

    /**
     * The instance of the kiwisoauth2 type
     */
    public static final WiskiAuthenticationEnumStringType KIWISOAUTH2 = new WiskiAuthenticationEnumStringType(KIWISOAUTH2_TYPE, "kiwisoauth2");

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

    private WiskiAuthenticationEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of WiskiAuthenticationEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * WiskiAuthenticationEnumStringType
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
        members.put("kiwisoauth2", KIWISOAUTH2);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * WiskiAuthenticationEnumStringType
     * 
     * @return the String representation of this WiskiAuthenticationEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new WiskiAuthenticationEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the WiskiAuthenticationEnumStringType value of parameter 'string'
     */
    public static WiskiAuthenticationEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid WiskiAuthenticationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (WiskiAuthenticationEnumStringType) obj;
    }

}
