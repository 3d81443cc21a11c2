/*
 * Turns a configuration file's name into a config name, a version and a default flag, using the
 * file's config group to decide whether the name itself contains a space and whether the extension
 * stays part of the name. The name without extension is split on spaces: the first part is the
 * name, an optional second part is the version and an optional third part must read "default". For
 * an XML group, "Grid 1.02 default.xml" gives name "Grid", version "1.02" and default true, "Grid
 * 1.02.xml" gives default false, and "Grid.xml" gives version "1.00" and default true.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.util.Arrays;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

public class ConfigFileMetaDataNoGUI {
	private final String name;
	private final boolean defaultVersion;
	private final String version;

	public ConfigFileMetaDataNoGUI(final File configurationFile, final ConfigGroup configGroup) throws Exception {
		String[] nameParts = TextUtils.split(FileUtils.getNameWithoutExt(configurationFile), ' ');
		final ConfigFileTypeSimpleType fileType = configGroup.getFileType();
		// The group's type name holds a space, so the first two parts are joined back into one
		// name part; for example parts ["A", "B", "2"] become ["A B", "2"], and a name with no
		// space at all is rejected.
		if (configGroup.configTypeContainsSpace()) {
			final String startOfName = nameParts[0];
			nameParts = Arrays.copyOfRange(nameParts, 1, nameParts.length);
			if (nameParts.length == 0) {
				if (configGroup.getTableName().equals("ColdStates")) {
					throw new Exception("Missing space and cold state group in file " + configurationFile + ".");
				} else {
					throw new Exception("Expected file " + configurationFile + " should contain a space in the filename.");
				}
			} else
				nameParts[0] = startOfName + " " + nameParts[0];
		}
		// With exactly one valid extension the name drops it; otherwise it is kept, so that for
		// example "index.html" and "index.css" in an HTML group stay distinct names.
		final boolean oneExtensionType = ConfigManFileOperationsNoGUI.getValidFileExtensions(fileType).length == 1;
		final String extension = FileUtils.getFileExt(configurationFile);
		name = oneExtensionType ? nameParts[0] : nameParts[0] + "." + extension;

		if (nameParts.length > 3)
			throw new Exception("Invalid file name, spaces are only allowed to separate the version number and default tag\n"
					+ configurationFile);
		else if (nameParts.length == 3 && !nameParts[2].equalsIgnoreCase("default"))
			throw new Exception("Incorrect File Name. Third part of the filename, if exists, should be \"default\"\n" + configurationFile);

		// A bare name with no version part counts as default version "1.00"; otherwise the file is
		// default only when the third part is present.
		if (nameParts.length == 1) {
			defaultVersion = true;
			version = "1.00";
		} else {
			version = nameParts[1];
			defaultVersion = nameParts.length == 3;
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

}
