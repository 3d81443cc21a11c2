package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.ExternalForecastSearchChoice;
import nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.QualifierAggregationType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Keyable;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Final class whose own fields are all final. The location-independent settings live in the shared
 * AnyLocation, so two sets for different locations can reference one AnyLocation object. Equality
 * is by value through fastEquals, while toKey is tied to the instance.
 */
@Immutable
public final class TimeSeriesSet implements Keyable, MemorySizeProvider, None, FastEquals<TimeSeriesSet> {
    /**
     * Bit flags combined with OR into AnyLocation.flags. Each is a distinct power of two, so
     * several can be held at once and tested with a bitwise AND. Flags take part in AnyLocation
     * equality, so two sets that differ only in a flag are not equal. A new flag needs the next
     * unused shift after GENERIC.
     */
    public interface Flags {
        /**
         * Set by createFromCastor when a view or forecast period marks its start as overrulable or
         * leaves the start out. createForOverrulableRelativeViewPeriod replaces the start only
         * when this bit is on.
         */
        int START_OVERRULABLE = 1;
        /**
         * Set by createFromCastor when a view or forecast period marks its end as overrulable or
         * leaves the end out. createForOverrulableRelativeViewPeriod replaces the end only when
         * this bit is on.
         */
        int END_OVERRULABLE = 1 << 1;
        /**
         * Set when the locations come from a chainage location set. build and the constructors
         * require the locations to remain a chainage set while this bit is on, which is why the
         * location-changing methods clear it when that no longer holds.
         */
        int ON_THE_FLY_LONGITUDINAL_PROFILE = 1 << 2;
        int ON_THE_FLY_VERTICAL_PROFILE = 1 << 3;
        int THRESHOLD_ICONS_BASED_ON_LAST_NON_MISSING_VALUE = 1 << 4;
        int ARCHIVE_TIME_SERIES_SET = 1 << 5;
        /**
         * Read by AnyLocation.isTemporaryFilter.
         */
        int TEMPORARY_FILTER = 1 << 6;
        /**
         * Set when the set was configured through filterModuleInstanceSetId instead of
         * moduleInstanceSetId.
         */
        int FILTER_MODULE_INSTANCE_SET = 1 << 7;
        int FORCE_LOCAL_DATUM = 1 << 8;
        int FORCE_GLOBAL_DATUM = 1 << 9;
        /**
         * Added by AnyLocation.getGeneric to the builder of the generic counterpart.
         * hasGenericAnyLocation treats a builder whose flags equal exactly this bit as generic.
         */
        int GENERIC = 1 << 10;
    }

    public static final Clasz<TimeSeriesSet> clasz = Clasz.get(TimeSeriesSet.class);
    /**
     * Marks that no synch level is configured. getSynchLevel returns it for unconfigured
     * non-temporary series, and getCastorObject leaves the synchLevel element out when a set has
     * this value.
     */
    public static final int DEFAULT_SYNCH_LEVEL = -1;

    private static final Logger log = LogManager.getLogger();

    /**
     * Relation and visibility times for each set, keyed by the set's identityKey and filled lazily
     * by getValidPeriod. Because the key is unique to each instance, equal sets that were built
     * separately each compute and store their own array.
     */
    private static final IdentityCache<long[]> CACHED_RELATION_AND_VISIBILITY_TIMES = new IdentityCache<>();

    /**
     * Sentinel for "no set". toBuilder refuses it, and many derived-set methods return it when a
     * subset would be empty.
     */
    public static final TimeSeriesSet NONE = new TimeSeriesSet();

    /**
     * Unique to each instance, taken from IdentityKey.next() during construction. It keys the
     * visibility cache and is what toKey wraps, so derived sets never inherit it.
     */
    private final long identityKey = IdentityKey.next(); // for cached relation visibility times
    /**
     * Location-independent settings, shared with every set derived through the lightweight
     * constructors.
     */
    private final AnyLocation anyLocation;
    private final int plotIndex;
    /**
     * Locations as configured, or as narrowed by a subset method. getLocations filters them by
     * visibility and, when a relation is set, maps them to their related locations.
     */
    private final Locations originalLocations;
    /**
     * Carried unchanged into every derived set; only the builder's setSelectedLocations sets a
     * different value.
     */
    private final Locations selectedLocations;
    /**
     * The set this one was derived from, or this set itself when it was built without a base.
     */
    private final TimeSeriesSet baseTimeSeriesSet;
    /**
     * Post processing applied to the stored series. getArrayType and
     * isOnTheFlyBuildFromMultipleLocations switch on its type.
     */
    private final CoveragePostProcessing coveragePostProcessing;

    /**
     * Builds NONE from the other NONE sentinels. Making NONE its own base keeps
     * getBaseTimeSeriesSet non-null.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private TimeSeriesSet() {
        anyLocation = AnyLocation.NONE;
        originalLocations = Location.NONE;
        selectedLocations = Location.NONE;
        plotIndex = -1;
        baseTimeSeriesSet = this;
        coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    private TimeSeriesSet(final Builder builder) {
        // The AnyLocation comes from the builder's factory rather than being constructed here, so
        // the factory decides which instance the set receives.
        anyLocation = builder.factory.getAnyLocationTimeSeriesSet(builder);
        plotIndex = builder.plotIndex;
        originalLocations = builder.originalLocations;
        selectedLocations = builder.selectedLocations;
        // A builder filled through setAll carries the source's base. A fresh builder has none, and
        // then the new set becomes its own base.
        baseTimeSeriesSet = (TimeSeriesSet) ObjectUtils.defaultIfNull(builder.baseTimeSeriesSet, this);
        coveragePostProcessing = builder.coveragePostProcessing;
        // The same chainage rule that build checks, repeated here as an assertion.
        assert (anyLocation.flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    /**
     * Wraps an existing AnyLocation without going through the builder or its checks. Used by
     * createForPlotIndex and AnyLocation.toTimeSeriesSet; the resulting set is its own base.
     */
    private TimeSeriesSet(final AnyLocation anyLocation,
                          final int plotIndex,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = this;
        this.coveragePostProcessing = coveragePostProcessing;
        assert (this.anyLocation.flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    /**
     * Lightweight derivation: reuses the given set's AnyLocation unchanged and records that set as
     * the base. Only the location-dependent fields differ, and neither the factory nor build's
     * validation is involved.
     */
    private TimeSeriesSet(final TimeSeriesSet baseTimeSeriesSet,
                          final int plotIndex,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = baseTimeSeriesSet.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = baseTimeSeriesSet;
        this.coveragePostProcessing = coveragePostProcessing;
        assert (anyLocation.flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    @Override
    public long getMemorySize() {
        // Returns zero when MemorySizeUtils has already counted this instance during the current
        // walk, so a shared set is not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Only location objects that are an UnmodifiableLocationList are added. Other Locations
        // kinds, and the shared AnyLocation, are not added here.
        long size = clasz.getShallowMemorySize();
        if (originalLocations instanceof UnmodifiableLocationList) size += MemorySizeUtils.sizeOf(originalLocations);
        if (selectedLocations instanceof UnmodifiableLocationList) size += MemorySizeUtils.sizeOf(selectedLocations);
        return size;
    }

    /**
     * Returns this whenever isWritable is false, which covers non-external series whatever their
     * mode. Otherwise the set is rebuilt with READ_ONLY.
     */
    public TimeSeriesSet toReadOnly() {
        if (!isWritable()) return this;
        final TimeSeriesSet result = toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY).build();
        // AnyLocation.getGeneric does not copy readWriteMode into the generic builder, so this
        // assertion expects the factory to return the same generic instance after the change.
        assert result.anyLocation.generic == anyLocation.generic;
        return result;
    }

    /**
     * Switches the set to EDITING_FOR_ALL_TASK_RUNS when it is not writable. isWritable also
     * requires an external series type, so for a non-external set the result still reports itself
     * as not writable, and each call builds a new set.
     */
    public TimeSeriesSet toWritable() {
        if (isWritable()) return this;
        final TimeSeriesSet result =
                toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS).build();
        assert result.anyLocation.generic == anyLocation.generic;
        return result;
    }

    /**
     * Checks that a set can be used to write the given kind of time series. The read
     * transformation must be neutral, and no derived or post-processed reading may be configured.
     * The first four checks share one try block. When
     * TimeSeriesViewUtils.ALLOW_WRITING_TO_TIME_SERIES_WITH_ON_READ_TRANSFORMATION is true, the
     * first failing check is only logged as a warning and the rest of those four are skipped.
     * Every later check always throws.
     */
    public static void validateSuitableForWrite(final TimeSeriesSet timeSeriesSet,
                                                final String timeSeriesKind,
                                                final ConfigFile configFile) throws ConfigException {

        final ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();
        try {
            // The neutral values are delay 0, divider 1, multiplier 1 and incrementer 0; any other
            // value fails.
            if (readTransformation.getDelayMillis() != 0) {
                throw configFile.error("delay in time series set not allowed for %s time series, please remove period from time series set %s", timeSeriesKind, timeSeriesSet);
            }
            if (readTransformation.getDivider() != 1) {
                throw configFile.error("divider in time series set not allowed for %s time series, please remove divider from time series set %s", timeSeriesKind, timeSeriesSet);
            }
            if (readTransformation.getMultiplier() != 1) {
                throw configFile.error("multiplier in time series set not allowed for %s time series, please remove multiplier from time series set %s", timeSeriesKind, timeSeriesSet);
            }
            if (readTransformation.getIncrementer() != 0) {
                throw configFile.error("increment in time series set not allowed for %s time series, please remove increment from time series set %s", timeSeriesKind, timeSeriesSet);
            }
        } catch (ConfigException configException) {
            // With the switch off, the ConfigException reaches the caller. With it on, the method
            // continues after logging a warning.
            if (!TimeSeriesViewUtils.ALLOW_WRITING_TO_TIME_SERIES_WITH_ON_READ_TRANSFORMATION)
                throw configException;
            else log.warn(configException);
        }

        // The remaining checks throw regardless of the switch.
        if (readTransformation.isClearNegativeValues())
            throw configFile.error("Time series set with option to clear negative values can not be used for %s %s",
                    timeSeriesKind, timeSeriesSet);

        if (!readTransformation.getVisibilityControllingFlagSourceColumn().isNone())
            throw configFile.error("Time series set with visibility controlling flag source column can not be used for %s %s",
                    timeSeriesKind, timeSeriesSet);

        if (!readTransformation.getOnlyReliableFlagSourceColumn().isNone())
            throw configFile.error("Time series set with only reliable flag source column can not be used for %s %s",
                    timeSeriesKind, timeSeriesSet);

        if (!readTransformation.getQualifierAggregationType().isNone())
            throw configFile.error("Time series set with qualifier aggregation can not be used for %s %s",
                    timeSeriesKind, timeSeriesSet);


        // Sets carrying the on-the-fly longitudinal profile flag, which is set for chainage
        // location sets, are refused for writing.
        if (timeSeriesSet.isOnTheFlyLongitudinalProfile())
            throw configFile.error("Time series set with chainage location set can not be used for %s %s",
                    timeSeriesKind, timeSeriesSet);

        // Any coverage post processing other than NONE is refused as well.
        if (!timeSeriesSet.coveragePostProcessing.isNone()) {
            throw configFile.error("Time series set with post processing %s can not be used for %s %s",
                    timeSeriesSet.coveragePostProcessing, timeSeriesKind, timeSeriesSet);
        }
    }

    /**
     * Region entry point. Takes every lookup from the RegionConfig, allows synch levels, turns off
     * generic lookups and cached lists, leaves the plot index at -1, and uses a fresh builder from
     * the region's factory.
     */
    public static TimeSeriesSet createFromCastor(
            final TimeSeriesSetComplexType xTimeSeriesSet,
            final RegionConfig regionConfig,
            final TimeZone timeZone,
            final ConfigFile configFile) throws Exception {
        return createFromCastor(
                xTimeSeriesSet,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                timeZone,
                regionConfig.getFlagSourceColumns(), true, false, false, -1,
                regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    /**
     * Same as the region variant above, but with the caller's plot index.
     */
    public static TimeSeriesSet createFromCastor(
            final TimeSeriesSetComplexType xTimeSeriesSet,
            final RegionConfig regionConfig,
            final TimeZone timeZone, final int plotIndex,
            final ConfigFile configFile)
            throws Exception {
        return createFromCastor(
                xTimeSeriesSet,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                timeZone,
                regionConfig.getFlagSourceColumns(), true, false, false, plotIndex,
                regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    /**
     * Task-run entry point. Lookups come from the run's RegionConfig and the time zone from its
     * workflow descriptor, and a list of several location ids uses cached lists.
     */
    public static TimeSeriesSet createFromCastor(
            final TimeSeriesSetComplexType xTimeSeriesSet,
            final TaskRunDescriptor taskRunDescriptor,
            final ConfigFile currentConfigFile) throws Exception {
        final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        final RegionConfig regionConfig = taskRunTime.getRegionConfig();
        TimeSeriesSet timeSeriesSet =
                createFromCastor(
                        xTimeSeriesSet,
                        regionConfig.getLocationSets(),
                        regionConfig.getParameters(),
                        regionConfig.getQualifiers(),
                        regionConfig.getModuleInstanceDescriptors(),
                        regionConfig.getModuleInstanceSets(),
                        regionConfig.getLocations(),
                        regionConfig.getTimeSteps(),
                        taskRunTime.getWorkflowDescriptor().getTimeZone(),
                        regionConfig.getFlagSourceColumns(),
                        true,
                        false,
                        true,
                        -1,
                        regionConfig.getTimeSeriesSetBuilderFactory().create(),
                        currentConfigFile);

        // Synch level 5 is logged as a configuration error and replaced with DEFAULT_SYNCH_LEVEL
        // rather than failing the workflow.
        if (timeSeriesSet.anyLocation.synchLevel == 5) {
            log.error("Config.Error: Synch level 5 is not allowed in workflow%n%s", taskRunTime.getRunningModuleConfigFile());
            timeSeriesSet = timeSeriesSet.createForSynchLevel(DEFAULT_SYNCH_LEVEL);
        }
        return timeSeriesSet;
    }

    /**
     * Maps each Castor element through the single-set region variant and wraps the resulting array
     * in TimeSeriesSets.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] xTimeSeriesSets,
                                                  final RegionConfig regionConfig,
                                                  final TimeZone timeZone,
                                                  final ConfigFile currentConfigFile) throws Exception {
        return new TimeSeriesSets(clasz.newArrayFromMapped(xTimeSeriesSets,
                xTimeSeriesSet -> createFromCastor(xTimeSeriesSet, regionConfig, timeZone, currentConfigFile)));
    }

    /**
     * Maps each Castor element through the single-set task-run variant and wraps the resulting
     * array in TimeSeriesSets.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] xTimeSeriesSets,
                                                  final TaskRunDescriptor taskRunDescriptor,
                                                  final ConfigFile currentConfigFile) throws Exception {
        return new TimeSeriesSets(clasz.newArrayFromMapped(xTimeSeriesSets,
                xTimeSeriesSet -> createFromCastor(xTimeSeriesSet, taskRunDescriptor, currentConfigFile)));
    }

    /**
     * Delegates with allowSynchLevels set to true.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] xTimeSeriesSets,
                                                  final LocationSets locationSets,
                                                  final RegionParameters regionParameters,
                                                  final RegionQualifiers regionQualifiers,
                                                  final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                  final ModuleInstanceSets moduleInstanceSets,
                                                  final RegionLocations regionLocations,
                                                  final TimeSteps timeSteps,
                                                  final TimeZone timeZone,
                                                  final FlagSourceColumns flagSourceColumns,
                                                  final Builder builder,
                                                  final ConfigFile configFile) throws Exception {
        return createFromCastor(xTimeSeriesSets,
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                regionLocations,
                timeSteps,
                timeZone,
                flagSourceColumns,
                true,
                builder,
                configFile);
    }

    /**
     * Parses each element with generic lookups and cached lists off and plot index -1. One builder
     * is reused for every element. Each call overwrites the fields that createFromCastor sets, so
     * fields it never sets, such as selected locations or coverage post processing, keep whatever
     * the builder held when it was passed in.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] xTimeSeriesSets,
                                                  final LocationSets locationSets,
                                                  final RegionParameters regionParameters,
                                                  final RegionQualifiers regionQualifiers,
                                                  final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                  final ModuleInstanceSets moduleInstanceSets,
                                                  final RegionLocations regionLocations,
                                                  final TimeSteps timeSteps,
                                                  final TimeZone timeZone,
                                                  final FlagSourceColumns flagSourceColumns,
                                                  final boolean allowSynchLevels,
                                                  final Builder builder,
                                                  final ConfigFile configFile) throws Exception {
        return new TimeSeriesSets(clasz.newArrayFromMapped(xTimeSeriesSets,
                xTimeSeriesSet -> createFromCastor(xTimeSeriesSet,
                        locationSets,
                        regionParameters,
                        regionQualifiers,
                        regionModuleInstanceDescriptors,
                        moduleInstanceSets,
                        regionLocations,
                        timeSteps,
                        timeZone,
                        flagSourceColumns,
                        allowSynchLevels,
                        false,
                        false, -1,
                        builder,
                        configFile)));
    }

    /**
     * Creates a TimeSeriesSet from the castor object.
     *
     * @param xSet       to be converted to a TimeSeriesSet definition
     * @param generic    passed on when looking up module instances, parameters, qualifiers and locations by id
     * @param cacheLists true to use cached location lists when multiple location ids are configured
     * @return the created TimeSeriesSet
     */
    public static TimeSeriesSet createFromCastor(
            final TimeSeriesSetComplexType xSet,
            final LocationSets locationSets,
            final RegionParameters regionParameters,
            final RegionQualifiers regionQualifiers,
            final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final RegionLocations regionLocations,
            final TimeSteps timeSteps,
            final TimeZone timeZone,
            final FlagSourceColumns flagSourceColumns,
            final boolean allowSynchLevels,
            final boolean generic,
            final boolean cacheLists, final int plotIndex,
            final Builder builder,
            final ConfigFile configFile)
            throws Exception {
        // Parses field by field and throws a ConfigException from configFile at the first invalid
        // value or unknown reference; it then fills the builder and lets build check the
        // cross-field rules. The Castor object is also changed: the module instance set id, the
        // qualifier ids and the ensemble id are written back in their resolved form.
        Arguments.require.notNull(xSet);
        // check module instances
        final String description = TextUtils.defaultIfNull(xSet.getDescription(), "");
        // ensureNonNull maps the text through TimeSeriesType::get and reports the formatted
        // message when the result is null.
        final TimeSeriesType timeSeriesType = configFile.ensureNonNull(xSet.getTimeSeriesType(), TimeSeriesType::get,
                s -> String.format("Property $ used for timeSeriesType is invalid %s", s));

        // The schema allows exactly one of these: a single module instance id, several ids, a
        // module instance set id, or a filter module instance set id.
        final TimeSeriesSetComplexTypeChoice moduleInstanceChoice = xSet.getTimeSeriesSetComplexTypeChoice();
        int extraFlags = 0;
        ModuleInstanceDescriptors moduleInstanceDescriptors;
        int moduleInstanceIdCount = moduleInstanceChoice.getModuleInstanceIdCount();
        if (moduleInstanceIdCount == 1) {
            String moduleInstanceId = moduleInstanceChoice.getModuleInstanceId(0);
            // The generic argument is passed on to the lookup; an unknown id stops parsing with an
            // error.
            moduleInstanceDescriptors = regionModuleInstanceDescriptors.get(moduleInstanceId, generic);
            if (moduleInstanceDescriptors == null)
                throw configFile.error("ModuleInstance with id %s does not exist; %s", moduleInstanceId, description);
        } else if (moduleInstanceIdCount > 1) {
            // Every id must resolve; the first unknown one gives a message naming it. The resolved
            // descriptors become one list.
            moduleInstanceDescriptors =
                    ModuleInstanceUtils.asList(configFile.newArrayEnsureNonNulls(ModuleInstanceDescriptor.clasz, moduleInstanceChoice.getModuleInstanceId(),
                    moduleInstanceId -> regionModuleInstanceDescriptors.get(moduleInstanceId, generic),
                    moduleInstanceId -> String.format("ModuleInstance with id %s does not exist; %s", moduleInstanceId, description)));
        } else {
            // Reaching this point with neither set id means the schema choice was broken, so this
            // is a RuntimeException rather than a configuration error.
            if (moduleInstanceChoice.getModuleInstanceSetId() == null && moduleInstanceChoice.getFilterModuleInstanceSetId() == null)
                throw new RuntimeException("Not possible because it is a choice in the schema");
            // The plain set id wins when both are present. Only a filter set id adds
            // FILTER_MODULE_INSTANCE_SET.
            String moduleInstanceSetId = TextUtils.defaultIfNull(moduleInstanceChoice.getModuleInstanceSetId(), moduleInstanceChoice.getFilterModuleInstanceSetId());
            if (moduleInstanceChoice.getFilterModuleInstanceSetId() != null) extraFlags |= Flags.FILTER_MODULE_INSTANCE_SET;
            ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(moduleInstanceSetId);
            if (moduleInstanceSet == null) {
                // When the id is unknown as a set but known as a descriptor, the message points to
                // the wrong element instead of reporting a missing set.
                if (regionModuleInstanceDescriptors.get(moduleInstanceSetId) != null)
                    throw configFile.error("The ModuleInstanceSETid %s specified refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, use <moduleInstanceId> instead of <moduleInstanceSetId> %s", moduleInstanceSetId, description);
                else
                    throw configFile.error("ModuleInstanceSET with id %s does not exist;%s", moduleInstanceSetId, description);
            }
            // Writes the set's own id back into the Castor object, so later readers of that object
            // see the resolved id.
            moduleInstanceChoice.setModuleInstanceSetId(moduleInstanceSet.getId());
            moduleInstanceDescriptors = moduleInstanceSet;
        }

        // Cross-checks the simulated pair. A descriptor that a forecast descriptor refers to
        // cannot itself be used for simulated forecasting. A descriptor that refers to a simulated
        // historical descriptor cannot be used as simulated historical.
        moduleInstanceDescriptors.forEach(moduleInstanceDescriptor -> {
            if (moduleInstanceDescriptor.isReferencedBySimulatedForecastModuleInstance() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING)
                throw configFile.error("Module instance with id %s can not be used for simulated forecasting, it is referenced by a forecast module instance descriptor (simulatedHistoricalModuleInstanceId);%s", moduleInstanceDescriptor.getId(), description);

            if (!moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor().isNone() && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
                throw configFile.error("Module instance with id %s can not be used for simulated historical, it is referencing a simulated historical module instance);%s", moduleInstanceDescriptor.getId(), description);
        });

        // Spectrum has no TimeSeriesValueType of its own and is stored as SCALAR. When no domain
        // ids are given, it also selects the default spectrum domain parameter further down.
        TimeSeriesValueType valueType = TimeSeriesValueType.get(xSet.getValueType());
        // spectrum is stored as a scalar type
        if (valueType == null &&
            TextUtils.equals(xSet.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString()))
            valueType = TimeSeriesValueType.SCALAR;
        if (valueType == null)
            throw configFile.error("Property $ used for valueType is not valid %s", xSet.getValueType());
        final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(xSet.getTimeStep(), timeSteps, timeZone, configFile);

        // The encoded time step must be shorter than 64 characters; an encoded form of exactly 64
        // characters is already refused here.
        if (timeStep.getEncoded().length() >= 64) {
            throw configFile.error("Time step contains too many elements to store in database %s%n%s", timeStep, timeStep.getEncoded());
        }

        // A missing aggregation period or cycle becomes the NEVER or NONE sentinel, which the
        // builder and getCastorObject treat as unset.
        final RelativePeriod aggregationPeriod = xSet.getAggregationPeriod() == null ? RelativePeriod.NEVER :
                CastorUtils.createRelativePeriodFromCastor(xSet.getAggregationPeriod(), configFile);
        final TimeSpan cycle = xSet.getCycle() == null ? TimeSpan.NONE : CastorUtils.createTimeSpanObjectFromCastor(xSet.getCycle(), configFile);

        // A cycle needs a non-irregular step. build separately requires a regular step whenever a
        // cycle is set.
        if (!cycle.isNone() && timeStep == IrregularTimeStep.INSTANCE) {
            throw configFile.error("Cycle not allowed for non-equidistant ");
        }

        // The parameter lookup honours the generic argument. The same simulated-pair rules as for
        // module instances follow.
        Parameter parameter = configFile.ensureNonNull(xSet.getParameterId(), parameterId
                -> regionParameters.get(parameterId, generic),
                parameterId -> String.format("Parameter with id %s does not exist;%s", xSet.getParameterId(), description));

        if (parameter.isReferencedBySimulatedForecastParameter() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING)
            throw configFile.error("Parameter with id %s can not be used for simulated forecasting, it is referenced by a forecast parameter (simulatedHistoricalParameterId);%s", xSet.getParameterId(), description);

        if (!parameter.getSimulatedHistoricalParameter().isNone() && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
            throw configFile.error("Parameter with id %s can not be used for simulated historical, it is referencing a simulated historical parameter);%s", xSet.getParameterId(), description);

        // A spectrum set without explicit domain parameter ids falls back to the region's default
        // spectrum domain parameter, which must then be configured. All other cases use the listed
        // ids, or Parameter.NONE when none are listed.
        final Parameters domainParameters;
        if (TextUtils.equals(xSet.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString())
            && xSet.getDomainParameterIdCount() == 0) {
            if (regionParameters.getDefaultSpectrumDomainParameter().isNone())
                throw configFile.error("Default domain parameter not configured in parameters.xml, can not create time series set for %s", xSet.getParameterId());
            else domainParameters = regionParameters.getDefaultSpectrumDomainParameter();
        } else domainParameters = getDomainParameters(xSet, regionParameters, generic, configFile);

        final QualifierSet qualifierSet;
        // No qualifier ids gives QualifierSet.NONE.
        if (xSet.getQualifierIdCount() == 0) {
            qualifierSet = QualifierSet.NONE;
        } else {
            // The array is filled compactly and empty ids are skipped, so count can end below the
            // number of ids. For example, the ids a, empty, b give count 2, and the array is
            // trimmed to a and b before the set is built.
            Qualifier[] tempQualifiers = new Qualifier[xSet.getQualifierIdCount()];
            int count = 0;
            for (int i = 0, n = xSet.getQualifierIdCount(); i < n; i++) {
                final String qualifierId = xSet.getQualifierId(i);
                if (qualifierId.isEmpty()) {
                    continue;
                }
                // Ids containing the special characters that IdsCompressUtils detects, or
                // containing '*', are refused.
                if (IdsCompressUtils.containsSpecialChar(qualifierId)) {
                    throw configFile.error("@#$ are not allowed in qualifier id %s;%s", qualifierId,  description);
                }
                if (qualifierId.indexOf('*') != -1) {
                    throw configFile.error("* character is not allowed in qualifier id %s;%s", qualifierId, description);
                }
                Qualifier qualifier = regionQualifiers.get(qualifierId, generic);
                if (qualifier == null) {
                    // An unknown id becomes a temporary qualifier only when the region allows
                    // references to undefined qualifiers.
                    if (!regionQualifiers.isReferencingUndefinedAllowed()) {
                        throw configFile.error("Qualifier with id %s does not exist;%s", qualifierId, description);
                    }
                    qualifier = regionQualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                }
                // Writes the resolved id back at the same position in the Castor object, including
                // positions after a skipped empty id.
                xSet.setQualifierId(i, qualifier.getId());
                tempQualifiers[count++] = qualifier;
            }
            if (count == 0) {
                qualifierSet = QualifierSet.NONE;
            } else {
                final Qualifier[] qualifiers = Qualifier.clasz.resizeArray(tempQualifiers, count);
                try {
                    // getQualifierSet signals a bad combination with IllegalArgumentException. A
                    // sorted copy is then checked for duplicates so the message can say which case
                    // applies.
                    qualifierSet = regionQualifiers.getQualifierSet(qualifiers);
                } catch (IllegalArgumentException e) {
                    final Qualifier[] sortedQualifiers = Qualifier.clasz.copyOfArray(qualifiers);
                    Arrays.sort(sortedQualifiers);
                    if (ObjectArrayUtils.containsDuplicates(sortedQualifiers)) {
                        throw configFile.error("Duplicate qualifiers %s in time series set for %s", TextUtils.join(qualifiers, ','), xSet.getParameterId());
                    } else {
                        throw new ConfigException(String.format("Invalid qualifiers %s in time series set for %s", TextUtils.join(qualifiers, ','), xSet.getParameterId()), e);
                    }
                }
            }
        }

        // The optional relation sequence gives the relation id and whether locations without that
        // relation are skipped instead of refused.
        final LocationRelation locationRelation;
        final TimeSeriesSetComplexTypeSequence locationRelationSequence = xSet.getTimeSeriesSetComplexTypeSequence();
        boolean skipWithoutRelation = locationRelationSequence != null && locationRelationSequence.getSkipLocationsWithoutRelation();
        if (locationRelationSequence == null) {
            locationRelation = LocationRelation.NONE;
        } else {
            final String locationRelationId = locationRelationSequence.getLocationRelationId();
            LocationRelations locationRelations = regionLocations.getRelations();
            locationRelation = configFile.ensureNonNull(locationRelationId, locationRelations::get,
                    relationName -> String.format("Location relation  with id %s does not exist; %s", relationName, description));
        }

        final Locations originalLocations;
        TimeSeriesSetComplexTypeChoice2 locationIdChoice = xSet.getTimeSeriesSetComplexTypeChoice2();
        // A single empty location id yields Location.NONE without any lookup.
        if (locationIdChoice.getLocationIdCount() == 1) {
            final String locationId = locationIdChoice.getLocationId(0);
            if (locationId.isEmpty())
                originalLocations = Location.NONE;
            else
                originalLocations = ObjectUtils.requireNonNull(
                        regionLocations.get(locationId, generic),
                        configFile.message("Location  with id %s does not exist; %s", locationId, description));
        } else if (locationIdChoice.getLocationIdCount() > 1) {
            // Tracks the ids already seen. CollectionUtils.extend throws DuplicateException for a
            // repeated id, which becomes a configuration error naming that id.
            Set<String> ids = new HashSet<>();
            Location[] locations = Location.clasz.newArrayFromMapped(locationIdChoice.getLocationId(), locationId -> {
                // An empty id among several maps to null in the mapped array instead of being
                // looked up.
                if (locationId.isEmpty()) return null;
                Location location =
                        ObjectUtils.requireNonNull(
                                regionLocations.get(locationId, generic),
                                configFile.message("Location  with id %s does not exist; %s", locationId, description));

                try {
                    CollectionUtils.extend(ids, locationId);
                } catch (DuplicateException ignored) {
                    throw configFile.error("Location with id %s is listed twice; %s", locationId, description);
                }
                return location;
            });
            // cacheLists chooses LocationUtils.getCachedList over a plain list.
            originalLocations = cacheLists ? LocationUtils.getCachedList(locations) : LocationUtils.asList(locations);
        } else if (locationIdChoice.getLocationSetId() != null) {
            originalLocations = configFile.ensureNonNull(locationIdChoice.getLocationSetId(), locationSets::get,
                    locationSetId -> String.format("Location Set  with id %s does not exist;%s", locationSetId, description));
        } else if (locationIdChoice.getChainageLocationSetId() != null) {
            // Chainage location sets are allowed only for scalar or sample values. The set must
            // exist and must have a chainage attribute, and it sets
            // ON_THE_FLY_LONGITUDINAL_PROFILE.
            if (!valueType.isScalarOrSample())
                throw configFile.error("Element chainage location set only allowed in combination with scalar or sample type series type %s",
                        locationIdChoice.getChainageLocationSetId());

            final LocationSet locationSet = configFile.ensureNonNull(locationIdChoice.getChainageLocationSetId(),
                    locationSets::get,
                    locationSetId -> String.format("Location Set  with id %s does not exist;%s", locationSetId, description));
            if (!locationSet.isChainageAvailable()) {
                throw configFile.error("Location Set  with id %s does not have a chainage attribute %s",
                        locationIdChoice.getChainageLocationSetId(), description);
            }
            originalLocations = locationSet;
            extraFlags |= Flags.ON_THE_FLY_LONGITUDINAL_PROFILE;
        } else {
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // Unless skipping is configured, every location must have the relation at the end of its
        // visibility period; the first location without it stops parsing.
        if (!locationRelation.isNone() && !skipWithoutRelation) {
            for (int i = 0, n = originalLocations.size(); i < n; i++) {
                Location location = originalLocations.get(i);
                if (location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).getAll(locationRelation) == null) {
                    throw configFile.error("Can not find location relation %s for location %s",
                            locationRelation, location);
                }
            }
        }

        final TimeSeriesSetComplexTypeChoice3 period = xSet.getTimeSeriesSetComplexTypeChoice3();
        // With no period choice, or no view period in it, the view period stays NEVER.
        final TimeSeriesSetRelativePeriodComplexType xRelativeViewPeriod = period == null ? null : period.getRelativeViewPeriod();
        final RelativePeriod relativeViewPeriod;
        if (xRelativeViewPeriod == null)
            relativeViewPeriod = RelativePeriod.NEVER;
        else {
            relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(xRelativeViewPeriod, "relativeViewPeriod", configFile);
            // A view period without an end time (relative end Long.MAX_VALUE) is refused.
            if (relativeViewPeriod.getRelativeEndTime() == Long.MAX_VALUE) {
                throw configFile.error("End time not specified for TimeSeriesSet:%s", parameter);
            }
            // An explicit startOverrulable of true, or a missing start element, sets
            // START_OVERRULABLE. The end follows the same rule with END_OVERRULABLE.
            if (CastorUtils.parseBoolean(xRelativeViewPeriod.getStartOverrulable(), false, "startOverrulable", configFile) ||
                xRelativeViewPeriod.getStart() == null) {
                extraFlags |= Flags.START_OVERRULABLE;
            }
            if (CastorUtils.parseBoolean(xRelativeViewPeriod.getEndOverrulable(), false, "endOverrulable", configFile) ||
                xRelativeViewPeriod.getEnd() == null) extraFlags |= Flags.END_OVERRULABLE;
        }

        final TimeSeriesSetRelativePeriodComplexType xRelativeForecastPeriod = period == null ? null : period.getRelativeForecastPeriod();
        final RelativePeriod relativeForecastPeriod;
        if (xRelativeForecastPeriod == null) relativeForecastPeriod = RelativePeriod.NEVER;
        else {
            // A forecast period is accepted only for forecast series types. Its overrulable
            // settings set the same two flags as the view period, so a flag does not record which
            // period it came from.
            if (!timeSeriesType.isForecast()) {
                throw configFile.error("Do not specify a forecast period in time series set for %s %s", timeSeriesType, parameter);
            }

            relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(xRelativeForecastPeriod, "relativeForecastPeriod", configFile);
            if (CastorUtils.parseBoolean(xRelativeForecastPeriod.getStartOverrulable(), false, "startOverrulable", configFile) ||
                xRelativeForecastPeriod.getStart() == null) {
                extraFlags |= Flags.START_OVERRULABLE;
            }
            if (CastorUtils.parseBoolean(xRelativeForecastPeriod.getEndOverrulable(), false, "endOverrulable", configFile) || xRelativeForecastPeriod.getEnd() == null) {
                extraFlags |= Flags.END_OVERRULABLE;
            }
        }

        // External forecast search settings: the period comes from the search choice, the step and
        // cardinal step from their own elements, and the time id is read only when a search choice
        // is present.
        final RelativePeriod relativeExternalForecastSearchPeriod = getRelativeForecastSearchPeriod(xSet.getExternalForecastSearchChoice(), configFile);
        final TimeStep externalForecastSearchTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(xSet.getExternalForecastSearchTimeStep(), timeSteps, timeZone, configFile);
        final String externalForecastTimeId = xSet.getExternalForecastSearchChoice() == null ? null : xSet.getExternalForecastSearchChoice().getExternalForecastTimeId();
        final TimeStep externalForecastTimeCardinalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(xSet.getExternalForecastTimeCardinalTimeStep(), timeSteps, timeZone, configFile);
        final TimeSeriesReadWriteMode readWriteMode = configFile.ensureNonNull(xSet.getReadWriteMode(), TimeSeriesReadWriteMode::get,
                s -> String.format("Property $ used for readWriteMode is invalid %s", s));

        long expiryTimeSpanMillis;
        final CalendarTimeSpanComplexType expiryTime = xSet.getExpiryTime();
        if (expiryTime != null) {
            // The expiry is capped at 100 times the maximum length of a year.
            expiryTimeSpanMillis =
                    Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, configFile),
                            TimeUnit.YEAR.getMaximumMillis() * 100);//maximum 100 years;
            // A temporary series with an expiry above one day (86400000 ms) logs an error and
            // loses the expiry. Long.MIN_VALUE is the "no expiry" value used throughout this
            // class.
            if (timeSeriesType.isTemporary() && expiryTimeSpanMillis > 86400000L) {
                log.error("Config.Error: Do not configure an expiry time for temporary time series %s", parameter);
                expiryTimeSpanMillis = Long.MIN_VALUE;
            }
        } else expiryTimeSpanMillis = Long.MIN_VALUE;

        // getSynchLevel corrects disallowed configured values instead of failing.
        final int synchLevel = getSynchLevel(xSet, timeSeriesType, parameter, allowSynchLevels, configFile);
        final long delayMillis = xSet.getDelay() == null ? 0 : CastorUtils.createTimeShiftFromCastor(xSet.getDelay(), configFile);

        // A non-zero delay needs a time zone without daylight saving. The step must be irregular,
        // or equidistant with the delay a whole multiple of it. For example, with an hourly step
        // (3600000 ms) a delay of 7200000 ms passes and 1800000 ms is refused.
        if (delayMillis != 0) {
            if (timeStep.getTimeZone().useDaylightTime()) {
                throw configFile.error("Delay in time series set not supported in combination with daylight savings time step %s", timeStep);
            }
            if (timeStep != IrregularTimeStep.INSTANCE && !timeStep.isEquidistantMillis()) {
                throw configFile.error("Delay in time series set is not supported for time step %s", timeStep);
            }
            if (timeStep.isEquidistantMillis() && delayMillis % timeStep.getStepMillis() != 0) {
                throw configFile.error("Delay of %s in time series set is not supported for time step %s", TimeSpan.formatTimeSpanLazy(delayMillis), timeStep);
            }
        }

        // Missing values default to the neutral multiplier 1, divider 1 and incrementer 0; a
        // divider of zero is refused.
        float multiplier = CastorUtils.parseFloat(xSet.getMultiplier(), 1, "multiplier", configFile);
        float divider = CastorUtils.parseFloat(xSet.getDivider(), 1, "divider", configFile);
        if (divider == 0) {
            throw configFile.error("0 for divider in time series set not allowed");
        }
        float incrementer = CastorUtils.parseFloat(xSet.getIncrementer(), 0, "incrementer", configFile);

        // These two sample rules are also checked in build; here they surface as configuration
        // errors with a readable message.
        if (valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE)
            throw configFile.error("Non equidistant time step required for all samples");

        if (valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
            throw configFile.error("External historical type required for all samples");

        // A longitudinal profile without a relation needs a branch on every location, and the
        // consumer throws on the first location that lacks one. build checks only the first
        // location.
        if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE && locationRelation.isNone()) {
            originalLocations.forEachWhere(x-> x.getBranch() == null, location -> {
                throw configFile.error("Branch is required for location %s when time series set type is longitudinal profile",
                        location);
            });
        }

        // A missing flag source column id gives FlagSourceColumn.NONE. Unknown column ids and
        // unknown qualifier aggregation types are configuration errors.
        final ReadTransformation readTransformation =
                ReadTransformation.create(
                        delayMillis, multiplier, divider, incrementer,
                        parseFlagSourceColumn(flagSourceColumns, xSet.getVisibilityControllingFlagSourceColumnId(), configFile),
                        parseFlagSourceColumn(flagSourceColumns, xSet.getOnlyReliableFlagSourceColumnId(), configFile),
                        configFile.ensureNonNull(xSet.getQualifierAggregation(),
                                QualifierAggregationType::get,
                                type -> String.format("Unknown qualifier aggregation type %s", type)));

        final EnsembleSelection ensembleSelection = getEnsembleSelection(xSet, configFile);

        // Every parsed value is set on the builder. The accumulated extraFlags replace any flags
        // the builder held, and build then applies the cross-field checks.
        return
                builder.setDescription(description)
                        .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                        .setValueType(valueType)
                        .setParameter(parameter)
                        .setDomainParameters(domainParameters)
                        .setQualifierSet(qualifierSet)
                        .setLocationRelation(locationRelation)
                        .setOriginalLocations(originalLocations)
                        .setTimeSeriesType(timeSeriesType)
                        .setFlags(extraFlags)
                        .setRelativeForecastPeriod(relativeForecastPeriod)
                        .setTimeStep(timeStep)
                        .setAggregationPeriod(aggregationPeriod)
                        .setCycle(cycle)
                        .setRelativeViewPeriod(relativeViewPeriod)
                        .setRelativeExternalForecastSearchPeriod(relativeExternalForecastSearchPeriod)
                        .setExternalForecastSearchTimeStep(externalForecastSearchTimeStep)
                        .setExternalForecastTimeId(externalForecastTimeId)
                        .setExternalForecastTimeCardinalTimeStep(externalForecastTimeCardinalTimeStep)
                        .setReadWriteMode(readWriteMode)
                        .setExpiryTimeSpanMillis(expiryTimeSpanMillis)
                        .setSynchLevel(synchLevel)
                        .setReadTransformation(readTransformation)
                        .setEnsembleSelection(ensembleSelection)
                        .setPlotIndex(plotIndex)
                        .build();
    }

    /**
     * A missing id gives NONE; an id that flagSourceColumns does not know is a configuration
     * error.
     */
    private static FlagSourceColumn parseFlagSourceColumn(final FlagSourceColumns flagSourceColumns,
                                                          final @Nullable String id, final ConfigFile configFile) throws Exception {
        if (id == null) {
            return FlagSourceColumn.NONE;
        }

        return ObjectUtils.requireNonNull(flagSourceColumns.get(id),
                configFile.message("Unknown flag source column %s specified in time series set", id));
    }

    /**
     * Turns the external forecast search choice into a relative period. No choice gives TO_ZERO,
     * an explicit period is used as it is, and a missing sequence gives NEVER. Otherwise the ages
     * are negated into relative times: a missing min age means 0 and a missing max age means
     * Long.MIN_VALUE. For example, a min age of one hour and a max age of one day give the window
     * from -86400000 to -3600000 ms.
     */
    private static RelativePeriod getRelativeForecastSearchPeriod(
            final @Nullable ExternalForecastSearchChoice choice,
            final ConfigFile configFile)
            throws Exception {
        if (choice == null)
            return RelativePeriod.TO_ZERO;
        if (choice.getRelativeForecastSearchPeriod() != null)
            return CastorUtils.createRelativePeriodFromCastor(choice.getRelativeForecastSearchPeriod(), "relativeForecastSearchPeriod", configFile);
        ExternalForecastSearchChoiceSequence externalForecastSearchChoiceSequence = choice.getExternalForecastSearchChoiceSequence();
        if (externalForecastSearchChoiceSequence == null) return RelativePeriod.NEVER;
        TimeSpanComplexType externalForecastMinAge = externalForecastSearchChoiceSequence.getExternalForecastMinAge();
        TimeSpanComplexType externalForecastMaxAge = externalForecastSearchChoiceSequence.getExternalForecastMaxAge();
        final long newStartTime = externalForecastMinAge == null ? 0 : -CastorUtils.createTimeSpanFromCastor(externalForecastMinAge, configFile);
        long newEndTime = externalForecastMaxAge == null ? Long.MIN_VALUE : -CastorUtils.createTimeSpanFromCastor(externalForecastMaxAge, configFile);
        // After negation a larger max age is an earlier time, so an end later than the start means
        // the max age is below the min age.
        if (newEndTime > newStartTime) {
            throw configFile.error("ExternalForecastMaxAge should be equal or larger than externalForecastMinAge");
        }
        // Passed as (earlier, later): the max-age bound first, then the min-age bound.
        return RelativePeriod.create(newEndTime, newStartTime);
    }

    /**
     * Parses synchLevel and corrects disallowed values, logging most corrections instead of
     * failing. Unset gives 9 for temporary series and -1 otherwise. With synch levels disallowed,
     * 0 and 1 silently become -1. Then, in order: a negative value gives -1, a temporary series
     * not at 9 gives 9, 90 to 100 gives -1, simulated with 1 gives 0, and external with 0 gives 1.
     * The order matters: a temporary series configured with 95 ends at 9, not -1.
     */
    private static int getSynchLevel(
            final TimeSeriesSetComplexType xTimeSeriesSet,
            final TimeSeriesType timeSeriesType,
            final Parameter parameter,
            final boolean allowSynchLevels,
            final ConfigFile configFile) throws Exception {
        final int synchLevel = CastorUtils.parseNonNegativeInt(xTimeSeriesSet.getSynchLevel(), DEFAULT_SYNCH_LEVEL, "synchLevel", configFile);
        if (synchLevel == DEFAULT_SYNCH_LEVEL) {
            return timeSeriesType.isTemporary() ? 9 : -1;
        }
        if (!allowSynchLevels) {
            if (synchLevel == 0) {
                return DEFAULT_SYNCH_LEVEL;
            }
            if (synchLevel == 1) {
                return DEFAULT_SYNCH_LEVEL;
            }
        }
        if (synchLevel < 0) {
            log.error("Config.Error: Negative synch level %d is not allowed for time series set %s%n%s", synchLevel, parameter, configFile);
            return DEFAULT_SYNCH_LEVEL;
        }
        if (timeSeriesType.isTemporary() && synchLevel != 9) {
            log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set %s%n%s", parameter, configFile);
            return 9;
        }
        if (synchLevel >= 90 && synchLevel <= 100) {
            log.error("Config.Error: Synch levels [90-100] are reserved for internal use in time series set %s%n%s",
                    parameter, configFile);
            return DEFAULT_SYNCH_LEVEL;
        }
        if (timeSeriesType.isSimulated() && synchLevel == 1) {
            log.error("Config.Error: Synch level 1 is not allowed for simulated %s%n%s", parameter, configFile);
            return 0;
        }
        if (timeSeriesType.isExternal() && synchLevel == 0) {
            log.error("Config.Error: Synch level 0 is not allowed for external %s%n%s", parameter, configFile);
            return 1;
        }
        return synchLevel;
    }

    /**
     * No domain ids gives Parameter.NONE. Otherwise each id must resolve, honouring generic, and
     * the results form one list.
     */
    private static Parameters getDomainParameters(final TimeSeriesSetComplexType xTimeSeriesSet,
                                                  final RegionParameters regionParameters,
                                                  final boolean generic,
                                                  final ConfigFile configFile) throws Exception {
        if (xTimeSeriesSet.getDomainParameterIdCount() == 0) return Parameter.NONE;
        else
            return ParameterUtils.asList(configFile.newArrayEnsureNonNulls(Parameter.clasz, xTimeSeriesSet.getDomainParameterId(), domainParameterId
                            -> regionParameters.get(domainParameterId, generic),
                    domainParameterId -> String.format("Parameter with id %s does not exist", domainParameterId)));
    }

    /**
     * Builds the ensemble selection and writes the interned ensemble id back into the Castor
     * object. Members given without an ensemble id are refused. For the id main, no members give
     * ONLY_MAIN. With members, a real configuration file that lists member ids or an index other
     * than 0 logs a warning and gives ONLY_MAIN; every other case with members gives NONE. Other
     * ids may not contain the special characters, and their members are fixed ids, a single index
     * or an index range.
     */
    private static EnsembleSelection getEnsembleSelection(final TimeSeriesSetComplexType xTimeSeriesSet,
                                                          final ConfigFile configFile) throws Exception {
        String ensembleId = TextUtils.intern(xTimeSeriesSet.getEnsembleId());
        xTimeSeriesSet.setEnsembleId(ensembleId);
        TimeSeriesSetComplexTypeChoice4 ensembleMembers = xTimeSeriesSet.getTimeSeriesSetComplexTypeChoice4();
        if (ensembleId == null && ensembleMembers != null) {
            throw configFile.error("Config.Error: Do not specify ensembleMemberId without an ensembleId");
        }
        if (TextUtils.equals(ensembleId, "main")) {
            if (ensembleMembers == null)
                return EnsembleSelection.ONLY_MAIN;
            else {
                if (!configFile.isNone()){
                    if (ensembleMembers.getEnsembleMemberIdCount() != 0 ||
                        !TextUtils.equals(ensembleMembers.getEnsembleMemberIndex(), "0")) {
                        log.warn("Config.Warn: Do not specify members or regular expression for ensemble main in time series set%n%s", configFile);
                        return EnsembleSelection.ONLY_MAIN;
                    }
                }
                return EnsembleSelection.NONE;
            }
        }
        if (ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId)) {
            throw configFile.error("@$# characters are not allowed in ensemble id %s", ensembleId);
        }
        // No id and no members gives NONE; an id alone selects the whole ensemble by id.
        if (ensembleMembers == null && ensembleId == null) return EnsembleSelection.NONE;
        if (ensembleMembers == null) return new EnsembleSelection(ensembleId);
        if (ensembleMembers.getEnsembleMemberIdCount() > 0) {
            String[] ensembleMemberIds = getEnsembleMemberIds(ensembleMembers, ensembleId);
            return new EnsembleSelection(ensembleId, ensembleMemberIds);
        }

        // An index of -1 means no index was given, so the range is used instead.
        int index = CastorUtils.parseNonNegativeInt(ensembleMembers.getEnsembleMemberIndex(), -1, "ensembleMemberIndex", configFile);
        if (index != -1)
            return new EnsembleSelection(ensembleId, IntRange.create(index));
        EnsembleMemberIndexRangeComplexType range = ensembleMembers.getEnsembleMemberIndexRange();
        // Missing range bounds become open: Integer.MIN_VALUE for the start and Integer.MAX_VALUE
        // for the end. For example, start 3 with end 1 is refused, while a missing start with end
        // 5 gives the range up to 5.
        int start = CastorUtils.parseNonNegativeInt(range.getStart(), Integer.MIN_VALUE, "start", configFile);
        int end = CastorUtils.parseNonNegativeInt(range.getEnd(), Integer.MAX_VALUE, "end", configFile);
        if (end < start)
            throw configFile.error("ensembleMemberEndIndex < ensembleMemberStartIndex %d < %d TimeSeriesSet %s", end, start, xTimeSeriesSet.getParameterId());
        return new EnsembleSelection(ensembleId, IntRange.create(start, end));
    }

    /**
     * Refuses member ids with special characters, and member ids whose UTF length plus the
     * ensemble id's length plus one separator exceeds 64. For example, a 10-character ensemble id
     * allows members of up to 53 characters, since 10 + 1 + 53 = 64. A null ensemble id counts as
     * length 1.
     */
    private static String[] getEnsembleMemberIds(final TimeSeriesSetComplexTypeChoice4 ensembleMembers,
                                                 final @Nullable String ensembleId) throws Exception {
        String[] memberIds = Clasz.strings.copyOfArray(ensembleMembers.getEnsembleMemberId());
        int ensembleIdLen = ensembleId == null ? 1 : TextUtils.getUtfLen(ensembleId);
        ObjectArrayUtils.forEachWhereThrow(memberIds, IdsCompressUtils::containsSpecialChar,
                ValidationException::new,
                ensembleMemberId -> String.format("@$# characters are not allowed in ensemble member id %s", ensembleMemberId));
        ObjectArrayUtils.forEachWhereThrow(memberIds, ensembleMemberId -> (ensembleIdLen + 1 + TextUtils.getUtfLen(ensembleMemberId)) > 64,
                ValidationException::new,
                ensembleMemberId -> String.format("ensemble id (%s) combined with member id (%s) should not exceed 63 chars",
                        ensembleId, ensembleMemberId));
        return memberIds;
    }

    /**
     * returns the chainage location set id from castor if configured, otherwise returns null
     */
    @Nullable
    static String getChainageLocationSetId(TimeSeriesSetComplexType xSet) {
        if (xSet.getTimeSeriesSetComplexTypeChoice2() == null) return null;
        return xSet.getTimeSeriesSetComplexTypeChoice2().getChainageLocationSetId();
    }

    /**
     * Writes a set back into a Castor object. Only the fields handled below are written. The
     * description, relative forecast period, flags, flag source columns, qualifier aggregation,
     * external forecast time id, cardinal step and coverage post processing are not.
     */
    public static TimeSeriesSetComplexType getCastorObject(final TimeSeriesSet timeSeriesSet) {
        TimeSeriesSetComplexType xSet = new TimeSeriesSetComplexType();
        ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.anyLocation.moduleInstanceDescriptors;
        TimeSeriesSetComplexTypeChoice moduleInstanceIdChoice = new TimeSeriesSetComplexTypeChoice();
        // A module instance set is written by its id; any other descriptor list is written id by
        // id.
        if (timeSeriesSet.getModuleInstanceSet() != null)
            moduleInstanceIdChoice.setModuleInstanceSetId(timeSeriesSet.getModuleInstanceSet().getId());
        else {
            for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++) {
                moduleInstanceIdChoice.addModuleInstanceId(moduleInstanceDescriptors.get(i).getId());
            }
        }
        xSet.setTimeSeriesSetComplexTypeChoice(moduleInstanceIdChoice);
        xSet.setParameterId(timeSeriesSet.anyLocation.parameter.getId());
        timeSeriesSet.getDomainParameters().forEach(parameter -> xSet.addDomainParameterId(parameter.getId()));
        QualifierSet qualifierSet = timeSeriesSet.anyLocation.qualifierSet;
        if (!qualifierSet.isNone())
            xSet.setQualifierId(Clasz.strings.newArrayFromMapped(qualifierSet, Qualifier::getId));
        xSet.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.anyLocation.timeStep));
        // Sets that read complete forecasts get no view period element.
        if (timeSeriesSet.anyLocation.readWriteMode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            TimeSeriesSetComplexTypeChoice3 period = new TimeSeriesSetComplexTypeChoice3();
            period.setRelativeViewPeriod(DataStoreCastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
            xSet.setTimeSeriesSetComplexTypeChoice3(period);
        }
        xSet.setTimeSeriesType(timeSeriesSet.anyLocation.timeSeriesType.getName());
        xSet.setValueType(timeSeriesSet.anyLocation.valueType.getName());

        TimeSeriesSetComplexTypeChoice2 locationIdChoice = new TimeSeriesSetComplexTypeChoice2();
        // A location set is written by its id; otherwise each configured location id is listed.
        if (timeSeriesSet.getLocationSet() != null)
            locationIdChoice.setLocationSetId(timeSeriesSet.getLocationSet().getId());
        else {
            for (int i = 0, n = timeSeriesSet.originalLocations.size(); i < n; i++) {
                locationIdChoice.addLocationId(timeSeriesSet.originalLocations.get(i).getId());
            }
        }
        if (!timeSeriesSet.anyLocation.locationRelation.isNone()) {
            TimeSeriesSetComplexTypeSequence locationRelationSequence = new TimeSeriesSetComplexTypeSequence();
            locationRelationSequence.setLocationRelationId(timeSeriesSet.anyLocation.locationRelation.getId());
            xSet.setTimeSeriesSetComplexTypeSequence(locationRelationSequence);
        }
        xSet.setTimeSeriesSetComplexTypeChoice2(locationIdChoice);
        xSet.setReadWriteMode(timeSeriesSet.anyLocation.readWriteMode.getName());
        copyEnsembleSelectionToCastor(timeSeriesSet.anyLocation.ensembleSelection, xSet);

        // Only non-default values are written: a synch level other than -1, a positive expiry, an
        // aggregation period other than NEVER, and a cycle other than NONE.
        if (timeSeriesSet.anyLocation.synchLevel != DEFAULT_SYNCH_LEVEL)
            xSet.setSynchLevel(Integer.toString(timeSeriesSet.anyLocation.synchLevel));
        if (timeSeriesSet.anyLocation.expiryTimeSpanMillis > 0)
            xSet.setExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.anyLocation.expiryTimeSpanMillis));
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER)
            xSet.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(timeSeriesSet.getAggregationPeriod()));
        if (!timeSeriesSet.getCycle().isNone())
            xSet.setCycle(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.getCycle()));

        // Only non-neutral transformation numbers are written.
        ReadTransformation readTransformation = timeSeriesSet.anyLocation.optionalFields.readTransformation;
        if (!readTransformation.isNone()) {
            long delayMillis = readTransformation.getDelayMillis();
            float divider = readTransformation.getDivider();
            float multiplier = readTransformation.getMultiplier();
            float incrementer = readTransformation.getIncrementer();
            if (delayMillis != 0) xSet.setDelay(CastorUtils.getTimeShiftCastorObject(delayMillis));
            if (divider != 1) xSet.setDivider(Float.toString(divider));
            if (multiplier != 1) xSet.setMultiplier(Float.toString(multiplier));
            if (incrementer != 0) xSet.setIncrementer(Float.toString(incrementer));
        }

        // The search period is written only when it is neither TO_ZERO nor NEVER. It is always
        // written as an explicit relative period, even when it was configured through min and max
        // ages.
        if (timeSeriesSet.getRelativeExternalForecastSearchPeriod() != RelativePeriod.TO_ZERO &&
            timeSeriesSet.getRelativeExternalForecastSearchPeriod() != RelativePeriod.NEVER) {
            ExternalForecastSearchChoice externalForecastChoice = new ExternalForecastSearchChoice();
            externalForecastChoice.setRelativeForecastSearchPeriod(DataStoreCastorUtils.getTimeSeriesSetRelativeExternalForecastPeriodCastorObject(timeSeriesSet));
            xSet.setExternalForecastSearchChoice(externalForecastChoice);
        }
        if (timeSeriesSet.forAnyLocation().optionalFields.externalForecastSearchTimeStep != IrregularTimeStep.INSTANCE)
            xSet.setExternalForecastSearchTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.forAnyLocation().optionalFields.externalForecastSearchTimeStep));
        return xSet;
    }

    /**
     * Writes the ensemble id and the member selection. A range of one index becomes
     * ensembleMemberIndex and a longer range becomes an index range. Fixed ids are added one by
     * one. Any other member selection throws UnsupportedOperationException.
     */
    private static void copyEnsembleSelectionToCastor(final EnsembleSelection selection,
                                                      final TimeSeriesSetComplexType castorObject) {
        if (selection.isNone()) return;
        if (selection.getEnsembleId() != null) castorObject.setEnsembleId(selection.getEnsembleId());
        // A selection without members needs only the id.
        if (!selection.hasMemberSelection()) return;

        TimeSeriesSetComplexTypeChoice4 choiceSelection = new TimeSeriesSetComplexTypeChoice4();
        IntRange range = selection.getMemberRange();
        if (range != null) {
            if (range.size() == 1)
                choiceSelection.setEnsembleMemberIndex(Integer.toString(range.getMinInt()));
            else choiceSelection.setEnsembleMemberIndexRange(CastorUtils.createEnsembleMemberIndexRangeComplexType(range));
            castorObject.setTimeSeriesSetComplexTypeChoice4(choiceSelection);
        } else if (selection.getFixedMemberIdCount() > 0) {
            for (int i = 0, n = selection.getFixedMemberIdCount(); i < n; i++) {
                choiceSelection.addEnsembleMemberId(selection.getFixedMemberId(i));
            }
        } else throw new UnsupportedOperationException("Ensemble selection type not implemented yet");
        castorObject.setTimeSeriesSetComplexTypeChoice4(choiceSelection);
    }

    public String getDescription() {
        return anyLocation.optionalFields.description;
    }

    @Deprecated
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        // Returns only the first descriptor.
        return anyLocation.moduleInstanceDescriptors.get(0);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return anyLocation.moduleInstanceDescriptors;
    }

    /**
     * Non-null only when the descriptors came from a module instance set lookup, because then the
     * list object is the ModuleInstanceSet itself.
     */
    @Nullable
    public ModuleInstanceSet getModuleInstanceSet() {
        if (anyLocation.moduleInstanceDescriptors instanceof ModuleInstanceSet)
            return (ModuleInstanceSet) anyLocation.moduleInstanceDescriptors;
        return null;
    }

    public TimeSeriesValueType getOriginalValueType() {
        return anyLocation.valueType;
    }

    /**
     * Returns the same stored value type as getOriginalValueType.
     */
    public TimeSeriesValueType getValueType() {
        return anyLocation.getValueType();
    }

    /**
     * Number of locations visible in the period after relation mapping, as returned by
     * getLocations.
     */
    int getMinimalTimeSeriesCount(final Period filterPeriod) {
        return getLocations(filterPeriod).size();
    }

    /**
     * True when values are assembled from several locations: post processing resolved by child
     * locations, or an on-the-fly longitudinal or vertical profile.
     */
    public boolean isOnTheFlyBuildFromMultipleLocations() {
        if (coveragePostProcessing.getType().isResolvedByChildLocations())
            return true;
        if (isOnTheFlyLongitudinalProfile()) return true;
        return isOnThyFlyVerticalProfile();
    }

    /**
     * Sets assembled from several locations use the processed array type; all others use the type
     * of the stored blob.
     */
    public TimeSeriesArray.Type getArrayBuilderArrayType() {
        if (isOnTheFlyBuildFromMultipleLocations()) return getArrayType();
        return anyLocation.getBlobArrayType();
    }

    public TimeSeriesArray.Type getBlobArrayType() {
        return anyLocation.getBlobArrayType();
    }

    /**
     * Array type after coverage post processing. Without post processing, an on-the-fly profile
     * gives COVERAGE and otherwise the AnyLocation decides. Each listed post processing type maps
     * to a fixed array type, and an unlisted type throws.
     */
    public TimeSeriesArray.Type getArrayType() {
        switch (coveragePostProcessing.getType()) {

            case NONE: {
                if (isOnThyFlyVerticalProfile()) return TimeSeriesArray.Type.COVERAGE;
                if (isOnTheFlyLongitudinalProfile()) return TimeSeriesArray.Type.COVERAGE;
                return anyLocation.getArrayType();
            }
            case LONGITUDINAL_PROFILE:
            case LONGITUDINAL_SIGMA_REFERENCE:
            case GRID_SIGMA_POINT:
            case VERTICAL_PROFILE:
                return TimeSeriesArray.Type.COVERAGE;
            case LONGITUDINAL_2D_PROFILE:
                return TimeSeriesArray.Type.SCALAR_MAP;
            case GRID_CELLS_AVERAGE:
            case GRID_CELLS_MIN:
            case GRID_CELLS_MAX:
            case GRID_SIGMA_REFERENCE:
            case AREA_MASS_BALANCE:
            case GRID_CELLS_AREA_TIMES_AVERAGE:
            case GRID_CELLS_SUMMATION:
                return TimeSeriesArray.Type.SCALAR;
            default:
                throw new RuntimeException();
        }
    }

    public Parameter getParameter() {
        return anyLocation.parameter;
    }

    public boolean parameterEquals(final Parameter parameter) {
        return anyLocation.parameterEquals(parameter);
    }

    public Parameters getDomainParameters() {
        return anyLocation.domainParameters;
    }

    public QualifierSet getQualifierSet() {
        return anyLocation.qualifierSet;
    }

    public LocationRelation getLocationRelation() {
        return anyLocation.locationRelation;
    }

    /**
     * Filters on a single-instant period.
     */
    public Locations getLocations(final long filterTime) {
        return getLocations(Period.create(filterTime));
    }

    /**
     * Sets whose locations have neither visibility periods nor time dependence are valid at any
     * time. Otherwise the relation and visibility times are computed once per instance through the
     * identity cache. LocationUtils.normalizePeriod then derives the valid period around
     * filterTime from them.
     */
    public Period getValidPeriod(final long filterTime) {
        if (!originalLocations.hasVisibilityPeriod() && !originalLocations.isTimeDependentSet()) return Period.ANY_TIME;
        long[] relationAndVisibilityTimes =
                CACHED_RELATION_AND_VISIBILITY_TIMES.computeIfAbsent(identityKey, TimeSeriesSet::computeRelationAndVisibilityTimes, this,
                        x-> MemorySizeUtils.sizeOf(x));
        return LocationUtils.normalizePeriod(relationAndVisibilityTimes, filterTime, filterTime);
    }

    public Locations getLocations(final Period filterPeriod) {
        // NONE's empty location list is returned directly.
        if (this == NONE)
            return Location.NONE;
        // Without a relation, only visibility filtering applies. With a relation, locations are
        // replaced by their related locations for the period.
        if (anyLocation.locationRelation.isNone())
            return originalLocations.getVisible(filterPeriod);

        return LocationUtils.toRelatedLocations(originalLocations, anyLocation.locationRelation, filterPeriod);
    }

    public boolean containsVisibleLocation(final Period filterPeriod) {
        return LocationUtils.containsVisible(originalLocations, anyLocation.getLocationRelation(), filterPeriod);
    }

    /**
     * Only a location set with a time-dependent constraint passes its constraint; every other case
     * passes null.
     */
    private long[] computeRelationAndVisibilityTimes() {
        Constraint constraint = null;
        LocationSet locationSet = getLocationSet();
        if (locationSet != null && locationSet.hasTimeDependentConstraint())
            constraint = locationSet.getConstraint();
        return LocationUtils.getRelationAndVisibilityTimes(originalLocations, anyLocation.locationRelation, constraint);
    }

    /**
     * For precisely the original locations instead of having extra related locations
     *
     * @return original locations
     */
    @Deprecated
    public Locations getOriginalLocations() {
        return originalLocations;
    }

    public Locations getSelectedLocations() {
        return selectedLocations;
    }

    public SelectionFilter getLocationSelectionFilter() {
        return anyLocation.optionalFields.locationSelectionFilter;
    }

    public Locations getOriginalLocations(final long filterTime) {
        return originalLocations.getVisible(Period.create(filterTime));
    }

    /**
     * ANY_TIME is recognised by identity and returns the configured list itself without filtering.
     */
    public Locations getOriginalLocations(final Period filterPeriod) {
        if (filterPeriod == Period.ANY_TIME) return originalLocations;
        return originalLocations.getVisible(filterPeriod);
    }

    public TimeSeriesType getTimeSeriesType() {
        return anyLocation.timeSeriesType;
    }

    public TimeStep getTimeStep() {
        return anyLocation.timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return anyLocation.optionalFields.aggregationPeriod;
    }

    public long getAggregationMillis() {
        return anyLocation.getAggregationMillis();
    }

    public TimeSpan getCycle() {
        return anyLocation.optionalFields.cycle;
    }

    public RelativePeriod getRelativeViewPeriod() {
        return anyLocation.relativeViewPeriod;
    }

    public RelativePeriod getRelativeForecastPeriod() {
        return anyLocation.optionalFields.relativeForecastPeriod;
    }

    public RelativePeriod getValidationViewPeriod() {
        return anyLocation.optionalFields.validationViewPeriod;
    }

    public FlagSourceColumn getIgnoreDoubtfulAndUnreliableFlagSourceColumn() {
        return anyLocation.optionalFields.ignoreDoubtfulAndUnreliableFlagSourceColumn;
    }

    public TimeSeriesReadWriteMode getReadWriteMode() {
        return anyLocation.readWriteMode;
    }

    public ReadTransformation getReadTransformation() {
        return anyLocation.optionalFields.readTransformation;
    }

    public EnsembleSelection getEnsembleSelection() {
        return anyLocation.ensembleSelection;
    }

    private boolean isWritable() {
        return anyLocation.isWritable();
    }

    /**
     * Returns this for a single-location set already on that location, with no relation and no
     * chainage profile. Without a relation or profile, only the location changes and the
     * AnyLocation is shared. Otherwise the set is rebuilt on the single location with the profile
     * flag cleared and the relation removed, because build accepts the profile flag only with a
     * chainage location set.
     */
    public TimeSeriesSet createForLocation(final Location selectedLocation) {
        Arguments.require.notNullAndNotNone(selectedLocation);
        if (originalLocations.size() == 1 && originalLocations.get(0) == selectedLocation &&
            anyLocation.locationRelation.isNone() && !isOnTheFlyLongitudinalProfile()) return this;
        if (anyLocation.locationRelation.isNone() && !isOnTheFlyLongitudinalProfile()) {
            return new TimeSeriesSet(this, plotIndex, selectedLocation, selectedLocations, coveragePostProcessing);
        }
        int extraFlags = anyLocation.flags & (~Flags.ON_THE_FLY_LONGITUDINAL_PROFILE);
        return toBuilder().setFlags(extraFlags).setOriginalLocations(selectedLocation).setLocationRelation(LocationRelation.NONE).build();
    }

    /**
     * SAMPLE is refused unless the set is external historical on an irregular step, matching
     * build's rules.
     */
    public TimeSeriesSet createForValueType(final TimeSeriesValueType valueType) {
        if (anyLocation.valueType == valueType) return this;
        Arguments.require.notNull(valueType)
                .not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                .not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.timeStep != IrregularTimeStep.INSTANCE);
        return toBuilder().setValueType(valueType).build();
    }

    /**
     * Adds both overrulable flags unless both are already set.
     */
    public TimeSeriesSet createForOverrulable() {
        if (isStartOverrulable() && isEndOverrulable()) return this;
        return toBuilder().addFlags(TimeSeriesSet.Flags.START_OVERRULABLE).addFlags(TimeSeriesSet.Flags.END_OVERRULABLE).build();
    }

    /**
     * Returns this when the level is unchanged. build checks that temporary series keep -1 or 9.
     */
    public TimeSeriesSet createForSynchLevel(int synchLevel) {
        if (anyLocation.synchLevel == synchLevel) return this;
        return toBuilder().setSynchLevel(synchLevel).build();
    }

    /**
     * Goes through the builder, so the base set is carried over. createForPlotIndex makes the same
     * change through the AnyLocation constructor, and there the new set becomes its own base.
     */
    public TimeSeriesSet createForIndex(int index) {
        if (plotIndex == index) return this;
        return toBuilder().setPlotIndex(index).build();
    }

    /**
     * Relations are compared by identity.
     */
    public TimeSeriesSet createForRelation(final LocationRelation filterRelation) {
        if (anyLocation.locationRelation == filterRelation) return this;
        return toBuilder().setLocationRelation(filterRelation).build();
    }

    /**
     * Keeps the relation. The lightweight path is taken unless the set is a chainage profile and
     * the new locations are not a chainage set; in that case the set is rebuilt with the profile
     * flag cleared.
     */
    public TimeSeriesSet createForOriginalLocations(Locations locations) {
        if (originalLocations == locations) {
            return this;
        }
        if (!(isOnTheFlyLongitudinalProfile() && !LocationUtils.isChainageLocationSet(locations))) {
            return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
        }
        int extraFlags = anyLocation.flags & (~Flags.ON_THE_FLY_LONGITUDINAL_PROFILE);
        return toBuilder().setFlags(extraFlags).setOriginalLocations(locations).build();
    }

    /**
     * Unlike createForOriginalLocations, a rebuilt set loses its relation. This is returned only
     * when the locations are the same object and there is no relation. The profile flag is cleared
     * only when the new locations are no longer a chainage set.
     */
    public TimeSeriesSet createForLocations(final Locations locations) {
        if (originalLocations == locations && anyLocation.locationRelation.isNone()) return this;
        boolean isLongitudinalProfile = isOnTheFlyLongitudinalProfile() && !LocationUtils.isChainageLocationSet(locations);
        if (anyLocation.locationRelation.isNone() && !isLongitudinalProfile) {
            return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
        }
        int extraFlags;
        if (isLongitudinalProfile) extraFlags = anyLocation.flags & (~Flags.ON_THE_FLY_LONGITUDINAL_PROFILE);
        else extraFlags = anyLocation.flags;
        return toBuilder().setFlags(extraFlags).setOriginalLocations(locations).setLocationRelation(LocationRelation.NONE).build();
    }

    /**
     * Parameters are compared by identity.
     */
    public TimeSeriesSet createForParameter(final Parameter parameter) {
        if (anyLocation.parameter == parameter) return this;
        return toBuilder().setParameter(parameter).build();
    }

    /**
     * Returns this only when the set already has exactly that one descriptor.
     */
    public TimeSeriesSet createForModuleInstance(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (anyLocation.moduleInstanceDescriptors.size() == 1 && anyLocation.moduleInstanceDescriptors.get(0) == moduleInstanceDescriptor)
            return this;
        return toBuilder().setModuleInstanceDescriptors(moduleInstanceDescriptor).build();
    }

    /**
     * Sample sets are tied to external historical and cannot change type. Historical events get no
     * module instances, because build requires an empty list for them. Temporary types get synch
     * level 9, one of the two levels build allows for them.
     */
    public TimeSeriesSet createForTimeSeriesType(final TimeSeriesType timeSeriesType) {
        Arguments.require.notNull(timeSeriesType);
        if (anyLocation.timeSeriesType == timeSeriesType) return this;
        if (anyLocation.valueType == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        return toBuilder()
                .setModuleInstanceDescriptors(timeSeriesType == TimeSeriesType.HISTORICAL_EVENT
                        ? ModuleInstanceDescriptor.NONE : anyLocation.moduleInstanceDescriptors)
                .setSynchLevel(timeSeriesType.isTemporary() ? 9 : anyLocation.synchLevel)
                .setTimeSeriesType(timeSeriesType)
                .build();
    }

    /**
     * Null is a valid id, and two nulls count as equal.
     */
    public TimeSeriesSet createForExternalForecastTimeId(final @Nullable String externalForecastTimeId) {
        if (Objects.equals(anyLocation.optionalFields.externalForecastTimeId, externalForecastTimeId)) {
            return this;
        }
        return toBuilder()
                .setExternalForecastTimeId(externalForecastTimeId)
                .build();
    }

    /**
     * fastEquals decides whether anything would change; the same pattern is used by the period and
     * cycle variants below.
     */
    public TimeSeriesSet createForQualifierSet(final QualifierSet qualifierSet) {
        if (anyLocation.qualifierSet.fastEquals(qualifierSet)) return this;
        return toBuilder().setQualifierSet(qualifierSet).build();
    }

    public TimeSeriesSet createForRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.fastEquals(relativeViewPeriod)) return this;
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    public TimeSeriesSet createForValidationViewPeriod(final RelativePeriod validationViewPeriod) {
        if (anyLocation.optionalFields.validationViewPeriod.fastEquals(validationViewPeriod)) return this;
        return toBuilder().setValidationViewPeriod(validationViewPeriod).build();
    }

    /**
     * Columns are compared by identity.
     */
    public TimeSeriesSet createForIgnoreDoubtfulAndUnreliableFlagSourceColumn(FlagSourceColumn flagSourceColumn) {
        if (anyLocation.optionalFields.ignoreDoubtfulAndUnreliableFlagSourceColumn == flagSourceColumn) return this;
        return toBuilder().setIgnoreDoubtfulAndUnreliableFlagSourceColumn(flagSourceColumn).build();
    }

    /**
     * Replaces only the ends that are overrulable and bounded in the new period, and keeps the
     * others. For example, with a current period of -2 to +1 days, only the start overrulable, and
     * a new period of -5 to +3 days, the result runs from -5 to +1 days. A new start of
     * Long.MIN_VALUE or end of Long.MAX_VALUE is never taken, and when neither end applies this
     * set is returned.
     */
    public TimeSeriesSet createForOverrulableRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.fastEquals(relativeViewPeriod)) return this;
        boolean startOverRulable = isStartOverrulable() && relativeViewPeriod.getRelativeStartTime() != Long.MIN_VALUE;
        boolean endOverRulable = isEndOverrulable() && relativeViewPeriod.getRelativeEndTime() != Long.MAX_VALUE;
        if (!startOverRulable && !endOverRulable) return this;
        final long newStartTime = startOverRulable ? relativeViewPeriod.getRelativeStartTime() :
                anyLocation.relativeViewPeriod.getRelativeStartTime();
        final long newEndTime = endOverRulable ? relativeViewPeriod.getRelativeEndTime() :
                anyLocation.relativeViewPeriod.getRelativeEndTime();
        RelativePeriod period = new RelativePeriod(newStartTime, newEndTime);
        return toBuilder().setRelativeViewPeriod(period).build();
    }

    public TimeSeriesSet createForReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        if (anyLocation.readWriteMode == readWriteMode) return this;
        return toBuilder().setReadWriteMode(readWriteMode).build();
    }

    public TimeSeriesSet createForAggregationPeriod(final RelativePeriod aggregationPeriod) {
        if (anyLocation.optionalFields.aggregationPeriod.fastEquals(aggregationPeriod)) return this;
        return toBuilder().setAggregationPeriod(aggregationPeriod).build();
    }

    public TimeSeriesSet createForCycle(final TimeSpan cycle) {
        if (anyLocation.optionalFields.cycle.fastEquals(cycle)) return this;
        return toBuilder().setCycle(cycle).build();
    }

    /**
     * Returns this when the set is exactly that location object, and NONE when the location is not
     * among the configured ones. Non-profile sets share the AnyLocation and keep any relation; a
     * chainage profile is rebuilt without its flag.
     */
    public TimeSeriesSet createSubSet(final Location location) {
        Arguments.require.notNull(location);
        if (originalLocations == location) return this;
        if (!originalLocations.contains(location)) return NONE;
        if (!isOnTheFlyLongitudinalProfile())
            return new TimeSeriesSet(this, plotIndex, location, selectedLocations, coveragePostProcessing);

        final int extraFlags = anyLocation.flags & (~Flags.ON_THE_FLY_LONGITUDINAL_PROFILE);
        return toBuilder().setFlags(extraFlags).setOriginalLocations(location).build();
    }

    /**
     * The sub list comes from getSubOriginalLocations. For a chainage profile whose sub list is no
     * longer a chainage set, the set is rebuilt without the flag; otherwise the AnyLocation is
     * shared.
     */
    public TimeSeriesSet createSubSet(final Locations locations, final Map<Object, Locations> locationsCache) {
        Arguments.require.notNull(locations);
        Locations subLocations = getSubOriginalLocations(locations, locationsCache);
        if (originalLocations == subLocations) return this;
        if (!(isOnTheFlyLongitudinalProfile() && !LocationUtils.isChainageLocationSet(subLocations))) {
            return new TimeSeriesSet(this, plotIndex, subLocations, selectedLocations, coveragePostProcessing);
        }
        int extraFlags = anyLocation.flags & (~Flags.ON_THE_FLY_LONGITUDINAL_PROFILE);
        return toBuilder().setFlags(extraFlags).setOriginalLocations(subLocations).build();
    }

    /**
     * A single Location is kept if it is contained and otherwise gives Location.NONE. Lists are
     * intersected with retainAll and memoised in the caller's map, keyed by the identity keys of
     * both lists, so repeated calls with the same lists reuse the result.
     */
    private Locations getSubOriginalLocations(
            final Locations locations,
            final Map<Object, Locations> locationsCache) {
        if (this == NONE) return Location.NONE;
        if (locations.isEmpty()) return Location.NONE;
        // Exact class check: only a plain Location takes this shortcut.
        if (locations.getClass() == Location.class)
            if (originalLocations.contains(locations.get(0))) return locations;
            else return Location.NONE;
        return locationsCache.computeIfAbsent(
                new IdentityCompoundKey(locations.getIdentityKey(), originalLocations.getIdentityKey()),
                o -> originalLocations.retainAll(locations));
    }

    /**
     * Intersects the module instances. A single plain descriptor argument uses
     * createForModuleInstance when it is contained. When this set holds a single plain descriptor,
     * the set is kept if the argument contains it. Otherwise the argument's descriptors that this
     * set contains are collected in the argument's order, and an empty result gives NONE.
     */
    public TimeSeriesSet createSubSet(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (this == NONE) return NONE;
        if (anyLocation.moduleInstanceDescriptors == moduleInstanceDescriptors) return this;

        if (moduleInstanceDescriptors.getClass() == ModuleInstanceDescriptor.class) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(0);
            if (!anyLocation.moduleInstanceDescriptors.contains(moduleInstanceDescriptor)) return NONE;
            else return createForModuleInstance(moduleInstanceDescriptor);
        } else if (anyLocation.moduleInstanceDescriptors.getClass() == ModuleInstanceDescriptor.class) {
            if (!moduleInstanceDescriptors.contains((ModuleInstanceDescriptor) anyLocation.moduleInstanceDescriptors.get(0)))
                return NONE;
            else return this;
        } else {
            ArrayBuilder<ModuleInstanceDescriptor> builder = ModuleInstanceDescriptor.clasz.newArrayBuilder();
            moduleInstanceDescriptors.forEachWhere(anyLocation.moduleInstanceDescriptors::contains, builder::add);
            if (builder.isEmpty()) return NONE;
            return toBuilder()
                    .setModuleInstanceDescriptors(
                            ModuleInstanceUtils.asList(builder.build()))
                    .build();
        }
    }

    /**
     * Filters descriptors by id. Empty includes accept everything, a match in excludes drops the
     * descriptor, and an empty result gives NONE. Returns this when both arrays are empty.
     */
    public TimeSeriesSet createSubSet(final WildcardPattern[] includes, final WildcardPattern[] excludes) {
        if (this == NONE) return NONE;
        if (includes.length == 0 && excludes.length == 0) return this;
        ArrayBuilder<ModuleInstanceDescriptor> builder = ModuleInstanceDescriptor.clasz.newArrayBuilder();
        anyLocation.moduleInstanceDescriptors.forEach(moduleInstanceDescriptor -> {
            if (includes.length > 0 && !WildcardPattern.matchesAny(includes, moduleInstanceDescriptor.getId())) return;
            if (excludes.length > 0 && WildcardPattern.matchesAny(excludes, moduleInstanceDescriptor.getId())) return;
            builder.add(moduleInstanceDescriptor);
        });
        if (builder.isEmpty()) return NONE;
        return toBuilder()
                .setModuleInstanceDescriptors(ModuleInstanceUtils.asList(builder.build()))
                .build();
    }

    /**
     * Keeps the configured locations the predicate accepts, in their order; if none is accepted
     * the result is NONE. The AnyLocation is shared.
     */
    public TimeSeriesSet createSubSet(final Predicate<Location, Error> locationPredicate) {
        if (this == NONE) return NONE;
        ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        originalLocations.forEachWhere(locationPredicate, builder::add);
        if (builder.isEmpty()) return NONE;
        Locations subLocations = LocationUtils.asList(builder.build());
        if (originalLocations == subLocations) return this;
        return new TimeSeriesSet(this, plotIndex, subLocations, selectedLocations, coveragePostProcessing);
    }

    /**
     * Narrows the locations with a constraint, memoising the result in the caller's map.
     */
    public TimeSeriesSet createSubSet(final Constraint<Location> locationConstraint,
                                      final Map<Object, Object> subLocationsCache) {
        if (this == NONE) return NONE;
        if (locationConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
        // The constraint is used as a map key, so it must use identity hashing.
        assert locationConstraint.hashCode() == System.identityHashCode(locationConstraint);
        // The constraint maps to its toString, and that text together with the locations' identity
        // key keys the result. Two constraints with the same text on the same list therefore share
        // one result.
        Object key = subLocationsCache.computeIfAbsent(locationConstraint, Object::toString);
        Locations subLocations = (Locations) subLocationsCache
                .computeIfAbsent(
                        new CompoundKey(originalLocations.getIdentityKey(), key),
                        key1 -> originalLocations.getSubSet(locationConstraint));
        // An empty sub list gives NONE.
        if (subLocations.isEmpty()) return NONE;
        if (originalLocations == subLocations) return this;
        return new TimeSeriesSet(this, plotIndex, subLocations, selectedLocations, coveragePostProcessing);
    }

    /**
     * Package-level form of the lightweight path, without profile-flag handling. This is returned
     * only when the list is identical and there is no relation.
     */
    TimeSeriesSet newLocations(final Locations originalLocations) {
        if (this == NONE) return NONE;
        if (this.originalLocations == originalLocations && anyLocation.locationRelation.isNone())
            return this;
        return new TimeSeriesSet(this, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    /**
     * Equality is by value through fastEquals; selectedLocations and the identity key take no
     * part.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        return
                o instanceof TimeSeriesSet &&
                        fastEquals((TimeSeriesSet) o);
    }

    /**
     * Only the AnyLocation and the configured locations feed the hash. Plot index and post
     * processing are compared in fastEquals but do not affect the hash, which keeps equal sets on
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = anyLocation.hashCode();
        hash = 31 * hash + originalLocations.hashCode();
        return hash;
    }

    @Override
    public boolean fastEquals(@Nullable final TimeSeriesSet o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hashes first rejects most unequal sets cheaply.
        if (hashCode() != o.hashCode()) return false;
        if (plotIndex != o.plotIndex) return false;
        if (!anyLocation.fastEquals(o.anyLocation)) return false;
        if (!coveragePostProcessing.fastEquals(o.coveragePostProcessing)) return false;
        return originalLocations.equals(o.originalLocations);
    }

    /**
     * Compares only the time series identity fields of the AnyLocation; locations, module
     * instances and ensemble are ignored.
     */
    public boolean timeSeriesEqualsIgnoreLocationAndEnsembleMember(final TimeSeriesSet o) {
        if (this == o) return true;
        return anyLocation.timeSeriesEqualsIgnoreEnsembleMember(o.anyLocation);
    }

    /**
     * Adds locations and module instances to the comparison made by
     * timeSeriesEqualsIgnoreLocationAndEnsembleMember.
     */
    public boolean timeSeriesEquals(final TimeSeriesSet o) {
        if (!anyLocation.timeSeriesEqualsIgnoreEnsembleMember(o.anyLocation)) return false;
        if (!originalLocations.equals(o.originalLocations)) return false;
        if (!anyLocation.moduleInstanceDescriptors.equals(o.getModuleInstanceDescriptors())) return false;
        // Ensembles are compared only when this side is not ONLY_MAIN, the other side is not NONE,
        // and the pair is not this NONE against other ONLY_MAIN. For example, this ONLY_MAIN
        // against any selection counts as equal here.
        if (anyLocation.ensembleSelection != EnsembleSelection.ONLY_MAIN &&
                (!anyLocation.ensembleSelection.isNone()
                        || o.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) &&
                !o.getEnsembleSelection().isNone())
            return anyLocation.ensembleSelection.fastEquals(o.getEnsembleSelection());
        return true;
    }

    public boolean descriptionEquals(final TimeSeriesSet o) {
        return TextUtils.equals(anyLocation.optionalFields.description, o.getDescription());
    }

    /**
     * Key comparison: the identity fields plus aggregation period and cycle.
     */
    public boolean keyEqualsIgnoreLocationAndEnsembleMember(final TimeSeriesSet o) {
        if (this == o) return true;
        return anyLocation.keyEqualsIgnoreEnsembleMember(o.anyLocation);
    }

    /**
     * Compares parameter, series type, step, value type and aggregation period only.
     */
    boolean equalsIgnoreLocationQualifierCycleDomain(final TimeSeriesSet o) {
        if (this == o) return true;
        return anyLocation.equalsIgnoreQualifierCycleDomain(o.anyLocation);
    }

    /**
     * Shows one location as ;loc=id. Otherwise it shows up to three ids, followed by the total
     * count when there are more, then the AnyLocation text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(16);
        if (originalLocations.size() == 1) sb.append(String.format(";loc=%s", originalLocations.get(0)));
        else {
            sb.append("; loc=");
            int locationCount = originalLocations.size();
            if (originalLocations.size() > 3) locationCount = 3;
            for (int i = 0; i < locationCount; i++) {
                sb.append(originalLocations.get(i) + ",");
            }

            if (originalLocations.size() > 3) sb.append(String.format(", ... %d", originalLocations.size()));
        }
        sb.append(';').append(anyLocation);
        return sb.toString();
    }
    /**
     * Same behaviour as createForRelativeViewPeriod.
     */
    public TimeSeriesSet newViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.fastEquals(relativeViewPeriod))
            return this;
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    /**
     * Sample sets must stay on the irregular step. Switching to the irregular step also drops the
     * cycle, because build accepts a cycle only with a regular step.
     */
    public TimeSeriesSet newTimeStep(final TimeStep timeStep) {
        Arguments.require.notNull(timeStep);
        if (anyLocation.timeStep.equals(timeStep)) return this;
        if (anyLocation.valueType == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.timeStep == IrregularTimeStep.INSTANCE;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        TimeSpan cycle = timeStep == IrregularTimeStep.INSTANCE ? TimeSpan.NONE : getCycle();
        return toBuilder().setCycle(cycle).setTimeStep(timeStep).build();
    }

    /**
     * Aliases of the matching createFor methods.
     */
    public TimeSeriesSet newReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        return createForReadWriteMode(readWriteMode);
    }

    public TimeSeriesSet newAggregationPeriod(final RelativePeriod aggregationPeriod) {
        return createForAggregationPeriod(aggregationPeriod);
    }

    public TimeSeriesSet newWithTransformation(final ReadTransformation readTransformation) {
        return createForReadTransformation(readTransformation);
    }

    @Nullable
    public LocationSet getLocationSet() {
        if (originalLocations instanceof LocationSet) {
            return (LocationSet) originalLocations;
        } else {
            return null;
        }
    }

    /**
     * Long.MIN_VALUE when no expiry is configured.
     */
    public long getExpiryTimeSpanMillis() {
        return anyLocation.expiryTimeSpanMillis;
    }

    public int getSynchLevel() {
        return anyLocation.synchLevel;
    }

    public int getPlotIndex() {
        return plotIndex;
    }

    /**
     * Each call returns a new IdentityKey object wrapping this instance's key.
     */
    @Override
    public IdentityKey toKey() {
        return new IdentityKey(identityKey);
    }

    public boolean isStartOverrulable() {
        return anyLocation.isStartOverrulable();
    }

    public boolean isEndOverrulable() {
        return anyLocation.isEndOverrulable();
    }

    public int getFlags() {
        return anyLocation.flags;
    }

    public RelativePeriod getRelativeExternalForecastSearchPeriod() {
        return anyLocation.optionalFields.relativeExternalForecastSearchPeriod;
    }

    public TimeStep getExternalForecastSearchTimeStep() {
        return anyLocation.optionalFields.externalForecastSearchTimeStep;
    }

    @Nullable
    public String getExternalForecastTimeId() {
        return anyLocation.optionalFields.externalForecastTimeId;
    }

    public TimeStep getExternalForecastTimeCardinalTimeStep() {
        return anyLocation.optionalFields.externalForecastTimeCardinalTimeStep;
    }

    /**
     * Run-in-loop selections are refused.
     */
    public TimeSeriesSet createForEnsembleSelection(final EnsembleSelection ensembleSelection) {
        Arguments.require.notNull(ensembleSelection)
                .not(ensembleSelection.isRunInLoop());
        if (ensembleSelection.fastEquals(anyLocation.ensembleSelection)) return this;
        return toBuilder().setEnsembleSelection(ensembleSelection).build();
    }

    /**
     * Negative values other than Long.MIN_VALUE are refused, for example -5; AnyLocation also
     * refuses Long.MAX_VALUE.
     */
    public TimeSeriesSet createForExpiryTime(long expiryTimeSpanMillis) {
        Arguments.require.not(expiryTimeSpanMillis != Long.MIN_VALUE && expiryTimeSpanMillis < 0);
        if (anyLocation.expiryTimeSpanMillis == expiryTimeSpanMillis) return this;
        return toBuilder().setExpiryTimeSpanMillis(expiryTimeSpanMillis).build();
    }

    public TimeSeriesSet createForReadTransformation(final ReadTransformation readTransformation) {
        if (anyLocation.optionalFields.readTransformation.fastEquals(readTransformation)) return this;
        return toBuilder().setReadTransformation(readTransformation).build();
    }

    public TimeSeriesSet createForCoveragePostProcessing(final CoveragePostProcessing coveragePostProcessing) {
        if (this.coveragePostProcessing.fastEquals(coveragePostProcessing)) return this;
        return toBuilder().setCoveragePostProcessing(coveragePostProcessing).build();
    }

    /**
     * Returns this when every requested bit is already set.
     */
    public TimeSeriesSet addFlags(final int flags) {
        if ((anyLocation.flags & flags) == flags) return this;
        return toBuilder().addFlags(flags).build();
    }

    /**
     * Uses the AnyLocation constructor, so the result shares the AnyLocation and becomes its own
     * base.
     */
    public TimeSeriesSet createForPlotIndex(final int plotIndex) {
        if (this.plotIndex == plotIndex) return this;
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    public boolean isScalarOrSample() {
        return getValueType().isScalarOrSample();
    }

    /**
     * Maps a simulated forecasting set to its simulated historical counterpart. Returns null when
     * the set is not simulated forecasting, reads complete forecasts, has a forecast period, or
     * its descriptors have no simulated historical descriptors. The parameter is replaced only
     * when it names a simulated historical parameter.
     */
    @Nullable
    public TimeSeriesSet getHistoricalSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType != TimeSeriesType.SIMULATED_FORECASTING) return null;
        if (anyLocation.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
        if (anyLocation.optionalFields.relativeForecastPeriod != RelativePeriod.NEVER) return null;
        if (anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors().isNone()) return null;
        assert !anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors().isEmpty();
        Builder builder = toBuilder();
        if (!anyLocation.parameter.getSimulatedHistoricalParameter().isNone())
            builder.setParameter(anyLocation.parameter.getSimulatedHistoricalParameter());
        return builder
                .setTimeSeriesType(TimeSeriesType.SIMULATED_HISTORICAL)
                .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors
                        .getSimulatedHistoricalModuleInstanceDescriptors())
                .build();
    }

    /**
     * Reverse mapping from simulated historical to simulated forecasting; the parameter is kept as
     * it is.
     */
    @Nullable
    public TimeSeriesSet getForecastSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType != TimeSeriesType.SIMULATED_HISTORICAL) return null;
        if (anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors().isNone()) return null;
        assert !anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors().isEmpty();
        return toBuilder()
                .setTimeSeriesType(TimeSeriesType.SIMULATED_FORECASTING)
                .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors())
                .build();
    }

    public boolean isPeriodDefined() {
        return anyLocation.isPeriodDefined();
    }

    public TimeSeriesSet createEndOverrulable() {
        if (anyLocation.isEndOverrulable()) return this;
        return toBuilder().addFlags(TimeSeriesSet.Flags.END_OVERRULABLE).build();
    }

    /**
     * Builds a filter for the locations of the period. A member id is passed only when the
     * selection holds exactly one member.
     */
    TimeSeriesFilter toFilter(final Period filterPeriod) {
        String singleMemberId = null;
        if (anyLocation.ensembleSelection.containsSingleMember())
            singleMemberId = anyLocation.ensembleSelection.getSingleFixedMemberId();
        return new TimeSeriesFilter(
                anyLocation.moduleInstanceDescriptors,
                anyLocation.valueType,
                anyLocation.parameter,
                null,
                anyLocation.qualifierSet,
                getLocations(filterPeriod),
                anyLocation.timeSeriesType,
                anyLocation.timeStep,
                anyLocation.optionalFields.aggregationPeriod,
                anyLocation.optionalFields.cycle,
                anyLocation.ensembleSelection.getEnsembleId(),
                singleMemberId);
    }

    public boolean isExternalHistoricalScalarOrSample() {
        return anyLocation.isExternalHistoricalScalarOrSample();
    }

    public TimeSeriesSet getBaseTimeSeriesSet() {
        return baseTimeSeriesSet;
    }

    public boolean isModuleInstance() {
        return anyLocation.isModuleInstance();
    }

    public CoveragePostProcessing getCoveragePostProcessing() {
        return coveragePostProcessing;
    }
    public boolean isOnTheFlyLongitudinalProfile() {
        return (anyLocation.flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) != 0;
    }

    public boolean isOnThyFlyVerticalProfile() {
        return (anyLocation.flags & Flags.ON_THE_FLY_VERTICAL_PROFILE) != 0;
    }

    public boolean isForceGlobalDatum() {
        return (anyLocation.flags & Flags.FORCE_GLOBAL_DATUM) != 0;
    }

    public boolean isForceLocalDatum() {
        return (anyLocation.flags & Flags.FORCE_LOCAL_DATUM) != 0;
    }

    public AnyLocation forAnyLocation() {
        return anyLocation;
    }

    /**
     * Calling this on NONE throws IllegalStateException. The builder starts as a copy of this set
     * and uses the same factory.
     */
    public Builder toBuilder() {
        ExceptionUtils.illegalStateWhen(isNone(), "none");
        return new Builder(anyLocation.factory, this);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Pairs two text attribute functions. A location passes when its text from the first function
     * equals the text that the second function gives for some selection location. NONE passes
     * everything and has null functions.
     */
    public static final class SelectionFilter implements MemorySizeProvider, None {
        public static final Clasz<SelectionFilter> clasz = Clasz.get(SelectionFilter.class);
        public static final SelectionFilter NONE = new SelectionFilter();

        @Nullable
        private final TextAttributeFunction timeSeriesSetFunction;
        @Nullable
        private final TextAttributeFunction selectionFunction;

        @NoneConstructor(ReferencesOtherNones.NO)
        private SelectionFilter() {
            timeSeriesSetFunction = null;
            selectionFunction = null;
        }

        public SelectionFilter(
                final TextAttributeFunction timeSeriesSetFunction,
                final TextAttributeFunction selectionFunction) {
            this.timeSeriesSetFunction = timeSeriesSetFunction;
            this.selectionFunction = selectionFunction;
        }

        /**
         * A time of Long.MIN_VALUE means any time: for each selection location, the times of both
         * functions are joined and each is tested. Otherwise only the given time is tested. A null
         * text for the tested location skips that comparison. For example, texts A and A at any
         * tested time give true.
         */
        public boolean test(final Location location, final Locations locations, final long time) {
            if (this == NONE) return true;
            assert timeSeriesSetFunction != null;
            assert selectionFunction != null;
            if (time == Long.MIN_VALUE) {
                long[] timeSeriesSetTimes = timeSeriesSetFunction.getTimes(location);
                for (int i = 0, n = locations.size(); i < n; i++) {
                    Location selectionLocation = locations.get(i);
                    long[] selectionTimes = selectionFunction.getTimes(selectionLocation);
                    long[] times = LongArrayUtils.join(timeSeriesSetTimes, selectionTimes);
                    for (long t : times) {
                        String id1 = timeSeriesSetFunction.getText(location, t);
                        if (id1 == null)
                            continue;
                        String id2 = selectionFunction.getText(selectionLocation, t);
                        if (id1.equals(id2))
                            return true;
                    }
                }
                return false;
            }
            for (int i = 0, n = locations.size(); i < n; i++) {
                String id1 = timeSeriesSetFunction.getText(location, time);
                if (id1 == null)
                    continue;
                String id2 = selectionFunction.getText(locations.get(i), time);
                if (id1.equals(id2))
                    return true;
            }
            return false;
        }

        /**
         * NONE equals only itself; two other filters are equal when both of their functions are
         * equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (o == NONE) return false;
            if (this == NONE) return false;
            SelectionFilter that = (SelectionFilter) o;
            assert timeSeriesSetFunction != null;
            assert selectionFunction != null;
            if (!timeSeriesSetFunction.equals(that.timeSeriesSetFunction)) return false;
            return selectionFunction.equals(that.selectionFunction);
        }

        @Override
        public int hashCode() {
            // the functions are null for NONE
            return 31 * Objects.hashCode(timeSeriesSetFunction) + Objects.hashCode(selectionFunction);
        }

        @Override
        public String toString() {
            if (this == NONE) return "NONE";
            return timeSeriesSetFunction + " == " + selectionFunction;
        }

        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize() +
                    MemorySizeUtils.sizeOf(timeSeriesSetFunction) +
                    MemorySizeUtils.sizeOf(selectionFunction);
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Holds settings that are usually left at their defaults; NONE has all the defaults and a hash
     * of 0. The hash given to Entry covers the periods, steps, flag source column and search time
     * id, but not the description, read transformation or selection filter, which fastEquals still
     * compares.
     */
    @Immutable
    public static final class OptionalFields extends Entry<OptionalFields> implements MemorySizeProvider, None {
        static final Clasz<OptionalFields> clasz = Clasz.get(OptionalFields.class);
        static final OptionalFields NONE = new OptionalFields();
        private final String description;
        private final RelativePeriod aggregationPeriod;
        private final TimeSpan cycle;
        private final RelativePeriod relativeForecastPeriod;
        private final RelativePeriod validationViewPeriod;
        private final RelativePeriod relativeExternalForecastSearchPeriod;
        private final TimeStep externalForecastSearchTimeStep;
        private final FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn;
        private final @Nullable String externalForecastTimeId;
        private final TimeStep externalForecastTimeCardinalTimeStep;
        private final ReadTransformation readTransformation;
        private final SelectionFilter locationSelectionFilter;


        @NoneConstructor(ReferencesOtherNones.YES )
        private OptionalFields() {
            super(0);
            description = "";
            aggregationPeriod = RelativePeriod.NEVER;
            cycle = TimeSpan.NONE;
            relativeForecastPeriod = RelativePeriod.NEVER;
            validationViewPeriod = RelativePeriod.NEVER;
            relativeExternalForecastSearchPeriod = RelativePeriod.TO_ZERO;
            externalForecastSearchTimeStep = IrregularTimeStep.INSTANCE;
            ignoreDoubtfulAndUnreliableFlagSourceColumn = FlagSourceColumn.NONE;
            externalForecastTimeId = null;
            externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
            readTransformation = ReadTransformation.NONE;
            locationSelectionFilter = SelectionFilter.NONE;
        }

        OptionalFields(final Builder builder) {
            // The hash is taken from the builder, so it matches calculateOptionalFieldsHashcode
            // for the same values.
            super(builder.calculateOptionalFieldsHashcode());
            description = builder.description;
            aggregationPeriod = builder.aggregationPeriod;
            cycle = builder.cycle;
            relativeForecastPeriod = builder.relativeForecastPeriod;
            relativeExternalForecastSearchPeriod = builder.relativeExternalForecastSearchPeriod;
            externalForecastSearchTimeStep = builder.externalForecastSearchTimeStep;
            ignoreDoubtfulAndUnreliableFlagSourceColumn = builder.ignoreDoubtfulAndUnreliableFlagSourceColumn;
            externalForecastTimeId = builder.externalForecastTimeId;
            validationViewPeriod = builder.validationViewPeriod;
            externalForecastTimeCardinalTimeStep = builder.externalForecastTimeCardinalTimeStep;
            readTransformation = builder.readTransformation;
            locationSelectionFilter = builder.locationSelectionFilter;
        }

        /**
         * Compares every field, with the flag source column compared by identity.
         */
        @Override
        public boolean fastEquals(@Nullable final OptionalFields other) {
            if (other == null) return false;
            if (!relativeExternalForecastSearchPeriod.fastEquals(other.relativeExternalForecastSearchPeriod)) return false;
            if (!externalForecastSearchTimeStep.equals(other.externalForecastSearchTimeStep)) return false;
            if (!TextUtils.equals(externalForecastTimeId, other.externalForecastTimeId)) return false;
            if (!aggregationPeriod.fastEquals(other.aggregationPeriod)) return false;
            if (!cycle.fastEquals(other.cycle)) return false;
            if (!TextUtils.equals(description, other.description)) return false;
            if (!externalForecastTimeCardinalTimeStep.equals(other.externalForecastTimeCardinalTimeStep))
                return false;
            if (!relativeForecastPeriod.fastEquals(other.relativeForecastPeriod)) return false;
            if (!validationViewPeriod.fastEquals(other.validationViewPeriod)) return false;
            if (ignoreDoubtfulAndUnreliableFlagSourceColumn != other.ignoreDoubtfulAndUnreliableFlagSourceColumn) return false;
            if (!locationSelectionFilter.equals(other.locationSelectionFilter)) return false;
            return readTransformation.fastEquals(other.readTransformation);
        }

        /**
         * Field-by-field check that this object holds the builder's optional values; AnyLocation's
         * constructor uses it in an assertion.
         */
        boolean appliesTo(final Builder builder) {
            if (!this.relativeExternalForecastSearchPeriod.fastEquals(builder.relativeExternalForecastSearchPeriod)) return false;
            if (!externalForecastSearchTimeStep.equals(builder.externalForecastSearchTimeStep)) return false;
            if (!TextUtils.equals(this.externalForecastTimeId, builder.externalForecastTimeId)) return false;
            if (!this.aggregationPeriod.fastEquals(builder.aggregationPeriod)) return false;
            if (!this.cycle.fastEquals(builder.cycle)) return false;
            if (!TextUtils.equals(this.description, builder.description)) return false;
            if (!this.externalForecastTimeCardinalTimeStep.equals(builder.externalForecastTimeCardinalTimeStep)) return false;
            if (!this.relativeForecastPeriod.fastEquals(builder.relativeForecastPeriod)) return false;
            if (!this.validationViewPeriod.fastEquals(builder.validationViewPeriod)) return false;
            if (this.ignoreDoubtfulAndUnreliableFlagSourceColumn != builder.ignoreDoubtfulAndUnreliableFlagSourceColumn) return false;
            if (!this.locationSelectionFilter.equals(builder.locationSelectionFilter)) return false;
            return this.readTransformation.fastEquals(builder.readTransformation);
        }

        /**
         * A null search time id adds nothing to the hash, and Entry.hash mixes the final value.
         */
        private static int calculateHashcode(
                final RelativePeriod aggregationPeriod,
                final TimeSpan cycle,
                final RelativePeriod relativeForecastPeriod,
                final RelativePeriod validationViewPeriod,
                final FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn,
                final RelativePeriod relativeExternalForecastSearchPeriod,
                final TimeStep externalForecastSearchTimeStep,
                final @Nullable String externalForecastTimeId,
                final TimeStep externalForecastTimeCardinalTimeStep) {
            int hash = 31 * aggregationPeriod.hashCode() + cycle.hashCode();
            hash = 31 * hash + relativeForecastPeriod.hashCode();
            hash = 31 * hash + validationViewPeriod.hashCode();
            hash = 31 * hash + ignoreDoubtfulAndUnreliableFlagSourceColumn.hashCode();
            hash = 31 * hash + relativeExternalForecastSearchPeriod.hashCode();
            hash = 31 * hash + externalForecastSearchTimeStep.hashCode();
            if (externalForecastTimeId != null)
                hash = 31 * hash + externalForecastTimeId.hashCode();
            hash = 31 * hash + externalForecastTimeCardinalTimeStep.hashCode();
            return Entry.hash(hash);
        }

        @Override
        public String toString() {
            if(this == NONE) return "NONE";
            return super.toString();
        }

        /**
         * Time steps and the flag source column are not added.
         */
        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize() +
                    MemorySizeUtils.sizeOf(description) +
                    MemorySizeUtils.sizeOf(aggregationPeriod) +
                    MemorySizeUtils.sizeOf(cycle) +
                    MemorySizeUtils.sizeOf(relativeForecastPeriod) +
                    MemorySizeUtils.sizeOf(validationViewPeriod) +
                    MemorySizeUtils.sizeOf(relativeExternalForecastSearchPeriod) +
                    MemorySizeUtils.sizeOf(externalForecastTimeId) +
                    MemorySizeUtils.sizeOf(readTransformation) +
                    MemorySizeUtils.sizeOf(locationSelectionFilter);
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Location-independent part of a set. Its hash is computed from the builder without locations.
     * Its constructor checks the builder's cross-field rules before anything is stored. Besides
     * the final fields, it keeps a volatile filter array and two flags derived from the filters
     * added to it.
     */
    public static final class AnyLocation extends Entry<AnyLocation> implements MemorySizeProvider, None {
        public static final Clasz<AnyLocation> clasz = Clasz.get(AnyLocation.class);
        public static final AnyLocation NONE = new AnyLocation();

        /**
         * The factory that produced this instance, which getGeneric also uses to obtain the
         * generic counterpart.
         */
        private final TimeSeriesSetBuilderFactory factory;
        /**
         * addFilter replaces this array with a longer copy under a lock instead of changing it, so
         * readers see either the previous array or the new one.
         */
        private volatile Filter[] filters;
        /**
         * Becomes false once any added filter does not ignore deletions outside the view period,
         * and never returns to true.
         */
        private volatile boolean ignoreDeletionsOutsideViewPeriod = true;
        /**
         * Becomes true once any added filter asks for threshold icons based on the last
         * non-missing value.
         */
        private volatile boolean thresholdIconsBasedOnLastNonMissingValue = false;
        /**
         * Index supplied by the creator; -1 for NONE.
         */
        private final int index;
        /**
         * This instance itself when the builder already qualified as generic; otherwise the
         * factory's AnyLocation for the generic builder built by getGeneric.
         */
        private final AnyLocation generic;
        private final ModuleInstanceDescriptors moduleInstanceDescriptors;
        private final TimeSeriesValueType valueType;
        private final Parameter parameter;
        private final Parameters domainParameters;
        private final QualifierSet qualifierSet;
        private final TimeSeriesType timeSeriesType;
        private final TimeStep timeStep;
        private final EnsembleSelection ensembleSelection;
        private final LocationRelation locationRelation;
        private final RelativePeriod relativeViewPeriod;
        private final int flags;
        private final long expiryTimeSpanMillis;
        private final int synchLevel;
        private final TimeSeriesReadWriteMode readWriteMode;
        private final OptionalFields optionalFields;

        /**
         * Adds the filter to the generic counterpart first, then to this instance. A quick
         * reference check skips filters already present. The two derived flags are updated before
         * the lock. Inside the synchronized block, a second check runs and the array is extended
         * by copy. For example, adding the same filter twice leaves one entry.
         */
        public void addFilter(Filter filter) {
            if (filter.isNone()) return;
            if (generic != this) generic.addFilter(filter);
            if(ObjectArrayUtils.containsReference(filters, filter)) return;
            if (!filter.isIgnoreDeletionsOutsideViewPeriod()) ignoreDeletionsOutsideViewPeriod = false;
            if (filter.isThresholdIconsBasedOnLastNonMissingValue()) thresholdIconsBasedOnLastNonMissingValue = true;
            synchronized (this) {
                Filter[] array = filters;
                if (ObjectArrayUtils.containsReference(array, filter))
                    return;
                array = Filter.clasz.resizeArray(array, array.length + 1);
                array[array.length - 1] = filter;
                filters = array;
            }
        }

        /**
         * The count and the elements are read separately. The array only grows, so an index below
         * a count read earlier stays valid.
         */
        public int getFilterCount() {
            return filters.length;
        }

        public Filter getFilter(int i) {
            return filters[i];
        }

        public boolean isIgnoreDeletionsOutsideViewPeriod() {
            return ignoreDeletionsOutsideViewPeriod;
        }

        /**
         * Both overloads pass the current filter array to FilterUtils.
         */
        public boolean isVisible(
                long[] filterTimes, long[][] filterLocationTimes, long[] relationAndVisibilityTimes,
                long[] locationVisibilityTimes, long time, Location location, Period validityPeriod) {
            return FilterUtils.isVisible(filters, filterTimes, filterLocationTimes, relationAndVisibilityTimes,
                    locationVisibilityTimes, time, location, this, validityPeriod);
        }

        public boolean isVisible(long[] filterTimes, long[][] filterLocationTimes, Location location) {
            return FilterUtils.isVisible(filters, filterTimes, filterLocationTimes, location);
        }

        /**
         * NONE: defaults that match the builder, itself as generic, and a new factory of its own.
         */
        @NoneConstructor(ReferencesOtherNones.YES)
        private AnyLocation() {
            super(0);
            generic = this;
            optionalFields = OptionalFields.NONE;
            filters = Clasz.get(Filter.class).emptyArray();
            factory = new TimeSeriesSetBuilderFactory();
            moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
            valueType = TimeSeriesValueType.SCALAR;
            parameter = Parameter.NONE;
            domainParameters = Parameter.NONE;
            qualifierSet = QualifierSet.NONE;
            locationRelation = LocationRelation.NONE;
            timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
            timeStep = IrregularTimeStep.INSTANCE;
            ensembleSelection = EnsembleSelection.NONE;
            relativeViewPeriod = RelativePeriod.NEVER;
            flags = 0;
            readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
            expiryTimeSpanMillis = Long.MIN_VALUE;
            synchLevel = DEFAULT_SYNCH_LEVEL;
            index = -1;
        }
        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            // Counts its own shallow size plus the filter array's shallow size.
            return clasz.getShallowMemorySize()+ MemorySizeUtils.getShallowSizeOf(filters);
        }

        /**
         * All argument checks run inside the super call, because Java requires that call first;
         * toSuper returns the location-free hash for Entry. Module instances must be empty exactly
         * for rating curves, lookup tables, historical events and annotations. A parameter is
         * missing exactly for rating curves and annotations. Domain parameters are allowed only
         * with scalar or sample values. Samples and rating curves need external historical on an
         * irregular step. Annotations need an irregular step and text values. Temporary series use
         * synch level -1 or 9. The expiry may not be Long.MAX_VALUE.
         */
        public AnyLocation(
                final Builder builder,
                final ConcurrentHashMap<EnsembleSelection, EnsembleSelection> interningEnsembleSelections,
                final OptionalFields optionalFields,
                final int index) {
            super(
                    Arguments.require.equals(builder.moduleInstanceDescriptors.isEmpty(),
                            builder.valueType == TimeSeriesValueType.RATING_CURVE ||
                                    builder.valueType == TimeSeriesValueType.LOOKUP_TABLE ||
                                    builder.timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ||
                                    builder.timeSeriesType == TimeSeriesType.ANNOTATION
                    )
                            .not((builder.valueType == TimeSeriesValueType.RATING_CURVE ||
                                    builder.timeSeriesType == TimeSeriesType.ANNOTATION) != builder.parameter.isNone())
                            .notNull(builder.domainParameters)
                            .isTrue(builder.valueType.isScalarOrSample() || builder.domainParameters.isEmpty())
                            .not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                            .notNull(builder.timeStep)
                            .max(64, builder.timeStep.getEncoded().length())
                            .not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeStep != IrregularTimeStep.INSTANCE)
                            .not(builder.timeSeriesType == TimeSeriesType.ANNOTATION && builder.timeStep != IrregularTimeStep.INSTANCE)
                            .not(builder.timeSeriesType == TimeSeriesType.ANNOTATION && builder.valueType != TimeSeriesValueType.TEXT)
                            .not(builder.timeSeriesType.isTemporary() &&
                                    builder.synchLevel != DEFAULT_SYNCH_LEVEL &&
                                    builder.synchLevel != 9)
                            .not(builder.valueType == TimeSeriesValueType.RATING_CURVE && builder.timeStep != IrregularTimeStep.INSTANCE)
                            .not(builder.valueType == TimeSeriesValueType.RATING_CURVE &&
                                    builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                            .notEquals(Long.MAX_VALUE, builder.expiryTimeSpanMillis)
                            .toSuper(builder.calculateHashCodeWithoutLocations()));
            // The factory is assigned before getGeneric runs, because getGeneric uses it.
            factory = builder.factory;
            filters = Filter.clasz.emptyArray();
            generic = getGeneric(builder);
            this.moduleInstanceDescriptors = builder.moduleInstanceDescriptors;
            this.valueType = builder.valueType;
            this.parameter = builder.parameter;
            this.domainParameters = builder.domainParameters;
            this.qualifierSet = builder.qualifierSet;
            this.locationRelation = builder.locationRelation;
            this.timeSeriesType = builder.timeSeriesType;
            this.timeStep = builder.timeStep;
            // Ensemble selections are interned through the caller's map, so equal selections end
            // up as one shared object.
            this.ensembleSelection = CollectionUtils.intern(interningEnsembleSelections, builder.ensembleSelection, builder.ensembleSelection);
            this.relativeViewPeriod = builder.relativeViewPeriod;
            this.flags = builder.flags;
            this.readWriteMode = builder.readWriteMode;
            this.expiryTimeSpanMillis = builder.expiryTimeSpanMillis;
            this.synchLevel = builder.synchLevel;
            this.optionalFields = optionalFields;
            // Checks that the supplied OptionalFields hold exactly the builder's optional values.
            assert optionalFields.appliesTo(builder);
            this.index = index;
        }

        /**
         * The generic builder copies only the identity fields, leaves every other value at its
         * default and sets the GENERIC flag. Its ensemble selection is ONLY_MAIN or one built from
         * the ensemble id alone. The assertion confirms that the builder qualifies as generic, so
         * an AnyLocation built from it takes itself as generic.
         */
        private AnyLocation getGeneric(final Builder builder) {
            if (builder.hasGenericAnyLocation())
                return this;
            Builder genericBuilder = new Builder(factory);
            genericBuilder.addFlags(TimeSeriesSet.Flags.GENERIC);
            genericBuilder.parameter = builder.parameter;
            genericBuilder.timeSeriesType = builder.timeSeriesType;
            genericBuilder.valueType = builder.valueType;
            genericBuilder.timeStep = builder.timeStep;
            genericBuilder.aggregationPeriod = builder.aggregationPeriod;
            genericBuilder.qualifierSet = builder.qualifierSet;
            genericBuilder.moduleInstanceDescriptors = builder.moduleInstanceDescriptors;
            genericBuilder.domainParameters = builder.domainParameters;
            genericBuilder.cycle = builder.cycle;
            genericBuilder.ensembleSelection = (builder.ensembleSelection == EnsembleSelection.NONE ||
                    builder.ensembleSelection == EnsembleSelection.ONLY_MAIN ||
                    builder.ensembleSelection.getEnsembleId() == null)
                    ? EnsembleSelection.ONLY_MAIN
                    : new EnsembleSelection(builder.ensembleSelection.getEnsembleId());
            assert genericBuilder.hasGenericAnyLocation();
            return factory.getAnyLocationTimeSeriesSet(genericBuilder);
        }

        @Deprecated
        public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
            return moduleInstanceDescriptors.get(0);
        }

        public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
            return moduleInstanceDescriptors;
        }

        public TimeSeriesValueType getOriginalValueType() {
            return valueType;
        }

        public TimeSeriesValueType getValueType() {
            return valueType;
        }

        public int getIndex() {
            return index;
        }

        public AnyLocation getGeneric() {
            return generic;
        }

        /**
         * The on-the-fly profile flags take precedence over the stored value type.
         */
        public TimeSeriesArray.Type getArrayType() {
            if ((flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) != 0) return TimeSeriesArray.Type.COVERAGE;
            if ((flags & Flags.ON_THE_FLY_VERTICAL_PROFILE) != 0) return TimeSeriesArray.Type.COVERAGE;
            return getBlobArrayType();
        }

        /**
         * Stored array type by value type; scalars with domain parameters become SCALAR_MAP. A
         * value type without a case throws IncompatibleClassChangeError.
         */
        private TimeSeriesArray.Type getBlobArrayType() {
            switch (valueType) {
                case SCALAR:
                    return domainParameters.isEmpty() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.SCALAR_MAP;
                case GRID:
                    return TimeSeriesArray.Type.COVERAGE;
                case LONGITUDINAL_PROFILE:
                    return TimeSeriesArray.Type.COVERAGE;
                case POLYGON:
                    return TimeSeriesArray.Type.COVERAGE;
                case SAMPLE:
                    return TimeSeriesArray.Type.SCALAR;
                case RATING_CURVE:
                    return TimeSeriesArray.Type.RATING_CURVE;
                case LOOKUP_TABLE:
                    return TimeSeriesArray.Type.SCALAR_MAP;
                case TEXT:
                    return TimeSeriesArray.Type.TEXT;
                default:
                    throw new IncompatibleClassChangeError();
            }
        }

        public Parameter getParameter() {
            return parameter;
        }

        private boolean parameterEquals(final Parameter parameter) {
            return this.parameter.fastEquals(parameter);
        }

        public Parameters getDomainParameters() {
            return domainParameters;
        }

        public QualifierSet getQualifierSet() {
            return qualifierSet;
        }

        public LocationRelation getLocationRelation() {
            return locationRelation;
        }

        public TimeSeriesType getTimeSeriesType() {
            return timeSeriesType;
        }

        public TimeStep getTimeStep() {
            return timeStep;
        }

        public RelativePeriod getAggregationPeriod() {
            return optionalFields.aggregationPeriod;
        }

        /**
         * The aggregation period's duration when one is set, else the step length for equidistant
         * steps, else 0. For example, an hourly step without an aggregation period gives 3600000,
         * and an irregular step gives 0.
         */
        private long getAggregationMillis() {
            final RelativePeriod period = optionalFields.aggregationPeriod;
            if (period != RelativePeriod.NEVER) return period.getDuration();
            final TimeStep timeStep = this.timeStep;
            if (!timeStep.isEquidistantMillis()) return 0;
            return timeStep.getStepMillis();
        }

        public TimeSpan getCycle() {
            return optionalFields.cycle;
        }

        public RelativePeriod getRelativeViewPeriod() {
            return relativeViewPeriod;
        }

        public RelativePeriod getRelativeForecastPeriod() {
            return optionalFields.relativeForecastPeriod;
        }

        public TimeSeriesReadWriteMode getReadWriteMode() {
            return readWriteMode;
        }

        public ReadTransformation getReadTransformation() {
            return optionalFields.readTransformation;
        }

        public EnsembleSelection getEnsembleSelection() {
            return ensembleSelection;
        }

        /**
         * Writable only for external series whose read/write mode is writable.
         */
        public boolean isWritable() {
            if (!timeSeriesType.isExternal()) return false;
            return readWriteMode.isWritable();
        }

        /**
         * Compares hashes first, then every field. The parameter uses fastEquals, qualifiers are
         * compared ignoring order, and the relation and enum values are compared by identity.
         */
        @Override
        public boolean fastEquals(@Nullable final AnyLocation o) {
            if (this == o) return true;
            if (o == null) return false;
            if (super.hashCode != o.hashCode) return false;
            if (!parameter.fastEquals(o.parameter)) return false;
            if (!domainParameters.equals(o.domainParameters)) return false;
            if (!qualifierSet.equalsIgnoreOrder(o.qualifierSet)) return false;
            if (readWriteMode != o.readWriteMode) return false;
            if (!relativeViewPeriod.fastEquals(o.relativeViewPeriod)) return false;
            if (flags != o.flags) return false;
            if (timeSeriesType != o.timeSeriesType) return false;
            if (!timeStep.equals(o.timeStep)) return false;
            if (valueType != o.valueType) return false;
            if (expiryTimeSpanMillis != o.expiryTimeSpanMillis) return false;
            if (synchLevel != o.synchLevel) return false;
            if (!EnsembleSelection.equals(ensembleSelection, o.ensembleSelection)) return false;
            if (!moduleInstanceDescriptors.equals(o.moduleInstanceDescriptors)) return false;
            if (locationRelation != o.locationRelation) return false;
            return (optionalFields.fastEquals(o.optionalFields));
        }

        /**
         * Same comparisons as fastEquals, but against a builder and with the parameter compared by
         * identity.
         */
        public boolean appliesTo(final Builder builder) {
            if (parameter != builder.parameter) return false;
            if (!domainParameters.equals(builder.domainParameters)) return false;
            if (!qualifierSet.equalsIgnoreOrder(builder.qualifierSet)) return false;
            if (readWriteMode != builder.readWriteMode) return false;
            if (!relativeViewPeriod.fastEquals(builder.relativeViewPeriod)) return false;
            if (flags != builder.flags) return false;
            if (timeSeriesType != builder.timeSeriesType) return false;
            if (!timeStep.equals(builder.timeStep)) return false;
            if (valueType != builder.valueType) return false;
            if (expiryTimeSpanMillis != builder.expiryTimeSpanMillis) return false;
            if (synchLevel != builder.synchLevel) return false;
            if (!EnsembleSelection.equals(ensembleSelection, builder.ensembleSelection)) return false;
            if (!moduleInstanceDescriptors.equals(builder.moduleInstanceDescriptors)) return false;
            if (locationRelation != builder.locationRelation) return false;
            return optionalFields.appliesTo(builder);
        }

        /**
         * Compares the identity fields and the optional fields. Ensemble, module instances,
         * relation, flags, read/write mode, view period, expiry and synch level are ignored.
         */
        public boolean timeSeriesEqualsIgnoreEnsembleMember(@Nullable final AnyLocation other) {
            if (this == other) return true;
            if (other == null) return false;
            if (!parameter.fastEquals(other.parameter)) return false;
            if (!domainParameters.equals(other.domainParameters)) return false;
            if (!qualifierSet.equalsIgnoreOrder(other.qualifierSet)) return false;
            if (timeSeriesType != other.timeSeriesType) return false;
            if (!timeStep.equals(other.timeStep)) return false;
            if (valueType != other.valueType) return false;
            return optionalFields.fastEquals(other.optionalFields);
        }

        /**
         * Like timeSeriesEqualsIgnoreEnsembleMember, but only the aggregation period and cycle of
         * the optional fields count.
         */
        private boolean keyEqualsIgnoreEnsembleMember(@Nullable final AnyLocation o) {
            if (this == o) return true;
            if (o == null) return false;
            if (!parameter.fastEquals(o.parameter)) return false;
            if (!domainParameters.equals(o.domainParameters)) return false;
            if (!qualifierSet.equalsIgnoreOrder(o.qualifierSet)) return false;
            if (timeSeriesType != o.timeSeriesType) return false;
            if (!timeStep.equals(o.timeStep)) return false;
            if (valueType != o.valueType) return false;
            if (!optionalFields.aggregationPeriod.fastEquals(o.optionalFields.aggregationPeriod)) return false;
            return optionalFields.cycle.fastEquals(o.optionalFields.cycle);
        }

        private boolean equalsIgnoreQualifierCycleDomain(@Nullable final AnyLocation o) {
            if (this == o) return true;
            if (o == null) return false;
            if (!parameter.fastEquals(o.parameter)) return false;
            if (timeSeriesType != o.timeSeriesType) return false;
            if (!timeStep.equals(o.timeStep)) return false;
            if (valueType != o.valueType) return false;
            return optionalFields.aggregationPeriod.fastEquals(o.optionalFields.aggregationPeriod);
        }

        /**
         * Shows up to three module instances, then the view period for historical series or the
         * forecast period for forecast series.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(16);
            sb.append(String.format("par=%s", parameter));
            if (!qualifierSet.isNone()) sb.append(String.format(";qualifierSet=%s", qualifierSet));
            if (!locationRelation.isNone()) sb.append(String.format(";relation=%s", locationRelation));
            if (moduleInstanceDescriptors.size() == 1)
                sb.append(String.format(";mod=%s", moduleInstanceDescriptors.get(0)));
            else {
                sb.append("; mod=");
                int moduleCount = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) moduleCount = 3;
                for (int i = 0; i < moduleCount; i++) {
                    sb.append(moduleInstanceDescriptors.get(i) + ",");
                }
                if (moduleInstanceDescriptors.size() > 3)
                    sb.append(String.format(", ... %d", moduleInstanceDescriptors.size()));
            }
            sb.append(String.format(";%s", timeSeriesType));
            if (timeSeriesType.isHistorical()) sb.append(String.format(";%s", relativeViewPeriod));
            else if (timeSeriesType.isForecast()) sb.append(String.format(";%s", optionalFields.relativeForecastPeriod));
            if (!ensembleSelection.isNone()) sb.append(String.format(";%s", ensembleSelection));
            return sb.toString();
        }

        public long getExpiryTimeSpanMillis() {
            return expiryTimeSpanMillis;
        }

        public int getSynchLevel() {
            return synchLevel;
        }

        private boolean isStartOverrulable() {
            return (flags & Flags.START_OVERRULABLE) != 0;
        }

        public boolean isThresholdIconsBasedOnLastNonMissingValue() {
            return this.thresholdIconsBasedOnLastNonMissingValue;
        }

        private boolean isEndOverrulable() {
            return (flags & Flags.END_OVERRULABLE) != 0;
        }

        public boolean isTemporaryFilter() {
            return (flags & Flags.TEMPORARY_FILTER) != 0;
        }

        public boolean isFilterModuleInstanceSet() {
            return (flags & Flags.FILTER_MODULE_INSTANCE_SET) != 0;
        }

        public boolean isScalarOrSample() {
            return valueType.isScalarOrSample();
        }

        /**
         * A period counts as defined when there is a view period, a forecast period, or the mode
         * reads complete forecasts.
         */
        public boolean isPeriodDefined() {
            if (relativeViewPeriod != RelativePeriod.NEVER) return true;
            if (optionalFields.relativeForecastPeriod != RelativePeriod.NEVER) return true;
            return readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
        }

        /**
         * Uses isNone on the domain parameters, not isEmpty.
         */
        private boolean isExternalHistoricalScalarOrSample() {
            return timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL
                    && valueType.isScalarOrSample()
                    && domainParameters.isNone();
        }

        /**
         * False for historical events and rating curves.
         */
        private boolean isModuleInstance() {
            return timeSeriesType != TimeSeriesType.HISTORICAL_EVENT && valueType != TimeSeriesValueType.RATING_CURVE;
        }

        /**
         * Wraps this AnyLocation with plot index -1, no selected locations and no post processing;
         * the resulting set is its own base.
         */
        public TimeSeriesSet toTimeSeriesSet(final Locations locations) {
            return new TimeSeriesSet(this, -1, locations, Location.NONE, CoveragePostProcessing.NONE);
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Mutable collector for all fields, with defaults that match the NONE objects. build runs the
     * checks and creates the set, and during that the factory provides the AnyLocation.
     */
    public static final class Builder {
        public static final Clasz<Builder> clasz = Clasz.get(Builder.class);

        private final TimeSeriesSetBuilderFactory factory;
        private FlagSourceColumn ignoreDoubtfulAndUnreliableFlagSourceColumn = FlagSourceColumn.NONE;
        private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
        private TimeSeriesValueType valueType = TimeSeriesValueType.SCALAR;
        private Parameter parameter = Parameter.NONE;
        private Parameters domainParameters = Parameter.NONE;
        private QualifierSet qualifierSet = QualifierSet.NONE;
        private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        private TimeStep timeStep = IrregularTimeStep.INSTANCE;
        private EnsembleSelection ensembleSelection = EnsembleSelection.NONE;
        private LocationRelation locationRelation = LocationRelation.NONE;
        private RelativePeriod relativeViewPeriod = RelativePeriod.NEVER;
        private int flags = 0;
        private long expiryTimeSpanMillis = Long.MIN_VALUE;
        private int synchLevel = TimeSeriesSet.DEFAULT_SYNCH_LEVEL;
        private String description = "";
        private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
        private TimeSpan cycle = TimeSpan.NONE;
        private RelativePeriod relativeForecastPeriod = RelativePeriod.NEVER;
        private RelativePeriod relativeExternalForecastSearchPeriod = RelativePeriod.TO_ZERO;
        private TimeStep externalForecastSearchTimeStep = IrregularTimeStep.INSTANCE;
        private @Nullable String externalForecastTimeId = null;
        private RelativePeriod validationViewPeriod = RelativePeriod.NEVER;
        private TimeStep externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
        private ReadTransformation readTransformation = ReadTransformation.NONE;
        private TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
        private SelectionFilter locationSelectionFilter = SelectionFilter.NONE;
        private Locations originalLocations = Location.NONE;
        private Locations selectedLocations = Location.NONE;
        private int plotIndex = -1;
        private @Nullable TimeSeriesSet baseTimeSeriesSet = null;
        private CoveragePostProcessing coveragePostProcessing = CoveragePostProcessing.NONE;

        /**
         * Package-level constructor for factories; the copy constructor behind toBuilder is
         * private.
         */
        Builder(final TimeSeriesSetBuilderFactory factory) {this.factory = factory; }

        private Builder(final TimeSeriesSetBuilderFactory factory, final TimeSeriesSet timeSeriesSet) {
            this.factory = factory;
            setAll(timeSeriesSet);
        }

        /**
         * Besides the rules that AnyLocation repeats, this checks the location-dependent ones. A
         * longitudinal profile without a relation needs a branch on the first location. The
         * chainage profile flag needs a chainage location set. A cycle needs a regular step. A
         * delay needs an irregular step or an equidistant step that divides it evenly. For
         * example, with a 15-minute step a 30-minute delay passes and a 20-minute delay fails.
         */
        public TimeSeriesSet build() {
            Arguments.require.equals(moduleInstanceDescriptors.isEmpty(),
                    valueType == TimeSeriesValueType.RATING_CURVE ||
                            timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ||
                            valueType == TimeSeriesValueType.LOOKUP_TABLE ||
                            timeSeriesType == TimeSeriesType.ANNOTATION)
                    .not((valueType == TimeSeriesValueType.RATING_CURVE ||
                            timeSeriesType == TimeSeriesType.ANNOTATION) != parameter.isNone())
                    .isTrue(valueType.isScalarOrSample() || domainParameters.isEmpty())
                    .not(valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                    .max(64, timeStep.getEncoded().length())
                    .not(valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE)
                    .not(timeSeriesType.isTemporary() &&
                            synchLevel != DEFAULT_SYNCH_LEVEL &&
                            synchLevel != 9)
                    .not(valueType == TimeSeriesValueType.RATING_CURVE &&
                            timeStep != IrregularTimeStep.INSTANCE)
                    .not(valueType == TimeSeriesValueType.RATING_CURVE &&
                            timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                    .not(valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE && originalLocations.get(0).getBranch() == null &&
                            locationRelation.isNone())
                    .isTrue(((flags & Flags.ON_THE_FLY_LONGITUDINAL_PROFILE) == 0 || LocationUtils.isChainageLocationSet(originalLocations)))
                    .isTrue(cycle.isNone() || timeStep.isRegular())
                    .isTrue(readTransformation.getDelayMillis() == 0 ||
                            timeStep == IrregularTimeStep.INSTANCE ||
                            timeStep.isEquidistantMillis() && readTransformation.getDelayMillis() % timeStep.getStepMillis() == 0);
            return new TimeSeriesSet(this);
        }

        /**
         * Also copies the base: the new set points to the source when the source was its own base,
         * and otherwise to the source's base.
         */
        public Builder setAll(final TimeSeriesSet source) {
            setAll(source.anyLocation);
            originalLocations = source.originalLocations;
            selectedLocations = source.selectedLocations;
            plotIndex = source.plotIndex;
            baseTimeSeriesSet = source.baseTimeSeriesSet;
            coveragePostProcessing = source.coveragePostProcessing;
            return this;
        }

        /**
         * Copies every location-independent field, including the optional ones; the factory is
         * left unchanged.
         */
        public Builder setAll(final AnyLocation source) {
            moduleInstanceDescriptors = source.moduleInstanceDescriptors;
            valueType = source.valueType;
            parameter = source.parameter;
            domainParameters = source.domainParameters;
            qualifierSet = source.qualifierSet;
            timeSeriesType = source.timeSeriesType;
            timeStep = source.timeStep;
            ensembleSelection = source.ensembleSelection;
            locationRelation = source.locationRelation;
            relativeViewPeriod = source.relativeViewPeriod;
            flags = source.flags;
            expiryTimeSpanMillis = source.expiryTimeSpanMillis;
            synchLevel = source.synchLevel;
            readWriteMode = source.readWriteMode;
            description = source.optionalFields.description;
            aggregationPeriod = source.optionalFields.aggregationPeriod;
            cycle = source.optionalFields.cycle;
            relativeForecastPeriod = source.optionalFields.relativeForecastPeriod;
            validationViewPeriod = source.optionalFields.validationViewPeriod;
            ignoreDoubtfulAndUnreliableFlagSourceColumn = source.optionalFields.ignoreDoubtfulAndUnreliableFlagSourceColumn;
            relativeExternalForecastSearchPeriod = source.optionalFields.relativeExternalForecastSearchPeriod;
            externalForecastSearchTimeStep = source.optionalFields.externalForecastSearchTimeStep;
            externalForecastTimeId = source.optionalFields.externalForecastTimeId;
            externalForecastTimeCardinalTimeStep = source.optionalFields.externalForecastTimeCardinalTimeStep;
            readTransformation = source.optionalFields.readTransformation;
            locationSelectionFilter = source.optionalFields.locationSelectionFilter;
            return this;
        }


        public Builder setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
            Arguments.require.notNull(moduleInstanceDescriptors);
            this.moduleInstanceDescriptors = moduleInstanceDescriptors;
            return this;
        }

        public Builder setValueType(final TimeSeriesValueType valueType) {
            Arguments.require.notNull(valueType);
            this.valueType = valueType;
            return this;
        }

        public Builder setParameter(final Parameter parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder setDomainParameters(final Parameters domainParameters) {
            Arguments.require.notNull(domainParameters);
            this.domainParameters = domainParameters;
            return this;
        }

        public Builder setQualifierSet(final QualifierSet qualifierSet) {
            Arguments.require.notNull(qualifierSet);
            this.qualifierSet = qualifierSet;
            return this;
        }

        public Builder setTimeSeriesType(final TimeSeriesType timeSeriesType) {
            Arguments.require.notNull(timeSeriesType);
            this.timeSeriesType = timeSeriesType;
            return this;
        }

        public Builder setTimeStep(final TimeStep timeStep) {
            Arguments.require.notNull(timeStep)
                    .max(64, timeStep.getEncoded().length());
            this.timeStep = timeStep;
            return this;
        }

        public Builder setEnsembleSelection(final EnsembleSelection ensembleSelection) {
            Arguments.require.notNull(ensembleSelection);
            this.ensembleSelection = ensembleSelection;
            return this;
        }

        public Builder setLocationRelation(final LocationRelation locationRelation) {
            Arguments.require.notNull(locationRelation);
            this.locationRelation = locationRelation;
            return this;
        }

        public Builder setRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
            // ANY_TIME is refused as a view period; NEVER means no period.
            Arguments.require.notNullAndNotSame(RelativePeriod.ANY_TIME, relativeViewPeriod);
            this.relativeViewPeriod = relativeViewPeriod;
            return this;
        }

        /**
         * Creates the period directly, without the ANY_TIME check.
         */
        public Builder setRelativeViewPeriod(final long newStartTime, final long newEndTime) {
            this.relativeViewPeriod = RelativePeriod.create(newStartTime, newEndTime);
            return this;
        }

        /**
         * Private: replaces all flags, whereas addFlags ORs bits in.
         */
        private Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder addFlags(int flags) {
            this.flags |= flags;
            return this;
        }

        public Builder setExpiryTimeSpanMillis(long expiryTimeSpanMillis) {
            this.expiryTimeSpanMillis = expiryTimeSpanMillis;
            return this;
        }

        public Builder setSynchLevel(int synchLevel) {
            this.synchLevel = synchLevel;
            return this;
        }

        public Builder setDescription(String description) {
            Arguments.require.notNull(description);
            this.description = description;
            return this;
        }

        public Builder setAggregationPeriod(final RelativePeriod aggregationPeriod) {
            Arguments.require.notNull(aggregationPeriod);
            this.aggregationPeriod = aggregationPeriod;
            return this;
        }

        /**
         * No null check is made; callers pass TimeSpan.NONE for "no cycle".
         */
        public Builder setCycle(final TimeSpan cycle) {
            this.cycle = cycle;
            return this;
        }

        public Builder setRelativeForecastPeriod(final RelativePeriod relativeForecastPeriod) {
            Arguments.require.notNullAndNotSame(RelativePeriod.ANY_TIME, relativeForecastPeriod);
            this.relativeForecastPeriod = relativeForecastPeriod;
            return this;
        }

        private Builder setValidationViewPeriod(final RelativePeriod validationViewPeriod) {
            this.validationViewPeriod = validationViewPeriod;
            return this;
        }

        public Builder setRelativeExternalForecastSearchPeriod(final RelativePeriod relativeExternalForecastSearchPeriod) {
            this.relativeExternalForecastSearchPeriod = relativeExternalForecastSearchPeriod;
            return this;
        }

        public Builder setExternalForecastSearchTimeStep(final TimeStep externalForecastSearchTimeStep) {
            this.externalForecastSearchTimeStep = externalForecastSearchTimeStep;
            return this;
        }

        public Builder setExternalForecastTimeId(final @Nullable String externalForecastTimeId) {
            this.externalForecastTimeId = externalForecastTimeId;
            return this;
        }

        private Builder setExternalForecastTimeCardinalTimeStep(final TimeStep externalForecastTimeCardinalTimeStep) {
            Arguments.require.notNull(externalForecastTimeCardinalTimeStep);
            this.externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
            return this;
        }

        private Builder setReadTransformation(final ReadTransformation readTransformation) {
            Arguments.require.notNull(readTransformation);
            this.readTransformation = readTransformation;
            return this;
        }

        public Builder setReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
            Arguments.require.notNull(readWriteMode);
            this.readWriteMode = readWriteMode;
            return this;
        }

        public Builder setOriginalLocations(final Locations originalLocations) {
            Arguments.require.notNull(originalLocations);
            this.originalLocations = originalLocations;
            return this;
        }

        public Builder setSelectedLocations(final Locations selectedLocations) {
            Arguments.require.notNull(selectedLocations);
            this.selectedLocations = selectedLocations;
            return this;
        }

        public Builder setLocationSelectionFilter(final SelectionFilter locationSelectionFilter) {
            Arguments.require.notNull(locationSelectionFilter);
            this.locationSelectionFilter = locationSelectionFilter;
            return this;
        }

        public Builder setLocationSelectionFilter(final TextAttributeFunction timeSeriesSetFunction, final TextAttributeFunction selectionFunction) {
            Arguments.require.notNull(timeSeriesSetFunction);
            Arguments.require.notNull(selectionFunction);
            this.locationSelectionFilter = new SelectionFilter(timeSeriesSetFunction, selectionFunction);
            return this;
        }

        /**
         * Private; plot index changes go through createForIndex.
         */
        private Builder setPlotIndex(final int plotIndex) {
            this.plotIndex = plotIndex;
            return this;
        }

        private Builder setBaseTimeSeriesSet(final @Nullable TimeSeriesSet baseTimeSeriesSet) {
            this.baseTimeSeriesSet = baseTimeSeriesSet;
            return this;
        }

        public Builder setCoveragePostProcessing(final CoveragePostProcessing coveragePostProcessing) {
            this.coveragePostProcessing = coveragePostProcessing;
            return this;
        }

        private Builder setIgnoreDoubtfulAndUnreliableFlagSourceColumn(FlagSourceColumn flagSourceColumn) {
            this.ignoreDoubtfulAndUnreliableFlagSourceColumn = flagSourceColumn;
            return this;
        }

        /**
         * Decides whether this builder describes a generic AnyLocation: every value specific to a
         * location or use must be at its default. After that, a builder with a member selection
         * other than ONLY_MAIN qualifies; otherwise the flags must be exactly GENERIC.
         */
        boolean hasGenericAnyLocation() {
            if (!description.isEmpty()) return false;
            if (!locationRelation.isNone()) return false;
            if (readWriteMode != TimeSeriesReadWriteMode.READ_ONLY) return false;
            if (relativeViewPeriod != RelativePeriod.NEVER) return false;
            if (relativeForecastPeriod != RelativePeriod.NEVER) return false;
            if (externalForecastTimeId != null) return false;
            if (externalForecastTimeCardinalTimeStep != IrregularTimeStep.INSTANCE) return false;
            if( expiryTimeSpanMillis != Long.MIN_VALUE) return false;
            if(!readTransformation.isNone()) return false;
            if(!locationSelectionFilter.isNone()) return false;
            if ((ensembleSelection != EnsembleSelection.ONLY_MAIN && ensembleSelection.hasMemberSelection())) return true;
            return (flags == Flags.GENERIC);
        }

        /**
         * Hash without locations, which AnyLocation stores through Entry. The optional fields hash
         * counts only when some optional field is set, and a zero hash becomes 1 before Entry.hash
         * mixes it. Flags, expiry and synch level do not feed it.
         */
        int calculateHashCodeWithoutLocations() {
            int hash = 31 * (hasOptionalFields() ? calculateOptionalFieldsHashcode() : 0) + moduleInstanceDescriptors.hashCode();
            hash = 31 * hash + valueType.hashCode();
            hash = 31 * hash + parameter.hashCode();
            if (!domainParameters.isNone()) hash = 31 * hash + domainParameters.hashCode();
            if (!qualifierSet.isNone()) hash = 31 * hash + qualifierSet.hashCode();
            if (!locationRelation.isNone()) hash = 31 * hash + locationRelation.getIndex();
            if (!ensembleSelection.isNone()) hash = 31 * hash + ensembleSelection.hashCode();

            hash = 31 * hash + timeSeriesType.hashCode();
            hash = 31 * hash + timeStep.hashCode();
            hash = 31 * hash + relativeViewPeriod.hashCode();
            hash = 31 * hash + readWriteMode.hashCode();
            if (hash == 0) hash = 1;
            return Entry.hash(hash);
        }

        int calculateOptionalFieldsHashcode() {
            return OptionalFields.calculateHashcode(
                    aggregationPeriod,
                    cycle,
                    relativeForecastPeriod,
                    validationViewPeriod,
                    ignoreDoubtfulAndUnreliableFlagSourceColumn,
                    relativeExternalForecastSearchPeriod,
                    externalForecastSearchTimeStep,
                    externalForecastTimeId,
                    externalForecastTimeCardinalTimeStep);
        }

        /**
         * True when any optional value differs from its default.
         */
        boolean hasOptionalFields() {
            if (!description.isEmpty()) return true;
            if (aggregationPeriod != RelativePeriod.NEVER) return true;
            if (!cycle.isNone()) return true;
            if (relativeForecastPeriod != RelativePeriod.NEVER) return true;
            if (validationViewPeriod != RelativePeriod.NEVER) return true;
            if (relativeExternalForecastSearchPeriod != RelativePeriod.TO_ZERO) return true;
            if (externalForecastSearchTimeStep != IrregularTimeStep.INSTANCE) return true;
            if (externalForecastTimeId != null) return true;
            if (externalForecastTimeCardinalTimeStep != IrregularTimeStep.INSTANCE) return true;
            if (!readTransformation.isNone()) return true;
            if(! locationSelectionFilter.isNone()) return true;
            return !ignoreDoubtfulAndUnreliableFlagSourceColumn.isNone();
        }

        /**
         * True when this builder was made by the given factory instance.
         */
        public boolean createBy(final TimeSeriesSetBuilderFactory factory) {
            return this.factory == factory;
        }
    }

}
