/*
 * Defines six fixed members with codes 0 to 5, one per time-related key such as timeInJulian. They
 * are shared constants held in a private Hashtable that init() fills after they exist; valueOf()
 * parses a key and toString() gives it back.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PcrScalarDataEnumStringType implements Serializable {
    public static final int TIMEINJULIAN_TYPE = 0;
    public static final PcrScalarDataEnumStringType TIMEINJULIAN = new PcrScalarDataEnumStringType(TIMEINJULIAN_TYPE, "timeInJulian");

    public static final int TIMEASDAYOFYEAR_TYPE = 1;
    /**
     * Keys use mixed case that valueOf() matches exactly: "timeAsDayofYear" resolves to this
     * member, while "timeAsDayOfYear" with a capital O throws IllegalArgumentException.
     */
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
     * Kept below the constants, since static fields initialise in declaration order and Hashtable
     * rejects the null values init() would otherwise insert.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;

    private PcrScalarDataEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the code from 0 to 5 set at construction, e.g. 4 for TIMEASDAYSELAPSEDSINCE.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Registers six keys, each identical to its member's constructor string; a member missing here
     * would be unreachable through valueOf() and absent from enumerate().
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("timeInJulian", TIMEINJULIAN);
        members.put("timeAsDayofYear", TIMEASDAYOFYEAR);
        members.put("timeAsDayofMonth", TIMEASDAYOFMONTH);
        members.put("timeAsHourofDay", TIMEASHOUROFDAY);
        members.put("timeAsDaysElapsedSince", TIMEASDAYSELAPSEDSINCE);
        members.put("timeAsHoursElapsedSince", TIMEASHOURSELAPSEDSINCE);
        return members;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public static PcrScalarDataEnumStringType valueOf(String string) {
        Object obj = null;

        if (string != null) {
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid " + "PcrScalarDataEnumStringType";
            throw new IllegalArgumentException(err);
        }

        // The cast cannot fail, as the table holds only members of this class.
        return (PcrScalarDataEnumStringType)obj;
    }

}
