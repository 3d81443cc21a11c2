package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SampleEquidistantInterpolationTypeEnumStringType.
 */
public class SampleEquidistantInterpolationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    public final static int CLOSEST_TYPE = 0;

    public final static SampleEquidistantInterpolationTypeEnumStringType CLOSEST = new SampleEquidistantInterpolationTypeEnumStringType(0, "closest");

    public final static int CLOSEST_FORWARD_TYPE = 1;

    public final static SampleEquidistantInterpolationTypeEnumStringType CLOSEST_FORWARD = new SampleEquidistantInterpolationTypeEnumStringType(1, "closestForward");

    public final static int CLOSEST_BACKWARD_TYPE = 2;

    public final static SampleEquidistantInterpolationTypeEnumStringType CLOSEST_BACKWARD = new SampleEquidistantInterpolationTypeEnumStringType(2, "closestBackward");

    public final static int LINEAR_TYPE = 3;

    public final static SampleEquidistantInterpolationTypeEnumStringType LINEAR = new SampleEquidistantInterpolationTypeEnumStringType(3, "linear");

    public final static int MISSING_TYPE = 4;

    public final static SampleEquidistantInterpolationTypeEnumStringType MISSING = new SampleEquidistantInterpolationTypeEnumStringType(4, "missing");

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

    private SampleEquidistantInterpolationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SampleEquidistantInterpolationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SampleEquidistantInterpolationTypeEnumStringType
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
        members.put("closest", CLOSEST);
        members.put("closestForward", CLOSEST_FORWARD);
        members.put("closestBackward", CLOSEST_BACKWARD);
        members.put("linear", LINEAR);
        members.put("missing", MISSING);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SampleEquidistantInterpolationTypeEnumStringType
     * 
     * @return the String representation of this SampleEquidistantInterpolationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SampleEquidistantInterpolationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SampleEquidistantInterpolationTypeEnumStringType value of parameter 'string'
     */
    public static SampleEquidistantInterpolationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SampleEquidistantInterpolationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SampleEquidistantInterpolationTypeEnumStringType) obj;
    }

}
