/*
 * Caches system activity descriptors in memory in a ConcurrentEntrySet fed by a
 * SystemActivityDescriptorsStorage. refresh continues the storage scan, and each descriptor the
 * scan reports is put into the set. The add methods first create the descriptor in storage and
 * then add it to the set. removeDeletedFromMemory clears the new marks and then drops descriptors
 * that storage no longer reports as available, and compactCacheFiles does that before handing the
 * collection to storage. A separate concurrent set records sessions pending download that bypass
 * storage, and intern swaps id strings for the cached descriptors' own id instances.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.log4j.Logger;

public final class SystemActivityDescriptors implements Iterable<SystemActivityDescriptor>,
        CollectionMemorySizeProvider {

    private static final Logger log = Logger.getLogger(SystemActivityDescriptors.class);
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(SystemActivityDescriptors.class);

    private final SystemActivityDescriptorsStorage storage;
    /**
     * Looked up by id string through get(String).
     */
    private final ConcurrentEntrySet<SystemActivityDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * A concurrent set, so two threads registering the same session id cannot both succeed.
     * Membership goes by id through SystemActivityDescriptor.equals.
     */
    private final Set<SystemActivityDescriptor> pendingDownload = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * addOrReplace lets a rescan overwrite an entry with the same id. The per-scan finish notice
     * is ignored.
     */
    private final SystemActivityDescriptorsStorage.ScanCallBack callback = new SystemActivityDescriptorsStorage.ScanCallBack() {
        public void onRun(SystemActivityDescriptor systemActivityDescriptor) {
            set.addOrReplace(systemActivityDescriptor);
        }
        public void onRunFinished(Collection<SystemActivityDescriptor> systemActivityDescriptors, int count) {
        }
    };

    public SystemActivityDescriptors(SystemActivityDescriptorsStorage storage) {
        this.storage = storage;
    }

    public void refresh() throws DataStoreException {
        storage.continueScan(callback);
    }

    /**
     * Empties memory before storage is reset so descriptors from the old storage do not linger.
     * Later refresh calls must fill the set again.
     */
    void afterStorageReplaced() throws DataStoreException {
        set.clear();
        storage.afterStorageReplaced();
    }

    public int size() {
        return set.size();
    }

    public Iterator<SystemActivityDescriptor> iterator() {
        return set.iterator();
    }

    public SystemActivityDescriptor get(String id) {
        Arguments.require.notNull(id);
        return set.get(id);
    }

    /**
     * A linear scan that returns whichever matching descriptor the set's iteration yields first,
     * or null when none matches.
     */
    public SystemActivityDescriptor getFirst(SystemActivityType systemActivityType) {
        Arguments.require.notNull(systemActivityType);
        for (SystemActivityDescriptor systemActivityDescriptor : set)
            if (systemActivityDescriptor.getType() == systemActivityType)
                return systemActivityDescriptor;
        return null;
    }

    /**
     * @return newly added systemActivityDescriptor
     */
    public SystemActivityDescriptor addArchived(String id, SystemActivityType systemActivityType) throws DataStoreException {
        // Rejects a null id and the SSD type.
        Arguments.require.notNull(id).notNullAndNotSame(SystemActivityType.SSD, systemActivityType);
        SystemActivityDescriptor res = storage.addArchived(systemActivityType, id);
        set.addNew(res);
        return res;
    }

    /**
     * @return new or existing archive integration descriptor
     */
    public SystemActivityDescriptor getArchiveIntegrationDescriptor() throws DataStoreException {
        SystemActivityDescriptor res;

        // Unlocked fast path. The second lookup under the lock stops concurrent callers of this
        // method from each creating the descriptor in storage.
        res = set.get("archive_integration");
        if (res != null)
            return res;

        synchronized (this) {
            res = set.get("archive_integration");
            if (res != null)
                return res;

            res = storage.addArchived(SystemActivityType.ARCHIVE_INTEGRATION, "archive_integration");
            set.addNew(res);
            return res;
        }
    }

    public SystemActivityDescriptor registerSessionPendingForDownload(String sessionId, SystemActivityType type) {
        // Built in memory only, with partition count 0 and not temporary, and storage is not
        // involved. A second registration of the same id fails because equality goes by id.
        SystemActivityDescriptor res = new SystemActivityDescriptor(sessionId, 0, type, false);
        boolean successful = pendingDownload.add(res);
        if (!successful)
            throw new IllegalArgumentException(sessionId + " already registered");
        return set.addValue(res);
    }

    /**
     * @return newly added systemActivityDescriptor
     */
    public SystemActivityDescriptor add(SystemActivityType type) throws DataStoreException {
        Arguments.require.notNull(type);
        SystemActivityDescriptor res = storage.addLocal(type);
        set.addNew(res);
        return res;
    }

    /**
     * @return newly added systemActivityDescriptor
     */
    public SystemActivityDescriptor addRun(SystemActivityDescriptor session, SystemActivityType type) throws DataStoreException {
        // A null type, a null session and the NONE session are all rejected.
        Arguments.require.notNull(type).notNullAndNotSame(SystemActivityDescriptor.NONE, session);
        SystemActivityDescriptor res = storage.addRun(type, session);
        set.addNew(res);
        return res;
    }

    /**
     * Removes the descriptor from memory only, unlike deleteTemporaryRuns, which also deletes it
     * from storage.
     */
    public void deleteTemporary(SystemActivityDescriptor descriptor) {
        Arguments.require.isTrue(descriptor.isTemporary());
        set.remove(descriptor);
    }

    public void compactCacheFiles() throws DataStoreException {
        // Pruning memory first means the collection handed to storage has already lost the deleted
        // entries.
        removeDeletedFromMemory();
        storage.compactCacheFiles(this);
    }

    public void removeDeletedFromMemory() throws DataStoreException {
        // clear the new mark of all in memory
        set.forEach(SystemActivityDescriptor::clearNewMark);
        // identify deleted and remove them from set
        Set<SystemActivityDescriptor> available = storage.getAvailable(this);
        for (Iterator<SystemActivityDescriptor> it = iterator(); it.hasNext(); ) {
            SystemActivityDescriptor systemActivityDescriptor = it.next();
            if (systemActivityDescriptor.isNew() || available.contains(systemActivityDescriptor))
                continue;
            // Relies on the ConcurrentEntrySet iterator supporting remove.
            it.remove();
        }
    }

    /**
     * Returns the cached descriptor's id so equal ids share one String instance. An unknown id is
     * returned unchanged, and null gives null.
     */
    public String intern(String taskRunId) {
        if (taskRunId == null)
            return null;
        SystemActivityDescriptor systemActivityDescriptor = get(taskRunId);
        if (systemActivityDescriptor == null)
            return taskRunId;
        return systemActivityDescriptor.getId(); // intern
    }

    /**
     * Rewrites the array in place and returns the same array. Unlike the single-id overload, a
     * null element is not skipped and is passed to get.
     */
    public String[] intern(String[] taskRunIds) {
        if (taskRunIds == null)
            return null;
        for (int i = 0; i < taskRunIds.length; i++) {
            String taskRunId = taskRunIds[i];
            SystemActivityDescriptor systemActivityDescriptor = get(taskRunId);
            if (systemActivityDescriptor == null)
                continue;
            taskRunIds[i] = systemActivityDescriptor.getId(); // intern
        }
        return taskRunIds;
    }

    /**
     * Checking the whole selection first means one non-temporary run rejects it before anything is
     * deleted.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        // check first if all are temporary
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection)
            if (!taskRunDescriptor.isTemporary())
                throw new IllegalArgumentException("!taskRunDescriptor.isTemporary()");
        // one by one delete temporary runs
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection) {
            // Each run is removed from memory before it is deleted from storage.
            set.remove(taskRunDescriptor.getSystemActivityDescriptor());
            storage.deleteTemporaryRun(taskRunDescriptor.getSystemActivityDescriptor());
        }
    }

    public String getUserId(SystemActivityDescriptor systemActivityDescriptor) {
        return storage.getUserId(systemActivityDescriptor);
    }

    /**
     * The sum of the shallow size, the set's own overhead and each descriptor's size including its
     * id.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += set.getShallowMemUsage();
        for (SystemActivityDescriptor systemActivityDescriptor : set)
            res += systemActivityDescriptor.getMemorySize();

        return res;
    }

    void saveIfdRun(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        // Only IFD descriptors are accepted.
        Arguments.require.same(SystemActivityType.IFD, systemActivityDescriptor.getType());
        // The descriptor is marked temporary only around the storage delete. finally clears the
        // mark even if the delete throws, and only then is the descriptor re-added to storage as
        // archived under the same type and id.
        systemActivityDescriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(systemActivityDescriptor);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
        storage.addArchived(systemActivityDescriptor.getType(), systemActivityDescriptor.getId());
    }

    void close() throws DataStoreException {
        storage.close();
    }
}
