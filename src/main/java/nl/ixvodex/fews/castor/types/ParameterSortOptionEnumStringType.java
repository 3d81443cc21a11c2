package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ParameterSortOptionEnumStringType.
 */
public class ParameterSortOptionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The name type
     */
    public static final int NAME_TYPE = 0;

    /**
     * The instance of the name type
     */
    public static final ParameterSortOptionEnumStringType NAME = new ParameterSortOptionEnumStringType(NAME_TYPE, "name");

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

    private ParameterSortOptionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ParameterSortOptionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ParameterSortOptionEnumStringType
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
        members.put("name", NAME);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ParameterSortOptionEnumStringType
     * 
     * @return the String representation of this ParameterSortOptionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ParameterSortOptionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ParameterSortOptionEnumStringType value of parameter 'string'
     */
    public static ParameterSortOptionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ParameterSortOptionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ParameterSortOptionEnumStringType) obj;
    }

}
