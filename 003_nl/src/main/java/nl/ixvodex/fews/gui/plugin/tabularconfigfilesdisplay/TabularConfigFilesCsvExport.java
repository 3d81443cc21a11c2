/*
 * Exports a table model to a user-chosen CSV file. A save dialog is preset with a csv filter and
 * the given file name, then the model is written through TabularConfigFilesCsvSerializer.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TabularConfigFilesCsvExport {

	private static final Logger logger = LogManager.getLogger();

	private TabularConfigFilesCsvExport() {
	}

	public static void exportTabularConfigFilesCsvFromGui(final Container container, final TableModel tabularConfigFilesTableModel, final String originalFileName) {
		final JFileChooser fc = FewsGuiUtil.getFileChooser();
		fc.setFileFilter(new SimpleFileFilter("csv"));
		fc.setSelectedFile(new File(originalFileName));
		// Anything other than APPROVE_OPTION stops here. A missing file is checked separately below.
		if (fc.showSaveDialog(container) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = fc.getSelectedFile();
		if (file == null) {
			return;
		}

		// A write failure, including one from the serializer, is logged with the target file and
		// shown in a message dialog rather than propagated to the caller.
		try {
			FileUtils.write(file, tabularConfigFilesTableModel, new TabularConfigFilesCsvSerializer());
		} catch (Exception e) {
			logger.error("Error during export of csv file {}", file, e);
			JOptionPane.showMessageDialog(container, ExceptionUtils.getMessage(e));
		}
	}
}
