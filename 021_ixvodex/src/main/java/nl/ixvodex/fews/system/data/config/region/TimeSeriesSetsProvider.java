package nl.ixvodex.fews.system.data.config.region;

/**
 * Anything that can supply a TimeSeriesSets.
 */
public interface TimeSeriesSetsProvider {
    TimeSeriesSets getTimeSeriesSets();
}
