/*
 * Holds an ordered, read-only list of time series sets and derives new lists from it by filtering,
 * by per-element transformation, or by concatenation. Filters copy the matching elements in their
 * original order, and transformations map each element through one method of TimeSeriesSet; both
 * wrap the result in a new instance and leave the receiver untouched. The Castor factories build
 * the list from parsed configuration elements, and the import variant adjusts or warns about
 * settings that do not apply to imports. Union queries for locations, original locations,
 * parameters, qualifiers and module instances are computed on first call and stored in the cache
 * fields, as is the hash set used by contains.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * No method writes the element array after construction. The non-final cache fields only hold
 * values derived from that array.
 */
@Immutable
public final class TimeSeriesSets implements UnmodifiableList<TimeSeriesSet>, None
{
    /**
     * Type helper whose shallow memory size is the base amount in getMemorySize.
     */
    public static final Clasz<TimeSeriesSets> clasz = Clasz.get(TimeSeriesSets.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance that the create factories return for empty input. isNone, toString and
     * getMemorySize test for it by identity, so an empty list produced by a filter is empty but is
     * not NONE.
     */
    public static final TimeSeriesSets NONE = new TimeSeriesSets();

    /**
     * Backing storage for the list. The constructors reject null arrays and null elements, so get
     * never returns null.
     */
    private final TimeSeriesSet[] array;

    /**
     * Hash set of the elements, built lazily by contains and only for lists of two or more sets.
     */
    private Set<TimeSeriesSet> cachedSet = null;
    /**
     * Pairs the selection period of the last getLocations call with its result. Only one period is
     * remembered, so alternating between two periods recomputes the result every time.
     */
    private Box<Period, Locations> cachedLocations = null;
    private Locations cachedOriginalLocations = null;
    private Parameters cachedParameters = null;
    private Qualifiers cachedQualifiers = null;
    private ModuleInstanceDescriptors cachedModuleInstanceList = null;

    /**
     * Used only to build NONE, with a zero-length array.
     */
    private TimeSeriesSets()
    {
        this.array = TimeSeriesSet.clasz.emptyArray();
    }

    public TimeSeriesSets(TimeSeriesSet set)
    {
        Arguments.require.notNull(set);
        this.array = new TimeSeriesSet[]{set};
    }

    public TimeSeriesSets(TimeSeriesSet[] array)
    {
        // Fails on a null array or any null element before copyOfArray stores the result.
        Arguments.require.notNull(array)
                .notContainsNull(array);
        this.array = TimeSeriesSet.clasz.copyOfArray(array);
    }

    /**
     * Concatenates the given lists in order. The first pass sums their sizes so the array is
     * allocated exactly once; for example, lists of sizes 2 and 3 give length 5, with the first
     * list at indices 0 and 1. The elements need no null check because each source list already
     * passed one.
     */
    public TimeSeriesSets(TimeSeriesSets[] sets)
    {
        Arguments.require.notNull(sets)
                .notContainsNull(sets);
        int length = 0;
        for (TimeSeriesSets set : sets)
            length += set.size();
        final TimeSeriesSet[] array = new TimeSeriesSet[length];
        int k = 0;
        for (TimeSeriesSets set : sets)
        {
            final int size = set.size();
            for (int i = 0; i < size; i++)
                array[k++] = set.get(i);
        }
        this.array = array;
    }

    public TimeSeriesSets(Collection<TimeSeriesSet> sets)
    {
        // The null check runs on the converted array, after newArrayFrom has produced it from the
        // collection.
        final TimeSeriesSet[] array = TimeSeriesSet.clasz.newArrayFrom(sets);
        Arguments.require.notContainsNull(array);
        this.array = array;
    }

    public TimeSeriesSets(ArrayBuilder<TimeSeriesSet> builder)
    {
        // The built array is stored as it is, once the null-element check has passed.
        final TimeSeriesSet[] array = builder.build();
        Arguments.require.notContainsNull(array);
        this.array = array;
    }

    /**
     * When optional locations are disabled, returns the given array itself. Otherwise it keeps, in
     * order, each element that names no location set id or whose id resolves in locationSets, and
     * drops elements whose id is unknown. For example, with ids null, "a" and "x" where only "a"
     * exists, the first two are kept.
     */
    public static TimeSeriesSetComplexType[] getTimeSeriesSetComplexTypes(TimeSeriesSetComplexType[] timeSeriesSetComplexTypes, final boolean isEnabledOptionalLocation, final LocationSets locationSets)
    {
        if (!isEnabledOptionalLocation)
            return timeSeriesSetComplexTypes;

        ArrayBuilder<TimeSeriesSetComplexType> builder = Clasz.get(TimeSeriesSetComplexType.class).newArrayBuilder();
        for (TimeSeriesSetComplexType timeSeriesSetComplexType : timeSeriesSetComplexTypes)
        {
            String locationSetId = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
            if (locationSetId == null)
                builder.add(timeSeriesSetComplexType);
            else
            {
                final LocationSet locationSet = locationSets.get(locationSetId);
                if (locationSet != null)
                    builder.add(timeSeriesSetComplexType);
            }
        }
        return builder.build();
    }

    public TimeSeriesSet get(int index)
    {
        return array[index];
    }

    public int size()
    {
        return array.length;
    }

    /**
     * An empty list is returned as itself. Otherwise each set is mapped through newViewPeriod,
     * keeping positions. The three create-for methods below follow the same pattern.
     */
    public TimeSeriesSets createWithViewPeriod(RelativePeriod relativePeriod)
    {
        if (isEmpty())
            return this;
        final int size = array.length;
        final TimeSeriesSet[] newArray = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++)
            newArray[i] = array[i].newViewPeriod(relativePeriod);
        return new TimeSeriesSets(newArray);
    }

    public TimeSeriesSets createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode)
    {
        if (isEmpty())
            return this;
        final int size = array.length;
        final TimeSeriesSet[] newArray = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++)
            newArray[i] = array[i].createForReadWriteMode(readWriteMode);
        return new TimeSeriesSets(newArray);
    }

    public TimeSeriesSets createForRelativeViewPeriod(RelativePeriod
                                                              relativePeriod)
    {
        if (isEmpty())
            return this;
        final int size = array.length;
        final TimeSeriesSet[] newArray = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++)
            newArray[i] = array[i].createForRelativeViewPeriod(relativePeriod);
        return new TimeSeriesSets(newArray);
    }

    public TimeSeriesSets createForValidationViewPeriod(RelativePeriod
                                                                relativePeriod)
    {
        if (isEmpty())
            return this;
        final int size = array.length;
        final TimeSeriesSet[] newArray = new TimeSeriesSet[size];
        for (int i = 0; i < size; i++)
            newArray[i] = array[i].createForValidationViewPeriod(relativePeriod);
        return new TimeSeriesSets(newArray);
    }

    /**
     * Keeps the sets whose parameter is contained in parameters and restricts each to the given
     * locations. Subsets left with no original locations are dropped. The same mappingCache is
     * passed to every createSubSet call, so the sets share it.
     */
    public TimeSeriesSets createSubSets(Parameters parameters, Locations locations,
                                        Map<Object, Locations> mappingCache)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i);
            if (parameters.contains(set.getParameter()))
            {
                final TimeSeriesSet subset = set.createSubSet(locations, mappingCache);
                if (!subset.getOriginalLocations().isEmpty())
                    sets.add(subset);
            }
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Restricts each set by the location constraint. A set is dropped when createSubSet returns
     * null or leaves no original locations. The cache is shared across all the calls.
     */
    public TimeSeriesSets createSubSets(Constraint<Location> locationConstraint,
                                        Map<Object, Object> cache)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i).createSubSet(locationConstraint, cache);
            if (set != null && !set.getOriginalLocations().isEmpty())
                sets.add(set);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Narrows every set to the single location and drops those whose original locations do not
     * include it.
     */
    public TimeSeriesSets createSubSets(Location location)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet subset = get(i).createSubSet(location);
            if (!subset.getOriginalLocations().isEmpty())
                sets.add(subset);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Parameters are compared by reference, not with equals.
     */
    public TimeSeriesSets createSubSets(Parameter parameter)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i);
            if (set.getParameter() == parameter)
                sets.add(set);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Value types are compared by reference.
     */
    public TimeSeriesSets createSubSets(TimeSeriesValueType type)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i);
            if (set.getValueType() == type)
                sets.add(set);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Matches on the time series type by reference. createTimeSeriesTypeSubset gives the same
     * result.
     */
    public TimeSeriesSets createSubSets(TimeSeriesType type)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i);
            if (set.getTimeSeriesType() == type)
                sets.add(set);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Compares the parameter's group by reference, so sets with no matching group are left out.
     */
    public TimeSeriesSets createSubSets(ParameterGroup parameterGroup)
    {
        final int size = size();
        final List<TimeSeriesSet> sets = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            final TimeSeriesSet set = get(i);
            if (set.getParameter().getGroup() == parameterGroup)
                sets.add(set);
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Uses the union of locations visible in the selection period as the location list.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(long timeSeriesSelectionPeriod)
    {
        return createTimeSeriesSetPerLocation(getLocations(timeSeriesSelectionPeriod), timeSeriesSelectionPeriod);
    }

    /**
     * The outer loop runs over locations, so the result is grouped by location and then by set
     * order. It produces one single-location subset for each location found in a set's original
     * locations visible in the period. For example, locations A and B with set S1 holding A and B
     * and set S2 holding B give S1/A, S1/B, S2/B.
     */
    public TimeSeriesSets createTimeSeriesSetPerLocation(Locations locations, long timeSeriesSelectionPeriod)
    {
        final Period selectionPeriod = Period.create(timeSeriesSelectionPeriod);
        final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        for (int i = 0, n = locations.size(); i < n; i++)
        {
            final Location location = locations.get(i);
            for (int j = 0, m = size(); j < m; j++)
            {
                TimeSeriesSet timeSeriesSet = get(j);
                if (timeSeriesSet.getOriginalLocations(selectionPeriod).contains(location))
                    timeSeriesSets.add(timeSeriesSet.createSubSet(location));
            }
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Returns the time series sets whose parameter is one of the given parameters, ordered by the given parameters.
     *
     * @param parameters -
     * @return sub set of time series sets that only contain the given parameters
     */
    public TimeSeriesSets extractSubSets(Parameters parameters)
    {
        // The loop order puts results in the order of the given parameters. A parameter listed
        // twice adds its sets twice.
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = parameters.size(); i < n; i++)
        {
            final Parameter parameter = parameters.get(i);
            for (int j = 0, m = size(); j < m; j++)
            {
                final TimeSeriesSet set = this.get(j);
                // The parameter is compared through the Entry fastEquals method.
                if (set.getParameter().fastEquals((Entry) parameter))
                    sets.add(set);
            }
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Creates a new array containing only the time series sets with at least one of the qualifiers in the given array.
     * So if e.g. a time series set has qualifiers "SoilMoisture" and "Forecast"
     * and the array contains "SoilMoisture" and "Warning", then this set belongs to the result.
     *
     * @param qualifiers The qualifiers of interest
     * @return The array containing only the matching time series sets
     */
    public TimeSeriesSets extractSubSets(Qualifiers qualifiers)
    {
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = size(); i < n; i++)
            if (get(i).getQualifierSet().containsAny(qualifiers))
                sets.add(get(i));
        return new TimeSeriesSets(sets);
    }

    /**
     * Time steps are compared with equals, not by reference.
     */
    public TimeSeriesSets extractSubSets(TimeStep timeStep)
    {
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = size(); i < n; i++)
            if (get(i).getTimeStep().equals(timeStep))
                sets.add(get(i));
        return new TimeSeriesSets(sets);
    }

    /**
     * Results are ordered by the given module instances. Each match is narrowed to that one module
     * instance, so a set holding two requested instances appears twice, once per instance.
     */
    public TimeSeriesSets extractSubSets(ModuleInstanceDescriptors moduleInstances)
    {
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = moduleInstances.size(); i < n; i++)
        {
            final ModuleInstanceDescriptor mi = moduleInstances.get(i);
            for (int j = 0, m = size(); j < m; j++)
            {
                final TimeSeriesSet timeSeriesSet = this.get(j);
                if (timeSeriesSet.getModuleInstanceDescriptors().contains(mi))
                    sets.add(timeSeriesSet.createSubSet(mi));
            }
        }
        return new TimeSeriesSets(sets);
    }

    /**
     * Lists of zero or one element are answered without building the hash set. Larger lists build
     * it on first use and keep it, relying on the element's equals and hashCode.
     */
    public boolean contains(TimeSeriesSet timeSeriesSet)
    {
        if (isEmpty())
            return false;
        if (array.length == 1)
            return array[0].equals(timeSeriesSet);
        if (cachedSet == null)
        {
            Set<TimeSeriesSet> set = new HashSet<>(size());
            Collections.addAll(set, array);
            cachedSet = set;
        }
        return cachedSet.contains(timeSeriesSet);
    }

    /**
     * True as soon as any set has a qualifier set that is not none. An empty list gives false.
     */
    public boolean containsQualifiers()
    {
        if (isEmpty())
            return false;
        for (TimeSeriesSet set : array)
            if (!set.getQualifierSet().isNone())
                return true;
        return false;
    }

    @Deprecated
    public Locations getLocations()
    {
        // Selects locations for all time.
        return getLocations(Period.ANY_TIME);
    }

    public Locations getLocations(long selectionPeriod)
    {
        return getLocations(Period.create(selectionPeriod));
    }

    /**
     * A single set delegates straight to that set and skips the cache, and an empty list gives
     * Location.NONE.
     */
    public Locations getLocations(Period selectionPeriod)
    {
        if (array.length == 1)
            return array[0].getLocations(selectionPeriod);
        if (isEmpty())
            return Location.NONE;

        // check cache
        final Box<Period, Locations> locationsBox = cachedLocations;
        // A cache hit needs a period equal to the one stored by the previous call.
        if (locationsBox != null && locationsBox.getObject0().equals(selectionPeriod))
            return locationsBox.getObject1();

        // create map to reduce the size of the set loop to be checked
        final Map<Object, TimeSeriesSet> map = new LinkedHashMap<>();
        for (TimeSeriesSet timeSeriesSet : array)
            map.put(new CompoundKey(timeSeriesSet.getLocationRelation(),
                    timeSeriesSet.getOriginalLocations()), timeSeriesSet);

        // done if only one set
        if (map.size() == 1)
        {
            // Every set shares the one key here, so the first set's locations stand for all of
            // them.
            final Locations locations = array[0].getLocations(selectionPeriod);
            cachedLocations = new Box<>(selectionPeriod, locations);
            return locations;
        }

        // compose locations into array
        Location[] array = new Location[10];
        IntSet usedIndices = null;
        int n = 0;
        for (TimeSeriesSet timeSeriesSet : map.values())
        {
            final Locations locations = timeSeriesSet.getLocations(selectionPeriod);
            for (int i = 0, size = locations.size(); i < size; i++)
            {
                final Location location = locations.get(i);
                // While fewer than ten locations are collected, duplicates are found by a linear
                // search on reference. For example, sets holding A,B and B,C give A, B, C, because
                // B from the second set is found and skipped.
                if (n < 10)
                {
                    if (ObjectArrayUtils.indexOfReference(array, 0, n, location) != -1)
                        continue;
                }
                else
                {
                    // At the tenth distinct location the code switches to an IntSet of location
                    // indices, seeded once with the indices already collected. From then on,
                    // duplicates are detected by getIndex instead of by reference.
                    if (usedIndices == null)
                    {
                        usedIndices = new IntSet(n);
                        for (int j = 0; j < n; j++)
                            usedIndices.add(array[j].getIndex());
                    }
                    // A location is skipped when add reports that its index is already present.
                    if (!usedIndices.add(location.getIndex()))
                        continue;
                }
                // The array starts with room for ten and grows through ensureCapacity as needed.
                array = Location.clasz.ensureCapacity(array, n + 1);
                array[n++] = location;
            }
        }

        // convert to result
        final Locations result = LocationUtils.asList(array, 0, n);
        cachedLocations = new Box<>(selectionPeriod, result);
        return result;
    }

    public Locations getOriginalLocations(Period selectionPeriod)
    {
        // Narrows the combined original locations to those visible in the selection period.
        return getOriginalLocations().getVisible(selectionPeriod);
    }

    @Deprecated
    Locations getOriginalLocations()
    {
        // The result is cached with no period attached, because it covers every period.
        if (isEmpty())
            return Location.NONE;
        // check cache
        if (cachedOriginalLocations != null)
            return cachedOriginalLocations;
        // compose locations from all locations in the sets
        final Set<Locations> sets = new LinkedHashSet<Locations>(100);
        for (TimeSeriesSet set : this.array)
            sets.add(set.getOriginalLocations());
        final Locations locations = SetsLocations.asList(sets);
        cachedOriginalLocations = locations;
        return locations;
    }

    /**
     * Returns a unique list of all module instances which play a role in the current list of time series sets.
     *
     * @return A unique list of module instances.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors()
    {
        // A single set delegates without using the cache. An empty list builds an empty list and
        // caches it.
        if (size() == 1)
            return get(0).getModuleInstanceDescriptors();
        // check cache
        if (cachedModuleInstanceList != null)
            return cachedModuleInstanceList;

        // compose module instances in a list
        final Set<ModuleInstanceDescriptor> elements = new LinkedHashSet<>(100);
        for (TimeSeriesSet timeSeriesSet : this.array)
        {
            final ModuleInstanceDescriptors locations = timeSeriesSet.getModuleInstanceDescriptors();
            // add mi the list if it does not yet contains
            for (int i = 0; i < locations.size(); i++)
                elements.add(locations.get(i));
        }
        final ModuleInstanceDescriptors moduleInstances = ModuleInstanceUtils.asList(ModuleInstanceDescriptor.clasz.newArrayFrom(elements));
        cachedModuleInstanceList = moduleInstances;
        return moduleInstances;
    }

    /**
     * Returns a period, relative to the current stage's time zero, for which data was configured to be saved.
     * This is the collection of periods of all time series sets combined.
     *
     * @return The total viewable period for the historical data of this time series sets.
     */
    public RelativePeriod getRelativePeriod()
    {
        // gather start and end time over all sets
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (int i = 0, n = size(); i < n; i++)
        {
            RelativePeriod relativePeriod = get(i).getRelativeViewPeriod();
            if (relativePeriod != RelativePeriod.ANY_TIME && relativePeriod != RelativePeriod.NEVER)
            {
                startTime = Math.min(startTime, relativePeriod.getRelativeStartTime());
                endTime = Math.max(endTime, relativePeriod.getRelativeEndTime());
            }
        }
        // When no set contributed, start is still Long.MAX_VALUE and end Long.MIN_VALUE, so NEVER
        // is returned.
        if (startTime > endTime)
            return RelativePeriod.NEVER;
        return new RelativePeriod(startTime, endTime);
    }

    /**
     * returns the longest expiry time span in the points of all time series sets.
     */
    public long getLongestExpiryTimeSpan()
    {
        // Long.MIN_VALUE marks a missing expiry span. It is skipped in the loop and returned
        // unchanged when no set has a span or the list is empty.
        long expiryTimeSpan = Long.MIN_VALUE;
        for (int i = 0, n = size(); i < n; i++)
        {
            long timeSpan = get(i).getExpiryTimeSpanMillis();
            if (timeSpan > Long.MIN_VALUE)
                expiryTimeSpan = Math.max(expiryTimeSpan, timeSpan);
        }
        return expiryTimeSpan;
    }

    /**
     * Test if the given parameter occurs in any of the time series sets in the list.
     *
     * @param parameter The parameter to look for
     * @return true if found in any time series set
     */
    public boolean containParameter(Parameter parameter)
    {
        // Checks membership in the cached parameter list rather than scanning the sets.
        return getParameters().contains(parameter);
    }

    /**
     * Returns all parameters associated with the current list of time series sets.
     *
     * @return A (unique) list of parameters
     */
    public Parameters getParameters()
    {
        // check if available in optional cache
        if (cachedParameters != null)
            return cachedParameters;
        // compose parameters into a list
        final Set<Parameter> elements = new LinkedHashSet<Parameter>(100);
        for (TimeSeriesSet set : this.array)
            elements.add(set.getParameter());
        final Parameters parameters = ParameterUtils.asList(elements);
        cachedParameters = parameters;
        return parameters;
    }

    /**
     * Returns the first EnsembleSelection in the set of time series sets.
     * This prefers a selection other than only the main ensemble.
     */
    public EnsembleSelection getFirstEnsembleSelection()
    {
        // The first pass skips selections that are none or that are ONLY_MAIN by reference. The
        // second pass accepts the first selection that is not none. For example, selections
        // ONLY_MAIN then X return X, and ONLY_MAIN alone returns ONLY_MAIN.
        for (int i = 0; i < array.length; i++)
            if (!array[i].getEnsembleSelection().isNone() && array[i].getEnsembleSelection() != EnsembleSelection.ONLY_MAIN)
                return array[i].getEnsembleSelection();
        for (int i = 0; i < array.length; i++)
            if (!array[i].getEnsembleSelection().isNone())
                return array[i].getEnsembleSelection();
        return EnsembleSelection.NONE;
    }

    public Qualifiers getQualifiers()
    {
        // check if available in optional cache
        if (cachedQualifiers != null)
            return cachedQualifiers;
        // compose qualifiers into a list
        final Set<Qualifier> elements = new LinkedHashSet<Qualifier>(100);
        for (TimeSeriesSet timeSeriesSet : this.array)
        {
            QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
            for (int i = 0, size = qualifierSet.size(); i < size; i++)
                elements.add(qualifierSet.get(i));
        }
        final Qualifiers qualifiers = QualifierUtils.asList(elements);
        cachedQualifiers = qualifiers;
        return qualifiers;
    }

    /**
     * Converts each Castor element in order, and any exception from TimeSeriesSet.createFromCastor
     * propagates. Empty input yields a new empty instance rather than NONE.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] timeSeriesSetCastorList, RegionConfig regionConfig, TimeZone stageTimeZone, ConfigFile file) throws Exception
    {
        final TimeSeriesSet[] sets = new TimeSeriesSet[timeSeriesSetCastorList.length];
        for (int i = 0; i < sets.length; i++)
            sets[i] = TimeSeriesSet.createFromCastor(timeSeriesSetCastorList[i], regionConfig, stageTimeZone, file);
        return new TimeSeriesSets(sets);
    }

    public static TimeSeriesSets createForImportFromCastor(TimeSeriesSetComplexType[] castorArray, RegionConfig regionConfig, ConfigFile file,
                                                           TimeZone stageTimeZone) throws Exception
    {
        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[castorArray.length];
        for (int i = 0; i < timeSeriesSets.length; i++)
        {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorArray[i], regionConfig, stageTimeZone, file);
            // A configured relative view period is replaced by NEVER after a warning.
            if (timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER)
            {
                log.warn("Config.Warn: Relative view period in time series set not allowed for import time series, " +
                        "please remove period from time series set %s%n%s", timeSeriesSet, file);
                timeSeriesSet = timeSeriesSet.newViewPeriod(RelativePeriod.NEVER);
            }
            // The delay, divider, multiplier and incrementer checks only log a warning; those
            // read-transformation settings are kept on the set.
            if (timeSeriesSet.getReadTransformation().getDelayMillis() != 0)
                log.warn("Config.Warn: delay in time series set not allowed for import time series, " +
                        "please remove period from time series set %s%n%s", timeSeriesSet, file);
            if (timeSeriesSet.getReadTransformation().getDivider() != 1)
                log.warn("Config.Warn: divider in time series set not allowed for import time series, " +
                        "please remove divider from time series set %s%n%s", timeSeriesSet, file);
            if (timeSeriesSet.getReadTransformation().getMultiplier() != 1)
                log.warn("Config.Warn: multiplier in time series set not allowed for import time series, " +
                        "please remove multiplier from time series set %s%n%s", timeSeriesSet, file);
            if (timeSeriesSet.getReadTransformation().getIncrementer() != 0)
                log.warn("Config.Warn: increment in time series set not allowed for import time series, " +
                        "please remove increment from time series set %s%n%s", timeSeriesSet, file);
            timeSeriesSets[i] = timeSeriesSet;
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * An empty list gives true. The other contains-only methods below behave the same way.
     */
    public boolean containsOnlyScalarsAndSamples()
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (!timeSeriesSet.isScalarOrSample())
                return false;
        return true;
    }

    public boolean containsAnyExternalHistoricalScalarOrSample()
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.isExternalHistoricalScalarOrSample())
                return true;
        return false;
    }

    public boolean containsAnyExternalHistorical()
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
                return true;
        return false;
    }

    public boolean containsOnlyExternalHistorical()
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
                return false;
        return true;
    }

    public boolean containsOnlyExternalHistoricalScalarOrSample()
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (!timeSeriesSet.isExternalHistoricalScalarOrSample())
                return false;
        return true;
    }

    public boolean contains(TimeSeriesValueType timeSeriesValueType)
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getValueType() == timeSeriesValueType)
                return true;
        return false;
    }

    /**
     * Returns null for an empty list or when any set's array type differs, by reference, from the
     * first.
     */
    public TimeSeriesArray.Type getCommonArrayType()
    {
        if (array.length == 0)
            return null;
        TimeSeriesArray.Type type = array[0].getArrayType();
        for (int i = 1; i < array.length; i++)
            if (array[i].getArrayType() != type)
                return null;
        return type;
    }

    /**
     * @return common {@link RelativePeriod}, {@link RelativePeriod#NEVER} when there are no sets, or null when the sets differ
     */
    public RelativePeriod getCommonRelativePeriod()
    {
        // Returns null when any set reads complete forecasts, has a relative forecast period other
        // than NEVER, or has a view period that is not equal to the first one.
        if (array.length == 0)
            return RelativePeriod.NEVER;
        TimeSeriesSet cmp = array[0];
        if (cmp.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return null;
        if (cmp.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            return null;
        RelativePeriod relativePeriod = cmp.getRelativeViewPeriod();
        for (int i = 1; i < array.length; i++)
        {
            cmp = array[i];
            if (cmp.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
                return null;
            if (cmp.getRelativeForecastPeriod() != RelativePeriod.NEVER)
                return null;
            if (!cmp.getRelativeViewPeriod().equals(relativePeriod))
                return null;
        }
        return relativePeriod;
    }

    /**
     * Returns null when the list is empty or the value types are not all the same reference.
     */
    public TimeSeriesValueType getValueType()
    {
        if (array.length == 0)
            return null;
        TimeSeriesValueType type = array[0].getValueType();
        for (int i = 1; i < array.length; i++)
            if (array[i].getValueType() != type)
                return null;
        return type;
    }

    /**
     * Returns null when the list is empty or any time step is not equal to the first.
     */
    public TimeStep getTimeStep()
    {
        if (array.length == 0)
            return null;
        TimeStep type = array[0].getTimeStep();
        for (int i = 1; i < array.length; i++)
            if (!array[i].getTimeStep().equals(type))
                return null;
        return type;
    }

    /**
     * @deprecated Is is better to make a unique id based code yourself
     */
    @Deprecated
    public TimeSeriesSet getFirstWithParameter(String parameterId)
    {
        // Returns the first set, in list order, whose parameter id equals the given id, or null if
        // none does.
        for (TimeSeriesSet set : array)
            if (set.getParameter().idEquals(parameterId))
                return set;
        return null;
    }

    /**
     * <p/>
     * Method to search for the time series sets that match the given search criteria.
     *
     * @param parameter    A parameter.
     * @param qualifierSet A qualifier set. If null it is not considered.
     * @param location     A location.
     * @param ensembleId   An ensemble id. If null it is not considered.
     * @param memberIdStr  An ensemble member. If null it is not considered.
     * @param timeStepId   timeStep
     * @param dataPeriod   The data period we are viewing. Time series sets whose locations are
     *                     not currently viewable will be excluded from the search
     * @return The time series sets that match the parameter, location, timeStepId and ensembleId.
     * An empty array if no such set could be found.
     */
    public TimeSeriesSet[] find(final Parameter parameter,
                                final QualifierSet qualifierSet,
                                final Location location, final String ensembleId, final String memberIdStr,
                                final TimeStep timeStepId, final Period dataPeriod)
    {
        // Collect all the matching time series sets.
        int i = 0;
        // Starts with capacity one. ensureCapacity grows the array as matches arrive, and
        // resizeArray trims it to the match count at the end.
        TimeSeriesSet[] filtered = new TimeSeriesSet[1];
        // A member id that is not an integer parses to -1, which later selects matching on the
        // string member id. A numeric one is matched as an int id.
        int memberId = memberIdStr == null ? -1 : TextUtils.tryParseInt(memberIdStr, 0, memberIdStr.length(), -1);
        for (final TimeSeriesSet timeSeriesSet : array)
        {
            // do the search
            if (parameter != null && !timeSeriesSet.getParameter().fastEquals((Entry) parameter))
                continue;

            if (qualifierSet != null && !timeSeriesSet.getQualifierSet().equalsIgnoreOrder(qualifierSet))
                continue;

            // The location must be among the set's locations visible in dataPeriod, not merely its
            // configured ones.
            if (location != null && !timeSeriesSet.getLocations(dataPeriod).contains(location))
                continue;

            final EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
            if (ensembleId != null)
            {
                // A selection with no ensemble id is treated as the one named "main" when compared
                // with the requested id.
                final String selectionEnsembleId = TextUtils.defaultIfNull(ensembleSelection.getEnsembleId(), "main");
                if (!TextUtils.equals(selectionEnsembleId, ensembleId))
                    continue;
            }
            if (memberIdStr != null)
            {
                if (memberId == -1 ?
                        !ensembleSelection.containsMemberId(memberIdStr) :
                        !ensembleSelection.containsMemberIntId(memberId))
                    continue;
            }

            if (timeStepId != null && !timeSeriesSet.getTimeStep().equals(timeStepId))
                continue;

            // add to the set of matching time series
            filtered = TimeSeriesSet.clasz.ensureCapacity(filtered, i + 1);
            filtered[i++] = timeSeriesSet;
        }
        return TimeSeriesSet.clasz.resizeArray(filtered, i);
    }

    /**
     * Produces one filter per set, in list order, each built for the import period.
     */
    public TimeSeriesFilters toFilters(Period importPeriod)
    {
        final TimeSeriesFilter[] seriesFilters = new TimeSeriesFilter[array.length];
        for (int i = 0; i < array.length; i++)
            seriesFilters[i] = array[i].toFilter(importPeriod);
        return new TimeSeriesFilters(seriesFilters);
    }

    public TimeSeriesSets getScalarsAndSamples()
    {
        // Returns this when every set already qualifies. Otherwise it keeps the sets whose value
        // type is scalar or sample, in order.
        if (containsOnlyScalarsAndSamples())
            return this;
        final TimeSeriesSet[] sets = new TimeSeriesSet[array.length];
        int count = 0;
        for (TimeSeriesSet set : array)
            if (set.getValueType().isScalarOrSample())
                sets[count++] = set;
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(sets, count));
    }

    public String getXmlText()
    {
        try
        {
            // For a single set, the serializer output is namespace-stripped, and its first four
            // lines are replaced by one bare <timeSeriesSet> opening tag. The output therefore
            // needs at least four lines.
            if (this.array.length == 1)
            {
                final String elementName = "timeSeriesSet";
                final String xmlText = CastorUtils.getXmlText(TimeSeriesSet.getCastorObject(this.array[0]), elementName, "sharedTypes.xsd");
                final String replace1 = TextUtils.replaceAll(xmlText, "ns1:", "");
                final String[] lines = TextUtils.getLines(replace1);
                lines[0] = null;
                lines[1] = "<timeSeriesSet>";
                lines[2] = null;
                lines[3] = null;
                return TextUtils.join(Clasz.strings.removeNull(lines), '\n', '\0');
            }
            else
            {
                // Lists of any other size, including empty ones, are wrapped in a timeSeriesSets
                // element.
                final TimeSeriesSetsComplexType castorObject = new TimeSeriesSetsComplexType();
                for (final TimeSeriesSet set : this.array)
                    castorObject.addTimeSeriesSet(TimeSeriesSet.getCastorObject(set));
                final String xmlText = CastorUtils.getXmlText(castorObject, "timeSeriesSets", "sharedTypes.xsd");
                return TextUtils.replaceAll(xmlText, "ns1:", "");
            }
        }
        catch (Exception e)
        {
            // Checked exceptions from serialization are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static TimeSeriesSets create(TimeSeriesSetsProvider[] providers)
    {
        // Concatenates the lists of all providers in order. No providers gives NONE, but providers
        // that all return empty lists give a new empty instance.
        if (providers.length == 0)
            return TimeSeriesSets.NONE;
        final TimeSeriesSets[] sets = new TimeSeriesSets[providers.length];
        for (int i = 0; i < sets.length; i++)
            sets[i] = providers[i].getTimeSeriesSets();
        return new TimeSeriesSets(sets);
    }

    public static TimeSeriesSets create(TimeSeriesSet[] timeSeriesSets)
    {
        if (timeSeriesSets.length == 0)
            return TimeSeriesSets.NONE;
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * NONE counts as zero. Otherwise the total is the shallow size plus each set's size, with the
     * same done map passed to every set.
     */
    public long getMemorySize(IdentityHashMap<Object, Object> done)
    {
        if (this == NONE)
            return 0;
        long memorySize = clasz.getShallowMemorySize();
        for (TimeSeriesSet timeSeriesSet : array)
            memorySize += timeSeriesSet.getMemorySize(done);
        return memorySize;
    }

    public boolean containsPostProcessingType(TimeSeriesPostProcessingType type)
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if (timeSeriesSet.getCoveragePostProcessing().getType() == type)
                return true;
        return false;
    }

    public boolean containsFlags(final int flags)
    {
        for (TimeSeriesSet timeSeriesSet : array)
            if ((timeSeriesSet.getFlags() & flags) == flags)
                return true;
        return false;
    }

    public TimeSeriesSets createSubSets(String ensembleId, int memberId)
    {
        // The int member id is turned into text so that find parses it back and matches on the int
        // member id. The remaining criteria are null and therefore ignored.
        TimeSeriesSet[] sets = find(null, null, null, ensembleId, String.valueOf(memberId), null, null);
        return new TimeSeriesSets(sets);
    }

    public TimeSeriesSets toReadOnly()
    {
        final TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        for (int i = 0; i < array.length; i++)
            newArray[i] = array[i].toReadOnly();
        return new TimeSeriesSets(newArray);
    }

    /**
     * Keeps the sets whose array type is the given one by reference, in order.
     */
    public TimeSeriesSets remain(TimeSeriesArray.Type arrayType)
    {
        TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        int length = 0;
        for (TimeSeriesSet set : array)
            if (set.getArrayType() == arrayType)
                newArray[length++] = set;
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(newArray, length));
    }

    public TimeSeriesSets remainWithDomainParameters(final Parameters domainParameters)
    {
        // The first pass counts the matches. If every set matches, the receiver is returned
        // without copying.
        int length = 0;
        for (TimeSeriesSet set : array)
            if (set.getDomainParameters().equals(domainParameters))
                length++;
        if (length == array.length)
            return this;
        TimeSeriesSet[] newArray = new TimeSeriesSet[length];
        int k = 0;
        for (TimeSeriesSet set : array)
            if (set.getDomainParameters().equals(domainParameters))
                newArray[k++] = set;
        assert k == length;
        return new TimeSeriesSets(newArray);
    }

    /**
     * Sets are ordered by the group order from ParameterUtils.getGroups, and sets within a group
     * keep their relative order. Each set's group must occur exactly once in that list, or the
     * array either overflows or keeps null slots that the constructor's null check sees.
     */
    public TimeSeriesSets sortByParameterGroup()
    {
        TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        int k = 0;
        for (ParameterGroup group : ParameterUtils.getGroups(getParameters()))
            for (TimeSeriesSet set : array)
                if (set.getParameter().getGroup() == group)
                    newArray[k++] = set;
        assert k == newArray.length;
        return new TimeSeriesSets(newArray);
    }

    /**
     * Each set is mapped through createForParameter with the same parameter, keeping positions.
     * The two methods below do the same with locations and a qualifier set.
     */
    public TimeSeriesSets createForParameter(Parameter parameter)
    {
        TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        for (int i = 0; i < newArray.length; i++)
            newArray[i] = array[i].createForParameter(parameter);
        return new TimeSeriesSets(newArray);
    }

    public TimeSeriesSets createForLocations(Locations locations)
    {
        TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        for (int i = 0; i < newArray.length; i++)
            newArray[i] = array[i].newLocations(locations);
        return new TimeSeriesSets(newArray);
    }

    public TimeSeriesSets createForQualifierSet(QualifierSet qualifierSet)
    {
        TimeSeriesSet[] newArray = new TimeSeriesSet[array.length];
        for (int i = 0; i < newArray.length; i++)
            newArray[i] = array[i].createForQualifierSet(qualifierSet);
        return new TimeSeriesSets(newArray);
    }

    /**
     * @param timeSeriesType -
     * @return subset of time series for which time series type is matching
     */
    public TimeSeriesSets createTimeSeriesTypeSubset(final TimeSeriesType timeSeriesType)
    {
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = size(); i < n; i++)
            if (get(i).getTimeSeriesType() == timeSeriesType)
                sets.add(get(i));
        return new TimeSeriesSets(sets);
    }

    /**
     * Keeps simulated and external forecasting sets together in their original order. A set can
     * match only one of the two checks.
     */
    public TimeSeriesSets createForecastsSubset()
    {
        final List<TimeSeriesSet> sets = new ArrayList<>();
        for (int i = 0, n = size(); i < n; i++)
        {
            if (get(i).getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING)
                sets.add(get(i));
            if (get(i).getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                sets.add(get(i));
        }
        return new TimeSeriesSets(sets);
    }

    @Override
    public String toString()
    {
        if (this == NONE)
            return "NONE";
        return String.format("size=%d", array.length);
    }

    /**
     * Sums the per-set minimal counts for the data period, giving 0 for an empty list.
     */
    public int getMinimalTimeSeriesCount(final Period dataPeriod)
    {
        int minimalTimeSeriesCount = 0;
        for (TimeSeriesSet set : array)
            minimalTimeSeriesCount += set.getMinimalTimeSeriesCount(dataPeriod);
        return minimalTimeSeriesCount;
    }

    public boolean contains(TimeSeriesSet.AnyLocation anyLocation, Location location)
    {
        // AnyLocation values are compared by reference, and location membership uses original
        // locations with no period filter.
        for (TimeSeriesSet set : array)
            if ((set.forAnyLocation() == anyLocation) && set.getOriginalLocations().contains(location))
                return true;
        return false;
    }

    /**
     * Sets one bit in the caller's array for each set's AnyLocation index. The array must be long
     * enough for every index used.
     */
    public void addTo(long[] bits)
    {
        for (TimeSeriesSet set : array)
            BinaryUtils.setBit(bits, set.forAnyLocation().getIndex());
    }

    public boolean containsMultipleLocationsSets()
    {
        // Original locations are compared by reference, so equal but distinct Locations objects
        // count as different. Lists with zero or one set give false.
        if (array.length == 0)
            return false;
        final Locations originalLocations0 = array[0].getOriginalLocations();
        for (int i = 1; i < array.length; i++)
            if (array[i].getOriginalLocations() != originalLocations0)
                return true;
        return false;
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
