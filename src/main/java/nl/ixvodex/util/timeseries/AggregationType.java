package nl.ixvodex.util.timeseries;

/**
 * How values of several time series (e.g. of the qualifiers of a set) are combined into one.
 */
public enum AggregationType {
    SUM, MEAN, MIN, MAX
}
