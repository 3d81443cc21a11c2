/*
 * Runs one scheduled synchronisation activity. runImpl picks a start time and receives the
 * incoming tables, then sends the outgoing tables through the manager's synchronizer. It then runs
 * any triggered activities as child tasks and finally stores the new last synch time. Both
 * directions share one SynchStatusObserver, which is reset before each direction so that its
 * status, data-transferred flag and synch time describe only that direction. A
 * SynchProgressObserver forwards progress. Started, failed and finished events are fired on the
 * manager around the work, and the manager's active activity is set while the task runs.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;
import nl.ixvodex.fews.master.data.synchronisation.utils.SynchStatusObserver;
import nl.ixvodex.fews.system.scheduler.SchedulerTask;
import nl.ixvodex.fews.system.synchronisation.Filter;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Synchronisation task:
 * - receive the incoming tables of a synch activity
 * - send the outgoing tables of a synch activity
 */

public final class SynchTask extends SchedulerTask {

    private static final Logger log = Logger.getLogger(SynchTask.class);
    /**
     * This logger is named after the package and carries the info and debug progress messages,
     * while log carries warnings and errors.
     */
    private static final Logger logInfoDebug = Logger.getLogger(SynchTask.class.getPackage().getName());

    private SynchTimesTable synchTimesTable;
    private SynchCurrentModuleRunsTable currentModuleRunsTable;

    private SynchActivity synchActivity;
    private final SynchManagerImpl synchManager;
    private boolean useLastSynchTime;
    private boolean ignoreMaxSynchPeriod;

    private String taskRunId;

    /**
     * Status values as runImpl reads them: 0 is clean, 1 or more means messages were reported (1
     * is logged as warnings, 2 as errors), and only values below 2 let the new synch time be
     * stored.
     */
    private int incomingSynchStatus = 0;
    private int outgoingSynchStatus = 0;
    private boolean dataReceived;
    private boolean dataSent;

    private SynchStatusObserver statusObserver;
    private SynchProgressObserver synchAPIObserver;

    /**
     * Stays null when the channel has no incoming list; runImpl then skips the incoming direction.
     */
    private List<String> incomingTables;
    private SynchTask parentTask;

    private List<Filter> filters = new ArrayList<Filter>();

    private List<String> outgoingTables;

    /**
     * A null list is accepted; doIncoming checks for null before adding filters.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<String> getIncomingTables() {
        return incomingTables;
    }

    private void setIncomingTables(String[] incomingTablesArray) {
        // The result of Arrays.asList is fixed-size, so add or remove on the list returned by the
        // getter throws UnsupportedOperationException.
        this.incomingTables = Arrays.asList(incomingTablesArray);
    }

    public List<String> getOutgoingTables() {
        return outgoingTables;
    }

    private void setOutgoingTables(String[] outgoingTablesArray) {
        this.outgoingTables = Arrays.asList(outgoingTablesArray);
    }

    public SynchTask(SynchManagerImpl synchManager,
                     SynchActivity synchActivity,
                     String taskRunId,
                     boolean useLastSynchTime,
                     SynchTimesTable synchTimesTable,
                     SynchCurrentModuleRunsTable currentModuleRunsTable,
                     SynchTask parentTask) throws SynchException {
        // The superclass call reads the activity before any argument is checked, so a null
        // synchActivity fails here with a NullPointerException, and a null manager is only
        // rejected after super has received it.
        super(synchActivity.getActivityId(), synchManager, synchActivity.getPriority(), synchActivity.getPeriod());

        // Non-null only for tasks created per task run id by a current-forecast trigger; runImpl
        // uses it only to add "triggered" to its log lines.
        this.parentTask = parentTask;
        if (synchManager == null) {
            throw new IllegalArgumentException("Invalid SynchManagerImpl");
        }
        // The mcId is required because it is one of the keys under which the last synch time is
        // read and stored.
        if (synchManager.getMcId() == null || synchManager.getMcId().length() == 0) {
            throw new IllegalArgumentException("Invalid Fews session");
        }

        this.taskRunId = taskRunId;
        this.synchActivity = synchActivity;
        this.synchManager = synchManager;
        this.useLastSynchTime = useLastSynchTime;
        this.ignoreMaxSynchPeriod = this.synchActivity.isIgnoreMaxSynchPeriod();
        this.synchTimesTable = synchTimesTable;
        this.currentModuleRunsTable = currentModuleRunsTable;

        // The table names are copied through toArray, so later changes to the channel's lists do
        // not affect this task.
        SynchChannel synchChannel = synchActivity.getSynchChannel();
        if (synchChannel != null) {
            List<String> incomingTables = synchChannel.getIncomingTables();
            if (incomingTables != null) {
                setIncomingTables(incomingTables.toArray(new String[incomingTables.size()]));
            }
            List<String> outgoingTables = synchChannel.getOutgoingTables();
            if (outgoingTables != null) {
                setOutgoingTables(outgoingTables.toArray(new String[outgoingTables.size()]));
            }
        }
    }

    /**
     * Execute the synchronisation activity.
     *
     * @throws SynchException if the synchronisation fails
     */
    @Override
    public void run() throws SynchException {
        runImpl();
    }

    private void runImpl() throws SynchException {
        // The observers are created before the enabled check, so a disabled activity returns
        // without firing any event or touching the active activity.
        statusObserver = new SynchStatusObserver();
        synchAPIObserver = new SynchProgressObserver(synchManager, synchActivity);

        if (!synchActivity.isEnabled()) {
            return; // synch activity is disabled
        }

        synchManager.setActiveSynchActivity(synchActivity);
        String mcId = synchManager.getMcId();
        Date lastSynchTime = null;
        Date newSynchTime = null;

        // Determine the time to start synchronising from: either the maximum synchronisation period
        // or the last stored synchronisation time
        long maxSynchPeriod;
        // A positive overruling period takes precedence over the profile's period. Periods are in
        // milliseconds, since they are subtracted from Date.getTime().
        if (synchActivity.getOverrulingMaxSynchPeriod() > 0) {
            maxSynchPeriod = synchActivity.getOverrulingMaxSynchPeriod();
        } else {
            maxSynchPeriod = synchManager.getCurrentProfile().getMaxSynchPeriod();
        }
        Date startTime = new Date();
        // Example with a one-day period, no ignore flag and a stored time three days old: the
        // start becomes now minus one day, then two seconds earlier. With no period limit, the
        // stored time minus two seconds is used, or null if nothing was stored.
        if (useLastSynchTime) {
            // use last completed synchronisation date if there was a previous one
            lastSynchTime = getLastSynchTime(mcId, synchManager.getCurrentProfile().getProfileId(), synchActivity.getActivityId());
            if (!ignoreMaxSynchPeriod && maxSynchPeriod > 0) {
                // synchronise not earlier than maximum synchronisation period
                Date earliestSynchTime = new Date(startTime.getTime() - maxSynchPeriod);
                if (lastSynchTime == null || lastSynchTime.before(earliestSynchTime)) {
                    lastSynchTime = earliestSynchTime;   // use earlier start date
                }
                // subtract two seconds
                long newLastSynchTime = lastSynchTime.getTime() - 2 * 1000;
                lastSynchTime = new Date(newLastSynchTime);
            } else {
                if (lastSynchTime != null) {
                    // subtract two seconds
                    long newLastSynchTime = lastSynchTime.getTime() - 2 * 1000;
                    lastSynchTime = new Date(newLastSynchTime);
                }
            }
        } else {
            // use maximum synchronisation period (no last synch date)
            if (!ignoreMaxSynchPeriod && maxSynchPeriod > 0) {
                lastSynchTime = new Date(startTime.getTime() - maxSynchPeriod);
            }
        }

        SynchEvent synchEvent = new SynchEvent(
                this, SynchEvent.EventType.TYPE_SYNCH_STARTED, synchActivity);
        synchManager.fireSynchEvent(synchEvent);

        String isTriggered = "";
        if (parentTask != null) {
            isTriggered = " triggered";
        }
        if (taskRunId != null) {
            logInfoDebug.info("synchronisation of" + isTriggered + " activity " + synchActivity.getActivityId() + " for taskRunId " + taskRunId + " started");
        } else {
            logInfoDebug.info("synchronisation of" + isTriggered + " activity " + synchActivity.getActivityId() + " started");
        }

        try {
            // Do actual incoming and outgoing synchronisation
            if (getIncomingTables() != null && getIncomingTables().size() > 0) {
                statusObserver.reset();
                doIncoming(lastSynchTime);
                dataReceived = statusObserver.wasDataTransferred();
                incomingSynchStatus = statusObserver.getSynchStatus();
                if (incomingSynchStatus > 0) {
                    logSynchStatus();
                }
                if (incomingSynchStatus < 1) {
                    newSynchTime = statusObserver.getSynchTime();
                }
            }

            if (getOutgoingTables() != null && getOutgoingTables().size() > 0) {
                statusObserver.reset();
                doOutgoing(lastSynchTime);
                dataSent = statusObserver.wasDataTransferred();
                outgoingSynchStatus = statusObserver.getSynchStatus();
                if (outgoingSynchStatus > 0) {
                    logSynchStatus();
                }
                // The task fails if outgoing reported warnings or errors, or if outgoing ended
                // with an earlier synch time than incoming. For example, incoming 10:00 and
                // outgoing 09:59 fail. On failure the method returns before the triggers run and
                // before any time is stored. With no incoming tables newSynchTime is null, so only
                // the status counts.
                if (outgoingSynchStatus >= 1
                        || (newSynchTime != null && statusObserver.getSynchTime().before(newSynchTime))) {
                    log.error("synchronisation of activity " + synchActivity.getActivityId() + " failed.");
                    synchEvent = new SynchEvent(
                            this, SynchEvent.EventType.TYPE_SYNCH_FAILED, synchActivity);
                    synchManager.fireSynchEvent(synchEvent);
                    return;
                }
                newSynchTime = statusObserver.getSynchTime();
            }
        } catch (SynchException e) {
            // The deepest cause decides only the log level. The FAILED event is fired either way
            // and the exception is rethrown, so triggers, time storage and the FINISHED event are
            // skipped.
            if (ExceptionUtils.getDeepestCause(e) instanceof InterruptedException) {
                log.info("synchronisation of activity " + synchActivity.getActivityId() + " interrupted.");
            } else {
                log.error("synchronisation of activity " + synchActivity.getActivityId() + " failed.", e);
            }
            synchEvent = new SynchEvent(
                    this, SynchEvent.EventType.TYPE_SYNCH_FAILED, synchActivity);
            synchManager.fireSynchEvent(synchEvent);
            throw e;
        }

        // if any trigger has been specified, execute now
        if (synchActivity.getTriggers() != null && !synchActivity.getTriggers().isEmpty()) {
            if (logInfoDebug.isDebugEnabled()) {
                logInfoDebug.debug("Processing of triggered synch activities started.");
            }
            String[] taskRunIds;
            try {
                // The lookup uses the computed start time, not the new synch time, and that start
                // time may be null.
                taskRunIds = currentModuleRunsTable.getTaskRunIds(lastSynchTime);
            } catch (SQLException e) {
                throw new SynchException("Could not read taskRunIds for current forecasts from database.", e);
            }

            // loop over all triggers
            Iterator<SynchTrigger> iter = synchActivity.getTriggers().iterator();
            while (iter.hasNext()) {
                SynchTrigger trigger = iter.next();
                // Current-forecast triggers create one child per task run id, with this task as
                // parent, and the loop stops early once the manager is no longer started. Other
                // triggers run once with this task's own taskRunId and no parent. For them, a
                // stopped manager breaks out of the whole trigger loop.
                if (trigger.isOnlyForCurrentForecasts()) { // trigger is only for current forecasts: execute per task run id
                    if (taskRunIds != null && taskRunIds.length > 0) {
                        for (int i = 0; (i < taskRunIds.length && synchManager.isStarted()); i++) {
                            if (logInfoDebug.isDebugEnabled()) {
                                logInfoDebug.debug("running triggered synchronisation task for task run id:" + taskRunIds[i]);
                            }
                            SynchTask task = synchManager.createSynchTask(trigger.getActivityId(), taskRunIds[i], trigger.isUseLastSynchTime(), this, null);
                            // Children run synchronously inside this run. An exception from a
                            // child propagates out of runImpl, so this task then stores no time
                            // and fires no FINISHED event.
                            task.run();
                            task.close();
                        }
                    }
                } else { // trigger is a simple synch job: execute once with current system task run id
                    if (logInfoDebug.isDebugEnabled()) {
                        logInfoDebug.debug("running triggered synchronisation task, current system task run id:" + taskRunId);
                    }
                    if (!synchManager.isStarted()) break;
                    SynchTask task = synchManager.createSynchTask(trigger.getActivityId(), taskRunId, trigger.isUseLastSynchTime(), null, null);
                    task.run();
                    task.close();
                }
            }
            if (logInfoDebug.isDebugEnabled()) {
                logInfoDebug.debug("Processing of triggered synch activities finished.");
            }
        }

        // Set again because a child task's run sets the manager's active activity to its own and
        // finally to null.
        synchManager.setActiveSynchActivity(synchActivity);

        // Register time of end of synchronisation
        if (incomingSynchStatus < 2 && outgoingSynchStatus < 2 && newSynchTime != null) {
            setLastSynchTime(mcId, synchManager.getCurrentProfile().getProfileId(), synchActivity.getActivityId(), newSynchTime);
        }

        // The observer's synch time comes from the last direction that ran: outgoing if it had
        // tables, otherwise incoming.
        synchEvent = new SynchEvent(
                this, SynchEvent.EventType.TYPE_SYNCH_FINISHED, synchActivity,
                dataReceived, dataSent, statusObserver.getSynchTime());
        synchManager.fireSynchEvent(synchEvent);

        logInfoDebug.info("synchronisation of" + isTriggered + " activity " + synchActivity.getActivityId() + " finished.");

        synchManager.setActiveSynchActivity(null);
    }

    /**
     * Holds no resources; the trigger loop still calls it after each child run.
     */
    public void close() {
    }

    private void logSynchStatus() {
        // Because the observer is reset before each direction, these messages belong only to the
        // direction just run. Statuses other than 1 and 2 log nothing.
        String[] messages = statusObserver.getSynchMessages();

        for (int i = 0; i < messages.length; i++) {
            switch (statusObserver.getSynchStatus()) {
                case 1:
                    log.warn("Synchroniser.Status.Warn" + ": " + messages[i]);
                    break;
                case 2:
                    log.error("Synchroniser.Status.Error" + ": " + messages[i]);
                    break;
            }
        }
    }

    /**
     * Look up last synchronisation time in the database
     * for given module configuration id, profile id and activity id.
     */
    private Date getLastSynchTime(String mcId, String profileId, String activityId) throws SynchException {
        try {
            return synchTimesTable.getLastSynchTime(mcId, profileId, activityId);
        } catch (SQLException e) {
            throw new SynchException("Could not read last synchronisation date for activity " + activityId + " from database." + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Update last synchronisation time in the database
     * for given module configuration id, profile id and activity id.
     */
    private void setLastSynchTime(String mcId, String profileId, String activityId, Date lastSynchTime) throws SynchException {
        try {
            if (logInfoDebug.isDebugEnabled()) {
                logInfoDebug.debug("Storing last synch time for activity " + synchActivity.getActivityId());
            }
            synchTimesTable.setLastSynchTime(mcId, profileId, activityId, lastSynchTime);
        } catch (SQLException e) {
            throw new SynchException("Could not set last synchronisation date for activity" + activityId + " in database.", e);
        }
    }

    private void doIncoming(Date lastSynchDate) throws SynchException {

        List<SynchObserver> observers = new ArrayList<SynchObserver>();
        observers.add(statusObserver);
        observers.add(synchAPIObserver);

        // Filter documents are put into this map under the filter's name, replacing any incoming
        // modifier with the same key.
        Map<String, Document> modifiersAsXmlDocs = synchActivity.getIncomingModifiersAsXmlDocuments();

        // add filter
        if (filters != null && filters.size() > 0) {
            addFilters(modifiersAsXmlDocs);
        }

        // call Synch API
        synchManager.getSynchronizer().doIncoming(this, lastSynchDate, taskRunId, modifiersAsXmlDocs, getIncomingTables(), observers);
    }

    private void addFilters(Map<String, Document> dataSelectList) throws SynchException {
        for (Filter filter : filters) {
            try {
                // Each filter becomes its own document of the form modifier > filter with a filter
                // attribute holding the expression in parentheses. For example, the expression a=1
                // gives "(a=1)". Parser setup errors are wrapped in SynchException.
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document docWithFilter = builder.newDocument();
                Element modifierElement = docWithFilter.createElement("modifier");
                Element specifier = docWithFilter.createElement("filter");
                specifier.setAttribute("filter", "(" + filter.getExpression() + ")");
                modifierElement.appendChild(specifier);
                docWithFilter.appendChild(modifierElement);
                dataSelectList.put(filter.getName(), docWithFilter);
            } catch (ParserConfigurationException e) {
                throw new SynchException(e.getMessage(), e);
            } catch (FactoryConfigurationError e) {
                throw new SynchException(e.getMessage(), e);
            }
        }
    }

    private void doOutgoing(Date lastSynchDate) throws SynchException {

        List<SynchObserver> observers = new ArrayList<SynchObserver>();
        observers.add(statusObserver);
        observers.add(synchAPIObserver);

        // call Synch API
        synchManager.getSynchronizer().doOutgoing(this, lastSynchDate, taskRunId, synchActivity.getOutgoingModifiersAsXmlDocuments(), getOutgoingTables(), observers);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof SynchTask)) return false;

        SynchTask task = (SynchTask) obj;
        // Equality uses task id, priority, period and taskRunId, so tasks with the same values but
        // different parents or option flags compare equal.
        return TextUtils.equals(getTaskId(), task.getTaskId())
                && ObjectUtils.equals(getPriority(), task.getPriority())
                && getPeriod() == task.getPeriod()
                && TextUtils.equals(this.taskRunId, task.getTaskRunId());
    }

    @Override
    public String toString() {
        // The result joins the activity, the taskRunId (printed as "null" when absent) and the
        // superclass text, separated by commas.
        StringBuffer sb = new StringBuffer();
        sb.append("SynchTask: ");
        sb.append(synchActivity.toString());
        sb.append("," + taskRunId);
        sb.append("," + super.toString());
        return sb.toString();
    }

    public SynchActivity getSynchActivity() {
        return this.synchActivity;
    }

    public SynchManagerImpl getSynchManager() {
        return this.synchManager;
    }

    public SynchTimesTable getSynchTimesTable() {
        return this.synchTimesTable;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public boolean isUseLastSynchTime() {
        return useLastSynchTime;
    }
}
