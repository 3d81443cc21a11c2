package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SpatialExtrapolationOptionEnumStringType.
 * 
 * The three values are the numeric extrapolation options 1, 2 and 3 that SpatialInterpolationOptions passes on for VALUE_0, VALUE_1 and VALUE_2.
 */
public class SpatialExtrapolationOptionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The 1 type
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The instance of the 1 type
     */
    public static final SpatialExtrapolationOptionEnumStringType VALUE_0 = new SpatialExtrapolationOptionEnumStringType(VALUE_0_TYPE, "1");

    /**
     * The 2 type
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The instance of the 2 type
     */
    public static final SpatialExtrapolationOptionEnumStringType VALUE_1 = new SpatialExtrapolationOptionEnumStringType(VALUE_1_TYPE, "2");

    /**
     * The 3 type
     */
    public static final int VALUE_2_TYPE = 2;

    /**
     * The instance of the 3 type
     */
    public static final SpatialExtrapolationOptionEnumStringType VALUE_2 = new SpatialExtrapolationOptionEnumStringType(VALUE_2_TYPE, "3");

    /**
     * The disabled type
     */
    public static final int DISABLED_TYPE = 3;

    /**
     * The instance of the disabled type
     */
    public static final SpatialExtrapolationOptionEnumStringType DISABLED = new SpatialExtrapolationOptionEnumStringType(DISABLED_TYPE, "disabled");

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

    private SpatialExtrapolationOptionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SpatialExtrapolationOptionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SpatialExtrapolationOptionEnumStringType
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
        members.put("1", VALUE_0);
        members.put("2", VALUE_1);
        members.put("3", VALUE_2);
        members.put("disabled", DISABLED);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SpatialExtrapolationOptionEnumStringType
     * 
     * @return the String representation of this SpatialExtrapolationOptionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SpatialExtrapolationOptionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SpatialExtrapolationOptionEnumStringType value of parameter 'string'
     */
    public static SpatialExtrapolationOptionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SpatialExtrapolationOptionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SpatialExtrapolationOptionEnumStringType) obj;
    }

}
