/*
 * Holds the settings for one view onto stored time series, together with the objects that do the
 * work: a header factory, an info builder, an array builder, a task run header factory, the blob
 * store and the samples. Many setters keep no state of their own and forward straight to one of
 * those collaborators, so the value lives there and the matching getter reads it back from there;
 * the rest are plain fields on this object. Two lookups, for the last forecast and the last
 * external forecast time, build queries from the current settings, run them against the blob store
 * and log how long the store call took. Changing the view mode also empties the info caches.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The interface is named fully qualified because its simple name is the same as this class's, so
 * importing it would clash; the same applies to the config TimeSeriesSets used as a parameter
 * below.
 */
public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    /**
     * Both read-removal flags start true and are only read and written through their own getter
     * and setter in this class.
     */
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;

    /**
     * Has only a private getter, so outside code can change this flag but cannot query it through
     * this class.
     */
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    private boolean validatedOnWrite = true;
    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;

    /**
     * Treated as a bit mask; see setCalculatedStatistics for how bits outside DEFAULT turn on full
     * statistics in the array builder.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Keeps its last non-zero value, because setIntervalStatistics returns early on zero and never
     * stores it.
     */
    private long intervalStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private ThresholdGroupList selectedThresholdGroups;
    private boolean logInfoAboutModifiedPart = false;
    /**
     * The ALWAYS_ALLOW constants are not declared here and there are no static imports, so they
     * resolve through the implemented interface.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    private boolean downloadScheduledOnDemand = false;
    private Object externalDataIntegrationQueueKey = null;

    public enum ExternalDataDownloadMode {NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD}
    /**
     * Starts at NO_DOWNLOAD; the setter stores whatever it is given without a check.
     */
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    /**
     * Final collaborators, fixed once the view is built; settings forwarded to them are held by
     * them, not by this view.
     */
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    /**
     * Starts at Integer.MAX_VALUE, the largest int, and the setter stores any value unchecked,
     * unlike setViewPeriodExtensionMillis.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;

    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;

    /**
     * Null until setEnabledModifierTypes is called; the setter keeps the caller's set object
     * itself, so later changes to that set show through here.
     */
    private Set<String> enabledModifierTypes = null;

    // real system time, not the time of the running task run
    private final long systemTime;

    /**
     * Passed into query building by both forecast lookups; starts null.
     */
    private Period geometryAndRelationPeriod = null;


   /**
    * One filter instance per view, shared by both forecast lookups.
    */
   private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    // following cache fields below are used for caching TimeSeriesInfos
    private IntMap<TimeSeriesInfo> fastInfoCache = null;
    /**
     * The int-keyed and object-keyed caches both start null, which is why setViewMode checks each
     * before clearing it.
     */
    private Map<Object, TimeSeriesInfo> slowInfoCache = null;

    /**
     * Starts at one millisecond; the setter accepts any value, including zero or negative ones.
     */
    private long thinningTimeResolutionMillis = 1;

    private boolean emptyTimeSeriesVisible = true;

    private byte defaultFlagSource = 0;

    public byte getDefaultFlagSource() { return defaultFlagSource; }

    public void setDefaultFlagSource(byte defaultFlagSource) { this.defaultFlagSource = defaultFlagSource; }

    public boolean isValidatedOnWrite() {
        return validatedOnWrite;
    }

    public void setValidatedOnWrite(boolean validatedOnWrite) {
        this.validatedOnWrite = validatedOnWrite;
    }

    /**
     * These missing-data visibility flags exist only in the header factory; the view has no field
     * for them.
     */
    public boolean isMissingSimulatedHistoricalVisible() {
        return headerFactory.isMissingSimulatedHistoricalVisible();
    }

    public void setMissingSimulatedHistoricalVisible(boolean missingSimulatedHistoricalVisible) {
        headerFactory.setMissingSimulatedHistoricalVisible(missingSimulatedHistoricalVisible);
    }

    public boolean isMissingSimulatedForecastVisible() {
        return headerFactory.isMissingSimulatedForecastVisible();
    }

    public void setMissingSimulatedForecastVisible(boolean missingSimulatedForecastVisible) {
        headerFactory.setMissingSimulatedForecastVisible(missingSimulatedForecastVisible);
    }

    public boolean isMissingExternalForecastVisible() {
        return headerFactory.isMissingExternalForecastVisible();
    }

    public void setMissingExternalForecastVisible(boolean missingExternalForecastVisible) {
        headerFactory.setMissingExternalForecastVisible(missingExternalForecastVisible);
    }

    public boolean isMissingSampleVisible() {
        return headerFactory.isMissingSampleVisible();
    }

    public void setMissingSampleVisible(boolean missingSampleVisible) {
        headerFactory.setMissingSampleVisible(missingSampleVisible);
    }

    public boolean isEmptyTimeSeriesVisible() {
        return emptyTimeSeriesVisible;
    }
    public void setEmptyTimeSeriesVisible(boolean emptyTimeSeriesVisible) {
        this.emptyTimeSeriesVisible = emptyTimeSeriesVisible;
    }

    /**
     * Duplicate removal is a header factory setting, read and written there.
     */
    public boolean isRemoveDuplicateTimeSeries() {
        return headerFactory.isRemoveDuplicateTimeSeries();
    }

    public boolean isMissingRatingCurveVisible() {
        return headerFactory.isMissingRatingCurveVisible();
    }

    public void setMissingRatingCurveVisible(boolean missingRatingCurveVisible) {
        headerFactory.setMissingRatingCurveVisible(missingRatingCurveVisible);
    }

    public void setRemoveDuplicateTimeSeries(boolean removeDuplicateTimeSeries) {
        headerFactory.setRemoveDuplicateTimeSeries(removeDuplicateTimeSeries);
    }

    /**
     * Reads the flag that setReduceEnsemblesWithoutRelativeViewPeriodToOneMember writes, so those
     * two act as the getter and setter of one header factory setting.
     */
    public boolean isRemoveTimeSeriesWithoutPeriod () {
        return headerFactory.isReduceEnsemblesWithoutRelativeViewPeriodToOneMember();
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember) {
        headerFactory.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(reduceEnsemblesWithoutRelativeViewPeriodToOneMember);
    }
    public boolean isExtendIrregularTimeStepPeriod() {
        return headerFactory.isExtendIrregularTimeStepPeriod();
    }

    public void setExtendIrregularTimeStepPeriod(boolean extendIrregularTimeStepPeriod) {
        headerFactory.setExtendIrregularTimeStepPeriod(extendIrregularTimeStepPeriod);
    }

    /**
     * The end-time and start-time shifts are separate header factory flags; only the end-time one
     * can be read back here.
     */
    public void setShiftInvalidEndTimeToEarlierValidTime(boolean shiftInvalidEndTimeToEarlierValidTime) {
        headerFactory.setShiftInvalidEndTimeToEarlierValidTime(shiftInvalidEndTimeToEarlierValidTime);
    }
    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime) {
        headerFactory.setShiftInvalidStartTimeToLaterValidTime(shiftInvalidStartTimeToLaterValidTime);
    }
    public boolean isShiftInvalidEndTimeToEarlierValidTime() {
        return headerFactory.isShiftInvalidEndTimeToEarlierValidTime();
    }

    /**
     * Unlike most visibility flags, this one lives in the info builder rather than the header
     * factory.
     */
    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return infoBuilder.isOverlayIconsForMissingViewPeriodVisible();
    }

    public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
        infoBuilder.setOverlayIconsForMissingViewPeriodVisible(overlayIconsForMissingViewPeriodVisible);
    }

    /**
     * Forecast search count, period, historical-run inclusion and the selected forecast and
     * external forecast times are all held by the header factory.
     */
    public int getForecastSearchCount() {
        return headerFactory.getForecastSearchCount();
    }

    public Period getForecastSearchPeriod() {
        return headerFactory.getForecastSearchPeriod();
    }

    public void setForecastSearchCount(int forecastSearchCount) {
        headerFactory.setForecastSearchCount(forecastSearchCount);
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns) {
        headerFactory.setIncludeHistoricalRuns(includeHistoricalRuns);
    }

    public void setForecastSearchPeriod(Period period) {
        headerFactory.setForecastSearchPeriod(period);
    }

    public void setSelectedForecastTimeZeros(long[] selectedForecastTimeZeros) {
        headerFactory.setSelectedForecastTimeZeros(selectedForecastTimeZeros);
    }

    public long[] getSelectedForecastTimeZeros() {
        return headerFactory.getSelectedForecastTimeZeros();
    }

    public void setSelectedExternalForecastTimes(long[] selectedExternalForecastTimes) {
        headerFactory.setSelectedExternalForecastTimes(selectedExternalForecastTimes);
    }

    public long[] getSelectedExternalForecastTimes() {
        return headerFactory.getSelectedExternalForecastTimes();
    }

    /**
     * A plain field on the view, not forwarded to any collaborator.
     */
    public long getThinningTimeResolutionMillis() {
        return this.thinningTimeResolutionMillis;
    }

    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
    }

    public boolean isModifiersVisible() {
        return modifiersVisible;
    }

    public void setModifiersVisible(boolean modifiersVisible) {
        this.modifiersVisible = modifiersVisible;
    }

    public void setUnreliablesVisible(boolean unreliablesVisible) {
        this.unreliablesVisible = unreliablesVisible;
    }

    /**
     * Reads only the plain header factory, while the setter below writes both factories.
     */
    public boolean isDisplayUnitsUsed() {
        return headerFactory.isDisplayUnitsUsed();
    }

    /**
     * Writes the same flag to both header factories so they agree; setting either factory directly
     * would let them differ, and this getter would report only the plain one.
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

    private boolean isRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast() {
        return removeEmptyDynamicEnsembleMembersForReadCompleteForecast;
    }

    public void setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
        this.removeEmptyDynamicEnsembleMembersForReadCompleteForecast = removeEmptyDynamicEnsembleMembersForReadCompleteForecast;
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

    /**
     * Held by the array builder, not by the header factory.
     */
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
     * Stores the mask, then asks the array builder for full statistics only when the mask has a
     * bit outside DEFAULT. Passing DEFAULT itself gives DEFAULT & ~DEFAULT = 0, so false; passing
     * DEFAULT with one extra bit leaves that bit after the AND, so true. The info builder always
     * receives the whole mask.
     */
    public void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
        boolean fullTimeSeriesInfos = (calculatedStatistics & (
                ~TimeSeriesInfoStatistics.DEFAULT)) != 0;
        arrayBuilder.setCalculateStatistics(fullTimeSeriesInfos);
        infoBuilder.setCalculatedStatistics(calculatedStatistics);
    }

    /**
     * A zero mask returns before anything changes, so neither the stored mask nor the info
     * builder's intervals, time step or threshold are touched; this method cannot switch interval
     * statistics back to zero.
     */
    public void setIntervalStatistics(long intervalStatistics, Period[] intervalsForStatistics,
                                             TimeStep timeStep, float thresholdValue, boolean selected) {
        if (intervalStatistics == 0)
            return;
        this.intervalStatistics = intervalStatistics;
        infoBuilder.setIntervalStatistics(intervalStatistics, intervalsForStatistics, timeStep, thresholdValue, selected);
    }

    public boolean isExternalTableValidationTimeSeriesInfosReadEnabled() {
        return externalTableValidationTimeSeriesInfosReadEnabled;
    }

    /**
     * Kept both here and in the info builder, so the getter answers from the local field.
     */
    public void setExternalTableValidationTimeSeriesInfosReadEnabled(boolean externalTableValidationTimeSeriesInfosReadEnabled) {
        this.externalTableValidationTimeSeriesInfosReadEnabled = externalTableValidationTimeSeriesInfosReadEnabled;
        infoBuilder.setExternalTableValidationTimeSeriesInfosReadEnabled(externalTableValidationTimeSeriesInfosReadEnabled);
    }

    public void setLogInfoAboutModifiedPart(boolean logInfoAboutModifiedPart) {
        this.logInfoAboutModifiedPart = logInfoAboutModifiedPart;
    }

    /**
     * The write-simulated and dummy-run flags are plain fields whose defaults come from the
     * interface constants.
     */
    public boolean isAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance() {
        return allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance;
    }

    public void setAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance(boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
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

    public Ensemble getDefaultEnsemble() {
        return headerFactory.getDefaultEnsemble();
    }

    public void setDefaultEnsemble(Ensemble defaultEnsemble) {
        headerFactory.setDefaultEnsemble(defaultEnsemble);
    }

    public TaskRunDescriptorSelection getSelectedTaskRuns() {
        return headerFactory.getSelectedTaskRuns();
    }

    /**
     * This single-descriptor overload calls setSelectedTaskRuns on the factory, while the
     * selection overload below calls setTaskRunSelection; getSelectedTaskRuns returns a
     * TaskRunDescriptorSelection either way.
     */
    public void setTaskRunSelection(TaskRunDescriptor taskRunDescriptorSelection) {
        headerFactory.setSelectedTaskRuns(taskRunDescriptorSelection);
    }

    public void setTaskRunSelection(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        headerFactory.setTaskRunSelection(taskRunDescriptorSelection);
    }

    public ThresholdGroupList getSelectedThresholdGroups() {
        return selectedThresholdGroups;
    }

    /**
     * The null check runs before either copy is updated, so a rejected call leaves the local field
     * and the info builder unchanged. Before the first call the getter returns null.
     */
    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        Arguments.require.notNull(selectedThresholdGroups);
        this.selectedThresholdGroups = selectedThresholdGroups;
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
    }

    public TimeSeriesViewMode getViewMode() {
        return headerFactory.getViewMode();
    }

    /**
     * The header factory changes first; both info caches are then emptied so infos built under the
     * previous mode are not returned again.
     */
    public void setViewMode(TimeSeriesViewMode viewMode) {
        headerFactory.setViewMode(viewMode);

        // clear cache
        if (fastInfoCache != null)
            fastInfoCache.clear();
        if (slowInfoCache != null)
            slowInfoCache.clear();
    }

    public WorkflowDescriptor getSingleWorkflowDescriptor() {
        return singleWorkflowDescriptor;
    }

    public void setSingleWorkflowDescriptor(WorkflowDescriptor singleWorkflowDescriptor) {
        this.singleWorkflowDescriptor = singleWorkflowDescriptor;
    }


    public boolean isDownloadScheduledOnDemand() {
        return downloadScheduledOnDemand;
    }

    public void setDownloadScheduledOnDemand(boolean downloadScheduledOnDemand) {
        this.downloadScheduledOnDemand = downloadScheduledOnDemand;
    }

    public Object getExternalDataIntegrationQueueKey() {
        return externalDataIntegrationQueueKey;
    }

    public void setExternalDataIntegrationQueueKey(Object externalDataIntegrationQueueKey) {
        this.externalDataIntegrationQueueKey = externalDataIntegrationQueueKey;
    }

    public ExternalDataDownloadMode getExternalDataIntegrationMode() {
        return externalDataIntegrationMode;
    }

    public void setExternalDataIntegrationMode(ExternalDataDownloadMode externalDataIntegrationMode) {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
    }

    /**
     * Builds any-time, any-forecast queries from the sets, default ensemble, shared group filter,
     * running task run and geometry period, then times only the blob store call, not the query
     * building. Unlike getLastForecast it declares no checked exception.
     */
    public long getLastExternalForecastTime(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) {
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets,
                blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
        long start = System.nanoTime();
        long res = blobs.getLastExternalForecastTime(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        return res;
    }

    /**
     * Same query building and timing as getLastExternalForecastTime; if the blob store throws
     * DataStoreException, the access time is not logged because there is no finally block.
     */
    public TaskRunDescriptor getLastForecast(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets,
                blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
        long start = System.nanoTime();
        TaskRunDescriptor res = blobs.getLastForecast(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        return res;
    }

    /**
     * These accessors return final fields, so each value stays the same for the life of the view.
     */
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

    /**
     * Rejects negative values before forwarding; zero is accepted.
     */
    public void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis) {
        Arguments.require.notNegative(viewPeriodExtensionMillis);
        headerFactory.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
    }

    /**
     * The map is handed to the header factory as given.
     */
    public void setOverrulingViewPeriodPerTimeSeries(Map<TimeSeriesGroup, Period> overrulingPeriodPerTimeSeries) {
        headerFactory.setOverrulingViewPeriodPerTimeSeries(overrulingPeriodPerTimeSeries);
    }

    public boolean isOverruleViewPeriodAlways() {
        return headerFactory.isOverruleViewPeriodAlways();
    }

    public void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways) {
        headerFactory.setOverruleViewPeriodAlways(overruleViewPeriodAlways);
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

    /**
     * The header cap lives in the header factory, while the time-step cap above is a field on this
     * view.
     */
    public int getMaxNrOfHeaders() {
        return headerFactory.getMaxNrOfHeaders();
    }

    public void setMaxNrOfHeaders(int maxNrOfHeaders) {
        headerFactory.setMaxNrOfHeaders(maxNrOfHeaders);
    }

    /**
     * Delegates entirely to the header factory, so it follows that factory's settings rather than
     * the blob query path the two forecast lookups use.
     */
    public long[] getForecastTimes(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return headerFactory.getForecastTimes(timeSeriesSets);
    }
    
    /** System time in realtime clock (not the running task run time).
     */
    public long getSystemTime() {
        return systemTime;
    }

    /**
     * Reads the flag that setUseOverrulingPeriodForMissingPeriod writes, so the two act as one
     * setting's getter and setter.
     */
    public boolean isUseDefaultPeriodForMissingPeriod() {
        return headerFactory.isUseOverrulingPeriodForMissingPeriod();
    }

    public void setUseOverrulingPeriodForMissingPeriod(boolean useOverrulingPeriodForMissingPeriod) {
        headerFactory.setUseOverrulingPeriodForMissingPeriod(useOverrulingPeriodForMissingPeriod);
    }

    public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
        return creatorSystemActivityDescriptor;
    }

    /**
     * Returns the samples object fixed when the view was built, the same one for every call.
     */
    public Samples getSamples() {
        return samples;
    }

}
