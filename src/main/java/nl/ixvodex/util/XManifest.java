package nl.ixvodex.util;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The manifest of a jar file.
 */
public class XManifest {
    private final Manifest manifest;

    public XManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    public Attributes getMainAttributes() {
        return manifest.getMainAttributes();
    }

    /**
     * The numbers of the base builds a patch jar fits, from the Base-Build-Numbers attribute
     * (separated by commas or spaces); empty for a jar that is no patch.
     */
    public int[] getBaseBuildNumbers() {
        String value = getValue("Base-Build-Numbers");
        if (value == null || value.trim().isEmpty()) return new int[0];
        String[] parts = value.trim().split("[,\\s]+");
        int[] res = new int[parts.length];
        for (int i = 0; i < parts.length; i++) res[i] = Integer.parseInt(parts[i]);
        return res;
    }

    /**
     * The version of the database schema the build works with, from the Database-Version
     * attribute; null when the jar names none.
     */
    public String getDatabaseVersion() {
        return getValue("Database-Version");
    }

    public String getValue(String name) {
        Attributes attributes = manifest.getMainAttributes();
        return attributes == null ? null : attributes.getValue(name);
    }

    /**
     * The number before the first 'M', 'S' or ':' of the Sources-Version attribute ("1234M" gives
     * 1234); 0 when the attribute is missing or not a number.
     */
    public int getBuildNumber() {
        String sourcesVersion = getValue("Sources-Version");
        if (sourcesVersion == null) return 0;
        try {
            return Integer.parseInt(sourcesVersion.split("[MS:]")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // (used by explorer: FewsMenuBar, ConfigurationManagementGui about texts): Implementation-Version,
    // Sources-Version and the Build-Time attribute (yyyy-MM-dd HH:mm[:ss], or milliseconds) as a
    // date; the epoch when it is missing or unreadable
    public String getImplementationVersion() {
        return getValue("Implementation-Version");
    }

    public String getSourcesVersion() {
        return getValue("Sources-Version");
    }

    public java.util.Date getBuildTime() {
        String value = getValue("Build-Time");
        if (value == null) return new java.util.Date(0L);
        value = value.trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMdd-HHmm"}) {
            try {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(value);
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        try {
            return new java.util.Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            return new java.util.Date(0L);
        }
    }

    // (used by Patch): the Build-Type attribute (e.g. "development"), null when missing
    public String getBuildType() {
        return getValue("Build-Type");
    }

    // the shell's and the MC's "Boot from %s" log line: version and build number of the manifest
    @Override
    public String toString() {
        return getImplementationVersion() + " build " + getBuildNumber();
    }
}
