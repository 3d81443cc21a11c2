package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SyslogFacilityEnumStringType.
 */
public class SyslogFacilityEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The local6 type
     */
    public static final int LOCAL6_TYPE = 0;

    /**
     * The instance of the local6 type
     */
    public static final SyslogFacilityEnumStringType LOCAL6 = new SyslogFacilityEnumStringType(LOCAL6_TYPE, "local6");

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

    private SyslogFacilityEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SyslogFacilityEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SyslogFacilityEnumStringType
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
        members.put("local6", LOCAL6);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SyslogFacilityEnumStringType
     * 
     * @return the String representation of this SyslogFacilityEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SyslogFacilityEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SyslogFacilityEnumStringType value of parameter 'string'
     */
    public static SyslogFacilityEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SyslogFacilityEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SyslogFacilityEnumStringType) obj;
    }

}
