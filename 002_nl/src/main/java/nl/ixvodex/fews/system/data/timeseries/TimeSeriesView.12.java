/*
 * Provides single-thread read and write access to stored time series, plus transactions that turn
 * temporary series into permanent records or discard them. Most read options are forwarded to the
 * header factory, the array builder and the info builder, and these shape every later read.
 * Forecast lookups build queries with TimeSeriesViewUtils, run them on the blob store and log how
 * long the store took. A transaction runs in a fixed order: startTransaction creates the header
 * collection and the duplicate-key set, addToTransaction records one header copy per distinct key,
 * and commitTransaction or rollbackTransaction ends it through endTransaction, which deletes the
 * temporary series and resets all transaction state.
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
 * Provide read/write access to FEWS time series data.
 */
public class TimeSeriesView {

    /**
     * Holds one scratch TimeSeriesArray per thread. endTransaction takes it with getBuffer and
     * gives it back with setBuffer in its finally block, so later transactions on the same thread
     * reuse it.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * The read filters start with deleted values and archive-missing values removed. Empty dynamic
     * ensemble members are also removed when a complete forecast is read, while empty and
     * fully-completed-missing series are kept.
     */
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    private boolean removeEmptyAndFullyCompletedMissing = false;

    private boolean temporaryAlwaysVisible = false;
    /**
     * Bit mask of the statistics to compute. Setting only the DEFAULT bits does not switch on
     * statistics in the array builder (see setCalculatedStatistics).
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Zero means no interval statistics. setIntervalStatistics stores only non-zero masks.
     */
    private long intervalStatistics = 0;

    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private ThresholdGroupList selectedThresholdGroups;

    /**
     * Blob cache with capacity 100. endTransaction empties it through blobs.clearCache after each
     * transaction.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Only the first neededBlobsSize slots are in use. endTransaction nulls just that prefix and
     * sets the size back to zero, keeping the array's capacity.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Non-null only between startTransaction and endTransaction. It holds the header copies that
     * addToTransaction accepts, one per distinct group, period and forecast time.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null; // Load time series only once during commit
    private boolean logInfoAboutModifiedPart = false;
    /**
     * Both write permissions start from class constants and can be changed per view through their
     * setters.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * Stays -1 until the first transaction ends. After that it holds the array builder's sync
     * level, captured just before the builder is reset.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    public enum ExternalDataDownloadMode {
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD
    }

    /**
     * Starts at NO_DOWNLOAD. The setter sends every change to the header factory as well, so the
     * view and the factory report the same mode.
     */
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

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
     * Defaults to the largest int. Only the getter and setter below touch it.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Fixed at construction. getSystemTime reports this same value for the whole life of the view.
     */
    private final long systemTime;
    /**
     * Passed unchanged to every query builder below. It stays null unless it is assigned elsewhere
     * in the class.
     */
    private Period geometryAndRelationPeriod = null;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    private final TimeSeriesInfoCache timeSeriesInfoCache;
    /**
     * The field initializer runs in the constructor, so this is the creating thread. checkThread
     * compares later callers against it.
     */
    private final Thread thread = Thread.currentThread();
    /**
     * True only while makeTempSeriesPermanent runs inside endTransaction. The finally block there
     * sets it back to false, even when the commit fails.
     */
    private boolean commitTransaction = false;

    public boolean isDisplayUnitsUsed() {
        return headerFactory.isDisplayUnitsUsed();
    }

    /**
     * Both factories get the flag, so headers from the normal path and the task-run path use the
     * same units.
     */
    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        headerFactory.setDisplayUnitsUsed(displayUnitsUsed);
        taskRunHeaderFactory.setDisplayUnitsUsed(displayUnitsUsed);
    }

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

    /**
     * Sets the statistics bit array for summary and detailed statistics.
     */
    public void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
        // Statistics are switched on in the array builder only when a bit outside DEFAULT is set.
        // For example, passing exactly DEFAULT masks to 0, so the builder gets false, while the
        // info builder always receives the full mask.
        boolean calculateStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        arrayBuilder.setCalculateStatistics(calculateStatistics);
        infoBuilder.setCalculatedStatistics(calculatedStatistics);
    }

    /**
     * Activates interval statistics calculation.
     * @param intervalStatistics interval statistics specification
     * @param viewPeriods specifies the view periods for which to calculate interval statistics
     * @param intervalStep specifies the interval for which to calculate interval statistics
     */
    public void setIntervalStatistics(long intervalStatistics, Period[] viewPeriods, TimeStep intervalStep, float target, boolean calculateForecastDelta) {
        // A zero mask returns at once and leaves any earlier interval settings in place. It does
        // not clear them.
        if (intervalStatistics == 0) return;
        this.intervalStatistics = intervalStatistics;
        infoBuilder.setIntervalStatistics(intervalStatistics, viewPeriods, intervalStep, target, calculateForecastDelta);
    }

    /**
     * Set to just log information about modified parts, rather than the entire timeSeriesArray
     */
    public void setLogInfoAboutModifiedPart(boolean logInfoAboutModifiedPart) {
        this.logInfoAboutModifiedPart = logInfoAboutModifiedPart;
    }

    public boolean isAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance() {
        return allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    }

    public void setAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance(boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
        this.allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    }

    public boolean isAllowDummyModuleRuns() {
        return allowDummyModuleRuns;
    }

    /**
     * Null by default. The setter stores the given set as it is.
     */
    private Set<String> enabledModifierTypes = null;
    public void setEnabledModifierTypes(Set<String> enabledModifierTypes) {
        this.enabledModifierTypes = enabledModifierTypes;
    }

    public void setAllowDummyModuleRuns(boolean allowDummyModuleRuns) {
        this.allowDummyModuleRuns = allowDummyModuleRuns;
    }

    public boolean isAddMissingLocationsParametersQualifiersAndModuleInstances() {
        return taskRunHeaderFactory.isAddMissingLocationsParametersQualifiersAndModuleInstances();
    }

    public void setAddMissingLocationsParametersQualifiersAndModuleInstances(boolean addMissingLocationsParametersQualifiersAndModuleInstances) {
        taskRunHeaderFactory.setAddMissingLocationsParametersQualifiersAndModuleInstances(addMissingLocationsParametersQualifiersAndModuleInstances);
    }

    public Ensemble getDefaultEnsemble() {
        return headerFactory.getDefaultEnsemble();
    }

    public void setDefaultEnsemble(Ensemble defaultEnsemble) {
        headerFactory.setDefaultEnsemble(defaultEnsemble);
    }

    public TaskRunDescriptorSelection getSelectedTaskRuns() {
        return headerFactory.getSelectedTaskRuns();
    }

    public void setTaskRunSelection(TaskRunDescriptor selectedTaskRun) {
        headerFactory.setSelectedTaskRuns(selectedTaskRun);
    }

    public void setTaskRunSelection(TaskRunDescriptorSelection selectedTaskRuns) {
        headerFactory.setTaskRunSelection(selectedTaskRuns);
    }

    public ThresholdGroupList getSelectedThresholdGroups() {
        return selectedThresholdGroups;
    }

    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        // A null list is rejected before the field or the info builder changes, so the two never
        // disagree.
        Arguments.require.notNull(selectedThresholdGroups);
        this.selectedThresholdGroups = selectedThresholdGroups;
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
    }

    public TimeSeriesViewMode getViewMode() {
        return headerFactory.getViewMode();
    }
    
    public void setViewMode(TimeSeriesViewMode viewMode) {
        headerFactory.setViewMode(viewMode);
        timeSeriesInfoCache.clear(); // changing viewMode invalidates cached info
    }

    public WorkflowDescriptor getSingleWorkflowDescriptor() {
        return singleWorkflowDescriptor;
    }

    public void setSingleWorkflowDescriptor(WorkflowDescriptor singleWorkflowDescriptor) {
        this.singleWorkflowDescriptor = singleWorkflowDescriptor;
    }

    public ExternalDataDownloadMode getExternalDataIntegrationMode() {
        return externalDataIntegrationMode;
    }

    public void setExternalDataIntegrationMode(ExternalDataDownloadMode externalDataIntegrationMode) {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
        headerFactory.setExternalDataIntegrationMode(externalDataIntegrationMode);
    }

    /**
     * @param timeSeriesSets of the categories of interest
     * @return last (most recent) time of the set of latest version external forecasts
     */
    public long getLastNonWhatIfNonModifierExternalForecastTime(final TimeSeriesSets timeSeriesSets) {
        // The query covers any time and any forecast of the given sets, using the default
        // ensemble, the group filter, the running task run and the geometry period. The nanoTime
        // mark is taken after the query is built, so the logged time covers only the blob-store
        // call.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets, blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
        long t1 = System.nanoTime();
        long result = blobs.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t1);
        return result;
    }

    /**
     * @param timeSeriesSets of the categories of interest
     * @return last forecast TaskRun
     */
    public TaskRunDescriptor getLastForecast(final TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Built the same way as in getLastNonWhatIfNonModifierExternalForecastTime. Only the store
        // call differs, and it is timed the same way.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets, blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
        long t1 = System.nanoTime();
        TaskRunDescriptor result = blobs.getLastForecast(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t1);
        return result;

   }

    /**
     * Get the TaskRun that is assumed to be the context from which this view is called.
     */
    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return runningTaskRunDescriptor;
    }

    /**
     * return descriptor of module instance from which the view is writing
     */
    public ModuleInstanceDescriptor getCreatorModuleInstanceDescriptor() {
        return creatorModuleInstanceDescriptor;
    }

    /**
     * Returns the overruling view period.
     */
    public Period getOverrulingViewPeriod() {
        return headerFactory.getOverrulingViewPeriod();
    }

    /**
     * Set the overruling view period.
     * @param viewPeriod the new view period
     */
    public void setOverrulingViewPeriod(Period viewPeriod) {
        headerFactory.setOverrulingViewPeriod(viewPeriod);
    }

    public void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis) {
        // A negative extension is rejected before anything is forwarded to the header factory.
        Arguments.require.notNegative(viewPeriodExtensionMillis);
        headerFactory.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
    }

    /**
     * Set the view period specific for each time series.
     */
    public void setOverrulingViewPeriodPerTimeSeries(TriFunction<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Period, Error> overrulingViewPeriodPerTimeSeries) {
        headerFactory.setOverrulingViewPeriodPerTimeSeries(overrulingViewPeriodPerTimeSeries);
    }

    /**
     * Set the view period specific for each filter.
     */
    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> overrulingViewPeriodPerFilter) {
        headerFactory.setOverrulingViewPeriodPerFilter(overrulingViewPeriodPerFilter);
    }

    public boolean isOverruleViewPeriodAlways() {
        return headerFactory.isOverruleViewPeriodAlways();
    }

    public void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways) {
         headerFactory.setOverruleViewPeriodAlways(overruleViewPeriodAlways);
    }

    /**
     * Get maximum view period.
     */
    public Period getMaximumViewPeriod() {
        return headerFactory.getMaximumViewPeriod();
    }

    /**
     * Set maximum view period.
     */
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

    public void setMaxNrOfHeaders(int maxTotalNrOfHeaders) {
        headerFactory.setMaxNrOfHeaders(maxTotalNrOfHeaders);
    }

    public long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return headerFactory.getForecastTimes(timeSeriesSets);
    }

    /**
     * Constant for the lifetime of the TimeSeriesView.
     */
    public long getSystemTime() {
        return systemTime;
    }

    public boolean isUseDefaultPeriodForMissingPeriod() {
        // Despite its name, this getter returns the header factory's overruling-period flag, which
        // is the same flag that setUseOverrulingPeriodForMissingPeriod sets.
        return headerFactory.isUseOverrulingPeriodForMissingPeriod();
    }

    public void setUseOverrulingPeriodForMissingPeriod(boolean useOverrulingPeriodForMissingPeriod) {
        headerFactory.setUseOverrulingPeriodForMissingPeriod(useOverrulingPeriodForMissingPeriod);
    }

    public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
        return creatorSystemActivityDescriptor;
    }

    public Samples getSamples() {
        return samples;
    }

    /**
     * Returns true if one or more temporary time series exist in the list of
     * categories.
     *
     * @param timeSeriesSets the categories to query
     * @param temporaryGroups only dirty for those groups or null
     * @param ensembleMemberIndexes only query the time series of the
     *                              specified ensemble members or null to query all time series
     * @return true if there is a temporary time series
     */
    public boolean isDirty(final TimeSeriesSets timeSeriesSets, Set<TimeSeriesGroup> temporaryGroups, Set<String> ensembleMemberIndexes) {
        return TimeSeriesViewUtils.isDirty(timeSeriesSets, temporaryGroups, ensembleMemberIndexes, blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
    }

    /**
     * Returns true if one or more temporary time series exist in the list of headers.
     *
     * @param headers the headers to query
     * @param temporaryGroups only dirty for those groups or null
     * @param ensembleMemberIndexes only query the time series of the
     * specified ensemble members or null to query all time series
     *
     * @return true if there is a temporary time series
     */
    public boolean isDirty(final FewsTimeSeriesHeaders headers, Set<TimeSeriesGroup> temporaryGroups, Set<String> ensembleMemberIndexes) {
        // Every header is visited before the dirty check runs on the whole collection.
        headers.forEach(header -> _lambda$isDirty$39(header));
        return TimeSeriesViewUtils.isDirty(headers, temporaryGroups, ensembleMemberIndexes, blobs);
    }

    public boolean isDirty(final TimeSeriesSet.AnyLocation anyLocation, final Location location, Set<TimeSeriesGroup> temporaryGroups, Set<String> ensembleMemberIndexes) {
        return TimeSeriesViewUtils.isDirty(anyLocation, location, temporaryGroups, ensembleMemberIndexes, blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor);
    }

    public boolean isRatingCurveDirty(final Locations locations, Set<TimeSeriesGroup> temporaryGroups) {
        return TimeSeriesViewUtils.isRatingCurveDirty(locations, temporaryGroups, blobs, regionConfig.getModuleInstanceDescriptors(), timeSeriesSetBuilder);
    }

    public EditAction[] getEditHistory(FewsTimeSeriesHeader header) throws DataStoreException {
        // The external-table path is taken only when all four hold: external tables are
        // configured, they are not a mirror, a values-and-flags table exists, and the header's
        // series set is an external historical scalar or sample.
        if (externalTables != ExternalTables.NONE && !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null && header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) {
            // With no manual-edits table there is no stored history, so an empty array is returned
            // instead of null.
            if (externalTables.getTimeSeriesManualEditsTable() == null)
                return EditAction.clasz.emptyArray();
            else {
                try {
                    EditAction[] editActionArray = externalTables.getTimeSeriesManualEditsTable().getHistory(header);
                    // Sorted in the reverse of EditAction's natural ordering. The read-based path
                    // below sorts the same way, so both paths give callers the same order.
                    Arrays.sort(editActionArray, Collections.<EditAction>reverseOrder());
                    return editActionArray;
                } catch (Exception e) {
                    // Any failure from the edits table, checked or unchecked, reaches the caller
                    // as a DataStoreException.
                    throw DataStoreException.convert(e);
                }
            }
        }

        // Otherwise the history is collected as a side effect of reading. The array builder
        // appends edit actions to this log while read(header) builds the array.
        ArrayList<EditAction> editHistoryLog = new ArrayList<>();
        arrayBuilder.setEditHistoryLog(editHistoryLog);
        try {
            read(header);
            EditAction[] editActionArray = EditAction.clasz.newArrayFrom(editHistoryLog);
            Arrays.sort(editActionArray, Collections.<EditAction>reverseOrder());
            // Values are converted to the parameter group's display units only when display units
            // are on. Without a conversion, the actions keep their stored units.
            UnitConversion conversion = headerFactory.isDisplayUnitsUsed() ? header.getParameter().getGroup().getDisplayUnitConversion() : null;
            if (conversion != null) EditAction.applyUnitConversion(editActionArray, conversion);
            return editActionArray;
        } finally {
            // The log is detached in finally so later reads do not append to it, even when read
            // throws.
            arrayBuilder.setEditHistoryLog(null);
        }
    }

    /**
     * Throws an IllegalStateException that names both threads. It is called at the start of
     * startTransaction and endTransaction.
     */
    private void checkThread() {
        Thread other = Thread.currentThread();
        // A different thread is rejected only when exactly one of the two thread names starts with
        // "AWT-EventQueue-". Two threads whose names both match, or both don't match, pass
        // this check.
        if (thread != other && thread.getName().startsWith("AWT-EventQueue-") != other.getName().startsWith("AWT-EventQueue-")) {
            throw new IllegalStateException("TimeSeriesView may only be used by thread that created this TimeSeriesView created in " + thread + " uses from " + other);
        }
    }

    /**
     * Start a transaction.
     */
    public void startTransaction() {
        checkThread();
        // Creates a fresh collection with initial capacity 10 and an empty key set. Calling this
        // again drops any headers recorded so far.
        transactionTimeSeriesHeaders = new FewsTimeSeriesHeaders(10);
        transactionSet = new HashSet<>();
    }

    /**
     * Adds the header of the array to the transaction, once per group, period and forecast time.
     */
    private void addToTransaction(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Empty arrays are never recorded.
        if (array.isEmpty()) return;
        FewsTimeSeriesHeader header = array.getHeader();
        TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        // Series types without an external forecast time all use Long.MIN_VALUE, so arrays of the
        // same group and period share one key. For example, a second write of the same group over
        // the same period makes add return false, and the method returns early.
        long forecastTime = timeSeriesType.hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
        // Checked only when assertions are enabled. TripleKey is built from the resolved group
        // below either way.
        assert header.getResolvedTimeSeriesGroup()!=null;
        if(!transactionSet.add(new TripleKey<>(header.getResolvedTimeSeriesGroup(), array.getPeriod(), forecastTime))) return;
        // The copy's view period is the written array's period, so the transaction covers exactly
        // what was written.
        FewsTimeSeriesHeader transactionHeader = header.createCopyNewViewPeriod(array.getPeriod());
        // For EXTERNAL_HISTORICAL series the copy also carries the array's forecast time.
        if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL)
            transactionHeader = transactionHeader.createCopyNewExternalForecastTime(array.getForecastTime());
        // The writability check runs after the key is added to transactionSet and before the
        // header is stored.
        checkModuleInstanceDescriptorIsWritable(transactionHeader);
        transactionTimeSeriesHeaders.add(transactionHeader);
    }

    /**
     * Remove any edits to time series since calling startTransaction().
     */
    public void rollbackTransaction() throws DataStoreException {
        try {
            // Any exception from ending the transaction, checked or unchecked, reaches callers as
            // a DataStoreException. commitTransaction wraps errors the same way.
            endTransaction(false);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Makes any edits to time series permanent.
     */
    public void commitTransaction() throws DataStoreException {
        try {
            endTransaction(true);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Ends the transaction and deletes the temporary time series.
     * @param commit If true also create permanent records.
     */
    private void endTransaction(boolean commit) throws Exception {
        checkThread();
        // Kept in a local variable because the finally block sets the field to null while these
        // headers are still needed.
        final FewsTimeSeriesHeaders headers = transactionTimeSeriesHeaders; // store for later use
        // Temporary series are found through the transaction's headers, together with the external
        // what-if task run and the temporaryAlwaysVisible flag.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        // Holds a reference on each matched blob. The finally block releases them, even if the
        // commit or the delete fails.
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(queries);
        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            // On commit, the permanent records are made first, and then the temporary series are
            // deleted. On rollback, only the delete runs.
            if (commit) {
                commitTransaction = true;
                makeTempSeriesPermanent(headers, queries, blobs, buffer);
            }
            // Runs for both commit and rollback, so temporary series never survive a finished
            // transaction.
            this.blobs.deleteTemporary(TimeSeriesBlob.get(blobs, 90));
        }
        finally {
            commitTransaction = false;
            transactionTimeSeriesHeaders = null;
            // Clears the slots that were in use so the array holds no stale blobs, then makes it
            // empty.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(blobs);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            // The sync levels are read before arrayBuilder.reset(), which clears the builder's
            // state; reading them later would lose these values.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

}
