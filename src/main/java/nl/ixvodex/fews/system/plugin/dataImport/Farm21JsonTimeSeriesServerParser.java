/*
 * Downloads sensor data over HTTP and hands each JSON response to the sensor JSON parser, sending
 * the password as a bearer token. If the configured URL does not mention groups, the group list is
 * fetched first and one data request is made per group id. If it does, or if no group ids come
 * back, the configured URL itself is requested. Every data request carries the period given
 * through setPeriod, so setPeriod must run before parse or nothing is requested.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads sensor data from the Farm21 JSON API (v2).
 *
 * Needs :
 * - BearerToken (passed as password)
 * - GroupIds (requested from the organization when the url does not contain "groups")
 */
public class Farm21JsonTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {

    public static final String periodDateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final FastDateFormat periodDateFormat = FastDateFormat.getInstance(periodDateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
    private static final Logger log = LogManager.getLogger();
    /**
     * Stays null until setPeriod is called; parseGroupResponse makes no request while it is null.
     */
    private Period period = null;

    public Farm21JsonTimeSeriesServerParser() {
    }

    @Override
    public void parse(URL url, String userName, String password, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        parseJsonStream(timeSeriesContentHandler, url, password);
    }

    private void parseJsonStream(TimeSeriesContentHandler timeSeriesContentHandler, URL url, String bearerToken) throws IOException {
        List<String> groupIds = new ArrayList<>();
        // Any occurrence of "groups" in the URL, including in its query, counts as already
        // pointing at group data.
        if (!url.toString().contains("groups")) {
            groupIds = getOrganizationGroups(url, bearerToken);
        }
        StringBuilder urlBuilder = new StringBuilder(url.toString());
        if (groupIds.isEmpty()) {
            parseGroupResponse(timeSeriesContentHandler, bearerToken, urlBuilder);
            return;
        }
        for (String groupId: groupIds) {
            log.debug("Processing sensors from group %s", groupId);
            String baseUrl = url.toString();
            int queryIndex = baseUrl.indexOf('?');
            String query = queryIndex < 0 ? "" : baseUrl.substring(queryIndex);
            // The data URL is rebuilt from the original for each group, with the query moved to
            // the end. For example, ".../api?k=v" with group g1 becomes
            // ".../api/v2/groups/g1/data?k=v".
            urlBuilder = new StringBuilder(queryIndex < 0 ? baseUrl : baseUrl.substring(0, queryIndex));
            if (!urlBuilder.toString().endsWith("/")) {
                urlBuilder.append("/");
            }
            if (!urlBuilder.toString().endsWith("v2/")) {
                urlBuilder.append("v2/");
            }
            urlBuilder.append("groups/").append(groupId).append("/data").append(query);
            parseGroupResponse(timeSeriesContentHandler, bearerToken, urlBuilder);
        }
    }

    private void parseGroupResponse(TimeSeriesContentHandler timeSeriesContentHandler, String bearerToken, StringBuilder urlBuilder) throws IOException {
        // Parameters are joined with '?' or '&' depending on what the URL already holds, so
        // ".../data?k=v" continues as ".../data?k=v&start_date=...".
        if (!urlBuilder.toString().contains("?")) {
            urlBuilder.append("?");
        } else if (!urlBuilder.toString().endsWith("?") && !urlBuilder.toString().endsWith("&")) {
            urlBuilder.append("&");
        }
        if (period != null)
        {
            // Both bounds are formatted in GMT with milliseconds and then URL-encoded, which turns
            // the colons into %3A.
            urlBuilder.append("start_date=")
                    .append(URLEncoder.encode(periodDateFormat.format(period.getStartTime()), StandardCharsets.UTF_8));
            urlBuilder.append("&end_date=")
                    .append(URLEncoder.encode(periodDateFormat.format(period.getEndTime()), StandardCharsets.UTF_8));
            // Adds one sensor_data[] parameter for each name the JSON parser reads, so the request
            // asks for the same fields the parser looks for.
            for (String sensorIds: Farm21JSonTimeSeriesParser.farm21SensorParameters) {
                urlBuilder.append("&sensor_data[]=").append(URLEncoder.encode(sensorIds, StandardCharsets.UTF_8));
            }
            log.debug("url: %s",urlBuilder);
            parseJson(timeSeriesContentHandler, urlBuilder.toString(), bearerToken);
        }
        else
            log.warn("Config.Error: no relative view period set.");
    }

    private static void parseJson(TimeSeriesContentHandler timeSeriesContentHandler, String url, String bearerToken) throws IOException {
        try (InputStream inputStream = getHttpURLConnection(new URL(url), bearerToken).getInputStream())
        {
            new Farm21JSonTimeSeriesParser().parse(inputStream, timeSeriesContentHandler);
        }
    }

    private static List<String> getOrganizationGroups(URL url, String bearerToken) throws IOException {
        String groupUrl = url.toString();
        int queryIndex = groupUrl.indexOf('?');
        String query = queryIndex < 0 ? "" : groupUrl.substring(queryIndex);
        if (queryIndex >= 0) {
            groupUrl = groupUrl.substring(0, queryIndex);
        }
        // A trailing "v2" is cut together with the character before it. Once the slash and query
        // are added back, ".../api/v2?k=v" becomes ".../api/groups?k=v".
        if (groupUrl.endsWith("v2")) {
            groupUrl = groupUrl.substring(0, groupUrl.length()-3);
        }
        if (!groupUrl.endsWith("/")) {
            groupUrl = groupUrl + "/";
        }
        groupUrl = groupUrl + "groups" + query;
        // Opening the stream sends the request. HttpURLConnection throws an IOException for an
        // error status, and that exception propagates out of parse.
        try (InputStream inputStream = getHttpURLConnection(new URL(groupUrl), bearerToken).getInputStream()) {
            if (inputStream != null)
            {
                return new Farm21JSonTimeSeriesParser().parseGroups(inputStream);
            }
        }
        return new ArrayList<>();
    }

    private static HttpURLConnection getHttpURLConnection(URL url, String bearerToken) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // The connection times out after 10 seconds and each read after 60 seconds, raising an
        // exception instead of leaving the import hanging.
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(60000);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Authorization", "Bearer " + bearerToken);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        return urlConnection;
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }
}
