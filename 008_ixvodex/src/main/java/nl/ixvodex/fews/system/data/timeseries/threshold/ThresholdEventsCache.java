/*
 * Caches threshold events read once from the events storage at construction, starting at minTime.
 * It keeps a full list and a sublist of events that carry an event action id. addAll writes new
 * events to storage first and then appends them to both lists. The query methods scan these lists
 * linearly: isThresholdEventLoaded uses the full list, while getLoadedThresholdEvents and
 * getLastIssuedTime use only the action sublist.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Holds all threshold events from minTime on, plus a subset of those with an event action id. Both
 * lists stay null when no data store is given, until events are added.
 */
class ThresholdEventsCache {
    private ArrayList<ThresholdEvent> cachedThresholdActionEventsList = null;
    private ArrayList<ThresholdEvent> cachedThresholdEventsList = null;
    private ThresholdEventsStorage eventsStorage = null;

    /**
     * Orders events by ascending creation time. It compares with < instead of subtracting, so long
     * values never have to be narrowed to an int result.
     */
    private static int creationTimeComparator(ThresholdEvent object1, ThresholdEvent object2) {
        if (object1.getCreationTime() == object2.getCreationTime()) {
            return 0;
        }
        return object1.getCreationTime() < object2.getCreationTime() ? -1 : 1;
    }

    /**
     * Storage is looked up only when a data store is given. Any failure while loading is rethrown
     * as a DataStoreException.
     */
    ThresholdEventsCache(DataStore dataStore, RegionConfig regionConfig, long minTime) throws DataStoreException {
        if (dataStore != null) {
            eventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
            try {
                initialize(regionConfig.getThresholdValueSets(), regionConfig.getThresholdGroups(), minTime, dataStore.getRuns().getSystemActivityDescriptors());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    private void initialize(ThresholdValueSets valueSets, ThresholdGroups groups, long minTime, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        if (eventsStorage != null) {
            ThresholdEvent[] events = eventsStorage.getAllEvents(valueSets, groups, systemActivityDescriptors, minTime);
            cachedThresholdEventsList = new ArrayList<>(events.length);
            cachedThresholdActionEventsList = new ArrayList<>();
            for (ThresholdEvent e : events) {
                cachedThresholdEventsList.add(e);
                if (e.getEventActionId() != null) {
                    cachedThresholdActionEventsList.add(e);
                }
            }
        }
    }

    /**
     * Returns a new array of just the action events, sorted by ascending creation time. A second
     * array of the same length is passed to the sort, and the cached list order is left unchanged.
     */
    public ThresholdEvent[] getLoadedThresholdEvents() {
        ThresholdEvent[] eventsCopy = ThresholdEvent.clasz.newArrayFrom(cachedThresholdActionEventsList);
        SortUtils.sort(eventsCopy, ThresholdEvent.clasz.newArray(eventsCopy.length), ThresholdEventsCache::creationTimeComparator);
        return eventsCopy;
    }

    /**
     * Events are stored before the lists are updated, so a storage failure leaves the cache
     * unchanged. Without a data store, events are only cached.
     */
    public void addAll(ThresholdEvent[] events) throws DataStoreException {
        if (eventsStorage != null) {
            try {
                eventsStorage.addAll(events);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
        if (cachedThresholdEventsList == null) {
            cachedThresholdEventsList = new ArrayList<>(events.length);
            cachedThresholdActionEventsList = new ArrayList<>();
        }
        for (ThresholdEvent e : events) {
            cachedThresholdEventsList.add(e);
            if (e.getEventActionId() != null) {
                cachedThresholdActionEventsList.add(e);
            }
        }
    }

    public boolean isThresholdEventLoaded(ThresholdEvent event, boolean isThresholdAbove, long maxTimeDiff) {
        for (ThresholdEvent e : cachedThresholdEventsList) {
            // The value tolerance is 10% of each cached event's own value; for example, a cached
            // value of 50 allows a difference of 5.
            if (e.isSameEvent(event, isThresholdAbove, maxTimeDiff, e.getEventValue() * 0.1f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the latest creation time of an issued action event with the same value set,
     * threshold, location, parameter and module instance ids, or Long.MIN_VALUE if none matches.
     * Hash codes are compared before the full string equals checks.
     */
    public long getLastIssuedTime(ThresholdEvent event) {
        long lastTime = Long.MIN_VALUE;
        for (ThresholdEvent e : cachedThresholdActionEventsList) {
            if (e.isIssued() && TextUtils.hashCodeEquals(e.getThresholdValueSet().getId(), event.getThresholdValueSet().getId())
                    && TextUtils.hashCodeEquals(e.getThresholdId(), event.getThresholdId())
                    && TextUtils.hashCodeEquals(e.getLocationId(), event.getLocationId())
                    && TextUtils.hashCodeEquals(e.getParameterId(), event.getParameterId())
                    && TextUtils.hashCodeEquals(e.getModuleInstanceId(), event.getModuleInstanceId())
                    && e.getThresholdValueSet().getId().equals(event.getThresholdValueSet().getId())
                    && e.getThresholdId().equals(event.getThresholdId())
                    && e.getLocationId().equals(event.getLocationId())
                    && e.getParameterId().equals(event.getParameterId())
                    && e.getModuleInstanceId().equals(event.getModuleInstanceId())) {
                if (e.getCreationTime() > lastTime) {
                    lastTime = e.getCreationTime();
                }
            }
        }
        return lastTime;
    }

    public ThresholdEventsStorage getEventsStorage() {
        return eventsStorage;
    }
}
