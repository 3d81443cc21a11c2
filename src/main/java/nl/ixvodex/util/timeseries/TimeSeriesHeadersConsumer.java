package nl.ixvodex.util.timeseries;

/**
 * A parser, display or other part that is told which time series it is to handle.
 */
public interface TimeSeriesHeadersConsumer {
    void setTimeSeriesHeaders(TimeSeriesHeader[] headers);
}
