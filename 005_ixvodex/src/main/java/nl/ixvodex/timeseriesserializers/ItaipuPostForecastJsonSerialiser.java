/*
 * Sends forecast time series to an HTTP service as JSON, making one POST per time series inside a
 * single login session. serialize opens the session, walks the content's shared series cursor, and
 * asks getRequestBody for a text body built by filling placeholder templates. Run-level values
 * come from setProperties and setTimeZero before serialize: the model names, the series type and
 * the execution time. Each non-null body goes to postRequest, which logs the outcome by status
 * code, and logout runs in a finally block.
 */
package nl.ixvodex.timeseriesserializers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;

import nl.ixvodex.timeseriesparsers.ItaipuImportUtil;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItaipuPostForecastJsonSerialiser implements ServerSerializer<TimeSeriesContent>, BackupServerUrlConsumer, TimeZeroConsumer, PropertiesConsumer {
    /**
     * Header template whose %NAME% placeholders are filled with String.replace; it leaves the
     * dateTimeValueList array open so time steps can be appended after it.
     */
    private static final String startObjectString =
            "{\n" +
                    "   \"forecast\":{\n" +
                    "      \"executionDateTime\":\"%DATE%\",\n" +
                    "      \"hydrologicalModel\":\"%HYDROLOGICAL_MODEL%\",\n" +
                    "      \"numericalModel\":\"%NUMERICAL_MODEL%\",\n" +
                    "      \"forecastSerieList\":[\n" +
                    "         {\n" +
                    "            \"stationCode\":\"%LOCATION_ID%\",\n" +
                    "            \"parameterName\":\"%PARAMETER_ID%\",\n" +
                    "            \"unitOfMeasurement\":\"%UNIT%\",\n" +
                    "            \"seriesType\":\"%SERIES_TYPE%\",\n" +
                    "            \"dateTimeValueList\":[";

    /**
     * One time step; the value is written as a quoted string, so 2.5f becomes "2.5" and not a JSON
     * number.
     */
    private static final String timeStepString =
            "\n               {\n" +
                    "                  \"dateTime\":\"%DATE_TIME%\",\n" +
                    "                  \"value\":\"%VALUE%\"\n" +
                    "               }";

    /**
     * Closes, in order, the step array, the series object, forecastSerieList, the forecast object
     * and the root object opened by startObjectString.
     */
    private static final String endObjectString =
            "\n            ]\n" +
                    "         }\n" +
                    "      ]\n" +
                    "   }\n" +
                    "}";

    private static final Logger log = LogManager.getLogger();

    /**
     * Used by postRequest both as the connect timeout and as the whole-request timeout.
     */
    private int connectionTimeOut = 30000;      // Time-out to establish a connection
    private static final int readTimeOut = 60000;      // Time-out to receive response from created connection

    private static final String periodFormatPattern = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Null until serialize builds it, so getRequestBody must not run before serialize.
     */
    FastDateFormat periodDateFormat = null;

    /**
     * Formatted into executionDateTime; stays 0 unless setTimeZero is called.
     */
    private long timeZero = 0L;

    /**
     * These stay null until setProperties runs; String.replace throws NullPointerException on a
     * null replacement, so getRequestBody would fail.
     */
    private String hydrologicalModel = null;
    private String numericalModel = null;
    private String seriesType = null;

    private boolean logRequestBody = false;

    @Override
    public void setBackupServerUrls(URL[] urls) {
        // No backup server logic is implemented yet
    }

    @Override
    public void setConnectionTimeout(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    @Override
    public void serialize(TimeSeriesContent timeSeriesContent, URL baseUrl, String userName, String password) throws Exception {
        // The formatter starts in GMT and is then switched to the content's default zone, so every
        // timestamp is written in that zone with no offset in the text.
        periodDateFormat = FastDateFormat.getInstance(periodFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
        periodDateFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());

        // The session is fetched outside the try, so logout only runs once a session id exists,
        // and it runs even when login or a post throws.
        String sessionId = ItaipuImportUtil.getSession(baseUrl.toString(), connectionTimeOut);
        try {
            ItaipuImportUtil.login(baseUrl.toString(), sessionId, password, connectionTimeOut);

            int numberOfTimeSeries = timeSeriesContent.getTimeSeriesCount();
            for (int i = 0; i < numberOfTimeSeries; i++) {
                // Moves the cursor that getRequestBody reads the header and values from.
                timeSeriesContent.setTimeSeriesIndex(i);

                String requestBody = getRequestBody(timeSeriesContent);
                // A null body means the series has no time steps, so nothing is posted for it.
                if (requestBody != null) {
                    postRequest(baseUrl.toString(), sessionId, requestBody);

                    // Runs after postRequest returns, whatever status code the service sent back.
                    if (logRequestBody) {
                        log.debug(requestBody);
                    }
                }
            }
        } finally {
            ItaipuImportUtil.logout(baseUrl.toString(), sessionId, connectionTimeOut);
        }
    }

    private void postRequest(String baseUrl, String sessionId, String requestBody) throws URISyntaxException, IOException, InterruptedException {
        // A new client is built for each post; nothing is shared between requests.
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(connectionTimeOut)).build();

        log.debug("Sending drequest to:\n%s", baseUrl);

        String postUrl = baseUrl + "/forecast";
        HttpRequest request = HttpRequest.newBuilder()
                .uri(new URI(postUrl))
                .timeout(Duration.ofMillis(connectionTimeOut))
                .header("Cookie", "sessionID=" + sessionId)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                .build();
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream responseBody = response.body()) {
            // None of these branches throws, so a failed post does not stop the loop in serialize;
            // 2xx codes other than 204 and all 1xx codes log nothing.
            if (response.statusCode() == 204) {
                log.info("Itaipu post forecast data was successful.");
            } else if (response.statusCode() == 404) {
                log.info("Itaipu post forecast data failed.");
            } else if (response.statusCode() >= 300) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseBody));
                String errorMessage = IOUtils.readAll(bufferedReader);
                log.warn("Error while sending data. Status: %s and message:\n%s", response.statusCode(), errorMessage);
            }
        }
    }

    /**
     * Fills the header for the current series, then adds one timeStepString per time step, or
     * returns null when the series has no steps.
     */
    String getRequestBody(TimeSeriesContent timeSeriesContent) {
        TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
        String locationId = timeSeriesHeader.getLocationId();
        String parameterId = timeSeriesHeader.getParameterId();
        String unit = timeSeriesHeader.getUnit();

        StringBuilder stringBuilder = new StringBuilder(1000);
        stringBuilder.append(startObjectString.replace("%DATE%", periodDateFormat.format(timeZero))
                .replace("%HYDROLOGICAL_MODEL%", hydrologicalModel)
                .replace("%NUMERICAL_MODEL%", numericalModel)
                .replace("%LOCATION_ID%", locationId)
                .replace("%PARAMETER_ID%", parameterId)
                .replace("%UNIT%", unit)
                .replace("%SERIES_TYPE%", seriesType)
        );

        // This check runs after the header is built, so on an empty series that work is thrown
        // away and null is returned.
        if (timeSeriesContent.getContentTimeCount() == 0) {
            log.debug("There is no data for location %s and parameter %s", locationId, parameterId);
            return null;
        }

        for (int i = 0; i < timeSeriesContent.getContentTimeCount(); i++) {
            timeSeriesContent.setContentTimeIndex(i);
            stringBuilder.append(timeStepString.replace("%VALUE%", Float.toString(timeSeriesContent.getValue()))
                    .replace("%DATE_TIME%", periodDateFormat.format(timeSeriesContent.getTime()))
            );
            // A comma follows every step but the last, so three steps get two commas and the array
            // stays valid JSON.
            if (i != timeSeriesContent.getContentTimeCount() - 1) {
                stringBuilder.append(",");
            }
        }

        stringBuilder.append(endObjectString);

        return stringBuilder.toString();
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setProperties(Properties properties) {
        this.hydrologicalModel = properties.getString("hydrologicalModel");
        this.numericalModel = properties.getString("numericalModel");
        this.seriesType = properties.getString("seriesType");

        // Request bodies are logged at debug level only when this property is true; it defaults to
        // false.
        this.logRequestBody = properties.getBool("logRequestBody", false);
    }

}
