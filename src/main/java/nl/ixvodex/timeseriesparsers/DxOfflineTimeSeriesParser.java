package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The DX offline format of import type "DXOFFLINE" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class DxOfflineTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("DxOfflineTimeSeriesParser: file format not available in this build");
    }
}
