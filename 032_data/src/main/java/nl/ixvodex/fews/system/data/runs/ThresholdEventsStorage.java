/*
 * Stores threshold events. It reads all events for the given value sets, groups, activity
 * descriptors and forecast time, adds events, and sets or clears their acknowledgement; every
 * method may throw a checked Exception.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

public interface ThresholdEventsStorage {

    public ThresholdEvent[] getAllEvents(final ThresholdValueSets thresholdValueSets, final ThresholdGroups thresholdGroups, final SystemActivityDescriptors systemActivityDescriptors, final long forecastTime) throws Exception;

    public void addAll(final ThresholdEvent[] events) throws Exception;

    public void acknowledgeEvents(final ThresholdEvent[] events) throws Exception;

    public void unAcknowledgeEvents(final ThresholdEvent[] events) throws Exception;
}
