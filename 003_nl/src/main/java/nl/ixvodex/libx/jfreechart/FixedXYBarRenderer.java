/*
 * Draws interval bars snapped to whole pixels and registers a hit-test entity for each bar.
 * drawItem reads the x interval and either the y interval or the base-to-value span, and skips any
 * item with a NaN. It then asks calculateBar for a rectangle, which is written into four instance
 * fields. calculateBar forces bars shorter than one pixel to a 2-pixel stub at zero, applies the
 * margin, and clips the result near the data area. Statistic series from TimeSeriesXYIntervalModel
 * are drawn as an outline only.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesXYIntervalModel;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.swing.SwingUtils;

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

public class FixedXYBarRenderer extends XYBarRenderer {
    /**
     * Rectangle of the item being drawn, overwritten for each item by calculateBar and then read
     * by drawItem for the fill, the outline and the entity.
     */
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state,
                         Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
                         ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset,
                         int series, int item, CrosshairState crosshairState, int pass) {

        // The dataset must be an IntervalXYDataset.
        IntervalXYDataset intervalXYData = (IntervalXYDataset) dataset;

        double xValue0 = intervalXYData.getStartXValue(series, item);
        if (Double.isNaN(xValue0)) return;
        double xValue1 = intervalXYData.getEndXValue(series, item);
        if (Double.isNaN(xValue1)) return;
        
        double yValue0;
        double yValue1;
        // With y intervals the bar spans start y to end y; otherwise it spans from getBase() to
        // the item value.
        if (getUseYInterval()) {
            yValue0 = intervalXYData.getStartYValue(series, item);
            yValue1 = intervalXYData.getEndYValue(series, item);
        } else {
            yValue0 = getBase();
            yValue1 = intervalXYData.getYValue(series, item);
        }
        if (Double.isNaN(yValue0)) return;
        if (Double.isNaN(yValue1)) return;
        
        boolean accumulative = false;        
        boolean isStatisticBar = false;
        // Other dataset types leave both flags false, giving a filled bar with normal centring of
        // the margin.
        if (intervalXYData instanceof TimeSeriesXYIntervalModel) {
        	isStatisticBar = ((TimeSeriesXYIntervalModel) intervalXYData).getIsStatisticBar(series);
        	accumulative = ((TimeSeriesXYIntervalModel) intervalXYData).isAccumulativeSeries(series);
        } 
       
        calculateBar(dataArea, plot, domainAxis, rangeAxis, yValue0, yValue1, xValue0, xValue1, accumulative);

        g2.setPaint(getItemPaint(series, item));
        if (!isStatisticBar) // don't fill if you want a bare line box
        	g2.fillRect(x, y, width, height);

        // draw the outline...
        if (isDrawBarOutline() && ((width > 3 && height > 3) || isStatisticBar)) {
            Paint outlinePaint = getItemOutlinePaint(series, item);
            Stroke outlineStroke = getItemOutlineStroke(series, item);
            
            // keep line color but use default stroke for statistic bars
            if (isStatisticBar && (outlineStroke == SeriesShapes.STROKE_BAR)) 
            	outlineStroke = SwingUtils.DEFAULT_STROKE;
            
            if ((outlineStroke != null) && (outlinePaint != null)) {
                g2.setStroke(outlineStroke);
                g2.setPaint(outlinePaint);
                g2.drawRect(x, y, width, height);
            }
        }

        // add an item entity, if this information is being collected
        EntityCollection entities = info!= null ? info.getOwner().getEntityCollection() : null;
        if (entities != null) {
            String tip = null;
            XYToolTipGenerator tipG = getToolTipGenerator(series, item);
            if (tipG != null) tip = tipG.generateToolTip(dataset, series, item);
            String url = null;
            if (getURLGenerator() != null) url = getURLGenerator().generateURL(dataset, series, item);
            Rectangle2D.Double bar = new Rectangle2D.Double(x, y, width, height);
            XYItemEntity entity = new XYItemEntity(bar, dataset, series, item, tip, url);
            entities.add(entity);
        }
    }

    /**
     * The domain start is floored and the end is ceiled so the bar covers every pixel the interval
     * touches. The width is kept at 1 pixel or more.
     */
    private void calculateBar(Rectangle2D dataArea, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, double yValue0, double yValue1, double xValue1, double xValue2, boolean accumulative) {
        RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
        RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
        double yy0 = rangeAxis.valueToJava2D(yValue0, dataArea, yAxisLocation);
        double yy1 = rangeAxis.valueToJava2D(yValue1, dataArea, yAxisLocation);
        
		// The range ends are floored only on a non-inverted axis.
		if (!rangeAxis.isInverted()){
			yy0 = MathUtils.floor(yy0);
			yy1 = MathUtils.floor(yy1);			
		}
		
		double xx0 = MathUtils.floor(domainAxis.valueToJava2D(xValue1, dataArea, xAxisLocation));
		double xx1 = MathUtils.ceil(domainAxis.valueToJava2D(xValue2, dataArea, xAxisLocation));		
		
        double barW1 = Math.max(1.0, Math.abs(xx1 - xx0));
        double barLength = Math.abs(yy1 - yy0);
        
        // Example: a zero-length bar with the range upper bound at 10 gets barLength 1, so yy1 =
        // yy0 - 2 and the bar rises 2 pixels from the zero line. If the upper bound is 0 or less,
        // the bar hangs downward instead.
        if(barLength < 1){
            if(barLength == 0){
                boolean positive = plot.getRangeAxis().getRange().getUpperBound() > 0;
                barLength = 1;
                if(!positive)
                    barLength = -1;
            } else{
                boolean positive = yValue1 > 0;
                barLength = ((double) 1) * ((!positive) ? -1D : 1D);
            }
            
            // An inverted axis flips the direction of the stub.
            if(rangeAxis.isInverted())
                barLength *= -1;
            
            // The stub is anchored at the rounded pixel of value 0, not at the item's own value.
            yy0 = MathUtils.round(rangeAxis.valueToJava2D(0.0D, dataArea, yAxisLocation) + 0.5);
            yy1 = yy0 - barLength * 2;
            barLength = 2;
        }        
        // Example: width 20 with margin 0.2 gives cut 4 and width 16. The start moves by 2 to
        // centre the bar, or by 4 for accumulative series, which keeps the bar against the
        // interval end.
        if (getMargin() > 0.0) {
            double cut = barW1 * getMargin();
            barW1 = barW1 - cut;
            if (accumulative)
                xx0 = xx0 + cut;
            else
                xx0 = xx0 + cut / 2;
        }

        // In horizontal plots the range runs along x, so bar length becomes width and bar
        // thickness becomes height.
        if (plot.getOrientation() == PlotOrientation.HORIZONTAL) {        	
        	x = MathUtils.floor(Math.min(yy0, yy1));
			y = MathUtils.ceil(xx1);
			width = MathUtils.ceil(barLength);
			height = MathUtils.ceil(barW1);          
        } else {        	
        	x = MathUtils.floor(xx0);
			y = MathUtils.ceil(Math.min(yy0, yy1));
			width = MathUtils.ceil(barW1);
			height = MathUtils.ceil(barLength);           
        }   
        
		// Clipping runs last, so huge zoomed coordinates never reach fillRect or drawRect.
		trimToDataArea(dataArea);        
    }
    

    // fixes the bar dimensions in case of zooming to prevent Graphics2D overflow errors
	private void trimToDataArea(Rectangle2D dataArea) {
		// Example: x=-5000 and width 6000 in a data area from 0 to 800 becomes x=-10 and width
		// 820. Width and height never go below 0.
		int x1 = x + width;
		int y1 = y + height;
		// clip to the data area extended by a margin of ten pixels on each side
		x = Math.max(x, (int)dataArea.getMinX() - 10);  
		y = Math.max(y, (int)dataArea.getMinY() - 10);
		x1 = Math.min(x1, (int)dataArea.getMaxX() + 10);
		y1 = Math.min(y1, (int)dataArea.getMaxY() + 10);
		width = Math.max(0, x1 - x);
		height = Math.max(0, y1 - y);
	}
}
