/*
 * Holds four shared constants that pair a format string with an int code from 0 to 3. Once the
 * constants exist, init indexes them by string in a static Hashtable that valueOf reads; toString
 * returns the string and getType returns the code.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class GridFormatEnumStringType implements Serializable {

  /**
   * "ascii" value.
   */
  public static final int ASCII_TYPE = 0;
  public static final GridFormatEnumStringType ASCII = 
    new GridFormatEnumStringType(ASCII_TYPE, "ascii");

  /**
   * "ascii_llcorner" value.
   */
  public static final int ASCII_LLCORNER_TYPE = 1;
  public static final GridFormatEnumStringType ASCII_LLCORNER = 
    new GridFormatEnumStringType(ASCII_LLCORNER_TYPE, "ascii_llcorner");

  /**
   * "pcrgrid" value.
   */
  public static final int PCRGRID_TYPE = 2;
  public static final GridFormatEnumStringType PCRGRID = 
    new GridFormatEnumStringType(PCRGRID_TYPE, "pcrgrid");

  /**
   * "usgs" value.
   */
  public static final int USGS_TYPE = 3;
  public static final GridFormatEnumStringType USGS = 
    new GridFormatEnumStringType(USGS_TYPE, "usgs");

  /**
   * This line must follow the constants, because static fields initialize in textual order and
   * Hashtable.put rejects null values.
   */
  private static Hashtable _memberTable = init();

  private int type = -1;
  private String stringValue = null;

  private GridFormatEnumStringType(int type, String value) {
    this.type = type;
    this.stringValue = value;
  }

  public static Enumeration enumerate() {
    return _memberTable.elements();
  }

  public int getType() {
    return this.type;
  }

  private static Hashtable init() {
    Hashtable members = new Hashtable();

    members.put("ascii", ASCII);
    members.put("ascii_llcorner", ASCII_LLCORNER);
    members.put("pcrgrid", PCRGRID);
    members.put("usgs", USGS);
    return members;
  } //-- init

  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * The lookup is exact and case-sensitive: "pcrgrid" yields PCRGRID with getType() 2, while
   * "ASCII" or null throws IllegalArgumentException. Null is kept away from Hashtable.get, which
   * rejects null keys.
   */
  public static GridFormatEnumStringType valueOf(String value) {
    Object obj = null;
    if (value != null) {
      obj = _memberTable.get(value);
    }
    if (obj == null) {
      String err = "'" + value + "' is not a valid GridFormatEnumStringType";
      throw new IllegalArgumentException(err);
    }
    return (GridFormatEnumStringType) obj;
  } //-- valueOf
} //-- GridFormatEnumStringType
