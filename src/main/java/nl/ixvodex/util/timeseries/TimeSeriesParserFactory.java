package nl.ixvodex.util.timeseries;

/**
 * factory for time series parsers.
 */
public interface TimeSeriesParserFactory {

    /**
     * creates a new parser to parse time series.
     *
     * @return parser
     */
    TimeSeriesParser create();
}
