/*
 * Saves and restores user-chosen colours in UserSettings. Class-break colours use a caller-given
 * subject with one variable per break index. Shape-layer colours use a fixed prefix plus the layer
 * marker, with line and fill variables. Each colour is stored as upper-case hex ARGB. apply
 * restores class breaks and checkUserSettings restores shape layers in a map bean; each reset
 * deletes the whole subject.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.Color;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

import org.apache.log4j.Logger;

public class UserDefinedColorSettings {
  private static final Logger log = Logger.getLogger(UserDefinedColorSettings.class);

  public static void resetUserSettings(String classBreaksKey) {
    String[] variables = UserSettings.getVariables(classBreaksKey);
    // The subject is deleted only when it holds at least one variable.
    if (variables.length == 0)
      return; // no user preference available
    UserSettings.deleteSubject(classBreaksKey);
  }

  public static void saveToUserSettings(String classbreaksKey, ClassBreaks classBreaks) {
    int size = classBreaks.size();
    for (int i = 0; i < size; i++) {
      // getRGB is signed, so opaque red (0xFFFF0000) is stored as "FFFF0000", while fully
      // transparent black (0) is stored as just "0".
      UserSettings.setString(classbreaksKey, String.valueOf(i), Integer.toHexString(classBreaks.getColor(i).getRGB()).toUpperCase());
    }
  }

  /**
   * Returns true only when a stored subject has exactly one colour per break. A count mismatch
   * deletes the stored subject, so it is not tried again.
   */
  public static boolean apply(String classbreaksKey, ClassBreaks classBreaks) {
    if (!UserSettings.subjectExists(classbreaksKey))
      return false;

    String[] variables = UserSettings.getVariables(classbreaksKey);

    if (variables.length == 0)
      return false;

    if (variables.length != classBreaks.size()) {
      log.info("Different number of " + classbreaksKey + " in xml configuration. Deleting user settings from" + UserSettings.getFileName());
      UserSettings.deleteSubject(classbreaksKey);
      return false;
    }

    int size = classBreaks.size();
    for (int i = 0; i < size; i++) {
      // The colour saved under index key i is applied to break i.
      Color color = ColorUtils.createAlphaColor(UserSettings.getString(classbreaksKey, String.valueOf(i)));
      classBreaks.setColor(i, color);
    }
    // Called once, after every break colour has been replaced.
    classBreaks.reInitColors();

    if (log.isDebugEnabled())
      log.debug("Using " + classbreaksKey + " from " + UserSettings.getFileName());
    return true;
  }

  // ------ classbreaks done.

  private static String shapeUserSettingsSubject = "Colors for shapeLayer";
  /**
   * Variable names under a shape layer's subject; any other stored name is ignored when restoring.
   */
  private static String lineColor = "linecolor";
  private static String fillColor = "fillcolor";

  public static void resetUserSettings(GeoDatumShapeLayer shape) {
    String subject = shapeUserSettingsSubject + " " + shape.getMarker();
    String[] variables = UserSettings.getVariables(subject);
    if (variables.length == 0)
      return; // no user preference available
    UserSettings.deleteSubject(subject);
  }

  public static void saveToUserSettings(GeoDatumShapeLayer shape) {
    // A null colour is not saved, so any value stored for it earlier stays.
    if (shape.getLineColor() != null)  UserSettings.setString(shapeUserSettingsSubject + " " + shape.getMarker(), lineColor, Integer.toHexString(shape.getLineColor().getRGB()).toUpperCase());
    if (shape.getFillColor() != null)  UserSettings.setString(shapeUserSettingsSubject + " " + shape.getMarker(), fillColor, Integer.toHexString(shape.getFillColor().getRGB()).toUpperCase());
  }

  /**
   * Walks the map bean's children from last to first, and every child must be a Layer or the cast
   * fails. For each shape layer that is also a LegendLayer, stored line and fill colours are
   * written into its existing EditableColor objects. Colours that are null on the layer are left
   * as they are.
   */
  public static void checkUserSettings(BufferedMapBeanx mapBean) {
    for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
      Layer layer = (Layer)mapBean.getComponent(i);
      if (layer instanceof LegendLayer) {
        if (layer instanceof GeoDatumShapeLayer) {
          GeoDatumShapeLayer shapeLayer = (GeoDatumShapeLayer)layer;
          String subject = shapeUserSettingsSubject + " " + shapeLayer.getMarker();
          String[] variables = UserSettings.getVariables(subject);
          if (variables.length == 0)
            continue; // no user preference available
          int size = variables.length;
          for (int j = 0; j < size; j++) {
            if (variables[j].equals(lineColor)) {
              Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, variables[j]));
              EditableColor lineColor = shapeLayer.getLineColor();
              if (lineColor!=null) lineColor.setRGB(color.getRGB());
            } else if (variables[j].equals(fillColor)) {
              Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, variables[j]));
              EditableColor fillColor = shapeLayer.getFillColor();
              if (fillColor!=null) fillColor.setRGB(color.getRGB());
            }
          }
        }
      }
    }
  }
}
