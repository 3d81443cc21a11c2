/*
 * Holds a chart of time series in a Swing panel and manages its horizontal axis, its zoom state
 * and the vertical axes of its subplots. Zoom methods hand off to the chart panel and to a
 * ZoomHistory over the subplots, while the zoomed and unzoomed periods are pushed into the x axis
 * when it is a date or unzoomable number axis. For each plot key, getTimeSeriesArrays selects the
 * series and createVerticalAxis builds the axis: it picks the axis class from the chart options,
 * then applies margins, fonts, label spaces, minimum and maximum ranges from getMinimumRange and
 * getMaximumRange, and a caption. The chart can be saved to a file or encoded as PNG into an
 * in-memory stream.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import com.keypoint.PngEncoder;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.ChartUtilitiesPlus;
import nl.ixvodex.libx.jfreechart.DateAxisPlus;
import nl.ixvodex.libx.jfreechart.LogarithmicAxisPlus;
import nl.ixvodex.libx.jfreechart.NumberAxisPlus;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
	@SuppressWarnings("UnusedDeclaration") 
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Indexed in parallel with subPlots: setSubPlotsToEqualScale treats plotKeys[i] as the key of
	 * subPlots[i], so both arrays must have the same length and order.
	 */
	private Object[] plotKeys = null;
    private ChartPanelPlus chartPanel = null;
    private Period unzoomedPeriod;
	/**
	 * Stays NEVER until setZoomedPeriod succeeds on a date axis, and getZoomedPeriod returns it
	 * only for non-scalar plots.
	 */
	private Period zoomedPeriod = Period.NEVER;
	private final ZoomHistory zoomHistory = new ZoomHistory();
	/**
	 * When non-null, it replaces the computed minimum range of every NumberAxisPlus vertical axis
	 * built by createVerticalAxis.
	 */
	private Range subplotsMinimumRange = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private TimeSeriesArrays markerTimeSeriesArrays = null;
	/**
	 * Decides whether series values are shifted by their local datum in getMinimumRange, and
	 * whether datum converter axes get globalDatumName appended to their caption.
	 */
	private boolean datumLocal = true;
	private String globalDatumName = "global datum";
	/**
	 * Used as the vertical axis caption instead of the configured caption when the chart has a
	 * paint scale, unless the plot is a color-map bars plot.
	 */
	private String xAxisLabel = null;
	private XYPlotPlus[] subPlots = null;
	private ValueAxis xAxis;
	private final ChartOptions chartOptions;
	/**
	 * The manual flag picks the source in isLogarithmicAxisNeeded: when it is true
	 * logarithmicDomainAxis decides, and when it is false the per-series option decides.
	 */
	private boolean logarithmicDomainAxis = false, isDomainLogarithmicAxisManuallySet = false; 
	private boolean ratingCurveLogarithmicAxis = false;
	private boolean scalarPlot = true;
	/**
	 * Plots that have no entry here keep their own range in setSubPlotsToEqualScale.
	 */
	private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<>();
	/**
	 * Passed to isMarkerTimeSeriesArray so that marker series never become plotted series in
	 * getTimeSeriesArrays.
	 */
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
	private DateTickUnit dateTickUnit = null;
	private TimeStep tickTimeStep = null;
	private TimeStepTick[] timeStepTicks = null;
	private TimeZone timeZone = TimeZone.getDefault();
	/**
	 * Fallback fonts for vertical axes that have no font of their own in the chart options; an
	 * axisTitleFont of size 1.1 or less hides every vertical axis caption.
	 */
	private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT, tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private boolean hasPaintScale = false;
	private final Locale languageLocale;
	/**
	 * Minimum spaces copied onto NumberAxisPlus vertical axes, chosen by the side of the axis.
	 */
	private double leftAxisTickLabelSpace = 0.0, leftAxisLabelSpace = 0.0;
    private double rightAxisTickLabelSpace = 0.0, rightAxisLabelSpace = 0.0;
    /**
     * Default margin passed to getBarMargin for horizontal color code axes.
     */
    private double barMargin = 0.0;
    
    
	/* ------------------------------------- private functions  ---------------------------------------------------------- */
	/**
	 * Set the subplots vertical axis range taken from the rangeMap parameter.
	 * @param rangeMap is a mapping <shared plot key, range>
	 */
	private void setSubPlotsToEqualScale(Map<Object, Range> rangeMap){
		// Example: if plots 0 and 2 map to shared key "A", both get rangeMap.get("A"); a shared
		// key with no entry in rangeMap leaves that plot unchanged.
		for (int i=0; i<plotKeys.length; i++){
			Object plotKey = plotKeys[i];
			Object sharedPlotKey = subPlotKeyToSharedPlotKeyMap.get(plotKey);
			if (sharedPlotKey != null){
				Range range = rangeMap.get(sharedPlotKey);
				if (range != null){
					subPlots[i].getRangeAxis().setRange(range);
				}
			} // if
		}
	}

    /* ------------------------------------- public getters and setters  ---------------------------------------------------------- */
	public Period getZoomedPeriod() {
		// For scalar plots the live axis range is read, its double bounds are cast to long, and
		// each is rounded to whole seconds.
		if (scalarPlot) {
			Range range = xAxis.getRange();
			return new Period(DateUtils.roundTimeToWholeSeconds((long)range.getLowerBound()), DateUtils.roundTimeToWholeSeconds((long)range.getUpperBound()));
		} else {
			return zoomedPeriod;
		}
	}

	public void clearZoomHistory() {
		zoomHistory.clearHistory();
	}

	public void gotoPreviousRangeInHistory() {
		// Which of the domain and range axes are restored depends on the zoom flags currently set
		// on the chart panel.
		zoomHistory.gotoPreviousRange(subPlots, getAllowHorizontalZoom(), getAllowVerticalZoom());
	}

	public void gotoNextRangeInHistory() {
		zoomHistory.gotoNextRange(subPlots, getAllowHorizontalZoom(), getAllowVerticalZoom());
	}

    /**
	 * Zoom to the specified period.
	 * @throws IllegalArgumentException if the period is {@code null , Period#ANY_TIME or Period.NEVER}.
	 */
	public void setZoomedPeriod(Period zoomedPeriod) {
		if(zoomedPeriod == null) throw new IllegalArgumentException("period == null");
		if(zoomedPeriod == Period.ANY_TIME) throw new IllegalArgumentException("period == Period.ANY_TIME");
		if(zoomedPeriod == Period.NEVER) throw new IllegalArgumentException("period == Period.NEVER");
		// The argument checks come first, so invalid periods throw even when the x axis is not a
		// date axis; for any other axis the call returns silently and the stored period is left
		// unchanged.
		if (!(xAxis instanceof DateAxisPlus)) return;
		this.zoomedPeriod = zoomedPeriod;
        xAxis.setRange(new Range(zoomedPeriod.getStartTime(), zoomedPeriod.getEndTime()));
	}

	/**
	 * Enable or disable horizontal zoom.
	 */
	public void setAllowHorizontalZoom(boolean allow) {
		// Needs chartPanel to be set; the same holds for every getter and setter that reads
		// chartPanel.
		chartPanel.setDomainZoom(allow);
	}

	public boolean getAllowHorizontalZoom() {
		return chartPanel.getDomainZoomable();
	}

	/**
	 * Enable or disable vertical zoom.
	 */
	public void setAllowVerticalZoom(boolean allow) {
		chartPanel.setRangeZoom(allow);
	}

	public boolean getAllowVerticalZoom() {
		return chartPanel.getRangeZoomable();
	}

	public void setMinimumRange(Range subplotsMinimumRange){
		this.subplotsMinimumRange = subplotsMinimumRange;
	}
	
	public Period getUnzoomedPeriod() {
		return unzoomedPeriod;
	}

	public void setUnzoomedPeriod(Period unzoomedPeriod) {
		if (unzoomedPeriod == null) throw new IllegalArgumentException("unzoomedPeriod == null");
		// NEVER is ignored rather than rejected, so the previous unzoomed period stays in force.
		if (unzoomedPeriod.equals(Period.NEVER)) return;
		this.unzoomedPeriod = unzoomedPeriod;
		// The period is always stored, but it reaches the axis only when an x axis exists and the
		// plot is scalar; each axis kind gets the same start and end bounds.
		if (xAxis != null && scalarPlot) {
			if (xAxis instanceof DateAxisPlus) ((DateAxisPlus)xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
			if (xAxis instanceof UnzoomableNumberAxis) ((UnzoomableNumberAxis)xAxis).setUnzoomedRange(new Range(unzoomedPeriod.getStartTime(), unzoomedPeriod.getEndTime()));
		}
	}

	/**
     * Saves a chart to a file.
	 */
    public void saveChartAs(File file, int width, int height) throws IOException {
        ChartUtilitiesPlus.saveChart(file, chartPanel.getChart(), width, height);
    }

    public JFreeChart getChart(){
    	return chartPanel.getChart();
    }
    public int getChartWidth(){
    	return this.chartPanel.getWidth();
    }
    public int getChartHeight() {
		return this.chartPanel.getHeight();
	}
    
    @Override
    public InputStream chartToInputStream(int width, int height, int quality) throws IOException  {
    	// Renders off screen at the requested size, which need not match the panel's current size,
    	// without collecting rendering info.
    	BufferedImage image = this.chartPanel.getChart().createBufferedImage(width, height, null);
    	// Encodes without an alpha channel, with filter 0 and with quality passed as the
    	// compression level.
    	PngEncoder pngEncoder = new PngEncoder(image, false, 0, quality);
    	byte[] bytes = pngEncoder.pngEncode();
		// The whole PNG is kept in memory, so large sizes cost memory in proportion to the image
		// bytes.
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * Filters only the time series with the plotKey.
	 */
	private TimeSeriesArrays getTimeSeriesArrays(Object plotKey, boolean leftAxis) {
    	// Keeps a non-marker series when its plot key is the show-in-all-plots sentinel or equals
    	// plotKey, and it has a key for the requested side. A series with no plot key is keyed by
    	// its own header.
    	TimeSeriesArrays tsArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray tsArray = timeSeriesArrays.get(i);
			if (TSDChartOptions.isMarkerTimeSeriesArray(tsArray, markerHeadersMap, chartOptions)) continue;
			Object tsPlotKey = chartOptions.getPlotKey(tsArray);
			if (tsPlotKey == null) {
				tsPlotKey = tsArray.getHeader();
			}
			// The sentinel is compared by identity; tsPlotKey cannot be null here because a
			// missing key was replaced by the header.
			if (tsPlotKey == ChartOptions.SHOW_IN_ALL_PLOTS || tsPlotKey.equals(plotKey)){
				// Example: a series with only a left axis key is skipped when leftAxis is false,
				// so it never adds to the right axis.
				if (leftAxis ? chartOptions.getLeftAxisKey(tsArray) == null : chartOptions.getRightAxisKey(tsArray) == null) continue;
				tsArrays.add(tsArray);
			}
		}
    	return tsArrays;
    }

	private TimeSeriesArrays getVerticalLineMarkerTimeSeriesArrays() {
		// Requires markerTimeSeriesArrays to be set; only vertical line markers are copied into
		// the result.
		TimeSeriesArrays tsArrays = new TimeSeriesArrays(markerTimeSeriesArrays.getHeaderClass(), 1);
		for (int i = 0, size = markerTimeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray tsArray = markerTimeSeriesArrays.get(i);
			if (!TSDChartOptions.isVerticalLineMarkerTimeSeriesArray(tsArray, chartOptions)) continue;
			tsArrays.add(tsArray);
		}
		return tsArrays;
	}
	
	private boolean isLocalDatum(TimeSeriesArrays tsArrays) {
		// Only the first series is consulted, so tsArrays must not be empty. An overruling value
		// of true means global datum and gives false, while null falls back to datumLocal.
		Boolean localDatum = chartOptions.getOverrulingGlobalDatum(tsArrays.get(0));
		return localDatum != null ? !localDatum : datumLocal;
	}

	/**
	 * Creates a vertical axis. The axis parameters like min and max value and step are the same as for series.
	 *
	 * @param tSArrays list of series contributing to this axis
	 * @param left     <code>true</code> for left vertical axis
	 */
	private NumberAxis createVerticalAxis(TimeSeriesArrays tSArrays, boolean left, String plotDescription, Object plotKey) {

		// The axis key comes from the first series only, so all series passed in are taken to
		// share one axis; tSArrays must not be empty.
		Object axisKey =  left ? chartOptions.getLeftAxisKey(tSArrays.get(0)) : chartOptions.getRightAxisKey(tSArrays.get(0));

		double [] tickValues = chartOptions.getAxisTickValues(axisKey);
		int numberOfTicks = chartOptions.getAxisTicksNumber(axisKey);

		AxisTicksConverter axisTicksConverter = null;
		// Only right axes can use a ticks converter; a left axis always skips the converter
		// branches below.
		if(!left){
			axisTicksConverter = chartOptions.getAxisTicksConverter(tSArrays.get(0));
		}
		NumberAxis numberAxis;
		// The first match wins: explicit tick values, then a horizontal color code plot, then
		// converter with log scale, then converter, then log scale, then a fixed tick count, then
		// a plain axis with an optional tick unit.
		if(tickValues != null){
			numberAxis = new NonLinearTicksNumberAxis(tickValues);
		} else if (chartOptions.isHorizontalColorCodePlot(plotKey)){
			numberAxis = new HorizontalColorCodeNumberAxis(tSArrays, chartOptions.getBarMargin(plotKey, barMargin));
		} else if (axisTicksConverter != null && isLogarithmicAxisNeeded(tSArrays)){
			LogarithmicAxisPlus logarithmicAxisPlus = new LogarithmicAxisPlus("Y");
			logarithmicAxisPlus.setAutoRangeIncludesZero(false);
			logarithmicAxisPlus.setStrictValuesFlag(false);
			logarithmicAxisPlus.setConverterAxis(true);
			numberAxis = logarithmicAxisPlus;
			setTickUnitsAndConverter(tSArrays, axisKey, numberAxis);
		} else if (axisTicksConverter != null){
			numberAxis = new ConverterNumberAxis(axisTicksConverter);
			setTickUnitsAndConverter(tSArrays, axisKey, numberAxis);
		} else if (isLogarithmicAxisNeeded(tSArrays)) {
			LogarithmicAxisPlus logarithmicAxisPlus = new LogarithmicAxisPlus("Y");
			logarithmicAxisPlus.setAutoRangeIncludesZero(false);
			logarithmicAxisPlus.setStrictValuesFlag(false);
			numberAxis = logarithmicAxisPlus;
		} else if (numberOfTicks > 0) {
			numberAxis = new NonLinearTicksNumberAxis(numberOfTicks);
		} else {
			numberAxis = new NumberAxisPlus();
			double tickUnit = chartOptions.getAxisTickUnit(axisKey);
			if (!Double.isNaN(tickUnit)) {
				numberAxis.setTickUnit(new NumberTickUnit(tickUnit));
			}
		}
		numberAxis.setUpperMargin(chartOptions.getAxisUpperMargin(axisKey));
		numberAxis.setLowerMargin(chartOptions.getAxisLowerMargin(axisKey));
		// A ConverterNumberAxis keeps the rating-precision format set by setTickUnitsAndConverter
		// instead of the configured tick format.
		if (!(numberAxis instanceof ConverterNumberAxis)) {
		    NumberFormat numberFormat = chartOptions.getAxisTickNumberFormat(axisKey);
		    if (numberFormat != null) {
		        numberAxis.setNumberFormatOverride(numberFormat);
            }
        }
		numberAxis.setAutoRangeIncludesZero(false);
		Font axisFont = chartOptions.getAxisTitleFont(axisKey);
		if(axisFont != null){
    		numberAxis.setLabelFont(axisFont);
    	}
		else{
    		numberAxis.setLabelFont(this.axisTitleFont);
    	}
		Font axisLabelFont = chartOptions.getAxisTickLabelFont(axisKey);
		if(axisLabelFont != null){
    		numberAxis.setTickLabelFont(axisLabelFont);
    	}
		else{
    		numberAxis.setTickLabelFont(this.tickLabelFont);
    	}
		// Sticky zero is turned on when the computed minimum range touches zero, for example [0,
		// 12] or [-4, 0].
		Range range = getMinimumRange(tSArrays);
		numberAxis.setAutoRangeStickyZero(range != null && (range.getLowerBound() == 0 || range.getUpperBound() == 0));
		Range maximumRange = getMaximumRange(tSArrays);
		if (numberAxis instanceof NumberAxisPlus) {
			NumberAxisPlus numberAxisPlus = (NumberAxisPlus) numberAxis;
			if (left) {
				numberAxisPlus.setMinLabelSpace(leftAxisLabelSpace);
				numberAxisPlus.setMinTickLabelSpace(leftAxisTickLabelSpace);
			} else {
				numberAxisPlus.setMinLabelSpace(rightAxisLabelSpace);
				numberAxisPlus.setMinTickLabelSpace(rightAxisTickLabelSpace);
			}
			
			double scaleUnit = chartOptions.getAxisScaleUnit(axisKey);
			if(!Double.isNaN(scaleUnit)){
    			numberAxisPlus.setScaleUnit(scaleUnit);
    		}
			// Precedence: an explicit subplot minimum range, then the computed range (rating
			// curves take it even when it is null), then the reliable or doubtful values of the
			// series.
			if (subplotsMinimumRange != null){
				numberAxisPlus.setMinimumRange(subplotsMinimumRange);
			} else {
				if (tSArrays.containsRatingCurve() || range != null) {
					numberAxisPlus.setMinimumRange(range);
				} else {
					float minReliableOrDoubtful = TimeSeriesDisplayUtils.getMinReliableOrDoubtful(chartOptions, tSArrays, datumLocal);
					float maxReliableOrDoubtful = TimeSeriesDisplayUtils.getMaxReliableOrDoubtful(chartOptions, tSArrays, datumLocal);
					// A flat series gets a band of one unit each way, for example values all 5.0
					// give [4.0, 6.0]; any spread leaves the minimum range unset.
					if(minReliableOrDoubtful == maxReliableOrDoubtful){
						numberAxisPlus.setMinimumRange(new Range(minReliableOrDoubtful-1.0f, maxReliableOrDoubtful+1.0f));
					}else{
						numberAxisPlus.setMinimumRange(null);
					}
				}
			}
			// Set on every NumberAxisPlus; it is null for every scaling type except the two
			// min-max types.
			numberAxisPlus.setMaximumRange(maximumRange);
		}
		// The check uses the chart-wide axisTitleFont, not the per-axis font chosen above.
		if(axisTitleFont.getSize() <= 1.1){
			numberAxis.setLabel("");
		}
		else if (!chartOptions.isHorizontalColorCodePlot(plotKey)) {
			boolean singleLevelViewPlot = chartOptions.isColorMapBarsPlot(chartOptions.getPlotKey(tSArrays.get(0)));
			String axisName = !hasPaintScale || singleLevelViewPlot ? TSDChartOptions.getAxisCaption(plotKey, axisKey, left, chartOptions) : xAxisLabel;
			// Falls back to the axis key's text when neither source gives a caption.
			if (axisName == null) axisName = axisKey.toString();
			boolean axisKeyAlwaysPointsToParameterId = false;
			if (axisKey instanceof Parameter) {
			    Parameter parameter = (Parameter) axisKey;
			    // The plot description is added only for parameters whose group has a datum.
			    if (parameter.getGroup() != ParameterGroup.NONE ) {
			        axisKeyAlwaysPointsToParameterId = parameter.getGroup().hasDatum();
                }
            }
			// Example: caption "Level" on a datum converter axis with datumLocal true becomes
			// "Level  global datum"; with datumLocal false it stays "Level".
			if (axisTicksConverter instanceof DatumAxisTicksConverter) {
				axisName = datumLocal ? axisName + "  " + globalDatumName : axisName;
			} else if (plotDescription != null && axisKeyAlwaysPointsToParameterId) {
				axisName += "  " + plotDescription;
			}
			numberAxis.setLabel(axisName);
		}
		// Auto range is set last, after the minimum and maximum ranges, from the per-axis option.
		numberAxis.setAutoRange(chartOptions.isVerticalAxisAutoRange(axisKey));
		return numberAxis;
	}

	private void setTickUnitsAndConverter(TimeSeriesArrays tSArrays, Object axisKey, NumberAxis numberAxis) {
		// Fraction digits come from the rating precision of the first series, formatted in
		// languageLocale.
		NumberFormat numberFormat = TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(chartOptions
			.getRatingPrecision(tSArrays.get(0)), languageLocale);
		numberAxis.setNumberFormatOverride(numberFormat);
		double tickUnit;
		// When the first series has a left axis key, its tick unit is used even for this axis, so
		// a converter axis takes its tick spacing from the left axis; a NaN unit leaves the axis
		// default in place.
		Object leftAxisKey = chartOptions.getLeftAxisKey(tSArrays.get(0));
		if (leftAxisKey == null){
			tickUnit = chartOptions.getAxisTickUnit(axisKey);
		} else {
			tickUnit = chartOptions.getAxisTickUnit(leftAxisKey);
		}
		if(!Double.isNaN(tickUnit)){
			numberAxis.setTickUnit(new NumberTickUnit(tickUnit));
		}
	}

	private boolean isLogarithmicAxisNeeded(TimeSeriesArrays tSArrays) {
		// && binds tighter than ||, so log scale is chosen by any of three cases: a rating curve
		// with the rating-curve flag, the manually set domain flag, or the per-series option when
		// no manual setting exists.
		return  tSArrays.getCommonType() == TimeSeriesArray.Type.RATING_CURVE && ratingCurveLogarithmicAxis ||
		        logarithmicDomainAxis && isDomainLogarithmicAxisManuallySet ||
                chartOptions.isSeriesValueAxisLogarithmic(tSArrays.get(0)) && !isDomainLogarithmicAxisManuallySet;
	}

	/**
	 * Calculates the minimum range. 
	 * It is null for the "scale between min max" scaling type.
	 */
	private Range getMinimumRange(TimeSeriesArrays tSArrays){
		// Null or empty input gives no minimum range, as do series that all have zero line width.
		if (tSArrays == null || tSArrays.size() == 0) return null;
		DisplayGroups.SubPlot.YAxisScalingType scalingType = chartOptions.getSubplotYAxisScalingType(tSArrays.get(0));
		switch (scalingType){
			// Fixed scaling uses the configured bounds of the first series alone.
			case FIXED_BETWEEN_MIN_AND_MAX: return new Range(chartOptions.getSeriesMin(tSArrays.get(0)), chartOptions.getSeriesMax(tSArrays.get(0)));
			case SCALE_BETWEEN_MIN_AND_MAX: return null;
			default:
				// The default case unions the min and max of every series drawn with a non-zero
				// line width, each shifted by its datum. For example min 1 and max 3 with datum 10
				// give [11, 13].
				double minimum = java.lang.Double.POSITIVE_INFINITY;
				double maximum = java.lang.Double.NEGATIVE_INFINITY;
				for (int i = 0, size = tSArrays.size(); i < size; i++) {
					TimeSeriesArray tSArray = tSArrays.get(i);
					if (chartOptions.getSeriesLineWidth(tSArray) != 0) {
						Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(tSArray);
						// The local datum applies only when the series does not overrule it with
						// true and datumLocal is set.
						float datum = TimeSeriesDisplayUtils.getDatum(tSArray, (overrulingGlobalDatum == null || !overrulingGlobalDatum) && datumLocal);
						minimum = MathUtils.minSkipNaN(minimum, chartOptions.getSeriesMin(tSArray) + datum);
						maximum = MathUtils.maxSkipNaN(maximum, chartOptions.getSeriesMax(tSArray) + datum);
					}
				}
				// infinite bounds are replaced by NaN
				if (minimum == java.lang.Double.POSITIVE_INFINITY && maximum == java.lang.Double.NEGATIVE_INFINITY) return null;
				// A one-sided result keeps its finite bound and marks the other one NaN.
				if (minimum == java.lang.Double.POSITIVE_INFINITY) minimum = Double.NaN;
				if (maximum == java.lang.Double.NEGATIVE_INFINITY) maximum = Double.NaN;
				return new Range(minimum, maximum);
		}
	}

	/**
	 * Calculates the maximum range. It is not null only for the "fixed between min
	 * max" and "scale between min max" scaling types
	 */
	private Range getMaximumRange(TimeSeriesArrays tSArrays) {
		if (tSArrays == null || tSArrays.size() == 0) return null;
		DisplayGroups.SubPlot.YAxisScalingType scalingType = chartOptions.getSubplotYAxisScalingType(tSArrays.get(0));

		switch (scalingType){
			// Only the two min-max types give a maximum range. Together with getMinimumRange,
			// fixed scaling sets minimum and maximum to the same bounds, while scale scaling sets
			// only the maximum.
			case FIXED_BETWEEN_MIN_AND_MAX: return new Range(chartOptions.getSeriesMin(tSArrays.get(0)), chartOptions.getSeriesMax(tSArrays.get(0)));
			case SCALE_BETWEEN_MIN_AND_MAX: return new Range(chartOptions.getSeriesMin(tSArrays.get(0)), chartOptions.getSeriesMax(tSArrays.get(0)));
			default: return null;
		}
	}

	/**
	 * Sets the dateTickUnit property.
	 *
	 * @param tickUnit a value for the dateTickUnit property
	 * @throws IllegalArgumentException if {@code tickUnit == null}
	 */
	public void setDateTickUnit(TimeUnit tickUnit, int multiple) {
		if(tickUnit == null) throw new IllegalArgumentException("unit == null");
		// Converts the unit and delegates, so the null check and axis update of the other overload
		// also apply.
		setDateTickUnit(new DateTickUnit(convertTimeUnitToDateTickUnit(tickUnit), multiple));
	}

	public void setDateTickUnit(DateTickUnit tickUnit) {
		if(tickUnit == null) throw new IllegalArgumentException("dateTickUnit == null");
		this.dateTickUnit = tickUnit;
		// Stored for later, and applied at once only when the current x axis is a date axis.
		if(xAxis != null && xAxis instanceof DateAxisPlus)
			((DateAxisPlus)xAxis).setTickUnit(dateTickUnit);
	}

	public void setTickTimeStep(TimeStep tickTimeStep) {
		// Only stored here; nothing shown applies it to an axis.
		this.tickTimeStep = tickTimeStep;
	}

	public void setTimeStepTicks(TimeStepTick[] timeSteps) {
		// Only stored here; nothing shown applies it to an axis.
		this.timeStepTicks = timeSteps;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		// Keeps the date format in step with the chart's time zone.
		dateFormat.setTimeZone(timeZone);
	}

}
