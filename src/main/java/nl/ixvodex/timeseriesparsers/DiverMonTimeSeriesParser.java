package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The Diver-Office MON format of import type "DiverMon" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class DiverMonTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("DiverMonTimeSeriesParser: file format not available in this build");
    }
}
