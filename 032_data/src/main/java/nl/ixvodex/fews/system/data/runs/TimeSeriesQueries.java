/*
 * Collects time series queries per singular time series group and answers whether a group or blob
 * is requested, and by which queries. Each add interns the query and files it under the group's
 * index, so equal queries share one instance. Two bit set layers record, while at most 64 distinct
 * queries exist, which of them apply to each group row. addPlurals must run under the caller's
 * lock before any plural lookup; it derives the plural groups of all singular groups and merges
 * their query bits. findQueries fills a reused result array that callers read through
 * getSearchResult and getSearchResultSize before the next call.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.UniqueList;

/**
 * Set of time series queries, indexed by the singular time series groups they apply to.
 */
public final class TimeSeriesQueries implements None {
    /**
     * ALL and NONE are shared sentinels built by the private constructor; add rejects both, and
     * ALL answers true to every contains check.
     */
    public static final TimeSeriesQueries ALL = new TimeSeriesQueries();
    public static final TimeSeriesQueries NONE = new TimeSeriesQueries();
    /*
     * Thread-local to reuse the bit set array between calls and keep allocations low.
     */
    private static final ThreadLocalCache<long[]> PLURAL_GROUPS_BIT_SET_CACHE = new ThreadLocalCache<>();

    /**
     * Interned queries; a query's position here is its bit number in the per-group bit sets.
     */
    private final UniqueList<TimeSeriesQuery> uniqueQueries;
    /**
     * Keyed by group index, the value is a single query or an array. An array is filled from the
     * front, and its first null ends the list.
     */
    private final IntMap<Object/*TimeSeriesQuery | TimeSeriesQuery[]*/> queries;

    // groups relating to singular queries are cached over here
    private TimeSeriesGroup[] singularGroups;
    /**
     * One long per entry of singularGroups, in the same order; bit i means uniqueQueries.get(i)
     * applies to that group. Bits are only set while uniqueQueries holds at most 64 entries.
     */
    private long[] singularGroupsQueriesBitSets;
    private int singularGroupsSize = 0;
    /**
     * Hash lookup of group indices, used once a linear scan of singularGroups becomes too slow.
     */
    private final IntSet singularGroupIndices; /*(group.getIndex())*/
    /**
     * Both bounds start inverted, so with no groups the range checks below reject every index.
     */
    private int minSingularGroupIndex = Integer.MAX_VALUE;
    private int maxSingularGroupIndex = Integer.MIN_VALUE;

    /*
     * Plural groups of the singular groups, filled by addPlurals().
     */
    private TimeSeriesGroup[] pluralGroups;
    /**
     * Row r holds the OR of the query bits of every singular group that has pluralGroups[r] as a
     * plural.
     */
    private long[] pluralGroupsQueriesBitSets;
    private int pluralGroupsSize = 0;
    /**
     * Holds the same indices as pluralGroups but sorted by addPlurals, so containsPlural can
     * binary search it.
     */
    private int[] sortedPluralGroupIndices = Clasz.ints.emptyArray();
    private int minPluralGroupIndex = Integer.MAX_VALUE;
    private int maxPluralGroupIndex = Integer.MIN_VALUE;

    /**
     * Reused between findQueries calls. Entries past searchResultSize are null, and the entries
     * below it carry marks until the next call clears them.
     */
    private TimeSeriesQuery[] searchResult = TimeSeriesQuery.clasz.emptyArray();
    private int searchResultSize = 0;

    /**
     * -1 means plurals have not been derived since construction or clear; otherwise it is the
     * version passed to the last addPlurals.
     */
    private long pluralVersion = -1;
    /**
     * Set by setSingleBlobQuery. It makes addPlurals a no-op and counts as plurals being added.
     */
    private boolean singleBlobQuery = false;

    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSeriesQueries() {
        // Empty backing arrays, so the sentinels allocate nothing per instance.
        this.uniqueQueries = Clasz.get(TimeSeriesQuery.class).newUniqueList();
        this.queries = new IntMap<>(0);
        this.singularGroups = Clasz.get(TimeSeriesGroup.class).emptyArray();
        this.singularGroupsQueriesBitSets = Clasz.longs.emptyArray();
        this.singularGroupIndices = new IntSet();
        this.pluralGroups = Clasz.get(TimeSeriesGroup.class).emptyArray();
        this.pluralGroupsQueriesBitSets = Clasz.longs.emptyArray();
    }

    /**
     * The capacity sizes the map and the singular and plural arrays up front; it does not limit
     * how many groups can be added.
     */
    public TimeSeriesQueries(int initialCapacity) {
        this.uniqueQueries = TimeSeriesQuery.clasz.newUniqueList();
        this.queries = new IntMap<>(initialCapacity);
        this.singularGroups = TimeSeriesGroup.clasz.newArray(initialCapacity);
        this.singularGroupsQueriesBitSets = Clasz.longs.newArray(initialCapacity);
        this.singularGroupIndices = new IntSet();
        this.pluralGroups = TimeSeriesGroup.clasz.newArray(initialCapacity);
        this.pluralGroupsQueriesBitSets = Clasz.longs.newArray(initialCapacity);
    }

    /**
     * Common path of the public overloads; it validates, builds one query and hands it to
     * add(query, group).
     */
    private void add(TimeSeriesGroup group, @Nullable String moduleInstanceId, EnsembleMember member, Period period,
                     long externalForecastingStartTime, ModuleRunChain chain, SystemActivityDescriptor descriptor) {
        // A module instance id must be given exactly when the group is a module instance group.
        // The member must differ from MAIN exactly when the group is an ensemble group.
        Arguments.require.notNull(group).equals(moduleInstanceId != null, group.isModuleInstance());
        Arguments.require.notNull(member).equals(group.isEnsemble(), member != EnsembleMember.MAIN);
        Arguments.require.isTrue(group.isSingular());
        Arguments.require.notNull(chain);
        Arguments.require.notNull(descriptor);

        ExceptionUtils.illegalStateWhen(this == ALL, "this == ALL");
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");

        final TimeSeriesQuery query = new TimeSeriesQuery(moduleInstanceId, member, period, externalForecastingStartTime, chain, descriptor);
        add(query, group);
    }

    /**
     * No external forecasting start time (Long.MIN_VALUE), no module run chain and no system
     * activity descriptor.
     */
    public void add(TimeSeriesGroup group, ModuleInstanceDescriptor descriptor, EnsembleMember member, Period period) {
        add(group, descriptor.getPersistentId(), member, period, Long.MIN_VALUE, ModuleRunChain.NONE, SystemActivityDescriptor.NONE);
    }

    public void add(TimeSeriesGroup group, @Nullable String moduleInstanceId, EnsembleMember member, Period period) {
        add(group, moduleInstanceId, member, period, Long.MIN_VALUE, ModuleRunChain.NONE, SystemActivityDescriptor.NONE);
    }

    public void add(TimeSeriesGroup group, ModuleInstanceDescriptor descriptor, EnsembleMember member, Period period,
                    long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
        add(group, descriptor.getPersistentId(), member, period, externalForecastingStartTime, ModuleRunChain.NONE, systemActivityDescriptor);
    }

    /**
     * Only for SIMULATED_HISTORICAL groups. The descriptor may be NONE only when the group is a
     * historical event type or has a rating curve value type.
     */
    public void add(TimeSeriesGroup group, ModuleInstanceDescriptor descriptor, EnsembleMember member, Period period,
                    ModuleRunChain chain) {
        Arguments.require.notNull(group);
        Arguments.require.notNull(descriptor).isTrue(!descriptor.isNone() || group.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT || group.getValueType() == TimeSeriesValueType.RATING_CURVE);
        Arguments.require.notNull(member).equals(group.isEnsemble(), member != EnsembleMember.MAIN).same(TimeSeriesType.SIMULATED_HISTORICAL, group.getTimeSeriesType());

        add(group, descriptor.getPersistentId(), member, period, Long.MIN_VALUE, chain, SystemActivityDescriptor.NONE);
    }

    public void add(TimeSeriesGroup group, ModuleInstanceDescriptor descriptor, EnsembleMember member, Period period,
                    SystemActivityDescriptor systemActivityDescriptor) {
        // A period other than ANY_TIME is accepted only for simulated forecasting or temporary
        // groups.
        Arguments.require.not(period != Period.ANY_TIME && !group.getTimeSeriesType().isSimulatedForecastingOrTemporary());
        add(group, descriptor.getPersistentId(), member, period, Long.MIN_VALUE, ModuleRunChain.NONE, systemActivityDescriptor);
    }

    private void add(TimeSeriesQuery query, TimeSeriesGroup group) {
        // Interning replaces an equal query with the stored instance, so the reference comparisons
        // below detect duplicates.
        int internIndexOf = uniqueQueries.internIndexOf(query);
        query = uniqueQueries.get(internIndexOf);

        assert group.isSingular();
        assert group.isResolved();
        final int index = group.getIndex();

        // A null result means this group had no query yet.
        final Object existing = queries.putIfAbsent(index, query);
        final int uniqueQueriesSize = uniqueQueries.size();
        if (existing == null) {
            // first query for this group
            this.queries.put(index, query);

            singularGroups = TimeSeriesGroup.clasz.ensureCapacity(singularGroups, singularGroupsSize + 1);
            // Once more than 64 distinct queries exist, bits can no longer be numbered, and the
            // bit sets stop being maintained.
            if (uniqueQueriesSize <= 64) {
                singularGroupsQueriesBitSets = Clasz.longs.ensureCapacity(singularGroupsQueriesBitSets, singularGroupsSize + 1);
            }
            singularGroups[singularGroupsSize] = group;
            if (uniqueQueriesSize <= 64) {
                // Example: a first query interned at index 3 gives this new row the bit set
                // 0b1000.
                singularGroupsQueriesBitSets[singularGroupsSize] |= (1L << internIndexOf);
            }
            singularGroupsSize++;

            singularGroupIndices.add(index);

            if (index < minSingularGroupIndex) minSingularGroupIndex = index;
            if (index > maxSingularGroupIndex) maxSingularGroupIndex = index;
            return;
        }

        if (uniqueQueriesSize <= 64) {
            // The row is found by reference, in insertion order, among the singular groups added
            // so far.
            int rowIndex = ObjectArrayUtils.indexOfReference(singularGroups, 0, singularGroupsSize, group);
            singularGroupsQueriesBitSets[rowIndex] |= (1L << internIndexOf);
        }

        final Class<?> clazz = existing.getClass();
        if (clazz == TimeSeriesQuery.class) {
            if (existing == query) return;
            // A second distinct query turns the single value into a two-slot array.
            final TimeSeriesQuery[] queries = {(TimeSeriesQuery) existing, query};
            this.queries.put(index, queries);
            return;
        }

        final TimeSeriesQuery[] queries = (TimeSeriesQuery[]) existing;
        if (insert(queries, query)) return;

        // grow
        final int dstSize = queries.length;
        // A full array grows by five slots. Example: with 2 queries held, the third lands at
        // copy[2] and slots 3 to 6 stay null.
        final TimeSeriesQuery[] copy = TimeSeriesQuery.clasz.copyOfArrayRange(queries, 0, dstSize, dstSize + 5);
        copy[dstSize] = query;
        this.queries.put(index, copy);
    }

    /**
     * Returns true when the query is already present or fits in the first null slot, and false
     * when the array is full. Because the array is filled from the front, no query lies past the
     * first null.
     */
    private static boolean insert(final TimeSeriesQuery[] queries, final TimeSeriesQuery query) {
        for (int index = 0; index < queries.length; index++) {
            final TimeSeriesQuery queryOfGroup = queries[index];
            if (queryOfGroup == query) {
                return true; // duplicate
            }
            if (queryOfGroup == null) {
                queries[index] = query;
                return true;
            }
        }
        return false;
    }

    public boolean contains(TimeSeriesGroup group) {
        if (this == ALL) return true;

        // A plural lookup before addPlurals would see stale or empty plural data, so calls before
        // it fail unless this is a sentinel or a single blob query.
        ExceptionUtils.illegalStateWhen(!arePluralGroupsAdded(), "!pluralGroupsAdded");
        assert group.isResolved();
        if (group.isPlural()) return containsPlural(group);
        return containsSingular(group);
    }

    public boolean containsSingular(TimeSeriesGroup group) {
        if (this == ALL) return true;

        final int index = group.getIndex();
        if (index < minSingularGroupIndex) return false;
        if (index > maxSingularGroupIndex) return false;

        // With one group the range check above already left min == max == its index, so a matching
        // index must be that group.
        if (singularGroupsSize == 1) return true;
        return singularGroupIndices.contains(index);
    }

    /**
     * @param group plural group for which to check if it is requested in the queries
     * @return whether the requested queries contain a query that contains the given group
     */
    private boolean containsPlural(TimeSeriesGroup group) {
        if (this == ALL) return true;

        final int index = group.getIndex();
        if (index < minPluralGroupIndex) return false;
        if (index > maxPluralGroupIndex) return false;

        // Same shortcut as for singular groups. It is also what lets setSingleBlobQuery skip
        // filling sortedPluralGroupIndices.
        if (pluralGroupsSize == 1) return true;

        // Only the first pluralGroupsSize entries are valid; the rest of the array may hold stale
        // indices.
        return Arrays.binarySearch(sortedPluralGroupIndices, 0, pluralGroupsSize, index) >= 0;
    }

    /**
     * Returns whether the given blob is contained in this query object as part of the
     * given group.
     *
     * @param blob     time series blob
     * @param group    singular group
     * @param ensemble ensemble containing the member of the blob
     * @return true if the blob is contained in this query
     */
    public boolean contains(TimeSeriesBlob blob, TimeSeriesGroup group, Ensemble ensemble) {
        Arguments.require.notNull(blob);
        Arguments.require.notNull(group).isTrue(group instanceof TimeSeriesGroup.ResolvedSingularTimeSeriesGroup);
        if (this == ALL) return true;

        final int index = group.getIndex();
        if (index < minSingularGroupIndex) return false;
        if (index > maxSingularGroupIndex) return false;

        final int groupsSize = this.singularGroupsSize;
        // Below 10 groups a reference scan of the array is assumed cheaper than hashing.
        if (groupsSize < 10) { // linear search
            int rowIndex = ObjectArrayUtils.indexOfReference(singularGroups, 0, groupsSize, group);
            if (rowIndex == -1) return false;

        } else { // group index hash table search
            if (!singularGroupIndices.contains(index)) return false;
        }

        // Any index that passed the checks above was added through add(query, group), so the map
        // holds an entry.
        final Object existing = queries.get(index);
        assert existing != null;

        final Period period = blob.getPeriod();
        final long externalForecastingStartTime = blob.getExternalForecastingStartTime();
        final SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
        final TimeSeriesType timeSeriesType = group.getTimeSeriesType();

        if (existing.getClass() == TimeSeriesQuery.class) {
            final TimeSeriesQuery query = (TimeSeriesQuery) existing;
            return query.contains(blob.getModuleInstanceId(), ensemble, period, externalForecastingStartTime, systemActivityDescriptor, timeSeriesType);
        }
        final TimeSeriesQuery[] queries = (TimeSeriesQuery[]) existing;
        for (final TimeSeriesQuery query : queries) {
            // The first null ends the filled part of the array.
            if (query == null) return false;
            if (query.contains(blob.getModuleInstanceId(), ensemble, period, externalForecastingStartTime, systemActivityDescriptor, timeSeriesType)) {
                return true;
            }
        }
        return false;
    }

    // results are kept in the reused searchResult array
    void findQueries(TimeSeriesGroup group, long queriesBitSet) {
        Arguments.require.notNull(group);

        ExceptionUtils.illegalStateWhen(!arePluralGroupsAdded(), "!pluralGroupsAdded");

        final TimeSeriesQuery[] result = searchResult;
        for (int index = 0, end = searchResultSize; index < end; index++) {
            // Marks stop a query from being reported twice within one search. They are cleared
            // here so that the previous result's queries can be found again.
            result[index].clearMark();
        }
        Arrays.fill(searchResult, 0, searchResultSize, null);
        searchResultSize = 0;

        if (group.isSingular()) findSingularQueries(group);
        else findPluralQueries(group, queriesBitSet);
    }

    TimeSeriesQuery[] getSearchResult() {
        return ObjectUtils.unsafe(searchResult);
    }

    int getSearchResultSize() {
        return searchResultSize;
    }

    private void findSingularQueries(TimeSeriesGroup group) {
        final int index = group.getIndex();

        if (index < minSingularGroupIndex) return;
        if (index > maxSingularGroupIndex) return;
        if (!singularGroupIndices.contains(index)) return;

        final Object existing = queries.get(index);
        assert existing != null;

        if (existing.getClass() == TimeSeriesQuery.class) {
            final TimeSeriesQuery query = (TimeSeriesQuery) existing;
            // mark() returning false means this query was already collected earlier in the same
            // search, for example through another child of a plural group.
            if (!query.mark()) return; // duplicate
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
            searchResult[searchResultSize++] = query;
            return;
        }

        for (final TimeSeriesQuery query : (TimeSeriesQuery[]) existing) {
            if (query == null) return;
            if (!query.mark()) continue; // duplicate
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
            searchResult[searchResultSize++] = query;
        }
    }

    private void findPluralQueries(TimeSeriesGroup group, long queriesBitSet) {
        // The caller's queriesBitSet must be the row of this group from
        // getTimeSeriesGroupQueryBitSet.
        if (!containsPlural(group)) return;

        final int uniqueQueriesSize = uniqueQueries.size();
        // A single query is reported without marking, because no other query could duplicate it.
        if (uniqueQueriesSize == 1) { // single query
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
            searchResult[searchResultSize++] = uniqueQueries.get(0);
            return;
        }

        // Queries are reported in uniqueQueries order. Example: bit set 0b101 yields queries 0 and
        // 2, with capacity grown by bitCount 2 first.
        if (uniqueQueriesSize <= 64) {
            assert queriesBitSet != 0;
            searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + Long.bitCount(queriesBitSet));
            for (int i = 0; i < uniqueQueriesSize; i++) {
                if ((queriesBitSet & (1L << i)) == 0) continue;
                searchResult[searchResultSize++] = uniqueQueries.get(i);
            }
            return;
        }

        // Above 64 queries no bit sets exist. The children are searched one by one, and marks
        // remove queries shared between children.
        for (int index = 0, end = group.size(); index < end; index++) {
            findSingularQueries(group.get_2(index));
            // Once every distinct query has been collected, the remaining children cannot add
            // more.
            if (searchResultSize == uniqueQueriesSize) return;
        }
    }

    public void clear() {
        // Emptying the interned list restarts bit numbering at 0 for later adds.
        uniqueQueries.clear();

        queries.clear();
        Arrays.fill(singularGroups, 0, singularGroupsSize, null);
        // The whole array is zeroed, not just the used rows, so later OR operations start from
        // empty rows.
        Arrays.fill(singularGroupsQueriesBitSets, 0L);
        singularGroupsSize = 0;

        Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;

        singularGroupIndices.clear();

        // Resetting the version forces the next addPlurals to derive the plurals again.
        pluralVersion = -1;

        minSingularGroupIndex = Integer.MAX_VALUE;
        maxSingularGroupIndex = Integer.MIN_VALUE;
        minPluralGroupIndex = Integer.MAX_VALUE;
        maxPluralGroupIndex = Integer.MIN_VALUE;
    }

    int getSingularTimeSeriesGroupCount() {
        return singularGroupsSize;
    }

    int getTimeSeriesGroupCount() {
        ExceptionUtils.illegalStateWhen(!arePluralGroupsAdded(), "!pluralGroupsAdded");

        return singularGroupsSize + pluralGroupsSize;
    }

    /**
     * Indices below singularGroupsSize address singular groups and the rest address plural groups.
     * Example: with 3 singular and 2 plural groups, index 4 returns pluralGroups[1].
     */
    public TimeSeriesGroup getTimeSeriesGroups(int index) {

        ExceptionUtils.illegalStateWhen(index >= singularGroupsSize && !arePluralGroupsAdded(), "!pluralGroupsAdded");

        ExceptionUtils.illegalStateWhen(index >= singularGroupsSize + pluralGroupsSize, "index >= getTimeSeriesGroupCount()");


        if (index < singularGroupsSize) {
            return singularGroups[index];
        }
        return pluralGroups[index - singularGroupsSize];
    }

    long getTimeSeriesGroupQueryBitSet(int index) {
        ExceptionUtils.illegalStateWhen(index >= singularGroupsSize && !arePluralGroupsAdded(), "!pluralGroupsAdded");
        ExceptionUtils.illegalStateWhen(index >= singularGroupsSize + pluralGroupsSize, "index >= getTimeSeriesGroupCount()");

        final int uniqueQueriesSize = uniqueQueries.size();
        // With one query, findPluralQueries uses its single-query path. With more than 64 it scans
        // child groups, so no bit set is needed in either case.
        if (uniqueQueriesSize == 1) return 0;

        if (uniqueQueriesSize > 64) return 0;

        if (index < singularGroupsSize) {
            return singularGroupsQueriesBitSets[index];
        }
        return pluralGroupsQueriesBitSets[index - singularGroupsSize];
    }

    /**
     * Restricts this single-query object to the blob's own group. If that group is plural, it
     * becomes the only plural group and addPlurals is skipped from then on.
     */
    public void setSingleBlobQuery(TimeSeriesBlob blob) {
        ExceptionUtils.illegalStateWhen(uniqueQueries.size() != 1, "only one query allowed");
        final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

        singleBlobQuery = true;

        if (timeSeriesGroup.isSingular()) {
            return;
        }

        pluralGroups = new TimeSeriesGroup[]{timeSeriesGroup};
        // Left empty because one query never needs bit sets.
        pluralGroupsQueriesBitSets = Clasz.longs.emptyArray();
        pluralGroupsSize = 1;

        minPluralGroupIndex = timeSeriesGroup.getIndex();
        maxPluralGroupIndex = timeSeriesGroup.getIndex();
    }

    void addPlurals(long pluralVersion, int maxGroupIndex, AutoLock xLock) {
        // The caller must already hold the exclusive lock passed in.
        assert xLock.isLocked();

        if (this == ALL) return;
        if (this == NONE) return;

        if (singleBlobQuery) return;

        // Skips the work when the plurals were already derived for this version.
        if (this.pluralVersion == pluralVersion) return;
        this.pluralVersion = pluralVersion;

        Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;

        final TimeSeriesGroup[] groups = singularGroups;
        TimeSeriesGroup[] pluralGroupsArray = this.pluralGroups;
        Arrays.fill(pluralGroupsArray, 0, pluralGroupsSize, null);
        pluralGroupsSize = 0;

        // The bit set is indexed by plural group index up to maxGroupIndex and comes from the
        // per-thread cache.
        final long[] addedIndexBits = (singularGroupsSize <= 1) // a single singular group cannot yield duplicate plurals, no bit set needed
                ? null
                : getPluralGroupsBitSet(maxGroupIndex + 1);

        int minIndex = Integer.MAX_VALUE;
        int maxIndex = Integer.MIN_VALUE;
        int pluralGroupsSize = 0;

        final int uniqueQueriesSize = uniqueQueries.size();
        // Built fresh and swapped into the field at the end.
        long[] pluralGroupsQueriesBitSets = Clasz.longs.emptyArray();

        long[] groupsQueriesBitSets = this.singularGroupsQueriesBitSets;

        // groups could be duplicate
        final UniqueList<TimeSeriesGroup> pluralGroupsUniqueList = (1 < uniqueQueriesSize && uniqueQueriesSize <= 64)
                ? TimeSeriesGroup.clasz.newUniqueList()
                : null;

        for (int i = 0, end = singularGroupsSize; i < end; i++) {
            final TimeSeriesGroup group = groups[i];
            final TimeSeriesGroup[] childGroups = group.getGroups();
            // With more than 64 queries there are no bits to merge, so 0 is used.
            final long groupQueriesBitSet = uniqueQueriesSize <= 64 ? groupsQueriesBitSets[i] : 0;

            for (int j = 0, size = group.getPluralGroupsSize(); j < size; j++) {
                final TimeSeriesGroup pluralGroup = childGroups[j];

                // REMOVED marks a deleted plural that must not be reported.
                if (pluralGroup == TimeSeriesGroup.REMOVED) continue;
                assert !group.isRemoved();

                final int index = pluralGroup.getIndex();

                if (1 < uniqueQueriesSize && uniqueQueriesSize <= 64) { // grow outside added check because pluralGroup could be a duplicate
                    final int rowIndex = pluralGroupsUniqueList.internIndexOf(pluralGroup);
                    pluralGroupsQueriesBitSets = Clasz.longs.ensureCapacity(pluralGroupsQueriesBitSets, rowIndex + 1);
                    // Example: plural P reached from singular A with bits 0b01 and from B with
                    // 0b10 ends up with row 0b11.
                    pluralGroupsQueriesBitSets[rowIndex] |= groupQueriesBitSet;
                }

                if (singularGroupsSize > 1) {
                    // Indices above maxGroupIndex lie outside the bit set sized from it.
                    if (index > maxGroupIndex) {
                        // group index beyond the given maximum, stop adding
                        return;
                    }
                    // For i == 0 the bit set has just been cleared, so the test is skipped; the
                    // bit is still set for later groups.
                    if (i > 0 && BinaryUtils.isBitSet(addedIndexBits, index))
                        continue; // behaves like a set, never a duplicate
                    BinaryUtils.setBit(addedIndexBits, index);
                }

                sortedPluralGroupIndices = Clasz.ints.ensureCapacity(sortedPluralGroupIndices, pluralGroupsSize + 1);
                sortedPluralGroupIndices[pluralGroupsSize] = index;

                pluralGroupsArray = TimeSeriesGroup.clasz.ensureCapacity(pluralGroupsArray, pluralGroupsSize + 1);
                pluralGroupsArray[pluralGroupsSize++] = pluralGroup;

                if (index < minIndex) minIndex = index;
                if (index > maxIndex) maxIndex = index;
            }
        }

        // containsPlural binary searches this sorted prefix. The order of pluralGroups itself
        // stays unsorted.
        Arrays.sort(sortedPluralGroupIndices, 0, pluralGroupsSize);
        this.pluralGroups = pluralGroupsArray;
        this.pluralGroupsQueriesBitSets = pluralGroupsQueriesBitSets;
        this.pluralGroupsSize = pluralGroupsSize;

        minPluralGroupIndex = minIndex;
        maxPluralGroupIndex = maxIndex;
    }

    @Nullable
    EnsembleMember getSingleEnsembleMember() {
        // Null unless exactly one distinct query exists.
        if (uniqueQueries.size() != 1) return null;
        return uniqueQueries.get(0).getEnsembleMember();
    }

    /**
     * If not yet in the thread-local cache, return a new long[] that is sufficiently large, and cache it for reuse.
     * If the cached array is too small, a larger one is allocated and cached instead.
     * All bits are cleared.
     *
     * @return an array of sufficient size, with all bits clear
     */
    private static long[] getPluralGroupsBitSet(int size) {
        long[] bits = PLURAL_GROUPS_BIT_SET_CACHE.get();
        // One long more than size / 64 is used. Example: size 130 gives 3 longs, or 192 bits,
        // enough for indices 0 to 129.
        int longCount = (size / 64) + 1;
        if (bits != null && bits.length >= longCount) {
            // enough capacity - clear contents and return it
            LongArrayUtils.clear(bits, 0, longCount);
            return bits;
        }
        // (re)allocate, old contents are not needed
        bits = new long[longCount];
        // The array is stored for this thread along with its memory size, replacing any smaller
        // cached one.
        PLURAL_GROUPS_BIT_SET_CACHE.set(bits, MemorySizeUtils.sizeOf(bits));
        return bits;
    }

    private boolean arePluralGroupsAdded() {
        // The sentinels and single blob queries never derive plurals, so they count as always
        // ready.
        return pluralVersion != -1
                || this == NONE || this == ALL || singleBlobQuery;
    }

    boolean arePluralGroupsAdded(long externalVersion) {
        // True only when the plurals were derived for exactly this external version; a mismatch
        // tells the caller to run addPlurals again.
        return pluralVersion == externalVersion
                || this == NONE || this == ALL || singleBlobQuery;
    }

    long getPluralVersion() {
        return pluralVersion;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        if (this == ALL) return "ALL";
        return super.toString();
    }

    public boolean isNone() {
        return this == NONE;
    }
}
