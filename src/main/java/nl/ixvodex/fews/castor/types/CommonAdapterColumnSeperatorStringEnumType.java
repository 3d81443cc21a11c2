package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class CommonAdapterColumnSeperatorStringEnumType.
 */
public class CommonAdapterColumnSeperatorStringEnumType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The space type
     */
    public static final int SPACE_TYPE = 0;

    /**
     * The instance of the space type
     */
    public static final CommonAdapterColumnSeperatorStringEnumType SPACE = new CommonAdapterColumnSeperatorStringEnumType(SPACE_TYPE, "space");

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

    private CommonAdapterColumnSeperatorStringEnumType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of CommonAdapterColumnSeperatorStringEnumType
     * 
     * @return an Enumeration over all possible instances of
     * CommonAdapterColumnSeperatorStringEnumType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this CommonAdapterColumnSeperatorStringEnumType
     * 
     * @return the type of this CommonAdapterColumnSeperatorStringEnumType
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
        members.put("space", SPACE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * CommonAdapterColumnSeperatorStringEnumType
     * 
     * @return the String representation of this CommonAdapterColumnSeperatorStringEnumType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new CommonAdapterColumnSeperatorStringEnumType based on the
     * given String value.
     * 
     * @param string
     * @return the CommonAdapterColumnSeperatorStringEnumType value of parameter 'string'
     */
    public static CommonAdapterColumnSeperatorStringEnumType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid CommonAdapterColumnSeperatorStringEnumType";
            throw new IllegalArgumentException(err);
        }
        return (CommonAdapterColumnSeperatorStringEnumType) obj;
    }

}
