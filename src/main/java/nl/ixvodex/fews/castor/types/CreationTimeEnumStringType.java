package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class CreationTimeEnumStringType.
 */
public class CreationTimeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The none type
     */
    public static final int NONE_TYPE = 0;

    /**
     * The instance of the none type
     */
    public static final CreationTimeEnumStringType NONE = new CreationTimeEnumStringType(NONE_TYPE, "none");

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

    private CreationTimeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of CreationTimeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * CreationTimeEnumStringType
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
        members.put("none", NONE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * CreationTimeEnumStringType
     * 
     * @return the String representation of this CreationTimeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new CreationTimeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the CreationTimeEnumStringType value of parameter 'string'
     */
    public static CreationTimeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid CreationTimeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CreationTimeEnumStringType) obj;
    }

}
