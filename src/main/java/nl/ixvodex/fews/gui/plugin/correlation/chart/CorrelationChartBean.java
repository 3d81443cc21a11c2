/*
 * Shows a regression equation (series 0) and a scatterplot (series 1) from a CorrelationChartModel
 * in a JFreeChart XY plot inside this panel, with axis captions built from travel-time location
 * names. addListener must be called before init, because color selection, axis and threshold setup
 * and renderer styling all query the listener. init checks its arguments, picks colors and builds
 * the chart. rebuild builds it again from the stored equation, correlation and travel times,
 * replacing the previous chart panel. getCurrentX and getCurrentY turn a mouse position into axis
 * values, using the axes kept from the last build.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocations;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationSet;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class CorrelationChartBean extends JPanel
{
    /**
     * When the default locale's language is zh, a plain SansSerif font at the default size is
     * used; other locales use SwingUtils.DEFAULT_FONT directly.
     */
    private final static Font DEFAULT_FONT = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? new Font("SansSerif", Font.PLAIN, SwingUtils.DEFAULT_FONT.getSize()) : SwingUtils.DEFAULT_FONT;

    /**
     * Null until the first build; getCurrentX and getCurrentY return 0.0 while it is null, and
     * saveChartAs needs it set.
     */
    private ChartPanel chartPanel = null;
    /**
     * EQUATION and SCATTERPLOT are the keys of the colors map.
     */
    private final String EQUATION            = "equation";
    private final String SCATTERPLOT         = "scatterplot";

	/**
	 * Reset in every createColors, so each init draws its two colors from a fresh pool.
	 */
	private final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
    private Map colors;

    private RegressionEquation equation;
    private CorrelationSet correlation;
    private CorrelationChartModel chartModel;
    private CorrelationChartBeanListener listener;
    private MouseMotionListener mouseMotionListener;
    private NumberAxis xaxis;
    private NumberAxis yaxis;
    private TravelTimes travelTimes;

    public CorrelationChartBean()
    {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);
    }

    public void init(CorrelationSet correlation, RegressionEquation equation, TravelTimes travelTimes)
    {
    	if(equation == null)
    		throw new NullPointerException("Argument 'equation' missing");
    	if(correlation == null)
    		throw new NullPointerException("Argument 'correlation' missing");
    	if(travelTimes == null)
    		throw new NullPointerException("Argument 'travelTimes' missing");
    	
    	// Each call replaces the stored inputs, the model and the whole chart.
    	this.equation = equation;
    	this.correlation = correlation;
    	this.travelTimes = travelTimes;
    	this.chartModel = new CorrelationChartModel(this.equation);

    	createColors();
    	createPlot();
    }

    private void createColors()
    {
    	this.colors = new HashMap(2);
    	this.uniqueColorReleaser.reset();

    	Color preferedColor;
    	Color color;
    	
    	// The equation color is taken before the scatterplot color. A preferred color is passed to
    	// the releaser; without one, the releaser chooses.
    	preferedColor = this.listener.getPreferredEquationColor();
    	if(preferedColor == null)
    		color = this.uniqueColorReleaser.getUniqueColor();
    	else
    		color = this.uniqueColorReleaser.getUniqueColor(preferedColor);
    	this.colors.put(EQUATION, color);
    
    	preferedColor = this.listener.getPreferredScatterplotColor();
    	if(preferedColor == null)
    		color = this.uniqueColorReleaser.getUniqueColor();
    	else
    		color = this.uniqueColorReleaser.getUniqueColor(preferedColor);
    	this.colors.put(SCATTERPLOT, color);
   }

    private Color getColor(Object key)
    {
		return (Color)this.colors.get(key);
    }
    
    private void createPlot()
    {
        XYPlot plot = this.createXYPlot();

        // Removing the old panel leaves a single chart panel as a child after repeated builds.
        if(chartPanel != null)
        	this.remove(chartPanel);

        // The chart has no title, uses an 18-point bold font and shows a legend.
        JFreeChart chart = new JFreeChart(/*TITLE*/null, DEFAULT_FONT.deriveFont(Font.BOLD, 18), plot, true);
        chart.setAntiAlias(false);
        this.chartPanel = new ChartPanel(chart);
        chartPanel.setBackground(Color.white);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
        chartPanel.setVerticalAxisTrace(true);
        chartPanel.setHorizontalAxisTrace(true);
        // The motion listener is attached only when a chart panel is created, so registering it
        // later takes effect at the next init or rebuild.
        if (this.mouseMotionListener != null)
        	chartPanel.addMouseMotionListener(this.mouseMotionListener );

        chart.setBackgroundPaint(java.awt.Color.white);

        this.add(chartPanel);
    }

	public void addListener(CorrelationChartBeanListener listener)
	{
		this.listener = listener;
	}

	public void addMouseMosionListener(MouseMotionListener mouseMotionListener)
	{
		this.mouseMotionListener = mouseMotionListener;
	}

    private XYPlot createXYPlot()
    {
        yaxis = new NumberAxis();
        xaxis = new NumberAxis();

        xaxis.setAutoRangeIncludesZero(false);
        xaxis.setAutoRange(true);
        xaxis.setLabelFont(DEFAULT_FONT.deriveFont(10f));

        // The x range is widened to whole numbers and then fixed by turning auto-range off; for
        // example, an equation x span from 2.3 to 7.8 gives an axis from 2 to 8.
        xaxis.setRange(Math.floor(this.equation.getMinX()), Math.ceil(this.equation.getMaxX()));
        xaxis.setAutoRange(false);
        
        String[] locationIds = this.correlation.getUpstreamLocations();
		TravelTimeLocations supportLocations = this.travelTimes.getLocations(locationIds);
        StringBuffer locations = new StringBuffer(CorrelationDialog.getLanguage().getString("CorrelationChartBean.0"));
        
        // only makes sense if parameter id is one for all upstream parameters
        for(int i = 0; i < supportLocations.size(); i++) {
        	locations.append(supportLocations.get(i).getName());
        	// A comma follows each name until i reaches locationIds.length-1; for example, three
        	// ids give A,B,C.
        	if(i < locationIds.length-1) locations.append(',');
        }

        String unit;
        String xCaption;
        
        // The caption unit is the parameter id of the first upstream location. Any exception, such
        // as an empty id array, falls back to the fixed caption Y-yaxis.
        try{
			unit = this.correlation.getUpstreamLocationParameterId(locationIds[0]);
        	xCaption = locations + "(" + unit + ")";
        }catch(Exception e){
        	xCaption = "Y-yaxis";
        }
        
        xaxis.setLabel(xCaption);

        yaxis.setLabelFont(DEFAULT_FONT.deriveFont(10f));

        double min = this.equation.getMinY();
        double max = this.equation.getMaxY();
        
        // The y range is rounded outward to whole numbers in the same way as x, and then fixed.
        yaxis.setRange(Math.floor(min), Math.ceil(max));
        yaxis.setAutoRange(false);
        
        unit = this.correlation.getDownstreamParameterId();
        String locationId = this.correlation.getDownstreamLocationId();
        TravelTimeLocation location = this.travelTimes.getLocation(locationId);
        // The y caption joins a localized prefix, the downstream location name and the downstream
        // parameter id.
        String yCaption = CorrelationDialog.getLanguage().getString("CorrelationChartBean.1") + location.getName() + "(" + unit + ")";
        yaxis.setLabel(yCaption);

        XYItemRenderer renderer = this.getRenderer();

        XYPlot plot = new XYPlot(this.chartModel, xaxis, yaxis, renderer);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        ThresholdValueSet set = this.listener.getSeriesThresholds();
        if(set != null)
        {
        	// The datum is 0 here, so threshold values are only unit-converted, not shifted.
        	double datum = 0;

            // Null means the listener's threshold style cannot be drawn, and then no markers are
            // added.
            ValueMarker[] thresholdMarkers = this.createThresholdMarkers(set, datum);
            // no markers when the threshold style is not drawable
            if(thresholdMarkers != null)
            	for(ValueMarker thresholdMarker : thresholdMarkers)
            		plot.addRangeMarker(0, thresholdMarker, Layer.FOREGROUND );
        }

        // The crosshairs follow the mouse instead of snapping to data points.
        plot.setDomainCrosshairVisible( true );
        plot.setDomainCrosshairLockedOnData( false );
        plot.setRangeCrosshairVisible( true );
        plot.setRangeCrosshairLockedOnData( false );

        return plot;
    }

    private ValueMarker[] createThresholdMarkers(ThresholdValueSet set, double datum)
    {
    	List res = new ArrayList();

		double labelLeftInset;
    	
    	// Before the panel has a width, labels are inset 120 pixels. After that the inset is a
    	// thirtieth of the width, at least 20: 900 pixels gives 30, and 450 gives 15, raised to
    	// 20.
    	if(this.getWidth() < 1)
    	{
    		labelLeftInset = 120;
    	}
    	else
    	{
    		labelLeftInset = Math.max(this.getWidth()/30, 20);
    	}

        Paint paint = this.listener.getDomainMarkerColor("threshold");
        
        // A null marker color, a bar stroke or a no-line stroke returns null, so no thresholds are
        // drawn.
        if(paint == null)
        	return null;
		
		Stroke stroke = SeriesShapes.getStroke(this.listener.getDomainMarkerLineStyle("threshold"));
		if(stroke == SeriesShapes.STROKE_BAR)
			return null;
		if(stroke == SeriesShapes.STROKE_NONE)
			return null;
		
    	int n = set.getLevelThresholdValuesCount();
        for(int i = 0; i < n; i++)
        {
        	LevelThresholdValue levelThreshold = set.getLevelThresholdValue(i);
			String thresholdLabel = levelThreshold.getLabel();
			// The label falls back from the threshold value's own label to the threshold name,
			// then to toString; a value whose label is still blank is skipped.
			if(thresholdLabel == null)
				thresholdLabel = levelThreshold.getLevelThreshold().getName();
			if(thresholdLabel.trim().equalsIgnoreCase(""))
				thresholdLabel = levelThreshold.toString();

			if(thresholdLabel.trim().equalsIgnoreCase(""))
				continue;
				
			float value = levelThreshold.getValue();
			// The display unit conversion of the first time series set's parameter group is
			// applied to every threshold value.
			UnitConversion displayUnitConversion = set.getTimeSeriesSets().get( 0 ).getParameter().getGroup().getDisplayUnitConversion();
			if( displayUnitConversion != null )
				value = displayUnitConversion.convert(value);
			
			value += (float)datum;
			
			ValueMarker marker;
            // The same paint and stroke serve as the marker's line and outline, with full alpha.
            marker = new ValueMarker(value, paint, stroke, paint, stroke, 1);
			marker.setLabel(thresholdLabel);
			marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			marker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
			marker.setLabelOffset(new RectangleInsets(5, labelLeftInset, 0, 0));
			res.add(marker);
        }

        // Returns an empty array, not null, when every label was blank.
        return (ValueMarker[])res.toArray(new ValueMarker[res.size()]);
    }

    private XYItemRenderer getRenderer()
    {
        // Create an Overrulable plot renderer
        // -----------------------------------
        OverrulableStandardXYRenderer res = new OverrulableStandardXYRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, StandardXYItemRenderer.LINES);

        StandardXYItemRenderer lineAndShapeRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, null);
        lineAndShapeRenderer.setShapesFilled(false);

        StandardXYItemRenderer lineOnlyRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, null);
        StandardXYItemRenderer shapeOnlyRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, null);
        shapeOnlyRenderer.setShapesFilled(false);
        XYBarRenderer barRenderer = new XYBarRenderer(0.1);

		Shape equationShape = this.listener.getEquationShape();
		Stroke equationStroke = SeriesShapes.getStroke(this.listener.getEquationLineStyle() );
		Color equationColor = this.getColor(EQUATION);

		res.setSeriesShape(0, equationShape);
		res.setSeriesStroke(0, equationStroke);
		res.setSeriesPaint(0, equationColor);
		
		// A bar line style takes precedence and draws the equation as bars. Otherwise, no shape
		// gives a plain line, and any other shape gives a line with unfilled shapes.
		if(equationStroke == SeriesShapes.STROKE_BAR)
		{
			res.setOverrulingRenderer(0, barRenderer);
			barRenderer.setSeriesPaint(0, equationColor);
		}
		else if( equationShape == SeriesShapes.SHAPE_NONE )
		{
			res.setOverrulingRenderer(0, lineOnlyRenderer);
			lineOnlyRenderer.setSeriesPaint(0, equationColor);
			lineOnlyRenderer.setSeriesStroke(0, equationStroke);
		}
		else
		{
			res.setOverrulingRenderer(0, lineAndShapeRenderer );
			lineAndShapeRenderer.setSeriesShape(0,  equationShape);
			lineAndShapeRenderer.setSeriesStroke(0, equationStroke);
			lineAndShapeRenderer.setSeriesPaint(0, equationColor);
		}

		Shape scatterShape = this.listener.getScatterplotShape();
		Color scatterColor = this.getColor(SCATTERPLOT);

		res.setSeriesShape(1, scatterShape);
		res.setSeriesPaint(1, scatterColor);

		// The lineOnlyRenderer may serve both series, so its settings are kept per series index. A
		// scatterplot with no shape is drawn as a line; otherwise it gets unfilled shapes with no
		// stroke and correlation tooltips.
		if( scatterShape == SeriesShapes.SHAPE_NONE )
		{
			res.setOverrulingRenderer(1, lineOnlyRenderer);
			lineOnlyRenderer.setSeriesShape(1, SeriesShapes.SHAPE_NONE);
			lineOnlyRenderer.setSeriesPaint(1, scatterColor);
		}
		else
		{
			res.setOverrulingRenderer(1, shapeOnlyRenderer);
			shapeOnlyRenderer.setSeriesStroke(1, SeriesShapes.STROKE_NONE);
			shapeOnlyRenderer.setSeriesShape(1,  scatterShape);
			shapeOnlyRenderer.setSeriesPaint(1, scatterColor);
			shapeOnlyRenderer.setToolTipGenerator(new CorrelationToolTipGenerator());
		}

		res.setItemLabelsVisible(false);

        return res;
    }

    public void rebuild()
    {
    	this.createPlot();
    	// updateUI refreshes the new panel after it has replaced the old one.
    	this.chartPanel.updateUI();
    }

    public void saveChartAs(File file, int width, int height) throws IOException
    {
        // The PNG uses the given width and height, not the on-screen size.
        ChartUtilities.saveChartAsPNG( file, this.chartPanel.getChart(), width, height);
    }

    public double getCurrentX(MouseEvent e)
    {
    	if(this.chartPanel != null)
        {
        	double x = e.getX();
        	Rectangle2D scaledDataArea = this.chartPanel.getScreenDataArea();
        	double minX = scaledDataArea.getMinX();
        	double maxX = scaledDataArea.getMaxX();
        	double width = scaledDataArea.getWidth();
        	
        	// Positions outside the data area give NaN.
        	if((x < minX) || (x > maxX))
        		return Double.NaN;
        	
        	double dx = x-minX;
        	// This is a linear interpolation. With a data area from x 100 to 500 and an axis from
        	// 0 to 10, a mouse x of 200 gives 100/400 = 0.25, so 2.5.
        	double perc = dx/width;
        	
        	Range range = this.xaxis.getRange();
        	return range.getLowerBound() + range.getLength()*perc;
        }
        return 0.0;
    }

    public double getCurrentY(MouseEvent e)
    {
    	if(this.chartPanel != null)
        {
        	double y = e.getY();
        	Rectangle2D scaledDataArea = this.chartPanel.getScreenDataArea();
        	double minY = scaledDataArea.getMinY();
        	double maxY = scaledDataArea.getMaxY();
        	double height = scaledDataArea.getHeight();
        	
        	if((y < minY) || (y > maxY))
        		return Double.NaN;
        	
        	// Screen y grows downward, so the distance is measured from the bottom. With a data
        	// area from y 50 to 450 and an axis from 0 to 100, a mouse y of 350 gives 100/400 =
        	// 0.25, so 25.
        	double dy = maxY-y;
        	double perc = dy/height;
        	
        	Range range = this.yaxis.getRange();
        	return range.getLowerBound() + range.getLength()*perc;
        }
        return 0.0;
    }
    
}
