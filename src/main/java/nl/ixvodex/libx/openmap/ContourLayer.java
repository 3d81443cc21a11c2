/*
 * Draws contour lines through a coverage layer's grid at each of its class break lower values, and
 * can export them as a shapefile. paint rebuilds the contours only when the coverage layer hands
 * out a different value, u or v coverage object. It then draws them with value labels into a
 * cached ARGB image, which is repainted only when it is marked dirty by new contours, a projection
 * change or a label toggle. Scalar coverages are contoured directly and u/v coverages on their
 * vector magnitude. writeShapeFile exports the contours from the last build, writing one VALUE
 * record per non-empty line.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.WritableByteChannel;

import nl.ixvodex.lib.contour.ContourLib;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

public class ContourLayer extends Layer implements LayerPainter, ShapeLayer {

    /**
     * Cached layer-sized ARGB image; pixels is its raster's backing array, so writing to pixels
     * changes the image directly.
     */
    private BufferedImage image = null;
    private int[] pixels = null;

    private CoverageLayer coverageLayer;

    /**
     * The coverage objects the current contours were built from, compared by reference in paint to
     * detect new data.
     */
    private Coverage gridCoverage = null;
    private Coverage uGridCoverage = null;
    private Coverage vGridCoverage = null;

    /**
     * Reusable double copy of the grid values handed to the contour library; reallocated only when
     * the grid size changes.
     */
    private double[] valueBuffer = null;
    private GeoMultiPoint[] contours = null;
    /**
     * Set when the cached image no longer matches the contours, projection or label setting;
     * cleared at the end of paintImage.
     */
    private boolean imageDirty = true;

    private ShapePainter shapePainter = null;
    private Color color = Color.RED;
    private boolean labelsVisible = true;

    public ContourLayer(CoverageLayer coverageLayer) {
        this.coverageLayer = coverageLayer;
    }

    @Override
    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!drawLines)
            return;

        if (!coverageLayer.isVisible())
            return;

        // Needs either a scalar coverage or a u coverage; otherwise there is nothing to contour.
        if (coverageLayer.getCoverage() == null && coverageLayer.getUCoverage() == null)
            return;

        Geometry geometry = coverageLayer.getGeometry();
        if (geometry == null || shapePainter == null)
            return;
        // Contours are made only on rectangular grids; other geometries get a red message in place
        // of lines.
        if (!geometry.getType().isRectangularGrid()) {
            g.setColor(Color.RED);
            g.drawString("Contour lines only supported for rectangular grids", 50, 50);
            return;
        }

        // Reference comparison: a new coverage object, even one with equal values, triggers a
        // rebuild of the contours and the image.
        if (contours == null ||
                gridCoverage != coverageLayer.getCoverage() ||
                uGridCoverage != coverageLayer.getUCoverage() ||
                vGridCoverage != coverageLayer.getVCoverage()) {
            contours = createContours();
            assert contours != null;
            imageDirty = true;
            gridCoverage = coverageLayer.getCoverage();
            uGridCoverage = coverageLayer.getUCoverage();
            vGridCoverage = coverageLayer.getVCoverage();
        }

        if (imageDirty)
            paintImage();
        if (image != null & contours != null)
            g.drawImage(image, 0, 0, null);
    }

    private void paintImage() {
        // Reallocate only on a size change; pixels must be refreshed together with the image
        // because paintLabels edits it.
        if (image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight()) {
            image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            DataBufferInt dataBufferInt = (DataBufferInt) image.getRaster().getDataBuffer();
            pixels = dataBufferInt.getData();
        }

        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
        // Clear to fully transparent so that only the contours and labels cover the map below.
        graphics.clearRect(0, 0, getWidth(), getHeight());

        for (int i = 0; i < contours.length; i++)
            shapePainter.ensureBufferCapacity(contours[i]);

        for (int i = 0; i < contours.length; i++)
            shapePainter.paintShape(graphics, this, contours[i], ShapeType.LINE,
                    color, null, null, 0, 1);

        if (labelsVisible)
            paintLabels(graphics);

        graphics.dispose();
        imageDirty = false;
    }

    private void paintLabels(Graphics2D graphics) {
        // Label i carries class break lower value i, the same value that createContours passes as
        // contour level i.
        for (int i = contours.length - 1; i >= 0; i--) {
            String label = Float.toString(coverageLayer.getClassBreaks().getLowerValue(i));
            shapePainter.paintLabel(graphics, pixels, contours[i], label, Color.WHITE, Color.BLACK);
        }

        // label background becomes transparent, label text gets the contour color
        int white = Color.WHITE.getRGB();
        int black = Color.BLACK.getRGB();
        // Swaps colours by exact ARGB match: opaque white becomes transparent and opaque black
        // takes the contour colour, so any line pixel with one of these exact values changes too.
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            if (pixel == white)
                pixels[i] = 0;
            if (pixel == black)
                pixels[i] = color.getRGB();
        }
    }

    private GeoMultiPoint[] createContours() {
        Geometry geometry = coverageLayer.getGeometry();
        assert geometry != null;
        float[] valueBuffer = coverageLayer.getValueBuffer();
        float[] uBuffer = coverageLayer.getUBuffer();
        float[] vBuffer = coverageLayer.getVBuffer();
        // Exactly one source is expected: either a scalar buffer or a u/v pair.
        assert valueBuffer != null ^ uBuffer != null;

        if (this.valueBuffer == null || this.valueBuffer.length != geometry.size())
            this.valueBuffer = new double[geometry.size()];

        if (valueBuffer != null) {
            for (int i = 0, n = geometry.size(); i < n; ++i)
                this.valueBuffer[i] = valueBuffer[i];
        } else {
            // Vector coverages are contoured on their magnitude; for u = 3 and v = 4 the value is
            // 5.
            for (int i = 0, n = geometry.size(); i < n; ++i) {
                float u = uBuffer[i];
                float v = vBuffer[i];
                this.valueBuffer[i] = Math.sqrt(u * u + v * v);
            }
        }

        ClassBreaks classBreaks = coverageLayer.getClassBreaks();
        // Contour levels are the class break lower values in ascending order, one per class.
        double[] contourValues = new double[classBreaks.size()];
        for (int i = 0; i < contourValues.length; i++)
            contourValues[i] = classBreaks.getLowerValue(i);

        GeoMultiPoint[] contours = ContourLib.createContours(geometry, this.valueBuffer, contourValues);

        // Stored in WGS 1984, so projectionChanged only marks the image dirty and keeps these
        // contours.
        for (int i = 0; i < contours.length; i++)
            contours[i] = contours[i].convert(GeoDatum.WGS_1984);

        if (shapePainter != null)
            for (int i = 0; i < contours.length; i++)
                shapePainter.ensureBufferCapacity(contours[i]);
        return contours;
    }

    public void writeShapeFile(File file, GeoDatum geoDatum) throws IOException {
        // Any existing .shp, .dbf and .shx with this base name is deleted first; if a delete
        // fails, an IOException is thrown before anything is written.
        if (file.exists() && !file.delete())
            throw new IOException("Can not delete " + file);

        File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
        if (dbfFile.exists() && !dbfFile.delete())
            throw new IOException("Can not delete " + dbfFile);

        File shxFile = FileUtils.getFileWithOtherExtension(file, "shx");
        if (shxFile.exists() && !shxFile.delete())
            throw new IOException("Can not delete " + shxFile);

        GeoMultiPoints geoMultiPoints = new GeoMultiPoints(geoDatum, this.contours);
        // Empty contours are left out of the shape and index files; the dbf loop below skips the
        // same ones, so record n matches shape n.
        GeoMultiPoints nonEmptyGeoMultiPoints = geoMultiPoints.removeEmpty();

        // .shp
        ShapeFileWriter shpWriter = new ShapeFileWriter(file, ShapeFileType.POLYLINE, false, false, ByteArrayUtils.EMPTY_ARRAY);
        try {
            shpWriter.write(nonEmptyGeoMultiPoints);
        } finally {
            shpWriter.close();
        }

        // .shx
        ShapeFileWriter shxWriter = new ShapeFileWriter(shxFile, ShapeFileType.POLYLINE, true, false, ByteArrayUtils.EMPTY_ARRAY);
        try {
            shxWriter.write(nonEmptyGeoMultiPoints);
        } finally {
            shxWriter.close();
        }

        // .dbf
        DbaseFileHeader dbaseFileHeader = new DbaseFileHeader();
        dbaseFileHeader.setNumRecords(nonEmptyGeoMultiPoints.size());
        dbaseFileHeader.addColumn("VALUE", 'F', 20, 4);

        ClassBreaks classBreaks = coverageLayer.getClassBreaks();
        RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
        try {
            WritableByteChannel channel = randomAccessFile.getChannel();
            try {
                DbaseFileWriter dbfWriter = new DbaseFileWriter(dbaseFileHeader, channel);
                try {
                    // Indexes all contours by i so that getLowerValue(i) gives each one's level,
                    // skipping the empty ones exactly as nonEmptyGeoMultiPoints does.
                    for (int i = 0; i < this.contours.length; i++)
                        if (!geoMultiPoints.get(i).isEmpty())
                            dbfWriter.write(new Object[]{new Float(classBreaks.getLowerValue(i))});
                } finally {
                    // Closed innermost first (writer, then channel, then file), each in its own
                    // finally, so a failing close still closes the rest.
                    dbfWriter.close();
                }
            } finally {
                channel.close();
            }
        } finally {
            randomAccessFile.close();
        }
    }

    /**
     * Drawing goes through paint(Graphics2D, boolean, boolean); this method and paint(Graphics)
     * draw nothing.
     */
    public void paintImmediately(int x, int y, int w, int h) {
    }

    @Override
    public void paint(Graphics g) {
    }

    /**
     * Only marks the image dirty; the WGS 1984 contours are kept and repainted for the new
     * projection on the next paint.
     */
    public synchronized void projectionChanged(ProjectionEvent ev) {
        this.imageDirty = true;
        super.repaint();
    }

    @Override
    public void setShapePainter(ShapePainter shapePainter) {
        this.shapePainter = shapePainter;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Does not mark the image dirty, so the new colour appears the next time the image is
     * repainted.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    public void setLabelsVisible(boolean labelsVisible) {
        // An unchanged value keeps the cached image; a change forces a repaint with or without
        // labels.
        if (this.labelsVisible == labelsVisible)
            return;
        this.imageDirty = true;
        this.labelsVisible = labelsVisible;
    }
}
