package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.net.URL;

import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * The Matroos NetCDF map series service format of import type "matroos_netcdfmapseries" is not implemented, so this
 * parser refuses every input instead of guessing a layout.
 */
public class MatroosNetcdfMapTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler> {

    @Override
    public void parse(URL url, String username, String password, TimeSeriesContentHandler contentHandler) throws IOException {
        throw new IOException("MatroosNetcdfMapTimeSeriesServerParser: file format not available in this build");
    }
}
