/*
 * Writes every chart that a ChartProvider lists, either as pages of one PDF file or as separate
 * SVG or PNG files. write picks the route from the file extension and passes an anonymous
 * ChartConsumer to the provider, which feeds it chart names and charts. Failures are logged rather
 * than thrown.
 */
package nl.ixvodex.libx.jfreechart;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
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

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.JFreeChart;

public class ChartWriter {
    private static final Logger log = LogManager.getLogger();
    private static final int defaultWidth = 1600;
    private static final int defaultHeight = 1000;

    private static final int pdfMarginLeft = 50;
    private static final int pdfMarginRight = 50;
    private static final int pdfMarginTop = 50;
    private static final int pdfMarginBottom = 50;

    private ChartProvider chartProvider;
    /**
     * Pixel size for SVG and PNG output. writePDF replaces both values with its page size, and
     * they stay replaced for later writes.
     */
    private int chartWidth = defaultWidth;
    private int chartHeight = defaultHeight;

    public ChartWriter(ChartProvider chartProvider) {
        if (chartProvider == null) {
            throw new IllegalArgumentException("chartProvider == null");
        }

        this.chartProvider = chartProvider;
    }

    public void setChartWidth(int chartWidth) {
        this.chartWidth = chartWidth;
    }

    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    public void write(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file  == null");
        }

        try {
            String fileExt = FileUtils.getFileExt(file);

            // A .pdf target gets all charts in one file. A directory is used as is. Any other file
            // becomes a directory named after its path without the extension; for example,
            // out/charts.png becomes directory out/charts holding <name>.png files.
            if ("pdf".equalsIgnoreCase(fileExt)) {
                writePDF(file);
                return;
            }

            if (file.isDirectory()) {
                write(file.getAbsolutePath(), fileExt);
            } else {
                String pathWithoutExt = FileUtils.getPathWithoutExt(file.getAbsolutePath());
                FileUtils.ensureDirExists(pathWithoutExt);
                write(pathWithoutExt, fileExt);
            }
        } catch (IOException e) {
            log.error("Cannot write chart(s) to %s %s", file, e);
        }
    }

    private void writePDF(File file) throws IOException {
        float scale = 1.5f;

        // A4 landscape is 842 by 595 points, so with scale 1.5 the page and every chart become
        // 1263 by 892 points.
        chartWidth = (int) (PageSize.A4.rotate().getWidth() * scale);
        chartHeight = (int) (PageSize.A4.rotate().getHeight() * scale);

        try (Transaction transaction = new Transaction();
             OutputStream stream = FileUtils.newBufferedOutputStream(file, transaction)) {
            final Document document = new Document(new Rectangle(chartWidth, chartHeight),
                    pdfMarginLeft, pdfMarginRight, pdfMarginTop, pdfMarginBottom);

            PdfWriter writer;
            try {
                // The writer gets a wrapper around the stream, and the try-with-resources block
                // closes the stream itself.
                writer = PdfWriter.getInstance(document, new UncloseableOutputStream(stream));
            } catch (DocumentException e) {
                throw new IOException(e.getMessage(), e);
            }

            document.addAuthor("JFreeChart");
            document.open();
            try {
                ChartConsumer consumer = new ChartConsumer() {
                    public void setChartName(String name) {
                    }

                    public void setChart(JFreeChart chart) {
                        PdfContentByte directContent = writer.getDirectContent();
                        // Each chart is drawn at full page size into a template; then a new page
                        // is started and the template is placed at its origin. Chart names are not
                        // used in the PDF.
                        PdfTemplate template = directContent.createTemplate(chartWidth, chartHeight);
                        Graphics2D graphics = template.createGraphics(chartWidth, chartHeight, new DefaultFontMapper());
                        chart.draw(graphics, new Rectangle2D.Double(0, 0, chartWidth, chartHeight), null);

                        document.newPage();
                        directContent.addTemplate(template, 0, 0);

                        graphics.dispose();
                    }
                };

                // The finally block closes the document even if listing the charts fails. The
                // transaction is committed only when no exception escaped.
                chartProvider.listCharts(consumer);
            } finally {
                document.close();
            }

            transaction.commit();
        }
    }

    private void write(final String path, final String ext) throws IOException {
        ChartConsumer consumer = new ChartConsumer() {
            // A chart that arrives before any setChartName call is written as unnamed.<ext>. A
            // name stays in effect until the next call.
            private String relativePath = "unnamed";

            public void setChartName(String relativePath) {
                this.relativePath = relativePath;
            }

            public void setChart(JFreeChart chart) {
                // mkdirs creates any subdirectories named in relativePath below path.
                File file = new File(path, relativePath + "." + ext);
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();

                try {
                    // Only svg selects SVG output; every other extension is written as PNG,
                    // whatever the file name says.
                    if ("svg".equalsIgnoreCase(ext)) {
                        ChartUtilitiesPlus.saveChartAsSVG(file, chart, chartWidth, chartHeight);
                    } else {
                        ChartUtilitiesPlus.saveChartAsPNG(file, chart, chartWidth, chartHeight);
                    }
                } catch (IOException e) {
                    log.error("Cannot write chart to %s %s", file, e);
                }
            }
        };

        chartProvider.listCharts(consumer);
    }
}
