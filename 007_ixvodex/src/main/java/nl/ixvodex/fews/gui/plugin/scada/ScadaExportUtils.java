/*
 * Exports the SVG document shown by a ScadaPanel to the clipboard, a printer, or SVG, PNG and PDF
 * files through Batik transcoders, and offers a save dialog for choosing a target file. Each
 * clipboard and file export works on a deep clone of the panel's SVGDocument. Where an image is
 * produced, it sets width and height hints and transcodes into a stream or writer opened in
 * try-with-resources. PNG and PDF output goes through a Transaction that is committed only after
 * transcoding and flushing finish. getFileToSave returns a File or null and is not called by the
 * export methods here.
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;

public final class ScadaExportUtils {
    private static final Logger log = LogManager.getLogger();

    private ScadaExportUtils() {
    }

    /**
     * JPEG transcoder whose rendered image goes to ClipboardUtils.copyImageToClipboard instead of
     * a TranscoderOutput, so transcode may be called with a null output.
     */
    static class ClipboardImageTranscoder extends JPEGTranscoder {
        private final ImageFileWriter imageFileWriter;

        ClipboardImageTranscoder(Component parent, int width, int height) throws IOException {
            // The ImageFileWriter built here with the requested width and height is used in this
            // class only by close.
            this.imageFileWriter = new ImageFileWriter(null, ImageFileWriter.ImageWriterSuffix.PNG, parent, 1, 1L, 0, true, false, width, height);
        }

        @Override
        public void writeImage(BufferedImage img, TranscoderOutput output) throws TranscoderException {
            // copies the image to the clipboard instead of encoding it to the output
            ClipboardUtils.copyImageToClipboard(img);
        }

        /**
         * Closes the held ImageFileWriter; exportToClipboard calls it in a finally block so it
         * runs even when transcoding fails.
         */
        public void close() throws IOException {
            imageFileWriter.close();
        }
    }

    /**
     * Shows a save dialog in the region directory with one filter per extension and proposes a
     * free file name. It returns the chosen file, or null when the user cancels, ends with no
     * selection or declines overwriting.
     */
    static File getFileToSave(final Component parent, String windowTitle, final String baseFileName, String[] extensions) {
        final JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(FewsInstance.getRegionDir());
        chooser.setDialogTitle(windowTitle);
        for (String extension : extensions)
            chooser.addChoosableFileFilter(new SimpleFileFilter(extension));

        // Whenever the filter changes, proposes baseFileName plus the new filter's first extension
        // in the current directory, numbering it until no such file exists.
        chooser.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(e.getPropertyName())) {
                    JFileChooser changedChooser = (JFileChooser) e.getSource();
                    String extension = "." + ((SimpleFileFilter) changedChooser.getFileFilter()).getExtension(0);
                    // find free name
                    String directory = changedChooser.getCurrentDirectory().getPath();
                    File file = new File(directory, baseFileName + extension);
                    // nr starts at -1, so the first retry yields the bare name again and later
                    // retries append 0, 1, 2 and so on. With plot.png and plot0.png present, the
                    // loop settles on plot1.png.
                    int nr = -1;
                    while (file.exists()) {
                        file = new File(directory, baseFileName + (nr==-1? "" : nr) + extension);
                        nr++;
                    }
                    // The proposed name is set into the chooser only when baseFileName is
                    // non-null.
                    if (baseFileName != null)
                        chooser.setSelectedFile(file);
                }
            }
        });

        // Removing the accept-all filter leaves only SimpleFileFilter instances as choices, which
        // the casts in the listener and in the loop below rely on.
        chooser.setAcceptAllFileFilterUsed(false);
        // Fires the listener by hand, with old value 0 and new value 1 differing so the event is
        // delivered, so that a name is proposed before the dialog first opens.
        chooser.firePropertyChange(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, 0, 1);

        // Ask user to select a file and use it when it does not already exist
        while (true) {
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
                return null;
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile == null)
                return null;
            // A directory, or an existing file that cannot be written, shows a message and falls
            // through to reopen the dialog. A new file is returned as typed, or passed through
            // FileUtils.getFileWithOtherExtension with the selected filter's first extension when
            // the typed name has no extension.
            if (selectedFile.isDirectory())
                JOptionPane.showMessageDialog(parent, "Selected file is a directory " + selectedFile);
            else if (!selectedFile.exists())
                return FileUtils.getFileExt(selectedFile).isEmpty() ?
                        FileUtils.getFileWithOtherExtension(selectedFile, ((SimpleFileFilter) chooser.getFileFilter()).getExtension(0)) :
                        selectedFile;
            else if (!selectedFile.canWrite())
                JOptionPane.showMessageDialog(parent, "File already exists " + selectedFile);
            else {
                // An existing writable file needs confirmation; answering No returns null rather
                // than reopening the dialog.
                int result = JOptionPane.showConfirmDialog(
                        parent,
                        selectedFile + "\n already exists. Overwrite " + selectedFile.getName() + " ?",
                        "File already exists. Overwrite ?",
                        JOptionPane.YES_NO_OPTION);
                return result == JOptionPane.YES_OPTION ? selectedFile : null;
            }
        }
    }

    /**
     * Print the ScadaPanel
     */
    static void printScadaPanel(final ScadaPanel scadaPanel) {
        // Transcoding with a null output prepares the document inside the PrintTranscoder, which
        // is itself the Printable handed to the PrinterJob, so this step has to come before
        // printing.
        final PrintTranscoder transcoder = new PrintTranscoder();
        TranscoderInput input = new TranscoderInput(scadaPanel.getSvgDocument());
        try {
            transcoder.transcode(input, null);
        } catch (TranscoderException e) {
            // A preparation failure is logged and printing is skipped; nothing is thrown to the
            // caller.
            log.error("Could not prepare document for printing", e);
            return;
        }

        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable(transcoder);
        // Printing happens only if the user confirms the print dialog; print errors are logged,
        // not rethrown.
        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (PrinterException e) {
                log.error("Could not print document", e);
            }
        }
    }

    /**
     * Renders the panel at width by height and puts the image on the clipboard; the null output
     * passed below works because ClipboardImageTranscoder never writes to it.
     */
    static void exportToClipboard(final ScadaPanel scadaPanel, int width, int height) throws TranscoderException, IOException {
        Component parent = scadaPanel;
        ClipboardImageTranscoder transcoder = new ClipboardImageTranscoder(parent, width, height);
        try {
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);

            // The deep clone keeps rendering separate from the document the panel is showing.
            SVGDocument doc = (SVGDocument) scadaPanel.getSvgDocument().cloneNode(true);
            TranscoderInput input = new TranscoderInput(doc);
            transcoder.transcode(input, null);
        } finally {
            transcoder.close();
        }
    }

    /**
     * Writes the panel's SVG as UTF-8 text with a matching UTF-8 XML declaration, the doctype hint
     * set to change and formatting turned off.
     */
    public static void exportToSvgFile(final ScadaPanel scadaPanel, final File svgFile) throws IOException, TranscoderException {
        SVGDocument doc = (SVGDocument)scadaPanel.getSvgDocument().cloneNode(true);

        TranscoderInput input = new TranscoderInput(doc);
        try (Writer outputWriter = new OutputStreamWriter(new FileOutputStream(svgFile), StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(outputWriter)) {
            org.apache.batik.transcoder.svg2svg.SVGTranscoder transcoder = new org.apache.batik.transcoder.svg2svg.SVGTranscoder();
            TranscoderOutput output = new TranscoderOutput(writer);
            transcoder.addTranscodingHint(org.apache.batik.transcoder.svg2svg.SVGTranscoder.KEY_XML_DECLARATION,
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            transcoder.addTranscodingHint(org.apache.batik.transcoder.svg2svg.SVGTranscoder.KEY_DOCTYPE,
                    org.apache.batik.transcoder.svg2svg.SVGTranscoder.VALUE_DOCTYPE_CHANGE);
            transcoder.addTranscodingHint(org.apache.batik.transcoder.svg2svg.SVGTranscoder.KEY_FORMAT,
                    org.apache.batik.transcoder.svg2svg.SVGTranscoder.VALUE_FORMAT_OFF);
            transcoder.transcode(input, output);
            // Resources close in reverse order, so the BufferedWriter closes first and pushes its
            // buffered text into outputWriter before that one closes.
            outputWriter.flush();
        }
    }

    /**
     * Renders the panel to a PNG sized by the width and height hints; commit is reached only when
     * transcoding and flushing succeed, and any exception skips it.
     */
    public static void exportToPngFile(final ScadaPanel scadaPanel, final File pngFile, int width, int height) throws IOException, TranscoderException {
        SVGDocument doc = (SVGDocument)scadaPanel.getSvgDocument().cloneNode(true);

        TranscoderInput input = new TranscoderInput(doc);
        try (Transaction transaction = new Transaction();
             OutputStream outputStream = FileUtils.newBufferedOutputStream(pngFile, transaction)) {
            TranscoderOutput output = new TranscoderOutput(outputStream);
            PNGTranscoder transcoder = new PNGTranscoder();
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);
            transcoder.transcode(input, output);
            outputStream.flush();
            transaction.commit();
        }
    }

    /**
     * Follows the same transaction flow as exportToPngFile, but uses the FOP PDFTranscoder with
     * the same width and height hints.
     */
    static void exportToPdfFile(final ScadaPanel scadaPanel, final File pdfFile, int width, int height) throws IOException, TranscoderException {
        SVGDocument doc = (SVGDocument)scadaPanel.getSvgDocument().cloneNode(true);

        TranscoderInput input = new TranscoderInput(doc);
        try (Transaction transaction = new Transaction();
             OutputStream outputStream = FileUtils.newBufferedOutputStream(pdfFile, transaction)) {
            TranscoderOutput output = new TranscoderOutput(outputStream);
            Transcoder transcoder = new org.apache.fop.svg.PDFTranscoder();
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);
            transcoder.transcode(input, output);
            outputStream.flush();
            transaction.commit();
        }
    }
}
