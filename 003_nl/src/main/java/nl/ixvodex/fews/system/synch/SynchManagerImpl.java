/*
 * Runs the synchronisation activities of one profile, either by queuing them for background
 * execution while the manager is started or by running them directly on the caller's thread while
 * it is not. The constructor looks up the profile and disables the optional activities of
 * customizable profiles. It then wires a JobQueue to a Scheduler and to a SequentialJobRunner, and
 * registers this instance as the listener of that queue. start() builds tasks for the enabled
 * "continuous" activities and hands them to the scheduler. The schedule* methods add single tasks
 * only while started, and the perform* methods run tasks at once but throw if started. Listener
 * events are dispatched only while started, and removing the last job from the queue raises a
 * queue-empty event.
 */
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

import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobComparator;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.scheduler.QueueEvent;
import nl.ixvodex.fews.system.scheduler.Runner;
import nl.ixvodex.fews.system.scheduler.Scheduler;
import nl.ixvodex.fews.system.scheduler.SequentialJobRunner;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.synchronisation.Filter;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public final class SynchManagerImpl implements SynchManager {

    private static final Logger log = Logger.getLogger(SynchManagerImpl.class);
    private final FewsSession session;
    private final SynchProfile currentProfile;
    private final Scheduler scheduler;
    private final JobQueue jobQueue;
    private final Runner runner;
    private final Set<SynchListener> synchListeners;
    private final MasterControllerSynchroniser synchronizer;
    private final SynchTimesTable synchTimesTable;
    /**
     * Set through the package-private setter; getStatus compares against its ID to report RUNNING.
     */
    private SynchActivity activeSynchActivity;
    /**
     * Stays null until start() fills it with the continuous tasks, keyed by task ID. stop() closes
     * these tasks, and initialSynchCompleted checks them.
     */
    private Map<String, SynchTask> synchTasks;
    /**
     * Gates most behaviour: schedule calls are ignored while false, synchronise throws while true,
     * and events and reconnect state are reported only while true.
     */
    private boolean started;

    SynchManagerImpl(String profileId, FewsSession session)
            throws IllegalArgumentException, IllegalStateException, SynchException {
        // An empty or null profile ID gives IllegalArgumentException, but a well-formed ID missing
        // from the factory's profiles gives IllegalStateException instead.
        if (profileId == null || profileId.length() == 0) {throw new IllegalArgumentException("Invalid profile ID");}
        if (session == null) {throw new IllegalArgumentException("Invalid FewsSession");}
        if (!SynchManagerFactory.getProfiles().containsKey(profileId)) {
            throw new IllegalStateException("No configuration available for profile ID " + profileId);
        }
        this.currentProfile = SynchManagerFactory.getProfiles().get(profileId);
        // This changes the SynchActivity objects held by the profile obtained from the factory.
        // Any optional activity stays off unless SynchProfile.enableOptionalActivities turns it on
        // again.
        if (currentProfile.isCustomizable()) {
            // disable all optional activities
            Map<String, SynchActivity> synchActivities = currentProfile.getSynchActivities();
            for (SynchActivity synchActivity : synchActivities.values()) {
                if (synchActivity.isOptional()) {
                    synchActivity.setEnabled(false);
                }
            }
        }
        // Only the presence of the activity is checked, not whether it is enabled, and the check
        // runs after optional activities have been disabled.
        if (!currentProfile.getSynchActivities().containsKey("Activity.In.LiveSystemStatus")) {
            throw new IllegalArgumentException("Every configuration should contain Activity.In.LiveSystemStatus"
                    + " activity configured, it is used to re-connect to server\n"
                    + "Please update your configuration files. ProfileId: " + currentProfile.getProfileId());
        }
        this.session = session;

        this.jobQueue = new JobQueue(new JobComparator());
        // This registration is what makes the queue call elementAdded and elementRemoved on this
        // manager.
        this.jobQueue.addQueueListener(this);

        this.scheduler = new Scheduler(jobQueue);
        this.runner = new SequentialJobRunner("Synch", jobQueue, 1000L); // check queue every second
        // fireSynchEvent copies this set to an array before dispatching, so adding or removing
        // listeners during dispatch does not change the loop in progress.
        this.synchListeners = Collections.synchronizedSet(new HashSet<SynchListener>());
        this.synchronizer = new MasterControllerSynchroniser(this.session, SynchManagerFactory.getDataSource());
        this.synchTimesTable = new SynchTimesTable(SynchManagerFactory.getDataSource());
    }

    @Override
    public Collection<SynchActivity> getSynchActivities() {
        return getCurrentProfile().getSynchActivities().values();
    }

    @Override
    public boolean isLastSynchActivityForConfigManager(String activityId) {
        return "Activity.In.RecordsPendingDeletion".equals(activityId)
                || "Activity.Out.RecordsPendingDeletion".equals(activityId);
    }

    public FewsSynchroniser getSynchronizer() {
        return synchronizer;
    }

    @Override
    public Date getLastSynchTime(SynchActivity activity) {
        try {
            // On SQLException this returns null, the same as when no time has been stored, so
            // initialSynchCompleted treats a failed read as not yet synchronised.
            return synchTimesTable.getLastSynchTime2(getMcId(), getCurrentProfile().getProfileId(),
                    activity.getActivityId());
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Date getLastSynchTimeDownloadAll() {
        try {
            return synchTimesTable.getLastSynchTime2(getMcId(), getCurrentProfile().getProfileId(), "Activity.In.All");
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public ActivityStatus getStatus(SynchActivity activity) {

        // RUNNING takes precedence over QUEUED. This comparison ignores case, while the queue
        // lookup below matches IDs exactly.
        if (activity.getActivityId().equalsIgnoreCase(getActiveActivityId())) {
            return ActivityStatus.RUNNING;
        }

        Set<String> activityIdsSet = new HashSet<String>(getQueuedActivityIds());
        if (activityIdsSet.contains(activity.getActivityId())) {
            return ActivityStatus.QUEUED;
        }

        // EXECUTED is also returned for activities that have never been queued or run.
        return ActivityStatus.EXECUTED;
    }

    @Override
    public void pauseTasks() {
        // Only the runner is cancelled. The scheduler and queue are left as they are, so jobs can
        // wait in the queue until resumeTasks starts the runner again.
        runner.cancel();
    }

    @Override
    public void resumeTasks() {
        runner.start();
    }

    @Override
    public boolean isSynchronisationSuccessful(String activityId) {
        // Unlike getLastSynchTime, this uses a new table and the single-argument lookup keyed only
        // by activity ID, not by master controller ID and profile.
        SynchTimesTable table = new SynchTimesTable(SynchManagerFactory.getDataSource());
        Date date = null;
        try {
            date = table.getLastSynchTime(activityId);
        } catch (SQLException e) {
            log.error("Could not obtain the last synch time", e);
            return false;
        }
        // Success here means that a last synch time has been recorded at all; how old it is does
        // not matter.
        if (date == null) {
            return false;
        }
        return true;
    }

    @Override
    public void start() throws SynchException {
        // create synchronisation tasks and schedule them
        createSynchTasks();
        // The scheduler and runner are started before the continuous tasks are handed over, and
        // started is set last. Any schedule* call made during start() is therefore still ignored.
        scheduler.start();
        runner.start();
        if (synchTasks.size() > 0) {
            scheduler.schedule(synchTasks);
        }
        started = true;
        log.info("SynchManager.Started: SynchManager started using profile " + currentProfile.getProfileId());
    }

    @Override
    public void stop() throws SynchException {
        // A second call returns at once. started is cleared first, so events fired while tasks
        // shut down are dropped by fireSynchEvent.
        if (!this.started) {return;}
        this.started = false;

        // Shutdown order: the synchroniser is stopped, then the scheduler and runner are
        // cancelled, then the queue is cleared, and finally the continuous tasks held in
        // synchTasks are closed.
        synchronizer.stop();
        this.scheduler.cancel(false);
        this.runner.cancel();
        this.jobQueue.clear();
        // close all synch tasks
        for (SynchTask task : synchTasks.values()) {
            task.close();
        }
        if (log.isDebugEnabled()) {log.debug("SynchManagerImpl has been cancelled.");}
    }

    private void synchronise(String activityId, String taskRunId, boolean useLastSynchTime) throws SynchException {
        if (started) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot synchronise activity " + activityId);
            sb.append(" because scheduling of synchronisation activities already has started.");
            throw new IllegalStateException(sb.toString());
        }
        // The task runs on the caller's thread and is closed right after run(). A disabled
        // activity is skipped without any error.
        SynchTask task = createSynchTask(activityId, taskRunId, useLastSynchTime, null, null);
        if (task.getSynchActivity().isEnabled()) {
            task.run();
            task.close();
        }
    }

    @Override
    public void scheduleFewsSessionsDownload() throws SynchException {
        // Both activities are added to the scheduler in the order listed, but the queue orders
        // jobs by its JobComparator. The useLastSynchTime flag differs between methods: true here
        // and for most uploads, false for configuration, module data set, forecast, task upload
        // and what-if scheduling.
        schedule("Activity.In.RecordsPendingDeletion", null, true, null);
        schedule("Activity.In.FewsSessions", null, true, null);
    }

    @Override
    public void scheduleConfigurationDownload() throws SynchException {
        schedule("Activity.In.Configuration", null, false, null);
        schedule("Activity.In.RecordsPendingDeletion", null, false, null);
    }

    @Override
    public void scheduleConfigurationUpload() throws SynchException {
        schedule("Activity.Out.Configuration", null, false, null);
        schedule("Activity.Out.RecordsPendingDeletion", null, false, null);
    }

    @Override
    public void scheduleModuleDataSetDownload() throws SynchException {
        schedule("Activity.In.ModuleDataSets", null, false, null);
        schedule("Activity.In.RecordsPendingDeletion", null, false, null);
    }

    @Override
    public void scheduleForecastDownload(String taskRunId) throws SynchException {
        schedule("Activity.In.ForecastData", taskRunId, false, null);
        // The FloodMaps activity is optional in a profile. Without this check, createSynchTask
        // would throw IllegalArgumentException for an unconfigured ID.
        if (currentProfile.getSynchActivities().containsKey("Activity.In.FloodMaps")) {
            schedule("Activity.In.FloodMaps", taskRunId, false, null);
        }
    }

    @Override
    public void scheduleCurrentForecastUpload(String taskRunId) throws SynchException {
        schedule("Activity.Out.CurrentForecast", taskRunId, true, null);
        schedule("Activity.Out.TimeSeries", taskRunId, true, null);
    }

    @Override
    public void scheduleLogEntriesUpload(String taskRunId) throws SynchException {
        schedule("Activity.Out.LogEntries", taskRunId, true, null);
    }

    @Override
    public void scheduleModifiersUpload(String taskRunId) throws SynchException {
        schedule("Activity.Out.Modifications", taskRunId, true, null);
    }

    @Override
    public void schedulePiClientDataSetsUpload(String taskRunId) throws SynchException {
        schedule("Activity.Out.RecordsPendingDeletion", null, true, null);
        schedule("Activity.Out.PiClientDataSets", taskRunId, true, null);
    }

    @Override
    public void scheduleTasksDownload() throws SynchException {
        schedule("Activity.In.Tasks", null, true, null);
    }

    @Override
    public void scheduleTasksUpload() throws SynchException {
        schedule("Activity.Out.Tasks", null, false, null);
    }

    @Override
    public void scheduleWhatIfScenariosUpload() throws SynchException {
        schedule("Activity.Out.RecordsPendingUpdateExpiry", null, false, null);
        schedule("Activity.Out.WhatifScenarios", null, false, null);
    }

    private void schedule(String activityId, String taskRunId, boolean useLastSynchTime, List<Filter> filter)
            throws SynchException {
        // The started check comes before validation, so while stopped even an unknown activity ID
        // returns silently instead of throwing.
        if (!isStarted()) {return;}
        SynchTask task = createSynchTask(activityId, taskRunId, useLastSynchTime, null, filter);
        if (task.getSynchActivity().isEnabled()) {
            scheduler.schedule(task);
            if (log.isDebugEnabled()) {
                log.debug("Synchronisation of activity " + task.getSynchActivity().getActivityId() + " scheduled.");
            }
        }
    }

    @Override
    public void performConfigurationUpload() throws SynchException {
        // Each perform method runs synchronously and throws IllegalStateException if the manager
        // has been started.
        synchronise("Activity.Out.Configuration", null, false);
        synchronise("Activity.Out.RecordsPendingDeletion", null, false);
    }

    @Override
    public void performConfigurationDownload() throws SynchException {
        synchronise("Activity.In.Configuration", null, false);
    }

    @Override
    public void performDownloadAll() throws SynchException {
        synchronise("Activity.In.All", null, true);
    }

    @Override
    public void performRedownloadAll(Date fromTime) throws SynchException {
        try {
            // The stored "Activity.In.All" time is overwritten with fromTime before
            // performDownloadAll runs with useLastSynchTime set. If the manager is started, the
            // time is still written and only then does IllegalStateException propagate.
            synchTimesTable.setLastSynchTime(getMcId(), getCurrentProfile().getProfileId(), "Activity.In.All", fromTime);
            performDownloadAll();
        } catch (SQLException e) {
            throw new SynchException(e.getMessage(), e);
        }
    }

    @Override
    public void performUploadAll(String taskRunId, boolean useLastSynchTime) throws SynchException {
        synchronise("Activity.Out.All", taskRunId, useLastSynchTime);
    }

    @Override
    public void performFewsSessionsDownload() throws SynchException {
        synchronise("Activity.In.FewsSessions", null, true);
        synchronise("Activity.In.RecordsPendingDeletion", null, true);
    }

    @Override
    public void performRecordsPendingUpdateExpiryUpload() throws SynchException {
        synchronise("Activity.Out.RecordsPendingUpdateExpiry", null, true);
    }

    private void createSynchTasks() throws SynchException {

        // A new map replaces any earlier one on each call. Each task gets no task run ID,
        // useLastSynchTime true and no parent task.
        synchTasks = new HashMap<String, SynchTask>();

        if (currentProfile.getSynchActivities().size() > 0) {
            Iterator<SynchActivity> iter = currentProfile.getSynchActivities().values().iterator();
            while (iter.hasNext()) {
                SynchActivity synchActivity = iter.next();
                // only schedule continuous scheduled activities
                if (synchActivity.isEnabled() && synchActivity.getScheduleType().equalsIgnoreCase("continuous")) {
                    SynchTask task = new SynchTask(this,
                            synchActivity,
                            null,
                            true,
                            SynchManagerFactory.getSynchTimesTable(),
                            SynchManagerFactory.getCurrentModuleRunsTable(),
                            null);
                    // Tasks are keyed by their task ID, so two tasks reporting the same ID leave
                    // only the later one in the map.
                    synchTasks.put(task.getTaskId(), task);
                }
            }
        }
    }

    SynchTask createSynchTask(String activityId, String taskRunId, boolean useLastSynchTime, SynchTask parentTask,
            List<Filter> filterList) throws SynchException {
        // A null ID and an ID not configured in the profile both give IllegalArgumentException.
        // The filter list, which may be null, is passed to the task unchanged.
        if (activityId == null) {throw new IllegalArgumentException("Invalid acitivity ID");}
        if (!currentProfile.getSynchActivities().containsKey(activityId)) {
            throw new IllegalArgumentException("No configuration available for activity " + activityId);
        }

        SynchActivity synchActivity = currentProfile.getSynchActivities().get(activityId);
        SynchTask synchTask = new SynchTask(this,
                synchActivity,
                taskRunId,
                useLastSynchTime,
                SynchManagerFactory.getSynchTimesTable(),
                SynchManagerFactory.getCurrentModuleRunsTable(),
                parentTask);
        synchTask.setFilters(filterList);

        return synchTask;
    }

    @Override
    public void addSynchListener(SynchListener synchListener) {
        // Null listeners are ignored, and a duplicate listener is stored only once because the set
        // holds it.
        if (synchListener == null) {return;}
        synchListeners.add(synchListener);
        if (log.isDebugEnabled()) {
            log.debug("Added listener to SynchManagerImpl.");
        }
    }

    @Override
    public void removeSynchListener(SynchListener synchListener) {
        if (synchListener == null) {return;}
        if (synchListeners == null) {return;}
        boolean successful = synchListeners.remove(synchListener);
        if (successful) {
            if (log.isDebugEnabled()) {
                log.debug("Removed listener from SynchManagerImpl.");
            }
        }
    }

    @Override
    public void fireSynchEvent(SynchEvent synchEvent) {
        if (synchEvent == null) {return;}
        // Events fired after stop() are dropped, including any raised while the queue is being
        // cleared.
        if (!isStarted()) {return;} // do not process events when the synch manager has been stopped
        SynchListener[] array = synchListeners.toArray(new SynchListener[synchListeners.size()]);
        for (int i = 0; i < array.length; i++) {
            SynchListener synchListener = array[i];
            // Each listener receives the callback matching the event type. Types not listed fall
            // through to the default case and are ignored.
            switch (synchEvent.getEventType()) {
            case TYPE_SYNCH_STARTED:
                synchListener.synchStarted(synchEvent);
                break;
            case TYPE_SYNCH_FINISHED:
                synchListener.synchFinished(synchEvent);
                break;
            case TYPE_SYNCH_PROGRESSED:
                synchListener.synchProgressed(synchEvent);
                break;
            case TYPE_SYNCH_FAILED:
                synchListener.synchFailed(synchEvent);
                break;
            case TYPE_SYNCH_QUEUE_EMPTY:
                synchListener.synchQueueEmpty(synchEvent);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void elementAdded(QueueEvent event) {
        if (event == null) {return;}
        Job job = (Job) event.getElement();
        if (log.isDebugEnabled()) {
            log.debug(
                    "Job for " + job.getTask().getTaskId() + " with priority " + job.getPriority().getName()
                            + " added to synchronisation queue.");
            log.debug("New queue size is " + event.getQueue().size());
        }
    }

    @Override
    public void elementRemoved(QueueEvent event) {
        if (event == null) {return;}
        Job job = (Job) event.getElement();
        // The queue-empty event fires only when this removal leaves the queue empty and the
        // removed job wraps a SynchTask with an activity. The event carries the activity of that
        // last job.
        if (event.getQueue().size() == 0) {
            if (job.getTask() instanceof SynchTask) {
                SynchActivity synchActivity = ((SynchTask) job.getTask()).getSynchActivity();
                if (synchActivity != null) {
                    fireSynchEvent(new SynchEvent(
                            this, SynchEvent.EventType.TYPE_SYNCH_QUEUE_EMPTY, synchActivity));
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug(
                    "Job for " + job.getTask().getTaskId() + " removed from synchronisation queue.");
            log.debug("New queue size is " + event.getQueue().size());
        }
    }

    @Override
    public SynchProfile getCurrentProfile() {
        return currentProfile;
    }

    public Map<String, SynchTask> getSynchTasks() {
        return synchTasks;
    }

    @Override
    public boolean isSynchronising() {
        // True while at least one job sits in the queue.
        return !(jobQueue == null || jobQueue.size() <= 0);
    }

    @Override
    public void markRecordsForDeletion(String table, Map<String, Object>[] keys) {
    }

    @Override
    public Collection<String> getQueuedActivityIds() {
        Collection<String> result = new ArrayList<String>();

        // The loop works on a clone, so the queue can change during iteration. Every job is cast
        // to SynchTask, and an activity queued twice appears twice in the result.
        SortedSet<Job> jobs = jobQueue.getElementsClone();
        for (Job job : jobs) {
            SynchTask task = (SynchTask) job.getTask();
            SynchActivity activity = task.getSynchActivity();
            result.add(activity.getActivityId());
        }

        return result;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    private FewsSession getSession() {
        return session;
    }

    @Override
    public String getMcId() {
        if (getSession() == null) {
            return "";
        } else {
            return getSession().getMcId();
        }
    }

    Set<SynchListener> getSynchListeners() {
        return synchListeners;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    private SynchActivity getActiveSynchActivity() {
        return activeSynchActivity;
    }

    public String getActiveActivityId() {
        if (getActiveSynchActivity() == null) {
            // Returns an empty string while no activity is active, which lets getStatus compare
            // IDs without a null check.
            return "";
        } else {
            return getActiveSynchActivity().getActivityId();
        }
    }

    void setActiveSynchActivity(SynchActivity synchActivity) {
        this.activeSynchActivity = synchActivity;
    }

    @Override
    public boolean isReconnecting() {
        // While the manager is not started this reports false without asking the reconnector.
        if (!isStarted()) {return false;}
        return MasterControllerSynchroniser.getReconnector().isReconnecting();
    }

    @Override
    public void scheduleBlobDownload(String expression) throws SynchException {
        // A single filter named "TimeSeries" carries the caller's expression to the blob download
        // task.
        List<Filter> filterList = new ArrayList<Filter>();
        Filter filter = new Filter();
        filter.setName("TimeSeries");
        filter.setExpression(expression);
        filterList.add(filter);
        schedule("Activity.In.BlobDownload", null, false, filterList);
    }

    @Override
    public void scheduleRecordsPendingUpdateExpiryUpload() throws SynchException {
        try {
            schedule("Activity.Out.RecordsPendingUpdateExpiry", null, true, null);
        } catch (IllegalArgumentException e) {
            log.error("ForecastingShell.SynchError: Configuration missing in synchProfiles.xml for profile " + currentProfile.getProfileId() +
                          ": " + ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public boolean initialSynchCompleted(long time) {
        // Returns false before start() has built the tasks, and true for an empty task map.
        // Otherwise every continuous task's last synch time must be at most 60 s older than time.
        // For example, with time 1,000,000, a last time of 930,000 gives 990,000 < 1,000,000 and
        // returns false, while 950,000 gives 1,010,000 and passes.
        if (synchTasks == null) {return false;}
        for (SynchTask synchTask : synchTasks.values()) {
            Date lastSynchTime = getLastSynchTime(synchTask.getSynchActivity());
            if (lastSynchTime == null || (lastSynchTime.getTime() + 1000 * 60) < time) {
                return false;
            }
        }
        return true;
    }

}
