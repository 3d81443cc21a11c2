package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.net.URL;

import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The PegelOnline service format of import type "PEGELONLINE" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class PegelOnlineTimeSeriesParser implements ServerParser<TimeSeriesContentHandler> {

    @Override
    public void parse(URL url, String username, String password, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("PegelOnlineTimeSeriesParser: file format not available in this build");
    }
}
