/*
 * Checks the configured workflow ids, collects the import runs of those workflows that are at
 * least the configured minimal age, and has the time series view amalgamate them oldest first.
 * Only the runs the view reports as amalgamated then get their expiry set to now, are marked for
 * an expiry update, are released from memory and are purged through the rolling barrel. run stores
 * the data store and task run that the cleanup step reads, so it must set them first.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.ImportAmalgamateComplexType;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateTimeSeriesType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

/**
 * Amalgamates the TimeSeries records of the specified workflowIds. Does only amalgamated records which
 * are older than the specified minimalAge.
 *
 */

public class ImportAmalgamate implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(ImportAmalgamate.class);
	/**
	 * Both fields are set by run and read by deleteObsoleteImportRuns.
	 */
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;

    // Methods
    public ImportAmalgamate() {	}

	@Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		// Flushes the data store before any configuration or run lookup.
		this.dataStore.flush();
		ConfigFile configFile = taskRunDescriptor.getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
		ImportAmalgamateComplexType complexType = configFile.unmarshal(ImportAmalgamateComplexType.class,taskRunDescriptor);
		long minimalAgeMillis = CastorUtils.createTimeSpanFromCastor(complexType.getImportRunMinimalAge());
		Set<String> workflowIds = new HashSet<>();
		WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRegionConfig().getWorkflowDescriptors();
		// Each id must exist, must not be a forecast workflow and must not be this task's own
		// workflow. Any violation throws before anything is changed, and duplicate ids collapse in
		// the set.
		int n = complexType.getWorkflowIdCount();
		for (int i=0;i<n;i++) {
			String workflowId =complexType.getWorkflowId(i);
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
			if ( workflowDescriptor  == null)
				throw new Exception("Unknown workflow id "+workflowId);
			if ( workflowDescriptor.isForecast())
				throw new Exception("Do not list forecast workflows "+workflowId);
			if (taskRunDescriptor.getTaskDescriptor().getWorkFlowId().equals(workflowId)) {
				throw new Exception("Do not list the amalgamate workflow to amalgamate, only pure import workflows:"+workflowId);
			}
			workflowIds.add(workflowId);
		}

		TaskRunDescriptor[] importRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(workflowIds);
		// No runs for these workflows returns silently. Runs that exist but are all too young are
		// logged.
		if (importRunDescriptors.length == 0) return;
		TaskRunDescriptor[] oldEnoughRunDescriptors = getOldEnoughImportRuns(importRunDescriptors, minimalAgeMillis);
		if (oldEnoughRunDescriptors.length == 0) {
			log.info("Amalgamate.Info:No import runs found to amalgamate");
			return;
		}
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor,moduleInstanceDescriptor, ensemble);
		timeSeriesView.setOnlyModifiedPartOfExternalArraysStored(false);
		timeSeriesView.setValidatedOnWrite(false);
		// Modifiers are hidden and writes are not validated, so the view amalgamates stored values
		// as full arrays.
		timeSeriesView.setModifiersVisible(false);
		//import runs should be merged with oldest first.
		Arrays.sort(oldEnoughRunDescriptors, Collections.reverseOrder(TaskRunDescriptor.NEW_TO_OLD_COMPARATOR));
		TaskRunDescriptor[]  amalgamatedImportRuns = timeSeriesView.amalgamate(oldEnoughRunDescriptors);
		// Only the runs returned by amalgamate are expired, not every run that was old enough.
		deleteObsoleteImportRuns(amalgamatedImportRuns);
	}

    private static TaskRunDescriptor[] getOldEnoughImportRuns(TaskRunDescriptor[] taskRunDescriptors, long minimalAgeMillis) {
		final TaskRunDescriptor[] res = new TaskRunDescriptor[taskRunDescriptors.length];
		// Age is measured from now rounded to whole seconds. Example: with a seven-day minimal
		// age, a run created eight days ago qualifies, while one created six days ago is dropped.
		long currentTimeMillis = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		int j=0;

		for (int i = 0; i < taskRunDescriptors.length; i++) {
			TaskRunDescriptor descriptor = taskRunDescriptors[i];
			if (currentTimeMillis-descriptor.getCreationTime()>=minimalAgeMillis)
				res[j++] = descriptor;
		}

		// Qualifying runs keep their input order, and the array is trimmed to the number found.
		return ObjectArrayUtils.resize(res, j);
	}

    /**
     * Marks the amalgamated import runs for an expiry update, updates the expiry times, releases the expired
     * data from memory and runs the rolling barrel.
     * @param taskRunDescriptors importRunDescriptors
     * @throws Exception exception
     */
    private void deleteObsoleteImportRuns(TaskRunDescriptor[] taskRunDescriptors)
            throws Exception {
        // A single now is used throughout: marks are dated one minute before it, expiry times are
        // set to it, and expired data is removed as of it.
        long now = System.currentTimeMillis();
        log.info("Amalgamate:Info:Add pending update expiry times");
        RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
            recordRemover.markForecastForExpiryUpdate(new Date(now - 60000), systemActivityDescriptor.getId(), taskDescriptor.getId(), RecordUpdateTimeSeriesType.EXTERNAL_HISTORICAL);
            taskDescriptor.setExpiryTime(now);
        }
        log.info("Amalgamate:Info:Update expiry times in local data store");
        // A new RecordRemover applies the pending expiry updates that the marks above recorded.
        recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
        recordRemover.updateExpiryTimes();
        log.info("Release expired data from memory");
        // The pending expiry times read back here tell removeExpired which data to release from
        // memory.
        final UpdatedExpiryTimes updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(dataStore.getDataSource());
        dataStore.removeExpired(now, updatedExpiryTimes);
        log.info("Run rolling barrel");
		// Uses this module's own task run from the field, not the import runs that the loop
		// variable named.
		RollingBarrel rollingBarrel = new RollingBarrel(dataStore.getDataSource(),taskRunDescriptor);
		rollingBarrel.run();
    }
}
