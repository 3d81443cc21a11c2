/*
 * Imports archived NetCDF data into the data store for two kinds of request. For an observed-data
 * request, the requested time series groups are registered with an importer and the single file is
 * imported. The store is then flushed, the series are read back over the metadata start and end
 * times, and gaps or missing values are given flag 13. For a simulated-data request, new archived
 * activity, task and task run descriptors are created for the record's workflow, and every listed
 * .nc file is imported under them. Both paths end in importNetcdfFile, which loads a path either
 * over the file server URL or from the local data folder. The task run descriptor created by the
 * last simulation import is kept in a field for the getter.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class OpenArchiveDataImporter implements ExternalDataSourceDataImporter {

	private static final Logger log = Logger.getLogger(OpenArchiveDataImporter.class);

	private final DataStore dataStore;
	/**
	 * Only importSimulations replaces this value, so it stays NONE until a simulation import runs.
	 */
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
	private final String fileServerUrl;
	private final String dataFolder;
	private final boolean runInBackGround;

	/**
	 * The file server URL and data folder are read from the archive system config once here and
	 * used by every later import.
	 */
	public OpenArchiveDataImporter(DataStore dataStore, boolean runInBackGround) {
		this.dataStore = dataStore;
		final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		fileServerUrl = archive.getFileServerUrl();
		dataFolder = archive.getDataFolder();
		this.runInBackGround = runInBackGround;
	}

	/**
	 * Returns null if the last simulation import failed before its task run was added, because
	 * importSimulations clears the field first.
	 */
	public TaskRunDescriptor getTaskRunDescriptorFromImportedForecast() {
		return taskRunDescriptor;
	}

	@Override
	public void importFromExternalDataSource(SingleExternalDataImportRequest singleExternalDataImportRequest) throws Exception {
		// A null request, or a request of any other type, is ignored without error.
		if (singleExternalDataImportRequest == null)
			return;
		if (singleExternalDataImportRequest instanceof SingleObservedDataOpenDapImportRequest) {
			importObservations((SingleObservedDataOpenDapImportRequest) singleExternalDataImportRequest);
		} else if (singleExternalDataImportRequest instanceof SingleSimulatedDataImportRequest) {
			importSimulations((SingleSimulatedDataImportRequest) singleExternalDataImportRequest);
		}
	}

	private void importSimulations(SingleSimulatedDataImportRequest singleExternalDataImportRequest) throws Exception {
		final SimulatedMetaDataRecord simulatedMetaDataRecord = singleExternalDataImportRequest.getGeoNetworkMetaData();

		long timeZero = simulatedMetaDataRecord.getTimeZero();
		final ArrayList<String> downloadUrls = simulatedMetaDataRecord.getNetcdfFiles();

		// The field is cleared before the workflow lookup, so a missing workflow leaves null here
		// instead of a descriptor from an earlier import.
		taskRunDescriptor = null;
		final String workflowId = simulatedMetaDataRecord.getWorkflowId();
		final WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor == null) {
			throw new DataStoreException("Workflow " + workflowId + " not found");
		}
		TaskProperties taskProperties = new TaskProperties(workflowDescriptor, simulatedMetaDataRecord.getTimeZero());
		final String taskRunId = simulatedMetaDataRecord.getTaskRunId();
		// The archived activity takes its task run id from the metadata record, and the task and
		// task run below are attached to it.
		final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addArchived(taskRunId, SystemActivityType.ARCHIVE_INTEGRATION);
		TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(systemActivityDescriptor, SystemActivityType.ARCHIVE_INTEGRATION, taskProperties);
		taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor, simulatedMetaDataRecord.getDispatchTime());

		// The run is marked running before any file is imported, and nothing in this method
		// changes that status afterwards.
		taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);

		// One importer, tied to the new activity and the record's time zero, is shared by every
		// file of the run.
		NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), timeZero, false,
			dataStore.getConfig().getDefaultRegionConfig());
		for (String url : downloadUrls) {
			// The suffix check is case-sensitive, so "run/a.nc" is imported while "run/a.NC" or
			// "run/meta.xml" is skipped silently.
			if (!url.endsWith(".nc")) continue;
			log.debug("Starting import for URL:" + url);
			importNetcdfFile(url, importer);
		}
	}

	/**
	 * Failures here are logged and rethrown unchecked, so the caller sees a failed observation
	 * import.
	 */
	private void importObservations(SingleObservedDataOpenDapImportRequest singleExternalDataImportRequest) {
		final ObservedMetaDataRecord observedMetaDataRecord = singleExternalDataImportRequest.getObservedMetaDataRecord();
		try {
			NetcdfArchiveFileImporter netcdfArchiveFileImporter;
			try {
				// Observations are imported under the shared archive integration activity, with
				// the current clock time as time zero.
				netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(
					dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
					System.currentTimeMillis(), false, dataStore.getConfig().getDefaultRegionConfig()
				);
			} catch (Exception e) {
				// The wrapped exception is caught again by the outer catch, which logs it and
				// wraps it a second time.
				throw new RuntimeException(e);
			}
			final Iterator<TimeSeriesGroup> timeSeriesGroupIterator = singleExternalDataImportRequest.getIterator();
			final ArrayList<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
			while (timeSeriesGroupIterator.hasNext()) {
				final TimeSeriesGroup timeSeriesGroup = timeSeriesGroupIterator.next();
				// The group is registered before the set is built, so a group whose set comes back
				// null is still imported but is left out of the missing-value pass.
				netcdfArchiveFileImporter.addRequestedTimeSeriesGroup(timeSeriesGroup);
				final TimeSeriesSet timeSeriesSet =
					TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, 1,
						dataStore.getConfig().getDefaultRegionConfig(), RelativePeriod.NEVER, false);
				if (timeSeriesSet == null) {
					log.error("Error when trying to import data from the archive, it was not possible to create a time series set from a timeseries group");
					continue;
				}
				//read the same as originals
				list.add(timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS));
			}
			importNetcdfFile(observedMetaDataRecord.getRelativePathNetcdfFile(), netcdfArchiveFileImporter);
			// Flushing happens before writeMissingValues, which reads the stored series back
			// through a new view.
			dataStore.flush();
			writeMissingValues(observedMetaDataRecord, list);
		} catch (Exception e) {
			log.error("Error when trying to read observedMetaDataRecord:" + observedMetaDataRecord, e);
			throw new RuntimeException(e);
		}
	}

	private void importNetcdfFile(String relativePathNetcdfFile, NetcdfArchiveFileImporter netcdfArchiveFileImporter) throws Exception {
		// Running in the background, or having no data folder configured, forces the file server
		// route even when a local copy may exist.
		if (runInBackGround || dataFolder == null) {
			String url = fileServerUrl + "/" + relativePathNetcdfFile;
			// Backslashes are converted across the whole string, so a server URL S joined with
			// "obs\a.nc" becomes S + "/obs/a.nc".
			final URL importURL = new URL(url.replace('\\', '/'));
			netcdfArchiveFileImporter.importNetcdfFile(importURL, ValueType.SCALAR, Period.ANY_TIME);
		} else {
			// The relative path is resolved against the configured data folder on the local file
			// system.
			final File importFile = new File(dataFolder, relativePathNetcdfFile);
			netcdfArchiveFileImporter.importNetcdfFile(importFile, ValueType.SCALAR, Period.ANY_TIME);
		}
	}

	/**
	 * Writes missing values in case times are missing within the period that values are expected according to meta data startTime and endTime
	 */
	private void writeMissingValues(ObservedMetaDataRecord observedMetaDataRecord, ArrayList<TimeSeriesSet> list) throws DataStoreException {
		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), observedMetaDataRecord.getStartTime());
		// Archive missing values are kept on read so that existing missing entries reach the
		// flagging step.
		timeSeriesView.setRemoveArchiveMissingOnRead(false);
		// The view is forced to exactly the metadata period, whatever period the sets would
		// otherwise cover.
		final Period overrulingViewPeriod = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
		timeSeriesView.setOverrulingViewPeriod(overrulingViewPeriod);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		timeSeriesView.setValidatedOnWrite(false);
		final TimeSeriesSets timeSeriesSets = new TimeSeriesSets(list);
		final TimeSeriesArrays arrays = timeSeriesView.read(timeSeriesSets);
		// Flags are recorded per array, and only arrays marked modified are written back after all
		// of them have been processed.
		boolean[] modified = new boolean[arrays.size()];
		for (int i = 0; i < arrays.size(); i++) {
			final TimeSeriesArray timeSeriesArray = arrays.get(i);
			if (timeSeriesArray.getTimeStep().isRegular()) {
				modified[i] = setMissingsInEquidistantTimeSeries(timeSeriesArray);
			} else {
				modified[i] = setMissingsInNonEquidistantTimeSeries(timeSeriesArray, overrulingViewPeriod);
			}
		}
		for (int i = 0; i < modified.length; i++) {
			if (modified[i]) {
				timeSeriesView.write(arrays.get(i));
			}
		}
	}

	/**
	 * Sets flag 13 when gaps occur in non equidistant time series, checking each day of the period
	 */
	private static boolean setMissingsInNonEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, Period overrulingViewPeriod) {
		long startTime = overrulingViewPeriod.getStartTime();
		long endTime = overrulingViewPeriod.getEndTime();
		// The period is widened to whole days, with the start rounded down and the end rounded up
		// to a day boundary, so a period from 10:00 on day 1 to 06:00 on day 3 is checked at each
		// day boundary from day 1 through day 4.
		startTime = SimpleEquidistantTimeStep.DAY.isValidTime(startTime) ? startTime : SimpleEquidistantTimeStep.DAY.previousTime(startTime);
		endTime = SimpleEquidistantTimeStep.DAY.isValidTime(endTime) ? endTime : SimpleEquidistantTimeStep.DAY.nextTime(endTime);
		// Each day boundary with no value in the array gets a NaN value with flag 13, while
		// existing values are left untouched.
		for (long time = startTime; time <= endTime; time += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
			final int index = timeSeriesArray.indexOfTime(time);
			if (index == -1) {
				timeSeriesArray.putValue(time, Float.NaN, (byte) 13);
			}
		}
		// Returns true even when no value was added, so a non-equidistant series is always written
		// back.
		return true;
	}

	/**
	 * Sets flag 13 when missing value is found in equidistant time series
	 */
	private static boolean setMissingsInEquidistantTimeSeries(TimeSeriesArray timeSeriesArray) {
		// Returns false for an empty array, or when no value is missing, so the caller skips the
		// write.
		boolean modified = false;
		for (int i = 0; i < timeSeriesArray.size(); i++) {
			if (timeSeriesArray.isMissingValue(i)) {
				timeSeriesArray.setFlag(i, (byte) 13);
				modified = true;
			}
		}
		return modified;
	}
}
