package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.IntArrayUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * A faster renderer over <code>XYLineAndShapeRenderer</code>.
 */
public class FastXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
    /**
     * Vertices are collected over successive drawItem calls and drawn as one polyline per unbroken
     * run. This state carries over between calls.
     */
    private int linePointCount = 0;
    private int[] pixelXs = new int[100];
    private int[] pixelYs = new int[100];
    private BasicStroke cachedFastBasicStroke;
    /**
     * Own copies of the constructor flags; later changes through the superclass visibility setters
     * are not consulted here.
     */
    private final boolean linesVisible;
    private final boolean shapesVisible;

    private long maxTimeSpanMillis = Long.MAX_VALUE;
    private double previousTime = Double.NaN;

    /**
     * Constructs a new renderer.
     *
     * @param linesVisible should the lines be drawn?
     * @param shapesVisible should the shapes be drawn?
     */
    public FastXYLineAndShapeRenderer(boolean linesVisible, boolean shapesVisible) {
        super(linesVisible, shapesVisible);
        this.linesVisible = linesVisible;
        this.shapesVisible = shapesVisible;
    }

    /**
     * Sets the maximum allowed time span between 2 points of a measurement series
     * in order to be painted as one line. The default is Long.MAX_VALUE.
     *
     * @param maxTimeSpanMillis time span in milliseconds.
     */
    public void setMaxTimeSpanMillis(long maxTimeSpanMillis) {
        this.maxTimeSpanMillis = maxTimeSpanMillis;
    }

    @Override
    public void drawItem(Graphics2D g2,
                         XYItemRendererState state,
                         Rectangle2D dataArea,
                         PlotRenderingInfo info,
                         XYPlot plot,
                         ValueAxis domainAxis,
                         ValueAxis rangeAxis,
                         XYDataset dataset,
                         int series,
                         int item,
                         CrosshairState crosshairState,
                         int pass) {

        // Only two passes are expected: the line pass and the item (shape) pass.
        assert (pass <= 1);

        if (isItemPass(pass)) {
            if (shapesVisible) {
                super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            }
            return;
        }
        if (!linesVisible) return;

        double xValue = dataset.getXValue(series, item);
        double yValue = dataset.getYValue(series, item);
        boolean missing = Double.isNaN(xValue) || Double.isNaN(yValue);
        int itemCount = dataset.getItemCount(series);

        // break line for large time gap
        if (item > 0 && !Double.isNaN(previousTime) && xValue - previousTime > maxTimeSpanMillis)
            flushLine(g2, series, item, itemCount);
        previousTime = xValue;

        int pixelX = (int) domainAxis.valueToJava2D(xValue, dataArea, plot.getDomainAxisEdge());
        int pixelY = (int) rangeAxis.valueToJava2D(yValue, dataArea, plot.getRangeAxisEdge());
        // A missing value ends the run: the collected points are drawn below, and previousTime is
        // cleared so the next point starts a fresh run.
        boolean addVertex = !missing;
        if (addVertex) {
            // Both buffers grow together, so they always have equal length.
            if (linePointCount == pixelXs.length) {
                pixelXs = IntArrayUtils.ensureCapacity(pixelXs, linePointCount + 1);
                pixelYs = IntArrayUtils.ensureCapacity(pixelYs, linePointCount + 1);
            }
            pixelXs[linePointCount] = pixelX;
            pixelYs[linePointCount] = pixelY;
            linePointCount++;
        } else {
            previousTime = Double.NaN;
        }

        // make sure last line item is flushed
        if (item != itemCount - 1 && addVertex) return;
        flushLine(g2, series, item, itemCount);
    }

    private void flushLine(Graphics2D g2, int series, int item, int itemCount) {
        if (linePointCount == 0) return;
        // A single vertex cannot form a polyline, so it is dropped without drawing.
        if (linePointCount == 1) {
            linePointCount = 0;
            return;
        }

        reducePathLengthLine();

        // The whole polyline uses the stroke and paint of the item that ends the run.
        Stroke itemStroke = getLineStroke(series, item, itemCount);
        if (itemStroke != null && getItemVisible(series, item)) {
            g2.setStroke(itemStroke);
            g2.setPaint(getItemPaint(series, item));
            g2.drawPolyline(pixelXs, pixelYs, linePointCount);
        }

        linePointCount = 0;
    }

    private Stroke getLineStroke(int series, int item, int itemCount) {
        Stroke res = getItemStroke(series, item);
        if (res == null) return null;
        // From 500 items on, only the line width is kept, so dashes, caps and joins are lost. A
        // non-BasicStroke becomes DEFAULT_STROKE. The cached stroke is rebuilt only when the width
        // changes.
        if (itemCount < 500) return res;

        // try to use cached fast stroke
        if (!(res instanceof BasicStroke))
            return DEFAULT_STROKE;
        BasicStroke basicStroke = (BasicStroke) res;
        if (cachedFastBasicStroke == null || cachedFastBasicStroke.getLineWidth() != basicStroke.getLineWidth())
            cachedFastBasicStroke = new BasicStroke(basicStroke.getLineWidth());
        return cachedFastBasicStroke;
    }

    /**
     * Where x[i-2] and x[i+1] are at most 4 pixels apart, and x[i] equals x[i-1] or is one more,
     * the y values of the middle pair are swapped if that shortens the vertical travel. For
     * example, ys 0,10,0,10 give path1 20 and path2 0, so they become 0,0,10,10. At least 4 points
     * are needed.
     */
    private void reducePathLengthLine() {
        if (linePointCount < 4) return;
        int lastPixelX = pixelXs[0];
        int pixelX = pixelXs[1];
        int nextPixelX = pixelXs[2];
        int n = linePointCount - 1;
        for (int i = 2; i < n; i++) {
            int secondLastPixelX = lastPixelX;
            lastPixelX = pixelX;
            pixelX = nextPixelX;
            nextPixelX = pixelXs[i + 1];
            if (nextPixelX - secondLastPixelX > 4) continue;
            if (pixelX != lastPixelX && pixelX - lastPixelX != 1) continue;
            int secondLastPixelY = pixelYs[i - 2];
            int lastPixelY = pixelYs[i - 1];
            int pixelY = pixelYs[i];
            int nextPixelY = pixelYs[i + 1];
            int path1 = Math.abs(lastPixelY - secondLastPixelY) + Math.abs(nextPixelY - pixelY);
            int path2 = Math.abs(pixelY - secondLastPixelY) + Math.abs(nextPixelY - lastPixelY);
            if (path2 < path1) {
                pixelYs[i - 1] = pixelY;
                pixelYs[i] = lastPixelY;
            }
        }
    }
}
