/*
 * Tracks, per module instance id, which forecast start times are marked disapproved, using
 * TimeSets held in a concurrent map in memory only. setDisapproved creates a module's set on first
 * use and then adds or removes the time. refresh returns an empty array.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.runs.ExternalForecastVisibilityStorage;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TimeSet;

public final class ExternalForecastVisibilityMem implements ExternalForecastVisibilityStorage {

    private final Map<String,TimeSet> map=new ConcurrentHashMap<>();
    @Override
    public String[] refresh() {
        return Clasz.strings.emptyArray();
    }

    @Override
    public boolean isAnyDisapproved() {
        // Becomes true after the first setDisapproved call for any module, even one that only
        // removed times, because sets are never taken out of the map.
        return !map.isEmpty();
    }

    @Override
    public @Nullable TimeSet getDisapproved(final String moduleInstanceId) {
        return map.get(moduleInstanceId);
    }

    @Override
    public void setDisapproved(final String moduleInstanceId, final long forecastStartTime,
                               final boolean disapproved, final long validFrom) {
        // validFrom is not used. Removing a time that was never added still creates an empty set,
        // so getDisapproved then returns that empty set rather than null.
        final TimeSet timeSet = map.computeIfAbsent(moduleInstanceId, k -> new TimeSet());
        if(disapproved) timeSet.add(forecastStartTime);
        else timeSet.remove(forecastStartTime);
    }
}
