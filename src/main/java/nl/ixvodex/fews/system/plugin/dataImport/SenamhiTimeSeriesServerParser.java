/*
 * Imports time series from an HTTP server that answers in JSON. parse takes the configured server
 * URL and appends from and to dates taken from the period. It then reads the response as a token
 * stream and hands each complete data entry to the content handler as one value. setPeriod must be
 * called before parse, otherwise parse fails. Each distinct station/variable pair gets one header
 * alias, numbered from 0 in the order the pairs are first seen.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class SenamhiTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {
    private static final Logger log = Logger.getLogger(SenamhiTimeSeriesServerParser.class);

    /**
     * Query dates carry only the calendar day, in GMT, so the time of day of the period bounds is
     * dropped.
     */
    private static final SimpleDateFormat urlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static {
        urlDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * The text holds no zone, so the handler's default time zone is applied when a D_DATADATE
     * value is parsed.
     */
    private static final String dataDatePattern = "yyyy-MM-dd'T'HH:mm:ss";

    private static final int MAX_INCOMPLETE_DATA_WARNINGS = 10;

    private Period period = null;

    @Override
    public void parse(URL serverUrl, String diagnosticsLocationId, String diagnosticsHandlerId,
	    final TimeSeriesContentHandler importHandler) throws Exception {

        // Without a period this call throws, but it first stores a period covering the last hour.
        // A later call on the same instance then runs with that window instead of failing again.
        if(period == null) {
            // set a Period of an hour back from now, then report the missing configuration
            long currentTimeMs = System.currentTimeMillis();
            period = new Period(currentTimeMs - 1000 * 60 * 60, currentTimeMs);
            throw new Exception("No time period defined. Configure this in your import.");
        }

        // make sure that the basic fields have been specified in the serverUrl.
        if(!(serverUrl.toString().contains("?") && serverUrl.toString().contains("type") && serverUrl.toString().contains("idCountry"))) {
            throw new Exception("Please make sure to specify the 'type' and 'idCountry' fields in the serverUrl field of the import.");
        }

        // The check above only tests that the text contains "?", "type" and "idCountry" somewhere.
        // The '?' matters because constructQueryUrl appends its parameters with '&'.
        URL queryUrl = constructQueryUrl(serverUrl);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = getHttpURLConnection(queryUrl);
            inputStream = connection.getInputStream();
            try {
                parseJsonInputStream(inputStream, importHandler);
            } catch (IOException e) {
                throw new IOException(String.format(
                        "Unable to parse response from server at url %s, please check server response format. %s %s",
                        queryUrl.toExternalForm(), e.getClass().getSimpleName(), e.getMessage()));
            }
        } finally {
            // Runs whether parsing succeeded or threw, so the stream and the connection are
            // released on every path.
            if (inputStream != null)
                inputStream.close();
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads tokens one by one instead of building a tree. Field names are matched at any nesting
     * depth, and every END_OBJECT, at any level, is taken as the end of one entry.
     */
    protected static void parseJsonInputStream(InputStream inputStream, TimeSeriesContentHandler importHandler)
            throws IOException {
        try (JsonParser jp = new JsonFactory().createParser(new InputStreamReader(inputStream, IOUtils.UTF8_CHARSET))) {
            // fields read from each data entry:
            //   N_IDSTATION: station id
            //   N_IDVAR: variable id
            //   D_DATADATE: date when the data was recorded
            //   N_DATA: value of the recorded data
            JsonToken jsonToken;
            String currentStationId = null;
            String currentParameterId = null;
            String currentDateTime = null;
            String currentValue = null;
            // Counts closing objects that lack any of the four fields, including a wrapper object
            // that closes after the last entry. Up to ten only log warnings; the eleventh makes
            // the parse fail.
            int incompleteDataCount = 0;

            // Example: entries for (A,1), (B,1), (A,1) get aliases 0, 1, 0, and a header is
            // created only the first time a pair is seen.
            Map<Box<String, String>, Integer> locationParameterToTimeSeriesHeaderAliasMap = new HashMap<>();
            int timeSeriesHeaderAlias = 0;

            while ((jsonToken = jp.nextToken()) != null) {
                if(jsonToken == JsonToken.END_OBJECT) {
                    // This part of the code acts on the data that was
                    // collected in the if-statements below.
                    if(currentStationId == null || currentParameterId == null
                            || currentDateTime == null || currentValue == null) {
                        log.warn(String.format(
                                "Did not find all expected fields in data entry: N_IDSTATION %s, N_IDVAR %s, D_DATADATE %s, N_DATA %s",
                                currentStationId, currentParameterId, currentDateTime, currentValue));
                        // Fields already read are cleared here, so they do not carry into the next
                        // entry.
                        currentStationId = null;
                        currentParameterId = null;
                        currentDateTime = null;
                        currentValue = null;
                        incompleteDataCount++;
                        if(incompleteDataCount > MAX_INCOMPLETE_DATA_WARNINGS) {
                            throw new IOException("Detected to many missing fields.");
                        }
                        continue;
                    }
                    Box<String, String> locationParameterIdentifierBox = new Box<>(currentStationId, currentParameterId);
                    Integer thisTimeSeriesHeaderAlias = locationParameterToTimeSeriesHeaderAliasMap
                            .get(locationParameterIdentifierBox);
                    if(thisTimeSeriesHeaderAlias == null) {
                        // time series header with this location Id and parameter Id
                        // not created before. Create new one and set alias.
                        DefaultTimeSeriesHeader locationParameterTimeSeriesHeader =
                                new DefaultTimeSeriesHeader();
                        locationParameterTimeSeriesHeader.setLocationId(currentStationId);
                        locationParameterTimeSeriesHeader.setParameterId(currentParameterId);

                        // The alias has to be registered with the handler before
                        // setTimeSeriesHeader can select it below.
                        importHandler.createTimeSeriesHeaderAlias(timeSeriesHeaderAlias,
                                locationParameterTimeSeriesHeader);
                        locationParameterToTimeSeriesHeaderAliasMap.put(locationParameterIdentifierBox,
                                timeSeriesHeaderAlias);
                        thisTimeSeriesHeaderAlias = timeSeriesHeaderAlias;
                        timeSeriesHeaderAlias++;
                    }
                    importHandler.setTimeSeriesHeader(thisTimeSeriesHeaderAlias);

                    // Time and value are staged in the handler and committed together by
                    // applyCurrentFields.
                    importHandler.setTime(importHandler.getDefaultTimeZone(),
                            dataDatePattern, currentDateTime);
                    // The value text is read with '.' as the decimal separator.
                    importHandler.setValue('.', currentValue);

                    importHandler.applyCurrentFields();

                    // reset fields for the next data entry
                    currentStationId = null;
                    // Without this reset, a following entry that lacks a field would silently
                    // reuse this entry's value.
                    currentParameterId = null;
                    currentDateTime = null;
                    currentValue = null;
                    continue;
                }

                // if not END_OBJECT, read name and values of fields
                String currentFieldName = jp.getCurrentName();

                // After a FIELD_NAME, nextToken moves to its value and getText returns that value
                // as text, so numbers pass on as their digits. Fields with any other name are
                // ignored.
                if(TextUtils.equals(currentFieldName, "N_IDSTATION")) {
                    jp.nextToken();
                    currentStationId = jp.getText();
                } else if(TextUtils.equals(currentFieldName, "N_IDVAR")) {
                    jp.nextToken();
                    currentParameterId = jp.getText();
                } else if(TextUtils.equals(currentFieldName, "D_DATADATE")) {
                    jp.nextToken();
                    currentDateTime = jp.getText();
                } else if(TextUtils.equals(currentFieldName, "N_DATA")) {
                    jp.nextToken();
                    currentValue = jp.getText();
                }
            }
        }
    }

    /**
     * getResponseCode sends the request. Any code other than 200 disconnects and throws with the
     * code and message, so callers receive a connection only after a 200 response.
     */
    private static HttpURLConnection getHttpURLConnection(final URL url) throws IOException {
        if (log.isDebugEnabled()) log.debug(String.format("Connecting to URL: %s", url.toExternalForm()));

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            IOException e = new IOException(
                    String.format("Unable to import data from server, server response code %s, %s",
                    connection.getResponseCode(), connection.getResponseMessage()));
            connection.disconnect();
            throw e;
        }

        return connection;
    }

    /**
     * Appends to the existing string rather than building a new query, which relies on the URL
     * already containing '?'.
     */
    private URL constructQueryUrl(URL serverUrl) throws MalformedURLException {
        String urlAsString = serverUrl.toString();
        urlAsString += "&from=" + urlDateFormat.format(period.getStartDate());
        urlAsString += "&to=" + urlDateFormat.format(period.getEndDate());

        URL url = new URL(urlAsString);
        return url;
    }

    /**
     * Must be called before parse. A null period here makes the next parse fail.
     */
    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }
}
