package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SecondaryValidationMannKendallTestTypeEnumStringType.
 */
public class SecondaryValidationMannKendallTestTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    /**
     * The two-tailed type
     */
    public static final int TWO_TAILED_TYPE = 0;

    /**
     * The instance of the two-tailed type
     */
    public static final SecondaryValidationMannKendallTestTypeEnumStringType TWO_TAILED = new SecondaryValidationMannKendallTestTypeEnumStringType(TWO_TAILED_TYPE, "two-tailed");

    /**
     * The upward type
     */
    public static final int UPWARD_TYPE = 1;

    /**
     * The instance of the upward type
     */
    public static final SecondaryValidationMannKendallTestTypeEnumStringType UPWARD = new SecondaryValidationMannKendallTestTypeEnumStringType(UPWARD_TYPE, "upward");

    /**
     * The downward type
     */
    public static final int DOWNWARD_TYPE = 2;

    /**
     * The instance of the downward type
     */
    public static final SecondaryValidationMannKendallTestTypeEnumStringType DOWNWARD = new SecondaryValidationMannKendallTestTypeEnumStringType(DOWNWARD_TYPE, "downward");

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

    private SecondaryValidationMannKendallTestTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SecondaryValidationMannKendallTestTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SecondaryValidationMannKendallTestTypeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this SecondaryValidationMannKendallTestTypeEnumStringType
     * 
     * @return the type of this SecondaryValidationMannKendallTestTypeEnumStringType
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
        members.put("two-tailed", TWO_TAILED);
        members.put("upward", UPWARD);
        members.put("downward", DOWNWARD);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SecondaryValidationMannKendallTestTypeEnumStringType
     * 
     * @return the String representation of this SecondaryValidationMannKendallTestTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SecondaryValidationMannKendallTestTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SecondaryValidationMannKendallTestTypeEnumStringType value of parameter 'string'
     */
    public static SecondaryValidationMannKendallTestTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SecondaryValidationMannKendallTestTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SecondaryValidationMannKendallTestTypeEnumStringType) obj;
    }

}
