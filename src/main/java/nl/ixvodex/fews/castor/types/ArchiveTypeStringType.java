package nl.ixvodex.fews.castor.types;

/**
 * provide the archive type, can be [ForecastArchive |
 * ThresholdEventsArchive | TimeSeriesArchive |
 * ConfigurationArchive | LogEntriesArchive]
 */
@SuppressWarnings("serial")
public class ArchiveTypeStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ForecastArchive
     */
    public static final int FORECASTARCHIVE_TYPE = 0;

    /**
     * The instance type for the FORECASTARCHIVE enum instance.
     */
    public static final ArchiveTypeStringType FORECASTARCHIVE = new ArchiveTypeStringType(FORECASTARCHIVE_TYPE, "ForecastArchive");

    /**
     * ThresholdEventsArchive
     */
    public static final int THRESHOLDEVENTSARCHIVE_TYPE = 1;

    /**
     * The instance type for the THRESHOLDEVENTSARCHIVE enum
     * instance.
     */
    public static final ArchiveTypeStringType THRESHOLDEVENTSARCHIVE = new ArchiveTypeStringType(THRESHOLDEVENTSARCHIVE_TYPE, "ThresholdEventsArchive");

    /**
     * TimeSeriesArchive
     */
    public static final int TIMESERIESARCHIVE_TYPE = 2;

    /**
     * The instance type for the TIMESERIESARCHIVE enum instance.
     */
    public static final ArchiveTypeStringType TIMESERIESARCHIVE = new ArchiveTypeStringType(TIMESERIESARCHIVE_TYPE, "TimeSeriesArchive");

    /**
     * ConfigurationArchive
     */
    public static final int CONFIGURATIONARCHIVE_TYPE = 3;

    /**
     * The instance type for the CONFIGURATIONARCHIVE enum
     * instance.
     */
    public static final ArchiveTypeStringType CONFIGURATIONARCHIVE = new ArchiveTypeStringType(CONFIGURATIONARCHIVE_TYPE, "ConfigurationArchive");

    /**
     * LogEntriesArchive
     */
    public static final int LOGENTRIESARCHIVE_TYPE = 4;

    /**
     * The instance type for the LOGENTRIESARCHIVE enum instance.
     */
    public static final ArchiveTypeStringType LOGENTRIESARCHIVE = new ArchiveTypeStringType(LOGENTRIESARCHIVE_TYPE, "LogEntriesArchive");

    /**
     * Needs the constants above it already built; moved higher, init() would hand null values to
     * Hashtable.put and class loading would fail.
     */
    private static java.util.Hashtable<String, ArchiveTypeStringType> _memberTable = init();

    /**
     * Set once in the constructor and never changed; codes run 0 (ForecastArchive) to 4
     * (LogEntriesArchive).
     */
    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ArchiveTypeStringType(int type, String value) {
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
        // Iteration order follows the Hashtable, not the type codes.
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this ArchiveTypeStringType
     */
    public int getType() {
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, ArchiveTypeStringType> init() {
        java.util.Hashtable<String, ArchiveTypeStringType> members = new java.util.Hashtable<String, ArchiveTypeStringType>();
        // Keys are the mixed-case names used in XML; each must match the string passed to its
        // constant.
        members.put("ForecastArchive", FORECASTARCHIVE);
        members.put("ThresholdEventsArchive", THRESHOLDEVENTSARCHIVE);
        members.put("TimeSeriesArchive", TIMESERIESARCHIVE);
        members.put("ConfigurationArchive", CONFIGURATIONARCHIVE);
        members.put("LogEntriesArchive", LOGENTRIESARCHIVE);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * ArchiveTypeStringType
     * 
     * @return the String representation of this
     * ArchiveTypeStringType
     */
    public String toString() {
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the ArchiveTypeStringType corresponding to the
     * given String value
     */
    public static ArchiveTypeStringType valueOf(String string) {
        java.lang.Object obj = null;
        // Hashtable.get rejects null, so null skips the lookup and reaches the exception.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // Lookup is case-sensitive: "timeseriesarchive" is rejected, only "TimeSeriesArchive"
            // matches.
            String err = "'" + string + "' is not a valid ArchiveTypeStringType";
            throw new IllegalArgumentException(err);
        }
        return (ArchiveTypeStringType) obj;
    }


}
