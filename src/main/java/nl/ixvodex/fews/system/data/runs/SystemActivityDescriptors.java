/*
 * Keeps every known system activity descriptor in memory by id, filled from a storage and written
 * back to it whenever a descriptor is created. The constructor scans the storage, then finds the
 * highest plain integer id so that add(type) can hand out numbers beyond it. add(type, session)
 * instead hands out ids made of the session id, '_' and a counter. The map is a ConcurrentHashMap,
 * while the id counters and every storage.addAll call are guarded by this object's monitor.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.TextUtils;

public class SystemActivityDescriptors implements Iterable<SystemActivityDescriptor> {
	private final SystemActivityDescriptorsStorage storage;
	private ConcurrentMap<String, SystemActivityDescriptor> map = null;
	private String newIdPrefix = null;
	private int newPrefixedIntId = 0;
	private int newIntId = 0;

	public SystemActivityDescriptors(SystemActivityDescriptorsStorage storage) throws DataStoreException {
		this.storage = storage;
		refresh();
		updateNewIntId();
	}

	/**
	 * Can be called again. The map is made only once, and putIfAbsent keeps a descriptor already
	 * in memory over a scanned one with the same id.
	 */
	void refresh() throws DataStoreException {
		SystemActivityDescriptor[] descriptors = storage.continueScan();
		if (map == null) {
			map = new ConcurrentHashMap<>(descriptors.length);
		}
		for (int i = 0; i < descriptors.length; i++) {
			SystemActivityDescriptor descriptor = descriptors[i];
			SystemActivityDescriptor existing = map.putIfAbsent(descriptor.getId(), descriptor);
			// Checks that the scan brings in no new id under the prefix currently being numbered,
			// since getNewPrefixedId does not look in the map again while the prefix stays the
			// same.
			assert existing != null || newIdPrefix == null || !descriptor.getId().startsWith(newIdPrefix + '_');
		}
	}

	void clear() {
		map.clear();
	}

	/**
	 * With "12_0" and "12_1" in the map, a first call with "12" returns "12_2" and leaves the
	 * counter at 3. The next call with "12" returns "12_3" without checking the map. A call with
	 * another prefix resets the counter and probes from 0 again.
	 */
	private synchronized String getNewPrefixedId(String prefix) {
		if (newIdPrefix != null && newIdPrefix.equals(prefix)) {
			return prefix + '_' + (newPrefixedIntId++);
		}
		newPrefixedIntId = 0;
		newIdPrefix = prefix;
		for(;;) {
			String res = prefix + '_' + (newPrefixedIntId++);
			if (!map.containsKey(res)) {
				return res;
			}
		}
	}

	/**
	 * For ids "7", "15", "12a" and "x0012_3", "12a" fails to parse and "x0012_3" does not start
	 * with a digit, so newIntId ends at 16. Iterates the map, so refresh must already have filled
	 * it.
	 */
	private void updateNewIntId() {
		for (SystemActivityDescriptor systemActivityDescriptor : this) {
			String id = systemActivityDescriptor.getId();
			if (!Character.isDigit(id.charAt(0))) {
				continue;
			}
			try {
				int intId = Integer.parseInt(id);
				if (intId >= newIntId) {
					newIntId = intId + 1;
				}
			} catch (NumberFormatException e) {
				// not a plain integer id, skip it
			}
		}
	}

	public int size() {
		return map.size();
	}

	public Iterator<SystemActivityDescriptor> iterator() {
		return map.values().iterator();
	}

	public SystemActivityDescriptor get(String id) {
		return map.get(id);
	}

	/**
	 * The activity whose id has this prefix, main id and sub id (-1 for none), or null.
	 */
	public SystemActivityDescriptor get(String prefix, int mainIntId, int subIntId) {
		// Linear scan that parses every id, so its cost grows with size.
		for (SystemActivityDescriptor descriptor : map.values()) {
			if (descriptor.getMainIntId() != mainIntId) continue;
			if (descriptor.getSubIntId() != subIntId) continue;
			if (TextUtils.equals(descriptor.getIdPrefix(), prefix)) return descriptor;
		}
		return null;
	}

	/**
	 * The one shared activity with id "archive_integration", added the first time it is asked for.
	 */
	public SystemActivityDescriptor getArchiveIntegrationDescriptor() throws DataStoreException {
		final SystemActivityDescriptor existing = get("archive_integration");
		if (existing != null) return existing;
		// A second caller waiting here finds the descriptor already present inside add and gets
		// that one back.
		synchronized (this) {
			return add("archive_integration", SystemActivityType.ARCHIVE_INTEGRATION);
		}
	}

	/**
	 * The descriptor with the given id of a task run read from an archive: the one known under that id, else a new
	 * one of the given type under that id.
	 */
	public SystemActivityDescriptor addArchiveIfAbsent(String id, SystemActivityType type) throws DataStoreException {
		if (id == null) throw new NullPointerException("argument id");
		if (type == null || type == SystemActivityType.SSD) throw new IllegalArgumentException("type " + type);
		final SystemActivityDescriptor existing = get(id);
		if (existing != null) return existing;
		synchronized (this) {
			return add(id, type);
		}
	}

	/** uses the given value as the id of the TaskRun */
	public SystemActivityDescriptor add(String id, SystemActivityType type) throws DataStoreException {
		// Built before the lookup, so a null id or type throws even when nothing would be added.
		SystemActivityDescriptor res = new SystemActivityDescriptor(id, type);
		if (map.containsKey(res.getId())) {
			return map.get(res.getId());
		}
		SystemActivityDescriptor existing = map.put(res.getId(), res);
		assert existing == null;
		synchronized (this) {
			storage.addAll(new SystemActivityDescriptor[] {res});
		}
		return res;
	}

	/**
	 * A new session of a stand alone process (the web services in a stand alone region), as the
	 * explorer's local session.
	 */
	public SystemActivityDescriptor addSASession() throws DataStoreException {
		return add(SystemActivityType.SO);
	}

	/** generates a new id for the taskRun*/
	public SystemActivityDescriptor add(SystemActivityType type) throws DataStoreException {
		SystemActivityDescriptor res;
		// Retries with the next number when the id is already taken, for example by a numeric id
		// given to add(id, type). With newIntId at 16, the first id tried is "17".
		for (;;) {
			int nextId;
			synchronized (this) {
				nextId = ++newIntId;
			}
			String id = String.valueOf(nextId);
			res = new SystemActivityDescriptor(id, type);
			if (map.putIfAbsent(res.getId(), res) == null) {
				break;
			}
		}
		synchronized (this) {
			storage.addAll(new SystemActivityDescriptor[] {res});
		}
		return res;
	}

	/** generates a new id of the form <session id>_<n> that links back to the given session */
	public SystemActivityDescriptor add(SystemActivityType type, SystemActivityDescriptor session) throws DataStoreException {
		if (type == null) {
			throw new NullPointerException("argument type");
		}
		if (session == null) {
			throw new NullPointerException("argument session");
		}
		if (session == SystemActivityDescriptor.NONE) {
			throw new IllegalArgumentException("session == SystemActivityDescriptor.NONE");
		}
		// Goes through the synchronized counter, so two threads never get the same suffix for one
		// session.
		String id = getNewPrefixedId(session.getId());
		SystemActivityDescriptor res = new SystemActivityDescriptor(id, type);
		SystemActivityDescriptor existing = map.putIfAbsent(res.getId(), res);
		assert existing == null;
		if (existing != null) {
			return existing;
		}
		synchronized (this) {
			storage.addAll(new SystemActivityDescriptor[] {res});
		}
		return res;
	}

	public boolean contains(SystemActivityDescriptor systemActivityDescriptor) {
		return map.containsKey(systemActivityDescriptor.getId());
	}

	/**
	 * Removes the descriptor from memory only; the storage is not told here.
	 */
	public void delete(SystemActivityDescriptor descriptor) {
		map.remove(descriptor.getId());
	}

	public void removeDeletedFromMemory() throws DataStoreException {
		storage.removeDeletedFromMemory(this);
	}

	/**
	 * Returns the id String held by the stored descriptor, so equal ids share one instance.
	 * Unknown ids come back unchanged.
	 */
	public String intern(String taskRunId) {
		if (taskRunId == null) {
			return null;
		}
		SystemActivityDescriptor systemActivityDescriptor = this.get(taskRunId);
		if (systemActivityDescriptor == null) {
			return taskRunId;
		}
		return systemActivityDescriptor.getId();
	}

	/**
	 * Rewrites the given array in place and returns that same array.
	 */
	public String[] intern(String[] taskRunIds) {
		if (taskRunIds == null) {
			return null;
		}
		for (int i = 0; i < taskRunIds.length; i++) {
			String taskRunId = taskRunIds[i];
			SystemActivityDescriptor systemActivityDescriptor = this.get(taskRunId);
			if (systemActivityDescriptor == null) {
				continue;
			}
			taskRunIds[i] = systemActivityDescriptor.getId();
		}
		return taskRunIds;
	}
}
