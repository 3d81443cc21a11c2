/*
 * Imports every data variable of one GRIB2 file into a time series content handler, without
 * filtering by configured headers. Each variable that is not a coordinate axis or transform gets
 * its own header, with a forecast time when available. If the handler accepts the header, each
 * time step's grid is read and sent.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import ucar.nc2.Variable;

public class Grib2TimeSeriesParser extends Grib2TimeSeriesAbstractParser implements FileParser<TimeSeriesContentHandler> {

    private static final Logger log = Logger.getLogger(Grib2TimeSeriesParser.class);
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private TimeSeriesContentHandler contentHandler = null;

    /**
     * Files ending in .gbx are skipped; the finally block closes datafile if reading opened one,
     * even when reading fails.
     */
    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler) throws Exception {
        this.file = file;
        this.contentHandler = contentHandler;
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        try {
            // skip GRIB index files
            if (!file.getName().endsWith(".gbx")) {
                read();
            }
        } finally {
            if (datafile != null) {
                datafile.close();
            }
        }
    }

    private void read() throws Exception {
        log.info("Reading file: " + file.getAbsolutePath());
        initReader(file.getAbsolutePath(), null);
        Variable[] parameters = readVariables();
        for (int i = 0; i < parameters.length; i++) {
            String parameterId = parameters[i].getName();
            if (dataSet.findCoordinateAxis(parameterId) != null ||
                dataSet.findCoordinateTransform(parameterId) != null) {
                continue;
            }
            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            tmsHeader.setParameterId(parameterId);
            long forecastTime = getForecastTime(parameters[i]);
            // -1 or less means no forecast time, so the header is left without one.
            if (forecastTime > -1) {
                tmsHeader.setForecastTime(forecastTime);
            }
            contentHandler.setNewTimeSeriesHeader(tmsHeader);
            if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                log.info("Getting parameter " + parameterId);
                long[] times = readTimes(parameters[i], parameters);
                boolean[] rowsBottomToTop = new boolean[1];
                Geometry geometry = NetcdfUtils.getGeometry(dataSet, parameters[i], rowsBottomToTop);
                // The geometry is passed on even when null, but the time loop runs only for a
                // non-null geometry, so such a variable sends a header and no values.
                contentHandler.setGeometry(geometry);
                if (geometry != null) {
                    // One buffer is reused for all time steps; its rows are reversed in place when
                    // getGeometry flagged bottom-to-top order.
                    float[] values = new float[geometry.size()];
                    for (int t = 0; t < times.length; t++) {
                        NetcdfUtils.readCoverageValues(parameters[i], t, values);
                        if (rowsBottomToTop[0]) {
                            GridUtils.reverseOrderRows(values, geometry);
                        }
                        contentHandler.setTime(times[t]);
                        contentHandler.setCoverageValues(values);
                        contentHandler.applyCurrentFields();
                    }
                }
            }
        }
    }

}
