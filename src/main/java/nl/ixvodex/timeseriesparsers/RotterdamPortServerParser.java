package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * For each configured header, sends one GET request with the period, the location and the first
 * qualifier as procedure. The response is handed to RotterdamPortJsonParser. The login name is
 * sent as the "apikey" request header.
 */
public class RotterdamPortServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer {
    private static final Logger log = LogManager.getLogger();

    //ISO8601 format
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Request times include milliseconds, for example "06:00:00.000Z".
     */
    private static final SimpleDateFormat urlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private TimeSeriesContentHandler contentHandler = null;
    private Period period = null;
    private TimeSeriesHeader[] headers = null;

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    @Override
    public void parse(URL hostUrl, String loginName, String passwd, TimeSeriesContentHandler contentHandler) throws Exception {

        // Both formats are static and shared by all instances, so GMT is set again before any
        // formatting.
        RotterdamPortServerParser.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        RotterdamPortServerParser.urlDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Get wanted parameters from import ID map
        if (headers == null || headers.length == 0) throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
        // Get product file period
        if (period == null) {
            long timeNow = System.currentTimeMillis();
            period = new Period(timeNow - 3600000, timeNow);
            throw new Exception("No time period defined. Configure this in your import.");
        }
        // Set the content handler (TimeSeriesDataHandler)
        this.contentHandler = contentHandler;
        // Set the base URL for each API call
        String baseUrl = getBaseUrl(hostUrl).toString();
        // Create a JSON factory for each server parser
        JsonFactory jFactory = new JsonFactory();
        // Fetch data for each specified time series
        for (TimeSeriesHeader header : this.headers) {
            parseTimeSeries(header, baseUrl, jFactory, loginName);
        }
    }

    /**
     * UnknownHostException and JsonParseException are subclasses of IOException, so they must be
     * caught before it. Those two end the whole import. Other I/O failures, such as a non-200
     * response or a timeout, are only logged, and the next series is fetched.
     */
    private void parseTimeSeries(TimeSeriesHeader header, String baseUrl, JsonFactory jFactory, String apiKey) throws Exception {
        if(header.getQualifierId(0) == null){
            log.warn(String.format("Unable to create url for time series with location id %s and parameter id %s, as no qualifier id is configured. Skipping time series.", header.getLocationId(), header.getParameterId()));
            return;
        }

        // Obtain URL for request
        String urlString = (baseUrl + "&location=" + header.getLocationId() + "&procedure=" + header.getQualifierId(0)).replace(" ", "%20");
        // Send GET HTTP request for given URL
        try (InputStream response = getInputStream(urlString, apiKey)){
            handleResponse(jFactory, response, header);
        } catch (UnknownHostException e){
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", urlString, e.getMessage()));
        } catch (JsonParseException e) {
            throw new IOException(String.format("Invalid json found at URL %s: %s", urlString, e.getMessage()));
        } catch (IOException e) {
            log.warn(String.format("Failed to import data for location %s, parameter %s, URL %s, message %s", header.getLocationId(), header.getParameterId(), urlString, e.getMessage()));
        }
    }

    private void handleResponse(JsonFactory jFactory, InputStream response, TimeSeriesHeader header) throws IOException {
        new RotterdamPortJsonParser().parse(jFactory, response, contentHandler, header);
    }

    /**
     * Constructs the base URL to start building the individual requests.
     *
     * @param url The base url where the requests have to be sent.
     * @return A string builder with the resource path
     */
    private StringBuilder getBaseUrl(URL url) {
        // Obtain builder
        StringBuilder baseUrl = new StringBuilder(url.toString());

        // Set up basic URL format
        if (baseUrl.indexOf("?") == -1) baseUrl.append("?");
        else if (baseUrl.charAt(baseUrl.length() - 1) != '?' && baseUrl.charAt(baseUrl.length() - 1) != '&') baseUrl.append("&");

        // Set wanted time period
        Date wantedStartTime = period.getStartDate();
        Date wantedEndTime = period.getEndDate();
        String strWantedStartTime = urlDateFormat.format(wantedStartTime);
        String strWantedEndTime = urlDateFormat.format(wantedEndTime);
        baseUrl.append("from-time=" + strWantedStartTime);
        baseUrl.append("&to-time=" + strWantedEndTime);

        return baseUrl;
    }

    /**
     * Fetches an InputStream for the parsing of the response of the sent request. This method handles the initialization of the request. The apiKey is
     * sent as request property.
     *
     * @param url    The url where the request must be sent.
     * @param apiKey The APIKey that is provided by the used interface.
     * @return The InputStream that can be parsed in order to retrieve the data from the received response.
     * @throws Exception
     */
    private static InputStream getInputStream(String url, String apiKey) throws Exception {

        // Turn it into URL class
        URL urlAddress;
        try {
            urlAddress = new URL(url);
        } catch (MalformedURLException e) {
            log.error(String.format("Invalid request URL %s: %s", url, e.getMessage()));
            throw new IOException(String.format("Invalid request URL %s: %s", url, e.getMessage()));
        }

        // Open HTTP connection
        HttpURLConnection connection = (HttpURLConnection) urlAddress.openConnection();
        connection.setRequestMethod("GET");
        // Both the read and connect timeouts are 15 seconds.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        connection.setRequestProperty("apikey", apiKey);

        // Connect and get response
        int responseCode = connection.getResponseCode();
        // Any code other than 200, including redirects, raises an IOException that parseTimeSeries
        // logs before moving to the next series.
        if (responseCode != 200) {
            String responseMessage = connection.getResponseMessage();
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) errorStream.close();
            connection.disconnect();
            throw new IOException(String.format("Invalid response code %d: %s.", responseCode, responseMessage));
        }

        // Response code 200; retrieve inputstream
        return connection.getInputStream();
    }

}
