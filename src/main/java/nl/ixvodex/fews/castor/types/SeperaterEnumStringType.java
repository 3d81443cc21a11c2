package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SeperaterEnumStringType.
 */
public class SeperaterEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The doublequote type
     */
    public static final int DOUBLEQUOTE_TYPE = 0;

    /**
     * The instance of the doublequote type
     */
    public static final SeperaterEnumStringType DOUBLEQUOTE = new SeperaterEnumStringType(DOUBLEQUOTE_TYPE, "doublequote");

    /**
     * The lineseperater type
     */
    public static final int LINESEPERATER_TYPE = 1;

    /**
     * The instance of the lineseperater type
     */
    public static final SeperaterEnumStringType LINESEPERATER = new SeperaterEnumStringType(LINESEPERATER_TYPE, "lineseperater");

    /**
     * The singlequote type
     */
    public static final int SINGLEQUOTE_TYPE = 2;

    /**
     * The instance of the singlequote type
     */
    public static final SeperaterEnumStringType SINGLEQUOTE = new SeperaterEnumStringType(SINGLEQUOTE_TYPE, "singlequote");

    /**
     * The space type
     */
    public static final int SPACE_TYPE = 3;

    /**
     * The instance of the space type
     */
    public static final SeperaterEnumStringType SPACE = new SeperaterEnumStringType(SPACE_TYPE, "space");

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

    private SeperaterEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SeperaterEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SeperaterEnumStringType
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
        members.put("doublequote", DOUBLEQUOTE);
        members.put("lineseperater", LINESEPERATER);
        members.put("singlequote", SINGLEQUOTE);
        members.put("space", SPACE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SeperaterEnumStringType
     * 
     * @return the String representation of this SeperaterEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SeperaterEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SeperaterEnumStringType value of parameter 'string'
     */
    public static SeperaterEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SeperaterEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SeperaterEnumStringType) obj;
    }

}
