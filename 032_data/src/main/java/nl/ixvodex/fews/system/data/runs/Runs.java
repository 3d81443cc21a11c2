/*
 * Keeps the in-memory view of all run data: system activities, tasks, task runs, module runs, warm
 * states, modifiers, time series blobs, reports, samples and related collections, each built on a
 * storage object taken from a RunsStorage. The constructor wires the collections so that each gets
 * the ones it depends on. refresh reloads them in a fixed order under a lock, using one database
 * time, and then signals threads waiting for the first refresh. Updates, deletes, IFD saves,
 * index-file compaction and close fan out to the relevant collections in a set order. Most
 * failures are rethrown as DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.LongSupplier;

public final class Runs implements MemorySizeProvider {
    private static final Clasz<Runs> clasz = Clasz.get(Runs.class);

    /**
     * Read once at the start of each refresh. The same time is then handed to every collection so
     * they all refresh against one moment. Its SQLException is converted in refresh.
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
    private final ExternalForecastVisibility externalForecastVisibility;
    private final IndexFilesSnapshots indexFilesSnapshots;

    /**
     * Starts with zero permits, so waitForInitialRefresh blocks until the first successful refresh
     * releases one. Every later successful refresh releases one more.
     */
    private final Semaphore refreshSemaphore = new Semaphore(0);
    /**
     * Serializes refresh calls, so two refreshes never interleave their collection updates.
     */
    private final AutoLock refreshLock = new AutoLock("runRefresh");
    /**
     * Set only after a refresh completes without an exception. Volatile so the fast path in
     * waitForInitialRefresh sees it from other threads.
     */
    private volatile boolean refreshed = false;
    /**
     * True only while compactIndexFiles is running. It is reset in a finally block, so it also
     * goes back to false when compaction fails.
     */
    private volatile boolean compactIndexFilesRunning = false;
    /**
     * Starts expired, so the first isCompactIndexFilesRequired call always runs the real check.
     */
    private volatile Timeout compactRequiredCheckValidTimeout = Timeout.EXPIRED;

    public Runs(RunsStorage runsStorage,
                LongSupplier<SQLException> databaseTimeProvider,
                ExternalTables externalTables,
                long deltaRefresh,
                Caches caches,
                long cacheDuration,
                ListenersFactory listenersFactory) {
        // Only these two arguments are checked here; the other arguments go straight to the
        // collections.
        Arguments.require.notNull(runsStorage)
                .notNull(databaseTimeProvider);

        this.databaseTimeProvider = databaseTimeProvider;

        // Construction order matters: each collection receives the collections created above it.
        // For example, taskDescriptors needs systemActivityDescriptors and
        // whatIfScenarioDescriptors, and taskRunDescriptors needs taskDescriptors.
        systemActivityDescriptors = new SystemActivityDescriptors(runsStorage.getSystemActivityDescriptorsStorage());
        whatIfScenarioDescriptors = new WhatIfScenarioDescriptors(runsStorage.getWhatIfScenariosStorage(), deltaRefresh, listenersFactory);
        taskDescriptors = new TaskDescriptors(runsStorage.getTaskDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, deltaRefresh, caches, listenersFactory);
        taskRunDescriptors = new TaskRunDescriptors(systemActivityDescriptors, taskDescriptors, runsStorage.getTaskRunDescriptorsStorage(), deltaRefresh, caches, listenersFactory);
        moduleRunDescriptors = new ModuleRunDescriptors(runsStorage.getModuleRunDescriptorsStorage(), taskRunDescriptors, caches, listenersFactory);
        warmStates = new WarmStates(runsStorage.getWarmStatesStorage(), moduleRunDescriptors, caches);
        modifierDescriptors = new ModifierDescriptors(runsStorage.getModifierDescriptorsStorage(), systemActivityDescriptors, whatIfScenarioDescriptors, deltaRefresh, listenersFactory);
        timeSeriesBlobs = new TimeSeriesBlobs(runsStorage.getTimeSeriesBlobsStorage(), externalTables, moduleRunDescriptors, modifierDescriptors, deltaRefresh, caches, cacheDuration, listenersFactory);
        // timeSeriesBlobs is built with modifierDescriptors, and only then can modifierDescriptors
        // be given its reference back to timeSeriesBlobs. This call must stay after both exist and
        // before either is used.
        modifierDescriptors.initTimeSeriesBlobs(timeSeriesBlobs);
        moduleParameterModifiers = new ModuleParameterModifiers(runsStorage.getModuleParameterModifiersStorage(), modifierDescriptors, systemActivityDescriptors, caches);
        historicalEvents = new HistoricalEvents(runsStorage.getHistoricalEventsStorage(), systemActivityDescriptors);
        floodPeriods = new FloodPeriods(runsStorage.getFloodPeriodsStorage(), systemActivityDescriptors);
        samples = new Samples(runsStorage.getSamplesStorage(), systemActivityDescriptors, externalTables, listenersFactory, deltaRefresh);
        externalForecastVisibility = new ExternalForecastVisibility(runsStorage.getExternalForecastVisibilityStorage(), listenersFactory);
        moduleRunTables = new ModuleRunTables(runsStorage.getModuleRunTablesStorage(), moduleRunDescriptors);
        attributeModifiers = new AttributeModifiers(runsStorage.getAttributeModifiersStorage(), modifierDescriptors, systemActivityDescriptors);
        // 24 * 60 * 60 * 1000L = 86,400,000, which is one day in milliseconds. The L keeps the
        // product in long arithmetic.
        reports = new Reports(runsStorage.getReportsStorage(), moduleRunDescriptors, 24 * 60 * 60 * 1000L);
        piClientDataSets = new PiClientDataSets(runsStorage.getPiClientsDataSetsStorage());
        indexFilesSnapshots = new IndexFilesSnapshots(runsStorage.getIndexFilesSnapshotsStorage());
    }

    @Deprecated public PiClientDataSets getPiClientDataSets() {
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

    public TaskRunDescriptors getTaskRunDescriptors() { return taskRunDescriptors; }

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

    public ExternalForecastVisibility getExternalForecastVisibility() {
        return externalForecastVisibility;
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
     * Only taskRunDescriptors receives the data store; no other collection is initialised here.
     */
    public void init(DataStore dataStore) {
        taskRunDescriptors.init(dataStore);
    }

    /**
     * The soft flag is passed unchanged to every collection that takes it.
     * externalForecastVisibility refreshes without arguments.
     */
    public void refresh(boolean soft) throws DataStoreException {
        try (AutoLock l = refreshLock.lock()) {
            // Downloads of index file snapshots are switched off before any collection is
            // reloaded.
            indexFilesSnapshots.disableDownload();
            removeDeletedFromMemory(); // ensure nothing gets picked up that is already deleted

            long databaseTime = databaseTimeProvider.getAsLong();
            systemActivityDescriptors.refresh(databaseTime, soft);
            whatIfScenarioDescriptors.refresh(databaseTime, soft);
            taskDescriptors.refresh(databaseTime, soft);
            // Task runs must refresh before module runs, because the reference time they return is
            // passed into moduleRunDescriptors.refresh.
            long referenceTime = taskRunDescriptors.refresh(databaseTime, soft);

            moduleRunDescriptors.refresh(databaseTime, referenceTime, soft);
            modifierDescriptors.refresh(databaseTime, soft);
            moduleParameterModifiers.refresh(databaseTime, soft);
            attributeModifiers.refresh(databaseTime, soft);
            historicalEvents.refresh(databaseTime, soft);
            floodPeriods.refresh(databaseTime, soft);
            samples.refresh(databaseTime, soft);
            moduleRunTables.refresh(databaseTime, soft);
            timeSeriesBlobs.refresh(databaseTime, soft, TaskRunDescriptor.NONE);
            warmStates.refresh(databaseTime, soft);
            reports.refresh(databaseTime, soft);
            piClientDataSets.refresh(databaseTime, soft);
            externalForecastVisibility.refresh();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        refreshed = true;
        refreshSemaphore.release();
    }

    public boolean isInitialRefreshFinished() {
        return refreshed;
    }

    /**
     * Must not run on the dispatch thread because it may block. When refreshed is already true it
     * returns at once. Otherwise it takes a permit and puts it straight back, so every other
     * waiter also passes once a refresh has finished.
     */
    public void waitForInitialRefresh() {
        ThreadUtils.ensureNotDispatchThread();
        if (refreshed) return;
        ThreadUtils.acquire(refreshSemaphore);
        refreshSemaphore.release();
    }

    /**
     * Writes pending changes of seven collections in this order. The descriptor, modifier and
     * event collections that have no flush are not part of it.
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
     * Groups the descriptors by system activity and calls updateVisible once per group. Example:
     * A1, A2 under activity A and B1 under activity B give two calls, one with two descriptors and
     * one with one. Duplicates collapse in the HashSet. An empty array returns before anything is
     * touched.
     */
    public void updateVisible(ModifierDescriptor[] modifierDescriptors, boolean visible) throws DataStoreException {
        if (modifierDescriptors.length == 0) return;
        Map<SystemActivityDescriptor, Set<ModifierDescriptor>> map = new HashMap<>();
        for (ModifierDescriptor descriptor : modifierDescriptors) {
            map.putIfAbsent(descriptor.getSystemActivityDescriptor(), new HashSet<>());
            map.get(descriptor.getSystemActivityDescriptor()).add(descriptor);
        }
        for (Set<ModifierDescriptor> descriptors : map.values()) {
            ModifierDescriptor[] selected = ModifierDescriptor.clasz.newArrayFrom(descriptors);
            this.modifierDescriptors.updateVisible(selected, visible);
        }
    }

    /**
     * The same synch level goes to the modifier descriptors first and then to the three
     * collections holding data for those modifiers. An empty array does nothing.
     */
    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws DataStoreException {
        if (modifierDescriptors.length == 0) return;
        this.modifierDescriptors.updateSynchLevel(modifierDescriptors, synchLevel);
        attributeModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
        timeSeriesBlobs.updateSynchLevel(modifierDescriptors, synchLevel);
        moduleParameterModifiers.updateSynchLevel(modifierDescriptors, synchLevel);
    }

    /**
     * The same expiry time goes to the modifier descriptors and to every collection holding
     * modifier data. An empty array does nothing.
     */
    public void updateExpiryTime(ModifierDescriptor[] modifierDescriptors, long expiryTime) throws DataStoreException {
        if (modifierDescriptors.length == 0) return;
        this.modifierDescriptors.updateExpiryTime(modifierDescriptors, expiryTime);
        attributeModifiers.updateExpiryTime(modifierDescriptors, expiryTime);
        timeSeriesBlobs.updateExpiryTime(modifierDescriptors, expiryTime);
        moduleParameterModifiers.updateExpiryTime(modifierDescriptors, expiryTime);
    }

    /**
     * Applies one expiry time to all data of a task run: blobs keyed by its system activity, then
     * warm states, module run tables, module runs and reports. The descriptor object itself is
     * updated last.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
        timeSeriesBlobs.updateExpiryTime(taskRunDescriptor.getSystemActivityDescriptor(), expiryTime);
        warmStates.updateExpiryTime(taskRunDescriptor, expiryTime);
        moduleRunTables.updateExpiryTime(taskRunDescriptor, expiryTime);
        moduleRunDescriptors.updateExpiryTime(taskRunDescriptor, expiryTime);
        reports.updateExpiryTime(taskRunDescriptor, expiryTime);
        taskRunDescriptor.setExpiryTime(expiryTime);
    }

    /**
     * The single & evaluates every check even after one returns false, so each collection still
     * detects, and optionally fixes, its deleted rows. The result is true only if all checks
     * return true. taskRunDescriptors always gets true for its extra flag, and the last three
     * entries run validateIndex instead of detectDeleted.
     */
    public boolean detectDeleted(boolean validateUniqueRowIds, boolean autoFix) throws DataStoreException {
        try {
            return // always do not short-circuit here
                    systemActivityDescriptors.detectDeleted(validateUniqueRowIds, autoFix) &
                    taskDescriptors.detectDeleted(validateUniqueRowIds, autoFix) &
                    taskRunDescriptors.detectDeleted(validateUniqueRowIds, true, autoFix) &
                    whatIfScenarioDescriptors.detectDeleted(validateUniqueRowIds, autoFix) &
                    samples.detectDeleted(validateUniqueRowIds, autoFix) &
                    moduleRunTables.detectDeleted(validateUniqueRowIds, autoFix) &
                    modifierDescriptors.detectDeleted(validateUniqueRowIds, autoFix) &
                    floodPeriods.detectDeleted(validateUniqueRowIds, autoFix) &
                    reports.detectDeleted(validateUniqueRowIds, autoFix) &
                    historicalEvents.detectDeleted(validateUniqueRowIds, autoFix) &
                    attributeModifiers.validateIndex(validateUniqueRowIds, autoFix) &
                    moduleParameterModifiers.validateIndex(validateUniqueRowIds, autoFix) &
                    moduleRunDescriptors.validateIndex(validateUniqueRowIds);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Module runs and warm states drop their orphans only when taskRunDescriptors reports that it
     * removed something. Attribute and module parameter modifiers drop orphans after
     * modifierDescriptors reports a removal, and again unconditionally below.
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
     * While the timeout still has time left, this returns false without any check. A negative
     * check suppresses further checks for 5 * 60 * 1000 = 300,000 ms, five minutes. A positive
     * result starts no timeout, so the next call checks again. The || skips samples once
     * timeSeriesBlobs says yes.
     */
    public boolean isCompactIndexFilesRequired() throws DataStoreException {
        if (compactRequiredCheckValidTimeout.isTimeLeft()) return false;
        boolean result = timeSeriesBlobs.isCompactIndexFilesRequired() || samples.isCompactIndexFilesRequired();
        if (!result) compactRequiredCheckValidTimeout = Timeout.start(5*60*1000L); // no need to check for at least this time
        return result;
    }

    /**
     * Blocks until the first refresh has finished. The result is true only if detectDeleted and
     * the time series blob compaction both return true; the compactions in between do not affect
     * it.
     */
    public boolean compactIndexFiles(boolean validateUniqueRowIds, boolean autoFix) throws DataStoreException {
        waitForInitialRefresh();
        compactIndexFilesRunning = true;
        try {
            boolean result = detectDeleted(validateUniqueRowIds, autoFix);
            systemActivityDescriptors.compactIndexFiles();
            taskRunDescriptors.compactIndexFiles();
            moduleRunDescriptors.compactIndexFiles();
            warmStates.compactIndexFiles(validateUniqueRowIds, autoFix);
            samples.compactIndexFiles();
            result &= timeSeriesBlobs.compactIndexFiles(autoFix);
            return result;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            compactIndexFilesRunning = false;
        }
    }

    public boolean isCompactIndexFilesRunning() {
        return compactIndexFilesRunning;
    }

    /**
     * Every selected run must be temporary; the argument check rejects the whole call otherwise.
     * Dependent data is removed first, task runs and their system activities after it, and flood
     * periods are removed per run at the end. An empty selection does nothing.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptors)
                .isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);
        if (taskRunDescriptors.isEmpty()) return;

        reports.deleteTemporaryRuns(taskRunDescriptors);
        warmStates.deleteTemporaryRuns(taskRunDescriptors);
        // Time series blobs are deleted by the runs' system activity descriptors, not by the runs
        // themselves.
        timeSeriesBlobs.deleteTemporaryRuns(SystemActivityDescriptor.getSystemActivityDescriptors(taskRunDescriptors));
        moduleRunTables.deleteTemporaryRuns(taskRunDescriptors);
        moduleRunDescriptors.deleteTemporaryRuns(taskRunDescriptors);
        this.taskRunDescriptors.deleteTemporaryRuns(taskRunDescriptors);
        systemActivityDescriptors.deleteTemporaryRuns(taskRunDescriptors);
        taskRunDescriptors.forEach(x -> floodPeriods.deleteTemporary(x.getSystemActivityDescriptor()));
    }

    /**
     * Removes only one module instance's data within the given system activities: warm states,
     * reports and blobs matched on module instance id, and module runs matched on id or prefixed
     * group id. The task runs and system activities themselves are kept.
     */
    public void delete(SystemActivityDescriptor[] systemActivityDescriptors, ModuleInstanceDescriptor module) throws DataStoreException {
        Arguments.require.notNull(systemActivityDescriptors);

        TaskRunDescriptor[] taskRunDescriptors = this.taskRunDescriptors.getAll(systemActivityDescriptors);
        TaskRunDescriptorSelection selection = TaskRunDescriptorSelection.asSelection(taskRunDescriptors);

        WarmState[] warmStates = this.warmStates.getStates(taskRunDescriptors);
        WarmState[] warmStateToDelete = WarmState.clasz.newArrayFromWhere(warmStates, x-> module.idEquals(x.getModuleInstanceId()));
        this.warmStates.delete(warmStateToDelete);

        Report[] reportsToDelete = reports.toArrayWhere(x -> selection.contains(x.getTaskRunDescriptor()) && module.idEquals(x.getModuleInstanceId()));
        reports.delete(reportsToDelete);

        timeSeriesBlobs.delete(systemActivityDescriptors, x -> module.idEquals(x.getModuleInstanceId()));

        ModuleRunDescriptor[] moduleRunDescriptorsToDelete = moduleRunDescriptors.toArrayWhere(
                x-> selection.contains(x.getTaskRunDescriptor())
                        && TextUtils.equals(module.getIdOrPrefixedGroupId(), x.getModuleInstanceIdOrPrefixedGroupId()));
        moduleRunDescriptors.delete(moduleRunDescriptorsToDelete);
    }

    public void approve(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor,
                        boolean approve, boolean cascade) throws DataStoreException {
        moduleRunDescriptors.approve(taskRunDescriptor, workflowDescriptor, approve, cascade);
    }

    /**
     * Works on global row ids through a DeletedRowsProcessor on the data source, not through the
     * collections' delete methods. The row ids of all four tables are gathered first. They are
     * registered under upper-cased table names with dependent tables before Modifiers, and are
     * stamped with a new global row id when built. An empty array returns early.
     */
    public void removeModifiersFromDatabase(ModifierDescriptor[] modifierDescriptors, DataStore dataStore) throws DataStoreException {
        Arguments.require.notNull(modifierDescriptors)
                .notContainsNull(modifierDescriptors)
                .notContainsReference(ModifierDescriptor.NONE, modifierDescriptors);
        if (modifierDescriptors.length == 0) return;

        try {
            RowIdSet modifiersToDelete = this.modifierDescriptors.getGlobalRowIds(modifierDescriptors);
            RowIdSet attributeModifiersToDelete = attributeModifiers.getGlobalRowIds(modifierDescriptors);
            RowIdSet timeSeriesToDelete = timeSeriesBlobs.getGlobalRowIds(modifierDescriptors);
            RowIdSet moduleParameterModifiersToDelete = moduleParameterModifiers.getGlobalRowIds(modifierDescriptors);
            long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
            DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "Delete all modifiers task");
            deletedRowsBuilder.addForEach("AttributeModifiers".toUpperCase(), attributeModifiersToDelete);
            deletedRowsBuilder.addForEach("TimeSeries".toUpperCase(), timeSeriesToDelete);
            deletedRowsBuilder.addForEach("ModuleParameterModifiers".toUpperCase(), moduleParameterModifiersToDelete);
            deletedRowsBuilder.addForEach("Modifiers".toUpperCase(), modifiersToDelete);

            new DeletedRowsProcessor(dataStore.getDataSource(), "Delete all modifiers task", new RowIdSet(), Long.MAX_VALUE)
                    .deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Data that belongs to the modifiers is deleted first (blobs, module parameter and attribute
     * modifiers), and the modifier descriptors last. Null entries and ModifierDescriptor.NONE are
     * rejected.
     */
    public void delete(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
        Arguments.require.notNull(modifierDescriptors)
                .notContainsNull(modifierDescriptors)
                .notContainsReference(ModifierDescriptor.NONE, modifierDescriptors);
        if (modifierDescriptors.length == 0) return;

        try {
            timeSeriesBlobs.delete(modifierDescriptors);
            moduleParameterModifiers.delete(modifierDescriptors);
            attributeModifiers.delete(modifierDescriptors);
            this.modifierDescriptors.delete(modifierDescriptors);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Returns 0 when this object has already been counted, so it is not counted twice when reached
     * through another path. Otherwise it adds the shallow size of Runs to the sizes of the
     * collections listed.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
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
     * Turns a temporary IFD task run into a permanent one. The run's system activity must be of
     * type IFD and the run must be temporary. Otherwise the argument check fails before anything
     * is flushed.
     */
    public void saveIfdRun(SystemActivityDescriptor ifdDescriptor,
                           TaskRunDescriptor taskRunForSave,
                           RegionLocations regionLocations) throws DataStoreException {
        // Save rules:
        // 1 save only if IFD (not for example meta task)
        // 2 if the task descriptor is temporary it is saved as well

        SystemActivityDescriptor systemActivityDescriptor = taskRunForSave.getSystemActivityDescriptor();

        Arguments.require
                .same(SystemActivityType.IFD, systemActivityDescriptor.getType())
                .isTrue(TaskRunDescriptor::isTemporary, taskRunForSave);

        flush(); // make sure all previous changes are saved

        // Rolls back the temporary local currents of module runs for this run only, before
        // anything is saved.
        moduleRunDescriptors.rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection.asSelection(taskRunForSave));

        TaskDescriptor taskDescriptor = taskRunForSave.getTaskDescriptor();
        // A temporary task descriptor is saved too, under the given IFD descriptor. A task
        // descriptor that is not temporary is left as it is.
        if (taskDescriptor.isTemporary()) {
            taskDescriptors.saveIfdTask(ifdDescriptor, taskDescriptor);
        }

        // The system activity is marked non-temporary before the collections save. It is not set
        // back if one of the saves below throws.
        systemActivityDescriptor.setTemporary(false);
        try {
            systemActivityDescriptors.saveIfdRun(systemActivityDescriptor);
            taskRunDescriptors.saveIfdRun(taskRunForSave);
            moduleRunDescriptors.saveIfdRun(taskRunForSave);
            timeSeriesBlobs.saveIfdRun(taskRunForSave, regionLocations);
            warmStates.saveIfdRun(taskRunForSave);
            reports.saveIfdRun(taskRunForSave);
            moduleRunTables.saveIfdRun(taskRunForSave);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        flush(); // make sure all changes are saved at this point
    }

    /**
     * Temporary time series blobs are deleted first. Flush and cache clearing are run through
     * ExceptionUtils.close, which is why close declares no checked exception. The collections are
     * closed after that.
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
