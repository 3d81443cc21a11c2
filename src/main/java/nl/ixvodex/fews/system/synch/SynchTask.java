package nl.ixvodex.fews.system.synch;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;
import nl.ixvodex.fews.master.data.synchronisation.utils.SynchStatusObserver;
import nl.ixvodex.fews.system.data.tables.CurrentModuleInstanceRunsTable2;
import nl.ixvodex.fews.system.data.tables.ForecastsTable;
import nl.ixvodex.fews.system.data.tables.SynchTimesTable;
import nl.ixvodex.fews.system.scheduler.SchedulerTask;
import nl.ixvodex.fews.system.synchronisation.Filter;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to synchronize a channel. The channel may contain both an incoming and an outgoing part.
 */
public class SynchTask extends SchedulerTask {
	private static final Logger log = Logger.getLogger(SynchTask.class);
	/**
	 * Logger named after the package rather than the class. It carries the start/finish and
	 * trigger messages.
	 */
	private static final Logger logInfoDebug = Logger.getLogger(SynchTask.class.getPackage().getName());
	private SynchTimesTable synchTimesTable;
	private CurrentModuleInstanceRunsTable2 currentModuleInstanceRunsTable;
	private ForecastsTable forecastsTable;
	private SynchActivity synchActivity;
	private final SynchManagerImpl synchManager;
	private boolean useLastSynchTime;
	private boolean ignoreMaxSynchPeriod;
	private String taskRunId;
	private Map modifiers;

	// synch status: 0 = ok, 1 = warning, 2 = error
	private int incomingSynchStatus = 0;
	private int outgoingSynchStatus = 0;

	private boolean dataReceived;
	private boolean dataSent;

    private SynchStatusObserver statusObserver;

    private SynchProgressObserver synchAPIObserver;

	private static final String PROPERTY_QUEUE = "queue.synch.jndi";
	private static final String PROPERTY_TIMEOUT = "queue.synch.timeout";
	private List<String> incomingTables;
	/**
	 * Set for tasks started from another task's trigger loop.
	 */
	private SynchTask parentTask; //null for non triggered task
	/**
	 * List of filters.
	 */
	private List<Filter> filters = new ArrayList<Filter>();


    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<String> getIncomingTables() {
        return incomingTables;
    }

	/**
	 * Arrays.asList returns a fixed-size list backed by the array.
	 */
	private void setIncomingTables(String[] incomingTablesArray) {
		this.incomingTables = Arrays.asList(incomingTablesArray);
	}

    public List<String> getOutgoingTables() {
        return outgoingTables;
    }

	private void setOutgoingTables(String[] outgoingTablesArray) {
		this.outgoingTables = Arrays.asList(outgoingTablesArray);
	}

	private List<String> outgoingTables;

	/**
	 * Creates a task for synchronization of the activity with <code>activityId</code>.
	 * Synchronization can be done by using the last synchronization time or by overruling
	 * the last synchronization time with the maximum synchronization period: <code>maxSynchPeriod</code>.
	 * @param synchManager SynchManagerImpl to send synchronization messages
	 * @param synchActivity the activity to synchronize.
	 * @param taskRunId the task run id under which the task is submitted 
	 * @param useLastSynchTime when <code>true</code> synchronization is done from the last synchronization time.
	 * 		Note that if <code>maxSynchPeriod</code> is   filled and the last synchronisation time 0 synchronization
	 * 		will be done from <code>now() - maxSynchPeriod</code>;
	 * @param synchTimesTable SynchTimesTable to determine the last synchronization time 
	 * @param currentModuleInstanceRunsTable CurrentModuleInstanceRunsTable2 to retrieve the actual forecasts
	 * @param forecastsTable ForecastsTable with the already downloaded forecasts
	 * @param parentTask task that triggers this task (<code>null</code> if non triggered tasks)
	 * @throws SynchException
	 */
	public SynchTask(SynchManagerImpl synchManager, 
			SynchActivity synchActivity, 
			String taskRunId,
			boolean useLastSynchTime, 
			SynchTimesTable synchTimesTable, 
			CurrentModuleInstanceRunsTable2 currentModuleInstanceRunsTable,
			ForecastsTable forecastsTable,
			SynchTask parentTask) throws SynchException {
		// synchActivity must be non-null. It is dereferenced here, before any argument checks.
		super(synchActivity.getActivityId(), 
				synchManager, 
				synchActivity.getPriority(), 
				synchActivity.getPeriod());
		this.parentTask =  parentTask;

		if (synchManager == null) {
			throw new IllegalArgumentException("Invalid SynchManagerImpl");
		}
		if ((synchManager.getMcId() == null) || (synchManager.getMcId().length() == 0)) {
			throw new IllegalArgumentException("Invalid Fews session");
		}
		this.taskRunId = taskRunId;
		this.synchActivity = synchActivity;
		this.synchManager = synchManager;
		this.useLastSynchTime = useLastSynchTime;
		this.ignoreMaxSynchPeriod = this.synchActivity.isIgnoreMaxSynchPeriod();
		this.synchTimesTable = synchTimesTable;
		this.currentModuleInstanceRunsTable = currentModuleInstanceRunsTable;
		this.forecastsTable = forecastsTable;

		// A table list stays null when the channel or its list is missing. runImpl then skips that
		// direction.
		if ((synchActivity.getSynchChannel() != null) && (synchActivity.getSynchChannel().getIncomingTables() != null))
			setIncomingTables((String[])(synchActivity.getSynchChannel().getIncomingTables().toArray(new String[0])));

		if ((synchActivity.getSynchChannel() != null) && (synchActivity.getSynchChannel().getOutgoingTables() != null))
			setOutgoingTables((String[])(synchActivity.getSynchChannel().getOutgoingTables().toArray(new String[0])));
	}


	public void run() throws SynchException {
			runImpl();
	}

	/**
	 * Runs actual synch activity.
	 * @throws SynchException
	 */
	private void runImpl() throws SynchException {
		// Observers are recreated on every run so nothing carries over from a previous run. They
		// are created even when the activity is disabled.
		statusObserver = new SynchStatusObserver();
		synchAPIObserver = new SynchProgressObserver (synchManager, synchActivity);

		if (!synchActivity.isEnabled()) {
			return;
		}
		synchManager.setActiveSynchActivity(synchActivity);

		String mcId = synchManager.getMcId();

		Date lastSynchTime = null;
		Date newSynchTime = null;
		long maxSynchPeriod;

		// A positive activity-level period takes precedence over the profile's period.
		if (synchActivity.getOverrulingMaxSynchPeriod() > 0) {
			maxSynchPeriod = synchActivity.getOverrulingMaxSynchPeriod();
		} else {
			maxSynchPeriod = synchManager.getCurrentProfile().getMaxSynchPeriod();
		}

		Date startTime = new Date();

		// The start is clamped to now minus maxSynchPeriod. With 7 days: a last synch 10 days ago
		// becomes 7 days ago, and one 2 days ago is kept. If the period is 0 or ignored,
		// lastSynchTime may stay null.
		if (useLastSynchTime) {
			lastSynchTime = getLastSynchTime(mcId,	synchManager.getCurrentProfile().getProfileId(),
					synchActivity.getActivityId());

			if (!ignoreMaxSynchPeriod && (maxSynchPeriod > 0)) {
				Date earliestSynchTime = new Date(startTime.getTime() - maxSynchPeriod);
				if ((lastSynchTime == null) || lastSynchTime.before(earliestSynchTime)) {
					lastSynchTime = earliestSynchTime;
				}
			}
		} else if (!ignoreMaxSynchPeriod && (maxSynchPeriod > 0)) {
			lastSynchTime = new Date(startTime.getTime() - maxSynchPeriod);
		}

		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String date = null;
		if (lastSynchTime != null) {
			date = format.format(lastSynchTime);
		}

		SynchEvent synchEvent = new SynchEvent(this, SynchEvent.EventType.TYPE_SYNCH_STARTED, synchActivity);
		synchManager.fireSynchEvent(synchEvent);
		String isTriggered="";
		if (parentTask != null)
			isTriggered = " triggered";
		if (taskRunId != null)
			logInfoDebug.info("synchronisation of" + isTriggered +" activity " + synchActivity.getActivityId() + " for taskRunId "+taskRunId+" started");
		else
			logInfoDebug.info("synchronisation of" + isTriggered +" activity " + synchActivity.getActivityId() + " started");		
		try {
			// statusObserver is shared by both directions and is reset before each one.
			if (getIncomingTables() != null && getIncomingTables().size() > 0){
				statusObserver.reset();
				doIncoming(lastSynchTime);

				dataReceived = statusObserver.wasDataTransferred();
				incomingSynchStatus = statusObserver.getSynchStatus();

				if (incomingSynchStatus > 0) {
					logSynchStatus();
				}

				// An incoming error (status 2) leaves newSynchTime null, so no last synch time is
				// stored for the incoming part.
				if (incomingSynchStatus < 2) {
					newSynchTime = statusObserver.getSynchTime();
				}
			}

			if (getOutgoingTables() != null && getOutgoingTables().size() > 0){
				statusObserver.reset();
				doOutgoing(lastSynchTime);

				dataSent = statusObserver.wasDataTransferred();
				outgoingSynchStatus = statusObserver.getSynchStatus();

				if (outgoingSynchStatus > 0) {
					logSynchStatus();
				}

				// An outgoing warning or error, or an outgoing synch time earlier than the
				// incoming one, ends the run as failed. Triggers are not run and no last synch
				// time is stored.
				if (outgoingSynchStatus >= 1 ||
						(newSynchTime != null &&
								statusObserver.getSynchTime().before(newSynchTime))) {

					log.error(
							"synchronisation of activity " +
							synchActivity.getActivityId() + " failed.");

					synchEvent = new SynchEvent(this, SynchEvent.EventType.TYPE_SYNCH_FAILED, synchActivity);
					synchManager.fireSynchEvent(synchEvent);
					return;
				} else{
					newSynchTime = statusObserver.getSynchTime();
				}
			}
		} catch (SynchException e) {
			log.error("synchronisation of activity " + synchActivity.getActivityId() + " failed.", e);
			synchEvent = new SynchEvent(this, SynchEvent.EventType.TYPE_SYNCH_FAILED, synchActivity);
			synchManager.fireSynchEvent(synchEvent);
			throw e;
		}

		if ((synchActivity.getTriggers() != null) && !synchActivity.getTriggers().isEmpty()) {
			if (logInfoDebug.isDebugEnabled()) {
				logInfoDebug.debug("Processing of triggered synch activities started.");
			}

			String[] taskRunIds;
			try {
				// Task run IDs of current forecasts since lastSynchTime, which may be null here.
				taskRunIds = currentModuleInstanceRunsTable.getTaskRunIds(lastSynchTime);
			} catch (SQLException e) {
				throw new SynchException("Could not read taskRunIds for current forecasts from database.", e);
			}

			List<String> downloadedForecasts = new ArrayList<String>();
			try {
				// If reading fails, the list stays empty and no forecast is skipped as already
				// downloaded.
				Collections.addAll(downloadedForecasts, forecastsTable.getAllForecasts());
			} catch (SQLException e) {
				log.fatal("Can't get forecasts form database",e);
			}
			Iterator iter = synchActivity.getTriggers().iterator();
			while (iter.hasNext()) {
				SynchTrigger trigger = (SynchTrigger) iter.next();
				SynchTask task;

				// Runs the triggered activity once per current forecast not yet downloaded, with
				// this task as parent. The loop stops as soon as the manager is no longer started.
				if (trigger.isOnlyForCurrentForecasts()) {
					if ((taskRunIds != null) && (taskRunIds.length > 0)) {
						for (int i=0; (i<taskRunIds.length) && synchManager.isStarted(); i++) {	
							if (downloadedForecasts.contains(taskRunIds[i])) {
								if (logInfoDebug.isDebugEnabled()) {
									logInfoDebug.debug("skipping downloading of activity " + trigger.getActivityId()+" for already downloaded forecast");
								}
							} else {
								if (logInfoDebug.isDebugEnabled()) {
									logInfoDebug.debug("running triggered synchronisation task for task run id:" + taskRunIds[i]);
								}
								task = synchManager.createSynchTask(trigger.getActivityId(),taskRunIds[i], 
										trigger.isUseLastSynchTime(), this, null);
								// Triggered tasks run synchronously in this thread. A
								// SynchException from one propagates out of this run, skipping the
								// finished event and the stored synch time.
								task.run();
								task.close();
							}
						}
					}
				} else {
					if (logInfoDebug.isDebugEnabled()) {
						logInfoDebug.debug("running triggered synchronisation task, current system task run id:" + taskRunId);
					}
					if (!synchManager.isStarted()) {
						break;
					}	
					// Non-forecast triggers reuse this task's taskRunId and have no parent task.
					task = synchManager.createSynchTask(trigger.getActivityId(), 
							taskRunId, 
							trigger.isUseLastSynchTime(),
							null, null);
					
					task.run();
					task.close();
				}
			}

			if (logInfoDebug.isDebugEnabled()) {
				logInfoDebug.debug("Processing of triggered synch activities finished.");
			}
		}

		// Triggered tasks change the active activity, so it is set back to this one.
		synchManager.setActiveSynchActivity(synchActivity);

		// Stored only when neither direction reported an error and a synch time was obtained. When
		// neither table list is present, nothing is stored.
		if (incomingSynchStatus < 2 && outgoingSynchStatus < 2
				&& newSynchTime != null) {
			setLastSynchTime(mcId, synchManager.getCurrentProfile().getProfileId(),
					synchActivity.getActivityId(),
					newSynchTime);
		}

		// The activity ID is compared case-insensitively. The recorded taskRunId lets later
		// trigger loops skip this forecast. If recording fails, the run fails without a finished
		// event.
		if (synchActivity.getActivityId().equalsIgnoreCase("Activity.In.ForecastData")) {
			try {
				forecastsTable.addForecast(getTaskRunId());
			} catch (SQLException e) {
				log.warn("Forecast.Download.Aborted: download of forecast with TaskRunId " + taskRunId + " aborted." , e);
				synchEvent = new SynchEvent(this, SynchEvent.EventType.TYPE_SYNCH_FAILED, synchActivity);
				synchManager.fireSynchEvent(synchEvent);
				synchManager.setActiveSynchActivity(null);
				throw new SynchException("Could not record downloaded forecast with taskRunId " + taskRunId + " in database.", e);
			}
		}
		// The flags come from the last run of each direction. They stay false for a direction that
		// was not run.
		synchEvent = new SynchEvent(this, SynchEvent.EventType.TYPE_SYNCH_FINISHED, synchActivity, dataReceived, dataSent);
		synchManager.fireSynchEvent(synchEvent);
		logInfoDebug.info("synchronisation of" + isTriggered + " activity " + synchActivity.getActivityId() + " finished.");
		synchManager.setActiveSynchActivity(null);
	}

	public void close() throws SynchException {}

	/**
	 * Messages are logged at the level of the observer's current overall status. Status 0 logs
	 * nothing.
	 */
	private void logSynchStatus() {
		String[] messages = statusObserver.getSynchMessages();
		for (int i = 0; i < messages.length; i++) {
			switch (statusObserver.getSynchStatus()) {
				case 1: {
					log.warn("Synchroniser.Status.Warning: " + messages[i]);
					break;
				}
				case 2: {
					log.error("Synchroniser.Status.Error: " + messages[i]);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Method that tries to read the last synchronization time from the database.
	 *
	 * @return last synchronization time
	 * @throws SynchException
	 */
	private Date getLastSynchTime(String mcId, String profileId, String activityId) throws SynchException {
		try {
			return synchTimesTable.getLastSynchTime(mcId, profileId, activityId);
		} catch (SQLException e) {
			throw new SynchException(
					"Could not read last synchronisation date for activity " +
					activityId +	" from database." + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Method that tries to store the last synchronization time in the database.
	 * @param lastSynchTime last synchronization time to store
	 * @throws SynchException
	 */
	private void setLastSynchTime(String mcId, String profileId, String activityId, Date lastSynchTime) throws SynchException {
		try {
			if (logInfoDebug.isDebugEnabled()) {
				logInfoDebug.debug("Storing last synch time for activity " + synchActivity.getActivityId());
			}
			synchTimesTable.setLastSynchTime(mcId, profileId, activityId, lastSynchTime);
		} catch (SQLException e) {
			throw new SynchException("Could not set last synchronisation date for activity" +
					activityId + " in database.", e);
		}
	}

	/**
	 * Method that tries to run the incoming synchronisation
	 * @param lastSynchDate
	 * @throws SynchException
	 */
	private void doIncoming(Date lastSynchDate) throws SynchException {
		// The status observer collects transfer results and synch time. The progress observer
		// forwards API events to the manager.
		ArrayList<SynchObserver> observers = new ArrayList<SynchObserver>();
        observers.add(statusObserver);
        observers.add(synchAPIObserver);

        //Get the dataselection document map from the Activity
        Map modifiersAsXmlDocs = synchActivity.getIncomingModifiersAsXmlDocuments();

        //If there are filters, add them to the dataselection map (wrapped in an XmlDocument)
        if (this.filters != null && this.filters.size() > 0){
            modifiersAsXmlDocs = addFilters(modifiersAsXmlDocs);
        }

		synchManager.getSynchronizer().doIncoming(this, lastSynchDate, taskRunId,
                modifiersAsXmlDocs, getIncomingTables(), observers);
	}

    /**
     * Each filter becomes a <modifier><filter>(expression)</filter></modifier> document keyed by
     * filter name. It is put into the given map itself, and a name that is already present is
     * replaced.
     */
    private Map addFilters(Map dataSelectList) throws SynchException{
        for (Filter filter : this.filters){
	        Document docWithFilter;
	        try {
		        docWithFilter = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		        Element modifierElement = docWithFilter.createElement("modifier");
		        Element specifier = docWithFilter.createElement("filter");

				specifier.setTextContent("(" + filter.getExpression() + ")");

		        modifierElement.appendChild(specifier);
		        docWithFilter.appendChild(modifierElement);

		        dataSelectList.put(filter.getName(), docWithFilter);
	        } catch (ParserConfigurationException e){
		        throw new SynchException(e.getMessage(), e);
			}catch (FactoryConfigurationError e) {
		        throw new SynchException(e.getMessage(), e);
	        }
        }

        return dataSelectList;
    }

	/**
	 * Method that tries to run the outgoing synchronisation
	 * @param lastSynchDate
	 * @throws SynchException
	 */
	private void doOutgoing(Date lastSynchDate) throws SynchException {
		ArrayList<SynchObserver> observers = new ArrayList<SynchObserver>();
        observers.add(statusObserver);
        observers.add(synchAPIObserver);
		synchManager.getSynchronizer().doOutgoing(this, lastSynchDate, taskRunId,
				synchActivity.getOutgoingModifiersAsXmlDocuments(), getOutgoingTables(), observers);
	}


	/**
	 * Compares task id, priority and period, and
	 * also checks for equality of the taskRunId member variables.
	 * @param obj Object to compare 
	 * @return true when equal.
	 */
	public boolean equals(Object obj){

		if (obj == null)
			return false;

		if (!(obj instanceof SynchTask))
			return false;

		SynchTask task = (SynchTask) obj;

		if (!TextUtils.equals(getTaskId(), task.getTaskId()) ||
				!ObjectUtils.equals(getPriority(), task.getPriority()) ||
				!ObjectUtils.equals(Long.valueOf(getPeriod()), Long.valueOf(task.getPeriod())) ||
				!TextUtils.equals(this.taskRunId, task.getTaskRunId())) {
			return false;
		}

		return true;
	}


	/**
	 * In addition to the default toString implementation this implementation
	 * also includes the activity and the taskRunId variable.

	 * @return SynchTask class in the form of a string
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("SynchTask:\n");
		sb.append(synchActivity.toString() + "\n");
		sb.append(taskRunId + "\n");
		sb.append(super.toString());

		return sb.toString();
	}

	public SynchActivity getSynchActivity() {
		return synchActivity;
	}

	public SynchManagerImpl getSynchManager() {
		return synchManager;
	}


	/**
	 * Returns the synchTimesTable.
	 * @return SynchTimesTable
	 */
	public SynchTimesTable getSynchTimesTable() {
		return synchTimesTable;
	}

	/**
	 * Returns the taskRunId.
	 * @return String
	 */
	public String getTaskRunId() {
		return taskRunId;
	}

	protected boolean isDataReceived() {
		return dataReceived;
	}

	protected boolean isDataSent() {
		return dataSent;
	}

	/**
	 * Returns the useLastSynchTime.
	 * @return boolean
	 */
	public boolean isUseLastSynchTime() {
		return useLastSynchTime;
	}

}
