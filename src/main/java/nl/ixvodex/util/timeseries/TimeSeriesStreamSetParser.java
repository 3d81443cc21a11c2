package nl.ixvodex.util.timeseries;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * This class can parse time series from a set of {@link java.io.InputStream}s.
 */
public interface TimeSeriesStreamSetParser extends TimeSeriesParser {

    /**
     * Parse time series from a set of named input streams. Callbacks will be sent to provided {@link TimeSeriesContentHandler}.
     *
     * @param namedInputStreams a set of named input streams
     * @param handler           handler receiving the parsed data
     * @throws java.io.IOException when anything goes wrong reading the streams
     */
    void parse(Map<String, InputStream> namedInputStreams, TimeSeriesContentHandler handler) throws IOException;
}
