package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class TaskStatusEnumStringType.
 */
public class TaskStatusEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The P type
     */
    public static final int P_TYPE = 0;

    /**
     * The instance of the P type
     */
    public static final TaskStatusEnumStringType P = new TaskStatusEnumStringType(P_TYPE, "P");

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

    private TaskStatusEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of TaskStatusEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * TaskStatusEnumStringType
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
        members.put("P", P);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * TaskStatusEnumStringType
     * 
     * @return the String representation of this TaskStatusEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new TaskStatusEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the TaskStatusEnumStringType value of parameter 'string'
     */
    public static TaskStatusEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid TaskStatusEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TaskStatusEnumStringType) obj;
    }

}
