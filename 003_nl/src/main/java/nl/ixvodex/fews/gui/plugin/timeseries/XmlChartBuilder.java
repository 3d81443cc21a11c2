/*
 * Builds a time-series chart bean from XML chart settings and from time series arrays looked up by
 * content id. createChartBeanFromCastor resets the per-chart fields, maps area series to shared
 * ChartArea objects, derives a forecast start time and reads axis settings from the chart format
 * and then from the chart. It then stores display preferences per series header and passes all
 * series to the bean. The inner ChartOptions is handed to the bean and reads the builder's maps
 * and axis configurations whenever it is called, so those fields must be filled before
 * updateTimeSeriesArrays runs. createCopyWithChartBean builds a separate builder that holds its
 * own chart bean.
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
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DatumAxisTicksConverter;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanProvider;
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
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.chart.axis.DateTickUnit;

/**
 * Chart builder. The chart visual configuration is read from castor, and the chart data is obtained from time series.
 */
public class XmlChartBuilder implements TimeSeriesChartBeanProvider {
	private static final Logger log = LogManager.getLogger();
	/**
	 * When true, axis captions use the parameter group's display unit; when false, its stored
	 * unit.
	 */
	private boolean displayUnitsUsed = true;
	/**
	 * Reset to true at the start of each castor build and then possibly cleared by the legend
	 * settings; when false, every series caption becomes an empty string.
	 */
	private boolean legendVisible = true;
	private boolean verticalLegend = false;
	private final Locale locale;
	private final FastGregorianCalendar calendar;
	private final RegionConfig regionConfig;
	/**
	 * Per-series display preferences keyed by header, filled while building. Every ChartOptions
	 * lookup treats a missing header as "no preferences" and falls back to display options or NaN.
	 */
	private final Map<TimeSeriesHeader, ChartPreferences> chartPreferences = new HashMap<>();
	/**
	 * Maps each header of an area's series to that area's ChartArea; all headers of one area share
	 * a single instance, so a colour set through one header is seen by all of them.
	 */
	private Map<TimeSeriesHeader, ChartArea> chartAreas = new HashMap<>();
	/**
	 * Null until a castor build has computed the rotated-marker map; while null, getSeriesShape
	 * asks the display options directly whether a header has a rotation parameter.
	 */
	private Set<FewsTimeSeriesHeader> headersWithRotatedMarkers = null;
	/**
	 * Header of the first non-empty series attached to the right axis. Once set, all series share
	 * one plot, and the right-axis caption is derived from this header's parameter group.
	 */
	private FewsTimeSeriesHeader firstRightAxisHeader = null;
	/**
	 * Locations whose thresholds are shown; null means no location filter.
	 */
	private Locations thresholdLocations = null;
	private String thresholdAxisScaling = null;
	private AxisConfiguration leftAxisConfig = new AxisConfiguration();
	private AxisConfiguration rightAxisConfig = new AxisConfiguration();
	private TimeSeriesChartBean chartBean = null;
	/**
	 * Overwritten for each chart series in the build loop, so after the build it holds the value
	 * of the last series. It decides the sign of the datum shift used by the datum axis tick
	 * converter.
	 */
	private boolean localDatum;
	private final TimeSeriesDisplayOptions displayOptions;
	private final ThresholdGroups thresholdGroups;
	/**
	 * Source of report images for plot background and foreground, looked up by image id in
	 * createImageFromCastor.
	 */
	ConfigFileSelection<ReportImageDescriptor> configImageFiles;
	private final ConfigFiles<IconDescriptor> iconFiles;

	/**
	 * Callback object given to the chart bean. Each method receives a series (or an axis or plot
	 * key) and answers from the enclosing builder's chartPreferences, chartAreas, axis
	 * configurations and display options as they are at call time.
	 */
	private class ChartOptions extends DefaultChartOptions {
		/**
		 * Returns the colour the display options define for this parameter, qualifier set,
		 * regularity and ensemble member, or null when display options are NONE. The build loop
		 * uses it to colour chart areas that have no configured colour.
		 */
		public Color getPreferredSeriesColor(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			if (displayOptions == TimeSeriesDisplayOptions.NONE) {
				return null;
			}
			return displayOptions.getColor(
					parameter,
					header.getQualifierSet(),
					seriesArray.getTimeStep().isRegular(),
					ensembleMember);
		}

		/**
		 * Only the colour configured on the chart series; null when the series has no preferences
		 * or no preferred colour.
		 */
		public Color getSeriesColor(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return null;
			}
			return preferences.getColor();
		}

		/**
		 * Series that drive a rotated-marker overlay draw no shape of their own; otherwise the
		 * display-options marker is used unless the chart series configures a marker style, which
		 * is then drawn at the configured marker size (default 6).
		 */
		public Shape getSeriesShape(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			// && binds tighter than ||. Once the rotated-marker set exists only membership in it
			// counts; before that, having a configured rotation parameter is enough.
			if (headersWithRotatedMarkers != null && headersWithRotatedMarkers.contains(header) ||
					headersWithRotatedMarkers == null && hasMarkerRotationParameter(header)) {
				return SeriesShapes.SHAPE_EMPTY;
			}


			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();

			// Default shape comes from the display options; it is replaced below only when a
			// marker style was configured for this series.
			Shape shape =
					SeriesShapes.getShape(
							displayOptions.getParameterDisplayMarker(
									parameter,
									header.getQualifierSet(),
									seriesArray.getTimeStep().isRegular(),
									ensembleMember));

			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header)) {
				preferences = chartPreferences.get(header);
			}
			if (preferences != null) {
				if (preferences.getMarkerStyle() != null) {
					shape = SeriesShapes.getShape(preferences.getMarkerStyle(),
							preferences.getMarkerSize());
				}
			}
			return shape;
		}

		/**
		 * Line style from the display options (skipped when they are NONE), overridden by a line
		 * style configured on the chart series; may return null when neither is set.
		 */
		public String getSeriesLineStyle(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			Parameter parameter = header.getParameter();
			EnsembleMember ensembleMember = header.getEnsembleMember();
			String lineStyle = null;
			if (displayOptions != TimeSeriesDisplayOptions.NONE) {
				lineStyle = displayOptions.getLineStyle(
						parameter,
						header.getQualifierSet(),
						seriesArray.getTimeStep().isRegular(),
						ensembleMember);
			}
			ChartPreferences preferences = null;
			if (chartPreferences.containsKey(header)) {
				preferences = chartPreferences.get(header);
			}
			if (preferences != null) {
				if (preferences.getLineStyle() != null) {
					lineStyle = preferences.getLineStyle();
				}
			}
			return lineStyle;
		}

		/**
		 * A null key keeps the series out of the legend. The main member and series with
		 * legendItemPerEnsembleMember use their own header. Other ensemble members are all mapped
		 * to a copy with member index 0, so for example 50 members of one ensemble collapse into
		 * one legend entry.
		 */
		public Object getLegendItemKey(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences != null && !preferences.isVisibleInLegend()) {
				return null;
			}
			if (header.getEnsembleMember() == EnsembleMember.MAIN) {
				return header;
			} else if (preferences != null && preferences.isLegendItemPerEnsembleMember()) {
				return header;
			}
			return header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), 0));
		}

		/**
		 * False unless the chart series explicitly enables the forecast time marker.
		 */
		public boolean isForecastTimeMarkerVisible(TimeSeriesArray seriesArray) {
			boolean forecastTimeMarkerVisible = false;
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (chartPreferences.containsKey(header)) {
				ChartPreferences preferences = chartPreferences.get(header);
				if (preferences != null) {
					forecastTimeMarkerVisible = preferences.isForecastTimeMarkerVisible();
				}
			}
			return forecastTimeMarkerVisible;
		}

		/**
		 * A per-series max wins; otherwise the max of the axis the series is attached to. Left is
		 * checked first, so a series on both axes takes the left axis max. NaN means no limit was
		 * configured.
		 */
		public double getSeriesMax(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return Double.NaN;
			}
			if (!Double.isNaN(preferences.getMax())) {
				return preferences.getMax();
			} else if (preferences.isAttachedToLeftAxis()) {
				return leftAxisConfig.max;
			} else if (preferences.isAttachedToRightAxis()) {
				return rightAxisConfig.max;
			} else {
				return Double.NaN;
			}
		}

		/**
		 * Same precedence as getSeriesMax: per-series min, then left axis min, then right axis
		 * min, else NaN.
		 */
		public double getSeriesMin(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return Double.NaN;
			}
			if (!Double.isNaN(preferences.getMin())) {
				return preferences.getMin();
			} else if (preferences.isAttachedToLeftAxis()) {
				return leftAxisConfig.min;
			} else if (preferences.isAttachedToRightAxis()) {
				return rightAxisConfig.min;
			} else {
				return Double.NaN;
			}
		}

		/**
		 * A configured label wins. Otherwise the caption is parameter, qualifier set (if any),
		 * location and module instance description joined by " - ", for example "H - Loc1 - Model
		 * A".
		 */
		public String getSeriesCaption(TimeSeriesArray seriesArray) {
			if (!legendVisible) {
				return "";
			}
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (chartPreferences.containsKey(header)) {
				ChartPreferences preferences = chartPreferences.get(header);
				if (preferences != null && preferences.getLabel() != null) {
					return preferences.getLabel();
				}
			}
			List parts = new ArrayList();
			parts.add(header.getParameter().getShortName());
			if (header.getQualifierSet() != QualifierSet.NONE) {
				parts.add(header.getQualifierSet().getShortName());
			}
			parts.add(header.getLocation().getShortName());
			ModuleInstanceDescriptor moduleInstanceDescriptor;
			// Headers without their own module instance take the first module instance descriptor
			// of their time series set.
			if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) {
				moduleInstanceDescriptor =
						header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
			} else {
				moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
			}
			String moduleInstanceDescription =
					displayOptions
							.getModuleInstanceDescription(moduleInstanceDescriptor, null);
			// An empty or null description is left out rather than leaving a trailing " - ".
			if (moduleInstanceDescription != null && !moduleInstanceDescription.isEmpty()) {
				parts.add(moduleInstanceDescription);
			}
			return TextUtils.join(parts.toArray(), " - ");
		}

		/**
		 * Keys are a TimeSeriesArray (per-series datum axis, see getRightAxisKey), the string
		 * "right", or a left-axis key such as a ParameterGroup. A configured right caption applies
		 * to the first two kinds, a configured left caption to the rest.
		 */
		public String getAxisCaption(Object key) {
			if (key instanceof TimeSeriesArray) {
				if (rightAxisConfig.caption != null) {
					return rightAxisConfig.caption;
				}
				return composeAxisCaption(key);
			}
			if (key.equals("right")) {
				if (rightAxisConfig.caption != null) {
					return rightAxisConfig.caption;
				}
				// Relies on firstRightAxisHeader having been set during the build, since the
				// "right" key is only handed out for series attached to the right axis.
				ParameterGroup group = firstRightAxisHeader.getParameter().getGroup();
				// With a rating curve the right axis shows the other quantity. If the discharge
				// group's unit equals the right-axis series' unit, the caption uses the stage
				// group, otherwise the discharge group.
				if (rightAxisConfig.piRatingCurve != null) {
					if (regionConfig.getParameters().getRatingCurveParameters()
							.getRatingCurveDischargeParameter() == Parameter.NONE) {
						log.debug("Configure ratingCurve stage and discharge parameter " +
								"Id in Parameters.xml, to be able to find the correct " +
								"caption of the rating axis");
						// Without configured rating curve parameters, a datum-bearing group
						// (stage) gets the caption "Discharge" and any other group gets "Stage".
						return group.hasDatum() ? "Discharge" : "Stage";
					}

					group = regionConfig.getParameters().getRatingCurveParameters()
							.getRatingCurveDischargeParameter().getGroup().getUnit()
							.equals(group.getUnit()) ?
							regionConfig.getParameters().getRatingCurveParameters()
									.getRatingCurveStageParameter().getGroup() :
							regionConfig.getParameters().getRatingCurveParameters()
									.getRatingCurveDischargeParameter().getGroup();
				}

				String unit = displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
				return group.getName() + " (" + unit + ")";
			}
			if (leftAxisConfig.caption != null) {
				return leftAxisConfig.caption;
			}
			if (key instanceof ParameterGroup) {
				return getAxisCaption((ParameterGroup) key);
			} else {
				return composeAxisCaption(key);
			}
		}

		/**
		 * This and the following axis getters share one rule: the key "right" reads the right axis
		 * configuration and every other key reads the left one.
		 */
		public double getAxisTickUnit(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.tickUnit;
			} else {
				return leftAxisConfig.tickUnit;
			}
		}

		public double getAxisScaleUnit(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.scaleUnit;
			} else {
				return leftAxisConfig.scaleUnit;
			}
		}

		public double getAxisUpperMargin(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.upperMargin;
			} else {
				return leftAxisConfig.upperMargin;
			}
		}

		public double getAxisLowerMargin(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.lowerMargin;
			} else {
				return leftAxisConfig.lowerMargin;
			}
		}

		/**
		 * Null unless explicit tick values were configured for that axis.
		 */
		public double[] getAxisTickValues(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.tickValues;
			} else {
				return leftAxisConfig.tickValues;
			}
		}

		/**
		 * -1 when no number of ticks was configured.
		 */
		public int getAxisTicksNumber(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.ticksNumber;
			} else {
				return leftAxisConfig.ticksNumber;
			}
		}

		/**
		 * For a datum axis the converter shifts ticks by the series datum: with a datum of 2.5 it
		 * is built with 2.5 in local datum mode and with -2.5 otherwise. Other series only get a
		 * converter when they are attached to the right axis and a rating curve is configured.
		 */
		public AxisTicksConverter getAxisTicksConverter(TimeSeriesArray seriesArray) {
			if (rightAxisConfig.datumAxis) {
				float datumDifference = TimeSeriesDisplayUtils.getDatum(seriesArray, false);
				return new DatumAxisTicksConverter(localDatum ? datumDifference : -datumDifference);
			}
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return null;
			}
			if (!preferences.isAttachedToRightAxis()) {
				return null;
			}
			// The converter passed in by the caller takes precedence over one built from the
			// rating curve.
			if (rightAxisConfig.deprecatedRatingCurveTickConverter != null) {
				return rightAxisConfig.deprecatedRatingCurveTickConverter;
			}
			if (rightAxisConfig.piRatingCurve == null) {
				return null;
			}
			// Without rating curve parameters the direction is guessed from the series: a group
			// with a datum converts stage to discharge, any other converts discharge to stage.
			if (regionConfig.getParameters().getRatingCurveParameters()
					.getRatingCurveDischargeParameter() == Parameter.NONE) {
				log.debug("Configure ratingCurve stage and discharge parameter Id in Parameters.xml, to be able to find the correct right axis tick converter");
				return header.getParameter().getGroup().hasDatum() ?
						new AxisTicksConverterStageToDischarge(rightAxisConfig.piRatingCurve) :
						new AxisTicksConverterDischargeToStage(rightAxisConfig.piRatingCurve);
			}
			// Series whose unit equals the discharge group's unit are converted to stage; all
			// others are treated as stage and converted to discharge.
			return regionConfig.getParameters().getRatingCurveParameters()
					.getRatingCurveDischargeParameter().getGroup().getUnit()
					.equals(header.getParameter().getGroup().getUnit()) ?
					new AxisTicksConverterDischargeToStage(rightAxisConfig.piRatingCurve) :
					new AxisTicksConverterStageToDischarge(rightAxisConfig.piRatingCurve);
		}

		/**
		 * LabelNumberFormat when explicit ticks exist, a DecimalFormat when a format pattern was
		 * configured, otherwise null.
		 */
		public NumberFormat getAxisTickNumberFormat(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.tickFormat;
			} else {
				return leftAxisConfig.tickFormat;
			}
		}

		public Font getAxisTickLabelFont(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.tickFont;
			} else {
				return leftAxisConfig.tickFont;
			}
		}

		public Font getAxisTitleFont(Object key) {
			if (key.equals("right")) {
				return rightAxisConfig.titleFont;
			} else {
				return leftAxisConfig.titleFont;
			}
		}

		/**
		 * Once any series is on the right axis, every series gets the same plot key "first", so
		 * all share one plot; otherwise each parameter group gets its own plot.
		 */
		public Object getPlotKey(TimeSeriesArray seriesArray) {
			if (firstRightAxisHeader != null) {
				return "first";
			}
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			return header.getParameter().getGroup();
		}

		/**
		 * Series without preferences go on the left axis of their parameter group; series with
		 * preferences go there only when attached to the left axis.
		 */
		public Object getLeftAxisKey(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return header.getParameter().getGroup();
			}
			if (!preferences.isAttachedToLeftAxis()) {
				return null;
			}
			return header.getParameter().getGroup();
		}

		/**
		 * With a datum axis, each datum-bearing series is its own right-axis key, so
		 * getAxisCaption and getAxisTicksConverter receive the series array. Otherwise the shared
		 * key "right" is used for series attached to the right axis.
		 */
		public Object getRightAxisKey(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (rightAxisConfig.datumAxis && header.getParameter().getGroup().hasDatum()) {
				return seriesArray;
			}
			ChartPreferences preferences = chartPreferences.get(header);
			if (preferences == null) {
				return null;
			}
			if (preferences.isAttachedToRightAxis()) {
				return "right";
			} else {
				return null;
			}
		}


		/**
		 * Domain marker keys are line names passed to the display options; a non-String key makes
		 * the cast fail.
		 */
		public String getDomainMarkerLineStyle(Object key) {
			String line = (String) key;
			return displayOptions.getLineStyle(line);
		}

		public Color getDomainMarkerColor(Object key) {
			String line = (String) key;
			return displayOptions.getColor(line);
		}

		public String getDomainMarkerLineLabel(String key) {
			return displayOptions.getLabel(key);
		}

		/**
		 * Threshold keys are threshold type or alignment strings passed through to the display
		 * options.
		 */
		public String getThresholdLineStyle(Object key) {
			String thresholdType = (String) key;
			return displayOptions.getThresholdLineStyle(thresholdType);
		}

		public Color getThresholdColor(Object key) {
			String thresholdType = (String) key;
			return displayOptions.getThresholdColor(thresholdType);
		}

		public String getThresholdLabelAlignment(Object key) {
			String thresholdAlignment = (String) key;
			return displayOptions.getThresholdLabelAlignment(thresholdAlignment);
		}

		/**
		 * With a location filter, series at other locations show no thresholds; without one every
		 * series shows its header's threshold values.
		 */
		public ThresholdValueSet getSeriesThresholds(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (thresholdLocations != null && !thresholdLocations.contains(header.getLocation())) {
				return null;
			}
			return header.getThresholdValueSet();
		}

		/**
		 * The shared ChartArea for the series, or null when the series does not belong to an area;
		 * the same object serves as key and holder of colour and line style.
		 */
		public Object getAreaKey(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (chartAreas.containsKey(header)) {
				return chartAreas.get(header);
			} else {
				return null;
			}
		}

		public Color getAreaColor(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (chartAreas.containsKey(header)) {
				return chartAreas.get(header).getColor();
			} else {
				return null;
			}
		}

		public String getAreaLineStyle(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			if (chartAreas.containsKey(header)) {
				return chartAreas.get(header).getLineStyle();
			} else {
				return null;
			}
		}

		public Branch getSeriesBranch(TimeSeriesArray seriesArray) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesArray.getHeader();
			return header.getLocation().getBranch();
		}

		/**
		 * Formats a caption as group name followed by the unit in brackets, for example "Water
		 * level (m)".
		 */
		private String getAxisCaption(ParameterGroup group) {
			String unit = displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
			return group.getName() + " (" + unit + ")";
		}

		/**
		 * Returns an empty caption for keys that are not arrays with a FEWS header.
		 */
		private String composeAxisCaption(Object key) {
			if (!(key instanceof TimeSeriesArray)) {
				return "";
			}
			TimeSeriesArray arrayGroup = (TimeSeriesArray) key;
			if (!(arrayGroup.getHeader() instanceof FewsTimeSeriesHeader)) {
				return "";
			}
			ParameterGroup parameterGroup =
					((FewsTimeSeriesHeader) arrayGroup.getHeader()).getParameter().getGroup();
			return getAxisCaption(parameterGroup);
		}

		/**
		 * The rotation lookups below use the same four criteria as the colour and marker lookups:
		 * parameter, qualifier set, regularity of the time series set's step and ensemble member.
		 */
		public boolean hasMarkerRotationParameter(FewsTimeSeriesHeader header) {
			return displayOptions.hasMarkerRotationParameter(header.getParameter(),
					header.getQualifierSet(),
					header.getTimeSeriesSet().getTimeStep().isRegular(),
					header.getEnsembleMember());
		}

		public String getMarkerRotationParameterId(FewsTimeSeriesHeader header) {
			return displayOptions.getMarkerRotationParameterId(header.getParameter(),
					header.getQualifierSet(),
					header.getTimeSeriesSet().getTimeStep().isRegular(),
					header.getEnsembleMember());
		}

		/**
		 * Builds the header of the series that holds rotation angles: a copy of the given header
		 * with its parameter swapped for the configured modifier parameter. Null when no rotation
		 * parameter is configured.
		 */
		public FewsTimeSeriesHeader getRotatedMarkerHeader(FewsTimeSeriesHeader header,
				RegionConfig regionConfig) {
			String rotationModifierParameterId = getMarkerRotationParameterId(header);
			if (rotationModifierParameterId == null) {
				return null;
			}

			Parameter modifierParameter =
					regionConfig.getParameters().get(rotationModifierParameterId);
			return header.createCopyNewParameter(modifierParameter);
		}

		public String getMarkerIconName(FewsTimeSeriesHeader header) {
			return displayOptions.getMarkerIconName(header.getParameter(),
					header.getQualifierSet(),
					header.getTimeSeriesSet().getTimeStep().isRegular(),
					header.getEnsembleMember());
		}

		public int getMarkerRotationOffset(FewsTimeSeriesHeader header) {
			return displayOptions.getMarkerRotationOffset(header.getParameter(),
					header.getQualifierSet(),
					header.getTimeSeriesSet().getTimeStep().isRegular(),
					header.getEnsembleMember());
		}

		public ConfigFiles<IconDescriptor> getIconFiles() {
			return iconFiles;
		}
	}

	/**
	 * Uses the default report image selection and shows display units.
	 */
	public XmlChartBuilder(TimeSeriesDisplayOptions displayOptions, RegionConfig regionConfig,
			ConfigFiles<IconDescriptor> iconFiles, Locale locale, FastGregorianCalendar calendar) {
		this(displayOptions, null, regionConfig, iconFiles, locale, calendar, true);
	}

	/**
	 * Threshold groups are read from the region configuration once, here; a null image selection
	 * is replaced by a new REPORT_IMAGE selection.
	 */
	public XmlChartBuilder(TimeSeriesDisplayOptions displayOptions,
			ConfigFileSelection<ReportImageDescriptor> configImageFiles, RegionConfig regionConfig,
			ConfigFiles<IconDescriptor> iconFiles, Locale locale, FastGregorianCalendar calendar,
			boolean displayUnitsUsed) {
		this.displayOptions = displayOptions;
		this.regionConfig = regionConfig;
		this.iconFiles = iconFiles;
		this.thresholdGroups = regionConfig.getThresholdGroups();
		this.locale = locale;
		this.calendar = calendar;
		this.displayUnitsUsed = displayUnitsUsed;
		if (configImageFiles == null) {
			this.configImageFiles = new ConfigFileSelection<>(ConfigType.REPORT_IMAGE);
		} else {
			this.configImageFiles = configImageFiles;
		}
	}

	/**
	 * Variant without variable lists, threshold locations or rating curves, all passed as null.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(ChartComplexType chart,
			ChartFormatComplexType chartFormat, Map variableIdMap, long forecastStartTime,
			boolean setForecastStartTimeToModuleRunTime, int width, int height, boolean useColorScheme, ConfigFile configFile)
			throws Exception {
		return createChartBeanFromCastor(
				chart,
				chartFormat,
				variableIdMap,
				forecastStartTime,
				setForecastStartTimeToModuleRunTime,
				null,
				null, null,
				width,
				height,
				useColorScheme,
				configFile);
	}

	/**
	 * Returns newly created XmlChartBuilder based on a copy of this XmlBuilder (
	 * so the new one doesn't share data with this one) applied to a new chart bean
	 * of the same type as the one of the input.
	 */
	public final XmlChartBuilder createCopyWithChartBean(ChartComplexType chart,
			ChartFormatComplexType chartFormat, Map variableIdMap, long forecastStartTime,
			boolean setForecastStartTimeToModuleRunTime, boolean displayUnitsUsed,
			VariableComplexType[] variables, VariableComplexType[] thresholdVariables,
			Locations thresholdLocations, int width, int height,
			AxisTicksConverter deprecatedRatingCurveTickConverter,
			RatingCurve piRatingCurve,
			boolean useColorScheme, ConfigFile configFile)
			throws Exception {
		// The new builder starts with its own maps and axis configurations, so building its bean
		// changes none of this builder's state.
		XmlChartBuilder xmlBuilder = new XmlChartBuilder(displayOptions, configImageFiles,
				regionConfig, iconFiles, locale, calendar, displayUnitsUsed);

		xmlBuilder.chartBean = xmlBuilder.createChartBeanFromCastor(chart, chartFormat, variableIdMap,
				forecastStartTime, setForecastStartTimeToModuleRunTime, variables,
				thresholdVariables, thresholdLocations, width, height,
				deprecatedRatingCurveTickConverter, piRatingCurve, useColorScheme, configFile);
		return xmlBuilder;
	}

	/**
	 * Only builders made by createCopyWithChartBean hold a bean; calling this on any other
	 * instance throws.
	 */
	public TimeSeriesChartBean getChartBean() {
		if (chartBean == null) {
			throw new IllegalStateException(
					"this.chartBean == null ! Create XmlChartBuilder using the method createCopyWithChartBean !");
		}
		return chartBean;
	}


	/**
	 * Main build. The order matters: areas, then forecast start, axis settings, legend and bottom
	 * axis, colours and images, bean creation, then per-series preferences, markers and finally
	 * the series themselves, because ChartOptions reads the fields filled in the earlier steps.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(
			ChartComplexType chart,
			ChartFormatComplexType chartFormat,
			Map seriesById,
			long forecastStartTime0,
			boolean setForecastStartTimeToModuleRunTime,
			VariableComplexType[] allVariables,
			VariableComplexType[] synchronizedVariables,
			Locations thresholdLocations2,
			int width,
			int height,
			AxisTicksConverter deprecatedRatingCurveTickConverter,
			RatingCurve piRatingCurve,
			boolean useColorScheme, ConfigFile configFile)
			throws Exception {
		// Per-chart state is reset here, since one builder can build several charts.
		thresholdLocations = thresholdLocations2;
		legendVisible = true;
		verticalLegend = false;
		chartAreas = new HashMap<>();
		firstRightAxisHeader = null;
		ChartTimeSeriesComplexType[] timeSeries = new ChartTimeSeriesComplexType[0];
		Clasz timeSeriesClasz = Clasz.get(ChartTimeSeriesComplexType.class);
		// Each area's series entries are collected, and every header of every referenced array is
		// mapped to one ChartArea created per area.
		for (int i = 0; i < chart.getAreaCount(); i++) {
			ChartAreaComplexType chartArea = chart.getArea(i);
			timeSeries = (ChartTimeSeriesComplexType[]) timeSeriesClasz.join(
					timeSeries,
					chartArea.getTimeSeries());
			ChartArea chartArea2 = new ChartArea(chartArea);
			for (int j = 0; j < chartArea.getTimeSeriesCount(); j++) {
				String contentId = chartArea.getTimeSeries(j).getContent();
				TimeSeriesArrays arrays = (TimeSeriesArrays) seriesById.get(contentId);
				// A content id without arrays is a configuration error reported with the chart id.
				if (arrays == null) {
					throw new WorkflowPluginException(
							"Nonexistent series with id " + contentId + " in chart " + chart.getId());
				}
				for (int k = 0, n = arrays.size(); k < n; ++k) {
					TimeSeriesHeader header = arrays.get(k).getHeader();
					chartAreas.put(header, chartArea2);
				}
			}
		}
		// Area series come first and chart-level series after them. The first entry supplies the
		// content id used for the relative period and the forecast start search.
		ChartTimeSeriesComplexType[] chartSeries = (ChartTimeSeriesComplexType[]) timeSeriesClasz
				.join(timeSeries, chart.getTimeSeries());
		if (chartSeries.length < 1) {
			// The config file builds the error, which is thrown with the chart id filled in.
			throw configFile.error("Chart '%s' does not contain any time series !", chart
					.getId());
		}
		String contentId = chartSeries[0].getContent();
		Period relativeWholePeriod = null;
		if (chartFormat.getChartFormatComplexTypeChoice2() != null &&
				chartFormat.getChartFormatComplexTypeChoice2().getRelativeWholePeriod() != null) {
			Period p = CastorUtils.createRelativePeriodFromCastor(
					chartFormat.getChartFormatComplexTypeChoice2().getRelativeWholePeriod(),
					"relativeWholePeriod", configFile).getPeriod(forecastStartTime0);
			// Only the raw offset is used, so daylight saving time does not move the day
			// boundaries.
			TimeZone timeZone = calendar.getTimeZone();
			// round both ends down to whole days (86400000 ms) in the display time zone
			long p0 = DateUtils.floorTime(p.getStartTime(), -timeZone.getRawOffset(), 86400000L);
			long p1 = DateUtils.floorTime(p.getEndTime(), -timeZone.getRawOffset(), 86400000L);
			relativeWholePeriod = new Period(p0, p1);
		}
		TimeSeriesArrays allSeries = (TimeSeriesArrays) seriesById.get(contentId);
		if (allSeries == null) {
			throw new WorkflowPluginException(
					"Nonexistent series with variable id " + contentId);
		}
		if (relativeWholePeriod != null) {
			allSeries = getSubTimeSeriesArrays(allSeries, relativeWholePeriod);
		}
		// Three passes each take the first matching series and later passes override earlier ones:
		// a simulated historical run's time0, then an external forecast time, then a forecasting
		// or temporary run's time0. If both a historical and a forecasting run are found, the
		// forecasting time0 wins.
		long forecastStartTime = forecastStartTime0;
		if (setForecastStartTimeToModuleRunTime) {
			int timeSeriesCount = allSeries.size();
			for (int j = 0; j < timeSeriesCount; j++) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) allSeries.get(j).getHeader();
				if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
					TaskRunDescriptor taskRunDescriptor =
							header.getModuleRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE &&
							!taskRunDescriptor.isDummy()) {
						forecastStartTime = taskRunDescriptor.getTime0();
						break;
					}
				}
			}

			timeSeriesCount = allSeries.size();
			for (int j = 0; j < timeSeriesCount; j++) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) allSeries.get(j).getHeader();
				if (header.getTimeSeriesType().hasExternalForecastTime() &&
						header.getExternalForecastTime() != Long.MIN_VALUE) {
					forecastStartTime = header.getExternalForecastTime();
					break;
				}
			}
			timeSeriesCount = allSeries.size();
			for (int j = 0; j < timeSeriesCount; j++) {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) allSeries.get(j).getHeader();
				if (header.getTimeSeriesType().isSimulatedForecastingOrTemporary()) {
					TaskRunDescriptor taskRunDescriptor =
							header.getModuleRunDescriptor().getTaskRunDescriptor();
					if (taskRunDescriptor != TaskRunDescriptor.NONE &&
							!taskRunDescriptor.isDummy()) {
						forecastStartTime = taskRunDescriptor.getTime0();
						break;
					}
				}
			}
		}
		// Axis configurations are rebuilt from scratch; chart format settings are applied first so
		// chart-level settings below can override them.
		leftAxisConfig = new AxisConfiguration();
		rightAxisConfig = new AxisConfiguration();
		if (chartFormat.getLeftAxis() != null) {
			leftAxisConfig.initialize(chartFormat.getLeftAxis(), locale);
		}
		if (chartFormat.getChartRightAxisElements() != null) {
			if (chartFormat.getChartRightAxisElements().getRightAxis() != null) {
				rightAxisConfig.initialize(chartFormat.getChartRightAxisElements().getRightAxis(), locale);
			} else {
				// A datum axis instead of a normal right axis copies margins, tick format and
				// fonts from the left axis as it stands at this point.
				rightAxisConfig = AxisConfiguration.createDatumAxis(leftAxisConfig,
						chartFormat.getChartRightAxisElements().getDatumAxis());
			}
		}
		// Chart-level tick lists replace the format's values. An empty list sets the values to
		// null, but an earlier tick format stays because it is only replaced when values exist.
		ChartComplexTypeChoice leftAxisTicked = chart.getChartComplexTypeChoice();
		if (leftAxisTicked != null) {
			leftAxisConfig.tickValues = getAxisTickValuesFromCastor(leftAxisTicked.getLeftAxisTick());
			leftAxisConfig.tickLabels = getAxisTickLabelsFromCastor(leftAxisTicked.getLeftAxisTick());
			leftAxisConfig.tickUnit = leftAxisTicked.hasLeftAxisTickUnit() ? leftAxisTicked
					.getLeftAxisTickUnit() : Double.NaN;
		}
		if (leftAxisConfig.tickValues != null) {
			leftAxisConfig.tickFormat = new LabelNumberFormat(
					leftAxisConfig.tickValues,
					leftAxisConfig.tickLabels);
		}
		ChartComplexTypeChoice2 rightAxisTicked = chart.getChartComplexTypeChoice2();
		if (rightAxisTicked != null) {
			rightAxisConfig.tickValues = getAxisTickValuesFromCastor(rightAxisTicked.getRightAxisTick());
			rightAxisConfig.tickLabels = getAxisTickLabelsFromCastor(rightAxisTicked.getRightAxisTick());
			rightAxisConfig.tickUnit = rightAxisTicked.hasRightAxisTickUnit() ? rightAxisTicked
					.getRightAxisTickUnit() : Double.NaN;
		}
		if (rightAxisConfig.tickValues != null) {
			rightAxisConfig.tickFormat = new LabelNumberFormat(
					rightAxisConfig.tickValues,
					rightAxisConfig.tickLabels);
		}
		if (chart.hasLeftAxisScaleUnit()) {
			leftAxisConfig.scaleUnit = chart.getLeftAxisScaleUnit();
		}
		if (chart.hasRightAxisScaleUnit()) {
			rightAxisConfig.scaleUnit = chart.getRightAxisScaleUnit();
		}
		// initialize only overwrites the fields the chart's axis element sets, so chart settings
		// are layered on top of the format settings. Rating curves are attached only when that
		// axis names one.
		if (chart.getLeftAxis() != null) {
			leftAxisConfig.initialize(chart.getLeftAxis(), locale);
			if (chart.getLeftAxis().getRatingCurve() != null) {
				leftAxisConfig.deprecatedRatingCurveTickConverter = deprecatedRatingCurveTickConverter;
				leftAxisConfig.piRatingCurve = piRatingCurve;
			}
		}
		if (chart.getChartRightAxisElements() != null) {

			if (chart.getChartRightAxisElements().getRightAxis() != null) {
				rightAxisConfig.initialize(chart.getChartRightAxisElements().getRightAxis(), locale);
				if (chart.getChartRightAxisElements().getRightAxis().getRatingCurve() != null) {
					rightAxisConfig.deprecatedRatingCurveTickConverter = deprecatedRatingCurveTickConverter;
					rightAxisConfig.piRatingCurve = piRatingCurve;
				}
			} else {
				// Replacing the right axis with a datum axis drops every right-axis setting made
				// so far, including chart-level ticks and scale unit.
				rightAxisConfig = AxisConfiguration.createDatumAxis(leftAxisConfig,
						chart.getChartRightAxisElements().getDatumAxis());
			}
		}
		TimeSpanComplexType timeSpanType1 = chart.getForecastConfidenceTimeSpan1();
		TimeSpanComplexType timeSpanType2 = chart.getForecastConfidenceTimeSpan2();
		TimeSpanComplexType timeSpanType3 = chart.getForecastConfidenceTimeSpan3();
		// Confidence markers are offsets from the derived forecast start, for example a 24 hour
		// span gives start + 86400000 ms; Long.MIN_VALUE marks a span that is not configured.
		long forecastConfidenceTime1 = timeSpanType1 == null ? Long.MIN_VALUE : forecastStartTime +
				CastorUtils.createTimeSpanFromCastor(timeSpanType1, configFile);
		long forecastConfidenceTime2 = timeSpanType2 == null ? Long.MIN_VALUE : forecastStartTime +
				CastorUtils.createTimeSpanFromCastor(timeSpanType2, configFile);
		long forecastConfidenceTime3 = timeSpanType3 == null ? Long.MIN_VALUE : forecastStartTime +
				CastorUtils.createTimeSpanFromCastor(timeSpanType3, configFile);
		boolean setTime0SingleTimeMarker = chartFormat.getIncludeTime0();
		Font legendFont = new Font("SansSerif", Font.PLAIN, 11);
		// Either a plain include flag or a legend element. Placement type 0 makes the legend
		// vertical, type 3 hides it, and any other type keeps a visible horizontal legend.
		if (chartFormat.getChartFormatComplexTypeChoice() != null) {
			if (chartFormat.getChartFormatComplexTypeChoice().hasIncludeLegend()) {
				legendVisible = chartFormat.getChartFormatComplexTypeChoice().getIncludeLegend();
			} else {
				PlacementEnumStringType legendPlacement = chartFormat
						.getChartFormatComplexTypeChoice().getLegend().getPlacement();
				if (legendPlacement.getType() == 0) {
					verticalLegend = true;
				} else if (legendPlacement.getType() == 3) {
					legendVisible = false;
				}
				if (chartFormat.getChartFormatComplexTypeChoice().getLegend().getFont() != null) {
					legendFont = DataStoreCastorUtils
							.createFontFromCastor(chartFormat
									.getChartFormatComplexTypeChoice()
									.getLegend().getFont(), legendFont);
				}
			}
		}

		long[] singleTimeMarkers = null;
		if (setTime0SingleTimeMarker) {
			singleTimeMarkers = new long[1];
			singleTimeMarkers[0] = forecastStartTime;
		}
		// setCalendar replaces the formatter's calendar, so labels follow the display calendar's
		// time zone rather than the default zone used to create it.
		FastDateFormat bottomAxisDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss",
				TimeZone.getDefault(),
				Locale.getDefault(), null);
		bottomAxisDateFormat.setCalendar(calendar);
		DateTickUnit dateTickUnit = null;
		DateTickUnit minorDateTickUnit = null;
		boolean centreDateLabels = false;
		Font timeLabelFont = new Font("SansSerif", Font.PLAIN, 9);
		Font bottomTitleLabelFont = new Font("SansSerif", Font.PLAIN, 10);
		TimeStepTick[] timeStepTickValues = null;

		if (chartFormat.getBottomAxis() != null) {
			ChartTimeAxisFormatComplexTypeChoice bottomAxisTimeTicked =
					chartFormat.getBottomAxis().getChartTimeAxisFormatComplexTypeChoice();
			// A non-empty tick list produces time step ticks and skips the other bottom axis
			// settings, including the label and title fonts.
			if (bottomAxisTimeTicked != null && bottomAxisTimeTicked.getTick().length > 0) {
				timeStepTickValues = createTimeStepTicks(bottomAxisTimeTicked.getTick(), regionConfig, calendar, locale, configFile);
			} else if (bottomAxisTimeTicked != null) {
				ChartTimeAxisFormatComplexTypeChoiceSequence bottomAxisTimeAdjusted =
						bottomAxisTimeTicked.getChartTimeAxisFormatComplexTypeChoiceSequence();
				if (bottomAxisTimeAdjusted.getFont() != null) {
					timeLabelFont = DataStoreCastorUtils.createFontFromCastor(
							bottomAxisTimeAdjusted.getFont(), timeLabelFont);
				}
				if (chartFormat.getBottomAxis().getTitleFont() != null) {
					bottomTitleLabelFont = DataStoreCastorUtils.createFontFromCastor(
							chartFormat.getBottomAxis().getTitleFont(), bottomTitleLabelFont);
				}
				String xAxisFormat = bottomAxisTimeAdjusted.getFormat();
				// Centring and tick units are only applied when a non-empty format pattern is
				// configured; a literal backslash-n in the pattern becomes a line break.
				if (xAxisFormat != null && !xAxisFormat.equalsIgnoreCase("")) {
					bottomAxisDateFormat = FastDateFormat.getInstance(
							TextUtils.replaceAll(xAxisFormat, "\\n", "\n"), TimeZoneUtils.GMT, locale, null);
					bottomAxisDateFormat.setCalendar(calendar);
					if (bottomAxisTimeAdjusted.hasCenterLabelsBetweenTicks()) {
						centreDateLabels = bottomAxisTimeAdjusted.getCenterLabelsBetweenTicks();
					}
					CalendarTimeSpanComplexType tickUnit = bottomAxisTimeAdjusted.getTickUnit();
					if (tickUnit != null) {
						dateTickUnit = getDateTickUnitFromCastor(tickUnit, bottomAxisDateFormat, configFile);
					}
					CalendarTimeSpanComplexType minorTickUnit = bottomAxisTimeAdjusted.getMinorTickUnit();
					if (minorTickUnit != null) {
						minorDateTickUnit = getDateTickUnitFromCastor(minorTickUnit, bottomAxisDateFormat, configFile);
					}
				}
			}
		}
		Color backgroundColor = null;
		// The chart's background wins when it sets a colour or an opacity; otherwise the format's,
		// and null when neither sets anything.
		if (chart.getBackgroundColor() == null && !chart.hasBackgroundOpaquenessPercentage()) {
			if (chartFormat.getBackgroundColor() != null ||
					chartFormat.hasBackgroundOpaquenessPercentage()) {
				backgroundColor = createColorFromCastor(
						chartFormat.getBackgroundColor(),
						chartFormat.getBackgroundOpaquenessPercentage(), useColorScheme, configFile);
			}
		} else {
			backgroundColor = createColorFromCastor(
					chart.getBackgroundColor(),
					chart.getBackgroundOpaquenessPercentage(), useColorScheme, configFile);
		}

		Color plotBackgroundColor = null;
		// For plot colour and images the chart's setting wins over the format's.
		if (chart.getChartComplexTypeSequence() != null) {
			plotBackgroundColor = createColorFromCastor(chart
					.getChartComplexTypeSequence(), configFile);
		} else if (chartFormat.getChartFormatComplexTypeSequence() != null) {
			plotBackgroundColor = createColorFromCastor(chartFormat
					.getChartFormatComplexTypeSequence(), configFile);
		}
		Image plotBackgroundImage = null;
		if (chart.getPlotBackgroundReportImage() != null) {
			plotBackgroundImage = createImageFromCastor(chart.getPlotBackgroundReportImage());
		} else if (chartFormat.getPlotBackgroundReportImage() != null) {
			plotBackgroundImage = createImageFromCastor(chartFormat.getPlotBackgroundReportImage());
		}
		Image plotForegroundImage = null;
		if (chart.getPlotForegroundReportImage() != null) {
			plotForegroundImage = createImageFromCastor(chart.getPlotForegroundReportImage());
		} else if (chartFormat.getPlotForegroundReportImage() != null) {
			plotForegroundImage = createImageFromCastor(chartFormat.getPlotForegroundReportImage());
		}
		Font titleLabelFont = null;
		if (chartFormat.hasTitleFontSize()) {
			// The title font takes its family from a default Swing label, with only the size
			// configured.
			String fontName = new JLabel().getFont().getName();
			titleLabelFont = new Font(fontName, Font.PLAIN, chartFormat.getTitleFontSize());
		}
		// A datum axis with its own caption shows no extra right label.
		String rightAxisLabel = "global datum";
		if (rightAxisConfig.datumAxis && rightAxisConfig.caption != null) {
			rightAxisLabel = "";
		}
		ChartOptions chartOptions = new ChartOptions();
		TimeSeriesChartBean chartBean = new TimeSeriesChartBean(
				locale,
				titleLabelFont,
				backgroundColor,
				null,
				bottomAxisDateFormat,
				"local datum",
				rightAxisLabel,
				chartOptions);

		chartBean.setTimeZone(calendar.getTimeZone());
		chartBean.setUseColorScheme(useColorScheme);
		if (plotBackgroundColor != null) {
			chartBean.setPlotBackgroundColor(plotBackgroundColor);
		}
		chartBean.setPlotBackgroundImage(plotBackgroundImage);
		chartBean.setPlotForegroundImage(plotForegroundImage);
		chartBean.setSize(width, height);
		chartBean.setBottomTitleFont(bottomTitleLabelFont);
		chartBean.setLegendFont(legendFont);
		if (timeStepTickValues != null) {
			chartBean.setTimeStepTicks(timeStepTickValues);
		}
		chartBean.setXAxisTickLabelFont(timeLabelFont);
		chartBean.setAxisTitleFont(new Font("SansSerif", Font.PLAIN, 10));

		if (chartFormat.getIncludeTime0()) {
			chartBean.putTimeMarker("displayTime", forecastStartTime);
		}
		chartBean.setLegendLocation(verticalLegend ?
				LegendTitlePlus.LegendLocation.VERTICAL : LegendTitlePlus.LegendLocation.HORIZONTAL);
		chartBean.setLegendVisible(legendVisible);
		chartBean.setCentreDateLabelsBetweenTicks(centreDateLabels);
		// "no thresholds" includes none in the axis range, "all thresholds" includes every one,
		// and any other value is treated as "two thresholds", one lower and one upper.
		thresholdAxisScaling = chartFormat.getThresholdAxisScaling().toString();
		if (thresholdAxisScaling.equals("no thresholds")) {
			chartBean.setMaxLowerThresholdsIncluded(0);
			chartBean.setMaxUpperThresholdsIncluded(0);
		} else if (thresholdAxisScaling.equals("all thresholds")) {
			chartBean.setMaxLowerThresholdsIncluded(Integer.MAX_VALUE);
			chartBean.setMaxUpperThresholdsIncluded(Integer.MAX_VALUE);
		} else {
			assert thresholdAxisScaling.equals("two thresholds");
			chartBean.setMaxLowerThresholdsIncluded(1);
			chartBean.setMaxUpperThresholdsIncluded(1);
		}
		if (dateTickUnit != null) {
			chartBean.setDateTickUnit(dateTickUnit);
		}
		if (minorDateTickUnit != null) {
			chartBean.setDateMinorTickUnit(minorDateTickUnit);
		}
		if (displayOptions != null) {
			chartBean.setBarMargin(displayOptions.getBarMargin());
		}
		TimeSeriesArrays allFewsSeries = new TimeSeriesArrays(allSeries.getHeaderClass(), 2048);
		localDatum = true;
		String bottomTitle = "";
		// May switch every chart series to BOTH axes; it must run after the axis configurations
		// are set and before preferences are built from the series.
		correctConfigForBothVerticalAxis(chartSeries);
		for (int i = 0; i < chartSeries.length; i++) {
			ChartTimeSeriesComplexType chartSerie = chartSeries[i];
			contentId = chartSerie.getContent();
			// Overwritten per series, so the last chart series decides the datum mode given to the
			// bean below.
			localDatum = ReportUtils.isInLocalDatum(contentId, allVariables, synchronizedVariables);
			TimeSeriesArrays fewsSeries = (TimeSeriesArrays) seriesById.get(contentId);
			// Computed before the null check below; constructBottomTitle returns an empty string
			// for null, and the first series that yields a title is kept.
			if (bottomTitle.equalsIgnoreCase("")) {
				bottomTitle = constructBottomTitle(fewsSeries);
			}
			if (fewsSeries == null) {
				throw new WorkflowPluginException(
						"Nonexistent series with variable id " + contentId);
			}
			if (relativeWholePeriod != null) {
				fewsSeries = getSubTimeSeriesArrays(fewsSeries, relativeWholePeriod);
			}
			allFewsSeries.addAll(fewsSeries);
			ChartPreferences preferences = getChartPreferences(chartSerie);
			// The first non-empty series on the right axis turns a datum axis back into a normal
			// right axis.
			if (firstRightAxisHeader == null && preferences.isAttachedToRightAxis() &&
					!fewsSeries.isEmpty()) {
				firstRightAxisHeader = (FewsTimeSeriesHeader) fewsSeries.get(0).getHeader();
				rightAxisConfig.datumAxis = false;
			}
			for (int j = 0, n = fewsSeries.size(); j < n; ++j) {
				TimeSeriesHeader header = fewsSeries.get(j).getHeader();
				// Every header of this content id shares one preferences object; a header that
				// appears under two content ids keeps the later one.
				chartPreferences.put(header, preferences);
				if (chartAreas.containsKey(header)) {
					ChartArea chartArea = chartAreas.get(header);
					// Areas without a configured colour take the preferred colour of the first of
					// their series processed here; because the ChartArea is shared, later series
					// see it already set.
					if (chartArea.getColor() == null) {
						Color color = chartOptions.getPreferredSeriesColor(fewsSeries.get(j));
						chartArea.setColor(color);
					}
				}
			}
		}
		chartBean.setDatumLocal(localDatum);
		// Forecast start markers come from all collected series, not from the derived
		// forecastStartTime.
		chartBean.putTimeMarker("forecastStartTime", TimeSeriesDisplayUtils.getForecastStartTimes(allFewsSeries));
		if (singleTimeMarkers != null) {
			chartBean.putTimeMarker("timeZero", singleTimeMarkers);
		}
		chartBean.putTimeMarker("forecastConfidence1", forecastConfidenceTime1);
		chartBean.putTimeMarker("forecastConfidence2", forecastConfidenceTime2);
		chartBean.putTimeMarker("forecastConfidence3", forecastConfidenceTime3);
		String thresholdGroupId = chart.getThresholdGroupId();
		// A configured group id that is missing from the threshold configuration stops the build;
		// a found group limits the bean to that one group.
		if (thresholdGroupId != null) {
			ThresholdGroup thresholdGroup = thresholdGroups.get(thresholdGroupId);
			if (thresholdGroup == null) {
				throw new WorkflowPluginException(
						"Invalid configuration: thresholdGroup with id '" +
								thresholdGroupId +
								"' configured in chart configuration is not defined in thresholds configuration file."
				);
			}
			chartBean.setSelectedThresholdGroups(new UnmodifiableThresholdGroupList(thresholdGroup));
		}
		String xAxisLabel = chartFormat.getBottomAxis() != null ? chartFormat.getBottomAxis()
				.getCaption() : null;
		// With includeWorkflowId, a non-empty workflow title replaces the configured bottom axis
		// caption.
		if (chartFormat.getIncludeWorkflowId() && !bottomTitle.equalsIgnoreCase("")) {
			xAxisLabel = bottomTitle;
		}
		// The title is resolved against the passed-in forecast start, not the one derived from
		// module runs.
		String resolvedChartTitle = resolveTitle(regionConfig, chart.getTitle(), forecastStartTime0, allFewsSeries);
		Map rotatedMarkerHeaders = createMarkerHeadersMap(chartOptions, allFewsSeries);
		// Set before the bean receives the series so getSeriesShape uses the final map instead of
		// asking the display options.
		headersWithRotatedMarkers = rotatedMarkerHeaders.keySet();
		chartBean.updateTimeSeriesArrays(allFewsSeries, rotatedMarkerHeaders, resolvedChartTitle, xAxisLabel);
		return chartBean;
	}

	/**
	 * For each FEWS header with a rotation parameter, pairs it with the header of the angle
	 * series. The pair is kept only when that angle series is among the given arrays; otherwise a
	 * debug message says the data is missing.
	 */
	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> createMarkerHeadersMap(ChartOptions chartOptions,
			TimeSeriesArrays fewsSeries) {
		Map seriesWithRotatedMarkers = new HashMap(fewsSeries.size()/2);
		for (int i = 0; i < fewsSeries.size(); i++) {
			TimeSeriesHeader header = fewsSeries.get(i).getHeader();
			if (header instanceof FewsTimeSeriesHeader) {
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;

				FewsTimeSeriesHeader markerHeader =
						chartOptions.getRotatedMarkerHeader(fewsHeader, regionConfig);

				if (markerHeader != null) {
					if (fewsSeries.get(markerHeader) != null) {
						seriesWithRotatedMarkers.put(fewsHeader, markerHeader);
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Matched parameter " + header.getParameterId() +
									" to marker rotation parameter " +
									markerHeader.getParameterId() +
									", but no input data is available for time series set " +
									markerHeader.getTimeSeriesSet() +
									". Please ensure you have configured a variable containing this time series set and included it in the chart.");
						}
					}

				}
			}
		}
		return seriesWithRotatedMarkers;
	}

	/**
	 * Turns each configured tick into a TimeStepTick with a validated time step, an optional grid
	 * line stroke, a label format and a label font (default 9 pt).
	 */
	private static TimeStepTick[] createTimeStepTicks(TimeAxisTickComplexType[] nativeTicks, RegionConfig regionConfig, Calendar calendar, Locale locale, ConfigFile configFile) throws Exception {
		ArrayList tickList = new ArrayList(nativeTicks.length);
		for (TimeAxisTickComplexType nativeTick : nativeTicks) {
			TimeStep timeStep =
					getTickTimeStep(nativeTick.getTimeStep(), regionConfig.getTimeSteps(), calendar.getTimeZone(), configFile);

			Stroke tickMarkStroke =
					SeriesShapes.getStroke(nativeTick.getGridLineStyle().toString());
			// A "none" grid line style becomes a null stroke.
			if (tickMarkStroke == SeriesShapes.STROKE_NONE) {
				tickMarkStroke = null;
			}
			String xAxisFormat = nativeTick.getFormat();
			SimpleDateFormat labelDateFormat;
			if (xAxisFormat != null && !xAxisFormat.equalsIgnoreCase("")) {
				labelDateFormat = FastDateFormat.getInstance(
						TextUtils.replaceAll(xAxisFormat, "\\n", "\n"),
						TimeZone.getDefault(),
						locale, null);
			} else {
				// Without a pattern the default date-time format is used; either way the display
				// calendar is set on it below.
				labelDateFormat = (SimpleDateFormat) DateFormat.getInstance();
			}
			labelDateFormat.setCalendar(calendar);

			Font labelFont = new Font("SansSerif", Font.PLAIN, 9);
			if (nativeTick.getFont() != null) {
				labelFont = DataStoreCastorUtils
						.createFontFromCastor(nativeTick.getFont(), labelFont);
			}
			TimeStepTick timeStepTick = new TimeStepTick.Builder()
					.setTimeStep(timeStep)
					.setTickMarkVisible(nativeTick.getTickMarkVisible())
					.setStroke(tickMarkStroke)
					.setLabelVisible(nativeTick.getLabelVisible())
					.setLabelFormat(labelDateFormat)
					.setLabelFont(labelFont).build();

			tickList.add(timeStepTick);
		}
		return (TimeStepTick[]) tickList.toArray(new TimeStepTick[tickList.size()]);
	}

	/**
	 * Returns null for no step and throws for daysOfMonth, monthDays, units other than minute,
	 * hour or day, or any irregular result.
	 */
	private static TimeStep getTickTimeStep(TimeStepComplexType timeStepComplexType,
			TimeSteps timeSteps, TimeZone displayTimeZone, ConfigFile configFile) throws Exception {
		if (timeStepComplexType == null) {
			return null;
		}
		if (timeStepComplexType.getDaysOfMonth() != null) {
			throw new ValidationException("tick timeStep does not support daysOfMonth");
		}
		if (timeStepComplexType.getMonthDays() != null) {
			throw new ValidationException("tick timeStep does not support monthDays");
		}
		TimeUnit unit = timeStepComplexType.getUnit() == null ? null :
				TimeUnit.get(timeStepComplexType.getUnit());
		if (timeStepComplexType.getUnit() != null && unit != TimeUnit.MINUTE &&
				unit != TimeUnit.HOUR && unit != TimeUnit.DAY) {
			throw configFile
					.error("tick timeStep supports only time units minute, hour and day. %s is not supported",
							timeStepComplexType.getUnit());
		}
		TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
				timeStepComplexType, timeSteps, displayTimeZone, configFile);
		if (!timeStep.isRegular()) {
			throw configFile.error("tick timeStep supports only regular time steps");
		}
		return timeStep;
	}


	/**
	 * Null stays null and an empty series list leaves the title raw. Otherwise attributes are
	 * resolved for the first series' location at the given time, then %LOCATIONID% is replaced by
	 * the location id, so "Levels at %LOCATIONID%" becomes "Levels at L1" for id L1.
	 */
	private static String resolveTitle(RegionConfig regionConfig, String title, long time, TimeSeriesArrays allSeries) {
		if (title == null) {
			return null;
		}
		if (allSeries.isEmpty()) {
			return title;
		}
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) allSeries.get(0).getHeader();
		Location location = header.getLocation();
		String resolvedTitle =
				new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, title, null,
						"chart title in XmlChartBuilder").getText(location, time);
		if (resolvedTitle == null) {
			return title;
		}
		if (!resolvedTitle.contains("%LOCATIONID%")) {
			return resolvedTitle;
		}
		return TextUtils.replace(resolvedTitle, "%LOCATIONID%", location.getId(), 1);
	}


	/**
	 * If any series uses BOTH axes, or any uses LEFT while the right axis has a rating curve,
	 * every chart series is switched to BOTH. For example LEFT and RIGHT with a right rating curve
	 * both become BOTH. This changes the castor objects themselves.
	 */
	private void correctConfigForBothVerticalAxis(ChartTimeSeriesComplexType[] chartSeries) {
		boolean bothAxisModified = false;
		boolean leftAxisModified = false;
		// The loop stops at the first BOTH, since all series are switched anyway.
		for (int i = 0, n = chartSeries.length; i < n && !bothAxisModified; i++) {
			if (chartSeries[i].getAxis() == ChartAxisEnumStringType.BOTH) {
				bothAxisModified = true;
				leftAxisModified = true;
			}
			if (chartSeries[i].getAxis() == ChartAxisEnumStringType.LEFT) {
				leftAxisModified = true;
			}

		}
		if (leftAxisModified) {
			if (rightAxisConfig.deprecatedRatingCurveTickConverter != null ||
					rightAxisConfig.piRatingCurve != null) {
				bothAxisModified = true;
			}
		}
		if (bothAxisModified) {
			for (int i = 0, n = chartSeries.length; i < n; i++) {
				if (chartSeries[i].getAxis() != ChartAxisEnumStringType.BOTH) {
					chartSeries[i].setAxis(ChartAxisEnumStringType.BOTH);
				}
			}
		}
	}

	/**
	 * Same build without rating curves.
	 */
	public TimeSeriesChartBean createChartBeanFromCastor(
			ChartComplexType chart,
			ChartFormatComplexType chartFormat,
			Map seriesById,
			long forecastStartTime,
			boolean setForecastStartTimeToModuleRunTime,
			VariableComplexType[] allVariables,
			VariableComplexType[] synchronizedVariables,
			Locations thresholdLocations,
			int width,
			int height,
			boolean useColorScheme,
			ConfigFile configFile)
			throws Exception {
		return createChartBeanFromCastor(
				chart, chartFormat, seriesById, forecastStartTime, setForecastStartTimeToModuleRunTime,
				allVariables, synchronizedVariables, thresholdLocations, width, height, null, null, useColorScheme, configFile);
	}

	/**
	 * Builds a bean without chart configuration: fixed fonts, a GMT day-month-year format and two
	 * thresholds. The legend settings are the builder's current field values, and ChartOptions
	 * sees only preferences stored by earlier builds.
	 */
	public TimeSeriesChartBean createChartBean(TimeSeriesArrays allFewsSeries, int width, int height) throws Exception {
		thresholdAxisScaling = "two thresholds";
		FastDateFormat bottomAxisDateFormat = FastDateFormat
				.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
		bottomAxisDateFormat.setCalendar(calendar);
		TimeSeriesChartBean chartBean =
				new TimeSeriesChartBean(
						null,
						bottomAxisDateFormat,
						"local datum",
						"global datum",
						new ChartOptions());
		chartBean.setSize(width, height);
		if (displayOptions != null) {
			chartBean.setBarMargin(displayOptions.getBarMargin());
		}
		chartBean.setBottomTitleFont(new Font("SansSerif", Font.PLAIN, 10));
		chartBean.setLegendFont(new Font("SansSerif", Font.PLAIN, 11));
		chartBean.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));
		chartBean.setAxisTitleFont(new Font("SansSerif", Font.PLAIN, 10));
		chartBean.setLegendLocation(verticalLegend ?
				LegendTitlePlus.LegendLocation.VERTICAL : LegendTitlePlus.LegendLocation.HORIZONTAL);
		chartBean.setLegendVisible(legendVisible);
		chartBean.setMaxLowerThresholdsIncluded(1);
		chartBean.setMaxUpperThresholdsIncluded(1);
		chartBean.init(allFewsSeries);
		return chartBean;
	}

	/**
	 * Opacity percentage becomes an alpha value, for example 50 gives (int)(0.5 * 255) = 127; a
	 * missing colour stays null.
	 */
	private static Color createColorFromCastor(ChartFormatComplexTypeSequence colorInformation, ConfigFile configFile) throws Exception {
		Color color = CastorUtils.createColorFromCastor(colorInformation.getPlotBackgroundColor(), configFile);
		if (colorInformation.hasPlotBackgroundOpaquenessPercentage() && color != null) {
			color = ColorUtils.createAlphaColor(color,
					(int) (colorInformation.getPlotBackgroundOpaquenessPercentage() / 100.0 * 255.0));
		}
		return color;
	}

	private static Color createColorFromCastor(ChartComplexTypeSequence colorInformation, ConfigFile configFile) throws Exception {
		Color color = CastorUtils.createColorFromCastor(colorInformation.getPlotBackgroundColor(), configFile);
		if (colorInformation.hasPlotBackgroundOpaquenessPercentage() && color != null) {
			color = ColorUtils.createAlphaColor(color,
					(int) (colorInformation.getPlotBackgroundOpaquenessPercentage() / 100.0 * 255.0));
		}
		return color;
	}

	/**
	 * A null colour string falls back to the predefined plot background colour for the chosen
	 * scheme, so the result is never the unset null; alpha follows the same percentage rule, with
	 * 100 giving 255.
	 */
	private static Color createColorFromCastor(String colorString, int opaquenessPercentage, boolean useColorScheme, ConfigFile configFile) throws Exception {
		Color color;
		if (colorString != null) {
			color = CastorUtils.createColorFromCastor(colorString, configFile);
		} else {
			color = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
		}
		return ColorUtils.createAlphaColor(color, (int) (opaquenessPercentage / 100.0 * 255.0));
	}

	/**
	 * A missing image id is logged as a warning and a read failure as an error; both give null so
	 * the chart is drawn without the image, and the stream is closed either way.
	 */
	private Image createImageFromCastor(String imageId) {
		ConfigFile configFile = this.configImageFiles.get(imageId);
		if (configFile == null) {
			log.warn(imageId + " not found !");
			return null;
		} else {
			try (InputStream is = configFile.createInputStream()) {
				return ImageUtils.read(is, configFile.getShortUrl());
			} catch (Exception e) {
				log.error("Can not read {}", configFile.getOriginalFileName(), e);
				return null;
			}
		}
	}

	/**
	 * Only the first series counts: for a forecasting or temporary run that is not a dummy the
	 * title is its time0 as Date text, a colon and the workflow id; every other case gives an
	 * empty string.
	 */
	private static String constructBottomTitle(TimeSeriesArrays allFewsSeries) {
		if (allFewsSeries == null) {
			return "";
		}
		if (allFewsSeries.isEmpty()) {
			return "";
		}
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) allFewsSeries.get(0).getHeader();
		if (fewsHeader.getTimeSeriesType().isSimulatedForecastingOrTemporary()) {
			TaskRunDescriptor taskRunDescriptor =
					fewsHeader.getModuleRunDescriptor().getTaskRunDescriptor();
			if (taskRunDescriptor.isDummy()) {
				return "";
			}
			return new Date(taskRunDescriptor.getTime0()) + ": " +
					taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		} else {
			return "";
		}
	}

	/**
	 * The multiplier is divided by the divider in integer arithmetic, so multiplier 3 and divider
	 * 2 give 1, and multiplier 1 with divider 2 gives 0.
	 */
	private static DateTickUnit getDateTickUnitFromCastor(CalendarTimeSpanComplexType tickUnit, SimpleDateFormat sdf, ConfigFile configFile) throws Exception {
		int unit = getUnit(CalendarTimeUnitEnumStringType.valueOf(tickUnit.getUnit()));
		int multiplier = CastorUtils.parseInt(
				tickUnit.getMultiplier(), 1, "multiplier", configFile) /
				CastorUtils.parsePositiveInt(tickUnit.getDivider(), 1, "divider", configFile);
		DateTickUnit dateTickUnit;
		if (sdf != null) {
			dateTickUnit = new DateTickUnit(unit, multiplier, sdf);
		} else {
			dateTickUnit = new DateTickUnit(unit, multiplier);
		}
		return dateTickUnit;
	}

	/**
	 * Maps the configured calendar unit to the chart library unit; any other unit throws.
	 */
	private static int getUnit(CalendarTimeUnitEnumStringType unit) {
		if (unit == CalendarTimeUnitEnumStringType.MONTH) {
			return DateTickUnit.MONTH;
		} else if (unit == CalendarTimeUnitEnumStringType.DAY) {
			return DateTickUnit.DAY;
		} else if (unit == CalendarTimeUnitEnumStringType.HOUR) {
			return DateTickUnit.HOUR;
		} else if (unit == CalendarTimeUnitEnumStringType.MINUTE) {
			return DateTickUnit.MINUTE;
		} else if (unit == CalendarTimeUnitEnumStringType.SECOND) {
			return DateTickUnit.SECOND;
		} else {
			throw new IllegalArgumentException("Unknown unit " + unit);
		}
	}

	/**
	 * Cuts each series to the period. For regular steps the ends are widened with previousTime and
	 * nextTime when they fall between steps, so for an hourly step a 10:30 to 14:30 period becomes
	 * 10:00 to 15:00.
	 */
	private static TimeSeriesArrays getSubTimeSeriesArrays(
			TimeSeriesArrays series,
			Period period) {
		assert series != null;
		assert period != null;
		TimeSeriesArrays filteredSeries =
				new TimeSeriesArrays(series.getHeaderClass(), series.size());
		for (int i = 0, n = series.size(); i < n; ++i) {
			TimeSeriesArray s = series.get(i);
			final Period timePeriod;
			if (s.getTimeStep().isRegular()) {
				long startTime = period.getStartTime();
				long endTime = period.getEndTime();
				TimeStep timeStep = s.getTimeStep();
				if (!timeStep.isValidTime(startTime)) {
					startTime = timeStep.previousTime(startTime);
				}
				if (!timeStep.isValidTime(endTime)) {
					endTime = timeStep.nextTime(endTime);
				}
				timePeriod = new Period(startTime, endTime);
			} else {
				timePeriod = period;
			}
			s = s.subArray(timePeriod);
			filteredSeries.add(s);
		}
		return filteredSeries;
	}

	/**
	 * An empty tick list gives null, which callers read as "no explicit ticks"; values and labels
	 * are parallel arrays.
	 */
	private static double[] getAxisTickValuesFromCastor(ChartAxisTickComplexType[] ticks) {
		if (ticks.length == 0) {
			return null;
		}
		double[] values = new double[ticks.length];
		for (int i = 0; i < ticks.length; i++) {
			values[i] = ticks[i].getValue();
		}
		return values;
	}

	private static String[] getAxisTickLabelsFromCastor(ChartAxisTickComplexType[] ticks) {
		if (ticks.length == 0) {
			return null;
		}
		String[] labels = new String[ticks.length];
		for (int i = 0; i < ticks.length; i++) {
			labels[i] = ticks[i].getLabel();
		}
		return labels;
	}

	/**
	 * Copies only the attributes the chart series sets, leaving the other defaults. Axis LEFT or
	 * BOTH attaches to the left axis and RIGHT or BOTH to the right; any other value, including
	 * null, attaches to neither.
	 */
	private static ChartPreferences getChartPreferences(
			ChartTimeSeriesComplexType chartSeriesType) {
		ChartPreferences preferences = new ChartPreferences();
		if (chartSeriesType.getPreferredColor() != null) {
			preferences.setColor(chartSeriesType.getPreferredColor());
		}
		if (chartSeriesType.getLineStyle() != null) {
			preferences.setLineStyle(chartSeriesType.getLineStyle());
		}
		if (chartSeriesType.hasMarkerSize()) {
			preferences.setMarkerSize(chartSeriesType.getMarkerSize());
		}
		if (chartSeriesType.getMarkerStyle() != null) {
			preferences.setMarkerStyle(chartSeriesType.getMarkerStyle());
		}
		if (chartSeriesType.hasMax()) {
			preferences.setMax(chartSeriesType.getMax());
		}
		if (chartSeriesType.hasMin()) {
			preferences.setMin(chartSeriesType.getMin());
		}
		if (chartSeriesType.hasVisibleInLegend()) {
			preferences.setVisibleInLegend(chartSeriesType.getVisibleInLegend());
		}
		if (chartSeriesType.hasLegendItemPerEnsembleMember()) {
			preferences.setLegendItemPerEnsembleMember(
					chartSeriesType.getLegendItemPerEnsembleMember());
		}
		if (chartSeriesType.hasForecastTimeMarkerVisible()) {
			preferences.setForecastTimeMarkerVisible(chartSeriesType.getForecastTimeMarkerVisible());
		}
		if (chartSeriesType.getLabel() != null) {
			preferences.setLabel(chartSeriesType.getLabel());
		}
		boolean attachedToLeftAxis = chartSeriesType.getAxis() == ChartAxisEnumStringType.LEFT ||
				chartSeriesType.getAxis() == ChartAxisEnumStringType.BOTH;
		boolean attachedToRightAxis = chartSeriesType.getAxis() == ChartAxisEnumStringType.RIGHT ||
				chartSeriesType.getAxis() == ChartAxisEnumStringType.BOTH;
		preferences.setAttachedToLeftAxis(attachedToLeftAxis);
		preferences.setAttachedToRightAxis(attachedToRightAxis);
		return preferences;
	}

	/**
	 * Per-series display settings with defaults: no colour, line style, marker style or label,
	 * marker size 6, NaN min and max, shown in the legend with one item per ensemble, no forecast
	 * marker, left axis only.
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

		/**
		 * The colour is parsed without a config file for error context and remapped by the line
		 * colour factory; parse errors are rethrown unchecked.
		 */
		public void setColor(String color) {
			try {
				this.color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(
						CastorUtils.createColorFromCastor(color, nl.ixvodex.util.ConfigFile.NONE));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public String getLineStyle() {
			return lineStyle;
		}

		public void setLineStyle(ChartLineStyleEnumStringType lineStyle) {
			this.lineStyle = lineStyle.toString();
		}

		public int getMarkerSize() {
			return markerSize;
		}

		public void setMarkerSize(int markerSize) {
			this.markerSize = markerSize;
		}

		public String getMarkerStyle() {
			return markerStyle;
		}

		public void setMarkerStyle(MarkerStyleEnumStringType markerStyle) {
			this.markerStyle = markerStyle.toString();
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public double getMin() {
			return min;
		}

		public void setMin(double min) {
			this.min = min;
		}

		public double getMax() {
			return max;
		}

		public void setMax(double max) {
			this.max = max;
		}

		public boolean isVisibleInLegend() {
			return visibleInLegend;
		}

		public void setVisibleInLegend(boolean visibleInLegend) {
			this.visibleInLegend = visibleInLegend;
		}

		public boolean isLegendItemPerEnsembleMember() {
			return legendItemPerEnsembleMember;
		}

		public void setLegendItemPerEnsembleMember(boolean legendItemPerEnsembleMember) {
			this.legendItemPerEnsembleMember = legendItemPerEnsembleMember;
		}

		public boolean isForecastTimeMarkerVisible() {
			return forecastTimeMarkerVisible;
		}

		public void setForecastTimeMarkerVisible(boolean forecastTimeMarkerVisible) {
			this.forecastTimeMarkerVisible = forecastTimeMarkerVisible;
		}

		public boolean isAttachedToLeftAxis() {
			return attachedToLeftAxis;
		}

		public void setAttachedToLeftAxis(boolean attachedToLeftAxis) {
			this.attachedToLeftAxis = attachedToLeftAxis;
		}

		public boolean isAttachedToRightAxis() {
			return attachedToRightAxis;
		}

		public void setAttachedToRightAxis(boolean attachedToRightAxis) {
			this.attachedToRightAxis = attachedToRightAxis;
		}
	}

	/**
	 * Fill settings for one chart area; a single instance is shared by all series of the area.
	 */
	public static class ChartArea {

		private String lineStyle = null;
		private double lineWidth = 0;
		private Color color = null;

		public ChartArea(ChartAreaComplexType chartArea) throws Exception {
			this(chartArea, null);
		}

		/**
		 * Opacity is applied only when a colour is known here; a colour supplied later through
		 * setColor is used as given.
		 */
		public ChartArea(ChartAreaComplexType chartArea, Color autoColor) throws Exception {
			createFillLineElements(chartArea);
			if (chartArea.getColor() != null) {
				color = CastorUtils.createColorFromCastor(chartArea.getColor(),
						nl.ixvodex.util.ConfigFile.NONE);
			} else {
				color = autoColor;
			}
			if (chartArea.hasOpaquenessPercentage() && color != null) {
				int opacity = (int) (chartArea.getOpaquenessPercentage() / 100. * 255.);
				color = ColorUtils.createAlphaColor(color, opacity);
			}
		}

		public void setColor(Color color) {
			this.color = color;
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

		/**
		 * A width of zero or less means no width was configured.
		 */
		public boolean hasLineWidth() {
			return lineWidth > 0;
		}

		/**
		 * Line styles none, bar and area mean a plain colour fill, so the style is cleared, a note
		 * is logged and the line width is not read.
		 */
		private void createFillLineElements(ChartAreaComplexType chartArea) {
			ChartAreaFillLineElements fillLine = chartArea.getChartAreaFillLineElements();
			if (fillLine == null) {
				return;
			}
			lineStyle = fillLine.getLineStyle().toString();
			if (lineStyle.equalsIgnoreCase("none") || lineStyle.equalsIgnoreCase("bar") ||
					lineStyle.equalsIgnoreCase("area")) {
				log.warn("Note: configuration of lineStyle=none/bar/area for areas means that an area simply filled with color  will be displayed.");
				lineStyle = null;
				return;
			}
			if (fillLine.hasLineWidth()) {
				lineWidth = fillLine.getLineWidth();
			}
		}
	}

	/**
	 * Settings for one vertical axis. NaN and -1 mean "not configured", and margins are fractions
	 * of the axis range, 0.05 by default.
	 */
	static class AxisConfiguration {

		private double min = Double.NaN;
		private double max = Double.NaN;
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
		 * Overwrites only the fields the axis element sets, so it can be applied twice (format,
		 * then chart) to layer settings. Margin percentages become fractions, for example 10 gives
		 * 0.1, and explicit ticks take precedence over a format pattern.
		 */
		public void initialize(ChartAxisFormatComplexType axisFormat, Locale locale) {
			if (axisFormat.hasMax()) {
				max = new Double(axisFormat.getMax());
			}
			if (axisFormat.hasMin()) {
				min = new Double(axisFormat.getMin());
			}
			if (axisFormat.hasUpperMarginPercentage()) {
				upperMargin = axisFormat.getUpperMarginPercentage() / 100.0;
			}
			if (axisFormat.hasLowerMarginPercentage()) {
				lowerMargin = axisFormat.getLowerMarginPercentage() / 100.0;
			}
			if (axisFormat.getCaption() != null) {
				caption = axisFormat.getCaption();
			}
			ChartAxisFormatComplexTypeChoice tickedAxis = axisFormat.getChartAxisFormatComplexTypeChoice();
			if (tickedAxis != null) {
				tickValues = getAxisTickValuesFromCastor(tickedAxis.getTick());
				tickLabels = getAxisTickLabelsFromCastor(tickedAxis.getTick());
				tickUnit = tickedAxis.hasTickUnit() ? tickedAxis.getTickUnit() : Double.NaN;
				if (tickedAxis.hasNumberOfTicks()) {
					ticksNumber = tickedAxis.getNumberOfTicks();
				}
			}
			if (tickValues != null) {
				tickFormat = new LabelNumberFormat(tickValues, tickLabels);
			} else if (axisFormat.getFormat() != null) {
				tickFormat = new DecimalFormat(axisFormat.getFormat(),
						DecimalFormatSymbols.getInstance(locale));
			}
			if (axisFormat.getFont() != null) {
				tickFont = DataStoreCastorUtils.createFontFromCastor(axisFormat.getFont(), tickFont);
			}
			if (axisFormat.getTitleFont() != null) {
				titleFont = DataStoreCastorUtils.createFontFromCastor(axisFormat.getTitleFont(), titleFont);
			}
			if (axisFormat.hasScaleUnit()) {
				scaleUnit = axisFormat.getScaleUnit();
			}
		}


		/**
		 * Builds a right datum axis from the left axis: margins, tick format and fonts are copied
		 * (the format and fonts are the same objects), while limits, ticks and scale unit keep
		 * their defaults.
		 */
		public static AxisConfiguration createDatumAxis(AxisConfiguration leftAxisConfig, ChartDatumAxisComplexType datumAxis) {
			AxisConfiguration axisConfig = new AxisConfiguration();
			axisConfig.datumAxis = true;
			axisConfig.caption = datumAxis.getCaption();
			axisConfig.lowerMargin = leftAxisConfig.lowerMargin;
			axisConfig.upperMargin = leftAxisConfig.upperMargin;
			axisConfig.tickFormat = leftAxisConfig.tickFormat;
			axisConfig.tickFont = leftAxisConfig.tickFont;
			axisConfig.titleFont = leftAxisConfig.titleFont;
			return axisConfig;
		}
	}
}
