/*
 * Swing action that, after a Yes/No confirmation, expires every configuration file in the data
 * store that has no entry in the revision map of the database revision manager. Each key from the
 * data store is looked up in that map. Each unmatched key is turned into a table name, an ID
 * column name and its two remaining key parts, then marked by one committed call on its own
 * connection. Success and failure are both logged and reported in a message box over the revision
 * manager panel.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteConfigFilesWithNoRevisionAction extends AbstractAction {
	private static final Logger log = LogManager.getLogger();
	private final RevisionManagerPanel revisionManagerPanel;
	private final DatabaseRevisionManager databaseRevisionManager;
	private final ConfigDataAccess dataAccess;
	ExtendedDataSource dataSource;
	
	DeleteConfigFilesWithNoRevisionAction(DatabaseRevisionManager databaseRevisionManager, String text,
			RevisionManagerPanel revisionManagerPanel, DataStore dataStore, ConfigDataAccess dataAccess) {
		// The mnemonic character is stripped from the displayed name and registered separately as
		// the mnemonic key.
		super(MnemonicUtils.removeMnemonic(text));
		this.putValue(Action.MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(text));
		this.revisionManagerPanel = revisionManagerPanel;
        this.databaseRevisionManager = databaseRevisionManager;
        this.dataAccess = dataAccess;
		dataSource = dataStore.getDataSource();
	}

    public void actionPerformed(ActionEvent e) {
    	try {
    		// get confirmation
            int ret = JOptionPane.showOptionDialog(revisionManagerPanel, "Are you sure you wish to delete all config files with no revisions?\nThis can not be undone.",
                 App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
                 null);
            // OK_OPTION has the same value as YES_OPTION in JOptionPane, so only Yes continues.
            // No, or closing the box, returns without changes.
            if (ret != JOptionPane.OK_OPTION) {
                return;
            }
            Map<?, ?> allConfigFilesRevisionMap = databaseRevisionManager.getAllConfigFilesRevisionMap();
            // The raw-typed set is cast so each entry can be read as a TripleKey. key0 holds a
            // directory name, and key1 and key2 are the values passed to
            // markByExpiryTimeAndCommit.
            Set<TripleKey> allConfigFileFromDataStore = (Set<TripleKey>) (Set) dataAccess.getAllConfigFileFromDataStore();
            for (TripleKey key : allConfigFileFromDataStore) {
            	if (!allConfigFilesRevisionMap.containsKey(key)) {
            		String tableName = ConfigFileDetails.getTableNameFromDirectoryName((String) key.getKey0());
            		String configRevisionIdName = ConfigFileDetails.getIDName(tableName);
            		// Each file gets a fresh connection, closed by try-with-resources, and its own
            		// commit. An exception stops the loop but leaves the earlier files already
            		// marked, as the error message tells the user.
            		try (final ExtendedConnection c = dataSource.getConnection()) {
            			ConfigDataAccess.markByExpiryTimeAndCommit(c, tableName, (String) key.getKey1(), configRevisionIdName, (String) key.getKey2());
            		}
            	}
            }
            // Reported even when no file lacked a revision and nothing was marked.
            String message= "Successfully deleted the config files with no revisions.";
            log.info(message);
            JOptionPane.showMessageDialog(revisionManagerPanel, message);
		} catch (Exception ex) {
			log.error("Failure during deletion of inactive config revision due to %s", ex);
			JOptionPane.showMessageDialog(revisionManagerPanel,
					"Deletion of the config files with no revisions failed: " + ex.getMessage()
							+ "\nConfig files processed before the failure may already have been deleted.",
					App.getProduct(), JOptionPane.ERROR_MESSAGE);
		}
    }
}
