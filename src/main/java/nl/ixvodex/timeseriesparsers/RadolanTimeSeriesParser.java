package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.io.BufferedInputStream;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The RADOLAN radar composite format of import type "RADOLAN" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class RadolanTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("RadolanTimeSeriesParser: file format not available in this build");
    }
}
