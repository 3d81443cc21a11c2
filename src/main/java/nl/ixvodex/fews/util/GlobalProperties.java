/*
 * Keeps one process-wide property set, loaded from an optional file and merged with
 * caller-supplied defaults. init stores the defaults and the file, then forces a load. refresh
 * reloads only when the file's modification time differs from the last load, and it publishes the
 * new set only at the end. Values can reference other properties as $key$, expanded repeatedly,
 * and defaults as %key%; entries that fail to expand are logged and dropped. The typed getters log
 * unparsable values and return the caller's default.
 */
package nl.ixvodex.fews.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class GlobalProperties {
	private static final Logger log = Logger.getLogger(GlobalProperties.class);

	private static File configFile = null;
	private static Properties properties = null;
	/**
	 * Long.MIN_VALUE means "never loaded"; no modification time equals it, so the refresh inside
	 * init always reads.
	 */
	private static long lastModifiedTime = Long.MIN_VALUE;
	private static Map<String, String> defaultGlobalProperties = null;

	private GlobalProperties() {
	}

	public static void init(final File configFile, final Map<String, String> defaultGlobalProperties) throws IOException {
		// Copied, so later changes to the caller's map do not reach the loaded values.
		GlobalProperties.defaultGlobalProperties = new HashMap<String, String>(defaultGlobalProperties);

		if (configFile != null && !configFile.exists()) throw new FileNotFoundException("File " + configFile + "does not exist.");
		if (configFile != null && !configFile.canRead()) throw new IOException("Cannot read file " + configFile + '.');

		// Properties must not have been read before a properties file has been set.
		if (properties != null && GlobalProperties.configFile == null) throw new IllegalStateException("Global property read before loading properties file");

		GlobalProperties.configFile = configFile;
		// constant time -> will force read of configfile
		lastModifiedTime = Long.MIN_VALUE;
		refresh();
	}

	public static void refresh() throws IOException {
		// With no file the stamp is 0, so the defaults load once and later refresh calls return
		// early until init resets the stamp.
		final long newLastModified = configFile == null ? 0 : configFile.lastModified();
		if (newLastModified == lastModifiedTime) return;

		// Logged only for reloads, not for the first load after init.
		if (lastModifiedTime != Long.MIN_VALUE) log.info("New global properties loaded\n" + configFile);


		// The set is built in a local object, so readers keep the previous set meanwhile. If
		// loading throws, the old set and its timestamp stay, and the next refresh retries.
		final Properties properties = new Properties();

		if (configFile != null) {
			final InputStream fis = new FileInputStream(configFile);
			try {
				properties.load(fis);
			} finally {
				fis.close();
			}
			// Values are trimmed, so "a = 5 " is stored as "5" and parses as an int.
			for (Map.Entry<Object, Object> entry : properties.entrySet())
				entry.setValue(((String) entry.getValue()).trim());
		}

		// Defaults are applied after the file, so a key present in both ends up with the default's
		// value.
		if (defaultGlobalProperties != null) {
			final Set<Map.Entry<String, String>> entries = defaultGlobalProperties.entrySet();
			for (Map.Entry<String, String> entry : entries) properties.setProperty(entry.getKey(), entry.getValue().trim());
		}

		final Translator obsoleteDefaultPropertiesTranslator = new Translator() {
			@Override
			public String translate(final String text) throws ParseException {
				// The first and last characters, the delimiters, are dropped: "%dir%" looks up
				// "dir". An unknown key is left as written instead of failing.
				final String key = text.substring(1, text.length() - 1);
				String res = defaultGlobalProperties.get(key);
				if (res == null) return text; // unchanged
				return res;
			}
		};

		final Translator globalPropertiesTranslator = new Translator() {
			@Override
			public String translate(final String text) throws ParseException {
				final String key = text.substring(1, text.length() - 1);
				// The lookup is in the set being built, so a referenced entry may be expanded
				// already or still raw, depending on iteration order; the loop below handles both.
				String res = properties.getProperty(key);
				if (res == null) throw new ParseException("Cannot find referenced global property " + text, 0);
				return res;
			}
		};

		// Replace global properties that refer to other global properties.
		final Set<Map.Entry<Object, Object>> entries = properties.entrySet();
		for (Iterator<Map.Entry<Object, Object>> iterator = entries.iterator(); iterator.hasNext();) {
			final Map.Entry<Object, Object> entry = iterator.next();
			String value = (String) entry.getValue();

			if (defaultGlobalProperties != null)
				try {
					value = TextUtils.replaceVariables(value, '%', '%', obsoleteDefaultPropertiesTranslator);
				} catch (final ParseException e) {
					log.error("Can not parse global propery " + value + ':' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
					// Removing through the iterator drops the entry without a
					// ConcurrentModificationException from the fail-fast entry set.
					iterator.remove();
					continue;
				}

			try {
				int i = 0;
				// Repeats because a substituted value may itself hold $ references: with a=$b$,
				// b=$c$ and c=x, a needs up to two passes. The cap of 100 stops cycles such as
				// a=$a$.
				while (value.contains("$")) {
					value = TextUtils.replaceVariables(value, '$', '$', globalPropertiesTranslator);
					if (++i == 100) throw new ParseException("Too many recursions", 0);
				}
			} catch (final ParseException e) {
				log.error("Can not parse global propery " + entry.getKey() + '=' + value + ':' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
				iterator.remove();
				continue;
			}

			entry.setValue(value);
		}

		GlobalProperties.properties = properties;
		lastModifiedTime = newLastModified;
	}

	public static String get(final String key) {
		return get(key, null);
	}

	public static String get(final String key, final String defaultValue) {
		if (key == null) throw new IllegalArgumentException("key == null");

		// A read before any load leaves a non-null empty set, and init's state check detects that
		// read.
		if (properties == null) properties = new Properties();

		String res = properties.getProperty(key);
		if (res == null) return defaultValue;
		return res;
	}

	public static File getFile(final String key) {
		return getFile(key, null);
	}

	public static File getFile(final String key, final File defaultFile) {
		final String path = get(key);
		if (path == null) return defaultFile;
		return new File(path);
	}

	public static int getInt(final String key, final int defaultValue) {
		final String text = get(key);
		if (text == null) return defaultValue;
		try {
			return Integer.parseInt(text);
		} catch (final NumberFormatException e) {
			log.error("Can not parse global property " + key + " with value " + text + " using default value " + defaultValue + " instead");
			return defaultValue;
		}
	}

	public static boolean getBoolean(final String key, final boolean defaultValue) {
		final String text = get(key);
		if (text == null) return defaultValue;
		// Only "true" and "false" in any case are accepted; "yes" or "1" is logged and gives the
		// default.
		if (text.equalsIgnoreCase("true")) return true;
		if (text.equalsIgnoreCase("false")) return false;
		log.error("Can not parse global property " + key + " with value " + text + " using default value " + defaultValue + " instead");
		return defaultValue;
	}

	/**
	 * Returns Long.MIN_VALUE before the first load and 0 when there is no file.
	 */
	public static long getLastModfiedTime() {
		return lastModifiedTime;
	}

	public static Map<String, String> getDefaultGlobalProperties() {
		if (defaultGlobalProperties == null) return new HashMap<String, String>(0);
		return new HashMap<String, String>(defaultGlobalProperties);
	}
}
