package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class EquationTypeEnumString.
 */
public class EquationTypeEnumString implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The parabolic type
     */
    public static final int PARABOLIC_TYPE = 0;

    /**
     * The instance of the parabolic type
     */
    public static final EquationTypeEnumString PARABOLIC = new EquationTypeEnumString(PARABOLIC_TYPE, "parabolic");

    /**
     * The power type
     */
    public static final int POWER_TYPE = 1;

    /**
     * The instance of the power type
     */
    public static final EquationTypeEnumString POWER = new EquationTypeEnumString(POWER_TYPE, "power");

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

    private EquationTypeEnumString(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of EquationTypeEnumString
     * 
     * @return an Enumeration over all possible instances of
     * EquationTypeEnumString
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this EquationTypeEnumString
     * 
     * @return the type of this EquationTypeEnumString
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
        members.put("parabolic", PARABOLIC);
        members.put("power", POWER);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * EquationTypeEnumString
     * 
     * @return the String representation of this EquationTypeEnumString
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new EquationTypeEnumString based on the
     * given String value.
     * 
     * @param string
     * @return the EquationTypeEnumString value of parameter 'string'
     */
    public static EquationTypeEnumString valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid EquationTypeEnumString";
            throw new IllegalArgumentException(err);
        }
        return (EquationTypeEnumString) obj;
    }

}
