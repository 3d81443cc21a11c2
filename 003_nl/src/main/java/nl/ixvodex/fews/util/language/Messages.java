/*
 * Loads a UTF-8 resource bundle of interface texts and looks up strings in it, either stripping
 * the '&' mnemonic marker or extracting the character that follows it. getGlobal creates a shared
 * instance for the default bundle on first use. initLocale sets the JVM default locales from
 * global properties and clears that instance, so the next getGlobal call loads texts for the new
 * locale.
 */
package nl.ixvodex.fews.util.language;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

public class Messages {
	/**
	 * Filled lazily by getGlobal and reset to null by initLocale.
	 */
	private static Messages global = null;

	private static final String BUNDLE_NAME = "nl.ixvodex.fews.gui.messages";

	private ResourceBundle resource;

	public Messages(String baseName) {
		// properties files are read as UTF-8
		Utf8EncodedPropertiesResourceLoader utf8Control = Utf8EncodedPropertiesResourceLoader.INSTANCE;
		if (baseName == null) baseName = BUNDLE_NAME;
		try {
			// If loading for the default locale throws, English is tried; if that also fails, the
			// exception propagates.
			resource = ResourceBundle.getBundle(baseName, Locale.getDefault(), utf8Control);
		} catch (Exception e) {
			resource = ResourceBundle.getBundle(baseName, Locale.ENGLISH, utf8Control);
		}
	}

	public static Messages getGlobal() {
		if (global != null) return global;
		global = initLanguage(null, null);
		return global;
	}

	public static void initLocale() {
		String languageCode = GlobalProperties.get("LANGUAGE", "en");
		// "REGIONAL" keeps the system language, and "vn" is mapped to "vi".
		if (languageCode.equalsIgnoreCase("REGIONAL")) languageCode = Locale.getDefault().getLanguage();
		if (languageCode.equalsIgnoreCase("vn")) languageCode = "vi";
		String country = GlobalProperties.get("COUNTRY", "");
		String variant = GlobalProperties.get("VARIANT", "");
		Locale locale = new Locale(languageCode, country, variant);
		Locale.setDefault(locale);
		// For Thai, number and date formatting uses US conventions while display texts still use
		// the Thai locale.
		if (TextUtils.equalsIgnoreCase(languageCode, "th")) {
			Locale.setDefault(Locale.Category.FORMAT, Locale.US);
		}
		Locale.setDefault(Locale.Category.DISPLAY, locale);
		global = null;
	}

	public String getString(String key) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException("Missing key for translation!");
		try {
			String nonMnemonic = resource.getString(key);
			// Only the first '&' is removed because split is limited to two parts: "&File & Edit"
			// becomes "File & Edit". A missing key returns the key itself.
			if (nonMnemonic.indexOf('&') == -1) return nonMnemonic;
			String[] split = nonMnemonic.split("&", 2);
			StringBuffer bufferRemoveAmpersand = new StringBuffer(split.length);
			for (int i = 0; i < split.length; i++) {
				bufferRemoveAmpersand.append(split[i]);
			}
			return bufferRemoveAmpersand.toString();
		} catch (MissingResourceException e) {
			return key;
		}
	}
	

	/**
	 * Returns the upper-cased character after the first '&', so "Sa&ve" gives 'V'. It returns 0
	 * for a missing key, for text without '&', or when '&' is the last character.
	 */
	public char getMnemonic(String key) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException("Missing key for translation!");
		try {
			String string = resource.getString(key);
			if (string == null) return 0;
			int index = string.indexOf('&');
			if (index < 0) return 0;
			if (index + 1 >= string.length()) return 0;
			return TextUtils.toUpperCase(string.charAt(index + 1));
		} catch (MissingResourceException e) {
			return 0;
		}
	}

	public ResourceBundle getResource() {
		return resource;
	}

	/**
	 * A null bundleName loads the default bundle and ignores languageCode. Otherwise the suffix is
	 * ".messages" or "." plus the code, so ("a.b", "nl") loads "a.b.nl".
	 */
	public static Messages initLanguage(String bundleName, String languageCode) {
		if (bundleName == null) return new Messages(BUNDLE_NAME);
		String postfix = languageCode == null ? ".messages" : "." + languageCode;
		return new Messages(bundleName + postfix);
	}
}
