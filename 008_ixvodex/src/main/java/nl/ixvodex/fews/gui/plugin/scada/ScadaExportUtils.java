/*
 * Turns the SVG document of a ScadaPanel into printed output, a clipboard image, or an SVG, PNG or
 * PDF file using Batik and FOP transcoders, and offers a save dialog for picking the target file.
 * Each file and clipboard export deep-clones the panel's document and transcodes the copy, passing
 * width and height as float hints to the clipboard, PNG and PDF transcoders. Printing and
 * clipboard export call transcode with a null output: the print transcoder then serves as the
 * printer job's Printable, and the clipboard transcoder sends the rendered image to the clipboard
 * rather than to an output. Printing only logs failures; the export methods pass them to the
 * caller.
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
    }

    /**
     * Keeps the JPEG transcoder's rendering but overrides writeImage, so the rendered
     * BufferedImage goes to the clipboard and the TranscoderOutput is never used, which lets
     * callers pass null as output.
     */
    static class ClipboardImageTranscoder extends JPEGTranscoder {

        /**
         * Created with the given component, width and height; in this class only close uses it
         * afterwards.
         */
        private final ImageFileWriter imageFileWriter;

        ClipboardImageTranscoder(final Component component, final int width, final int height) throws IOException {
            imageFileWriter =
                    new ImageFileWriter(null, ImageFileWriter.ImageWriterSuffix.PNG, component, 1, 1, 0, true, false, width, height);
        }

        public void writeImage(final BufferedImage bufferedImage, final TranscoderOutput transcoderOutput)
                throws TranscoderException {
            ClipboardUtils.copyImageToClipboard(bufferedImage);
        }

        public void close() throws IOException {
            imageFileWriter.close();
        }
    }

    /**
     * Displays a file save dialog to the user. The user may choose a path for
     * saving a file, the dialog takes care of 'file already exists' case.
     *
     * @param parentComponent The parent component.
     * @param title           The dialog's title.
     * @param defaultFileName default file name.
     * @param fileExtension   The extension to use to filter other files.
     * @return if the user:
     * <p/>
     * <ul><li><code>File</code> - the file the user chose to save.</li>
     * <li><code>null</code> - if the user pressed cancel or declined to overwrite an existing file.</li></ul>
     */
    static File getFileToSave(final Component parentComponent, final String title, final String defaultFileName,
                              final String[] fileExtension) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle(title);
        // One filter per extension; later only the first extension of the selected filter is used
        // to name and complete the file.
        for (final String element : fileExtension) {
            fileChooser.addChoosableFileFilter(new SimpleFileFilter(element));
        }

        // Whenever the selected filter changes, proposes a name in the current directory that does
        // not exist yet, built from the default name and the filter's first extension.
        fileChooser.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if (JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(event.getPropertyName())) {
                    final JFileChooser fileChooser = (JFileChooser) event.getSource();
                    final String extension =
                            "." + ((SimpleFileFilter) fileChooser.getFileFilter()).getExtension(0);
                    final String currentDirectory = fileChooser.getCurrentDirectory().getPath();
                    // The counter starts at -1 so the first retry adds no suffix; with report.svg
                    // and report0.svg present the loop checks report.svg twice, then report0.svg,
                    // and settles on report1.svg.
                    int i = -1;
                    File newFile = new File(currentDirectory, defaultFileName + extension);
                    while (newFile.exists()) {
                        newFile = new File(currentDirectory,
                                defaultFileName + (i == -1 ? "" : i) + extension);
                        i++;
                    }

                    // With a null default name the proposal is computed but never selected.
                    if (defaultFileName != null)
                        fileChooser.setSelectedFile(newFile);
                }
            }
        });

        // Without the accept-all filter, every filter left is a SimpleFileFilter, which the casts
        // in the listener and in the loop below rely on.
        fileChooser.setAcceptAllFileFilterUsed(false);
        // The old and new values differ so the event is actually delivered and the listener
        // proposes a name for the initial filter.
        fileChooser.firePropertyChange(
                JFileChooser.FILE_FILTER_CHANGED_PROPERTY, 0, 1); // force update of file name field
        // The dialog is shown again after a directory or a non-writable existing file is picked;
        // cancelling or declining to overwrite ends with null.
        for (; ; ) {
            if (fileChooser.showSaveDialog(parentComponent) != JFileChooser.APPROVE_OPTION)
                return null;

            File file = fileChooser.getSelectedFile();
            if (file == null)
                return null;
            if (file.isDirectory())
                JOptionPane.showMessageDialog(parentComponent, "Selected file is a directory " + file);
            else if (!file.exists()) {
                // A name entered without an extension gets the first extension of the current
                // filter; an existing writable file is returned unchanged once overwriting is
                // confirmed.
                if (FileUtils.getFileExt(file).isEmpty()) {
                    file = FileUtils.getFileWithOtherExtension(
                            file, ((SimpleFileFilter) fileChooser.getFileFilter()).getExtension(0));
                }
                return file;
            } else if (!file.canWrite())
                JOptionPane.showMessageDialog(parentComponent, "File already exists " + file);
            else if (JOptionPane.showConfirmDialog(
                    parentComponent, file + "\n already exists. Overwrite " + file.getName() + " ?",
                    "File already exists. Overwrite ?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                return file;
            else
                return null;
        }
    }

    /**
     * Transcoding with a null output only loads the document into the print transcoder; pages are
     * drawn when the printer job calls it as a Printable. Nothing prints if the user cancels the
     * print dialog, and errors are logged, not thrown.
     */
    static void printScadaPanel(final ScadaPanel scadaPanel) {
        final PrintTranscoder transcoder = new PrintTranscoder();
        final TranscoderInput input = new TranscoderInput(scadaPanel.getSvgDocument());
        try {
            transcoder.transcode(input, null);
        } catch (final TranscoderException te) {
            log.error("Could not print document", te);
            return;
        }

        final PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable(transcoder);
        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (final PrinterException pe) {
                log.error("Could not print document", pe);
            }
        }
    }

    static void exportToClipboard(final ScadaPanel scadaPanel, final int width, final int height)
            throws TranscoderException, IOException {
        log.info("exporting scada panel to clipboard: " + scadaPanel.getName());

        // The same width and height size the ImageFileWriter and, through the hints, the rendered
        // image.
        final ClipboardImageTranscoder transcoder = new ClipboardImageTranscoder(scadaPanel, width, height);
        transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
        transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);

        // Get a SVGDocument.
        final SVGDocument svgDocument = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
        final TranscoderInput input = new TranscoderInput(svgDocument);

        // Transcode and copy the image to the clipboard.
        transcoder.transcode(input, null);

        log.info("export to clipboard complete");
    }

    /**
     * Writes the cloned document back out as UTF-8 SVG text, without any size hints.
     */
    public static void exportToSvgFile(final ScadaPanel scadaPanel, final File file)
            throws IOException, TranscoderException {
        log.info("exporting scada panel to SVG file: " + file);

        // Get a SVGDocument.
        final SVGDocument svgDocument = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
        final TranscoderInput input = new TranscoderInput(svgDocument);

        // Transcode and save to SVG file.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
             BufferedWriter out = new BufferedWriter(writer)) {

            // Set the transcoder input and output.
            final SVGTranscoder transcoder = new SVGTranscoder();
            final TranscoderOutput output = new TranscoderOutput(out);

            // Set the transcoding hints.
            transcoder.addTranscodingHint(SVGTranscoder.KEY_XML_DECLARATION,
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // VALUE_DOCTYPE_CHANGE makes the transcoder write its own DOCTYPE, and
            // VALUE_FORMAT_OFF keeps it from reformatting the markup.
            transcoder.addTranscodingHint(SVGTranscoder.KEY_DOCTYPE, SVGTranscoder.VALUE_DOCTYPE_CHANGE);
            transcoder.addTranscodingHint(SVGTranscoder.KEY_FORMAT, SVGTranscoder.VALUE_FORMAT_OFF);

            transcoder.transcode(input, output);

            // Flush the stream.
            writer.flush();
        }

        log.info("export to SVG file complete");
    }

    /**
     * Rasterises the cloned document to PNG at the given pixel size.
     */
    public static void exportToPngFile(final ScadaPanel scadaPanel, final File file, final int width, final int height)
            throws IOException, TranscoderException {
        log.info("exporting scada panel to PNG file: " + file);

        // Get a SVGDocument.
        final SVGDocument svgDocument = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
        final TranscoderInput input = new TranscoderInput(svgDocument);

        // Transcode and save to PNG file.
        try (OutputStream outputStream = FileUtils.newBufferedOutputStream(file)) {

            // Any failure while writing is logged by message and then passed on to the caller.
            final TranscoderOutput output = new TranscoderOutput(outputStream);
            final PNGTranscoder transcoder = new PNGTranscoder();
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);

            transcoder.transcode(input, output);

            outputStream.flush();
        } catch (Exception e) {
            log.error(e.getMessage());
            // Rethrowing the caught Exception compiles with only IOException and
            // TranscoderException declared because the variable is never reassigned, so it can
            // only hold one of those or an unchecked exception.
            throw e;
        }

        log.info("export to PNG file complete");
    }

    static void exportToPdfFile(final ScadaPanel scadaPanel, final File file, final int width, final int height)
            throws IOException, TranscoderException {
        log.info("exporting scada panel to PDF file: " + file);

        // Read before the try so the finally block can restore it, even if opening the file fails
        // before the level is changed.
        final Level rootLevel = LogUtils.getRootLevel();

        // Get a SVGDocument.
        final SVGDocument svgDocument = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
        final TranscoderInput input = new TranscoderInput(svgDocument);

        // The output stream is tied to the transaction, and commit is reached only after
        // transcoding and flushing finish without an exception. Both resources are closed before
        // the finally block restores the log level.
        try (Transaction transaction = new Transaction();
             OutputStream outputStream = FileUtils.newBufferedOutputStream(file, transaction)) {
            // Temporarily raise the root log level while transcoding; restored in finally.
            LogUtils.setRootLevel(Level.WARN);

            final TranscoderOutput output = new TranscoderOutput(outputStream);
            // Held as the general Transcoder type; FOP's PDFTranscoder takes the same width and
            // height hints as the PNG export.
            final Transcoder transcoder = new PDFTranscoder();
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);

            transcoder.transcode(input, output);

            // Force a flush
            outputStream.flush();

            transaction.commit();
        } finally {
            LogUtils.setRootLevel(rootLevel);
        }

        log.info("export to PDF file complete");
    }

}
