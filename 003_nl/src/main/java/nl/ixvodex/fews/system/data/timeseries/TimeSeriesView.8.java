/*
 * Builds TimeSeriesInfo summaries from headers resolved against a blob store, rebuilds only the
 * entries marked dirty, schedules on-demand blob downloads, creates empty arrays and checks for
 * modifiers before writing. Infos or filters become headers through headerFactory, then queries
 * through TimeSeriesViewUtils.getTimeSeriesQueries, then blob references that are taken before
 * loading and always released in a finally block. Each header then passes through privateGetInfo,
 * which consults the per-pass info caches, and through privateCreateInfo, which tries infoBuilder
 * shortcuts before reading a full array. The blob cache, the neededBlobs buffer, the reusable
 * group filter and the thread-local array buffers are shared state, so each public method starts
 * with checkThread.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {
	/**
	 * Per-thread reusable arrays: updateDirtyInfos takes one from each cache at the start of a
	 * pass and puts it back in its finally block, so each thread reuses its own buffers.
	 */
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
	private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

	/**
	 * When true, privateCreateInfo applies modifiers to each read array, except in the
	 * ADDED_BY_SPECIFIC_TASK_RUN view mode.
	 */
	private boolean modifiersVisible = true;
	/**
	 * Any bit outside DEFAULT here, or any nonzero intervalStatistics, makes privateGetInfo skip
	 * both info caches and build every info in full.
	 */
	private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
	private long intervalStatistics = TimeSeriesInfoStatistics.DEFAULT;
	private boolean thresholdsVisible = false;
	/**
	 * Passed to privateGetInfo for every header rebuilt in updateDirtyInfos.
	 */
	private WorkflowDescriptor singleWorkflowDescriptor = null;

	/**
	 * Blob cache created with the value 100; loadWhenNotExceedingCacheSize fills it and clearCache
	 * empties it at the end of each update pass.
	 */
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	/**
	 * Growable buffer that only holds live entries in positions 0 to neededBlobsSize;
	 * findNeededBlobs fills it, and it is null-filled after each pass so loaded blobs are not kept
	 * reachable.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;

	/**
	 * Accumulates across calls, because scheduleDownloadRequiredInfos adds to it but does not
	 * clear it itself.
	 */
	private final List<TimeSeriesBlob> downloadOnDemandBlobs = new ArrayList<TimeSeriesBlob>();

	private final TimeSeriesBlobs blobs;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final TimeSeriesInfoBuilder infoBuilder;
	private final TimeSeriesHeaderFactory headerFactory;

	/**
	 * Step limit passed on when empty arrays are created; MAX_VALUE applies no practical cap.
	 */
	private int maxNrOfTimeSteps = Integer.MAX_VALUE;
	/**
	 * Holds the value returned by ThreadUtils.checkInterrupted and is fed back in on the next
	 * check.
	 */
	private long checkInterruptedTime = Long.MIN_VALUE;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	/**
	 * Its start time is read when empty arrays are created, so it must be non-null before those
	 * calls; readInfos(Filters) also passes it to the split.
	 */
	private Period geometryAndRelationPeriod = null;

	/**
	 * One mutable filter reused for each group lookup in the vertical-profile branch; it is
	 * re-applied before every lookup.
	 */
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
	/**
	 * Per-pass info caches read by privateGetInfo: the fast one is keyed by group index, the slow
	 * one by a key built from group, module run and forecast time; both are cleared before and
	 * after each update pass.
	 */
	private IntMap<TimeSeriesInfo> fastInfoCache = null;
	private Map<Object, TimeSeriesInfo> slowInfoCache = null;
	/**
	 * When false, an empty array makes privateCreateInfo return null, and updateDirtyInfos then
	 * keeps the previous info at that position.
	 */
	private boolean emptyTimeSeriesVisible = true;
	/**
	 * Number of dirty headers found by the last updateDirtyInfos call, including zero when nothing
	 * was dirty.
	 */
	private int updatedInfosCount = 0;

	/**
	 * Turns the infos that carry flag 131072 into headers and resolves the queries for them. It
	 * then briefly references the matching blobs so those needing an on-demand download can be
	 * added to downloadOnDemandBlobs. It returns true while that list holds anything, including
	 * entries left from earlier calls.
	 */
	public boolean scheduleDownloadRequiredInfos(TimeSeriesInfos infos) throws DataStoreException {
		checkThread();
		FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[infos.size()];
		int j = 0;
		for (int i = 0, n = infos.size(); i < n; i++) {
			TimeSeriesInfo info = infos.get(i);
			if (info.contains(131072)) {
				FewsTimeSeriesHeader header = headerFactory.createTimeSeriesHeader(info);
				// A null header is skipped, so j can end up smaller than infos.size().
				if (header != null) headers[j++] = header;
			}
		}
		// Trims the array to the j filled slots; for example, 5 infos yielding 2 headers give an
		// array of length 2.
		if (headers.length != j) headers = (FewsTimeSeriesHeader[]) ObjectArrayUtils.resize(headers, new FewsTimeSeriesHeader[j]);
		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(new FewsTimeSeriesHeaders(headers), blobs.getTimeSeriesGroups());
		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			TimeSeriesViewUtils.addDownloadOnDemandBlobs(referencedBlobs, 0, referencedBlobs.length, downloadOnDemandBlobs);
		} finally {
			scheduleDownloadRequiredBlobs();
			blobs.decrementReferenceCounter(referencedBlobs);
		}
		return !downloadOnDemandBlobs.isEmpty();
	}

	/**
	 * Rebuilds only the infos whose set and location are dirty for the given groups or ids; a null
	 * group set marks every info as dirty. When nothing is dirty it returns the same infos object.
	 * Otherwise it returns a new TimeSeriesInfos in the same order, with only the dirty positions
	 * replaced.
	 */
	public TimeSeriesInfos updateDirtyInfos(TimeSeriesInfos infos, Set<TimeSeriesGroup> dirtyTimeSeriesGroups, Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) throws DataStoreException {
		checkThread();

		int[] dirtyIndices = null;
		FewsTimeSeriesHeader[] dirtyHeaders = null;
		int j = 0;
		for (int i = 0, n = infos.size(); i < n; i++) {
			TimeSeriesInfo info = infos.get(i);
			if (dirtyTimeSeriesGroups == null || isDirty(info.getTimeSeriesSet(), info.getLocation(), dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds)) {
				FewsTimeSeriesHeader header = headerFactory.createTimeSeriesHeader(info);
				if (header != null) {
					// Both arrays are allocated on the first dirty header and sized to
					// infos.size(), so a pass with no dirty entries allocates nothing.
					if (j == 0) {
						dirtyIndices = new int[infos.size()];
						dirtyHeaders = new FewsTimeSeriesHeader[infos.size()];
					}
					// Maps each dirty position back to its position in infos: dirty infos at 3 and
					// 7 give dirtyIndices {3, 7}, and their results land in res[3] and res[7].
					dirtyIndices[j] = i;
					dirtyHeaders[j] = header;
					j++;
				}
			}
		}
		// Set before the early return so a clean pass reports zero.
		updatedInfosCount = j;
		if (j == 0) return infos;

		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		// Only this trimmed copy goes into the queries; the loop below still reads the untrimmed
		// dirtyHeaders, limited to j.
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[]) ObjectArrayUtils.resize(dirtyHeaders, new FewsTimeSeriesHeader[j]));
		// Thresholds are added before the queries are built, so the query set is computed from the
		// headers after they are added.
		if (thresholdsVisible) addThresholdValueSetsToHeaders(headers);
		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, blobs.getTimeSeriesGroups());
		// create output array
		TimeSeriesInfo[] res = new TimeSeriesInfo[infos.size()];
		// res starts as a copy of the input, so clean entries and null rebuild results keep their
		// previous info.
		for (int i = 0; i < res.length; i++) res[i] = infos.get(i);
		// clear caches
		clearInfoCache();
		// gather and load relevant blobs
		long start = System.nanoTime();
		// The references taken here are released in the finally block whatever happens during
		// loading or building.
		TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		TimeSeriesArray recyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
		TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
		try {
			IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
			IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);
			boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
			// A successful bulk load marks every header as loaded (MAX_VALUE); otherwise -1 makes
			// the first iteration call loadNextHeaders.
			int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
			// build the TimeSeriesInfos
			for (int i = 0; i < j; i++) {
				// loadNextHeaders returns the last header index it loaded, and the loop loads
				// again once i moves past it. For example, if it returns 4, headers 0 to 4 are
				// built with fullyCached true and header 5 triggers the next load.
				if (i > lastLoadedHeaderIndex) {
					// if last load was unsuccessful then load again
					lastLoadedHeaderIndex = loadNextHeaders(headers, i, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
				}
				FewsTimeSeriesHeader header = dirtyHeaders[i];
				TimeSeriesInfo info = privateGetInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex >= i, recyclable, scalarBuilderBuffer);
				// A null info, meaning an empty series while empty series are hidden, leaves the
				// old entry in place.
				if (info != null) res[dirtyIndices[i]] = info;
			}
		} finally {
			// release the needed blobs, the cache, the referenced blobs and the buffers
			Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
			neededBlobsSize = 0;
			start = System.nanoTime();
			blobs.clearCache(cache);
			blobs.decrementReferenceCounter(referencedBlobs);
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
			clearInfoCache();
			TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclable);
			TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
			arrayBuilder.reset();
		}
		return new TimeSeriesInfos(res);
	}

	public int getUpdatedInfosCount() {
		return updatedInfosCount;
	}

	/**
	 * When extra statistics are requested, every header is built afresh. Otherwise external
	 * historical or event groups with an index are cached by that index, and all other groups by a
	 * key from group, module run and external forecast time. A cached info is reused only if its
	 * period and read transformation equal the header's, and create re-targets it to the header's
	 * set and location. The fast path always marks the result active, while the slow path
	 * recomputes the active state from the module run.
	 */
	private TimeSeriesInfo privateGetInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean fullyCached, TimeSeriesArray recyclableArray, TimeSeriesArray blobBufferArray) throws DataStoreException {
		// Masks off the DEFAULT bits, so requesting only default calculated statistics, with no
		// interval statistics, still allows the caches to be used.
		boolean fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0 || intervalStatistics != 0;
		if (fullTimeSeriesInfos) {
			return privateCreateInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, recyclableArray, blobBufferArray);
		}

		TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
		int index = timeSeriesGroup.getIndex();
		if (timeSeriesGroup.getTimeSeriesType().isExternalHistoricalOrEvent() && index != -1) {
			TimeSeriesInfo res = fastInfoCache.get(index);
			if (res != null && res.getTimeSeriesSet().periodEquals(header.getTimeSeriesSet()) && res.getTimeSeriesSet().getReadTransformation().equals(header.getTimeSeriesSet().getReadTransformation())) {
				return res.create(header.getTimeSeriesSet(), header.getLocation(), header.getOriginalLocation(), true);
			}
			res = privateCreateInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, recyclableArray, blobBufferArray);
			fastInfoCache.put(index, res);
			return res;
		} else {
			ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor();
			Object key = TimeSeriesViewUtils.createTimeSeriesKey(timeSeriesGroup, moduleRunDescriptor, header.getExternalForecastTime());
			TimeSeriesInfo res = slowInfoCache.get(key);
			if (res != null && res.getTimeSeriesSet().periodEquals(header.getTimeSeriesSet()) && res.getTimeSeriesSet().getReadTransformation().equals(header.getTimeSeriesSet().getReadTransformation())) {
				boolean active = TimeSeriesViewUtils.isActive(timeSeriesGroup, moduleRunDescriptor, creatorModuleInstanceDescriptor);
				return res.create(header.getTimeSeriesSet(), header.getLocation(), header.getOriginalLocation(), active);
			}
			res = privateCreateInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, recyclableArray, blobBufferArray);
			slowInfoCache.put(key, res);
			return res;
		}
	}

	/**
	 * Profiles that are not vertical are built directly from the header's own group and simulated
	 * historical group. Vertical profiles build one info per child location and combine them in
	 * child order.
	 */
	private TimeSeriesInfo privateCreateInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean fullyCached, TimeSeriesArray recyclable, TimeSeriesArray blobBufferArray) throws DataStoreException {
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		if (timeSeriesSet.getPostProcessingType() != TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
			return privateCreateInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, header.getTimeSeriesGroup(), header.getSimulatedHistoricalTimeSeriesGroup(), timeSeriesQueries, fullyCached, recyclable, blobBufferArray);
		} else {
			Locations childLocations = header.getLocation().getChildLocations();
			// A vertical profile with no child locations cannot be built and raises a
			// DataStoreException.
			if (childLocations.isEmpty()) throw new DataStoreException("Can not create vertical profile, no children found for " + header.getLocation());
			TimeSeriesInfo[] infos = new TimeSeriesInfo[childLocations.size()];
			for (int i = 0, n = childLocations.size(); i < n; i++) {
				Location location = childLocations.get(i);
				timeSeriesGroupFilter.apply(timeSeriesSet, location, EnsembleMember.MAIN, false);
				TimeSeriesGroup group = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
				if (group == null) {
					// A child location with no matching group still gets a slot, filled with
					// TimeSeriesInfo.NONE, so the combined result keeps one entry per child.
					infos[i] = TimeSeriesInfo.NONE;
				} else {
					TimeSeriesGroup historicalTimeSeriesGroup;
					if (header.getSimulatedHistoricalTimeSeriesGroup() == null) historicalTimeSeriesGroup = null;
					else {
						timeSeriesGroupFilter.apply(header.getSimulatedHistoricalTimeSeriesGroup());
						// The historical filter is copied from the header's simulated historical
						// group, with only the location id sequence switched to the child
						// location.
						timeSeriesGroupFilter.setLocationIdSequence(location.getId());
						historicalTimeSeriesGroup = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
					}
					infos[i] = privateCreateInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, group, historicalTimeSeriesGroup, timeSeriesQueries, fullyCached, recyclable, blobBufferArray);
				}
			}
			return TimeSeriesInfo.combine(infos);
		}
	}

	/**
	 * Tries the cheapest route first. It uses infoBuilder's info without an array, then flag-only
	 * fast info, and only then reads the full array and derives the info from it.
	 */
	private TimeSeriesInfo privateCreateInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup historicalTimeSeriesGroup, TimeSeriesQueries timeSeriesQueries, boolean fullyCached, TimeSeriesArray recyclable, TimeSeriesArray blobBufferArray) throws DataStoreException {
		boolean active = TimeSeriesViewUtils.isActive(timeSeriesGroup, header.getModuleRunDescriptor(), creatorModuleInstanceDescriptor);
		TimeSeriesInfo res = infoBuilder.tryCreateInfoWithoutArray(header, timeSeriesGroup, historicalTimeSeriesGroup, active);
		if (res != null) return res;
		res = getFastInfo(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesGroup, historicalTimeSeriesGroup);
		if (res != null) return res;
		TimeSeriesArray array = privateRead(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, fullyCached, recyclable, blobBufferArray, SystemActivityDescriptor.NONE);
		// Returns null for empty arrays when empty series are hidden, before modifiers are
		// applied.
		if (!emptyTimeSeriesVisible && array.isEmpty()) return null;
		if (modifiersVisible && headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) applyModifiers(new TimeSeriesArrays(array));
		// Checks the blobs currently held in neededBlobs, positions 0 to neededBlobsSize.
		boolean downloadRequired = TimeSeriesBlob.isDownloadRequired(neededBlobs, 0, neededBlobsSize);
		res = infoBuilder.createInfoFromArray(timeSeriesGroup, array, downloadRequired, header, active);
		// The array is cleared once the info is built, because only the info is returned.
		array.clear();
		return res;
	}

	/**
	 * Returns null when infoBuilder rules out fast info. Otherwise it ORs the fast flags computed
	 * from the blobs needed by the main group and by the historical group. Each group contributes
	 * only when its index is not -1, and the period used is the overlap of the stored view period
	 * and the maximum view period.
	 */
	private TimeSeriesInfo getFastInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup historicalTimeSeriesGroup) {
		if (!infoBuilder.isFastInfoPossible(header)) return null;
		int flags = 0;
		Period period = header.getStoredViewPeriod().getCommon(getMaximumViewPeriod());
		if (timeSeriesGroup.getIndex() != -1) {
			findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesGroup, period, header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), singleWorkflowDescriptor);
			flags = infoBuilder.getFastFlags(timeSeriesGroup, neededBlobs, neededBlobsSize);
		}
		if (historicalTimeSeriesGroup != null && historicalTimeSeriesGroup.getIndex() != -1) {
			findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, historicalTimeSeriesGroup, period, header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), singleWorkflowDescriptor);
			// The historical group's flags are merged into those of the main group; when the main
			// group has index -1, only the historical group contributes.
			flags |= infoBuilder.getFastFlags(historicalTimeSeriesGroup, neededBlobs, neededBlobsSize);
		}
		// When bit 2 is absent after both groups, flag 0x40000 is added.
		if ((flags & 2) == 0) flags |= 0x40000;
		return new FlagsTimeSeriesInfo(header, flags);
	}

	/**
	 * Splits the filters into parts when they are large and reads the infos for each part.
	 */
	public TimeSeriesInfos readInfos(Filters filters) throws DataStoreException {
		// Filters are split at 100000 using the geometry period; a single part is read directly
		// without building a combined result.
		Filters[] split = filters.split(100000, geometryAndRelationPeriod);
		if (split.length == 1) return readInfos(createTimeSeriesHeaders(filters));
		else {
			TimeSeriesInfos[] array = new TimeSeriesInfos[split.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = readInfos(createTimeSeriesHeaders(split[i]));
			}
			// Per-part results are combined in split order.
			return new TimeSeriesInfos(array);
		}
	}

	public TimeSeriesInfos readInfos(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
		return readInfos(createTimeSeriesHeaders(timeSeriesSets));
	}

	/**
	 * Creates empty {@link TimeSeriesArrays} for the headers of the given time series sets.
	 */
	public TimeSeriesArrays createEmptyTimeSeriesArrays(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
		return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSets));
	}

	/**
	 * Creates empty {@link TimeSeriesArrays} for the headers of the given time series set.
	 */
	public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSet timeSeriesSet) throws DataStoreException {
		return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSet));
	}

	public TimeSeriesArray createEmptyTimeSeriesArray(TimeSeriesSet timeSeriesSet) throws DataStoreException {
		return createEmptyTimeSeriesArray(createTimeSeriesHeader(timeSeriesSet));
	}

	public TimeSeriesArrays createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
		Arguments.require.notNull(timeSeriesHeaders);
		checkThread();
		// Each array is bounded by the maximum view period and maxNrOfTimeSteps, and anchored at
		// the start of geometryAndRelationPeriod.
		return TimeSeriesViewUtils.createEmptyTimeSeriesArrays(timeSeriesHeaders, getMaximumViewPeriod(), maxNrOfTimeSteps, geometryAndRelationPeriod.getStartTime());
	}

	public TimeSeriesArray createEmptyTimeSeriesArray(FewsTimeSeriesHeader header) throws DataStoreException {
		Arguments.require.notNull(header);
		checkThread();
		// Unlike the bulk variant, this one also passes the header's own view period.
		return TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, geometryAndRelationPeriod.getStartTime());
	}

	/**
	 * Writes a single time series array.
	 *
	 * @return true when exactly one array was written
	 */
	public boolean write(TimeSeriesArray timeSeriesArray) throws DataStoreException {
		// Returns false when the write reports any count other than one.
		return write(new TimeSeriesArrays(timeSeriesArray)) == 1;
	}

	/**
	 * Throws an {@link IllegalStateException} when any of the given arrays has active modifiers on it.
	 */
	public void checkTimeSeriesWithoutModifiers(TimeSeriesArrays timeSeriesArrays) throws DataStoreException {
			// Returns early, without looking up modifier descriptors, when no modifier group is
			// available for these arrays.
			if (!TimeSeriesViewUtils.isModifierGroupAvailable(timeSeriesArrays)) return;
			ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));
			// The message lists each active modifier descriptor on its own line.
			if (modifierDescriptors.length > 0) throw new IllegalStateException("It is not allowed to write to time series with active modifiers on it\n" + TextUtils.join(modifierDescriptors, '\n'));
	}

}
