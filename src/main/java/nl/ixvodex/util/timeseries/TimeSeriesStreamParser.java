package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class can parse time series with an {@link java.io.InputStream}.
 */
public interface TimeSeriesStreamParser extends TimeSeriesParser {

    /**
     * Parse a time series, retrieved from an inputStream. Callbacks will be sent to provided {@link TimeSeriesContentHandler}.
     *
     * @param inputStream                 the input stream containing the series
     * @param inputStreamSubSystemContext additional parser context, e.g. the file or url of the text stream, or null
     * @param handler                     the handler which will receive the parsed data
     * @throws IOException when anything goes wrong reading the stream
     */
    void parse(InputStream inputStream, String inputStreamSubSystemContext, TimeSeriesContentHandler handler) throws IOException;
}
