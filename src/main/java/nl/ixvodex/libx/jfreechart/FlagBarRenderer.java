/*
 * Paints status strips under an XY plot's data area for the items of a FlagDataSet: a quality
 * strip and an origin strip, each three pixels high over a light gray bar, and a red comment strip
 * beneath them. Over five passes each item gets at most one quality and one origin color per pass,
 * so later passes paint over earlier ones and the pass order sets color priority. An item spans
 * the columns from midway to its previous neighbor to midway to its next. initialise marks the
 * state dirty, and the first drawItem of a render then recomputes the geometry, draws the gray bar
 * and clears the shared per-column color arrays and caches.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * A special renderer for rendering the quality, origin and comment information as colored bars below the plot.
 * The bar is grey, but the colored parts indicate the correctness of the data.
 */
public final class FlagBarRenderer extends XYBarRenderer
{
    /**
     * Extra shades: the two blues mark automatic and manual corrected values, dark green marks
     * out-of-detection-range flag 2, and dark magenta marks manual completed values.
     */
    private static final Color LIGHTER_BLUE = new Color(0x3333ff);
    private static final Color DARK_BLUE = new Color(0x0000A0);
    private static final Color DARK_GREEN = new Color( 0x2C710B );
    private static final Color DARK_MAGENTA = new Color(0x800080);

    /**
     * Set by initialise and cleared by the first drawItem of a render, which is where the
     * per-render setup happens.
     */
    private boolean dirty = true;
    /**
     * One entry per pixel column from plotLeft up to plotRight, holding the color last painted in
     * that strip; null means only the gray bar is there. fillRect skips painting when every
     * covered column already holds the color.
     */
    private Color[] qualityColors = new Color[0];
    private Color[] originColors = new Color[0];
    private Color[] commentColors = new Color[0];
    /**
     * Set during pass 0 when any item had that property; in later passes a false flag lets
     * drawItem skip the dataset query and use false or 0 instead.
     */
    private boolean anyAbnormalState = false;
    private boolean anyOutOfDetectionRangeFlag = false;
    private boolean anyManual = false;
    private boolean anyComment = false;

    private RectangleEdge domainAxisEdge = null;
    /**
     * Pixel bounds computed once per render; plotBottom is the Java2D position of the range axis
     * lower bound, and the strips start one pixel below it.
     */
    private int plotBottom = 0;
    private int plotLeft = 0;
    private int plotRight = 0;
    private Rectangle2D dataArea = null;
    private ValueAxis domainAxis = null;

    /**
     * Domain units per pixel column, used by valueToJava2D to decide when a new x value is close
     * enough to reuse the last pixel position.
     */
    private double pixelWidth = 0;
    private double lastJava2D = 0;
    private double lastXValue = 0;

    // Performance caches
    private XYDataset lastXValueDataset = null;
    /**
     * Three-slot cache of recent x values keyed by item index, with slot 0 the newest.
     */
    private int lastXValueSeries = -1;
    private double lastXValue0Item = Double.NaN;
    private double lastXValue1Item = Double.NaN;
    private double lastXValue2Item = Double.NaN;
    private double lastXValue0 = Double.NaN;
    private double lastXValue1 = Double.NaN;
    private double lastXValue2 = Double.NaN;
    /**
     * Item count cached for one dataset object and series.
     */
    private XYDataset lastItemCountDataset = null;
    private int lastItemCountSeries = -1;
    private int lastItemCount = -1;
    /**
     * Last dataset cast to FlagDataSet, so the cast is repeated only when the dataset object
     * changes.
     */
    private FlagDataSet flagDataset = null;

    public void drawItem( final Graphics2D g2,
                          final XYItemRendererState state,
                          final Rectangle2D dataArea,
                          final PlotRenderingInfo info,
                          final XYPlot plot,
                          final ValueAxis domainAxis,
                          final ValueAxis rangeAxis,
                          final XYDataset dataset,
                          final int series,
                          final int item,
                          final CrosshairState crosshairState,
                          final int pass )
    {
        // Prepare some often used local variables
        if ( dirty )
        {
            // Kept because valueToJava2D converts x values without receiving the axis and area as
            // arguments.
            this.domainAxis = domainAxis;
            this.dataArea = dataArea;

            RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
            domainAxisEdge = plot.getDomainAxisEdge();

            plotBottom = MathUtils.round( rangeAxis.valueToJava2D( rangeAxis.getRange().getLowerBound(), dataArea, rangeAxisEdge ) );
            plotLeft = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainAxisEdge));
            plotRight = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainAxisEdge));

            // Example: a domain range of 3,600,000 over 600 columns gives 6,000 units per pixel.
            pixelWidth = domainAxis.getRange().getLength() / (plotRight - plotLeft);

            int plotWidth = plotRight - plotLeft;
            drawGrayBar( g2, plotLeft, plotBottom, plotWidth );

            // The arrays are sized to the plot width so index i stands for pixel column plotLeft +
            // i.
            qualityColors = initColorArray( qualityColors, plotWidth );
            originColors = initColorArray( originColors, plotWidth );
            commentColors = initColorArray( commentColors, plotWidth );
            // NaN makes the first comparison in valueToJava2D false, so the first x value of a
            // render is always converted.
            lastJava2D = Double.NaN;
            lastXValue = Double.NaN;
            lastXValueDataset = null;
            lastItemCountDataset = null;

            anyManual = false;
            anyAbnormalState = false;
            anyOutOfDetectionRangeFlag = false;
            anyComment = false;
            anyManual = false;

            dirty = false;
        }

        // At the first and last item the neighbor is the item itself, so its span starts or ends
        // at its own x position plus the one-pixel margin.
        int item0 = item > 0 ? item - 1 : item;
        int itemCount = getItemCount(dataset, series);
        int item1 = item < itemCount - 1 ? item + 1 : item;

        FlagDataSet flagDataset = this.flagDataset;
        if (flagDataset != dataset) {
            // Throws ClassCastException when the dataset does not implement FlagDataSet.
            flagDataset = (FlagDataSet)dataset;
            this.flagDataset = flagDataset;
        }
        // Determine what to draw, do this for first pass only and store info for other passes
        final boolean manual = pass > 0 && !anyManual ? false : flagDataset.isManual(series, item);
        final byte flag = flagDataset.getFlag(series, item);
        final byte outOfDetectionRangeFlag = pass > 0 && !anyOutOfDetectionRangeFlag ? 0 : flagDataset.getOutOfDetectonRangeFlag(series, item);
        final byte stateFlag = pass > 0 && !anyAbnormalState ? 0 : flagDataset.getState(series, item);
        // An item counts as missing only when its flag is not reliable and its y value is NaN.
        final boolean missing = !TimeSeriesArray.isReliable(flag) && Double.isNaN(dataset.getYValue(series, item));
        final boolean hasComment = pass > 0 && !anyComment ? false : flagDataset.hasComment(series, item);
        // Only pass 0 records the any* flags, since in later passes the queries may already have
        // been skipped.
        if ( pass == 0 && manual )
        {
            anyManual = true;
        }
        if ( pass == 0 && outOfDetectionRangeFlag != 0 )
        {
            anyOutOfDetectionRangeFlag = true;
        }
        if ( pass == 0 && stateFlag != 0 )
        {
            anyAbnormalState = true;
        }
        if ( pass == 0 && hasComment )
        {
            anyComment = true;
        }

        // A null color means this pass draws nothing in that strip.
        Color qualityColor = getQualityColor( pass, flag, outOfDetectionRangeFlag, stateFlag, missing );
        Color originColor = getOriginColor( pass, flag, missing, manual );

        // If nothing to be drawn, return immediately.
        if ( qualityColor == null &&
             originColor == null &&
             !hasComment )
        {
            return;
        }

        // Compute the x-values for every item, using the performance caches for the x-values.
        double x0 = valueToJava2D(getXValue(dataset, series, item0));
        double x = valueToJava2D( getXValue( dataset, series, item ) );
        double x1 = valueToJava2D(getXValue(dataset, series, item1));

        // Do not paint if not visible.
        if ( x0 < plotLeft && x1 < plotLeft )
        {
            return;
        }
        if ( x0 > plotRight && x1 > plotRight )
        {
            return;
        }

        // Draw the requested color strips. The strips are expanded one pixel left and right to avoid unused single
        // gray pixels between colored parts.
        fillRect( g2, x0, x, x1, plotBottom + 1, qualityColor, plotLeft, plotRight, qualityColors );
        fillRect( g2, x0, x, x1, plotBottom + 4, originColor, plotLeft, plotRight, originColors );
        if ( hasComment )
        {
            fillRect( g2, x0, x, x1, plotBottom + 7, Color.red, plotLeft, plotRight, commentColors );
        }
    }

    /**
     * On a miss the three slots shift so the new value enters slot 0 and the oldest is dropped;
     * hits leave the order unchanged.
     */
    private double getXValue(XYDataset dataset, int series, int item) {
        // A new dataset, series or render empties the cache; -1 never matches a valid item index.
        if (lastXValueDataset != dataset || lastXValueSeries != series) {
            lastXValue0Item = lastXValue1Item = lastXValue2Item = -1;
            lastXValueDataset = dataset;
            lastXValueSeries = series;
        }
        if (lastXValue0Item == item) return lastXValue0;
        if (lastXValue1Item == item) return lastXValue1;
        if (lastXValue2Item == item) return lastXValue2;

        lastXValue2Item = lastXValue1Item;
        lastXValue1Item = lastXValue0Item;
        lastXValue0Item = item;

        lastXValue2 = lastXValue1;
        lastXValue1 = lastXValue0;
        lastXValue0 = dataset.getXValue(series, item);
        return lastXValue0;
    }

    private int getItemCount(XYDataset dataset, int series) {
        // Cached per dataset object and series; the count is read again when either changes or a new render starts.
        if (lastItemCountDataset != dataset || lastItemCountSeries != series) {
            lastItemCountDataset = dataset;
            lastItemCountSeries = series;
            lastItemCount = dataset.getItemCount(series);
        }
        return lastItemCount;
    }

    /**
     * Returns the previous pixel position when the value lies less than half a pixel width from
     * the last converted one. Example: with 6,000 units per pixel, a value 2,000 away reuses it,
     * while one 4,000 away is converted and becomes the new reference.
     */
    private double valueToJava2D(double xValue) {
        if (Math.abs(lastXValue - xValue) < pixelWidth / 2.0) {
            return lastJava2D;
        }
        lastJava2D = domainAxis.valueToJava2D( xValue, dataArea, domainAxisEdge );
        lastXValue = xValue;
        return lastJava2D;
    }

    /**
     * Called by the plot before each render; marking the state dirty makes the next drawItem redo
     * the setup.
     */
    public XYItemRendererState initialise( final Graphics2D g2,
                                           final Rectangle2D dataArea,
                                           final XYPlot plot,
                                           final XYDataset dataset,
                                           final PlotRenderingInfo info )
    {
        dirty = true;
        return super.initialise( g2, dataArea, plot, dataset, info );
    }

    /**
     * Passes are numbered 0 to 4, matching the pass numbers tested in getQualityColor and
     * getOriginColor.
     */
    public int getPassCount()
    {
        return 5;
    }

    /**
     * Reuses the array when its length already matches the width, clearing every entry to null;
     * otherwise returns a new array of nulls.
     */
    private static Color[] initColorArray( final Color[] colorArray, final int width )
    {
        if ( colorArray.length != width )
        {
            return new Color[width];
        }
        else
        {
            Arrays.fill( colorArray, null );
            return colorArray;
        }
    }

    /**
     * Covers rows plotBottom+1 to plotBottom+6 under the quality and origin strips; the clip is
     * removed so drawing outside it is not cut off, then restored.
     */
    private static void drawGrayBar( final Graphics2D g2, final int plotLeft,
                                     final int plotBottom, final int plotWidth )
    {
        Shape oldClip = g2.getClip();
        g2.setClip( null );
        g2.setPaint( Color.lightGray );
        g2.fillRect(plotLeft, plotBottom + 1, plotWidth, 6);
        g2.setClip( oldClip );
    }

    /**
     * Paints a 3-pixel-high segment at row y0 from one pixel left of the midpoint to the previous
     * x to one pixel right of the midpoint to the next x, clamped to the plot columns. Example: x0
     * = 100, x = 110, x1 = 120 gives left 104 and right 116, a 13-pixel-wide rectangle.
     */
    private static void fillRect(Graphics2D g2,
                                 final double x0,
                                 final double x,
                                 final double x1,
                                 final int y0,
                                 final Color color,
                                 final int plotLeft,
                                 final int plotRight,
                                 final Color[] colorArray)
    {
        if ( color == null )
        {
            return;
        }

        int left = MathUtils.round( (x0 + x) / 2 ) - 1;
        int right = MathUtils.round( (x1 + x) / 2 ) + 1;

        if ( left < plotLeft )
        {
            left = plotLeft;
        }
        if ( right > plotRight )
        {
            right = plotRight;
        }

        // Columns from left to right - 1 are recorded, and painting happens only if one of them
        // held another color; when left is not below right nothing is recorded or painted. Colors
        // are compared by reference, and every strip color comes from shared constants.
        boolean colorChanged = false;
        final int n = right - plotLeft;
        for (int i = left - plotLeft; i < n; i++)
        {
            if ( colorArray[i] != color )
            {
                colorChanged = true;
                colorArray[i] = color;
            }
        }

        if ( !colorChanged )
        {
            return;
        }

        final Shape oldClip = g2.getClip();
        g2.setClip( null );
        g2.setPaint( color );
        int width = right - left + 1;
        g2.fillRect( left, y0, width, 3 );
        g2.setClip( oldClip );

    }

    /**
     * Completed values that are not missing color in passes 0 and 1, corrected values in passes 2
     * and 3, split by manual; a corrected color thus paints over a completed one in the same
     * columns.
     */
    private static Color getOriginColor( final int pass,
                                         final byte flag,
                                         final boolean missing,
                                         final boolean manual )
    {
        if ( pass == 0 && !manual && !missing && TimeSeriesArray.isCompleted( flag ) )
        {
            return Color.MAGENTA;
        }
        else if ( pass == 1 && manual && !missing && TimeSeriesArray.isCompleted( flag ) )
        {
            return DARK_MAGENTA;
        }
        else if ( pass == 2 && !manual && TimeSeriesArray.isCorrected( flag ) )
        {
            return LIGHTER_BLUE;
        }
        else if ( pass == 3 && manual && TimeSeriesArray.isCorrected( flag ) )
        {
            return DARK_BLUE;
        }
        else
        {
            return null;
        }
    }

    /**
     * Later passes override earlier ones: missing is white in pass 0, detection flag 1 green in
     * pass 1; in pass 2 detection flag 2 dark green wins over states 3 blue, 1 magenta and 2 red;
     * doubtful is yellow in pass 3 and unreliable non-missing orange in pass 4.
     */
    private static Color getQualityColor( final int pass,
                                          final byte flag,
                                          final byte outOfDetectionRangeFlag,
                                          final byte state,
                                          final boolean missing )
    {
        if ( pass == 0 && missing )
        {
            return Color.white;
        }
        else if ( pass == 1 && outOfDetectionRangeFlag == 1 )
        {
            return Color.GREEN;
        }
        else if ( pass == 2 && outOfDetectionRangeFlag == 2 )
        {
            return DARK_GREEN;
        }
        else if ( pass == 2 && state == 3 )
        {
            return Color.blue;
        }
        else if ( pass == 2 && state == 1 )
        {
            return Color.MAGENTA;
        }
        else if ( pass == 2 && state == 2 )
        {
            return Color.RED;
        }
        else if ( pass == 3 && TimeSeriesArray.isDoubtful( flag ) )
        {
            return Color.yellow;
        }
        else if ( pass == 4 && !missing && TimeSeriesArray.isUnreliable( flag ) )
        {
            return Color.orange;
        }
        else
        {
            return null;
        }
    }
}
