/*
 * Builds immutable sets of threshold values from parsed configuration objects, and answers
 * questions about which thresholds apply to a time series and which of them a level crosses.
 * createFromCastor picks one of two construction paths. The stage/discharge path reads two groups
 * of time series sets, each with its own threshold values and unit conversion. The single-group
 * path sorts the group's parameters into stage and discharge ones according to an optional
 * deprecated conversion choice. Either path appends one new instance to the caller's list, and
 * createFromCastor then sets the stand-down flag, location attribute ids and grace time on that
 * last element. Copy methods derive filtered, re-targeted or resolved sets from an existing one,
 * and the crossing queries compare levels with the threshold values at a time, filtered by
 * threshold groups and season.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.DeprecatedConversionChoice;
import nl.ixvodex.fews.castor.DischargeStageConversionComplexType;
import nl.ixvodex.fews.castor.ForecastAvailableValueComplexType;
import nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup;
import nl.ixvodex.fews.castor.RatingCurveMappingComplexType;
import nl.ixvodex.fews.castor.StageDischargeConversionComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.ThresholdValueSetSequence;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The superclass receives a hash computed from the id alone, so the name and the threshold arrays
 * have no part in it. Instances are built only through the private constructors, which are reached
 * from the static factories and the copy methods.
 */
public final class ThresholdValueSet extends Entry<ThresholdValueSet> implements Identifiable, MemorySizeProvider {

    /**
     * Runtime type handle; getMemorySize uses it for the shallow size of an instance.
     */
    public static final Clasz<ThresholdValueSet> clasz = Clasz.get(ThresholdValueSet.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * The time series sets these thresholds are checked against; isApplicable walks them in order.
     */
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Regular level threshold values followed by event level threshold values, in that order, so
     * positions passed to getLevelThresholdValue depend on this layout.
     */
    private final LevelThresholdValue[] levelThresholdValues;
    private final RateThresholdValue[] rateThresholdValues;
    private final MaxThresholdValue[] maxThresholdValues;
    /**
     * Not a constructor argument: createFromCastor sets it on the freshly added instance, and
     * every copy made through the constructor starts again at false.
     */
    private boolean standDownIndividualLocations = false;
    /**
     * Long.MIN_VALUE means no grace time was configured; createFromCastor overwrites it only when
     * the configuration has one, and the copy methods pass the current value on.
     */
    private long graceTime = Long.MIN_VALUE;

    /**
     * Stays null until createFromCastor fills it; copies made through the constructor do not carry
     * it over.
     */
    @Nullable
    private String[] locationAttributeIds = null;

    /**
     * Null when the configuration has no forecast-available element; createForThresholdGroups and
     * createForRateThreshold also pass null for their copies.
     */
    @Nullable
    private final ForecastAvailableThresholdValue forecastAvailableThreshold;

    private final String id;
    private final CharSequence name;
    /**
     * When true, isApplicable also requires the header's qualifier set to equal that of the
     * configured time series set.
     */
    private final boolean considerQualifiers;
    private final ConfigFile configFile;
    /**
     * Every threshold group of the region; computeApplicableThresholdGroups scans it, and
     * allThresholdGroupsSelected compares a selection against it.
     */
    private final ThresholdGroups regionThresholdGroups;
    @Nullable
    private final DeprecatedRatingCurveTransformation deprecatedRatingCurve;
    /**
     * Parameters whose values are stage; getParameterType checks this array before
     * dischargeParameters.
     */
    private final Parameter[] stageParameters;
    private final Parameter[] dischargeParameters;
    /**
     * Location.NONE when no rating curve location was configured or the configured id could not be
     * found.
     */
    private final Location ratingCurveLocation;
    private final QualifierSet ratingCurveQualifierSet;

    @Nullable
    private ThresholdValueSets.ActionEventCodesExtender levelActionEventCodeExtender = null;

    /**
     * Returns Long.MIN_VALUE when no grace time is configured.
     */
    public long getGraceTime() {
        return this.graceTime;
    }

    /**
     * Affects only this instance and copies made after the call; copies made earlier keep the
     * extender they received.
     */
    void setLevelActionEventCodeExtender(final ThresholdValueSets.ActionEventCodesExtender levelActionEventCodeExtender) {
        this.levelActionEventCodeExtender = levelActionEventCodeExtender;
    }

    private ThresholdValueSet(final String id,
                             final CharSequence name,
                             final boolean considerQualifiers,
                             final TimeSeriesSets timeSeriesSets,
                             final LevelThresholdValue[] levelThresholdValues,
                             final RateThresholdValue[] rateThresholdValues,
                             final MaxThresholdValue[] maxThresholdValues,
                             @Nullable final ForecastAvailableThresholdValue forecastAvailableThreshold,
                             final ConfigFile configFile,
                             final ThresholdGroups regionThresholdGroups,
                             @Nullable final DeprecatedRatingCurveTransformation deprecatedRatingCurve,
                             final Parameter[] stageParameters,
                             final Parameter[] dischargeParameters,
                             final Location ratingCurveLocation,
                             final QualifierSet ratingCurveQualifierSet,
                             final long graceTime,
                             @Nullable ThresholdValueSets.ActionEventCodesExtender levelActionEventCodeExtender) {
        // Validates the required references, and also enforces that a deprecated rating curve
        // cannot be combined with a rating curve location or qualifier set other than NONE, before
        // the id-based hash is passed to the superclass.
        super(Arguments.require.notNull(id)
                .notNull(timeSeriesSets)
                .notNull(levelThresholdValues)
                .notNull(rateThresholdValues)
                .notNull(maxThresholdValues)
                .notNull(regionThresholdGroups)
                .notNull(stageParameters)
                .notNull(dischargeParameters)
                .notNull(ratingCurveLocation)
                .notNull(ratingCurveQualifierSet)
                .not((!ratingCurveLocation.isNone() || !ratingCurveQualifierSet.isNone()) && deprecatedRatingCurve != null)
                .toSuper(Entry.hash(id)));
        this.considerQualifiers = considerQualifiers;
        this.forecastAvailableThreshold = forecastAvailableThreshold;
        this.id = id;
        this.levelThresholdValues = levelThresholdValues;
        this.maxThresholdValues = maxThresholdValues;
        this.name = name;
        this.rateThresholdValues = rateThresholdValues;
        this.timeSeriesSets = timeSeriesSets;
        this.configFile = configFile;
        this.regionThresholdGroups = regionThresholdGroups;
        this.deprecatedRatingCurve = deprecatedRatingCurve;
        this.stageParameters = stageParameters;
        this.dischargeParameters = dischargeParameters;
        this.ratingCurveLocation = ratingCurveLocation;
        this.ratingCurveQualifierSet = ratingCurveQualifierSet;
        this.graceTime = graceTime;
        this.levelActionEventCodeExtender = levelActionEventCodeExtender;
    }

    /**
     * Appends exactly one new set to list, or throws a configuration error and leaves the list
     * unchanged. The post-processing at the end assumes that the set just built is the last
     * element of list.
     */
    public static void createFromCastor(final ThresholdValueSetComplexType thresholdValueSet,
                                        final AttributeDefs attributeDefs,
                                        final LocationSets locationSets,
                                        final RegionParameters regionParameters,
                                        final RegionQualifiers regionQualifiers,
                                        final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                        final ModuleInstanceSets moduleInstanceSets,
                                        final RegionLocations regionLocations,
                                        final TimeSteps timeSteps,
                                        final ThresholdGroups regionThresholdGroups,
                                        final FlagSourceColumns columns,
                                        final DeprecatedRatingCurves deprecatedRatingCurves,
                                        final TimeSeriesSet.Builder timeSeriesSetBuilder,
                                        final ConfigFile configFile,
                                        final List<ThresholdValueSet> list) throws Exception {
        Arguments.require.notNull(thresholdValueSet);

        final String id = thresholdValueSet.getId();
        // The name is interned together with the id as a second argument.
        final String name = TextUtils.intern(thresholdValueSet.getName(), id);
        TextUtils.intern(thresholdValueSet.getDescription());
        // The configuration carries a choice between two sequences: one with separate stage and
        // discharge blocks, and one with a single block of time series sets.
        final ThresholdValueSetComplexTypeChoiceSequence2 choiceSequence2 = thresholdValueSet.getThresholdValueSetComplexTypeChoice().getThresholdValueSetComplexTypeChoiceSequence2();
        final boolean considerQualifiers = thresholdValueSet.getConsiderQualifiers();
        final ThresholdValueSetComplexTypeChoiceSequence choiceSequence = thresholdValueSet.getThresholdValueSetComplexTypeChoice().getThresholdValueSetComplexTypeChoiceSequence();
        // The stage/discharge sequence is tested first, so if both were present it would be the
        // one used.
        if (choiceSequence != null) {
            createFromCastorStageDischarge(considerQualifiers,
                    attributeDefs,
                    locationSets,
                    regionParameters,
                    regionQualifiers,
                    regionModuleInstanceDescriptors,
                    moduleInstanceSets,
                    regionLocations,
                    timeSteps,
                    regionThresholdGroups,
                    columns,
                    configFile,
                    list,
                    id,
                    name,
                    choiceSequence,
                    timeSeriesSetBuilder,
                    Season.ALL_YEAR);
        } else if (choiceSequence2 != null) {
            createFromCastorWithoutStageDischarge(considerQualifiers,
                    attributeDefs,
                    regionLocations.getRelations(),
                    locationSets,
                    regionParameters,
                    regionQualifiers,
                    regionModuleInstanceDescriptors,
                    moduleInstanceSets,
                    regionLocations,
                    timeSteps,
                    regionThresholdGroups,
                    columns,
                    deprecatedRatingCurves,
                    configFile,
                    list,
                    id,
                    name,
                    choiceSequence2,
                    timeSeriesSetBuilder,
                    Season.ALL_YEAR);
        } else {
            // Reached when neither sequence is present; nothing has been added to list at this
            // point.
            throw configFile.error("thresholdValueSet for %s is not a valid config", id);
        }

        // The constructor does not take these three settings, so they are written afterwards into
        // the instance the helper just appended at the end of list.
        final ThresholdValueSet thresholdValueSetToFillWithExtraInfo = list.get(list.size() - 1);
        thresholdValueSetToFillWithExtraInfo.standDownIndividualLocations = thresholdValueSet.getStandDownIndividualLocations();
        thresholdValueSetToFillWithExtraInfo.locationAttributeIds = (String[])Clasz.strings.internEmptyArray(thresholdValueSet.getLocationAttributeId());

        // Without a configured grace time the Long.MIN_VALUE set by the helper stays in place.
        if (thresholdValueSet.getGraceTime()!=null) {
            thresholdValueSetToFillWithExtraInfo.graceTime = CastorUtils.createTimeSpanFromCastor(thresholdValueSet.getGraceTime(), configFile);
        }
    }

    /**
     * Single-group path: reads one group of time series sets, and uses the optional deprecated
     * conversion choice to decide which parameters hold the configured thresholds and which are
     * the converted ones. The season argument is not used.
     */
    private static void createFromCastorWithoutStageDischarge(final boolean considerQualifiers,
                                                              final AttributeDefs attributeDefs,
                                                              final LocationRelations locationRelations,
                                                              final LocationSets locationSets,
                                                              final RegionParameters regionParameters,
                                                              final RegionQualifiers regionQualifiers,
                                                              final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                              final ModuleInstanceSets moduleInstanceSets,
                                                              final RegionLocations regionLocations,
                                                              final TimeSteps timeSteps,
                                                              final ThresholdGroups regionThresholdGroups,
                                                              final FlagSourceColumns columns,
                                                              final DeprecatedRatingCurves deprecatedRatingCurves,
                                                              final ConfigFile configFile,
                                                              final List<ThresholdValueSet> list,
                                                              final String id,
                                                              final String name,
                                                              final ThresholdValueSetComplexTypeChoiceSequence2 choiceSequence,
                                                              final TimeSeriesSet.Builder timeSeriesSetBuilder,
                                                              @SuppressWarnings("unused") final Season season) throws Exception {
        final TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(
                choiceSequence.getTimeSeriesSet(),
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                regionLocations,
                timeSteps,
                TimeZoneUtils.GMT,
                columns,
                false,
                timeSeriesSetBuilder,
                configFile);
        // Thresholds are evaluated only against scalar and sample time series; any other kind of
        // set in the group stops the load with a configuration error.
        if (!timeSeriesSets.containsOnlyScalarsAndSamples()) {
            throw configFile.error("Only scalar and sample time series sets are allowed for thresholds");
        }
        final DeprecatedConversionChoice deprecatedConversionChoice = choiceSequence.getDeprecatedConversionChoice();

        // OTHER when there is no deprecated conversion choice, otherwise STAGE or DISCHARGE as
        // decided by getConfiguredThresholdValueType.
        final ThresholdValueType type = getConfiguredThresholdValueType(deprecatedConversionChoice);

        final Parameters parameters = timeSeriesSets.getParameters();
        final Parameter[] levelParameters;
        final Parameter[] flowParameters;
        final Parameter[] conversionParameters;
        // Splits the group's parameters. For STAGE with discharge ids {"B"} and parameters [A, B],
        // flow = [B], level = [A], and the unit conversion is derived from [A]. DISCHARGE mirrors
        // this using the listed stage ids, and takes the conversion from the flow side.
        switch (type) {
            case STAGE:
                final String[] dischargeParameterIds = getDischargeParameterIds(deprecatedConversionChoice, configFile);
                flowParameters = getParametersIncluding(dischargeParameterIds, parameters);
                levelParameters = getParametersExcluding(dischargeParameterIds, parameters);
                conversionParameters = levelParameters;
                break;
            case DISCHARGE:
                final String[] stageParameterIds = getStageParameterIds(deprecatedConversionChoice, configFile);
                levelParameters = getParametersIncluding(stageParameterIds, parameters);
                flowParameters = getParametersExcluding(stageParameterIds, parameters);
                conversionParameters = flowParameters;
                break;
            default:
                // Without a conversion choice all parameters feed the unit conversion, and both
                // classification arrays stay empty, so getParameterType later returns OTHER for
                // every parameter.
                conversionParameters = Parameter.clasz.newArrayFrom(parameters);
                levelParameters = Parameter.clasz.emptyArray();
                flowParameters = Parameter.clasz.emptyArray();
                break;
        }
        final String ratingCurveId;
        // A rating curve id comes only from the rating curve mapping element; the stage/discharge
        // conversion elements leave it null.
        if (deprecatedConversionChoice != null && deprecatedConversionChoice.getRatingCurve() != null){
            ratingCurveId = deprecatedConversionChoice.getRatingCurve().getId();
        } else {
            ratingCurveId = null;
        }
        // May return null, for example when no unit is configured or the parameters have different
        // units; the threshold value factories receive that null.
        final UnitConversion unitConversion = getUnitConversion(
                choiceSequence.getThresholdValueSetSequence(),
                conversionParameters,
                id,
                configFile);
        // Only the stage/discharge conversion elements carry a rating curve location or
        // qualifiers. A rating curve mapping therefore yields NONE for both, which keeps the
        // constructor's rule about deprecated rating curves satisfied.
        final Location ratingCurveLocation = (deprecatedConversionChoice != null) ? getRatingCurveLocation(regionLocations, deprecatedConversionChoice) : Location.NONE;
        final QualifierSet ratingCurveQualifierSet = (deprecatedConversionChoice != null) ? getRatingCurveQualifierSet(regionQualifiers, deprecatedConversionChoice) : QualifierSet.NONE;
        ForecastAvailableThresholdValue forecastAvailableThreshold = null;
        final ForecastAvailableValueComplexType fct =  choiceSequence.getForecastAvailableThresholdValue();
        if (fct != null){
            forecastAvailableThreshold = ForecastAvailableThresholdValue.createFromCastor(
                    fct,
                    regionThresholdGroups,
                    regionParameters,
                    configFile);
        }
        // Delegates with the level parameters as stage parameters and the flow parameters as
        // discharge parameters.
        createFromCastorWithoutStageDischarge(considerQualifiers,
                attributeDefs,
                locationRelations,
                timeSeriesSets,
                levelParameters,
                flowParameters,
                choiceSequence.getThresholdValueSetSequence(),
                regionThresholdGroups,
                deprecatedRatingCurves,
                configFile,
                id,
                unitConversion,
                type,
                ratingCurveId,
                forecastAvailableThreshold,
                name,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                list);
    }

    /**
     * Stage/discharge path: two separate groups of time series sets, each with its own threshold
     * value sequence and its own unit conversion. It never uses a deprecated rating curve.
     */
    private static void createFromCastorStageDischarge(final boolean considerQualifiers,
                                                       final AttributeDefs attributeDefs,
                                                       final LocationSets locationSets,
                                                       final RegionParameters regionParameters,
                                                       final RegionQualifiers regionQualifiers,
                                                       final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                       final ModuleInstanceSets moduleInstanceSets,
                                                       final RegionLocations regionLocations,
                                                       final TimeSteps timeSteps,
                                                       final ThresholdGroups regionThresholdGroups,
                                                       final FlagSourceColumns columns,
                                                       final ConfigFile configFile,
                                                       final List<ThresholdValueSet> list,
                                                       final String id,
                                                       final String name,
                                                       final ThresholdValueSetComplexTypeChoiceSequence choiceSequence,
                                                       final TimeSeriesSet.Builder timeSeriesSetBuilder,
                                                       final Season season) throws Exception {
        final TimeSeriesSets stageTimeSeriesSets = TimeSeriesSet.createFromCastor(
                choiceSequence.getStage().getTimeSeriesSet(),
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                regionLocations,
                timeSteps,
                TimeZoneUtils.GMT,
                columns,
                false,
                timeSeriesSetBuilder,
                configFile);

        final TimeSeriesSets dischargeTimeSeriesSets = TimeSeriesSet.createFromCastor(
                choiceSequence.getDischarge().getTimeSeriesSet(),
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                regionLocations,
                timeSteps,
                TimeZoneUtils.GMT,
                columns,
                false,
                timeSeriesSetBuilder,
                configFile);

        // Every parameter of the stage sets counts as stage, and every parameter of the discharge
        // sets counts as discharge, without filtering by id.
        final Parameter[] stageParameters = Parameter.clasz.newArrayFrom(stageTimeSeriesSets.getParameters());
        final Parameter[] dischargeParameters = Parameter.clasz.newArrayFrom(dischargeTimeSeriesSets.getParameters());

        // The two conversions are computed separately, so stage and discharge may each use a
        // different configured unit. Within each side, however, all parameters must share one
        // unit.
        final UnitConversion stageUnitConversion = getUnitConversion(
                choiceSequence.getStage().getThresholdValueSetSequence(),
                stageParameters,
                id,
                configFile);

        final UnitConversion dischargeUnitConversion = getUnitConversion(
                choiceSequence.getDischarge().getThresholdValueSetSequence(),
                dischargeParameters,
                id,
                configFile);

        ForecastAvailableThresholdValue forecastAvailableThreshold = null;
        final ForecastAvailableValueComplexType fct =  choiceSequence.getForecastAvailableThresholdValue();
        if (fct != null){
            forecastAvailableThreshold = ForecastAvailableThresholdValue.createFromCastor(
                    fct,
                    regionThresholdGroups,
                    regionParameters,
                    configFile);
        }
        // In this path the rating curve location and qualifiers are read directly from the
        // sequence rather than from a deprecated conversion element.
        final Location ratingCurveLocation = getRatingCurveLocation(regionLocations, choiceSequence.getRatingCurveLocationAndQualifierSequenceGroup());
        final QualifierSet ratingCurveQualifierSet = getRatingCurveQualifierSet(regionQualifiers, choiceSequence.getRatingCurveLocationAndQualifierSequenceGroup());

        // The two groups are merged into one collection, so the scalar-and-sample check below
        // covers both sides at once.
        final TimeSeriesSets timeSeriesSets = new TimeSeriesSets(new TimeSeriesSets[]{stageTimeSeriesSets, dischargeTimeSeriesSets});
        if (!timeSeriesSets.containsOnlyScalarsAndSamples()) {
            throw configFile.error("Only scalar and sample time series sets are allowed for thresholds");
        }
        // Passes the stage and discharge threshold sequences separately so each keeps its own unit
        // conversion and type.
        createFromCastorStageDischarge(considerQualifiers,
                attributeDefs,
                regionLocations.getRelations(),
                timeSeriesSets,
                stageParameters,
                dischargeParameters,
                choiceSequence.getStage().getThresholdValueSetSequence(),
                choiceSequence.getDischarge().getThresholdValueSetSequence(),
                regionThresholdGroups,
                configFile,
                id,
                stageUnitConversion,
                dischargeUnitConversion,
                forecastAvailableThreshold,
                name,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                list,
                season);
    }

    /**
     * Called only for the STAGE type, which getConfiguredThresholdValueType returns only when one
     * of these two elements matches. The error branch therefore covers a choice that does not fit
     * that classification.
     */
    private static String[] getDischargeParameterIds(final DeprecatedConversionChoice deprecatedConversionChoice,
                                                     final ConfigFile configFile) throws Exception {
        final StageDischargeConversionComplexType stageDischargeConversionComplexType = deprecatedConversionChoice.getStageDischargeConversion();
        final RatingCurveMappingComplexType ratingCurveMappingComplexType = deprecatedConversionChoice.getRatingCurve();
        final String[] dischargeParameterIds;
        if (stageDischargeConversionComplexType != null) {
            dischargeParameterIds = stageDischargeConversionComplexType.getDischargeParameterId();
        } else if (ratingCurveMappingComplexType != null && ratingCurveMappingComplexType.getRatingCurveType() == RatingCurveTypeEnumStringType.LEVELTOFLOW) {
            dischargeParameterIds = ratingCurveMappingComplexType.getParameterId();
        } else {
            throw configFile.error("Invalid deprecatedConversionChoice configured in schema.");
        }
        return dischargeParameterIds;
    }

    /**
     * Counterpart of getDischargeParameterIds for the DISCHARGE type: reads the stage parameter
     * ids from a discharge-to-stage conversion or from a flow-to-level rating curve mapping.
     */
    private static String[] getStageParameterIds(final DeprecatedConversionChoice deprecatedConversionChoice,
                                                 final ConfigFile configFile) throws Exception {
        final DischargeStageConversionComplexType dischargeStageConversionComplexType = deprecatedConversionChoice.getDischargeStageConversion();
        final RatingCurveMappingComplexType ratingCurveMappingComplexType = deprecatedConversionChoice.getRatingCurve();
        final String[] stageParameterIds;
        if (dischargeStageConversionComplexType != null) {
            stageParameterIds = dischargeStageConversionComplexType.getStageParameterId();
        } else if (ratingCurveMappingComplexType != null && ratingCurveMappingComplexType.getRatingCurveType() == RatingCurveTypeEnumStringType.FLOWTOLEVEL) {
            stageParameterIds = ratingCurveMappingComplexType.getParameterId();
        } else {
            throw configFile.error("Invalid deprecatedConversionChoice configured in schema.");
        }
        return stageParameterIds;
    }

    /**
     * Maps the deprecated conversion choice to the type of the configured threshold values. The
     * discharge-side test runs first, so a choice that matched both tests would be classified as
     * DISCHARGE.
     */
    private static ThresholdValueType getConfiguredThresholdValueType(@Nullable final DeprecatedConversionChoice deprecatedConversionChoice) {
        if (deprecatedConversionChoice == null) {
            return ThresholdValueType.OTHER;
        }
        final DischargeStageConversionComplexType dischargeStageConversionComplexType = deprecatedConversionChoice.getDischargeStageConversion();
        final StageDischargeConversionComplexType stageDischargeConversionComplexType = deprecatedConversionChoice.getStageDischargeConversion();
        final RatingCurveMappingComplexType ratingCurveMappingComplexType = deprecatedConversionChoice.getRatingCurve();
        if (dischargeStageConversionComplexType != null || (ratingCurveMappingComplexType != null && ratingCurveMappingComplexType.getRatingCurveType() == RatingCurveTypeEnumStringType.FLOWTOLEVEL)) {
            return ThresholdValueType.DISCHARGE;
        } else if (stageDischargeConversionComplexType != null || (ratingCurveMappingComplexType != null && ratingCurveMappingComplexType.getRatingCurveType() == RatingCurveTypeEnumStringType.LEVELTOFLOW)) {
            return ThresholdValueType.STAGE;
        } else {
            // A rating curve mapping of any other type, or an empty choice, leaves the thresholds
            // unconverted.
            return ThresholdValueType.OTHER;
        }
    }

    /**
     * Builds the level, rate, max and event level threshold values from one sequence, all with the
     * same unit conversion and type, and appends one new set to list. A null sequence yields empty
     * arrays of every kind.
     */
    private static void createFromCastorWithoutStageDischarge(final boolean considerQualifiers,
                                                              final AttributeDefs attributeDefs,
                                                              final LocationRelations locationRelations,
                                                              final TimeSeriesSets timeSeriesSets,
                                                              final Parameter[] stageParameters,
                                                              final Parameter[] dischargeParameter,
                                                              @Nullable final ThresholdValueSetSequence choiceSequence,
                                                              final ThresholdGroups regionThresholdGroups,
                                                              final DeprecatedRatingCurves deprecatedRatingCurves,
                                                              final ConfigFile configFile,
                                                              final String id,
                                                              final UnitConversion unitConversion,
                                                              final ThresholdValueType thresholdValueType,
                                                              @Nullable final String ratingCurveId,
                                                              @Nullable final ForecastAvailableThresholdValue forecastAvailableThreshold,
                                                              final String name,
                                                              final Location ratingCurveLocation,
                                                              final QualifierSet ratingCurveQualifierSet,
                                                              final List<ThresholdValueSet> list) throws Exception {
        // Resolved by id from the region's deprecated rating curves; when no id was configured the
        // set has no deprecated rating curve.
        final DeprecatedRatingCurveTransformation deprecatedRatingCurve = (ratingCurveId != null) ? deprecatedRatingCurves.getUsingRatingCurveId(ratingCurveId) : null;
        final LevelThresholdValue[] levelThresholdValues = (choiceSequence != null) ? LevelThresholdValue.createFromCastor(
                attributeDefs,
                locationRelations,
                choiceSequence.getThresholdValueSetSequenceChoice(),
                regionThresholdGroups,
                id,
                configFile,
                unitConversion,
                thresholdValueType) : LevelThresholdValue.clasz.emptyArray();
        final RateThresholdValue[] rateThresholdValues = (choiceSequence != null) ? RateThresholdValue.createFromCastor(
                choiceSequence,
                regionThresholdGroups,
                id,
                configFile,
                unitConversion,
                thresholdValueType,
                attributeDefs,
                locationRelations) : RateThresholdValue.clasz.emptyArray();

        final MaxThresholdValue[] maxThresholdValues = (choiceSequence != null) ? MaxThresholdValue.createFromCastor(
                attributeDefs,
                locationRelations,
                choiceSequence,
                regionThresholdGroups,
                id,
                configFile,
                unitConversion,
                thresholdValueType) : MaxThresholdValue.clasz.emptyArray();

        // Event thresholds are read from the same sequence as the other threshold values and
        // become part of the level threshold array.
        final LevelThresholdValue[] eventLevelThresholdValues = choiceSequence == null ? LevelThresholdValue.clasz.emptyArray() :
                LevelThresholdValue.createEventThresholdValuesFromCastor(attributeDefs,
                        locationRelations,
                        choiceSequence,
                        regionThresholdGroups,
                        id,
                        configFile,
                        unitConversion,
                        thresholdValueType);

        // Reuses the regular array when there are no event values, to avoid a copy. Otherwise the
        // regular values come first and the event values follow.
        final LevelThresholdValue[] combinedLevelThresholds = eventLevelThresholdValues.length==0 ? levelThresholdValues :
                Stream.concat(Arrays.stream(levelThresholdValues), Arrays.stream(eventLevelThresholdValues)).toArray(LevelThresholdValue[]::new);

        // Grace time and extender start at their defaults here; createFromCastor and
        // setLevelActionEventCodeExtender fill them in afterwards.
        list.add(new ThresholdValueSet(
                TextUtils.intern(id),
                name,
                considerQualifiers,
                timeSeriesSets,
                combinedLevelThresholds,
                rateThresholdValues,
                maxThresholdValues,
                forecastAvailableThreshold,
                configFile,
                regionThresholdGroups,
                deprecatedRatingCurve,
                stageParameters,
                dischargeParameter,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                Long.MIN_VALUE, null));
    }

    /**
     * Stage values are added before discharge values in each of the three arrays, and each value
     * is tagged with the side it came from. The season argument is not used.
     */
    private static void createFromCastorStageDischarge(final boolean considerQualifiers,
                                                       final AttributeDefs attributeDefs,
                                                       final LocationRelations locationRelations,
                                                       final TimeSeriesSets timeSeriesSets,
                                                       final Parameter[] stageParameters,
                                                       final Parameter[] dischargeParameters,
                                                       @Nullable final ThresholdValueSetSequence stageChoiceSequence,
                                                       @Nullable final ThresholdValueSetSequence dischargeChoiceSequence,
                                                       final ThresholdGroups regionThresholdGroups,
                                                       final ConfigFile configFile,
                                                       final String id,
                                                       @Nullable final UnitConversion stageUnitConversion,
                                                       @Nullable final UnitConversion dischargeUnitConversion,
                                                       @Nullable final ForecastAvailableThresholdValue forecastAvailableThreshold,
                                                       final String name,
                                                       final Location ratingCurveLocation,
                                                       final QualifierSet ratingCurveQualifierSet,
                                                       final List<ThresholdValueSet> list,
                                                       @SuppressWarnings("unused") final Season season) throws Exception {
        final ArrayBuilder<LevelThresholdValue> levelThresholdValueArrayBuilder = LevelThresholdValue.clasz.newArrayBuilder();
        final ArrayBuilder<MaxThresholdValue> maxThresholdValueArrayBuilder = MaxThresholdValue.clasz.newArrayBuilder();
        final ArrayBuilder<RateThresholdValue> rateThresholdValueArrayBuilder = RateThresholdValue.clasz.newArrayBuilder();
        // A missing stage sequence adds nothing, so a set may contain only discharge thresholds,
        // and the same holds the other way round.
        if (stageChoiceSequence != null) {
            levelThresholdValueArrayBuilder.addAll(Arrays.asList(LevelThresholdValue.createFromCastor(
                    attributeDefs,
                    locationRelations,
                    stageChoiceSequence.getThresholdValueSetSequenceChoice(),
                    regionThresholdGroups,
                    id,
                    configFile,
                    stageUnitConversion,
                    ThresholdValueType.STAGE)));
            rateThresholdValueArrayBuilder.addAll(Arrays.asList(RateThresholdValue.createFromCastor(
                    stageChoiceSequence,
                    regionThresholdGroups,
                    id,
                    configFile,
                    stageUnitConversion,
                    ThresholdValueType.STAGE,
                    attributeDefs,
                    locationRelations)));
            maxThresholdValueArrayBuilder.addAll(Arrays.asList(MaxThresholdValue.createFromCastor(
                    attributeDefs,
                    locationRelations,
                    stageChoiceSequence,
                    regionThresholdGroups,
                    id,
                    configFile,
                    stageUnitConversion,
                    ThresholdValueType.STAGE)));
        }
        if (dischargeChoiceSequence != null) {
            levelThresholdValueArrayBuilder.addAll(Arrays.asList(LevelThresholdValue.createFromCastor(
                    attributeDefs,
                    locationRelations,
                    dischargeChoiceSequence.getThresholdValueSetSequenceChoice(),
                    regionThresholdGroups,
                    id,
                    configFile,
                    dischargeUnitConversion,
                    ThresholdValueType.DISCHARGE)));
            rateThresholdValueArrayBuilder.addAll(Arrays.asList(RateThresholdValue.createFromCastor(
                    dischargeChoiceSequence,
                    regionThresholdGroups,
                    id,
                    configFile,
                    dischargeUnitConversion,
                    ThresholdValueType.DISCHARGE,
                    attributeDefs,
                    locationRelations)));
            maxThresholdValueArrayBuilder.addAll(Arrays.asList(MaxThresholdValue.createFromCastor(
                    attributeDefs,
                    locationRelations,
                    dischargeChoiceSequence,
                    regionThresholdGroups,
                    id,
                    configFile,
                    dischargeUnitConversion,
                    ThresholdValueType.DISCHARGE)));
        }
        // Passing null for the deprecated rating curve keeps the constructor's rule intact even
        // when a rating curve location or qualifier set was configured.
        list.add(new ThresholdValueSet(
                TextUtils.intern(id),
                name,
                considerQualifiers,
                timeSeriesSets,
                levelThresholdValueArrayBuilder.build(),
                rateThresholdValueArrayBuilder.build(),
                maxThresholdValueArrayBuilder.build(),
                forecastAvailableThreshold,
                configFile,
                regionThresholdGroups,
                null,
                stageParameters,
                dischargeParameters,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                Long.MIN_VALUE,
                null));
    }

    /**
     * Reads the location from whichever stage/discharge conversion element is present, testing
     * discharge-to-stage first; any other choice gives NONE.
     */
    private static Location getRatingCurveLocation(final RegionLocations regionLocations,
                                                   final DeprecatedConversionChoice deprecatedConversionChoice) {
        if (deprecatedConversionChoice.getDischargeStageConversion() != null) {
            final DischargeStageConversionComplexType conversion = deprecatedConversionChoice.getDischargeStageConversion();
            return getRatingCurveLocation(regionLocations, conversion.getRatingCurveLocationAndQualifierSequenceGroup());
        } else if (deprecatedConversionChoice.getStageDischargeConversion() != null) {
            final StageDischargeConversionComplexType conversion = deprecatedConversionChoice.getStageDischargeConversion();
            return getRatingCurveLocation(regionLocations, conversion.getRatingCurveLocationAndQualifierSequenceGroup());
        }
        return Location.NONE;
    }

    private static Location getRatingCurveLocation(final RegionLocations regionLocations,
                                                   @Nullable final RatingCurveLocationAndQualifierSequenceGroup sequenceGroup) {
        // With no location id configured the result is NONE, and no error is logged.
        if (sequenceGroup == null || sequenceGroup.getRatingCurveLocationId() == null) {
            return Location.NONE;
        }
        final Location location = regionLocations.get(sequenceGroup.getRatingCurveLocationId());
        // An unknown id is logged and treated as NONE rather than stopping the load.
        if (location == null) {
            log.error("Config.Error: Can not find the location with id %s specified for ratingCurveLocation%n", sequenceGroup.getRatingCurveLocationId());
            return Location.NONE;
        }
        return location;
    }

    /**
     * Same element order as getRatingCurveLocation: discharge-to-stage, then stage-to-discharge,
     * otherwise NONE.
     */
    private static QualifierSet getRatingCurveQualifierSet(final RegionQualifiers regionQualifiers,
                                                           final DeprecatedConversionChoice deprecatedConversionChoice) {
        if (deprecatedConversionChoice.getDischargeStageConversion() != null) {
            final DischargeStageConversionComplexType conversion = deprecatedConversionChoice.getDischargeStageConversion();
            return getRatingCurveQualifierSet(regionQualifiers, conversion.getRatingCurveLocationAndQualifierSequenceGroup());
        } else if (deprecatedConversionChoice.getStageDischargeConversion() != null) {
            final StageDischargeConversionComplexType conversion = deprecatedConversionChoice.getStageDischargeConversion();
            return getRatingCurveQualifierSet(regionQualifiers, conversion.getRatingCurveLocationAndQualifierSequenceGroup());
        }
        return QualifierSet.NONE;
    }

    private static QualifierSet getRatingCurveQualifierSet(final RegionQualifiers regionQualifiers,
                                                           @Nullable final RatingCurveLocationAndQualifierSequenceGroup sequenceGroup) {
        // Zero configured qualifier ids give QualifierSet.NONE without asking regionQualifiers.
        if (sequenceGroup == null || sequenceGroup.getRatingCurveQualifierIdCount() == 0) {
            return QualifierSet.NONE;
        }
        // Ids that regionQualifiers.get cannot resolve are reported through the error callback,
        // and the remaining qualifiers are turned into a qualifier set.
        return regionQualifiers.getQualifierSet(
                Qualifier.clasz.newArrayFromMappedOnNull(sequenceGroup.getRatingCurveQualifierId(),
                        regionQualifiers::get,
                        id -> log.error("Config.Error: Can not find the ratingCurveQualifier with id %s%n", id)));
    }

    /**
     * Returns null when there is no threshold sequence, no parameters, no configured unit, or
     * parameters with differing units. Otherwise it asks the first parameter's group for its
     * conversion from the configured unit.
     */
    @Nullable
    private static UnitConversion getUnitConversion(@Nullable final ThresholdValueSetSequence choiceSequence,
                                                    final Parameter[] parameters,
                                                    final String id,
                                                    final ConfigFile configFile) {
        if (choiceSequence == null || parameters.length == 0) {
            return null;
        }

        // get unit conversion if unit is specified
        if (choiceSequence.getUnit() == null) {
            return null;
        }

        final ParameterGroup parameterGroup = parameters[0].getGroup();
        // Starts at 1 because parameters[0] is the reference. Units are compared as text, so
        // parameters from different groups are accepted as long as their group units are equal.
        for (int i = 1; i < parameters.length; i++) {
            if (!TextUtils.equals(parameterGroup.getUnit(), parameters[i].getGroup().getUnit())) {
                log.error("Config.Error: Threshold value set %s applies to time series with parameters with different units.", id);
                // The mismatch is logged and the thresholds get no conversion; loading continues.
                return null;
            }
        }
        return parameterGroup.getConfigToSystemUnitConversion(choiceSequence.getUnit(), configFile);
    }

    /**
     * Keeps the parameters whose id is not listed, in their original order. For ids {"B"} and
     * parameters [A, B, C] the result is [A, C].
     */
    private static Parameter[] getParametersExcluding(final String[] parameterIds, final Parameters parameters) {
        final ArrayBuilder<Parameter> builder = Parameter.clasz.newArrayBuilder();
        for (int i = 0; i < parameters.size(); i++) {
            final Parameter parameter = parameters.get(i);
            if (ObjectArrayUtils.contains(parameterIds, parameter.getId())) {
                continue;
            }
            builder.add(parameter);
        }
        return builder.build();
    }

    /**
     * Keeps the parameters whose id is listed, in their original order. For ids {"B"} and
     * parameters [A, B, C] the result is [B]; ids with no matching parameter add nothing.
     */
    private static Parameter[] getParametersIncluding(final String[] parameterIds, final Parameters parameters) {
        final ArrayBuilder<Parameter> builder = Parameter.clasz.newArrayBuilder();
        for (int i = 0; i < parameters.size(); i++) {
            final Parameter parameter = parameters.get(i);
            if (!ObjectArrayUtils.contains(parameterIds, parameter.getId())) {
                continue;
            }
            builder.add(parameter);
        }
        return builder.build();
    }


    @Override
    public String getId() {
        return this.id;
    }

    public boolean isConsiderQualifiers() {
        return this.considerQualifiers;
    }

    public boolean isStandDownIndividualLocations() {
        return this.standDownIndividualLocations;
    }

    /**
     * Valid here only means that at least one level threshold value exists.
     */
    public boolean isLevelThresholdValid() {
        return this.levelThresholdValues.length > 0;
    }

    public boolean isRateThresholdValid() {
        return this.rateThresholdValues.length > 0;
    }

    public boolean isMaxThresholdValid() {
        return this.maxThresholdValues.length > 0;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return this.timeSeriesSets;
    }

    public int getLevelThresholdValuesCount() {
        return this.levelThresholdValues.length;
    }

    /**
     * Sorts a copy, leaving the stored order (which positional getters rely on) untouched. Values
     * ascend by their value at the given time, and Float.compare puts NaN values after all
     * numbers.
     */
    @Deprecated
    public Iterator<LevelThresholdValue> sortedLevelValueIterator(final long time) {
        final List<LevelThresholdValue> list = new ArrayList<>(Arrays.asList(levelThresholdValues));
        Collections.sort(list, (o1, o2) -> Float.compare(o1.getValue(time), o2.getValue(time)));
        return list.iterator();
    }

    public int getRateThresholdValuesCount() {
        return this.rateThresholdValues.length;
    }

    /**
     * Position runs from 0 to getRateThresholdValuesCount() - 1; anything outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    public RateThresholdValue getRateThresholdValue(final int position) {
        return this.rateThresholdValues[position];
    }

    public int getMaxThresholdValuesCount() {
        return this.maxThresholdValues.length;
    }

    public MaxThresholdValue getMaxThresholdValue(final int position) {
        return this.maxThresholdValues[position];
    }

    public ForecastAvailableThresholdValue getForecastAvailableThreshold() {
        return forecastAvailableThreshold;
    }

    /**
     * True as soon as any configured time series set matches the header for the period, tested in
     * the order of the sets.
     */
    boolean isApplicable(final FewsTimeSeriesHeader header, final Period period) {
        for (int i = 0, n = this.timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = this.timeSeriesSets.get(i);
            if (isApplicable(this.considerQualifiers, timeSeriesSet, header, period)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the values whose threshold id belongs to at least one of the given groups.
     * Returns null for an empty group list, or when no level, rate or max value survives.
     */
    @Nullable // null when no intersections or not applicable
    ThresholdValueSet createForThresholdGroups(final ThresholdGroupList thresholdGroupList, final Location location) {
        Arguments.require.notNull(thresholdGroupList);
        if(thresholdGroupList.isEmpty()) return null;
        final ArrayBuilder<LevelThresholdValue> levelThresholdBuilder = LevelThresholdValue.clasz.newArrayBuilder();
        for (final LevelThresholdValue v: levelThresholdValues) {

            //find out if this level threshold value is contained in one of the groups, if so, add it
            if (v.hasLevelThresholdIdFunction()) {
                final Set<String> thresholdIds = v.resolveLevelThresholdIds(location);
                addLevelThresholdWhenContainedInGroup(thresholdGroupList, levelThresholdBuilder, v, thresholdIds);

            } else {
                final String thresholdId = v.getLevelThresholdId();
                addLevelThresholdWhenContainedInGroup(thresholdGroupList, levelThresholdBuilder, v, thresholdId);
            }
        }

        final ArrayBuilder<RateThresholdValue> rateThresholdBuilder = RateThresholdValue.clasz.newArrayBuilder();
        for (final RateThresholdValue v: rateThresholdValues) {
            // The break adds each rate value at most once, however many groups contain its
            // threshold.
            for (int i = 0; i < thresholdGroupList.size(); i++) {
                if (thresholdGroupList.get(i).getRateThreshold(v.getRateThresholdId()) != null) {
                    rateThresholdBuilder.add(v);
                    break;
                }
            }
        }
        final ArrayBuilder<MaxThresholdValue> maxThresholdBuilder = MaxThresholdValue.clasz.newArrayBuilder();
        for (final MaxThresholdValue v: maxThresholdValues) {
            for (int i = 0; i < thresholdGroupList.size(); i++) {
                if (thresholdGroupList.get(i).getMaxThreshold(v.getMaxThresholdId()) != null) {
                    maxThresholdBuilder.add(v);
                    break;
                }
            }
        }

        if (levelThresholdBuilder.isEmpty() && rateThresholdBuilder.isEmpty() && maxThresholdBuilder.isEmpty()) {
            return null;
        } else {
            // id and name get a suffix to tell this set apart from the original one
            return new ThresholdValueSet(
                    String.format("%s_tmp", id),
                    String.format("%s_tmp", name),
                    considerQualifiers,
                    timeSeriesSets,
                    levelThresholdBuilder.build(),
                    rateThresholdBuilder.build(),
                    maxThresholdBuilder.build(),
                    null,
                    configFile,
                    regionThresholdGroups,
                    deprecatedRatingCurve,
                    stageParameters,
                    dischargeParameters,
                    ratingCurveLocation,
                    ratingCurveQualifierSet,
                    graceTime,
                    this.levelActionEventCodeExtender);
        }
    }

    /**
     * Adds v once if any group knows thresholdId, and stops at the first group that does.
     */
    private static void addLevelThresholdWhenContainedInGroup(
        final ThresholdGroupList thresholdGroupList,
        final ArrayBuilder<LevelThresholdValue> levelThresholdBuilder,
        final LevelThresholdValue v,
        final String thresholdId) {
        for (int i = 0; i < thresholdGroupList.size(); i++) {
            if (thresholdGroupList.get(i).getLevelThreshold(thresholdId) != null) {
                levelThresholdBuilder.add(v);
                return;
            }
        }
    }

    /**
     * Tries the resolved ids in iteration order and stops after the first id found in a group, so
     * v is added at most once.
     */
    private static void addLevelThresholdWhenContainedInGroup(
        final ThresholdGroupList thresholdGroupList,
        final ArrayBuilder<LevelThresholdValue> levelThresholdBuilder,
        final LevelThresholdValue v,
        final Set<String> thresholdIds) {
        for (final String thresholdId: thresholdIds) {
            if (addLevelThresholdValueWhenContainedInGroup(thresholdGroupList, levelThresholdBuilder, v, thresholdId)) return;
        }
    }

    /**
     * Same search as the single-id overload, but it also reports whether v was added so the caller
     * can stop.
     */
    private static boolean addLevelThresholdValueWhenContainedInGroup(
            final ThresholdGroupList thresholdGroupList,
            final ArrayBuilder<LevelThresholdValue> levelThresholdBuilder,
            final LevelThresholdValue v,
            final String thresholdId) {
        for (int i = 0; i < thresholdGroupList.size(); i++) {
            if (thresholdGroupList.get(i).getLevelThreshold(thresholdId) != null) {
                levelThresholdBuilder.add(v);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a set around one rate threshold value, with no level or max values and no
     * forecast-available threshold. The supplied string becomes the new id, while the name gets
     * the "_tmp" suffix.
     */
    public ThresholdValueSet createForRateThreshold(final RateThresholdValue rateThresholdValue,
                                                    final String newIdForRateThresholdId) {
        Arguments.require.notNull(rateThresholdValue);
        Arguments.require.notNull(newIdForRateThresholdId);
        return new ThresholdValueSet(
                newIdForRateThresholdId,
                String.format("%s_tmp", name),
                considerQualifiers,
                timeSeriesSets,
                LevelThresholdValue.clasz.emptyArray(),
                RateThresholdValue.clasz.newArrayFrom(Collections.singleton(rateThresholdValue)),
                MaxThresholdValue.clasz.emptyArray(),
                null,
                configFile,
                regionThresholdGroups,
                deprecatedRatingCurve,
                stageParameters,
                dischargeParameters,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                graceTime,
                this.levelActionEventCodeExtender);
    }

    /**
     * Keeps all threshold values, including the forecast-available one, but checks them against
     * other time series sets. The new id replaces the old one and the name gets the "_tmp" suffix.
     */
    public ThresholdValueSet createForTimeSeriesSets(final TimeSeriesSets sets, final String newIdForRateThresholdId) {
        Arguments.require.notNull(sets);
        Arguments.require.notNull(newIdForRateThresholdId);
        return new ThresholdValueSet(
                newIdForRateThresholdId,
                String.format("%s_tmp", name),
                considerQualifiers,
                sets,
                levelThresholdValues,
                rateThresholdValues,
                maxThresholdValues,
                forecastAvailableThreshold,
                configFile,
                regionThresholdGroups,
                deprecatedRatingCurve,
                stageParameters,
                dischargeParameters,
                ratingCurveLocation,
                ratingCurveQualifierSet,
                graceTime,
                this.levelActionEventCodeExtender);
    }

    /**
     * Intersects the given groups with the groups this set uses at the location, keeping the order
     * of the given list. A group is kept only if the computed list contains it.
     */
    public ThresholdGroupList getApplicableThresholdGroups(final ThresholdGroupList thresholdGroups, final Location location) {
        final ThresholdGroupList groups = computeApplicableThresholdGroups(location);
        final ArrayBuilder<ThresholdGroup> builder = ThresholdGroup.clasz.newArrayBuilder();
        for (int i = 0, n = thresholdGroups.size(); i < n; i++) {
            if(groups.contains(thresholdGroups.get(i))) {
                builder.add(thresholdGroups.get(i));
            }
        }
        return new UnmodifiableThresholdGroupList(builder.build());
    }

    boolean allThresholdGroupsSelected(final ThresholdGroupList thresholdGroupList) {
        // The identity comparison short-cuts the common case where the region's own list is passed
        // in, before the equals call.
        return thresholdGroupList == this.regionThresholdGroups || this.regionThresholdGroups.equals(thresholdGroupList);
    }

    /**
     * The header matches when several tests pass in turn. The sets must be equal ignoring
     * location, qualifier, cycle and domain, and qualifiers must match when required. The module
     * instance, the ensemble member and the location must also be covered. The first failing test
     * returns false.
     */
    private static boolean isApplicable(final boolean considerQualifiers,
                                        final TimeSeriesSet compareSet,
                                        final FewsTimeSeriesHeader header,
                                        final Period period) {
        final TimeSeriesSet headerSet = header.getTimeSeriesSet();
        if (!headerSet.equalsIgnoreLocationQualifierCycleDomain(compareSet)) {
            return false;
        }
        if (considerQualifiers && !headerSet.getQualifierSet().fastEquals(compareSet.getQualifierSet())) {
            return false;
        }
        final ModuleInstanceDescriptor descriptor = header.getModuleInstanceDescriptor();
        final ModuleInstanceDescriptors descriptors = compareSet.getModuleInstanceDescriptors();
        // A header without a module instance descriptor falls back to the module instance set of
        // its time series set. If that set is null as well, the module instance is not checked at
        // all.
        if (descriptor.isNone()) {
            final ModuleInstanceSet set = header.getTimeSeriesSet().getModuleInstanceSet();
            if (set != null) {
                if (!descriptors.containsAny(set)) return false;
            }
        } else if (descriptors != descriptor && !descriptors.contains(descriptor)) {
            return false;
        }
        // A configured set without an ensemble selection accepts only the main ensemble member.
        if (compareSet.getEnsembleSelection().isNone() && header.getEnsembleMember() != EnsembleMember.MAIN) {
            return false;
        }
        if(!compareSet.getEnsembleSelection().contains(header.getEnsembleMember())) return false;
        // Locations are taken for the given period, so the answer can change with the period.
        return compareSet.getLocations(period).contains(header.getLocation());
    }

    public LevelThresholdValue getLevelThresholdValue(final int position) {
        return levelThresholdValues[position];
    }

    public String getName() {
        // The name is stored as a CharSequence and converted on each call.
        return TextUtils.toString(name);
    }

    public Location getRatingCurveLocation() {
        return ratingCurveLocation;
    }

    public QualifierSet getRatingCurveQualifierSet() {
        return ratingCurveQualifierSet;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Expands each level threshold value into one or more values resolved for a location and time.
     * A count of -1 from the function-count getters marks a function that is not multi-valued. A
     * multi-valued value function must be matched by equal counts for its parameter-id, enabled
     * and label functions.
     */
    private LevelThresholdValue[] createResolvedLevelThresholdValues(@Nullable final RatingCurve ratingCurve,
                                                                     final ThresholdValueType parameterType, final Location location,
                                                                     final long time,
                                                                     @Nullable final UnitConversion displayUnitConversion,
                                                                     final boolean onlyWarnable,
                                                                     final Parameter parameter,
                                                                     final ThresholdGroupList intersectingThresholdGroups) {
        if (levelThresholdValues.length == 0) {
            return LevelThresholdValue.clasz.emptyArray();
        }
        final ArrayBuilder<LevelThresholdValue> levelThresholdValueBuilder = LevelThresholdValue.clasz.newArrayBuilder();
        for (final LevelThresholdValue levelThresholdValue : this.levelThresholdValues) {
            final int nValueFunctions = levelThresholdValue.getMultipleValueFunctionCount(location, time);
            final int nLabelFunctions = levelThresholdValue.getMultipleLabelFunctionCount(location, time);
            final int nParameterIdFunctions = levelThresholdValue.getMultipleParameterIdFunctionCount(location, time);
            final int nEnabledFunctions = levelThresholdValue.getMultipleEnabledFunctionCount(location, time);
            // A count mismatch is logged and that threshold value is skipped; the remaining values
            // are still resolved.
            if (nParameterIdFunctions != -1 && nParameterIdFunctions != nValueFunctions) {
                log.error("Config.Error: Multivalued attribute with %d values used for value function of level threshold %s but not the same amount of values for parameter id function used: %d", nValueFunctions, id, nParameterIdFunctions);
            } else if (nEnabledFunctions != -1 && nEnabledFunctions != nValueFunctions) {
                log.error("Config.Error: Multivalued attribute with %d values used for value function of level threshold %s but not the same amount of values for enabled function used: %d", nValueFunctions, id, nEnabledFunctions);
            } else if (nValueFunctions < 2 && nLabelFunctions < 2) {
                addResolvedLevelThresholdValueToList(ratingCurve,
                        parameterType,
                        location,
                        time,
                        displayUnitConversion,
                        onlyWarnable,
                        parameter,
                        levelThresholdValueBuilder,
                        levelThresholdValue,
                        -1,
                        intersectingThresholdGroups);
            } else if (nLabelFunctions != -1 && nLabelFunctions != nValueFunctions) {
                log.error("Config.Error: Multivalued attribute with %d values used for value function of level threshold %s but not the same amount of values for label function used: %d", nValueFunctions, id, nLabelFunctions);
            } else {
                // One resolved value per element, for example nValue = 3 with nLabel = -1 or 3
                // gives indices 0, 1 and 2.
                for (int i = 0; i < nValueFunctions; i++) {
                    addResolvedLevelThresholdValueToList(ratingCurve,
                            parameterType,
                            location,
                            time,
                            displayUnitConversion,
                            onlyWarnable,
                            parameter,
                            levelThresholdValueBuilder,
                            levelThresholdValue,
                            i,
                            intersectingThresholdGroups);
                }
            }
        }
        return levelThresholdValueBuilder.build();
    }

    private void addResolvedLevelThresholdValueToList(final RatingCurve ratingCurve,
                                                      final ThresholdValueType parameterType,
                                                      final Location location,
                                                      final long time,
                                                      final UnitConversion displayUnitConversion,
                                                      final boolean onlyWarnable,
                                                      final Parameter parameter,
                                                      final ArrayBuilder<LevelThresholdValue> levelThresholdValueBuilder,
                                                      final LevelThresholdValue levelThresholdValue,
                                                      final int index,
                                                      final ThresholdGroupList intersectingThresholdGroups) {
        // Resolution receives this set's deprecated rating curve, the region groups and the action
        // event code extender, together with the caller's rating curve, unit conversion and index.
        final LevelThresholdValue tv = levelThresholdValue.createResolvedLevelThresholdValue(deprecatedRatingCurve,
                ratingCurve,
                parameterType,
                location,
                time,
                displayUnitConversion,
                onlyWarnable,
                parameter, index,
                intersectingThresholdGroups,
                this.regionThresholdGroups,
                this.levelActionEventCodeExtender);
        // Values that cannot be resolved, or that contain NaN, are dropped. The resolved set may
        // therefore hold fewer level values than the original, and positions do not line up.
        if (tv == null || tv.containsNaN()) return;
        levelThresholdValueBuilder.add(tv);
    }

    private MaxThresholdValue[] createResolvedMaxThresholdValues(@Nullable final RatingCurve ratingCurve,
                                                                 final ThresholdValueType parameterType,
                                                                 final Location location,
                                                                 final long time,
                                                                 @Nullable final UnitConversion displayUnitConversion,
                                                                 final boolean onlyWarnable,
                                                                 final Parameter parameter) {
        // Shortcut returns a shared empty array without building anything.
        if (this.maxThresholdValues.length == 0) {
            return MaxThresholdValue.clasz.emptyArray();
        }
        final ArrayBuilder<MaxThresholdValue> maxThresholdValueBuilder = MaxThresholdValue.clasz.newArrayBuilder();
        for (final MaxThresholdValue maxThresholdValue : this.maxThresholdValues) {
            final MaxThresholdValue tv = maxThresholdValue.createResolvedMaxThresholdValue(deprecatedRatingCurve,
                    ratingCurve,
                    parameterType,
                    location,
                    time,
                    displayUnitConversion,
                    onlyWarnable,
                    parameter);
            // Resolved max values with a NaN value are left out.
            if (!Float.isNaN(tv.getValue())) {
                maxThresholdValueBuilder.add(tv);
            }
        }
        return maxThresholdValueBuilder.build();
    }

    private RateThresholdValue[] createResolvedRateThresholdValues(final ThresholdValueType parameterType,
                                                                   final Location location,
                                                                   final long time,
                                                                   @Nullable final UnitConversion displayUnitConversion,
                                                                   final Parameter parameter) {
        if (this.rateThresholdValues.length == 0) {
            return RateThresholdValue.clasz.emptyArray();
        }
        final ArrayBuilder<RateThresholdValue> rateThresholdValueBuilder = RateThresholdValue.clasz.newArrayBuilder();
        for (final RateThresholdValue rateThresholdValue : this.rateThresholdValues) {
            final RateThresholdValue tv = rateThresholdValue.createResolvedRateThresholdValue(parameterType,
                    location,
                    time,
                    displayUnitConversion, parameter);
            // Resolved rate values that are null or NaN are left out.
            if (tv == null || Float.isNaN(tv.getValue())) continue;
            rateThresholdValueBuilder.add(tv);
        }
        return rateThresholdValueBuilder.build();
    }

    /**
     * True only when the non-NaN values of both sets pair up one to one by level threshold id and
     * exactly equal value, this set taken at thisPeriod and that set at thatPeriod.
     */
    public boolean levelThresholdValuesEqualForAggregationPeriods(final ThresholdValueSet that,
                                                                  final long thisPeriod,
                                                                  final long thatPeriod) {
        final ArrayList<LevelThresholdValue> thatValues = new ArrayList<>(Arrays.asList(that.levelThresholdValues));
        // Walks backwards so removing an element does not shift the positions still to be visited.
        for (int i = thatValues.size() - 1; i >= 0; i--) {
            final LevelThresholdValue value = thatValues.get(i);
            if (Float.isNaN(value.getValue(thatPeriod))) {
                thatValues.remove(i);
            }
        }
        for (final LevelThresholdValue thisValue : this.levelThresholdValues) {
            final float thisValueForPeriod = thisValue.getValue(thisPeriod);
            if (!Float.isNaN(thisValueForPeriod)) {
                boolean found = false;
                for (int i = 0; i < thatValues.size(); i++) {
                    final LevelThresholdValue thatValue = thatValues.get(i);
                    if (TextUtils.equals(thisValue.getLevelThresholdId(), thatValue.getLevelThresholdId())) {
                        // Float.compare is exact and tells 0.0 from -0.0. A matched entry is
                        // removed, so each value of that set can pair with only one value of this
                        // set.
                        if (Float.compare(thisValue.getValue(thisPeriod), thatValue.getValue(thatPeriod)) == 0) {
                            found = true;
                            thatValues.remove(i);
                            break;
                        }
                    }
                }
                if (!found) return false;
            }
        }
        // For this {A: 2.0, B: NaN} and that {A: 2.0} the result is true. If that also held {C:
        // 1.0}, C would remain unmatched and the result would be false.
        return thatValues.isEmpty();
    }

    public boolean usesLevelThresholdsFromGroups(final ThresholdGroupList thresholdGroups) {
        Arguments.require.notNull(thresholdGroups);
        for (final LevelThresholdValue value: this.levelThresholdValues) {
            // Looks up only the fixed level threshold id of each value, without resolving id
            // functions.
            if (ThresholdUtils.getLevelThreshold(value.getLevelThresholdId(), thresholdGroups) != null) {
                return true;
            }
        }
        return false;
    }

    public ThresholdGroupList getApplicableThresholdGroups(final Locations locations) {
        return computeApplicableThresholdGroups(locations);
    }

    /**
     * A group counts as applicable when any level, rate or max value of this set refers to one of
     * its thresholds. Keying the map by group id removes duplicates, and because it is a HashMap
     * the result does not follow the region's group order.
     */
    private ThresholdGroupList computeApplicableThresholdGroups(final Locations locations) {
        final HashMap<String, ThresholdGroup> applicableGroups = new HashMap<>(3);
        for (int i = 0, n = this.regionThresholdGroups.size(); i < n; i++) {
            final ThresholdGroup thresholdGroup = this.regionThresholdGroups.get(i);
            addGroupIfApplicableToLevelThresholdValue(locations, applicableGroups, thresholdGroup);
            for (final RateThresholdValue value: this.rateThresholdValues) {
                if (thresholdGroup.getRateThreshold(value.getRateThresholdId()) != null) {
                    applicableGroups.putIfAbsent(thresholdGroup.getId(), thresholdGroup);
                    break;
                }
            }
            for (final MaxThresholdValue value: this.maxThresholdValues) {
                if (thresholdGroup.getMaxThreshold(value.getMaxThresholdId()) != null) {
                    applicableGroups.putIfAbsent(thresholdGroup.getId(), thresholdGroup);
                    break;
                }
            }
        }
        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(applicableGroups.values()));
    }

    /**
     * Adds the group at most once, and returns on the first level value that refers to it. Values
     * with an id function are tested with every id they resolve to for the locations.
     */
    private void addGroupIfApplicableToLevelThresholdValue(
            final Locations locations,
            final HashMap<String, ThresholdGroup> applicableGroups,
            final ThresholdGroup thresholdGroup) {
        for (final LevelThresholdValue value: this.levelThresholdValues) {
            if (value.hasLevelThresholdIdFunction()) {
                final Set<String> thresholdIds = value.resolveLevelThresholdIds(locations);
                for (final String thresholdId: thresholdIds) {
                    if (thresholdGroup.getLevelThreshold(thresholdId) != null
                            && !applicableGroups.containsKey(thresholdGroup.getId())) {
                        applicableGroups.put(thresholdGroup.getId(), thresholdGroup);
                        return;
                    }
                }
            } else if (thresholdGroup.getLevelThreshold(value.getLevelThresholdId()) != null
                    && !applicableGroups.containsKey(thresholdGroup.getId())) {
                applicableGroups.put(thresholdGroup.getId(), thresholdGroup);
                return;
            }
        }
    }

    /**
     * Shortcut for a single level: low and high are the same value and aggregation time span
     * support is not required.
     */
    public ArrayList<LevelThresholdValue> getCrossedLevelThresholdValues(final float level, final long time,
                                                                         final ThresholdGroupList usedThresholdGroups, final Season season) {
        return getCrossedLevelThresholdValues(level, level, time, usedThresholdGroups, false, season);
    }

    /**
     * Collects the values whose threshold, found in the used groups for the season, is crossed at
     * time. An upcrossing threshold is crossed when highLevel >= value, and a downcrossing one
     * when lowLevel <= value. The result keeps the stored order.
     */
    public ArrayList<LevelThresholdValue> getCrossedLevelThresholdValues(final float lowLevel, final float highLevel,
                                                                         final long time, final ThresholdGroupList usedThresholdGroups,
                                                                         final boolean requireAggregationTimeSpanSupport, final Season season) {
        Arguments.require.notNaN(lowLevel).notNaN(highLevel).notNull(usedThresholdGroups);
        final ArrayList<LevelThresholdValue> crossedValues = new ArrayList<>();
        for (final LevelThresholdValue value: levelThresholdValues) {
            // Values whose threshold is absent from the used groups for this season are ignored.
            final LevelThreshold levelThreshold = ThresholdUtils.getLevelThresholdWithMatchingSeason(value.getLevelThresholdId(), usedThresholdGroups, season);
            if (levelThreshold == null) {
                continue;
            }
            if (requireAggregationTimeSpanSupport && !value.isAggregationTimeSpanAware()) {
                continue;
            }
            // A NaN threshold value at this time can never be crossed and is skipped.
            final float levelThresholdValue = value.getValue(time);
            if (Float.isNaN(levelThresholdValue)) {
                continue;
            }
            // For an upcrossing threshold at 5.0 and a range of 3 to 6, highLevel 6 >= 5 so it is
            // crossed. A downcrossing threshold at 5.0 with lowLevel 6 is not. The else keeps a
            // value from being added twice.
            if (levelThreshold.isUpCrossingThreshold() && highLevel >= levelThresholdValue) {
                crossedValues.add(value);
            } else if (levelThreshold.isDownCrossingThreshold() && lowLevel <= levelThresholdValue) {
                crossedValues.add(value);
            }
        }
        return crossedValues;
    }

    /**
     * Only values whose threshold is this exact instance (compared by reference) are tested. The
     * first matching value decides true as soon as it is crossed, and a NaN in any matching value
     * ends the search with false.
     */
    public boolean isLevelThresholdCrossed(final float level, final long time,
                                           final LevelThreshold levelThreshold) {
        Arguments.require.notNaN(level).notNull(levelThreshold);
        for (final LevelThresholdValue value: levelThresholdValues) {
            if (value.getLevelThreshold() != levelThreshold) {
                continue;
            }
            final float levelThresholdValue = value.getValue(time);
            if (Float.isNaN(levelThresholdValue)) {
                // If Level Threshold Value is Missing, it cannot be Upcrossing or Downcrossing correctly...
                return false;
            }
            if (levelThreshold.isUpCrossingThreshold() && level >= levelThresholdValue) {
                return true;
            } else if (levelThreshold.isDownCrossingThreshold() && level <= levelThresholdValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-level form of the range query below, with the same value used as low and high.
     */
    public ThresholdWarningLevel getMaxWarningLevelForCrossedThresholds(final float level, final long time,
                                                                        final ThresholdGroupList usedThresholdGroups,
                                                                        final boolean requireAggregationTimeSpanSupport,
                                                                        final Season season) {
        return getMaxWarningLevelForCrossedThresholds(level, level, time, usedThresholdGroups, requireAggregationTimeSpanSupport, season);
    }

    /**
     * Returns the most severe warning level among the crossed thresholds, or NONE when nothing is
     * crossed. For crossed severities 1 and 3 the level with severity 3 is returned. A threshold
     * that crosses both ways contributes both of its warning levels.
     */
    public ThresholdWarningLevel getMaxWarningLevelForCrossedThresholds(final float lowLevel, final float highLevel,
                                                                        final long time,
                                                                        final ThresholdGroupList usedThresholdGroups,
                                                                        final boolean requireAggregationTimeSpanSupport,
                                                                        final Season season) {
        Arguments.require.notNaN(lowLevel).notNaN(highLevel).notNull(usedThresholdGroups);
        ThresholdWarningLevel maxWarningLevel = ThresholdWarningLevel.NONE;
        final List<LevelThresholdValue> crossedLevelThresholdValues = getCrossedLevelThresholdValues(lowLevel, highLevel, time, usedThresholdGroups, requireAggregationTimeSpanSupport,season);
        for (int i = 0, n = crossedLevelThresholdValues.size(); i < n; i++) {
            // The threshold is looked up again without a season, and the assertion relies on it
            // being present in the used groups.
            final LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(
                    crossedLevelThresholdValues.get(i).getLevelThresholdId(), usedThresholdGroups);
            assert levelThreshold != null;
            if(levelThreshold.isUpCrossingThreshold()) {
                final ThresholdWarningLevel level = levelThreshold.getUpWarningLevel();
                if (level.getSeverity() > maxWarningLevel.getSeverity()) maxWarningLevel = level;
            }
            if(levelThreshold.isDownCrossingThreshold()) {
                final ThresholdWarningLevel level = levelThreshold.getDownWarningLevel();
                if (level.getSeverity() > maxWarningLevel.getSeverity()) maxWarningLevel = level;
            }

        }
        return maxWarningLevel;
    }

    /**
     * Returns the threshold behind the crossed value with the highest warning severity, or null
     * when none is more severe than NONE.
     */
    @Nullable
    public LevelThreshold getCrossedLevelThresholdWithMaxWarningLevel(final float level, final long time,
                                                                      final ThresholdGroupList usedThresholdGroups, final Season season) {
        final LevelThresholdValue levelThresholdValue = getCrossedLevelThresholdWithMaxWarningLevel(level, level,
                time, usedThresholdGroups, season);
        if (levelThresholdValue == null) {
            return null;
        }
        return ThresholdUtils.getLevelThreshold(levelThresholdValue.getLevelThresholdId(), usedThresholdGroups);
    }

    /**
     * The comparison is strictly greater-than, so on equal severity the earlier crossed value
     * wins. A threshold whose severity equals that of NONE is never chosen.
     */
    @Nullable
    private LevelThresholdValue getCrossedLevelThresholdWithMaxWarningLevel(final float lowLevel,
                                                                            final float highLevel, final long time,
                                                                            final ThresholdGroupList usedThresholdGroups,
                                                                            final Season season) {
        Arguments.require.notNaN(lowLevel).notNaN(highLevel).notNull(usedThresholdGroups);
        int maxWarningLevel = ThresholdWarningLevel.NONE.getSeverity();
        LevelThresholdValue crossedLevelThresholdValueWithMaxWaningLevel = null;
        final List<LevelThresholdValue> crossedLevelThresholdValues = getCrossedLevelThresholdValues(lowLevel, highLevel, time, usedThresholdGroups, false, season);
        for (final LevelThresholdValue levelThresholdValue: crossedLevelThresholdValues) {
            final LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(
                    levelThresholdValue.getLevelThresholdId(), usedThresholdGroups);
            assert levelThreshold != null;
            if(levelThreshold.isUpCrossingThreshold()) {
                final int upWarningLevelSeverity = levelThreshold.getUpWarningLevel().getSeverity();
                if (upWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = upWarningLevelSeverity;
                    crossedLevelThresholdValueWithMaxWaningLevel = levelThresholdValue;
                }
            }
            if(levelThreshold.isDownCrossingThreshold()) {
                final int downWarningLevelSeverity = levelThreshold.getDownWarningLevel().getSeverity();
                if (downWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = downWarningLevelSeverity;
                    crossedLevelThresholdValueWithMaxWaningLevel = levelThresholdValue;
                }
            }
        }
        return crossedLevelThresholdValueWithMaxWaningLevel;
    }

    /**
     * Among the crossed values, keeps those whose resolved target location is unknown or equals
     * targetLocationId (every value when targetLocationId is null). It returns the one with the
     * highest value at time, or null.
     */
    @Nullable
    public LevelThresholdValue getCrossedLevelThresholdValueWithLabelAndMaxValue(@Nullable final String targetLocationId,
                                                                                 final float lowLevel, final float highLevel,
                                                                                 final long time, final ThresholdGroupList usedThresholdGroups,
                                                                                 final Season season) {
        Arguments.require.notNaN(lowLevel).notNaN(highLevel).notNull(usedThresholdGroups);
        final ArrayList<LevelThresholdValue> crossedLevelThresholdValues =
                getCrossedLevelThresholdValues(lowLevel, highLevel, time, usedThresholdGroups, false, season);
        final ArrayList<LevelThresholdValue> levelThresholdWithLabel = new ArrayList<>(crossedLevelThresholdValues.size());
        for (final LevelThresholdValue levelThresholdValue: crossedLevelThresholdValues) {
            if(targetLocationId != null && levelThresholdValue.getResolvedTargetLocationId() != null &&
                    !levelThresholdValue.getResolvedTargetLocationId().equals(targetLocationId)) {
                continue;
            }
            levelThresholdWithLabel.add(levelThresholdValue);
        }
        if (levelThresholdWithLabel.isEmpty()) return null;
        // NaN values were already excluded by getCrossedLevelThresholdValues. For crossed values
        // 2.0 and 4.5, the ascending sort leaves the 4.5 value last and that value is returned.
        Collections.sort(levelThresholdWithLabel, (o1, o2) -> Float.compare(o1.getValue(time), o2.getValue(time)));
        return levelThresholdWithLabel.get(levelThresholdWithLabel.size() - 1);
    }

    /**
     * Uses all region threshold groups as the selection.
     */
    public LevelThresholdValue getCrossedLevelThresholdValueWithMaxWarningLevel(final float lowLevel,
                                                                                final float highLevel, final long time, final long managedSystemTime) {
        return getCrossedLevelThresholdValueWithMaxWarningLevel(lowLevel, highLevel, time, this.regionThresholdGroups, managedSystemTime);
    }

    /**
     * Checks every season this set uses instead of a single one. managedSystemTime filters the
     * crossed values to thresholds whose season contains that time, and Long.MIN_VALUE disables
     * the filter. Ties keep the earlier value.
     */
    public LevelThresholdValue getCrossedLevelThresholdValueWithMaxWarningLevel(final float lowValue,
                                                                                final float highValue, final long time,
                                                                                final ThresholdGroupList usedThresholdGroups,
                                                                                final long managedSystemTime) {
        Arguments.require.notNaN(lowValue).notNaN(highValue).notNull(usedThresholdGroups);
        int maxWarningLevel = ThresholdWarningLevel.NONE.getSeverity();
        LevelThresholdValue result = null;
        final List<LevelThresholdValue> crossedLevelThresholdValues = getCrossedLevelThresholdValuesForAllSeasons(lowValue, highValue,
                time, usedThresholdGroups);
        for (final LevelThresholdValue levelThresholdValue: crossedLevelThresholdValues) {
            final LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(
                    levelThresholdValue.getLevelThresholdId(), usedThresholdGroups);
            assert levelThreshold != null;
            final Season season = levelThreshold.getSeason();
            // Long.MIN_VALUE acts as "no system time", so seasons are not checked at all.
            if (managedSystemTime != Long.MIN_VALUE && !season.contains(managedSystemTime)) {
                continue;
            }
            if(levelThreshold.isUpCrossingThreshold()) {
                final int upWarningLevelSeverity = levelThreshold.getUpWarningLevel().getSeverity();
                if (upWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = upWarningLevelSeverity;
                    result = levelThresholdValue;
                }
            }
            if(levelThreshold.isDownCrossingThreshold()) {
                final int downWarningLevelSeverity = levelThreshold.getDownWarningLevel().getSeverity();
                if (downWarningLevelSeverity > maxWarningLevel) {
                    maxWarningLevel = downWarningLevelSeverity;
                    result = levelThresholdValue;
                }
            }
        }
        return result;
    }

    /**
     * Runs the crossing query once per season from getSeasons and concatenates the results,
     * without removing values that appear for more than one season.
     */
    private ArrayList<LevelThresholdValue> getCrossedLevelThresholdValuesForAllSeasons(final float lowValue, final float highValue, final long time,
                                                                                       final ThresholdGroupList usedThresholdGroups) {
        final Season[] seasons = getSeasons();
        final ArrayList<LevelThresholdValue> result = new ArrayList<>();
        for (final Season season: seasons) {
            result.addAll(getCrossedLevelThresholdValues(lowValue, highValue, time, usedThresholdGroups, false, season));
        }
        return result;
    }

    /**
     * Resolves without a rating curve from the caller.
     */
    public ThresholdValueSet createResolvedThresholdValueSet(final Parameter parameter, final Location location,
                                                             final long time,
                                                             final boolean useDisplayUnit,
                                                             final boolean onlyWarnable, final ThresholdGroupList intersectingThresholdGroups) {
        return createResolvedThresholdValueSet(null, parameter, location, time, useDisplayUnit, onlyWarnable, intersectingThresholdGroups);
    }

    /**
     * The resolved copy keeps the id and name unchanged, but clears the rating curve location and
     * qualifier set to NONE. The parameter decides the value type, and display units are used only
     * when requested.
     */
    public ThresholdValueSet createResolvedThresholdValueSet(@Nullable final RatingCurve ratingCurve, final Parameter parameter,
                                                             final Location location,
                                                             final long time,
                                                             final boolean useDisplayUnit,
                                                             final boolean onlyWarnable,
                                                             final ThresholdGroupList intersectingThresholdGroups) {
        final ThresholdValueType parameterType = getParameterType(parameter);
        final UnitConversion displayUnitConversion = useDisplayUnit ?
                parameter.getGroup().getDisplayUnitConversion() : null;
        return new ThresholdValueSet(
                this.id,
                this.name,
                this.considerQualifiers,
                this.timeSeriesSets,
                createResolvedLevelThresholdValues(ratingCurve, parameterType, location, time, displayUnitConversion, onlyWarnable, parameter, intersectingThresholdGroups),
                createResolvedRateThresholdValues(parameterType, location, time, displayUnitConversion, parameter),
                createResolvedMaxThresholdValues(ratingCurve, parameterType, location, time, displayUnitConversion, onlyWarnable, parameter),
                this.forecastAvailableThreshold,
                configFile,
                this.regionThresholdGroups,
                deprecatedRatingCurve,
                this.stageParameters,
                this.dischargeParameters,
                Location.NONE,
                QualifierSet.NONE,
                this.graceTime,
                this.levelActionEventCodeExtender);
    }

    /**
     * Tells whether threshold values or parameters are stage, discharge, or neither.
     */
    public enum ThresholdValueType {
        STAGE, DISCHARGE, OTHER
    }

    /**
     * Stage membership is checked before discharge. A parameter in neither array, which includes
     * every parameter when both arrays are empty, is OTHER.
     */
    private ThresholdValueType getParameterType(final Parameter parameter) {
        if (stageParameters.length > 0 && ObjectArrayUtils.contains(stageParameters, parameter)) {
            return ThresholdValueType.STAGE;
        } else if (dischargeParameters.length > 0 && ObjectArrayUtils.contains(dischargeParameters, parameter)) {
            return ThresholdValueType.DISCHARGE;
        }
        return ThresholdValueType.OTHER;
    }

    /**
     * Objects already counted contribute 0, so shared sets are not counted twice. Only the time
     * series sets and the threshold arrays are added to the shallow size.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(timeSeriesSets) +
                MemorySizeUtils.sizeOf(levelThresholdValues) +
                MemorySizeUtils.sizeOf(rateThresholdValues) +
                MemorySizeUtils.sizeOf(maxThresholdValues) +
                MemorySizeUtils.sizeOf(forecastAvailableThreshold);
    }

    /**
     * True when the parameter is stage or discharge, there is no deprecated rating curve, and some
     * threshold value is of the other type. For example, a stage parameter with a DISCHARGE level
     * value needs a rating curve.
     */
    public boolean needsRatingCurveForParameter(final Parameter parameter) {
        final ThresholdValueType parameterType = getParameterType(parameter);
        if (parameterType == ThresholdValueType.OTHER) {
            return false;
        }

        if (deprecatedRatingCurve != null) {
            return false;
        }

        for (final LevelThresholdValue v: this.levelThresholdValues) {
            if (v.getThresholdValueType() != parameterType) {
                return true;
            }
        }
        for (final MaxThresholdValue v: this.maxThresholdValues) {
            if (v.getThresholdValueType() != parameterType) {
                return true;
            }
        }
        for (final RateThresholdValue v: this.rateThresholdValues) {
            if (v.getThresholdValueType() != parameterType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null unless createFromCastor set it; copies made through the constructor return null.
     */
    @Nullable
    public String[] getLocationAttributeIds() {
        return this.locationAttributeIds;
    }

    @Override
    public String toString() {
        // Prints only the id when the name equals it, otherwise "name (id)".
        if(TextUtils.equals(this.name, this.id))
            return id;
        return String.format("%s (%s)", name, id);
    }

    // dummy for unit tests!
    private ThresholdValueSet(final String id) {
        super(Entry.hash(id));
        this.id = id;
        this.considerQualifiers = true;
        this.forecastAvailableThreshold = null;
        this.levelThresholdValues = LevelThresholdValue.clasz.emptyArray();
        this.maxThresholdValues = MaxThresholdValue.clasz.emptyArray();
        this.name = id;
        this.rateThresholdValues = RateThresholdValue.clasz.emptyArray();
        this.timeSeriesSets = TimeSeriesSets.NONE;
        this.configFile = ConfigFile.NONE;
        this.regionThresholdGroups = ThresholdGroups.NONE;
        this.deprecatedRatingCurve = null;
        this.stageParameters = Parameter.clasz.emptyArray();
        this.dischargeParameters = Parameter.clasz.emptyArray();
        this.ratingCurveLocation = Location.NONE;
        this.ratingCurveQualifierSet = QualifierSet.NONE;
    }

    public static ThresholdValueSet createForUnitTest(String testId) {
        return new ThresholdValueSet(testId);
    }

    /**
     * Returns {ALL_YEAR} when every threshold is all-year. Otherwise it returns the distinct
     * seasons of all level, rate and max thresholds, which can include ALL_YEAR. For example,
     * level thresholds in ALL_YEAR and season S give both, in no fixed order.
     */
    public Season[] getSeasons() {
        if (!hasSeasons()) {
            return new Season[]{Season.ALL_YEAR};
        }
        final HashSet<Season> seasons = new HashSet<>();
        for (final LevelThresholdValue value: levelThresholdValues) {
            seasons.add(value.getLevelThreshold().getSeason());
        }
        for (final RateThresholdValue value: rateThresholdValues) {
            seasons.add(value.getRateThreshold().getSeason());
        }
        for (final MaxThresholdValue value: maxThresholdValues) {
            seasons.add(value.getMaxThreshold().getSeason());
        }
        return Season.clasz.newArrayFrom(seasons);
    }

    /**
     * Seasons are compared by reference with Season.ALL_YEAR, and the first non-all-year threshold
     * of any kind ends the search.
     */
    private boolean hasSeasons() {
        for (final LevelThresholdValue value: levelThresholdValues) {
            if (value.getLevelThreshold().getSeason() != Season.ALL_YEAR) {
                return true;
            }
        }
        for (final RateThresholdValue value: rateThresholdValues) {
            if (value.getRateThreshold().getSeason() != Season.ALL_YEAR) {
                return true;
            }
        }
        for (final MaxThresholdValue value: maxThresholdValues) {
            if (value.getMaxThreshold().getSeason() != Season.ALL_YEAR) {
                return true;
            }
        }
        return false;
    }
}
