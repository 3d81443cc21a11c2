package nl.ixvodex.fews.castor.types;

/**
 * Seven time units, codes 0 to 6, matching the first seven of TimeStepUnitEnumStringType. There is
 * no "nonequidistant" value here, so that string fails valueOf.
 */
public class TimeUnitEnumStringType implements java.io.Serializable
{

  public static final int SECOND_TYPE = 0;

  public static final TimeUnitEnumStringType SECOND = new TimeUnitEnumStringType(SECOND_TYPE, "second");

  public static final int MINUTE_TYPE = 1;

  public static final TimeUnitEnumStringType MINUTE = new TimeUnitEnumStringType(MINUTE_TYPE, "minute");

  public static final int HOUR_TYPE = 2;

  public static final TimeUnitEnumStringType HOUR = new TimeUnitEnumStringType(HOUR_TYPE, "hour");

  public static final int DAY_TYPE = 3;

  public static final TimeUnitEnumStringType DAY = new TimeUnitEnumStringType(DAY_TYPE, "day");

  public static final int WEEK_TYPE = 4;

  public static final TimeUnitEnumStringType WEEK = new TimeUnitEnumStringType(WEEK_TYPE, "week");

  public static final int MONTH_TYPE = 5;

  public static final TimeUnitEnumStringType MONTH = new TimeUnitEnumStringType(MONTH_TYPE, "month");

  public static final int YEAR_TYPE = 6;

  public static final TimeUnitEnumStringType YEAR = new TimeUnitEnumStringType(YEAR_TYPE, "year");

  /**
   * The member table.
   */
  private static java.util.Hashtable _memberTable = init();

  /**
   * The type.
   */
  private int type = -1;

  /**
   * The string value.
   */
  private java.lang.String stringValue = null;

  /**
   * Private contructor.
   * 
   * @param type the type
   * @param value the value
   */
  private TimeUnitEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeUnitEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeUnitEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    // The enumeration follows hash table order, not code order.
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeUnitEnumStringType.
   * 
   * @return the type of this TimeUnitEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeUnitEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // The constants must already exist when this runs, because a null value makes Hashtable.put
    // throw and class loading fail.
    java.util.Hashtable members = new java.util.Hashtable();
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
   * Returns the String representation of this TimeUnitEnumStringType.
   * 
   * @return the String representation of this TimeUnitEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TimeUnitEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeUnitEnumStringType based on the given String value
   */
  public static TimeUnitEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // Hashtable.get throws on a null key, so null is turned into the IllegalArgumentException
    // below.
    if (string != null) {
      // Keys are lowercase and singular, so "Hour" or "hours" is rejected.
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeUnitEnumStringType");
    }
    return (TimeUnitEnumStringType) obj;
  }

}
