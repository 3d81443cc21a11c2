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

    // S1 (Patch): the Build-Type attribute (e.g. "development"), null when missing
    public String getBuildType() {
        return getValue("Build-Type");
    }
}
