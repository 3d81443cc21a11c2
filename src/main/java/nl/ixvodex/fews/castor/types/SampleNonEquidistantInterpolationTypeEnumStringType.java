package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SampleNonEquidistantInterpolationTypeEnumStringType.
 */
public class SampleNonEquidistantInterpolationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    public final static int ZERO_TYPE = 0;

    public final static SampleNonEquidistantInterpolationTypeEnumStringType ZERO = new SampleNonEquidistantInterpolationTypeEnumStringType(0, "zero");

    public final static int MISSING_TYPE = 1;

    public final static SampleNonEquidistantInterpolationTypeEnumStringType MISSING = new SampleNonEquidistantInterpolationTypeEnumStringType(1, "missing");

    public final static int LINEAR_TYPE = 2;

    public final static SampleNonEquidistantInterpolationTypeEnumStringType LINEAR = new SampleNonEquidistantInterpolationTypeEnumStringType(2, "linear");

    public final static int BLOCK_TYPE = 3;

    public final static SampleNonEquidistantInterpolationTypeEnumStringType BLOCK = new SampleNonEquidistantInterpolationTypeEnumStringType(3, "block");

    public final static int LINEAR_OR_CLOSEST_TYPE = 4;

    public final static SampleNonEquidistantInterpolationTypeEnumStringType LINEAR_OR_CLOSEST = new SampleNonEquidistantInterpolationTypeEnumStringType(4, "linearOrClosest");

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

    private SampleNonEquidistantInterpolationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SampleNonEquidistantInterpolationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SampleNonEquidistantInterpolationTypeEnumStringType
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
        members.put("zero", ZERO);
        members.put("missing", MISSING);
        members.put("linear", LINEAR);
        members.put("block", BLOCK);
        members.put("linearOrClosest", LINEAR_OR_CLOSEST);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SampleNonEquidistantInterpolationTypeEnumStringType
     * 
     * @return the String representation of this SampleNonEquidistantInterpolationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SampleNonEquidistantInterpolationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SampleNonEquidistantInterpolationTypeEnumStringType value of parameter 'string'
     */
    public static SampleNonEquidistantInterpolationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SampleNonEquidistantInterpolationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SampleNonEquidistantInterpolationTypeEnumStringType) obj;
    }

}
