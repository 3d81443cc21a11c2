/*
 * Keeps the in-memory index of warm model states and sits between callers and a WarmStatesStorage.
 * States found by a storage scan or created through add are grouped into one WarmStatesIndex per
 * module instance id and ensemble member, held in a concurrent set. New states are queued as
 * unsaved until flush writes them in batches, or they are written at once when the storage has a
 * transaction for them. Lookups resolve the active module run and its chain first, then query the
 * matching index. Results are mapped to the unsaved or cached instance so callers share one object
 * per task run and id. Periodic maintenance prunes entries that storage no longer holds and
 * compacts the index files.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.log4j.Logger;

/**
 * Iterating yields every indexed state across all indices, and the memory size covers the index
 * set plus the unsaved buffer.
 */
public final class WarmStates implements ExtendedIterable<WarmState>, CollectionMemorySizeProvider {
    private static final Logger log = Logger.getLogger(WarmStates.class);

	/**
	 * Static, so computed state-time arrays are shared by every WarmStates instance; keyed by the
	 * identity keys of a set of module run chains.
	 */
	private static final Cache<Key, long[]> CACHED_STATE_TIMES = new Cache<Key, long[]>();

    /**
     * Holds saved states by task run and id, so repeated lookups return the same instance instead
     * of a fresh one from the index.
     */
    private final Cache<CompoundKey<TaskRunDescriptor, Integer>, WarmState> cache;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final WarmStatesStorage storage;
    /**
     * Serialises flushes so two threads never write the same queued states at once.
     */
    private final AutoLock writeLock = new AutoLock();

	/**
	 * One WarmStatesIndex per module instance id and ensemble member pair; lookups build a
	 * throwaway index with that pair and fetch the equal stored one.
	 */
	private final ConcurrentEntrySet<WarmStatesIndex> set = new ConcurrentEntrySet<WarmStatesIndex>();

	/**
	 * Lookup view of states not yet written, keyed by task run and id; it always mirrors
	 * unsavedStates, which keeps the write order.
	 */
	private final ConcurrentHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmState> unsavedStatesMap = new ConcurrentHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmState>();
	private final ConcurrentLinkedQueue<WarmState> unsavedStates = new ConcurrentLinkedQueue<WarmState>();
	/**
	 * Running storage-size estimate of the unsaved states; reset to zero after each batch write.
	 */
	private final AtomicLong unsavedBytes = new AtomicLong(0);

	/**
	 * Source of ids for states created in this process; the id is combined with the task run to
	 * form the cache and unsaved keys.
	 */
	private final AtomicInteger newId = new AtomicInteger(0);

	/**
	 * Handed to each WarmState so reading its data goes through storage; a state found deleted
	 * while reading is marked deleted in its index before the exception is rethrown, so later
	 * lookups skip it.
	 */
	private final WarmStatesResource resource = new WarmStatesResource() {
		public <E extends Throwable> void consume(final WarmState state, final Consumer<InputStream, E> consumer) throws DataStoreException, WarmStateDeletedException, E {
			try {
		        storage.consume(state, consumer);
			}
			catch (final WarmStateDeletedException e) {
	            final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(state.getModuleInstanceId(), state.getEnsembleMember()));

				if (index != null) {
	                index.markDeleted(state);
	            }

				throw e;
	        }
			catch (final Exception e) {
				// Any other failure is wrapped as a DataStoreException so callers see a single
				// checked type.
				throw DataStoreException.convert(e);
			}
		}
	};

	/**
	 * Receives the results of a storage scan and feeds them into the index set.
	 */
	private final WarmStatesStorage.ScanCallBack scanCallBack = new WarmStatesStorage.ScanCallBack() {
        @Override
        public void ensureCapacityGroups(final int groups) {
            // Lets the storage presize the set to the number of groups it is about to report,
            // avoiding repeated growth during a scan.
            set.ensureCapacity(groups);
        }

		public boolean found(final TaskRunDescriptor taskRun, final int partition, final int id, final String moduleInstanceId, final EnsembleMember ensembleMember,
		                     final long time, final long creationTime, final long expiryTime, final int blockAddress, final boolean unique) {
			// A scanned state makes its task run count as locally available and dirty, the same as
			// a state created through add.
			taskRun.markWarmStateLocallyAvailable();
			taskRun.getTaskRunDescriptor().markNewState(); // mark task run dirty
		    return addToIndex(taskRun, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, unique);
		}

		// Called by storage when it restarts a scan from scratch, so the set is rebuilt only from
		// what the scan reports.
		public void clearAll() {
			set.clear();
		}
	};

    public WarmStates(final WarmStatesStorage storage, final TaskRunDescriptors taskRunDescriptors, final ModuleRunDescriptors moduleRunDescriptors, final Caches caches) {
		Arguments.require.notNull(storage).notNull(taskRunDescriptors).notNull(moduleRunDescriptors);
		this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.cache = caches.add();
	}


	/**
	 * Continues the storage scan incrementally; seenAllRunsSince tells storage from when runs are
	 * already known, and results arrive through scanCallBack.
	 */
	void refresh(final long seenAllRunsSince, final boolean withInvalidTooEarly) throws Exception {
		storage.continueScan(taskRunDescriptors, moduleRunDescriptors, scanCallBack, seenAllRunsSince, withInvalidTooEarly);
	}

	/**
	 * Returns whether the index reported the entry as new; the index for the pair is created on
	 * first use, and the asserts check that the interned index matches the requested pair.
	 */
	private boolean addToIndex(final TaskRunDescriptor taskRun, final int partition, final int id, final String moduleInstanceId, final EnsembleMember ensembleMember, final long time,
							   final long expiryTime, final boolean unique) {
		final WarmStatesIndex index = set.intern(new WarmStatesIndex(moduleInstanceId, ensembleMember));

		assert index.getModuleInstanceId().equals(moduleInstanceId);
		assert index.getEnsembleMember().equals(ensembleMember);
	    return index.add(taskRun, partition, id, time, expiryTime, unique);
    }


	/**
	 * Sums the sizes of all indices, so the cost grows with the number of module instance and
	 * ensemble member pairs.
	 */
	public int size() {
		int size = 0;

		for (final Iterator<WarmStatesIndex> iterator = set.iterator(); iterator.hasNext();) {
	        final WarmStatesIndex index = iterator.next();

	        size += index.size();
        }

		return size;
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	/**
	 * Rejects single-member ensemble exports whose key is too long: persistent id bytes plus
	 * ensemble id plus member id plus two separators must not exceed 64, e.g. 30+1+20+1+14=66
	 * fails. IFD and SSD runs may not write temporary streams. The module run is registered before
	 * the stream opens, and storage flushes module runs through the supplied callback.
	 */
	public OutputStream createOutputStream(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final boolean temporary) throws DataStoreException {
		Arguments.require.not(ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1 && TextUtils.getUtfLen(moduleInstance.getPersistentId())+1+TextUtils.getUtfLen(ensemble.getEnsembleId())+1+TextUtils.getUtfLen(ensemble.get(0).getId()) > 64)
			.not(taskRun.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && temporary)
			.not(taskRun.getSystemActivityDescriptor().getType() == SystemActivityType.SSD && temporary);

		moduleRunDescriptors.addIfAbsent(taskRun, moduleInstance, ensemble);

		try {
	        return storage.createOutputStream(taskRun, temporary, moduleRunDescriptors::flush);
        }
		catch (final Exception e) {
			throw DataStoreException.convert(e);
        }
	}

	/**
	 * Kept for older callers; same as the full add with flags 0.
	 */
	@Deprecated
	public WarmState add(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final long time, final OutputStream stream, final long expiryTimeSpan) throws DataStoreException, IORecoverableException {
		return add(taskRun, moduleInstance, ensemble, time, stream, expiryTimeSpan, 0);
	}

	/**
	 * Add a state for a warm state export.
	 *
	 * @param taskRun the task run for which this state is being exported
	 * @param moduleInstance the module instance whose state is being exported
	 * @param ensemble the export ensemble
	 * @param time the state time
	 * @param stream the stream that will hold the state data
	 * @throws DataStoreException the operation failed
	 * @throws IORecoverableException the operation failed due to IO related issues that might succeed with a subsequent retry
	 */
	public WarmState add(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final long time,
						 final OutputStream stream, final long expiryTimeSpan, final int flags) throws DataStoreException, IORecoverableException {
		// The task run must be running and not a partitioned run, and the state must come with a
		// non-null stream and ensemble.
		Arguments.require
	        .notNullAndNotSame(TaskRunDescriptor.NONE, taskRun)
	        .isTrue(TaskRunDescriptor::isRunning, taskRun)
	        .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstance)
	        .notNull(stream)
	        .not(taskRun.getSystemActivityDescriptor().isPartitionedRun())
	        .notNull(ensemble);

		// Long.MAX_VALUE means use the run's default expiry; otherwise the span counts from now,
		// e.g. a span of 86,400,000 ms gives now plus one day.
		final long expiryTime = expiryTimeSpan == Long.MAX_VALUE ? taskRun.getRunTime().getDefaultExpiryTime(true)
				                                                 : System.currentTimeMillis() + expiryTimeSpan;

		// The task run's own expiry is pushed out so the run does not expire before the state it
		// holds.
		taskRun.extendExpiryTimeTo(expiryTime);

		checkExpiryTime(taskRun, moduleInstance, ensemble, time, expiryTimeSpan);

		final int id = newId.getAndIncrement();
		// A state is tied to a specific member only for a non-main ensemble of exactly one member;
		// larger ensembles and ONLY_MAIN are stored as MAIN.
		final EnsembleMember ensembleMember = ensemble == Ensemble.ONLY_MAIN || ensemble.size() != 1 ? EnsembleMember.MAIN : ensemble.get(0);
		taskRun.markWarmStateLocallyAvailable();
		final WarmState state = new WarmState(taskRun, TaskRunTime.getPartitionIndex(), id, moduleInstance.getPersistentId(), ensembleMember, time, expiryTime, resource, stream, flags);

		// Marks the task run dirty so removeDeletedFromMemory keeps its cached states until the
		// next compaction cycle.
		state.getTaskRunDescriptor().markNewState(); // mark task run dirty

		try {
            // SQLRecoverableException is rethrown as IORecoverableException so callers can retry;
            // anything else becomes a DataStoreException.
            addToUnsaved(state);
		}
		catch (SQLRecoverableException e) {
			throw new IORecoverableException(e);
        }
		catch (final Exception e) {
	        throw DataStoreException.convert(e);
        }
		// Indexed only after the unsaved buffer holds the state, so a lookup that finds it in the
		// index can also resolve it through getInternalState.
		final boolean unique = addToIndex(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(), state.getEnsembleMember(), state.getTime(), state.getExpiryTime(), true);

		assert unique;

		return state;
	}

	/**
	 * With an open storage transaction for the state it is written immediately and never buffered.
	 * Otherwise the buffer is flushed first when it already holds more than 100 states or more
	 * than 2,000,000 bytes, so at most 101 states wait at once.
	 */
	private void addToUnsaved(final WarmState state) throws Exception {
	    if (storage.hasTransaction(state)) {
	        storage.addAll(new WarmState[] { state });
	        state.markSaved();
	    }
	    else {
        	if (unsavedStatesMap.size() > 100 || unsavedBytes.get() > 2000000) {
    			flush();
    		}

    		CollectionUtils.extend(unsavedStatesMap, new CompoundKey<>(state.getTaskRunDescriptor(), state.getId()), state);

    		unsavedStates.offer(state);
    		// Counts the storage size of the state's pending data, not the raw stream length.
    		unsavedBytes.addAndGet(storage.getSize(state.getUnsavedBytes()));
	    }
    }

	/**
	 * Only warns, never rejects: it compares the span of the latest earlier state with the new
	 * span. Existing 10 days against new 20 days gives ratio 0.5 and a warning; 19 against 20
	 * gives 0.95 and passes.
	 */
	private void checkExpiryTime(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final long time, final long expiryTimeSpan) {
		if (expiryTimeSpan == Long.MAX_VALUE) {
			return;
		}

		final WarmState existing = findLatestBefore(taskRun, moduleInstance, ensemble, time);

		if (existing == null) {
			return;
		}

		final float ratio = (float)(existing.getExpiryTime()-existing.getCreationTime())/expiryTimeSpan;

		if (ratio >= 0.95) {
			return;
		}

		log.warn("Configuration problem. New warm state connected to existing warm state with shorter expiry time span "+moduleInstance.getIdOrPrefixedGroupId()+" for time "+new Date(time)+" new expiry time span "+DateUtils.relativeTimeToString(expiryTimeSpan)+" existing expiry time span "+DateUtils.relativeTimeToString(existing.getExpiryTime()-existing.getCreationTime()));
    }


	/**
	 * Returns at once when nothing is buffered. Module runs are flushed before the states that
	 * refer to them.
	 */
	public void flush() throws DataStoreException {
		if (unsavedStatesMap.isEmpty()) {
			return;
		}

		moduleRunDescriptors.flush();

		writeLock.lockInterruptibly(() -> {
            // RunUtils.flush is given the queue, the task run of each state and the element class,
            // and calls back with arrays of states to write.
            RunUtils.flush(unsavedStates, state -> state.getTaskRunDescriptor(), WarmState.clasz,  value -> {
                final WarmState[] states = value;

                storage.addAll(states);
                unsavedBytes.set(0);

                // After writing, each state moves from the unsaved map to the cache under the same
                // key, so getInternalState keeps returning the same instance.
                for (final WarmState state: states) {
                    state.markSaved();

                    final CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<>(state.getTaskRunDescriptor(), state.getId());
                    cache.cache(key, state, state.getMemorySize());
                    unsavedStatesMap.remove(key);
                }
            });
        });
	}

	/**
	 * Returns states of exactly this module run's task run, sorted by WarmState's natural order; a
	 * run without ensemble id is searched under MAIN whatever member is passed.
	 */
	public WarmState[] getStates(final ModuleRunDescriptor moduleRun, final ModuleInstanceDescriptor moduleInstance, final EnsembleMember ensembleMember) {
		final EnsembleMember searchEnsembleMember = moduleRun.getEnsembleId() == null ? EnsembleMember.MAIN : ensembleMember;
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), searchEnsembleMember));

		if (index == null)  { // the module instance is not active in the current state of the system
			return WarmState.clasz.emptyArray();
		}

		if (index.isEmpty()) {
			return WarmState.clasz.emptyArray();
		}

		final ArrayList<WarmState> states = new ArrayList<>();

		index.find(new TaskRunDescriptor[] { moduleRun.getTaskRunDescriptor() }, resource, states);

		if (states.isEmpty()) {
			return WarmState.clasz.emptyArray();
		}

		Collections.sort(states);

		return WarmState.clasz.newArrayFrom(states);
	}

	/**
	 * Picks the warm state to start a run from: the latest state on the active module run chain
	 * inside the search period. Returns null for a NEVER period, no active run, no index, or no
	 * state in the period; the log text tells whether states exist but fall outside the period or
	 * none are on the current chain.
	 */
	public WarmState exportState(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final ModuleInstanceDescriptor warmStateModuleInstance, final Ensemble ensemble, final WarmStateSelection warmStateSelection, final boolean exportPostProcessing, final boolean isCId) throws DataStoreException {
		Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRun);

		if (warmStateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER) {
			return null;
		}

		final ModuleRunDescriptor moduleRun = getActiveModuleRun(taskRun, warmStateModuleInstance, ensemble);

		if (moduleRun == ModuleRunDescriptor.NONE) {
			if (log.isInfoEnabled()) {
                log.info("Unexpected cold state exported. No current runs available for warm state  "+warmStateModuleInstance.getId());
			}
			return null;
		}

		final long time = taskRun.getTime0();
		final Period period = warmStateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time);
		final EnsembleMember ensembleMember = getStateEnsembleMember(moduleRun, ensemble);
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(warmStateModuleInstance.getPersistentId(), ensembleMember));

		if (index == null || index.isEmpty()) {
			if (log.isInfoEnabled()) {
                log.info("Unexpected cold state exported warm. States are not available for any time or any run for "+warmStateModuleInstance+' '+ensembleMember);
			}
			return null;
		}

		final ModuleRunChain chain = moduleRun.getChain();
		final WarmState latestState = index.findLatest(period, exportPostProcessing, isCId, chain, resource);

		if (latestState == null) {
			if (chain.containsAny(index.getTaskRunDescriptors())) {
				final WarmState anyState = index.findLatest(Period.ANY_TIME ,true, false, chain, resource);

				if (log.isInfoEnabled()) {
                    log.info("Unexpected cold state exported. Current warm states available for "+warmStateModuleInstance+' '+ensembleMember+" but not for specified search period  "+period+(anyState == null ? "" : " last available state "+new Date(anyState.getTime())));
				}
				return null;
			}

			if (log.isInfoEnabled()) {
                log.info("Unexpected cold state exported. States are available for  "+warmStateModuleInstance+' '+ensembleMember+" but none of them is current");
			}
			return null;
		}

		// Recorded in the archive metadata before the internal, cached instance is looked up.
		addToArchiveMetaData(taskRun, warmStateModuleInstance, moduleRun, ensemble, latestState);

	    final WarmState state = getInternalState(latestState, true);

		// The follow-up check runs only for a plain module instance exporting its own CId state
		// with a matching ensemble id; every other case returns the found state.
		if (moduleInstance != warmStateModuleInstance) {
			return state;
		}

		if (!isCId) {
			return state;
		}

		if (warmStateModuleInstance.getGroup() != ModuleInstanceGroup.NONE) {
			return state;
		}

		if (!TextUtils.equals(ensemble.getEnsembleId(), ensembleMember.getEnsembleId())) {
			return state;
		}

		final WarmState anyState = index.findLatest(Period.ANY_TIME, exportPostProcessing, true, chain, resource);

		assert anyState != null; // will not happen as latestState is not null

		// check whether the state is actually the latest state
		if (anyState.equals(state)) {
			return state;
		}

		// The period-limited state is not the latest on the chain, so the module run is registered
		// against the chosen state.
		moduleRunDescriptors.addIfAbsent(taskRun, warmStateModuleInstance, ensemble, state, true);

		return state;
	}

	/**
	 * Does nothing when the run has no archive metadata builder; otherwise records the export
	 * chain, the module run that produced the state and the state itself.
	 */
	private void addToArchiveMetaData(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final ModuleRunDescriptor exportModuleRun, final Ensemble ensemble, final WarmState latestState) {
	    final ArchiveMetaDataBuilder builder = taskRun.getRunTime().getArchiveMetaDataBuilder();

		if (builder == ArchiveMetaDataBuilder.NONE) {
			return;
		}

		builder.addChainForModuleRun(exportModuleRun);

		final ModuleRunDescriptor stateModuleRun = moduleRunDescriptors.get(latestState.getTaskRunDescriptor(), moduleInstance, ensemble);

		assert stateModuleRun != ModuleRunDescriptor.NONE;

		builder.addModuleRunDescriptor(stateModuleRun);
		builder.addState(latestState);
    }


	/**
	 * False when no index exists for the pair; otherwise asks the index for the exact task run,
	 * partition and id.
	 */
	public boolean contains(final TaskRunDescriptor taskRun, final int partition, final int id, final String moduleInstanceId, final EnsembleMember ensembleMember) {
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceId, ensembleMember));

		if (index == null) {
			return false;
		}

		return index.contains(taskRun, partition, id);
	}

	/* Get all active states */
	public WarmState[] findStates(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble) {
		// All states on the active chain for any time, sorted and mapped to unsaved instances
		// without adding to the cache.
		final ModuleRunDescriptor moduleRun = getActiveModuleRun(taskRun, moduleInstance, ensemble);

		if (moduleRun == ModuleRunDescriptor.NONE) {
			return WarmState.clasz.emptyArray();
		}

		final ModuleRunChain chain = moduleRun.getChain();
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), getStateEnsembleMember(moduleRun, ensemble)));

		if (index == null) {
			return WarmState.clasz.emptyArray();
		}

		final WarmState[] states = index.findAll(Period.ANY_TIME, chain, resource);

		Arrays.sort(states);

		// map to internal unsaved 
		for (int i = 0; i < states.length; i++) {
			final WarmState state = states[i];
			states[i] = getInternalState(state, false);
		}

		return states;
	}

	/**
	 * Falls back to the main, non-ensemble run when no active run exists for the requested
	 * ensemble; returns NONE when neither exists.
	 */
	private ModuleRunDescriptor getActiveModuleRun(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble) {
		final ModuleRunDescriptor moduleRun = moduleRunDescriptors.getActive(taskRun, moduleInstance, ensemble);

		if (moduleRun != ModuleRunDescriptor.NONE) {
			return moduleRun;
		}

		if (ensemble == Ensemble.ONLY_MAIN) {
			return moduleRun;
		}

		return moduleRunDescriptors.getActive(taskRun, moduleInstance, Ensemble.ONLY_MAIN);
	}

	/**
	 * Chooses the index key: MAIN for a run without ensemble id or for any ensemble not of exactly
	 * one member, e.g. a three-member ensemble is looked up as MAIN.
	 */
	private static EnsembleMember getStateEnsembleMember(final ModuleRunDescriptor moduleRun, final Ensemble ensemble) {
		if (moduleRun.getEnsembleId() == null) {
			return EnsembleMember.MAIN;
		}

		if (ensemble.size() != 1) {
			return EnsembleMember.MAIN;
		}

		return ensemble.get(0);
    }

	/**
	 * Uses the period ending at time-1 so a state at exactly time is excluded, e.g. time 1000
	 * searches up to 999.
	 */
	private WarmState findLatestBefore(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final long time) {
		final ModuleRunDescriptor moduleRun = getActiveModuleRun(taskRun, moduleInstance, ensemble);

		if (moduleRun == ModuleRunDescriptor.NONE) {
			return null;
		}

		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), getStateEnsembleMember(moduleRun, ensemble)));

		if (index == null) {
			return null;
		}

		final ModuleRunChain chain = moduleRun.getChain();
		final Period period = new Period(Long.MIN_VALUE, time-1);
		final WarmState state = index.findLatest(period, true, false, chain, resource);

		return state;
	}

	/**
	 * An unsaved instance always wins because it carries the pending data; with cache false a
	 * saved state is returned as given and the cache is left untouched.
	 */
	private WarmState getInternalState(final WarmState state, final boolean cache) {
	    final CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<>(state.getTaskRunDescriptor(), state.getId());
        final WarmState found = unsavedStatesMap.get(key);

        if (found != null) {
            return found;
        }

        if (!cache) {
            return state;
        }

        // Returns a previously cached instance when present, otherwise caches this one so later
        // calls share it.
        WarmState existing = this.cache.get(key);

        if (existing != null) {
            return existing;
        }

        this.cache.cache(key, state, state.getMemorySize());
		return state;
	}

	/**
	 * Adds the times of all states on the active chain to times; nothing is added when there is no
	 * active run or no index.
	 */
	public void findStateTimes(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final TimeSet times) {
		final ModuleRunDescriptor moduleRun = getActiveModuleRun(taskRun, moduleInstance, ensemble);

		if (moduleRun == ModuleRunDescriptor.NONE) {
			return;
		}

		final ModuleRunChain chain = moduleRun.getChain();
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), getStateEnsembleMember(moduleRun, ensemble)));

		if (index == null) {
			return;
		}

		index.findTimes(Period.ANY_TIME, chain, times);
	}

	/**
	 * Accumulates into the same TimeSet, so duplicate times across module instances collapse
	 * there.
	 */
	public void findStateTimes(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor[] moduleInstances, final Ensemble ensemble, final TimeSet times) {
		for (final ModuleInstanceDescriptor moduleInstance: moduleInstances) {
			findStateTimes(taskRun, moduleInstance, ensemble, times);
		}
	}

	/**
	 * Looks for a state at exactly time on the active chain; null when none exists.
	 */
	public State getAvailableState(final TaskRunDescriptor taskRun, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final long time) {
		final ModuleRunDescriptor moduleRun = getActiveModuleRun(taskRun, moduleInstance, ensemble);

		if (moduleRun == ModuleRunDescriptor.NONE) {
			return null;
		}

		final ModuleRunChain chain = moduleRun.getChain();
		final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), getStateEnsembleMember(moduleRun, ensemble)));

		if (index == null) {
			return null;
		}

		return index.findLatest(new Period(time, time), true, false, chain, resource);
	}

	/**
	 * Every given run must be temporary. Buffered states of those runs are dropped, their entries
	 * removed from each index, then storage deletes each run; a storage failure for one run is
	 * logged and the rest still run.
	 */
	public void deleteTemporaryRuns(final TaskRunDescriptorSelection taskRuns) {
		Arguments.require
	        .notNull(taskRuns)
	        .isTrueForEach(TaskRunDescriptor::isTemporary, taskRuns);

		/* Clear all unsaved states for temporary runs */
		for (final Iterator<Map.Entry<CompoundKey<TaskRunDescriptor,Integer>,WarmState>> iterator = unsavedStatesMap.entrySet().iterator(); iterator.hasNext();) {
	        final Map.Entry<CompoundKey<TaskRunDescriptor,Integer>,WarmState> entry = iterator.next();

	        if (!taskRuns.contains(entry.getValue().getTaskRunDescriptor())) {
	        	continue;
	        }

	        iterator.remove();
        }

		for (final WarmStatesIndex index: set) {
			index.remove(taskRuns); // Remove associated warm states
		}

		for (final Iterator<TaskRunDescriptor> iterator = taskRuns.iterator(); iterator.hasNext();) {
            final TaskRunDescriptor taskRun = iterator.next();

			try {
				storage.deleteTemporaryRun(taskRun);
			}
			catch (final Exception e) {
				log.error(e.getMessage(), e);
			}
        }
	}

	/**
	 * Removes the states from both unsaved structures before storage deletes them; a storage
	 * failure is only logged.
	 */
	public void delete(final WarmState[] states) {
		Arguments.require.notNull(states);

		CollectionUtils.removeAll(unsavedStates, states);
		for (final WarmState state: states) {
			unsavedStatesMap.remove(new CompoundKey<>(state.getTaskRunDescriptor(), state.getId()));
		}

		try {
			storage.delete(states);
		}
		catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Passes straight to storage and wraps any failure as a DataStoreException.
	 */
	public void updateExpiryTime(final TaskRunDescriptor taskRun, final long expiryTime) throws DataStoreException {
		try {
	        storage.updateExpiryTime(taskRun, expiryTime);
        }
		catch (final Exception e) {
			throw DataStoreException.convert(e);
        }
	}

	/**
	 * Walks the indices lazily, moving to the next index only when the current one is exhausted.
	 */
	public Iterator<WarmState> iterator() {
		final Iterator<WarmStatesIndex> mapIterator = set.iterator();

		return new Iterator<WarmState>() {
			Iterator<WarmState> indexIterator = EmptyIterator.getInstance();

			public boolean hasNext() {
				// Loops so indices with no states are skipped instead of ending the iteration
				// early.
				while (!indexIterator.hasNext()) {
	                if (!mapIterator.hasNext()) {
	                	return false;
	                }

	                final WarmStatesIndex index = mapIterator.next();

	                indexIterator = index.iterator(resource);
                }

				return indexIterator.hasNext();
			}

			public WarmState next() {
				if (!hasNext()) {
	                throw new NoSuchElementException();
                }

				final WarmState state = indexIterator.next();

				// Maps to the unsaved instance but does not cache, so a full iteration does not
				// fill the cache.
				return getInternalState(state, false);
			}
		};
	}

	/**
	 * Builds, per task run, the sorted packed partition-and-id values of states that storage holds
	 * and the in-memory index still contains, plus all unsaved states.
	 */
	private Map<TaskRunDescriptor,long[]> getNonDeletedPartitionsAndIds(boolean cleanAll, boolean fullGc) throws Exception {
		final HashMap<TaskRunDescriptor,LongArrayList> partitionsAndIds = new HashMap<TaskRunDescriptor,LongArrayList>(16);
        // One-element arrays let the lambda update these values; they remember the last task run
        // so consecutive entries of the same run skip the map lookup.
        final TaskRunDescriptor [] lastTaskRun = { null };
        final LongArrayList[] ids = { null };

        /* Only create a list if we are keeping the warm state */
		storage.forEach(taskRunDescriptors, (taskRun, partition, id, moduleInstanceId, ensembleMember, time, creationTime, expiryTime, blockAddress, unique) -> {
		    // Entries absent from memory return false, and no list is made for them.
		    if (!contains(taskRun, partition, id, moduleInstanceId, ensembleMember)) {
                return false;
            }

		    if (taskRun != lastTaskRun[0]) {
		        lastTaskRun[0] = taskRun;
                ids[0] = partitionsAndIds.computeIfAbsent(taskRun, (it) -> new LongArrayList(1));
		    }

		    // Partition and id are packed into one long so the result can be binary searched
		    // later.
		    ids[0].add(BinaryUtils.join(partition, id));

		    return true;
		}, cleanAll, fullGc);

		/* Patch up the list with states that are not yet saved on disk */
		WarmStateUtils.findPartitionsAndIds(unsavedStatesMap.values(), partitionsAndIds);

		// The arrays are returned sorted, which removeDeletedFromMemory needs for its binary
		// search.
		return WarmStateUtils.getSorted(partitionsAndIds);
	}

    /**
     * Compact warm state index files after removing deleted states from memory.
     *
     * @see WarmStatesStorage#compactIndexFiles(WarmStates)
     */
	void compactIndexFiles(boolean cleanAll, boolean fullGc) throws Exception {
	    // Memory is pruned first so storage compacts against a set holding only states that exist
	    // on disk or are pending.
	    if (log.isDebugEnabled()) {
			log.debug("DataStore.debug: Compact warm state index files");
		}

	    /* Clean up the warm states set so that it only has warm states that are actually there physically or pending on disk */
		removeDeletedFromMemory(cleanAll, fullGc);
		storage.compactIndexFiles(this);
	}

	/**
	 * Clears the new state flag of all task runs, then removes from the {@link #set warm states set} and the cache
	 * all states that are neither in the warm state index files nor unsaved.
	 */
	private void removeDeletedFromMemory(boolean cleanAll, boolean fullGc) throws Exception {
		// Flags are cleared before scanning; a task run marked new again during the scan keeps its
		// cached states in the loop below.
		taskRunDescriptors.forEach((java.util.function.Consumer<TaskRunDescriptor>) TaskRunDescriptor::clearNewStateFlag);

		final Map<TaskRunDescriptor, long[]> notDeletedPartitionsAndIds = getNonDeletedPartitionsAndIds(cleanAll, fullGc);

		for (final WarmStatesIndex index: set) {
            index.removeDeleted(notDeletedPartitionsAndIds);
        }

		// A cached state is dropped when its task run has no surviving entries or its packed
		// partition and id is not in the sorted array.
		for (final Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
			WarmState warmState = iterator.next();
			TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();

			if (!taskRunDescriptor.isNewState()) {
                long[] notDeleted = notDeletedPartitionsAndIds.get(taskRunDescriptor);

                if (notDeleted == null || Arrays.binarySearch(notDeleted, BinaryUtils.join(warmState.getPartition(), warmState.getId())) < 0) {
                    iterator.remove();
                }
            }
		}
	}

	/**
	 * Lets each index drop orphans, then evicts cached states whose task run is deleted.
	 */
	void removeOrphansFromMemory() {
		set.forEach(WarmStatesIndex::removeOrphans);

		for (final Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
			final TaskRunDescriptor taskRunDescriptor = iterator.next().getTaskRunDescriptor();

			if (taskRunDescriptor.isDeleted()) {
                iterator.remove();
            }
		}
	}

    /**
     * Adds the set, every index, both unsaved structures, each unsaved state and the unsaved byte
     * count.
     */
    @Override
    public long getMemorySize() {
        long size = set.getShallowMemUsage();

        for (final WarmStatesIndex index: set) {
            size += index.getMemorySize();
        }

        size += MemorySizeUtils.getShallowSizeOf(unsavedStatesMap);
        size += MemorySizeUtils.getShallowSizeOf(unsavedStates);

        for (final WarmState state: unsavedStates) {
            size += state.getMemorySize();
        }

        size += unsavedBytes.get();

        return size;
    }

	/**
	 * Collects the states of the given task runs from every index, in index order and unsorted.
	 */
	public WarmState[] getStates(final TaskRunDescriptor[] activeTaskRunDescriptors) {
		final ArrayList<WarmState> states = new ArrayList<>(16);

		for (final WarmStatesIndex index: set) {
            index.find(activeTaskRunDescriptors, resource, states);
		}

		return WarmState.clasz.newArrayFrom(states);
	}

	/**
	 * The cache key is made from the identity keys of the chains, one per module instance, so the
	 * same set of chains reuses the time array; a copy is returned so callers cannot change the
	 * cached array.
	 */
	public long[] getStatesTimes(final TaskRunDescriptor moment0, final ModuleInstanceDescriptors modelInstancesToLookup, final EnsembleMember ensembleMember) {
		final Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId());
		final ModuleRunChain[] chains = getChains(moment0, modelInstancesToLookup, ensemble); // TODO consider caching

		// TODO this should have memory limit and natural (getStates) members limit (probably already satisfied due to bounded number of state on disk)
		final long[] times = CACHED_STATE_TIMES.computeIfAbsent(new IdentityArrayKey(LongArrayUtils.toLongArray(chains, chain -> chain.getIdentityKey())),
		                                                        () -> computeStateTimes(modelInstancesToLookup, ensembleMember, chains),
		                                                        key -> MemorySizeUtils.sizeOf((MemorySizeProvider) key),
		                                                        value -> MemorySizeUtils.sizeOf((long[]) value));

		return Clasz.longs.copyOfArray(times);
	}

	/**
	 * Chain i belongs to module instance i; NONE chains and missing indices contribute no times.
	 */
	private long[] computeStateTimes(final ModuleInstanceDescriptors modelInstancesToLookup, final EnsembleMember ensembleMember, final ModuleRunChain[] chains) {
		final TimeSet times = new TimeSet(16);

		for (int i = 0; i < chains.length; i++) {
			final ModuleRunChain chain = chains[i];
			if (chain == ModuleRunChain.NONE) {
				continue;
			}

			final ModuleInstanceDescriptor modelInstance = modelInstancesToLookup.get(i);
			final WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(modelInstance.getPersistentId(), ensembleMember));
			if (index == null) {
				continue;
			}
			index.findTimes(Period.ANY_TIME, chain, times);
		}
		return times.toSortedArray();
	}

	/**
	 * One chain per module instance in the same order, NONE where no active run exists.
	 */
	private ModuleRunChain[] getChains(final TaskRunDescriptor moment0, final ModuleInstanceDescriptors modelInstancesToLookup, final Ensemble ensemble) {
		return ModuleRunChain.clasz.newArrayFromMapped(modelInstancesToLookup, miDescriptor -> getActiveModuleRun(moment0, miDescriptor, ensemble).getChain());
	}

	/**
	 * Writes the latest current state of each indexed module instance of the region, named with a
	 * space and the group id; a state deleted meanwhile is logged and skipped.
	 */
	public void exportCurrents(final File exportDir, final ConfigFiles<ColdStateDescriptor> coldStateConfigFiles, final ColdStateGroup coldStateGroup, final RegionModuleInstanceDescriptors regionModelInstances) throws DataStoreException {
		for (final WarmState state: getCurrentStates(regionModelInstances)) {
			try {
				exportState(exportDir, state, ' '+coldStateGroup.getId(), coldStateConfigFiles, coldStateGroup);
			}
			catch (final WarmStateDeletedException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Skips indices whose module instance is not in the region, that have no active run, or that
	 * have no state on the run's chain.
	 */
	private Collection<WarmState> getCurrentStates(final RegionModuleInstanceDescriptors regionModelInstances) {
		final ArrayList<WarmState> states = new ArrayList<>();

		for (final WarmStatesIndex index: set) {
			// TODO: model search by id, consider storing it all in a Map
			final ModuleInstanceDescriptor stateModelInstance = regionModelInstances.getByPersistentId(index.getModuleInstanceId());
			if (stateModelInstance == null) {
				continue;
			}
			final EnsembleMember ensembleMember = index.getEnsembleMember();
		    final Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId());
			final ModuleRunDescriptor moduleRun = moduleRunDescriptors.getActive(TaskRunDescriptor.NONE, stateModelInstance, ensemble);

			if (moduleRun == null) {
				continue;
			}

			final WarmState state = index.findLatest(Period.ANY_TIME, false, false, moduleRun.getChain(), resource);

			if (state == null) {
				continue;
			}

			states.add(state);
		}

		return states;
    }

	/**
	 * Writes every indexed state, naming each by its time as 14 digits in GMT after a dollar sign,
	 * so several states of one module instance get distinct files.
	 */
	public void exportAllStates(final File exportDir, final ConfigFiles<ColdStateDescriptor> coldStateConfigFiles, final ColdStateGroup coldStateGroup) throws DataStoreException {
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);

		for (final WarmState state: this) {
			try {
				exportState(exportDir, state, '$'+dateFormat.format(state.getTime()), coldStateConfigFiles, coldStateGroup);
			}
			catch (final WarmStateDeletedException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * A MAIN state is named module id plus suffix; a member state adds ensemble id and member id,
	 * e.g. ModA, Ens, E1 and suffix " G" give "ModA$Ens$E1 G.zip". The active cold state config
	 * can place the file in a subdirectory.
	 */
	private static void exportState(final File exportDir, final WarmState state, final String suffix, final ConfigFiles<ColdStateDescriptor> coldStateConfigFiles, final ColdStateGroup coldStateGroup) throws DataStoreException, WarmStateDeletedException {
		final EnsembleMember ensembleMember = state.getEnsembleMember();
		final String filename = ensembleMember == EnsembleMember.MAIN ? state.getModuleInstanceId()+suffix : state.getModuleInstanceId()+'$'+ensembleMember.getEnsembleId()+'$'+ensembleMember.getId()+suffix;

		final ConfigFile coldStateConfigFile = coldStateConfigFiles.getActive(new ColdStateDescriptor(state.getModuleInstanceId()+' '+coldStateGroup.getId()));
		File file;
		if (coldStateConfigFile != null && coldStateConfigFile.getSubDirectory() != null) {
			final File directory = new File(exportDir, coldStateConfigFile.getSubDirectory());
			try {
				FileUtils.ensureDirExists(directory);
			}
			catch (final IOException e) {
				throw new DataStoreException(e.getMessage(), e);
			}
			file = new File(directory, filename+".zip");
		}
		else {
			file = new File(exportDir, filename+".zip");
		}

		try {
			// The output is committed only after the full copy, so a failed copy leaves no partial
			// file; IO errors are logged and not thrown.
			state.consume(input -> {
				try (final Transaction transaction = new Transaction();
					 OutputStream output = FileUtils.newOutputStream(file, transaction)) {
					IOUtils.copy(input, output, new byte[1024]); // todo: use IO pools if created
					transaction.commit();
				}
			});
		}
		catch (final IOException e) {
			log.error(e.getMessage(), e);
		}
	}


	/**
	 * Passes the task runs and this set to storage so it can tell which blob files are still
	 * referenced.
	 */
	public void cleanUpBlobDir(final String newSser) {
		storage.cleanUpBlobDir(taskRunDescriptors, this, newSser);
    }


	/**
	 * Makes an IFD run's states permanent: each is copied into a non-temporary stream, buffered as
	 * unsaved, then the temporary run is deleted.
	 */
	public void saveIfdRun(final TaskRunDescriptor taskRun) throws DataStoreException {
		Arguments.require
	        .notNullAndNotSame(TaskRunDescriptor.NONE, taskRun)
	        .same(SystemActivityType.IFD, taskRun.getSystemActivityDescriptor().getType())
	        .not(taskRun.getSystemActivityDescriptor().isTemporary());

		final SystemActivityDescriptor systemActivity = taskRun.getSystemActivityDescriptor();
		final WarmState[] states = getStates(new TaskRunDescriptor[] { taskRun });
		final byte[] buffer = new byte[1024];

		for (final WarmState state: states) {
			try (final OutputStream stream = storage.createOutputStream(taskRun, false, moduleRunDescriptors::flush)) {
				// The activity is flagged temporary only while reading the old data, and the
				// finally restores it even when the copy fails.
				systemActivity.setTemporary(true);
				try {
					state.consume(input -> IOUtils.copy(input, stream, buffer));
				}
				finally {
					systemActivity.setTemporary(false);
				}
				// The same WarmState object now carries the new stream and is queued for the next
				// flush.
				state.setUnsavedBytes(stream);
				addToUnsaved(state);
			}
			catch (final Exception e) {
				throw DataStoreException.convert(e);
			}
		}
		// Deleting the temporary run also happens with the activity flagged temporary, restored
		// afterwards by the finally.
		systemActivity.setTemporary(true);
		try {
			storage.deleteTemporaryRun(taskRun);
		}
		catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		finally {
			systemActivity.setTemporary(false);
		}
	}

	public File getBlobDir() {
		return storage.getBlobDir();
	}

	/**
	 * Closes the storage; the in-memory index and buffers are left as they are.
	 */
	void close() {
		storage.close();
	}

	/**
     * Returns the class info for this type.
     * @return class info for this type
     */
    public Clasz<WarmState> getElementClasz() {
        return WarmState.clasz;
    }
}
