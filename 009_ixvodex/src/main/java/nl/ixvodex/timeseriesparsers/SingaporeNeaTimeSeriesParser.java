/*
 * Fetches one JSON document per Singapore calendar day in the configured period and streams its
 * readings into a time series content handler. setPeriod must run before parse, which reads the
 * stored period. parse converts the period bounds to Singapore local dates and requests each date
 * over HTTP with a date query parameter. It passes each response stream to the static Jackson pull
 * parser, which skips the metadata block, sets the handler's time from each item's timestamp and
 * emits one value per station reading. A single header object is reused, with its location id
 * overwritten for every reading.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses dynamically from REST/HTTP call, one JSON request per day of the period.
 */
public final class SingaporeNeaTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {
    private static final Logger log = LogManager.getLogger();
    private static final int CONNECTION_TIME_OUT = 30000;
    private static final ZoneId SINGAPORE_ZONE_ID = ZoneId.of("Asia/Singapore");
    private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Stays null until setPeriod is called; parse dereferences it, so calling parse first fails
     * with a NullPointerException.
     */
    private Period period = null;

    @Override
    public void setPeriod(Period period) {
        // Identity comparison with the ANY_TIME constant. Both ends take the current moment, so
        // the date range collapses to a single date: today in Singapore.
        if (period == Period.ANY_TIME) {
            this.period = new Period(System.currentTimeMillis(), System.currentTimeMillis());
            return;
        }
        this.period = period;
    }

    @Override
    public void parse(URL uri, String uriParameters, String suffix, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        // Both bounds are converted in the Singapore zone, not UTC. An instant at 17:00 UTC is
        // already 01:00 the next day in Singapore, so that next date is requested.
        List<LocalDate> datesBetween = getDatesBetween(
                Instant.ofEpochMilli(period.getStartTime()).atZone(SINGAPORE_ZONE_ID).toLocalDate(),
                Instant.ofEpochMilli(period.getEndTime()).atZone(SINGAPORE_ZONE_ID).toLocalDate()
        );

        for (LocalDate localDate : datesBetween) {
            // The connection and stream are closed for each day even when parsing throws. Any
            // failing day ends the loop, so later dates are not requested.
            try (AutoCloseableHttpURLConnection urlConnection = getDailyJsonData(uri, localDate);
                 InputStream uriResource = urlConnection.getInputStream()) {
                parseJsonStreamValues(timeSeriesContentHandler, uriResource);
            }
        }
    }

    private static List<LocalDate> getDatesBetween(LocalDate startLocalDate, LocalDate endLocalDate) {
        // datesUntil excludes its argument, so adding one day makes the end date inclusive; equal
        // start and end give one date. A start exactly one day after the end gives an empty list,
        // and a start further after the end makes datesUntil throw IllegalArgumentException.
        return startLocalDate.datesUntil(endLocalDate.plusDays(1)).collect(Collectors.toList());
    }

    @SuppressWarnings("OverlyComplexMethod")
    static void parseJsonStreamValues(TimeSeriesContentHandler timeSeriesContentHandler, InputStream uriResource) throws IOException {
        JsonFactory factory = new JsonFactory();
        TimeZone singaporeTimeZone = TimeZone.getTimeZone("Asia/Singapore");
        // One header is shared by every reading in this stream; only its location id changes
        // between readings.
        DefaultTimeSeriesHeader timeSeriesHeader = createHeader();

        try (JsonParser jsonParser = factory.createParser(new InputStreamReader(uriResource, StandardCharsets.UTF_8))) {

            // Walks the top-level tokens until the root object closes or input ends. Each helper
            // acts only when the current field name matches its key, so other fields are passed
            // over.
            while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.getCurrentToken() != null) {
                skipMetaData(jsonParser);

                parseTimeSeries(timeSeriesContentHandler, singaporeTimeZone, timeSeriesHeader, jsonParser);
            }
        }
    }

    private static void parseTimeSeries(TimeSeriesContentHandler timeSeriesContentHandler, TimeZone singaporeTimeZone, DefaultTimeSeriesHeader timeSeriesHeader, JsonParser jsonParser) throws IOException {
        if (TextUtils.equals("items", jsonParser.getCurrentName())) {
            // The outer loop steps through the item objects and the inner loop steps through the
            // fields of one item. Values are applied with whatever time was last set, so an item's
            // timestamp must come before its readings.
            while (jsonParser.nextToken() != JsonToken.END_ARRAY && jsonParser.getCurrentToken() != null) {

                while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.getCurrentToken() != null) {
                    parseTime(timeSeriesContentHandler, singaporeTimeZone, jsonParser);

                    parseLocationsAndValues(timeSeriesContentHandler, timeSeriesHeader, jsonParser);
                }
            }
        }
    }

    private static DefaultTimeSeriesHeader createHeader() {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setTimeStep(SimpleEquidistantTimeStep.FIVE_MINUTES);
        return timeSeriesHeader;
    }

    private static void parseTime(TimeSeriesContentHandler timeSeriesContentHandler, TimeZone singaporeTimeZone, JsonParser jsonParser) throws IOException {
        if (TextUtils.equals("timestamp", jsonParser.getCurrentName())) {
            // Moves onto the timestamp string. The second nextToken below moves past it to the
            // next field name, so parseLocationsAndValues in the same loop iteration can see
            // "readings".
            jsonParser.nextToken();
            // The pattern has no offset, so the text is interpreted together with the Singapore
            // time zone passed alongside it.
            timeSeriesContentHandler.setTime(singaporeTimeZone, "yyyy-MM-dd'T'HH:mm:ss", jsonParser.getText());
            jsonParser.nextToken();
        }
    }

    private static void skipMetaData(JsonParser jsonParser) throws IOException {
        if (TextUtils.equals("metadata", jsonParser.getCurrentName())) {

            // Drains the metadata object token by token. The stations array is drained separately
            // because the END_OBJECT of a nested station would otherwise end this loop early.
            while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.getCurrentToken() != null) {

                if (TextUtils.equals("stations", jsonParser.getCurrentName())) {
                    while (jsonParser.nextToken() != JsonToken.END_ARRAY && jsonParser.getCurrentToken() != null) {
                    }
                }
            }
        }
    }

    private static void parseLocationsAndValues(TimeSeriesContentHandler timeSeriesContentHandler, DefaultTimeSeriesHeader timeSeriesHeader, JsonParser jsonParser) throws IOException {
        if (TextUtils.equals("readings", jsonParser.getCurrentName())) {

            while (jsonParser.nextToken() != JsonToken.END_ARRAY && jsonParser.getCurrentToken() != null) {
                String locationId = null;
                // NaN marks "no value seen yet" for this reading.
                float value = Float.NaN;

                while (jsonParser.nextToken() != JsonToken.END_OBJECT && jsonParser.getCurrentToken() != null) {

                    if (TextUtils.equals("station_id", jsonParser.getCurrentName())) {
                        jsonParser.nextToken();

                        locationId = jsonParser.getText();
                    }

                    if (TextUtils.equals("value", jsonParser.getCurrentName())) {
                        jsonParser.nextToken();

                        // getFloatValue needs a numeric token, so a string or null value makes
                        // Jackson throw.
                        value = jsonParser.getFloatValue();
                    }
                }

                // A reading without a station id or value, or whose value is NaN, aborts the whole
                // parse.
                if (locationId == null || Float.isNaN(value)) {
                    throw new IllegalArgumentException("Error parsing JSON data");
                }

                // The same header instance is updated and handed over again for every reading.
                timeSeriesHeader.setLocationId(locationId);
                timeSeriesContentHandler.setTimeSeriesHeader(timeSeriesHeader);
                timeSeriesContentHandler.setValue(value);

                timeSeriesContentHandler.applyCurrentFields();
            }
        }
    }

    private static AutoCloseableHttpURLConnection getDailyJsonData(URL url, LocalDate date) throws IOException {
        // The query is appended with "?", so the base URL must not already carry a query string.
        String parameterizedURL = url + "?date=" + date.format(dateFormat);
        log.info("SingaporeNeaTimeSeriesParser Requesting data : {}", parameterizedURL);

        // The callback runs while the connection opens. getResponseCode sends the request, with 30
        // second connect and read timeouts, and any status other than 200 throws an IOException
        // that stops parse.
        return HttpUtils.openConnection(new URL(parameterizedURL), urlConnection -> {
            HttpURLConnection urlConn = (HttpURLConnection) urlConnection;
            urlConn.setConnectTimeout(CONNECTION_TIME_OUT);
            urlConn.setReadTimeout(CONNECTION_TIME_OUT);
            urlConn.setDoInput(true);
            final int responseCode = urlConn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("SingaporeNeaTimeSeriesParser Error: server returned status code " + responseCode);
            }
        });
    }
}
