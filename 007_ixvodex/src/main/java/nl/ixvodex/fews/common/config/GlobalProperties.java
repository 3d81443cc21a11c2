/*
 * Holds process-wide global properties in static state, loaded from an optional properties file
 * and merged with defaults given at init. init stores the file and the maps, then forces refresh.
 * refresh reloads only when the file's modification time changes: it trims values, lets defaults
 * override file entries, expands %NAME% from the defaults and then $NAME$ references between
 * properties, and drops any entry that fails. The getters read the current snapshot, and the typed
 * variants fall back to a default for missing or unparsable values. resolvePropertyTags applies $
 * substitution from the properties and then % substitution from the predefined map to arbitrary
 * text.
 */
package nl.ixvodex.fews.common.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GlobalProperties {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Null means no file is configured; refresh then treats the modification time as 0.
	 */
	private static File configFile = null;
	private static Properties properties = null;
	/**
	 * Long.MIN_VALUE marks "nothing loaded". Neither a file time nor the 0 used without a file
	 * equals it, so the next refresh always reloads.
	 */
	private static long lastModifiedTime = Long.MIN_VALUE;
	/**
	 * Overlaid on the file entries during refresh and also used there to resolve %NAME%.
	 */
	private static Map<String, String> defaultGlobalProperties = null;
	/**
	 * Used only by resolvePropertyTags to resolve %NAME% in text.
	 */
	private static Map<String, String> percentageProperties = null;

	private GlobalProperties() {}

	public static void init(final File configFile, final File regionHomeDir, final FssDescriptor fssDescriptor) throws Exception {
		assert regionHomeDir.isAbsolute();
		// These become the defaults that override file entries of the same name. Because tempDir
		// is always set here, refresh warns when the file also defines it.
		final Map<String, String> globalProperties = new HashMap<String, String>();
		// add system properties
		CollectionUtils.extend(globalProperties, "REGION_HOME", regionHomeDir.getPath());
		CollectionUtils.extend(globalProperties, "tempDir", new File(regionHomeDir, "temp/session").getPath());
		CollectionUtils.extend(globalProperties, "FEWSDIR", regionHomeDir.getPath());
		CollectionUtils.extend(globalProperties, "BIN_DIR", BaseBuildUtils.getLoadedBinDir().getPath());
		CollectionUtils.extend(globalProperties, "USER_HOME", System.getProperty("user.home"));
		CollectionUtils.extend(globalProperties, "USER_NAME", SystemUtils.USER_NAME);
		// The FSS and MC keys exist only when a descriptor is supplied.
		if (fssDescriptor != null) {
			CollectionUtils.extend(globalProperties, "FSS_ID", Long.toString(fssDescriptor.getId()));
			CollectionUtils.extend(globalProperties, "FSS_INDEX_AT_HOST", Integer.toString(fssDescriptor.getIndexAtHost()));
			CollectionUtils.extend(globalProperties, "FSS_GROUP_ID", fssDescriptor.getGroup().getId());
			CollectionUtils.extend(globalProperties, "MC_ID", fssDescriptor.getGroup().getMc().getId());
		}
		// Three names all map to the region home directory, so %REGION_HOME%, %FEWSDIR% and
		// %APP_HOME% resolve in resolvePropertyTags.
		final Map<String, String> predefinedProperties = new HashMap<String, String>();
		// add predefined properties
		CollectionUtils.extend(predefinedProperties, "REGION_HOME", regionHomeDir.getPath());
		CollectionUtils.extend(predefinedProperties, "FEWSDIR", regionHomeDir.getPath());
		CollectionUtils.extend(predefinedProperties, "APP_HOME", regionHomeDir.getPath());
		GlobalProperties.init(configFile, globalProperties, predefinedProperties);
	}

	public static void init(final File file, final Map<String, String> defaultGlobalProperties, final Map<String, String> percentageProperties) throws IOException {
		// Copies are taken, so later changes to the caller's maps do not reach the stored state.
		GlobalProperties.defaultGlobalProperties = new HashMap<String, String>(defaultGlobalProperties);
		GlobalProperties.percentageProperties = new HashMap<String, String>(percentageProperties);
		if (file != null && !file.exists())
			throw new NoSuchFileException("File " + file + " does not exist.");
		if (file != null && !file.canRead())
			throw new IOException("Cannot read file " + file + '.');
		// get() lazily creates an empty set when nothing is loaded. Loading a file after such an
		// early read is refused until dispose clears the set.
		if (properties != null && configFile == null && file != null)
			throw new IllegalStateException("Global property read before loading properties file");
		configFile = file;
		// Resetting the sentinel makes refresh reload even when the file's time is unchanged.
		lastModifiedTime = Long.MIN_VALUE;
		refresh();
	}

	public static File getConfigFile() {
		return configFile;
	}

	public static void dispose() {
		properties = null;
		lastModifiedTime = Long.MIN_VALUE;
		defaultGlobalProperties = null;
		percentageProperties = null;
	}

	public static void refresh() throws IOException {
		// Without a file the time is 0, so after one load later refresh calls return early.
		// Defaults changed through setNewDefaultGlobalProperties therefore apply only at the next
		// real reload.
		long lastModifiedTime = configFile == null ? 0 : configFile.lastModified();
		if (lastModifiedTime == GlobalProperties.lastModifiedTime) return;
		// Logged only for reloads, not for the first load after init.
		if (GlobalProperties.lastModifiedTime != Long.MIN_VALUE && log.isInfoEnabled())
			log.info("New global properties loaded\n" + configFile);
		// The new set is built locally and published only at the end, so get() keeps seeing the
		// previous complete set during the reload.
		final Properties properties = new Properties();
		if (configFile != null) {
			try (InputStream in = FileUtils.newInputStream(configFile)) {
				properties.load(in);
			}
			// The String cast holds because Properties.load stores only string values.
			for (Map.Entry<Object, Object> entry : properties.entrySet())
				entry.setValue(((String) entry.getValue()).trim());
			if (properties.getProperty("tempDir") != null)
				log.warn("Config.Warn. tempDir property is always automatically set to $REGION_HOME$/temp/session since 2018.01");
		}
		// Defaults are written after the file entries, so a default replaces a file value with the
		// same key.
		if (defaultGlobalProperties != null) {
			for (Map.Entry<String, String> entry : defaultGlobalProperties.entrySet())
				properties.setProperty(entry.getKey(), entry.getValue().trim());
		}
		// Unknown %NAME% references are returned unchanged rather than treated as errors.
		final Translator percentagePropertiesTranslator = reference -> {
			String key = reference.substring(1, reference.length() - 1);
			String replacement = GlobalProperties.defaultGlobalProperties.get(key);
			if (replacement == null) return reference;
			return replacement;
		};
		// This reads the set under construction. An unknown $NAME$ throws, and the entry is then
		// removed; any later entry referring to a removed one also fails.
		final Translator propertiesTranslator = reference -> {
			String key = reference.substring(1, reference.length() - 1);
			String value = properties.getProperty(key);
			if (value == null) throw new ParseException("Cannot find referenced global property " + reference, 0);
			return value;
		};
		for (Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Object, Object> entry = it.next();
			String value = (String) entry.getValue();
			if (defaultGlobalProperties != null) {
				try {
					value = TextUtils.replaceVariables(value, '%', '%', percentagePropertiesTranslator);
				} catch (ParseException e) {
					log.error("Can not parse global property " + value + ":" + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
					it.remove();
					continue;
				}
			}
			try {
				int i = 0;
				while (true) {
					String newValue = TextUtils.replaceVariables(value, '$', '$', propertiesTranslator);
					// The loop stops when the call returns the very same String object, which this
					// identity check treats as "nothing replaced". Each pass resolves one more
					// level of nesting.
					if (newValue == value) break;
					value = newValue;
					// Example: A=$B$ with B=$A$ never settles, so after 101 passes this throws and
					// the entry is dropped.
					if (i == 100) throw new ParseException("Too many recursions", 0);
					i++;
				}
			} catch (ParseException e) {
				log.error("Can not parse global property " + entry.getKey() + '=' + value + ':' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
				it.remove();
				continue;
			}
			entry.setValue(value);
		}
		GlobalProperties.properties = properties;
		GlobalProperties.lastModifiedTime = lastModifiedTime;
	}

	public static void setNewDefaultGlobalProperties(Map<String, String> newDefaultGlobalProperties) {
		defaultGlobalProperties = new HashMap<String, String>(newDefaultGlobalProperties);
	}

	public static String get(String property) {
		return get(property, null);
	}

	public static String get(String property, String defaultValue) {
		Arguments.require.notNull(property);
		// Before any load, lookups return the default. Creating the empty set here also triggers
		// the check in init.
		if (properties == null) properties = new Properties();
		String value = properties.getProperty(property);
		if (value == null) return defaultValue;
		return value;
	}

	public static File getFile(String property) {
		return getFile(property, null);
	}

	public static File getFile(String property, File defaultValue) {
		String value = get(property);
		if (value == null) return defaultValue;
		return new File(value);
	}

	public static int getInt(String property, int defaultValue) {
		String value = get(property);
		if (value == null) return defaultValue;
		try {
			// Values are already trimmed, so " 5 " parses. A value such as "1.5" is logged and the
			// default is returned.
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			log.error("Can not parse global property " + property + " with value " + value + " using default value " + defaultValue + " instead");
		}
		return defaultValue;
	}

	public static boolean getBoolean(String property, boolean defaultValue) {
		String value = get(property);
		if (value == null) return defaultValue;
		// Only true or false, in any case, is accepted; "yes" is logged and yields the default.
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("false")) return false;
		log.error("Can not parse global property " + property + " with value " + value + " using default value " + defaultValue + " instead");
		return defaultValue;
	}

	public static long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public static Map<String, String> getDefaultGlobalProperties() {
		return defaultGlobalProperties==null ? new HashMap<>(0) :
				new HashMap<>(defaultGlobalProperties);
	}

	public static String resolvePropertyTags(final String s) throws ParseException {
		String resolved = s;
		// $ substitution runs first, so a value containing %NAME% is expanded by the later % step.
		// For example, X=%APP_HOME%/bin turns $X$ into the region home path plus /bin.
		if (resolved.indexOf('$') != -1) {
			if (log.isDebugEnabled())
				log.debug("Processing variables in config file " + configFile);
			resolved = TextUtils.replaceVariables(resolved, '$', '$', PROPERTIES_TRANSLATOR);
		}
		// The % step is skipped when no predefined map is present, which is before init or after
		// dispose.
		if (percentageProperties != null && resolved.indexOf('%') != -1)
			resolved = TextUtils.replaceVariables(resolved, '%', '%', PERCENTAGE_PROPERTIES_TRANSLATOR);
		return resolved;
	}

	/**
	 * Resolves $PROPERTY$.
	 */
	private static final Translator PROPERTIES_TRANSLATOR = reference -> {
		String replacement;
		String key = reference.substring(1, reference.length() - 1);
		// "$$" gives an empty key and is kept literally.
		if (key.isEmpty())
			replacement = reference;
		else {
			// The lookup goes through get(), so it uses the last published snapshot. Unlike the %
			// translator, a missing name is an error here.
			replacement = get(key);
			if (replacement == null)
				throw new ParseException("Can not find global property " + key, 0);
			if (log.isDebugEnabled())
				log.debug("Replaced global property: " + key + " -> " + replacement);
		}
		return replacement;
	};

	/**
	 * Resolves predefined property that defaults to %PROPERTY%.
	 */
	private static final Translator PERCENTAGE_PROPERTIES_TRANSLATOR = expr -> {
		String property = expr.substring(1, expr.length() - 1);
		// "%%" and unknown names are left unchanged.
		if (property.isEmpty())
			return expr;
		// The map is never null here, because resolvePropertyTags checks it before using this
		// translator.
		String replacement = percentageProperties.get(property);
		if (replacement == null)
			return expr;
		if (log.isDebugEnabled())
			log.debug("Replaced predefined property: " + property + " -> " + replacement);
		return replacement;
	};

}
