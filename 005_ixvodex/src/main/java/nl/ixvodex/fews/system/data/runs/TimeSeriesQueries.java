/*
 * Holds, for each singular time series group, the set of queries that apply to it, and answers
 * fast membership and lookup questions for groups and binary blobs. The add overloads check their
 * arguments, intern each query in uniqueQueries, and record it per group index. The first 64
 * interned queries also get one bit each in a per-group long bit set. addPlurals must run, under a
 * lock, before contains(group), findQueries or getTimeSeriesGroupCount. It derives the plural
 * groups from the parents of the singular groups, together with their sorted indices and their
 * query bit sets. findQueries then fills the reusable searchResult buffer, which is read back
 * through getSearchResult and getSearchResultSize.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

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
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.UniqueList;

/**
 * Container of time series queries per time series group.
 * Contains methods to quickly test whether TimeSeries and TimeSeriesGroup satisfy
 * the queries.
 */
public final class TimeSeriesQueries implements None {

	/**
	 * ALL and NONE are sentinels compared by identity: ALL matches everything and NONE nothing.
	 * The private add throws for both, and both count as having their plural groups added.
	 */
	public static final TimeSeriesQueries ALL = new TimeSeriesQueries(0);
	public static final TimeSeriesQueries NONE = new TimeSeriesQueries(0);

	/**
	 * A per-thread bit set that addPlurals reuses to skip plural group indices it has already
	 * seen, so each rebuild does not allocate a fresh array.
	 */
	private static final ThreadLocalCache<long[]> PLURAL_GROUPS_BIT_SET_CACHE =
			new ThreadLocalCache<long[]>();

	/**
	 * Interned queries. A query's position in this list is its bit in the query bit sets, which is
	 * why only the first 64 queries get bits.
	 */
	private final UniqueList<TimeSeriesQuery> uniqueQueries;
	/**
	 * Maps a singular group index to either one TimeSeriesQuery or a TimeSeriesQuery[] whose used
	 * entries come first and whose tail is null; every reader stops at the first null.
	 */
	private final IntMap<Object> queries;

	/**
	 * Singular groups in insertion order; singularGroupsQueriesBitSets holds the bit set for the
	 * group at the same position. The index set and the min/max bounds let lookups reject an index
	 * before any hash lookup.
	 */
	private TimeSeriesGroup[] singularGroups;
	private long[] singularGroupsQueriesBitSets;
	private int singularGroupsSize = 0;
	private final IntSet singularGroupIndices;
	private int minSingularGroupIndex = Integer.MAX_VALUE;
	private int maxSingularGroupIndex = Integer.MIN_VALUE;

	/**
	 * Plural groups, rebuilt by addPlurals from the plural parents of the singular groups. Only
	 * the first pluralGroupsSize entries of these arrays are valid, and sortedPluralGroupIndices
	 * is kept sorted for the binary search in containsPlural.
	 */
	private TimeSeriesGroup[] pluralGroups;
	private long[] pluralGroupsQueriesBitSets;
	private int pluralGroupsSize = 0;
	private int[] sortedPluralGroupIndices = Clasz.ints.emptyArray();
	private int minPluralGroupIndex = Integer.MAX_VALUE;
	private int maxPluralGroupIndex = Integer.MIN_VALUE;

	/**
	 * A buffer that findQueries reuses and refills; only the first searchResultSize entries are
	 * valid.
	 */
	private TimeSeriesQuery[] searchResult = TimeSeriesQuery.clasz.emptyArray();
	private int searchResultSize = 0;

	/**
	 * The plural version the plural groups were last built for. The value -1 means they were never
	 * built, and then contains(group), findQueries and getTimeSeriesGroupCount throw unless
	 * singleBlobQuery is set.
	 */
	private long pluralVersion = -1;
	private boolean singleBlobQuery;

	public TimeSeriesQueries(final int initialCapacity) {
		uniqueQueries = TimeSeriesQuery.clasz.newUniqueList();
		queries = new IntMap<Object>(initialCapacity);
		singularGroups = TimeSeriesGroup.clasz.newArray(initialCapacity);
		singularGroupsQueriesBitSets = Clasz.longs.newArray(initialCapacity);
		singularGroupIndices = new IntSet();
		pluralGroups = TimeSeriesGroup.clasz.newArray(initialCapacity);
		pluralGroupsQueriesBitSets = Clasz.longs.newArray(initialCapacity);
	}

	/**
	 * Requires a module instance id exactly when the group is a module instance group, a non-MAIN
	 * ensemble member exactly for ensemble groups, and a singular group. It then builds the query
	 * and passes it to add(query, group).
	 */
	private void add(final TimeSeriesGroup group,
									 final String moduleInstanceId,
									 final EnsembleMember ensembleMember,
									 final Period timeSpan,
									 final long externalForecastingStartTime,
									 final ModuleRunChain moduleRunChain,
									 final SystemActivityDescriptor systemActivityDescriptor) {
		Arguments.require.notNull(group)
				.equals(moduleInstanceId != null, group.isModuleInstance())
				.notNull(ensembleMember)
				.equals(group.isEnsemble(), ensembleMember != EnsembleMember.MAIN)
				.isTrue(group.isSingular())
				.notNull(moduleRunChain)
				.notNull(systemActivityDescriptor);

		if (this == ALL) {
			throw new IllegalStateException("this == ALL");
		}

		if (this == NONE) {
			throw new IllegalStateException("this == NONE");
		}

		add(new TimeSeriesQuery(moduleInstanceId, ensembleMember, timeSpan, externalForecastingStartTime, moduleRunChain, systemActivityDescriptor),
				group);
	}

	/**
	 * Adds time series to the container.
	 *
	 * @param group    time series to add
	 * @param moduleInstanceDescriptor module instance of the time series
	 * @param timeSpan period
	 */
	public void add(final TimeSeriesGroup group,
									final ModuleInstanceDescriptor moduleInstanceDescriptor,
									final EnsembleMember ensembleMember,
									final Period timeSpan) {
		add(group, moduleInstanceDescriptor.getPersistentId(), ensembleMember, timeSpan, Long.MIN_VALUE, ModuleRunChain.NONE, SystemActivityDescriptor.NONE);
	}

	public void add(final TimeSeriesGroup group,
									final String moduleInstanceId,
									final EnsembleMember ensembleMember,
									final Period timeSpan) {
		add(group, moduleInstanceId, ensembleMember, timeSpan, Long.MIN_VALUE, ModuleRunChain.NONE, SystemActivityDescriptor.NONE);
	}

	/**
	 * Adds ModuleInstance time series to container.
	 *
	 * @param input       ModuleInstance time series
	 * @param moduleDescriptor module instance of the time series
	 * @param timeSpan    period
	 */
	public void add(final TimeSeriesGroup input,
									final ModuleInstanceDescriptor moduleDescriptor,
									final EnsembleMember ensembleMember,
									final Period timeSpan,
									final long externalForecastingStartTime,
	                final SystemActivityDescriptor systemActivityDescriptor) {
		add(input, moduleDescriptor.getPersistentId(), ensembleMember, timeSpan, externalForecastingStartTime, ModuleRunChain.NONE, systemActivityDescriptor);
	}

	/**
	 * Adds simulated historical ModuleInstance time series to the container.
	 *
	 * @param group     time series to add
	 * @param moduleDescriptor module instance of the time series
	 * @param ensembleMember ensemble member of the time series
	 * @param timeSpan  period this ModuleInstance have run for
	 * @param moduleRunChain module run chain to refer which other module runs may be used
	 */
	public void add(final TimeSeriesGroup group,
									final ModuleInstanceDescriptor moduleDescriptor,
									final EnsembleMember ensembleMember,
									final Period timeSpan,
									final ModuleRunChain moduleRunChain) {
		Arguments.require.notNull(group)
				.notNull(moduleDescriptor)
				.isTrue(!moduleDescriptor.isNone() || group.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT || group.getValueType() == TimeSeriesValueType.RATING_CURVE)
				.notNull(ensembleMember)
				.equals(group.isEnsemble(), ensembleMember != EnsembleMember.MAIN)
				.same(TimeSeriesType.SIMULATED_HISTORICAL, group.getTimeSeriesType());

		add(group, moduleDescriptor.getPersistentId(), ensembleMember, timeSpan, Long.MIN_VALUE, moduleRunChain, SystemActivityDescriptor.NONE);
	}

	/**
	 * Adds time series to container; a period other than ANY_TIME is only allowed for
	 * simulated forecasting or temporary time series.
	 *
	 * @param group       time series to add
	 * @param moduleDescriptor module instance of the time series
	 * @param ensembleMember ensemble member of the time series
	 * @param timeSpan    period this module instance have run for
	 */
	public void add(final TimeSeriesGroup group,
									final ModuleInstanceDescriptor moduleDescriptor,
									final EnsembleMember ensembleMember,
									final Period timeSpan,
									final SystemActivityDescriptor systemActivityDescriptor) {
		// A timeSpan other than ANY_TIME is rejected unless the group's time series type is
		// simulated forecasting or temporary.
		Arguments.require.not(timeSpan != Period.ANY_TIME && !group.getTimeSeriesType().isSimulatedForecastingOrTemporary());

		add(group, moduleDescriptor.getPersistentId(), ensembleMember, timeSpan, Long.MIN_VALUE, ModuleRunChain.NONE, systemActivityDescriptor);
	}

	/**
	 * Interns the query, so that equal queries share one instance and one bit index. Example: q0,
	 * q1 and q2 are interned at 0, 1 and 2, and group g is added with q0 and then q2; g's bit set
	 * becomes 0b101 = 5 and its map entry becomes the array [q0, q2].
	 */
	void add(final TimeSeriesQuery query, final TimeSeriesGroup group) {
		final int internIndexOf = uniqueQueries.internIndexOf(query);
		final TimeSeriesQuery internedQuery = uniqueQueries.get(internIndexOf);

		assert group.isSingular();
		assert group.isResolved();

		final int index = group.getIndex();
		// putIfAbsent returns null only when the group index was new, so this branch runs once per
		// group and appends the group to the parallel arrays.
		final Object existing = queries.putIfAbsent(index, internedQuery);

		if (existing == null) {
			queries.put(index, internedQuery);
			singularGroups = TimeSeriesGroup.clasz.ensureCapacity(singularGroups, singularGroupsSize + 1);
			// The bit set array grows only when a bit will be written, because queries interned at
			// position 64 or later get no bit.
			if (internIndexOf < 64) singularGroupsQueriesBitSets = Clasz.longs.ensureCapacity(singularGroupsQueriesBitSets, singularGroupsSize + 1);

			singularGroups[singularGroupsSize] = group;
			if (internIndexOf < 64) singularGroupsQueriesBitSets[singularGroupsSize] |= 1L << internIndexOf;
			singularGroupsSize++;

			singularGroupIndices.add(index);
			if (index < minSingularGroupIndex) minSingularGroupIndex = index;
			if (index > maxSingularGroupIndex) maxSingularGroupIndex = index;

			return;
		}

		// A group that is already present keeps its position, found by reference, and the new
		// query's bit is ORed in; setting the same bit twice changes nothing.
		if (internIndexOf < 64) {
			final int indexOfReference = ObjectArrayUtils.indexOfReference(singularGroups, 0, singularGroupsSize, group);
			singularGroupsQueriesBitSets[indexOfReference] |= 1L << internIndexOf;
		}

		// An entry holding a single query becomes a two-element array when a second, different
		// interned query arrives; the same instance is ignored.
		if (existing.getClass() == TimeSeriesQuery.class) {
			if (existing == internedQuery) return;

			final TimeSeriesQuery[] queryArray = {(TimeSeriesQuery) existing, internedQuery};
			queries.put(index, queryArray);

		} else {
			final TimeSeriesQuery[] queryArray = (TimeSeriesQuery[]) existing;
			// The next free slot is one past the last non-null entry; a reference already among
			// the used entries is not added again.
			final int nextFree = ObjectArrayUtils.lastIndexOfNonNull(queryArray, 0, queryArray.length) + 1;

			if (ObjectArrayUtils.indexOfReference(queryArray, 0, nextFree, internedQuery) != -1) return;

			if (nextFree < queryArray.length) {
				queryArray[nextFree] = internedQuery;

			} else {
				// A full array is copied with five spare null slots, so that the following adds
				// can fill it in place.
				final TimeSeriesQuery[] grownArray =
						TimeSeriesQuery.clasz.copyOfArrayRange(queryArray, 0, nextFree, nextFree + 5);

				grownArray[nextFree] = internedQuery;
				queries.put(index, grownArray);
			}
		}
	}

	/**
	 * Tests whether time series belongs to container.
	 * Looks up time series with help of its group index.
	 *
	 * @param group time series
	 * @return <code>true</code> if the group is present in container, otherwise <code>false</code>
	 */
	public boolean contains(final TimeSeriesGroup group) {
		if (this == ALL) return true;

		// Plural group membership depends on addPlurals having built the sorted plural indices.
		if (!arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");
		assert group.isResolved();

		return group.isPlural() ? containsPlural(group) : containsSingular(group);
	}

	public boolean containsSingular(final TimeSeriesGroup group) {
		if (this == ALL) return true;

		final int index = group.getIndex();
		if (index < minSingularGroupIndex) return false;
		if (index > maxSingularGroupIndex) return false;
		// With one singular group, min and max are both its index, so passing the range checks
		// already proves a match.
		if (singularGroupsSize == 1) return true;

		return singularGroupIndices.contains(index);
	}

	private boolean containsPlural(final TimeSeriesGroup group) {
		if (this == ALL) return true;

		final int index = group.getIndex();
		if (index < minPluralGroupIndex) return false;
		if (index > maxPluralGroupIndex) return false;
		// With one plural group the range check alone decides. This also covers
		// setSingleBlobQuery, which does not fill sortedPluralGroupIndices.
		if (pluralGroupsSize == 1) return true;

		return Arrays.binarySearch(sortedPluralGroupIndices, 0, pluralGroupsSize, index) >= 0;
	}

	/**
	 * Tests whether BLOB time series values belong to container.
	 *
	 * @param timeSeriesBlob binary time series values
	 * @return <code>true</code> if container contains such BLOB, otherwise <code>false</code>
	 */
	public boolean contains(final TimeSeriesBlob timeSeriesBlob,
													final TimeSeriesGroup group,
													final Ensemble ensemble) {
		// The group must be a member of the container. The blob's module instance, period,
		// forecasting start time and system activity are then tested against each query stored for
		// it; the first query that accepts the blob gives true.
		Arguments.require.notNull(timeSeriesBlob).notNull(group).isTrue(group.isSingular());
		if (this == ALL) return true;

		final int index = group.getIndex();
		if (index < minSingularGroupIndex) return false;
		if (index > maxSingularGroupIndex) return false;

		final int singularGroupsSize = this.singularGroupsSize;
		// Below ten groups, a reference scan of singularGroups is used instead of the hash set
		// lookup.
		if (singularGroupsSize < 10) {
			if (ObjectArrayUtils.indexOfReference(singularGroups, 0, singularGroupsSize, group) == -1) {
				return false;
			}
		} else if (!singularGroupIndices.contains(index)) {
			return false;
		}

		final Object entry = queries.get(index);
		assert entry != null;

		final Period timeSpan = timeSeriesBlob.getPeriod();
		final long externalForecastingStartTime = timeSeriesBlob.getExternalForecastingStartTime();
		final SystemActivityDescriptor systemActivityDescriptor = timeSeriesBlob.getSystemActivityDescriptor();
		final TimeSeriesType timeSeriesType = group.getTimeSeriesType();

		if (entry.getClass() == TimeSeriesQuery.class) {
			return ((TimeSeriesQuery) entry).contains(timeSeriesBlob.getModuleInstanceId(),
					ensemble, timeSpan, externalForecastingStartTime, systemActivityDescriptor, timeSeriesType);
		}

		final TimeSeriesQuery[] queries = (TimeSeriesQuery[]) entry;

		for (final TimeSeriesQuery query : queries) {
			// A null marks the end of the used entries, so no later query can match.
			if (query == null) return false;
			if (query.contains(timeSeriesBlob.getModuleInstanceId(),
					ensemble, timeSpan,
					externalForecastingStartTime, systemActivityDescriptor, timeSeriesType))
				return true;
		}

		return false;
	}

	/**
	 * Tests whether BLOB time series values belong to container.
	 *
	 * @param timeSeriesBlob binary time series values
	 * @return <code>true</code> if container contains such BLOB, otherwise <code>false</code>
	 */
	public boolean contains(final TimeSeriesBlob timeSeriesBlob) {
		// Tests each member of the blob's group in turn and stops at the first one that has a
		// query accepting the blob.
		if (this == ALL) return true;

		final TimeSeriesGroup group = timeSeriesBlob.getTimeSeriesGroup();
		final Ensemble ensemble = timeSeriesBlob.getEnsembleMembers();
		final int size = group.size();

		for (int i = 0; i < size; i++) {
			if (contains(timeSeriesBlob, group.get(i), ensemble)) return true;
		}

		return false;
	}

	/**
	 * Finds the queries for the given group. The result is available through
	 * getSearchResult() and getSearchResultSize().
	 *
	 * @param group reference series
	 * @param queryBitSet bit set of the queries of a plural group
	 */
	public void findQueries(final TimeSeriesGroup group, final long queryBitSet) {
		Arguments.require.notNull(group);
		if (!arePluralGroupsAdded()) throw new IllegalStateException("!pluralGroupsAdded");

		final TimeSeriesQuery[] searchResult = this.searchResult;
		final int searchResultSize = this.searchResultSize;

		// Marks left by the previous search are cleared first, so within one call a set mark means
		// the query is already in the result.
		for (int i = 0; i < searchResultSize; i++) searchResult[i].clearMark();
		Arrays.fill(searchResult, 0, this.searchResultSize, null);

		this.searchResultSize = 0;

		if (group.isSingular()) {
			findSingularQueries(group);
		} else {
			findPluralQueries(group, queryBitSet);
		}
	}

	/**
	 * Gets time series selectors from last search operation
	 *
	 * @return time series selectors along with related time period and module
	 */
	public TimeSeriesQuery[] getSearchResult() {
		return searchResult;
	}

	public int getSearchResultSize() {
		return searchResultSize;
	}

	private void findSingularQueries(final TimeSeriesGroup group) {
		final int index = group.getIndex();

		if (index < minSingularGroupIndex) return;
		if (index > maxSingularGroupIndex) return;

		if (!singularGroupIndices.contains(index)) return;
		final Object entry = queries.get(index);
		assert entry != null;

		if (entry.getClass() == TimeSeriesQuery.class) {
			final TimeSeriesQuery query = (TimeSeriesQuery) entry;
			// mark() returning false means this query was already collected during this search, so
			// it is not added twice.
			if (!query.mark()) return;

			searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
			searchResult[searchResultSize++] = query;

			return;
		}

		for (final TimeSeriesQuery query : (TimeSeriesQuery[]) entry) {
			if (query == null) return;
			if (query.mark()) {
				searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
				searchResult[searchResultSize++] = query;
			}
		}
	}

	private void findPluralQueries(final TimeSeriesGroup group, final long queryBitSet) {
		if (!containsPlural(group)) return;
		final int size = uniqueQueries.size();

		if (size == 1) { // the only query applies to every contained plural group
			searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + 1);
			searchResult[searchResultSize++] = uniqueQueries.get(0);
			return;
		}

		// Bit i selects uniqueQueries.get(i). Example: with three queries and queryBitSet 0b101,
		// the result gets q0 and q2 after capacity for bitCount = 2 more entries is ensured.
		if (size <= 64) {
			assert queryBitSet != 0;
			searchResult = TimeSeriesQuery.clasz.ensureCapacity(searchResult, searchResultSize, searchResultSize + Long.bitCount(queryBitSet));
			for (int i = 0; i < size; i++) {
				if ((queryBitSet & (1L << i)) != 0) searchResult[searchResultSize++] = uniqueQueries.get(i);
			}
			return;
		}

		// With more than 64 queries there are no bit sets, so queries are collected from each
		// member group, and marks prevent duplicates. The loop stops once all size distinct
		// queries have been found.
		final int groupCount = group.size();

		for (int i = 0; i < groupCount; i++) {
			findSingularQueries(group.get(i));
			if (searchResultSize == size) {
				return;
			}
		}
	}

	/**
	 * Clears container.
	 */
	public void clear() {
		// Empties queries, groups and bounds, and resets pluralVersion to -1 so that the next
		// addPlurals rebuilds.
		uniqueQueries.clear();
		queries.clear();

		Arrays.fill(singularGroups, 0, singularGroupsSize, null);
		Arrays.fill(singularGroupsQueriesBitSets, 0L);
		singularGroupsSize = 0;

		Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
		pluralGroupsSize = 0;

		singularGroupIndices.clear();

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

	public TimeSeriesGroup getTimeSeriesGroups(final int index) {
		// Groups share one index space: positions below singularGroupsSize are singular groups,
		// and the positions after them are plural groups. Singular positions can be read before
		// addPlurals has run.
		if (index < singularGroupsSize || arePluralGroupsAdded()) {
			if (index < singularGroupsSize + pluralGroupsSize) {
				return index < singularGroupsSize ?
						singularGroups[index] :
						pluralGroups[index - singularGroupsSize];

			} else {
				throw new IllegalStateException("index >= getTimeSeriesGroupCount()");
			}

		} else {
			throw new IllegalStateException("!pluralGroupsAdded");
		}
	}

	public long getTimeSeriesGroupQueryBitSet(final int index) {
		if (index < singularGroupsSize || arePluralGroupsAdded()) {
			if (index < singularGroupsSize + pluralGroupsSize) {
				final int size = uniqueQueries.size();
				// Returns 0 in the two cases where findPluralQueries does not read the bit set:
				// exactly one query, or more than 64 queries.
				if (size == 1) return 0;
				if (size > 64) return 0;
				return index < singularGroupsSize ?
						singularGroupsQueriesBitSets[index] :
						pluralGroupsQueriesBitSets[index - singularGroupsSize];
			}
			throw new IllegalStateException("index >= getTimeSeriesGroupCount()");
		}

		throw new IllegalStateException("!pluralGroupsAdded");
	}

	/**
	 * Creates container with the queries of this container for a particular module, ensemble member and group.
	 *
	 * @param folder      singular time series group
	 * @param moduleDescriptor module instance the queries should belong to
	 * @param ensembleMember ensemble member the queries should belong to
	 * @return data selectors container
	 */
	public TimeSeriesQueries remain(final TimeSeriesGroup folder,
																	final ModuleInstanceDescriptor moduleDescriptor,
																	final EnsembleMember ensembleMember) {
		// Builds a new container holding only the queries of this singular folder whose module
		// instance id and ensemble member match. ALL gives a fresh container with one ANY_TIME
		// query, and a folder that is absent gives NONE.
		Arguments.require.notNull(folder).isTrue(folder.isSingular());
		if (this == NONE) return NONE;
		if (this == ALL) {
			final TimeSeriesQueries remaining = new TimeSeriesQueries(1);
			remaining.add(folder, moduleDescriptor, ensembleMember, Period.ANY_TIME);
			return remaining;
		}

		final int index = folder.getIndex();

		if (index < minSingularGroupIndex) return NONE;
		if (index > maxSingularGroupIndex) return NONE;

		if (!singularGroupIndices.contains(index)) return NONE;
		final Object entry = queries.get(index);
		assert entry != null;

		final String moduleInstanceId = moduleDescriptor.getPersistentId();

		if (entry.getClass() == TimeSeriesQuery.class) {
			final TimeSeriesQuery query = (TimeSeriesQuery) entry;
			if (!TextUtils.internEquals(query.getModuleInstanceId(), moduleInstanceId)) return NONE;
			if (!query.getEnsembleMember().equals(ensembleMember)) return NONE;

			final TimeSeriesQueries remaining = new TimeSeriesQueries(1);
			remaining.add(query, folder);
			return remaining;
		}

		final TimeSeriesQuery[] queries = (TimeSeriesQuery[]) entry;

		// If the folder holds several queries and none match, the result is an empty new
		// container, not NONE.
		final TimeSeriesQueries remaining = new TimeSeriesQueries(1);

		for (final TimeSeriesQuery query : queries) {
			if (query == null) break;
			if (TextUtils.internEquals(query.getModuleInstanceId(), moduleInstanceId) &&
					query.getEnsembleMember().equals(ensembleMember)) {
				remaining.add(query, folder);
			}
		}

		return remaining;
	}

	/**
	 * Requires exactly one query. Setting singleBlobQuery makes addPlurals a no-op and makes
	 * arePluralGroupsAdded true. For a plural blob group, that group becomes the only plural
	 * group, and its empty bit set array is never indexed because the count of one query returns 0
	 * first.
	 */
	public void setSingleBlobQuery(final TimeSeriesBlob blob) {
		ExceptionUtils.illegalStateWhen(uniqueQueries.size() != 1, "only one query allowed");
		final TimeSeriesGroup group = blob.getTimeSeriesGroup();
		singleBlobQuery = true;
		if (group.isSingular()) return;
		pluralGroups = new TimeSeriesGroup[]{group};
		pluralGroupsQueriesBitSets = Clasz.longs.emptyArray();
		pluralGroupsSize = 1;
		minPluralGroupIndex = group.getIndex();
		maxPluralGroupIndex = group.getIndex();
	}

	/**
	 * Rebuilds the plural groups from the first getPluralGroupsSize() parents of each singular
	 * group, skipping REMOVED entries. The rebuild runs only when pluralVersion differs from the
	 * stored one.
	 */
	void addPlurals(final long pluralVersion, final int maxGroupIndex, final AutoLock lock) {
		assert lock.isLocked();

		if (this == ALL) return;
		if (this == NONE) return;
		if (singleBlobQuery) return;
		if (this.pluralVersion == pluralVersion) return;
		this.pluralVersion = pluralVersion;

		Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
		pluralGroupsSize = 0;

		final TimeSeriesGroup[] singularGroups = this.singularGroups;

		TimeSeriesGroup[] pluralGroups = this.pluralGroups;
		Arrays.fill(pluralGroups, 0, pluralGroupsSize, null);
		pluralGroupsSize = 0;

		// Only with two or more singular groups can a plural parent be reached twice, so only then
		// is the per-thread seen-index bit set needed.
		final long[] seenIndices = singularGroupsSize <= 1 ? null : getPluralGroupsBitSet(maxGroupIndex + 1);

		int minPluralGroupIndex = Integer.MAX_VALUE;
		int maxPluralGroupIndex = Integer.MIN_VALUE;
		int pluralGroupsSize = 0;

		final int size = uniqueQueries.size();
		long[] pluralGroupsQueriesBitSets = Clasz.longs.emptyArray();
		long[] singularGroupsQueriesBitSets = this.singularGroupsQueriesBitSets;
		// Plural bit sets are only built for 2 to 64 queries, matching the cases in which
		// findPluralQueries reads a bit set.
		final UniqueList<TimeSeriesGroup> uniquePluralGroups = 1 < size && size <= 64 ? TimeSeriesGroup.clasz.newUniqueList() : null;

		final int singularGroupsSize = this.singularGroupsSize;

		for (int i = 0; i < singularGroupsSize; i++) {
			final TimeSeriesGroup singularGroup = singularGroups[i];
			final TimeSeriesGroup[] groups = singularGroup.getGroups();

			final long singularQueryBitSet = size <= 64 ? singularGroupsQueriesBitSets[i] : 0;
			final int pluralGroupsSize2 = singularGroup.getPluralGroupsSize();

			for (int j = 0; j < pluralGroupsSize2; j++) {
				final TimeSeriesGroup group = groups[j];
				if (group == TimeSeriesGroup.REMOVED) continue;
				assert !singularGroup.isRemoved();

				final int index = group.getIndex();
				if (1 < size && size <= 64) {
					// A plural group's bit set is the OR of its singular members' bit sets.
					// Example: members with 0b101 and 0b010 give the plural group 0b111. Intern
					// order is first-seen order, as is the order in which groups are appended
					// below.
					final int internIndexOf = uniquePluralGroups.internIndexOf(group);

					pluralGroupsQueriesBitSets = Clasz.longs.ensureCapacity(pluralGroupsQueriesBitSets, internIndexOf + 1);
					pluralGroupsQueriesBitSets[internIndexOf] |= singularQueryBitSet;
				}

				if (singularGroupsSize > 1) {
					if (index > maxGroupIndex) return;
					// The first singular group's parents are appended without a check but still
					// have their bits set, so a later group that reaches one of them skips it.
					if (i > 0 && BinaryUtils.isBitSet(seenIndices, index)) continue;
					BinaryUtils.setBit(seenIndices, index);
				}

				sortedPluralGroupIndices = Clasz.ints.ensureCapacity(sortedPluralGroupIndices, pluralGroupsSize + 1);
				sortedPluralGroupIndices[pluralGroupsSize] = index;

				pluralGroups = TimeSeriesGroup.clasz.ensureCapacity(pluralGroups, pluralGroupsSize + 1);
				pluralGroups[pluralGroupsSize++] = group;

				if (index < minPluralGroupIndex) minPluralGroupIndex = index;
				if (index > maxPluralGroupIndex) maxPluralGroupIndex = index;
			}
		}

		// Sorted only over the used prefix, for the binary search in containsPlural.
		Arrays.sort(sortedPluralGroupIndices, 0, pluralGroupsSize);

		this.pluralGroups = pluralGroups;
		this.pluralGroupsQueriesBitSets = pluralGroupsQueriesBitSets;
		this.pluralGroupsSize = pluralGroupsSize;

		this.minPluralGroupIndex = minPluralGroupIndex;
		this.maxPluralGroupIndex = maxPluralGroupIndex;
	}

	/**
	 * Returns null unless the container holds exactly one distinct query.
	 */
	public EnsembleMember getSingleEnsembleMember() {
		return uniqueQueries.size() != 1 ? null : uniqueQueries.get(0).getEnsembleMember();
	}

	/**
	 * Returns a cleared bit set with room for indexLimit bits. Example: indexLimit 130 gives 130 /
	 * 64 + 1 = 3 words; a cached array that is at least that long is reused, and only its first 3
	 * words are cleared.
	 */
	private static long[] getPluralGroupsBitSet(final int indexLimit) {
		long[] bitSet = PLURAL_GROUPS_BIT_SET_CACHE.get();
		final int wordCount = indexLimit / 64 + 1;

		if (bitSet == null || bitSet.length < wordCount) {
			bitSet = new long[wordCount];
			PLURAL_GROUPS_BIT_SET_CACHE.set(bitSet, MemorySizeUtils.sizeOf(bitSet));

		} else {
			LongArrayUtils.clear(bitSet, 0, wordCount);
		}

		return bitSet;
	}

	/**
	 * The sentinels and single-blob containers need no plural build, so they count as ready.
	 */
	private boolean arePluralGroupsAdded() {
		return pluralVersion != -1 || this == NONE || this == ALL || singleBlobQuery;
	}

	/**
	 * Like arePluralGroupsAdded(), but true only when the build matches the given version.
	 */
	boolean arePluralGroupsAdded(final long version) {
		return pluralVersion == version || this == NONE || this == ALL || singleBlobQuery;
	}

	public long getPluralVersion() {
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
