/*
 * Renders XY series through per-series overruling renderers, falling back to the inherited area
 * rendering for series without one, and thins dense data on the way. For an overruled series,
 * items whose x pixels fall into one narrow column are collapsed, so only the column's lowest and
 * highest pixel items, plus missing items inside it, reach the overruling renderer. initialise
 * must precede drawItem on each paint: it prepares the overruling renderers and marks the cached
 * axis geometry stale, and the next drawItem rebuilds it. The column state lives in fields across
 * calls, so it relies on each series' items arriving in ascending order.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class OverrulableStandardXYRenderer extends XYAreaRenderer {
    /**
     * One slot per series index; getOverrulingRenderer maps series at or beyond the array length
     * to the last slot.
     */
    private final XYItemRenderer[] overrulingRenderers;
    private final FlagBarRenderer flagBarRenderer = new FlagBarRenderer();
    /**
     * Parallel to overrulingRenderers; slots holding the same renderer instance end up sharing one
     * state object.
     */
    private XYItemRendererState[] overrulingStates;

    private boolean flagBar = false;

    /**
     * Pixel column being collapsed: its x pixel, the items with the smallest and largest y pixel,
     * and missing items seen; currentMinItem of -1 means no column is pending.
     */
    private int currentPixelX = 0;
    private int currentMinPixelY = Integer.MAX_VALUE;
    private int currentMaxPixelY = 0;
    private int currentMinItem = 0;
    private int currentMaxItem = 0;
    private int currentMissingItem = 0;
    private int lastMissingItem = 0;
    
    /**
     * Range marker label staggering carries over from one drawRangeMarker call to the next, so it
     * depends on the order markers are drawn.
     */
    private double lastMarkerValue = 0;
    private double nextMarkerLabelLeftInset = 0;

    //Performance optimalisations
    private boolean dirty = true;
    /**
     * Axis geometry cached by the first drawItem after initialise, while dirty is set.
     */
    private Rectangle2D dataArea = null;
    private RectangleEdge domainAxisEdge = null;
    private RectangleEdge rangeAxisEdge = null;
    /**
     * Domain units per pixel, used by valueToJava2D to decide whether a new x may reuse the last
     * conversion.
     */
    private double pixelWidth = 0;
    private ValueAxis domainAxis = null;

    /**
     * Last domain value converted to a pixel and its result; NaN after a reset, so the next
     * comparison fails and forces a conversion.
     */
    private double last2DXValue = 0;
    private double last2D = 0;

    /**
     * Item count cache keyed on dataset reference and series; initialise clears the key so a
     * changed count is read again.
     */
    private XYDataset lastItemCountDataset = null;
    private int lastItemCountSeries = -1;
    private int lastItemCount = -1;

	/**
     * Creates a new renderer.
     */
    public OverrulableStandardXYRenderer(int maxSeriesCount) {
        // The arrays are sized once; setOverrulingRenderer throws for a series index at or above
        // maxSeriesCount.
        overrulingRenderers = new XYItemRenderer[maxSeriesCount];
        overrulingStates = new XYItemRendererState[maxSeriesCount];
    }

    /**
     * Creates a new renderer.
     *
     * @param type the type of the renderer.
     */
    public OverrulableStandardXYRenderer(int type, int maxSeriesCount) {
        super(type);
        overrulingRenderers = new XYItemRenderer[maxSeriesCount];
        overrulingStates = new XYItemRendererState[maxSeriesCount];
    }

	/**
     * Creates a new renderer.
     *
     * @param type the type of the renderer.
     * @param maxSeriesCount the maximum number of series.
     * @param toolTipGenerator the tool tip generator.
     * @param urlGenerator the URL generator.
     */
    public OverrulableStandardXYRenderer(int type, XYToolTipGenerator toolTipGenerator, XYURLGenerator urlGenerator, int maxSeriesCount) {
        super(type, toolTipGenerator, urlGenerator);
        overrulingRenderers = new XYItemRenderer[maxSeriesCount];
        overrulingStates = new XYItemRendererState[maxSeriesCount];
    }

    public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data, PlotRenderingInfo info) {
        // Forces drawItem to recompute the cached axis geometry, since the data area or axis range
        // may have changed since the last paint.
        dirty = true;
        lastItemCountDataset = null;

        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) {
                // A renderer found at another index reuses the state stored at that index instead
                // of being initialised a second time.
                int index = ObjectArrayUtils.indexOfReference(overrulingRenderers, renderer);
                if (index == i) {
                    overrulingStates[i] = renderer.initialise(g2, dataArea, plot, data, info);
                } else {
                    overrulingStates[i] = overrulingStates[index];
                }
            }
        }
        
        if(flagBar) {
        	flagBarRenderer.initialise(g2, dataArea, plot, data, info);
        }
        
        // The superclass state is returned to the plot and later passed into drawItem for series
        // without an overruling renderer.
        return super.initialise(g2, dataArea, plot, data, info);
    }

    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
                         XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
                         CrosshairState crosshairState, int pass) {


        // Example: a range of 0 to 1000 mapped onto pixels 50 to 550 gives pixelWidth 1000 / 500 =
        // 2.0 domain units per pixel.
        if (dirty) {
            this.domainAxis = domainAxis;
            this.dataArea = dataArea;
            this.domainAxisEdge = plot.getDomainAxisEdge();
            this.rangeAxisEdge = plot.getRangeAxisEdge();
            int plotLeft = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getLowerBound(), dataArea, domainAxisEdge));
            int plotRight = MathUtils.round(domainAxis.valueToJava2D(domainAxis.getRange().getUpperBound(), dataArea, domainAxisEdge));
            pixelWidth = domainAxis.getRange().getLength() / (plotRight - plotLeft);
            last2D = Double.NaN;
            last2DXValue = Double.NaN;
            currentPixelX = -1;
            dirty = false;
        }
        
        // The flag bar gets every item on every pass, before any series-specific handling or early
        // return.
        if (flagBar) {
        	flagBarRenderer.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
        }

        XYItemRenderer overrulingRenderer = getOverrulingRenderer(series);
        XYItemRendererState overrulingState = getOverrulingState(series);

        if (overrulingRenderer == null) {
            // getPassCount can report more passes than the superclass needs, so extra passes are
            // skipped here.
            if (pass < super.getPassCount())
                super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            return;
        }

        // Same pass filtering for the overruling renderer, whose pass count may be lower than the
        // combined count.
        if (pass >= overrulingRenderer.getPassCount()) {
            return;
        }

        //To draw the area between series in one color,
        // use a delta renderer
        if (overrulingRenderer.getClass() == XYDifferenceRendererPlus.class) {
            // The area is drawn once, in pass 0, as series 0 and 1 of the area dataset at this
            // item index.
            if (pass > 0) {
                return;
            }

            //Get AreaDataSets
            XYDataset areaDataset = null;
            if (dataset instanceof AreaDataSets) {
                AreaDataSets areaDataSets = (AreaDataSets) dataset;
                areaDataset = areaDataSets.getAreaDataSet(series);
                Paint areaPaint = areaDataSets.getAreaPaint(series);
                // Setting both paints to one value fills the region between the two series in a
                // single colour whichever series lies on top.
                if (areaPaint != null) {
                    XYDifferenceRendererPlus diffRenderer = (XYDifferenceRendererPlus)overrulingRenderer;
                    diffRenderer.setPositivePaint(areaPaint);
                    diffRenderer.setNegativePaint(areaPaint);
                }
            }

            //Return if no area is used
            if (areaDataset == null) {
                return;
            }

            double y0 = areaDataset.getYValue(0, item);
            double y1 = areaDataset.getYValue(1, item);

            //Skip the point if no value on this point
            if (Double.isNaN(y0) || Double.isNaN(y1)) {
                return;
            }

            //When its not the first point, verify the last point is present
            if (item > 0) {
                y0 = areaDataset.getYValue(0, item - 1);
                y1 = areaDataset.getYValue(1, item - 1);
                if (Double.isNaN(y0) || Double.isNaN(y1)) {
                    return;
                }
            }

            //Render
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, areaDataset, 0, item, crosshairState, pass);
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, areaDataset, 1, item, crosshairState, pass);
            return;
        }

        //Last point is alway painted, so if you want shapes
        // always display the last point.
        boolean isLast = item == (getItemCount(dataset, series) - 1);
        if (isLast) {
            if (item > 0 && currentMinItem != -1){
                flushPoint(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, crosshairState, pass, overrulingRenderer, overrulingState);
            }
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            return;
        }

        double xValue = dataset.getXValue(series, item);
        double yValue = dataset.getYValue(series, item);
        boolean missing = Double.isNaN(xValue) || Double.isNaN(yValue);
        // Both pixels are truncated to int; the x conversion may come from the half-pixel cache.
        int pixelX = (int) valueToJava2D(xValue);
        int pixelY = (int) rangeAxis.valueToJava2D(yValue, dataArea, rangeAxisEdge);
        
        boolean sameX = false;
        //adjust to enable drawing of bar-graphs
        if (overrulingRenderer.getClass() == FixedXYBarRenderer.class) {
        	// Bar renderers group only items on exactly the same pixel column.
        	sameX = pixelX == currentPixelX;
        } 
        else {	
        	// Other renderers also absorb items up to two pixels right of the column start: with
        	// currentPixelX 100, pixelX 102 joins the column, while 103 starts a new one.
        	sameX = pixelX == currentPixelX || pixelX - currentPixelX == 1 || pixelX - currentPixelX == 2;
        }
        

        // Inside a column nothing is drawn yet; missing items are noted, and a new lowest or
        // highest pixel item records the last missing item seen before it.
        if (item > 0 && currentMinItem != -1 && sameX) {
            //Optimalisation, if the next value is on the same location as the previous, do not paint
            if (missing) {
                //Make a note of the last missing item
                lastMissingItem = item;
                return;
            }
            if (pixelY < currentMinPixelY) {
                currentMinPixelY = pixelY;
                currentMinItem = item;
                currentMissingItem = lastMissingItem;
            }
            if (pixelY > currentMaxPixelY) {
                currentMaxPixelY = pixelY;
                currentMaxItem = item;
                currentMissingItem = lastMissingItem;
            }
            return;
        }

        // An item outside the current column first flushes the column it leaves.
        if (item > 0 && currentMinItem != -1){
            flushPoint(g2, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, crosshairState, pass, overrulingRenderer, overrulingState);
        }

        // Missing items and item 0 are drawn immediately and leave no pending column, so the next
        // item always opens a fresh column.
        if (missing || item == 0) {
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
            currentMinItem = -1;
            currentMaxItem = -1;
            return;
        }

        // Opens a new column with this item as both its lowest and highest point.
        currentPixelX = pixelX;
        currentMinItem = item;
        currentMaxItem = item;
        currentMinPixelY = pixelY;
        currentMaxPixelY = pixelY;
        currentMissingItem = -1;
        lastMissingItem = -1;
    }

    public double valueToJava2D(double xValue) {
        // Reuses the last pixel when x is within half a pixel of the last converted value: with
        // pixelWidth 2.0, a last x of 10.0 and a new x of 10.8 differ by 0.8 < 1.0, so last2D is
        // returned. A hit does not move last2DXValue.
        if (Math.abs(last2DXValue - xValue) < pixelWidth / 2) {
            return last2D;
        }
        last2DXValue = xValue;
        last2D = domainAxis.valueToJava2D(xValue, dataArea, domainAxisEdge);
        return last2D;
    }

    private int getItemCount(XYDataset dataset, int series) {
        if (lastItemCountDataset == dataset && lastItemCountSeries == series) {
            return lastItemCount;
        }
        lastItemCountDataset = dataset;
        lastItemCountSeries = series;
        lastItemCount = dataset.getItemCount(series);
        return lastItemCount;
    }

    private void flushPoint(Graphics2D g2, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, CrosshairState crosshairState, int pass, XYItemRenderer overrulingRenderer, XYItemRendererState overrulingState) {
        // The extremes are drawn in item order whichever of them is smaller on screen.
        int minIndex = Math.min(currentMinItem, currentMaxItem);
        int maxIndex = Math.max(currentMinItem, currentMaxItem);

        if (minIndex != -1) {
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, minIndex, crosshairState, pass);
        }

        // Items are handed to the renderer in the order minimum, inner missing item, maximum,
        // trailing missing item, with each missing item passed only when it comes after the item
        // before it, so the gaps reach the renderer.
        if (currentMissingItem != -1 && currentMissingItem > minIndex) {
            //There was a gap between the start of this bar and its predecessor
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, currentMissingItem, crosshairState, pass);
        }

        if (maxIndex != -1 && maxIndex != minIndex) {
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, maxIndex, crosshairState, pass);
        }

        if (lastMissingItem != -1 && lastMissingItem > maxIndex) {
            //There was a gap after the last drawn item
            overrulingRenderer.drawItem(g2, overrulingState, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, lastMissingItem, crosshairState, pass);
        }
    }

    public void drawDomainMarker(Graphics2D g2, XYPlot plot, ValueAxis domainAxis, Marker marker, Rectangle2D dataArea) {
        if(marker instanceof ValueMarkerPlus) {
            drawDomainMarkerPlus(g2, plot, domainAxis, marker, dataArea);
        } else {
            super.drawDomainMarker(g2, plot, domainAxis, marker, dataArea);
        }
    }

    public void drawRangeMarker(Graphics2D g2, XYPlot plot, ValueAxis rangeAxis, Marker marker, Rectangle2D dataArea) {
 		if (marker instanceof ValueMarkerPlus) {
 			final ValueMarkerPlus markerPlus = (ValueMarkerPlus) marker;
 			if (markerPlus.scaleLabelLeftInset()){
 				adjustMarkerLabelLeftInset(g2, plot, rangeAxis, markerPlus, dataArea);
 			}
 		}
 		// The superclass draws the marker after the label offset has been adjusted.
 		super.drawRangeMarker(g2, plot, rangeAxis, marker, dataArea);
 	}

    public void setDisplayFlagBar(final boolean displayFlagBar) {
        this.flagBar = displayFlagBar;
    }

    public void setOverrulingRenderer(int series, XYItemRenderer overrulingRenderer) {
        overrulingRenderers[series] = overrulingRenderer;
    }

    /**
     * Overruling renderers receive the plot too, since they draw into it through drawItem.
     */
    public void setPlot(XYPlot plot) {
        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) {
                renderer.setPlot(plot);
            }
        }
        super.setPlot(plot);
    }

    public LegendItem getLegendItem(int datasetIndex, int series) {
        XYItemRenderer overrulingRenderer = getOverrulingRenderer(series);
        if (overrulingRenderer == null) {
            return super.getLegendItem(datasetIndex, series);
        }
        return overrulingRenderer.getLegendItem(datasetIndex, series);
    }

    /**
     * Returns the largest pass count of the superclass, any overruling renderer and the flag bar;
     * drawItem then skips passes each renderer does not use.
     */
    public int getPassCount() {
        int res = super.getPassCount();
        for (int i = 0; i < overrulingRenderers.length; i++) {
            XYItemRenderer renderer = overrulingRenderers[i];
            if (renderer != null) {
                int c = renderer.getPassCount();
                if (c > res) {
                    res = c;
                }
            }
        }
        if (flagBar) {
	        int c = flagBarRenderer.getPassCount();
	        if (c > res) {
	          res = c;
	        }
	    }
        return res;
    }

    public XYItemRenderer getOverrulingRenderer(int series) {
        if (series < overrulingRenderers.length) {
            return overrulingRenderers[series];
        } else {
            // Example: with maxSeriesCount 3, series 5 is drawn by the renderer in slot 2.
            return overrulingRenderers[overrulingRenderers.length - 1];
        }
    }

    private XYItemRendererState getOverrulingState(int series) {
        if (series < overrulingStates.length) {
            return overrulingStates[series];
        } else {
            return overrulingStates[overrulingStates.length - 1];
        }
    }

	public Shape getSeriesShape(int series) {
		XYItemRenderer renderer = getOverrulingRenderer(series);
        if (renderer == null) {
            return super.getSeriesShape(series);
        }
        return renderer.getSeriesShape(series);
	}

	/**
     * Draws a domain marker
     */
    @SuppressWarnings("deprecation")
    public static void drawDomainMarkerPlus(Graphics2D g2, XYPlot plot, ValueAxis domainAxis, Marker marker, Rectangle2D dataArea) {
        final ValueMarkerPlus vm = (ValueMarkerPlus) marker;
        double value = vm.getValue();
        Range range = domainAxis.getRange();
        // Markers outside the current domain range draw neither line nor label.
        if (!range.contains(value)) {
            return;
        }
        double x = domainAxis.valueToJava2D(vm.getValue(), dataArea, plot.getDomainAxisEdge());
        // The line spans the full height of the data area at the marker's x pixel.
        Line2D line = new Line2D.Double(x, dataArea.getMinY(), x, dataArea.getMaxY());
        Paint paint = vm.getOutlinePaint();
        Stroke stroke = vm.getOutlineStroke();
        g2.setPaint(paint != null ? paint : Plot.DEFAULT_OUTLINE_PAINT);
        g2.setStroke(stroke != null ? stroke : Plot.DEFAULT_OUTLINE_STROKE);
        g2.draw(line);

        String label = vm.getLabel();
        Font font = vm.getLabelFont();
        if (label != null) {
            g2.setFont(font);
            
            FontRenderContext frc = g2.getFontRenderContext();

            LineMetrics metrics = font.getLineMetrics(label, frc);

            // Places the label just left of the line, offset by the font's descent and leading.
            double xx = x - metrics.getDescent() - metrics.getLeading();
            Rectangle2D stringBounds = font.getStringBounds(label, frc);
            // getMinY of the string bounds is negative, so subtracting it adds the ascent; after a
            // rotation about (xx, yy), the text then ends about 5 pixels below the top of the data
            // area.
            double yy = dataArea.getMinY() + stringBounds.getWidth() - stringBounds.getMinY() + 5.0;

            // The saved transform is restored so the rotation does not carry over into later
            // drawing on g2.
            AffineTransform savedTransform = g2.getTransform();
            if (vm.getLabelOrientation() == ValueMarkerPlus.LabelOrientation.VERTICAL) {
                g2.rotate(-Math.PI / 2.0, xx, yy);
            }
            g2.drawString(label, (int) xx, (int) yy);
            g2.setTransform(savedTransform);
        }
    }

    /**
     * The base marker leaves its own offset alone and seeds the next inset at the default left
     * inset minus its label width minus 10. A later marker whose pixel lies less than one font
     * height from the previous marker's pixel takes that inset, and the next inset moves down by
     * its own label width plus 10. Otherwise the marker keeps the default inset and the seed
     * restarts. Example: default 200 with a 40-pixel label seeds 150; a marker 10 pixels away
     * under a 14-pixel font gets 150.
     */
    private void adjustMarkerLabelLeftInset(Graphics2D g2, XYPlot plot, ValueAxis rangeAxis,
        final ValueMarkerPlus markerPlus, Rectangle2D dataArea) {
    	FontMetrics fontMetr = g2.getFontMetrics(markerPlus.getLabelFont());
    	RectangleInsets defaultInsets = markerPlus.getDefaultLabelOffset();
    	
    	//is this the base line for inset scaling?
    	if (markerPlus.isBaseForLeftInsetScale()) {
    		//yes
    		nextMarkerLabelLeftInset = defaultInsets.getLeft() - fontMetr.stringWidth(markerPlus.getLabel()) - 10;
    	} else {
    		//no, we need to determine if the default, or the scaled left inset need to be used
    		double left = defaultInsets.getLeft();
    		RectangleEdge edge = plot.getRangeAxisEdge();	
	    	double lastPixel = rangeAxis.valueToJava2D(lastMarkerValue, dataArea, edge);
	    	double markerPixel = rangeAxis.valueToJava2D(markerPlus.getValue(), dataArea, edge);

    		if (lastPixel - markerPixel < fontMetr.getHeight()) {
    			left = nextMarkerLabelLeftInset;
    			nextMarkerLabelLeftInset = nextMarkerLabelLeftInset - fontMetr.stringWidth(markerPlus.getLabel()) - 10;
    		} else {
    			nextMarkerLabelLeftInset = defaultInsets.getLeft() - fontMetr.stringWidth(markerPlus.getLabel()) - 10;
    		}
   			// The new offset is stored on the marker itself, so it remains set after this paint.
   			markerPlus.setLabelOffset(new RectangleInsets(defaultInsets.getTop(), left, defaultInsets.getBottom(), defaultInsets.getRight()));    			
    	}
		lastMarkerValue = markerPlus.getValue();
    }
}
