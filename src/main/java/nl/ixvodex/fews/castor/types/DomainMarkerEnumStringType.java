/*
 * Defines a closed set of 27 domain markers, each pairing an int code with the exact text used to
 * name it, and converts between the two forms. When the class loads, the static constants are
 * built first, and then init() fills a Hashtable keyed by each marker's text. valueOf uses that
 * table to turn text back into the shared constant instance. toString returns the text and getType
 * returns the int code. The constructor is private, so no other code can create further markers.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Base enumeration for describing domain markers.
**/
public class DomainMarkerEnumStringType implements java.io.Serializable {


    // ----------------/
    // - Constants -----/
    // ----------------/
    public static final int SYSTEMTIME_TYPE = 0;
    /**
     * Each marker is a pair: a public int code, which is a compile-time constant and so usable as
     * a switch label, and an instance built from that code and its text. Codes run from 0 upward
     * in declaration order.
     */
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType SYSTEMTIME = new DomainMarkerEnumStringType(SYSTEMTIME_TYPE, "systemTime");

    public static final int TIMEZERO_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType TIMEZERO = new DomainMarkerEnumStringType(TIMEZERO_TYPE, "timeZero");

    public static final int DISPLAYTIME_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType DISPLAYTIME = new DomainMarkerEnumStringType(DISPLAYTIME_TYPE, "displayTime");

    public static final int FORECASTSTARTTIME_TYPE = 3;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType FORECASTSTARTTIME = new DomainMarkerEnumStringType(FORECASTSTARTTIME_TYPE, "forecastStartTime");

    public static final int STARTTIME_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType STARTTIME = new DomainMarkerEnumStringType(STARTTIME_TYPE, "startTime");

    public static final int ENDTIME_TYPE = 5;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType ENDTIME = new DomainMarkerEnumStringType(ENDTIME_TYPE, "endTime");

    public static final int THRESHOLD_TYPE = 6;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType THRESHOLD = new DomainMarkerEnumStringType(THRESHOLD_TYPE, "threshold");

    public static final int FORECASTCONFIDENCE1_TYPE = 7;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType FORECASTCONFIDENCE1 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE1_TYPE, "forecastConfidence1");

    public static final int FORECASTCONFIDENCE2_TYPE = 8;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType FORECASTCONFIDENCE2 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE2_TYPE, "forecastConfidence2");

    public static final int FORECASTCONFIDENCE3_TYPE = 9;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType FORECASTCONFIDENCE3 = new DomainMarkerEnumStringType(FORECASTCONFIDENCE3_TYPE, "forecastConfidence3");

    public static final int LONGITUDINALPROFILEMINIMUM_TYPE = 10;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType LONGITUDINALPROFILEMINIMUM = new DomainMarkerEnumStringType(LONGITUDINALPROFILEMINIMUM_TYPE, "longitudinalProfileMinimum");

    public static final int LONGITUDINALPROFILEMAXIMUM_TYPE = 11;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType LONGITUDINALPROFILEMAXIMUM = new DomainMarkerEnumStringType(LONGITUDINALPROFILEMAXIMUM_TYPE, "longitudinalProfileMaximum");

    public static final int RIVERBEDLEVEL_TYPE = 12;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType RIVERBEDLEVEL = new DomainMarkerEnumStringType(RIVERBEDLEVEL_TYPE, "riverBedLevel");

    public static final int LEFTMAINCHANNELLEVEL_TYPE = 13;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType LEFTMAINCHANNELLEVEL = new DomainMarkerEnumStringType(LEFTMAINCHANNELLEVEL_TYPE, "leftMainChannelLevel");

    public static final int RIGHTMAINCHANNELLEVEL_TYPE = 14;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType RIGHTMAINCHANNELLEVEL = new DomainMarkerEnumStringType(RIGHTMAINCHANNELLEVEL_TYPE, "rightMainChannelLevel");

    public static final int LEFTBANKLEVEL_TYPE = 15;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType LEFTBANKLEVEL = new DomainMarkerEnumStringType(LEFTBANKLEVEL_TYPE, "leftBankLevel");

    public static final int RIGHTBANKLEVEL_TYPE = 16;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType RIGHTBANKLEVEL = new DomainMarkerEnumStringType(RIGHTBANKLEVEL_TYPE, "rightBankLevel");

    public static final int LEFTFLOODPLAINLEVEL_TYPE = 17;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType LEFTFLOODPLAINLEVEL = new DomainMarkerEnumStringType(LEFTFLOODPLAINLEVEL_TYPE, "leftFloodPlainLevel");

    public static final int RIGHTFLOODPLAINLEVEL_TYPE = 18;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType RIGHTFLOODPLAINLEVEL = new DomainMarkerEnumStringType(RIGHTFLOODPLAINLEVEL_TYPE, "rightFloodPlainLevel");

    public static final int BOTTOMLAYERLEVEL_TYPE = 19;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType BOTTOMLAYERLEVEL = new DomainMarkerEnumStringType(BOTTOMLAYERLEVEL_TYPE, "bottomLayerLevel");

    public static final int TOPLAYERLEVEL_TYPE = 20;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType TOPLAYERLEVEL = new DomainMarkerEnumStringType(TOPLAYERLEVEL_TYPE, "topLayerLevel");

    public static final int ZEROBASELINE_TYPE = 21;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType ZEROBASELINE = new DomainMarkerEnumStringType(ZEROBASELINE_TYPE, "zeroBaseline");

    public static final int TIMEOFVALIDITY_TYPE = 22;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType TIMEOFVALIDITY = new DomainMarkerEnumStringType(TIMEOFVALIDITY_TYPE, "timeOfValidity");

    public static final int MODIFIERSTARTTIME_TYPE = 23;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType MODIFIERSTARTTIME = new DomainMarkerEnumStringType(MODIFIERSTARTTIME_TYPE, "modifierStartTime");

    public static final int MODIFIERENDTIME_TYPE = 24;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType MODIFIERENDTIME = new DomainMarkerEnumStringType(MODIFIERENDTIME_TYPE, "modifierEndTime");

    public static final int NEWMODIFIERSTARTTIME_TYPE = 25;
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType NEWMODIFIERSTARTTIME = new DomainMarkerEnumStringType(NEWMODIFIERSTARTTIME_TYPE, "newModifierStartTime");

    /**
     * Adding a marker needs three steps: a code constant, an instance here and a matching put in
     * init(). A text left out of init() makes valueOf reject it even though the constant exists.
     */
    public static final int NEWMODIFIERENDTIME_TYPE = 26;
    /**
     * Every constant must stay declared above _memberTable, because static fields initialise top
     * to bottom. If init() ran earlier it would see null fields, and Hashtable.put throws
     * NullPointerException on a null value, which would fail class loading.
     */
    public static final nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType NEWMODIFIERENDTIME = new DomainMarkerEnumStringType(NEWMODIFIERENDTIME_TYPE, "newModifierEndTime");


    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private int type = -1;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private DomainMarkerEnumStringType(int type, java.lang.String value) {
        super();
        // The code and text are assigned only here, and no method in the class changes them, so
        // each constant keeps its pair for its whole lifetime.
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate(
    ) {
        // Returns the values of the shared table, which are all 27 instances because every key in
        // init() is distinct. Hashtable does not keep insertion order, so callers get no guarantee
        // that markers arrive in code order.
        return _memberTable.elements();
    }

    /**
     * Method getType.Returns the type of this
     * DomainMarkerEnumStringType
     * 
     * @return the type of this DomainMarkerEnumStringType
     */
    public int getType(
    ) {
        // For example, TIMEZERO gives 1 and NEWMODIFIERENDTIME gives 26.
        return this.type;
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init(
    ) {
        // Each key is the same literal passed to that constant's constructor, which is what makes
        // valueOf(m.toString()) return m for every marker. A key spelled differently from its
        // constant's text would break that round trip, and a repeated key would silently overwrite
        // the earlier entry.
        Hashtable members = new Hashtable();
        members.put("systemTime", SYSTEMTIME);
        members.put("timeZero", TIMEZERO);
        members.put("displayTime", DISPLAYTIME);
        members.put("forecastStartTime", FORECASTSTARTTIME);
        members.put("startTime", STARTTIME);
        members.put("endTime", ENDTIME);
        members.put("threshold", THRESHOLD);
        members.put("forecastConfidence1", FORECASTCONFIDENCE1);
        members.put("forecastConfidence2", FORECASTCONFIDENCE2);
        members.put("forecastConfidence3", FORECASTCONFIDENCE3);
        members.put("longitudinalProfileMinimum", LONGITUDINALPROFILEMINIMUM);
        members.put("longitudinalProfileMaximum", LONGITUDINALPROFILEMAXIMUM);
        members.put("riverBedLevel", RIVERBEDLEVEL);
        members.put("leftMainChannelLevel", LEFTMAINCHANNELLEVEL);
        members.put("rightMainChannelLevel", RIGHTMAINCHANNELLEVEL);
        members.put("leftBankLevel", LEFTBANKLEVEL);
        members.put("rightBankLevel", RIGHTBANKLEVEL);
        members.put("leftFloodPlainLevel", LEFTFLOODPLAINLEVEL);
        members.put("rightFloodPlainLevel", RIGHTFLOODPLAINLEVEL);
        members.put("bottomLayerLevel", BOTTOMLAYERLEVEL);
        members.put("topLayerLevel", TOPLAYERLEVEL);
        members.put("zeroBaseline", ZEROBASELINE);
        members.put("timeOfValidity", TIMEOFVALIDITY);
        members.put("modifierStartTime", MODIFIERSTARTTIME);
        members.put("modifierEndTime", MODIFIERENDTIME);
        members.put("newModifierStartTime", NEWMODIFIERSTARTTIME);
        members.put("newModifierEndTime", NEWMODIFIERENDTIME);
        // The table is built once, during class initialisation, and is only read afterwards by
        // enumerate and valueOf.
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * DomainMarkerEnumStringType
     * 
     * @return the String representation of this
     * DomainMarkerEnumStringType
     */
    public java.lang.String toString(
    ) {
        // Returns the text with its original casing, for example "forecastStartTime", which is
        // exactly the form valueOf accepts.
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns the DomainMarkerEnumStringType matching
     * the given String value.
     * 
     * @param string the String representation to look up
     * @return the DomainMarkerEnumStringType value of parameter
     * 'string'
     */
    public static nl.ixvodex.fews.castor.types.DomainMarkerEnumStringType valueOf(
            java.lang.String string) {
        // obj stays null both for a null argument and for text that has no entry, so one check
        // below covers both cases.
        java.lang.Object obj = null;
        // The null guard matters because Hashtable.get throws NullPointerException on a null key;
        // with the guard, null falls through to the IllegalArgumentException instead. Lookup is
        // exact and case-sensitive: "timeZero" gives TIMEZERO, but "timezero" or " timeZero" finds
        // nothing.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For a null argument, string concatenation renders it as 'null' inside the quotes of
            // the message.
            String err = "'" + string + "' is not a valid DomainMarkerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, since init() stores only instances of this class as values.
        return (DomainMarkerEnumStringType) obj;
    }

}
