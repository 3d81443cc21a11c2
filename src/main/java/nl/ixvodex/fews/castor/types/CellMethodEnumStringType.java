package nl.ixvodex.fews.castor.types;

/**
 * A cell_method element is used to represent a statistical method that analyzes one or more dimensions
 * of a field; it can also provide information about space discretization and/or specifiers for climatological,
 * statistical or diurnal variations that do not need an associated coordinate. The analyzed dimensions
 * of a field are indicated by the value of the name attribute (e.g. longitude, time, etc.) or the keyword
 * “where” followed by types. Keywords to designate types are: “type” followed by the name of the containerType
 * attribute value for classified data (e.g. “basin”, “severity_level”), “area_type” for area covered by a
 * spatial cell or bounded cells as defined for the area_type attribute, “land_type” for surface types defined
 * for the land_area_fraction attribute, “soil_within_land_type” for soil types defined for the soil_area_fraction
 * attribute.
 */
@SuppressWarnings("serial")
public class CellMethodEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The value of the field represents the value of a
     * specified quantity at the specified coordinates.
     */
    public static final int POINT_TYPE = 0;

    /**
     * The instance type for the POINT enum instance.
     */
    public static final CellMethodEnumStringType POINT = new CellMethodEnumStringType(POINT_TYPE, "point");

    /**
     * The value of the field represents the sum of a specified
     * quantity.
     */
    public static final int SUM_TYPE = 1;

    /**
     * The instance type for the SUM enum instance.
     */
    public static final CellMethodEnumStringType SUM = new CellMethodEnumStringType(SUM_TYPE, "sum");

    /**
     * The value of the field represents the maximum of a
     * specified quantity.
     */
    public static final int MAXIMUM_TYPE = 2;

    /**
     * The instance type for the MAXIMUM enum instance.
     */
    public static final CellMethodEnumStringType MAXIMUM = new CellMethodEnumStringType(MAXIMUM_TYPE, "maximum");

    /**
     * The value of the field represents the median of a
     * specified quantity.
     */
    public static final int MEDIAN_TYPE = 3;

    /**
     * The instance type for the MEDIAN enum instance.
     */
    public static final CellMethodEnumStringType MEDIAN = new CellMethodEnumStringType(MEDIAN_TYPE, "median");

    /**
     * The value of the field represents the mid-point of the
     * maximum and minimum of a specified quantity
     */
    public static final int MID_RANGE_TYPE = 4;

    /**
     * The instance type for the MID_RANGE enum instance.
     */
    public static final CellMethodEnumStringType MID_RANGE = new CellMethodEnumStringType(MID_RANGE_TYPE, "mid_range");

    /**
     * The value of the field represents the minimum of a
     * specified quantity.
     */
    public static final int MINIMUM_TYPE = 5;

    /**
     * The instance type for the MINIMUM enum instance.
     */
    public static final CellMethodEnumStringType MINIMUM = new CellMethodEnumStringType(MINIMUM_TYPE, "minimum");

    /**
     * The value of the field represents the mean of a specified
     * quantity.
     */
    public static final int MEAN_TYPE = 6;

    /**
     * The instance type for the MEAN enum instance.
     */
    public static final CellMethodEnumStringType MEAN = new CellMethodEnumStringType(MEAN_TYPE, "mean");

    /**
     * The value of the field represents the most frequently
     * occurring value of a specified quantity.
     */
    public static final int MODE_TYPE = 7;

    /**
     * The instance type for the MODE enum instance.
     */
    public static final CellMethodEnumStringType MODE = new CellMethodEnumStringType(MODE_TYPE, "mode");

    /**
     * The value of the field represents the standard deviation of
     * a specified quantity.
     */
    public static final int STANDARD_DEVIATION_TYPE = 8;

    /**
     * The instance type for the STANDARD_DEVIATION enum instance.
     */
    public static final CellMethodEnumStringType STANDARD_DEVIATION = new CellMethodEnumStringType(STANDARD_DEVIATION_TYPE, "standard_deviation");

    /**
     * The value of the field represents the variance of a
     * specified quantity.
     */
    public static final int VARIANCE_TYPE = 9;

    /**
     * The instance type for the VARIANCE enum instance.
     */
    public static final CellMethodEnumStringType VARIANCE = new CellMethodEnumStringType(VARIANCE_TYPE, "variance");

    /**
     * Placed after all ten constants because static fields initialize in order; earlier, init()
     * would store null values and Hashtable.put would throw NullPointerException during class
     * loading.
     */
    private static java.util.Hashtable<String, CellMethodEnumStringType> _memberTable = init();

    /**
     * Only the private constructor assigns it, so each of the ten constants holds one code from 0
     * (point) to 9 (variance) and -1 never appears on an instance.
     */
    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private CellMethodEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate() {
        // Order follows the Hashtable, which differs from both the codes and the order in init().
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this CellMethodEnumStringType
     */
    public int getType() {
        // Codes follow declaration order, not alphabetical order: MEDIAN is 3 and MEAN is 6.
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, CellMethodEnumStringType> init() {
        java.util.Hashtable<String, CellMethodEnumStringType> members = new java.util.Hashtable<String, CellMethodEnumStringType>();
        // Keys must equal each constant's string so toString() output parses back through valueOf.
        members.put("point", POINT);
        members.put("sum", SUM);
        members.put("maximum", MAXIMUM);
        members.put("median", MEDIAN);
        // Multi-word methods use underscores in the key, as in "mid_range" and
        // "standard_deviation"; spaces, hyphens or camel case are not accepted.
        members.put("mid_range", MID_RANGE);
        members.put("minimum", MINIMUM);
        members.put("mean", MEAN);
        members.put("mode", MODE);
        members.put("standard_deviation", STANDARD_DEVIATION);
        members.put("variance", VARIANCE);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * CellMethodEnumStringType
     * 
     * @return the String representation of this
     * CellMethodEnumStringType
     */
    public String toString() {
        // Gives the underscore form, e.g. "standard_deviation", ready for valueOf.
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the CellMethodEnumStringType corresponding to the
     * given String value
     */
    public static CellMethodEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        // Hashtable.get throws on a null key, so null bypasses it and is reported as invalid
        // below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // Matching is exact: "Mean", "average" and null all fail; null gives the message
            // "'null' is not a valid CellMethodEnumStringType".
            String err = "'" + string + "' is not a valid CellMethodEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CellMethodEnumStringType) obj;
    }


}
