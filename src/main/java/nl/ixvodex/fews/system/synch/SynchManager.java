package nl.ixvodex.fews.system.synch;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.system.scheduler.QueueListener;

/**
 * Interface of the synchronisation manager which controls the synchronisation of a master controller
 * instance with the one from which this instance was cloned. It uploads data to and downloads data
 * from the parent on a task basis.
 *
 */
public interface SynchManager extends SynchSource, QueueListener
{
	/**
	 * Status of the given activity: queued, running or executed.
	 */
	public ActivityStatus getStatus(SynchActivity taskId);

	/**
	 * Schedules a download of the blob with this id; throws SynchException when it cannot be
	 * scheduled.
	 */
	public void scheduleBlobDownload(String blobId) throws SynchException;
	
	/**
	 * Returns the current synch profile
	 *
	 * @return SynchProfile - The current synch profile
	 */
	public SynchProfile getCurrentProfile();

	/**
	 * Returns whether the initial synchronisation is completed.
	 *
	 * @param time - Last synchronisation time
	 * @return boolean - True if synchronisation is complete, False otherwise
	 */
	public boolean initialSynchCompleted(long time);

	/**
	 * Returns the last synchronisation time for the given synchronisation task.
	 *
	 * @param task - The synchronisation task
	 * @return Date - The last synchronisation time
	 */
	public Date getLastSynchTime(SynchActivity task);
	
	/**
	 * Last synchronisation time of the download-all activity, as opposed to a single task given to
	 * getLastSynchTime.
	 */
	public Date getLastSynchTimeDownloadAll();

	/**
	 * Returns the master controller ID.
	 *
	 * @return String - The master controller ID
	 */
	public String getMcId();
	
	

	/**
	 * Returns all synch activities
	 *
	 * @return Collection - The collection of synch activities
	 */
	public Collection<SynchActivity> getSynchActivities();

	/**
	 * Returns whether the specified task is the last task of the configuration synchronisation.
	 *
	 * @param taskId - The task id
	 * @return boolean - True if the is the last task of the configuration synch, false otherwise
	 */
	public boolean isLastSynchActivityForConfigManager(String taskId);

	/**
	 * Returns all task ids of the requested or queued upload / download tasks 
	 *
	 *
	 * @return Collection - The collection of task id (String) values
	 */
	public Collection<String> getQueuedActivityIds();

	/**
	 * Returns whether the synch manager is reconnecting to parent MC.
	 *
	 * @return boolean - True if synch manager is reconnecting to parent MC, False otherwise
	 */
	public boolean isReconnecting();
	
	/**
	 * Returns whether the synch manager is started.
	 *
	 * @return boolean - True if synch manager is started, False otherwise
	 */
	public boolean isStarted();

	/**
	 * Returns whether synchronisation is running, i.e. if tasks are running or queued or if synch manager is
	 * reconnecting to parent MC.
	 *
	 * @return boolean - True if synchronisation is running, False otherwise
	 */
	public boolean isSynchronising();

	/**
	 * Sets the delete flag for the records specified
	 *
	 * @param tableId - The table id
	 * @param recordMaps - The records to mark
	 */
	public void markRecordsForDeletion(String tableId, Map[] recordMaps);

	/**
	 * Pauses the running TaskRuns 
	 */
	public void pauseTasks();

	/**
	 * Download the configuration from the parent
	 *
	 * @throws SynchException - Download failed
	 */
	public void performConfigurationDownload() throws SynchException;

	/**
	 * Perform synchronisation download all
	 *
	 * @throws SynchException - Download all failed
	 */
	public void performDownloadAll() throws SynchException;
	
	/**
	 * PerformRedownload All
	 */
	public void performRedownloadAll(Date since) throws SynchException;	

	/**
	 * Downloads the fews-sessions table from the parent
	 *
	 * @throws SynchException - Download not possible
	 */
	public void performFewsSessionsDownload() throws SynchException;

	
	/**
	 * Performs synchronisation upload all for specified profile
	 *
	 * @param profileId - Name of the profile
	 * @param forceUpload - If true records that are locked will still be uploaded
	 * @throws SynchException - Upload all failed
	 */
	public void performUploadAll(String profileId, boolean forceUpload) throws SynchException;
	/**
	 * Performs records pending update expiry upload
	 *
	 * @throws SynchException - Upload failed
	 */
	public void performRecordsPendingUpdateExpiryUpload() throws SynchException;	 

	/**
	 * Resume task scheduling.
	 */
	public void resumeTasks();

	/**
	 * Download a configuration from the parent
	 */
	public void scheduleConfigurationDownload() throws SynchException;

	/**
	 * Schedules a module data set download from the parent; throws SynchException when it cannot
	 * be scheduled.
	 */
	public void scheduleModuleDataSetDownload() throws SynchException;

	/**
	 * Configuration upload to be scheduled.
	 *
	 * @throws SynchException -
	 */
	public void scheduleConfigurationUpload() throws SynchException;

	/**
	 * Downloads the fews-sessions table from the parent
	 *
	 * @throws SynchException - Download not possible
	 */
	public void scheduleFewsSessionsDownload() throws SynchException;

	/**
	 * Schedule a new forecast download from the parent
	 *
	 * @param forecastId - The id of the forecast
	 */
	public void scheduleForecastDownload(String forecastId) throws SynchException;

	/**
	 * Schedules one run of the synch activity with the given id, limited to the task run when
	 * taskRunId is not null; useLastSynchTime limits it to what changed since the last run.
	 */
	public void schedule(String activityId, String taskRunId, boolean useLastSynchTime) throws SynchException;

	/**
	 * Schedules an upload of the current forecast with the given id; throws SynchException when it
	 * cannot be scheduled.
	 */
	public void scheduleCurrentForecastUpload(String forecastId) throws SynchException;

	/**
	 * Creates a task for the log entries upload and puts it on the queue
	 *
	 * @param profileId - The name of the profile
	 * @throws SynchException - Log entries upload failed
	 */
	public void scheduleLogEntriesUpload(String profileId) throws SynchException;

	/**
	 * Creates a task for the modifiers upload and puts it on the queue
	 *
	 * @param profileId - The name of the profile
	 * @throws SynchException - Synchronisation upload failed
	 */
	public void scheduleModifiersUpload(String profileId) throws SynchException;

	/**
	 * Downloads the tasks table from the parent
	 *
	 * @throws SynchException - Download not possible
	 */
	public void scheduleTasksDownload() throws SynchException;

	/**
	 * Schedules an upload of the tasks table to the parent; throws SynchException when it cannot
	 * be scheduled.
	 */
	public void scheduleTasksUpload() throws SynchException;

	/**
	 * Schedules a WhatIf run set upload 
	 *
	 * @throws SynchException -
	 */
	public void scheduleWhatIfScenariosUpload() throws SynchException;
	/**
	 * Schedules a records pending update expiry upload 
	 *
	 * @throws SynchException -
	 */
	public void scheduleRecordsPendingUpdateExpiryUpload() throws SynchException;

	/**
	 * Starts the synch manager.
	 *
	 * @throws SynchException - Error starting the synch manager
	 */
	public void start() throws SynchException;

	/**
	 * Stops the synch manager.
	 *
	 * @throws SynchException - Error stopping the synch manager
	 */
	public void stop() throws SynchException;
	
	/**
	 * check if the last synch activity of the specified type was successful
	 * 
	 */
	public boolean isSynchronisationSuccessful(String activityId);

	/**
	 * Status of a synch activity.
	 */
	public enum ActivityStatus
	{
		/**
		 * QUEUED means waiting on the queue, RUNNING means in progress and EXECUTED means
		 * finished.
		 */
		QUEUED, EXECUTED, RUNNING;
	}

}
