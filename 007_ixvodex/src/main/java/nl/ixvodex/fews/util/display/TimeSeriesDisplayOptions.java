/*
 * Turns the time series display configuration into one options object that chart, legend and table
 * code query for colours, line styles, markers, thresholds, statistics functions, editing settings
 * and view periods. getInstance unmarshals the default display config file, and the private
 * constructor resolves each section against the RegionConfig once. That pass builds index maps,
 * from threshold, marker and module instance ids to list positions and from composite parameter
 * keys to display option sequences. Most getters answer from those maps and the stored config
 * sections, and fall back to fixed defaults when a section is absent. Every per-parameter query
 * goes through lookupDisplayOptions, which tries the most specific qualifier and ensemble key
 * first and ends at the configured defaults sequence. When the file is missing or building fails,
 * the shared NONE instance, built with empty maps and null sections, is returned instead.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdjustShapeByDraggingComplexType;
import nl.ixvodex.fews.castor.ClassBreaksConfigComplexType;
import nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.DateTickMarkPositionComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType;
import nl.ixvodex.fews.castor.DisplayOptionsSequence;
import nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice;
import nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence;
import nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType;
import nl.ixvodex.fews.castor.GraphicalEditingConfigComplexType;
import nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType;
import nl.ixvodex.fews.castor.IncrementYValueComplexType;
import nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType;
import nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.ResamplingComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.TickUnitsConfigComplexType;
import nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.ToolTipPropertiesConfigComplexType;
import nl.ixvodex.fews.castor.ToolTipsConfigComplexType;
import nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType;
import nl.ixvodex.fews.castor.types.GraphicalEditEnumStringType;
import nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.fews.castor.types.PlacementEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.PreSelectTimeStepsFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.DayMonthSampleFunction;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * The instance keeps some raw castor sections, such as the threshold, time marker, general and
 * graphical editing configs, next to derived indexes into them. The general and threshold sections
 * are package-private fields rather than private ones.
 */
public class TimeSeriesDisplayOptions
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Marker size used by getParameterDisplayMarker when the resolved display options carry no
     * markerSize.
     */
    public static final int DEFAULTMARKERSIZE = 6;
    /**
     * Returned by the parameter-specific getLineWidth when no lineWidth is configured. The static
     * no-argument getLineWidth returns 1 without consulting this constant.
     */
    public static final int DEFAULT_LINE_WIDTH = 1;
    /**
     * Returned by the parameter-specific getLineStyle when the resolved sequence has no lineStyle.
     */
    public static final String DEFAULTLINESTYLE = "solid";
    /**
     * Suffixes appended to parameter ids to form the keys of parameterDisplayOptionsMap. An entry
     * gets the regular suffix unless it explicitly sets equidistant to false. For example,
     * parameter id "H" becomes "H-equi" or "H-non_equi".
     */
    public static final String TIMESTEP_REGULAR = "-equi";
    public static final String TIMESTEP_IRREGULAR = "-non_equi";
    /**
     * Marker id strings. Marker lookups compare these with the string form of each configured
     * marker value, so they must match that form exactly to be found in markerIds.
     */
    public static final String TIME_DISPLAY = "displayTime";
    public static final String TIME_SYSTEM = "systemTime";
    public static final String TIME_ZERO = "timeZero";
    public static final String FORECAST_START_TIME = "forecastStartTime";
    public static final String TIME_START = "startTime";
    public static final String TIME_END = "endTime";
    public static final String THRESHOLDS = "threshold";
    public static final String FORECAST_CONFIDENCE_1 = "forecastConfidence1";
    public static final String FORECAST_CONFIDENCE_2 = "forecastConfidence2";
    public static final String FORECAST_CONFIDENCE_3 = "forecastConfidence3";
    /**
     * The longitudinal profile minimum and maximum and the river bed, channel, bank and flood
     * plain ids are the nine that isLongitudinalProfileMarkersConfigured checks.
     * BOTTOM_LAYER_LEVEL, TOP_LAYER_LEVEL and ZERO_BASELINE are not part of that check.
     */
    public static final String LONGITUDINAL_PROFILE_MINIMUM = "longitudinalProfileMinimum";
    public static final String LONGITUDINAL_PROFILE_MAXIMUM = "longitudinalProfileMaximum";
    public static final String RIVER_BED_LEVEL = "riverBedLevel";
    public static final String LEFT_MAIN_CHANNEL_LEVEL = "leftMainChannelLevel";
    public static final String RIGHT_MAIN_CHANNEL_LEVEL = "rightMainChannelLevel";
    public static final String LEFT_BANK_LEVEL = "leftBankLevel";
    public static final String RIGHT_BANK_LEVEL = "rightBankLevel";
    public static final String LEFT_FLOOD_PLAIN_LEVEL = "leftFloodPlainLevel";
    public static final String RIGHT_FLOOD_PLAIN_LEVEL = "rightFloodPlainLevel";
    public static final String BOTTOM_LAYER_LEVEL = "bottomLayerLevel";
    public static final String TOP_LAYER_LEVEL = "topLayerLevel";
    public static final String ZERO_BASELINE = "zeroBaseline";
    public static final String TIME_OF_VALIDITY = "timeOfValidity";
    /**
     * Shared fallback returned by getInstance when no config file exists or building fails. Its
     * maps are empty and its sections null, so every id lookup misses, lookupDisplayOptions
     * returns null and the getters return their hard-coded defaults. It is built during class
     * initialisation, after log is set.
     */
    public static final TimeSeriesDisplayOptions NONE = new TimeSeriesDisplayOptions();
    /**
     * Stays an unmodifiable empty list for NONE and when the config has no
     * combinedTimeSeriesStatisticalFunctions section. Otherwise it is a mutable ArrayList in
     * config order.
     */
    private final List<CombinedTimeSeriesStatisticalFunction> combinedTimeSeriesStatisticalFunctions;
    /**
     * Null when the config has no general display section. The font size, margin, permission and
     * interpolation getters then return their hard-coded defaults instead of the castor values.
     */
    GeneralDisplayOptionComplexType generalDisplayOptionComplexType = null;
    /**
     * Positions stored in thresholdIds index into this section's thresholdDisplayOptions list.
     * When the section is null, every threshold getter falls back to its default.
     */
    ThresholdDisplayConfigComplexType thresholdDisplayConfigComplexType = null;
    private TimeMarkersDisplayConfigComplexType timeMarkersConfig = null;
    private GraphicalEditEnumStringType graphicalEditEnumStringType = null;
    /**
     * False unless the config has a thresholdGroupSelectionButton element whose visible flag is
     * set.
     */
    private boolean thresholdGroupSelectionButtonVisible=false;
    /**
     * ThresholdGroup.NONE unless createDefaultThresholdGroup can resolve a configured default
     * group id.
     */
    private ThresholdGroup defaultThresholdGroup=ThresholdGroup.NONE;

    /**
     * Built from the config's button settings. NONE passes null, so the settings object is still
     * present, just built from no config.
     */
    private TimeSeriesDisplayButtonSettings buttonSettings = null;
    /**
     * Keyed by function label. The LinkedHashMap keeps config order, and for a duplicated label
     * the first occurrence is kept.
     */
    private final Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> quickViewStatisticalFunctions;
    private final Collection<TimeSeriesDisplayConfiguredStatisticalFunction> statisticalFunctions;
    private final List<Function> sampleFunctions;
    private PreSelectTimeStepsFunctionFactory preSelectTimeStepsFunctionFactory = null;
    /**
     * Pairs of a time series filter and its tooltip text, in config order. getLegendToolTip scans
     * from the end, so later entries take priority over earlier ones.
     */
    private Box<TimeSeriesFilters,String>[] legendToolTips = null;
    /**
     * Flattened list of the descriptive functions of all groups. Its percentile functions also
     * feed the percentile lists handed to the statistical and quick view functions.
     */
    private final List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions;
    /**
     * Keys combine the suffixed parameter id, the resolved qualifier set, the ensemble id and the
     * ensemble member index string. An entry can only be found when all four parts match.
     */
    private final Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> parameterDisplayOptionsMap;
    private GraphicalEditingConfigComplexType graphicalEditingConfigComplexType = null;
    /**
     * Last fallback of lookupDisplayOptions. It is null when the config has no defaults element,
     * and always null for NONE.
     */
    private final DisplayOptionsSequence defaults;

    /**
     * Maps the string form of each configured marker to its position in timeMarkersConfig. If a
     * marker appears twice, the later position overwrites the earlier one.
     */
    private final Map<String, Integer> markerIds;
    /**
     * Maps threshold ids to their position in the threshold display options list. Only ids that
     * the region's threshold groups know as level thresholds are entered.
     */
    private final Map<String, Integer> thresholdIds;

    /**
     * Taken from the config without a fallback. The other three periods default to
     * RelativePeriod.NEVER when not configured.
     */
    private final RelativePeriod defaultViewPeriod;
    private final RelativePeriod scrollerDefaultViewPeriod;
    private final RelativePeriod timeOfValidityDefaultViewPeriod;
    private final RelativePeriod timeOfValiditySearchPeriod;
    /**
     * Positions in moduleInstanceIds index into this castor list. getModuleInstanceDescription
     * needs both to be set.
     */
    private ModuleInstanceIdMappingsComplexType moduleInstanceIdMappings;
    /**
     * Maps each module instance mapping id to its position in the mappings list. A duplicated id
     * keeps the last position.
     */
    private final Map<String, Integer> moduleInstanceIds;

    private final PlacementEnumStringType legendPlacement;
    private final boolean showAllQualifiers;
    private final boolean hideFooter;

    private final boolean showValueInLegend;
    private final TableBackgroundColors tableBackgroundColors;

    /**
     * Null when no tick mark positions are configured. getDateTickMarkPosition then returns
     * Integer.MIN_VALUE for every unit.
     */
    private Map<TimeUnit, Integer> dateTickMarkPositions = null;
    /**
     * Class breaks by id. Entries that fail validation or repeat an earlier id are left out.
     */
    private Map<String, ClassBreaks> classBreaks = null;
    private boolean stageAxisVertical = false;
    /**
     * Null unless the rating curve config sets a threshold type.
     */
    private ThresholdValueSet.ThresholdValueType thresholdValueType = null;

    private ConfigFile configFile = null;
    /**
     * NONE keeps the initial true. The config constructor overwrites it and sets it true only when
     * displayedcolumns is present with type code 0.
     */
    private boolean hideAdditionalColumnsDescriptiveStatisticalFunctions = true;

    private final boolean initialTableTimeOrderInverted;
    private boolean showDisplayGroupsHideAllToolWindowsEnabled=false;
    /**
     * Stays null unless the tooltips config has a toolTipProperties element, so callers must
     * handle a null list.
     */
    private List<String> toolTipProperties = null;
    /**
     * Resampling steps in config order. The list is empty when nothing is configured.
     */
    private List<TimeStep> resamplingTimeSteps;

    /**
     * Builds the empty NONE instance. Every map is empty, every section is null, and the view
     * period is a fixed relative period, so the getters return their hard-coded defaults. The
     * unchecked warning is suppressed for the generic Box array cast below.
     */
    @SuppressWarnings("unchecked")
    private TimeSeriesDisplayOptions()
    {
        tableBackgroundColors = TableBackgroundColors.NONE;
        graphicalEditEnumStringType = null;
        thresholdDisplayConfigComplexType = null;
        thresholdIds = new HashMap<String, Integer>();
        generalDisplayOptionComplexType = null;
        legendPlacement = null;
        showAllQualifiers = false;
        hideFooter = false;

        showValueInLegend = false;
        defaults = null;
        parameterDisplayOptionsMap = new HashMap<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence>();
        timeMarkersConfig = null;
        markerIds = new HashMap<String, Integer>();
        buttonSettings = new TimeSeriesDisplayButtonSettings(null);
        // A fixed period used only by NONE. Instances built from a config file take the period
        // from the config instead.
        defaultViewPeriod = new RelativePeriod(-86400000L, 86400000L);
        timeOfValidityDefaultViewPeriod = RelativePeriod.NEVER;
        timeOfValiditySearchPeriod = RelativePeriod.NEVER;
        scrollerDefaultViewPeriod = RelativePeriod.NEVER;
        moduleInstanceIdMappings = null;
        moduleInstanceIds = new HashMap<String, Integer>();
        descriptiveFunctions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
        hideAdditionalColumnsDescriptiveStatisticalFunctions = true;
        statisticalFunctions = new ArrayList<TimeSeriesDisplayConfiguredStatisticalFunction>();
        quickViewStatisticalFunctions = new LinkedHashMap<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction>();
        sampleFunctions = new ArrayList<Function>();
        // Java cannot create a generic array directly, so an empty array from Box.clasz is cast.
        // The empty array lets the loop in getLegendToolTip run zero times instead of failing.
        legendToolTips = (Box<TimeSeriesFilters, String>[]) Box.clasz.emptyArray();
        graphicalEditingConfigComplexType = null;
        preSelectTimeStepsFunctionFactory = null;
        dateTickMarkPositions = null;
        classBreaks = new HashMap<String, ClassBreaks>();
        stageAxisVertical = false;
        thresholdValueType = null;
        thresholdGroupSelectionButtonVisible = false;
        defaultThresholdGroup = ThresholdGroup.NONE;
        configFile = ConfigFile.NONE;
        initialTableTimeOrderInverted = false;
        // An unmodifiable empty list, so callers cannot add to the list NONE returns.
        combinedTimeSeriesStatisticalFunctions = Collections.emptyList();
        resamplingTimeSteps = new ArrayList<TimeStep>();
    }

    /**
     * Order matters here. thresholdIds and markerIds index into sections assigned just before
     * them. The percentile lists for the statistical and quick view functions come from
     * descriptiveFunctions, so that must be built first. preSelectTimeStepsFunctionFactory reads
     * graphicalEditingConfigComplexType. A ValidationException from any step ends construction,
     * and getInstance then returns NONE.
     */
    private TimeSeriesDisplayOptions(TimeSeriesDisplayConfigComplexType config, ConfigFile configFile, RegionConfig regionConfig, ConfigFileSelection<IconDescriptor> iconFiles) throws ValidationException
    {
        this.configFile = configFile;
        // Table colours are created from the castor section. configFile is passed so the created
        // colours can refer to the file in their messages.
        tableBackgroundColors = TableBackgroundColors.createFromCastor(config.getTableBackgroundColors(), configFile);

        graphicalEditEnumStringType = config.getDefaultGraphicalEditMode();

        thresholdDisplayConfigComplexType = config.getThresholdDisplayConfig();
        // Threshold ids are checked against the region's threshold groups, so unknown ids are
        // logged and left out of the map.
        thresholdIds = createThresholdIds(regionConfig, thresholdDisplayConfigComplexType);

        generalDisplayOptionComplexType = config.getGeneralDisplayConfig();
        legendPlacement = createLegendPlacement(config);
        // True only when a legend element exists and its qualifiers setting equals SHOWALL.
        showAllQualifiers = config.getLegend() != null && config.getLegend().getQualifiers() == LegendQualifiersEnumStringType.SHOWALL;
        hideFooter = config.getHideFooter();
        showValueInLegend = config.getShowValueInLegend();

        // Defaults come from the defaults element of the parameters display config. They stay null
        // when that element is absent.
        defaults = createDefaultDisplayOptionsSequence(config.getParametersDisplayConfig());
        parameterDisplayOptionsMap = createParameterDisplayOptionsMap(regionConfig, config.getParametersDisplayConfig(), configFile);
        timeMarkersConfig = config.getTimeMarkersDisplayConfig();
        markerIds = createMarkerIds(timeMarkersConfig);
        // Gui params
        buttonSettings = new TimeSeriesDisplayButtonSettings(config.getButtonSettings());

        // Uses the one-argument overload, so there is no NEVER fallback here, unlike the three
        // periods below.
        defaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(config.getDefaultViewPeriod());
        timeOfValidityDefaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(config.getTimeOfValidityDefaultViewPeriod(), RelativePeriod.NEVER);
        timeOfValiditySearchPeriod = CastorUtils.createRelativePeriodFromCastor(config.getTimeOfValiditySearchPeriod(), RelativePeriod.NEVER);
        scrollerDefaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(config.getScrollerDefaultViewPeriod(), RelativePeriod.NEVER);
        // The index map is built from the same mappings that are stored later in
        // moduleInstanceIdMappings. getModuleInstanceDescription needs both to agree.
        moduleInstanceIds = createModuleInstanceIds(config);
        // Must come before the statistical and quick view functions, which read their percentile
        // lists from this list.
        descriptiveFunctions = createDescriptiveFunctions(config);
        // Every link of the chain is null-checked. The flag is true only when displayedcolumns
        // exists with type code 0, and false when the element or any of its parents is missing.
        hideAdditionalColumnsDescriptiveStatisticalFunctions = config.getDescriptiveFunctionGroups() != null && config.getDescriptiveFunctionGroups().getDisplayedcolumns() != null && config.getDescriptiveFunctionGroups().getDisplayedcolumns().getType() == 0;

        statisticalFunctions = createTimeSeriesStatisticalFunctions(config, regionConfig, descriptiveFunctions);
        quickViewStatisticalFunctions = createQuickViewStatisticalFunctions(config, regionConfig, iconFiles, descriptiveFunctions);
        // Weight attributes are resolved against the region's attribute definitions. Invalid
        // weights fall back to AttributeDef.NONE.
        combinedTimeSeriesStatisticalFunctions = createCombinedTimeSeriesStatisticalFunctions(regionConfig.getAttributeDefs(),config);
        sampleFunctions = createSampleFunctions(config);

        // Each tooltip filter is resolved against the region's locations, parameters, qualifiers
        // and module instances, with the GMT time zone.
        legendToolTips = createLegendToolTips(config, configFile, regionConfig);
        graphicalEditingConfigComplexType = createGraphicalEditingConfigComplexType(config);
        // Reads the graphical editing config assigned on the previous line. Swapping the two lines
        // would always yield a null factory.
        preSelectTimeStepsFunctionFactory = createPreSelectedTimeStepFunctionFactory(regionConfig, graphicalEditingConfigComplexType);
        dateTickMarkPositions = createDateTickMarkPositions(config);
        classBreaks = createClassBreaks(config, configFile);
        // True only when a rating curve config exists and its stage axis orientation type code is
        // 0. The orientation is read without a null check once the rating curve config is present.
        stageAxisVertical = config.getRatingCurveDisplayConfig() != null && config.getRatingCurveDisplayConfig().getStageAxisOrientation().getType() == 0;
        thresholdValueType = getThresholdValueType(config);
        thresholdGroupSelectionButtonVisible = isThresholdGroupSelectionButtonVisible(config);
        // Falls back to ThresholdGroup.NONE in several cases, listed in
        // createDefaultThresholdGroup.
        defaultThresholdGroup = createDefaultThresholdGroup(config, regionConfig);
        moduleInstanceIdMappings = config.getModuleInstanceIdMappings();
        initialTableTimeOrderInverted = config.getInvertTableOrder();
        showDisplayGroupsHideAllToolWindowsEnabled = createShowDisplayGroupsHideAllToolWindowsEnabled(config);
        // Tooltip properties are copied in index order. The list stays null unless both the
        // tooltips config and its properties element exist.
        if (config.getToolTipsConfig() != null)
        {
            if (config.getToolTipsConfig().getToolTipProperties() != null)
            {
                toolTipProperties = new ArrayList<String>();
                ToolTipPropertiesConfigComplexType theToolTipProperties = config.getToolTipsConfig().getToolTipProperties();
                for (int i = 0; i < theToolTipProperties.getPropertyCount(); i++)
                    toolTipProperties.add(theToolTipProperties.getProperty(i));
            }
        }
        // Each step is either looked up by id in the region's time steps or parsed inline. A
        // ValidationException here aborts construction.
        resamplingTimeSteps = createResamplingTimeSteps(config,regionConfig);

    }

    /**
     * A STAGE threshold type maps to STAGE and any other non-null type maps to DISCHARGE. Null is
     * returned when the rating curve config or its threshold type is absent.
     */
    private static ThresholdValueSet.ThresholdValueType getThresholdValueType(final TimeSeriesDisplayConfigComplexType config)
    {
        if ((config.getRatingCurveDisplayConfig() != null) &&(config.getRatingCurveDisplayConfig().getThresholdType() != null))
        {
            if (config.getRatingCurveDisplayConfig().getThresholdType() == ThresholdTypeEnumStringType.STAGE)
            {
                return ThresholdValueSet.ThresholdValueType.STAGE;
            }
            else
            {
                return ThresholdValueSet.ThresholdValueType.DISCHARGE;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns an empty list when no resampling element exists or it has zero time steps. Otherwise
     * the parsed steps keep config order.
     */
    private List<TimeStep> createResamplingTimeSteps(TimeSeriesDisplayConfigComplexType config,RegionConfig regionConfig) throws ValidationException
    {
        List<TimeStep> timeSteps = new ArrayList<TimeStep>();
        if (config.getResampling() != null && config.getResampling().getTimeStepCount() > 0)
        {
            ResamplingComplexType resamplingComplexType = config.getResampling();
            for (int i = 0; i < resamplingComplexType.getTimeStepCount(); i++)
            {
                TimeStepComplexType castorTimeStep = resamplingComplexType.getTimeStep(i);
                timeSteps.add(parseTimeStep(castorTimeStep, regionConfig));
            }
        }
        return timeSteps;
    }

    /**
     * An id refers to a time step already defined in the region config. Without an id the step is
     * built inline from the castor attributes, with the id ignored. Both branches use the JVM
     * default time zone.
     */
    private TimeStep parseTimeStep(TimeStepComplexType castorTimeStep, RegionConfig regionConfig) throws ValidationException
    {
        if (castorTimeStep.getId() != null)
            return regionConfig.getTimeSteps().get(castorTimeStep.getId(), TimeZone.getDefault()); //TODO is TimeZone.getDefault() ok?

        return CastorUtils.createTimeStepFromCastorIgnoreId(castorTimeStep, TimeZone.getDefault());
    }


    /**
     * Builds a fresh instance from the default TIME_SERIES_DISPLAY_CONFIG file on each call. A
     * missing file logs a warning and returns NONE. Validation errors are logged with the
     * "Config.Error:" prefix and any other Exception with its message, and both return NONE.
     */
    public static TimeSeriesDisplayOptions getInstance(DataStore datastore,
        RegionConfig regionConfig)
    {
        ConfigFile configFile = datastore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);
        if (configFile == null)
        {
            log.warn("No time series display configuration file found");
            return NONE;
        }

        try
        {
            TimeSeriesDisplayConfigComplexType config = configFile.unmarshal(TimeSeriesDisplayConfigComplexType.class);
            //noinspection rawtypes
            ConfigFileSelection iconFiles = datastore.getConfig().getIconFiles().getDefaults();
            //noinspection unchecked
            return new TimeSeriesDisplayOptions(config, configFile, regionConfig, iconFiles);
        }
        catch (ValidationException e)
        {
            log.error("Config.Error: " + e.getMessage(), e);
            return NONE;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return NONE;
        }

    }


    /**
     * Entries whose class breaks fail validation are logged and skipped. For a duplicated id the
     * first entry is kept and an error is logged. For example, ids A, B, A give a map holding the
     * first A and B, plus one error.
     */
    private static Map<String, ClassBreaks> createClassBreaks(TimeSeriesDisplayConfigComplexType config, ConfigFile selection)
    {
        Map<String, ClassBreaks> classBreakMap = new HashMap<String, ClassBreaks>();
        ClassBreaksConfigComplexType classBreaksConfig = config.getClassBreaks();
        if (classBreaksConfig != null)
        {
            int classBreaksCount = classBreaksConfig.getClassBreaksCount();
            for (int i = 0; i < classBreaksCount; i++)
            {
                IdentifiableClassBreaksComplexType cb = classBreaksConfig.getClassBreaks(i);
                String id = cb.getId();
                ClassBreaks classBreaks;
                try
                {
                    classBreaks = MapBeanCastorUtils.createClassBreaksFromCastor(cb.getClassBreaksGroup(), null, null);
                }
                catch (ValidationException e)
                {
                    log.error("Config.Error: Can not create create class breaks " + id + " " + e.getMessage() + "\n" + selection, e);
                    continue;
                }
                // put returns the replaced value. Putting it back keeps the first definition for
                // the id, rather than the later duplicate.
                ClassBreaks previousClassBreaks = classBreakMap.put(id, classBreaks);
                if (previousClassBreaks != null)
                {
                    classBreakMap.put(id, previousClassBreaks); // put back the previous
                    log.error("Config.Error: Duplicate class breaks id " + id + "\n" + selection);
                }
            }
        }
        return classBreakMap;
    }

    /**
     * The EnumMap is created on the first entry, so an empty list of positions also leaves the
     * result null. A later position for the same unit overwrites an earlier one. An unknown unit
     * makes getUnit throw IllegalArgumentException, which leaves the constructor and makes
     * getInstance return NONE.
     */
    private static Map<TimeUnit, Integer> createDateTickMarkPositions(TimeSeriesDisplayConfigComplexType tsDisplayConfig)
    {
        Map<TimeUnit, Integer> map = null; // stays null when no dateTickMarkPositions are configured
        TickUnitsConfigComplexType tickUnitsConfig = tsDisplayConfig.getTickUnitsConfig();
        if (tickUnitsConfig != null)
        {
            DateTickMarkPositionComplexType[] castorDateTickMarkPositions = tickUnitsConfig.getDateTickMarkPosition();
            for (DateTickMarkPositionComplexType castorDateTickMarkPosition : castorDateTickMarkPositions)
            {
                if (map == null)
                    map = new EnumMap<TimeUnit, Integer>(TimeUnit.class);
                map.put(getUnit(castorDateTickMarkPosition.getDateTickUnit()), castorDateTickMarkPosition.getTickMarkPosition());
            }
        }
        return map;
    }

    /**
     * A factory is created only when both the graphical editing config and its
     * adjustShapeByDragging element exist. A null result makes getPreSelectTimeStepsFunction
     * return PreSelectTimeStepsFunction.NONE.
     */
    private static PreSelectTimeStepsFunctionFactory createPreSelectedTimeStepFunctionFactory(RegionConfig config, GraphicalEditingConfigComplexType graphicalEditingConfigComplexType)
    {
        PreSelectTimeStepsFunctionFactory preSelectTimeStepsFunctionFactory = null;
        if (graphicalEditingConfigComplexType != null)
        {
            final AdjustShapeByDraggingComplexType adjustShapeByDraggingComplexType = graphicalEditingConfigComplexType.getAdjustShapeByDragging();
            if (adjustShapeByDraggingComplexType != null)
                preSelectTimeStepsFunctionFactory = PreSelectTimeStepsFunctionFactory.createFromCastor(adjustShapeByDraggingComplexType, config.getParameters());
        }
        return preSelectTimeStepsFunctionFactory;
    }

    /**
     * Returns the configured graphical editing section, or null when the config has none.
     */
    private static GraphicalEditingConfigComplexType createGraphicalEditingConfigComplexType(TimeSeriesDisplayConfigComplexType config)
    {
        GraphicalEditingConfigComplexType graphicalEditingConfigComplexType = null;
        // when graphicalEditingConfig is not available graphicalEditingConfigComplexType is null
        if (config.getGraphicalEditingConfig() != null)
            graphicalEditingConfigComplexType = config.getGraphicalEditingConfig();
        return graphicalEditingConfigComplexType;
    }

    /**
     * The array is sized to the number of legend tooltip entries and filled in config order. Each
     * filter is resolved against the region config with the GMT time zone. Without a tooltips
     * config the empty array is returned, so getLegendToolTip skips straight to the forecast
     * fallback.
     */
    private static Box<TimeSeriesFilters, String>[] createLegendToolTips(TimeSeriesDisplayConfigComplexType config, ConfigFile configFile,
        RegionConfig regionConfig)
    {
        RegionQualifiers qualifiers = regionConfig.getQualifiers();
        @SuppressWarnings("unchecked")
        Box<TimeSeriesFilters, String>[] legendToolTips = (Box<TimeSeriesFilters, String>[]) Box.clasz.emptyArray();
        ToolTipsConfigComplexType toolTipsConfig = config.getToolTipsConfig();
        if (toolTipsConfig != null)
        {
            // A raw Box array is created and assigned to the generic type, which Java allows only
            // as an unchecked conversion.
            legendToolTips = new Box[toolTipsConfig.getLegendToolTipCount()];
            int length = legendToolTips.length;
            for (int i = 0; i < length; i++)
            {
                LegendToolTipsConfigComplexType legendToolTip = toolTipsConfig.getLegendToolTip(i);
                TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(legendToolTip.getTimeSeries(),
                    regionConfig.getLocationSets(), regionConfig.getParameters(), qualifiers,
                    regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(),
                    regionConfig.getLocations(), regionConfig.getTimeSteps(), TimeZoneUtils.GMT, configFile);
                legendToolTips[i] = new Box<TimeSeriesFilters, String>(timeSeriesFilters, legendToolTip.getToolTip());
            }
        }
        return legendToolTips;
    }

    /**
     * The result holds at most one DayMonthSampleFunction, added when its element is present. An
     * absent sampleFunctions section gives an empty list.
     */
    private static List<Function> createSampleFunctions(TimeSeriesDisplayConfigComplexType config)
    {
        List<Function> sampleFunctions = new ArrayList<Function>();
        if (config.getSampleFunctions() == null)
            return sampleFunctions;
        if (config.getSampleFunctions().getDayMonthSampleFunction() != null)
            sampleFunctions.add(new DayMonthSampleFunction());
        return sampleFunctions;
    }

    /**
     * The two percentile lists are computed once and shared by every quick view function.
     * Functions are keyed by label, and a repeated label is logged while the first one is kept.
     */
    private static Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> createQuickViewStatisticalFunctions(TimeSeriesDisplayConfigComplexType config,
        RegionConfig regionConfig, ConfigFileSelection<IconDescriptor> iconFiles, List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions) throws ValidationException
    {
        Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> statisticalFunctions = new LinkedHashMap<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction>();
        if (config.getQuickViewStatisticalFunction() != null)
        {
            List<Float> matchingExceedencePercentiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILEEXCEEDENCE);
            List<Float> matchingNonExceedencePercentiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILENONEXCEEDENCE);
            for (QuickViewTimeSeriesStatisticalFunctionComplexType fct : config.getQuickViewStatisticalFunction())
            {
                TimeSeriesDisplayConfiguredQuickViewStatisticalFunction function = TimeSeriesDisplayConfiguredQuickViewStatisticalFunction.createFromCastor(iconFiles, fct, matchingExceedencePercentiles, matchingNonExceedencePercentiles, regionConfig.getTimeSteps());
                if (statisticalFunctions.containsKey(function.getLabel()))
                    log.error("Config.Error: quickViewStatisticalFunction " + function.getLabel() + " is configured more than once");
                else
                    statisticalFunctions.put(function.getLabel(), function);
            }
        }
        return statisticalFunctions;
    }

    /**
     * Each entry maps to a StatisticsType through the exact string form of its castor statistic
     * type. Enum valueOf throws IllegalArgumentException for an unmatched name, which propagates
     * out of the constructor so that getInstance returns NONE.
     */
    private static List<CombinedTimeSeriesStatisticalFunction> createCombinedTimeSeriesStatisticalFunctions(final AttributeDefs attributeDefs,
        final TimeSeriesDisplayConfigComplexType config)
    {
        if (config.getCombinedTimeSeriesStatisticalFunctions() == null)
            return Collections.emptyList();
        List<CombinedTimeSeriesStatisticalFunction> combinedTimeSeriesStatisticalFunctions = new ArrayList<CombinedTimeSeriesStatisticalFunction>();
        final int count = config.getCombinedTimeSeriesStatisticalFunctions().getCombinedTimeSeriesStatisticalFunctionCount();
        for (int i = 0; i < count; i++)
        {
            final CombinedTimeSeriesStatisticalFunctionComplexType fct = config.getCombinedTimeSeriesStatisticalFunctions().getCombinedTimeSeriesStatisticalFunction(i);
            final AttributeDef weightAttributeDef = getWeightAttributeDef(attributeDefs, fct);
            combinedTimeSeriesStatisticalFunctions.add(new CombinedTimeSeriesStatisticalFunction(
                CombinedTimeSeriesStatisticalFunction.StatisticsType.valueOf(fct.getStatisticType().toString()), weightAttributeDef));
        }
        return combinedTimeSeriesStatisticalFunctions;
    }

    /**
     * Returns AttributeDef.NONE when no weight id is given or the id is unknown, both without
     * logging. It also returns NONE, with an error logged, when the attribute is not of type
     * NUMBER.
     */
    private static AttributeDef getWeightAttributeDef(final AttributeDefs attributeDefs,
        final CombinedTimeSeriesStatisticalFunctionComplexType fct)
    {
        final String weightAttributeId = fct.getWeightAttributeId();
        if (weightAttributeId == null)
            return AttributeDef.NONE;
        final AttributeDef attributeDef = attributeDefs.get(weightAttributeId);
        if (attributeDef == null)
            return AttributeDef.NONE;
        if (attributeDef.getType() != AttributeDef.Type.NUMBER)
        {
            log.error("Config.Error: weight attribute " + weightAttributeId + " for combined time series statistical function should be of type number");
            return AttributeDef.NONE;
        }
        return attributeDef;
    }

    /**
     * The percentile lists are built even when no statistical functions are configured. Each
     * configured function receives both lists and the region time steps, in config order.
     */
    private static Collection<TimeSeriesDisplayConfiguredStatisticalFunction> createTimeSeriesStatisticalFunctions(TimeSeriesDisplayConfigComplexType tsDisplayConfig,
        RegionConfig regionConfig, List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions) throws ValidationException
    {
        List<Float> matchingExceedencePercentiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILEEXCEEDENCE);
        List<Float> matchingNonExceedencePercentiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILENONEXCEEDENCE);

        Collection<TimeSeriesDisplayConfiguredStatisticalFunction> statisticalFunctions = new ArrayList<TimeSeriesDisplayConfiguredStatisticalFunction>();
        TimeSeriesStatisticalFunctionsComplexType statisticalFunctionsComplexType = tsDisplayConfig.getStatisticalFunctions();
        if (statisticalFunctionsComplexType != null)
        {
            for (TimeSeriesStatisticalFunctionComplexType fct : statisticalFunctionsComplexType.getStatisticalFunction())
            {
                TimeSeriesDisplayConfiguredStatisticalFunction configuredFunction = TimeSeriesDisplayConfiguredStatisticalFunction.createFromCastor(fct, matchingExceedencePercentiles, matchingNonExceedencePercentiles,
                    regionConfig.getTimeSteps());
                statisticalFunctions.add(configuredFunction);
            }
        }
        return statisticalFunctions;
    }

    /**
     * One castor function may expand into several configured functions, hence addAll. Results are
     * flattened group by group in config order.
     */
    private static List<ConfiguredDescriptiveStatisticalFunction> createDescriptiveFunctions(final TimeSeriesDisplayConfigComplexType config)
    {
        DescriptiveStatisticalFunctionGroupsComplexType descriptiveStatisticals = config.getDescriptiveFunctionGroups();
        List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
        if (descriptiveStatisticals != null)
        {
            for (DescriptiveStatisticalFunctionGroupComplexType group : descriptiveStatisticals.getDescriptiveFunctionGroup())
            {
                // create functions for group
                for (DescriptiveStatisticalFunctionComplexType function : group.getDescriptiveFunction())
                {
                    descriptiveFunctions.addAll(ConfiguredDescriptiveStatisticalFunction.createFromCastor(group, function));
                }
            }
        }
        return descriptiveFunctions;
    }

    /**
     * Each mapping id maps to its position in the castor list. For a duplicated id the last
     * position wins, so the description comes from the later mapping.
     */
    private static Map<String, Integer> createModuleInstanceIds(final TimeSeriesDisplayConfigComplexType config)
    {
        ModuleInstanceIdMappingsComplexType moduleInstanceIdMappings = config.getModuleInstanceIdMappings();
        Map<String, Integer> ids = new HashMap<String, Integer>();
        if (moduleInstanceIdMappings != null)
        {
            int count = moduleInstanceIdMappings.getModuleInstanceIdMappingCount();
            for (int i = 0; i < count; i++)
                ids.put(moduleInstanceIdMappings.getModuleInstanceIdMapping(i).getId(), i);
        }
        return ids;
    }

    /**
     * Keys are the string form of each marker value, which must match constants such as
     * TIME_OF_VALIDITY for the marker getters to find them.
     */
    private static Map<String, Integer> createMarkerIds(TimeMarkersDisplayConfigComplexType timeMarkersConfig)
    {
        Map<String, Integer> markerIds = new HashMap<String, Integer>();
        if (timeMarkersConfig != null)
        {
            int count = timeMarkersConfig.getTimeMarkerDisplayOptionsCount();
            for (int i = 0; i < count; i++)
            {
                markerIds.put(timeMarkersConfig.getTimeMarkerDisplayOptions(i).getMarker().toString(), i);
            }
        }
        return markerIds;
    }

    /**
     * Builds one map entry per parameter display options item, keyed by suffixed id, qualifier
     * set, ensemble id and member index string. Duplicate keys keep the later item. For example,
     * id "Q" with equidistant false and no qualifiers becomes key ("Q-non_equi",
     * QualifierSet.NONE, ensembleId, member index string).
     */
    private static Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> createParameterDisplayOptionsMap(final RegionConfig regionConfig,
        final ParametersDisplayConfigComplexType parametersConfig, ConfigFile configFile)
    {
        RegionQualifiers qualifiers = regionConfig.getQualifiers();
        Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> options = new HashMap<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence>();
        if (parametersConfig != null)
        {
            int count = parametersConfig.getParameterDisplayOptionsCount();
            for (int i = 0; i < count; i++)
            {
                ParameterDisplayOptionsComplexType item = parametersConfig.getParameterDisplayOptions(i);
                // extra equidistant parameter in id
                String id = item.getId();
                String suffix = TIMESTEP_REGULAR;
                // Only an explicit equidistant=false switches to the irregular suffix. A missing
                // attribute keeps "-equi".
                if (item.hasEquidistant() && (item.getEquidistant() == false))
                {
                    suffix = TIMESTEP_IRREGULAR;
                }
                String parametersDisplayOptionsId = id + suffix;

                // getQualifiers corresponding to the parameter
                QualifierSet qualifierSet = getQualifierSet(item, qualifiers, configFile);
                // Items whose qualifiers resolve to null are left out of the map. Items without
                // qualifiers get QualifierSet.NONE and are kept.
                if (qualifierSet != null)//we have a qualifier set
                {
                    String ensembleId = item.getEnsembleId();
                    // The member index is turned into a string so that it can be compared with
                    // EnsembleMember.getId() in lookups. When no index is set the key part is
                    // null.
                    String ensembleMemberId = item.hasEnsembleMemberIndex() ? TextUtils.toString(item.getEnsembleMemberIndex()): null;
                    options.put(new ParameterDisplayOptionsCompositeKey(parametersDisplayOptionsId, qualifierSet, ensembleId, ensembleMemberId), item.getDisplayOptionsSequence());
                }
            }
        }
        return options;
    }

    /**
     * Null when the defaults element is absent. lookupDisplayOptions then returns null after all
     * keyed lookups miss. parametersDisplayConfig itself is dereferenced without a null check.
     */
    private static DisplayOptionsSequence createDefaultDisplayOptionsSequence(ParametersDisplayConfigComplexType parametersDisplayConfig)
    {
        return parametersDisplayConfig.getDefaults() == null? null: parametersDisplayConfig.getDefaults().getDisplayOptionsSequence();
    }

    /**
     * Only ids known as level thresholds in the region's threshold groups are indexed. Unknown ids
     * are logged and skipped. The stored value is the item's position in the full config list, so
     * skipped entries do not shift the positions of later ones.
     */
    private static Map<String, Integer> createThresholdIds(RegionConfig regionConfig, ThresholdDisplayConfigComplexType config)
    {
        Map<String, Integer> thresholdIds = new HashMap<String, Integer>();
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        if (config != null) {
            int count = config.getThresholdDisplayOptionsCount();
            for (int i = 0; i < count; i++) {
                String id = config.getThresholdDisplayOptions(i).getId();
                if (thresholdGroups.getLevelThreshold(id) == null)
                {
                    log.error("Config.Error: Invalid configuration: level threshold with id '"+ id +"' is used in thresholdDisplayOptions in timeSeriesDisplay configuration but is not defined in thresholds configuration.");
                }
                else
                {
                    thresholdIds.put(id, i);
                }
            }
        }
        return thresholdIds;
    }


/*///////////////////////////////////////////////////////////////////////////////////////////////
//
//   GETTERS
//
///////////////////////////////////////////////////////////////////////////////////////////////*/


    public boolean isStageAxisVertical()
    {
        return this.stageAxisVertical;
    }

    public ThresholdValueSet.ThresholdValueType getThresholdValueType()
    {
        return this.thresholdValueType;
    }

    /**
     * Without a factory, PreSelectTimeStepsFunction.NONE is returned. Otherwise a function is
     * created for each call from the given parameter and edit history.
     */
    public PreSelectTimeStepsFunction getPreSelectTimeStepsFunction(Parameter parameter,
        UserEditHistory userEditHistory)
    {
        if (preSelectTimeStepsFunctionFactory == null)
            return PreSelectTimeStepsFunction.NONE;
        return preSelectTimeStepsFunctionFactory.createFunction(parameter, userEditHistory);
    }

    /**
     * May return null when no tooltip properties are configured.
     */
    public List<String> getToolTipProperties()
    {
        return this.toolTipProperties;
    }


    /**
     * Scans the legend tooltips from last to first and returns the text of the first filter that
     * applies to the series' set or location. With no match, the forecast key from the given
     * header decides the result. Without a key it uses the task run description, or null for
     * TaskRunDescriptor.NONE. With a key it builds a forecast legend joined with newlines.
     */
    public String getLegendToolTip(TimeSeriesArray timeSeries, FewsTimeSeriesHeader header, TimeSeriesViewMode timeSeriesViewMode, WorkflowDescriptors workflowDescriptors, FewsEnvironment environment)
    {
        // The series' own header is cast to FewsTimeSeriesHeader, so a header of any other type
        // throws ClassCastException. The forecast key below uses the header parameter instead.
        FewsTimeSeriesHeader seriesHeader = (FewsTimeSeriesHeader) timeSeries.getHeader();
        TimeSeriesSet timeSeriesSet = seriesHeader.getTimeSeriesSet();
        Location location = seriesHeader.getLocation();
        for (int i = legendToolTips.length -1; i >= 0; i--)
        {
            Box<TimeSeriesFilters, String> toolTip = legendToolTips[i];
            if (toolTip.getObject0().appliesToAny(timeSeriesSet.forAnyLocation(), location))
                return toolTip.getObject1();
        }

        QuadKey forecastKey = FewsUtils.getForecastKey(header, timeSeriesViewMode, workflowDescriptors);
        if (forecastKey == null)
        {
            final TaskRunDescriptor taskRunDescriptor = seriesHeader.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE)
                return null;
            return taskRunDescriptor.getTaskDescriptor().getDescription();
        }
        else
        {
            // The key is wrapped in a one-element UniqueList, the form getForecastLegend takes.
            UniqueList<QuadKey> list = new  UniqueList<QuadKey>();
            list.intern(forecastKey);
            return FewsUtils.getForecastLegend(list, true, "\n", environment);
        }
    }


    public ConfigFile getConfigFile()
    {
        return this.configFile;
    }


    /**
     * True when any of the nine river profile marker ids is configured.
     */
    public boolean isLongitudinalProfileMarkersConfigured() {
        if (markerIds.containsKey(RIVER_BED_LEVEL))
            return true;
        if (markerIds.containsKey(LONGITUDINAL_PROFILE_MINIMUM))
            return true;
        if (markerIds.containsKey(LONGITUDINAL_PROFILE_MAXIMUM))
            return true;

        if (markerIds.containsKey(LEFT_MAIN_CHANNEL_LEVEL))
            return true;
        if (markerIds.containsKey(RIGHT_MAIN_CHANNEL_LEVEL))
            return true;
        if (markerIds.containsKey(LEFT_BANK_LEVEL))
            return true;
        if (markerIds.containsKey(RIGHT_BANK_LEVEL))
            return true;
        if (markerIds.containsKey(LEFT_FLOOD_PLAIN_LEVEL))
            return true;
        if (markerIds.containsKey(RIGHT_FLOOD_PLAIN_LEVEL))
            return true;
        return false;
    }


    public boolean isThresholdGroupSelectionButtonVisible()
    {
        return thresholdGroupSelectionButtonVisible;
    }

    public ThresholdGroup getDefaultThresholdGroup()
    {
        return defaultThresholdGroup;
    }

    /**
     * False when the thresholdGroupSelectionButton element is absent. Otherwise it returns the
     * element's visible flag.
     */
    private static boolean isThresholdGroupSelectionButtonVisible(TimeSeriesDisplayConfigComplexType config)
    {
        if(config.getThresholdGroupSelectionButton()==null)
            return false;
        return config.getThresholdGroupSelectionButton().getVisible();

    }

    /**
     * Returns ThresholdGroup.NONE when the region has no groups or its first group id equals
     * "DeprecatedThresholdsConfigured", ignoring case. It also returns NONE when no selection
     * button is configured or the button has no default id. An unknown default id is logged and
     * gives NONE too. Only a resolved id returns the region's group.
     */
    private static ThresholdGroup createDefaultThresholdGroup(TimeSeriesDisplayConfigComplexType config, RegionConfig regionConfig)
    {
        if(regionConfig.getThresholdGroups().isEmpty())
            return ThresholdGroup.NONE;
        if(regionConfig.getThresholdGroups().get(0).getId().equalsIgnoreCase("DeprecatedThresholdsConfigured"))
            return ThresholdGroup.NONE;
        if(config.getThresholdGroupSelectionButton()==null){
            return ThresholdGroup.NONE;
        }
        String defaultThresholdGroupId = config.getThresholdGroupSelectionButton().getDefaultThresholdGroupId();
        if(defaultThresholdGroupId==null)
            return ThresholdGroup.NONE;
        ThresholdGroup defaultThresholdGroup = regionConfig.getThresholdGroups().get(defaultThresholdGroupId);
        if (defaultThresholdGroup == null)
        {
            log.error("Config.Error: ThresholdGroup id '" + defaultThresholdGroupId+"', configured with element defaultThresholdGroupId, does not exist");
            return ThresholdGroup.NONE;
        }
        return defaultThresholdGroup;
    }

    /**
     * Unknown qualifier ids are logged and skipped, unless the region allows undefined references,
     * in which case a temporary qualifier is built. index counts the filled slots, and only the
     * first index entries form the set. For example, ids a, x, b with x unknown and disallowed
     * give [a, b, null] and index 2, so the set is built from a and b.
     */
    private static QualifierSet getQualifierSet(final ParameterDisplayOptionsComplexType item, final RegionQualifiers qualifiers, ConfigFile configFile)
    {
        if (item.getQualifierIdCount() == 0)//unqualified
            return QualifierSet.NONE;
        Qualifier[] itemQualifiers = new Qualifier[item.getQualifierIdCount()];
        int index = 0;//index in  displayOption quelifiers
        int qualifierIdCount = item.getQualifierIdCount();
        for (int iqualifierId = 0; iqualifierId < qualifierIdCount; iqualifierId++)
        {
            String qid = item.getQualifierId(iqualifierId);
            Qualifier qualifier = qualifiers.get(qid);
            if (qualifier == null)
            {
                if (!qualifiers.isReferencingUndefinedAllowed())
                    log.error("Config.Error: Unknown qualifier id " + qid + "\n" + configFile);
                else
                    itemQualifiers[index++] = qualifiers.createTemporaryQualifierBuilder().setId(qid).build();
            }
            else
                itemQualifiers[index++] = qualifier;
        }
        return qualifiers.getQualifierSet(itemQualifiers, 0, index);
    }

    /**
     * Maps the castor calendar unit to the matching TimeUnit from YEAR down to SECOND. Any other
     * value, null included, throws IllegalArgumentException.
     */
    private static TimeUnit getUnit(final CalendarTimeUnitEnumStringType dateTickUnit)
    {
        if (dateTickUnit == CalendarTimeUnitEnumStringType.YEAR)
            return TimeUnit.YEAR;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.MONTH)
            return TimeUnit.MONTH;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.WEEK)
            return TimeUnit.WEEK;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.DAY)
            return TimeUnit.DAY;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.HOUR)
            return TimeUnit.HOUR;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.MINUTE)
            return TimeUnit.MINUTE;
        else if (dateTickUnit == CalendarTimeUnitEnumStringType.SECOND)
            return TimeUnit.SECOND;
        else
            throw new IllegalArgumentException("Unknown unit "+dateTickUnit);
    }

    /**
     * Returns null for ids that are not configured or whose class breaks failed to load.
     */
    public ClassBreaks getClassBreaks(String classBreaksId)
    {
        return classBreaks.get(classBreaksId);
    }


    public TableBackgroundColors getTableBackgroundColors()
    {
        return tableBackgroundColors;
    }


    private static PlacementEnumStringType createLegendPlacement(final TimeSeriesDisplayConfigComplexType config)
    {
        LegendDisplayOptionsComplexType legend = config.getLegend();
        if (legend != null)
            return legend.getPlacement();
        return null;
    }

    /**
     * Keeps functions of the requested type in list order and converts their percent value to a
     * fraction. For example, 95 becomes 0.95f. The local variable name is used for both exceedence
     * and non-exceedence lists.
     */
    private static List<Float> getMatchingPercentiles(final List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions, final DescriptiveStatisticalFunction.FunctionType percentileFunctionType)
    {
        List<Float> matchingNonExceedencePercentiles;
        matchingNonExceedencePercentiles = new ArrayList<Float>();
        for (ConfiguredDescriptiveStatisticalFunction config : descriptiveFunctions)
        {
            if (config.getFunction().getFunctionType() == percentileFunctionType)
            {
                matchingNonExceedencePercentiles.add((float) (config.getFunction().getValue().doubleValue() / 100.0));
            }
        }
        return matchingNonExceedencePercentiles;
    }

    public Collection<TimeSeriesDisplayConfiguredStatisticalFunction> getStatisticalFunctions()
    {
        return statisticalFunctions;
    }

    public List<Function> getSampleFunctions()
    {
        return sampleFunctions;
    }


    public List<ConfiguredDescriptiveStatisticalFunction> getDescriptiveFunctions()
    {
        return descriptiveFunctions;
    }


    public Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> getQuickViewStatisticalFunctions()
    {
        return quickViewStatisticalFunctions;
    }


    public TimeSeriesDisplayButtonSettings getButtonSettings()
    {
        return buttonSettings;
    }


    /**
     * Returns the string form of the configured chainage unit, or null when the general section or
     * the unit is absent.
     */
    public String getChainageUnit()
    {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.getChainageUnit() != null)
            return generalDisplayOptionComplexType.getChainageUnit().toString();
        return null;
    }


    /**
     * Defaults to visible. Only a configured option with visible false hides a threshold. Ids left
     * out of thresholdIds, and instances without a threshold section, always count as visible.
     */
    public boolean isThresholdVisible(String thresholdId)
    {
        Integer thresholdIds = this.thresholdIds.get(thresholdId);
        ThresholdDisplayOptionsComplexType toption = null;
        if (thresholdDisplayConfigComplexType != null && thresholdIds != null) {
            toption = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresholdIds);
        }
        if (toption == null)
            return true;
        else
            return toption.getVisible();
    }

    /**
     * The castor colour is converted and then passed through the THRESHOLDS remapping factory. Any
     * exception during either step returns null. Null is also returned when there is no option or
     * no colour.
     */
    public Color getThresholdColor(String thresholdId)
    {
        ThresholdDisplayOptionsComplexType toption = getThresholdDisplayOptionsComplexType(thresholdId);

        Color color = null;
        if (toption != null && toption.getColor() != null)
        {
            try
            {
                color = DataStoreCastorUtils.createColorFromCastor(toption.getColor());
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).getColor(color);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return color;
    }

    /**
     * Uses the threshold colour with an alpha channel. Without a configured opaqueness percentage
     * the alpha is 51, otherwise percentage / 100 * 255 truncated. For example, 50 gives 127
     * (127.5 truncated). A null threshold colour yields null before any alpha is applied.
     */
    public Color getThresholdBackgroundColor(String thresholdId)
    {
        Color color = getThresholdColor(thresholdId);
        if (color == null)
            return null;

        ThresholdDisplayOptionsComplexType toption = getThresholdDisplayOptionsComplexType(thresholdId);
        if (toption == null)
            return color;
        final int backgroundAlpha;
        if (toption.hasBackgroundOpaquenessPercentage() == false)
            backgroundAlpha = 51; // 20%
        else
            backgroundAlpha = (int) (toption.getBackgroundOpaquenessPercentage() / 100.0 * 255.0);

        return ColorUtils.createAlphaColor(color, backgroundAlpha);
    }

    /**
     * Shared by the colour getters. Both the position and the section must exist, otherwise null.
     */
    private ThresholdDisplayOptionsComplexType getThresholdDisplayOptionsComplexType(final String thresholdId)
    {
        Integer thresholdIdsIndex = this.thresholdIds.get(thresholdId);
        if (thresholdDisplayConfigComplexType != null && thresholdIdsIndex != null)
        {
            return thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresholdIdsIndex);
        }
        return null;
    }


    /**
     * Returns the string form of the configured label alignment, or null when none is configured.
     */
    public String getThresholdLabelAlignment(String thresholdId)
    {
        Integer thresholdIds = this.thresholdIds.get(thresholdId);
        ThresholdDisplayOptionsComplexType toption = null;
        if (thresholdDisplayConfigComplexType != null && thresholdIds != null)
            toption = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresholdIds);
        if ((toption != null) && (toption.getLabelAlignment() != null))
            return toption.getLabelAlignment().toString();
        return null;
    }


    /**
     * False unless the option explicitly sets labelIncludesValue.
     */
    public boolean getThresholdLabelIncludesValue(String thresholdId)
    {
        Integer thresholdIds = this.thresholdIds.get(thresholdId);
        ThresholdDisplayOptionsComplexType toption = null;
        if (thresholdDisplayConfigComplexType != null && thresholdIds != null)
            toption = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresholdIds);
        if ((toption != null) && (toption.hasLabelIncludesValue() == true))
            return toption.getLabelIncludesValue();
        return false;
    }


    /**
     * Float.MIN_VALUE, the smallest positive float, is the "no increment" result. It is returned
     * when no default edit mode is set, for edit types other than the two handled, or when no
     * entry matches the parameter id. The first entry whose parameter id equals the argument wins.
     */
    public float getIncrementYValueForGraphicalEdit(GraphicalUserEditType editType,String parameterId)
    {

        if (graphicalEditEnumStringType == null)
        {
            return Float.MIN_VALUE;
        }
        else if (editType == GraphicalUserEditType.ADJUST_SHAPE_BY_DRAGGING)
        {
            if (graphicalEditingConfigComplexType != null && graphicalEditingConfigComplexType.getAdjustShapeByDragging() != null)
            {
                for (int i = 0, n = graphicalEditingConfigComplexType.getAdjustShapeByDragging().getIncrementYValueCount(); i < n; i++) {
                    IncrementYValueComplexType incrementYValueComplexType = graphicalEditingConfigComplexType.getAdjustShapeByDragging().getIncrementYValue(i);
                    if (incrementYValueComplexType.getParameterId().equals(parameterId))
                    //Get the Y increment for the given parameter
                        return incrementYValueComplexType.getIncrement();
                }
            }
        }
        else if ((editType == GraphicalUserEditType.MOVE_TIMESERIES_VERTICALLY) && (graphicalEditingConfigComplexType != null) && (graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries() != null))
        {
            final int count = graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries().getIncrementYValueCount();
            for (int i = 0; i < count; i++) {
                IncrementYValueComplexType incrementYValueComplexType = graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries().getIncrementYValue(i);
                if (incrementYValueComplexType.getParameterId().equals(parameterId))
                    return incrementYValueComplexType.getIncrement();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * False without a graphical editing config. Otherwise it returns the configured flag.
     */
    public boolean isInterpolateBetweenTwoClickedValues()
    {
        if(graphicalEditingConfigComplexType == null)
            return false;
        return graphicalEditingConfigComplexType.getInterpolateBetweenTwoClickedValues();
    }


    /**
     * Returns the string form of the threshold's line style, or null when none is configured.
     */
    public String getThresholdLineStyle(String thresholdId)
    {
        Integer thresholdIds = this.thresholdIds.get(thresholdId);
        ThresholdDisplayOptionsComplexType toption = null;
        if (thresholdDisplayConfigComplexType != null && thresholdIds != null)
            toption = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresholdIds);
        if ((toption != null) && (toption.getLineStyle() != null))
            return toption.getLineStyle().toString();
        return null;
    }


    /**
     * Marker colours also go through the THRESHOLDS remapping factory. A conversion failure
     * returns null, and so does a marker without a configured colour.
     */
    public Color getColor(String markerId)
    {
        Color color = null;
        Integer markerIdsIndex = markerIds.get(markerId);
        TimeMarkerDisplayOptionsComplexType markerOption = null;
        if (markerIdsIndex != null && timeMarkersConfig != null)
            markerOption = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIdsIndex);
        if (markerOption != null && markerOption.getColor() != null)
        {
            try
            {
                color = DataStoreCastorUtils.createColorFromCastor(markerOption.getColor());
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).getColor(color);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return color;
    }


    /**
     * Unlike the other colour getters, this colour is not remapped. A conversion exception is
     * swallowed and leaves the result null.
     */
    public Color getTableHeaderBackgroundColor(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        Color color = null;
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.getTableHeaderBackgroundColor() != null)
        {
            try
            {
                color = DataStoreCastorUtils.createColorFromCastor(displayOptionsSequence.getTableHeaderBackgroundColor());
            }
            catch (Exception e)
            {
                // Do nothing.
            }
        }
        return color;
    }

    // get the color for the first show in the display of a timeseries for the given parameter
    public Color getColor(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        Color color = null;
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.getPreferredColor() != null)
        {
            try
            {
                color = DataStoreCastorUtils.createColorFromCastor(displayOptionsSequence.getPreferredColor());
                color = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return color;
    }

    /**
     * True when the resolved options contain the nested choice sequence that carries the marker
     * rotation and icon settings.
     */
    public boolean hasMarkerRotationParameter(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
            return false;
        DisplayOptionsSequenceChoice displayOptionsSequenceChoice = displayOptionsSequence.getDisplayOptionsSequenceChoice();
        if (displayOptionsSequenceChoice == null)
            return false;
        return displayOptionsSequenceChoice.getDisplayOptionsSequenceChoiceSequence() != null;
    }

    /**
     * Walks the same nested choice path as hasMarkerRotationParameter. Null means some level of
     * the path is missing.
     */
    public String getMarkerRotationParameterId(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
            return null;
        DisplayOptionsSequenceChoice displayOptionsSequenceChoice = displayOptionsSequence.getDisplayOptionsSequenceChoice();
        if (displayOptionsSequenceChoice == null)
            return null;
        DisplayOptionsSequenceChoiceSequence displayOptionsSequenceChoiceSequence = displayOptionsSequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (displayOptionsSequenceChoiceSequence == null)
            return null;
        return displayOptionsSequenceChoiceSequence.getMarkerRotationParameterId();
    }

    /**
     * Returns the configured marker icon name, or null when any level of the nested choice path is
     * missing.
     */
    public String getMarkerIconName(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
            return null;
        DisplayOptionsSequenceChoice displayOptionsSequenceChoice = displayOptionsSequence.getDisplayOptionsSequenceChoice();
        if (displayOptionsSequenceChoice == null)
            return null;
        DisplayOptionsSequenceChoiceSequence displayOptionsSequenceChoiceSequence = displayOptionsSequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (displayOptionsSequenceChoiceSequence == null)
            return null;
        return displayOptionsSequenceChoiceSequence.getMarkerIcon();
    }

    /**
     * Returns 0 when any level is missing. The offset is stored as text and parsed with 0 as the
     * default. A parse error is logged with the parameter id and also gives 0.
     */
    public int getMarkerRotationOffset(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
            return 0;
        DisplayOptionsSequenceChoice displayOptionsSequenceChoice = displayOptionsSequence.getDisplayOptionsSequenceChoice();
        if (displayOptionsSequenceChoice == null)
            return 0;
        DisplayOptionsSequenceChoiceSequence displayOptionsSequenceChoiceSequence = displayOptionsSequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (displayOptionsSequenceChoiceSequence == null)
            return 0;
        try
        {
            return CastorUtils.parseInt(displayOptionsSequenceChoiceSequence.getMarkerRotationOffset(), 0, "markerRotationOffset");
        }
        catch (ValidationException e)
        {
            log.error("Unable to retrieve markerRotationOffset in TimeSeriesDisplayConfig for parameter "+parameter.getId()+", "+e);
            return 0;
        }
    }

    public boolean isInitialTableTimeOrderInverted() {
        return initialTableTimeOrderInverted;
    }

    /**
     * A null qualifier set is treated as QualifierSet.NONE, and the MAIN or a null member means no
     * ensemble keys. For qualifiers Q and member m of ensemble E, keys are tried in the order
     * (Q,E,m), (Q,E,-), (Q,-,m), (Q,-,-), (NONE,E,m), (NONE,E,-), (NONE,-,m), (NONE,-,-), and
     * finally defaults. The first hit wins.
     */
    private DisplayOptionsSequence lookupDisplayOptions(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        if (qualifierSet == null)
            qualifierSet = QualifierSet.NONE;
        String ensembleId = null;
        String ensembleMemberId = null;
        if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
        {
            ensembleId = ensembleMember.getEnsembleId();
            ensembleMemberId = ensembleMember.getId();
        }
        if (qualifierSet != QualifierSet.NONE && ensembleId != null && ensembleMemberId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, ensembleId, ensembleMemberId);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (qualifierSet != QualifierSet.NONE && ensembleId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, ensembleId, null);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (qualifierSet != QualifierSet.NONE && ensembleMemberId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, null, ensembleMemberId);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (qualifierSet != QualifierSet.NONE)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, null, null);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (ensembleId != null && ensembleMemberId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, ensembleId, ensembleMemberId);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (ensembleId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, ensembleId, null);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        if (ensembleMemberId != null)
        {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, null, ensembleMemberId);
            if (displayOptionsSequence != null)
                return displayOptionsSequence;
        }
        DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, null, null);
        if (displayOptionsSequence != null)
            return displayOptionsSequence;
        return defaults;
    }

    /**
     * For a non-equidistant series the "-non_equi" key is tried first, falling back to the "-equi"
     * key. An equidistant series only ever uses "-equi" entries.
     */
    private DisplayOptionsSequence findDisplayOptions(Parameter parameter, boolean equidistant, QualifierSet qualifierSet, String ensembleId, String ensembleMemberId)
    {
        String parameterId = parameter.getId();
        String nonequi = parameterId + TIMESTEP_IRREGULAR;
        String equi = parameterId + TIMESTEP_REGULAR;
        DisplayOptionsSequence options = null;
        if (!equidistant)
        {
            ParameterDisplayOptionsCompositeKey key = new ParameterDisplayOptionsCompositeKey(nonequi, qualifierSet, ensembleId, ensembleMemberId);
            options = this.parameterDisplayOptionsMap.get(key);
        }
        if (options == null)//fall back to the equidistant definition
        {
            ParameterDisplayOptionsCompositeKey key = new ParameterDisplayOptionsCompositeKey(equi, qualifierSet, ensembleId, ensembleMemberId);
            options = this.parameterDisplayOptionsMap.get(key);
        }

        return options;
    }


    /**
     * Returns the permission name from the general section, or null when that section is absent.
     */
    public String getCommentEditorPermission()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getCommentEditorPermission();
        return null;
    }


    /**
     * Returns the configured label of the marker, or null when the marker is not configured or the
     * section is absent.
     */
    public String getLabel(String markerId)
    {
        Integer markerIds = this.markerIds.get(markerId);
        TimeMarkerDisplayOptionsComplexType mstuff = null;
        if (markerIds != null && timeMarkersConfig != null)
            mstuff = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIds);
        if (mstuff != null)
            return mstuff.getLabel();
        return null;
    }


    public String getLabelEditorPermission()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getLabelEditorPermission();
        return null;
    }


    /**
     * The step flag is only read when the resolved options also define a line style. Otherwise the
     * result is false.
     */
    public boolean isStep(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.getLineStyle() != null)
            return displayOptionsSequence.getStep();
        return false;
    }

    /**
     *
     * @param parameter parameter for which to lookup if timeseries should be shown in legend
     * @param qualifierSet qualifierSet for which to lookup if timeseries should be shown in legend
     * @param equidistant timeStep for which to lookup if timeseries should be shown in legend
     * @param ensembleMember ensembleMember for which to lookup if timeseries should be shown in legend
     * @return true if timeSeries should be shown is legend otherwise false
     */
    public boolean isLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        // The MAIN member never gets its own legend item. An explicit legendItemPerEnsembleMember
        // flag on the resolved options wins.
        if (ensembleMember == EnsembleMember.MAIN)
            return false;
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.hasLegendItemPerEnsembleMember())
            return displayOptionsSequence.getLegendItemPerEnsembleMember();

        // if a display options exist with a specific ensembleMember then this means legendItemPerEnsembleMember="true" for that specific member
        return findDisplayOptions(parameter, equidistant, qualifierSet, ensembleMember.getEnsembleId(), ensembleMember.getId()) != null;
    }


    /**
     *
     * @param parameter parameter for which to lookup if timeseries should be shown in legend
     * @param qualifierSet qualifierSet for which to lookup if timeseries should be shown in legend
     * @param equidistant timeStep for which to lookup if timeseries should be shown in legend
     * @param ensembleMember ensembleMember for which to lookup if timeseries should be shown in legend
     * @return true if specific color are specified for ensemble member and timeseries should NOT be shown in legend
     */
    public boolean isSpecificColorAndNoLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        // True only when the resolved options explicitly set legendItemPerEnsembleMember false and
        // an entry keyed on this exact member also exists.
        if (ensembleMember == EnsembleMember.MAIN)
            return false;
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.hasLegendItemPerEnsembleMember() && !displayOptionsSequence.getLegendItemPerEnsembleMember())
        {
            DisplayOptionsSequence specificDisplayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, ensembleMember.getEnsembleId(), ensembleMember.getId());
            return specificDisplayOptionsSequence != null; // a display option exists for specific ensembleMember
        }
        return false;
    }


    /**
     * Returns the string form of the marker's configured line style, or null when there is none.
     */
    public String getLineStyle(String markerId)
    {
        Integer markerIdsIndex = markerIds.get(markerId);
        TimeMarkerDisplayOptionsComplexType timeMarkerDisplayOptionsComplexType = null;
        if (markerIdsIndex != null && timeMarkersConfig != null)
            timeMarkerDisplayOptionsComplexType = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIdsIndex);
        if (timeMarkerDisplayOptionsComplexType != null && timeMarkerDisplayOptionsComplexType.getLineStyle() != null)
        {
            return timeMarkerDisplayOptionsComplexType.getLineStyle().toString();
        }
        return null;
    }


    /**
     * Always returns 1, regardless of the config.
     */
    public static double getLineWidth()
    {
        return 1d;
    }

    /**
     * Falls back to DEFAULTLINESTYLE, not null, when no line style is resolved.
     */
    public String getLineStyle(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.getLineStyle() != null)
        {
            return displayOptionsSequence.getLineStyle().toString();
        }
        return DEFAULTLINESTYLE;
    }


    /**
     * Falls back to DEFAULT_LINE_WIDTH when the resolved options have no lineWidth.
     */
    public double getLineWidth(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.hasLineWidth())
        {
            return displayOptionsSequence.getLineWidth();
        }
        return DEFAULT_LINE_WIDTH;
    }


    /**
     * Returns null unless a marker style or marker text is configured. Size starts at
     * DEFAULTMARKERSIZE and is replaced by a configured markerSize, which counts only when a
     * marker is returned.
     */
    public ParameterDisplayMarker getParameterDisplayMarker(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        MarkerStyleEnumStringType markerStyleEnumStringType = null;
        String text = null;
        int size = DEFAULTMARKERSIZE;
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null)
        {
            if (displayOptionsSequence.hasMarkerSize())
            {
                size = displayOptionsSequence.getMarkerSize();
            }
            DisplayOptionsSequenceChoice sequenceChoice = displayOptionsSequence.getDisplayOptionsSequenceChoice();
            if (sequenceChoice != null)
            {
                if (sequenceChoice.getMarkerStyle() != null)
                {
                    markerStyleEnumStringType = sequenceChoice.getMarkerStyle();
                }
                if (sequenceChoice.getMarkerText() != null)
                {
                    text = sequenceChoice.getMarkerText();
                }
            }
        }
        if (markerStyleEnumStringType != null  || text != null )
        {
            return new ParameterDisplayMarker(markerStyleEnumStringType, text, size);
        }

        return null;
    }


    /**
     * NaN means no configured maximum, whether no options were resolved or they lack a max.
     */
    public double getMax(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
        {
            return Double.NaN;
        }
        if (!displayOptionsSequence.hasMax())
        {
            return Double.NaN;
        }
        return displayOptionsSequence.getMax();
    }


    /**
     * Returns Integer.MAX_VALUE when the general section or its maximumInterpolationGap is absent.
     */
    public int getMaximumInterpolationGap()
    {
        if (generalDisplayOptionComplexType == null)
        {
            return Integer.MAX_VALUE;
        }
        if (!generalDisplayOptionComplexType.hasMaximumInterpolationGap())
        {
            return Integer.MAX_VALUE;
        }
        return generalDisplayOptionComplexType.getMaximumInterpolationGap();
    }


    public double getMin(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence == null)
        {
            return Double.NaN;
        }
        if (!displayOptionsSequence.hasMin())
        {
            return Double.NaN;
        }
        return displayOptionsSequence.getMin();
    }


    /**
     * Needs both the index map and the stored mappings. Null is returned when the id is unknown.
     */
    public String getModuleInstanceDescription(String moduleInstanceId)
    {
        Integer i = this.moduleInstanceIds.get(moduleInstanceId);
        ModuleInstanceIdMappingComplexType stuff = null;
        if (i != null && moduleInstanceIdMappings != null)
        {
            stuff = moduleInstanceIdMappings.getModuleInstanceIdMapping(i);
        }
        if (stuff != null)
        {
            return stuff.getDescription();
        }
        return null;
    }

    /**
     * Takes the smaller of the configured precision and the parameter's display fraction digit
     * count, each Integer.MAX_VALUE when unset, and returns 3 when both are unset. For example,
     * precision 4 with 2 fraction digits gives 2. Precision 4 alone gives 4, and neither gives 3.
     */
    public int getPrecision(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        int precision = displayOptionsSequence != null && displayOptionsSequence.hasPrecision()? displayOptionsSequence.getPrecision(): Integer.MAX_VALUE;
        // precision overruled by parameter specified fractionDigitCount
        precision = Math.min(precision, parameter.getDisplayFractionDigitCount(Integer.MAX_VALUE));
        if (precision == Integer.MAX_VALUE)
        {
            return 3; // default precision
        }
        return precision;
    }

    /**
     * NaN when no options were resolved or they have no scaleUnit.
     */
    public double getScaleUnit(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        return displayOptionsSequence != null && displayOptionsSequence.hasScaleUnit()? displayOptionsSequence.getScaleUnit(): Double.NaN;
    }


    /**
     * Returns the maximum timespan for which a single time series startTime-endTime should be shown.
     * This can be a maximum of Long.MAX_VALUE
     */
    public long getMaxTimeSpanMillis(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember)
    {
        // An invalid span is logged together with the config file and treated like an unconfigured
        // one.
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (displayOptionsSequence != null)
        {
            TimeSpanComplexType timeSpanComplexType = displayOptionsSequence.getMaxTimeSpan();
            if (timeSpanComplexType != null)
            {
                try
                {
                    return CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
                }
                catch (ValidationException e)
                {
                    log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
                    return Long.MAX_VALUE;
                }
            }
        }
        return Long.MAX_VALUE;
    }


    /**
     * Returns the permission name from the general section, or null when that section is absent.
     */
    public String getValueEditorPermission()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getValueEditorPermission();
        return null;
    }


    /**
     * The hard-coded 11 applies only when the whole general section is missing. Otherwise the
     * castor value is returned as it is.
     */
    public int getLegendFontSize()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getLegendFontSize();
        return 11;
    }


    /**
     * The hard-coded 9 applies only when the general section is missing.
     */
    public int getThresholdLabelFontSize()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getThresholdLabelFontSize();
        return 9;
    }


    /**
     * Defaults to true when the general section is missing.
     */
    public boolean getUnreliablesVisibleInChart()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getUnreliablesVisibleInChart();
        return true;
    }


    /**
     * The hard-coded 9 applies only when the general section is missing.
     */
    public int getTickLabelFontSize()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getTickLabelFontSize();
        return 9;
    }


    public boolean isHideAdditionalColumnsDescriptiveStatisticalFunctions()
    {
        return hideAdditionalColumnsDescriptiveStatisticalFunctions;
    }

    /**
     * The hard-coded 10 applies only when the general section is missing.
     */
    public int getAxisTitleFontSize()
    {
        if (generalDisplayOptionComplexType != null)
            return generalDisplayOptionComplexType.getAxisTitleFontSize();
        return 10;
    }


    /**
     * The legend is hidden only when the configured placement has type code 3. A missing placement
     * leaves it visible.
     */
    public boolean isLegendVisible()
    {
        boolean legendVisible = true;
        if (legendPlacement != null)
        {
            if (legendPlacement.getType() == 3)
                legendVisible = false;
        }
        return legendVisible;
    }


    public boolean isShowAllQualifiers()
    {
        return this.showAllQualifiers;
    }


    public boolean isHideFooter()
    {
        return this.hideFooter;
    }


    public boolean isShowValueInLegend()
    {
        return this.showValueInLegend;
    }

    /**
     * Placement type code 1 maps to VERTICAL_IN and 2 to HORIZONTAL. A null placement or any other
     * code, 3 included, maps to VERTICAL.
     */
    public LegendTitlePlus.LegendLocation getLegendLocation()
    {
        if (legendPlacement == null)
            return LegendTitlePlus.LegendLocation.VERTICAL;
        if (legendPlacement.getType() == 1)
            return LegendTitlePlus.LegendLocation.VERTICAL_IN;
        else if (legendPlacement.getType() == 2)
            return LegendTitlePlus.LegendLocation.HORIZONTAL;
        else
            return LegendTitlePlus.LegendLocation.VERTICAL;
    }


    public RelativePeriod getScrollerDefaultViewPeriod()
    {
        return scrollerDefaultViewPeriod;
    }


    public RelativePeriod getViewPeriod()
    {
        return defaultViewPeriod;
    }


    public RelativePeriod getTimeOfValidityDefaultViewPeriod()
    {
        return timeOfValidityDefaultViewPeriod;
    }

    public RelativePeriod getTimeOfValiditySearchPeriod()
    {
        return timeOfValiditySearchPeriod;
    }


    /**
     * Reuses the marker colour lookup with the TIME_OF_VALIDITY id, so it is null unless that
     * marker has a colour configured.
     */
    public Color getTimeOfValidityColor()
    {
        return getColor(TIME_OF_VALIDITY);
    }


    /**
     * False unless the general section explicitly sets the flag.
     */
    public boolean isAutoScaleForAllThresholds()
    {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasAutoScaleForAllThresholds())
            return generalDisplayOptionComplexType.getAutoScaleForAllThresholds();
        return false;
    }


    /**
     * False unless the general section explicitly sets the flag.
     */
    public boolean isOnlyShowThresholdsSharedByAllSeries()
    {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasOnlyShowThresholdsSharedByAllSeries())
            return generalDisplayOptionComplexType.getOnlyShowThresholdsSharedByAllSeries();
        return false;
    }


    /**
     * False unless the resolved options explicitly set inverted.
     */
    public boolean isInverted(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember)
    {
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.hasInverted())
            return displayOptionsSequence.getInverted();
        return false;
    }


    /**
     * The inverse of the configured convertDatum flag, and true when it is not set. For example,
     * convertDatum true gives false.
     */
    public boolean isLocalDatum()
    {
        boolean localDatum = true;
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasConvertDatum())
            localDatum = !generalDisplayOptionComplexType.getConvertDatum();
        return localDatum;
    }


    /**
     * Converts the configured percentage to a fraction. For example, 20 gives 0.2. It returns 0.0
     * without a general section.
     */
    public double getBarMargin()
    {
        if (generalDisplayOptionComplexType != null)
        {
            return generalDisplayOptionComplexType.getBarMarginPercentage() / 100.0;
        }
        return 0.0; // default
    }


    /**
     * Returns 30.0 when the general section is missing.
     */
    public double getToolTipMargin()
    {
        if (generalDisplayOptionComplexType != null)
        {
            return generalDisplayOptionComplexType.getToolTipMargin();
        }
        return 30.0;
    }


    /**
     * Null when the general section is missing. Otherwise it returns the castor header line array.
     */
    public String[] getHeaderLines()
    {
        return generalDisplayOptionComplexType != null ? generalDisplayOptionComplexType.getHeaderLine() : null;
    }

    /**
     * Integer.MIN_VALUE means no tick mark position is configured for the unit.
     */
    public int getDateTickMarkPosition(TimeUnit unit)
    {
        if (dateTickMarkPositions == null)
            return Integer.MIN_VALUE;
        Integer integer = dateTickMarkPositions.get(unit);
        if (integer == null)
            return Integer.MIN_VALUE;
        return integer;
    }

    /**
     * Returns the correction time location attribute of adjustShapeByDragging, or null when either
     * level is missing.
     */
    public String getAstronomicalNumberCorrectionTimeAttribute()
    {
        if (graphicalEditingConfigComplexType != null)
        {
            AdjustShapeByDraggingComplexType adjustShapeByDraggingComplexType = graphicalEditingConfigComplexType.getAdjustShapeByDragging();
            if (adjustShapeByDraggingComplexType != null)
                 return adjustShapeByDraggingComplexType.getCorrectionTimeLocationAttribute();
           }
        return null;
    }

    /**
     * True only when the drag-adjust section exists and enables showAstronomicalNumber.
     */
    public boolean showAstronomicalNumberForHighAndLowWater()
    {
        return (graphicalEditingConfigComplexType != null) &&
            graphicalEditingConfigComplexType.getAdjustShapeByDragging() != null &&
            graphicalEditingConfigComplexType.getAdjustShapeByDragging().getShowAstronomicalNumber();
    }


    public GraphicalEditEnumStringType getGraphicalEditEnumStringType()
    {
        return graphicalEditEnumStringType;
    }

    public boolean isShowDisplayGroupsHideAllToolWindows()
    {
        return showDisplayGroupsHideAllToolWindowsEnabled;
    }

    /**
     * False when the element is absent. Otherwise it returns the element's enabled flag.
     */
    private static boolean createShowDisplayGroupsHideAllToolWindowsEnabled(TimeSeriesDisplayConfigComplexType config)
    {
        if (config.getShowDisplayGroupsHideAllToolWindows() == null)
            return false;
        return config.getShowDisplayGroupsHideAllToolWindows().getEnabled();

    }

    public List<CombinedTimeSeriesStatisticalFunction> getCombinedTimeSeriesStatisticalFunctions()
    {
        return combinedTimeSeriesStatisticalFunctions;
    }

    /**
     * An empty list when no resampling is configured, including for NONE.
     */
    public List<TimeStep> getResamplingTimeSteps()
    {
        return resamplingTimeSteps;
    }
}
