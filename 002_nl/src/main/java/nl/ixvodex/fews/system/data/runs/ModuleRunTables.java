/*
 * Keeps the in-memory set of module run tables for task runs. Storage fills it through refresh and
 * callers extend it through add. New or re-read tables wait in a queue until flush writes them to
 * storage in batches under writeLock, always after the module run descriptors have been flushed.
 * Deletion detection asks every table to mark itself unavailable when saved and lets storage mark
 * the ones it still holds as available. It then marks the rest deleted, so a later
 * removeDeletedFromMemory can drop them from the set.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public final class ModuleRunTables implements ExtendedIterable<ModuleRunTable>, CollectionMemorySizeProvider {
    public static final Clasz<ModuleRunTables> clasz = Clasz.get(ModuleRunTables[]::new);
    public static final Logger log = Logger.getLogger(ModuleRunTables.class);

    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final ModuleRunTablesStorage storage;
    private final AutoLock writeLock = new AutoLock();
    /**
     * Holds every known table, found by a hash of task run and file id. refresh inserts with add,
     * add inserts with extend, and removeDeletedFromMemory and deleteTemporaryRuns take entries
     * out.
     */
    private final ConcurrentEntrySet<ModuleRunTable> set = new ConcurrentEntrySet<>();
    /**
     * Tables that have been added or re-read but not yet written. flush drains it, and
     * deleteTemporaryRuns prunes it.
     */
    private final ConcurrentLinkedQueue<ModuleRunTable> unsavedModuleRunTables = new ConcurrentLinkedQueue<>();
    /**
     * Sum of the unsaved blob lengths of the queued tables. It is raised on enqueue and lowered by
     * flush only after a successful write, and it is one of the two triggers for an early flush.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Source of file ids for new tables, starting at 0. getAndIncrement gives each add a distinct
     * id, also when threads add concurrently.
     */
    private final AtomicInteger newId = new AtomicInteger(0);
    /**
     * Serializes updateExpiryTimesAndDetectDeleted, so two sweeps never mark and unmark tables at
     * the same time.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Set when a sweep marked at least one table deleted, and cleared by removeDeletedFromMemory
     * before it iterates.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    public ModuleRunTables(
            ModuleRunTablesStorage storage,
            TaskRunDescriptors taskRunDescriptors,
            ModuleRunDescriptors moduleRunDescriptors) {
        Arguments.require
                .notNull(storage)
                .notNull(taskRunDescriptors)
                .notNull(moduleRunDescriptors);
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleRunDescriptors = moduleRunDescriptors;
    }

    /**
     * Adds the batch that storage.continueScan returns for this scan start. The set is grown once
     * to the batch length so inserting does not resize it per element.
     */
    void refresh(long scanStart, boolean isPendingTaskRunsOutsideCurrentBlock) throws Exception {
        ModuleRunTable[] moduleRunTables = storage.continueScan(taskRunDescriptors, moduleRunDescriptors,
                scanStart, isPendingTaskRunsOutsideCurrentBlock);
        set.ensureCapacity(moduleRunTables.length);
        for (ModuleRunTable moduleRunTable : moduleRunTables) {
            set.add(moduleRunTable);
            // register right away that the task run has a locally available module run table
            moduleRunTable.getTaskRunDescriptor().markModuleRunTableLocallyAvailable();
        }
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Rejects SSD activities and a null module instance or blob. It registers the module run
     * descriptor if absent, builds the table with the next id and the run time's default expiry,
     * and puts it in the set before queueing it. If queueing triggers a failing flush, the
     * DataStoreException propagates with the table already in the set.
     */
    public ModuleRunTable add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, byte[] blob, String tableName)
            throws DataStoreException {
        Arguments.require.notNull(moduleInstanceDescriptor)
                .notNull(blob)
                .notSame(SystemActivityType.SSD, taskRunDescriptor.getSystemActivityDescriptor().getType());

        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        taskRunDescriptor.markModuleRunTableLocallyAvailable();
        ModuleRunTable moduleRunTable = new ModuleRunTable(
                taskRunDescriptor, moduleInstanceDescriptor, newId.getAndIncrement(), tableName,
                taskRunDescriptor.getRunTime().getDefaultExpiryTime(true), storage, blob);
        set.extend(moduleRunTable);
        addToUnsaved(moduleRunTable);
        return moduleRunTable;
    }

    /**
     * The hash must be computed the same way the table's own hash is. Candidates in that bucket
     * are then compared on task run descriptor and file id.
     */
    public ModuleRunTable get(TaskRunDescriptor taskRunDescriptor, int fileId) {
        return set.get(ModuleRunTable.calculateHashCode(taskRunDescriptor, fileId),
                o -> o.getTaskRunDescriptor(), taskRunDescriptor,
                o -> o.getFileId(), fileId);
    }

    private void addToUnsaved(ModuleRunTable moduleRunTable) throws DataStoreException {
        // to prevent out of memory
        if (unsavedModuleRunTables.size() > 100 || unsavedBytes.get() > 2 * 1024 * 1024L) {
            flush();
        }
        unsavedModuleRunTables.offer(moduleRunTable);
        // The counter is raised after the offer, and flush later subtracts the same blob length
        // for each table it writes.
        unsavedBytes.addAndGet(moduleRunTable.getUnsavedBlob().length);
    }

    /**
     * Returns at once when nothing is queued, so the descriptors are not flushed either. The write
     * runs under writeLock, so only one batch at a time reaches storage. The byte count is reduced
     * by the batch's bytes and the tables are marked saved only after storage.addAll returns; if it
     * throws, neither happens.
     */
    public void flush() throws DataStoreException {
        if (unsavedModuleRunTables.isEmpty()) {
            return;
        }
        // the module run descriptors are flushed before the unsaved module run tables
        moduleRunDescriptors.flush();
        // RunUtils.flush gets the queue, the key for grouping by task run and the element class,
        // and hands each batch to the lambda while writeLock is held.
        writeLock.lockInterruptibly(() ->
                RunUtils.flush(unsavedModuleRunTables, ModuleRunTable::getTaskRunDescriptor, ModuleRunTable.clasz, unsaved -> {
                    // The batch's bytes are summed before the write. For two blobs of 1,000 and
                    // 500 bytes, unsavedBytes drops by 1,500 once addAll succeeds.
                    long drainedBytes = 0;
                    for (ModuleRunTable moduleRunTable : unsaved) {
                        drainedBytes += moduleRunTable.getUnsavedBlob().length;
                    }
                    storage.addAll(unsaved);
                    unsavedBytes.addAndGet(-drainedBytes);
                    ObjectArrayUtils.forEach(unsaved, ModuleRunTable::markSaved);
                }));
    }

    @Override
    public Iterator<ModuleRunTable> iterator() {
        return set.iterator();
    }

    /**
     * Matches on identity of the task run descriptor, not equals, then sorts by the tables'
     * natural order.
     */
    public ModuleRunTable[] getModuleRunTables(TaskRunDescriptor taskRunDescriptor) {
        ModuleRunTable[] moduleRunTables = toArrayWhere(r -> r.getTaskRunDescriptor() == taskRunDescriptor);
        Arrays.sort(moduleRunTables);
        return moduleRunTables;
    }

    public ModuleRunTable[] getCurrentModuleRunTables() {
        ModuleRunTable[] moduleRunTables = toArrayWhere(this::isCurrent);
        Arrays.sort(moduleRunTables);
        return moduleRunTables;
    }

    /**
     * A table is current only when a main-ensemble module run descriptor is found for its activity
     * and module instance id and that descriptor reports itself current. If no descriptor is
     * found, the table is not current.
     */
    private boolean isCurrent(ModuleRunTable moduleRunTable) {
        String moduleInstanceId = moduleRunTable.getModuleInstanceId();
        ModuleRunDescriptor d = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(moduleRunTable.getTaskRunDescriptor().getSystemActivityDescriptor(),
                moduleInstanceId, Ensemble.ONLY_MAIN);
        return d != null && d.isCurrent();
    }

    @Override
    public long getMemorySize() {
        // Shallow size of this object and of the set's structure, plus each table's own reported
        // size.
        long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (ModuleRunTable moduleRunTable : set) {
            memorySize += moduleRunTable.getMemorySize();
        }
        return memorySize;
    }

    /**
     * Only non-NONE IFD task runs are accepted. The system activity is flagged temporary just
     * around the lookup and around each read, and finally resets the flag even when the read
     * fails.
     */
    public void saveIfdRun(TaskRunDescriptor taskRun) throws DataStoreException {
        Arguments.require
                .notNullAndNotSame(TaskRunDescriptor.NONE, taskRun)
                .same(SystemActivityType.IFD, taskRun.getSystemActivityDescriptor().getType());

        SystemActivityDescriptor systemActivity = taskRun.getSystemActivityDescriptor();

        ModuleRunTable[] moduleRunTables;
        systemActivity.setTemporary(true);
        try {
            moduleRunTables = getModuleRunTables(taskRun);
        } finally {
            systemActivity.setTemporary(false);
        }
        for (ModuleRunTable moduleRunTable : moduleRunTables) {
            // A table still in the queue already holds its bytes in memory, so it is skipped
            // rather than queued a second time.
            if (unsavedModuleRunTables.contains(moduleRunTable)) {
                continue;
            }
            systemActivity.setTemporary(true);
            try(InputStream in = moduleRunTable.createInputStream()) {
                // Reads the whole stored content into memory as the table's unsaved bytes. Any
                // failure, including one while closing the stream, is converted to
                // DataStoreException.
                moduleRunTable.setUnsavedBytes(IOUtils.readBytes(in));
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            } finally {
                systemActivity.setTemporary(false);
            }
            addToUnsaved(moduleRunTable);
        }
    }

    /**
     * Returns storage's own result for whether anything was deleted, not whether tables were
     * marked deleted in memory here.
     */
    public boolean updateExpiryTimesAndDetectDeleted(boolean expireFiles, boolean detectDeletedFiles) throws Exception {
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            set.forEach(ModuleRunTable::markUnavailableWhenSaved);
            boolean anyDeleted = storage.forEach(this, taskRunDescriptors, ModuleRunTable::markAvailableTill, expireFiles, detectDeletedFiles);
            // Every table that storage did not mark available is marked deleted. If forEachNot
            // reports at least one, the flag is set for the next removal pass.
            if (CollectionUtils.forEachNot(this, ModuleRunTable::isAvailable, ModuleRunTable::markDeleted)) {
                deletionsPending.set(true);
            }
            return anyDeleted;
        }
    }

    void removeDeletedFromMemory() {
        // getAndSet clears the flag before the sweep, so a deletion flagged while the sweep runs
        // leads to another pass next time.
        if (!deletionsPending.getAndSet(false)) {
            return; // nothing to remove
        }
        Iterator<ModuleRunTable> it = iterator();
        while (it.hasNext()) {
            ModuleRunTable moduleRunTable = it.next();
            if (!moduleRunTable.isDeleted()) {
                continue;
            }
            it.remove();
        }
    }

    /**
     * Every selected task run must be temporary. Its tables are removed from the set and the queue
     * before storage, so a later flush cannot write them.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection){
        Arguments.require.isTrueForEach(TaskRunDescriptor::isTemporary, selection);
        TaskRunDescriptor.removeTaskRuns(set, selection);
        TaskRunDescriptor.removeTaskRuns(unsavedModuleRunTables, selection);
        storage.deleteTemporaryRun(selection);
    }

    public Clasz<ModuleRunTable> getElementClasz() {
        return ModuleRunTable.clasz;
    }

    /**
     * Any storage failure is rethrown as DataStoreException through convert.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(taskRunDescriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }
}
