package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class TimeShiftDirectionEnumStringType.
 */
public class TimeShiftDirectionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The backward type
     */
    public static final int BACKWARD_TYPE = 0;

    /**
     * The instance of the backward type
     */
    public static final TimeShiftDirectionEnumStringType BACKWARD = new TimeShiftDirectionEnumStringType(BACKWARD_TYPE, "backward");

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

    private TimeShiftDirectionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of TimeShiftDirectionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * TimeShiftDirectionEnumStringType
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
        members.put("backward", BACKWARD);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * TimeShiftDirectionEnumStringType
     * 
     * @return the String representation of this TimeShiftDirectionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new TimeShiftDirectionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the TimeShiftDirectionEnumStringType value of parameter 'string'
     */
    public static TimeShiftDirectionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid TimeShiftDirectionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeShiftDirectionEnumStringType) obj;
    }

}
