/*
 * Stores and restores user-chosen colours through UserSettings. Class-break colours are saved
 * under a caller-given subject, keyed "0", "1" and so on. Shape-layer colours go under "Colors for
 * shapeLayer " plus the layer marker, keyed linecolor and fillcolor. Values are saved with the
 * save methods and read back by apply or checkUserSettings; mismatched or unparseable entries are
 * deleted on read.
 */
package nl.ixvodex.fews.util;

import com.bbn.openmap.Layer;

import java.awt.Color;

import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.LegendLayer;
import nl.ixvodex.libx.openmap.ShapeResourceLayer;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UserDefinedColorSettings
{
	private static final Logger log = LogManager.getLogger();
	private static final String SHAPE_USER_SETTINGS_COLORS_HEADER = "Colors for shapeLayer";
	private static final String LINE_COLOR_PROPERTY = "linecolor";
	private static final String FILL_COLOR_PROPERTY = "fillcolor";

	private UserDefinedColorSettings()
	{
	}

	public static void resetUserSettings(String subject)
	{
		// Deletes only when the subject has stored values.
		if (UserSettings.getVariables(subject).length == 0) return;
		UserSettings.deleteSubject(subject);
	}

	public static void saveToUserSettings(String subject, ClassBreaks cb)
	{
		// Each colour is stored as upper-case ARGB hex: opaque red (0xFFFF0000) is saved as
		// "FFFF0000".
		for (int i = 0, cnt = cb.size(); i < cnt; i++)
			UserSettings.setString(subject, String.valueOf(i), Integer.toHexString(cb.getColor(i).getRGB()).toUpperCase());
	}

	public static void apply(String subject, ClassBreaks[] colouredClassBreaks)
	{
		// Replaces the array elements in place with the recoloured class breaks.
		for (int i = 0; i < colouredClassBreaks.length; i++)
			colouredClassBreaks[i] = apply(subject, colouredClassBreaks[i]);
	}

	public static ClassBreaks apply(String subject, ClassBreaks classBreaks)
	{
		if (!UserSettings.subjectExists(subject))
			return classBreaks;
		String[] variables = UserSettings.getVariables(subject);
		if (variables.length == 0)
			return classBreaks;
		// A different count means the configuration changed, so the stale settings are dropped and
		// the configured colours kept.
		if (variables.length != classBreaks.size())
		{
			log.info("Different number of " + subject + " in xml configuration. Deleting user settings from\n" + UserSettings.getFileName());
			UserSettings.deleteSubject(subject);
			return classBreaks;
		}

		// variables length == classbreaks size
		Color[] colors = new Color[classBreaks.size()];
		// Colours are looked up by the index key they were saved under.
		for (int j = 0; j < colors.length; j++)
			colors[j] = ColorUtils.createAlphaColor(UserSettings.getString(subject, String.valueOf(j)));

		if (log.isDebugEnabled())
			log.debug("Using " + subject + " from " + UserSettings.getFileName());

		return classBreaks.newColors(colors);
	}

	public static void resetUserSettings(ShapeResourceLayer shapeLayer)
	{
		String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + shapeLayer.getMarker();
		if (UserSettings.getVariables(subject).length == 0) return;
		UserSettings.deleteSubject(subject);
	}

	public static void saveToUserSettings(ShapeResourceLayer shapeLayer)
	{
		if (shapeLayer.getLineColor() != null)
			UserSettings.setString(SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + shapeLayer.getMarker(), LINE_COLOR_PROPERTY, ColorUtils.toHexString(shapeLayer.getLineColor()));
		if (shapeLayer.getFillColor() != null)
			UserSettings.setString(SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + shapeLayer.getMarker(), FILL_COLOR_PROPERTY, ColorUtils.toHexString(shapeLayer.getFillColor()));
	}

	public static void checkUserSettings(BufferedMapBeanx bufferedMap)
	{
		// Walks the map's components from last to first, casting each to Layer. Only layers that
		// are both LegendLayer and ShapeResourceLayer are updated.
		for (int j = bufferedMap.getComponentCount() - 1; j >= 0; j--)
		{
			Layer component = (Layer) bufferedMap.getComponent(j);
			if (component instanceof LegendLayer && component instanceof ShapeResourceLayer)
			{
				ShapeResourceLayer shapeLayer = (ShapeResourceLayer) component;
				String subject = SHAPE_USER_SETTINGS_COLORS_HEADER + ' ' + shapeLayer.getMarker();
				String[] variables = UserSettings.getVariables(subject);
				if (variables.length == 0)
					continue;
				for (String variable : variables)
				{
					if (variable.equals(LINE_COLOR_PROPERTY))
					{
						Color c = ColorUtils.createAlphaColor(UserSettings.getString(subject, variable));
						// An unparseable stored colour is removed so it is not retried.
						if (c == null)
						{
							UserSettings.deleteValue(subject, variable);
							continue;
						}
						EditableColor lineColor = shapeLayer.getLineColor();
						if (lineColor == null)
							continue;
						int initialAlpha = lineColor.getAlpha();
						lineColor.setRGB(c.getRGB());
						// If the alpha reads 255 after setRGB, the layer's earlier alpha is put
						// back. A layer at alpha 128 given stored "FF00FF00" ends up green at 128.
						if (lineColor.getAlpha() == 255)
							lineColor.setAlpha(initialAlpha);
					}
					else if (variable.equals(FILL_COLOR_PROPERTY))
					{
						Color c = ColorUtils.createAlphaColor(UserSettings.getString(subject, variable));
						if (c == null)
						{
							UserSettings.deleteValue(subject, variable);
							continue;
						}
						EditableColor fillColor = shapeLayer.getFillColor();
						if (fillColor == null)
							continue;
						int initialAlpha = fillColor.getAlpha();
						fillColor.setRGB(c.getRGB());
						// Same alpha rule as for the line colour.
						if (fillColor.getAlpha() == 255)
							fillColor.setAlpha(initialAlpha);
					}
				}
			}
		}
	}
}
