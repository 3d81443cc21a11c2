package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class LogicalOperatorEnumStringType.
 */
public class LogicalOperatorEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The or type
     */
    public static final int OR_TYPE = 0;

    /**
     * The instance of the or type
     */
    public static final LogicalOperatorEnumStringType OR = new LogicalOperatorEnumStringType(OR_TYPE, "or");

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

    private LogicalOperatorEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of LogicalOperatorEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * LogicalOperatorEnumStringType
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
        members.put("or", OR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * LogicalOperatorEnumStringType
     * 
     * @return the String representation of this LogicalOperatorEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new LogicalOperatorEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the LogicalOperatorEnumStringType value of parameter 'string'
     */
    public static LogicalOperatorEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid LogicalOperatorEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (LogicalOperatorEnumStringType) obj;
    }

}
