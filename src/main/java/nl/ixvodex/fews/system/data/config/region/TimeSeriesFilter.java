/*
 * Resolves time series filters read from castor XML configuration against a region's module
 * instances, module instance sets, parameters, qualifiers, locations, location sets and time
 * steps, then matches time series keys, sets, headers and locations against the resulting
 * immutable filter. Every createFromCastor overload ends in the full-argument resolver; that
 * resolver hands a castor filter carrying a group to the private group resolver. The RegionConfig
 * overloads take their lookup tables from the region, and the ConfigFile overloads add the file
 * name to error messages. A field left null places no restriction wherever an appliesTo check
 * looks at it. hashCode and toString are computed once and cached in transient fields, which works
 * because every other field is final.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesFilterComplexTypeChoice2;
import nl.ixvodex.fews.castor.ModuleInstanceIdsChoice;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroupChoice;
import nl.ixvodex.fews.system.data.config.TimeSeriesSetKey;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class TimeSeriesFilter {
    public static final Clasz<TimeSeriesFilter> clasz = Clasz.get(TimeSeriesFilter.class);
    private static final Logger log = Logger.getLogger(TimeSeriesFilter.class);
    /**
     * Shared zero-length array, so callers needing an empty result do not allocate a new one each
     * time.
     */
    public static final TimeSeriesFilter[] EMPTY_ARRAY = new TimeSeriesFilter[0];
    // -------------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------------
    private final String description;
    /**
     * A null list means the filter is not limited to particular module instances: toString prints
     * it as "mod=all" and the appliesTo checks skip it.
     */
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final TimeSeriesValueType valueType;
    private final Parameter parameter;
    private final QualifierSet qualifierSet;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    private final RelativePeriod aggregationPeriod;
    private final TimeSpan cycle;
    private final String ensembleId;
    /**
     * A null value means all locations: toString prints "loc=all", and appliesTo(Location) and
     * appliesTo(Locations) return true.
     */
    private final Locations locations;
    /**
     * (used by the forecast mixer) A filter from the group of a castor filter, where castor
     * puts the elements of the newer display configs: module instances (ids or a set), value type,
     * parameter, qualifiers, locations (ids or a set), time series type, time step, aggregation period,
     * cycle and ensemble. The filter holds one parameter, the first of the group; module
     * instance patterns, parameter groups and "not" are not read. configFile names the file when the
     * filter cannot be resolved.
     */
    public static TimeSeriesFilter createFromCastor(final TimeSeriesFilterGroup group, final RegionConfig regionConfig,
                                                    final TimeZone timeZone, final ConfigFile configFile) throws ValidationException {
        // Pulls each lookup table from the region config and resolves the group with the private
        // overload below.
        try {
            return createFromCastor(group, regionConfig.getLocationSets(), regionConfig.getParameters(), regionConfig.getQualifiers(),
                    regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(), regionConfig.getLocations(),
                    regionConfig.getTimeSteps(), timeZone);
        } catch (ValidationException e) {
            // Rethrows with a newline and the config file appended to the message, so the error
            // names the file; the original exception is kept as the cause.
            throw new ValidationException(e.getMessage() + '\n' + configFile, e);
        }
    }

    private static TimeSeriesFilter createFromCastor(final TimeSeriesFilterGroup group, final LocationSets locationSets,
                                                     final Parameters parameters, final Qualifiers qualifiers,
                                                     final ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                     final ModuleInstanceSets moduleInstanceSets, final Locations allLocations,
                                                     final TimeSteps timeSteps, final TimeZone timeZone) throws ValidationException {
        // Explicit module instance ids win over a set id. When the choice is absent, or has
        // neither ids nor a set id, moduleInstances stays null and the filter matches every module
        // instance.
        final ModuleInstanceIdsChoice moduleInstanceChoice = group.getModuleInstanceIdsChoice();
        ModuleInstanceDescriptors moduleInstances = null;
        if (moduleInstanceChoice != null && moduleInstanceChoice.getModuleInstanceIdCount() > 0) {
            final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[moduleInstanceChoice.getModuleInstanceIdCount()];
            for (int i = 0; i < descriptors.length; i++) {
                // getModuleInstanceId() returns the whole id array, which is indexed here in the
                // same order as the descriptors. The first id that is not found aborts the whole
                // filter.
                descriptors[i] = moduleInstanceDescriptors.get(moduleInstanceChoice.getModuleInstanceId()[i]);
                if (descriptors[i] == null) throw new ValidationException("ModuleInstance with id " + moduleInstanceChoice.getModuleInstanceId()[i] + " does not exist");
            }
            moduleInstances = ModuleInstanceUtils.asList(descriptors);
        } else if (moduleInstanceChoice != null && moduleInstanceChoice.getModuleInstanceSetId() != null) {
            // A set id that does not resolve is a validation error rather than a fallback to all
            // module instances.
            moduleInstances = moduleInstanceSets.get(moduleInstanceChoice.getModuleInstanceSetId());
            if (moduleInstances == null) throw new ValidationException("ModuleInstance Set  with id " + moduleInstanceChoice.getModuleInstanceSetId() + " does not exist");
        }
        final TimeSeriesValueType valueType = group.getValueType() == null ? null : TimeSeriesValueType.get(group.getValueType());
        Parameter parameter = null;
        // Only the first parameter id is read, so ids "H" and "Q" give a filter on "H" alone. With
        // no ids the parameter stays null and matches any parameter.
        if (group.getParameterIdCount() > 0) {
            parameter = parameters.get(group.getParameterId(0));
            if (parameter == null) throw new ValidationException("Parameter with id " + group.getParameterId(0) + " does not exist");
        }
        QualifierSet qualifierSet = null;
        // Each qualifier id must resolve; the resolved qualifiers keep the configured order in the
        // QualifierSet. The appliesTo checks compare sets with equalsIgnoreOrder.
        if (group.getQualifierIdCount() > 0) {
            final Qualifier[] array = new Qualifier[group.getQualifierIdCount()];
            for (int i = 0; i < array.length; i++) {
                array[i] = qualifiers.get(group.getQualifierId(i));
                if (array[i] == null) throw new ValidationException("Qualifier with id " + group.getQualifierId(i) + " does not exist");
            }
            qualifierSet = new QualifierSet(array);
        }
        final TimeSeriesFilterGroupChoice locationChoice = group.getTimeSeriesFilterGroupChoice();
        Locations locations = null;
        // Same priority as for module instances: explicit location ids first, then a location set
        // id, otherwise null for all locations.
        if (locationChoice != null && locationChoice.getLocationIdCount() > 0) {
            final Location[] array = new Location[locationChoice.getLocationIdCount()];
            for (int i = 0; i < array.length; i++) {
                array[i] = allLocations.get(locationChoice.getLocationId(i));
                if (array[i] == null) throw new ValidationException("Location  with id " + locationChoice.getLocationId(i) + " does not exist");
            }
            locations = LocationUtils.asList(array);
        } else if (locationChoice != null && locationChoice.getLocationSetId() != null) {
            locations = locationSets.get(locationChoice.getLocationSetId());
            if (locations == null) throw new ValidationException("Location Set  with id " + locationChoice.getLocationSetId() + " does not exist");
        }
        final TimeSeriesType timeSeriesType = group.getTimeSeriesType() == null ? null : TimeSeriesType.get(group.getTimeSeriesType());
        // The optional elements stay null when absent. A time step may refer to the region's named
        // time steps and takes the given time zone as its default.
        final TimeStep timeStep = group.getTimeStep() == null ? null : CastorUtils.createTimeStepFromCastor(group.getTimeStep(), timeSteps, timeZone);
        final RelativePeriod aggregationPeriod = group.getAggregationPeriod() == null ? null : CastorUtils.createRelativePeriodFromCastor(group.getAggregationPeriod());
        final TimeSpan cycle = group.getCycle() == null ? null : CastorUtils.createTimeSpanObjectFromCastor(group.getCycle());
        // Group filters get an empty description. The ensemble id is passed through unchanged and
        // may be null.
        return new TimeSeriesFilter("", moduleInstances, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, aggregationPeriod, cycle, group.getEnsembleId());
    }

    /**
     * Cached toString result, built on first call.
     */
    private transient String toString = null;
    /**
     * Cached hash; 0 means not yet computed, which is why hashCode never stores 0.
     */
    private transient int cachedHashCode = 0;
    // -------------------------------------------------------------------------
    // Creation methods
    // -------------------------------------------------------------------------

    public static TimeSeriesFilter createFromCastor(
            final TimeSeriesFilterComplexType castor,
            final RegionConfig regionConfig,
            final TimeZone defaultTimeStepTimeZone)
            throws ValidationException{
        return TimeSeriesFilter.createFromCastor(
                castor,
                regionConfig.getLocationSets(),
                regionConfig.getParameters(),
                regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(),
                regionConfig.getLocations(),
                regionConfig.getTimeSteps(),
                defaultTimeStepTimeZone);
    }

    public static TimeSeriesFilters createFromCastor(
            final TimeSeriesFilterComplexType[] castor,
            final RegionConfig regionConfig,
            final TimeZone defaultTimeStepTimeZone)
            throws ValidationException{
        // Unlike the overload that takes a ConfigFile, the first filter that fails to resolve
        // aborts the whole array, because the exception propagates.
        TimeSeriesFilter[] res = new TimeSeriesFilter[castor.length];
        for(int i=0; i< res.length; i++){
            res[i] = TimeSeriesFilter.createFromCastor(castor[i],regionConfig, defaultTimeStepTimeZone);
        }
        return new TimeSeriesFilters(res);
    }

    /**
     * One castor filter (the modifier and parameter configs hold one), resolved as the variant
     * without config file; configFile names the file when the filter cannot be resolved.
     */
    public static TimeSeriesFilter createFromCastor(
            final TimeSeriesFilterComplexType castor,
            final LocationSets locationSets,
            final Parameters parameters,
            final Qualifiers qualifiers,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final Locations locations,
            final TimeSteps timeSteps,
            final TimeZone defaultTimeStepTimeZone,
            final ConfigFile configFile)
            throws ValidationException {
        try {
            return createFromCastor(castor, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, locations, timeSteps, defaultTimeStepTimeZone);
        } catch (ValidationException e) {
            // Appends the config file name after a newline, so the message tells which file holds
            // the unresolved id.
            throw new ValidationException(e.getMessage() + '\n' + configFile, e);
        }
    }

    public static TimeSeriesFilters createFromCastor(
            final TimeSeriesFilterComplexType[] castor,
            final LocationSets locationSets,
            final Parameters parameters,
            final Qualifiers qualifiers,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final Locations locations,
            final TimeSteps timeSteps,
            final TimeZone defaultTimeStepTimeZone,
            final ConfigFile configFile)
            throws  ValidationException {
        // The array is sized for every input, and j counts the filters resolved so far. Failed
        // entries leave no gaps, because successes are packed to the front.
        TimeSeriesFilter[] res = new TimeSeriesFilter[castor.length];
        int j =0;
        for(int i=0; i< res.length; i++){
            try{
                TimeSeriesFilter filter = TimeSeriesFilter.createFromCastor(
                        castor[i],
                        locationSets,
                        parameters,
                        qualifiers,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        locations,
                        timeSteps,
                        defaultTimeStepTimeZone);
                res[j++] = filter;
            }catch (Exception e){
                log.error("Config.Error: "+e.getMessage()+'\n'+configFile);
            }
        }

        // Shrinks to the resolved count. Example: with 4 castor filters where the second fails,
        // res holds filters 1, 3 and 4 at indexes 0 to 2, j is 3, and the array is cut to length
        // 3.
        if (j!= castor.length) {
            res =  ObjectArrayUtils.resize(res, j);
        }
        return new TimeSeriesFilters(res);
    }


    public static TimeSeriesFilter createFromCastor(
            final TimeSeriesFilterComplexType castor,
            final LocationSets locationSets,
            final Parameters parameters,
            final Qualifiers qualifiers,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final Locations allLocations,
            final TimeSteps timeSteps,
            final TimeZone defaultTimeStepTimeZone)
            throws ValidationException {
        // Check if castor class is OK
        if (castor == null) {
            // A null castor is a programming error, so it raises NullPointerException rather than
            // a ValidationException.
            throw new NullPointerException("argument castor");
        }
        // the castor reader puts the filter's elements in its group (TimeSeriesFilterComplexTypeDescriptor)
        if (castor.getTimeSeriesFilterGroup() != null) {
            // When castor has filled the group, every value is read from it and the direct fields
            // below are not looked at.
            return createFromCastor(castor.getTimeSeriesFilterGroup(), locationSets, parameters, qualifiers,
                    moduleInstanceDescriptors, moduleInstanceSets, allLocations, timeSteps, defaultTimeStepTimeZone);
        }

        // get non-id related stuff
        String description = "";
        if (description == null) description = "";

        // The castor enum is mapped to a TimeSeriesType through its string form. A string that
        // TimeSeriesType.get does not know raises a RuntimeException instead of a validation
        // error, because the schema should make it impossible.
        final TimeSeriesType timeSeriesType;
        if (castor.getTimeSeriesType() == null) {
            timeSeriesType = null;
        } else {
            timeSeriesType = TimeSeriesType.get(castor.getTimeSeriesType().toString());
            if (timeSeriesType == null) {
                throw new RuntimeException("This should never happen, castor classes are generated with corrupt schemas");
            }
        }

        // get module instances
        final TimeSeriesFilterComplexTypeChoice timeSeriesFilterChoice1 = castor.getTimeSeriesFilterComplexTypeChoice();

        final ModuleInstanceDescriptors moduleInstanceList;
        // An absent choice means all module instances. An id list takes priority over a set id.
        if (timeSeriesFilterChoice1 == null) {
            moduleInstanceList = null;
        } else if (timeSeriesFilterChoice1.getModuleInstanceIdCount() > 0) {
            final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[timeSeriesFilterChoice1.getModuleInstanceIdCount()];
            for (int i = 0, n = timeSeriesFilterChoice1.getModuleInstanceIdCount(); i < n; ++i) {
                ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get( timeSeriesFilterChoice1.getModuleInstanceId(i));
                if (descriptor == null) {
                    throw new ValidationException("ModuleInstance with id " + timeSeriesFilterChoice1.getModuleInstanceId(i) + " does not exist; " + description);
                }
                descriptors[i] =descriptor;
                // Writes the id returned by the resolved descriptor back into the caller's castor
                // object. The castor input is therefore modified as a side effect of resolving it.
                timeSeriesFilterChoice1.setModuleInstanceId(i, descriptor.getId()); // reuse
            }
            moduleInstanceList = ModuleInstanceUtils.asList(descriptors);
        } else {
            // The schema makes ids and set id alternatives, so a choice with neither one reaches
            // this branch only through inconsistent castor data.
            if (timeSeriesFilterChoice1.getModuleInstanceSetId() == null) {
                throw new RuntimeException("Not possible because it is a choice in the schema");
            }
            ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(timeSeriesFilterChoice1.getModuleInstanceSetId());
            if (moduleInstanceSet == null) {
                // castor.getTimeSeriesFilterComplexTypeChoice() is the same object as
                // timeSeriesFilterChoice1, so the message shows the set id that failed.
                throw new ValidationException(
                        "ModuleInstance Set  with id " + castor.getTimeSeriesFilterComplexTypeChoice().getModuleInstanceSetId() + " does not exist;" + description);
            }
            // As with ids, the castor set id is replaced by the id of the resolved set, and the
            // set itself serves as the filter's module instance list.
            timeSeriesFilterChoice1.setModuleInstanceSetId(moduleInstanceSet.getId()); // reuse
            moduleInstanceList = moduleInstanceSet;
        }

        final TimeSeriesValueType valueType;
        if (castor.getValueType() == null) {
            valueType = null;
        } else {
            // The value type string must match a TimeSeriesValueType known to get. A mismatch is a
            // RuntimeException carrying the offending castor value.
            valueType = TimeSeriesValueType.get(castor.getValueType().toString());
            if (valueType == null) {
                throw new RuntimeException("TimeSeries value type not conform with the implementation;" + description + castor.getValueType());
            }
        }

        // Optional; each stays null when its element is absent. The time step is resolved against
        // the region's time steps, with the given default time zone.
        final TimeStep timeStep = castor.getTimeStep() == null ? null : CastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, defaultTimeStepTimeZone);
        final RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ? null : CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod());
        final TimeSpan cycle = castor.getCycle() == null ?   null : CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle());

        // retrieve parameter
        final Parameter parameter;
        // The direct form carries at most one parameter id. Null leaves the parameter
        // unrestricted.
        if (castor.getParameterId() == null) {
            parameter = null;
        } else {
            parameter = parameters.get(castor.getParameterId());
            if (parameter == null) {
                throw new ValidationException("Parameter with id " + castor.getParameterId() + " does not exist;" + description);
            }
            // Writes the resolved parameter's id back into castor, as is done for every resolved
            // id here.
            castor.setParameterId(parameter.getId()); // reuse
        }

        final QualifierSet qualifierSet;
        // No qualifier ids gives a null QualifierSet, which imposes no qualifier restriction.
        if (castor.getQualifierIdCount() == 0) {
            qualifierSet = null;
        } else {
            final Qualifier[] array = new Qualifier[castor.getQualifierIdCount()];
            for (int i = 0, n = castor.getQualifierIdCount(); i < n; ++i) {
                String qualifierId = castor.getQualifierId(i);
                Qualifier qualifier = qualifiers.get(qualifierId);
                if (qualifier == null) {
                    throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + description);
                }
                // Each qualifier id is replaced in castor by the resolved qualifier's id before it
                // is stored at the same index.
                castor.setQualifierId(i, qualifier.getId()); // reuse
                array[i] = qualifier;
            }
            qualifierSet = new QualifierSet(array);
        }

        // locations
        final TimeSeriesFilterComplexTypeChoice2 timeSeriesFilterChoice2 = castor.getTimeSeriesFilterComplexTypeChoice2();
        final Locations locations;
        // Locations follow the module instance pattern: absent choice means all, ids first, then a
        // set id that must exist.
        if (timeSeriesFilterChoice2 == null) {
            locations = null;
        } else if (timeSeriesFilterChoice2.getLocationIdCount() > 0) {
            final Location[] locsArray = new Location[timeSeriesFilterChoice2.getLocationIdCount()];
            for (int i = 0, n = timeSeriesFilterChoice2.getLocationIdCount(); i < n; ++i) {
                final Location loc = allLocations.get(timeSeriesFilterChoice2.getLocationId(i));
                if (loc == null) {
                    throw new ValidationException("Location  with id " + timeSeriesFilterChoice2.getLocationId(i) + " does not exist; " + description);
                }
                // The castor location id is replaced by the resolved location's id.
                timeSeriesFilterChoice2.setLocationId(i, loc.getId()); // reuse
                locsArray[i] = loc;
            }
            locations = LocationUtils.asList(locsArray);
        } else {
            if (timeSeriesFilterChoice2.getLocationSetId() == null) {
                throw new RuntimeException("Not possible because it is a choice in the schema");
            }
            LocationSet locationSet = locationSets.get(timeSeriesFilterChoice2.getLocationSetId());
            if (locationSet == null) {
                throw new ValidationException(
                        "Location Set  with id " + timeSeriesFilterChoice2.getLocationSetId() + " does not exist;" + description);
            }
            // The castor set id is replaced by the id of the resolved set, and the set itself
            // becomes the filter's locations.
            timeSeriesFilterChoice2.setLocationSetId(locationSet.getId());
            locations = locationSet;
        }
        // Taken verbatim, so null means no ensemble restriction and "main" is given its special
        // meaning in appliesTo.
        final String ensembleId = castor.getEnsembleId();
        return new TimeSeriesFilter(description, moduleInstanceList,
                valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, aggregationPeriod, cycle, ensembleId);
    }

    /**
     * Stores each reference as given, with no checks. Null for any selection field means no
     * restriction in the appliesTo checks that read that field.
     */
    public TimeSeriesFilter(
            final String description,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final TimeSeriesValueType valueType,
            final Parameter parameter,
            final QualifierSet qualifierSet,
            final Locations locations,
            final TimeSeriesType timeSeriesType,
            final TimeStep timeStep,
            final RelativePeriod aggregationPeriod,
            final TimeSpan cycle,
            final String ensembleId) {
        this.description = description;
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameter = parameter;
        this.qualifierSet = qualifierSet;
        this.locations = locations;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.aggregationPeriod = aggregationPeriod;
        this.cycle = cycle;
        this.ensembleId = ensembleId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the first descriptor, so it needs a non-null list with at least one entry.
     */
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptors.get(0);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors(){
        return moduleInstanceDescriptors;
    }

    public TimeSeriesValueType getValueType() {
        return valueType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public boolean parameterEquals(Parameter parameter){
        return this.parameter.equals(parameter);
    }

    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public Locations getLocations() {
        return locations;
    }

    public boolean containsLocation(Location location){
        return locations.contains(location);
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Filters with different cached hashes are rejected before any field comparison.
        if (this.hashCode() != o.hashCode()) return false;
        // Exact class check; this works because the class is final and has no subclasses.
        if (TimeSeriesFilter.class != o.getClass()) return false;
        return equals((TimeSeriesFilter) o);
    }

    /**
     * Compares every field that feeds hashCode. The description takes part in neither, so filters
     * differing only in description are equal.
     */
    public boolean equals(final TimeSeriesFilter o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        if (moduleInstanceDescriptors != null ? !moduleInstanceDescriptors.equals(o.moduleInstanceDescriptors) : o.moduleInstanceDescriptors != null)
            return false;
        if (parameter != null ? !parameter.equals(o.parameter) : o.parameter != null) return false;
        if (qualifierSet != null ? !qualifierSet.equals(o.qualifierSet) : o.qualifierSet != null) return false;
        // Type and value type are compared by reference; the others use equals with null treated
        // as equal only to null.
        if (timeSeriesType != o.timeSeriesType) return false;
        if (timeStep != null ? !timeStep.equals(o.timeStep) : o.timeStep != null) return false;
        if (aggregationPeriod != null ? !aggregationPeriod.equals(o.aggregationPeriod) : o.aggregationPeriod != null)
            return false;
        if (cycle != null ? !cycle.equals(o.cycle) : o.cycle != null) return false;
        if (valueType != o.valueType) return false;
        if (locations != null ? !locations.equals(o.locations) : o.locations != null) return false;
        if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the cached value when present; the fields are final, so the hash never changes
        // after the first computation.
        int h = cachedHashCode;
        if (h != 0) return h;

        h = (moduleInstanceDescriptors != null ? moduleInstanceDescriptors.hashCode() : 0);
        h = 31*h + (valueType != null ? valueType.hashCode() : 0);
        h = 31*h + (parameter != null ? parameter.hashCode() : 0);
        h = 31*h + (qualifierSet != null ? qualifierSet.hashCode() : 0);
        h = 31*h + (timeSeriesType != null ? timeSeriesType.hashCode() : 0);
        h = 31*h + (timeStep != null ? timeStep.hashCode() : 0);
        h = 31*h + (aggregationPeriod != null ? aggregationPeriod.hashCode() : 0);
        h = 31*h + (cycle != null ? cycle.hashCode() : 0);
        h = 31*h + (ensembleId != null ? ensembleId.hashCode() : 0);
        h = 31*h + (locations != null ? locations.hashCode() : 0);
        // A computed hash of 0 would look like "not cached" and be recomputed on every call, so it
        // is mapped to 1. Example: a filter with every field null folds to 0 and is stored as 1.
        if (h == 0) h = 1;

        return cachedHashCode = h;
    }

    @Override
    public String toString() {
        // Built once and cached. Only parameter, qualifiers, locations and module instances
        // appear; the other fields are left out.
        if (toString == null) {
            final StringBuffer s = new StringBuffer(16);
            s.append("par="+parameter);
            // The qualifiers are left out only when qualifierSet is the NONE instance.
            if (qualifierSet != QualifierSet.NONE) s.append(";qualifierSet=" + qualifierSet);

            //only the first 3 locations are listed
            if (locations == null) {
                // At most three entries are listed, each followed by a comma. Example: five
                // locations a to e give "; loc=a,b,c,, ... 5", where the trailing number is the
                // full count.
                s.append(";loc=all");
            } else if (locations.size() == 1){
                s.append(";loc="+locations.get(0));
            }else{
                s.append("; loc=");
                int size = locations.size();
                if ( locations.size() > 3){
                    size = 3;
                }
                for (int i = 0; i < size; i++) {
                    s.append(locations.get(i) + ",");
                }

                if (locations.size() > 3){
                    s.append(", ... " + locations.size());
                }
            }

            // Module instances are printed with the same rules as locations: null prints "all",
            // one is printed alone, longer lists show the first three and the total.
            if (moduleInstanceDescriptors == null) {
                s.append(";mod=all");
            } else if (moduleInstanceDescriptors.size() == 1) {
                s.append(";mod=" + moduleInstanceDescriptors.get(0));
            }else{
                s.append("; mod=");
                int size = moduleInstanceDescriptors.size();
                if ( moduleInstanceDescriptors.size() > 3){
                    size = 3;
                }
                for (int i = 0; i < size; i++) {
                    s.append(moduleInstanceDescriptors.get(i) + ",");
                }

                if (moduleInstanceDescriptors.size() > 3){
                    s.append(", ... " + moduleInstanceDescriptors.size());
                }
            }

            toString = s.toString();
        }
        return toString;
    }

    public boolean isScalarOrSample() {
        // A null value type returns false.
        return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
    }

    /**
     * Checks parameter, qualifiers (in any order), time step, cycle, aggregation period, module
     * instance and ensemble. Locations, value type and time series type are not compared against
     * the key; a null filter field skips its check.
     */
    public boolean appliesTo(final TimeSeriesSetKey key) {
        if (parameter != null && !key.getParameter().equals(parameter)) return false;
        if (qualifierSet != null && !key.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !key.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !key.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !key.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(key.getModuleInstanceDescriptor())) return false;

        if (ensembleId != null) {
            // The ensemble id "main" is treated as null. Example: a filter with "main" matches a
            // key whose ensemble id is null, while a filter with "E1" matches only keys whose
            // ensemble id is "E1".
            final String ensembleId = TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId;
            if (!TextUtils.equals(ensembleId, key.getEnsembleId())) { return false; }
        }

        return true;
    }

    /**
     * Same checks and ensemble rule as the key overload, read from the time series set. Locations,
     * value type and time series type are not compared.
     */
    public boolean appliesTo(final TimeSeriesSet timeSeriesSet) {
        if (parameter != null && !timeSeriesSet.getParameter().equals(parameter)) return false;
        if (qualifierSet != null && !timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !timeSeriesSet.getTimeStep().equals(timeStep)) return false;
        if (cycle != null && !timeSeriesSet.getCycle().equals(cycle)) return false;
        if (aggregationPeriod != null && !timeSeriesSet.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(timeSeriesSet.getModuleInstanceDescriptor())) return false;

        if (ensembleId != null) {
            final String ensembleId = TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId;
            if (!TextUtils.equals(ensembleId, timeSeriesSet.getEnsembleId())) { return false; }
        }

        return true;
    }

    /**
     * Same rules as appliesTo(TimeSeriesSet), applied to the header of a stored series; its
     * location must be one of the filter's locations too. The value type and cycle come from the
     * header's time series set.
     */
    public boolean appliesTo(final FewsTimeSeriesHeader header) {
        // The header's location is checked first, then the same fields as for a set, plus time
        // series type and value type.
        if (locations != null && !locations.contains(header.getLocation())) return false;
        if (parameter != null && !header.getParameter().equals(parameter)) return false;
        if (qualifierSet != null && !header.getQualifierSet().equalsIgnoreOrder(qualifierSet)) return false;
        if (timeStep != null && !header.getTimeStep().equals(timeStep)) return false;
        if (aggregationPeriod != null && !header.getAggregationPeriod().equals(aggregationPeriod)) return false;
        if (moduleInstanceDescriptors != null && !moduleInstanceDescriptors.contains(header.getModuleInstanceDescriptor())) return false;
        if (timeSeriesType != null && header.getTimeSeriesType() != timeSeriesType) return false;
        // Value type and cycle come from the header's time series set rather than the header
        // itself.
        if (valueType != null && header.getTimeSeriesSet().getValueType() != valueType) return false;
        if (cycle != null && !header.getTimeSeriesSet().getCycle().equals(cycle)) return false;

        if (ensembleId != null) {
            // "main" again maps to null, so the main series, whose header has a null ensemble id,
            // matches.
            final String ensembleId = TextUtils.equals(this.ensembleId, "main") ? null : this.ensembleId;
            if (!TextUtils.equals(ensembleId, header.getEnsembleId())) { return false; }
        }

        return true;
    }

    public boolean appliesTo(final Locations locations){
        // A filter without locations matches any list.
        if (this.locations == null){
            return true;//applies to all locations
        }

        // Otherwise the result is true when the two lists share at least one location, as decided
        // by RegionConfigUtils.hasAnyCommon.
        return RegionConfigUtils.hasAnyCommon(this.locations, locations );
    }

    public boolean appliesTo(final Location location){
        // Null locations match every location; otherwise the location must be in the filter's
        // list.
        if (locations == null){ return true; }
        return locations.contains(location);
    }
}
