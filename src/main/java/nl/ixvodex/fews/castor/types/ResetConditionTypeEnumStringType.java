package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ResetConditionTypeEnumStringType.
 */
public class ResetConditionTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The positive type
     */
    public static final int POSITIVE_TYPE = 0;

    /**
     * The instance of the positive type
     */
    public static final ResetConditionTypeEnumStringType POSITIVE = new ResetConditionTypeEnumStringType(POSITIVE_TYPE, "positive");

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

    private ResetConditionTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ResetConditionTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ResetConditionTypeEnumStringType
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
        members.put("positive", POSITIVE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ResetConditionTypeEnumStringType
     * 
     * @return the String representation of this ResetConditionTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ResetConditionTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ResetConditionTypeEnumStringType value of parameter 'string'
     */
    public static ResetConditionTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ResetConditionTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ResetConditionTypeEnumStringType) obj;
    }

}
