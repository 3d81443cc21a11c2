/*
 * Downloads station data with plain HTTP GET requests, one URL per distinct location, and streams
 * each response into UyAnaXmlParser. The URL passed to parse serves as a prefix: each location id
 * and the formatted period bounds are appended to it. It must therefore end where the station id
 * goes, after codEstacao=, which handleResponse relies on to recover the id. setTimeSeriesHeaders
 * and setPeriod must be called before parse. When a debug folder is set, request URLs and raw
 * responses are copied into it, and a failure on one URL is logged before the next URL is tried.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UyAnaServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer {
    private static final Logger log = LogManager.getLogger();

    private TimeSeriesHeader[] headers;
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    /**
     * Renders dates as day/month/two-digit year separated by slashes for the dataInicio and
     * dataFim query values.
     */
    private final SimpleDateFormat urlDateFormat = new SimpleDateFormat("dd/MM/yy");
    /**
     * These hold the formatted period bounds that getURLList appends; parse fills them on each
     * call.
     */
    private String startTime;
    private String endTime;
    private Period period;

    /**
     * Starts as null, which disables the request and response debug copies while it stays null.
     */
    private File writeMessagesToDirectory = null;
    private String debugFolderDatePattern = null;
    private final int connectionTimeout = 10000;
    private final int readTimeout = 10000;
    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    @Override
    public void setPeriod(final Period period) {
        this.period = period;
    }

    @Override
    public void parse(final URL url, final String user, final String pswd, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("O&M parsing started on url " + url);
        }
        // This local name hides the startTime field. Here it is a millisecond clock reading used
        // only for the elapsed-time log.
        final long startTime = System.currentTimeMillis();
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        // The time zone and both date strings must be set before getURLList, which reads the
        // fields.
        urlDateFormat.setTimeZone(timeSeriesContentHandler.getDefaultTimeZone());
        this.startTime = urlDateFormat.format(period.getStartDate());
        this.endTime = urlDateFormat.format(period.getEndDate());
        writeMessagesToDirectory = DebugUtils.getTimeStampSubFolder(writeMessagesToDirectory, debugFolderDatePattern, System.currentTimeMillis(), timeSeriesContentHandler.getDefaultTimeZone());
        for (String url_request : getURLList(url.toString())) {
            try {
                // The request URL is saved before sending, so it is kept even when the request
                // fails.
                if (writeMessagesToDirectory != null) {
                    writeMessagesToFile(url_request);
                }
                log.debug(String.format("Sending request to %s", url_request));
                // getHttpURLConnection has already sent the request and checked for status 200.
                final HttpURLConnection connection = getHttpURLConnection(new URL(url_request));
                try (final InputStream responseStream = getResponseStream(connection)) {
                    handleResponse(responseStream, url_request);
                } finally {
                    // Runs after the response stream is closed by try-with-resources, whether or
                    // not parsing failed.
                    connection.disconnect();
                }
            } catch (Exception exception) {
                log.warn("Error importing timeseries from UyAna import :" + url_request + ": " + exception.getMessage());
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Swe2 parsing on url " + url + "succeeded in " + (System.currentTimeMillis() - startTime) + " milliseconds");
        }
    }

    private void writeMessagesToFile(final String message) {
        // The file name is prefixed with the current time in milliseconds, so successive requests
        // get separate files.
        final File messageFile = new File(writeMessagesToDirectory, System.currentTimeMillis() + "UyAnaRequest.xml");
        try {
            FileUtils.writeText(messageFile, message);
        } catch (IOException e) {
            log.warn(String.format("Failed writing %s to file %s !", "UyAnaRequest", messageFile.getAbsolutePath()));
        }
    }

    private void handleResponse(InputStream content, String url_request) throws IOException {
        // The id lies between codEstacao= (11 characters, hence + 11) and &dataInicio. For
        // example, ...codEstacao=123&dataInicio=... yields 123. Both markers must be present to
        // get the right id.
        IOUtils.parse(content, "waterml2_response", new UyAnaXmlParser(url_request.substring(url_request.indexOf("codEstacao=")+11, url_request.indexOf("&dataInicio"))), timeSeriesContentHandler);
    }

    private InputStream getResponseStream(final HttpURLConnection conn) throws IOException {
        int responseCode = conn.getResponseCode();
        // Anything but 200 becomes an IOException that includes the error body when there is one.
        // The caller in parse catches it.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(String.format("URL %s: Invalid response code %d: %s.",
                    conn.getURL().toString(), responseCode,
                    conn.getErrorStream() == null ? "" : new String(IOUtils.readBytes(conn.getErrorStream()))
            ));
        } else {
            String contentEncoding = conn.getHeaderField("Content-Encoding");

            InputStream is = conn.getInputStream();

            if (writeMessagesToDirectory != null) {
                final File messageFile = new File(writeMessagesToDirectory, System.currentTimeMillis() + "_WaterMlResponse.xml");
                is = DebugUtils.getDebugInputStream(is, messageFile);
            }

            // Only a Content-Encoding of exactly gzip is decompressed. The debug wrapper sits
            // beneath the decoder, so it reads the bytes as the server sent them.
            return contentEncoding != null && contentEncoding.equals("gzip") ? new GZIPInputStream(is) : is;
        }
    }

    private HttpURLConnection getHttpURLConnection(URL url) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(false);
        connection.setDoInput(true);

        // getResponseCode sends the request here. A non-200 status disconnects and throws before
        // any stream is opened.
        final int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("UkNeaBwqTimeseriesParser Error: server returned status code " + status);
        }
        return connection;
    }

    /**
     * Builds one URL per distinct location: prefix + id + &dataInicio=start&dataFim=end, using the
     * fields set in parse.
     */
    private List<String> getURLList(String url) {
        return Arrays.stream(headers)
                .map(TimeSeriesHeader::getLocationId)
                .distinct()
                .map(locId -> url + locId + "&dataInicio=" + startTime + "&dataFim=" + endTime)
                .collect(Collectors.toList());
    }
}
