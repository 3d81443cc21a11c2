package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class HigherLowerEnumStringType.
 */
public class HigherLowerEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The higherorlower type
     */
    public static final int HIGHERORLOWER_TYPE = 0;

    /**
     * The instance of the higherorlower type
     */
    public static final HigherLowerEnumStringType HIGHERORLOWER = new HigherLowerEnumStringType(HIGHERORLOWER_TYPE, "higherorlower");

    /**
     * The lower type
     */
    public static final int LOWER_TYPE = 1;

    /**
     * The instance of the lower type
     */
    public static final HigherLowerEnumStringType LOWER = new HigherLowerEnumStringType(LOWER_TYPE, "lower");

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

    private HigherLowerEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of HigherLowerEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * HigherLowerEnumStringType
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
        members.put("higherorlower", HIGHERORLOWER);
        members.put("lower", LOWER);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * HigherLowerEnumStringType
     * 
     * @return the String representation of this HigherLowerEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new HigherLowerEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the HigherLowerEnumStringType value of parameter 'string'
     */
    public static HigherLowerEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid HigherLowerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (HigherLowerEnumStringType) obj;
    }

}
