package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class MergeInterpolationTypeEnumStringType.
 */
public class MergeInterpolationTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The closestDistance type
     */
    public static final int CLOSESTDISTANCE_TYPE = 0;

    /**
     * The instance of the closestDistance type
     */
    public static final MergeInterpolationTypeEnumStringType CLOSESTDISTANCE = new MergeInterpolationTypeEnumStringType(CLOSESTDISTANCE_TYPE, "closestDistance");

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

    private MergeInterpolationTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of MergeInterpolationTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * MergeInterpolationTypeEnumStringType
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
        members.put("closestDistance", CLOSESTDISTANCE);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * MergeInterpolationTypeEnumStringType
     * 
     * @return the String representation of this MergeInterpolationTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new MergeInterpolationTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the MergeInterpolationTypeEnumStringType value of parameter 'string'
     */
    public static MergeInterpolationTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid MergeInterpolationTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (MergeInterpolationTypeEnumStringType) obj;
    }

}
