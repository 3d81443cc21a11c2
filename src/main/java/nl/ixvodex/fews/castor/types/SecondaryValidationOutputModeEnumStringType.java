package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SecondaryValidationOutputModeEnumStringType.
 */
public class SecondaryValidationOutputModeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The flags_and_logs type (1: the checks' parameters update flags for output mode 1 only)
     */
    public static final int FLAGS_AND_LOGS_TYPE = 1;

    /**
     * The instance of the flags_and_logs type
     */
    public static final SecondaryValidationOutputModeEnumStringType FLAGS_AND_LOGS = new SecondaryValidationOutputModeEnumStringType(FLAGS_AND_LOGS_TYPE, "flags_and_logs");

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

    private SecondaryValidationOutputModeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SecondaryValidationOutputModeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SecondaryValidationOutputModeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this SecondaryValidationOutputModeEnumStringType
     * 
     * @return the type of this SecondaryValidationOutputModeEnumStringType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("flags_and_logs", FLAGS_AND_LOGS);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SecondaryValidationOutputModeEnumStringType
     * 
     * @return the String representation of this SecondaryValidationOutputModeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SecondaryValidationOutputModeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SecondaryValidationOutputModeEnumStringType value of parameter 'string'
     */
    public static SecondaryValidationOutputModeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SecondaryValidationOutputModeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SecondaryValidationOutputModeEnumStringType) obj;
    }

}
