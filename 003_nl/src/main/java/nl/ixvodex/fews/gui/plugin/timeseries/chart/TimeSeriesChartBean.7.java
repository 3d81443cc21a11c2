/*
 * Builds the JFreeChart renderer for one side of a time series chart and keeps the marker images
 * that its legend later reads. For profile models it returns a colour-scale renderer with one
 * square marker style per series. Otherwise it makes one primary renderer, styles every series on
 * it, and then picks one specialised renderer per series by a fixed priority, attaching it as that
 * series' overruling renderer. Rotated-marker series load their icon through a name-keyed image
 * cache and record the image per marker header, so getMarkerImageForLegend only returns an image
 * once createRenderer has prepared that series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.FastXYLineAndShapeRenderer;
import nl.ixvodex.libx.jfreechart.FixedXYBarRenderer;
import nl.ixvodex.libx.jfreechart.HorizontalColorCodeRenderer;
import nl.ixvodex.libx.jfreechart.NoneRenderer;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.RotatedMarkersRenderer;
import nl.ixvodex.libx.jfreechart.StackedXYBarRendererPlus;
import nl.ixvodex.libx.jfreechart.StackedXYColorMapBarRenderer;
import nl.ixvodex.libx.jfreechart.VariableLineWidthRenderer;
import nl.ixvodex.libx.jfreechart.XYAreaRendererPlus;
import nl.ixvodex.libx.jfreechart.XYDifferenceLineRenderer;
import nl.ixvodex.libx.jfreechart.XYDifferenceRendererPlus;
import nl.ixvodex.libx.jfreechart.XYZColorRenderer;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendGraphic;
import org.jfree.data.Range;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Rotation data per marker header; prepareRotatedMarkersRenderer looks up the marker header
	 * from markerHeadersMap and then fetches its array here.
	 */
	private TimeSeriesArrays markerTimeSeriesArrays = null;
	/**
	 * Raw map keyed by marker header; prepareRotatedMarkersRenderer casts its values to Color when
	 * no icon image is available.
	 */
	private Map colors = new HashMap();
	private final ChartOptions chartOptions;
	private boolean includeDataLabels = false;
	/**
	 * ORed with the configured stack flag, so turning on the menu item stacks every plot key this
	 * bean renders.
	 */
	private boolean stackPlotMenuItemSelected = false;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	/**
	 * Maps a series header to the header of the series holding its marker rotation. A series gets
	 * the rotated-markers renderer only when an entry exists here.
	 */
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
	private final Map<String, BufferedImage> markerIconNameToImageMap = new HashMap<>(); // marker image can be null here, if it was not found
	private final Map<FewsTimeSeriesHeader, BufferedImage> markerHeaderToLegendImageMap = new HashMap<>();
	/**
	 * Set once the different-time-step warning has been logged, so it is logged only once for the
	 * lifetime of the bean.
	 */
	private boolean stackPlotWarningGiven = false;
	/**
	 * Series whose headers are found here are drawn as selected and passed to
	 * FastXYLineAndShapeRenderer.setSelected.
	 */
	private TimeSeriesArrays selectedSeries = null;
	/**
	 * When true, plain XYLineAndShapeRenderer instances replace the Fast variants. The later
	 * instanceof checks then fail, so max line delta and selection are not set for those series.
	 */
	private boolean horizontalValueAxis = false;
	/**
	 * Passed with the plot key to chartOptions.getBarMargin; the result is shared by the fixed,
	 * stacked and horizontal colour-code bar renderers.
	 */
	private double barMargin= 0;

	/**
	 * Series index i in tsArrays is the index used for every per-series setting. legendItemKeys is
	 * filled across calls: a key already in it keeps later series with the same key out of the
	 * legend. For example, if two series share one legend key, only the first gets an entry.
	 */
	private XYItemRenderer createRenderer(Object key, TimeSeriesArrays tsArrays, TimeSeriesChartBeanModel model, boolean leftSide, Set<Object> legendItemKeys) {
		// profile plots use a colour-scale renderer
		if (model instanceof TimeSeriesProfileXYIntervalZModel)
		{
			// One renderer serves every series here; there is no overruling renderer per series,
			// unlike the path below.
			XYZColorRenderer priRenderer = new XYZColorRenderer(true);
			priRenderer.setPaintScale(getPaintScale(key, tsArrays));
			int nrOfSeries = tsArrays.size();
			for (int i = 0; i < nrOfSeries; i++) {
				TimeSeriesArray tsArray = tsArrays.get(i);
				Color color = getColor(tsArray);
				priRenderer.setSeriesPaint(i, color);
				priRenderer.setSeriesFillPaint(i, color);
				priRenderer.setSeriesOutlinePaint(i, color);
				priRenderer.setSeriesStroke(i, null);
				// A 6 by 6 square centred on the data point, because it spans -3 to 3 on both
				// axes.
				priRenderer.setSeriesShape(i, new Rectangle2D.Double(-3, -3, 6, 6));
				//hide series on right axis from legend
				boolean displayInLegend = leftSide ? true : (chartOptions.getLeftAxisKey(tsArray) == null);
				Object legendKey = chartOptions.getLegendItemKey(tsArray);
				// Evaluation order matters: legendItemKeys.add runs only when the series is shown
				// on this side and has a key. A hidden series therefore does not claim the key for
				// a later one.
				priRenderer.setSeriesVisibleInLegend(i, displayInLegend
				        && legendKey != null && legendItemKeys.add(legendKey)
				        && (TextUtils.trimToNull(chartOptions.getSeriesCaption(tsArray)) != null));
			}

			return priRenderer;
		}

		// create renderers
		OverrulableStandardXYRenderer priRenderer = getOverrulableStandardXYRenderer(tsArrays, model);
		priRenderer.setDisplayFlagBar(includeDataLabels);
		// create and collect various renderers
		XYLineAndShapeRenderer lineAndShapeRenderer = new XYLineAndShapeRenderer(true, true);
		lineAndShapeRenderer.setDrawSeriesLineAsPath(true);
		lineAndShapeRenderer.setUseFillPaint(true);
		lineAndShapeRenderer.setUseOutlinePaint(true);
		// Error bars are enabled on the Fast renderers only when the arrays contain ranges.
		final boolean displayErrorBars = tsArrays.containsRanges();
		// The last constructor flag of FastXYLineAndShapeRenderer is false for the plain line
		// renderers and true for the two step renderers below.
		XYLineAndShapeRenderer fastLineAndShapeRenderer = horizontalValueAxis ?
				new XYLineAndShapeRenderer(true, true) :
				new FastXYLineAndShapeRenderer(true, true, displayErrorBars, false);
		fastLineAndShapeRenderer.setDrawSeriesLineAsPath(true);
		fastLineAndShapeRenderer.setUseFillPaint(true);
		fastLineAndShapeRenderer.setUseOutlinePaint(true);
		XYLineAndShapeRenderer lineOnlyRenderer = horizontalValueAxis ?
				new XYLineAndShapeRenderer(true, false) :
				new FastXYLineAndShapeRenderer(true, false, displayErrorBars, false);
		lineOnlyRenderer.setDrawSeriesLineAsPath(true);
		XYLineAndShapeRenderer shapesOnlyRenderer = horizontalValueAxis ?
				new XYLineAndShapeRenderer(false, true) :
				new FastXYLineAndShapeRenderer(false, true, displayErrorBars, false);
		AbstractXYItemRenderer fastStepLineAndShapeRenderer = horizontalValueAxis ?
				new XYLineAndShapeRenderer(true, true) :
				new FastXYLineAndShapeRenderer(true, true, displayErrorBars, true);
		((XYLineAndShapeRenderer) fastStepLineAndShapeRenderer).setDrawSeriesLineAsPath(true);
		((XYLineAndShapeRenderer) fastStepLineAndShapeRenderer).setUseFillPaint(true);
		((XYLineAndShapeRenderer) fastStepLineAndShapeRenderer).setUseOutlinePaint(true);
		AbstractXYItemRenderer fastStepLineOnlyRenderer = horizontalValueAxis ?
				new XYLineAndShapeRenderer(true, false) :
				new FastXYLineAndShapeRenderer(true, false, displayErrorBars, true);
		lineOnlyRenderer.setDrawSeriesLineAsPath(true);
		shapesOnlyRenderer.setUseFillPaint(true);
		shapesOnlyRenderer.setUseOutlinePaint(true);
		FixedXYBarRenderer fixedBarRenderer = new FixedXYBarRenderer();
		// The margin is computed once per call, so all series of this key share the same bar
		// margin.
		double margin = chartOptions.getBarMargin(key, barMargin);
		fixedBarRenderer.setMargin(margin);
		fixedBarRenderer.setUseYInterval(true);
		//Renderer for stacked bar charts
		StackedXYBarRendererPlus stackedXYBarRenderer = new StackedXYBarRendererPlus();
		stackedXYBarRenderer.setMargin(margin);
		stackedXYBarRenderer.setUseYInterval(true);
		StackedXYColorMapBarRenderer stackedXYColorMapBarRenderer = new StackedXYColorMapBarRenderer();
		// A null paint scale leaves the colour-map bar renderer unconfigured. For horizontal
		// colour-code plots a null scale is logged as a configuration error.
		PaintScale paintScale = chartOptions.getPaintScale(key);
		if (paintScale != null) {
			stackedXYColorMapBarRenderer.setPaintScale(paintScale);
		}
		//Render for clustered bar charts
		ClusteredXYBarRenderer clusteredXYBarRenderer = new ClusteredXYBarRenderer(0.2, false);
		clusteredXYBarRenderer.setUseYInterval(true);
		AbstractXYItemRenderer xyAreaRenderer = new XYAreaRendererPlus(XYAreaRenderer.AREA);
		StackedXYAreaRenderer stackedXYAreaRenderer = new StackedXYAreaRenderer();
		AbstractXYItemRenderer xyDifferenceRenderer = new XYDifferenceRendererPlus();
		AbstractXYItemRenderer xyDifferenceLineRenderer = new XYDifferenceLineRenderer();
		XYStepRenderer xyStepRenderer = new XYStepRenderer();
		XYStepAreaRenderer xyStepAreaRenderer = new XYStepAreaRenderer();
		VariableLineWidthRenderer variableLineWidthRenderer = new VariableLineWidthRenderer(true, true);
		int nrOfTimeSeriesArraysToApplyVariableLineWidth = 0;
		HorizontalColorCodeRenderer horizontalColorCodeRenderer = new HorizontalColorCodeRenderer();
		horizontalColorCodeRenderer.setMargin(margin);
		if (paintScale != null) {
			horizontalColorCodeRenderer.setPaintScale(paintScale);
		} else if (chartOptions.isHorizontalColorCodePlot(key)) {
			log.error("Config.Error: configure classBreaks when using horizontalColorCode plot");
		}

		// Stacking needs a common time step. For example, an hourly and a daily series in one
		// stacked plot fall back to unstacked rendering with one warning.
		final boolean isStackPlot = chartOptions.isStackPlot(key) || stackPlotMenuItemSelected;
		boolean stackPlot = isStackPlot;
		if (stackPlot && tsArrays.getCommonTimeStep() == null) {
			if (!stackPlotWarningGiven) {
				log.warn("Stack plots not supported for time series with different time steps.");
				stackPlotWarningGiven = true;
			}
			stackPlot = false;
		}
        final boolean horizontalColorCode = chartOptions.isHorizontalColorCodePlot(key);
		boolean colorMapBars = chartOptions.isColorMapBarsPlot(key);
		// The range is computed only for colour-map bar plots and is given to the shared
		// colour-map renderer for every such series.
		Range range = colorMapBars ? getMinimumRange(tsArrays) : null;

		int nrOfSeries = tsArrays.size();
		for (int i = 0; i < nrOfSeries; i++) {
			TimeSeriesArray tsArray = tsArrays.get(i);
			// Selection is decided by header lookup, so a series counts as selected if any array
			// in selectedSeries has the same header.
			final boolean selected = (selectedSeries != null) && (selectedSeries.get(tsArray.getHeader()) != null);
			// determine legend item graphic
			LegendGraphic shape = getSeriesStyle(tsArray, selected);
			// set style
			priRenderer.setSeriesShape(i, shape.getShape());
			priRenderer.setSeriesStroke(i, shape.getLineStroke());
			priRenderer.setSeriesPaint(i, shape.getLinePaint());
			priRenderer.setSeriesFillPaint(i, shape.getFillPaint());
			priRenderer.setSeriesOutlinePaint(i, shape.getOutlinePaint());
			// if forecast marker configured, use no-line plot on background-signature
			Stroke lineStroke = chartOptions.isForecastTimeMarkerVisible(tsArray)
					? SeriesShapes.STROKE_NONE
					: shape.getLineStroke();
			Shape shapeOutline = shape.getShape();

			//hide series from legend if series is being charted on a different layer
			Object seriesLayer = leftSide
					? chartOptions.getLeftAxisKey(tsArray)
					: chartOptions.getRightAxisKey(tsArray);
			final boolean clusteredPlot = chartOptions.isClusteredPlot(tsArray);
			boolean isDifferentParameter = false;
			// Parameter-group rule: when the layer key is a Parameter with a group, a series whose
			// parameter is outside that group is kept out of the legend. Statistic headers are
			// exempt.
			if (seriesLayer instanceof Parameter)
			{  //parameterGroup-logic
				Parameter p = (Parameter)seriesLayer;
				if (p.getGroup()!= ParameterGroup.NONE){
					// The cast assumes a FewsTimeSeriesHeader whenever the layer key is a grouped
					// Parameter.
					FewsTimeSeriesHeader seriesKey = (FewsTimeSeriesHeader)tsArray.getHeader();
					isDifferentParameter = !p.getGroup().getParameters().contains(seriesKey.getParameter())
					&& !( seriesKey instanceof FewsStatisticHeader);
				}
			}
			// On the right side, a series that also has a left-axis key is left out of the legend
			// because the left side already lists it.
			boolean displayInLegend = !isDifferentParameter && (leftSide || chartOptions.getLeftAxisKey(tsArray) == null);
			Object itemKey = chartOptions.getLegendItemKey(tsArray);
			priRenderer.setSeriesVisibleInLegend(i, displayInLegend
			        && itemKey != null && legendItemKeys.add(itemKey)
			        && (TextUtils.trimToNull(chartOptions.getSeriesCaption(tsArray)) != null));

			// select renderer
			AbstractXYItemRenderer selectedRenderer;

			// <difference>
			if (chartOptions.getAreaKey(tsArray) != null) {
				// A difference series with no area line style fills the area; one with a line
				// style only draws the lines.
				if (chartOptions.getAreaLineStyle(tsArray) == null) {
					selectedRenderer = xyDifferenceRenderer;
				}
				else { //difference line, only plot lines
					selectedRenderer = xyDifferenceLineRenderer;
				}
			}
			// clustered bars
			else if (clusteredPlot) {
				selectedRenderer = clusteredXYBarRenderer;
			}
			else {
				// colormap bars
				if (colorMapBars) {
					// setRange is not per series, so the range applies to the whole shared
					// colour-map renderer.
					stackedXYColorMapBarRenderer.setRange(range);
					selectedRenderer = stackedXYColorMapBarRenderer;
				}
				else if (horizontalColorCode) {
					selectedRenderer = horizontalColorCodeRenderer;
				}
				// <stack bars>
				else if (stackPlot && lineStroke == SeriesShapes.STROKE_BAR) {
					selectedRenderer = stackedXYBarRenderer;
				}
				//<stack>
				else if (stackPlot) {
					selectedRenderer = stackedXYAreaRenderer;
					// This check only logs a warning; the stacked area renderer is still used when
					// the array sizes differ.
					checkSuitableArraySizesForStackedAreaRenderer(tsArrays);
				}
				// </stack>
				// <step line>
				else if (chartOptions.getSeriesIsStep(tsArray)) {
					if (lineStroke == SeriesShapes.STROKE_AREA) {
						selectedRenderer = xyStepAreaRenderer;
					}
					else if (lineStroke == SeriesShapes.STROKE_BAR) {
						selectedRenderer = xyStepRenderer;
					}
					else if (lineStroke == SeriesShapes.STROKE_NONE) {
						selectedRenderer = fastStepLineOnlyRenderer;
					}
					else {
						selectedRenderer = fastStepLineAndShapeRenderer;
					}
				}
				// </step>
				//<rotated markers>
				else if (tsArray.getHeader() instanceof FewsTimeSeriesHeader &&
				         chartOptions.hasMarkerRotationParameter((FewsTimeSeriesHeader) tsArray.getHeader()) &&
				         markerHeadersMap.get((FewsTimeSeriesHeader) tsArray.getHeader()) != null)
				{
					// A new renderer is built for each rotated-marker series, because marker data
					// and image are set on the renderer as a whole.
					RotatedMarkersRenderer rotatedMarkersRenderer = prepareRotatedMarkersRenderer(tsArray);
					rotatedMarkersRenderer.setSeriesShapesVisible(i, shape.isShapeVisible());
					selectedRenderer = rotatedMarkersRenderer;
				}
				//</rotated markers>
				// <single bar>
				else if (lineStroke == SeriesShapes.STROKE_BAR) {
					selectedRenderer = fixedBarRenderer;
					fixedBarRenderer.setDrawBarOutline(shape.isShapeOutlineVisible());
					// setUseYInterval is not per series, so a transparent fill on one series
					// switches it off for every later bar series in this call. setDrawBarOutline
					// is shared the same way, and the last series to select this renderer wins.
					if (((Color)shape.getFillPaint()).getAlpha() == 0)
					{
						fixedBarRenderer.setUseYInterval(false);
					}
				}
				// </single bar>
				// <area>
				else if (lineStroke == SeriesShapes.STROKE_AREA) {
					selectedRenderer = xyAreaRenderer;
				}
				// </area>
				// <lineAndShape or lineOnly>
				else if (shapeOutline == SeriesShapes.SHAPE_NONE) { // no shape?
					// A width of -1.0 asks for proportional line width. The count of such series
					// is handed to the variable-width renderer after the loop.
					if (chartOptions.getSeriesLineWidth(tsArray) == -1.0) { // proportional line width
						variableLineWidthRenderer.setLineWidthScaleFactor(chartOptions.getLineWidthScaleFactor(tsArray));
						selectedRenderer = variableLineWidthRenderer;
						nrOfTimeSeriesArraysToApplyVariableLineWidth ++;
					}
					else if (chartOptions.getSeriesLineWidth(tsArray) == 0) {
						// zero line width: hide the series entirely
						priRenderer.setSeriesVisible(i, false);
						priRenderer.setSeriesVisibleInLegend(i, false);
						selectedRenderer = NoneRenderer.INSTANCE;
					}
					else
					{
						selectedRenderer = lineOnlyRenderer;
						// Long.MAX_VALUE and positive infinity act as "no limit", so the max line
						// deltas are set only when a real limit is configured. Statistic series
						// are never limited.
						if (selectedRenderer instanceof FastXYLineAndShapeRenderer && !(tsArray.getHeader() instanceof FewsStatisticHeader)) {
							long maxTimeSpanMillis = chartOptions.getMaxTimeSpanMillis(tsArray);
							if (maxTimeSpanMillis != Long.MAX_VALUE)
								((FastXYLineAndShapeRenderer) selectedRenderer).setMaxLineDeltaX(i, maxTimeSpanMillis);
							float maxValueSpan = chartOptions.getMaxValueDifference(tsArray);
							if (maxValueSpan != Float.POSITIVE_INFINITY)
								((FastXYLineAndShapeRenderer) selectedRenderer).setMaxLineDeltaY(i, maxValueSpan);
						}
					}
				}
				// </lineAndShape or lineOnly>
				else if (lineStroke == SeriesShapes.STROKE_NONE) { // no line?
					selectedRenderer = shapesOnlyRenderer;
					shapesOnlyRenderer.setSeriesShapesFilled(i, shape.isShapeFilled());
					shapesOnlyRenderer.setSeriesShapesVisible(i, shape.isShapeVisible());
				}
				else { //line plus markers (shape)
					selectedRenderer = fastLineAndShapeRenderer;
					fastLineAndShapeRenderer.setSeriesShapesFilled(i, shape.isShapeFilled());
					fastLineAndShapeRenderer.setSeriesShapesVisible(i, shape.isShapeVisible());
					// In the line-plus-marker case both deltas are set without checking for the
					// no-limit values.
					if (selectedRenderer instanceof FastXYLineAndShapeRenderer	&& !(tsArray.getHeader() instanceof FewsStatisticHeader)) {
						long maxTimeSpanMillis = chartOptions.getMaxTimeSpanMillis(tsArray);
						((FastXYLineAndShapeRenderer)selectedRenderer).setMaxLineDeltaX(i,maxTimeSpanMillis);
						float maxValueSpan = chartOptions.getMaxValueDifference(tsArray);
						((FastXYLineAndShapeRenderer) selectedRenderer).setMaxLineDeltaY(i, maxValueSpan);
					}
				}
				//</normal plot>
			}

			// timeSeriesLabelGenerator is set on the chosen renderer whatever branch selected it.
			selectedRenderer.setLegendItemToolTipGenerator(timeSeriesLabelGenerator);
			if(selectedRenderer instanceof FastXYLineAndShapeRenderer)
				((FastXYLineAndShapeRenderer)selectedRenderer).setSelected(i, selected);
			// Coverage data goes through the longitudinal path, which casts model to
			// TimeSeriesLongitudinalModel. Coverage charts therefore need that model type.
			if (currentTimeSeriesType != TimeSeriesArray.Type.COVERAGE) { // charting on time axis, so use the pri-renderer
				priRenderer.setOverrulingRenderer(i, selectedRenderer);
				// The variable-width renderer takes its marker and stroke style from chartOptions
				// instead of the legend graphic. Its marker paint is not per series, so the last
				// series using it sets the paint.
				if (selectedRenderer instanceof VariableLineWidthRenderer) {
					variableLineWidthRenderer.setSeriesShape(i, SeriesShapes.getShape(chartOptions.getMarker(tsArray)));
					Color markerColor = chartOptions.getMarkerColor(tsArray);
					if (markerColor != null) {
						variableLineWidthRenderer.setMarkerPaint(markerColor);
					}
					else {
						variableLineWidthRenderer.setMarkerPaint(shape.getLinePaint());
					}
					variableLineWidthRenderer.setStrokeStyle(chartOptions.getSeriesLineStyle(tsArray));
				}
				else {
					selectedRenderer.setSeriesShape(i, shape.getShape());
					// lineStroke, not the legend stroke, is used here, so a series with a forecast
					// marker draws no line while its legend graphic keeps the original stroke.
					selectedRenderer.setSeriesStroke(i, lineStroke);
					selectedRenderer.setSeriesOutlineStroke(i, shape.getOutlineStroke());
				}
				selectedRenderer.setSeriesPaint(i, shape.getLinePaint());
				selectedRenderer.setSeriesFillPaint(i, shape.getFillPaint());
				selectedRenderer.setSeriesOutlinePaint(i, shape.getOutlinePaint());
			}
			else { // charting in longitudinal view, so the TimeSeriesCoverageArray is used
				setLongProfileSeriesPaint(i, (TimeSeriesLongitudinalModel) model, selectedRenderer, shape, lineStroke, shapeOutline, priRenderer);
			}
		}
		// Called after the loop, so it receives the total number of proportional-width series in
		// this call.
		variableLineWidthRenderer.setArraysToLineWidthArrayCount(nrOfTimeSeriesArraysToApplyVariableLineWidth);
		// return renderer
		return priRenderer;
	}

	/**
	 * Stacked area rendering needs equal-length arrays. The check compares every array with the
	 * first, logs on the first mismatch and stops. For example, sizes 100, 100 and 80 give one
	 * warning; an empty set gives none.
	 */
	private static void checkSuitableArraySizesForStackedAreaRenderer(TimeSeriesArrays tsArrays) {
		if (tsArrays.isEmpty())
			return;
		int nrOfArrays = tsArrays.size();
		int nrOfVals = tsArrays.get(0).size();
		for (int i = 1; i < nrOfArrays; i++) {
			if (nrOfVals != tsArrays.get(i).size()) {
				log.warn("Data not suitable to display with stacked bars. Most likely due to too many time steps which activates out of memory protection." +
						"\nPlease configure less time series, a larger time step or limit the zoom period.");
				return;
			}
		}
	}

	/**
	 * Preconditions: the header is a FewsTimeSeriesHeader with an entry in markerHeadersMap, as
	 * tested before the call. The image chosen is also stored per marker header for the legend.
	 */
	private RotatedMarkersRenderer prepareRotatedMarkersRenderer(TimeSeriesArray tsArray) {
		RotatedMarkersRenderer rotatedMarkersRenderer = new RotatedMarkersRenderer();
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)tsArray.getHeader();
		// The rotation array is looked up by the marker header, not by the header of the series
		// being drawn.
		FewsTimeSeriesHeader markerHeader = markerHeadersMap.get(header);
		TimeSeriesArray rotationArray = markerTimeSeriesArrays.get(markerHeader);
		rotatedMarkersRenderer.setMarkerData(rotationArray);
		rotatedMarkersRenderer.setRotationOffset(chartOptions.getMarkerRotationOffset(header));

		//determine marker image
		String iconName = chartOptions.getMarkerIconName(header);
		BufferedImage markerImage = getMarkerImage(iconName);
		if (markerImage != null) {
			rotatedMarkersRenderer.setMarkerImage(markerImage);
			markerHeaderToLegendImageMap.put(markerHeader, markerImage);
		}
		else {
			ParameterDisplayMarker marker = chartOptions.getMarker(tsArray);
			// With no marker configured the drawn default marker is 30 pixels. The legend image
			// below is always 20, whatever the marker size.
			int size = marker == null ? 30 : marker.getSize();
			Color color = (Color)colors.get(markerHeader);
			rotatedMarkersRenderer.setDefaultMarkerImage(color.getRGB(), size);
			markerHeaderToLegendImageMap.put(markerHeader, RotatedMarkersRenderer.createDefaultMarkerImage(color.getRGB(), 20, 0));
		}
		return rotatedMarkersRenderer;
	}


	/**
	 * Returns null for a null name, for missing icon files, or for an icon that is missing or
	 * unreadable.
	 */
	private BufferedImage getMarkerImage(String iconName) {
		if (iconName == null) {
			return null;
		}
		BufferedImage image;
		// This is effectively a containsKey test. A null entry records an icon that could not be
		// found, so the config lookup and error log are not repeated.
		if (markerIconNameToImageMap.get(iconName) != null || markerIconNameToImageMap.containsKey(iconName))
		{
			image = markerIconNameToImageMap.get(iconName);
		}
		else
		{
			ConfigFiles configFiles =  chartOptions.getIconFiles();
			if (configFiles == null)
			{
				log.error("Unable to obtain icon " + iconName+ ", iconFiles unavailable in TimeSeriesChartBean." );
				return null;
			}
			ConfigFile configFile = configFiles.getDefaults().get(iconName);
			if (configFile == null)
			{
				log.error("Can not find icon " + iconName);
				// The null is cached only for an icon that is not configured. A missing iconFiles
				// source is not cached, so that error is logged on every call.
				markerIconNameToImageMap.put(iconName, null);
				return null;
			}
			try
			{
				try (InputStream iconInputStream = configFile.createInputStream()) {
					image = ImageUtils.read(iconInputStream, iconName);
					// A stream that yields no image is not cached, so the read is tried again on
					// the next call for that name.
					if (image!= null) // cache
					{
						markerIconNameToImageMap.put(iconName, image);
					}
				}
			}
			catch (Exception e) {
				// Any failure to open or read the icon is logged and returns null without caching.
				// Later calls retry the read.
				log.error(e);
				return null;
			}
		}
		return image;
	}

	/**
	 * Returns null for a marker header until prepareRotatedMarkersRenderer has handled a series
	 * using it. Later preparations for the same header replace the stored image.
	 */
	public BufferedImage getMarkerImageForLegend(FewsTimeSeriesHeader markerHeader) {
		return markerHeaderToLegendImageMap.get(markerHeader);
	}

}
