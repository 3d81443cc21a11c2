/*
 * Uses the same closed-set pattern for four time series kinds, each constant holding a code from 0
 * to 3 and a two-word label such as "simulated forecasting". Both valueOf and enumerate read the
 * label-keyed table that init fills.
 */
package nl.ixvodex.fews.archiveserver.gen.types;

import java.util.Hashtable;

public class TimeSeriesStringType
    implements java.io.Serializable {
  public final static int VALUE_0_TYPE = 0;
  public final static TimeSeriesStringType VALUE_0 = new TimeSeriesStringType(VALUE_0_TYPE, "external historical");
  public final static int VALUE_1_TYPE = 1;
  public final static TimeSeriesStringType VALUE_1 = new TimeSeriesStringType(VALUE_1_TYPE, "external forecasting");
  public final static int VALUE_2_TYPE = 2;
  public final static TimeSeriesStringType VALUE_2 = new TimeSeriesStringType(VALUE_2_TYPE, "simulated historical");
  public final static int VALUE_3_TYPE = 3;
  public final static TimeSeriesStringType VALUE_3 = new TimeSeriesStringType(VALUE_3_TYPE, "simulated forecasting");

  private int type = -1;
  private String stringValue = null;

  private TimeSeriesStringType(int type, String value) {
    this.type = type;
    stringValue = value;
  }

  /**
   * Yields the four constants in Hashtable order, which need not follow their codes.
   */
  public static java.util.Enumeration enumerate() {
    return (_memberTable.elements());
  }

  public int getType() { return (type); }

  private static java.util.Hashtable init() {
    Hashtable members = new Hashtable();
    members.put("external historical", VALUE_0);
    members.put("external forecasting", VALUE_1);
    members.put("simulated historical", VALUE_2);
    members.put("simulated forecasting", VALUE_3);
    return members;
  }

  public String toString() { return (stringValue); }

  /**
   * Labels must match exactly, including the single space: "external historical" yields VALUE_0. A
   * null value skips the lookup and reaches the exception with the text 'null'.
   */
  public static TimeSeriesStringType valueOf(String value) {
    Object obj = null;

    if (value != null) {
      obj = _memberTable.get(value);
    }
    if (obj == null) {
      String err = "'" + value + "' is not a valid TimeSeriesStringType";
      throw new IllegalArgumentException(err);
    }

    return ((TimeSeriesStringType) obj);
  }

  /**
   * Declared last so its initializer runs after all four constants exist. Placed above them, init
   * would pass null to put and class loading would fail.
   */
  private static java.util.Hashtable _memberTable = init();
}
