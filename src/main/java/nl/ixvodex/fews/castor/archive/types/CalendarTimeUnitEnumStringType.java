/*
 * Lists seven calendar time units, from second to year, as fixed instances with codes 0 to 6 and
 * lower-case labels. Class initialization builds the constants, then init() stores each under its
 * label in a shared Hashtable. valueOf() resolves text through that table and enumerate() returns
 * its values. getType() and toString() expose the code and label that the private constructor
 * stored.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Needed for the raw Hashtable puts in init().
 */
@SuppressWarnings("unchecked")
public class CalendarTimeUnitEnumStringType implements Serializable
{
    /**
     * Codes follow the declaration order from second (0) to year (6). For second through week they
     * equal the codes in TimeUnitEnumStringType, and month (5) and year (6) exist only here.
     */
    public static final int SECOND_TYPE = 0;
    public static final int MINUTE_TYPE = 1;
    public static final int HOUR_TYPE = 2;
    public static final int DAY_TYPE = 3;
    public static final int WEEK_TYPE = 4;
    public static final int MONTH_TYPE = 5;
    public static final int YEAR_TYPE = 6;

    public static final CalendarTimeUnitEnumStringType SECOND = new CalendarTimeUnitEnumStringType(SECOND_TYPE,
                                                                                                       "second");

    public static final CalendarTimeUnitEnumStringType MINUTE = new CalendarTimeUnitEnumStringType(MINUTE_TYPE,
                                                                                                       "minute");

    public static final CalendarTimeUnitEnumStringType HOUR = new CalendarTimeUnitEnumStringType(HOUR_TYPE,
                                                                                                     "hour");

    public static final CalendarTimeUnitEnumStringType DAY = new CalendarTimeUnitEnumStringType(DAY_TYPE,
                                                                                                     "day");

    public static final CalendarTimeUnitEnumStringType WEEK = new CalendarTimeUnitEnumStringType(WEEK_TYPE,
                                                                                                       "week");

    public static final CalendarTimeUnitEnumStringType MONTH = new CalendarTimeUnitEnumStringType(MONTH_TYPE,
                                                                                                     "month");

    public static final CalendarTimeUnitEnumStringType YEAR = new CalendarTimeUnitEnumStringType(YEAR_TYPE,
                                                                                                     "year");


    /**
     * This line must follow the seven constants, because static fields initialize top to bottom
     * and init() would otherwise put null values, which Hashtable rejects.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private CalendarTimeUnitEnumStringType(int type,
                                           String value)
    {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Enumarate methods are required for Castor Data Binding
     * 
     * @return enumeration
     */
    public static Enumeration enumerate()
    {
        // The seven values come back in the Hashtable's own order rather than from second to year.
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Each key is the exact label of its constant, so every constant can be found by its
     * toString() text.
     */
    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("second", SECOND);
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("week", WEEK);
        members.put("month", MONTH);
        members.put("year", YEAR);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Case-sensitive lookup: "month" returns MONTH with getType() 5, while "Month" or "months"
     * throws IllegalArgumentException.
     */
    public static CalendarTimeUnitEnumStringType valueOf(String string)
    {
        Object obj = null;
        // Without this guard a null argument would make Hashtable.get throw a
        // NullPointerException. With it, null produces the IllegalArgumentException instead.
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid CalendarTimeUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CalendarTimeUnitEnumStringType) obj;
    }

}
