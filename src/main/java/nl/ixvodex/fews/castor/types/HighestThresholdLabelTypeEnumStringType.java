package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class HighestThresholdLabelTypeEnumStringType.
 */
public class HighestThresholdLabelTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The levelthresholdvaluelabel type
     */
    public static final int LEVELTHRESHOLDVALUELABEL_TYPE = 0;

    /**
     * The instance of the levelthresholdvaluelabel type
     */
    public static final HighestThresholdLabelTypeEnumStringType LEVELTHRESHOLDVALUELABEL = new HighestThresholdLabelTypeEnumStringType(LEVELTHRESHOLDVALUELABEL_TYPE, "levelthresholdvaluelabel");

    /**
     * The parameter type
     */
    public static final int PARAMETER_TYPE = 1;

    /**
     * The instance of the parameter type
     */
    public static final HighestThresholdLabelTypeEnumStringType PARAMETER = new HighestThresholdLabelTypeEnumStringType(PARAMETER_TYPE, "parameter");

    /**
     * The thresholdName type
     */
    public static final int THRESHOLDNAME_TYPE = 2;

    /**
     * The instance of the thresholdName type
     */
    public static final HighestThresholdLabelTypeEnumStringType THRESHOLDNAME = new HighestThresholdLabelTypeEnumStringType(THRESHOLDNAME_TYPE, "thresholdName");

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

    private HighestThresholdLabelTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of HighestThresholdLabelTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * HighestThresholdLabelTypeEnumStringType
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
        members.put("levelthresholdvaluelabel", LEVELTHRESHOLDVALUELABEL);
        members.put("parameter", PARAMETER);
        members.put("thresholdName", THRESHOLDNAME);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * HighestThresholdLabelTypeEnumStringType
     * 
     * @return the String representation of this HighestThresholdLabelTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new HighestThresholdLabelTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the HighestThresholdLabelTypeEnumStringType value of parameter 'string'
     */
    public static HighestThresholdLabelTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid HighestThresholdLabelTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (HighestThresholdLabelTypeEnumStringType) obj;
    }

}
