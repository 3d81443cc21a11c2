package nl.ixvodex.fews.castor.types;

/**
 * Eight step units, codes 0 to 7. Codes 0 to 6 share names, strings and numbers with
 * TimeUnitEnumStringType. NONEQUIDISTANT (7) exists only here, so converting to that type must
 * handle it separately.
 */
public class TimeStepUnitEnumStringType implements java.io.Serializable
{

  public static final int SECOND_TYPE = 0;

  public static final TimeStepUnitEnumStringType SECOND = new TimeStepUnitEnumStringType(SECOND_TYPE, "second");

  public static final int MINUTE_TYPE = 1;

  public static final TimeStepUnitEnumStringType MINUTE = new TimeStepUnitEnumStringType(MINUTE_TYPE, "minute");

  public static final int HOUR_TYPE = 2;

  public static final TimeStepUnitEnumStringType HOUR = new TimeStepUnitEnumStringType(HOUR_TYPE, "hour");

  public static final int DAY_TYPE = 3;

  public static final TimeStepUnitEnumStringType DAY = new TimeStepUnitEnumStringType(DAY_TYPE, "day");

  public static final int WEEK_TYPE = 4;

  public static final TimeStepUnitEnumStringType WEEK = new TimeStepUnitEnumStringType(WEEK_TYPE, "week");

  public static final int MONTH_TYPE = 5;

  public static final TimeStepUnitEnumStringType MONTH = new TimeStepUnitEnumStringType(MONTH_TYPE, "month");

  public static final int YEAR_TYPE = 6;

  public static final TimeStepUnitEnumStringType YEAR = new TimeStepUnitEnumStringType(YEAR_TYPE, "year");

  public static final int NONEQUIDISTANT_TYPE = 7;

  public static final TimeStepUnitEnumStringType NONEQUIDISTANT = new TimeStepUnitEnumStringType(NONEQUIDISTANT_TYPE, "nonequidistant");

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
  private TimeStepUnitEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeStepUnitEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeStepUnitEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    // The enumeration is in hash table order, not in code order from SECOND to NONEQUIDISTANT.
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeStepUnitEnumStringType.
   * 
   * @return the type of this TimeStepUnitEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeStepUnitEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // This runs after the constants are assigned. Hashtable rejects null values, so the member
    // table must stay declared after them.
    java.util.Hashtable members = new java.util.Hashtable();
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
   * Returns the String representation of this TimeStepUnitEnumStringType.
   * 
   * @return the String representation of this TimeStepUnitEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TimeStepUnitEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeStepUnitEnumStringType based on the given String value
   */
  public static TimeStepUnitEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // Null bypasses Hashtable.get, which would throw, and gets the IllegalArgumentException below.
    // The lookup is exact and case-sensitive.
    if (string != null) {
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeStepUnitEnumStringType");
    }
    return (TimeStepUnitEnumStringType) obj;
  }

}
