/*
 * Keeps an in-memory index of warm model states, grouped by module instance id and ensemble
 * member, on top of a WarmStatesStorage. New states come in through createOutputStream and then
 * add. add registers each state in the index and either writes it straight into an open storage
 * transaction or queues it as unsaved until flush writes the queue in batches and moves the saved
 * states into a memory-bounded cache. Every lookup first resolves the caller's active module run
 * and its chain, then searches the matching WarmStatesIndex, and returns the unsaved instance
 * whenever one exists for the same task run and id. refresh feeds states found by storage scans
 * into the same index, and the remove, compact and delete methods prune memory and storage.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.ArrayKey;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;

import org.apache.log4j.Logger;

/**
 * Iteration visits every indexed state of every index, and memory accounting covers the index, the
 * unsaved queue and the pending bytes.
 */
public final class WarmStates implements Iterable<WarmState>, CollectionMemorySizeProvider
{
	private static final Logger log = Logger.getLogger(WarmStates.class);

	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final WarmStatesStorage storage;
	/**
	 * One WarmStatesIndex per module instance id and ensemble member pair. addToIndex relies on
	 * addValue handing back the stored index that equals the probe, so that all states for one
	 * pair share one index.
	 */
	private final ConcurrentEntrySet<WarmStatesIndex> set = new ConcurrentEntrySet<>();
	/**
	 * Unsaved states keyed by task run and id. Its size drives the flush threshold, and
	 * getInternalState returns these instances in preference to copies read back from storage.
	 */
	private final ConcurrentHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmState> unsavedStatesMap = new ConcurrentHashMap<>();
	/**
	 * Same unsaved states as the map, in offer order; flush drains this queue, while the map is
	 * used for lookups and counting.
	 */
	private final ConcurrentLinkedQueue<WarmState> unsavedStates = new ConcurrentLinkedQueue<>();
	/**
	 * Saved states keyed like unsavedStatesMap, filled by flush and by getInternalState with
	 * addToCache true, and pruned by removeDeletedFromMemory and removeOrphansFromMemory.
	 */
	private final Cache<CompoundKey<TaskRunDescriptor, Integer>, WarmState> cache;
	/**
	 * Sorted state-time arrays keyed by the array of chains they were computed from;
	 * getStatesTimes hands out copies, never the cached array.
	 */
	private final Cache<ArrayKey<ModuleRunChain>, long[]> cachedStateTimes;
	/**
	 * Estimate of bytes still pending in unsaved states; reset to zero each time flush writes a
	 * batch.
	 */
	private final AtomicLong unsavedBytes = new AtomicLong(0);
	/**
	 * Source of state ids for this instance, starting at zero; together with the task run it forms
	 * the unique key used by the map and the cache.
	 */
	private final AtomicInteger newId = new AtomicInteger(0);
	private final WarmStatesStorage.StartStreamingCallBack startStreamingCallBack = new WarmStatesStartStreamingCallBack(this);
	private final WarmStatesStorage.ScanCallBack scanCallBack = new WarmStatesStorage.ScanCallBack()
	{
		public void ensureCapacityGroups(final int size)
		{
			set.ensureCapacity(size);
		}
		// Called by the storage scan for each stored state. It marks the task run as having a
		// locally available new state, then indexes the state and returns whether the index
		// accepted it, which may be false when checkForDuplicate finds it already present.
		public boolean found(final TaskRunDescriptor taskRunDescriptor, final int ensemblePartition, final int id,
			final String moduleInstanceId, final EnsembleMember ensembleMember,
			final long time, final long creationTime, final long expiryTime, final int synchLevel, final boolean checkForDuplicate)
		{
			// Mark the task run available in this system.
			taskRunDescriptor.markWarmStateLocallyAvailable();
			taskRunDescriptor.getTaskRunDescriptor().markNewState();
			return addToIndex(taskRunDescriptor, ensemblePartition, id,
				moduleInstanceId, ensembleMember, time, expiryTime, checkForDuplicate);
		}
		// Lets a scan start from an empty index, dropping every pair's index.
		public void clearAll()
		{
			set.clear();
		}
	};

	/**
	 * Registers two caches with caches, one for state-time arrays and one for saved states, in
	 * that order.
	 */
	public WarmStates(final WarmStatesStorage storage, final TaskRunDescriptors taskRunDescriptors,
		final ModuleRunDescriptors moduleRunDescriptors, final Caches caches)
	{
		if (storage == null)
			throw new NullPointerException("argument storage");
		if (taskRunDescriptors == null)
			throw new NullPointerException("argument allTaskRunDescriptors");
		if (moduleRunDescriptors == null)
			throw new NullPointerException("argument moduleRunDescriptors");
		this.storage = storage;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;

		cachedStateTimes = caches.add();
		cache = caches.add();
	}

	/**
	 * Continues the storage scan; every state it reports reaches the index through
	 * scanCallBack.found.
	 */
	void refresh() throws DataStoreException
	{
		storage.continueScan(taskRunDescriptors, moduleRunDescriptors, scanCallBack);
	}

	/**
	 * Finds or creates the index for the module instance and ensemble member, then adds the state
	 * reference to it; the boolean comes from WarmStatesIndex.add.
	 */
	private boolean addToIndex(final TaskRunDescriptor taskRunDescriptor, final int ensemblePartition,
		final int id, final String moduleInstanceId, final EnsembleMember ensembleMember,
		final long time, final long expiryTime, final boolean checkForDuplicate)
	{
		final WarmStatesIndex index = set.addValue(new WarmStatesIndex(moduleInstanceId, ensembleMember));
		assert index.getModuleInstanceId().equals(moduleInstanceId);
		assert index.getEnsembleMember().equals(ensembleMember);
		return index.add(taskRunDescriptor, ensemblePartition, id, time, expiryTime, checkForDuplicate);
	}

	/**
	 * Sums the sizes of all indexes on every call, so its cost grows with the number of module
	 * instance and ensemble member pairs.
	 */
	public int size()
	{
		int res = 0;
		for (WarmStatesIndex warmStatesIndex : set)
			res+= warmStatesIndex.size();
		return res;
	}

	/**
	 * The length limit applies only to a single-member, non-main ensemble, the case exportState
	 * later names as id$ensembleId$memberId. For example, UTF lengths of 30, 20 and 14 give
	 * 30+1+20+1+14 = 66 > 64 and are rejected. The module run is registered before the stream is
	 * created, so add finds it when the state is stored.
	 */
	public OutputStream createOutputStream(final TaskRunDescriptor taskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final boolean useBlobDir) throws DataStoreException
	{
		if (ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1 && TextUtils.getUtfLen(moduleInstanceDescriptor.getId()) + 1 +
			+ TextUtils.getUtfLen(ensemble.getEnsembleId()) + 1
			+ TextUtils.getUtfLen(ensemble.get(0).getId()) > 64)
			throw new IllegalArgumentException("TextUtils.getUtfLen(moduleInstanceId) + 1 + TextUtils.getUtfLen(ensembleMember.getEnsembleId()) + 1 + TextUtils.getUtfLen(ensembleMember.getId()) > 64; " +
				moduleInstanceDescriptor.getId() + '$' + ensemble.getEnsembleId() + '$' + ensemble.get(0).getId());
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && useBlobDir)
			throw new IllegalArgumentException("Warm state blob dir not allowed for IFD runs");
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD && useBlobDir)
			throw new IllegalArgumentException("Warm state blob dir not allowed for SSD runs");
		moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		return storage.createOutputStream(taskRunDescriptor, useBlobDir, startStreamingCallBack);
	}

	/** @deprecated Use {@link #add(TaskRunDescriptor, ModuleInstanceDescriptor, Ensemble, long, OutputStream, long, int)} */
	@Deprecated
	public WarmState add(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble, final long time, final OutputStream bytes, final long expiryTimeSpanMillis) throws DataStoreException
	{
		// Delegates with synch level 0.
		return add(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, bytes, expiryTimeSpanMillis, 0);
	}

	/**
	 * Checks the arguments in order, then builds the state and makes it visible both as unsaved
	 * and in the index. The expiry is measured from virtual now, rounded to whole seconds, and
	 * capped by the task run's own expiry. Long.MAX_VALUE means no expiry and is kept as is, which
	 * also avoids the overflow of adding it to the current time.
	 */
	public WarmState add(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble, final long time, final OutputStream bytes, final long expiryTimeSpanMillis, final int synchLevel)
		throws DataStoreException
	{
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");
		if (taskRunDescriptor == TaskRunDescriptor.NONE)
			throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
		if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING && !taskRunDescriptor.isArchiveImportMode())
			throw new IllegalArgumentException("taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
		if (moduleInstanceDescriptor == null)
			throw new IllegalArgumentException("moduleInstanceId == null");
		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
			throw new IllegalArgumentException("moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
		if (bytes == null)
			throw new IllegalArgumentException("bytes == null");
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun())
			throw new IllegalArgumentException("taskRunDescriptor.isPartitionedEnsembleRun()");
		if (ensemble == null)
			throw new IllegalArgumentException("ensemble == null");
		if (ensemble == Ensemble.ONLY_MAIN && taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun())
			throw new IllegalArgumentException("ensemble == Ensemble.ONLY_MAIN && taskRunDescriptor.isPartitionedEnsembleRun()");
		final long expiryTime = expiryTimeSpanMillis == Long.MAX_VALUE ? Long.MAX_VALUE :
			DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis() + expiryTimeSpanMillis);

		// Try to detect expiry time span much shorter than in previous chain state (configuration anomaly)
		checkExpiryTime(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, expiryTimeSpanMillis);

		// Make sure expiryTime does not exceed the expiry time of the task run.
		final long expiryTime0 = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

		// getAndIncrement hands each concurrent caller a distinct id.
		final int id = newId.getAndIncrement();
		// A state is filed under its own member only when the ensemble is not ONLY_MAIN and has
		// exactly one member; every other ensemble stores under MAIN.
		final EnsembleMember ensembleMember = ensemble == Ensemble.ONLY_MAIN || ensemble.size() != 1 ?
			EnsembleMember.MAIN : ensemble.get(0);
		taskRunDescriptor.markWarmStateLocallyAvailable();
		// The ensemble partition comes from FssEnsembleRun.getPartition() rather than from the
		// task run.
		final WarmState res = new WarmState(taskRunDescriptor, FssEnsembleRun.getPartition(), id,
			moduleInstanceDescriptor.getId(), ensembleMember, time, expiryTime0, storage, bytes, synchLevel);
		res.getTaskRunDescriptor().markNewState();
		// Queued (or saved) before indexing, so an exception from storage or flush leaves no index
		// entry pointing to a state that was never stored.
		addToUnsaved(res);
		// This state can never be a duplicate because its id is not yet known to anyone else
		final boolean successful = addToIndex(res.getTaskRunDescriptor(), res.getEnsemblePartition(),
			res.getId(), res.getModuleInstanceId(), res.getEnsembleMember(), res.getTime(), res.getExpiryTime(), true);
		// Duplicate checking is requested, yet success is asserted, because the freshly drawn id
		// cannot be in any index yet.
		assert successful;
		return res;
	}

	/**
	 * Inside an open storage transaction the state is written at once. Otherwise it is queued,
	 * flushing first once more than 100 states or over 2,000,000 bytes are pending. For example,
	 * with 101 states pending, the next call flushes all of them before queuing its own state.
	 */
	private void addToUnsaved(final WarmState state) throws DataStoreException
	{
		if (storage.hasTransaction(state))
		{
			// store directly within the running transaction
			storage.addAll(new WarmState[] { state });
			state.markSaved();
		}
		else
		{
			// flush first when too many states or bytes are pending
			if (unsavedStatesMap.size() > 100 || unsavedBytes.get() > 2000000)
				flush();
			CollectionUtils.putUniqueKey(unsavedStatesMap, new CompoundKey<>(state.getTaskRunDescriptor(), state.getId()), state);
			unsavedStates.offer(state);
			// The byte count comes from the storage's size of the state's unsaved stream, not from
			// the state object.
			unsavedBytes.addAndGet(storage.getSize(state.getUnsavedBytes()));
		}
	}

	/**
	 * Warns only. ratio = previous span / new span, where the previous span is expiry minus
	 * creation of the latest earlier state in the chain. For example, 24 h / 48 h = 0.5 < 0.95
	 * warns, while 47 h / 48 h ≈ 0.98 does not. It returns early for an unlimited new span or when
	 * there is no earlier state.
	 */
	private void checkExpiryTime(final TaskRunDescriptor taskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble,
		final long time, final long expiryTimeSpanMillis)
	{
		if (expiryTimeSpanMillis == Long.MAX_VALUE)
			return;
		final WarmState latestBefore = findLatestBefore(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time);
		if (latestBefore == null)
			return;
		final long latestExpiryTimeSpanMillis = latestBefore.getExpiryTime() - latestBefore.getCreationTime();
		if ((float)latestExpiryTimeSpanMillis / expiryTimeSpanMillis >= .95)
			return;
		log.warn("Configuration problem. New warm state connected to existing warm state with shorter expiry time span " +
			moduleInstanceDescriptor.getIdOrPrefixedGroupId() + " for time " + new Date(time) +
			" new expiry time span " + DateUtils.relativeTimeToString(expiryTimeSpanMillis) +
			" existing expiry time span " + DateUtils.relativeTimeToString(latestExpiryTimeSpanMillis));
	}

	/**
	 * Module run descriptors are flushed before the states registered against them. Within each
	 * batch handed over by RunUtils.flush, a state is put into the cache before it leaves
	 * unsavedStatesMap, so it stays reachable through one of the two while the batch is processed.
	 */
	public void flush() throws DataStoreException
	{
		if (unsavedStatesMap.isEmpty())
			return;
		moduleRunDescriptors.flush();
		RunUtils.flush(unsavedStates, list ->
		{
			storage.addAll(list.toArray(new WarmState[list.size()]));
			unsavedBytes.set(0);
			for (WarmState state : list)
			{
				state.markSaved();
				CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<>(state.getTaskRunDescriptor(), state.getId());
				cache.cache(key, state, state.getMemorySize());
				unsavedStatesMap.remove(key);
			}
		});
	}

	/**
	 * Returns null, meaning a cold start, when the search period is NEVER, when no active module
	 * run exists, when the pair has no states, or when no state in the chain falls in the search
	 * period. Otherwise it records the state in the archive metadata and returns the shared
	 * instance. In one narrow case it also registers that state as a current of the caller's
	 * module run.
	 */
	public WarmState exportState(final TaskRunDescriptor callerTaskRunDescriptor, // caller
		final ModuleInstanceDescriptor callerModuleInstanceDescriptor,
		final ModuleInstanceDescriptor stateModuleInstanceDescriptor, // referenced state
		final Ensemble ensemble,
		final WarmStateSelection stateSelection,
		boolean searchForTransientStates,
		boolean onlyIntermediateStates
	) throws DataStoreException
	{
		if (callerTaskRunDescriptor == null)
			throw new IllegalArgumentException("callerTaskRunDescriptor == null");
		if (callerTaskRunDescriptor == TaskRunDescriptor.NONE)
			throw new IllegalArgumentException("callerTaskRunDescriptor == TaskRunDescriptor.NONE");

		// check config
		if (stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER)
			return null;

		// Get the active module run of the referenced state module instance
		final ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(callerTaskRunDescriptor, stateModuleInstanceDescriptor, ensemble);
		if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE) {
			if (log.isInfoEnabled())
				log.info("Unexpected cold state exported. No current runs available for warm state  "+stateModuleInstanceDescriptor.getId());
			return null;
		}

		// Search the states for the active module runs
		final long time0 = callerTaskRunDescriptor.getTime0();
		final Period searchPeriod = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time0);
		final EnsembleMember stateEnsembleMember = getStateEnsembleMember(activeModuleRunDescriptor, ensemble);
		// The index is chosen by the state module instance and the ensemble member derived from
		// the active run, which can be MAIN even when a member ensemble was asked for.
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(stateModuleInstanceDescriptor.getId(),
			stateEnsembleMember));
		if (index == null || index.isEmpty()) {
			if (log.isInfoEnabled())
				log.info("Unexpected cold state exported warm. States are not available for any time or any run for "+stateModuleInstanceDescriptor.getId()+' '+stateEnsembleMember);
			return null;
		}

		final ModuleRunChain chain = activeModuleRunDescriptor.getChain();
		WarmState res = index.findLatest(searchPeriod, searchForTransientStates, onlyIntermediateStates, chain, storage);
		if (res == null) {
			// Tells apart two cold-state causes: chain states exist only outside the search
			// period, or none of the indexed task runs belong to the current chain.
			if (chain.containsAny(index.getTaskRunDescriptors())) {
				final WarmState lastState = index.findLatest(Period.ANY_TIME, true, false, chain, storage);
				if (log.isInfoEnabled())
					log.info("Unexpected cold state exported. Current warm states available for "+
						stateModuleInstanceDescriptor.getId() + ' '+stateEnsembleMember+ " but not for specified search period  "+
						searchPeriod + (lastState==null ? "" : " last available state " +new Date(lastState.getTime())));
			} else {
				if (log.isInfoEnabled())
					log.info("Unexpected cold state exported. States are available for  "+stateModuleInstanceDescriptor.getId()+
						' '+stateEnsembleMember+ " but none of them is current");
			}
			return null;
		}

		// wherever the state comes from, add info to archive meta data
		addToArchiveMetaData(callerTaskRunDescriptor, stateModuleInstanceDescriptor, activeModuleRunDescriptor, ensemble, res);

		// Swaps in the unsaved or cached instance and caches this one when neither exists, so
		// repeated exports share one object.
		res = getInternalState(res, true); // use cache

		// Whether the used state needs to be added as current of the calling module.
		// Only applies when the caller is the state's own module instance.
		// Do not re-use currents from isolated module instance groups
		// Do not re-use currents from ensemble members.
		if (callerModuleInstanceDescriptor != stateModuleInstanceDescriptor)
			return res; // cases where used state does not need to be re-used as current

		if (!onlyIntermediateStates)
			return res;

		if (stateModuleInstanceDescriptor.getGroup() != ModuleInstanceGroup.NONE)
			return res; // no currents for isolated module instances

		if (!TextUtils.equals(ensemble.getEnsembleId(), stateEnsembleMember.getEnsembleId()))
			return res; // no currents for module ensemble members

		// The asserted non-null holds because res was found with the same flags inside a narrower
		// period, so a search over any time must find at least that state.
		final WarmState lastState = index.findLatest(Period.ANY_TIME, searchForTransientStates, true, chain, storage);
		assert lastState != null;
		if (lastState.equals(res))
			return res; // already a current of this module

		// Add the used warm state as current to the calling module using an idempotent update
		moduleRunDescriptors.addIfAbsent(callerTaskRunDescriptor, stateModuleInstanceDescriptor, ensemble, res, true);
		return res;
	}

	/**
	 * Only forecast workflows record metadata: the chain of the active run, the module run that
	 * produced the state, and the state itself.
	 */
	private void addToArchiveMetaData(final TaskRunDescriptor callerTaskRunDescriptor, final ModuleInstanceDescriptor stateModuleInstanceDescriptor,
		final ModuleRunDescriptor activeModuleRunDescriptor, final Ensemble ensemble, final WarmState state)
	{
		if (!callerTaskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast())
			return;
		final ArchiveMetaData archiveMetaData = callerTaskRunDescriptor.getArchiveMetaData();
		archiveMetaData.addChainForModuleRun(activeModuleRunDescriptor);
		final ModuleRunDescriptor stateModuleRunDescriptor = moduleRunDescriptors.get(state.getTaskRunDescriptor(), stateModuleInstanceDescriptor, ensemble);
		assert stateModuleRunDescriptor != ModuleRunDescriptor.NONE;
		archiveMetaData.addModuleRunDescriptor(stateModuleRunDescriptor);
		archiveMetaData.addState(state);
	}

	/** @return all warm states for the module instance in the chain of the active module run */
	public WarmState[] findStates(
		final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble
	)
	{
		// Get the active module run of the module instance
		final ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// Both early exits return an empty array; callers never get null.
		if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE)
			return new WarmState[0]; // no current states
		final ModuleRunChain chain = activeModuleRunDescriptor.getChain();

		// Search the states for the active module run
		final WarmStatesIndex index = set.getEqualValue(
			new WarmStatesIndex(moduleInstanceDescriptor.getId(),
			getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
		if (index == null)
			return WarmState.EMPTY_ARRAY;

		// Results are sorted by WarmState's natural order. Unsaved instances replace storage
		// copies, but nothing is added to the cache for a bulk listing.
		final WarmState[] res = index.findAll(Period.ANY_TIME, chain, storage);
		Arrays.sort(res);
		for (int i = 0; i < res.length; i++)
			res[i] = getInternalState(res[i], false);
		return res;
	}

	/**
	 * Falls back to the main run when the requested ensemble has no active run. For example, a
	 * member ensemble with no run of its own uses the ONLY_MAIN run's chain.
	 */
	private ModuleRunDescriptor getActiveModuleRun(final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble)
	{
		ModuleRunDescriptor res = moduleRunDescriptors.getActive(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
		if (res != ModuleRunDescriptor.NONE)
			return res;
		if (ensemble == Ensemble.ONLY_MAIN)
			return res;
		return moduleRunDescriptors.getActive(runningTaskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
	}

	/**
	 * A run without an ensemble id, such as the main run returned by the fallback above, or a
	 * multi-member ensemble, maps to the MAIN index; only one-member ensembles on an ensemble run
	 * use their own member.
	 */
	private static EnsembleMember getStateEnsembleMember(final ModuleRunDescriptor activeModuleRunDescriptor, final Ensemble ensemble)
	{
		if (activeModuleRunDescriptor.getEnsembleId() == null) return EnsembleMember.MAIN;
		if (ensemble.size() != 1) return EnsembleMember.MAIN;
		return ensemble.get(0);
	}

	/**
	 * The period ends at time - 1, so a state exactly at time is excluded and only strictly
	 * earlier states in the active chain are considered, transient ones included.
	 */
	public WarmState findLatestBefore(final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final long time)
	{
		// Get the active module run of the module instance
		final ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
		if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE)
			return null;

		// Search the states for the active module run
		final WarmStatesIndex index = set.getEqualValue(
			new WarmStatesIndex(moduleInstanceDescriptor.getId(),
			getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
		if (index == null)
			return null;
		return index.findLatest(new Period(Long.MIN_VALUE, time - 1),
			true, false, activeModuleRunDescriptor.getChain(), storage);
	}

	/**
	 * Prefers the unsaved instance. With addToCache true it then prefers an already cached
	 * instance, and otherwise caches the given state, so later callers get the same object.
	 */
	private WarmState getInternalState(final WarmState state, final boolean addToCache)
	{
		final CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<>(state.getTaskRunDescriptor(), state.getId());
		final WarmState unsaved = unsavedStatesMap.get(key);
		if (unsaved != null)
			return unsaved;
		if (!addToCache)
			return state;
		WarmState cached = cache.get(key);
		if (cached != null)
			return cached;
		cache.cache(key, state, state.getMemorySize());
		return state;
	}

	/**
	 * Adds the active chain's state times to res, leaving it unchanged when there is no active run
	 * or no index.
	 */
	public void findStateTimes(
		final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble,
		final LongSet res
	)
	{
		final ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
		if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE)
			return;
		final ModuleRunChain chain = activeModuleRunDescriptor.getChain();
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getId(),
			getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
		if (index == null)
			return; // no states available
		index.findTimes(Period.ANY_TIME, chain, res);
	}

	/**
	 * Accumulates into the same set, so times shared by several module instances appear once.
	 */
	public void findStateTimes(
		final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor[] moduleInstanceDescriptor,
		final Ensemble ensemble,
		final LongSet res
	)
	{
		for (ModuleInstanceDescriptor aModuleInstanceDescriptor : moduleInstanceDescriptor)
			findStateTimes(runningTaskRunDescriptor, aModuleInstanceDescriptor, ensemble, res);
	}

	/**
	 * Searches a zero-length period, so only a state whose time equals stateTime is returned, the
	 * latest such state in the chain.
	 */
	public State getAvailableState(
		final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble,
		final long stateTime
	)
	{
		final ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
		if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE)
			return null;

		final ModuleRunChain chain = activeModuleRunDescriptor.getChain();
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getId(),
			getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
		if (index == null)
			return null;

		return index.findLatest(new Period(stateTime, stateTime), true, false, chain, storage);
	}

	/**
	 * Every run is validated before anything is removed, so a non-temporary run in the selection
	 * leaves all state untouched. Unsaved entries are removed from both the map and the queue so
	 * flush never writes them, then from the indexes and finally from storage.
	 */
	public void deleteTemporaryRuns(final TaskRunDescriptorSelection taskRunDescriptorSelection)
	{
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection)
			if (!taskRunDescriptor.isTemporary())
				throw new IllegalArgumentException("!taskRunDescriptor.isTemporary()");
		for (Iterator<Map.Entry<CompoundKey<TaskRunDescriptor,Integer>, WarmState>> it = unsavedStatesMap.entrySet().iterator(); it.hasNext();)
		{
			final Map.Entry<CompoundKey<TaskRunDescriptor,Integer>, WarmState> entry = it.next();
			if (!taskRunDescriptorSelection.contains(entry.getValue().getTaskRunDescriptor()))
				continue; // do not remove
			it.remove();
			unsavedStates.remove(entry.getValue());
		}

		for (WarmStatesIndex index : set)
			index.remove(taskRunDescriptorSelection);
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection)
			storage.deleteTemporaryRun(taskRunDescriptor);
	}

	/**
	 * The index is emptied before the storage is told, so lookups find nothing until states are
	 * indexed again by a scan or by add.
	 */
	void afterStorageReplaced() throws DataStoreException
	{
		set.clear();
		storage.afterStorageReplaced();
	}

	/**
	 * Walks the indexes lazily. hasNext skips indexes that yield nothing, and next resolves each
	 * state through getInternalState without caching.
	 */
	public Iterator<WarmState> iterator()
	{
		final Iterator<WarmStatesIndex> mapIterator = set.iterator();
		return new Iterator<WarmState>()
		{
			Iterator<WarmState> indexIterator = EmptyIterator.getInstance();
			public boolean hasNext()
			{
				while (!indexIterator.hasNext())
				{
					if (!mapIterator.hasNext())
						return false;
					indexIterator = mapIterator.next().iterator(storage);
				}
				return indexIterator.hasNext();
			}
			public WarmState next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				return getInternalState(indexIterator.next(), false);
			}
		};
	}

	/**
	 * Merges the partition and id pairs known to storage with those of unsaved states, one sorted
	 * long array per task run, as needed for the binary search in removeDeletedFromMemory.
	 */
	private Map<TaskRunDescriptor, long[]> getNonDeletedEnsemblePartitionsAndIds() throws DataStoreException
	{
		HashMap<TaskRunDescriptor, LongArrayList> lists = new HashMap<TaskRunDescriptor, LongArrayList>(16);
		storage.findAllEnsemblePartitionsAndIds(taskRunDescriptors, lists);
		WarmStateUtils.findEnsemblePartitionsAndIds(unsavedStatesMap.values(), lists);
		return WarmStateUtils.getSorted(lists);
	}

	/**
	 * Memory is pruned first, so the compaction, which receives this object, sees only states that
	 * still exist.
	 */
	public void compactCacheFiles() throws DataStoreException
	{
		if (log.isDebugEnabled())
			log.debug("DataStore.debug: Compact warm state cache files");
		removeDeletedFromMemory();
		storage.compactCacheFiles(this);
	}

	/**
	 * New-state flags are cleared before the snapshot of ids is taken. A task run flagged again
	 * afterwards by add or by a scan may own states missing from the snapshot, so its cached
	 * states are kept rather than dropped.
	 */
	public void removeDeletedFromMemory() throws DataStoreException
	{
		// Remove states whose ensemble partition and id are missing in the map taskRun->ids
		taskRunDescriptors.forEach(TaskRunDescriptor::clearNewStateFlag);
		Map<TaskRunDescriptor, long[]> nonDeletedIds = getNonDeletedEnsemblePartitionsAndIds();
		for (WarmStatesIndex index : set)
			index.removeDeleted(nonDeletedIds);
		Iterator<WarmState> iterator = cache.iterator();
		while (iterator.hasNext()) {
			WarmState warmState = iterator.next();
			if (warmState.getTaskRunDescriptor().isNewState())
				continue;
			long[] ensemblePartitionsAndIds = nonDeletedIds.get(warmState.getTaskRunDescriptor());
			// Each cached state is matched by BinaryUtils.join of its ensemble partition and id. A
			// task run absent from the snapshot counts as fully deleted.
			if (ensemblePartitionsAndIds == null ||
				Arrays.binarySearch(ensemblePartitionsAndIds, BinaryUtils.join(warmState.getEnsemblePartition(), warmState.getId())) < 0)
				iterator.remove();
		}
	}

	/**
	 * Drops orphaned entries from every index and evicts cached states whose task run is marked
	 * deleted.
	 */
	public void removeOrphansFromMemory()
	{
		for (WarmStatesIndex index : set)
			index.removeOrphans();
		for (final Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext();)
		{
			WarmState warmState = iterator.next();
			if (!warmState.getTaskRunDescriptor().isDeleted())
				continue;
			iterator.remove();
		}
	}

	/**
	 * Adds the pending byte estimate to the object sizes, so unsaved stream contents count toward
	 * memory use.
	 */
	public long getMemorySize()
	{
		long res = 0;
		res += set.getShallowMemUsage();
		for (final WarmStatesIndex warmStatesIndex : set)
			res += warmStatesIndex.getMemorySize();
		res += MemorySizeUtils.getShallowSizeOf(unsavedStatesMap);
		res += MemorySizeUtils.getShallowSizeOf(unsavedStates);
		for (final WarmState state : unsavedStates)
			res += state.getMemorySize();
		res += unsavedBytes.get();
		return res;
	}

	/**
	 * Collects the states of the given task runs from every index; unsaved instances are not
	 * swapped in here.
	 */
	public WarmState[] getStates(final TaskRunDescriptor[] taskRunDescriptors)
	{
		List<WarmState> res = new ArrayList<WarmState>(16);
		for (WarmStatesIndex warmStatesIndex : set)
			warmStatesIndex.find(taskRunDescriptors, storage, res);
		return res.toArray(new WarmState[res.size()]);
	}

	public long[] getStatesTimes(final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptors moduleInstanceDescriptors, final EnsembleMember ensembleMember)
	{
		// A non-main member becomes an ensemble with its id and no member names, which is enough
		// for getActiveModuleRun to look up the ensemble run.
		final Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN :
			new Ensemble(ensembleMember.getEnsembleId(), new String[0]);
		// retrieve from cache
		final ModuleRunChain[] chains = getChains(runningTaskRunDescriptor, moduleInstanceDescriptors, ensemble);
		// Two calls whose module instances resolve to the same chains share one cached result.
		final ArrayKey<ModuleRunChain> key = ArrayKey.asKey(chains);
		long[] res = cachedStateTimes.get(key);
		if (res != null)
			return LongArrayUtils.copyOf(res);

		// This local set shadows the field, so the index container is reached through this.set
		// below.
		final LongSet set = new LongSet(16);

		// add for each chain the warm state times to the collection
		for (int i = 0; i < chains.length; i++)
		{
			final ModuleRunChain chain = chains[i];
			// Entries equal to ModuleRunChain.NONE are skipped, since their module instance has no
			// active run.
			if (chain == ModuleRunChain.NONE)
				continue;
			final WarmStatesIndex index = this.set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptors.get(i).getId(), ensembleMember));
			if (index == null)
				continue; // no states available
			index.findTimes(Period.ANY_TIME, chain, set);
		}
		res = set.toSortedArray();
		cachedStateTimes.cache(key, res, MemorySizeUtils.sizeOf(res));
		return LongArrayUtils.copyOf(res);
	}

	private ModuleRunChain[] getChains(final TaskRunDescriptor runningTaskRunDescriptor,
		final ModuleInstanceDescriptors moduleInstanceDescriptors, final Ensemble ensemble)
	{
		// Array positions match moduleInstanceDescriptors, which getStatesTimes relies on when it
		// looks up the index for position i.
		final ModuleRunChain[] res = new ModuleRunChain[moduleInstanceDescriptors.size()];
		for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++)
			res[i] = getActiveModuleRun(runningTaskRunDescriptor, moduleInstanceDescriptors.get(i), ensemble).getChain();
		return res;
	}

	/**
	 * Writes one zip per module instance and ensemble member: the latest state produced by a
	 * current module run.
	 */
	public void exportCurrents(final File dir) throws DataStoreException
	{
		for (final WarmState state : getCurrentStates())
			exportState(dir, state, "");
	}

	private Collection<WarmState> getCurrentStates()
	{
		Map<CompoundKey<String, EnsembleMember>, WarmState> map = new HashMap<CompoundKey<String, EnsembleMember>, WarmState>();
		for (WarmState state : this)
		{
			final EnsembleMember ensembleMember = state.getEnsembleMember();
			final String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
			final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
				state.getTaskRunDescriptor(), state.getModuleInstanceId(), ensembleId);
			if (moduleRunDescriptor == null || !moduleRunDescriptor.isCurrent())
				continue;

			CompoundKey<String, EnsembleMember> key = new CompoundKey<String, EnsembleMember>(state.getModuleInstanceId(), ensembleMember);
			// Ties keep the state seen first. For example, an existing state at time 12 followed
			// by another at time 12 leaves the first in the map; only a strictly later time
			// replaces it.
			WarmState existing = map.put(key, state);
			if (existing != null && existing.getTime() >= state.getTime())
				map.put(key, existing);
		}
		return map.values();
	}

	/**
	 * Each file name ends with $ and the state time formatted as yyyyMMddHHmmss in GMT, so states
	 * of one pair get separate files.
	 */
	public void exportAllStates(final File dir) throws DataStoreException
	{
		final FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
		for (final WarmState state : this)
			exportState(dir, state, '$' + format.format(state.getTime()));
	}

	/**
	 * The file is named moduleInstanceId, or moduleInstanceId$ensembleId$memberId, plus the
	 * postfix and .zip. The transaction is committed only after the full copy, and an IOException
	 * is logged at info level and not rethrown.
	 */
	private static void exportState(final File dir, final WarmState state, final String postFix) throws DataStoreException
	{
		final EnsembleMember ensembleMember = state.getEnsembleMember();
		final String name = ensembleMember == EnsembleMember.MAIN ? state.getModuleInstanceId() + postFix :
			state.getModuleInstanceId() + '$' + ensembleMember.getEnsembleId() + '$' + ensembleMember.getId() + postFix;
		File file = new File(dir, name + ".zip");
		Transaction transaction = new Transaction();
		try (InputStream in = state.createInputStream(); OutputStream out = FileUtils.newOutputStream(file, transaction))
		{
			IOUtils.copy(in, out, new byte[1024]);
			transaction.commit();
		}
		catch (IOException exception)
		{
			if (log.isInfoEnabled())
				log.info(exception.getMessage());
		}
	}

	/**
	 * Passes the task runs and this object to the storage, which decides what to remove from the
	 * blob directory.
	 */
	public void cleanUpBlobDir(String masterControllerId)
	{
		storage.cleanUpBlobDir(taskRunDescriptors, this, masterControllerId);
	}

	/**
	 * Copies each state of a non-temporary IFD run into a new stream for the same run and queues
	 * it as unsaved, then deletes the run's temporary data. The temporary flag is set only around
	 * opening each input stream and around the delete. Its reset after opening sits in a finally
	 * block, so it runs even when opening fails.
	 */
	public void saveIfdRun(
		final TaskRunDescriptor taskRunDescriptor)  throws DataStoreException
	{
		final SystemActivityDescriptor systemActivityDescriptor =
			taskRunDescriptor.getSystemActivityDescriptor();
		if (systemActivityDescriptor.getType() != SystemActivityType.IFD)
			throw new IllegalArgumentException("taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD");
		if (systemActivityDescriptor.isTemporary())
			throw new IllegalArgumentException("systemActivityDescriptor.isTemporary()");

		final WarmState[] states = getStates(new TaskRunDescriptor[] { taskRunDescriptor });
		final byte[] buffer = new byte[1024];
		for (WarmState state : states)
		{
			try (OutputStream outputStream = storage.createOutputStream(taskRunDescriptor, false, startStreamingCallBack))
			{
				systemActivityDescriptor.setTemporary(true);
				final InputStream inputStream;
				try
				{
					inputStream = state.createInputStream();
				}
				finally
				{
					systemActivityDescriptor.setTemporary(false);
				}
				try
				{
					IOUtils.copy(inputStream, outputStream, buffer);
				}
				finally
				{
					inputStream.close();
				}
				// The state object is reused with its new bytes, so its task run and id key stays
				// the same.
				state.setUnsavedBytes(outputStream);
				addToUnsaved(state);
			}
			catch (IOException exception)
			{
				// IOExceptions stop the whole loop as an unchecked exception; states already
				// queued stay queued.
				throw new RuntimeException(exception);
			}
		}
		systemActivityDescriptor.setTemporary(true);
		storage.deleteTemporaryRun(taskRunDescriptor);
		systemActivityDescriptor.setTemporary(false);
	}

	/**
	 * Closes only the storage; unsaved states are not flushed here.
	 */
	void close() throws DataStoreException
	{
		storage.close();
	}
}
