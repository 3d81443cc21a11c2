/*
 * Provides threshold event storage that keeps no events: additions are dropped, queries return an
 * empty array, and acknowledging changes only the event objects the caller passes in.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.SystemUtils;

public final class ThresholdEventsMem implements ThresholdEventsStorage {
    @Override
    public void addAll(ThresholdEvent[] thresholdEvents) {

    }

    @Override
    public ThresholdEvent[] getAllEvents(ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups, SystemActivityDescriptors systemActivityDescriptors, long minimumEndTime) {
        return ThresholdEvent.clasz.emptyArray();
    }

    @Override
    public void acknowledgeEvents(ThresholdEvent[] events) {
        // One timestamp and one user name are taken for the whole batch, so every event in the
        // array gets the same values.
        long time = System.currentTimeMillis();
        String userName = SystemUtils.getUserName();
        for(ThresholdEvent e:events)
            e.acknowledge(userName, time);
    }

    @Override
    public void unAcknowledgeEvents(ThresholdEvent[] events) {
        // Clears the acknowledgement on each event passed in; nothing else is updated.
        for(ThresholdEvent e:events)
            e.unacknowledge();
    }
}
