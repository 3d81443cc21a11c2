/*
 * Keeps user-chosen colors in UserSettings and puts them back over configured colors. Class break
 * colors are stored per subject as variables named by their index. Shape layer line and fill
 * colors are stored under a subject made of a fixed header plus the layer's marker. Saving writes
 * the current colors, apply and checkUserSettings read them back, and reset deletes the whole
 * subject. Stored class break colors are dropped when their count no longer matches the configured
 * breaks, and a shape color that cannot be read is deleted on its own.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.Color;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UserDefinedColorSettings {

  private static final Logger log = LogManager.getLogger();

  private static final String SHAPE_USER_SETTINGS_COLORS_HEADER = "Colors for shapeLayer";
  private static final String LINE_COLOR_PROPERTY = "linecolor";
  private static final String FILL_COLOR_PROPERTY = "fillcolor";

  private UserDefinedColorSettings() {
  }

  // Methods for subjects

  public static void resetUserSettings(String subject) {
    // Deletes only when the subject holds variables; a subject with none is left alone.
    if (UserSettings.getVariables(subject).length == 0) return;
    UserSettings.deleteSubject(subject);
  }

  public static void saveToUserSettings(String subject, ClassBreaks classBreaks) {
    int n = classBreaks.size();
    // Each color is stored under its index as uppercase ARGB hex, so opaque red becomes variable
    // "0" with value "FFFF0000". Entries from an earlier, longer save beyond index n - 1 are not
    // removed here.
    for (int i = 0; i < n; i++)
      UserSettings.setString(subject, String.valueOf(i), Integer.toHexString(classBreaks.getColor(i).getRGB()).toUpperCase());
  }

  public static void apply(String subject, ClassBreaks[] classBreaks) {
    // Each element is replaced in place by the copy that apply returns, which may carry new
    // colors.
    for (int i = 0; i < classBreaks.length; i++)
      classBreaks[i] = apply(subject, classBreaks[i]);
  }

  public static ClassBreaks apply(String subject, ClassBreaks classBreaks) {
    // Check there are user defined colors for the subject
    if (!UserSettings.subjectExists(subject)) return classBreaks;
    String[] vars = UserSettings.getVariables(subject);
    // Check it contains colors
    if (vars.length == 0) return classBreaks;
    // Check its size
    if (vars.length != classBreaks.size()) {
      log.info("Different number of " + subject + " in xml configuration. Deleting user settings from\n" + UserSettings.getFileName());
      UserSettings.deleteSubject(subject);
      return classBreaks;
    }
    // Replace colors
    Color[] colors = new Color[classBreaks.size()];
    // Colors are taken in the order UserSettings returns the variable names, not looked up by the
    // index in each name.
    for (int i = 0, n = classBreaks.size(); i < n; i++)
      colors[i] = ColorUtils.createAlphaColor(UserSettings.getString(subject, vars[i]));
    if (log.isDebugEnabled()) log.debug("Using " + subject + " from " + UserSettings.getFileName());
    return classBreaks.newColors(colors);
  }

  // Methods for shapes

  public static void resetUserSettings(ShapeResourceLayer shapeLayer) {
    String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + " " + shapeLayer.getMarker();
    if (UserSettings.getVariables(subject).length == 0)
      return;
    UserSettings.deleteSubject(subject);
  }

  public static void saveToUserSettings(ShapeResourceLayer shapeLayer) {
    if (shapeLayer.getLineColor() != null)
      UserSettings.setString(SHAPE_USER_SETTINGS_COLORS_HEADER + " " + shapeLayer.getMarker(), LINE_COLOR_PROPERTY, ColorUtils.toHexString(shapeLayer.getLineColor()));
    if (shapeLayer.getFillColor() != null)
      UserSettings.setString(SHAPE_USER_SETTINGS_COLORS_HEADER + " " + shapeLayer.getMarker(), FILL_COLOR_PROPERTY, ColorUtils.toHexString(shapeLayer.getFillColor()));
  }

  public static void checkUserSettings(BufferedMapBeanx comp) {
    // Check settings for shapes on map
    for (int i = comp.getComponentCount() - 1; i >= 0; --i) {
      // Every component is cast to Layer, but only layers that are both a LegendLayer and a
      // ShapeResourceLayer are processed.
      Layer layer = (Layer) comp.getComponent(i);
      if (layer instanceof LegendLayer && layer instanceof ShapeResourceLayer) {
        ShapeResourceLayer shapeLayer = (ShapeResourceLayer) layer;
        String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + " " + shapeLayer.getMarker();
        String[] vars = UserSettings.getVariables(subject);
        if (vars.length == 0) continue;
        // Variables other than the line and fill keys are ignored.
        for (String var : vars)
          if (var.equals(LINE_COLOR_PROPERTY)) {
            Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, var));
            // A stored value that does not parse into a color is removed, so it is not tried again
            // on the next check.
            if (color == null) {
              UserSettings.deleteValue(subject, var);
              continue;
            }
            EditableColor lineColor = shapeLayer.getLineColor();
            if (lineColor != null) {
              int alpha = lineColor.getAlpha();
              lineColor.setRGB(color.getRGB());
              // If the applied color comes out fully opaque, the layer keeps its earlier alpha, so
              // applying a stored color does not remove configured transparency.
              if (lineColor.getAlpha() == 255) lineColor.setAlpha(alpha);
            }
          }
          else if (var.equals(FILL_COLOR_PROPERTY)) {
            Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, var));
            if (color == null) {
              UserSettings.deleteValue(subject, var);
              continue;
            }
            EditableColor fillColor = shapeLayer.getFillColor();
            if (fillColor != null) {
              int alpha = fillColor.getAlpha();
              fillColor.setRGB(color.getRGB());
              if (fillColor.getAlpha() == 255) fillColor.setAlpha(alpha);
            }
          }
      }
    }
  }
}
