/*
 * Drives synchronisation for one profile by steering task beans held in the Spring context: each
 * activity ID of the profile is matched, ignoring case, to a scheduled timer task whose
 * SynchronisationTask lists that ID among its aliases. start() refreshes the context, prunes and
 * configures the task list from the profile, and only then fetches the timer bean. The schedule
 * methods queue one immediate run on that timer, while the perform methods run a task on the
 * caller's thread. Tasks report back through Observer.update, which tracks the running task,
 * records finish times per activity in memory and turns task events into SynchEvents for the
 * registered listeners. Every task lookup also binds the task to the remote data service for the
 * session's mcId, so a session whose mcId is not listed in the properties makes lookups fail.
 */
package nl.ixvodex.fews.system.synch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.hibernate.Icons;
import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.QueueEvent;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.synchronisation.Filter;
import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;
import nl.ixvodex.fews.system.synchronisation.Table;
import nl.ixvodex.fews.system.synchronisation.config.XPathPropertiesPersister;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationConnectionLostEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationConnectionRestoredEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationFailedEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationFinishedEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationProgressEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationStartedEvent;
import nl.ixvodex.fews.system.synchronisation.service.DataService;

import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderSupport;
import org.springframework.scheduling.timer.DelegatingTimerTask;
import org.springframework.scheduling.timer.ScheduledTimerTask;

/**
 * Besides serving callers as the SynchManager, the instance is registered as Observer on each task
 * bean that is subscribed or scheduled, so task events arrive in update on whatever thread runs
 * the task.
 */
public class SynchManagerSpringImpl implements SynchManager, Observer {
	private static final Logger log = Logger.getLogger(SynchManagerSpringImpl.class);

	/**
	 * Filter names are compared with Filter.getName(). A matching filter whose expression still
	 * holds a MessageFormat placeholder gets the value formatted in by fillTableFilterValue.
	 */
	private static final String FILTER_ONLY_ACTIVE = "onlyActive";
	private static final String FILTER_SYNCH_PERIOD = "synchPeriod";
	private static final String FILTER_BEGIN_TIME = "filterBeginTime";
	private static final String FILTER_END_TIME = "filterEndTime";
	private static final String FILTER_TASK_RUN_ID = "taskRunId";
	private static final String FILTER_BLOBID = "blobId";
	private static final String FILTER_TIMESERIE_PRIMARY_KEY = "primaryKeyComplexFilter";
	private static final String FILTER_CREATOR_TASKRUN_ID = "creatorTaskrunId";

	/**
	 * Bean names looked up in the Spring context. LIST_TIMER_TASKS names the shared list of
	 * scheduled timer tasks that lookups search and applySynchronisationTaskSettings prunes.
	 */
	private static final String LIST_TIMER_TASKS = "allTimerTasks";
	private static final String LOCAL_DATA_SERVICE = "localDataService";
	private static final String PROFILE_CONFIG_MANAGER = "ConfigManager";
	private static final String PROPERTIES_PERSISTER = "xpathPropertiesPersister";
	/**
	 * Task bean names fetched directly and wrapped in a one-off ScheduledTimerTask, instead of
	 * being found through an activity alias.
	 */
	private static final String SYNCH_TASK_DOWNLOAD_TIME_SERIES_TASK_RUN = "synchTask.In.TimeSeriesTaskRun";
	private static final String SYNCH_TASK_UPLOAD_TIME_SERIES_TASK_RUN = "synchTask.Out.TimeSeriesTaskRun";
	private static final String SYNCH_TASK_BLOB_DOWNLOAD = "synchTask.In.BlobDownload";

	private static final String TIMER_FACTORY = "timerFactory";
	private FewsSession session;
	/**
	 * Set once in the constructor from the profiles known to SynchManagerFactory.
	 */
	private SynchProfile currentProfile;
	/**
	 * Set on started and progress events and cleared on failed and finished events;
	 * isSynchronising and getActiveActivityId read it.
	 */
	private SynchronisationTask runningSynchronisationTask = null;

	/**
	 * Synchronized set of SynchListener objects; fireSynchEvent dispatches to a snapshot of it.
	 */
	private Set synchListeners;
	/**
	 * Null while stopped, which is what isStarted checks; scheduling a run needs it to be set by
	 * start().
	 */
	private Timer timer;
	/**
	 * Used to turn millisecond periods into whole days by truncating division.
	 */
	private static final long MSEC_PER_DAY = 86400000; // 1000 * 60 * 60 * 24;
	/**
	 * Appended to every table name of every task when the profile is the ConfigManager profile.
	 */
	private static final String CONFIG_MANAGER_TABLE_SUFFIX = "-CM";
	private List<ScheduledTimerTask> timerList;
	/**
	 * Toggled by connection lost and restored events from any task; no SynchEvent is fired for
	 * these.
	 */
	private boolean reconnecting;

	/**
	 * Returns the live map, so callers see and may change the same entries update writes.
	 */
	public Map<String, Date> getActivityLastSynchTimes() {
		return activityLastSynchTimes;
	}

	@Override
	public boolean initialSynchCompleted(long time) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * In-memory only, keyed by activity ID and kept sorted; written from timer threads in update
	 * and from callers in performRedownloadAll, hence the synchronized wrapper.
	 */
	private final Map<String,Date> activityLastSynchTimes=Collections.synchronizedMap(new TreeMap<String,Date>());

	/**
	 * Validation order matters: profile ID, session and Spring context are checked before the
	 * profile map is read, so an empty ID or null session fails with IllegalArgumentException
	 * before any context access.
	 */
	SynchManagerSpringImpl(String profileId, FewsSession session) throws IllegalArgumentException, IllegalStateException, SynchException {
		if (profileId == null || profileId.length() == 0) {
			throw new IllegalArgumentException("Invalid profile ID");
		}

		if (session == null) {
			throw new IllegalArgumentException("Invalid FewsSession");
		}

		if (FewsInstance.getSpringContext() == null) {
			throw new IllegalArgumentException("Invalid Spring context file");
		}
		
		if (!SynchManagerFactory.getProfiles().containsKey(profileId)) {
			throw new IllegalStateException ("No configuration available for profile ID " + profileId);
		}

		// The profile object itself is kept, not a copy, so disabling optional activities below
		// changes the shared profile from SynchManagerFactory.
		SynchProfile synchProfile = (SynchProfile) SynchManagerFactory.getProfiles().get(profileId);
		setCurrentProfile(synchProfile);
		 	
		//For a customizable profile, optional activities start out disabled
		if(getCurrentProfile().isCustomizable()){
			Map synchActivities = getCurrentProfile().getSynchActivities();
			for (Object o : synchActivities.values()) {
				SynchActivity synchActivity = (SynchActivity) o;
				if (synchActivity.isOptional())
					synchActivity.setEnabled(false);
			}
		}

		// Must be assigned before subscribing, because subscribing looks up each task's data
		// service through getMcId, which reads this session.
		this.session = session;

		// The listener set must exist before subscribing, since events can start flowing to update
		// as soon as a task has this observer.
		this.synchListeners = Collections.synchronizedSet(new HashSet());
		subscribeToAllSynchronisationTaskEvents();
	}

	private void fillRemoteServiceUrl(String remoteServiceClass, String remoteServiceUrl) {
		// Replaces the configurer's local properties with a new set holding only the remote
		// service class and URL entries.
		PropertiesLoaderSupport propertyConfigurer = FewsInstance.getSpringContext().getBean("propertyConfigurer", PropertiesLoaderSupport.class);
		if (propertyConfigurer != null){
			Properties properties = new Properties();
			properties.put("service.remote.class", remoteServiceClass);
			properties.put("service.remote.url",remoteServiceUrl);  
			propertyConfigurer.setProperties(properties);
		}
	}
	
	private void setCurrentProfile(SynchProfile synchProfile) {
		this.currentProfile = synchProfile;
	}

	private void subscribeToAllSynchronisationTaskEvents() {
		// Walks the shared timer task list; each lookup also sets the task's server data service,
		// so this fails with NullPointerException if the session's mcId has no remote entry.
		for (ScheduledTimerTask task : getScheduledTimerTasks()) {
			SynchronisationTask synchTask = getSynchronisationTask(task);
			if (log.isDebugEnabled())
				log.debug("Subscribing to " + synchTask.getAliases().get(0));
			synchTask.addObserver(this);
		}
    }
	
	/**
	 * Assumes the timer task is a DelegatingTimerTask wrapping a SynchronisationTask; any other
	 * shape fails with ClassCastException.
	 */
	private SynchronisationTask getSynchronisationTask(ScheduledTimerTask task) {
		DelegatingTimerTask timerTask = (DelegatingTimerTask) task.getTimerTask();
		SynchronisationTask synchTask = (SynchronisationTask) timerTask.getDelegate();
		// Rebinds the server data service on every lookup, resolving it again through
		// getDataService each time.
		synchTask.setServerDataService(getDataService(getMcId()));
		return synchTask;
	}
	
	@Override
	public SynchProfile getCurrentProfile() {
		return currentProfile;
	}

	public SynchronisationTask getRunningSynchronisationTask() {
		return runningSynchronisationTask;
	}

	private FewsSession getSession() {
		return this.session;
	}

	Set getSynchListeners() {
		return synchListeners;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	@Override
	public void update(Observable object, Object event) {
		// Two paths: tasks with no matching profile activity only yield a finish event keyed by
		// their first alias, while tasks with an activity update running state, last synch times
		// and the reconnecting flag.
		SynchEvent synchEvent = null;
		if (object instanceof SynchronisationTask) {
			SynchronisationTask task = (SynchronisationTask) object;
			if (log.isDebugEnabled()){
				log.debug(listAliases(task) + ": " + event);
			}
			SynchActivity activity = findMatchingActivity(task);
			if (activity == null) {
				// The first alias stands in for the activity ID, so single-task runs such as
				// forecast or blob downloads still reach listeners.
				String activityId = getSingleTaskActivityId(task);
				if (activityId == null)
					return;
				if (event instanceof SynchronisationFinishedEvent) {
					// Only a finished download reports data as received; a finished upload reports
					// false.
					boolean dataReceived = (task.getDirection() == SynchronisationTask.Direction.DOWNLOAD);
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_FINISHED, dataReceived, activityId);
				}
				if (event instanceof SynchronisationFailedEvent) {
					// A failure of an unmatched task is still delivered as a finish event, with
					// dataReceived false, so listeners treat it as done.
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_FINISHED, false, activityId);
				}
				if (synchEvent == null)
					return;
			}

			if (activity != null) {
				if (event instanceof SynchronisationStartedEvent) {
					// Progress events also set the running task, so a task is seen as running even
					// if its started event was missed.
					setCurrentSynchronisationTask(task);
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_STARTED, activity);
				}
				if (event instanceof SynchronisationFailedEvent) {
					resetCurrentSynchronisationTask();
					log.error("Synchronisation failed, " + event);
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_FAILED, activity);
				}
				if (event instanceof SynchronisationFinishedEvent) {
					resetCurrentSynchronisationTask();
					SynchronisationFinishedEvent synchronisationFinishedEvent = (SynchronisationFinishedEvent) event;
					// Class names become upper-case table names, so a changed class
					// a.b.CurrentModuleInstanceRuns yields the entry CURRENTMODULEINSTANCERUNS
					// checked below.
					Set<String> downloadedTables = convertToTableNames(synchronisationFinishedEvent.getClassNamesChangedOnClient());
					Set<String> uploadedTables = convertToTableNames(synchronisationFinishedEvent.getClassNamesChangedOnServer());
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_FINISHED, activity, downloadedTables, uploadedTables);
					
					// Downloading current module instance runs triggers a local copy into the
					// forecasts table; an SQL failure is only logged and the finish event is still
					// fired.
					if (downloadedTables.contains("CURRENTMODULEINSTANCERUNS")) {
						try {
							SynchManagerFactory.getForecastsTable().copyForecastsFromCurrentModuleInstanceRuns();
						} catch (SQLException e) {
							log.error("Could not create local forecasts", e);
						}
					}	
					// Records the time of this event, which replaces any date stored earlier, for
					// example by performRedownloadAll.
					getActivityLastSynchTimes().put(activity.getActivityId(),new Date());
					
				}
				if (event instanceof SynchronisationProgressEvent) {
					setCurrentSynchronisationTask(task);
					SynchronisationProgressEvent progressEvent = (SynchronisationProgressEvent) event;
					// The progress event carries the table name and its end index as an int; the
					// last argument is always 0 here.
					synchEvent = new SynchEvent(task, SynchEvent.EventType.TYPE_SYNCH_PROGRESSED, activity, progressEvent.getTable().getName(), progressEvent.getEndIndex().intValue(), 0);
				}
				if (event instanceof SynchronisationConnectionLostEvent) {
					setReconnecting(true);
				}
				if (event instanceof SynchronisationConnectionRestoredEvent) {
					setReconnecting(false);
				}
			}
			
		}
		// Events that match none of the cases above leave synchEvent null, so nothing is fired.
		if (synchEvent != null) {
			fireSynchEvent(synchEvent);
		}
	}

	/**
	 * Throws if the task has no aliases, since it reads index 0 directly.
	 */
	private String getSingleTaskActivityId(SynchronisationTask task) {
		return task.getAliases().get(0);
	}

	/**
	 * Never returns null: a null input gives an empty set.
	 */
	private static Set<String> convertToTableNames(Set<String> classNames){
		Set<String> tableNames=new HashSet<String>(); 
		if (classNames != null) {
			for (String className: classNames){
				// Keeps only the trailing letters after the last dot and upper-cases them; a name
				// with no dot, or whose last part has digits, stays whole but upper-cased.
				String tableName = className.replaceAll(".*\\.([a-zA-Z]+$)", "$1").toUpperCase();
				tableNames.add(tableName);
			}
		}
		return tableNames;
	}

	/**
	 * Checks every alias and keeps the last one found in the profile, so with two matching aliases
	 * the later one wins; returns null if none match.
	 */
	private SynchActivity findMatchingActivity(SynchronisationTask task) {
		SynchActivity activity = null;
		for (String alias : task.getAliases()) {
			Object activityObject = getCurrentProfile().getSynchActivities().get(alias);
			if (activityObject != null) {
				activity = (SynchActivity) activityObject;
			}
		}
		return activity;
	}

	private String listAliases(SynchronisationTask task) {
		String aliases = "";
		for (String alias : task.getAliases()) {
			// Joins aliases with slashes, so aliases a, b and c log as a/b/c.
			if (aliases != "")
				aliases += "/";
			aliases += alias;
		}
		return aliases;
	}

	@Override
	public void elementAdded(QueueEvent event) {
		// Queue events are only logged; nothing else in the manager depends on them.
		if (event == null)
			return;
		
		Job job = (Job) event.getElement();
		if (log.isDebugEnabled())
			log.debug("Job for " + job.getTask().getTaskId() + " with priority " + job.getPriority().getName() + " added to synchronisation queue.");
		if (log.isDebugEnabled())
			log.debug("New queue size is " + event.getQueue().size());
	}

	@Override
	public void elementRemoved(QueueEvent event) {
		if (event == null)
			return;
		
		Job job = (Job) event.getElement();
		if (log.isDebugEnabled())
			log.debug("Job for " + job.getTask().getTaskId() + " removed from synchronisation queue.");
		if (log.isDebugEnabled())
			log.debug("New queue size is " + event.getQueue().size());
	}


	@Override
    public ActivityStatus getStatus(SynchActivity activity) {
		// RUNNING wins over the schedule state; otherwise a positive period means QUEUED and zero
		// or a negative period, such as the -1 set for non-continuous activities, means EXECUTED.
		if (activity == null)
			return null;
		
		if (activity.getActivityId().equals(getActiveActivityId())) {
			return ActivityStatus.RUNNING;
		}
		
		// Null is returned for activities that have no timer task, for example after their task
		// was pruned when disabled.
		ScheduledTimerTask task = getScheduledTimerTask(activity.getActivityId());
		if (task == null)
			return null;
		
		if (task.getPeriod() > 0) {
			return ActivityStatus.QUEUED;
		}
		else
		{
			return ActivityStatus.EXECUTED;
		}
    }

	@Override
	public Date getLastSynchTime(SynchActivity activity) {
		// Null until a finish event for this activity has been seen by this instance; a null
		// activity throws NullPointerException.
		return this.getActivityLastSynchTimes().get(activity.getActivityId());
	}

	@Override
	public Date getLastSynchTimeDownloadAll() {
		// Same lookup keyed on the download-all activity ID, which performRedownloadAll can also
		// preset.
		return this.getActivityLastSynchTimes().get("Activity.In.All");
	}

	@Override
	public String getMcId() {
		if (getSession() == null)
			return "";
		
		return getSession().getMcId();
	}

	@Override
	public Collection<String> getQueuedActivityIds() {
		Collection<String> result = new ArrayList<String>();
		for (ScheduledTimerTask task : getScheduledTimerTasks()) {
			// Only repeating tasks whose next run time still lies ahead are listed; tasks with
			// period zero are skipped.
			if (task.getPeriod() != 0 && isScheduled(task)) {
				DelegatingTimerTask timerTask = (DelegatingTimerTask) task.getTimerTask();
				SynchronisationTask synchTask = (SynchronisationTask) timerTask.getDelegate();
				SynchActivity activity = findMatchingActivity(synchTask);
				if (activity != null && activity.getActivityId() != "")
					result.add(activity.getActivityId());
			}
		}
		return result;
	}
	
	private boolean isScheduled(ScheduledTimerTask task) {
		DelegatingTimerTask timerTask = (DelegatingTimerTask) task.getTimerTask();
		// Adds the absolute period to the last scheduled execution time, so a task last run at
		// 10:00 with a five minute period counts as scheduled until 10:05.
		long nextExecutionTime = timerTask.scheduledExecutionTime() + Math.abs(task.getPeriod());
		boolean isScheduled = (nextExecutionTime > System.currentTimeMillis());
		return isScheduled;
	}

	@Override
	public boolean isReconnecting() {
		return reconnecting;
	}

	private void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	@Override
    public boolean isStarted() {
	    // True only between start() and stop(), since both go through setTimer.
	    return getTimer() != null;
    }

	@Override
    public boolean isSynchronising() {
	    return getRunningSynchronisationTask() != null;
    }
	
	@Override
	public void markRecordsForDeletion(final String table, final Map[] keyMaps) {
		// The table name selects a class in the package of Icons; each key map fills the key of
		// one new instance, which is then deleted through the local data service.
		String className = convertToClassName(table);
		Class objectClass = null;
		try {
			objectClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			log.error("Unable to find class for type " + table, e);
			return;
		}
		
		// Any failure below logs and returns, so key maps after a failing one are skipped while
		// objects from earlier maps stay deleted.
		for (Map map : keyMaps) {
			Map<String, String> keyMap = (Map<String, String>) map;
			Object deletedObject = null;
			try {
				deletedObject = objectClass.newInstance();
			} catch (InstantiationException e) {
				log.error("Unable to create object of type " + table, e);
				return;
			} catch (IllegalAccessException e) {
				log.error("Unable to create object of type " + table, e);
				return;
			}
			
			Class keyClass = objectClass;
			Object keyObject = deletedObject;
			// With more than one key the entity uses a separate key class named after the entity
			// plus Id, set through setId; with one key the setter is called on the entity itself.
			if (keyMap.size() > 1) {
				try {
					keyClass = Class.forName(className + "Id");
				} catch (ClassNotFoundException e) {
					log.error("Unable to find key class for type " + table, e);
					return;
				}
				
				try {
					keyObject = keyClass.newInstance();
				} catch (InstantiationException e) {
					log.error("Unable to create key object for type " + table, e);
					return;
				} catch (IllegalAccessException e) {
					log.error("Unable to create key object for type " + table, e);
					return;
				}
				
				try {
					// Requires a public setId method whose parameter type is exactly the key
					// class.
					Method setIdMethod = objectClass.getMethod("setId", new Class[] {keyClass});
					setIdMethod.invoke(deletedObject, new Object[] {keyObject});
				} catch (NoSuchMethodException e) {
					log.error("Unable to set id for type " + table, e);
					return;
				} catch (InvocationTargetException e) {
					log.error("Unable to set id for type " + table, e);
					return;
				} catch (IllegalAccessException e) {
					log.error("Unable to set id for type " + table, e);
					return;
				}
			}
			
			for (String key : keyMap.keySet()) {
				Method setMethod = null;
				try {
					// Each property needs a public setter taking a String, named by capitalising
					// the key; taskRunId becomes setTaskrunid because the rest is lower-cased.
					setMethod = keyClass.getMethod(convertToSetMethod(key), new Class[] {String.class});
				} catch (NoSuchMethodException e) {
					log.error("Unable to mark object of type " + table + ", property " + key, e);
					return;
				}
				String keyValue = keyMap.get(key);
				try {
	                setMethod.invoke(keyObject, new Object[] {keyValue});
                } catch (IllegalAccessException e) {
                	log.error("Unable to set property value: " + table + "." + key + " = " + keyValue, e);
                	return;
                } catch (InvocationTargetException e) {
                	log.error("Unable to set property value: " + table + "." + key + " = " + keyValue, e);
                	return;
				}
			}
			
			// Looked up again for every key map; a missing service stops at the first map before
			// anything is deleted for it.
			DataService localDataService = getLocalDataService();
			if (localDataService == null) {
				log.error ("Unable to locate the local data service");
				return;
			}
			
			localDataService.deleteObject(deletedObject);
		}
	}

	private DataService getLocalDataService() {
	    return FewsInstance.getSpringContext().getBean(LOCAL_DATA_SERVICE, DataService.class);
    }
	
	private static String convertToSetMethod(String property) {
		return "set" + toStartCapital(property);
	}
	
	private static String convertToClassName(String tableName) {
		// Replaces the Icons class name with the capitalised table name, so the table LOGENTRIES
		// maps to the class Logentries in the same package.
		String className = Icons.class.getName().replaceFirst("Icons", toStartCapital(tableName));
		return className;
	}

	private static String toStartCapital(String name) {
		// Upper-cases the first character and lower-cases the rest; an empty name throws
		// StringIndexOutOfBoundsException.
		return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
	}
	@Override
	public boolean isLastSynchActivityForConfigManager(String activityId) {
		// Matches exactly the two configuration activity IDs and is case-sensitive, unlike the
		// alias lookup in getScheduledTimerTask.
		return "Activity.In.Configuration".equals(activityId) || "Activity.Out.Configuration".equals(activityId);
	}

	/**
	 * @see SynchManager#pauseTasks()
	 */
	@Override
	public void pauseTasks() {
		try {
	        // A failed stop is only logged, so callers cannot tell pausing failed.
	        stop();
        } catch (SynchException e) {
        	log.error ("Could not stop the timers", e);
        }
	}

	/**
	 * @see SynchManager#performConfigurationDownload()
	 */
	@Override
	public void performConfigurationDownload() throws SynchException {
		runTimerTask("Activity.In.Configuration");
	}

	/**
	 * @see SynchManager#performDownloadAll()
	 */
	@Override
	public void performDownloadAll() throws SynchException {
		runTimerTask("Activity.In.All");
	}

	/**
	 * @see SynchManager#performRedownloadAll(java.util.Date)
	 */
	@Override
	public void performRedownloadAll(Date fromTime) throws SynchException {
		// Stores the date in the in-memory map before the run; the task itself is not handed the
		// date here, and a finished run then replaces it with the finish time.
		getActivityLastSynchTimes().put("Activity.In.All", fromTime);
        performDownloadAll();
	}

	/**
	 * @see SynchManager#performFewsSessionsDownload()
	 */
	@Override
	public void performFewsSessionsDownload() throws SynchException {
		runTimerTask("Activity.In.FewsSessions");
	}

	/**
	 * @see SynchManager#performUploadAll(java.lang.String, boolean)
	 */
	@Override
	public void performUploadAll(String taskRunId, boolean useLastSynchTime) throws SynchException {
		runTimerTask("Activity.Out.All");
	}

	/**
	 * @see SynchManager#resumeTasks()
	 */
	@Override
	public void resumeTasks() {
		try {
	        // A failed start is only logged, so the manager may stay stopped without the caller
	        // knowing.
	        start();
        } catch (SynchException e) {
        	log.error ("Could not start the timers", e);
        }
	}

	/**
	 * @see SynchManager#scheduleConfigurationDownload()
	 */
	@Override
	/**
	 * The Spring tasks keep their own last synch times, so useLastSynchTime has no effect here.
	 * Unknown activity ids do nothing.
	 */
	public void schedule(String activityId, String taskRunId, boolean useLastSynchTime) throws SynchException {
		ScheduledTimerTask timerTask = getScheduledTimerTask(activityId);
		if (timerTask == null) return;
		// The task run ID is formatted into each matching filter before the single run is queued;
		// without an ID the filters keep their placeholders.
		if (taskRunId != null)
			fillValuesForMatchingFilters(getSynchronisationTask(timerTask), FILTER_TASK_RUN_ID, taskRunId);
		scheduleSynchronisationTask(timerTask);
	}

	public void scheduleConfigurationDownload() throws SynchException {
		// Activities without a timer task give null here, which scheduleSynchronisationTask
		// ignores.
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.In.Configuration"));
	}

	/**
	 * @see SynchManager#scheduleModuleDataSetDownload()
	 */
	@Override
	public void scheduleModuleDataSetDownload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.In.ModuleDataSets"));
	}

	/**
	 * @see SynchManager#scheduleConfigurationUpload()
	 */
	@Override
	public void scheduleConfigurationUpload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.Out.Configuration"));
	}

	/**
	 * @see SynchManager#scheduleFewsSessionsDownload()
	 */
	@Override
	public void scheduleFewsSessionsDownload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.In.FewsSessions"));
	}

	/**
	 * @see SynchManager#scheduleForecastDownload(java.lang.String)
	 */
	@Override
	public void scheduleForecastDownload(String taskRunId) throws SynchException {
		// The forecast is added to the forecasts table even when scheduling succeeds but the copy
		// fails later. An SQL failure here is logged and reported as a SynchException.
		SynchronisationTask synchronisationTask = getSynchronisationTask(SYNCH_TASK_DOWNLOAD_TIME_SERIES_TASK_RUN);
		// Fills the task run ID into the taskRunId filters and also appends it to the name of each
		// table holding such a filter.
		fillValuesForMatchingFilters(synchronisationTask, FILTER_TASK_RUN_ID, taskRunId);
		// The wrapping ScheduledTimerTask only lets the shared scheduling path find the task; its
		// period and delay are never used there.
		scheduleSynchronisationTask(new ScheduledTimerTask(synchronisationTask));
		try {
	        SynchManagerFactory.getForecastsTable().addForecast(taskRunId);
        } catch (SQLException e) {
	        log.error("Could not add task run " + taskRunId + " to the list of forecasts.", e);
	        throw new SynchException("Could not add task run " + taskRunId + " to the list of forecasts.", e);
        }
	}

	/**
	 * @see SynchManager#scheduleCurrentForecastUpload(java.lang.String)
	 */
	@Override
	public void scheduleCurrentForecastUpload(String taskRunId) throws SynchException {
		SynchronisationTask synchronisationTask = getSynchronisationTask(SYNCH_TASK_UPLOAD_TIME_SERIES_TASK_RUN);
		fillValuesForMatchingFilters(synchronisationTask, FILTER_TASK_RUN_ID, taskRunId);
		// Same pattern as the forecast download but without recording the task run in the
		// forecasts table.
		scheduleSynchronisationTask(new ScheduledTimerTask(synchronisationTask));
	}

	/**
	 * @see SynchManager#scheduleLogEntriesUpload(java.lang.String)
	 */
	@Override
	public void scheduleLogEntriesUpload(String taskRunId) throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.Out.LogEntries"));
	}

	/**
	 * @see SynchManager#scheduleModifiersUpload(java.lang.String)
	 */
	@Override
	public void scheduleModifiersUpload(String taskRunId) throws SynchException {
		
	}

	/**
	 * @see SynchManager#scheduleTasksDownload()
	 */
	@Override
	public void scheduleTasksDownload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.In.Tasks"));
	}

	/**
	 * @see SynchManager#scheduleTasksUpload()
	 */
	@Override
	public void scheduleTasksUpload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.Out.Tasks"));
	}

	/**
	 * @see SynchManager#scheduleWhatIfScenariosUpload()
	 */
	@Override
	public void scheduleWhatIfScenariosUpload() throws SynchException {
		scheduleSynchronisationTask(getScheduledTimerTask("Activity.Out.WhatifScenarios"));
	}
	
	@Override
	public void start() throws SynchException {
		// Cancels any running timer first, so calling start twice leaves only the new timer.
		destroyTimer();
		// Settings must be applied before the timer bean is fetched, so the timer comes from the
		// refreshed context after the task list was pruned and filled.
		applySynchronisationTaskSettings();
		setTimer(FewsInstance.getSpringContext().getBean(TIMER_FACTORY, Timer.class));
		if (log.isDebugEnabled())
			log.debug("SynchManagerSpringImpl has started.");
	}

	@Override
	public void stop() throws SynchException {
		// After this isStarted returns false and any schedule call fails with NullPointerException
		// until start() runs again.
		destroyTimer();
		if (log.isDebugEnabled())
			log.debug("SynchManagerSpringImpl has been stopped.");
	}
	
	@Override
	public boolean isSynchronisationSuccessful(String activityId) {
		// Any stored time counts, including the one performRedownloadAll stores before its run, so
		// this says only that an entry exists.
		Date lastSynchDate=getActivityLastSynchTimes().get(activityId);
		if (lastSynchDate == null)
			return false;
		return true;
	}

	@Override
	public void addSynchListener(SynchListener synchListener) {
		// Null listeners are ignored; adding one twice keeps a single entry because the store is a
		// set.
		if (synchListener == null)
			return;
	
		synchListeners.add(synchListener);
		if (log.isDebugEnabled())
			log.debug("Added listener to SynchManagerImpl.");
	}

	@Override
	public void removeSynchListener(SynchListener synchListener) {
		if (synchListener == null)
			return;
		
		if (synchListeners == null)
			return;

		// Debug logging only happens when the listener was actually present.
		boolean successful = synchListeners.remove(synchListener);
		if (successful && log.isDebugEnabled())
			log.debug("Removed listener from SynchManagerImpl.");
		
	}

	@Override
	public void fireSynchEvent(SynchEvent synchEvent) {
		if (synchEvent == null)
			return;
		
		// Dispatches over a snapshot array, so listeners may add or remove themselves during a
		// callback without disturbing the loop.
		SynchListener[] array = (SynchListener[]) synchListeners.toArray(new SynchListener[synchListeners.size()]);  
		for (int i = 0; i < array.length; i++) {
			SynchListener synchListener = array[i];
			// Event types not listed are delivered to no listener.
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
			}
		}
	}
	
	private void applySynchronisationTaskSettings() {
		ConfigurableApplicationContext app = (ConfigurableApplicationContext) FewsInstance.getSpringContext(); 
		// Refreshing the context recreates its singleton beans, resetting filters and table names
		// that earlier fill calls changed, and yields new task instances.
		app.refresh();
		
		// New task instances after the refresh need this manager registered as observer again.
		subscribeToAllSynchronisationTaskEvents();
		for (SynchActivity activity : getSynchActivities()) {
			String activityId = activity.getActivityId();
			ScheduledTimerTask timerTask = getScheduledTimerTask(activityId);
			if (timerTask == null) {
				log.error("Scheduled timer task for activity " + activityId + " could not be found");
				continue;
			}
			// Disabled activities lose their timer task from the shared list, so later lookups for
			// them return null.
			if (!activity.isEnabled()) {
				getScheduledTimerTasks().remove(timerTask);
				continue;
			}
			
			SynchronisationTask synchronisationTask = getSynchronisationTask(timerTask);
			// Runs once per refresh; a second fill on the same task would find no placeholder left
			// and do nothing.
			fillSynchPeriodFilterValue(synchronisationTask, activity.getOverrulingMaxSynchPeriod());
			// The profile's start date fills the end time filter and its end date fills the begin
			// time filter.
			fillPeriodFilter(synchronisationTask, getCurrentProfile().getStartDateSynchPeriod(), FILTER_END_TIME);
			fillPeriodFilter(synchronisationTask, getCurrentProfile().getEndDateSyncPeriod(), FILTER_BEGIN_TIME);
			// Continuous activities take the activity's period; other tasks keep a positive period
			// from the bean, and a zero or negative one becomes -1.
			if ("continuous".equals(activity.getScheduleType())) {
				timerTask.setPeriod(activity.getPeriod());
			}
			else if (timerTask.getPeriod() <= 0) {
				timerTask.setPeriod(-1);
			}
		}
		// Second pass: tasks none of whose aliases is an activity of the profile are dropped, so
		// the timer list holds only profile activities.
		Set<String> activityIds = new HashSet<String>();
		for (SynchActivity activity : getSynchActivities()) {
			activityIds.add(activity.getActivityId());
		}
		List<ScheduledTimerTask> tasksToRemove = new ArrayList<ScheduledTimerTask>();
		for (ScheduledTimerTask timerTask : getScheduledTimerTasks()) {
			SynchronisationTask synchronisationTask = getSynchronisationTask(timerTask);
			boolean keepTask = false;
			// Uses the non-short-circuit or, so every alias is checked; one matching alias is
			// enough to keep the task.
			for (String alias : synchronisationTask.getAliases())
				keepTask |= activityIds.contains(alias);
			if (!keepTask)
				tasksToRemove.add(timerTask);
		}
		// Removal is done after the loop to avoid changing the list while iterating it.
		for (ScheduledTimerTask timerTask : tasksToRemove)
			getScheduledTimerTasks().remove(timerTask);
		
		// For the ConfigManager profile, all table names get the -CM suffix and the onlyActive filter is dropped
		if (PROFILE_CONFIG_MANAGER.equals(getCurrentProfile().getProfileId())) {
			for (ScheduledTimerTask timerTask : getScheduledTimerTasks()) {
				SynchronisationTask synchronisationTask = getSynchronisationTask(timerTask);
				for (Table table : synchronisationTask.getTables()) {
	                // Suffix follows any value suffix added by earlier fills, so a table
	                // TimeSeries filled with 7 ends up as TimeSeries-7-CM.
	                table.setName(table.getName()+CONFIG_MANAGER_TABLE_SUFFIX);
                }
				removeFilter(synchronisationTask, FILTER_ONLY_ACTIVE);
			}
		}
	}

	private DataService getDataService(String mcId) {
		XPathPropertiesPersister propertiesPersister = FewsInstance.getSpringContext().getBean(PROPERTIES_PERSISTER, XPathPropertiesPersister.class);
		// Scans numbered entries remotemc1.id, remotemc2.id and so on until one equals mcId, then
		// returns the bean remoteMc with that same number.
		int index = 1;
		while (true) {
			String propertyName = "remotemc" + index + ".id";
			String value = propertiesPersister.getLatestProperties().getProperty(propertyName);
			// A missing entry ends the scan, so an mcId listed after a gap in the numbering is
			// never found and the call fails with NullPointerException.
			if (value == null || value == "") {
				throw new NullPointerException("Unable to find mcId " + mcId + " in the context file."); 
			}
			if (value.equals(mcId)) {
				String beanName = "remoteMc" + index;
				DataService dataService = FewsInstance.getSpringContext().getBean(beanName, DataService.class);
				return dataService;
			}
			index++;
		}
	}

	private void fillSynchPeriodFilterValue(SynchronisationTask synchronisationTask, long overrulingMaxSynchPeriod) {
		if(getCurrentProfile().isCustomizable()){
			// Customizable profiles always get the fixed value written here, ignoring both the
			// profile and activity periods.
			fillValuesForMatchingFilters(synchronisationTask, FILTER_SYNCH_PERIOD, "20000");
		}else{			
			long synchPeriod = getCurrentProfile().getMaxSynchPeriod();
			if (overrulingMaxSynchPeriod > 0) {
				synchPeriod = overrulingMaxSynchPeriod;
			}
			// A positive overruling period replaces the profile's maximum; the result is truncated
			// to days, so 648000000 ms (7.5 days) becomes 7.
			Integer synchPeriodDays = (int) (synchPeriod / MSEC_PER_DAY);
			fillValuesForMatchingFilters(synchronisationTask, FILTER_SYNCH_PERIOD, synchPeriodDays.toString());
		}
    }

	private void fillPeriodFilter(SynchronisationTask synchronisationTask, long date, String filterName) {
		// Only the begin and end time filters are handled; any other name does nothing.
		if (!filterName.equals(FILTER_END_TIME) && !filterName.equals(FILTER_BEGIN_TIME))
			return;
		String dateString = "";
		// Non-customizable profiles ignore the date and write a fixed offset from current_date for
		// each filter.
		if(!getCurrentProfile().isCustomizable() && filterName.contains("EndTime")){
			dateString = "current_date - " + 200000;
		}else if(!getCurrentProfile().isCustomizable()){
			dateString = "current_date + " + 20000;
		}else{
			// Whole days are truncated toward zero: a date 3.5 days ago gives current_date - 3,
			// one 10 hours ago gives current_date + 1, and one 2 days ahead gives current_date +
			// 3.
			long difference = System.currentTimeMillis() - date;
			int days = (int)(difference / MSEC_PER_DAY);
			if(days>0)
				dateString = "current_date - " + Math.abs(days);
			else
				dateString = "current_date + " + (Math.abs(days) + 1);
		}
		fillValuesForMatchingFilters(synchronisationTask, filterName, dateString);
    }

	@Override
	public Collection<SynchActivity> getSynchActivities() {
		return getCurrentProfile().getSynchActivities().values();
	}
	
	public void deleteAllSynchTimes (String mcId, String profileId) throws SynchException {
		if (profileId == null || profileId.length() == 0)
			throw new IllegalArgumentException ("Profile ID is not specified.");

		try {
			if (log.isDebugEnabled())
				log.debug("Deleting all synch times for profile " + profileId);
			SynchManagerFactory.getSynchTimesTable().deleteLastSynchDate(mcId, profileId);
		} catch (SQLException e) {
			throw new SynchException ("Could not delete last synch times for profile " + profileId, e);
		}
	}

	public void deletePurgeTime () throws SynchException {
		try {
			if (log.isDebugEnabled())
				log.debug("Deleting purge times for profile PURGE_MARKED_RECORDS");
			SynchManagerFactory.getPurgeTimesTable().deleteLastPurgeDate("PURGE_MARKED_RECORDS");
		} catch (SQLException e) {
			throw new SynchException ("Could not delete purge times for profile PURGE_MARKED_RECORDS", e);
		}
	}
	
	private void destroyTimer() {
		if (getTimer() != null) {
			getTimer().cancel();
			setTimer(null);
		}
	}
	
	private static void fillValuesForMatchingFilters (SynchronisationTask synchronisationTask, String filterName, String value) {
		// Applies to every table of the task and, through recursion, to all dependent tables.
		for (Table table : synchronisationTask.getTables())
			fillTableFilterValue(table, filterName, value);
	}

	private static void fillTableFilterValue (Table table, String filterName, String value) {
		for (Filter filter : table.getFilters()) {
			// Only expressions still holding a placeholder brace are formatted, which is what
			// makes a second fill with the same filter name a no-op.
			if (filterName.equals(filter.getName()) && filter.getExpression() != null && filter.getExpression().contains("{")) {
				// The value is formatted in as argument 0; MessageFormat also treats single quotes
				// in the expression as quoting.
				String expression = MessageFormat.format(filter.getExpression(), new Object[] {value});
				filter.setExpression(expression);
				// Each formatted filter also appends the value to the table name, so table
				// TimeSeries filled with 7 becomes TimeSeries-7.
				table.setName(table.getName() + "-" + value);
			}
		}
		// Dependent tables are filled the same way, recursively through the whole dependency tree.
		for (Table dependantTable : table.getTableDependencies())
			fillTableFilterValue(dependantTable, filterName, value);
	}

	private void removeFilter(SynchronisationTask synchronisationTask, String filterName) {
		for (Table table : synchronisationTask.getTables()) {
			// Matching filters are collected first and removed afterwards to avoid changing the
			// filter collection while iterating it; dependent tables are not visited.
			Collection<Filter> filtersToRemove = new ArrayList<Filter>();
			for (Filter filter : table.getFilters()) {
				if (filterName.equals(filter.getName()) && filter.getExpression() != null)
					filtersToRemove.add(filter);
			}
			for (Filter filter : filtersToRemove) {
				table.getFilters().remove(filter);
			}
		}
	}

	public String getActiveActivityId() {
		// Returns an empty string rather than null when nothing runs or the running task matches
		// no activity.
		if (getRunningSynchronisationTask() == null)
			return "";
		
		SynchronisationTask task = getRunningSynchronisationTask(); 
		SynchActivity activity = findMatchingActivity(task);
		if (activity == null)
			return "";
		
		return activity.getActivityId();

	}

	private SynchronisationTask getSynchronisationTask(String synchronisationTaskName) throws SynchException {
	    // Fetched by bean name rather than through an activity alias, and not bound to a data
	    // service here.
	    SynchronisationTask synchronisationTask = FewsInstance.getSpringContext().getBean(synchronisationTaskName, SynchronisationTask.class);
		if (synchronisationTask == null) {
			throw new SynchException("Could not find synchronisation task " + synchronisationTaskName); 
		}
		return synchronisationTask;
    }

	private void resetCurrentSynchronisationTask() {
		setCurrentSynchronisationTask(null);
	}

	private void setCurrentSynchronisationTask(SynchronisationTask task) {
		this.runningSynchronisationTask = task;
	}

	/**
	 * Runs on the caller's thread, not the timer. A failed run is logged and reported as a
	 * SynchException, so the call returns normally only after a run completes without throwing. Unknown
	 * activity IDs do nothing.
	 */
	private void runTimerTask (String activityId) throws SynchException {
		ScheduledTimerTask task = getScheduledTimerTask(activityId); 
		if (task != null) {
			if (log.isDebugEnabled())
				log.debug("Running " + activityId);

			boolean success = false;
			while (!success) {
				try {
					// The delegate runs directly on this thread, so this works even while the
					// timer is stopped.
					task.getTimerTask().run();
					success = true;
				} catch (Exception e) {
					log.error ("Unable to run the task for activity " + activityId, e);
					throw new SynchException("Unable to run the task for activity " + activityId, e);
				}
			}
		}
		
	}

	private ScheduledTimerTask getScheduledTimerTask(String activityId) {
		// Returns the first task in list order with an alias equal to the ID ignoring case; each
		// candidate lookup also rebinds its data service.
		for (ScheduledTimerTask task : getScheduledTimerTasks()) {
			SynchronisationTask synchTask = getSynchronisationTask(task);
			for (String alias : synchTask.getAliases()) {
				if (activityId.equalsIgnoreCase(alias))
					return task;
			}
		}
		
		return null;
	}

	private List<ScheduledTimerTask> getScheduledTimerTasks() {
	    // Returns the context's own list, so removals made here persist until the next context
	    // refresh.
	    return (List<ScheduledTimerTask>) FewsInstance.getSpringContext().getBean(LIST_TIMER_TASKS, List.class);
    }

	private void scheduleSynchronisationTask(ScheduledTimerTask scheduledTask) {
		if (scheduledTask != null) {
			// A null task is ignored; otherwise the wrapped SynchronisationTask is found through
			// the DelegatingTimerTask that the ScheduledTimerTask holds.
			final SynchronisationTask synchTask = getSynchronisationTask(scheduledTask);
			if (log.isDebugEnabled()){
				log.debug("Subscribing to " + synchTask.getAliases().get(0));
			}
			// Observable ignores an observer that is already registered, so scheduling the same
			// task again does not duplicate events.
			synchTask.addObserver(this);
			// Queues a single run with no delay on the current timer, independent of the task's
			// period; it needs start() to have set the timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchTask.run();
				}
			}, 0);
		}
	}
	
	@Override
	public void scheduleBlobDownload(String filter) throws SynchException
	{
	    SynchronisationTask synchronisationTask = getSynchronisationTask(SYNCH_TASK_BLOB_DOWNLOAD);
	    // scheduleSynchronisationTask registers the observer again, which Observable ignores for
	    // an observer already present.
	    synchronisationTask.addObserver(this);
	    // The given filter text is formatted into the primary key filters and appended to the
	    // affected table names.
	    fillValuesForMatchingFilters (synchronisationTask, FILTER_TIMESERIE_PRIMARY_KEY, filter);
	    scheduleSynchronisationTask(new ScheduledTimerTask(synchronisationTask));
	}

	@Override
	public void scheduleRecordsPendingUpdateExpiryUpload() throws SynchException {
		throw new SynchException ("Method not implemented.");
	}

	@Override
	public void performRecordsPendingUpdateExpiryUpload() throws SynchException {
		throw new SynchException ("Method not implemented.");
	}

}
