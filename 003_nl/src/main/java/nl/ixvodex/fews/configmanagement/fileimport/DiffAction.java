/*
 * Swing action that shows how one import candidate differs from the active database version. Files
 * that are not text only get a message for their diff status. Text files have the active version's
 * lines fetched through the candidate's ConfigDataAccess and shown beside the file's lines in a
 * DiffDialog. It reads the diff status and diffed version, so the result depends on doDiff having
 * run on the candidate.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.swing.DiffDialog;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class DiffAction extends AbstractAction {
	private static final Logger log = LogManager.getLogger();

	private final ConfigFileImportCandidate candidate;
	private final Window owner;

	//-- Constructors -------------------------------------------------------------------------------------------------

	DiffAction(final Window owner, final ConfigFileImportCandidate candidate) {
		this.candidate = candidate;
		this.owner = owner;
	}

	@SuppressWarnings("HardcodedLineSeparator")
	public void actionPerformed(final ActionEvent actionEvent) {
		final ConfigurationNode node = candidate.getNode();
		final String configType = candidate.getConfigType();
		// A file counts as text if its node type is text or its config type matches the extra
		// text-file pattern.
		final boolean isTextConfigFileType =
			node.isTextConfigFileType() ||
				ConfigurationNode.ADDITIONAL_DIFF_TEXT_FILE_PATTERN.matcher(configType).matches();
		if (!isTextConfigFileType)
			switch (candidate.getDiffStatus()) {
				case CHANGED:
					JOptionPane.showMessageDialog(owner, Messages.get("ImportReviewDialog.ChangedFile"));
					break;
				case UNCHANGED:
					JOptionPane.showMessageDialog(owner, Messages.get("ImportReviewDialog.UnchangedFile"));
					break;
				case NEW:
					JOptionPane.showMessageDialog(owner, Messages.get("ImportReviewDialog.NewFile"));
					break;
				default:
					break;
			}
		else
			try {
				final String version;
				final String[] tableLines;
				final String[] headers = new String[2];
				// A NEW file has no stored version, so the left side is empty and the database is
				// not read.
				if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW) {
					version = "No_active_version"; // NON NLS
					tableLines = new String[]{};
					headers[0] = version;
				} else{
					version = candidate.getDiffedVersion();
					// The header is built as a file name, with colons in the version turned into
					// underscores and the import file's extension added: version "a:b" with
					// "x.xml" gives "Active_version=a_b.xml".
					headers[0] = new File("Active_version=" + version.replace(':', '_') + "." + FileUtils.getFileExt(candidate.getImportFile())).getName();
					final String table = node.getTableName();
					final String column = node.getColumnName();
					// Table and column come from the node, the config type from the candidate.
					tableLines = candidate.getConfigDataAccess().getLines(table, column, configType, version);
				}
				showDiffDialog(tableLines, headers);
			}
			catch (final IOException ex) {
				log.error("Cannot create temporary file for JDiff %s", ex); // NON NLS
			}
			catch (final DataStoreException ex) {
				log.error("%sCannot retrieve config type from filename:%s", // NON NLS
					ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, ex);
			}

			catch (Exception e) {
				log.error("Error getting existing configuration data from db %s", e); // NON NLS
			}
	}

	//------------------------------------------------------------------------------------------------------------------

	private void showDiffDialog(final String[] tableLines, final String[] headers) throws IOException {

		final File diffFile = candidate.getImportFile();
		final String[] fileLines = FileUtils.readAllLines(diffFile);
		// The right-hand header is the import file's own name.
		headers[1] = diffFile.getName();
		// -- run JDiff
		final DiffDialog diffDialog = new DiffDialog(owner, "File Comparison", headers, tableLines, fileLines,
			new Dimension(owner.getWidth() * 11 / 10, owner.getHeight() * 9 / 10));
		// The dialog is made visible later on the event queue, after actionPerformed has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				diffDialog.setVisible(true);
			}
		});
	}

}
