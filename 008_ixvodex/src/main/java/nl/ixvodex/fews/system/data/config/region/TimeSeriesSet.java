/*
 * Describes a configured time series set, validates it and derives variants of it.
 * Location-independent settings live in a shared AnyLocation entry, which the builder factory
 * supplies from a Builder's state. A TimeSeriesSet adds the configured and selected locations, a
 * plot index, a base set and coverage post-processing on top of that entry. createFromCastor
 * checks a Castor XML element, resolves its ids against region configuration and builds through a
 * Builder; getCastorObject maps a set back to XML. The createFor, createSubSet and new methods
 * return this when nothing changes, share the AnyLocation when only locations change, and
 * otherwise rebuild via toBuilder().build().
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.ExternalForecastSearchChoice;
import nl.ixvodex.fews.castor.ExternalForecastSearchChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.QualifierAggregationType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Keyable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

// Configuration for a group of locationId's (optional) and one value relation (time series) to display
public final class TimeSeriesSet implements MemorySizeProvider, Keyable {

    /**
     * Clasz handle for this class. getMemorySize uses it for the shallow size, and the array
     * overloads of createFromCastor use it to build typed arrays from Castor arrays.
     */
    public static final Clasz<TimeSeriesSet> clasz = Clasz.get(TimeSeriesSet.class);

    /**
     * Logger for configuration errors that are corrected instead of rejected, such as invalid
     * synch levels or expiry times, so that loading can continue with an adjusted value.
     */
    private final static Logger log = LogManager.getLogger();
    /**
     * Cache shared by all sets. It maps a set's identityKey to the times array built by
     * computeRelationAndVisibilityTimes, so getValidPeriod computes that array once per set.
     * MemorySizeUtils::sizeOf gives the size reported for each entry.
     */
    private final static IdentityCache<long[]> CACHED_RELATION_AND_VISIBILITY_TIMES = new IdentityCache<>();

    /**
     * Empty sentinel made by the private no-argument constructor. getMemorySize returns 0 for it.
     * Its baseTimeSeriesSet is null, and all of its location fields are Location.NONE.
     */
    public static final TimeSeriesSet NONE = new TimeSeriesSet();

    private final long identityKey = IdentityKey.next(); // To be able to memorize relation and visibility times, without keeping hard reference
    /**
     * All location-independent settings. The constructor taking a base set copies this reference,
     * so sets that differ only in locations, plot index, selection or post-processing share one
     * entry. hashCode and equals combine it with originalLocations.
     */
    private final AnyLocation anyLocation;
    /**
     * Index of the plot this set belongs to. It is -1 unless a caller supplies one through the
     * plotIndex overload of createFromCastor, createForIndex or createForPlotIndex.
     */
    private final int plotIndex;
    /**
     * Configured locations before any visibility period or location relation is applied.
     * getLocations(Period) applies both of those at read time.
     */
    private final Locations originalLocations;
    /**
     * Subset chosen by createSelectionForLocationFilter. Every other derivation copies it
     * unchanged, and equals ignores it.
     */
    private final Locations selectedLocations;
    /**
     * Set this one was derived from. The base-taking constructor stores its argument directly.
     * Builder.setAll stores the source's own base, or the source itself when that base is null, so
     * builder copies keep pointing at the same base.
     */
    private final TimeSeriesSet baseTimeSeriesSet;
    /**
     * Post-processing type that decides the result of getArrayType and
     * isOnTheFlyBuildFromMultipleLocations. equals compares it, but hashCode leaves it out.
     */
    private final CoveragePostProcessing coveragePostProcessing;

    /**
     * Builds only the NONE sentinel. plotIndex is -1 and baseTimeSeriesSet is null here.
     */
    private TimeSeriesSet() {
        anyLocation = AnyLocation.NONE;
        originalLocations = Location.NONE;
        selectedLocations = Location.NONE;
        plotIndex = -1;
        baseTimeSeriesSet = null;
        coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    /**
     * Used only by Builder.build. The factory supplies the AnyLocation for the builder's settings.
     * The assert checks that bit 4 (longitudinal profile built on the fly) appears only together
     * with a chainage location set.
     */
    private TimeSeriesSet(Builder builder) {
        this.anyLocation = builder.factory.getAnyLocationTimeSeriesSet(builder);
        this.plotIndex = builder.plotIndex;
        this.originalLocations = builder.originalLocations;
        this.selectedLocations = builder.selectedLocations;
        this.baseTimeSeriesSet = builder.baseTimeSeriesSet;
        this.coveragePostProcessing = builder.coveragePostProcessing;
        assert (anyLocation.flags & 4) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    /**
     * Wraps an existing AnyLocation directly, and the new set becomes its own base.
     * createSelectionForLocationFilter, createForPlotIndex and AnyLocation.toTimeSeriesSet use it.
     */
    private TimeSeriesSet(AnyLocation anyLocation, int plotIndex, Locations originalLocations, Locations selectedLocations, CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = this;
        this.coveragePostProcessing = coveragePostProcessing;
        assert (this.anyLocation.flags & 4) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    /**
     * Cheap derivation that shares the base set's AnyLocation and changes only the
     * location-related fields. Callers use it only when bit 4 stays valid for the new locations
     * and no field held in AnyLocation, such as the relation, has to change.
     */
    private TimeSeriesSet(TimeSeriesSet baseTimeSeriesSet, int plotIndex, Locations originalLocations, Locations selectedLocations, CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = baseTimeSeriesSet.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = baseTimeSeriesSet;
        this.coveragePostProcessing = coveragePostProcessing;
        assert (anyLocation.flags & 4) == 0 || LocationUtils.isChainageLocationSet(originalLocations);
    }

    /**
     * Adds a location list's size only when it is an UnmodifiableLocationList, since other
     * Locations implementations such as a LocationSet or a single Location are not counted here.
     * The shared anyLocation is not counted either.
     */
    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;
        long size = TimeSeriesSet.clasz.getShallowMemorySize();
        if (originalLocations instanceof UnmodifiableLocationList)
            size += MemorySizeUtils.sizeOf(originalLocations);
        if (selectedLocations instanceof UnmodifiableLocationList)
            size += MemorySizeUtils.sizeOf(selectedLocations);
        return size;
    }

    /**
     * Returns this when the set is not writable. AnyLocation.isWritable is false for every
     * non-external time series type whatever the mode, so such sets come back unchanged.
     */
    public TimeSeriesSet toReadOnly() {
        if (!isWritable())
            return this;
        return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY).build();
    }

    /**
     * Rebuilds with EDITING_FOR_ALL_TASK_RUNS. For a non-external type isWritable stays false
     * after the rebuild, so each call on such a set builds a new instance.
     */
    public TimeSeriesSet toWritable() {
        if (isWritable())
            return this;
        return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS).build();
    }

    /**
     * Region overload with fixed options: low synch levels allowed, undefined ids not forced to
     * throw, no cached location list, plot index -1. It uses a fresh builder from the region's
     * factory.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType type, RegionConfig region, TimeZone timeZone, ConfigFile configFile) throws ValidationException {
        return createFromCastor(type, region.getLocationSets(), region.getParameters(), region.getQualifiers(),
                region.getModuleInstanceDescriptors(), region.getModuleInstanceSets(), region.getLocations(),
                region.getTimeSteps(), timeZone, region.getFlagSourceColumns(),
                true, false, false, -1, region.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    /**
     * Same as the region overload above, but records the given plot index on the result.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType complexType, RegionConfig regionConfig,
            TimeZone timeZone, int plotIndex, ConfigFile configFile) throws ValidationException {
        return createFromCastor(complexType, regionConfig.getLocationSets(), regionConfig.getParameters(),
                regionConfig.getQualifiers(), regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(), regionConfig.getTimeSteps(), timeZone, regionConfig.getFlagSourceColumns(), true, false,
                false, plotIndex, regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    /**
     * Task-run overload. It takes the region and the time zone from the run's workflow, and it
     * caches multi-location lists through LocationUtils.getCachedList.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType type,
            TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws ValidationException {
        TaskRunTime runTime = taskRunDescriptor.getRunTime();
        RegionConfig region = runTime.getRegionConfig();
        TimeSeriesSet timeSeriesSet = createFromCastor(type, region.getLocationSets(), region.getParameters(),
                region.getQualifiers(), region.getModuleInstanceDescriptors(), region.getModuleInstanceSets(),
                region.getLocations(), region.getTimeSteps(), runTime.getWorkflowDescriptor().getTimeZone(),
                region.getFlagSourceColumns(), true, false, true, -1, region.getTimeSeriesSetBuilderFactory().create(), configFile);
        // A workflow rejects synch level 5. The level is logged against the running module's
        // config file and replaced by -1 through a rebuild, not thrown.
        if (timeSeriesSet.anyLocation.synchLevel == 5) {
            log.error("Config.Error: Synch level 5 is not allowed in workflow"
                    + "\n" + runTime.getRunningModuleConfigFile());
            timeSeriesSet = timeSeriesSet.createForSynchLevel(-1);
        }
        return timeSeriesSet;
    }

    /**
     * Converts each Castor element with the region overload and wraps the results in a
     * TimeSeriesSets.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] timeSeriesSetTypes, RegionConfig region, TimeZone timeZone, ConfigFile configFile) throws ValidationException {
        return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFromMapped(timeSeriesSetTypes, (Object type) -> createFromCastor((TimeSeriesSetComplexType) type, region, timeZone, configFile)));
    }

    /**
     * Converts each element with the task-run overload, so each element gets the synch level 5
     * check.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] timeSeriesSetTypes,
                                                  TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws ValidationException {
        return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFromMapped(timeSeriesSetTypes, (Object type) -> createFromCastor((TimeSeriesSetComplexType) type, taskRunDescriptor, configFile)));
    }

    /**
     * Forwards to the overload below with allowLowSynchLevels set to true.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] timeSeriesSetTypes, LocationSets locationSets,
            RegionParameters parameters, RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets, RegionLocations locations, TimeSteps timeSteps, TimeZone timeZone,
            FlagSourceColumns flagSourceColumns, Builder builder, ConfigFile configFile) throws ValidationException {
        return createFromCastor(timeSeriesSetTypes, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                locations, timeSteps, timeZone, flagSourceColumns, true, builder, configFile);
    }

    /**
     * Every element shares the one Builder given. The long constructor overwrites only the fields
     * it sets, so the selected locations, validation view period, location selection filter and
     * coverage post-processing keep the caller's builder values for all elements.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] timeSeriesSetTypes, LocationSets locationSets, RegionParameters parameters, RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  ModuleInstanceSets moduleInstanceSets, RegionLocations regionLocations, TimeSteps timeSteps,
                                                  TimeZone timeZone, FlagSourceColumns flagSourceColumns, boolean allowLowSynchLevels, Builder builder, ConfigFile configFile) throws ValidationException {
        return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFromMapped(timeSeriesSetTypes,
            (Object type) -> createFromCastor((TimeSeriesSetComplexType) type, locationSets, parameters,
                qualifiers, moduleInstanceDescriptors, moduleInstanceSets,  regionLocations, timeSteps,
                timeZone, flagSourceColumns, allowLowSynchLevels, false, false, -1, builder, configFile)));
    }

    /**
     * Main parser. It resolves module instances, parameters, qualifiers and locations against the
     * region data, then reads the periods, modes and transformations. Each one is checked and
     * reported with the set's description appended. Some resolved ids are written back into the
     * Castor object: the module instance set id, the qualifier ids and the interned ensemble id.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType type, LocationSets locationSets, RegionParameters parameters,
            RegionQualifiers qualifiers, RegionModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets,
            RegionLocations locations, TimeSteps timeSteps, TimeZone timeZone, FlagSourceColumns flagSourceColumns, boolean allowLowSynchLevels,
            boolean throwExceptionOnReferencingUndefinedId, boolean cacheLocationsList, int plotIndex,
            Builder builder, ConfigFile configFile) throws ValidationException {
        Arguments.require.notNull(type);
        // The description defaults to an empty string. It is appended to most validation messages
        // so that the user can find the faulty set in the configuration.
        String typeDescription = TextUtils.defaultIfNull(type.getDescription(), "");

        // onNullThrow maps the string through TimeSeriesType::get and throws a ValidationException
        // with the built message when the result is null.
        TimeSeriesType timeSeriesType = ExceptionUtils.onNullThrow(type.getTimeSeriesType(), TimeSeriesType::get, ValidationException::new, (x) -> "Property $ used for timeSeriesType is invalid " + x);

        ModuleInstanceDescriptors tsSetModuleDescriptor;
        TimeSeriesSetComplexTypeChoice choice1 = type.getTimeSeriesSetComplexTypeChoice();
        // Each listed module instance id must resolve to a descriptor. The first unknown id stops
        // parsing with a message naming it.
        if (choice1.getModuleInstanceIdCount() > 0) {
            tsSetModuleDescriptor = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFromMappedOnNullThrow(choice1.getModuleInstanceId(),
                    (x) -> moduleInstanceDescriptors.get(x, throwExceptionOnReferencingUndefinedId), ValidationException::new,
                    (x) -> "ModuleInstance with id " + x + " does not exist; " + typeDescription));
        }
        else if (choice1.getModuleInstanceSetId() != null) {
            ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(choice1.getModuleInstanceSetId());
            if (moduleInstanceSet == null) {
                // Before it reports a missing set, it checks whether the id names a single
                // descriptor, so that a misuse of moduleInstanceSetId gets a more specific
                // message.
                if (moduleInstanceDescriptors.get(choice1.getModuleInstanceSetId()) != null) {
                    throw new ValidationException("The ModuleInstanceSETid " + choice1.getModuleInstanceSetId() + " specified " +
                            "refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, use <moduleInstanceId> instead of <moduleInstanceSetId> " + typeDescription);
                }
                throw new ValidationException("ModuleInstanceSET with id " + choice1.getModuleInstanceSetId() + " does not exist;" + typeDescription);
            }
            // Writes the resolved set's id back into the Castor object. getCastorObject later
            // reads the id from the ModuleInstanceSet itself.
            choice1.setModuleInstanceSetId(moduleInstanceSet.getId());
            tsSetModuleDescriptor = moduleInstanceSet;
        }
        else {
            // The schema guarantees that one of the two module instance forms is present.
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // A descriptor that a forecast descriptor refers to cannot be used for simulated
        // forecasting. A descriptor that refers to a simulated historical descriptor cannot be
        // used for simulated historical.
        tsSetModuleDescriptor.forEach((Object descriptor) -> {
            ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) descriptor;
            if (moduleInstanceDescriptor.isReferencedBySimulatedForecastModuleInstance() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
                throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() + " can not be used for simulated forecasting, " +
                        "it is referenced by a forecast module instance descriptor (simulatedHistoricalModuleInstanceId);" + typeDescription);
            }
            if (moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() + " can not be used for simulated historical, " +
                        "it is referencing a simulated historical module instance);" + typeDescription);
            }
        });

        // 'spectrum' is not a TimeSeriesValueType. It maps to SCALAR here, and later gets the
        // default spectrum domain parameter when no domain parameter is listed.
        TimeSeriesValueType valueType = TimeSeriesValueType.get(type.getValueType());
        // Accept 'spectrum' as value type, it is handled as scalar
        if (valueType == null && TextUtils.equals(type.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString())) {
            valueType = TimeSeriesValueType.SCALAR;
        }
        if (valueType == null) {
            throw new ValidationException("Property $ used for valueType is not valid " + type.getValueType());
        }

        // The encoded time step is stored in the database, so its encoded form must be shorter
        // than 64 characters.
        TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(type.getTimeStep(), timeSteps, timeZone);
        if (timeStep.getEncoded().length() >= 64) {
            throw new ValidationException("Time step contains too many elements to store in database " + timeStep + "\n" + timeStep.getEncoded());
        }

        // An absent aggregation period becomes RelativePeriod.NEVER and an absent cycle becomes
        // TimeSpan.NONE. These sentinels let OptionalFields.get share its NONE instance.
        RelativePeriod aggregationPeriod = type.getAggregationPeriod() == null ? RelativePeriod.NEVER : CastorUtils.createRelativePeriodFromCastor(type.getAggregationPeriod());
        TimeSpan cycle = type.getCycle() == null ? TimeSpan.NONE : CastorUtils.createTimeSpanObjectFromCastor(type.getCycle());
        // A cycle requires an equidistant step. Builder.build checks the same thing again through
        // timeStep.isRegular().
        if (cycle != TimeSpan.NONE && timeStep == IrregularTimeStep.INSTANCE)
            throw new ValidationException("Cycle not allowed for non-equidistant ");

        // The parameter is required. An unknown id throws, unless the parameter lookup creates or
        // returns one when undefined references are allowed.
        Parameter parameter = ExceptionUtils.onNullThrow(type.getParameterId(),
                (x) -> parameters.get(x, throwExceptionOnReferencingUndefinedId), ValidationException::new,
                (x) -> "Parameter with id " + type.getParameterId() + " does not exist;" + typeDescription);

        // These checks mirror the module instance checks above, applied to the parameter's
        // simulated historical links.
        if (parameter.isReferencedBySimulatedForecastParameter() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
            throw new ValidationException("Parameter with id " + type.getParameterId() + " can not be used for simulated forecasting, " +
                    "it is referenced by a forecast parameter (simulatedHistoricalParameterId);" + typeDescription);
        }
        if (parameter.getSimulatedHistoricalParameter() != null && parameter.getSimulatedHistoricalParameter() != Parameter.NONE && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            throw new ValidationException("Parameter with id " + type.getParameterId() + " can not be used for simulated historical, " +
                    "it is referencing a simulated historical parameter);" + typeDescription);
        }

        Parameters domainParameters;
        // A spectrum with no domain parameters uses the default spectrum domain parameter from the
        // parameter configuration. It fails when that default is Parameter.NONE. Otherwise
        // getDomainParameters returns Parameter.NONE for an empty list.
        if (TextUtils.equals(type.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString()) &&  type.getDomainParameterIdCount() == 0) {
                if (parameters.getDefaultSpectrumDomainParameter() == Parameter.NONE) {
                    throw new ValidationException("Default domain parameter not configured in parameters.xml, can not create time series set for " + type.getParameterId());
                }
                domainParameters = parameters.getDefaultSpectrumDomainParameter();
        } else {
            domainParameters = getDomainParameters(type, parameters, throwExceptionOnReferencingUndefinedId);
        }

        QualifierSet qualifierSet;
        if (type.getQualifierIdCount() == 0) {
            qualifierSet = QualifierSet.NONE;
        }
        else {
            // The buffer is sized for every id, and empty ids are skipped. For example, ids "a",
            // "", "b" leave size 2, and the buffer is then trimmed to two entries.
            Qualifier[] qualifiersBuffer = new Qualifier[type.getQualifierIdCount()];
            int size = 0;
            for (int qualifierIdIndex = 0, n = type.getQualifierIdCount(); qualifierIdIndex < n; qualifierIdIndex++) {
                String qualifierId = type.getQualifierId(qualifierIdIndex);
                if (!qualifierId.isEmpty()) {
                    // Ids with the compression special characters or '*' are rejected before
                    // lookup, because these characters have a meaning in encoded ids and patterns.
                    if (IdsCompressUtils.containsSpecialChar(qualifierId))
                        throw new ValidationException("@#$ are not allowed in qualifier id " + qualifierId + ";" + typeDescription);
                    if (qualifierId.indexOf('*') != -1)
                        throw new ValidationException("* character is not allowed in qualifier id " + qualifierId + ";" + typeDescription);
                    Qualifier qualifier = qualifiers.get(qualifierId, throwExceptionOnReferencingUndefinedId);
                    if (qualifier == null) {
                        // When the qualifier configuration allows undefined references, an unknown
                        // id becomes a temporary qualifier with that id instead of an error.
                        if (qualifiers.isReferencingUndefinedAllowed()) {
                            qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                        } else {
                            throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + typeDescription);
                        }
                    }
                    // Writes the resolved qualifier's id back into the Castor element at the same
                    // index.
                    type.setQualifierId(qualifierIdIndex, qualifier.getId());
                    qualifiersBuffer[size++] = qualifier;
                }
            }
            if (size == 0) {
                qualifierSet = QualifierSet.NONE;
            }
            else {
                qualifiersBuffer = Qualifier.clasz.resizeArray(qualifiersBuffer, size);
                try {
                    // getQualifierSet reports an invalid combination by throwing
                    // IllegalArgumentException. A sorted copy then checks for duplicates, so that
                    // a duplicate id gets its own message while the original order stays in the
                    // message text.
                    qualifierSet = qualifiers.getQualifierSet(qualifiersBuffer);
                }
                catch (IllegalArgumentException e) {
                    Qualifier[] qualifiersBufferCopy = Qualifier.clasz.copyOfArray(qualifiersBuffer);
                    Arrays.sort(qualifiersBufferCopy);
                    if (ObjectArrayUtils.containsDuplicates(qualifiersBufferCopy))
                        throw new ValidationException("Duplicate qualifiers " + TextUtils.join(qualifiersBuffer, ',') + " in time series set for " + type.getParameterId());
                    else
                        throw new ValidationException("Invalid qualifiers " + TextUtils.join(qualifiersBuffer, ',') + " in time series set for " + type.getParameterId(), e);
                }
            }
        }

        // A location relation is optional. When given, it must exist in the region's relations.
        // The check at the end of the location section then verifies that it resolves for every
        // location.
        LocationRelation locationRelation = (type.getLocationRelationId() == null ? LocationRelation.NONE :
                ExceptionUtils.onNullThrow(type.getLocationRelationId(),
                        locations.getRelations()::get, ValidationException::new,
                        (x) -> "Location relation  with id " + x + " does not exist; " + typeDescription));

        Locations originalLocations;
        TimeSeriesSetComplexTypeChoice2 choice2 = type.getTimeSeriesSetComplexTypeChoice2();
        int flags = 0;

        // A single id avoids building a list. An empty single id means the set has no location at
        // all.
        if (choice2.getLocationIdCount() == 1) {
            String locationId = choice2.getLocationId(0);
            if (locationId.isEmpty()) {
                // Empty location id means no location
                originalLocations = Location.NONE;
            }
            else {
                originalLocations = locations.get(locationId, throwExceptionOnReferencingUndefinedId);
                if (originalLocations == null)
                    throw new ValidationException("Location  with id " + locationId + " does not exist; " + typeDescription);
            }
        }
        else if (choice2.getLocationIdCount() > 1) {
            // Tracks the ids already seen. CollectionUtils.extend throws DuplicateException on a
            // repeat, which becomes a 'listed twice' validation error.
            Set<String> uniqueLocationIds = new HashSet<>();
            Location[] locationIdsBuffer = Location.clasz.newArrayFromMapped(choice2.getLocationId(), (x) -> {
                String locationId = (String) x;
                if (locationId.isEmpty()) {
                    // Empty location id means no location
                    return null;
                }
                else {
                    Location location = locations.get(locationId, throwExceptionOnReferencingUndefinedId);
                    if (location == null)
                        throw new ValidationException("Location  with id " + locationId + " does not exist; " + typeDescription);
                    try {
                        CollectionUtils.extend(uniqueLocationIds, locationId);
                    }
                    catch (DuplicateException e) {
                        throw new ValidationException("Location with id " + locationId + " is listed twice; " + typeDescription);
                    }
                    return location;
                }
            });
            // With cacheLocationsList, equal id lists from many task-run sets can resolve to a
            // list held by LocationUtils, instead of a new list per set.
            originalLocations = cacheLocationsList ? LocationUtils.getCachedList(locationIdsBuffer) : LocationUtils.asList(locationIdsBuffer);
        }
        else if (choice2.getLocationSetId() != null) {
            originalLocations = ExceptionUtils.onNullThrow(choice2.getLocationSetId(),
                    locationSets::get, ValidationException::new, (x) -> "Location Set  with id " + x + " does not exist;" + typeDescription);
        }
        else if (choice2.getChainageLocationSetId() != null) { // location set with chainage attribute
            // A chainage set is used to build a longitudinal profile. It is therefore limited to
            // scalar or sample value types, and the location set must carry a chainage attribute.
            if (!valueType.isScalarOrSample())
                throw new ValidationException("Element chainage location set only allowed in combination with scalar or sample type series type " + choice2.getChainageLocationSetId());
            LocationSet locationSet = ExceptionUtils.onNullThrow(choice2.getChainageLocationSetId(),
                    locationSets::get, ValidationException::new,  (x) -> "Location Set  with id " + x + " does not exist;" + typeDescription);
            if (!locationSet.isChainageAvailable()) {
                throw new ValidationException("Location Set  with id " + choice2.getChainageLocationSetId() + " does not have a chainage attribute " + typeDescription);
            }
            originalLocations = locationSet;
            flags |= 4; // longitudinal profile built on the fly
        }
        else {
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // With a relation, every location must have that relation at the end time of its own
        // visibility period. Otherwise the relation could not resolve later in getLocations.
        if (locationRelation != LocationRelation.NONE) {
            for (int i = 0, n = originalLocations.size(); i < n; i++) {
                Location location = originalLocations.get(i);
                if (location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).getAll(locationRelation) == null)
                    throw new ValidationException("Can not find location relation " + locationRelation + " for location " + location);
            }
        }

        TimeSeriesSetComplexTypeChoice3 choice3 = type.getTimeSeriesSetComplexTypeChoice3();
        // Choice 3 is optional, so a missing choice gives null for both the view period and the
        // forecast period.
        TimeSeriesSetRelativePeriodComplexType relativeViewPeriodType = choice3 == null ? null : choice3.getRelativeViewPeriod();
        RelativePeriod relativeViewPeriod;
        if (relativeViewPeriodType == null) {
            relativeViewPeriod = RelativePeriod.NEVER;
        }
        else {
            relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(relativeViewPeriodType);
            // An end of Long.MAX_VALUE means no end was configured. A view period must have an
            // end.
            if (relativeViewPeriod.getRelativeEndTime() == Long.MAX_VALUE)
                throw new ValidationException("End time not specified for TimeSeriesSet:" + parameter);
            // A missing start counts as overrulable. For example, a view period with only an end
            // set gets bit 1, so createForOverrulableRelativeViewPeriod may later supply the
            // start.
            if (CastorUtils.parseBoolean(relativeViewPeriodType.getStartOverrulable(), false, "startOverrulable") || relativeViewPeriodType.getStart() == null)
                flags |= 1; // start overrulable
            if (CastorUtils.parseBoolean(relativeViewPeriodType.getEndOverrulable(), false, "endOverrulable") || relativeViewPeriodType.getEnd() == null)
                flags |= 2; // end overrulable
        }

        TimeSeriesSetRelativePeriodComplexType relativeForecastPeriodType = choice3 == null ? null : choice3.getRelativeForecastPeriod();
        RelativePeriod relativeForecastPeriod;
        if (relativeForecastPeriodType == null) {
            relativeForecastPeriod = RelativePeriod.NEVER;
        }
        else {
            // Only forecast time series types may carry a forecast period. This period shares bits
            // 1 and 2 with the view period, so either period can mark an end overrulable.
            if (!timeSeriesType.isForecast())
                throw new ValidationException("Do not specify a forecast period in time series set for " + timeSeriesType + " " + parameter);
            relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(relativeForecastPeriodType);
            if (CastorUtils.parseBoolean(relativeForecastPeriodType.getStartOverrulable(), false, "startOverrulable") || relativeForecastPeriodType.getStart() == null)
                flags |= 1; // start overrulable
            if (CastorUtils.parseBoolean(relativeForecastPeriodType.getEndOverrulable(), false, "endOverrulable") || relativeForecastPeriodType.getEnd() == null)
                flags |= 2; // end overrulable
        }
        // External forecast search settings. Without a cardinal time step the irregular step is
        // used. A configured cardinal time step is built in GMT, not in the set's time zone.
        RelativePeriod relativeExternalForecastSearchPeriod = getRelativeForecastSearchPeriod(type.getExternalForecastSearchChoice());
        String externalForecastTimeId = type.getExternalForecastSearchChoice() == null ? null : type.getExternalForecastSearchChoice().getExternalForecastTimeId();
        TimeStep externalForecastTimeCardinalTimeStep = type.getExternalForecastTimeCardinalTimeStep() == null ? IrregularTimeStep.INSTANCE :
                DataStoreCastorUtils.createTimeStepFromCastor(type.getExternalForecastTimeCardinalTimeStep(), timeSteps, TimeZoneUtils.GMT);

        // The mode string must match a TimeSeriesReadWriteMode name. Otherwise parsing fails with
        // the given message.
        TimeSeriesReadWriteMode readWriteMode = ExceptionUtils.onNullThrow(
                type.getReadWriteMode(),
                TimeSeriesReadWriteMode::get, ValidationException::new,
                (x) -> "Property $ used for readWriteMode is invalid " + x);
        long expiryTimeSpanMillis;
        CalendarTimeSpanComplexType expiryTimeType = type.getExpiryTime();
        if (expiryTimeType != null) {
            // The maximum millis of a calendar span is used, so a span given in months or years
            // gives its longest possible length.
            expiryTimeSpanMillis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeType);
            expiryTimeSpanMillis = Math.min(expiryTimeSpanMillis, 100L * TimeUnit.YEAR.getMaximumMillis()); // Limited to avoid overflow
            // Temporary series may keep an expiry of at most one day (86,400,000 ms). For example,
            // two days (172,800,000 ms) is logged and replaced by Long.MIN_VALUE, the same value
            // as an absent expiry.
            if (timeSeriesType.isTemporary() && expiryTimeSpanMillis > 86400000L) {
                log.error("Config.Error: Do not configure an expiry time for temporary time series " + parameter);
                expiryTimeSpanMillis = Long.MIN_VALUE;
            }
        }
        else {
            expiryTimeSpanMillis = Long.MIN_VALUE;
        }

        int synchLevel = getSynchLevel(type, timeSeriesType, parameter, allowLowSynchLevels, configFile);

        // A delay is allowed only for an irregular step or an equidistant step it divides evenly,
        // and never with daylight saving time. For example, with an hourly step (3,600,000 ms),
        // 7,200,000 passes but 1,800,000 is rejected.
        long delayMillis = type.getDelay() == null ? 0 : CastorUtils.createTimeShiftFromCastor(type.getDelay());
        if (delayMillis != 0 && timeStep.getTimeZone().useDaylightTime()) {
            throw new ValidationException(String.format("Delay in time series set not supported in combination " +
                    "with daylight savings time step %s", timeStep));
        }
        if (delayMillis != 0 && timeStep != IrregularTimeStep.INSTANCE && !timeStep.isEquidistantMillis()) {
            throw new ValidationException(String.format("Delay in time series set is not supported for time step %s", timeStep));
        }
        if (delayMillis != 0 && timeStep.isEquidistantMillis() && delayMillis % timeStep.getStepMillis() != 0) {
            throw new ValidationException(String.format("Delay of %s in time series set is not supported for time " +
                    "step %s", TimeSpan.formatTimeSpan(delayMillis, new ArrayList<>()), timeStep));
        }

        // Read transformation factors default to multiply by 1, divide by 1 and add 0. A zero
        // divider is rejected here, before any value is read.
        float multiplier = CastorUtils.parseFloat(type.getMultiplier(), 1f, "multiplier");
        float divider = CastorUtils.parseFloat(type.getDivider(), 1f, "divider");
        if (divider == 0) {
            throw new ValidationException("0 for divider in time series set not allowed");
        }
        float summer = CastorUtils.parseFloat(type.getIncrementer(), 0f, "incrementer");

        // Samples must be irregular and external historical. Builder.build enforces the same
        // rules, but failing here gives a ValidationException instead of an argument error.
        if (valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE)
            throw new ValidationException("Non equidistant time step required for all samples");
        if (valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
            throw new ValidationException("External historical type required for all samples");

        ReadTransformation readTransformation = ReadTransformation.create(
                delayMillis, multiplier, divider, summer,
                parseFlagSourceColumn(flagSourceColumns, type.getVisibilityControllingFlagSourceColumnId()),
                ExceptionUtils.onNullThrow(type.getQualifierAggregation(), QualifierAggregationType::get, ValidationException::new,
                        (x) -> "Unknown qualifier aggregation type " + x));
        // The long public constructor copies every parsed value into the builder and builds the
        // set. The ensemble selection is parsed last, inside this call.
        return new TimeSeriesSet(typeDescription, tsSetModuleDescriptor, valueType, parameter, domainParameters, qualifierSet, locationRelation, originalLocations, timeSeriesType, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod, flags, relativeForecastPeriod, relativeExternalForecastSearchPeriod,
                externalForecastTimeId, externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel, readTransformation,
                getEnsembleSelection(type, configFile), plotIndex, builder);
    }

    /**
     * A null id means no visibility-controlling column, which gives FlagSourceColumn.NONE. A given
     * id must exist in the region's flag source columns.
     */
    private static FlagSourceColumn parseFlagSourceColumn(FlagSourceColumns columns, String flagSourceColumnId) throws ValidationException {
        if (flagSourceColumnId == null) {
            return FlagSourceColumn.NONE;
        }
        else {
            FlagSourceColumn column = columns.get(flagSourceColumnId);
            if (column != null)
                return column;
            throw new ValidationException("Unknown flag source column " + flagSourceColumnId + " specified in time series set");
        }
    }

    /**
     * With no choice the result is RelativePeriod.TO_ZERO, and with neither an explicit period nor
     * an age sequence it is NEVER. Ages become a period before now. For example, a minimum of 1 h
     * and a maximum of 6 h give (-21,600,000, -3,600,000). A missing maximum gives a start of
     * -Long.MAX_VALUE.
     */
    private static RelativePeriod getRelativeForecastSearchPeriod(ExternalForecastSearchChoice choice) throws ValidationException {
        RelativePeriod relativeForecastSearchPeriod;
        if (choice == null) {
            relativeForecastSearchPeriod = RelativePeriod.TO_ZERO;
        }
        else if (choice.getRelativeForecastSearchPeriod() != null) {
            relativeForecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(choice.getRelativeForecastSearchPeriod());
        }
        else {
            ExternalForecastSearchChoiceSequence externalForecastSearchChoiceSequence = choice.getExternalForecastSearchChoiceSequence();
            if (externalForecastSearchChoiceSequence == null) {
                relativeForecastSearchPeriod = RelativePeriod.NEVER;
            }
            else {
                TimeSpanComplexType externalForecastMinAgeType = externalForecastSearchChoiceSequence.getExternalForecastMinAge();
                TimeSpanComplexType externalForecastMaxAgeType = externalForecastSearchChoiceSequence.getExternalForecastMaxAge();

                long externalForecastMinAgeMillis = externalForecastMinAgeType == null ? 0L :
                        CastorUtils.createTimeSpanFromCastor(externalForecastMinAgeType);
                long externalForecastMaxAgeMillis = externalForecastMaxAgeType == null ? Long.MAX_VALUE :
                        CastorUtils.createTimeSpanFromCastor(externalForecastMaxAgeType);
                if (externalForecastMaxAgeMillis < externalForecastMinAgeMillis)
                    throw new ValidationException("ExternalForecastMaxAge should be equal or larger than externalForecastMinAge");
                relativeForecastSearchPeriod = RelativePeriod.create(-externalForecastMaxAgeMillis, -externalForecastMinAgeMillis);
            }
        }
        return relativeForecastSearchPeriod;
    }

    private static int getSynchLevel(TimeSeriesSetComplexType type, TimeSeriesType timeSeriesType, Parameter parameter,
                                     boolean allowLowSynchLevels, ConfigFile configFile) throws ValidationException {
        // -1 marks an absent level. An absent level becomes 9 for temporary types and -1
        // otherwise. This differs from getDefaultSyncLevel, which returns 0 for non-temporary
        // types.
        int synchLevel = CastorUtils.parseNonNegativeInt(type.getSynchLevel(), -1, "synchLevel");
        if (synchLevel == -1) {
            return timeSeriesType.isTemporary() ? 9 : -1;
        }
        else {
            // Without allowLowSynchLevels, a configured 0 or 1 is quietly turned into -1, before
            // any of the logged corrections below.
            if (!allowLowSynchLevels) {
                if (synchLevel == 0) {
                    return -1;
                }
                else if (synchLevel == 1) {
                    return -1;
                }
            }
            if (synchLevel < 0) {
                log.error("Config.Error: Negative synch level " + synchLevel + " is not allowed for time series set " + parameter + "\n" + configFile);
                return -1;
            }
            // The temporary rule comes before the reserved range check, so a temporary set
            // configured with 95 logs once and gets 9.
            if (timeSeriesType.isTemporary() && synchLevel != 9) {
                log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set " + parameter + "\n" + configFile);
                return 9;
            }
            if (synchLevel >= 90 && synchLevel <= 100) {
                log.error("Config.Error: Synch levels [90-100] are reserved for internal use in time series set " + parameter + "\n" + configFile);
                return -1;
            }
            // Levels 0 and 1 are swapped by type: a simulated set configured with 1 gets 0, and an
            // external set configured with 0 gets 1. Each swap is logged with the config file.
            if (timeSeriesType.isSimulated() && synchLevel == 1) {
                log.error("Config.Error: Synch level 1 is not allowed for simulated " + parameter + "\n" + configFile);
                return 0;
            }
            if (timeSeriesType.isExternal() && synchLevel == 0) {
                log.error("Config.Error: Synch level 0 is not allowed for external " + parameter + "\n" + configFile);
                return 1;
            }
            return synchLevel;
        }
    }

    /**
     * Returns the Parameter.NONE sentinel for no domain parameters. Every listed id must resolve,
     * and the first unknown one throws with its id.
     */
    private static Parameters getDomainParameters(TimeSeriesSetComplexType type, RegionParameters parameters, boolean throwExceptionOnReferencingUndefinedId) throws ValidationException {
        if (type.getDomainParameterIdCount() == 0)
            return Parameter.NONE;
        Parameter[] parametersBuffer = Parameter.clasz.newArrayFromMappedOnNullThrow(type.getDomainParameterId(),
                (x) -> parameters.get(x, throwExceptionOnReferencingUndefinedId), ValidationException::new, (x) -> "Parameter with id " + x + " does not exist");
        return ParameterUtils.asList(parametersBuffer);
    }

    private static EnsembleSelection getEnsembleSelection(TimeSeriesSetComplexType type, ConfigFile configFile) throws ValidationException {
        // The ensemble id is interned and written back into the Castor object. Later "main" checks
        // and reference comparisons then see the canonical string.
        String ensembleId = TextUtils.intern(type.getEnsembleId());
        type.setEnsembleId(ensembleId);
        TimeSeriesSetComplexTypeChoice4 choice = type.getTimeSeriesSetComplexTypeChoice4();
        // For "main", no member choice gives ONLY_MAIN. A config file with member ids or an index
        // other than "0" logs a warning and also gives ONLY_MAIN. A choice with index "0" and no
        // member ids, or any choice when configFile is ConfigFile.NONE, gives
        // EnsembleSelection.NONE.
        if (TextUtils.equals(ensembleId, "main")) {
            if (choice == null)
                return EnsembleSelection.ONLY_MAIN;
            if (configFile != ConfigFile.NONE && (choice.getEnsembleMemberIdCount() != 0 || !TextUtils.equals(choice.getEnsembleMemberIndex(), "0"))) {
                log.warn("Config.Warn: Do not specify members or regular expression for ensemble main in time series set" + "\n" + configFile);
                return EnsembleSelection.ONLY_MAIN;
            }
            return EnsembleSelection.NONE;
        }
        if (ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId))
            throw new ValidationException("@$# characters are not allowed in ensemble id " + ensembleId);

        // After "main" is handled, the result is picked in this order: nothing at all, the id
        // alone, fixed member ids, a single member index, then an index range.
        if (choice == null && ensembleId == null)
            return EnsembleSelection.NONE;
        if (choice == null)
            return new EnsembleSelection(ensembleId);
        if (choice.getEnsembleMemberIdCount() > 0)
            return new EnsembleSelection(ensembleId, getEnsembleMemberIds(choice));
        int singleMemberIndex = CastorUtils.parseNonNegativeInt(choice.getEnsembleMemberIndex(), -1, "ensembleMemberIndex");
        if (singleMemberIndex != -1)
            return new EnsembleSelection(ensembleId, IntRange.create(singleMemberIndex));
        EnsembleMemberIndexRangeComplexType memberIndexRange = choice.getEnsembleMemberIndexRange();
        // Missing range ends become open bounds. For example, start "3" with no end gives IntRange
        // 3..Integer.MAX_VALUE, and start 5 with end 2 is rejected.
        final int start = CastorUtils.parseNonNegativeInt(memberIndexRange.getStart(), Integer.MIN_VALUE, "start");
        final int end = CastorUtils.parseNonNegativeInt(memberIndexRange.getEnd(), Integer.MAX_VALUE, "end");
        if (end < start)
            throw new ValidationException("ensembleMemberEndIndex < ensembleMemberStartIndex " + end + " < " + start + " TimeSeriesSet " + type.getParameterId());
        return new EnsembleSelection(ensembleId, IntRange.create(start, end));
    }

    private static String[] getEnsembleMemberIds(TimeSeriesSetComplexTypeChoice4 choice) throws ValidationException {
        // Checks a copy of the ids and returns it, so the selection does not hold the Castor
        // object's own array.
        String[] ids = Clasz.strings.copyOfArray(choice.getEnsembleMemberId());
        ObjectArrayUtils.forEachWhereThrow(ids, IdsCompressUtils::containsSpecialChar, ValidationException::new,
                                            (x) -> "@$# characters are not allowed in ensemble member id " + x);
        return ids;
    }

    /**
     * Returns null when the location choice is absent, instead of failing on it.
     */
    public static String getChainageLocationSetId(TimeSeriesSetComplexType timeSeriesSetType) {
        if (timeSeriesSetType.getTimeSeriesSetComplexTypeChoice2() == null)
            return null;
        return timeSeriesSetType.getTimeSeriesSetComplexTypeChoice2().getChainageLocationSetId();
    }

    /**
     * Maps a set back to a Castor element and writes only values that differ from their defaults.
     * The module instances and the locations are written as a set id when the set holds a
     * ModuleInstanceSet or a LocationSet, and as separate ids otherwise.
     */
    public static TimeSeriesSetComplexType getCastorObject(TimeSeriesSet timeSeriesSet) {
        TimeSeriesSetComplexType type = new TimeSeriesSetComplexType();

        ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.anyLocation.moduleInstanceDescriptors;
        TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
        if (timeSeriesSet.getModuleInstanceSet() != null) {
            choice1.setModuleInstanceSetId(timeSeriesSet.getModuleInstanceSet().getId());
        }
        else {
            for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++) {
                choice1.addModuleInstanceId(moduleInstanceDescriptors.get(i).getId());
            }
        }
        type.setTimeSeriesSetComplexTypeChoice(choice1);

        type.setParameterId(timeSeriesSet.anyLocation.parameter.getId());
        QualifierSet qualifierSet = timeSeriesSet.anyLocation.qualifierSet;
        if (qualifierSet != QualifierSet.NONE)
            type.setQualifierId(Clasz.strings.newArrayFromMapped(qualifierSet, Qualifier::getId));
        type.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.anyLocation.timeStep));

        // READ_COMPLETE_FORECAST sets get no choice 3 at all. Every other mode writes its view
        // period through DataStoreCastorUtils.
        if (timeSeriesSet.anyLocation.readWriteMode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) { // No period
            TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
            choice3.setRelativeViewPeriod(DataStoreCastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
            type.setTimeSeriesSetComplexTypeChoice3(choice3);
        }
        type.setTimeSeriesType(timeSeriesSet.anyLocation.timeSeriesType.getName());
        type.setValueType(timeSeriesSet.anyLocation.valueType.getName());
        TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
        if (timeSeriesSet.getLocationSet() != null) {
            choice2.setLocationSetId(timeSeriesSet.getLocationSet().getId());
        }
        else {
            for (int i = 0, n = timeSeriesSet.originalLocations.size(); i < n; i++) {
                choice2.addLocationId(timeSeriesSet.originalLocations.get(i).getId());
            }
        }
        if (timeSeriesSet.anyLocation.locationRelation != LocationRelation.NONE)
            type.setLocationRelationId(timeSeriesSet.anyLocation.locationRelation.getId());
        type.setTimeSeriesSetComplexTypeChoice2(choice2);
        type.setReadWriteMode(timeSeriesSet.anyLocation.readWriteMode.getName());

        copyEnsembleSelectionToCastor(timeSeriesSet.anyLocation.ensembleSelection, type);
        // -1 means no synch level configured, so it is omitted. Expiry values of zero or less,
        // including the Long.MIN_VALUE sentinel, are omitted as well.
        if (timeSeriesSet.anyLocation.synchLevel != -1)
            type.setSynchLevel(Integer.toString(timeSeriesSet.anyLocation.synchLevel));
        if (timeSeriesSet.anyLocation.expiryTimeSpanMillis > 0)
            type.setExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.anyLocation.expiryTimeSpanMillis));
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER)
            type.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(timeSeriesSet.getAggregationPeriod()));
        if (timeSeriesSet.getCycle() != TimeSpan.NONE)
            type.setCycle(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.getCycle()));

        ReadTransformation rt = timeSeriesSet.anyLocation.optionalFields.readTransformation;
        // Only factors that differ from their defaults are written. For example, a transformation
        // with only a multiplier of 2 produces just multiplier="2.0".
        if (rt != ReadTransformation.NONE) {
            long delay = rt.getDelayMillis();
            float divider = rt.getDivider();
            float multiplier = rt.getMultiplier();
            float incrementer = rt.getIncrementer();
            if (delay != 0) {
                type.setDelay(CastorUtils.getTimeShiftCastorObject(delay));
            }
            if (divider != 1) {
                type.setDivider(Float.toString(divider));
            }
            if (multiplier != 1) {
                type.setMultiplier(Float.toString(multiplier));
            }
            if (incrementer != 0) {
                type.setIncrementer(Float.toString(incrementer));
            }
        }
        return type;
    }

    /**
     * A NONE selection writes nothing. A range of one member becomes a single index. A wider range
     * writes only the ends it has. Fixed member ids are added one by one. Any other kind of
     * selection throws UnsupportedOperationException.
     */
    private static void copyEnsembleSelectionToCastor(EnsembleSelection ensembleSelection, TimeSeriesSetComplexType timeSeriesSetComplexType) {
        assert ensembleSelection != null;
        if (ensembleSelection == EnsembleSelection.NONE)
            return;
        if (ensembleSelection.getEnsembleId() != null)
            timeSeriesSetComplexType.setEnsembleId(ensembleSelection.getEnsembleId());
        if (!ensembleSelection.hasMemberSelection())
            return;
        TimeSeriesSetComplexTypeChoice4 choice = new TimeSeriesSetComplexTypeChoice4();
        IntRange memberRange = ensembleSelection.getMemberRange();
        if (memberRange != null) {
            if (memberRange.size() == 1) {
                choice.setEnsembleMemberIndex(Integer.toString(memberRange.getMinInt()));
            }
            else {
                EnsembleMemberIndexRangeComplexType rangeComplexType = new EnsembleMemberIndexRangeComplexType();
                if (memberRange.hasMin())
                    rangeComplexType.setStart(Integer.toString(memberRange.getMinInt()));
                if (memberRange.hasMax())
                    rangeComplexType.setEnd(Integer.toString(memberRange.getMaxInt()));
                choice.setEnsembleMemberIndexRange(rangeComplexType);
            }
            timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(choice);
        }
        else if (ensembleSelection.getFixedMemberIdCount() > 0) {
            for (int i = 0, n = ensembleSelection.getFixedMemberIdCount(); i < n; i++)
                choice.addEnsembleMemberId(ensembleSelection.getFixedMemberId(i));
        }
        else {
            throw new UnsupportedOperationException("Ensemble selection type not implemented yet");
        }
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(choice);
    }

    /**
     * Convenience constructor for callers without the Castor extras. It uses no domain parameters,
     * no relation, flags 0, the default forecast and search periods, no expiry, the type's default
     * synch level, no read transformation and plot index -1.
     */
    public TimeSeriesSet(String timeSeriesSetDescription, ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesValueType valueType,
                         Parameter parameter, QualifierSet qualifierSet, Locations originalLocations, TimeSeriesType timeSeriesType, TimeStep timeStep,
                         RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod,
                         TimeSeriesReadWriteMode readWriteMode, EnsembleSelection ensembleSelection, Builder builder) {
        this(timeSeriesSetDescription, moduleInstanceDescriptor, valueType, parameter, Parameter.NONE, qualifierSet, LocationRelation.NONE,
                originalLocations, timeSeriesType, timeStep, aggregationPeriod, cycle, relativeViewPeriod, 0, RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, readWriteMode, Long.MIN_VALUE, getDefaultSyncLevel(timeSeriesType),
                ReadTransformation.NONE, ensembleSelection, -1, builder);
    }

    /**
     * Same as the convenience constructor above, with EnsembleSelection.NONE.
     */
    public TimeSeriesSet(String timeSeriesSetDescription, ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesValueType valueType,
                         Parameter parameter, QualifierSet qualifierSet, Locations originalLocations, TimeSeriesType timeSeriesType, TimeStep timeStep,
                         RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod, TimeSeriesReadWriteMode readWriteMode, Builder builder) {
        this(timeSeriesSetDescription, moduleInstanceDescriptor, valueType, parameter, Parameter.NONE, qualifierSet, LocationRelation.NONE,
                originalLocations, timeSeriesType, timeStep, aggregationPeriod, cycle, relativeViewPeriod, 0, RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, readWriteMode, Long.MIN_VALUE, getDefaultSyncLevel(timeSeriesType),
                ReadTransformation.NONE, EnsembleSelection.NONE, -1, builder);
    }

    /**
     * Temporary types must use synch level 9, and Builder.build rejects other values for them
     * apart from -1. All other types default to 0 here.
     */
    public static int getDefaultSyncLevel(final TimeSeriesType timeSeriesType) {
        return timeSeriesType.isTemporary() ? 9 : 0;
    }

    /**
     * Fills the given builder, builds a set and copies that set's fields, so the builder is left
     * holding these values afterwards. The base is cleared before build, so this constructed
     * object always becomes its own base, and coverage post-processing is always NONE.
     */
    public TimeSeriesSet(final String timeSeriesSetDescription, ModuleInstanceDescriptors moduleInstanceDescriptors,
            TimeSeriesValueType valueType, Parameter parameter, Parameters domainParameters, QualifierSet qualifierSet,
            LocationRelation locationRelation, Locations originalLocations, TimeSeriesType timeSeriesType, TimeStep timeStep,
            RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod, int flags, RelativePeriod relativeForecastPeriod,
            RelativePeriod relativeExternalForecastSearchPeriod, String externalForecastTimeId, TimeStep externalForecastTimeCardinalTimeStep,
            TimeSeriesReadWriteMode readWriteMode, long expiryTimeSpanMillis, int synchLevel, ReadTransformation readTransformation,
            EnsembleSelection ensembleSelection, int plotIndex, Builder builder) {
        TimeSeriesSet timeSeriesSet = builder
                .setDescription(timeSeriesSetDescription)
                .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                .setValueType(valueType)
                .setParameter(parameter)
                .setDomainParameters(domainParameters)
                .setQualifierSet(qualifierSet)
                .setLocationRelation(locationRelation)
                .setOriginalLocations(originalLocations)
                .setTimeSeriesType(timeSeriesType)
                .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                .setFlags(flags)
                .setRelativeForecastPeriod(relativeForecastPeriod)
                .setTimeStep(timeStep)
                .setAggregationPeriod(aggregationPeriod)
                .setCycle(cycle)
                .setRelativeViewPeriod(relativeViewPeriod)
                .setRelativeExternalForecastSearchPeriod(relativeExternalForecastSearchPeriod)
                .setExternalForecastTimeId(externalForecastTimeId)
                .setExternalForecastTimeCardinalTimeStep(externalForecastTimeCardinalTimeStep)
                .setReadWriteMode(readWriteMode)
                .setExpiryTimeSpanMillis(expiryTimeSpanMillis)
                .setSynchLevel(synchLevel)
                .setReadTransformation(readTransformation)
                .setEnsembleSelection(ensembleSelection)
                .setPlotIndex(plotIndex)
                .setBaseTimeSeriesSet(null)
                .build();

        this.anyLocation = timeSeriesSet.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = timeSeriesSet.originalLocations;
        this.selectedLocations = timeSeriesSet.selectedLocations;
        this.baseTimeSeriesSet = ObjectUtils.defaultIfNull(builder.baseTimeSeriesSet, this);
        this.coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    public String getDescription() {
        return anyLocation.optionalFields.description;
    }

    /**
     * Returns the first descriptor of the list. The list is empty for rating curves, lookup tables
     * and historical events, as Builder.build requires.
     */
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return anyLocation.getModuleInstanceDescriptor();
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return anyLocation.moduleInstanceDescriptors;
    }

    /**
     * Non-null only when the descriptors are a ModuleInstanceSet, as when a moduleInstanceSetId
     * was configured. getCastorObject uses this to choose which form to write.
     */
    public ModuleInstanceSet getModuleInstanceSet() {
        if (anyLocation.moduleInstanceDescriptors instanceof ModuleInstanceSet) {
            return (ModuleInstanceSet) anyLocation.moduleInstanceDescriptors;
        }
        return null;
    }

    public TimeSeriesValueType getOriginalValueType() {
        return anyLocation.getOriginalValueType();
    }

    public TimeSeriesValueType getValueType() {
        return anyLocation.getValueType();
    }

    /**
     * Counts the locations that getLocations resolves for the period, after visibility and any
     * location relation are applied.
     */
    public int getMinimalTimeSeriesCount(Period period) {
        return getLocations(period).size();
    }

    /**
     * True when one result series is assembled from several locations, either through
     * post-processing resolved by child locations or through flag bit 4 or 8.
     */
    public boolean isOnTheFlyBuildFromMultipleLocations() {
        return coveragePostProcessing.getType().isResolvedByChildLocations() || isOnTheFlyLongitudinalProfile() || isOnThyFlyVerticalProfile();
    }

    /**
     * Sets assembled from several locations use the type after post-processing. All other sets use
     * the stored blob type directly.
     */
    public TimeSeriesArray.Type getArrayBuilderArrayType() {
        return isOnTheFlyBuildFromMultipleLocations() ? getArrayType() : getBlobArrayType();
    }

    public TimeSeriesArray.Type getBlobArrayType() {
        return anyLocation.getBlobArrayType();
    }

    /**
     * With no post-processing, a bit 8 or bit 4 flag gives COVERAGE and otherwise the AnyLocation
     * type applies. Post-processing types override the value type. For example, GRID_CELLS_AVERAGE
     * yields SCALAR even for a grid set.
     */
    public TimeSeriesArray.Type getArrayType() {
        switch (coveragePostProcessing.getType()) {
            case NONE:
                if (isOnThyFlyVerticalProfile())
                    return TimeSeriesArray.Type.COVERAGE;
                if (isOnTheFlyLongitudinalProfile())
                    return TimeSeriesArray.Type.COVERAGE;
                return anyLocation.getArrayType();
            case GRID_CELLS_AVERAGE:
            case GRID_CELLS_MIN:
            case GRID_CELLS_MAX:
            case GRID_SIGMA_REFERENCE:
            case AREA_MASS_BALANCE:
            case GRID_CELLS_AREA_TIMES_AVERAGE:
            case GRID_CELLS_SUMMATION:
                return TimeSeriesArray.Type.SCALAR;
            case LONGITUDINAL_PROFILE:
            case LONGITUDINAL_SIGMA_REFERENCE:
            case GRID_SIGMA_POINT:
            case VERTICAL_PROFILE:
                return TimeSeriesArray.Type.COVERAGE;
            case LONGITUDINAL_2D_PROFILE:
                return TimeSeriesArray.Type.SCALAR_MAP;
            default:
                throw new RuntimeException();
        }
    }

    public Parameter getParameter() {
        return anyLocation.getParameter();
    }

    public boolean parameterEquals(Parameter parameter) {
        return anyLocation.parameterEquals(parameter);
    }

    public Parameters getDomainParameters() {
        return anyLocation.getDomainParameters();
    }

    public QualifierSet getQualifierSet() {
        return anyLocation.getQualifierSet();
    }

    public LocationRelation getLocationRelation() {
        return anyLocation.getLocationRelation();
    }

    /**
     * Treats a single instant as a period and resolves through getLocations(Period).
     */
    public Locations getLocations(long time) {
        return getLocations(Period.create(time));
    }

    /**
     * Location lists that do not depend on time are valid for all time. Otherwise the cached times
     * for this set are normalised around the instant, given as both start and end.
     */
    public Period getValidPeriod(long timeMillis) {
        if (!getOriginalLocations().isTimeDependent())
            return Period.ANY_TIME;
        final long[] times = CACHED_RELATION_AND_VISIBILITY_TIMES.computeIfAbsent(identityKey, TimeSeriesSet::computeRelationAndVisibilityTimes, this, MemorySizeUtils::sizeOf);
        return LocationUtils.normalizePeriod(times, timeMillis, timeMillis);
    }

    /**
     * Includes the location set's constraint only when it depends on time, so the times cover
     * relation changes, visibility changes and constraint changes together.
     */
    private long[] computeRelationAndVisibilityTimes() {
        final Constraint constraint;
        LocationSet locationSet = getLocationSet();
        if (locationSet != null && locationSet.hasTimeDependentConstraint())
            constraint = locationSet.getConstraint();
        else
            constraint = null;
        return LocationUtils.getRelationAndVisibilityTimes(originalLocations, anyLocation.locationRelation, constraint);
    }

    /**
     * Without a relation, returns the visible configured locations. With a relation, each
     * configured location is replaced by its related locations for the period.
     */
    public Locations getLocations(Period period) {
        if (anyLocation.locationRelation == LocationRelation.NONE)
            return originalLocations.getVisible(period);
        return LocationUtils.toRelatedLocations(originalLocations, anyLocation.locationRelation, period);
    }

    public boolean containsVisibleLocation(Period period) {
        return LocationUtils.containsVisible(originalLocations, anyLocation.getLocationRelation(), period);
    }

    /**
     * Raw configured list with no visibility filtering. Callers that need the locations valid at a
     * time should use getLocations or getOriginalLocations(Period).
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

    public Locations getOriginalLocations(long time) {
        return originalLocations.getVisible(Period.create(time));
    }

    /**
     * ANY_TIME returns the list itself, so that no filtered copy is allocated.
     */
    public Locations getOriginalLocations(Period period) {
        if (period == Period.ANY_TIME) // Avoid allocations
            return originalLocations;
        return originalLocations.getVisible(period);
    }

    public TimeSeriesType getTimeSeriesType() {
        return anyLocation.getTimeSeriesType();
    }

    public TimeStep getTimeStep() {
        return anyLocation.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod() {
        return anyLocation.getAggregationPeriod();
    }

    public long getAggregationMillis() {
        return anyLocation.getAggregationMillis();
    }

    public TimeSpan getCycle() {
        return anyLocation.getCycle();
    }

    public RelativePeriod getRelativeViewPeriod() {
        return anyLocation.getRelativeViewPeriod();
    }

    public RelativePeriod getRelativeForecastPeriod() {
        return anyLocation.getRelativeForecastPeriod();
    }

    public RelativePeriod getValidationViewPeriod() {
        return anyLocation.optionalFields.validationViewPeriod;
    }

    public TimeSeriesReadWriteMode getReadWriteMode() {
        return anyLocation.getReadWriteMode();
    }

    public ReadTransformation getReadTransformation() {
        return anyLocation.getReadTransformation();
    }

    public EnsembleSelection getEnsembleSelection() {
        return anyLocation.getEnsembleSelection();
    }

    public boolean isWritable() {
        return anyLocation.isWritable();
    }

    /**
     * A single configured location that matches needs no change. Without a relation or bit 4 the
     * AnyLocation is shared. Otherwise the set is rebuilt with bit 4 and the relation cleared,
     * because a single location is not a chainage set and is taken as already resolved.
     */
    public TimeSeriesSet createForLocation(Location location) {
        Arguments.require.notNullAndNotSame(Location.NONE, location);
        if (originalLocations.size() == 1 && originalLocations.get(0) == location && anyLocation.locationRelation == LocationRelation.NONE && !isOnTheFlyLongitudinalProfile())
            return this;
        if (anyLocation.locationRelation == LocationRelation.NONE && !isOnTheFlyLongitudinalProfile()) {
            return new TimeSeriesSet(this, plotIndex, location, selectedLocations, coveragePostProcessing);
        }
        int flags = this.anyLocation.flags & ~4;
        return toBuilder().setFlags(flags).setOriginalLocations(location).setLocationRelation(LocationRelation.NONE).build();
    }

    /**
     * The sample rules are checked here before the rebuild, so a bad change fails with an argument
     * error naming this call. Builder.build then checks the remaining rules.
     */
    public TimeSeriesSet createForValueType(TimeSeriesValueType valueType) {
        if (anyLocation.getValueType() == valueType)
            return this;
        Arguments.require
            .notNull(valueType)
            .not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
            .not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.timeStep != IrregularTimeStep.INSTANCE);
        return toBuilder().setValueType(valueType).build();
    }

    /**
     * Sets bits 1 and 2 together. A set whose start and end are both already overrulable is
     * returned as it is.
     */
    public TimeSeriesSet createForOverrulable() {
        if (isStartOverrulable() && isEndOverrulable())
            return this;
        return toBuilder().addFlags(1 | 2).build();
    }

    /**
     * Only valid when a location selection filter is configured. The result shares this
     * AnyLocation and becomes its own base through the direct constructor.
     */
    public TimeSeriesSet createSelectionForLocationFilter(Locations selectedLocations) {
        if (anyLocation.optionalFields.locationSelectionFilter == SelectionFilter.NONE)
            throw new IllegalStateException("locationSelectionFilter == SelectionFilter.NONE");
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    /**
     * This and the next two methods compare against the current value and rebuild through
     * toBuilder. The rebuild keeps locations and selection and points its base at this set's base.
     */
    public TimeSeriesSet createForSynchLevel(int synchLevel) {
        if (anyLocation.synchLevel == synchLevel)
            return this;
        return toBuilder().setSynchLevel(synchLevel).build();
    }

    public TimeSeriesSet createForIndex(int index) {
        if (plotIndex == index)
            return this;
        return toBuilder().setPlotIndex(index).build();
    }

    public TimeSeriesSet createForRelation(LocationRelation relation) {
        if (anyLocation.locationRelation == relation)
            return this;
        return toBuilder().setLocationRelation(relation).build();
    }

    /**
     * Keeps the location relation, unlike createForLocations. Bit 4 is cleared by a rebuild only
     * when the new locations are not a chainage location set.
     */
    public TimeSeriesSet createForOriginalLocations(Locations locations) {
        if (originalLocations == locations)
            return this;

        boolean allowedByLocations = !isOnTheFlyLongitudinalProfile() || LocationUtils.isChainageLocationSet(locations);
        if (allowedByLocations)
            return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);

        int flags = anyLocation.flags & ~4;
        return toBuilder().setFlags(flags).setOriginalLocations(locations).build();
    }

    /**
     * Clears the relation, so the new locations are used as they stand. For example, a set with a
     * relation and non-chainage locations is rebuilt with no relation and its original flags.
     */
    public TimeSeriesSet createForLocations(Locations locations) {
        if (originalLocations == locations && anyLocation.locationRelation == LocationRelation.NONE) {
            return this;
        }
        boolean mustDisableFlags = isOnTheFlyLongitudinalProfile() && !LocationUtils.isChainageLocationSet(locations);
        if (anyLocation.locationRelation == LocationRelation.NONE && !mustDisableFlags) {
            return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
        }
        int flags = mustDisableFlags ? anyLocation.flags & ~4 : anyLocation.flags;
        return toBuilder().setFlags(flags).setOriginalLocations(locations).setLocationRelation(LocationRelation.NONE).build();
    }

    public TimeSeriesSet createForParameter(Parameter parameter) {
        if (anyLocation.parameter == parameter)
            return this;
        return toBuilder().setParameter(parameter).build();
    }

    /**
     * The single-descriptor check uses reference identity. The descriptor itself is passed as the
     * ModuleInstanceDescriptors list, just as ModuleInstanceDescriptor.NONE is used for an empty
     * list.
     */
    public TimeSeriesSet createForModuleInstance(final ModuleInstanceDescriptor moduleInstance) {
        if (anyLocation.moduleInstanceDescriptors.size() == 1 && anyLocation.moduleInstanceDescriptors.get(0) == moduleInstance)
            return this;
        return toBuilder().setModuleInstanceDescriptors(moduleInstance).build();
    }

    public TimeSeriesSet createForTimeSeriesType(TimeSeriesType timeSeriesType) {
        Arguments.require.notNull(timeSeriesType);
        if (anyLocation.timeSeriesType == timeSeriesType)
            return this;
        // Samples must stay EXTERNAL_HISTORICAL, which Builder.build also requires. The type
        // change is therefore refused up front.
        if (anyLocation.valueType == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        // HISTORICAL_EVENT requires an empty descriptor list and temporary types require synch
        // level 9. The builder is adjusted for both before the type changes so that build does not
        // reject it.
        return toBuilder()
            .setModuleInstanceDescriptors(timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ? ModuleInstanceDescriptor.NONE : anyLocation.moduleInstanceDescriptors)
            .setSynchLevel(timeSeriesType.isTemporary() ? 9 : anyLocation.synchLevel).setTimeSeriesType(timeSeriesType).build();
    }

    public TimeSeriesSet createForQualifierSet(QualifierSet qualifierSet) {
        if (anyLocation.qualifierSet.equals(qualifierSet))
            return this;
        return toBuilder().setQualifierSet(qualifierSet).build();
    }

    public TimeSeriesSet createForRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.equals(relativeViewPeriod))
            return this;
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    public TimeSeriesSet createForValidationViewPeriod(RelativePeriod validationViewPeriod) {
        if (anyLocation.optionalFields.validationViewPeriod.equals(validationViewPeriod))
            return this;
        return toBuilder().setValidationViewPeriod(validationViewPeriod).build();
    }

    /**
     * Replaces only the ends marked overrulable, and only with bounded values. For example, a
     * current period (-2 d, +1 d) with only the start overrulable and a new period (-5 d,
     * unbounded) gives (-5 d, +1 d). When neither end qualifies, this set is returned.
     */
    public TimeSeriesSet createForOverrulableRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.equals(relativeViewPeriod))
            return this;

        boolean updateStart = isStartOverrulable() && relativeViewPeriod.getRelativeStartTime() != Long.MIN_VALUE;
        boolean updateEnd = isEndOverrulable() && relativeViewPeriod.getRelativeEndTime() != Long.MAX_VALUE;
        if (!updateStart && !updateEnd)
            return this;

        long startTime = updateStart ? relativeViewPeriod.getRelativeStartTime() : anyLocation.relativeViewPeriod.getRelativeStartTime();
        long endTime = updateEnd ? relativeViewPeriod.getRelativeEndTime() : anyLocation.relativeViewPeriod.getRelativeEndTime();
        relativeViewPeriod = new RelativePeriod(startTime, endTime);
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    public TimeSeriesSet createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
        if (anyLocation.readWriteMode == readWriteMode)
            return this;
        return toBuilder().setReadWriteMode(readWriteMode).build();
    }

    public TimeSeriesSet createForAggregationPeriod(RelativePeriod aggregationPeriod) {
        if (anyLocation.optionalFields.aggregationPeriod.equals(aggregationPeriod))
            return this;
        return toBuilder().setAggregationPeriod(aggregationPeriod).build();
    }

    public TimeSeriesSet createForCycle(TimeSpan cycle) {
        if (anyLocation.optionalFields.cycle.equals(cycle))
            return this;
        return toBuilder().setCycle(cycle).build();
    }

    /**
     * Keeps only the locations also present in the given subset. Unlike the predicate and
     * constraint overloads, an empty intersection still yields a set, not null.
     */
    public TimeSeriesSet createSubSet(Locations subsetLocations) {
        Arguments.require.notNull(subsetLocations);
        Locations retainAll = originalLocations.retainAll(subsetLocations);
        if (originalLocations == retainAll) // All locations of original set are present in the subset, no change
            return this;

        boolean allowedByLocations = !isOnTheFlyLongitudinalProfile() || LocationUtils.isChainageLocationSet(retainAll);
        if (allowedByLocations)
            return new TimeSeriesSet(this, plotIndex, retainAll, selectedLocations, coveragePostProcessing);

        int flags = anyLocation.flags & ~4;
        return toBuilder().setFlags(flags).setOriginalLocations(retainAll).build();
    }

    /**
     * The result follows the order of the argument, not this set's order, and keeps only
     * descriptors this set already holds. It is null when none remain. Otherwise the set is
     * rebuilt.
     */
    public TimeSeriesSet createSubSet(ModuleInstanceDescriptors subsetModuleInstances) {
        List<ModuleInstanceDescriptor> retainAll = new ArrayList<>();
        for (int i = 0, n = subsetModuleInstances.size(); i < n; i++) {
            if (anyLocation.moduleInstanceDescriptors.contains(subsetModuleInstances.get(i)))
                retainAll.add(subsetModuleInstances.get(i));
        }
        if (retainAll.isEmpty()) // No module instance remains
            return null;
        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(retainAll)).build();
    }

    /**
     * A null include list matches every id and a null exclude list matches none. This set's order
     * is kept. Any filtering rebuilds the set, even when every descriptor passes.
     */
    public TimeSeriesSet createSubSet(WildcardPattern[] moduleInstanceIncludes, WildcardPattern[] moduleInstanceExcludes) {
        if (moduleInstanceIncludes == null && moduleInstanceExcludes == null) {
            return this;
        }
        else {
            List<ModuleInstanceDescriptor> filteredModuleInstances = new ArrayList<>();
            for (int i = 0, n = anyLocation.moduleInstanceDescriptors.size(); i < n; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = anyLocation.moduleInstanceDescriptors.get(i);
                if ((moduleInstanceIncludes == null || WildcardPattern.matchesAny(moduleInstanceIncludes, moduleInstanceDescriptor.getId())) &&
                        (moduleInstanceExcludes == null || !WildcardPattern.matchesAny(moduleInstanceExcludes, moduleInstanceDescriptor.getId()))) {
                    filteredModuleInstances.add(moduleInstanceDescriptor);
                }
            }
            if (filteredModuleInstances.isEmpty()) // Module instance list is now empty
                return null;
            return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(filteredModuleInstances)).build();
        }
    }

    /**
     * The buffer starts with 10 slots and grows only as locations pass the filter. The result
     * shares AnyLocation, or is null when no location passes.
     */
    public TimeSeriesSet createSubSet(Predicate<Location> filter) {
        Location[] locationsBuffer = new Location[10];
        int size = 0;
        for (int i = 0, n = originalLocations.size(); i < n; i++) {
            Location location = originalLocations.get(i);
            if (filter.test(location)) {
                locationsBuffer = Location.clasz.ensureCapacity(locationsBuffer, size + 1);
                locationsBuffer[size++] = location;
            }
        }
        if (size == 0) // No location remains
            return null;
        Locations retainAll = LocationUtils.asList(locationsBuffer, 0, size);
        if (originalLocations == retainAll) // All locations of original set are present in the subset, no change
            return this;
        return new TimeSeriesSet(this, plotIndex, retainAll, selectedLocations, coveragePostProcessing);
    }

    /**
     * ALWAYS_VALID_CONSTRAINT returns at once without walking the locations. An empty result gives
     * null, and the result otherwise shares AnyLocation.
     */
    public TimeSeriesSet createSubSet(Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) // Fast exit
            return this;
        Locations locations = originalLocations.getSubSet(constraint);
        if (locations.isEmpty()) // No location remains
            return null;
        if (originalLocations == locations) // All locations of original set are present in the subset, no change
            return this;
        return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
    }

    /**
     * Unlike createForLocations, it keeps the relation and does not clear bit 4. The constructor's
     * assert therefore requires a chainage location set whenever bit 4 is set.
     */
    public TimeSeriesSet newLocations(Locations locations) {
        if (originalLocations == locations && anyLocation.locationRelation == LocationRelation.NONE)
            return this;
        return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
    }

    /**
     * Compares hash codes first to reject cheaply, then requires exactly this class, then hands
     * over to the typed equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (hashCode() != object.hashCode())
            return false;

        if (TimeSeriesSet.class != object.getClass())
            return false;

        return equals((TimeSeriesSet) object);
    }

    @Override
    public int hashCode() {
        // Leaves out plot index and post-processing. Sets that differ only in those share a hash
        // but are not equal.
        return 31 * anyLocation.hashCode() + originalLocations.hashCode();
    }

    /**
     * Equality covers plot index, AnyLocation, post-processing and configured locations. Selected
     * locations and the base set are ignored.
     */
    public boolean equals(TimeSeriesSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        if (hashCode() != other.hashCode())
            return false;

        if (plotIndex != other.plotIndex)
            return false;
        if (!anyLocation.equals(other.anyLocation))
            return false;
        if (!coveragePostProcessing.equals(other.coveragePostProcessing))
            return false;
        if (!originalLocations.equals(other.originalLocations))
            return false;

        return true;
    }

    /**
     * Compares only series identity in AnyLocation: parameter, domain parameters, qualifiers
     * regardless of order, type, time step, value type and optional fields. Locations, module
     * instances, ensembles and modes are ignored.
     */
    public boolean timeSeriesEqualsIgnoreLocationAndEnsembleMember(TimeSeriesSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        return anyLocation.timeSeriesEqualsIgnoreEnsembleMember(other.anyLocation);
    }

    /**
     * Ensembles are compared only when this selection is not ONLY_MAIN, the pair is not this-NONE
     * against other-ONLY_MAIN, and the other is not NONE. For example, NONE against ONLY_MAIN
     * counts as equal, while NONE against a selection with an id is compared.
     */
    public boolean timeSeriesEquals(TimeSeriesSet other) {
        if (!anyLocation.timeSeriesEqualsIgnoreEnsembleMember(other.anyLocation))
            return false;
        if (!originalLocations.equals(other.originalLocations))
            return false;
        if (!anyLocation.moduleInstanceDescriptors.equals(other.getModuleInstanceDescriptors()))
            return false;
        if (anyLocation.ensembleSelection != EnsembleSelection.ONLY_MAIN && (anyLocation.ensembleSelection != EnsembleSelection.NONE || other.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN) && other.getEnsembleSelection() != EnsembleSelection.NONE)
            if (!anyLocation.ensembleSelection.equals(other.getEnsembleSelection()))
                return false;
        return true;
    }

    /**
     * Matches the stored key of a series: parameter, domain parameters, qualifiers regardless of
     * order, type, time step, value type, aggregation period and cycle.
     */
    public boolean keyEqualsIgnoreLocationAndEnsembleMember(final TimeSeriesSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        return anyLocation.keyEqualsIgnoreEnsembleMember(other.anyLocation);
    }

    public boolean periodEquals(final TimeSeriesSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        return anyLocation.periodEquals(other.anyLocation);
    }

    /**
     * Shows at most three locations. For example, five locations print "; loc=A,B,C,, ... 5;"
     * followed by the AnyLocation text, and a single location prints ";loc=A;".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(16);
        if (originalLocations.size() == 1) {
            sb.append(";loc=" + originalLocations.get(0));
        }
        else {
            sb.append("; loc=");

            int t = originalLocations.size();
            if (originalLocations.size() > 3) {
                t = 3;
            }

            for (int ii = 0; ii < t; ii++) {
                sb.append(originalLocations.get(ii) + ",");
            }

            if (originalLocations.size() > 3) {
                sb.append(", ... " + originalLocations.size());
            }
        }
        sb.append(';');
        sb.append(anyLocation);

        return sb.toString();
    }

    /**
     * This method and the other new-prefixed methods below forward to their createFor
     * counterparts, except newTimeStep, which has its own checks.
     */
    public TimeSeriesSet newViewPeriod(RelativePeriod period) {
        return createForRelativeViewPeriod(period);
    }

    /**
     * Samples must stay on the irregular step, so a change of time step is refused for them before
     * Builder.build would reject it.
     */
    public TimeSeriesSet newTimeStep(TimeStep timeStep) {
        Arguments.require.notNull(timeStep);
        if (anyLocation.getTimeStep().equals(timeStep))
            return this;
        if (anyLocation.getValueType() == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.getTimeStep() == IrregularTimeStep.INSTANCE;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        return toBuilder().setTimeStep(timeStep).build();
    }

    public TimeSeriesSet newReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
        return createForReadWriteMode(readWriteMode);
    }

    public TimeSeriesSet newAggregationPeriod(RelativePeriod aggregationPeriod) {
        return createForAggregationPeriod(aggregationPeriod);
    }

    public TimeSeriesSet newWithTransformation(ReadTransformation readTransformation) {
        return createForReadTransformation(readTransformation);
    }

    /**
     * Non-null only when the configured locations are a LocationSet. getCastorObject uses this to
     * write a set id, and computeRelationAndVisibilityTimes uses it for the constraint.
     */
    public LocationSet getLocationSet() {
        if (originalLocations instanceof LocationSet)
            return (LocationSet) originalLocations;
        else
            return null;
    }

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
     * The key comes from the unique identityKey, not from the contents. Two equal sets therefore
     * have different keys.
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

    public String getExternalForecastTimeId() {
        return anyLocation.optionalFields.externalForecastTimeId;
    }

    public TimeStep getExternalForecastTimeCardinalTimeStep() {
        return anyLocation.optionalFields.externalForecastTimeCardinalTimeStep;
    }

    public TimeSeriesSet createForEnsembleSelection(EnsembleSelection ensembleSelection) {
        // Selections that run members in a loop are rejected, because a set holds one fixed
        // selection.
        Arguments.require.notNull(ensembleSelection).not(ensembleSelection.isRunInLoop());
        if (ensembleSelection.equals(anyLocation.ensembleSelection))
            return this;
        return toBuilder().setEnsembleSelection(ensembleSelection).build();
    }

    /**
     * Long.MIN_VALUE means no expiry. Any other negative value is rejected, while 0 and positive
     * spans are accepted.
     */
    public TimeSeriesSet createForExpiryTime(long expiryTimeMillis) {
        Arguments.require
            .not(expiryTimeMillis != Long.MIN_VALUE && expiryTimeMillis < 0);
        if (anyLocation.expiryTimeSpanMillis == expiryTimeMillis)
            return this;
        return toBuilder().setExpiryTimeSpanMillis(expiryTimeMillis).build();
    }

    public TimeSeriesSet createForReadTransformation(ReadTransformation readTransformation) {
        if (anyLocation.optionalFields.readTransformation.equals(readTransformation))
            return this;
        return toBuilder().setReadTransformation(readTransformation).build();
    }

    public TimeSeriesSet createForCoveragePostProcessing(CoveragePostProcessing coveragePostProcessing) {
        if (this.coveragePostProcessing.equals(coveragePostProcessing))
            return this;
        return toBuilder().setCoveragePostProcessing(coveragePostProcessing).build();
    }

    /**
     * Returns this only when every requested bit is already set. For example, flags 1 plus request
     * 3 gives 1 & 3 = 1, which is not 3, so the set is rebuilt with flags 3.
     */
    public TimeSeriesSet addFlags(int additionalFlags) {
        if ((anyLocation.flags & additionalFlags) == additionalFlags)
            return this;
        return toBuilder().addFlags(additionalFlags).build();
    }

    /**
     * Shares the AnyLocation, and the new set becomes its own base. createForIndex changes the
     * same field through the builder and keeps the existing base.
     */
    public TimeSeriesSet createForPlotIndex(int plotIndex) {
        if (this.plotIndex == plotIndex)
            return this;
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    public boolean isScalarOrSample() {
        return anyLocation.isScalarOrSample();
    }

    /**
     * Applies only to simulated forecasting sets that have no complete-forecast mode, no forecast
     * period and linked historical descriptors. The parameter is swapped only when it has a
     * simulated historical counterpart.
     */
    public TimeSeriesSet getHistoricalSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING &&
                anyLocation.readWriteMode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST &&
                anyLocation.optionalFields.relativeForecastPeriod == RelativePeriod.NEVER &&
                anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
            assert !anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors().isEmpty();
            Builder builder = toBuilder();
            if (anyLocation.parameter.getSimulatedHistoricalParameter() != null)
                builder.setParameter(anyLocation.parameter.getSimulatedHistoricalParameter());
            return builder
                    .setTimeSeriesType(TimeSeriesType.SIMULATED_HISTORICAL)
                    .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors())
                    .build();
        }
        else
            return null;
    }

    /**
     * Reverse of getHistoricalSimulatedTimeSeriesSet for simulated historical sets with linked
     * forecast descriptors. The parameter is kept unchanged.
     */
    public TimeSeriesSet getForecastSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL &&
                anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
            assert !anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors().isEmpty();
            return toBuilder()
                    .setTimeSeriesType(TimeSeriesType.SIMULATED_FORECASTING)
                    .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors())
                    .build();
        }
        else
            return null;
    }

    public boolean isPeriodDefined() {
        return anyLocation.isPeriodDefined();
    }

    public TimeSeriesSet createEndOverrulable() {
        if (anyLocation.isEndOverrulable())
            return this;
        return toBuilder().addFlags(2).build();
    }

    /**
     * The filter carries a member id only for a single-member selection. Locations are resolved
     * for the period through getLocations.
     */
    public TimeSeriesFilter toFilter(Period period) {
        String ensembleMemberId = anyLocation.ensembleSelection.containsSingleMember() ?
                anyLocation.ensembleSelection.getSingleFixedMemberId() : null;
        return new TimeSeriesFilter(anyLocation.moduleInstanceDescriptors, anyLocation.valueType,
                anyLocation.parameter, null, anyLocation.qualifierSet, getLocations(period), anyLocation.timeSeriesType,
                anyLocation.timeStep, anyLocation.optionalFields.aggregationPeriod, anyLocation.optionalFields.cycle,
                anyLocation.ensembleSelection.getEnsembleId(), ensembleMemberId);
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

    /**
     * Bit 4 is set only for chainage location sets, as parsing and Builder.build enforce.
     */
    public boolean isOnTheFlyLongitudinalProfile() {
        return (anyLocation.flags & 4) != 0;
    }

    public boolean isOnThyFlyVerticalProfile() {
        return (anyLocation.flags & 8) != 0;
    }

    public AnyLocation forAnyLocation() {
        return anyLocation;
    }

    /**
     * The builder copies every field of this set and links the base, so one setter followed by
     * build changes exactly one setting.
     */
    public Builder toBuilder() {
        return new Builder(anyLocation.factory, this);
    }

    /**
     * Mutable collector for TimeSeriesSet and AnyLocation values, and not safe to share between
     * threads while in use. Most defaults match AnyLocation.NONE and OptionalFields.NONE. A fresh
     * builder starts with expiry 0, whereas parsing and AnyLocation.NONE use Long.MIN_VALUE for no
     * expiry.
     */
    public final static class Builder {
        private final TimeSeriesSetBuilderFactory factory;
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
        private long expiryTimeSpanMillis = 0;
        private int synchLevel = -1;
        private Locations originalLocations = Location.NONE;
        private Locations selectedLocations = Location.NONE;
        private int plotIndex = -1;
        private TimeSeriesSet baseTimeSeriesSet = null;
        private CoveragePostProcessing coveragePostProcessing = CoveragePostProcessing.NONE;
        private String description = "";
        private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
        private TimeSpan cycle = TimeSpan.NONE;
        private RelativePeriod relativeForecastPeriod = RelativePeriod.NEVER;
        private RelativePeriod relativeExternalForecastSearchPeriod = RelativePeriod.TO_ZERO;
        private String externalForecastTimeId = null;
        private RelativePeriod validationViewPeriod = RelativePeriod.NEVER;
        private TimeStep externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
        private ReadTransformation readTransformation = ReadTransformation.NONE;
        private TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
        private SelectionFilter locationSelectionFilter = SelectionFilter.NONE;

        Builder(TimeSeriesSetBuilderFactory factory) {
            this.factory = factory;
        }

        Builder(TimeSeriesSetBuilderFactory factory, TimeSeriesSet timeSeriesSet) {
            this.factory = factory;
            setAll(timeSeriesSet);
        }

        /**
         * Checks the cross-field rules before building. Rating curves need no module instances,
         * Parameter.NONE, an irregular step and external historical, while any other value type
         * needs a parameter. Bit 4 needs a chainage location set, a cycle needs a regular step,
         * and a delay must fit the step. Example: SCALAR with Parameter.NONE fails.
         */
        public TimeSeriesSet build() {
            Arguments.require
                .equals(moduleInstanceDescriptors.isEmpty(), valueType == TimeSeriesValueType.RATING_CURVE || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT || valueType == TimeSeriesValueType.LOOKUP_TABLE)
                .not((valueType == TimeSeriesValueType.RATING_CURVE) != (parameter == Parameter.NONE))
                .isTrue(valueType.isScalarOrSample() || domainParameters.isEmpty())
                .not(valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                .max(64, timeStep.getEncoded().length())
                .not(valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE)
                .not(timeSeriesType.isTemporary() && synchLevel != -1 && synchLevel != 9)
                .not(valueType == TimeSeriesValueType.RATING_CURVE && timeStep != IrregularTimeStep.INSTANCE)
                .not(valueType == TimeSeriesValueType.RATING_CURVE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                .isTrue((flags & 4) == 0 || LocationUtils.isChainageLocationSet(originalLocations))
                .isTrue(cycle == TimeSpan.NONE || timeStep.isRegular())
                .isTrue(readTransformation.getDelayMillis() == 0
                         || timeStep == IrregularTimeStep.INSTANCE
                         || (timeStep.isEquidistantMillis() && readTransformation.getDelayMillis() % timeStep.getStepMillis() == 0));

            return new TimeSeriesSet(this);
        }

        /**
         * Copies the AnyLocation fields and then the location fields. A null base on the source
         * means the source is its own base.
         */
        public Builder setAll(TimeSeriesSet timeSeriesSet) {
            setAll(timeSeriesSet.anyLocation);
            originalLocations = timeSeriesSet.originalLocations;
            selectedLocations = timeSeriesSet.selectedLocations;
            plotIndex = timeSeriesSet.plotIndex;
            baseTimeSeriesSet = ObjectUtils.defaultIfNull(timeSeriesSet.baseTimeSeriesSet, timeSeriesSet);
            coveragePostProcessing = timeSeriesSet.coveragePostProcessing;
            return this;
        }

        /**
         * Copies the location-independent fields, including those held in OptionalFields, from an
         * existing entry.
         */
        public Builder setAll(AnyLocation anyLocation) {
            moduleInstanceDescriptors = anyLocation.moduleInstanceDescriptors;
            valueType = anyLocation.valueType;
            parameter = anyLocation.parameter;
            domainParameters = anyLocation.domainParameters;
            qualifierSet = anyLocation.qualifierSet;
            timeSeriesType = anyLocation.timeSeriesType;
            timeStep = anyLocation.timeStep;
            ensembleSelection = anyLocation.ensembleSelection;
            locationRelation = anyLocation.locationRelation;
            relativeViewPeriod = anyLocation.relativeViewPeriod;
            flags = anyLocation.flags;
            expiryTimeSpanMillis = anyLocation.expiryTimeSpanMillis;
            synchLevel = anyLocation.synchLevel;
            readWriteMode = anyLocation.readWriteMode;
            description = anyLocation.optionalFields.description;
            aggregationPeriod = anyLocation.optionalFields.aggregationPeriod;
            cycle = anyLocation.optionalFields.cycle;
            relativeForecastPeriod = anyLocation.optionalFields.relativeForecastPeriod;
            relativeExternalForecastSearchPeriod = anyLocation.optionalFields.relativeExternalForecastSearchPeriod;
            externalForecastTimeId = anyLocation.optionalFields.externalForecastTimeId;
            externalForecastTimeCardinalTimeStep = anyLocation.optionalFields.externalForecastTimeCardinalTimeStep;
            readTransformation = anyLocation.optionalFields.readTransformation;
            locationSelectionFilter = anyLocation.optionalFields.locationSelectionFilter;
            return this;
        }

        public Builder setModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors) {
            Arguments.require.notNull(moduleInstanceDescriptors);
            this.moduleInstanceDescriptors = moduleInstanceDescriptors;
            return this;
        }

        public Builder setValueType(TimeSeriesValueType valueType) {
            Arguments.require.notNull(valueType);
            this.valueType = valueType;
            return this;
        }

        public Builder setParameter(Parameter parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder setDomainParameters(Parameters domainParameters) {
            Arguments.require.notNull(domainParameters);
            this.domainParameters = domainParameters;
            return this;
        }

        public Builder setQualifierSet(QualifierSet qualifierSet) {
            Arguments.require.notNull(qualifierSet);
            this.qualifierSet = qualifierSet;
            return this;
        }

        public Builder setTimeSeriesType(TimeSeriesType timeSeriesType) {
            Arguments.require.notNull(timeSeriesType);
            this.timeSeriesType = timeSeriesType;
            return this;
        }

        /**
         * The time step's length is checked when it is set, so an over-long step fails at the
         * setter and not only later in build.
         */
        public Builder setTimeStep(TimeStep timeStep) {
            Arguments.require.notNull(timeStep).max(64, timeStep.getEncoded().length());
            this.timeStep = timeStep;
            return this;
        }

        public Builder setEnsembleSelection(EnsembleSelection ensembleSelection) {
            Arguments.require.notNull(ensembleSelection);
            this.ensembleSelection = ensembleSelection;
            return this;
        }

        public Builder setLocationRelation(LocationRelation locationRelation) {
            Arguments.require.notNull(locationRelation);
            this.locationRelation = locationRelation;
            return this;
        }

        /**
         * ANY_TIME is refused as a view period, and NEVER is the sentinel for no period. The
         * overload taking start and end millis below does not check.
         */
        public Builder setRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
            Arguments.require.notNullAndNotSame(RelativePeriod.ANY_TIME, relativeViewPeriod);
            this.relativeViewPeriod = relativeViewPeriod;
            return this;
        }

        public Builder setRelativeViewPeriod(long startMillis, long endMillis) {
            this.relativeViewPeriod = RelativePeriod.create(startMillis, endMillis);
            return this;
        }

        /**
         * Replaces every bit at once, which is how callers clear bit 4. addFlags below only adds
         * bits.
         */
        public Builder setFlags(int flags) {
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

        public Builder setAggregationPeriod(RelativePeriod aggregationPeriod) {
            Arguments.require.notNull(aggregationPeriod);
            this.aggregationPeriod = aggregationPeriod;
            return this;
        }

        public Builder setCycle(TimeSpan cycle) {
            this.cycle = cycle;
            return this;
        }

        public Builder setRelativeForecastPeriod(RelativePeriod relativeForecastPeriod) {
            Arguments.require.notNullAndNotSame(RelativePeriod.ANY_TIME, relativeForecastPeriod);
            this.relativeForecastPeriod = relativeForecastPeriod;
            return this;
        }

        public Builder setValidationViewPeriod(RelativePeriod validationViewPeriod) {
            this.validationViewPeriod = validationViewPeriod;
            return this;
        }

        public Builder setRelativeExternalForecastSearchPeriod(RelativePeriod relativeExternalForecastSearchPeriod) {
            this.relativeExternalForecastSearchPeriod = relativeExternalForecastSearchPeriod;
            return this;
        }

        public Builder setExternalForecastTimeId(String externalForecastTimeId) {
            this.externalForecastTimeId = externalForecastTimeId;
            return this;
        }

        public Builder setExternalForecastTimeCardinalTimeStep(TimeStep externalForecastTimeCardinalTimeStep) {
            Arguments.require.notNull(externalForecastTimeCardinalTimeStep);
            this.externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
            return this;
        }

        public Builder setReadTransformation(ReadTransformation readTransformation) {
            Arguments.require.notNull(readTransformation);
            this.readTransformation = readTransformation;
            return this;
        }

        public Builder setReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
            Arguments.require.notNull(readWriteMode);
            this.readWriteMode = readWriteMode;
            return this;
        }

        public Builder setOriginalLocations(Locations originalLocations) {
            Arguments.require.notNull(originalLocations);
            this.originalLocations = originalLocations;
            return this;
        }

        public Builder setSelectedLocations(Locations selectedLocations) {
            Arguments.require.notNull(selectedLocations);
            this.selectedLocations = selectedLocations;
            return this;
        }

        public Builder setLocationSelectionFilter(SelectionFilter locationSelectionFilter) {
            Arguments.require.notNull(locationSelectionFilter);
            this.locationSelectionFilter = locationSelectionFilter;
            return this;
        }

        /**
         * Builds a filter from two functions, both required. SelectionFilter.test compares the
         * text they give for each location.
         */
        public Builder setLocationSelectionFilter(TextAttributeFunction timeSeriesSetFunction, TextAttributeFunction selectionFunction) {
            Arguments.require.notNull(timeSeriesSetFunction);
            Arguments.require.notNull(selectionFunction);
            this.locationSelectionFilter = new SelectionFilter(timeSeriesSetFunction, selectionFunction);
            return this;
        }

        public Builder setPlotIndex(int plotIndex) {
            this.plotIndex = plotIndex;
            return this;
        }

        public Builder setBaseTimeSeriesSet(TimeSeriesSet baseTimeSeriesSet) {
            this.baseTimeSeriesSet = baseTimeSeriesSet;
            return this;
        }

        public Builder setCoveragePostProcessing(CoveragePostProcessing coveragePostProcessing) {
            this.coveragePostProcessing = coveragePostProcessing;
            return this;
        }

        /**
         * Hash of the builder's state with no locations. NONE-valued domain parameters, qualifiers
         * and relation are skipped, and the relation counts by index. Flags, expiry and synch
         * level are left out but still compared by equals. A result of 0 becomes 1 before
         * Entry.hash.
         */
        int calculateHashCodeWithoutLocations() {
            final int prime = 31;
            int result = OptionalFields.get(this).hashCode();

            result = prime * result + moduleInstanceDescriptors.hashCode();
            result = prime * result + valueType.hashCode();
            result = prime * result + parameter.hashCode();
            if (domainParameters != Parameter.NONE)
                result = prime * result + domainParameters.hashCode();
            if (qualifierSet != QualifierSet.NONE)
                result = prime * result + qualifierSet.hashCode();
            if (locationRelation != LocationRelation.NONE)
                result = prime * result + locationRelation.getIndex();
            if (ensembleSelection != null)
                result = prime * result + ensembleSelection.hashCode();
            result = prime * result + timeSeriesType.hashCode();
            result = prime * result + timeStep.hashCode();
            result = prime * result + relativeViewPeriod.hashCode();
            result = prime * result + readWriteMode.hashCode();
            if (result == 0)
                result = 1;
            return Entry.hash(result);
        }
    }

    /**
     * Matches a time series set location against selected locations by comparing derived texts at
     * a time. NONE disables the filtering.
     */
    public final static class SelectionFilter {

        public static final SelectionFilter NONE = new SelectionFilter();

        private final TextAttributeFunction timeSeriesSetFunction;
        private final TextAttributeFunction selectionFunction;

        private SelectionFilter() {
            this.timeSeriesSetFunction = null;
            this.selectionFunction = null;
        }

        public SelectionFilter(TextAttributeFunction timeSeriesSetFunction, TextAttributeFunction selectionFunction) {
            this.timeSeriesSetFunction = timeSeriesSetFunction;
            this.selectionFunction = selectionFunction;
        }

        public TextAttributeFunction getTimeSeriesSetFunction() {
            return timeSeriesSetFunction;
        }

        public TextAttributeFunction getSelectionFunction() {
            return selectionFunction;
        }

        /**
         * NONE accepts everything. Otherwise a match occurs when the set location's text is
         * non-null and equals the text of any selection location at that time. An empty selection
         * gives false.
         */
        public boolean test(Location timeSeriesSetLocation, Locations selectionLocations, long time) {
            if (this == NONE) {
                return true;
            }
            assert timeSeriesSetFunction != null;
            assert selectionFunction != null;
            for (int i = 0, n = selectionLocations.size(); i < n; i++) {
                String timeSeriesSetText = timeSeriesSetFunction.getText(timeSeriesSetLocation, time);
                if (timeSeriesSetText != null && TextUtils.equals(timeSeriesSetText, selectionFunction.getText(selectionLocations.get(i), time))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * NONE equals only itself. Any two non-NONE filters are equal when both functions are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (o == NONE)
                return false;
            if (this == NONE)
                return false;

            SelectionFilter that = (SelectionFilter) o;
            assert this.timeSeriesSetFunction != null;
            assert this.selectionFunction != null;
            if (!timeSeriesSetFunction.equals(that.timeSeriesSetFunction))
                return false;
            return selectionFunction.equals(that.selectionFunction);
        }

        @Override
        public int hashCode() {
            int result = timeSeriesSetFunction.hashCode();
            result = 31 * result + selectionFunction.hashCode();
            return result;
        }

        @Override
        public String toString() {
            if (this == NONE)
                return "NONE";
            return timeSeriesSetFunction + " == " + selectionFunction;
        }
    }

    /**
     * Holder for settings that are usually at their defaults, so most AnyLocation entries can
     * share the single NONE instance.
     */
    public final static class OptionalFields {

        static final OptionalFields NONE = new OptionalFields();

        private final String description;
        private final RelativePeriod aggregationPeriod;
        private final TimeSpan cycle;
        private final RelativePeriod relativeForecastPeriod;
        private final RelativePeriod validationViewPeriod;
        private final RelativePeriod relativeExternalForecastSearchPeriod;
        private final String externalForecastTimeId;
        private final TimeStep externalForecastTimeCardinalTimeStep;
        private final ReadTransformation readTransformation;
        private final SelectionFilter locationSelectionFilter;

        private OptionalFields() {
            this.description = "";
            this.aggregationPeriod = RelativePeriod.NEVER;
            this.cycle = TimeSpan.NONE;
            this.relativeForecastPeriod = RelativePeriod.NEVER;
            this.validationViewPeriod = RelativePeriod.NEVER;
            this.relativeExternalForecastSearchPeriod = RelativePeriod.TO_ZERO;
            this.externalForecastTimeId = null;
            this.externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
            this.readTransformation = ReadTransformation.NONE;
            this.locationSelectionFilter = SelectionFilter.NONE;
        }

        /**
         * Uses identity against the default sentinels. A builder with only a description "x" gets
         * its own instance, and a value equal to a default but a different object also counts as
         * set.
         */
        static OptionalFields get(Builder builder) {
            boolean isNotNoFields = !builder.description.isEmpty()
                    || builder.aggregationPeriod != RelativePeriod.NEVER
                    || builder.cycle != TimeSpan.NONE
                    || builder.relativeForecastPeriod != RelativePeriod.NEVER
                    || builder.validationViewPeriod != RelativePeriod.NEVER
                    || builder.relativeExternalForecastSearchPeriod != RelativePeriod.TO_ZERO
                    || builder.externalForecastTimeId != null
                    || builder.externalForecastTimeCardinalTimeStep != IrregularTimeStep.INSTANCE
                    || builder.readTransformation != ReadTransformation.NONE
                    || builder.locationSelectionFilter != SelectionFilter.NONE;
            return isNotNoFields ? new OptionalFields(builder) : NONE;
        }

        private OptionalFields(Builder builder) {
            this.description = builder.description;
            this.aggregationPeriod = builder.aggregationPeriod;
            this.cycle = builder.cycle;
            this.relativeForecastPeriod = builder.relativeForecastPeriod;
            this.relativeExternalForecastSearchPeriod = builder.relativeExternalForecastSearchPeriod;
            this.externalForecastTimeId = builder.externalForecastTimeId;
            this.validationViewPeriod = builder.validationViewPeriod;
            this.externalForecastTimeCardinalTimeStep = builder.externalForecastTimeCardinalTimeStep;
            this.readTransformation = builder.readTransformation;
            this.locationSelectionFilter = builder.locationSelectionFilter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OptionalFields that = (OptionalFields) o;

            if (!relativeExternalForecastSearchPeriod.equals(that.relativeExternalForecastSearchPeriod)) return false;
            if (!TextUtils.equals(externalForecastTimeId, that.externalForecastTimeId)) return false;
            if (!aggregationPeriod.equals(that.aggregationPeriod)) return false;
            if (!cycle.equals(that.cycle)) return false;
            if (description != null ? !description.equals(that.description) : that.description != null) return false;
            if (!externalForecastTimeCardinalTimeStep.equals(that.externalForecastTimeCardinalTimeStep))
                return false;
            if (!relativeForecastPeriod.equals(that.relativeForecastPeriod)) return false;
            if (!validationViewPeriod.equals(that.validationViewPeriod)) return false;
            if (!locationSelectionFilter.equals(that.locationSelectionFilter)) return false;
            if (!readTransformation.equals(that.readTransformation)) return false;

            return true;
        }

        /**
         * Same field-by-field comparison as equals, but against a builder's pending values, so no
         * OptionalFields has to be built.
         */
        boolean appliesTo(Builder builder) {
            if (!relativeExternalForecastSearchPeriod.equals(builder.relativeExternalForecastSearchPeriod)) return false;
            if (!TextUtils.equals(externalForecastTimeId, builder.externalForecastTimeId)) return false;
            if (!aggregationPeriod.equals(builder.aggregationPeriod)) return false;
            if (!cycle.equals(builder.cycle)) return false;
            if (description != null ? !description.equals(builder.description) : builder.description != null)
                return false;
            if (!externalForecastTimeCardinalTimeStep.equals(builder.externalForecastTimeCardinalTimeStep))
                return false;
            if (!relativeForecastPeriod.equals(builder.relativeForecastPeriod)) return false;
            if (!validationViewPeriod.equals(builder.validationViewPeriod)) return false;
            if (!locationSelectionFilter.equals(builder.locationSelectionFilter)) return false;
            if (!readTransformation.equals(builder.readTransformation)) return false;

            return true;
        }

        /**
         * Leaves out description, read transformation and location selection filter. Objects that
         * differ only in those collide, and equals still tells them apart.
         */
        @Override
        public int hashCode() {
            int result = aggregationPeriod.hashCode();
            result = 31 * result + cycle.hashCode();
            result = 31 * result + relativeForecastPeriod.hashCode();
            result = 31 * result + validationViewPeriod.hashCode();
            result = 31 * result + relativeExternalForecastSearchPeriod.hashCode();
            if (externalForecastTimeId != null)
                result = 31 * result + externalForecastTimeId.hashCode();
            result = 31 * result + externalForecastTimeCardinalTimeStep.hashCode();
            return result;
        }

        @Override
        public String toString() {
            if (this == NONE)
                return "NONE";
            else
                return super.toString();
        }
    }

    /**
     * Location-independent part of a time series set. Its hash is fixed at construction from the
     * builder. The index comes from the factory, and the list of filters added through addFilter
     * is the only state that can change.
     */
    public final static class AnyLocation extends Entry implements MemorySizeProvider {

        public static final Clasz<AnyLocation> clasz = Clasz.get(AnyLocation.class);

        public static final AnyLocation NONE = new AnyLocation();

        private final TimeSeriesSetBuilderFactory factory;
        /**
         * Copy-on-write array. Readers use the current array without locking, and addFilter
         * replaces the array as a whole.
         */
        private volatile Filter[] filters = Filter.clasz.emptyArray();
        private final int index;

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
        // bit 1: start overrulable, bit 2: end overrulable, bit 4: longitudinal profile on the fly, bit 8: vertical profile on the fly
        private final int flags;
        private final long expiryTimeSpanMillis;
        private final int synchLevel;
        private final TimeSeriesReadWriteMode readWriteMode;
        private final OptionalFields optionalFields;

        /**
         * Double-checked, reference-based duplicate check. The check outside the lock avoids
         * locking in the common case, and the check inside avoids a duplicate from a concurrent
         * add. Readers always see either the old array or the complete new one.
         */
        public void addFilter(Filter filter) {
            if (ObjectArrayUtils.containsReference(filters, filter))
                return;
            synchronized (this) {
                final Filter[] currentFilters = filters;
                if (ObjectArrayUtils.containsReference(currentFilters, filter))
                    return;
                final Filter[] newFilters = Filter.clasz.resizeArray(currentFilters, currentFilters.length + 1);
                newFilters[newFilters.length - 1] = filter;
                filters = newFilters;
            }
        }

        public int getFilterCount() {
            return filters.length;
        }

        public Filter getFilter(final int index) {
            return filters[index];
        }

        /**
         * Visibility is decided by FilterUtils over every filter attached so far, with the
         * prepared time arrays, the location and the period.
         */
        public boolean isVisible(final long[] distinctTimes, final long[][] relatedLocationTimes, final long[] constraintTimes, final long[] visibilityPeriodTimes, final long time, final Location location, final Period period) {
            return FilterUtils.isVisible(filters, distinctTimes, relatedLocationTimes, constraintTimes, visibilityPeriodTimes, time, location, this, period);
        }

        public boolean isVisible(final long[] distinctTimes, final long[][] relatedLocationTimes, final long time, final Location location, final Period period) {
            return FilterUtils.isVisible(filters, distinctTimes, relatedLocationTimes, time, location, this, period);
        }

        private AnyLocation() {
            super(0);
            this.optionalFields = OptionalFields.NONE;
            this.factory = null;
            this.moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
            this.valueType = TimeSeriesValueType.SCALAR;
            this.parameter = Parameter.NONE;
            this.domainParameters = Parameter.NONE;
            this.qualifierSet = QualifierSet.NONE;
            this.locationRelation = LocationRelation.NONE;
            this.timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
            this.timeStep = IrregularTimeStep.INSTANCE;
            this.ensembleSelection = EnsembleSelection.NONE;
            this.relativeViewPeriod = RelativePeriod.NEVER;
            this.flags = 0;
            this.readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
            this.expiryTimeSpanMillis = Long.MIN_VALUE;
            this.synchLevel = -1;
            this.index = -1;
        }

        /**
         * Counts only this entry and its filters array. Shared objects that other entries also use
         * are not counted.
         */
        @Override
        public long getMemorySize() {
            if (this == NONE)
                return 0;
            long size = clasz.getShallowMemorySize();
            size += MemorySizeUtils.getShallowSizeOf(filters);
            // moduleInstanceDescriptors, parameter and ensembleSelection not counted
            return size;
        }

        /**
         * Repeats most Builder.build rules, so an entry made directly from a builder keeps the
         * same invariants. The chainage, cycle and delay rules are checked only in build.
         */
        public AnyLocation(Builder builder, int index) {
            super(builder.calculateHashCodeWithoutLocations());
            Arguments.require
                    .equals(builder.moduleInstanceDescriptors.isEmpty(), builder.valueType == TimeSeriesValueType.RATING_CURVE || builder.valueType == TimeSeriesValueType.LOOKUP_TABLE || builder.timeSeriesType == TimeSeriesType.HISTORICAL_EVENT)
                    .not((builder.valueType == TimeSeriesValueType.RATING_CURVE) != (builder.parameter == Parameter.NONE))
                    .notNull(builder.domainParameters)
                    .isTrue(builder.valueType.isScalarOrSample() || builder.domainParameters.isEmpty())
                    .not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                    .notNull(builder.timeStep)
                    .max(64, builder.timeStep.getEncoded().length())
                    .not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeStep != IrregularTimeStep.INSTANCE)
                    .not(builder.timeSeriesType.isTemporary() && builder.synchLevel != -1 && builder.synchLevel != 9)
                    .not(builder.valueType == TimeSeriesValueType.RATING_CURVE && builder.timeStep != IrregularTimeStep.INSTANCE)
                    .not(builder.valueType == TimeSeriesValueType.RATING_CURVE && builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL);
            this.factory = builder.factory;
            this.moduleInstanceDescriptors = builder.moduleInstanceDescriptors;
            this.valueType = builder.valueType;
            this.parameter = builder.parameter;
            this.domainParameters = builder.domainParameters;
            this.qualifierSet = builder.qualifierSet;
            this.locationRelation = builder.locationRelation;
            this.timeSeriesType = builder.timeSeriesType;
            this.timeStep = builder.timeStep;
            this.ensembleSelection = builder.ensembleSelection;
            this.relativeViewPeriod = builder.relativeViewPeriod;
            this.flags = builder.flags;
            this.readWriteMode = builder.readWriteMode;
            this.expiryTimeSpanMillis = builder.expiryTimeSpanMillis;
            this.synchLevel = builder.synchLevel;
            this.optionalFields = OptionalFields.get(builder);
            this.index = index;
        }

        public String getDescription() {
            return optionalFields.description;
        }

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

        /**
         * Bits 4 and 8 force COVERAGE. Without them, the value type decides the array type through
         * getBlobArrayType.
         */
        public TimeSeriesArray.Type getArrayType() {
            if ((flags & 4) != 0)
                return TimeSeriesArray.Type.COVERAGE;
            if ((flags & 8) != 0)
                return TimeSeriesArray.Type.COVERAGE;
            return getBlobArrayType();
        }

        /**
         * Maps each stored value type to its array type. SCALAR with domain parameters is held as
         * SCALAR_MAP, for example a spectrum with a frequency domain.
         */
        private TimeSeriesArray.Type getBlobArrayType() {
            switch (valueType) {
                case POLYGON: return TimeSeriesArray.Type.COVERAGE;
                case SCALAR: return domainParameters.isEmpty() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.SCALAR_MAP;
                case GRID: return TimeSeriesArray.Type.COVERAGE;
                case LONGITUDINAL_PROFILE: return TimeSeriesArray.Type.COVERAGE;
                case SAMPLE: return TimeSeriesArray.Type.SCALAR;
                case RATING_CURVE: return TimeSeriesArray.Type.RATING_CURVE;
                case LOOKUP_TABLE: return TimeSeriesArray.Type.SCALAR_MAP;
                default: throw new RuntimeException("Missing switch branch");
            }
        }

        public Parameter getParameter() {
            return parameter;
        }

        public boolean parameterEquals(final Parameter parameter) {
            return this.parameter.equals(parameter);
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
         * An explicit aggregation period wins. Otherwise an equidistant step gives its length, for
         * example 3,600,000 for an hourly step, and any other step gives 0.
         */
        public long getAggregationMillis() {
            RelativePeriod aggregationPeriod = optionalFields.aggregationPeriod;
            if (aggregationPeriod != RelativePeriod.NEVER)
                return aggregationPeriod.getDuration();
            final TimeStep step = timeStep;
            if (!step.isEquidistantMillis())
                return 0L;
            return step.getStepMillis();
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
         * Calculated and historical event types are never writable. External types follow their
         * read/write mode.
         */
        public boolean isWritable() {
            if (!timeSeriesType.isExternal()) // calculated or historical event
                return false;
            return readWriteMode.isWritable();
        }

        @Override
        public boolean equals(final Object object) {
            if (this == object)
                return true;

            if (object == null)
                return false;

            if (hashCode() != object.hashCode())
                return false;

            if (AnyLocation.class != object.getClass())
                return false;

            return equals((AnyLocation) object);
        }

        /**
         * Rejects on hash first. Qualifiers are compared regardless of order, while read/write
         * mode, type, value type and relation are compared by reference.
         */
        public boolean equals(final AnyLocation other) {
            if (this == other)
                return true;

            if (other == null)
                return false;

            if (hashCode() != other.hashCode())
                return false;

            if (!parameter.equals(other.parameter))
                return false;
            if (!domainParameters.equals(other.domainParameters))
                return false;
            if (!qualifierSet.equalsIgnoreOrder(other.qualifierSet))
                return false;
            if (this.readWriteMode != other.readWriteMode)
                return false;
            if (!relativeViewPeriod.equals(other.relativeViewPeriod))
                return false;
            if (flags != other.flags)
                return false;
            if (timeSeriesType != other.timeSeriesType)
                return false;
            if (!timeStep.equals(other.timeStep))
                return false;
            if (valueType != other.valueType)
                return false;
            if (this.expiryTimeSpanMillis != other.expiryTimeSpanMillis)
                return false;
            if (synchLevel != other.synchLevel)
                return false;
            if (!EnsembleSelection.equals(ensembleSelection, other.ensembleSelection))
                return false;
            if (!moduleInstanceDescriptors.equals(other.moduleInstanceDescriptors))
                return false;
            if (this.locationRelation != other.locationRelation)
                return false;
            if (!optionalFields.equals(other.optionalFields))
                return false;

            return true;
        }

        /**
         * Lets an existing entry be checked against a builder's pending values without building.
         * The parameter is compared by reference here, whereas equals uses Parameter.equals.
         */
        public boolean appliesTo(Builder builder) {
            if (this.parameter != builder.parameter)
                return false;
            if (!this.domainParameters.equals(builder.domainParameters))
                return false;
            if (!qualifierSet.equalsIgnoreOrder(builder.qualifierSet))
                return false;
            if (this.readWriteMode != builder.readWriteMode)
                return false;
            if (!relativeViewPeriod.equals(builder.relativeViewPeriod))
                return false;
            if (flags != builder.flags)
                return false;
            if (this.timeSeriesType != builder.timeSeriesType)
                return false;
            if (!timeStep.equals(builder.timeStep))
                return false;
            if (valueType != builder.valueType)
               return false;
            if (expiryTimeSpanMillis != builder.expiryTimeSpanMillis)
                return false;
            if (synchLevel != builder.synchLevel)
                return false;
            if (!EnsembleSelection.equals(ensembleSelection, builder.ensembleSelection))
                return false;
            if (!moduleInstanceDescriptors.equals(builder.moduleInstanceDescriptors))
                return false;
            if (this.locationRelation != builder.locationRelation)
                return false;
            if (!optionalFields.appliesTo(builder))
                return false;

            return true;
        }

        /**
         * Series identity without ensemble, module instances, modes, flags or relation. It is used
         * by timeSeriesEquals and by the location-ignoring comparison in TimeSeriesSet.
         */
        public boolean timeSeriesEqualsIgnoreEnsembleMember(final AnyLocation other) {
            if (this == other)
                return true;

            if (other == null)
                return false;

            if (!parameter.equals(other.parameter))
                return false;
            if (!domainParameters.equals(other.domainParameters))
                return false;
            if (!qualifierSet.equalsIgnoreOrder(other.qualifierSet))
                return false;
            if (timeSeriesType != other.timeSeriesType)
                return false;
            if (!timeStep.equals(other.timeStep))
                return false;
            if (valueType != other.valueType)
                return false;
            if (!optionalFields.equals(other.optionalFields))
                return false;

            return true;
        }

        /**
         * Narrower than timeSeriesEqualsIgnoreEnsembleMember. Of the optional fields, only
         * aggregation period and cycle take part.
         */
        public boolean keyEqualsIgnoreEnsembleMember(final AnyLocation other) {
            if (this == other)
                return true;

            if (other == null)
                return false;

            if (!parameter.equals(other.parameter))
                return false;
            if (!domainParameters.equals(other.domainParameters))
                return false;
            if (!qualifierSet.equalsIgnoreOrder(other.qualifierSet))
                return false;
            if (timeSeriesType != other.timeSeriesType)
                return false;
            if (!timeStep.equals(other.timeStep))
                return false;
            if (valueType != other.valueType)
                return false;
            if (!optionalFields.aggregationPeriod.equals(other.optionalFields.aggregationPeriod))
                return false;
            if (!optionalFields.cycle.equals(other.optionalFields.cycle))
                return false;

            return true;
        }

        /**
         * Two entries match when both or neither read the complete forecast, and their view and
         * forecast periods are equal.
         */
        public boolean periodEquals(final AnyLocation other) {
            if (this == other)
                return true;

            if (other == null)
                return false;

            if ((readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) != (other.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST))
                return false;
            if (!relativeViewPeriod.equals(other.relativeViewPeriod))
                return false;
            if (!optionalFields.relativeForecastPeriod.equals(other.optionalFields.relativeForecastPeriod))
                return false;

            return true;
        }

        /**
         * Shows at most three module instances, in the same style as TimeSeriesSet.toString. It
         * adds the view period for historical types or the forecast period for forecast types.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(16);
            sb.append("par=" + parameter);
            if (qualifierSet != QualifierSet.NONE) {
                sb.append(";qualifierSet=" + qualifierSet);
            }
            if (locationRelation != LocationRelation.NONE) {
                sb.append(";relation=" + locationRelation);
            }

            if (moduleInstanceDescriptors.size() == 1) {
                sb.append(";mod=" + moduleInstanceDescriptors.get(0));
            }
            else {
                sb.append("; mod=");

                int t = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) {
                    t = 3;
                }

                for (int ii = 0; ii < t; ii++) {
                    sb.append(moduleInstanceDescriptors.get(ii) + ",");
                }

                if (moduleInstanceDescriptors.size() > 3) {
                    sb.append(", ... " + moduleInstanceDescriptors.size());
                }
            }
            sb.append(";" + timeSeriesType);
            if (timeSeriesType.isHistorical()) {
                sb.append(";" + relativeViewPeriod);
            }
            else if (timeSeriesType.isForecast()) {
                sb.append(";" + optionalFields.relativeForecastPeriod);
            }

            if (ensembleSelection != EnsembleSelection.NONE) {
                sb.append(";" + ensembleSelection);
            }
            return sb.toString();
        }

        public long getExpiryTimeSpanMillis() {
            return expiryTimeSpanMillis;
        }

        public int getSynchLevel() {
            return synchLevel;
        }

        public boolean isStartOverrulable() {
            return (flags & 1) != 0;
        }

        /**
         * True as soon as any attached filter bases its threshold icons on the last non-missing
         * value.
         */
        public boolean isThresholdIconsBasedOnLastNonMissingValue() {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].isThresholdIconsBasedOnLastNonMissingValue())
                    return true;
            }
            return false;
        }

        public boolean isEndOverrulable() {
            return (flags & 2) != 0;
        }

        public boolean isScalarOrSample() {
            return valueType.isScalarOrSample();
        }

        /**
         * A period counts as defined when either relative period is set, or when the mode reads
         * the complete forecast and so needs no period.
         */
        public boolean isPeriodDefined() {
            if (relativeViewPeriod != RelativePeriod.NEVER)
                return true;
            if (optionalFields.relativeForecastPeriod != RelativePeriod.NEVER)
                return true;
            return readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
        }

        /**
         * Same filter as TimeSeriesSet.toFilter, but with locations the caller has already
         * resolved.
         */
        public TimeSeriesFilter toFilter(Period period, Locations locations) {
            String ensembleMemberId = ensembleSelection.containsSingleMember() ?
                    ensembleSelection.getSingleFixedMemberId() : null;
            return new TimeSeriesFilter(moduleInstanceDescriptors, valueType, parameter, null,
                    qualifierSet, locations, timeSeriesType, timeStep, optionalFields.aggregationPeriod,
                    optionalFields.cycle, ensembleSelection.getEnsembleId(), ensembleMemberId);
        }

        /**
         * Requires domainParameters to be the Parameter.NONE sentinel itself, so a scalar with a
         * domain, such as a spectrum, does not qualify.
         */
        public boolean isExternalHistoricalScalarOrSample() {
            return timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && valueType.isScalarOrSample() && domainParameters == Parameter.NONE;
        }

        /**
         * Historical events and rating curves have no module instance, which matches the empty
         * descriptor list Builder.build requires for them.
         */
        public boolean isModuleInstance() {
            return timeSeriesType != TimeSeriesType.HISTORICAL_EVENT &&
                    valueType != TimeSeriesValueType.RATING_CURVE;
        }

        /**
         * Wraps this entry with the given locations. The result has plot index -1, no selected
         * locations, no post-processing and itself as base.
         */
        public TimeSeriesSet toTimeSeriesSet(Locations locations) {
            return new TimeSeriesSet(this, -1, locations, Location.NONE, CoveragePostProcessing.NONE);
        }
    }
}
