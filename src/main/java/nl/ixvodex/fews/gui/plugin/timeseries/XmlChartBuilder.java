/*
 * Builds chart beans for reports from a parsed chart definition, a chart format and a map from
 * variable id to time series arrays. createChartBeanFromCastor reads the definition into builder
 * fields: per-header preferences and areas, left and right axis settings, and the header that
 * first claims the right axis. It then sets the bean's markers, legend, fonts, colours and
 * threshold scaling, and finally hands the bean the combined arrays. The nested ChartBeanListener
 * is added to each bean and answers per-series and per-axis questions by reading those builder
 * fields at call time, with per-series preferences taking precedence over display options. Because
 * of that shared state, a later build on the same builder changes what an earlier bean's listener
 * returns; createCopyWithChartBean builds into a fresh builder instead. createChartBean is a
 * shorter path that takes arrays directly and uses fixed fonts, a fixed date pattern and
 * two-threshold scaling.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JLabel;

import nl.ixvodex.fews.castor.ChartAreaComplexType;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexType;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoice;
import nl.ixvodex.fews.castor.ChartAxisTickComplexType;
import nl.ixvodex.fews.castor.ChartComplexType;
import nl.ixvodex.fews.castor.ChartComplexTypeChoice;
import nl.ixvodex.fews.castor.ChartComplexTypeChoice2;
import nl.ixvodex.fews.castor.ChartComplexTypeSequence;
import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexTypeSequence;
import nl.ixvodex.fews.castor.ChartTimeSeriesComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;
import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.fews.castor.types.PlacementEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Branches;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.ImmutableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.chart.axis.DateTickUnit;

public class XmlChartBuilder
{
	/**
	 * Shared logger; used here only to warn when a configured report image name is not found.
	 */
	private static final Logger log = Logger.getLogger(XmlChartBuilder.class);
	/**
	 * Default AWT toolkit, used to create plot background and foreground images from config file
	 * URLs; Toolkit.createImage returns before the image data is loaded, so loading happens when
	 * the image is first used.
	 */
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();

	// miscellaneous
	private boolean legendVisible = true;
	/**
	 * Legend flags read by the listener's caption logic and passed to the bean.
	 * createChartBeanFromCastor resets both to visible and horizontal before applying the format,
	 * while createChartBean uses whatever the last build left.
	 */
	private boolean verticalLegend = false;
	/**
	 * Locale for the bean, the bottom axis date pattern and the decimal symbols of axis tick
	 * formats.
	 */
	private Locale locale;
	/**
	 * Time zone given to the date formats built here; its raw offset aligns the whole-day period,
	 * and a raw offset ignores daylight saving.
	 */
	private TimeZone timeZone;
	/**
	 * Per-series preferences keyed by array header, filled in the main build loop and read by the
	 * listener. The map is never replaced or cleared, so entries from earlier builds on the same
	 * builder stay unless the same header overwrites them.
	 */
	private Map<TimeSeriesHeader, ChartPreferences> chartPreferences = new HashMap<TimeSeriesHeader, ChartPreferences>();
	/**
	 * Maps each header listed under a chart area to its ChartArea. Several headers can share one
	 * ChartArea instance, so a colour set on it applies to all of them. Replaced at the start of
	 * every castor build.
	 */
	private Map<TimeSeriesHeader, ChartArea> chartAreas = new HashMap<TimeSeriesHeader, ChartArea>();
	/**
	 * Header of the first array whose preferences attach to the right axis, or null. When
	 * non-null, the listener puts all series in one plot keyed "first" and gives them a right axis
	 * keyed "right", and this header supplies the right axis default caption.
	 */
	private FewsTimeSeriesHeader firstRightAxisHeader = null;
	/**
	 * Locations whose thresholds are shown; null passes on the thresholds of every series.
	 */
	private Locations thresholdLocations = null;

	/**
	 * Threshold scaling name from the format, compared as text to choose how many lower and upper
	 * thresholds the bean includes in axis scaling.
	 */
	private String thresholdAxisScaling = null;

	// axis configuration
	private AxisConfiguration leftAxisConfig = new AxisConfiguration();
	/**
	 * Left and right axis settings. Each castor build replaces both with fresh instances and then
	 * layers format and chart settings onto them; the listener reads whichever instance the field
	 * holds when it is asked.
	 */
	private AxisConfiguration rightAxisConfig = new AxisConfiguration();

	/**
	 * Bean built by createCopyWithChartBean; stays null for builders used through the other build
	 * methods, which return their bean instead.
	 */
	private TimeSeriesChartBean chartBean = null;


	/**
	 * May be null; every listener lookup that uses it checks for null and then returns null or a
	 * fallback.
	 */
	private final TimeSeriesDisplayOptions displayOptions;

	/**
	 * Used to resolve the chart's configured threshold group id; the castor build throws when the
	 * id is unknown.
	 */
	final private ThresholdGroups thresholdGroups;
	/**
	 * Location-to-branch lookup for getSeriesBranch; null gives no branch for any series.
	 */
	final private Branches branches;

	/**
	 * Image config files, looked up by name for plot images; the constructor replaces null with
	 * ConfigFileSelection.NONE.
	 */
	ConfigFileSelection<ReportImageDescriptor> configImageFiles;

	/**
	 * Listener added to each bean. It holds no state of its own and reads the enclosing builder's
	 * fields on every call. Colour, shape and line style follow one pattern: display options give
	 * a default chosen by parameter, qualifier set, regularity of the time step and ensemble
	 * member, and a value from the series' chart preferences then replaces it.
	 */
	private class ChartBeanListener extends DefaultTimeSeriesChartBeanListener
	{
		/**
		 * Attempts to find a parameter-specific color, then uses the default color
		 *
		 * @param array The array for which to find the color.
		 * @return preferred color
		 */
		public Color getPreferredSeriesColor(TimeSeriesArray array)
		{
			// The cast requires every array to carry a FewsTimeSeriesHeader; any other header type
			// throws ClassCastException.
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			Color preferredColor = null;
			if (displayOptions != null)
				preferredColor = displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header))
				preferences = chartPreferences.get(header);
			// A configured preferred colour wins over the display-option colour; without either,
			// the result is null.
			if (preferences != null && preferences.getColor() != null)
				preferredColor = preferences.getColor();
			return preferredColor;
		}

		/**
		 * Attempts to find a parameter-specific shape, then uses the default shape for regular vs non-regular timesteps
		 *
		 * @param array The array for which to find the shape.
		 * @return preferred shape
		 */
		public Shape getSeriesShape(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			Shape markerShape = null;
			if (displayOptions != null)
			{
				ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
				markerShape = SeriesShapes.getShape(marker);
			}
			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header))
				preferences = chartPreferences.get(header);
			// A configured marker style wins and is sized by the preference's marker size, which
			// defaults to 6.
			if (preferences != null && preferences.getMarkerStyle() != null)
				markerShape = SeriesShapes.getShape(preferences.getMarkerStyle(), preferences.getMarkerSize());
			return markerShape;
		}

		/**
		 * Same precedence as colour: the display-option line style, replaced by the chart's
		 * configured style when one is present.
		 */
		public String getSeriesLineStyle(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			String lineStyle = null;
			if (displayOptions != null)
				lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header))
				preferences = chartPreferences.get(header);
			if (preferences != null && preferences.getLineStyle() != null)
				lineStyle = preferences.getLineStyle();
			return lineStyle;
		}


		/**
		 * Returns true if the given series should be shown in the legend, according to its chart configuration.
		 */
		public Boolean isSeriesVisibleInLegend(TimeSeriesArray array)
		{
			// A header without preferences stays visible in the legend.
			Boolean visible = true;
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			if (chartPreferences.containsKey(header))
			{
				ChartPreferences preferences = chartPreferences.get(header);
				if (preferences != null)
					visible = preferences.isVisibleInLegend();
			}
			return visible;
		}

		/**
		 * Returns the maximum value for this array, if configured in the chart form.
		 * Returns null if no maximum is configured.
		 */
		public Double getSeriesMax(TimeSeriesArray array)
		{
			// Resolution order: the series' own max, then the left axis max if the series is
			// attached to it, then the right axis max. Left is tested first, so a series attached
			// to both axes takes the left value. A header without preferences has no limit.
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null)
				return null;
			if (preferences.getMax() != null)
				return preferences.getMax();
			if (preferences.isAttachedToLeftAxis())
				return leftAxisConfig.max;
			if (preferences.isAttachedToRightAxis())
				return rightAxisConfig.max;
			return null;
		}

		/**
		 * Same resolution order as getSeriesMax, for the minimum.
		 */
		public Double getSeriesMin(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null)
				return null;
			if (preferences.getMin() != null)
				return preferences.getMin();
			if (preferences.isAttachedToLeftAxis())
				return leftAxisConfig.min;
			if (preferences.isAttachedToRightAxis())
				return rightAxisConfig.min;
			return null;
		}

		public String getSeriesCaption(TimeSeriesArray array)
		{
			// Returns empty captions when the legend is hidden and for every ensemble member whose
			// index is not 0, so an ensemble gives a single legend caption.
			if (!legendVisible)
				return "";
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			if (header.getEnsembleMemberIndex() != 0)
				return "";
			if (chartPreferences.containsKey(header))
			{
				ChartPreferences preferences = chartPreferences.get(header);
				// A configured label replaces the built caption entirely.
				if (preferences != null && preferences.getLabel() != null)
					return preferences.getLabel();
			}
			// Construct a caption from the parameter, qualifier and location short names and the module instance description.
			List<String> res = new ArrayList<String>();
			res.add(header.getParameter().getShortName());
			if (header.getQualifierSet() != QualifierSet.NONE)
				res.add(header.getQualifierSet().getShortName());
			res.add(header.getLocation().getShortName());

			String moduleInstanceId;
			// A group index of -1 takes the module instance id from the first descriptor of the
			// time series set; otherwise the group's own module instance id is used.
			if (header.getTimeSeriesGroup().getIndex() == -1)
				moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
			else
				moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
			String moduleInstanceName = displayOptions == null ? null : displayOptions.getModuleInstanceDescription(moduleInstanceId);
			if (moduleInstanceName != null && moduleInstanceName.length() > 0)
				res.add(moduleInstanceName);
			// For example, parameter P, qualifier Q, location L and description D give "P - Q - L
			// - D"; with no qualifier and no description the caption is "P - L".
			return TextUtils.join(res.toArray(), " - ");
		}

		/**
		 * Returns a proper caption for the given axis.
		 *
		 * @return the configured caption, or the parameter group name and display unit
		 */
		public String getAxisCaption(Object axisKey)
		{
			// Right axis keys are the string "right", while left axis keys are ParameterGroup
			// objects, which do not equal that string. The right fallback needs
			// firstRightAxisHeader, and that field is set whenever getRightAxisKey returns
			// "right".
			if (axisKey.equals("right"))
			{
				if (rightAxisConfig.caption != null)
					return rightAxisConfig.caption;
				ParameterGroup group = firstRightAxisHeader.getParameter().getGroup();
				return group.getName() + " (" + group.getDisplayUnit() + ')';
			}
			if (leftAxisConfig.caption != null)
				return leftAxisConfig.caption;
			// The default caption is the group name followed by its display unit in parentheses:
			// group G with unit U gives "G (U)".
			ParameterGroup group = (ParameterGroup)axisKey;
			return group.getName() + " (" + group.getDisplayUnit() + ')';
		}

		/**
		 * Returns the tick unit for the given axis.
		 * The tick unit is the granularity of tick labels.
		 *
		 * @return a double value, or Double.NaN if the tick unit is automatic (unconfigured)
		 */
		public double getAxisTickUnit(Object axisKey)
		{
			// The axis getters share one pattern: the key "right" selects rightAxisConfig and any
			// other key selects the left one, so every left-axis parameter group shares a single
			// left configuration.
			if (axisKey.equals("right"))
				return rightAxisConfig.tickUnit;
			return leftAxisConfig.tickUnit;
		}

		/**
		 * Returns the scale unit for the given axis.
		 *
		 * @return a double value, or Double.NaN if the scale unit is automatic (unconfigured)
		 */
		public double getAxisScaleUnit(Object axisKey)
		{
			// NaN marks an unconfigured scale unit.
			if (axisKey.equals("right"))
				return rightAxisConfig.scaleUnit;
			return leftAxisConfig.scaleUnit;
		}

		/**
		 * Returns the upper margin for the given axis. This is a relative part of the distance between lower
		 * and upper bounds.
		 */
		public double getAxisUpperMargin(Object axisKey)
		{
			// Margins are fractions: a configured 10 percent arrives here as 0.1, and the default
			// is 0.05.
			if (axisKey.equals("right"))
				return rightAxisConfig.upperMargin;
			return leftAxisConfig.upperMargin;
		}

		/**
		 * Returns the lower margin for the given axis. This is a relative part of the distance between lower
		 * and upper bounds.
		 */
		public double getAxisLowerMargin(Object axisKey)
		{
			if (axisKey.equals("right"))
				return rightAxisConfig.lowerMargin;
			return leftAxisConfig.lowerMargin;
		}

		/**
		 * Null when no explicit ticks were configured for that axis.
		 */
		public double[] getAxisTickValues(Object axisKey)
		{
			if (axisKey.equals("right"))
				return rightAxisConfig.tickValues;
			return leftAxisConfig.tickValues;
		}

		/**
		 * Null unless the chart's own axis names a rating curve and one was passed to the build.
		 */
		public AxisTicksConverter getAxisRatingCurve(Object axisKey)
		{
			if (axisKey.equals("right"))
				return rightAxisConfig.deprecatedRatingCurve;
			return leftAxisConfig.deprecatedRatingCurve;
		}

		/**
		 * A label format over explicit ticks, a decimal format from the axis pattern, or null.
		 */
		public NumberFormat getAxisTickNumberFormat(Object axisKey)
		{
			if (axisKey.equals("right"))
				return rightAxisConfig.tickFormat;
			return leftAxisConfig.tickFormat;
		}

		/**
		 * Returns the plot key to be assigned to the given series.
		 * When a right axis is used all series share a single plot.
		 */
		public Object getPlotKey(TimeSeriesArray array)
		{
			// With any right-axis series, all arrays share the plot "first"; otherwise arrays are
			// grouped into one plot per parameter group.
			if (firstRightAxisHeader != null)
				return "first";
			// we use as the plot key the parameter group
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			return header.getParameter().getGroup();
		}

		public Object getLeftAxisKey(TimeSeriesArray array)
		{
			// we use as the axis key the parameter group
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			return header.getParameter().getGroup();
		}

		public Object getRightAxisKey(TimeSeriesArray array)
		{
			// The result depends only on whether some series claimed the right axis, not on this
			// array, so either every array gets "right" or none does.
			if (firstRightAxisHeader == null)
				return null;
			return "right";
		}


		/**
		 * @param array the time series that was double clicked.
		 * @param time  the time nearest the mouse click
		 * @param value the value nearest the mouse click
		 */
		@Override
		public void seriesDoubleClicked(TimeSeriesArray array, long time, float value)
		{
		}

		/**
		 * Domain marker style comes only from display options, looked up by the key's name. The
		 * key is cast to String, so a key of another type throws ClassCastException.
		 */
		@Override
		public String getDomainMarkerLineStyle(Object key)
		{
			String name = (String)key;
			String lineStyle = null;
			if (displayOptions != null)
				lineStyle = displayOptions.getLineStyle(name);
			return lineStyle;
		}

		@Override
		public Color getDomainMarkerColor(Object key)
		{
			String name = (String)key;
			Color preferredColor = null;
			if (displayOptions != null)
				preferredColor = displayOptions.getColor(name);
			return preferredColor;
		}

		/**
		 * Null when no display options were given.
		 */
		public String getDomainMarkerLineLabel(String key)
		{
			String lineLabel = null;
			if (displayOptions != null)
				lineLabel = displayOptions.getLabel(key);
			return lineLabel;
		}


		/**
		 * Returns null, hiding thresholds, for locations outside thresholdLocations; with no
		 * location filter, each header's own threshold value set is returned.
		 */
		public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			if (thresholdLocations != null && !thresholdLocations.contains(header.getLocation()))
				return null;
			else
				return header.getThresholdValueSet();
		}


		/**
		 * The ChartArea object itself is the area key, so arrays mapped to the same area object
		 * land in the same area; null means the array is in no area.
		 */
		public Object getAreaKey(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			if (chartAreas.containsKey(header))
				return chartAreas.get(header);
			else return null;
		}

		/**
		 * The area colour may have been filled from a series colour during the build.
		 */
		public Color getAreaColor(TimeSeriesArray array)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			if (chartAreas.containsKey(header))
			{
				ChartArea chartArea = chartAreas.get(header);
				return chartArea.getColor();
			}
			return null;
		}

		/**
		 * Looks up the branch by location id; null when no branches were given.
		 */
		@Override
		public Object getSeriesBranch(final TimeSeriesArray pValue) {
			if (branches!=null) {
				return branches.get(pValue.getHeader().getLocationId());
			} else {
				return null;
			}
		}

		/**
		 * No series is annotated.
		 */
		public boolean isSeriesAnnotated(TimeSeriesArray array)
		{
			return false;
		}
	}



	/**
	 * Builder without report images; configImageFiles becomes NONE.
	 */
	public XmlChartBuilder(final TimeSeriesDisplayOptions displayOptions, final ThresholdGroups thresholdGroups, final Branches branches, Locale locale, TimeZone timeZone)
	{
		this(displayOptions, null, thresholdGroups, branches, locale, timeZone );
	}

	/**
	 * Builder without branches, so getSeriesBranch returns null.
	 */
	public XmlChartBuilder(TimeSeriesDisplayOptions displayOptions, ConfigFileSelection<ReportImageDescriptor> configImageFiles, ThresholdGroups thresholdGroups, Locale locale, TimeZone timeZone)
	{
		this( displayOptions, configImageFiles, thresholdGroups, null, locale, timeZone);
	}

	/**
	 * The other two constructors delegate here.
	 */
	public XmlChartBuilder(final TimeSeriesDisplayOptions displayOptions, final ConfigFileSelection<ReportImageDescriptor> configImageFiles, final ThresholdGroups thresholdGroups, final Branches branches, Locale locale, TimeZone timeZone)
	{
		this.displayOptions = displayOptions;
		this.thresholdGroups = thresholdGroups;
		this.branches = branches;
		this.locale = locale;
		this.timeZone = timeZone;

		if (configImageFiles == null)
			this.configImageFiles = ConfigFileSelection.NONE;
		else
			this.configImageFiles = configImageFiles;
	}

	/**
	 * Convenience form with no global or report variables, no threshold location filter and no
	 * rating curve.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(ChartComplexType castor, ChartFormatComplexType castorFormat, Map inputArrays, long time0,
													 boolean adaptTimeZeroForForecastTimeSeries, int width, int height)
		throws WorkflowPluginException, ValidationException
	{
		return createChartBeanFromCastor(castor, castorFormat, inputArrays, time0, adaptTimeZeroForForecastTimeSeries, null, null, null, width, height);
	}

	/**
	 * Builds into a new builder made from the same constructor inputs and keeps the bean there.
	 * That bean's listener then reads state that no later build on this builder can replace.
	 * Retrieve the bean with getChartBean.
	 */
	public final XmlChartBuilder createCopyWithChartBean(ChartComplexType castor, ChartFormatComplexType castorFormat, Map inputArrays, long time0,
														 boolean adaptTimeZeroForForecastTimeSeries, VariableComplexType[] globalVariables, VariableComplexType[] reportVariables,
														 Locations thresholdLocations, int width, int height, DeprecatedRatingCurveTransformation deprecatedRatingCurve)
		throws WorkflowPluginException, ValidationException
	{
		final XmlChartBuilder chartBuilder = new XmlChartBuilder(displayOptions, configImageFiles, thresholdGroups, branches, locale, timeZone);
		chartBuilder.chartBean = chartBuilder.createChartBeanFromCastor(castor, castorFormat, inputArrays, time0, adaptTimeZeroForForecastTimeSeries, globalVariables, reportVariables,
					thresholdLocations, width, height, deprecatedRatingCurve);
		return chartBuilder;
	}

	/**
	 * Works only on builders returned by createCopyWithChartBean.
	 */
	public TimeSeriesChartBean getChartBean()
	{
		if (chartBean == null)
			throw new IllegalStateException("this.chartBean == null ! Create XmlChartBuilder using the method createCopyWithChartBean !");
		return chartBean;
	}

	/**
	 * Steps in order: collect the series references of areas and chart, resolve the whole-day
	 * period and time zero from the first variable, layer the axis settings, read legend, date
	 * format, colours, images and fonts, create the bean and its listener, gather the arrays while
	 * recording preferences and area colours, and then set markers and threshold groups and pass
	 * the combined arrays to the bean.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(ChartComplexType castor, ChartFormatComplexType castorFormat, Map inputArrays, long time0,
													 boolean adaptTimeZeroForForecastTimeSeries, VariableComplexType[] globalVariables, VariableComplexType[] reportVariables, Locations thresholdLocations,
													 int width, int height, DeprecatedRatingCurveTransformation deprecatedRatingCurve)
		throws WorkflowPluginException, ValidationException
	{
		// Null keeps the thresholds of every location.
		this.thresholdLocations = thresholdLocations;

		this.legendVisible = true;
		this.verticalLegend = false;
		// Area and right-axis state are reset for each build, but chartPreferences is kept and
		// only overwritten header by header.
		chartAreas = new HashMap<TimeSeriesHeader, ChartArea>();
		firstRightAxisHeader = null;

		// collect the time series of all areas, followed by the time series of the chart itself
		ChartTimeSeriesComplexType[] chartTimeSeriesComplexTypes = new ChartTimeSeriesComplexType[0];
		// Each area adds its series references to the list and creates one ChartArea; every array
		// behind those references is mapped to that ChartArea.
		for (int iArea = 0; iArea < castor.getAreaCount(); iArea++)
		{
			ChartAreaComplexType areaComplexType = castor.getArea(iArea);
			chartTimeSeriesComplexTypes = (ChartTimeSeriesComplexType[])ObjectArrayUtils.join(chartTimeSeriesComplexTypes, areaComplexType.getTimeSeries());
			ChartArea chartArea = new ChartArea(areaComplexType);
			for (int i = 0; i < areaComplexType.getTimeSeriesCount(); i++)
			{
				String varId = areaComplexType.getTimeSeries(i).getContent();
				TimeSeriesArrays tmsArrays = (TimeSeriesArrays)inputArrays.get(varId);
				int m = tmsArrays.size();
				for (int j = 0; j < m; j++)
				{
					chartAreas.put((tmsArrays.get(j)).getHeader(), chartArea);
				}
			}
		}
		chartTimeSeriesComplexTypes = ObjectArrayUtils.join(chartTimeSeriesComplexTypes, castor.getTimeSeries());
		// A chart with no series in its areas or in its own list is rejected.
		if (chartTimeSeriesComplexTypes.length < 1)
			throw new ValidationException("Chart '" + castor.getId() + "' does not contain any timeseries !");

		// Only the first referenced variable feeds the time zero search below.
		String variableId = chartTimeSeriesComplexTypes[0].getContent();

		Period wholeDayPeriod = null;
		// if the relativeWholePeriod is set in the chart
		if (castorFormat.getChartFormatComplexTypeChoice2() != null && castorFormat.getChartFormatComplexTypeChoice2().getRelativeWholePeriod() != null)
		{
			// get the full day period for the chart
			try
			{
				RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(castorFormat.getChartFormatComplexTypeChoice2().getRelativeWholePeriod());
				Period period = relativePeriod.getPeriod(time0);
				// Both ends are floored with a step of one day in milliseconds (24*60*60*1000 =
				// 86,400,000) and the negated raw offset of the time zone.
				long start = DateUtils.floorTime(period.getStartTime(), -timeZone.getRawOffset(), 24 * 60 * 60 * 1000);
				long end = DateUtils.floorTime(period.getEndTime(), -timeZone.getRawOffset(), 24 * 60 * 60 * 1000);
				wholeDayPeriod = new Period(start, end);
			}
			catch (ValidationException e)
			{
				// A relative period that cannot be built is reported as a plugin failure.
				throw new WorkflowPluginException(e);
			}

		}

		TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)inputArrays.get(variableId);
		if (timeSeriesArrays == null)
			throw new WorkflowPluginException("Nonexistent series with variable id " + variableId);

		// Restrict the time series to the whole day period
		if (wholeDayPeriod != null)
			timeSeriesArrays = getSubTimeSeriesArrays(timeSeriesArrays, wholeDayPeriod);

		// Determine the time zero of the chart from the task runs or external forecast times of the time series
		long chartTime0 = time0;
		// Three passes run in turn, each stopping at its first match, and a later pass overwrites
		// an earlier one. So a real task run of a simulated forecasting or temporary series wins
		// over an external forecast time, which wins over a simulated historical task run; with no
		// match, time0 is kept. NONE and dummy task runs are skipped, and Long.MIN_VALUE marks an
		// unset forecast time.
		if (adaptTimeZeroForForecastTimeSeries)
		{
			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
				if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL)
				{
					TaskRunDescriptor taskRunDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isDummy())
					{
						chartTime0 = taskRunDescriptor.getTime0();
						break;
					}
				}
			}
			int n1 = timeSeriesArrays.size();
			for (int i = 0; i < n1; i++)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
				if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && header.getExternalForecastTime() != Long.MIN_VALUE)
				{
					chartTime0 = header.getExternalForecastTime();
					break;
				}
			}
			int n2 = timeSeriesArrays.size();
			for (int i = 0; i < n2; i++)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
				if (header.getTimeSeriesSet().getTimeSeriesType().isSimulatedForecastingOrTemporary())
				{
					TaskRunDescriptor taskRunDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isDummy())
					{
						chartTime0 = taskRunDescriptor.getTime0();
						break;
					}
				}
			}
		}

		// Axis settings are layered: fresh defaults, then the format's axis, then chart-level
		// ticks and scale units, then the chart's own axis definition. Each step overwrites only
		// what it configures, so the chart definition has the last word.
		leftAxisConfig = new AxisConfiguration();
		rightAxisConfig = new AxisConfiguration();
		if (castorFormat.getLeftAxis() != null)
			leftAxisConfig.initialize(castorFormat.getLeftAxis(), locale);
		if (castorFormat.getRightAxis() != null)
			rightAxisConfig.initialize(castorFormat.getRightAxis(), locale);

		ChartComplexTypeChoice leftChoice = castor.getChartComplexTypeChoice();
		if (leftChoice != null)
		{
			// An empty tick list gives null values and labels, and an unset tick unit becomes NaN.
			leftAxisConfig.tickValues = getAxisTickValuesFromCastor(leftChoice.getLeftAxisTick());
			leftAxisConfig.tickLabels = getAxisTickLabelsFromCastor(leftChoice.getLeftAxisTick());
			leftAxisConfig.tickUnit = leftChoice.hasLeftAxisTickUnit() ? leftChoice.getLeftAxisTickUnit() : Double.NaN;
		}
		// Explicit ticks get a label format that pairs each value with the label at the same
		// index.
		if (leftAxisConfig.tickValues != null)
			leftAxisConfig.tickFormat = new LabelNumberFormat(leftAxisConfig.tickValues, leftAxisConfig.tickLabels);

		ChartComplexTypeChoice2 rightChoice = castor.getChartComplexTypeChoice2();
		if (rightChoice != null)
		{
			rightAxisConfig.tickValues = getAxisTickValuesFromCastor(rightChoice.getRightAxisTick());
			rightAxisConfig.tickLabels = getAxisTickLabelsFromCastor(rightChoice.getRightAxisTick());
			rightAxisConfig.tickUnit = rightChoice.hasRightAxisTickUnit() ? rightChoice.getRightAxisTickUnit() : Double.NaN;
		}
		if (rightAxisConfig.tickValues != null)
			rightAxisConfig.tickFormat = new LabelNumberFormat(rightAxisConfig.tickValues, rightAxisConfig.tickLabels);

		if (castor.hasLeftAxisScaleUnit())
			leftAxisConfig.scaleUnit = castor.getLeftAxisScaleUnit();
		if (castor.hasRightAxisScaleUnit())
			rightAxisConfig.scaleUnit = castor.getRightAxisScaleUnit();

		if (castor.getLeftAxis() != null)
		{
			leftAxisConfig.initialize(castor.getLeftAxis(), locale);
			// The passed rating curve is used only for an axis whose chart definition names one.
			if (deprecatedRatingCurve != null && castor.getLeftAxis().getRatingCurve() != null)
				leftAxisConfig.deprecatedRatingCurve = deprecatedRatingCurve;
		}
		if (castor.getRightAxis() != null)
		{
			rightAxisConfig.initialize(castor.getRightAxis(), locale);
			if (deprecatedRatingCurve != null && castor.getRightAxis().getRatingCurve() != null)
				rightAxisConfig.deprecatedRatingCurve = deprecatedRatingCurve;
		}
		TimeSpanComplexType timeSpan1 = castor.getForecastConfidenceTimeSpan1();
		TimeSpanComplexType timeSpan2 = castor.getForecastConfidenceTimeSpan2();
		TimeSpanComplexType timeSpan3 = castor.getForecastConfidenceTimeSpan3();

		// An unset span gives Long.MIN_VALUE, and the markers below are still put with that value.
		// Example: a chart time zero of 12:00 with a 6-hour span gives a marker at 18:00.
		long forecastConfidenceTime1 = timeSpan1 == null ? Long.MIN_VALUE : (chartTime0 + CastorUtils.createTimeSpanFromCastor(timeSpan1));
		long forecastConfidenceTime2 = timeSpan2 == null ? Long.MIN_VALUE : (chartTime0 + CastorUtils.createTimeSpanFromCastor(timeSpan2));
		long forecastConfidenceTime3 = timeSpan3 == null ? Long.MIN_VALUE : (chartTime0 + CastorUtils.createTimeSpanFromCastor(timeSpan3));
		boolean isPlotTime0 = castorFormat.getIncludeTime0();

		if (castorFormat.getChartFormatComplexTypeChoice() != null)
		{
			if (castorFormat.getChartFormatComplexTypeChoice().hasIncludeLegend())
			{
				legendVisible = castorFormat.getChartFormatComplexTypeChoice().getIncludeLegend();
			}
			else
			{
				// placement type 0 gives a vertical legend, type 2 hides the legend
				PlacementEnumStringType placement = castorFormat.getChartFormatComplexTypeChoice().getLegend().getPlacement();
				// Any other placement type keeps the visible horizontal legend set at the start.
				if (placement.getType() == 0)
				{
					verticalLegend = true;
				}
				else if (placement.getType() == 2)
				{
					legendVisible = false;
				}
			}
		}

		long[] timeZeros = null;
		if (isPlotTime0)
		{
			timeZeros = new long[1];
			timeZeros[0] = chartTime0;
		}

		// Default date format for the default locale, cast to SimpleDateFormat; setting the time
		// zone makes labels follow the builder's zone instead of the JVM default.
		SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getInstance();
		dateFormat.setTimeZone(timeZone); // this is very important !
		DateTickUnit dateTickUnit = null;
		DateTickUnit dateMinorTickUnit = null;
		boolean centerLabelsBetweenTicks = false;
		if (castorFormat.getBottomAxis() != null)
		{
			String format = castorFormat.getBottomAxis().getFormat();
			// Tick units and label centring are read only when a non-empty pattern is given;
			// otherwise the default format and automatic ticks stay.
			if (format != null && !format.equalsIgnoreCase(""))
			{
				format = TextUtils.replaceAll(format, "\\" + "n", "\n"); // Fix '\n' not working in castor config
				dateFormat = new SimpleDateFormat(format, locale);
				dateFormat.setTimeZone(timeZone); // this is very important !

				if (castorFormat.getBottomAxis().hasCenterLabelsBetweenTicks())
					centerLabelsBetweenTicks = castorFormat.getBottomAxis().getCenterLabelsBetweenTicks();


				TimeSpanComplexType castortickUnit = castorFormat.getBottomAxis().getTickUnit();
				if (castortickUnit != null)
					dateTickUnit = getDateTickUnitFromCastor(castortickUnit, dateFormat);

				TimeSpanComplexType castorMinorTickUnit = castorFormat.getBottomAxis().getMinorTickUnit();
				if (castorMinorTickUnit != null)
					dateMinorTickUnit = getDateTickUnitFromCastor(castorMinorTickUnit, dateFormat);
			}
		}

		// Test For ChartComplexType backgroundcolor&opaqueness (overruling backgroundcolor from format)
		Color backgroundColor = null;
		// The chart definition wins over the format. When only an opaqueness is set, the colour is
		// white; 50 percent gives alpha (int)(0.5*255) = 127.
		if (castor.getBackgroundColor() != null || castor.hasBackgroundOpaquenessPercentage())
			backgroundColor = createColorFromCastor(castor.getBackgroundColor(), castor.getBackgroundOpaquenessPercentage());
		// otherwise use format background-color
		else if (castorFormat.getBackgroundColor() != null || castorFormat.hasBackgroundOpaquenessPercentage())
			backgroundColor = createColorFromCastor(castorFormat.getBackgroundColor(), castorFormat.getBackgroundOpaquenessPercentage());

		// Plot Background Color, first check if available in Form
		Color plotBackgroundColor = null;
		// The plot background colour follows the same chart-before-format order; null leaves the
		// bean's default.
		if (castor.getChartComplexTypeSequence() != null)
			plotBackgroundColor = createColorFromCastor(castor.getChartComplexTypeSequence());
		// then check if available in Format
		else if (castorFormat.getChartFormatComplexTypeSequence() != null)
			plotBackgroundColor = createColorFromCastor(castorFormat.getChartFormatComplexTypeSequence());

		// Plot background image
		Image backgroundImage = null;
		// Images use the same chart-before-format order; a name missing from the image files gives
		// null after a warning.
		if (castor.getPlotBackgroundReportImage() != null)
			backgroundImage = createImageFromCastor(castor.getPlotBackgroundReportImage());
		else if (castorFormat.getPlotBackgroundReportImage() != null)
			backgroundImage = createImageFromCastor(castorFormat.getPlotBackgroundReportImage());

		// Plot foreground image
		Image foregroundImage = null;
		if (castor.getPlotForegroundReportImage() != null)
			foregroundImage = createImageFromCastor(castor.getPlotForegroundReportImage());
		else if (castorFormat.getPlotForegroundReportImage() != null)
			foregroundImage = createImageFromCastor(castorFormat.getPlotForegroundReportImage());

		Font titleFont = null;
		if (castorFormat.hasTitleFontSize())
		{
			// The title font keeps the family of the default Swing label font and changes only the
			// size.
			String fontName = new JLabel().getFont().getName();
			titleFont = new Font(fontName, Font.PLAIN, castorFormat.getTitleFontSize());
		}

		final TimeSeriesChartBean res = new TimeSeriesChartBean(locale, titleFont, backgroundColor, null, dateFormat, "local datum", "global datum");
		if (plotBackgroundColor != null)
			res.setPlotBackgroundColor(plotBackgroundColor);
		res.setPlotBackgroundImage(backgroundImage);
		res.setPlotForegroundImage(foregroundImage);

		// Set size
		res.setSize(width, height);
		res.setBottomTitleFont(new Font("SansSerif", Font.PLAIN, 10));
		res.setLegendFont(new Font("SansSerif", Font.PLAIN, 11));
		res.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));
		res.setAxisTitleFont(new Font("SansSerif", Font.PLAIN, 10));

		// includeTime0 produces two markers at chartTime0: a single "displayTime" value here and a
		// "timeZero" array further down.
		if (castorFormat.getIncludeTime0())
			res.putTimeMarker("displayTime", chartTime0);

		// One listener per bean. Later in this method, preferences and area colours are recorded
		// for the listener to read, before the arrays reach the bean.
		ChartBeanListener chartBeanListener = new ChartBeanListener();
		res.addListener(chartBeanListener);

		res.setVerticalLegend(verticalLegend);
		res.setLegendVisible(legendVisible);
		res.setCentreDateLabelsBetweenTicks(centerLabelsBetweenTicks);

		// "no thresholds" includes none, "all thresholds" includes every one, and the remaining
		// case includes one lower and one upper threshold. With assertions disabled, any other
		// value also gets one and one.
		thresholdAxisScaling = castorFormat.getThresholdAxisScaling().toString();
		if (thresholdAxisScaling.equals("no thresholds"))
		{
			res.setMaxLowerThresholdsIncluded(0);
			res.setMaxUpperThresholdsIncluded(0);
		}
		else if (thresholdAxisScaling.equals("all thresholds"))
		{
			res.setMaxLowerThresholdsIncluded(Integer.MAX_VALUE);
			res.setMaxUpperThresholdsIncluded(Integer.MAX_VALUE);
		}
		else
		{
			assert thresholdAxisScaling.equals("two thresholds");
			res.setMaxLowerThresholdsIncluded(1);
			res.setMaxUpperThresholdsIncluded(1);
		}

		if (dateTickUnit != null)
			res.setDateTickUnit(dateTickUnit);
		if (dateMinorTickUnit != null)
			res.setDateMinorTickUnit(dateMinorTickUnit);

		// Collects the arrays of every referenced variable, areas first and then chart series; the
		// header class comes from the first variable's arrays.
		TimeSeriesArrays compositeTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048);
		boolean isLocalDatum = true;
		String bottomTitle = "";

		for (int i = 0; i < chartTimeSeriesComplexTypes.length; i++)
		{
			variableId = chartTimeSeriesComplexTypes[i].getContent();

			// Overwritten for each variable, so the last referenced variable decides the datum.
			isLocalDatum = ReportUtils.isInLocalDatum(variableId, globalVariables, reportVariables);

			timeSeriesArrays = (TimeSeriesArrays)inputArrays.get(variableId);
			// The bottom title comes from the first variable that yields a non-empty title; it is
			// computed before the null check, and constructBottomTitle accepts null.
			if (bottomTitle.equalsIgnoreCase(""))
				bottomTitle = constructBottomTitle(timeSeriesArrays);
			if (timeSeriesArrays == null)
				throw new WorkflowPluginException("Nonexistent series with variable id " + variableId);

			// construct the full Day time series for the chart
			if (wholeDayPeriod != null)
				timeSeriesArrays = getSubTimeSeriesArrays(timeSeriesArrays, wholeDayPeriod);

			compositeTimeSeriesArrays.addAll(timeSeriesArrays);

			// Adding chart preferences. Note that this only works if each array has a distinct header.
			ChartTimeSeriesComplexType chartTimeSeriesComplexType = chartTimeSeriesComplexTypes[i];
			ChartPreferences chartPreferences = getChartPreferences(chartTimeSeriesComplexType);
			// The first right-attached series fixes firstRightAxisHeader from its first array;
			// later right-attached series do not change it.
			if (firstRightAxisHeader == null && chartPreferences.isAttachedToRightAxis())
				firstRightAxisHeader = (FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader();

			int m = timeSeriesArrays.size();
			for (int j = 0; j < m; j++)
			{
				TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
				// All arrays of one variable share one ChartPreferences instance.
				this.chartPreferences.put(header, chartPreferences);

				if (chartAreas.containsKey(header))
				{
					ChartArea chartArea = chartAreas.get(header);
					// An area without its own colour takes the preferred colour of a series in it;
					// if that colour is null, the next array in the area tries again. A colour set
					// this way gets no opaqueness applied.
					if (chartArea.getColor() == null)
						chartArea.setColor(chartBeanListener.getPreferredSeriesColor(timeSeriesArrays.get(j)));
				}
			}
		}


		res.setDatumLocal(isLocalDatum);


		if (timeZeros != null)
			res.putTimeMarker("timeZero", timeZeros);
		res.putTimeMarker("forecastConfidence1", forecastConfidenceTime1);
		res.putTimeMarker("forecastConfidence2", forecastConfidenceTime2);
		res.putTimeMarker("forecastConfidence3", forecastConfidenceTime3);

		String configuredThresholdGroupId = castor.getThresholdGroupId();
		if (configuredThresholdGroupId != null)
		{
			// An id absent from the thresholds configuration throws; with no id configured, the
			// bean keeps its default threshold groups.
			ThresholdGroup thresholdGroup = thresholdGroups.get(configuredThresholdGroupId);
			if (thresholdGroup == null)
				throw new WorkflowPluginException("Invalid configuration: thresholdGroup with id '" + configuredThresholdGroupId +
					"' configured in chart configuration is not defined in thresholds configuration file.");

			res.setSelectedThresholdGroups(new ImmutableThresholdGroupList(thresholdGroup));
		}
		// The same combined arrays go to updateTimeSeriesArrays here and to init at the end, after
		// the title and bottom title are set.
		res.updateTimeSeriesArrays(compositeTimeSeriesArrays, null, null);
		String chartTitle = castor.getTitle();
		if (chartTitle != null) {
			res.setTitle(chartTitle);
		}

		// The bottom title is shown only when the format asks for the workflow id and a non-empty
		// title was found.
		if (castorFormat.hasIncludeWorkflowId() && castorFormat.getIncludeWorkflowId())
		{
			if (!bottomTitle.equalsIgnoreCase(""))
				res.setBottomTitle(bottomTitle);
		}
		res.init(compositeTimeSeriesArrays);
		return res;
	}

	/**
	 * Form without a rating curve.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(ChartComplexType castor, ChartFormatComplexType castorFormat, Map inputArrays, long time0,
													 boolean adaptTimeZeroForForecastTimeSeries, VariableComplexType[] globalVariables, VariableComplexType[] reportVariables, Locations thresholdLocations,
													 int width, int height)
		throws WorkflowPluginException, ValidationException
	{
		return createChartBeanFromCastor(castor, castorFormat, inputArrays, time0, adaptTimeZeroForForecastTimeSeries, globalVariables, reportVariables, thresholdLocations, width, height, null);
	}

	/**
	 * Quick build from arrays: fixed pattern dd-MM-yyyy HH:mm, no markers or colours from
	 * configuration, one lower and one upper threshold. The listener still reads builder fields,
	 * so preferences, axis settings and legend flags left by an earlier castor build apply here;
	 * on a fresh builder they are the defaults.
	 */
	public TimeSeriesChartBean createChartBean(TimeSeriesArrays timeSeriesArrays, int width, int height)
		throws WorkflowPluginException, ValidationException
	{
		thresholdAxisScaling = "two thresholds";

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		dateFormat.setTimeZone(timeZone);
		TimeSeriesChartBean res = new TimeSeriesChartBean(null, dateFormat, "local datum", "global datum");

		// Set size
		res.setSize(width, height);
		res.setBottomTitleFont(new Font("SansSerif", Font.PLAIN, 10));
		res.setLegendFont(new Font("SansSerif", Font.PLAIN, 11));
		res.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));
		res.setAxisTitleFont(new Font("SansSerif", Font.PLAIN, 10));

		ChartBeanListener chartBeanListener = new ChartBeanListener();
		res.addListener(chartBeanListener);

		res.setVerticalLegend(verticalLegend);
		res.setLegendVisible(legendVisible);

		res.setMaxLowerThresholdsIncluded(1);
		res.setMaxUpperThresholdsIncluded(1);

		res.init(timeSeriesArrays);

		return res;
	}

	/**
	 * Plot background colour from the format. Opaqueness applies only when a colour exists; 80
	 * percent gives alpha (int)(0.8*255) = 204.
	 */
	private static Color createColorFromCastor(ChartFormatComplexTypeSequence castor) throws ValidationException
	{
		Color color = CastorUtils.createColorFromCastor(castor.getPlotBackgroundColor());
		if (castor.hasPlotBackgroundOpaquenessPercentage() && color != null)
		{
			int alpha = (int)((castor.getPlotBackgroundOpaquenessPercentage() / 100.0) * 255);
			color = ColorUtils.createAlphaColor(color, alpha);
		}
		return color;
	}

	/**
	 * Same as the format version, for the chart definition's plot background.
	 */
	private static Color createColorFromCastor(ChartComplexTypeSequence castor) throws ValidationException
	{
		Color color = CastorUtils.createColorFromCastor(castor.getPlotBackgroundColor());
		if (castor.hasPlotBackgroundOpaquenessPercentage() && color != null)
		{
			int alpha = (int)((castor.getPlotBackgroundOpaquenessPercentage() / 100.0) * 255);
			color = ColorUtils.createAlphaColor(color, alpha);
		}
		return color;
	}

	/**
	 * Unlike the plot versions, a missing colour becomes white and the opaqueness is always
	 * applied: 0 gives a fully transparent colour and 100 gives alpha 255.
	 */
	private static Color createColorFromCastor(String castorColor, int castorOpaqueness) throws ValidationException
	{
		Color color;
		if (castorColor != null)
			color = CastorUtils.createColorFromCastor(castorColor);
		else
			color = Color.white;
		int alpha = (int)((castorOpaqueness / 100.0) * 255);
		color = ColorUtils.createAlphaColor(color, alpha);
		return color;
	}


	/**
	 * Resolves the image by name among the configured image files.
	 */
	private Image createImageFromCastor(String imageName)
	{
		ConfigFile imageFile = configImageFiles.get(imageName);
		if (imageFile != null)
			return toolkit.createImage(imageFile.getUrl());
		log.warn(imageName + " not found !");
		return null;
	}



	/**
	 * Workflow line for the bottom of the chart, taken from the first array's header. For
	 * simulated forecasting or temporary series with a non-dummy task run, it is the task run time
	 * zero, then ": ", then the workflow id; otherwise it is empty. Date.toString renders in the
	 * JVM default time zone, not the builder's.
	 */
	private static String constructBottomTitle(TimeSeriesArrays timeSeriesArrays)
	{
		if (timeSeriesArrays == null)
			return "";
		if (timeSeriesArrays.isEmpty())
			return "";
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader();
		if (header.getTimeSeriesSet().getTimeSeriesType().isSimulatedForecastingOrTemporary())
		{
			ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = header.getModuleInstanceRunDescriptor();
			TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
			if (taskRunDescriptor.isDummy())
				return "";
			else
				return new Date(taskRunDescriptor.getTime0()) + ": " + taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
		}
		else return "";
	}

	/**
	 * When a date format is given, the tick unit uses it for its labels. A multiplier smaller than
	 * the divider gives a count of 0, for example 1 and 2. Non-numeric text throws
	 * NumberFormatException, and a divider of 0 throws ArithmeticException.
	 */
	private static DateTickUnit getDateTickUnitFromCastor(TimeSpanComplexType castor, SimpleDateFormat dateFormat)
	{
		int unit = getUnit(TimeUnitEnumStringType.valueOf(castor.getUnit()));
		// Integer division, so fractions are dropped: multiplier 12 and divider 2 give a count of
		// 6. An unset multiplier or divider counts as 1.
		int count = (castor.getMultiplier() == null ? 1 : Integer.parseInt(castor.getMultiplier().trim())) / (castor.getDivider() == null ? 1 : Integer.parseInt(castor.getDivider().trim()));
		if (dateFormat != null)
			return new DateTickUnit(unit, count, dateFormat);
		return new DateTickUnit(unit, count);
	}

	/**
	 * Maps the five supported time units onto DateTickUnit constants; any other unit throws
	 * IllegalArgumentException.
	 */
	private static int getUnit(TimeUnitEnumStringType castor)
	{
		if (castor == TimeUnitEnumStringType.MONTH)
			return DateTickUnit.MONTH;
		if (castor == TimeUnitEnumStringType.DAY)
			return DateTickUnit.DAY;
		if (castor == TimeUnitEnumStringType.HOUR)
			return DateTickUnit.HOUR;
		if (castor == TimeUnitEnumStringType.MINUTE)
			return DateTickUnit.MINUTE;
		if (castor == TimeUnitEnumStringType.SECOND)
			return DateTickUnit.SECOND;
		throw new IllegalArgumentException("Unknown unit " + castor);
	}

	/**
	 * Cuts each array to the period, keeping the order of the arrays and the header class.
	 */
	private static TimeSeriesArrays getSubTimeSeriesArrays(TimeSeriesArrays arrays, Period period)
	{
		assert arrays != null;
		assert period != null;
		TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
		int n = arrays.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesArray array = arrays.get(i);
			Period subPeriod;
			if (array.getTimeStep().isRegular())
			{
				// If the array time step is regular, extend the period bounds that are not valid times
				// to the surrounding valid times, so the values just outside the period are included.
				long start = period.getStartTime();
				long end = period.getEndTime();
				TimeStep timeStep = array.getTimeStep();
				// Example with an hourly step: the period 10:30 to 14:30 becomes 10:00 to 15:00,
				// while bounds already on valid times stay unchanged.
				if (!timeStep.isValidTime(start))
					start = timeStep.previousTime(start);
				if (!timeStep.isValidTime(end))
					end = timeStep.nextTime(end);
				subPeriod = new Period(start, end);
			}
			else
			{
				subPeriod = period;
			}
			TimeSeriesArray subArray = array.subArray(subPeriod);
			res.add(subArray);
		}
		return res;
	}

	/**
	 * Values and labels read from the same tick list are parallel arrays; an empty list gives
	 * null, which leaves ticks automatic.
	 */
	private static double[] getAxisTickValuesFromCastor(ChartAxisTickComplexType[] ticks)
	{
		if (ticks.length == 0)
			return null;
		double[] res = new double[ticks.length];
		for (int i = 0; i < ticks.length; i++)
		{
			ChartAxisTickComplexType tick = ticks[i];
			res[i] = tick.getValue();
		}
		return res;
	}

	/**
	 * Labels are taken as configured, so a tick without a label contributes whatever getLabel
	 * returns at that index.
	 */
	private static String[] getAxisTickLabelsFromCastor(ChartAxisTickComplexType[] ticks)
	{
		if (ticks.length == 0)
			return null;
		String[] res = new String[ticks.length];
		for (int i = 0; i < ticks.length; i++)
		{
			ChartAxisTickComplexType tick = ticks[i];
			res[i] = tick.getLabel();
		}
		return res;
	}

	/**
	 * Copies only the options the series sets and leaves the ChartPreferences defaults elsewhere.
	 */
	private static ChartPreferences getChartPreferences(ChartTimeSeriesComplexType castor)
	{
		ChartPreferences preferences = new ChartPreferences();
		if (castor.getPreferredColor() != null)
			preferences.setColor(castor.getPreferredColor());
		if (castor.getLineStyle() != null)
			preferences.setLineStyle(castor.getLineStyle());
		if (castor.hasMarkerSize())
			preferences.setMarkerSize(castor.getMarkerSize());
		if (castor.getMarkerStyle() != null)
			preferences.setMarkerStyle(castor.getMarkerStyle());
		if (castor.hasMax())
			preferences.setMax(new Double(castor.getMax()));
		if (castor.hasMin())
			preferences.setMin(new Double(castor.getMin()));
		if (castor.hasVisibleInLegend())
			preferences.setVisibleInLegend(castor.getVisibleInLegend());
		if (castor.getLabel() != null)
			preferences.setLabel(castor.getLabel());

		// BOTH sets both flags. A missing axis keeps the left-axis default; any other value
		// clears the left flag.
		boolean left = castor.getAxis() == null || castor.getAxis() == ChartAxisEnumStringType.LEFT || castor.getAxis() == ChartAxisEnumStringType.BOTH;
		boolean right = castor.getAxis() == ChartAxisEnumStringType.RIGHT || castor.getAxis() == ChartAxisEnumStringType.BOTH;
		preferences.setAttachedToLeftAxis(left);
		preferences.setAttachedToRightAxis(right);

		return preferences;
	}

	/**
	 * Struct for chart_preferences.
	 */
	static class ChartPreferences
	{
		/**
		 * Defaults: a null colour or style falls back to display options, marker size is 6, the
		 * series is visible in the legend and attached to the left axis only.
		 */
		private Color color = null;
		private String lineStyle = null;
		private int markerSize = 6;
		private String markerStyle = null;
		private String label = null;
		private Double min = null;
		private Double max = null;
		private boolean visibleInLegend = true;
		private boolean attachedToLeftAxis = true;
		private boolean attachedToRightAxis = false;

		public Color getColor()
		{
			return color;
		}

		/**
		 * Parses the colour text and maps it through the LINES remapping factory; an unparsable
		 * colour is rethrown as a RuntimeException.
		 */
		public void setColor(String preferredColor)
		{
			try
			{
				color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(CastorUtils.createColorFromCastor(preferredColor));
			}
			catch (ValidationException e)
			{
				throw new RuntimeException(e);
			}
		}

		public String getLineStyle()
		{
			return lineStyle;
		}

		public void setLineStyle(ChartLineStyleEnumStringType lineStyle)
		{
			this.lineStyle = lineStyle.toString();
		}

		public int getMarkerSize()
		{
			return markerSize;
		}

		public void setMarkerSize(int markerSize)
		{
			this.markerSize = markerSize;
		}

		public String getMarkerStyle()
		{
			return markerStyle;
		}

		public void setMarkerStyle(MarkerStyleEnumStringType markerStyle)
		{
			this.markerStyle = markerStyle.toString();
		}

		public void setLabel(String label)
		{
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}

		public Double getMin()
		{
			return min;
		}

		public void setMin(Double min)
		{
			this.min = min;
		}

		public Double getMax()
		{
			return max;
		}

		public void setMax(Double max)
		{
			this.max = max;
		}

		public boolean isVisibleInLegend()
		{
			return visibleInLegend;
		}

		public void setVisibleInLegend(boolean visibleInLegend)
		{
			this.visibleInLegend = visibleInLegend;
		}

		public boolean isAttachedToLeftAxis()
		{
			return attachedToLeftAxis;
		}

		public void setAttachedToLeftAxis(boolean attachedToLeftAxis)
		{
			this.attachedToLeftAxis = attachedToLeftAxis;
		}

		public boolean isAttachedToRightAxis()
		{
			return attachedToRightAxis;
		}

		public void setAttachedToRightAxis(boolean attachedToRightAxis)
		{
			this.attachedToRightAxis = attachedToRightAxis;
		}
	}

	/**
	 * Fill colour of a chart area, shared by every series mapped to it.
	 */
	public static class ChartArea
	{
		private Color color = null;

		public ChartArea(ChartAreaComplexType castor) throws ValidationException
		{
			this(castor, null);
		}

		/**
		 * Opaqueness applies only when a colour exists; 25 percent gives alpha (int)(0.25*255) =
		 * 63. With no colour and no default, the colour stays null and may be filled from a series
		 * colour during the build.
		 */
		public ChartArea(ChartAreaComplexType castor, Color defaultColor) throws ValidationException
		{
			if (castor.getColor() != null)
				color = CastorUtils.createColorFromCastor(castor.getColor());
			else
				color = defaultColor;
			if (castor.hasOpaquenessPercentage() && color != null)
			{
				int alpha = (int)((castor.getOpaquenessPercentage() / 100.0) * 255);
				color = ColorUtils.createAlphaColor(color, alpha);
			}
		}

		public void setColor(Color newColor)
		{
			this.color = newColor;
		}

		public Color getColor()
		{
			return color;
		}
	}

	/**
	 * Settings of one value axis. NaN in tickUnit and scaleUnit, and null in min, max, caption,
	 * tick arrays, tickFormat and rating curve, mean unconfigured.
	 */
	static class AxisConfiguration
	{
		private Double min = null;
		private Double max = null;
		/**
		 * Default margins are 5 percent of the axis range on each side.
		 */
		private double lowerMargin = 0.05;
		private double upperMargin = 0.05;
		private double[] tickValues = null;
		private String[] tickLabels = null;
		private double tickUnit = Double.NaN;
		private double scaleUnit = Double.NaN;
		private String caption = null;
		private NumberFormat tickFormat = null;
		private DeprecatedRatingCurveTransformation deprecatedRatingCurve = null;

		/**
		 * Overwrites only the fields the given axis format sets, so a second call layers over the
		 * first. A tick choice replaces tick values, labels and unit together.
		 */
		public void initialize(ChartAxisFormatComplexType castorFormat, Locale locale)
		{
			if (castorFormat.hasMax())
				max = new Double(castorFormat.getMax());
			if (castorFormat.hasMin())
				min = new Double(castorFormat.getMin());
			if (castorFormat.hasUpperMarginPercentage())
				upperMargin = castorFormat.getUpperMarginPercentage() / 100.0;
			if (castorFormat.hasLowerMarginPercentage())
				lowerMargin = castorFormat.getLowerMarginPercentage() / 100.0;
			if (castorFormat.getCaption() != null)
				caption = castorFormat.getCaption();
			ChartAxisFormatComplexTypeChoice choice = castorFormat.getChartAxisFormatComplexTypeChoice();
			if (choice != null)
			{
				tickValues = XmlChartBuilder.getAxisTickValuesFromCastor(choice.getTick());
				tickLabels = XmlChartBuilder.getAxisTickLabelsFromCastor(choice.getTick());
				tickUnit = choice.hasTickUnit() ? choice.getTickUnit() : Double.NaN;
			}
			// Explicit ticks take a label format; otherwise a pattern gives a DecimalFormat with
			// the locale's symbols, so "0.0" shows 1.5 as "1,5" where the decimal separator is a
			// comma. With neither, tickFormat keeps its earlier value.
			if (tickValues != null)
				tickFormat = new LabelNumberFormat(tickValues, tickLabels);
			else if (castorFormat.getFormat() != null)
				tickFormat = new DecimalFormat(castorFormat.getFormat(), DecimalFormatSymbols.getInstance(locale));
			if (castorFormat.hasScaleUnit())
				scaleUnit = castorFormat.getScaleUnit();
		}
	}
}
