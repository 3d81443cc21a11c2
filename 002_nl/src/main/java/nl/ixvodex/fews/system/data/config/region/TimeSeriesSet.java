/*
 * Turns one configured time series set, read from XML-bound castor objects, into an immutable
 * value, and turns it back into castor form. createFromCastor resolves every id against the region
 * configuration and checks the combinations. It hands the results to the long public constructor,
 * which fills a Builder. The Builder builds the AnyLocation that holds all non-location fields and
 * interns the finished set through its RegionSequence. Each set pairs that AnyLocation with its
 * original and selected Locations, a plot index, a base set and a coverage post-processing. The
 * createFor and new methods return this when nothing changes, otherwise a rebuilt or copied
 * variant.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoice;
import nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoiceSequence;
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
import nl.ixvodex.util.LightSet;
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Equality is by value (AnyLocation, original locations and plot index), while toKey and the
 * static times cache use a per-instance identity key. Two equal sets can therefore have different
 * keys.
 */
public final class TimeSeriesSet implements MemorySizeProvider, Keyable {
	/**
	 * Type descriptor used to create TimeSeriesSet arrays from mapped inputs and to report the
	 * shallow instance size in getMemorySize.
	 */
	public static final Clasz<TimeSeriesSet> clasz = Clasz.get(i -> new TimeSeriesSet[i]);
    private static final Logger log = Logger.getLogger(TimeSeriesSet.class);
    /**
     * Shared by all instances and keyed by identityKey, so each set instance computes its relation
     * and visibility times at most once per cache lifetime. MemorySizeUtils::sizeOf is passed in
     * to measure the cached arrays.
     */
    private static final IdentityCache<long[]> CACHED_RELATION_AND_VISIBILITY_TIMES = new IdentityCache<>();
    /**
     * Empty placeholder built by the private no-argument constructor. Its baseTimeSeriesSet is
     * null, and Builder.copyFrom checks for it by identity to start from the bare AnyLocation
     * builder.
     */
    public static final TimeSeriesSet NONE = new TimeSeriesSet();
    private final AnyLocation anyLocation;
    /**
     * Drawn fresh for every instance, including copies and rebuilt variants. Cache entries and
     * keys from toKey therefore never carry over between instances, even when the sets compare
     * equal.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * The value -1 is what the Builder and most createFromCastor overloads use when no index is
     * given. Unlike the location fields, it takes part in equals(TimeSeriesSet) but not in
     * hashCode.
     */
    private final int plotIndex;
    private final Locations originalLocations;
	private final Locations selectedLocations;  // locationSelectionFilter dependent (apply to original locations)
    /**
     * Depends on the constructor. It is null for NONE, this for the self-based constructor, and
     * the immediate source set for the copy constructor. For the builder constructor it is
     * whatever the Builder held.
     */
    private final TimeSeriesSet baseTimeSeriesSet;
    private final CoveragePostProcessing coveragePostProcessing;

    /**
     * Only used for NONE. Every field is set to its NONE value, and the base set stays null rather
     * than pointing to itself.
     */
    private TimeSeriesSet() {
        this.anyLocation = AnyLocation.NONE;
        this.originalLocations = Location.NONE;
        this.selectedLocations = Location.NONE;
        this.plotIndex = -1;
        this.baseTimeSeriesSet = null;
        this.coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    private TimeSeriesSet(final Builder builder) {
        // The AnyLocation is built with the builder's own region sequence. That sequence is NONE
        // when the builder came from toBuilder or copyFrom.
        this.anyLocation = builder.getAnyLocationTimeSeriesSet(builder);
        this.plotIndex = builder.getPlotIndex();
        this.originalLocations = builder.getOriginalLocations();
        this.selectedLocations = builder.getSelectedLocations();
        this.baseTimeSeriesSet = builder.getBaseTimeSeriesSet();
        this.coveragePostProcessing = builder.getCoveragePostProcessing();
    }

    /**
     * Makes a set that is its own base, sharing an existing AnyLocation without rebuilding or
     * interning it. createSelectionForLocationFilter and createForPlotIndex use this route.
     */
    private TimeSeriesSet(AnyLocation anyLocation,
                          int plotIndex,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = this;
        this.coveragePostProcessing = coveragePostProcessing;
    }

    /**
     * Keeps the AnyLocation of copy unchanged and swaps only the locations, plot index and
     * post-processing. The base becomes copy itself, not copy's base, so a chain of copies points
     * to its direct predecessor.
     */
    private TimeSeriesSet(final TimeSeriesSet copy,
                          int plotIndex,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = copy.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = copy;
        this.coveragePostProcessing = coveragePostProcessing;
    }

    @Override
    public long getMemorySize() {
        // Location lists of type UnmodifiableLocationList are counted in full. Any other Locations
        // implementation, such as a location set, adds nothing to the total here.
        long memorySize = clasz.getShallowMemorySize();
        if (originalLocations instanceof UnmodifiableLocationList) memorySize += MemorySizeUtils.sizeOf(originalLocations);
        if (selectedLocations instanceof UnmodifiableLocationList) memorySize += MemorySizeUtils.sizeOf(selectedLocations);
        return memorySize;
    }

    public TimeSeriesSet toReadOnly() {
        // A set that is already read-only is returned as is. Otherwise it is rebuilt with
        // READ_ONLY mode, keeping all other fields.
        if (!isWritable()) return this;
        return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY).build();
    }

    public TimeSeriesSet toWritable() {
        // A writable set is returned unchanged. A read-only one is rebuilt with
        // EDITING_FOR_ALL_TASK_RUNS.
        if (isWritable()) return this;
        return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS).build();
    }


    // ######################################################################################
    // ### PART CASTOR
    // ######################################################################################


    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castorTSType, RegionConfig regionConfig, TimeZone timeZone, ConfigFile configFile) throws ValidationException {
        // Collects every lookup table from the region config and delegates to the full overload.
        // It passes validateLevels true, allowMissing false, cacheLocations false and no plot
        // index (-1), with a fresh builder from the region's factory.
        final LocationSets locationSets = regionConfig.getLocationSets();
        final RegionParameters parameters = regionConfig.getParameters();
        final RegionQualifiers qualifiers = regionConfig.getQualifiers();
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        final ModuleInstanceSets moduleInstanceSets = regionConfig.getModuleInstanceSets();
        final RegionLocations locations = regionConfig.getLocations();
        final TimeSteps timeSteps = regionConfig.getTimeSteps();
        final FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();

        return createFromCastor(castorTSType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, timeZone, flagSourceColumns, true, false, false, -1, regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    /**
     * Same as the overload above, except that the given plot index is passed through instead of
     * -1.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castorTSType, RegionConfig regionConfig, TimeZone timeZone, int plotIndex, ConfigFile configFile) throws ValidationException {
        final LocationSets locationSets = regionConfig.getLocationSets();
        final RegionParameters parameters = regionConfig.getParameters();
        final RegionQualifiers qualifiers = regionConfig.getQualifiers();
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        final ModuleInstanceSets moduleInstanceSets = regionConfig.getModuleInstanceSets();
        final RegionLocations locations = regionConfig.getLocations();
        final TimeSteps timeSteps = regionConfig.getTimeSteps();
        final FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();

        return createFromCastor(castorTSType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, timeZone, flagSourceColumns, true, false, false, plotIndex, regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
    }

    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castorTSType, TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws ValidationException {
        // Unlike the region overloads, the time zone comes from the workflow descriptor of the
        // running task. cacheLocations is true, so explicit multi-location lists go through
        // LocationUtils.getCachedList.
        final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        final RegionConfig regionConfig = taskRunTime.getRegionConfig();
        final LocationSets locationSets = regionConfig.getLocationSets();
        final RegionParameters parameters = regionConfig.getParameters();
        final RegionQualifiers qualifiers = regionConfig.getQualifiers();
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        final ModuleInstanceSets moduleInstanceSets = regionConfig.getModuleInstanceSets();
        final RegionLocations locations = regionConfig.getLocations();
        final TimeSteps timeSteps = regionConfig.getTimeSteps();
        final FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();
        final TimeZone timeZone = taskRunTime.getWorkflowDescriptor().getTimeZone();
        TimeSeriesSet timeSeriesSet = createFromCastor(castorTSType, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, timeZone, flagSourceColumns, true, false, true, -1, regionConfig.getTimeSeriesSetBuilderFactory().create(), configFile);
        // Synch level 5 is rejected for workflow sets only after the full parse. It is logged as a
        // config error, and the set is rebuilt with synch level -1 instead of failing.
        if (timeSeriesSet.anyLocation.getSynchLevel() != 5) return timeSeriesSet;
        log.error("Config.Error: Synch level 5 is not allowed in workflow\n" + taskRunTime.getRunningModuleConfigFile());
        return timeSeriesSet.createForSynchLevel(-1);
    }

    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors, RegionConfig regionConfig, TimeZone timeZone, ConfigFile configFile) throws ValidationException {
        // Parses each castor with the region overload in array order. Any ValidationException from
        // one element aborts the whole array.
        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor -> createFromCastor(castor, regionConfig, timeZone, configFile)));
    }

    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors, final TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws ValidationException {
        // Same per-element mapping, but through the task-run overload, so every element gets the
        // workflow time zone and cached location lists.
        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor -> createFromCastor(castor, taskRunDescriptor, configFile)));
    }

    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors,
                                                  final LocationSets locationSets,
                                                  final RegionParameters parameters,
                                                  final RegionQualifiers qualifiers,
                                                  final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  final ModuleInstanceSets moduleInstanceSets,
                                                  final RegionLocations locations,
                                                  final TimeSteps timeSteps,
                                                  final TimeZone timeZone,
                                                  final FlagSourceColumns flagSourceColumns,
                                                  Builder builder, final ConfigFile configFile) throws ValidationException {
        // Convenience form that turns level validation on and otherwise behaves like the overload
        // below.
        return createFromCastor(castors, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, timeZone, flagSourceColumns, true, builder, configFile);
    }

    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors,
                                                  final LocationSets locationSets,
                                                  final RegionParameters parameters,
                                                  final RegionQualifiers qualifiers,
                                                  final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  final ModuleInstanceSets moduleInstanceSets,
                                                  final RegionLocations locations,
                                                  final TimeSteps timeSteps,
                                                  final TimeZone timeZone,
                                                  final FlagSourceColumns flagSourceColumns,
                                                  boolean validateLevels, Builder builder,
                                                  final ConfigFile configFile) throws ValidationException {
        // All elements share the one builder passed in, with allowMissing and cacheLocations off
        // and plot index -1.
        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor -> createFromCastor(castor, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, timeZone, flagSourceColumns, validateLevels, false, false, -1, builder, configFile)));
    }


    /**
     * Central parser. It checks in a fixed order: time series type, modules, value type, time
     * step, parameter, domain parameters, qualifiers, location relation, locations, periods,
     * read/write mode, expiry, synch level, transformation and ensemble. The first failure throws
     * a ValidationException. Some steps write canonical ids back into the castor, so the caller's
     * object changes as a side effect.
     */
    public static TimeSeriesSet createFromCastor(final TimeSeriesSetComplexType castor,
                                                  final LocationSets locationSets,
                                                  final RegionParameters parameters,
                                                  final RegionQualifiers qualifiers,
                                                  final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                  final ModuleInstanceSets moduleInstanceSets,
                                                  final RegionLocations locations,
                                                  final TimeSteps timeSteps,
                                                  final TimeZone timeZone,
                                                  final FlagSourceColumns flagSourceColumns,
                                                  boolean validateLevels, final boolean allowMissing, final boolean cacheLocations, int plotIndex, Builder builder,
                                                  final ConfigFile configFile) throws ValidationException {
        Arguments.require.notNull(castor);
        // The description, or an empty string when it is absent, is added as context to most
        // validation messages below.
        final String errorString = TextUtils.defaultIfNull(castor.getDescription(), "");

        // The string is mapped through TimeSeriesType::get, and an unknown name (a null result)
        // becomes a ValidationException.
        final TimeSeriesType timeSeriesType = ExceptionUtils
                .onNullThrow(castor.getTimeSeriesType(), TimeSeriesType::get, ValidationException::new,
                        timeSeries -> "Property $ used for timeSeriesType is invalid " + timeSeries);

        ModuleInstanceDescriptors setDescriptors;
        final TimeSeriesSetComplexTypeChoice tsSetModuleChoices = castor.getTimeSeriesSetComplexTypeChoice();
        // Explicit module instance ids win over a module instance set id. Each id must resolve, or
        // a ValidationException names the missing id.
        if (tsSetModuleChoices.getModuleInstanceIdCount() > 0) {
            setDescriptors = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFromMappedOnNullThrow(tsSetModuleChoices.getModuleInstanceId(), id -> moduleInstanceDescriptors.get(id, allowMissing), ValidationException::new, id -> "ModuleInstance with id " + id + " does not exist; " + errorString));
        } else if (tsSetModuleChoices.getModuleInstanceSetId() != null) {
            final ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(tsSetModuleChoices.getModuleInstanceSetId());
            if (moduleInstanceSet == null) {
                // When the set id is unknown but matches a single module instance descriptor, a
                // more specific message is thrown, telling the user to use moduleInstanceId
                // instead.
                if (moduleInstanceDescriptors.get(tsSetModuleChoices.getModuleInstanceSetId()) != null) {
                    throw new ValidationException("The ModuleInstanceSETid " + tsSetModuleChoices.getModuleInstanceSetId() + " specified refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, use <moduleInstanceId> instead of <moduleInstanceSetId> " + errorString);
                } else {
                    throw new ValidationException("ModuleInstanceSET with id " + tsSetModuleChoices.getModuleInstanceSetId() + " does not exist;" + errorString);
                }
            }
            // Writes the resolved set's id back into the castor, so the castor holds the id as
            // stored in the set.
            tsSetModuleChoices.setModuleInstanceSetId(moduleInstanceSet.getId());
            setDescriptors = moduleInstanceSet;
        } else {
            // The schema makes the module ids and the set id a choice, so a castor with neither is
            // treated as impossible and raises an unchecked exception.
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }
        // Each resolved descriptor is checked against the type. A module referenced by a simulated
        // forecast module cannot appear in a SIMULATED_FORECASTING set. A module that itself
        // points to a simulated historical module cannot appear in a SIMULATED_HISTORICAL set.
        setDescriptors.forEach(moduleInstanceDesc -> {
            if (moduleInstanceDesc.isReferencedBySimulatedForecastModuleInstance() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
                throw new ValidationException("Module instance with id " + moduleInstanceDesc.getId() + " can not be used for simulated forecasting, it is referenced by a forecast module instance descriptor (simulatedHistoricalModuleInstanceId);" + errorString);
            } else if (moduleInstanceDesc.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                throw new ValidationException("Module instance with id " + moduleInstanceDesc.getId() + " can not be used for simulated historical, it is referencing a simulated historical module instance);" + errorString);
            }
        });

        TimeSeriesValueType valueType = TimeSeriesValueType.get(castor.getValueType());
        // When TimeSeriesValueType.get finds no match for the SPECTRUM name, it is treated as
        // SCALAR. The spectrum nature is then carried only by the domain parameters chosen further
        // down.
        if (valueType == null && TextUtils.equals(castor.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString())) {
            valueType = TimeSeriesValueType.SCALAR;
        }
        if (valueType == null) {
            throw new ValidationException("Property $ used for valueType is not valid " + castor.getValueType());
        }

        TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, timeZone);
        // An encoded time step of 64 or more characters is rejected before the set is built, with
        // the encoding included in the message.
        if (timeStep.getEncoded().length() >= 64) {
            throw new ValidationException("Time step contains too many elements to store in database " + timeStep + '\n' + timeStep.getEncoded());
        }

        // A missing aggregation period becomes RelativePeriod.NEVER, and a missing cycle becomes
        // TimeSpan.NONE. getCastorObject uses the same sentinels to decide what to omit.
        RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ? RelativePeriod.NEVER : CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod());
        TimeSpan cycleTimeSpan = castor.getCycle() == null ? TimeSpan.NONE : CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle());

        // The parameter must resolve. It then gets the same simulated forecast and simulated
        // historical cross-checks that the module instances got above.
        Parameter parameter = ExceptionUtils.onNullThrow(castor.getParameterId(), id -> parameters.get(id, allowMissing), ValidationException::new, o -> "Parameter with id " + castor.getParameterId() + " does not exist;" + errorString);
        if (parameter.isReferencedBySimulatedForecastParameter() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
            throw new ValidationException("Parameter with id " + castor.getParameterId() + " can not be used for simulated forecasting, it is referenced by a forecast parameter (simulatedHistoricalParameterId);" + errorString);
        } else if (parameter.getSimulatedHistoricalParameter() != null && parameter.getSimulatedHistoricalParameter() != Parameter.NONE && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            throw new ValidationException("Parameter with id " + castor.getParameterId() + " can not be used for simulated historical, it is referencing a simulated historical parameter);" + errorString);
        }

        final Parameters domainParameters;
        // A spectrum with no domain parameters listed falls back to the default spectrum domain
        // parameter from the parameters config. If that default is NONE, the set cannot be
        // created.
        if (TextUtils.equals(castor.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString()) && castor.getDomainParameterIdCount() == 0) {
            if (parameters.getDefaultSpectrumDomainParameter() == Parameter.NONE) {
                throw new ValidationException("Default domain parameter not configured in parameters.xml, can not create time series set for " + castor.getParameterId());
            }
            domainParameters = parameters.getDefaultSpectrumDomainParameter();
        } else {
            domainParameters = getDomainParameters(castor, parameters, allowMissing);
        }

        QualifierSet qualifierSet;
        // Qualifiers are collected into an array sized for every id. Empty ids are skipped, so the
        // array is trimmed to the number actually filled. If all ids are empty, the result is
        // QualifierSet.NONE.
        if (castor.getQualifierIdCount() == 0) {
            qualifierSet = QualifierSet.NONE;
        } else {
            Qualifier[] tsSetQualifiers = new Qualifier[castor.getQualifierIdCount()];
            int numberOfTsSetQualifiers = 0;
            for (int j = 0, len = castor.getQualifierIdCount(); j < len; j++) {
                final String qualifierId = castor.getQualifierId(j);
                if (qualifierId.isEmpty()) continue;

                // Ids containing any of the special characters checked by IdsCompressUtils, or a
                // wildcard asterisk, are refused before any lookup.
                if (IdsCompressUtils.containsSpecialChar(qualifierId))
                    throw new ValidationException("@#$ are not allowed in qualifier id " + qualifierId + ';' + errorString);
                if (qualifierId.indexOf('*') != -1)
                    throw new ValidationException("* character is not allowed in qualifier id " + qualifierId + ';' + errorString);
                // An unknown qualifier becomes a temporary qualifier only when the qualifiers
                // config allows references to undefined ids. Otherwise it is an error.
                Qualifier qualifier = qualifiers.get(qualifierId, allowMissing);
                if (qualifier == null) {
                    if (qualifiers.isReferencingUndefinedAllowed()) {
                        qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                    } else {
                        throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + errorString);
                    }
                }
                // Writes the resolved qualifier's id back into the same castor slot.
                castor.setQualifierId(j, qualifier.getId());
                tsSetQualifiers[numberOfTsSetQualifiers++] = qualifier;
            }

            if (numberOfTsSetQualifiers == 0) {
                qualifierSet = QualifierSet.NONE;
            } else {
                tsSetQualifiers = Qualifier.clasz.resizeArray(tsSetQualifiers, numberOfTsSetQualifiers);
                try {
                    // getQualifierSet signals a bad combination with IllegalArgumentException. A
                    // sorted copy is checked for duplicates so the message can say duplicate
                    // rather than invalid, while the message still lists the qualifiers in the
                    // configured order.
                    qualifierSet = qualifiers.getQualifierSet(tsSetQualifiers);
                } catch (final IllegalArgumentException e) {
                    final Qualifier[] sorted = Qualifier.clasz.copyOfArray(tsSetQualifiers);
                    Arrays.sort(sorted);
                    if (ObjectArrayUtils.containsDuplicates(sorted)) {
                        throw new ValidationException("Duplicate qualifiers " + TextUtils.join(tsSetQualifiers, ',') + " in time series set for " + castor.getParameterId());
                    }
                    throw new ValidationException("Invalid qualifiers " + TextUtils.join(tsSetQualifiers, ',') + " in time series set for " + castor.getParameterId(), e);
                }
            }
        }

        LocationRelation locationRelation;
        // No relation id means LocationRelation.NONE. A given id must exist among the region's
        // location relations.
        if (castor.getLocationRelationId() == null) {
            locationRelation = LocationRelation.NONE;
        } else {
            locationRelation = ExceptionUtils.onNullThrow(castor.getLocationRelationId(), id -> locations.getRelations().get(id), ValidationException::new,
                    o -> "Location relation  with id " + o + " does not exist; " + errorString);
        }

        Locations originalLocations;
        final TimeSeriesSetComplexTypeChoice2 locationsChoice = castor.getTimeSeriesSetComplexTypeChoice2();
        int events = 0;
        // A single id may name either a location or a location set in the region locations. An
        // empty id yields Location.NONE instead of an error.
        if (locationsChoice.getLocationIdCount() == 1) {
            final String locationId = locationsChoice.getLocationId(0);
            if (locationId.isEmpty()) {
                originalLocations = Location.NONE;
            } else {
                Locations locs = locations.get(locationId, allowMissing);
                if (locs == null)
                    throw new ValidationException("Location  with id " + locationId + " does not exist; " + errorString);
                originalLocations = locs;
            }
        } else if (locationsChoice.getLocationIdCount() > 1) {
            // With several ids, each must resolve. locIds catches the same id listed twice. For
            // example, ids A,B,A fail on the second A with a "listed twice" message. Empty ids map
            // to null without entering locIds.
            final HashSet<String> locIds = new HashSet<>();
            Location[] locs = Location.clasz.newArrayFromMapped(locationsChoice.getLocationId(), id -> {
                if (id.isEmpty()) return null;
                Location location = locations.get(id, allowMissing);
                if (location == null)
                    throw new ValidationException("Location  with id " + id + " does not exist; " + errorString);
                try {
                    CollectionUtils.extend(locIds, id);
                } catch (final DuplicateException e) {
                    throw new ValidationException("Location with id " + id + " is listed twice; " + errorString);
                }
                return location;
            });
            // cacheLocations is true only on the task-run path, where the list is taken from
            // LocationUtils.getCachedList instead of a fresh list.
            originalLocations = cacheLocations ? LocationUtils.getCachedList(locs) : LocationUtils.asList(locs);
        } else if (locationsChoice.getLocationSetId() != null) {
            originalLocations = ExceptionUtils.onNullThrow(locationsChoice.getLocationSetId(), locationSets::get, ValidationException::new,
                    setId -> "Location Set  with id " + setId + " does not exist;" + errorString);
        } else if (locationsChoice.getChainageLocationSetId() != null) {
            // A chainage location set is only accepted for scalar or sample value types and only
            // when the set has a chainage attribute.
            if (!valueType.isScalarOrSample()) {
                throw new ValidationException("Element chainage location set only allowed in combination with scalar or sample type series type " + locationsChoice.getChainageLocationSetId());
            }
            final LocationSet chainageLocationSet = ExceptionUtils.onNullThrow(locationsChoice.getChainageLocationSetId(),
                    locationSets::get, ValidationException::new,
                    setId -> "Location Set  with id " + setId + " does not exist;" + errorString);
            if (!chainageLocationSet.isChainageAvailable()) {
                throw new ValidationException("Location Set  with id " + locationsChoice.getChainageLocationSetId() + " does not have a chainage attribute " + errorString);
            }
            // The chainage choice sets bit 4 in the flags, the same bit that
            // isOnTheFlyLongitudinalProfile tests later.
            originalLocations = chainageLocationSet;
            // chainage location set flag
            events |= 4;
        } else {
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // With a relation configured, every original location must have that relation at the end
        // of its own visibility period. Otherwise the whole set is rejected.
        if (locationRelation != LocationRelation.NONE) {
            for (int i = 0, len = originalLocations.size(); i < len; i++) {
                Location location = originalLocations.get(i);
                if (location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).get(locationRelation) == null) {
                    throw new ValidationException("Can not find location relation " + locationRelation + " for location " + location);
                }
            }
        }


        final TimeSeriesSetComplexTypeChoice3 viewAndForecastPeriods = castor.getTimeSeriesSetComplexTypeChoice3();
        // The view and forecast period choice may be absent entirely, and then both periods
        // default to RelativePeriod.NEVER.
        final TimeSeriesSetRelativePeriodComplexType castorViewPeriod = viewAndForecastPeriods == null ? null : viewAndForecastPeriods.getRelativeViewPeriod();
        final RelativePeriod relativeViewPeriod;
        if (castorViewPeriod == null) {
            relativeViewPeriod = RelativePeriod.NEVER;
        } else {
            relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(castorViewPeriod);

            // An open end (Long.MAX_VALUE) is rejected for a view period, while an open start is
            // allowed.
            if (relativeViewPeriod.getRelativeEndTime() == Long.MAX_VALUE) {
                throw new ValidationException("End time not specified for TimeSeriesSet:" + parameter);
            }

            // 1 = start overrulable, 2 = end overrulable
            if (CastorUtils.parseBoolean(castorViewPeriod.getStartOverrulable(), false, "startOverrulable") || castorViewPeriod.getStart() == null) {
                // Bit 1 marks the start as overrulable and bit 2 the end. Either is set when
                // configured so or when that side is left out. For example, a view period with
                // only an end and a chainage set gives flags 4 | 1 = 5.
                events |= 1;
            }
            if (CastorUtils.parseBoolean(castorViewPeriod.getEndOverrulable(), false, "endOverrulable") || castorViewPeriod.getEnd() == null) {
                events |= 2;
            }
        }

        final TimeSeriesSetRelativePeriodComplexType castorForecastPeriod = viewAndForecastPeriods == null ? null : viewAndForecastPeriods.getRelativeForecastPeriod();
        final RelativePeriod forecastPeriod;
        if (castorForecastPeriod == null) {
            forecastPeriod = RelativePeriod.NEVER;
        } else {
            // A forecast period is allowed only for forecast time series types. It sets the same
            // overrulable bits as the view period, so either period can turn them on.
            if (timeSeriesType.isForecast()) {
                forecastPeriod = CastorUtils.createRelativePeriodFromCastor(castorForecastPeriod);

                if (CastorUtils.parseBoolean(castorForecastPeriod.getStartOverrulable(), false, "startOverrulable") || castorForecastPeriod.getStart() == null) {
                    events |= 1;
                }
                if (CastorUtils.parseBoolean(castorForecastPeriod.getEndOverrulable(), false, "endOverrulable") || castorForecastPeriod.getEnd() == null) {
                    events |= 2;
                }
            } else {
                throw new ValidationException("Do not specify a forecast period in time series set for " + timeSeriesType + ' ' + parameter);
            }
        }

        // With no search period choice the default is RelativePeriod.TO_ZERO. See
        // getRelativeForecastSearchPeriod for how min and max ages are converted.
        final RelativePeriod externalForecastSearchPeriod = getRelativeForecastSearchPeriod(castor.getExternalForecastSearchPeriodChoice());
        // When no cardinal time step is configured, the irregular time step is used. A configured
        // one is always built in GMT, not in the set's time zone.
        final TimeStep externalForecastCardinalTimeStep = castor.getExternalForecastTimeCardinalTimeStep() == null ? IrregularTimeStep.INSTANCE :
                DataStoreCastorUtils.createTimeStepFromCastor(castor.getExternalForecastTimeCardinalTimeStep(), timeSteps, TimeZoneUtils.GMT);
        final TimeSeriesReadWriteMode readWriteMode = ExceptionUtils.onNullThrow(castor.getReadWriteMode(), TimeSeriesReadWriteMode::get, ValidationException::new,
                mode -> "Property $ used for readWriteMode is invalid " + mode);

        // Long.MIN_VALUE means no expiry. Configured values are capped at one hundred
        // maximum-length years.
        long expiryTimeMillis = Long.MIN_VALUE;

        if (castor.getExpiryTime() != null) {
            expiryTimeMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castor.getExpiryTime()), 100L * TimeUnit.YEAR.getMaximumMillis());
            // For temporary series, an expiry of more than one day (86400000 ms) is logged as a
            // config error and dropped back to no expiry. One day or less is kept.
            if (timeSeriesType.isTemporary() && expiryTimeMillis > 86400000L) {
                log.error("Config.Error: Do not configure an expiry time for temporary time series " + parameter);
                expiryTimeMillis = Long.MIN_VALUE;
            }
        }

        int synchLevel = getSynchLevel(castor, timeSeriesType, parameter, validateLevels, configFile);

        long delay = 0;
        // A non-zero delay on a time step whose zone uses daylight saving is logged and reset to 0
        // rather than rejected.
        if (castor.getDelay() != null) {
            delay = CastorUtils.createTimeShiftFromCastor(castor.getDelay());
            if ((timeStep.getTimeZone().useDaylightTime()) && (delay != 0)) {
                log.error("Config.Error: delay in time series set not supported in combination with daylight savings time step: " + castor.getTimeStep().getId() + ". Ignoring configured delay.");
                delay = 0;
            }
        }
        // Multiplier and divider default to 1 and the incrementer to 0. A divider of exactly 0 is
        // refused so the read transformation never divides by zero.
        float multiplier = CastorUtils.parseFloat(castor.getMultiplier(), 1, "multiplier");
        float divider = CastorUtils.parseFloat(castor.getDivider(), 1, "divider");
        if (divider == 0) {
            throw new ValidationException("0 for divider in time series set not allowed");
        }
        float incrementer = CastorUtils.parseFloat(castor.getIncrementer(), 0, "incrementer");

        // Sample values require both the irregular time step and the EXTERNAL_HISTORICAL type.
        // createForValueType, createForTimeSeriesType and newTimeStep guard the same pairing.
        if (valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE) {
            throw new ValidationException("Non equidistant time step required for all samples");
        }
        if (valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL) {
            throw new ValidationException("External historical type required for all samples");
        }

        // The delay, scale factors, optional visibility-controlling flag source column and
        // qualifier aggregation type are bundled into one ReadTransformation. An unknown
        // aggregation name raises a ValidationException.
        final ReadTransformation readTransformation = ReadTransformation.create(delay, multiplier, divider, incrementer, parseFlagSourceColumn(flagSourceColumns, castor.getVisibilityControllingFlagSourceColumnId()),
                ExceptionUtils.onNullThrow(castor.getQualifierAggregation(), QualifierAggregationType::get, ValidationException::new, o -> "Unknown qualifier aggregation type " + o));
        // Goes through the long public constructor, so the result is a fresh instance whose fields
        // come from the builder-built and interned set.
        return new TimeSeriesSet(errorString, setDescriptors, valueType, parameter, domainParameters, qualifierSet,
                locationRelation, originalLocations, timeSeriesType, timeStep, aggregationPeriod, cycleTimeSpan, relativeViewPeriod,
                events, forecastPeriod, externalForecastSearchPeriod, externalForecastCardinalTimeStep, readWriteMode, expiryTimeMillis, synchLevel, readTransformation, getEnsembleSelection(castor, configFile), plotIndex, builder);
    }

    private static FlagSourceColumn parseFlagSourceColumn(FlagSourceColumns flagSourceColumns, String id) throws ValidationException {
        // A null id means no column, so FlagSourceColumn.NONE is returned. A given id must exist
        // in the configured flag source columns.
        if (id == null) return FlagSourceColumn.NONE;
        final FlagSourceColumn flagSourceColumn = flagSourceColumns.get(id);
        if (flagSourceColumn != null) return flagSourceColumn;
        throw new ValidationException("Unknown flag source column " + id + " specified in time series set");
    }

    private static RelativePeriod getRelativeForecastSearchPeriod(ExternalForecastSearchPeriodChoice choice) throws ValidationException {
        // An absent choice yields TO_ZERO. An explicit relative period is used as is. Otherwise
        // the ages become a period before time zero. For example, a min age of one day and a max
        // age of three days give (-3 days, -1 day). A missing max age gives an unbounded start,
        // -Long.MAX_VALUE.
        if (choice == null) return RelativePeriod.TO_ZERO;
        if (choice.getRelativeForecastSearchPeriod() != null)
            return CastorUtils.createRelativePeriodFromCastor(choice.getRelativeForecastSearchPeriod());
        ExternalForecastSearchPeriodChoiceSequence sequence = choice.getExternalForecastSearchPeriodChoiceSequence();
        TimeSpanComplexType minAge = sequence.getExternalForecastMinAge();
        TimeSpanComplexType maxAge = sequence.getExternalForecastMaxAge();
        final long minAgeMillis = minAge == null ? 0 : CastorUtils.createTimeSpanFromCastor(minAge);
        final long maxAgeMillis = maxAge == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanFromCastor(maxAge);
        if (maxAgeMillis < minAgeMillis)
            throw new ValidationException("ExternalForecastMaxAge should be equal or larger than externalForecastMinAge");
        return RelativePeriod.create(-maxAgeMillis, -minAgeMillis);
    }

    /**
     * Returns the effective synch level, logging config errors and substituting values instead of
     * throwing in most cases. The checks are ordered, and the first match decides. For example, an
     * external set configured with 0 and validation on gets 1. With validation off, 0 or 1 becomes
     * -1.
     */
    private static int getSynchLevel(final TimeSeriesSetComplexType castor,
                                     final TimeSeriesType timeSeriesType,
                                     final Parameter parameter,
                                     final boolean validateLevels,
                                     final ConfigFile configFile) throws ValidationException {
        int synchLevel = CastorUtils.parseNonNegativeInt(castor.getSynchLevel(), -1, "synchLevel");

        // When nothing is configured, temporary series get 9 and all others -1. This differs from
        // getDefaultSyncLevel, which gives 0 for non-temporary types.
        if (synchLevel == -1) return timeSeriesType.isTemporary() ? 9 : -1;
        if (!validateLevels) {
            if (synchLevel == 0) return -1;
            if (synchLevel == 1) return -1;
        }
        if (synchLevel < 0) {
            log.error("Config.Error: Negative synch level " + synchLevel + " is not allowed for time series set " + parameter + '\n' + configFile);
            return -1;
        }
        if (timeSeriesType.isTemporary() && synchLevel != 9) {
            log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set " + parameter + '\n' + configFile);
            return 9;
        }

        // Levels 90 through 100 inclusive are reserved, so a configured 95 is logged and becomes
        // -1.
        if (synchLevel >= 90 && synchLevel <= 100) {
            log.error("Config.Error: Synch levels [90-100] are reserved for internal use in time series set " + parameter + '\n' + configFile);
            return -1;
        }

        if (timeSeriesType.isSimulated() && synchLevel == 1) {
            log.error("Config.Error: Synch level 1 is not allowed for simulated " + parameter + '\n' + configFile);
            return 0;
        }

        if (timeSeriesType.isExternal() && synchLevel == 0) {
            log.error("Config.Error: Synch level 0 is not allowed for external " + parameter + '\n' + configFile);
            return 1;
        }
        return synchLevel;
    }


    private static Parameters getDomainParameters(final TimeSeriesSetComplexType castor, final RegionParameters parameters, final boolean allowMissing) throws ValidationException {
        // No domain parameter ids gives Parameter.NONE. Otherwise each id must resolve, and the
        // first missing one throws.
        if (castor.getDomainParameterIdCount() == 0) return Parameter.NONE;
        return ParameterUtils.asList(Parameter.clasz.newArrayFromMappedOnNullThrow(castor.getDomainParameterId(),
                id -> parameters.get(id, allowMissing), ValidationException::new, id -> "Parameter with id " + id + " does not exist"));
    }

    /**
     * Interns the ensemble id and writes it back into the castor. The id "main" is handled first,
     * and other ids then choose between explicit member ids, one index and an index range, in that
     * order.
     */
    private static EnsembleSelection getEnsembleSelection(final TimeSeriesSetComplexType castor, ConfigFile configFile) throws ValidationException {
        final String ensembleId = TextUtils.intern(castor.getEnsembleId());
        castor.setEnsembleId(ensembleId);
        final TimeSeriesSetComplexTypeChoice4 selection = castor.getTimeSeriesSetComplexTypeChoice4();
        if (TextUtils.equals(ensembleId, "main")) {
            if (selection == null) return EnsembleSelection.ONLY_MAIN;
            // When a config file is known and "main" comes with member ids or an index other than
            // "0", a warning is logged and only the main member is selected. Without a member
            // selection, ONLY_MAIN is returned.
            if (configFile != ConfigFile.NONE && (selection.getEnsembleMemberIdCount() != 0 || !TextUtils.equals(selection.getEnsembleMemberIndex(), "0"))) {
                log.warn("Config.Warn: Do not specify members or regular expression for ensemble main in time series set\n" + configFile);
                return EnsembleSelection.ONLY_MAIN;
            }
            return EnsembleSelection.NONE;
        }
        if (ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId)) {
            throw new ValidationException("@$# characters are not allowed in ensemble id " + ensembleId);
        }

        // Neither an id nor a selection means no ensemble selection. An id alone selects that
        // whole ensemble.
        if (selection == null && ensembleId == null) return EnsembleSelection.NONE;
        if (selection == null) return new EnsembleSelection(ensembleId);
        if (selection.getEnsembleMemberIdCount() > 0)
            return new EnsembleSelection(ensembleId, getEnsembleMemberIds(selection));

        // A single index becomes a one-element range, so index 3 becomes the range 3..3.
        int index = CastorUtils.parseNonNegativeInt(selection.getEnsembleMemberIndex(), -1, "ensembleMemberIndex");
        if (index != -1) return new EnsembleSelection(ensembleId, IntRange.create(index));

        EnsembleMemberIndexRangeComplexType ensembleMemberIndexRange = selection.getEnsembleMemberIndexRange();
        // Missing bounds become Integer.MIN_VALUE and Integer.MAX_VALUE, so an omitted start means
        // from the first member. For example, start 5 and end 2 is rejected.
        int start = CastorUtils.parseNonNegativeInt(ensembleMemberIndexRange.getStart(), Integer.MIN_VALUE, "start");
        int end = CastorUtils.parseNonNegativeInt(ensembleMemberIndexRange.getEnd(), Integer.MAX_VALUE, "end");
        if (end < start) {
            throw new ValidationException("ensembleMemberEndIndex < ensembleMemberStartIndex " + end + " < " + start + " TimeSeriesSet " + castor.getParameterId());
        }
        return new EnsembleSelection(ensembleId, IntRange.create(start, end));
    }

    private static String[] getEnsembleMemberIds(final TimeSeriesSetComplexTypeChoice4 selection) throws ValidationException {
        // The member ids are copied before checking, and each id with a special character raises a
        // ValidationException naming it.
        final String[] ids = Clasz.strings.copyOfArray(selection.getEnsembleMemberId());
        ObjectArrayUtils.forEachWhereThrow(ids, IdsCompressUtils::containsSpecialChar, ValidationException::new, id -> "@$# characters are not allowed in ensemble member id " + id);
        return ids;
    }

    public static String getChainageLocationSetId(final TimeSeriesSetComplexType castor) {
        // Reads the chainage location set id straight from the castor without resolving it, and
        // gives null when the location choice is absent.
        if (castor.getTimeSeriesSetComplexTypeChoice2() == null) return null;
        return castor.getTimeSeriesSetComplexTypeChoice2().getChainageLocationSetId();
    }

    /**
     * Builds a castor from a set, roughly reversing createFromCastor. Defaults (NEVER periods,
     * NONE cycle, synch level -1, no expiry, identity transformation) are left out instead of
     * written.
     */
    public static TimeSeriesSetComplexType getCastorObject(final TimeSeriesSet set) {
        final TimeSeriesSetComplexType castor = new TimeSeriesSetComplexType();

        final ModuleInstanceDescriptors moduleInstanceDescriptors = set.anyLocation.getModuleInstanceDescriptors();

        final TimeSeriesSetComplexTypeChoice tsSetChoice = new TimeSeriesSetComplexTypeChoice();
        // A module instance set is written by id. Any other descriptor list is written as separate
        // module instance ids, in list order.
        if (set.getModuleInstanceSet() != null) {
            tsSetChoice.setModuleInstanceSetId(set.getModuleInstanceSet().getId());
        } else {
            for (int i = 0, len = moduleInstanceDescriptors.size(); i < len; i++) {
                tsSetChoice.addModuleInstanceId(moduleInstanceDescriptors.get(i).getId());
            }
        }
        castor.setTimeSeriesSetComplexTypeChoice(tsSetChoice);

        castor.setParameterId(set.anyLocation.getParameter().getId());

        final QualifierSet qualifierSet = set.anyLocation.getQualifierSet();
        if (qualifierSet != QualifierSet.NONE) {
            castor.setQualifierId(Clasz.strings.newArrayFromMapped(qualifierSet, Qualifier::getId));
        }

        castor.setTimeStep(CastorUtils.getTimeStepCastorObject(set.anyLocation.getTimeStep()));

        // Sets in READ_COMPLETE_FORECAST mode get no view period element. All other modes get one
        // built by DataStoreCastorUtils from the set.
        if (set.anyLocation.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            final TimeSeriesSetComplexTypeChoice3 complexTypeChoice3 = new TimeSeriesSetComplexTypeChoice3();
            final TimeSeriesSetRelativePeriodComplexType periodComplexType = DataStoreCastorUtils.getTimeSeriesSetRelativePeriodCastorObject(set);
            complexTypeChoice3.setRelativeViewPeriod(periodComplexType);
            castor.setTimeSeriesSetComplexTypeChoice3(complexTypeChoice3);
        }

        castor.setTimeSeriesType(set.anyLocation.getTimeSeriesType().getName());

        castor.setValueType(set.anyLocation.getOriginalValueType().getName());

        final TimeSeriesSetComplexTypeChoice2 locationChoice = new TimeSeriesSetComplexTypeChoice2();
        // When the original locations are a LocationSet, only its id is written. Otherwise each
        // original location id is listed, and selected locations are not written.
        if (set.getLocationSet() != null) {
            locationChoice.setLocationSetId(set.getLocationSet().getId());
        } else {
            for (int i = 0, len = set.originalLocations.size(); i < len; i++) {
                locationChoice.addLocationId(set.originalLocations.get(i).getId());
            }
        }

        if (set.anyLocation.getLocationRelation() != LocationRelation.NONE) {
            castor.setLocationRelationId(set.anyLocation.getLocationRelation().getId());
        }

        castor.setTimeSeriesSetComplexTypeChoice2(locationChoice);

        castor.setReadWriteMode(set.anyLocation.getReadWriteMode().getName());

        copyEnsembleSelectionToCastor(set.anyLocation.getEnsembleSelection(), castor);

        // Synch level -1 is omitted, so re-reading such a castor gives -1 for non-temporary types
        // through getSynchLevel's default.
        if (set.anyLocation.getSynchLevel() != -1) {
            castor.setSynchLevel(Integer.toString(set.anyLocation.getSynchLevel()));
        }

        // Only positive expiry spans are written, so the Long.MIN_VALUE no-expiry value never
        // appears in the castor.
        if (set.anyLocation.getExpiryTimeSpanMillis() > 0) {
            castor.setExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(set.anyLocation.getExpiryTimeSpanMillis()));
        }

        if (set.getAggregationPeriod() != RelativePeriod.NEVER) {
            castor.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(set.getAggregationPeriod()));
        }

        if (set.getCycle() != TimeSpan.NONE) {
            castor.setCycle(CastorUtils.getCalendarTimeSpanCastorObject(set.getCycle()));
        }

        ReadTransformation readTransformation = set.anyLocation.getOptionalFields().getReadTransformation();
        // Each part of a non-NONE transformation is written only when it differs from its neutral
        // value: delay 0, divider 1, multiplier 1, incrementer 0.
        if (readTransformation != ReadTransformation.NONE) {
            final long delayMillis = readTransformation.getDelayMillis();
            final float divider = readTransformation.getDivider();
            final float multiplier = readTransformation.getMultiplier();
            final float incrementer = readTransformation.getIncrementer();
            if (delayMillis != 0) {
                castor.setDelay(CastorUtils.getTimeShiftCastorObject(delayMillis));
            }
            if (divider != 1.0F) {
                castor.setDivider(Float.toString(divider));
            }
            if (multiplier != 1.0F) {
                castor.setMultiplier(Float.toString(multiplier));
            }
            if (incrementer != 0F) {
                castor.setIncrementer(Float.toString(incrementer));
            }
        }

        return castor;
    }

    /**
     * Mirrors getEnsembleSelection in reverse. NONE writes nothing. The ensemble id is written
     * when present, and a member selection then becomes a single index, an index range, or a list
     * of fixed member ids.
     */
    private static void copyEnsembleSelectionToCastor(final EnsembleSelection ensembleSelection, final TimeSeriesSetComplexType castor) {
        assert ensembleSelection != null;
        if (ensembleSelection == EnsembleSelection.NONE) return;
        if (ensembleSelection.getEnsembleId() != null) {
            castor.setEnsembleId(ensembleSelection.getEnsembleId());
        }
        if (!ensembleSelection.hasMemberSelection()) return;
        final TimeSeriesSetComplexTypeChoice4 choice = new TimeSeriesSetComplexTypeChoice4();
        final IntRange memberRange = ensembleSelection.getMemberRange();
        if (memberRange != null) {
            // A range of exactly one member is written as an index. Otherwise each bound is
            // written only if the range has it, so an open-ended range leaves start or end out.
            if (memberRange.size() == 1) {
                choice.setEnsembleMemberIndex(Integer.toString(memberRange.getMinInt()));
            } else {
                EnsembleMemberIndexRangeComplexType range = new EnsembleMemberIndexRangeComplexType();
                if (memberRange.hasMin()) range.setStart(Integer.toString(memberRange.getMinInt()));
                if (memberRange.hasMax()) range.setEnd(Integer.toString(memberRange.getMaxInt()));
                choice.setEnsembleMemberIndexRange(range);
            }
            castor.setTimeSeriesSetComplexTypeChoice4(choice);
        } else if (ensembleSelection.getFixedMemberIdCount() > 0) {
            for (int i = 0, len = ensembleSelection.getFixedMemberIdCount(); i < len; i++) {
                choice.addEnsembleMemberId(ensembleSelection.getFixedMemberId(i));
            }
        } else {
            // A member selection that is neither a range nor a fixed id list cannot be written and
            // raises UnsupportedOperationException.
            throw new UnsupportedOperationException("Ensemble selection type not implemented yet");
        }

        castor.setTimeSeriesSetComplexTypeChoice4(choice);
    }

    // ######################################################################################
    // ### PART MANUAL
    // ######################################################################################

    public TimeSeriesSet(final String description,
                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                         final TimeSeriesValueType valueType,
                         final Parameter parameter,
                         final QualifierSet qualifierSet,
                         final Locations originalLocations,
                         final TimeSeriesType timeSeriesType,
                         final TimeStep timeStep,
                         final RelativePeriod aggregationPeriod,
                         final TimeSpan cycleTimeSpan,
                         final RelativePeriod viewPeriod,
                         final TimeSeriesReadWriteMode readWriteMode,
                         final EnsembleSelection ensembleSelection, Builder builder) {
        // Single-module convenience form. It fills the rest with neutral values: no domain
        // parameters, no relation, no flags, NEVER forecast period, TO_ZERO search period,
        // irregular cardinal step, no expiry, the type's default synch level, no transformation
        // and plot index -1.
        this(description, moduleInstanceDescriptor, valueType, parameter, Parameter.NONE, qualifierSet,
                LocationRelation.NONE, originalLocations, timeSeriesType, timeStep, aggregationPeriod,
                cycleTimeSpan, viewPeriod, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO,
                IrregularTimeStep.INSTANCE, readWriteMode, Long.MIN_VALUE, getDefaultSyncLevel(timeSeriesType), ReadTransformation.NONE, ensembleSelection, -1, builder);
    }

    public TimeSeriesSet(final String description,
                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                         final TimeSeriesValueType valueType,
                         final Parameter parameter,
                         final QualifierSet qualifierSet,
                         final Locations originalLocations,
                         final TimeSeriesType timeSeriesType,
                         final TimeStep timeStep,
                         final RelativePeriod aggregationPeriod,
                         final TimeSpan cycleTimeSpan,
                         final RelativePeriod viewPeriod,
                         final TimeSeriesReadWriteMode readWriteMode, Builder builder) {
        // Same as the constructor above, but with EnsembleSelection.NONE as the ensemble
        // selection.
        this(description, moduleInstanceDescriptor, valueType, parameter, Parameter.NONE, qualifierSet,
                LocationRelation.NONE, originalLocations, timeSeriesType, timeStep, aggregationPeriod,
                cycleTimeSpan, viewPeriod, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO,
                IrregularTimeStep.INSTANCE, readWriteMode, Long.MIN_VALUE, getDefaultSyncLevel(timeSeriesType), ReadTransformation.NONE, EnsembleSelection.NONE, -1, builder);
    }

    /**
     * Temporary types get 9 and every other type gets 0. It is used by the convenience
     * constructors, not by castor parsing.
     */
    public static int getDefaultSyncLevel(TimeSeriesType timeSeriesType) {
        if (timeSeriesType.isTemporary()) return 9;
        return 0;
    }

    /**
     * Every parsing path and convenience constructor ends here. The values are pushed into the
     * given builder, which builds and interns a set, and this instance then copies that set's
     * fields. The caller gets a new object, not the interned one.
     */
    public TimeSeriesSet(final String description,
                  final ModuleInstanceDescriptors moduleInstanceDescriptors,
                  final TimeSeriesValueType valueType,
                  final Parameter parameter,
                  final Parameters domainParameters,
                  final QualifierSet qualifierSet,
                  final LocationRelation locationRelation,
                  final Locations originalLocations,
                  final TimeSeriesType timeSeriesType,
                  final TimeStep timeStep,
                  final RelativePeriod aggregationPeriod,
                  final TimeSpan cycleTimeSpan,
                  final RelativePeriod viewPeriod,
                  final int events,
                  final RelativePeriod fcstPeriod,
                  final RelativePeriod externalForecastSearchPeriod,
                  final TimeStep externalForecastCardinalTimeStep,
                  final TimeSeriesReadWriteMode readWriteMode,
                  final long expiryTimeMillis,
                  final int synchLevel,
                  final ReadTransformation readTransformation,
                  final EnsembleSelection ensembleSelection,
                  final int plotIndex, Builder builder) {
        // The builder passed in is changed in place by these setters. A caller reusing one builder
        // for several sets, as the array createFromCastor overload does, carries fields over
        // unless they are set again here.
        final TimeSeriesSet timeSeriesSet = builder
                .setDescription(description)
                .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                .setValueType(valueType)
                .setParameter(parameter)
                .setDomainParameters(domainParameters)
                .setQualifierSet(qualifierSet)
                .setLocationRelation(locationRelation)
                .setOriginalLocations(originalLocations)
                .setTimeSeriesType(timeSeriesType)
                .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                .setFlags(events)
                .setRelativeForecastPeriod(fcstPeriod)
                .setTimeStep(timeStep)
                .setAggregationPeriod(aggregationPeriod)
                .setCycle(cycleTimeSpan)
                .setRelativeViewPeriod(viewPeriod)
                .setRelativeExternalForecastSearchPeriod(externalForecastSearchPeriod)
                .setExternalForecastTimeCardinalTimeStep(externalForecastCardinalTimeStep)
                .setReadWriteMode(readWriteMode)
                .setExpiryTimeSpanMillis(expiryTimeMillis)
                .setSynchLevel(synchLevel)
                .setReadTransformation(readTransformation)
                .setEnsembleSelection(ensembleSelection)
                .setPlotIndex(plotIndex)
                .setBaseTimeSeriesSet(null).build();

        this.anyLocation = timeSeriesSet.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = timeSeriesSet.originalLocations;
        this.selectedLocations = timeSeriesSet.selectedLocations;
        // Because the base was set to null above, this resolves to this, making the constructed
        // instance its own base.
        this.baseTimeSeriesSet = (TimeSeriesSet) ObjectUtils.defaultIfNull(builder.getBaseTimeSeriesSet(), this);
        // Coverage post-processing is always NONE here, whatever the builder carried.
        this.coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    public String getDescription() {
        return anyLocation.getOptionalFields().getDescription();
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        // Returns only the first descriptor, even when the set refers to several module instances
        // or a module instance set.
        return anyLocation.getModuleInstanceDescriptors().get(0);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return anyLocation.getModuleInstanceDescriptors();
    }

    public ModuleInstanceSet getModuleInstanceSet() {
        // Non-null only when the descriptors are a ModuleInstanceSet. getCastorObject uses this to
        // choose between writing a set id and writing separate ids.
        if (anyLocation.getModuleInstanceDescriptors() instanceof ModuleInstanceSet) {
            return (ModuleInstanceSet) anyLocation.getModuleInstanceDescriptors();
        } else {
            return null;
        }
    }

    public TimeSeriesValueType getOriginalValueType() {
        return anyLocation.getOriginalValueType();
    }

    public TimeSeriesValueType getValueType() {
        return anyLocation.getValueType();
    }

    public int getMinimalTimeSeriesCount(final Period period) {
        // Counts the locations visible in the period after any location relation is applied, one
        // series per location.
        return getLocations(period).size();
    }

    /**
     * A coverage post-processing type decides the array type. For example, GRID_CELLS_AVERAGE
     * reduces to SCALAR and VERTICAL_PROFILE gives COVERAGE. With no post-processing, flag 8 or
     * flag 4 gives COVERAGE, and otherwise the AnyLocation decides.
     */
    public TimeSeriesArray.Type getArrayType() {
        switch (coveragePostProcessing.getType()) {
            case LONGITUDINAL_PROFILE:
            case LONGITUDINAL_SIGMA_REFERENCE:
            case GRID_SIGMA_POINT:
            case VERTICAL_PROFILE:
                return TimeSeriesArray.Type.COVERAGE;
            case GRID_CELLS_AVERAGE:
            case GRID_SIGMA_REFERENCE:
            case AREA_MASS_BALANCE:
            case GRID_CELLS_AREA_TIMES_AVERAGE:
            case GRID_CELLS_SUMMATION:
                return TimeSeriesArray.Type.SCALAR;
            case LONGITUDINAL_2D_PROFILE:
                return TimeSeriesArray.Type.SCALAR_MAP;
            case NONE:
                if (isOnThyFlyVerticalProfile())
                    return TimeSeriesArray.Type.COVERAGE;
                if (isOnTheFlyLongitudinalProfile())
                    return TimeSeriesArray.Type.COVERAGE;
                return anyLocation.getArrayType();
        }
        // Reached only for a post-processing type not listed in the switch.
        throw new RuntimeException();
    }

    public Parameter getParameter() {
        return anyLocation.getParameter();
    }

    public boolean parameterEquals(Parameter other) {
        return anyLocation.parameterEquals(other);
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

    public Locations getLocations(long time) {
        // The single time is turned into a Period and passed to the period overload.
        return getLocations(Period.create(time));
    }

    public Period getValidPeriod(long time) {
        // Sets whose locations do not depend on time are valid for any time. Otherwise the cached
        // change times are used to find the period around the given time in which the locations
        // stay the same.
        if (!originalLocations.isTimeDependent()) return Period.ANY_TIME;
        return LocationUtils.normalizePeriod(CACHED_RELATION_AND_VISIBILITY_TIMES.computeIfAbsent(identityKey, TimeSeriesSet::computeRelationAndVisibilityTimes, this, MemorySizeUtils::sizeOf), time, time);
    }

    public Locations getLocations(final Period period) {
        // Without a relation, the visible original locations are returned. With one, they are
        // mapped to their related locations for the period.
        if (anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return originalLocations.getVisible(period);
        } else {
            return LocationUtils.toRelatedLocations(originalLocations, anyLocation.getLocationRelation(), period);
        }
    }

    public boolean containsVisibleLocation(final Period period) {
        // Uses the original locations and the relation, and never the selected locations.
        return LocationUtils.containsVisible(originalLocations, anyLocation.getLocationRelation(), period);
    }

    private long[] computeRelationAndVisibilityTimes() {
        // A location set's constraint is passed on only when it depends on time. Explicit location
        // lists and time-independent sets pass null.
        LocationSet locationSet = getLocationSet();
        Constraint<Location> constraint = locationSet != null && locationSet.hasTimeDependentConstraint() ? locationSet.getConstraint() : null;
        return LocationUtils.getRelationAndVisibilityTimes(originalLocations, anyLocation.getLocationRelation(), constraint);
    }

    @Deprecated
    public Locations getOriginalLocations() {
        return originalLocations;
    }

	/**
	 * Filled only through the location selection filter path. createSelectionForLocationFilter
	 * sets it and the copy constructor keeps it.
	 */
	public Locations getSelectedLocations() {
		return selectedLocations;
	}

    public SelectionFilter getLocationSelectionFilter() {
        return anyLocation.getOptionalFields().getLocationSelectionFilter();
    }

    public Locations getOriginalLocations(long time) {
        return originalLocations.getVisible(Period.create(time));
    }

    public Locations getOriginalLocations(final Period period) {
        // ANY_TIME returns the stored locations unchanged without a visibility filter, while the
        // single-time overload above always filters.
        if (period == Period.ANY_TIME) return originalLocations;
        return originalLocations.getVisible(period);
    }

    public TimeSeriesType getTimeSeriesType() {
        return anyLocation.getTimeSeriesType();
    }

    public TimeStep getTimeStep() {
        return anyLocation.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod() {
        return anyLocation.getOptionalFields().getAggregationPeriod();
    }

    public long getAggregationMillis() {
        return anyLocation.getAggregationMillis();
    }

    public TimeSpan getCycle() {
        return anyLocation.getOptionalFields().getCycle();
    }

    public RelativePeriod getRelativeViewPeriod() {
        return anyLocation.getRelativeViewPeriod();
    }

    public RelativePeriod getRelativeForecastPeriod() {
        return anyLocation.getOptionalFields().getRelativeForecastPeriod();
    }

    public RelativePeriod getValidationViewPeriod() {
        return anyLocation.getOptionalFields().getValidationViewPeriod();
    }

    public TimeSeriesReadWriteMode getReadWriteMode() {
        return anyLocation.getReadWriteMode();
    }

    public ReadTransformation getReadTransformation() {
        return anyLocation.getOptionalFields().getReadTransformation();
    }

    public EnsembleSelection getEnsembleSelection() {
        return anyLocation.getEnsembleSelection();
    }

    public boolean isWritable() {
        return anyLocation.isWritable();
    }

    public TimeSeriesSet createForLocation(final Location location) {
        // Returns this only for a single identical location with no relation. Without a relation,
        // the copy constructor keeps AnyLocation. With a relation, the set is rebuilt with the
        // relation removed, because the single location is taken as already resolved.
        Arguments.require.notNullAndNotSame(Location.NONE, location);

        if (originalLocations.size() == 1 && originalLocations.get(0) == location && anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return this;
        } else if (anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return new TimeSeriesSet(this, plotIndex, location, selectedLocations, coveragePostProcessing);
        } else {
            return toBuilder().setOriginalLocations(location).setLocationRelation(LocationRelation.NONE).build();
        }
    }

    public TimeSeriesSet createForValueType(final TimeSeriesValueType valueType) {
        // The check is against the original value type. A SAMPLE target is refused unless the set
        // is external historical with an irregular time step, the same rule the castor parser
        // enforces.
        if (anyLocation.getOriginalValueType() == valueType) return this;
        Arguments.require.notNull(valueType).not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL).not(valueType == TimeSeriesValueType.SAMPLE && anyLocation.getTimeStep() != IrregularTimeStep.INSTANCE);
        return toBuilder().setValueType(valueType).build();
    }

    public TimeSeriesSet createForOverrulable() {
        // Sets bits 1 and 2 together, so a set with only one side overrulable gets both.
        if (isStartOverrulable() && isEndOverrulable()) return this;
        // start and end overrulable
        return toBuilder().addFlags(3).build();
    }

    public TimeSeriesSet createSelectionForLocationFilter(final Locations selectedLocations) {
        // Only valid once a location selection filter is configured. The result shares
        // AnyLocation, becomes its own base, and takes the new selected locations.
        if (anyLocation.getOptionalFields().getLocationSelectionFilter() == SelectionFilter.NONE) throw new IllegalStateException("locationSelectionFilter == SelectionFilter.NONE");
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    public TimeSeriesSet createForSynchLevel(int synchLevel) {
        // Rebuilding through toBuilder also interns through a NONE region sequence, so the result
        // is a new instance even when an equal set exists elsewhere.
        if (anyLocation.getSynchLevel() == synchLevel) return this;
        else return toBuilder().setSynchLevel(synchLevel).build();
    }

    public TimeSeriesSet createForIndex(int plotIndex) {
        if (this.plotIndex == plotIndex) return this;
        return toBuilder().setPlotIndex(plotIndex).build();
    }

    public TimeSeriesSet createForRelation(LocationRelation locationRelation) {
        if (anyLocation.getLocationRelation() == locationRelation) return this;
        else return toBuilder().setLocationRelation(locationRelation).build();
    }

    /**
     * Unlike createForLocations, any relation is kept, and only identity of the locations object
     * decides whether this is returned.
     */
    public TimeSeriesSet createForOriginalLocations(Locations newOriginalLocations) {
        if (originalLocations == newOriginalLocations) {
            return this;
        } else {
            return new TimeSeriesSet(this, plotIndex, newOriginalLocations, selectedLocations, coveragePostProcessing);
        }
    }

    /**
     * When a relation exists, it is removed through a full rebuild, because the new locations are
     * taken to be the final ones. Without a relation, only the locations are swapped.
     */
    public TimeSeriesSet createForLocations(Locations newlocations) {
        if (originalLocations == newlocations && anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return this;
        } else if (anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return new TimeSeriesSet(this, plotIndex, newlocations, selectedLocations, coveragePostProcessing);
        } else {
            return toBuilder().setOriginalLocations(newlocations).setLocationRelation(LocationRelation.NONE).build();
        }
    }

    public TimeSeriesSet createForParameter(final Parameter parameter) {
        if (anyLocation.getParameter() == parameter) return this;
        return toBuilder().setParameter(parameter).build();
    }

    public TimeSeriesSet createForModuleInstance(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // Returns this only when the set already holds exactly that one descriptor. Otherwise all
        // descriptors are replaced by the single one.
        if (anyLocation.getModuleInstanceDescriptors().size() == 1 && anyLocation.getModuleInstanceDescriptors().get(0) == moduleInstanceDescriptor) {
            return this;
        } else {
            return toBuilder().setModuleInstanceDescriptors(moduleInstanceDescriptor).build();
        }
    }

    public TimeSeriesSet createForTimeSeriesType(final TimeSeriesType timeSeriesType) {
        Arguments.require.notNull(timeSeriesType);
        if (anyLocation.getTimeSeriesType() == timeSeriesType) return this;
        // Sample sets are tied to EXTERNAL_HISTORICAL, so any type change is refused.
        if (anyLocation.getOriginalValueType() == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        // Switching to HISTORICAL_EVENT drops the module instances. Switching to a temporary type
        // forces synch level 9 to match the castor rule.
        return toBuilder()
                .setModuleInstanceDescriptors(timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ? ModuleInstanceDescriptor.NONE : anyLocation.getModuleInstanceDescriptors())
                .setSynchLevel(timeSeriesType.isTemporary() ? 9 : anyLocation.getSynchLevel())
                .setTimeSeriesType(timeSeriesType).build();
    }

    public TimeSeriesSet createForQualifierSet(final QualifierSet qualifierSet) {
        if (anyLocation.getQualifierSet().equals(qualifierSet)) return this;
        return toBuilder().setQualifierSet(qualifierSet).build();
    }

    public TimeSeriesSet createForRelativeViewPeriod(final RelativePeriod viewPeriod) {
        if (anyLocation.getRelativeViewPeriod().equals(viewPeriod)) return this;
        return toBuilder().setRelativeViewPeriod(viewPeriod).build();
    }

    public TimeSeriesSet createForValidationViewPeriod(final RelativePeriod validationViewPeriod) {
        if (anyLocation.getOptionalFields().getValidationViewPeriod().equals(validationViewPeriod)) return this;
        return toBuilder().setValidationViewPeriod(validationViewPeriod).build();
    }

    /**
     * Only the overrulable sides are replaced, and an open side of the new period is ignored. For
     * example, with view (-2d, +1d), only the start overrulable and a new period (-5d, +3d), the
     * result is (-5d, +1d). If neither side can change, this is returned.
     */
    public TimeSeriesSet createForOverrulableRelativeViewPeriod(final RelativePeriod viewPeriod) {
        if (anyLocation.getRelativeViewPeriod().equals(viewPeriod)) return this;
        final boolean adaptExportStart = isStartOverrulable() && viewPeriod.getRelativeStartTime() != Long.MIN_VALUE;
        final boolean adaptExportEnd = isEndOverrulable() && viewPeriod.getRelativeEndTime() != Long.MAX_VALUE;
        if (!adaptExportStart && !adaptExportEnd) return this;
        final long start = adaptExportStart ? viewPeriod.getRelativeStartTime() : anyLocation.getRelativeViewPeriod().getRelativeStartTime();
        final long end = adaptExportEnd ? viewPeriod.getRelativeEndTime() : anyLocation.getRelativeViewPeriod().getRelativeEndTime();
        RelativePeriod relativePeriod = new RelativePeriod(start, end);
        return toBuilder().setRelativeViewPeriod(relativePeriod).build();
    }

    public TimeSeriesSet createForReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        if (anyLocation.getReadWriteMode() == readWriteMode) {
            return this;
        } else {
            return toBuilder().setReadWriteMode(readWriteMode).build();
        }
    }

    public TimeSeriesSet createForAggregationPeriod(RelativePeriod aggregationPeriod) {
        if (anyLocation.getOptionalFields().getAggregationPeriod().equals(aggregationPeriod)) {
            return this;
        } else {
            return toBuilder().setAggregationPeriod(aggregationPeriod).build();
        }
    }

    public TimeSeriesSet createForCycle(TimeSpan cycle) {
        if (anyLocation.getOptionalFields().getCycle().equals(cycle)) {
            return this;
        } else {
            return toBuilder().setCycle(cycle).build();
        }
    }

    public TimeSeriesSet createSubSet(Locations subLocations) {
        // Keeps the original locations that also occur in subLocations, through retainAll, and
        // returns this only when the same object is passed.
        if (originalLocations == subLocations) {
            return this;
        } else {
            return new TimeSeriesSet(this, plotIndex, originalLocations.retainAll(subLocations), selectedLocations, coveragePostProcessing);
        }
    }

    /**
     * The order follows the subset argument, and descriptors not in this set are dropped. Null
     * means no overlap, not an empty set, so callers must check for it.
     */
    public TimeSeriesSet createSubSet(ModuleInstanceDescriptors moduleInstanceSubset) {
        List<ModuleInstanceDescriptor> subList = new ArrayList<>();
        for (int i = 0; i < moduleInstanceSubset.size(); i++) {
            if (anyLocation.getModuleInstanceDescriptors().contains(moduleInstanceSubset.get(i)))
                subList.add(moduleInstanceSubset.get(i));
        }
        if (subList.isEmpty()) return null;
        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(subList)).build();
    }

    /**
     * A null include list accepts everything, and exclude is applied after include. For example,
     * include Import* and exclude ImportOld keep ImportA and drop ImportOld. Null is returned when
     * nothing remains.
     */
    public TimeSeriesSet createSubSet(WildcardPattern[] include, WildcardPattern[] exclude) {
        if (include == null && exclude == null) return this;
        List<ModuleInstanceDescriptor> subList = new ArrayList<>();
        for (int i = 0, len = anyLocation.getModuleInstanceDescriptors().size(); i < len; i++) {
            final ModuleInstanceDescriptor mic = anyLocation.getModuleInstanceDescriptors().get(i);
            if (include == null || WildcardPattern.matchesAny(include, mic.getId()))
                if (exclude == null || !WildcardPattern.matchesAny(exclude, mic.getId())) subList.add(mic);
        }
        if (subList.isEmpty()) return null;
        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(subList)).build();
    }

    /**
     * Collects matching locations into an array that starts with ten slots and grows as needed.
     * Null is returned when none match.
     */
    public TimeSeriesSet createSubSet(Predicate<Location> filter) {
        Location[] locations = new Location[10];
        int count = 0;
        for (int i = 0; i < originalLocations.size(); i++) {
            Location location = originalLocations.get(i);
            if (filter.test(location)) {
                locations = Location.clasz.ensureCapacity(locations, count + 1);
                locations[count++] = location;
            }
        }
        if (count == 0) return null;

        Locations subLocaitons = LocationUtils.asList(locations, 0, count);
        if (originalLocations == subLocaitons) return this;
        return new TimeSeriesSet(this, plotIndex, subLocaitons, selectedLocations, coveragePostProcessing);
    }

    public TimeSeriesSet createSubSet(Constraint<Location> filter) {
        // The always-valid constraint returns this without filtering. An empty result gives null,
        // and an unchanged list object gives this.
        if (filter == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
        Locations subLocations = originalLocations.getSubSet(filter);
        if (subLocations.isEmpty()) return null;
        if (originalLocations == subLocations) return this;
        return new TimeSeriesSet(this, plotIndex, subLocations, selectedLocations, coveragePostProcessing);
    }

    /**
     * The early return needs the same locations object and no relation. Otherwise the copy
     * constructor keeps AnyLocation, including any relation.
     */
    public TimeSeriesSet newLocations(final Locations locs) {
        if (originalLocations == locs && anyLocation.getLocationRelation() == LocationRelation.NONE) {
            return this;
        }
        return new TimeSeriesSet(this, plotIndex, locs, selectedLocations, coveragePostProcessing);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing hash codes first gives a quick rejection. The class check then uses exact
        // class equality, so only TimeSeriesSet instances, and no subclasses, can be equal.
        if (this.hashCode() != obj.hashCode()) return false;
        if (TimeSeriesSet.class != obj.getClass()) return false;
        return equals((TimeSeriesSet) obj);
    }

    @Override
    public int hashCode() {
        // Only AnyLocation and original locations are hashed. Plot index, selected locations, base
        // set and coverage post-processing do not affect it, and the last three are not compared
        // by equals either.
        return 31 * anyLocation.hashCode() + originalLocations.hashCode();
    }

    /**
     * The plot index is compared in addition to the hashed fields, so two sets differing only in
     * index are unequal but share a hash code.
     */
    public boolean equals(TimeSeriesSet other) {
        if (this == other) return true;
        if (other == null) return false;
        if (this.hashCode() != other.hashCode()) return false;
        if (plotIndex != other.plotIndex) return false;
        if (!anyLocation.equals(other.anyLocation)) return false;
        return (originalLocations.equals(other.originalLocations));
    }

    public boolean timeSeriesEqualsIgnoreLocationAndEnsembleMember(TimeSeriesSet other) {
        if (this == other) return true;
        if (other == null) return false;
        // Compares only the AnyLocation parts while ignoring the ensemble member, so sets at
        // different locations or members can match.
        return anyLocation.timeSeriesEqualsIgnoreEnsembleMember(other.anyLocation);
    }

    public boolean keyEqualsIgnoreLocationAndEnsembleMember(TimeSeriesSet other) {
        if (this == other) return true;
        if (other == null) return false;
        return anyLocation.keyEqualsIgnoreEnsembleMember(other.anyLocation);
    }

    public boolean periodEquals(TimeSeriesSet other) {
        if (this == other) return true;
        if (other == null) return false;
        return anyLocation.periodEquals(other.anyLocation);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(16);

        // A single location prints as ";loc=<location>". Longer lists print at most the first
        // three, followed by ", ... " and the total count, and then the AnyLocation text.
        if (originalLocations.size() == 1) {
            builder.append(";loc=" + originalLocations.get(0));
        } else {
            builder.append("; loc=");
            int maxLoc = originalLocations.size();
            if (originalLocations.size() > 3) maxLoc = 3;
            for (int i = 0; i < maxLoc; i++) {
                builder.append(originalLocations.get(i) + ",");
            }
            if (originalLocations.size() > 3) {
                builder.append(", ... " + (originalLocations.size()));
            }
        }
        builder.append(';');

        builder.append(anyLocation);

        return builder.toString();
    }

    /**
     * Same behaviour as createForRelativeViewPeriod.
     */
    public TimeSeriesSet newViewPeriod(final RelativePeriod viewPeriod) {
        if (anyLocation.getRelativeViewPeriod().equals(viewPeriod)) return this;
        return toBuilder().setRelativeViewPeriod(viewPeriod).build();
    }

    public TimeSeriesSet newTimeStep(final TimeStep timeStep) {
        // Sample sets must keep the irregular time step, so any change of step throws.
        Arguments.require.notNull(timeStep);
        if (anyLocation.getTimeStep().equals(timeStep)) return this;
        if (anyLocation.getOriginalValueType() == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.getTimeStep() == IrregularTimeStep.INSTANCE;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        return toBuilder().setTimeStep(timeStep).build();
    }

    /**
     * Alias kept alongside createForReadWriteMode, as are the next two methods for their createFor
     * counterparts.
     */
    public TimeSeriesSet newReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        return createForReadWriteMode(readWriteMode);
    }

    public TimeSeriesSet newAggregationPeriod(RelativePeriod aggregationPeriod) {
        return createForAggregationPeriod(aggregationPeriod);
    }

    public TimeSeriesSet newWithTransformation(ReadTransformation readTransformation) {
        return createForReadTransformation(readTransformation);
    }

    public LocationSet getLocationSet() {
        // Non-null only when the original locations are a LocationSet object, and not for an
        // explicit list of locations.
        return originalLocations instanceof LocationSet ? (LocationSet) originalLocations : null;
    }

    public long getExpiryTimeSpanMillis() {
        return anyLocation.getExpiryTimeSpanMillis();
    }

    public int getSynchLevel() {
        return anyLocation.getSynchLevel();
    }

    public int getPlotIndex() {
        return plotIndex;
    }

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
        return anyLocation.getFlags();
    }

    public RelativePeriod getRelativeExternalForecastSearchPeriod() {
        return anyLocation.getOptionalFields().getRelativeExternalForecastSearchPeriod();
    }

    public TimeStep getExternalForecastTimeCardinalTimeStep() {
        return anyLocation.getOptionalFields().getExternalForecastTimeCardinalTimeStep();
    }

    public TimeSeriesSet createForEnsembleSelection(final EnsembleSelection ensembleSelection) {
        // Selections that run in a loop are refused, and an equal selection returns this.
        Arguments.require.notNull(ensembleSelection).not(ensembleSelection.isRunInLoop());
        if (ensembleSelection.equals(anyLocation.getEnsembleSelection())) return this;
        return toBuilder().setEnsembleSelection(ensembleSelection).build();
    }

    public TimeSeriesSet createForExpiryTime(long expiryTimeMillis) {
        // Only Long.MIN_VALUE (no expiry) or a non-negative span is accepted, so -1 throws while 0
        // is allowed.
        Arguments.require.not(expiryTimeMillis != Long.MIN_VALUE && expiryTimeMillis < 0);
        if (anyLocation.getExpiryTimeSpanMillis() == expiryTimeMillis) return this;
        return toBuilder().setExpiryTimeSpanMillis(expiryTimeMillis).build();
    }

    public TimeSeriesSet createForReadTransformation(ReadTransformation readTransformation) {
        if (anyLocation.getOptionalFields().getReadTransformation().equals(readTransformation)) return this;
        else return toBuilder().setReadTransformation(readTransformation).build();
    }

    public TimeSeriesSet createForCoveragePostProcessing(CoveragePostProcessing coveragePostProcessing) {
        // The post-processing lives on TimeSeriesSet and not on AnyLocation, so the builder
        // carries it separately.
        if (this.coveragePostProcessing.equals(coveragePostProcessing)) return this;
        return toBuilder().setCoveragePostProcessing(coveragePostProcessing).build();
    }

    public TimeSeriesSet addFlags(int flags) {
        // Returns this when every requested bit is already set. For example, flags 5 with a
        // request for 1 returns this, while a request for 3 rebuilds with 7.
        if ((anyLocation.getFlags() & flags) == flags) return this;
        return toBuilder().addFlags(flags).build();
    }

    /**
     * Unlike createForIndex, this neither rebuilds nor interns. It shares AnyLocation, and the
     * result becomes its own base.
     */
    public TimeSeriesSet createForPlotIndex(int plotIndex) {
        if (this.plotIndex == plotIndex) return this;
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    public boolean isScalarOrSample() {
        return getValueType().isScalarOrSample();
    }

    /**
     * Derives the historical counterpart of a simulated forecast set. It applies only when the
     * mode is not READ_COMPLETE_FORECAST, there is no forecast period (checked by identity), and
     * the modules name simulated historical descriptors. The parameter is swapped when it has a
     * simulated historical parameter.
     */
    public TimeSeriesSet getHistoricalSimulatedTimeSeriesSet() {
        if (anyLocation.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING) return null;
        if (anyLocation.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
        if (anyLocation.getOptionalFields().getRelativeForecastPeriod() != RelativePeriod.NEVER) return null;
        if (anyLocation.getModuleInstanceDescriptors().getSimulatedHistoricalModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
            return null;
        assert !anyLocation.getModuleInstanceDescriptors().getSimulatedHistoricalModuleInstanceDescriptors().isEmpty();
        final Builder builder = toBuilder();
        if (anyLocation.getParameter().getSimulatedHistoricalParameter() != null) {
            builder.setParameter(anyLocation.getParameter().getSimulatedHistoricalParameter());
        }
        return builder
                .setTimeSeriesType(TimeSeriesType.SIMULATED_HISTORICAL)
                .setModuleInstanceDescriptors(anyLocation.getModuleInstanceDescriptors().getSimulatedHistoricalModuleInstanceDescriptors()).build();
    }

    /**
     * Reverse of the method above. A simulated historical set becomes simulated forecasting with
     * the linked forecast modules, and the parameter is kept.
     */
    public TimeSeriesSet getForecastSimulatedTimeSeriesSet() {
        if (anyLocation.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL) return null;
        if (anyLocation.getModuleInstanceDescriptors().getSimulatedForecastModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE) {
            return null;
        }
        assert !anyLocation.getModuleInstanceDescriptors().getSimulatedForecastModuleInstanceDescriptors().isEmpty();
        return toBuilder()
                .setTimeSeriesType(TimeSeriesType.SIMULATED_FORECASTING)
                .setModuleInstanceDescriptors(anyLocation.getModuleInstanceDescriptors().getSimulatedForecastModuleInstanceDescriptors()).build();
    }

    public boolean isPeriodDefined() {
        return anyLocation.isPeriodDefined();
    }

    public TimeSeriesSet createEndOverrulable() {
        // Adds only bit 2 and leaves the start overrulable bit as it is.
        if (anyLocation.isEndOverrulable()) return this;
        // end overrulable
        return toBuilder().addFlags(2).build();
    }

    public TimeSeriesFilter toFilter(final Period period) {
        // The filter gets the visible or related locations for the period, and the ensemble id but
        // not the member selection. A null is passed in the fifth position.
        return new TimeSeriesFilter(anyLocation.getModuleInstanceDescriptors(), anyLocation.getOriginalValueType(),
                anyLocation.getParameter(), null, anyLocation.getQualifierSet(), getLocations(period),
                anyLocation.getTimeSeriesType(), anyLocation.getTimeStep(),
                anyLocation.getOptionalFields().getAggregationPeriod(), anyLocation.getOptionalFields().getCycle(), anyLocation.getEnsembleSelection().getEnsembleId());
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
        // Bit 4 is the same bit that the castor parser sets for a chainage location set.
        return (anyLocation.getFlags() & 4) != 0;
    }

    public boolean isOnThyFlyVerticalProfile() {
        // Bit 8 is checked before bit 4 when getArrayType has no post-processing type.
        return (anyLocation.getFlags() & 8) != 0;
    }

    public AnyLocation forAnyLocation() {
        return this.anyLocation;
    }

    public Builder toBuilder() {
        // The AnyLocation builder given here replaces the one made by copyFrom. The region
        // sequence stays NONE, so build() interns through RegionSequence.NONE.
        return new Builder(anyLocation.toBuilder(), this);
    }

    /**
     * Mutable and reused by chaining. Fields that belong to AnyLocation go to anyLocationBuilder,
     * while locations, plot index, base set and post-processing are kept here. The region sequence
     * chosen at construction is used for interning in build.
     */
    public static class Builder {
        private RegionSequence regionSequence;
        private AnyLocation.Builder anyLocationBuilder;
        private int plotIndex = -1;
        private TimeSeriesSet baseTimeSeriesSet;
        private Locations originalLocations;
        private Locations selectedLocations;
        private CoveragePostProcessing coveragePostProcessing = CoveragePostProcessing.NONE;
        private Set<CoveragePostProcessing> preProcessedTypes;

        /**
         * Starts from NONE values and takes the sequence from RegionConfig.getSequence(), so sets
         * built from it are interned in that sequence.
         */
        private Builder() {
            this.resetToNone();
            this.regionSequence = RegionConfig.getSequence();
        }

        /**
         * Starts from NONE values with an explicit region sequence.
         */
        private Builder(RegionSequence regionSequence) {
            this.resetToNone();
            this.regionSequence = regionSequence;
        }

        private Builder(final TimeSeriesSet timeSeriesSet) {
            this.copyFrom(timeSeriesSet);
        }

        /**
         * Copies a set and then replaces the NONE sequence set by copyFrom with the given one.
         */
        private Builder(final TimeSeriesSet timeSeriesSet, final RegionSequence regionSequence) {
            this.copyFrom(timeSeriesSet);
            this.regionSequence = regionSequence;
        }

        private Builder(final AnyLocation.Builder anyLocationBuilder, final TimeSeriesSet timeSeriesSet) {
            // Used by toBuilder. It copies the set's fields and then swaps in the AnyLocation
            // builder passed in.
            this.copyFrom(timeSeriesSet);
            this.anyLocationBuilder = anyLocationBuilder;
        }

        private AnyLocation getAnyLocationTimeSeriesSet(Builder timeSeriesSetBuilder) {
            // Builds the AnyLocation within the sequence of the builder passed in, which the
            // TimeSeriesSet constructor always passes as this same builder.
            return anyLocationBuilder.buildAny(timeSeriesSetBuilder.regionSequence);
        }

        private int getPlotIndex() {
            return plotIndex;
        }

        private Locations getOriginalLocations() {
            return originalLocations;
        }

        private Locations getSelectedLocations() {
            return selectedLocations;
        }

        private TimeSeriesSet getBaseTimeSeriesSet() {
            return baseTimeSeriesSet;
        }

        private CoveragePostProcessing getCoveragePostProcessing() {
            return coveragePostProcessing;
        }

        private void resetToNone() {
            // Puts every field back to its NONE default, including the shared AnyLocation.builder
            // instance as the starting AnyLocation builder.
            this.regionSequence = RegionSequence.NONE;
            this.anyLocationBuilder = AnyLocation.builder;
            this.plotIndex = -1;
            this.baseTimeSeriesSet = null;
            this.selectedLocations = Location.NONE;
            this.originalLocations = Location.NONE;
            this.coveragePostProcessing = CoveragePostProcessing.NONE;
            this.preProcessedTypes = Collections.emptySet();
        }

        /**
         * The region sequence is reset to NONE rather than taken from the source set. A builder
         * made from an existing set only interns into a region if one is passed in, as in the
         * two-argument constructor. preProcessedTypes starts empty.
         */
        private void copyFrom(final TimeSeriesSet timeSeriesSet) {
            this.regionSequence = RegionSequence.NONE;
            this.anyLocationBuilder = timeSeriesSet == NONE ? AnyLocation.builder : timeSeriesSet.anyLocation.toBuilder();
            this.plotIndex = timeSeriesSet.plotIndex;
            this.originalLocations = timeSeriesSet.originalLocations;
            this.selectedLocations = timeSeriesSet.selectedLocations;
            this.baseTimeSeriesSet = timeSeriesSet.baseTimeSeriesSet;
            this.coveragePostProcessing = timeSeriesSet.coveragePostProcessing;
            this.preProcessedTypes = Collections.emptySet();
        }

        public Builder setDescription(final String description) {
            anyLocationBuilder.getOptionalFieldsBuilder().setDescription(description);
            return this;
        }

        public Builder setModuleInstanceDescriptors(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
            anyLocationBuilder.setModuleInstanceDescriptors(moduleInstanceDescriptor);
            return this;
        }

        public Builder setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
            anyLocationBuilder.setModuleInstanceDescriptors(moduleInstanceDescriptors);
            return this;
        }

        public Builder setParameter(final Parameter parameter) {
            anyLocationBuilder.setParameter(parameter);
            return this;
        }

        public Builder setDomainParameters(final Parameters domainParameters) {
            anyLocationBuilder.setDomainParameters(domainParameters);
            return this;
        }

        public Builder setQualifierSet(final QualifierSet qualifierSet) {
            anyLocationBuilder.setQualifierSet(qualifierSet);
            return this;
        }

        public Builder setLocationRelation(final LocationRelation locationRelation) {
            anyLocationBuilder.setLocationRelation(locationRelation);
            return this;
        }

        public Builder setOriginalLocations(final Locations originalLocations) {
            // Replacing the original locations also resets the location selection filter, so a
            // later setSelectedLocations is needed to set one again.
            this.originalLocations = originalLocations;
            anyLocationBuilder.getOptionalFieldsBuilder().resetLocationSelectionFilter();
            return this;
        }

        public Builder setSelectedLocations(final Locations selectedLocations) {
            // Sets the column filter as the selection filter along with the locations. Calling
            // setOriginalLocations afterwards resets that filter again.
            this.selectedLocations = selectedLocations;
            anyLocationBuilder.getOptionalFieldsBuilder().setLocationSelectionFilter(SelectionFilter.ColumnFilter);
            return this;
        }

        public Builder setTimeSeriesType(final TimeSeriesType timeSeriesType) {
            anyLocationBuilder.setTimeSeriesType(timeSeriesType);
            return this;
        }

        public Builder setTimeStep(final TimeStep timeStep) {
            anyLocationBuilder.setTimeStep(timeStep);
            return this;
        }

        public Builder setValueType(final TimeSeriesValueType valueType) {
            anyLocationBuilder.setValueType(valueType);
            return this;
        }

        public Builder setAggregationPeriod(final RelativePeriod aggregationPeriod) {
            anyLocationBuilder.getOptionalFieldsBuilder().setAggregationPeriod(aggregationPeriod);
            return this;
        }

        public Builder setValidationViewPeriod(RelativePeriod validationViewPeriod) {
            anyLocationBuilder.getOptionalFieldsBuilder().setValidationViewPeriod(validationViewPeriod);
            return this;
        }

        public Builder setCycle(final TimeSpan cycle) {
            anyLocationBuilder.getOptionalFieldsBuilder().setCycle(cycle);
            return this;
        }

        public Builder setRelativeViewPeriod(final RelativePeriod viewPeriod) {
            anyLocationBuilder.setRelativeViewPeriod(viewPeriod);
            return this;
        }

        public Builder setRelativeForecastPeriod(final RelativePeriod relativeForecastPeriod) {
            anyLocationBuilder.getOptionalFieldsBuilder().setRelativeForecastPeriod(relativeForecastPeriod);
            return this;
        }

        public Builder setRelativeExternalForecastSearchPeriod(final RelativePeriod externalForecastSearchPeriod) {
            anyLocationBuilder.getOptionalFieldsBuilder().setRelativeExternalForecastSearchPeriod(externalForecastSearchPeriod);
            return this;
        }

        public Builder setExternalForecastTimeCardinalTimeStep(final TimeStep externalForecastCardinalTimeStep) {
            anyLocationBuilder.getOptionalFieldsBuilder().setExternalForecastTimeCardinalTimeStep(externalForecastCardinalTimeStep);
            return this;
        }

        public Builder setFlags(final int flags) {
            anyLocationBuilder.setFlags(flags);
            return this;
        }

        public Builder setReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
            anyLocationBuilder.setReadWriteMode(readWriteMode);
            return this;
        }

        public Builder setExpiryTimeSpanMillis(final long expiryTimeSpanMillis) {
            anyLocationBuilder.setExpiryTimeSpanMillis(expiryTimeSpanMillis);
            return this;
        }

        public Builder setSynchLevel(final int synchLevel) {
            anyLocationBuilder.setSynchLevel(synchLevel);
            return this;
        }

        public Builder setReadTransformation(final ReadTransformation readTransformation) {
            anyLocationBuilder.getOptionalFieldsBuilder().setReadTransformation(readTransformation);
            return this;
        }

        public Builder setEnsembleSelection(final EnsembleSelection ensembleSelection) {
            anyLocationBuilder.setEnsembleSelection(ensembleSelection);
            return this;
        }

        public Builder setPlotIndex(final int plotIndex) {
            this.plotIndex = plotIndex;
            return this;
        }

        public Builder setBaseTimeSeriesSet(TimeSeriesSet baseTimeSeriesSet) {
            this.baseTimeSeriesSet = baseTimeSeriesSet;
            return this;
        }

        public Builder setCoveragePostProcessing(final CoveragePostProcessing coveragePostProcessing) {
            this.coveragePostProcessing = coveragePostProcessing;
            return this;
        }

        public Builder setLocationSelectionFilter(SelectionFilter locationSelectionFilter) {
            anyLocationBuilder.getOptionalFieldsBuilder().setLocationSelectionFilter(locationSelectionFilter);
            return this;
        }

        public Builder setFlagSourceColumn(FlagSourceColumn flagSourceColumn) {
            anyLocationBuilder.getOptionalFieldsBuilder().setFlagSourceColumn(flagSourceColumn);
            return this;
        }

        public Builder addFlags(final int flags) {
            anyLocationBuilder.addFlags(flags);
            return this;
        }

        public boolean isPreProcessed(CoveragePostProcessing coveragePostProcessing) {
            // preProcessedTypes starts empty on every builder, including those from toBuilder, so
            // this is false until addPreProcessedType is called.
            return preProcessedTypes.contains(coveragePostProcessing);
        }

        public Builder addPreProcessedType(CoveragePostProcessing coveragePostProcessing) {
            // Grows from the empty set to a singleton and then to a LightSet. With size 1, the
            // case falls through to default, so the existing element is copied and the new one
            // added. Equal elements are stored once.
            switch (preProcessedTypes.size()) {
                case 0:
                    this.preProcessedTypes = Collections.singleton(coveragePostProcessing);
                    break;
                case 1:
                    this.preProcessedTypes = new LightSet<>(preProcessedTypes.iterator().next());
                default:
                    this.preProcessedTypes.add(coveragePostProcessing);
            }
            return this;
        }

        public TimeSeriesSet build() {
            // Builds a new instance from the current builder state and returns whatever the region
            // sequence gives back for it.
            return this.regionSequence.intern(new TimeSeriesSet(this));
        }

        public TimeSeriesSet build(TimeSeriesSet canonical) {
            // Like build(), but the region sequence gets the given canonical set along with the
            // new instance when interning.
            return this.regionSequence.intern(canonical, new TimeSeriesSet(this));
        }
    }
}
