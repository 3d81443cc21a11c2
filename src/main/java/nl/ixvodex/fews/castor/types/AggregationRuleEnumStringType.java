package nl.ixvodex.fews.castor.types;

/**
 * Specifies a rule that is applied for a time graph to aggregate values for plotting, exporting, or calculating end values.
 */
@SuppressWarnings("serial")
public class AggregationRuleEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * value should be sampled at the end of its respective interval
     */
    public static final int INSTANTANEOUS_TYPE = 0;

    /**
     * The instance type for the INSTANTANEOUS enum instance.
     */
    public static final AggregationRuleEnumStringType INSTANTANEOUS = new AggregationRuleEnumStringType(INSTANTANEOUS_TYPE, "instantaneous");

    /**
     * value is the accumulated value during its respective interval
     */
    public static final int ACCUMULATIVE_TYPE = 1;

    /**
     * The instance type for the ACCUMULATIVE enum instance.
     */
    public static final AggregationRuleEnumStringType ACCUMULATIVE = new AggregationRuleEnumStringType(ACCUMULATIVE_TYPE, "accumulative");

    /**
     * value is the mean value
     */
    public static final int MEAN_TYPE = 2;

    /**
     * The instance type for the MEAN enum instance.
     */
    public static final AggregationRuleEnumStringType MEAN = new AggregationRuleEnumStringType(MEAN_TYPE, "mean");

    /**
     * value should stay the same when aggregating, doesn't add up or average with the other samples
     */
    public static final int CONSTANT_TYPE = 3;

    /**
     * The instance type for the CONSTANT enum instance.
     */
    public static final AggregationRuleEnumStringType CONSTANT = new AggregationRuleEnumStringType(CONSTANT_TYPE, "constant");

    /**
     * the max value within the intervall is taken
     */
    public static final int MAX_TYPE = 4;

    /**
     * The instance type for the MAX enum instance.
     */
    public static final AggregationRuleEnumStringType MAX = new AggregationRuleEnumStringType(MAX_TYPE, "max");

    /**
     * Must stay below the constants: static fields initialize in textual order, and init() run
     * earlier would put null values, which Hashtable rejects with NullPointerException.
     */
    private static java.util.Hashtable<String, AggregationRuleEnumStringType> _memberTable = init();

    /**
     * Only the private constructor sets this, so the five constants are the only instances,
     * holding codes 0 to 4.
     */
    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private AggregationRuleEnumStringType(int type, String value) {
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
        // Hashtable order is not declaration order, so callers should not rely on the sequence.
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this AggregationRuleEnumStringType
     */
    public int getType() {
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, AggregationRuleEnumStringType> init() {
        java.util.Hashtable<String, AggregationRuleEnumStringType> members = new java.util.Hashtable<String, AggregationRuleEnumStringType>();
        // Each key must equal the constant's string value, so valueOf(x.toString()) returns x.
        members.put("instantaneous", INSTANTANEOUS);
        members.put("accumulative", ACCUMULATIVE);
        members.put("mean", MEAN);
        members.put("constant", CONSTANT);
        members.put("max", MAX);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * AggregationRuleEnumStringType
     * 
     * @return the String representation of this
     * AggregationRuleEnumStringType
     */
    public String toString() {
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the AggregationRuleEnumStringType corresponding to
     * the given String value
     */
    public static AggregationRuleEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        // Hashtable.get throws on null, hence the guard; null falls through to the error below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // Matching is exact and case-sensitive: "Mean" fails, and null gives "'null' is not a
            // valid AggregationRuleEnumStringType".
            String err = "'" + string + "' is not a valid AggregationRuleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (AggregationRuleEnumStringType) obj;
    }


}
