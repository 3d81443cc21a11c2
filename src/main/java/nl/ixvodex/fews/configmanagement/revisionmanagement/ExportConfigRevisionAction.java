/*
 * Exports every config file of the revision selected in the revision panel to disk, one directory
 * per config table under the application's export path. actionPerformed first checks the
 * revision's health and lets the user cancel when it is corrupt. It then has
 * DatabaseRevisionManager feed the revision's files to an anonymous ConfigFileHandler. The handler
 * writes each file and increments the shared exported and failed counters. actionPerformed reads
 * those counters afterwards to choose between an error dialog, "Nothing to export." and a success
 * message.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Unlike the restore and reset actions, the whole export runs inside actionPerformed rather than
 * through lockGui_ForThread.
 */
public class ExportConfigRevisionAction extends AbstractAction {
    private static final Logger log = Logger.getLogger(ExportConfigRevisionAction.class);

    private RevisionManagerPanel revisionManagerPanel;
    private ConfigurationManagementGui configurationGui;
    /**
     * The counters are fields rather than locals so the anonymous handler can increment them, and
     * they are set back to zero at the start of each export.
     */
    private int exported = 0;
    private int failed = 0;
    private DataStore dataStore;

    public ExportConfigRevisionAction(String name, RevisionManagerPanel revisionManagerPanel,
                                      ConfigurationManagementGui configurationManagementGui, DataStore dataStore) {
        super(name);
        this.revisionManagerPanel = revisionManagerPanel;
        this.configurationGui = configurationManagementGui;
        this.dataStore = dataStore;
    }

    public void actionPerformed(final ActionEvent evt) {
        final ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
        // With no revision selected the action does nothing.
        if (configRevisionData == null) {
            return;
        }

        try {
            DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore);

            if (!databaseRevisionManager.isHealthyRevision(configRevisionData.getRevisionId())) {
                String errorString = ConfigManagementApplication.getLanguage().getString("ExportConfigRevisionAction.corruptRevision");

                int res = JOptionPane.showConfirmDialog(revisionManagerPanel, errorString, "Corrupt Revision",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // The result 1 is JOptionPane.NO_OPTION, so only a No answer stops the export; any
                // other result carries on with the corrupt revision.
                if (res == 1) {
                    return;
                }
            }

            // Reset so counts from an earlier click do not leak into this export's messages.
            exported = 0;
            failed = 0;
            log.info("Export of config files for revision " + configRevisionData.getRevisionId() + " started.");
            databaseRevisionManager.retrieveRevision(configRevisionData.getRevisionId(), new ConfigFileHandler() {
                @Override
                public void handle(String tableName, String configFileId, String version, ConfigFile configFile) {
                    // Entries without a file are skipped and counted neither as exported nor as
                    // failed.
                    if (configFile == null) {
                        return;
                    }

                    // The target directory is EXPORT_CONFIG_PATH followed by the table's directory
                    // name and a separator, and the directory tree is created when it does not
                    // exist yet.
                    String filePath = ConfigManagementApplication.EXPORT_CONFIG_PATH
                            + ConfigFileDetails.getDirectoryName(tableName) + File.separator;

                    File path = new File(filePath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    File fullPath = new File(filePath + configFile.getOriginalFileName());
                    try {
                        InputStream inputStream = configFile.createInputStream();
                        try {
                            FileUtils.writeBytes(fullPath, inputStream);
                        } finally {
                            // Closing in finally releases the stream even when the write throws,
                            // after which the catch below counts the failure.
                            inputStream.close();
                        }
                        // The file is counted before its timestamp is set, so a file whose
                        // modification time cannot be applied still counts as exported and only
                        // logs a warning.
                        exported++;

                        if (!fullPath.setLastModified(configFile.getModifiedTime())) {
                            log.warn(TextUtils.format(ConfigManagementApplication.getLanguage()
                                    .getString("ConfigManagerEventType.exportModifiedDateWarning"),
                                    new Object[]{configFile.getName(), configFile.getVersion()}));
                        }

                        if (log.isDebugEnabled()) {
                            log.debug("Exported file: " + fullPath);
                        }

                    } catch (Exception e) {
                        // A failing file is logged and the export carries on with the next one.
                        // The failed file is counted as failed, not as exported.
                        failed++;
                        log.warn("Failed to write " + configFile + " to file: " + fullPath, e);
                    }
                }
            });

            // Any failure takes precedence over success: for example, 2 failed and 5 exported
            // gives "Failed to export 2 configuration files for revision: ... (5 exported)" and no
            // success dialog.
            if (failed > 0) {
                String errorString = "Failed to export " + failed + " configuration file" + ((failed > 1) ? "s" : "")
                        + " for revision: " + configRevisionData.getRevisionId() + " (" + exported + " exported). See the log for details.";
                log.error(errorString);
                JOptionPane.showMessageDialog(revisionManagerPanel, errorString, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            String message;

            if (exported == 0) {
                message = "Nothing to export.";
            } else {
                message = "Successfully exported " + exported + " configuration file"
                        + ((exported > 1) ? "s" : "") + " for revision: " + configRevisionData.getRevisionId() + ".";
            }

            log.info(message);
            JOptionPane.showMessageDialog(revisionManagerPanel, message, "Export successfull", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            String errorString = "Cannot export revision: " + e.getMessage();
            log.error(errorString);

            JOptionPane.showMessageDialog(revisionManagerPanel, errorString,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
