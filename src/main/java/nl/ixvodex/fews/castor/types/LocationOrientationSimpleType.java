package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class LocationOrientationSimpleType.
 */
public class LocationOrientationSimpleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The column type
     */
    public static final int COLUMN_TYPE = 0;

    /**
     * The instance of the column type
     */
    public static final LocationOrientationSimpleType COLUMN = new LocationOrientationSimpleType(COLUMN_TYPE, "column");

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

    private LocationOrientationSimpleType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of LocationOrientationSimpleType
     * 
     * @return an Enumeration over all possible instances of
     * LocationOrientationSimpleType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this LocationOrientationSimpleType
     * 
     * @return the type of this LocationOrientationSimpleType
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
        members.put("column", COLUMN);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * LocationOrientationSimpleType
     * 
     * @return the String representation of this LocationOrientationSimpleType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new LocationOrientationSimpleType based on the
     * given String value.
     * 
     * @param string
     * @return the LocationOrientationSimpleType value of parameter 'string'
     */
    public static LocationOrientationSimpleType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid LocationOrientationSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (LocationOrientationSimpleType) obj;
    }

}
