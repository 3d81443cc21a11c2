/*
 * Builds the context menu for a scada panel's SVG canvas, with copy-to-clipboard, save-to-file and
 * print entries that each delegate to ScadaExportUtils. Save asks for a file with png, svg and pdf
 * filters and then acts on the chosen file's extension. Export errors are logged rather than shown
 * to the user.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Dimension2D;
import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ScadaPanelPopupMenu extends JPopupMenuPlus {
	private static final Logger log = LogManager.getLogger();

	ScadaPanelPopupMenu(final ScadaDisplay scadaDisplay, final ScadaPanel scadaPanel, JSVGCanvas svgCanvas) {
		setInvoker(svgCanvas);
		setTextPrefixedWithNumber(false);
		registerAsContextMenu();

		add(Messages.get("SchematicStatusDisplay.copyToClipboard"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The canvas's document size is truncated to whole units, so 800.7 by 600.2
				// becomes 800 by 600, and is used as the clipboard image size.
				Dimension2D svgDocumentSize = svgCanvas.getSVGDocumentSize();
				int width = (int) (svgDocumentSize.getWidth());
				int height = (int) (svgDocumentSize.getHeight());
				try {
					ScadaExportUtils.exportToClipboard(scadaPanel, width, height);
				} catch (IOException | TranscoderException ex) {
					log.error("Could not save to clipboard %s", ex);
				}
			}
		});

		String saveTo = Messages.get("SchematicStatusDisplay.saveTo");
		add(saveTo, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The suggested name is the display title with invalid file name characters
				// replaced by '_'; a null result means the user cancelled or declined to
				// overwrite.
				File file = ScadaExportUtils.getFileToSave(scadaDisplay, saveTo, FileUtils.replaceInvalidFileNameChars(scadaDisplay.getTitle(), '_'), new String[]{"png", "svg", "pdf"});
				if (file != null) {
					// The export type follows the chosen file's extension, ignoring case, not the
					// selected filter.
					String ext = FileUtils.getFileExt(file);
					if ("png".equalsIgnoreCase(ext)) {
						// PNG and PDF take the truncated document size as width and height; SVG
						// needs no size.
						Dimension2D svgDocumentSize = svgCanvas.getSVGDocumentSize();
						int width = (int) (svgDocumentSize.getWidth());
						int height = (int) (svgDocumentSize.getHeight());
						try {
							ScadaExportUtils.exportToPngFile(scadaPanel, file, width, height);
						} catch (IOException | TranscoderException ex) {
							log.error("Could not save png {}", file, ex);
						}
					} else if ("svg".equalsIgnoreCase(ext)) {
						try {
							ScadaExportUtils.exportToSvgFile(scadaPanel, file);
						} catch (IOException | TranscoderException ex) {
							log.error("Could not save svg {}", file, ex);
						}
					} else if ("pdf".equalsIgnoreCase(ext)) {
						Dimension2D svgDocumentSize = svgCanvas.getSVGDocumentSize();
						int width = (int) (svgDocumentSize.getWidth());
						int height = (int) (svgDocumentSize.getHeight());
						try {
							ScadaExportUtils.exportToPdfFile(scadaPanel, file, width, height);
						} catch (IOException | TranscoderException ex) {
							log.error("Could not save pdf {}", file, ex);
						}
					}
					else {
						// Reached when the user typed a name with another extension, because
						// getFileToSave adds an extension only when the name has none.
						log.error("Unknown extension. Use png, svg or pdf " + file);
					}
				}
			}
		});

		addSeparator();

		// Printing uses a copy of the panel's document. Print errors only reach the log.
		add(Messages.get("SchematicStatusDisplay.printScadaPanel"), event -> ScadaExportUtils.printScadaPanel(scadaPanel));
	}
}
