/*
 * Models four time step units, minute, hour, day and nonequidistant, as fixed instances with codes
 * 0 to 3. The constants are built first during class initialization, then init() stores each in a
 * Hashtable under its label. valueOf() turns a label into an instance through that table, and
 * enumerate() returns all four values.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class TimeStepUnitEnumStringType implements Serializable
{
    /**
     * These codes start at minute (0). They differ from TimeUnitEnumStringType and
     * CalendarTimeUnitEnumStringType, where minute is 1, so an int code is only meaningful
     * together with its class.
     */
    public static final int MINUTE_TYPE = 0;
    public static final int HOUR_TYPE = 1;
    public static final int DAY_TYPE = 2;
    public static final int NONEQUIDISTANT_TYPE = 3;

    public static final TimeStepUnitEnumStringType MINUTE = new TimeStepUnitEnumStringType(MINUTE_TYPE,
                                                                                                   "minute");

    public static final TimeStepUnitEnumStringType HOUR = new TimeStepUnitEnumStringType(HOUR_TYPE,
                                                                                                 "hour");

    public static final TimeStepUnitEnumStringType DAY = new TimeStepUnitEnumStringType(DAY_TYPE,
                                                                                                 "day");

    public static final TimeStepUnitEnumStringType NONEQUIDISTANT = new TimeStepUnitEnumStringType(NONEQUIDISTANT_TYPE,
                                                                                                         "nonequidistant");


    /**
     * Must follow all four constants, because init() runs at this point in textual order and
     * Hashtable.put throws on a null value.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private TimeStepUnitEnumStringType(int type,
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
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("nonequidistant", NONEQUIDISTANT);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * For example, "nonequidistant" returns NONEQUIDISTANT with getType() 3. "second" is not a key
     * in this class and throws, as do null and any variation in case.
     */
    public static TimeStepUnitEnumStringType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid TimeStepUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (TimeStepUnitEnumStringType) obj;
    }

}
