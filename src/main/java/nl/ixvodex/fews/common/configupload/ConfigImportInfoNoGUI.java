/*
 * Carries the result of a modified-file scan: the import candidates and the map of (directory
 * label, config type) keys that were not matched on disk, with their versions. The candidate array
 * is returned as stored.
 */
package nl.ixvodex.fews.common.configupload;

import java.util.Collections;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;

public final class ConfigImportInfoNoGUI {

    private final ConfigFileImportCandidateNoGUI[] configFileImportCandidates;
    private Map<CompoundKey<String, String>, String> missingConfigFilesVersionMap;

    public ConfigImportInfoNoGUI(ConfigFileImportCandidateNoGUI[] configFileImportCandidates,
                           Map<CompoundKey<String, String>, String> missingConfigFilesVersionMap) {
        this.configFileImportCandidates = configFileImportCandidates;
        this.missingConfigFilesVersionMap = missingConfigFilesVersionMap;
    }

    public ConfigFileImportCandidateNoGUI[] getCandidates() {
        return configFileImportCandidates;
    }

    /**
     * Callers get a read-only view. Changes made later to the underlying map through the
     * constructor's reference still show through it.
     */
    public Map<CompoundKey<String, String>, String> getMissingConfigDataVersionMap() {
        return Collections.unmodifiableMap(missingConfigFilesVersionMap);
    }
}
