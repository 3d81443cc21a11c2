/*
 * Fixed set of time zone name values, each a shared instance that pairs an int code with its text
 * name. Class initialization builds every constant first and then init() indexes them by name in a
 * static table. valueOf reads that table to turn text into a constant, toString gives the text
 * back, and getType gives the code for use in switch statements. Deserialization goes through
 * readResolve, which swaps the incoming copy for the table's constant so that comparing instances
 * with == keeps working.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Instances can only be made by the private constructor, so the constants below are the full set
 * of values, and deserialized copies are replaced by them; compare values with == or by getType().
 */
public class TimeZoneNameType implements java.io.Serializable {

    /**
     * Numeric code of this value, set once by the constructor; the -1 default never shows on a
     * constant because every constant passes a code from 0 to 35.
     */
    private int type = -1;
    /**
     * Exact name this value is written as and looked up by; the same text is its key in
     * _memberTable.
     */
    private java.lang.String stringValue = null;
    /**
     * Codes run from 0 to 35 in declaration order, so GMT_TYPE is 0 and NST_TYPE is 35; each code
     * equals getType() of the constant declared just after it.
     */
    public static final int GMT_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        GMT = new TimeZoneNameType(GMT_TYPE, "GMT");
    public static final int MIT_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        MIT = new TimeZoneNameType(MIT_TYPE, "MIT");
    public static final int HST_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        HST = new TimeZoneNameType(HST_TYPE, "HST");
    public static final int AST_TYPE = 3;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AST = new TimeZoneNameType(AST_TYPE, "AST");
    public static final int PST_TYPE = 4;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        PST = new TimeZoneNameType(PST_TYPE, "PST");
    public static final int MST_TYPE = 5;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        MST = new TimeZoneNameType(MST_TYPE, "MST");
    public static final int PNT_TYPE = 6;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        PNT = new TimeZoneNameType(PNT_TYPE, "PNT");
    public static final int CST_TYPE = 7;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        CST = new TimeZoneNameType(CST_TYPE, "CST");
    public static final int EST_TYPE = 8;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        EST = new TimeZoneNameType(EST_TYPE, "EST");
    public static final int IET_TYPE = 9;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        IET = new TimeZoneNameType(IET_TYPE, "IET");
    public static final int PRT_TYPE = 10;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        PRT = new TimeZoneNameType(PRT_TYPE, "PRT");
    public static final int CNT_TYPE = 11;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        CNT = new TimeZoneNameType(CNT_TYPE, "CNT");
    public static final int AGT_TYPE = 12;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AGT = new TimeZoneNameType(AGT_TYPE, "AGT");
    public static final int BET_TYPE = 13;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        BET = new TimeZoneNameType(BET_TYPE, "BET");
    public static final int WET_TYPE = 14;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        WET = new TimeZoneNameType(WET_TYPE, "WET");
    public static final int CET_TYPE = 15;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        CET = new TimeZoneNameType(CET_TYPE, "CET");
    public static final int MET_TYPE = 16;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        MET = new TimeZoneNameType(MET_TYPE, "MET");
    public static final int CAT_TYPE = 17;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        CAT = new TimeZoneNameType(CAT_TYPE, "CAT");
    public static final int EET_TYPE = 18;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        EET = new TimeZoneNameType(EET_TYPE, "EET");
    public static final int EAT_TYPE = 19;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        EAT = new TimeZoneNameType(EAT_TYPE, "EAT");
    public static final int AZT_TYPE = 20;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AZT = new TimeZoneNameType(AZT_TYPE, "AZT");
    public static final int NET_TYPE = 21;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        NET = new TimeZoneNameType(NET_TYPE, "NET");
    public static final int PLT_TYPE = 22;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        PLT = new TimeZoneNameType(PLT_TYPE, "PLT");
    public static final int IST_TYPE = 23;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        IST = new TimeZoneNameType(IST_TYPE, "IST");
    public static final int BST_TYPE = 24;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        BST = new TimeZoneNameType(BST_TYPE, "BST");
    public static final int VST_TYPE = 25;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        VST = new TimeZoneNameType(VST_TYPE, "VST");
    public static final int PRC_TYPE = 26;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        PRC = new TimeZoneNameType(PRC_TYPE, "PRC");
    public static final int JST_TYPE = 27;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        JST = new TimeZoneNameType(JST_TYPE, "JST");
    public static final int ROK_TYPE = 28;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        ROK = new TimeZoneNameType(ROK_TYPE, "ROK");
    public static final int ACT_TYPE = 29;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        ACT = new TimeZoneNameType(ACT_TYPE, "ACT");
    public static final int AET_TYPE = 30;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AET = new TimeZoneNameType(AET_TYPE, "AET");
    public static final int AWT_TYPE = 31;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AWT = new TimeZoneNameType(AWT_TYPE, "AWT");
    /**
     * ACST and AEST are four letters long while the rest have three; lookup compares the whole
     * string, so a shorter text such as "ACS" matches nothing.
     */
    public static final int ACST_TYPE = 32;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        ACST = new TimeZoneNameType(ACST_TYPE, "ACST");
    public static final int AEST_TYPE = 33;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        AEST = new TimeZoneNameType(AEST_TYPE, "AEST");
    public static final int SST_TYPE = 34;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        SST = new TimeZoneNameType(SST_TYPE, "SST");
    public static final int NST_TYPE = 35;
    public static final nl.ixvodex.fews.castor.types.TimeZoneNameType
        NST = new TimeZoneNameType(NST_TYPE, "NST");
    /**
     * Must stay below all the constants: static fields are set in source order, and if init() ran
     * first it would put null values, which Hashtable rejects with a NullPointerException, so
     * class initialization would fail.
     */
    private static java.util.Hashtable  _memberTable                          = init();

    /**
     * Private so no outside code can add values; the pair is stored as given, with no check for a
     * repeated code or name.
     */
    private TimeZoneNameType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.TimeZoneNameType(int, java.lang.String)

    /**
     * Replaces a deserialized instance with the matching constant.
     */
    private java.lang.Object readResolve(
    ) {
        // Resolving by name keeps one instance per value after deserialization; a stream carrying
        // a name not in the table makes valueOf throw IllegalArgumentException, which ends the
        // read.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve()


    /**
     * Returns a view over the table's values; Hashtable does not keep insertion order, so callers
     * must not rely on GMT coming first.
     */
    public static java.util.Enumeration enumerate(
    ) {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Returns the code fixed at construction, for example 15 for CET, matching CET_TYPE.
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    /**
     * Each key must be the same text as the name given to the matching constructor call, or
     * valueOf(x.toString()) would not return x; a repeated key would replace the earlier entry
     * without error.
     */
    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        members.put("GMT", GMT);
        members.put("MIT", MIT);
        members.put("HST", HST);
        members.put("AST", AST);
        members.put("PST", PST);
        members.put("MST", MST);
        members.put("PNT", PNT);
        members.put("CST", CST);
        members.put("EST", EST);
        members.put("IET", IET);
        members.put("PRT", PRT);
        members.put("CNT", CNT);
        members.put("AGT", AGT);
        members.put("BET", BET);
        members.put("WET", WET);
        members.put("CET", CET);
        members.put("MET", MET);
        members.put("CAT", CAT);
        members.put("EET", EET);
        members.put("EAT", EAT);
        members.put("AZT", AZT);
        members.put("NET", NET);
        members.put("PLT", PLT);
        members.put("IST", IST);
        members.put("BST", BST);
        members.put("VST", VST);
        members.put("PRC", PRC);
        members.put("JST", JST);
        members.put("ROK", ROK);
        members.put("ACT", ACT);
        members.put("AET", AET);
        members.put("AWT", AWT);
        members.put("ACST", ACST);
        members.put("AEST", AEST);
        members.put("SST", SST);
        members.put("NST", NST);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        // Gives back the name used as the table key, so this output fed to valueOf returns the
        // same instance.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Match is exact and case-sensitive: valueOf("CET") returns CET with getType() 15, while "cet"
     * or " CET" is rejected.
     */
    public static nl.ixvodex.fews.castor.types.TimeZoneNameType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check is needed because Hashtable.get(null) throws NullPointerException; with
        // it, null falls through to the IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For null input the message reads 'null' is not a valid TimeZoneNameType, because
            // string concatenation prints a null reference as that word.
            String err = "'" + string + "' is not a valid TimeZoneNameType";
            throw new IllegalArgumentException(err);
        }
        return (TimeZoneNameType) obj;
    } //-- nl.ixvodex.fews.castor.types.TimeZoneNameType valueOf(java.lang.String) 

}
