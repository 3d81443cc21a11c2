package nl.ixvodex.fews.castor.types;

/**
 * Global construct to define calendar time units.
 */
@SuppressWarnings("serial")
public class CalendarTimeUnitEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    public static final int SECOND_TYPE = 0;

    /**
     * The instance type for the SECOND enum instance.
     */
    public static final CalendarTimeUnitEnumStringType SECOND = new CalendarTimeUnitEnumStringType(SECOND_TYPE, "second");

    public static final int MINUTE_TYPE = 1;

    /**
     * The instance type for the MINUTE enum instance.
     */
    public static final CalendarTimeUnitEnumStringType MINUTE = new CalendarTimeUnitEnumStringType(MINUTE_TYPE, "minute");

    public static final int HOUR_TYPE = 2;

    /**
     * The instance type for the HOUR enum instance.
     */
    public static final CalendarTimeUnitEnumStringType HOUR = new CalendarTimeUnitEnumStringType(HOUR_TYPE, "hour");

    public static final int DAY_TYPE = 3;

    /**
     * The instance type for the DAY enum instance.
     */
    public static final CalendarTimeUnitEnumStringType DAY = new CalendarTimeUnitEnumStringType(DAY_TYPE, "day");

    public static final int WEEK_TYPE = 4;

    /**
     * The instance type for the WEEK enum instance.
     */
    public static final CalendarTimeUnitEnumStringType WEEK = new CalendarTimeUnitEnumStringType(WEEK_TYPE, "week");

    public static final int MONTH_TYPE = 5;

    /**
     * The instance type for the MONTH enum instance.
     */
    public static final CalendarTimeUnitEnumStringType MONTH = new CalendarTimeUnitEnumStringType(MONTH_TYPE, "month");

    /**
     * Codes rise with unit length, 0 for second up to 6 for year; a new unit needs its own code
     * and an entry in init().
     */
    public static final int YEAR_TYPE = 6;

    /**
     * The instance type for the YEAR enum instance.
     */
    public static final CalendarTimeUnitEnumStringType YEAR = new CalendarTimeUnitEnumStringType(YEAR_TYPE, "year");

    /**
     * Runs after the seven constants are built; placed earlier, init() would pass null values to
     * Hashtable.put and throw.
     */
    private static java.util.Hashtable<String, CalendarTimeUnitEnumStringType> _memberTable = init();

    private int type = -1;

    private String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private CalendarTimeUnitEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumerated type
     */
    public static java.util.Enumeration enumerate() {
        // Hashtable order, so units may come back in a different order than second to year.
        return _memberTable.elements();
    }


    /**
     * Method getType.
     * 
     * @return the type of this CalendarTimeUnitEnumStringType
     */
    public int getType() {
        return this.type;
    }


    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable<String, CalendarTimeUnitEnumStringType> init() {
        java.util.Hashtable<String, CalendarTimeUnitEnumStringType> members = new java.util.Hashtable<String, CalendarTimeUnitEnumStringType>();
        // Keys are lowercase singular names; "seconds" or "Hour" do not match.
        members.put("second", SECOND);
        members.put("minute", MINUTE);
        members.put("hour", HOUR);
        members.put("day", DAY);
        members.put("week", WEEK);
        members.put("month", MONTH);
        members.put("year", YEAR);
        return members;
    }


    /**
     * Method toString.Returns the String representation of this
     * CalendarTimeUnitEnumStringType
     * 
     * @return the String representation of this
     * CalendarTimeUnitEnumStringType
     */
    public String toString() {
        // Returns the same string valueOf accepts, so the two round-trip.
        return this.stringValue;
    }


    /**
     * Method valueOf.
     * 
     * @param string
     * @return the CalendarTimeUnitEnumStringType corresponding
     * to the given String value
     */
    public static CalendarTimeUnitEnumStringType valueOf(String string) {
        java.lang.Object obj = null;
        // Skips the lookup for null, which Hashtable.get would reject; null then reaches the
        // exception below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid CalendarTimeUnitEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (CalendarTimeUnitEnumStringType) obj;
    }


}
