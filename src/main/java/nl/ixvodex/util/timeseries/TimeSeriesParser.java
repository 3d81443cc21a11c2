package nl.ixvodex.util.timeseries;

/**
 * Base interface of parsers that read time series in a specific format.
 */
public interface TimeSeriesParser {
}
