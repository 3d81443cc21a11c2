package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SimpleTableLookupInterpolationEnumStringType.
 */
public class SimpleTableLookupInterpolationEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The class type
     */
    public static final int CLASS_TYPE = 0;

    /**
     * The instance of the class type
     */
    public static final SimpleTableLookupInterpolationEnumStringType CLASS = new SimpleTableLookupInterpolationEnumStringType(CLASS_TYPE, "class");

    /**
     * The cubicSpline type
     */
    public static final int CUBICSPLINE_TYPE = 1;

    /**
     * The instance of the cubicSpline type
     */
    public static final SimpleTableLookupInterpolationEnumStringType CUBICSPLINE = new SimpleTableLookupInterpolationEnumStringType(CUBICSPLINE_TYPE, "cubicSpline");

    /**
     * The linear type
     */
    public static final int LINEAR_TYPE = 2;

    /**
     * The instance of the linear type
     */
    public static final SimpleTableLookupInterpolationEnumStringType LINEAR = new SimpleTableLookupInterpolationEnumStringType(LINEAR_TYPE, "linear");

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

    private SimpleTableLookupInterpolationEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SimpleTableLookupInterpolationEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SimpleTableLookupInterpolationEnumStringType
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
        members.put("class", CLASS);
        members.put("cubicSpline", CUBICSPLINE);
        members.put("linear", LINEAR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SimpleTableLookupInterpolationEnumStringType
     * 
     * @return the String representation of this SimpleTableLookupInterpolationEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SimpleTableLookupInterpolationEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SimpleTableLookupInterpolationEnumStringType value of parameter 'string'
     */
    public static SimpleTableLookupInterpolationEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SimpleTableLookupInterpolationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SimpleTableLookupInterpolationEnumStringType) obj;
    }

}
