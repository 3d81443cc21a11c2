package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SearchActionEnum.
 * 
 * Numeric action codes; VALUE_1 makes DiagnosticsProcessor terminate the module when the search string is found.
 */
public class SearchActionEnum implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The 0 type
     */
    public static final int VALUE_0_TYPE = 0;

    /**
     * The instance of the 0 type
     */
    public static final SearchActionEnum VALUE_0 = new SearchActionEnum(VALUE_0_TYPE, "0");

    /**
     * The 1 type
     */
    public static final int VALUE_1_TYPE = 1;

    /**
     * The instance of the 1 type
     */
    public static final SearchActionEnum VALUE_1 = new SearchActionEnum(VALUE_1_TYPE, "1");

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

    private SearchActionEnum(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SearchActionEnum
     * 
     * @return an Enumeration over all possible instances of
     * SearchActionEnum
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
        members.put("0", VALUE_0);
        members.put("1", VALUE_1);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SearchActionEnum
     * 
     * @return the String representation of this SearchActionEnum
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SearchActionEnum based on the
     * given String value.
     * 
     * @param string
     * @return the SearchActionEnum value of parameter 'string'
     */
    public static SearchActionEnum valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SearchActionEnum";
            throw new IllegalArgumentException(err);
        }
        return (SearchActionEnum) obj;
    }

}
