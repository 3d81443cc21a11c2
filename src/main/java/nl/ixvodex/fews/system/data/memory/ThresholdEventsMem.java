/*
 * Holds threshold events in a list in add order. getAllActionEvents returns every stored event
 * whatever groups are passed, while getAllEvents always returns an empty array, so the two differ
 * even for the same groups. The lookups for events and issued actions throw
 * UnsupportedOperationException. Acknowledging changes the events passed in, which reaches stored
 * events only when they are the same objects.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.SystemUtils;

public class ThresholdEventsMem implements ThresholdEventsStorage {

    private List<ThresholdEvent> events = new ArrayList<ThresholdEvent>();

    public ThresholdEvent[] getAllActionEvents(ThresholdGroups thresholdGroups) throws DataStoreException {
        return events.toArray(new ThresholdEvent[events.size()]);
    }

    public void addAll(ThresholdEvent[] events) throws DataStoreException {
        // A null array is ignored, but null elements inside it are stored.
        if (events == null) return;
        for (int i = 0; i < events.length; i++) {
            this.events.add(events[i]);
        }
    }

    public boolean isThresholdEventInTable(ThresholdEvent event, boolean includedTaskRunId, long minimalBetweenTwoEventsTimeSpan) throws DataStoreException {
        // Each of these four lookups throws, so callers that check for duplicate events or issued
        // actions cannot use this store.
        throw new UnsupportedOperationException("Not implemented yet !");
    }

    public boolean isIssuedActionInTable(String eventActionId, long afterCreationTime, String mcId) throws DataStoreException {
        throw new UnsupportedOperationException("Not implemented yet !");
    }

    public boolean isNonIssuedActionInTable(String eventActionId, long afterCreationTime, String mcId) throws DataStoreException {
        throw new UnsupportedOperationException("Not implemented yet !");
    }

    public ThresholdEvent getLastIssuedAction(String eventActionId, long afterCreationTime, ThresholdGroups thresholdGroups) throws DataStoreException {
        throw new UnsupportedOperationException("Not implemented yet !");
    }

    public ThresholdEvent[] getAllEvents(ThresholdGroups thresholdGroups) throws DataStoreException {
        // Returns a new empty array on each call, ignoring both the groups and the stored events.
        return new ThresholdEvent[0];
    }


    /**
     * The events are marked with the user name of this process and the same time. The
     * ThresholdEvents table of this data store has no acknowledgement columns, so the mark lives on
     * the events that the caller holds.
     */
    public void acknowledgeEvents(ThresholdEvent[] events) {
        long time = System.currentTimeMillis();
        String userName = SystemUtils.getUserName();
        // A null array throws NullPointerException here, before any event is marked.
        for (ThresholdEvent e : events)
            e.acknowledge(userName, time);
    }

    public void unAcknowledgeEvents(ThresholdEvent[] events) {
        // Clears the mark on each event passed in without looking at the stored list; a null array
        // throws NullPointerException.
        for (ThresholdEvent e : events)
            e.unacknowledge();
    }

}
