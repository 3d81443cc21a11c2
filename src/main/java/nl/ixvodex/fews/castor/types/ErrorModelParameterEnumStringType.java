package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ErrorModelParameterEnumStringType.
 */
public class ErrorModelParameterEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The AR type
     */
    public static final int AR_TYPE = 0;

    /**
     * The instance of the AR type
     */
    public static final ErrorModelParameterEnumStringType AR = new ErrorModelParameterEnumStringType(AR_TYPE, "AR");

    /**
     * The MA type
     */
    public static final int MA_TYPE = 1;

    /**
     * The instance of the MA type
     */
    public static final ErrorModelParameterEnumStringType MA = new ErrorModelParameterEnumStringType(MA_TYPE, "MA");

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

    private ErrorModelParameterEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ErrorModelParameterEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ErrorModelParameterEnumStringType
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
        members.put("AR", AR);
        members.put("MA", MA);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ErrorModelParameterEnumStringType
     * 
     * @return the String representation of this ErrorModelParameterEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ErrorModelParameterEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ErrorModelParameterEnumStringType value of parameter 'string'
     */
    public static ErrorModelParameterEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ErrorModelParameterEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ErrorModelParameterEnumStringType) obj;
    }

}
