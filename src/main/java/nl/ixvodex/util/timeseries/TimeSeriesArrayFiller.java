package nl.ixvodex.util.timeseries;

/**
 * Handles a gap of missing values in a time series array, e.g. by filling it or by judging it.
 */
public interface TimeSeriesArrayFiller {

    /**
     * Called for the missing values at indices start to start + length - 1.
     *
     * @return true when the filler acted on the gap
     */
    boolean fill(TimeSeriesArray timeSeriesArray, int start, int length);
}
