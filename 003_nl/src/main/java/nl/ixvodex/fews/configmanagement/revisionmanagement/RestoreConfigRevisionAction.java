/*
 * Restores the active configuration files from the revision selected in the revisions panel.
 * Without a selection the button does nothing. Otherwise a Runnable run under the GUI lock checks
 * that the revision is healthy, restores it, rebuilds the config tree and shows a message based on
 * the restored count. ConfigThreadTask.setDone runs in a finally block. An exception raised inside
 * it, including one from the health check, is then shown as an error dialog.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

final class RestoreConfigRevisionAction extends AbstractAction
{
	private static final Logger log = Logger.getLogger(RestoreConfigRevisionAction.class);
	private final RevisionManagerPanel revisionManagerPanel;
	private final ConfigurationManagementGui configurationManagementGui;
	private final DataStore dataStore;


	RestoreConfigRevisionAction(final String buttonTitle, final RevisionManagerPanel revisionManagerPanel, final ConfigurationManagementGui configurationManagementGui,
								final DataStore dataStore)
	{
		super(buttonTitle);
		this.revisionManagerPanel = revisionManagerPanel;
		this.configurationManagementGui = configurationManagementGui;
		this.dataStore = dataStore;
	}


	@Override
	public void actionPerformed(final ActionEvent ignore)
	{
		final ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
		if (configRevisionData == null)
		{
			return;
		}

		// The id is read on the calling thread, so the task restores the revision selected at
		// click time even if the selection changes later.
		final String revisionId = configRevisionData.getRevisionId();

		final Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					try
					{
						final DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore);
						// An unhealthy revision stops here, before restoreRevision, so no active
						// file is overwritten.
						if (!databaseRevisionManager.isHealthyRevision(revisionId))
						{
							JOptionPane.showMessageDialog(revisionManagerPanel,
									ConfigManagementApplication.getLanguage().getString("RevisionManagement.corruptRevision"),
									"Corrupt Revision", JOptionPane.WARNING_MESSAGE);
							return;
						}

						log.info("Restore of active config files for revision " + revisionId + " started.");
						final int restoredCount = databaseRevisionManager.restoreRevision(revisionId);
						// The tree is rebuilt before the message is built. A count of 0 gives
						// "Nothing to restore", 1 gives the single-setting text, and 3 gives
						// "Successfully restored 3 active configuration settings."
						configurationManagementGui.populateTree();
						final String message;
						if (restoredCount == 0)
						{
							message = "Nothing to restore";
						}
						else if (restoredCount == 1)
						{
							message = "Successfully restored a single active configuration setting.";
						}
						else
						{
							message = "Successfully restored " + restoredCount + " active configuration settings.";
						}
						log.info(message);
						JOptionPane.showMessageDialog(revisionManagerPanel, message);
					}
					finally
					{
						ConfigThreadTask.setDone(true);
					}
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(revisionManagerPanel, "Cannot restore revision: " + ExceptionUtils.getMessage(e),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		configurationManagementGui.lockGui_ForThread(runnable, "Restore of active config files for revision " + revisionId);
	}
}
