/*
 * Keeps an in-memory cache of threshold events loaded from a storage backend, plus a second list
 * holding only the events that carry an event action id; both lists share the same event objects.
 * A constructor picks the storage, and initialize fills both lists from it. addAll appends to both
 * lists and then writes through to storage when there is one. The duplicate-event and action
 * lookups scan only the cache and never query storage.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;
import java.util.Comparator;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class ThresholdEvents {

    /**
     * Subset of the events list holding only events with a non-null event action id, kept in step
     * by initialize and addAll.
     */
    private ArrayList<ThresholdEvent> cachedThresholdActionEventsList = new ArrayList<ThresholdEvent>();
    private ArrayList<ThresholdEvent> cachedThresholdEventsList = new ArrayList<ThresholdEvent>();

    /**
     * Stays null when no data source or data store is given; the object then works as a cache
     * only, and addAll persists nothing.
     */
    private ThresholdEventsStorage eventsStorage = null;

    public ThresholdEvents(ExtendedDataSource dataSource, ThresholdGroups thresholdGroups) throws DataStoreException {

        if (dataSource != null) {
            eventsStorage = new ThresholdEventsTable(dataSource);
        }

        // Runs even with a null data source, but then does nothing because storage is still null.
        initialize(thresholdGroups);

    }

    public ThresholdEvents(DataStore dataStore) throws DataStoreException {

        if (dataStore != null) {
            eventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
            // With a null data store this is skipped, so both lists stay empty.
            initialize(dataStore.getConfig().getDefaultRegionConfig().getThresholdGroups());
        }

    }

    private void initialize(ThresholdGroups thresholdGroups) throws DataStoreException {

        if (eventsStorage != null) {
            ThresholdEvent[] events = eventsStorage.getAllEvents(thresholdGroups);
            // Replaces both lists rather than appending to them, so any earlier cached content is
            // dropped.
            cachedThresholdEventsList = new ArrayList<ThresholdEvent>(events.length);
            cachedThresholdActionEventsList = new ArrayList<ThresholdEvent>();

            for (ThresholdEvent event : events) {
                cachedThresholdEventsList.add(event);

                if (event.getEventActionId() != null) {
                    cachedThresholdActionEventsList.add(event);
                }
            }
        }

    }

    public ThresholdEvent[] getAllActionEvents() {

        ThresholdEvent[] actionEvents = cachedThresholdActionEventsList.toArray(new ThresholdEvent[cachedThresholdActionEventsList.size()]);

        // Sorts the returned copy by creation time, oldest first, leaving the cached list in its
        // load and add order.
        SortUtils.sort(actionEvents, new ThresholdEvent[actionEvents.length], CREATION_TIME_COMPARATOR);

        return actionEvents;
    }

    public ThresholdEvent[] getAllEvents() {

        // Unsorted, in the order events were loaded or added.
        return cachedThresholdEventsList.toArray(new ThresholdEvent[cachedThresholdEventsList.size()]);

    }

    /**
     * The cache is updated before storage, so if the storage write throws, the cache already holds
     * the new events.
     */
    public void addAll(ThresholdEvent[] events) throws DataStoreException {

        for (ThresholdEvent event : events) {
            cachedThresholdEventsList.add(event);
            if (event.getEventActionId() != null) {
                cachedThresholdActionEventsList.add(event);
            }
        }

        if (eventsStorage != null) {
            eventsStorage.addAll(events);
        }

    }

    public boolean isThresholdEventInTable(ThresholdEvent event, boolean includeTaskRunId, long minimalBetweenTwoEventsTimeSpan) {

        // This exact-match check relies on ThresholdEvent equality; if it fails, the loop below
        // looks for a near duplicate.
        if (cachedThresholdEventsList.contains(event)) {
            return true;
        }

        for (ThresholdEvent cachedEvent : cachedThresholdEventsList) {

            // A cached event counts only inside the inclusive window [eventTime - span,
            // eventTime]; for example, eventTime 1000 and span 300 accept cached times 700 through
            // 1000.
            long upper = event.getEventTime();
            if (cachedEvent.getEventTime() > upper) {
                continue;
            }

            long lower = upper - minimalBetweenTwoEventsTimeSpan;
            if (cachedEvent.getEventTime() < lower) {
                continue;
            }

            // Every identifying field must match, and the task run id is compared only when
            // includeTaskRunId is set.
            if (!TextUtils.equals(cachedEvent.getThresholdId(),                 event.getThresholdId())
                    || cachedEvent.getThresholdType() !=                        event.getThresholdType()
                    || cachedEvent.getThresholdCrossingDirection() !=           event.getThresholdCrossingDirection()
                    || !TextUtils.equals(cachedEvent.getModuleInstanceId(),     event.getModuleInstanceId())
                    || !TextUtils.equals(cachedEvent.getThresholdValueSetId(),  event.getThresholdValueSetId())
                    || (includeTaskRunId && !TextUtils.equals(cachedEvent.getTaskRunId(), event.getTaskRunId()))) {

                continue;
            }

            return true;
        }

        return false;
    }


    public boolean isIssuedActionInTable(String eventActionId, long afterCreationTime, String mcId) throws DataStoreException {

        return isActionInTable(eventActionId, afterCreationTime, mcId, true);
    }

    public boolean isNonIssuedActionInTable(String eventActionId, long afterCreationTime, String mcId) throws DataStoreException {

        return isActionInTable(eventActionId, afterCreationTime, mcId, false);
    }

    private boolean isActionInTable(String eventActionId, long afterCreationTime, String mcId, boolean isIssued) {

        for (ThresholdEvent cachedEvent : cachedThresholdActionEventsList) {

            // Only events created strictly after afterCreationTime qualify.
            if (cachedEvent.getCreationTime() <= afterCreationTime) {
                continue;
            }

            if (cachedEvent.isIssued() != isIssued) {
                continue;
            }

            if (!cachedEvent.getEventActionId().equals(eventActionId)) {
                continue;
            }

            // The value "none" disables run filtering; otherwise the task run id must begin with
            // mcId and a colon, so mcId "A" matches "A:17" but not "AB:17".
            if (!mcId.equals("none") && !cachedEvent.getTaskRunId().startsWith(mcId + ':')) {
                continue;
            }

            return true;
        }

        return false;
    }

    public ThresholdEvent getLastIssuedAction(String eventActionId, long afterCreationTime) {

        // Starting at afterCreationTime means only strictly later events can win; on equal
        // creation times the first one found is kept, and the result is null if nothing qualifies.
        long lastTime = afterCreationTime;
        ThresholdEvent lastIssuedEvent = null;

        for (ThresholdEvent cachedEvent : cachedThresholdActionEventsList) {

            if (!cachedEvent.getEventActionId().equals(eventActionId)) {
                continue;
            }

            if (!cachedEvent.isIssued()) {
                continue;
            }

            if (cachedEvent.getCreationTime() > lastTime) {

                lastTime = cachedEvent.getCreationTime();
                lastIssuedEvent = cachedEvent;
            }

        }

        return lastIssuedEvent;
    }

    public ThresholdEventsStorage getEventsStorage() {

        return eventsStorage;

    }


    /**
     * Orders events by ascending creation time using explicit comparisons, so no subtraction of
     * long values is involved.
     */
    public static final Comparator<ThresholdEvent> CREATION_TIME_COMPARATOR = new Comparator<ThresholdEvent>() {
         public int compare(ThresholdEvent a,ThresholdEvent b) {
             if (a.getCreationTime() == b.getCreationTime()) return 0;
             else if (a.getCreationTime() < b.getCreationTime()) return -1;
             else return 1;
         }
    };

}
