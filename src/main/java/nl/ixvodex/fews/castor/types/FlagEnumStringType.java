package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class FlagEnumStringType.
 */
public class FlagEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The doubtful type
     */
    public static final int DOUBTFUL_TYPE = 1;

    /**
     * The instance of the doubtful type
     */
    public static final FlagEnumStringType DOUBTFUL = new FlagEnumStringType(DOUBTFUL_TYPE, "doubtful");

    /**
     * The unreliable type
     */
    public static final int UNRELIABLE_TYPE = 0;

    /**
     * The instance of the unreliable type
     */
    public static final FlagEnumStringType UNRELIABLE = new FlagEnumStringType(UNRELIABLE_TYPE, "unreliable");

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

    private FlagEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of FlagEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * FlagEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this FlagEnumStringType
     * 
     * @return the type of this FlagEnumStringType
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
        members.put("doubtful", DOUBTFUL);
        members.put("unreliable", UNRELIABLE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * FlagEnumStringType
     * 
     * @return the String representation of this FlagEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new FlagEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the FlagEnumStringType value of parameter 'string'
     */
    public static FlagEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid FlagEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (FlagEnumStringType) obj;
    }

}
