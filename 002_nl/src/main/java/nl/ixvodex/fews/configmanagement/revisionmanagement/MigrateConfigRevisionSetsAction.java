/*
 * Swing action that converts every stored revision into a ConfigRevisionSet record. The revision
 * list is read on the calling thread, then a Runnable does the conversion under
 * configurationManagementGui.lockGui_ForThread while reporting progress through the static
 * ConfigThreadTask calls. For each revision, databaseRevisionManager produces a Castor
 * ConfigRevisionSetComplexType, which is marshalled to bytes and inserted by
 * ConfigRevisionSetsTable. At the end a dialog reports success, partial success, or the error that
 * stopped the run.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

import org.apache.log4j.Logger;

final class MigrateConfigRevisionSetsAction
        extends AbstractAction {

    private static final Logger log = Logger.getLogger(MigrateConfigRevisionSetsAction.class);

    private final RevisionManagerPanel revisionManagerPanel;
    private final DataStore dataStore;
    private final DatabaseRevisionManager databaseRevisionManager;
    private final ConfigurationManagementGui configurationManagementGui;

    MigrateConfigRevisionSetsAction(ConfigurationManagementGui configurationManagementGui, String name, RevisionManagerPanel revisionManagerPanel, DataStore dataStore, DatabaseRevisionManager databaseRevisionManager) {
        super(name);
        this.configurationManagementGui = configurationManagementGui;
        this.revisionManagerPanel = revisionManagerPanel;
        this.dataStore = dataStore;
        this.databaseRevisionManager = databaseRevisionManager;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            final ExtendedDataSource dataSource = dataStore.getDataSource();
            RevisionStorageTables revisionStorageTables = new RevisionStorageTables(dataSource);
            // The revisions are loaded before the worker starts, so a failure here is handled by
            // the outer catch and no background task is started.
            final ConfigRevisionData[] revisions = revisionStorageTables.getConfigRevisionsStorage().getRevisions();
            final int revisionCount = revisions.length;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        final ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
                        // The task length equals the number of revisions, and the loop raises the
                        // current value once per revision, so progress reaches the full length
                        // when every revision was attempted.
                        ConfigThreadTask.setLengthOfTask(revisionCount);

                        try {
                            int failedCount = 0;
                            // The array is walked from its last element down to index 0.
                            for (int i = revisionCount - 1; i >= 0; i--) {
                                ConfigRevisionData revisionData = revisions[i];
                                ConfigThreadTask.incrementCurrent();
                                ConfigThreadTask.setMessage("Migrating " + revisionData.getRevisionId());
                                // This conversion sits outside the per-revision try block, so an
                                // exception here ends the loop and is reported by the surrounding
                                // catch after the finally block has run.
                                ConfigRevisionSetComplexType castorConfigRevisionSet = databaseRevisionManager.migrateOldStyleRevisionToCastorConfig(revisionData);

                                // Each revision is marshalled in memory and inserted together with
                                // those bytes. A failure is logged and counted, so one bad revision
                                // does not stop the rest.
                                try (ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream()) {
                                    ConfigRevisionSetsTable.marshalConfigRevisionSetsComplexType(castorConfigRevisionSet, byteArrayOutputStream);
                                    configRevisionSetsTable.insertConfigRevisionDataSets(castorConfigRevisionSet, byteArrayOutputStream.toByteArray());
                                } catch (Exception e) {
                                    log.error("Could not migrate ConfigRevisionSets " + revisionData.getRevisionId(), e);
                                    failedCount++;
                                }
                            }

                            String message;
                            // With no revisions only a log line is written; no dialog is shown in
                            // that case.
                            if (revisionCount == 0) {
                                message = "Nothing to migrate.";
                            } else if (failedCount > 0) {
                                // Example: 10 revisions with 2 failures give "Migrated 8 of 10
                                // revisions, 2 failed. See the log for details." in a warning
                                // dialog.
                                message = "Migrated " + (revisionCount - failedCount) + " of " + revisionCount + " revisions, " + failedCount + " failed. See the log for details.";
                                JOptionPane.showMessageDialog(revisionManagerPanel,
                                        message,
                                        "Migration ConfigRevisions to ConfigRevisionSets incomplete",
                                        JOptionPane.WARNING_MESSAGE);
                            } else {
                                // Every revision attempted was migrated without error.
                                message = "Successfully migrated " + revisionCount + " revision" + (revisionCount > 1 ? "s" : "");
                                JOptionPane.showMessageDialog(revisionManagerPanel,
                                        message,
                                        "Migration ConfigRevisions to ConfigRevisionSets successful",
                                        JOptionPane.INFORMATION_MESSAGE);
                            }
                            log.info(message);
                        } finally {
                            // The task is always marked done, also when the loop ends with an
                            // exception, so the progress display is released.
                            ConfigThreadTask.setDone(true);
                        }
                    } catch (Exception e) {
                        String message = "Cannot migrate ConfigRevisions to ConfigRevisionSets: " + e.getMessage();
                        log.error(message, e);
                        JOptionPane.showMessageDialog(revisionManagerPanel,
                                message,
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            // The runnable is handed to the GUI with a progress caption; the action itself returns
            // without waiting for the migration.
            configurationManagementGui.lockGui_ForThread(runnable, "Migrating ConfigRevisions to ConfigRevisionSets...");
        } catch (Exception e) {
            String message = "Cannot migrate ConfigRevisions to ConfigRevisionSets: " + e.getMessage();
            log.error(message, e);
            JOptionPane.showMessageDialog(revisionManagerPanel,
                    message,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
