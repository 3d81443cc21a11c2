/*
 * Turns the parsed time series display configuration into one immutable lookup object for chart
 * and table rendering, bound to the region and icon configuration it was built from. A static
 * getInstance builds it through the private constructor, which runs a chain of static create
 * helpers, resolving ids against RegionConfig and logging and skipping bad entries. Per series
 * styling goes through lookupDisplayOptions, which tries progressively less specific parameter,
 * qualifier and ensemble keys before falling back to the configured defaults. Threshold and time
 * marker getters turn an id into an index into the raw castor lists. NONE is the fallback whenever
 * no configuration exists or it cannot be parsed.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AdjustShapeByDraggingComplexType;
import nl.ixvodex.fews.castor.ButtonSettingsComplexType;
import nl.ixvodex.fews.castor.ClassBreaksConfigComplexType;
import nl.ixvodex.fews.castor.ColorsConfigComplexType;
import nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.DateTickMarkPositionComplexType;
import nl.ixvodex.fews.castor.DisplayOptionsSequence;
import nl.ixvodex.fews.castor.DisplayOptionsSequenceChoice;
import nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence;
import nl.ixvodex.fews.castor.ExternalImagesComplexType;
import nl.ixvodex.fews.castor.ExternalImagesSourceComplexType;
import nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType;
import nl.ixvodex.fews.castor.GraphicalEditingConfigComplexType;
import nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType;
import nl.ixvodex.fews.castor.IncrementYValueComplexType;
import nl.ixvodex.fews.castor.InfoAttributeComplexType;
import nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdPatternMappingComplexType;
import nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType;
import nl.ixvodex.fews.castor.ResamplingComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.ThresholdGroupSelectionButtonComplexType;
import nl.ixvodex.fews.castor.TickUnitsConfigComplexType;
import nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadOnlyPeriod;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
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
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * The fields are final and only read after construction, but the static cache field last is
 * reassigned by getInstance.
 */
@Immutable
public final class TimeSeriesDisplayOptions implements None {
    private static final Logger log = LogManager.getLogger();
    /**
     * Default marker size, used by getParameterDisplayMarker when the matching display options
     * give no markerSize.
     */
    public static final int DEFAULTMARKERSIZE = 6;
    public static final int DEFAULT_LINE_WIDTH = 1;
    /**
     * Returned by getLineStyle(Parameter, ...) when no matched display options carry a line style.
     */
    public static final String DEFAULTLINESTYLE = "solid";

    /**
     * These two suffixes equal the literals appended to parameter ids when
     * parameterDisplayOptionsMap keys are built and looked up, so a parameter has separate entries
     * for regular and irregular time steps.
     */
    public static final String TIMESTEP_REGULAR = "-equi";
    public static final String TIMESTEP_IRREGULAR = "-non_equi";
    /**
     * Time marker names compared against the marker keys in markerIds; for example
     * getTimeOfValidityColor looks up TIME_OF_VALIDITY and isLongitudinalProfileMarkersConfigured
     * checks nine of the level names.
     */
    public static final String TIME_DISPLAY = "displayTime";
    public static final String TIME_SYSTEM = "systemTime";
    public static final String TIME_ZERO = "timeZero";
    public static final String FORECAST_START_TIME = "forecastStartTime";
    public static final String TIME_START = "startTime";
    public static final String TIME_END = "endTime";
    public static final String THRESHOLDS = "threshold";
    public static final String MODIFIER_START_TIME = "modifierStartTime";
    public static final String MODIFIER_END_TIME = "modifierEndTime";
    public static final String NEW_MODIFIER_START_TIME = "newModifierStartTime";
    public static final String NEW_MODIFIER_END_TIME = "newModifierEndTime";
    public static final String FORECAST_CONFIDENCE_1 = "forecastConfidence1";
    public static final String FORECAST_CONFIDENCE_2 = "forecastConfidence2";
    public static final String FORECAST_CONFIDENCE_3 = "forecastConfidence3";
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
     * Shared empty instance from the no-argument constructor; getInstance returns it on a missing
     * or unparsable configuration and isNone checks for it by identity.
     */
    public static final TimeSeriesDisplayOptions NONE = new TimeSeriesDisplayOptions();

    /**
     * Location set named by globalDatumLocationSetId, or Location.NONE when the id is absent or
     * unknown.
     */
    private final Locations globalDatumLocations;
    private final List<CombinedTimeSeriesStatisticalFunction> combinedTimeSeriesStatisticalFunctions;

    private final GeneralDisplayOptionComplexType generalDisplayOptionComplexType;
    private final ThresholdDisplayConfigComplexType thresholdDisplayConfigComplexType;
    private final TimeMarkersDisplayConfigComplexType timeMarkersConfig;
    private final GraphicalEditEnumStringType graphicalEditEnumStringType;
    private final boolean thresholdGroupSelectionButtonVisible;
    private final ThresholdGroupList defaultThresholdGroupList;
    private final TimeSeriesDisplayButtonSettings buttonSettings;

    /**
     * Keyed by function label in configuration order; a duplicate label keeps the first function.
     */
    private final Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> quickViewStatisticalFunctions;
    private final Collection<TimeSeriesDisplayConfiguredStatisticalFunction> statisticalFunctions;
    private final List<Function> sampleFunctions;
    private final PreSelectTimeStepsFunctionFactory preSelectTimeStepsFunctionFactory;
    /**
     * Each element pairs a set of time series filters with a tool tip template, in configuration
     * order; getLegendToolTip scans it from the end, so later entries win.
     */
    private final Box<TimeSeriesFilters, String>[] legendToolTips;
    private final List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions;
    /**
     * Keys combine the parameter id with a time step suffix, the qualifier set and optional
     * ensemble and member ids; values are the raw display option sequences.
     */
    private final Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> parameterDisplayOptionsMap;
    private final GraphicalEditingConfigComplexType graphicalEditingConfigComplexType;
    /**
     * Display options from the defaults element, returned by lookupDisplayOptions when no
     * parameter-specific key matches; may be null.
     */
    private final DisplayOptionsSequence defaults;
    /**
     * Marker name to its index in timeMarkersConfig, so the marker getters can fetch the castor
     * element without searching the list.
     */
    private final Map<String, Integer> markerIds;
    /**
     * Threshold id to its original index in thresholdDisplayConfigComplexType; ids not defined in
     * the region thresholds are left out but the remaining indices are not shifted.
     */
    private final Map<String, Integer> thresholdIds;
    private final RelativePeriod defaultViewPeriod;
    private final RelativePeriod scrollerDefaultViewPeriod;
    private final ReadOnlyPeriod[] readOnlyPeriods;

    private final RelativePeriod timeOfValidityDefaultViewPeriod;
    private final RelativePeriod timeOfValiditySearchPeriod;

    private final Map<ModuleInstanceDescriptor, String> moduleInstanceDescriptions;
    private final PlacementEnumStringType legendPlacement;
    private final boolean showAllQualifiers;
    /**
     * Identity keys of the region and icon configuration used at construction; getInstance
     * compares them to decide whether the cached instance is stale. The empty instance uses -1.
     */
    private final long regionConfigIdentityKey;
    private final long iconsIdentityKey;
    private final TableBackgroundColors tableBackgroundColors;
    private final Map<TimeUnit, Integer> dateTickMarkPositions;
    private final Map<String, ClassBreaks> classBreaks;
    private final UnmodifiableList<Color> defaultColors;
    private final boolean stageAxisVertical;
    private final ThresholdValueSet.ThresholdValueType thresholdValueType;
    private final ConfigFile configFile;

    private final boolean hideAdditionalColumnsDescriptiveStatisticalFunctions;

    private final boolean initialTableTimeOrderInverted;
    private final boolean showDisplayGroupsHideAllToolWindowsEnabled;
    private final boolean hideFooter;
    private final boolean showValueInLegend;
    /**
     * Null when no tool tip properties are configured, which callers can tell apart from an empty
     * configured list.
     */
    private final List<String> toolTipProperties;
    private final List<TimeStep> resamplingTimeSteps;
    private final List<Box<AttributeDef, String>> infoAttributeDefs;
    private final ExternalImagesSources externalImageSourcesSources;

    /**
     * Single-entry cache of the last instance built by getInstance; replaced whenever the region,
     * icons or config file changes.
     */
    private static TimeSeriesDisplayOptions last;

    /**
     * Builds the empty instance: empty collections, null castor sections, identity keys of -1 and
     * a default view period spanning 86400000 ms on each side of the reference time.
     */
    private TimeSeriesDisplayOptions() {
        tableBackgroundColors = TableBackgroundColors.NONE;
        graphicalEditEnumStringType = null;
        thresholdDisplayConfigComplexType = null;
        thresholdIds = new HashMap<String, Integer>();
        generalDisplayOptionComplexType = null;
        legendPlacement = null;
        showAllQualifiers = false;
        defaults = null;
        parameterDisplayOptionsMap = new HashMap<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence>();
        timeMarkersConfig = null;
        markerIds = new HashMap<String, Integer>();
        buttonSettings = new TimeSeriesDisplayButtonSettings(null, ConfigFile.NONE);
        defaultViewPeriod = new RelativePeriod(-86400000L, 86400000L);

        timeOfValidityDefaultViewPeriod = RelativePeriod.NEVER;
        timeOfValiditySearchPeriod = RelativePeriod.NEVER;

        scrollerDefaultViewPeriod = RelativePeriod.NEVER;
        readOnlyPeriods = ReadOnlyPeriod.clasz.emptyArray();
        moduleInstanceDescriptions = Collections.emptyMap();
        descriptiveFunctions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
        // In the empty instance the extra descriptive statistics columns are hidden, unlike a
        // parsed configuration without displayedcolumns, which yields false.
        hideAdditionalColumnsDescriptiveStatisticalFunctions = true;
        statisticalFunctions = new ArrayList<TimeSeriesDisplayConfiguredStatisticalFunction>();
        quickViewStatisticalFunctions = new LinkedHashMap<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction>();
        sampleFunctions = new ArrayList<Function>();
        legendToolTips = Box.clasz.emptyArray();
        graphicalEditingConfigComplexType = null;
        preSelectTimeStepsFunctionFactory = null;
        dateTickMarkPositions = null;
        defaultColors = UniqueColorReleaser.DEFAULT_COLORS;
        classBreaks = new HashMap<String, ClassBreaks>();
        stageAxisVertical = false;
        thresholdValueType = null;
        thresholdGroupSelectionButtonVisible = true;
        defaultThresholdGroupList = ThresholdGroup.NONE;
        configFile = ConfigFile.NONE;
        initialTableTimeOrderInverted = false;
        globalDatumLocations = Location.NONE;
        combinedTimeSeriesStatisticalFunctions = Collections.emptyList();
        resamplingTimeSteps = Collections.emptyList();
        showDisplayGroupsHideAllToolWindowsEnabled = false;
        hideFooter = false;
        showValueInLegend = false;
        toolTipProperties = null;
        infoAttributeDefs = Collections.emptyList();
        this.regionConfigIdentityKey = -1;
        this.iconsIdentityKey = -1;
        externalImageSourcesSources = ExternalImagesSources.NONE;
    }

    /**
     * Each field is derived from the unmarshalled configuration in dependency order; an exception
     * from any helper aborts construction and getInstance then returns NONE.
     */
    private TimeSeriesDisplayOptions(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig,
                                     ConfigFile configFile, RegionConfig regionConfig,
                                     ConfigFileSelection<IconDescriptor> iconsConfig) throws Exception {
        // Assigned first because parseTimeStep, called later through createResamplingTimeSteps,
        // reads this field.
        this.configFile = configFile;
        regionConfigIdentityKey = regionConfig.getIdentityKey();
        iconsIdentityKey = iconsConfig.getIdentityKey();

        if (timeSeriesDisplayConfig.getGlobalDatumLocationSetId() == null)
            globalDatumLocations = Location.NONE;
        else {
            // An unknown set id falls back to Location.NONE, and the identity check below detects
            // that fallback to log it.
            globalDatumLocations = ObjectUtils.defaultIfNull(
                    regionConfig.getLocationSets().get(timeSeriesDisplayConfig.getGlobalDatumLocationSetId()),
                    Location.NONE);
            if (globalDatumLocations == Location.NONE)
                log.error("Config.Error. Unknown globalDatumLocationSetId %s\n%s",
                        timeSeriesDisplayConfig.getGlobalDatumLocationSetId(), configFile);
        }

        tableBackgroundColors = TableBackgroundColors.createFromCastor(
                timeSeriesDisplayConfig.getTableBackgroundColors(),
                configFile);

        graphicalEditEnumStringType = timeSeriesDisplayConfig.getDefaultGraphicalEditMode();

        thresholdDisplayConfigComplexType = timeSeriesDisplayConfig.getThresholdDisplayConfig();
        // Needs the threshold display config assigned just above, and drops ids that the region
        // threshold groups do not define.
        thresholdIds = createThresholdIds(regionConfig, thresholdDisplayConfigComplexType);

        generalDisplayOptionComplexType = timeSeriesDisplayConfig.getGeneralDisplayConfig();
        legendPlacement = createLegendPlacement(timeSeriesDisplayConfig);
        // True only when a legend element exists and its qualifiers setting equals SHOWALL; no
        // legend element gives false.
        showAllQualifiers = timeSeriesDisplayConfig.getLegend() == null ? false :
                timeSeriesDisplayConfig.getLegend().getQualifiers() == LegendQualifiersEnumStringType.SHOWALL;
        hideFooter = timeSeriesDisplayConfig.getHideFooter();
        showValueInLegend = timeSeriesDisplayConfig.getShowValueInLegend();
        // Defaults and the per-parameter map both come from the parameters display config; both
        // helpers dereference it without a null check.
        defaults = createDefaultDisplayOptionsSequence(timeSeriesDisplayConfig.getParametersDisplayConfig());
        parameterDisplayOptionsMap = createParameterDisplayOptionsMap(regionConfig,
                timeSeriesDisplayConfig.getParametersDisplayConfig(), configFile);

        timeMarkersConfig = timeSeriesDisplayConfig.getTimeMarkersDisplayConfig();
        // Must follow the timeMarkersConfig assignment, since the index map is built from that
        // same list.
        markerIds = createMarkerIds(timeMarkersConfig);
        buttonSettings = new TimeSeriesDisplayButtonSettings(timeSeriesDisplayConfig.getButtonSettings(), configFile);
        defaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(
                timeSeriesDisplayConfig.getDefaultViewPeriod(),
                "defaultViewPeriod()",
                configFile);

        // These relative periods fall back to RelativePeriod.NEVER when their element is absent,
        // whereas the defaultViewPeriod call above passes no fallback value.
        timeOfValidityDefaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(
                timeSeriesDisplayConfig.getTimeOfValidityDefaultViewPeriod(),
                "timeOfValidityDefaultViewPeriod", RelativePeriod.NEVER,
                configFile);

        timeOfValiditySearchPeriod = CastorUtils.createRelativePeriodFromCastor(
                timeSeriesDisplayConfig.getTimeOfValiditySearchPeriod(),
                "timeOfValiditySearchPeriod", RelativePeriod.NEVER,
                configFile);

        scrollerDefaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(
                timeSeriesDisplayConfig.getScrollerDefaultViewPeriod(),
                "scrollerDefaultViewPeriod()", RelativePeriod.NEVER,
                configFile);
        // Each read only period is resolved against the region configuration in the default JVM
        // time zone.
        readOnlyPeriods = ReadOnlyPeriod.clasz.newArrayFromMapped(
                timeSeriesDisplayConfig.getReadOnlyPeriod(),
                element -> ReadOnlyPeriod.createFromCastor((ReadOnlyPeriodComplexType) element, regionConfig, TimeZone.getDefault(), configFile));
        moduleInstanceDescriptions = createModuleInstanceDescriptions(timeSeriesDisplayConfig, regionConfig.getModuleInstanceDescriptors(), configFile);
        // Descriptive functions are built before the statistical and quick view functions because
        // both derive their exceedence and non-exceedence percentile lists from them.
        descriptiveFunctions = createDescriptiveFunctions(timeSeriesDisplayConfig, configFile);
        // True only when descriptive function groups, their displayedcolumns element and a type
        // value of 0 are all present; any missing part gives false.
        hideAdditionalColumnsDescriptiveStatisticalFunctions = timeSeriesDisplayConfig.getDescriptiveFunctionGroups() != null && timeSeriesDisplayConfig.getDescriptiveFunctionGroups().getDisplayedcolumns() != null && timeSeriesDisplayConfig.getDescriptiveFunctionGroups().getDisplayedcolumns().getType() == 0;
        statisticalFunctions = createTimeSeriesStatisticalFunctions(timeSeriesDisplayConfig, regionConfig, descriptiveFunctions, configFile);

        quickViewStatisticalFunctions = createQuickViewStatisticalFunctions(timeSeriesDisplayConfig, regionConfig, iconsConfig, descriptiveFunctions);
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        combinedTimeSeriesStatisticalFunctions = createCombinedTimeSeriesStatisticalFunctions(attributeDefs, timeSeriesDisplayConfig);
        sampleFunctions = createSampleFunctions(timeSeriesDisplayConfig);
        legendToolTips = createLegendToolTips(timeSeriesDisplayConfig, configFile, regionConfig);
        // The graphical editing config must be stored before the pre-select factory is created,
        // since the factory reads its adjust shape by dragging part.
        graphicalEditingConfigComplexType = createGraphicalEditingConfigComplexType(timeSeriesDisplayConfig);
        preSelectTimeStepsFunctionFactory = createPreSelectedTimeStepFunctionFactory(regionConfig, graphicalEditingConfigComplexType);
        dateTickMarkPositions = createDateTickMarkPositions(timeSeriesDisplayConfig);
        defaultColors = createDefaultColors(timeSeriesDisplayConfig, configFile);
        classBreaks = createClassBreaks(timeSeriesDisplayConfig, configFile);
        // False when no rating curve display config exists; otherwise true only when the stage
        // axis orientation type is 0.
        stageAxisVertical = timeSeriesDisplayConfig.getRatingCurveDisplayConfig() != null && timeSeriesDisplayConfig.getRatingCurveDisplayConfig().getStageAxisOrientation().getType() == 0;
        thresholdValueType = getThresholdValueType(timeSeriesDisplayConfig);
        thresholdGroupSelectionButtonVisible = isThresholdGroupSelectionButtonVisible(timeSeriesDisplayConfig);
        defaultThresholdGroupList = createDefaultThresholdGroupList(timeSeriesDisplayConfig, regionConfig);
        initialTableTimeOrderInverted = timeSeriesDisplayConfig.getInvertTableOrder();
        showDisplayGroupsHideAllToolWindowsEnabled = createShowDisplayGroupsHideAllToolWindowsEnabled(timeSeriesDisplayConfig);
        // Copies the property names in configured order; the local variable shadows the field, so
        // the field is reached through this.
        if (timeSeriesDisplayConfig.getToolTipsConfig() != null && timeSeriesDisplayConfig.getToolTipsConfig().getToolTipProperties() != null) {
            toolTipProperties = new ArrayList<String>();
            ToolTipPropertiesConfigComplexType toolTipProperties = timeSeriesDisplayConfig.getToolTipsConfig().getToolTipProperties();
            for (int i = 0; i < toolTipProperties.getPropertyCount(); i++) {
                this.toolTipProperties.add(toolTipProperties.getProperty(i));
            }
        } else {
            toolTipProperties = null;
        }
        resamplingTimeSteps = createResamplingTimeSteps(timeSeriesDisplayConfig, regionConfig);
        infoAttributeDefs = createInfoAttributeDefs(timeSeriesDisplayConfig, configFile, attributeDefs);
        externalImageSourcesSources = createExternalImageSources(timeSeriesDisplayConfig, regionConfig, configFile);
    }

    /**
     * Returns ExternalImagesSources.NONE when no document viewer is configured. Otherwise each
     * external images source becomes one ExternalImagesSource with its resolved filters, the user
     * name (null without credentials), the password from CastorUtils and the URL template time
     * zone, defaulting to GMT. Collecting into a HashSet merges sources that are equal by equals.
     */
    private static ExternalImagesSources createExternalImageSources(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, RegionConfig regionConfig, ConfigFile configFile) throws Exception {
        if (timeSeriesDisplayConfig.getDocumentViewer() == null) {
            return ExternalImagesSources.NONE;
        } else {
            Set<ExternalImagesSource> sources = new HashSet<>();
            for (ExternalImagesSourceComplexType externalImagesSourceComplexType : timeSeriesDisplayConfig.getDocumentViewer().getExternalImagesSource()) {
                ExternalImagesComplexType externalImages = externalImagesSourceComplexType.getExternalImages();
                Set<TimeSeriesFilter> timeSeriesFilters = getTimeSeriesFilters(regionConfig, externalImages.getTimeSeriesFilter(), configFile);
                String user = externalImagesSourceComplexType.getUserAndPassword() != null ? externalImagesSourceComplexType.getUserAndPassword().getUser() : null;
                String password = CastorUtils.getPassword(externalImagesSourceComplexType.getUserAndPassword(), configFile);
                TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(externalImages.getUrlTemplate().getTimeZone(), TimeZoneUtils.GMT, configFile);
                sources.add(new ExternalImagesSource(user, password, timeSeriesFilters, externalImages.getUrlTemplate().getBaseUrl(), externalImages.getUrlTemplate().getFileUrl(), timeZone));
            }
            return new ExternalImagesSources(sources);
        }
    }

    /**
     * Resolves each castor filter against the region configuration with GMT as time zone; filters
     * that are equal collapse in the set. An exception from any filter aborts the whole call.
     */
    private static Set<TimeSeriesFilter> getTimeSeriesFilters(RegionConfig regionConfig, TimeSeriesFilterComplexType[] timeSeriesFilter, ConfigFile configFile) throws Exception {
        Set<TimeSeriesFilter> result = new HashSet<>();
        for (TimeSeriesFilterComplexType filter : timeSeriesFilter) {
            result.add(TimeSeriesFilter.createFromCastor(filter.getTimeSeriesFilterGroup(), regionConfig, TimeZoneUtils.GMT, configFile));
        }
        return result;
    }

    /**
     * Resolves each info attribute id against the region attribute definitions in configuration
     * order. Unknown ids are logged and skipped; the label defaults to the attribute name when
     * none is configured. The result cannot be modified.
     */
    private static List<Box<AttributeDef, String>> createInfoAttributeDefs(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig,
                                                                           ConfigFile configFile,
                                                                           AttributeDefs attributeDefs) {
        List<Box<AttributeDef, String>> list = new ArrayList<>();
        for (int i = 0, size = timeSeriesDisplayConfig.getInfoAttributeCount(); i < size; i++) {
            InfoAttributeComplexType info = timeSeriesDisplayConfig.getInfoAttribute(i);

            String attributeDefId = info.getId();
            AttributeDef attributeDef = attributeDefs.get(attributeDefId);
            if (attributeDef == null) {
                log.error("Config.Error: Attribute with id " + attributeDefId + " does not exist" + "\n" + configFile);
            } else {
                String label = info.getLabel();
                list.add(new Box<>(attributeDef, label != null ? label : attributeDef.getName()));
            }

        }

        return Collections.unmodifiableList(list);
    }

    /**
     * Null when no rating curve display config or no threshold type is set; STAGE maps to STAGE
     * and any other configured type to DISCHARGE.
     */
    private static ThresholdValueSet.ThresholdValueType getThresholdValueType(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        if (timeSeriesDisplayConfig.getRatingCurveDisplayConfig() != null && timeSeriesDisplayConfig.getRatingCurveDisplayConfig().getThresholdType() != null) {
            if (timeSeriesDisplayConfig.getRatingCurveDisplayConfig().getThresholdType() == ThresholdTypeEnumStringType.STAGE) {
                return ThresholdValueSet.ThresholdValueType.STAGE;
            } else {
                return ThresholdValueSet.ThresholdValueType.DISCHARGE;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a mutable, possibly empty list; steps that parseTimeStep cannot resolve come back
     * null and are skipped, so the list can be shorter than the configured count.
     */
    private List<TimeStep> createResamplingTimeSteps(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, RegionConfig regionConfig) throws Exception {
        List<TimeStep> timeSteps = new ArrayList<TimeStep>();
        if (timeSeriesDisplayConfig.getResampling() != null && timeSeriesDisplayConfig.getResampling().getTimeStepCount() > 0) {
            ResamplingComplexType resampling = timeSeriesDisplayConfig.getResampling();

            for (int i = 0; i < resampling.getTimeStepCount(); i++) {
                TimeStep timeStep = parseTimeStep(resampling.getTimeStep(i), regionConfig);
                if (timeStep != null) timeSteps.add(timeStep);
            }
        }
        return timeSteps;
    }

    /**
     * Without an id the time step is built inline from the element in the default JVM time zone;
     * with an id it must exist in the region time steps, otherwise an error is logged and null
     * returned.
     */
    private TimeStep parseTimeStep(TimeStepComplexType timeStep, RegionConfig regionConfig) throws Exception {
        String id = timeStep.getId();
        if (id == null) {
            return CastorUtils.createTimeStepFromCastorIgnoreId(timeStep, TimeZone.getDefault(), configFile);
        } else {
            TimeStep timeStepRef = regionConfig.getTimeSteps().get(id, TimeZone.getDefault());
            if (timeStepRef != null) {
                return timeStepRef;
            }
            log.error("Config.Error: Resampling time step with id " + id + " not found in TimeSteps.xml. " +
                    "When an id is configured for resampling time steps they should be present in TimeSteps.xml");
            return null;
        }
    }

    /**
     * Returns NONE when no default time series display config file exists. The cached instance is
     * reused only when its region identity key, icons identity key and config file (compared by
     * reference) all match; otherwise the file is unmarshalled and a new instance replaces the
     * cache. Validation and other exceptions are logged and yield NONE while the previous cache
     * stays.
     */
    public static TimeSeriesDisplayOptions getInstance(DataStore dataStore, RegionConfig regionConfig) {
        ConfigFile configFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);
        if (configFile == null) {
            log.warn("No time series display configuration file found");
            return NONE;
        }

        ConfigFileSelection<IconDescriptor> iconsConfig = dataStore.getConfig().getIconFiles().getDefaults();
        if (last == null ||
                last.regionConfigIdentityKey != regionConfig.getIdentityKey() ||
                last.iconsIdentityKey != iconsConfig.getIdentityKey() ||
                last.configFile != configFile) try {
            TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig = configFile.unmarshal(TimeSeriesDisplayConfigComplexType.class);
            last = new TimeSeriesDisplayOptions(timeSeriesDisplayConfig, configFile, regionConfig, iconsConfig);
        } catch (ValidationException e) {
            log.error("Config.Error: %s", e);
            return NONE;
        } catch (Exception e) {
            log.error(e);
            return NONE;
        }
        return last;
    }

    /**
     * Without a default color list the shared default colors are returned. Colors are parsed in
     * order; if any single color fails, the error is logged and the whole list falls back to the
     * defaults rather than keeping the parsed part.
     */
    static UnmodifiableList<Color> createDefaultColors(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, ConfigFile configFile) {
        ColorsConfigComplexType defaultColors = timeSeriesDisplayConfig.getDefaultColorList();
        if (defaultColors == null) {
            return UniqueColorReleaser.DEFAULT_COLORS;
        } else {
            try {
                return Clasz.colors.listUnsafe(Clasz.colors.newArrayFromMapped(defaultColors.getColor(),
                        element -> CastorUtils.createColorFromCastor((String) element, configFile)));
            } catch (Exception e) {
                log.error(e);
                return UniqueColorReleaser.DEFAULT_COLORS;
            }
        }
    }

    /**
     * Builds each class breaks definition by id; one that fails to parse is logged and skipped.
     * When an id repeats, put returns the earlier entry, which is put back, so the first
     * definition wins and the duplicate is logged.
     */
    private static Map<String, ClassBreaks> createClassBreaks(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, ConfigFile configFile) {
        Map<String, ClassBreaks> classBreaksMap = new HashMap<String, ClassBreaks>();
        ClassBreaksConfigComplexType classBreaksConfig = timeSeriesDisplayConfig.getClassBreaks();
        if (classBreaksConfig != null) {
            for (int i = 0, size = classBreaksConfig.getClassBreaksCount(); i < size; i++) {
                IdentifiableClassBreaksComplexType classBreaks = classBreaksConfig.getClassBreaks(i);
                String classBreaksId = classBreaks.getId();
                ClassBreaks cb;
                try {
                    cb = MapBeanCastorUtils.createClassBreaksFromCastor(classBreaks.getClassBreaksGroup(), null, null, classBreaksId, configFile);
                } catch (Exception e) {
                    log.error(ConfigException.setLocation(e, "class breaks %s", classBreaksId));
                    continue;
                }
                ClassBreaks existing = classBreaksMap.put(classBreaksId, cb);
                if (existing != null) {
                    classBreaksMap.put(classBreaksId, existing);
                    log.error("Config.Error: Duplicate class breaks id " + classBreaksId + "\n" + configFile);
                }
            }
        }

        return classBreaksMap;
    }

    /**
     * Returns null, not an empty map, when there is no tick units config or it lists no positions;
     * getDateTickMarkPosition treats null as not configured. A repeated unit keeps the last
     * position, and getUnit throws on an unmapped unit.
     */
    private static Map<TimeUnit, Integer> createDateTickMarkPositions(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {

        Map<TimeUnit, Integer> tickMarkPositions = null;
        TickUnitsConfigComplexType tickUnitsConfig = timeSeriesDisplayConfig.getTickUnitsConfig();
        if (tickUnitsConfig != null) {
            for (DateTickMarkPositionComplexType dateTickMarkPositionComplexType : tickUnitsConfig.getDateTickMarkPosition()) {
                if (tickMarkPositions == null) {
                    tickMarkPositions = new EnumMap<TimeUnit, Integer>(TimeUnit.class);
                }
                tickMarkPositions.put(getUnit(dateTickMarkPositionComplexType.getDateTickUnit()), dateTickMarkPositionComplexType.getTickMarkPosition());
            }
        }
        return tickMarkPositions;
    }

    /**
     * Null unless graphical editing is configured with an adjust shape by dragging element;
     * getPreSelectTimeStepsFunction turns null into PreSelectTimeStepsFunction.NONE.
     */
    private static PreSelectTimeStepsFunctionFactory createPreSelectedTimeStepFunctionFactory(RegionConfig regionConfig, GraphicalEditingConfigComplexType graphicalEdiconfig) {

        PreSelectTimeStepsFunctionFactory preSelectTimeSteps = null;
        if (graphicalEdiconfig != null) {
            AdjustShapeByDraggingComplexType adjustShapeByDraggingComplexType = graphicalEdiconfig.getAdjustShapeByDragging();
            if (adjustShapeByDraggingComplexType != null) {
                preSelectTimeSteps = PreSelectTimeStepsFunctionFactory.createFromCastor(adjustShapeByDraggingComplexType, regionConfig.getParameters());
            }
        }
        return preSelectTimeSteps;

    }

    private static GraphicalEditingConfigComplexType createGraphicalEditingConfigComplexType(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        GraphicalEditingConfigComplexType graphicalEditingConfigComplexType = null;
        if (timeSeriesDisplayConfig.getGraphicalEditingConfig() != null) {
            graphicalEditingConfigComplexType = timeSeriesDisplayConfig.getGraphicalEditingConfig();
        }
        return graphicalEditingConfigComplexType;
    }

    /**
     * Produces one filter and template pair per configured legend tool tip, in configuration
     * order; filters are resolved against the region sets with GMT as time zone. Without a tool
     * tips config the array is empty.
     */
    private static Box<TimeSeriesFilters, String>[] createLegendToolTips(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, ConfigFile configFile, RegionConfig regionConfig) {

        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        Box<TimeSeriesFilters, String>[] legendToolTips = Box.clasz.emptyArray();
        ToolTipsConfigComplexType toolTipsConfigComplexType = timeSeriesDisplayConfig.getToolTipsConfig();
        if (toolTipsConfigComplexType != null) {
            legendToolTips = new Box[toolTipsConfigComplexType.getLegendToolTipCount()];
            for (int i = 0, toolTipsCount = legendToolTips.length; i < toolTipsCount; i++) {
                LegendToolTipsConfigComplexType legendToolTipsConfigComplexType = toolTipsConfigComplexType.getLegendToolTip(i);
                TimeSeriesFilters timeSeriesFilters = TimeSeriesFilter.createFromCastor(
                        legendToolTipsConfigComplexType.getTimeSeries(),
                        regionConfig.getLocationSets(),
                        regionConfig.getParameters(),
                        regionQualifiers,
                        regionConfig.getModuleInstanceDescriptors(),
                        regionConfig.getModuleInstanceSets(),
                        regionConfig.getLocations(),
                        regionConfig.getTimeSteps(),
                        TimeZoneUtils.GMT, configFile);
                legendToolTips[i] = new Box<TimeSeriesFilters, String>(timeSeriesFilters, legendToolTipsConfigComplexType.getToolTip());
            }
        }
        return legendToolTips;
    }

    /**
     * At most one sample function: a DayMonthSampleFunction when that element is present,
     * otherwise an empty mutable list.
     */
    private static List<Function> createSampleFunctions(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        List<Function> sampleFunctions = new ArrayList<Function>();
        if (timeSeriesDisplayConfig.getSampleFunctions() != null && timeSeriesDisplayConfig.getSampleFunctions().getDayMonthSampleFunction() != null) {
            sampleFunctions.add(new DayMonthSampleFunction());
        }
        return sampleFunctions;
    }

    /**
     * Every configured quick view function receives the same percentile lists and region time
     * steps. The LinkedHashMap keeps configuration order; a label already present is logged and
     * the later function discarded.
     */
    private static Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> createQuickViewStatisticalFunctions(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, RegionConfig regionConfig, ConfigFileSelection<IconDescriptor> iconsConfig, List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions) throws Exception {
        Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> map = new LinkedHashMap<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction>();

        if (timeSeriesDisplayConfig.getQuickViewStatisticalFunction() != null) {
            List<Float> decreasingQuantiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILEEXCEEDENCE);
            List<Float> ascendingQuantiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILENONEXCEEDENCE);
            for (QuickViewTimeSeriesStatisticalFunctionComplexType quickViewTimeSeriesStatisticalFunctionComplexType : timeSeriesDisplayConfig.getQuickViewStatisticalFunction()) {
                TimeSeriesDisplayConfiguredQuickViewStatisticalFunction configuredStatisticalFunction = TimeSeriesDisplayConfiguredQuickViewStatisticalFunction.createFromCastor(iconsConfig, quickViewTimeSeriesStatisticalFunctionComplexType, decreasingQuantiles, ascendingQuantiles, regionConfig.getTimeSteps());
                if (map.containsKey(configuredStatisticalFunction.getLabel())) {
                    log.error("Config.Error: quickViewStatisticalFunction " + configuredStatisticalFunction.getLabel() + " is configured more than once");
                } else {
                    map.put(configuredStatisticalFunction.getLabel(), configuredStatisticalFunction);
                }
            }
        }
        return map;
    }

    /**
     * Returns an empty list when the element is absent. Each statistic type is converted by enum
     * name, so a name without a matching StatisticsType constant makes valueOf throw
     * IllegalArgumentException, which aborts construction.
     */
    private static List<CombinedTimeSeriesStatisticalFunction> createCombinedTimeSeriesStatisticalFunctions(AttributeDefs attributeDefs, TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        if (timeSeriesDisplayConfig.getCombinedTimeSeriesStatisticalFunctions() == null) return Collections.emptyList();
        List<CombinedTimeSeriesStatisticalFunction> result = new ArrayList<CombinedTimeSeriesStatisticalFunction>();
        final int combinedTimeSeriesStatisticalFunctionCount = timeSeriesDisplayConfig.getCombinedTimeSeriesStatisticalFunctions().getCombinedTimeSeriesStatisticalFunctionCount();
        for (int i = 0; i < combinedTimeSeriesStatisticalFunctionCount; i++) {
            CombinedTimeSeriesStatisticalFunctionComplexType type = timeSeriesDisplayConfig.getCombinedTimeSeriesStatisticalFunctions().getCombinedTimeSeriesStatisticalFunction(i);
            AttributeDef weightAttributeDef = getWeightAttributeDef(attributeDefs, type);
            result.add(new CombinedTimeSeriesStatisticalFunction(CombinedTimeSeriesStatisticalFunction.StatisticsType.valueOf(type.getStatisticType().toString()), weightAttributeDef));
        }
        return result;
    }

    /**
     * No weight id, or an id unknown to the region, silently yields AttributeDef.NONE; a known
     * attribute that is not a number type is logged and also yields NONE.
     */
    private static AttributeDef getWeightAttributeDef(AttributeDefs attributeDefs, CombinedTimeSeriesStatisticalFunctionComplexType type) {
        String weightAttributeId = type.getWeightAttributeId();
        if (weightAttributeId == null) return AttributeDef.NONE;

        AttributeDef weightAttributeDef = attributeDefs.get(weightAttributeId);
        if (weightAttributeDef == null) return AttributeDef.NONE;

        if (weightAttributeDef.getType() != AttributeDef.Type.NUMBER) {
            log.error("Config.Error: weight attribute " + weightAttributeId + " for combined time series statistical function should be of type number");
            return AttributeDef.NONE;
        }
        return weightAttributeDef;
    }

    /**
     * Builds one configured function per statistical function element, in order, each receiving
     * the percentile fractions from the descriptive functions; an empty collection when none are
     * configured.
     */
    private static Collection<TimeSeriesDisplayConfiguredStatisticalFunction> createTimeSeriesStatisticalFunctions(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, RegionConfig regionConfig, List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions, ConfigFile configFile) throws Exception {
        List<Float> decreasingQuantiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILEEXCEEDENCE);
        List<Float> ascendingQuantiles = getMatchingPercentiles(descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType.PERCENTILENONEXCEEDENCE);

        Collection<TimeSeriesDisplayConfiguredStatisticalFunction> functions = new ArrayList<TimeSeriesDisplayConfiguredStatisticalFunction>();
        TimeSeriesStatisticalFunctionsComplexType timeSeriesStatisticalFunctionsComplexType = timeSeriesDisplayConfig.getStatisticalFunctions();
        if (timeSeriesStatisticalFunctionsComplexType != null) {
            for (TimeSeriesStatisticalFunctionComplexType timeSeriesStatisticalFunctionComplexType : timeSeriesStatisticalFunctionsComplexType.getStatisticalFunction()) {
                functions.add(TimeSeriesDisplayConfiguredStatisticalFunction.createFromCastor(timeSeriesStatisticalFunctionComplexType, decreasingQuantiles, ascendingQuantiles, regionConfig.getTimeSteps(), configFile));
            }
        }
        return functions;
    }

    /**
     * Passes null to the factory when no descriptive function groups element exists; the shown
     * code does not show what the factory returns for null.
     */
    private static List<ConfiguredDescriptiveStatisticalFunction> createDescriptiveFunctions(
            TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig,
            ConfigFile configFile) {
        return ConfiguredDescriptiveStatisticalFunction.createFunctionsFromCastor(
                timeSeriesDisplayConfig.getDescriptiveFunctionGroups() == null ? null :
                        timeSeriesDisplayConfig.getDescriptiveFunctionGroups().getDescriptiveStatisticalFunctionGroupsGroup(),
                configFile);
    }

    /**
     * Explicit id mappings are applied first, then wildcard patterns. putIfAbsent means the first
     * description for a descriptor wins: an explicit mapping is never replaced by a pattern, and
     * an earlier pattern beats a later one. Unknown explicit ids and duplicate explicit ids are
     * logged as errors; descriptors matched again by a later pattern only at debug level.
     */
    private static Map<ModuleInstanceDescriptor, String> createModuleInstanceDescriptions(
            TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig,
            RegionModuleInstanceDescriptors moduleInstanceDescriptors, ConfigFile configFile) {
        ModuleInstanceIdMappingsComplexType moduleInstanceIdMappings =
                timeSeriesDisplayConfig.getModuleInstanceIdMappings();
        if (moduleInstanceIdMappings == null) return Collections.emptyMap();

        Map<ModuleInstanceDescriptor, String> result = new HashMap<>();
        ObjectArrayUtils.forEach(moduleInstanceIdMappings.getModuleInstanceIdMapping(), element -> {
            ModuleInstanceIdMappingComplexType instanceIdMapping = (ModuleInstanceIdMappingComplexType) element;
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(instanceIdMapping.getId());
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error: Unknown module instance %s specified for description mapping\n%s",
                        instanceIdMapping.getId(), configFile);
                return;
            }
            if (result.putIfAbsent(moduleInstanceDescriptor, instanceIdMapping.getDescription()) == null) return;
            log.error("Config.Error: Duplicate module instance %s specified for description mapping\n%s",
                    instanceIdMapping.getId(), configFile);
        });

        ObjectArrayUtils.forEach(moduleInstanceIdMappings.getModuleInstanceIdPatternMapping(), element -> {
            ModuleInstanceIdPatternMappingComplexType mappingComplexType = (ModuleInstanceIdPatternMappingComplexType) element;
            WildcardPattern wildcardPattern = new WildcardPattern(mappingComplexType.getIdPattern());
            moduleInstanceDescriptors.forEachWhere(
                    instanceDescriptor -> wildcardPattern.matches(((ModuleInstanceDescriptor) instanceDescriptor).getId()),
                    instanceDescriptor -> {
                        if (result.putIfAbsent((ModuleInstanceDescriptor) instanceDescriptor, mappingComplexType.getDescription()) == null)
                            return;
                        log.debug("Config.Debug: Module instance %s is mapped twice by second pattern %s\n%s",
                                ((ModuleInstanceDescriptor) instanceDescriptor).getId(), wildcardPattern, configFile);
                    });
        });

        return result;
    }

    /**
     * Maps each marker name to its position; if a marker appears twice the later index overwrites
     * the earlier one.
     */
    private static Map<String, Integer> createMarkerIds(TimeMarkersDisplayConfigComplexType timeMarkersConfig) {
        Map<String, Integer> markerIds = new HashMap<String, Integer>();
        if (timeMarkersConfig != null) {
            for (int i = 0, count = timeMarkersConfig.getTimeMarkerDisplayOptionsCount(); i < count; i++) {
                markerIds.put(timeMarkersConfig.getTimeMarkerDisplayOptions(i).getMarker().toString(), i);
            }
        }
        return markerIds;
    }

    /**
     * Each entry key is the parameter id plus "-equi", or "-non_equi" only when equidistant is
     * explicitly false, with the resolved qualifier set and optional ensemble id and member index
     * as text. For example parameter H with equidistant false and qualifier max is stored under
     * H-non_equi, max, null, null. A later entry with the same key replaces an earlier one.
     */
    private static Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> createParameterDisplayOptionsMap(
            RegionConfig regionConfig, ParametersDisplayConfigComplexType parametersDisplayConfig, ConfigFile configFile) {

        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        Map<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence> parameterDisplayOptionsMap = new HashMap<ParameterDisplayOptionsCompositeKey, DisplayOptionsSequence>();
        if (parametersDisplayConfig != null) {
            for (int i = 0, count = parametersDisplayConfig.getParameterDisplayOptionsCount(); i < count; i++) {
                ParameterDisplayOptionsComplexType parameterDisplayOptions = parametersDisplayConfig.getParameterDisplayOptions(i);
                String paramId = parameterDisplayOptions.getId();
                String timeStep = "-equi";
                if (parameterDisplayOptions.hasEquidistant() && !parameterDisplayOptions.getEquidistant()) timeStep = "-non_equi";
                paramId += timeStep;
                QualifierSet qualifierSet = getQualifierSet(parameterDisplayOptions, regionQualifiers, configFile);
                if (qualifierSet != null) {
                    String ensembleId = parameterDisplayOptions.getEnsembleId();
                    String ensembleMemberId = parameterDisplayOptions.hasEnsembleMemberIndex() ?
                            TextUtils.toString(parameterDisplayOptions.getEnsembleMemberIndex()) : null;
                    ParameterDisplayOptionsCompositeKey key = new ParameterDisplayOptionsCompositeKey(
                            paramId, qualifierSet, ensembleId, ensembleMemberId);
                    parameterDisplayOptionsMap.put(key, parameterDisplayOptions.getDisplayOptionsSequence());
                }
            }
        }
        return parameterDisplayOptionsMap;
    }

    /**
     * Null when the parameters display config has no defaults element; lookupDisplayOptions then
     * returns null as its last fallback.
     */
    private static DisplayOptionsSequence createDefaultDisplayOptionsSequence(ParametersDisplayConfigComplexType parametersDisplayConfig) {
        return parametersDisplayConfig.getDefaults() == null ? null :
                parametersDisplayConfig.getDefaults().getDisplayOptionsSequence();
    }

    /**
     * The stored value is the position i in the original list, so even when an earlier id is
     * skipped, for example index 0 undefined, the id at index 1 still maps to 1 and
     * getThresholdDisplayOptions(1) fetches the right element.
     */
    private static Map<String, Integer> createThresholdIds(RegionConfig regionConfig, ThresholdDisplayConfigComplexType thresholdDisplayConfig) {
        Map<String, Integer> thresholdIds = new HashMap<String, Integer>();
        ThresholdGroups levelThresholds = regionConfig.getThresholdGroups();
        if (thresholdDisplayConfig != null) {
            for (int i = 0, count = thresholdDisplayConfig.getThresholdDisplayOptionsCount(); i < count; i++) {
                String thresholdId = thresholdDisplayConfig.getThresholdDisplayOptions(i).getId();
                if (levelThresholds.getLevelThreshold(thresholdId) == null) {
                    log.error("Config.Error: Invalid configuration: level threshold with id '" + thresholdId + "' is used in thresholdDisplayOptions in timeSeriesDisplay configuration but is not defined in thresholds configuration.");
                } else {
                    thresholdIds.put(thresholdId, i);
                }
            }
        }
        return thresholdIds;
    }

    public boolean isStageAxisVertical() {
        return stageAxisVertical;
    }

    public ThresholdValueSet.ThresholdValueType getThresholdValueType() {
        return thresholdValueType;
    }

    /**
     * Without a configured factory the shared NONE function is returned, so callers never get
     * null.
     */
    public PreSelectTimeStepsFunction getPreSelectTimeStepsFunction(Parameter parameter, UserEditHistory userEditHistory) {
        if (preSelectTimeStepsFunctionFactory == null) {
            return PreSelectTimeStepsFunction.NONE;
        }
        return preSelectTimeStepsFunctionFactory.createFunction(parameter, userEditHistory);
    }

    /**
     * Returns the mutable internal list, or null when no tool tip properties are configured.
     */
    public List<String> getToolTipProperties() {
        return toolTipProperties;
    }

    /**
     * Legend tool tip entries are scanned from last to first and the first whose filters apply to
     * the series' time series set and location is filled in and returned. Without a match, a
     * series without a forecast key gets its task run description, or null for
     * TaskRunDescriptor.NONE; otherwise a one-entry forecast legend is built with newline
     * separators.
     */
    public String getLegendToolTip(TimeSeriesArray timeSeries, FewsTimeSeriesHeader header, TimeSeriesViewMode timeSeriesViewMode, WorkflowDescriptors enabledWorkflowDescriptors, FewsEnvironment fewsEnvironment) {

        FewsTimeSeriesHeader seriesHeader = (FewsTimeSeriesHeader) timeSeries.getHeader();
        TimeSeriesSet timeSeriesSet = seriesHeader.getTimeSeriesSet();
        Location location = seriesHeader.getLocation();
        for (int i = legendToolTips.length - 1; i >= 0; i--) {
            Box<TimeSeriesFilters, String> timeSeriesFiltersStringBox = legendToolTips[i];
            if (timeSeriesFiltersStringBox.getObject0().appliesToAny(timeSeriesSet.forAnyLocation(), location)) {
                return fillToolTipTemplate(timeSeriesFiltersStringBox.getObject1(), timeSeriesSet.forAnyLocation(), location, header, fewsEnvironment);
            }
        }

        QuadKey forecastKey = FewsUtils.getForecastKey(header, timeSeriesViewMode, enabledWorkflowDescriptors);
        if (forecastKey == null) {
            TaskRunDescriptor taskRunDescriptor = seriesHeader.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE) return null;
            return taskRunDescriptor.getTaskDescriptor().getDescription();
        } else {
            UniqueList<QuadKey> forecasts = QuadKey.clasz.clasz().newUniqueList();
            forecasts.intern(forecastKey);
            return FewsUtils.getForecastLegend(forecasts, true, "\n", fewsEnvironment);
        }
    }

    private static String fillToolTipTemplate(String toolTipTemplate, TimeSeriesSet.AnyLocation anyLocation,
                                              Location location, FewsTimeSeriesHeader timeSeriesHeader,
                                              FewsEnvironment fewsEnvironment) {
        Arguments.require.notNull(toolTipTemplate).notNull(anyLocation);
        if (toolTipTemplate.indexOf('%') == -1 && toolTipTemplate.indexOf('@') == -1) {
            return toolTipTemplate;
        } else {
            try {
                return TextUtils.replaceTags(TextUtils.replaceTags(toolTipTemplate, '%', '%', propertyName ->
                        TimeSeriesDisplayOptions.getPropertyValue(anyLocation, location, timeSeriesHeader, propertyName)), '@', '@', attributeName ->
                        getAttributeValue(anyLocation, location, attributeName, fewsEnvironment));
            } catch (Exception e) {
                log.warn(String.format("Could not translate message %s %s", toolTipTemplate, e.getMessage()), e);
                return null;
            }
        }
    }

    /**
     * Returns the empty string for an unknown attribute id. Otherwise the first non-null text is
     * taken from the location attributes at system time, then from the parameter, then from each
     * qualifier in set order; the empty string when none has a value.
     */
    private static String getAttributeValue(TimeSeriesSet.AnyLocation anyLocation, Location location, String attributeName,
                                            FewsEnvironment fewsEnvironment) {
        AttributeDef attribute = fewsEnvironment.getRegionConfig().getAttributeDefs().get(attributeName);
        if (attribute == null) {
            return "";
        }

        String value = location.getAttributes(fewsEnvironment.getSystemTime()).getText(TaskRunDescriptor.NONE, attribute);
        if (value != null) {
            return value;
        }

        Parameter parameter = anyLocation.getParameter();
        if (parameter != null) {
            value = parameter.getAttributes().getText(TaskRunDescriptor.NONE, attribute);
        }
        if (value != null) {
            return value;
        }

        QualifierSet qualifierSet = anyLocation.getQualifierSet();
        if (qualifierSet != null) {
            for (int i = 0; i < qualifierSet.size(); i++) {
                Qualifier qualifier = qualifierSet.get(i);
                value = qualifier.getAttributes(fewsEnvironment.getSystemTime()).getText(TaskRunDescriptor.NONE, attribute);
                if (value != null) {
                    return value;
                }
            }
        }

        return "";
    }

    /**
     * Unrecognised property names give the empty string. The module instance cases read only the
     * first descriptor of the set, and parameter and qualifier cases dereference them without null
     * checks.
     */
    private static String getPropertyValue(TimeSeriesSet.AnyLocation anyLocation, Location location, FewsTimeSeriesHeader timeSeriesHeader, String propertyName) {
        switch (propertyName) {
            case "LOCATION_ID":
                return location.getId();
            case "LOCATION_NAME":
                return location.getName();
            case "LOCATION_SHORTNAME":
                return location.getShortName();
            case "LOCATION_DESCRIPTION":
                return location.getDescription();
            case "PARAMETER_ID":
                return anyLocation.getParameter().getId();
            case "PARAMETER_NAME":
                return anyLocation.getParameter().getName();
            case "PARAMETER_SHORTNAME":
                return anyLocation.getParameter().getShortName();
            case "PARAMETER_DESCRIPTION":
                return anyLocation.getParameter().getDescription();
            case "PARAMETER_UNIT":
                return anyLocation.getParameter().getGroup().getUnit();
            case "QUALIFIER_NAME":
                return anyLocation.getQualifierSet().getShortName();
            case "MODULE_INSTANCE_ID":
                return anyLocation.getModuleInstanceDescriptors().get(0).getId();
            case "MODULE_INSTANCE_NAME":
                return anyLocation.getModuleInstanceDescriptors().get(0).getName();
            case "MODULE_INSTANCE_DESCRIPTION":
                return anyLocation.getModuleInstanceDescriptors().get(0).getDescription();
        }
        return "";
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * True when any of the nine longitudinal profile level markers has display options; the bottom
     * and top layer levels are not checked.
     */
    public boolean isLongitudinalProfileMarkersConfigured() {
        if (markerIds.containsKey(RIVER_BED_LEVEL)) return true;
        if (markerIds.containsKey(LONGITUDINAL_PROFILE_MINIMUM)) return true;
        if (markerIds.containsKey(LONGITUDINAL_PROFILE_MAXIMUM)) return true;
        if (markerIds.containsKey(LEFT_MAIN_CHANNEL_LEVEL)) return true;
        if (markerIds.containsKey(RIGHT_MAIN_CHANNEL_LEVEL)) return true;
        if (markerIds.containsKey(LEFT_BANK_LEVEL)) return true;
        if (markerIds.containsKey(RIGHT_BANK_LEVEL)) return true;
        if (markerIds.containsKey(LEFT_FLOOD_PLAIN_LEVEL)) return true;
        if (markerIds.containsKey(RIGHT_FLOOD_PLAIN_LEVEL)) return true;
        return false;
    }

    public boolean isThresholdGroupSelectionButtonVisible() {
        return thresholdGroupSelectionButtonVisible;
    }

    public ThresholdGroupList getDefaultThresholdGroupList() {
        return defaultThresholdGroupList;
    }

    /**
     * Visible by default: only an explicitly configured button inside buttonSettings can switch it
     * off.
     */
    private static boolean isThresholdGroupSelectionButtonVisible(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        if (timeSeriesDisplayConfig.getButtonSettings() == null)
            return true;
        if (timeSeriesDisplayConfig.getButtonSettings().getThresholdGroupSelectionButton() == null)
            return true;
        return timeSeriesDisplayConfig.getButtonSettings().getThresholdGroupSelectionButton().getVisible();
    }

    /**
     * Empty threshold groups give ThresholdGroup.NONE. When the first group id equals
     * DeprecatedThresholdsConfigured, ignoring case, all groups are returned. A button configured
     * only at top level is deprecated and logged, but its default group id is still used;
     * otherwise the buttonSettings button's default id, and failing both, all groups.
     */
    private static ThresholdGroupList createDefaultThresholdGroupList(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, RegionConfig regionConfig) {
        if (regionConfig.getThresholdGroups().isEmpty()) {
            return ThresholdGroup.NONE;
        }

        if (regionConfig.getThresholdGroups().get(0).getId().equalsIgnoreCase("DeprecatedThresholdsConfigured")) {
            return regionConfig.getThresholdGroups();
        }

        ThresholdGroupSelectionButtonComplexType thresholdGroupSelectionButton = timeSeriesDisplayConfig.getThresholdGroupSelectionButton();
        ButtonSettingsComplexType buttonSettings = timeSeriesDisplayConfig.getButtonSettings();

        if (thresholdGroupSelectionButton != null &&
                (buttonSettings == null || buttonSettings.getThresholdGroupSelectionButton() == null)) {
            log.warn("Config.Warn: The thresholdGroupSelectionButton is configured outside of the buttonSettings element. This feature is deprecated.\n" +
                    "Set the thresholdGroupSelectionButton inside the buttonSettings element instead.");
            return getThresholdGroup(regionConfig, thresholdGroupSelectionButton.getDefaultThresholdGroupId());
        } else {
            if (buttonSettings != null && buttonSettings.getThresholdGroupSelectionButton() != null) {
                return getThresholdGroup(regionConfig, buttonSettings.getThresholdGroupSelectionButton().getDefaultThresholdGroupId());
            }
            return regionConfig.getThresholdGroups();
        }
    }

    /**
     * A null id selects all region threshold groups; an id unknown to the region is logged and
     * also falls back to all groups.
     */
    private static ThresholdGroupList getThresholdGroup(RegionConfig regionConfig, String defaultThresholdGroupId) {
        if (defaultThresholdGroupId == null) {
            return regionConfig.getThresholdGroups();
        } else {
            ThresholdGroup thresholdGroup = regionConfig.getThresholdGroups().get(defaultThresholdGroupId);
            if (thresholdGroup == null) {
                log.error("Config.Error: ThresholdGroup id '" + defaultThresholdGroupId + "', configured with element defaultThresholdGroupId, does not exist");
                return regionConfig.getThresholdGroups();
            }
            return thresholdGroup;
        }
    }

    /**
     * Without qualifier ids the result is QualifierSet.NONE. Known ids are taken from the region;
     * unknown ids are logged and dropped unless the region allows undefined references, in which
     * case a temporary qualifier is built. Only the first i filled slots are used, so with ids a,
     * x, b where x is dropped, the set is built from a and b.
     */
    private static QualifierSet getQualifierSet(ParameterDisplayOptionsComplexType parameterDisplayOptions, RegionQualifiers regionQualifiers, ConfigFile configFile) {
        if (parameterDisplayOptions.getQualifierIdCount() == 0) {
            return QualifierSet.NONE;
        } else {
            Qualifier[] qualifiers = new Qualifier[parameterDisplayOptions.getQualifierIdCount()];
            int i = 0;
            for (int j = 0, count = parameterDisplayOptions.getQualifierIdCount(); j < count; j++) {
                String qualifierId = parameterDisplayOptions.getQualifierId(j);
                Qualifier qualifier = regionQualifiers.get(qualifierId);
                if (qualifier != null) {
                    qualifiers[i++] = qualifier;
                } else if (!regionQualifiers.isReferencingUndefinedAllowed()) {
                    log.error("Config.Error: Unknown qualifier id " + qualifierId + "\n" + configFile);
                } else {
                    qualifiers[i++] = regionQualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                }
            }
            return regionQualifiers.getQualifierSet(qualifiers, 0, i);
        }
    }

    /**
     * Only the seven calendar units from year to second are mapped; any other value, including
     * null, throws IllegalArgumentException.
     */
    private static TimeUnit getUnit(CalendarTimeUnitEnumStringType unit) {
        if (unit == CalendarTimeUnitEnumStringType.YEAR) {
            return TimeUnit.YEAR;
        } else if (unit == CalendarTimeUnitEnumStringType.MONTH) {
            return TimeUnit.MONTH;
        } else if (unit == CalendarTimeUnitEnumStringType.WEEK) {
            return TimeUnit.WEEK;
        } else if (unit == CalendarTimeUnitEnumStringType.DAY) {
            return TimeUnit.DAY;
        } else if (unit == CalendarTimeUnitEnumStringType.HOUR) {
            return TimeUnit.HOUR;
        } else if (unit == CalendarTimeUnitEnumStringType.MINUTE) {
            return TimeUnit.MINUTE;
        } else if (unit == CalendarTimeUnitEnumStringType.SECOND) {
            return TimeUnit.SECOND;
        }
        throw new IllegalArgumentException("Unknown unit " + unit);
    }

    public UnmodifiableList<Color> getDefaultColors() {
        return defaultColors;
    }

    /**
     * Null for an id with no successfully parsed class breaks.
     */
    public ClassBreaks getClassBreaks(String classBreaksId) {
        return classBreaks.get(classBreaksId);
    }

    public TableBackgroundColors getTableBackgroundColors() {
        return tableBackgroundColors;
    }

    private static PlacementEnumStringType createLegendPlacement(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        LegendDisplayOptionsComplexType legend = timeSeriesDisplayConfig.getLegend();
        if (legend != null) {
            return legend.getPlacement();
        } else {
            return null;
        }
    }

    /**
     * Collects the value of every descriptive function of the given type as a fraction in list
     * order; a configured value of 90 becomes 0.9f. The list is not sorted here.
     */
    private static List<Float> getMatchingPercentiles(List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions, DescriptiveStatisticalFunction.FunctionType functionType) {
        List<Float> ascendingQuantiles = new ArrayList<Float>();
        for (ConfiguredDescriptiveStatisticalFunction configuredDescriptiveStatisticalFunction : descriptiveFunctions) {
            if (configuredDescriptiveStatisticalFunction.getFunction().getFunctionType() == functionType) {
                ascendingQuantiles.add((float) (configuredDescriptiveStatisticalFunction.getFunction().getValue() / 100.));
            }
        }
        return ascendingQuantiles;
    }

    public Collection<TimeSeriesDisplayConfiguredStatisticalFunction> getStatisticalFunctions() {
        return statisticalFunctions;
    }

    public List<Function> getSampleFunctions() {
        return sampleFunctions;
    }

    public List<ConfiguredDescriptiveStatisticalFunction> getDescriptiveFunctions() {
        return descriptiveFunctions;
    }

    public Map<String, TimeSeriesDisplayConfiguredQuickViewStatisticalFunction> getQuickViewStatisticalFunctions() {
        return quickViewStatisticalFunctions;
    }

    public TimeSeriesDisplayButtonSettings getButtonSettings() {
        return buttonSettings;
    }

    /**
     * Null unless the general display options set a chainage unit.
     */
    public String getChainageUnit() {
        if (generalDisplayOptionComplexType != null &&
                generalDisplayOptionComplexType.getChainageUnit() != null) {
            return generalDisplayOptionComplexType.getChainageUnit().toString();
        } else return null;
    }

    /**
     * Visible by default: only a threshold id with display options explicitly set invisible
     * returns false.
     */
    public boolean isThresholdVisible(String thresholdId) {

        Integer thresIndex = thresholdIds.get(thresholdId);

        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = null;
        if (thresholdDisplayConfigComplexType != null && thresIndex != null)
            thresholdDisplayOptionsComplexType = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresIndex);

        if (thresholdDisplayOptionsComplexType == null) return true;
        return thresholdDisplayOptionsComplexType.getVisible();
    }

    /**
     * Null when the threshold has no display options or no color; a color that fails to parse also
     * gives null without logging. Parsed colors pass through the thresholds remapping factory.
     */
    public Color getThresholdColor(String thresholdId) {
        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = getThresholdDisplayOptionsComplexType(thresholdId);

        if (thresholdDisplayOptionsComplexType == null ||
                thresholdDisplayOptionsComplexType.getColor() == null) return null;
        try {
            Color color = CastorUtils.createColorFromCastor(thresholdDisplayOptionsComplexType.getColor(), configFile);
            return RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).getColor(color);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reuses the remapped threshold color with alpha lowered: a fixed alpha of 51 when no
     * opaqueness percentage is set, else percentage / 100 * 255 truncated, so 40 percent gives
     * alpha 102.
     */
    public Color getThresholdBackgroundColor(String thresholdId) {
        Color color = getThresholdColor(thresholdId);
        if (color == null) return null;

        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = getThresholdDisplayOptionsComplexType(thresholdId);

        // Only reachable in theory, since getThresholdColor already returned null when the options
        // are missing.
        if (thresholdDisplayOptionsComplexType == null) return color;
        if (!thresholdDisplayOptionsComplexType.hasBackgroundOpaquenessPercentage())
            return ColorUtils.createAlphaColor(color, 51);
        else
            return ColorUtils.createAlphaColor(color,
                    (int) (thresholdDisplayOptionsComplexType.getBackgroundOpaquenessPercentage() / 100.0 * 255.0));
    }

    private ThresholdDisplayOptionsComplexType getThresholdDisplayOptionsComplexType(String thresholdId) {
        Integer thresIndex = thresholdIds.get(thresholdId);
        if (thresholdDisplayConfigComplexType != null && thresIndex != null)
            return thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresIndex);
        else return null;
    }

    /**
     * Null unless the threshold's display options set a label alignment.
     */
    public String getThresholdLabelAlignment(String thresholdId) {

        Integer thresIndex = thresholdIds.get(thresholdId);

        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = null;
        if (thresholdDisplayConfigComplexType != null && thresIndex != null)
            thresholdDisplayOptionsComplexType = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresIndex);

        if (thresholdDisplayOptionsComplexType != null &&
                thresholdDisplayOptionsComplexType.getLabelAlignment() != null) {
            return thresholdDisplayOptionsComplexType.getLabelAlignment().toString();
        } else return null;
    }

    /**
     * False unless the threshold's display options explicitly set labelIncludesValue.
     */
    public boolean getThresholdLabelIncludesValue(String thresholdId) {

        Integer thresIndex = thresholdIds.get(thresholdId);

        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = null;
        if (thresholdDisplayConfigComplexType != null && thresIndex != null)
            thresholdDisplayOptionsComplexType = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresIndex);

        if (thresholdDisplayOptionsComplexType != null && thresholdDisplayOptionsComplexType.hasLabelIncludesValue()) {
            return thresholdDisplayOptionsComplexType.getLabelIncludesValue();
        } else return false;
    }

    /**
     * Returns Float.MIN_VALUE, the smallest positive float, when no default graphical edit mode is
     * set or no increment matches. Otherwise scans the increments of the section for the edit
     * type, drag to adjust shape or move vertically, and returns the first whose parameter id
     * equals the given short name.
     */
    public float getIncrementYValueForGraphicalEdit(GraphicalUserEditType graphicalUserEditType, String parameterShortName) {
        if (graphicalEditEnumStringType == null) return Float.MIN_VALUE;
        if (graphicalUserEditType == GraphicalUserEditType.ADJUST_SHAPE_BY_DRAGGING) {
            if (graphicalEditingConfigComplexType != null && graphicalEditingConfigComplexType.getAdjustShapeByDragging() != null) {
                int count = graphicalEditingConfigComplexType.getAdjustShapeByDragging().getIncrementYValueCount();
                for (int i = 0; i < count; i++) {
                    IncrementYValueComplexType incrementYValue = graphicalEditingConfigComplexType.getAdjustShapeByDragging().getIncrementYValue(i);
                    if (incrementYValue.getParameterId().equals(parameterShortName)) {
                        return incrementYValue.getIncrement();
                    }
                }
            }
        } else if (graphicalUserEditType == GraphicalUserEditType.MOVE_TIMESERIES_VERTICALLY) {
            if (graphicalEditingConfigComplexType != null && graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries() != null) {
                int count = graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries().getIncrementYValueCount();
                for (int i = 0; i < count; i++) {
                    IncrementYValueComplexType incrementYValue = graphicalEditingConfigComplexType.getVerticallyMoveTimeSeries().getIncrementYValue(i);
                    if (incrementYValue.getParameterId().equals(parameterShortName)) {
                        return incrementYValue.getIncrement();
                    }
                }
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * False when graphical editing is not configured.
     */
    public boolean isInterpolateBetweenTwoClickedValues() {
        if (graphicalEditingConfigComplexType == null) {
            return false;
        }
        return graphicalEditingConfigComplexType.getInterpolateBetweenTwoClickedValues();
    }

    /**
     * Null unless the threshold's display options set a line style.
     */
    public String getThresholdLineStyle(String thresholdId) {
        Integer thresIndex = thresholdIds.get(thresholdId);

        ThresholdDisplayOptionsComplexType thresholdDisplayOptionsComplexType = null;
        if (thresholdDisplayConfigComplexType != null && thresIndex != null)
            thresholdDisplayOptionsComplexType = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(thresIndex);

        if (thresholdDisplayOptionsComplexType != null &&
                thresholdDisplayOptionsComplexType.getLineStyle() != null) {
            return thresholdDisplayOptionsComplexType.getLineStyle().toString();
        } else return null;
    }

    /**
     * Null when the marker is unknown, has no color or the color fails to parse; parsed colors are
     * remapped with the thresholds factory type.
     */
    public Color getColor(String timeMarker) {
        Integer markerIndex = markerIds.get(timeMarker);
        TimeMarkerDisplayOptionsComplexType timeMarkerDisplayOptionsComplexType = null;
        if (markerIndex != null && timeMarkersConfig != null)
            timeMarkerDisplayOptionsComplexType = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIndex);

        if (timeMarkerDisplayOptionsComplexType == null ||
                timeMarkerDisplayOptionsComplexType.getColor() == null) return null;
        try {
            Color color = CastorUtils.createColorFromCastor(timeMarkerDisplayOptionsComplexType.getColor(), configFile);
            return RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).getColor(color);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same fallback lookup as the other per series getters; returns null when nothing
     * matches, no color is set or parsing fails. Unlike getColor this color is not remapped.
     */
    public Color getTableHeaderBackgroundColor(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);

        if (options != null && options.getTableHeaderBackgroundColor() != null) {
            try {
                return CastorUtils.createColorFromCastor(options.getTableHeaderBackgroundColor(), configFile);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Preferred line color from the matched display options, remapped with the lines factory type;
     * null when unset or unparsable.
     */
    public Color getColor(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                          EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);

        if (options != null && options.getPreferredColor() != null) {
            try {
                Color color = CastorUtils.createColorFromCastor(options.getPreferredColor(), configFile);
                return RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).getColor(color);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * True when the matched options carry the nested choice sequence, the same element that holds
     * the rotation parameter id and marker icon.
     */
    public boolean hasMarkerRotationParameter(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                                              EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return false;
        DisplayOptionsSequenceChoice sequenceChoice = options.getDisplayOptionsSequenceChoice();
        if (sequenceChoice == null) return false;
        return sequenceChoice.getDisplayOptionsSequenceChoiceSequence() != null;
    }

    /* returns markerRotationParameterId if set in config file. Other option is to use markerText instead */
    public String getMarkerRotationParameterId(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                                               EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return null;
        DisplayOptionsSequenceChoice sequenceChoice = options.getDisplayOptionsSequenceChoice();
        if (sequenceChoice == null) return null;
        DisplayOptionsSequenceChoiceSequence choiceSequence = sequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (choiceSequence == null) return null;
        return choiceSequence.getMarkerRotationParameterId();
    }

    /**
     * Null unless the matched options contain the nested choice sequence with a marker icon.
     */
    public String getMarkerIconName(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                                    EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return null;
        DisplayOptionsSequenceChoice sequenceChoice = options.getDisplayOptionsSequenceChoice();
        if (sequenceChoice == null) return null;
        DisplayOptionsSequenceChoiceSequence choiceSequence = sequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (choiceSequence == null) return null;
        return choiceSequence.getMarkerIcon();
    }

    /**
     * Parses the offset text with 0 as its default; any parse failure is logged and also yields 0.
     */
    public int getMarkerRotationOffset(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                                       EnsembleMember ensembleMember) {

        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return 0;
        DisplayOptionsSequenceChoice sequenceChoice = options.getDisplayOptionsSequenceChoice();
        if (sequenceChoice == null) return 0;
        DisplayOptionsSequenceChoiceSequence choiceSequence = sequenceChoice.getDisplayOptionsSequenceChoiceSequence();
        if (choiceSequence == null) return 0;
        try {
            return CastorUtils.parseInt(choiceSequence.getMarkerRotationOffset(), 0, "markerRotationOffset", configFile);
        } catch (Exception e) {
            log.error("Unable to retrieve markerRotationOffset in TimeSeriesDisplayConfig for parameter " + parameter.getId() + ", " + e);
            return 0;
        }

    }

    public boolean isInitialTableTimeOrderInverted() {
        return initialTableTimeOrderInverted;
    }

    /**
     * Falls back from most to least specific key, returning the first hit. With qualifiers Q,
     * ensemble E and member 3 the order is Q+E+3, Q+E, Q+3, Q, then E+3, E, 3 and none without
     * qualifiers, and finally the defaults sequence. A null qualifier set is treated as NONE, and
     * a null or MAIN member supplies no ensemble or member ids, so only the unqualified steps and
     * defaults remain.
     */
    private DisplayOptionsSequence lookupDisplayOptions(Parameter parameter, QualifierSet qualifierSet,
                                                        boolean equidistant, EnsembleMember ensembleMember) {
        if (qualifierSet == null) qualifierSet = QualifierSet.NONE;

        String normalEnsembleId = null;
        String normalMemberId = null;
        if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN) {
            normalEnsembleId = ensembleMember.getEnsembleId();
            normalMemberId = ensembleMember.getId();
        }

        if (qualifierSet != QualifierSet.NONE && normalEnsembleId != null && normalMemberId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, normalEnsembleId, normalMemberId);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (qualifierSet != QualifierSet.NONE && normalEnsembleId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, normalEnsembleId, null);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (qualifierSet != QualifierSet.NONE && normalMemberId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, null, normalMemberId);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (qualifierSet != QualifierSet.NONE) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet, null, null);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (normalEnsembleId != null && normalMemberId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, normalEnsembleId, normalMemberId);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (normalEnsembleId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, normalEnsembleId, null);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        if (normalMemberId != null) {
            DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, null, normalMemberId);
            if (displayOptionsSequence != null) {
                return displayOptionsSequence;
            }
        }
        DisplayOptionsSequence displayOptionsSequence = findDisplayOptions(parameter, equidistant, QualifierSet.NONE, null, null);
        if (displayOptionsSequence != null) {
            return displayOptionsSequence;
        }

        return defaults;
    }

    /**
     * For non-equidistant series the "-non_equi" key is tried first and "-equi" second, so options
     * configured without the equidistant flag also apply to irregular series; equidistant series
     * try only "-equi". For parameter H that is H-non_equi then H-equi.
     */
    private DisplayOptionsSequence findDisplayOptions(Parameter parameter, boolean equidistant, QualifierSet qualifierSet, String normalEnsembleId, String normalMemberId) {
        String nonEquidistantParamId = parameter.getId() + "-non_equi";
        String equidistantParamId = parameter.getId() + "-equi";
        DisplayOptionsSequence displayOptionsSequence = null;
        if (!equidistant) {
            ParameterDisplayOptionsCompositeKey key = new ParameterDisplayOptionsCompositeKey(
                    nonEquidistantParamId, qualifierSet, normalEnsembleId, normalMemberId);
            displayOptionsSequence = parameterDisplayOptionsMap.get(key);
        }
        if (displayOptionsSequence == null) {
            ParameterDisplayOptionsCompositeKey key = new ParameterDisplayOptionsCompositeKey(
                    equidistantParamId, qualifierSet, normalEnsembleId, normalMemberId);
            displayOptionsSequence = parameterDisplayOptionsMap.get(key);
        }
        return displayOptionsSequence;
    }

    /**
     * Null when no general display options are configured.
     */
    public String getCommentEditorPermission() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getCommentEditorPermission();
        }
        return null;
    }

    /**
     * Null when the marker has no display options.
     */
    public String getLabel(String timeMarker) {
        Integer markerIndex = markerIds.get(timeMarker);
        TimeMarkerDisplayOptionsComplexType timeMarkerDisplayOptionsComplexType = null;
        if (markerIndex != null && timeMarkersConfig != null)
            timeMarkerDisplayOptionsComplexType = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIndex);

        if (timeMarkerDisplayOptionsComplexType != null)
            return timeMarkerDisplayOptionsComplexType.getLabel();
        else return null;
    }

    public String getLabelEditorPermission() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getLabelEditorPermission();
        }
        return null;
    }

    /**
     * Returns the step flag only when the matched options also set a line style; otherwise false
     * even if step is configured.
     */
    public boolean isStep(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options != null && options.getLineStyle() != null) {
            return options.getStep();
        }
        return false;
    }

    /**
     * MAIN never gets per member legend items. An explicit flag on the matched options decides;
     * otherwise true only when an entry exists for exactly this ensemble and member under the
     * given qualifier set.
     */
    public boolean isLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        if (ensembleMember == EnsembleMember.MAIN) {
            return false;
        }
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (displayOptionsSequence != null && displayOptionsSequence.hasLegendItemPerEnsembleMember()) {
            return displayOptionsSequence.getLegendItemPerEnsembleMember();
        }
        displayOptionsSequence = findDisplayOptions(parameter, equidistant, qualifierSet,
                ensembleMember.getEnsembleId(), ensembleMember.getId());
        return displayOptionsSequence != null;
    }

    /**
     * True for a non-MAIN member whose matched options explicitly turn per member legend items off
     * while an entry exists for exactly this ensemble and member.
     */
    public boolean isSpecificColorAndNoLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet,
                                                                   boolean equidistant, EnsembleMember ensembleMember) {
        if (ensembleMember == EnsembleMember.MAIN) {
            return false;
        }
        DisplayOptionsSequence displayOptionsSequence = lookupDisplayOptions(parameter, qualifierSet, equidistant,
                ensembleMember);
        return displayOptionsSequence != null && displayOptionsSequence.hasLegendItemPerEnsembleMember()
                && !displayOptionsSequence.getLegendItemPerEnsembleMember()
                && findDisplayOptions(parameter, equidistant, qualifierSet, ensembleMember.getEnsembleId(),
                ensembleMember.getId()) != null;
    }

    /**
     * Null when the marker has no display options or no line style.
     */
    public String getLineStyle(String timeMarker) {

        Integer markerIndex = markerIds.get(timeMarker);
        TimeMarkerDisplayOptionsComplexType timeMarkerDisplayOptionsComplexType = null;
        if (markerIndex != null && timeMarkersConfig != null)
            timeMarkerDisplayOptionsComplexType = timeMarkersConfig.getTimeMarkerDisplayOptions(markerIndex);

        if (timeMarkerDisplayOptionsComplexType != null &&
                timeMarkerDisplayOptionsComplexType.getLineStyle() != null) {
            return timeMarkerDisplayOptionsComplexType.getLineStyle().toString();
        } else return null;
    }

    /**
     * Always 1, independent of any configuration.
     */
    public static double getLineWidth() {
        return 1;
    }

    public String getLineStyle(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options != null && options.getLineStyle() != null) {
            return options.getLineStyle().toString();
        }
        return TimeSeriesDisplayOptions.DEFAULTLINESTYLE;
    }

    /**
     * Line width from the matched options, otherwise DEFAULT_LINE_WIDTH.
     */
    public double getLineWidth(Parameter parameter, QualifierSet qualifiers, boolean equidistant,
                               EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options != null && options.hasLineWidth()) {
            return options.getLineWidth();
        }
        return TimeSeriesDisplayOptions.DEFAULT_LINE_WIDTH;
    }

    /**
     * Null when the matched options give neither marker style nor marker text, so a marker size
     * alone does not produce a marker; the size defaults to DEFAULTMARKERSIZE.
     */
    public ParameterDisplayMarker getParameterDisplayMarker(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        MarkerStyleEnumStringType style = null;
        String text = null;
        int size = TimeSeriesDisplayOptions.DEFAULTMARKERSIZE;
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options != null) {
            if (options.hasMarkerSize()) {
                size = options.getMarkerSize();
            }
            DisplayOptionsSequenceChoice choice = options.getDisplayOptionsSequenceChoice();
            if (choice != null) {
                if (choice.getMarkerStyle() != null) style = choice.getMarkerStyle();
                if (choice.getMarkerText() != null) text = choice.getMarkerText();
            }
        }
        if (style == null && text == null) {
            return null;
        }

        return new ParameterDisplayMarker(style, text, size);
    }

    /**
     * NaN signals that no maximum is configured for the series.
     */
    public double getMax(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return Double.NaN;

        if (!options.hasMax()) return Double.NaN;
        return options.getMax();
    }

    /**
     * Integer.MAX_VALUE when no gap is configured, which callers can treat as no limit.
     */
    public int getMaximumInterpolationGap() {
        if (generalDisplayOptionComplexType == null) {
            return Integer.MAX_VALUE;
        }
        if (!generalDisplayOptionComplexType.hasMaximumInterpolationGap()) {
            return Integer.MAX_VALUE;
        }
        return generalDisplayOptionComplexType.getMaximumInterpolationGap();
    }

    /**
     * NaN signals that no minimum is configured for the series.
     */
    public double getMin(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);
        if (options == null) return Double.NaN;

        if (!options.hasMin()) return Double.NaN;
        return options.getMin();
    }

    /**
     * Returns the configured description, or the given default for unmapped module instances.
     */
    public String getModuleInstanceDescription(ModuleInstanceDescriptor moduleInstance, String defaultValue) {
        return moduleInstanceDescriptions.getOrDefault(moduleInstance, defaultValue);
    }

    /**
     * Falls back to the module instance name.
     */
    public String getModuleInstanceDescription(ModuleInstanceDescriptor moduleInstance) {
        return getModuleInstanceDescription(moduleInstance, moduleInstance.getName());
    }

    /**
     * Takes the smaller of the configured display precision and the parameter's fraction digits,
     * using Integer.MAX_VALUE for either when absent. Options 2 and parameter 4 give 2; only
     * parameter 1 gives 1; neither configured leaves MAX_VALUE, which becomes 3.
     */
    public int getPrecision(Parameter parameter, QualifierSet qualifiers, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifiers, equidistant, ensembleMember);

        final int displayOptionsPrecision = Math.min(
                options != null && options.hasPrecision() ? options.getPrecision() : Integer.MAX_VALUE,
                parameter.getDisplayFractionDigitCount(Integer.MAX_VALUE));
        return displayOptionsPrecision == Integer.MAX_VALUE ? 3 : displayOptionsPrecision;

    }

    /**
     * NaN when the matched options set no scale unit.
     */
    public double getScaleUnit(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (options != null && options.hasScaleUnit()) {
            return options.getScaleUnit();
        }
        return Double.NaN;
    }

    /**
     * Long.MAX_VALUE when no maximum time span applies; a span that fails to convert is logged and
     * also falls back to Long.MAX_VALUE.
     */
    public long getMaxTimeSpanMillis(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (options != null) {
            TimeSpanComplexType maxTimeSpanComplexType = options.getMaxTimeSpan();
            if (maxTimeSpanComplexType != null) {
                try {
                    return CastorUtils.createTimeSpanFromCastor(maxTimeSpanComplexType, configFile);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Positive infinity when the matched options set no maximum value difference.
     */
    public float getMaxValueDifference(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (options == null) return Float.POSITIVE_INFINITY;
        if (options.hasMaxValueDifference()) {
            return options.getMaxValueDifference();
        }

        return Float.POSITIVE_INFINITY;
    }

    /**
     * Null when no general display options are configured.
     */
    public String getValueEditorPermission() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getValueEditorPermission();
        }
        return null;
    }

    /**
     * Never null: an absent section or function gives the empty string.
     */
    public String getLegendTextFunction() {
        if (generalDisplayOptionComplexType == null) {
            return "";
        } else if (generalDisplayOptionComplexType.getLegendTextFunction() == null) {
            return "";
        } else return generalDisplayOptionComplexType.getLegendTextFunction();
    }

    /**
     * These font size getters return fixed fallbacks only when the general display options section
     * is missing; when it exists its own values are returned directly.
     */
    public int getLegendFontSize() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getLegendFontSize();
        }
        return 11;
    }

    public int getThresholdLabelFontSize() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getThresholdLabelFontSize();
        }
        return 9;
    }

    /**
     * Defaults to true when no general display options exist.
     */
    public boolean getUnreliablesVisibleInChart() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getUnreliablesVisibleInChart();
        }
        return true;
    }

    public int getTickLabelFontSize() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getTickLabelFontSize();
        }
        return 9;
    }

    public boolean isHideAdditionalColumnsDescriptiveStatisticalFunctions() {
        return hideAdditionalColumnsDescriptiveStatisticalFunctions;
    }

    public int getAxisTitleFontSize() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getAxisTitleFontSize();
        }
        return 10;
    }

    /**
     * Hidden only when a legend placement is set and its type is 3; no placement keeps the legend
     * visible.
     */
    public boolean isLegendVisible() {
        boolean visible = true;
        if (legendPlacement != null) {
            if (legendPlacement.getType() == 3) visible = false;
        }
        return visible;
    }

    public boolean isShowAllQualifiers() {
        return showAllQualifiers;
    }

    public boolean isHideFooter() {
        return hideFooter;
    }

    public boolean isShowValueInLegend() {
        return showValueInLegend;
    }

    /**
     * No placement or an unlisted type gives VERTICAL; type 1 gives VERTICAL_IN and type 2
     * HORIZONTAL.
     */
    public LegendTitlePlus.LegendLocation getLegendLocation() {
        LegendTitlePlus.LegendLocation location;
        if (legendPlacement == null) {
            location = LegendTitlePlus.LegendLocation.VERTICAL;
        } else if (legendPlacement.getType() == 1) {
            location = LegendTitlePlus.LegendLocation.VERTICAL_IN;
        } else if (legendPlacement.getType() == 2) {
            location = LegendTitlePlus.LegendLocation.HORIZONTAL;
        } else {
            location = LegendTitlePlus.LegendLocation.VERTICAL;
        }
        return location;
    }

    public RelativePeriod getScrollerDefaultViewPeriod() {
        return scrollerDefaultViewPeriod;
    }

    /**
     * Exposes the defaultViewPeriod field; for a parsed configuration it comes from
     * defaultViewPeriod without a NEVER fallback.
     */
    public RelativePeriod getViewPeriod() {
        return defaultViewPeriod;
    }

    public RelativePeriod getTimeOfValidityDefaultViewPeriod() {
        return timeOfValidityDefaultViewPeriod;
    }

    public RelativePeriod getTimeOfValiditySearchPeriod() {
        return timeOfValiditySearchPeriod;
    }

    /**
     * Reuses the time marker color lookup with the TIME_OF_VALIDITY marker name; null when that
     * marker has no color.
     */
    public Color getTimeOfValidityColor() {
        return TimeSeriesDisplayOptions.this.getColor(TIME_OF_VALIDITY);
    }

    /**
     * False unless the general options explicitly enable it.
     */
    public boolean isAutoScaleForAllThresholds() {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasAutoScaleForAllThresholds()) {
            return generalDisplayOptionComplexType.getAutoScaleForAllThresholds();
        } else return false;
    }

    /**
     * False unless the general options explicitly enable it.
     */
    public boolean isOnlyShowThresholdsSharedByAllSeries() {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasOnlyShowThresholdsSharedByAllSeries()) {
            return generalDisplayOptionComplexType.getOnlyShowThresholdsSharedByAllSeries();
        } else return false;
    }

    /**
     * False unless the matched display options explicitly set inverted.
     */
    public boolean isInverted(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (options != null && options.hasInverted()) {
            return options.getInverted();
        }
        return false;
    }

    /**
     * False unless the matched display options explicitly set logarithmic.
     */
    public boolean isLogarithmic(Parameter parameter, QualifierSet qualifierSet, boolean equidistant, EnsembleMember ensembleMember) {
        DisplayOptionsSequence options = lookupDisplayOptions(parameter, qualifierSet, equidistant, ensembleMember);
        if (options != null && options.hasLogarithmic()) {
            return options.getLogarithmic();
        }
        return false;
    }

    /**
     * Inverse of convertDatum; local datum is assumed when the flag or the whole section is
     * absent.
     */
    public boolean isLocalDatum() {
        if (generalDisplayOptionComplexType != null && generalDisplayOptionComplexType.hasConvertDatum()) {
            return !generalDisplayOptionComplexType.getConvertDatum();
        } else return true;
    }

    /**
     * Converts the configured percentage to a fraction, so 25 becomes 0.25; 0 without general
     * options.
     */
    public double getBarMargin() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getBarMarginPercentage() / 100.;
        }
        return 0.;
    }

    /**
     * 30 when no general display options exist.
     */
    public double getToolTipMargin() {
        if (generalDisplayOptionComplexType != null) {
            return generalDisplayOptionComplexType.getToolTipMargin();
        }
        return 30;
    }

    /**
     * Null when no general display options exist.
     */
    public String[] getHeaderLines() {
        return generalDisplayOptionComplexType != null ? generalDisplayOptionComplexType.getHeaderLine() : null;
    }

    /**
     * Integer.MIN_VALUE marks a unit without a configured position, including the case where no
     * tick units config existed.
     */
    public int getDateTickMarkPosition(TimeUnit unit) {
        if (dateTickMarkPositions == null) {
            return Integer.MIN_VALUE;
        } else {
            Integer pos = dateTickMarkPositions.get(unit);
            if (pos == null) {
                return Integer.MIN_VALUE;
            }
            return pos;
        }
    }

    public ExternalImagesSources getExternalImageSourcesSources() {
        return externalImageSourcesSources;
    }

    /**
     * Null unless graphical editing with adjust shape by dragging is configured.
     */
    public String getAstronomicalNumberCorrectionTimeAttribute() {
        if (graphicalEditingConfigComplexType != null && graphicalEditingConfigComplexType.getAdjustShapeByDragging() != null) {
            return graphicalEditingConfigComplexType.getAdjustShapeByDragging().getCorrectionTimeLocationAttribute();
        }
        return null;
    }

    /**
     * False unless adjust shape by dragging is configured and explicitly enables it.
     */
    public boolean showAstronomicalNumberForHighAndLowWater() {
        return graphicalEditingConfigComplexType != null && graphicalEditingConfigComplexType.getAdjustShapeByDragging() != null && graphicalEditingConfigComplexType.getAdjustShapeByDragging().getShowAstronomicalNumber();
    }

    public GraphicalEditEnumStringType getGraphicalEditEnumStringType() {
        return graphicalEditEnumStringType;
    }

    public boolean isShowDisplayGroupsHideAllToolWindows() {
        return showDisplayGroupsHideAllToolWindowsEnabled;
    }

    /**
     * False when the element is absent, otherwise its enabled flag.
     */
    private static boolean createShowDisplayGroupsHideAllToolWindowsEnabled(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig) {
        if (timeSeriesDisplayConfig.getShowDisplayGroupsHideAllToolWindows() == null) return false;
        return timeSeriesDisplayConfig.getShowDisplayGroupsHideAllToolWindows().getEnabled();
    }

    public List<CombinedTimeSeriesStatisticalFunction> getCombinedTimeSeriesStatisticalFunctions() {
        return combinedTimeSeriesStatisticalFunctions;
    }

    public List<TimeStep> getResamplingTimeSteps() {
        return resamplingTimeSteps;
    }

    public List<Box<AttributeDef, String>> getInfoAttributeDefs() {
        return infoAttributeDefs;
    }

    public Locations getGlobalDatumLocations() {
        return globalDatumLocations;
    }

    /**
     * Joins the periods of all configured read only periods for this series and time zero; with
     * none configured the result stays Period.NEVER.
     */
    public Period getReadOnlyPeriod(TimeSeriesArray timeSeries, long timeZero) {
        Period result = Period.NEVER;
        for (ReadOnlyPeriod readOnlyPeriod : readOnlyPeriods) {
            result = result.join(readOnlyPeriod.getReadOnlyPeriod(timeSeries, timeZero));
        }

        return result;
    }

    /**
     * Identity comparison, so only the shared NONE instance is reported as none.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
