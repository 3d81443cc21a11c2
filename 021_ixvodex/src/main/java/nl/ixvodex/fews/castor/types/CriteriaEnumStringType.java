/*
 * Defines the named criteria settings as a type-safe enumeration of seven shared instances. Each
 * instance has an int code and its string form. After the constants are built, init indexes them
 * by string in a Hashtable. valueOf resolves text through that table and throws for any name it
 * lacks, and enumerate iterates over the stored values. toString returns the same string that init
 * uses as the key.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class CriteriaEnumStringType implements java.io.Serializable {

    /**
     * The codes run from 0 to 6 in declaration order. A new value takes the next free code and
     * needs its own put in init.
     */
    public static final int MINNUMBEROFFORECASTS_TYPE = 0;

    /**
     * minnumberofforecasts
     */
    public static final CriteriaEnumStringType MINNUMBEROFFORECASTS = new CriteriaEnumStringType(
        MINNUMBEROFFORECASTS_TYPE, "minnumberofforecasts");

    public static final int TIMEWINDOWINSECONDS_TYPE = 1;

    /**
     * timewindowinseconds
     */
    public static final CriteriaEnumStringType TIMEWINDOWINSECONDS = new CriteriaEnumStringType(
        TIMEWINDOWINSECONDS_TYPE, "timewindowinseconds");

    public static final int THRESHOLDVALUESETID_TYPE = 2;

    /**
     * thresholdvaluesetid
     */
    public static final CriteriaEnumStringType THRESHOLDVALUESETID = new CriteriaEnumStringType(
        THRESHOLDVALUESETID_TYPE, "thresholdvaluesetid");

    public static final int PEAKTHRESHOLDVALUE_TYPE = 3;

    /**
     * peakthresholdvalue
     */
    public static final CriteriaEnumStringType PEAKTHRESHOLDVALUE = new CriteriaEnumStringType(
        PEAKTHRESHOLDVALUE_TYPE, "peakthresholdvalue");

    /**
     * This name also appears in CoefficientTypeEnumStringType with code 5. Here it is a separate
     * class with code 4, so the int codes of the two classes cannot be compared with each other.
     */
    public static final int MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE = 4;

    /**
     * maximumgapbetweenpeaksinseconds
     */
    public static final CriteriaEnumStringType MAXIMUMGAPBETWEENPEAKSINSECONDS = new CriteriaEnumStringType(
        MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE, "maximumgapbetweenpeaksinseconds");

    public static final int MINIMUMRECESSIONBETWEENPEAKS_TYPE = 5;

    /**
     * minimumrecessionbetweenpeaks
     */
    public static final CriteriaEnumStringType MINIMUMRECESSIONBETWEENPEAKS = new CriteriaEnumStringType(
        MINIMUMRECESSIONBETWEENPEAKS_TYPE, "minimumrecessionbetweenpeaks");

    /**
     * The key keeps the capital V. valueOf("minimumvalue") throws, while valueOf("minimumValue")
     * returns this constant.
     */
    public static final int MINIMUMVALUE_TYPE = 6;

    /**
     * minimumValue
     */
    public static final CriteriaEnumStringType MINIMUMVALUE = new CriteriaEnumStringType(
        MINIMUMVALUE_TYPE, "minimumValue");

    /**
     * This field is declared after the constants so that init stores built instances. A Hashtable
     * put with a null value would throw and abort class initialization.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;

    private java.lang.String stringValue = null;

    private CriteriaEnumStringType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } // -- types.CriteriaEnumStringType(int, java.lang.String)

    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order follows the Hashtable's internal layout, not the codes, so callers that need
        // order must sort by getType.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    } // -- int getType()

    /**
     * Method init
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("minnumberofforecasts", MINNUMBEROFFORECASTS);
        members.put("timewindowinseconds", TIMEWINDOWINSECONDS);
        members.put("thresholdvaluesetid", THRESHOLDVALUESETID);
        members.put("peakthresholdvalue", PEAKTHRESHOLDVALUE);
        // Each key matches the string passed to the constant's constructor. This keeps
        // valueOf(c.toString()) equal to c for every constant.
        members.put("maximumgapbetweenpeaksinseconds",
            MAXIMUMGAPBETWEENPEAKSINSECONDS);
        members.put("minimumrecessionbetweenpeaks",
            MINIMUMRECESSIONBETWEENPEAKS);
        members.put("minimumValue", MINIMUMVALUE);
        return members;
    } // -- java.util.Hashtable init()

    /**
     * Method toString
     */
    public String toString() {
        return this.stringValue;
    } // -- java.lang.String toString()

    /**
     * Method valueOf
     */
    public static CriteriaEnumStringType valueOf(java.lang.String string) {
        Object obj = null;
        if (string != null) {
            // This lookup runs only when string is non-null, because Hashtable.get throws
            // NullPointerException on a null key.
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            // For input "timewindow" the message is 'timewindow' is not a valid
            // CriteriaEnumStringType. Only complete, exactly cased names match.
            String err = "'" + string + "' is not a valid CriteriaEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CriteriaEnumStringType) obj;
    } // -- types.CriteriaEnumStringType
      // valueOf(java.lang.String)

}
