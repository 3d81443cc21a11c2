/*
 * Finds which configuration files on disk differ from the versions currently active in the
 * database. For each config group it lists the files of the group's type in the group's
 * subdirectory. It builds a candidate for each file and asks the candidate for its diff status
 * against the active version. Files whose status is not UNCHANGED become import candidates. A copy
 * of the revision manager's version map is pruned as files are matched, and the candidates and the
 * leftover map entries are returned together. A warning goes into modelMessages when one of three
 * mandatory groups has no file listing.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CompoundKey;

public final class ConfigFileImportUtilsNoGUI {

    private ConfigFileImportUtilsNoGUI() {
    }

    public static ConfigImportInfoNoGUI getModifiedImportCandidatesNoGUI(DatabaseRevisionManager revisionManager,
                                                                         File configDir,
                                                                         ExtendedDataSource dataSource,
                                                                         List<ConfigGroup> configGroups,
                                                                         final ArrayBuilder<String> modelMessages) throws Exception {

        List<ConfigFileImportCandidateNoGUI> configFileImportCandidates = new ArrayList<>();

        // The revision manager's map is copied so that the removals below leave its own map
        // untouched. Keys are (directory label, config type) pairs.
        Map<CompoundKey<String, String>, String> missingVersionsMap = new HashMap<>(revisionManager.getCurrentRevisionConfigFilesVersionMap());

        for (ConfigGroup configGroup : configGroups) {
            File subDir = new File(configDir, configGroup.getSubDir());
            File[] files = ConfigManFileOperationsNoGUI.getFilesOfType(subDir, configGroup.getFileType());
            // reports missing mandatory groups and skips groups without files
            if (!checkNonEmptyGroup(configGroup, files, modelMessages))
                continue;
            for (File file : files) {
                String type = ConfigManFileOperationsNoGUI.getConfigType(file, configGroup);

                // The label comes from the group's table name, not from its subdirectory, so the
                // key has the same form as the keys in the revision map.
                String label = ConfigFileDetails.getDirectoryName(configGroup.getTableName());
                CompoundKey<String, String> dirAndType = new CompoundKey<>(label, type);
                String version = revisionManager.getCurrentActiveVersion(dirAndType);
                ConfigFileImportCandidateNoGUI ifc = new ConfigFileImportCandidateNoGUI(file, configGroup, dataSource, configGroups);
                ifc.setDescription(ConfigInsertNoGUI.NONE_DESCRIPTION);
                ifc.setConfigType(type);
                // The status compares the file with the active version for its key. Only files
                // whose status is not UNCHANGED are kept as candidates.
                ConfigFileImportCandidateNoGUI.DiffStatus status = ifc.getDiffStatusFromVersion(version);
                if (status != ConfigFileImportCandidateNoGUI.DiffStatus.UNCHANGED)
                    configFileImportCandidates.add(ifc);
                // Only CHANGED and UNCHANGED remove the key. Under any other status the key stays
                // in the map and is reported as missing.
                if (status == ConfigFileImportCandidateNoGUI.DiffStatus.CHANGED || status == ConfigFileImportCandidateNoGUI.DiffStatus.UNCHANGED)
                    missingVersionsMap.remove(dirAndType);
            }
        }

        // The empty array only supplies the element type for toArray, which then allocates an
        // array of the right size.
        ConfigFileImportCandidateNoGUI[] clasz = ConfigFileImportCandidateNoGUI.clasz.emptyArray();
        return new ConfigImportInfoNoGUI(configFileImportCandidates.toArray(clasz), missingVersionsMap);
    }

    private static boolean checkNonEmptyGroup(ConfigGroup configGroup, File[] files, ArrayBuilder<String> modelMessages) {
        // Only a null listing counts as empty. A non-null zero-length array passes, and the
        // caller's file loop then simply does nothing.
        if (files != null)
            return true;
        String groupName = configGroup.getGroupName();
        // The match is case-insensitive and covers only these three group names. Any other group
        // without a listing is skipped with no message.
        if (groupName.equalsIgnoreCase("SystemConfigFiles")
                || groupName.equalsIgnoreCase("RootConfigFiles")
                || groupName.equalsIgnoreCase("RegionConfigFiles")) {
            modelMessages.add(String.format("Incomplete Config Upload, no %s found.", groupName));
        }
        return false;
    }
}
