/*
 * Declares one method that returns time series sets, plus a shared Clasz constant for the
 * interface.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface TimeSeriesSetsProvider {
    nl.ixvodex.util.Clasz<TimeSeriesSetsProvider> clasz = nl.ixvodex.util.Clasz.get(TimeSeriesSetsProvider.class);

    TimeSeriesSets getTimeSeriesSets();
}
