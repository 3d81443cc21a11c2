package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class SpatialInterpolationOptionEnumStringType.
 */
public class SpatialInterpolationOptionEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The average type
     */
    public static final int AVERAGE_TYPE = 0;

    /**
     * The instance of the average type
     */
    public static final SpatialInterpolationOptionEnumStringType AVERAGE = new SpatialInterpolationOptionEnumStringType(AVERAGE_TYPE, "average");

    /**
     * The bilinear type
     */
    public static final int BILINEAR_TYPE = 1;

    /**
     * The instance of the bilinear type
     */
    public static final SpatialInterpolationOptionEnumStringType BILINEAR = new SpatialInterpolationOptionEnumStringType(BILINEAR_TYPE, "bilinear");

    /**
     * The closestDistance type
     */
    public static final int CLOSESTDISTANCE_TYPE = 2;

    /**
     * The instance of the closestDistance type
     */
    public static final SpatialInterpolationOptionEnumStringType CLOSESTDISTANCE = new SpatialInterpolationOptionEnumStringType(CLOSESTDISTANCE_TYPE, "closestDistance");

    /**
     * The gridcellaveragingusingxmldata type
     */
    public static final int GRIDCELLAVERAGINGUSINGXMLDATA_TYPE = 3;

    /**
     * The instance of the gridcellaveragingusingxmldata type
     */
    public static final SpatialInterpolationOptionEnumStringType GRIDCELLAVERAGINGUSINGXMLDATA = new SpatialInterpolationOptionEnumStringType(GRIDCELLAVERAGINGUSINGXMLDATA_TYPE, "gridcellaveragingusingxmldata");

    /**
     * The inputaveragetimesoutputarea type
     */
    public static final int INPUTAVERAGETIMESOUTPUTAREA_TYPE = 4;

    /**
     * The instance of the inputaveragetimesoutputarea type
     */
    public static final SpatialInterpolationOptionEnumStringType INPUTAVERAGETIMESOUTPUTAREA = new SpatialInterpolationOptionEnumStringType(INPUTAVERAGETIMESOUTPUTAREA_TYPE, "inputaveragetimesoutputarea");

    /**
     * The inverseDistance type
     */
    public static final int INVERSEDISTANCE_TYPE = 5;

    /**
     * The instance of the inverseDistance type
     */
    public static final SpatialInterpolationOptionEnumStringType INVERSEDISTANCE = new SpatialInterpolationOptionEnumStringType(INVERSEDISTANCE_TYPE, "inverseDistance");

    /**
     * The kriging type
     */
    public static final int KRIGING_TYPE = 6;

    /**
     * The instance of the kriging type
     */
    public static final SpatialInterpolationOptionEnumStringType KRIGING = new SpatialInterpolationOptionEnumStringType(KRIGING_TYPE, "kriging");

    /**
     * The renkaclinetriangulation type
     */
    public static final int RENKACLINETRIANGULATION_TYPE = 7;

    /**
     * The instance of the renkaclinetriangulation type
     */
    public static final SpatialInterpolationOptionEnumStringType RENKACLINETRIANGULATION = new SpatialInterpolationOptionEnumStringType(RENKACLINETRIANGULATION_TYPE, "renkaclinetriangulation");

    /**
     * The sum type
     */
    public static final int SUM_TYPE = 8;

    /**
     * The instance of the sum type
     */
    public static final SpatialInterpolationOptionEnumStringType SUM = new SpatialInterpolationOptionEnumStringType(SUM_TYPE, "sum");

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

    private SpatialInterpolationOptionEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of SpatialInterpolationOptionEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * SpatialInterpolationOptionEnumStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this SpatialInterpolationOptionEnumStringType
     * 
     * @return the type of this SpatialInterpolationOptionEnumStringType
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
        members.put("average", AVERAGE);
        members.put("bilinear", BILINEAR);
        members.put("closestDistance", CLOSESTDISTANCE);
        members.put("gridcellaveragingusingxmldata", GRIDCELLAVERAGINGUSINGXMLDATA);
        members.put("inputaveragetimesoutputarea", INPUTAVERAGETIMESOUTPUTAREA);
        members.put("inverseDistance", INVERSEDISTANCE);
        members.put("kriging", KRIGING);
        members.put("renkaclinetriangulation", RENKACLINETRIANGULATION);
        members.put("sum", SUM);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * SpatialInterpolationOptionEnumStringType
     * 
     * @return the String representation of this SpatialInterpolationOptionEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new SpatialInterpolationOptionEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the SpatialInterpolationOptionEnumStringType value of parameter 'string'
     */
    public static SpatialInterpolationOptionEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid SpatialInterpolationOptionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SpatialInterpolationOptionEnumStringType) obj;
    }

}
