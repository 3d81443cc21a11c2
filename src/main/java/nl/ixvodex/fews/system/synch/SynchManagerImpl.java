package nl.ixvodex.fews.system.synch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.tables.SynchTimesTable;
import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobComparator;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.scheduler.QueueEvent;
import nl.ixvodex.fews.system.scheduler.Runner;
import nl.ixvodex.fews.system.scheduler.RunnerStatus;
import nl.ixvodex.fews.system.scheduler.Scheduler;
import nl.ixvodex.fews.system.scheduler.SchedulerException;
import nl.ixvodex.fews.system.scheduler.SequentialJobRunner;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.synchronisation.Filter;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class SynchManagerImpl implements SynchManager {

	// log
	private static final Logger log = Logger.getLogger(SynchManagerImpl.class);

	/**
	 * Contains the user session.
	 */
	private FewsSession session;

	/**
	 * Contains the current profile.
	 */
	private SynchProfile currentProfile;

	/**
	 * Contains the map of {@link SynchTask} objects.
	 */
	private HashMap synchTasks;
	
	/**
	 * Contains the scheduler object.
	 */
	private Scheduler scheduler;
	
	/**
	 * Contains the job queue.
	 */
	private JobQueue jobQueue;
	
	/**
	 * Contains the runner object.
	 */
	private Runner runner;
	
	/**
	 * Contains a flag that indicates whether the {@link SynchManager}
	 * object has been started or not.
	 */
	private boolean started;
	
	/**
	 * Contains a set with synchronisation listeners.
	 */
	private Set synchListeners;
	
	/**
	 * Contains the object that knows how to synchronise a
	 * data store with the server.
	 */
	private MasterControllerSynchroniser synchronizer;

	/**
	 * Contains the SynchTimes table.
	 */
	private SynchTimesTable synchTimesTable;

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.synch.SynchManager#initialSynchCompleted(long)
	 */
	public boolean initialSynchCompleted(long time) {

		// If the synchronisation tasks have not been created yet,
		// the synchronisation is not complete with respect to the given time.
		if (synchTasks == null)
			return false;
		
		// Every task needs a recorded time at most one minute (60 * 1000 ms) before the given
		// time. With time at 10:00:30, a last synch time of 09:59:30 or later counts. One missing
		// or older time makes the whole result false. An empty task map gives true.
		Iterator iter = synchTasks.values().iterator();
		while (iter.hasNext()) {
			SynchTask task = (SynchTask)iter.next();

			// Get last synch time for this task.
			Date lastSynchTime = getLastSynchTime(task.getSynchActivity());
			// A null here covers both a task that never synchronised and a failed read, since
			// getLastSynchTime maps an SQLException to null.
			if (lastSynchTime != null) {
				
				// If the last synch time is at most one minute before the given time, it is
				// assumed that the synchronisation is complete with respect to that time.
				if (lastSynchTime.getTime() + 60 * 1000 >= time)
					continue;
			}

			// If no recent time could be found for this task, the synchronisation of 
			// all tasks is incomplete with respect to the given time.
			return false;
		}
		
		// All synchronisation tasks have completed synchronising with respect to the given time.
		return true;
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.synch.SynchManager#getSynchActivities()
	 */
	public Collection<SynchActivity> getSynchActivities() {
		return getCurrentProfile().getSynchActivities().values();
	}

	/**
	 * True only for these two exact IDs; the match is case-sensitive and a null ID gives false.
	 */
	public boolean isLastSynchActivityForConfigManager(String activityId) {

		// The last synch activity for a configuration manager is the activity 
		// that synchronises the records pending deletion.
		if ("Activity.In.RecordsPendingDeletion".equals(activityId) ||
				"Activity.Out.RecordsPendingDeletion".equals(activityId))
			return true;
		else
			return false;
	}

	/**
	 * Returns the synchronizer.
	 * 
	 * @return Returns the synchronizer.
	 */
	public FewsSynchroniser getSynchronizer() {
		return synchronizer;
	}

	/**
	 * <p>
	 * Creates an instance of this class.
	 * </p>
	 * <p>
	 * The session is stored as a reference
	 * to the session object.
	 * </p>
	 * 
	 * @param profileId the ID of the profile to use.
	 * @param session the user session.
	 * @throws IllegalArgumentException if the profile ID is
	 * <code>null</code> or empty, if the <code>session</code>
	 * parameter is <code>null</code>, or if the profile has no
	 * Activity.In.LiveSystemStatus activity.
	 * @throws IllegalStateException if there is no configuration
	 * available for the supplied profile ID.
	 */
	SynchManagerImpl(String profileId, FewsSession session) throws IllegalArgumentException, IllegalStateException, SynchException {

		// Profile ID may not be null or empty.
		if (profileId == null || profileId.length() == 0)
			throw new IllegalArgumentException("Invalid profile ID");
		// Session may not be null.
		if (session == null)
			throw new IllegalArgumentException("Invalid FewsSession");
		
		// Look up the profile configuration.
		if (!SynchManagerFactory.getProfiles().containsKey(profileId))
			throw new IllegalStateException("No configuration available for profile ID " + profileId);
		currentProfile = (SynchProfile)SynchManagerFactory.getProfiles().get(profileId);

		// For customizable profiles, optional activities start disabled.
		if (currentProfile.isCustomizable()) {
            // This runs before the task map is built, so optional activities get no continuous
            // task in start(). They are also skipped by schedule() and synchronise() until they
            // are enabled.
            Map synchActivities = currentProfile.getSynchActivities();
            for (Object o : synchActivities.values()) {
                SynchActivity synchActivity = (SynchActivity) o;
                if (synchActivity.isOptional()) synchActivity.setEnabled(false);
            }
        }

		// Check if every configuration has Activity.In.LiveSystemStatus configured.
		// It is used to re-connect to the server.
				if (!currentProfile.getSynchActivities().containsKey("Activity.In.LiveSystemStatus")) {
					// Checked after optional activities are disabled, so this activity only has to
					// be configured, not enabled.
					throw new IllegalArgumentException(
					    "Every configuration should contain Activity.In.LiveSystemStatus activity configured, it is used to re-connect to server\n" +
					    "Please update your configuration files. ProfileId: " + currentProfile.getProfileId());
				}

		// Now store the reference to the session.
		this.session = session;
		
		// Initialize queue, scheduler and runner.
		jobQueue = new JobQueue(new JobComparator());
		// Registered so that every queue insertion and removal is logged at debug level by
		// elementAdded and elementRemoved.
		jobQueue.addQueueListener(this);
		scheduler = new Scheduler(jobQueue);
		runner = new SequentialJobRunner(jobQueue, 1000);
		
	    // Synchronised because listeners can be added or removed while fireSynchEvent is iterating
	    // its copy.
	    synchListeners = Collections.synchronizedSet(new HashSet());
		
		synchronizer = new MasterControllerSynchroniser(
		    this.session, SynchManagerFactory.getDataSource());
		// A failure is logged and reported to the caller as a SynchException.
		try {
			synchTimesTable = new SynchTimesTable(FewsInstance.getLocalDatabase());
		}
		catch (SQLException e) {
			log.error("Could not open synchronisation times table", e);
			throw new SynchException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the timestamp of the last successful synchronisation of a given synchronisation activity.
	 * A <code>null</code> value is returned if the last synch time could not be read.
	 * 
	 * @param activity the synchronisation activity to get the timestamp for.
	 * @return Returns the timestamp of the last successful synchronisation.

	 */
	public Date getLastSynchTime(SynchActivity activity) {

		// The key is mc ID, profile ID and activity ID. A read failure is reported as null, the
		// same as no recorded time.
		try {

			// Get last synch time.
			Date lastSynchTime = synchTimesTable.getLastSynchTime2(
			    getMcId(), getCurrentProfile().getProfileId(), activity.getActivityId());
			return lastSynchTime;
		}
		catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Same key as getLastSynchTime, with the fixed Activity.In.All ID that performDownloadAll and
	 * performRedownloadAll use.
	 */
	public Date getLastSynchTimeDownloadAll() {
	    try {

			return synchTimesTable.getLastSynchTime2(
			    getMcId(), getCurrentProfile().getProfileId(), "Activity.In.All");
		}
		catch (SQLException e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.synch.SynchManager#getStatus(nl.ixvodex.fews.system.synch.SynchActivity)
	 */
	public ActivityStatus getStatus(SynchActivity activity) {

	    // The running check ignores case, but the queued check below needs an exact match. An
	    // activity that is neither running nor queued is reported EXECUTED, even if it never ran.
	    if (activity.getActivityId().equalsIgnoreCase(getActiveActivityId()))
	        return ActivityStatus.RUNNING;
	    
	    Set activityIdsSet = new HashSet(getQueuedActivityIds());
		if (activityIdsSet.contains(activity.getActivityId()))
		    return ActivityStatus.QUEUED;
		else
		    return ActivityStatus.EXECUTED;
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.synch.SynchManager#pauseTasks()
	 */
	public void pauseTasks() {
		// Only the runner is cancelled here. The scheduler keeps running until resumeTasks
		// restarts the runner or stop() cancels both.
		runner.cancel();
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.synch.SynchManager#resumeTasks()
	 */
	public void resumeTasks() {

		runner.start();
	}

	/**
	 * Checks whether a last synch time of the configuration download
	 * is available in the SynchTimes table.
	 * 
	 * @return Returns the flag indicating whether the synchronisation has succeeded or not.
	 */
	public boolean isSynchronisationSuccessful(String activityId) {

		// Obtain the SynchTimes table.
		SynchTimesTable table = null;
		try {
			// A new table is opened on the factory data source on each call, separate from the
			// local-database table held in synchTimesTable.
			table = new SynchTimesTable(SynchManagerFactory.getDataSource());
		}
		catch (SQLException e) {
			log.error("Could not obtain the SynchTimes table", e);
			return false;
		}

		// Read the last synch time.
		Date timeDownloadedRow = null;
		try {
			// Any recorded configuration download time counts as success, however old.
			timeDownloadedRow = table.getLastSynchTime("Activity.In.Configuration");
		}
		catch (SQLException e) {
			log.error("Could not obtain the last synch time", e);
			return false;
		}

		// If no last synch time is found, the synchronisation has not succeeded.
		if (timeDownloadedRow == null)
			return false;

		return true;
	}

	/**
	 * Not supported.
	 * 
	 * @param synchListener the synch listener to add.
	 * @throws UnsupportedOperationException always.
	 */
	public void addSingleTaskListener(SynchListener synchListener) {
	    throw new UnsupportedOperationException("Not implemented");
	}

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.system.synch.SynchManager#start()
     */
    public void start() throws SynchException {
        
        // Initialize the scheduler tasks.
        createSynchTasks();
        
        // Start scheduler and runner.
        scheduler.start();
        // Scheduler and runner start before the tasks are scheduled. The started flag is set only
        // after scheduling succeeds, so a SchedulerException leaves the manager not started and
        // later schedule() calls do nothing. With no continuous activities nothing is scheduled,
        // but the manager still counts as started.
        runner.start();

        // Schedule and execute all tasks.
        if (synchTasks.size() > 0) { 
	        try {
	        	scheduler.schedule(synchTasks);
	        } catch (SchedulerException e) {
	            runner.cancel();
	            scheduler.cancel(false);
	            throw new SynchException(e.getMessage(), e);
	        }
        }
        
        // The manager is now started.
        started = true;

        // Log to log file that setup has completed.
		log.info("SynchManager.Started: SynchManager started using profile " + currentProfile
		  .getProfileId());
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.system.synch.SynchManager#stop()
     */
    public void stop() throws SynchException {
    	
    	// Do nothing if not started.
    	if (!started)
    		return;

    	// Toggle the status flag.
    	started = false;

    	// The started flag is cleared before anything is shut down, so schedule() and
    	// fireSynchEvent() already ignore calls made while stopping.
    	synchronizer.stop();
        
    	// Stop the runner and scheduler immediately 
        // and clear the queue of tasks that are slated for running.
        runner.cancel();

        // Stop all scheduled tasks.
        scheduler.cancel(false);
        
    	// Wait for the runner to finish its work.
        while (runner.getStatus() != RunnerStatus.STATUS_CANCELED) {
        	// Polls once a second with no timeout, and an interrupt is ignored, so stop() returns
        	// only after the runner reports STATUS_CANCELED.
        	try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
			}
        }
        // The queue is emptied only after the runner has reported cancelled, and then each
        // continuous task is closed.
        jobQueue.clear();

        // Clean-up the tasks.
        Iterator iter = synchTasks.values().iterator();
        while (iter.hasNext()) {
        	SynchTask task = (SynchTask)iter.next();
        	// The synchTasks map itself is left in place; a later start() replaces it in
        	// createSynchTasks.
        	task.close();
        }
        
        if (log.isDebugEnabled())
            log.debug("SynchManagerImpl has been canceled.");
    }
    
    /**
     * Synchronises the specified activity. For this purpose, a task is created and executed.
     * 
     * @param activityId
     * @param taskRunId the task run ID passed to the task.
     * @throws SynchException
     * @throws IllegalStateException if this object has already been started.
     * @throws IllegalArgumentException if <code>activityId</code> is <code>null</code>
     * or if there is no configuration for the activity ID specified.
     */
    private void synchronise(String activityId, String taskRunId, 
    	boolean useLastSynchTime) throws SynchException {

        // If the synch manager has already been started, it is not allowed
        // to use this method.
        if (started) {
            StringBuffer sb = new StringBuffer();
            sb.append("Cannot synchronise activity " + activityId);
            sb.append(" because scheduling of synchronisation activities already has started.");
            throw new IllegalStateException(sb.toString());
        }

        // Create a new task.
        SynchTask task = createSynchTask(
            activityId, 
            taskRunId, 
            useLastSynchTime,
            null, // No parent task.
            null);

        // Execute the task if its synch activity has been enabled.
        if (task.getSynchActivity().isEnabled()) {
            // Runs on the calling thread and closes the task afterwards. A disabled activity is
            // skipped without notice, but an unknown activity ID has already thrown
            // IllegalArgumentException in createSynchTask.
            task.run();
            task.close();
        }
    }

    public void scheduleFewsSessionsDownload() throws SynchException {

    	// These calls queue two separate jobs. The order they run in comes from the queue's
    	// JobComparator, not from the order of these calls.
    	schedule(
            "Activity.In.RecordsPendingDeletion", 
            null,
            true,
            null);
    	schedule(
            "Activity.In.FewsSessions", 
            null,
            true,
            null);
    }

    public void scheduleConfigurationDownload() throws SynchException {

    	schedule(
	        "Activity.In.Configuration", 
	        null,
	        false,
            null);

        // Also download the records pending deletion.
    	schedule(
	        "Activity.In.RecordsPendingDeletion", 
	        null,
	        false,
            null);
    }

    public void scheduleConfigurationUpload() throws SynchException {

        schedule(
	        "Activity.Out.Configuration", 
	        null,
	        false,
            null);

        // Also upload the records pending deletion.
    	schedule(
	        "Activity.Out.RecordsPendingDeletion", 
	        null,
	        false,
            null);
    }

    public void scheduleModuleDataSetDownload() throws SynchException {

    	schedule(
	        "Activity.In.ModuleDataSets", 
	        null,
	        false,
            null);

    	schedule(
	        "Activity.In.RecordsPendingDeletion", 
	        null,
	        false,
            null);
    }

    public void scheduleForecastDownload(String taskRunId) throws SynchException {
    	
    	schedule(
            "Activity.In.ForecastData",
            taskRunId, 
            false,
            null);
        	
    }

    public void scheduleCurrentForecastUpload(String taskRunId) throws SynchException {

    	schedule(
            "Activity.Out.CurrentForecast", 
            taskRunId,
            true,
            null);
    	schedule(
            "Activity.Out.TimeSeries",
            taskRunId, 
            true,
            null);
    }

    public void scheduleLogEntriesUpload(String taskRunId) throws SynchException {

        schedule(
            "Activity.Out.LogEntries",
            taskRunId,
            true,
            null);
    }

    public void scheduleModifiersUpload(String taskRunId) throws SynchException {

        schedule(
            "Activity.Out.Modifiers",
            taskRunId, 
            true,
            null);
    }

    public void scheduleTasksDownload() throws SynchException {

        schedule(
            "Activity.In.Tasks",
            null, 
            true,
            null);
    }

    public void scheduleTasksUpload() throws SynchException {

        schedule(
            "Activity.Out.Tasks",
            null, 
            false,
            null);
    }

    public void scheduleWhatIfScenariosUpload() throws SynchException {
    
    	schedule(
            "Activity.Out.RecordsPendingDeletion",
            null, 
            false,
            null);
    	schedule(
            "Activity.Out.WhatifScenarios",
            null, 
            false,
            null);
    }

    public void schedule(String activityId, String taskRunId, boolean useLastSynchTime) throws SynchException {
        schedule(activityId, taskRunId, useLastSynchTime, null);
    }

    private void schedule(String activityId, 
            String taskRunId, 
            boolean useLastSynchTime,
            List<Filter> filter) throws SynchException {

        // Before start() or after stop() this returns before any task is created, so every
        // schedule method is a no-op then, even for an unknown activity ID. While started, an
        // unknown ID throws IllegalArgumentException from createSynchTask.
        try {

        	// If not started, do nothing.
        	if (!isStarted())
        		return;

            // Create single task instance for specified activity.
            SynchTask task = createSynchTask(
                activityId,
                taskRunId, 
                useLastSynchTime,
                null,
                filter);

            // Schedule the task if its synch activity has been enabled.
            if (task.getSynchActivity().isEnabled()) {

                // Schedule the task.
                scheduler.schedule(task);

                if (log.isDebugEnabled())
                    log.debug("Synchronisation of activity " + 
                        task.getSynchActivity().getActivityId() + " scheduled.");
            }
        }
        catch (SchedulerException e) {
            throw new SynchException(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.system.synch.SynchManager#performConfigurationDownload()
     */
    public void performConfigurationDownload() throws SynchException {

        // No task run ID is available, and the last synch time is not used.
        synchronise("Activity.In.Configuration", 
        	null,
        	false);
    }

	/**
	 * Starts the download process for ALL data based on profile.
	 * At this point, the last synch time will be used.
	 * 
	 * @throws SynchException 
	 */
	public void performDownloadAll() throws SynchException {

        // No task run ID is available.
		synchronise("Activity.In.All", 
			null,
			true);
	}

    /**
     * The stored Activity.In.All time is overwritten with fromTime first. The download then starts
     * from it, because performDownloadAll uses the last synch time.
     */
    public void performRedownloadAll(Date fromTime) throws SynchException {

	    try {
		    // Reset the last synch time so the download starts from the given time.
		    synchTimesTable.setLastSynchTime(
			    getMcId(), getCurrentProfile().getProfileId(), "Activity.In.All", fromTime);
		    performDownloadAll();
	    } catch (SQLException e) {
		    throw new SynchException(e.getMessage(), e);
	    }
	}

	public void performUploadAll(String taskRunId, boolean useLastSynchTime) throws SynchException {

		synchronise("Activity.Out.All", 
			taskRunId,
			useLastSynchTime);
	}

    /**
     * Both run in turn on the calling thread; if the first throws, the second is not started. Like
     * every perform method, this is refused once the manager is started.
     */
    public void performFewsSessionsDownload() throws SynchException {

        // No task run ID is available.
        synchronise("Activity.In.FewsSessions", 
        	null,
        	true);

		// Start download of records pending deletion.
		synchronise("Activity.In.RecordsPendingDeletion", 
			null,
			true);
    }

    public void performRecordsPendingUpdateExpiryUpload() throws SynchException {

        // No task run ID is available.
        synchronise("Activity.Out.RecordsPendingUpdateExpiry", 
        	null,
        	true);        
    }

    /**
     * <p>
     * Creates the individual synchronisation tasks.
     * </p>
     * <p>
     * Only tasks are created for enabled synchronisation activities
     * with schedule type set to 'continuous'.
     * </p>
     * 
     * @throws SynchException
     */
    private void createSynchTasks() throws SynchException {
        
    	// Initialize the task map.
        synchTasks = new HashMap();
        
        // Only create task if there are synchronisation activities configured.
        if (currentProfile.getSynchActivities().size() > 0) {
        	
        	// Create the task objects.
    		Iterator iter = currentProfile.getSynchActivities().values().iterator();
            // Only enabled activities whose schedule type equals continuous, ignoring case, get a
            // task. Each is built with no task run ID, with the last synch time used and with no
            // parent. The map is keyed by task ID, so a duplicate ID keeps only the last task.
            while (iter.hasNext()) {
            	SynchActivity synchActivity = (SynchActivity)iter.next();

            	// Only enabled activities with a continuous schedule get a task.
                if (synchActivity.isEnabled() &&
        	    	synchActivity.getScheduleType().equalsIgnoreCase("continuous")) {

				    // Parent activities that trigger this activity.
				    List<SynchActivity> parentActivities = new ArrayList<SynchActivity>();

				    // Let the user know about the triggers that are found.
				    if (parentActivities.size() > 0) {
				        String message = "There are activities found which trigger " + synchActivity.getActivityId() + " activity";
				        for (SynchActivity activity : parentActivities) {
				            message = message + "\n    " + activity.getActivityId();
				        }
				        log.warn(message);
				    }

				    // Create the task.
            		SynchTask task = new SynchTask(
            			this, 
            			synchActivity, 
            			null,
                        true,
            			SynchManagerFactory.getSynchTimesTable(),
                        SynchManagerFactory.getCurrentModuleInstanceRunsTable(),
                        SynchManagerFactory.getForecastsTable(),
                        null);
            		synchTasks.put(task.getTaskId(), task);
                }
            }
        }
        
    }
    
    /**
     * Creates a synchronisation task for the specified activity.
     * 
     * @param activityId the activity ID to create a task for.
     * 
     * @throws SynchException
     * @throws IllegalArgumentException if <code>activityId</code> is <code>null</code>
     * or if there is no configuration for the activity ID specified.
     */
    SynchTask createSynchTask(
    		String activityId,
    		String taskRunId,
            boolean useLastSynchTime,
    		SynchTask parentTask,
    		List<Filter> filterList) throws SynchException {

		// Ensure that the specified activity is not null.
		if (activityId == null)
			throw new IllegalArgumentException("Invalid acitivity ID");
        
        // Ensure that there is a configuration available for the specified activity.
        if (!currentProfile.getSynchActivities().containsKey(activityId))
			throw new IllegalArgumentException("No configuration available for activity " + 
				activityId);
        
    	// Each call builds a new task, even for an activity that already has a continuous task.
    	// The filter list is stored as given and may be null.
    	SynchActivity synchActivity = (SynchActivity)currentProfile.getSynchActivities().get(activityId);
        SynchTask synchTask = new SynchTask(
    		this, 
			synchActivity, 
			taskRunId,
            useLastSynchTime,
			SynchManagerFactory.getSynchTimesTable(),
            SynchManagerFactory.getCurrentModuleInstanceRunsTable(),
            SynchManagerFactory.getForecastsTable(),
			parentTask);
        synchTask.setFilters(filterList);
		return synchTask;
    }
    
	/**
	 * Adds a listener object to this manager. If the listener
	 * has already been added, then it is not added again. If a
	 * <code>null</code> pointer is specified, no listener
	 * is added.
	 * 
	 * @param synchListener the synch listener to add.
	 * @see {@link SynchListener}
	 */
	public void addSynchListener(SynchListener synchListener) {

		// check for null pointer.
		if (synchListener == null)
			return;

	    // add the listener.
	    synchListeners.add(synchListener);
		if (log.isDebugEnabled())
			log.debug("Added listener to SynchManagerImpl.");
	}

	/**
	 * Removes the specified listener object from the list
	 * of listeners. If a listener is not added at the moment
	 * this method is called, the operation is ignored.
	 *
	 * @param synchListener the synch listener to remove.
	 * @see {@link SynchListener}
	 */
	public void removeSynchListener(SynchListener synchListener) {

		// check for null pointer.
		if (synchListener == null)
			return;

		// if there is no synch listeners set, ignore the
		// method call.
		if (synchListeners == null)
			return;

	    // remove the listener.
	    boolean successful = synchListeners.remove(synchListener);
		if (successful && log.isDebugEnabled())
			log.debug("Removed listener from SynchManagerImpl.");
	}

	/**
	 * Fires a specified synch event. Will not
	 * fire an event if the manager is not started.
	 *
	 * @param synchEvent the synch event to send to the listeners.
	 */
	public void fireSynchEvent(SynchEvent synchEvent) {
		
		// Null events are dropped, and so is every event fired while the manager is not started.
		if (synchEvent == null)
			return;

        // Do nothing if not started. No events should be fired.
        if (!isStarted())
            return;

		// Copy array because adding and removing listeners during notification is not allowed.
		SynchListener[] array = new SynchListener[this.synchListeners.size()];
        // Listeners are copied to an array first, so a listener may add or remove listeners from
        // inside its callback. A listener added during this loop does not get the current event.
        array = (SynchListener[]) synchListeners.toArray(array);
        
		for (int i = 0; i < array.length; i++) {
			SynchListener synchListener = array[i];
			// Event types other than these four are ignored.
			switch (synchEvent.getEventType()) {
				case TYPE_SYNCH_STARTED :
					synchListener.synchStarted(synchEvent);
					break;
				case TYPE_SYNCH_FINISHED :
					synchListener.synchFinished(synchEvent);
					break;
                case TYPE_SYNCH_PROGRESSED :
                    synchListener.synchProgressed(synchEvent);
                    break;
				case TYPE_SYNCH_FAILED :
					synchListener.synchFailed(synchEvent);
					break;
				default :
					break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.scheduler.QueueListener#elementAdded(nl.ixvodex.fews.system.scheduler.QueueEvent)
	 */
	public void elementAdded(QueueEvent event) {
		
		if (event == null)
			return;

		// The element is cast to Job without a check, unlike getQueuedActivityIds, which skips
		// anything that is not a Job.
		Job job = (Job)event.getElement();
        if (log.isDebugEnabled())
        	log.debug("Job for " + job.getTask().getTaskId() + " with priority " +
        	  job.getPriority().getName() + " added to synchronisation queue.");

        if (log.isDebugEnabled())
        	log.debug("New queue size is " + event.getQueue().size());
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.scheduler.QueueListener#elementRemoved(nl.ixvodex.fews.system.scheduler.QueueEvent)
	 */
	public void elementRemoved(QueueEvent event) {

        if (event == null)
            return;
        
        Job job = (Job)event.getElement();
        if (log.isDebugEnabled())
        	log.debug("Job for " + job.getTask().getTaskId() + " removed from synchronisation queue.");

        if (log.isDebugEnabled())
        	log.debug("New queue size is " + event.getQueue().size());
	}

	/**
	 * Returns the current profile.
	 * 
	 * @return Returns the current profile.
	 * @see {@link SynchProfile}
	 */
	public SynchProfile getCurrentProfile() {
		return currentProfile;
	}
    
	/**
	 * Returns the {@link SynchManagerImpl#synchTasks} field.
	 * 
	 * @return Returns the synchTasks.
	 */
	public Map getSynchTasks() {
		return synchTasks;
	}

	/**
	 * Default implementation returns true if anything is in the queue.
	 * 
	 * @return Returns true if anything is in the queue.
	 */
	public boolean isSynchronising() {
		
		// Based on queue size alone; an activity run directly through a perform method does not
		// show here.
		if ((getJobQueue() != null) && (getJobQueue().size() > 0))
			return true;
		else
			return false;
	}

    public void markRecordsForDeletion(String table, Map[] keys) {
	    // This method currently does nothing.
    }
    
    /**
     * Returns a collection with the <code>String</code> identifiers of activities that are
     * currently queued.
     * @return Returns a collection with the <code>String</code> identifiers of activities that are
     * currently queued.
     */
    public Collection<String> getQueuedActivityIds() {

        Collection<String> result = new ArrayList<String>();
        
        // Copy the sorted set of queued jobs.
        SortedSet jobs = getJobQueue().getElementsClone();

        // Get the activity IDs of all jobs.
        Iterator iter = jobs.iterator();
        while (iter.hasNext()) {
            Object object = iter.next();
            if (object instanceof Job) {
                Job job = (Job)object;
                // Every job in the queue is assumed to hold a SynchTask. One ID is added per job,
                // so an activity queued twice appears twice.
                SynchTask task = (SynchTask)job.getTask();
                SynchActivity activity = task.getSynchActivity();
                result.add(activity.getActivityId());
            }
        }
        return result;
    }
    

    /**
     * Returns the {@link SynchManagerImpl#jobQueue}.
     * 
     * @return Returns the job queue.
     * @see {@link JobQueue}
     */
    private JobQueue getJobQueue() {
        return jobQueue;
    }

    /**
     * Returns the {@link SynchManagerImpl#scheduler}.
     * 
     * @return Returns the scheduler.
     * @see {@link Scheduler}
     */
    public Scheduler getScheduler() {
        return scheduler;
    }

    private FewsSession getSession() {
    	return session;
    }

    /**
     * Returns the mc ID of the session, or an empty string if there is no session.
     * @return Returns the mc ID of the connected master controller.
     */
    public String getMcId() {
	    if (getSession() == null)
		    return "";
        return getSession().getMcId();
    }

    /**
     * Returns the {@link SynchManagerImpl#synchListeners} set.
     * @return Returns the synch listeners set.
     */
    Set getSynchListeners() {
        return synchListeners;
    }

    /**
     * Returns the {@link SynchManagerImpl#started} flag.
     * @return Returns whether this object has been started or not.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the {@link #activeSynchActivity} field.
     * @return Returns the active synch activity.
     */
    private SynchActivity getActiveSynchActivity() {
        return activeSynchActivity;
    }

    /**
     * Returns the active activity ID. If no active synch activity has been set,
     * and empty string is returned.
     * @return Returns the active activity ID.
     */
    public String getActiveActivityId() {
        if (getActiveSynchActivity() == null)
            return "";
        return getActiveSynchActivity().getActivityId();
    }

    /**
     * Sets the synch activity that is currently running.
     */
    void setActiveSynchActivity(SynchActivity synchActivity) {
        activeSynchActivity = synchActivity;
    }

	/**
	 * Holds the synch activity that is currently running.
	 */
	private SynchActivity activeSynchActivity;

	public boolean isReconnecting() {
        if (!isStarted())
            return false;
		// The reconnector is obtained statically from MasterControllerSynchroniser, not from this
		// manager's synchroniser. A manager that is not started always reports false.
		return MasterControllerSynchroniser.getReconnector().isReconnecting();
	}

	/**
	 * Schedules the download of blob files.
     * @param expression filter expression for the time series.
     * @throws SynchException
     */
	public void scheduleBlobDownload(String expression) throws SynchException {

        // A single filter named TimeSeries carries the expression. It takes effect only while the
        // manager is started, because schedule() otherwise does nothing.
        List<Filter> filterList = new ArrayList<Filter>();
        Filter filter = new Filter();
        filter.setName("TimeSeries");
        filter.setExpression(expression);
        filterList.add(filter);
    	schedule("Activity.In.BlobDownload", null, false, filterList);
	}

	/**
	 * Schedule logics for synchronising the records pending update expiry.
	 * @throws SynchException
	 */
	public void scheduleRecordsPendingUpdateExpiryUpload() throws SynchException {

		// Unlike the other schedule methods, a missing configuration for this activity is logged
		// instead of thrown, so the caller carries on when the profile lacks it.
		try {

			schedule(
	            "Activity.Out.RecordsPendingUpdateExpiry", 
	            null, 
	            false,
	            null);
		}
		catch (IllegalArgumentException e) {

	        // The profile is incorrectly set up.
	        log.error("ForecastingShell.SynchError: Configuration missing in synchProfiles.xml for profile " +
	        		currentProfile.getProfileId() + ": " + ExceptionUtils.getMessage(e), e);
		}
	}
}
