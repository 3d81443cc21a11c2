/*
 * Maps the config files selected by a what-if template's config-file value type to the names users
 * see, and back again. getConfigFileMap lists the files for the type's config type and pattern and
 * keys each file by its displayed name. That name drops a " Default" marker and, when the type
 * hides its pattern, the pattern's literal text. convertToConfigFileName reverses the lookup,
 * getDefaultConfigFileName picks the displayed default, and an instance pairs a file with its
 * value type and prints as the displayed name.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class WhatIfTemplateConfigFile {

    public static final Clasz<WhatIfTemplateConfigFile> clasz = Clasz.get(WhatIfTemplateConfigFile.class);
    private static final Logger log = LogManager.getLogger();
    private final ConfigFile file;
    private final WhatIfTemplateConfigFileType configFileType;

    private WhatIfTemplateConfigFile(ConfigFile file, WhatIfTemplateConfigFileType configFileType) {
        Arguments.require.notNull(file);

        this.file = file;
        this.configFileType = configFileType;
    }

    @Override public String toString() {
        String nameWithoutExt = FileUtils.getNameWithoutExt(this.file.getOriginalFileName());
        return getDisplayedConfigFileName(nameWithoutExt, this.configFileType);
    }

    /**
     * Unlike the displayed names used as map keys, this does not strip " Default". Example: with
     * pattern "Rain*" hidden, "RainNorth" becomes "North".
     */
    public static String convertToDisplayedConfigFileName(String configFileName, WhatIfTemplateConfigFileType configFileType) {
        if (!configFileType.isHidePattern()) {
            return configFileName;
        }
        String patternWithoutWildCards = TextUtils.removeCharacters(configFileType.getPattern(), new char[]{'*', '?'});
        return TextUtils.replaceAll(configFileName, patternWithoutWildCards, "");
    }

    /**
     * Looks up the displayed name in the map and returns that file's name without extension or "
     * Default". Example: with pattern "Rain*" hidden, the file "RainNorth Default.xml" is keyed as
     * "North", so "North" turns back into "RainNorth".
     */
    public static String convertToConfigFileName(String displayedConfigFileName, WhatIfTemplateConfigFileType configFileType, ActiveConfigFiles configFiles) {
        if (!configFileType.isHidePattern()) {
            return displayedConfigFileName;
        }
        Map<String, WhatIfTemplateConfigFile> configFileMap = getConfigFileMap(configFiles, configFileType);
        WhatIfTemplateConfigFile whatIfTemplateConfigFile = configFileMap.get(displayedConfigFileName);
        String configFileName = FileUtils.getNameWithoutExt(whatIfTemplateConfigFile.file.getOriginalFileName());

        return getNameWithoutSuffixDefault(configFileName);
    }

    /**
     * Returns "" if no default is configured or if no file matches it. Because map keys are
     * displayed names, the default is tried as given first and then, for a hidden pattern, with
     * the pattern text removed. Example: default "RainNorth" under hidden "Rain*" is not a key,
     * but "North" is.
     */
    public static String getDefaultConfigFileName(ActiveConfigFiles configFiles, WhatIfTemplateConfigFileType configFileType) {
        if (configFileType.getDefaultName() == null) {
            return "";
        }

        String configFileDefaultName = configFileType.getDefaultName();
        Map<String, WhatIfTemplateConfigFile> configFileMap = getConfigFileMap(configFiles, configFileType);

        if (configFileMap.containsKey(configFileDefaultName)) {
            return configFileDefaultName;
        }

        if (configFileType.isHidePattern()) {
            String configFileDefaultNameWithoutPattern = getDefaultNameWithoutPattern(configFileType);

            if (configFileMap.containsKey(configFileDefaultNameWithoutPattern)) {
                return configFileDefaultNameWithoutPattern;
            }
        }

        log.warn("configFile id " + configFileType.getId() + ": no file found that matches the configured default '" + configFileType.getDefaultName() + "'");
        return "";
    }

    /**
     * Both '*' and '?' are stripped here. Every occurrence of the remaining pattern text is
     * removed from the default name.
     */
    private static String getDefaultNameWithoutPattern(WhatIfTemplateConfigFileType configFileType) {
        String pattern = configFileType.getPattern();
        String patternWithoutAllWildCards = TextUtils.removeCharacters(pattern, new char[]{'*', '?'});

        return configFileType
                .getDefaultName()
                .replace(patternWithoutAllWildCards, "");
    }

    public static ArrayList<ConfigFile> getConfigFiles(ActiveConfigFiles configFiles, WhatIfTemplateConfigFileType configFileType) {
        ConfigType configType = ConfigType.get(configFileType.getType());

        // An unknown type id is logged and yields an empty list, so every map built from it is
        // empty.
        if (configType == null) {
            log.warn("Unknown config file type {}", configFileType.getType());
            return new ArrayList<>();
        }
        return WhatIfTemplates.getConfigFiles(configFiles, configType, configFileType.getPattern());
    }

    public static Map<String, WhatIfTemplateConfigFile> getConfigFileMap(ActiveConfigFiles configFiles, WhatIfTemplateConfigFileType configFileType) {
        ArrayList<ConfigFile> configFileArrayList = getConfigFiles(configFiles, configFileType);
        return toWhatIfTemplateConfigFileMap(configFileArrayList, configFileType);
    }

    /**
     * LinkedHashMap keeps the file-list order. When two files share a displayed name, the later
     * file replaces the value, but the key keeps its first position.
     */
    private static Map<String, WhatIfTemplateConfigFile> toWhatIfTemplateConfigFileMap(ArrayList<ConfigFile> configFileArrayList, WhatIfTemplateConfigFileType configFileType) {
        LinkedHashMap<String, WhatIfTemplateConfigFile> configFileMap = new LinkedHashMap<>(configFileArrayList.size());

        for (ConfigFile configFile : configFileArrayList) {
            String displayConfigFileName = getDisplayedConfigFileName(FileUtils.getNameWithoutExt(configFile.getOriginalFileName()), configFileType);

            configFileMap.put(displayConfigFileName, new WhatIfTemplateConfigFile(configFile, configFileType));
        }

        return configFileMap;
    }

    private static String getDisplayedConfigFileName(String nameWithoutExt, WhatIfTemplateConfigFileType configFileType) {
        // Strip " Default" from config file name.
        nameWithoutExt = getNameWithoutSuffixDefault(nameWithoutExt);

        if (configFileType.isHidePattern()) {
            String configFileName = nameWithoutExt;
            String patternWithoutWildCards = TextUtils.removeCharacters(configFileType.getPattern(), new char[]{'*', '?'});
            nameWithoutExt = TextUtils.replaceAll(configFileName, patternWithoutWildCards, "");
        }

        return nameWithoutExt;
    }

    /**
     * A result below 1 (no match, or a match at index 0) leaves the name unchanged. Example:
     * "Rivers Default" has its match at 6 and becomes "Rivers". The first match cuts off
     * everything after it, even mid-name: "A Default B" becomes "A".
     */
    private static String getNameWithoutSuffixDefault(String nameWithoutExt) {
        int suffix = TextUtils.indexOfIgnoreCase(nameWithoutExt, " Default", 0);
        if (suffix < 1) {
            return nameWithoutExt;
        }

        return TextUtils.left(nameWithoutExt, suffix);
    }
}
