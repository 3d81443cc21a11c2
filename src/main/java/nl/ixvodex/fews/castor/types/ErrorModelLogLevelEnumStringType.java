package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ErrorModelLogLevelEnumStringType.
 */
public class ErrorModelLogLevelEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The error type
     */
    public static final int ERROR_TYPE = 0;

    /**
     * The instance of the error type
     */
    public static final ErrorModelLogLevelEnumStringType ERROR = new ErrorModelLogLevelEnumStringType(ERROR_TYPE, "error");

    /**
     * The warn type
     */
    public static final int WARN_TYPE = 1;

    /**
     * The instance of the warn type
     */
    public static final ErrorModelLogLevelEnumStringType WARN = new ErrorModelLogLevelEnumStringType(WARN_TYPE, "warn");

    /**
     * The info type
     */
    public static final int INFO_TYPE = 2;

    /**
     * The instance of the info type
     */
    public static final ErrorModelLogLevelEnumStringType INFO = new ErrorModelLogLevelEnumStringType(INFO_TYPE, "info");

    /**
     * The debug type
     */
    public static final int DEBUG_TYPE = 3;

    /**
     * The instance of the debug type
     */
    public static final ErrorModelLogLevelEnumStringType DEBUG = new ErrorModelLogLevelEnumStringType(DEBUG_TYPE, "debug");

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

    private ErrorModelLogLevelEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ErrorModelLogLevelEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ErrorModelLogLevelEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this ErrorModelLogLevelEnumStringType
     * 
     * @return the type of this ErrorModelLogLevelEnumStringType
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
        members.put("error", ERROR);
        members.put("warn", WARN);
        members.put("info", INFO);
        members.put("debug", DEBUG);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ErrorModelLogLevelEnumStringType
     * 
     * @return the String representation of this ErrorModelLogLevelEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ErrorModelLogLevelEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ErrorModelLogLevelEnumStringType value of parameter 'string'
     */
    public static ErrorModelLogLevelEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ErrorModelLogLevelEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ErrorModelLogLevelEnumStringType) obj;
    }

}
