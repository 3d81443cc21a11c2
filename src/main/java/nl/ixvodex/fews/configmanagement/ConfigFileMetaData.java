/*
 * Splits a config file name, without its extension, at spaces into a name, a version and a default
 * flag. One constructor takes its rules from a ConfigurationNode and the other from a ConfigGroup;
 * both apply the same steps. When the type name itself contains a space, the first two parts are
 * joined back together before the rest is read.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

/**
 * ConfigFileMetaData contains information from the file name
 * These are: name, version and default
 */

public final class ConfigFileMetaData {

    public ConfigFileMetaData(File file, ConfigurationNode node) throws Exception {
        // A stem of "Grids 2.00 default" splits into the parts [Grids, 2.00, default].
        String[] parts = TextUtils.split(FileUtils.getNameWithoutExt(file), ' ');
        ConfigFileTypeSimpleType fileType = node.getFileType();
        if (node.nameContainsSpace()) {
            // e.g. cold states files contain a space in the file name
            String configType = parts[0];
            // For a stem "State Group 1.00" the parts [State, Group, 1.00] become [State Group,
            // 1.00]. A stem with no space leaves nothing after the first part and is rejected.
            parts = Arrays.copyOfRange(parts, 1, parts.length);
            if (parts.length == 0) {
                if (node.getTableName().equals("ColdStates"))
                    throw new Exception("Missing space and cold state group in file " + file + ".");
                else
                    throw new Exception("Expected file " + file + " should contain a space in the filename.");
            }
            parts[0] = configType + " " + parts[0];
        }
        String extension = "";
        // The extension becomes part of the name only when the file type allows more than one
        // extension, so that names with different extensions stay distinct.
        boolean multipleExtensionsAreValid = ConfigManFileOperations.getValidFileExtensions(fileType).length != 1;
        if (multipleExtensionsAreValid) {
            extension = FileUtils.getFileExt(file);
        }
        name = multipleExtensionsAreValid ? parts[0] + "." + extension : parts[0];

        // A name part followed by more than a version and a default tag is rejected.
        if (parts.length > 3) {
            throw new Exception("Invalid file name, spaces are only allowed to separate the version number and default tag\n" + file);
        } else if (parts.length == 3 && !parts[2].equalsIgnoreCase("default")) {
            throw new Exception("Incorrect File Name. Third part of the filename, if exists, should be \"default\"\n" + file);
        } else if (parts.length == 1) {
            // A name with no version part gets version "1.00" and is treated as the default.
            version = "1.00";
            defaultVersion = true; //no version in file name, therefore it must be a default file
        } else {
            version = parts[1];
            // Two parts give a version that is not the default; three parts, with the third being
            // the default tag, give the default.
            defaultVersion = parts.length == 3;
        }
    }

    /**
     * Same parsing as the node constructor, with the file type, the space rule and the table name
     * taken from the group.
     */
    public ConfigFileMetaData(File file, ConfigGroup group) throws Exception {
        String[] parts = TextUtils.split(FileUtils.getNameWithoutExt(file), ' ');
        ConfigFileTypeSimpleType fileType = group.getFileType();
        if (group.configTypeContainsSpace()) {
            // e.g. cold states files contain a space in the file name
            String configType = parts[0];
            parts = Arrays.copyOfRange(parts, 1, parts.length);
            if (parts.length == 0) {
                if (group.getTableName().equals("ColdStates"))
                    throw new Exception("Missing space and cold state group in file " + file + ".");
                else
                    throw new Exception("Expected file " + file + " should contain a space in the filename.");
            }
            // As in the node constructor, [State, Group, 1.00] becomes [State Group, 1.00].
            parts[0] = configType + " " + parts[0];
        }
        String extension = "";
        boolean multipleExtensionsAreValid = ConfigManFileOperations.getValidFileExtensions(fileType).length != 1;
        if (multipleExtensionsAreValid) {
            extension = FileUtils.getFileExt(file);
        }
        name = multipleExtensionsAreValid ? parts[0] + "." + extension : parts[0];
        if (parts.length > 3) {
            throw new Exception("Invalid file name, spaces are only allowed to separate the version number and default tag\n" + file);
        } else if (parts.length == 3 && !parts[2].equalsIgnoreCase("default")) {
            throw new Exception("Incorrect File Name. Third part of the filename, if exists, should be \"default\"\n" + file);
        } else if (parts.length == 1) {
            version = "1.00";
            defaultVersion = true; //no version in file name, therefore it must be a default file
        } else {
            // Here too, two parts give a non-default version and three parts a default one.
            version = parts[1];
            defaultVersion = parts.length == 3;
        }
    }


    public boolean isDefault() {
        return defaultVersion;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    private final String name;
    private final boolean defaultVersion;
    private final String version;

}
