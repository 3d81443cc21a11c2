package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.BufferedInputStream;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The NOAA global forecast system format of import type "noaa_global_forecast_system" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class NoaaGlobalForecastTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {

    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("NoaaGlobalForecastTimeSeriesParser: file format not available in this build");
    }
}
