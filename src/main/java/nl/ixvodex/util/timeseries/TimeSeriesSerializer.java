package nl.ixvodex.util.timeseries;

/**
 * Base interface of serializers that write time series.
 */
public interface TimeSeriesSerializer {
}
