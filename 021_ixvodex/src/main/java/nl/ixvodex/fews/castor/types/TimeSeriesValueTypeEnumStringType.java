package nl.ixvodex.fews.castor.types;

/**
 * Five value types with codes 0 to 4 in declaration order. The text of each is the lookup key.
 */
public class TimeSeriesValueTypeEnumStringType implements java.io.Serializable
{

  public static final int SCALAR_TYPE = 0;

  public static final TimeSeriesValueTypeEnumStringType SCALAR = new TimeSeriesValueTypeEnumStringType(SCALAR_TYPE, "scalar");

  public static final int GRID_TYPE = 1;

  public static final TimeSeriesValueTypeEnumStringType GRID = new TimeSeriesValueTypeEnumStringType(GRID_TYPE, "grid");

  public static final int LONGITUDINALPROFILE_TYPE = 2;

  public static final TimeSeriesValueTypeEnumStringType LONGITUDINALPROFILE = new TimeSeriesValueTypeEnumStringType(LONGITUDINALPROFILE_TYPE, "longitudinalprofile");

  public static final int POLYGON_TYPE = 3;

  public static final TimeSeriesValueTypeEnumStringType POLYGON = new TimeSeriesValueTypeEnumStringType(POLYGON_TYPE, "polygon");

  public static final int SAMPLE_TYPE = 4;

  public static final TimeSeriesValueTypeEnumStringType SAMPLE = new TimeSeriesValueTypeEnumStringType(SAMPLE_TYPE, "sample");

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
  private TimeSeriesValueTypeEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeSeriesValueTypeEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeSeriesValueTypeEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeSeriesValueTypeEnumStringType.
   * 
   * @return the type of this TimeSeriesValueTypeEnumStringType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeSeriesValueTypeEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // This depends on the constants above being assigned first, because a null value makes
    // Hashtable.put throw and class loading fail.
    java.util.Hashtable members = new java.util.Hashtable();
    members.put("scalar", SCALAR);
    members.put("grid", GRID);
    // The key is lowercase with no separator. "longitudinalProfile" and "longitudinal profile"
    // both fail valueOf.
    members.put("longitudinalprofile", LONGITUDINALPROFILE);
    members.put("polygon", POLYGON);
    members.put("sample", SAMPLE );
    return members;
  }

  /**
   * Returns the String representation of this TimeSeriesValueTypeEnumStringType.
   * 
   * @return the String representation of this TimeSeriesValueTypeEnumStringType
   */
  @Override
  public String toString() {
    // This returns the key used in the member table, so valueOf(x.toString()) gives back x for
    // every constant.
    return this.stringValue;
  }

  /**
   * Returns a new TimeSeriesValueTypeEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeSeriesValueTypeEnumStringType based on the given String value
   */
  public static TimeSeriesValueTypeEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // A null argument skips the lookup, because Hashtable.get throws on null, and ends in the
    // IllegalArgumentException below.
    if (string != null) {
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeSeriesValueTypeEnumStringType");
    }
    return (TimeSeriesValueTypeEnumStringType) obj;
  }

}
