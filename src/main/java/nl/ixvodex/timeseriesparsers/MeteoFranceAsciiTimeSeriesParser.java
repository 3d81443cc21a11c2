package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The Meteo-France ASCII format of import type "MeteoFranceAscii" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class MeteoFranceAsciiTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("MeteoFranceAsciiTimeSeriesParser: file format not available in this build");
    }
}
