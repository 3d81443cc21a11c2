/*
 * Immutable filter that selects time series by module instance, parameter, qualifiers, location,
 * time step, cycle, aggregation period, series type, value type and ensemble, with a null
 * criterion meaning "any value". The createFromCastor overloads resolve the ids from parsed
 * configuration against the region's lookup tables and throw ValidationException for unknown ids;
 * the array overload logs such failures and yields null entries instead. Each appliesTo overload
 * tests only the non-null criteria against a different kind of target: set key, any-location set,
 * header, group or ensemble member. hashCode and toString are computed lazily into transient
 * fields, and retain and forLocations build new filters rather than mutating this one.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice2;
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Filter time series
 */
public final class TimeSeriesFilter {
    /**
     * Shared class descriptor, used to build filter arrays in the array overload and for the
     * shallow size in getMemorySize.
     */
    public static final Clasz<TimeSeriesFilter> clasz = Clasz.get(TimeSeriesFilter.class);

    /**
     * Every criterion is null, so every null-guarded check in the appliesTo methods passes and
     * this filter accepts any target.
     */
    public static final TimeSeriesFilter NONE = new TimeSeriesFilter();

    private static final Logger log = LogManager.getLogger();
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final TimeSeriesValueType valueType;
    private final Parameters parameters;
    private final Qualifiers qualifiers;
    /**
     * Compared ignoring order in the set-based checks. QualifierSet.NONE is the value chosen when
     * the configuration lists the single qualifier id "none".
     */
    private final QualifierSet qualifierSet;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    private final RelativePeriod aggregationPeriod;
    private final TimeSpan cycle;
    /**
     * Non-null only when parameters is exactly an UnmodifiableParameterList, which lets
     * appliesTo(AnyLocation, Location) call contains on the concrete type.
     */
    private final UnmodifiableParameterList unmodifiableParameterList;

    private final Locations locations;
    private final String ensembleId;
    private final String ensembleMemberId;

    /**
     * Both caches are filled on first use. A cachedHashCode of 0 means "not computed yet", which
     * is why hashCode never stores 0.
     */
    private transient String toString = null;
    private transient int cachedHashCode = 0;

    /**
     * Only used for NONE.
     */
    private TimeSeriesFilter() {
        moduleInstanceDescriptors = null;
        valueType = null;
        parameters = null;
        unmodifiableParameterList = null;
        qualifiers = null;
        qualifierSet = null;
        locations = null;
        timeSeriesType = null;
        timeStep = null;
        aggregationPeriod = null;
        cycle = null;
        ensembleId = null;
        ensembleMemberId = null;
    }

    /**
     * Restricts by location alone. Passing null gives a filter with no criteria, which behaves
     * like NONE.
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
     * A null group yields null rather than an exception. Otherwise the region config supplies
     * every lookup table the resolver needs.
     */
    public static TimeSeriesFilter createFromCastor(TimeSeriesFilterGroup type, RegionConfig regionConfig, TimeZone timeZone) throws ValidationException {
        if (type == null) return null;
        return createFromCastor(type,
                        regionConfig.getLocationSets(),
                        regionConfig.getParameters(),
                        regionConfig.getQualifiers(),
                        regionConfig.getModuleInstanceDescriptors(),
                        regionConfig.getModuleInstanceSets(),
                        regionConfig.getLocations(),
                        regionConfig.getTimeSteps(),
                        timeZone);
    }

    /**
     * Unwraps the group element. A null group is rejected by the notNull check in the private
     * overload.
     */
    public static TimeSeriesFilter createFromCastor(TimeSeriesFilterComplexType type,
                                                    LocationSets locationSets,
                                                    RegionParameters regionParameters,
                                                    RegionQualifiers regionQualifiers,
                                                    RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                    ModuleInstanceSets moduleInstanceSets,
                                                    RegionLocations regionLocations,
                                                    TimeSteps timeSteps, TimeZone timeZone) throws ValidationException {
        return createFromCastor(type.getTimeSeriesFilterGroup(), locationSets, regionParameters, regionQualifiers, regionModuleInstanceDescriptors, moduleInstanceSets, regionLocations, timeSteps, timeZone);
    }

    /**
     * Each element maps to a filter. A null element, a null group or a ValidationException maps to
     * null, so one bad entry does not stop the others from being built.
     */
    public static TimeSeriesFilters createFromCastor(TimeSeriesFilterComplexType[] types, LocationSets locationSets, RegionParameters regionParameters, RegionQualifiers regionQualifiers, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, RegionLocations regionLocations, TimeSteps timeSteps, TimeZone timeZone, ConfigFile configFile) {
        return new TimeSeriesFilters(clasz.newArrayFromMapped(types, type -> {
            if(type == null) return null;
            TimeSeriesFilterGroup timeSeriesFilterGroup = type.getTimeSeriesFilterGroup();
            if(timeSeriesFilterGroup == null) return null;
            try {
                return createFromCastor(
                        timeSeriesFilterGroup,
                        locationSets,
                        regionParameters,
                        regionQualifiers,
                        regionModuleInstanceDescriptors,
                        moduleInstanceSets,
                        regionLocations,
                        timeSteps,
                        timeZone);
            } catch (ValidationException e) {
                // Logs the config file with the message so the bad entry can be found. Only
                // ValidationException is caught here, so RuntimeExceptions from the resolver still
                // propagate.
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
                return null;
            }
        }));
    }


    /**
     * Resolves each optional configuration element into its runtime form. An absent element
     * becomes null ("any"), and an id that references nothing raises ValidationException with a
     * message naming the id.
     */
    private static TimeSeriesFilter createFromCastor(TimeSeriesFilterGroup timeSeriesFilterGroup,
                                                    LocationSets locationSets,
                                                    RegionParameters regionParameters,
                                                    RegionQualifiers regionQualifiers,
                                                    RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                    ModuleInstanceSets moduleInstanceSets,
                                                    RegionLocations regionLocations,
                                                    TimeSteps timeSteps, TimeZone timeZone) throws ValidationException {
        Arguments.require.notNull(timeSeriesFilterGroup);
        // An unknown type string cannot come from valid parsed configuration, so it is raised as a
        // RuntimeException instead of a validation error.
        TimeSeriesType timeSeriesType = timeSeriesFilterGroup.getTimeSeriesType() == null ? null : TimeSeriesType.get(timeSeriesFilterGroup.getTimeSeriesType());
        if (timeSeriesFilterGroup.getTimeSeriesType() != null && timeSeriesType == null)
            throw new RuntimeException("This should never happen, castor classes are generated with corrupt schemas");

        TimeSeriesFilterGroupChoice filterGroupChoice = timeSeriesFilterGroup.getTimeSeriesFilterGroupChoice();

        // Exactly one module-instance form is expected. Explicit ids must each exist. Wildcard
        // patterns select the matching region descriptors, and a pattern that matches nothing is
        // not an error. A set id must name an existing set.
        ModuleInstanceDescriptors moduleInstanceDescriptors;
        if (filterGroupChoice == null)
            moduleInstanceDescriptors = null;

        else if (filterGroupChoice.getModuleInstanceIdCount() > 0)
            moduleInstanceDescriptors = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFromMappedOnNullThrow(filterGroupChoice.getModuleInstanceId(), regionModuleInstanceDescriptors::get, ValidationException::new, id -> "ModuleInstance with id " + id + " does not exist"));

        else if (filterGroupChoice.getModuleInstanceIdPatternSequence() != null) {
            WildcardPattern[] moduleInstanceIdPatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(filterGroupChoice.getModuleInstanceIdPatternSequence());
            moduleInstanceDescriptors = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFromWhere(regionModuleInstanceDescriptors, moduleInstanceDescriptor -> WildcardPattern.matchesAny(moduleInstanceIdPatterns, moduleInstanceDescriptor.getId())));
        }

        else if (filterGroupChoice.getModuleInstanceSetId() != null)
            moduleInstanceDescriptors = ExceptionUtils.onNullThrow(timeSeriesFilterGroup.getTimeSeriesFilterGroupChoice().getModuleInstanceSetId(), moduleInstanceSets::get, ValidationException::new, id -> "ModuleInstance Set  with id " + id + " does not exist");
        else
            throw new RuntimeException("Not possible because it is a choice in the schema");

        // An unrecognised value type throws RuntimeException, which the array overload's catch
        // does not intercept.
        TimeSeriesValueType valueType;
        if(timeSeriesFilterGroup.getValueType() == null)  valueType = null;
        else {
            valueType = TimeSeriesValueType.get(timeSeriesFilterGroup.getValueType());
            if (valueType==null) throw new RuntimeException("TimeSeries value type not conform with the implementation;" + timeSeriesFilterGroup.getValueType());
        }

        // Time step resolution can use the region's named time steps and the given time zone.
        TimeStep timeStep = timeSeriesFilterGroup.getTimeStep() == null ? null : DataStoreCastorUtils.createTimeStepFromCastor(timeSeriesFilterGroup.getTimeStep(), timeSteps, timeZone);
        RelativePeriod aggregationPeriod = timeSeriesFilterGroup.getAggregationPeriod() == null ? null : CastorUtils.createRelativePeriodFromCastor(timeSeriesFilterGroup.getAggregationPeriod());
        TimeSpan cycle = timeSeriesFilterGroup.getCycle() == null ? null : CastorUtils.createTimeSpanObjectFromCastor(timeSeriesFilterGroup.getCycle());
        // With no parameter ids the filter places no parameter restriction. With ids present,
        // every one must exist.
        Parameters parameters = timeSeriesFilterGroup.getParameterIdCount() == 0 ? null : ParameterUtils.asList(Parameter.clasz.newArrayFromMappedOnNullThrow(timeSeriesFilterGroup.getParameterId(), regionParameters::get, ValidationException::new, id -> "Parameter with id " + id + " does not exist"));


        // Three cases: no ids gives null (any qualifiers); exactly one id equal to "none" gives
        // QualifierSet.NONE; anything else is resolved id by id. With ids ["none","x"] the general
        // branch runs and "none" is looked up as an ordinary id.
        QualifierSet qualifierSet;
        if(timeSeriesFilterGroup.getQualifierIdCount()==0) qualifierSet = null;
        else if(timeSeriesFilterGroup.getQualifierIdCount()==1 && "none".equals(timeSeriesFilterGroup.getQualifierId(0))) qualifierSet = QualifierSet.NONE;
        else{
            qualifierSet=regionQualifiers.getQualifierSet(Qualifier.clasz.newArrayFromMapped(timeSeriesFilterGroup.getQualifierId(),  qualifierId -> {
              Qualifier qualifier = regionQualifiers.get(qualifierId);
              if(qualifier != null) return qualifier;
              // When the region allows references to undefined qualifiers, an unknown id becomes a
              // temporary qualifier carrying only that id instead of failing validation.
              if(!regionQualifiers.isReferencingUndefinedAllowed()) throw new ValidationException("Qualifier with id " + qualifierId + " does not exist. Please remove this from your time series filter");
              return regionQualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
            }));
        }

        // Locations come either from explicit ids, each of which must exist, or from one location
        // set id. An absent choice leaves locations unrestricted.
        TimeSeriesFilterGroupChoice2 filterGroupChoice2 = timeSeriesFilterGroup.getTimeSeriesFilterGroupChoice2();
        Locations locations;
        if (filterGroupChoice2 == null)
            locations = null;
        else if (filterGroupChoice2.getLocationIdCount() > 0)
            locations = LocationUtils.asList(Location.clasz.newArrayFromMappedOnNullThrow(filterGroupChoice2.getLocationId(), regionLocations::get, ValidationException::new, id -> "Location  with id " + id + " does not exist"));
        else if (filterGroupChoice2.getLocationSetId() != null)
            locations = ExceptionUtils.onNullThrow(filterGroupChoice2.getLocationSetId(), locationSets::get, ValidationException::new, id -> "Location Set  with id " + id + " does not exist");
        else
            throw new RuntimeException("Not possible because it is a choice in the schema");
        final String ensembleId = timeSeriesFilterGroup.getEnsembleId();
        final String ensembleMemberId = timeSeriesFilterGroup.getEnsembleMemberId();
        // The "not" element removes module instances whose ids match any of its patterns. The
        // starting list is the chosen module instances, or all region descriptors when none were
        // chosen, so after this step the list is never null. Example: with no choice, region
        // instances A and B, and a pattern matching only B, the result is [A].
        final TimeSeriesFilterNotComplexType not = timeSeriesFilterGroup.getNot();
        if (not != null) {
            WildcardPattern[] moduleInstanceIdPatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(not.getModuleInstanceIdPatternSequence());
            ArrayList<ModuleInstanceDescriptor> mis = new ArrayList<>();
            if (moduleInstanceDescriptors == null) moduleInstanceDescriptors = regionModuleInstanceDescriptors;
            for (int i = 0, moduleInstanceDescriptorsSize = moduleInstanceDescriptors.size(); i < moduleInstanceDescriptorsSize; i++) {
                ModuleInstanceDescriptor md = moduleInstanceDescriptors.get(i);
                if (!WildcardPattern.matchesAny(moduleInstanceIdPatterns, md.getId())) {
                    mis.add(md);
                }
            }
            moduleInstanceDescriptors = ModuleInstanceUtils.asList(mis);
        }
        // Configuration yields only a qualifier set; the qualifiers argument is null here and is
        // set only through retain or the public constructor.
        return new TimeSeriesFilter(moduleInstanceDescriptors, valueType, parameters, null, qualifierSet, locations, timeSeriesType, timeStep, aggregationPeriod, cycle, ensembleId, ensembleMemberId);
    }

    /** simple constructor, null in the parameters means 'any value' */
    public TimeSeriesFilter(ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType, Parameters parameters, Qualifiers qualifiers, QualifierSet qualifierSet, Locations locations, TimeSeriesType timeSeriesType, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, String ensembleId, String ensembleMemberId) {
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameters = parameters;
        // The cast happens only on an exact class match; a subclass leaves the field null and
        // checks go through the general parameters.
        this.unmodifiableParameterList = parameters==null || parameters.getClass() != UnmodifiableParameterList.class ? null : (UnmodifiableParameterList) parameters;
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
        return moduleInstanceDescriptors;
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
     * Comparing the cached hash codes first rejects most unequal filters cheaply before the class
     * check and the field-by-field comparison.
     */
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if(hashCode() != object.hashCode()) return false;
        if (TimeSeriesFilter.class != object.getClass()) return false;

        return equals((TimeSeriesFilter)object);
    }

    /**
     * Each object criterion is compared null-safely, the enum-typed type and value type by
     * identity, and the ensemble strings through TextUtils.equals.
     */
    public boolean equals(TimeSeriesFilter other) {
        if(this==other) return true;
        if(other==null) return false;
        if(hashCode()!=other.hashCode()) return false;

        return !( moduleInstanceDescriptors != null ? !moduleInstanceDescriptors.equals(other.moduleInstanceDescriptors) : other.moduleInstanceDescriptors != null )
                && !( parameters != null ? !parameters.equals(other.parameters) : other.parameters != null )
                && !( qualifierSet != null ? !qualifierSet.equals(other.qualifierSet) : other.qualifierSet != null )
                && timeSeriesType == other.timeSeriesType
                && !( timeStep != null ? !timeStep.equals(other.timeStep) : other.timeStep != null )
                && !( aggregationPeriod != null ? !aggregationPeriod.equals(other.aggregationPeriod) : other.aggregationPeriod != null )
                && !( cycle != null ? !cycle.equals(other.cycle) : other.cycle != null )
                && valueType == other.valueType
                && !( locations != null ? !locations.equals(other.locations) : other.locations != null )
                && TextUtils.equals(ensembleId, other.ensembleId)
                && TextUtils.equals(ensembleMemberId, other.ensembleMemberId);
    }

    /**
     * Standard 31-multiplier combination of the criteria. Example: with every field null, h stays
     * 0 and is stored as 1, so NONE hashes to 1 and is not recomputed on later calls.
     */
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = moduleInstanceDescriptors != null ? moduleInstanceDescriptors.hashCode() : 0;
        h = 31 * h + ( valueType != null ? valueType.hashCode() : 0 );
        h = 31 * h + ( parameters != null ? parameters.hashCode() : 0 );
        h = 31 * h + ( qualifierSet != null ? qualifierSet.hashCode() : 0 );
        h = 31 * h + ( timeSeriesType != null ? timeSeriesType.hashCode() : 0 );
        h = 31 * h + ( timeStep != null ? timeStep.hashCode() : 0 );
        h = 31 * h + ( aggregationPeriod != null ? aggregationPeriod.hashCode() : 0 );
        h = 31 * h + ( cycle != null ? cycle.hashCode() : 0 );
        h = 31 * h + ( ensembleId != null ? ensembleId.hashCode() : 0 );
        h = 31 * h + ( ensembleMemberId != null ? ensembleMemberId.hashCode() : 0 );
        h = 31 * h + ( locations != null ? locations.hashCode() : 0 );
        if (h == 0) h = 1;
        return cachedHashCode = h;
    }

    /**
     * Built once and cached. It lists the parameters, the qualifier set unless it is NONE, and at
     * most the first three locations and module instances.
     */
    public String toString() {
        if (toString == null) {
            final StringBuilder buffer = new StringBuilder(16);
            buffer.append("pars=" + parameters);
            if (qualifierSet != QualifierSet.NONE) buffer.append(";qualifierSet=" + qualifierSet);
            if (locations == null) buffer.append("; loc=null");
            else if (locations.size() == 1) {
                buffer.append(";loc=" + locations.get(0));
            } else {
                buffer.append("; loc=");
                int n = locations.size();
                // Longer lists are cut to three entries followed by the total. Example: five
                // locations a to e render as "; loc=a,b,c,, ... 5".
                if (locations.size() > 3) n = 3;
                for (int i = 0; i < n; i++) buffer.append(locations.get(i) + ",");
                if (locations.size() > 3) buffer.append(", ... " + locations.size());
            }
            if (moduleInstanceDescriptors == null) buffer.append(";mod=null");
            else if (moduleInstanceDescriptors.size() == 1) {
                buffer.append(";mod=" + moduleInstanceDescriptors.get(0));
            } else {
                buffer.append("; mod=");
                int n = moduleInstanceDescriptors.size();
                if (moduleInstanceDescriptors.size() > 3) n = 3;
                for (int i = 0; i < n; i++) buffer.append(moduleInstanceDescriptors.get(i) + ",");
                if (moduleInstanceDescriptors.size() > 3) buffer.append(", ... " + moduleInstanceDescriptors.size());
            }
            toString = buffer.toString();
        }
        return toString;
    }

    /**
     * A null value type returns false.
     */
    public boolean isScalarOrSample() {
        return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
    }

    /**
     * Every non-null criterion must match the key. Module instances use containsAny because the
     * key carries several descriptors. Locations and the ensemble member id are not tested by this
     * overload.
     */
    public boolean appliesTo(TimeSeriesSetKey timeSeriesSet) {
        if (parameters != null && !parameters.contains(timeSeriesSet.getParameter())) return false;
        if (qualifierSet != null && !timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !timeSeriesSet.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !timeSeriesSet.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !timeSeriesSet.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.containsAny(timeSeriesSet.getModuleInstanceDescriptors())) return false;
        if (timeSeriesType != null && timeSeriesSet.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesSet.getValueType() != valueType) return false;
        // A null ensemble id or "main" imposes no ensemble constraint; any other id must equal the
        // key's ensemble id.
        if(ensembleId !=null && !TextUtils.equals(ensembleId, "main")) {
            String ensembleIdToCheck = TextUtils.equals(ensembleId, "main")? null:ensembleId;
            if(!TextUtils.equals(ensembleIdToCheck, timeSeriesSet.getEnsembleId())) return false;
        }
        return true;
    }

    /**
     * Ensemble id follows the same "main"-means-unconstrained rule; a member id must equal the
     * member's id.
     */
    public boolean appliesTo(EnsembleMember ensembleMember) {
        if(ensembleId !=null && !TextUtils.equals(ensembleId, "main")) {
            String ensembleIdToCheck = TextUtils.equals(ensembleId, "main")? null:ensembleId;
            if(!TextUtils.equals(ensembleIdToCheck, ensembleMember.getEnsembleId())) return false;
        }
        if(ensembleMemberId != null && !TextUtils.equals(ensembleMemberId, ensembleMember.getId())) return false;
        return true;
    }

    public boolean appliesTo(TimeSeriesSet.AnyLocation timeSeriesSet, Location location) {
        // Uses the concrete unmodifiable list when it was captured in the constructor, otherwise
        // the general parameters.
        if (unmodifiableParameterList != null) {
            if(!unmodifiableParameterList.contains(timeSeriesSet.getParameter())) return false;
        } else if (parameters != null && !parameters.contains(timeSeriesSet.getParameter())) return false;
        // A qualifiers value of exact class RegionQualifiers places no restriction; any other
        // value must contain every qualifier of the set.
        if (qualifiers != null && qualifiers.getClass()!= RegionQualifiers.class && !qualifiers.containsAll(timeSeriesSet.getQualifierSet())) return false;
        if (qualifierSet != null && !timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !timeSeriesSet.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !timeSeriesSet.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !timeSeriesSet.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(timeSeriesSet.getModuleInstanceDescriptor())) return false;
        if (timeSeriesType != null && timeSeriesSet.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesSet.getValueType() != valueType) return false;
        if(ensembleId !=null && !TextUtils.equals(ensembleId, "main")) {
            String ensembleIdToCheck = TextUtils.equals(ensembleId, "main")? null:ensembleId;
            if(!TextUtils.equals(ensembleIdToCheck, timeSeriesSet.getEnsembleSelection().getEnsembleId())) return false;
        }
        // A member id criterion only matches a selection of exactly one fixed member that has that
        // id; a selection of several members fails.
        if (ensembleMemberId != null) {
            if (!timeSeriesSet.getEnsembleSelection().containsSingleMember())
                return false;
            if (!TextUtils.equals(ensembleMemberId, timeSeriesSet.getEnsembleSelection().getSingleFixedMemberId()))
                return false;
        }
        if(locations!=null) {
            // Location.NONE passes any location restriction. Because this check runs last, every
            // other criterion has already passed at this point.
            if(location==Location.NONE) return true;
            if(!locations.contains(location)) return false;
        }
        return true;
    }

    /**
     * Checks the header's own location, parameter, qualifiers and module instance. The value type
     * is taken from the header's time series set.
     */
    public boolean appliesTo(FewsTimeSeriesHeader timeSeriesHeader) {
        if (locations != null && !locations.contains(timeSeriesHeader.getLocation())) return false;
        if (parameters != null && !parameters.contains(timeSeriesHeader.getParameter())) return false;
        if (qualifiers != null && qualifiers.getClass()!= RegionQualifiers.class && !qualifiers.containsAll(timeSeriesHeader.getQualifierSet())) return false;
        if (qualifierSet != null && !timeSeriesHeader.getQualifierSet().equalsIgnoreOrder(qualifierSet))
            return false;
        if (timeStep != null && !timeSeriesHeader.getTimeStep().equals(timeStep))
            return false;
        if (aggregationPeriod != null && !timeSeriesHeader.getAggregationPeriod().equals(aggregationPeriod))
            return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(timeSeriesHeader.getModuleInstanceDescriptor()))
            return false;
        if (timeSeriesType != null && timeSeriesHeader.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesHeader.getTimeSeriesSet().getValueType() != valueType) return false;
        if(ensembleId !=null && !TextUtils.equals(ensembleId, "main")) {
            String ensembleIdToCheck = TextUtils.equals(ensembleId, "main")? null:ensembleId;
            // The header's ensemble member does the id comparison through ensembleIdEquals.
            if(ensembleIdToCheck != null && !timeSeriesHeader.getEnsembleMember().ensembleIdEquals(ensembleIdToCheck)) return false;
        }
        if (ensembleMemberId != null && !timeSeriesHeader.getEnsembleMember().getId().equals(ensembleMemberId)) return false;
        return true;
    }

    /**
     * Requires a non-null singular group. Time step, cycle and aggregation period are compared
     * through their encoded strings, and the qualifier set through its persistent id, because the
     * group stores those forms. Module instances and ensemble are not tested here.
     */
    public boolean appliesTo(TimeSeriesGroup timeSeriesGroup, Parameter parameter, Location location, RegionConfig regionConfig) {
        Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isSingular());
        if (!appliesToParameter(parameter)) return false;
        if (!appliesToLocation(location)) return false;
        if (!appliesToQualifier(timeSeriesGroup, regionConfig)) return false;
        if (qualifierSet != null && !qualifierSet.persistentIdEquals(timeSeriesGroup.getQualifierSetId())) return false;
        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), timeSeriesGroup.getEncodedTimeStep()))
            return false;
        if (cycle != null && !TextUtils.equals(cycle.getEncoded(), timeSeriesGroup.getEncodedCycle()))
            return false;
        if (aggregationPeriod != null && !TextUtils.equals(aggregationPeriod.getEncoded(), timeSeriesGroup.getEncodedAggregationPeriod()))
            return false;
        if (timeSeriesType != null && timeSeriesGroup.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesGroup.getValueType() != valueType) return false;
        return true;
    }

    /**
     * Adds module instance and ensemble checks to the group overload. ensembleMember must be
     * non-null whenever either ensemble criterion is set, since its methods are called directly.
     */
    public boolean appliesTo(TimeSeriesGroup timeSeriesGroup, Parameter parameter, Location location, String moduleInstanceId, EnsembleMember ensembleMember, RegionConfig regionConfig) {
        Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isSingular());
        if (!appliesToParameter(parameter)) return false;
        if (!appliesToLocation(location)) return false;
        if (!appliesToQualifier(timeSeriesGroup, regionConfig)) return false;
        if (!appliesToModuleInstanceDescriptor(moduleInstanceId, regionConfig)) return false;
        if (qualifierSet != null && !qualifierSet.persistentIdEquals(timeSeriesGroup.getQualifierSetId()))
            return false;
        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), timeSeriesGroup.getEncodedTimeStep()))
            return false;
        if (cycle != null && !TextUtils.equals(cycle.getEncoded(), timeSeriesGroup.getEncodedCycle()))
            return false;
        if (aggregationPeriod != null && !TextUtils.equals(aggregationPeriod.getEncoded(), timeSeriesGroup.getEncodedAggregationPeriod()))
            return false;
        if (timeSeriesType != null && timeSeriesGroup.getTimeSeriesType() != timeSeriesType) return false;
        if (valueType != null && timeSeriesGroup.getValueType() != valueType) return false;
        // The stored ensemble id is passed to ensembleIdEquals as is, without the "main" handling
        // used by the other overloads.
        if (ensembleId != null && !ensembleMember.ensembleIdEquals(ensembleId)) return false;
        if (ensembleMemberId != null && !TextUtils.equals(ensembleMemberId, ensembleMember.getId())) return false;
        return true;
    }

    private boolean appliesToParameter(Parameter parameter) {
        if(this.parameters==null) return true;
        return parameters.contains(parameter);
    }

    private boolean appliesToLocation(Location location) {
        if(this.locations==null) return true;
        return locations.contains(location);
    }

    /**
     * A null id matches only when this filter's list is the NONE descriptor list itself, compared
     * by identity.
     */
    private boolean appliesToModuleInstanceDescriptor(String id, RegionConfig regionConfig) {
        if(this.moduleInstanceDescriptors==null) return true;
        if(id==null) return this.moduleInstanceDescriptors==ModuleInstanceDescriptor.NONE;

        int n = moduleInstanceDescriptors.size();
        // Up to four entries are compared by id directly. Larger lists resolve the id to a region
        // descriptor first, and an id unknown to the region never matches.
        if(n<=4){
            // Linear search at most four mods
            for(int i = 0; i < n; i++) if (moduleInstanceDescriptors.get(i).idEquals(id)) return true;
            return false;
        } else {
            ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(id);
            if(moduleInstanceDescriptor == null) return false;
            else return this.moduleInstanceDescriptors.contains(moduleInstanceDescriptor);
        }

    }

    /**
     * No qualifiers, or qualifiers of exact class RegionQualifiers, means no restriction, and so
     * does a group without a qualifier set id. Otherwise every id in the set id must resolve by
     * persistent id and be contained. Example: set ids q1,q2 against filter qualifiers {q1} fail
     * on q2.
     */
    private boolean appliesToQualifier(TimeSeriesGroup timeSeriesGroup, RegionConfig regionConfig) {
        if(qualifiers==null || qualifiers.getClass()== RegionQualifiers.class) return true;
        CharSequence qualifierSetId = timeSeriesGroup.getQualifierSetId();
        if(qualifierSetId == null) return true;
        for(String qualifierId:QualifierSetId.getQualifierIds(qualifierSetId)){
            Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
            if(qualifier==null) return false;
            if(!qualifiers.contains(qualifier)) return false;
        }
        return true;
    }

    /**
     * Passes when locations are unrestricted or when the two collections share at least one
     * location.
     */
    public boolean appliesToAny(Locations locations) {
        if(this.locations == null) return true;
        return RegionConfigUtils.hasAnyCommon(this.locations, locations);
    }

    public boolean appliesTo(Location location) {
        if(locations==null) return true;
        return locations.contains(location);
    }

    //Intersection of this filter with the given locations, parameters and qualifiers
    public TimeSeriesFilter retain(Locations locations, Parameters parameters, Qualifiers qualifiers) {
        // Where this filter has no restriction, the argument is taken as is, and a null argument
        // keeps it unrestricted. Otherwise the two are intersected. Example: unrestricted
        // locations and the argument [L1,L2] give [L1,L2].
        final Locations newLocations = this.locations == null ? locations : this.locations.retainAll(locations);
        // Passing a RegionQualifiers to an unrestricted filter still leaves qualifier checks
        // inactive, because those checks skip that exact class.
        final Qualifiers newQualifiers = this.qualifiers == null ? qualifiers : QualifierUtils.intersection(this.qualifiers, qualifiers);
        final Parameters newParameters = this.parameters == null ? parameters : ParameterUtils.intersection(this.parameters, parameters);
        return new TimeSeriesFilter(moduleInstanceDescriptors, valueType, newParameters, newQualifiers, qualifierSet, newLocations, timeSeriesType, timeStep, aggregationPeriod, cycle, ensembleId, ensembleMemberId);
    }

    /**
     * Replaces only the locations and keeps every other criterion; a null argument removes the
     * location restriction.
     */
    public TimeSeriesFilter forLocations( Locations locations) {
        return new TimeSeriesFilter( moduleInstanceDescriptors, valueType, parameters, qualifiers, qualifierSet, locations, timeSeriesType, timeStep, aggregationPeriod, cycle, ensembleId, ensembleMemberId);
    }

    /**
     * Returns 0 for an object already present in keys. Otherwise it adds the shallow size to the
     * sizes of the parameters, qualifiers, qualifier set, aggregation period, cycle, ensemble
     * strings, locations and cached toString that are present.
     */
    public long getMemorySize( final IdentityHashMap<Object, Object> keys) {
        if ( keys.get(this) != null) return 0;
        long bytes = clasz.getShallowMemorySize();
        if ( parameters != null) bytes +=  parameters.getMemorySize();
        if ( qualifiers != null) bytes +=  qualifiers.getMemorySize();
        if ( qualifierSet != null) bytes +=  qualifierSet.getMemorySize();
        if ( aggregationPeriod != null) bytes +=  aggregationPeriod.getMemorySize();
        if ( cycle != null) bytes +=  cycle.getMemorySize();
        bytes +=  MemorySizeUtils.sizeOf(ensembleId);
        bytes +=  MemorySizeUtils.sizeOf(ensembleMemberId);
        if ( locations != null) bytes +=  locations.getMemorySize();
        bytes +=  MemorySizeUtils.sizeOf(toString);
        return bytes;
    }
}
