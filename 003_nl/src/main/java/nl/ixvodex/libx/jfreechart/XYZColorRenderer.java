/*
 * Renders XYZ data as filled cells, each spanning an item's start-to-end x interval and coloured
 * by its z value through the paint scale. The dataset must implement both IntervalXYDataset and
 * XYZDataset. Items are grouped into scans of scanWidth consecutive items, taken from a
 * ScalarMapXYZDataSet or else 1. Inside a scan, a cell's y bounds are averaged with its
 * neighbours', so its left and right sides can have different vertical extents. Only
 * non-horizontal orientations produce any drawing, and the xs/ys buffers are overwritten by each
 * drawItem call.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ScalarMapXYZDataSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MathUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.PublicCloneable;

public class XYZColorRenderer extends AbstractXYItemRenderer {

    /**
     * Maps z values to paints; starts as a LookupPaintScale and is replaced only through
     * setPaintScale.
     */
    private PaintScale paintScale;
    /**
     * When true, a cell's left side always uses the item's own y values instead of averaging with
     * the previous item.
     */
    private final boolean profile;

    // Cache of scanWidth from most recent dataset
    private int scanWidth = 0;

    // buffers for draw polygon
    private final int[] xs = new int[4];
    private final int[] ys = new int[4];

    public XYZColorRenderer(boolean profile) {
        this.profile = profile;
        this.paintScale = new LookupPaintScale();
    }

    public PaintScale getPaintScale() {
        return paintScale;
    }

    public void setPaintScale(PaintScale paintScale) {
        Arguments.require.notNull(paintScale);
        this.paintScale = paintScale;
        // Notifies the renderer's listeners so the chart redraws with the new scale.
        fireChangeEvent();
    }

    @Override
    public Range findDomainBounds(XYDataset dataset) {
        // With false, the bounds come from the x values themselves rather than the start/end
        // intervals.
        return dataset == null ? null : DatasetUtilities.findDomainBounds(dataset, false);
    }

    @Override
    public Range findRangeBounds(XYDataset dataset) {
        return dataset == null ? null : DatasetUtilities.findRangeBounds(dataset, false);
    }

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
                         PlotRenderingInfo info,
                         XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
                         XYDataset dataset, int series, int item,
                         CrosshairState crosshairState, int pass) {

        // get the data points
        IntervalXYDataset ixyd = (IntervalXYDataset) dataset;
        // Both casts fail with ClassCastException if the dataset lacks either interface.
        XYZDataset xyzds = (XYZDataset) dataset;

        // get x values
        double x0 = ixyd.getStartXValue(series, item);
        double x1 = ixyd.getEndXValue(series, item);

        // get scanWidth (only look this up at the first item or when not yet known)
        if (item == 0 || scanWidth == 0) {
            // Rereading at item 0 picks up the scan width of a new dataset; 0 means no value has
            // been read yet.
            scanWidth = dataset instanceof ScalarMapXYZDataSet ? ((ScalarMapXYZDataSet) dataset).getScanWidth() : 1;
        }
        final int scanWidth = this.scanWidth;

        // get y values
        boolean prof = this.profile;

        double d2 = ixyd.getStartYValue(series, item);
        // Example with scanWidth 3: item 4 gives 4 % 3 = 1, so y00 is the mean of items 3 and 4;
        // item 3 gives 0 and keeps its own value.
        double y00 = (item % scanWidth == 0 || prof) ? d2 : (ixyd.getStartYValue(series, item - 1) + d2) / 2.0;
        // Item 5 with scanWidth 3 gives 5 % 3 = 2, the scan end, so item 6 is never read; with
        // scanWidth 1 all four y values are the item's own.
        double y01 = (item % scanWidth == scanWidth - 1) ? d2 : (ixyd.getStartYValue(series, item + 1) + d2) / 2.0;

        double d4 = ixyd.getEndYValue(series, item);
        double y10 = (item % scanWidth == 0 || prof) ? d4 : (ixyd.getEndYValue(series, item - 1) + d4) / 2.0;
        double y11 = (item % scanWidth == scanWidth - 1) ? d4 : (ixyd.getEndYValue(series, item + 1) + d4) / 2.0;

        // get value
        double z = xyzds.getZValue(series, item);

        // convert x-coordinates to Java2D values
        RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
        double transX0 = domainAxis.valueToJava2D(x0, dataArea, xAxisLocation);
        double transX1 = domainAxis.valueToJava2D(x1, dataArea, xAxisLocation);

        // convert y-coordinates to Java2D values
        RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
        double transY00 = rangeAxis.valueToJava2D(y00, dataArea, yAxisLocation);
        double transY10 = rangeAxis.valueToJava2D(y10, dataArea, yAxisLocation);

        // convert y+1-coordinates to Java2D values
        double transY01 = rangeAxis.valueToJava2D(y01, dataArea, yAxisLocation);
        double transY11 = rangeAxis.valueToJava2D(y11, dataArea, yAxisLocation);

        // get Paint
        Paint clr = paintScale.getPaint(z);

        PlotOrientation orientation = plot.getOrientation();

        // NOTE : adhoc implementation to force discrete rectangles even for
        // irregular profiles
        int x = MathUtils.floor(Math.min(transX0, transX1));
        int y = MathUtils.floor(Math.min(transY00, transY10));
        // z1 and z2 are the right side's pixel y bounds, unrelated to the z value; y and y2 are
        // the left side's.
        int z1 = MathUtils.floor(Math.min(transY01, transY11));

        // Minimums are floored and maximums ceiled, rounding outward so adjacent cells meet
        // without a pixel gap.
        int x2 = MathUtils.ceil(Math.max(transX0, transX1));
        int y2 = MathUtils.ceil(Math.max(transY00, transY10));
        int z2 = MathUtils.ceil(Math.max(transY01, transY11));

        g2.setPaint(clr);
        // Horizontal plots fall through here and draw nothing for the item.
        if (orientation != PlotOrientation.HORIZONTAL) {

            // NW / SE might differ from transX0 and transX1 to transY10 and transY11 due to facing in
            // different direction
            xs[0] = x;
            xs[1] = x2;
            xs[2] = x2;
            xs[3] = x;

            // Corners run left-bottom, right-bottom, right-top, left-top, since larger Java2D y
            // values lie lower on screen.
            ys[0] = y2;
            ys[1] = z2;
            ys[2] = z1;
            ys[3] = y;

            g2.fillPolygon(xs, ys, 4);
        }
    }

    /**
     * Tests this XYZColorRenderer for equality with an arbitrary object.
     *
     * @param obj the object (<code>null</code> permitted).
     * @return A boolean.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XYZColorRenderer)) {
            return false;
        }
        XYZColorRenderer that = (XYZColorRenderer) obj;
        // Only the paint scale and superclass state are compared; profile and the cached scan
        // width are not.
        if (!this.paintScale.equals(that.paintScale)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        XYZColorRenderer clone = (XYZColorRenderer) super.clone();
        // A paint scale that is not PublicCloneable stays shared between the original and the
        // clone.
        if (this.paintScale instanceof PublicCloneable) {
            PublicCloneable pc = (PublicCloneable) this.paintScale;
            clone.paintScale = (PaintScale) pc.clone();
        }
        return clone;
    }

}
