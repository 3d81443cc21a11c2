package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class NullValueEnumStringType.
 */
public class NullValueEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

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

    private NullValueEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of NullValueEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * NullValueEnumStringType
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
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * NullValueEnumStringType
     * 
     * @return the String representation of this NullValueEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new NullValueEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the NullValueEnumStringType value of parameter 'string'
     */
    public static NullValueEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid NullValueEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (NullValueEnumStringType) obj;
    }

}
