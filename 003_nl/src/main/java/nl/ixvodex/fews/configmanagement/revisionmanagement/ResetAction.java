/*
 * After a yes/no confirmation, deletes all inactive configuration revisions through the
 * DatabaseRevisionManager. It then refreshes the GUI, resets the panel's revision data and reports
 * how many revisions were removed. The deletion happens before the refresh, so a failed refresh
 * does not stop the panel reset or the success message.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.util.App;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResetAction extends AbstractAction {

        private static final Logger log = LogManager.getLogger();

        private final RevisionManagerPanel revisionManagerPanel;
        private final DatabaseRevisionManager databaseRevisionManager;
        private ConfigurationManagementGui gui;

        ResetAction(ConfigurationManagementGui gui, DatabaseRevisionManager databaseRevisionManager, String name, RevisionManagerPanel revisionManagerPanel) {
            super(MnemonicUtils.removeMnemonic(name));
            putValue(AbstractAction.MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(name));
            this.revisionManagerPanel = revisionManagerPanel;
            this.databaseRevisionManager = databaseRevisionManager;
            this.gui = gui;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Delete all inactive revisions
            try {

                // Null options give the standard Yes and No buttons, and the dialog title is the
                // application's product name.
                int choice = JOptionPane.showOptionDialog(
                        revisionManagerPanel,
                        "Are you sure you wish to delete all inactive config revisions?\nThis can not be undone.",
                        App.getProduct(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, null, null);

                // Closing the dialog without choosing counts as No.
                if (choice != JOptionPane.YES_OPTION) return;

                // The returned count is the number shown in the success message.
                int dels = databaseRevisionManager.removeAllInactiveConfigRevisions();

                // Reload datastore
                try {
                    // A refresh failure is only logged, because the revisions are already deleted
                    // at this point.
                    gui.refresh();
                } catch (Exception e1) {
                    log.error("Failed to refresh datastore %s", e1);
                }
                // The panel's revision data is reset after the refresh and before the message.
                revisionManagerPanel.resetRevisionData();


                String msg = "Successfully deleted "+dels+" inactive revisions.";
                log.info(msg);
                JOptionPane.showMessageDialog(revisionManagerPanel, msg);
            }
            catch (Exception ex) {
                // A failure here is only logged, and no dialog is shown.
                log.error("Failure during deletion of inactive config revisions due to %s", ex);
            }
        }
    }
