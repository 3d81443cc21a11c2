/*
 * Collects threshold crossing events found during a task run, decides which action events are
 * issued, logs one message per event and stores the batch in a ThresholdEventsCache. The
 * constructor loads recent events from the DataStore and rebuilds a map of still-active up action
 * events per series. Callers feed crossings through logThresholdCrossingEvent, which buffers them
 * in newThresholdEvents. flushThresholdActionEvents then updates that map, creates expiry
 * stand-down events for up events older than the maximum action event duration, sets each event's
 * issued flag, logs the events and adds them to the cache. setPotentialForecastAvailableEvents
 * must be called before the crossings for forecast-available events to be paired with them.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdEventLogger {
    private static final Logger log = LogManager.getLogger();
    /**
     * Limit on how many OldThresholdEventException debug messages one logger instance writes; the
     * count is shared by crossing events and expiry stand-down events.
     */
    private static final int MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT = 5;

    private final RegionLocations locations;
    private int oldThresholdEventLogMessageCount = 0;
    /**
     * Formats event times in log messages; it stays in GMT when the task run is none, otherwise
     * the constructor switches it to the workflow's time zone.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final TaskRunDescriptor taskRunDescriptor;
    private final ThresholdEventsCache thresholdEvents;
    private final ThresholdGroups thresholdGroups;
    private final ThresholdValueSets thresholdValueSets;
    /**
     * Keyed by (event action id, module instance id, parameter id, location id); holds the latest
     * up level or up rate action event seen for that series. Down events remove the entry for
     * their matching up id, and expiry removes entries older than the maximum action event
     * duration.
     */
    private final LinkedHashMap<QuadKey<String, String, String, String>, ThresholdEvent> activeActionEventCountPerSeries;
    /**
     * Down action ids whose stand-down must not be issued because an up event with the matching up
     * id is still active; it is rebuilt on every flush and stays null until the first one.
     */
    private HashSet<String> listOfNotIssuableStandDownActionEvents = null;
    /**
     * Buffer of events created since the last flush, including expiry stand-down events added
     * during the flush; flushThresholdActionEvents clears it after handing it to the cache.
     */
    private final ArrayList<ThresholdEvent> newThresholdEvents = new ArrayList<>();
    /**
     * Raw list that is cast to ThresholdEvent elements when matched; while it is null or empty, no
     * forecast-available events are paired with crossings.
     */
    private @Nullable ArrayList potentialForecastAvailableEvents = null;

    /**
     * These indices serve two layouts. Slots 0 to 2, 5 and 6 index the 8-element threshold array
     * passed to logThresholdCrossingEvent. All of them also index the 9-element argument array of
     * the log messages. That is why TIME_ZONE_INDEX and RATE_OF_CHANGE_OR_VALUE_INDEX are both 5,
     * and UNIT_FROM_TIME_STEP_INDEX and EVENT_VALUE_INDEX are both 6.
     */
    private static final int THRESHOLD_INDEX = 0;
    private static final int PARAMETER_INDEX = THRESHOLD_INDEX + 1;
    private static final int LOCATION_INDEX = PARAMETER_INDEX + 1;
    private static final int LOCATION_NAME_INDEX = LOCATION_INDEX + 1;
    private static final int EVENT_TIME_INDEX = LOCATION_NAME_INDEX + 1;
    private static final int TIME_ZONE_INDEX = EVENT_TIME_INDEX + 1;
    private static final int RATE_OF_CHANGE_OR_VALUE_INDEX = TIME_ZONE_INDEX;
    private static final int UNIT_FROM_TIME_STEP_INDEX = RATE_OF_CHANGE_OR_VALUE_INDEX + 1;
    private static final int EVENT_VALUE_INDEX = UNIT_FROM_TIME_STEP_INDEX;
    private static final int TIMESPAN_INDEX = UNIT_FROM_TIME_STEP_INDEX + 1;
    private final boolean isMakeCurrent;
    private final long time0;

    /**
     * Caches formatted location attribute text per attribute id list and location id.
     */
    private final HashMap<String, String> attributeCache = new HashMap<String, String>();

    public ThresholdEventLogger(TaskRunDescriptor taskRunDescriptor, ThresholdGroups thresholdGroups, ThresholdValueSets thresholdValueSets, DataStore store) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor).notNull(thresholdGroups).notNull(thresholdValueSets).notNull(store);
        this.thresholdGroups = thresholdGroups;
        this.thresholdValueSets = thresholdValueSets;
        this.taskRunDescriptor = taskRunDescriptor;
        isMakeCurrent = this.taskRunDescriptor.getTaskDescriptor().getTaskProperties().isMakeForecastCurrent();
        // Without a real task run, the current virtual time rounded to whole seconds serves as
        // time zero.
        if (this.taskRunDescriptor.isNone()) {
            time0 = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
        } else {
            time0 = taskRunDescriptor.getTime0();
            TimeZone timeZone = taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone();
            dateFormat.setTimeZone(timeZone);
        }
        // Example: with a maximum action event duration of 1 day, events from the last 10 days
        // before time zero are loaded.
        long l = time0 - 10L * thresholdGroups.getMaxActionEventDuration(); // load ThresholdEvents generated in the past, next to events with an expiry time in the future
        thresholdEvents = new ThresholdEventsCache(store, taskRunDescriptor.getRunTime().getRegionConfig(), l);

        // The expiry span is passed on only when the groups define an expiry time and the cache's
        // storage is a ThresholdEventsTable.
        if (thresholdGroups.hasExpiryTime() && thresholdEvents.getEventsStorage() instanceof ThresholdEventsTable) {
            ((ThresholdEventsTable) thresholdEvents.getEventsStorage()).setExpiryTimeSpanMillis(thresholdGroups.getExpiryTime());
        }

        ThresholdEvent[] loadedThresholdEvents = thresholdEvents.getLoadedThresholdEvents();
        activeActionEventCountPerSeries = new LinkedHashMap<QuadKey<String, String, String, String>, ThresholdEvent>(loadedThresholdEvents.length);

        locations = store.getConfig().unmarshalRegionConfig().getLocations();
        // Seeds the active-event map from stored history, so up events from earlier runs can still
        // expire or block stand-downs in this run.
        loadActiveThresholdValueSetActionEvents(Arrays.asList(loadedThresholdEvents));
    }

    public void setPotentialForecastAvailableEvents(ArrayList potentialForecastAvailableEvents) {
        this.potentialForecastAvailableEvents = potentialForecastAvailableEvents;
    }

    /**
     * Builds a ThresholdEvent from the threshold array and adds it to the pending batch unless it
     * is too old or the cache already holds it. For external historical series it also queues the
     * matching forecast-available events.
     */
    public void logThresholdCrossingEvent(Object[] threshold, ThresholdValueSet thresholdValueSet, String moduleInstanceId,
                                          String eventActionId, TimeSeriesType type, int thresholdTypeAndCrossingDirectionInteger,
                                          long eventTime, long loadedSince, float eventValue, String targetLocationId) {
        ThresholdEvent thresholdEvent;
        try {
            // The array holds threshold id at 0, parameter id at 1, location id at 2, a Float
            // rate-of-change or value at 5 and a units string at 6; a wrong length throws
            // IllegalArgumentException from this method.
            if (threshold.length != 8) {
                throw new IllegalArgumentException("Length of 'args' array must be 8");
            }

            thresholdEvent = new ThresholdEvent(taskRunDescriptor.getSystemActivityDescriptor(),
                    moduleInstanceId, thresholdValueSet, (String) threshold[PARAMETER_INDEX], (String) threshold[LOCATION_INDEX],
                    (String) threshold[THRESHOLD_INDEX], ((Float) threshold[RATE_OF_CHANGE_OR_VALUE_INDEX]).floatValue(), (String) threshold[UNIT_FROM_TIME_STEP_INDEX],
                    type, eventTime, taskRunDescriptor.getTime0(), eventValue, eventActionId, targetLocationId);
            // The integer id encodes the threshold type and crossing direction and is resolved
            // against the threshold groups.
            thresholdEvent.initThresholdTypeAndCrossingDirectionUsingIntId(
                    thresholdTypeAndCrossingDirectionInteger, (String) threshold[THRESHOLD_INDEX], thresholdGroups);
        } catch (ThresholdEvent.OldThresholdEventException e) {
            // Too-old events are dropped silently after the first five debug messages, and also
            // when debug logging is off.
            if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT && log.isDebugEnabled()) {
                log.debug("Cannot create ThresholdEvent, this event will be ignored. Message was: %s", e.getMessage());
                oldThresholdEventLogMessageCount++;
            }
            return;
        }

        // Skips events the cache already loaded since loadedSince, so repeated runs over the same
        // data do not duplicate events.
        if (thresholdEvents.isThresholdEventLoaded(thresholdEvent, type.isForecast(), loadedSince))
            return;
        newThresholdEvents.add(thresholdEvent);

        if (type.isExternal() && type.isHistorical() && potentialForecastAvailableEvents != null && !potentialForecastAvailableEvents.isEmpty()) {
            // get all matching ForecastAvailable ThresholdEvents
            // (based on thresholdValueSet, parameterId and locationId)
            ArrayList<ThresholdEvent> forecastAvailableEventList = getMatchingForecastAvailableEvent(thresholdEvent.
                    getThresholdValueSet(), (String) threshold[PARAMETER_INDEX], (String) threshold[LOCATION_INDEX]);
            if (forecastAvailableEventList.isEmpty()) {
                return;
            }
            // If a matching ForecastAvailable event is already loaded, the remaining ones are ignored.
            for (ThresholdEvent forecastAvailableEvent : forecastAvailableEventList) {
                if (thresholdEvents.isThresholdEventLoaded(forecastAvailableEvent, false, loadedSince)) {
                    return;
                }
                // Guards against adding the same forecast-available event twice when several
                // crossings match it within one flush cycle.
                if (!newThresholdEvents.contains(forecastAvailableEvent)) {
                    newThresholdEvents.add(forecastAvailableEvent);
                }
            }
        }
    }

    /**
     * Returns events from potentialForecastAvailableEvents whose location equals locationId
     * ignoring case and whose parameter id is one of the forecast parameter ids that the value
     * set's forecast-available threshold maps to modelParameterId. The list is empty when no ids
     * map.
     */
    private ArrayList<ThresholdEvent> getMatchingForecastAvailableEvent(ThresholdValueSet thresholdValueSet,
                                                                        String modelParameterId, String locationId) {
        ArrayList<ThresholdEvent> matchingEvents = new ArrayList<ThresholdEvent>(0);

        // First find if there is a matching forecast available threshold within given threshold value set.
        // If there isn't then no matching ForecastAvailable events exist.
        Set matchingForecastParameterIds = thresholdValueSet.getForecastAvailableThreshold().
                getMatchingForecastParameterIds(modelParameterId);
        if (matchingForecastParameterIds.size() < 1) {
            return matchingEvents;
        }

        // pick all matching events from potentialForecastAvailableEvents.
        for (ThresholdEvent thresholdEvent : (ArrayList<ThresholdEvent>) potentialForecastAvailableEvents) {
            if (thresholdEvent.getLocationId().equalsIgnoreCase(locationId) &&
                    matchingForecastParameterIds.contains(thresholdEvent.getParameterId())) {
                matchingEvents.add(thresholdEvent);
            }
        }

        return matchingEvents;
    }

    /**
     * This method will write all new threshold events to the log. It will
     * also log the stand-down events based on the active events.
     * @param thresholdValueSet current threshold value set.
     * @return true if any logged event was issued.
     */
    public boolean flushThresholdActionEvents(ThresholdValueSet thresholdValueSet) throws DataStoreException {
        log.debug("Flushing threshold action events., taskRun: %s, " + "thresholdValueSet: %s", taskRunDescriptor.getId(), thresholdValueSet.getId());

        // The order matters. The buffered events must first update the active map, because the
        // expiry step and the issue decision both read it, and the issue decision also needs the
        // not-issuable set that the expiry step builds.
        loadActiveThresholdValueSetActionEvents(this.newThresholdEvents);
        ArrayList expiredEvents = createNewStandDownEventsForExpiredActionEvents(thresholdValueSet.getId());

        // Expiry stand-down events join the batch, so they are issued, logged and stored like any
        // other event.
        newThresholdEvents.addAll(expiredEvents);

        updateIssuedStatusOfNewEvents(newThresholdEvents, expiredEvents);

        boolean anyEventIssued = logNewThresholdEvents(newThresholdEvents, expiredEvents);
        // The typed array is needed because the cache takes a ThresholdEvent array.
        if (!newThresholdEvents.isEmpty())
            thresholdEvents.addAll((ThresholdEvent[]) ThresholdEvent.clasz.newArrayFrom(newThresholdEvents));
        newThresholdEvents.clear();

        return anyEventIssued;
    }

    /**
     * Sets the issued flag of each event with an action id. Up level and up rate events are issued
     * only while their series key is in the active map and the grace period has passed. Other
     * forecast or simulated events that are not expiry stand-downs are never issued. The rest are
     * issued when the grace period has passed and no still-active matching up event blocks them.
     */
    private void updateIssuedStatusOfNewEvents(ArrayList<ThresholdEvent> newEvents,
                                               ArrayList<ThresholdEvent> expiredEvents) {
        // Events of simulated time series are only considered when the forecast is made current.
        for (ThresholdEvent newEvent : newEvents) {
            String eventActionId = newEvent.getEventActionId();
            if (eventActionId == null ||
                    (newEvent.getTimeSeriesType().isSimulated() && !isMakeCurrent))
                continue;

            long graceTime = newEvent.getThresholdValueSet().getGraceTime();

            boolean isRateUpActionEvent = thresholdValueSets.isUpActionRateEvent(eventActionId);
            // The grace check applies only to rate events; level and other events always pass it.
            // Example: last issued at 10:00 with a 30-minute grace time and creation at 10:20
            // gives 10:30 < 10:20, false, so the event is not issued.
            boolean passedGracePeriod = isRateUpActionEvent || thresholdValueSets.isDownActionRateEvent(eventActionId)
                    ? thresholdEvents.getLastIssuedTime(newEvent) + graceTime < newEvent.getCreationTime() : true;

            if (thresholdValueSets.isUpActionLevelEvent(eventActionId) || isRateUpActionEvent) {
                QuadKey quadKey = new QuadKey(eventActionId, newEvent.getModuleInstanceId(),
                        newEvent.getParameterId(), newEvent.getLocationId());
                // The key was put just before in loadActiveThresholdValueSetActionEvents, unless
                // expiry removed it or a later down event in the same batch did.
                newEvent.issue(activeActionEventCountPerSeries.get(quadKey) != null && passedGracePeriod);

            } else if ((newEvent.getTimeSeriesType().isSimulated() || newEvent.getTimeSeriesType().isForecast()) &&
                    !expiredEvents.contains(newEvent))
                newEvent.issue(false);
            else {
                boolean issueAction = true;
                // When the value set does not stand down individual locations, any still-active up
                // event with the matching up id, in any series, blocks this down event.
                if (!newEvent.getThresholdValueSet().isStandDownIndividualLocations() &&
                        listOfNotIssuableStandDownActionEvents.contains(eventActionId)) {
                    issueAction = false;
                }
                newEvent.issue(issueAction && passedGracePeriod);
            }
        }
    }

    /**
     * Removes expired entries of the given value set from the active map and returns a stand-down
     * event for each one that can be built. It also fills listOfNotIssuableStandDownActionEvents
     * with the down ids of entries that have not expired, whatever their value set.
     */
    private ArrayList<ThresholdEvent> createNewStandDownEventsForExpiredActionEvents(String thresholdValueSetId) {
        listOfNotIssuableStandDownActionEvents = new HashSet<>();
        long expiryTimeCurrentRun = getExpiryTimeCurrentRun();
        ArrayList<ThresholdEvent> expiredStandDownEvents = new ArrayList<>();
        // Remove all expired event action ids
        for (Map.Entry<QuadKey<String, String, String, String>, ThresholdEvent> eventEntry : new LinkedHashSet<Map.Entry<QuadKey<String, String, String, String>, ThresholdEvent>>(activeActionEventCountPerSeries.entrySet())) {
            ThresholdEvent event = eventEntry.getValue();
            // An entry expires when its task run time zero is at or before the expiry time of this
            // run.
            if (event.getTaskRunTimeZero() <= expiryTimeCurrentRun) {
                if (!TextUtils.equals(event.getThresholdValueSet().getId(), thresholdValueSetId) ||
                        !isMakeCurrent && event.getTimeSeriesType().isForecast()) // skip forecasts
                    continue;
                // Removed before the stand-down is built, so the entry leaves the map even when no
                // stand-down can be created.
                activeActionEventCountPerSeries.remove(eventEntry.getKey());

                ThresholdEvent expiryStandDownEvent = getExpiryEventForUpCrossingEvent(event);
                if (expiryStandDownEvent == null)
                    continue;

                expiredStandDownEvents.add(expiryStandDownEvent);
            } else {
                String eventActionId = event.getEventActionId();
                if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
                    listOfNotIssuableStandDownActionEvents.add(
                            thresholdValueSets.getDownActionLevelEventId(eventActionId));
                } else if (thresholdValueSets.isUpActionRateEvent(eventActionId)) {
                    listOfNotIssuableStandDownActionEvents.add(
                            thresholdValueSets.getDownActionRateEventId(eventActionId));
                }
            }
        }
        return expiredStandDownEvents;
    }

    /**
     * Example: time zero 12:00 with a maximum action event duration of 6 hours gives 06:00.
     * Without a task run, the unrounded current virtual time is used as the base.
     */
    private long getExpiryTimeCurrentRun() {
        return (taskRunDescriptor.isNone() ? VirtualTime.currentTimeMillis()
                : taskRunDescriptor.getTime0()) - thresholdGroups.getMaxActionEventDuration();
    }

    /**
     * Builds the stand-down event for an expired up level or up rate event. The down event copies
     * the up event's series and threshold, uses -999 as its event value and is timed at the up
     * event's task run time zero plus the maximum action event duration. It returns null for dummy
     * events, for other action kinds, when no down id is configured, for unknown locations and for
     * events too old to create.
     */
    private @Nullable ThresholdEvent getExpiryEventForUpCrossingEvent(ThresholdEvent upCrossingEvent) {
        // -999 marks dummy events, and the stand-down events built below carry the same marker.
        if (upCrossingEvent.getEventValue() == -999f) // Dummy threshold crossing event?
            return null;

        int downEventThresholdType;
        // Create new ThresholdEvent for existing up events
        String downActionEventId;
        String eventActionId = upCrossingEvent.getEventActionId();
        if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
            downActionEventId = thresholdValueSets.getDownActionLevelEventId(eventActionId);
            // Falls back to the up event's own type-and-direction id when the threshold is not
            // found in the groups.
            downEventThresholdType = getCorrespondingDownIntId(thresholdGroups.getLevelThreshold(upCrossingEvent.getThresholdId()),
                    upCrossingEvent.getThresholdTypeAndCrossingDirectionInteger());

        } else if (thresholdValueSets.isUpActionRateEvent(upCrossingEvent.getEventActionId())) {
            downActionEventId = thresholdValueSets.getDownActionRateEventId(eventActionId);
            downEventThresholdType = getCorrespondingDownIntId(thresholdGroups.getRateThreshold(upCrossingEvent.getThresholdId()),
                    upCrossingEvent.getThresholdTypeAndCrossingDirectionInteger());

        } else {
            return null;
        }

        if (downActionEventId == null) {
            log.debug("Can not stand down actionId %s because there is no matching down crossing available!",
                    upCrossingEvent.getEventActionId());
            return null;
        }

        String targetLocationId = upCrossingEvent.getTargetLocationId();

        try {
            long expiryTime = upCrossingEvent.getTaskRunTimeZero() + thresholdGroups.getMaxActionEventDuration();

            // Check if location was part of the configuration.
            String downLocationId = upCrossingEvent.getLocationId();
            if (locations.get(downLocationId) == null) {
                log.warn("Config.Warn: Threshold event found for non existing location with id %s", downLocationId);
                return null;
            }

            ThresholdEvent downThresholdEvent = new ThresholdEvent(taskRunDescriptor.getSystemActivityDescriptor(),
                    upCrossingEvent.getModuleInstanceId(), upCrossingEvent.getThresholdValueSet(),
                    upCrossingEvent.getParameterId(), downLocationId, upCrossingEvent.getThresholdId(),
                    upCrossingEvent.getRateOfChangeOrValue(), upCrossingEvent.getUnitsFromTimeSpan(),
                    upCrossingEvent.getTimeSeriesType(), expiryTime, time0, -999, downActionEventId, targetLocationId);
            // The down id from the threshold gives the stand-down the down crossing direction.
            downThresholdEvent.initThresholdTypeAndCrossingDirectionUsingIntId(downEventThresholdType,
                    upCrossingEvent.getThresholdId(), thresholdGroups);
            return downThresholdEvent;
        } catch (ThresholdEvent.OldThresholdEventException e) {
            if (oldThresholdEventLogMessageCount < MAXIMUM_OLD_THRESHOLD_EVENT_LOG_MESSAGE_COUNT && log.isDebugEnabled()) {
                log.debug("Cannot create ThresholdEvent, this event will be ignored. Message was: %s", e.getMessage());
                oldThresholdEventLogMessageCount++;
            }
            return null;
        }
    }

    /**
     * Loads the active threshold value set action events.
     *
     * @param newEvents the threshold events to process
     */
    private void loadActiveThresholdValueSetActionEvents(List<ThresholdEvent> newEvents) {
        // only consider UP- and DownActionLevelEvents and UP- and DownActionRateEvents
        for (ThresholdEvent thresholdEvent : newEvents) {
            if (thresholdEvent.getEventActionId() == null)
                continue;
            if (thresholdValueSets.isUpActionLevelEvent(thresholdEvent.getEventActionId())) {
                QuadKey quadKey = new QuadKey(thresholdEvent.getEventActionId(), thresholdEvent.getModuleInstanceId(), thresholdEvent.getParameterId(), thresholdEvent.getLocationId());
                activeActionEventCountPerSeries.put(quadKey, thresholdEvent);
            } else if (thresholdValueSets.isDownActionLevelEvent(thresholdEvent.getEventActionId())) {
                // A real forecast down crossing keeps its up event active; only a non-forecast
                // down event or a -999 dummy, such as an expiry stand-down, removes it.
                if (!thresholdEvent.getTimeSeriesType().isForecast() || thresholdEvent.getEventValue() == -999f) { // always remove for non-forecast events or dummy events for forecasts
                    String upEventId = thresholdValueSets.getUpActionLevelEventId(thresholdEvent.getEventActionId());
                    QuadKey quadKey = new QuadKey(upEventId, thresholdEvent.getModuleInstanceId(), thresholdEvent.getParameterId(), thresholdEvent.getLocationId());
                    activeActionEventCountPerSeries.remove(quadKey);
                }
            } else if (thresholdValueSets.isUpActionRateEvent(thresholdEvent.getEventActionId())) {
                QuadKey quadKey = new QuadKey(thresholdEvent.getEventActionId(), thresholdEvent.getModuleInstanceId(), thresholdEvent.getParameterId(), thresholdEvent.getLocationId());
                activeActionEventCountPerSeries.put(quadKey, thresholdEvent);
            } else if (thresholdValueSets.isDownActionRateEvent(thresholdEvent.getEventActionId())) {
                if (!thresholdEvent.getTimeSeriesType().isForecast() || thresholdEvent.getEventValue() == -999f) { // always remove for non-forecast events or dummy events for forecasts
                    String upEventId = thresholdValueSets.getUpActionRateEventId(thresholdEvent.getEventActionId());
                    QuadKey quadKey = new QuadKey(upEventId, thresholdEvent.getModuleInstanceId(), thresholdEvent.getParameterId(), thresholdEvent.getLocationId());
                    activeActionEventCountPerSeries.remove(quadKey);
                }
            }
        }
    }

    /**
     * Fills argCount message arguments from the event and formats the pattern with MessageFormat.
     * It logs at DEBUG or INFO when asked, and at WARN for any other level.
     */
    private void logThresholdEvent(Level level, String msg, ThresholdEvent
            thresholdEvent, int argCount) {
        Object[] args = Clasz.objects.newArray(argCount);
        // The threshold name is looked up by id and type; when none is found, the raw id is shown.
        String thresholdName = thresholdGroups.getThresholdName(thresholdEvent.getThresholdId(), thresholdEvent.getThresholdType());
        if (thresholdName != null) {
            args[THRESHOLD_INDEX] = thresholdName;
        } else {
            args[THRESHOLD_INDEX] = thresholdEvent.getThresholdId();
        }

        args[PARAMETER_INDEX] = thresholdEvent.getParameterId();

        String locationId = thresholdEvent.getLocationId();
        Location location = locations.get(locationId);
        // The location name falls back to the id for locations missing from the configuration, and
        // configured attribute text is appended after a colon.
        String locationName = location == null ? locationId : location.getName();
        String locationAttributes = getLocationAttributes(thresholdEvent.getThresholdValueSet(), locationId);

        if (locationAttributes != null)
            locationName = locationName + ": " + locationAttributes;

        args[LOCATION_NAME_INDEX] = locationName;
        args[LOCATION_INDEX] = locationId;
        args[EVENT_TIME_INDEX] = dateFormat.format(thresholdEvent.getEventTime());
        args[TIME_ZONE_INDEX] = dateFormat.getTimeZone().getID();
        args[EVENT_VALUE_INDEX] = TextUtils.format(thresholdEvent.getEventValue(), '.', 1, 2, new char[20]);
        args[TIMESPAN_INDEX] = thresholdEvent.getUnitsFromTimeSpan();
        // Slot 8 holds the threshold's rate of change or value; no named index covers it, because
        // slots 0 to 7 are already taken.
        args[8] = TextUtils.format(thresholdEvent.getRateOfChangeOrValue(), '.', 1, 2, new char[20]);

        msg = formatMessage(msg, args);
        if (level == Level.DEBUG)
            log.debug(msg);
        else if (level == Level.INFO)
            log.info(msg);
        else
            log.warn(msg);
    }

    /**
     * Chooses a level, prefix and pattern for each event and logs it. It returns true when any
     * event in the list is issued. The flag is set before the action kind is checked, so an issued
     * event of a kind that gets no message still counts.
     */
    private boolean logNewThresholdEvents(ArrayList<ThresholdEvent> newEvents, ArrayList<ThresholdEvent> expiredEvents) {
        boolean anyEventIssued = false;
        for (ThresholdEvent newEvent : newEvents) {
            String eventActionId = newEvent.getEventActionId();
            StringBuilder message = new StringBuilder(16);
            Level level;
            // Events without an action id get DEBUG and a plain crossing prefix; issued and
            // unissued action events both log at WARN, and unissued ones are tagged not_issued.
            if (eventActionId == null) {
                level = Level.DEBUG;
                message.append("Threshold.Crossing: ");
            } else if (newEvent.isIssued()) {
                level = Level.WARN;
                message.append(eventActionId).append(": ");
                anyEventIssued = true;
            } else {
                level = Level.WARN;
                message.append(eventActionId).append("(not_issued): ");
            }

            // The placeholder for the location name ({3}) is used only when the location is
            // configured or has attribute text, so unknown locations show just their id.
            boolean extraLocationData = locations.get(newEvent.getLocationId()) != null ||
                    getLocationAttributes(newEvent.getThresholdValueSet(), newEvent.getLocationId()) != null;

            if (thresholdValueSets.isUpActionLevelEvent(eventActionId)) {
                if (extraLocationData)
                    message.append("UpCrossing event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}");
                else
                    message.append("UpCrossing event {0} for {1} at {2}. Time {4} {5} Value {8} ThresholdValue {6}");

            } else if (thresholdValueSets.isUpActionRateEvent(eventActionId)) {
                if (extraLocationData)
                    message.append("RateOfRise event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}");
                else
                    message.append("RateOfRise event {0} for {1} at {2}. Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}");

            } else if (thresholdValueSets.isDownActionLevelEvent(eventActionId)) {
                // Expiry stand-downs have the -999 dummy value, so their patterns show only the
                // expiry time and leave out values.
                if (expiredEvents.contains(newEvent)) {
                    if (extraLocationData)
                        message.append("Expired DownCrossing event {0} for {1} at {2} ({3}). Expiry time {4} {5}");
                    else
                        message.append("Expired DownCrossing event {0} for {1} at {2}. Expiry time {4} {5}");

                } else {
                    if (extraLocationData)
                        message.append("DownCrossing event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}");
                    else
                        message.append("DownCrossing event {0} for {1} at {2}. Time {4} {5} Value {8} ThresholdValue {6}");
                }
            } else if (thresholdValueSets.isDownActionRateEvent(eventActionId)) {
                if (expiredEvents.contains(newEvent)) {
                    if (extraLocationData)
                        message.append("Expired RateOfFall event {0} for {1} at {2} ({3}). Expiry time {4} {5}");
                    else
                        message.append("Expired RateOfFall event {0} for {1} at {2}. Expiry time {4} {5}");

                } else {
                    if (extraLocationData)
                        message.append("RateOfFall event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}");
                    else
                        message.append("RateOfFall event {0} for {1} at {2}. Time {4} {5} Value {8} ThresholdValue {6} Timespan {7}");
                }
            } else if (thresholdValueSets.isUpActionMaxEvent(eventActionId)) {
                if (extraLocationData)
                    message.append("PeakEvent event {0} for {1} at {2} ({3}). Time {4} {5} Value {8} ThresholdValue {6}");
                else
                    message.append("PeakEvent event {0} for {1} at {2}. Time {4} {5} Value {8} ThresholdValue {6}");
            } else
                continue;
            // Nine arguments cover placeholders {0} to {8} of every pattern above.
            logThresholdEvent(level, message.toString(), newEvent, 9);
        }
        return anyEventIssued;
    }

    private static int getCorrespondingDownIntId(@Nullable Threshold threshold, int defaultId) {
        return threshold != null ? threshold.getDownIntId() : defaultId;
    }

    /**
     * A pattern that MessageFormat rejects is logged unformatted rather than failing the flush.
     */
    private static String formatMessage(final String msg, final Object[] args) {
        try {
            return MessageFormat.format(msg, args);
        } catch (IllegalArgumentException e) {
            return msg;
        }
    }

    /**
     * Returns "name=value" pairs for the value set's configured attribute ids that have a value at
     * the dispatch time, separated by spaces. It returns null when the value set lists no ids, the
     * location is unknown, the location has no attributes or no value is found.
     */
    private @Nullable String getLocationAttributes(ThresholdValueSet thresholdValueSet, String locationId) {
        String[] locationAttributeIds = thresholdValueSet.getLocationAttributeIds();
        if (locationAttributeIds == null)
            return null;

        // The cache is keyed by the attribute id list and the location id. An empty result is
        // stored as null, which the lookup treats as a miss, so it is rebuilt on every call.
        String cacheKey = Arrays.toString(locationAttributeIds) + locationId;
        String attributes = attributeCache.get(cacheKey);
        if (attributes != null)
            return attributes;

        Location location = locations.get(locationId);
        if (location == null)
            return null;
        Attributes locationAttributes =
                location.getAttributes(taskRunDescriptor.getDispatchTime());
        if (locationAttributes.isNone())
            return null;

        AttributeDefs attributeDefs = locationAttributes.getDefs();
        StringBuilder sb = new StringBuilder(50);
        // Pairs follow the order of the attribute definitions, not the order of
        // locationAttributeIds.
        for (int j = 0; j < attributeDefs.size(); j++) {
            AttributeDef attributeDef = attributeDefs.get(j);
            if (StringArrayUtils.contains(locationAttributeIds, attributeDef.getId())) {
                String attributeValue = locationAttributes.getText(taskRunDescriptor,
                        attributeDef, Integer.MIN_VALUE);
                if (attributeValue != null) {
                    sb.append(attributeDef.getName());
                    sb.append('=');
                    sb.append(attributeValue);
                    sb.append(' ');
                }
            }
        }
        // Trimming drops the trailing space; for example, River=Rhine with Basin unset gives
        // "River=Rhine", and no values at all gives null.
        attributes = TextUtils.trimToNull(sb.toString());
        attributeCache.put(cacheKey, attributes);
        return attributes;
    }
}
