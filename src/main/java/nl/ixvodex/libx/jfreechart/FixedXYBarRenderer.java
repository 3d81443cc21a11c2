/*
 * Draws the bars of a time series bar chart, working out each bar's pixel rectangle itself instead
 * of relying on the parent renderer's drawing. Each render pass starts in initialise, which resets
 * barCount. The first drawItem call of the pass then counts the distinct visible x positions. If
 * that count goes over MAX_BAR_COUNT, each item gets one bar, for the series with the largest
 * value; otherwise every series is drawn. calculateBar stores the rectangle in the x, y, width and
 * height fields, and the private drawItem then reads those fields to paint the bar and to register
 * its tooltip entity.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesXYIntervalModel;
import nl.ixvodex.util.MathUtils;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Bar <code>renderer</code> for JFreeChart time series bar chart.
 */
public class FixedXYBarRenderer extends XYBarRenderer {
    /**
     * Maximum number of bars drawn for every series; above this only one series is drawn per item.
     */
    private static final int MAX_BAR_COUNT = 10000;

    /**
     * X co-ordinate of bar.
     */
    private int x = 0;

    /**
     * Y co-ordinate of bar.
     */
    private int y = 0;

    /**
     * Width of bar.
     */
    private int width = 0;

    /**
     * Height of bar.
     */
    private int height = 0;

    /**
     * Number of bars that will be displayed on the chart.
     */
    private int barCount = -1;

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
        // barCount is -1 only right after initialise, so the counting scan runs once per render
        // pass, on the first item drawn.
        if (barCount == -1) calculateBarCount(dataArea, plot, domainAxis, dataset);

        // For example, 12000 visible x positions exceed 10000, so for each item only the call for
        // series 0 goes on to draw anything.
        if (barCount > MAX_BAR_COUNT) {
            // when overcrowded only render the series with the largest value for each item
            if (series > 0) return;

            // The result is -1 when no series has a y value above negative infinity for this item,
            // for instance when all are NaN; then nothing is drawn.
            int maxSeriesIndex = getMaxYValueIndex(dataset, item);
            if (maxSeriesIndex == -1) return;
            // Passing false makes the bar run from the base to the y value even when the renderer
            // uses y intervals.
            drawItem(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, maxSeriesIndex, item, false);
        } else {
            drawItem(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, true);
        }
    }

    /**
     * Draws one bar for the given series and item and, when rendering info is present, records its
     * clickable entity.
     */
    private void drawItem(Graphics2D g2,
                         Rectangle2D dataArea,
                         PlotRenderingInfo info,
                         XYPlot plot,
                         ValueAxis domainAxis,
                         ValueAxis rangeAxis,
                         XYDataset dataset,
                         int series,
                         int item,
                         boolean useYIntervall)
    {
        double startX, endX, startY, endY;
        // The dataset must be an IntervalXYDataset; any other type fails this cast.
        IntervalXYDataset intervalDataset = (IntervalXYDataset)dataset;
        startX = intervalDataset.getStartXValue(series, item);
        // A NaN start or end x skips the item completely, with no bar and no entity.
        if (Double.isNaN(startX)) return;
        endX = intervalDataset.getEndXValue(series, item);
        if (Double.isNaN(endX)) return;

        // The y interval is used only when both the renderer setting and the caller's flag allow
        // it.
        if (getUseYInterval() && useYIntervall) {
            startY = intervalDataset.getStartYValue(series, item);
            endY = intervalDataset.getEndYValue(series, item);
        }
        else {
            startY = getBase();
            endY = intervalDataset.getYValue(series, item);
        }
        if (Double.isNaN(startY)) return;
        if (Double.isNaN(endY)) return;
        boolean isAccumulative = false;
        boolean isStatisticBar = false;
        // Statistic bars are only outlined. Accumulative series change how calculateBar applies
        // the margin.
        if (intervalDataset instanceof TimeSeriesXYIntervalModel) {
            isStatisticBar = ((TimeSeriesXYIntervalModel) intervalDataset).getIsStatisticBar(series);
            isAccumulative = ((TimeSeriesXYIntervalModel) intervalDataset).isAccumulativeSeries(series);
        }
        // This call sets the x, y, width and height fields, which the fill, the outline and the
        // entity below all read, so it must come first.
        calculateBar(dataArea, plot, domainAxis, rangeAxis, startY, endY, startX, endX, isAccumulative);

        g2.setPaint(getItemPaint(series, item));
        if (isStatisticBar)
            g2.drawRect(x,y,width,height); // outline only
        else
            g2.fillRect(x, y,width, height);

        // draw the outline...
        if (isDrawBarOutline() && width > 3 && height > 3) {
            // This point is reached only when both bar sizes exceed 3 pixels.
            Paint paint = getItemOutlinePaint(series, item);
            Stroke stroke = getItemOutlineStroke(series, item);
            if (stroke != null && paint != null) {
                g2.setStroke(stroke);
                g2.setPaint(paint);
                g2.drawRect(x,y,width,height);
            }
        }

        if (info != null) {
            EntityCollection entities = info.getOwner().getEntityCollection();
            if (entities != null) {
                String tip = null;
                XYToolTipGenerator generator = getToolTipGenerator(series, item);
                if (generator != null)
                    tip = generator.generateToolTip(dataset, series, item);

                String url = null;
                if (getURLGenerator() != null)
                    url = getURLGenerator().generateURL(dataset, series, item);

                // The hit area for tooltips and URLs is the same integer rectangle that was
                // painted.
                Rectangle2D bar = new java.awt.geom.Rectangle2D.Double(x, y,width, height);

                XYItemEntity entity = new XYItemEntity(bar, dataset, series, item, tip, url);
                entities.add(entity);
            }
        }
    }

    /**
     * Converts the data bounds to Java2D coordinates and stores an integer rectangle in the
     * fields, never narrower than 1 pixel.
     */
    private void calculateBar(Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, double startY, double endY, double startX, double endX,
                              boolean isAccumulative) {
        double xx0, xx1, yy0, yy1;
        RectangleEdge location = plot.getDomainAxisEdge();
        yy0 = rangeAxis.valueToJava2D(startY, dataArea, plot.getRangeAxisEdge());
        yy1 = rangeAxis.valueToJava2D(endY, dataArea, plot.getRangeAxisEdge());
        xx0 = domainAxis.valueToJava2D(startX, dataArea, location);
        xx1 = domainAxis.valueToJava2D(endX, dataArea, location);
        double width = Math.max(1, Math.abs(xx1 - xx0));
        double height = Math.abs(yy1 - yy0);

        // bars smaller than one pixel are drawn 2 pixels high from the zero line
        if (height < 1.0){
            // A flat bar points up when the range axis reaches above zero. A thin but nonzero bar
            // follows the sign of endY. An inverted axis flips the direction.
            int correction;
            if (height == 0) {
                boolean hasPositiveValues = plot.getRangeAxis().getRange().getUpperBound() > 0.0;
                correction = hasPositiveValues ? 1 : -1;
            } else {
                correction = endY > 0.0 ? 1 : -1;
            }
            correction = rangeAxis.isInverted() ? correction * -1 : correction;
            double yaxis =  rangeAxis.valueToJava2D(0.0, dataArea, plot.getRangeAxisEdge());
            // Example: zero at 200.3 rounds to 201; with correction 1, yy1 becomes 199, so the bar
            // later gets y 199 and height 2.
            yaxis = MathUtils.round(yaxis + 0.5);
            yy0 = yaxis;
            yy1 = yaxis;
            yy1 -= (correction * 2);
            height = 2.0;
        }

        // shrink the bar by the margin; accumulative bars keep their end position
        if (getMargin() > 0) {
            // Example: width 20 and margin 0.2 give a cut of 4 and a width of 16. A normal bar
            // shifts right by 2, staying centred. An accumulative bar shifts by 4, so its right
            // edge stays at xx1.
            double cut = width * getMargin();
            width -= cut;
            if (isAccumulative)
                xx0 += cut;
            else
                xx0 += cut / 2.0;
        }

        // In horizontal orientation the range values map to x and width, and the domain values map
        // to y and height.
        PlotOrientation orientation = plot.getOrientation();
        // positions are rounded down and sizes rounded up to avoid gaps between bars
        if (orientation == PlotOrientation.HORIZONTAL) {
            this.x = MathUtils.floor(Math.min(yy0, yy1));
            this.y = MathUtils.ceil(xx1);
            this.width = MathUtils.ceil(height);
            this.height = MathUtils.ceil(width);

        }
        else {
            this.x = MathUtils.floor(xx0);
            this.y = MathUtils.ceil(Math.min(yy0, yy1));
            this.width = MathUtils.ceil(width);
            this.height = MathUtils.ceil(height);
        }
    }

    /**
     * Ties keep the lower series index. Every series is read at the same item index.
     */
    private static int getMaxYValueIndex(XYDataset dataset, int item) {
        double max = Double.NEGATIVE_INFINITY;
        int res = -1;
        int n = dataset.getSeriesCount();
        for (int i = 0; i < n; i++) {
            double value = dataset.getYValue(i, item);
            if (value > max) {
                max = value;
                res = i;
            }
        }
        return res;
    }

    /**
     * pixelWidth is the number of data units per pixel. For example, a range of 0 to 1000 over 500
     * pixels gives 2 units per pixel. An x value is counted only if it lies in the axis range and
     * at least one pixel from the last counted value.
     */
    private void calculateBarCount(Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, XYDataset dataset) {
        RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
        double lowerBound = domainAxis.getRange().getLowerBound();
        double upperBound = domainAxis.getRange().getUpperBound();
        double plotLeft = MathUtils.round(domainAxis.valueToJava2D(lowerBound, dataArea, domainAxisEdge));
        double plotRight = MathUtils.round(domainAxis.valueToJava2D(upperBound, dataArea, domainAxisEdge));
        double pixelWidth = domainAxis.getRange().getLength() / (plotRight - plotLeft);
        barCount = 0;
        // lastValue carries over across series, so each value is compared with the previously
        // counted one in scan order, not only within its own series.
        double lastValue = Double.NEGATIVE_INFINITY;

        int n = dataset.getSeriesCount();
        for (int i = 0; i < n; i++) {
            int m = dataset.getItemCount(i);
            for (int j = 0; j < m; j++) {
                double value = dataset.getXValue(i, j);
                if (lowerBound <= value && value <= upperBound && !(Math.abs(lastValue - value) < pixelWidth)) {
                    lastValue = value;
                    barCount++;
                    // Counting stops as soon as the limit is passed, because the exact total is
                    // never needed.
                    if (barCount > MAX_BAR_COUNT) return;
                }
            }
        }
    }

    @Override
    public XYItemRendererState initialise(Graphics2D g2,
                                          Rectangle2D dataArea,
                                          XYPlot plot,
                                          XYDataset dataset,
                                          PlotRenderingInfo info)
    {
        // Resetting to -1 forces a fresh count on the next pass, since the axis range or plot size
        // may have changed.
        barCount = -1;
        return super.initialise(g2, dataArea, plot, dataset, info);
    }
}
