/*
 * Offers historical event storage that holds nothing. continueScan yields an empty array, forEach
 * returns true without calling the handler, and add, update and visibility calls return without
 * effect.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.function.Consumer;

import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public final class HistoricalEventsMem implements HistoricalEventsStorage {
    @Override
    public HistoricalEvent[] continueScan(SystemActivityDescriptors systemActivityDescriptors, long timeSliceTime, boolean ascending) {
        // An empty array rather than null, whatever the time slice or scan direction.
        return HistoricalEvent.clasz.emptyArray();
    }

    @Override
    public void addAll(final HistoricalEvent[] historicalEvents) {
    }

    @Override
    public void updateAll(final HistoricalEvent[] historicalEvents) {
    }

    @Override
    public void updateVisibility(final HistoricalEvent[] historicalEvents) {
    }

    @Override
    public boolean forEach(final SystemActivityDescriptors systemActivityDescriptors, final HistoricalEvents historicalEvents, final Consumer<HistoricalEvent> historicalEventHandler, final boolean forPublication, final boolean excludeNotVisible) {
        return true;
    }
}
