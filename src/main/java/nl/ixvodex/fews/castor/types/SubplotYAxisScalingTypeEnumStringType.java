package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SubplotYAxisScalingTypeEnumStringType.
 */
public class SubplotYAxisScalingTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The scaleOutsideMinAndMax type
     */
    public static final int SCALEOUTSIDEMINANDMAX_TYPE = 0;

    /**
     * The instance of the scaleOutsideMinAndMax type
     */
    public static final SubplotYAxisScalingTypeEnumStringType SCALEOUTSIDEMINANDMAX = new SubplotYAxisScalingTypeEnumStringType(SCALEOUTSIDEMINANDMAX_TYPE, "scaleOutsideMinAndMax");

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

    private SubplotYAxisScalingTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SubplotYAxisScalingTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SubplotYAxisScalingTypeEnumStringType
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
        members.put("scaleOutsideMinAndMax", SCALEOUTSIDEMINANDMAX);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SubplotYAxisScalingTypeEnumStringType
     * 
     * @return the String representation of this SubplotYAxisScalingTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SubplotYAxisScalingTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SubplotYAxisScalingTypeEnumStringType value of parameter 'string'
     */
    public static SubplotYAxisScalingTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SubplotYAxisScalingTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SubplotYAxisScalingTypeEnumStringType) obj;
    }

}
