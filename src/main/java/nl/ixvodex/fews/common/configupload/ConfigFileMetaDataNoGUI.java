/*
 * Parses a configuration file name into a config name, a version string and a default flag, using
 * the file's group to decide how to split it. The name without extension is split on spaces. When
 * the group's config type contains a space, the first two pieces are joined back together. The
 * remaining pieces are read as name, optional version and optional "default" tag, and bad layouts
 * are rejected with an exception. The values are fixed at construction and exposed through
 * getters.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.jetbrains.annotations.NotNull;

public final class ConfigFileMetaDataNoGUI {
    private final String name;
    private final boolean defaultVersion;
    private final String version;

    public ConfigFileMetaDataNoGUI(File file, ConfigGroup configGroup) throws Exception {
        String fileName = FileUtils.getNameWithoutExt(file);
        String[] parts = TextUtils.split(fileName, ' ');

        ConfigFileTypeSimpleType configFileType = configGroup.getFileType();
        // For pieces {Cold, State, 2.0}, the first piece is removed and then prefixed onto the
        // next one, giving {Cold State, 2.0}. If only one piece existed, the name lacked the
        // required space and construction fails.
        if (configGroup.configTypeContainsSpace()) {
            String configTypeWithSpace = parts[0];
            parts = Arrays.copyOfRange(parts, 1, parts.length);
            if (parts.length == 0) {
                if (configGroup.getTableName().equals("ColdStates"))
                    throw new Exception("Missing space and cold state group in file " + file + ".");
                else
                    throw new Exception("Expected file " + file + " should contain a space in the filename.");
            }
            parts[0] = configTypeWithSpace + " " + parts[0];
        }
        // When the file type allows exactly one extension, the extension carries no information
        // and is left out of the name. Otherwise it is appended, e.g. "Grid" becomes "Grid.png".
        boolean singleExtension = ConfigManFileOperationsNoGUI.getValidFileExtensions(configFileType).length == 1;

        String ext = FileUtils.getFileExt(file);
        // Web resources always keep their extension and are prefixed with their path below the
        // WebResourceFiles directory.
        if(configGroup.getGroupName().equals("WebResources")){
            this.name = getNameIncludingSubDirs(file, parts, ext);
        }else {
            this.name = singleExtension ? parts[0] : parts[0] + "." + ext;
        }

        // By this point the pieces are name, version and tag. For example {A, 1.00, default} is
        // valid, {A, 1.00, x} fails, and four or more pieces fail.
        if (parts.length > 3)
            throw new Exception("Invalid file name, spaces are only allowed to separate the version number and default tag\n" + file);
        if (parts.length == 3 && !parts[2].equalsIgnoreCase("default"))
            throw new Exception("Incorrect File Name. Third part of the filename, if exists, should be \"default\"\n" + file);

        // A bare name such as {A} gets version "1.00" and is treated as the default version. {A,
        // 2.0} gives version "2.0" and is not the default.
        if (parts.length == 1) {        //if no space provided
            this.version = "1.00";
            this.defaultVersion = true;
        } else {
            this.version = parts[1];
            this.defaultVersion = parts.length == 3;
        }
    }

    @NotNull
    private static String getNameIncludingSubDirs(File file, String[] parts, String ext) {
        String subDirPath = ConfigFileImportCandidateNoGUI.getRelativePathFromDir(file, "WebResourceFiles");
        String name = parts[0] + "." + ext;
        // A null relative path means the file sits directly in the directory, so only the bare
        // name is returned.
        return subDirPath == null ? name : subDirPath + "/" + name;
    }

    //------------------Getters-------------------------
    public boolean isDefault() {
        return defaultVersion;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
