package nl.ixvodex.fews.system.pi;

import java.util.Date;

/**
 * This interface fixes only signatures, so return formats, null handling and failures are decided
 * by each implementation.
 */
public interface FewsPiService
{
public long getLastUpdateTime();

/**
 * Get the display unit for a parameter in the FEWS Config
 *
 * @param parameterId
 * @return display unit as String
 */
public String getDisplayUnit(String parameterId);

/**
 * Convert a native unit value to a display unit value
 *
 * @param parameterId
 * @param values
 * @return converted values
 */
public float[] convertToDisplayUnitValue(String parameterId, float[] values);

/**
 * Convert a display unit value to a native unit value
 *
 * @param parameterId
 * @param values
 * @return converted values
 */
public float[] inverseConvertToDisplayUnitValue(String parameterId, float[] values);

/**
 * convert stage to discharge using the rating curve at locationId using the stage values
 *
 * @param values an array of stage values
 * @param locationId
 * @param time0 the date for picking up active rating curve
 * @return converted values
 */
public float[] convertStageToDischarge(float[] values, String locationId, long time0);

/**
 * convert discharge to stage using the rating curve at locationId using discharge values
 *
 * @param values an array of discharge values
 * @param locationId
 * @param time0 the date for picking up active rating curve
 * @return converted values
 */
public float[] convertDischargeToStage(float[] values, String locationId, long time0);

/**
 * Overload that takes only time0; the next overload adds an explicit startTime and endTime.
 */
public String getTimeSeriesForFilter(String filterId, Date time0, String timeZoneId, String[] parameterIds, String[] locationIds, boolean includeForecasts);

public String getTimeSeriesForFilter(String filterId, Date startTime, Date endTime, Date time0, String timeZoneId, String[] parameterIds, String[] locationIds, boolean includeForecasts);

public String[] getSelectedFilterIds();

public String[] getSelectedLocationIds();

public String[] getSelectedParameters();

/**
 * Get all the nodes with Dataset.
 */
public String[] getAllNodesWithDataset();

/**
 * Get all the DataSet Ids for the give node and module instance id
 *
 * @param nodeId
 * @param moduleInstanceId String containing the name of the ModuleInstance.
 * @return String[] of the DataSet IDs
 */
public String[] getAllDataSetsIdsForNode(String nodeId, String moduleInstanceId);

public byte[] getDataSet(String dataSetId, String nodeId, String moduleInstanceId);

public String getDescription(String dataSetId, String nodeId, String moduleInstanceId);

public void deleteDataSet(String dataSetId, String nodeId, String moduleInstanceId);

public void updateDataSet(String dataSetId, String nodeId, byte[] content, String description, String moduleInstanceId);

/**
 * Create a new Dataset in FEWS.
 *
 * @param dataSetId      The id of the DataSet.
 * @param nodeDataId String containing the node where the DataSet resides.
 * @param content        byte array content of the new DataSet.
 * @param description    String containing the client's description
 * @param instanceId     String containing the name of the ModuleInstance.
 */
public void saveDataSet(String dataSetId, String nodeDataId, byte[] content, String description, String instanceId);

/**
 * Same split as getTimeSeriesForFilter: this form takes only time0, the next adds startTime and
 * endTime.
 */
public String getTimeSeriesForSegment(String moduleInstanceId, String segmentId, Date time0, boolean includeForecasts);

public String getTimeSeriesForSegment(String moduleInstanceId, String segmentId, Date startTime, Date endTime, Date time0, boolean includeForecasts);

public String getActiveSegmentId();

public String getRatingCurves(String[] parameterIds);

public String getClientConfigFile(String configFileId, String moduleInstanceId);

public String createTask(String workflowKey);

public Date getSystemTime(String timeZoneId);

public String getTimeZoneId(String locationId);

public String runTask(String taskRunner, String instanceId, String taskId, Date time0, Date startTime, Date endTime, String timeZone, String parameterSetId, String configString, String outputFilter);

public String[] getColdStateIds(String currentInstanceId, String unused);

/**
 * The wait limit is given in whole seconds as an int.
 */
public boolean waitForTask(String taskRunner, String taskName, int seconds);

public void cancelTask(String taskRef, String jobDescription);

/**
 * The int indices here match the int ensembleMemberIndex taken by the put and getTimeSeries
 * methods.
 */
public int[] getEnsembleMemberIndices(String instanceId, String ensembleId);

public void putTimeSeries(String clientId, String taskId, String moduleInstanceId, String timeSeriesContent, String ensembleId, int ensembleMemberIndex);

/**
 * Binary form of putTimeSeries: the headers travel as a separate String and the values as bytes.
 */
public void putTimeSeriesBinary(String clientId, String taskId, String moduleInstanceId, String timeSeriesHeaders, byte[] timeSeriesContent, String ensembleId, int ensembleMemberIndex);

public void putModuleParameterSet(String clientId, String taskId, String moduleInstanceId, String parameterSetContent, Date startTime, Date endTime, String ensembleId, int ensembleMemberIndex);

public void putModuleDataSet(String clientId, String taskId, String moduleInstanceId, byte[] dataSetContent, Date startTime, Date endTime, String ensembleId, int ensembleMemberIndex);

public void putState(String clientId, String taskId, String moduleInstanceId, String stateDescriptor, byte[] stateContent, String ensembleId, int ensembleMemberIndex);

public void putLogMessage(String nodeID, String message);

/**
 * getModuleDataSet and getModuleParameterSet take the same arguments and differ only in returning
 * bytes or a String.
 */
public byte[] getModuleDataSet(String descriptor, String tilde, String parameters, int part);

public String getModuleParameterSet(String descriptor, String tilde, String parameters, int part);

public Date[] getAvailableStateTimes(String libId, String binary);

public byte[] getModuleStateBinary(String descriptor, String state, Date time0, String tildE, int part);

/**
 * These three methods share one parameter list and differ only in what they return: a String, a
 * headers String, or bytes.
 */
public String getTimeSeries(String clientId, String taskId, String filterId, Date startTime, Date endTime, Date time0, String[] parameterIds, String[] locationIds, String ensembleId, int ensembleMemberIndex, boolean includeForecasts);

public String getTimeSeriesHeaders(String clientId, String taskId, String filterId, Date startTime, Date endTime, Date time0, String[] parameterIds, String[] locationIds, String ensembleId, int ensembleMemberIndex, boolean includeForecasts);

public byte[] getTimeSeriesBytes(String clientId, String taskId, String filterId, Date startTime, Date endTime, Date time0, String[] parameterIds, String[] locationIds, String ensembleId, int ensembleMemberIndex, boolean includeForecasts);

/**
 * A final parameter in an interface method does not bind implementing methods.
 */
public String getLogMessages(final String moduleInstanceId, String logLevel);

}
