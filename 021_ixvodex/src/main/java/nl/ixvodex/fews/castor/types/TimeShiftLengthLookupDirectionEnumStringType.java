package nl.ixvodex.fews.castor.types;

/**
 * Three lookup directions, FORWARD 0, BACKWARD 1 and ANY 2. The text of each is the lookup key.
 */
public class TimeShiftLengthLookupDirectionEnumStringType implements java.io.Serializable
{

  public static final int FORWARD_TYPE = 0;

  public static final TimeShiftLengthLookupDirectionEnumStringType FORWARD = new TimeShiftLengthLookupDirectionEnumStringType(FORWARD_TYPE, "forward");

  public static final int BACKWARD_TYPE = 1;

  public static final TimeShiftLengthLookupDirectionEnumStringType BACKWARD = new TimeShiftLengthLookupDirectionEnumStringType(BACKWARD_TYPE, "backward");

  public static final int ANY_TYPE = 2;

  public static final TimeShiftLengthLookupDirectionEnumStringType ANY = new TimeShiftLengthLookupDirectionEnumStringType(ANY_TYPE, "any");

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
  private TimeShiftLengthLookupDirectionEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeShiftLengthLookupDirectionEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeShiftLengthLookupDirectionEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    // The order is that of the hash table, not FORWARD, BACKWARD, ANY.
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeShiftLengthLookupDirectionEnumStringType.
   * 
   * @return the type of this TimeShiftLengthLookupDirectionEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeShiftLengthLookupDirectionEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // The constants must be assigned before this runs. A null value would make Hashtable.put throw
    // during class loading.
    java.util.Hashtable members = new java.util.Hashtable();
    members.put("forward", FORWARD);
    members.put("backward", BACKWARD);
    members.put("any", ANY);
    return members;
  }

  /**
   * Returns the String representation of this TimeShiftLengthLookupDirectionEnumStringType.
   * 
   * @return the String representation of this TimeShiftLengthLookupDirectionEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TimeShiftLengthLookupDirectionEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeShiftLengthLookupDirectionEnumStringType based on the given String value
   */
  public static TimeShiftLengthLookupDirectionEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // Null is kept away from Hashtable.get, which throws on null keys, and is rejected below.
    if (string != null) {
      // Lookup is case-sensitive, so "Forward" is rejected.
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeShiftLengthLookupDirectionEnumStringType");
    }
    return (TimeShiftLengthLookupDirectionEnumStringType) obj;
  }

}
