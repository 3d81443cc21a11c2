/*
 * Keeps an in-memory set of system activity descriptors and pairs it with a storage that scans,
 * adds, updates and deletes their records. refresh has the storage scan and call back into the
 * inner callback, which interns each found descriptor into the set; the add methods create records
 * through the storage and pass set::extend so the new descriptor joins the set. Lookups hash an id
 * prefix with its main and sub int ids and then compare those fields. Deletion takes two steps:
 * detectDeleted marks descriptors the storage no longer holds and raises a pending flag, and
 * removeDeletedFromMemory later drops them.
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

    /**
     * Holds at most one descriptor per prefix and id pair; intern and the get overloads find
     * elements through SystemActivityDescriptor.hash.
     */
    private final ConcurrentEntrySet<SystemActivityDescriptor> set = new ConcurrentEntrySet<SystemActivityDescriptor>(SystemActivityDescriptor.clasz);

    /**
     * detectDeletedLock serializes detectDeleted calls; deletionsPending lets
     * removeDeletedFromMemory skip the full iteration when nothing was marked deleted.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    /**
     * Set to true when an archived descriptor is found in a scan, added or marked, and never reset
     * to false in this class.
     */
    private boolean containsAnyFromArchive = false;

    public SystemActivityDescriptors(SystemActivityDescriptorsStorage storage) {
        this.storage = storage;
    }

    /**
     * The storage drives the scan and reports each record through callback; any exception it
     * throws is rethrown as a DataStoreException.
     */
    public void refresh(long scanThresholdTime, boolean archiveStorageEnabled) throws DataStoreException {
        try {
            storage.continueScan(callback, scanThresholdTime, archiveStorageEnabled);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * The storage calls ensureCapacity before adding records, found once per scanned record, and
     * clearAll to empty the set; getCaller hands back the owning collection.
     */
    private final SystemActivityDescriptorsStorage.ScanCallBack callback = new SystemActivityDescriptorsStorage.ScanCallBack() {
        @Override
        public void ensureCapacity(int capacity) {
            set.ensureCapacity(capacity);
        }

        @Override
        public SystemActivityDescriptor found(String idPrefix, int idPrefixLength, int mainIntId, int subIntId, SystemActivityType type) {
            SystemActivityDescriptor newInstance = new SystemActivityDescriptor(idPrefix, idPrefixLength, mainIntId, subIntId, type, false);
            // intern returns newInstance when no equal element was present, otherwise the element
            // already held, which stays the one in use.
            SystemActivityDescriptor result = set.intern(newInstance);
            if (result == newInstance)
                return newInstance;

            // A duplicate found from the archive turns the held descriptor into an archive import
            // and clears its indexed and deleted flags; a duplicate that is not from the archive
            // leaves the held one unchanged.
            if (newInstance.isFromArchive()) {
                containsAnyFromArchive = true;

                if (!result.isFromArchive()) {
                    result.changeTypeToArchiveImport();
                    result.markNotIndexed();
                    result.markNotDeleted();
                }
            }

            // A type mismatch is only logged; the descriptor already in the set is returned with
            // its own type.
            if (result.getType() != type)
                log.error("Same system activity %s downloaded twice for different types %s and %s", result.getId(), type, result.getType());
            return result;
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
     * Here idPrefix is a full id: it is parsed into the prefix length and the main and sub int
     * ids, and only its first idPrefixLength characters are compared with the stored prefix.
     */
    public SystemActivityDescriptor get(String idPrefix) {
        Arguments.require.notNull(idPrefix);

        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(idPrefix);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(idPrefix, idPrefixLength);

        final int mainIntId = TaskRunIdDecorationUtils.getMainIntId(idPrefix, idPrefixLength, mainIntIdLength);
        final int subIntId = TaskRunIdDecorationUtils.getSubIntId(idPrefix, idPrefixLength, mainIntIdLength);

        return set.get(SystemActivityDescriptor.hash(idPrefix, idPrefixLength, mainIntId, subIntId),
                element -> {
                    SystemActivityDescriptor sad = (SystemActivityDescriptor) element;
                    if (sad.getMainIntId() != mainIntId) return false;
                    if (sad.getSubIntId() != subIntId) return false;

                    String sadIdPrefix = sad.getIdPrefix();
                    // The length check makes the stored prefix match the leading part exactly, so
                    // a longer stored prefix that merely starts the same is rejected.
                    if (sadIdPrefix.length() != idPrefixLength) return false;
                    // The false argument makes regionMatches compare case-sensitively.
                    return idPrefix.regionMatches(false, 0, sadIdPrefix, 0, idPrefixLength);
                });
    }

    public SystemActivityDescriptor get(String idPrefix, int mainIntId, int subIntId, SystemActivityDescriptor cached) {
        // The cached descriptor is returned without a hash lookup when it already matches all
        // three parts.
        if (cached != null && cached.equals(idPrefix, mainIntId, subIntId)) return cached;
        return get(idPrefix, mainIntId, subIntId);
    }

    /**
     * Unlike get(String), idPrefix is the bare prefix, so its whole length goes into the hash and
     * the prefix is compared in full.
     */
    public SystemActivityDescriptor get(String idPrefix, int mainIntId, int subIntId) {
        Arguments.require.notNull(idPrefix);

        return set.get(SystemActivityDescriptor.hash(idPrefix, idPrefix.length(), mainIntId, subIntId),
                element -> {
                    SystemActivityDescriptor sad = (SystemActivityDescriptor) element;
                    if (sad.getMainIntId() != mainIntId) return false;
                    if (sad.getSubIntId() != subIntId) return false;
                    return TextUtils.equals(sad.getIdPrefix(), idPrefix);
                });
    }

    /**
     * The TaskRunId supplies the three parts already split, so no parsing is needed.
     */
    public SystemActivityDescriptor get(TaskRunId taskRunId) {
        final String idPrefix = taskRunId.getIdPrefix();
        final int mainIntId = taskRunId.getMainIntId();
        final int subIntId = taskRunId.getSubIntId();

        return set.get(SystemActivityDescriptor.hash(idPrefix, idPrefix.length(), mainIntId, subIntId),
                element -> {
                    SystemActivityDescriptor sad = (SystemActivityDescriptor) element;
                    if (sad.getMainIntId() != mainIntId) return false;
                    if (sad.getSubIntId() != subIntId) return false;
                    return TextUtils.equals(sad.getIdPrefix(), idPrefix);
                });
    }

    /**
     * Linear scan over the whole set that returns the first match in the set's iteration order, or
     * null when no descriptor has that type.
     */
    public SystemActivityDescriptor getFirst(SystemActivityType systemActivityType) {
        Arguments.require.notNull(systemActivityType);

        for (SystemActivityDescriptor systemActivityDescriptor : set)
            if (systemActivityDescriptor.getType() == systemActivityType)
                return systemActivityDescriptor;
        return null;
    }

    public SystemActivityDescriptor addArchiveIfAbsent(String idPrefix, SystemActivityType systemActivityType) throws DataStoreException {
        // SSD is rejected here; SSD descriptors are created through addSSD.
        Arguments.require.notNull(idPrefix).notNullAndNotSame(SystemActivityType.SSD, systemActivityType);

        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(idPrefix);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(idPrefix, idPrefixLength);

        // Only the prefix part of the id is kept, interned, so descriptors with the same prefix
        // share one string.
        String safeIdPrefix = TextUtils.intern(idPrefix.substring(0, idPrefixLength));
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(idPrefix, idPrefixLength, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(idPrefix, idPrefixLength, mainIntIdLength);

        SystemActivityDescriptor existingSystemActivityDescriptor = get(safeIdPrefix, mainIntId, subIntId);

        // An existing descriptor that already has the requested type is returned unchanged and no
        // storage call is made.
        if (existingSystemActivityDescriptor != null && existingSystemActivityDescriptor.getType() == systemActivityType) {
            return existingSystemActivityDescriptor;
        }

        // The flag is raised before the storage calls, so it stays true even when the storage
        // throws.
        containsAnyFromArchive = true;
        try {
            if (existingSystemActivityDescriptor != null) {
                // For archive integration the existing descriptor is only marked as used and keeps
                // its type; for other archive types its type is changed to archive import and
                // written back to storage.
                if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION) {
                    existingSystemActivityDescriptor.markUsedByArchiveIntegration();
                } else {
                    existingSystemActivityDescriptor.changeTypeToArchiveImport();
                    storage.updateType(existingSystemActivityDescriptor);
                }

                return existingSystemActivityDescriptor;
            }

            // No descriptor exists yet: storage creates the record and passes the new descriptor
            // to set::extend to add it to memory.
            return storage.addArchived(systemActivityType, safeIdPrefix, mainIntId, subIntId, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Double-checked creation: the first lookup runs unlocked, and the second, inside the lock on
     * this, stops two threads from both creating the descriptor.
     */
    public SystemActivityDescriptor getArchiveIntegrationDescriptor() throws DataStoreException {
        // Looked up through get(String), which parses the string the same way as a full id.
        SystemActivityDescriptor systemActivityDescriptor = get("archive_integration");
        if (systemActivityDescriptor != null) // optimization to avoid synchronization
            return systemActivityDescriptor;

        synchronized (this) {
            systemActivityDescriptor = get("archive_integration");
            if (systemActivityDescriptor != null)
                return systemActivityDescriptor;
            try {
                // Created with -1 for both the main and sub int ids.
                return storage.addArchived(SystemActivityType.ARCHIVE_INTEGRATION, "archive_integration", -1, -1, set::extend);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Like the other add methods, storage creates the record and set::extend puts the returned
     * descriptor into the in-memory set.
     */
    public SystemActivityDescriptor addOCSession(long sessionId) throws DataStoreException {
        try {
            return storage.addOCSession(sessionId, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public SystemActivityDescriptor addServiceSession(long sessionId) throws DataStoreException {
        try {
            return storage.addServiceSession(sessionId, set::extend);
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

    SystemActivityDescriptor addRun(SystemActivityDescriptor parent, SystemActivityType systemActivityType) throws DataStoreException {
        // The parent must be non-null and not the none value; the storage links the new run to it.
        Arguments.require.notNull(systemActivityType).notNullAndNotNone(parent);

        try {
            return storage.addRun(systemActivityType, parent, set::extend);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Only temporary descriptors are accepted, and only the in-memory entry is removed; storage is
     * not touched, unlike deleteTemporaryRuns.
     */
    public void deleteTemporary(SystemActivityDescriptor temporary) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, temporary);
        set.remove(temporary);
    }

    /**
     * The storage is given this collection to compact its index files against.
     */
    public void compactIndexFiles() throws Exception {
        storage.compactIndexFiles(this);
    }

    /**
     * Marks each descriptor deleted that is no longer available in the storage and flags pending deletions.
     */
    public boolean detectDeleted(boolean isArchiveStorageEnabled, boolean afterArchiveScan) throws DataStoreException {
        // to prevent two calls interfering
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            // Every descriptor starts unavailable; storage.forEach then marks available each one
            // it still holds, so any left unavailable are missing from storage.
            set.forEach(SystemActivityDescriptor::markUnavailable);

            try {
                boolean allavailable = storage.forEach(this,
                        SystemActivityDescriptor::markAvailable,
                        isArchiveStorageEnabled, afterArchiveScan);
                // forEachNot marks deleted each descriptor still unavailable and reports whether
                // it marked any; these are removed from memory later by removeDeletedFromMemory.
                boolean hasDeleted = CollectionUtils.forEachNot(this, SystemActivityDescriptor::isAvailable, SystemActivityDescriptor::markDeleted);

                if (hasDeleted)
                    deletionsPending.set(true);
                // Returns the result of storage.forEach, not whether any descriptor was marked
                // deleted.
                return allavailable;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Removes the descriptors marked deleted by detectDeleted from memory.
     */
    void removeDeletedFromMemory() {
        // getAndSet clears the flag before the scan, so a detectDeleted that raises it again
        // during the scan is handled by the next call.
        if (!deletionsPending.getAndSet(false)) return;

        for (
                Iterator<SystemActivityDescriptor> iterator = iterator();
                iterator.hasNext(); ) {
            SystemActivityDescriptor sad = iterator.next();
            if (!sad.isDeleted()) continue;

            // Removal goes through the iterator so the set can be changed while it is being
            // iterated.
            iterator.remove();
        }
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) {
        // Every run in the selection must be temporary, or nothing is removed.
        Arguments.require.notNull(selection).isTrueForEach(TaskRunDescriptor::isTemporary, selection);

        for (
                Iterator<TaskRunDescriptor> iterator = selection.iterator();
                iterator.hasNext(); ) {
            TaskRunDescriptor taskRunDescriptor = iterator.next();

            // Each run's descriptor leaves the in-memory set first and its storage record is
            // deleted after.
            set.remove(taskRunDescriptor.getSystemActivityDescriptor());
            storage.deleteTemporaryRun(taskRunDescriptor.getSystemActivityDescriptor());
        }
    }

    public void tryUpdateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws DataStoreException {
        Arguments.require.notNull(systemActivityDescriptor);

        try {
            // Any exception from the storage is rethrown as a DataStoreException.
            storage.tryUpdateExpiryTime(systemActivityDescriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void markFromArchive(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        Arguments.require.notNull(systemActivityDescriptor);
        // The type changes in memory before the storage update, so it stays changed if updateType
        // throws.
        systemActivityDescriptor.changeTypeToArchiveImport();

        containsAnyFromArchive = true;
        try {
            storage.updateType(systemActivityDescriptor);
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

    public long getMemorySize() {
        // Shallow size of this object plus the set's own overhead, plus each descriptor's size;
        // the whole set is iterated.
        long memSize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (SystemActivityDescriptor descriptor : set)
            memSize += descriptor.getMemorySize();
        return memSize;
    }

    public Clasz<SystemActivityDescriptor> getElementClasz() {
        return SystemActivityDescriptor.clasz;
    }

    void saveIfdRun(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        // Only IFD descriptors may be saved this way.
        Arguments.require.same(SystemActivityType.IFD, systemActivityDescriptor.getType());

        // The descriptor is flagged temporary only while deleteTemporaryRun runs, and the finally
        // block clears the flag even if that call throws.
        systemActivityDescriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(systemActivityDescriptor);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }

        // A new archived record is written with the same type and ids; Consumer.none() means no
        // descriptor is added to the in-memory set.
        storage.addArchived(systemActivityDescriptor.getType(), systemActivityDescriptor.getIdPrefix(), systemActivityDescriptor.getMainIntId(), systemActivityDescriptor.getSubIntId(), Consumer.none());
    }

    boolean containsAnyFromArchive() {
        return containsAnyFromArchive;
    }

    void close() {
        // Closing is passed on to the storage; the in-memory set is left as it is.
        storage.close();
    }
}
