package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;
import java.util.Comparator;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.util.SortUtils;

/**
 * Cache of the current threshold events, loaded from the threshold events storage when available.
 */
class ThresholdEventsCache {

    //if eventActionId is not null, event is action event, else the stored event
    private ArrayList<ThresholdEvent> cachedThresholdActionEventsList = new ArrayList<>();
    private ArrayList<ThresholdEvent> cachedThresholdEventsList = new ArrayList<>();
    private ThresholdEventsStorage eventsStorage = null;

    /**
     * Compares with < and == rather than subtracting, because the difference of two long times
     * cast to int could overflow. Equal times compare as 0.
     */
    private final static Comparator<ThresholdEvent> CREATION_TIME_COMPARATOR = (a, b) -> {
        if (a.getCreationTime() == b.getCreationTime()) return 0;
        else if (a.getCreationTime() < b.getCreationTime())
            return -1;
        else
            return 1;
    };

    /**
     * Without a data store there is no storage: both lists stay empty and addAll only fills the
     * in-memory lists.
     */
    public ThresholdEventsCache(DataStore dataStore, long creationTimeFrom) throws DataStoreException {
        if (dataStore != null) {
            eventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
            initialize(dataStore.getConfig().getDefaultRegionConfig().getThresholdGroups(), creationTimeFrom);
        }
    }

    private void initialize(ThresholdGroups thresholdGroups, long creationTime) throws DataStoreException {
        if (this.eventsStorage != null) {
            ThresholdEvent[] events = eventsStorage.getAllEvents(thresholdGroups, null, creationTime);
            // Both lists are replaced, not appended to, so this only belongs in the constructor.
            this.cachedThresholdEventsList = new ArrayList<>(events.length);
            this.cachedThresholdActionEventsList = new ArrayList<>();

            for (ThresholdEvent event : events) {
                this.cachedThresholdEventsList.add(event);
                // Every event goes into the full list. Events with an action id also go into the
                // action list, which is therefore a subset.
                if (event.getEventActionId() != null)
                    this.cachedThresholdActionEventsList.add(event);
            }
        }
    }

    /**
     * Action events.
     *
     * @return action events sorted by creation time
     */
    public ThresholdEvent[] getLoadedThresholdEvents() {
        ThresholdEvent[] actionEvents = cachedThresholdActionEventsList.toArray(new ThresholdEvent[cachedThresholdActionEventsList.size()]);
        // Sorts a copy, so the cached list keeps insertion order and every call sorts again.
        SortUtils.sort(actionEvents, new ThresholdEvent[actionEvents.length], CREATION_TIME_COMPARATOR);
        return actionEvents;
    }

    /**
     * Add ThresholdEvents to eventsStorage is it is instantiated <p>
     * Add both Action and Stored Events to local arrayLists (cachedThresholdEventsList, cachedThresholdActionEventsList)
     *
     * @param events ThresholdEvents to be stored in DB (if available) and arrayLists
     * @throws DataStoreException see {@link ThresholdEventsStorage#addAll}
     */
    public void addAll(ThresholdEvent[] events) throws DataStoreException {
        // Storage is written first. If it throws, the lists are left untouched, so the cache never
        // holds events that failed to store.
        if (this.eventsStorage != null)
            this.eventsStorage.addAll(events);

        for (ThresholdEvent event : events) {
            this.cachedThresholdEventsList.add(event);
            if (event.getEventActionId() != null)
                this.cachedThresholdActionEventsList.add(event);
        }
    }

    /**
     * Checks whether one of the loaded events is the same event as the given currentEvent,
     * using a value tolerance of 10% of the loaded event value.
     *
     * @param currentEvent event from run, check if same event already present in the list
     * @return true if there was the same event
     */
    public boolean isThresholdEventLoaded(ThresholdEvent currentEvent, boolean includeTaskRunId, long minimalBetweenTwoEventsTimeSpan) {
        for (ThresholdEvent cachedEvent : cachedThresholdEventsList) {
            // Scans all cached events, not only action events. The tolerance is relative to the
            // cached value: 5.0 gives 0.5.
            if (cachedEvent.isSameEvent(currentEvent, includeTaskRunId, minimalBetweenTwoEventsTimeSpan, cachedEvent.getEventValue() * 0.1f))
                return true;
        }
        return false;
    }

    /**
     * Null when the cache was built without a data store.
     */
    public ThresholdEventsStorage getEventsStorage() {
        return eventsStorage;
    }
}
