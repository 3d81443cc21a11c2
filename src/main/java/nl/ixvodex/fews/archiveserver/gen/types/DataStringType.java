/*
 * Models a closed set of three data kinds as shared singleton instances, each pairing an int code
 * with a lowercase label, and a static table keyed by label lets valueOf turn a label back into
 * the same instance.
 */
package nl.ixvodex.fews.archiveserver.gen.types;

import java.util.Hashtable;

public class DataStringType
    implements java.io.Serializable {
  public final static int TIMESTAMP_TYPE = 0;
  public final static DataStringType TIMESTAMP = new DataStringType(TIMESTAMP_TYPE, "timestamp");
  public final static int NUMERIC_TYPE = 1;
  public final static DataStringType NUMERIC = new DataStringType(NUMERIC_TYPE, "numeric");
  public final static int STRING_TYPE = 2;
  public final static DataStringType STRING = new DataStringType(STRING_TYPE, "string");

  private int type = -1;
  private String stringValue = null;

  /**
   * Filled by init when the class loads, so the three constants above must already be set here,
   * because Hashtable.put rejects a null value.
   */
  private static java.util.Hashtable _memberTable = init();

  private DataStringType(int type, String value) {
    this.type = type;
    stringValue = value;
  }

  public static java.util.Enumeration enumerate() {
    return (_memberTable.elements());
  }

  public int getType() { return (type); }

  private static java.util.Hashtable init() {
    Hashtable members = new Hashtable();
    members.put("timestamp", TIMESTAMP);
    members.put("numeric", NUMERIC);
    members.put("string", STRING);
    return members;
  }

  public String toString() { return (stringValue); }

  /**
   * The lookup is exact and case-sensitive: "numeric" returns NUMERIC (getType 1), while
   * "Numeric", null or any unlisted label throws IllegalArgumentException.
   */
  public static DataStringType valueOf(String value) {
    Object obj = null;

    if (value != null) {
      obj = _memberTable.get(value);
    }
    if (obj == null) {
      String err = "'" + value + "' is not a valid DataStringType";
      throw new IllegalArgumentException(err);
    }

    return ((DataStringType) obj);
  }
}
