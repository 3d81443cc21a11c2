package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class EquationEnumStringType.
 */
public class EquationEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The exponential_divide type
     */
    public static final int EXPONENTIAL_DIVIDE_TYPE = 0;

    /**
     * The instance of the exponential_divide type
     */
    public static final EquationEnumStringType EXPONENTIAL_DIVIDE = new EquationEnumStringType(EXPONENTIAL_DIVIDE_TYPE, "exponential_divide");

    /**
     * The exponential_multiply type
     */
    public static final int EXPONENTIAL_MULTIPLY_TYPE = 1;

    /**
     * The instance of the exponential_multiply type
     */
    public static final EquationEnumStringType EXPONENTIAL_MULTIPLY = new EquationEnumStringType(EXPONENTIAL_MULTIPLY_TYPE, "exponential_multiply");

    /**
     * The hyperbolic type
     */
    public static final int HYPERBOLIC_TYPE = 2;

    /**
     * The instance of the hyperbolic type
     */
    public static final EquationEnumStringType HYPERBOLIC = new EquationEnumStringType(HYPERBOLIC_TYPE, "hyperbolic");

    /**
     * The logarithmic type
     */
    public static final int LOGARITHMIC_TYPE = 3;

    /**
     * The instance of the logarithmic type
     */
    public static final EquationEnumStringType LOGARITHMIC = new EquationEnumStringType(LOGARITHMIC_TYPE, "logarithmic");

    /**
     * The multiple_linear type
     */
    public static final int MULTIPLE_LINEAR_TYPE = 4;

    /**
     * The instance of the multiple_linear type
     */
    public static final EquationEnumStringType MULTIPLE_LINEAR = new EquationEnumStringType(MULTIPLE_LINEAR_TYPE, "multiple_linear");

    /**
     * The polynomial type
     */
    public static final int POLYNOMIAL_TYPE = 5;

    /**
     * The instance of the polynomial type
     */
    public static final EquationEnumStringType POLYNOMIAL = new EquationEnumStringType(POLYNOMIAL_TYPE, "polynomial");

    /**
     * The power type
     */
    public static final int POWER_TYPE = 6;

    /**
     * The instance of the power type
     */
    public static final EquationEnumStringType POWER = new EquationEnumStringType(POWER_TYPE, "power");

    /**
     * The simple_linear type
     */
    public static final int SIMPLE_LINEAR_TYPE = 7;

    /**
     * The instance of the simple_linear type
     */
    public static final EquationEnumStringType SIMPLE_LINEAR = new EquationEnumStringType(SIMPLE_LINEAR_TYPE, "simple_linear");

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

    private EquationEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of EquationEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * EquationEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this EquationEnumStringType
     * 
     * @return the type of this EquationEnumStringType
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
        members.put("exponential_divide", EXPONENTIAL_DIVIDE);
        members.put("exponential_multiply", EXPONENTIAL_MULTIPLY);
        members.put("hyperbolic", HYPERBOLIC);
        members.put("logarithmic", LOGARITHMIC);
        members.put("multiple_linear", MULTIPLE_LINEAR);
        members.put("polynomial", POLYNOMIAL);
        members.put("power", POWER);
        members.put("simple_linear", SIMPLE_LINEAR);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EquationEnumStringType
     * 
     * @return the String representation of this EquationEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new EquationEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the EquationEnumStringType value of parameter 'string'
     */
    public static EquationEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid EquationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (EquationEnumStringType) obj;
    }

}
