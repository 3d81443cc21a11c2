package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SerialInterpolationOptionEnumStringType.
 */
public class SerialInterpolationOptionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    // the options InterpolationController tells apart (created before the member table that holds them)
    public static final SerialInterpolationOptionEnumStringType LINEAR = new SerialInterpolationOptionEnumStringType(0, "linear");
    public static final SerialInterpolationOptionEnumStringType DEFAULTVALUE = new SerialInterpolationOptionEnumStringType(1, "defaultvalue");
    public static final SerialInterpolationOptionEnumStringType BLOCK = new SerialInterpolationOptionEnumStringType(2, "block");
    public static final SerialInterpolationOptionEnumStringType EXTRAPOLATE = new SerialInterpolationOptionEnumStringType(3, "extrapolate");
    public static final SerialInterpolationOptionEnumStringType EXTRAPOLATETOBASE = new SerialInterpolationOptionEnumStringType(4, "extrapolatetobase");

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

    private SerialInterpolationOptionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SerialInterpolationOptionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SerialInterpolationOptionEnumStringType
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
        members.put("linear", LINEAR);
        members.put("defaultvalue", DEFAULTVALUE);
        members.put("block", BLOCK);
        members.put("extrapolate", EXTRAPOLATE);
        members.put("extrapolatetobase", EXTRAPOLATETOBASE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SerialInterpolationOptionEnumStringType
     * 
     * @return the String representation of this SerialInterpolationOptionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SerialInterpolationOptionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SerialInterpolationOptionEnumStringType value of parameter 'string'
     */
    public static SerialInterpolationOptionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SerialInterpolationOptionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SerialInterpolationOptionEnumStringType) obj;
    }

}
