package nl.ixvodex.fews.castor.types;

/**
 * Five time series types. Codes 0 to 4 follow declaration order and equal the digit in each
 * constant name.
 */
public class TimeSeriesTypeEnumStringType implements java.io.Serializable
{

  public static final int VALUE_0_TYPE = 0;

  public static final TimeSeriesTypeEnumStringType VALUE_0 = new TimeSeriesTypeEnumStringType(VALUE_0_TYPE, "external historical");

  public static final int VALUE_1_TYPE = 1;

  public static final TimeSeriesTypeEnumStringType VALUE_1 = new TimeSeriesTypeEnumStringType(VALUE_1_TYPE, "external forecasting");

  public static final int VALUE_2_TYPE = 2;

  public static final TimeSeriesTypeEnumStringType VALUE_2 = new TimeSeriesTypeEnumStringType(VALUE_2_TYPE, "simulated historical");

  public static final int VALUE_3_TYPE = 3;

  public static final TimeSeriesTypeEnumStringType VALUE_3 = new TimeSeriesTypeEnumStringType(VALUE_3_TYPE, "simulated forecasting");

  public static final int VALUE_4_TYPE = 4;

  public static final TimeSeriesTypeEnumStringType VALUE_4 = new TimeSeriesTypeEnumStringType(VALUE_4_TYPE, "temporary");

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
  private TimeSeriesTypeEnumStringType(final int type, final java.lang.String value) {
    this.type = type;
    this.stringValue = value;
  }

  /**
   * Returns an enumeration of all possible instances of TimeSeriesTypeEnumStringType.
   * 
   * @return An enumeration of all possible instances of TimeSeriesTypeEnumStringType
   */
  public static java.util.Enumeration enumerate() {
    return _memberTable.elements();
  }

  /**
   * Returns the type of this TimeSeriesTypeEnumStringType.
   * 
   * @return the type of this TimeSeriesTypeEnumStringType
   */
  public int getType() {
    // The -1 field default is never returned, because the only constructor always assigns the
    // code.
    return this.type;
  }

  /**
   * Initializes the table of all possible enumeration values,
   * @return a table with all possible enumeration values as key and
   * <CODE>TimeSeriesTypeEnumStringType</CODE> as value
   */
  private static java.util.Hashtable init() {
    // The constants must already be assigned when this runs, since Hashtable throws on null
    // values. This is why the member table is declared after them.
    java.util.Hashtable members = new java.util.Hashtable();
    members.put("external historical", VALUE_0);
    members.put("external forecasting", VALUE_1);
    members.put("simulated historical", VALUE_2);
    members.put("simulated forecasting", VALUE_3);
    members.put("temporary", VALUE_4);
    return members;
  }

  /**
   * Returns the String representation of this TimeSeriesTypeEnumStringType.
   * 
   * @return the String representation of this TimeSeriesTypeEnumStringType
   */
  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * Returns a new TimeSeriesTypeEnumStringType based on the given String value.
   * 
   * @param string the value
   * @return a new TimeSeriesTypeEnumStringType based on the given String value
   */
  public static TimeSeriesTypeEnumStringType valueOf(final java.lang.String string) {
    java.lang.Object obj = null;
    // A null key would make Hashtable.get throw, so null is reported as an invalid value instead.
    if (string != null) {
      obj = _memberTable.get(string);
    }
    if (obj == null) {
      throw new IllegalArgumentException("'" + string + "' is not a valid TimeSeriesTypeEnumStringType");
    }
    // This returns the shared constant, so the same input always yields the same instance.
    return (TimeSeriesTypeEnumStringType) obj;
  }

}
