package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.BufferedInputStream;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The ERA-15 reanalysis format of import type "Era15" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class Era15TimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("Era15TimeSeriesParser: file format not available in this build");
    }
}
