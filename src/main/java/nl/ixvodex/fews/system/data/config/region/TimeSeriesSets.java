/*
 * An immutable list of time series sets, filled only by the constructors, that answers questions
 * about its sets and derives narrowed copies. Joined views such as all locations, parameters,
 * module instance descriptors and sub sets are built on first request and kept in transient cache
 * fields, which is sound only because the array is never written after construction. Filtering and
 * mapping methods never change this instance; they return a new TimeSeriesSets, or this one when
 * nothing would change. The static factories build instances from providers or from parsed castor
 * configuration.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TimeSeriesSets {
    public static final nl.ixvodex.util.Clasz<TimeSeriesSets> clasz = nl.ixvodex.util.Clasz.get(TimeSeriesSets.class);
    private static final Logger log = Logger.getLogger(TimeSeriesSets.class);
    /**
     * The shared empty instance; isNone tests identity, so another empty instance is empty but not
     * none.
     */
    public static final TimeSeriesSets NONE = new TimeSeriesSets();
    /**
     * Filled only in the constructors; the caches below stay valid only as long as its contents do
     * not change.
     */
    private final TimeSeriesSet[] array;
    /**
     * Each cache is null until its getter first runs; being transient, they are also null again
     * after deserialization and are rebuilt on demand.
     */
    private transient Set<TimeSeriesSet> cachedSet = null;
    private transient Locations cachedLocations = null;
    private transient Parameters cachedParameters = null;
    private transient ModuleInstanceDescriptors cachedModuleInstanceList = null;
    private transient TimeSeriesSets cachedSubTimeSeriesSets = null;

    private TimeSeriesSets() {
        this.array = TimeSeriesSet.EMPTY_ARRAY;
    }

    public java.util.stream.Stream<TimeSeriesSet> stream() {
        return java.util.Arrays.stream(array);
    }

    public TimeSeriesSets(final TimeSeriesSet timeSeriesSet) {
        this.array = new TimeSeriesSet[]{timeSeriesSet};
    }

    /**
     * Copies the caller's array, so later changes to that array do not reach this instance; unlike
     * the collection constructor it does not reject null elements.
     */
    public TimeSeriesSets(final TimeSeriesSet[] timeSeriesSets) {
        this.array = new TimeSeriesSet[timeSeriesSets.length];
        for (int i = 0; i < timeSeriesSets.length; i++)
            array[i] = timeSeriesSets[i];
    }

    /**
     * Flattens several lists in order: the first loop counts the elements so the array is sized
     * exactly. For example, inputs of sizes 2 and 3 give five sets, the first input's two first.
     */
    public TimeSeriesSets(final TimeSeriesSets[ ] timeSeriesSets) {
        int count = 0;
        for(int i = 0; i < timeSeriesSets.length; i++ )
            count += timeSeriesSets[i].size();
        
        this.array = new TimeSeriesSet[count];
        int k = 0;
        for(int i = 0; i < timeSeriesSets.length; i++ ) {
            TimeSeriesSets sets = timeSeriesSets[ i ];
            int n = sets.size();
            for(int j = 0; j < n; j++)
                this.array[k++] = sets.get(j);
        }
    }

    public TimeSeriesSets(final Collection<TimeSeriesSet> collection) {
        TimeSeriesSet[] array = collection.toArray(new TimeSeriesSet[collection.size()]);
        // Rejects a null element here so later methods can call methods on every set without null
        // checks.
        if (ObjectArrayUtils.containsNull(array))
            throw new IllegalArgumentException("collection contains null");
        this.array = array;
    }

    public TimeSeriesSet get(final int index) {
        return array[index];
    }

    /**
     * (used by config): E lets the consumer throw a checked exception, which stops the iteration.
     */
    public <E extends Throwable> void forEach(nl.ixvodex.util.function.Consumer<? super TimeSeriesSet, E> consumer) throws E {
        // The loop has no catch, so an exception from the consumer ends the iteration at that set.
        for (TimeSeriesSet timeSeriesSet : array) consumer.accept(timeSeriesSet);
    }

    public <E1 extends Throwable, E2 extends Throwable> void forEachWhere(nl.ixvodex.util.function.Predicate<? super TimeSeriesSet, E1> predicate,
                                                                          nl.ixvodex.util.function.Consumer<? super TimeSeriesSet, E2> consumer) throws E1, E2 {
        for (TimeSeriesSet timeSeriesSet : array) {
            if (predicate.test(timeSeriesSet)) consumer.accept(timeSeriesSet);
        }
    }

    public int size() {
        return array.length;
    }

    /**
     * The time step shared by all sets; null when there are none or they differ.
     */
    public TimeStep getTimeStep() {
        if (array.length == 0)
            return null;
        TimeStep type = array[0].getTimeStep();
        for (int i = 1; i < array.length; i++)
            if (!array[i].getTimeStep().equals(type))
                return null;
        return type;
    }

    /**
     * Makes two passes. The first returns the first selection that is neither none nor ONLY_MAIN.
     * The second falls back to the first selection that is not none. For example, [ONLY_MAIN, X]
     * gives X, and [ONLY_MAIN, none] gives ONLY_MAIN.
     */
    public nl.ixvodex.fews.system.data.runs.EnsembleSelection getFirstEnsembleSelection() {
        for (int i = 0; i < array.length; i++)
            if (!array[i].getEnsembleSelection().isNone() && array[i].getEnsembleSelection() != nl.ixvodex.fews.system.data.runs.EnsembleSelection.ONLY_MAIN)
                return array[i].getEnsembleSelection();
        for (int i = 0; i < array.length; i++)
            if (!array[i].getEnsembleSelection().isNone())
                return array[i].getEnsembleSelection();
        return nl.ixvodex.fews.system.data.runs.EnsembleSelection.NONE;
    }

    public boolean containsPostProcessingType(TimeSeriesPostProcessingType type) {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getPostProcessingType() == type)
                return true;
        return false;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public boolean isNone() {
        return this == NONE;
    }

    public TimeSeriesSets createWithViewPeriod(final RelativePeriod newPeriod) {
        // Returning this keeps NONE identical to itself, so isNone stays true after the call.
        if(isEmpty())
            return this;
        
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        for (int i = 0; i < res.length; i++) {
            res[ i ] = array[i].newViewPeriod(newPeriod);
        }
        return new TimeSeriesSets(res);
    }

    public TimeSeriesSets createForReadWriteMode(final nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode readWriteMode) {
        if (isEmpty()) return this;
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = array[i].createForReadWriteMode(readWriteMode);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Every set is moved to the given locations; unlike createSubSets no set is dropped.
     */
    public TimeSeriesSets createForLocations(final Locations locations) {
        if (isEmpty()) return this;
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = array[i].createForLocations(locations);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Keeps only the sets whose parameter is in parameters, narrowed to locations, and drops those
     * left with no locations. The result is a new instance even when it is empty, so isNone is
     * false for it.
     */
    public TimeSeriesSets createSubSets(final Parameters parameters,final Locations locations) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size());
        int n = size();
        for(int i = 0; i < n; i++) {
            TimeSeriesSet set = get(i);
            if(parameters.contains(set.getParameter())) {
                set = set.createSubSet(locations);
                if(!set.getLocations().isEmpty() )
                    res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Each set narrowed to the locations valid for the constraint, sets left empty dropped; this
     * instance for the always-valid constraint. Equal sets are shared through the map.
     */
    public TimeSeriesSets createSubSets(final Constraint<Location> constraint, final java.util.Map<TimeSeriesSet, TimeSeriesSet> deduplicator) {
        // The identity check skips all the work for the always-valid constraint. Below, a null
        // from createSubSet marks a set left with no valid locations, and that set is dropped.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size());
        for (int i = 0, n = size(); i < n; i++) {
            TimeSeriesSet set = get(i).createSubSet(constraint, deduplicator);
            if (set != null) res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Narrows each set to one location and keeps only the sets that still have it, in their
     * original order.
     */
    public TimeSeriesSets createSubSets(final Location location) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size());
        int n = size();
        for(int i = 0; i < n; i++) {
            TimeSeriesSet set = get(i).createSubSet(location);
            if(!set.getLocations().isEmpty()) {
                res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * The outer loop runs over locations, so the result is grouped by location, then by set order.
     * A set holding two of the requested locations yields two single-location sets, and a repeated
     * location yields its sets again.
     */
    public TimeSeriesSets extractSubSets(Locations locations) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        int n = locations.size();
        for(int i = 0; i < n; i++) {
            Location location = locations.get(i);
            int m = size();
            for(int j = 0; j < m; j++) {
                TimeSeriesSet set = get(j);
                if(set.getLocations().contains(location)) {
                    TimeSeriesSet newSet = set.createSubSet(location);
                    res.add(newSet);
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Sets are not narrowed, only selected. They come out grouped in the order of the given
     * parameters, and a set is added once for each parameter that matches it.
     */
    public TimeSeriesSets extractSubSets(Parameters parameters) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        int n = parameters.size();
        for(int i = 0; i < n; i++) {
            Parameter parameter = parameters.get(i);
            int m = size();
            for(int j = 0; j < m; j++) {
                TimeSeriesSet set = get(j);
                if(set.getParameter().equals(parameter)) {
                    res.add(set);
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Each matching set is narrowed to the one descriptor that matched. The result is grouped by
     * descriptor order, so a set matching two descriptors appears twice.
     */
    public TimeSeriesSets extractSubSets(ModuleInstanceDescriptors moduleInstanceList) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        int n = moduleInstanceList.size();
        for(int i = 0; i < n; i++) {
            ModuleInstanceDescriptor modInstDesc = moduleInstanceList.get(i);
            int m = size();
            for(int j = 0; j < m; j++) {
                TimeSeriesSet set = get(j);
                if(set.getModuleInstanceDescriptors().contains(modInstDesc)) {
                    TimeSeriesSet newSet = set.createSubSet(modInstDesc.asList());
                    res.add(newSet);
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    public boolean contains(final TimeSeriesSet timeSeriesSet) {
        // The hash set is built once on the first call and then answers each later call in
        // constant time. Membership depends on the equals and hashCode of TimeSeriesSet, not on
        // identity.
        if(cachedSet == null) {
            cachedSet = new HashSet<TimeSeriesSet>(size());
            for (int i = 0; i < array.length; i++) {
                cachedSet.add(array[i]);
            }
        }
        return cachedSet.contains(timeSeriesSet);
    }

    public boolean containLocation(Location location) {
        return getLocations().contains(location);
    }

    /**
     * The sets of all providers joined, in order.
     */
    public static TimeSeriesSets create(final TimeSeriesSetsProvider[] providers) {
        final TimeSeriesSets[] sets = new TimeSeriesSets[providers.length];
        for (int i = 0; i < providers.length; i++) sets[i] = providers[i].getTimeSeriesSets();
        return new TimeSeriesSets(sets);
    }

    /**
     * The locations visible at time; Long.MAX_VALUE gives all locations.
     */
    /**
     * The sets take their locations directly, so the original locations are the locations
     * visible in the period (all of them for ANY_TIME).
     */
    public Locations getOriginalLocations(nl.ixvodex.util.Period period) {
        // ANY_TIME is compared by identity, so an equal but different period object still goes
        // through the visibility filter.
        if (period == nl.ixvodex.util.Period.ANY_TIME) return getLocations();
        return LocationUtils.getVisible(getLocations(), period);
    }

    public Locations getLocations(long time) {
        // Long.MAX_VALUE is a sentinel for all locations rather than a real time.
        if (time == Long.MAX_VALUE) return getLocations();
        return LocationUtils.getVisible(getLocations(), nl.ixvodex.util.Period.create(time));
    }

    public Locations getLocations() {
        if(isEmpty())
            return Locations.NONE;
        
        Locations res = cachedLocations;
        if(res != null)
            return res;
        

        // When every set has equal locations, the first set's Locations object is reused as the
        // union and no new list is built.
        if( allSetsHasSameLocations() ) {
            res = array[0].getLocations();
            cachedLocations = res;
            return res;
        }
            
        // A LinkedHashSet drops duplicates and keeps first-seen order. For example, sets with [A,
        // B] and [B, C] give [A, B, C].
        Set<Location> set = new LinkedHashSet<Location>(100);
        for (int i = 0; i < array.length; i++) {
            Locations locations = array[ i ].getLocations();
            int m = locations.size();
            for(int j = 0; j < m; j++ ) {
                Location location = locations.get( j );
                set.add(location);
            }
        }
        res = LocationUtils.asList (set);
        cachedLocations = res;
        return res;
    }
    
    public boolean allSetsHasSameLocations() {
        // An empty or single-element list counts as all the same.
        if( size() <= 1 )
            return true;

        Locations firstLocations = array[0].getLocations();
        for (int i = 1 ; i < array.length; i++) {
            if( !firstLocations.equals( array[i].getLocations() ))
                return false;
        }
        
        return true;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        // A single set's descriptors are returned directly without using the cache. An empty list
        // falls through and caches an empty list.
        if(size()==1)
            return get(0).getModuleInstanceDescriptors();

        ModuleInstanceDescriptors res = cachedModuleInstanceList;
        if(res != null)
            return res;

        // The same order-preserving union as in getLocations: first-seen order, duplicates
        // dropped.
        Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(100);
        for (int i = 0; i < array.length; i++) {
            ModuleInstanceDescriptors list = array[ i ].getModuleInstanceDescriptors();
            int m = list.size();
            for(int j = 0; j < m; j++ ) {
                ModuleInstanceDescriptor descriptor = list.get( j );
                set.add( descriptor );
            }
        }

        // This local array shadows the field of the same name; the field is not touched here.
        ModuleInstanceDescriptor[] array = set.toArray( new ModuleInstanceDescriptor [set.size()]);
        res = ModuleInstanceUtils.asList (array);
        cachedModuleInstanceList = res;
        return res;
    }

    /**
     * Builds the envelope of all bounded view periods. ANY_TIME and NEVER periods are skipped, so
     * they do not widen the result. For example, [-2d, 0] and [-1d, +1d] give [-2d, +1d]. When
     * nothing is bounded, minTime stays MAX_VALUE and maxTime stays MIN_VALUE, and the check below
     * returns NEVER.
     */
    public RelativePeriod getRelativePeriod() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for(int i = 0, n = size(); i < n; i++) {
            final RelativePeriod relativePeriod = get(i).getRelativeViewPeriod();
            if(relativePeriod != RelativePeriod.ANY_TIME && relativePeriod != RelativePeriod.NEVER) {
                minTime = Math.min(minTime, relativePeriod.getRelativeStartTime());
                maxTime = Math.max(maxTime, relativePeriod.getRelativeEndTime());
            }
        }
        if(minTime > maxTime) {
            return RelativePeriod.NEVER;
        }
        return new RelativePeriod(minTime, maxTime);
    }

    public long getLongestExpiryTimeSpan() {
        // Long.MIN_VALUE stands for no expiry span; it is skipped in the loop and returned when no
        // set has a span, including for an empty list.
        long res = Long.MIN_VALUE;
        for(int i = 0, n = size();i < n;i++){
            final long timeSpan = get(i).getExpiryTimeSpanMillis();
            if(timeSpan > Long.MIN_VALUE)
                res = Math.max(res, timeSpan);
        }
        return res;
    }

    public boolean containParameter(Parameter parameter) {
        return getParameters().contains(parameter);
    }

    public Parameters getParameters() {
        Parameters res = cachedParameters;
        if(res != null)
            return res;
        
        // Order-preserving and duplicate-free, as in getLocations. Here the empty case is cached
        // too, as an empty list.
        Set<Parameter> set = new LinkedHashSet<Parameter>(100);
        for (int i = 0; i < array.length; i++) {
            set.add(array[ i ].getParameter());
        }
        
        Parameter[] array = set.toArray(new Parameter[set.size()]);
        res = ParameterUtils.asList(array);
        cachedParameters = res;
        return res;
    }

    public static TimeSeriesSets createFromCastor(final TimeSeriesSetComplexType[] castor, final RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        final TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++) {
            res[ i ] = TimeSeriesSet.createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Import sets may not carry a view period. Any period other than NEVER is logged with the
     * config file and replaced by NEVER, so the import still loads.
     */
    public static TimeSeriesSets createForImportFromCastor(final TimeSeriesSetComplexType[] castor, final RegionConfig regionConfig, final ConfigFile configFile, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        final TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++) {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
            if(timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                log.warn("Config.Warn: Relative view period in time series set not allowed for import time series, please remove period from time series set " + timeSeriesSet + '\n' + configFile );
                timeSeriesSet = timeSeriesSet.newViewPeriod( RelativePeriod.NEVER );
            }

            res[i] = timeSeriesSet;
        }
        return new TimeSeriesSets(res);
    }

    public boolean containsOnlyScalarsAndSamples() {
        // An empty list passes, so getScalarsAndSamples returns an empty instance unchanged.
        for (int i = 0; i < array.length; i++) {
            if(!array[ i ].isScalarOrSample()) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(final TimeSeriesValueType valueType) {
        for (int i = 0; i < array.length; i++) {
            if(array[i].getValueType() == valueType) {
                return true;
            }
        }
        return false;
    }

    public TimeSeriesValueType getValueType() {
        // Null means either no sets or mixed types; callers cannot tell the two apart from this
        // result.
        if( array.length == 0 )
            return null;

        final TimeSeriesValueType res = array[0].getValueType();
        for (int i = 1; i < array.length; i++) {
            if(array[i].getValueType() != res)
                return null;
        }
        return res;
    }

    /**
     * The result keeps this list's order, not the order of parameters; the parameters' size is
     * only a capacity hint.
     */
    public TimeSeriesSets get(final Parameters parameters) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(parameters.size());
        for (int i = 0; i < array.length; i++) {
            TimeSeriesSet timeSeriesSet = array[i];
            if(parameters.contains(timeSeriesSet.getParameter())) {
                res.add(timeSeriesSet);
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Compares by parameter id string and returns null when no set matches.
     */
    public TimeSeriesSet getFirstWithParameter(final String parameterId) {
        for (int i = 0; i < array.length; i++) {
            TimeSeriesSet res = array[i];
            if(res.getParameter().idEquals(parameterId))
                return res;
        }
        return null;
    }

    public TimeSeriesSets getSubTimeSeriesSets() {
        if(cachedSubTimeSeriesSets != null)
            return cachedSubTimeSeriesSets;
        // The total is only an initial capacity hint for the hash set. Because the union goes
        // through a HashSet, order is not kept and equal sub sets from different sets are merged.
        // The private array of each sub list is read directly, since it is the same class.
        int size = 0;
        for (int i = 0; i < array.length; i++) {
            size += array[i].getSubTimeSeriesSets().size();
        }
        
        Set<TimeSeriesSet> res = new HashSet<TimeSeriesSet>(size);
        for (int i = 0; i < array.length; i++) {
            TimeSeriesSets subTimeSeriesSets = array[i].getSubTimeSeriesSets();
            TimeSeriesSet[] subArray = subTimeSeriesSets.array;
            int m = subArray.length;
            for(int j = 0; j < m; j++ ) {
                res.add(subArray[j]);
            }
        }
        cachedSubTimeSeriesSets = new TimeSeriesSets(res);
        return cachedSubTimeSeriesSets;
    }
    
    /**
     * A null argument, or -1 for ensembleMemberIndex, matches everything. A set with a null
     * ensemble id matches any id, and a set whose member start index is -1 matches any member.
     * Matches are collected in this list's order, and the result is trimmed to the k matches, so
     * it is an empty array when none match.
     */
    public TimeSeriesSet[] find(Parameter parameter,QualifierSet qualifierSet, Location location, String ensembleId, int ensembleMemberIndex, TimeStep timeStep) {
        TimeSeriesSet[] res = new TimeSeriesSet[1];
        int k = 0;
        for (int i = 0; i < array.length; i++) {
            TimeSeriesSet timeSeriesSet = array[ i ];
            if( (parameter == null || timeSeriesSet.getParameter().equals(parameter)) &&
                (qualifierSet == null || timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) &&
                (location == null || timeSeriesSet.containsLocation(location)) &&
                (ensembleId == null || timeSeriesSet.getEnsembleId() == null || TextUtils.equals(timeSeriesSet.getEnsembleId(),ensembleId)) &&
                (ensembleMemberIndex==-1 || (timeSeriesSet.getEnsembleMemberStartIndex()==-1||timeSeriesSet.containsEnsembleMember(ensembleMemberIndex))) &&
                (timeStep==null || timeSeriesSet.getTimeStep().equals(timeStep)) 
            ){
                res = ObjectArrayUtils.ensureCapacity(res, k + 1);
                res[k++] = timeSeriesSet;
            }
        }
        return ObjectArrayUtils.resize(res, k);
    }

    /**
     * Gives one filter per set, in the same order.
     */
    public TimeSeriesFilters toFilters() {
        TimeSeriesFilter[] res = new TimeSeriesFilter[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i].toFilter();
        }
        return new TimeSeriesFilters(res);
    }

    public TimeSeriesSets getScalarsAndSamples() {
        // Returning this avoids a copy in the common case where nothing has to be removed.
        if(containsOnlyScalarsAndSamples())
            return this;
        
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        int j = 0;
        for(int i = 0; i < array.length; i++ ) {
            TimeSeriesSet set = array[i];
            if(set.getValueType().isScalarOrSample())
                res[j++] = set;
        }
        // The array was sized for every set; the resize trims it to the j kept sets.
        return new TimeSeriesSets(ObjectArrayUtils.resize(res,j));
    }
}
