/*
 * Declares, without implementing, the operations callers use on this service: unit and
 * stage/discharge conversions of float arrays, time series reads as strings or bytes by filter,
 * segment or task run, and create, read, update and delete of data sets per node. It also covers
 * reading and writing module states, parameter sets and data sets, and creating, running, waiting
 * for and cancelling tasks. Times are passed as Date or long with time zones as id strings, and
 * ensemble members are chosen by an int index.
 */
package nl.ixvodex.fews.system.pi;

import java.util.Date;

public interface FewsPiService {

    long getLastUpdateTime();

    String getDisplayUnit(String parameterId);

    /**
     * Takes and returns float arrays per parameter id; whether the returned array is the input
     * array is left to the implementation.
     */
    float[] convertToDisplayUnitValue(String parameterId, float[] values);

    float[] inverseConvertToDisplayUnitValue(String parameterId, float[] values);

    /**
     * Unlike the display-unit conversions, these are keyed by a location id and a long time rather
     * than by a parameter id.
     */
    float[] convertStageToDischarge(float[] values, String locationId, long time);

    float[] convertDischargeToStage(float[] values, String locationId, long time);

    //Monitoring or forecasting
    String getTimeSeriesForFilter(String filter, Date startTimeOfDate, String timeZoneId, String[] locationIds, String[] parameterIds, boolean includeFlags);

    /**
     * The overloads grow from a single start date to a start, end and forecast time; here
     * includeFlags is the only output option.
     */
    String getTimeSeriesForFilter(String filter, Date startTime, Date endTime, Date forecastTime, String timeZoneId, String[] locationIds, String[] parameterIds, boolean includeFlags);

    /**
     * Adds includeMissing and a format string to the previous overload.
     */
    String getTimeSeriesForFilter(String filter, Date startTime, Date endTime, Date forecastTime, String timeZoneId, String[] locationIds, String[] parameterIds, boolean includeMissing, boolean includeFlags,String format);

    /**
     * Takes the same selection as the format overload but has no includeFlags argument.
     */
    String getTimeSeriesHeadersForFilter(String filter, Date startTime, Date endTime, Date forecastTime, String timeZoneId, String[] locationIds, String[] parameterIds, boolean includeMissing,String format);

    /**
     * The three getSelected methods take no arguments, so what they return comes from state held
     * by the implementation.
     */
    String[] getSelectedFilterIds();

    String[] getSelectedLocationIds();

    String[] getSelectedParameters();


    //Dataset CRUD methods
    String[] getAllNodesWithDataset();

    /**
     * A role and a node id filter narrow the listing; getDataSet and getDataSetCreationTime take
     * the same kind of node filter after the data set id.
     */
    String[] getAllDataSetsIdsForNode(String role, String nodeIdFilter);

    byte[] getDataSet(String dataSetId, String nodeIdFilter);

    long getDataSetCreationTime(String dataSetId, String nodeIdFilter);

    String getDescription(String dataSetId, String nodeId);

    /**
     * Argument order differs: nodeId comes before dataSetId here and in updateDataSet, but after
     * it in getDataSet and getDescription.
     */
    void deleteDataSet(String nodeId, String dataSetId);

    void updateDataSet(String nodeId, String dataSetId, byte[] content, String roles, String description);

    /**
     * Unlike updateDataSet, this takes no data set id and returns a String; both pass roles as a
     * single String.
     */
    String saveDataSet(String nodeId, byte[] content, String roles, String description);

    void uploadDataSets();

    long getLastModificationTimeDataSets();

    //------------------------------------------------- SEGMENTS -------------------------------------------------

    /**
     * @param format time series format of the returned string
     * @return time series as string
     */
    String getTimeSeriesForSegment(String xmlForecastConfig,String format,Date forecastTime,boolean setIsNotificationSubscribedOnSegment);

    /**
     * Same name as the XML-config overload, but the configuration parameter is named
     * JSONForecastConfig and a start and end time are added.
     */
    String getTimeSeriesForSegment(String JSONForecastConfig,String format,Date startTime,Date endTime,Date forecastTime,boolean setIsNotificationSubscribedOnSegment);

    String getActiveSegmentId();

    String getRatingCurves(String[] locationIds);
    /**
     * The second overload adds a time zone id.
     */
    String getRatingCurves(String[] locationIds, String timeZoneId);

    /**
     * @param fileName expected filename
     * @param altName alternate filename
     */
    String getClientConfigFile(String fileName, String altName);

    //------------------------------------------------- STATE UPDATE -------------------------------------------

    String getModifiers(String modifierName);

    /**
     * The only method here declaring throws Exception, so callers must handle a checked exception.
     */
    String putModifiers(String timeSeries, boolean includeFlags) throws Exception;


    //-----------------------system services-----------------------------------------------------------------------

    /*
    * Create a FEWS task.
    *
    * @return task id
    */
    String createTask(String simulator);

    /**
     * getSystemTime takes a time zone id, while setSystemTime takes only a Date.
     */
    Date getSystemTime(String rawTimeZoneId);

    void setSystemTime(Date time);

    String getTimeZoneId(String locationId);

    /**
     * Takes the run window as start, end and run Dates with a time zone id, and returns a String.
     */
    String runTask(String moduleInstanceId, String taskId, String runParameters, Date startDate, Date endDate, Date runDate, String freeTextRunDescriptor, String rawTimeZoneId, String description, String useAlternateIniFile);

    String[] getColdStateIds(String rawTimeZoneId, String taskId);

    /**
     * Returns a boolean; sleepInterval is an int whose unit the interface does not fix.
     */
    boolean waitForTask(String taskRunId, String rawTimeZoneId, int sleepInterval);

    void cancelTask(String taskRunId, String rawTimeZoneId);

    //Ensemble, Monte Carlo
    int[] getEnsembleMemberIndices(String moduleInstanceId, String taskRunIdParameter);

    /**
     * The String and binary variants share locationId, parameterId and the ensemble index; only
     * the binary one carries a unit, and it takes its byte data after the ids.
     */
    void putTimeSeries(String data, String timeZoneOffsetParameter, String parameterType, String locationId, String parameterId, int ensembleMemberIndex);

    void putTimeSeriesBinary(String timeZoneOffsetParameter, String parameterType, String locationId, String parameterId, byte[] data, String unit, int ensembleMemberIndex);

    void putTimeSeriesForFilters(String filterId, String parameterType, byte[] data, boolean includeFlags);

    /**
     * Shares the start and end Dates and ensemble index with putModuleDataSet; the parameter set
     * is passed as a String named xmlElement, the data set as bytes.
     */
    void putModuleParameterSet(String stateType, String xmlElement, String taskRunIdParameter, String filter,
                               Date startDate, Date endDate, String description, int ensembleMemberIndex);

    void putModuleDataSet(String stateType, String usageNode, String taskRunIdParameter, byte[] data,
                          Date startDate, Date endDate, String label, int ensembleMemberIndex);

    void putState(String stateType, String locationId, String timeSeriesSetId, String taskRunIdParameter, byte[] data, String missingDateTimeFormatParameter, int ensembleMemberIndex);

    void putLogMessage(String taskId,String text);

    byte[] getModuleDataSet(String filter, String taskRunIdParameter, String filterPattern, int ensembleMemberIndex);

    String getModuleParameterSet(String excludeFilter, String needsState, String location, int ensembleMemberIndex);

    Date[] getAvailableStateTimes(String filter, String taskRunIdParameter);

    byte[] getModuleStateBinary(String stateTimeParameter, String taskRunIdParameter, Date stateTime, String excludeFilter, int ensembleMemberIndex);

    /**
     * getTimeSeries, getTimeSeriesHeaders and getTimeSeriesBytes take the same selection
     * arguments; the bytes variant has no includeFlags.
     */
    String getTimeSeries(String targetDateTimeFormatParameter, String targetTimeZoneId, String filter,
                         Date startTime, Date endTime, Date forecastTime,
                         String[] locationIds, String[] parameterIds, String taskRunIdParameter, int ensembleMemberIndex, boolean includeFlags);

    String getTimeSeriesHeaders(String targetDateTimeFormatParameter, String targetTimeZoneId, String filter,
                                Date startTime, Date endTime, Date forecastTime,
                                String[] locationIds, String[] parameterIds, String taskRunIdParameter, int ensembleMemberIndex, boolean includeFlags);

    byte[] getTimeSeriesBytes(String targetDateTimeFormatParameter, String targetTimeZoneId, String filter,
                              Date startTime, Date endTime, Date forecastTime,
                              String[] locationIds, String[] parameterIds, String taskRunIdParameter, int ensembleMemberIndex);

    String getLogMessages(final String role, final String taskRunId);

    /**
     * Adds a start and end time window to the two-argument form.
     */
    String getLogMessages(final String role, final String taskRunId, Date startTime, Date endTime);

    String getFilters(String timeZoneId);

    /**
     * getLocations and getParameters both take a separator string, passed last.
     */
    String getLocations(String zones, String filter, String seperator);

    String getParameters(String unitSystem, String timeZoneId, String seperator);
}
