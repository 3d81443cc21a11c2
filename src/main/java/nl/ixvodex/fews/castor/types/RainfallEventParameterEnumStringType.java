package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RainfallEventParameterEnumStringType.
 */
public class RainfallEventParameterEnumStringType implements java.io.Serializable {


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

    private RainfallEventParameterEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RainfallEventParameterEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * RainfallEventParameterEnumStringType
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
     * RainfallEventParameterEnumStringType
     * 
     * @return the String representation of this RainfallEventParameterEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RainfallEventParameterEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the RainfallEventParameterEnumStringType value of parameter 'string'
     */
    public static RainfallEventParameterEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RainfallEventParameterEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (RainfallEventParameterEnumStringType) obj;
    }

}
