package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Action that migrates the contents of the current revision tables into the new ConfigRevisionSets table.
 * The old table entries are NOT removed.
 *
 */
final class MigrateConfigRevisionSetsAction extends AbstractAction
{
	private static final Logger log = Logger.getLogger(MigrateConfigRevisionSetsAction.class);
	private final RevisionManagerPanel revisionManagerPanel;
	private final DataStore dataStore;
	private final ConfigurationManagementGui configurationManagementGui;

	/**
	 * @param configurationManagementGui needed to obtain lock over the GUI-tree
	 * @param name the text to show as button title
	 * @param revisionManagerPanel the panel the user sees as Revisions panel. Needed as a parent to create dialogs.
	 * @param dataStore used to read the existing revisions and to store the migrated ones
	 */
	MigrateConfigRevisionSetsAction(final ConfigurationManagementGui configurationManagementGui, final String name,
									final RevisionManagerPanel revisionManagerPanel, final DataStore dataStore)
	{
		super(name);
		this.configurationManagementGui = configurationManagementGui;
		this.revisionManagerPanel = revisionManagerPanel;
		this.dataStore = dataStore;
	}


	@Override
	public void actionPerformed(final ActionEvent ignore)
	{
		try
		{
			// Revisions are read here on the calling thread, before the GUI lock. A failure at
			// this point reaches the outer catch, and no background task is started.
			final DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore);
			final ExtendedDataSource dataSource = dataStore.getDataSource();
			final ConfigRevisionData[] revisions = new RevisionStorageTables(dataSource).getConfigRevisionsStorage().getRevisions();
			final int revisionCount = revisions.length;
			final Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
						ConfigThreadTask.setLengthOfTask(revisionCount);
						try
						{
							// Starts at the current time rounded to whole seconds and adds one
							// second per inserted revision. For example, three revisions get now,
							// now+1s and now+2s.
							long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
							int failedCount = 0;
							// Walks the array from last to first, so the last element gets the
							// earliest timestamp.
							for (int i=revisionCount-1; i >= 0; i--)
							{
								final ConfigRevisionData configRevisionData = revisions[i];
								ConfigThreadTask.incrementCurrent();
								ConfigThreadTask.setMessage("Migrating " + configRevisionData.getRevisionId());
								// This call is outside the per-revision try, so an exception here
								// ends the whole loop and goes to the outer catch.
								final ConfigRevisionSetComplexType castorConfigRevision = databaseRevisionManager.migrateOldStyleRevisionToCastorConfig(configRevisionData);
								// A failed marshal or insert is logged and counted, and the loop
								// continues. The timestamp advances only after a successful
								// insert.
								try
								{
									try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
									{
										ConfigRevisionSetsTable.marshalConfigRevisionSetsComplexType(castorConfigRevision, outputStream);
										configRevisionSetsTable.insertConfigRevisionDataSets(castorConfigRevision, outputStream.toByteArray(), now);
										now += 1000L;
										// Keep timestamps different to maintain revision order.
									}
								}
								catch (Exception migrationException)
								{
									log.error("Could not migrate ConfigRevisionSets " + configRevisionData.getRevisionId(), migrationException);
									failedCount++;
								}
							}
							final String message;
							// With no revisions, the message is only logged and no dialog is
							// shown.
							if (revisionCount == 0)
							{
								message = "Nothing to migrate.";
							}
							else if (failedCount > 0)
							{
								message = "Migrated " + (revisionCount - failedCount) + " of " + revisionCount + " revisions; " + failedCount + " failed, see the log for details";
								JOptionPane.showMessageDialog(revisionManagerPanel, message,
										"Migration ConfigRevisions to ConfigRevisionSets incomplete", JOptionPane.WARNING_MESSAGE);
							}
							else
							{
								// revisionCount is the number of revisions read, not the number
								// inserted.
								message = "Successfully migrated " + revisionCount + " revision" + (revisionCount > 1 ? "s" : "");
								JOptionPane.showMessageDialog(revisionManagerPanel, message,
										"Migration ConfigRevisions to ConfigRevisionSets successful", JOptionPane.INFORMATION_MESSAGE);
							}
							log.info(message);
						}
						finally
						{
							// Runs in finally so the progress task always ends, even when the loop
							// throws.
							ConfigThreadTask.setDone(true);
						}
					}
					catch (Exception ex)
					{
						final String errorString = "Cannot migrate ConfigRevisions to ConfigRevisionSets: " + ex.getMessage();
						log.error(errorString, ex);
						JOptionPane.showMessageDialog(revisionManagerPanel, errorString, "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			};
			// The runnable runs under the GUI lock, so its dialogs are shown from that thread.
			configurationManagementGui.lockGui_ForThread(runnable, "Migrating ConfigRevisions to ConfigRevisionSets...");
		}
		catch (Exception e)
		{
			final String errorString = "Cannot migrate ConfigRevisions to ConfigRevisionSets: " + e.getMessage();
			log.error(errorString, e);
			JOptionPane.showMessageDialog(revisionManagerPanel, errorString, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
