/*
 * Resolves how each time series is drawn in a chart: its color, marker shape, line style and
 * width, axes, thresholds, captions and legend text. Each series is looked up in two places: first
 * the display-group plot node applied through applyPlotSettings, reached through getPlotSeries,
 * and then the general TimeSeriesDisplayOptions as the fallback. The order of calls matters.
 * applyPlotSettings resets and fills the per-subplot axis sets and the rating axis keys,
 * setSourcePlotNodes can then redirect lookups per set, assignColors fills the color map read by
 * getSeriesColor, and loadRatingCurves and loadLookupTables fill the caches that
 * getAxisTicksConverter reads. Static helpers compute plot keys and hand out unique colors across
 * several plots.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Shape;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.types.RatingCurveAxisChoice;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ClassBreaksPaintScale;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DatumAxisTicksConverter;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.LookupAxisTicksConverter;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterDischargeToStage;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterStageToDischarge;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.ConfiguredDescriptiveStatisticalFunction;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.display.VerticalAxisOption;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.renderer.PaintScale;

/**
 * Chart options for the time series display; most getters cast the array header to
 * FewsTimeSeriesHeader and combine the display-group settings with the display options.
 */
public class TSDChartOptions extends DefaultChartOptions {
    private static final Logger log = LogManager.getLogger();
    /**
     * Fallback source for nearly every style lookup; each lookup is keyed by parameter, qualifier
     * set, regular-time-step flag and ensemble member.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private RegionConfig regionConfig = null;
    private FewsEnvironment environment = null;

    /**
     * Maps a series parameter to the first parameter of its rating axis parameter group; rebuilt
     * by applyPlotSettings and read by getRightAxisKey and getAxisTicksConverter.
     */
    private HashMap<Parameter, Parameter> ratingCurveAxisKeys = new HashMap<>();
    /**
     * Colors filled by assignColors, keyed by a legend ensemble header or a color ensemble header,
     * so ensemble members can share one color entry.
     */
    private final HashMap<FewsTimeSeriesHeader, Color> colorsPerSeriesEnsemble = new HashMap<>();
    /**
     * Set by applyPlotSettings when any visible series uses a bar or area line style or has a
     * configured area.
     */
    private boolean hasAreaOrBar = false;

    /**
     * True exactly when applyPlotSettings last received a non-null plot node; many plot-key
     * lookups return defaults when it is false.
     */
    private boolean displayGroup = false;
    private String overrulingYAxisLabel;
    private boolean plotPerEnsemble = false;
    private boolean plotPerForecast = false;
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    private Locale languageLocale = Locale.getDefault();
    /**
     * Subplots holding at least one series with a datum axis; checked before the lookup axis sets
     * in getRightAxisKey and getAxisTicksConverter.
     */
    private final Set<DisplayGroups.SubPlot> subPlotsWithDatumAxis = new HashSet<>();
    /**
     * Subplots holding a series with a rating axis; a subplot can be in this set and also in the
     * datum or lookup set.
     */
    private final Set<DisplayGroups.SubPlot> subPlotsWithRatingAxis = new HashSet<>();
    /**
     * Subplots holding a series with a lookup axis and no datum axis, because for one series the
     * datum axis takes precedence.
     */
    private final Set<DisplayGroups.SubPlot> subPlotsWithLookupAxis = new HashSet<>();
    private boolean displaySeriesShapes = true;

    private DisplayGroups.PlotNode displayGroupsNode = null;
    private boolean locationNameVisibleInLegend = true;
    private Qualifiers hiddenQualifiersInLegend = Qualifier.NONE;
    /**
     * Ordered forecast keys as last computed by getForecastLegend; getForecastIndex numbers
     * forecasts by their position in this list.
     */
    private UniqueList<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> forecastKeys =
        QuadKey.clasz.<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>>clasz().newUniqueList(0);
    /**
     * Long.MIN_VALUE means no display time; loadRatingCurves does nothing until one is set, and
     * location and lookup queries use this time.
     */
    private long displayTime = Long.MIN_VALUE;
    private ClassBreaks classBreaks = null;
    private boolean useColorMap = false;
    private boolean displayUnitsUsed = true;
    private HistoricalEvent historicalEvent = HistoricalEvent.NONE;
    /**
     * Replaced as a whole map by loadRatingCurves, so a reader sees either the previous map or the
     * complete new one and never a half-filled map.
     */
    private volatile Map<Box<Location, QualifierSet>, RatingCurve> ratingCurves = new HashMap<>();
    /**
     * Replaced as a whole map by loadLookupTables and read by getAxisTicksConverter, keyed by
     * location, input parameter, output parameter and qualifier.
     */
    private volatile Map<QuadKey<Location, Parameter, Parameter, Qualifier>, ScalarMap> lookupTables = new HashMap<>();
    /**
     * When non-null, getPlotNode finds the plot node per time series set instead of using
     * displayGroupsNode; applyPlotSettings resets it to null.
     */
    private Map<TimeSeriesSet, DisplayGroups.PlotNode> sourcePlotNodes = null;
    /**
     * Long.MIN_VALUE means no cursor, which suppresses the value prefix in getSeriesCaption.
     */
    private long cursorTime = Long.MIN_VALUE;
    private boolean showValueInLegend = false;
    /**
     * Name of the visibility group used to filter series in applyPlotSettings; the setter asserts
     * that the string is interned.
     */
    private String activeVisibilityGroup = null;
    /**
     * When set, getSeriesObject returns the longitudinal profile entry that belongs to a series
     * header.
     */
    private LongitudinalProfileSeriesSets longitudinalProfileSeriesSets;


    public boolean isDisplayGroup() {
        return displayGroup;
    }


    public TimeSeriesDisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(TimeSeriesDisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    public FewsEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }

    public List<String> getToolTipProperties() {
        return displayOptions.getToolTipProperties();
    }

    public String getLegendToolTip(final TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        // The display options hold no configured legend tooltips, so a forecast
        // series gets the forecast legend text and any other series its task description (null
        // without a task run).
        QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> forecastKey = FewsUtils.getForecastKey(header, viewMode, workflowDescriptors);
        if (forecastKey == null) {
            TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE) return null;
            return taskRunDescriptor.getTaskDescriptor().getDescription();
        }
        // A one-element list lets the same forecast legend formatter used by getForecastLegend
        // describe this single forecast, with lines separated by a newline.
        UniqueList<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> forecasts = QuadKey.clasz.<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>>clasz().newUniqueList(1);
        forecasts.add(forecastKey);
        return FewsUtils.getForecastLegend(forecasts, true, "\n", environment);
    }

    @Override
    public Object getSeriesObject(TimeSeriesArray series) {

        // Without longitudinal profile sets there is no series object, so the result is null.
        if(longitudinalProfileSeriesSets != null){
            return longitudinalProfileSeriesSets.get(series.getHeader());
        }

        return null;
    }

    public void setDisplaySeriesShapes(boolean displaySeriesShapes) {
        this.displaySeriesShapes = displaySeriesShapes;
    }

    public void setPlotPerEnsemble(boolean plotPerEnsemble) {
        this.plotPerEnsemble = plotPerEnsemble;
    }

    public void setPlotPerForecast(final boolean plotPerForecast) {
        this.plotPerForecast = plotPerForecast;
    }

    public void setLocationNameVisibleInLegend(final boolean locationNameVisibleInLegend) {
        this.locationNameVisibleInLegend = locationNameVisibleInLegend;
    }

    public void setHiddenQualifiersInLegend(final Qualifiers hiddenQualifiersInLegend) {
        this.hiddenQualifiersInLegend = hiddenQualifiersInLegend;
    }

    public TimeSeriesViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(TimeSeriesViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public ClassBreaks getClassBreaks() {
        return classBreaks;
    }

    public void setClassBreaks(ClassBreaks classBreaks) {
        this.classBreaks = classBreaks;
    }

    public void setUseColorMap(boolean useColorMap) {
        this.useColorMap = useColorMap;
    }

    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    public void setDisplayUnitsUsed(final boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    /**
     * Applies a display-group plot node and returns the extra time series sets that must be read
     * for it. Passing null clears any previous node and returns null. Otherwise the result holds
     * each visible series set, each line-width set, and each additional set limited to the
     * locations shown by the node's visible sets.
     */
    public TimeSeriesSets applyPlotSettings(DisplayGroups.PlotNode displayGroupsNode) {
        // set nodes
        this.displayGroup = displayGroupsNode != null;
        this.displayGroupsNode = displayGroupsNode;
        this.sourcePlotNodes = null;

        List<TimeSeriesSet> additionalSets = new ArrayList<>();
        // The per-node state is reset before the null check so that a null node leaves no stale
        // axis sets or area flags from an earlier node.
        ratingCurveAxisKeys = new HashMap<>();
        subPlotsWithDatumAxis.clear();
        subPlotsWithLookupAxis.clear();
        subPlotsWithRatingAxis.clear();
        hasAreaOrBar = false;

        // No plot node means a plain chart: displayGroup stays false and nothing extra has to be
        // read.
        if (displayGroupsNode == null)
            return null;

        // determine rating, datum and lookup axis properties
        for (int i = 0; i < displayGroupsNode.size(); i++) {
            // This pass covers every series, visible or not, so axis types stay attached to a
            // subplot even when the series that configures them is hidden.
            if (displayGroupsNode.hasRatingAxis(i))
                subPlotsWithRatingAxis.add(displayGroupsNode.getSeries(i).getSubPlot());

            if (displayGroupsNode.hasDatumAxis(i))
                subPlotsWithDatumAxis.add(displayGroupsNode.getSeries(i).getSubPlot());
            else if (displayGroupsNode.hasLookupAxis(i))
                subPlotsWithLookupAxis.add(displayGroupsNode.getSeries(i).getSubPlot());
        }

        // get additional time series sets
        for (int i = 0; i < displayGroupsNode.size(); i++) {
            // Only series visible in the active visibility group add sets and can switch on
            // hasAreaOrBar.
            if (displayGroupsNode.isVisible(i, activeVisibilityGroup)) {

                TimeSeriesSet set = displayGroupsNode.getSet(i);
                String lineStyle = displayGroupsNode.getLineStyle(i);
                // Any one of the three checks is enough; a single bar or area series marks the
                // whole chart.
                if (TextUtils.equals(lineStyle, "bar"))
                    hasAreaOrBar = true;
                if(TextUtils.equals(lineStyle, "area"))
                    hasAreaOrBar = true;
                if(displayGroupsNode.hasArea(i))
                    hasAreaOrBar = true;

                DisplayGroups.PlotSeries series = displayGroupsNode.getSeries(i);

                // check for rating curve axis keys
                if (displayGroupsNode.getRatingAxis(i) != null) {
                    // A series with a rating axis maps its own parameter to the first parameter of
                    // the configured parameter group; an unknown group id fails the whole call
                    // with a RuntimeException.
                    DisplayGroups.RatingAxis ratingAxis = displayGroupsNode.getRatingAxis(i);
                    ParameterGroup group = regionConfig.getParameterGroups().getParameterGroup(ratingAxis.getParameterGroupId());
                    if (group == null)
                        throw new RuntimeException("ParameterGroup " + ratingAxis.getParameterGroupId() + " does not exist");
                    Parameter parameter = group.getParameters().get(0);
                    ratingCurveAxisKeys.put(set.getParameter(), parameter);
                }

                // get additional sets
                additionalSets.add(set);
                // A series whose line width is driven by another set needs that set read too.
                TimeSeriesSet lineWidthSeriesSet = series.getLineWidthSeriesSet();
                if (lineWidthSeriesSet != null)
                    additionalSets.add(lineWidthSeriesSet);
            }
        }

        // get additional location sets
        ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
        // The node's sets for the active visibility group give the selected locations at
        // Long.MAX_VALUE, so no location is excluded by time.
        TimeSeriesSets sets = displayGroupsNode.getTimeSeriesSets(activeVisibilityGroup, builder);
        Locations selectedLocations = sets.getLocations(Long.MAX_VALUE);
        // Each additional set is rebuilt with those selected locations, so additional series
        // follow the locations shown by the main series.
        for (int i = 0; i < displayGroupsNode.additionalSize(); i++) {
            TimeSeriesSet additionalSet = displayGroupsNode.getAdditionalSet(i);
            additionalSets.add(additionalSet.toBuilder().setSelectedLocations(selectedLocations).build());
        }

        return new TimeSeriesSets(additionalSets);
    }

    /**
     * Returns the color assigned by assignColors, or null when that method assigned none or has
     * not run.
     */
    public Color getSeriesColor(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        // The color ensemble header is tried first because it can keep a member-specific color;
        // the legend header then covers members that share their ensemble's color.
        Color color = colorsPerSeriesEnsemble.get(getColorEnsembleHeader(header));
        if (color == null)
            color = colorsPerSeriesEnsemble.get(getLegendEnsembleHeader(header));
        return color;
    }

    /**
     * Chooses the marker shape with this precedence: rotation marker, shapes switched off,
     * line-width series, then the merged display-group and display-options markers.
     */
    public Shape getSeriesShape(TimeSeriesArray array) {
        // Series with a marker rotation parameter get SHAPE_EMPTY even when displaySeriesShapes is
        // false, because this check comes first.
        if (hasMarkerRotationParameter((FewsTimeSeriesHeader)array.getHeader()))
            return SeriesShapes.SHAPE_EMPTY;

        if (!displaySeriesShapes)
            return SeriesShapes.SHAPE_NONE;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        DisplayGroups.PlotSeries plotSeries = getPlotSeries(header);
        // A series drawn with a varying line width from another set gets no point shapes.
        if (plotSeries != null && plotSeries.getLineWidthSeriesSet() != null)
            return SeriesShapes.SHAPE_NONE;

        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember = header.getEnsembleMember();

        /*
         Merge markers from displayOptions and from displayGroups to cope with situation where
         rich text with scaleFactor was defined in the displayOptions while displayGroups uses
         normal plain text and refers to the size from the displayOptions. In such situation
         the size from the displayOptions is used.
        */
        ParameterDisplayMarker marker = plotSeries == null ? null : plotSeries.getMarker();
        ParameterDisplayMarker displayOptionsMarker = displayOptions.getParameterDisplayMarker(parameter,
                header.getQualifierSet(),
                array.getTimeStep().isRegular(),
                ensembleMember);

        // Either marker alone is used as is; the two are merged only when both exist.
        if (marker == null)
            return SeriesShapes.getShape(displayOptionsMarker);
        if (displayOptionsMarker == null)
            return SeriesShapes.getShape(marker);
        // Example: the display group marker has the default size and the display options marker a
        // size of 8, so the result keeps the group style and text with size 8.
        if (marker.hasDefaultSize() && !displayOptionsMarker.hasDefaultSize())
            return SeriesShapes.getShape(new ParameterDisplayMarker(marker.getStyle(), marker.getText(), displayOptionsMarker.getSize()));

        return SeriesShapes.getShape(marker);
    }

    /**
     * Line style precedence: a statistic header's own style, then the display-group series style,
     * then the display options; a null at one level falls through to the next.
     */
    public String getSeriesLineStyle(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        if (header instanceof FewsStatisticHeader) {
            String lineStyle = ((FewsStatisticHeader)header).getLineStyle();
            if (lineStyle != null)
                return lineStyle;
        }

        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            String lineStyle = plotSeries.getLineStyle();
            if (lineStyle != null)
                return lineStyle;
        }
        
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember = header.getEnsembleMember();
        return displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
    }

    public DisplayGroups.PlotSeries getPlotSeries(TimeSeriesArray array) {
        return getPlotSeries((FewsTimeSeriesHeader)array.getHeader());
    }

    /**
     * Maps a header to its display-group series through its set's plot index; returns null for
     * sets that are not part of a plot node.
     */
    private DisplayGroups.PlotSeries getPlotSeries(final FewsTimeSeriesHeader header) {
        TimeSeriesSet set = header.getTimeSeriesSet();

        // A plot index of -1 marks a set that does not come from any display group.
        int index = set.getPlotIndex();
        if (index == -1)
            return null;

        // The node comes from sourcePlotNodes when set, so a null here means the set is not in
        // that map.
        DisplayGroups.PlotNode node = getPlotNode(set);
        if (node == null)
            return null;

        // Sets with a location selection filter are the node's additional sets and index into the
        // additional series; all other sets index into the main series list.
        if (set.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
            if (index >= node.additionalSize())
                return null;
            else
                return node.getAdditionalSeries(index);

        } else {
            if(index >= node.size())
                return null;
            else
                return node.getSeries(index);
        }
    }

    /**
     * Returns 0 for a line-width driving series, -1 for the series it drives, and otherwise the
     * configured display options width.
     */
    public double getSeriesLineWidth(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(header);

        TimeSeriesSet set = header.getTimeSeriesSet();
        if (plotSeries != null) {
	        // if it's a normal series and a line width series (0 line width)
	        if (plotSeries.getLineWidthSeriesSet() != null) {
	            // The driving set itself returns 0, so it does not appear as a normal line; the
	            // driven series returns -1, and isVerticalLineMarkerTimeSeriesArray treats
	            // negative widths as no vertical marker.
	            if (plotSeries.getLineWidthSeriesSet() == set)
	                return 0;
	            // if it's a line width series for another series and some normal series (negative line width)
	            if (plotSeries.getSeriesSet() == set)
	                return -1;
	        }
        }
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember = header.getEnsembleMember();
        return displayOptions.getLineWidth(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
    }

    /**
     * Series outside a display group use a scale factor of 1.
     */
    public int getLineWidthScaleFactor(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            return plotSeries.getLineWidthScaleFactor();
        }
        return 1;
    }

    public ParameterDisplayMarker getMarker(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            return plotSeries.getMarker();
        }
        return null;
    }

    /**
     * True when the display options configure a marker rotation parameter for this header, looked
     * up with the set's time step rather than the array's.
     */
    public boolean hasMarkerRotationParameter(FewsTimeSeriesHeader header) {
        return displayOptions.hasMarkerRotationParameter(header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
    }

    @Override
    public String getMarkerRotationParameterId(FewsTimeSeriesHeader header) {
        return displayOptions.getMarkerRotationParameterId(header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
    }


    /**
     * Maps each header that has a rotation parameter to a copy carrying that parameter; headers
     * without one are left out, so the map can be empty.
     */
    public Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> getRotatedMarkerHeadersMap(FewsTimeSeriesHeaders headers, RegionConfig regionConfig) {
        HashMap<FewsTimeSeriesHeader, FewsTimeSeriesHeader> rotatedMarkerHeadersMap = new HashMap<>();
        headers.forEach(k -> {
            FewsTimeSeriesHeader markerRotationHeader = getRotatedMarkerHeader(k, regionConfig);
            if (markerRotationHeader != null)
                rotatedMarkerHeadersMap.put(k, markerRotationHeader);
        });
        return rotatedMarkerHeadersMap;
    }

    /**
     * Returns null when no rotation parameter is configured or when its id is unknown in the
     * region config; the second case is logged as a config error.
     */
    public FewsTimeSeriesHeader getRotatedMarkerHeader(FewsTimeSeriesHeader header, RegionConfig regionConfig) {
        String rotationParameterId = getMarkerRotationParameterId(header);
        if (rotationParameterId == null)
            return null;
        Parameter rotationParameter = regionConfig.getParameters().get(rotationParameterId);
        if (rotationParameter == null) {
            log.error("Config.Error: The configured markerRotationParameter " + rotationParameterId + " does not exist.");
            return null;
        }
        // The copy differs from the source header only in its parameter, so it can be read as the
        // matching rotation series.
        return header.createCopyNewParameter(rotationParameter);
    }

    public String getMarkerIconName(FewsTimeSeriesHeader header) {
        return displayOptions.getMarkerIconName(header.getParameter(),
                                                header.getQualifierSet(),
                                                header.getTimeSeriesSet().getTimeStep().isRegular(),
                                                header.getEnsembleMember());
    }

    @Override
    public int getMarkerRotationOffset(FewsTimeSeriesHeader header) {
        return displayOptions.getMarkerRotationOffset(header.getParameter(), header.getQualifierSet(), header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
    }

    public Color getMarkerColor(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            return plotSeries.getMarkerColor();
        }
        return null;
    }

    /**
     * Translates a stored flag source byte into its id, or null when the byte is neither a system
     * nor a custom flag source.
     */
    public String getFlagSourceLabel(byte flagSource) {
        // SYSTEM flag source
        FlagSource systemFlagSource = FlagSource.get(flagSource);
        if (systemFlagSource != null) {
            return systemFlagSource.getId();
        }
        // CUSTOM flag source
        CustomFlagSource customFlagSource = regionConfig.getCustomFlagSources().get(flagSource);
        if (customFlagSource != null) {
            return customFlagSource.getId();
        }

        return null;
    }

    @Override
    public Color getValidationStepColor(TimeSeriesArray array, int step) {
        // A minimum column of -1 means the array stores no flag source columns at all.
        byte minFlagSource = array.getMinFlagSourceColumn();
        if (minFlagSource == -1)
            return null;
        byte maxFlagSource = array.getMaxFlagSourceColumn();
        FlagSourceColumns sourceColumns = regionConfig.getFlagSourceColumns();
        // Columns are scanned from last to first, so the last configured column with a non-zero
        // flag at this step and a background color decides the color.
        for (int n=sourceColumns.size()-1; n>=0; n--) {
            FlagSourceColumn column = sourceColumns.get(n);
            byte key = column.getStorageKey();
            // Storage keys outside the array's minimum and maximum column range are skipped
            // without reading the step.
            if (key >= minFlagSource && key <= maxFlagSource && array.getColumnFlagSource(step, key) != 0) {
                Color backgroundColor = column.getBackgroundColor();
                if (backgroundColor != null)
                    return backgroundColor;
            }
        }

        return null;
    }

    public boolean isSeriesStatistic(final TimeSeriesArray array) {
        return array.getHeader() instanceof FewsStatisticHeader;
    }

    /**
     * Series hidden from the legend return a null key; other series return the legend ensemble
     * header, so merged ensemble members share one legend item.
     */
    public Object getLegendItemKey(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if(plotSeries != null && !plotSeries.isVisibleInLegend()) return null;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        return getLegendEnsembleHeader(header);
    }

    /**
     * Gives the header that stands for this series in the legend: the header itself for the main
     * member or for per-member legends, otherwise a copy pointing at member 0.
     */
    private FewsTimeSeriesHeader getLegendEnsembleHeader(final FewsTimeSeriesHeader header) {
        EnsembleMember ensembleMember = header.getEnsembleMember();
        if (ensembleMember == EnsembleMember.MAIN)
            return header;

        if (displayOptions.isLegendItemPerEnsembleMember(header.getParameter(),
                                                         header.getQualifierSet(),
                                                         header.getTimeStep().isRegular(),
                                                         ensembleMember))
            return header;
        else
            return header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), 0));
    }

    /**
     * Works like getLegendEnsembleHeader, but a member with its own specific color and no legend
     * item of its own also keeps its header, so it can hold a separate color.
     */
    private FewsTimeSeriesHeader getColorEnsembleHeader(final FewsTimeSeriesHeader header) {
        EnsembleMember ensembleMember = header.getEnsembleMember();
        if (ensembleMember == EnsembleMember.MAIN)
            return header;

        if (displayOptions.isSpecificColorAndNoLegendItemPerEnsembleMember(header.getParameter(),
                                                         header.getQualifierSet(),
                                                         header.getTimeStep().isRegular(),
                                                         ensembleMember))
            return header;

        if (displayOptions.isLegendItemPerEnsembleMember(header.getParameter(),
                                                         header.getQualifierSet(),
                                                         header.getTimeStep().isRegular(),
                                                         ensembleMember))
            return header;
        else
            return header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), 0));
    }

    /**
     * The axis is inverted when the subplot says so, when the set has exactly one domain parameter
     * with a downward positive vertical direction, or when the display options say so.
     */
    public boolean isSeriesValueAxisInverted(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null && plotSeries.getSubPlot().isInverted()) {
            return true;
        }
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        Parameters domainParameters = header.getTimeSeriesSet().getDomainParameters();
        if (domainParameters.size() == 1 && domainParameters.get(0).getVerticalPositiveDirection() == VerticalPositiveDirection.DOWN)
            return true;

        Parameter parameter = header.getParameter();
        return displayOptions.isInverted(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * A logarithmic subplot wins; otherwise the display options decide.
     */
    public boolean isSeriesValueAxisLogarithmic(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null && plotSeries.getSubPlot().isLogarithmic()) {
            return true;
        }
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        Parameter parameter = header.getParameter();
        return displayOptions.isLogarithmic(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Without a display group, or when the parameter has no first subplot, the margin is 5
     * percent; configured percentages become fractions, so 10 gives 0.1.
     */
    public double getAxisUpperMargin(Object axisKey) {
        if (!displayGroup)
            return 0.05;

        Parameter parameter = (Parameter) axisKey;
        DisplayGroups.SubPlot primaryPlot = displayGroupsNode.getFirstPlot(parameter);
        if (primaryPlot == null)
            return 0.05;
        return primaryPlot.getUpperMarginPercentage() / 100.0;
    }

    /**
     * Same rules as the upper margin: a 5 percent default, or the subplot percentage divided by
     * 100.
     */
    public double getAxisLowerMargin(Object axisKey) {
        if (!displayGroup)
            return 0.05;

        Parameter parameter = (Parameter) axisKey;
        DisplayGroups.SubPlot primaryPlot = displayGroupsNode.getFirstPlot(parameter);
        if (primaryPlot == null)
            return 0.05;
        return primaryPlot.getLowerMarginPercentage() / 100.0;
    }

    /**
     * Series outside a display group get weight 1, so they share space equally.
     */
    public int getPlotWeight(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return 1;
        return plotSeries.getSubPlot().getPlotWeight();
    }

    /**
     * Default separator weight of 0.1 for series outside a display group.
     */
    public double getPlotSeparatorWeight(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return 0.1;
        return plotSeries.getSubPlot().getPlotSeparatorWeight();
    }

    /**
     * A subplot maximum overrides the display options; a null subplot maximum falls through to
     * them.
     */
    public double getSeriesMax(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            Double max = plotSeries.getSubPlot().getMax();
            if (max != null)
                return max;
        }
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.getMax(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Same precedence as getSeriesMax for the lower bound.
     */
    public double getSeriesMin(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries != null) {
            Double min = plotSeries.getSubPlot().getMin();
            if (min != null)
                return min;
        }
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.getMin(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Series outside a display group always scale outside their minimum and maximum.
     */
    public DisplayGroups.SubPlot.YAxisScalingType getSubplotYAxisScalingType(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if(plotSeries == null)
            return DisplayGroups.SubPlot.YAxisScalingType.SCALE_OUTSIDE_MIN_AND_MAX;
        return plotSeries.getSubPlot().getyAxisScalingType();
    }
    public int getPrecision(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Uses the precision of the opposite rating curve parameter: a series in the discharge
     * parameter group gets the stage precision, and any other series the discharge precision.
     */
    public int getRatingPrecision(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        Parameter ratingCurveParameter = regionConfig.getParameters().getRatingCurveParameters().getRatingCurveDischargeParameter();
        if(ratingCurveParameter.getGroup().equals(header.getParameter().getGroup()))
            ratingCurveParameter = regionConfig.getParameters().getRatingCurveParameters().getRatingCurveStageParameter();
        return displayOptions.getPrecision(ratingCurveParameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Scale unit precedence: a non-NaN subplot value, then a positive display options scale unit,
     * then the parameter's display value resolution, then 0.001 when that resolution is NaN.
     */
    public double getAxisScaleUnit(Object axisKey) {
        Parameter parameter = (Parameter) axisKey;
        if (parameter == null)
            return Double.NaN;
        if (displayGroup) {
            DisplayGroups.SubPlot primaryPlot = displayGroupsNode.getFirstPlot(parameter);
            if (primaryPlot != null && !Double.isNaN(primaryPlot.getAxisScaleUnit()))
                return primaryPlot.getAxisScaleUnit();
        }
        // This lookup ignores qualifiers and ensemble members and assumes a regular time step, so
        // the result depends on the parameter alone.
        if (displayOptions.getScaleUnit(parameter, QualifierSet.NONE, true, null) > 0)
            return displayOptions.getScaleUnit(parameter, QualifierSet.NONE, true, null);
        // if displayOptions.scaleUnit is not a positive number then use resolution
        return Float.isNaN(parameter.getDisplayValueResolution()) ? 1.0E-3f : parameter.getDisplayValueResolution();
    }

    /**
     * Returns null for series outside a display group, and otherwise the subplot's datum
     * conversion setting.
     */
    public Boolean getOverrulingGlobalDatum(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return null;
        Boolean doConvert = plotSeries.getSubPlot().getConvertDatum();
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Conversion is switched off for a location without a z coordinate at Long.MAX_VALUE,
        // because the datum to add would be missing.
        if (doConvert == Boolean.TRUE && !header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable()) {
            return false; // plot will not appear at a zero level
        }
        return doConvert;
    }

    public boolean getSeriesIsStep(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.isStep(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Plot-key flags such as this one are only true with an applied display group and a SubPlot
     * key; any other key gives false.
     */
    public boolean isStackPlot(Object plotKey) {
        if(!displayGroup)
            return false;
        if(!(plotKey instanceof DisplayGroups.SubPlot))
            return false;
        return((DisplayGroups.SubPlot)plotKey).isStackPlot();
    }

    public boolean isColorMapBarsPlot(Object plotKey) {
        if(!displayGroup)
            return false;
        if(!(plotKey instanceof DisplayGroups.SubPlot))
            return false;
        return ((DisplayGroups.SubPlot)plotKey).isColorMapBarsPlot();
    }

    public boolean isHorizontalColorCodePlot(Object plotKey) {
        if (!displayGroup)
            return false;
        if (!(plotKey instanceof DisplayGroups.SubPlot))
            return false;
        return ((DisplayGroups.SubPlot) plotKey).isHorizontalColorCodePlot();
    }

    public boolean isClusteredPlot(TimeSeriesArray array) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return false;
        return plotSeries.isClusteredBar();
    }

    /**
     * The subplot bar margin percentage becomes a fraction, so 20 gives 0.2; without a display
     * group, a SubPlot key or a configured percentage the caller's default is returned.
     */
    public double getBarMargin(Object plotKey, double defaultMargin) {
        if (!displayGroup)
            return defaultMargin;
        if (!(plotKey instanceof DisplayGroups.SubPlot))
            return defaultMargin;
        DisplayGroups.SubPlot plot = (DisplayGroups.SubPlot) plotKey;
        if (!plot.hasBarMarginPercentage())
            return defaultMargin;
        return plot.getBarMarginPercentage() / 100d;
    }

    public boolean isDrawingOrderInverted(Object plotKey) {
        if (!displayGroup)
            return false;
        if (!(plotKey instanceof DisplayGroups.SubPlot))
            return false;
        return ((DisplayGroups.SubPlot) plotKey).isDrawingOrderInverted();
    }

    /**
     * Threshold labels go on the left axis unless a display-group subplot configures otherwise.
     */
    public VerticalAxisOption getThresholdsAxisOption(Object plotKey) {
        if (displayGroup && plotKey instanceof DisplayGroups.SubPlot) {
            return ((DisplayGroups.SubPlot) plotKey).getThresholdsAxisOption();
        } else {
            return VerticalAxisOption.LEFT;
        }
    }

    /**
     * A subplot's own axis label wins over the caption the options derive from the axis key.
     */
    public static String getAxisCaption(Object plotKey, Object axisKey, boolean displayGroup, ChartOptions options) {
        String text = displayGroup && plotKey instanceof DisplayGroups.SubPlot
                ? ((DisplayGroups.SubPlot)plotKey).getAxisLabel()
                : null;
        if (text != null)
            return text;

        return options.getAxisCaption(axisKey);
    }

    /**
     * Title precedence: the display group node name, then the overruling title, then the common
     * location title, then the root parent name shared by the arrays, else null.
     */
    public static String getChartTitle(TSDChartOptions chartOptions, String overruleTitle,
                                       TimeSeriesArrays timeSeriesArrays, Function<TimeSeriesHeader, String, RuntimeException> parent) {
        if (chartOptions.isDisplayGroup())
            return chartOptions.getDisplayGroupsNode().toString();

        if (overruleTitle != null) {
            return overruleTitle;
        }
        if (timeSeriesArrays.getCommonLocationId() != null) {
            return getCommonLocationTitle(timeSeriesArrays, parent);
        } else {
            String parentName = TimeSeriesDisplayUtils.determineTimeSeriesRootParentName(timeSeriesArrays);
            if (parentName != null)
                return parentName;
        }
        return null;
    }

    /**
     * Appends the parent name to the location name only when every array maps to the same non-null
     * parent; otherwise just the location name.
     */
    private static String getCommonLocationTitle(final TimeSeriesArrays timeSeriesArrays,
                                                 final Function<TimeSeriesHeader, String, RuntimeException> parent) {
        assert timeSeriesArrays != null && !timeSeriesArrays.isEmpty() && timeSeriesArrays.getCommonLocationId() != null;

        TimeSeriesHeader firstHeader = timeSeriesArrays.get(0).getHeader();
        String locationName = firstHeader.getLocationName();
        String commonParent = parent.apply(firstHeader);
        if (commonParent == null)
            return locationName;
        for (int i = 1; i < timeSeriesArrays.size(); i++) {
            TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            if (!commonParent.equals(parent.apply(header)))
                return locationName;
        }
        // Example: all arrays at location L with parent P give "L P"; one array with another
        // parent gives "L".
        return locationName + ' ' + commonParent;
    }

    /**
     * Colors are handed out in two passes over all plots: the first reserves every explicit and
     * preferred color, and the second assigns colors, so an unassigned series never takes a color
     * that a later series asks for.
     */
    public static void addColorsPerTimeSeriesToColorMap(ArrayList<TimeSeriesArrays> plotTimeSeries,
                                                        ChartOptions options, Map colorsPerTimeSeries) {
        UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser(options.getDefaultColors());

        for (TimeSeriesArrays timeSeriesArrays : plotTimeSeries) {
            reservePreferredColors(timeSeriesArrays, uniqueColorReleaser, options);
        }

        for (TimeSeriesArrays timeSeriesArrays : plotTimeSeries) {
            createColors(timeSeriesArrays, uniqueColorReleaser, options, colorsPerTimeSeries);
        }
    }

    /**
     * Reserves each series' explicit color, or its preferred color when it has no explicit one.
     */
    private static void reservePreferredColors(final TimeSeriesArrays timeSeriesArrays, final UniqueColorReleaser uniqueColorReleaser, final ChartOptions options) {
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            Color color = options.getSeriesColor(timeSeriesArrays.get(i));
            if (color != null)
                uniqueColorReleaser.reserveColor(color);
            else {
                Color preferredSeriesColor = options.getPreferredSeriesColor(timeSeriesArrays.get(i));
                if (preferredSeriesColor != null)
                    uniqueColorReleaser.reserveColor(preferredSeriesColor);
            }
        }
    }

    /**
     * Puts one line color per header into the map; a header that already has a color keeps it.
     */
    private static void createColors(TimeSeriesArrays timeSeriesArrays, UniqueColorReleaser uniqueColorReleaser,
                                     ChartOptions options, Map colorsPerTimeSeries) {
        for (int j = 0, seriesSize = timeSeriesArrays.size(); j < seriesSize; j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            TimeSeriesHeader header = timeSeriesArray.getHeader();

            Color preferredColor;
            Color uniqueColor;
            Color color = options.getSeriesColor(timeSeriesArray);
            // An explicit color is used unless the header has a custom label extension; such a
            // header takes the preferred path so that it gets a color distinct from the base
            // series.
            if (color != null && header.getCustomLabelExtension() == null) {
                uniqueColor = getRemappedColorLine(color);
                uniqueColorReleaser.reserveColor(uniqueColor);
            } else {
                preferredColor = options.getPreferredSeriesColor(timeSeriesArray);
                if (preferredColor == null) {
                    // Without a preferred color the releaser hands out the next free color.
                    uniqueColor = getRemappedColorLine(uniqueColorReleaser.getUniqueColor());
                } else {
                    if (header instanceof FewsTimeSeriesHeader) {
                        // With a preferred color the releaser returns a free color based on it.
                        uniqueColor = getRemappedColorLine(uniqueColorReleaser.getUniqueColor(preferredColor));
                        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
                        // Ensemble members with a member index, other than modifier headers, use
                        // the exact preferred color instead, so all members of one ensemble match.
                        if (fewsHeader.getEnsembleMember() != EnsembleMember.MAIN &&
                                fewsHeader.getEnsembleMemberIndex() != -1 &&
                                !(header instanceof ModifierTimeSeriesHeader))
                            uniqueColor = getRemappedColorLine(preferredColor);
                    } else {
                        uniqueColor = getRemappedColorLine(uniqueColorReleaser.getUniqueColor(preferredColor));
                    }
                }
            }
            // A get rather than containsKey is used, so a header mapped to null would also be
            // overwritten.
            if (colorsPerTimeSeries.get(header) == null) {
                colorsPerTimeSeries.put(header, uniqueColor);
            }
        }
    }

    /**
     * All line colors pass through the LINES remapping so that explicit, preferred and generated
     * colors are remapped in the same way.
     */
    private static Color getRemappedColorLine(Color color) {
        return RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
    }

    //region Series grouped to subplot / plot
    public static Object[] getPlotKeys(TimeSeriesArrays timeSeriesArrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> rotatedHeaders,
                                       ChartOptions options) {
        // A LinkedHashSet drops duplicate plot keys and keeps the order in which they first
        // appear.
        Set<Object> keys = new LinkedHashSet<Object>();
        TimeSeriesArray series;
        Object key;
        Class keyClass = null;
        boolean comparable = true;
        for (int j = 0, seriesSize = timeSeriesArrays.size(); j < seriesSize; j++) {
            series = timeSeriesArrays.get(j);
            // Rotation and vertical line marker series are drawn on other plots and must not
            // create a plot of their own.
            if(isMarkerTimeSeriesArray(series, rotatedHeaders, options))
                continue;
            key = options.getPlotKey(series);
            // A series without a plot key gets its own plot keyed by its header.
            if(key == null)
                key = series.getHeader();
            // Series shown in all plots create no plot key of their own.
            if (key != ChartOptions.SHOW_IN_ALL_PLOTS) {
                keys.add(key);
                if (keyClass == null)
                    keyClass = key.getClass();
                // Sorting is only safe when all keys share one class and that class is Comparable;
                // mixed keys keep first-seen order.
                if (keyClass != key.getClass() || !(key instanceof Comparable))
                    comparable = false;
            }
        }
        Object[] result = keys.toArray();
        if (comparable)
            Arrays.sort(result);
        return result;
    }

    /**
     * A series counts as a marker series when it is the rotated copy of another header or is drawn
     * as vertical lines.
     */
    public static boolean isMarkerTimeSeriesArray(TimeSeriesArray series, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> rotatedHeaders,
                                                  ChartOptions options) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        if(rotatedHeaders != null && rotatedHeaders.values().contains(header))
            return true;
        return isVerticalLineMarkerTimeSeriesArray(series, options);
    }

    public static boolean isVerticalLineMarkerTimeSeriesArray(final TimeSeriesArray series, ChartOptions options) {
        String style = options.getSeriesLineStyle(series);
        double width = options.getSeriesLineWidth(series);
        // Negative widths belong to series whose width comes from another set, which are never
        // vertical line markers.
        if (width < 0)
            return false;
        java.awt.Stroke stroke = SeriesShapes.getStroke(style, (float)width);
        return stroke == SeriesShapes.STROKE_VERTICAL_LINE;
    }

    @Override
    public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
        return getPlotKey((FewsTimeSeriesHeader) timeSeriesArray.getHeader());
    }
    public Object getPlotKey(TimeSeriesArray timeSeriesArray, boolean splitPerEnsemble) {
        return getPlotKey((FewsTimeSeriesHeader) timeSeriesArray.getHeader(), splitPerEnsemble);
    }
    private Object getPlotKey(FewsTimeSeriesHeader header) {
        return getPlotKey(header, plotPerEnsemble);
    }
    /**
     * Decides which plot a series goes to: split per ensemble, or two domain parameters, first;
     * then one plot per forecast; then the display-group subplot; else the parameter group.
     */
    private Object getPlotKey(FewsTimeSeriesHeader header, boolean splitPerEnsemble) {
        // Historical events share one "HISTORICAL" plot; the main member is keyed by a copy with a
        // NEVER view period, and other members by member 0 of their ensemble, so one ensemble
        // fills one plot.
        if (splitPerEnsemble || header.getDomainParameterCount() == 2) {
            if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
                return "HISTORICAL"; // Historical event always in one group
            if (header.getEnsembleMember() == EnsembleMember.MAIN)
                return header.createCopyNewViewPeriod(Period.NEVER);
            return header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), 0));
        }
        // With one plot per forecast, the key is the 1-based forecast index, and series that are
        // not a known forecast appear in every plot.
        if (plotPerForecast) {
            int index = getForecastIndex(header);
            if (index == -1)
                return ChartOptions.SHOW_IN_ALL_PLOTS;

            return Integer.valueOf(index);
        } else if (displayGroup) {
            // A historical event goes to the subplot of the first series with the same parameter
            // group whose locations at displayTime include the event's location, otherwise to
            // "HISTORICAL".
            if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
                TimeSeriesSet set = header.getTimeSeriesSet();
                for (int i = 0, size = displayGroupsNode.size(); i < size; i++) {
                    DisplayGroups.PlotSeries plotSeries = displayGroupsNode.getSeries(i);
                    TimeSeriesSet plotSet = plotSeries.getSeriesSet();
                    if (plotSet.getParameter().getGroup().equals(set.getParameter().getGroup()) &&
                        plotSet.getLocations(displayTime).contains(header.getLocation()))
                        return plotSeries.getSubPlot();
                }
                return "HISTORICAL";
            }
            DisplayGroups.PlotSeries plotSeries = getPlotSeries(header);
            if (plotSeries != null) {
                return plotSeries.getSubPlot();
            }
            // A series that is not in the display group is grouped by parameter group, as in a
            // plain chart.
            return header.getParameter().getGroup();
        } else {
            return header.getParameter().getGroup();
        }
    }

    /**
     * Series outside a display group have no area key.
     */
    @Override
    public Object getAreaKey(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if (plotSeries == null)
            return null;
        return plotSeries.getArea();
    }

    @Override
    public Color getAreaColor(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if (plotSeries == null)
            return null;
        DisplayGroups.SubPlotArea area = plotSeries.getArea();
        if (area == null)
            return null;
        return area.getColor();
    }

    /**
     * Series outside a display group are always shown in the table.
     */
    public boolean isVisibleInTable(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if (plotSeries == null)
            return true; // normal series
        return plotSeries.isVisibleInTable();
    }

    /**
     * Series outside a display group are always drawn in the plot.
     */
    public boolean isVisibleInPlot(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if (plotSeries == null)
            return true; // normal series
        return plotSeries.isVisibleInPlot();
    }

    @Override
    public String getAreaLineStyle(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if (plotSeries == null)
            return null;

        DisplayGroups.SubPlotArea area = plotSeries.getArea();
        if (area == null)
            return null;
        return area.getLineStyle();
    }

    //endregion

    private DisplayGroups.PlotNode getPlotNode(TimeSeriesSet timeSeriesSet) {
        // Without source plot nodes all sets belong to the applied node; with them, a set missing
        // from the map gives null.
        return sourcePlotNodes == null ? displayGroupsNode : sourcePlotNodes.get(timeSeriesSet);
    }

    private DisplayGroups.SubPlot getSubPlot(TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(timeSeriesArray);
        if(plotSeries == null)
            return null;
        return plotSeries.getSubPlot();
    }

    /**
     * Right axis precedence: scalar map domain parameter, rating axis parameter, datum axis,
     * lookup axis, then the series' right axis flag; null means no right axis key.
     */
    public Object getRightAxisKey(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();

        // Scalar map series use their first domain parameter as the axis, or none when they have
        // no domain parameters.
        if (array.getType() == TimeSeriesArray.Type.SCALAR_MAP)
            return header.getDomainParameters().isEmpty() ? null : header.getDomainParameters().get(0);

        Parameter parameter = header.getParameter();
        // A rating subplot only yields the rating parameter for series whose parameter was mapped
        // in applyPlotSettings.
        if (!subPlotsWithRatingAxis.isEmpty() && subPlotsWithRatingAxis.contains(getSubPlot(array))
                && ratingCurveAxisKeys.containsKey(parameter))
            return ratingCurveAxisKeys.get(parameter);

        // On a datum subplot the right axis shares the series parameter and only its ticks differ,
        // through the datum converter.
        if (!subPlotsWithDatumAxis.isEmpty() && subPlotsWithDatumAxis.contains(getSubPlot(array))) {
            return parameter;
        } else if(!subPlotsWithLookupAxis.isEmpty() && subPlotsWithLookupAxis.contains(getSubPlot(array))) {
            DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
            if(plotSeries == null)
                return null;
            // The right axis shows the other column of the lookup table: a series in the input
            // column's group gets the output parameter, any other series the input parameter.
            if(parameter.getGroup() == plotSeries.getLookupAxis().getInputColumnParameter().getGroup()) {
                return plotSeries.getLookupAxis().getOutputColumnParameter();
            } else {
                return plotSeries.getLookupAxis().getInputColumnParameter();
            }
        }
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return null;
        if (plotSeries.isRightAxis())
            return parameter;
        return null;
    }

    /**
     * The left axis key is the series parameter unless the display group places the series on the
     * right axis.
     */
    public Object getLeftAxisKey(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        Parameter parameter = header.getParameter();
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
        if (plotSeries == null)
            return parameter;
        if (!plotSeries.isRightAxis())
            return parameter;
        return null;
    }

    /**
     * Percentage markers, whose text ends in "%", are dotted; other markers use the display
     * options style for that marker name.
     */
    public String getDomainMarkerLineStyle(Object domainMarker) {
        if (isPercentageMarker(domainMarker))
            return "dotted";
        return displayOptions.getLineStyle((String) domainMarker);
    }

    public String getThresholdLineStyle(Object thresholdType) {
        return displayOptions.getThresholdLineStyle((String) thresholdType);
    }

    public boolean isThresholdVisible(Object thresholdType) {
        return displayOptions.isThresholdVisible((String) thresholdType);
    }

    public Color getThresholdColor(Object thresholdType) {
        return displayOptions.getThresholdColor((String) thresholdType);
    }

    public Color getThresholdBackgroundColor(Object thresholdType) {
        return displayOptions.getThresholdBackgroundColor((String) thresholdType);
    }

    public String getThresholdLabelAlignment(Object thresholdType) {
        return displayOptions.getThresholdLabelAlignment((String) thresholdType);
    }

    public boolean getThresholdLabelIncludesValue(Object thresholdType) {
        return displayOptions.getThresholdLabelIncludesValue((String) thresholdType);
    }

    /**
     * Percentage markers use a fixed predefined color; other markers use the configured color.
     */
    public Color getDomainMarkerColor(Object domainMarker) {
        if (isPercentageMarker(domainMarker))
            return PredefinedColor.PERCENTAGE_DOMAIN_MARKER.getColor();
        return displayOptions.getColor((String) domainMarker);
    }

    /**
     * A percentage marker's own text serves as its tooltip.
     */
    public String getDomainMarkerTooltipText(Object domainMarker) {
        if (isPercentageMarker(domainMarker))
            return (String)domainMarker;
        return displayOptions.getLabel((String) domainMarker);
    }

    /**
     * Only percentage markers get a label, which is their own text; all others return null.
     */
    public String getDomainMarkerLabel(Object domainMarkerOrThresholdType) {
        if (isPercentageMarker(domainMarkerOrThresholdType)) 
            return (String)domainMarkerOrThresholdType;
        else 
            return null;
    }

    /**
     * With configured threshold locations, series at other locations show no thresholds.
     */
    public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        if (displayGroup && displayGroupsNode.getThresholdLocations() != null) {
            if (!displayGroupsNode.getThresholdLocations().contains(header.getLocation()))
                return null;
        }
        return header.getThresholdValueSet();
    }

    public Branch getSeriesBranch(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return header.getLocation().getBranch();
    }

    public boolean isSeriesAnnotated(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
    }

    /**
     * Looked up by parameter and qualifiers only, as an irregular series with no ensemble member.
     */
    public long getMaxTimeSpanMillis(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.getMaxTimeSpanMillis(header.getParameter(), header.getQualifierSet(), false, null);
    }

    /**
     * Same lookup key as getMaxTimeSpanMillis.
     */
    public float getMaxValueDifference(TimeSeriesArray array) {
        FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
        return displayOptions.getMaxValueDifference(header.getParameter(), header.getQualifierSet(), false, null);
    }

    public int getDateTickMarkPosition(final TimeUnit timeUnit) {
        return displayOptions.getDateTickMarkPosition(timeUnit);
    }

    /**
     * Builds the legend caption from the configured legend text function, or otherwise from the
     * composed series label; for scalar series it can prefix the value at the cursor time.
     */
    public String getSeriesCaption(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        String seriesCaption;
        if(!displayOptions.getLegendTextFunction().isEmpty())
            seriesCaption = getLegendFormatSeriesCaptionString(header);
        else
            seriesCaption = getSeriesLabel(header, isOneLegendItemPerEnsembleMember(header), true);

        // Only scalar arrays can show a value in the legend.
        if (!array.isScalar())
            return seriesCaption;

        // Example: a value v at exactly cursorTime gives the formatted v, a space, then the
        // caption; no sample at that time, or a NaN value, leaves the caption unchanged.
        if (showValueInLegend && cursorTime != Long.MIN_VALUE) {
            int index = array.indexOfTime(cursorTime);
            final NumberFormat numberFormat = TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(getPrecision(array), languageLocale);
            if (index == -1)
                return seriesCaption;
            float value = array.getValue(index);
            if (Float.isNaN(value))
                return seriesCaption;
            return numberFormat.format(value) + " " + seriesCaption;
        } else
            return seriesCaption;
    }

    /**
     * Replaces each tag between percent signs in the legend text function with header details;
     * unknown tags are logged and written back as "%name", and a parse failure returns the
     * function text unchanged.
     */
    private String getLegendFormatSeriesCaptionString(final FewsTimeSeriesHeader header) {
        String legendTextFunction = displayOptions.getLegendTextFunction();

        Translator translator = name -> {
                switch (name) {
                    case "LOCATION_ID":
                        // The three location tags become empty strings when location names are
                        // hidden in the legend.
                        return locationNameVisibleInLegend? header.getLocationId() : "";
                    case "LOCATION_NAME":
                        return locationNameVisibleInLegend? header.getLocationName() : "";
                    case "LOCATION_SHORTNAME":
                        return locationNameVisibleInLegend? header.getLocation().getShortName() : "";
                    case "PARAMETER_ID":
                        return header.getParameterId();
                    case "PARAMETER_NAME":
                        return header.getParameterName();
                    case "FORECAST_INDEX":
                        return addForecastIndex(header);
                    case "MODULE_INSTANCE":
                        return getModuleInstance(header);
                    case "ENSEMBLE_ID":
                        // The main member has no ensemble id text.
                        return header.getEnsembleMember() == EnsembleMember.MAIN ? "" : header.getEnsembleMemberId();
                    case "ENSEMBLE_MEMBER_ID":
                        return getEnsembleMember(isOneLegendItemPerEnsembleMember(header), header);
                    case "QUALIFIER_NAME":
                        return getQualifierSet(header).stream()
                                .collect(Collectors.joining(","));
                    case "ADDITIONAL_PREFIX":
                        return getAdditionalPrefix(header);
                    case "HISTORICAL_EVENT_NAME":
                        return getHistoricalEventName(header);
                    case "MODIFIED":
                        return getModified(header);
                    case "CUSTOM_LABEL_EXTENSION":
                        return getCustomLabelExtension(header);
                    case "FUNCTION_LABEL":
                        return getFunctionLabel(header).stream()
                                .collect(Collectors.joining(" "));
                    case "POSTPROCESSING":
                        List<String> postProcessing = getPostProcessing(header);
                        String postProcessingText = "";
                        // getPostProcessing returns a spacer and then the postfix, so index 1 is
                        // the postfix without the spacer.
                        if(postProcessing.size() > 1)
                            postProcessingText = postProcessing.get(1);
                        return postProcessingText;
                    default:
                        log.error("ConfigError: unknown tag in Time Series Display legend string: {}", name);
                        return "%" + name;
                }
        };

        try {
            // Example: "%LOCATION_NAME% %PARAMETER_ID%" becomes the location name, a space, and
            // the parameter id.
            legendTextFunction = TextUtils.replaceTags(legendTextFunction, '%', '%', translator);
        } catch (ParseException e) {
            log.warn("Unable to parse Time Series Display legend string.");
        }

        return legendTextFunction;
    }

    /**
     * Same label as the legend caption but without the "[n]" forecast index.
     */
    public String getSeriesCaptionWithoutForecastIndex(FewsTimeSeriesHeader header) {
        return getSeriesLabel(header, isOneLegendItemPerEnsembleMember(header), false);
    }

    /**
     * False for the main member and when no display options are set; otherwise the options decide.
     */
    private boolean isOneLegendItemPerEnsembleMember(FewsTimeSeriesHeader header) {
        if (header.getEnsembleMember() == EnsembleMember.MAIN)
            return false;
        if (displayOptions == TimeSeriesDisplayOptions.NONE)
            return false;
        return displayOptions.isLegendItemPerEnsembleMember(header.getParameter(), header.getQualifierSet(), header.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    /**
     * Tooltips always include the ensemble member details and the forecast index.
     */
    public String getSeriesToolTip(TimeSeriesArray array) {
        return getSeriesLabel((FewsTimeSeriesHeader)array.getHeader(), true, true);
    }

    /**
     * A label function configured on the display-group series replaces the parameter, location,
     * qualifier and module instance parts of the label.
     */
    private TextAttributeFunction getLabelFunction(FewsTimeSeriesHeader header) {
        DisplayGroups.PlotSeries plotSeries = getPlotSeries(header);
        if (plotSeries == null)
            return null;
        return plotSeries.getLabelFunction();
    }

    private void addLabelFunction(FewsTimeSeriesHeader header, ArrayList<String> list) {
        TextAttributeFunction function = getLabelFunction(header);
        if (function == null)
            return;
        // The label function text is taken for the header's location at the display time.
        list.add(function.getText(header.getLocation(), displayTime));
    }

    /**
     * Only historical event series carry the current historical event's name.
     */
    private String getHistoricalEventName(FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesType() != TimeSeriesType.HISTORICAL_EVENT)
            return "";
        return historicalEvent.getName();
    }

    /**
     * Qualifier short names for the label, with hidden qualifiers removed; empty for no
     * qualifiers, for historical events, or when a label function is set.
     */
    private List<String> getQualifierSet(FewsTimeSeriesHeader header) {
        QualifierSet qualifierSets = header.getQualifierSet();
        List<String> labels = new ArrayList<>();

        if(qualifierSets == QualifierSet.NONE)
            return labels;

        if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
            return labels;

        if (getLabelFunction(header) != null)
            return labels;

        for (int i=0, qualifierSetsSize = qualifierSets.size(); i < qualifierSetsSize; i++) {
            Qualifier qualifier = qualifierSets.get(i);
            if (!hiddenQualifiersInLegend.contains(qualifier))
                labels.add(qualifier.getShortName());
        }
        return labels;
    }

    /**
     * Marks modifier series as "modified" or "active"; every other header gives an empty string.
     */
    private static String getModified(FewsTimeSeriesHeader header) {
        if (!(header instanceof ModifierTimeSeriesHeader))
            return "";
        ModifierTimeSeriesHeader.Type type = ((ModifierTimeSeriesHeader) header).getType();
        if (type == ModifierTimeSeriesHeader.Type.MODIFIED)
            return "modified";
        else if (type == ModifierTimeSeriesHeader.Type.ORIGINAL_MODIFIED)
            return "active";
        else
            return "";
    }

    /**
     * Caption precedence: the overruling label for every axis, the superclass for keys that are
     * not parameters, then the label of the parameter's first subplot, then parameter group and
     * unit.
     */
    public String getAxisCaption(Object axisKey) {
        if (overrulingYAxisLabel != null)
            return overrulingYAxisLabel;

        if(!(axisKey instanceof Parameter))
            return super.getAxisCaption(axisKey);
        Parameter parameter = (Parameter) axisKey;
        if (!displayGroup)
            return getAxisCaption(parameter);

        DisplayGroups.SubPlot primaryPlot = displayGroupsNode.getFirstPlot(parameter);
        if (primaryPlot == null)
            return getAxisCaption(parameter);
        String text = primaryPlot.getAxisLabel();
        return text != null ? text : getAxisCaption(parameter);
    }

    /**
     * Example: a group with display unit m gives the group's id/name text followed by " (m)"; with
     * displayUnitsUsed false the storage unit is shown.
     */
    public String getAxisCaption(Parameter parameter) {
        ParameterGroup parameterGroup = parameter.getGroup();
        String unit = this.displayUnitsUsed? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
        return environment.getIdNameDescription(parameterGroup.getId(), parameterGroup.getName(), null) + " (" + unit + ")";
    }

    /**
     * Joins the label parts in a fixed order with single spaces; empty and null parts are dropped
     * first, so no double spaces appear.
     */
    private String getSeriesLabel(FewsTimeSeriesHeader header,
                                  boolean includeFromEnsembleId, boolean includeForecastIndex) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getAdditionalPrefix(header));
        addLabelFunction(header, labels);
        addParameter(header, labels);
        labels.addAll(getPostProcessing(header));
        labels.addAll(getQualifierSet(header));
        addLocation(header, labels);
        labels.add(getHistoricalEventName(header));
        if(includeForecastIndex)
            labels.add(addForecastIndex(header));
        labels.add(getModuleInstance(header));
        labels.add(getEnsembleMember(includeFromEnsembleId, header));
        labels.add(getModified(header));
        labels.addAll(getFunctionLabel(header));
        labels.add(getCustomLabelExtension(header));

        // removeAll removes every occurrence of an empty string and of null, not only the first.
        labels.removeAll(Arrays.asList("", null));

        return TextUtils.join(labels.toArray(), ' ', '\0');
    }

    /**
     * Coverage post-processing adds a label only for multi-point geometries, as a spacer followed
     * by the type's postfix.
     */
    private List<String> getPostProcessing(FewsTimeSeriesHeader header) {
        List<String> labels = new ArrayList<>();
        CoveragePostProcessing coveragePostProcessing = header.getTimeSeriesSet().getCoveragePostProcessing();

        if(coveragePostProcessing == CoveragePostProcessing.NONE)
            return labels;

        if(coveragePostProcessing.getGeoMultiPoints().getMaxSize() <= 1)
            return labels; // For point geometry no additional properties are showed

        // The spacer makes the postfix stand apart once getSeriesLabel joins the parts with
        // spaces.
        labels.add(" ");
        labels.add(coveragePostProcessing.getType().getPostFix());
        return labels;
    }

    /**
     * Example: an extension "x" gives "(x)".
     */
    private static String getCustomLabelExtension(FewsTimeSeriesHeader header) {
        if (header.getCustomLabelExtension() != null)
            return "(" + header.getCustomLabelExtension() + ")";
        else
            return "";
    }

    /**
     * Series from additional sets, which have a location selection filter, start with their set
     * description.
     */
    private String getAdditionalPrefix(FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
            return header.getTimeSeriesSet().getDescription();
        }
        return "";
    }

    /**
     * The location is omitted when names are hidden or a label function is set; a coverage shape
     * name replaces the location short name.
     */
    private void addLocation(FewsTimeSeriesHeader header, ArrayList<String> list) {
        if(!locationNameVisibleInLegend)
            return;

        if (getLabelFunction(header) != null)
            return;

        Location location = header.getLocation();
        list.add(environment.getIdNameDescription(location.getId(),
                TextUtils.defaultIfNull(header.getTimeSeriesSet().getCoveragePostProcessing().getShapeName(), location.getShortName()),
                location.getName()));
    }

    /**
     * The parameter is omitted when a label function is set, since that function supplies the
     * text.
     */
    private void addParameter(FewsTimeSeriesHeader header, ArrayList<String> list)
    {
        if (getLabelFunction(header) != null)
            return;

        Parameter parameter = header.getParameter();
        list.add(environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName()));
    }

    /**
     * Example: ensemble E, member index 3 gives " (E 3)"; without member details " (E)"; an index
     * of -1 gives the member id; the main member gives an empty string.
     */
    private static String getEnsembleMember(boolean includeFromEnsembleId, FewsTimeSeriesHeader header) {
        if (header.getEnsembleMember() == EnsembleMember.MAIN)
            return "";
        else if(!includeFromEnsembleId)
            return " (" + header.getEnsembleId() + ")";

        else if(header.getEnsembleMemberIndex() == -1)
            return " (" + header.getEnsembleMemberId() + ")";
        else
            return " (" + header.getEnsembleId() + " " + header.getEnsembleMemberIndex() + ")";
    }

    /**
     * Only simulated or forecast series get a 1-based "[n]" index, and only when their forecast is
     * in forecastKeys.
     */
    private String addForecastIndex(FewsTimeSeriesHeader header) {
        if (!header.getTimeSeriesType().isSimulatedOrForecast())
            return "";

        int forecastIndex = getForecastIndex(header);
        if (forecastIndex != -1)
            return "[" + forecastIndex + "]";
        else
            return "";
    }

    /**
     * Historical events and series with a label function get no module instance text.
     */
    private String getModuleInstance(FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
            return "";

        if (getLabelFunction(header) != null)
            return "";

        ModuleInstanceDescriptor descriptor;
        // Without its own module instance, the header uses the first module instance of its set.
        if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
            descriptor = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
        else
            descriptor = header.getModuleInstanceDescriptor();
        // An empty description is treated like a missing one.
        String txt = displayOptions.getModuleInstanceDescription(descriptor, null);
        if (txt != null && !txt.isEmpty())
            return txt;
        return "";
    }

    /**
     * Statistic headers add their function label, an optional component label and an optional time
     * text in parentheses; other headers add nothing.
     */
    private static List<String> getFunctionLabel(FewsTimeSeriesHeader header) {
        List<String> labels = new ArrayList<>();
        if (!(header instanceof FewsStatisticHeader))
            return labels;
        labels.add(" : " + ((FewsStatisticHeader) header).getFunctionLabel());

        String componentLabel = ((FewsStatisticHeader) header).getUserSettingsComponentLabel();
        if (componentLabel != null)
            labels.add(" " + componentLabel);

        String timeText = ((FewsStatisticHeader) header).getTimeText();
        if (timeText == null) return labels;
        if (timeText.isEmpty()) return labels;
        labels.add(" (" + timeText + ")");
        return labels;
    }

    /**
     * Recomputes forecast keys from the shown arrays and keeps them, so getForecastIndex and the
     * "[n]" labels number forecasts in the same order as this legend; call it before building
     * captions.
     */
    public String getForecastLegend(TimeSeriesArrays timeSeriesArrays) {
        UniqueList<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> forecastKeys = FewsUtils.getForecastKeys(
                FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays), viewMode, regionConfig.getWorkflowDescriptors());
        if (!forecastKeys.equals(this.forecastKeys))
            this.forecastKeys = forecastKeys;
        return FewsUtils.getForecastLegend(this.forecastKeys, true, "\n", environment);
    }

    /**
     * Returns a tick converter for the right axis: datum, lookup or rating curve, with
     * AxisTicksConverter.NONE when data is missing and null when no converter applies.
     */
    public AxisTicksConverter getAxisTicksConverter(TimeSeriesArray array) {
        if (!displayGroup)
            return null;

        // The axis key is only used by the rating axis branch below.
        Object axisKey = getRightAxisKey(array);

        // Datum subplots convert ticks with the series' datum.
        if (!subPlotsWithDatumAxis.isEmpty() && subPlotsWithDatumAxis.contains(getSubPlot(array))) {
            float datum = TimeSeriesDisplayUtils.getDatum(array, false);
            return new DatumAxisTicksConverter(datum);
        } else if (!subPlotsWithLookupAxis.isEmpty()) {
            // A series not on a lookup subplot falls through to the rating axis check below.
            if(lookupTables == null)
                return null;
            DisplayGroups.PlotSeries plotSeries = getPlotSeries(array);
            if (plotSeries == null)
                return null;
            DisplayGroups.SubPlot subPlot = plotSeries.getSubPlot();
            if (subPlotsWithLookupAxis.contains(subPlot)) {
                DisplayGroups.LookupAxis lookupAxis = plotSeries.getLookupAxis();
                FewsTimeSeriesHeader  header = (FewsTimeSeriesHeader)array.getHeader();
                // The table key uses the series' own location, so each location reads its own
                // lookup table.
                QuadKey<Location, Parameter, Parameter, Qualifier> tableKey = new QuadKey<>(header.getLocation(), lookupAxis.getInputColumnParameter(), lookupAxis.getOutputColumnParameter(), lookupAxis.getQualifier());
                ScalarMap scalarMap = lookupTables.get(tableKey);
                // A configured lookup axis whose table was not loaded gets NONE rather than null.
                if (scalarMap == null)
                    return AxisTicksConverter.NONE;
                ParameterGroup parameterGroup = header.getParameter().getGroup();
                // The flag tells the converter whether the series is in the input column's group.
                return new LookupAxisTicksConverter(scalarMap, parameterGroup == lookupAxis.getInputColumnParameter().getGroup());
            }
        }

        // Only parameters recorded as rating axis parameters in applyPlotSettings get a rating
        // converter.
        Parameter parameter = (Parameter) axisKey;
        if (!ratingCurveAxisKeys.containsValue(parameter))
            return null;

        // rating axis
        if (ratingCurves == null)
            return null;

        DisplayGroups.PlotNode plotNode = this.displayGroupsNode;
        // The first plot with a rating axis for this parameter group supplies the rating curve
        // location and axis choice.
        int index = plotNode.getPlotIndexFirstPlotWithRatingAxis(parameter.getGroup());
        if (index == -1)
            return null;
        DisplayGroups.RatingAxis ratingAxis = plotNode.getRatingAxis(index);
        if (ratingAxis == null)
            return null;
        Box<Location, QualifierSet> key = getRatingCurveKey(plotNode, index, regionConfig, displayTime);
        if (key == null)
            return null;

        try {
            RatingCurve ratingCurve = ratingCurves.get(key);
            if (ratingCurve == null)
                return AxisTicksConverter.NONE;
            else {
                // DISCHARGESTAGE converts discharge to stage ticks and STAGEDISCHARGE stage to
                // discharge; any other choice raises an exception that is rethrown unchecked.
                if (ratingAxis.getAxisChoice().equals(RatingCurveAxisChoice.DISCHARGESTAGE))
                    return new AxisTicksConverterDischargeToStage(ratingCurve);
                else if (ratingAxis.getAxisChoice().equals(RatingCurveAxisChoice.STAGEDISCHARGE))
                    return new AxisTicksConverterStageToDischarge(ratingCurve);
                else {
                    throw new DataStoreException("Unknown rating curve converter detected : " + ratingAxis.getAxisChoice());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Key of the rating curve for series n: without a configured reference, the first location of
     * the series' set at displayTime with no qualifiers; with one, the configured location and
     * optional qualifier.
     */
    private static Box<Location, QualifierSet> getRatingCurveKey(DisplayGroups.PlotNode plotNode, int n,
                                                                 RegionConfig regionConfig, long displayTime) {
        assert plotNode != null;
        DisplayGroups.RatingAxis ratingAxis = plotNode.getRatingAxis(n);
        if (ratingAxis == null)
            return null;
        if (!ratingAxis.hasRatingCurveReference()) {
            Locations locations = plotNode.getSet(n).getLocations(displayTime);
            return new Box<>(locations.getFirst(), QualifierSet.NONE);
        } else {
            Location location = regionConfig.getLocations().get(ratingAxis.getLocationId());
            if (ratingAxis.getQualifierId() == null)
                return new Box<>(location, QualifierSet.NONE);
            Qualifier qualifier = regionConfig.getQualifiers().get(ratingAxis.getQualifierId());
            return new Box<>(location, regionConfig.getQualifiers().getQualifierSet(qualifier));
        }
    }

    /**
     * Key of the lookup table for series index: the first location of its set at displayTime with
     * the axis input, output and qualifier; null when the series has no lookup axis.
     */
    private static QuadKey<Location, Parameter, Parameter, Qualifier> getLookupTableKey(DisplayGroups.PlotNode plotNode, int index, long displayTime) {
        assert plotNode != null;
        DisplayGroups.LookupAxis lookupAxis = plotNode.getLookupAxis(index);
        if (lookupAxis == null)
            return null;
        Locations locations = plotNode.getSet(index).getLocations(displayTime);
        return new QuadKey<>(locations.getFirst(), lookupAxis.getInputColumnParameter(), lookupAxis.getOutputColumnParameter(), lookupAxis.getQualifier());
    }

    /**
     * Returns the 1-based position of the header's forecast in forecastKeys, or -1 when the header
     * is not a forecast or its forecast is not listed.
     */
    public int getForecastIndex(FewsTimeSeriesHeader header) {
        QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> forecastKey = FewsUtils.getForecastKey(header, viewMode, regionConfig.getWorkflowDescriptors());
        if (forecastKey == null)
            return -1;

        int index = forecastKeys.indexOf(forecastKey);
        if (index == -1)
            return -1;

        // Example: with forecastKeys [A, B], a header of forecast B gives 2.
        return index + 1;
    }

    /**
     * Returns a class breaks paint scale when the color map is on or the subplot is a color code
     * plot, otherwise null.
     */
    public PaintScale getPaintScale(Object plotKey) {
        boolean isColorCodePlot = false;
        DisplayGroups.SubPlot subPlot;
        if(plotKey instanceof DisplayGroups.SubPlot) {
            subPlot = (DisplayGroups.SubPlot) plotKey;
            isColorCodePlot = subPlot.isColorMapBarsPlot() || subPlot.isHorizontalColorCodePlot();
        } else {
            subPlot = null;
        }
        if(!useColorMap && !isColorCodePlot)
            return null;
        // A SubPlot key uses only its own class breaks, so a subplot without breaks gets null even
        // when global class breaks are set.
        if(subPlot != null) {
            if(subPlot.getClassBreaks() == null)
                return null;
            return new ClassBreaksPaintScale(subPlot.getClassBreaks());
        }
        if(classBreaks != null) {
            return new ClassBreaksPaintScale(classBreaks);
        }
        return null;
    }

    @Override
    public ClassBreaks getClassBreaks(Object plotKey) {
        if(!(plotKey instanceof DisplayGroups.SubPlot))
            return null;
        return ((DisplayGroups.SubPlot)plotKey).getClassBreaks();
    }

    public UnmodifiableList<Color> getDefaultColors() {
        return displayOptions.getDefaultColors();
    }

    private static boolean isPercentageMarker(Object domainMarker) {
        // A marker counts as a percentage marker when its text ends with "%", for example "90%".
        return ((String)domainMarker).endsWith("%");
    }

    public DisplayGroups.PlotNode getDisplayGroupsNode() {
        return displayGroupsNode;
    }

    public ConfiguredDescriptiveStatisticalFunction[] getDescriptiveStatisticalFunctions(
            TimeSeriesArray timeSeriesArray) {
        DisplayGroups.PlotSeries series = getPlotSeries(timeSeriesArray);
        if (series == null)
            return null;
        ConfiguredDescriptiveStatisticalFunction[] functions = series.getDescriptiveStatisticFunctions();
        // An empty function array is returned as null, so callers only need one check.
        return functions == null || functions.length == 0 ? null : functions;
    }

    public boolean hasAreaOrBar() {
        return hasAreaOrBar;
    }

    public void setHistoricalEvent(HistoricalEvent historicalEvent) {
        this.historicalEvent = historicalEvent;
    }

    public void setLanguageLocale(final Locale languageLocale) {
        Arguments.require.notNull(languageLocale);
        this.languageLocale = languageLocale;
    }

    /**
     * Assigns colors in three passes over all headers: display-group colors, then display options
     * colors, then generated colors. Each plot key has its own releaser, so colors are unique
     * within a plot but can repeat across plots.
     */
    public void assignColors(final FewsTimeSeriesHeaders headers) {
        // Colors are rebuilt from scratch on each call.
        colorsPerSeriesEnsemble.clear();
        // reserving colors
        HashMap<Object, UniqueColorReleaser> uniqueColorReleasers = new HashMap<>();
        Set<Box<Object, Color>> assignedDefinedColors = new HashSet<>();
        // Pass one: configured display-group colors, keyed by legend header; the first header of a
        // key wins.
        if (displayGroup) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                FewsTimeSeriesHeader  header = headers.get(i);
                DisplayGroups.PlotSeries plotSeries = getPlotSeries(header);
                if (plotSeries == null)
                    continue;
                Color color = plotSeries.getColor();
                if (color == null)
                    continue;
                Object plotKey = getPlotKey(header);
                FewsTimeSeriesHeader key = getLegendEnsembleHeader(header);
                // A key that already has a color is skipped so that its color is not reserved
                // twice.
                if (colorsPerSeriesEnsemble.containsKey(key))
                    continue;
                getUniqueColorReleaser(uniqueColorReleasers, plotKey).reserveColor(color);
                assignedDefinedColors.add(new Box<>(plotKey, color));
                CollectionUtils.extend(colorsPerSeriesEnsemble, key, color);
            }
        }
        // Pass two: display options colors, keyed by color ensemble header.
        for (int i = 0, size = headers.size(); i < size; i++) {
            FewsTimeSeriesHeader  header = headers.get(i);
            FewsTimeSeriesHeader key = getColorEnsembleHeader(header);
            if (colorsPerSeriesEnsemble.containsKey(key))
                continue;
            Color color =
                    displayOptions.getColor(header.getParameter(), header.getQualifierSet(),
                                            header.getTimeSeriesSet().getTimeStep().isRegular(), header.getEnsembleMember());
            if (color == null)
                continue;
            Object plotKey = getPlotKey(header);
            // The same configured color goes only to the first series of a plot; later series with
            // that color in the same plot get a generated color in pass three.
            if (assignedDefinedColors.add(new Box<>(plotKey, color))) {
                getUniqueColorReleaser(uniqueColorReleasers, plotKey).reserveColor(color);
                CollectionUtils.extend(colorsPerSeriesEnsemble, key, color);
            }
        }
        // Pass three: every legend key still without a color gets the next free color of its plot.
        for (int i = 0, size = headers.size(); i < size; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            FewsTimeSeriesHeader key = getLegendEnsembleHeader(header);
            if (colorsPerSeriesEnsemble.containsKey(key))
                continue;
            Object plotKey = getPlotKey(header);
            UniqueColorReleaser uniqueColorReleaser = getUniqueColorReleaser(uniqueColorReleasers, plotKey);
            Color color = uniqueColorReleaser.getUniqueColor();
            assignedDefinedColors.add(new Box<>(plotKey, color));
            CollectionUtils.extend(colorsPerSeriesEnsemble, key, color);
        }
    }

    /**
     * Creates a plot's releaser on first use from the default colors, so each plot starts with the
     * full palette.
     */
    private UniqueColorReleaser getUniqueColorReleaser(final Map<Object, UniqueColorReleaser> uniqueColorReleasers,
                                                       final Object plotKey) {
        UniqueColorReleaser uniqueColorReleaser = uniqueColorReleasers.get(plotKey);
        if (uniqueColorReleaser != null)
            return uniqueColorReleaser;
        uniqueColorReleaser = new UniqueColorReleaser(displayOptions.getDefaultColors());
        uniqueColorReleasers.put(plotKey, uniqueColorReleaser);
        return uniqueColorReleaser;
    }

    /**
     * Reads the lookup table for every display-group series with a lookup axis and keeps the table
     * valid at displayTime; it returns early, keeping the previous tables, when there is no node
     * or no readable header.
     */
    void loadLookupTables(TimeSeriesView timeSeriesView) throws DataStoreException {
        DisplayGroups.PlotNode plotNode = this.displayGroupsNode;
        if (plotNode == null)
            return;
        // The fields are copied into locals once, so the whole load uses one display time and one
        // region config.
        long displayTime = this.displayTime;
        RegionConfig regionConfig = this.regionConfig;

        List<FewsTimeSeriesHeader> keys = new ArrayList<>();
        for (int i = 0; i < plotNode.size(); i++) {
            QuadKey<Location, Parameter, Parameter, Qualifier> lookupTableKey = getLookupTableKey(plotNode, i, displayTime);
            if (lookupTableKey == null)
                continue;
            Qualifier lookupQualifier = lookupTableKey.getKey3();
            QualifierSet lookupQualifierSet = lookupQualifier == Qualifier.NONE
                    ? QualifierSet.NONE
                    : regionConfig.getQualifiers().getQualifierSet(lookupQualifier);
            FewsTimeSeriesHeader header = timeSeriesView.createReadLookupTableHeader(lookupTableKey.getKey0(),
                    lookupTableKey.getKey1(), lookupTableKey.getKey2(), lookupQualifierSet);
            // A missing read header is logged and only that series is skipped.
            if (header == null) {
                logLookupTableError(plotNode, lookupTableKey.getKey0(), lookupTableKey.getKey1().getId(),
                        lookupTableKey.getKey2(), lookupTableKey.getKey3().getId());
                continue;
            }
            keys.add(header);
        }
        if (keys.isEmpty())
            return;
        // All tables are read in one call.
        TimeSeriesArrays timeSeries = timeSeriesView.read(new FewsTimeSeriesHeaders(keys));
        Map<QuadKey<Location, Parameter, Parameter, Qualifier>, ScalarMap> lookupTables = new HashMap<>();
        for (int j = 0, size = timeSeries.size(); j < size; j++) {
            TimeSeriesArray timeSeriesArray = timeSeries.get(j);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // The input column parameter comes from the first domain parameter and the qualifier
            // from the first qualifier, so the key matches the one built in getAxisTicksConverter.
            Parameter inputColumnParameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
            Parameter outputColumnParameter = header.getParameter();
            Qualifier qualifier = header.getQualifierCount() > 0
                    ? regionConfig.getQualifiers().get(header.getQualifierId(0))
                    : Qualifier.NONE;
            // The table used is the last one at or before displayTime; a table that starts later
            // is logged and skipped.
            int index = timeSeriesArray.lastIndexBeforeOrAtTime(displayTime);
            if (index == -1) {
                logLookupTableError(plotNode, header.getLocation(), inputColumnParameter.getId(), header.getParameter(), qualifier.getId());
                continue;
            }
            lookupTables.put(new QuadKey<>(
                    header.getLocation(), inputColumnParameter, outputColumnParameter, qualifier), timeSeriesArray.getScalarMap(index));
        }
        // The complete new map replaces the old one in a single assignment.
        this.lookupTables = lookupTables;
    }

    /**
     * Reads the rating curve for every display-group series with a rating axis and keeps the curve
     * valid at displayTime; nothing happens without a node or a display time.
     */
    public void loadRatingCurves(TimeSeriesView timeSeriesView) throws DataStoreException {
        DisplayGroups.PlotNode plotNode = this.displayGroupsNode;
        if (plotNode == null)
            return;
        long displayTime = this.displayTime;

        if (displayTime == Long.MIN_VALUE)
            return;

        RegionConfig regionConfig = this.regionConfig;

        List<FewsTimeSeriesHeader> keys = new ArrayList<>();
        for (int i = 0; i < plotNode.size(); i++) {
            // Series without a rating axis get a null key and are skipped.
            Box<Location, QualifierSet> key = getRatingCurveKey(plotNode, i, regionConfig, displayTime);
            if (key == null)
                continue;
            FewsTimeSeriesHeader header = timeSeriesView.createReadRatingCurvesHeader(key.getObject0(), key.getObject1());
            if (header == null) {
                logRatingCurveError(plotNode, key.getObject0());
                continue;
            }
            keys.add(header);
        }
        if (keys.isEmpty())
            return;
        TimeSeriesArrays timeSeries = timeSeriesView.read(new FewsTimeSeriesHeaders(keys));
        Map<Box<Location, QualifierSet>, RatingCurve> ratingCurves = new HashMap<>();
        for (int j = 0, size = timeSeries.size(); j < size; j++) {
            TimeSeriesArray timeSeriesArray = timeSeries.get(j);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // Curves that only start after displayTime are logged and left out, so
            // getAxisTicksConverter returns NONE for them.
            int index = timeSeriesArray.lastIndexBeforeOrAtTime(displayTime);
            if (index == -1) {
                logRatingCurveError(plotNode, header.getLocation());
                continue;
            }
            // The key uses the header's location and qualifier set, which must match the key built
            // by getRatingCurveKey.
            ratingCurves.put(new Box<>(header.getLocation(), header.getQualifierSet()),
                             timeSeriesArray.getRatingCurve(index));
        }
        // Replaced as a whole map, like lookupTables.
        this.ratingCurves = ratingCurves;
    }

    /**
     * Logs two errors for a rating curve that cannot be read or is not yet valid.
     */
    private static void logRatingCurveError(final DisplayGroups.PlotNode plotNode, final Location location) {
        log.error("Define a correct rating curve location in the displayGroups.xml to display the right axis for this plot");
        log.error("No rating curve found for rating curve location: " + location +
                ", the right axis for plot: " + plotNode +
                " will not be displayed!");
    }

    /**
     * Logs two errors for a lookup table that cannot be read or is not yet valid.
     */
    private static void logLookupTableError(final DisplayGroups.PlotNode plotNode,
                                            final Location location, final String inputColumnParameterId,
                                            final Parameter outputColumnParameter, final String qualifierId) {
        log.error("Define a correct inputColumnParameter, outputColumnParameter and (optional) qualifierId for location in the displayGroups.xml to display the lookup axis for this plot");
        log.error("No lookup table found for location/input parameter/output parameter/(optional)qualifier: " + location.getId() + "/" + inputColumnParameterId + "/" + outputColumnParameter.getId() + "/" + qualifierId +
                ", the right axis for plot '" + plotNode + "' will not be displayed!");
    }

    /**
     * Must be called after applyPlotSettings, which resets this map to null.
     */
    public void setSourcePlotNodes(final Map<TimeSeriesSet, DisplayGroups.PlotNode> sourcePlotNodes) {
        this.sourcePlotNodes = sourcePlotNodes;
    }

    public void setCursorTime(final long time) {
        cursorTime =time;
    }

    public void setShowValueInLegend(final boolean showValueInLegend) {
        this.showValueInLegend = showValueInLegend;
    }

    @Override
    public ConfigFiles<IconDescriptor> getIconFiles() {
        return environment.getDataStore().getConfig().getIconFiles();
    }

    public boolean getPlotPerEnsemble() {
        return plotPerEnsemble;
    }

    public String getActiveVisibilityGroup() {
        return activeVisibilityGroup;
    }

    public void setActiveVisibilityGroup(final String activeVisibilityGroup) {
        assert TextUtils.isIntern(activeVisibilityGroup);
        this.activeVisibilityGroup = activeVisibilityGroup;
    }

    /**
     * Factor that turns chainage values into display units; it is 1.0 when storage units are
     * shown, no chainage parameter is set, or no display unit conversion exists.
     */
    public double getChainageMultiplier() {
        if (!displayUnitsUsed)
            return 1.0;

        Parameter chainageParameter = regionConfig.getParameters().getChainageParameter();
        if (chainageParameter == Parameter.NONE)
            return 1.0;

        UnitConversion unitConversion = chainageParameter.getGroup().getDisplayUnitConversion();
        if (unitConversion == null)
            return 1.0;

        return unitConversion.getMultiplier();
    }

    public void setOverrulingYAxisLabel(String overrulingYAxisLabel) {
        this.overrulingYAxisLabel = overrulingYAxisLabel;
    }

    public void setLongitudinalProfileSeriesSets(LongitudinalProfileSeriesSets longitudinalProfileSeriesSets) {
        this.longitudinalProfileSeriesSets = longitudinalProfileSeriesSets;
    }
}
