/*
 * Hands out one shared editable color per original ARGB value, with one factory per Type held in a
 * static map. When a factory is first created it loads the user-saved remappings for its type:
 * each setting name is an original color and its value is the replacement. The same object is
 * returned for the same original value, so a remapping set on it is seen by every holder.
 * saveUserSettings stores a changed color, or deletes the setting when the color is back to its
 * original value.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.HashMap;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

public class RemappingColorFactory
{
	private static HashMap<Type, RemappingColorFactory> instances = new HashMap<Type, RemappingColorFactory>();
	HashMap<Integer, EditableColor> issuedColors;
	private Type type;

	private RemappingColorFactory(Type type)
	{
		issuedColors = new HashMap<Integer, EditableColor>();
		this.type = type;
	}

	/**
	 * The factory for a type is created and loaded from the user settings once, on its first
	 * request.
	 */
	public static RemappingColorFactory getInstance(Type type)
	{
		if (instances.get(type) == null)
		{
			RemappingColorFactory instance = new RemappingColorFactory(type);
			instance.processUserSettings();
			instances.put(type, instance);
		}
		return instances.get(type);
	}

    /**
     * Returns the shared editable color for the given ARGB value, creating it on first use.
     */
	private Color getColor(int argb)
	{
		if (issuedColors.get(argb) == null)
		{
			issuedColors.put(argb, new EditableColor(argb, true));
		}
		return issuedColors.get(argb);
	}

	public Color getColor(Color color)
	{
		if (color instanceof EditableColor)
		{
			// An already issued editable color is looked up by its original value, so a remapped
			// color maps back to its own entry.
			return getColor(((EditableColor) color).getInitialRGB());
		}
		else
		{
			return getColor(color.getRGB());
		}
	}

	private void processUserSettings()
	{
		String subject = SUBJECT + type.toString();

		String[] variables = UserSettings.getVariables(subject);
		// With no saved settings the map stays empty and colors are created on demand.
		if (variables.length == 0) return;

		int size = variables.length;

		for (int j = 0; j < size; j++)
		{
			// The setting name is parsed as the original color, and the value as the replacement.
			EditableColor remappedColor = new EditableColor(ColorUtils.createAlphaColor(variables[j]).getRGB(), true);
			remappedColor.setRGB(ColorUtils.createAlphaColor(UserSettings.getString(subject, variables[j])).getRGB());
			issuedColors.put(remappedColor.getInitialRGB(), remappedColor);
		}

	}

	public void saveUserSettings(EditableColor color)
	{
		if (color.getInitialRGB() == color.getRGB())
		{
			// A color equal to its original removes the setting; the key is upper-case hex, for
			// example red 0xFFFF0000 becomes "FFFF0000".
			UserSettings.deleteValue(SUBJECT + type, Integer.toHexString(color.getInitialRGB()).toUpperCase());
		}
		else
		{
			UserSettings.setString(SUBJECT + type,
				Integer.toHexString(color.getInitialRGB()).toUpperCase(),
				Integer.toHexString(color.getRGB()).toUpperCase());
		}

	}

	public enum Type
	{
		LINES, THRESHOLDS
	}

	/**
	 * Prefix of the settings subject; the type name is appended, giving for example "Remapped
	 * Colors: LINES".
	 */
	private String SUBJECT = "Remapped Colors: ";


}
