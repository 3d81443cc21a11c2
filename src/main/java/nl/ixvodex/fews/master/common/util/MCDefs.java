/*
 * Gathers process-wide constants and helpers: the running build's version read from the manifest
 * of the jar holding this class, comparison of version strings, the home directory, millisecond
 * lengths of time units, OS flags and schema locations. VERSION is computed once at class load,
 * and DEFAULT_VERSION has the form compareMCVersions accepts.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

public final class MCDefs {

    private MCDefs() {
    }

    /**
     * Returns null when the class has no code source or location, or when it was loaded from a
     * directory rather than an archive.
     */
    public static File getJarFile(Class<?> cls) {
        CodeSource source = cls.getProtectionDomain().getCodeSource();
        if (source == null) return null;
        URL url = source.getLocation();
        if (url == null) return null;
        String path = url.getFile();
        File res;
        try {
            res = new File(url.toURI());
        } catch (Exception e) {
            // If the location URL can't become a file URI, the raw path part of the URL is used
            // instead.
            res = new File(path);
        }
        if (res.isDirectory()) return null;
        return res.getAbsoluteFile();
    }

    /**
     * Any failure to open or read the archive yields null; once opened, the archive is closed in
     * finally.
     */
    private static Manifest getManifest(File jarFile) {
        try {
            JarFile jar = new JarFile(jarFile);
            try {
                Manifest theManifest = jar.getManifest();
                if (theManifest != null) return theManifest;
                return null;
            } finally {
                jar.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Produces "<Implementation-Version> (<Sources-Version>)", or DEFAULT_VERSION when there is no
     * jar or manifest; a text built from missing attributes contains unknown and does not match
     * the pattern compareMCVersions accepts.
     */
    public static String getVersion() {
        File jarFile = getJarFile(MCDefs.class);
        if (jarFile == null) return DEFAULT_VERSION;

        Manifest theManifest = getManifest(jarFile);
        if (theManifest == null) return DEFAULT_VERSION;

        String theSourcesVersion = theManifest.getMainAttributes().getValue("Sources-Version");
        if (theSourcesVersion == null) {
            theSourcesVersion = UNKNOWN;
        } else {
            // Keeps the text before the first M, S or colon, so "12345M" and "12345:12350" both
            // become "12345".
            theSourcesVersion = theSourcesVersion.split("[MS:]")[0];
        }

        String theImplementationVersion = theManifest.getMainAttributes().getValue("Implementation-Version");
        if (theImplementationVersion == null) {
            theImplementationVersion = "MasterController:" + UNKNOWN;
        }

        return theImplementationVersion + " (" + theSourcesVersion + ")";
    }


    /**
     * Both strings must match pattern, or IllegalStateException is thrown. The groups are compared
     * in order: four digits, two digits, then the build number. A group with more digits is higher;
     * groups of equal length are compared as strings.
     * "MasterController:0001.02 (12345)" against "MasterController:0001.01 (12345)" is positive.
     * The result is the length difference or the String.compareTo difference, not just -1, 0 or 1.
     */
    public static int compareMCVersions(String mcVersion1, String mcVersion2) {
        Matcher matcher1 = pattern.matcher(mcVersion1);
        Matcher matcher2 = pattern.matcher(mcVersion2);

        if (!matcher1.matches())
            throw new IllegalStateException(String.format("Invalid format mcVersion1 '%s'! Expected pattern '%s'", mcVersion1, pattern.pattern()));
        if (!matcher2.matches())
            throw new IllegalStateException(String.format("Invalid format mcVersion2 '%s'! Expected pattern '%s'", mcVersion2, pattern.pattern()));

        assert (matcher1.groupCount() == matcher2.groupCount());


        for (int i = 1; i < matcher1.groupCount() + 1; i++) {
            String group1 = matcher1.group(i);
            String group2 = matcher2.group(i);
            // Length decides first, so group "123456" outranks "99999" with result 1. Only
            // equal-length groups compare character by character. The optional lowercase prefix
            // and the letters after the build number lie outside every group and never affect the
            // result.
            int compareTo = group1.length() != group2.length() ? group1.length() - group2.length() : group1.compareTo(group2);
            if (compareTo != 0) {
                return compareTo;
            }
        }

        return 0;
    }

    /**
     * Returns the manifest's Database-Version attribute, or unknown when the jar, manifest or
     * attribute is absent.
     */
    public static String getDBVersionStringFromManifest() {
        File jarFile = getJarFile(MCDefs.class);
        if (jarFile == null) return UNKNOWN;
        Manifest manifest = MCDefs.getManifest(jarFile);
        if (manifest == null) return UNKNOWN;
        String dbVersion = manifest.getMainAttributes().getValue("Database-Version");
        if (dbVersion == null)  return UNKNOWN;
        return dbVersion;
    }

    /**
     * Checks the NFFS_HOME system property, then FEWSMC_HOME, then the working directory; these
     * are JVM system properties, not environment variables.
     */
    public static File getHomeDir() {
        if (System.getProperty("NFFS_HOME") != null) {
            return new File(System.getProperty("NFFS_HOME"));
        } else if (System.getProperty("FEWSMC_HOME") != null) {
            return new File(System.getProperty("FEWSMC_HOME"));
        } else {
            return new File(System.getProperty("user.dir"));
        }
    }

    /**
     * Initialised during class loading, before pattern and schemaUrl are assigned by later static
     * initialisers, so getVersion() must not use either of them.
     */
    public static final String VERSION = getVersion();

    private static final String DEFAULT_VERSION = "MasterController:0000.00 (00000)";
    private static final String UNKNOWN = "unknown";

    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    /**
     * DAY is 86,400,000 ms and WEEK 604,800,000 ms.
     */
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;

    public static final double RECORD_SIZE_KB  = 4.0;
    /**
     * The record size in megabytes: 4.0 / 1024.0 = 0.00390625.
     */
    public static final double RECORD_SIZE_MB = RECORD_SIZE_KB/1024.0;

    /**
     * Codes 0 to 4 map to fixed lengths; any other code yields 0 instead of an error.
     */
    public static long getTimeUnitInMillis(TimeUnitEnumStringType timeUnit) {
        switch (timeUnit.getType()) {
            case 0: // second
                return SECOND;
            case 1: // minute
                return MINUTE;
            case 2: // hour
                return HOUR;
            case 3: // day
                return DAY;
            case 4: // week
                return WEEK;
            default:
                return 0;
        }
    }

    /**
     * Upper bound per unit: a month counts as 31 days and a year as 366, the longest either can
     * be; unknown codes yield 0.
     */
    public static long getTimeUnitMaxMillis(CalendarTimeUnitEnumStringType timeUnit) {
        switch (timeUnit.getType()) {
            case 0: // second
                return SECOND;
            case 1: // minute
                return MINUTE;
            case 2: // hour
                return HOUR;
            case 3: // day
                return DAY;
            case 4: // week
                return WEEK;
            case 5: // month
                return 31L * DAY;
            case 6: // year
                return 366L * DAY;
            default:
                return 0;
        }
    }

    private static String schemaUrl = "http://schemas.vendor.example/schemas/version1.0/";

    /**
     * Returns the namespace and the schema's address separated by a space, the pair form used in
     * an xsi:schemaLocation attribute.
     */
    public static String getSchemaLocation(String schemaName) {
        return "http://www.vendor.example/ns " + schemaUrl +schemaName;
    }

    /**
     * Evaluated once at class load from the os.name prefix; both are false on other systems.
     */
    public static final boolean IS_MS_WINDOWS = System.getProperty("os.name").startsWith("Windows");
    public static final boolean IS_LINUX = System.getProperty("os.name").startsWith("Linux");

    /**
     * Used by DbSchemaVersionChecker as the componentId whose row in VersionManagement holds the
     * current schema version.
     */
    public static final String CURRENT_SCHEMA = "CURRENT_SCHEMA" ;

    private static Pattern pattern = Pattern.compile("MasterController:[a-z]*[_]?([0-9]{4})\\.([0-9]{2}) \\(([0-9]{5,})[A-Za-z]*\\)");
}
