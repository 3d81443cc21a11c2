package nl.ixvodex.fews.configmanagement.fileimport;

import java.util.ArrayList;

import nl.ixvodex.fews.configmanagement.ConfigurationNode;

/**
 * Class contains information about the selection and preprocessing of config files for import.
 * It consists of the candidates array, and a list of missing config nodes.
 */
public class ConfigImportInfo
{
    /**
     * Stays null until setCandidates is called.
     */
    private ConfigFileImportCandidate[] candidates;
    /**
     * Never null. Nodes are appended with duplicates allowed, and getMissingConfigData returns
     * this same list, not a copy.
     */
    private ArrayList<ConfigurationNode> missingConfigs = new ArrayList<>();

    public ConfigFileImportCandidate[] getCandidates() {
        return candidates;
    }

    public void setCandidates(ConfigFileImportCandidate[] candidates) {
        this.candidates = candidates;
    }

    public ArrayList<ConfigurationNode> getMissingConfigData() {
        return missingConfigs;
    }

    public void addMissingConfig(ConfigurationNode data)  {
        missingConfigs.add(data);
    }
}
