/*
 * Holds a fixed, ordered array of TimeSeriesSet objects and derives filtered, narrowed or merged
 * collections from it. Every narrowing or filtering method returns a new instance built through
 * one of the constructors, so the backing array of an instance is never changed after
 * construction. Summary lookups such as locations, parameters, qualifiers, module instances and
 * sub sets are computed on first use and kept in transient fields. Because the array never
 * changes, those cached values stay valid for the life of the instance. The Castor factories and
 * getXmlText convert between this collection and its XML configuration form.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * A collection of {@code TimeSeriesSet}s.
 *
 */
@SuppressWarnings("UnusedDeclaration")
public final class TimeSeriesSets
        implements MemorySizeProvider, nl.ixvodex.fews.openapi.TimeSeriesSets {
    private static final Logger log = Logger.getLogger(TimeSeriesSets.class);
    /**
     * Only the object header and fields of this class; getMemorySize adds the backing array but
     * not the cached fields.
     */
    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesSets.class);
    /**
     * Shared empty instance; toString recognises it by identity.
     */
    public static final TimeSeriesSets NONE = new TimeSeriesSets();
    /**
     * Never reassigned or modified after construction, which is what keeps every cached field
     * below valid.
     */
    private final TimeSeriesSet[] array;
    /**
     * Hash lookup for contains, built only when the array has two or more elements.
     */
    private transient Set<TimeSeriesSet> cachedSet = null;
    /**
     * Holds one entry only: the period from the last getLocations call paired with its result,
     * replaced when a different period is asked for.
     */
    private transient Box<Period, Locations> cachedLocations = null;
    private transient Locations cachedOriginalLocations = null;
    private transient Parameters cachedParameters = null;
    private transient Qualifiers cachedQualifiers = null;
    private transient ModuleInstanceDescriptors cachedModuleInstanceList = null;
    private transient TimeSeriesSets cachedSubTimeSeriesSets = null;

    /**
     * Used only for NONE, so all empty instances made through it share the EMPTY_ARRAY constant.
     */
    private TimeSeriesSets() {
        this.array = TimeSeriesSet.EMPTY_ARRAY;
    }

    public TimeSeriesSets(final TimeSeriesSet timeSeriesSet) {
        Arguments.require.notNull(timeSeriesSet);
        this.array = new TimeSeriesSet[]{timeSeriesSet};
    }

    /**
     * The caller's elements are placed into a newly allocated array of the same length instead of
     * keeping the caller's array itself; null elements are rejected first.
     */
    public TimeSeriesSets(TimeSeriesSet[] timeSeriesSets) {
        Arguments.require.notNull(timeSeriesSets).notContainsNull(timeSeriesSets);
        this.array = ObjectArrayUtils.copyOf(timeSeriesSets, new TimeSeriesSet[timeSeriesSets.length]);
    }

    /**
     * Concatenates the given collections in order and keeps duplicates. The first pass sums the
     * sizes so the target array is allocated once, and the second pass fills it; for inputs of
     * sizes 2 and 3 the result has 5 elements, with indices 0 and 1 from the first and 2 to 4 from
     * the second.
     */
    public TimeSeriesSets(TimeSeriesSets[] timeSeriesSets) {
        Arguments.require.notNull(timeSeriesSets).notContainsNull(timeSeriesSets);
        int count = 0;
        for (TimeSeriesSets sets : timeSeriesSets) {
            count += sets.size();
        }
        TimeSeriesSet[] array = new TimeSeriesSet[count];
        int k = 0;
        for (TimeSeriesSets sets : timeSeriesSets) {
            for (int j = 0, m = sets.size(); j < m; j++) {
                array[k++] = sets.get(j);
            }
        }
        this.array = array;
    }

    /**
     * The array returned by toArray becomes the backing array directly; only null elements are
     * checked, not the collection itself.
     */
    public TimeSeriesSets(final Collection<TimeSeriesSet> collection) {
        TimeSeriesSet[] array = collection.toArray(new TimeSeriesSet[collection.size()]);
        Arguments.require.notContainsNull(array);
        this.array = array;
    }

    @Override
    public TimeSeriesSet get(final int index) {
        return array[index];
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * An empty instance returns itself instead of allocating; otherwise each set is replaced by
     * its copy with the new view period, keeping the order.
     */
    public TimeSeriesSets createWithViewPeriod(final RelativePeriod newPeriod) {
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] res = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) res[i] = array[i].newViewPeriod(newPeriod);
        return new TimeSeriesSets(res);
    }

    public TimeSeriesSets createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] res = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) res[i] = array[i].createForReadWriteMode(readWriteMode);
        return new TimeSeriesSets(res);
    }

    /**
     * Keeps only sets whose parameter is in the given parameters, narrows each kept set to the
     * given locations, and drops any set whose narrowed original locations are empty.
     */
    public TimeSeriesSets createSubSets(final Parameters parameters, final Locations locations) {
        int size = size();
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size);
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = get(i);
            if (parameters.contains(set.getParameter())) {
                set = set.createSubSet(locations);
                if (!set.getOriginalLocations().isEmpty()) res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Here createSubSet may return null, which is treated like an empty result and dropped.
     */
    public TimeSeriesSets createSubSets(final Constraint<Location> constraint) {
        int size = size();
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size);
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = get(i).createSubSet(constraint);
            if (set != null && !set.getOriginalLocations().isEmpty()) res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Every set is narrowed to the single location, and sets that do not contain it come back
     * empty and are dropped.
     */
    public TimeSeriesSets createSubSets(final Location location) {
        int size = size();
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size);
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = get(i).createSubSet(location);
            if (!set.getOriginalLocations().isEmpty()) res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Filters by parameter identity, not equals, and does not narrow the kept sets.
     */
    public TimeSeriesSets createSubSets(final Parameter parameter) {
        int size = size();
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size);
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = get(i);
            if (set.getParameter() == parameter) res.add(set);

        }
        return new TimeSeriesSets(res);
    }

    public TimeSeriesSets createSubSets(final TimeSeriesValueType valueType) {
        int size = size();
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(size);
        for (int i = 0; i < size; i++) {
            TimeSeriesSet set = get(i);
            if (set.getValueType() == valueType) res.add(set);

        }
        return new TimeSeriesSets(res);
    }

    /**
     * Uses the merged locations at the given time as the list to split over.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(final long time) {
        return createTimeSeriesSetPerLocation(getLocations(time), time);
    }

    /**
     * Produces one narrowed set for each pair of location and set whose original locations,
     * visible at the given time, contain that location. The result is ordered by location first
     * and then by set, so locations A and B both held by sets S1 and S2 give A-S1, A-S2, B-S1,
     * B-S2.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(final Locations locations, final long time) {
        Period period = Period.create(time);
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            for (int j = 0, m = size(); j < m; j++) {
                TimeSeriesSet set = get(j);
                if (set.getOriginalLocations(period).contains(location)) {
                    TimeSeriesSet newSet = set.createSubSet(location);
                    res.add(newSet);
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Result order follows the given parameters rather than this array's order; unlike the
     * parameter overload of createSubSets, matching uses equals.
     */
    public TimeSeriesSets extractSubSets(final Parameters parameters) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = parameters.size(); i < n; i++) {
            Parameter parameter = parameters.get(i);
            for (int j = 0, m = size(); j < m; j++) {
                TimeSeriesSet set = get(j);
                if (set.getParameter().equals(parameter))
                    res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * A set matching several of the qualifiers is added once, checked with a linear search in the
     * result list.
     */
    public TimeSeriesSets extractSubSets(final Qualifiers qualifiers) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = qualifiers.size(); i < n; i++) {
            Qualifier qualifier = qualifiers.get(i);
            for (int j = 0, m = size(); j < m; j++) {
                TimeSeriesSet set = get(j);
                // A set is kept when any one of its qualifiers equals the current qualifier.
                if (containsQualifier(set.getQualifierSet(), qualifier) && !res.contains(set))
                    res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }

    private static boolean containsQualifier(final QualifierSet qualifierSet, final Qualifier qualifier) {
        for (int j = 0, m = qualifierSet.size(); j < m; j++) {
            if (qualifierSet.get(j).equals(qualifier)) return true;
        }
        return false;
    }

    public TimeSeriesSets extractSubSets(final TimeStep timeStep) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int index = 0, m = size(); index < m; index++) {
            TimeSeriesSet set = get(index);
            // Cast to Object so the call binds to equals(Object) whatever equals overloads
            // TimeStep declares.
            if (((Object) set.getTimeStep()).equals(timeStep))
                res.add(set);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * A set is narrowed to each descriptor it contains, so a set holding two of the requested
     * descriptors appears twice, once per descriptor.
     */
    public TimeSeriesSets extractSubSets(final ModuleInstanceDescriptors moduleInstanceList) {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        for (int i = 0, n = moduleInstanceList.size(); i < n; i++) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceList.get(i);
            for (int j = 0, m = size(); j < m; j++) {
                TimeSeriesSet set = get(j);
                if (set.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) {
                    TimeSeriesSet newSet = set.createSubSet(moduleInstanceDescriptor.asList());
                    res.add(newSet);
                }
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Zero and one element are answered without building the hash set; larger instances build it
     * once and reuse it on later calls.
     */
    public boolean contains(final TimeSeriesSet timeSeriesSet) {
        if (isEmpty()) return false;
        if (array.length == 1) return array[0].equals(timeSeriesSet);
        if (cachedSet == null) {
            HashSet<TimeSeriesSet> cachedSet = new HashSet<TimeSeriesSet>(size());
            Collections.addAll(cachedSet, array);
            this.cachedSet = cachedSet;
        }
        return cachedSet.contains(timeSeriesSet);
    }

    @Override
    @Deprecated
    public Locations getLocations() {
        // Period.ANY_TIME is passed as the geometry and relation period.
        return getLocations(Period.ANY_TIME);
    }

    public Locations getLocations(final long time) {
        return getLocations(Period.create(time));
    }

    /**
     * Merges the locations of all sets for the given period, without duplicates. The
     * single-element case is answered before the cache is read, so it is never cached here, and an
     * empty instance returns Locations.NONE.
     */
    public Locations getLocations(final Period geometryAndRelationPeriod) {
        if (array.length == 1) return array[0].getLocations(geometryAndRelationPeriod);
        if (isEmpty()) return Locations.NONE;
        // Return cached value if the geometry and relation period is the same
        Box<Period, Locations> cachedLocations = this.cachedLocations;
        if (cachedLocations != null && cachedLocations.getObject0().equals(geometryAndRelationPeriod))
            return cachedLocations.getObject1();
        // Create set of unique location relation - original locations combinations
        Map<CompoundKey<LocationRelation, Locations>, TimeSeriesSet> sets = new HashMap<>();
        for (TimeSeriesSet set : array)
            sets.put(new CompoundKey<>(set.getLocationRelation(), set.getOriginalLocations()), set);
        // Return location of the only time series set without looping over it
        if (sets.size() == 1) {
            Locations res = array[0].getLocations(geometryAndRelationPeriod);
            cachedLocations = new Box<Period, Locations>(geometryAndRelationPeriod, res);
            this.cachedLocations = cachedLocations;
            return res;
        }
        // Return unique merge of all locations
        Location[] array = new Location[10];
        IntSet intSet = null;
        int j = 0;
        for (TimeSeriesSet timeSeriesSet : sets.values()) {
            Locations locations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
            for (int i = 0, n = locations.size(); i < n; i++) {
                Location location = locations.get(i);
                // Up to ten collected locations, a linear identity search is cheaper than hashing.
                // When the eleventh distinct candidate arrives, an IntSet is filled once from the
                // indices of the ten already collected, and from then on uniqueness is decided by
                // location index.
                if (j < 10) { // First 10 elements uniqueness test by identity
                    if (ObjectArrayUtils.indexOfReference(array, 0, j, location) != -1) continue;
                } else { // Use int set for uniqueness test for larger set
                    if (intSet == null) {
                        intSet = new IntSet(j);
                        for (int k = 0; k < j; k++) intSet.add(array[k].getIndex());
                    }
                    if (!intSet.add(location.getIndex())) continue;
                }
                // Grows the buffer only when it is full; the initial capacity of 10 matches the
                // switch point of the uniqueness test above.
                if (j == array.length)
                    array = ObjectArrayUtils.resize(array, new Location[ObjectArrayUtils.newCapacity(j + 1)]);
                array[j++] = location;
            }
        }
        // Only the first j slots hold locations; the tail of the buffer is excluded.
        Locations res = LocationUtils.asList(array, 0, j);
        cachedLocations = new Box<Period, Locations>(geometryAndRelationPeriod, res);
        this.cachedLocations = cachedLocations;
        return res;
    }

    /**
     * Filters the combined original locations to those visible in the run period; the combined
     * list itself is cached and not tied to any period.
     */
    public Locations getOriginalLocations(final Period runPeriod) {
        return getOriginalLocations().getVisible(runPeriod);
    }

    @Deprecated
    Locations getOriginalLocations() {
        if (isEmpty()) return Locations.NONE;
        Locations res = cachedOriginalLocations;
        if (res != null) return res;
        // Deduplicates whole Locations lists, not single locations, while keeping first-seen
        // order; combining them is left to SetsLocations.asList.
        Set<Locations> set = new LinkedHashSet<>(100);
        for (TimeSeriesSet timeSeriesSet : array) set.add(timeSeriesSet.getOriginalLocations());
        res = SetsLocations.asList(set);
        cachedOriginalLocations = res;
        return res;
    }

    /**
     * A single set is answered directly and not cached. Otherwise descriptors are gathered in
     * first-seen order without duplicates, and an empty instance caches an empty list.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (size() == 1) return get(0).getModuleInstanceDescriptors();
        ModuleInstanceDescriptors res = cachedModuleInstanceList;
        if (res != null) return res;
        Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(100);
        for (TimeSeriesSet timeSeriesSet : array) {
            ModuleInstanceDescriptors list = timeSeriesSet.getModuleInstanceDescriptors();
            for (int j = 0, m = list.size(); j < m; j++) {
                ModuleInstanceDescriptor descriptor = list.get(j);
                set.add(descriptor);
            }
        }
        ModuleInstanceDescriptor[] array = set.toArray(new ModuleInstanceDescriptor[set.size()]);
        res = ModuleInstanceUtils.asList(array);
        cachedModuleInstanceList = res;
        return res;
    }

    /**
     * Returns the smallest range covering every set's relative view period. ANY_TIME and NEVER are
     * skipped by identity, so for periods from -2 days to 0 and from -1 day to +1 day the result
     * runs from -2 days to +1 day; if no set contributes, min stays above max and NEVER is
     * returned.
     */
    public RelativePeriod getRelativePeriod() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (int i = 0, n = size(); i < n; i++) {
            RelativePeriod relativePeriod = get(i).getRelativeViewPeriod();
            if (relativePeriod == RelativePeriod.ANY_TIME || relativePeriod == RelativePeriod.NEVER) continue;
            minTime = Math.min(minTime, relativePeriod.getRelativeStartTime());
            maxTime = Math.max(maxTime, relativePeriod.getRelativeEndTime());
        }
        if (minTime > maxTime) return RelativePeriod.NEVER;
        return new RelativePeriod(minTime, maxTime);
    }

    /**
     * Long.MIN_VALUE marks a set without an expiry span and is also what is returned when no set
     * has one, including for an empty instance.
     */
    public long getLongestExpiryTimeSpan() {
        long res = Long.MIN_VALUE;
        for (int i = 0, n = size(); i < n; i++) {
            long timeSpan = get(i).getExpiryTimeSpanMillis();
            if (timeSpan > Long.MIN_VALUE) res = Math.max(res, timeSpan);
        }
        return res;
    }

    public boolean containParameter(final Parameter parameter) {
        return getParameters().contains(parameter);
    }

    /**
     * Parameters in first-seen order without duplicates; an empty instance caches an empty list.
     */
    public Parameters getParameters() {
        Parameters res = cachedParameters;
        if (res != null) return res;
        Set<Parameter> set = new LinkedHashSet<>(100);
        for (TimeSeriesSet timeSeriesSet : array) set.add(timeSeriesSet.getParameter());
        res = ParameterUtils.asList(set);
        cachedParameters = res;
        return res;
    }

    /**
     * Qualifiers of all sets flattened in first-seen order without duplicates.
     */
    public Qualifiers getQualifiers() {
        Qualifiers res = cachedQualifiers;
        if (res != null) return res;
        Set<Qualifier> set = new LinkedHashSet<>(100);
        for (TimeSeriesSet timeSeriesSet : array) {
            QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
            for (int j = 0, m = qualifierSet.size(); j < m; j++) set.add(qualifierSet.get(j));
        }
        res = QualifierUtils.asList(set);
        cachedQualifiers = res;
        return res;
    }

    /**
     * Converts each configuration element one to one, keeping the order; a ValidationException
     * from any element stops the whole conversion.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] castor,
                                                  final RegionConfig regionConfig,
                                                  final TimeZone defaultTimeStepTimeZone) throws ValidationException {
        TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++)
            res[i] = TimeSeriesSet.createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
        return new TimeSeriesSets(res);
    }

    /**
     * Import sets may not carry a relative view period: any set whose period is not NEVER is
     * logged with its configuration file and replaced by a copy with period NEVER, so loading
     * continues.
     */
    public static TimeSeriesSets createForImportFromCastor(TimeSeriesSetComplexType[] castor,
                                                           final RegionConfig regionConfig,
                                                           final ConfigFile configFile,
                                                           final TimeZone defaultTimeStepTimeZone) throws ValidationException {
        TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++) {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
            if (timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                log.warn("Config.Warn: Relative view period in time series set not allowed for import time series, please remove period from time series set " +
                        timeSeriesSet + '\n' +
                        configFile);
                timeSeriesSet = timeSeriesSet.newViewPeriod(RelativePeriod.NEVER);
            }
            res[i] = timeSeriesSet;
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Returns {@code true} if all time series sets are scalar or sample, {@code false} otherwise.
     *
     * @return {@code true} if all time series sets are scalar or sample, {@code false} otherwise.
     */
    public boolean containsOnlyScalarsAndSamples() {
        // Returns true for an empty instance.
        for (TimeSeriesSet set : array) if (!set.isScalarOrSample()) return false;
        return true;
    }

    public boolean containsAnyExternalHistoricalScalarOrSample() {
        for (TimeSeriesSet set : array) if (set.isExternalHistoricalScalarOrSample()) return true;
        return false;
    }

    public boolean containsOnlyExternalHistoricalScalarOrSample() {
        // Returns true for an empty instance, while the method above returns false for one.
        for (TimeSeriesSet set : array) if (!set.isExternalHistoricalScalarOrSample()) return false;
        return true;
    }

    /**
     * Returns {@code true} if any elements have specified type.
     *
     * @return {@code true} if any elements have specified type.
     */
    public boolean contains(final TimeSeriesValueType valueType) {
        for (TimeSeriesSet set : array) if (set.getValueType() == valueType) return true;
        return false;
    }

    /**
     * Returns null both for an empty instance and when the sets disagree; the check is by identity
     * against the first element's type.
     */
    public TimeSeriesArray.Type getCommonArrayType() {
        if (array.length == 0) return null;
        TimeSeriesArray.Type res = array[0].getArrayType();
        for (int i = 1; i < array.length; i++) if (array[i].getArrayType() != res) return null;
        return res;
    }

    /**
     * Null when empty or when value types differ, compared by identity.
     */
    public TimeSeriesValueType getValueType() {
        if (array.length == 0) return null;
        TimeSeriesValueType res = array[0].getValueType();
        for (int i = 1; i < array.length; i++) if (array[i].getValueType() != res) return null;
        return res;
    }

    /**
     * Null when empty or when time steps differ; equality is taken from the first set's time step
     * against each later one.
     */
    public TimeStep getTimeStep() {
        if (array.length == 0) return null;
        TimeStep res = array[0].getTimeStep();
        for (int i = 1; i < array.length; i++) if (!((Object) array[i].getTimeStep()).equals(res)) return null;
        return res;
    }

    /**
     * Get time series sets that are not external forecasting.
     *
     * @return time series sets that are not external forecasting
     */
    public TimeSeriesSets getNonExternalForecasts() {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(array.length);
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
                res.add(timeSeriesSet);
        return new TimeSeriesSets(res);
    }

    @Deprecated
    public TimeSeriesSet getFirstWithParameter(final String parameterId) {
        // First match in array order, or null when no parameter id matches.
        for (TimeSeriesSet res : array) if (res.getParameter().idEquals(parameterId)) return res;
        return null;
    }

    /**
     * Distinct sub sets of all sets, collected through a HashSet, so the result order is not tied
     * to this array's order. The cached value is returned first; a single set's sub sets are
     * returned directly without being stored, and an empty instance returns NONE.
     */
    public TimeSeriesSets getSubTimeSeriesSets() {
        TimeSeriesSets res = cachedSubTimeSeriesSets;
        if (res != null) return cachedSubTimeSeriesSets;
        TimeSeriesSet[] array = this.array;
        if (array.length == 0) return NONE;
        if (array.length == 1) {
            res = array[0].getSubTimeSeriesSets();
            return res;
        }
        // Count sub sets to pre-size the set
        int size = 0;
        // Sizes the HashSet from the total count including duplicates, so it does not need to
        // rehash while filling.
        for (TimeSeriesSet set : array) size += set.getSubTimeSeriesSets().size();
        // Gather unique sub sets
        HashSet<TimeSeriesSet> set = new HashSet<TimeSeriesSet>(size);
        for (TimeSeriesSet timeSeriesSet : array) {
            TimeSeriesSets subTimeSeriesSets = timeSeriesSet.getSubTimeSeriesSets();
            TimeSeriesSet[] subArray = subTimeSeriesSets.array;
            for (int j = 0, m = subArray.length; j < m; j++) set.add(subArray[j]);
        }
        res = new TimeSeriesSets(set);
        cachedSubTimeSeriesSets = res;
        return res;
    }

    /**
     * Find child time series sets in this
     *
     * @param parameter               parameter of time series set
     * @param qualifierSet            qualifier codes of time series set
     * @param location                location of time series set
     * @param ensembleId              ensemble id of time series set
     * @param ensembleMemberId        ensemble member id of time series set
     * @param timeStep                time step of time series set
     * @param geometryAndRelationPeriod location geometry and relation period for location matching
     * @return empty array or array of time series set matching the arguments
     */
    public TimeSeriesSet[] find(final Parameter parameter,
                                final QualifierSet qualifierSet,
                                final Location location,
                                final String ensembleId,
                                final String ensembleMemberId,
                                final TimeStep timeStep,
                                final Period geometryAndRelationPeriod) {
        // Starts with room for one match, since a lookup usually finds at most one set.
        TimeSeriesSet[] res = new TimeSeriesSet[1];
        int k = 0;
        // A numeric member id is matched by integer id and any other by string id; for "3"
        // containsMemberIntId(3) is used, for a non-numeric id such as "abc"
        // containsMemberId("abc"). A null member id leaves the value at -1 and skips member
        // matching entirely.
        int ensembleMemberIntId = ensembleMemberId == null ? -1 :
                TextUtils.tryParseInt(ensembleMemberId, 0, ensembleMemberId.length(), -1);
        for (TimeSeriesSet timeSeriesSet : array) {
            // Each null argument matches everything. The period only matters when a location is
            // given, because it is passed to getLocations solely for the location test.
            if ((parameter == null || timeSeriesSet.getParameter().equals(parameter)) &&
                    (qualifierSet == null || timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet)) &&
                    (location == null || timeSeriesSet.getLocations(geometryAndRelationPeriod).contains(location))) {
                EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
                // A selection without an ensemble id is compared as "main", so asking for "main"
                // matches sets with no explicit ensemble.
                String ensembleSelectionEnsembleId = TextUtils.defaultIfNull(ensembleSelection.getEnsembleId(), "main");
                if ((ensembleId == null || TextUtils.equals(ensembleSelectionEnsembleId, ensembleId)) &&
                        (ensembleMemberId == null || (ensembleMemberIntId != -1 ?
                                ensembleSelection.containsMemberIntId(ensembleMemberIntId) :
                                ensembleSelection.containsMemberId(ensembleMemberId))) &&
                        (timeStep == null || ((Object) timeSeriesSet.getTimeStep()).equals(timeStep))) {
                    // Grows the buffer before the slot after the current one is needed, using
                    // newCapacity to size it.
                    if (k + 1 >= res.length)
                        res = ObjectArrayUtils.resize(res, new TimeSeriesSet[ObjectArrayUtils.newCapacity(k + 1)]);
                    res[k++] = timeSeriesSet;
                }
            }
        }
        // Returns the buffer as is when it is exactly full, otherwise trims it to the k matches,
        // which gives an empty array when nothing matched.
        if (k == res.length) return res;
        return ObjectArrayUtils.resize(res, new TimeSeriesSet[k]);
    }

    public TimeSeriesFilters toFilters(final Period geometryAndRelationPeriod) {
        TimeSeriesFilter[] res = new TimeSeriesFilter[array.length];
        // One filter per set, in order, each built for the given period.
        for (int i = 0; i < array.length; i++) res[i] = array[i].toFilter(geometryAndRelationPeriod);
        return new TimeSeriesFilters(res);
    }

    /**
     * Create subset of series with value type scalar or sample.
     *
     * @return subset of series with value type scalar or sample.
     */
    public TimeSeriesSets getScalarsAndSamples() {
        // Returns this instance unchanged when nothing would be removed, avoiding a copy.
        if (containsOnlyScalarsAndSamples()) return this;
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        int j = 0;
        // Keeps the matching sets in their original order in the front of the buffer; j counts how
        // many were kept.
        for (TimeSeriesSet set : array) if (set.getValueType().isScalarOrSample()) res[j++] = set;
        if (res.length != j) return new TimeSeriesSets(ObjectArrayUtils.resize(res, j));
        return new TimeSeriesSets(res);
    }

    /**
     * Builds the Castor object in array order, serialises it against sharedTypes.xsd under the
     * element name timeSeriesSets, and removes every "ns1:" prefix from the text. Any failure is
     * rethrown as an unchecked RuntimeException.
     */
    public String getXmlText() {
        TimeSeriesSetsComplexType castor = new TimeSeriesSetsComplexType();
        for (TimeSeriesSet timeSeriesSet : array) castor.addTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
        try {
            return CastorUtils.getXmlText(castor, "timeSeriesSets", "sharedTypes.xsd").replace("ns1:", "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects each provider's sets in provider order and concatenates them through the array
     * constructor, keeping duplicates.
     */
    public static TimeSeriesSets create(final TimeSeriesSetsProvider[] providers) {
        TimeSeriesSets[] res = new TimeSeriesSets[providers.length];
        for (int i = 0; i < res.length; i++) res[i] = providers[i].getTimeSeriesSets();
        return new TimeSeriesSets(res);
    }

    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        // Cached fields are not counted, so the value reflects only the shallow size and the
        // backing array.
        res += MemorySizeUtils.sizeOf(array);
        return res;
    }

    public boolean containsPostProcessingType(final TimeSeriesPostProcessingType postProcessingType) {
        for (TimeSeriesSet set : array) if (set.getPostProcessingType() == postProcessingType) return true;
        return false;
    }

    //
    // nl.ixvodex.fews.openapi.TimeSeriesSets implementation
    //

    public nl.ixvodex.fews.openapi.TimeSeriesSets createSubSets(nl.ixvodex.fews.openapi.Parameters parameters, nl.ixvodex.fews.openapi.Locations locations) {
        // The casts require the arguments to be this package's implementations of the open API
        // types; others fail with ClassCastException.
        return createSubSets((Parameters) parameters, (Locations) locations);
    }

    public nl.ixvodex.fews.openapi.TimeSeriesSets createSubSets(String ensembleId, int ensembleMemberIndex) {
        // The index is passed as text so find parses it back into an integer member id; all other
        // criteria are left as wildcards.
        TimeSeriesSet[] timeSeriesSets = find(null, null, null, ensembleId, String.valueOf(ensembleMemberIndex), null, null);
        return new TimeSeriesSets(timeSeriesSets);
    }

    public TimeSeriesSets toReadOnly() {
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        // Converts every set in order, so the result has the same size as this instance.
        for (int i = 0; i < array.length; i++) res[i] = array[i].toReadOnly();
        return new TimeSeriesSets(res);
    }

    /**
     * Keeps only sets of the given array type, compared by identity, and trims the buffer when
     * some were removed.
     */
    public TimeSeriesSets remain(final TimeSeriesArray.Type arrayType) {
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        int j = 0;
        for (TimeSeriesSet set : array) if (set.getArrayType() == arrayType) res[j++] = set;
        if (res.length != j) return new TimeSeriesSets(ObjectArrayUtils.resize(res, j));
        return new TimeSeriesSets(res);
    }

    /**
     * Reorders sets group by group in the order the groups are returned for this instance's
     * parameters, keeping the array order within each group.
     */
    public TimeSeriesSets sortByParameterGroup() {
        TimeSeriesSet[] res = new TimeSeriesSet[array.length];
        int j = 0;
        for (ParameterGroup group : ParameterUtils.getGroups(getParameters()))
            for (TimeSeriesSet set : array)
                if (set.getParameter().getGroup() == group) res[j++] = set;
        // Holds only when each set's group appears exactly once among the groups, so every set is
        // placed once and the buffer is exactly filled.
        assert j == res.length;
        return new TimeSeriesSets(res);
    }

    @Override
    public String toString() {
        // NONE is recognised by identity; any other instance, even an empty one, prints its size.
        if (this == NONE) return "NONE";
        return "size=" + array.length;
    }

    /**
     * Sums each set's minimal count for the period, giving 0 for an empty instance.
     */
    public int getMinimalTimeSeriesCount(Period period) {
        int res = 0;
        for (TimeSeriesSet anArray : array) res += anArray.getMinimalTimeSeriesCount(period);
        return res;
    }
}
