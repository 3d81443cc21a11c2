package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class CalibrationMethodEnumStringType.
 */
public class CalibrationMethodEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The superdud type
     */
    public static final int SUPERDUD_TYPE = 0;

    /**
     * The instance of the superdud type
     */
    public static final CalibrationMethodEnumStringType SUPERDUD = new CalibrationMethodEnumStringType(SUPERDUD_TYPE, "superdud");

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

    private CalibrationMethodEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of CalibrationMethodEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * CalibrationMethodEnumStringType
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
        members.put("superdud", SUPERDUD);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * CalibrationMethodEnumStringType
     * 
     * @return the String representation of this CalibrationMethodEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new CalibrationMethodEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the CalibrationMethodEnumStringType value of parameter 'string'
     */
    public static CalibrationMethodEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid CalibrationMethodEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CalibrationMethodEnumStringType) obj;
    }

}
