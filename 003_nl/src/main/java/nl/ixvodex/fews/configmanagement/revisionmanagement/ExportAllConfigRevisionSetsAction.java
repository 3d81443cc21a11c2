/*
 * Exports every config revision set in the data store to its own XML file in an export_revisions
 * folder under the region directory. The revision list and target folder are prepared on the
 * calling thread. The per-revision work is packaged as a Runnable handed to lockGui_ForThread, and
 * it reports progress through the static ConfigThreadTask counters. Setup failures are shown in an
 * error dialog, while failures inside the task are only logged.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.ConfigRevisionSetsTable;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExportAllConfigRevisionSetsAction extends AbstractAction {
	private static final Logger log = LogManager.getLogger();

	public static final String EXPORT_REVISIONS_PATH = "export_revisions";

	private final RevisionManagerPanel revisionManagerPanel;
	private final DataStore dataStore;
	private final ConfigurationManagementGui configurationManagementGui;

	public ExportAllConfigRevisionSetsAction(ConfigurationManagementGui configurationManagementGui, String text, RevisionManagerPanel revisionManagerPanel,
											 DataStore dataStore) {
		super(MnemonicUtils.removeMnemonic(text));
		this.putValue(Action.MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(text));
		this.configurationManagementGui = configurationManagementGui;
		this.revisionManagerPanel = revisionManagerPanel;
		this.dataStore = dataStore;
	}
	
	/**
	 * Left-pads a number with zeros to the given width. leadingZeros(42, 8) gives 00000042, and a
	 * number already as wide as the width, or wider, is returned unchanged.
	 */
	private static String leadingZeros(int aNumber, final int aNumberOfDigits) {
		final String sOriginal = Integer.toString(aNumber);
		final int numberOfZerosToInsert = aNumberOfDigits - sOriginal.length();
		final StringBuilder zeroBuilder = new StringBuilder(sOriginal.length());
		while (zeroBuilder.length() < numberOfZerosToInsert) {
			zeroBuilder.append('0');
		}
		zeroBuilder.append(sOriginal);
		return zeroBuilder.toString();
	}

	public void actionPerformed(ActionEvent e) {
		try {
			final ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataStore.getDataSource());
			final ConfigRevisionData[] revisionSetsData = configRevisionSetsTable.getRevisions();
			final int lengthOfTask = revisionSetsData.length;
			// Created together with any missing parent folders when it does not exist yet.
			final File exportedRevisionsDir = new File(FewsInstance.getRegionDir() + "/" + EXPORT_REVISIONS_PATH);
			if (!exportedRevisionsDir.exists()) {
				exportedRevisionsDir.mkdirs();
			}
			
			log.info("Exporting ConfigRevisionSets to " + exportedRevisionsDir.getCanonicalPath());
			Runnable task = () -> {
				int revisionIndex = 0;
				try {
					// The total is published before the loop so progress can be measured against
					// the number of revisions.
					ConfigThreadTask.setLengthOfTask(lengthOfTask);
					try {
						// The array is walked from its end. With three revisions, revisionIndex 0
						// reads element 2 and element 0 is exported last. The file name carries
						// revisionIndex, not the array position.
						for (revisionIndex = 0; revisionIndex < lengthOfTask; ++revisionIndex) {
							final int reverseIndex = lengthOfTask - revisionIndex - 1;
							final String revisionId = revisionSetsData[reverseIndex].getRevisionId();
							final ConfigRevisionSetComplexType unmarshaledRevisionSet = configRevisionSetsTable
									.unmarshalConfigRevisionSetsComplexType(revisionId);
							// Progress advances before the null check, so revisions that cannot be
							// unmarshalled still count toward the task length but produce no file.
							ConfigThreadTask.incrementCurrent();
							if (null != unmarshaledRevisionSet) {
								// Colons in the revision id become underscores. For revisionIndex
								// 5 and id a:b the file is revision_00000005_a_b.xml.
								final File exportFile = new File(
										exportedRevisionsDir + "/" + "revision_" + leadingZeros(revisionIndex, 8) + "_" + revisionId.replace(':', '_') + ".xml");
								ConfigThreadTask.setMessage("Exporting " + exportFile.getAbsolutePath());
								try (
									OutputStream revisionsWriteStream = FileUtils.newOutputStream(exportFile);
									PrintWriter revisionWriter = new PrintWriter(revisionsWriteStream)) {
									unmarshaledRevisionSet.marshal(revisionWriter);
								}
							}
						}
					} finally {
						// Done is set even when an export throws, so the progress display always
						// finishes.
						ConfigThreadTask.setDone(true);
					}
				} catch (Exception ex) {
					// Logs the id of the revision being processed when the failure happened, using
					// the same reverse mapping. The first failure ends the export for all
					// remaining revisions.
					log.error("Could not migrate ConfigRevisionSets %s %s", revisionSetsData[lengthOfTask - revisionIndex - 1].getRevisionId(), ex);
				}
			};
			configurationManagementGui.lockGui_ForThread(task, "Exporting ConfigRevisionSets to file...");
		} catch (Exception ex) {
			// Reached only for failures before the task is handed off, such as reading the
			// revision list or resolving the folder path.
			String message = "Cannot export ConfigRevisionSets to file: " + ex.getMessage();
			log.error(message, ex);
			JOptionPane.showMessageDialog(revisionManagerPanel, message, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}
