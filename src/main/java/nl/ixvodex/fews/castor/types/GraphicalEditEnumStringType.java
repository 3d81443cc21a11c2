/*
 * Holds six shared constants that pair an editing-mode string with an int code from 0 to 5,
 * forming a closed set of values read from and written as text. The constants are built first, and
 * init then indexes them by string in a static Hashtable. valueOf turns text into the matching
 * constant, toString returns the text, getType returns the code, and enumerate walks the table in
 * Hashtable order. Unknown or null text makes valueOf throw IllegalArgumentException.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class GraphicalEditEnumStringType implements Serializable {

  /**
   * "noGraphicalEdit" value.
   */
  public static final int NOGRAPHICALEDIT_TYPE = 0;
  public static final GraphicalEditEnumStringType NOGRAPHICALEDIT = 
    new GraphicalEditEnumStringType(NOGRAPHICALEDIT_TYPE, "noGraphicalEdit");

  /**
   * "interpolateBetweenSelectedPoints" value.
   */
  public static final int INTERPOLATEBETWEENSELECTEDPOINTS_TYPE = 1;
  public static final GraphicalEditEnumStringType INTERPOLATEBETWEENSELECTEDPOINTS = 
    new GraphicalEditEnumStringType(INTERPOLATEBETWEENSELECTEDPOINTS_TYPE, "interpolateBetweenSelectedPoints");

  /**
   * "setToMissingBetweenSelectedPoints" value.
   */
  public static final int SETTOMISSINGBETWEENSELECTEDPOINTS_TYPE = 2;
  public static final GraphicalEditEnumStringType SETTOMISSINGBETWEENSELECTEDPOINTS = 
    new GraphicalEditEnumStringType(SETTOMISSINGBETWEENSELECTEDPOINTS_TYPE, "setToMissingBetweenSelectedPoints");

  /**
   * "adjustShapeTimeSeriesByDragging" value.
   */
  public static final int ADJUSTSHAPETIMESERIESBYDRAGGING_TYPE = 3;
  public static final GraphicalEditEnumStringType ADJUSTSHAPETIMESERIESBYDRAGGING = 
    new GraphicalEditEnumStringType(ADJUSTSHAPETIMESERIESBYDRAGGING_TYPE, "adjustShapeTimeSeriesByDragging");

  /**
   * "editTimeSeriesByClicking" value.
   */
  public static final int EDITTIMESERIESBYCLICKING_TYPE = 4;
  public static final GraphicalEditEnumStringType EDITTIMESERIESBYCLICKING = 
    new GraphicalEditEnumStringType(EDITTIMESERIESBYCLICKING_TYPE, "editTimeSeriesByClicking");

  /**
   * "quadraticInterpolateBetweenSelectedPoints" value.
   */
  public static final int QUADRATICINTERPOLATEBETWEENSELECTEDPOINTS_TYPE = 5;
  public static final GraphicalEditEnumStringType QUADRATICINTERPOLATEBETWEENSELECTEDPOINTS = 
    new GraphicalEditEnumStringType(QUADRATICINTERPOLATEBETWEENSELECTEDPOINTS_TYPE, "quadraticInterpolateBetweenSelectedPoints");

  /**
   * This line must stay below the six constants, because static fields initialize in textual
   * order; if init ran earlier it would pass null values, which Hashtable.put rejects with
   * NullPointerException.
   */
  private static Hashtable _memberTable = init();

  private int type = -1;
  private String stringValue = null;

  private GraphicalEditEnumStringType(int type, String value) {
    this.type = type;
    this.stringValue = value;
  }

  public static Enumeration enumerate() {
    return _memberTable.elements();
  }

  public int getType() {
    return this.type;
  }

  /**
   * Each key equals its constant's constructor string, so valueOf(c.toString()) returns c for all
   * six.
   */
  private static Hashtable init() {
    Hashtable members = new Hashtable();

    members.put("noGraphicalEdit", NOGRAPHICALEDIT);
    members.put("interpolateBetweenSelectedPoints", INTERPOLATEBETWEENSELECTEDPOINTS);
    members.put("setToMissingBetweenSelectedPoints", SETTOMISSINGBETWEENSELECTEDPOINTS);
    members.put("adjustShapeTimeSeriesByDragging", ADJUSTSHAPETIMESERIESBYDRAGGING);
    members.put("editTimeSeriesByClicking", EDITTIMESERIESBYCLICKING);
    members.put("quadraticInterpolateBetweenSelectedPoints", QUADRATICINTERPOLATEBETWEENSELECTEDPOINTS);
    return members;
  } //-- init

  @Override
  public String toString() {
    return this.stringValue;
  }

  /**
   * The match is exact and case-sensitive: "editTimeSeriesByClicking" returns
   * EDITTIMESERIESBYCLICKING with getType() 4, while "EditTimeSeriesByClicking" throws with the
   * message 'EditTimeSeriesByClicking' is not a valid GraphicalEditEnumStringType.
   */
  public static GraphicalEditEnumStringType valueOf(String value) {
    Object obj = null;
    if (value != null) {
      // Null skips the lookup because Hashtable.get rejects null keys, and it then reaches the
      // IllegalArgumentException below.
      obj = _memberTable.get(value);
    }
    if (obj == null) {
      String err = "'" + value + "' is not a valid GraphicalEditEnumStringType";
      throw new IllegalArgumentException(err);
    }
    return (GraphicalEditEnumStringType) obj;
  } //-- valueOf
} //-- GraphicalEditEnumStringType
