package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ShapeTypeEnumStringType.
 */
public class ShapeTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The line type
     */
    public static final int LINE_TYPE = 0;

    /**
     * The instance of the line type
     */
    public static final ShapeTypeEnumStringType LINE = new ShapeTypeEnumStringType(LINE_TYPE, "line");

    /**
     * The point type
     */
    public static final int POINT_TYPE = 1;

    /**
     * The instance of the point type
     */
    public static final ShapeTypeEnumStringType POINT = new ShapeTypeEnumStringType(POINT_TYPE, "point");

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

    private ShapeTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of ShapeTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * ShapeTypeEnumStringType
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
        members.put("line", LINE);
        members.put("point", POINT);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * ShapeTypeEnumStringType
     * 
     * @return the String representation of this ShapeTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new ShapeTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the ShapeTypeEnumStringType value of parameter 'string'
     */
    public static ShapeTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid ShapeTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ShapeTypeEnumStringType) obj;
    }

}
