/*
 * Looks up translated UI texts and their keyboard mnemonics in a UTF-8 properties resource bundle,
 * where an '&' marks the mnemonic character. The locale is given or comes from the LANGUAGE and
 * COUNTRY global properties, and falls back to English. initLanguage picks the bundle name and
 * locale, and getGlobal caches one instance for the default bundle.
 */
package nl.ixvodex.fews.util.language;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

public class Messages
{
	private static final String BUNDLE_NAME = "nl.ixvodex.fews.gui.messages";

    private final Locale locale;
    private ResourceBundle resource;

    public Messages(final Locale locale, String bundleName)
    {
    	// A null locale means English, and that locale is kept even when the bundle for it cannot
    	// be loaded.
    	this.locale = locale == null ? Locale.ENGLISH : locale;
		Utf8EncodedPropertiesResourceLoader loader = Utf8EncodedPropertiesResourceLoader.INSTANCE;
		// A null bundle name selects the default GUI messages bundle.
		if (bundleName == null) bundleName = BUNDLE_NAME;
		try
		{
			resource = ResourceBundle.getBundle(bundleName,
												this.locale,
												loader);
		}
		catch (Exception e)
		{
			// If loading for the requested locale throws, English is tried once; an exception from
			// this second attempt reaches the caller.
			resource = ResourceBundle.getBundle(bundleName,
												Locale.ENGLISH,
												loader);
		}
    }

    public String getString(String key)
    {
		if (key == null || key.length() == 0)
		{
			throw new IllegalArgumentException("Missing key for translation!");
		}
		try
		{
			String text = resource.getString(key);
			if (text.indexOf('&') == -1)
			{
				return text;
			}
			// strip the first mnemonic marker
			String[] strings = text.split("&", 2);
			StringBuffer buffer = new StringBuffer(strings.length);
			// Splitting "Save &As" with limit 2 gives "Save " and "As", so joining them removes
			// only the first '&' and gives "Save As"; any later '&' stays in the text.
			for (int i = 0; i < strings.length; ++i)
			{
				buffer.append(strings[i]);
			}
			return buffer.toString();
		}
		catch (MissingResourceException e)
		{
			// An unknown key comes back as the key itself, so a missing translation still shows
			// something on screen.
			return key;
		}
    }

    public char getMnemonic(String key)
    {
		if (key == null || key.length() == 0)
		{
			throw new IllegalArgumentException("Missing key for translation!");
		}
		try
		{
			String text = resource.getString(key);
			if (text == null)
			{
				return 0;
			}
			final int index = text.indexOf('&');
			if (index < 0)
			{
				return 0;
			}
			// A trailing '&', as in "Edit&", has no character after it, so there is no mnemonic.
			if (index + 1 >= text.length())
			{
				return 0;
			}
			// For "&File" this returns 'F'; for "e&xit" it returns 'X'.
			return Character.toUpperCase(text.charAt(index + 1));
		}
		catch (MissingResourceException e)
		{
			return 0;
		}
	}

	public Locale getLocale()
	{
		return locale;
	}

	public ResourceBundle getResource()
	{
		return resource;
	}

	/**
	 * Created lazily on the first getGlobal call and then shared by all callers.
	 */
	private static Messages global = null;

	// (used by ThumbnailsDialog): the messages of the explorer (nl.ixvodex.fews.gui.messages), made once
	public static synchronized Messages getGlobal()
	{
		if (global == null) global = initLanguage(null, null);
		return global;
	}

	public static Messages initLanguage(String packageName, String messageFileName)
	{
		// Before the region's properties are loaded (a static MESSAGES of a main class) the defaults are used
		// without reading GlobalProperties, whose init refuses to load after a read.
		boolean loaded = GlobalProperties.getLastModfiedTime() != Long.MIN_VALUE;
		String language = loaded ? GlobalProperties.get("LANGUAGE", "en") : "en";
		String country = loaded ? GlobalProperties.get("COUNTRY", "") : "";
		Locale locale = new Locale(language, country);
		// Without a package, the file name is ignored; otherwise package "a.b" with a null file
		// name gives bundle "a.b.messages", and with "texts" gives "a.b.texts".
		if (packageName == null) return new Messages(locale, BUNDLE_NAME);
		String name = ".messages";
		if (messageFileName != null) name = '.' + messageFileName;
		return new Messages(locale, packageName + name);
	}
}
