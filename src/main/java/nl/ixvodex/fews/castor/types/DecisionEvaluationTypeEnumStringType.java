package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class DecisionEvaluationTypeEnumStringType.
 */
public class DecisionEvaluationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The lastknownstate type
     */
    public static final int LASTKNOWNSTATE_TYPE = 0;

    /**
     * The instance of the lastknownstate type
     */
    public static final DecisionEvaluationTypeEnumStringType LASTKNOWNSTATE = new DecisionEvaluationTypeEnumStringType(LASTKNOWNSTATE_TYPE, "lastknownstate");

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

    private DecisionEvaluationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of DecisionEvaluationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * DecisionEvaluationTypeEnumStringType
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
        members.put("lastknownstate", LASTKNOWNSTATE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * DecisionEvaluationTypeEnumStringType
     * 
     * @return the String representation of this DecisionEvaluationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new DecisionEvaluationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the DecisionEvaluationTypeEnumStringType value of parameter 'string'
     */
    public static DecisionEvaluationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid DecisionEvaluationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DecisionEvaluationTypeEnumStringType) obj;
    }

}
