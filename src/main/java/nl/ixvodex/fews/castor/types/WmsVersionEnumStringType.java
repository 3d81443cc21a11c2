package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class WmsVersionEnumStringType.
 */
public class WmsVersionEnumStringType implements java.io.Serializable {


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

    private WmsVersionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of WmsVersionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * WmsVersionEnumStringType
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
     * WmsVersionEnumStringType
     * 
     * @return the String representation of this WmsVersionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new WmsVersionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the WmsVersionEnumStringType value of parameter 'string'
     */
    public static WmsVersionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid WmsVersionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (WmsVersionEnumStringType) obj;
    }

}
