package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.io.BufferedInputStream;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The WMO BUFR message format of import type "wmoBufr" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class WmoBufrTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("WmoBufrTimeSeriesParser: file format not available in this build");
    }
}
