/*
 * Replaces the whole revision history with one fresh revision once the user confirms. The work
 * runs as a Runnable handed to the GUI lock helper. It refreshes the cached config and fetches a
 * new revision id. It reads the latest revision's comment text, then marks the ConfigRevisionSets
 * records of each stored revision for deletion and purges the marked records. Finally it creates
 * one revision from the active config files, reusing that comment. Progress goes through the
 * static ConfigThreadTask, whose done flag is set in a finally block on every exit path, including
 * the early returns.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.configmanagement.VersionManager;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

final class ResetConfigRevisionsAction extends AbstractAction
{
	private static final Logger log = Logger.getLogger(ResetConfigRevisionsAction.class);
	
	private final RevisionManagerPanel revisionManagerPanel;
	private final ConfigurationManagementGui configurationManagementGui;
	private final DataStore dataStore;

	ResetConfigRevisionsAction(String buttonTitle,
							   RevisionManagerPanel revisionManagerPanel,
							   ConfigurationManagementGui configurationManagementGui,
							   DataStore dataStore)
	{
		super(buttonTitle);
		this.revisionManagerPanel = revisionManagerPanel;
		this.configurationManagementGui = configurationManagementGui;
		this.dataStore = dataStore;
	}


	@Override
	public void actionPerformed(final ActionEvent evt)
	{
		final Messages language = ConfigManagementApplication.getLanguage();
		final int answer = JOptionPane.showConfirmDialog(revisionManagerPanel, language.getString("RevisionManagerPanel.ResetWarning"), language.getString("RevisionManagerPanel.Reset"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including closing the dialog, cancels before any data is
		// touched.
		if (answer != JOptionPane.YES_OPTION)
		{
			return;
		}

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				ConfigThreadTask.setMessage("Resetting revision manager");
				try
				{
					// A failed refresh only logs a warning; the reset continues with whatever
					// config is already cached.
					dataStore.getConfig().refresh(TextUtils.toUpperCase(ConfigFileDetails.getConfigFileTypes()));
				}
				catch (DataStoreException e)
				{
					log.warn("Failed to refresh datastore", e);
				}

				try
				{
					String newRevisionId;
					try
					{
						// The new id is obtained before anything is deleted, so a failure here
						// returns with the existing history left as it was.
						newRevisionId = VersionManager.getNewRevisionId(configurationManagementGui.getSessionManager().getSession());
					}
					catch (FewsException | MCException exception)
					{
						log.error("Error getting new revision id", exception);
						return;
					}

					String currentCommentText;
					try
					{
						final ConfigRevisionsStorage configRevisionsStorage = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionsStorage();
						// The comment text is captured before deletion because this latest
						// revision is among the records about to be removed. An empty history
						// throws below and aborts before anything is marked.
						final ConfigRevisionData revisionData = configRevisionsStorage.getLatestRevision();
						if (revisionData == null)
						{
							throw new Exception("No revision data found");
						}
						final String currentRevisionId = revisionData.getRevisionId();
						currentCommentText = revisionData.getCommentText();

						ConfigThreadTask.setMessage("Deleting revisions of revision " + currentRevisionId);
						// deleteAllRevisions logs its own failures and never throws, so this catch
						// only covers reading the latest revision.
						deleteAllRevisions();
					}
					catch (Exception e)
					{
						log.error("Error accessing revisions", e);
						return;
					}

					ConfigThreadTask.setMessage("Purging records marked for deletion...");
					// Records are only marked by deleteAllRevisions; they disappear here. This
					// must come before createRevision, or the new revision could be purged along
					// with the old ones.
					configurationManagementGui.getRecordRemover().purgeRecordsMarkedForDeletion();

					final String createRevisionStarted = language.getString("ConfigManagerEventType.createRevisionStarted");
					ConfigThreadTask.setMessage(createRevisionStarted);
					log.info(createRevisionStarted);
					ConfigThreadTask.setMessage(createRevisionStarted);
					boolean created = false;
					try
					{
						final RevisionManager revisionManager = new DatabaseRevisionManager(dataStore);
						// Creation failure is logged and completion is not reported. The GUI is
						// still refreshed, and the history may then contain no revision.
						revisionManager.createRevision(newRevisionId, currentCommentText);
						created = true;
					}
					catch (DataStoreException e)
					{
						log.error("Error accessing revisions or error creating new revision with id " + newRevisionId, e);
					}

					try
					{
						configurationManagementGui.refresh();
					}
					catch (Exception e)
					{
						log.error("Failed to refresh datastore", e);
					}

					// The finished message is reported only when createRevision returned normally.
					// The panel below is reset in either case.
					if (created)
					{
						String createRevisionFinished = language.getString("ConfigManagerEventType.createRevisionFinished");
						ConfigThreadTask.setMessage(createRevisionFinished);
						log.info(createRevisionFinished);
					}
					ConfigThreadTask.setMessage("Updating UI...");
					revisionManagerPanel.resetRevisionData();
				}
				finally
				{
					ConfigThreadTask.setDone(true);
				}
			}
		};

		configurationManagementGui.lockGui_ForThread(runnable, "Reset");
	}

	/**
	 * For each stored revision, marks the ConfigRevisionSets records whose revisionId matches and
	 * advances the progress counter once. A failure on one revision is logged and the loop goes
	 * on. A failure reading the revision list logs a warning and marks nothing. Neither kind of
	 * failure reaches the caller.
	 */
	private void deleteAllRevisions()
	{
		try
		{
			final ConfigRevisionsStorage configRevisionsStorage = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionsStorage();
			final ConfigRevisionData[] revisions = configRevisionsStorage.getRevisions();
			// With 5 stored revisions the task length is 5, and one increment per loop pass brings
			// the counter to 5.
			ConfigThreadTask.setLengthOfTask(revisions.length);
			RecordRemover recordRemover = configurationManagementGui.getRecordRemover();

			for (ConfigRevisionData revision : revisions)
			{
				log.info("Removing revision: " + revision);
				final Map<String,String> keyMap = new HashMap<>();
				keyMap.put("revisionId", revision.getRevisionId());
				// Only marks the records; they are purged afterwards.
				try
				{
					// Each call passes a one-element array holding a single key map for one
					// revision.
					recordRemover.markRecordsForDeletion(new Map[]{keyMap}, "ConfigRevisionSets");
				}
				catch (Exception e)
				{
					log.warn("failed to remove revision record entry for revision " + revision, e);
				}
				ConfigThreadTask.incrementCurrent();
			}
		}
		catch (DataStoreException e)
		{
			log.warn("Error trying to access revisions.", e);
		}
	}
}
