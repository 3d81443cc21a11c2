package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RuleOutcomeValueToSelectEnumStringType.
 */
public class RuleOutcomeValueToSelectEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The highest type
     */
    public static final int HIGHEST_TYPE = 0;

    /**
     * The instance of the highest type
     */
    public static final RuleOutcomeValueToSelectEnumStringType HIGHEST = new RuleOutcomeValueToSelectEnumStringType(HIGHEST_TYPE, "highest");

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

    private RuleOutcomeValueToSelectEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RuleOutcomeValueToSelectEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * RuleOutcomeValueToSelectEnumStringType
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
        members.put("highest", HIGHEST);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * RuleOutcomeValueToSelectEnumStringType
     * 
     * @return the String representation of this RuleOutcomeValueToSelectEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RuleOutcomeValueToSelectEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the RuleOutcomeValueToSelectEnumStringType value of parameter 'string'
     */
    public static RuleOutcomeValueToSelectEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RuleOutcomeValueToSelectEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (RuleOutcomeValueToSelectEnumStringType) obj;
    }

}
