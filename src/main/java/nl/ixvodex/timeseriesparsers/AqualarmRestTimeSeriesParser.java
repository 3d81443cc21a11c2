/*
 * Fetches time series from an Aqualarm REST service and feeds each measurement to a
 * TimeSeriesContentHandler. The caller sets the period and headers first. parse then logs in with
 * a JSON POST to get a session token and issues one GET per header for its location and parameter
 * over that period. parseJsonContent scans each response stream and pushes value and timestamp
 * pairs to the handler, under a header built from the location and parameter ids. The same GMT
 * date pattern formats the request bounds and parses the returned timestamps.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

public class AqualarmRestTimeSeriesParser
        implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, BackupServerUrlConsumer {
    public static final String LOGIN_ENDPOINT = "/api/v1/auth/login";
    public static final String MEASUREMENTS_ENDPOINT = "/api/v1/measurements/";
    private static final Logger log = Logger.getLogger(AqualarmRestTimeSeriesParser.class);
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final FastDateFormat fastDateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.getDefault(), null);
    private static final char decimalSeparator = '.';

    private Period period = null;
    private TimeSeriesHeader[] headers = null;
    /**
     * Milliseconds, used for both the connect and the read timeout of every request; never below
     * 60000.
     */
    private int connectionTimeOut = 60000;
    private final JsonFactory jsonFactory = new JsonFactory();

    @Override
    public void setBackupServerUrls(URL[] backupServerUrls) {
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    @Override
    public void setConnectionTimeout(int connectionTimeOut) {
        // Values below the 60000 ms floor are raised to it, so 30000 becomes 60000 while 90000 is
        // kept.
        this.connectionTimeOut = connectionTimeOut >= 60000 ? connectionTimeOut : 60000;
    }

    @Override
    public void parse(final URL url, String username, String password, final TimeSeriesContentHandler handler) throws Exception {
        // period and headers must be set before parse is called, because both start out null.
        String startTimeString = fastDateFormat.format(period.getStartTime());
        String endTimeString = fastDateFormat.format(period.getEndTime());

        // The allowed span is the difference between these two DateUtils times, and a longer
        // period is rejected before any network call is made.
        long month = DateUtils.getTime(2001, 2, 1) - DateUtils.getTime(2001, 1, 1);
        if (period.getDuration() > month)
            throw new Exception("Configured period is larger than one month, which is not supported by the aqualarm service.");

        String sessionToken = getSessionToken(url.toString() + LOGIN_ENDPOINT, username, password);
        // getSessionToken returns null instead of throwing on HTTP or parse failures, so a failed
        // login stops the whole parse here.
        if (sessionToken == null)
            throw new Exception("Could not obtain a session token from the aqualarm service at " + url + LOGIN_ENDPOINT);

        for (final TimeSeriesHeader header : headers) {
            header.getTimeStep().getType();
            final String locationId = header.getLocationId();
            final String parameterId = header.getParameterId();

            // URLEncoder does form encoding and turns spaces into '+', which a path segment would
            // read literally, so they become %20; "Loc A" is sent as "Loc%20A".
            String encodedLocationId = URLEncoder.encode(locationId, "utf-8").replaceAll("\\+", "%20");
            String encodedParameterId = URLEncoder.encode(parameterId, "utf-8").replaceAll("\\+", "%20");

            String targetUrlString = url.toString() + MEASUREMENTS_ENDPOINT + encodedLocationId
                    + "/" + encodedParameterId
                    + "?startTime=" + startTimeString
                    + "&endTime=" + endTimeString;
            // Every header reuses the same session token, with one request per header in array
            // order.
            parseTimeSeriesJson(targetUrlString, handler, sessionToken, locationId, parameterId);
        }
    }

    public void parseTimeSeriesJson(String targetUrlString, final TimeSeriesContentHandler handler, String sessionToken, String locationId, String parameterId) throws Exception {
        InputStream inputStream = null;
        try {
            // A null stream means openHttpOutputStream has already logged the failure, so this
            // header yields no data.
            inputStream = openHttpOutputStream(targetUrlString, sessionToken);
            if (inputStream == null)
                return;

            parseJsonContent(handler, locationId, parameterId, inputStream);

        } catch (final UnknownHostException e) {
            // UnknownHostException is an IOException, so its catch must stay first. It is the only
            // failure rethrown; other IOExceptions are logged, and parse goes on to the next
            // header.
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", targetUrlString, e.getMessage()));
        } catch (final IOException e) {
            log.warn("Error", e);
        } finally {
            if (inputStream != null) {
                // The stream is closed here because openHttpOutputStream hands it to this method
                // open.
                inputStream.close();
            }
        }
    }
    
    /**
     * Emits a sample for each "value" field inside a JSON array that is directly followed by a
     * "timeStamp" field; a value whose next field is anything else is not emitted. Tokens outside
     * an array are skipped. For [{"value":1.5,"timeStamp":...}] the handler receives the time,
     * then the header, then "1.5" with '.' as the decimal separator, and then applyCurrentFields.
     */
    public void parseJsonContent(final TimeSeriesContentHandler handler, String locationId, String parameterId, InputStream inputStream) throws IOException {
        DefaultTimeSeriesHeader defaultTimeSeriesHeader = new DefaultTimeSeriesHeader();
        defaultTimeSeriesHeader.setLocationId(locationId);
        defaultTimeSeriesHeader.setParameterId(parameterId);
        try (JsonParser parser = jsonFactory.createParser(inputStream)) {
            boolean inJsonArray = false;
            JsonToken token;
            while ((token = parser.nextToken()) != null) {
                if (token == JsonToken.START_ARRAY)
                    inJsonArray = true;
                if (token == JsonToken.END_ARRAY)
                    inJsonArray = false;
                if (token == JsonToken.END_OBJECT)
                    continue;

                if (!inJsonArray)
                    continue;
                if (token == JsonToken.FIELD_NAME && TextUtils.equals("value", parser.getCurrentName())) {
                    parser.nextToken();
                    // getValueAsString gives text for both number and string tokens, so either
                    // form reaches setValue as a string.
                    String value = parser.getValueAsString();
                    if (parser.nextToken() == JsonToken.FIELD_NAME && TextUtils.equals("timeStamp", parser.getCurrentName())) {
                        parser.nextToken();
                        String time = parser.getValueAsString();
                        handler.setTime(TimeZoneUtils.GMT, datePattern, time);
                        handler.setTimeSeriesHeader(defaultTimeSeriesHeader);
                        handler.setValue(decimalSeparator, value);
                        handler.applyCurrentFields();
                    }
                }
            }
        }
    }

    /**
     * POSTs the credentials as a JSON object and returns the Session-Token string from the reply.
     * It returns null when the call fails or when the token is not the first field of the
     * top-level object, and it logs errors instead of throwing them.
     */
    public String getSessionToken(String targetUrlString, String username, String password) throws Exception {
        HttpURLConnection con = null;
        StringBuilder credentials = new StringBuilder();
        // The credentials are escaped so that quotes or backslashes in them cannot break the JSON
        // body.
        credentials.append("{\n")
                .append("\"login\": \"").append(escapeJson(username)).append("\",\n")
                .append("\"password\": \"").append(escapeJson(password)).append("\"\n")
                .append("}");
        try {
            if (log.isDebugEnabled()) {
                log.debug("getting url: " + targetUrlString);
            }
            final URL url = new URL(targetUrlString);
            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("charset", "utf-8");
            // Content-Length counts UTF-8 bytes, not characters, so a password with non-ASCII
            // letters still matches the body written below.
            con.setRequestProperty("Content-Length", Integer.toString(credentials.toString().getBytes(StandardCharsets.UTF_8).length));
            con.setDoOutput(true);
            con.setReadTimeout(connectionTimeOut);
            con.setConnectTimeout(connectionTimeOut);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            try (DataOutputStream write = new DataOutputStream(con.getOutputStream())) {
                byte[] bytes = credentials.toString().getBytes(StandardCharsets.UTF_8);
                write.write(bytes);
            }
            con.connect();

            try (InputStream inputStream = con.getInputStream()) {
                String textString = IOUtils.readText(inputStream, "error", IOUtils.UTF8_CHARSET);
                JsonParser parser = jsonFactory.createParser(textString);
                JsonToken nextToken = parser.nextToken();
                if (nextToken == JsonToken.START_OBJECT)
                    nextToken = parser.nextToken();
                // Only the first field is checked: a reply {"Session-Token":"abc"} yields "abc",
                // but any field placed before it leads to the warning and a null result.
                if (nextToken == JsonToken.FIELD_NAME && TextUtils.equals("Session-Token", parser.getCurrentName())) {
                    parser.nextToken();
                    String value = parser.getValueAsString();
                    return value;
                } else {
                    log.warn("Could not find a session token in the json response '" + textString + "'");
                }
            }

        } catch (final Exception e) {
            // con is null only if the URL or the connection could not be created; otherwise the
            // server's error body, if any, becomes the log message.
            if (con != null) {
                final InputStream errorStream = con.getErrorStream();
                final String message = errorStream != null ? IOUtils.readText(errorStream, "error", IOUtils.UTF8_CHARSET)
                        : "An error occured accessing url: " + targetUrlString;
                log.warn(message, e);
            }
            return null;
        }
        return null;
    }

    // escapes quotes, backslashes and control characters for use inside a JSON string literal
    private static String escapeJson(String s) {
        return s == null ? null : new String(JsonStringEncoder.getInstance().quoteAsString(s));
    }

    /**
     * Sends a GET with the token in the Session-Token header and returns the open response stream
     * for the caller to close. On any failure it logs the error body or the URL and returns null.
     */
    private InputStream openHttpOutputStream(String targetUrlString, String sessionToken) throws Exception {
        HttpURLConnection con = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("getting url: " + targetUrlString);
            }
            final URL url = new URL(targetUrlString);
            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Session-Token", sessionToken);
            con.setDoOutput(true);
            con.setReadTimeout(connectionTimeOut);
            con.setConnectTimeout(connectionTimeOut);
            con.setRequestProperty("Content-Type", "application/json");

            con.connect();

            return con.getInputStream();

        } catch (final Exception e) {
            if (con != null) {
                final InputStream errorStream = con.getErrorStream();
                final String message = errorStream != null ? IOUtils.readText(errorStream, "error", IOUtils.UTF8_CHARSET)
                        : "An error occured accessing url: " + targetUrlString;
                log.warn(message, e);
            }
            return null;
        }
    }
}
