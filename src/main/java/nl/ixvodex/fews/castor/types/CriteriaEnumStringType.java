/*
 * Represents eight criterion names as shared constants with codes 0 to 7, in the type-safe
 * enumeration style. Seven of the text forms are fully lower case, while MINIMUMVALUE uses the
 * mixed-case "minimumValue". init() stores each constant in _memberTable under its exact text, and
 * valueOf maps text to a constant through that table. toString returns the stored text, so the
 * round trip keeps the original casing.
 */
package nl.ixvodex.fews.castor.types;

public class CriteriaEnumStringType implements java.io.Serializable {
    public final static int MINNUMBEROFFORECASTS_TYPE = 0;

    public final static CriteriaEnumStringType MINNUMBEROFFORECASTS
        = new CriteriaEnumStringType(MINNUMBEROFFORECASTS_TYPE, "minnumberofforecasts");

    public final static int TIMEWINDOWINSECONDS_TYPE = 1;

    public final static CriteriaEnumStringType TIMEWINDOWINSECONDS
        = new CriteriaEnumStringType(TIMEWINDOWINSECONDS_TYPE, "timewindowinseconds");

    public final static int TIMESHIFTWINDOWINSECONDS_TYPE = 2;

    public final static CriteriaEnumStringType TIMESHIFTWINDOWINSECONDS
        = new CriteriaEnumStringType(TIMESHIFTWINDOWINSECONDS_TYPE, "timeshiftwindowinseconds");

    public final static int THRESHOLDVALUESETID_TYPE = 3;

    public final static CriteriaEnumStringType THRESHOLDVALUESETID
        = new CriteriaEnumStringType(THRESHOLDVALUESETID_TYPE, "thresholdvaluesetid");

    public final static int PEAKTHRESHOLDVALUE_TYPE = 4;

    public final static CriteriaEnumStringType PEAKTHRESHOLDVALUE
        = new CriteriaEnumStringType(PEAKTHRESHOLDVALUE_TYPE, "peakthresholdvalue");

    public final static int MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE = 5;

    public final static CriteriaEnumStringType MAXIMUMGAPBETWEENPEAKSINSECONDS
        = new CriteriaEnumStringType(MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE,
                                     "maximumgapbetweenpeaksinseconds");

    public final static int MINIMUMRECESSIONBETWEENPEAKS_TYPE = 6;

    public final static CriteriaEnumStringType MINIMUMRECESSIONBETWEENPEAKS
        = new CriteriaEnumStringType(MINIMUMRECESSIONBETWEENPEAKS_TYPE,
                                     "minimumrecessionbetweenpeaks");

    public final static int MINIMUMVALUE_TYPE = 7;

    public final static CriteriaEnumStringType MINIMUMVALUE
        = new CriteriaEnumStringType(MINIMUMVALUE_TYPE, "minimumValue");

    /**
     * The initial -1 is always overwritten by the constructor with a code from 0 to 7.
     */
    private int type = -1;

    private java.lang.String stringValue = null;

    /**
     * This is kept below the eight constants because static initialization follows source order. A
     * constant read before it is assigned would be null, and Hashtable.put rejects null.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * The constructor is private, so outside code gets instances through the constants or valueOf
     * rather than by constructing them.
     */
    private CriteriaEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("minnumberofforecasts", MINNUMBEROFFORECASTS);
        members.put("timewindowinseconds", TIMEWINDOWINSECONDS);
        members.put("timeshiftwindowinseconds", TIMESHIFTWINDOWINSECONDS);
        members.put("thresholdvaluesetid", THRESHOLDVALUESETID);
        members.put("peakthresholdvalue", PEAKTHRESHOLDVALUE);
        members.put("maximumgapbetweenpeaksinseconds", MAXIMUMGAPBETWEENPEAKSINSECONDS);
        members.put("minimumrecessionbetweenpeaks", MINIMUMRECESSIONBETWEENPEAKS);
        members.put("minimumValue", MINIMUMVALUE);
        return members;
    }

    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Case matters here. "minimumValue" returns MINIMUMVALUE, but "minimumvalue" throws
     * IllegalArgumentException, as does null. The other seven criteria need their all-lower-case
     * spelling.
     */
    public static CriteriaEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            java.lang.String err = "'" + string + "' is not a valid CriteriaEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CriteriaEnumStringType) obj;
    }
}
