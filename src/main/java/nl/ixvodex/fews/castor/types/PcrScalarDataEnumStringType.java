/*
 * Covers six forms of time as a scalar value, each a fixed object with a code from 0 to 5 and a
 * camel-case name. init() indexes the constants by those names in a static table after they are
 * created. valueOf() and enumerate() serve only from that table.
 */
package nl.ixvodex.fews.castor.types;

public class PcrScalarDataEnumStringType implements java.io.Serializable {
    public static final int TIMEINJULIAN_TYPE = 0;
    /**
     * The key uses a lower-case "of", as in "timeAsDayofYear", and valueOf() needs the same
     * spelling, so "timeAsDayOfYear" is rejected.
     */
    public static final PcrScalarDataEnumStringType TIMEINJULIAN = new PcrScalarDataEnumStringType(TIMEINJULIAN_TYPE, "timeInJulian");
    public static final int TIMEASDAYOFYEAR_TYPE = 1;
    public static final PcrScalarDataEnumStringType TIMEASDAYOFYEAR = new PcrScalarDataEnumStringType(TIMEASDAYOFYEAR_TYPE, "timeAsDayofYear");
    public static final int TIMEASDAYOFMONTH_TYPE = 2;
    public static final PcrScalarDataEnumStringType TIMEASDAYOFMONTH = new PcrScalarDataEnumStringType(TIMEASDAYOFMONTH_TYPE, "timeAsDayofMonth");
    public static final int TIMEASHOUROFDAY_TYPE = 3;
    public static final PcrScalarDataEnumStringType TIMEASHOUROFDAY = new PcrScalarDataEnumStringType(TIMEASHOUROFDAY_TYPE, "timeAsHourofDay");
    public static final int TIMEASDAYSELAPSEDSINCE_TYPE = 4;
    public static final PcrScalarDataEnumStringType TIMEASDAYSELAPSEDSINCE = new PcrScalarDataEnumStringType(TIMEASDAYSELAPSEDSINCE_TYPE, "timeAsDaysElapsedSince");
    public static final int TIMEASHOURSELAPSEDSINCE_TYPE = 5;
    public static final PcrScalarDataEnumStringType TIMEASHOURSELAPSEDSINCE = new PcrScalarDataEnumStringType(TIMEASHOURSELAPSEDSINCE_TYPE, "timeAsHoursElapsedSince");


    /**
     * Sits after the constants because static fields initialize from top to bottom. If init() ran
     * earlier it would try to store nulls, which Hashtable refuses with a NullPointerException.
     */
    private static java.util.Hashtable _memberTable = init();

    private int type = -1;
    private java.lang.String stringValue = null;

    private PcrScalarDataEnumStringType(int type, java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Yields the six values in the table's hash order, which need not follow the codes 0 to 5.
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() { return this.type; }

    private static java.util.Hashtable init() {
        java.util.Hashtable members = new java.util.Hashtable();
        members.put("timeInJulian", TIMEINJULIAN);
        members.put("timeAsDayofYear", TIMEASDAYOFYEAR);
        members.put("timeAsDayofMonth", TIMEASDAYOFMONTH);
        members.put("timeAsHourofDay", TIMEASHOUROFDAY);
        members.put("timeAsDaysElapsedSince", TIMEASDAYSELAPSEDSINCE);
        members.put("timeAsHoursElapsedSince", TIMEASHOURSELAPSEDSINCE);
        return members;
    }

    public String toString() {
        return this.stringValue;
    }

    /**
     * The error text quotes the rejected input, e.g. "'timeInjulian' is not a valid
     * PcrScalarDataEnumStringType" for a wrongly cased argument.
     */
    public static PcrScalarDataEnumStringType valueOf(java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid PcrScalarDataEnumStringType";
            throw new IllegalArgumentException(err);
        }

        return (PcrScalarDataEnumStringType)obj;
    }
}
