/*
 * Wipes the revision history and starts it over with a single fresh revision. After the user
 * confirms, actionPerformed hands a Runnable to lockGui_ForThread, and the Runnable reports
 * progress through ConfigThreadTask messages. The Runnable refreshes the config data, obtains a
 * new revision id from VersionManager and keeps the latest revision's comment. It then marks every
 * ConfigRevisions record for deletion, purges the marked records and creates the new revision with
 * the kept comment. Each early return and the normal end call ConfigThreadTask.setDone(true), and
 * the normal end also refreshes the data store and resets the panel's revision data.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.VersionManager;
import nl.ixvodex.fews.configmanagement.common.IllegalRevisionIdException;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.util.FewsException;

import org.apache.log4j.Logger;

/**
 * This action:
 * <ol>
 * <li>delete all existing revisions</li>
 * <li>creates a new revision</li>
 * </ol>
 */
public class ResetConfigRevisionsAction extends AbstractAction {
    private static final Logger log = Logger.getLogger(ExportConfigRevisionAction.class);

    private RevisionManagerPanel revisionManagerPanel;

    private ConfigurationManagementGui configurationGui;

    private DataStore dataStore;

    public ResetConfigRevisionsAction(String name, RevisionManagerPanel revisionManagerPanel,
            ConfigurationManagementGui configurationManagementGui, DataStore dataStore) {
        super(name);

        this.revisionManagerPanel = revisionManagerPanel;
        this.configurationGui = configurationManagementGui;
        this.dataStore = dataStore;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // A result of 0 is JOptionPane.YES_OPTION; any other result cancels the reset before any
        // work starts.
        if (JOptionPane.showConfirmDialog(revisionManagerPanel,
                ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.ResetWarning"),
                ConfigManagementApplication.getLanguage().getString("RevisionManagerPanel.Reset"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0)
        {
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                ConfigThreadTask.setMessage("Reseting revision manager");
                try {
                    // A failed refresh is only logged, and the reset continues with the config
                    // that is already loaded.
                    dataStore.getConfig().refresh(ConfigFileDetails.getConfigFileTypes());
                } catch (DataStoreException e) {
                    log.warn("Failed to refresh datastore", e);
                }
                VersionManager versionManager = new VersionManager(configurationGui.getDataAccess());

                String newRevisionId;

                String currentCommentText;
                try {
                    // The new id is obtained before anything is deleted, so a failure here leaves
                    // all existing revisions in place.
                    newRevisionId = versionManager.getNewRevisionId((OCSession) configurationGui.getSessionManager().getSession());
                    // Assigned here so the variable is definitely assigned; the latest revision's
                    // comment overwrites it below.
                    currentCommentText = null;
                } catch (FewsException e) {
                    log.error("Error getting new revision id", e);
                    ConfigThreadTask.setDone(true);
                    return;
                } catch (MCException e) {
                    log.error("Error getting new revision id", e);
                    ConfigThreadTask.setDone(true);
                    return;
                }

                try {
                    ConfigRevisionsStorage store = dataStore.getRunsStorage().getConfigRevisionsStorage();
                    String currentRevisionId = store.getLatestRevisionId();
                    // The latest revision's comment is read before deletion so the new revision
                    // can carry it over.
                    currentCommentText = store.getRevision(currentRevisionId).getCommentText();

                    ConfigThreadTask.setMessage("Deleting revisions...");
                    // Errors from individual revisions inside deleteAllRevisions are logged there
                    // and do not reach these catch blocks.
                    deleteAllRevisions();
                } catch (DataStoreException e) {
                    log.error("Error accessing revisions", e);
                    ConfigThreadTask.setDone(true);
                    return;
                } catch (SQLException e) {
                    log.error("Error accessing revisions", e);
                    ConfigThreadTask.setDone(true);
                    return;
                }

                ConfigThreadTask.setMessage("Purging records marked for deletion...");
                // deleteAllRevisions only marks the ConfigRevisions records, and this call removes
                // the marked ones.
                configurationGui.getRecordRemover().purgeRecordsMarkedForDeletion();

                final String createRevisionStarted = ConfigManagementApplication.getLanguage().getString(
                        "ConfigManagerEventType.createRevisionStarted");
                ConfigThreadTask.setMessage(createRevisionStarted);
                log.info(createRevisionStarted);

                ConfigThreadTask.setMessage(createRevisionStarted);

                // Records whether createRevision returned normally, so the finished message
                // appears only on success.
                boolean created = false;
                try {
                    RevisionManager revisionManager = new DatabaseRevisionManager(dataStore);
                    // Failures here are logged and not reported as finished; the refresh and UI
                    // reset still run.
                    revisionManager.createRevision(newRevisionId, currentCommentText);
                    created = true;
                } catch (DataStoreException e) {
                    log.error("Error accessing revisions", e);
                } catch (IllegalRevisionIdException e) {
                    log.error("Error creating new revision with id " + newRevisionId, e);
                }

                try {
                    // The store is refreshed whether or not creation succeeded, so it reflects the
                    // purged revisions either way.
                    dataStore.refresh();
                } catch (DataStoreException e) {
                    log.error("Failed to refresh datastore", e);
                }

                if (created) {
                    final String createRevisionFinshed = ConfigManagementApplication.getLanguage().getString(
                            "ConfigManagerEventType.createRevisionFinished");
                    ConfigThreadTask.setMessage(createRevisionFinshed);
                    log.info(createRevisionFinshed);
                }

                ConfigThreadTask.setMessage("Updating UI...");

                // This runs even when creation failed, so the panel shows the state left after the
                // purge.
                revisionManagerPanel.resetRevisionData();
                ConfigThreadTask.setDone(true);

            }
        };

        configurationGui.lockGui_ForThread(runnable, "Reset");
    }

    /**
     * Marks the ConfigRevisions record of each stored revision for deletion, keyed on its
     * revisionId; nothing is removed until purgeRecordsMarkedForDeletion runs. A revision that
     * fails to be marked is logged and the loop moves on. If the list of revisions cannot be read,
     * the method logs the error and returns without marking anything.
     */
    private void deleteAllRevisions() {
        try {
            ConfigRevisionsStorage configRevisionsStorage = dataStore.getRunsStorage().getConfigRevisionsStorage();
            ConfigRevisionData[] revisions = configRevisionsStorage.getRevisions();
            for (ConfigRevisionData revision : revisions) {
                log.info("Removing revision: " + revision);
                // A fresh key map is built per revision, since each mark call receives a
                // one-element array holding only that revision's key.
                Map<String,String> keyMap = new HashMap<String, String>();
                keyMap.put("revisionId", revision.getRevisionId());
                try {
                    configurationGui.getRecordRemover().markRecordsForDeletion(
                        new Map[]{keyMap},
                        "ConfigRevisions"
                    );
                } catch (Exception e) {
                    log.warn("failed to removed revision record entry for revision " + revision, e);
                }
            }
        } catch (DataStoreException e) {
            log.warn("Error trying to access revisions.", e);
        }
    }
}
