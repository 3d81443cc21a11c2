/*
 * Storage contract behind HistoricalEvents: incremental scans, writes of new, changed and
 * visibility-changed events, and a full pass used for deletion detection.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.function.Consumer;

public interface HistoricalEventsStorage {
    HistoricalEvent[] continueScan(final SystemActivityDescriptors systemActivityDescriptors, final long lastModificationTime, final boolean withDeletions) throws Exception;
    void addAll(final HistoricalEvent[] historicalEvents) throws Exception;
    void updateAll(final HistoricalEvent[] historicalEvents) throws Exception;
    void updateVisibility(final HistoricalEvent[] historicalEvents) throws Exception;
    /**
     * detectDeleted passes markAvailable as the marker and returns this boolean as its
     * modification result.
     */
    boolean forEach(final SystemActivityDescriptors systemActivityDescriptors,
                    final HistoricalEvents existingHistoricalEvents,
                    final Consumer<HistoricalEvent> historicalEventMarker,
                    final boolean useTemporalTrigger,
                    final boolean intensiveCheckOnClock) throws Exception;
}
