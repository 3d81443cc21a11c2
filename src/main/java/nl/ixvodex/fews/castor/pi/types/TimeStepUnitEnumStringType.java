package nl.ixvodex.fews.castor.pi.types;

import java.util.Hashtable;

/**
 * Time step units with codes 0 to 7. Unlike TimeUnitEnumStringType, this class also accepts month,
 * year and nonequidistant. Codes 0 to 4 name the same units in both classes.
 */
@SuppressWarnings("all")
public class TimeStepUnitEnumStringType implements java.io.Serializable {
    /**
     * second
     */
    public static final int SECOND_TYPE = 0;
    public static final TimeStepUnitEnumStringType SECOND = new TimeStepUnitEnumStringType(SECOND_TYPE, "second");


    /**
     * minute
     */
    public static final int MINUTE_TYPE = 1;
    public static final TimeStepUnitEnumStringType MINUTE = new TimeStepUnitEnumStringType(MINUTE_TYPE, "minute");


    /**
     * hour
     */
    public static final int HOUR_TYPE = 2;
    public static final TimeStepUnitEnumStringType HOUR = new TimeStepUnitEnumStringType(HOUR_TYPE, "hour");


    /**
     * day
     */
    public static final int DAY_TYPE = 3;
    public static final TimeStepUnitEnumStringType DAY = new TimeStepUnitEnumStringType(DAY_TYPE, "day");


    /**
     * week
     */
    public static final int WEEK_TYPE = 4;
    public static final TimeStepUnitEnumStringType WEEK = new TimeStepUnitEnumStringType(WEEK_TYPE, "week");


    /**
     * month
     */
    public static final int MONTH_TYPE = 5;
    public static final TimeStepUnitEnumStringType MONTH = new TimeStepUnitEnumStringType(MONTH_TYPE, "month");


    /**
     * year
     */
    public static final int YEAR_TYPE = 6;
    public static final TimeStepUnitEnumStringType YEAR = new TimeStepUnitEnumStringType(YEAR_TYPE, "year");


    /**
     * nonequidistant
     */
    public static final int NONEQUIDISTANT_TYPE = 7;
    public static final TimeStepUnitEnumStringType NONEQUIDISTANT = new TimeStepUnitEnumStringType(NONEQUIDISTANT_TYPE, "nonequidistant");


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


    private TimeStepUnitEnumStringType(final int type, final java.lang.String str) {
        this.type = type;
        this.stringValue = str;
    }


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // Elements come back in Hashtable order, not from second up to nonequidistant.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        return this.type;
    }

    /**
     * Method init
     */
    private static java.util.Hashtable init() {
        // This runs after all eight constants are built, because the table field is declared after
        // them. Reordering would pass null to Hashtable.put and fail class loading.
        Hashtable members = new Hashtable();
        members.put("second", SECOND);
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("week", WEEK);
        members.put("month", MONTH);
        members.put("year", YEAR);
        members.put("nonequidistant", NONEQUIDISTANT);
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
    public static TimeStepUnitEnumStringType valueOf(final java.lang.String str) {
        java.lang.Object obj = null;
        if (str != null) {
            // The lookup is exact: "hours", "Hour" and "sec" are not accepted.
            obj = _memberTable.get(str);
        }
        if (obj == null) {
            String err = "'" + str + "' is not a valid TimeStepUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeStepUnitEnumStringType) obj;
    }


}
