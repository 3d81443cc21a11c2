package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class StateChangeEvaluationTypeEnumStringType.
 */
public class StateChangeEvaluationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The All type
     */
    public static final int ALL_TYPE = 0;

    /**
     * The instance of the All type
     */
    public static final StateChangeEvaluationTypeEnumStringType ALL = new StateChangeEvaluationTypeEnumStringType(ALL_TYPE, "All");

    /**
     * The FirstInTime type
     */
    public static final int FIRSTINTIME_TYPE = 1;

    /**
     * The instance of the FirstInTime type
     */
    public static final StateChangeEvaluationTypeEnumStringType FIRSTINTIME = new StateChangeEvaluationTypeEnumStringType(FIRSTINTIME_TYPE, "FirstInTime");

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

    private StateChangeEvaluationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of StateChangeEvaluationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * StateChangeEvaluationTypeEnumStringType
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
        members.put("All", ALL);
        members.put("FirstInTime", FIRSTINTIME);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * StateChangeEvaluationTypeEnumStringType
     * 
     * @return the String representation of this StateChangeEvaluationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new StateChangeEvaluationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the StateChangeEvaluationTypeEnumStringType value of parameter 'string'
     */
    public static StateChangeEvaluationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid StateChangeEvaluationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (StateChangeEvaluationTypeEnumStringType) obj;
    }

}
