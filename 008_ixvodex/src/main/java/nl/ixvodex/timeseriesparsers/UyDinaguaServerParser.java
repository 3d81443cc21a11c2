/*
 * Fetches station readings from a SOAP web service, with one request per distinct location among
 * the configured time-series headers, and passes the parsed values to a content handler.
 * setPeriod, setProperties and setTimeSeriesHeaders must run before parse, because the request
 * envelope is built from the period start, the day count, the Source fragment and the header
 * locations. For each location, parse fills the envelope template and posts it. It reads a
 * successful reply as UTF-8 text and hands it to handleResponse, which extracts the embedded XML
 * and delegates to UyDinaguaXmlParser. Error statuses, parse failures and most I/O errors are
 * logged and the loop goes on to the next location, but a socket timeout ends the whole run.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UyDinaguaServerParser implements ServerParser<TimeSeriesContentHandler>, BackupServerUrlConsumer, PeriodConsumer, TimeSeriesHeadersConsumer, PropertiesConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Produces the compact day string for args1. parse sets its time zone to the handler's default
     * first, so the start date is rendered as the calendar day in that zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private Period preriod;
    /**
     * Kept as a string because getMessage inserts it straight into the template.
     */
    private String numberOfDays;
    /**
     * Defaults to empty, so the operation name collapses to getLecturasEstacionFechaDias. A Source
     * value X gives getLecturasEstacionFechaXDias in both the body and the SOAPAction header.
     */
    private String source = "";
    private TimeSeriesContentHandler timeSeriesContentHandler;
    private TimeSeriesHeader[] timeSeriesHeaders;
    /**
     * Both timeouts are in milliseconds.
     */
    private static final int connectionTimeout = 10000;
    private int readTimeout = 10000;
    /**
     * The %NAME% placeholders are filled by getMessage. %SOURCE% occurs in both the opening and
     * closing operation tags, and String.replace replaces every occurrence, so the two tags always
     * match.
     */
    private static final String soapMessage = "<soapenv:Envelope xmlns:pub=\"http://pub.services.dinagua.gub\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "   <soapenv:Header>\n" +
            "      <wsse:Security soapenv:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n" +
            "         <wsse:UsernameToken wsu:Id=\"UsernameToken-E44AF22B7D636BA88415750530357153\">\n" +
            "            <wsse:Username>%USERNAME%</wsse:Username>\n" +
            "            <wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%PASSWORD%</wsse:Password>\n" +
            "         </wsse:UsernameToken>\n" +
            "      </wsse:Security>\n" +
            "   </soapenv:Header>\n" +
            "   <soapenv:Body>\n" +
            "      <pub:getLecturasEstacionFecha%SOURCE%Dias>\n" +
            "         <pub:args0>%LOCATION_ID%</pub:args0>\n" +
            "         <pub:args1>%START_TIME%</pub:args1>\n" +
            "         <pub:args2>%NUMBER_OF_DAYS%</pub:args2>\n" +
            "      </pub:getLecturasEstacionFecha%SOURCE%Dias>\n" +
            "   </soapenv:Body>\n" +
            "</soapenv:Envelope>";

    @Override
    public void setPeriod(final Period period) {
        this.preriod = period;
        // 86400000 is 24 * 60 * 60 * 1000, one day in milliseconds, passed as the unit for the
        // period length. The result is turned into text for the args2 placeholder.
        this.numberOfDays = "" + period.getDuration(86400000L);
    }

    /**
     * The backup URLs are accepted but not stored; only the URL passed to parse is contacted.
     */
    @Override
    public void setBackupServerUrls(URL[] urls) {

    }

    @Override
    public void setConnectionTimeout(int connectionTimeout) {
        this.readTimeout = connectionTimeout;
    }

    @Override
    public void setProperties(final Properties properties) {
        // A missing Source property leaves the fragment empty rather than null, so replace in
        // getMessage still works.
        this.source = properties.getString("Source", "");
    }

    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
        this.timeSeriesHeaders = timeSeriesHeaders;
    }

    @Override
    public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        // Kept in a field because handleResponse passes it on to the XML parser.
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        // This must happen before getMessage, which formats the period start with this formatter.
        dateFormat.setTimeZone(this.timeSeriesContentHandler.getDefaultTimeZone());
        // distinct() makes each station request once, even when several headers (for example
        // different parameters) share a location.
        List<String> stations = Arrays.stream(timeSeriesHeaders).map(TimeSeriesHeader::getLocationId).distinct().collect(Collectors.toList());
        for (String location: stations) {
            // The message is built first because getHttpURLConnection derives the Content-Length
            // header from it.
            final String message = getMessage(username, password, location);
            HttpURLConnection connection = getHttpURLConnection(url, message);
            // Try-with-resources flushes and closes the writer and stream before getResponseCode
            // is called, which completes the request.
            try (final OutputStream out = connection.getOutputStream();
                 final OutputStreamWriter writer = new OutputStreamWriter(out)) {
                writer.write(message);
                writer.flush();
            }
            InputStream in = null;
            try {
                // Any status below 300 counts as success; everything else is only logged.
                if (connection.getResponseCode() < 300) {
                    in = connection.getInputStream();
                    final String response = IOUtils.readText(in, "soap.response", StandardCharsets.UTF_8);
                    handleResponse(response, location);
                } else {
                    log.warn(String.format("Error response code: %s", connection.getResponseCode()));
                    in = connection.getErrorStream();
                    // getErrorStream can return null when the server sent no body, so that case is
                    // logged instead of being read.
                    if (in == null) log.warn("Error response was thrown without any content");
                    else {
                        final String responseError = IOUtils.readText(in, "soap.response");
                        log.debug(responseError);
                    }
                }
            } catch (IOException e) {
                // A timeout is rethrown and stops processing of the remaining stations. Other I/O
                // errors for this station are logged and skipped.
                if (e instanceof SocketTimeoutException) {
                    throw e;
                }
                log.warn("Error connecting to endpoint", e);
            } finally {
                // The stream from either branch is closed here, whichever path opened it.
                if (in != null) {
                    in.close();
                }
            }
        }
    }

    /**
     * The period start comes from preriod, so setPeriod must have been called, otherwise this
     * throws NullPointerException. username and password must also be non-null for replace.
     */
    private String getMessage(final String username, final String password, final String location) {
        return soapMessage
                .replace("%USERNAME%", username)
                .replace("%PASSWORD%", password)
                .replace("%LOCATION_ID%", location)
                .replace("%START_TIME%", dateFormat.format(preriod.getStartDate()))
                .replace("%NUMBER_OF_DAYS%", numberOfDays)
                .replace("%SOURCE%", source);
    }

    /**
     * Only configures the connection; nothing is sent until parse opens the output stream.
     */
    private HttpURLConnection getHttpURLConnection(final URL url, final String message) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        //set the request properties
        connection.setRequestProperty("charset", "utf-8");
        connection.setRequestProperty("Content-Length", Integer.toString(message.length()));
        connection.setDoOutput(true);
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectionTimeout);
        connection.setRequestMethod("POST");
        // The SOAPAction header repeats the operation name used in the body, built from the same
        // source fragment.
        connection.setRequestProperty("SOAPAction", "urn:getLecturasEstacionFecha" + source + "Dias");
        connection.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
        return connection;
    }

    private void handleResponse(final String response, final String locationId) {
        // The payload arrives as escaped XML text inside ns:return. Unescaping &lt; and &gt; makes
        // it parseable again. The offset 11 is the length of "<ns:return>". Without both tags,
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String responseText = response.replace("&lt;", "<").replace("&gt;", ">");
        responseText = responseText.substring(responseText.indexOf("<ns:return>") + 11, responseText.indexOf("</ns:return>"));
        try {
            // A new UyDinaguaXmlParser is bound to each station's id. An IOException from parsing
            // is logged, so the other stations are still processed.
            IOUtils.parse(new ByteArrayInputStream(responseText.getBytes(StandardCharsets.UTF_8)), "soap.response", new UyDinaguaXmlParser(locationId), timeSeriesContentHandler);
        } catch (IOException ex) {
            log.warn(ex.getMessage());
        }
    }

}
