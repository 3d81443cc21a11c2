package nl.ixvodex.fews.castor.types;

/**
 * Fixed set of six read/write modes. Each pairs an int code with the exact text used for lookup.
 * Instances exist only as the constants below.
 */
public class TimeSeriesReadWriteModeEnumStringType implements java.io.Serializable
{

  public static final int VALUE_0_TYPE = 0;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_0 = new TimeSeriesReadWriteModeEnumStringType(VALUE_0_TYPE, "add originals");

  public static final int VALUE_1_TYPE = 1;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_1 = new TimeSeriesReadWriteModeEnumStringType(VALUE_1_TYPE, "read originals only");

  public static final int VALUE_2_TYPE = 2;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_2 = new TimeSeriesReadWriteModeEnumStringType(VALUE_2_TYPE, "editing only visible to current task run");

  public static final int VALUE_3_TYPE = 3;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_3 = new TimeSeriesReadWriteModeEnumStringType(VALUE_3_TYPE, "editing visible to all future task runs");

  public static final int VALUE_4_TYPE = 4;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_4 = new TimeSeriesReadWriteModeEnumStringType(VALUE_4_TYPE, "read only");

  public static final int VALUE_5_TYPE = 5;

  public static final TimeSeriesReadWriteModeEnumStringType VALUE_5 = new TimeSeriesReadWriteModeEnumStringType(VALUE_5_TYPE, "read complete forecast");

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
  private TimeSeriesReadWriteModeEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeSeriesReadWriteModeEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeSeriesReadWriteModeEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    // The enumeration follows the hash table's order, not the type codes 0 to 5.
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeSeriesReadWriteModeEnumStringType.
   * 
   * @return the type of this TimeSeriesReadWriteModeEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeSeriesReadWriteModeEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // This runs during static initialization, after the constants above have been assigned.
    // Hashtable rejects null values, so moving the member table declaration above the constants
    // would make class loading fail.
    java.util.Hashtable members = new java.util.Hashtable();
    // Keys must equal the constructor strings exactly. A repeated key would replace the earlier
    // entry, and that constant would disappear from valueOf and enumerate.
    members.put("add originals", VALUE_0);
    members.put("read originals only", VALUE_1);
    members.put("editing only visible to current task run", VALUE_2);
    members.put("editing visible to all future task runs", VALUE_3);
    members.put("read only", VALUE_4);
    members.put("read complete forecast", VALUE_5);
    return members;
  }

  /**
   * Returns the String representation of this TimeSeriesReadWriteModeEnumStringType.
   * 
   * @return the String representation of this TimeSeriesReadWriteModeEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TimeSeriesReadWriteModeEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeSeriesReadWriteModeEnumStringType based on the given String value
   */
  public static TimeSeriesReadWriteModeEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // Hashtable.get throws on a null key, so null goes to the IllegalArgumentException below
    // instead, whose message then shows 'null'.
    if (string != null) {
      // The match is exact and case-sensitive, with no trimming. "Read only" and "read only " are
      // both rejected.
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeSeriesReadWriteModeEnumStringType");
    }
    return (TimeSeriesReadWriteModeEnumStringType) obj;
  }

}
