/*
 * Plans the time window of a forecast run from its configured time series and stored state, and
 * writes the result into the task run's runtime. run stores the call arguments in fields, reads
 * the configuration, then works in a fixed order: state-based start time, last observation time,
 * time0, forecast end time, cold state start time, and last the common external forecast time
 * references. The private helpers read those fields and the unmarshalled configuration, so they
 * are only valid after run has set them. Each helper does nothing when its configuration option is
 * absent.
 */
package nl.ixvodex.fews.system.plugin.forecastlength;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.ColdStateTimeComplexType;
import nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType;
import nl.ixvodex.fews.castor.DataFeedComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.SetToModifiedDateTimeAttributeValueComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;

public class ForecastLengthEstimator implements WorkflowPlugin
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * View used for all ordinary reads; it is created in run for this task run, module instance
	 * and ensemble.
	 */
	private TimeSeriesView timeSeriesView = null;
	private ConfigFile moduleConfigFile = null;
	/**
	 * Unmarshalled module configuration; every option the helpers check comes from this object.
	 */
	private ForecastLengthEstimatorComplexType castor = null;

	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private Ensemble ensemble = null;

	@Override
	public void run(DataStore dataStore,
					TaskRunDescriptor taskRunDescriptor,
					ModuleInstanceDescriptor moduleInstanceDescriptor,
					Ensemble ensemble,
					ConfigFile moduleConfigFile) throws Exception
	{
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.ensemble = ensemble;
		this.moduleConfigFile = moduleConfigFile;

		if(moduleConfigFile == null)
			throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

		this.timeSeriesView = dataStore.createTimeSeriesView(this.taskRunDescriptor,
				moduleInstanceDescriptor,
				ensemble);

		// Must happen before any helper is called, because they all read castor.
		castor = (ForecastLengthEstimatorComplexType) moduleConfigFile.unmarshal(ForecastLengthEstimatorComplexType.class, taskRunDescriptor);

		// The state start time and last observation time are set before the series are read; the
		// series read does not depend on time0 changes made later by updateTime0.
		updateStartTimeUsingStateSelection();

		updateLastObservationTime();

		// The external and simulated forecast series are read once with the original time0 and
		// shared by updateTime0 and updateForecastLength.
		TimeSeriesArrays series =  readTimeSeries(taskRunDescriptor);
		// time0 is captured before updateTime0 may shift it; the shifted value replaces it only
		// when shiftEndTimeAfterTime0Shift is set. For example, time0 12:00 shifted to 06:00 with
		// the flag off keeps the end time and cold state time based on 12:00.
		long time0 = taskRunDescriptor.getTime0();
		updateTime0(series);
		time0 = castor.getShiftEndTimeAfterTime0Shift() ? taskRunDescriptor.getTime0() : time0;
		updateForecastLength(series, time0);
		updateColdStateTime(time0);

		// Each configured reference is handled on its own, in configuration order, and each stores
		// its own named external forecast time.
		int externalForecastTimeReferenceCount = castor.getFindLatestCommonExternalForecastTimeCount();
		for(int i=0;i<externalForecastTimeReferenceCount;i++) {
			CreateExternalForecastTimeComplexType referenceSet = castor.getFindLatestCommonExternalForecastTime(i);
			defineLatestCommonExternalForecastTimeReference(referenceSet);
		}
	}

	/**
	 * Looks up the state that the run would start from and uses its time as the overrulable start
	 * time. The state selection under the state module instance id takes priority, and the
	 * workflow's state selection is the fallback. It throws if neither exists or if the state
	 * module instance id is not in the region configuration.
	 */
	private void updateStartTimeUsingStateSelection() throws Exception
	{
		ForecastLengthEstimatorComplexTypeChoice tmp = castor.getForecastLengthEstimatorComplexTypeChoice();

		if(tmp == null)
			return;

		ForecastLengthEstimatorComplexTypeChoiceSequence sequence = tmp.getForecastLengthEstimatorComplexTypeChoiceSequence();

		if(sequence == null)
			return;

		String stateModuleInstanceId = sequence.getStateModuleInstanceId();

		ModuleInstanceDescriptor warmStateModuleInstanceDescriptor = (ModuleInstanceDescriptor) ObjectUtils.requireNonNull(
				taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors().get(stateModuleInstanceId),
				moduleConfigFile.message("Could not find state module instance %s", stateModuleInstanceId));

		WarmStateComplexType selection = sequence.getStateSelection();

		// no selection defined below the state module instance id
		// in this case a state selection must be defined in the workflow descriptor.
		if(selection == null && taskRunDescriptor.getRunTime().getWorkflowDescriptor().getStateSelection() == null)
			throw moduleConfigFile.error("Configure the state selection in the work flow descriptor when not defined in the below the state module instance id");

		StateSelection stateSelection  = selection == null ? taskRunDescriptor.getRunTime().getWorkflowDescriptor().getStateSelection() :
				DataStoreCastorUtils.createWarmStateSelectionFromCastor(selection, moduleConfigFile);

		// The state is looked up only to learn its time; a cold state also gives its time here,
		// which is why the log names both kinds.
		State state = dataStore.getStates().exportState(taskRunDescriptor,
				moduleInstanceDescriptor,
				warmStateModuleInstanceDescriptor,
				null, null, ensemble,
				stateSelection ,
				true,
				sequence.getOnlyIntermediateStates());

		String description = state.isCold() ? "Cold" : "Warm";
		log.info("ForecastLengthEstimator.Info: %s state found at %tc", description, state.getTime());

		// updateColdStateTime runs later and may set the start time again, so its value wins when
		// both options give a time.
		taskRunDescriptor.getRunTime().setOverrulableStartTime(ensemble, state.getTime());
	}

	/**
	 * Every set must have a period, and each group must be of the expected series type, or a
	 * WorkflowPluginException is thrown before any reading. Both groups are read together into one
	 * array list, external sets first.
	 */
	private TimeSeriesArrays readTimeSeries(TaskRunDescriptor taskRunDescriptor) throws Exception
	{
		TimeSeriesSets externalSet = TimeSeriesSet.createFromCastor(castor.getExternalForecastTimeSeries(), taskRunDescriptor, moduleConfigFile);
		checkType(externalSet, TimeSeriesType.EXTERNAL_FORECASTING, TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING);
		checkPeriod(externalSet);
		TimeSeriesSets simulatedSet = TimeSeriesSet.createFromCastor(castor.getSimulatedForecastTimeSeries(), taskRunDescriptor, moduleConfigFile);
		checkType(simulatedSet, TimeSeriesType.SIMULATED_FORECASTING);
		checkPeriod(simulatedSet);
		return timeSeriesView.read(new TimeSeriesSets(new TimeSeriesSets[] { externalSet, simulatedSet }));
	}

	/**
	 * Sets the run's last observation time to the latest value time across all configured external
	 * historical series. It returns when none are configured, and throws if any set has another
	 * type.
	 */
	private void updateLastObservationTime() throws Exception
	{
		if(castor.getExternalHistoricalTimeSeriesCount() == 0)
			return;

		TimeSeriesSets externalSets = TimeSeriesSet.createFromCastor(castor.getExternalHistoricalTimeSeries(), taskRunDescriptor, moduleConfigFile);
		if (!externalSets.allMatch(ts -> ((TimeSeriesSet) ts).getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL))
			throw new WorkflowPluginException("Only external historical time series should be specified for calculating the observation time");

		try
		{
			TimeSeriesInfo info = timeSeriesView.readInfos(externalSets).combine();
			taskRunDescriptor.getRunTime().setLastObservationTime(info.getLastValueTime());
			log.info("ForecastLengthEstimator.Info: Last observation found at %tc", info.getLastValueTime());
		}
		catch (Exception e)
		{
			// A read failure is rethrown with context, but the type check above throws its own
			// exception outside this try.
			throw new Exception("Error reading lastObservationTimeSeriesSets " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Sets the run's end time to time0 plus the forecast length and does nothing when no forecast
	 * series were read. A forecast length on the task properties wins. Long.MIN_VALUE there means
	 * unset, and only then is the length derived from the series.
	 */
	private void updateForecastLength(TimeSeriesArrays series, long time0) throws Exception
	{
		if (series.isEmpty())
			return;

		long forecastLength;
		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		if (taskProperties.getForecastLength() == Long.MIN_VALUE)
		{
			// With useLongestTimeSeries the latest last value of any series is used, otherwise the
			// earliest last value across series. Long.MIN_VALUE means no usable end, which becomes
			// a length of 0 before the limits are applied.
			long end = castor.getUseLongestTimeSeries() ? getFurthestEnd(series) : getCommonEnd(series);
			forecastLength = end != Long.MIN_VALUE ? end - time0 : 0;
			long minForecastLength = getMinForecastLength(time0);
			long maxForecastLength = getMaxForecastLength();

			// The minimum is applied before the maximum, so the maximum wins if they conflict. For
			// example, derived 48 h with min 72 h gives 72 h, then max 24 h gives 24 h.
			forecastLength = minForecastLength > forecastLength ? minForecastLength : forecastLength;
			forecastLength = maxForecastLength < forecastLength ? maxForecastLength : forecastLength;
		}
		else
		{
			forecastLength = taskProperties.getForecastLength();
		}

		if (log.isInfoEnabled())
			log.info("ForecastLengthEstimator.Info: Established Forecast Length as " + forecastLength / 3600000L + " hours");

		taskRunDescriptor.getRunTime().setOverrulableEndTime(ensemble, time0 + forecastLength);
	}

	/**
	 * Sets the start time to the cold state time when setColdStateTimeToEarliestNonMissing is
	 * configured. The configured series are always read, and they are used only when the task has
	 * no cold state selection.
	 */
	private void updateColdStateTime(long time0) throws Exception
	{
		ForecastLengthEstimatorComplexTypeChoice tmp = castor.getForecastLengthEstimatorComplexTypeChoice();
		if(tmp == null)
			return;

		ColdStateTimeComplexType coldState = tmp.getSetColdStateTimeToEarliestNonMissing();
		if(coldState == null)
			return;

		TimeSeriesSets sets = TimeSeriesSet.createFromCastor(coldState.getTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
		checkPeriod(sets);
		TimeSeriesArrays arrays = timeSeriesView.read(sets);

		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();

		long coldStateTime;
		if (taskProperties.getStateSelection() instanceof ColdStateSelection)
		{
			// A cold state selection on the task properties decides the time directly, and the
			// configured bounds are not used.
			coldStateTime = taskProperties.getStateSelection().getColdStateTime(time0);
		}
		else
		{
			long commonStart = getCommonStart(arrays);

			long minColdStateTime = time0 + CastorUtils.createRelativeTimeFromCastor(coldState.getMinColdStateRelativeTime(), moduleConfigFile);
			long maxColdStateTime = time0 + CastorUtils.createRelativeTimeFromCastor(coldState.getMaxColdStateRelativeTime(), moduleConfigFile);

			// The value from getCommonStart is clamped into [min, max]. With time0 T, relative
			// bounds -240 h and -24 h, and a value of T-480 h, the result is T-240 h. If
			// getCommonStart gives Long.MAX_VALUE because a series is all missing, the result is
			// the max bound.
			coldStateTime = Math.min(Math.max(commonStart, minColdStateTime), maxColdStateTime);
		}

		log.info("ForecastLengthEstimator.Info: Established cold state time at %tc", coldStateTime);
		taskRunDescriptor.getRunTime().setOverrulableStartTime(ensemble, coldStateTime);
	}

	/**
	 * Works out the named external forecast time for this run and stores it in the run time, and
	 * adds an event log message. The previous value comes from the latest completed run of the
	 * same workflow, or Long.MIN_VALUE if there is none. Because of that, a first run always
	 * counts as changed.
	 */
	private void defineLatestCommonExternalForecastTimeReference(CreateExternalForecastTimeComplexType referenceSet) throws Exception
	{
		String externalForecastTimeId = referenceSet.getExternalForecastTimeId();
		TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
		TaskRunDescriptor previousTaskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getLatestCompleted(taskRunTime.getWorkflowDescriptor());
		long previousExternalForecastTime = previousTaskRunDescriptor == null ? Long.MIN_VALUE : previousTaskRunDescriptor.getTaskRunProperties().getExternalForecastTime(externalForecastTimeId);
		long currentExternalForecastTime = getLastCommonExternalForecastTime(referenceSet.getDataFeed(), externalForecastTimeId);

		// external forecast times in time series going back is not allowed externalForecastTime -> no changes
		if (currentExternalForecastTime < previousExternalForecastTime)
		{
			String eventCode = ObjectUtils.defaultIfNull(referenceSet.getEventCodeOnNoChange(), "ForecastLengthEstimator.Info");
			taskRunTime.addEventActionLogMessage(String.format(
					"%s: New external forecast time reference for %s at %tc is ignored because it is before the forecast time reference calculated in the previous run  %tc",
					eventCode, externalForecastTimeId, currentExternalForecastTime, previousExternalForecastTime));
			taskRunTime.setExternalForecastTime(externalForecastTimeId, previousExternalForecastTime);
			return;
		}

		taskRunTime.setExternalForecastTime(externalForecastTimeId, currentExternalForecastTime);
		if (previousExternalForecastTime == currentExternalForecastTime)
		{
			String eventCode = ObjectUtils.defaultIfNull(referenceSet.getEventCodeOnNoChange(), "ForecastLengthEstimator.Info");
			taskRunTime.addEventActionLogMessage(
					String.format("%s: External forecast time reference %s stays unchanged at %tc", eventCode, externalForecastTimeId, currentExternalForecastTime));
		}
		else
		{
			String eventCode = ObjectUtils.defaultIfNull(referenceSet.getEventCodeOnChange(), "ForecastLengthEstimator.Info");
			if (previousExternalForecastTime != Long.MIN_VALUE)
			{
				taskRunTime.addEventActionLogMessage(String.format("%s: New external forecast time reference %s at %tc (was %tc)",
						eventCode, externalForecastTimeId, currentExternalForecastTime, previousExternalForecastTime));
			}
			else
			{
				taskRunTime.addEventActionLogMessage(
						String.format("%s: New external forecast time reference %s at %tc", eventCode, externalForecastTimeId, currentExternalForecastTime));
			}
		}
	}

	private long getLastCommonExternalForecastTime(DataFeedComplexType[] dataFeeds, String externalForecastTimeId) throws Exception
	{
		// Each data feed is checked alone first; the result is discarded, but the call throws if a
		// feed has series without forecasts or no common time, and it logs the feed's own time.
		// After that, all feeds are combined for the final common time.
		TimeSeriesSets[] sets = new TimeSeriesSets[dataFeeds.length];
		for (int i = 0; i < dataFeeds.length; i++)
		{
			sets[i] = TimeSeriesSet.createFromCastor(dataFeeds[i].getTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
			getLastCommonExternalForecastTime(sets[i], dataFeeds[i].getId(), externalForecastTimeId);
		}

		return getLastCommonExternalForecastTime(new TimeSeriesSets(sets), null, externalForecastTimeId);
	}

	/**
	 * Finds the latest external forecast time shared by every series in the sets. It throws if
	 * there are no forecasts, if any series has none, or if the search finds no shared time.
	 * tsSetId is null for the combined call, which turns off the per-feed log lines and names the
	 * reference id in error messages.
	 */
	private long getLastCommonExternalForecastTime(TimeSeriesSets sets, String tsSetId, String externalForecastTimeId) throws Exception
	{
		checkType(sets, TimeSeriesType.EXTERNAL_FORECASTING);

		FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(sets);
		long[] times = headers.getUniqueExternalForecastTimes();
		if (times.length == 0)
			throw new Exception("No forecast available for " + TextUtils.defaultIfNull(tsSetId, externalForecastTimeId));

		// With one header there can be only one forecast time, so it is returned without further
		// checks.
		int size = headers.size();
		if (size == 1)
		{
			assert times.length == 1;
			if (tsSetId != null)
				log.info("ForecastLengthEstimator.Info: Last external forecast found for data feed " +
						"%s is %tc", tsSetId, times[0]);
			return times[0];
		}

		// calculate max, compare with min below
		long maxTime = LongArrayUtils.max(times);
		final int count = headers.count(h -> ((FewsTimeSeriesHeader) h).getExternalForecastTime() == Long.MIN_VALUE);
		if (count > 0)
			throw new Exception(String.format("%d from %d times series in data data feed %s don't have any forecast available, last found external forecast in data feed is %tc", count, size, tsSetId, maxTime));

		// Equal min and max means all series already share the same latest forecast.
		if (LongArrayUtils.min(times) == maxTime)
		{
			if (tsSetId != null)
				log.info(String.format("ForecastLengthEstimator.Info: Last external forecast time %tc is consistent for all %d time series in data feed %s", maxTime, size, tsSetId));
			return maxTime;
		}

		// found different forecast times
		TimeSeriesView searchView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		while (true)
		{
			// Each pass limits the search to forecasts up to the earliest time seen. If one
			// series' latest is 12:00 and another's is 06:00, the next pass reads headers up to
			// 06:00. Once a single unique time remains, that time is common to all series.
			searchView.setForecastSearchPeriods(new Period[] { new Period(Long.MIN_VALUE, LongArrayUtils.min(times)) });
			FewsTimeSeriesHeaders headers2 = searchView.createTimeSeriesHeaders(sets);
			// A series with no forecast inside the narrowed period means no common time exists, so
			// the search stops with an error.
			if (headers2.count(h -> ((FewsTimeSeriesHeader) h).getExternalForecastTime() == Long.MIN_VALUE) > 0)
				throw new Exception(String.format("No common external forecast time found for all %d time series in %s, last external forecast time in data feed is %tc", size, TextUtils.defaultIfNull(tsSetId, externalForecastTimeId), maxTime));

			times = headers2.getUniqueExternalForecastTimes();
			if (times.length > 1)
				continue;

			if (tsSetId != null)
				log.info("ForecastLengthEstimator.Info: Last common external forecast found for all %d time series in data feed %s is %tc, last external forecast time in data feed is %tc", size, tsSetId, times[0], maxTime);
			return times[0];
		}
	}

	/**
	 * Returns the minimum forecast length in milliseconds from time0. minForecastLength is a fixed
	 * span, and minForecastEndDay is a day of the year in the configured time zone, GMT by
	 * default. With both set, the end is the next occurrence of that day after time0 plus the
	 * span. If the day is 20 days after time0, a 5-day span gives 20 days, while a 25-day span
	 * moves to the next year's occurrence. With neither set, it returns 0.
	 */
	private long getMinForecastLength(long time0) throws Exception
	{
		DaysOfYearTimeStep timeStep = null;
		if(castor.getMinForecastEndDay() != null) {
			GMonthDay gMonthDay = castor.getMinForecastEndDay();
			TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(castor.getTimeZone(), TimeZoneUtils.GMT, moduleConfigFile);
			timeStep = new DaysOfYearTimeStep(new int[] {gMonthDay.getMonth()}, new int[] {gMonthDay.getDay()}, timeZone);
		}

		TimeSpanComplexType minForecastLength = castor.getMinForecastLength();

		if(minForecastLength == null && timeStep == null) {
			return 0;
		} else if(minForecastLength != null && timeStep == null) {
			return CastorUtils.createTimeSpanFromCastor(minForecastLength, moduleConfigFile);
		} else if(minForecastLength == null) {
			return timeStep.nextTime(time0) - time0;
		} else {
			return timeStep.nextTime(time0 + CastorUtils.createTimeSpanFromCastor(minForecastLength, moduleConfigFile)) - time0;
		}
	}

	/**
	 * Long.MAX_VALUE means no maximum, so the clamp in updateForecastLength leaves the length
	 * unchanged.
	 */
	private long getMaxForecastLength() throws Exception
	{
		if (castor.getMaxForecastLength() == null)
			return Long.MAX_VALUE;

		TimeSpanComplexType maxForecastDuration = castor.getMaxForecastLength();
		if (maxForecastDuration == null)
			return Long.MAX_VALUE;

		return CastorUtils.createTimeSpanFromCastor(maxForecastDuration, moduleConfigFile);
	}

	/**
	 * Membership is by reference, which works for TimeSeriesType constants. The exception lists
	 * all allowed types, not the offending one.
	 */
	private static void checkType(TimeSeriesSets sets, TimeSeriesType... types) throws Exception
	{
		if (sets.allMatch(o -> ObjectArrayUtils.containsReference(types, ((TimeSeriesSet) o).getTimeSeriesType())))
			return;
		throw new WorkflowPluginException(String.format("Only %s time series should be specified", TextUtils.join(types, ", ")));
	}

	/**
	 * Throws on the first set that has no period, naming that set.
	 */
	private static void checkPeriod(TimeSeriesSets sets) throws Exception
	{
		sets.forEachWhere(ts -> !((TimeSeriesSet) ts).isPeriodDefined(), ts -> {
					throw new WorkflowPluginException(String.format("Time series sets without period not allowed in forecast length estimator. %s", ts));
				});
	}

	/**
	 * A time step with an id is looked up in the region's configured time steps; otherwise it is
	 * built from the inline definition. Both use GMT.
	 */
	private static TimeStep getTimeStep(TimeStepComplexType timeStep, TimeSteps timeSteps, ConfigFile configFile) throws Exception
	{
		return timeStep.getId() != null ? timeSteps.get(timeStep.getId(), TimeZoneUtils.GMT) : CastorUtils.createTimeStepFromCastorIgnoreId(timeStep, TimeZoneUtils.GMT, configFile);
	}

	/**
	 * Moves time0 according to the second configuration choice, using the first option present in
	 * this order: latest non-missing value, current time, attribute modifier date, then the
	 * earliest or latest forecast time of the selected series types. When no option applies, time0
	 * stays unchanged.
	 */
	private void updateTime0(TimeSeriesArrays series) throws Exception
	{
		ForecastLengthEstimatorComplexTypeChoice2 choice = castor.getForecastLengthEstimatorComplexTypeChoice2();
		if (choice == null)
			return;

		if (choice.hasSetTime0ToLatestNonMissing())
		{
			setTime0ToLatestNonMissing();
			return;
		}

		if (choice.hasSetTime0ToCurrentTime())
		{
			// Virtual time is rounded to whole seconds so time0 has no millisecond part.
			long time0 = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
			setTaskRunDescriptorTime0(time0);
			return;
		}

		if(choice.getSetToModifiedDateTimeAttributeValueComplexType() != null)
		{
			SetToModifiedDateTimeAttributeValueComplexType tmpChoice = choice.getSetToModifiedDateTimeAttributeValueComplexType();
			String attributeId = tmpChoice.getAttributeId();
			String locationId = tmpChoice.getLocationId();

			Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
			// The newest modifier of the attribute for this location, as of the current time0,
			// gives time0 directly.
			AttributeModifier modifier = dataStore.getRuns().getAttributeModifiers().getNewest(taskRunDescriptor,
					location, attributeId, taskRunDescriptor.getTime0());

			if (modifier!=null ) {
				setTaskRunDescriptorTime0(modifier.getDateTime());
				return;
			}

			// Without a modifier, time0 moves to the next time step time after the current time0
			// plus the offset. With an hourly step and an offset of 30 minutes, time0 10:00
			// becomes 11:00.
			long offset = CastorUtils.createTimeSpanFromCastor(tmpChoice.getOffset(), moduleConfigFile);
			TimeStep timeStep = getTimeStep(tmpChoice.getTimeStep(), taskRunDescriptor.getRunTime().getRegionConfig().getTimeSteps(), moduleConfigFile);
			long nextTimeInTimeStep = timeStep.nextTime(taskRunDescriptor.getTime0() + offset);

			setTaskRunDescriptorTime0(nextTimeInTimeStep);
			return;
		}

		TimeSeriesType[] types = getTime0Types(choice);
		if (types.length == 0)
			return;

		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		int count = series.size();
		for (int i = 0; i < count; i++)
		{
			TimeSeriesArray s = series.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) s.getHeader();
			// Only series of the types selected by getTime0Types take part; for example, simulated
			// series are skipped when external forecast times are requested.
			if (!ObjectArrayUtils.containsReference(types, header.getTimeSeriesType()))
				continue;

			if (castor.getIgnoreCompletelyMissingTimeSeries() && !s.containsNonMissingValue())
				continue;

			// Every selected series that is not skipped must have a forecast time, or the run
			// stops.
			long externalForecastTime = header.getForecastTime();
			if (externalForecastTime == Long.MIN_VALUE)
				throw new WorkflowPluginException("No forecast found for " + header);

			min = Math.min(min, externalForecastTime);
			max = Math.max(max, externalForecastTime);
		}

		// Both values unchanged means no series passed the filters.
		if (min == Long.MAX_VALUE && max == Long.MIN_VALUE)
			throw new WorkflowPluginException("No forecast found");

		// Earliest forecast time only when setTime0ToEarliestExternalForecastTime or
		// setTime0ToEarliestCurrentForecast is true, otherwise the latest.
		long time0 = choice.getSetTime0ToEarliestExternalForecastTime() || choice.getSetTime0ToEarliestCurrentForecast() ? min : max;
		setTaskRunDescriptorTime0(time0);
	}

	/**
	 * Single place where time0 is written to the run time, so each time0 option logs the same way.
	 */
	private void setTaskRunDescriptorTime0(long time0)
	{
		taskRunDescriptor.getRunTime().setTime0(time0);
		log.info("ForecastLengthEstimator.Info: Time0 set to %tc", time0);
		if (!taskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast() && log.isDebugEnabled())
			log.debug("The original time0 will be visible in the database viewer for non forecasts");
	}

	/**
	 * Chooses which series types set time0. The external forecast flags, when present, decide
	 * between external types and none. Otherwise the simulated forecast flag decides, and an empty
	 * array leaves time0 unchanged. A flag set to true with no series of the matching kind
	 * configured throws.
	 */
	private TimeSeriesType[] getTime0Types(ForecastLengthEstimatorComplexTypeChoice2 choice) throws Exception
	{
		if (choice.hasSetTime0ToEarliestExternalForecastTime() || choice.hasSetTime0ToLatestExternalForecastTime())
		{
			if (choice.getSetTime0ToEarliestExternalForecastTime() || choice.getSetTime0ToLatestExternalForecastTime())
			{
				if (castor.getExternalForecastTimeSeriesCount() == 0)
					throw new WorkflowPluginException("At least one external forecast time should be specified when setTime0To(Earliest/Latest)ExternalForecastTime=true");

				return new TimeSeriesType[] { TimeSeriesType.EXTERNAL_FORECASTING, TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING };
			}

			return TimeSeriesType.clasz.emptyArray();
		}

		assert choice.hasSetTime0ToEarliestCurrentForecast();
		if (!choice.getSetTime0ToEarliestCurrentForecast())
			return TimeSeriesType.clasz.emptyArray();

		if (castor.getSimulatedForecastTimeSeriesCount() == 0)
			throw new WorkflowPluginException("At least one simulated forecast time should be specified when setTime0ToEarliestCurrentForecast=true");

		return new TimeSeriesType[] { TimeSeriesType.SIMULATED_FORECASTING };
	}

	/**
	 * Returns the latest last non-missing time over all series; an empty list gives
	 * Long.MIN_VALUE. An all-missing series returns Long.MAX_VALUE at once, unless
	 * ignoreCompletelyMissingTimeSeries is set, in which case it is skipped.
	 */
	private long getCommonStart(TimeSeriesArrays series)
	{
		long start = Long.MIN_VALUE;
		for (int i = 0, size = series.size(); i < size; i++)
		{
			TimeSeriesArray serie = series.get(i);
			// lastIndexOfNonMissing searches backward from the last index and returns -1 when
			// every value is missing.
			int lastIndex = serie.lastIndexOfNonMissing(serie.size() - 1);
			if (lastIndex == -1)
			{
				if (!castor.getIgnoreCompletelyMissingTimeSeries())
					return Long.MAX_VALUE;
			}
			else
			{
				long lastTime = serie.getTime(lastIndex);
				if (lastTime > start)
					start = lastTime;
			}
		}

		return start;
	}

	/**
	 * Returns the earliest last non-missing time over all series, which is the time up to which
	 * every series has data. For last values at 48 h and 36 h it gives 36 h. An all-missing series
	 * returns Long.MIN_VALUE unless ignored, which updateForecastLength turns into a length of 0
	 * before the minimum is applied.
	 */
	private long getCommonEnd(TimeSeriesArrays series)
	{
		long end = Long.MAX_VALUE;
		for (int i = 0, size = series.size(); i < size; i++)
		{
			TimeSeriesArray serie = series.get(i);
			int lastIndex = serie.lastIndexOfNonMissing(serie.size() - 1);
			if (lastIndex == -1)
			{
				if (!castor.getIgnoreCompletelyMissingTimeSeries())
					return Long.MIN_VALUE;
			}
			else
			{
				long lastTime = serie.getTime(lastIndex);
				if (lastTime < end)
					end = lastTime;
			}
		}

		return end;
	}

	/**
	 * Returns the latest last non-missing time of any series. All-missing series count as
	 * Long.MIN_VALUE, so they never win unless every series is all missing.
	 */
	private static long getFurthestEnd(TimeSeriesArrays<?>series)
	{
		return series.getLongMax(input ->
		{
			TimeSeriesArray serie = (TimeSeriesArray) input;
			int lastIndex = serie.lastIndexOfNonMissing(serie.size() - 1);
			if (lastIndex == -1)
				return Long.MIN_VALUE;

			long lastTime = serie.getTime(lastIndex);
			return lastTime;
		});
	}

	/**
	 * Sets time0 to the latest value time across all configured historical, external forecast and
	 * simulated forecast sets. If none has a value, time0 stays unchanged. Every failure,
	 * including the check for no configured sets, is rethrown as a WorkflowPluginException.
	 */
	private void setTime0ToLatestNonMissing() throws Exception
	{
		try
		{
			TimeSeriesSetComplexType[] tsSetCastors = getConfiguredTimeSeries();
			if (tsSetCastors.length == 0)
			{
				throw new WorkflowPluginException(
						"At least one externalHistorical or externalForecast or simulatedForecast time series should be configured when setTime0ToLatestNonMissing=true");
			}

			TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(tsSetCastors, taskRunDescriptor, moduleConfigFile);
			long lastNonMissingDate = timeSeriesView.readInfos(timeSeriesSets).combine().getLastValueTime();
			if (lastNonMissingDate == Long.MIN_VALUE)
			{
				if (log.isDebugEnabled())
					log.debug("Cannot set time0 to the time of latest non missing since the series doesn't have any non missing");
				return;
			}

			// The logged period is the sets' relative period resolved against time0 before the
			// shift.
			log.info("Last non missing value found at %tc in period %s", lastNonMissingDate, timeSeriesSets.getRelativePeriod().toPeriod(taskRunDescriptor.getTime0()));
			setTaskRunDescriptorTime0(lastNonMissingDate);
		}
		catch (Exception e)
		{
			throw new WorkflowPluginException(ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Concatenates the historical, external forecast and simulated forecast sets in that order; it
	 * returns an empty array when none are configured.
	 */
	private TimeSeriesSetComplexType[] getConfiguredTimeSeries()
	{
		TimeSeriesSetComplexType[] tsForTime0 = new TimeSeriesSetComplexType[0];
		if (castor.getExternalHistoricalTimeSeriesCount() > 0)
			tsForTime0 = ObjectArrayUtils.join(tsForTime0, castor.getExternalHistoricalTimeSeries());

		if (castor.getExternalForecastTimeSeriesCount() > 0)
			tsForTime0 = ObjectArrayUtils.join(tsForTime0, castor.getExternalForecastTimeSeries());

		if (castor.getSimulatedForecastTimeSeriesCount() > 0)
			tsForTime0 = ObjectArrayUtils.join(tsForTime0, castor.getSimulatedForecastTimeSeries());

		return tsForTime0;
	}
}
