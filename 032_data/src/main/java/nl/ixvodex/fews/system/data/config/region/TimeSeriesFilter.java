/*
 * Holds an immutable set of optional criteria that a time series must meet, where a null criterion
 * puts no restriction on that aspect, and tests candidates against them. createFromCastor builds
 * instances from parsed configuration groups: it resolves ids against region collections, raises
 * config errors for unknown ids, applies "not" exclusions to module instances and turns
 * region-wide collections into null. The appliesTo overloads and the related checks then compare
 * each non-null criterion with a time series set key, an any-location set plus a location, a
 * header, or shared group fields. retain narrows a filter to given locations, parameters and
 * qualifiers, and reuses location intersections through a map the caller supplies.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;
import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice;
import nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.TimeSeriesSetKey;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Filters on locations, parameters, time series and value type.
 * In general, every filter criterium in itself is optional: not all
 * have to be specified.
 */
@Immutable
public final class TimeSeriesFilter extends CachedHashCode<TimeSeriesFilter> implements MemorySizeProvider, None {

    /**
     * Used to create typed arrays of filters and to get the shallow instance size counted in
     * getMemorySize.
     */
    public static final Clasz<TimeSeriesFilter> clasz = Clasz.get(TimeSeriesFilter.class);

    /**
     * Every criterion is null here, so each appliesTo overload returns true for any input, except
     * that the header and any-location checks still depend on nothing but null guards; isNone
     * recognises this instance by identity only.
     */
    public static final TimeSeriesFilter NONE = new TimeSeriesFilter();

    private static final Logger log = LogManager.getLogger();


    /**
     * Null means any module instance; createFromCastor never stores the region-wide descriptor
     * collection, because the constructor rejects it.
     */
    @Nullable
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;

    @Nullable
    private final Parameters parameters;
    /**
     * Holds the same object as parameters, but only when parameters has exactly the class
     * UnmodifiableParameterList, so appliesTo for any-location sets can call contains on the
     * concrete type.
     */
    @Nullable
    private final UnmodifiableParameterList unmodifiableParameterList;

    /**
     * Set only through the public constructor, for example by retain; createFromCastor always
     * passes null. A value whose class is exactly RegionQualifiers is treated as no restriction by
     * the qualifier checks.
     */
    @Nullable
    private final Qualifiers qualifiers;
    /**
     * The exact qualifier combination a series must have; QualifierSet.NONE means only series
     * without qualifiers, while null accepts any combination.
     */
    @Nullable
    private final QualifierSet qualifierSet;

    @Nullable
    private final Locations locations;

    @Nullable
    private final TimeSeriesType timeSeriesType;

    @Nullable
    private final TimeStep timeStep;

    @Nullable
    private final RelativePeriod aggregationPeriod;

    @Nullable
    private final TimeSpan cycle;

    @Nullable
    private final TimeSeriesValueType valueType;
    
    /**
     * Null or the literal "main" accepts every ensemble; any other value must equal the
     * candidate's ensemble id.
     */
    @Nullable
    private final String ensembleId;

    /**
     * When set, the candidate must resolve to exactly this ensemble member.
     */
    @Nullable
    private final String ensembleMemberId;

    /**
     * Filled lazily by toString and counted in getMemorySize; the field is not final, so it is
     * written on first use.
     */
    @Nullable
    private String cachedToString = null;

    /**
     * Private so that NONE stays the only instance with this all-null state that isNone reports as
     * true.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSeriesFilter() {
        this.locations = null;
        this.moduleInstanceDescriptors = null;
        this.valueType = null;
        this.parameters = null;
        this.unmodifiableParameterList = null;
        this.qualifiers = null;
        this.qualifierSet = null;
        this.timeSeriesType = null;
        this.timeStep = null;
        this.aggregationPeriod = null;
        this.cycle = null;
        this.ensembleId = null;
        this.ensembleMemberId = null;
    }

    /**
     * Builds a filter that restricts only on locations; passing null gives a filter that accepts
     * everything, yet isNone returns false for it because it is not the NONE instance.
     */
    public TimeSeriesFilter(@Nullable final Locations locations) {
        this.locations = locations;
        this.moduleInstanceDescriptors = null;
        this.valueType = null;
        this.parameters = null;
        this.unmodifiableParameterList = null;
        this.qualifiers = null;
        this.qualifierSet = null;
        this.timeSeriesType = null;
        this.timeStep = null;
        this.aggregationPeriod = null;
        this.cycle = null;
        this.ensembleId = null;
        this.ensembleMemberId = null;
    }

    /**
     * Returns null when the configuration has no filter group, and otherwise takes the location
     * sets, parameters, qualifiers, module instances, locations and time steps from the region
     * config and hands them to the private builder.
     */
    @Nullable
    public static TimeSeriesFilter createFromCastor(@Nullable final TimeSeriesFilterGroup timeSeriesFilterGroup,
        final RegionConfig regionConfig,
        final TimeZone timeZone,
        final ConfigFile configFile)
        throws Exception {
        
        if (timeSeriesFilterGroup == null) {
            return null;
        }

        return createFromCastor(
            timeSeriesFilterGroup,
            regionConfig.getLocationSets(),
            regionConfig.getParameters(),
            regionConfig.getQualifiers(),
            regionConfig.getModuleInstanceDescriptors(),
            regionConfig.getModuleInstanceSets(),
            regionConfig.getLocations(),
            regionConfig.getTimeSteps(),
            timeZone,
            configFile);
    }

    /**
     * Unwraps the complex type; the private builder rejects a null group through
     * Arguments.require.notNull, so unlike the RegionConfig overload this one does not return null
     * for a missing group.
     */
    public static TimeSeriesFilter createFromCastor(
        final TimeSeriesFilterComplexType timeSeriesFilterComplexType,
        final LocationSets locationSets,
        final RegionParameters regionParameters,
        final RegionQualifiers regionQualifiers,
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final RegionLocations regionLocations,
        final TimeSteps regionTimeSteps,
        final TimeZone timeZone,
        final ConfigFile configFile)
        throws Exception {

        return createFromCastor(
            timeSeriesFilterComplexType.getTimeSeriesFilterGroup(),
            locationSets,
            regionParameters,
            regionQualifiers,
            moduleInstanceDescriptors,
            moduleInstanceSets,
            regionLocations,
            regionTimeSteps,
            timeZone,
            configFile);
    }

    public static TimeSeriesFilters createFromCastor(
        final TimeSeriesFilterComplexType[] timeSeriesFilterComplexTypes,
        final LocationSets locationSets,
        final RegionParameters regionParameters,
        final RegionQualifiers regionQualifiers,
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final RegionLocations regionLocations,
        final TimeSteps regionTimeSteps,
        final TimeZone timeZone,
        final ConfigFile configFile) {

        // Each configuration entry maps to one slot of the result array. A null entry or a null
        // group leaves that slot null, and an entry whose conversion throws is logged and also
        // left null, so one bad filter does not stop the rest from being built.
        return new TimeSeriesFilters(clasz.newArrayFromMapped(
            timeSeriesFilterComplexTypes,
            (final TimeSeriesFilterComplexType timeSeriesFilterComplexType) -> {

                if (timeSeriesFilterComplexType == null) {
                    return null;
                }

                final TimeSeriesFilterGroup timeSeriesFilterGroup = timeSeriesFilterComplexType.getTimeSeriesFilterGroup();
                if (timeSeriesFilterGroup == null) {
                    return null;
                }

                try {
                    return createFromCastor(
                        timeSeriesFilterGroup,
                        locationSets,
                        regionParameters,
                        regionQualifiers,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        regionLocations,
                        regionTimeSteps,
                        timeZone,
                        configFile);

                } catch (final Exception e) {
                    log.error(e);
                }

                return null;
            }));
    }

    /**
     * Resolves each optional element of the group into its runtime form in turn, keeping null for
     * every element that is absent, and finally passes null for qualifiers, so only qualifierSet
     * constrains qualifiers in filters built from configuration.
     */
    private static TimeSeriesFilter createFromCastor(
        final TimeSeriesFilterGroup timeSeriesFilterGroup,
        final LocationSets locationSets,
        final RegionParameters regionParameters,
        final RegionQualifiers regionQualifiers,
        final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
        final ModuleInstanceSets moduleInstanceSets,
        final RegionLocations regionLocations,
        final TimeSteps regionTimeSteps,
        final TimeZone timeZone,
        final ConfigFile configFile)
        throws Exception {

        Arguments.require.notNull(timeSeriesFilterGroup);

        final TimeSeriesType timeSeriesType;
        if (timeSeriesFilterGroup.getTimeSeriesType() == null) {
            timeSeriesType = null;
        }
        else {
            // A non-null schema value with no matching TimeSeriesType means the generated schema
            // classes and the enum disagree, which is reported as a runtime failure rather than a
            // config error.
            timeSeriesType = TimeSeriesType.get(timeSeriesFilterGroup.getTimeSeriesType());
            if (timeSeriesType == null) {
                throw new RuntimeException("This should " + "never happen, castor classes are generated with corrupt schemas");
            }
        }

        // Resolves the module instance id choice against the region descriptors and module
        // instance sets; the "not" block below may still narrow the result.
        ModuleInstanceDescriptors moduleInstanceDescriptors = DataStoreCastorUtils.getModuleInstanceDescriptors(
            timeSeriesFilterGroup.getModuleInstanceIdsChoice(),
            regionModuleInstanceDescriptors,
            moduleInstanceSets,
            configFile);

        final TimeSeriesValueType valueType;
        if (timeSeriesFilterGroup.getValueType() == null) {
            valueType = null;
        }
        else {
            valueType = TimeSeriesValueType.get(timeSeriesFilterGroup.getValueType());
            if (valueType == null) {
                throw new RuntimeException(
                    "TimeSeries value type " + "not conform with the implementation;" + timeSeriesFilterGroup.getValueType());
            }
        }

        final TimeStep timeStep = timeSeriesFilterGroup.getTimeStep() == null ? null : DataStoreCastorUtils.createTimeStepFromCastor(
            timeSeriesFilterGroup.getTimeStep(),
            regionTimeSteps,
            timeZone,
            configFile);
        
        final RelativePeriod aggregationPeriod = timeSeriesFilterGroup.getAggregationPeriod() == null ? null :
            CastorUtils.createRelativePeriodFromCastor(timeSeriesFilterGroup.getAggregationPeriod(), configFile);
        
        final TimeSpan cycle = timeSeriesFilterGroup.getCycle() == null ? null :
            CastorUtils.createTimeSpanObjectFromCastor(timeSeriesFilterGroup.getCycle(), configFile);
        
        // Returns null when the group lists neither parameter ids nor parameter group ids.
        final Parameters parameters = getParameters(timeSeriesFilterGroup, regionParameters, configFile);

        final QualifierSet qualifierSet;
        // Three cases: no qualifier ids gives null, meaning any qualifiers; a single id "none"
        // gives QualifierSet.NONE, meaning only unqualified series; otherwise each id is resolved
        // and the region builds the set.
        if (timeSeriesFilterGroup.getQualifierIdCount() == 0) {
            qualifierSet = null;
        }
        else if (timeSeriesFilterGroup.getQualifierIdCount() == 1 && TextUtils.equals(timeSeriesFilterGroup.getQualifierId(0), "none")) {
            qualifierSet = QualifierSet.NONE;
        }
        else {
            qualifierSet = regionQualifiers.getQualifierSet(Qualifier.clasz.newArrayFromMapped(
                timeSeriesFilterGroup.getQualifierId(),
                (final String id) -> {
                    final Qualifier qualifier = regionQualifiers.get(id);
                    if (qualifier != null) {
                        return qualifier;
                    }

                    // An unknown qualifier id is a configuration error unless the region allows
                    // undefined references; in that case a temporary qualifier is created with
                    // just that id, so the filter can still match series that carry it.
                    if (!regionQualifiers.isReferencingUndefinedAllowed()) {
                        throw configFile.error(
                            "Qualifier with id %s does not exist. Please remove this from your time series filter",
                            id);
                    }

                    return regionQualifiers.createTemporaryQualifierBuilder()
                        .setId(id)
                        .build();
                }));
        }

        final Locations locations;
        final TimeSeriesFilterGroupChoice locationChoice = timeSeriesFilterGroup.getTimeSeriesFilterGroupChoice();
        // With no location choice the filter accepts any location; explicit location ids must all
        // resolve, each unknown id being reported through the config file, and a location set id
        // must name an existing set.
        if (locationChoice == null) {
            locations = null;
        }
        else if (locationChoice.getLocationIdCount() > 0) {
            locations = LocationUtils.asList(configFile.newArrayEnsureNonNulls(
                Location.clasz,
                locationChoice.getLocationId(),
                regionLocations::get,
                id -> String.format("Location  with id %s does not exist", id)));
        }
        else if (locationChoice.getLocationSetId() != null) {

            locations = configFile.ensureNonNull(
                locationChoice.getLocationSetId(),
                locationSets::get,
                id -> String.format("Location Set  with id %s does not exist", id));
        }
        else {
            throw new RuntimeException("Not possible " + "because it is a choice in the schema");
        }

        // Ensemble ids are interned, and both stay null when absent.
        final String ensembleId = TextUtils.intern(timeSeriesFilterGroup.getEnsembleId());
        final String ensembleMemberId = TextUtils.intern(timeSeriesFilterGroup.getEnsembleMemberId());

        final TimeSeriesFilterNotComplexType not = timeSeriesFilterGroup.getNot();
        // A "not" element removes every module instance whose id matches any of its wildcard
        // patterns. It starts from the explicit descriptor list or, when none was given, from all
        // region descriptors; for example, region descriptors A, B and C with pattern "B*" leave
        // the list A and C.
        if (not != null) {

            final WildcardPattern[] moduleInstanceIdPatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(not.getModuleInstanceIdPatternSequence());

            final ArrayBuilder<ModuleInstanceDescriptor> moduleInstanceDescriptorsArrayBuilder = ModuleInstanceDescriptor.clasz
                .newArrayBuilder();

            final ModuleInstanceDescriptors moduleInstancesToProcess = moduleInstanceDescriptors == null ? regionModuleInstanceDescriptors
                : moduleInstanceDescriptors;
            for (int i = 0, size = moduleInstancesToProcess.size(); i < size; i++) {
                final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstancesToProcess.get(i);
                if (!WildcardPattern.matchesAny(moduleInstanceIdPatterns, moduleInstanceDescriptor.getId())) {
                    moduleInstanceDescriptorsArrayBuilder.add(moduleInstanceDescriptor);
                }
            }

            moduleInstanceDescriptors = ModuleInstanceUtils.asList(moduleInstanceDescriptorsArrayBuilder.build());
        }
        
        // Turns a resolved list that is the region-wide collection into null, both because it
        // means no restriction and because the constructor rejects that type.
        if (moduleInstanceDescriptors instanceof RegionModuleInstanceDescriptors) {
            moduleInstanceDescriptors = null;
        }

        return new TimeSeriesFilter(
            moduleInstanceDescriptors,
            valueType,
            parameters,
            null,
            qualifierSet,
            locations,
            timeSeriesType,
            timeStep,
            aggregationPeriod,
            cycle,
            ensembleId,
            ensembleMemberId);
    }

    /**
     * Collects the parameters of every listed group first and then the individually listed
     * parameters; for example, group G holding P1 and P2 plus parameter id P3 gives the list P1,
     * P2, P3. Each unknown group or parameter id is reported through the config file.
     */
    @Nullable
    private static Parameters getParameters(
        final TimeSeriesFilterGroup timeSeriesFilterGroup,
        final RegionParameters regionParameters,
        final ConfigFile configFile)
        throws ConfigException {

        if (timeSeriesFilterGroup.getParameterIdCount() == 0 && timeSeriesFilterGroup.getParameterGroupIdCount() == 0) {
            return null;
        }

        final ArrayBuilder<Parameter> parameterArrayBuilder = Parameter.clasz.newArrayBuilder();
        ObjectArrayUtils.forEach(
            configFile.newArrayEnsureNonNulls(
                ParameterGroup.clasz,
                timeSeriesFilterGroup.getParameterGroupId(),
                regionParameters.getGroups()::get,
                id -> String.format("Parameter group with id %s does not exist", id)),
            parameterGroup -> parameterGroup.getParameters().forEach(parameterArrayBuilder::add));

        ObjectArrayUtils.forEach(
            configFile.newArrayEnsureNonNulls(
                Parameter.clasz,
                timeSeriesFilterGroup.getParameterId(),
                regionParameters::get,
                id -> String.format("Parameter with id %s does not exist", id)),
            parameterArrayBuilder::add);

        return ParameterUtils.asList(parameterArrayBuilder.build());
    }

    /**
     * Stores the criteria as given; the precondition below keeps region-wide collections out of
     * the filter, so callers must pass null for "everything" instead.
     */
    public TimeSeriesFilter(
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        @Nullable final TimeSeriesValueType valueType,
        @Nullable final Parameters parameters,
        @Nullable final Qualifiers qualifiers,
        @Nullable final QualifierSet qualifierSet,
        @Nullable final Locations locations,
        @Nullable final TimeSeriesType timeSeriesType,
        @Nullable final TimeStep timeStep,
        @Nullable final RelativePeriod aggregationPeriod,
        @Nullable final TimeSpan cycle,
        @Nullable final String ensembleId,
        @Nullable final String ensembleMemberId) {

        // Each check rejects the region-wide collection type for its argument; retain and
        // createFromCastor turn such values into null before calling.
        Arguments.require.not(moduleInstanceDescriptors instanceof RegionModuleInstanceDescriptors).
            not(parameters instanceof RegionParameters).
            not(qualifiers instanceof RegionQualifiers).
            not(locations instanceof RegionLocations);

        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameters = parameters;
        this.unmodifiableParameterList = parameters != null  && parameters.getClass() == UnmodifiableParameterList.class ?
                (UnmodifiableParameterList)parameters : null;
        this.qualifiers = qualifiers;
        this.qualifierSet = qualifierSet;
        this.locations = locations;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.aggregationPeriod = aggregationPeriod;
        this.cycle = cycle;
        this.ensembleId = ensembleId;
        this.ensembleMemberId = ensembleMemberId;
    }

    @Nullable
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }

    @Nullable
    public TimeSeriesValueType getValueType() {
        return valueType;
    }
    
    @Nullable
    public Parameters getParameters() {
        return parameters;
    }

    @Nullable
    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    @Nullable
    public Qualifiers getQualifiers() {
        return qualifiers;
    }

    @Nullable
    public Locations getLocations() {
        return locations;
    }

    @Nullable
    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    @Nullable
    public TimeStep getTimeStep() {
        return timeStep;
    }

    @Nullable
    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }
    
    @Nullable
    public TimeSpan getCycle() {
        return cycle;
    }

    @Nullable
    public String getEnsembleId() {
        return ensembleId;
    }

    @Nullable
    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }
    
    /**
     * Uses the cached hash codes first, so two filters with different hashes are unequal without
     * comparing fields. It then compares module instances, parameters, qualifier set, time series
     * type, time step, aggregation period, cycle, value type, locations and ensemble id, with null
     * equal only to null.
     */
    @Override
    public boolean fastEquals(@Nullable final TimeSeriesFilter other) {

        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (hashCode() != other.hashCode()) {
            return false;
        }

        // Each comparison treats null as equal only to null and otherwise delegates to the
        // criterion's own equality.
        if (moduleInstanceDescriptors != null ? !moduleInstanceDescriptors.equals(other.moduleInstanceDescriptors) :
                other.moduleInstanceDescriptors != null) {
            return false;
        }

        if (parameters != null ? !parameters.equals(other.parameters) : other.parameters != null) {
            return false;
        }

        if (qualifierSet != null ? !qualifierSet.fastEquals(other.qualifierSet) : other.qualifierSet != null) {
            return false;
        }

        if (timeSeriesType != other.timeSeriesType) {
            return false;
        }

        if (timeStep != null ? !timeStep.equals(other.timeStep) : other.timeStep != null) {
            return false;
        }

        if (aggregationPeriod != null ? !aggregationPeriod.fastEquals(other.aggregationPeriod) : other.aggregationPeriod != null) {
            return false;
        }
        
        if (cycle != null ? !cycle.fastEquals(other.cycle) : other.cycle != null) {
            return false;
        }

        if (valueType != other.valueType) {
            return false;
        }

        if (locations != null ? !locations.equals(other.locations) : other.locations != null) {
            return false;
        }

        return TextUtils.equals(ensembleId, other.ensembleId);
    }

    /**
     * Combines the same fields that fastEquals compares with the usual multiply-by-31 scheme,
     * using 0 for each null field; the first step folds module instances and value type together.
     */
    @Override
    protected int calculateHashCode() {
        int result = 31 * (moduleInstanceDescriptors != null ? moduleInstanceDescriptors.hashCode() : 0) +
                (valueType != null ? valueType.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (qualifierSet != null ? qualifierSet.hashCode() : 0);
        result = 31 * result + (timeSeriesType != null ? timeSeriesType.hashCode() : 0);
        result = 31 * result + (timeStep != null ? timeStep.hashCode() : 0);
        result = 31 * result + (aggregationPeriod != null ? aggregationPeriod.hashCode() : 0);
        result = 31 * result + (cycle != null ? cycle.hashCode() : 0);
        result = 31 * result + (ensembleId != null ? ensembleId.hashCode() : 0);
        result = 31 * result + (locations != null ? locations.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Builds the text once and reuses it afterwards. Only parameters, the qualifier set when
        // present, locations and module instances are shown, and lists longer than three are cut
        // off: five locations a to e give "; loc=a,b,c,, ... 5".
        if (cachedToString == null) {
            final StringBuilder stringBuilder = new StringBuilder(16);
            stringBuilder.append(String.format("pars=%s", parameters));

            if (qualifierSet != null) {
                stringBuilder.append(String.format(";qualifierSet=%s", qualifierSet));
            }

            if (locations == null) {
                stringBuilder.append("; loc=null");
            }
            else if (locations.size() == 1) {
                stringBuilder.append(String.format(";loc=%s", locations.get(0)));
            }
            else {
                stringBuilder.append("; loc=");
                int iterationCount = locations.size();
                if (locations.size() > 3) {
                    iterationCount = 3;
                }
                for (int counter = 0; counter < iterationCount; counter++) {
                    stringBuilder.append(locations.get(counter) + ",");
                }
                if (locations.size() > 3) {
                    stringBuilder.append(String.format(", ... %d", locations.size()));
                }
            }

            if (moduleInstanceDescriptors == null) {
                stringBuilder.append(";mod=null");
            }
            else if (moduleInstanceDescriptors.size() == 1) {
                stringBuilder.append(String.format(";mod=%s", moduleInstanceDescriptors.get(0)));
            }
            else {
                stringBuilder.append("; mod=");
                int iterationCount = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) {
                    iterationCount = 3;
                }
                for (int counter = 0; counter < iterationCount; counter++) {
                    stringBuilder.append(moduleInstanceDescriptors.get(counter) + ",");
                }
                if (moduleInstanceDescriptors.size() > 3) {
                    stringBuilder.append(String.format(", ... %d", moduleInstanceDescriptors.size()));
                }
            }

            cachedToString = stringBuilder.toString();
        }
        return cachedToString;
    }

    /**
     * True only when the value type criterion is SCALAR or SAMPLE; a filter without a value type
     * returns false.
     */
    public boolean isScalarOrSample() {
        return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
    }

    /**
     * Each non-null criterion must match the key, and the method returns false on the first
     * mismatch. Module instances match when the key shares at least one descriptor with the
     * filter.
     */
    public boolean appliesTo(final TimeSeriesSetKey timeSeriesSetKey) {

        if (this.parameters != null && !this.parameters.contains(timeSeriesSetKey.getParameter())) {
            return false;
        }

        if (qualifierSet != null && !ObjectUtils.internEquals(timeSeriesSetKey.getQualifierSet(), qualifierSet)) {
            return false;
        }

        if (timeStep != null && !timeSeriesSetKey.getTimeStep().equals(timeStep)) {
            return false;
        }

        if (cycle != null && !timeSeriesSetKey.getCycle().fastEquals(cycle)) {
            return false;
        }

        if (aggregationPeriod != null && !timeSeriesSetKey.getAggregationPeriod().fastEquals(aggregationPeriod)) {
            return false;
        }

        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.containsAny(
            timeSeriesSetKey.getModuleInstanceDescriptors())) {
            return false;
        }

        if (this.timeSeriesType != null && timeSeriesSetKey.getTimeSeriesType() != this.timeSeriesType) {
            return false;
        }

        if (valueType != null && timeSeriesSetKey.getValueType() != valueType) {
            return false;
        }

        // An ensemble id of null or "main" accepts every key; any other id must equal the key's
        // ensemble id, so "main" never has to appear in the key itself.
        return this.ensembleId == null || TextUtils.equals(this.ensembleId, "main") || TextUtils.equals(
            TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId,
            timeSeriesSetKey.getEnsembleId());
    }

    public boolean appliesTo(
        final TimeSeriesSet.AnyLocation anyLocationTimeSeriesSet,
        final Location location) {

        // Takes the typed list when the constructor captured one; otherwise it falls back to the
        // general parameters collection, and both branches apply the same membership test.
        if (unmodifiableParameterList != null){
            if (!unmodifiableParameterList.contains(anyLocationTimeSeriesSet.getParameter())) {
                return false;
            }
        } else
        if (this.parameters != null && !this.parameters.contains(anyLocationTimeSeriesSet.getParameter())) {
            return false;
        }

        // The qualifiers restriction from retain is skipped when it is exactly the region-wide
        // class; otherwise every qualifier in the set's qualifier set must belong to it.
        if (qualifiers != null && qualifiers.getClass() != RegionQualifiers.class &&
            !qualifiers.containsAll(anyLocationTimeSeriesSet.getQualifierSet())) {
            return false;
        }

        // The order of qualifiers does not matter when the set is compared with the exact
        // qualifier set.
        if (qualifierSet != null && !anyLocationTimeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) {
            return false;
        }

        if (timeStep != null && !anyLocationTimeSeriesSet.getTimeStep().equals(timeStep)) {
            return false;
        }

        if (cycle != null && !anyLocationTimeSeriesSet.getCycle().fastEquals(cycle)) {
            return false;
        }

        if (aggregationPeriod != null &&
            !anyLocationTimeSeriesSet.getAggregationPeriod().fastEquals(aggregationPeriod)) {
            return false;
        }

        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.containsAny(
            anyLocationTimeSeriesSet.getModuleInstanceDescriptors())) {
            return false;
        }

        if (timeSeriesType != null && anyLocationTimeSeriesSet.getTimeSeriesType() != timeSeriesType) {
            return false;
        }

        if (valueType != null && anyLocationTimeSeriesSet.getValueType() != valueType) {
            return false;
        }

        if (this.ensembleId != null && !TextUtils.equals(this.ensembleId, "main") && !TextUtils.equals(
            TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId,
            anyLocationTimeSeriesSet.getEnsembleSelection().getEnsembleId())) {
            return false;
        }

        // A member id requires the ensemble selection to hold exactly one fixed member with that
        // id; a selection of several members fails even if it includes the id.
        if (this.ensembleMemberId != null) {
            if (!anyLocationTimeSeriesSet.getEnsembleSelection().containsSingleMember() ||
                !TextUtils.equals(this.ensembleMemberId,
                    anyLocationTimeSeriesSet.getEnsembleSelection().getSingleFixedMemberId())) {
                return false;
            }
        }

        // The location is checked last. A null location criterion accepts every location, and a
        // location whose isNone is true is also accepted, so a placeholder location passes any
        // location filter.
        if (locations == null) {
            return true;
        }

        if (location.isNone()) {
            return true;
        }

        return locations.contains(location);
    }

    /**
     * Checks a concrete series header, which has exactly one location and one module instance, so
     * locations and module instances are tested with contains instead of containsAny. The value
     * type is read from the header's time series set.
     */
    public boolean appliesTo(final FewsTimeSeriesHeader fewsTimeSeriesHeader) {

        if (locations != null && !locations.contains(fewsTimeSeriesHeader.getLocation())) {
            return false;
        }

        if (this.parameters != null && !this.parameters.contains(fewsTimeSeriesHeader.getParameter())) {
            return false;
        }

        if (qualifiers != null && qualifiers.getClass() != RegionQualifiers.class &&
            !qualifiers.containsAll(fewsTimeSeriesHeader.getQualifierSet())) {
            return false;
        }

        if (qualifierSet != null && !fewsTimeSeriesHeader.getQualifierSet().equalsIgnoreOrder(qualifierSet)) {
            return false;
        }

        if (timeStep != null && !fewsTimeSeriesHeader.getTimeStep().equals(timeStep)) {
            return false;
        }

        if (aggregationPeriod != null &&
            !fewsTimeSeriesHeader.getAggregationPeriod().fastEquals(aggregationPeriod)) {
            return false;
        }

        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(
            fewsTimeSeriesHeader.getModuleInstanceDescriptor())) {
            return false;
        }

        if (timeSeriesType != null && fewsTimeSeriesHeader.getTimeSeriesType() != timeSeriesType) {
            return false;
        }

        if (valueType != null && fewsTimeSeriesHeader.getTimeSeriesSet().getValueType() != valueType) {
            return false;
        }

        // As in the other overloads, null or "main" accepts every ensemble; otherwise the header's
        // ensemble member must report the same ensemble id.
        if (this.ensembleId != null && !TextUtils.equals(this.ensembleId, "main")) {
            final String expectedEnsembleId = TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId;
            if (expectedEnsembleId != null && !fewsTimeSeriesHeader.getEnsembleMember().ensembleIdEquals(expectedEnsembleId)) {
                return false;
            }
        }

        //noinspection RedundantIfStatement
        if (this.ensembleMemberId != null && !TextUtils.equals(fewsTimeSeriesHeader.getEnsembleMember().getId(),
                this.ensembleMemberId)) {
            return false;
        }

        return true;
    }

    /**
     * Compares only the time step, cycle, aggregation period, time series type and value type with
     * fields shared by a group; location, parameter and qualifier criteria are left to the caller.
     * Time steps are compared by their encoded strings.
     */
    public boolean appliesToIgnoreLocationParameterQualifierSet(final TimeSeriesGroup.SharedFields sharedFields) {

        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), sharedFields.getTimeStep().getEncoded())) {
            return false;
        }

        if (cycle != null && !cycle.fastEquals(sharedFields.getCycle())) {
            return false;
        }

        if (aggregationPeriod != null && !aggregationPeriod.fastEquals(sharedFields.getAggregationPeriod())) {
            return false;
        }

        if (timeSeriesType != null && sharedFields.getTimeSeriesType() != timeSeriesType) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (valueType != null && sharedFields.getValueType() != valueType) {
            return false;
        }

        return true;
    }

    /**
     * The exact qualifier set must match first. After that, with no qualifiers restriction or only
     * the region-wide one, any set passes. Under a real restriction, the none set fails and any
     * other set passes only when all its qualifiers are part of the restriction.
     */
    public boolean appliesToQualifierSet(final QualifierSet qualifierSet) {

        //noinspection SimplifiableIfStatement
        if (this.qualifierSet != null && !ObjectUtils.internEquals(this.qualifierSet, qualifierSet)) {
            return false;
        }

        final Qualifiers qualifiers = this.qualifiers;
        if (qualifiers == null || qualifiers.getClass() == RegionQualifiers.class) {
            return true;
        }

        if (qualifierSet.isNone()) {
            return false;
        }

        return qualifierSet.allPartOf(qualifiers);
    }

    /**
     * Only the location criterion is checked; with no location criterion every location passes.
     */
    public boolean appliesTo(final Location location) {
        if (locations == null) {
            return true;
        }

        return locations.contains(location);
    }

    /**
     * Narrows locations, parameters and qualifiers to the included ones: a null criterion takes
     * the included collection, and a set criterion is intersected with it. Location intersections
     * are looked up in the caller's map by the identity keys of both lists, so the same pair is
     * intersected only once across many filters; the map must be mutable.
     */
    public TimeSeriesFilter retain(
        final Locations includedLocations,
        final Parameters includedParameters,
        final Qualifiers includedQualifiers,
        final Map<Object,Locations> locationIntersectionsMap) {

        Locations newLocations;
        if (locations == null) {
            newLocations = includedLocations;
        }
        else {
            newLocations = locationIntersectionsMap.computeIfAbsent(new IdentityCompoundKey(
                locations.getIdentityKey(),
                includedLocations.getIdentityKey()),
                k -> locations.retainAll(includedLocations));
        }
        Qualifiers newQualifiers = this.qualifiers == null ? includedQualifiers : QualifierUtils.intersection(this.qualifiers, includedQualifiers);
        Parameters newParameters = parameters == null ? includedParameters :  ParameterUtils.intersection(parameters, includedParameters);

        // Results that are the region-wide collections mean no restriction and become null, which
        // also satisfies the constructor's precondition.
        if (newLocations instanceof RegionLocations) {
            newLocations = null;
        }
        if (newQualifiers instanceof RegionQualifiers) {
            newQualifiers = null;
        }
        if (newParameters instanceof RegionParameters) {
            newParameters = null;
        }

        // Returns this filter when the three narrowed criteria are the same objects as before; for
        // example, a filter with no locations, parameters or qualifiers narrowed to the
        // region-wide collections returns itself. Otherwise it copies every other criterion into a
        // new filter.
        return newLocations == this.locations && newParameters == this.parameters && newQualifiers == this.qualifiers ? this :
            new TimeSeriesFilter(
                this.moduleInstanceDescriptors,
                this.valueType,
                newParameters,
                newQualifiers,
                this.qualifierSet,
                newLocations,
                this.timeSeriesType,
                this.timeStep,
                this.aggregationPeriod,
                this.cycle,
                this.ensembleId,
                this.ensembleMemberId);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance already counted in the current measurement, so a filter shared
        // by several owners adds its size only once.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        // Adds the shallow size, then the sizes of the parameters, qualifiers, qualifier set,
        // aggregation period, cycle, ensemble strings, locations and cached text, counting only
        // the fields that are set.
        long size = clasz.getShallowMemorySize();
        if (parameters != null) {
            size += parameters.getMemorySize();
        }
        if (qualifiers != null) {
            size += qualifiers.getMemorySize();
        }
        if (qualifierSet != null) {
            size += qualifierSet.getMemorySize();
        }
        if (aggregationPeriod != null) {
            size += aggregationPeriod.getMemorySize();
        }
        if (cycle != null) {
            size += cycle.getMemorySize();
        }
        size += MemorySizeUtils.sizeOf(ensembleId) + MemorySizeUtils.sizeOf(ensembleMemberId);
        if (locations != null) {
            size += locations.getMemorySize();
        }
        size += MemorySizeUtils.sizeOf(cachedToString);

        return size;
    }

    @Override
    public boolean isNone() {
        // Identity with NONE only; another filter whose criteria are all null still returns false.
        return this == NONE;
    }
}
