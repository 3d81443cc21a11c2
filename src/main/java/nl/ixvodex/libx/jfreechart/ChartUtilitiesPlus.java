/*
 * Extends JFreeChart's chart utilities with SVG output through Batik and PDF output through iText
 * besides PNG. It also completes a file picked in a JFileChooser with the extension of its chosen
 * filter. saveChart picks the writer from the file extension. The SVG and PDF writers send output
 * through a Transaction and call commit only after the content is fully written, so an exception
 * skips the commit.
 */
package nl.ixvodex.libx.jfreechart;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Element;

public class ChartUtilitiesPlus extends ChartUtilities {
    // Chooses the output format from the file extension: svg, pdf or else png
    public static void saveChart(File f, JFreeChart chart, int width, int height) throws IOException {
        String ext = FileUtils.getFileExt(f);
        // Compared ignoring case, so "CHART.SVG" gives SVG. Any other extension, or none, gives
        // PNG.
        if ("svg".equalsIgnoreCase(ext)) {
            saveChartAsSVG(f, chart, width, height);
        } else if ("pdf".equalsIgnoreCase(ext)) {
            saveChartAsPDF(f, chart, width, height);
        } else {
            saveChartAsPNG(f, chart, width, height);
        }
    }

    public static void saveChartAsPDF(File f, JFreeChart chart, int width, int height) throws IOException {
        // Resources close in reverse order, so out closes before transaction, and both close after
        // commit has run.
        try (Transaction transaction = new Transaction();
             OutputStream out = FileUtils.newBufferedOutputStream(f, transaction)) {
            Rectangle pageSize = new Rectangle(width, height);
            // The 50-point margins do not move the chart, because the template is added through
            // direct content at absolute position 0,0.
            Document document = new Document(pageSize, 50, 50, 50, 50);
            try {
                PdfWriter writer;
                try {
                    writer = PdfWriter.getInstance(document, new UncloseableOutputStream(out));
                } catch (DocumentException e) {
                    // Rethrown as IOException so that callers only deal with the method's declared
                    // exception.
                    throw new IOException(e.getMessage(), e);
                }
                document.addAuthor("JFreeChart");
                document.open();
                PdfContentByte cb = writer.getDirectContent();
                PdfTemplate tp = cb.createTemplate(width, height);
                // DefaultFontMapper maps the chart's AWT fonts onto PDF fonts while drawing into
                // the template.
                Graphics2D g2d = tp.createGraphics(width, height, new DefaultFontMapper());
                Rectangle2D r2d = new Rectangle2D.Double(0, 0, width, height);
                chart.draw(g2d, r2d, null);
                // The graphics are disposed before the template is added, so the drawing is
                // finished when it goes onto the page.
                g2d.dispose();
                cb.addTemplate(tp, 0, 0);
            } finally {
                // In finally, so the document is closed even if drawing throws.
                document.close();
            }

            // Reached only if writing and closing the document threw nothing.
            transaction.commit();
        }
    }

    // Adds a viewBox to the SVG root so the image scales
    public static void saveChartAsSVG(File f, JFreeChart chart, int width, int height) throws IOException {

        // The chart is drawn into an in-memory SVG DOM first, and the file is opened only once
        // drawing is done.
        org.w3c.dom.Document document = SVGDOMImplementation.getDOMImplementation().createDocument(null, "svg", null);
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        Rectangle2D bounds = new Rectangle2D.Double(0, 0, width, height);
        chart.draw(svgGenerator, bounds);
        // For example, width 800 and height 600 give "0 0 800 600". Together with the 100% style
        // below, the image scales to its container while keeping that coordinate space.
        final String viewBox = "0 0 " + width + " " + height;

        Element root = svgGenerator.getRoot();
        root.setAttributeNS(null, "viewBox", viewBox);
        root.setAttributeNS(null, "style", "width:100%;height:100%;");

        try (Transaction transaction = new Transaction();
             OutputStream out = FileUtils.newOutputStream(f, transaction)) {
            // Characters are encoded as UTF-8 on the way into the file stream.
            Writer outw = new OutputStreamWriter(new UncloseableOutputStream(out), "UTF-8");
            svgGenerator.stream(root, outw);
            // Closing the writer flushes its buffered characters into out before commit. Without
            // it, part of the SVG could be missing from the committed file.
            outw.close();

            transaction.commit();
        }
    }

    /**
     * A file that already has an extension is returned as chosen. Otherwise the selected filter's
     * extension is appended, so "chart" with a non-extension filter becomes "chart.png".
     */
    public static File getSelectedFile(JFileChooser aChooser) {
        File file = aChooser.getSelectedFile();
        String ext = FileUtils.getFileExt(file);
        if (!ext.isEmpty()) return file;
        String selectedExtension = getSelectedExtension(aChooser);
        return new File(file + selectedExtension);
    }

    /**
     * Finds the active filter among the choosable ones by identity. An ExtensionFileFilterPlus
     * gives its own extension. Any other filter, or none found, gives ".png", which also matches
     * saveChart's default.
     */
    public static String getSelectedExtension(JFileChooser aChooser) {
        FileFilter[] fileFilters = aChooser.getChoosableFileFilters();
        FileFilter filter = aChooser.getFileFilter();

        for (int i = 0; i < fileFilters.length; i++) {
            if (filter == fileFilters[i]) {
                if (fileFilters[i] instanceof ExtensionFileFilterPlus)
                    return ((ExtensionFileFilterPlus) fileFilters[i]).getExtension();
                else
                    return ".png";
            }
        }
        return ".png";
    }
}
