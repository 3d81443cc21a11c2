package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesView {
	/**
	 * Single Long.MIN_VALUE entry meaning an unknown external forecast time. This array is shared
	 * by every caller, so callers must not modify it.
	 */
	private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};

	private boolean onlyModifiedPartOfExternalArraysStored = true;
	private boolean onlyModifiedPartOfSimulatedArraysStored = false;
	private boolean preserveValuesAndManualFlags = false;
	private boolean validatedOnWrite = true;
	private boolean missingSimulatedHistoricalVisible = true;
	private boolean missingSimulatedForecastVisible = true;
	private boolean missingExternalForecastVisible = true;
	private boolean missingSampleVisible = true;
	private boolean extendIrregularTimeStepPeriod = false;
	private boolean overlayIconsForMissingViewPeriodVisible = true;
	private boolean modifiersVisible = true;
	private boolean displayUnitsUsed = false;
	private boolean localDatum = true;
	private boolean fullTimeSeriesInfos = false;

	private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;
	private ThresholdGroupList selectedThresholdGroups = null;
	private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
	private int forecastSearchCount = 0;
	private Period forecastSearchPeriod = null;
	private boolean logWarningCacheSizeIsTooSmallWarning = false;

	private boolean logInfoAboutModifiedPart = false;

	private boolean allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE;
	private boolean allowDummyModuleInstanceRuns = ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;
	private boolean downloadScheduledOnDemand = false;

	private final TimeSeriesBlobs blobs;
	private final ValidationController validationController = new ValidationController();
	private boolean overruleViewPeriodAlways = false;
	private Period defaultViewPeriod = null;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor creatorTaskRunDescriptor;
	private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

	/**
	 * Applies the overruling period to a set's period. A null overruling period leaves the period
	 * unchanged. When the resulting bounds match an existing instance, that instance is returned
	 * instead of allocating a new one.
	 */
	private Period applyOverrulingPeriod(Period period, TimeSeriesSet timeSeriesSet, Period overrulingPeriod) {
		if (overrulingPeriod == null) return period;

		// Forecast sets are those reading the complete forecast or having a relative forecast
		// period. overruleViewPeriodAlways never applies to them; only their own overrulable flags
		// do.
		boolean forecastPeriod = timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST
				|| timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER;

		boolean overruleAlways = overruleViewPeriodAlways && !forecastPeriod;

		boolean startOverrulable = timeSeriesSet.isStartOverrulable() || overruleAlways;
		boolean endOverrulable = timeSeriesSet.isEndOverrulable() || overruleAlways;

		// An open bound (MIN_VALUE start, MAX_VALUE end) in the overruling period does not
		// overrule. The exception is Period.ANY_TIME itself, which replaces the bound with the
		// open value.
		boolean overruleStart = startOverrulable &&
				(overrulingPeriod.getStartTime() != Long.MIN_VALUE || overrulingPeriod == Period.ANY_TIME);
		boolean overruleEnd = endOverrulable &&
				(overrulingPeriod.getEndTime() != Long.MAX_VALUE || overrulingPeriod == Period.ANY_TIME);

		long startTime = period.getStartTime();
		long endTime = period.getEndTime();
		// The start only moves earlier, unless overruleViewPeriodAlways is set or the current
		// start is open. For example, a start of 100 with an overruling start of 50 becomes 50,
		// but an overruling start of 150 leaves it at 100. The end, below, is replaced whenever it
		// is overrulable, so it can grow or shrink.
		if (overruleStart && (overruleViewPeriodAlways || overrulingPeriod.getStartTime() < startTime || startTime == Long.MIN_VALUE)) {
			startTime = overrulingPeriod.getStartTime();
		}

		if (overruleEnd) endTime = overrulingPeriod.getEndTime();

		if (period.getStartTime() == startTime && period.getEndTime() == endTime) return period;

		// Crossed bounds yield Period.NEVER instead of an inverted period.
		if (startTime > endTime) return Period.NEVER;

		if (overrulingPeriod.equals(startTime, endTime)) return overrulingPeriod;

		if (period.equals(startTime, endTime)) return period;

		return new Period(startTime, endTime);
	}

	/**
	 * Fills the open relative bounds of a set from defaultViewPeriod. Period.NEVER and
	 * complete-forecast sets pass through unchanged.
	 */
	private Period applyDefaultPeriod(
			Period period,
			TimeSeriesSet timeSeriesSet
	) throws DataStoreException {

		if (period == Period.NEVER) return Period.NEVER;

		if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return period;

		// The relative view period wins. The relative forecast period is used only when the view
		// period is NEVER.
		RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER ? timeSeriesSet.getRelativeViewPeriod() : timeSeriesSet.getRelativeForecastPeriod();

		// With both relative bounds set, the default view period is not needed.
		if (relativePeriod.getRelativeStartTime() != Long.MIN_VALUE && relativePeriod.getRelativeEndTime() != Long.MAX_VALUE) {
			return period; // not affected by default period
		}

		// Without a default view period an open relative bound cannot be resolved.
		if (defaultViewPeriod == null)
			throw new DataStoreException("It is required to specify the relative start and time "
					+ "in the time series sets when you do not have an overruling period or creatorModuleInstanceDescriptor\n" + timeSeriesSet);

		// Open in both the set and the default would leave the start unbounded.
		if (defaultViewPeriod.getStartTime() == Long.MIN_VALUE && relativePeriod.getRelativeStartTime() == Long.MIN_VALUE)
			throw new IllegalArgumentException("It is required to specify the relative start time of the time series set\n"
					+ "First export a state\n" + timeSeriesSet);

		// Same rule for the end.
		if (defaultViewPeriod.getEndTime() == Long.MAX_VALUE && relativePeriod.getRelativeEndTime() == Long.MAX_VALUE)
			throw new IllegalArgumentException("It is required to specify the relative end time of the time series set\n"
					+ timeSeriesSet);

		long startTime = period.getStartTime();
		long endTime = period.getEndTime();

		// unspecified relative start or end is taken from the default view period
		if (relativePeriod.getRelativeStartTime() == Long.MIN_VALUE) startTime = defaultViewPeriod.getStartTime();
		if (relativePeriod.getRelativeEndTime() == Long.MAX_VALUE) endTime = defaultViewPeriod.getEndTime();

		// Crossed bounds yield Period.NEVER.
		if (startTime > endTime) return Period.NEVER;
		// Equal instances are reused before a new Period is allocated.
		if (defaultViewPeriod.equals(startTime, endTime)) return defaultViewPeriod; // reuse equal default
		if (period.equals(startTime, endTime)) return period; // reuse equal original period

		return new Period(startTime, endTime);
	}

	@Override
	public String toString() {
		// Includes the module instance only when the creator has one.
		if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
			return creatorSystemActivityDescriptor.toString() + ':' + creatorModuleInstanceDescriptor.toString();
		else
			return creatorSystemActivityDescriptor.toString();
	}

	/**
	 * An empty arrays object gives false. Every header must be a FewsTimeSeriesHeader, or the cast
	 * throws ClassCastException.
	 */
	private static boolean containsSimulated(TimeSeriesArrays arrays) {
		for (int i = 0; i < arrays.size(); i++) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
			if (header.getTimeSeriesSet().getTimeSeriesType().isSimulated()) return true;
		}
		return false;
	}

	/**
	 * Each array's time step must equal the one configured in its header. The first mismatch
	 * throws.
	 */
	private static void checkTimeSteps(TimeSeriesArrays arrays) {
		int n = arrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			TimeStep timeStep = header.getTimeStep();
			if (!timeStep.equals(array.getTimeStep())) {
				throw new IllegalStateException("TimeStep from array differs from descriptor in TimeSeriesSet:" + header + ':' + timeStep + ':' + array.getTimeStep());
			}
		}
	}

	/**
	 * Does nothing when writing for already-run module instances is allowed. Otherwise a
	 * non-external set fails only when it does not have exactly one module instance descriptor and
	 * none of its descriptors has the creator's id.
	 */
	private void checkModuleInstanceIds(TimeSeriesArrays arrays) {
		if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) return;

		int n = arrays.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			if (!timeSeriesSet.getTimeSeriesType().isExternal() &&
					timeSeriesSet.getModuleInstanceDescriptors().size() != 1 &&
					!timeSeriesSet.getModuleInstanceDescriptors().containsId(creatorModuleInstanceDescriptor.getId())
					) {
				throw new IllegalArgumentException("A module instance run may only write simulated series for its own module instance");
			}
		}
	}

	public boolean isOnlyModifiedPartOfExternalArraysStored() {
		return onlyModifiedPartOfExternalArraysStored;
	}

	public void setOnlyModifiedPartOfExternalArraysStored(boolean onlyModifiedPartOfExternalArraysStored) {
		this.onlyModifiedPartOfExternalArraysStored = onlyModifiedPartOfExternalArraysStored;
	}

	public boolean isOnlyModifiedPartOfSimulatedArraysStored() {
		return onlyModifiedPartOfSimulatedArraysStored;
	}

	public void setOnlyModifiedPartOfSimulatedArraysStored(boolean onlyModifiedPartOfSimulatedArraysStored) {
		this.onlyModifiedPartOfSimulatedArraysStored = onlyModifiedPartOfSimulatedArraysStored;
	}

	public boolean isPreserveValuesAndManualFlags() {
		return preserveValuesAndManualFlags;
	}

	public void setPreserveValuesAndManualFlags(boolean preserveValuesAndManualFlags) {
		this.preserveValuesAndManualFlags = preserveValuesAndManualFlags;
	}

	public boolean isValidatedOnWrite() {
		return validatedOnWrite;
	}

	public void setValidatedOnWrite(boolean validatedOnWrite) {
		this.validatedOnWrite = validatedOnWrite;
	}

	public boolean isMissingSimulatedHistoricalVisible() {
		return missingSimulatedHistoricalVisible;
	}

	public void setMissingSimulatedHistoricalVisible(boolean missingSimulatedHistoricalVisible) {
		this.missingSimulatedHistoricalVisible = missingSimulatedHistoricalVisible;
	}

	public boolean isMissingSimulatedForecastVisible() {
		return missingSimulatedForecastVisible;
	}

	public void setMissingSimulatedForecastVisible(boolean missingSimulatedForecastVisible) {
		this.missingSimulatedForecastVisible = missingSimulatedForecastVisible;
	}

	public boolean isMissingExternalForecastVisible() {
		return missingExternalForecastVisible;
	}

	public void setMissingExternalForecastVisible(boolean missingExternalForecastVisible) {
		this.missingExternalForecastVisible = missingExternalForecastVisible;
	}

	public boolean isMissingSampleVisible() {
		return missingSampleVisible;
	}

	public void setMissingSampleVisible(boolean missingSampleVisible) {
		this.missingSampleVisible = missingSampleVisible;
	}

	public boolean isExtendIrregularTimeStepPeriod() {
		return extendIrregularTimeStepPeriod;
	}

	public void setExtendIrregularTimeStepPeriod(boolean extendIrregularTimeStepPeriod) {
		this.extendIrregularTimeStepPeriod = extendIrregularTimeStepPeriod;
	}

	public boolean isOverlayIconsForMissingViewPeriodVisible() {
		return overlayIconsForMissingViewPeriodVisible;
	}

	public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
		this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
	}

	public int getForecastSearchCount() {
		return forecastSearchCount;
	}

	public Period getForecastSearchPeriod() {
		return forecastSearchPeriod;
	}

	public void setForecastSearchCount(int forecastSearchCount) {
		// Zero means no count limit when searching external forecasts.
		if (forecastSearchCount < 0) throw new IllegalArgumentException("recentForecastsCount < 0");
		this.forecastSearchCount = forecastSearchCount;
	}

	public void setForecastSearchPeriod(Period period) {
		this.forecastSearchPeriod = period;
	}

	public boolean isModifiersVisible() {
		return modifiersVisible;
	}

	public void setModifiersVisible(boolean modifiersVisible) {
		this.modifiersVisible = modifiersVisible;
	}

	public boolean isDisplayUnitsUsed() {
		return displayUnitsUsed;
	}

	public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		this.displayUnitsUsed = displayUnitsUsed;
	}

	public boolean isLogWarningCacheSizeIsTooSmallWarning() {
		return logWarningCacheSizeIsTooSmallWarning;
	}

	public void setLogWarningCacheSizeIsTooSmallWarning(boolean logWarningCacheSizeIsTooSmallWarning) {
		this.logWarningCacheSizeIsTooSmallWarning = logWarningCacheSizeIsTooSmallWarning;
	}

	public boolean isLocalDatum() {
		return localDatum;
	}

	public void setLocalDatum(boolean localDatum) {
		this.localDatum = localDatum;
	}

	public boolean isFullTimeSeriesInfos() {
		return fullTimeSeriesInfos;
	}

	public void setFullTimeSeriesInfos(boolean fullTimeSeriesInfos) {
		this.fullTimeSeriesInfos = fullTimeSeriesInfos;
	}

	public boolean isLogInfoAboutModifiedPart() {
		return logInfoAboutModifiedPart;
	}

	public void setLogInfoAboutModifiedPart(boolean logInfoAboutModifiedPart) {
		this.logInfoAboutModifiedPart = logInfoAboutModifiedPart;
	}

	public void setValidationEventLogged(boolean validationEventLogged) {
		validationController.setValidationEventLogged(validationEventLogged);
	}

	public boolean isAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance() {
		return allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance;
	}

	public void setAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance(boolean v) {
		this.allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = v;
	}

	public boolean isAllowDummyModuleInstanceRuns() {
		return allowDummyModuleInstanceRuns;
	}

	public void setAllowDummyModuleInstanceRuns(boolean allowDummyModuleInstanceRuns) {
		this.allowDummyModuleInstanceRuns = allowDummyModuleInstanceRuns;
	}

	public Ensemble getDefaultEnsemble() {
		return defaultEnsemble;
	}

	public void setDefaultEnsemble(Ensemble defaultEnsemble) {
		if (defaultEnsemble == null) throw new IllegalArgumentException("defaultEnsemble == null");
		this.defaultEnsemble = defaultEnsemble;
	}

	public TaskRunDescriptors getSelectedTaskRuns() {
		return selectedTaskRuns;
	}

	public void setTaskRunSelection(TaskRunDescriptor taskRunDescriptorSelection) {
		if (taskRunDescriptorSelection == null) throw new IllegalArgumentException("taskRunDescriptorSelection == null");
		// TaskRunDescriptor.NONE maps to the shared TaskRunDescriptors.NONE, so identity checks
		// against it still recognise an empty selection.
		this.selectedTaskRuns = taskRunDescriptorSelection == TaskRunDescriptor.NONE
				? TaskRunDescriptors.NONE
				: new TaskRunDescriptors(taskRunDescriptorSelection);
	}

	public void setTaskRunSelection(TaskRunDescriptors taskRunDescriptorSelection) {
		if (taskRunDescriptorSelection == null) throw new IllegalArgumentException("taskRunDescriptorSelection == null");
		this.selectedTaskRuns = taskRunDescriptorSelection;
	}

	public ThresholdGroupList getSelectedThresholdGroups() {
		return selectedThresholdGroups;
	}

	public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
		if (selectedThresholdGroups == null) throw new IllegalArgumentException("selectedThresholdGroups == null");
		this.selectedThresholdGroups = selectedThresholdGroups;
	}

	public TimeSeriesViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(TimeSeriesViewMode viewMode) {
		if (viewMode == null) throw new IllegalArgumentException("viewMode == null");
		this.viewMode = viewMode;
	}

	public boolean isDownloadScheduledOnDemand() {
		return downloadScheduledOnDemand;
	}

	public void setDownloadScheduledOnDemand(boolean downloadScheduledOnDemand) {
		this.downloadScheduledOnDemand = downloadScheduledOnDemand;
	}

	private long[] getExternalForecastTimes(
			TimeSeriesSet timeSeriesSet,
			Location location,
			Ensemble ensemble
	) throws DataStoreException {
		// Only external-forecasting sets have their own forecast times.
		if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) return UNKNOWN_EXTERNAL_FORECAST_TIME;

		// With neither a search period nor a count, only the default forecast time is used.
		// Long.MIN_VALUE from it means none was found.
		if (forecastSearchPeriod == null && forecastSearchCount == 0) {
			long res =  getDefaultExternalForecastTime(timeSeriesSet, location, ensemble);

			if (res == Long.MIN_VALUE)
				return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : LongArrayUtils.EMPTY_ARRAY;
			else
				return new long[] {res};
		}

		return getMultipleExternalForecastTimes(timeSeriesSet, location, ensemble);
	}

	private long[] getMultipleExternalForecastTimes(
			TimeSeriesSet timeSeriesSet,
			Location location,
			Ensemble ensemble
	) throws DataStoreException {
		// The set merges duplicate forecast times found for several ensemble members.
		Set<Long> set = new HashSet<Long>(50);
		TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();

		// When no explicit search period is set, one is derived by getExternalForecastSearchPeriod
		// with Long.MAX_VALUE.
		Period searchPeriod = forecastSearchPeriod == null
				? getExternalForecastSearchPeriod(Long.MAX_VALUE)
				: forecastSearchPeriod;

		int n = ensemble.size();
		for (int i = 0; i < n; i++) {
			EnsembleMember ensembleMember = ensemble.get(i);

			TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
			// Members without a group contribute no times.
			if (group != null) {
				long[] externalForecastTimes = blobs.getExternalForecastTimes(
						group, searchPeriod, whatIfTaskRunDescriptor);
				for (int j = 0; j < externalForecastTimes.length; j++) {
					set.add(externalForecastTimes[j]);
				}
			}
		}

		// No forecast found gives either the unknown marker or an empty array, depending on
		// missingExternalForecastVisible.
		if (set.isEmpty())
			return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : LongArrayUtils.EMPTY_ARRAY;

		// sort recent forecasts first
		Long[] array = set.toArray(new Long[set.size()]);
		Arrays.sort(array, Collections.reverseOrder());

		// A count of 0 means no limit. Because the array is sorted newest first, truncating keeps
		// the most recent times. For example, {300, 100, 200} with a count of 2 gives {300, 200}.
		if (forecastSearchCount != 0 && array.length > forecastSearchCount) {
			array = ObjectArrayUtils.resize(array, forecastSearchCount);
		}

		return LongArrayUtils.unbox(array);
	}

	/**
	 * Under the selected-run view modes the first selected run is used, otherwise the creator's
	 * run. The result is NONE unless that run's task has a what-if scenario.
	 */
	private TaskRunDescriptor getExternalWhatIfTaskRunDescriptor() {
		TaskRunDescriptor res;
		if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS
				|| viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS) {
			// Only the first run in the selection's iteration order is considered.
			res = selectedTaskRuns == TaskRunDescriptors.NONE
					? TaskRunDescriptor.NONE
					: selectedTaskRuns.iterator().next();
		} else {
			res = creatorTaskRunDescriptor;
		}

		if (res == TaskRunDescriptor.NONE) return TaskRunDescriptor.NONE;
		if (res.getTaskDescriptor().getWhatIfScenarioDescriptor() == null) return TaskRunDescriptor.NONE;

		return res;
	}

	public long getLastExternalForecastTime(TimeSeriesSets timeSeriesSets) {
		// All three queries below ask the blobs over any time and any forecast for the given sets.
		return blobs.getLastExternalForecastTime(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
	}

	public long getLastTime(TimeSeriesSets timeSeriesSets) {
		return blobs.getLastTime(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
	}

	public TaskRunDescriptor getLastForecast(TimeSeriesSets timeSeriesSets) throws DataStoreException {
		return blobs.getLastForecast(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
	}

}
