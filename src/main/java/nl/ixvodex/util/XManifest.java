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
}
