/*
 * Lets a user pick an XML file in a save dialog and writes the given forecast pairings to it. The
 * GUI entry point asks for a target file, builds a GMT serializer and calls export, which opens
 * the file and an XML stream writer and hands both to the serializer. Any failure is logged and
 * shown in a message dialog instead of being thrown.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export;

import java.awt.Container;
import java.io.BufferedOutputStream;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairings;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExportForecastPairings {
	private static final Logger logger = LogManager.getLogger();
	private ExportForecastPairings() {}

	public static void exportParingsFromGui(final Container container, final ForecastPairings pairings,
	                                        String fileName) {
		final JFileChooser fileChooser = FewsGuiUtil.getFileChooser();
		fileChooser.setFileFilter(new SimpleFileFilter("xml"));
		fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), fileName));
		// The dialog starts in the region directory with the suggested file name, and a cancelled
		// dialog or a null selection writes nothing.
		if (fileChooser.showSaveDialog(container) == JFileChooser.CANCEL_OPTION) return;
		final File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null) return;
		try {
			// Dates and times in the export are formatted in GMT.
			final ForecastPairingSerializer serializer = new ForecastPairingSerializer(TimeZoneUtils.GMT);
			export(selectedFile, serializer, pairings);
		} catch (Exception e) {
			logger.error("Error during forecast pairing table %s", e);
			JOptionPane.showMessageDialog(container, ExceptionUtils.getMessage(e));
		}
	}

	public static void export(File file, ForecastPairingSerializer serializer, final ForecastPairings pairings) throws Exception {
		// Try-with-resources closes the XML writer and then the file stream, even when
		// serialization throws; the file path is passed on for use in messages.
		try (BufferedOutputStream stream = FileUtils.newBufferedOutputStream(file);
		     AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(stream, file.getPath());) {
			serializer.serialize(pairings, writer, file.getPath());
		}
	}
}
