/*
 * Draws the usual line and shape for each data item, then adds a bitmap marker on top, rotated by
 * a direction taken from a separate time series at the item's time. For each item, drawItem looks
 * up the angle and turns the point into pixels inside the data area. It then asks a declutterer,
 * kept across items, whether that spot is free, claims it and draws the image centred there. The
 * declutterer is re-allocated at item 0 of each series, and a marker image must be set before
 * rendering whenever marker data is set.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.geomap.Declutterer;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class RotatedMarkersRenderer extends XYLineAndShapeRenderer {
    /**
     * Drawn centred on each point; it must be set through setMarkerImage or setDefaultMarkerImage
     * before marker data is rendered.
     */
    private BufferedImage markerImage = null;
    /**
     * Marker angles in degrees, keyed by time; while this is null only the superclass drawing
     * happens.
     */
    private TimeSeriesArray markerData;
    private Declutterer declutterer = new Declutterer();
    /**
     * Extra rotation in radians, added to every marker angle.
     */
    private double rotationOffset = 0;

    public RotatedMarkersRenderer() {
        super(true,true);
    }

    @Override
    public void drawItem(final Graphics2D g2, final XYItemRendererState state, final Rectangle2D dataArea,
        final PlotRenderingInfo info, final XYPlot plot, final ValueAxis domainAxis, final ValueAxis rangeAxis,
        final XYDataset dataset, final int series, final int item, final CrosshairState crosshairState, final int pass) {

        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);

        if (markerData == null)
            return;

        // A null result means there is no per-series setting, so markers are still drawn.
        if (getSeriesShapesVisible(series) != null && !getSeriesShapesVisible(series))
            return;

        // reset the declutterer at the first item of a series
        if (item == 0) {
            declutterer.free();
            // Sized to the data area rounded up, which matches px and py because both are measured
            // from the area's top-left corner.
            declutterer.allocate(MathUtils.ceil(dataArea.getWidth()), MathUtils.ceil(dataArea.getHeight()));
        }


        if (markerImage == null)
            throw new IllegalStateException(
                "markerImage null, call setMarkerImage or setDefaultMarkerImage before rendering.");

        double x = dataset.getXValue(series, item);
        double y = dataset.getYValue(series, item);
        if (Double.isNaN(y))
            return;

        // The raw X must be a Long time value; an index of -1 means markerData has no value at
        // that time.
        long t = (Long) dataset.getX(series, item);
        int i = markerData.indexOfTime(t);

        if (i==-1)
            return;

        // Degrees to radians, e.g. 90 gives PI/2.
        double angle = markerData.getValue(i) / 180f * Math.PI;
        if (Double.isNaN(angle))
            return;

        double transX = domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
        double transY = rangeAxis.valueToJava2D(y, dataArea, plot.getRangeAxisEdge());

        int px = (int) (transX - dataArea.getMinX());
        int py = (int) (transY - dataArea.getMinY());

        // An item whose marker area is not clear is skipped; otherwise the area is marked before
        // drawing, so later items of the series are tested against it.
        if (!declutterer.isAreaClear(px, py, markerImage.getWidth(), markerImage.getHeight(), angle))
            return;
        declutterer.markPixelsUsed(px, py, markerImage.getWidth(), markerImage.getHeight(), angle);


        g2.translate(transX, transY);
        g2.rotate(angle + rotationOffset);
        // The negative half sizes centre the image on the point, e.g. a width of 15 gives an x
        // offset of -7.
        g2.drawImage(markerImage, -markerImage.getWidth() / 2, -markerImage.getHeight() / 2, null);
        // Undoing the rotation and then the translation, in reverse order, restores the Graphics2D
        // transform for the next item.
        g2.rotate(-angle - rotationOffset);
        g2.translate(-transX, -transY);
    }

    /**
     * Empty, so the superclass's secondary pass draws nothing for this renderer.
     */
    protected void drawSecondaryPass(final Graphics2D g2, final XYPlot plot, final XYDataset dataset, final int pass,
        final int series, final int item, final ValueAxis domainAxis, final Rectangle2D dataArea,
        final ValueAxis rangeAxis, final CrosshairState crosshairState, final EntityCollection entities) {
    }

    public void setMarkerImage(final BufferedImage markerImage) {
        this.markerImage = markerImage;
    }

    public static BufferedImage createDefaultMarkerImage(int color, int arrowValue, int headSize) {
        BitmapMask mask = ArrowBitmapMaskFactory.createFlowArrowBitmapMaskFactory(new int[]{arrowValue}).getMask(0, headSize);
        BufferedImage markerImage = new BufferedImage(mask.getWidth(), mask.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // Draws the mask straight into the image's int pixel array at the mask origin, in the
        // given int colour.
        mask.draw(((DataBufferInt) markerImage.getRaster().getDataBuffer()).getData(), mask.getWidth(), mask.getHeight(),
            mask.getOriginX(), mask.getOriginY(), color);
        return markerImage;
    }

    public void setDefaultMarkerImage(int color, int arrowValue) {
        markerImage = createDefaultMarkerImage(color, arrowValue, -90);
    }

    public void setMarkerData(final TimeSeriesArray markerData) {
        this.markerData = markerData;
    }

    public void setRotationOffset(int d) {
        // Degrees to radians, e.g. 180 gives PI.
        this.rotationOffset = d / 180.0 * Math.PI;
    }

    @Override
    public void setSeriesShape(final int series, final Shape shape) {
        // The given shape is ignored; every series gets the empty shape without a change event, so
        // only the rotated markers show the points.
        super.setSeriesShape(series, SeriesShapes.SHAPE_EMPTY, false);
    }

    @Override
    public void setSeriesShape(final int series, final Shape shape, final boolean notify) {
        super.setSeriesShape(series, SeriesShapes.SHAPE_EMPTY, false);
    }
}
