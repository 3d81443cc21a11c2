package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class GridStartPointSimpleType.
 */
public class GridStartPointSimpleType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The NW type
     */
    public static final int NW_TYPE = 0;

    /**
     * The instance of the NW type
     */
    public static final GridStartPointSimpleType NW = new GridStartPointSimpleType(NW_TYPE, "NW");

    /**
     * The SW type
     */
    public static final int SW_TYPE = 1;

    /**
     * The instance of the SW type
     */
    public static final GridStartPointSimpleType SW = new GridStartPointSimpleType(SW_TYPE, "SW");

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

    private GridStartPointSimpleType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of GridStartPointSimpleType
     * 
     * @return an Enumeration over all possible instances of
     * GridStartPointSimpleType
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
        members.put("NW", NW);
        members.put("SW", SW);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * GridStartPointSimpleType
     * 
     * @return the String representation of this GridStartPointSimpleType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new GridStartPointSimpleType based on the
     * given String value.
     * 
     * @param string
     * @return the GridStartPointSimpleType value of parameter 'string'
     */
    public static GridStartPointSimpleType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid GridStartPointSimpleType";
            throw new IllegalArgumentException(err);
        }
        return (GridStartPointSimpleType) obj;
    }

}
