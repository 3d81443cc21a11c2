/*
 * Turns a list of export candidates into config file import candidates and hands them to the
 * configuration manager. Each candidate is given a target file whose name carries a new version
 * where possible, and is matched to a tree node by its config file name. The content is text,
 * binary or neither, in that order of preference. The insert helper, manager and tree set in the
 * constructor are used only inside handle.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.configeditor.export.ExportHandler;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;

import org.apache.log4j.Logger;

/**
 * Builds one import candidate per export candidate that has an original config file, keeping list order, and passes the whole array
 * to the configuration manager in a single call.
 */
public class ConfigFileImportHandler implements ExportHandler {
    private static final Logger log = Logger.getLogger(ConfigFileImportHandler.class);
    private ConfigInsert configInsert;
    private ConfigurationManagementGui configManager;
    private ThreadSafeDynamicConfigTree treePanel;

    public ConfigFileImportHandler(ConfigInsert configInsert, ConfigurationManagementGui configManager, ThreadSafeDynamicConfigTree treePanel) {
        this.configInsert = configInsert;
        this.configManager = configManager;
        this.treePanel = treePanel;
    }

    @Override
    public void handle(List<ExportCandidate> exportCandidates) {
        ConfigFileImportCandidate[] importCandidates = new ConfigFileImportCandidate[exportCandidates.size()];
        int count = 0;

        for (int i = 0; i < exportCandidates.size(); i++) {
            ExportCandidate candidate = exportCandidates.get(i);
            ConfigFile originalConfigFile = candidate.getOriginalConfigFile();
            if (originalConfigFile == null) {
                log.error("Cannot import config file: originalConfigFile==null");
                continue;
            }

            File originalFile = originalConfigFile.getFile();

            if (originalFile == null) {
                // With no file on disk, a File is built from the bare original name, so its parent
                // may be null and the renamed file then has no directory.
                originalFile = new File(originalConfigFile.getOriginalFileName());
            }

            try {
                String fileVersion = ConfigManFileOperations.getNewFileVersion(originalConfigFile);
                // Only the first "digits.digits" run in the original name is replaced, e.g. "Grid
                // 1.3 Default.xml" with a new version "2.0" becomes "Grid 2.0 Default.xml"; a name
                // without such a run stays the same.
                originalFile = new File(originalFile.getParent(), originalConfigFile.getOriginalFileName().replaceFirst("\\d+\\.\\d+", fileVersion));
            } catch (RuntimeException e) {
                log.warn("Failed to replace version in filename with higher number, using unmodified filename instead.", e);
            }

            ConfigurationNode configurationNode = treePanel.findNodeWithName(originalConfigFile.getName());

            // Text content wins over binary content when both are set.
            if (candidate.getTextContent() != null) {
                importCandidates[count++] = new ConfigFileImportCandidate(originalFile, candidate.getTextContent(), configurationNode);
            } else if (candidate.getBinaryContent() != null) {
                importCandidates[count++] = new ConfigFileImportCandidate(originalFile, candidate.getBinaryContent(), configurationNode);
            } else {
                importCandidates[count++] = new ConfigFileImportCandidate(originalFile, configurationNode);
            }
        }
        // Skipped candidates leave trailing nulls, e.g. 5 inputs with 2 lacking an original config
        // file are trimmed to an array of 3.
        if (count < importCandidates.length) {
            importCandidates = Arrays.copyOf(importCandidates, count);
        }

        configManager.processImportCandidates(configInsert, importCandidates);
    }
}
