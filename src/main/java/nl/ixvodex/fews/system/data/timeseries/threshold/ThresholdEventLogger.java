/*
 * Collects threshold crossings for one task run, decides which action events to issue, writes
 * warning messages and stores the events through ThresholdEvents. The constructor reads the stored
 * action events and rebuilds which up crossings are still active. logThresholdCrossingEvent then
 * builds each new crossing, drops any already stored, and buffers it either as an action event or
 * as a plain threshold event. flushThresholdActionEvents first stands down active forecast up
 * crossings, then pairs buffered down crossings with active up crossings, logs the result, writes
 * everything and clears the buffers. The static running task run descriptor is read during
 * construction and flushing, so it must be set before the logger is created.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.tables.LogEntriesTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.log4j.Logger;

/**
 * The active and logged maps and sets survive a flush, while the three new-event buffers are
 * emptied by it, so one instance can take several rounds of crossings, each followed by a flush.
 */
public class ThresholdEventLogger {
    private static final Logger log = Logger.getLogger(ThresholdEventLogger.class);
    /**
     * Static, so every instance sees the same value, and it starts as NONE. Its system activity id
     * becomes the task run id of stand-down and time-limit down events, is passed to the log table
     * duplicate check, and isForecastValid compares against it.
     */
    private static TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
    /**
     * Only read for debug log text and by its getter.
     */
    private static ModuleInstanceDescriptor runningModuleInstanceDescriptor = ModuleInstanceDescriptor.NONE;

    /**
     * Local-time format for the {4} argument of the 5- and 7-argument messages; the 9-argument
     * form replaces it with the GMT format below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    // the time of the issued action messages, in the form that the threshold export parses
    private final FastDateFormat gmtDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Every read and write of stored events goes through this object: loading action events, the
     * duplicate checks, the last issued lookups and addAll.
     */
    private ThresholdEvents thresholdEvents;
    /**
     * Supplies threshold names for messages, level and rate threshold lookups for down ids and the
     * expiry time, and is handed to every ThresholdEvent that this class creates.
     */
    private ThresholdGroups thresholdGroups;
    /**
     * Classifies an action id as an up or down, level or rate, or max event, and maps each up id
     * to its down id and back; every branch that routes events depends on it.
     */
    private ThresholdValueSets thresholdValueSets;
    // up action event id -> thresholdValueSetId -> active level event
    private HashMap<String, HashMap<Object, ThresholdEvent>> activeActionLevelEvents = new HashMap<String, HashMap<Object, ThresholdEvent>>();
    /**
     * Holds both up and down historic level events read from storage at construction; it is read
     * only by getLastLoggedLevelValue.
     */
    private HashSet<ThresholdEvent> loggedActionLevelEvents = new HashSet<ThresholdEvent>();
    // up action event id -> thresholdValueSetId -> active rate event
    private HashMap<String, HashMap<Object, ThresholdEvent>> activeActionRateEvents = new HashMap<String, HashMap<Object, ThresholdEvent>>();
    /**
     * Rate counterpart of loggedActionLevelEvents, read only by getLastLoggedRateValue.
     */
    private HashSet<ThresholdEvent> loggedActionRateEvents = new HashSet<ThresholdEvent>();
    // issued forecast up action events that are still active
    private HashMap<String, ThresholdEvent> activeForecastEvents = new HashMap<String, ThresholdEvent>();
    // new action events sent in by logThresholdCrossingEvent
    private ArrayList<ThresholdEvent> newActionEvents = new ArrayList<ThresholdEvent>();
    // new threshold events sent in by logThresholdCrossingEvent
    private ArrayList<ThresholdEvent> newThresholdEvents = new ArrayList<ThresholdEvent>();
    // moduleInstanceIds that produced time series in this task run
    private Set<String> loggedModuleInstanceIds = new HashSet<String>();
    // all ForecastAvailable events which are potential matches to the thresholds (only used if this is not empty)
    private ArrayList potentialForecastAvailableEvents = null;

    // all the forecast available event which match AND do not have a ThresholdEvent for them in the
    // table already.
    private HashMap<ThresholdEvent, ThresholdEvent> newForecastAvailableEvents = new HashMap<ThresholdEvent, ThresholdEvent>();

    /**
     * These positions index the args arrays. The 5-element form uses 0 to 4, and the 7-element
     * form adds rate and unit at 5 and 6. logThresholdCrossingEvent never reads args[4], because
     * the event time comes from its eventTime parameter.
     */
    public static final int THRESHOLD_INDEX = 0;
    public static final int PARAMETER_INDEX = 1;
    public static final int LOCATION_INDEX = 2;
    public static final int LOCATION_NAME_INDEX = 3;
    public static final int EVENT_TIME_INDEX = 4;
    public static final int RATE_OF_CHANGE_INDEX = 5;
    public static final int UNIT_FROM_TIME_STEP_INDEX = 6;
    /**
     * When false, forecast crossings that carry an action id are logged and stored as plain
     * threshold events and never become action events.
     */
    private boolean isMakeCurrent;
    /**
     * Stamped on each event built by logThresholdCrossingEvent; "none" when the task run is NONE.
     */
    private String taskRunId;

    /**
     * @param taskRunDescriptor  required
     * @param thresholdGroups    required
     * @param thresholdValueSets optional, an empty set is used when null
     * @param dataStore          optional, active action events are only loaded when it has a data source
     */
    public ThresholdEventLogger(TaskRunDescriptor taskRunDescriptor, ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets, DataStore dataStore) throws DataStoreException {
        // Both checks run before any field is set, so a bad argument leaves no half-built logger.
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("Argument 'taskRunDescriptor' is null");
        if (thresholdGroups == null)
            throw new IllegalArgumentException("Argument 'thresholdGroups' is null");

        this.thresholdGroups = thresholdGroups;
        this.thresholdValueSets = thresholdValueSets;
        // With the empty set, every action id test returns whatever an empty ThresholdValueSets
        // answers, and analyseNonIssuedDownActionEvents iterates its up/down map.
        if (this.thresholdValueSets == null)
            this.thresholdValueSets = new ThresholdValueSets();
        this.taskRunDescriptor = taskRunDescriptor;
        this.isMakeCurrent = this.taskRunDescriptor.getTaskDescriptor().getTaskProperties().isMakeForecastCurrent();
        // NONE has no usable id here, so the literal "none" is used instead.
        if (this.taskRunDescriptor.equals(TaskRunDescriptor.NONE)) {
            this.taskRunId = "none";
        } else {
            this.taskRunId = this.taskRunDescriptor.getSystemActivityDescriptor().getId();
        }

        // Built even when dataStore is null, so the duplicate checks and writes still go through
        // this object.
        this.thresholdEvents = new ThresholdEvents(dataStore);
        // The expiry span is only passed on when the storage is the table implementation; other
        // storage ignores the group's expiry time.
        if (thresholdGroups.hasExpiryTime() && thresholdEvents.getEventsStorage() instanceof ThresholdEventsTable) {
            ThresholdEventsTable eventsTable = (ThresholdEventsTable) thresholdEvents.getEventsStorage();
            eventsTable.setExpiryTimeSpanMillis(thresholdGroups.getExpiryTime());
        }

        // Without a data source nothing is loaded: no up crossing counts as active and
        // loggedModuleInstanceIds stays empty.
        if (dataStore == null || dataStore.getDataSource() == null)
            return;

        // Records the module instances that wrote non-external series in this run; isForecastValid
        // uses this set to keep simulated or temporary forecasts from those instances only.
        for (TimeSeriesGroup timeSeriesGroup : taskRunDescriptor.getWrittenTimeSeriesGroups()) {
            if (timeSeriesGroup.getTimeSeriesType().isExternal())
                continue;

            loggedModuleInstanceIds.add(timeSeriesGroup.getModuleInstanceId());
        }
        // Must run after loggedModuleInstanceIds is filled, because isForecastValid reads it while
        // forecast events are loaded.
        loadActiveActionEventsFromTable();
    }

    /**
     * This method will set The list with potentialForecastAvailableEvents
     *
     * @param potentialForecastAvailableEvents
     */
    public void setPotentialForecastAvailableEvents(ArrayList potentialForecastAvailableEvents) {
        // Must be set before the crossings are sent in, because matching happens inside
        // logThresholdCrossingEvent; the list is kept by reference.
        this.potentialForecastAvailableEvents = potentialForecastAvailableEvents;
    }

    /**
     * Each stored action event is routed by its series type; an event that is neither historical
     * nor forecast is ignored.
     */
    private void loadActiveActionEventsFromTable() throws DataStoreException {
        ThresholdEvent[] allAction = thresholdEvents.getAllActionEvents();
        for (ThresholdEvent event : allAction) {
            if (isHistoricEvent(event)) {
                loadHistoricActionEvent(event);
            } else if (isForecastEvent(event)) {
                loadForecastActionEvent(event);
            }
        }
    }

    private static boolean isHistoricEvent(ThresholdEvent event){
        return event.getTimeSeriesType().isHistorical();
    }

    private static boolean isForecastEvent(ThresholdEvent event){
        return event.getTimeSeriesType().isForecast();
    }

    /**
     * Only issued forecast events are tracked. An up event becomes active under its action id, and
     * a later down event whose corresponding up action id matches removes it. The result therefore depends on the
     * order the table returns the events.
     */
    private void loadForecastActionEvent(ThresholdEvent event) {
        if (!event.isIssued())
            return;
        // Checked after the issued test, so non-issued events never reach the module instance or
        // task run tests.
        if (!isForecastValid(event)) {
            return;
        }

        String eventActionId = event.getEventActionId();
        // An up event is keyed by its own action id. For a down event the up id is found through
        // the level pairing when the id is a level down id, otherwise through the rate pairing.
        // For example, a level down id D removes the entry under getUpActionLevelEventId(D).
        if (isUpEvent(event))
            activeForecastEvents.put(eventActionId, event);
        else if (isDownEvent(event))
            activeForecastEvents.remove(thresholdValueSets.isDownActionLevelEvent(eventActionId) ? thresholdValueSets.getUpActionLevelEventId(eventActionId) : thresholdValueSets.getUpActionRateEventId(eventActionId));
    }

    // Up events become active, down events deactivate the matching up event; both are remembered as logged.
    private void loadHistoricActionEvent(ThresholdEvent event) {
        String eventActionId = event.getEventActionId();
        String thresholdValueSetId = event.getThresholdValueSetId();
        // Active events are nested by up action id and then by threshold value set id, so one up
        // action can be active for several value sets at once; a later up for the same pair
        // replaces the earlier one.
        if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
            HashMap<Object, ThresholdEvent> actionEvents = activeActionLevelEvents.get(eventActionId);
            if (actionEvents == null) {
                actionEvents = new HashMap<Object, ThresholdEvent>();
                activeActionLevelEvents.put(eventActionId, actionEvents);
            }
            actionEvents.put(thresholdValueSetId, event);
            loggedActionLevelEvents.add(event);
        } else if (thresholdValueSets.isUpActionRateEvent(eventActionId)) {
            HashMap<Object, ThresholdEvent> actionEvents = activeActionRateEvents.get(eventActionId);
            if (actionEvents == null) {
                actionEvents = new HashMap<Object, ThresholdEvent>();
                activeActionRateEvents.put(eventActionId, actionEvents);
            }
            actionEvents.put(thresholdValueSetId, event);
            loggedActionRateEvents.add(event);
        } else if (thresholdValueSets.isDownActionLevelEvent(eventActionId)) {
            // A down event clears only its own value set's entry. If up U is active for sets A and
            // B, a down for A leaves B in the map, so filterDownActionEvents still finds U active.
            String upActionEventId = thresholdValueSets.getUpActionLevelEventId(event.getEventActionId());
            HashMap<Object, ThresholdEvent> actionEvents = activeActionLevelEvents.get(upActionEventId);
            if (actionEvents != null) {
                actionEvents.remove(thresholdValueSetId);
            }
            loggedActionLevelEvents.add(event);
        } else if (thresholdValueSets.isDownActionRateEvent(eventActionId)) {
            String upActionEventId = thresholdValueSets.getUpActionRateEventId(event.getEventActionId());
            HashMap<Object, ThresholdEvent> actionEvents = activeActionRateEvents.get(upActionEventId);
            if (actionEvents != null) {
                actionEvents.remove(thresholdValueSetId);
            }
            loggedActionRateEvents.add(event);
        }
    }

    /**
     * Simulated, forecasting or temporary forecasts count only when their module instance wrote
     * series in this run, and events carrying the running task run's own id are excluded from
     * loading.
     */
    private boolean isForecastValid(ThresholdEvent event) {
        if (event.getTimeSeriesType().isSimulatedForecastingOrTemporary() && !loggedModuleInstanceIds.contains(event.getModuleInstanceId())) {
            return false;
        }
        return !event.getTaskRunId().equals(runningTaskRunDescriptor.getSystemActivityDescriptor().getId());
    }

    /**
     * Builds one ThresholdEvent from the message args and parameters, drops it when storage
     * already holds a matching event, and buffers it for the next flush. It throws
     * IllegalArgumentException for any args length other than 5 or 7, and may throw
     * OldThresholdEventException from the event constructor before anything is buffered.
     */
    public void logThresholdCrossingEvent(String[] args,
                                          String eventType,
                                          String thresholdValueSetId,
                                          String moduleInstanceId,
                                          String actionEventId,
                                          TimeSeriesType timeSeriesType,
                                          int thresholdIntId,
                                          long eventTime,
                                          long minimalBetweenTwoEventsTimeSpan,
                                          float eventValue) throws DataStoreException, ThresholdEvent.OldThresholdEventException {
        ThresholdEvent event;
        // The 5-element form has no rate information, so rate of change and unit are passed as
        // null.
        if (args.length == 5) {
            //Passing the 2 arguments as null
            event = new ThresholdEvent(
                    taskRunId,
                    moduleInstanceId,
                    thresholdValueSetId,
                    args[1],//PARAMETER_INDEX
                    args[2],//LOCATION_INDEX
                    args[3],//LOCATION_NAME_INDEX
                    args[0],//THRESHOLD_INDEX
                    null,//RATE_OF_CHANGE_INDEX
                    null,//UNIT_FROM_TIME_STEP_INDEX
                    thresholdIntId,
                    timeSeriesType,
                    eventTime,
                    taskRunDescriptor.getTime0(),
                    eventValue,
                    actionEventId,
                    false,
                    thresholdGroups);
        } else if (args.length == 7) {
            event = new ThresholdEvent(
                    taskRunId,
                    moduleInstanceId,
                    thresholdValueSetId,
                    args[1],//PARAMETER_INDEX
                    args[2],//LOCATION_INDEX
                    args[3],//LOCATION_NAME_INDEX
                    args[0],//THRESHOLD_INDEX
                    args[5],//RATE_OF_CHANGE_INDEX
                    args[6],//UNIT_FROM_TIME_STEP_INDEX
                    thresholdIntId,
                    timeSeriesType,
                    eventTime,
                    taskRunDescriptor.getTime0(),
                    eventValue,
                    actionEventId,
                    false,
                    thresholdGroups);
        } else {
            // Thrown before any duplicate check or buffering, so a bad call leaves the logger
            // unchanged.
            throw new IllegalArgumentException("Length of 'args' array must be either 5 or 7");
        }

        // Forecast events are checked against storage with the second argument true and historic
        // events with false; a match returns immediately, so that crossing is neither logged nor
        // buffered.
        if (timeSeriesType.isForecast()) {
            if (thresholdEvents.isThresholdEventInTable(event, true, minimalBetweenTwoEventsTimeSpan))
                return;

            // A forecast action event waits for analyseActionEvents at flush. Any other forecast
            // crossing is warned about now and only written at flush.
            if (actionEventId != null && isMakeCurrent) {
                if (log.isDebugEnabled())
                    log.debug("Creating new forecast action event: " + event + ", task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);

                newActionEvents.add(event);
            } else {
                logThresholdEvent(eventType, event, args.length, true);
                newThresholdEvents.add(event);
            }
        } else {
            if (thresholdEvents.isThresholdEventInTable(event, false, minimalBetweenTwoEventsTimeSpan))
                return;

            // Historic action events are buffered whether or not the task makes its forecast
            // current.
            if (actionEventId != null) {
                if (log.isDebugEnabled())
                    log.debug("Creating new historic action event: " + event + ", task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);
                newActionEvents.add(event);
            } else {
                if (log.isDebugEnabled())
                    log.debug("Creating new historic threshold event: " + event + ", task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);

                // Passes false, so the log table duplicate check below gets no task run id for
                // historic threshold messages.
                logThresholdEvent(eventType, event, args.length, false);
                newThresholdEvents.add(event);
            }

            //if historic check to see if any Forecast-Available-Event matches the current ThresholdEvent
            if (timeSeriesType.isExternal() && timeSeriesType.isHistorical() &&
                    potentialForecastAvailableEvents != null && potentialForecastAvailableEvents.size() > 0) {
                ArrayList<ThresholdEvent> matchingForecastAvailableEvents = isMatchingForecastAvailableEvent(event.getThresholdValueSetId(), args[PARAMETER_INDEX], args[LOCATION_INDEX]);
                if (matchingForecastAvailableEvents.size() > 0) {
                    for (ThresholdEvent forAvailableEvent : matchingForecastAvailableEvents) {
                        // A match already in storage is skipped, and the map below drops one
                        // already found earlier in this round.
                        if (thresholdEvents.isThresholdEventInTable(forAvailableEvent, false, minimalBetweenTwoEventsTimeSpan)) {
                            continue;
                        }
                        if (newForecastAvailableEvents.get(forAvailableEvent) == null) {
                            newForecastAvailableEvents.put(forAvailableEvent, forAvailableEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method takes in the thresholdValueSetId, get the Forecast-Available id thresholdName which is used to get
     * a list of matching parameterIds. Loop thru the current list of potentialForecastAvailableEvents to see if the
     * parameterId and locationId match any of the potentialForecastAvailableEvents. If so add it to the returning
     * list an return. This will only happen if there are hits
     *
     * @param thresholdValueSetId
     * @param parId
     * @param locId
     * @return a ArrayList<ThresholdEvent> of 0 or more events which match the Forecast-Available threshold
     */

    private ArrayList<ThresholdEvent> isMatchingForecastAvailableEvent(String thresholdValueSetId, String parId, String locId) {
        ArrayList<ThresholdEvent> matchingEvents = new ArrayList<ThresholdEvent>(0);
        // The value set's forecast-available threshold maps the crossing parameter to the forecast
        // parameter ids that may match.
        ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetId);
        Set forParameterIds = thresholdValueSet.getForecastAvailableThreshold().getMatchingForecastParameterIds(parId);
        if (forParameterIds.size() < 1) {//no Forecast-Available mapping for this threshold
            return matchingEvents;
        }
        for (Object potentialForecastAvailableEvent : potentialForecastAvailableEvents) {
            ThresholdEvent event = (ThresholdEvent) potentialForecastAvailableEvent;
            // The location is compared ignoring case, while the parameter id must be contained
            // exactly in the mapped set.
            if (event.getLocationId().equalsIgnoreCase(locId)) {
                if (forParameterIds.contains(event.getParameterId())) {
                    matchingEvents.add(event);
                }
            }
        }
        return matchingEvents;
    }

    /**
     * The order matters. Standing down reads activeForecastEvents before analyseActionEvents adds
     * this round's forecast up crossings to it. filterDownActionEvents must follow the analysis,
     * and logging precedes the single write. The result is true when either the stand-down or this
     * round logged an issued action.
     */
    public boolean flushThresholdActionEvents() throws DataStoreException {
        if (log.isDebugEnabled())
            log.debug("Flushing threshold action events., task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);

        // Stand-down events are logged and written inside this call, apart from the combined write
        // below.
        boolean actionEventsIssued = standDownActiveForecastEvents();
        ArrayList<ThresholdEvent> thresholdEvents = analyseActionEvents();

        // By this point analyseActionEvents has already removed the matching value set's up
        // crossing, so a down event is held back only when other value sets keep the same up
        // action active.
        filterDownActionEvents(thresholdEvents);

        ArrayList<ThresholdEvent> combinedEvents = new ArrayList<ThresholdEvent>();
        if (thresholdEvents.size() > 0) {
            // logActionEvents returns true only when at least one event in the list is still
            // marked issued.
            if (this.logActionEvents(thresholdEvents.toArray(new ThresholdEvent[thresholdEvents.size()])))
                actionEventsIssued = true;
            // Every analysed event is written, including those marked not issued.
            combinedEvents.addAll(thresholdEvents);
        }

        if (newThresholdEvents.size() > 0) {
            combinedEvents.addAll(newThresholdEvents);
            // Cleared after copying so that the next flush does not write the same events again.
            newThresholdEvents.clear();
        }

        if (newForecastAvailableEvents.size() > 0) {
            combinedEvents.addAll(newForecastAvailableEvents.values());
            newForecastAvailableEvents.clear();
        }

        if (combinedEvents.size() > 0) {
            writeEventsToTable(combinedEvents.toArray(new ThresholdEvent[combinedEvents.size()]));
        }
        // Cleared even when nothing was analysed, so each flush starts from an empty action
        // buffer.
        newActionEvents.clear();

        return actionEventsIssued;
    }

    /**
     * Changes only the issued flag: a down event stays in the list and is still logged and
     * written. The level pairing is checked first, and when it blocks the event the rate check is
     * skipped; otherwise a non-empty rate map also blocks it.
     */
    private void filterDownActionEvents(ArrayList<ThresholdEvent> thresholdEvents) {
        for (ThresholdEvent event : thresholdEvents) {
            if (isDownEvent(event)) {
                String eventActionId = event.getEventActionId();

                String upActionLevelEventId = thresholdValueSets.getUpActionLevelEventId(eventActionId);
                if (upActionLevelEventId != null) {
                    HashMap<Object, ThresholdEvent> activeEvents = activeActionLevelEvents.get(upActionLevelEventId);
                    if (activeEvents != null && activeEvents.size() > 0) {
                        event.issue(false);
                        if (log.isDebugEnabled())
                            log.debug("Not issuing down crossing event because there are still up crossings active: " + event + ", task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);
                        continue;
                    }
                }
                String upActionRateEventId = thresholdValueSets.getUpActionRateEventId(eventActionId);
                if (upActionRateEventId != null) {
                    HashMap<Object, ThresholdEvent> activeEvents = activeActionRateEvents.get(upActionRateEventId);
                    if (activeEvents != null && activeEvents.size() > 0) {
                        event.issue(false);
                        if (log.isDebugEnabled())
                            log.debug("Not issuing down crossing event because there are still up crossings active: " + event + ", task: " + runningTaskRunDescriptor + ", model: " + runningModuleInstanceDescriptor);
                    }
                }
            }
        }
    }

    /**
     * An id counts as up when it is either a level or a rate up id; max events are neither up nor
     * down here.
     */
    private boolean isUpEvent(ThresholdEvent actionEvent) {
        String eventActionId = actionEvent.getEventActionId();
        return thresholdValueSets.isUpActionLevelEvent(eventActionId) || thresholdValueSets.isUpActionRateEvent(eventActionId);
    }

    private boolean isDownEvent(ThresholdEvent actionEvent) {
        String eventActionId = actionEvent.getEventActionId();
        return thresholdValueSets.isDownActionLevelEvent(eventActionId) || thresholdValueSets.isDownActionRateEvent(eventActionId);
    }

    /**
     * Skips the storage call when there is nothing to write, which is the usual case for
     * standDownActiveForecastEvents.
     */
    private void writeEventsToTable(ThresholdEvent[] thresholdEvents) throws DataStoreException {
        if (thresholdEvents.length == 0) {
            return;
        }
        this.thresholdEvents.addAll(thresholdEvents);
    }

    /**
     * Fills an args array of 5, 7 or 9 elements from the event, formats msg with it, and warns
     * unless the log table already holds the same message. The threshold name falls back to the
     * threshold id when the groups have none.
     */
    private void logThresholdEvent(String msg, ThresholdEvent thresholdEvent, int nrArguments, boolean useTaskRunId) {
        String[] args = new String[nrArguments];
        String name = thresholdGroups.getThresholdName(thresholdEvent.getThresholdId(), thresholdEvent.getThresholdType());
        if (name != null) {
            args[THRESHOLD_INDEX] = name;
        } else {
            args[THRESHOLD_INDEX] = thresholdEvent.getThresholdId();
        }
        args[PARAMETER_INDEX] = thresholdEvent.getParameterId();
        args[LOCATION_NAME_INDEX] = thresholdEvent.getLocationName();
        args[LOCATION_INDEX] = thresholdEvent.getLocationId();
        args[EVENT_TIME_INDEX] = (dateFormat.format(new Date(thresholdEvent.getEventTime())));
        if (nrArguments == 7) {
            args[RATE_OF_CHANGE_INDEX] = thresholdEvent.getRateOfChange();
            args[UNIT_FROM_TIME_STEP_INDEX] = thresholdEvent.getUnitsFromTimeSpan();
        }
        if (nrArguments == 9) {
            // the arguments of the form that the threshold export parses: GMT time and zone, threshold value, unit of the rate and the rate;
            // a level event keeps no value of its own, so its Value is NaN
            args[EVENT_TIME_INDEX] = gmtDateFormat.format(thresholdEvent.getEventTime());
            // Slots 5 to 8 are set by number because the named constants describe the 7-element
            // layout, where 5 and 6 mean rate and unit.
            args[5] = gmtDateFormat.getTimeZone().getID();
            args[6] = Float.toString(thresholdEvent.getEventValue());
            args[7] = thresholdEvent.getUnitsFromTimeSpan();
            args[8] = thresholdEvent.getRateOfChange() == null ? "NaN" : thresholdEvent.getRateOfChange();
        }
        // If MessageFormat rejects the pattern, the unformatted template is logged instead.
        String s = formatMessage(msg, args);

        // When the log table already holds this formatted message, for the running task run id if
        // requested, the method returns before recording the module instance and warning. A
        // failure of the check is logged and the warning still goes out.
        LogEntriesTable logEntriesTable = LogEntriesTableLogAppender.getLogTable();
        if (logEntriesTable != null) {
            String taskRunId = null;
            if (useTaskRunId)
                taskRunId = runningTaskRunDescriptor.getSystemActivityDescriptor().getId();
            try {
                if (logEntriesTable.isLogMessageInTable(msg, s, taskRunId))
                    return;
            } catch (DataStoreException e) {
                log.error("Error while checking if message is in the log table", e);
            }
        }
        // loggedModuleInstanceIds is only read while loading at construction.
        loggedModuleInstanceIds.add(thresholdEvent.getModuleInstanceId());
        log.warn(s);
    }

    /**
     * Gives the 9-argument pattern for each action kind, testing in the same order as
     * logActionEvents. It returns null for an id of none of the five kinds, and the caller then
     * uses a 5-argument fallback.
     */
    private String getIssuedActionEventForm(String eventActionId) {
        if (thresholdValueSets.isUpActionLevelEvent(eventActionId))
            return "UpCrossing event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}";
        if (thresholdValueSets.isUpActionRateEvent(eventActionId))
            return "RateOfRise event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}";
        if (thresholdValueSets.isDownActionLevelEvent(eventActionId))
            return "DownCrossing event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}";
        if (thresholdValueSets.isDownActionRateEvent(eventActionId))
            return "RateOfFall event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}";
        if (thresholdValueSets.isUpActionMaxEvent(eventActionId))
            return "PeakEvent event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}";
        return null;
    }

    /**
     * Each event first gets a readable message for its kind, issued or not. Issued events also get
     * the action id prefixed message in the export form, and only they make the result true. An
     * event of no known kind that is not issued produces no message.
     */
    private boolean logActionEvents(ThresholdEvent[] actionEvents) {
        boolean actionEventsLogged = false;
        for (ThresholdEvent actionEvent : actionEvents) {
            String eventActionId = actionEvent.getEventActionId();
            if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
                logThresholdEvent("Threshold.UpCrossing: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}", actionEvent, 5, true);
            } else if (thresholdValueSets.isUpActionRateEvent(eventActionId)) {
                logThresholdEvent("Threshold.RateOfRise: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}. Rate {5} in {6}", actionEvent, 7, true);
            } else if (thresholdValueSets.isDownActionLevelEvent(eventActionId)) {
                logThresholdEvent("Threshold.DownCrossing: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}", actionEvent, 5, true);
            } else if (thresholdValueSets.isDownActionRateEvent(eventActionId)) {
                logThresholdEvent("Threshold.RateOfFall: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}. Rate {5} in {6}", actionEvent, 7, true);
            } else if (thresholdValueSets.isUpActionMaxEvent(eventActionId)) {
                logThresholdEvent("Threshold.PeakEvent: Threshold event crossing at {2}: {0} for {1} at {3}. Time of crossing: {4}", actionEvent, 5, true);
            }

            if (actionEvent.isIssued()) {
                // the issued action in the form that the threshold export parses
                String form = getIssuedActionEventForm(eventActionId);
                if (form != null)
                    logThresholdEvent(eventActionId + ": " + form, actionEvent, 9, true);
                else
                    logThresholdEvent(actionEvent.getEventActionId() + ": Threshold event crossing {0} for {1} at {2} at {3}. Time {4}", actionEvent, 5, true);
                actionEventsLogged = true;
            }
        }

        return actionEventsLogged;
    }

    /**
     * For every active forecast up crossing, a down event is built with the running task run id,
     * the same event time, value and series type, its paired down action id and issued set to
     * true. Non-up entries, events the constructor rejects, and events already stored are skipped.
     * The rest are filtered, logged and written here, so they are stored even when marked not
     * issued.
     */
    private boolean standDownActiveForecastEvents() throws DataStoreException {
        ArrayList<ThresholdEvent> standDownEvents = new ArrayList<ThresholdEvent>(activeForecastEvents.size());
        for (ThresholdEvent event : activeForecastEvents.values()) {
            String downActionEventId;
            int downIntId;
            if (thresholdValueSets.isUpActionLevelEvent(event.getEventActionId())) {
                downActionEventId = thresholdValueSets.getDownActionLevelEventId(event.getEventActionId());
                // The down int id comes from the configured level or rate threshold, and falls
                // back to the up event's own type and direction integer when the threshold is not
                // found.
                downIntId = getCorrespondingDownIntId(thresholdGroups.getLevelThreshold(event.getThresholdId()), event.getThresholdTypeAndCrossingDirectionInteger());
            } else if (thresholdValueSets.isUpActionRateEvent(event.getEventActionId())) {
                downActionEventId = thresholdValueSets.getDownActionRateEventId(event.getEventActionId());
                downIntId = getCorrespondingDownIntId(thresholdGroups.getRateThreshold(event.getThresholdId()), event.getThresholdTypeAndCrossingDirectionInteger());
            } else { // not an up action so we ignore this row
                continue;
            }

            if (log.isDebugEnabled())
                log.debug("Standing down active action event: " + event);


            ThresholdEvent standDownEvent;
            try {
                standDownEvent = new ThresholdEvent(
                        runningTaskRunDescriptor.getSystemActivityDescriptor().getId(),
                        event.getModuleInstanceId(),
                        event.getThresholdValueSetId(),
                        event.getParameterId(),
                        event.getLocationId(),
                        event.getThresholdId(),
                        event.getRateOfChange(),
                        event.getUnitsFromTimeSpan(),
                        downIntId,
                        event.getTimeSeriesType(),
                        event.getEventTime(),
                        event.getTaskRunTimeZero(),
                        event.getEventValue(),
                        downActionEventId,
                        true,
                        thresholdGroups);
            } catch (ThresholdEvent.OldThresholdEventException e) {
                log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage(), e);
                continue;
            }
            // A minimal span of zero is passed, unlike the caller-supplied span used for new
            // crossings.
            if (thresholdEvents.isThresholdEventInTable(standDownEvent, false, 0))
                continue;

            standDownEvents.add(standDownEvent);
        }
        filterDownActionEvents(standDownEvents);
        ThresholdEvent[] events = standDownEvents.toArray(new ThresholdEvent[standDownEvents.size()]);
        boolean eventsIssued = logActionEvents(events);
        writeEventsToTable(events);
        return eventsIssued;
    }

    /**
     * When the threshold is not configured, the caller's integer is returned unchanged.
     */
    private int getCorrespondingDownIntId(Threshold threshold, int defaultIntId) {
        if (threshold != null) {
            return threshold.getDownIntId();
        } else {
            return defaultIntId;
        }
    }

    /**
     * Walks this round's action events in arrival order. An up crossing is always issued: historic
     * ones enter the active maps, forecast ones enter activeForecastEvents under their value set
     * id. A down crossing counts only when the paired up is active for the same value set in the
     * historic maps. A down without an active up is not returned, so it is never logged or
     * written.
     */
    private ArrayList<ThresholdEvent> analyseActionEvents() {
        ArrayList<ThresholdEvent> issueEvents = new ArrayList<ThresholdEvent>();
        // Note that the threshold events created in this task run can fall in the following categories:
        // 1. historic / up crossings
        // 2. historic / down crossings
        // 3. forecast / up crossings
        // 4. forecast / down crossings
        int n = newActionEvents.size();
        for (int i = 0; i < n; i++) {
            ThresholdEvent event = newActionEvents.get(i);
            String eventActionId = event.getEventActionId();
            String thresholdValueSetId = event.getThresholdValueSetId();

            if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
                if (isHistoricEvent(event)) {
                    HashMap<Object, ThresholdEvent> activeEvents = activeActionLevelEvents.get(eventActionId);
                    if (activeEvents == null) {
                        activeEvents = new HashMap<Object, ThresholdEvent>();
                        activeActionLevelEvents.put(eventActionId, activeEvents);
                    }
                    activeEvents.put(thresholdValueSetId, event);
                } else if (isForecastEvent(event)) {
                    // Here the key is the threshold value set id, while loadForecastActionEvent
                    // keys the same map by action id.
                    activeForecastEvents.put(thresholdValueSetId, event);
                }

                event.issue(true);
                issueEvents.add(event);
                if (log.isDebugEnabled())
                    log.debug("Adding up crossing event to issue list: " + event);
            } else if (thresholdValueSets.isUpActionRateEvent(eventActionId)) {
                if (isHistoricEvent(event)) {
                    HashMap<Object, ThresholdEvent> activeEvents = activeActionRateEvents.get(eventActionId);
                    if (activeEvents == null) {
                        activeEvents = new HashMap<Object, ThresholdEvent>();
                        activeActionRateEvents.put(eventActionId, activeEvents);
                    }
                    activeEvents.put(thresholdValueSetId, event);
                } else if (isForecastEvent(event)) {
                    activeForecastEvents.put(thresholdValueSetId, event);
                }

                event.issue(true);
                issueEvents.add(event);
                if (log.isDebugEnabled())
                    log.debug("Adding up crossing event to issue list: " + event);
            } else if (thresholdValueSets.isDownActionLevelEvent(eventActionId)) {
                String upActionEventId = thresholdValueSets.getUpActionLevelEventId(eventActionId);
                HashMap<Object, ThresholdEvent> activeEvents = activeActionLevelEvents.get(upActionEventId);
                if (activeEvents != null) {
                    ThresholdEvent activeEvent = activeEvents.get(thresholdValueSetId);
                    if (activeEvent != null) {
                        // The up crossing is removed before the issue decision, so the subsequent
                        // filterDownActionEvents only sees other value sets.
                        ThresholdEvent removeEvent = activeEvents.remove(thresholdValueSetId);
                        if (removeEvent != null && log.isDebugEnabled())
                            log.debug("Removing up crossing event because a matching down crossing has also been issued: " + removeEvent);
                        // An up crossing from an earlier run lets the down event be issued. If the
                        // up came in this same round, both are marked not issued. For example, up
                        // U and down D for set A in one round: U is issued and made active, then D
                        // removes U, finds U in issueEvents, and both become not issued but are
                        // still returned and written.
                        if (!newActionEvents.contains(activeEvent)) {
                            event.issue(true);
                            if (log.isDebugEnabled())
                                log.debug("Adding down crossing event to issue list: " + event);
                        } else {
                            int index = issueEvents.indexOf(activeEvent);
                            if (index > -1) {
                                issueEvents.get(index).issue(false);
                                event.issue(false);
                                if (log.isDebugEnabled())
                                    log.debug("Not adding down crossing event to issue list because matching up crossing is not going to be issued: " + event);
                            }
                        }
                        issueEvents.add(event);
                    }
                }
            } else if (thresholdValueSets.isDownActionRateEvent(eventActionId)) {
                String upActionEventId = thresholdValueSets.getUpActionRateEventId(eventActionId);
                HashMap<Object, ThresholdEvent> activeEvents = activeActionRateEvents.get(upActionEventId);
                if (activeEvents != null) {
                    ThresholdEvent activeEvent = activeEvents.get(thresholdValueSetId);
                    if (activeEvent != null) {
                        ThresholdEvent removeEvent = activeEvents.remove(thresholdValueSetId);
                        if (removeEvent != null && log.isDebugEnabled())
                            log.debug("Removing up crossing event because a matching down crossing has also been issued: " + removeEvent);
                        if (!newActionEvents.contains(activeEvent)) {
                            event.issue(true);
                            if (log.isDebugEnabled())
                                log.debug("Adding down crossing event to issue list: " + event);
                        } else {
                            // Same pairing as the level branch, applied to the rate maps and the
                            // rate up id.
                            int index = issueEvents.indexOf(activeEvent);
                            if (index > -1) {
                                issueEvents.get(index).issue(false);
                                event.issue(false);
                                if (log.isDebugEnabled())
                                    log.debug("Not adding down crossing event to issue list because matching up crossing is not going to be issued: " + event);
                            }
                        }
                        issueEvents.add(event);
                    }
                }
            }
        }

        return issueEvents;
    }

    /**
     * MessageFormat treats single quotes in the template as quoting, so a quoted placeholder is
     * printed literally rather than filled.
     */
    protected String formatMessage(String template, String[] arguments) {
        try {
            String result = MessageFormat.format(template, arguments);
            return result;
        } catch (IllegalArgumentException ex) {
            // invalid pattern, fall back to the unformatted template
        }
        return template;
    }

    public static ModuleInstanceDescriptor getRunningModuleInstanceDescriptor() {
        return runningModuleInstanceDescriptor;
    }

    /**
     * Changes the module descriptor that every instance puts into its debug messages.
     */
    public static void setRunningModuleInstanceDescriptor(ModuleInstanceDescriptor runningModuleInstanceDescriptor) {
        ThresholdEventLogger.runningModuleInstanceDescriptor = runningModuleInstanceDescriptor;
    }

    public static TaskRunDescriptor getRunningTaskRunDescriptor() {
        return runningTaskRunDescriptor;
    }

    /**
     * Changes the running task run for every instance. It must be set before construction, because
     * isForecastValid reads it while loading, and before flushing, because stand-down events take
     * their task run id from it.
     */
    public static void setRunningTaskRunDescriptor(TaskRunDescriptor runningTaskRunDescriptor) {
        ThresholdEventLogger.runningTaskRunDescriptor = runningTaskRunDescriptor;
    }

    /**
     * Looks only at historic level events, up or down, loaded at construction. It returns the
     * value of the latest one for the value set strictly before endTime, or NaN if none. For
     * example, events at times 10 and 20 with endTime 20 give the value of the event at 10. With
     * equal times, the first one met in set order wins.
     */
    public float getLastLoggedLevelValue(String thresholdValueSetId, long endTime) {
        long lastTime = Long.MIN_VALUE;
        float lastValue = Float.NaN;
        for (ThresholdEvent event : loggedActionLevelEvents) {
            if (event.getThresholdValueSetId().equals(thresholdValueSetId) && event.getEventTime() > lastTime && event.getEventTime() < endTime) {
                lastTime = event.getEventTime();
                lastValue = event.getEventValue();
            }
        }
        return lastValue;
    }

    /**
     * Same search over the loaded rate events; NaN when none lies strictly before endTime.
     */
    public float getLastLoggedRateValue(String thresholdValueSetId, long endTime) {
        long lastTime = Long.MIN_VALUE;
        float lastValue = Float.NaN;
        for (ThresholdEvent event : loggedActionRateEvents) {
            if (event.getThresholdValueSetId().equals(thresholdValueSetId) && event.getEventTime() > lastTime && event.getEventTime() < endTime) {
                lastTime = event.getEventTime();
                lastValue = event.getEventValue();
            }
        }
        return lastValue;
    }

    /**
     * A maximum duration of 1000 ms or less turns this check off and returns false.
     */
    public boolean analyseNonIssuedDownActionEvents(long maxDurationMillisActionEvents) throws DataStoreException {
        boolean anyIssued = false;
        if (maxDurationMillisActionEvents <= 1000)
            return anyIssued;

        // An up action counts as overdue when its last issued event was created before this limit.
        // For example, with 3600000 ms an up created two hours ago qualifies, but one created ten
        // minutes ago is skipped.
        long timeLimit = System.currentTimeMillis() - maxDurationMillisActionEvents;
        HashMap upDownActionEvents = thresholdValueSets.getUpDownActionEvents();
        ArrayList<ThresholdEvent> issueEvents = new ArrayList<ThresholdEvent>();
        for (Object o : upDownActionEvents.keySet()) {
            String upAction = (String) o;

            // The search starts at the year 1000 constant, so any issued up event in storage can
            // be found.
            ThresholdEvent lastIssuedUpThresholdEvent = thresholdEvents.getLastIssuedAction(upAction, DateUtils.YEAR1000);
            if (lastIssuedUpThresholdEvent == null)
                continue;
            if (lastIssuedUpThresholdEvent.getCreationTime() >= timeLimit)
                continue;

            String downAction = (String) upDownActionEvents.get(upAction);

            // The down counts as issued only when it was issued after the up's creation time for
            // this task run's master controller; if so, that pair needs nothing.
            boolean issued = thresholdEvents.isIssuedActionInTable(downAction, lastIssuedUpThresholdEvent.getCreationTime(), taskRunDescriptor.getMasterControllerId());
            if (!issued) {
                if (log.isDebugEnabled())
                    log.debug("Standing down active action event due to exceeding maximum enhanced forecasting duration.  Active action event: " + lastIssuedUpThresholdEvent);

                ThresholdEvent issuedDownThresholdEvent;
                try {
                    // Built with issued set to true. A rejected event is logged and skipped
                    // without stopping the other pairs.
                    issuedDownThresholdEvent = createCorrespondingThresholdEvent(lastIssuedUpThresholdEvent, downAction, true);
                } catch (ThresholdEvent.OldThresholdEventException e) {
                    log.warn("Cannot create ThresholdEvent, this event will be ignored. Message was: " + e.getMessage(), e);
                    continue;
                }
                issueEvents.add(issuedDownThresholdEvent);
                log.warn(downAction + ": Down action event issued due to exceeding maximum enhanced forecasting duration.");

                anyIssued = true;
            }
        }
        // Events are written in one call and only when at least one was created. The in-memory
        // active maps are left unchanged.
        if (anyIssued)
            thresholdEvents.addAll(issueEvents.toArray(new ThresholdEvent[issueEvents.size()]));
        return anyIssued;
    }

    /**
     * The new event takes the current time rounded to whole seconds as its event time and 0 as its
     * value. It copies the other fields from the source event and uses the given action id. The
     * down int id comes from the threshold found by id and type, with the source event's integer
     * as fallback.
     */
    private ThresholdEvent createCorrespondingThresholdEvent(ThresholdEvent thresholdEvent, String eventActionId, boolean issued) throws ThresholdEvent.OldThresholdEventException{
        long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        int downIntId = getCorrespondingDownIntId(thresholdGroups.getThreshold(thresholdEvent.getThresholdId(), thresholdEvent.getThresholdType()), thresholdEvent.getThresholdTypeAndCrossingDirectionInteger());
        return new ThresholdEvent(
                runningTaskRunDescriptor.getSystemActivityDescriptor().getId(),
                thresholdEvent.getModuleInstanceId(),
                thresholdEvent.getThresholdValueSetId(),
                thresholdEvent.getParameterId(),
                thresholdEvent.getLocationId(),
                thresholdEvent.getThresholdId(),
                thresholdEvent.getRateOfChange(),
                thresholdEvent.getUnitsFromTimeSpan(),
                downIntId,
                thresholdEvent.getTimeSeriesType(),
                now,
                thresholdEvent.getTaskRunTimeZero(),
                0,
                eventActionId,
                issued,
                thresholdGroups);
    }
}
