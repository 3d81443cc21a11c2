package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RuleTypeEnumStringType.
 */
public class RuleTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The onCriticalCondition type
     */
    public static final int ONCRITICALCONDITION_TYPE = 0;

    /**
     * The instance of the onCriticalCondition type
     */
    public static final RuleTypeEnumStringType ONCRITICALCONDITION = new RuleTypeEnumStringType(ONCRITICALCONDITION_TYPE, "onCriticalCondition");

    /**
     * The relativeToCriticalCondition type
     */
    public static final int RELATIVETOCRITICALCONDITION_TYPE = 1;

    /**
     * The instance of the relativeToCriticalCondition type
     */
    public static final RuleTypeEnumStringType RELATIVETOCRITICALCONDITION = new RuleTypeEnumStringType(RELATIVETOCRITICALCONDITION_TYPE, "relativeToCriticalCondition");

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

    private RuleTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RuleTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * RuleTypeEnumStringType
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
        members.put("onCriticalCondition", ONCRITICALCONDITION);
        members.put("relativeToCriticalCondition", RELATIVETOCRITICALCONDITION);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * RuleTypeEnumStringType
     * 
     * @return the String representation of this RuleTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RuleTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the RuleTypeEnumStringType value of parameter 'string'
     */
    public static RuleTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RuleTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (RuleTypeEnumStringType) obj;
    }

}
