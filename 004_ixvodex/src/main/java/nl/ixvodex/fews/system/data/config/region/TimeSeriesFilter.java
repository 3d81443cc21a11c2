/*
 * Holds an immutable set of optional criteria for selecting time series, built from parsed
 * configuration or set directly, and tests candidates of several kinds against them. A null
 * criterion matches anything, so NONE, whose criteria are all null, matches every candidate it is
 * tested against. The createFromCastor overloads resolve configured ids against the region's
 * parameters, qualifiers, locations, module instances and time steps, then call the full
 * constructor, which rejects region-wide collections. retain and forLocations derive narrowed
 * copies, and hashCode and toString cache their results in mutable fields even though every
 * criterion is final.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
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
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Time Series Filter.
 *
 */
@Immutable
public final class TimeSeriesFilter implements None {

    /**
     * Type handle used to build mapped arrays in the array overload of createFromCastor and to get
     * the shallow size in getMemorySize.
     */
    public static final Clasz<TimeSeriesFilter> clasz = Clasz.get(TimeSeriesFilter.class);

    /**
     * Shared filter with every criterion null, so each appliesTo check is skipped; isNone
     * recognises it by identity only, not by equal content.
     */
    public static final TimeSeriesFilter NONE = new TimeSeriesFilter();

    private static final Logger log = LogManager.getLogger();

    /**
     * Null means any module instance; createFromCastor also stores null when the resolved value is
     * the region-wide collection itself.
     */
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    /**
     * Compared by identity in equals and the appliesTo methods; null accepts any value type.
     */
    private final TimeSeriesValueType valueType;
    /**
     * Null accepts any parameter; the full constructor refuses a RegionParameters instance here.
     */
    private final Parameters parameters;
    private final UnmodifiableParameterList unmodifiableParameterList; // is this.parameters but casted to a collection that is unmodifiable
    /**
     * Set only by constructor callers such as retain and forLocations, since createFromCastor
     * passes null; matching also ignores it when its class is exactly RegionQualifiers.
     */
    private final Qualifiers qualifiers;
    /**
     * Requires the candidate's qualifier set to equal this one regardless of order;
     * QualifierSet.NONE is stored when the configuration lists only the id none.
     */
    private final QualifierSet qualifierSet;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    private final RelativePeriod aggregationPeriod;
    private final TimeSpan cycle;
    /**
     * In the appliesTo methods for keys, locations and headers the value main accepts every
     * ensemble; otherwise the candidate's ensemble id must match it.
     */
    private final String ensembleId;
    private final String ensembleMemberId;
    /**
     * Null accepts any location; when set, each location check is a contains test on this
     * collection.
     */
    private final Locations locations;

    // cache
    private String cachedToString = null;
    /**
     * Holds the computed hash, with 0 meaning not computed yet; hashCode never stores 0, so the
     * cache always takes effect after the first call.
     */
    private int cachedHashCode = 0;

    /**
     * Used only for NONE; every criterion is null.
     */
    private TimeSeriesFilter() {
        locations = null;
        moduleInstanceDescriptors = null;
        valueType = null;
        parameters = null;
        unmodifiableParameterList = null;
        qualifiers = null;
        qualifierSet = null;
        timeSeriesType = null;
        timeStep = null;
        aggregationPeriod = null;
        cycle = null;
        ensembleId = null;
        ensembleMemberId = null;
    }

    /**
     * Builds a filter whose only restriction is locations; every other criterion is null and
     * therefore matches anything.
     */
    public TimeSeriesFilter(Locations locations) {
        this.locations = locations;
        moduleInstanceDescriptors = null;
        valueType = null;
        parameters = null;
        unmodifiableParameterList = null;
        qualifiers = null;
        qualifierSet = null;
        timeSeriesType = null;
        timeStep = null;
        aggregationPeriod = null;
        cycle = null;
        ensembleId = null;
        ensembleMemberId = null;
    }

    /**
     * Returns null for a null group instead of failing, and takes every lookup table plus the time
     * steps from the given region configuration.
     */
    public static TimeSeriesFilter createFromCastor(
            TimeSeriesFilterGroup castor,
            RegionConfig regionConfig,
            TimeZone timeZone,
            ConfigFile file
            ) throws Exception {
        if (castor == null) return null;
        // regionConfig is dereferenced only after the null check, so a null config is tolerated
        // only when the group is null too.
        return createFromCastor(
                castor,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                timeZone,
                file
                );
    }

    /**
     * Unwraps the group and delegates; the private overload requires a non-null group, so a
     * complex type without a group fails there.
     */
    public static TimeSeriesFilter createFromCastor(
            TimeSeriesFilterComplexType castor,
            LocationSets locationSets,
            RegionParameters regionParameters,
            RegionQualifiers regionQualifiers,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets,
            RegionLocations regionLocations,
            TimeSteps timeSteps,
            TimeZone timeZone,
            ConfigFile file
            ) throws Exception {
        return createFromCastor(
                castor.getTimeSeriesFilterGroup(),
                locationSets,
                regionParameters,
                regionQualifiers,
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                regionLocations,
                timeSteps,
                timeZone,
                file
                );
    }

    /**
     * Converts each element separately, so one bad element does not stop the rest: null elements
     * and elements without a group become null entries, and any exception is logged and also
     * yields a null entry.
     */
    public static TimeSeriesFilters createFromCastor(
            TimeSeriesFilterComplexType[] castor,
            LocationSets locationSets,
            RegionParameters regionParameters,
            RegionQualifiers regionQualifiers,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets,
            RegionLocations regionLocations,
            TimeSteps timeSteps,
            TimeZone timeZone,
            ConfigFile file
            ) {
        return new TimeSeriesFilters(
                clasz.newArrayFromMapped(castor, castor1 -> {
                    if (castor1 == null) return null;
                    final TimeSeriesFilterGroup castorGroup = castor1.getTimeSeriesFilterGroup();
                    if (castorGroup == null) return null;
                    try {
                        return TimeSeriesFilter.createFromCastor(
                                castorGroup,
                                locationSets,
                                regionParameters,
                                regionQualifiers,
                                regionModuleInstanceDescriptors,
                                moduleInstanceSets,
                                regionLocations,
                                timeSteps,
                                timeZone,
                                file
                                );
                    } catch (Exception e) {
                        // Only the exception is logged; the array keeps its length with a null at
                        // this position.
                        log.error(e);
                        return null;
                    }
                }));
    }

    /**
     * Resolves each configured criterion in turn, leaving it null when absent, and throws when an
     * id cannot be resolved or a value has no matching constant.
     */
    private static TimeSeriesFilter createFromCastor(
            TimeSeriesFilterGroup castor,
            LocationSets locationSets,
            RegionParameters regionParameters,
            RegionQualifiers regionQualifiers,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            ModuleInstanceSets moduleInstanceSets,
            RegionLocations regionLocations,
            TimeSteps timeSteps,
            TimeZone timeZone,
            ConfigFile file
            ) throws Exception {

        // The public overloads handle a null group themselves, so reaching here with null is a
        // caller error.
        Arguments.require.notNull(castor);

        final TimeSeriesType timeSeriesType;
        if (castor.getTimeSeriesType() == null)
            timeSeriesType = null;
        else {
            // A configured type that TimeSeriesType.get cannot map is treated as a schema mismatch
            // rather than as an absent criterion.
            timeSeriesType = TimeSeriesType.get(castor.getTimeSeriesType());
            if (timeSeriesType == null)
                throw new RuntimeException("This should never happen, castor classes are generated with corrupt schemas");
        }

        // Carries either a list of location ids or a single location set id; null leaves locations
        // unrestricted.
        final TimeSeriesFilterGroupChoice timeSeriesFilterGroupChoice = castor.getTimeSeriesFilterGroupChoice();

        // May be null or the region-wide collection; both cases are normalised near the end before
        // construction.
        ModuleInstanceDescriptors moduleInstanceDescriptors = DataStoreCastorUtils.getModuleInstanceDescriptors(
                castor.getModuleInstanceIdsChoice(),
                regionModuleInstanceDescriptors,
                moduleInstanceSets,
                file
                );

        final TimeSeriesValueType valueType;
        if (castor.getValueType() == null)
            valueType = null;
        else {
            // As with the series type, a value with no matching constant throws instead of being
            // left null.
            valueType = TimeSeriesValueType.get(castor.getValueType());
            if (valueType == null)
                throw new RuntimeException("TimeSeries value type not conform with the implementation;" + castor.getValueType());
        }

        // Named time steps are looked up in the region's time steps and interpreted in the given
        // time zone.
        final TimeStep timeStep = castor.getTimeStep() == null ?
                null :
                DataStoreCastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, timeZone, file);

        // The name passed along is the attribute name, presumably so parse errors can point at it.
        final RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ?
                null :
                CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod(), "aggregationPeriod", file);

        final TimeSpan cycle = castor.getCycle() == null ?
                null :
                CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle(), file);

        // Zero ids leaves parameters null, meaning any parameter; an unknown id fails with the
        // formatted message through the config file rather than becoming a null entry.
        final Parameters parameters = castor.getParameterIdCount() == 0 ? null :
                ParameterUtils.asList(file.newArrayEnsureNonNulls(Parameter.clasz,
                        castor.getParameterId(),
                        regionParameters::get,
                        (id) -> String.format("Parameter with id %s does not exist", id)));
        final QualifierSet qualifierSet;
        // Three cases: no ids gives null, meaning any qualifiers; exactly one id equal to none
        // gives QualifierSet.NONE, requiring series without qualifiers; any other list is mapped
        // to Qualifier objects and combined through the region into a shared QualifierSet.
        if (castor.getQualifierIdCount() == 0) qualifierSet = null;
        else if (castor.getQualifierIdCount() == 1 && "none".equals(castor.getQualifierId(0))) qualifierSet = QualifierSet.NONE;
        else qualifierSet = regionQualifiers.getQualifierSet(Qualifier.clasz.newArrayFromMapped(castor.getQualifierId(),
                (id) -> {
                    // An unknown id either fails with a file error or, when the region allows
                    // undefined references, becomes a temporary qualifier carrying just that id,
                    // so matching still compares by that id.
                    Qualifier qualifier = regionQualifiers.get(id);
                    if (qualifier != null)
                        return qualifier;
                    else if (!regionQualifiers.isReferencingUndefinedAllowed())
                        throw file.error("Qualifier with id %s does not exist. Please remove this from your time series filter", id);
                    else
                        return regionQualifiers.createTemporaryQualifierBuilder()
                                .setId(id)
                                .build();
                }));
        final Locations locations;
        // Location ids take precedence over a location set id; with ids, each must exist in the
        // region, and with a set id, the named set must exist; a choice holding neither cannot
        // come from a valid schema and throws.
        if (timeSeriesFilterGroupChoice == null) locations = null;

        else if (timeSeriesFilterGroupChoice.getLocationIdCount() > 0)
            locations = LocationUtils.asList(file.newArrayEnsureNonNulls(Location.clasz,
                    timeSeriesFilterGroupChoice.getLocationId(),
                    regionLocations::get,
                    (id) -> String.format("Location  with id %s does not exist", id)));

        else if (timeSeriesFilterGroupChoice.getLocationSetId() != null)
            locations = file.ensureNonNull(timeSeriesFilterGroupChoice.getLocationSetId(),
                    locationSets::get,
                    (id) -> String.format("Location Set  with id %s does not exist", id));
        else throw new RuntimeException("Not possible because it is a choice in the schema");

        // Interned so the many filters sharing an ensemble id reuse one string instance.
        String ensembleId = TextUtils.intern(castor.getEnsembleId());
        String ensembleMemberId = TextUtils.intern(castor.getEnsembleMemberId());

        // complement moduleInstanceDescriptors with all except the ones in :
        TimeSeriesFilterNotComplexType not = castor.getNot();
        // The not element inverts module selection: starting from the configured descriptors, or
        // from all region descriptors when none were given, it keeps only those whose id matches
        // none of the forbidden patterns.
        if (not != null) {
            // For example, a pattern matching ids starting with Import removes ImportA and ImportB
            // and keeps Forecast.
            WildcardPattern[] forbiddenPatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(not.getModuleInstanceIdPatternSequence());
            List<ModuleInstanceDescriptor> descriptors = new ArrayList<>();
            // Without explicit module instances the exclusion applies to every descriptor the
            // region defines.
            if (moduleInstanceDescriptors == null) moduleInstanceDescriptors = regionModuleInstanceDescriptors;
            for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
                ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
                if (!WildcardPattern.matchesAny(forbiddenPatterns, descriptor.getId()))
                    descriptors.add(descriptor);
            }
            // Wrapping the kept descriptors in a new list also means the region-wide check below
            // no longer nulls the result out.
            moduleInstanceDescriptors = ModuleInstanceUtils.asList(descriptors);
        }
        // A region-wide collection would fail the constructor's precondition, and null already
        // means every module instance, so nothing is lost.
        if (moduleInstanceDescriptors instanceof RegionModuleInstanceDescriptors)
            moduleInstanceDescriptors = null; // no need for include all descriptors
        // Qualifiers is passed as null; only the qualifier set restricts qualifiers for filters
        // read from configuration.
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
                ensembleMemberId
                );
    }

    /**
     * Stores each criterion as given, nulls included; a region-wide collection in any of the four
     * list arguments breaks the precondition, because null is the only way to say all of them.
     */
    public TimeSeriesFilter(
            ModuleInstanceDescriptors moduleInstanceDescriptors,
            TimeSeriesValueType valueType,
            Parameters parameters,
            Qualifiers qualifiers,
            QualifierSet qualifierSet,
            Locations locations,
            TimeSeriesType timeSeriesType,
            TimeStep timeStep,
            RelativePeriod aggregationPeriod,
            TimeSpan cycle,
            String ensembleId,
            String ensembleMemberId
            ) {
        // Region entities should not be in time series filter
        Arguments.require
                .not(moduleInstanceDescriptors instanceof RegionModuleInstanceDescriptors)
                .not(parameters instanceof RegionParameters)
                .not(qualifiers instanceof RegionQualifiers)
                .not(locations instanceof RegionLocations);
        // The arguments are stored without copying, so the passed collections must not be changed
        // later.
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameters = parameters;
        // Keeps a typed reference only when the class is exactly UnmodifiableParameterList, so the
        // location appliesTo can call contains on that concrete class; subclasses and other lists
        // leave it null.
        this.unmodifiableParameterList = parameters == null || parameters.getClass() != UnmodifiableParameterList.class ?
                null :
                (UnmodifiableParameterList)parameters;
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

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return this.moduleInstanceDescriptors;
    }

    public TimeSeriesValueType getValueType() {
        return valueType;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public Locations getLocations() {
        return locations;
    }

    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public TimeSpan getCycle() {
        return cycle;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

    /**
     * Rejects on the cached hash codes before checking the exact class, so most unequal filters
     * are dismissed cheaply.
     */
    public boolean equals(Object oth) {
        if (this == oth) return true;
        if (oth == null) return false;
        if (hashCode() != oth.hashCode()) return false;
        if (TimeSeriesFilter.class != oth.getClass()) return false;
        return equals((TimeSeriesFilter)oth);
    }

    /**
     * Compares criteria one by one after the hash shortcut; qualifiers is not compared here and is
     * not part of hashCode either, so the two stay consistent.
     */
    public boolean equals(TimeSeriesFilter oth) {
        if (this == oth) return true;
        if (oth == null) return false;
        if (hashCode() != oth.hashCode()) return false;
        if (moduleInstanceDescriptors != null ?
                !moduleInstanceDescriptors.equals(oth.moduleInstanceDescriptors) :
                oth.moduleInstanceDescriptors != null) return false;
        if (parameters != null ? !parameters.equals(oth.parameters) : oth.parameters != null) return false;
        // fastEquals is used for qualifier sets, which createFromCastor obtains through the
        // region.
        if (qualifierSet != null ? !qualifierSet.fastEquals(oth.qualifierSet) : oth.qualifierSet != null) return false;
        // Series type and value type are compared by reference, matching how they are obtained
        // through the static get lookups.
        if (timeSeriesType != oth.timeSeriesType) return false;
        if (timeStep != null ? !timeStep.equals(oth.timeStep) : oth.timeStep != null) return false;
        if (aggregationPeriod != null ? !aggregationPeriod.equals(oth.aggregationPeriod) : oth.aggregationPeriod != null) return false; // must be equal
        if (cycle != null ? !cycle.equals(oth.cycle) : oth.cycle != null) return false; // must be equal
        if (valueType != oth.valueType) return false;
        if (locations != null ? !locations.equals(oth.locations) : oth.locations != null) return false;

        // Ensemble ids are compared last, as plain text, with null equal only to null.
        return TextUtils.equals(ensembleId, oth.ensembleId) && TextUtils.equals(ensembleMemberId, oth.ensembleMemberId);
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier and caches the result; the
     * value depends only on final fields, so a repeated computation gives the same number.
     */
    public int hashCode() {
        int hash = cachedHashCode;
        if (hash != 0) return hash;
        // Null fields contribute 0, so a filter whose criteria are all null, like NONE, computes 0
        // and is stored as 1.
        hash = moduleInstanceDescriptors == null ? 0 : moduleInstanceDescriptors.hashCode();
        hash = 31 * hash + (valueType == null ? 0 : valueType.hashCode());
        hash = 31 * hash + (parameters == null ? 0 : parameters.hashCode());
        hash = 31 * hash + (qualifierSet == null ? 0 : qualifierSet.hashCode());
        hash = 31 * hash + (timeSeriesType == null ? 0 : timeSeriesType.hashCode());
        hash = 31 * hash + (timeStep == null ? 0 : timeStep.hashCode());
        hash = 31 * hash + (aggregationPeriod == null ? 0 : aggregationPeriod.hashCode());
        hash = 31 * hash + (cycle == null ? 0 : cycle.hashCode());
        hash = 31 * hash + (ensembleId == null ? 0 : ensembleId.hashCode());
        hash = 31 * hash + (ensembleMemberId == null ? 0 : ensembleMemberId.hashCode());
        hash = 31 * hash + (locations == null ? 0 : locations.hashCode());

        // 0 marks a not yet computed hash code
        if (hash == 0) hash = 1;
        cachedHashCode = hash;
        return hash;
    }

    /**
     * Builds a short label once and caches it; it shows parameters, the qualifier set when
     * present, and at most three locations and three module instances.
     */
    public String toString() {
        if (cachedToString == null) {
            StringBuilder buffer = new StringBuilder(16);
            buffer.append(String.format("pars=%s", parameters));
            if (qualifierSet != null) buffer.append(String.format(";qualifierSet=%s", qualifierSet));
            // A single location is printed without a trailing comma; an empty collection takes the
            // multi-value branch and prints only the prefix.
            if (locations == null) buffer.append("; loc=null");
            else if (locations.size() == 1)
                buffer.append(String.format(";loc=%s", locations.get(0)));
            else {
                buffer.append("; loc=");
                int max = locations.size();
                // For example, five locations print as the first three each followed by a comma,
                // then ", ... 5".
                if (locations.size() > 3) max = 3; // maximally print three locations in toString
                for (int i = 0; i < max; i++) {
                    buffer.append(locations.get(i) + ",");
                }
                if (locations.size() > 3) {
                    buffer.append(String.format(", ... %d", locations.size()));
                }
            }
            // Module instances are printed the same way, with null shown literally.
            if (moduleInstanceDescriptors == null) buffer.append(";mod=null");
            else if (moduleInstanceDescriptors.size() == 1)
                buffer.append(String.format(";mod=%s", moduleInstanceDescriptors.get(0)));
            else {
                buffer.append("; mod=");
                int max = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) max = 3; // maximally print three filters in toString
                for (int i = 0; i < max; i++) {
                    buffer.append(moduleInstanceDescriptors.get(i) + ",");
                }
                if (moduleInstanceDescriptors.size() > 3) {
                    buffer.append(String.format(", ... %d", moduleInstanceDescriptors.size()));
                }
            }

            cachedToString = buffer.toString();
        }
        return cachedToString;
    }

    /**
     * True only for these two value types; a null value type gives false.
     */
    public boolean isScalarOrSample() {
        return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
    }

    /**
     * Matches a set key on every non-null criterion; locations, qualifiers and the ensemble member
     * id are not consulted here.
     */
    public boolean appliesTo(TimeSeriesSetKey timeSeriesSetKey) {
        if (parameters != null && !parameters.contains(timeSeriesSetKey.getParameter())) return false;
        if (qualifierSet != null && !timeSeriesSetKey.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !timeSeriesSetKey.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !timeSeriesSetKey.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !timeSeriesSetKey.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.containsAny(timeSeriesSetKey.getModuleInstanceDescriptors())) return false;
        if (timeSeriesType != null && timeSeriesSetKey.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesSetKey.getValueType() != valueType) return false;
        // When the id is main the whole condition passes; otherwise the ternary yields the id
        // itself, so the key's ensemble id must equal it, e.g. filter E1 with key E1 passes and
        // with key E2 fails.
        if (ensembleId != null && !(TextUtils.equals(ensembleId, "main") ||
                TextUtils.equals(TextUtils.equals(ensembleId, "main") ?
                        null :
                        ensembleId, timeSeriesSetKey.getEnsembleId())))
            return false;
        return true;
    }

    /**
     * Matches a set entry plus one concrete location; singleLocation must be non-null because
     * isNone is called on it whenever locations is set.
     */
    public boolean appliesTo(TimeSeriesSet.AnyLocation location, Location singleLocation) {
        // Takes the concrete unmodifiable list when the constructor kept one, otherwise the
        // general Parameters contains.
        if (unmodifiableParameterList != null) {
            if (!unmodifiableParameterList.contains(location.getParameter())) return false;
        }
        else if (parameters != null && !parameters.contains(location.getParameter()))
            return false;
        // A qualifiers collection of the region-wide class is skipped, since it would accept all
        // qualifiers; otherwise each of the entry's qualifiers must be in it.
        if (qualifiers != null && qualifiers.getClass() != RegionQualifiers.class && !qualifiers.containsAll(location.getQualifierSet())) return false;
        if (qualifierSet != null && !location.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !location.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !location.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !location.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.containsAny(location.getModuleInstanceDescriptors())) return false;
        if (timeSeriesType != null && location.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && location.getValueType() != valueType) return false;
        // equals null means take all ensembles including main ensembles
        if (ensembleId != null && !(TextUtils.equals(ensembleId, "main") ||
                TextUtils.equals(TextUtils.equals(ensembleId, "main") ?
                                null :
                                ensembleId,
                        location.getEnsembleSelection().getEnsembleId()))
                ) return false;
        // A member id requires the entry's ensemble selection to hold exactly one fixed member
        // with that id; a selection of several members is rejected even if it contains the id.
        if (ensembleMemberId != null && !(location.getEnsembleSelection().containsSingleMember() && TextUtils.equals(ensembleMemberId,
                location.getEnsembleSelection().getSingleFixedMemberId()))) return false;
        // Checked last because it is the only test that depends on singleLocation.
        if (locations == null) return true;
        // NONE as the concrete location means the entry is not tied to one location, so the
        // location criterion is not applied.
        if (singleLocation.isNone()) return true;
        return locations.contains(singleLocation);
    }

    /**
     * Matches a stored series header; unlike the key variant it checks locations and qualifiers
     * too, and tests the header's single module instance with contains instead of containsAny.
     */
    public boolean appliesTo(FewsTimeSeriesHeader header) {
        if (locations != null && !locations.contains(header.getLocation())) return false;
        if (parameters != null && !parameters.contains(header.getParameter())) return false;
        if (qualifiers != null && qualifiers.getClass() != RegionQualifiers.class &&
                !qualifiers.containsAll(header.getQualifierSet())) return false;

        if (qualifierSet != null && !header.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !header.getTimeStep().equals(timeStep)) return false;
        if (aggregationPeriod != null && !header.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(header.getModuleInstanceDescriptor()))
            return false;
        if (timeSeriesType != null && header.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && header.getTimeSeriesSet().getValueType() != valueType) return false;
        // Main and null both accept every ensemble; for any other id the header's ensemble member
        // decides through ensembleIdEquals.
        if (ensembleId != null && !TextUtils.equals(ensembleId, "main")) {
            // This local shadows the field; inside this branch it always equals the field, since
            // main was already excluded.
            String ensembleId = TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId;
            if (ensembleId != null &&
                    !header.getEnsembleMember().ensembleIdEquals(ensembleId))
                return false;
        }
        // Compared with equals on the member's id, so that id must be non-null when this criterion
        // is set.
        if (ensembleMemberId != null && !(header.getEnsembleMember().getId().equals(ensembleMemberId))) return false;
        return true;
    }

    /**
     * Matches a persisted group against one parameter and location; time step, cycle and
     * aggregation period are compared through their encoded strings because the group stores them
     * encoded.
     */
    public boolean appliesTo(TimeSeriesGroup group, Parameter parameter, Location location, RegionConfig regionConfig) {
        // Only singular groups are accepted; anything else fails the precondition instead of
        // returning false.
        Arguments.require.notNull(group).isTrue(group.isSingular()); // we can only handle singular for this type of request
        if (!appliesToParameter(parameter)) return false;
        if (!appliesToLocation(location)) return false;
        if (!appliesToQualifier(group, regionConfig)) return false;
        // The qualifier set is compared by persistent id against the group's stored id.
        if (qualifierSet != null && !qualifierSet.persistentIdEquals(group.getQualifierSetId())) return false;
        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), group.getEncodedTimeStep())) return false;
        if (cycle != null && !TextUtils.equals(cycle.getEncoded(), group.getEncodedCycle())) return false;
        if (aggregationPeriod != null && !TextUtils.equals(aggregationPeriod.getEncoded(), group.getEncodedAggregationPeriod())) return false;
        if (timeSeriesType != null && group.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && group.getValueType() != valueType) return false;
        return true;
    }

    /**
     * Same checks as the group appliesTo minus parameter and location, for callers that test those
     * separately.
     */
    public boolean appliesToIgnoreLocationAndParameter(TimeSeriesGroup group, RegionConfig regionConfig) {
        Arguments.require.notNull(group).isTrue(group.isSingular()); // we can only handle singular for this type of request
        if (!appliesToQualifier(group, regionConfig)) return false;
        if (qualifierSet != null && !qualifierSet.persistentIdEquals(group.getQualifierSetId())) return false;
        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), group.getEncodedTimeStep())) return false;
        if (cycle != null && !TextUtils.equals(cycle.getEncoded(), group.getEncodedCycle())) return false;
        if (aggregationPeriod != null && !TextUtils.equals(aggregationPeriod.getEncoded(), group.getEncodedAggregationPeriod())) return false;
        if (timeSeriesType != null && group.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && group.getValueType() != valueType) return false;
        return true;
    }

    /**
     * Checks only the ensemble criteria; here main gets no special treatment and is passed
     * straight to ensembleIdEquals.
     */
    public boolean appliesTo(EnsembleMember ensembleMember) {
        if (ensembleId != null && !ensembleMember.ensembleIdEquals(ensembleId)) return false;
        if (ensembleMemberId != null && !TextUtils.equals(ensembleMemberId, ensembleMember.getId())) return false;
        return true;
    }

    /**
     * Null parameters accept any parameter.
     */
    private boolean appliesToParameter(Parameter parameter) {
        if (parameters == null) return true;
        return parameters.contains(parameter);
    }

    /**
     * Null locations accept any location.
     */
    private boolean appliesToLocation(Location location) {
        if (locations == null) return true;
        return locations.contains(location);
    }

    /**
     * Tests a module instance given by id, with null locations of the descriptor list meaning any;
     * a null id matches only when the list is the same object as ModuleInstanceDescriptor.NONE.
     */
    private boolean appliesToModuleInstanceDescriptor(String moduleInstanceId, RegionConfig regionConfig) {
        if (moduleInstanceDescriptors == null) return true;
        if (moduleInstanceId == null)
            return moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE;
        int size = moduleInstanceDescriptors.size();
        // Up to four descriptors are compared by id directly, which needs no region lookup; larger
        // lists resolve the id through the region once and then use contains.
        if (size <= 4) {
            // if small filter then explicitly loop over all filters an check id
            for (int i = 0; i < size; i++) {
                ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
                if (descriptor.idEquals(moduleInstanceId))
                    return true;
            }
            return false;
        } else {
            // if large filter then search filter via map and then use 'filter.contains'
            ModuleInstanceDescriptor descriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
            // An id the region does not know cannot be in the list, so it fails.
            if (descriptor == null) return false;
            return moduleInstanceDescriptors.contains(descriptor);
        }
    }

    /**
     * Requires every qualifier encoded in the group's qualifier set id to be in qualifiers; null
     * or region-wide qualifiers accept everything.
     */
    private boolean appliesToQualifier(TimeSeriesGroup group, RegionConfig regionConfig) {
        if (qualifiers == null) return true;
        if (qualifiers.getClass() == RegionQualifiers.class) return true;
        // test that all qualifiers are contained in the selection
        CharSequence qualifierSetId = group.getQualifierSetId();
        // A group without a qualifier set id fails once a specific qualifier list is set.
        if (qualifierSetId == null) return false;
        for (String qualifierId : QualifierSetId.getQualifierIds(qualifierSetId)) {
            // An id unknown to the region counts as not selected, so the whole group fails.
            Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
            if (qualifier == null) return false;
            if (!qualifiers.contains(qualifier)) return false;
        }
        return true;
    }

    /**
     * True when this filter has no location restriction or shares at least one location with the
     * given collection.
     */
    public boolean appliesToAny(Locations locations) {
        if (this.locations == null) return true;
        return RegionConfigUtils.hasAnyCommon(this.locations, locations);
    }

    /**
     * Same test as appliesToLocation, exposed publicly.
     */
    public boolean appliesTo(Location location) {
        if (locations == null) return true;
        return locations.contains(location);
    }

    /**
     * Narrows locations, parameters and qualifiers to their intersection with the given ones; a
     * null criterion here simply takes the given value, and the cache map, shared by the caller
     * across calls, memoises location intersections per identity pair.
     */
    public TimeSeriesFilter retain(Locations locations, Parameters parameters, Qualifiers qualifiers, Map<Object, Locations> cache) {
        // When this filter has locations the given collection must be non-null, because its
        // identity key forms part of the cache key.
        Locations retainedLocations = this.locations != null
                ? cache.computeIfAbsent(new IdentityCompoundKey(this.locations.getIdentityKey(), locations.getIdentityKey()),
                key -> this.locations.retainAll(locations))
                : locations; // if us.locations is null then use the passed locations
        Qualifiers retainedQualifier = this.qualifiers == null ?
                qualifiers :
                QualifierUtils.intersection(this.qualifiers, qualifiers);
        Parameters retainedParameters = this.parameters == null ?
                parameters :
                ParameterUtils.intersection(this.parameters, parameters);
        // Region-wide results are turned into null, meaning all, which also satisfies the
        // constructor's precondition.
        if (retainedLocations instanceof RegionLocations) retainedLocations = null;
        if (retainedQualifier instanceof RegionQualifiers) retainedQualifier = null;
        if (retainedParameters instanceof RegionParameters) retainedParameters = null;
        // Reference comparison: if nothing actually changed, this instance is returned and no new
        // filter is allocated, e.g. when all three inputs are null and this filter's three
        // criteria are null too.
        if (retainedLocations == this.locations &&
                retainedParameters == this.parameters &&
                retainedQualifier == this.qualifiers)
            return this;
        else return new TimeSeriesFilter(
                moduleInstanceDescriptors,
                valueType,
                retainedParameters,
                retainedQualifier,
                qualifierSet,
                retainedLocations,
                timeSeriesType,
                timeStep,
                aggregationPeriod,
                cycle,
                ensembleId,
                ensembleMemberId
                );
    }

    /**
     * Copies every other criterion and replaces locations; a region-wide collection here fails the
     * constructor's precondition, so pass null to mean all.
     */
    public TimeSeriesFilter forLocations(Locations locations) {
        return new TimeSeriesFilter(
                moduleInstanceDescriptors,
                valueType,
                parameters,
                qualifiers,
                qualifierSet,
                locations,
                timeSeriesType,
                timeStep,
                aggregationPeriod,
                cycle,
                ensembleId,
                ensembleMemberId
                );
    }

    /**
     * Estimates retained bytes from the shallow size plus the owned collections, periods and
     * strings, including the cached label; module instances, time step and enum values are not
     * counted.
     */
    public long getMemorySize(IdentityHashMap<Object, Object> seen) {
        // An object already in seen contributes nothing, which avoids counting it twice when the
        // caller records visited objects.
        if (seen.get(this) != null) return 0;
        long size = clasz.getShallowMemorySize();
        if (parameters != null) size += parameters.getMemorySize();
        if (qualifiers != null) size += qualifiers.getMemorySize();
        if (qualifierSet != null) size += qualifierSet.getMemorySize();
        if (aggregationPeriod != null) size += aggregationPeriod.getMemorySize();
        if (cycle != null) size += cycle.getMemorySize();
        size += MemorySizeUtils.sizeOf(ensembleId);
        size += MemorySizeUtils.sizeOf(ensembleMemberId);
        if (locations != null) size += locations.getMemorySize();
        size += MemorySizeUtils.sizeOf(cachedToString);
        return size;
    }

    @Override
    public boolean isNone() {
        // Identity with the shared NONE, so a separately built filter with all criteria null is
        // not considered none.
        return this == NONE;
    }

}
