/*
 * Turns a Castor-parsed chart element and chart format element, plus the time series arrays keyed
 * by variable id, into a configured TimeSeriesChartBean for a report image. The main
 * createChartBeanFromCastor works through several steps in turn. It maps series to fill areas,
 * works out the plotted period and the display time marker, and layers format-level and then
 * chart-level axis settings into two AxisConfiguration objects. It then resolves fonts, colours,
 * images and thresholds, and finally hands all clipped arrays to the bean. Per-series settings are
 * kept in the builder's chartPreferences and chartAreas maps and axis configurations. The inner
 * ChartOptions, handed to the bean, answers colour, shape, caption and axis-key queries from that
 * state, so the state must be filled before updateTimeSeriesArrays runs. createCopyWithChartBean
 * runs a build in a fresh builder and keeps the bean with it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JLabel;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ChartAreaComplexType;
import nl.ixvodex.fews.castor.ChartAreaFillLineElements;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexType;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoice;
import nl.ixvodex.fews.castor.ChartAxisTickComplexType;
import nl.ixvodex.fews.castor.ChartComplexType;
import nl.ixvodex.fews.castor.ChartComplexTypeChoice;
import nl.ixvodex.fews.castor.ChartComplexTypeChoice2;
import nl.ixvodex.fews.castor.ChartComplexTypeSequence;
import nl.ixvodex.fews.castor.ChartDatumAxisComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence;
import nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexTypeChoice;
import nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ChartTimeSeriesComplexType;
import nl.ixvodex.fews.castor.TimeAxisTickComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType;
import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;
import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.fews.castor.types.PlacementEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DatumAxisTicksConverter;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterDischargeToStage;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterStageToDischarge;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.chart.axis.DateTickUnit;

/**
 * Keeps the state of the most recent build in its fields. Each createChartBeanFromCastor call
 * resets or replaces most of that state, but ChartOptions instances of earlier beans still read
 * the same fields. A separate builder per live chart therefore keeps charts from sharing settings,
 * which is what createCopyWithChartBean provides.
 */
public class XmlChartBuilder {
	private static final Logger log= Logger.getLogger(XmlChartBuilder.class);

	/**
	 * When true, axis captions use the parameter group's display unit; when false, they use its
	 * unit.
	 */
	private boolean displayUnitsUsed = true;
	/**
	 * Reset to visible at the start of each Castor build. createChartBean uses whatever value the
	 * last build left.
	 */
	private boolean legendVisible=true;
	/**
	 * Reset to false (horizontal legend) at the start of each Castor build. Only the legend
	 * placement type 0 sets it to true.
	 */
	private boolean verticalLegend = false;
	private final Locale locale;
	private final Calendar calendar;
	private final RegionConfig regionConfig;
	/**
	 * Filled per header in the series loop of each build and never cleared, so entries from
	 * earlier builds on this builder remain. ChartOptions treats a missing header as having no
	 * preferences.
	 */
	private final Map<TimeSeriesHeader,ChartPreferences> chartPreferences = new HashMap<TimeSeriesHeader,ChartPreferences>();
	/**
	 * Several headers can share one ChartArea object, so a colour set on that area through one
	 * header is seen by all headers of that area.
	 */
	private Map<TimeSeriesHeader,ChartArea> chartAreas = new HashMap<TimeSeriesHeader,ChartArea>();
	/**
	 * Null until a Castor build finishes. While null, getSeriesShape asks the display options
	 * whether a header has a rotation parameter instead of consulting this set.
	 */
	private Set<FewsTimeSeriesHeader> headersWithRotatedMarkers = null;
	/**
	 * Header of the first right-axis series that has data. Once it is set, getPlotKey puts all
	 * series on one plot, and the right-axis caption is derived from this header's parameter
	 * group.
	 */
	private FewsTimeSeriesHeader firstRightAxisHeader = null;
	/**
	 * When non-null, getSeriesThresholds only returns thresholds for series whose location is in
	 * this set.
	 */
	private Locations thresholdLocations = null;
	/**
	 * Holds the format's thresholdAxisScaling text. It is set to "two thresholds" for charts built
	 * with createChartBean.
	 */
	private String thresholdAxisScaling = null;
	/**
	 * Replaced with a new instance at the start of each Castor build, so no axis setting carries
	 * over between charts.
	 */
	private AxisConfiguration leftAxisConfig = new AxisConfiguration();
	private AxisConfiguration rightAxisConfig = new AxisConfiguration();
	/**
	 * Only set on builders returned by createCopyWithChartBean; getChartBean throws while it is
	 * null.
	 */
	private TimeSeriesChartBean chartBean = null;
	/**
	 * Overwritten for every series in the build loop, so the value from the last series decides
	 * both setDatumLocal and the sign used by the datum tick converter.
	 */
	private boolean localDatum;
	private final TimeSeriesDisplayOptions displayOptions;
	private final ThresholdGroups thresholdGroups;
	/**
	 * Report images looked up by id for the plot background and foreground images.
	 */
	ConfigFileSelection<ReportImageDescriptor> configImageFiles;
	private final ConfigFiles<IconDescriptor> iconFiles;

	// ----------------------------------------------------------------------
	// Chart builders
	// ----------------------------------------------------------------------

	public XmlChartBuilder(final TimeSeriesDisplayOptions displayOptions,
			final RegionConfig regionConfig,
			final ConfigFiles<IconDescriptor> iconFiles,
			final Locale locale,
			final Calendar calendar) {
		// Starts with no preselected report images and with display units turned on.
		this(displayOptions, null, regionConfig, iconFiles, locale, calendar, true);
	}

	public XmlChartBuilder(final TimeSeriesDisplayOptions displayOptions,
			final ConfigFileSelection<ReportImageDescriptor> configImages,
			final RegionConfig regionConfig,
			final ConfigFiles<IconDescriptor> iconFiles,
			final Locale locale,
			final Calendar calendar,
			final boolean displayUnits) {
		this.displayOptions = displayOptions;
		this.regionConfig = regionConfig;
		this.iconFiles = iconFiles;
		// Threshold groups are read from the region config once, at construction, and are used to
		// resolve a chart's thresholdGroupId.
		this.thresholdGroups = regionConfig.getThresholdGroups();
		this.locale = locale;
		this.calendar = calendar;
		this.displayUnitsUsed = displayUnits;
		// A null selection is replaced by a new selection for the REPORT_IMAGE config type, so
		// createImageFromCastor can always call get on it.
		if (configImages == null)
			this.configImageFiles = new ConfigFileSelection<ReportImageDescriptor>(ConfigType.REPORT_IMAGE);
		else
			this.configImageFiles=configImages;
	}

	/**
	 * Creates a chart bean from castor.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(final ChartComplexType chart, final ChartFormatComplexType chartFormat,
			final Map arraysByVariable, final long time, final boolean adjustTime, final int width, final int height, final boolean useColorScheme)
	throws WorkflowPluginException, ValidationException {
		// Passes null variables, other variables and threshold locations. This makes
		// ReportUtils.isInLocalDatum decide the datum without variable lists, and it applies
		// thresholds to every location.
		return createChartBeanFromCastor(chart, chartFormat, arraysByVariable, time, adjustTime, null, null, null, width, height, useColorScheme);
	}

	public final XmlChartBuilder createCopyWithChartBean(final ChartComplexType chart, final ChartFormatComplexType chartFormat,
			final Map arraysByVariable, final long time, final boolean adjustTime, final boolean displayUnits, final VariableComplexType[] variables,
			final VariableComplexType[] otherVariables, final Locations thresholdLocations, final int width, final int height,
			final AxisTicksConverter deprecatedRatingCurveTickConverter, final RatingCurve ratingCurve, final boolean useColorScheme) throws WorkflowPluginException, ValidationException {

		// The chart bean is built by a new builder, so the state of this builder is left untouched
		final XmlChartBuilder xmlChartBuilder = new XmlChartBuilder(this.displayOptions, this.configImageFiles, this.regionConfig, this.iconFiles, this.locale, this.calendar, displayUnits);
		// The bean is stored on the new builder, and the builder is returned rather than the bean.
		// That keeps the builder state read by the bean's ChartOptions together with the bean,
		// which getChartBean then exposes.
		xmlChartBuilder.chartBean = xmlChartBuilder.createChartBeanFromCastor(chart, chartFormat, arraysByVariable, time, adjustTime, variables, otherVariables, thresholdLocations, width, height, deprecatedRatingCurveTickConverter, ratingCurve, useColorScheme);
		return xmlChartBuilder;
	}

	/**
	 * Only usable on a builder returned by createCopyWithChartBean; on any other builder this
	 * throws IllegalStateException.
	 */
	public TimeSeriesChartBean getChartBean() {
		if (this.chartBean == null)
			throw new IllegalStateException("this.chartBean == null ! Create XmlChartBuilder using the method createCopyWithChartBean !");
		return this.chartBean;
	}

	/**
	 * Requires every variable id used by the chart to be a key of arraysByVariable, mapping to a
	 * TimeSeriesArrays whose headers are FewsTimeSeriesHeader, because the casts below rely on it.
	 * It throws WorkflowPluginException for an unknown variable or threshold group, and
	 * ValidationException when the chart lists no series. It fills builder state that the returned
	 * bean's ChartOptions keeps reading, so a later build on the same builder changes what that
	 * bean sees.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(final ChartComplexType chart, final ChartFormatComplexType chartFormat,
			final Map arraysByVariable, final long time, final boolean adjustTime, final VariableComplexType[] variables, final VariableComplexType[] otherVariables,
			final Locations thresholdLocations, final int width, final int height, final AxisTicksConverter deprecatedRatingCurveTickConverter,
			final RatingCurve ratingCurve, final boolean useColorScheme)
	throws WorkflowPluginException, ValidationException {

		// These fields are reset on each build; chartPreferences is not, and the next loop
		// overwrites its entries per header.
		this.thresholdLocations = thresholdLocations;
		legendVisible = true;
		verticalLegend = false;
		chartAreas = new HashMap<TimeSeriesHeader,ChartArea>();
		firstRightAxisHeader = null;

		// Set up color, line style and marker style of areas
		ChartTimeSeriesComplexType[] timeSeriesComplexTypes = {};
		// The factory creates typed arrays of the Castor series type for a given length, which
		// join needs to return a ChartTimeSeriesComplexType array.
		final Clasz seriesArrayFactory= Clasz.get(length -> new ChartTimeSeriesComplexType[length]);

		for (int i = 0; i < chart.getAreaCount(); i++) {
			final ChartAreaComplexType chartAreaComplexType = chart.getArea(i);
			// Series listed inside area elements are joined into the collected array, so they are
			// plotted and get preferences like top-level series.
			timeSeriesComplexTypes = (ChartTimeSeriesComplexType[])seriesArrayFactory.join(timeSeriesComplexTypes,chartAreaComplexType.getTimeSeries());

			// One ChartArea per area element; an invalid area colour string raises
			// ValidationException here.
			final ChartArea chartArea = new ChartArea(chartAreaComplexType);

			for (int j = 0; j < chartAreaComplexType.getTimeSeriesCount(); j++) {
				final String variableId = chartAreaComplexType.getTimeSeries(j).getContent();
				// An area naming a variable that is absent from arraysByVariable rejects the whole
				// chart.
				final TimeSeriesArrays displayedTimeSeriesArrays = (TimeSeriesArrays)arraysByVariable.get(variableId);
				if (displayedTimeSeriesArrays == null)
					throw new WorkflowPluginException("Nonexistent series with id "
							+ variableId + " in chart " + chart.getId());
				final int arrayCount = displayedTimeSeriesArrays.size();
				for (int k = 0; k < arrayCount; k++) {
					final TimeSeriesArray timeSeriesArray = displayedTimeSeriesArrays.get(k);
					// Every array of the variable is mapped to this area. A header that appears in
					// two areas ends up mapped to the later one.
					chartAreas.put(timeSeriesArray.getHeader(), chartArea);
				}
			}
		}
		// Top-level chart series come after all area series, so with areas present the first
		// element, used just below, is the first series of the first area.
		timeSeriesComplexTypes = (ChartTimeSeriesComplexType[])seriesArrayFactory.join(timeSeriesComplexTypes,chart.getTimeSeries());
		// A chart with no series in either areas or the chart itself is invalid.
		if (timeSeriesComplexTypes.length < 1)
			throw new ValidationException("Chart '" + chart.getId() + "' does not contain any timeseries !");

		// Period from the relative whole period of the chart format, floored to whole days
		Period plottedPeriod = null;
		// Only the first series' variable drives the display time marker adjustment.
		final String variableId = timeSeriesComplexTypes[0].getContent();
		if (chartFormat.getChartFormatComplexTypeChoice2() != null) {
			final ChartFormatComplexTypeChoice2 chartFormatComplexTypeChoice2 = chartFormat.getChartFormatComplexTypeChoice2();
			if (chartFormatComplexTypeChoice2.getRelativeWholePeriod() != null) {
				try {
					// The relative period is resolved against the given time before flooring.
					final Period p = CastorUtils.createRelativePeriodFromCastor(chartFormatComplexTypeChoice2.getRelativeWholePeriod()).getPeriod(time);
					final TimeZone tz = calendar.getTimeZone();
					// Both ends are floored to whole days with DateUtils.floorTime, passing the
					// negated raw offset of the calendar's zone so days line up with that zone.
					// The raw offset from TimeZone excludes daylight saving.
					final long startTime= DateUtils.floorTime(p.getStartTime(),-tz.getRawOffset(),86400000L);
					final long endTime= DateUtils.floorTime(p.getEndTime(),-tz.getRawOffset(),86400000L);
					plottedPeriod = new Period(startTime, endTime);
				}
				catch (final ValidationException e) {
					// A bad relative period is reported as a WorkflowPluginException, unlike the
					// other ValidationExceptions of this method, which propagate unchanged.
					throw new WorkflowPluginException(e);
				}
			}
		}
		final TimeSeriesArrays timeSeriesArraysToDisplay = (TimeSeriesArrays)arraysByVariable
		.get(variableId); // displayed
		if (timeSeriesArraysToDisplay == null)
			throw new WorkflowPluginException(
					"Nonexistent series with variable id " + variableId);

		// This clipped set is used only to choose the display time marker; the plotted arrays are
		// clipped again per series in the series loop.
		final TimeSeriesArrays timeSeriesArraysWithTime0 = (plottedPeriod != null)?getSubTimeSeriesArrays(timeSeriesArraysToDisplay,plottedPeriod):timeSeriesArraysToDisplay;

		// Without adjustTime, or when none of the passes below matches, the marker stays at the
		// given time.
		long displayTimeMarkerTime = time;
		// Three passes run in order, and each later match overwrites the earlier one. A forecast
		// run's time0 therefore beats an external forecast time, which beats a historical
		// simulation's time0. For example, with a historical run at T1 and a forecast run at T2 on
		// the plot, the marker ends at T2.
		if (adjustTime) {
			// Set to originalTime0 of the first simulation on plot
			for (int i = 0; i < timeSeriesArraysWithTime0.size(); i++) {
				final TimeSeriesArray timeSeriesArray = timeSeriesArraysWithTime0.get(i);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				// Only runs with a real, non-dummy task run descriptor count.
				if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
					final TaskRunDescriptor taskRunDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isDummy()) {
						displayTimeMarkerTime = taskRunDescriptor.getTime0();
						break;
					}
				}
			}

			// Use the external forecast time of the first external forecast on plot
			for (int i = 0; i < timeSeriesArraysWithTime0.size(); i++) {
				final TimeSeriesArray timeSeriesArray = timeSeriesArraysWithTime0.get(i);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				// Long.MIN_VALUE marks an external forecast time that is not set.
				if (header.getTimeSeriesType().hasExternalForecastTime() && header.getExternalForecastTime() != Long.MIN_VALUE) {
					displayTimeMarkerTime = header.getExternalForecastTime();
					break;
				}
			}

			// Overwrite by setting to given originalTime0 of the first forecast on plot
			for (int i = 0; i < timeSeriesArraysWithTime0.size(); i++) {
				final TimeSeriesArray timeSeriesArray = timeSeriesArraysWithTime0.get(i);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				if (header.getTimeSeriesType().isSimulatedForecastingOrTemporary()) {
					final TaskRunDescriptor taskRunDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isDummy()) {
						displayTimeMarkerTime = taskRunDescriptor.getTime0();
						break;
					}
				}
			}
		}

		// Fresh configurations per build, so axis settings from an earlier chart never leak into
		// this one.
		leftAxisConfig=new AxisConfiguration();
		rightAxisConfig=new AxisConfiguration();

		// Set default axis configuration
		if (chartFormat.getLeftAxis() != null)
			leftAxisConfig.initialize(chartFormat.getLeftAxis(),locale);

		// Format-level right axis: either an explicit right axis, or else a datum axis derived
		// from the left axis.
		if (chartFormat.getChartRightAxisElements() != null) {
			if (chartFormat.getChartRightAxisElements().getRightAxis() != null)
				rightAxisConfig.initialize(chartFormat.getChartRightAxisElements().getRightAxis(),locale);
			else {// use datum axis by default
				final ChartDatumAxisComplexType chartDatumAxis=chartFormat.getChartRightAxisElements().getDatumAxis();
				// The datum axis copies margins, tick format and fonts from the left axis as
				// configured at this point. Chart-level left-axis settings applied later do not
				// reach it.
				rightAxisConfig = AxisConfiguration.createDatumAxis(leftAxisConfig,chartDatumAxis);
			}
		}

		// Set deprecated axis configuration
		final ChartComplexTypeChoice chartComplexTypeChoice = chart.getChartComplexTypeChoice();
		if (chartComplexTypeChoice != null) {
			// Deprecated tick elements overwrite values and labels set from the format's axis. A
			// missing tick unit sets NaN even when the format defined one.
			leftAxisConfig.tickValues = getAxisTickValuesFromCastor(chartComplexTypeChoice.getLeftAxisTick());
			leftAxisConfig.tickLabels = getAxisTickLabelsFromCastor(chartComplexTypeChoice.getLeftAxisTick());
			leftAxisConfig.tickUnit = chartComplexTypeChoice.hasLeftAxisTickUnit()?chartComplexTypeChoice.getLeftAxisTickUnit():Double.NaN;
		}
		// With explicit tick values, labels are printed through LabelNumberFormat, pairing each
		// value with its label.
		if (leftAxisConfig.tickValues != null)
			leftAxisConfig.tickFormat = new LabelNumberFormat(leftAxisConfig.tickValues,leftAxisConfig.tickLabels);

		final ChartComplexTypeChoice2 chartComplexTypeChoice2 = chart.getChartComplexTypeChoice2();
		if (chartComplexTypeChoice2 != null) {
			rightAxisConfig.tickValues = getAxisTickValuesFromCastor(chartComplexTypeChoice2.getRightAxisTick());
			rightAxisConfig.tickLabels = getAxisTickLabelsFromCastor(chartComplexTypeChoice2.getRightAxisTick());
			rightAxisConfig.tickUnit = chartComplexTypeChoice2.hasRightAxisTickUnit()?chartComplexTypeChoice2.getRightAxisTickUnit():Double.NaN;
		}
		if (rightAxisConfig.tickValues != null)
			rightAxisConfig.tickFormat = new LabelNumberFormat(rightAxisConfig.tickValues,rightAxisConfig.tickLabels);
		// Deprecated scale units are applied after the format axis, and are overwritten again if a
		// chart-level axis below sets one.
		if (chart.hasLeftAxisScaleUnit())
			leftAxisConfig.scaleUnit=chart.getLeftAxisScaleUnit();
		if (chart.hasRightAxisScaleUnit())
			rightAxisConfig.scaleUnit=chart.getRightAxisScaleUnit();

		// Set new axis configuration
		if (chart.getLeftAxis() != null) {
			// initialize only overwrites fields present in the element, so chart-level values are
			// layered on top of the format-level ones.
			leftAxisConfig.initialize(chart.getLeftAxis(),locale);
			// The passed rating-curve converter and rating curve are attached only when the axis
			// element itself names a rating curve.
			if (chart.getLeftAxis().getRatingCurve() != null) {
				leftAxisConfig.deprecatedRatingCurveTickConverter = deprecatedRatingCurveTickConverter;
				leftAxisConfig.piRatingCurve = ratingCurve;
			}
		}
		if (chart.getChartRightAxisElements() != null) {
			if (chart.getChartRightAxisElements().getRightAxis() != null) {
				rightAxisConfig.initialize(chart.getChartRightAxisElements().getRightAxis(),locale);
				if (chart.getChartRightAxisElements().getRightAxis().getRatingCurve() != null) {
					rightAxisConfig.deprecatedRatingCurveTickConverter = deprecatedRatingCurveTickConverter;
					rightAxisConfig.piRatingCurve = ratingCurve;
				}
			}
			else {// use datum axis by default
				final ChartDatumAxisComplexType chartDatumAxis=chart.getChartRightAxisElements().getDatumAxis();
				// A chart-level datum axis replaces any right-axis configuration built from the
				// format, copying from the left axis as configured by now.
				rightAxisConfig = AxisConfiguration.createDatumAxis(leftAxisConfig,chartDatumAxis);
			}
		}
		final TimeSpanComplexType forecastConfidenceTimeSpan1 = chart.getForecastConfidenceTimeSpan1();
		final TimeSpanComplexType forecastConfidenceTimeSpan2 = chart.getForecastConfidenceTimeSpan2();
		final TimeSpanComplexType forecastConfidenceTimeSpan3 = chart.getForecastConfidenceTimeSpan3();
		// Each confidence marker lies its time span after the display time marker, for example 6
		// hours after a 12:00 marker gives 18:00. Long.MIN_VALUE is used when the span is absent.
		final long forecastConfidence1= forecastConfidenceTimeSpan1 == null ? Long.MIN_VALUE
				: displayTimeMarkerTime + CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan1);
				final long forecastConfidence2 = forecastConfidenceTimeSpan2 == null ? Long.MIN_VALUE
						: displayTimeMarkerTime + CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan2);
						final long forecastConfidence3 = forecastConfidenceTimeSpan3 == null ? Long.MIN_VALUE
								: displayTimeMarkerTime + CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan3);

								final boolean includeTime0 = chartFormat.getIncludeTime0();

								Font legendFont = new Font("SansSerif", Font.PLAIN, 11);
								if (chartFormat.getChartFormatComplexTypeChoice() != null) {
									// An explicit includeLegend flag wins. Otherwise the legend
									// element's placement decides: type 0 gives a vertical legend,
									// type 3 hides it, and any other type keeps a visible
									// horizontal legend.
									if (chartFormat.getChartFormatComplexTypeChoice().hasIncludeLegend())
										legendVisible = chartFormat.getChartFormatComplexTypeChoice().getIncludeLegend();
									else {
										final PlacementEnumStringType placement =
											chartFormat.getChartFormatComplexTypeChoice().getLegend().getPlacement();
										if (placement.getType() == 0)
											verticalLegend = true;
										else if (placement.getType() == 3)
											legendVisible = false;
										if (chartFormat.getChartFormatComplexTypeChoice().getLegend().getFont() != null)
											legendFont = DataStoreCastorUtils.createFontFromCastor(chartFormat.getChartFormatComplexTypeChoice().getLegend().getFont(), legendFont);
									}
								}

								// The time zero marker exists only when the format asks for time0;
								// otherwise the array stays null and is not put on the bean.
								long[] timesZero = null;
								if (includeTime0) {
									timesZero = new long[1];
									timesZero[0] = displayTimeMarkerTime;
								}

								// The default label formatter comes from DateFormat.getInstance
								// with the default locale, and it is switched to the chart's
								// calendar.
								SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getInstance();
								formatter.setCalendar(calendar);
								DateTickUnit tickUnit = null;
								DateTickUnit minorTickUnit = null;
								boolean centerLabelBetweenTicks = false;
								Font tickLabelFont = new Font("SansSerif", Font.PLAIN, 9);
								Font titleFont = new Font("SansSerif", Font.PLAIN, 10);

								TimeStepTick[] timeStepTicks = null;
								
								if (chartFormat.getBottomAxis() != null) {
									final ChartTimeAxisFormatComplexTypeChoice choice =
										chartFormat.getBottomAxis().getChartTimeAxisFormatComplexTypeChoice();
									// Tick elements take precedence. When they are present, the
									// sequence's font, title font, format and tick units are not
									// read at all.
									if (choice != null && choice.getTick().length > 0) {
										timeStepTicks = createTimeStepTicks(choice.getTick(), regionConfig, calendar, locale);
									}
									else if (choice != null ) {
										final ChartTimeAxisFormatComplexTypeChoiceSequence choiceSequence =
											choice.getChartTimeAxisFormatComplexTypeChoiceSequence();

										if (choiceSequence.getFont() != null)
											tickLabelFont = DataStoreCastorUtils.createFontFromCastor(choiceSequence.getFont(), tickLabelFont);
										if (chartFormat.getBottomAxis().getTitleFont() != null)
											titleFont = DataStoreCastorUtils.createFontFromCastor(chartFormat.getBottomAxis().getTitleFont(), titleFont);
										final String format = choiceSequence.getFormat();
										// A configured format turns the two-character text \n into
										// a real newline, so labels can span two lines. Tick units
										// and centering are read only when a format is given, and
										// the tick units use that formatter.
										if (format != null && !format.equalsIgnoreCase("")) {
											final String fc = TextUtils.replaceAll(format, "\\n", "\n");

											formatter = new SimpleDateFormat(fc,locale);
											formatter.setCalendar(calendar);
											if (choiceSequence.hasCenterLabelsBetweenTicks())
												centerLabelBetweenTicks = choiceSequence.getCenterLabelsBetweenTicks();
											final CalendarTimeSpanComplexType tickUnitType = choiceSequence.getTickUnit();
											if (tickUnitType != null)
												tickUnit = getDateTickUnitFromCastor(tickUnitType,formatter);
											final CalendarTimeSpanComplexType minorTickUnitType = choiceSequence.getMinorTickUnit();
											if (minorTickUnitType != null)
												minorTickUnit = getDateTickUnitFromCastor(minorTickUnitType,formatter);
										}
									}
								}

								Color backgroundColor = null;
								// Chart-level colour or opaqueness wins over the format's. With
								// neither set anywhere, the background colour stays null. With
								// only an opaqueness set, the colour defaults to the predefined
								// plot background colour.
								if (chart.getBackgroundColor() == null && !chart.hasBackgroundOpaquenessPercentage()) {
									if (chartFormat.getBackgroundColor() != null || chartFormat.hasBackgroundOpaquenessPercentage())
										backgroundColor = createColorFromCastor(chartFormat.getBackgroundColor(), chartFormat.getBackgroundOpaquenessPercentage(), useColorScheme);
								}
								else
									backgroundColor = createColorFromCastor(chart.getBackgroundColor(), chart.getBackgroundOpaquenessPercentage(), useColorScheme);

								Color plotBackgroundColor = null;
								// The plot background colour comes from the chart's sequence
								// element if present, otherwise from the format's; it stays null
								// when neither has one.
								if (chart.getChartComplexTypeSequence() != null)
									plotBackgroundColor = createColorFromCastor(chart.getChartComplexTypeSequence());
								else if (chartFormat.getChartFormatComplexTypeSequence() != null)
									plotBackgroundColor = createColorFromCastor(chartFormat.getChartFormatComplexTypeSequence());

								Image plotBackgroundImage = null;
								// An image that is missing or unreadable yields null, which is
								// still passed to the bean.
								if (chart.getPlotBackgroundReportImage() != null)
									plotBackgroundImage = createImageFromCastor(chart.getPlotBackgroundReportImage());
								else if (chartFormat.getPlotBackgroundReportImage() != null)
									plotBackgroundImage = createImageFromCastor(chartFormat.getPlotBackgroundReportImage());

								Image plotForegroundImage = null;
								if (chart.getPlotForegroundReportImage() != null)
									plotForegroundImage = createImageFromCastor(chart.getPlotForegroundReportImage());
								else if (chartFormat.getPlotForegroundReportImage() != null)
									plotForegroundImage = createImageFromCastor(chartFormat.getPlotForegroundReportImage());

								Font chartTitleFont = null;
								// The title font uses the name of Swing's default JLabel font with
								// the configured size; without a size, null is passed.
								if (chartFormat.hasTitleFontSize()) {
									final String nameLabel = new JLabel().getFont().getName();
									chartTitleFont = new Font(nameLabel, Font.PLAIN,chartFormat.getTitleFontSize());
								}

								// When the right axis is a datum axis with its own caption, the
								// global datum label is blank; otherwise the literal text is used.
								final String globalDatumLabel = (rightAxisConfig.datumAxis && rightAxisConfig.caption!=null) ? "" : "global datum";
								// The same ChartOptions instance goes to the bean and is used in
								// the series loop to pick area colours.
								final ChartOptions chartOptions = new ChartOptions();
								final TimeSeriesChartBean chartBean = new TimeSeriesChartBean(locale, chartTitleFont,
										backgroundColor, null, formatter,
										"local datum", globalDatumLabel,
										chartOptions);

								chartBean.setTimeZone(calendar.getTimeZone());
								chartBean.setUseColorScheme(useColorScheme);

								if (plotBackgroundColor != null)
									chartBean.setPlotBackgroundColor(plotBackgroundColor);
								chartBean.setPlotBackgroundImage(plotBackgroundImage);
								chartBean.setPlotForegroundImage(plotForegroundImage);
								chartBean.setSize(width, height);
								chartBean.setBottomTitleFont(titleFont);
								chartBean.setLegendFont(legendFont);
							
								if (timeStepTicks != null) {
									chartBean.setTimeStepTicks(timeStepTicks);
								}
								chartBean.setXAxisTickLabelFont(tickLabelFont);
								chartBean.setAxisTitleFont(new Font("SansSerif",Font.PLAIN,10));
								// The display time marker is put under the key "displayTime" in
								// addition to the "timeZero" marker added after the loop.
								if (chartFormat.getIncludeTime0())
									chartBean.putTimeMarker("displayTime", displayTimeMarkerTime);
								chartBean.setLegendLocation(verticalLegend ?
										LegendTitlePlus.LegendLocation.VERTICAL :
											LegendTitlePlus.LegendLocation.HORIZONTAL);
								chartBean.setLegendVisible(legendVisible);
								chartBean.setCentreDateLabelsBetweenTicks(centerLabelBetweenTicks);
								// Three scaling values are handled. Any value other than "no
								// thresholds" or "all thresholds" falls into the last branch and
								// includes one lower and one upper threshold; the assert only
								// checks this when assertions are enabled.
								this.thresholdAxisScaling = chartFormat.getThresholdAxisScaling().toString();
								if (this.thresholdAxisScaling.equals("no thresholds")) {
									chartBean.setMaxLowerThresholdsIncluded(0);
									chartBean.setMaxUpperThresholdsIncluded(0);
								}
								else if (this.thresholdAxisScaling.equals("all thresholds")) {
									chartBean.setMaxLowerThresholdsIncluded(Integer.MAX_VALUE);
									chartBean.setMaxUpperThresholdsIncluded(Integer.MAX_VALUE);
								}
								else {
									assert this.thresholdAxisScaling.equals("two thresholds");
									chartBean.setMaxLowerThresholdsIncluded(1);
									chartBean.setMaxUpperThresholdsIncluded(1);
								}
								if (tickUnit != null)
									chartBean.setDateTickUnit(tickUnit);
								if (minorTickUnit != null)
									chartBean.setDateMinorTickUnit(minorTickUnit);
								// Without display options, the bean keeps its own bar margin.
								if (this.displayOptions != null)
									chartBean.setBarMargin(this.displayOptions.getBarMargin());

								// If both is selected for left axis then it is drawn twice, one for
								// left axis series and one for right axis series
								// NB - it is also automatically done if there is both a left and right axis!!!
								final TimeSeriesArrays arrays = new TimeSeriesArrays(timeSeriesArraysWithTime0.getHeaderClass(), 2048);
								this.localDatum=true;
								String bottomTitle="";
								// Must run before the loop, because getChartPreferences reads each
								// series' axis and this call may rewrite every series to BOTH on
								// the Castor objects themselves.
								correctConfigForBothVerticalAxis(timeSeriesComplexTypes);
								for (final ChartTimeSeriesComplexType chartTimeSeriesComplexType : timeSeriesComplexTypes) {
									final String varId = chartTimeSeriesComplexType.getContent();
									// Overwritten per series, so the last series decides the datum
									// mode of the whole chart.
									this.localDatum = ReportUtils.isInLocalDatum(varId,variables,otherVariables);
									TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)arraysByVariable.get(varId);
									// Set from the first series that yields a non-empty title.
									// constructBottomTitle returns an empty string for null
									// arrays, so calling it before the null check is harmless.
									if (bottomTitle.equalsIgnoreCase(""))
										bottomTitle = constructBottomTitle(timeSeriesArrays);
									if (timeSeriesArrays == null)
										throw new WorkflowPluginException(
												"Nonexistent series with variable id " + varId);

									// Plotted data is clipped per series to the floored period,
									// widened by getSubTimeSeriesArrays for regular steps.
									if (plottedPeriod != null)
										timeSeriesArrays = getSubTimeSeriesArrays(timeSeriesArrays,plottedPeriod);
									arrays.addAll(timeSeriesArrays);

									final ChartPreferences preferences = getChartPreferences(chartTimeSeriesComplexType);
									// The first right-axis series with at least one array fixes
									// firstRightAxisHeader and turns off the datum axis.
									// Right-attached series therefore replace a configured datum
									// axis.
									if (this.firstRightAxisHeader == null && preferences.isAttachedToRightAxis()
											&& !timeSeriesArrays.isEmpty()) {
										firstRightAxisHeader = (FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader();
										this.rightAxisConfig.datumAxis=false;
									}

									for (int j = 0; j < timeSeriesArrays.size(); j++) {
										final TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
										// All headers of one variable share one preferences
										// object. A header that also occurs under a later variable
										// ends up with that variable's preferences.
										this.chartPreferences.put(header, preferences);
										if (this.chartAreas.containsKey(header)) {
											final ChartArea chartArea = (ChartArea)this.chartAreas.get(header);
											// An area without a configured colour takes the
											// preferred colour of the first of its headers reached
											// here. It stays null when display options are NONE.
											if (chartArea.getColor() == null)
												chartArea.setColor(chartOptions.getPreferredSeriesColor(timeSeriesArrays.get(j)));
										}
									}
								}
								chartBean.setDatumLocal(this.localDatum);
								// Forecast start markers are derived from all plotted arrays, not
								// only the first variable.
								chartBean.putTimeMarker("forecastStartTime", TimeSeriesDisplayUtils.getForecastStartTimes(arrays));
								if (timesZero != null)
									chartBean.putTimeMarker("timeZero", timesZero);
								// Confidence markers are put even when their time is
								// Long.MIN_VALUE.
								chartBean.putTimeMarker("forecastConfidence1", forecastConfidence1);
								chartBean.putTimeMarker("forecastConfidence2", forecastConfidence2);
								chartBean.putTimeMarker("forecastConfidence3", forecastConfidence3);

								final String thresholdGroupId = chart.getThresholdGroupId();
								// A chart-level threshold group narrows the bean's thresholds to
								// that single group. An id unknown to the thresholds configuration
								// is a configuration error.
								if (thresholdGroupId != null) {
									final ThresholdGroup updatedThresholdGroup = this.thresholdGroups.get(thresholdGroupId);
									if (updatedThresholdGroup == null) {
										throw new WorkflowPluginException(
												"Invalid configuration: thresholdGroup with id '" + thresholdGroupId
												+ "' configured in chart configuration is not defined in thresholds configuration file.");
									}
									final UnmodifiableThresholdGroupList updatedThresholdGroups = new UnmodifiableThresholdGroupList(updatedThresholdGroup);
									chartBean.setSelectedThresholdGroups(updatedThresholdGroups);
								}
								final String bottomAxisCaption = chartFormat.getBottomAxis() != null ? chartFormat.getBottomAxis().getCaption() : null;
								// The workflow bottom title replaces the axis caption only when
								// includeWorkflowId is set and a title was found; otherwise the
								// caption is shown, which may be null.
								final String bottomTitleToShow = (chartFormat.getIncludeWorkflowId() && !bottomTitle.equalsIgnoreCase("")) ? bottomTitle : bottomAxisCaption;
								// Resolved against the given time and the first plotted series'
								// location.
								final String titleToShow = resolveTitle(regionConfig, chart.getTitle(), time, arrays);


								// Built before updateTimeSeriesArrays, and the key set is stored
								// so that getSeriesShape hides the plain marker of every series
								// drawn as a rotated marker.
								final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> headersWithRotatedMarkers = createMarkerHeadersMap(chartOptions, arrays);
								this.headersWithRotatedMarkers = headersWithRotatedMarkers.keySet();
								chartBean.updateTimeSeriesArrays(arrays, headersWithRotatedMarkers, titleToShow, bottomTitleToShow);
								return chartBean;
	}

	/**
	 * Matches chart header to header for marker rotation parameter if the shape for a marker is set to custom icon.
	 *
	 * @return map of headers, key is original header of the time series, value is header for time series with used for marker rotation.
	 */
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> createMarkerHeadersMap(final ChartOptions chartOptions, final TimeSeriesArrays arrays) {
		// Initial capacity of half the array count.
		final Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> headersWithRotatedMarkers =
			new HashMap<FewsTimeSeriesHeader, FewsTimeSeriesHeader>(arrays.size() / 2);

		for (int i = 0; i < arrays.size(); i++) {
			final TimeSeriesHeader header = arrays.get(i).getHeader();
			if (header instanceof FewsTimeSeriesHeader) {
				final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) header;
				// The rotation header is a copy of the series header with the rotation parameter
				// swapped in.
				final FewsTimeSeriesHeader rotatedMarkerHeader = chartOptions.getRotatedMarkerHeader(fewsTimeSeriesHeader, this.regionConfig);
				if (rotatedMarkerHeader != null) {
					// The rotation series must itself be among the plotted arrays. Otherwise only
					// a debug message is logged and the series keeps its normal marker, because it
					// is not put in the map.
					if (arrays.get(rotatedMarkerHeader) == null) {
						if (log.isDebugEnabled())
							log.debug("Matched parameter " + header.getParameterId() + " to marker rotation parameter " + rotatedMarkerHeader.getParameterId()
									+ ", but no input data is available for time series set " + rotatedMarkerHeader.getTimeSeriesSet()
									+ ". Please ensure you have configured a variable containing this time series set and included it in the chart.");
					}
					else {
						// Keys are the series whose markers get rotated; values are the headers of
						// the series providing the rotation data.
						headersWithRotatedMarkers.put(fewsTimeSeriesHeader, rotatedMarkerHeader);
					}
				}
			}
		}

		return headersWithRotatedMarkers;
	}

	/**
	 * This method creates the time step ticks on the  time axis.
	 */
	private static TimeStepTick[] createTimeStepTicks(
			final TimeAxisTickComplexType[] ticks,
			final RegionConfig regionConfig,
			final Calendar calendar,
			final Locale locale) throws ValidationException {

		// One TimeStepTick per tick element, kept in configuration order.
		final ArrayList<TimeStepTick> tickList= new ArrayList<TimeStepTick>(ticks.length);
		for (final TimeAxisTickComplexType tick : ticks) {
			// A tick without a time step element gets a null time step.
			final TimeStep timeStep= getTickTimeStep(
					tick.getTimeStep(),
					regionConfig.getTimeSteps(),
					calendar.getTimeZone());

			// create gridLineStyle
			Stroke stroke = SeriesShapes.getStroke(tick.getGridLineStyle().toString());
			// The none stroke is passed to the tick builder as null.
			if (stroke == SeriesShapes.STROKE_NONE)
				stroke = null;

			// create formatter (adjusted DateFormat)
			final SimpleDateFormat labelFormat;
			final String castorFormat= tick.getFormat();
			// An empty or missing format falls back to the default locale-dependent DateFormat.
			// Either way the formatter uses the chart's calendar.
			if (castorFormat != null && !castorFormat.equalsIgnoreCase("")) {
				final String strippedFormat= TextUtils.replaceAll(castorFormat, "\\n", "\n");
				labelFormat= new SimpleDateFormat(strippedFormat,locale);
			} else {
				labelFormat= (SimpleDateFormat)DateFormat.getInstance(); // locale dependent
			}
			labelFormat.setCalendar(calendar);

			Font font= new Font("SansSerif", Font.PLAIN, 9);
			if (tick.getFont() != null) {
				font = DataStoreCastorUtils.createFontFromCastor(tick.getFont(), font);
			}

			// create object
			final TimeStepTick timeStepTick= (new TimeStepTick.Builder())
			.setTimeStep(timeStep)
			.setTickMarkVisible(tick.getTickMarkVisible())
			.setStroke(stroke)
			.setLabelVisible(tick.getLabelVisible())
			.setLabelFormat(labelFormat)
			.setLabelFont(font)
			.build();

			tickList.add(timeStepTick);
		}
		return tickList.toArray(new TimeStepTick[tickList.size()]);
	}

	/**
	 * Returns null for a missing element. Otherwise it returns a regular time step in minute, hour
	 * or day units, or throws ValidationException.
	 */
	private static TimeStep getTickTimeStep(
			final TimeStepComplexType timeStepComplexType,
			final TimeSteps timeSteps,
			final TimeZone timeZone)
	throws ValidationException {
		if (timeStepComplexType == null)
			return null;

		// Day-of-month based time steps are rejected up front.
		if (timeStepComplexType.getDaysOfMonth() != null)
			throw new ValidationException("tick timeStep does not support daysOfMonth");
		if (timeStepComplexType.getMonthDays() != null)
			throw new ValidationException("tick timeStep does not support monthDays");

		final TimeStepUnitEnumStringType unit = timeStepComplexType.getUnit();
		if (unit != null) {
			// Only minute, hour and day units pass; an element without a unit skips this check.
			if(unit != TimeStepUnitEnumStringType.MINUTE
					&& unit != TimeStepUnitEnumStringType.HOUR
					&& unit != TimeStepUnitEnumStringType.DAY) {

				throw new ValidationException("tick timeStep supports only time units minute, hour and day. " + unit + " is not supported");
			}
		}

		final TimeStep timeStep= DataStoreCastorUtils.createTimeStepFromCastor(timeStepComplexType, timeSteps, timeZone);
		// Irregularity is only known after the time step is built, so it is checked last.
		if (!timeStep.isRegular())
			throw new ValidationException("tick timeStep supports only regular time steps");

		return timeStep;
	}

	/**
	 * A null title stays null, and with no arrays the raw title is returned. Otherwise the title
	 * text function is evaluated for the first series' location at the given time, and a
	 * %LOCATIONID% token is replaced with that location's id. For example, "Flow at %LOCATIONID%"
	 * becomes "Flow at L1" for location L1.
	 */
	private static String resolveTitle(final RegionConfig regionConfig, final String chartTitle, final long time, final TimeSeriesArrays arrays) {
		if (chartTitle == null)
			return null;
		if (arrays.isEmpty())
			return chartTitle;
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(0).getHeader();
		final TextAttributeFunction textFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, chartTitle, null, "chart title in XmlChartBuilder");
		final String result = textFunction.getText(header.getLocation(), time);
		// A null result from the text function falls back to the raw title.
		if (result == null)
			return chartTitle;
		if (!result.contains("%LOCATIONID%"))
			return result;
		return TextUtils.replace(result, "%LOCATIONID%", header.getLocation().getId(), 1);
	}

	/**
	 * Moves every series to BOTH axes when any series is already on BOTH, or when some series is
	 * on LEFT or BOTH and the right axis carries a rating curve or converter. For example, series
	 * A on LEFT with a rating curve on the right axis becomes BOTH, so its values also get
	 * converted right-axis ticks. It relies on rightAxisConfig being final for this build.
	 */
	private void correctConfigForBothVerticalAxis(final ChartTimeSeriesComplexType[] timeSeriesComplexTypes) {
		boolean useBothVerticalAxis = false;
		boolean atLeastOneSeriesAssignedToLeftAxis = false;
		// The scan stops at the first BOTH series, since that already decides the outcome.
		for (int i=0; i<timeSeriesComplexTypes.length && !useBothVerticalAxis; i++) {
			if (timeSeriesComplexTypes[i].getAxis() == ChartAxisEnumStringType.BOTH) {
				atLeastOneSeriesAssignedToLeftAxis = true;
				useBothVerticalAxis = true;
			}
			if (timeSeriesComplexTypes[i].getAxis() == ChartAxisEnumStringType.LEFT)
				atLeastOneSeriesAssignedToLeftAxis = true;
		}
		if (atLeastOneSeriesAssignedToLeftAxis && (this.rightAxisConfig.deprecatedRatingCurveTickConverter !=null || this.rightAxisConfig.piRatingCurve != null))
			useBothVerticalAxis = true;
		if (useBothVerticalAxis) {
			for (final ChartTimeSeriesComplexType timeSeriesComplexType : timeSeriesComplexTypes) {
				if (timeSeriesComplexType.getAxis() != ChartAxisEnumStringType.BOTH)
					timeSeriesComplexType.setAxis(ChartAxisEnumStringType.BOTH);
			}
		}

	}

	/**
	 * Passes null for the deprecated converter and the rating curve, so rating-curve axes from the
	 * configuration get no converter.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(final ChartComplexType chart, final ChartFormatComplexType chartFormat,
			final Map arraysByVariable, final long time, final boolean adjustTime, final VariableComplexType[] variables, final VariableComplexType[] otherVariables,
			final Locations thresholdLocations, final int width, final int height, final boolean useColorScheme)
	throws WorkflowPluginException, ValidationException {
		return createChartBeanFromCastor(chart, chartFormat, arraysByVariable, time,
				adjustTime, variables, otherVariables, thresholdLocations,
				width, height, null, null, useColorScheme);
	}

	/**
	 * Builds a bean straight from arrays with fixed fonts, a dd-MM-yyyy HH:mm label format and one
	 * lower and one upper threshold. It uses the current legend flags. Its new ChartOptions reads
	 * the builder's maps, so headers left in them by an earlier Castor build keep those settings,
	 * while other headers get display-option defaults.
	 */
	public TimeSeriesChartBean createChartBean(final TimeSeriesArrays arrays, final int width, final int height)
	throws WorkflowPluginException, ValidationException {
		this.thresholdAxisScaling = "two thresholds";
		final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		formatter.setCalendar(calendar);
		final TimeSeriesChartBean chartBean = new TimeSeriesChartBean(null, formatter,"local datum", "global datum", new ChartOptions());
		chartBean.setSize(width, height);
		if (this.displayOptions != null)
			chartBean.setBarMargin(this.displayOptions.getBarMargin());

		chartBean.setBottomTitleFont(new Font("SansSerif",Font.PLAIN,10));
		chartBean.setLegendFont(new Font("SansSerif",Font.PLAIN,11));
		chartBean.setTickLabelFont(new Font("SansSerif",Font.PLAIN,9));
		chartBean.setAxisTitleFont(new Font("SansSerif",Font.PLAIN,10));
		chartBean.setLegendLocation(verticalLegend ?
				LegendTitlePlus.LegendLocation.VERTICAL :
					LegendTitlePlus.LegendLocation.HORIZONTAL);
		chartBean.setLegendVisible(legendVisible);
		chartBean.setMaxLowerThresholdsIncluded(1);
		chartBean.setMaxUpperThresholdsIncluded(1);
		chartBean.init(arrays);
		return chartBean;
	}

	// ----------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------

	private static Color createColorFromCastor(final ChartFormatComplexTypeSequence sequence)
	throws ValidationException {
		// Opaqueness is scaled to an alpha value by truncation, for example 50 percent gives 127.
		// It is only applied when a colour was parsed.
		Color color = DataStoreCastorUtils.createColorFromCastor(sequence.getPlotBackgroundColor());
		if (sequence.hasPlotBackgroundOpaquenessPercentage() && color != null) {
			final int alpha = (int)(sequence.getPlotBackgroundOpaquenessPercentage() / 100.0 * 255);
			color = ColorUtils.createAlphaColor(color, alpha);
		}
		return color;
	}

	private static Color createColorFromCastor(final ChartComplexTypeSequence sequence)
	throws ValidationException {
		Color color = DataStoreCastorUtils.createColorFromCastor(sequence.getPlotBackgroundColor());
		if (sequence.hasPlotBackgroundOpaquenessPercentage() && color != null) {
			final int alpha = (int)(sequence.getPlotBackgroundOpaquenessPercentage() / 100.0 * 255);
			color = ColorUtils.createAlphaColor(color, alpha);
		}
		return color;
	}

	/**
	 * The opaqueness is always applied, for example 100 gives 255 and 0 gives a fully transparent
	 * colour. A null colour string falls back to the predefined plot background colour for the
	 * colour scheme.
	 */
	private static Color createColorFromCastor(final String color, final int percentage, final boolean useColorScheme)
	throws ValidationException {
		Color createdColor = null;
		if (color != null)
			createdColor = DataStoreCastorUtils.createColorFromCastor(color);
		else
			createdColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
		createdColor = ColorUtils.createAlphaColor(createdColor,(int)(percentage / 100.0 * 255));
		return createdColor;
	}

	/**
	 * An unknown id only logs a warning, and a read failure only logs an error. Both return null,
	 * so a bad image never stops the chart.
	 */
	private Image createImageFromCastor(final String reportImageId) {
		final ConfigFile configFile = this.configImageFiles.get(reportImageId);
		if (configFile == null) {
			log.warn(reportImageId + " not found !");
			return null;
		}
		try {
			// The stream is closed by try-with-resources whether or not the read succeeds.
			try (InputStream inputStream = configFile.createInputStream()) {
				return ImageUtils.read(inputStream, configFile.getShortUrl());
			}
		}
		catch (final Exception e) {
			log.error("Can not read " + configFile.getOriginalFileName(), e);
			return null;
		}
	}

	/**
	 * Gives "time0: workflowId", with the time formatted by Date.toString, when the first array is
	 * a forecast or temporary series from a non-dummy run. Any other case, including null or empty
	 * input, gives an empty string.
	 */
	private static String constructBottomTitle(final TimeSeriesArrays timeSeriesArraysToDisplay) {
		if (timeSeriesArraysToDisplay == null)
			return "";
		if (timeSeriesArraysToDisplay.isEmpty())
			return "";

		final FewsTimeSeriesHeader header= (FewsTimeSeriesHeader) timeSeriesArraysToDisplay.get(0).getHeader();
		if (header.getTimeSeriesType().isSimulatedForecastingOrTemporary()) {
			final TaskRunDescriptor taskRunDescriptor = header.getModuleRunDescriptor().getTaskRunDescriptor();
			if (taskRunDescriptor.isDummy()) {
				return "";
			}
			else {
				return new Date(taskRunDescriptor.getTime0()) +
				": " + taskRunDescriptor.getTaskDescriptor().getWorkflowId();
			}
		}
		else
			return "";
	}

	/**
	 * The multiplier is divided by the divider with integer division, both defaulting to 1, and
	 * the divider must be positive. For example, 6 and 2 give 3, while 3 and 2 give 1.
	 */
	private static DateTickUnit getDateTickUnitFromCastor(final CalendarTimeSpanComplexType unit, final SimpleDateFormat formatter)
	throws ValidationException {
		final int type = getUnit(CalendarTimeUnitEnumStringType.valueOf(unit.getUnit()));
		final int multiplier = CastorUtils.parseInt(unit.getMultiplier(),1,"multiplier") / CastorUtils.parsePositiveInt(unit.getDivider(),1,"divider");
		if (formatter != null)
			return new DateTickUnit(type,multiplier,formatter);
		else
			return new DateTickUnit(type,multiplier);
	}

	/**
	 * Maps month, day, hour, minute and second to DateTickUnit constants; any other unit throws
	 * IllegalArgumentException.
	 */
	private static int getUnit(final CalendarTimeUnitEnumStringType unit) {
		if (unit == CalendarTimeUnitEnumStringType.MONTH)
			return DateTickUnit.MONTH;
		else if (unit == CalendarTimeUnitEnumStringType.DAY)
			return DateTickUnit.DAY;
		else if (unit == CalendarTimeUnitEnumStringType.HOUR)
			return DateTickUnit.HOUR;
		else if (unit == CalendarTimeUnitEnumStringType.MINUTE)
			return DateTickUnit.MINUTE;
		else if (unit == CalendarTimeUnitEnumStringType.SECOND)
			return DateTickUnit.SECOND;
		else
			throw new IllegalArgumentException("Unknown unit " + unit);
	}

	/**
	 * Clips each array to the plot period, keeping the arrays in the same order.
	 */
	private static TimeSeriesArrays getSubTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final Period plotPeriod) {
		assert timeSeriesArrays != null;
		assert plotPeriod != null;

		final TimeSeriesArrays result = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());

		for (int i = 0, count = timeSeriesArrays.size(); i < count; i++) {
			final TimeSeriesArray originalTimeSeriesArray = timeSeriesArrays.get(i);
			final Period period;
			// For regular steps, a period end that is not on a step time is moved outward to the
			// neighbouring step time, so the line reaches the plot edge. For example, with an
			// hourly step a start of 00:30 moves back to the step time before it. Irregular series
			// are clipped to the exact period.
			if (originalTimeSeriesArray.getTimeStep().isRegular()) {
				// Extends period by one time step before and after
				long startPeriod = plotPeriod.getStartTime();
				long endPeriod = plotPeriod.getEndTime();
				final TimeStep timeStep = originalTimeSeriesArray.getTimeStep();
				if(!timeStep.isValidTime(startPeriod)) startPeriod = timeStep.previousTime(startPeriod);
				if(!timeStep.isValidTime(endPeriod)) endPeriod = timeStep.nextTime(endPeriod);
				period = new Period(startPeriod,endPeriod);
			}
			else
				period = plotPeriod;

			result.add(originalTimeSeriesArray.subArray(period));
		}

		return result;
	}

	/**
	 * No ticks gives null rather than an empty array, so callers skip building a
	 * LabelNumberFormat.
	 */
	private static double[] getAxisTickValuesFromCastor(final ChartAxisTickComplexType[] axisTicks) {
		if (axisTicks.length == 0)
			return null;
		final double[] result = new double[axisTicks.length];
		for (int i = 0; i < axisTicks.length; i++) {
			result[i] = axisTicks[i].getValue();
		}
		return result;
	}

	/**
	 * Labels are aligned by index with the values from getAxisTickValuesFromCastor.
	 */
	private static String[] getAxisTickLabelsFromCastor(final ChartAxisTickComplexType[] axisTicks) {
		if (axisTicks.length == 0)
			return null;
		final String[] result = new String[axisTicks.length];
		for (int i = 0; i < axisTicks.length; i++)
			result[i] = axisTicks[i].getLabel();
		return result;
	}

	/**
	 * Copies only the settings present in the element, leaving the ChartPreferences defaults for
	 * the rest.
	 */
	private static ChartPreferences getChartPreferences(final ChartTimeSeriesComplexType chartTimeSeries) {
		final ChartPreferences preferences = new ChartPreferences();
		if (chartTimeSeries.getPreferredColor() != null) {
			preferences.setColor(chartTimeSeries.getPreferredColor());
		}
		if (chartTimeSeries.getLineStyle() != null)
			preferences.setLineStyle(chartTimeSeries.getLineStyle());
		if (chartTimeSeries.hasMarkerSize())
			preferences.setMarkerSize(chartTimeSeries.getMarkerSize());
		if (chartTimeSeries.getMarkerStyle() != null)
			preferences.setMarkerStyle(chartTimeSeries.getMarkerStyle());
		if (chartTimeSeries.hasMax())
			preferences.setMax(chartTimeSeries.getMax());
		if (chartTimeSeries.hasMin())
			preferences.setMin(chartTimeSeries.getMin());
		if (chartTimeSeries.hasVisibleInLegend())
			preferences.setVisibleInLegend(chartTimeSeries.getVisibleInLegend());
		if (chartTimeSeries.hasLegendItemPerEnsembleMember())
			preferences.setLegendItemPerEnsembleMember(chartTimeSeries.getLegendItemPerEnsembleMember());
		if (chartTimeSeries.hasForecastTimeMarkerVisible())
			preferences.setForecastTimeMarkerVisible(chartTimeSeries.getForecastTimeMarkerVisible());
		if (chartTimeSeries.getLabel() != null)
			preferences.setLabel(chartTimeSeries.getLabel());

		// LEFT gives left only, RIGHT gives right only, and BOTH gives both. Any other axis value,
		// including null, leaves the series on neither axis.
		final boolean isAttachedToLeftAxis = chartTimeSeries.getAxis() == ChartAxisEnumStringType.LEFT || chartTimeSeries.getAxis() == ChartAxisEnumStringType.BOTH;
		final boolean isAttachedToRightAxis = chartTimeSeries.getAxis() == ChartAxisEnumStringType.RIGHT || chartTimeSeries.getAxis() == ChartAxisEnumStringType.BOTH;
		preferences.setAttachedToLeftAxis(isAttachedToLeftAxis);
		preferences.setAttachedToRightAxis(isAttachedToRightAxis);

		return preferences;
	}

	// ----------------------------------------------------------------------
	// Inner class
	// ----------------------------------------------------------------------

	private class ChartOptions extends DefaultChartOptions {
		@Override
		public Color getPreferredSeriesColor(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final Parameter parameter = header.getParameter();
			final EnsembleMember ensembleMember= header.getEnsembleMember();
			// Display options NONE gives no preferred colour; otherwise the colour is looked up by
			// parameter, qualifiers, step regularity and ensemble member.
			return XmlChartBuilder.this.displayOptions == TimeSeriesDisplayOptions.NONE ? null : XmlChartBuilder.this.displayOptions.getColor(parameter, header.getQualifierSet(), timeSeries.getTimeStep().isRegular(),ensembleMember);
		}

		@Override
		public Color getSeriesColor(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			if( preferences == null ) return null;
			return preferences.getColor();
		}

		@Override
		public Shape getSeriesShape(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			// Result
			Shape shape;
			// The plain marker is hidden when the header is in the rotated set of a finished
			// build. Before that set exists, it is hidden when the display options define a
			// rotation parameter for the header. && binds tighter than ||, so these are the two
			// cases.
			if (XmlChartBuilder.this.headersWithRotatedMarkers != null && XmlChartBuilder.this.headersWithRotatedMarkers.contains(header) ||
					XmlChartBuilder.this.headersWithRotatedMarkers == null && hasMarkerRotationParameter(header)) {
				// Already shown as rotated marker, set shape to invisible
				shape = SeriesShapes.SHAPE_EMPTY;
			}
			else {
				// Determine shape for marker
				final Parameter parameter = header.getParameter();
				final EnsembleMember ensembleMember = header.getEnsembleMember();
				// The display options' marker applies unless the series has a configured marker
				// style, which is drawn at the configured marker size or the default size of 6.
				shape = SeriesShapes.getShape(XmlChartBuilder.this.displayOptions.getParameterDisplayMarker(parameter,
						header.getQualifierSet(),
						timeSeries.getTimeStep().isRegular(),ensembleMember));

				// If preferred marker style is set then overwrite it!
				ChartPreferences preferences = null;
				if (chartPreferences.containsKey(header))
					preferences = (ChartPreferences) chartPreferences.get(header);
				if (preferences != null) {
					if (preferences.getMarkerStyle() != null)
						shape = SeriesShapes.getShape(preferences.getMarkerStyle(),preferences.getMarkerSize());
				}
			}
			return shape;
		}

		@Override
		public String getSeriesLineStyle(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final Parameter parameter = header.getParameter();
			String lineStyle = null;
			final EnsembleMember ensembleMember= header.getEnsembleMember();
			// The display-option line style applies unless the series configures its own, and it
			// stays null when display options are NONE.
			if (XmlChartBuilder.this.displayOptions != TimeSeriesDisplayOptions.NONE)
				lineStyle = XmlChartBuilder.this.displayOptions.getLineStyle(parameter, header.getQualifierSet(), timeSeries.getTimeStep().isRegular(),ensembleMember);
			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header))
				preferences = (ChartPreferences) chartPreferences.get(header);
			if (preferences != null) {
				if (preferences.getLineStyle() != null)
					lineStyle = preferences.getLineStyle();
			}

			return lineStyle;
		}

		@Override
		public Object getLegendItemKey(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			if (preferences != null && !preferences.isVisibleInLegend())
				return null;
			if (header.getEnsembleMember() == EnsembleMember.MAIN)
				return header;
			if (preferences != null && preferences.isLegendItemPerEnsembleMember())
				return header;
			return header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(),0));
		}

		@Override
		public boolean isForecastTimeMarkerVisible(final TimeSeriesArray timeSeries) {
			// Off unless the series preferences turn it on.
			boolean isForecastTimeMarkerVisible = false;
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			if (chartPreferences.containsKey(header)) {
				final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
				if(preferences != null)
					isForecastTimeMarkerVisible = preferences.isForecastTimeMarkerVisible();
			}
			return isForecastTimeMarkerVisible;
		}

		@Override
		public double getSeriesMax(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			if (preferences == null)
				return Double.NaN;
			if (!Double.isNaN(preferences.getMax()))
				return preferences.getMax();
			if (preferences.isAttachedToLeftAxis())
				return leftAxisConfig.max;
			if (preferences.isAttachedToRightAxis())
				return rightAxisConfig.max;
			return Double.NaN;
		}

		@Override
		public double getSeriesMin(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			if (preferences == null)
				return Double.NaN;
			if (!Double.isNaN(preferences.getMin()))
				return preferences.getMin();
			if (preferences.isAttachedToLeftAxis())
				return leftAxisConfig.min;
			if (preferences.isAttachedToRightAxis())
				return rightAxisConfig.min;
			return Double.NaN;
		}

		@Override
		public String getSeriesCaption(final TimeSeriesArray timeSeries) {
			// With the legend hidden, every caption is empty.
			if (!legendVisible)
				return "";
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			if (chartPreferences.containsKey(header)) {
				final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
				if(preferences != null && preferences.getLabel() != null)
					return preferences.getLabel();
			}
			// Without a configured label, the caption joins parameter, qualifiers (if any),
			// location and module instance description with " - ".
			final List<String> list = new ArrayList<String>();
			list.add(header.getParameter().getShortName());
			if (header.getQualifierSet() != QualifierSet.NONE)
				list.add(header.getQualifierSet().getShortName());
			list.add(header.getLocation().getShortName());
			
			String moduleInstanceId = header.getModuleInstanceId();
			// Without a module instance id on the header, the first descriptor of the time series
			// set supplies it.
			if(moduleInstanceId == null){
				// get id with index 0
				moduleInstanceId = ((ModuleInstanceDescriptor) header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0)).getId();
			}
			final String moduleInstanceDescription = XmlChartBuilder.this.displayOptions.getModuleInstanceDescription(moduleInstanceId);
			if (moduleInstanceDescription != null && !moduleInstanceDescription.isEmpty())
				list.add(moduleInstanceDescription);
			return TextUtils.join(list.toArray()," - ");
		}

		@Override
		public String getAxisCaption(final Object axisKey) {
			if (axisKey instanceof TimeSeriesArray) {
				if (rightAxisConfig.caption != null)
					return rightAxisConfig.caption;
				return composeAxisCaption(axisKey);
			}
			else if (axisKey.equals("right")) {
				if (rightAxisConfig.caption != null)
					return rightAxisConfig.caption;
				// A "right" key is only produced for right-attached series, so
				// firstRightAxisHeader is set when this runs after a Castor build.
				ParameterGroup parameterGroup = firstRightAxisHeader.getParameter().getGroup();
				if (rightAxisConfig.piRatingCurve != null) {
					// With a rating curve, the caption shows the other quantity of the pair. If
					// the first right series has the discharge unit, the stage group is shown;
					// otherwise the discharge group is shown.
					parameterGroup = regionConfig.getParameters().getRatingCurveParameters().getRatingCurveDischargeParameter().getGroup().getUnit().equals(parameterGroup.getUnit()) ?
							regionConfig.getParameters().getRatingCurveParameters().getRatingCurveStageParameter().getGroup() :
								regionConfig.getParameters().getRatingCurveParameters().getRatingCurveDischargeParameter().getGroup();
				}
				final String unit = XmlChartBuilder.this.displayUnitsUsed ?
						parameterGroup.getDisplayUnit() :
							parameterGroup.getUnit();
						return parameterGroup.getName() + " (" + unit + ')';
			}
			else {
				if (leftAxisConfig.caption != null)
					return leftAxisConfig.caption;
				if (axisKey instanceof ParameterGroup)
					return getAxisCaption((ParameterGroup)axisKey);
				return composeAxisCaption(axisKey);
			}
		}

		@Override
		public double getAxisTickUnit(final Object axisKey) {
			// Only the key "right" selects the right axis; parameter groups and per-series datum
			// keys get the left axis values.
			return axisKey.equals("right") ? rightAxisConfig.tickUnit : leftAxisConfig.tickUnit;
		}

		@Override
		public double getAxisScaleUnit(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.scaleUnit : leftAxisConfig.scaleUnit;
		}

		@Override
		public double getAxisUpperMargin(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.upperMargin : leftAxisConfig.upperMargin;
		}

		@Override
		public double getAxisLowerMargin(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.lowerMargin : leftAxisConfig.lowerMargin;
		}

		@Override
		public double[] getAxisTickValues(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.tickValues : leftAxisConfig.tickValues;
		}

		@Override
		public int getAxisTicksNumber(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.ticksNumber : leftAxisConfig.ticksNumber;
		}
		@Override
		public AxisTicksConverter getAxisTicksConverter(final TimeSeriesArray timeSeries) {
			// For a datum axis, ticks are offset by the series' datum, negated when the chart is
			// not in local datum. Otherwise only right-attached series get a converter, the
			// deprecated one taking precedence over one built from the rating curve.
			if (rightAxisConfig.datumAxis){
				final float datum= TimeSeriesDisplayUtils.getDatum(timeSeries,false);
				return new DatumAxisTicksConverter(localDatum ? datum:-datum);
			}
			else {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
				final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
				if (preferences == null)
					return null;
				if (!preferences.isAttachedToRightAxis())
					return null;

				if (rightAxisConfig.deprecatedRatingCurveTickConverter != null)
					return rightAxisConfig.deprecatedRatingCurveTickConverter;
				if (rightAxisConfig.piRatingCurve != null) {
					// When the series has the discharge unit, the right axis shows stage, so
					// discharge ticks are converted to stage; otherwise stage is converted to
					// discharge.
					final boolean heightOnRightAxis = regionConfig.getParameters().getRatingCurveParameters().getRatingCurveDischargeParameter().getGroup().getUnit().equals(header.getParameter().getGroup().getUnit());
					return heightOnRightAxis ?
							new AxisTicksConverterDischargeToStage(rightAxisConfig.piRatingCurve)
					: new AxisTicksConverterStageToDischarge(rightAxisConfig.piRatingCurve);
				}
				return null;
			}
		}

		@Override
		public NumberFormat getAxisTickNumberFormat(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.tickFormat : leftAxisConfig.tickFormat;
		}

		@Override
		public Font getAxisTickLabelFont(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.tickFont : leftAxisConfig.tickFont;
		}

		@Override
		public Font getAxisTitleFont(final Object axisKey) {
			return axisKey.equals("right") ? rightAxisConfig.titleFont : leftAxisConfig.titleFont;
		}

		@Override
		public Object getPlotKey(final TimeSeriesArray timeSeries) {
			// Once any right-axis series exists, all series share the single plot "first";
			// otherwise each parameter group gets its own plot.
			return firstRightAxisHeader != null?
					"first" : ((FewsTimeSeriesHeader)timeSeries.getHeader()).getParameter().getGroup();
		}

		@Override
		public Object getLeftAxisKey(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			// Series without preferences, such as those from createChartBean, always go on the
			// left axis of their parameter group.
			if (preferences == null)
				return header.getParameter().getGroup(); // All series that are going to be plotted will get the same key
			if (!preferences.isAttachedToLeftAxis())
				return null;
			return header.getParameter().getGroup(); // All series that are going to be plotted will get the same key
		}

		@Override
		public Object getRightAxisKey(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			// With a datum axis, each series whose group has a datum gets its own right axis,
			// keyed by the array itself.
			if(rightAxisConfig.datumAxis && header.getParameter().getGroup().hasDatum()) return timeSeries;
			final ChartPreferences preferences = (ChartPreferences) chartPreferences.get(header);
			if (preferences == null)
				return null;
			if (!preferences.isAttachedToRightAxis())
				return null;
			return "right"; // All series that are going to be plotted will get the same key
		}

		@Override
		public String getDomainMarkerLineStyle(final Object markerClass) {
			// Marker classes must be Strings, as the cast requires.
			return XmlChartBuilder.this.displayOptions.getLineStyle((String)markerClass);
		}

		@Override
		public Color getDomainMarkerColor(final Object markerClass) {
			return XmlChartBuilder.this.displayOptions.getColor((String)markerClass);
		}

		public String getDomainMarkerLineLabel(final String markerClass){
			return XmlChartBuilder.this.displayOptions.getLabel(markerClass);
		}

		@Override
		public String getThresholdLineStyle(final Object thresholdKey) {
			return XmlChartBuilder.this.displayOptions.getThresholdLineStyle((String)thresholdKey);
		}

		@Override
		public Color getThresholdColor(final Object thresholdKey) {
			return XmlChartBuilder.this.displayOptions.getThresholdColor((String)thresholdKey);
		}

		@Override
		public String getThresholdLabelAlignment(final Object markerClass) {
			return XmlChartBuilder.this.displayOptions.getThresholdLabelAlignment((String)markerClass);
		}

		@Override
		public ThresholdValueSet getSeriesThresholds(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			// With a location filter, series at other locations show no thresholds.
			if (thresholdLocations != null && !thresholdLocations.contains(header.getLocation()))
				return null;
			return header.getThresholdValueSet();
		}

		@Override
		public Object getAreaKey(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			// Series outside every area have no area key, colour or line style.
			if (chartAreas.containsKey(header))
				return chartAreas.get(header);
			return null;
		}

		@Override
		public Color getAreaColor(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			if (chartAreas.containsKey(header)) {
				final ChartArea chartArea = (ChartArea)chartAreas.get(header);
				return chartArea.getColor();
			}
			return null;
		}

		@Override
		public String getAreaLineStyle(final TimeSeriesArray timeSeries) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
			if (chartAreas.containsKey(header)) {
				final ChartArea chartArea = (ChartArea)chartAreas.get(header);
				return chartArea.getLineStyle();
			}
			return null;
		}

		@Override
		public Branch getSeriesBranch(final TimeSeriesArray timeSeries) {
			final Location location = ((FewsTimeSeriesHeader)timeSeries.getHeader()).getLocation();
			return location.getBranch();
		}

		private String getAxisCaption(final ParameterGroup parameterGroup) {
			final String unit = XmlChartBuilder.this.displayUnitsUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
			return parameterGroup.getName() + " (" + unit + ')';
		}

		private String composeAxisCaption(final Object axisKey) {
			if ( ! (axisKey instanceof TimeSeriesArray)) return "";
			final TimeSeriesArray timeSeries = (TimeSeriesArray)axisKey;
			if ( ! (timeSeries.getHeader() instanceof FewsTimeSeriesHeader)) return "";
			return getAxisCaption(((FewsTimeSeriesHeader)timeSeries.getHeader()).getParameter().getGroup());
		}

		@Override
		public boolean hasMarkerRotationParameter(FewsTimeSeriesHeader header){
			// Rotation settings use the regularity of the time series set's step, not the array's
			// own step used for colours and markers.
			return  XmlChartBuilder.this.displayOptions.hasMarkerRotationParameter(
					header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
		}

		@Override
		public String getMarkerRotationParameterId(FewsTimeSeriesHeader header) {
			return XmlChartBuilder.this.displayOptions.getMarkerRotationParameterId(
					header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
		}

		@Override
		public FewsTimeSeriesHeader getRotatedMarkerHeader(FewsTimeSeriesHeader header, RegionConfig regionConfig) {
			// A null rotation parameter id means the series has no rotated markers.
			final String markerRotationParameterId = getMarkerRotationParameterId(header);
			if (markerRotationParameterId == null) {
				return null;
			}
			else {
				final Parameter rotationParameter = regionConfig.getParameters().get(markerRotationParameterId);
				return header.createCopyNewParameter(rotationParameter);
			}
		}

		@Override
		public String getMarkerIconName(FewsTimeSeriesHeader header) {
			return XmlChartBuilder.this.displayOptions.getMarkerIconName(header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
		}

		@Override
		public int getMarkerRotationOffset(FewsTimeSeriesHeader header) {
			return XmlChartBuilder.this.displayOptions.getMarkerRotationOffset(header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
		}

		@Override
		public ConfigFiles<IconDescriptor> getIconFiles() {
			return iconFiles;
		}
	}

	/**
	 * Holds one chart series' settings, with these defaults: marker size 6, visible in legend, on
	 * the left axis only, and NaN min and max meaning unset.
	 */
	static class ChartPreferences {
		private Color color = null;
		private String lineStyle = null;
		private int markerSize = 6;
		private String markerStyle = null;
		private String label = null;
		private double min = Double.NaN;
		private double max = Double.NaN;
		private boolean visibleInLegend = true;
		private boolean legendItemPerEnsembleMember = false;
		private boolean forecastTimeMarkerVisible = false;
		private boolean attachedToLeftAxis = true;
		private boolean attachedToRightAxis = false;

		public Color getColor() {
	    	return color;
    	}
		public void setColor(final String color) {
			try {
				// The parsed colour is remapped through the lines palette. An invalid colour
				// string escapes as an unchecked RuntimeException wrapping the
				// ValidationException.
				this.color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor (DataStoreCastorUtils.createColorFromCastor(color) );
			}
			catch (final ValidationException e) {
				throw new RuntimeException(e);
			}
        }
		public String getLineStyle() {
	    	return lineStyle;
    	}
		public void setLineStyle(final ChartLineStyleEnumStringType lineStyle) {
	    	this.lineStyle = lineStyle.toString();
    	}
		public int getMarkerSize() {
	    	return markerSize;
    	}
		public void setMarkerSize(final int markerSize) {
	    	this.markerSize = markerSize;
    	}
		public String getMarkerStyle() {
	    	return markerStyle;
    	}
		public void setMarkerStyle(final MarkerStyleEnumStringType markerStyle) {
	    	this.markerStyle = markerStyle.toString();
    	}
		public void setLabel(final String label) {
			this.label=label;
		}
		public String getLabel(){
			return this.label;
		}
		public double getMin() {
	    	return min;
    	}
		public void setMin(final double min) {
	    	this.min = min;
    	}
		public double getMax() {
	    	return max;
    	}
		public void setMax(final double max) {
	    	this.max = max;
    	}
		public boolean isVisibleInLegend() {
	    	return visibleInLegend;
    	}
		public void setVisibleInLegend(final boolean visibleInLegend) {
	    	this.visibleInLegend = visibleInLegend;
    	}
		public boolean isLegendItemPerEnsembleMember() {
	    	return legendItemPerEnsembleMember;
    	}
		public void setLegendItemPerEnsembleMember(final boolean legendItemPerEnsembleMember) {
	    	this.legendItemPerEnsembleMember = legendItemPerEnsembleMember;
    	}
		public boolean isForecastTimeMarkerVisible() {
			return forecastTimeMarkerVisible;
		}
		public void setForecastTimeMarkerVisible(final boolean forecastTimeMarkerVisible) {
			this.forecastTimeMarkerVisible = forecastTimeMarkerVisible;
		}
		public boolean isAttachedToLeftAxis() {
			return attachedToLeftAxis;
		}
		public void setAttachedToLeftAxis(final boolean attachedToLeftAxis) {
			this.attachedToLeftAxis = attachedToLeftAxis;
		}
		public boolean isAttachedToRightAxis() {
			return attachedToRightAxis;
		}
		public void setAttachedToRightAxis(final boolean attachedToRightAxis) {
			this.attachedToRightAxis = attachedToRightAxis;
		}
	}

	/**
	 * Fill area settings for series grouped in one area element. The colour may be filled in later
	 * through setColor.
	 */
	public static class ChartArea {
		private String lineStyle = null;
		private double lineWidth = 0;
		private Color color = null;

		public ChartArea(final ChartAreaComplexType chartArea)
		throws ValidationException {
			this(chartArea, null);
		}

		/**
		 * The configured colour wins over the given one. Opaqueness is only applied to a colour
		 * known here, for example 40 percent gives alpha 102; a colour set later through setColor
		 * is used as given.
		 */
		public ChartArea(final ChartAreaComplexType chartArea, final Color color)
		throws ValidationException {
			createFillLineElements(chartArea);
			if (chartArea.getColor() != null)
				this.color = DataStoreCastorUtils.createColorFromCastor(chartArea.getColor());
			else
				this.color = color;
			if (chartArea.hasOpaquenessPercentage() && this.color != null) {
				final int alpha = (int)(chartArea.getOpaquenessPercentage() / 100.0 * 255);
				this.color = ColorUtils.createAlphaColor(this.color, alpha);
			}
		}

		public void setColor(final Color color) {
			this.color=color;
		}

		public Color getColor() {
			return color;
		}

		public String getLineStyle() {
			return lineStyle;
		}

		public double getLineWidth() {
			return lineWidth;
		}

		public boolean hasLineWidth() {
			// Only a positive width counts as configured.
			return lineWidth > 0.0;
		}

		private void createFillLineElements(final ChartAreaComplexType chartArea) {
			final ChartAreaFillLineElements fillLineElements = chartArea.getChartAreaFillLineElements();
			if (fillLineElements == null)
				return;
			this.lineStyle = fillLineElements.getLineStyle().toString();

			// none, bar and area line styles are cleared to null with a warning, and line width is
			// then not read.
			if (lineStyle.equalsIgnoreCase("none") || lineStyle.equalsIgnoreCase("bar") || lineStyle.equalsIgnoreCase("area")) {
				log.warn("Note: configuration of lineStyle=none/bar/area for areas means that an area simply filled with color " +
				" will be displayed.");
				lineStyle = null;
			}
			else {
				if (fillLineElements.hasLineWidth())
					lineWidth=fillLineElements.getLineWidth();
			}
		}
	}

	/**
	 * NaN min, max, tick unit and scale unit mean unset, and ticksNumber stays -1 when not
	 * configured.
	 */
	static class AxisConfiguration {
		private double min = Double.NaN;
		private double max = Double.NaN;
		/**
		 * Default margins of 5 percent of the axis range at each end.
		 */
		private double lowerMargin = 0.05;
		private double upperMargin = 0.05;
		private int ticksNumber = -1;
		private double[] tickValues = null;
		private String[] tickLabels = null;
		private double tickUnit = Double.NaN;
		private double scaleUnit = Double.NaN;
		private String caption = null;
		private NumberFormat tickFormat = null;
		private Font tickFont = new Font("SansSerif", Font.PLAIN, 9);
		private Font titleFont = new Font("SansSerif", Font.PLAIN, 10);
		private boolean datumAxis = false;

		private AxisTicksConverter deprecatedRatingCurveTickConverter = null;
		private RatingCurve piRatingCurve = null;

		/**
		 * Overwrites only fields present in the element, so a format-level call followed by a
		 * chart-level call layers the chart on top. A present tick choice element resets tick
		 * values, labels and tick unit even when it lacks them. Margin percentages become
		 * fractions, for example 10 becomes 0.1.
		 */
		public void initialize(final ChartAxisFormatComplexType chartAxisFormat, final Locale locale) {
			if (chartAxisFormat.hasMax())
				this.max = new Double(chartAxisFormat.getMax());
			if (chartAxisFormat.hasMin())
				this.min = new Double(chartAxisFormat.getMin());
			if (chartAxisFormat.hasUpperMarginPercentage())
				this.upperMargin = chartAxisFormat.getUpperMarginPercentage() / 100.0;
			if (chartAxisFormat.hasLowerMarginPercentage())
				this.lowerMargin = chartAxisFormat.getLowerMarginPercentage() / 100.0;
			if (chartAxisFormat.getCaption() != null)
				this.caption = chartAxisFormat.getCaption();

			final ChartAxisFormatComplexTypeChoice choice = chartAxisFormat.getChartAxisFormatComplexTypeChoice();
			if (choice != null) {
				this.tickValues = getAxisTickValuesFromCastor(choice.getTick());
				this.tickLabels = getAxisTickLabelsFromCastor(choice.getTick());
				this.tickUnit = choice.hasTickUnit() ? choice.getTickUnit() : Double.NaN;
				if(choice.hasNumberOfTicks()) {
					this.ticksNumber = choice.getNumberOfTicks();
				}
			}
			// Explicit ticks get a LabelNumberFormat. Otherwise a format pattern gets a
			// DecimalFormat with the locale's symbols. With neither, the earlier tick format is
			// kept.
			if (this.tickValues != null)
				this.tickFormat = new LabelNumberFormat(this.tickValues,this.tickLabels);
			else if (chartAxisFormat.getFormat() != null)
				this.tickFormat = new DecimalFormat(chartAxisFormat.getFormat(), DecimalFormatSymbols.getInstance(locale));
			if (chartAxisFormat.getFont() != null)
				this.tickFont = DataStoreCastorUtils.createFontFromCastor(chartAxisFormat.getFont(), tickFont);
			if (chartAxisFormat.getTitleFont() != null)
				this.titleFont = DataStoreCastorUtils.createFontFromCastor(chartAxisFormat.getTitleFont(), titleFont);
			if (chartAxisFormat.hasScaleUnit())
				this.scaleUnit = chartAxisFormat.getScaleUnit();
		}

		/**
		 * Min, max, ticks and scale unit are not copied and keep their unset defaults. Margins,
		 * tick format and fonts are taken from the left axis as it stands at call time.
		 */
		public static AxisConfiguration createDatumAxis(final AxisConfiguration leftAxis, final ChartDatumAxisComplexType datumAxis){
			final AxisConfiguration config = new AxisConfiguration();
			config.datumAxis=true;
			config.caption=datumAxis.getCaption();
			config.lowerMargin=leftAxis.lowerMargin;
			config.upperMargin=leftAxis.upperMargin;
			config.tickFormat=leftAxis.tickFormat;
			config.tickFont=leftAxis.tickFont;
			config.titleFont=leftAxis.titleFont;
			return config;
		}
	}
}
