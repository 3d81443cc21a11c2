/*
 * Keeps a set of in-memory stores for runs, tasks, scenarios, modifiers, time-series blobs and
 * related records, all built from one RunsStorage, and runs each operation across them in a fixed
 * order. The constructor hands earlier stores to later ones, so the system activity, task run,
 * module run and modifier stores become shared lookups for the rest. refresh reads the database
 * time once, loads every store against it and then wakes threads blocked in waitForInitialRefresh.
 * Deletes, expiry updates, IFD saves and compaction touch dependent stores before the descriptor
 * stores they point to, and compaction waits for the first refresh.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.LongSupplier;

public class Runs implements MemorySizeProvider {
    /**
     * Used by getMemorySize for this object's own shallow size, added to the sizes the stores
     * report.
     */
    public static final Clasz<Runs> clasz = Clasz.get(Runs[]::new);
    /**
     * Read once per refresh call, so every store in one pass is refreshed against the same
     * database timestamp.
     */
    private final LongSupplier<SQLException> databaseTimeProvider;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskDescriptors taskDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final WarmStates warmStates;
    private final ModifierDescriptors modifierDescriptors;
    private final ModuleParameterModifiers moduleParameterModifiers;
    private final HistoricalEvents historicalEvents;
    private final FloodPeriods floodPeriods;
    private final Samples samples;
    private final ModuleRunTables moduleRunTables;
    private final TimeSeriesBlobs timeSeriesBlobs;
    private final Reports reports;
    private final PiClientDataSets piClientDataSets;
    private final AttributeModifiers attributeModifiers;
    /**
     * Monitor for the change of refreshed to true and for the notifyAll that releases waiting
     * threads.
     */
    private final Object refreshWaitLock = new Object();

    /**
     * Set to true after the first refresh that gets through every store and never set back to
     * false here; being volatile lets waitForInitialRefresh and isInitialRefreshFinished read it
     * without the lock.
     */
    private volatile boolean refreshed = false;
    /**
     * True only while compactIndexFiles is in progress; the finally block there clears it even
     * when compaction throws.
     */
    private volatile boolean compactIndexFilesRunning = false;
    /**
     * Starts at DateUtils.YEAR1900 so the first isCompactIndexFilesRequired call is never
     * throttled.
     */
    private volatile long lastCheckCompactRequiredTime = DateUtils.YEAR1900;

    public Runs(RunsStorage storage, LongSupplier<SQLException> databaseTimeProvider, ExternalTables tables,
                long maxAge, Caches caches, long blobMaxAge, ListenersFactory factory) {
        // Only storage and the time provider are checked; the other arguments go to the store
        // constructors as given.
        Arguments.require.notNull(storage).notNull(databaseTimeProvider);

        this.databaseTimeProvider = databaseTimeProvider;
        // Construction order matters: each store may receive only stores built before it, so the
        // system activity store comes first because most of the others take it as a dependency.
        systemActivityDescriptors = new SystemActivityDescriptors(storage.getSystemActivityDescriptorsStorage());
        whatIfScenarioDescriptors = new WhatIfScenarioDescriptors(storage.getWhatIfScenariosStorage(), systemActivityDescriptors, maxAge, factory);
        taskDescriptors = new TaskDescriptors(storage.getTaskDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, maxAge, caches,factory);
        // Task runs are built before module runs, warm states, blobs, tables and reports, which
        // all receive this store.
        taskRunDescriptors = new TaskRunDescriptors(storage.getTaskRunDescriptorsStorage(), maxAge, caches, factory);
        moduleRunDescriptors = new ModuleRunDescriptors(storage.getModuleRunDescriptorsStorage(), taskRunDescriptors, caches,factory);
        warmStates = new WarmStates(storage.getWarmStatesStorage(), taskRunDescriptors, moduleRunDescriptors, caches);
        modifierDescriptors = new ModifierDescriptors(storage.getModifierDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, maxAge, factory);
        timeSeriesBlobs = new TimeSeriesBlobs(storage.getTimeSeriesBlobsStorage(),
                tables,
                taskRunDescriptors,
                systemActivityDescriptors,
                moduleRunDescriptors,
                modifierDescriptors,
                maxAge,
                caches,
                blobMaxAge,
                factory);
        moduleParameterModifiers = new ModuleParameterModifiers(storage.getModuleParameterModifiersStorage(), modifierDescriptors, systemActivityDescriptors);
        historicalEvents = new HistoricalEvents(storage.getHistoricalEventsStorage(), systemActivityDescriptors, factory);
        floodPeriods = new FloodPeriods(storage.getFloodPeriodsStorage(), systemActivityDescriptors,factory);
        samples = new Samples(storage.getSamplesStorage(), systemActivityDescriptors, tables, factory);
        moduleRunTables = new ModuleRunTables(storage.getModuleRunTablesStorage(), taskRunDescriptors, moduleRunDescriptors);
        attributeModifiers = new AttributeModifiers(storage.getAttributeModifiersStorage(), modifierDescriptors, systemActivityDescriptors);
        reports = new Reports(storage.getReportsStorage(), taskRunDescriptors, moduleRunDescriptors, 86400000L);
        piClientDataSets = new PiClientDataSets(storage.getPiClientsDataSetsStorage());
    }

    public PiClientDataSets getPiClientDataSets() {
        return piClientDataSets;
    }

    public SystemActivityDescriptors getSystemActivityDescriptors() {
        return systemActivityDescriptors;
    }

    public TaskDescriptors getTaskDescriptors() {
        return taskDescriptors;
    }

    public Reports getReports() {
        return reports;
    }

    public WhatIfScenarioDescriptors getWhatIfScenarioDescriptors() {
        return whatIfScenarioDescriptors;
    }

    public TaskRunDescriptors getTaskRunDescriptors() {
        return taskRunDescriptors;
    }

    public ModuleRunDescriptors getModuleRunDescriptors() {
        return moduleRunDescriptors;
    }

    public WarmStates getWarmStates() {
        return warmStates;
    }

    public ModifierDescriptors getModifierDescriptors() {
        return modifierDescriptors;
    }

    public ModuleParameterModifiers getModuleParameterModifiers() {
        return moduleParameterModifiers;
    }

    public HistoricalEvents getHistoricalEvents() {
        return historicalEvents;
    }

    public FloodPeriods getFloodPeriods() {
        return floodPeriods;
    }

    public Samples getSamples() {
        return samples;
    }

    public ModuleRunTables getModuleRunTables() {
        return moduleRunTables;
    }

    public TimeSeriesBlobs getTimeSeriesBlobs() {
        return timeSeriesBlobs;
    }

    public AttributeModifiers getAttributeModifiers() {
        return attributeModifiers;
    }

    /**
     * Only the task run store receives the DataStore; the other stores have no init step here.
     */
    public void init(DataStore store) {
        taskRunDescriptors.init(store);
    }

    /**
     * Synchronized so two refreshes never interleave. Deleted records are dropped from memory
     * before loading. Any failure is turned into a DataStoreException and thrown before the
     * refreshed flag is set, so a failed first refresh leaves waiters blocked until a later
     * refresh succeeds.
     */
    public synchronized void refresh(boolean force) throws DataStoreException {
        try {
            removeDeletedFromMemory();
            // One timestamp for the whole pass keeps the stores consistent with one another, even
            // if the refresh takes a while.
            long databaseTime = databaseTimeProvider.getAsLong();
            systemActivityDescriptors.refresh(databaseTime, force);
            whatIfScenarioDescriptors.refresh(databaseTime, force);
            taskDescriptors.refresh(databaseTime, force);
            // The task run refresh returns a time that the module run refresh needs, so these two
            // calls must stay in this order.
            long lastTaskRunRefreshTime = taskRunDescriptors.refresh(databaseTime, force);
            moduleRunDescriptors.refresh(databaseTime, lastTaskRunRefreshTime, force);
            modifierDescriptors.refresh(databaseTime, force);
            moduleParameterModifiers.refresh(databaseTime, force);
            attributeModifiers.refresh(databaseTime, force);
            historicalEvents.refresh(databaseTime, force);
            floodPeriods.refresh(databaseTime, force);
            samples.refresh(databaseTime, force);
            moduleRunTables.refresh(databaseTime, force);
            timeSeriesBlobs.refresh(databaseTime, force);
            warmStates.refresh(databaseTime, force);
            reports.refresh(databaseTime, force);
            piClientDataSets.refresh(databaseTime, force);
        }
        catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // Reached only after every store has refreshed; notifyAll wakes every thread waiting in
        // waitForInitialRefresh, not just one.
        synchronized (refreshWaitLock) {
            refreshed = true;
            refreshWaitLock.notifyAll();
        }
    }

    public boolean isInitialRefreshFinished() {
        return refreshed;
    }

    /**
     * Rejected on the event dispatch thread because waiting here could block it for as long as the
     * first refresh takes.
     */
    public void waitForInitialRefresh() {
        if (ThreadUtils.isEventDispatchThread())
            throw new IllegalStateException("ThreadUtils.isEventDispatchThread()");

        // Fast path without the lock once the first refresh is done.
        if (refreshed)
            return;
        synchronized (refreshWaitLock) {
            // The loop checks the flag again after each wake-up, so a spurious wake-up or an
            // unrelated notify cannot let the thread leave before refreshed is true.
            while (!refreshed)
                ThreadUtils.wait(refreshWaitLock);
        }
    }

    /**
     * Flushes only the seven stores listed; a failure in one store stops the flush before the
     * stores after it.
     */
    public void flush() throws DataStoreException {
        moduleParameterModifiers.flush();
        moduleRunDescriptors.flush();
        warmStates.flush();
        reports.flush();
        samples.flush();
        moduleRunTables.flush();
        timeSeriesBlobs.flush();
    }

    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws DataStoreException {
        // An empty array returns with no store calls; a null array fails here on length.
        if (modifierDescriptors.length == 0)
            return;
        // The descriptor store is updated first, then the three stores whose records belong to
        // those modifiers get the same level.
        this.modifierDescriptors.updateSynchLevel(modifierDescriptors, synchLevel);
        attributeModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
        timeSeriesBlobs.updateSynchLevel(modifierDescriptors, synchLevel);
        moduleParameterModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
    }

    public void updateSynchLevelAndVisible(ModifierDescriptor[] modifierDescriptors, int synchLevel, boolean visible) throws DataStoreException {
        if (modifierDescriptors.length == 0)
            return;
        // Differs from updateSynchLevel only in that the descriptor store also receives the
        // visible flag; the dependent stores get just the synch level.
        this.modifierDescriptors.updateSynchLevelAndVisible(modifierDescriptors, synchLevel, visible);
        attributeModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
        timeSeriesBlobs.updateSynchLevel(modifierDescriptors, synchLevel);
        moduleParameterModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
    }

    public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) throws DataStoreException {
        // Blobs are keyed by the run's system activity descriptor, while the other stores take the
        // task run itself.
        timeSeriesBlobs.updateExpiryTime(descriptor.getSystemActivityDescriptor(), expiryTime);
        warmStates.updateExpiryTime(descriptor, expiryTime);
        moduleRunTables.updateExpiryTime(descriptor, expiryTime);
        moduleRunDescriptors.updateExpiryTime(descriptor, expiryTime);
        reports.updateExpiryTime(descriptor, expiryTime);
        // The descriptor's own expiry time is set last, after all dependent stores accepted the
        // new value.
        descriptor.setExpiryTime(expiryTime);
    }

    public boolean updateExpiryTimesAndDetectDeleted(boolean deleteFully, boolean serverMode) throws DataStoreException {
        try {
            // Uses the non-short-circuit & so every store runs its check even after an earlier one
            // returned false; the result is true only if all twelve calls return true.
            return systemActivityDescriptors.detectDeleted(deleteFully, serverMode) &
                    taskDescriptors.updateExpiryTimesAndMarkDeleted(deleteFully, serverMode) &
                    taskRunDescriptors.updateExpiryTimesAndDetectDeleted(deleteFully, true, serverMode) &
                    whatIfScenarioDescriptors.updateExpiryTimesAndDetectDeleted(deleteFully, serverMode) &
                    samples.updateExpiryTimesAndDetectDeleted(deleteFully, serverMode) &
                    moduleRunTables.updateExpiryTimesAndDetectDeleted(deleteFully, serverMode) &
                    modifierDescriptors.updateExpiryTimesAndDetectDeleted(deleteFully, serverMode) &
                    floodPeriods.updateExpiryTimesAndMarkDeleted(deleteFully, serverMode) &
                    attributeModifiers.validateIndex(deleteFully, serverMode) &
                    moduleParameterModifiers.validateIndex(deleteFully, serverMode) &
                    moduleRunDescriptors.validateIndex(deleteFully)&
                    historicalEvents.validateIndex(deleteFully,serverMode);
        }
        catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void removeDeletedFromMemory() {
        systemActivityDescriptors.removeDeletedFromMemory();
        taskDescriptors.removeDeletedFromMemory();
        // Module run and warm state orphans are cleared only when the task run store reports that
        // it removed something.
        if (taskRunDescriptors.removeDeletedFromMemory()) {
            moduleRunDescriptors.removeOrphansFromMemory();
            warmStates.removeOrphansFromMemory();
        }
        moduleRunTables.removeDeletedFromMemory();
        whatIfScenarioDescriptors.removeDeletedFromMemory();
        samples.removeDeletedFromMemory();
        reports.removeOrphansFromMemory();

        // Attribute and module parameter orphans are also cleared when the modifier store removes
        // descriptors.
        if (modifierDescriptors.removeDeletedFromMemory()){
            attributeModifiers.removedOrphansFromMemory();
            moduleParameterModifiers.removedOrphansFromMemory();
        }
        moduleParameterModifiers.removedOrphansFromMemory();
        attributeModifiers.removedOrphansFromMemory();
        floodPeriods.removeDeletedFromMemory();
    }

    public boolean isCompactIndexFilesRequired() throws DataStoreException {
        // Throttles the check to once per 300000 ms. Example: a false result at time T stores T,
        // so a call at T+120000 returns false without asking the blob store, and a call at
        // T+300000 asks again.
        if (System.currentTimeMillis() - lastCheckCompactRequiredTime < 300000L)
            return false;
        boolean compactIndexFilesRequired = timeSeriesBlobs.isCompactIndexFilesRequired();
        // The time is stored only on a false result, so once compaction is required every call
        // asks the blob store again until it says otherwise.
        if (!compactIndexFilesRequired)
            lastCheckCompactRequiredTime = System.currentTimeMillis();
        return compactIndexFilesRequired;
    }

    public boolean compactIndexFiles(boolean deleteExpired, boolean serverMode) throws DataStoreException {
        // Compaction needs loaded stores, so this blocks until the first refresh; it throws when
        // called on the event dispatch thread.
        waitForInitialRefresh();
        compactIndexFilesRunning = true;
        try {
            // Expiry and deletion detection runs before any index is compacted, so the compaction
            // sees the records marked in this step.
            boolean deleted = updateExpiryTimesAndDetectDeleted(deleteExpired, serverMode);
            systemActivityDescriptors.compactIndexFiles();
            taskRunDescriptors.compactIndexFiles();
            moduleRunDescriptors.compactIndexFiles();
            warmStates.compactIndexFiles(deleteExpired, serverMode);
            samples.compactIndexFiles();
            // The result is true only if both the deletion pass and the blob compaction returned
            // true.
            deleted &= timeSeriesBlobs.compactIndexFiles(serverMode);
            return deleted;
        }
        catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        finally {
            compactIndexFilesRunning = false;
        }
    }

    public boolean isCompactIndexFilesRunning() {
        return compactIndexFilesRunning;
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) throws DataStoreException {
        // Every selected run must be temporary; a null selection or any persistent run fails the
        // check before anything is deleted.
        Arguments.require.notNull(selection).isTrueForEach(TaskRunDescriptor::isTemporary, selection);
        if (selection.isEmpty())
            return;

        // Records that point at the runs are deleted first; module run, task run and system
        // activity descriptors follow in that order, so no store keeps records for runs already
        // removed.
        reports.deleteTemporaryRuns(selection);
        warmStates.deleteTemporaryRuns(selection);
        timeSeriesBlobs.deleteTemporaryRuns(SystemActivityDescriptor.getSystemActivityDescriptors(selection));
        moduleRunTables.deleteTemporaryRuns(selection);

        moduleRunDescriptors.deleteTemporaryRuns(selection);
        taskRunDescriptors.deleteTemporaryRuns(selection);
        systemActivityDescriptors.deleteTemporaryRuns(selection);
    }

    /**
     * Removes warm states, reports, blobs and module runs that belong to one module instance
     * within the task runs of the given activities, leaving the task runs and activities in place.
     * moduleInstanceDescriptor is not checked for null and is used in every filter.
     */
    public void delete(SystemActivityDescriptor[] systemActivityDescriptors, ModuleInstanceDescriptor moduleInstanceDescriptor) throws DataStoreException {
        Arguments.require.notNull(systemActivityDescriptors);
        TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors.getAll(systemActivityDescriptors);
        TaskRunDescriptorSelection selection = TaskRunDescriptorSelection.asSelection(taskRunDescriptors);

        WarmState[] states = warmStates.getStates(taskRunDescriptors);
        // This local array shadows the warmStates field, so the store is reached through
        // this.warmStates on the next line.
        WarmState[] warmStates = WarmState.clasz.newArrayFromWhere(states, state -> moduleInstanceDescriptor.idEquals(state.getModuleInstanceId()));
        this.warmStates.delete(warmStates);

        Report[] reports = this.reports.toArrayWhere(report -> selection.contains(report.getTaskRunDescriptor()) &&
                moduleInstanceDescriptor.idEquals(report.getModuleInstanceId()));
        this.reports.delete(reports);

        timeSeriesBlobs.delete(systemActivityDescriptors, blob -> moduleInstanceDescriptor.idEquals(blob.getModuleInstanceId()));

        // Module runs are matched on the instance id or prefixed group id and not on the plain id
        // used for warm states, reports and blobs.
        ModuleRunDescriptor[] moduleRunDescriptors = this.moduleRunDescriptors.toArrayWhere(moduleRunDescriptor -> selection.contains(moduleRunDescriptor.getTaskRunDescriptor()) &&
                TextUtils.equals(moduleInstanceDescriptor.getIdOrPrefixedGroupId(), moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId()));

        // The matching module runs are removed from the obsolete currents table before the module
        // run store deletes them.
        this.taskRunDescriptors.deleteFromObsoleteCurrentsTable(moduleRunDescriptors);
        this.moduleRunDescriptors.delete(moduleRunDescriptors);
    }

    public void approve(TaskRunDescriptor taskRunDescriptor, boolean approve, boolean approveRecursive) throws DataStoreException {
        moduleRunDescriptors.approve(taskRunDescriptor, approve, approveRecursive);
    }

    public void delete(ModifierDescriptor[] modifiers) throws DataStoreException {
        // Rejects a null array, null entries and the ModifierDescriptor.NONE reference; an empty
        // array then returns with no store calls.
        Arguments.require.notNull(modifiers).notContainsNull(modifiers).notContainsReference(ModifierDescriptor.NONE, modifiers);
        if (modifiers.length == 0)
            return;
        try {
            // Blobs, module parameter modifiers and attribute modifiers that use the modifiers are
            // deleted before the modifier descriptors themselves.
            timeSeriesBlobs.delete(modifiers);
            moduleParameterModifiers.delete(modifiers);
            attributeModifiers.delete(modifiers);
            modifierDescriptors.delete(modifiers);
        }
        catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public long getMemorySize() {
        // Sums the shallow size of this object with the reported size of each of the sixteen
        // stores.
        return clasz.getShallowMemorySize() +
                systemActivityDescriptors.getMemorySize() +
                whatIfScenarioDescriptors.getMemorySize() +
                taskDescriptors.getMemorySize() +
                taskRunDescriptors.getMemorySize() +
                moduleRunDescriptors.getMemorySize() +
                warmStates.getMemorySize() +
                reports.getMemorySize() +
                samples.getMemorySize() +
                moduleParameterModifiers.getMemorySize() +
                modifierDescriptors.getMemorySize() +
                attributeModifiers.getMemorySize() +
                timeSeriesBlobs.getMemorySize() +
                historicalEvents.getMemorySize() +
                floodPeriods.getMemorySize() +
                moduleRunTables.getMemorySize() +
                piClientDataSets.getMemorySize();
    }

    /**
     * Turns a temporary IFD run into a persistent one; the arguments check fails unless the run's
     * activity type is IFD and the run is temporary.
     */
    public void saveIfdRun(SystemActivityDescriptor persistentActivityDescriptor, TaskRunDescriptor taskRun) throws DataStoreException {
        SystemActivityDescriptor systemActivityDescriptor = taskRun.getSystemActivityDescriptor();
        Arguments.require.same(SystemActivityType.IFD, systemActivityDescriptor.getType()).isTrue(TaskRunDescriptor::isTemporary, taskRun);

        // Pending writes are flushed before the module run store rolls back the run's temporary
        // local currents and before anything is saved.
        flush();
        moduleRunDescriptors.rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection.asSelection(taskRun));

        // A temporary task is saved under the persistent activity descriptor given by the caller;
        // a task that is already persistent is left as it is.
        if (taskRun.getTaskDescriptor().isTemporary())
            taskDescriptors.saveIfdTask(persistentActivityDescriptor, taskRun.getTaskDescriptor());

        // The activity is marked non-temporary before the stores save the run.
        systemActivityDescriptor.setTemporary(false);
        try {
            systemActivityDescriptors.saveIfdRun(systemActivityDescriptor);
            taskRunDescriptors.saveIfdRun(taskRun);
            moduleRunDescriptors.saveIfdRun(taskRun);
            timeSeriesBlobs.saveIfdRun(taskRun);
            warmStates.saveIfdRun(taskRun);
            reports.saveIfdRun(taskRun);
            moduleRunTables.saveIfdRun(taskRun);
        }
        catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // A second flush writes what the saves above left pending.
        flush();
    }

    public void close() {
        // Temporary blobs are deleted before the flush, so the flush does not write them.
        timeSeriesBlobs.deleteTemporary();
        // flush and clearCaches throw checked exceptions, so they are passed through
        // ExceptionUtils.close; the stores after them are then closed directly.
        ExceptionUtils.close(this::flush);
        ExceptionUtils.close(timeSeriesBlobs::clearCaches);
        systemActivityDescriptors.close();
        taskRunDescriptors.close();
        moduleRunDescriptors.close();
        samples.close();
        timeSeriesBlobs.close();
        warmStates.close();
        reports.close();
        taskDescriptors.close();
    }
}
