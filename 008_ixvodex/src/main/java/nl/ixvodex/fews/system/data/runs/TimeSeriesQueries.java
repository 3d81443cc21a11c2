package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.UniqueList;

/**
 * This class contains search mechanism for fast querying of collection of time series groups.
 * Queries are interned to keep their collection of predictable size. Each query
 * is represented as single unique instance of TimeSeriesQuery class.
 */
public final class TimeSeriesQueries {
    /**
     * Sentinel meaning "every group and blob matches". It is only ever compared by identity, and
     * its add methods throw.
     */
    public static final TimeSeriesQueries ALL = new TimeSeriesQueries(0);
    /**
     * Sentinel meaning "nothing matches". Like ALL, it has capacity 0, is compared by identity and
     * rejects additions.
     */
    public static final TimeSeriesQueries NONE = new TimeSeriesQueries(0);
    private static final ThreadLocalCache<long[]> PLURAL_GROUPS_BIT_SET_CACHE = new ThreadLocalCache<>();

    private final UniqueList<TimeSeriesQuery> uniqueQueries;
    // Per singular group index either a single TimeSeriesQuery or a TimeSeriesQuery[]
    private final IntMap<Object> queries;
    private TimeSeriesGroup[] singularGroups;
    private int singularGroupsSize;
    private final IntSet singularGroupIndices;
    private int minSingularGroupIndex;
    private int maxSingularGroupIndex;
    private TimeSeriesGroup[] pluralGroups;
    private int pluralGroupsSize;
    private int[] sortedPluralGroupIndices;
    private int minPluralGroupIndex;
    private int maxPluralGroupIndex;
    private TimeSeriesQuery[] searchResult;
    private int searchResultSize;
    private long pluralVersion;

    /**
     * Capacity pre-sizes the query map and both group arrays. The min/max indices start inverted
     * so that an empty collection rejects every index and the first add sets both bounds.
     */
    public TimeSeriesQueries(final int capacity) {
        searchResult = TimeSeriesQuery.clasz.emptyArray();
        searchResultSize = 0;
        minSingularGroupIndex = Integer.MAX_VALUE;
        maxSingularGroupIndex = Integer.MIN_VALUE;
        pluralGroupsSize = 0;
        sortedPluralGroupIndices = Clasz.ints.emptyArray();
        minPluralGroupIndex = Integer.MAX_VALUE;
        maxPluralGroupIndex = Integer.MIN_VALUE;
        pluralVersion = -1;
        uniqueQueries = new UniqueList<>();
        queries = new IntMap<>(capacity);
        singularGroups = TimeSeriesGroup.clasz.newArray(capacity);
        singularGroupsSize = 0;
        singularGroupIndices = new IntSet();
        pluralGroups = TimeSeriesGroup.clasz.newArray(capacity);
    }

    /**
     * Common entry for all public add overloads. A null persistentId is allowed only for
     * historical event, rating curve and lookup table groups. Ensemble groups need a member other
     * than MAIN, and non-ensemble groups need MAIN.
     */
    private void add(final TimeSeriesGroup group,
                     final String persistentId,
                     final EnsembleMember member,
                     final Period period,
                     final long externalForecastingStartTime,
                     final ModuleRunChain chain,
                     final SystemActivityDescriptor systemActivityDescriptor) {
        //assert
        Arguments.require.notNull(group)
                .isTrue(persistentId != null ||
                        group.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT ||
                        group.getValueType() == TimeSeriesValueType.RATING_CURVE ||
                        group.getValueType() == TimeSeriesValueType.LOOKUP_TABLE)
                .notNull(member)
                .equals(group.isEnsemble(), member != EnsembleMember.MAIN)
                .isTrue(group.isSingular())
                .notNull(chain)
                .notNull(systemActivityDescriptor);
        // The shared sentinels must never gain queries, otherwise every user of ALL or NONE would
        // change.
        if (this == ALL) throw new IllegalStateException("this == ALL");
        if (this == NONE) throw new IllegalStateException("this == NONE");

        add(new TimeSeriesQuery(persistentId, member, period, externalForecastingStartTime, chain, systemActivityDescriptor), group);
    }

    /**
     * Passes Long.MIN_VALUE as external forecasting start time, with no chain and no system
     * activity.
     */
    public void add(final TimeSeriesGroup group, final ModuleInstanceDescriptor descriptor, final EnsembleMember member, final Period period) {
        add(
                group,
                descriptor.getPersistentId(),
                member,
                period,
                Long.MIN_VALUE,
                ModuleRunChain.NONE,
                SystemActivityDescriptor.NONE
        );
    }

    public void add(final TimeSeriesGroup group,
                    final String persistentId,
                    final EnsembleMember member,
                    final Period period) {
        add(
                group,
                persistentId,
                member,
                period,
                Long.MIN_VALUE,
                ModuleRunChain.NONE,
                SystemActivityDescriptor.NONE
        );
    }

    public void add(final TimeSeriesGroup group,
                    final ModuleInstanceDescriptor descriptor,
                    final EnsembleMember member,
                    final Period period,
                    final long externalForecastingStartTime,
                    final SystemActivityDescriptor systemActivityDescriptor) {
        add(
                group,
                descriptor.getPersistentId(),
                member,
                period,
                externalForecastingStartTime,
                ModuleRunChain.NONE,
                systemActivityDescriptor
        );
    }

    /**
     * Only simulated historical groups may be added with a module run chain.
     */
    public void add(final TimeSeriesGroup group,
                    final ModuleInstanceDescriptor descriptor,
                    final EnsembleMember member,
                    final Period period,
                    final ModuleRunChain chain) {
        // Assert
        Arguments.require.notNull(group)
                    .notNull(descriptor)
                    .isTrue(descriptor != ModuleInstanceDescriptor.NONE ||
                            group.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT ||
                            group.getValueType() == TimeSeriesValueType.RATING_CURVE)
                    .notNull(member)
                    .equals(group.isEnsemble(), member != EnsembleMember.MAIN)
                    .same(TimeSeriesType.SIMULATED_HISTORICAL, group.getTimeSeriesType());

        //Delegate
        add(
                group,
                descriptor.getPersistentId(),
                member,
                period,
                Long.MIN_VALUE,
                chain,
                SystemActivityDescriptor.NONE
        );
    }

    /**
     * A period other than ANY_TIME is only accepted for simulated forecasting or temporary groups.
     */
    public void add(final TimeSeriesGroup group,
                    final ModuleInstanceDescriptor descriptor,
                    final EnsembleMember member,
                    final Period period,
                    final SystemActivityDescriptor systemActivityDescriptor) {
        // assert
        Arguments.require.not(period != Period.ANY_TIME && !group.getTimeSeriesType().isSimulatedForecastingOrTemporary());
        //delegate
        add(
                group,
                descriptor.getPersistentId(),
                member,
                period,
                Long.MIN_VALUE,
                ModuleRunChain.NONE,
                systemActivityDescriptor
        );
    }

    /**
     * Interning makes equal queries one instance, so duplicate detection below can compare
     * references.
     */
    private void add(TimeSeriesQuery query, TimeSeriesGroup group) {
        // If equal query already exists than
        // use existing query instance,
        // otherwise add this query instance
        // as new unique one.
        query = uniqueQueries.intern(query);
        // TimeSeriesGroup always singular in this use
        // Plural groups are not added to this collection.
        assert group.isSingular();
        // Add query for this group
        assert group.isResolved();
        final int index = group.getIndex();
        // A null result means this is the first query for the group index; the group is then also
        // registered in the singular arrays and the index window.
        Object entry = queries.putIfAbsent(index, query);
        // Group is not yet registered
        if (entry == null) {
            entry = query;
            queries.put(index, entry);
            // Add group
            singularGroups = TimeSeriesGroup.clasz.ensureCapacity(singularGroups, singularGroupsSize + 1);
            singularGroups[singularGroupsSize++] = group;
            singularGroupIndices.add(index);
            if (index < minSingularGroupIndex) minSingularGroupIndex = index;
            if (index > maxSingularGroupIndex) maxSingularGroupIndex = index;
        } else if (entry.getClass() == TimeSeriesQuery.class) {
            // Queries are limited to same group so
            // duplicate query found.
            if (entry == query) return;
            // Store both queries in array.
            final TimeSeriesQuery[] array = new TimeSeriesQuery[2];
            array[0] = (TimeSeriesQuery)entry;
            array[1] = query;
            entry = array;
            queries.put(index, entry);
        } else {
            // Queries are limited to same group so
            // duplicate query found.
            final TimeSeriesQuery[] array = (TimeSeriesQuery[])entry;
            // Arrays may carry trailing null slots; i is the first vacant slot and the end of the
            // used part.
            final int i = ObjectArrayUtils.lastIndexOfNonNull(array, 0, array.length) + 1;
            if (ObjectArrayUtils.indexOfReference(array, 0, i, query) != -1) return;
            // Add query to vacant place.
            if (i < array.length) {
                array[i] = query;
            } else {
                // Extend array to store more queries.
                final TimeSeriesQuery[] moreQueries = TimeSeriesQuery.clasz.copyOfArrayRange(array, 0, i, i + 5);
                moreQueries[i] = query;
                entry = moreQueries;
                queries.put(index, entry);
            }
        }
    }

    /**
     * This search method is capable to interpret singular as well as plural TimeSeriesGroups.
     * Plural groups must have been added before calling this method.
     */
    public boolean contains (final TimeSeriesGroup group) {
        //ALL includes everything
        if (this == ALL) return true;
        //assert
        if (!arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");
        //delegate
        assert group.isResolved();
        return group.isPlural() ? containsPlural(group) : containsSingular(group);
    }

    public boolean containsSingular(final TimeSeriesGroup group) {
        // ALL includes everything
        if (this == ALL) return true;
        // Lookup group in search data structure.
        final int index = group.getIndex();
        // Indices outside [min, max] cannot be registered; this also rejects everything while the
        // collection is empty.
        if (index < minSingularGroupIndex) return false;
        if (index > maxSingularGroupIndex) return false;
        // No lookup for queries with one group.
        if (singularGroupsSize == 1) return true;
        // Lookup group for multiple subscribed queries.
        return singularGroupIndices.contains(index);
    }

    /**
     * Looks up the index of the given plural group in the sorted plural group indices.
     */
    private boolean containsPlural(final TimeSeriesGroup group) {
        // ALL includes everything
        if (this == ALL) return true;
        // Lookup group in search data structure.
        final int index = group.getIndex();
        // Same window test as for singular groups, filled in by addPlurals.
        if (index < minPluralGroupIndex) return false;
        if (index > maxPluralGroupIndex) return false;
        // No lookup for queries with one group.
        if (pluralGroupsSize == 1) return true;
        // Lookup group for multiple subscribed queries.
        return Arrays.binarySearch(sortedPluralGroupIndices, 0, pluralGroupsSize, index) >= 0;
    }

    public boolean contains(final TimeSeriesBlob blob, final TimeSeriesGroup group, final Ensemble ensemble) {
        //assert
        Arguments.require.notNull(blob).notNull(group).isTrue(group.isSingular());
        //ALL includes everything
        if (this == ALL) return true;
        //get group info
        final int index = group.getIndex();
        //test singular groups
        if (index < this.minSingularGroupIndex) return false;
        if (index > this.maxSingularGroupIndex) return false;
        final int singularGroupsSize = this.singularGroupsSize;
        // For fewer than 10 groups a reference scan of the array is used instead of the index set.
        if (singularGroupsSize < 10) {
            if (ObjectArrayUtils.indexOfReference(this.singularGroups, 0, singularGroupsSize, group) == -1) return false;
        } else
            if (!this.singularGroupIndices.contains(index)) return false;

        //group has subscribed query by now: get entry
        final Object interned = this.queries.get(index);
        assert interned != null;
        //prepare data
        final Period period = blob.getPeriod();
        final long externalForecastingStartTime = blob.getExternalForecastingStartTime();
        final SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
        final TimeSeriesType timeSeriesType = group.getTimeSeriesType();
        if (interned.getClass() == TimeSeriesQuery.class) {
            return ((TimeSeriesQuery)interned).contains(blob.getModuleInstanceId(), ensemble, period, externalForecastingStartTime, systemActivityDescriptor,timeSeriesType);
        } else {
            final TimeSeriesQuery[] qs = (TimeSeriesQuery[])interned;
            for (final TimeSeriesQuery q : qs) {
                // The first null ends the used part of the array, so no later query can match.
                if (q == null) return false;
                if (q.contains(blob.getModuleInstanceId(), ensemble, period, externalForecastingStartTime, systemActivityDescriptor,timeSeriesType)) return true;
            }
            return false;
        }
    }

    public boolean contains(final TimeSeriesBlob blob) {
        if (this == ALL) return true;
        final TimeSeriesGroup group = blob.getTimeSeriesGroup();
        final Ensemble ensemble = blob.getEnsembleMembers();
        // A blob matches when any singular group of its own group matches.
        for (int i = 0, n = group.size(); i < n; i++) if (contains(blob, group.get(i), ensemble)) return true;
        return false;
    }

    /**
     * Results are read afterwards through getSearchResult and getSearchResultSize. The array is
     * reused and overwritten by the next call.
     */
    public void findQueries(final TimeSeriesGroup group) {
        Arguments.require.notNull(group);
        if (!arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");

        //unmark previous matches and clear list
        final TimeSeriesQuery[] searchResult = this.searchResult;
        // Marks from the previous search must be cleared, because a query is only added when
        // mark() accepts it. This keeps a query shared by several subgroups from appearing twice.
        for (int i = 0, n = searchResultSize; i < n; i++) searchResult[i].clearMark();
        Arrays.fill(searchResult, 0, searchResultSize, null);
        searchResultSize = 0;
        //search
        if (group.isSingular()) findSingularQueries(group);
        else findPluralQueries(group);
    }

    /**
     * Returns the internal array; only the first getSearchResultSize entries are valid, and the
     * rest may be null or stale capacity.
     */
    public TimeSeriesQuery[] getSearchResult() {
        return searchResult;
    }

    public int getSearchResultSize() {
        return searchResultSize;
    }

    /**
     * Adds all not yet marked queries subscribed to the given singular group
     * to the search result.
     */
    private void findSingularQueries(final TimeSeriesGroup group) {
        // Get group definition
        final int index = group.getIndex();
        // Quick check, by definition in range
        if (index < minSingularGroupIndex) return;
        if (index > maxSingularGroupIndex) return;
        if (!singularGroupIndices.contains(index)) return;
        // Group is indeed (sub)subscribed. Get entry which is not null for sure.
        Object interned = queries.get(index);
        assert interned != null;
        if (interned.getClass() == TimeSeriesQuery.class) {
            final TimeSeriesQuery query = (TimeSeriesQuery)interned;
            if (!query.mark()) return;
            // ensureCapacity may return a new array, so the field must be reassigned before
            // storing.
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
            searchResult[searchResultSize++] = query;
        } else {
            final TimeSeriesQuery[] queries = (TimeSeriesQuery[])interned;
            for (final TimeSeriesQuery query : queries) {
                // Trailing null slots end the used part of the array.
                if (query == null) break;
                if (query.mark()) {
                    searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
                    searchResult[searchResultSize++] = query;
                }
            }
        }
    }

    /**
     * Collects the queries of all singular subgroups of a plural group, each query at most once.
     */
    private void findPluralQueries(final TimeSeriesGroup group) {
        // Quick refusal if we are not subscribed for this group.
        if (!containsPlural(group)) return;
        // Test subscribers
        final int size = uniqueQueries.size();
        // Fast shortcut for single subscriber.
        if (size == 1) {
            // With a single unique query, a contained plural group can only belong to that query,
            // so the subgroup lookup is skipped.
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
            searchResult[searchResultSize++] = uniqueQueries.get(0);
            return;
        }
        // Lookup all subscribers of the singular subgroups.
        for (int i = 0, n = group.size(); i < n; i++) {
            // Lookup subscribed queries for this singular subgroup.
            findSingularQueries(group.get(i));
            // Check if all subscribed queries are found.
            if (searchResultSize == size) return;
        }
    }

    public void clear() {
        uniqueQueries.clear();
        queries.clear();
        Arrays.fill(singularGroups, 0, singularGroupsSize, null);
        singularGroupsSize = 0;
        Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;
        singularGroupIndices.clear();
        // Resetting to -1 means plural groups must be collected again before contains, findQueries
        // or getTimeSeriesGroupCount may be used.
        pluralVersion = -1;
        minSingularGroupIndex = Integer.MAX_VALUE;
        maxSingularGroupIndex = Integer.MIN_VALUE;
        minPluralGroupIndex = Integer.MAX_VALUE;
        maxPluralGroupIndex = Integer.MIN_VALUE;
    }

    public int getSingularTimeSeriesGroupCount() {
        return singularGroupsSize;
    }

    public int getTimeSeriesGroupCount() {
        if (!arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");
        return singularGroupsSize + pluralGroupsSize;
    }

    public TimeSeriesGroup getTimeSeriesGroups(final int i) {
        // Indices below singularGroupsSize address singular groups; higher ones address plural
        // groups, which must have been collected.
        if (i >= singularGroupsSize && !arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");
        if (i >= singularGroupsSize + pluralGroupsSize) throw new IllegalStateException("index >= getTimeSeriesGroupCount()");
        return i < singularGroupsSize ? singularGroups[i] : pluralGroups[i - singularGroupsSize];
    }

    /**
     * Returns a new collection holding only this group's queries for the given module instance and
     * ensemble member. It returns NONE when the group is not subscribed at all.
     */
    public TimeSeriesQueries remain(final TimeSeriesGroup group, final ModuleInstanceDescriptor descriptor, final EnsembleMember member) {
        //assert
        Arguments.require.notNull(group).isTrue(group.isSingular());

        // NONE restricts to nothing, and ALL restricts to a single ANY_TIME query for the given
        // group.
        if (this == NONE) return NONE;
        //make the shortcut results
        if (this == ALL) {
            final TimeSeriesQueries queries = new TimeSeriesQueries(1);
            queries.add(group, descriptor, member, Period.ANY_TIME);
            return queries;
        }
        //quick failure by index
        final int index = group.getIndex();
        if (index < minSingularGroupIndex) return NONE;
        if (index > maxSingularGroupIndex) return NONE;
        if (!singularGroupIndices.contains(index)) return NONE;
        //group has subscribed query by now: get entry
        final Object interned = this.queries.get(index);
        assert interned != null;
        //prepare data
        final String persistentId = descriptor.getPersistentId();
        if (interned.getClass() == TimeSeriesQuery.class) {
            final TimeSeriesQuery q = (TimeSeriesQuery)interned;
            if (q.getModuleInstanceId() != persistentId) return NONE;
            if (!q.getEnsembleMember().equals(member)) return NONE;
            //get here means remaining query
            final TimeSeriesQueries qs = new TimeSeriesQueries(1);
            qs.add(q, group);
            return qs;
        } else {
            final TimeSeriesQuery[] array = (TimeSeriesQuery[])interned;
            final TimeSeriesQueries s = new TimeSeriesQueries(1);
            for (final TimeSeriesQuery q : array) {
                // With several queries the result may be an empty collection instead of NONE.
                if (q == null) return s;
                if (q.getModuleInstanceId() != persistentId) continue;
                if (!q.getEnsembleMember().equals(member)) continue;
                //get here means remaining query
                s.add(q, group);
            }
            return s;
        }
    }

    /**
     * Collects the plural time series groups of the currently registered singular groups.
     * Nothing is done when the plural groups of the given plural version are already collected.
     */
    void addPlurals(final long pluralVersion, final int maxIndex, final AutoLock lock) {
        // Must run under the caller's lock. Collection only happens once per plural version; ALL
        // and NONE need no plural data.
        assert lock.isLocked();
        // Quick, ready after this method.
        if (this == ALL) return;
        if (this == NONE) return;
        // Already set
        if (this.pluralVersion == pluralVersion) return;
        // Register as done
        this.pluralVersion = pluralVersion;
        // Reset of plural groups.
        Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;
        // Gather data.
        final TimeSeriesGroup[] singularGroups = this.singularGroups;
        TimeSeriesGroup[] pluralGroups = this.pluralGroups;
        // Reset of plural groups.
        Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;
        //gather data
        final long[] bits = singularGroupsSize <= 1 ? null : getPluralGroupsBitSet(maxIndex + 1);
        int minPluralGroupIndex = Integer.MAX_VALUE;
        int maxPluralGroupIndex = Integer.MIN_VALUE;
        int pluralGroupsSize = 0;
        for (int si = 0, sn = singularGroupsSize; si < sn; si++) {
            final TimeSeriesGroup individualSingularGroup = singularGroups[si];
            for (int i = 0, n = individualSingularGroup.getPluralGroupsSize(); i < n; i++) {
                // Register only if != TimeSeriesGroup.REMOVED
                final TimeSeriesGroup pluralGroup = individualSingularGroup.getPluralGroup(i);
                if (pluralGroup == TimeSeriesGroup.REMOVED) continue;
                // Assert
                assert !individualSingularGroup.isRemoved();
                // Get plural group index
                final int index = pluralGroup.getIndex();
                // In case of multiple singular groups
                // check if plurals has not yet added.
                if (sn > 1) {
                    if (index > maxIndex) return;
                    // Test if this plural group has already added
                    if (si > 0 && BinaryUtils.isBitSet(bits, index)) continue;
                    BinaryUtils.setBit(bits, index);
                }
                // Add plural group.
                // Ensure capacity for sorted indexes
                this.sortedPluralGroupIndices = Clasz.ints.ensureCapacity(this.sortedPluralGroupIndices, pluralGroupsSize + 1);
                // Set sorted index
                this.sortedPluralGroupIndices[pluralGroupsSize] = index;
                // Ensure capacity for plural groups list
                pluralGroups = TimeSeriesGroup.clasz.ensureCapacity(pluralGroups, pluralGroupsSize + 1);
                // Set plural group.
                pluralGroups[pluralGroupsSize++] = pluralGroup;
                // Define index window for quick evaluation.
                if (index < minPluralGroupIndex) minPluralGroupIndex = index;
                if (index > maxPluralGroupIndex) maxPluralGroupIndex = index;
            }
        }
        // Sort indexes to enable quick collection search.
        Arrays.sort(sortedPluralGroupIndices, 0, pluralGroupsSize);
        // Number of plural groups found.
        this.pluralGroups = pluralGroups;
        this.pluralGroupsSize = pluralGroupsSize;
        // Minimal and maximal index
        this.minPluralGroupIndex = minPluralGroupIndex;
        this.maxPluralGroupIndex = maxPluralGroupIndex;
    }

    public EnsembleMember getSingleEnsembleMember() {
        // Returns null unless exactly one unique query is registered.
        if (uniqueQueries.size() != 1) return null;
        return uniqueQueries.get(0).getEnsembleMember();
    }

    /**
     * Reuses a per-thread array to avoid allocating on every collection. Example: maxBit 128 gives
     * 128 / 64 + 1 = 3 longs. A larger cached array only has its first length words cleared.
     */
    private static long[] getPluralGroupsBitSet(final int maxBit) {
        long[] bits = PLURAL_GROUPS_BIT_SET_CACHE.get();
        final int length = maxBit / 64 + 1;
        if (bits == null || bits.length < length) {
            bits = new long[length];
            PLURAL_GROUPS_BIT_SET_CACHE.set(bits, MemorySizeUtils.sizeOf(bits));
        } else {
            LongArrayUtils.clear(bits, 0, length);
        }
        return bits;
    }

    private boolean arePluralGroupsAdded() {
        // -1 means plural groups have not been collected; ALL and NONE never need them.
        return this.pluralVersion != -1 || this == NONE || this == ALL;
    }

    /**
     * True only when plural groups are collected for exactly this version, or for the sentinels.
     */
    boolean arePluralGroupsAdded(final long pluralVersion) {
        return this.pluralVersion == pluralVersion || this == NONE || this == ALL;
    }

    public long getPluralVersion() {
        return pluralVersion;
    }

    @Override
    public String toString () {
        if (this == NONE) return "NONE";
        if (this == ALL) return "ALL";
        return super.toString();
    }
}
