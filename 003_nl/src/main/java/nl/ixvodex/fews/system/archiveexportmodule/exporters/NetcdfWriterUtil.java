/*
 * Finds the time series that a workflow's task run wrote and narrows them for a NetCDF export, and
 * checks that the chosen headers fit in one file. A caller first picks a task run: the given run
 * if it belongs to the workflow, otherwise the current or last run of that workflow.
 * getTimeSeriesHeadersCreatedInTaskRun then builds a view for that run and reads its infos inside
 * database-reading marks. It keeps only non-parametric scalar and grid series and applies any
 * configured time-series filters. The two check methods throw when headers repeat a
 * parameter/location/ensemble/member combination or span more than one ensemble id.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NetcdfWriterUtil {

  private static final Logger log = LogManager.getLogger();

  private NetcdfWriterUtil() {
  }

  /**
   * Keeps an info only when it has no domain parameters and its value type is one of the given
   * types, matched by reference. It returns NONE instead of an empty collection, so callers can
   * test for "nothing" by identity with NONE.
   */
  private static TimeSeriesInfos getTimeSeriesInfoForSupportedValueType(TimeSeriesInfos timeSeriesInfos, TimeSeriesValueType... timeSeriesValueTypes) {
    ArrayList<TimeSeriesInfo> tsInfos = new ArrayList<>(timeSeriesInfos.size());
    for (int i = 0, n = timeSeriesInfos.size(); i < n; i++) {
      TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(i);
      // skip parametric TS.
      if (!timeSeriesInfo.getTimeSeriesSet().getDomainParameters().isEmpty()) continue;
      if (ObjectArrayUtils.containsReference(timeSeriesValueTypes, timeSeriesInfo.getValueType())) {
        tsInfos.add(timeSeriesInfo);
      }
    }
    if (tsInfos.isEmpty()) {
      return TimeSeriesInfos.NONE;
    } else {
      return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFrom(tsInfos));
    }
  }

  private static FewsTimeSeriesHeaders filterTimeSeriesHeaders(FewsTimeSeriesHeaders headers,
                                                               TimeSeriesFilters timeSeriesFilters) {
    // With NONE every header passes unchanged. Otherwise a header stays when any single filter
    // applies to it, so the filters combine as OR, and the headers keep their order.
    if (timeSeriesFilters == TimeSeriesFilters.NONE) return headers;

    List<FewsTimeSeriesHeader> filteredList = new ArrayList<>(headers.size());
    for (int i = 0, n = headers.size(); i < n; i++) {
      FewsTimeSeriesHeader timeSeriesHeader = headers.get(i);
      if (timeSeriesFilters.appliesToAny(timeSeriesHeader))
        filteredList.add(timeSeriesHeader);
    }
    return new FewsTimeSeriesHeaders(filteredList);
  }

  private static TimeSeriesFilters createFilters(TimeSeriesFilterComplexType[] timeSeriesFilterTypes,
                                                 RegionConfig regionConfig,
                                                 ConfigFile configFile) throws Exception {
    // An empty configuration gives NONE, which callers read as "no filtering".
    if(timeSeriesFilterTypes.length < 1) return TimeSeriesFilters.NONE;

    List<TimeSeriesFilter> filters = new ArrayList<>(timeSeriesFilterTypes.length);
    for (TimeSeriesFilterComplexType timeSeriesFilterType : timeSeriesFilterTypes) {
      // Each configured group is built with GMT as its time zone. Null or NONE results are skipped
      // rather than added.
      TimeSeriesFilter filter = TimeSeriesFilter.createFromCastor(timeSeriesFilterType.
              getTimeSeriesFilterGroup(), regionConfig, TimeZoneUtils.GMT, configFile);
      if (filter != null && filter != TimeSeriesFilter.NONE) {
        filters.add(filter);
      }
    }
    return new TimeSeriesFilters(filters);
  }
  
  private static FewsTimeSeriesHeaders getTimeSeriesHeadersForTaskRun(TaskRunDescriptor taskRunDescriptor,
                                                                      TimeSeriesView timeSeriesView,
                                                                      DataStore dataStore) throws DataStoreException {
    TimeSeriesInfos infos;
    // The reading marks bracket the readInfos call. The finally block sets the finished mark even
    // when reading throws, so a failed read does not leave the blobs marked as reading.
    dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReading();
    try {
      infos = timeSeriesView.readInfos(new SystemActivityDescriptor[]{taskRunDescriptor.getSystemActivityDescriptor()});
    } finally {
      dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
    }
    // A run that wrote nothing gives NONE here. The identity check on NONE in
    // getTimeSeriesHeadersCreatedInTaskRun depends on this.
    if (infos.size() < 1) {
      return FewsTimeSeriesHeaders.NONE;
    }
    return timeSeriesView.createTimeSeriesHeaders(getTimeSeriesInfoForSupportedValueType(infos, TimeSeriesValueType.SCALAR, TimeSeriesValueType.GRID));
  }

  private static TaskRunDescriptor getLatestTaskRun(DataStore dataStore, WorkflowDescriptor workflowDescriptor) {
    // Takes the last element of the array returned for the workflow id, so "latest" relies on that
    // array's ordering.
    TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowId(workflowDescriptor.getId());
    // return null when workflow has not been run.
    return taskRunDescriptors.length > 0 ? taskRunDescriptors[taskRunDescriptors.length - 1] : null;
  }

  /**
   * When the given run belongs to the workflow it is used as is. Otherwise the two-argument
   * overload picks a run, and its NONE result is turned into null here, so this overload signals
   * "no run" with null while the other returns NONE.
   */
  public static TaskRunDescriptor getSelectedTaskRunDescriptor(DataStore dataStore, WorkflowDescriptor workflowDescriptor,
                                                                TaskRunDescriptor taskRunDescriptor) {
    // check whether taskRunDescriptor is taskRunDescriptor of workflow
    TaskRunDescriptor selectedTaskRunDescriptor;
    if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowDescriptor.getId())) {
      selectedTaskRunDescriptor = taskRunDescriptor;
    } else {
      selectedTaskRunDescriptor = getSelectedTaskRunDescriptor(dataStore, workflowDescriptor);
      if (selectedTaskRunDescriptor == TaskRunDescriptor.NONE) {
        return null;
      }
    }
    return selectedTaskRunDescriptor;
  }

  public static TaskRunDescriptor getSelectedTaskRunDescriptor(DataStore dataStore, WorkflowDescriptor workflowDescriptor) {
    TaskRunDescriptor activeTaskRun;
    // Forecast workflows prefer the current run resolved through the module run descriptors and
    // fall back to the last run when there is none. Other workflows always take the last run.
    if (workflowDescriptor.isForecast()) {
      // get the workflow most recent in time.
      activeTaskRun = dataStore.getRuns().getTaskRunDescriptors().getCurrentByWorkflowDescriptor(workflowDescriptor, dataStore.getRuns().getModuleRunDescriptors());
      if (activeTaskRun == null) {
        activeTaskRun = getLatestTaskRun(dataStore, workflowDescriptor);
      }
    } else {
      // get the last run workflow
      activeTaskRun = getLatestTaskRun(dataStore, workflowDescriptor);
    }
    if (activeTaskRun == null) {
      if (log.isDebugEnabled()) {
        log.debug("No task run found for workflow Id {}", workflowDescriptor.getId());
      }
      return TaskRunDescriptor.NONE;
    }
    return activeTaskRun;
  }

  public static FewsTimeSeriesHeaders getTimeSeriesHeadersCreatedInTaskRun(DataStore dataStore,
                                                                           TaskRunDescriptor runDescriptor,
                                                                           TaskRunDescriptor selectedTaskRunDescriptor,
                                                                           ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                           Ensemble ensemble,
                                                                           TimeSeriesFilterComplexType[] timeSeriesFilterTypes,
                                                                           ConfigFile configFile) throws Exception {
    final TimeSeriesView timeSeriesView = createTimeSeriesViewForTaskRun(dataStore, runDescriptor,
            selectedTaskRunDescriptor, moduleInstanceDescriptor, ensemble);

    FewsTimeSeriesHeaders filteredHeaders;
    // The infos are read for the selected run through a view created for runDescriptor.
    // createTimeSeriesViewForTaskRun narrows that view to the selected run when the two differ.
    final FewsTimeSeriesHeaders createdTimeSeriesHeaders = getTimeSeriesHeadersForTaskRun(selectedTaskRunDescriptor, timeSeriesView, dataStore);
    if (createdTimeSeriesHeaders == FewsTimeSeriesHeaders.NONE) {
      if (log.isDebugEnabled()) {
        log.debug("No time series has been created by workflow " + selectedTaskRunDescriptor.getTaskDescriptor().getWorkflowId());
      }
      filteredHeaders = FewsTimeSeriesHeaders.NONE;
    } else {
      // The filters are built with the region config from runDescriptor's run time, not from the
      // selected run.
      TimeSeriesFilters filters = createFilters(timeSeriesFilterTypes, runDescriptor.getRunTime().getRegionConfig(), configFile);
      filteredHeaders = filters != TimeSeriesFilters.NONE ? filterTimeSeriesHeaders(createdTimeSeriesHeaders, filters) : createdTimeSeriesHeaders;

      // An empty result after filtering is normalised to NONE. Callers therefore see the same NONE
      // for "the workflow wrote nothing" and "nothing matched the configured filters".
      if (filteredHeaders.isEmpty()) {
        if (log.isDebugEnabled()) {
          log.debug("No time series, created in workflow " + selectedTaskRunDescriptor.getTaskDescriptor().getWorkflowId() +
                  ", match the configured <timeSeries>");
        }
        filteredHeaders = FewsTimeSeriesHeaders.NONE;
      }
    }
    return filteredHeaders;
  }

  public static TimeSeriesView createTimeSeriesViewForTaskRun(DataStore dataStore,
                                                              TaskRunDescriptor runDescriptor,
                                                              TaskRunDescriptor selectedTaskRunDescriptor,
                                                              ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                              Ensemble ensemble) throws DataStoreException {
    TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(
        runDescriptor, moduleInstanceDescriptor, ensemble);
    // When the selected run differs from runDescriptor, the view is restricted to series added by
    // that specific run. When they are equal by fastEquals, the view keeps the mode that
    // createTimeSeriesView gave it.
    if (!selectedTaskRunDescriptor.fastEquals(runDescriptor)) {
      timeSeriesView.setTaskRunSelection(selectedTaskRunDescriptor);
      timeSeriesView.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
    }

    timeSeriesView.setThresholdsVisible(true);
    return timeSeriesView;
  }

  /**
   * Groups keys by parameter id, each key being location id, ensemble id and ensemble member id.
   * For example, two headers with parameter H, location L1, ensemble E and member 0 make the
   * second one log and throw, while the same location with member 1 passes. An empty array passes.
   */
  public static void checkIfParametersAndLocationsAreUnique (TimeSeriesHeader[] timeSeriesHeaders) throws Exception {
    Set<TripleKey> locations;
    Map<String, Set<TripleKey>> parametersAndLocationKeys = new HashMap<>();
    for (int headerCounter = 0; headerCounter < timeSeriesHeaders.length; headerCounter++) {
      TimeSeriesHeader timeSeriesHeader = timeSeriesHeaders[headerCounter];
      String parameterId = timeSeriesHeader.getParameterId();
      String locationId = timeSeriesHeader.getLocationId();
      locations = parametersAndLocationKeys.get(parameterId);
      TripleKey locationKey = new TripleKey(locationId, timeSeriesHeader.getEnsembleId(), timeSeriesHeader.getEnsembleMemberId());

      // The first header seen for a parameter starts that parameter's set with its key, so the
      // duplicate test only runs from the second header of a parameter onward.
      if (locations == null) {
        locations = new HashSet<> ();
        locations.add(locationKey);
        parametersAndLocationKeys.put(parameterId, locations);
      } else {
        if (locations.contains(locationKey)) {
          log.error("There is already a time series " +
                  "mapped to the following combination. " +
                  "parameterid:" + parameterId +
                  " locationid:" + locationId +
                  " ensembleid:" + timeSeriesHeader.getEnsembleId() +
                  " and ensemblemember:" + timeSeriesHeader.getEnsembleMemberId());
          throw new Exception("Combination of Parameter and Locations should be unique!");
        }
        locations.add(locationKey);
      }
    }
  }

  /**
   * Collects the distinct ensemble ids. More than one makes it throw with each id followed by ";",
   * in HashSet iteration order, which is not fixed. A null id counts as a distinct value, and an
   * empty array passes.
   */
  public static void checkIfAllHeadersHaveTheSameEnsemble(TimeSeriesHeader[] headers) throws Exception {
    Set<String> headerEnsembleIds = new HashSet<>();
    for(TimeSeriesHeader header : headers) {
      headerEnsembleIds.add(header.getEnsembleId());
    }
    if (headerEnsembleIds.size() > 1) {
      StringBuilder ensembleIds = new StringBuilder();
      headerEnsembleIds.forEach(ensembleId -> {
        ensembleIds.append(ensembleId);
        ensembleIds.append(";");
      });
      throw new Exception("The following ensemble ids were found:" + ensembleIds + ", only 1 ensemble id should be exported to a single file");
    }
  }
}
