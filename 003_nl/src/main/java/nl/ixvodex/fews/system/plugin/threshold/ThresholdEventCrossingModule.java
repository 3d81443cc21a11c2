/*
 * Reads the time series tied to the region's threshold value sets and passes each one to a
 * ThresholdController, which checks it for threshold crossings. run first stores the data store,
 * task run and module instance in fields, because the helper methods read them later.
 * createHeadersList builds the headers to read. It splits off rate thresholds that have their own
 * relative period, and through remainExternalAndSimulatedByRunningTaskRun it keeps only series
 * that still need checking in this run. When a forecast-available threshold is configured,
 * candidate events are first built from the latest approved forecast runs and handed to the
 * controller together with the series.
 */
package nl.ixvodex.fews.system.plugin.threshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RateThresholdValue;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdEventCrossingModule implements WorkflowPlugin {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Caps the debug messages about events rejected as old. The counter below is increased only in
	 * createPotentialForecastAvailableEvents and nothing resets it, so at most five such messages
	 * are logged over the life of this instance, not per run.
	 */
	private static final int MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT = 5;
	private int oldThresholdEventLogMessageCount = 0;

	/**
	 * These three fields are null until run assigns them. createHeadersList,
	 * remainExternalAndSimulatedByRunningTaskRun and determinePotentialForecastAvailableEvent read
	 * them, so they must only be called from within run.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private DataStore dataStore = null;

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		log.info("EventCrossingModule.Started: Event crossing module started");
		// The fields must be set before createHeadersList is called below, because that method and
		// its filter dereference taskRunDescriptor.
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		final RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

		// read the relevant time series from the databases and store in viewData
		final TimeSeriesView tsView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		tsView.setThresholdsVisible(true);

		final ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
		final ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();

		// One controller is built per run and reused for every inspected header.
		final ThresholdController thresholdController = new ThresholdController(thresholdGroups, thresholdValueSets, dataStore, taskRunDescriptor);

		final List<FewsTimeSeriesHeader> headerList = createHeadersList(tsView, thresholdValueSets);
		// All selected series are read in a single call, and each result array is looked up again
		// by its header in the loop.
		final TimeSeriesArrays arrays = tsView.read(new FewsTimeSeriesHeaders(headerList.toArray(new FewsTimeSeriesHeader[headerList.size()])));

		for (FewsTimeSeriesHeader header : headerList) {
			final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
			// Headers that carry no threshold value set are skipped rather than treated as an
			// error.
			if (thresholdValueSet == null) continue; // no threshold value set for this series
			// A set with considerQualifiers=false aborts the whole run with a configuration error.
			// Headers earlier in the list have already been inspected by the time this throws.
			if (!thresholdValueSet.isConsiderQualifiers()) {
				throw configFile.error("Threshold values set %s with configured considerQualifiers=false can not be used by the ThresholdEventCrossingModule\n%s", thresholdValueSet.getId(), thresholdValueSet.getConfigFile());
			}

			ArrayList<ThresholdEvent> forecastAvailableThresholdEvents = null;
			// Only search for potential forecast available events if:
			// - A forecastAvailableThreshold is configured in this thresholdValueSet.
			// - A forecastAvailableThreshold is configured in the thresholdGroup
			if (thresholdValueSet.getForecastAvailableThreshold() != null && thresholdGroups.getForecastAvailableThreshold() != null) {
				if (log.isInfoEnabled()) log.info("determine forecast available ThresholdEvents: " + thresholdValueSet.getId());
				forecastAvailableThresholdEvents = determinePotentialForecastAvailableEvent(thresholdGroups.getForecastAvailableThreshold().getIntId(), thresholdValueSet, thresholdValueSet.getTimeSeriesSets(), ensemble, thresholdGroups);
			}

			if(log.isDebugEnabled())log.debug("inspecting series for thresholdValueSetId: " + thresholdValueSet.getId());
			final TimeSeriesArray array = arrays.get(header);
			if(log.isDebugEnabled())log.debug("inspecting timeseries: " + header + " array: " +array);
			// Each series is inspected over its own array period, so a header extended by a
			// relative view period is checked over that longer span.
			thresholdController.inspect(thresholdValueSet, array, null, null,null, header, array.getPeriod(), true, forecastAvailableThresholdEvents);

		}
		log.info("EventCrossingModule.Completed: Event crossing module completed");
	}

	/** Creates a timeSeriesHeader list based on the threshold value sets.
	 * According to this list a timeseries array is read from the datastore.
	 * For the threshold value set the relativeViewPeriod is used to extend the timeSeriesHeaders accordingly.
	 * @return List<FewsTimeSeriesHeaders> List of timeseries headers
	 */
	private List<FewsTimeSeriesHeader> createHeadersList(TimeSeriesView tsView, ThresholdValueSets thresholdValueSets) throws Exception {
		// Headers are appended in the iteration order of the value sets. For one value set, each
		// rate threshold with a relative period adds its own group of headers.
		List<FewsTimeSeriesHeader> list = new ArrayList<FewsTimeSeriesHeader>();
		for (Iterator it = thresholdValueSets.iterator(); it.hasNext();) {
			final ThresholdValueSet thresholdValueSet = (ThresholdValueSet)it.next();
			final TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
			// This flag records whether any rate threshold of the current set has its own relative
			// period. If so, the set's plain time series sets are not read. For example, with rate
			// thresholds [P1, P2] that both have periods, two header groups are added and the
			// fallback is skipped. With [P1, no period], the second one throws a configuration
			// error.
			boolean isRelativeViewPeriodHeader =  false;
			int rateThresholdCount = thresholdValueSet.getRateThresholdValuesCount();
			for (int i = 0; i < rateThresholdCount; i++) {
				final RateThresholdValue rateThresholdValue = thresholdValueSet.getRateThresholdValue(i);
				//if timeseriesSet contains a relative period these headers should use this period to read viewdata
				if (rateThresholdValue.getRelativePeriod() != null) {
					// The set's time series sets are rebuilt with the rate threshold's relative
					// period, which widens what gets read.
					final TimeSeriesSets newTimeSeriesSets = timeSeriesSets.createForRelativeViewPeriod(rateThresholdValue.getRelativePeriod());
					// The derived value set holds only this one rate threshold plus the widened
					// time series sets, and it keeps the original set's id.
					final ThresholdValueSet newThresholdValueSet = thresholdValueSet.createForRateThreshold(rateThresholdValue, thresholdValueSet.getId()).createForTimeSeriesSets(newTimeSeriesSets, thresholdValueSet.getId());
					final FewsTimeSeriesHeaders headers = tsView.createTimeSeriesHeaders(newTimeSeriesSets);
					for (int j = 0; j < headers.size(); j++) {
						FewsTimeSeriesHeader header = headers.get(j);
						// Each header gets a value set resolved for its own parameter, location,
						// the run's time0, and its display-unit and local-datum flags.
						header.setThresholdValueSet(newThresholdValueSet.createResolvedThresholdValueSet(header.getParameter(), header.getLocation(), taskRunDescriptor.getTime0(), header.isDisplayUnitUsed(), header.isLocalDatum(), null));
					}
					isRelativeViewPeriodHeader = true;
					list.addAll(remainExternalAndSimulatedByRunningTaskRun(headers));
				} else if (isRelativeViewPeriodHeader) {
					throw thresholdValueSet.getConfigFile().error("When using a specific relative view period for a threshold, make sure all thresholds within the threshold value set thresholds have a specific relative view period configured.");
				}
			}
			// When no rate threshold has its own period, the headers come from the set's
			// configured time series sets unchanged.
			if (!isRelativeViewPeriodHeader) {
				list.addAll(remainExternalAndSimulatedByRunningTaskRun(tsView.createTimeSeriesHeaders(timeSeriesSets)));
			}
		}

		return list;
	}

	/**
	 * Keeps only the headers to be checked in this run, in their original order. An external
	 * series is kept unless the workflow restricts checks to changed series. Every other header is
	 * kept only if it has a resolved time series group and the run time reports that group as
	 * changed for the header's module instance and ensemble member.
	 */
	private List<FewsTimeSeriesHeader> remainExternalAndSimulatedByRunningTaskRun(FewsTimeSeriesHeaders headers) {
		final List<FewsTimeSeriesHeader> remainExternalAndApprovedByRunningTaskRunFewsTimeSeriesHeaders = new ArrayList<FewsTimeSeriesHeader>(headers.size());
		final WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getRunTime().getWorkflowDescriptor();
		final int headersCount = headers.size();
		for (int j = 0; j < headersCount; j++) {
			final FewsTimeSeriesHeader header = headers.get(j);
			// external series are always checked, unless only changed series should be checked
			if(header.getTimeSeriesType().isExternal() && !workflowDescriptor.isOnlyCheckThresholdChangedSeries()){
				remainExternalAndApprovedByRunningTaskRunFewsTimeSeriesHeaders.add(header);
			}else{
				final TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroups();
				// A header without a resolved group is dropped without a log message.
				if (timeSeriesGroup != null) {
					if (taskRunDescriptor.getRunTime().isTimeSeriesChanged(timeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember())){
						if(log.isInfoEnabled())log.info(String.format("Time series change detected in current run %s, checking threshold events for %s", taskRunDescriptor.getId(), header));
						remainExternalAndApprovedByRunningTaskRunFewsTimeSeriesHeaders.add(header);
					}else{
						if(log.isDebugEnabled())log.debug(String.format("No time series change detected in current run %s so no checking threshold events for %s", taskRunDescriptor.getId(), header));
					}
				}
			}
		}
		return remainExternalAndApprovedByRunningTaskRunFewsTimeSeriesHeaders;
	}

	/**
	 * This method finds, for every time series set with a forecast parameter, the latest approved task run within the
	 * forecastAvailableThreshold period, then it retrieves the time series arrays of these task runs.
	 * Now a ThresholdEvent for each array is created. This is done by the createPotentialForecastAvailableEvents.
	 * @param rateForecastAvailableThresholdId
	 * @param thresholdValueSet
	 * @param timeSeriesSets
	 * @param ensemble
	 * @param thresholdGroups
	 * @return the potential forecast available threshold events, empty if none
	 * @throws Exception
	 */
	private ArrayList<ThresholdEvent> determinePotentialForecastAvailableEvent(final int rateForecastAvailableThresholdId,
			final ThresholdValueSet thresholdValueSet,
			final TimeSeriesSets timeSeriesSets,
			final Ensemble ensemble,
			final ThresholdGroups thresholdGroups) throws Exception {
		ArrayList<ThresholdEvent> potentialForecastAvailableThresholdEvents = new ArrayList<ThresholdEvent>(0);
		// Only time series sets whose parameter id is one of the forecast parameters configured
		// for the forecast-available threshold are considered.
		Set<String> parameters = thresholdValueSet.getForecastAvailableThreshold().getForecastParameterIds();
		List<TimeSeriesSet> filteredTimeSeriesSetList = new ArrayList<TimeSeriesSet>(timeSeriesSets.size());
		final int timeSeriesSetsSize = timeSeriesSets.size();
		for (int i = 0; i < timeSeriesSetsSize; i++) {
			TimeSeriesSet set = timeSeriesSets.get(i);
			if (parameters.contains(set.getParameter().getId())) {
				filteredTimeSeriesSetList.add(set);
			}
		}

		final TimeSeriesSets filteredTimeSeriesSets = new TimeSeriesSets(filteredTimeSeriesSetList);
		// If no set matches, the method returns an empty list, not null.
		if (!filteredTimeSeriesSets.isEmpty()) {
			//first get the latest approved task runs, then retrieve the time series arrays of these task runs.
			final TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
			final long time0 = taskRunDescriptor.getTime0();
			// The window is counted back from time0: from time0 minus periodEnd to time0 minus
			// periodBegin. For example, with time0 10000, periodBegin 1000 and periodEnd 4000, the
			// window is 6000 to 9000, so periodEnd is the larger offset.
			final Period viewPeriod = new Period(time0 - thresholdValueSet.getForecastAvailableThreshold().getPeriodEnd(), time0 - thresholdValueSet.getForecastAvailableThreshold().getPeriodBegin());

			List<TimeSeriesSet> timeSeriesSetList = new ArrayList<TimeSeriesSet>(filteredTimeSeriesSets.size());
			List<TaskRunDescriptor> taskRunDescriptorList = new ArrayList<TaskRunDescriptor>(filteredTimeSeriesSets.size());
			final int filteredTimeSeriesSetsSize = filteredTimeSeriesSets.size();
			for (int i = 0; i < filteredTimeSeriesSetsSize; i++) {
				final TimeSeriesSet timeSeriesSet = filteredTimeSeriesSets.get(i);
				// For each set, the latest approved task run with matching series in the window is
				// looked up. Sets with no such run are dropped, and the two lists grow together,
				// so index i of one matches index i of the other.
				final TaskRunDescriptor latestApprovedTaskRunDescriptor = timeSeriesBlobs.getLatestApprovedTaskRunDescriptor(TimeSeriesViewUtils.getTimeSeriesQueries(timeSeriesBlobs.getTimeSeriesGroups(), timeSeriesSet, viewPeriod));
				if (latestApprovedTaskRunDescriptor != null) {
					timeSeriesSetList.add(timeSeriesSet);
					taskRunDescriptorList.add(latestApprovedTaskRunDescriptor);
				}
			}
			if (!timeSeriesSetList.isEmpty()) {
				final TimeSeriesSets timeSeriesSetsForLatestTaskrunsWithAvailableForecast = new TimeSeriesSets(timeSeriesSetList);
				final TaskRunDescriptorSelection taskRunDescriptorSelection = TaskRunDescriptorSelection.asSelection(taskRunDescriptorList);
				// A separate view is limited to the selected task runs, so the read returns data
				// from those approved runs rather than the main view's default data.
				final TimeSeriesView tsView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
				tsView.setThresholdsVisible(true);
				tsView.setTaskRunSelection(taskRunDescriptorSelection);
				final TimeSeriesArrays timeSeriesArrays = tsView.read(timeSeriesSetsForLatestTaskrunsWithAvailableForecast);
				// The forecast-available threshold id from the value set is passed along with the
				// group's integer id, which is used to set the event's type and direction.
				potentialForecastAvailableThresholdEvents = createPotentialForecastAvailableEvents(timeSeriesArrays, rateForecastAvailableThresholdId, thresholdValueSet, thresholdValueSet.getForecastAvailableThreshold().getForecastAvailableThresholdId(), taskRunDescriptor, thresholdGroups);
			}
		}
		return potentialForecastAvailableThresholdEvents;
	}

	/**
	 * @param arrays
	 * @param rateForecastAvailableThresholdId
	 * @param thresholdValueSet
	 * @param forecastAvailableThresholdId
	 * @param taskRunDescriptor
	 * @param thresholdGroups
	 */
	private ArrayList<ThresholdEvent> createPotentialForecastAvailableEvents(TimeSeriesArrays arrays,
			int rateForecastAvailableThresholdId,
			ThresholdValueSet thresholdValueSet,
			String forecastAvailableThresholdId,
			TaskRunDescriptor taskRunDescriptor,
			ThresholdGroups thresholdGroups) {
		ArrayList<ThresholdEvent> thresholdEvents = new ArrayList<ThresholdEvent>();
		final int arraysSize = arrays.size();
		for (int i = 0; i < arraysSize; i++) {
			// For every timeSeriesArray create a threshold forecast Available ThresholdEvent.
			// Only create a ThresholdEvent if timeseries are available.
			final TimeSeriesArray array = arrays.get(i);
			// Arrays with no values at all produce no event, so the result can hold fewer events
			// than arrays.
			if (!array.isCompletelyMissing()) {
				ThresholdEvent thresholdEvent;
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				// The event's time0 comes from the series itself, not from the current task run.
				final long timeSeriesTime0 = ThresholdTimeSeriesUtils.getTimeSeriesTime0(array);
				assert header.getModuleInstanceId() != null;
				try {
					/*
					 * Create threshold event for forecast-available threshold
					 */
					thresholdEvent = new ThresholdEvent(-1,
							taskRunDescriptor.getSystemActivityDescriptor(),
							(short) -1,
							header.getModuleInstanceId(),
							thresholdValueSet,
							header.getParameterId(),
							header.getLocationId(),
							forecastAvailableThresholdId,
							null,
							null,
							header.getTimeSeriesType(),
							/*Run date*/taskRunDescriptor.getDispatchTime(),
							timeSeriesTime0,
							VirtualTime.currentTimeMillis(),
							0.0F,
							null,
							false,
							Long.MIN_VALUE,
							null,
							Long.MIN_VALUE,
							null);
					// Type and crossing direction are derived from the integer threshold id looked
					// up in the threshold groups.
					thresholdEvent.initThresholdTypeAndCrossingDirectionUsingIntId(rateForecastAvailableThresholdId, forecastAvailableThresholdId,  thresholdGroups);
					thresholdEvent.setLocationName(header.getLocationName());
				} catch (ThresholdEvent.OldThresholdEventException e) {
					// ignore
					if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT && log.isDebugEnabled()) {
						// Either the constructor or the init call may throw this exception. The
						// event is then skipped, and only the first five cases are logged, and
						// only at debug level.
						log.debug("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage());
						oldThresholdEventLogMessageCount++;
					}
					continue;
				}
				// Only events built without an exception reach the returned list.
				thresholdEvents.add(thresholdEvent);
			}
		}
		return thresholdEvents;
	}

}
