/*
 * Swing action that writes the config files of the selected revision to a folder the user picks,
 * limited to the file ids the panel reports as changed or new. It first checks the revision with
 * isHealthyRevision and asks for confirmation when the check fails.
 * databaseRevisionManager.retrieveRevision hands each file to an inner ConfigFileHandler, which
 * writes it and updates the exported and failed counters that actionPerformed reads afterwards to
 * pick the final dialog. Any exception outside the per-file handler ends the export with an error
 * dialog.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

final class ExportConfigRevisionAction
        extends AbstractAction {
    private static final Logger log = Logger.getLogger(ExportConfigRevisionAction.class);
    private final RevisionManagerPanel revisionManagerPanel;
    /**
     * Counters shared between actionPerformed and the handler callbacks; they are reset at the
     * start of every export run.
     */
    private int exported = 0;
    private int failed = 0;
    private ConfigurationManagementGui gui;
    private final DatabaseRevisionManager databaseRevisionManager;

    ExportConfigRevisionAction(ConfigurationManagementGui gui, String name, RevisionManagerPanel revisionManagerPanel, DatabaseRevisionManager databaseRevisionManager) {
        super(name);
        this.revisionManagerPanel = revisionManagerPanel;
        this.gui = gui;
        this.databaseRevisionManager = databaseRevisionManager;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        final ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
        final List<String> changedOrNewFileIds = revisionManagerPanel.getChangedOrNewFileIds();
        // No selection, a null list or an empty list all end the action silently, with only a
        // debug log entry.
        if (configRevisionData == null || changedOrNewFileIds == null || changedOrNewFileIds.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("Nothing to export, configRevisionData == null, or no changed or new files in this revision.");
            }
            return;
        }
        try {
            final String revisionId = configRevisionData.getRevisionId();

            // check complete revision
            if (!databaseRevisionManager.isHealthyRevision(revisionId)) {
                String warningMessage = ConfigManagementApplication.getLanguage().getString("ExportConfigRevisionAction.corruptRevision");
                if (JOptionPane.showConfirmDialog(revisionManagerPanel, warningMessage, "Corrupt Revision", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // A null directory means the user cancelled the folder choice.
            final File exportDir = gui.askExportDir();
            if (exportDir == null) {
                return;
            }

            exported = 0;
            failed = 0;

            log.info("Export of config files for revision " + revisionId + " started.");

            databaseRevisionManager.retrieveRevision(revisionId, new ConfigFileHandler() {

                @Override
                public void handle(String configFileType, String configTypeId, String version, ConfigFile file) {
                    // Files that are not in the changed-or-new list are ignored, as is a handler
                    // call without a file.
                    if (!changedOrNewFileIds.contains(configTypeId)) {
                        return;
                    }

                    if (file == null) {
                        return;
                    }

                    // The original file name may contain sub-folders, so the parent directories of
                    // the target are created before writing.
                    File fileToWrite = new File(exportDir, file.getOriginalFileName());

                    File d = fileToWrite.getParentFile();
                    if (!d.exists()) {
                        d.mkdirs();
                    }
                    try {
                        try (InputStream in = file.createRawInputStream()) {
                            FileUtils.writeBytes(fileToWrite, in);
                        }
                        // The count is raised as soon as the bytes are written; a later failure to
                        // set the modified time only logs a warning and the file still counts as
                        // exported.
                        exported++;
                        try {
                            FileUtils.setLastModified(fileToWrite, file.getModifiedTime());
                        } catch (IOException ioe) {
                            log.warn(TextUtils.format(
                                    ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportModifiedDateWarning") +
                                            ' ' + ioe.getMessage(), file.getName(), file.getVersion()));
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Exported file: " + fileToWrite);
                        }
                    } catch (Exception e) {
                        // A write failure is counted and logged, and the handler returns so the
                        // remaining files are still processed.
                        failed++;
                        log.warn("Failed to write " + file + " to file: " + fileToWrite, e);
                    }
                }
            });

            // Any failure replaces the success dialog with an error. Example: 3 written and 1
            // failed gives "Failed to export 1 configuration file for revision: R (3 exported).
            // See the log for details."
            if (failed > 0) {
                String failMessage = "Failed to export " + failed + " configuration file" + (failed > 1 ? "s" : "")
                        + " for revision: " + revisionId + " (" + exported + " exported). See the log for details.";
                log.error(failMessage);
                JOptionPane.showMessageDialog(revisionManagerPanel,
                        failMessage,
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            String message;
            // Zero exports means every file retrieved was filtered out or absent; otherwise the
            // plural "s" is added only when more than one file was written.
            if (exported == 0) {
                message = "Nothing to export.";
            } else {
                message = "Successfully exported " + exported + " configuration file"
                        + (exported > 1 ? "s" : "") + " for revision: " + revisionId + '.';
            }
            log.info(message);

            JOptionPane.showMessageDialog(revisionManagerPanel,
                    message,
                    "Export successful",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            String message = "Cannot export revision: " + e.getMessage();
            log.error(message, e);
            JOptionPane.showMessageDialog(revisionManagerPanel,
                    message,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
