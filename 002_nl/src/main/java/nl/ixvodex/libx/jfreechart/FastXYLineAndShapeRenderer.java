/*
 * Draws XY series for JFreeChart in up to three passes: pass 0 collects each series' visible
 * points as pixel coordinates and draws them as polylines, pass 1 hands shapes to the parent
 * renderer, and pass 2 draws translucent boxes around each item's interval. The line pass keeps
 * state across drawItem calls (the pixel buffers and linePointCount), so the calls for one series
 * must arrive in item order starting at item 0. A segment is flushed at a missing value, at a
 * domain gap wider than the series' limit, or at the last item. Flushed segments get small peaks
 * smoothed and, for large series, a simplified stroke.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;

public class FastXYLineAndShapeRenderer extends XYLineAndShapeRenderer {

    /**
     * Outline stroke for the range boxes of series marked through setSelected; other series use
     * DEFAULT_STROKE.
     */
    public static final Stroke SELECTED_STROKE = new BasicStroke(2);

    // Line draws
    private int linePointCount = 0;
    /**
     * Pixel coordinates of the current segment; only the first linePointCount entries are valid,
     * and both arrays grow together when full.
     */
    private int[] pixelXs = new int[100];
    private int[] pixelYs = new int[100];
    /**
     * Reused for series of 500 or more items while the requested line width stays the same, so a
     * new stroke is not built on every flush.
     */
    private BasicStroke cachedFastBasicStroke;
    /**
     * Per series, the largest domain step, in the dataset's x units, that a line may bridge;
     * Long.MAX_VALUE turns the gap check off for that series.
     */
    private long[] maxTimeSpanMillis = Clasz.longs.emptyArray();

    // Option which can be switched off
    private boolean linesVisible;
    private boolean shapesVisible;
    private boolean rangeBoxesVisible;

    // State for range boxes
    private boolean containsRanges;
    private boolean[] seriesSelected = Clasz.booleans.emptyArray();


    /**
     * The flags are also kept in these fields because drawItem checks the fields, not the parent's
     * per-series settings.
     */
    public FastXYLineAndShapeRenderer(boolean linesVisible, boolean shapesVisible, boolean rangeBoxesVisible) {
        super(linesVisible, shapesVisible);
        this.linesVisible = linesVisible;
        this.shapesVisible = shapesVisible;
        this.rangeBoxesVisible = rangeBoxesVisible;
    }

    /**
     * Grows the array if needed so that index series can be written.
     */
    public void setMaxTimeSpanMillis(int series, long maxTimeSpanMillis) {
        this.maxTimeSpanMillis = Clasz.longs.ensureCapacity(this.maxTimeSpanMillis, series + 1);
        this.maxTimeSpanMillis[series] = maxTimeSpanMillis;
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

        // Pass 0, fill lines
        // Pass 1, fill shapes
        // Pass 2, fill range boxes
        assert pass <= 2;

        // Fill the shapes
        if (isItemPass(pass)) {
            // In the parent, pass 1 is the item pass, so delegating it draws the shapes.
            if (!shapesVisible) return;

            super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            return;
        }

        // Draw range boxes
        if (pass == 2) {
            assert rangeBoxesVisible;

            // Skip if there are no ranges in this series
            if (item == 0) {
                // Looked up once per series at its first item and reused for the rest of that
                // series; the dataset must be a FlagDataSet here and an IntervalXYDataset for
                // drawRangeBox.
                containsRanges = ((FlagDataSet) dataset).containsRanges(series);
            }
            if (!containsRanges) return;

            drawRangeBox(g2, dataArea, plot, domainAxis, rangeAxis, (IntervalXYDataset) dataset, series, item);
            return;
        }

        // Draw lines (pass 0)
        if (!linesVisible) return;
        double xValue = dataset.getXValue(series, item);
        double yValue = dataset.getYValue(series, item);
        boolean missingValue = Double.isNaN(xValue) || Double.isNaN(yValue);
        int itemCount = dataset.getItemCount(series);

        // Start new line
        if (item == 0) {
            // A new series starts; points from the previous series were already flushed at its
            // last item.
            linePointCount = 0;
        }

        // Limit line plotting
        else if (!missingValue) {
            if (maxTimeSpanMillis[series] != Long.MAX_VALUE) {
                // Get the previous xValue: maybe point before was missing, then the point before that etc.
                double prevXValue = dataset.getXValue(series, item - 1);
                // Walks back over earlier points with a NaN x until a real x is found or item 0 is
                // reached.
                for (int i = item - 2; i >= 0 && Double.isNaN(prevXValue); i--) prevXValue = dataset.getXValue(series, i);
                if (xValue - prevXValue > (double) maxTimeSpanMillis[series]) {
                    // A gap wider than the limit ends the current segment before this point is
                    // added, so no line crosses the gap. Example: limit 60000, previous x 0, x
                    // 90000 gives 90000 > 60000, so a flush.
                    flushLine(g2, series, item, itemCount);
                }
            }
        }

        // Add the point should the point be present
        if (!missingValue) {
            if (linePointCount == pixelXs.length) {
                pixelXs = Clasz.ints.ensureCapacity(pixelXs, linePointCount + 1);
                pixelYs = Clasz.ints.ensureCapacity(pixelYs, linePointCount + 1);
            }
            pixelXs[linePointCount] = (int) domainAxis.valueToJava2D(xValue, dataArea, plot.getDomainAxisEdge());
            pixelYs[linePointCount] = (int) rangeAxis.valueToJava2D(yValue, dataArea, plot.getRangeAxisEdge());
            linePointCount++;
        }

        // Draw the line if the series is ended or if the point ends the line
        if (item == itemCount - 1 || missingValue) {
            // A missing value ends the segment at the previous point; the last item closes
            // whatever remains.
            flushLine(g2, series, item, itemCount);
        }
    }

    private void drawRangeBox(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, IntervalXYDataset dataset, int series, int item) {

        // Do not draw non existing points
        double xValue = dataset.getXValue(series, item);
        if (Double.isNaN(xValue)) return;
        double yValue = dataset.getYValue(series, item);
        if (Double.isNaN(yValue)) return;

        // Compute x range
        double startXValue = dataset.getStartXValue(series, item);
        double endXValue = dataset.getEndXValue(series, item);
        double startYValue = dataset.getStartYValue(series, item);
        double endYValue = dataset.getEndYValue(series, item);
        // An interval that collapses onto the point itself gets no box.
        if (startXValue == xValue && endXValue == xValue && startYValue == yValue && endYValue == yValue) return;
        int startPixelX = (int) domainAxis.valueToJava2D(startXValue, dataArea, plot.getDomainAxisEdge());
        int endPixelX = (int) domainAxis.valueToJava2D(endXValue, dataArea, plot.getDomainAxisEdge());
        // A zero-width interval is widened by 2 pixels on each side, e.g. 50..50 becomes 48..52;
        // the y range below is handled the same way.
        if (startPixelX == endPixelX) {
            startPixelX -= 2;
            endPixelX += 2;
        }

        // Compute y range
        int startPixelY = (int) rangeAxis.valueToJava2D(startYValue, dataArea, plot.getRangeAxisEdge());
        int endPixelY = (int) rangeAxis.valueToJava2D(endYValue, dataArea, plot.getRangeAxisEdge());
        if (startPixelY == endPixelY) {
            startPixelY -= 2;
            endPixelY += 2;
        }

        // Fill transparent square
        g2.setStroke(getSeriesOutlineStroke(series));
        // The item paint must be a Color for this cast to succeed.
        Color itemPaint = (Color) getItemPaint(series, item);
        g2.setColor(ColorUtils.createAlphaColor(itemPaint, 25));
        // Top and height use min and abs because the range axis may map larger values to smaller
        // pixel y.
        g2.fillRect(startPixelX, Math.min(startPixelY, endPixelY), endPixelX - startPixelX, Math.abs(endPixelY - startPixelY));
        g2.setColor(itemPaint);
        g2.drawRect(startPixelX, Math.min(startPixelY, endPixelY), endPixelX - startPixelX, Math.abs(endPixelY - startPixelY));

    }


    public int getPassCount() {
        // Pass 2 is requested only when range boxes are shown, which is what the assertion in
        // drawItem relies on.
        return rangeBoxesVisible ? 3 : 2;
    }

    private void flushLine(Graphics2D g2, int series, int item, int itemCount) {
        // A lone point makes no polyline and is dropped; every exit resets linePointCount so the
        // next segment starts empty.
        if (linePointCount == 0) return;
        if (linePointCount == 1) {
            linePointCount = 0;
            return;
        }

        reducePathLengthLine();

        // Stroke, visibility and paint are taken from the item at which the segment ends.
        Stroke lineStroke = getLineStroke(series, item, itemCount);
        if (lineStroke == null || !getItemVisible(series, item)) {
            linePointCount = 0;
            return;
        }

        g2.setStroke(lineStroke);
        g2.setPaint(getItemPaint(series, item));
        g2.drawPolyline(pixelXs, pixelYs, linePointCount);
        linePointCount = 0;
    }

    private Stroke getLineStroke(int series, int item, int itemCount) {
        Stroke itemStroke = getItemStroke(series, item);
        if (itemStroke == null) return null;
        // Below 500 items the item stroke is used unchanged.
        if (itemCount < 500) return itemStroke;

        // Strokes other than basic strokes are replaced by the default stroke
        if (!(itemStroke instanceof BasicStroke)) return DEFAULT_STROKE;

        // Make a new stroke which is as simply possible
        BasicStroke stroke = (BasicStroke) itemStroke;
        if (cachedFastBasicStroke == null || cachedFastBasicStroke.getLineWidth() != stroke.getLineWidth()) {
            // A BasicStroke built from the width alone has the default cap and join and no dash
            // pattern.
            cachedFastBasicStroke = new BasicStroke(stroke.getLineWidth());
        }
        return cachedFastBasicStroke;
    }

    // Removes peaks with widths of 1 or 2 points
    private void reducePathLengthLine() {
        // Each step reads indices i-2 to i+1, so at least four points are needed.
        if (linePointCount < 4) return;

        int xb, xa, x, xc;
        xb = pixelXs[0];
        x = pixelXs[1];
        xc = pixelXs[2];
        int lastIndex = linePointCount - 1;
        // In each step x is pixelXs[i], xb is pixelXs[i-1], xa is pixelXs[i-2] and xc is
        // pixelXs[i+1]; the first and last points are never moved. A step swaps only when xa to xc
        // spans at most 4 pixels and x equals xb or xb plus 1.
        for (int i = 2; i < lastIndex; i++) {
            xa = xb;
            xb = x;
            x = xc;
            xc = pixelXs[i + 1];

            // Continue if line is more than 4 pixels wide
            if (xc - xa > 4) continue;

            // Continue if the line is not a peak
            if (x != xb && x - xb != 1) continue;

            // Skip if swap does not improve overall line length
            int ya = pixelYs[i - 2];
            int yb = pixelYs[i - 1];
            int y = pixelYs[i];
            int yc = pixelYs[i + 1];
            // Only the y values at i-1 and i are swapped; x stays. Example: ys 0,10,0,10 give
            // original 10+10=20 and swapped 0+0=0, so they become 0,0,10,10.
            int originalLengthSum = Math.abs(yb - ya) + Math.abs(yc - y);
            int swapLengthSum = Math.abs(y - ya) + Math.abs(yc - yb);
            if (swapLengthSum < originalLengthSum) {
                pixelYs[i - 1] = y;
                pixelYs[i] = yb;
            }
        }
    }

    @Override
    public void setSeriesShapesVisible(int series, boolean visible) {
        super.setSeriesShapesVisible(series, visible);
        // The flag is a single field, so the last call here decides shape visibility for every
        // series.
        shapesVisible = visible;
    }

    @Override
    public void setSeriesLinesVisible(int series, boolean visible) {
        super.setSeriesLinesVisible(series, visible);
        // As with shapes, the last call sets line visibility for every series.
        linesVisible = visible;
    }

    public void setSelected(int series, boolean selected) {
        seriesSelected = Clasz.booleans.ensureCapacity(seriesSelected, series + 1);
        seriesSelected[series] = selected;
    }

    public Stroke getSeriesOutlineStroke(int series) {
        // Used for the range box outlines drawn in drawRangeBox.
        return seriesSelected[series] ? SELECTED_STROKE : DEFAULT_STROKE;
    }
}
