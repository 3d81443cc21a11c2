/*
 * Keeps an in-memory concurrent set of system activity descriptors mirroring a
 * SystemActivityDescriptorsStorage. refresh has the storage scan records after a given id and
 * report each one through the callback, which interns it so an id already in memory keeps its
 * existing instance. Lookups hash the id parts with SystemActivityDescriptor.hash and confirm
 * candidates with a predicate. The add methods let the storage create a record and hand its
 * descriptor to set::extend. Deletion detection takes two steps, with detectDeleted marking
 * missing entries and removeDeletedFromMemory dropping them later, and storage exceptions are
 * rethrown as DataStoreException.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SystemActivityDescriptors implements ExtendedIterable<SystemActivityDescriptor>, CollectionMemorySizeProvider {

    public static final Clasz<SystemActivityDescriptors> clasz = Clasz.get(SystemActivityDescriptors.class);

    private static final Logger log = LogManager.getLogger();

    private final SystemActivityDescriptorsStorage storage;
    private final ConcurrentEntrySet<SystemActivityDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Serialises detectDeleted runs, each of which resets and re-sets the availability flag on
     * every entry.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Set when detectDeleted has marked something deleted, cleared by removeDeletedFromMemory.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    /**
     * Receives scan results from the storage; the storage may also presize or clear the set and
     * asks for the owning instance through getCaller.
     */
    private final SystemActivityDescriptorsStorage.ScanCallBack callback = new SystemActivityDescriptorsStorage.ScanCallBack() {

        @Override
        public void ensureCapacity(int size) {
            set.ensureCapacity(size);
        }

        @Override
        public SystemActivityDescriptor found(
                String idPrefix,
                int mainIntId,
                int subIntId, int partitionCount,
                SystemActivityType type) {
            // Built as non-temporary. intern returns this instance when no equal descriptor was
            // present, or else the one already in the set, which is returned instead so callers
            // hold the shared instance.
            SystemActivityDescriptor descriptor = new SystemActivityDescriptor(
                    idPrefix,
                    mainIntId, subIntId,
                    partitionCount,
                    type,
                    false);
            SystemActivityDescriptor interned = set.intern(descriptor);
            if (interned == descriptor) {
                return descriptor;
            } else {
                // Equality ignores type, so a second report for the same id with another type
                // keeps the first type and is only logged.
                if (interned.getType() != type)
                    log.error("Same system activity " + interned.getId() + " downloaded twice for different types " + type + " and " + interned.getType());
                return interned;
            }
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

    /**
     * afterId tells the storage where to continue its scan; highVolume is passed through
     * unchanged.
     */
    public void refresh(long afterId, boolean highVolume) throws DataStoreException {
        try {
            storage.continueScan(callback, afterId, highVolume);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<SystemActivityDescriptor> iterator() {
        return set.iterator();
    }

    public SystemActivityDescriptor get(String id) {
        Arguments.require.notNull(id);
        // Only lengths and numbers are extracted. The hash is taken over id's first idPrefixLength
        // characters and candidates are compared by region, so no prefix substring is created.
        final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        final int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        final int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);

        return set.get(SystemActivityDescriptor.hash(id, idPrefixLength, mainIntId, subIntId), givenObject -> {
            SystemActivityDescriptor entry = (SystemActivityDescriptor) givenObject;
            if (entry.getMainIntId() != mainIntId) return false;
            if (entry.getSubIntId() != subIntId) return false;
            String prefix = entry.getIdPrefix();
            if (prefix.length() != idPrefixLength) return false;
            // Case-sensitive comparison of id's leading characters with the stored prefix.
            return id.regionMatches(false, 0, prefix, 0, idPrefixLength);
        });
    }

    public SystemActivityDescriptor get(String idPrefix, int mainIntId, int subIntId) {
        Arguments.require.notNull(idPrefix);
        return set.get(
                SystemActivityDescriptor.hash(idPrefix, idPrefix.length(), mainIntId, subIntId),
                givenObject -> {
                    SystemActivityDescriptor entry = (SystemActivityDescriptor) givenObject;
                    if (entry.getMainIntId() != mainIntId) return false;
                    if (entry.getSubIntId() != subIntId) return false;
                    return TextUtils.equals(entry.getIdPrefix(), idPrefix);
                });
    }

    /**
     * Same lookup with the parts read from taskRunId; the whole prefix string counts as the prefix
     * length.
     */
    public SystemActivityDescriptor get(TaskRunId taskRunId) {
        String idPrefix = taskRunId.getIdPrefix();
        int mainIntId = taskRunId.getMainIntId();
        int subIntId = taskRunId.getSubIntId();
        return set.get(SystemActivityDescriptor.hash(idPrefix, idPrefix.length(), mainIntId, subIntId), givenObject -> {
            SystemActivityDescriptor entry = (SystemActivityDescriptor) givenObject;
            if (entry.getMainIntId() != mainIntId) return false;
            if (entry.getSubIntId() != subIntId) return false;
            return TextUtils.equals(entry.getIdPrefix(), idPrefix);
        });
    }

    /**
     * Linear scan returning the first match in set iteration order, or null when no descriptor has
     * this type.
     */
    public SystemActivityDescriptor getFirst(SystemActivityType type) {
        Arguments.require.notNull(type);
        for (SystemActivityDescriptor descriptor : set)
            if (descriptor.getType() == type) return descriptor;
        return null;
    }

    /**
     * Rejects the SSD type. id is parsed the same way as in get(String) and its prefix interned;
     * an existing descriptor is returned, otherwise the storage adds an archived record whose
     * descriptor goes to set::extend.
     */
    SystemActivityDescriptor privateAddArchivedIfAbsent(String id, SystemActivityType type) throws DataStoreException {
        Arguments.require
                .notNull(id)
                .notNullAndNotSame(SystemActivityType.SSD, type);

        final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        final String idPrefix = TextUtils.intern(id.substring(0, idPrefixLength));
        final int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        final int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);

        SystemActivityDescriptor descriptor = get(idPrefix, mainIntId, subIntId);
        if (descriptor != null) return descriptor;

        try {
            return storage.addArchived(type, idPrefix, mainIntId, subIntId, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Checks once without locking, then again under the instance monitor before adding, so
     * concurrent callers of this method add the record only once and later calls find it in the
     * set. Both numbers are -1, so the whole string is the prefix.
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

    /**
     * The storage creates the session record and passes its descriptor to set::extend; the add
     * methods below follow the same pattern.
     */
    public SystemActivityDescriptor addOCSession(long expiryTime) throws DataStoreException {
        try {
            return storage.addOCSession(expiryTime, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }


    public SystemActivityDescriptor addServiceSession(long expiryTime) throws DataStoreException {
        try {
            return storage.addServiceSession(expiryTime, set::extend);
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
     * Rejects a null type and the NONE sentinel before the storage creates the run.
     */
    SystemActivityDescriptor addRun(SystemActivityDescriptor descriptor, SystemActivityType type) throws DataStoreException {
        Arguments.require
                .notNull(type)
                .notNullAndNotSame(SystemActivityDescriptor.NONE, descriptor);
        try {
            return storage.addRun(type, descriptor, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Accepts only temporary descriptors and removes this one from memory; unlike
     * deleteTemporaryRuns, the storage is not touched here.
     */
    public void deleteTemporary(SystemActivityDescriptor descriptor) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, descriptor);
        set.remove(descriptor);
    }

    public void compactIndexFiles() throws Exception {
        storage.compactIndexFiles(this);
    }

    /**
     * Mark and sweep under detectDeletedLock. Every entry is first marked unavailable, the storage
     * re-marks those it still holds for the chosen temporary and archived categories, and any left
     * unavailable is marked deleted. Entries stay in the set until removeDeletedFromMemory runs,
     * and the storage's forEach result is returned.
     */
    public boolean detectDeleted(boolean temporary, boolean archived) throws DataStoreException {
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            set.forEach(SystemActivityDescriptor::markUnavailable); // set all entries to unavailable..
            try {
                boolean result = storage.forEach(this, SystemActivityDescriptor::markAvailable, temporary, archived); // .. and set those which are available to available again
                if (CollectionUtils.forEachNot(this, SystemActivityDescriptor::isAvailable, SystemActivityDescriptor::markDeleted))
                    deletionsPending.set(true); // so we can prevent unnecessary iterations
                return result;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    void removeDeletedFromMemory() {
        // Returns at once when nothing was marked since the last sweep. getAndSet clears the flag
        // before iterating, so a deletion marked during the sweep sets it again for the next call.
        if (!deletionsPending.getAndSet(false)) return;

        for (Iterator<SystemActivityDescriptor> iterator = iterator(); iterator.hasNext(); )
            if (iterator.next().isDeleted()) iterator.remove();
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) {
        // Every run in the selection is checked as temporary before any is removed; each is then
        // removed from the set and from storage in turn.
        Arguments.require.notNull(selection).isTrueForEach(TaskRunDescriptor::isTemporary, selection);
        for (Iterator<TaskRunDescriptor> iterator = selection.iterator(); iterator.hasNext(); ) {
            TaskRunDescriptor descriptor = iterator.next();
            set.remove(descriptor.getSystemActivityDescriptor());
            storage.deleteTemporaryRun(descriptor.getSystemActivityDescriptor());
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
     * Sums this object, the set's own overhead and each descriptor's shallow size.
     */
    @Override
    public long getMemorySize() {
        long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (SystemActivityDescriptor descriptor : set)
            result += descriptor.getMemorySize();
        return result;
    }

    /**
     * Only for IFD descriptors. The temporary flag is set just for the deleteTemporaryRun call and
     * restored in the finally block even if that call throws. The descriptor is then recorded as
     * archived with Consumer.NONE rather than set::extend.
     */
    void saveIfdRun(SystemActivityDescriptor descriptor) throws Exception {
        Arguments.require.same(SystemActivityType.IFD, descriptor.getType());
        descriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(descriptor);
        } finally {
            descriptor.setTemporary(false);
        }
        storage.addArchived(descriptor.getType(), descriptor.getIdPrefix(), descriptor.getMainIntId(), descriptor.getSubIntId(), Consumer.NONE);
    }

    void close() {
        this.storage.close();
    }

    public Clasz<SystemActivityDescriptor> getElementClasz() {
        return SystemActivityDescriptor.clasz;
    }
}
