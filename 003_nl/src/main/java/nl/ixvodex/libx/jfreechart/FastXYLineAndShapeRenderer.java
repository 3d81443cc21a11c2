/*
 * Draws XY series faster than the stock line renderer by turning each run of consecutive points
 * into one integer-pixel polyline, with optional step corners and translucent interval boxes. Pass
 * 0 draws the lines, pass 1 hands shapes to the superclass, and pass 2 (only when range boxes are
 * on) draws one box per item. During pass 0 the point buffer, its count and the last step y carry
 * over from one drawItem call to the next. This relies on each series' items arriving in order
 * from 0 to itemCount-1. A run is flushed at the series end, at a NaN value, or where a configured
 * per-series x or y gap is exceeded.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ObjectUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class FastXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
    /**
     * Width-2 stroke that getSeriesOutlineStroke returns for series marked with setSelected, so
     * their range boxes get a thicker outline.
     */
    public final static Stroke SELECTED_STROKE =  new BasicStroke(2.f);
    private final boolean step;

    /**
     * Pixel buffer for the current line run; only the first linePointCount entries are valid, and
     * flushLine draws them and resets the count.
     */
    private int linePointCount = 0;
    private int[] pixelXs = new int[100];
    private int[] pixelYs = new int[100];
    /**
     * Plain stroke reused for large series, rebuilt only when the requested line width changes.
     */
    private BasicStroke cachedFastBasicStroke;

    /**
     * Per-series gap limits indexed by series number; null, a missing index, or a value of 0 or
     * less means no limit.
     */
    private double[] maxLineDeltaXs = null;
    private double[] maxLineDeltaYs = null;
    /**
     * These visibility flags are single values shared by every series; the constructor sets them,
     * and later the last setSeries...Visible call for any series sets them.
     */
    private boolean linesVisible;
    private boolean shapesVisible;
    private boolean rangeBoxesVisible;
    /**
     * Set at item 0 of pass 2 and reused for the remaining items of that series.
     */
    private boolean containsRanges;
    private boolean[] seriesSelected = Clasz.booleans.emptyArray();

    public FastXYLineAndShapeRenderer(boolean linesVisible, boolean shapesVisible, boolean rangeBoxesVisible, boolean step) {
        super(linesVisible, shapesVisible);
        this.linesVisible = linesVisible;
        this.shapesVisible = shapesVisible;
        this.rangeBoxesVisible = rangeBoxesVisible;
        this.step = step;
    }

    public void setMaxLineDeltaX(int series, double deltaX) {
        maxLineDeltaXs = Clasz.doubles.ensureCapacity(ObjectUtils.defaultIfNull(maxLineDeltaXs, Clasz.doubles.emptyArray()), series + 1);
        maxLineDeltaXs[series] = deltaX;
    }

    public void setMaxLineDeltaY(int series, double deltaY) {
        maxLineDeltaYs = Clasz.doubles.ensureCapacity(ObjectUtils.defaultIfNull(maxLineDeltaYs, Clasz.doubles.emptyArray()), series + 1);
        maxLineDeltaYs[series] = deltaY;
    }

    /**
     * Y pixel of the previous point in step mode; Integer.MIN_VALUE means the current run has no
     * earlier point yet, so no corner is inserted.
     */
    private int lastY = Integer.MIN_VALUE;

    @Override
    public void drawItem(Graphics2D g, XYItemRendererState state, Rectangle2D dataArea,
                         PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
        assert pass <= 2;

        // The superclass's item pass draws shapes, so this renderer adds nothing to shape drawing
        // beyond the shapesVisible check.
        if (isItemPass(pass)) {
            if (!shapesVisible)
                return;
            super.drawItem(g, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            return;
        }

        // Pass 2 only occurs when getPassCount returns 3, meaning range boxes are enabled.
        if (pass == 2) {
            assert rangeBoxesVisible;
            // The dataset must implement FlagDataSet here, and the flag is read once per series at
            // item 0.
            if (item == 0)
                containsRanges = ((FlagDataSet) dataset).containsRanges(series);
            if (!containsRanges)
                return;

            drawRangeBox(g, dataArea, plot, domainAxis, rangeAxis, (IntervalXYDataset) dataset, series, item);
            return;
        }

        if (!linesVisible) return;

        // this is the line pass
        double x = dataset.getXValue(series, item);
        double y = dataset.getYValue(series, item);
        boolean missing = Double.isNaN(x) || Double.isNaN(y);
        int itemCount = dataset.getItemCount(series);

        // Item 0 discards any leftover points. A gap over the limit flushes the earlier points
        // before the current point is added, so the current point starts the new polyline.
        if (item == 0) {
            linePointCount = 0;
        } else if (isMaxLineDeltaExceeded(dataset, x, y, missing, series, item))
            flushLine(g, series, item, itemCount);

        if (!missing) {
            // In step mode one item can add both a corner point and its own point, which is why
            // two free slots are needed.
            if (linePointCount + 2> pixelXs.length) { // extend if necessary; note that we may need up to two extra points
                pixelXs = Clasz.ints.ensureCapacity(pixelXs, linePointCount + 2);
                pixelYs = Clasz.ints.ensureCapacity(pixelYs, linePointCount + 2);
            }
            RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            // Pixel positions are truncated to int, so neighbouring values often share a pixel
            // column; reducePathLengthLine relies on this.
            int xPixel = (int) domainAxis.valueToJava2D(x, dataArea, domainAxisEdge);
            int yPixel = (int) rangeAxis.valueToJava2D(y, dataArea, rangeAxisEdge);
            // Step example: previous point (10,50) and current point (20,30) buffer the corner
            // (20,50) and then (20,30), drawing a horizontal segment followed by a vertical one.
            if (step) {
                if (lastY != Integer.MIN_VALUE) {
                    pixelXs[linePointCount] = xPixel;
                    pixelYs[linePointCount] = lastY;
                    linePointCount++;
                }
                lastY = yPixel;
            }
            pixelXs[linePointCount] = xPixel;
            pixelYs[linePointCount] = yPixel;
            linePointCount++;
        }

        // A NaN point is never buffered, so flushing here ends the line at the gap and the next
        // valid point starts a new run.
        if (item == itemCount - 1 || missing)
            flushLine(g, series, item, itemCount);
    }

    /**
     * The x check is signed, so only forward gaps count, while the y check uses the absolute
     * change. For example, with maxDeltaX 3600 and the previous x at 0, an x of 7200 breaks the
     * line.
     */
    private boolean isMaxLineDeltaExceeded(XYDataset dataset, double x, double y, boolean missing, int series, int item) {
        if (missing) return false; // should happen outside
        if (item == 0) return false; // should happen outside

        double maxDeltaX = getMaxDelta(maxLineDeltaXs, series);
        if (maxDeltaX > 0 && (x - dataset.getXValue(series, item - 1) > maxDeltaX)) return true;

        double maxDeltaY = getMaxDelta(maxLineDeltaYs, series);
        return maxDeltaY > 0 && Math.abs(y - dataset.getYValue(series, item - 1)) > maxDeltaY;
    }

    private static double getMaxDelta(double[] deltas, int series) {
        return deltas == null ? 0 : series >= deltas.length ? 0 : deltas[series];
    }

    /**
     * Items whose start and end equal the value in both directions draw nothing. Otherwise a
     * filled box is drawn at alpha 25 in the item colour and then outlined in the full colour.
     */
    private void drawRangeBox(Graphics2D g, Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, IntervalXYDataset dataset, int series, int item) {
        double x = dataset.getXValue(series, item);
        if (Double.isNaN(x)) return;
        double y = dataset.getYValue(series, item);
        if (Double.isNaN(y)) return;
        double xStart = dataset.getStartXValue(series, item);
        double xEnd = dataset.getEndXValue(series, item);
        double yStart = dataset.getStartYValue(series, item);
        double yEnd = dataset.getEndYValue(series, item);
        if (xStart == x && xEnd == x && yStart == y && yEnd == y) return; // no intervals on either direction

        int xStartPixel = (int) domainAxis.valueToJava2D(xStart, dataArea, plot.getDomainAxisEdge());
        int xEndPixel = (int) domainAxis.valueToJava2D(xEnd, dataArea, plot.getDomainAxisEdge());
        // An interval that collapses to one pixel is widened by 2 pixels on each side into a
        // 4-pixel band, so it stays visible.
        if (xStartPixel == xEndPixel) {xStartPixel -= 2; xEndPixel += 2;}

        int yStartPixel = (int) rangeAxis.valueToJava2D(yStart, dataArea, plot.getRangeAxisEdge());
        int yEndPixel = (int) rangeAxis.valueToJava2D(yEnd, dataArea, plot.getRangeAxisEdge());
        if (yStartPixel == yEndPixel) {yStartPixel -= 2; yEndPixel += 2;}

        // getSeriesOutlineStroke makes the outline thicker for selected series.
        g.setStroke(getSeriesOutlineStroke(series));
        Color itemPaint = (Color) getItemPaint(series, item);
        g.setColor(ColorUtils.createAlphaColor(itemPaint, 25));
        g.fillRect(xStartPixel, Math.min(yStartPixel, yEndPixel), xEndPixel - xStartPixel, Math.abs(yEndPixel - yStartPixel));
        g.setColor(itemPaint);
        g.drawRect(xStartPixel, Math.min(yStartPixel, yEndPixel), xEndPixel - xStartPixel, Math.abs(yEndPixel - yStartPixel));
    }

    @Override
    public int getPassCount() {
        // Two passes draw lines and shapes; a third pass is added only for range boxes.
        return rangeBoxesVisible ? 3 : 2;
    }

    private void flushLine(Graphics2D g, int series, int item, int itemCount) {
        if (linePointCount == 0) return;

        // Zig-zags are reduced before drawing, so pixelYs can be changed in place.
        this.reducePathLengthLine();

        Stroke stroke = getLineStroke(series, item, itemCount);
        if (stroke != null && getItemVisible(series, item)) {
            g.setStroke(stroke);
            g.setPaint(getItemPaint(series, item));
            // A lone point is drawn as a 1-pixel diagonal so it shows up as a dot.
            if (linePointCount == 1)
                g.drawLine(pixelXs[0], pixelYs[0], pixelXs[0] + 1, pixelYs[0] + 1);
            else if (linePointCount == 2) {
                // Two identical points are pushed 1 pixel apart so the segment has non-zero
                // length.
                if (pixelXs[0] == pixelXs[1] && pixelYs[0] == pixelYs[1])
                    pixelXs[1] += 1;
                g.drawLine(pixelXs[0], pixelYs[0], pixelXs[1], pixelYs[1]);
            }
            else
                g.drawPolyline(pixelXs, pixelYs, linePointCount);
        }
        // Resetting lastY stops the next run from getting a corner point taken from this run's
        // last y.
        linePointCount = 0;
        if (step)
            lastY = Integer.MIN_VALUE;
    }

    /**
     * Series with fewer than 500 items keep their own stroke. Larger series get a plain stroke of
     * the same width, or DEFAULT_STROKE when the stroke is not a BasicStroke, and lose any dash or
     * join settings.
     */
    private Stroke getLineStroke(int series, int item, int itemCount) {
        Stroke itemStroke = getItemStroke(series, item);
        if (itemStroke == null)
            return null;
        else if (itemCount < 500)
            return itemStroke;
        else if (!(itemStroke instanceof BasicStroke))
            return DEFAULT_STROKE;
        else {
            BasicStroke stroke = (BasicStroke) itemStroke;
            if (cachedFastBasicStroke == null || cachedFastBasicStroke.getLineWidth() != stroke.getLineWidth())
                cachedFastBasicStroke = new BasicStroke(stroke.getLineWidth());
            return cachedFastBasicStroke;
        }
    }

    /**
     * Where four points fit within 4 horizontal pixels, the y values of the middle two are swapped
     * if that shortens the vertical travel. For example, ys 0,10,0,10 become 0,0,10,10, because
     * the outer terms fall from 20 to 0.
     */
    private void reducePathLengthLine() {
        if (linePointCount < 4) return;

        int x0 = pixelXs[0];
        int x1 = pixelXs[1];
        int x2 = pixelXs[2];
        int last = linePointCount - 1;
        // In each step the window holds old_x0, x0, x1 and x2, which are pixelXs at i-2, i-1, i
        // and i+1. Earlier swaps are seen by later steps.
        for (int i = 2; i < last; i++) {
            int old_x0 = x0;
            x0 = x1;
            x1 = x2;
            x2 = pixelXs[i + 1];
            if (x2 - old_x0 > 4) continue; // horizontal distance of zig-zag too large

            // The loop continues only when point i shares the x of point i-1 or lies exactly one
            // pixel to its left.
            if (x1 != x0 && x0 - x1 != 1) continue; // not a peak or hole

            int y0 = pixelYs[i - 2];
            int y1 = pixelYs[i - 1];
            int y2 = pixelYs[i - 0];
            int y3 = pixelYs[i + 1];

            // swap the two middle points only if that shortens the path
            if (Math.abs(y1 - y0) + Math.abs(y3 - y2) <= Math.abs(y2 - y0) + Math.abs(y3 - y1)) continue;

            pixelYs[i - 1] = y2;
            pixelYs[i - 0] = y1;
        }
    }

    /**
     * This ignores the series argument for the local flag, so the value applies to every series'
     * line and shape pass.
     */
    @Override public void setSeriesShapesVisible(int series, boolean shapesVisible) {
        super.setSeriesShapesVisible(series, shapesVisible);
        this.shapesVisible = shapesVisible;
    }

    @Override public void setSeriesLinesVisible(int series, boolean linesVisible) {
        super.setSeriesLinesVisible(series, linesVisible);
        this.linesVisible = linesVisible;
    }

    /**
     * The array grows as needed, so series can be marked in any order.
     */
    public void setSelected(int series, boolean selected) {
        seriesSelected = Clasz.booleans.ensureCapacity(seriesSelected, series + 1);
        seriesSelected[series] = selected;
    }

    @Override
    public Stroke getSeriesOutlineStroke(int series) {
        // The array is grown before reading so that any non-negative series index is in range.
        seriesSelected = Clasz.booleans.ensureCapacity(seriesSelected, series + 1);
        return seriesSelected[series] ? SELECTED_STROKE : DEFAULT_STROKE;
    }
}
