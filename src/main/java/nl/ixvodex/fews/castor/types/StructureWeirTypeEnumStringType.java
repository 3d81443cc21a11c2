package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class StructureWeirTypeEnumStringType.
 */
public class StructureWeirTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable.
     */
    public final static int FORWARDSIDE_TYPE = 0;

    public final static StructureWeirTypeEnumStringType FORWARDSIDE = new StructureWeirTypeEnumStringType(0, "forwardSide");

    public final static int BACKSIDE_TYPE = 1;

    public final static StructureWeirTypeEnumStringType BACKSIDE = new StructureWeirTypeEnumStringType(1, "backSide");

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

    private StructureWeirTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of StructureWeirTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * StructureWeirTypeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this StructureWeirTypeEnumStringType
     * 
     * @return the type of this StructureWeirTypeEnumStringType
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
        members.put("forwardSide", FORWARDSIDE);
        members.put("backSide", BACKSIDE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * StructureWeirTypeEnumStringType
     * 
     * @return the String representation of this StructureWeirTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new StructureWeirTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the StructureWeirTypeEnumStringType value of parameter 'string'
     */
    public static StructureWeirTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid StructureWeirTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (StructureWeirTypeEnumStringType) obj;
    }

}
