package nl.ixvodex.util.timeseries;

import java.net.URL;

/**
 * This class can parse time series retrieved from a server.
 */
public interface TimeSeriesServerParser extends TimeSeriesParser {

    /**
     * Parse time series retrieved from the given url. Callbacks will be sent to the provided {@link
     * TimeSeriesContentHandler}.
     *
     * @param locator url of the time series to parse
     * @param handler handler receiving the parsed data
     * @throws Exception when anything goes wrong
     */
    void parse(URL locator, TimeSeriesContentHandler handler) throws Exception;
}
