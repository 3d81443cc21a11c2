/*
 * Draws XY series with an area renderer as the default, but lets each series index be handed to
 * its own "overruling" renderer, and draws several custom marker styles. drawItem runs once per
 * item, series by series. On the first item of a new series it caches that series' renderer, axes
 * and pixel scales. It then draws the optional flag bar, and either draws the item itself,
 * forwards it to a difference renderer, or merges runs of items that share a few x pixels into one
 * column. Only the column's boundary, extreme and gap items reach the delegate. initialise must
 * run before drawing, because it resets these caches and the label grid. Range markers with labels
 * are shifted sideways until they stop overlapping earlier labels. Seasonal markers are split into
 * in-season and off-season segments.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EventListener;

import nl.ixvodex.geomap.Declutterer;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.MarkerChangeListener;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This renderer is able to render one or more overruling renderers.
 * For line renderers this renderer also uses pixel aggregation if enabled.
 */
public class OverrulableStandardXYRenderer
    extends XYAreaRenderer {

    /**
     * One slot per series index; a null slot means that series gets the inherited area drawing,
     * and one renderer instance may fill several slots.
     */
    private final XYItemRenderer[] overrulingRenderers;
    private final FlagBarRenderer flagBarRenderer = new FlagBarRenderer();
    /**
     * Parallel to overrulingRenderers and filled in initialise; slots that hold the same renderer
     * hold the same state object.
     */
    private final XYItemRendererState[] overrulingStates;
    /**
     * When true, flagBarRenderer draws every item before the series' own renderer and counts
     * toward getPassCount.
     */
    private boolean flagBar=false;

    /**
     * The following fields describe the open aggregation column: its first x pixel (-1 after
     * initSeries) and the smallest and largest y pixel seen in it, with MAX_VALUE/MIN_VALUE
     * meaning no non-NaN y yet.
     */
    private int currentPixelX=0;
    private int currentMinPixelY=Integer.MAX_VALUE;
    private int currentMaxPixelY=0;

    /**
     * Item indices of the open column: first and last item, the items at the min and max y pixel,
     * and the items with NaN y; currentMinItem == -1 means no column is open.
     */
    private int currentFirstItem=0;
    private int currentLastItem=0;
    private int currentMinItem=0;
    private int currentMaxItem=0;
    /**
     * The latest NaN-y item seen before the most recent new min or max, or -1; flushPoint keeps it
     * only if it lies between the two extremes.
     */
    private int currentBetweenMinMaxMissingItem=0;
    private int currentFirstMissingItem=0;
    private int currentLastMissingItem=0;

    /**
     * Series whose setup is cached; set back to -1 in initialise so the first drawItem of each
     * draw runs initSeries again.
     */
    private int lastSeries=-1;

    /**
     * Set by initialise, and lazily by drawLabelAtClearArea, so range markers drawn without an
     * initialise call still get a grid.
     */
    boolean decluttererInitialised = false;

    /**
     * These fields and the ones below up to overrulingState are filled by initSeries and read by
     * xValueToJava2D, yValueToJava2D and the aggregation in drawItem.
     */
    private Rectangle2D dataArea=null;
    private RectangleEdge domainAxisEdge=null;
    private RectangleEdge rangeAxisEdge = null;

    /**
     * Domain units per pixel; e.g. a range of 0..1000 over 500 pixels gives 2.
     */
    private double pixelWidth=0d;
    /**
     * Pixels per range unit for the linear fast path in yValueToJava2D; 0 means convert through
     * the axis instead.
     */
    private double yAxisScale=0d;
    private double yAxisMin=0d;
    private double yAxisPixelOrigin=0d;
    private ValueAxis domainAxis=null;
    private ValueAxis rangeAxis=null;
    private XYItemRenderer overrulingRenderer=null;
    private XYItemRendererState overrulingState=null;
    /**
     * True only when the current series' renderer class is exactly XYDifferenceRendererPlus or
     * XYDifferenceLineRenderer; subclasses do not count.
     */
    private boolean differenceRenderer=false;
    /**
     * An item merges into the open column when its x pixel is less than this far from
     * currentPixelX, so 0 turns merging off.
     */
    private int xPixelAggregationWidth=0;

    /**
     * One-entry cache for the domain conversion; both are set to NaN in initSeries, and because
     * any comparison with NaN is false the first lookup always misses.
     */
    private double last2DXValue=0d;
    private double last2D=0d;

    /**
     * Item-count cache keyed by dataset identity and series; the dataset is cleared in initialise.
     */
    private XYDataset lastItemCountDataset =null;
    private int lastItemCountSeries=-1;
    private int lastItemCount=-1;

    /**
     * Pixel occupancy grid the size of the data area; labels mark the pixels they use so later
     * labels can avoid them.
     */
    private final Declutterer declutterer = new Declutterer();

    /**
     * renderType goes to XYAreaRenderer; overrulingCount fixes the number of series slots, and a
     * larger series index throws ArrayIndexOutOfBoundsException in initSeries and
     * getOverrulingRenderer.
     */
    public OverrulableStandardXYRenderer(int renderType, int overrulingCount) {
        super(renderType);
        this.overrulingRenderers = new XYItemRenderer[overrulingCount];
        this.overrulingStates = new XYItemRendererState[overrulingCount];
    }

    @Override
    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot,
                                          XYDataset data, PlotRenderingInfo info) {
        // Reallocating the grid forgets the label positions of the previous draw; the size is
        // rounded up and clamped at 0.
        declutterer.free();
        declutterer.allocate(Math.max(0, MathUtils.ceil(dataArea.getWidth())),
                Math.max(0, MathUtils.ceil(dataArea.getHeight())));
        decluttererInitialised = true;
        lastSeries=-1;
        lastItemCountDataset=null;

        // Each distinct renderer's initialise result is stored, so series that share a renderer
        // draw into one state.
        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) {
                int indexSameOverrulingRenderer = ObjectArrayUtils.indexOfReference(overrulingRenderers, renderer);
                // a renderer shared by several series is initialised only once
                if (indexSameOverrulingRenderer == i) {
                    overrulingStates[i] = renderer.initialise(g2, dataArea, plot, data, info);
                } else {
                    // Takes the state already stored for the matching slot instead of initialising
                    // the same renderer again.
                    overrulingStates[i] = overrulingStates[indexSameOverrulingRenderer];
                }
            }
        }
        // The flag bar's returned state is not kept; its drawItem later receives this renderer's
        // own state.
        if (flagBar) {
            flagBarRenderer.initialise(g2, dataArea, plot, data, info);
        }
        return super.initialise(g2, dataArea, plot, data, info);
    }


    @Override
    public void drawItem(final Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
                         XYPlot plot, ValueAxis xAxis, ValueAxis yAxis, XYDataset data, int series, int item,
                         CrosshairState crosshairState, int pass) {

        // Change detection assumes all items of a series arrive together and in ascending item
        // order, as the column logic below also needs.
        if (lastSeries!=series) {
            lastSeries=series;
            initSeries(dataArea, plot, xAxis, yAxis, series);
        }
        if (flagBar) {
            flagBarRenderer.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, item, crosshairState,
                    pass);
        }

        // Copied into a local because the field is reread on every item.
        XYItemRenderer or = overrulingRenderer;
        if (or == null) {
            super.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, item,
                    crosshairState, pass);
            return;
        }

        // getPassCount returns the largest pass count of all renderers, so a renderer with fewer
        // passes is skipped for the extra ones.
        if (pass >= or.getPassCount()) return;

        if (differenceRenderer) {
            drawDifference(g2, dataArea, info, plot, xAxis, yAxis, data, series, item, crosshairState, pass,
                    or, overrulingState);
            return;
        }


        // Item 0 is always drawn directly; -1 marks no open column, so the next item opens a new
        // one without flushing.
        if (item == 0) {
            currentMinItem=-1;
            or.drawItem(g2, overrulingState, dataArea, info, plot, xAxis, yAxis, data, series, item, crosshairState,
                    pass);
            return;
        }

        // The last item first flushes any open column so the delegate still sees items in
        // increasing order, then draws itself.
        boolean lastItem = item==(getItemCount(data, series) - 1);
        if (lastItem) {
            // Make sure the last item is always drawn, just flush the last point (if any of course)
            if (currentMinItem!=-1) flushPoint(g2, dataArea, info, plot, xAxis, yAxis, data, series, crosshairState, pass, or, overrulingState);
            or.drawItem(g2, overrulingState, dataArea, info, plot, xAxis, yAxis, data, series, item, crosshairState,
                    pass);
            return;
        }


        double x = data.getXValue(series, item);
        // Items with NaN x are dropped entirely and are not recorded as missing.
        if (Double.isNaN(x)) return;

        double y = data.getYValue(series, item);
        boolean yIsNaN = Double.isNaN(y);

        // Pixels are truncated to int, so merging works in whole pixels.
        int pixelX = (int)xValueToJava2D(x);
        int pixelY = (int)yValueToJava2D(y);

        // Compares with the column's first pixel: with width 3 and a column opened at pixel 100,
        // items at 101 or 102 merge, while 103 flushes and opens a new column at 103.
        if (currentMinItem!=-1 && Math.abs(pixelX-currentPixelX)<xPixelAggregationWidth) {
            // Add to current point.
            currentLastItem=item;
            // A NaN y only records the first and latest missing item and leaves min and max alone;
            // both of these are extended below.
            if (yIsNaN) {
                if (currentFirstMissingItem==-1) currentFirstMissingItem=item;
                currentLastMissingItem=item;
                return;
            }

            // The strict comparisons keep the earlier item on ties; taking the latest missing item
            // here lets flushPoint draw a gap that falls between the two extremes.
            if (pixelY<currentMinPixelY) {
                currentMinPixelY=pixelY;
                currentMinItem=item;
                currentBetweenMinMaxMissingItem=currentLastMissingItem;
            }

            if (pixelY>currentMaxPixelY) {
                currentMaxPixelY=pixelY;
                currentMaxItem=item;
                currentBetweenMinMaxMissingItem=currentLastMissingItem;
            }
        }
        else {
            // Point has been passed, flush current point and setup new point
            if (currentMinItem!=-1)
              flushPoint(g2, dataArea, info, plot, xAxis, yAxis, data, series, crosshairState, pass, or,
                      overrulingState);
            // A NaN-y opener still becomes first, min and max item, and the sentinels let the
            // first real y set both extremes.
            currentPixelX=pixelX;
            currentFirstItem=currentLastItem=currentMinItem= currentMaxItem=item;
            currentMinPixelY = yIsNaN ? Integer.MAX_VALUE : pixelY;
            currentMaxPixelY = yIsNaN ? Integer.MIN_VALUE : pixelY;
            currentBetweenMinMaxMissingItem=-1;
            currentLastMissingItem= currentFirstMissingItem =(yIsNaN ? item : -1);
        }
    }

    /**
     * Caches the per-series renderer, axes and edges. rangeAxisEdge must be set before
     * initYAxisScale, which reads it. Also derives pixelWidth from the rounded pixel span of the
     * domain range.
     */
    private void initSeries(Rectangle2D dataArea, XYPlot plot, ValueAxis xAxis, ValueAxis yAxis,
                                 int series) {
        this.overrulingRenderer = overrulingRenderers[series];
        this.overrulingState = overrulingStates[series];
        this.domainAxis=xAxis;
        this.rangeAxis=yAxis;
        this.dataArea=dataArea;
        this.domainAxisEdge=plot.getDomainAxisEdge();
        this.rangeAxisEdge = plot.getRangeAxisEdge();
        int x1 = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea,
                domainAxisEdge));
        int x2 = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea,
                domainAxisEdge));
        this.pixelWidth = domainAxis.getRange().getLength()/(x2-x1);
        this.initYAxisScale(dataArea, yAxis);
        this.last2D = Double.NaN;
        this.last2DXValue = Double.NaN;
        // -1 keeps the open column unset until drawItem opens a new one.
        this.currentPixelX = -1;

        if (this.overrulingRenderer == null) {
            differenceRenderer = false;
            return;
        }

        differenceRenderer =
                this.overrulingRenderer.getClass()==XYDifferenceRendererPlus.class ||
                        this.overrulingRenderer.getClass()==XYDifferenceLineRenderer.class;

        // Stacked and color-code renderers get width 0, so every item is drawn; FixedXYBarRenderer
        // gets 1, so only items with the same truncated pixel merge; every other class gets 3.
        if (this.overrulingRenderer.getClass()==StackedXYBarRendererPlus.class ||
                this.overrulingRenderer.getClass()==StackedXYAreaRenderer.class ||
                this.overrulingRenderer.getClass()==StackedXYAreaRenderer2.class ||
                this.overrulingRenderer.getClass()==HorizontalColorCodeRenderer.class) {
            xPixelAggregationWidth=0;
        } else if (this.overrulingRenderer.getClass() == FixedXYBarRenderer.class) {
            xPixelAggregationWidth = 1;
        } else {
            xPixelAggregationWidth=3;
        }
    }

    /**
     * Draws only in pass 0 and only for AreaDataSets input: the series' area dataset supplies two
     * series, 0 and 1, drawn at the same item index. Paint and stroke are set on the renderer per
     * call, since it may be shared by several series. Equal positive and negative paints make the
     * fill color independent of which series is above.
     */
    private static void drawDifference(
        Graphics2D g2,
        Rectangle2D dataArea,
        PlotRenderingInfo info,
        XYPlot plot,
        ValueAxis xAxis,
        ValueAxis yAxis,
        XYDataset dataset,
        int series,
        int item,
        CrosshairState crosshairState,
        int pass, XYItemRenderer overrulingRenderer, XYItemRendererState overrulingState) {

        if (pass > 0) return;

        XYDataset differenceDataset = null;
        if (dataset instanceof AreaDataSets) {
            AreaDataSets ads=(AreaDataSets) dataset;
            differenceDataset =ads.getAreaDataSet(series);

            Paint areaPaint = ads.getAreaPaint(series);
            if (areaPaint != null && overrulingRenderer instanceof XYDifferenceRendererPlus)  {
                XYDifferenceRendererPlus renderer = (XYDifferenceRendererPlus)overrulingRenderer;
                renderer.setPositivePaint(areaPaint);
                renderer.setNegativePaint(areaPaint);
            }

            Stroke areaLineStroke=ads.getAreaLineStroke(series);
            // Unlike the instanceof test above, this needs the exact class.
            if (areaLineStroke != null && (overrulingRenderer.getClass() == XYDifferenceLineRenderer.class)) {
                XYDifferenceLineRenderer renderer = (XYDifferenceLineRenderer)overrulingRenderer;
                renderer.setLineStroke(areaLineStroke);
            }

        }
        if (differenceDataset ==null) return;


        // These are the y values of the two difference series at this item.
        double x1 = differenceDataset.getYValue(0, item);
        double x2 = differenceDataset.getYValue(1, item);
        if (Double.isNaN(x1) || Double.isNaN(x2)) return;
        // For the Plus renderer, the previous item must also have both values, or nothing is
        // drawn.
        if (item>0 && overrulingRenderer.getClass()==XYDifferenceRendererPlus.class) {
            double x1prev = differenceDataset.getYValue(0, item - 1);
            double x2prev = differenceDataset.getYValue(1, item - 1);
            if (Double.isNaN(x1prev) || Double.isNaN(x2prev)) return;
        }

        overrulingRenderer.drawItem(
                g2, overrulingState, dataArea, info, plot, xAxis, yAxis, differenceDataset, 0, item, crosshairState, pass);
        overrulingRenderer.drawItem(
                g2, overrulingState, dataArea, info, plot, xAxis, yAxis, differenceDataset, 1, item, crosshairState, pass);
    }

    /**
     * The fast linear path is used only for an axis whose class is exactly NumberAxisPlus. For a
     * left or right axis, range 0..100 on a data area spanning y 50..450 gives origin 450 and
     * scale -4, so y=25 maps to 350; when inverted, the origin is 50 and the scale is +4, giving
     * 150.
     */
    private void initYAxisScale(Rectangle2D dataArea, ValueAxis rangeAxis) {
        if (rangeAxis.getClass()!=NumberAxisPlus.class) {yAxisScale=0d; return;}

        Range yAxisRange = rangeAxis.getRange();
        double y1 = yAxisRange.getLowerBound();
        double y2 = yAxisRange.getUpperBound();

        double pixel1 = 0;
        double pixel2 = 0;

        // For an edge that is neither pair, both pixels stay 0, the scale becomes 0 and conversion
        // falls back to the axis.
        if (RectangleEdge.isTopOrBottom(rangeAxisEdge)) {
            pixel1 = dataArea.getX();
            pixel2 = dataArea.getMaxX();
        }
        else if (RectangleEdge.isLeftOrRight(rangeAxisEdge)) {
            pixel2 = dataArea.getMinY();
            pixel1 = dataArea.getMaxY();
        }

        // Equal bounds would divide by zero, so the axis conversion is used instead.
        if (y2 == y1) {
            yAxisScale=0d;
            return;
        }

        yAxisPixelOrigin=rangeAxis.isInverted() ? pixel2 : pixel1;
        yAxisScale=(pixel2-pixel1)/(y2-y1);
        if (rangeAxis.isInverted()) yAxisScale=-yAxisScale;
        yAxisMin=y1;
    }

    /**
     * Reuses the last pixel while x is within half a pixel width of the last converted x; with
     * pixelWidth 2 and a cached 100, x=100.9 is a hit and 101 recomputes. The key only moves on a
     * recompute, so a run of near values all share one pixel.
     */
    private double xValueToJava2D(double x) {
        if (Math.abs(last2DXValue-x)<pixelWidth/2)
            return last2D;
        last2DXValue=x;
        last2D=domainAxis.valueToJava2D(x, dataArea, domainAxisEdge);
        return last2D;
    }

    private double yValueToJava2D(double y) {
        return (yAxisScale==0d) ? rangeAxis.valueToJava2D(y, dataArea, rangeAxisEdge) :
            yAxisPixelOrigin+(y-yAxisMin)*yAxisScale;
    }

    /**
     * Avoids asking the dataset for its item count on every item; a different dataset instance or
     * series refreshes the cache.
     */
    private int getItemCount(XYDataset data, int series) {
        if (lastItemCountDataset==data && lastItemCountSeries==series) return lastItemCount;
        lastItemCountDataset=data;
        lastItemCountSeries=series;
        lastItemCount=data.getItemCount(series);
        return lastItemCount;
    }


    /**
     * Draws up to seven items of the column in increasing index order and skips any that equals
     * the one before. The optional items are: a missing item before the lower extreme, one between
     * the extremes, and one after the higher extreme. Each -1 is replaced by its predecessor so
     * the chain never decreases, which the asserts check. Items 10..16 with y pixels 200, NaN,
     * 150, 180, 250, 230, 220 draw 10, 11, 12, 14 and 16.
     */
    private void flushPoint(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
                            ValueAxis xAxis, ValueAxis yAxis, XYDataset data, int series,
                            CrosshairState crosshairState,
                            int pass, XYItemRenderer or, XYItemRendererState state) {

        int firstItem=currentFirstItem;
        int firstMissingItem=currentFirstMissingItem;
        // Min and max are put in index order, because the lower y pixel may come after the higher
        // one.
        int minItem=Math.min(currentMinItem, currentMaxItem);
        int betweenMinMaxMissingItem=currentBetweenMinMaxMissingItem;
        int maxItem=Math.max(currentMinItem, currentMaxItem);
        int lastMissingItem=currentLastMissingItem;
        int lastItem=currentLastItem;

        // A missing item is discarded unless it lies outside or between the extremes as its
        // position requires.
        if (minItem!=-1 && firstMissingItem>minItem) firstMissingItem=-1;
        if (betweenMinMaxMissingItem<minItem || betweenMinMaxMissingItem>maxItem) betweenMinMaxMissingItem=-1;
        if (maxItem!=-1 && lastMissingItem<maxItem) lastMissingItem=-1;

        if (firstMissingItem==-1) firstMissingItem=firstItem;
        if (minItem==-1) minItem=firstMissingItem;
        if (betweenMinMaxMissingItem==-1) betweenMinMaxMissingItem=minItem;
        if (maxItem==-1) maxItem=betweenMinMaxMissingItem;
        if (lastMissingItem==-1) lastMissingItem=maxItem;

        assert firstMissingItem>=firstItem;
        assert minItem>=firstMissingItem;
        assert betweenMinMaxMissingItem>=minItem;
        assert maxItem>=betweenMinMaxMissingItem;
        assert lastMissingItem>=maxItem;
        assert lastItem>=lastMissingItem;


        or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, firstItem, crosshairState, pass);
        if (firstMissingItem!=firstItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, firstMissingItem, crosshairState, pass);
        if (minItem!=firstMissingItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, minItem, crosshairState, pass);
        if (betweenMinMaxMissingItem!=minItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, betweenMinMaxMissingItem, crosshairState, pass);
        if (maxItem!=betweenMinMaxMissingItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, maxItem, crosshairState, pass);
        if (lastMissingItem!=maxItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, lastMissingItem, crosshairState, pass);
        if (lastItem!=lastMissingItem)
            or.drawItem(g2, state, dataArea, info, plot, xAxis, yAxis, data, series, lastItem, crosshairState, pass);
    }

    /**
     * ValueMarkerPlus markers use drawDomainMarkerPlus; all others use the default drawing.
     */
    @Override
    public void drawDomainMarker(Graphics2D g2, XYPlot plot,
                                 ValueAxis axis, Marker marker,
                                 Rectangle2D dataArea) {
        if (marker instanceof ValueMarkerPlus) {
            drawDomainMarkerPlus(g2, plot, axis, marker, dataArea);
        } else {
            super.drawDomainMarker(g2, plot, axis, marker, dataArea);
        }
    }

    @Override
    public void drawRangeMarker(Graphics2D g2, XYPlot plot, ValueAxis axis, Marker marker, Rectangle2D dataArea) {
        // Any ValueMarker outside the axis range returns here, before the dispatch below.
        if (marker instanceof ValueMarker) {
            ValueMarker vmarker = (ValueMarker) marker;
            double value = vmarker.getValue();
            Range range = axis.getRange();
            if (!range.contains(value)) {
                return;
            }
            // Changing the location of labelOffSet from top to bottom;
            double markerY = (axis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge())) - vmarker.getLabelFont().getSize();
            // If the label would rise above the data area and is anchored at the top, a positive
            // top offset is negated, e.g. 3 becomes -3, so the label moves to the other side of
            // the line. The marker keeps this change; a negative offset stays as it is.
            if (markerY < dataArea.getMinY()) {
                RectangleAnchor anchor = vmarker.getLabelAnchor();
                if (anchor.equals(RectangleAnchor.TOP_LEFT)
                    || anchor.equals(RectangleAnchor.TOP_RIGHT)
                    || anchor.equals(RectangleAnchor.TOP)
                ) {
                    RectangleInsets offset = vmarker.getLabelOffset();
                    // Listeners are detached while the offset changes, so they get no change event
                    // for it, and are attached again afterwards.
                    EventListener[] listeners = vmarker.getListeners(MarkerChangeListener.class);
                    for (EventListener listener : listeners) {
                        vmarker.removeChangeListener((MarkerChangeListener) listener);
                    }
                    double top = offset.getTop() > 0 ? -offset.getTop() : offset.getTop();
                    vmarker.setLabelOffset(new RectangleInsets(top, offset.getLeft(), offset.getBottom(),
                        offset.getRight()));
                    for (EventListener listener : listeners) {
                        vmarker.addChangeListener((MarkerChangeListener) listener);
                    }
                }
            }
        }

        // Seasonal markers come first, then labelled value markers, which get decluttering;
        // everything else uses the default.
        if (isSeasonalMarker(plot, marker)) {
            drawSeasonalMarkers(g2, plot, axis, marker, dataArea);
        }
        else if (isValueMarkerWithLabel(marker))
            drawNonOverlappingMarker(g2, plot, axis, marker, dataArea);
        else
            super.drawRangeMarker(g2, plot, axis, marker, dataArea);
    }

    private static boolean isValueMarkerWithLabel(Marker marker) {
        if (!(marker instanceof ValueMarker)) return false;
        if (marker.getLabel() == null) return false;
        return !marker.getLabel().isEmpty();
    }

    /**
     * True only for a vertical plot and a ValueMarkerPlus that has a season.
     */
    private static boolean isSeasonalMarker(XYPlot plot, Marker marker) {
        if (plot.getOrientation() != PlotOrientation.VERTICAL) return false;
        if (!(marker instanceof  ValueMarkerPlus)) return false;

        ValueMarkerPlus plus = (ValueMarkerPlus)marker;
        Season season = plus.getSeason();
        return season != null;
    }

    /**
     * Draws the marker line across the data area. It places the label at its anchor, converts the
     * label rectangle to int coordinates relative to the data area, and lets drawLabelAtClearArea
     * shift it. Only the composite is restored; paint, stroke and font stay changed.
     */
    private void drawNonOverlappingMarker(
        Graphics2D g2,
        XYPlot plot,
        ValueAxis axis,
        Marker marker,
        Rectangle2D dataArea) {

        double value = ((ValueMarker) marker).getValue();
        Range range = axis.getRange();
        if (!range.contains(value)) {
            return;
        }

        double xx = axis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge());

        PlotOrientation orientation = plot.getOrientation();
        Line2D line = null;
        if (orientation == PlotOrientation.HORIZONTAL) {
            line = new Line2D.Double(xx, dataArea.getMinY(), xx, dataArea.getMaxY());
        }
        else if (orientation == PlotOrientation.VERTICAL) {
            line = new Line2D.Double(dataArea.getMinX(), xx, dataArea.getMaxX(), xx);
        }
        Composite originalComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha()));
        g2.setPaint(marker.getPaint());
        g2.setStroke(marker.getStroke());
        g2.draw(line);

        String label = marker.getLabel();
        RectangleAnchor anchor = marker.getLabelAnchor();
        if (label != null && !label.isEmpty()) {
            Font labelFont = marker.getLabelFont();
            g2.setFont(labelFont);
            g2.setPaint(marker.getLabelPaint());
            Point2D coordinates = calculateRangeMarkerTextAnchorPoint(g2, orientation, dataArea, line.getBounds2D(),
                marker.getLabelOffset(), LengthAdjustmentType.EXPAND, anchor);
            float offsetX = (float) coordinates.getX();
            float offsetY = (float) coordinates.getY();
            Rectangle2D labelRectangle = getTextRect(label, g2, offsetX, offsetY, marker.getLabelTextAnchor());
            drawLabelAtClearArea(g2, dataArea, marker, label, offsetX, offsetY,
                (int) (labelRectangle.getMinX() - dataArea.getMinX()), (int) (labelRectangle.getMinY() -
                dataArea.getMinY()), (int) labelRectangle.getWidth(), (int) labelRectangle.getHeight());
        }
        g2.setComposite(originalComposite);
    }

    // Moves the label horizontally until it no longer overlaps labels drawn earlier.
    private void drawLabelAtClearArea(Graphics2D g2, Rectangle2D dataArea, Marker marker, String label, float offsetX,
                                      float offsetY,
                                      int labelRectangleMinX, int labelRectangleMinY,
                                      int labelRectangleWidth, int labelRectangleHeight) {
        // Kept so the label can be drawn shifted by the same amount the rectangle moved.
        int labelRectangleMinXInitial = labelRectangleMinX;
        if (!decluttererInitialised) {
            declutterer.free();
            declutterer.allocate(Math.max(0, MathUtils.ceil(dataArea.getWidth())),
                Math.max(0, MathUtils.ceil(dataArea.getHeight())));
            decluttererInitialised = true;
        }
        boolean areaClear = declutterer.isAreaClear(
            labelRectangleMinX,
            labelRectangleMinY,
            labelRectangleWidth,
            labelRectangleHeight);
        // Each round tests x+1 and then x+6, and accepts x+6 only if both are clear; starting at
        // 100, it tests 101 and 106.
        while (!areaClear) {
            areaClear = declutterer.isAreaClear(
                ++labelRectangleMinX,
                labelRectangleMinY,
                labelRectangleWidth,
                labelRectangleHeight);
            labelRectangleMinX += 5;
            areaClear &= declutterer.isAreaClear(
                    labelRectangleMinX,
                    labelRectangleMinY,
                    labelRectangleWidth,
                    labelRectangleHeight);
            // Once the rectangle passes the right edge, the search restarts at the original x and
            // moves left in the same 1-then-6 steps; below 0 it gives up, drawing and marking
            // nothing.
            if (labelRectangleMinX + labelRectangleWidth > dataArea.getWidth()) {
                labelRectangleMinX = labelRectangleMinXInitial;
                while (!areaClear) {
                    areaClear = declutterer.isAreaClear(
                        --labelRectangleMinX,
                        labelRectangleMinY,
                        labelRectangleWidth,
                        labelRectangleHeight);
                    labelRectangleMinX -= 5;
                    areaClear &= declutterer.isAreaClear(
                            labelRectangleMinX,
                            labelRectangleMinY,
                            labelRectangleWidth,
                            labelRectangleHeight);
                    if (labelRectangleMinX < 0) {
                        return;
                    }
                }
            }
        }
        // Marking the pixels makes later labels in this draw avoid this one.
        declutterer.markPixelsUsed(labelRectangleMinX,
            labelRectangleMinY,
            labelRectangleWidth,
            labelRectangleHeight);
        TextUtilities.drawAlignedString(label, g2, offsetX + (labelRectangleMinX - labelRectangleMinXInitial), offsetY,
            marker.getLabelTextAnchor());
    }

    // Returns the rectangle the label occupies, so we know if there is another label on the same y position.
    public static Rectangle2D getTextRect(String text, Graphics2D g2, float x, float y, TextAnchor anchor) {
        // The bounds come back holding the text's own size, then are moved by the x and y anchor
        // offsets and up by the ascent. For BASELINE_LEFT with ascent 10 at (50,100), the top-left
        // is (50,90).
        Rectangle2D bounds = new Rectangle2D.Double();
        float[] offsets = deriveTextBoundsAnchorOffsets(g2, text, anchor, bounds);
        bounds.setRect(x + offsets[0], y + offsets[1] + offsets[2], bounds.getWidth(), bounds.getHeight());
        return bounds;
    }

    /**
     * Returns {xAdj, yAdj, -ascent} and copies the text bounds into bounds. Center anchors shift
     * left by half the width and right anchors by the full width. With ascent 10, descent 3,
     * leading 1 and height 14, yAdj is 10 for TOP, 5 for HALF_ASCENT, 3 for CENTER, 0 for BASELINE
     * and -4 for BOTTOM. Adding -ascent puts the top at y, y-5, y-7, y-10 and y-14.
     */
    private static float[] deriveTextBoundsAnchorOffsets(Graphics2D g2, String text, TextAnchor anchor,
                                                         Rectangle2D bounds) {
        float[] result = new float[3];
        FontRenderContext frc = g2.getFontRenderContext();
        Font f = g2.getFont();
        Rectangle2D rect = TextUtilities.getTextBounds(text, g2, g2.getFontMetrics(f));

        double xAdj = 0.0;
        double yAdj = 0.0;
        LineMetrics metrics = f.getLineMetrics(text, frc);
        float ascent = metrics.getAscent();
        result[2] = -ascent;
        float halfAscent = ascent / 2.0f;
        float descent = metrics.getDescent();
        float leading = metrics.getLeading();

        if (anchor == TextAnchor.TOP_CENTER || anchor == TextAnchor.CENTER
            || anchor == TextAnchor.BOTTOM_CENTER || anchor == TextAnchor.BASELINE_CENTER
            || anchor == TextAnchor.HALF_ASCENT_CENTER) {
            xAdj = -rect.getWidth() / 2.0f;
        } else if (anchor == TextAnchor.TOP_RIGHT || anchor == TextAnchor.CENTER_RIGHT
            || anchor == TextAnchor.BOTTOM_RIGHT
            || anchor == TextAnchor.BASELINE_RIGHT || anchor == TextAnchor.HALF_ASCENT_RIGHT) {
            xAdj = -rect.getWidth();
        }

        if (anchor == TextAnchor.TOP_LEFT || anchor == TextAnchor.TOP_CENTER
            || anchor == TextAnchor.TOP_RIGHT) {
            yAdj = -descent - leading + (float) rect.getHeight();
        } else if (anchor == TextAnchor.HALF_ASCENT_LEFT
            || anchor == TextAnchor.HALF_ASCENT_CENTER
            || anchor == TextAnchor.HALF_ASCENT_RIGHT) {
            yAdj = halfAscent;
        } else if (anchor == TextAnchor.CENTER_LEFT
            || anchor == TextAnchor.CENTER || anchor == TextAnchor.CENTER_RIGHT) {
            yAdj = -descent - leading + (float) rect.getHeight() / 2.0f;
        } else if (anchor == TextAnchor.BASELINE_LEFT
            || anchor == TextAnchor.BASELINE_CENTER
            || anchor == TextAnchor.BASELINE_RIGHT) {
            yAdj = 0.0;
        } else if (anchor == TextAnchor.BOTTOM_LEFT
            || anchor == TextAnchor.BOTTOM_CENTER
            || anchor == TextAnchor.BOTTOM_RIGHT) {
            yAdj = -metrics.getDescent() - metrics.getLeading();
        }

        // getTextRect always passes non-null bounds; the check serves other callers.
        if (bounds != null) {
            bounds.setRect(rect);
        }

        result[0] = (float) xAdj;
        result[1] = (float) yAdj;

        return result;
    }


    /**
     * Converts the visible domain pixel range to values rounded to long. If the season covers the
     * whole view, the marker is drawn normally. Otherwise in-season pieces are drawn in the marker
     * paint and the gaps in light gray. When nothing overlaps, neither line nor label is drawn.
     * The label is placed along the full width without decluttering.
     */
    private void drawSeasonalMarkers(
        Graphics2D g2,
        XYPlot plot,
        ValueAxis axis,
        Marker marker,
        Rectangle2D dataArea) {

        ValueMarkerPlus vm = (ValueMarkerPlus)marker;
        double value = vm.getValue();
        Range range = axis.getRange();
        if (!range.contains(value)) return;


        ValueAxis x = plot.getDomainAxis();
        double dMinX = dataArea.getMinX();
        double dMaxX = dataArea.getMaxX();
        RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
        double dFrom = x.java2DToValue(dMinX, dataArea, domainAxisEdge);
        double dTo = x.java2DToValue(dMaxX, dataArea, domainAxisEdge);

        long from = Math.round(dFrom);
        long to = Math.round(dTo);
        Period period = new Period(from, to);


        Season season = vm.getSeason();
        if (season.contains(period)) {
            super.drawRangeMarker(g2, plot, axis, marker, dataArea);
            return;
        }

        // Off-season gaps are derived from these periods, so the two lists below fill the view
        // between them.
        Period[] commonPeriods = season.getCommonPeriods(period);       // these are painted normally
        if (commonPeriods.length == 0) return;

        ArrayList<Long> offSeasonFrom = new ArrayList<Long>();
        ArrayList<Long> offSeasonTo = new ArrayList<Long>();
        fillOffSeasonTimes(from, to, commonPeriods, offSeasonFrom, offSeasonTo);


        double yy = axis.valueToJava2D(value, dataArea, plot.getRangeAxisEdge());

        Composite originalComposite = g2.getComposite();
        drawSeasonLines(g2, marker, dataArea, x, domainAxisEdge, commonPeriods, yy);
        drawOffSeasonLines(g2, marker, dataArea, x, domainAxisEdge, offSeasonFrom, offSeasonTo, yy);

        String label = marker.getLabel();
        RectangleAnchor anchor = marker.getLabelAnchor();
        if (label != null) {
            Font labelFont = marker.getLabelFont();
            g2.setFont(labelFont);
            g2.setPaint(marker.getLabelPaint());

            double minx = dataArea.getMinX();
            double width = dataArea.getWidth();
            Rectangle2D.Double line = new Rectangle2D.Double(minx, yy, width, 0);
            Point2D coordinates = calculateRangeMarkerTextAnchorPoint(g2,
                plot.getOrientation(),
                dataArea, line,
                marker.getLabelOffset(),
                LengthAdjustmentType.EXPAND,
                anchor);
            TextUtilities.drawAlignedString(label, g2, (float) coordinates.getX(),
                (float) coordinates.getY(), marker
                    .getLabelTextAnchor());
        }

        // drawSubLine changes the composite on each call, so the original is restored once at the
        // end.
        g2.setComposite(originalComposite);
    }

    /**
     * The two lists are paired by index; fillOffSeasonTimes always adds to both together.
     */
    private static void drawOffSeasonLines(
        Graphics2D g2,
        Marker marker,
        Rectangle2D dataArea,
        ValueAxis x,
        RectangleEdge domainAxisEdge, ArrayList<Long> offSeasonFrom, ArrayList<Long> offSeasonTo, double yy) {
            Paint paint = Color.LIGHT_GRAY;

            for (int i = 0; i < offSeasonFrom.size(); i++) {
                long a = offSeasonFrom.get(i);
                long b = offSeasonTo.get(i);

                drawSubLine(g2, marker, dataArea, x, domainAxisEdge, yy, a, b, paint);
            }
    }


    /**
     * Paint is taken from the marker for each in-season period.
     */
    private static void drawSeasonLines(Graphics2D g2,
        Marker marker,
        Rectangle2D dataArea,
        ValueAxis x,
        RectangleEdge domainAxisEdge,
        Period[] commonPeriods,
        double yy) {
        for (Period s : commonPeriods) {
            Paint paint = marker.getPaint();

            drawSubLine(g2, marker, dataArea, x, domainAxisEdge, yy, s.getStartTime(), s.getEndTime(), paint);
        }
    }

    /**
     * Needs at least one period, which the caller checks, in start order and not overlapping. View
     * 0..100 with periods [20,40] and [60,70] yields gaps [0,20], [40,60] and [70,100].
     */
    private static void fillOffSeasonTimes(long from, long to, Period[] commonPeriods, ArrayList<Long> offSeasonFrom, ArrayList<Long> offSeasonTo) {
        // fills the offSeasonFrom and offSeasonTo lists

        // assumes periods are sorted
        Period s0 = commonPeriods[0];
        if (s0.getStartTime() > from) {
            offSeasonFrom.add(from);
            offSeasonTo.add(s0.getStartTime());
        }

        for (int i = 1; i < commonPeriods.length; i++) {
            Period si = commonPeriods[i];
            Period sj = commonPeriods[i - 1];

            offSeasonFrom.add(sj.getEndTime());
            offSeasonTo.add(si.getStartTime());
        }

        Period last = commonPeriods[commonPeriods.length - 1];
        if (last.getEndTime() < to) {
            offSeasonFrom.add(last.getEndTime());
            offSeasonTo.add(to);
        }
    }

    /**
     * Draws a horizontal segment at pixel yy between domain values a and b; this fits the vertical
     * plots that isSeasonalMarker requires.
     */
    private static void drawSubLine(Graphics2D g2, Marker marker, Rectangle2D dataArea, ValueAxis x,
                                    RectangleEdge domainAxisEdge, double yy, long a, long b, Paint paint) {
        double aa = x.valueToJava2D(a, dataArea, domainAxisEdge);
        double bb = x.valueToJava2D(b, dataArea, domainAxisEdge);

        Line2D.Double line = new Line2D.Double(aa, yy, bb, yy);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, marker.getAlpha()));
        g2.setPaint(paint);
        g2.setStroke(marker.getStroke());
        g2.draw(line);
    }

    /**
     * Shrinks or grows the marker area by the label offset: for a horizontal plot the width uses
     * labelOffsetType and the height CONTRACT, and for a vertical plot the reverse. It then
     * returns the anchor's point on that rectangle.
     */
    private static Point2D calculateRangeMarkerTextAnchorPoint(Graphics2D g2,
                                                               PlotOrientation orientation, Rectangle2D dataArea, Rectangle2D markerArea, RectangleInsets markerOffset,
                                                               LengthAdjustmentType labelOffsetType, RectangleAnchor anchor) {

        Rectangle2D anchorRect = null;
        if (orientation == PlotOrientation.HORIZONTAL) {
            anchorRect = markerOffset.createAdjustedRectangle(
                markerArea, labelOffsetType,
                LengthAdjustmentType.CONTRACT);
        }
        else if (orientation == PlotOrientation.VERTICAL) {
            anchorRect = markerOffset.createAdjustedRectangle(
                markerArea, LengthAdjustmentType.CONTRACT,
                labelOffsetType);
        }
        return RectangleAnchor.coordinates(anchorRect, anchor);
    }


    /**
     * Set this before initialise, which initialises the flag bar only when it is on.
     */
    public void setDisplayFlagBar(boolean flagBar) {
        this.flagBar = flagBar;
    }

    /**
     * 0 when the flag bar is off; otherwise 4 if the flag bar renderer reports a validation step
     * color, else 3.
     */
    int getNumberOfFlagBars() {
        if (!flagBar) return 0;
        return (flagBarRenderer.isAnyValidationStepColor() ? 4 : 3);
    }


    /**
     * Does not pass the plot to the new renderer; only renderers already present when setPlot runs
     * get it.
     */
    public void setOverrulingRenderer(int index, XYItemRenderer overrulingRenderer) {
        this.overrulingRenderers[index] = overrulingRenderer;
    }

    /**
     * Each non-null slot receives the plot, so a shared renderer receives it once per slot.
     */
    @Override
    public void setPlot(XYPlot plot) {
        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) renderer.setPlot(plot);
        }
        super.setPlot(plot);
    }

    /**
     * A series with an overruling renderer takes its legend item from that renderer.
     */
    @Override
    public LegendItem getLegendItem(int datasetIndex, int series) {
        XYItemRenderer overrulingRenderer = getOverrulingRenderer(series);
        return (overrulingRenderer == null ? super.getLegendItem(datasetIndex, series)
                : overrulingRenderer.getLegendItem(datasetIndex, series));
    }

    /**
     * The result is the largest of this renderer's, each overruling renderer's and, if enabled,
     * the flag bar's pass count.
     */
    @Override
    public int getPassCount() {
        int passCount = super.getPassCount();

        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) {
                int rPassCount = renderer.getPassCount();
                if (rPassCount > passCount) passCount=rPassCount;
            }
        }

        if (flagBar) {
            int flagBarPassCount = flagBarRenderer.getPassCount();
            if (flagBarPassCount > passCount) passCount = flagBarPassCount;
        }

        return passCount;
    }

    /**
     * Returns null for series drawn by the inherited area drawing.
     */
    public XYItemRenderer getOverrulingRenderer(int series) {
        return overrulingRenderers[series];
    }

    @Override
    public Shape getSeriesShape(int series) {
        XYItemRenderer overrulingRenderer = getOverrulingRenderer(series);
        return (overrulingRenderer == null ? super.getSeriesShape(series) :
                                             overrulingRenderer.getSeriesShape(series));
    }




    /**
     * Draws a vertical line at the value whatever the plot orientation, using the outline paint
     * and stroke with Plot defaults. The label sits left of the line by descent plus leading. Its
     * y is the top plus the string width plus the ascent (minus minY) plus 5, so a VERTICAL label,
     * rotated to read upward from that point, ends that far below the top. The transform is
     * restored; paint, stroke and font are not.
     */
    public static void drawDomainMarkerPlus(Graphics2D g2, XYPlot plot,   ValueAxis axis, Marker marker, Rectangle2D dataArea) {
        ValueMarkerPlus plusMarker = (ValueMarkerPlus) marker;
        double value = plusMarker.getValue();
        Range range = axis.getRange();
        if (!range.contains(value)) return;
        double xx = axis.valueToJava2D(plusMarker.getValue(), dataArea, plot.getDomainAxisEdge());

        Line2D.Double line = new Line2D.Double(xx, dataArea.getMinY(), xx, dataArea.getMaxY());

        Paint outlinePaint = plusMarker.getOutlinePaint();
        Stroke outlineStroke = plusMarker.getOutlineStroke();
        g2.setPaint(outlinePaint != null ? outlinePaint : Plot.DEFAULT_OUTLINE_PAINT);
        g2.setStroke(outlineStroke != null ? outlineStroke : Plot.DEFAULT_OUTLINE_STROKE);
        g2.draw(line);

        String label = plusMarker.getLabel();
        Font labelFont = plusMarker.getLabelFont();
        Paint labelPaint = plusMarker.getLabelPaint() != null ? plusMarker.getLabelPaint() : Plot.DEFAULT_OUTLINE_PAINT;
        if (label != null) {
            g2.setFont(labelFont);
            FontRenderContext frc = g2.getFontRenderContext();
            LineMetrics lm = labelFont.getLineMetrics(label, frc);
            double xCoord = xx - lm.getDescent() - lm.getLeading();

            Rectangle2D stringBounds = labelFont.getStringBounds(label, frc);
            double yCoord = dataArea.getMinY() + stringBounds.getWidth() - stringBounds.getMinY() + 5;

            AffineTransform saveTransform = g2.getTransform();
            if (plusMarker.getLabelOrientation() == ValueMarkerPlus.LabelOrientation.VERTICAL) {
                g2.rotate(-Math.PI / 2, xCoord, yCoord);
            }

            g2.setPaint(labelPaint);
            g2.drawString(label, (int) xCoord, (int) yCoord);

            g2.setTransform(saveTransform);
        }
    }

    /**
     * The gridline runs across the plot, perpendicular to the domain axis, so its direction
     * depends on the plot orientation.
     */
    public static void drawDomainGridLine(Graphics2D g2, XYPlot plot, ValueAxis axis, Rectangle2D dataArea, Stroke stroke, Paint paint, double value) {
        Range range = axis.getRange();
        if (!range.contains(value)) return;


        PlotOrientation orientation = plot.getOrientation();
        double v2 = axis.valueToJava2D(value, dataArea, plot.getDomainAxisEdge());

        Line2D.Double line = null;
        if (orientation == PlotOrientation.HORIZONTAL) {
            line = new Line2D.Double(dataArea.getMinX(), v2, dataArea.getMaxX(), v2);
        }
        else if (orientation == PlotOrientation.VERTICAL) {
            line = new Line2D.Double(v2, dataArea.getMinY(), v2, dataArea.getMaxY());
        }
        g2.setPaint(paint);
        g2.setStroke(stroke);
        g2.draw(line);
    }

    /**
     * Merges the inherited bounds with each overruling renderer's bounds, so the axis fits
     * whatever any delegate draws. Only adjacent repeats of one renderer are skipped;
     * Range.combine returns the other range when one side is null.
     */
    @Override
    public Range findRangeBounds(XYDataset dataset) {

        Range range = super.findRangeBounds(dataset);
        XYItemRenderer last = null;
        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer r = overrulingRenderers[i];
            if (r != null && r != last) {
                Range r2 = r.findRangeBounds(dataset);
                range = Range.combine(r2, range);
                last = r;
            }
        }
        return range;
    }

}
