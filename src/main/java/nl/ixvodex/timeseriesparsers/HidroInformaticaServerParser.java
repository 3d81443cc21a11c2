/*
 * Downloads data for each configured location from an HTTP JSON service and hands each response to
 * HidroInformaticaJsonParser. setPeriod and setTimeSeriesHeaders must be called before parse,
 * which fails without headers or a period. The request URL is the configured URL plus the period's
 * start and end dates (yyyy-MM-dd, GMT), the URL-encoded location id, and "/?format=json". The
 * username is sent as an "apikey" request header. An unknown host or invalid JSON aborts the
 * import, while other I/O failures for one location are only logged so the next location is still
 * tried.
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

public class HidroInformaticaServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer {
    private final static Logger log = LogManager.getLogger();

    private final static String datePattern = "yyyy-MM-dd";
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
    private final static SimpleDateFormat urlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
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
    public void parse(URL url, String username, String password, TimeSeriesContentHandler contentHandler) throws Exception {
        // The formatters are static and shared, so their zone is set to GMT on every parse before
        // they format the period.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        urlDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (headers == null || headers.length == 0)
            throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");

        // Without a configured period the import fails.
        if (period == null) {
            long currentDate = System.currentTimeMillis();
            period = new Period(currentDate - (60 * 60 * 1000), currentDate);
            throw new Exception("No time period defined. Configure this in your import.");
        }

        this.contentHandler = contentHandler;

        // The date part is built once and reused for every location.
        String baseUrl = getBaseUrl(url).toString();
        JsonFactory factory = new JsonFactory();

        for (TimeSeriesHeader header : headers) {
            parseTimeSeries(header, baseUrl, factory, username);
        }
    }

    private void parseTimeSeries(TimeSeriesHeader header, String baseUrl, JsonFactory factory, String username) throws Exception {
        // URLEncoder turns spaces in the location id into '+' and escapes reserved characters, so
        // the id stays a single path segment.
        String url = baseUrl + "/" + URLEncoder.encode(header.getLocationId(), "utf-8") + "/?format=json";
        try (InputStream inputStream = getInputStream(url, username)) {
            handleResponse(factory, inputStream, header);
        } catch (UnknownHostException e) {
            throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
        } catch (JsonParseException e) {
            throw new IOException(String.format("Invalid json found at URL %s: %s", url, e.getMessage()));
        } catch (IOException e) {
            log.warn(String.format("Failed to import data for location %s, parameter %s, URL %s, message %s",
                    header.getLocationId(), header.getParameterId(), url, e.getMessage()));
        }
    }

    private void handleResponse(JsonFactory factory, InputStream stream, TimeSeriesHeader header) throws IOException {
        // A fresh JSON parser is made per location, so no state carries over between responses.
        final HidroInformaticaJsonParser parser = new HidroInformaticaJsonParser();
        parser.parse(factory, stream, contentHandler, header);
    }

    private StringBuilder getBaseUrl(URL url) {
        StringBuilder baseUrl = new StringBuilder(url.toString());
        final Date startDate = period.getStartDate();
        final Date endDate = period.getEndDate();
        final String strStartDate = urlDateFormat.format(startDate);
        final String strEndDate = urlDateFormat.format(endDate);
        baseUrl.append("/" + strStartDate);
        baseUrl.append("/" + strEndDate);
        return baseUrl;
    }

    /**
     * The second argument is sent as the "apikey" request header; parseTimeSeries passes the
     * username here.
     */
    private static InputStream getInputStream(String urlString, String apikey) throws Exception {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            log.error(String.format("Invalid request URL %s: %s", urlString, e.getMessage()));
            throw new IOException(String.format("Invalid request URL %s: %s", urlString, e.getMessage()));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // Both connecting and reading give up after 15 seconds.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        connection.setRequestProperty("apikey", apikey);

        // Starts the query
        int responseCode = connection.getResponseCode();

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:  //Response code is 200
                return connection.getInputStream();
            default:
                // For any code other than 200, the error stream is closed and the connection
                // released before an IOException reports the code and message.
                String responseMessage = connection.getResponseMessage();
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) errorStream.close();
                connection.disconnect();
                throw new IOException(String.format("Invalid response code %d: %s.", responseCode, responseMessage));
        }
    }
}
