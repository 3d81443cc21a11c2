/*
 * Imports time series from an HTTP JSON API in one of two URL schemes, chosen by the "version"
 * property (v1 or v2). parse checks that headers exist, that the URL matches the version, and that
 * a period is set. It then builds one base URL carrying the period. For each header, it adds
 * location and observation type parameters and follows pages: the version's JSON reader writes a
 * page into the handler and returns the next page URL, or null to stop. An AuthProvider, when set,
 * adds one request header to every call. The setters must be called before parse.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.AuthProviderConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DigitalDeltaTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, AuthProviderConsumer, PropertiesConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * The same pattern formats the request times and is passed to the JSON readers along with each
     * response.
     */
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ssZ";
    public final FastDateFormat dateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.US, null);
    private Period period = null;
    private TimeSeriesHeader[] headers = null;
    private AuthProvider authProvider = null;
    /**
     * Lower-cased in setProperties. Only "v1" and "v2" survive getBaseUrl, and "v1" is the
     * default.
     */
    private String version = "v1";

    @Override
    public void parse(URL url, String username, String password, TimeSeriesContentHandler handler) throws Exception {
        if (headers == null || headers.length == 0)
            throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");

        // Runs before the period check, so a version and URL mismatch is reported even when no
        // period is set.
        checkVersionAndUrlCompatibility(url);
        if (period == null) {
            throw new Exception("No time period defined. Configure this in your import.");
        }
        String baseUrl = getBaseUrl(url);

        JsonFactory factory = new JsonFactory();
        for (TimeSeriesHeader header : headers)
            parseTimeSeries(header, baseUrl, factory, handler, authProvider);
    }

    private void checkVersionAndUrlCompatibility(URL url) throws Exception {
        // v1 needs "/1.0/" in the URL and v2 needs "/2.0/", so version v2 with ".../1.0/..."
        // fails. Any other version passes here and is rejected in getBaseUrl.
        if (("v1".equals(version) && !url.toString().contains("/1.0/")) ||
            ("v2".equals(version) && !url.toString().contains("/2.0/"))) {
            throw new Exception("Config.Error: the configured url does not match with the configured version. Please check your configuration.");
        }
    }

    private String getBaseUrl(URL url) throws Exception {
        String result = url.toString();
        if (!result.contains("?"))
            result = result +"?";
        else {
            if (result.charAt(result.length()-1) != '&') {
                result = result + "&";
            }
        }
        Date start = period.getStartDate();
        Date end = period.getEndDate();
        String startParam;
        String endParam;
        String startValue = dateFormat.format(start);
        String endValue = dateFormat.format(end);
        if (version.equals("v1")) {
            startParam = "start=";
            endParam = "&end=";
        } else if (version.equals("v2")) {
            startParam = "startTime=";
            endParam = "&endTime=";
        } else {
            throw new Exception("Config.Error: Unsupported version of DigitalDelta import. Please check your configuration, version should be v1 or v2.");
        }
        // Only the formatted times are URL-encoded. The result always ends with the end time
        // parameter, so parseTimeSeries can append "&locationCode=..." directly.
        result = result + startParam + URLEncoder.encode(startValue, StandardCharsets.UTF_8);
        result = result + endParam + URLEncoder.encode(endValue, StandardCharsets.UTF_8);
        return result;
    }

    private void parseTimeSeries(TimeSeriesHeader header, String baseUrl, JsonFactory jFactory,
                                 TimeSeriesContentHandler handler, AuthProvider authProvider) throws Exception {
        handler.setTimeSeriesHeader(header);
        String requestUrl = "";
        // v1 names the parameter observationType and v2 observationTypeId, both set from the
        // header's parameter id. Anything but v1 is treated as v2 here, because getBaseUrl has
        // already rejected other versions.
        if (version.equals("v1")) {
            requestUrl = String.format("%s&locationCode=%s&observationType=%s", baseUrl, header.getLocationId(), header.getParameterId());
        } else {
            requestUrl = String.format("%s&locationCode=%s&observationTypeId=%s", baseUrl, header.getLocationId(), header.getParameterId());
        }

        // Each reader call consumes one page and returns the next page URL. It returns null after
        // the last page, which ends the loop.
        while(requestUrl != null) {
            try (InputStream inputStream = getInputStream(requestUrl, authProvider)) {
                if (version.equals("v1")) {
                    requestUrl = DigitalDeltaV1JsonParser.readV1Events(jFactory, handler, inputStream, datePattern);
                } else {
                    requestUrl = DigitalDeltaV2JsonParser.readV2Events(jFactory, handler, inputStream, datePattern, header);
                }
            } catch (UnknownHostException e) {
                throw new IOException(String.format("Unable to connect to host at URL %s: %s", baseUrl, e.getMessage()));
            } catch (JsonParseException e) {
                throw new IOException(String.format("Invalid json found at URL %s: %s", requestUrl, e.getMessage()));
            } catch (IOException e) {
                log.warn("Failed to import data for location {}, parameter {}, URL {}, message {}", header.getLocationId(), header.getParameterId(), requestUrl, e.getMessage());
                // Other I/O failures, non-200 responses included, drop the remaining pages of this
                // header, but parse continues with the next header.
                return;
            }
        }
    }

    private static InputStream getInputStream(String requestUrl, AuthProvider authProvider) throws Exception {
        final URL url;
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            throw new IOException(String.format("Invalid request URL %s: %s", requestUrl, e.getMessage()));
        }
        HttpURLConnection myURLConnection = (HttpURLConnection)url.openConnection();
        // Without an AuthProvider no authorization header is sent. The request uses
        // HttpURLConnection's default GET method.
        if (authProvider != null) {
            myURLConnection.setRequestProperty(authProvider.getAuthorizationKey(), authProvider.getAuthorizationValue());
        }

        int myURLConnectionCode = myURLConnection.getResponseCode();
        if (myURLConnectionCode != 200) {
            String responseMessage = myURLConnection.getResponseMessage();
            InputStream errorStream = myURLConnection.getErrorStream();
            // The error stream, when present, is closed before disconnecting. The status code and
            // message go into the IOException.
            if (errorStream != null) errorStream.close();
            myURLConnection.disconnect();
            throw new IOException(String.format("Invalid response code %d: %s.", myURLConnectionCode, responseMessage));
        }
        return myURLConnection.getInputStream();
    }

    /**
     * Drops the first and last characters, normally braces, and splits on commas. The first item
     * that contains "access_token" and splits on ':' into more than one piece gives its second
     * piece with quotes removed; if no item does, the result is null. For example,
     * {"access_token":"abc","n":1} yields abc.
     */
    private static String getAccessTokenFromResponse(String str) {
        final String accessTokenField = "access_token";
        String[] tokens = TextUtils.split(str.substring(1, str.length() -1), ',');
        for (String item : tokens) {
            if (item.contains(accessTokenField)) {
                String[] accessToken = TextUtils.split(item, ':', '"');
                if (accessToken.length > 1)
                    return TextUtils.removeCharacters(accessToken[1], new char[]{'"'});
            }
        }
        return null;
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }
    @Override
    public void setTimeSeriesHeaders( TimeSeriesHeader[] timeSeriesHeaders ) {
        this.headers = timeSeriesHeaders;
    }
    @Override
    public void setAuthTokenProvider(AuthProvider authProvider) {this.authProvider = authProvider;}
    @Override
    public void setProperties (Properties properties) {
        // Lower-casing lets "V2" select v2.
        this.version = properties.getString("version", "v1").toLowerCase();
    }
}
