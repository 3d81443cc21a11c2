/*
 * Fetches time series from a web service as JSON and feeds the events to the content handler. The
 * host sets the wanted headers, the period and a key-to-uuid property table before calling parse.
 * For each header the uuid is looked up under "parameterId,locationId". The uuid and the period's
 * start and end in epoch milliseconds are appended to the base URL. Each response is scanned token
 * by token for an "events" array whose "timestamp" and "max" members become time/value pairs. A
 * failed connection stops the remaining headers, while any other error only skips the current
 * header.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DdscTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer,
                                                   PeriodConsumer, PropertiesConsumer {

    private static final Logger log = LogManager.getLogger();
    public static final String DATETIME = "timestamp";
    public static final String VALUE = "max";
    /**
     * Marks a missing value. The handler is told to treat it as missing, and processJsonEvents
     * also uses it to mean that no value has been read yet.
     */
    public static final int MISSING_VALUE = -999;
    public static final String EVENTS = "events";
    private TimeSeriesHeader[] headers = null;
    private Period period = null;
    /**
     * Raw map filled by setProperties: keys of the form "parameterId,locationId" map to the
     * service's series uuid as a String.
     */
    private final Map uuidMap = new HashMap();

    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] headers) {
        this.headers = ObjectUtils.unsafe(headers);
    }

    @Override
    public void setPeriod(final Period period) {
        this.period = period;
    }

    @Override
    public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler handler) throws IOException {

        if (period == Period.ANY_TIME)
            throw new IllegalArgumentException("contentHandler.getWantedPeriod() == Period.ANY_TIME");

        final Date startDate = period.getStartDate();
        final Date endDate = period.getEndDate();

        // The query bounds are the period's start and end as epoch milliseconds.
        String query = "?start=" + startDate.getTime() + "&end=" + endDate.getTime();
        for (int i = 0; i < headers.length; i++) {
            TimeSeriesHeader header = headers[i];
            try {

                DefaultTimeSeriesHeader aliasHeader = new DefaultTimeSeriesHeader();
                aliasHeader.setLocationId(header.getLocationId());
                aliasHeader.setParameterId(header.getParameterId());

                // An alias carrying only location and parameter is registered under index i and
                // selected before the uuid lookup. A header without a uuid is skipped after its
                // alias already exists.
                handler.addMissingValue(MISSING_VALUE);
                handler.createTimeSeriesHeaderAlias(i, aliasHeader);
                handler.setTimeSeriesHeader(i);

                String key = header.getParameterId() + "," + header.getLocationId();
                String uuid = ((String)uuidMap.get(key));
                if (uuid == null) {
                    log.warn("No uuid mapping found for '" + key + "'");
                    continue;
                }
                // The base URL is joined directly with the uuid, so it must already end with a
                // path separator.
                final URL seriesUrl = new URL(url.toExternalForm() + uuid + "/" + query + "&format=json");
                log.info("Processing timeseries url: " + seriesUrl);

                try (InputStream stream = (openHttpInputStream(seriesUrl.toExternalForm(), username, password))) {
                    if (stream != null) {
                        parseEvents(handler, stream);
                    }
                }
            }
            catch (final ConnectException e) {
                log.warn("Can not connect to %s %s", url, e);
                break;
            }
            catch (final Exception e) {
                log.warn("Can not parse data for %s %s", header, e);
            }
        }

    }

    /**
     * Sends the credentials as custom request headers named username and password, with a
     * 15-second read timeout.
     */
    private static InputStream openHttpInputStream(final String url, final String username, final String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setReadTimeout(15000);
        connection.setRequestProperty("username", username);
        connection.setRequestProperty("password", password);
        connection.connect();
        return connection.getInputStream();
    }

    static void parseEvents(final TimeSeriesContentHandler handler, final InputStream stream) throws IOException {

        if(stream != null) {
            try (JsonParser parser = new JsonFactory().createParser(stream)) {
                boolean foundEvents = false;
                JsonToken token;

                // The token after the "events" field name has already been consumed here when
                // processJsonEvents starts, so that method begins inside the array.
                while((token = parser.nextToken()) != null) {

                    // if events keyword not found, don't start process it
                    if (token == JsonToken.FIELD_NAME && TextUtils.equals(EVENTS, parser.getCurrentName())) {
                        foundEvents = true;
                        continue;
                    }
                    else if (foundEvents) {
                        processJsonEvents(handler, parser);
                        foundEvents = false;
                    }
                }
            }
        }

    }

    /**
     * Pairs "max" and "timestamp" members in either order and applies the pair once both are seen,
     * then resets them. Reading stops at the first END_ARRAY. A max of exactly -999 is never
     * applied because it equals the not-yet-read marker.
     */
    private static void processJsonEvents(final TimeSeriesContentHandler handler, final JsonParser parser) throws IOException {
        float value = MISSING_VALUE;
        String time = null;
        while(parser.nextToken() != JsonToken.END_ARRAY) {
            String key = parser.getCurrentName();
            if (VALUE.equals(key)) {
                parser.nextToken();
                value = parser.getFloatValue();
            }
            else if (DATETIME.equals(key)) {
                parser.nextToken();
                time = parser.getText();
            }

            if (time != null && value != MISSING_VALUE) {
                // The timestamp text is parsed as epoch milliseconds. Non-numeric text throws, and
                // that header is skipped.
                handler.setTime(Long.parseLong(time));
                handler.setValue(value);
                handler.applyCurrentFields();
                value = MISSING_VALUE;
                time = null;
            }
        }
    }

    @Override
    public void setProperties(final Properties properties) {
        // Each property key becomes a lookup key as is. A repeated key keeps the last value.
        for (int i = 0; i < properties.size(); i++) {
            String key = properties.getKey(i);
            String value = properties.getString(i);
            uuidMap.put(key, value);
        }
    }
}
