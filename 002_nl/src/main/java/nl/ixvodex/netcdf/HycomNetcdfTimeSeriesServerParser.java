/*
 * Downloads a gridded NetCDF subset over HTTP and passes it to NetcdfGridTimeSeriesParser, which
 * feeds the content handler. The setters for headers, period and properties must run before parse.
 * The headers give the variable names and, from the first header only, the bounding box and
 * vertical level. The period gives the time window, and the properties give the stride and flag
 * options. parse builds one query URL from these, streams a 200 response into a temporary file,
 * logs other responses, parses the file only when it is non-empty, and always tries to delete it
 * afterwards.
 */
package nl.ixvodex.netcdf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

@SuppressWarnings("WeakerAccess")
public class HycomNetcdfTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer {

    private static final Logger log = Logger.getLogger(HycomNetcdfTimeSeriesServerParser.class);

    private static final String DISABLE_PROJ_SUBSET = "disable_Project_Subset";
    private static final String HORIZ_STRIDE = "horizontal_Stride";
    private static final String TIME_STRIDE = "time_Stride";
    private static final String ADD_LAT_LON = "add_latitude_longitude";
    private static final String ALL_LAYERS = "import_all_layers";
    /**
     * Holds the pattern only; parse copies it into a new formatter, so setting a time zone there
     * never changes this static instance.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Stays null until setTimeSeriesHeaders runs; parse dereferences it, so that setter must be
     * called first.
     */
    private TimeSeriesHeader[] headers = null;
    private Period period = null;
    /**
     * These are the defaults until setProperties runs; that call resets each of them and falls
     * back to the same values when a key is absent.
     */
    private boolean disableProjSubset = true;
    private boolean addLatLon = true;
    private boolean importAllLayers = false;
    private int horizStride = 1;
    private int timeStride = 1;

    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        if (headers == null)
            throw new IllegalArgumentException("timeSeriesHeaders == null");
        if (headers.length == 0)
            throw new IllegalArgumentException("Config error: No time series headers are available for Hycom import.");

        this.headers = headers;
    }

    /**
     * Null is accepted here but makes parse fail, and so does Period.ANY_TIME.
     */
    public void setPeriod(Period period) {
            this.period = period;
    }

    public void setProperties(Properties properties) {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        disableProjSubset = properties.getBool(DISABLE_PROJ_SUBSET, true);
        addLatLon = properties.getBool(ADD_LAT_LON, true);

        horizStride = properties.getInt(HORIZ_STRIDE, 1);
        timeStride = properties.getInt(TIME_STRIDE, 1);
        importAllLayers = properties.getBool(ALL_LAYERS, false);
    }

    public void parse(URL url, String id, String description, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (period == null || period == Period.ANY_TIME)
            throw new IllegalStateException("period is not set, or period == Period.ANY_TIME");

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(HycomNetcdfTimeSeriesServerParser.simpleDateFormat.toPattern());
        simpleDateFormat.setTimeZone(timeSeriesContentHandler.getDefaultTimeZone());
        // The formatted times go straight into the query string, so their colons are
        // percent-encoded: the HH:mm:ss part becomes HH%3Amm%3Ass.
        String timeStart = simpleDateFormat.format(period.getStartDate()).replace(":", "%3A");
        String timeEnd = simpleDateFormat.format(period.getEndDate()).replace(":", "%3A");

        // Because this is a set, headers that share a parameter id add only one var entry; the
        // set's iteration order fixes the order of the var parameters.
        Set<String> parameters = Arrays.stream(headers)
                .map(TimeSeriesHeader::getParameterId)
                .collect(Collectors.toSet());

        if (headers[0].getGeometry() == null)
            throw new IllegalArgumentException(String.format("Config error: Cannot import Hycom data. No grid available for location %s", headers[0].getLocationId()));

        // Only the first header's height is used, and its magnitude is sent: a height of -5.0 is
        // requested as vertCoord=5.0, and NaN leaves vertCoord empty.
        final Double height = Double.isNaN(headers[0].getHeight()) ? Double.NaN : Math.abs(headers[0].getHeight());
        // Only the first header's geometry gives the box: north and west come from its north-west
        // corner, east and south from its south-east corner. vertCoord is also left empty when all
        // layers are requested.
        final String query = url + "?" +
                "var=" + String.join("&var=", parameters) +
                "&north=" + headers[0].getGeometry().getNorthWest().getY() +
                "&west=" + headers[0].getGeometry().getNorthWest().getX() +
                "&east=" + headers[0].getGeometry().getSouthEast().getX() +
                "&south=" + headers[0].getGeometry().getSouthEast().getY() +
                "&disableProjSubset=" + (disableProjSubset ? "on" : "off") +
                "&horizStride=" + horizStride +
                "&time_start=" + timeStart +
                "&time_end=" + timeEnd +
                "&timeStride=" + timeStride +
                "&vertCoord=" +
                (importAllLayers || Double.isNaN(height) ? "" : height) +
                "&addLatLon=" +  (addLatLon ? "true" : "false") +
                "&accept=netcdf";
        URL queryUrl = new URL(query);
        if (log.isDebugEnabled())
            log.debug(queryUrl.toExternalForm());

        // The temp file exists and is empty before the request, so a failed request leaves its
        // length at 0 and parsing is skipped below.
        final File outputFile = File.createTempFile("HycomTemp", ".nc");
        try {
            final HttpURLConnection connection = (HttpURLConnection) queryUrl.openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(600000);
                // Calling getResponseCode sends the request. A 200 streams the body to the file,
                // codes of 400 and above read the error stream, and any other code, such as a
                // redirect, is only logged.
                if (connection.getResponseCode() == 200) {
                    try (final InputStream initialStream = connection.getInputStream()) {
                        try (OutputStream targetStream = FileUtils.newOutputStream(outputFile)) {
                            if (log.isInfoEnabled())
                                log.info("Starting Hycom download: " + query);
                            IOUtils.copy(initialStream, targetStream, new byte[1024]);
                            log.info("Hycom download completed");
                        }
                    }
                } else if (connection.getResponseCode() >= 400) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()))) {
                        // Only the first five lines of the error body are logged; a body that
                        // starts with the given dataset-run path prefix is reported as a missing
                        // data set instead.
                        String responseBody = reader.lines().limit(5).collect(Collectors.joining("\n"));
                        if (responseBody.startsWith("GLBv0.08/expt_93.0/data/forecasts/runs/FMRC_RUN_"))
                            responseBody = "Requested data set does not exist.";
                        log.warn(String.format("Failed to import hycom file from %s. Reason: %s", query, responseBody));
                    }
                } else {
                    log.warn(String.format("Failed to access data at %s. Reason: %s", query, connection.getResponseMessage()));
                }
            } finally {
                // disconnect runs whether or not the copy succeeds, and before parsing starts.
                connection.disconnect();
            }

            NetcdfGridTimeSeriesParser nettcdfParser = new NetcdfGridTimeSeriesParser();
            // Non-200 responses write nothing, so an empty file means the handler receives no data
            // from this call.
            if(outputFile.length() != 0) {
                nettcdfParser.parse(outputFile, timeSeriesContentHandler);
            }
        } finally {
            // delete() returns false when the file is already gone, and the exists check keeps
            // that case silent; otherwise deletion is deferred to JVM exit.
            if(!outputFile.delete() && outputFile.exists()) {
                log.warn("Can not delete temp file " + outputFile);
                outputFile.deleteOnExit();
            }
        }

    }


}
