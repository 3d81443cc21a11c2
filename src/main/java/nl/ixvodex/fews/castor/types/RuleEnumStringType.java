package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class RuleEnumStringType.
 */
public class RuleEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The convertdatumglobaltolocal type
     */
    public static final int CONVERTDATUMGLOBALTOLOCAL_TYPE = 0;

    /**
     * The instance of the convertdatumglobaltolocal type
     */
    public static final RuleEnumStringType CONVERTDATUMGLOBALTOLOCAL = new RuleEnumStringType(CONVERTDATUMGLOBALTOLOCAL_TYPE, "convertdatumglobaltolocal");

    /**
     * The convertdatumlocaltoglobal type
     */
    public static final int CONVERTDATUMLOCALTOGLOBAL_TYPE = 1;

    /**
     * The instance of the convertdatumlocaltoglobal type
     */
    public static final RuleEnumStringType CONVERTDATUMLOCALTOGLOBAL = new RuleEnumStringType(CONVERTDATUMLOCALTOGLOBAL_TYPE, "convertdatumlocaltoglobal");

    /**
     * The dataHierarchy type
     */
    public static final int DATAHIERARCHY_TYPE = 2;

    /**
     * The instance of the dataHierarchy type
     */
    public static final RuleEnumStringType DATAHIERARCHY = new RuleEnumStringType(DATAHIERARCHY_TYPE, "dataHierarchy");

    /**
     * The datatotimeseries type
     */
    public static final int DATATOTIMESERIES_TYPE = 3;

    /**
     * The instance of the datatotimeseries type
     */
    public static final RuleEnumStringType DATATOTIMESERIES = new RuleEnumStringType(DATATOTIMESERIES_TYPE, "datatotimeseries");

    /**
     * The elevationLapse type
     */
    public static final int ELEVATIONLAPSE_TYPE = 4;

    /**
     * The instance of the elevationLapse type
     */
    public static final RuleEnumStringType ELEVATIONLAPSE = new RuleEnumStringType(ELEVATIONLAPSE_TYPE, "elevationLapse");

    /**
     * The equitononequidistant type
     */
    public static final int EQUITONONEQUIDISTANT_TYPE = 5;

    /**
     * The instance of the equitononequidistant type
     */
    public static final RuleEnumStringType EQUITONONEQUIDISTANT = new RuleEnumStringType(EQUITONONEQUIDISTANT_TYPE, "equitononequidistant");

    /**
     * The equitononequidistantforaccumulativeseries type
     */
    public static final int EQUITONONEQUIDISTANTFORACCUMULATIVESERIES_TYPE = 6;

    /**
     * The instance of the equitononequidistantforaccumulativeseries type
     */
    public static final RuleEnumStringType EQUITONONEQUIDISTANTFORACCUMULATIVESERIES = new RuleEnumStringType(EQUITONONEQUIDISTANTFORACCUMULATIVESERIES_TYPE, "equitononequidistantforaccumulativeseries");

    /**
     * The equitononequidistantforinstantaneousseries type
     */
    public static final int EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES_TYPE = 7;

    /**
     * The instance of the equitononequidistantforinstantaneousseries type
     */
    public static final RuleEnumStringType EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES = new RuleEnumStringType(EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES_TYPE, "equitononequidistantforinstantaneousseries");

    /**
     * The harmonictotimeseries type
     */
    public static final int HARMONICTOTIMESERIES_TYPE = 8;

    /**
     * The instance of the harmonictotimeseries type
     */
    public static final RuleEnumStringType HARMONICTOTIMESERIES = new RuleEnumStringType(HARMONICTOTIMESERIES_TYPE, "harmonictotimeseries");

    /**
     * The nonequitoequidistant type
     */
    public static final int NONEQUITOEQUIDISTANT_TYPE = 9;

    /**
     * The instance of the nonequitoequidistant type
     */
    public static final RuleEnumStringType NONEQUITOEQUIDISTANT = new RuleEnumStringType(NONEQUITOEQUIDISTANT_TYPE, "nonequitoequidistant");

    /**
     * The nonequitoequidistantforaccumulativeseries type
     */
    public static final int NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES_TYPE = 10;

    /**
     * The instance of the nonequitoequidistantforaccumulativeseries type
     */
    public static final RuleEnumStringType NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES = new RuleEnumStringType(NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES_TYPE, "nonequitoequidistantforaccumulativeseries");

    /**
     * The nonequitoequidistantforinstantaneousseries type
     */
    public static final int NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES_TYPE = 11;

    /**
     * The instance of the nonequitoequidistantforinstantaneousseries type
     */
    public static final RuleEnumStringType NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES = new RuleEnumStringType(NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES_TYPE, "nonequitoequidistantforinstantaneousseries");

    /**
     * The nonequitoequidistantwithzero type
     */
    public static final int NONEQUITOEQUIDISTANTWITHZERO_TYPE = 12;

    /**
     * The instance of the nonequitoequidistantwithzero type
     */
    public static final RuleEnumStringType NONEQUITOEQUIDISTANTWITHZERO = new RuleEnumStringType(NONEQUITOEQUIDISTANTWITHZERO_TYPE, "nonequitoequidistantwithzero");

    /**
     * The opticalDepth type
     */
    public static final int OPTICALDEPTH_TYPE = 13;

    /**
     * The instance of the opticalDepth type
     */
    public static final RuleEnumStringType OPTICALDEPTH = new RuleEnumStringType(OPTICALDEPTH_TYPE, "opticalDepth");

    /**
     * The sampleForecastValues type
     */
    public static final int SAMPLEFORECASTVALUES_TYPE = 14;

    /**
     * The instance of the sampleForecastValues type
     */
    public static final RuleEnumStringType SAMPLEFORECASTVALUES = new RuleEnumStringType(SAMPLEFORECASTVALUES_TYPE, "sampleForecastValues");

    /**
     * The sampleHistorical type
     */
    public static final int SAMPLEHISTORICAL_TYPE = 15;

    /**
     * The instance of the sampleHistorical type
     */
    public static final RuleEnumStringType SAMPLEHISTORICAL = new RuleEnumStringType(SAMPLEHISTORICAL_TYPE, "sampleHistorical");

    /**
     * The selectlowvalues type
     */
    public static final int SELECTLOWVALUES_TYPE = 16;

    /**
     * The instance of the selectlowvalues type
     */
    public static final RuleEnumStringType SELECTLOWVALUES = new RuleEnumStringType(SELECTLOWVALUES_TYPE, "selectlowvalues");

    /**
     * The selectmaxvalue type
     */
    public static final int SELECTMAXVALUE_TYPE = 17;

    /**
     * The instance of the selectmaxvalue type
     */
    public static final RuleEnumStringType SELECTMAXVALUE = new RuleEnumStringType(SELECTMAXVALUE_TYPE, "selectmaxvalue");

    /**
     * The selectminvalue type
     */
    public static final int SELECTMINVALUE_TYPE = 18;

    /**
     * The instance of the selectminvalue type
     */
    public static final RuleEnumStringType SELECTMINVALUE = new RuleEnumStringType(SELECTMINVALUE_TYPE, "selectminvalue");

    /**
     * The selectpeakvalues type
     */
    public static final int SELECTPEAKVALUES_TYPE = 19;

    /**
     * The instance of the selectpeakvalues type
     */
    public static final RuleEnumStringType SELECTPEAKVALUES = new RuleEnumStringType(SELECTPEAKVALUES_TYPE, "selectpeakvalues");

    /**
     * The shiftdata type
     */
    public static final int SHIFTDATA_TYPE = 20;

    /**
     * The instance of the shiftdata type
     */
    public static final RuleEnumStringType SHIFTDATA = new RuleEnumStringType(SHIFTDATA_TYPE, "shiftdata");

    /**
     * The soilMoisture type
     */
    public static final int SOILMOISTURE_TYPE = 21;

    /**
     * The instance of the soilMoisture type
     */
    public static final RuleEnumStringType SOILMOISTURE = new RuleEnumStringType(SOILMOISTURE_TYPE, "soilMoisture");

    /**
     * The timeDifference type
     */
    public static final int TIMEDIFFERENCE_TYPE = 22;

    /**
     * The instance of the timeDifference type
     */
    public static final RuleEnumStringType TIMEDIFFERENCE = new RuleEnumStringType(TIMEDIFFERENCE_TYPE, "timeDifference");

    /**
     * The timeShift type
     */
    public static final int TIMESHIFT_TYPE = 23;

    /**
     * The instance of the timeShift type
     */
    public static final RuleEnumStringType TIMESHIFT = new RuleEnumStringType(TIMESHIFT_TYPE, "timeShift");

    /**
     * The typicalprofileasyearstogrid type
     */
    public static final int TYPICALPROFILEASYEARSTOGRID_TYPE = 24;

    /**
     * The instance of the typicalprofileasyearstogrid type
     */
    public static final RuleEnumStringType TYPICALPROFILEASYEARSTOGRID = new RuleEnumStringType(TYPICALPROFILEASYEARSTOGRID_TYPE, "typicalprofileasyearstogrid");

    /**
     * The typicalProfileToTimeSeries type
     */
    public static final int TYPICALPROFILETOTIMESERIES_TYPE = 25;

    /**
     * The instance of the typicalProfileToTimeSeries type
     */
    public static final RuleEnumStringType TYPICALPROFILETOTIMESERIES = new RuleEnumStringType(TYPICALPROFILETOTIMESERIES_TYPE, "typicalProfileToTimeSeries");

    /**
     * The zerodegreeAltitudeLevel type
     */
    public static final int ZERODEGREEALTITUDELEVEL_TYPE = 26;

    /**
     * The instance of the zerodegreeAltitudeLevel type
     */
    public static final RuleEnumStringType ZERODEGREEALTITUDELEVEL = new RuleEnumStringType(ZERODEGREEALTITUDELEVEL_TYPE, "zerodegreeAltitudeLevel");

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

    private RuleEnumStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of RuleEnumStringType
     * 
     * @return an Enumeration over all possible instances of
     * RuleEnumStringType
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
        members.put("convertdatumglobaltolocal", CONVERTDATUMGLOBALTOLOCAL);
        members.put("convertdatumlocaltoglobal", CONVERTDATUMLOCALTOGLOBAL);
        members.put("dataHierarchy", DATAHIERARCHY);
        members.put("datatotimeseries", DATATOTIMESERIES);
        members.put("elevationLapse", ELEVATIONLAPSE);
        members.put("equitononequidistant", EQUITONONEQUIDISTANT);
        members.put("equitononequidistantforaccumulativeseries", EQUITONONEQUIDISTANTFORACCUMULATIVESERIES);
        members.put("equitononequidistantforinstantaneousseries", EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES);
        members.put("harmonictotimeseries", HARMONICTOTIMESERIES);
        members.put("nonequitoequidistant", NONEQUITOEQUIDISTANT);
        members.put("nonequitoequidistantforaccumulativeseries", NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES);
        members.put("nonequitoequidistantforinstantaneousseries", NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES);
        members.put("nonequitoequidistantwithzero", NONEQUITOEQUIDISTANTWITHZERO);
        members.put("opticalDepth", OPTICALDEPTH);
        members.put("sampleForecastValues", SAMPLEFORECASTVALUES);
        members.put("sampleHistorical", SAMPLEHISTORICAL);
        members.put("selectlowvalues", SELECTLOWVALUES);
        members.put("selectmaxvalue", SELECTMAXVALUE);
        members.put("selectminvalue", SELECTMINVALUE);
        members.put("selectpeakvalues", SELECTPEAKVALUES);
        members.put("shiftdata", SHIFTDATA);
        members.put("soilMoisture", SOILMOISTURE);
        members.put("timeDifference", TIMEDIFFERENCE);
        members.put("timeShift", TIMESHIFT);
        members.put("typicalprofileasyearstogrid", TYPICALPROFILEASYEARSTOGRID);
        members.put("typicalProfileToTimeSeries", TYPICALPROFILETOTIMESERIES);
        members.put("zerodegreeAltitudeLevel", ZERODEGREEALTITUDELEVEL);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * RuleEnumStringType
     * 
     * @return the String representation of this RuleEnumStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new RuleEnumStringType based on the
     * given String value.
     * 
     * @param string
     * @return the RuleEnumStringType value of parameter 'string'
     */
    public static RuleEnumStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid RuleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (RuleEnumStringType) obj;
    }

}
