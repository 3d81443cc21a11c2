/*
 * Holds a closed set of 23 descriptive function names as shared instances, each pairing a code
 * from 0 to 22 with its camelCase text. Class initialization first builds every constant in
 * declaration order, then init() stores them in _memberTable keyed by that text. valueOf maps text
 * back to the instance, toString does the reverse, getType gives the code for switching, and
 * enumerate lists every instance in table order. Instances are made only inside this class,
 * through its private constructor.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Descriptive functions
**/
public class DescriptiveFunctionEnumStringType implements java.io.Serializable {

	  // constants
    public static final int COMPLETED_TYPE = 0;
    private static final java.lang.String COMPLETED_VALUE = "completed";
    /**
     * Codes follow declaration order, which here is alphabetical by text, running with no gaps
     * from COMPLETED at 0 to UNRELIABLES at 22; appending a new constant with code 23 leaves
     * existing codes unchanged, whereas inserting one alphabetically would shift them.
     */
    public static final DescriptiveFunctionEnumStringType COMPLETED = new DescriptiveFunctionEnumStringType(COMPLETED_TYPE, COMPLETED_VALUE);

    public static final int CORRECTED_TYPE = 1;
    private static final java.lang.String CORRECTED_VALUE = "corrected";
    public static final DescriptiveFunctionEnumStringType CORRECTED = new DescriptiveFunctionEnumStringType(CORRECTED_TYPE, CORRECTED_VALUE);

    public static final int COUNT_TYPE = 2;
    private static final java.lang.String COUNT_VALUE = "count";
    public static final DescriptiveFunctionEnumStringType COUNT = new DescriptiveFunctionEnumStringType(COUNT_TYPE, COUNT_VALUE);

    public static final int DOUBTFULS_TYPE = 3;
    private static final java.lang.String DOUBTFULS_VALUE = "doubtfuls";
    public static final DescriptiveFunctionEnumStringType DOUBTFULS = new DescriptiveFunctionEnumStringType(DOUBTFULS_TYPE, DOUBTFULS_VALUE);

    public static final int ENDTIME_TYPE = 4;
    private static final java.lang.String ENDTIME_VALUE = "endTime";
    /**
     * The text is camelCase and compared exactly, so "endTime" resolves to ENDTIME with code 4
     * while "endtime" is rejected; DomainMarkerEnumStringType has its own separate ENDTIME
     * instance for the same text.
     */
    public static final DescriptiveFunctionEnumStringType ENDTIME = new DescriptiveFunctionEnumStringType(ENDTIME_TYPE, ENDTIME_VALUE);

    public static final int INFO_TYPE = 5;
    private static final java.lang.String INFO_VALUE = "info";
    public static final DescriptiveFunctionEnumStringType INFO = new DescriptiveFunctionEnumStringType(INFO_TYPE, INFO_VALUE);

    public static final int INFOLOCATIONID_TYPE = 6;
    private static final java.lang.String INFOLOCATIONID_VALUE = "infoLocationId";
    public static final DescriptiveFunctionEnumStringType INFOLOCATIONID = new DescriptiveFunctionEnumStringType(INFOLOCATIONID_TYPE, INFOLOCATIONID_VALUE);

    public static final int INFOLOCATIONNAME_TYPE = 7;
    private static final java.lang.String INFOLOCATIONNAME_VALUE = "infoLocationName";
    public static final DescriptiveFunctionEnumStringType INFOLOCATIONNAME = new DescriptiveFunctionEnumStringType(INFOLOCATIONNAME_TYPE, INFOLOCATIONNAME_VALUE);

    public static final int INFOMODULEINSTANCE_TYPE = 8;
    private static final java.lang.String INFOMODULEINSTANCE_VALUE = "infoModuleinstance";
    /**
     * The key is exactly "infoModuleinstance", with a lower-case i in its last part, so
     * "infoModuleInstance" does not match in valueOf.
     */
    public static final DescriptiveFunctionEnumStringType INFOMODULEINSTANCE = new DescriptiveFunctionEnumStringType(INFOMODULEINSTANCE_TYPE, INFOMODULEINSTANCE_VALUE);

    public static final int INFOPARAMETERID_TYPE = 9;
    private static final java.lang.String INFOPARAMETERID_VALUE = "infoParameterId";
    public static final DescriptiveFunctionEnumStringType INFOPARAMETERID = new DescriptiveFunctionEnumStringType(INFOPARAMETERID_TYPE, INFOPARAMETERID_VALUE);

    public static final int INFOPARAMETERNAME_TYPE = 10;
    private static final java.lang.String INFOPARAMETERNAME_VALUE = "infoParameterName";
    public static final DescriptiveFunctionEnumStringType INFOPARAMETERNAME = new DescriptiveFunctionEnumStringType(INFOPARAMETERNAME_TYPE, INFOPARAMETERNAME_VALUE);

    public static final int MAX_TYPE = 11;
    private static final java.lang.String MAX_VALUE = "max";
    public static final DescriptiveFunctionEnumStringType MAX = new DescriptiveFunctionEnumStringType(MAX_TYPE, MAX_VALUE);

    public static final int MEAN_TYPE = 12;
    private static final java.lang.String MEAN_VALUE = "mean";
    public static final DescriptiveFunctionEnumStringType MEAN = new DescriptiveFunctionEnumStringType(MEAN_TYPE, MEAN_VALUE);

    public static final int MIN_TYPE = 13;
    private static final java.lang.String MIN_VALUE = "min";
    public static final DescriptiveFunctionEnumStringType MIN = new DescriptiveFunctionEnumStringType(MIN_TYPE, MIN_VALUE);

    public static final int MISSINGS_TYPE = 14;
    private static final java.lang.String MISSINGS_VALUE = "missings";
    public static final DescriptiveFunctionEnumStringType MISSINGS = new DescriptiveFunctionEnumStringType(MISSINGS_TYPE, MISSINGS_VALUE);

    public static final int PERCENTILE_TYPE = 15;
    private static final java.lang.String PERCENTILE_VALUE = "percentile";
    public static final DescriptiveFunctionEnumStringType PERCENTILE = new DescriptiveFunctionEnumStringType(PERCENTILE_TYPE, PERCENTILE_VALUE);

    public static final int PERCENTILEEXCEEDENCE_TYPE = 16;
    private static final java.lang.String PERCENTILEEXCEEDENCE_VALUE = "percentileExceedence";
    /**
     * PERCENTILE, PERCENTILEEXCEEDENCE and PERCENTILENONEXCEEDENCE share a prefix but are separate
     * keys; lookup compares whole strings, so "percentile" never matches the longer ones, and the
     * reverse holds too.
     */
    public static final DescriptiveFunctionEnumStringType PERCENTILEEXCEEDENCE = new DescriptiveFunctionEnumStringType(PERCENTILEEXCEEDENCE_TYPE, PERCENTILEEXCEEDENCE_VALUE);

    public static final int PERCENTILENONEXCEEDENCE_TYPE = 17;
    private static final java.lang.String PERCENTILENONEXCEEDENCE_VALUE = "percentileNonExceedence";
    public static final DescriptiveFunctionEnumStringType PERCENTILENONEXCEEDENCE = new DescriptiveFunctionEnumStringType(PERCENTILENONEXCEEDENCE_TYPE, PERCENTILENONEXCEEDENCE_VALUE);

    public static final int RELIABLES_TYPE = 18;
    private static final java.lang.String RELIABLES_VALUE = "reliables";
    public static final DescriptiveFunctionEnumStringType RELIABLES = new DescriptiveFunctionEnumStringType(RELIABLES_TYPE, RELIABLES_VALUE);

    public static final int STANDARDDEVIATION_TYPE = 19;
    private static final java.lang.String STANDARDDEVIATION_VALUE = "standardDeviation";
    public static final DescriptiveFunctionEnumStringType STANDARDDEVIATION = new DescriptiveFunctionEnumStringType(STANDARDDEVIATION_TYPE, STANDARDDEVIATION_VALUE);

    public static final int STARTTIME_TYPE = 20;
    private static final java.lang.String STARTTIME_VALUE = "startTime";
    public static final DescriptiveFunctionEnumStringType STARTTIME = new DescriptiveFunctionEnumStringType(STARTTIME_TYPE, STARTTIME_VALUE);

    public static final int SUM_TYPE = 21;
    private static final java.lang.String SUM_VALUE = "sum";
    public static final DescriptiveFunctionEnumStringType SUM = new DescriptiveFunctionEnumStringType(SUM_TYPE, SUM_VALUE);

    public static final int UNRELIABLES_TYPE = 22;
    private static final java.lang.String UNRELIABLES_VALUE = "unreliables";
    public static final DescriptiveFunctionEnumStringType UNRELIABLES = new DescriptiveFunctionEnumStringType(UNRELIABLES_TYPE, UNRELIABLES_VALUE);


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private int type = -1;
    /**
     * The initial -1 and null are replaced in the constructor, so no reachable instance keeps
     * them.
     */
    private java.lang.String stringValue = null;
    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    //----------------/
    //- Constructors -/
    //----------------/

    private DescriptiveFunctionEnumStringType(int type, java.lang.String value) {
	super();
	this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.DescriptiveFunctionEnumStringType(int, java.lang.String)

    
     //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
	// The order follows Hashtable buckets, not codes; to list functions by code, collect them and
	// sort on getType().
	return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this DescriptiveFunctionEnumString
     *
     * @return the type of this DescriptiveFunctionEnumString
     */
    public int getType() { 
	// Codes match the _TYPE constants; for example, MEAN.getType() is 12, so a switch can use
	// MEAN_TYPE as a case label.
	return this.type; 
    }
    
    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        // Each key is the instance's own stringValue, which keeps valueOf(x.toString()) == x for
        // all 23; a repeated key would silently replace the earlier instance and make it
        // unreachable through valueOf.
        members.put(COMPLETED_VALUE, COMPLETED);
        members.put(CORRECTED_VALUE, CORRECTED);
        members.put(COUNT_VALUE, COUNT);
        members.put(DOUBTFULS_VALUE, DOUBTFULS);
        members.put(ENDTIME_VALUE, ENDTIME);
        members.put(INFO_VALUE, INFO);
        members.put(INFOLOCATIONID_VALUE, INFOLOCATIONID);
        members.put(INFOLOCATIONNAME_VALUE, INFOLOCATIONNAME);
        members.put(INFOMODULEINSTANCE_VALUE, INFOMODULEINSTANCE);
        members.put(INFOPARAMETERID_VALUE, INFOPARAMETERID);
        members.put(INFOPARAMETERNAME_VALUE, INFOPARAMETERNAME);
        members.put(MAX_VALUE, MAX);
        members.put(MEAN_VALUE, MEAN);
        members.put(MIN_VALUE, MIN);
        members.put(MISSINGS_VALUE, MISSINGS);
        members.put(PERCENTILE_VALUE, PERCENTILE);
        members.put(PERCENTILEEXCEEDENCE_VALUE, PERCENTILEEXCEEDENCE);
        members.put(PERCENTILENONEXCEEDENCE_VALUE, PERCENTILENONEXCEEDENCE);
        members.put(RELIABLES_VALUE, RELIABLES);
        members.put(STANDARDDEVIATION_VALUE, STANDARDDEVIATION);
        members.put(STARTTIME_VALUE, STARTTIME);
        members.put(SUM_VALUE, SUM);
        members.put(UNRELIABLES_VALUE, UNRELIABLES);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     */
    public java.lang.String toString() { 
        // Gives the text used as the lookup key, for example "standardDeviation" for
        // STANDARDDEVIATION.
        return this.stringValue; 
    }
    
    /**
     * Method valueOf
     *
     * @param string
     */
    public static DescriptiveFunctionEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        // Guarding against null matters because Hashtable.get(null) would throw
        // NullPointerException instead of the IllegalArgumentException below.
        if (string != null)  obj = _memberTable.get(string);
        if (obj == null) {
	    // Both unknown text and null reach here; null yields the message 'null' is not a valid
	    // DescriptiveFunctionEnumStringType.
	    String err = "'" + string + "' is not a valid DescriptiveFunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // Returns the shared constant itself, so callers may compare results with == against SUM,
        // MAX and the rest.
        return (DescriptiveFunctionEnumStringType) obj;
    } //-- DescriptiveFunctionEnumStringType valueOf(java.lang.String) 
       
}
