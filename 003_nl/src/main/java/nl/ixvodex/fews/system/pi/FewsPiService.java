/*
 * Declares the operations of a PI service. These cover conversion of values to and from display
 * units, stage–discharge conversion, and time series queries by filter, segment or module
 * instance. They also cover data sets stored per node, the creation, running, waiting for and
 * cancelling of tasks, and storing and fetching of module parameter sets, data sets, states and
 * log messages. Queries return their content as a String, or as byte[] in the binary variants. The
 * interface fixes no format for that content.
 */
package nl.ixvodex.fews.system.pi;

import java.util.Date;

public interface FewsPiService {
    long getLastUpdateTime();

    String getDisplayUnit(String parameterId);

    /**
     * Takes a parameter id and an array of values and returns a float array;
     * inverseConvertToDisplayUnitValue below takes the same arguments.
     */
    float[] convertToDisplayUnitValue(String parameterId, float[] values);

    float[] inverseConvertToDisplayUnitValue(String parameterId, float[] values);

    /**
     * Stage-to-discharge conversion takes a location id and a time with the values;
     * convertDischargeToStage below takes the same inputs in a different order.
     */
    float[] convertStageToDischarge(float[] values, String locationId, long time);

    float[] convertDischargeToStage(float[] discharges, String locationId, long timeInMillis);

    /**
     * This overload selects by a single time and qualifier id; the next two take a start and end
     * time, a time zero and a time step id instead.
     */
    String getTimeSeriesForFilter(String filterId, Date time, String qualifierId, String[] parameterIds, String[] locationIds, boolean isForecast);

    String getTimeSeriesForFilter(String filterId, Date startTime, Date endTime, Date timeNull, String timeStepId, String[] parameterIds, String[] locationIds, boolean isForecast);

    /**
     * Extends the previous overload with a boolean named dummy and a qualifier id to skip.
     */
    String getTimeSeriesForFilter(String filterId, Date startTime, Date endTime, Date timeNull, String timeStepId, String[] parameterIds, String[] locationIds, boolean isForecast, boolean dummy, String qualifierToSkip);

    /**
     * Takes the same selection arguments as the overload above, minus the dummy flag, and returns
     * only headers.
     */
    String getTimeSeriesHeadersForFilter(String filterId, Date startTime, Date endTime, Date timeNull, String timeStepId, String[] parameterIds, String[] locationIds, boolean isForecast, String qualifierToSkip);

    String[] getSelectedFilterIds();

    String[] getSelectedLocationIds();

    String[] getSelectedParameters();

    String[] getAllNodesWithDataset();

    String[] getAllDataSetsIdsForNode(String nodeId, String extension);

    /**
     * Data sets are addressed by a node id plus a data set id. getAllDataSetsIdsForNode lists the
     * ids for one node, restricted by an extension.
     */
    byte[] getDataSet(String nodeId, String dataSetId);

    long getDataSetCreationTime(String nodeId, String dataSetId);

    String getDescription(String nodeId, String dataSetId);

    void deleteDataSet(String nodeId, String dataSetId);

    void updateDataSet(String nodeId, String dataSetId, byte[] content, String description, String userId);

    /**
     * Unlike updateDataSet, saveDataSet takes no data set id and returns a String.
     */
    String saveDataSet(String nodeId, byte[] data, String extension, String userId);

    void uploadDataSets();

    long getLastModificationTimeDataSets();

    String getTimeSeriesForSegment(String moduleId, String segmentId, Date timeNull, boolean isForecast);

    String getTimeSeriesForSegment(String moduleId, String segmentId, Date startTime, Date endTime, Date timeNull, boolean isForecast);

    String getActiveSegmentId();

    String getRatingCurves(String[] ratingCurveIdsToInclude);

    String getClientConfigFile(String fileName, String extension);

    String createTask(String taskId);

    Date getSystemTime(String taskRunId);

    void setSystemTime(Date systemTime);

    String getTimeZoneId(String taskRunId);

    /**
     * Takes its process, segment, time step, time window and time zone as arguments and returns a
     * String.
     */
    String runTask(String startProcess, String segment, String timeStepId, Date startTime, Date endTime, Date timeNull, String timeZoneId, String externalForecastTime, String userData, String userId);

    String[] getColdStateIds(String moduleInstanceId, String taskRunId);

    /**
     * Takes a task run id, a process to wait for and a wait time in milliseconds, and returns a
     * boolean.
     */
    boolean waitForTask(String taskRunId, String waitForProcess, int milliSecondsToWait);

    void cancelTask(String taskRunId, String taskName);

    int[] getEnsembleMemberIndices(String moduleInstanceId, String ensembleId);

    void putTimeSeries(String moduleInstanceId, String locationId, String parameterId, String qualifierId, String timeSeriesText, int ensembleMemberIndex);

    /**
     * Unlike putTimeSeries above, this takes bytes instead of text, adds a station name and an int
     * unit conversions mode, and takes no ensemble member index.
     */
    void putTimeSeriesBinary(String moduleInstanceId, String locationId, String parameterId, String qualifierId, byte[] bytes, String stationName, int unitConversionsMode);

    void putTimeSeriesForFilters(String moduleInstanceId, String filterId, byte[] timeSeriesBytes, boolean isForecast);

    void putModuleParameterSet(String moduleInstanceId, String parameterSetId, String parameterSetText, String taskRunId, Date startTime, Date endTime, String description, int ensembleMemberIndex);

    void putModuleDataSet(String moduleInstanceId, String dataSetId, String fileName, byte[] content, Date startTime, Date endTime, String description, int ensembleMemberIndex);

    void putState(String moduleInstanceId, String taskRunId, String stateId, String stateLabel, byte[] stateBytes, String description, int ensembleMemberIndex);

    void putLogMessage(String taskRunId, String message);

    byte[] getModuleDataSet(String moduleInstanceId, String dataSetId, String taskRunId, int ensembleMemberIndex);

    String getModuleParameterSet(String moduleInstanceId, String parameterSetId, String taskRunId, int ensembleMemberIndex);

    Date[] getAvailableStateTimes(String moduleInstanceId, String taskRunId);

    byte[] getModuleStateBinary(String moduleInstanceId, String stateLabel, Date stateTime, String taskRunId, int ensembleMemberIndex);

    String getTimeSeries(String moduleInstanceId, String filterId, String timeStepId, Date startTime, Date endTime, Date timeNull, String[] parameterIds, String[] locationIds, String qualifierId, int ensembleMemberIndex, boolean isForecast);

    String getTimeSeriesHeaders(String moduleInstanceId, String filterId, String timeStepId, Date startTime, Date endTime, Date timeNull, String[] parameterIds, String[] locationIds, String qualifierId, int ensembleMemberIndex, boolean isForecast);

    /**
     * Takes the same selection arguments as getTimeSeries above, without the isForecast flag, and
     * returns bytes.
     */
    byte[] getTimeSeriesBytes(String moduleInstanceId, String filterId, String timeStepId, Date startTime, Date endTime, Date timeNull, String[] parameterIds, String[] locationIds, String qualifierId, int ensembleMemberIndex);

    String getLogMessages(String taskRunId, String logLevel);

    /**
     * Overload that selects log messages through a LogFilter, which can narrow by event code, time
     * range and level.
     */
    String getLogMessages(LogFilter logFilter);

    String getFilters(String moduleInstanceId);

    /**
     * Locations are looked up within a module instance and filter for one parameter; getParameters
     * does the reverse for one location.
     */
    String getLocations(String moduleInstanceId, String filterId, String parameterId);

    String getParameters(String moduleInstanceId, String filterId, String locationId);
}
