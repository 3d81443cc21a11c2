/*
 * Wraps a config file together with the navigator type it plays, such as a module parameter file,
 * and uses the file's name as its id and display text. Equality compares the config files while
 * ignoring modification time, with a name-based hash code computed once and cached.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;

public class NavigatorFile {
    private final ConfigFile configFile;
    private final NavigatorObjectType fileType;
    /**
     * Zero means not computed yet; a name whose hash is zero is recomputed on every call.
     */
    private transient int cachedHashCode = 0;


    public NavigatorFile(ConfigFile configFile, NavigatorObjectType fileType) {
        if ( configFile == null )
            throw new IllegalArgumentException("configFile == null");
        if ( fileType == null )
            throw new IllegalArgumentException("fileType == null");

        this.configFile = configFile;
        this.fileType = fileType;
    }


    public ConfigFile getConfigFile() {
        return configFile;
    }


    public NavigatorObjectType getFileType() {
        return fileType;
    }


    public String toString() {
        return configFile.getName();
    }


    public Object getId() {
        return  configFile.getName();
    }


    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

        // Comparing hash codes first rejects most unequal files without the fuller config file
        // comparison.
        if (hashCode() != o.hashCode())
            return false;

        if (! (o instanceof NavigatorFile))
            return false;

        final NavigatorFile navigFile = (NavigatorFile)o;

        // The file type is not compared, so the same file tagged with two different types counts
        // as equal.
        if ( ! configFile.equalsIgnoreModificationTime(navigFile.configFile))
            return false;

        return true;
    }


    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0)
            return h;

        // With h still zero this is just the name's hash; for a name "a" it gives 29*0 + 97 = 97.
        h = 29*h + configFile.getName().hashCode();
        cachedHashCode = h;

        return h;
    }

}
