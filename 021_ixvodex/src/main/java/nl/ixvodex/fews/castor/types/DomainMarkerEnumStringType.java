/*
 * Defines 20 domain marker names as shared instances with codes from 0 to 19. Static
 * initialization builds them in declaration order, then init() keys each one by its camelCase text
 * in _memberTable. valueOf resolves text to the instance, toString returns that text, getType
 * returns the code, and enumerate walks every entry. The private constructor confines instance
 * creation to this class.
 */
package nl.ixvodex.fews.castor.types;

/**
 * Domain specific markers
**/
public class DomainMarkerEnumStringType implements java.io.Serializable {

	  // constants
    public static final int SYSTEMTIME_TYPE = 0;
    private static final java.lang.String SYSTEMTIME_VALUE = "systemTime";
    /**
     * Codes follow declaration order from 0 with no gaps, and the order here is not alphabetical;
     * appending a new marker with code 20 leaves existing codes unchanged.
     */
    public static final DomainMarkerEnumStringType SYSTEMTIME = new DomainMarkerEnumStringType(SYSTEMTIME_TYPE, SYSTEMTIME_VALUE);

    public static final int TIMEZERO_TYPE = 1;
    private static final java.lang.String TIMEZERO_VALUE = "timeZero";
    public static final DomainMarkerEnumStringType TIMEZERO = new DomainMarkerEnumStringType(TIMEZERO_TYPE, TIMEZERO_VALUE);

    public static final int DISPLAYTIME_TYPE = 2;
    private static final java.lang.String DISPLAYTIME_VALUE = "displayTime";
    public static final DomainMarkerEnumStringType DISPLAYTIME = new DomainMarkerEnumStringType(DISPLAYTIME_TYPE, DISPLAYTIME_VALUE);

    public static final int STARTTIME_TYPE = 3;
    private static final java.lang.String STARTTIME_VALUE = "startTime";
    /**
     * The same text "startTime" also keys DescriptiveFunctionEnumStringType, but each class has
     * its own table: here it maps to code 3, there to code 20, and the two instances are of
     * different types.
     */
    public static final DomainMarkerEnumStringType STARTTIME = new DomainMarkerEnumStringType(STARTTIME_TYPE, STARTTIME_VALUE);

    public static final int ENDTIME_TYPE = 4;
    private static final java.lang.String ENDTIME_VALUE = "endTime";
    public static final DomainMarkerEnumStringType ENDTIME = new DomainMarkerEnumStringType(ENDTIME_TYPE, ENDTIME_VALUE);

    public static final int THRESHOLD_TYPE = 5;
    private static final java.lang.String THRESHOLD_VALUE = "threshold";
    public static final DomainMarkerEnumStringType THRESHOLD = new DomainMarkerEnumStringType(THRESHOLD_TYPE, THRESHOLD_VALUE);

    public static final int FORECASTCONFIDENCE1_TYPE = 6;
    private static final java.lang.String FORECASTCONFIDENCE1_VALUE = "forecastConfidence1";
    /**
     * The three confidence markers differ only in the trailing digit, which is part of the key:
     * "forecastConfidence2" gives code 7, while "forecastConfidence" alone or
     * "forecastConfidence4" is rejected.
     */
    public static final DomainMarkerEnumStringType FORECASTCONFIDENCE1 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE1_TYPE, FORECASTCONFIDENCE1_VALUE);

    public static final int FORECASTCONFIDENCE2_TYPE = 7;
    private static final java.lang.String FORECASTCONFIDENCE2_VALUE = "forecastConfidence2";
    public static final DomainMarkerEnumStringType FORECASTCONFIDENCE2 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE2_TYPE, FORECASTCONFIDENCE2_VALUE);

    public static final int FORECASTCONFIDENCE3_TYPE = 8;
    private static final java.lang.String FORECASTCONFIDENCE3_VALUE = "forecastConfidence3";
    public static final DomainMarkerEnumStringType FORECASTCONFIDENCE3 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE3_TYPE, FORECASTCONFIDENCE3_VALUE);

    public static final int LONGITUDINALPROFILEMINIMUM_TYPE = 9;
    private static final java.lang.String LONGITUDINALPROFILEMINIMUM_VALUE = "longitudinalProfileMinimum";
    public static final DomainMarkerEnumStringType LONGITUDINALPROFILEMINIMUM = new DomainMarkerEnumStringType(LONGITUDINALPROFILEMINIMUM_TYPE, LONGITUDINALPROFILEMINIMUM_VALUE);

    public static final int LONGITUDINALPROFILEMAXIMUM_TYPE = 10;
    private static final java.lang.String LONGITUDINALPROFILEMAXIMUM_VALUE = "longitudinalProfileMaximum";
    public static final DomainMarkerEnumStringType LONGITUDINALPROFILEMAXIMUM = new DomainMarkerEnumStringType(LONGITUDINALPROFILEMAXIMUM_TYPE, LONGITUDINALPROFILEMAXIMUM_VALUE);

    public static final int RIVERBEDLEVEL_TYPE = 11;
    private static final java.lang.String RIVERBEDLEVEL_VALUE = "riverBedLevel";
    public static final DomainMarkerEnumStringType RIVERBEDLEVEL = new DomainMarkerEnumStringType(RIVERBEDLEVEL_TYPE, RIVERBEDLEVEL_VALUE);

    public static final int LEFTMAINCHANNELLEVEL_TYPE = 12;
    private static final java.lang.String LEFTMAINCHANNELLEVEL_VALUE = "leftMainChannelLevel";
    public static final DomainMarkerEnumStringType LEFTMAINCHANNELLEVEL = new DomainMarkerEnumStringType(LEFTMAINCHANNELLEVEL_TYPE, LEFTMAINCHANNELLEVEL_VALUE);

    public static final int RIGHTMAINCHANNELLEVEL_TYPE = 13;
    private static final java.lang.String RIGHTMAINCHANNELLEVEL_VALUE = "rightMainChannelLevel";
    public static final DomainMarkerEnumStringType RIGHTMAINCHANNELLEVEL = new DomainMarkerEnumStringType(RIGHTMAINCHANNELLEVEL_TYPE, RIGHTMAINCHANNELLEVEL_VALUE);

    public static final int LEFTBANKLEVEL_TYPE = 14;
    private static final java.lang.String LEFTBANKLEVEL_VALUE = "leftBankLevel";
    public static final DomainMarkerEnumStringType LEFTBANKLEVEL = new DomainMarkerEnumStringType(LEFTBANKLEVEL_TYPE, LEFTBANKLEVEL_VALUE);

    public static final int RIGHTBANKLEVEL_TYPE = 15;
    private static final java.lang.String RIGHTBANKLEVEL_VALUE = "rightBankLevel";
    public static final DomainMarkerEnumStringType RIGHTBANKLEVEL = new DomainMarkerEnumStringType(RIGHTBANKLEVEL_TYPE, RIGHTBANKLEVEL_VALUE);

    public static final int LEFTFLOODPLAINLEVEL_TYPE = 16;
    private static final java.lang.String LEFTFLOODPLAINLEVEL_VALUE = "leftFloodPlainLevel";
    /**
     * Text is matched with exact case, so "leftFloodPlainLevel" resolves to code 16 but
     * "leftFloodplainLevel" does not.
     */
    public static final DomainMarkerEnumStringType LEFTFLOODPLAINLEVEL = new DomainMarkerEnumStringType(LEFTFLOODPLAINLEVEL_TYPE, LEFTFLOODPLAINLEVEL_VALUE);

    public static final int RIGHTFLOODPLAINLEVEL_TYPE = 17;
    private static final java.lang.String RIGHTFLOODPLAINLEVEL_VALUE = "rightFloodPlainLevel";
    public static final DomainMarkerEnumStringType RIGHTFLOODPLAINLEVEL = new DomainMarkerEnumStringType(RIGHTFLOODPLAINLEVEL_TYPE, RIGHTFLOODPLAINLEVEL_VALUE);

    public static final int BOTTOMLAYERLEVEL_TYPE = 18;
    private static final java.lang.String BOTTOMLAYERLEVEL_VALUE = "bottomLayerLevel";
    public static final DomainMarkerEnumStringType BOTTOMLAYERLEVEL = new DomainMarkerEnumStringType(BOTTOMLAYERLEVEL_TYPE, BOTTOMLAYERLEVEL_VALUE);

    public static final int TOPLAYERLEVEL_TYPE = 19;
    private static final java.lang.String TOPLAYERLEVEL_VALUE = "topLayerLevel";
    public static final DomainMarkerEnumStringType TOPLAYERLEVEL = new DomainMarkerEnumStringType(TOPLAYERLEVEL_TYPE, TOPLAYERLEVEL_VALUE);


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private int type = -1;
    /**
     * The defaults of -1 and null are overwritten by the constructor before any instance is stored
     * in a static field.
     */
    private java.lang.String stringValue = null;
    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    //----------------/
    //- Constructors -/
    //----------------/

    private DomainMarkerEnumStringType(int type, java.lang.String value) {
	super();
	this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType(int, java.lang.String)

    
     //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
	// Yields the 20 instances in Hashtable order; sort them by getType() if code order is needed.
	return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the type of this DomainMarkerEnumString
     *
     * @return the type of this DomainMarkerEnumString
     */
    public int getType() { 
	// Returns the _TYPE code, for example 11 for RIVERBEDLEVEL, for use in switch cases.
	return this.type; 
    }
    
    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        // Every constant needs its own line here, keyed by its stringValue; a missing line makes
        // valueOf reject that text, and a duplicated key would replace the earlier instance.
        members.put(SYSTEMTIME_VALUE, SYSTEMTIME);
        members.put(TIMEZERO_VALUE, TIMEZERO);
        members.put(DISPLAYTIME_VALUE, DISPLAYTIME);
        members.put(STARTTIME_VALUE, STARTTIME);
        members.put(ENDTIME_VALUE, ENDTIME);
        members.put(THRESHOLD_VALUE, THRESHOLD);
        members.put(FORECASTCONFIDENCE1_VALUE, FORECASTCONFIDENCE1);
        members.put(FORECASTCONFIDENCE2_VALUE, FORECASTCONFIDENCE2);
        members.put(FORECASTCONFIDENCE3_VALUE, FORECASTCONFIDENCE3);
        members.put(LONGITUDINALPROFILEMINIMUM_VALUE, LONGITUDINALPROFILEMINIMUM);
        members.put(LONGITUDINALPROFILEMAXIMUM_VALUE, LONGITUDINALPROFILEMAXIMUM);
        members.put(RIVERBEDLEVEL_VALUE, RIVERBEDLEVEL);
        members.put(LEFTMAINCHANNELLEVEL_VALUE, LEFTMAINCHANNELLEVEL);
        members.put(RIGHTMAINCHANNELLEVEL_VALUE, RIGHTMAINCHANNELLEVEL);
        members.put(LEFTBANKLEVEL_VALUE, LEFTBANKLEVEL);
        members.put(RIGHTBANKLEVEL_VALUE, RIGHTBANKLEVEL);
        members.put(LEFTFLOODPLAINLEVEL_VALUE, LEFTFLOODPLAINLEVEL);
        members.put(RIGHTFLOODPLAINLEVEL_VALUE, RIGHTFLOODPLAINLEVEL);
        members.put(BOTTOMLAYERLEVEL_VALUE, BOTTOMLAYERLEVEL);
        members.put(TOPLAYERLEVEL_VALUE, TOPLAYERLEVEL);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     */
    public java.lang.String toString() { 
        // Returns the lookup key, so valueOf(m.toString()) returns m for each of the 20 constants.
        return this.stringValue; 
    }
    
    /**
     * Method valueOf
     *
     * @param string
     */
    public static DomainMarkerEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        // The null guard avoids Hashtable.get(null) throwing NullPointerException and turns null
        // into the IllegalArgumentException below.
        if (string != null)  obj = _memberTable.get(string);
        if (obj == null) {
	    // For the input "timezero" the message reads 'timezero' is not a valid
	    // DomainMarkerEnumStringType, since only "timeZero" matches.
	    String err = "'" + string + "' is not a valid DomainMarkerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail because init() stores only instances of this class.
        return (DomainMarkerEnumStringType) obj;
    } //-- DomainMarkerEnumStringType valueOf(java.lang.String) 
       
}
