package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.io.BufferedInputStream;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Stand-in: the RADOLAN radar composite format of import type "RADOLAN" is known from no file of this build, so this
 * parser refuses every input instead of guessing a layout.
 */
public class RadolanTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("RadolanTimeSeriesParser: file format not available in this build");
    }
}
