package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class PcrSpatialEnumStringType.
 */
public class PcrSpatialEnumStringType implements java.io.Serializable {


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

    private PcrSpatialEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of PcrSpatialEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * PcrSpatialEnumStringType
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
     * PcrSpatialEnumStringType
     * 
     * @return the String representation of this PcrSpatialEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new PcrSpatialEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the PcrSpatialEnumStringType value of parameter 'string'
     */
    public static PcrSpatialEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid PcrSpatialEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (PcrSpatialEnumStringType) obj;
    }

}
