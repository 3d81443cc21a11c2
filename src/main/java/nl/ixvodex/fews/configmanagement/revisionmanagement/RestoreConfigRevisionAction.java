/*
 * Restores the active configuration files to the content of the revision selected in the panel.
 * The work runs in a Runnable handed to lockGui_ForThread. The Runnable checks the revision's
 * health, calls DatabaseRevisionManager.restoreRevision, repopulates the configuration tree and
 * reports the returned count in a dialog. ConfigThreadTask.setDone(true) sits in a finally block,
 * so it runs after the corrupt-revision return, after a failure and after success alike.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class RestoreConfigRevisionAction extends AbstractAction {
	private static final Logger log = Logger.getLogger(ExportConfigRevisionAction.class);

	private RevisionManagerPanel revisionManagerPanel;
	private ConfigurationManagementGui configurationGui;
    private DataStore dataStore;
	
    public RestoreConfigRevisionAction(String theName, RevisionManagerPanel revisionManagerPanel,
                                       ConfigurationManagementGui configurationManagementGui, DataStore dataStore)
	{
	    super(theName);
	    this.revisionManagerPanel = revisionManagerPanel;
		this.configurationGui = configurationManagementGui;
        this.dataStore = dataStore;
	}
	
	public void actionPerformed(final ActionEvent evt) {
	    final ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
	    // With no revision selected nothing is started.
	    if (configRevisionData == null) {
	        return;
	    }

	    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	try {
                DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore);

                if (!databaseRevisionManager.isHealthyRevision(configRevisionData.getRevisionId())) {
                        // invokeAndWait shows the warning on the Swing event thread and blocks
                        // until it is dismissed, so the restore is abandoned only after the user
                        // has seen why.
                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(revisionManagerPanel,
                                ConfigManagementApplication.getLanguage().getString("RevisionManagement.corruptRevision"),
                                "Corrupt Revision",
                                JOptionPane.WARNING_MESSAGE));
                        return;
                }

                log.info("Restore of active config files for revision " + configRevisionData.getRevisionId() + " started.");
                // n is the number of active configuration settings that the restore reports as
                // restored.
                int n = databaseRevisionManager.restoreRevision(configRevisionData.getRevisionId());

                // The tree is rebuilt so it shows the restored files.
                configurationGui.populateTree();

                String message;
                // The wording follows n: 0 gives "Nothing to restore", 1 gives the singular
                // message, and 4 gives "Successfully restored 4 active configuration settings."
                if (n == 0) {
                    message = "Nothing to restore";
                }
                else if (n == 1) {
                    message = "Successfully restored 1 active configuration setting.";
                }
                else {
                    message = "Successfully restored " + n + " active configuration settings.";
                }
                log.info(message);
                JOptionPane.showMessageDialog(revisionManagerPanel,
                        message);
        	} catch (Exception e) {
                // Any exception, including an interrupted invokeAndWait, ends in this error dialog
                // with the message from ExceptionUtils.
                JOptionPane.showMessageDialog(revisionManagerPanel,
                        "Cannot restore revision: " + ExceptionUtils.getMessage(e),
                        "Error", JOptionPane.ERROR_MESSAGE);
			} finally{
                ConfigThreadTask.setDone(true);
			}
        }
    };

    configurationGui.lockGui_ForThread(runnable, "Restore of active config files for revision " + configRevisionData.getRevisionId());
	}
	
}
