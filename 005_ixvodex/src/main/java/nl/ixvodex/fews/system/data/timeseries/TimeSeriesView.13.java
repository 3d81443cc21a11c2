/*
 * Holds the settings for one view onto stored time series and applies them to the objects that
 * build headers, infos and value arrays. Some settings live only in fields here and are read back
 * through getters. Many others are not stored here at all: the setters pass them straight to the
 * header factory, info builder, array builder or task-run header factory, and the getters read
 * them back from there. A few setters do both, or update two collaborators at once, so those
 * copies stay in step. The last-forecast lookups build queries from the given sets, run them
 * against the blob store and log the store access time.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Set;
import java.util.function.Function;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesView {
    /**
     * Read-side and write-side switches kept only in this object; in the code shown they are only
     * stored and returned by their getters. Everything except removeEmptyAndFullyCompletedMissing
     * starts out true.
     */
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    /**
     * The only removal switch here that starts out false, so empty and fully completed missing
     * series are kept unless a caller sets it.
     */
    private boolean removeEmptyAndFullyCompletedMissing = false;
    private boolean validatedOnWrite = true;

    /**
     * Starts out false; stored and returned only, with no other use in this class.
     */
    private boolean logWarningWhenOverwritingNonMissingWithMissing = false;

    private boolean modifiersVisible = true;
    private boolean unreliablesVisible = true;
    private boolean temporaryAlwaysVisible = false;
    /**
     * A bit mask of statistic kinds that starts at the DEFAULT set. setCalculatedStatistics
     * replaces it and also tells the array builder whether any bit outside DEFAULT is set.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Zero means no interval statistics. The setter ignores a zero argument, so once a non-zero
     * mask is set this field cannot return to zero.
     */
    private long intervalStatistics = 0;
    /**
     * Null until a caller sets it; the setter accepts null, so null stays a valid value.
     */
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    /**
     * Has no initializer, so it is null until setSelectedThresholdGroups runs. That setter rejects
     * null, so after the first call it is never null again.
     */
    private ThresholdGroupList selectedThresholdGroups;
    private boolean logInfoAboutModifiedPart = false;
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * The header factory only receives this mode through setExternalDataIntegrationMode. Until
     * that setter runs, this field's NO_DOWNLOAD default is not pushed to the factory.
     */
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
    /**
     * Collaborators that hold most of the view's state; they are final, so the same instances
     * serve the view for its whole life.
     */
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;

    /**
     * Starts at the largest int. The setter has no range check, so zero or negative values are
     * stored as given.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Null by default. The setter keeps the caller's set reference rather than a copy, so later
     * changes to that set show through here.
     */
    private Set<String> enabledModifierTypes = null;
    /**
     * Fixed when the view is built and returned unchanged by getSystemTime.
     */
    private final long systemTime;
    /**
     * Passed into both last-forecast queries. No method shown here changes it, so it stays null
     * unless set when the view is built.
     */
    private Period geometryAndRelationPeriod = null;

    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    /**
     * Created once per view. setViewMode is the only method here that clears it.
     */
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();

    /**
     * Starts at one millisecond. The setter stores the value here and also forwards it to the
     * array builder, so the getter reports what the builder uses.
     */
    private long thinningTimeResolutionMillis = 1;
    private boolean emptyTimeSeriesVisible = true;
    /**
     * Stored only: there is no getter, and nothing else in the code shown reads it.
     */
    private byte defaultFlagSource = 0;


    /**
     * Three choices: no download, a download that blocks, or one that runs in the background; the
     * header factory gets the chosen mode through the setter.
     */
    public enum ExternalDataDownloadMode {
        NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD
    }

    public void setDefaultFlagSource(byte defaultFlagSource) {
        this.defaultFlagSource = defaultFlagSource;
    }



    public boolean isValidatedOnWrite() {
        return validatedOnWrite;
    }

    public void setValidatedOnWrite(boolean validatedOnWrite) {
        this.validatedOnWrite = validatedOnWrite;
    }

    public boolean isLogWarningWhenOverwritingNonMissingWithMissing() {
        return logWarningWhenOverwritingNonMissingWithMissing;
    }

    public void setLogWarningWhenOverwritingNonMissingWithMissing(boolean logWarningWhenOverwritingNonMissingWithMissing) {
        this.logWarningWhenOverwritingNonMissingWithMissing = logWarningWhenOverwritingNonMissingWithMissing;
    }

    /**
     * The missing-series visibility flags are not stored here. Each getter reads the header
     * factory's current state, so a change made directly on the factory shows through.
     */
    public boolean isMissingSimulatedHistoricalVisible() {
        return headerFactory.isMissingSimulatedHistoricalVisible();
    }

    public void setMissingSimulatedHistoricalVisible(boolean visible) {
        headerFactory.setMissingSimulatedHistoricalVisible(visible);
    }

    public boolean isMissingSimulatedForecastVisible() {
        return headerFactory.isMissingSimulatedForecastVisible();
    }

    public void setMissingSimulatedForecastVisible(boolean visible) {
        headerFactory.setMissingSimulatedForecastVisible(visible);
    }

    public boolean isMissingExternalForecastVisible() {
        return headerFactory.isMissingExternalForecastVisible();
    }

    public void setMissingExternalForecastVisible(boolean visible) {
        headerFactory.setMissingExternalForecastVisible(visible);
    }

    public boolean isMissingSampleVisible() {
        return headerFactory.isMissingSampleVisible();
    }

    public void setMissingSampleVisible(boolean visible) {
        headerFactory.setMissingSampleVisible(visible);
    }

    public boolean isEmptyTimeSeriesVisible() {
        return emptyTimeSeriesVisible;
    }

    public void setEmptyTimeSeriesVisible(boolean emptyTimeSeriesVisible) {
        this.emptyTimeSeriesVisible = emptyTimeSeriesVisible;
    }

    /**
     * Reads the duplicate-removal flag from the header factory, which is where the matching setter
     * also writes.
     */
    public boolean isRemoveDuplicateTimeSeries() {
        return headerFactory.isRemoveDuplicateTimeSeries();
    }

    public boolean isMissingRatingCurveVisible() {
        return headerFactory.isMissingRatingCurveVisible();
    }

    public void setMissingRatingCurveVisible(boolean visible) {
        headerFactory.setMissingRatingCurveVisible(visible);
    }

    public void setRemoveDuplicateTimeSeries(boolean remove) {
        headerFactory.setRemoveDuplicateTimeSeries(remove);
    }


    /**
     * Returns the header factory's flag for reducing ensembles without a relative view period to
     * one member, the same flag that setReduceEnsemblesWithoutRelativeViewPeriodToOneMember sets.
     */
    public boolean isRemoveTimeSeriesWithoutPeriod() {
        return headerFactory.isReduceEnsemblesWithoutRelativeViewPeriodToOneMember();
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduce) {
        headerFactory.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(reduce);
    }

    public boolean isExtendIrregularTimeStepPeriod() {
        return headerFactory.isExtendIrregularTimeStepPeriod();
    }

    public void setExtendIrregularTimeStepPeriod(boolean extend) {
        headerFactory.setExtendIrregularTimeStepPeriod(extend);
    }

    /**
     * Both shift switches are written to the header factory, but only the end-time switch has a
     * getter here.
     */
    public void setShiftInvalidEndTimeToEarlierValidTime(boolean shift) {
        headerFactory.setShiftInvalidEndTimeToEarlierValidTime(shift);
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shift) {
        headerFactory.setShiftInvalidStartTimeToLaterValidTime(shift);
    }

    public boolean isShiftInvalidEndTimeToEarlierValidTime() {
        return headerFactory.isShiftInvalidEndTimeToEarlierValidTime();
    }

    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return infoBuilder.isOverlayIconsForMissingViewPeriodVisible();
    }

    public void setOverlayIconsForMissingViewPeriodVisible(boolean visible) {
        infoBuilder.setOverlayIconsForMissingViewPeriodVisible(visible);
    }

    /**
     * Reads the header factory's count of forecasts per search period; the factory also supplies
     * the first search period through the next getter.
     */
    public int getForecastSearchCountPerSearchPeriod() {
        return headerFactory.getForecastSearchCountPerSearchPeriod();
    }

    public Period getFirstForecastSearchPeriod() {
        return headerFactory.getFirstForecastSearchPeriod();
    }

    public void setForecastSearchCountPerSearchPeriod(int count) {
        headerFactory.setForecastSearchCountPerSearchPeriod(count);
    }

    public void setIncludeHistoricalRuns(boolean include) {
        headerFactory.setIncludeHistoricalRuns(include);
    }

    /**
     * Set the full forecast search period.
     *
     * @param periods included in the forecast search.
     */
    public void setForecastSearchPeriods(Period... periods) {
        // Rejects a null array or any null element before the header factory is touched, so a bad
        // call leaves the previous search periods in place.
        Arguments.require.notNull(periods).notContainsNull(periods);
        headerFactory.setForecastSearchPeriods(periods);
    }

    /**
     * Set time zeros of forecast time series headers.
     */
    public void setSelectedForecastTimeZeros(long[] forecastTimeZeros) {
        // The array goes to the factory as given, with no copy made here, so the caller should not
        // change it afterwards.
        headerFactory.setSelectedForecastTimeZeros(forecastTimeZeros);
    }

    public long[] getSelectedForecastTimeZeros() {
        return headerFactory.getSelectedForecastTimeZeros();
    }

    public void setSelectedExternalForecastTimes(long[] externalForecastTimes) {
        headerFactory.setSelectedExternalForecastTimes(externalForecastTimes);
    }

    public long[] getSelectedExternalForecastTimes() {
        return headerFactory.getSelectedExternalForecastTimes();
    }

    public long getThinningTimeResolutionMillis() {
        return thinningTimeResolutionMillis;
    }

    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
        arrayBuilder.setThinningTimeResolutionMillis(thinningTimeResolutionMillis);
    }

    public boolean isModifiersVisible() {
        return modifiersVisible;
    }

    /**
     * Stored only here; unlike temporaryAlwaysVisible, this flag is not forwarded to any
     * collaborator.
     */
    public void setModifiersVisible(boolean modifiersVisible) {
        this.modifiersVisible = modifiersVisible;
    }

    /**
     * Stored with no matching getter in this class.
     */
    public void setUnreliablesVisible(boolean unreliablesVisible) {
        this.unreliablesVisible = unreliablesVisible;
    }

    public boolean isTemporaryAlwaysVisible() {
        return temporaryAlwaysVisible;
    }

    /**
     * Kept both here and in the header factory, so the field and the factory agree as long as
     * changes go through this setter.
     */
    public void setTemporaryAlwaysVisible(boolean temporaryAlwaysVisible) {
        this.temporaryAlwaysVisible = temporaryAlwaysVisible;
        headerFactory.setTemporaryAlwaysVisible(temporaryAlwaysVisible);
    }

    public boolean isDisplayUnitsUsed() {
        return headerFactory.isDisplayUnitsUsed();
    }

    /**
     * Sent to both header factories so that ordinary headers and task-run headers use the same
     * unit setting.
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

    public void setResolveMissingUsersForManualEdits(boolean resolve) {
        arrayBuilder.setResolveMissingUsersForManualEdits(resolve);
    }

    public boolean isLogInfoAboutModifiedPart() {
        return logInfoAboutModifiedPart;
    }

    public long getCalculatedStatistics() {
        return calculatedStatistics;
    }

    public void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
        // The mask with DEFAULT's bits cleared is non-zero exactly when an extra kind is
        // requested. For example, passing DEFAULT alone gives zero and false, while DEFAULT plus
        // one bit outside it gives true.
        boolean statisticsBeyondDefault = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        // The array builder only gets a yes-or-no answer, while the info builder below gets the
        // full mask.
        arrayBuilder.setCalculateStatistics(statisticsBeyondDefault);
        infoBuilder.setCalculatedStatistics(calculatedStatistics);
    }

    public void setFillSeasonalRatingCurves(boolean fill) {
        arrayBuilder.setFillSeasonalRatingCurves(fill);
    }

    public void setIntervalStatistics(long intervalStatistics, Period[] periods, TimeStep step, float factor,
                                      boolean includeMissing) {
        // A zero mask returns at once and also ignores the periods, step, factor and
        // includeMissing arguments. The field and the info builder keep their earlier settings.
        if (intervalStatistics == 0) return;
        this.intervalStatistics = intervalStatistics;
        infoBuilder.setIntervalStatistics(intervalStatistics, periods, step, factor, includeMissing);
    }

    public void setExternalTableValidationTimeSeriesInfosReadEnabled(boolean enabled) {
        infoBuilder.setExternalTableValidationTimeSeriesInfosReadEnabled(enabled);
    }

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

    public void setEnabledModifierTypes(Set<String> enabledModifierTypes) {
        this.enabledModifierTypes = enabledModifierTypes;
    }

    public void setAllowDummyModuleRuns(boolean allowDummyModuleRuns) {
        this.allowDummyModuleRuns = allowDummyModuleRuns;
    }

    public boolean isAddMissingLocationsParametersQualifiersAndModuleInstances() {
        return taskRunHeaderFactory.isAddMissingLocationsParametersQualifiersAndModuleInstances();
    }

    public void setAddMissingLocationsParametersQualifiersAndModuleInstances(boolean add) {
        taskRunHeaderFactory.setAddMissingLocationsParametersQualifiersAndModuleInstances(add);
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

    /**
     * The two overloads call differently named factory methods: setSelectedTaskRuns takes a single
     * descriptor, while setTaskRunSelection takes a whole selection.
     */
    public void setTaskRunSelection(TaskRunDescriptor descriptor) {
        headerFactory.setSelectedTaskRuns(descriptor);
    }

    public void setTaskRunSelection(TaskRunDescriptorSelection selection) {
        headerFactory.setTaskRunSelection(selection);
    }

    public ThresholdGroupList getSelectedThresholdGroups() {
        return selectedThresholdGroups;
    }

    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        // The null check runs before anything is assigned, so a rejected call changes neither this
        // field nor the info builder.
        Arguments.require.notNull(selectedThresholdGroups);
        this.selectedThresholdGroups = selectedThresholdGroups;
        infoBuilder.setSelectedThresholdGroups(selectedThresholdGroups);
    }

    public TimeSeriesViewMode getViewMode() {
        return headerFactory.getViewMode();
    }

    public void setViewMode(TimeSeriesViewMode mode) {
        headerFactory.setViewMode(mode);
        // Clearing the cache after the mode switch stops infos cached under the old mode from
        // being reused.
        timeSeriesInfoCache.clear();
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
        // Stored here for the getter and forwarded to the header factory; the getter reads this
        // field, not the factory.
        headerFactory.setExternalDataIntegrationMode(externalDataIntegrationMode);
    }

    public long getLastNonWhatIfNonModifierExternalForecastTime(TimeSeriesSets sets) {
        // Builds queries that cover any time and any forecast for the sets, using the default
        // ensemble, group filter, running task run and geometry period.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(sets, blobs, getDefaultEnsemble(), timeSeriesGroupFilter,
                runningTaskRunDescriptor, geometryAndRelationPeriod);
        // The timer starts after the queries are built, so only the blob-store call is measured
        // and logged.
        ElapsedTime time = ElapsedTime.start();
        long result = blobs.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
        return result;
    }

    public TaskRunDescriptor getLastForecast(TimeSeriesSets sets) throws DataStoreException {
        TimeSeriesQueries queries = TimeSeriesViewUtils.getAnyTimeAnyForecastTimeSeriesQueries(sets, blobs, getDefaultEnsemble(), timeSeriesGroupFilter,
                runningTaskRunDescriptor, geometryAndRelationPeriod);
        ElapsedTime time = ElapsedTime.start();
        // If the store throws DataStoreException here, the call returns before the access time is
        // logged.
        TaskRunDescriptor result = blobs.getLastForecast(queries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
        return result;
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

    public void setOverrulingViewPeriod(Period period) {
        headerFactory.setOverrulingViewPeriod(period);
    }

    public void setViewPeriodExtensionMillis(long millis) {
        // A negative extension is rejected before the factory is changed; zero is accepted.
        Arguments.require.notNegative(millis);
        headerFactory.setViewPeriodExtensionMillis(millis);
    }

    public void setHeaderFactoryFilter(TimeSeriesHeaderFactory.FactoryFilter filter) {
        Arguments.require.notNull(filter);
        headerFactory.setFactoryFilter(filter);
        // The filter's row ids go to the array builder, so periods are tracked for the same rows
        // the header factory filters on.
        arrayBuilder.setTrackPeriodForRowIds(filter.getRowIds());
    }

    /**
     * Takes a function that maps each filter to its own overruling period; the header factory
     * stores it.
     */
    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> periodPerFilter) {
        headerFactory.setOverrulingViewPeriodPerFilter(periodPerFilter);
    }

    public boolean isOverruleViewPeriodAlways() {
        return headerFactory.isOverruleViewPeriodAlways();
    }

    public void setOverruleViewPeriodAlways(boolean overrule) {
        headerFactory.setOverruleViewPeriodAlways(overrule);
    }

    public Period getMaximumViewPeriod() {
        return headerFactory.getMaximumViewPeriod();
    }

    public void setMaximumViewPeriod(Period period) {
        headerFactory.setMaximumViewPeriod(period);
    }

    public int getMaxNrOfTimeSteps() {
        return maxNrOfTimeSteps;
    }

    /**
     * Stored without checks; nothing else in the code shown reads it besides the getter.
     */
    public void setMaxNrOfTimeSteps(int maxNrOfTimeSteps) {
        this.maxNrOfTimeSteps = maxNrOfTimeSteps;
    }

    public int getMaxNrOfHeaders() {
        return headerFactory.getMaxNrOfHeaders();
    }

    public void setMaxNrOfHeaders(int maxNrOfHeaders) {
        headerFactory.setMaxNrOfHeaders(maxNrOfHeaders);
    }

    /**
     * The header factory does the lookup and may throw DataStoreException.
     */
    public long[] getForecastTimes(TimeSeriesSets sets) throws DataStoreException {
        return headerFactory.getForecastTimes(sets);
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isUseDefaultPeriodForMissingPeriod() {
        // Returns the header factory's overruling-period flag, the same flag that
        // setUseOverrulingPeriodForMissingPeriod sets.
        return headerFactory.isUseOverrulingPeriodForMissingPeriod();
    }

    public void setUseOverrulingPeriodForMissingPeriod(boolean useOverrulingPeriod) {
        headerFactory.setUseOverrulingPeriodForMissingPeriod(useOverrulingPeriod);
    }

}
