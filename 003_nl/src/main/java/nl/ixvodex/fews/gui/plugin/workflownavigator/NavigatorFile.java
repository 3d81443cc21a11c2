/*
 * Wraps a ConfigFile with a navigator type so that it can be shown as a file node. Hashing uses
 * only the file name, and equality uses equalsIgnoreModificationTime; the type takes no part in
 * either.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

/**
 * Object representing a specific navigatable file.
 */
public class NavigatorFile {
    // The representing configFile
    private final ConfigFile configFile;

    // Navigatable type
    private final NavigatorObjectType fileType;

    private int cachedHashCode = 0;

    public NavigatorFile(ConfigFile configFile, NavigatorObjectType fileType) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        if (fileType == null) {
            throw new IllegalArgumentException("fileType == null");
        }
        this.configFile = configFile;
        this.fileType = fileType;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public NavigatorObjectType getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        // TODO
        // Somehow, we need the tofile string of the ConfigFile, i.e. without the .filter noise to generate
        // the string. Do we need a base class?
        return configFile.getName();
    }

    public Object getId() {
        return configFile.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing hash codes first rejects files with different names early. This calls hashCode
        // on any object before the type check.
        if (hashCode() != o.hashCode()) {
            return false;
        }
        if (!(o instanceof NavigatorFile)) {
            return false;
        }

        NavigatorFile other = ((NavigatorFile) o);
        if (!configFile.equalsIgnoreModificationTime(other.configFile)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from 0, so the result equals configFile.getName().hashCode(). A name
        // whose hash is 0 is never cached and is recomputed on each call.
        int h = cachedHashCode;
        if (h != 0) {
            return h;
        }

        h = 29 * h + configFile.getName().hashCode();
        cachedHashCode = h;
        return h;
    }
}
