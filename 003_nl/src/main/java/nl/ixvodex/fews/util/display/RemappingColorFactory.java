/*
 * Keeps one factory per Type, and each factory caches one EditableColor per original RGB value, so
 * every caller asking for the same colour shares one editable object. When an instance is first
 * created, colour remappings stored in UserSettings are loaded into its cache. saveUserSettings
 * writes a change back under the subject for that type.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.HashMap;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;

public class RemappingColorFactory
{
	/**
	 * Static registry filled lazily by getInstance and replaced wholesale by clearCache.
	 */
	private static HashMap<Type,RemappingColorFactory> instances = new HashMap<Type, RemappingColorFactory>();
	/**
	 * Keyed by the original RGB value including alpha, as returned by Color.getRGB.
	 */
	HashMap<Integer,EditableColor> issuedColors = new HashMap<Integer,EditableColor>();
	private Type type;
	private static final String SUBJECT = "Remapped Colors: ";

	private RemappingColorFactory(Type type)
	{
		this.type = type;
	}

	public static RemappingColorFactory getInstance(Type type)
	{
		//Create Factory Instance for the given type if it doesn't exist yet
		if(instances.get(type) == null)
		{
			RemappingColorFactory instance = new RemappingColorFactory(type);
			// Stored remappings are loaded before the instance is registered, so the first caller
			// already sees the user's colours.
			instance.processUserSettings();
			instances.put(type,instance);
		}
			return instances.get(type);
	}

	private Color getColor(int colorRGB)
	{
		// Creates the entry on first request, so later calls with the same RGB get the same
		// object.
		if(issuedColors.get(colorRGB) == null)
			issuedColors.put(colorRGB, new EditableColor(colorRGB,true));
		return issuedColors.get(colorRGB);
	}

	public Color getColor(Color color)
	{
		// An EditableColor is looked up by its initial RGB, so a colour that has already been
		// remapped maps back to its own entry and not to one keyed by its current value.
		if(color instanceof EditableColor)
			return getColor(((EditableColor)color).getInitialRGB());
		else
			return getColor(color.getRGB());
	}

	private void processUserSettings()
	{
		String subject = SUBJECT + type.toString();
		// Each variable name is an original colour and its value is the replacement colour, both
		// parsed by ColorUtils.createAlphaColor.
		String[] colorSettings = UserSettings.getVariables(subject);
		if(colorSettings.length == 0)
			return;

		for( String initialColor :  colorSettings)
		{
			EditableColor editableColor = new EditableColor(ColorUtils.createAlphaColor(initialColor).getRGB(),true);
			// The object is built with the original colour and then changed with setRGB, so its
			// initial RGB stays the cache key while its current colour is the user's choice.
			editableColor.setRGB(ColorUtils.createAlphaColor(UserSettings.getString(subject,initialColor)).getRGB());
			issuedColors.put(editableColor.getInitialRGB(),editableColor);
		}
	}

	public void saveUserSettings(EditableColor color)
	{
		// A colour equal to its original removes the stored entry, so only real remappings are
		// kept; for example, opaque red is written as the hex key "FFFF0000".
		if(color.getInitialRGB() == color.getRGB())
			UserSettings.deleteValue(SUBJECT + type, Integer.toHexString(color.getInitialRGB()).toUpperCase());
		else
			UserSettings.setString(SUBJECT + type, Integer.toHexString(color.getInitialRGB()).toUpperCase(), Integer.toHexString(color.getRGB()).toUpperCase());
	}

	public enum Type
	{
		LINES, THRESHOLDS
	}

	public static void clearCache()
	{
		// Instances already handed out keep working, but the next getInstance builds a fresh one
		// and reloads the settings.
		instances = new HashMap<Type, RemappingColorFactory>();
	}

	public static void clearUserSettings()
	{
		clearCache();
		// Removes the stored remappings for both types after the cache is dropped.
		UserSettings.deleteSubject(SUBJECT + Type.LINES);
		UserSettings.deleteSubject(SUBJECT + Type.THRESHOLDS);
	}

}
