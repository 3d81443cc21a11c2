/*
 * Exposes a TimeSeriesSets instance, with clasz as the shared class handle for the interface.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;

public interface TimeSeriesSetsProvider {
    Clasz<TimeSeriesSetsProvider> clasz = Clasz.get(TimeSeriesSetsProvider.class);

    TimeSeriesSets getTimeSeriesSets();
}
