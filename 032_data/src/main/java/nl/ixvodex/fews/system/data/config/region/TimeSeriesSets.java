/*
 * Holds an ordered, immutable list of TimeSeriesSet objects in a private array that is only read
 * after construction. Instances are built from one set, an array, a collection, an ArrayBuilder,
 * by joining other instances, or from Castor config objects through the static factories. Filter
 * methods scan the array and return new instances, either keeping matching members or narrowing
 * them. Transform methods apply one change to every member. Union queries (locations, original
 * locations, parameters, qualifiers, module descriptors, set membership) are computed on first use
 * and stored in nullable cache fields; they stay valid because the array never changes.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method reads only the array and the caches. NONE is the shared empty instance, and isNone
 * and toString recognise it by reference, so an empty instance built another way is not NONE.
 */
@Immutable
public final class TimeSeriesSets implements UnmodifiableList<TimeSeriesSet>, MemorySizeProvider, None {
/**
 * Used by getMemorySize for the shallow size of an instance.
 */
public static final Clasz<TimeSeriesSets> clasz = Clasz.get(TimeSeriesSets.class);

    /**
     * Used only by createForImportFromCastor to warn about relative view periods that it strips.
     */
    private static final Logger log = LogManager.getLogger();
    /**
     * Returned by both create factories for zero-length input.
     */
    public static final TimeSeriesSets NONE = new TimeSeriesSets();

    /**
     * Never null and holds no null element; every constructor either checks its input or joins
     * instances that already keep this rule.
     */
    private final TimeSeriesSet[] array;
    /**
     * Built on the first contains call against two or more members; it is the only cache that
     * getMemorySize adds.
     */
    private @Nullable UnmodifiableSet<TimeSeriesSet> cachedSet = null;
    /**
     * Remembers only the last view period together with its result, so alternating between two
     * periods recomputes each time.
     */
    private @Nullable Box<Period, Locations> cachedLocations = null;
    /**
     * Union of the members' original locations, filled by getOriginalLocations() when the list is
     * not empty.
     */
    private @Nullable Locations cachedOriginalLocations = null;
    /**
     * Distinct parameters in first-seen order, filled by getParameters.
     */
    private @Nullable Parameters cachedParameters = null;
    /**
     * Distinct qualifiers in first-seen order, filled by getQualifiers.
     */
    private @Nullable Qualifiers cachedQualifiers = null;
    /**
     * Distinct module descriptors, filled by getModuleInstanceDescriptors only when there are not
     * exactly one member.
     */
    private @Nullable ModuleInstanceDescriptors cachedModuleInstanceList = null;

    /**
     * Used only to build NONE, with an empty array from Clasz.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSeriesSets() {
        this.array = Clasz.get(TimeSeriesSet.class).emptyArray();
    }

    /**
     * Rejects a null set and wraps it in a one-element array.
     */
    public TimeSeriesSets(final TimeSeriesSet timeSeriesSet) {
        Arguments.require.notNull(timeSeriesSet);
        this.array = new TimeSeriesSet[]{timeSeriesSet};
    }

    /**
     * Rejects a null array or a null element before taking the elements in.
     */
    public TimeSeriesSets(TimeSeriesSet[] array) {
        Arguments.require.notNull(array).notContainsNull(array);
        this.array = TimeSeriesSet.clasz.copyOfArray(array);
    }

    /**
     * Joins the inputs in order and keeps duplicates. For example, [a, b] and [c] give [a, b, c].
     * The first pass sizes the target exactly, so the second pass fills it with no resizing.
     */
    public TimeSeriesSets(final TimeSeriesSets[] setsArray) {
        Arguments.require.notNull(setsArray).notContainsNull(setsArray);

        int size = 0;
        for (TimeSeriesSets timeSeriesSets : setsArray) size += timeSeriesSets.size();
        TimeSeriesSet[] timeSeriesSetList = new TimeSeriesSet[size];

        int index = 0;
        for (TimeSeriesSets sets : setsArray) {
            int setSize = sets.size();
            for (int i = 0; i < setSize; i++) timeSeriesSetList[index++] = sets.get(i);
        }
        this.array = timeSeriesSetList;
    }

    /**
     * Null elements are rejected after the collection has been turned into an array.
     */
    public TimeSeriesSets(final Collection<TimeSeriesSet> timeSeriesSets) {
        final TimeSeriesSet[] setArray = TimeSeriesSet.clasz.newArrayFrom(timeSeriesSets);
        Arguments.require.notContainsNull(setArray);
        this.array = setArray;
    }

    /**
     * Takes the built array from the builder and rejects null elements.
     */
    public TimeSeriesSets(ArrayBuilder<TimeSeriesSet> builder) {
        final TimeSeriesSet[] setArray = builder.build();
        Arguments.require.notContainsNull(setArray);
        this.array = setArray;
    }

    /**
     * Returns the input itself when the ignore flag is false. Otherwise it keeps only the entries
     * whose location set id is null or is found in multipleLocationSets.
     */
    public static TimeSeriesSetComplexType[] getTimeSeriesSetComplexTypes(
            TimeSeriesSetComplexType[] timeSeriesSetComplexTypes,
            boolean ignoreTimeSeriesSetsForMissingLocationSets,
            LocationSets multipleLocationSets)
    {
        if (!ignoreTimeSeriesSetsForMissingLocationSets) return timeSeriesSetComplexTypes;
        // Remove time series sets that reference a missing location set.
        ArrayBuilder<TimeSeriesSetComplexType> tmp = Clasz.get(TimeSeriesSetComplexType.class).newArrayBuilder();
        for (final TimeSeriesSetComplexType timeSeriesSetComplexType : timeSeriesSetComplexTypes) {
            final String locationSetId = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
            // A null id means the entry names no location set, so it cannot be missing and is
            // kept.
            if (locationSetId == null || multipleLocationSets.get(locationSetId) != null)
                tmp.add(timeSeriesSetComplexType);
        }
        return tmp.build();
    }

    @Override
    public TimeSeriesSet get(int index) {
        return array[index];
    }

    @Override
    public int size() {
        return array.length;
    }

    /**
     * An empty list returns itself. Otherwise the result has the same size and order, with
     * newViewPeriod applied to each member.
     */
    public TimeSeriesSets createWithViewPeriod(final RelativePeriod viewPeriod) {
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] timeSeriesSet = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) timeSeriesSet[i] = array[i].newViewPeriod(viewPeriod);
        return new TimeSeriesSets(timeSeriesSet);
    }

    /**
     * Same pattern as createWithViewPeriod, applying createForReadWriteMode to each member.
     */
    public TimeSeriesSets createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode){
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] timeSeriesSet = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) timeSeriesSet[i] = array[i].createForReadWriteMode(readWriteMode);
        return new TimeSeriesSets(timeSeriesSet);
    }

    /**
     * Same pattern, applying createForRelativeViewPeriod to each member.
     */
    public TimeSeriesSets createForRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] timeSeriesSet = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) timeSeriesSet[i] = array[i].createForRelativeViewPeriod(relativeViewPeriod);
        return new TimeSeriesSets(timeSeriesSet);
    }

    /**
     * Same pattern, applying createForValidationViewPeriod to each member.
     */
    public TimeSeriesSets createForValidationViewPeriod(RelativePeriod validationViewPeriod){
        if (isEmpty()) return this;
        int size = array.length;
        TimeSeriesSet[] timeSeriesSet = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++) timeSeriesSet[i] = array[i].createForValidationViewPeriod(validationViewPeriod);
        return new TimeSeriesSets(timeSeriesSet);
    }

    /**
     * Keeps members whose parameter is in parameters and narrows each one to locations. A member
     * left with no original locations is dropped. The caller's cache map is passed to every member
     * so they can share it across calls.
     */
    public TimeSeriesSets createSubSets(Parameters parameters, Locations locations, Map<Object, Locations> multipleLocationsCache) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSetListBuilder = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet timeSeriesSet = get(i);
            if (parameters.contains(timeSeriesSet.getParameter())) {
                final TimeSeriesSet subSet = timeSeriesSet.createSubSet(locations, multipleLocationsCache);
                if (!subSet.getOriginalLocations().isEmpty()) subSetListBuilder.add(subSet);
            }
        }
        return new TimeSeriesSets(subSetListBuilder);
    }

    /**
     * Like the parameter-aware overload but without the parameter filter. Every member is
     * narrowed, and empty results are dropped.
     */
    public TimeSeriesSets createSubSets(Locations locations, Map<Object, Locations> multipleLocationsCache) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSetListBuilder = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet subSet = get(i).createSubSet(locations, multipleLocationsCache);
            if (!subSet.getOriginalLocations().isEmpty()) subSetListBuilder.add(subSet);
        }
        return new TimeSeriesSets(subSetListBuilder);
    }

    /**
     * Narrows each member with a location constraint, and drops members left with no original
     * locations.
     */
    public TimeSeriesSets createSubSets(Constraint<Location> locationConstraint, Map<Object, Object> multipleLocationsCache) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet subSet = get(i).createSubSet(locationConstraint, multipleLocationsCache);
            if (!subSet.getOriginalLocations().isEmpty()) subSets.add(subSet);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Narrows each member to a single location; members that do not cover it end up empty and are
     * dropped.
     */
    public TimeSeriesSets createSubSets(Location location) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet subSet = get(i).createSubSet(location);
            if (!subSet.getOriginalLocations().isEmpty()) subSets.add(subSet);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Compares parameters by reference. extractSubSets(Parameters) uses fastEquals instead.
     */
    public TimeSeriesSets createSubSets(Parameter parameter) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet set = get(i);
            if (set.getParameter() == parameter) subSets.add(set);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Keeps members whose value type is the given one, compared by reference.
     */
    public TimeSeriesSets createSubSets(TimeSeriesValueType valueType) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet set = get(i);
            if (set.getValueType() == valueType) subSets.add(set);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Keeps members of the given series type; it gives the same result as
     * createTimeSeriesTypeSubset.
     */
    public TimeSeriesSets createSubSets(TimeSeriesType type) {
        int size = size();
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet set = get(i);
            if (set.getTimeSeriesType() == type) subSets.add(set);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Resolves the locations visible at time and then splits every member per location.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(long time) {
        return createTimeSeriesSetPerLocation(getLocations(time), time);
    }

    /**
     * The outer loop runs over locations, so output is grouped by location. For example, set A
     * covering {x, y} and set B covering {y} give A(x), A(y), B(y). Coverage is tested against
     * original locations visible at the instant period.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(Locations locations, long time) {
        Period period = Period.create(time);
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = locations.size();
        for (int i = 0; i < size; i++) {
            final Location location = locations.get(i);
            int size1 = size();
            for (int j = 0; j < size1; j++) {
                final TimeSeriesSet timeSeriesSet = get(j);
                if (timeSeriesSet.getOriginalLocations(period).contains(location)) subSets.add(timeSeriesSet.createSubSet(location));
            }
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Output is ordered by the selected parameters, not by member order. A member is added once
     * for each selected parameter it matches, so a repeated selection entry repeats members.
     */
    public TimeSeriesSets extractSubSets(Parameters selectedParameters) {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = selectedParameters.size();
        for (int i = 0; i < size; i++) {
            final Parameter selectedParameter = selectedParameters.get(i);
            int size1 = size();
            for (int j = 0; j < size1; j++) {
                final TimeSeriesSet timeSeriesSet = get(j);
                if (timeSeriesSet.getParameter().fastEquals(selectedParameter)) subSets.add(timeSeriesSet);
            }
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Keeps a member if its qualifier set shares at least one qualifier with the selection.
     */
    public TimeSeriesSets extractSubSets(Qualifiers selectedQualifiers) {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet timeSeriesSet = get(i);
            if (timeSeriesSet.getQualifierSet().containsAny(selectedQualifiers)) subSets.add(timeSeriesSet);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Compares time steps with equals, not by reference.
     */
    public TimeSeriesSets extractSubSets(TimeStep timeStep) {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet timeSeriesSet = get(i);
            if (timeSeriesSet.getTimeStep().equals(timeStep)) subSets.add(timeSeriesSet);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * A member listing two of the selected modules gives two subsets, each narrowed to one module,
     * ordered by the selection list.
     */
    public TimeSeriesSets extractSubSets(ModuleInstanceDescriptors moduleList) {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = moduleList.size();
        for (int i = 0; i < size; i++) {
            final ModuleInstanceDescriptor module = moduleList.get(i);
            int size1 = size();
            for (int j = 0; j < size1; j++) {
                final TimeSeriesSet timeSeriesSet = get(j);
                if (timeSeriesSet.getModuleInstanceDescriptors().contains(module))
                    subSets.add(timeSeriesSet.createSubSet(module));
            }
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Empty answers false, and one member uses fastEquals with no cache. Otherwise a set over a
     * copy of the array is built once and reused, so later lookups do not scan the array.
     */
    @Override
    public boolean contains(final TimeSeriesSet timeSeriesSet) {
        if (isEmpty()) return false;
        if (array.length == 1) return array[0].fastEquals(timeSeriesSet);

        UnmodifiableSet<TimeSeriesSet> set = cachedSet;
        if (set == null) {
            set = new UnmodifiableSet<TimeSeriesSet>(TimeSeriesSet.clasz.copyOfArray(array));
            cachedSet = set;
        }
        return set.contains(timeSeriesSet);
    }

    /**
     * False when empty. True as soon as one member's qualifier set is not none.
     */
    public boolean containsQualifiers()
    {
        if (isEmpty()) return false;
        for (TimeSeriesSet timeSeriesSet : array)
            if (!timeSeriesSet.getQualifierSet().isNone()) return true;
        return false;
    }

    /**
     * Same as asking for locations over Period.ANY_TIME.
     */
    @Deprecated
    public Locations getLocations() {
        return getLocations(Period.ANY_TIME);
    }

    /**
     * Turns the instant into a Period and delegates to the period overload.
     */
    public Locations getLocations(long time) {
        return getLocations(Period.create(time));
    }

    /**
     * A single member is delegated to without caching; the size-one check comes first, so the
     * empty check only matters for size zero. Members are grouped by the key (location relation,
     * original locations), because members sharing a key give the same locations. LinkedHashMap
     * keeps each key at its first position but holds the last member put with that key.
     */
    public Locations getLocations(Period viewPeriod) {
        if (array.length == 1) return array[0].getLocations(viewPeriod);
        if (isEmpty()) return Location.NONE;

        Box<Period, Locations> cache = cachedLocations;
        if (cache != null && cache.getObject0().fastEquals(viewPeriod)) return cache.getObject1();

        final Map<CompoundKey, TimeSeriesSet> svPairMap = new LinkedHashMap<CompoundKey, TimeSeriesSet>();
        for (TimeSeriesSet set : array)
            svPairMap.put(new CompoundKey(set.getLocationRelation(), set.getOriginalLocations()), set);

        // All members share one key, so the first member's locations stand for all of them.
        if (svPairMap.size() == 1) {
            Locations result = array[0].getLocations(viewPeriod);
            cachedLocations = new Box<Period, Locations>(viewPeriod, result);
            return result;
        } else {
            // Removes duplicate locations across members. The first ten distinct locations are
            // checked with a linear reference scan. When an eleventh location arrives, an IntSet
            // is seeded with the ten held indexes, and every later location is tested by getIndex.
            // A location is therefore kept only on its first appearance, in member order.
            Location[] list   = new Location[10];
            IntSet     intSet = null;
            int        size   = 0;
            for (final TimeSeriesSet timeSeriesSet : svPairMap.values()) {
                final Locations locations = timeSeriesSet.getLocations(viewPeriod);
                int length = locations.size();
                for (int i = 0; i < length; i++) {
                    final Location location = locations.get(i);
                    if (size < 10) {
                        if (ObjectArrayUtils.indexOfReference(list, 0, size, location) != -1) continue;
                    } else {
                        if (intSet == null) {
                            intSet = new IntSet(size);
                            for (int j = 0; j < size; j++) intSet.add(list[j].getIndex());
                        }
                        if (!intSet.add(location.getIndex())) continue;
                    }
                    // Grows the list when needed, so the initial capacity of ten is not a limit.
                    list = Location.clasz.ensureCapacity(list, size + 1);
                    list[size++] = location;
                }
            }
            // Wraps only the filled part of the list, from 0 to size.
            Locations result = LocationUtils.asList(list, 0, size);
            cachedLocations = new Box<Period, Locations>(viewPeriod, result);
            return result;
        }
    }

    /**
     * Unions all original locations first, then keeps those visible in period.
     */
    public Locations getOriginalLocations(Period period) {
        return getOriginalLocations().getVisible(period);
    }

    /**
     * Removes duplicate Locations objects with a LinkedHashSet, which relies on Locations
     * equality, and keeps first-seen order. Empty returns Location.NONE without filling the cache.
     */
    @Deprecated
    Locations getOriginalLocations() {
        if (isEmpty()) return Location.NONE;

        if (cachedOriginalLocations != null) return cachedOriginalLocations;

        Set<Locations> locationSet = new LinkedHashSet<>(100);
        for (TimeSeriesSet timeSeriesSet : array) locationSet.add(timeSeriesSet.getOriginalLocations());

        Locations locations = SetsLocations.asList(locationSet);

        cachedOriginalLocations = locations;

        return locations;
    }

    /**
     * One member delegates directly. Otherwise the members' descriptors are unioned in first-seen
     * order and cached; an empty list caches an empty result.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        if (size() == 1) return get(0).getModuleInstanceDescriptors();
        ModuleInstanceDescriptors descriptors = cachedModuleInstanceList;
        if (descriptors != null) return descriptors;

        Set<ModuleInstanceDescriptor> set = new LinkedHashSet<ModuleInstanceDescriptor>(100);
        for (TimeSeriesSet timeSeriesSet : array) {
            final ModuleInstanceDescriptors descriptorList = timeSeriesSet.getModuleInstanceDescriptors();
            int length = descriptorList.size();
            for(int i = 0; i < length; i++) set.add(descriptorList.get(i));
        }
        descriptors = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFrom(set));
        cachedModuleInstanceList = descriptors;
        return descriptors;
    }

    /**
     * Builds the envelope of the members' relative view periods. For example, [-2, 0] and [-1, 1]
     * give [-2, 1]. ANY_TIME and NEVER are matched by reference. If no member counts, start stays
     * at Long.MAX_VALUE and end at Long.MIN_VALUE, so start > end and NEVER is returned.
     */
    public RelativePeriod getRelativePeriod() {
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        int size = size();
        for (int i = 0; i < size; i++) {
            RelativePeriod period = get(i).getRelativeViewPeriod();
            // ANY_TIME and NEVER view periods are ignored
            if (period != RelativePeriod.ANY_TIME && period != RelativePeriod.NEVER) {
                start = Math.min(start, period.getRelativeStartTime());
                end = Math.max(end, period.getRelativeEndTime());
            }
        }
        if (start > end) return RelativePeriod.NEVER;
        return new RelativePeriod(start, end);
    }

    /**
     * Long.MIN_VALUE marks a member with no expiry span and is skipped. The result is
     * Long.MIN_VALUE when the list is empty or no member has a span.
     */
    public long getLongestExpiryTimeSpan() {
        long longestExpiryTimeSpanMillis = Long.MIN_VALUE;
        int size = size();
        for (int i = 0; i < size; i++) {
            long expiryTimeSpanMillis = get(i).getExpiryTimeSpanMillis();
            if (expiryTimeSpanMillis > Long.MIN_VALUE)
                longestExpiryTimeSpanMillis = Math.max(longestExpiryTimeSpanMillis, expiryTimeSpanMillis);
        }
        return longestExpiryTimeSpanMillis;
    }

    /**
     * Goes through the cached parameter list, so repeated calls do not rescan members.
     */
    public boolean containParameter(Parameter parameter) {
        return getParameters().contains(parameter);
    }

    /**
     * Removes duplicate parameters by getIndex, keeping first-seen order, and caches the result.
     */
    public Parameters getParameters() {
        Parameters parameters = cachedParameters;
        if (parameters != null) return parameters;

        ArrayBuilder<Parameter> builder = Parameter.clasz.newArrayBuilder();
        IntSet set = new IntSet();
        for (TimeSeriesSet set2 : array) {
            Parameter p = set2.getParameter();
            if (set.add(p.getIndex())) builder.add(p);
        }
        parameters = ParameterUtils.asList(builder.build());
        cachedParameters = parameters;
        return parameters;
    }

    /**
     * The first pass prefers a selection that is neither none nor ONLY_MAIN. If it finds none,
     * every remaining selection is none or ONLY_MAIN, so the second pass can only return ONLY_MAIN
     * or fall through to NONE.
     */
    public EnsembleSelection getFirstEnsembleSelection() {
        for (TimeSeriesSet set : array)
            if (!set.getEnsembleSelection().isNone() && set.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                return set.getEnsembleSelection();
        for (TimeSeriesSet set : array)
            if (!set.getEnsembleSelection().isNone())
                return set.getEnsembleSelection();
        return EnsembleSelection.NONE;
    }

    /**
     * Flattens all members' qualifier sets, removes duplicates by getIndex in first-seen order,
     * and caches the result.
     */
    public Qualifiers getQualifiers() {
        Qualifiers qualifiers = cachedQualifiers;
        if (qualifiers != null) return qualifiers;

        ArrayBuilder<Qualifier> builder = Qualifier.clasz.newArrayBuilder();
        IntSet set = new IntSet();
        for (TimeSeriesSet set2 : array) {
            QualifierSet qs = set2.getQualifierSet();
            int length = qs.size();
            for(int i = 0; i < length; i++) {
                Qualifier q = qs.get(i);
                if (set.add(q.getIndex())) builder.add(q);
            }
        }
        qualifiers = QualifierUtils.asList(builder.build());
        cachedQualifiers = qualifiers;
        return qualifiers;
    }

    /**
     * Converts each Castor entry in order. The first exception propagates, and no instance is
     * built.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] castorArray, RegionConfig regionConfig, TimeZone timeZone, ConfigFile file)
            throws Exception
    {
        TimeSeriesSet[] sets = new TimeSeriesSet[castorArray.length];
        for (int i = 0; i < sets.length; i++) sets[i] = TimeSeriesSet.createFromCastor(castorArray[i], regionConfig, timeZone, file);
        return new TimeSeriesSets(sets);
    }

    /**
     * Each converted set whose relative view period is not NEVER is logged and rebuilt with a
     * NEVER view period. Every set is then checked with validateSuitableForWrite, whose exception
     * stops the whole import.
     */
    public static TimeSeriesSets createForImportFromCastor(
            TimeSeriesSetComplexType[] castorArray, RegionConfig regionConfig, ConfigFile file, TimeZone timeZone) throws Exception {
        TimeSeriesSet[] sets = new TimeSeriesSet[castorArray.length];
        for (int i = 0; i < sets.length; i++) {
            TimeSeriesSet set = TimeSeriesSet.createFromCastor(castorArray[i], regionConfig, timeZone, file);
            if (set.getRelativeViewPeriod() != RelativePeriod.NEVER) {
                log.warn("Config.Warn: " +
                        "Relative view period in time series set not allowed for import time series, " +
                        "please remove period from time series set %s%n%s", set, file);
                set = set.newViewPeriod(RelativePeriod.NEVER);
            }
            TimeSeriesSet.validateSuitableForWrite(set, "import", file);
            sets[i] = set;
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * True for an empty list.
     */
    public boolean containsOnlyScalarsAndSamples() {
        for (TimeSeriesSet set : array) if (!set.isScalarOrSample()) return false;
        return true;
    }

    /**
     * False for an empty list.
     */
    boolean containsAnyExternalHistoricalScalarOrSample() {
        for (TimeSeriesSet set : array) if (set.isExternalHistoricalScalarOrSample()) return true;
        return false;
    }

    /**
     * False for an empty list.
     */
    public boolean containsAnyExternalHistorical() {
        for (TimeSeriesSet set : array) if (set.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) return true;
        return false;
    }

    /**
     * True for an empty list, because no member breaks the rule.
     */
    public boolean containsOnlyExternalHistorical() {
        for (TimeSeriesSet set : array) if (set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return false;
        return true;
    }

    /**
     * Compares value types by reference; false for an empty list.
     */
    public boolean contains(TimeSeriesValueType valueType) {
        for (TimeSeriesSet set : array) if (set.getValueType() == valueType) return true;
        return false;
    }

    /**
     * Null when empty or when any member's array type differs by reference from the first
     * member's.
     */
    @Nullable
    public TimeSeriesArray.Type getCommonArrayType() {
        if (array.length == 0) return null;
        TimeSeriesArray.Type type = array[0].getArrayType();

        for (int i = 1; i < array.length; i++) {
            if (array[i].getArrayType() != type) return null;
        }
        return type;
    }

    /**
     * Empty gives NEVER, not null. Null means no single period applies: a member reads the
     * complete forecast, has a relative forecast period, or has a view period that does not
     * fastEquals the first member's.
     */
    @Nullable RelativePeriod getCommonRelativePeriod() {
        if (array.length == 0) return RelativePeriod.NEVER;
        TimeSeriesSet firstSet = array[0];
        if (firstSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return null;
        if (firstSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            return null;
        RelativePeriod relativeViewPeriod = firstSet.getRelativeViewPeriod();
        for (int i = 1; i < array.length; i++) {
            TimeSeriesSet timeSeriesSet = array[i];
            if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
                return null;
            if (timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
                return null;
            if (!timeSeriesSet.getRelativeViewPeriod().fastEquals(relativeViewPeriod))
                return null;
        }
        return relativeViewPeriod;
    }

    /**
     * Null when empty or when value types differ by reference.
     */
    @Nullable
    public TimeSeriesValueType getValueType() {
        if (array.length == 0) return null;
        TimeSeriesValueType type = array[0].getValueType();

        for (int i = 1; i < array.length; i++) if (array[i].getValueType() != type) return null;
        return type;
    }

    /**
     * Null when empty or when any time step is not equal to the first.
     */
    @Nullable
    public TimeStep getTimeStep() {
        if (array.length == 0) return null;
        TimeStep step = array[0].getTimeStep();

        for (int i = 1; i < array.length; i++) if (!array[i].getTimeStep().equals(step)) return null;
        return step;
    }

    /**
     * Returns the first member whose parameter id matches, or null.
     */
    @Deprecated
    public @Nullable TimeSeriesSet getFirstWithParameter(String parameterId) {
        for (TimeSeriesSet set : array) if (set.getParameter().idEquals(parameterId)) return set;
        return null;
    }

    /**
     * Each null argument matches anything, and period is only used when location is given. A
     * selection without an ensemble id counts as "main". A member index that parses as an int is
     * matched by number. For example, "3" goes to containsMemberIntId(3), while "abc" fails to
     * parse, gives -1 and goes to containsMemberId("abc").
     */
    public TimeSeriesSet[] find(final Parameter parameter,
                                final QualifierSet qualifierSet,
                                final Location location,
                                final String ensembleId,
                                final String ensembleMemberIndex,
                                final TimeStep timeStep,
                                final Period period,
                                final ModuleInstanceDescriptor descriptor)
    {
        // This local array hides the field; the loop below reads the field through this.array.
        TimeSeriesSet[] array = new TimeSeriesSet[1];
        int count = 0;
        int ensembleMemberIntId = ensembleMemberIndex == null ? -1 :
                TextUtils.tryParseInt(ensembleMemberIndex, 0, ensembleMemberIndex.length(), -1);

        for (final TimeSeriesSet set : this.array) {
            if ((parameter == null || set.getParameter().fastEquals(parameter)) &&
                    (qualifierSet == null || set.getQualifierSet().equalsIgnoreOrder(qualifierSet)) &&
                    (location == null || set.getLocations(period).contains(location)) &&
                    (descriptor == null || set.getModuleInstanceDescriptors().contains(descriptor))) {
                EnsembleSelection ensembleSelection = set.getEnsembleSelection();
                String ensembleIdOrDefault = TextUtils.defaultIfNull(ensembleSelection.getEnsembleId(),
                        "main");
                if ((ensembleId == null || TextUtils.equals(ensembleIdOrDefault, ensembleId)) &&
                        (ensembleMemberIndex == null ||
                                (ensembleMemberIntId == -1 ?
                                ensembleSelection.containsMemberId(ensembleMemberIndex) :
                                ensembleSelection.containsMemberIntId(ensembleMemberIntId))))
                    if (timeStep == null || set.getTimeStep().equals(timeStep)) {
                        // The array starts with room for one and grows as needed; the final resize
                        // trims it to count.
                        array = TimeSeriesSet.clasz.ensureCapacity(array, count + 1);
                        array[count++] = set;
                    }
            }
        }
        return TimeSeriesSet.clasz.resizeArray(array, count);
    }

    /**
     * Produces one filter per member, in the same order, all for the same period.
     */
    public TimeSeriesFilters toFilters(Period period) {
        TimeSeriesFilter[] filters = new TimeSeriesFilter[array.length];
        for (int i = 0; i < array.length; i++) filters[i] = array[i].toFilter(period);
        return new TimeSeriesFilters(filters);
    }

    /**
     * Returns this when every member qualifies. Otherwise the result array is sized to the worst
     * case and trimmed to n.
     */
    public TimeSeriesSets getScalarsAndSamples() {
        if (containsOnlyScalarsAndSamples()) return this;
        TimeSeriesSet[] scalarsAndSamples = new TimeSeriesSet[array.length];
        int n = 0;
        for (TimeSeriesSet list : array)
            if (list.getValueType().isScalarOrSample())
                scalarsAndSamples[n++] = list;
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(scalarsAndSamples, n));
    }

    /**
     * A single member is written as one timeSeriesSet element. The "ns1:" prefixes are stripped,
     * the first line is dropped through removeNull, and the second line becomes a bare opening
     * tag. Any other size, including zero, is wrapped in a timeSeriesSets element. Checked
     * failures are rethrown unchecked.
     */
    public String getXmlText() {
        try {
            if (array.length == 1) {
                String text = CastorUtils.getXmlText(TimeSeriesSet.getCastorObject(array[0]), "timeSeriesSet", "sharedTypes.xsd");
                text = TextUtils.replaceAll(text, "ns1:", "");
                String[] lines = TextUtils.getLines(text);
                lines[0] = null;
                lines[1] = "<timeSeriesSet>";
                return TextUtils.join(Clasz.strings.removeNull(lines), '\n', '\0');
            } else {
                TimeSeriesSetsComplexType castorObject = new TimeSeriesSetsComplexType();
                for (TimeSeriesSet set : array) castorObject.addTimeSeriesSet(TimeSeriesSet.getCastorObject(set));
                String text = CastorUtils.getXmlText(castorObject, "timeSeriesSets", "sharedTypes.xsd");
                text = TextUtils.replaceAll(text, "ns1:", "");
                return text;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Zero providers give NONE. Providers that all return empty lists give a new empty instance,
     * which is not NONE.
     */
    public static TimeSeriesSets create(final TimeSeriesSetsProvider[] providers) {
        if (providers.length == 0) return NONE;
        TimeSeriesSets[] all = new TimeSeriesSets[providers.length];
        for (int i = 0; i < all.length; i++) all[i] = providers[i].getTimeSeriesSets();
        return new TimeSeriesSets(all);
    }

    /**
     * Zero-length input gives NONE.
     */
    public static TimeSeriesSets create(final TimeSeriesSet[] sets) {
        if (sets.length == 0) return NONE;
        return new TimeSeriesSets(sets);
    }

    /**
     * Returns 0 if this instance was already counted, so shared instances are not summed twice.
     * The total is the shallow size, plus each member, plus the shallow size of cachedSet when it
     * exists.
     */
    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize();
        for (final TimeSeriesSet timeSeriesSet : array) size += timeSeriesSet.getMemorySize();
        if (cachedSet != null) size += cachedSet.getShallowMemUsage();
        return size;
    }

    /**
     * True if any member's coverage post-processing has the given type, compared by reference.
     */
    public boolean containsPostProcessingType(TimeSeriesPostProcessingType type) {
        for (TimeSeriesSet set : array) if (set.getCoveragePostProcessing().getType() == type) return true;
        return false;
    }

    /**
     * Needs every bit of flag to be set on a member. For example, flag 0b0110 matches flags 0b0111
     * but not 0b0100. A zero flag matches any member, so it is true exactly when the list is not
     * empty.
     */
    public boolean containsFlags(int flag) {
        for (final TimeSeriesSet set : array) if ((set.getFlags() & flag) == flag) return true;
        return false;
    }

    /**
     * The int is turned into text and parsed again in find, so it is matched by number; every
     * other criterion is a wildcard.
     */
    public TimeSeriesSets createSubSets(String ensembleId, int ensembleMemberIntId)
    {
        TimeSeriesSet[] sets = find(null, null, null, ensembleId, String.valueOf(ensembleMemberIntId), null, null, null);
        return new TimeSeriesSets(sets);
    }

    /**
     * Converts each member to read-only, keeping size and order.
     */
    public TimeSeriesSets toReadOnly() {
        TimeSeriesSet[] sets = new TimeSeriesSet[array.length];
        for (int i = 0; i < array.length; i++) sets[i] = array[i].toReadOnly();
        return new TimeSeriesSets(sets);
    }

    /**
     * Keeps members whose array type matches by reference, then trims the result to the count
     * kept.
     */
    public TimeSeriesSets remain(TimeSeriesArray.Type arrayType)
    {
        TimeSeriesSet[] result = new TimeSeriesSet[array.length];
        int i = 0;
        for (final TimeSeriesSet set : array)
            if (set.getArrayType() == arrayType) result[i++] = set;
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(result, i));
    }

    /**
     * The first pass counts matches so the result can be sized exactly. When every member matches,
     * including the empty case, this itself is returned.
     */
    public TimeSeriesSets remainWithDomainParameters(Parameters domainParameters) {
        int count = 0;
        for (final TimeSeriesSet set : array) if (set.getDomainParameters().equals(domainParameters)) count++;
        if (count == array.length) return this;
        TimeSeriesSet[] result = new TimeSeriesSet[count];
        int i = 0;
        for (final TimeSeriesSet set : array) if (set.getDomainParameters().equals(domainParameters)) result[i++] = set;
        assert i == count;
        return new TimeSeriesSets(result);
    }

    /**
     * Applies newLocations to each member, keeping size and order.
     */
    public TimeSeriesSets createForLocations(Locations locations) {
        TimeSeriesSet[] sets = new TimeSeriesSet[array.length];
        for (int i = 0; i < sets.length; i++) sets[i] = array[i].newLocations(locations);
        return new TimeSeriesSets(sets);
    }

    /**
     * Applies createForQualifierSet to each member, keeping size and order.
     */
    public TimeSeriesSets createForQualifierSet(QualifierSet qualifierSet) {
        TimeSeriesSet[] sets = new TimeSeriesSet[array.length];
        for (int i = 0; i < sets.length; i++) sets[i] = array[i].createForQualifierSet(qualifierSet);
        return new TimeSeriesSets(sets);
    }

    /**
     * Keeps members of the given series type.
     */
    public TimeSeriesSets createTimeSeriesTypeSubset(TimeSeriesType type) {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet set = get(i);
            if (set.getTimeSeriesType() == type) subSets.add(set);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Keeps simulated and external forecasting members. A member has one type, so it is added at
     * most once.
     */
    public TimeSeriesSets createForecastsSubset() {
        ArrayBuilder<TimeSeriesSet> subSets = TimeSeriesSet.clasz.newArrayBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            final TimeSeriesSet set = get(i);
            if (set.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) subSets.add(set);
            if (set.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) subSets.add(set);
        }
        return new TimeSeriesSets(subSets);
    }

    /**
     * Only NONE prints as "NONE"; any other instance prints its size.
     */
    @Override public String toString() {
        return this == NONE ? "NONE" : String.format("size=%d", array.length);
    }

    /**
     * True if a member has the same generic any-location object, compared by reference, and its
     * original locations include visibleLocation.
     */
    public boolean contains(TimeSeriesSet.AnyLocation location, Location visibleLocation) {
        for (TimeSeriesSet set : array)
            if (set.forAnyLocation().getGeneric() == location.getGeneric() &&
                    set.getOriginalLocations().contains(visibleLocation))
                return true;
        return false;
    }

    /**
     * Compares each member's original Locations to the first member's by reference, so two equal
     * but separate Locations objects count as multiple.
     */
    public boolean containsMultipleLocationsSets() {
        if (array.length == 0) return false;
        Locations locations = array[0].getOriginalLocations();
        for (int i = 1; i < array.length; i++)
            if (array[i].getOriginalLocations() != locations)
                return true;
        return false;
    }

    /**
     * True only for the shared NONE instance.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
