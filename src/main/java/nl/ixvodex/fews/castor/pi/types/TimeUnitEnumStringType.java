package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Only fixed length units are allowed.
 * <p>
 * <li>             second = 1 sec
 * <li>             minute = 60 sec
 * <li>             hour = 3600 sec
 * <li>             day = 86400 sec
 * <li>             week = 604800 sec
 * <li>             (no month, year, nonequidistant units are allowed)
 */
@SuppressWarnings("all")
public class TimeUnitEnumStringType implements java.io.Serializable {
    /**
     * second
     */
    public static final int SECOND_TYPE = 0;
    public static final TimeUnitEnumStringType SECOND = new TimeUnitEnumStringType(SECOND_TYPE, "second");

    /**
     * minute
     */
    public static final int MINUTE_TYPE = 1;
    public static final TimeUnitEnumStringType MINUTE = new TimeUnitEnumStringType(MINUTE_TYPE, "minute");


    /**
     * hour
     */
    public static final int HOUR_TYPE = 2;
    public static final TimeUnitEnumStringType HOUR = new TimeUnitEnumStringType(HOUR_TYPE, "hour");


    /**
     * day
     */
    public static final int DAY_TYPE = 3;
    public static final TimeUnitEnumStringType DAY = new TimeUnitEnumStringType(DAY_TYPE, "day");


    /**
     * week
     */
    public static final int WEEK_TYPE = 4;
    public static final TimeUnitEnumStringType WEEK = new TimeUnitEnumStringType(WEEK_TYPE, "week");


    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


    private TimeUnitEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The order is the Hashtable's, not second to week.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        // The code is a position, not the unit's length in seconds. For example, DAY gives 3, not
        // 86400 (24 × 3600), and WEEK gives 4, not 604800 (7 × 86400).
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // Only the five fixed length units are keys, so valueOf("month") or valueOf("year") throws
        // here, though TimeStepUnitEnumStringType accepts them.
        Hashtable members = new Hashtable();
        members.put("second", SECOND);
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("week", WEEK);
        return members;
    }


    /**
     * Method toString
     */
    @Override
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf
     */
    public static TimeUnitEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // Only an exact match passes: "Second", "seconds" and null are rejected with
            // IllegalArgumentException.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid TimeUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeUnitEnumStringType) obj;
    }


}
