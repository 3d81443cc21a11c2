/*
 * Swing action that, once the user answers Yes, deletes the revision selected in the revision
 * manager panel through the database revision manager. It then refreshes the configuration
 * management GUI, resets the panel's revision data and reports how many revisions were deleted.
 * Any failure outside the refresh is logged and shown as a generic error box.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.util.App;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteRevisionAction extends AbstractAction {
	private static final Logger log = LogManager.getLogger();
	private final RevisionManagerPanel revisionManagerPanel;
	private final DatabaseRevisionManager databaseRevisionManager;
	private ConfigurationManagementGui gui;
	
	DeleteRevisionAction(ConfigurationManagementGui gui, DatabaseRevisionManager databaseRevisionManager,
			String text, RevisionManagerPanel revisionManagerPanel) {
		// The visible name has its mnemonic marker removed, and the marker's character becomes the
		// action's mnemonic key.
		super(MnemonicUtils.removeMnemonic(text));
		this.putValue(Action.MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(text));
		this.revisionManagerPanel = revisionManagerPanel;
        this.databaseRevisionManager = databaseRevisionManager;
        this.gui = gui;
	}

    public void actionPerformed(ActionEvent e) {
    	try {
    		// get confirmation
            int ret = JOptionPane.showOptionDialog(revisionManagerPanel,
                 "Are you sure you wish to delete an inactive config revision?\nThis can not be undone.",
                 App.getProduct(),
                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, // ICON
                 null, // NO BUTTON LABELS
                 null);
            // OK_OPTION equals YES_OPTION, so any answer other than Yes, including closing the
            // box, aborts before anything is deleted.
            if (ret != JOptionPane.OK_OPTION) {
                return;
            }
            ConfigRevisionData selectedRevision = revisionManagerPanel.getSelectedRevision();
            // result is the count returned by the manager and is echoed in the success message.
            int result = databaseRevisionManager.deleteInactiveConfigRevision(selectedRevision.getRevisionId());
            // A refresh failure is only logged, so the panel reset and the success message still
            // follow the deletion that already took place.
            try {
            	gui.refresh();
            } catch (Exception refreshException) {
            	log.error("Failed to refresh datastore %s", refreshException);
            }
            // Clears the panel's cached revision data so the deleted revision is no longer
            // offered.
            revisionManagerPanel.resetRevisionData();
            String message= "Successfully deleted the "+result+" inactive revision.";
            log.info(message);
            JOptionPane.showMessageDialog(revisionManagerPanel, message);
		} catch (Exception ex) {
			log.error("Failure during deletion of inactive config revision due to %s", ex);
			JOptionPane.showMessageDialog(revisionManagerPanel, "Failed to delete the inactive config revision.",
					App.getProduct(), JOptionPane.ERROR_MESSAGE);
		}
    }
}
