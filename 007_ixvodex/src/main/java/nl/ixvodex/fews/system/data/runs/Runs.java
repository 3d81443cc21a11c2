/*
 * Gathers the in-memory collections of runs, tasks, scenarios, modifiers, blobs, warm states,
 * reports and related data, and keeps them in step with their storage. The constructor builds each
 * collection from the matching storage, creating dependencies before the collections that take
 * them. A refresh pulls changes into every collection against one database time; other threads can
 * block until the first refresh succeeds. Flush, delete, expiry, visibility, sync-level and
 * IFD-save calls fan out across several collections in a fixed order, dependent data before the
 * descriptors it refers to. Compaction and deleted-item detection run over the index files of most
 * collections.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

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

/**
 * Runs container for Forecasting Shell.
 *
 */
public class Runs implements MemorySizeProvider {
    /**
     * Class handle used by getMemorySize for this object's own shallow size.
     */
    public static final Clasz<Runs> clasz = Clasz.get(Runs.class);

    /**
     * Source of the database clock; refresh reads it once per pass so every collection refreshes
     * against the same instant.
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
    private final IndexFilesSnapshots indexFilesSnapshots;

    /**
     * Starts with no permits; each successful refresh adds one, so waitForInitialRefresh blocks
     * only until the first refresh completes.
     */
    private final Semaphore refreshSemaphore = new Semaphore(0);

    /**
     * Set only after a refresh finishes without an exception; volatile so callers outside the
     * synchronized refresh see it.
     */
    private volatile boolean refreshed = false;
    /**
     * True only while compactIndexFiles is executing; reset in its finally block even when
     * compaction throws.
     */
    private volatile boolean compactIndexFilesRunning = false;
    /**
     * Starts far in the past so the first isCompactIndexFilesRequired call always performs the
     * real check.
     */
    private volatile long lastCheckCompactRequiredTime = DateUtils.YEAR1900;

    /**
     * Storage and the time provider are required to be non-null; the other arguments are passed
     * straight to the collections.
     */
    public Runs(final RunsStorage storage, final LongSupplier<SQLException> databaseTimeProvider, final ExternalTables tables, final long retentionTime, final Caches caches, final long blobRetentionTime, final ListenersFactory listenersFactory) {
        Arguments.require.notNull(storage)
                .notNull(databaseTimeProvider);

        this.databaseTimeProvider = databaseTimeProvider;
        // Built first because most later collections take it as a dependency.
        systemActivityDescriptors = new SystemActivityDescriptors(storage.getSystemActivityDescriptorsStorage());
        // Created before taskDescriptors and modifierDescriptors, which both receive it.
        whatIfScenarioDescriptors = new WhatIfScenarioDescriptors(storage.getWhatIfScenariosStorage(), systemActivityDescriptors, retentionTime, listenersFactory);
        taskDescriptors = new TaskDescriptors(storage.getTaskDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, retentionTime, caches, listenersFactory);
        // Must exist before moduleRunDescriptors, warmStates, timeSeriesBlobs, moduleRunTables and
        // reports, which all receive it.
        taskRunDescriptors = new TaskRunDescriptors(storage.getTaskRunDescriptorsStorage(), retentionTime, caches, listenersFactory);
        moduleRunDescriptors = new ModuleRunDescriptors(storage.getModuleRunDescriptorsStorage(), taskRunDescriptors, caches, listenersFactory);
        warmStates = new WarmStates(storage.getWarmStatesStorage(), taskRunDescriptors, moduleRunDescriptors, caches);
        modifierDescriptors = new ModifierDescriptors(storage.getModifierDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, retentionTime, listenersFactory);
        // Created after modifierDescriptors and moduleRunDescriptors because it needs both, plus a
        // separate blob retention time.
        timeSeriesBlobs = new TimeSeriesBlobs(storage.getTimeSeriesBlobsStorage(), tables, taskRunDescriptors, systemActivityDescriptors, moduleRunDescriptors, modifierDescriptors, retentionTime, caches, blobRetentionTime, listenersFactory);
        moduleParameterModifiers = new ModuleParameterModifiers(storage.getModuleParameterModifiersStorage(), modifierDescriptors, systemActivityDescriptors);
        historicalEvents = new HistoricalEvents(storage.getHistoricalEventsStorage(), systemActivityDescriptors, listenersFactory);
        floodPeriods = new FloodPeriods(storage.getFloodPeriodsStorage(), systemActivityDescriptors, listenersFactory);
        samples = new Samples(storage.getSamplesStorage(), systemActivityDescriptors, tables, listenersFactory);
        moduleRunTables = new ModuleRunTables(storage.getModuleRunTablesStorage(), taskRunDescriptors, moduleRunDescriptors);
        attributeModifiers = new AttributeModifiers(storage.getAttributeModifiersStorage(), modifierDescriptors, systemActivityDescriptors);
        // one day in milliseconds
        reports = new Reports(storage.getReportsStorage(), taskRunDescriptors, moduleRunDescriptors, 86400000L);
        piClientDataSets = new PiClientDataSets(storage.getPiClientsDataSetsStorage());
        indexFilesSnapshots = new IndexFilesSnapshots(storage.getIndexFilesSnapshotsStorage());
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

    public IndexFilesSnapshots getIndexFilesSnapshots() {
        return indexFilesSnapshots;
    }

    /**
     * Only the task run collection is given the data store here.
     */
    public void init(final DataStore store) {
        taskRunDescriptors.init(store);
    }

    /**
     * Synchronized so two refreshes never interleave; a failure in any collection is converted to
     * a DataStoreException and leaves refreshed and the semaphore untouched.
     */
    public synchronized void refresh(final boolean force) throws DataStoreException {
        try {
            // Downloads of index file snapshots are disabled before anything is reloaded.
            indexFilesSnapshots.disableDownload();
            // Items already marked deleted are dropped from memory before new changes are read.
            removeDeletedFromMemory();

            final long databaseTime = databaseTimeProvider.getAsLong();

            systemActivityDescriptors.refresh(databaseTime, force);
            whatIfScenarioDescriptors.refresh(databaseTime, force);
            taskDescriptors.refresh(databaseTime, force);
            // The highest run id seen here bounds the module run refresh that follows, so task
            // runs must refresh first.
            long maxRunId = taskRunDescriptors.refresh(databaseTime, force);

            moduleRunDescriptors.refresh(databaseTime, maxRunId, force);

            modifierDescriptors.refresh(databaseTime, force);
            moduleParameterModifiers.refresh(databaseTime, force);
            attributeModifiers.refresh(databaseTime, force);
            historicalEvents.refresh(databaseTime, force);
            floodPeriods.refresh(databaseTime, force);
            samples.refresh(databaseTime, force);
            moduleRunTables.refresh(databaseTime, force);
            timeSeriesBlobs.refresh(databaseTime, force);

            // Warm states and reports refresh after task and module runs, which they were
            // constructed with.
            warmStates.refresh(databaseTime, force);
            reports.refresh(databaseTime, force);
            piClientDataSets.refresh(databaseTime, force);

        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        refreshed = true;
        // One permit per successful refresh; waiters take and give back one, so a single permit is
        // enough to let all of them through.
        refreshSemaphore.release();
    }

    public boolean isInitialRefreshFinished() {
        return refreshed;
    }

    /**
     * Refuses to block on the event dispatch thread and returns at once when a refresh has already
     * succeeded.
     */
    public void waitForInitialRefresh() {
        if (ThreadUtils.isEventDispatchThread())
            throw new IllegalStateException("ThreadUtils.isEventDispatchThread()");
        if (refreshed)
            return;
        // Takes a permit and puts it back immediately so the next waiting thread can pass too.
        ThreadUtils.acquire(refreshSemaphore);
        refreshSemaphore.release();
    }

    /**
     * Writes pending changes of the collections that buffer them; modifier parameters and module
     * runs go before warm states, reports, samples, tables and blobs.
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

    /**
     * Groups the modifiers by their system activity so the modifier collection gets one update per
     * activity; for example modifiers M1 and M2 of activity A and M3 of activity B give two calls,
     * [M1, M2] and [M3]. An empty array does nothing.
     */
    public void updateVisible(final ModifierDescriptor[] modifierDescriptors, final boolean visible) throws DataStoreException {
        if (modifierDescriptors.length == 0)
            return;
        final Map<SystemActivityDescriptor, Set<ModifierDescriptor>> saModifierMap = new HashMap<>();
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            // putIfAbsent keeps the set already created for an activity, so duplicates of the same
            // modifier collapse in the HashSet.
            saModifierMap.putIfAbsent(modifierDescriptor.getSystemActivityDescriptor(), new HashSet<>());
            saModifierMap.get(modifierDescriptor.getSystemActivityDescriptor()).add(modifierDescriptor);
        }
        for (final Set<ModifierDescriptor> modifiers : saModifierMap.values()) {
            this.modifierDescriptors.updateVisible(modifiers.toArray(new ModifierDescriptor[modifiers.size()]), visible);
        }
    }

    /**
     * The same sync level is pushed to the modifier descriptors and to the attribute, blob and
     * parameter data that belong to those modifiers; an empty array does nothing.
     */
    public void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws DataStoreException {
        if (modifierDescriptors.length == 0)
            return;
        this.modifierDescriptors.updateSynchLevel(modifierDescriptors, synchLevel);
        attributeModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
        timeSeriesBlobs.updateSynchLevel(modifierDescriptors, synchLevel);
        moduleParameterModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
    }

    /**
     * Blobs are updated per system activity of the run, the other collections per task run; the
     * descriptor's own expiry changes only after all five stores succeed, so a failure leaves it
     * at its old value.
     */
    public void updateExpiryTime(final TaskRunDescriptor descriptor, final long expiryTime) throws DataStoreException {
        timeSeriesBlobs.updateExpiryTime(descriptor.getSystemActivityDescriptor(), expiryTime);
        warmStates.updateExpiryTime(descriptor, expiryTime);
        moduleRunTables.updateExpiryTime(descriptor, expiryTime);
        moduleRunDescriptors.updateExpiryTime(descriptor, expiryTime);
        reports.updateExpiryTime(descriptor, expiryTime);
        descriptor.setExpiryTime(expiryTime);
    }

    /**
     * Uses non-short-circuit & so every collection is checked and cleaned even after an earlier
     * one reports a problem; the result is true only if all checks return true. Task runs are
     * always checked with a fixed true second flag, and the three modifier-related collections and
     * module runs validate their index instead.
     */
    public boolean detectDeleted(final boolean checkExistence, final boolean synchronizeWithFileSystem) throws DataStoreException {
        try {
            return systemActivityDescriptors.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    taskDescriptors.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    taskRunDescriptors.detectDeleted(checkExistence, true, synchronizeWithFileSystem) &
                    whatIfScenarioDescriptors.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    samples.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    moduleRunTables.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    modifierDescriptors.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    floodPeriods.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    reports.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    historicalEvents.detectDeleted(checkExistence, synchronizeWithFileSystem) &
                    attributeModifiers.validateIndex(checkExistence, synchronizeWithFileSystem) &
                    moduleParameterModifiers.validateIndex(checkExistence, synchronizeWithFileSystem) &
                    moduleRunDescriptors.validateIndex(checkExistence);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Module runs and warm states are pruned of orphans only when task runs actually removed
     * something; modifier-dependent data is pruned again after the modifier block.
     */
    public void removeDeletedFromMemory() {
        systemActivityDescriptors.removeDeletedFromMemory();
        taskDescriptors.removeDeletedFromMemory();
        if (taskRunDescriptors.removeDeletedFromMemory()) {
            moduleRunDescriptors.removeOrphansFromMemory();
            warmStates.removeOrphansFromMemory();
        }
        moduleRunTables.removeDeletedFromMemory();
        whatIfScenarioDescriptors.removeDeletedFromMemory();
        samples.removeDeletedFromMemory();
        reports.removeDeletedFromMemory();
        if (modifierDescriptors.removeDeletedFromMemory()) {
            attributeModifiers.removedOrphansFromMemory();
            moduleParameterModifiers.removedOrphansFromMemory();
        }
        moduleParameterModifiers.removedOrphansFromMemory();
        attributeModifiers.removedOrphansFromMemory();
        floodPeriods.removeDeletedFromMemory();
        historicalEvents.removeDeletedFromMemory();
    }

    /**
     * Throttles the blob check to once per five minutes after a negative result; a positive result
     * does not reset the timer, so the next call checks again. For example, a false check at time
     * t makes calls before t + 300000 ms return false without checking.
     */
    public boolean isCompactIndexFilesRequired() throws DataStoreException {
        // check at most once every five minutes
        if (System.currentTimeMillis() - lastCheckCompactRequiredTime < 300000L)
            return false;
        final boolean compact = timeSeriesBlobs.isCompactIndexFilesRequired();
        if (!compact)
            lastCheckCompactRequiredTime = System.currentTimeMillis();
        return compact;
    }

    /**
     * Waits for the first refresh so compaction works on loaded data, runs deleted-item detection
     * first, then compacts the individual index files; the result is true only when detection and
     * blob compaction both succeed.
     */
    public boolean compactIndexFiles(final boolean checkExistence, final boolean synchronizeWithFileSystem) throws DataStoreException {
        waitForInitialRefresh();
        compactIndexFilesRunning = true;
        try {
            final boolean ok = detectDeleted(checkExistence, synchronizeWithFileSystem);
            systemActivityDescriptors.compactIndexFiles();
            taskRunDescriptors.compactIndexFiles();
            moduleRunDescriptors.compactIndexFiles();
            warmStates.compactIndexFiles(checkExistence, synchronizeWithFileSystem);
            samples.compactIndexFiles();
            return ok & timeSeriesBlobs.compactIndexFiles(synchronizeWithFileSystem);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            compactIndexFilesRunning = false;
        }
    }

    public boolean isCompactIndexFilesRunning() {
        return compactIndexFilesRunning;
    }

    /**
     * Every run in the selection must be temporary; dependent data (reports, warm states, blobs,
     * module tables, module runs) is removed before the task runs and their system activities.
     */
    public void deleteTemporaryRuns(final TaskRunDescriptorSelection runs) throws DataStoreException {
        Arguments.require.notNull(runs).isTrueForEach(TaskRunDescriptor::isTemporary, runs);
        if (runs.isEmpty())
            return;
        reports.deleteTemporaryRuns(runs);
        warmStates.deleteTemporaryRuns(runs);
        timeSeriesBlobs.deleteTemporaryRuns(SystemActivityDescriptor.getSystemActivityDescriptors(runs));
        moduleRunTables.deleteTemporaryRuns(runs);
        moduleRunDescriptors.deleteTemporaryRuns(runs);
        taskRunDescriptors.deleteTemporaryRuns(runs);
        systemActivityDescriptors.deleteTemporaryRuns(runs);
    }

    /**
     * Removes only the data of the given module instance within the runs of the given system
     * activities: warm states, reports, blobs and module runs whose module instance id matches.
     */
    public void delete(final SystemActivityDescriptor[] systemActivityDescriptors, final ModuleInstanceDescriptor moduleInstanceDescriptor) throws DataStoreException {
        Arguments.require.notNull(systemActivityDescriptors);

        final TaskRunDescriptor[] taskRuns = taskRunDescriptors.getAll(systemActivityDescriptors);
        final TaskRunDescriptorSelection taskRunSelection = TaskRunDescriptorSelection.asSelection(taskRuns);

        // delete warm states
        final WarmState[] warmStates = this.warmStates.getStates(taskRuns);
        // Keeps only the warm states produced by this module instance; the rest of the run's
        // states stay.
        final WarmState[] warmStatesToInvalidate = WarmState.clasz.newArrayFromWhere(warmStates, warmState -> moduleInstanceDescriptor.idEquals(warmState.getModuleInstanceId()));
        this.warmStates.delete(warmStatesToInvalidate);

        // delete reports
        final Report[] reportsToDelete = this.reports.toArrayWhere(report -> taskRunSelection.contains(report.getTaskRunDescriptor()) && moduleInstanceDescriptor.idEquals(report.getModuleInstanceId()));
        reports.delete(reportsToDelete);

        // delete timeseries
        timeSeriesBlobs.delete(systemActivityDescriptors, blob -> moduleInstanceDescriptor.idEquals(blob.getModuleInstanceId()));

        // delete module run descriptors
        final ModuleRunDescriptor[] moduleRunDescriptorsToDelete = moduleRunDescriptors.toArrayWhere(moduleRunDescriptor -> taskRunSelection.contains(moduleRunDescriptor.getTaskRunDescriptor()) && TextUtils.equals(moduleInstanceDescriptor.getIdOrPrefixedGroupId(), moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId()));

        // delete module run descriptors and link to taskRun current
        taskRunDescriptors.deleteFromObsoleteCurrentsTable(moduleRunDescriptorsToDelete);

        moduleRunDescriptors.delete(moduleRunDescriptorsToDelete);

    }

    /**
     * Approval is recorded on the module runs of the task run.
     */
    public void approve(final TaskRunDescriptor taskRunDescriptor, final boolean approved, final boolean update) throws DataStoreException {
        moduleRunDescriptors.approve(taskRunDescriptor, approved, update);
    }

    /**
     * Rejects null elements and the ModifierDescriptor.NONE reference; an empty array does
     * nothing.
     */
    public void delete(final ModifierDescriptor[] modifiers) throws DataStoreException {
        Arguments.require.notNull(modifiers)
                .notContainsNull(modifiers)
                .notContainsReference(ModifierDescriptor.NONE, modifiers);

        if (modifiers.length == 0)
            return;

        try {
            // delete timeseries
            timeSeriesBlobs.delete(modifiers);

            //delete module parameter modifiers
            moduleParameterModifiers.delete(modifiers);
            // Data that refers to the modifiers is deleted before the modifier descriptors
            // themselves.
            attributeModifiers.delete(modifiers);
            modifierDescriptors.delete(modifiers);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }


    /**
     * Sum of this object's shallow size and the sizes reported by the listed collections.
     */
    @Override
    public long getMemorySize() {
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
     * Makes a temporary IFD run and its associated data permanent.
     *
     * @param systemActivityDescriptor latest IFD
     * @param taskRunDescriptor latest IFD run
     */
    public void saveIfdRun(final SystemActivityDescriptor systemActivityDescriptor, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // The descriptor made permanent is taken from the run, which must be a temporary IFD run;
        // the systemActivityDescriptor parameter is used only when the task itself is also
        // temporary.
        final SystemActivityDescriptor ifdDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

        Arguments.require.same(SystemActivityType.IFD, ifdDescriptor.getType())
                .isTrue(TaskRunDescriptor::isTemporary, taskRunDescriptor);

        // Pending writes are flushed before the run changes state, and again after every
        // collection has saved its part.
        flush();

        // Temporary local current entries of this run are rolled back before the run is saved.
        moduleRunDescriptors.rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));

        if (taskRunDescriptor.getTaskDescriptor().isTemporary())
            taskDescriptors.saveIfdTask(systemActivityDescriptor, taskRunDescriptor.getTaskDescriptor());

        // Marked permanent in memory before the collections persist it.
        ifdDescriptor.setTemporary(false);

        try {
            systemActivityDescriptors.saveIfdRun(ifdDescriptor);
            taskRunDescriptors.saveIfdRun(taskRunDescriptor);
            moduleRunDescriptors.saveIfdRun(taskRunDescriptor);
            timeSeriesBlobs.saveIfdRun(taskRunDescriptor);
            warmStates.saveIfdRun(taskRunDescriptor);
            reports.saveIfdRun(taskRunDescriptor);
            moduleRunTables.saveIfdRun(taskRunDescriptor);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        flush();
    }

    /**
     * Temporary blobs are deleted before the final flush; flush and cache clearing are passed to
     * ExceptionUtils.close, and the collections are closed afterwards.
     */
    public void close() {
        timeSeriesBlobs.deleteTemporary();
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
