/*
 * Keeps an in-memory, concurrently readable map of task descriptors keyed by id, filled from
 * storage by refresh and extended by add or add2, which also write each new descriptor to storage
 * and notify change listeners. Task properties are loaded on demand through the anonymous
 * unmarshaller: it checks a cache, reads XML text from storage, parses and freezes it, then caches
 * it, returning null on any load or parse failure. Id allocation and storage writes both
 * synchronize on this instance. removeExpired first recomputes every descriptor's expiry time and
 * then hands removal to a collection utility.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Holds all the task descriptors in a database.
 */
public class TaskDescriptors implements Iterable<TaskDescriptor> {
	private static final Logger log = Logger.getLogger(TaskDescriptors.class);
	private final TaskDescriptorsStorage storage;
	/**
	 * Null until the first refresh; the constructor calls refresh, so size, iterator and get rely
	 * on construction having completed.
	 */
	private ConcurrentMap<String, TaskDescriptor> map = null;
	private SystemActivityDescriptors systemActivityDescriptors;
	private WhatIfScenarioDescriptors whatIfScenarioDescriptors;
	/**
	 * Numeric suffix of generated ids; neither refresh nor clear resets it.
	 */
	private int newId = 0; // protected by synchronize(this)
	private ChangeListeners changeListeners = new ChangeListeners();
	private final long expiryTimeSpanMillis;
	/**
	 * Parsed task properties keyed by task id, filled both by the unmarshaller and by add.
	 */
	private final Cache<String, TaskProperties> taskPropertiesCache = new Cache<String, TaskProperties>();
	/**
	 * Shared by refresh (passed to the storage scan) and by every descriptor created in add and
	 * add2.
	 */
	private TaskPropertiesUnmarshaller taskPropertiesUnmarshaller = new TaskPropertiesUnmarshaller() {
		public TaskProperties unmarshal(final TaskDescriptor taskDescriptor, final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
			TaskProperties res = taskPropertiesCache.get(taskDescriptor.getId());
			if (res != null) return res;

			final String xmlText;
			try {
				xmlText = storage.loadTaskPropertiesAsXmlText(taskDescriptor);
				// Missing XML text is treated as expired properties, so it is only logged at debug
				// level and yields null.
				if (xmlText == null) {
					if (log.isDebugEnabled()) log.debug("Cannot read (expired) task properties from database for task " + taskDescriptor.getId());
					return null;
				}
			} catch (DataStoreException e) {
				if (log.isDebugEnabled()) log.debug("Cannot read (expired) task properties from database for task " + taskDescriptor.getId() + ':' + ExceptionUtils.getMessage(e), e);
				return null;
			}
			try {
				res = TaskProperties.createFromXmlText(xmlText, whatIfScenarioDescriptor, systemActivityDescriptors);
				// Frozen before caching because the same instance is handed to every later caller
				// for this task id.
				res.freeze();
			} catch (DataStoreException e) {
				log.error("DataStore.Error: Cannot unmarshal task properties for task " + taskDescriptor.getId());
				return null;
			}
			return taskPropertiesCache.cache(taskDescriptor.getId(), res, 0L);
		}
	};



    public TaskDescriptors(
    	final TaskDescriptorsStorage storage,
		final SystemActivityDescriptors systemActivityDescriptors,
		final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
		final long expiryTimeSpanMillis
    ) throws DataStoreException {
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		refresh();
    }

	void refresh() throws DataStoreException {
		// Only ids not yet in the map count as new; putIfAbsent keeps an already known descriptor
		// instance rather than replacing it.
		final TaskDescriptor[] descriptors = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, taskPropertiesUnmarshaller);
		// The map is created once, sized for the first scan; later refreshes only add to it.
		if (map == null) map = new ConcurrentHashMap<>(descriptors.length);
		boolean changed = false;
		for (int i = 0; i < descriptors.length; i++) {
			final TaskDescriptor descriptor = descriptors[i];
			final TaskDescriptor existing = map.putIfAbsent(descriptor.getId(), descriptor);
			if (existing == null)
				changed = true;
		}
		// Listeners are fired at most once per refresh, and only if at least one new id arrived.
		if (changed) changeListeners.fireChangeEvent();
	}

    public int size() {
        return map.size();
    }

    /**
     * The values iterator of a ConcurrentHashMap is weakly consistent, so it tolerates concurrent
     * adds and removals without throwing.
     */
    public Iterator<TaskDescriptor> iterator() {
		return map.values().iterator();
    }

    public TaskDescriptor get(final String id) {
    	// Null and empty ids are rejected rather than looked up.
    	if (id == null) throw new IllegalArgumentException("id == null");
		if (id.length() == 0) throw new IllegalArgumentException("id.length() == 0");
		return map.get(id);
	}

	public TaskDescriptor add(
		final SystemActivityDescriptor owner,
		final String description,
		final TaskProperties taskProperties) throws DataStoreException {
		if (owner == null) throw new NullPointerException("argument owner");
		if (description == null) throw new NullPointerException("argument description");
		if (taskProperties == null) throw new NullPointerException("argument taskProperties");
		// The DUMMY properties and NONE owner sentinels are refused, so they never get an id or a
		// storage row.
		if (taskProperties == TaskProperties.DUMMY) throw new IllegalArgumentException("taskProperties == TaskProperties.DUMMY");
		if (owner == SystemActivityDescriptor.NONE) throw new IllegalArgumentException("owner == SystemActivityDescriptor.NONE");

		final String id;
		synchronized (this) {
			// Pre-increment, so with owner id "X" and newId 4 the first candidate is "X_5"; the
			// loop skips ids already present, for example ones loaded by refresh.
			String candidate = owner.getId() + '_' + ++newId;
			while (map.containsKey(candidate)) candidate = owner.getId() + '_' + ++newId;
			id = candidate;
		}

		final long expiryTime;
		// Only SingleTask tasks get a finite expiry: now plus the run expiry, or the default span
		// when that value is Long.MIN_VALUE, rounded to whole seconds; with a span of 3600000 and
		// now 1000000500 the sum is 1003600500 before rounding. Other task types get
		// Long.MAX_VALUE.
		if (taskProperties.getTaskType() instanceof SingleTask) {
			final long expiryTimeSpanMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
					? this.expiryTimeSpanMillis : taskProperties.getRunExpiryMillis();
			expiryTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
		} else {
			expiryTime = Long.MAX_VALUE;
		}

		final TaskDescriptor res = new TaskDescriptor(taskPropertiesUnmarshaller, id, description, taskProperties, expiryTime);
		// The descriptor becomes visible in the map before the storage write below.
		final TaskDescriptor existing = map.put(res.getId(), res);
		assert existing == null;
		synchronized (this) {
			// Storage writes are serialized on the same monitor as id allocation.
			storage.addAll(new TaskDescriptor[] {res});
		}
		// Priming the cache lets later unmarshal calls for this id return these properties without
		// reading storage.
		taskPropertiesCache.cache(res.getId(), res.getTaskProperties(), 0L);
		// Marked saved only after the storage write returned without throwing.
		res.markSaved();
		changeListeners.fireChangeEvent();
		return res;
	}

	/**
	 * Unlike add, this uses post-increment (newId 0 gives "X_0"), computes expiry before
	 * allocating the id, and neither caches the properties nor marks the descriptor saved.
	 */
	public TaskDescriptor add2(
		final SystemActivityDescriptor owner,
		final String description,
		final TaskProperties taskProperties) throws DataStoreException {
		if (owner == null) throw new NullPointerException("argument owner");
		if (description == null) throw new NullPointerException("argument description");
		if (taskProperties == null) throw new NullPointerException("argument taskProperties");
		if (taskProperties == TaskProperties.DUMMY) throw new IllegalArgumentException("taskProperties == TaskProperties.DUMMY");
		if (owner == SystemActivityDescriptor.NONE) throw new IllegalArgumentException("owner == SystemActivityDescriptor.NONE");

		String id;
		final long expiryTime;
		if (taskProperties.getTaskType() instanceof SingleTask) {
			final long expiryTimeSpanMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
					? this.expiryTimeSpanMillis : taskProperties.getRunExpiryMillis();
			expiryTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
		} else {
			expiryTime = Long.MAX_VALUE;
		}

		synchronized (this) {
			id = owner.getId() + '_' + newId++;
			while (map.get(id) != null) id = owner.getId() + '_' + newId++;
		}

		final TaskDescriptor res = new TaskDescriptor(taskPropertiesUnmarshaller, id, description, taskProperties, expiryTime);
		map.put(res.getId(), res);
		synchronized (this) {
			storage.addAll(new TaskDescriptor[] {res});
		}
		changeListeners.fireChangeEvent();
		return res;
	}

	public boolean contains(final TaskDescriptor taskDescriptor) {
    	if (taskDescriptor == null)throw new NullPointerException("argument taskDescriptor");
		return map.containsKey(taskDescriptor.getId());
	}

    public void addChangeListener(final ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(final ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

	/**
	 * The effective expiry is the smaller of the task's updated expiry (falling back to its
	 * current one) and its what-if scenario's expiry, Long.MAX_VALUE when there is none; task 100
	 * with scenario 50 becomes 50.
	 */
	public void removeExpired(final long currentTime, final UpdatedExpiryTimes updatedExpiryTimes) {
		for (final TaskDescriptor descriptor : this) {
			final WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getWhatIfScenarioDescriptor();
			final long whatIfExpiryTime = whatIfScenarioDescriptor == null ? Long.MAX_VALUE : whatIfScenarioDescriptor.getExpiryTime();
			final long taskExpiryTime = updatedExpiryTimes.getTaskExpiryTime(descriptor.getId(), descriptor.getExpiryTime());
			descriptor.setExpiryTime(Math.min(taskExpiryTime, whatIfExpiryTime));
		}
		CollectionUtils.removeExpired(this, currentTime);
	}

	/**
	 * Returns null for an empty map; because only strictly earlier times are skipped, a tie goes
	 * to the descriptor met later in iteration.
	 */
	public TaskDescriptor getLatest() {
		TaskDescriptor res = null;
		long latestTime = Long.MIN_VALUE;
		for (final TaskDescriptor taskDescriptor : this) {
			if (taskDescriptor.getCreationTime() < latestTime) continue;
			res = taskDescriptor;
			latestTime = taskDescriptor.getCreationTime();
		}
		return res;
	}

	/**
	 * Neither resets the id counter nor fires change listeners.
	 */
	synchronized void clear() {
		map.clear();
	}
}
