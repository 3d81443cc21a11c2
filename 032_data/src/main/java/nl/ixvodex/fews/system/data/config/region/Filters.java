/*
 * Filters holds an immutable, ordered array of Filter objects and the derived data needed to query
 * them as one group. The constructor rejects duplicate filter indexes and merges the time series
 * sets of all filters in array order. It keeps an index set for fast membership tests only for
 * larger groups. Most other methods loop over the array in order, either answering any/all
 * questions about the filters or writing per-filter data such as locations, parameters, qualifiers
 * and index bits into long arrays the caller supplies. NONE is the empty instance and is
 * recognised by identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;

/**
 * Represents a set of filters
 */
@Immutable
public final class Filters extends CachedHashCode<Filters> implements CollectionMemorySizeProvider, UnmodifiableList<Filter>, None {
    public static final Clasz<Filters> clasz = Clasz.get(Filters.class);
    public static final Filters NONE = new Filters();

    /**
     * Kept in the order given; get, the merged timeSeriesSets and indexOfTimeSeriesSet all rely on
     * this order.
     */
    private final Filter[] array;
    private final @Nullable IntSet indexSet; // only set when there are more than 10 filters
    private final TimeSeriesSets timeSeriesSets;

    @NoneConstructor(ReferencesOtherNones.YES)
    private Filters() {
        array = Clasz.get(Filter.class).emptyArray();
        indexSet = null;
        timeSeriesSets = TimeSeriesSets.NONE;
    }

    public Filters(final Filter[] filters) {
        Arguments.require.notNull(filters);
        array = ObjectUtils.unsafe(filters);

        // A single filter cannot clash with itself, so the duplicate check is skipped and the
        // filter's own TimeSeriesSets is reused instead of building a merged copy.
        if (array.length == 1) {
            timeSeriesSets = array[0].getTimeSeriesSets();
            indexSet = null;
        } else {
            // Extending the set with an index already present raises DuplicateException, which is
            // turned into an IllegalArgumentException naming the filter id.
            final IntSet set = new IntSet();
            for (final Filter f : array) {
                try {
                    set.extend(f.getIndex());
                } catch (final DuplicateException cause) {
                    throw new IllegalArgumentException(String.format("Duplicate filter id  %s", f.getId()));
                }
            }

            // Sets are appended filter by filter, so the merged list starts with the first
            // filter's sets; indexOfTimeSeriesSet counts positions in the same order.
            final ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
            for (final Filter f : array)
                f.getTimeSeriesSets().forEach(builder::add);

            // With ten or fewer filters a linear reference scan is used instead, so the set is
            // dropped.
            indexSet = array.length > 10 ? set : null;
            timeSeriesSets = new TimeSeriesSets(builder);
        }
    }

    public int size() {
        return array.length;
    }

    @Override
    public int getMaxElementsPerBucket() {
        return -1;
    }

    /**
     * Without the index set, membership is by reference. With it, any filter whose index is in the
     * set counts as contained, so membership then depends on the index and not on identity.
     */
    public boolean contains(final Filter filter) {
        if (indexSet == null)
            return ObjectArrayUtils.containsReference(array, filter);
        return indexSet.contains(filter.getIndex());
    }

    public Filter get(final int index) {
        return array[index];
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * The cached hash codes give a cheap early mismatch; equality then requires the same Filter
     * instances at the same positions, not merely equal ones.
     */
    public boolean fastEquals(final @Nullable Filters other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (hashCode() != other.hashCode())
            return false;
        return ObjectArrayUtils.referencesEquals(array, other.array);
    }

    @Override
    protected int calculateHashCode() {
        return Arrays.hashCode(array);
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        return clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(array)
                + MemorySizeUtils.sizeOf(indexSet);
    }

    /**
     * Only the first filter for each locations key adds its locations; later filters with the same
     * key are skipped, since the key is already in the set.
     */
    public void addOriginalLocationsTo(final Period period, final long[] result, final long[] temp) {
        final Set<Key> keys = new HashSet<Key>();
        for (final Filter f : array)
            if (keys.add(f.getLocationsKey()))
                f.addOriginalLocationsTo(period, result, temp);
    }

    /**
     * Each distinct locations key gets one bit set, filled by the first filter with that key.
     * Later filters with the same key get the same long[] stored in their slot of result, so their
     * slots refer to one shared array. Result is indexed by filter index, so it needs a slot for
     * the highest index.
     */
    public void addOriginalLocationsTo(final Period period, final long[][] result, final long[] temp, final int bitSize) {
        final Map<Key, long[]> map = new HashMap<Key, long[]>();
        for (final Filter f : array) {
            final Key key = f.getLocationsKey();
            long[] bitSet = map.get(key);
            if (bitSet == null) {
                bitSet = BinaryUtils.createBitSet(bitSize, result[f.getIndex()]);
                f.addOriginalLocationsTo(period, bitSet, temp);
                map.putIfAbsent(key, bitSet);
            }
            result[f.getIndex()] = bitSet;
        }
    }

    public void addParametersTo(final long[] result) {
        for (final Filter f : array)
            f.getParameters().addTo(result);
    }

    public void addQualifiersTo(final long[] result) {
        for (final Filter f : array)
            f.getQualifiers().addTo(result);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d", array.length);
    }

    public boolean containsAnyConstraintBasedFilter() {
        for (final Filter f : array)
            if (f.isConstraintBased())
                return true;
        return false;
    }

    /**
     * True as soon as any time series set of any filter has an ensemble selection with a non-null
     * ensemble id.
     */
    public boolean containsAnyEnsembleTimeSeriesSet() {
		for (final Filter f : array) {
			if (f.getTimeSeriesSets().anyMatch(s -> s.getEnsembleSelection().getEnsembleId() != null)) {
				return true;
			}
		}
		return false;
	}

    public boolean containsAnyTimeSeriesSetBasedFilter() {
        for (final Filter f : array)
            if (f.isTimeSeriesSetBased())
                return true;
        return false;
    }

    public boolean isLastValueVisibleForAll() {
        for (final Filter f : array)
            if (!f.isLastValueVisible())
                return false;
        return true;
    }

    public boolean isValidationIconsVisibleForAll() {
        for (final Filter f : array) {
            // RelativePeriod.NEVER is compared by identity, here and in
            // isValidationIconsVisibleForAny.
            if (f.getValidationIconsPeriod() == RelativePeriod.NEVER) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidationIconsVisibleForAny() {
        for (final Filter f : array) {
            if (f.getValidationIconsPeriod() != RelativePeriod.NEVER) {
                return true;
            }
        }
        return false;
    }

    public boolean containsSample() {
        for (final Filter f : array) {
            if (f.getTimeSeriesSets().contains(TimeSeriesValueType.SAMPLE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position among all time series sets of all filters taken in array order,
     * matching forAnyLocation by identity. For example, if the first filter has 2 sets and the
     * second has 3, a match on the second filter's second set returns 3. Returns -1 when nothing
     * matches.
     */
    public int indexOfTimeSeriesSet(final TimeSeriesSet.AnyLocation anyLocation) {
        int index = 0;
        for (final Filter f : array) {
            final TimeSeriesSets tss = f.getTimeSeriesSets();
            for (int j = 0, n = tss.size(); j < n; j++, index++) {
                if (tss.get(j).forAnyLocation() == anyLocation) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Sets one bit per filter index, so result must hold enough bits for the largest index.
     */
    public void addTo(final long[] result) {
        for (final Filter f : array)
            BinaryUtils.setBit(result, f.getIndex());
    }

    /**
     * Keeps the accepted filters in order and goes through the public constructor again. An empty
     * result is a new empty instance, not NONE, so isNone returns false for it.
     */
    public Filters remain(final Predicate<Filter, Error> predicate) {
        final ArrayBuilder<Filter> builder = Filter.clasz.newArrayBuilder();
        forEachWhere(predicate, builder::add);
        return new Filters(builder.build());
    }

    boolean hasNonEmptyLocationList() {
    	for (final Filter f : array) {
    		if (f.hasNonEmptyLocationLists()) return true;
    	}
    	return false;
    }

    public boolean contains(final TimeSeriesSet.AnyLocation anyLocation, final Location location) {
        for (final Filter f : array)
            if (f.contains(anyLocation, location))
                return true;
        return false;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
