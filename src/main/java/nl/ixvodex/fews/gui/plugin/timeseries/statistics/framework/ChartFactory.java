/*
 * Builds Swing chart components for statistics with JFreeChart: scatter plots, box-and-whisker
 * charts, XY line charts and histograms, plus an empty placeholder chart. The scatter,
 * box-and-whisker, line and histogram methods each set up axes and renderers, colour each series
 * by looking up its series key in the supplied map, and wrap the plot in an anonymous JFreeChart
 * subclass that sets text rendering hints before every draw. Each then strips the legend border
 * and hands the chart to createChartPanel, which applies the panel settings they share. Scatter
 * plots are reached only through ScatterPlotBuilder: its constructor takes the required values,
 * chained setters add options, and build() forwards them to the private createScatterPlot.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JComponent;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;
import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.util.Point2DSeries;
import nl.ixvodex.fews.util.display.ColoredBackgroundArea;
import nl.ixvodex.fews.util.display.DisplayAxisRanges;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.BoxAndWhiskerRendererPlus;
import nl.ixvodex.libx.jfreechart.CategoryAxisPlus;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ColoredLegend;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.XYLineAndShapeRendererPlus;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.labels.CategorySeriesLabelGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.CombinedDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

/**
 * Holds only static methods and the nested builder; the private constructor below stops instances
 * being made.
 */
public class ChartFactory {
	
	// types tucked into the factory
	public static class ScatterPlotBuilder {
		
		/**
		 * The fields from title down to colors are fixed by the constructor; build() passes them
		 * unchanged to createScatterPlot.
		 */
		private final String title;
	
		private final String xAxisLabel;
	
		private final String yAxisLabel;
	
		/**
		 * When this is null, createScatterPlot ignores every other option and returns a panel
		 * around createDummyChart.
		 */
		private final IntervalXYDataset dataSet;
	
		private final XYToolTipGenerator xyToolTipGenerator;
	
		/**
		 * Looked up by series key, not by series index, when createRenderer sets each series
		 * paint.
		 */
		private final Map<Comparable, Color> colors;
	
		/**
		 * When set, this axis object is used as the x axis in place of a new one labelled with
		 * xAxisLabel, and createScatterPlot turns off its auto-range-includes-zero flag.
		 */
		private NumberAxis customNumberAxis = null;
	
		private Marker[] rangeMarkers = null;
	
		private Marker[] domainMarkers = null;
	
		/**
		 * When set, createRenderer is skipped, so this factory applies neither the colors map nor
		 * the tooltip generator to the scatter series.
		 */
		private OverrulableStandardXYRenderer overrulableStandardXYRenderer = null;
	
		/**
		 * When non-null, createScatterPlot draws it as a second dataset with a black line, and
		 * renderer 0 is replaced by one that carries the background polygon annotations.
		 */
		private XYSeries interactionLine = null;
	
		/**
		 * When non-null, this decides the axis ranges even if it holds neither range, and the
		 * single-point padding in createScatterPlot is then skipped.
		 */
		private DisplayAxisRanges chartAxisRanges = null;
	
		private XYSeriesLabelGenerator xySeriesLabelGenerator = null;
	
		private MarkerVisibilityEnumStringType markerVisibility = null;
	
		private MatchTimeSeriesPairBy matchTimeSeriesPairBy = null; 
	
		/**
		 * Read only when interactionLine is set; element i becomes polygon annotation i, and its
		 * label becomes that polygon's tooltip.
		 */
		private ColoredBackgroundArea[] coloredBackgroundArea = null;
	
		private String referencePointLabel = null;
	
	
		public ScatterPlotBuilder(
				String title,
				String xAxisLabel,
				String yAxisLabel,
				IntervalXYDataset originalXYDataSet,
				XYToolTipGenerator xyToolTipGenerator,
				Map<Comparable, Color> colors) {
			super();
			this.title = title;
			this.xAxisLabel = xAxisLabel;
			this.yAxisLabel = yAxisLabel;
			this.dataSet = originalXYDataSet;
			this.xyToolTipGenerator = xyToolTipGenerator;
			this.colors = colors;
		}
	
		/**
		 * Each setter replaces any earlier value and returns this builder so calls can be chained
		 * before build().
		 */
		public ScatterPlotBuilder customNumberAxis(NumberAxis customNumberAxis) {
			this.customNumberAxis = customNumberAxis;
			return this;
		}
	
		public ScatterPlotBuilder rangeMarkers(Marker[] rangeMarkers) {
			this.rangeMarkers = rangeMarkers;
			return this;
		}
	
		public ScatterPlotBuilder domainMarkers(Marker[] domainMarkers) {
			this.domainMarkers = domainMarkers;
			return this;
		}
	
		public ScatterPlotBuilder overrulableStandardXYRenderer(OverrulableStandardXYRenderer overrulableStandardXYRenderer) {
			this.overrulableStandardXYRenderer = overrulableStandardXYRenderer;
			return this;
		}
	
		public ScatterPlotBuilder interactionLine(XYSeries interactionLine) {
			this.interactionLine = interactionLine;
			return this;
		}
	
		public ScatterPlotBuilder chartAxisRanges(DisplayAxisRanges chartAxisRanges) {
			this.chartAxisRanges = chartAxisRanges;
			return this;
		}
	
		public ScatterPlotBuilder xySeriesLabelGenerator(XYSeriesLabelGenerator xySeriesLabelGenerator) {
			this.xySeriesLabelGenerator = xySeriesLabelGenerator;
			return this;
		}
	
		public ScatterPlotBuilder markerVisibility(MarkerVisibilityEnumStringType markerVisibility) {
			this.markerVisibility = markerVisibility;
			return this;
		}
	
		public ScatterPlotBuilder coloredBackgroundArea(ColoredBackgroundArea[] coloredBackgroundArea) {
			this.coloredBackgroundArea = coloredBackgroundArea;
			return this;
		}
	
		public ScatterPlotBuilder referencePointLabel(String referencePointLabel) {
			this.referencePointLabel = referencePointLabel;
			return this;
		}
	
		/**
		 * Each call creates a new chart and panel, but objects passed to the setters, such as the
		 * axis and markers, are placed into every chart built from them.
		 */
		public JComponent build() {
			return ChartFactory.createScatterPlot(
					title,
					xAxisLabel,
					yAxisLabel,
					dataSet,
					xyToolTipGenerator,
					colors,
					customNumberAxis,
					rangeMarkers,
					domainMarkers,
					overrulableStandardXYRenderer,
					interactionLine,
					chartAxisRanges,
					xySeriesLabelGenerator,
					markerVisibility,
					coloredBackgroundArea
			);
		}
	}
	
	private ChartFactory() {
	}
	
	/**
	 * The only series has no data points, so the histogram is titled "Statistical function" and
	 * has a legend but no bars; the last two flags leave out tooltips and URLs.
	 */
	public static JFreeChart createDummyChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(new XYSeries(""));
		return org.jfree.chart.ChartFactory.createHistogram("Statistical function",
		                                                    null,
		                                                    null,
		                                                    dataset,
				                                            PlotOrientation.VERTICAL,
				                                            true,
				                                            false,
				                                            false);
	}
	
	/**
	 * Changes the given chart as well as wrapping it: anti-aliasing is turned off and its
	 * background is set to the panel colour.
	 */
	public static ChartPanelPlus createChartPanel(JFreeChart chart) {
		ChartPanelPlus chartPanel = new ChartPanelPlus(chart, false, true, true, true, true);
		// JFreeChart scales a chart bitmap once the panel is larger than its maximum draw size; a
		// limit of 10000 pixels keeps the chart drawn at its real size on any normal screen.
		chartPanel.setMaximumDrawWidth(10000);
		chartPanel.setMaximumDrawHeight(10000);
		chartPanel.setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		chartPanel.setRefreshBuffer(true);
		// Mouse zoom is turned off on both axes.
		chartPanel.setHorizontalZoom(false); //TODO: enhance horizontal zoom
		chartPanel.setVerticalZoom(false);
		chart.setAntiAlias(false);
		chart.setBackgroundPaint(PredefinedColor.PANEL_BACKGROUND.getColor());
		return chartPanel;
	}

    public static JComponent createBoxAndWhiskerChart(Dataset dataSet, Map<Comparable, Color> colors, String valueAxisLabel, String categoryAxisLabel, String chartTitle, CategorySeriesLabelGenerator categorySeriesLabelGenerator)
    {
        // The dataset must really be a DefaultBoxAndWhiskerCategoryDataset; any other type makes
        // this cast throw ClassCastException.
        final DefaultBoxAndWhiskerCategoryDataset boxAndWhiskerDataSet = ((DefaultBoxAndWhiskerCategoryDataset) dataSet);
        final CategoryAxis catAxis = new CategoryAxisPlus(categoryAxisLabel);
        // Long category names may wrap onto up to four label lines before they are cut off.
        catAxis.setMaximumCategoryLabelLines(4);
		final NumberAxis numAxis = new NumberAxis(valueAxisLabel);
		// Without this the value axis would stretch down to zero, so boxes for values between 100
		// and 110 would shrink to a thin band.
		numAxis.setAutoRangeIncludesZero(false);

		BoxAndWhiskerRendererPlus bawRend = new BoxAndWhiskerRendererPlus();
		// Boxes are drawn as outlines only, so each box shows just its series outline paint.
		bawRend.setFillBox(false);
        bawRend.setMaxBarWidth(20);
		// Tool tip generator
		bawRend.setBaseToolTipGenerator(new BoxAndWhiskerToolTipGenerator());
		
		// With no generator given, the renderer keeps its default legend labels.
		if (categorySeriesLabelGenerator != null){
			bawRend.setLegendItemLabelGenerator(categorySeriesLabelGenerator);
		}
		
		// Set series colors
		for (int i = 0; i < boxAndWhiskerDataSet.getRowCount(); i++) {
			Comparable key = boxAndWhiskerDataSet.getRowKey(i);
			bawRend.setSeriesPaint(i, colors.get(key));
			bawRend.setSeriesOutlinePaint(i, colors.get(key));
		}
		
		// Plot
		final CategoryPlot plot = new CategoryPlot(boxAndWhiskerDataSet,
													catAxis, 
													numAxis, 
													bawRend);
        // The last argument asks for a legend, which becomes subtitle 0, so the cast to
        // LegendTitle that follows can remove its border.
        final JFreeChart chart = new JFreeChart(chartTitle,
        						  JFreeChart.DEFAULT_TITLE_FONT,
        						  plot,
        						  true) {
            // The text hints are set on each Graphics2D before JFreeChart paints, so they hold on
            // every repaint, not only the first.
            public void draw(Graphics2D g2D, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info) {
                SwingUtils.setDefaultTextRenderingHints(g2D);
                super.draw(g2D, chartArea, anchor, info);
            }
        };
        ((LegendTitle) chart.getSubtitle(0)).setFrame(BlockBorder.NONE);
        return createChartPanel(chart);
    }
	
	/**
	 * The dataset always goes in at plot index 0; an interaction line, when present, goes in at
	 * index 1.
	 */
	private static JComponent createScatterPlot(
		                            String           title,
		                            String           xAxisLabel,
		                            String           yAxisLabel,
		                            IntervalXYDataset xyDataset,
		                            XYToolTipGenerator xyToolTipGenerator,
		                            Map<Comparable, Color> colors,
		                            NumberAxis       customNumberAxis,
			                        Marker[]         rangeMarkers,
			                        Marker[]         domainMarkers,
			                        OverrulableStandardXYRenderer overrulableRenderer,
		                            final XYSeries   interactionLine,
		                            DisplayAxisRanges chartAxisRanges,
		                            XYSeriesLabelGenerator xySeriesLabelGenerator,
		                            MarkerVisibilityEnumStringType markerVisibility,
		                            ColoredBackgroundArea[] coloredBackgroundArea) {
		// Null data gives an empty placeholder chart, so a caller still gets a panel to show.
		if (xyDataset == null) {
			return createChartPanel(createDummyChart());
		}

		final NumberAxis xAxis = customNumberAxis != null ? customNumberAxis : new NumberAxis(xAxisLabel);
		xAxis.setAutoRangeIncludesZero(false);
		final NumberAxis yAxis = new NumberAxis(yAxisLabel);
		yAxis.setAutoRangeIncludesZero(false);

		// With no explicit ranges and exactly one series holding one point, each axis is padded by
		// 1 around that point: a point at x 5, y 20 gives an x range of 4 to 6 and a y range of 19
		// to 21, since auto-ranging a single value would leave the axis with no width.
		if( chartAxisRanges != null ) {
			if( chartAxisRanges.hasXAxisRange() ){
				xAxis.setRange(chartAxisRanges.getXAxisRange());
			}
			if( chartAxisRanges.hasYAxisRange() ){
				yAxis.setRange(chartAxisRanges.getYAxisRange());
			}
		} else if (xyDataset.getSeriesCount() == 1 && xyDataset.getItemCount(0) == 1) {
			final double yValue = xyDataset.getStartYValue(0, 0);
			yAxis.setRange(yValue - 1, yValue + 1);
			
			final double xValue = xyDataset.getStartXValue(0, 0);
			xAxis.setRange(xValue - 1, xValue + 1);
		}
		
		final XYItemRenderer renderer = null;

		// The plot starts with no dataset or renderer; both are set at index 0 below.
		final XYPlot plot = new XYPlot(null, xAxis, yAxis, renderer);
		plot.setDataset(0, xyDataset);

		// Markers are added to the plot's default layer in array order; a null array adds none.
		if( rangeMarkers != null ){
			for( int i = 0; i < rangeMarkers.length; i++ ) {
				plot.addRangeMarker( rangeMarkers[ i ] );
			}
		}

		if( domainMarkers != null ){
			for( int i = 0; i < domainMarkers.length; i++ ) {
				plot.addDomainMarker( domainMarkers[ i ] );
			}
		}
		
		// A renderer from the builder is used as given; otherwise createRenderer builds one from
		// the dataset's series keys and the colors map.
		final OverrulableStandardXYRenderer renderer1;
		if( overrulableRenderer == null ){
			renderer1 = createRenderer( xyDataset, xyToolTipGenerator, colors );
		} else {
			renderer1 = overrulableRenderer;
		}
		
		// Series with no overruling renderer are skipped. With the renderer from createRenderer,
		// every series that is not "regression" shares one renderer, so that object receives the
		// same generator once per such series.
		if (xySeriesLabelGenerator != null){
			for( int i = 0; i < xyDataset.getSeriesCount(); i++ ) {
				if (renderer1.getOverrulingRenderer( i ) != null) {
					renderer1.getOverrulingRenderer( i ).setLegendItemLabelGenerator( xySeriesLabelGenerator );
				}
			}
		}

		plot.setRenderer( 0, renderer1 );

		// Dataset 1 holds the interaction line alone, drawn as lines without shapes, and its only
		// series is painted black.
		if( interactionLine != null ) {
			plot.setDataset(1, new XYSeriesCollection(interactionLine));
			plot.setRenderer(1, new XYLineAndShapeRenderer(true,false));
			plot.getRenderer(1).setSeriesPaint(0, Color.BLACK);
			// This renderer takes over index 0 at the end of this branch, so from then on it draws
			// the scatter data with the same tooltip generator, instead of renderer1.
			final XYLineAndShapeRendererPlus dummyRenderer = new XYLineAndShapeRendererPlus(true, markerVisibility);
			dummyRenderer.setBaseToolTipGenerator(xyToolTipGenerator);
			// The annotation array runs parallel to coloredBackgroundArea, so index i links a
			// polygon to its label; the annotations sit in the background layer, behind the data.
			XYPolygonAnnotation[] polygonAnnotations = getPolygonAnnotations(coloredBackgroundArea);
			for (int i = 0; i < polygonAnnotations.length; i++) {
				final XYPolygonAnnotation xyAnnotation = polygonAnnotations[i];
				xyAnnotation.setToolTipText(coloredBackgroundArea[i].getLabel());
				dummyRenderer.addAnnotation(xyAnnotation, Layer.BACKGROUND);
			}
			
			plot.setRenderer(0, dummyRenderer);
		}
		
		plot.setOrientation(PlotOrientation.VERTICAL);

		final JFreeChart chart = new JFreeChart(
			title,
			JFreeChart.DEFAULT_TITLE_FONT,
			plot,
			true) {
			public void draw(Graphics2D g2D, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info) {
				SwingUtils.setDefaultTextRenderingHints(g2D);
				super.draw(g2D, chartArea, anchor, info);
			}
		};

		// ColoredLegend is created only after the chart exists, because it is handed the chart
		// itself along with the same background areas.
		if (interactionLine != null) {
			final ColoredLegend coloredLegend = new ColoredLegend(coloredBackgroundArea, chart);
			coloredLegend.createLegend();
		}
		
		((LegendTitle)chart.getSubtitle(0)).setFrame(BlockBorder.NONE);
		return createChartPanel(chart);
	}
	
	/**
	 * Builds two renderers: one with shapes and no lines for the scatter points, one with lines
	 * and no shapes. Each series gets one of them through the overruling renderer, whose second
	 * argument is the number of series.
	 */
	private static OverrulableStandardXYRenderer createRenderer(IntervalXYDataset xyDataset, XYToolTipGenerator xyToolTipGenerator,
			Map<Comparable, Color> colors) {
		final XYItemRenderer renderer1 = new XYLineAndShapeRenderer(false, true);  
		final XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
		final OverrulableStandardXYRenderer overrulingRenderer = new OverrulableStandardXYRenderer( 3, xyDataset.getSeriesCount() );

		Comparable key;
		
		renderer1.setBaseToolTipGenerator( xyToolTipGenerator );
		// No URL generator is set, so the scatter points carry no links.
		renderer1.setURLGenerator( null );

		// set series colors and the overruling renderer per series
		for( int i=0; i<xyDataset.getSeriesCount(); i++ ) {
			// Series keys must be non-null, or the call to equals below throws
			// NullPointerException.
			key = xyDataset.getSeriesKey(i);
			// The colour is set on the shape renderer only, by index i; the line renderer gets no
			// series paints here.
			renderer1.setSeriesPaint( i, colors.get(key) );

			// A series keyed "regression" is drawn as a line and kept out of the legend; every
			// other series shares the shape renderer.
			if( key.equals( "regression" ) ){
				overrulingRenderer.setOverrulingRenderer( i, renderer2 );
				overrulingRenderer.setSeriesVisibleInLegend( i, false );
			} else {
				overrulingRenderer.setOverrulingRenderer( i, renderer1 );
			}
		}
		return overrulingRenderer;
	}
	
    /**
     * Draws each series as lines with no shapes. Only the x axis drops zero from its auto range,
     * so a y axis with all-positive data still starts at zero.
     */
    public static JComponent createXYLineChart(String title, 
    			String xAxisLabel, 
		    	String yAxisLabel,
		    	XYSeriesCollection dataset,
		    	XYToolTipGenerator xyToolTipGenerator,
		    	Map<Comparable, Color> colors,
		    	XYSeriesLabelGenerator xySeriesLabelGenerator) {
		final NumberAxis xAxis = new NumberAxis(xAxisLabel);
		xAxis.setAutoRangeIncludesZero(false);
		final NumberAxis yAxis = new NumberAxis(yAxisLabel);
		final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true,false);
		// A 10-pixel entity radius lets a tooltip show when the mouse is within 10 pixels of a
		// data point, not only when it is exactly on the point.
		renderer.setDefaultEntityRadius(10);
		
		// set colors and legend labels
		Comparable key;
		for( int i=0; i < dataset.getSeriesCount(); i++ ) {
			key = dataset.getSeriesKey(i);
			renderer.setSeriesPaint(i, colors.get(key));
			// One generator serves the whole renderer, so a single StatisticalTimeSeriesKey in the
			// dataset is enough for every series legend label to use it; setting it again for
			// further such keys changes nothing.
			if( key instanceof StatisticalTimeSeriesKey ) renderer.setLegendItemLabelGenerator( xySeriesLabelGenerator );
		}
		
		final XYPlot plot = new XYPlot(
			dataset,
			xAxis,
			yAxis,
			renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		
		// set tooltip generator
		renderer.setBaseToolTipGenerator(xyToolTipGenerator);

		final JFreeChart chart = new JFreeChart(
			title,
			JFreeChart.DEFAULT_TITLE_FONT,
			plot,
			true) {
			public void draw(Graphics2D g2D, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info) {
				SwingUtils.setDefaultTextRenderingHints(g2D);
				super.draw(g2D, chartArea, anchor, info);
			}
		};

        ((LegendTitle) chart.getSubtitle(0)).setFrame(BlockBorder.NONE);
		return createChartPanel(chart);
	}

	/**
	 * Draws series as bars with XYBarRenderer, and colours and labels them the same way as
	 * createXYLineChart.
	 */
	public static JComponent createHistogram(CombinedDataset dataset,
			                                 String title,
			                                 String xAxisLabel, 
			                                 String yAxisLabel,
			                                 Map<Comparable, Color> colors,
			                                 XYSeriesLabelGenerator xySeriesLabelGenerator) {
		final NumberAxis xAxis = new NumberAxis(xAxisLabel);
		xAxis.setAutoRangeIncludesZero(false);
		final NumberAxis yAxis = new NumberAxis(yAxisLabel);
		final XYItemRenderer renderer = new XYBarRenderer();

		Comparable key;
		for( int i = 0; i < dataset.getSeriesCount(); i++ ) {
			key = dataset.getSeriesKey( i );
			renderer.setSeriesPaint( i, colors.get( key ) );
			if( key instanceof StatisticalTimeSeriesKey )
				renderer.setLegendItemLabelGenerator( xySeriesLabelGenerator );
		}
		
		final XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);

		// add domain markers to histogram
		final int itemCount = dataset.getItemCount( 0 );
		Marker marker;
		if (itemCount != 0) {
			for (int i = 0; i < itemCount; i++) {
				marker = new ValueMarker(dataset.getEndXValue( 0, i ), PredefinedColor.CHART_PANEL_VALUE_MARKER.getColor(), plot.getDomainGridlineStroke());
				plot.addDomainMarker(marker, Layer.BACKGROUND);
			}
		}
		
		final JFreeChart chart = new JFreeChart(
			title,
			JFreeChart.DEFAULT_TITLE_FONT,
			plot,
			true) {
			public void draw(Graphics2D g2D, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info) {
				SwingUtils.setDefaultTextRenderingHints(g2D);
				super.draw(g2D, chartArea, anchor, info);
			}
		};

		((LegendTitle) chart.getSubtitle(0)).setFrame(BlockBorder.NONE);
		return createChartPanel(chart);
	}

	/**
	 * Each area's points are flattened into x and y pairs in order, so points (1,2) and (3,4)
	 * become the array 1, 2, 3, 4. Fill and outline both use the area's colour with the same alpha
	 * and no stroke.
	 */
	public static XYPolygonAnnotation[] getPolygonAnnotations(ColoredBackgroundArea[] coloredBackgroundAreas) {
		final XYPolygonAnnotation[] annotations = new XYPolygonAnnotation[coloredBackgroundAreas.length];
		for (int i = 0; i < coloredBackgroundAreas.length; i++) {
			ColoredBackgroundArea coloredBackgroundArea = coloredBackgroundAreas[i];
			final Point2DSeries coloredBackgroundSeries = coloredBackgroundArea.getAreaPointSeries();
			final double[] polyArray = new double[2 * coloredBackgroundSeries.size()];
			for (int j = 0; j < coloredBackgroundSeries.size(); j++) {
				// add polygon points to annotation
				final Point2D point = coloredBackgroundSeries.getPoint(j);
				polyArray[2 * j + 0] = (point.getX());
				polyArray[2 * j + 1] = (point.getY());
			}
			final Color backgroundColor = coloredBackgroundArea.getColor();
			final Color color = coloredBackgroundArea.getColor();
			final int blueComponent = color.getBlue();
			final int greenComponent = color.getGreen();
			final int redComponent = color.getRed();
			// Maps a 0 to 100 percentage onto the 0 to 255 alpha range, cutting off the fraction:
			// 40 gives 102, 33 gives 84 and 100 gives 255.
			int alpha = (int) (2.55 * coloredBackgroundArea.getOpaquenessPercentage());
			final Color borderPaint = new Color(redComponent, greenComponent, blueComponent, alpha);
			final int backgroundBlueComponent = backgroundColor.getBlue();
			final int backgroundGreenComponent = backgroundColor.getGreen();
			final int backgroundRedComponent = backgroundColor.getRed();
			final Color backgroundPaint = new Color(backgroundRedComponent, backgroundGreenComponent, backgroundBlueComponent, alpha);
			annotations[i] = new XYPolygonAnnotation(polyArray, SeriesShapes.STROKE_NONE, backgroundPaint, borderPaint);
		}
		return annotations;
	}
}
