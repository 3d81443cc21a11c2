package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class WarmStateLocation.
 */
public class WarmStateLocation implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The directory type
     */
    public static final int DIRECTORY_TYPE = 0;

    /**
     * The instance of the directory type
     */
    public static final WarmStateLocation DIRECTORY = new WarmStateLocation(DIRECTORY_TYPE, "directory");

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

    private WarmStateLocation(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of WarmStateLocation
     * 
     * @return an Enumeration over all possible instances of
     * WarmStateLocation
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
        members.put("directory", DIRECTORY);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * WarmStateLocation
     * 
     * @return the String representation of this WarmStateLocation
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new WarmStateLocation based on the
     * given String value.
     * 
     * @param string
     * @return the WarmStateLocation value of parameter 'string'
     */
    public static WarmStateLocation valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid WarmStateLocation";
            throw new IllegalArgumentException(err);
        }
        return (WarmStateLocation) obj;
    }

}
