package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The AHD time series format of import type "AHD" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class AhdTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("AhdTimeSeriesParser: file format not available in this build");
    }
}
