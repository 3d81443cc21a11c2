package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class OnlineType.
 */
public class OnlineType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The morphology type
     */
    public static final int MORPHOLOGY_TYPE = 0;

    /**
     * The instance of the morphology type
     */
    public static final OnlineType MORPHOLOGY = new OnlineType(MORPHOLOGY_TYPE, "morphology");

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

    private OnlineType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of OnlineType
     * 
     * @return an Enumeration over all possible instances of
     * OnlineType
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
        members.put("morphology", MORPHOLOGY);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * OnlineType
     * 
     * @return the String representation of this OnlineType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new OnlineType based on the
     * given String value.
     * 
     * @param string
     * @return the OnlineType value of parameter 'string'
     */
    public static OnlineType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid OnlineType";
            throw new IllegalArgumentException(err);
        }
        return (OnlineType) obj;
    }

}
