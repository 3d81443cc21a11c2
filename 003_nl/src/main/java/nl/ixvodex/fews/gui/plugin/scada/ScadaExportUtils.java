/*
 * Exports a scada panel's SVG document to the clipboard, to SVG, PNG or PDF files, or to a
 * printer, using Batik and FOP transcoders, and asks the user for a target file. Each export first
 * clones the panel's document and gives the clone to a transcoder, so the displayed document is
 * left intact. getFileToSave runs a save dialog whose filters are SimpleFileFilters, pre-fills a
 * free file name and returns the chosen file or null; a caller such as the popup menu then picks
 * the export method. The clipboard path uses a JPEG transcoder subclass whose image output goes to
 * the clipboard.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.fop.svg.PDFTranscoder;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;

public final class ScadaExportUtils {
	private static final Logger log = LogManager.getLogger();

	private ScadaExportUtils() {
		// non instantiable class
	}

	/**
	 * Reuses Batik's raster pipeline but overrides the final write, so the rendered image goes to
	 * the clipboard and the TranscoderOutput is ignored; for that reason callers pass null as the
	 * output.
	 */
	static class ClipboardImageTranscoder extends JPEGTranscoder {

		private final ImageFileWriter imageFileWriter;

		/**
		 * The ImageFileWriter is opened with the component and the two dpi values and is kept only
		 * so that close can release it; exportToClipboard calls close in a finally block.
		 */
		ClipboardImageTranscoder(final Component component, final int dpiX, final int dpiY) throws IOException {
			imageFileWriter = new ImageFileWriter(
				null,
				ImageFileWriter.ImageWriterSuffix.PNG,
				component,
				1,
				1,
				0,
				true,
				false,
				dpiX,
				dpiY);
		}

		@Override
		public void writeImage(final BufferedImage img, final TranscoderOutput out) throws TranscoderException {
			ClipboardUtils.copyImageToClipboard(img);
		}

		public void close() throws IOException {
			imageFileWriter.close();
		}
	}

	/**
	 * Shows a modal save dialog with one filter per extension. It returns the chosen file, adding
	 * the current filter's extension when the name has none, or null when the user cancels or
	 * declines to overwrite. A directory or a read-only existing file shows a message and reopens
	 * the dialog.
	 */
	static File getFileToSave(Component component, String title, String name, String[] exts) {
		final JFileChooser fileChooser = new FastFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle(title);
		for (String ext : exts){
			fileChooser.addChoosableFileFilter(new SimpleFileFilter(ext));
		}
		fileChooser.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				// On each filter change the suggested name is worked out again in the current
				// directory: for name "plan" with the png filter, if plan.png exists the
				// candidates go on to plan0.png, plan1.png and so on until one is free.
				if (JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(e.getPropertyName())) {
					final JFileChooser chooser = (JFileChooser) e.getSource();
					final String ext = "." + ((SimpleFileFilter) chooser.getFileFilter()).getExtension(0);
					final String dir = chooser.getCurrentDirectory().getPath();
					int i = -1;
					File f = new File(dir, name + ext);
					while (f.exists()) {
						f = new File(dir, name + (i == -1 ? "" : i) + ext);
						i++;
					}
					if (name != null){
						fileChooser.setSelectedFile(f);
					}
				}
			}
		});
		// With the accept-all filter disabled, only SimpleFileFilter instances can be selected,
		// which the casts in the listener and after the dialog require.
		fileChooser.setAcceptAllFileFilterUsed(false);
		// The filters were added before the listener existed, so this synthetic event runs the
		// listener once to pre-fill a name for the filter that is current now.
		fileChooser.firePropertyChange(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, 0, 1);

		for (; ; ) {
			if(fileChooser.showSaveDialog(component) != JFileChooser.APPROVE_OPTION) return null;
			File f = fileChooser.getSelectedFile();
			if(f == null) return null;
			// A name typed without an extension gets the current filter's first extension, so
			// "report" becomes report.pdf when the pdf filter is selected; a name with any other
			// extension is kept as typed.
			if(FileUtils.getFileExt(f).isEmpty()) f = FileUtils.getFileWithOtherExtension(f, ((SimpleFileFilter) fileChooser.getFileFilter()).getExtension(0));
			if(f.isDirectory()) JOptionPane.showMessageDialog(component, "Selected file is a directory " + f);
			else if(!f.exists()) break;
			else if(f.canWrite()) {
				// An existing file is returned once overwriting is confirmed. Answering
				// No returns null rather than reopening the dialog.
				return JOptionPane.showConfirmDialog(component, f + "\n already exists. Overwrite " + f.getName() + " ?", "File already exists. Overwrite ?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? f : null;
			}
			else JOptionPane.showMessageDialog(component, "File already exists " + f);
		}
		// Reached only after the break for a file that does not exist; the selection is read again
		// and gets the same extension handling as inside the loop.
		File f = fileChooser.getSelectedFile();
		if(FileUtils.getFileExt(f).isEmpty()) {
				f = FileUtils.getFileWithOtherExtension(f, ((SimpleFileFilter) fileChooser.getFileFilter()).getExtension(0));
			}
		return f;
	}

	/**
	 * Prints a copy of the panel's document with Batik's print transcoder. Nothing is printed unless
	 * the user confirms the print dialog.
	 */
	static void printScadaPanel(ScadaPanel panel) {
		PrintTranscoder t = new PrintTranscoder();
		// Need to clone document as batik transcoding works on existing node hierarchy
		// and changes it while doing so (moves nodes from original document to transcoded document!).
		final SVGDocument clone = (SVGDocument) panel.getSvgDocument().cloneNode(true);
		// With a null output the clone is handed to the print transcoder, which then serves as the
		// Printable for the job below.
		t.transcode(new TranscoderInput(clone), null);
		PrinterJob pg = PrinterJob.getPrinterJob();
		pg.setPrintable(t);
		// If the print dialog is cancelled nothing is printed; a PrinterException is logged and
		// not rethrown.
		if(pg.printDialog()) try {
			pg.print();
		} catch (PrinterException e) {
			log.error("Could not print document %s", e);
		}
	}

	static void exportToClipboard(ScadaPanel panel, int width, int height) throws TranscoderException, IOException {
		log.info("exporting scada panel to clipboard: {}", panel.getName());

		// The width and height are passed both as the writer's two dpi arguments and as the size
		// hints below.
		final ClipboardImageTranscoder transcoder = new ClipboardImageTranscoder(panel, width, height);
		try {
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);

			// Need to clone document as batik transcoding works on existing node hierarchy
			// and changes it while doing so (moves nodes from original document to transcoded document!).
			final SVGDocument clone = (SVGDocument) panel.getSvgDocument().cloneNode(true);
			transcoder.transcode(new TranscoderInput(clone), null); // will copy image to clipboard
		} finally {
			// Closing in finally releases the ImageFileWriter even when transcoding throws.
			transcoder.close();
		}

		log.info("export to clipboard complete");
	}

	public static void exportToSvgFile(ScadaPanel panel, File file) throws IOException, TranscoderException {
		log.info("exporting scada panel to SVG file: {}", file);

		// Need to clone document as batik transcoding works on existing node hierarchy
		// and changes it while doing so (moves nodes from original document to transcoded document!).
		final SVGDocument clone = (SVGDocument) panel.getSvgDocument().cloneNode(true);
		final TranscoderInput transcoderInput = new TranscoderInput(clone);

		// The writer encodes UTF-8 to match the XML declaration hint below; both writers are
		// closed in reverse order when the block exits.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			 BufferedWriter bufOut = new BufferedWriter(out)) {
			final SVGTranscoder transcoder = new SVGTranscoder();
			final TranscoderOutput transcoderOutput = new TranscoderOutput(bufOut);

			// Hints: write this UTF-8 declaration, change the doctype, and leave formatting off so
			// the markup is not reformatted.
			transcoder.addTranscodingHint(SVGTranscoder.KEY_XML_DECLARATION,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			transcoder.addTranscodingHint(SVGTranscoder.KEY_DOCTYPE, SVGTranscoder.VALUE_DOCTYPE_CHANGE);
			transcoder.addTranscodingHint(SVGTranscoder.KEY_FORMAT, SVGTranscoder.VALUE_FORMAT_OFF);
			transcoder.transcode(transcoderInput, transcoderOutput);

			out.flush();
		}

		log.info("export to SVG file complete");
	}

	public static void exportToPngFile(ScadaPanel scadaPanel, File targetFile, final int dpiX, final int dpiY)
		throws IOException, TranscoderException {
		log.info("exporting scada panel to PNG file: {}", targetFile);
		// Need to clone document as batik transcoding works on existing node hierarchy
		// and changes it while doing so (moves nodes from original document to transcoded document!).
		final SVGDocument clone = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
		final TranscoderInput transcoderInput = new TranscoderInput(clone);
		try (OutputStream out = FileUtils.newBufferedOutputStream(targetFile)) {
			final TranscoderOutput transcoderOutput = new TranscoderOutput(out);

			final PNGTranscoder transcoder = new PNGTranscoder();
			// The int parameters named dpiX and dpiY are used as the output width and height
			// hints; the popup menu passes the canvas document size in them.
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) dpiX);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) dpiY);
			transcoder.transcode(transcoderInput, transcoderOutput);

			out.flush();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		log.info("export to PNG file complete");
	}

	static void exportToPdfFile(ScadaPanel scadaPanel, File targetFile, final int dpiX, final int dpiY)
		throws IOException, TranscoderException {
		log.info("exporting scada panel to PDF file: {}", targetFile);

		// The current root log level is saved first so that the finally block can restore it.
		final Level log4jLevelFews = LogUtils.getRootLevel();
		// Need to clone document as batik transcoding works on existing node hierarchy
		// and changes it while doing so (moves nodes from original document to transcoded document!).
		final SVGDocument clone = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
		final TranscoderInput transcoderInput = new TranscoderInput(clone);
		// The output stream is tied to the transaction; commit is reached only when transcoding
		// and flushing succeed, and an exception skips it before both resources close.
		try (Transaction transaction = new Transaction();
			 OutputStream out = FileUtils.newBufferedOutputStream(targetFile, transaction)) {
			// Root logging is lowered to WARN while the PDF is transcoded, which holds back info
			// and debug output during that step; the finally block restores the saved level even
			// on failure.
			LogUtils.setRootLevel(Level.WARN);

			final TranscoderOutput transcoderOutput = new TranscoderOutput(out);

			final Transcoder transcoder = new PDFTranscoder();
			// As in the PNG export, the dpi parameters serve as width and height hints.
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) dpiX);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) dpiY);
			transcoder.transcode(transcoderInput, transcoderOutput);

			out.flush();
			transaction.commit();
		} finally {
			LogUtils.setRootLevel(log4jLevelFews);
		}

		log.info("export to PDF file complete");
	}
}
