/*
 * Orders config files by name alone, case-sensitive, and rejects any argument that is not a
 * ConfigFile; version and storage are ignored, so files with the same name compare as 0.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.util.Comparator;

public class ConfigFileNameComparator implements Comparator {

    public int compare(final Object o1, final Object o2) {
        if (!(o1 instanceof ConfigFile)) {
            throw new IllegalArgumentException("Attempt to compare non-ConfigFile object " + o1);
        }
        if (!(o2 instanceof ConfigFile)) {
            throw new IllegalArgumentException("Attempt to compare non-ConfigFile object " + o2);
        }
        final ConfigFile file0 = (ConfigFile) o1;
        final ConfigFile file1 = (ConfigFile) o2;
        return file0.getName().compareTo(file1.getName());
    }

}
