/*
 * Holds one process-wide, static set of global properties read from a single properties file, and
 * reloads it when the file's modification time changes. init records the default and percentage
 * property maps and then loads. refresh rebuilds the whole set from file values, then environment
 * overrides, then defaults. It then resolves % references from the defaults and $ references from
 * the set itself. The getters read the last completed set, and resolvePropertyTags applies the
 * same $-then-% scheme to any text.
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
import java.util.Set;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class GlobalProperties {
    private static final Logger log = Logger.getLogger(GlobalProperties.class);

    /**
     * A null file means no file: refresh then loads only environment overrides and defaults.
     */
    private static File configFile = null;
    private static Properties properties = null;
    /**
     * Long.MIN_VALUE marks never loaded and forces the next refresh to read. A real lastModified
     * value, or 0 for no file, never equals it.
     */
    private static long lastModifiedTime = Long.MIN_VALUE;
    private static Map<String, String> defaultGlobalProperties = null;
    /**
     * These are the values for %key% tags in resolvePropertyTags. The map is null after dispose,
     * which turns that step off.
     */
    private static Map<String, String> percentageProperties = null;
    private static String envPrefix = null;
    private static boolean error = false;

    private GlobalProperties() {
    }

    /**
     * (for the forecasting shell) The global properties of a region home: the file's
     * properties with REGION_HOME, tempDir (temp/session), FEWSDIR, BIN_DIR, USER_HOME and
     * USER_NAME, and the FSS_ID, FSS_INDEX_AT_HOST, FSS_GROUP_ID and MC_ID of the shell.
     */
    public static void init(final File configFile, final File regionHomeDir, final nl.ixvodex.fews.common.mc.FssDescriptor fssDescriptor) throws Exception {
        assert regionHomeDir.isAbsolute();
        final Map<String, String> globalProperties = new HashMap<String, String>();
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "REGION_HOME", regionHomeDir.getPath());
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "tempDir", new File(regionHomeDir, "temp/session").getPath());
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "FEWSDIR", regionHomeDir.getPath());
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "BIN_DIR", nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getLoadedBinDir().getPath());
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "USER_HOME", System.getProperty("user.home"));
        nl.ixvodex.util.CollectionUtils.extend(globalProperties, "USER_NAME", System.getProperty("user.name"));
        if (fssDescriptor != null) {
            nl.ixvodex.util.CollectionUtils.extend(globalProperties, "FSS_ID", Long.toString(fssDescriptor.getId()));
            nl.ixvodex.util.CollectionUtils.extend(globalProperties, "FSS_INDEX_AT_HOST", Integer.toString(fssDescriptor.getIndexAtHost()));
            nl.ixvodex.util.CollectionUtils.extend(globalProperties, "FSS_GROUP_ID", fssDescriptor.getGroup().getId());
            nl.ixvodex.util.CollectionUtils.extend(globalProperties, "MC_ID", fssDescriptor.getGroup().getMc().getId());
        }
        final Map<String, String> predefinedProperties = new HashMap<String, String>();
        nl.ixvodex.util.CollectionUtils.extend(predefinedProperties, "REGION_HOME", regionHomeDir.getPath());
        nl.ixvodex.util.CollectionUtils.extend(predefinedProperties, "FEWSDIR", regionHomeDir.getPath());
        nl.ixvodex.util.CollectionUtils.extend(predefinedProperties, "APP_HOME", regionHomeDir.getPath());
        // The first map overrides same-named keys from the file at each load, while the second map
        // only serves tags such as %REGION_HOME% in resolvePropertyTags.
        GlobalProperties.init(configFile, globalProperties, predefinedProperties);
    }

    /**
     * True when the first key of the loaded file holds a NUL character, which means
     * the file is not in a readable encoding.
     */
    public static boolean isError() {
        return error;
    }

    /**
     * Without percentage properties.
     */
    public static void init(File configFile, Map<String, String> defaultGlobalProperties) throws IOException {
        init(configFile, defaultGlobalProperties, new HashMap<>());
    }

    public static void init(File configFile, Map<String, String> defaultGlobalProperties, Map<String, String> percentageProperties) throws IOException {
        // Both maps are copied, so later changes made by the caller have no effect.
        GlobalProperties.defaultGlobalProperties = new HashMap<>(defaultGlobalProperties);
        GlobalProperties.percentageProperties = new HashMap<>(percentageProperties);

        if (configFile != null && !configFile.exists())
            throw new NoSuchFileException("File " + configFile + " does not exist.");
        if (configFile != null && !configFile.canRead())
            throw new IOException("Cannot read file " + configFile + '.');

        // get creates an empty set when nothing has been loaded. If that happened while no file
        // was recorded, supplying a file now is refused, since earlier readers already saw empty
        // values.
        if (properties != null && GlobalProperties.configFile == null && configFile != null)
            throw new IllegalStateException("Global property read before loading properties file");

        GlobalProperties.configFile = configFile;
        // Resetting the time forces refresh to reload even when the file is unchanged.
        lastModifiedTime = Long.MIN_VALUE;
        refresh();
    }

    public static File getConfigFile() {
        return configFile;
    }

    /**
     * Environment variables whose name is the prefix followed by a property key override that
     * property at the next load (set before init); null: no overrides.
     */
    public static void setEnvPrefix(String prefix) {
        envPrefix = prefix;
    }

    public static void dispose() {
        // dispose keeps configFile, envPrefix and error. Until init runs again,
        // resolvePropertyTags skips % tags and refresh loads without defaults.
        properties = null;
        lastModifiedTime = Long.MIN_VALUE;
        defaultGlobalProperties = null;
        percentageProperties = null;
    }

    public static void refresh() throws IOException {
        // A null file gives 0, so after a first load without a file every later refresh returns at
        // once.
        long newLastModified = configFile == null ? 0 : configFile.lastModified();
        if (newLastModified == lastModifiedTime)
            return;
        // This is logged only on reloads, not on the first load.
        if (lastModifiedTime != Long.MIN_VALUE && log.isInfoEnabled())
            log.info("New global properties loaded\n" + configFile);

        // The set is built in a local object and published only at the end, so getters see the old
        // set until loading and resolving finish. An IOException leaves the old set in place.
        Properties properties = new Properties();
        if (configFile != null)
            try (InputStream inputStream = FileUtils.newInputStream(configFile)) {
                properties.load(inputStream);
                // a NUL character in the first key: the file is not in a readable encoding
                Iterator<Object> keys = properties.keySet().iterator();
                // error is updated only when a file is read; otherwise it keeps its previous
                // value.
                error = keys.hasNext() && ((String) keys.next()).indexOf(0) != -1;
                if (error) log.error("Config:Error: Invalid encoding detected " + configFile);
                for (Map.Entry<Object, Object> entry : properties.entrySet())
                    entry.setValue(((String) entry.getValue()).trim());
            }
        if (envPrefix != null) {
            // Environment variables PREFIX + key override the file's value of key.
            for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
                // For example, with prefix "FEWS_" the variable FEWS_tempDir=/x sets tempDir to
                // /x, while a variable named exactly FEWS_ is skipped.
                if (entry.getKey().startsWith(envPrefix) && entry.getKey().length() > envPrefix.length())
                    properties.setProperty(entry.getKey().substring(envPrefix.length()), entry.getValue().trim());
            }
        }
        if (defaultGlobalProperties != null) {
            Set<Map.Entry<String, String>> entries = defaultGlobalProperties.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Defaults are set last, so they win over both the file and the environment.
                properties.setProperty(entry.getKey(), entry.getValue().trim());
            }
        }

        // define two translators. one to resolve "obsolete" default global properties with % sign in them and
        // one to resolve "new" properties stored in properties with $sign in them

        // resolve obsolete default global properties
        Translator obsoleteDefaultPropertiesTranslator = text -> {
            // text is the whole tag including delimiters, and an unknown %key% is left unchanged
            // rather than failing.
            String key = text.substring(1, text.length() - 1);
            String res = defaultGlobalProperties.get(key);
            if (res == null)
                return text;
            return res;
        };

        // resolve properties stored in properties
        Translator globalPropertiesTranslator = text -> {
            String key = text.substring(1, text.length() - 1);
            // Lookups see the set while it is being processed, so a referenced entry may already
            // be resolved or may already have been removed after its own error.
            String res = properties.getProperty(key);
            if (res == null) {
                throw new ParseException("Cannot find referenced global property " + text, 0);
            }
            return res;
        };
        // Each value goes through the % pass (only when defaults exist) and then through repeated
        // $ passes. An entry whose value cannot be resolved is removed from the set with an error
        // logged, and the load still succeeds.
        Set<Map.Entry<Object, Object>> entries = properties.entrySet();
        for (Iterator<Map.Entry<Object, Object>> iterator = entries.iterator(); iterator
                .hasNext(); ) {
            Map.Entry<Object, Object> entry = iterator.next();
            String value = (String) entry.getValue();
            if (defaultGlobalProperties != null) {
                try {
                    value = TextUtils.replaceVariables(value, '%', '%', obsoleteDefaultPropertiesTranslator);
                } catch (ParseException e) {
                    log.error("Can not parse global property " + value + ':' + ExceptionUtils.getMessage(e)
                            + '\n' + configFile, e);
                    iterator.remove();
                    continue;
                }
            }
            try {
                int i = 0;
                for (; ; ) {
                    // The pass is repeated because a substituted value may itself hold $
                    // references. For example, with a=$b$, b=$c$ and c=1, a may become $c$ on one
                    // pass and 1 on the next.
                    String newValue = TextUtils.replaceVariables(value, '$', '$', globalPropertiesTranslator);
                    // The loop stops when replaceVariables returns the very same String instance,
                    // which is taken to mean no substitution happened.
                    if (newValue == value)
                        break;
                    value = newValue;
                    // After 101 passes that each changed the value, the entry is dropped; this is
                    // how a reference cycle such as a=$b$, b=$a$ ends.
                    if (i == 100)
                        throw new ParseException("Too many recursions", 0);
                    i++;
                }
            } catch (ParseException e) {
                log.error("Can not parse global property " + entry.getKey() + '=' + value + ':' + ExceptionUtils.getMessage(e)
                        + '\n' + configFile, e);
                iterator.remove();
                continue;
            }
            entry.setValue(value);
        }
        GlobalProperties.properties = properties;
        // The time is recorded only after a successful load, so a failed load is retried on the
        // next refresh.
        GlobalProperties.lastModifiedTime = newLastModified;
    }

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String defaultValue) {

        if (key == null)
            throw new IllegalArgumentException("key == null");
        // Reading before any load installs an empty set, which init later treats as a read made
        // too early.
        if (properties == null)
            properties = new Properties();
        String res = properties.getProperty(key);
        if (res == null)
            return defaultValue;
        return res;
    }

    public static File getFile(String key) {
        return getFile(key, null);
    }

    public static File getFile(String key, File defaultFile) {
        String path = get(key);
        if (path == null)
            return defaultFile;
        return new File(path);
    }

    public static int getInt(String key, int defaultValue) {
        String text = get(key);
        if (text == null)
            return defaultValue;
        try {
            // Text that is not an integer, such as "12a", logs an error and yields the default.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            log.error("Can not parse global property " + key + " with value " + text + " using default value "
                    + defaultValue + " instead");
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String text = get(key);
        if (text == null)
            return defaultValue;
        // Only "true" and "false" are accepted, in any case; values such as "yes" or "1" log an
        // error and give the default.
        if (text.equalsIgnoreCase("true"))
            return true;
        if (text.equalsIgnoreCase("false"))
            return false;
        log.error("Can not parse global property " + key + " with value " + text + " using default value "
                + defaultValue + " instead");
        return defaultValue;
    }

    public static long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public static Map<String, String> getDefaultGlobalProperties() {
        // The method always returns a fresh copy, so callers cannot change the stored defaults.
        if (defaultGlobalProperties == null)
            return new HashMap<>(0);
        return new HashMap<>(defaultGlobalProperties);
    }

    public static String resolvePropertyTags(String text) throws ParseException {
        // first resolve the global properties
        if (text.indexOf('$') != -1) {
            if (log.isDebugEnabled())
                log.debug("Processing variables in config file " + configFile);
            text = TextUtils.replaceVariables(text, '$', '$', PROPERTIES_TRANSLATOR);
        }
        // then resolve obsolete legacy properties. note that text sent to replaceVariables is the output of replacing properties from above
        // that means tricky reference loops are possible
        if (percentageProperties != null && text.indexOf('%') != -1)
            text = TextUtils.replaceVariables(text, '%', '%', PERCENTAGE_PROPERTIES_TRANSLATOR);
        return text;
    }

    private static final Translator PROPERTIES_TRANSLATOR = text -> {
        String key = text.substring(1, text.length() - 1);
        // "$$" has an empty key and is returned unchanged, not turned into a single $.
        if (key.isEmpty())
            return text;
        // The lookup goes through get, so calling this before any load installs an empty set.
        String res = GlobalProperties.get(key);
        if (res == null)
            throw new ParseException("Can not find global property " + key, 0);
        if (log.isDebugEnabled())
            log.debug("Replaced global property: " + key + " -> " + res);
        return res;
    };

    private static final Translator PERCENTAGE_PROPERTIES_TRANSLATOR = text -> {
        String key = text.substring(1, text.length() - 1);
        if (key.isEmpty())
            return text;

        // Unlike $ tags, an unknown % tag is not an error.
        String res = percentageProperties.get(key);
        if (res == null)
            return text;
        if (log.isDebugEnabled())
            log.debug("Replaced predefined property: " + key + " -> " + res);
        return res;
    };

}
