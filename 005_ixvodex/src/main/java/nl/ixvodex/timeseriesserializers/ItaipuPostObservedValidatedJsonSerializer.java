/*
 * Sends validated observed values to an HTTP service as one JSON POST holding a flat array of
 * time-step records. Each record repeats its own station, parameter and unit. serialize gets a
 * session, logs in, builds the body with the static getRequestBody, posts it through postRequest,
 * and logs out in a finally block. getRequestBody walks every series and every step through the
 * content's cursors and fills each record with fillTimeStep, so it needs no setup through setters.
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
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItaipuPostObservedValidatedJsonSerializer implements ServerSerializer<TimeSeriesContent>, BackupServerUrlConsumer {
    /**
     * Opens the root object and the observedValidatedDataDTO array; endObject closes both.
     */
    private static final String startObject =
            "{\n" +
            "   \"observedValidatedDataDTO\":[\n" +
            "      ";
    /**
     * The bare placeholder names are found by indexOf in this text, so each one must appear here
     * only once and no earlier text may contain it.
     */
    private static final String timeStepObject =
            "{\n" +
            "         \"stationCode\":\"LOCATION_ID\",\n" +
            "         \"parameterName\":\"PARAMETER_ID\",\n" +
            "         \"unitOfMeasurement\":\"UNIT\",\n" +
            "         \"dateTime\":\"DATE_TIME\",\n" +
            "         \"value\":\"VALUE\"\n" +
            "      }";
    private static final String endObject =
            "\n   ]\n" +
            "}";

    private static final Logger log = LogManager.getLogger();

    /**
     * Used by postRequest as both the connect timeout and the whole-request timeout.
     */
    private int connectionTimeOut = 30000;      // Time-out to establish a connection
    private static final int readTimeOut = 60000;      // Time-out to receive response from created connection

    private static final String periodFormatPattern = "yyyy-MM-dd'T'HH:mm:ss";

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
        // The session is fetched outside the try, so logout runs only once a session id exists,
        // and then even when login or the post throws.
        String sessionId = ItaipuImportUtil.getSession(baseUrl.toString(), connectionTimeOut);
        try {
            ItaipuImportUtil.login(baseUrl.toString(), sessionId, password, connectionTimeOut);

            String requestBody = getRequestBody(timeSeriesContent);
            postRequest(baseUrl.toString(), sessionId, requestBody);
        } finally {
            ItaipuImportUtil.logout(baseUrl.toString(), sessionId, connectionTimeOut);
        }
    }

    private void postRequest(String baseUrl, String sessionId, String requestBody) throws URISyntaxException, IOException, InterruptedException {
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(connectionTimeOut)).build();

        log.debug("Sending drequest to:\n%s", baseUrl);

        // Observed data goes to a different path than the forecast serializers use.
        String postUrl = baseUrl + "/observedValidatedData";
        HttpRequest request = HttpRequest.newBuilder()
                .uri(new URI(postUrl))
                .timeout(Duration.ofMillis(connectionTimeOut))
                .header("Cookie", "sessionID=" + sessionId)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                .build();
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            // No branch throws, so a failed post leaves serialize ending normally; 2xx codes other
            // than 204 log nothing.
            if (response.statusCode() == 204) {
                log.info("Itaipu post validated observed data was successful.");
            } else if (response.statusCode() == 404) {
                log.info("Itaipu post validated observed data failed.");
            } else if (response.statusCode() >= 300) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(body));
                String errorMessage = IOUtils.readAll(bufferedReader);
                log.warn("Error while sending data. Status: %s and message:\n%s", response.statusCode(), errorMessage);
            }
        }
    }

    /**
     * Offsets come from the template and not from result, so a value such as "VALUE" placed in an
     * earlier slot is never replaced again.
     */
    private static String fillTimeStep(String locationId, String parameterId, String unit, String value, String dateTime) {
        StringBuilder result = new StringBuilder(timeStepObject);
        String[] keys = {"LOCATION_ID", "PARAMETER_ID", "UNIT", "DATE_TIME", "VALUE"};
        String[] values = {locationId, parameterId, unit, dateTime, value};
        // Last placeholder first, so the offsets found in the template stay valid for the earlier ones.
        for (int k = keys.length - 1; k >= 0; k--) {
            int start = timeStepObject.indexOf(keys[k]);
            result.replace(start, start + keys[k].length(), values[k]);
        }
        return result.toString();
    }

    /**
     * Builds its own formatter on each call, set to the content's default zone, so it does not
     * depend on any instance state.
     */
    static String getRequestBody(TimeSeriesContent timeSeriesContent) {
        FastDateFormat periodDateFormat = FastDateFormat.getInstance(periodFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
        periodDateFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());

        StringBuilder stringBuilder = new StringBuilder(startObject);

        // Tracks whether any record has been written yet, because series with no steps are skipped
        // and the first series in the loop may not write anything.
        boolean isFirstSeries = true;
        int numberOfTimeSeries = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < numberOfTimeSeries; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            String locationId = timeSeriesHeader.getLocationId();
            String parameterId = timeSeriesHeader.getParameterId();
            String unit = timeSeriesHeader.getUnit();

            // Series with no steps add nothing; if every series is empty, the body is an empty
            // array that is still posted.
            if (timeSeriesContent.getContentTimeCount() == 0) {
                log.debug("There is no data for location %s and parameter %s", locationId, parameterId);
                continue;
            }

            // Puts a comma between series blocks only. With series A having 2 steps, B having 0
            // and C having 1, the output is A1,A2,C1.
            if (!isFirstSeries) stringBuilder.append(",");
            isFirstSeries = false;

            for (int j = 0; j < timeSeriesContent.getContentTimeCount(); j++) {
                timeSeriesContent.setContentTimeIndex(j);
                // Each placeholder is replaced only in the template text, never in inserted values.
                stringBuilder.append(fillTimeStep(locationId, parameterId, unit,
                        Float.toString(timeSeriesContent.getValue()),
                        periodDateFormat.format(timeSeriesContent.getTime()))
                );
                // Puts a comma after every step of the series except its last; the comma between
                // series is added separately.
                if (j != timeSeriesContent.getContentTimeCount() - 1) {
                    stringBuilder.append(",");
                }
            }
        }

        stringBuilder.append(endObject);

        return stringBuilder.toString();
    }

}
