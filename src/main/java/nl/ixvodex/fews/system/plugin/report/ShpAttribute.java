package nl.ixvodex.fews.system.plugin.report;

import java.util.Arrays;

import nl.ixvodex.util.TextUtils;

/**
 * One shapefile attribute column with a key, type, width and decimals.
 */
public class ShpAttribute {

  private int decimals;
  private String key;
  private String type;
  private Object value;
  private int width;
  private int shpIndex; //index of attribute corresponding to shape
  /**
   * The leading space keeps every valid type at an index above 0: STRING is at 1 and INTEGER at 8.
   */
  private String allowedFieldTypes = " STRING INTEGER REAL DOUBLE";

  public ShpAttribute(String k, String t, int w, int d) {
    // Only a type equal to one whole allowed name is accepted.
    if (!Arrays.asList(allowedFieldTypes.trim().split(" ")).contains(t))
    {
      throw new IllegalArgumentException("Field type of " + t + " is not part of allowed type " + allowedFieldTypes);
    }

    if (allowedFieldTypes.indexOf(t) == 1 || allowedFieldTypes.indexOf(t) == 8)   // STRING and INTEGER fields have no decimals
    {
      d = 0;
    }

    // Types are padded to 7, the length of INTEGER. Keys are cut and padded to exactly 10, the
    // dBASE field-name limit; "WATERLEVELSTATION" becomes "WATERLEVEL".
    t = TextUtils.padRight(t, 7);
    if (k.length() > 10)
    {
      k = k.substring(0,10);
    }
    k = TextUtils.padRight(k, 10);
    decimals = d;
    key = k;
    type = t;
    width = w;
    value = null;
    shpIndex = -1;      // not yet assigned, indices start at 0
  }
  public int getDecimals() { return this.decimals; }
  public String getKey() { return this.key; }
  public String getType() { return this.type; }
  public Object getValue() { return this.value; }
  public int getWidth() { return this.width; }
  public int getShpIndex() { return this.shpIndex; }
}
