/*
 * Sends forecast time series to an HTTP service as one JSON POST that holds every series in a
 * single forecastSerieList. serialize sets up the date formatter, then opens and logs into a
 * session. getRequestBody writes the shared header with addStartListToRequestBody and then one
 * object per series with addTimeSeriesToRequestBody, moving the content's series cursor as it
 * goes. postRequest sends the body and logs the result by status code, and logout runs in a
 * finally block. Model names, member number, series type and execution time must be set through
 * setProperties and setTimeZero before serialize.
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

public class ItaipuPostForecastJsonSerializer implements ServerSerializer<TimeSeriesContent>, BackupServerUrlConsumer, TimeZeroConsumer, PropertiesConsumer {
    /**
     * Run-level header that opens the root object, the forecast object and forecastSerieList;
     * series objects are appended after it and endObjectString closes all three.
     */
    private static final String startListString =
            "{\n" +
                    "   \"forecast\":{\n" +
                    "      \"executionDateTime\":\"%DATE%\",\n" +
                    "      \"hydrologicalModel\":\"%HYDROLOGICAL_MODEL%\",\n" +
                    "      \"numericalModel\":\"%NUMERICAL_MODEL%\",\n" +
                    "      \"numericalModelMember\":\"%NUMERICAL_MODEL_MEMEMBER%\",\n" +
                    "      \"forecastSerieList\":[\n";

    /**
     * Per-series header that leaves dateTimeValueList open; addTimeSeriesToRequestBody closes the
     * array and the object itself.
     */
    private static final String startObjectString =
            "         {\n" +
                    "            \"stationCode\":\"%LOCATION_ID%\",\n" +
                    "            \"parameterName\":\"%PARAMETER_ID%\",\n" +
                    "            \"unitOfMeasurement\":\"%UNIT%\",\n" +
                    "            \"seriesType\":\"%SERIES_TYPE%\",\n" +
                    "            \"dateTimeValueList\":[";

    private static final String timeStepString =
            "\n               {\n" +
                    "                  \"dateTime\":\"%DATE_TIME%\",\n" +
                    "                  \"value\":\"%VALUE%\"\n" +
                    "               }";

    /**
     * Closes forecastSerieList, the forecast object and the root object; the series objects are
     * already closed by then.
     */
    private static final String endObjectString =
            "\n      ]\n" +
                    "   }\n" +
                    "}";

    private static final Logger log = LogManager.getLogger();

    /**
     * Used by postRequest as both the connect timeout and the whole-request timeout.
     */
    private int connectionTimeOut = 30000;      // Time-out to establish a connection

    private static final String periodFormatPattern = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Built in serialize, so getRequestBody and its helpers must not run before serialize.
     */
    FastDateFormat periodDateFormat = null;

    private long timeZero = 0L;

    private String hydrologicalModel = null;
    private String numericalModel = null;
    /**
     * Written as a decimal string in the %NUMERICAL_MODEL_MEMEMBER% slot; stays 0 until
     * setProperties runs.
     */
    private int numerologicalModelMember = 0;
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
        // The pattern has no offset, so timestamps are written in the content's default zone with
        // no zone marker.
        periodDateFormat = FastDateFormat.getInstance(periodFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
        periodDateFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());

        // This tests the time-step count at the content's current cursor position; when it is
        // zero, serialize returns before any session is opened.
        if (timeSeriesContent.getContentTimeCount() == 0) {
            log.warn("There are no time series found to export.");
            return;
        }

        // A logout is only attempted once a session id exists; the finally block then ends the
        // session even if login or the post throws.
        String sessionId = ItaipuImportUtil.getSession(baseUrl.toString(), connectionTimeOut);
        try {
            ItaipuImportUtil.login(baseUrl.toString(), sessionId, password, connectionTimeOut);

            // Unlike the per-series variant, everything is sent in one request, so a single post
            // carries every series.
            String requestBody = getRequestBody(timeSeriesContent);
            postRequest(baseUrl.toString(), sessionId, requestBody);
            if (logRequestBody) {
                log.debug(requestBody);
            }
        } finally {
            ItaipuImportUtil.logout(baseUrl.toString(), sessionId, connectionTimeOut);
        }
    }

    /**
     * Iterates over all series, including ones with no steps, which become objects with an empty
     * dateTimeValueList.
     */
    String getRequestBody(TimeSeriesContent timeSeriesContent) {
        StringBuilder stringBuilder = addStartListToRequestBody();

        int numberOfTimeSeries = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < numberOfTimeSeries; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);

            // The separator goes before each series except the first, so three series get two
            // ",\n" separators.
            if (i != 0) stringBuilder.append(",\n");
            addTimeSeriesToRequestBody(timeSeriesContent, stringBuilder);

            timeSeriesContent.setTimeSeriesIndex(i);
        }

        stringBuilder.append(endObjectString);

        return stringBuilder.toString();
    }

    private void postRequest(String baseUrl, String sessionId, String requestBody) throws URISyntaxException, IOException, InterruptedException {
        // A new client is built for each call.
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
        try (InputStream body = response.body()) {
            // No branch throws, so serialize ends normally even after a failed post; 2xx codes
            // other than 204 log nothing.
            if (response.statusCode() == 204) {
                log.info("Itaipu post forecast data was successful.");
            } else if (response.statusCode() == 404) {
                log.info("Itaipu post forecast data failed.");
            } else if (response.statusCode() >= 300) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(body));
                String errorMessage = IOUtils.readAll(bufferedReader);
                log.warn("Error while sending data. Status: %s and message:\n%s", response.statusCode(), errorMessage);
            }
        }
    }

    /**
     * Returns a new builder that already holds the filled run-level header; getRequestBody appends
     * the series to it.
     */
    private StringBuilder addStartListToRequestBody() {
        StringBuilder stringBuilder = new StringBuilder(1000);
        stringBuilder.append(startListString.replace("%DATE%", periodDateFormat.format(timeZero))
                .replace("%HYDROLOGICAL_MODEL%", hydrologicalModel)
                .replace("%NUMERICAL_MODEL%", numericalModel)
                .replace("%NUMERICAL_MODEL_MEMEMBER%", String.valueOf(numerologicalModelMember))
        );
        return stringBuilder;
    }

    /**
     * Appends one complete series object, closed with "]" and "}", for the series the cursor
     * currently points at.
     */
    private void addTimeSeriesToRequestBody(TimeSeriesContent timeSeriesContent, StringBuilder stringBuilder) {
        TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
        String locationId = timeSeriesHeader.getLocationId();
        String parameterId = timeSeriesHeader.getParameterId();
        String unit = timeSeriesHeader.getUnit();

        stringBuilder.append(startObjectString.replace("%LOCATION_ID%", locationId)
                .replace("%PARAMETER_ID%", parameterId)
                .replace("%UNIT%", unit)
                .replace("%SERIES_TYPE%", seriesType)
        );

        for (int i = 0; i < timeSeriesContent.getContentTimeCount(); i++) {
            timeSeriesContent.setContentTimeIndex(i);
            // Values are quoted strings from Float.toString, so 2.5f becomes "2.5".
            stringBuilder.append(timeStepString.replace("%VALUE%", Float.toString(timeSeriesContent.getValue()))
                    .replace("%DATE_TIME%", periodDateFormat.format(timeSeriesContent.getTime()))
            );
            // A comma follows every step but the last, so a series with one step gets none.
            if (i != timeSeriesContent.getContentTimeCount() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("\n            ]\n         }");
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    /**
     * seriesType applies to every series in the request; numerologicalModelMember is read with
     * getInt and has no default here.
     */
    @Override
    public void setProperties(Properties properties) {
        this.hydrologicalModel = properties.getString("hydrologicalModel");
        this.numericalModel = properties.getString("numericalModel");
        this.numerologicalModelMember = properties.getInt("numerologicalModelMember");
        this.seriesType = properties.getString("seriesType");

        this.logRequestBody = properties.getBool("logRequestBody", false);
    }

}
