/*
 * Fetches one JSON time series per header over HTTP and feeds it to the content handler.
 * setPeriod, setProperties and setTimeSeriesHeaders must be called before parse. For each header,
 * parse sets it on the handler, builds a GET URL from the base URL, location id, parameter id and
 * formatted period, reads the body with CanadaDFOJsonParser, and optionally sleeps. An unknown
 * host or invalid JSON aborts the whole run. Other I/O failures, including non-200 responses, are
 * logged and the next header is tried.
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
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser for Canada Department of Fisheries and Oceans time series server providing time series data like water level
 * and wind data near the coast of Canada.
 * <p>
 * Base URL of the server: <a href="https://api-iwls.dfo-mpo.gc.ca/api/v1/">https://api-iwls.dfo-mpo.gc.ca/api/v1/</a>
 * <p>
 * Wanted locations and Parameters are retrieved from the parser. These should be supplied in the id-map.
 * A full id-map would read for example:
 * <p>
 * {@code <idMap xmlns="http://www.ixvodex.nl/fews/PI" version="1.2">}<br>
 * {@code <parameter externalId="125_hour_averaged" internalId="125_hour_averaged" localDataOnly="false"/>}<br>
 * {@code <location externalId="07693" internalId="07693" localDataOnly="false"/>}<br>
 * {@code </idMap>}
 * <p>
 * An example query completed by this parser is the following:
 * <p>
 * <a
 * href="https://api-iwls.dfo-mpo.gc.ca/api/v1/stations/07693/data?time-series-code={parameter}&from=2021-07-26T10:00:00Z&to=2021-08-03T10:00:00Z">https://api-iwls.dfo-mpo.gc.ca/api/v1/stations/07693/data?time-series-code=125_hour_averaged&from=2021-07-26T10:00:00Z&to=2021-08-03T10:00:00Z</a>
 */
public class CanadaDFOServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer, TimeSeriesHeadersConsumer {
    /**
     * The zone is written as a literal 'Z' and the format is fixed to GMT, so times read like
     * 2021-07-26T10:00:00Z in UTC.
     */
    private final FastDateFormat urlDateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);
    private String fromTime = null;
    private String toTime = null;
    private TimeSeriesHeader[] timeSeriesHeaders = null;
    private static final Logger log = LogManager.getLogger();
    /**
     * Zero, the default, means no pause between requests.
     */
    private long pauseForMillisecondsBetweenCalls = 0;

    @Override
    public void setPeriod(Period period) {
        this.fromTime = urlDateTimeFormat.format(period.getStartTime());
        this.toTime = urlDateTimeFormat.format(period.getEndTime());
    }

    @Override
    public void setProperties(Properties properties) {
        pauseForMillisecondsBetweenCalls = properties.getInt("pauseForMillisecondsBetweenCalls", 0);
    }

    @Override
    public void parse(URL url, String ignoredId, String ignoredPass, TimeSeriesContentHandler handler) throws Exception {
        for (TimeSeriesHeader header : timeSeriesHeaders) {
            handler.setTimeSeriesHeader(header);
            // The location id is appended straight to the URL, so the URL must end where a
            // location belongs: ".../stations/" plus 07693 gives ".../stations/07693/data?...".
            // The parameter and times are URL-encoded, so ':' becomes %3A.
            final String requestUrl = url + header.getLocationId() + "/data?time-series-code=" +
                URLEncoder.encode(header.getParameterId(), StandardCharsets.UTF_8) + "&from=" +
                URLEncoder.encode(fromTime, StandardCharsets.UTF_8) + "&to=" + URLEncoder.encode(toTime, StandardCharsets.UTF_8);
            try (InputStream inputStream = getInputStream(requestUrl)) {
                CanadaDFOJsonParser jsonParser = new CanadaDFOJsonParser();
                jsonParser.parse(new JsonFactory(), inputStream, handler);
            } catch (UnknownHostException e) {
                throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, e.getMessage()));
            } catch (JsonParseException e) {
                throw new IOException(String.format("Invalid json found at URL %s: %s", url, e.getMessage()));
            } catch (IOException e) {
                log.warn("Failed to import data for URL {}, message {}", requestUrl, e.getMessage());
            }
            // The pause also follows requests that failed and were only logged.
            if (pauseForMillisecondsBetweenCalls != 0)
                ThreadUtils.sleep(pauseForMillisecondsBetweenCalls);
        }
    }

    private static InputStream getInputStream(String requestUrl) throws Exception {
        final URL url;
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            log.error("Invalid request URL {}: {}", requestUrl, e.getMessage());
            // parse's general IOException clause catches this, so a malformed URL skips only this
            // header, after both an error and a warning are logged.
            throw new IOException(String.format("Invalid request URL %s: %s", requestUrl, e.getMessage()));
        }
        HttpURLConnection myURLConnection = (HttpURLConnection)url.openConnection();
        myURLConnection.setRequestMethod("GET");
        int myURLConnectionCode = myURLConnection.getResponseCode();
        // Any status but 200 disconnects and throws. parse logs it and moves on to the next
        // header.
        if (myURLConnectionCode != 200) {
            String responseMessage = myURLConnection.getResponseMessage();
            myURLConnection.disconnect();
            throw new IOException(String.format("Invalid response code %d: %s.", myURLConnectionCode, responseMessage));
        }
        return myURLConnection.getInputStream();
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        this.timeSeriesHeaders = ObjectUtils.unsafe(timeSeriesHeaders);
    }
}
