/*
 * Lists five time units, second through week, as fixed instances with codes 0 to 4. The private
 * constructor fixes each code and label. At class load init() files every constant under its label
 * in a Hashtable, which valueOf() queries and enumerate() walks.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class TimeUnitEnumStringType implements Serializable
{
    /**
     * Codes 0 to 4 follow declaration order and match the codes CalendarTimeUnitEnumStringType
     * uses for the same labels. That class also has month and year, which this one lacks.
     */
    public static final int SECOND_TYPE = 0;
    public static final int MINUTE_TYPE = 1;
    public static final int HOUR_TYPE = 2;
    public static final int DAY_TYPE = 3;
    public static final int WEEK_TYPE = 4;

    public static final TimeUnitEnumStringType SECOND = new TimeUnitEnumStringType(SECOND_TYPE,
                                                                                           "second");

    public static final TimeUnitEnumStringType MINUTE = new TimeUnitEnumStringType(MINUTE_TYPE,
                                                                                           "minute");

    public static final TimeUnitEnumStringType HOUR = new TimeUnitEnumStringType(HOUR_TYPE,
                                                                                         "hour");

    public static final TimeUnitEnumStringType DAY = new TimeUnitEnumStringType(DAY_TYPE,
                                                                                         "day");

    public static final TimeUnitEnumStringType WEEK = new TimeUnitEnumStringType(WEEK_TYPE,
                                                                                         "week");


    /**
     * Placed after the five constants so that init() stores real instances; Hashtable.put would
     * throw a NullPointerException on the nulls otherwise.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private TimeUnitEnumStringType(int type,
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
        // The five values come back in hash order, so sort by getType() when an order from second
        // to week is needed.
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("second", SECOND);
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("week", WEEK);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Exact match only: "hour" returns HOUR with getType() 2, while "month" (valid only in the
     * calendar unit class), "Hour" or null throws IllegalArgumentException.
     */
    public static TimeUnitEnumStringType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid TimeUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeUnitEnumStringType) obj;
    }

}
