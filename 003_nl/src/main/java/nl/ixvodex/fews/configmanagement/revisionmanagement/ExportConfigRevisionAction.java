/*
 * Exports to a folder the user picks the files that the selected revision marks as changed or new,
 * taking each file's default version in that revision. actionPerformed checks the selection, asks
 * for the folder, resets the counter and calls retrieveRevision. retrieveRevision walks the
 * revision's tables, maps each table name to its ConfigFiles through getConfigFiles, and passes
 * every active default version to exportConfigFile. exportConfigFile writes the file and
 * increments the shared exported counter, which the final dialog reports. Any failure stops the
 * whole run and shows an error dialog, and files already written stay on disk.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ExportConfigRevisionAction extends AbstractAction {

    private static final Logger log = LogManager.getLogger();

    private final RevisionManagerPanel revisionManagerPanel;
    /**
     * Built once from the data store's data source; it supplies both the table names and the
     * default file versions of a revision.
     */
    private final ConfigRevisionSetsTable revisionSetsTable;
    private DataStore dataStore;

    /**
     * Number of files written in the current run. It is reset before each run and incremented only
     * after a file's bytes are written.
     */
    private int exported = 0;
    private ConfigurationManagementGui gui;
    /**
     * Filled on the first call to getConfigFiles and then kept for the life of the action, so
     * later runs reuse the collections taken from the Config at that first call.
     */
    private Map<String, ConfigFiles<? extends Identifiable>> tableNameConfigFilesMap = null;

    ExportConfigRevisionAction(ConfigurationManagementGui gui, String name, RevisionManagerPanel revisionManagerPanel, DataStore dataStore) {
        super(MnemonicUtils.removeMnemonic(name));
        // The name is shown without its mnemonic marker, and the marker is stored separately as
        // the mnemonic key, cast to int so it is kept as an Integer.
        putValue(MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(name));
        this.revisionManagerPanel = revisionManagerPanel;
        this.gui = gui;
        this.dataStore = dataStore;
        revisionSetsTable = new ConfigRevisionSetsTable(dataStore.getDataSource());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Ensure we have a selected config data revision
        ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
        final List<String> changedOrNewFileIds = revisionManagerPanel.getChangedOrNewFileIds();
        // With no selection, or no changed or new ids, nothing happens beyond a debug log: no
        // folder is asked for and no dialog is shown.
        if (configRevisionData == null || changedOrNewFileIds == null || changedOrNewFileIds.size() == 0) {
            log.debug("Nothing to export, configRevisionData == null, or no changed or new files in this revision.");
            return;
        }

        try {
            String revision = configRevisionData.getRevisionId();

            File exportDir = gui.askExportDir();

            // A null folder means the user cancelled, so the action ends silently.
            if(exportDir == null) {
                return;
            }

            // Reset here because the same action instance handles every run.
            exported = 0;
            log.info("Export of config files for revision " + revision + " started.");
            retrieveRevision(revision, exportDir,changedOrNewFileIds);

            String msg;
            // A run can finish with zero files, for example when no changed id has an active
            // version. That is still shown as a success.
            if(exported == 0) {
                msg = "Nothing to export.";
            } else {
                msg = "Successfully exported "+exported+" configuration file" + (exported > 1 ? "s" : "") + " for revision: " + revision+".";
            }
            log.info(msg);
            JOptionPane.showMessageDialog(revisionManagerPanel, msg, "Export successful", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception ex) {
            // This also catches the RuntimeException from exportConfigFile, so one failed write
            // ends the run and the success dialog is not shown.
            String msg = "Cannot export revision: " + ex.getMessage();
            log.error(msg, ex);
            JOptionPane.showMessageDialog(revisionManagerPanel, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Exports the files of one revision, table by table. An unknown table name or a failed write
     * throws, which ends the loop and reaches the catch in actionPerformed.
     */
    private void retrieveRevision(String revision, File exportDir, final List<String> changedOrNewFileIds) throws Exception {
        for (String tableName : revisionSetsTable.getTableNamesToRestore(revision)) {
            // Files of ActionConfigurations are never exported, even when they are changed or new.
            if (!TextUtils.equals("ActionConfigurations", tableName)) {
                // get all config files that are set as default for this revision
                Set<DefaultConfigFileData> configFilesData = revisionSetsTable.getDefaultConfigForTable(tableName, revision);
                ConfigFiles<? extends Identifiable> configFiles;
                try {
                    // The lookup happens before the files are examined, so an unknown table aborts
                    // the export even if none of its files would have been written.
                    configFiles = getConfigFiles(tableName);
                }
                catch (IllegalArgumentException e) {
                    throw new Exception("Could not retrieve revision due to unknown config type present " +
                            tableName, e);
                }

                for (DefaultConfigFileData configFileData : configFilesData) {
                    String version = configFileData.getDefaultVersion();
                    // A deleted or inactive default version has no file to write, so it is skipped
                    // and not counted.
                    if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(version)) {
                        continue;
                    }
                    String key = configFileData.getId();
                    // The file is looked up by id and the revision's default version. A null
                    // result is handled in exportConfigFile.
                    ConfigFile configFile = configFiles.get(key, version);
                    exportConfigFile(changedOrNewFileIds, exportDir, key, configFile);
                }

            }
        }
    }


    private void exportConfigFile(final List<String> changedOrNewFileIds, final File exportDir, final String key, final ConfigFile configFile) {
        // Only ids the caller listed are written. For example, if a table's defaults are A, B and
        // C and the list holds only B, one file is written. contains scans the list for each file.
        if (!changedOrNewFileIds.contains(key)) {
            return;
        }

        // A version that cannot be found is skipped silently and does not add to the count.
        if (configFile == null) {
            return;
        }


        // The original file name is resolved against the chosen folder. Its parent is created when
        // it is missing, which lets names that include subfolders be written.
        File exportFile = new File(exportDir, configFile.getOriginalFileName());

        File exportFileDir = exportFile.getParentFile();
        if (!exportFileDir.exists()) {
            exportFileDir.mkdirs();
        }

        try {
            // The stream is closed by try-with-resources before the file is counted.
            try (InputStream in = configFile.createRawInputStream()) {
                FileUtils.writeBytes(exportFile, in);
            }
            // Counted right after the bytes are written, so a failure to set the timestamp below
            // does not undo the count.
            exported++;

            try {
                // The exported file gets the configuration's modified time. An IOException here is
                // only logged as a warning and the export goes on.
                FileUtils.setLastModified(exportFile, configFile.getModifiedTime());
            } catch (IOException e) {
                // The localized message is formatted with the file's name and version as its
                // arguments.
                log.warn(TextUtils.format(Messages.get("ConfigManagerEventType.exportModifiedDateWarning")+" "+e.getMessage(),
                        configFile.getName(),
                        configFile.getVersion()));
            }

            log.debug("Exported file: %s", exportFile);
        } catch (Exception e) {
            log.warn("Failed to write %s to file: %s", configFile, exportFile);
            // Rethrown unchecked, so it passes through retrieveRevision's loop and stops the
            // remaining files.
            throw new RuntimeException("Failed to write " + configFile + " to file: " + exportFile, e);
        }
    }

    /**
     * Maps a revision table name to the matching collection of the current Config. The map is
     * built on the first call. A name with no entry throws IllegalArgumentException, which
     * retrieveRevision turns into a checked Exception naming the table.
     */
    private ConfigFiles<? extends Identifiable> getConfigFiles(String tableName) {
        if (tableNameConfigFilesMap == null) {
            Config config = dataStore.getConfig();
            tableNameConfigFilesMap = new HashMap<>(18);
            tableNameConfigFilesMap.put("SystemConfigurations", config.getSystemConfigFiles());
            tableNameConfigFilesMap.put("RegionConfigurations", config.getRegionConfigFiles());
            tableNameConfigFilesMap.put("MapLayers", config.getMapLayerFiles());
            tableNameConfigFilesMap.put("WorkflowFiles", config.getWorkflowFiles());
            tableNameConfigFilesMap.put("ModuleInstanceConfigs", config.getModuleConfigFiles());
            tableNameConfigFilesMap.put("ModuleParameters", config.getModuleParFiles());
            tableNameConfigFilesMap.put("ModuleInstanceDatasets", config.getModuleDataSetFiles());
            tableNameConfigFilesMap.put("DisplayConfigurations", config.getDisplayConfigFiles());
            tableNameConfigFilesMap.put("IdMaps", config.getIdMapFiles());
            tableNameConfigFilesMap.put("UnitConversions", config.getUnitConversionsFiles());
            tableNameConfigFilesMap.put("FlagConversions", config.getFlagConversionsFiles());
            tableNameConfigFilesMap.put("CorrelationTravelTimes", config.getTravelTimesFiles());
            tableNameConfigFilesMap.put("ReportTemplates", config.getReportTemplateFiles());
            tableNameConfigFilesMap.put("ReportImages", config.getReportImageFiles());
            tableNameConfigFilesMap.put("Icons", config.getIconFiles());
            tableNameConfigFilesMap.put("RootConfigFiles", config.getRootConfigFiles());
            tableNameConfigFilesMap.put("CorrelationEventSets", config.getCorrelationEventSetsFiles());
            tableNameConfigFilesMap.put("CoefficientSets", config.getCoefficientSetsFiles());
            tableNameConfigFilesMap.put("ColdStates", config.getColdStatesConfigFiles());
            tableNameConfigFilesMap.put("PiServiceConfigurations", config.getPiServiceConfigFiles());
            tableNameConfigFilesMap.put("PiClientConfigurations", config.getPiClientConfigFiles());
        }

        // A missing entry means the name was not among those registered above.
        ConfigFiles<? extends Identifiable> configFiles = tableNameConfigFilesMap.get(tableName);
        if (configFiles == null) {
            throw new IllegalArgumentException("Unknown config file storage type: " + tableName);
        }
        return configFiles;
    }
}
