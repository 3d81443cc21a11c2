/*
 * Splits a config file name into a logical name, a version and a default flag, following the
 * naming rules of the configuration node it belongs to. The name gets the extension appended only
 * when the node's file type allows more than one extension.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

public class ConfigFileMetaData {
    private String mName;
    private boolean mDefault;
    private String mVersion ;

    /**
     * When the node's names contain a space, the first two parts are joined, so "Mod Grp 2.0
     * default" becomes ["Mod Grp", "2.0", "default"]. Two or three parts give a version, and a
     * third part must be "default". Any other count (one part, or more than three) gives version
     * "1.00" and default true.
     */
    public ConfigFileMetaData(File file, ConfigurationNode node) throws DataStoreException {
        String[] parts = TextUtils.split(FileUtils.getNameWithoutExt(file),' ');
        ConfigFileTypeSimpleType configFileType = node.getFileType();
        if(node.nameContainsSpace()) {
            if(parts.length < 2) throw new DataStoreException("Incorrect File Name. Name of the file should contain a space\n" + file);
            String first = parts[0];
             parts = Arrays.copyOfRange(parts, 1, parts.length);
            parts[0] = first+" " + parts[0];
        }
        boolean hasFixedExtension = ConfigManFileOperations.getValidFileExtensions(configFileType).length == 1;
        String extension = FileUtils.getFileExt(file);
        mName = !hasFixedExtension ?  parts[0] + '.' + extension : parts[0];
        if(parts.length == 2 || parts.length == 3) {
            if(parts.length == 3 && !parts[2].equalsIgnoreCase("default")) throw new DataStoreException("Incorrect File Name. Third part of the filename, if exists, should be \"default\"\n" + file);
            mVersion = parts[1];
            mDefault = parts.length == 3;
        } else {
            mVersion = "1.00";
            mDefault = true;
        }
    }

    public boolean isDefault() {
        return mDefault;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }
}
