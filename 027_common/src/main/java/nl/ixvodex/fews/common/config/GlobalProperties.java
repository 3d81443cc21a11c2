package nl.ixvodex.fews.common.config;

import com.azure.core.credential.AccessToken;
import com.azure.identity.DefaultAzureCredential;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretClient;
import com.azure.security.keyvault.secrets.SecretClientBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnitTestThreadGroup;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for Global Properties that are loaded
 * in a HashMap when the system starts up.
 * Access is public, but should never be changed.
 */
public final class GlobalProperties {
    static final UnmodifiableList<Class<?>> DEPENDENCIES = Clasz.classes.clasz()
            .list(new Class[]{SecretClientBuilder.class, AccessToken.class});
    private static final Logger log = LogManager.getLogger();
    private static File configFile = null;
    private static Properties properties = null;
    private static long lastModifiedTime = Long.MIN_VALUE;
    private static Map<String, String> defaultGlobalProperties = null;
    private static boolean error = false;
    private static String envPrefix = "FEWS_";
    private static SecretClient secretClient = null;

    private GlobalProperties() {
    }

    public static void setEnvPrefix(String envPrefix) {
        GlobalProperties.envPrefix = envPrefix;
    }

    /**
     * Builds the predefined properties for this region and process. A null descriptor yields
     * "none", or "0" for FSS_INDEX_AT_HOST.
     */
    public static void init(File configFile, File regionHome, McDescriptor mcDescriptor, FssDescriptor fssDescriptor)
            throws Exception {
        assert regionHome.isAbsolute();
        Map<String, String> map = new HashMap<>();
        CollectionUtils.extend(map, "REGION_HOME", regionHome.getPath());
        CollectionUtils.extend(map, "tempDir", new File(regionHome, "temp/session").getPath());
        CollectionUtils.extend(map, "FEWSDIR", regionHome.getPath());
        CollectionUtils.extend(map, "BIN_DIR", BaseBuildUtils.getLoadedBinDir().getPath());

        CollectionUtils.extend(map, "USER_HOME", System.getProperty("user.home"));
        CollectionUtils.extend(map, "USER_NAME", SystemUtils.getUserName());
        CollectionUtils.extend(map, "HOST_NAME", SystemUtils.getHostName());
        CollectionUtils.extend(map, "FSS_ID", fssDescriptor == null ? "none" : Long.toString(fssDescriptor.getId()));
        CollectionUtils.extend(map, "FSS_INDEX_AT_HOST",
                fssDescriptor == null ? "0" : Integer.toString(fssDescriptor.getIndexAtHost()));
        CollectionUtils.extend(map, "FSS_GROUP_ID", fssDescriptor == null ? "none" : fssDescriptor.getGroup().getId());
        CollectionUtils.extend(map, "MC_ID", mcDescriptor == null ? "none" : mcDescriptor.getId());
        CollectionUtils.extend(map, "MC_NAME", mcDescriptor == null ? "none" : mcDescriptor.getName());
        init(configFile, map);
    }

    /**
     * Initialize GlobalProperties for this Region.
     * Retrieve location of configuration file from configFile
     *
     * @param configFile properties file: can be null
     * @throws java.io.IOException if file can not be accessed
     */
    public static void init(File configFile, Map<String, String> defaultsHash) throws IOException {
        // The defaults are copied, so later changes to the caller's map do not reach the lookups.
        defaultGlobalProperties = new HashMap<>(defaultsHash);
        if (configFile != null && !configFile.exists())
            throw new NoSuchFileException("File " + configFile + " does not exist.");
        if (configFile != null && !configFile.canRead())
            throw new IOException("Cannot read file " + configFile + ".");
        // get() creates an empty property set when none exists, so reading a property before init
        // leaves properties non-null with no config file. Outside unit tests that order is
        // rejected.
        if (properties != null && GlobalProperties.configFile == null) {
            // check if we run a unit test and if property loading is done in the proper way
            boolean test = SystemUtils.isUnitTestRunning();
            //noinspection RedundantCast
            if (!test && !(((Object) Thread.currentThread().getThreadGroup()) instanceof UnitTestThreadGroup))
                throw new IllegalStateException("Global property read before loading properties file");
        }

        GlobalProperties.configFile = configFile;
        // constant time -> will force read of configfile
        lastModifiedTime = Long.MIN_VALUE;
        // Long.MIN_VALUE never equals a real timestamp, so this refresh always reloads.
        refresh();
    }

    public static File getConfigFile() {
        return configFile;
    }

    /**
     * Reset memory
     */
    public static void dispose() {
        properties = null;
        lastModifiedTime = Long.MIN_VALUE;
        defaultGlobalProperties = null;
    }

    /**
     * Re-initialize GlobalProperties for this Region
     * Retrieve location of configuration file from configFile
     *
     * @throws java.io.IOException if file can not be accessed
     */
    public static void refresh() throws IOException {
        // With no config file the stamp is 0. A second refresh then returns early until init
        // resets the stamp.
        long lastModifiedTime = configFile == null ? 0L : configFile.lastModified();

        if (lastModifiedTime == GlobalProperties.lastModifiedTime)
            return;

        // Give information if this is not the first initiation
        if (GlobalProperties.lastModifiedTime != Long.MIN_VALUE)
            log.info("New global properties loaded\n%s", configFile);

        // A new Properties object is built on every reload, so no keys survive from an earlier
        // load.
        properties = new Properties();
        error = false;
        // first read all properties from file
        if (configFile != null) {
            try (LineReader reader = FileUtils.newLineReader(configFile, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }

            // check the first key for invalid content
            Iterator<Object> keys = properties.keySet().iterator();
            // Only the first key is checked. A NUL character there sets the error flag, but
            // loading continues and isError reports it.
            if (keys.hasNext() && ((String) keys.next()).indexOf(0) != -1) {
                error = true;
                log.error("Config:Error: Invalid encoding detected %s", configFile);
            }

            // remove trailing spaces
            for (Map.Entry<Object, Object> entry : properties.entrySet())
                entry.setValue(((String) entry.getValue()).trim());

            // tempDir is always overwritten by the defaults below, so a value in the file has no
            // effect.
            if (properties.getProperty("tempDir") != null)
                log.warn("Config.Warn." +
                        " tempDir property is always automatically set to " +
                        "$REGION_HOME$/temp/session since 2018.01");
        }

        // then read the set of default properties, so if they appear in the file they will be ignored
        if (defaultGlobalProperties != null)
            for (Map.Entry<String, String> entry : defaultGlobalProperties.entrySet())
                properties.setProperty(entry.getKey(), entry.getValue().trim());

        // resolve inner brackets
        nextProperty:
        for (Iterator<Map.Entry<Object, Object>> i = properties.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Object, Object> e = i.next();
            // Some trouble may arise if global properties contains other global properties.
            // Perform the replacemend process while something is replaced.
            String value = (String) e.getValue();
            try {
                // Each pass first resolves %NAME% tokens (environment, defaults, secrets) and then
                // $NAME$ tokens (other properties). Passes repeat until a pass changes nothing,
                // because a substituted value may itself contain tokens.
                for (int n = 0; ; ++n) {
                    String newValue;
                    try {
                        // do replacements
                        newValue = TextUtils.replaceVariables(value, '%', '%', ENV_AND_OBSOLETE_DEFAULT_PROPERTY_TRANSLATOR);
                    } catch (ParseException ex) {
                        // remove this one global property
                        log.error("Can not parse global property %s:%s\n%s", value, ex, configFile);
                        // A property that cannot be parsed is dropped rather than kept
                        // half-resolved. Lookups of it then fall back to the caller's default.
                        i.remove();
                        continue nextProperty;
                    }
                    newValue = TextUtils.replaceVariables(newValue, '$', '$', PROPERTIES_TRANSLATOR);

                    // check if something was replaced in this pass
                    if (ObjectUtils.same(newValue, value)) {
                        // no more replacements -> go to next global property
                        break;
                    }
                    value = newValue;

                    // bound maximal number of loops
                    if (n == 100)
                        throw new ParseException("Too many recursions", 0);
                }
            } catch (ParseException ex) {
                // remove this one global property
                log.error("Can not parse global property %s=%s:%s\n%s", e.getKey(), value, ex, configFile);
                i.remove();
                continue;
            }

            // Values that other properties resolved earlier may still hold tokens. Those tokens
            // keep being substituted in later passes of the dependent entries.
            e.setValue(value);
        }

        // The stamp is stored only after loading and resolving finish. If an exception escapes,
        // the next refresh tries again.
        GlobalProperties.lastModifiedTime = lastModifiedTime;
    }


    /**
     * Set the value of a String property.
     * Generally, GlobalProperties will be immutable during runtime of the application,
     * this method is included to facilitate overrides in data access and unit tests.
     *
     * @param propName       name of property
     * @param propertyMap    new value of the property
     */
    public static void overruleGlobalPropertyForDACAndUnitTest(String propName, String propertyMap) {
        CollectionUtils.replace(properties, propName, propertyMap);    // allow overwrites
    }

    /**
     * Get value of a property.
     *
     * @param name property name
     * @return value
     */
    public static String get(String name) {
        return get(name, null);
    }

    /**
     * Get value of a property.
     *
     * @param name         property name
     * @param defaultValue default value is returned when property is not found
     * @return value
     */
    public static String get(String name, String defaultValue) {
        Arguments.require.notNull(name);
        // Lazy creation lets callers read before init and get only the default value back.
        if (properties == null)
            properties = new Properties();
        String value = properties.getProperty(name);
        if (value == null)
            value = defaultValue;
        return value;
    }

    public static File getFile(String name) {
        return getFile(name, null);
    }

    public static File getFile(String name, File defaultValue) {
        String dirName = get(name);
        return dirName == null ? defaultValue : new File(dirName);
    }

    public static int getInt(String name, int defaultValue) {
        final String propertyString = GlobalProperties.get(name);
        if (propertyString == null)
            return defaultValue;
        try {
            return Integer.parseInt(propertyString);
        } catch (NumberFormatException e) {
            log.error("Can not parse global property " + name + " with value " + propertyString
                    + " using default value " + defaultValue + " instead");
            return defaultValue;
        }
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        final String propertyString = GlobalProperties.get(name);
        if (propertyString == null)
            return defaultValue;
        else if (propertyString.equalsIgnoreCase("true"))
            return true;
        else if (propertyString.equalsIgnoreCase("false"))
            return false;
        log.error("Can not parse global property " + name + " with value " + propertyString
                + " using default value " + defaultValue + " instead");
        return defaultValue;
    }

    public static long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public static Map<String, String> getDefaultGlobalProperties() {
        return defaultGlobalProperties == null ? new HashMap<>(0) : new HashMap<>(defaultGlobalProperties);
    }

    /**
     * Resolves $NAME$ first and %NAME% second in a single pass, which is the reverse of the order
     * refresh uses. Unknown $ names throw ParseException.
     */
    public static String resolvePropertyTags(String text) throws ParseException {
        if (text.indexOf('$') != -1) {
            log.debug("Processing variables in config file %s", configFile);
            text = TextUtils.replaceVariables(text, '$', '$', PROPERTIES_TRANSLATOR);
        }
        if (text.indexOf('%') != -1) {
            text = TextUtils.replaceVariables(text, '%', '%', ENV_AND_OBSOLETE_DEFAULT_PROPERTY_TRANSLATOR);
        }
        return text;
    }


    /**
     * Builds the client on first use and caches it until the process ends; dispose does not clear
     * it.
     */
    private static SecretClient getSecretClient() {
        final SecretClient secretClient = GlobalProperties.secretClient;
        if (secretClient != null)
            return secretClient;

        // With the default prefix the variable read is FEWS_AZURE_KEY_VAULT_NAME.
        final String vaultName = SystemUtils.getenv("%sAZURE_KEY_VAULT_NAME".formatted(envPrefix));
        if (vaultName == null)
            throw new IllegalStateException("%sAZURE_KEY_VAULT_NAME environment variable is missing"
                    .formatted(envPrefix));

        final String clientId = SystemUtils.getenv("%sAZURE_KEY_VAULT_CLIENT_ID".formatted(envPrefix));

        final DefaultAzureCredential credential;
        // Without a client id the default credential chain is used. With one, that managed
        // identity is selected.
        if (clientId == null)
            credential = new DefaultAzureCredentialBuilder().build();
        else
            credential = new DefaultAzureCredentialBuilder()
                            .managedIdentityClientId(clientId)
                            .build();

        final SecretClient result = new SecretClientBuilder()
                .vaultUrl("https://%s.vault.azure.net".formatted(vaultName))
                .credential(credential)
                .buildClient();
        GlobalProperties.secretClient = result;
        return result;
    }

    /**
     * The token arrives with its $ delimiters. "$$" is returned unchanged, and an undefined name
     * throws ParseException.
     */
    private static final Translator PROPERTIES_TRANSLATOR = s -> {
        // cut off $-tokens if needed
        s = s.substring(1, s.length() - 1);

        // Check if it is not empty
        if (s.isEmpty())
            return '$' + s + '$';

        // get property
        String value = get(s);

        // check if defined, if not throw exception
        if (value == null)
            throw new ParseException("Can not find global property " + s, 0);

        log.debug("Replaced global property: %s -> %s", s, value);
        // return the value
        return value;
    };
    /**
     * The token arrives with its % delimiters. Lookup order: environment variable, predefined
     * default, SECRET(name) from the key vault. Anything else is returned unchanged.
     */
    private static final Translator ENV_AND_OBSOLETE_DEFAULT_PROPERTY_TRANSLATOR = s -> {
        // cut off %-tokens
        s = s.substring(1, s.length() - 1);

        // Check if it is not empty
        if (s.isEmpty())
            return '%' + s + '%';

        // Check if a environment variable is defined with the given name
        String var = SystemUtils.getenv(s);
        if (var != null) {
            log.debug("Replaced with environment variable: " + s + " -> " + var);
            return var;
        }

        // get default property
        Map<String, String> defaults = defaultGlobalProperties;
        var = defaults == null ? null : defaults.get(s);
        if (var != null) {
            //noinspection StringEquality
            if (!TextUtils.equals(s, "REGION_HOME"))
                log.warn("Please use $ instead of %% to reference (predefined) global properties: %s -> %s", s, var);
            return var;
        }

        if (s.startsWith("SECRET(") && s.endsWith(")")) {
            final String secretName = s.substring("SECRET(".length(), s.length() - 1);
            try {
                // Failures are rethrown unchecked. They are not caught by the ParseException
                // handlers in refresh, so they abort the whole reload.
                return getSecretClient().getSecret(secretName).getValue();
            } catch (Exception e) {
                throw new RuntimeException("Failed to retrieve secret %s%n%s"
                        .formatted(secretName, e.getMessage()), e);
            }
        }

        // if still nothing found, it may just be "normal" usage of % -> assume value
        return '%' + s + '%';
    };

    public static boolean isError() {
        return error;
    }
}
