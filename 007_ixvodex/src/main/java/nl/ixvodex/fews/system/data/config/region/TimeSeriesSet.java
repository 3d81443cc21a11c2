/*
 * Describes one configured time series set: which module instances, parameter, qualifiers,
 * locations, time step, periods, ensemble members and storage rules a group of series has. The
 * createFromCastor factories read the XML binding object, check it against the region
 * configuration and call the full public constructor. That constructor fills a Builder and keeps
 * the built parts. Everything except the locations lives in an AnyLocation, which many variants
 * share. Each TimeSeriesSet adds only its original and selected locations, plot index, coverage
 * post-processing and a link to its base set. Variants come from the createFor*, createSubSet and
 * new* methods, and getCastorObject writes a set back into an XML binding object.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances are immutable. A variant is either rebuilt through toBuilder() or made by a private
 * constructor that reuses the same AnyLocation. Equality covers the AnyLocation, the original
 * locations and the plot index. It ignores the identity key, the selected locations and the
 * coverage post-processing.
 */
public final class TimeSeriesSet implements MemorySizeProvider, Keyable {

    /**
     * Class handle used for the shallow memory size in getMemorySize and for the typed array
     * mapping in the createFromCastor array overloads.
     */
    public static final Clasz<TimeSeriesSet> clasz = Clasz.get(TimeSeriesSet.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds relation and visibility change times, keyed by each instance's identityKey.
     * getValidPeriod fills an entry only on first use. Entries are sized with
     * MemorySizeUtils.sizeOf so the cache can account for their memory.
     */
    private static final IdentityCache<long[]> CACHED_RELATION_AND_VISIBILITY_TIMES = new IdentityCache<long[]>();

    /**
     * Empty sentinel made by the no-argument constructor. It has no locations, a plot index of -1
     * and a null base. getMemorySize returns 0 for it.
     */
    public static final TimeSeriesSet NONE = new TimeSeriesSet();
    /**
     * Unique per instance, even for two equal sets. It keys CACHED_RELATION_AND_VISIBILITY_TIMES
     * and is returned by toKey, but equals and hashCode never look at it.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Location-independent part. Derived sets made by the private constructors share this same
     * object, so filters added to it apply to all of them.
     */
    private final AnyLocation anyLocation;
    /**
     * Index of this set within a plot, or -1 when none is given. equals(TimeSeriesSet) compares
     * it, but hashCode leaves it out.
     */
    private final int plotIndex;

    /**
     * The locations as configured: one Location, a list, or a LocationSet. getLocationSet and
     * getCastorObject check whether it is a LocationSet. A configured location relation is applied
     * to it only when locations are requested for a period.
     */
    private final Locations originalLocations;
    /**
     * Locations picked through the location selection filter. Every constructor except
     * createSelectionForLocationFilter passes on the previous value or Location.NONE.
     */
    private final Locations selectedLocations;
    /**
     * The set this one was derived from. The AnyLocation constructor points it at the new instance
     * itself, the derived-set constructor passes on the given base, and the sentinel leaves it
     * null.
     */
    private final TimeSeriesSet baseTimeSeriesSet;
    private final CoveragePostProcessing coveragePostProcessing;

    /**
     * Used only for NONE. It holds the empty AnyLocation, no locations, and
     * CoveragePostProcessing.NONE.
     */
    private TimeSeriesSet() {
        this.anyLocation = AnyLocation.NONE;
        this.originalLocations = Location.NONE;
        this.selectedLocations = Location.NONE;
        this.plotIndex = -1;
        this.baseTimeSeriesSet = null;
        this.coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    /**
     * The builder's factory supplies the AnyLocation from the builder's settings. All other fields
     * are copied from the builder as they are.
     */
    private TimeSeriesSet(final Builder builder) {
        this.anyLocation = builder.factory.getAnyLocationTimeSeriesSet(builder);
        this.plotIndex = builder.plotIndex;
        this.originalLocations = builder.originalLocations;
        this.selectedLocations = builder.selectedLocations;
        this.baseTimeSeriesSet = builder.baseTimeSeriesSet;
        this.coveragePostProcessing = builder.coveragePostProcessing;
    }


    /**
     * Makes the new instance its own base. createSelectionForLocationFilter, createForPlotIndex
     * and AnyLocation.toTimeSeriesSet use it when only locations, index or post-processing change.
     */
    private TimeSeriesSet(final AnyLocation anyLocation,
                          final int index,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = anyLocation;
        this.plotIndex = index;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = this;
        this.coveragePostProcessing = coveragePostProcessing;
    }

    /**
     * Cheap variant that skips the builder. It keeps the base's AnyLocation and therefore its
     * relation, flags and periods, and records the given set as its base. Its builder rules are
     * not checked again.
     */
    private TimeSeriesSet(final TimeSeriesSet baseTimeSeriesSet,
                          final int index,
                          final Locations originalLocations,
                          final Locations selectedLocations,
                          final CoveragePostProcessing coveragePostProcessing) {
        this.anyLocation = baseTimeSeriesSet.anyLocation;
        this.plotIndex = index;
        this.originalLocations = originalLocations;
        this.selectedLocations = selectedLocations;
        this.baseTimeSeriesSet = baseTimeSeriesSet;
        this.coveragePostProcessing = coveragePostProcessing;

    }

    /**
     * Counts only the shallow object plus location lists of type UnmodifiableLocationList. Other
     * Locations types, such as a LocationSet or a single Location, are not added. The shared
     * AnyLocation is not counted here either.
     */
    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        long memorySize = clasz.getShallowMemorySize();
        if (originalLocations instanceof UnmodifiableLocationList) {
            memorySize += MemorySizeUtils.sizeOf(originalLocations);
        }
        if (selectedLocations instanceof UnmodifiableLocationList) {
            memorySize += MemorySizeUtils.sizeOf(selectedLocations);
        }
        return memorySize;
    }

    /**
     * Rebuilds with READ_ONLY only when isWritable is true, which requires an external type and a
     * writable mode. Any other set is returned unchanged.
     */
    public TimeSeriesSet toReadOnly() {
        if (isWritable()) {
            return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY).build();
        } else {
            return this;
        }
    }

    /**
     * Rebuilds with EDITING_FOR_ALL_TASK_RUNS whenever isWritable reports false. For a
     * non-external type, isWritable stays false even after the mode changes.
     */
    public TimeSeriesSet toWritable() {
        if (!isWritable()) {
            return toBuilder().setReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS).build();
        }
        return this;
    }

    /**
     * Region-level defaults: consistency checks on, no restriction to global datastore clients, no
     * cached location lists, plot index -1, and a fresh builder from the region's factory.
     */
    public static TimeSeriesSet createFromCastor(final TimeSeriesSetComplexType castor,
                                                 final RegionConfig regionConfig,
                                                 final TimeZone timeZone,
                                                 final ConfigFile file) throws ValidationException {
        return createFromCastor(castor,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                timeZone,
                regionConfig.getFlagSourceColumns(),
                true, false, false,-1,regionConfig.getTimeSeriesSetBuilderFactory().create(),
                file);
    }

    /**
     * Same as the overload above, except that the caller supplies the plot index.
     */
    public static TimeSeriesSet createFromCastor(final TimeSeriesSetComplexType castor,
                                                 final RegionConfig regionConfig,
                                                 final TimeZone timeZone,
                                                 final int plotIndex,
                                                 final ConfigFile file) throws ValidationException {
        return createFromCastor(castor,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                timeZone,
                regionConfig.getFlagSourceColumns(),
                true, false, false,plotIndex,regionConfig.getTimeSeriesSetBuilderFactory().create(),
                file);
    }

    /**
     * Task run variant. The time zone comes from the workflow descriptor, and the multi-location
     * branch uses LocationUtils.getCachedList because the circular-buffer flag is true.
     */
    public static TimeSeriesSet createFromCastor(final TimeSeriesSetComplexType castor,
                                                 final TaskRunDescriptor taskRunDescriptor,
                                                 final ConfigFile file) throws ValidationException {
        final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        final RegionConfig regionConfig = taskRunTime.getRegionConfig();
        final TimeSeriesSet result = createFromCastor(castor,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                taskRunTime.getWorkflowDescriptor().getTimeZone(),
                regionConfig.getFlagSourceColumns(),
                true, false, true,-1,regionConfig.getTimeSeriesSetBuilderFactory().create(),
                file);

        // Synch level 5 is refused here only: the error is logged with the running module's config
        // file, and the set is returned with synch level -1 instead of throwing.
        if (result.anyLocation.synchLevel == 5) {
            log.error("Config.Error: " + "Synch level 5 is not allowed in workflow\n" + taskRunTime.getRunningModuleConfigFile());
            return result.createForSynchLevel(-1);
        }
        return result;
    }

    /**
     * Converts each element with the single-castor region overload, using the same region, time
     * zone and file, and wraps the results in a TimeSeriesSets.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors,
                                                  final RegionConfig regionConfig,
                                                  final TimeZone timeZone,
                                                  final ConfigFile file) throws ValidationException {

        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor ->
                createFromCastor(castor, regionConfig, timeZone, file)));
    }

    /**
     * Converts each element with the task run overload, so the synch level 5 rule applies to every
     * element.
     */
    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castors,
                                                  final TaskRunDescriptor taskRunDescriptor,
                                                  final ConfigFile file) throws ValidationException {

        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor ->
                createFromCastor(castor, taskRunDescriptor, file)));
    }

    /**
     * Passes doConsistencyCheck as true, so getSynchLevel keeps configured levels 0 and 1 for
     * these sets.
     */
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
                                                  final Builder builderFactory,
                                                  final ConfigFile file) throws ValidationException {
        return createFromCastor(castors,
                locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                locations, timeSteps,timeZone, flagSourceColumns,
                true,
                builderFactory, file);
    }

    /**
     * The same Builder instance is passed to every element, and each conversion reconfigures it
     * through the full constructor's setters. Plot index -1, no global-only restriction and plain
     * location lists are fixed for every element.
     */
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
                                                  final boolean doConsistencyCheck,
                                                  final Builder builderFactory,
                                                  final ConfigFile file) throws ValidationException {

        return new TimeSeriesSets(clasz.newArrayFromMapped(castors, castor ->
                createFromCastor(castor,
                        locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                        locations, timeSteps, timeZone, flagSourceColumns,
                        doConsistencyCheck,
                        false, false, -1, builderFactory,
                        file)));
    }


    /**
     * Central parser. It resolves each id against the region objects and checks the combinations
     * in a fixed order, throwing ValidationException at the first failure. Several ids are written
     * back into the castor object in resolved form. The last step passes every parsed value to the
     * full public constructor.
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
                                                 final boolean doConsistencyCheck,
                                                 final boolean onlyGlobalDatastoreClientAllowed,
                                                 final boolean useCircularBufferTimeSeriesDataSet,
                                                 final int plotIndex,
                                                 final Builder builder,
                                                 final ConfigFile file)
            throws ValidationException {

        // A null castor is rejected at once. Every later step reads from it.
        Arguments.require.notNull(castor);
        // Appended to most error messages so that a failure can be traced to the configured
        // description. An empty string is used when no description is set.
        final String configLogLabel = TextUtils.defaultIfNull(castor.getDescription(), "");

        // The type name is mapped with TimeSeriesType.get. When the lookup gives null, a
        // ValidationException is built from the message function.
        final TimeSeriesType timeSeriesType = ExceptionUtils.onNullThrow(castor.getTimeSeriesType(), TimeSeriesType::get,
                ValidationException::new, id -> "Property $ used for timeSeriesType is invalid " + id);

        final ModuleInstanceDescriptors usedModuleInstanceDescriptors;

        // The schema allows either a list of module instance ids or one module instance set id.
        // The final else branch covers the case where neither is present.
        final TimeSeriesSetComplexTypeChoice mod = castor.getTimeSeriesSetComplexTypeChoice();

        // Each id is resolved with the global-only restriction. The first id that does not resolve
        // throws with that id in the message.
        if (mod.getModuleInstanceIdCount() > 0) {
            usedModuleInstanceDescriptors = ModuleInstanceUtils.asList(
                    ModuleInstanceDescriptor.clasz.newArrayFromMappedOnNullThrow(mod.getModuleInstanceId(),
                            moduleInstanceId ->
                                    moduleInstanceDescriptors.get(moduleInstanceId, onlyGlobalDatastoreClientAllowed),
                            ValidationException::new,
                            moduleInstanceId -> "ModuleInstance with id " + moduleInstanceId + " does not exist; " + configLogLabel));
        } else if (mod.getModuleInstanceSetId() != null) {
            // When no set with this id exists, the descriptor table is checked as well. A user who
            // put a descriptor id into the set element then gets a message naming the right
            // element.
            final ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(mod.getModuleInstanceSetId());
            if (moduleInstanceSet == null) {
                if (moduleInstanceDescriptors.get(mod.getModuleInstanceSetId()) != null) {
                    throw new ValidationException("The ModuleInstanceSETid " + mod.getModuleInstanceSetId() + " " +
                            "specified refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, use " +
                            "<moduleInstanceId> instead of <moduleInstanceSetId> " + configLogLabel);
                } else {
                    throw new ValidationException("ModuleInstanceSET with id " + mod.getModuleInstanceSetId() +
                            " does not exist;" + configLogLabel);
                }
            }
            // Stores back the id held by the resolved set, so that the castor refers to the same
            // string as the region configuration.
            mod.setModuleInstanceSetId(moduleInstanceSet.getId());
            usedModuleInstanceDescriptors = moduleInstanceSet;
        } else {
            // Reached only when the choice has no module instance ids and no set id.
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // A module instance referenced by a forecast descriptor cannot back a simulated
        // forecasting set. A module instance that points to a simulated historical descriptor
        // cannot back a simulated historical set.
        usedModuleInstanceDescriptors.forEach(moduleInstance -> {
            if (moduleInstance.isReferencedBySimulatedForecastModuleInstance() &&
                    timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
                throw new ValidationException("Module instance with id " + moduleInstance.getId() +
                        " can not be used for simulated forecasting," +
                        " it is referenced by a forecast module instance descriptor" +
                        " (simulatedHistoricalModuleInstanceId);" + configLogLabel);
            }

            if (moduleInstance.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE &&
                    timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                throw new ValidationException("Module instance with id " + moduleInstance.getId() +
                        " can not be used for simulated historical," +
                        " it is referencing a simulated historical module instance);" +
                        configLogLabel);
            }
        });

        // TimeSeriesValueType.get gives null for names it does not know. Spectrum is one of those
        // names, and the next branch turns it into SCALAR before the null check fails.
        TimeSeriesValueType valueType = TimeSeriesValueType.get(castor.getValueType());

        // Spectrum value type is read as scalar
        if (valueType == null && TextUtils.equals(castor.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString())) {
            valueType = TimeSeriesValueType.SCALAR;
        }
        if (valueType == null) {
            throw new ValidationException("Property $ used for valueType is not valid " + castor.getValueType());
        }

        // The encoded time step must be shorter than 64 characters. For example, an encoding of 70
        // characters is rejected here, before any database write is attempted.
        final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, timeZone);
        if (timeStep.getEncoded().length() >= 64) {
            throw new ValidationException("Time step contains too many elements to store in database " + timeStep +
                    "\n" + timeStep.getEncoded());
        }

        // When no aggregation period is given the value is RelativePeriod.NEVER, and when no cycle
        // is given it is TimeSpan.NONE. getCastorObject later uses these same sentinels to leave
        // the elements out.
        final RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ? RelativePeriod.NEVER
                : CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod());
        final TimeSpan cycle = castor.getCycle() == null ? TimeSpan.NONE
                : CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle());

        // The parameter id is resolved with the same global-only restriction as the module
        // instances. An unknown id throws.
        final Parameter parameter = ExceptionUtils.onNullThrow(castor.getParameterId(),
                parameterId -> parameters.get(parameterId, onlyGlobalDatastoreClientAllowed),
                ValidationException::new, parameterId -> "Parameter with id " + castor.getParameterId()
                        + " does not exist;" + configLogLabel);

        // The same simulated forecasting and simulated historical cross-checks as for module
        // instances, here applied to the parameter's own links.
        if (parameter.isReferencedBySimulatedForecastParameter() &&
                timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
            throw new ValidationException("Parameter with id " + castor.getParameterId() +
                    " can not be used for simulated forecasting," +
                    " it is referenced by a forecast parameter (simulatedHistoricalParameterId);" +
                    configLogLabel);
        }
        if (parameter.getSimulatedHistoricalParameter() != null &&
                parameter.getSimulatedHistoricalParameter() != Parameter.NONE &&
                timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            throw new ValidationException("Parameter with id " + castor.getParameterId() +
                    " can not be used for simulated historical," +
                    " it is referencing a simulated historical parameter);" +
                    configLogLabel);
        }

        // Add default spectrum domain parameter if not set
        Parameters domainParameters;
        // A spectrum without domain parameters gets the region's default spectrum domain
        // parameter, and fails when that is not configured. Every other case goes through
        // getDomainParameters, which returns Parameter.NONE for an empty list.
        if (TextUtils.equals(castor.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString()) && castor.getDomainParameterIdCount() == 0) {
            if (parameters.getDefaultSpectrumDomainParameter() == Parameter.NONE) {
                throw new ValidationException("Default domain parameter not configured in parameters.xml, " +
                        "can not create time series set for " + castor.getParameterId());
            }
            domainParameters = parameters.getDefaultSpectrumDomainParameter();
        } else {
            domainParameters = getDomainParameters(castor, parameters, onlyGlobalDatastoreClientAllowed);
        }

        // Without qualifier ids the set uses QualifierSet.NONE. Otherwise every non-empty id is
        // checked and resolved, and the results are packed into the array in order.
        final QualifierSet qualifierSet;
        if (castor.getQualifierIdCount() == 0) {
            qualifierSet = QualifierSet.NONE;
        } else {
            Qualifier[] qualifiersArray = new Qualifier[castor.getQualifierIdCount()];
            int validId = 0;
            for (int i = 0; i < castor.getQualifierIdCount(); i++) {
                final String qualifierId = castor.getQualifierId(i);
                // Empty ids are skipped without moving validId. For ids "a", "", "b" the array has
                // length 3, validId ends at 2, and the resize leaves [a, b].
                if (qualifierId.isEmpty()) continue;
                if (IdsCompressUtils.containsSpecialChar(qualifierId)) {
                    throw new ValidationException("@#$ are not allowed in qualifier id " + qualifierId + ";" + configLogLabel);
                }
                if (qualifierId.indexOf('*') != -1) {
                    throw new ValidationException("* character is not allowed in qualifier id " + qualifierId + ";" + configLogLabel);
                }
                Qualifier qualifier = qualifiers.get(qualifierId, onlyGlobalDatastoreClientAllowed);
                if (qualifier == null) {
                    // When the region allows references to undefined qualifiers, an unknown id
                    // becomes a temporary qualifier. Otherwise it throws.
                    if (qualifiers.isReferencingUndefinedAllowed()) {
                        qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                    } else {
                        throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + configLogLabel);
                    }
                }
                // Writes the resolved id back at the original position i. Skipped empty entries
                // therefore stay in the castor list.
                castor.setQualifierId(i, qualifier.getId());

                qualifiersArray[validId++] = qualifier;
            }

            // When every id was empty, the result is QualifierSet.NONE, the same as having no
            // qualifier elements at all.
            if (validId == 0) {
                qualifierSet = QualifierSet.NONE;
            } else {
                qualifiersArray = Qualifier.clasz.resizeArray(qualifiersArray, validId);
                // getQualifierSet refuses some arrays with IllegalArgumentException. A sorted copy
                // is then checked for duplicates, only to choose between a "Duplicate" and an
                // "Invalid" message. The order of the original array is left untouched.
                try {
                    qualifierSet = qualifiers.getQualifierSet(qualifiersArray);
                } catch (IllegalArgumentException e) {
                    Qualifier[] copy = Qualifier.clasz.copyOfArray(qualifiersArray);
                    Arrays.sort(copy);
                    if (ObjectArrayUtils.containsDuplicates(copy)) {
                        throw new ValidationException("Duplicate qualifiers " + TextUtils.join(qualifiersArray, ',') +
                                " in time series set for " + castor.getParameterId());
                    } else {
                        throw new ValidationException("Invalid qualifiers " + TextUtils.join(qualifiersArray, ',') +
                                " in time series set for " + castor.getParameterId(), e);
                    }
                }
            }
        }

        // The relation id is optional. When it is given, it must exist in the region's relations.
        final LocationRelation locationRelation;
        if (castor.getLocationRelationId() == null) {
            locationRelation = LocationRelation.NONE;
        } else {
            locationRelation = ExceptionUtils.onNullThrow(
                    castor.getLocationRelationId(),
                    locations.getRelations()::get,
                    ValidationException::new,
                    id -> "Location relation  with id " + id + " does not exist; " + configLogLabel);
        }

        // flags collects bit 4 here and bits 1 and 2 from the period elements below. It is passed
        // to the full constructor as a single value.
        final Locations nonRelatedLocations;
        final TimeSeriesSetComplexTypeChoice2 locationSpecifier = castor.getTimeSeriesSetComplexTypeChoice2();
        int flags = 0;

        // A single empty location id means no location, Location.NONE, not an error.
        if (locationSpecifier.getLocationIdCount() == 1) {
            final String locationId = locationSpecifier.getLocationId(0);
            if (locationId.isEmpty()) {
                nonRelatedLocations = Location.NONE;
            } else {
                final Locations result = locations.get(locationId, onlyGlobalDatastoreClientAllowed);
                if (result == null) {
                    throw new ValidationException("Location  with id " + locationId + " does not exist; " + configLogLabel);
                }
                nonRelatedLocations = result;
            }
        } else if (locationSpecifier.getLocationIdCount() > 1) {
            // idSet catches an id listed twice. Empty ids return null from the mapper before they
            // reach the duplicate check.
            final HashSet<String> idSet = new HashSet<String>();
            final Location[] locations1 = Location.clasz.newArrayFromMapped(locationSpecifier.getLocationId(), locationId -> {
                if (locationId.isEmpty()) return null;
                final Location result = locations.get(locationId, onlyGlobalDatastoreClientAllowed);
                if (result == null) {
                    throw new ValidationException("Location  with id " + locationId + " does not exist; " + configLogLabel);
                }
                try {
                    CollectionUtils.extend(idSet, locationId);
                } catch (DuplicateException e) {
                    throw new ValidationException("Location with id " + locationId + " is listed twice; " + configLogLabel);
                }
                return result;
            });
            // Task run sets use LocationUtils.getCachedList. Other paths build a plain list with
            // LocationUtils.asList.
            if (useCircularBufferTimeSeriesDataSet) {
                nonRelatedLocations = LocationUtils.getCachedList(locations1);
            } else {
                nonRelatedLocations = LocationUtils.asList(locations1);
            }
        } else if (locationSpecifier.getLocationSetId() != null) {
            nonRelatedLocations = ExceptionUtils.onNullThrow(locationSpecifier.getLocationSetId(),
                    locationSets::get,
                    ValidationException::new,
                    locationSetId -> "Location Set  with id " + locationSetId + " does not exist;" + configLogLabel);
        } else if (locationSpecifier.getChainageLocationSetId() != null) {
            // A chainage location set is allowed only for scalar or sample values. The set must
            // exist and must have chainage. Choosing it sets flag 4, which getArrayType turns into
            // COVERAGE.
            if (!valueType.isScalarOrSample()) {
                throw new ValidationException("Element chainage location set only allowed in combination with " +
                        "scalar or sample type series type " +
                        locationSpecifier.getChainageLocationSetId());
            }
            final LocationSet chainageLocationSet = ExceptionUtils.onNullThrow(locationSpecifier.getChainageLocationSetId(),
                    locationSets::get,
                    ValidationException::new,
                    locationSetId -> "Location Set  with id " + locationSetId + " does not exist;" + configLogLabel);

            if (!chainageLocationSet.isChainageAvailable()) {
                throw new ValidationException("Location Set  with id " + locationSpecifier.getChainageLocationSetId() +
                        " does not have a chainage attribute " + configLogLabel);
            }
            nonRelatedLocations = chainageLocationSet;
            // on the fly longitudinal profile flag
            flags |= 4;
        } else {
            throw new RuntimeException("Not possible because it is a choice in the schema");
        }

        // Check that every location has the configured location relation
        if (locationRelation != LocationRelation.NONE) {
            final int count = nonRelatedLocations.size();
            for (int i = 0; i < count; i++) {
                final Location location = nonRelatedLocations.get(i);
                if (location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).get(locationRelation) == null) {
                    throw new ValidationException("Can not find location relation " + locationRelation + " for location " + location);
                }
            }
        }

        // Choice3 may be absent, or may hold a view period, a forecast period, or both. A missing
        // element gives RelativePeriod.NEVER.
        final TimeSeriesSetRelativePeriodComplexType relativePeriodType;
        final TimeSeriesSetComplexTypeChoice3 relativePeriodChoice = castor.getTimeSeriesSetComplexTypeChoice3();
        final RelativePeriod relativeViewPeriod;
        if (relativePeriodChoice == null) {
            relativePeriodType = null;
        } else {
            relativePeriodType = relativePeriodChoice.getRelativeViewPeriod();
        }
        if (relativePeriodType == null) {
            relativeViewPeriod = RelativePeriod.NEVER;
        } else {
            relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodType);
            // A view period whose end parses to Long.MAX_VALUE, meaning unbounded, is rejected.
            if (relativeViewPeriod.getRelativeEndTime() == Long.MAX_VALUE) {
                throw new ValidationException("End time not specified for TimeSeriesSet:" + parameter);
            }

            // 1 = start overrulable, 2 = end overrulable
            if (CastorUtils.parseBoolean(relativePeriodType.getStartOverrulable(),
                    false, "startOverrulable") ||
                    relativePeriodType.getStart() == null) {
                // An omitted start bound counts as overrulable, the same as
                // startOverrulable="true". The same rule applies to the end with flag 2.
                flags |= 1;
            }
            if (CastorUtils.parseBoolean(relativePeriodType.getEndOverrulable(),
                    false, "endOverrulable") ||
                    relativePeriodType.getEnd() == null) {
                flags |= 2;
            }
        }

        final TimeSeriesSetRelativePeriodComplexType relativePeriodTypeForecast;
        final RelativePeriod relativeForecastPeriod;
        if (relativePeriodChoice == null) {
            relativePeriodTypeForecast = null;
        } else {
            relativePeriodTypeForecast = relativePeriodChoice.getRelativeForecastPeriod();
        }
        if (relativePeriodTypeForecast == null) {
            relativeForecastPeriod = RelativePeriod.NEVER;
        } else {
            // Only forecast time series types may have a forecast period. Its overrulable bits go
            // into the same flags as the view period, so either period can turn on bits 1 and 2.
            if (!timeSeriesType.isForecast()) {
                throw new ValidationException("Do not specify a forecast period in time series set for " + timeSeriesType
                        + " " + parameter);
            }
            relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodTypeForecast);
            if (CastorUtils.parseBoolean(relativePeriodTypeForecast.getStartOverrulable(),
                    false, "startOverrulable") ||
                    relativePeriodTypeForecast.getStart() == null) {
                flags |= 1;
            }
            if (CastorUtils.parseBoolean(relativePeriodTypeForecast.getEndOverrulable(),
                    false, "endOverrulable") ||
                    relativePeriodTypeForecast.getEnd() == null) {
                flags |= 2;
            }
        }

        // The search period and the time id both come from the optional external forecast search
        // choice. The cardinal time step is read in GMT and is irregular when absent.
        final RelativePeriod relativeExternalForecastSearchPeriod = getRelativeForecastSearchPeriod(castor.getExternalForecastSearchChoice());
        final String externalForecastTimeId = castor.getExternalForecastSearchChoice() == null ? null :
                castor.getExternalForecastSearchChoice().getExternalForecastTimeId();
        final TimeStep externalForecastTimeCardinalTimeStep = castor.getExternalForecastTimeCardinalTimeStep() == null ?
                IrregularTimeStep.INSTANCE : DataStoreCastorUtils.createTimeStepFromCastor(
                castor.getExternalForecastTimeCardinalTimeStep(), timeSteps, TimeZoneUtils.GMT);

        // An unknown read/write mode name throws, in the same way as an unknown time series type.
        final TimeSeriesReadWriteMode readWriteMode = ExceptionUtils.onNullThrow(
                castor.getReadWriteMode(),
                TimeSeriesReadWriteMode::get,
                ValidationException::new,
                readWriteModeStr -> "Property $ used for readWriteMode is invalid " + readWriteModeStr);

        // The span is capped at 100 maximum-length years. Long.MIN_VALUE means no expiry. A
        // temporary set with more than one day, for example 172800000 ms, logs an error and falls
        // back to no expiry instead of failing.
        final CalendarTimeSpanComplexType expiryTimeCastor = castor.getExpiryTime();
        long expiryTimeSpanMillis;
        if (expiryTimeCastor != null) {
            expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTimeCastor), 100L * TimeUnit.YEAR.getMaximumMillis());
            if (timeSeriesType.isTemporary() && expiryTimeSpanMillis > 86400000L) {
                log.error("Config.Error: " +
                        "Do not configure an expiry time for temporary time series " + parameter);
                expiryTimeSpanMillis = Long.MIN_VALUE;
            }
        } else {
            expiryTimeSpanMillis = Long.MIN_VALUE;
        }

        // getSynchLevel logs config errors and corrects them instead of throwing. Only negative
        // values refused by the parser can raise an exception.
        final int synchLevel = getSynchLevel(castor, timeSeriesType, parameter, doConsistencyCheck, file);
        long delayMillis;
        if (castor.getDelay() != null) {
            delayMillis = CastorUtils.createTimeShiftFromCastor(castor.getDelay());
            // In a time zone with daylight saving, a non-zero delay is logged and set to 0. The
            // delay is a fixed number of milliseconds, while such a time step's local times are
            // not.
            if (timeStep.getTimeZone().useDaylightTime() && delayMillis != 0) {
                log.error("Config.Error: delay in time series set not supported in combination with daylight " +
                        "savings time step: " + castor.getTimeStep().getId() + ". Ignoring configured delay.");
                delayMillis = 0;
            }
        } else {
            delayMillis = 0;
        }
        // The defaults are multiplier 1, divider 1 and incrementer 0, which leave values
        // unchanged. getCastorObject writes only values that differ from these.
        final float multiplier = CastorUtils.parseFloat(castor.getMultiplier(), 1F,
                "multiplier");
        final float divider = CastorUtils.parseFloat(castor.getDivider(), 1F,
                "divider");
        if (divider == 0) throw new ValidationException("0 for divider in time series set not allowed");
        final float incrementer = CastorUtils.parseFloat(castor.getIncrementer(), 0F,
                "multiplier");

        // A sample set must have an irregular time step and must be external historical. The
        // AnyLocation constructor checks the same rules again.
        if (valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE) {
            throw new ValidationException("Non equidistant time step required for all samples");
        }

        if (valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL) {
            throw new ValidationException("External historical type required for all samples");
        }

        // Combines delay, scaling, the visibility flag source column and the qualifier aggregation
        // type into one transformation. An unknown aggregation type name throws.
        final ReadTransformation transformation = ReadTransformation.create(
                delayMillis, multiplier, divider, incrementer,
                parseFlagSourceColumn(flagSourceColumns, castor.getVisibilityControllingFlagSourceColumnId()),
                ExceptionUtils.onNullThrow(castor.getQualifierAggregation(),
                        QualifierAggregationType::get,
                        ValidationException::new, id -> "Unknown qualifier aggregation type " + id));

        // Goes through the public full constructor, which fills the passed builder and copies the
        // built fields into the new instance.
        return new TimeSeriesSet(configLogLabel,
                usedModuleInstanceDescriptors,
                valueType,
                parameter,
                domainParameters,
                qualifierSet,
                locationRelation,
                nonRelatedLocations,
                timeSeriesType,
                timeStep,
                aggregationPeriod,
                cycle,
                relativeViewPeriod,
                flags,
                relativeForecastPeriod,
                relativeExternalForecastSearchPeriod,
                externalForecastTimeId,
                externalForecastTimeCardinalTimeStep,
                readWriteMode,
                expiryTimeSpanMillis,
                synchLevel,
                transformation,
                getEnsembleSelection(castor, file),
                plotIndex,
                builder);
    }

    /**
     * A null id gives FlagSourceColumn.NONE. An id that is not configured throws instead of being
     * ignored.
     */
    private static FlagSourceColumn parseFlagSourceColumn(final FlagSourceColumns flagSourceColumns,
                                                          final String flagSourceColumnId) throws ValidationException {
        if (flagSourceColumnId == null) return FlagSourceColumn.NONE;
        final FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnId);
        if (flagSourceColumn != null) return flagSourceColumn;
        throw new ValidationException("Unknown flag source column " + flagSourceColumnId +
                " specified in time series set");
    }

    /**
     * Without a search choice the result is TO_ZERO. Otherwise an explicit relative period wins.
     * Min and max age become a period back from zero.
     */
    private static RelativePeriod getRelativeForecastSearchPeriod(final ExternalForecastSearchChoice castor)
            throws ValidationException {
        if (castor == null) return RelativePeriod.TO_ZERO;
        if (castor.getRelativeForecastSearchPeriod() != null) {
            return CastorUtils.createRelativePeriodFromCastor(castor.getRelativeForecastSearchPeriod());
        }

        final ExternalForecastSearchChoiceSequence search = castor.getExternalForecastSearchChoiceSequence();
        if (search == null) return RelativePeriod.NEVER;

        final TimeSpanComplexType externalForecastMinAgeCastor = search.getExternalForecastMinAge();
        final TimeSpanComplexType externalForecastMaxAgeCastor = search.getExternalForecastMaxAge();

        // A missing min age is 0 and a missing max age is Long.MAX_VALUE, whose negation still
        // fits in a long.
        final long externalForecastMinAge = externalForecastMinAgeCastor == null ? 0 :
                CastorUtils.createTimeSpanFromCastor(externalForecastMinAgeCastor);
        final long externalForecastMaxAge = externalForecastMaxAgeCastor == null ? Long.MAX_VALUE :
                CastorUtils.createTimeSpanFromCastor(externalForecastMaxAgeCastor);
        if (externalForecastMaxAge < externalForecastMinAge) {
            throw new ValidationException("ExternalForecastMaxAge should be equal or larger than externalForecastMinAge");
        }
        // Ages are turned into a window before the reference time. For example, min age 1 h and
        // max age 6 h give create(-6 h, -1 h).
        return RelativePeriod.create(-externalForecastMaxAge, -externalForecastMinAge);
    }

    /**
     * A missing synch level gives 9 for temporary types and -1 otherwise. Configured values then
     * pass a fixed series of corrections, each of which logs and returns a replacement.
     */
    private static int getSynchLevel(final TimeSeriesSetComplexType castor, final TimeSeriesType timeSeriesType,
                                     final Parameter parameter, final boolean doConsistencyCheck,
                                     final ConfigFile file)
            throws ValidationException {
        final int synchLevel = CastorUtils.parseNonNegativeInt(castor.getSynchLevel(), -1, "synchLevel");
        if (synchLevel == -1) {
            return timeSeriesType.isTemporary() ? 9 : -1;
        }

        // Without a consistency check, levels 0 and 1 become -1 before the type rules run. For
        // example, an external set with 0 gives -1 here, but with the check on it gives 1.
        if (!doConsistencyCheck) {
            if (synchLevel == 0) return -1;
            if (synchLevel == 1) return -1;
        }
        if (synchLevel < 0) {
            log.error("Config.Error: Negative synch level " + synchLevel + " is not allowed for time series set "
                    + parameter + "\n" + file);
            return -1;
        }
        // Temporary sets allow only 9, so a configured 3 becomes 9. This matches the AnyLocation
        // constructor rule that temporary types use -1 or 9.
        if (timeSeriesType.isTemporary() && synchLevel != 9) {
            log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set "
                    + parameter + "\n" + file);
            return 9;
        }
        // The range 90 to 100, both ends included, is reserved. A configured 95 is replaced by -1.
        if (synchLevel >= 90 && synchLevel <= 100) {
            log.error("Config.Error: Synch levels [90-100] are reserved for internal use "
                    + "in time series set " + parameter + "\n" + file);
            return -1;
        }
        // Simulated types cannot use 1, which is replaced by 0. External types cannot use 0, which
        // is replaced by 1.
        if (timeSeriesType.isSimulated() && synchLevel == 1) {
            log.error("Config.Error: Synch level 1 is not allowed for simulated " + parameter + "\n" + file);
            return 0;
        }
        if (timeSeriesType.isExternal() && synchLevel == 0) {
            log.error("Config.Error: Synch level 0 is not allowed for external " + parameter + "\n" + file);
            return 1;
        }
        return synchLevel;
    }

    /**
     * Each domain parameter id is resolved with the global-only restriction. An unknown id throws
     * without the config label.
     */
    private static Parameters getDomainParameters(final TimeSeriesSetComplexType castor,
                                                  final RegionParameters regionParameters,
                                                  final boolean onlyGlobalDatastoreClientAllowed) throws ValidationException {
        if (castor.getDomainParameterIdCount() == 0) return Parameter.NONE;
        return ParameterUtils.asList(Parameter.clasz.newArrayFromMappedOnNullThrow(castor.getDomainParameterId(),
                parameterId -> regionParameters.get(parameterId, onlyGlobalDatastoreClientAllowed),
                ValidationException::new, parameterId -> "Parameter with id " + parameterId + " does not exist"));
    }

    /**
     * The ensemble id is interned and written back into the castor. The member selection is then
     * read from choice4 as fixed ids, a single index, or an index range.
     */
    private static EnsembleSelection getEnsembleSelection(final TimeSeriesSetComplexType castor,
                                                          final ConfigFile file) throws ValidationException {
        final String ensembleId = TextUtils.intern(castor.getEnsembleId());
        castor.setEnsembleId(ensembleId);
        final TimeSeriesSetComplexTypeChoice4 ensembleMemberSelectionType = castor.getTimeSeriesSetComplexTypeChoice4();
        // For ensemble "main": no member choice gives ONLY_MAIN. No file, or only index "0", gives
        // NONE. Any other member selection logs a warning and gives ONLY_MAIN.
        if (TextUtils.equals(ensembleId, "main")) { // ensemble "main" is a special case
            if (ensembleMemberSelectionType == null) {
                return EnsembleSelection.ONLY_MAIN;
            } else if (file == ConfigFile.NONE ||
                    ensembleMemberSelectionType.getEnsembleMemberIdCount() == 0 &&
                            TextUtils.equals(ensembleMemberSelectionType.getEnsembleMemberIndex(), "0")) {
                return EnsembleSelection.NONE;
            } else {
                log.warn("Config.Warn: Do not specify members or regular expression for ensemble main in time series set\n"
                        + file);
                return EnsembleSelection.ONLY_MAIN;
            }
        } else if (ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId)) {
            throw new ValidationException("@$# characters are not allowed in ensemble id " + ensembleId);
        }

        // With neither an id nor a member choice there is no ensemble selection. With only an id,
        // all members of that ensemble are selected.
        if (ensembleMemberSelectionType == null && ensembleId == null) {
            return EnsembleSelection.NONE;
        }

        if (ensembleMemberSelectionType == null) {
            return new EnsembleSelection(ensembleId);
        }

        if (ensembleMemberSelectionType.getEnsembleMemberIdCount() > 0) {
            return new EnsembleSelection(ensembleId, getEnsembleMemberIds(ensembleMemberSelectionType));
        }
        // -1 means no single index is configured. A given index n becomes a range containing only
        // n.
        final int ensembleMemberIndex = CastorUtils.parseNonNegativeInt(ensembleMemberSelectionType.getEnsembleMemberIndex(), -1, "ensembleMemberIndex");
        if (ensembleMemberIndex != -1) {
            return new EnsembleSelection(ensembleId, IntRange.create(ensembleMemberIndex));
        }

        final EnsembleMemberIndexRangeComplexType ensembleMemberIndexRangeType = ensembleMemberSelectionType.getEnsembleMemberIndexRange();
        // Missing range ends become open bounds, Integer.MIN_VALUE and Integer.MAX_VALUE. Start 2
        // and end 5 give the range 2..5, while start 3 and end 1 throw.
        final int minMemberIndex = CastorUtils.parseNonNegativeInt(ensembleMemberIndexRangeType.getStart(), Integer.MIN_VALUE, "start");
        final int maxMemberIndex = CastorUtils.parseNonNegativeInt(ensembleMemberIndexRangeType.getEnd(), Integer.MAX_VALUE, "end");
        if (maxMemberIndex < minMemberIndex) {
            throw new ValidationException("ensembleMemberEndIndex < ensembleMemberStartIndex " + maxMemberIndex + " < " + minMemberIndex + " TimeSeriesSet " + castor.getParameterId());
        } else {
            return new EnsembleSelection(ensembleId, IntRange.create(minMemberIndex, maxMemberIndex));
        }
    }

    /**
     * Works on a copy of the castor's id array and rejects any member id with the special
     * characters.
     */
    private static String[] getEnsembleMemberIds(final TimeSeriesSetComplexTypeChoice4 ensembleMemberSelectionType) throws ValidationException {
        final String[] ids = Clasz.strings.copyOfArray(ensembleMemberSelectionType.getEnsembleMemberId());
        ObjectArrayUtils.forEachWhereThrow(ids, IdsCompressUtils::containsSpecialChar,
                ValidationException::new, id -> "@$# characters are not allowed in ensemble member id " + id);
        return ids;
    }

    /**
     * Null-safe shortcut that gives null when the location choice is absent.
     */
    public static String getChainageLocationSetId(final TimeSeriesSetComplexType castor) {
        return castor.getTimeSeriesSetComplexTypeChoice2() == null ? null :
                castor.getTimeSeriesSetComplexTypeChoice2().getChainageLocationSetId();
    }

    /**
     * Maps the set back to XML binding form. It writes the module instance set id or the
     * individual ids, the location set id or the individual location ids, and optional elements
     * only when they differ from their parsing defaults.
     */
    public static TimeSeriesSetComplexType getCastorObject(final TimeSeriesSet timeSeriesSet) {
        final TimeSeriesSetComplexType castor = new TimeSeriesSetComplexType();

        final ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.anyLocation.moduleInstanceDescriptors;
        {
            final TimeSeriesSetComplexTypeChoice modIds = new TimeSeriesSetComplexTypeChoice();
            // getModuleInstanceSet is non-null only when the descriptors object is a
            // ModuleInstanceSet. The set id is then written instead of listing each member.
            if (timeSeriesSet.getModuleInstanceSet() != null) {
                modIds.setModuleInstanceSetId(timeSeriesSet.getModuleInstanceSet().getId());
            } else {
                final int count = moduleInstanceDescriptors.size();
                for (int i = 0; i < count; i++) {
                    modIds.addModuleInstanceId(moduleInstanceDescriptors.get(i).getId());
                }
            }
            castor.setTimeSeriesSetComplexTypeChoice(modIds);
        }

        castor.setParameterId(timeSeriesSet.anyLocation.parameter.getId());

        final QualifierSet qualifierSet = timeSeriesSet.anyLocation.qualifierSet;
        if (qualifierSet != QualifierSet.NONE) {
            castor.setQualifierId(Clasz.strings.newArrayFromMapped((UnmodifiableList<Qualifier>) qualifierSet, Qualifier::getId));
        }

        castor.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.anyLocation.timeStep));

        // The view period element is left out for READ_COMPLETE_FORECAST sets.
        if (timeSeriesSet.anyLocation.readWriteMode != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            final TimeSeriesSetComplexTypeChoice3 viewPeriodChoice = new TimeSeriesSetComplexTypeChoice3();
            viewPeriodChoice.setRelativeViewPeriod(DataStoreCastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
            castor.setTimeSeriesSetComplexTypeChoice3(viewPeriodChoice);
        }
        castor.setTimeSeriesType(timeSeriesSet.anyLocation.timeSeriesType.getName());
        castor.setValueType(timeSeriesSet.anyLocation.valueType.getName());

        final TimeSeriesSetComplexTypeChoice2 loc = new TimeSeriesSetComplexTypeChoice2();
        if (timeSeriesSet.getLocationSet() != null) {
            loc.setLocationSetId(timeSeriesSet.getLocationSet().getId());
        } else {
            final int count = timeSeriesSet.originalLocations.size();
            for (int i = 0; i < count; i++) {
                loc.addLocationId(timeSeriesSet.originalLocations.get(i).getId());
            }
        }
        if (timeSeriesSet.anyLocation.locationRelation != LocationRelation.NONE) {
            castor.setLocationRelationId(timeSeriesSet.anyLocation.locationRelation.getId());
        }
        castor.setTimeSeriesSetComplexTypeChoice2(loc);

        castor.setReadWriteMode(timeSeriesSet.anyLocation.readWriteMode.getName());

        copyEnsembleSelectionToCastor(timeSeriesSet.anyLocation.ensembleSelection, castor);

        if (timeSeriesSet.anyLocation.synchLevel != -1) {
            castor.setSynchLevel(Integer.toString(timeSeriesSet.anyLocation.synchLevel));
        }

        // Only positive spans are written. The no-expiry value Long.MIN_VALUE therefore produces
        // no element.
        if (timeSeriesSet.anyLocation.expiryTimeSpanMillis > 0) {
            castor.setExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.anyLocation.expiryTimeSpanMillis));
        }

        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) {
            castor.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(timeSeriesSet.getAggregationPeriod()));
        }

        if (timeSeriesSet.getCycle() != TimeSpan.NONE) {
            castor.setCycle(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.getCycle()));
        }

        final ReadTransformation readTransformation = timeSeriesSet.anyLocation.optionalFields.readTransformation;
        // Each component is written only when it differs from the identity value: delay 0, divider
        // 1, multiplier 1, incrementer 0.
        if (readTransformation != ReadTransformation.NONE) {
            final long delayMillis = readTransformation.getDelayMillis();
            final float divider = readTransformation.getDivider();
            final float multiplier = readTransformation.getMultiplier();
            final float incrementer = readTransformation.getIncrementer();

            if (delayMillis != 0) {
                castor.setDelay(CastorUtils.getTimeShiftCastorObject(delayMillis));
            }
            if (divider != 1f) {
                castor.setDivider(Float.toString(divider));
            }
            if (multiplier != 1f) {
                castor.setMultiplier(Float.toString(multiplier));
            }
            if (incrementer != 0f) {
                castor.setIncrementer(Float.toString(incrementer));
            }
        }

        return castor;
    }

    /**
     * NONE writes nothing. An ensemble id alone writes only the id. A member range of size 1
     * becomes a single index, a wider range becomes a start and end with only the bounds it has,
     * and otherwise the fixed member ids are listed.
     */
    private static void copyEnsembleSelectionToCastor(
            final EnsembleSelection ensembleSelection,
            final TimeSeriesSetComplexType castor) {
        assert ensembleSelection != null;
        if (ensembleSelection == EnsembleSelection.NONE) {
            return;
        }

        if (ensembleSelection.getEnsembleId() != null) {
            castor.setEnsembleId(ensembleSelection.getEnsembleId());
        }

        if (!ensembleSelection.hasMemberSelection()) return;

        final TimeSeriesSetComplexTypeChoice4 choice = new TimeSeriesSetComplexTypeChoice4();

        final IntRange memberSelection = ensembleSelection.getMemberRange();
        if (memberSelection != null) {
            if (memberSelection.size() == 1) {
                choice.setEnsembleMemberIndex(Integer.toString(memberSelection.getMinInt()));
            } else {
                final EnsembleMemberIndexRangeComplexType range = new EnsembleMemberIndexRangeComplexType();
                if (memberSelection.hasMin()) {
                    range.setStart(Integer.toString(memberSelection.getMinInt()));
                }
                if (memberSelection.hasMax()) {
                    range.setEnd(Integer.toString(memberSelection.getMaxInt()));
                }
                choice.setEnsembleMemberIndexRange(range);
            }
            castor.setTimeSeriesSetComplexTypeChoice4(choice);
        } else if (ensembleSelection.getFixedMemberIdCount() > 0) {
            final int count = ensembleSelection.getFixedMemberIdCount();
            for (int i = 0; i < count; i++) {
                choice.addEnsembleMemberId(ensembleSelection.getFixedMemberId(i));
            }
        } else {
            throw new UnsupportedOperationException("Ensemble selection type not implemented yet");
        }
        castor.setTimeSeriesSetComplexTypeChoice4(choice);
    }

    /**
     * Convenience form for one module instance and an ensemble selection. It uses no domain
     * parameters and no relation, flags 0, no forecast period, a TO_ZERO search period, no expiry,
     * the default synch level and no read transformation.
     */
    public TimeSeriesSet(final String description,
                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                         final TimeSeriesValueType valueType,
                         final Parameter parameter,
                         final QualifierSet qualifierSet,
                         final Locations locations,
                         final TimeSeriesType type,
                         final TimeStep timeStep,
                         final RelativePeriod aggregationPeriod,
                         final TimeSpan cycle,
                         final RelativePeriod relativeViewPeriod,
                         final TimeSeriesReadWriteMode readWriteMode,
                         final EnsembleSelection ensembleSelection,
                         final Builder builder) {
        this(description, moduleInstanceDescriptor, valueType, parameter,
                Parameter.NONE, qualifierSet, LocationRelation.NONE,
                locations, type, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod,
                0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE,
                readWriteMode, Long.MIN_VALUE,
                getDefaultSyncLevel(type), ReadTransformation.NONE,
                ensembleSelection, -1, builder);
    }

    /**
     * Same defaults as the constructor above, but without any ensemble selection.
     */
    public TimeSeriesSet(final String description,
                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                         final TimeSeriesValueType valueType,
                         final Parameter parameter,
                         final QualifierSet qualifierSet,
                         final Locations locations,
                         final TimeSeriesType type,
                         final TimeStep timeStep,
                         final RelativePeriod aggregationPeriod,
                         final TimeSpan cycle,
                         final RelativePeriod relativeViewPeriod,
                         final TimeSeriesReadWriteMode readWriteMode,
                         final Builder builder) {
        this(description, moduleInstanceDescriptor, valueType, parameter,
                Parameter.NONE, qualifierSet, LocationRelation.NONE,
                locations, type, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod,
                0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE,
                readWriteMode, Long.MIN_VALUE,
                getDefaultSyncLevel(type), ReadTransformation.NONE,
                EnsembleSelection.NONE, -1, builder);
    }

    /**
     * Gives 9 for temporary types and 0 for all others. getSynchLevel gives -1 when the level is
     * absent, so the two ways of creating a set do not agree on this default.
     */
    public static int getDefaultSyncLevel(final TimeSeriesType timeSeriesType) {
        if (timeSeriesType.isTemporary()) {
            return 9;
        } else {
            return 0;
        }
    }

    /**
     * Fills the passed builder, builds a set, and copies its AnyLocation and locations into this
     * instance. plotIndex comes straight from the parameter. Coverage post-processing is always
     * NONE.
     */
    public TimeSeriesSet(final String label,
                         final ModuleInstanceDescriptors moduleInstanceDescriptors,
                         final TimeSeriesValueType valueType,
                         final Parameter parameter,
                         final Parameters domainParameters,
                         final QualifierSet qualifierSet,
                         final LocationRelation locationRelation,
                         final Locations locations,
                         final TimeSeriesType timeSeriesType,
                         final TimeStep timeStep,
                         final RelativePeriod aggregationPeriod,
                         final TimeSpan cycle,
                         final RelativePeriod relativeViewPeriod,
                         final int flags, final RelativePeriod relativeForecastPeriod,
                         final RelativePeriod relativeExternalForecastSearchPeriod,
                         final String externalForecastTimeId,
                         final TimeStep externalForecastTimeCardinalTimeStep,
                         final TimeSeriesReadWriteMode readWriteMode, final long expiryTimeSpanMillis,
                         final int synchLevel,
                         final ReadTransformation readTransformation,
                         final EnsembleSelection ensembleSelection,
                         final int plotIndex, final Builder builder) {
        final TimeSeriesSet build = builder
                .setDescription(label)
                .setModuleInstanceDescriptors(moduleInstanceDescriptors)
                .setValueType(valueType)
                .setParameter(parameter)
                .setDomainParameters(domainParameters)
                .setQualifierSet(qualifierSet)
                .setLocationRelation(locationRelation)
                .setOriginalLocations(locations)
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

        this.anyLocation = build.anyLocation;
        this.plotIndex = plotIndex;
        this.originalLocations = build.originalLocations;
        this.selectedLocations = build.selectedLocations;
        // When the builder holds no base set, this instance becomes its own base.
        this.baseTimeSeriesSet = ObjectUtils.defaultIfNull(builder.baseTimeSeriesSet, this);
        this.coveragePostProcessing = CoveragePostProcessing.NONE;
    }

    public String getDescription() {
        return anyLocation.optionalFields.description;
    }

    /**
     * Gives the first descriptor. When several module instances are configured, the others are
     * ignored.
     */
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return anyLocation.moduleInstanceDescriptors.get(0);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return anyLocation.moduleInstanceDescriptors;
    }

    public ModuleInstanceSet getModuleInstanceSet() {
        if (anyLocation.moduleInstanceDescriptors instanceof ModuleInstanceSet) {
            return (ModuleInstanceSet) anyLocation.moduleInstanceDescriptors;
        }
        return null;
    }

    public TimeSeriesValueType getOriginalValueType() {
        return anyLocation.valueType;
    }

    public TimeSeriesValueType getValueType() {
        return anyLocation.getValueType();
    }

    /**
     * The number of locations visible in the period, after any location relation has been applied.
     */
    public int getMinimalTimeSeriesCount(final Period period) {
        return getLocations(period).size();
    }

    /**
     * A coverage post-processing type other than NONE decides the array type alone. Only NONE
     * falls through to the on-the-fly profile flags and then to the value type.
     */
    public TimeSeriesArray.Type getArrayType() {
        switch (coveragePostProcessing.getType()) {
            case NONE:
                if (isOnThyFlyVerticalProfile()) {
                    return TimeSeriesArray.Type.COVERAGE;
                }
                if (isOnTheFlyLongitudinalProfile()) {
                    return TimeSeriesArray.Type.COVERAGE;
                }

                return anyLocation.getArrayType();
            case LONGITUDINAL_PROFILE:
            case LONGITUDINAL_SIGMA_REFERENCE:
            case GRID_SIGMA_POINT:
            case VERTICAL_PROFILE:
                return TimeSeriesArray.Type.COVERAGE;
            case LONGITUDINAL_2D_PROFILE:
                return TimeSeriesArray.Type.SCALAR_MAP;
            case GRID_CELLS_AVERAGE:
            case GRID_SIGMA_REFERENCE:
            case AREA_MASS_BALANCE:
            case GRID_CELLS_AREA_TIMES_AVERAGE:
            case GRID_CELLS_SUMMATION:
                return TimeSeriesArray.Type.SCALAR;
            default:
                // Reached only for a post-processing type not listed above.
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

    public Locations getLocations(final long time) {
        return getLocations(Period.create(time));
    }

    /**
     * A set whose locations do not depend on time is valid at any time. Otherwise the change times
     * computed once per instance limit the period around the given time.
     */
    public Period getValidPeriod(final long time) {
        if (!originalLocations.isTimeDependent()) {
            return Period.ANY_TIME;
        }
        final long[] times = CACHED_RELATION_AND_VISIBILITY_TIMES.computeIfAbsent(
                identityKey,
                TimeSeriesSet::computeRelationAndVisibilityTimes,
                this,
                MemorySizeUtils::sizeOf);
        return LocationUtils.normalizePeriod(times, time, time);
    }

    /**
     * Without a relation, gives the original locations visible in the period. With one, each
     * location is replaced by its related location for that period.
     */
    public Locations getLocations(final Period period) {
        if (anyLocation.locationRelation == LocationRelation.NONE) {
            return originalLocations.getVisible(period);
        }
        return LocationUtils.toRelatedLocations(originalLocations, anyLocation.locationRelation, period);
    }

    public boolean containsVisibleLocation(final Period period) {
        return LocationUtils.containsVisible(originalLocations, anyLocation.getLocationRelation(), period);
    }

    /**
     * The location set's constraint is passed on only when it depends on time. Otherwise only
     * visibility and relation changes produce times.
     */
    private long[] computeRelationAndVisibilityTimes() {
        final LocationSet locationSet = getLocationSet();
        final Constraint<? super Location> timeDependentConstraint = locationSet != null && locationSet.hasTimeDependentConstraint() ?
                locationSet.getConstraint() : null;
        return LocationUtils.getRelationAndVisibilityTimes(originalLocations, anyLocation.locationRelation, timeDependentConstraint);
    }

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

    public Locations getOriginalLocations(final long time) {
        return originalLocations.getVisible(Period.create(time));
    }

    /**
     * ANY_TIME gives the stored list itself, with no filtering.
     */
    public Locations getOriginalLocations(final Period activePeriod) {
        if (activePeriod == Period.ANY_TIME) {
            return originalLocations;
        }
        return originalLocations.getVisible(activePeriod);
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

    public TimeSeriesReadWriteMode getReadWriteMode() {
        return anyLocation.readWriteMode;
    }

    public ReadTransformation getReadTransformation() {
        return anyLocation.optionalFields.readTransformation;
    }

    public EnsembleSelection getEnsembleSelection() {
        return anyLocation.ensembleSelection;
    }

    public boolean isWritable() {
        return anyLocation.isWritable();
    }

    /**
     * Returns this when the set already holds exactly this one location and no relation. Without a
     * relation it makes a cheap derived set. With a relation it rebuilds and clears the relation,
     * so the given location is used directly.
     */
    public TimeSeriesSet createForLocation(final Location location) {
        Arguments.require.notNullAndNotSame(Location.NONE, location);
        if (originalLocations.size() == 1 &&
                originalLocations.get(0) == location &&
                anyLocation.locationRelation == LocationRelation.NONE) return this;

        return anyLocation.locationRelation == LocationRelation.NONE ?
                new TimeSeriesSet(this, plotIndex, location, selectedLocations, coveragePostProcessing) :
                toBuilder()
                        .setOriginalLocations(location)
                        .setLocationRelation(LocationRelation.NONE)
                        .build();
    }

    /**
     * Same value type returns this. SAMPLE is refused unless the set is external historical with
     * an irregular time step.
     */
    public TimeSeriesSet createForValueType(final TimeSeriesValueType valueType) {
        if (anyLocation.valueType == valueType) return this;
        Arguments.require.notNull(valueType)
                .not(valueType == TimeSeriesValueType.SAMPLE && (anyLocation.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL))
                .not(valueType == TimeSeriesValueType.SAMPLE && (anyLocation.timeStep != IrregularTimeStep.INSTANCE));
        return toBuilder().setValueType(valueType).build();
    }

    public TimeSeriesSet createForOverrulable() {
        // 3 = start and end overrulable
        return isStartOverrulable() && isEndOverrulable() ? this :
                toBuilder()
                        .addFlags(3)
                        .build();
    }

    /**
     * Only valid when a selection filter is configured. The new set becomes its own base, keeps
     * the original locations and replaces only the selection.
     */
    public TimeSeriesSet createSelectionForLocationFilter(final Locations locations) {
        if (anyLocation.optionalFields.locationSelectionFilter == SelectionFilter.NONE) {
            throw new IllegalStateException("locationSelectionFilter == SelectionFilter.NONE");
        }
        return new TimeSeriesSet(this.anyLocation, plotIndex, this.originalLocations, locations, coveragePostProcessing);
    }

    /**
     * Like most createFor methods, this returns this when the value is already the same. Otherwise
     * it rebuilds through the builder, so the AnyLocation constructor checks its rules again.
     */
    public TimeSeriesSet createForSynchLevel(final int synchLevel) {
        if (anyLocation.synchLevel == synchLevel) return this;
        return toBuilder().setSynchLevel(synchLevel).build();
    }

    /**
     * Builder-based change of the plot index. createForPlotIndex gives the same index with the
     * AnyLocation constructor instead.
     */
    public TimeSeriesSet createForIndex(final int index) {
        if (plotIndex == index) return this;
        return toBuilder().setPlotIndex(index).build();
    }

    public TimeSeriesSet createForRelation(final LocationRelation locationRelation) {
        if (anyLocation.locationRelation == locationRelation) return this;
        return toBuilder().setLocationRelation(locationRelation).build();
    }

    /**
     * Keeps the configured relation. createForLocations clears the relation.
     */
    public TimeSeriesSet createForOriginalLocations(final Locations locations) {
        if (originalLocations == locations) return this;
        return new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing);
    }

    public TimeSeriesSet createForLocations(final Locations locations) {
        // With a relation in place, the rebuild clears it, so the given locations are used as they
        // are.
        if (originalLocations == locations && anyLocation.locationRelation == LocationRelation.NONE) return this;
        return anyLocation.locationRelation == LocationRelation.NONE ?
                new TimeSeriesSet(this, plotIndex, locations, selectedLocations, coveragePostProcessing) :
                toBuilder()
                        .setOriginalLocations(locations)
                        .setLocationRelation(LocationRelation.NONE)
                        .build();
    }

    public TimeSeriesSet createForParameter(final Parameter parameter) {
        if (anyLocation.parameter == parameter) return this;
        return toBuilder().setParameter(parameter).build();
    }

    /**
     * Returns this only when the set already has exactly one descriptor and it is the same object.
     */
    public TimeSeriesSet createForModuleInstance(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (anyLocation.moduleInstanceDescriptors.size() == 1 &&
                anyLocation.moduleInstanceDescriptors.get(0) == moduleInstanceDescriptor) return this;
        return toBuilder().setModuleInstanceDescriptors(moduleInstanceDescriptor).build();
    }

    /**
     * SAMPLE sets are refused, because they must stay external historical. HISTORICAL_EVENT drops
     * the module instances, which the AnyLocation rule requires. Temporary types force synch level
     * 9.
     */
    public TimeSeriesSet createForTimeSeriesType(final TimeSeriesType timeSeriesType) {
        Arguments.require.notNull(timeSeriesType);
        if (anyLocation.timeSeriesType == timeSeriesType) return this;
        if (anyLocation.valueType == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        return toBuilder()
                .setModuleInstanceDescriptors(timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ? ModuleInstanceDescriptor.NONE
                        : anyLocation.moduleInstanceDescriptors)
                .setSynchLevel(timeSeriesType.isTemporary() ? 9 : anyLocation.synchLevel)
                .setTimeSeriesType(timeSeriesType)
                .build();
    }

    public TimeSeriesSet createForQualifierSet(final QualifierSet qualifierSet) {
        if (anyLocation.qualifierSet.equals(qualifierSet)) return this;
        return toBuilder().setQualifierSet(qualifierSet).build();
    }

    public TimeSeriesSet createForRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.equals(relativeViewPeriod)) return this;
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    public TimeSeriesSet createForValidationViewPeriod(final RelativePeriod validationViewPeriod) {
        if (anyLocation.optionalFields.validationViewPeriod.equals(validationViewPeriod)) return this;
        return toBuilder().setValidationViewPeriod(validationViewPeriod).build();
    }

    /**
     * Only the overrulable bounds that are actually given are taken. For example, with view [-10
     * d, 0], only start overrulable, and a request of [-5 d, +2 d], the result is [-5 d, 0].
     */
    public TimeSeriesSet createForOverrulableRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.equals(relativeViewPeriod)) return this;
        final boolean useStart = isStartOverrulable() && relativeViewPeriod.getRelativeStartTime() != Long.MIN_VALUE;
        final boolean useEnd = isEndOverrulable() && relativeViewPeriod.getRelativeEndTime() != Long.MAX_VALUE;

        // Returns this unchanged when neither bound can be taken, even though the requested period
        // differs.
        if (!useStart && !useEnd) return this;
        final long newRelativeStartTime = useStart ? relativeViewPeriod.getRelativeStartTime() :
                anyLocation.relativeViewPeriod.getRelativeStartTime();
        final long newRelativeEndTime = useEnd ? relativeViewPeriod.getRelativeEndTime() :
                anyLocation.relativeViewPeriod.getRelativeEndTime();

        final RelativePeriod newRelativeViewPeriod = new RelativePeriod(newRelativeStartTime, newRelativeEndTime);
        return toBuilder().setRelativeViewPeriod(newRelativeViewPeriod).build();
    }

    public TimeSeriesSet createForReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        if (anyLocation.readWriteMode == readWriteMode) return this;
        return toBuilder().setReadWriteMode(readWriteMode).build();
    }

    public TimeSeriesSet createForAggregationPeriod(final RelativePeriod aggregationPeriod) {
        if (anyLocation.optionalFields.aggregationPeriod.equals(aggregationPeriod)) return this;
        return toBuilder().setAggregationPeriod(aggregationPeriod).build();
    }

    public TimeSeriesSet createForCycle(final TimeSpan timeSpan) {
        if (anyLocation.optionalFields.cycle.equals(timeSpan)) return this;
        return toBuilder().setCycle(timeSpan).build();
    }

    /**
     * Keeps the original locations that are also in the argument. The relation and the AnyLocation
     * stay shared.
     */
    public TimeSeriesSet createSubSet(final Locations locations) {
        if (this.originalLocations == locations) return this;
        return new TimeSeriesSet(this, plotIndex,
                this.originalLocations.retainAll(locations),
                this.selectedLocations,
                coveragePostProcessing);
    }

    /**
     * Keeps, in the argument's order, the descriptors this set already has. Returns null instead
     * of an empty set when none match.
     */
    public TimeSeriesSet createSubSet(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        List<ModuleInstanceDescriptor> list = new ArrayList<>();
        for (int i = 0; i < moduleInstanceDescriptors.size(); i++) {
            if (anyLocation.moduleInstanceDescriptors.contains(moduleInstanceDescriptors.get(i))) {
                list.add(moduleInstanceDescriptors.get(i));
            }
        }
        if (list.isEmpty()) return null;

        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(list)).build();
    }

    /**
     * A descriptor is kept when its id matches an include mask, or there are no include masks, and
     * matches no exclude mask. Returns null when nothing is left.
     */
    public TimeSeriesSet createSubSet(final WildcardPattern[] includeMasks, final WildcardPattern[] excludeMasks) {
        if (includeMasks == null && excludeMasks == null) return this;
        List<ModuleInstanceDescriptor> list = new ArrayList<>();
        for (int i = 0, n = anyLocation.moduleInstanceDescriptors.size(); i < n; i++) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor = anyLocation.moduleInstanceDescriptors.get(i);
            if ((includeMasks == null || WildcardPattern.matchesAny(includeMasks, moduleInstanceDescriptor.getId()))
                    && (excludeMasks == null || !WildcardPattern.matchesAny(excludeMasks, moduleInstanceDescriptor.getId())))
                list.add(moduleInstanceDescriptor);
        }
        if (list.isEmpty()) return null;
        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(list)).build();
    }

    /**
     * Copies matching locations into an array that grows as needed. Returns null when no location
     * passes.
     */
    public TimeSeriesSet createSubSet(final Predicate<Location> predicate) {
        Location[] newLocations = new Location[10];
        int newLocationCount = 0;
        for (int i = 0; i < originalLocations.size(); i++) {
            final Location location = originalLocations.get(i);
            if (predicate.test(location)) {
                newLocations = Location.clasz.ensureCapacity(newLocations, newLocationCount + 1);
                newLocations[newLocationCount++] = location;
            }
        }
        if (newLocationCount == 0) return null;
        Locations newLocationList = LocationUtils.asList(newLocations, 0, newLocationCount);
        if (this.originalLocations == newLocationList) return this;
        return new TimeSeriesSet(this, plotIndex,
                newLocationList,
                this.selectedLocations,
                coveragePostProcessing);
    }

    /**
     * The always-valid constraint returns this without filtering. An empty result returns null.
     */
    public TimeSeriesSet createSubSet(final Constraint<Location> constraint) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
        final Locations subSet = this.originalLocations.getSubSet(constraint);
        if (subSet.isEmpty()) return null;
        if (this.originalLocations == subSet) return this;
        return new TimeSeriesSet(this, plotIndex,
                subSet,
                this.selectedLocations,
                coveragePostProcessing);
    }

    /**
     * Same change test as createForLocations, but the derived set keeps the shared AnyLocation and
     * thus its relation.
     */
    public TimeSeriesSet newLocations(final Locations locations) {
        if (originalLocations == locations && anyLocation.locationRelation == LocationRelation.NONE) return this;
        return new TimeSeriesSet(this, plotIndex,
                locations,
                selectedLocations,
                coveragePostProcessing);
    }

    /**
     * Compares hash codes first as a cheap filter. Then it requires the exact class before the
     * field comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        if (TimeSeriesSet.class != o.getClass()) return false;
        return equals((TimeSeriesSet) o);
    }

    @Override
    public int hashCode() {
        // Combines the AnyLocation hash, which the builder computed without locations, with the
        // locations' hash. Plot index, selection and post-processing do not affect it.
        return 31 * anyLocation.hashCode() + originalLocations.hashCode();
    }

    public boolean equals(final TimeSeriesSet that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.hashCode() != that.hashCode()) return false;
        if (this.plotIndex != that.plotIndex) return false;
        if (!this.anyLocation.equals(that.anyLocation)) return false;
        return this.originalLocations.equals(that.originalLocations);
    }

    /**
     * Compares only the series identity in AnyLocation: parameter, domain parameters, qualifiers
     * ignoring order, type, time step, value type and optional fields.
     */
    public boolean timeSeriesEqualsIgnoreLocationAndEnsembleMember(final TimeSeriesSet that) {
        if (this == that) return true;
        if (that == null) return false;
        return anyLocation.timeSeriesEqualsIgnoreEnsembleMember(that.anyLocation);
    }

    /**
     * Narrower than the method above: of the optional fields, only aggregation period and cycle
     * are compared.
     */
    public boolean keyEqualsIgnoreLocationAndEnsembleMember(final TimeSeriesSet that) {
        if (this == that) return true;
        if (that == null) return false;
        return anyLocation.keyEqualsIgnoreEnsembleMember(that.anyLocation);
    }

    /**
     * Compares the view and forecast periods and whether both are or are not
     * READ_COMPLETE_FORECAST.
     */
    public boolean periodEquals(final TimeSeriesSet that) {
        if (this == that) return true;
        if (that == null) return false;
        return anyLocation.periodEquals(that.anyLocation);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(16);

        // Lists at most three locations, then the count. Five locations give "; loc=a,b,c,, ... 5"
        // followed by the AnyLocation text.
        if (originalLocations.size() == 1) {
            result.append(";loc=" + originalLocations.get(0));
        } else {
            result.append("; loc=");
            int locSize = originalLocations.size();
            if (originalLocations.size() > 3) {
                locSize = 3;
            }
            for (int i = 0; i < locSize; i++) {
                result.append(originalLocations.get(i) + ",");
            }
            if (originalLocations.size() > 3) {
                result.append(", ... " + originalLocations.size());
            }
        }
        result.append(';');
        result.append(anyLocation);
        return result.toString();
    }

    /**
     * Same result as createForRelativeViewPeriod.
     */
    public TimeSeriesSet newViewPeriod(final RelativePeriod relativeViewPeriod) {
        if (anyLocation.relativeViewPeriod.equals(relativeViewPeriod)) return this;
        return toBuilder().setRelativeViewPeriod(relativeViewPeriod).build();
    }

    public TimeSeriesSet newTimeStep(final TimeStep timeStep) {
        Arguments.require.notNull(timeStep);
        if (anyLocation.timeStep.equals(timeStep)) {
            return this;
        }
        if (anyLocation.valueType == TimeSeriesValueType.SAMPLE) {
            assert anyLocation.timeStep == IrregularTimeStep.INSTANCE;
            throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        }
        return toBuilder().setTimeStep(timeStep).build();
    }

    public TimeSeriesSet newReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        return createForReadWriteMode(readWriteMode);
    }

    public TimeSeriesSet newAggregationPeriod(final RelativePeriod aggregationPeriod) {
        return createForAggregationPeriod(aggregationPeriod);
    }

    public TimeSeriesSet newWithTransformation(final ReadTransformation readTransformation) {
        return createForReadTransformation(readTransformation);
    }

    public LocationSet getLocationSet() {
        return originalLocations instanceof LocationSet ?
                (LocationSet) originalLocations : null;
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

    public TimeSeriesSet createForEnsembleSelection(final EnsembleSelection ensembleSelection) {
        Arguments.require.notNull(ensembleSelection).not(ensembleSelection.isRunInLoop());
        if (ensembleSelection.equals(anyLocation.ensembleSelection)) return this;
        return toBuilder().setEnsembleSelection(ensembleSelection).build();
    }

    /**
     * Only Long.MIN_VALUE, meaning no expiry, or a non-negative span is accepted.
     */
    public TimeSeriesSet createForExpiryTime(final long expiryTimeSpanMillis) {
        Arguments.require.not(expiryTimeSpanMillis != Long.MIN_VALUE &&
                expiryTimeSpanMillis < 0);
        if (anyLocation.expiryTimeSpanMillis == expiryTimeSpanMillis) return this;
        return toBuilder().setExpiryTimeSpanMillis(expiryTimeSpanMillis).build();
    }

    public TimeSeriesSet createForReadTransformation(final ReadTransformation readTransformation) {
        if (anyLocation.optionalFields.readTransformation.equals(readTransformation)) return this;
        return toBuilder().setReadTransformation(readTransformation).build();
    }

    public TimeSeriesSet createForCoveragePostProcessing(final CoveragePostProcessing coveragePostProcessing) {
        if (this.coveragePostProcessing.equals(coveragePostProcessing)) return this;
        return toBuilder().setCoveragePostProcessing(coveragePostProcessing).build();
    }

    public TimeSeriesSet addFlags(final int flags) {
        // Returns this when every requested bit is already set. For flags 1 and a request of 3, 1
        // & 3 is 1, not 3, so the set is rebuilt with both bits.
        if ((anyLocation.flags & flags) == flags) return this;
        return toBuilder().addFlags(flags).build();
    }

    /**
     * Keeps the same AnyLocation and makes the new set its own base.
     */
    public TimeSeriesSet createForPlotIndex(final int plotIndex) {
        if (this.plotIndex == plotIndex) return this;
        return new TimeSeriesSet(anyLocation, plotIndex, originalLocations, selectedLocations, coveragePostProcessing);
    }

    public boolean isScalarOrSample() {
        return getValueType().isScalarOrSample();
    }

    /**
     * Only for a simulated forecasting set that is not READ_COMPLETE_FORECAST, has no forecast
     * period, and whose module instances have simulated historical counterparts. The parameter is
     * swapped only when it has a counterpart.
     */
    public TimeSeriesSet getHistoricalSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType != TimeSeriesType.SIMULATED_FORECASTING) return null;
        if (anyLocation.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
        if (anyLocation.optionalFields.relativeForecastPeriod != RelativePeriod.NEVER) return null;
        if (anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE) {
            return null;
        }
        assert !anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors().isEmpty();
        final Builder builder = this.toBuilder();
        if (anyLocation.parameter.getSimulatedHistoricalParameter() != null) {
            builder.setParameter(anyLocation.parameter.getSimulatedHistoricalParameter());
        }
        return builder
                .setTimeSeriesType(TimeSeriesType.SIMULATED_HISTORICAL)
                .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors())
                .build();
    }

    /**
     * The reverse of the method above: a simulated historical set is mapped to the forecast module
     * instances, keeping the parameter.
     */
    public TimeSeriesSet getForecastSimulatedTimeSeriesSet() {
        if (anyLocation.timeSeriesType != TimeSeriesType.SIMULATED_HISTORICAL) return null;
        if (anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE) return null;
        assert !anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors().isEmpty();
        return toBuilder()
                .setTimeSeriesType(TimeSeriesType.SIMULATED_FORECASTING)
                .setModuleInstanceDescriptors(anyLocation.moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors())
                .build();
    }


    public boolean isPeriodDefined() {
        return anyLocation.isPeriodDefined();
    }

    /**
     * Sets only bit 2, end overrulable, and keeps the start as it is.
     */
    public TimeSeriesSet createEndOverrulable() {
        return anyLocation.isEndOverrulable() ? this : toBuilder().addFlags(2).build();
    }

    /**
     * Uses the locations for the active period, with any relation applied, and the ensemble id
     * without the member selection.
     */
    public TimeSeriesFilter toFilter(final Period activePeriod) {
        return new TimeSeriesFilter(
                anyLocation.moduleInstanceDescriptors,
                anyLocation.valueType,
                anyLocation.parameter,
                null,
                anyLocation.qualifierSet,
                getLocations(activePeriod),
                anyLocation.timeSeriesType,
                anyLocation.timeStep,
                anyLocation.optionalFields.aggregationPeriod,
                anyLocation.optionalFields.cycle,
                anyLocation.ensembleSelection.getEnsembleId());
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
     * Bit 4 is set by parsing a chainage location set. Bit 8 comes from builder flags only.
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
     * The builder starts from this set's values and keeps its factory, so build() again goes
     * through the factory that supplies AnyLocation.
     */
    public Builder toBuilder() {
        return new Builder(anyLocation.factory, this);
    }


    /**
     * Everything about a set except its locations. The Entry hash comes from the builder and
     * leaves out locations. Filters registered on it apply to every TimeSeriesSet that shares it.
     */
    public static final class AnyLocation extends Entry implements MemorySizeProvider {
        public static final Clasz<AnyLocation> clasz = Clasz.get(AnyLocation.class);

        public static final AnyLocation NONE = new AnyLocation();
        private final TimeSeriesSetBuilderFactory factory;

        /**
         * Copy-on-write array. Readers take the current array without locking, and addFilter
         * replaces the whole array under the monitor.
         */
        private volatile Filter[] filters = Filter.clasz.emptyArray();

        /**
         * Given by the caller of the public constructor. The sentinel uses -1.
         */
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
        private final int flags;
        private final long expiryTimeSpanMillis;
        private final int synchLevel;
        private final TimeSeriesReadWriteMode readWriteMode;
        private final OptionalFields optionalFields;


        /**
         * Double-checked add by reference. The first check without a lock skips the common
         * already-present case. The check inside the lock prevents a second thread from appending
         * the same filter twice.
         */
        public void addFilter(final Filter newFilter) {
            if (ObjectArrayUtils.containsReference(filters, newFilter)) return;
            synchronized (this) {
                final Filter[] currentFilters = filters;
                if (ObjectArrayUtils.containsReference(currentFilters, newFilter)) return;
                final Filter[] newFilters = Filter.clasz.resizeArray(currentFilters, currentFilters.length + 1);
                newFilters[newFilters.length - 1] = newFilter;
                filters = newFilters;
            }
        }

        public int getFilterCount() {
            return filters.length;
        }

        public Filter getFilter(final int i) {
            return filters[i];
        }

        /**
         * Both overloads pass the current filter array and this AnyLocation to FilterUtils. The
         * first takes per-location start, end, min and max times, the second first revision and
         * relevant times.
         */
        public boolean isVisible(final long[] startTimes,
                                 final long[][] endTimes,
                                 final long[] minTimes,
                                 final long[] maxTimes,
                                 final long time,
                                 final Location location,
                                 final Period activePeriod) {
            return FilterUtils.isVisible(filters,
                    startTimes, endTimes, minTimes, maxTimes, time, location, this, activePeriod);
        }

        public boolean isVisible(final long[] firstRevisionTimes,
                                 final long[][] relevantTimesArray,
                                 final long time,
                                 final Location location,
                                 final Period activePeriod) {
            return FilterUtils.isVisible(filters, firstRevisionTimes,
                    relevantTimesArray, time, location, this, activePeriod);
        }


        /**
         * The sentinel has no factory, so toBuilder cannot be used on a set that holds it.
         */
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

        @Override
        public long getMemorySize() {
            if (this == NONE) return 0;
            long memorySize = clasz.getShallowMemorySize();
            memorySize += MemorySizeUtils.getShallowSizeOf(this.filters);
            return memorySize;
        }

        /**
         * Enforced rules: no module instances exactly for rating curve, lookup table or historical
         * event; parameter NONE exactly for rating curve; domain parameters only for scalar or
         * sample; sample and rating curve only as external historical with an irregular step; a
         * temporary synch level of -1 or 9.
         */
        public AnyLocation(final Builder builder, final int index) {
            super(builder.calculateHashCodeWithoutLocations());
            Arguments.require.equals(builder.moduleInstanceDescriptors.isEmpty(),
                    builder.valueType == TimeSeriesValueType.RATING_CURVE ||
                            builder.valueType == TimeSeriesValueType.LOOKUP_TABLE ||
                            builder.timeSeriesType == TimeSeriesType.HISTORICAL_EVENT);
            Arguments.require.not((builder.valueType == TimeSeriesValueType.RATING_CURVE) != (builder.parameter == Parameter.NONE));
            Arguments.require.notNull(builder.domainParameters).isTrue(
                    builder.valueType.isScalarOrSample() || builder.domainParameters.isEmpty());
            Arguments.require.not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL);
            Arguments.require.notNull(builder.timeStep).max(64, builder.timeStep.getEncoded().length());
            Arguments.require.not(builder.valueType == TimeSeriesValueType.SAMPLE && builder.timeStep != IrregularTimeStep.INSTANCE);
            Arguments.require.not(builder.timeSeriesType.isTemporary() && builder.synchLevel != -1 && builder.synchLevel != 9);
            Arguments.require.not(builder.valueType == TimeSeriesValueType.RATING_CURVE && builder.timeStep != IrregularTimeStep.INSTANCE);
            Arguments.require.not(builder.valueType == TimeSeriesValueType.RATING_CURVE && builder.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL);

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
            // Values that are less often set go into an OptionalFields object built from the
            // builder.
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
         * Bits 4 and 8 come before the value type. A scalar with domain parameters becomes
         * SCALAR_MAP, for example a spectrum given a default domain parameter.
         */
        public TimeSeriesArray.Type getArrayType() {
            // 4 = on the fly longitudinal profile, 8 = on the fly vertical profile
            if ((flags & 4) != 0) {
                return TimeSeriesArray.Type.COVERAGE;
            }
            if ((flags & 8) != 0) {
                return TimeSeriesArray.Type.COVERAGE;
            }
            switch (valueType) {
                case SCALAR:
                    return !domainParameters.isEmpty() ? TimeSeriesArray.Type.SCALAR_MAP :
                            TimeSeriesArray.Type.SCALAR;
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
                default:
                    // Reached only for a value type not covered by the switch.
                    throw new RuntimeException("Missing switch branch");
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
         * An aggregation period gives its duration. Otherwise an equidistant step gives its step
         * length, such as 3600000 for hourly. An irregular step gives 0.
         */
        public long getAggregationMillis() {
            final RelativePeriod aggregationPeriod = optionalFields.aggregationPeriod;
            if (aggregationPeriod != RelativePeriod.NEVER) return aggregationPeriod.getDuration();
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
         * Only external types can be written to, and then only when the read/write mode allows it.
         */
        public boolean isWritable() {
            if (!timeSeriesType.isExternal()) return false;
            return readWriteMode.isWritable();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (this.hashCode() != o.hashCode()) return false;
            if (AnyLocation.class != o.getClass()) return false;
            return equals((AnyLocation) o);
        }

        /**
         * The hash code comes first, then the fields. Qualifier order is ignored, while module
         * instances and optional fields must match fully.
         */
        public boolean equals(final AnyLocation that) {
            if (this == that) return true;
            if (that == null) return false;
            if (this.hashCode() != that.hashCode()) return false;
            if (!this.parameter.equals(that.parameter)) return false;
            if (!this.domainParameters.equals(that.domainParameters)) return false;
            if (!this.qualifierSet.equalsIgnoreOrder(that.qualifierSet)) return false;
            if (this.readWriteMode != that.readWriteMode) return false;
            if (!this.relativeViewPeriod.equals(that.relativeViewPeriod)) return false;
            if (this.flags != that.flags) return false;
            if (this.timeSeriesType != that.timeSeriesType) return false;
            if (!this.timeStep.equals(that.timeStep)) return false;
            if (this.valueType != that.valueType) return false;
            if (this.expiryTimeSpanMillis != that.expiryTimeSpanMillis) return false;
            if (this.synchLevel != that.synchLevel) return false;
            if (!EnsembleSelection.equals(this.ensembleSelection, that.ensembleSelection)) return false;
            if (!this.moduleInstanceDescriptors.equals(that.moduleInstanceDescriptors)) return false;
            if (this.locationRelation != that.locationRelation) return false;
            return this.optionalFields.equals(that.optionalFields);
        }

        /**
         * Tests whether an existing AnyLocation matches a builder's settings. Unlike equals, the
         * parameter is compared by identity.
         */
        public boolean appliesTo(final Builder that) {
            if (this.parameter != that.parameter) return false;
            if (!this.domainParameters.equals(that.domainParameters)) return false;
            if (!this.qualifierSet.equalsIgnoreOrder(that.qualifierSet)) return false;
            if (this.readWriteMode != that.readWriteMode) return false;
            if (!this.relativeViewPeriod.equals(that.relativeViewPeriod)) return false;
            if (this.flags != that.flags) return false;
            if (this.timeSeriesType != that.timeSeriesType) return false;
            if (!this.timeStep.equals(that.timeStep)) return false;
            if (this.valueType != that.valueType) return false;
            if (this.expiryTimeSpanMillis != that.expiryTimeSpanMillis) return false;
            if (this.synchLevel != that.synchLevel) return false;
            if (!EnsembleSelection.equals(this.ensembleSelection, that.ensembleSelection)) return false;
            if (!this.moduleInstanceDescriptors.equals(that.moduleInstanceDescriptors)) return false;
            if (this.locationRelation != that.locationRelation) return false;
            return this.optionalFields.appliesTo(that);
        }

        /**
         * Leaves out read/write mode, view period, flags, expiry, synch level, ensemble, module
         * instances and relation.
         */
        public boolean timeSeriesEqualsIgnoreEnsembleMember(final AnyLocation that) {
            if (this == that) return true;
            if (that == null) return false;
            if (!this.parameter.equals(that.parameter)) return false;
            if (!this.domainParameters.equals(that.domainParameters)) return false;
            if (!this.qualifierSet.equalsIgnoreOrder(that.qualifierSet)) return false;
            if (this.timeSeriesType != that.timeSeriesType) return false;
            if (!this.timeStep.equals(that.timeStep)) return false;
            if (this.valueType != that.valueType) return false;
            return this.optionalFields.equals(that.optionalFields);
        }

        public boolean keyEqualsIgnoreEnsembleMember(final AnyLocation that) {
            if (this == that) return true;
            if (that == null) return false;
            if (!this.parameter.equals(that.parameter)) return false;
            if (!this.domainParameters.equals(that.domainParameters)) return false;
            if (!this.qualifierSet.equalsIgnoreOrder(that.qualifierSet)) return false;
            if (this.timeSeriesType != that.timeSeriesType) return false;
            if (!this.timeStep.equals(that.timeStep)) return false;
            if (this.valueType != that.valueType) return false;
            if (!this.optionalFields.aggregationPeriod.equals(that.optionalFields.aggregationPeriod)) return false;
            return this.optionalFields.cycle.equals(that.optionalFields.cycle);
        }

        /**
         * Only whether both or neither read the complete forecast matters, not the exact mode.
         */
        public boolean periodEquals(final AnyLocation that) {
            if (this == that) return true;
            if (that == null) return false;
            if ((this.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) !=
                    (that.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)) return false;
            if (!this.relativeViewPeriod.equals(that.relativeViewPeriod)) return false;
            return this.optionalFields.relativeForecastPeriod.equals(that.optionalFields.relativeForecastPeriod);
        }

        /**
         * The text shows either the view period or the forecast period, depending on whether the
         * type is historical or forecast, and at most three module instances before the count.
         */
        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder(16);
            result.append("par=" + parameter);

            if (qualifierSet != QualifierSet.NONE) {
                result.append(";qualifierSet=" + qualifierSet);
            }

            if (locationRelation != LocationRelation.NONE) {
                result.append(";relation=" + locationRelation);
            }

            if (moduleInstanceDescriptors.size() == 1) {
                result.append(";mod=" + moduleInstanceDescriptors.get(0));
            } else {
                result.append("; mod=");
                int modSize = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) {
                    modSize = 3;
                }
                for (int i = 0; i < modSize; i++) {
                    result.append(moduleInstanceDescriptors.get(i) + ",");
                }
                if (moduleInstanceDescriptors.size() > 3) {
                    result.append(", ... " + moduleInstanceDescriptors.size());
                }
            }

            result.append(";" + timeSeriesType);
            if (timeSeriesType.isHistorical()) {
                result.append(";" + relativeViewPeriod);
            } else if (timeSeriesType.isForecast()) {
                result.append(";" + optionalFields.relativeForecastPeriod);
            }
            if (ensembleSelection != EnsembleSelection.NONE) {
                result.append(";" + ensembleSelection);
            }
            return result.toString();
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

        public boolean isEndOverrulable() {
            return (flags & 2) != 0;
        }

        public boolean isScalarOrSample() {
            return valueType.isScalarOrSample();
        }


        /**
         * A period is defined by a view period, a forecast period, or reading the complete
         * forecast.
         */
        public boolean isPeriodDefined() {
            if (relativeViewPeriod != RelativePeriod.NEVER) return true;
            if (optionalFields.relativeForecastPeriod != RelativePeriod.NEVER) return true;
            return readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
        }

        public TimeSeriesFilter toFilter(final Period activePeriod, final Locations locations) {
            return new TimeSeriesFilter(
            moduleInstanceDescriptors,
                    valueType,
                    parameter,
                    null,
                    qualifierSet,
                    locations,
                    timeSeriesType,
                    timeStep,
                    optionalFields.aggregationPeriod,
                    optionalFields.cycle,
                    ensembleSelection.getEnsembleId());
        }

        /**
         * Parameter.NONE is compared by identity here, so a domain parameter list equal to it in
         * content does not count.
         */
        public boolean isExternalHistoricalScalarOrSample() {
            return timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL &&
                    valueType.isScalarOrSample() && domainParameters == Parameter.NONE;
        }

        public boolean isModuleInstance() {
            return timeSeriesType != TimeSeriesType.HISTORICAL_EVENT &&
                    valueType != TimeSeriesValueType.RATING_CURVE;
        }

        /**
         * Makes a set with no plot index, no selection and no post-processing that is its own
         * base.
         */
        public TimeSeriesSet toTimeSeriesSet(final Locations locations) {
            return new TimeSeriesSet(this, -1, locations, Location.NONE, CoveragePostProcessing.NONE);
        }

    }
}
