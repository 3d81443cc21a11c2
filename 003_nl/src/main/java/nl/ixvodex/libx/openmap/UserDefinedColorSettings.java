/*
 * Stores and restores user-chosen colours in UserSettings, keyed by a subject string. For class
 * breaks, each colour is saved under its index as uppercase hex ARGB, and apply swaps in the
 * stored colours only when their count matches the number of breaks, otherwise it deletes the
 * subject. Shape layers use a subject made of a fixed header plus the layer marker, with separate
 * line and fill variables. checkUserSettings walks the map bean's components and copies the stored
 * colours into matching layers' editable colours, dropping any value that yields no colour.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.Color;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.geomap.LegendLayer;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UserDefinedColorSettings {
// Class information ---------------------------------------------------------

	private static final Logger log = LogManager.getLogger();
	/**
	 * The full subject is this prefix, a space and the layer marker; for example, marker "rivers"
	 * gives "Colors for shapeLayer rivers".
	 */
	private static final String SHAPE_USER_SETTINGS_COLORS_HEADER = "Colors for shapeLayer";
	private static final String LINE_COLOR_PROPERTY = "linecolor";
	private static final String FILL_COLOR_PROPERTY = "fillcolor";

// Class implementation ------------------------------------------------------

private UserDefinedColorSettings() {
}

// Used by all layers -----------------------------------------------

	public static void resetUserSettings(String subject) {
		// The subject is deleted only if it holds at least one variable; an empty or absent
		// subject is left alone.
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return;

		// Delete subject completely from user settings file
		UserSettings.deleteSubject(subject);
	}

	public static void saveToUserSettings(String subject, ClassBreaks classBreaks) {
		// Keys are "0", "1", and so on; for example, opaque red has getRGB() -65536, and
		// toHexString plus toUpperCase gives "FFFF0000".
		for (int i = 0, ilength = classBreaks.size(); i < ilength; i++)
			UserSettings.setString(subject, String.valueOf(i), Integer.toHexString(classBreaks.getColor(i).getRGB()).toUpperCase());
	}

	public static void apply(String subject, ClassBreaks[] classBreaks) {
		// Each array slot is replaced by what apply returns, because apply hands back a new
		// ClassBreaks rather than changing the one passed in.
		for (int i = 0; i < classBreaks.length; i++)
			classBreaks[i] = apply(subject, classBreaks[i]);
	}

	public static ClassBreaks apply(String subject, ClassBreaks classBreaks) {

		// Do nothing without user settings
		if (!UserSettings.subjectExists(subject))
			return classBreaks;

		// Do nothing for zero used variables
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return classBreaks;

		// Delete user settings if different number of colors
		if (variables.length != classBreaks.size()) {
			// A count mismatch means the stored colours cannot be paired one to one with the
			// breaks, so the stored entry is discarded and the configured colours stay.
			log.info("Different number of " + subject + " in xml configuration. Deleting user settings from\n"
				+ UserSettings.getFileName());
			UserSettings.deleteSubject(subject);
			return classBreaks;
		}

		// Apply the user colors to the class breaks
		Color[] colors = new Color[classBreaks.size()];
		// Variables are paired with breaks by their position in the array getVariables returns,
		// not by parsing their numeric names.
		for (int i = 0, length = classBreaks.size(); i < length; i++)
			colors[i] = ColorUtils.createAlphaColor(UserSettings.getString(subject, variables[i]));

		if (log.isDebugEnabled())
			log.debug("Using " + subject + " from " + UserSettings.getFileName());
		return classBreaks.newColors(colors);
	}

// Only used by ShapeResourceLayer -----------------------------------------------

	public static void resetUserSettings(ShapeResourceLayer layer) {
		String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + layer.getMarker();
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return;

		// Delete subject completely from user settings file
		UserSettings.deleteSubject(subject);
	}

	public static void saveToUserSettings(ShapeResourceLayer layer) {
		String subject;
		// Each colour is written only when the layer has one; a null line or fill colour leaves
		// any earlier stored value in place.
		if (layer.getLineColor() != null) {
			subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + layer.getMarker();
			UserSettings.setString(subject, LINE_COLOR_PROPERTY, ColorUtils.toHexString(layer.getLineColor()));
		}
		if (layer.getFillColor() != null) {
			subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + layer.getMarker();
			UserSettings.setString(subject, FILL_COLOR_PROPERTY, ColorUtils.toHexString(layer.getFillColor()));
		}
	}

	public static void checkUserSettings(BufferedMapBeanx mapBean) {
		// Components are visited from last to first.
		for (int layerPos = mapBean.getComponentCount() - 1; layerPos >= 0; layerPos--) {
			Layer layer = (Layer) mapBean.getComponent(layerPos);
			// Only components that are both a LegendLayer and a ShapeResourceLayer pass this
			// check.
			if (!(layer instanceof LegendLayer) || !(layer instanceof ShapeResourceLayer))
				continue;
			ShapeResourceLayer shapeLayer = (ShapeResourceLayer) layer;
			String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + shapeLayer.getMarker();
			String[] variables = UserSettings.getVariables(subject);
			if (variables.length == 0)
				continue;
			for (String variable : variables) {
				if (variable.equals(LINE_COLOR_PROPERTY)) {
					Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, variable));
					// A null result from createAlphaColor removes that stored value, so it is not
					// read again on later checks.
					if (color == null)
						UserSettings.deleteValue(subject, variable);
					else {
						// The stored RGB is written into the layer's existing EditableColor; a
						// layer without that colour gets none created.
						EditableColor lineColor = shapeLayer.getLineColor();
						if (lineColor != null)
							lineColor.setRGB(color.getRGB());
					}
				}
				else if (variable.equals(FILL_COLOR_PROPERTY)) {
					Color color = ColorUtils.createAlphaColor(UserSettings.getString(subject, variable));
					if (color == null)
						UserSettings.deleteValue(subject, variable);
					else {
						EditableColor fillColor = shapeLayer.getFillColor();
						if (fillColor != null)
							fillColor.setRGB(color.getRGB());
					}
				}
			}
		}
	}

}
