/*
 * Gives one thread a configurable view for reading and writing time series: it holds read options
 * and forwards most settings to a header factory, an array builder and an info builder. Dirty
 * checks, last-forecast lookup and edit history build their queries against the blob store from
 * that shared configuration. Writes can be grouped in a transaction. startTransaction creates a
 * header list and a key set, addToTransaction records one header per distinct group, period and
 * external forecast time, and commitTransaction or rollbackTransaction ends it. Ending a
 * transaction optionally makes temporary series permanent, deletes temporary blobs and resets the
 * per-transaction state, caches and builder.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Bound to the thread that constructs it (see checkThread); a setting stored in a collaborator
 * rather than a field here affects the later reads and writes that go through that collaborator.
 */
public class TimeSeriesView {

    /**
     * Each thread has one scratch TimeSeriesArray here; endTransaction takes it with getBuffer and
     * returns it with setBuffer in its finally block, so the buffer is reused across transactions
     * on that thread.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();


    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;

    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;

    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;

    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Defaults to Integer.MAX_VALUE until setMaxNrOfTimeSteps changes it.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Stays null until setEnabledModifierTypes is called; the given set is kept by reference.
     */
    private Set<String> enabledModifierTypes = null;
    private final long systemTime;
    private Period geometryAndRelationPeriod = null;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    /**
     * Cleared by setViewMode, because cached entries were built under the previous view mode.
     */
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();

    /**
     * Captured by the field initializer, so it is the thread that ran the constructor; checkThread
     * compares the calling thread against it.
     */
    private final Thread thread = Thread.currentThread();


    /**
     * True only while endTransaction is committing; its finally block resets it to false even when
     * the commit throws.
     */
    private boolean commitTransaction = false;

    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        headerFactory.setDisplayUnitsUsed(displayUnitsUsed);
        taskRunHeaderFactory.setDisplayUnitsUsed(displayUnitsUsed);
    }

    public static enum ExternalDataDownloadMode {
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD,
        ONLY_MIN_MAX_VALUES,
    }


    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;

    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;

    private boolean removeEmptyAndFullyCompletedMissing = false;
    private boolean temporaryAlwaysVisible = false;
    /**
     * Bit mask of statistics to compute; setCalculatedStatistics turns on array-builder statistics
     * only when bits other than DEFAULT are set.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Stays 0 until setIntervalStatistics receives a non-zero mask.
     */
    private long intervalStatistics = 0;

    private WorkflowDescriptor singleWorkflowDescriptor = null;

    private ThresholdGroupList selectedThresholdGroups;
    /**
     * Constructed with 100; blobs.clearCache empties it at the end of every transaction.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Grows from 16 slots; neededBlobsSize counts the used slots, and endTransaction nulls slots 0
     * to neededBlobsSize-1 before resetting the count to 0.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Null outside a transaction; startTransaction creates it and endTransaction sets it back to
     * null.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    /**
     * Keys of series already added in the current transaction, used by addToTransaction to skip
     * duplicates.
     */
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null;

    private boolean logInfoAboutModifiedPart = false;
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * Both sync levels stay -1 until the first endTransaction copies them from the array builder.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    public boolean isRemoveDeletedOnRead() {
        return removeDeletedOnRead;
    }

    public void setRemoveDeletedOnRead(boolean removeDeletedOnRead) {
        this.removeDeletedOnRead = removeDeletedOnRead;
    }

    public boolean isRemoveArchiveMissingOnRead() {
        return removeArchiveMissingOnRead;
    }

    public void setRemoveArchiveMissingOnRead(boolean removeArchiveMissingOnRead) {
        this.removeArchiveMissingOnRead = removeArchiveMissingOnRead;
    }

    public boolean isRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast() {
        return removeEmptyDynamicEnsembleMembersForReadCompleteForecast;
    }

    public void setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
        this.removeEmptyDynamicEnsembleMembersForReadCompleteForecast = removeEmptyDynamicEnsembleMembersForReadCompleteForecast;
    }

    public boolean isRemoveEmptyAndFullyCompletedMissing() {
        return removeEmptyAndFullyCompletedMissing;
    }

    public void setRemoveEmptyAndFullyCompletedMissing(boolean removeEmptyAndFullyCompletedMissing) {
        this.removeEmptyAndFullyCompletedMissing = removeEmptyAndFullyCompletedMissing;
    }

    public boolean isLocalDatum() {
        return headerFactory.isLocalDatum();
    }

    public void setLocalDatum(boolean localDatum) {
        headerFactory.setLocalDatum(localDatum);
    }

    public boolean isGlobalDatumPossibleWithoutHeight() {
        return headerFactory.isGlobalDatumPossibleWithoutHeight();
    }

    public void setGlobalDatumPossibleWithoutHeight(boolean globalDatumPossibleWithoutHeight) {
        headerFactory.setGlobalDatumPossibleWithoutHeight(globalDatumPossibleWithoutHeight);
    }

    public boolean isResolveMissingUsersForManualEdits() {
        return arrayBuilder.isResolveMissingUsersForManualEdits();
    }

    public void setResolveMissingUsersForManualEdits(boolean resolveMissingUsersForManualEdits) {
        arrayBuilder.setResolveMissingUsersForManualEdits(resolveMissingUsersForManualEdits);
    }

    public boolean isLogInfoAboutModifiedPart() {
        return logInfoAboutModifiedPart;
    }

    public long getCalculatedStatistics() {
        return calculatedStatistics;
    }

    public void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
        // Example: if calculatedStatistics equals DEFAULT, DEFAULT & ~DEFAULT is 0 and extra
        // statistics stay off; if one more bit is set, that bit survives the mask and they are
        // turned on.
        boolean calculateStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        arrayBuilder.setCalculateStatistics(calculateStatistics);
        infoBuilder.setCalculatedStatistics(calculatedStatistics);
    }

    public void setIntervalStatistics(long statistics, Period[] intervals, TimeStep step, float factor,
            boolean changeWithinInterval) {
        // A zero mask requests nothing, so the previous interval statistics and the info builder
        // settings are left unchanged.
        if (statistics == 0L)
            return;
        intervalStatistics = statistics;
        infoBuilder.setIntervalStatistics(statistics, intervals, step, factor, changeWithinInterval);
    }

    public void setLogInfoAboutModifiedPart(boolean logInfoAboutModifiedPart) {
        this.logInfoAboutModifiedPart = logInfoAboutModifiedPart;
    }

    public boolean isAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance() {
        return allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    }

    public void setAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance(
            boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
        this.allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    }

    public boolean isAllowDummyModuleRuns() {
        return allowDummyModuleRuns;
    }

    public void setEnabledModifierTypes(Set<String> enabledModifierTypes) {
        this.enabledModifierTypes = enabledModifierTypes;
    }

    public void setAllowDummyModuleRuns(boolean allowDummyModuleRuns) {
        this.allowDummyModuleRuns = allowDummyModuleRuns;
    }

    public boolean isAddMissingLocationsParametersQualifiersAndModuleInstances() {
        return taskRunHeaderFactory.isAddMissingLocationsParametersQualifiersAndModuleInstances();
    }

    public void setAddMissingLocationsParametersQualifiersAndModuleInstances(boolean addMissing) {
        taskRunHeaderFactory.setAddMissingLocationsParametersQualifiersAndModuleInstances(addMissing);
    }

    public Ensemble getDefaultEnsemble() {
        return headerFactory.getDefaultEnsemble();
    }

    public void setDefaultEnsemble(Ensemble ensemble) {
        headerFactory.setDefaultEnsemble(ensemble);
    }

    public TaskRunDescriptorSelection getSelectedTaskRuns() {
        return headerFactory.getSelectedTaskRuns();
    }

    public void setTaskRunSelection(TaskRunDescriptor taskRunDescriptor) {
        headerFactory.setSelectedTaskRuns(taskRunDescriptor);
    }

    public void setTaskRunSelection(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        headerFactory.setTaskRunSelection(taskRunDescriptorSelection);
    }

    public ThresholdGroupList getSelectedThresholdGroups() {
        return selectedThresholdGroups;
    }

    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        // Rejecting null before assigning keeps this field and the info builder pointing at the
        // same list.
        Arguments.require.notNull(selectedThresholdGroups);
        this.selectedThresholdGroups = selectedThresholdGroups;
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
    }

    public TimeSeriesViewMode getViewMode() {
        return headerFactory.getViewMode();
    }

    public void setViewMode(TimeSeriesViewMode viewMode) {
        headerFactory.setViewMode(viewMode);
        // The header factory switches mode first and the info cache is emptied next, so no entry
        // built under the old mode is served afterwards.
        timeSeriesInfoCache.clear();
    }

    public WorkflowDescriptor getSingleWorkflowDescriptor() {
        return singleWorkflowDescriptor;
    }

    public void setSingleWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
        singleWorkflowDescriptor = workflowDescriptor;
    }

    public ExternalDataDownloadMode getExternalDataIntegrationMode() {
        return externalDataIntegrationMode;
    }

    public void setExternalDataIntegrationMode(ExternalDataDownloadMode externalDataIntegrationMode) {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
        headerFactory.setExternalDataIntegrationMode(externalDataIntegrationMode);
    }

    public TaskRunDescriptor getLastForecast(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Builds queries for any time and any forecast of the given sets, under the same ensemble,
        // group filter, running task run and geometry period as the other lookups.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets, blobs, getDefaultEnsemble(),
                timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod
        );
        // The nanosecond start time lets logDataStoreAccessTime report how long the blob store
        // lookup took.
        long readTime = System.nanoTime();
        TaskRunDescriptor lastForecast = blobs.getLastForecast(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, readTime);
        return lastForecast;
    }

    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return runningTaskRunDescriptor;
    }

    public ModuleInstanceDescriptor getCreatorModuleInstanceDescriptor() {
        return creatorModuleInstanceDescriptor;
    }

    public Period getOverrulingViewPeriod() {
        return headerFactory.getOverrulingViewPeriod();
    }

    public void setOverrulingViewPeriod(Period overrulingViewPeriod) {
        headerFactory.setOverrulingViewPeriod(overrulingViewPeriod);
    }

    public void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis) {
        // Negative extensions are rejected before they reach the header factory.
        Arguments.require.notNegative(viewPeriodExtensionMillis);
        headerFactory.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
    }

    public void setOverrulingViewPeriodPerTimeSeries(TriFunction<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Period, Error> overrulingViewPeriodPerTimeSeries) {
        headerFactory.setOverrulingViewPeriodPerTimeSeries(overrulingViewPeriodPerTimeSeries);
    }

    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> overrulingViewPeriodPerFilter) {
        headerFactory.setOverrulingViewPeriodPerFilter(overrulingViewPeriodPerFilter);
    }


    public boolean isOverruleViewPeriodAlways() {
        return headerFactory.isOverruleViewPeriodAlways();
    }

    public void setOverruleViewPeriodAlways(boolean overrulePeriodAlways) {
        headerFactory.setOverruleViewPeriodAlways(overrulePeriodAlways);
    }

    public Period getMaximumViewPeriod() {
        return headerFactory.getMaximumViewPeriod();
    }

    public void setMaximumViewPeriod(Period maximumViewPeriod) {
        headerFactory.setMaximumViewPeriod(maximumViewPeriod);
    }

    public int getMaxNrOfTimeSteps() {
        return maxNrOfTimeSteps;
    }

    public void setMaxNrOfTimeSteps(int maxNrOfTimeSteps) {
        this.maxNrOfTimeSteps = maxNrOfTimeSteps;
    }

    public int getMaxNrOfHeaders() {
        return headerFactory.getMaxNrOfHeaders();
    }

    public void setMaxNrOfHeaders(int maxNrOfHeaders) {
        headerFactory.setMaxNrOfHeaders(maxNrOfHeaders);
    }

    public long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return headerFactory.getForecastTimes(timeSeriesSets);
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isUseDefaultPeriodForMissingPeriod() {
        // Reads the same flag that setUseOverrulingPeriodForMissingPeriod writes.
        return headerFactory.isUseOverrulingPeriodForMissingPeriod();
    }

    public void setUseOverrulingPeriodForMissingPeriod(boolean useDefaultPeriodForMissingPeriod) {
        headerFactory.setUseOverrulingPeriodForMissingPeriod(useDefaultPeriodForMissingPeriod);
    }

    public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
        return creatorSystemActivityDescriptor;
    }


    public Samples getSamples() {
        return samples;
    }


    public boolean isDirty(TimeSeriesSets timeSeriesSets, Set<TimeSeriesGroup> timeSeriesGroups,
                           Set<String> parameterTypes) {
        return TimeSeriesViewUtils.isDirty(timeSeriesSets, timeSeriesGroups, parameterTypes, blobs, getDefaultEnsemble(),
                timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
    }

    public boolean isDirty(FewsTimeSeriesHeaders headers, Set<TimeSeriesGroup> timeSeriesGroups,
                           Set<String> parameterTypes) {
        // Each header is passed to _lambda$isDirty$44 before the header-based dirty check runs
        // against the blobs.
        headers.forEach(header -> _lambda$isDirty$44((FewsTimeSeriesHeader) header));
        return TimeSeriesViewUtils.isDirty(headers, timeSeriesGroups, parameterTypes, blobs);
    }


    public boolean isDirty(TimeSeriesSet.AnyLocation anyLocation, Location location, Set<TimeSeriesGroup> timeSeriesGroups,
                           Set<String> parameterTypes) {
        return TimeSeriesViewUtils.isDirty(anyLocation, location, timeSeriesGroups, parameterTypes, blobs, getDefaultEnsemble(),
                timeSeriesGroupFilter, runningTaskRunDescriptor);
    }

    public boolean isRatingCurveDirty(Locations locations, Set<TimeSeriesGroup> timeSeriesGroups) {
        // Uses the region's module instance descriptors and the shared time series set builder to
        // decide whether rating curves changed.
        return TimeSeriesViewUtils.isRatingCurveDirty(locations, timeSeriesGroups, blobs, regionConfig.getModuleInstanceDescriptors(),
                timeSeriesSetBuilder);
    }


    public EditAction[] getEditHistory(FewsTimeSeriesHeader header) throws DataStoreException {
        // Edits come from the external tables only when all four hold: external tables exist, they
        // are not a mirror, a values-and-flags table is present, and the header's set is an
        // external historical scalar or sample series.
        if (externalTables != ExternalTables.NONE && !externalTables.isMirror()
                && (externalTables.getTimeSeriesValuesAndFlagsTable()) != null
                && header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) {
            // With no manual edits table the result is an empty array, not null.
            if (externalTables.getTimeSeriesManualEditsTable() == null)
                return EditAction.clasz.emptyArray();
            try {
                EditAction[] editHistory = externalTables.getTimeSeriesManualEditsTable().getHistory(header);
                // Sorted in the reverse of EditAction's natural order, the same ordering as the
                // internal path below.
                Arrays.sort(editHistory, Collections.reverseOrder());
                return editHistory;
            } catch (Exception e) {
                // Any failure from the external table becomes a DataStoreException.
                throw DataStoreException.convert(e);
            }
        }

        // this is internal history in view
        ArrayList<EditAction> log = new ArrayList<EditAction>();
        // The array builder appends to this log while read(header) rebuilds the series, so the
        // edit history is collected as a side effect of a normal read.
        arrayBuilder.setEditHistoryLog(log);
        try {
            read(header);
            EditAction[] editHistory = EditAction.clasz.newArrayFrom(log);
            Arrays.sort(editHistory, Collections.reverseOrder());
            // Conversion is applied only when display units are in use, so edit values are given
            // in the units the series is shown in.
            UnitConversion unitConversion =
                    headerFactory.isDisplayUnitsUsed() ? header.getParameter().getGroup().getDisplayUnitConversion() : null;
            if (unitConversion != null) {
                EditAction.applyUnitConversion(editHistory, unitConversion);
            }

            return editHistory;
        } finally {
            // The log is detached in finally so that later reads, including ones after a failed
            // read, do not keep appending to it.
            arrayBuilder.setEditHistoryLog(null);
        }
    }

    /**
     * Throws only when exactly one of the two threads has a name starting with
     * "AWT-EventQueue-". Two different threads on the same side of that prefix test may
     * share this view.
     */
    private void checkThread() {
        Thread thread = Thread.currentThread();
        // The creating thread always passes; another thread is checked only by the name-prefix
        // comparison.
        if (this.thread != thread) {
            if (this.thread.getName().startsWith("AWT-EventQueue-") !=
                    thread.getName().startsWith("AWT-EventQueue-")) {
                throw new IllegalStateException(
                        "TimeSeriesView may only be used by thread that created this TimeSeriesView created in "
                                + this.thread
                                + " uses from " + thread);
            }
        }
    }

    public void startTransaction() {
        checkThread();
        // Any earlier transaction state is replaced; the header list starts with room for 10
        // entries.
        transactionTimeSeriesHeaders = new FewsTimeSeriesHeaders(10);
        transactionSet = new HashSet<TripleKey<TimeSeriesGroup, Period, Long>>();
    }

    private void addToTransaction(final TimeSeriesArray<FewsTimeSeriesHeader> seriesArray) {
        // An empty array adds nothing to the transaction.
        if (seriesArray.isEmpty()) {
            return;
        }
        FewsTimeSeriesHeader header = seriesArray.getHeader();
        final TimeSeriesType type = header.getTimeSeriesType();
        // Long.MIN_VALUE is used when the type has no external forecast time, so all such series
        // for one group and period share a single key.
        long externalForecastTime = type.hasExternalForecastTime() ? seriesArray.getForecastTime() : Long.MIN_VALUE;
        assert header.getResolvedTimeSeriesGroup() != null;
        // Set.add returns false for a key already present; for example, two writes for the same
        // group, period and forecast time record the header only once.
        if (!transactionSet
                .add(new TripleKey(header.getResolvedTimeSeriesGroup(), seriesArray.getPeriod(), externalForecastTime))) {
            return;
        }

        // ensure that header has period and external forecast time
        header = header.createCopyNewViewPeriod(seriesArray.getPeriod());
        // For EXTERNAL_HISTORICAL series the forecast time of the array is also copied into the
        // header.
        if (type == TimeSeriesType.EXTERNAL_HISTORICAL) {
            header = header.createCopyNewExternalForecastTime(seriesArray.getForecastTime());
        }
        // The header must pass the writability check before it is added to the transaction
        // headers.
        checkModuleInstanceDescriptorIsWritable(header);
        transactionTimeSeriesHeaders.add(header);
    }

    public void rollbackTransaction() throws DataStoreException {
        try {
            // Rollback ends the transaction without the commit step, so only the temporary blobs
            // are deleted.
            endTransaction(false);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void commitTransaction() throws DataStoreException {
        try {
            // Commit first makes the temporary series permanent and then deletes the temporary
            // blobs.
            endTransaction(true);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    private void endTransaction(boolean commit) throws Exception {
        checkThread();
        FewsTimeSeriesHeaders headers = transactionTimeSeriesHeaders;
        // The queries cover every header recorded in the transaction, plus the external what-if
        // task run and the temporaryAlwaysVisible flag.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers,
                headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        // Raising the reference counters keeps these blobs held while they are made permanent and
        // deleted; the finally block lowers them again.
        TimeSeriesBlob[] blobsArray = blobs.incrementReferenceCounter(queries);
        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            if (commit) {
                // The flag is set before makeTempSeriesPermanent runs and stays true for the whole
                // commit step.
                commitTransaction = true;
                makeTempSeriesPermanent(headers, queries, blobsArray, buffer);
            }
            // Runs on both commit and rollback, after the commit step if there is one.
            blobs.deleteTemporary(TimeSeriesBlob.get(blobsArray, 90));
        } finally {
            // Everything below runs even when committing or deleting throws, so the next
            // transaction starts with no leftover headers, needed blobs, cached blobs or borrowed
            // buffer.
            commitTransaction = false;
            this.transactionTimeSeriesHeaders = null;
            // Clearing the used slots drops the blob references while the array keeps its
            // capacity.
            Arrays.fill(this.neededBlobs, 0, this.neededBlobsSize, null);
            this.neededBlobsSize = 0;
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(blobsArray);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            // The sync levels are copied before arrayBuilder.reset so they survive the reset.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

}
