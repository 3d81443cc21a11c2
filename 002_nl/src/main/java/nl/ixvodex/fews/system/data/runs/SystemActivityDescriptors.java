/*
 * Keeps an in-memory, concurrently accessed set of system activity descriptors in step with a
 * storage backend. refresh runs a storage scan that reports each record through the anonymous
 * callback, which reuses a descriptor already held for the same prefix and int ids or inserts a
 * new one. The add methods ask storage to create a record and pass set::extend as the adder, so
 * storage hands the new descriptor to the set. Lookups hash the prefix and the two int ids, then
 * confirm candidates with a matcher. Deletion is two-step: detectDeleted marks descriptors and
 * raises deletionsPending, and removeDeletedFromMemory later drops them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;

public final class SystemActivityDescriptors implements ExtendedIterable<SystemActivityDescriptor>, CollectionMemorySizeProvider {

    public static final Clasz<SystemActivityDescriptors> clasz = Clasz.get(SystemActivityDescriptors[]::new);
    private static final Logger log = Logger.getLogger(SystemActivityDescriptors.class);
    private final SystemActivityDescriptorsStorage storage;
    /**
     * Holds every descriptor in memory; lookups are by precomputed hash plus a matcher, and
     * iteration goes through this set.
     */
    private final ConcurrentEntrySet<SystemActivityDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Serialises detectDeleted passes so the unavailable, available and deleted marks of two
     * passes never interleave.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Raised by detectDeleted when it marks something deleted, and cleared by
     * removeDeletedFromMemory, which only sweeps while it is set.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean();
    /**
     * Passed to storage.continueScan; found returns the descriptor already held for the same ids,
     * so a repeated or continued scan does not add a second instance.
     */
    private final SystemActivityDescriptorsStorage.ScanCallBack callback = new SystemActivityDescriptorsStorage.ScanCallBack() {
        @Override
        public void ensureCapacity(int capacity) {
            set.ensureCapacity(capacity);
        }

        @Override
        public SystemActivityDescriptor found(String idPrefix, int mainIntId, int subIntId, int status, SystemActivityType type) {
            SystemActivityDescriptor complete = get(idPrefix, mainIntId, subIntId);
            if (complete != null) return complete;
            // A newly found descriptor starts with SystemActivityDescriptor.none and empty blobs,
            // since the scan reports only ids, status and type.
            return set.insert(
                    new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, type, status, SystemActivityDescriptor.none,
                            SystemActivityBlob.none, SystemActivityBlob.none));
        }

        @Override
        public void clearAll() {
            set.clear();
        }

        @Override
        public SystemActivityDescriptors getCaller() {
            return SystemActivityDescriptors.this;
        }
    };

    public SystemActivityDescriptors(SystemActivityDescriptorsStorage storage) {
        this.storage = storage;
    }

    public void refresh(long startTime, boolean fullScan) throws DataStoreException {
        try {
            storage.continueScan(callback, startTime, fullScan);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<SystemActivityDescriptor> iterator() {
        return set.iterator();
    }

    /**
     * Parses the id into prefix length, main int id and sub int id. The full id and the prefix
     * length are passed to hash instead of a substring, so no string is built; the matcher checks
     * the stored prefix length first and then compares only those leading characters,
     * case-sensitively.
     */
    public SystemActivityDescriptor get(String id) {
        Arguments.require.notNull(id);
        int index = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, index);
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, index, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, index, mainIntIdLength);
        int idHash = SystemActivityDescriptor.hash(id, index, mainIntId, subIntId);
        return set.get(idHash, descriptor -> {
            if (descriptor.getMainIntId() != mainIntId) return false;
            if (descriptor.getSubIntId() != subIntId) return false;
            String prefix = descriptor.getIdPrefix();
            if (prefix.length() != index) return false;
            return id.regionMatches(false, 0, prefix, 0, index);
        });
    }

    /**
     * The prefix must be exactly the stored prefix, with no trailing ids; equality is checked with
     * TextUtils.equals after the int ids match.
     */
    public SystemActivityDescriptor get(String prefix, int mainIntId, int subIntId) {
        Arguments.require.notNull(prefix);
        int hash = SystemActivityDescriptor.hash(prefix, prefix.length(), mainIntId, subIntId);
        return set.get(hash, descriptor -> {
            if (descriptor.getMainIntId() != mainIntId) return false;
            if (descriptor.getSubIntId() != subIntId) return false;
            return TextUtils.equals(descriptor.getIdPrefix(), prefix);
        });
    }

    public SystemActivityDescriptor get(TaskRunId taskRunId) {
        String prefix = taskRunId.getIdPrefix();
        int mainIntId = taskRunId.getMainIntId();
        int subIntId = taskRunId.getSubIntId();
        int idHash = SystemActivityDescriptor.hash(prefix, prefix.length(), mainIntId, subIntId);
        return set.get(idHash, descriptor -> {
            if (descriptor.getMainIntId() != mainIntId) return false;
            if (descriptor.getSubIntId() != subIntId) return false;
            return TextUtils.equals(descriptor.getIdPrefix(), prefix);
        });
    }

    /**
     * Linear scan in set iteration order; returns null when no descriptor has the type.
     */
    public SystemActivityDescriptor getFirst(SystemActivityType type) {
        Arguments.require.notNull(type);
        for (SystemActivityDescriptor descriptor : set)
            if (descriptor.getType() == type) return descriptor;
        return null;
    }

    /**
     * Rejects SSD. The prefix is interned before lookup and storage, and storage is only asked to
     * add an archived record when no descriptor with the same prefix and ids is held.
     */
    SystemActivityDescriptor privateAddArchivedIfAbsent(String id, SystemActivityType type) throws DataStoreException {
        Arguments.require.notNull(id).notNullAndNotSame(SystemActivityType.SSD, type);
        int index = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, index);
        String idPrefix = TextUtils.intern(id.substring(0, index));
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, index, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, index, mainIntIdLength);
        SystemActivityDescriptor descriptor = get(idPrefix, mainIntId, subIntId);
        if (descriptor != null) return descriptor;
        try {
            return storage.addArchived(type, idPrefix, mainIntId, subIntId, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Double-checked: the unlocked get covers the common case, and the second get inside
     * synchronized(this) keeps two callers on this object from both creating the record. The
     * record is stored with -1 for both int ids.
     */
    public SystemActivityDescriptor getArchiveIntegrationDescriptor() throws DataStoreException {
        SystemActivityDescriptor descriptor = get("archive_integration");
        if (descriptor != null) return descriptor;
        synchronized (this) {
            descriptor = get("archive_integration");
            if (descriptor != null) return descriptor;
            try {
                return storage.addArchived(SystemActivityType.ARCHIVE_INTEGRATION, "archive_integration", -1, -1, set::extend);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    public SystemActivityDescriptor addOCSession(long timeZeroMillis) throws DataStoreException {
        try {
            return storage.addOCSession(timeZeroMillis, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addServiceSession(long timeZeroMillis) throws DataStoreException {
        try {
            return storage.addServiceSession(timeZeroMillis, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addSASession() throws DataStoreException {
        try {
            return storage.addSASession(set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addSSD() throws DataStoreException {
        try {
            return storage.addSSD(set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * The parent must be neither null nor SystemActivityDescriptor.NONE.
     */
    SystemActivityDescriptor addRun(SystemActivityDescriptor parentSystemActivityDescriptor, SystemActivityType type) throws DataStoreException {
        Arguments.require.notNull(type).notNullAndNotSame(SystemActivityDescriptor.NONE, parentSystemActivityDescriptor);
        try {
            return storage.addRun(type, parentSystemActivityDescriptor, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Requires a temporary descriptor and removes it from memory only; storage is not touched,
     * unlike deleteTemporaryRuns.
     */
    public void deleteTemporary(SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
        set.remove(systemActivityDescriptor);
    }

    public void compactIndexFiles() throws Exception {
        storage.compactIndexFiles(this);
    }

    /**
     * Marks every held descriptor unavailable, lets storage mark each one it still has as
     * available, then marks the rest deleted. Example: held A, B, C, storage visits A and C, so B
     * is marked deleted and deletionsPending is raised. Returns the storage forEach result.
     */
    public boolean detectDeleted(boolean includeHidden, boolean includeArchived) throws DataStoreException {
        try (AutoLock lock = detectDeletedLock.lockInterruptibly()) {
            set.forEach(SystemActivityDescriptor::markUnavailable);
            try {
                boolean result = storage.forEach(this, SystemActivityDescriptor::markAvailable, includeHidden, includeArchived);
                if (CollectionUtils.forEachNot(SystemActivityDescriptors.this, SystemActivityDescriptor::isAvailable, SystemActivityDescriptor::markDeleted))
                    deletionsPending.set(true);
                return result;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    void removeDeletedFromMemory() {
        // getAndSet clears the flag atomically, so of two concurrent callers only one sweeps.
        if (!deletionsPending.getAndSet(false)) return;
        Iterator<SystemActivityDescriptor> iterator = iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isDeleted()) continue;
            iterator.remove();
        }
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        // Every run in the selection must be temporary; each is removed from the set and then from
        // storage.
        Arguments.require.notNull(taskRunDescriptorSelection).isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptorSelection);
        for (TaskRunDescriptor run : taskRunDescriptorSelection) {
            set.remove(run.getSystemActivityDescriptor());
            storage.deleteTemporaryRun(run.getSystemActivityDescriptor());
        }
    }

    public void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, long expiryTime) throws DataStoreException {
        Arguments.require.notNull(descriptor);
        try {
            storage.tryUpdateExpiryTime(descriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public String getUserId(SystemActivityDescriptor descriptor) throws DataStoreException {
        try {
            return storage.getUserId(descriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Walks the whole set: own shallow size, the set's shallow usage, plus each descriptor's own
     * size.
     */
    @Override
    public long getMemorySize() {
        long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (SystemActivityDescriptor descriptor : set) result += descriptor.getMemorySize();
        return result;
    }

    /**
     * Only IFD runs. The run is flagged temporary just for the deleteTemporaryRun call, and the
     * finally restores the flag even when that call throws. It is then added again as archived
     * with Consumer.none() instead of set::extend as the adder.
     */
    void saveIfdRun(SystemActivityDescriptor run) throws Exception {
        Arguments.require.same(SystemActivityType.IFD, run.getType());
        run.setTemporary(true);
        try {
            storage.deleteTemporaryRun(run);
        } finally {
            run.setTemporary(false);
        }
        storage.addArchived(run.getType(), run.getIdPrefix(), run.getMainIntId(), run.getSubIntId(), Consumer.none());
    }

    void close() {
        storage.close();
    }

    public Clasz<SystemActivityDescriptor> getElementClasz() {
        return SystemActivityDescriptor.clasz;
    }
}
