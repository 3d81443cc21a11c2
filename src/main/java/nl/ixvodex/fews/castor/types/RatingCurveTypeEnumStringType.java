package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RatingCurveTypeEnumStringType.
 */
public class RatingCurveTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The flowToLevel type
     */
    public static final int FLOWTOLEVEL_TYPE = 0;

    /**
     * The instance of the flowToLevel type
     */
    public static final RatingCurveTypeEnumStringType FLOWTOLEVEL = new RatingCurveTypeEnumStringType(FLOWTOLEVEL_TYPE, "flowToLevel");

    /**
     * The levelToFlow type
     */
    public static final int LEVELTOFLOW_TYPE = 1;

    /**
     * The instance of the levelToFlow type
     */
    public static final RatingCurveTypeEnumStringType LEVELTOFLOW = new RatingCurveTypeEnumStringType(LEVELTOFLOW_TYPE, "levelToFlow");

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

    private RatingCurveTypeEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RatingCurveTypeEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * RatingCurveTypeEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this RatingCurveTypeEnumStringType
     * 
     * @return the type of this RatingCurveTypeEnumStringType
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
        members.put("flowToLevel", FLOWTOLEVEL);
        members.put("levelToFlow", LEVELTOFLOW);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * RatingCurveTypeEnumStringType
     * 
     * @return the String representation of this RatingCurveTypeEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RatingCurveTypeEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the RatingCurveTypeEnumStringType value of parameter 'string'
     */
    public static RatingCurveTypeEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RatingCurveTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (RatingCurveTypeEnumStringType) obj;
    }

}
